/*
 * Adds idoc script functions that let pages and workflow scripts start registered processes and
 * query their progress. The constructor fills the function name and definition tables that the
 * adaptor base class uses to look up each function. evaluateFunction then dispatches on the
 * definition row's id, evaluates the single string argument, and writes the result into the last
 * slot of the argument array. Starting a process queues a workflow-sourced event and records the
 * returned event ID in the binder and in workflow companion data. The status functions read the
 * stored event record back by that ID.
 */
package valvoza;

import zendatra.common.ExecutionContext;
import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ScriptExtensionsAdaptor;
import zendatra.common.ScriptInfo;
import zendatra.common.ScriptUtils;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.server.PageMerger;
import zendatra.server.Service;
import zendatra.server.script.ScriptExtensionUtils;
import zendatra.server.workflow.WfCompanionData;

import java.util.HashMap;
import java.util.Map;

import valvoza.enums.ValvoZaSourceType;
import valvoza.enums.ProcessStatusType;
import valvoza.invocation.event.infos.ValvoZaStatusInfo;
import valvoza.invocation.event.manager.ValvoZaEventManager;
import valvoza.processregistry.info.ProcessRegistrationInfo;
import valvoza.processregistry.manager.ProcessRegistryManager;
import valvoza.utils.PADBUtils;

/**
 * Contains all the idoc script extension functions provided by process automation .
 *
 */
public class ValvoZaScriptExtensions extends ScriptExtensionsAdaptor {

    public ValvoZaScriptExtensions() {
        m_variableTable = new String[]{
        };
        m_variableDefinitionTable = new int[][]{
        };
        // Names are matched by position with the rows of m_functionDefinitionTable below, so both
        // arrays must be edited together.
        m_functionTable = new String[]{
                "paInvokeProcess",
                "paRetrieveProcessStatus",
                "testProcess",
                "paIsProcessCompleted",
                "paIsProcessActive"
        };

        // Every function needs one argument, evaluated as a display string. Rows with return type
        // 0 yield the oResult object (event ID or status), and rows with 1 yield bResult. Column 0
        // is the id that the switch in evaluateFunction branches on.
        m_functionDefinitionTable = new int[][]{
                // function id, minimum arguments, first argument mode, -, return type
                {1,   1,   0,   -1,    0},
                {2,   1,   0,   -1,    0},
                {3,   1,   0,   -1,    1},
                {4,   1,   0,   -1,    1},
                {5,   1,   0,   -1,    1}
        };
    }

    /**
     * Idoc script extension.
     *
     * @param args Array of arguments.
     * @throws ServiceException
     */
    @Override
    public boolean evaluateFunction(ScriptInfo info, Object[] args, ExecutionContext m_context) throws ServiceException {
        // m_entry holds this function's row from m_functionDefinitionTable, and m_key holds its
        // name.
        final int[] id = (int[]) info.m_entry;
        final String function = info.m_key;
        final DataBinder binder = ScriptExtensionUtils.getBinder(m_context);
        final PageMerger pageMerger = ScriptExtensionUtils.getPageMerger(m_context);
        if (id == null || binder == null || pageMerger == null) {
            return false;  // may not be our function
        }

        // check argument count before evaluating arguments
        int nargs = args.length - 1;
        // The last element of args is reserved for the return value, so nargs is one less than the
        // array length. For example, paInvokeProcess("PR1") arrives as an array of length 2,
        // giving nargs 1, which meets the minimum of 1.
        int minParams = id[1];
        if (minParams >= 0 && nargs < minParams) {
            String msg = LocaleUtils.encodeMessage("csScriptEvalNotEnoughArgs", null, function, "" + minParams);
            throw new IllegalArgumentException(msg);
        }

        // evaluate first arg individually
        String sArg1 = null;
        // Mode 0 in column 2 means the first argument is converted to its display string; with no
        // arguments, sArg1 stays null.
        if (nargs > 0 && id[2] == 0) {
            sArg1 = ScriptUtils.getDisplayString(args[0], m_context);
        }

        boolean bResult = false;
        int iResult = 0;
        double dResult = 0;
        Object oResult = null;

        try {
            switch (id[0]) {
                case 1: {
                    checkNonEmpty(sArg1);
                    // The PRID must already be registered; an unknown one is refused before
                    // anything is queued.
                    ProcessRegistrationInfo processInfo = ProcessRegistryManager.getInstance().getProcess(sArg1);
                    if (processInfo == null) {
                        Report.warning("valvoza", "Found an unregistered PRID. Not creating event for this. PRID - " + sArg1, null);
                        String msg = LocaleUtils.encodeMessage("csPAErrorRegisteredProcessNotFound", null, sArg1);
                        throw new IllegalArgumentException(msg);
                    }
                    // Must precede storeInEventQueue, which reads dPrID back from the binder into
                    // the event map.
                    binder.putLocal("dPrID", sArg1);
                    // Throws if the insert failed, since storeInEventQueue logs and rethrows its
                    // own exception; no event ID becomes the script result then.
                    String eventId = storeInEventQueue(binder);
                    // Runs after the queue insert because it reads paConversationID, which
                    // storeInEventQueue puts into the binder.
                    updateCompanionData(m_context, binder);
                    oResult = eventId;
                    break;
                }
                case 2: {
                    checkNonEmpty(sArg1);
                    ValvoZaStatusInfo valvoZaStatusInfo = ValvoZaEventManager.getProcessStatusInfoByEventID(sArg1);
                    if (valvoZaStatusInfo == null) {
                        Report.warning("valvoza", "Found an unrecognized eventID. Event ID - " + sArg1, null);
                        String msg = LocaleUtils.encodeMessage("csPAErrorEventRecordNotFound", null, sArg1);
                        throw new IllegalArgumentException(msg);
                    }
                    // The script receives the status itself, while the full record is exposed as
                    // pa-prefixed binder locals.
                    oResult = valvoZaStatusInfo.getStatus();
                    Map<String, String> processStatusInfoMap = convertStatusInfoToMap(valvoZaStatusInfo);
                    // Copies the pa-prefixed values into the binder's local data so the page can
                    // read them after the call.
                    DataBinder.mergeHashTables(binder.getLocalData(), processStatusInfoMap);
                    break;
                }
                case 3: {
                    checkNonEmpty(sArg1);
                    // Only traces the argument and returns true; neither the registry nor the
                    // queue is touched.
                    Report.trace("valvoza", "Argument passed for testing:" + sArg1, null);
                    bResult = true;
                    break;
                }
                case 4: {
                    checkNonEmpty(sArg1);
                    // An unknown event ID throws from getProcessStatus rather than producing
                    // false.
                    bResult = getProcessStatus(sArg1) == ProcessStatusType.COMPLETED;
                    break;
                }
                case 5: {
                    checkNonEmpty(sArg1);
                    ProcessStatusType status = getProcessStatus(sArg1);
                    // A NEW process that has not yet reached ACTIVE is also reported as active.
                    bResult = status == ProcessStatusType.ACTIVE || status == ProcessStatusType.NEW;
                    break;
                }
                default:
                    return false;
            }
        } catch (IllegalArgumentException ie) {
            Report.error("valvoza", "Got invalid arguments to process. " + info.m_key + "  process id " + sArg1, ie);
            throw ie;
        } catch (Exception e) {
            Report.error("valvoza", "Unable to execute process automation idocscript function " + info.m_key + "  process id " + sArg1, e);
            throw new ServiceException(e);
        }

        // Column 4 chooses which of the four result variables becomes the return object, stored in
        // the slot reserved after the real arguments.
        args[nargs] = ScriptExtensionUtils.computeReturnObject(id[4], bResult, iResult, dResult, oResult);

        return true;
    }

    /**
     * Shared by paIsProcessCompleted and paIsProcessActive; a missing record becomes the same
     * encoded error that paRetrieveProcessStatus raises.
     */
    private static ProcessStatusType getProcessStatus(String eventId) throws DataException {
        ValvoZaStatusInfo statusInfo = ValvoZaEventManager.getProcessStatusInfoByEventID(eventId);
        if (statusInfo == null) {
            Report.warning("valvoza", "Found an unrecognized event ID - " + eventId, null);
            String msg = LocaleUtils.encodeMessage("csPAErrorEventRecordNotFound", null, eventId);
            throw new IllegalArgumentException(msg);
        }
        return statusInfo.getStatus();
    }

    /**
     * Status and dates are added only when non-null because they are converted with toString; the
     * other values are put as returned, nulls included.
     */
    private Map<String, String> convertStatusInfoToMap(ValvoZaStatusInfo valvoZaStatusInfo) {
        Map<String, String> processStatusInfoMap = new HashMap<String, String>();
        processStatusInfoMap.put("paPrID", valvoZaStatusInfo.getPRID());
        processStatusInfoMap.put("paDocID", valvoZaStatusInfo.getDocID());
        processStatusInfoMap.put("paDDocID", valvoZaStatusInfo.getdDocID());
        processStatusInfoMap.put("paProcessInstanceID", valvoZaStatusInfo.getProcessInstanceID());
        if (valvoZaStatusInfo.getStatus() != null) {
            processStatusInfoMap.put("paStatus", valvoZaStatusInfo.getStatus().toString());
        }
        processStatusInfoMap.put("paOutcome", valvoZaStatusInfo.getOutcome());
        if (valvoZaStatusInfo.getCreatedDate() != null) {
            processStatusInfoMap.put("paCreatedDate", valvoZaStatusInfo.getCreatedDate().toString());
        }
        if (valvoZaStatusInfo.getLastModifiedDate() != null) {
            processStatusInfoMap.put("paLastModifiedDate", valvoZaStatusInfo.getLastModifiedDate().toString());
        }


        return processStatusInfoMap;
    }

    /**
     * Builds the same event map as the checkin filter plus dPrID, but tags the source as workflow
     * and inserts through the system workspace instead of a caller-supplied one.
     */
    private String storeInEventQueue(DataBinder binder) {
        String eventID = null;
        Map<String, String> eventDetailMap = new HashMap<>();
        eventDetailMap.put("dPrID", binder.getLocal("dPrID"));
        eventDetailMap.put("dID", binder.getLocal("dID"));
        eventDetailMap.put("dDocID", binder.getLocal("dDocID"));
        eventDetailMap.put("dDocName", binder.getLocal("dDocName"));
        eventDetailMap.put("dpName", binder.getLocal("dpName"));
        eventDetailMap.put("dSource", ValvoZaSourceType.WORKFLOW.getId());
        eventDetailMap.put("dUser", binder.getLocal("dUser"));
        try {
            eventID = ValvoZaEventManager.insertEventIntoQueue(PADBUtils.getSystemWorkspace(), eventDetailMap);
            // Stored only after a successful insert, so on failure paConversationID keeps whatever
            // value the binder already had.
            binder.putLocal("paConversationID", eventID);
        } catch (Exception e) {
            Report.error("valvoza", "Exception occurred while storing  the event in event queue for dID :" + binder.getLocal("dID"), e);
            throw new RuntimeException(e);
        }
        return eventID;
    }

    /**
     * Stores the conversation ID in the workflow companion data under the workflow prefix.
     *
     * @param context context
     * @param binder  binder
     * @throws DataException In case of dtatbase error.
     */
    public void updateCompanionData(ExecutionContext context, DataBinder binder) throws DataException {
        // Set by storeInEventQueue just before this method is called from paInvokeProcess.
        String paConversationID = binder.get("paConversationID");
        Service service = ScriptExtensionUtils.getService(context);
        String prefix = (String) service.getCachedObject("WorkflowPrefix");
        // With a prefix of WF1, the key becomes WF1:paConversationID, so IDs stored under
        // different prefixes stay separate.
        String conversationID = prefix + ":paConversationID";
        WfCompanionData cmpData = (WfCompanionData) context.getCachedObject("WorkflowCompanionData");
        // When no companion data is cached, nothing is stored and no error is raised.
        if (cmpData != null) {
            cmpData.m_data.putLocal(conversationID, paConversationID);
        }
    }
    
    /**
     * Refuses an empty argument: every function needs a value (a PRID or an event ID).
     */
    private static void checkNonEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(LocaleUtils.encodeMessage("csPARequiredFieldNotFound", null, "argument"));
        }
    }

    public static Object idcVersionInfo(Object arg) {
        return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
    }
}
