/*
 * Hooks process automation into content server filter events. The single entry point, doFilter,
 * reads the filter parameter cached in the execution context. It routes to one of three tasks:
 * starting the background task manager, registering the configuration subject callback, or
 * handling a document history post. For a checkin, it checks whether a registered process has a
 * PROFILE trigger for the document's profile. If so, it queues an event built from the binder's
 * local data, including every field whose name starts with "x". Every path returns 0, and checkin
 * errors are logged rather than thrown.
 */
package valvoza;

import zendatra.common.ExecutionContext;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.Workspace;
import zendatra.server.SubjectCallbackAdapter;
import zendatra.server.SubjectManager;
import zendatra.shared.FilterImplementor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import valvoza.background.BackgroundTaskManager;
import valvoza.configuration.ProcessConfigCallbackAdapter;
import valvoza.enums.ValvoZaSourceType;
import valvoza.invocation.event.manager.ValvoZaEventManager;
import valvoza.processregistry.enums.TriggerType;
import valvoza.processregistry.info.ProcessRegistrationInfo;
import valvoza.processregistry.info.TriggerAttributeInfo;
import valvoza.processregistry.manager.ProcessRegistryManager;

/**
 * Filter Implementer for the Process automation document events
 */
public class ValvoZaFilter implements FilterImplementor {

    /**
     * Compared with the binder's dAction; only this action value leads to an event being queued.
     */
    private static final String CHECKIN_EVENT = "Checkin";

    /**
     * Dispatches the filter call according to the "filterParameter" cached in the context.
     *
     * @param ws      - Workspace instance.
     * @param binder  - DataBinder instance
     * @param cxt - ExecutionContext instance.
     * @return Success constant(0). Any non-zero value is treated as failure.
     * @throws DataException
     * @throws ServiceException
     */
    @Override
    public int doFilter(Workspace ws, DataBinder binder, ExecutionContext cxt) throws DataException, ServiceException {

        int returnCode = 0;
        Report.debug("valvoza", "Process Automation Filter called", null);
        // A missing or empty parameter, or any value not matched below, leaves returnCode at 0, so
        // the call does nothing and still reports success.
        String parameter = (String) cxt.getCachedObject("filterParameter");
        if (parameter != null && !parameter.isEmpty()) {
            if (parameter.equals("extraAfterServicesLoadInit")) {
                returnCode = initValvoZa();
            } else if (parameter.equals("initSubjects")) {
                returnCode = initSubjects(ws);
            } else if (parameter.equals("postDocHistoryInfo")) {
                returnCode = postDocHistoryInfo(ws, binder, cxt);
            }
        }
        return returnCode;
    }


    private int initValvoZa() {
        // Starts background task processing once services have loaded; the method always reports
        // success.
        BackgroundTaskManager.initialize();
        return 0;
    }

    /**
     * Registers the callback for the process automation configuration subject.
     * This is called when IdcServer intializes the registered subjects.
     */
    private int initSubjects(Workspace ws) {
        SubjectCallbackAdapter configCallbackAdapter = new ProcessConfigCallbackAdapter();
        // Set before registering, so the adapter already holds the workspace whenever the subject
        // manager calls it.
        configCallbackAdapter.setWorkspace(ws);
        SubjectManager.registerCallback("ValvoZaConfig", configCallbackAdapter);
        return 0;
    }

    private int postDocHistoryInfo(Workspace ws, DataBinder binder, ExecutionContext m_context) {
        Report.trace("valvoza", "Binder :" + binder, null);
        String dAction = binder.getLocal("dAction");
        if (dAction != null) {
            // Any other action, or a missing dAction, skips the event logic and the method still
            // returns 0.
            if (dAction.equals(CHECKIN_EVENT)) {
                try {
                    // The registry lookup runs inside the try, so a DataException from it is
                    // logged and swallowed instead of failing the history post.
                    if (isEventSubscribed(binder)) {
                        Map<String, String> eventDetailMap = new HashMap<>();
                        eventDetailMap.put("dID", binder.getLocal("dID"));
                        eventDetailMap.put("dDocID", binder.getLocal("dDocID"));
                        eventDetailMap.put("dDocName", binder.getLocal("dDocName"));
                        eventDetailMap.put("dpName", binder.getLocal("dpName"));
                        // Marks the event as coming from a checkin, whereas the script extension
                        // tags the events it queues as workflow.
                        eventDetailMap.put("dSource", ValvoZaSourceType.CHECKIN.getId());
                        eventDetailMap.put("dUser", binder.getLocal("dUser"));
                        // Added after the fixed keys; none of those starts with x, so a copied
                        // custom field never replaces them.
                        addInternalMetadatFields(binder, eventDetailMap);
                        // Returns the new event ID, which is used here only for tracing.
                        String eventID = ValvoZaEventManager.insertEventIntoQueue(ws, eventDetailMap);
                        Report.trace("valvoza", "Inserted to queue an event with id : " + eventID + "for dID :" + binder.getLocal("dID"), null);
                    }
                } catch (Exception e) {
                    Report.error("valvoza", "Exception occurred while processing the event for dID :" + binder.getLocal("dID"), e);
                }

            }
        }
        return 0;
    }

    private void addInternalMetadatFields(DataBinder binder, Map<String, String> eventDetailMap) {
        // Walks every key of the local data with a raw iterator, casting each key to String.
        Iterator it = binder.getLocalData().keySet().iterator();
        while (it.hasNext()) {
            String fieldName = (String) it.next();
            // The prefix test is case sensitive: a local named xTitle is copied, while dTitle or
            // XTitle is not.
            if (fieldName.startsWith("x")) {
                eventDetailMap.put(fieldName, binder.getLocal(fieldName));
            }
        }
    }

    private boolean isEventSubscribed(DataBinder binder) throws DataException {
        boolean isSubscribed = false;
        String dpName = binder.getLocal("dpName");
        // A null or empty profile name cannot match any trigger, so the registry is not consulted
        // and the result stays false.
        if (dpName != null && !dpName.isEmpty()) {
            TriggerAttributeInfo triggerAttributeInfo = new TriggerAttributeInfo(TriggerType.PROFILE, dpName);
            // Subscribed means a registered process exists with a PROFILE trigger for exactly this
            // dpName; any non-null result counts.
            ProcessRegistrationInfo processInfo = ProcessRegistryManager.getInstance().getProcessForTriggerAttribute(triggerAttributeInfo);
            if (processInfo != null) {
                isSubscribed = true;
            }
        }
        return isSubscribed;
    }
    
    public static Object idcVersionInfo(Object arg) {
        return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
    }
}
