/*
 * Stores process registrations and their triggers through named queries on the system workspace.
 * Read queries may repeat a process once per trigger, and mapToList folds those rows back into one
 * info per PRID. Writes first check, through getProcessForTriggerAttribute, that no trigger
 * belongs to another process. They then replace the process's triggers by dropping all of them and
 * batch-inserting the new set. Data errors are rethrown as ValvoZaServiceException with
 * a message key.
 */
package valvoza.processregistry.manager;

import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import valvoza.enums.ValvoZaProviderType;
import valvoza.exceptions.ValvoZaServiceException;
import valvoza.processregistry.enums.TriggerType;
import valvoza.processregistry.info.ProcessRegistrationInfo;
import valvoza.processregistry.info.TriggerAttributeInfo;
import valvoza.utils.PADBUtils;
import valvoza.utils.PAStringUtils;

class ProcessRegistryManagerImpl implements ProcessRegistryManager {

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final ProcessRegistryManager singleton = new ProcessRegistryManagerImpl();

    private ProcessRegistryManagerImpl() {

    }

    public static ProcessRegistryManager getInstance() {
        return singleton;
    }


    @Override
    public ProcessRegistrationInfo getProcess(final String PRID) {
        ProcessRegistrationInfo retval = null;
        final DataBinder params = new DataBinder();
        params.putLocal("dPRID", PRID);
        Workspace ws = PADBUtils.getSystemWorkspace();
        try {
            ResultSet resultSet = ws.createResultSet("QProcessRegistryByID", params);
            // first() both tests for a row and positions the cursor. mapToList rewinds and reads
            // every row, so a process with several triggers comes back with all of them.
            retval = resultSet.first() ? mapToList(resultSet).get(0) : null;
        } catch (final DataException e) {
            throw  new ValvoZaServiceException(e,"csPAUnableToFetchProcessForPRID",PRID);
        }
        return retval;
    }

    @Override
    public List<ProcessRegistrationInfo> getAllRegisteredProcesses() {
        List<ProcessRegistrationInfo> retval = null;
        Workspace ws = PADBUtils.getSystemWorkspace();
        try {
            ResultSet resultSet = ws.createResultSet("QProcessRegistry", null);
            retval = mapToList(resultSet);
        } catch (final DataException e) {
            throw  new ValvoZaServiceException(e,"csPAUnableToFetchRegisteredProcesses");
        }
        return retval;
    }

    @Override
    public ProcessRegistrationInfo getProcessForTriggerAttribute(final TriggerAttributeInfo triggerAttribute) {
        ProcessRegistrationInfo retval = null;
        final DataBinder params = new DataBinder();
        // The trigger and its type must not be null; only the type id and the name take part in
        // the match.
        params.putLocal("dType",triggerAttribute.getType().getId());
        params.putLocal("dName",triggerAttribute.getName());
        Workspace ws = PADBUtils.getSystemWorkspace();
        try {
            ResultSet resultSet = ws.createResultSet("QProcessRegistryByTrigger", params);
            retval = resultSet.first() ? mapToList(resultSet).get(0) : null;
        } catch (final DataException e) {
            throw  new ValvoZaServiceException(e,"csPAUnableToFetchProcessForTrigger",triggerAttribute.getName());
        }
        return retval;
    }

    @Override
    public void registerProcess(final ProcessRegistrationInfo processToRegister) {
        // Checks the triggers before anything is written. If the info's PRID is null,
        // equalsIgnoreCase fails for every match, so any trigger already held by a process is
        // rejected.
        validateInfo(processToRegister);
        final DataBinder params = new DataBinder();
        // A new id is always generated here; any PRID set on the info is not used for the insert.
        final String PRID = StringUtils.createGUIDEx(32, 0, "");
        params.putLocal("dPRID", PRID);
        params.putLocal("dProcessDefinitionId", processToRegister.getProcessDefinitionId());
        params.putLocal("dApplicationName", processToRegister.getApplicationName());
        params.putLocal("dProcessName", processToRegister.getProcessName());
        // The provider type is written as "1" whatever the info holds, and mapToList reads every
        // row back as OPA.
        params.putLocal("dProviderType", "1");
        params.putLocal("dRegisteredDate", LocaleUtils.formatODBC(new Date()));
        Workspace ws = PADBUtils.getSystemWorkspace();
        try {
            ws.execute("IProcessRegistry", params);
            // Triggers are inserted after the process row, keyed by the new PRID. A failure there
            // surfaces as the exception thrown by setTriggerAttributes, not the one below.
            setTriggerAttributes(PRID,processToRegister.getTriggerAttributes());
        } catch (final DataException e) {
            throw  new ValvoZaServiceException(e,"csPAUnableToRegisterProcess");
        }


    }

    @Override
    public void updateProcess(final String PRID, final ProcessRegistrationInfo updateProcess) {
        // Only the triggers are rewritten; the other fields of updateProcess are not stored. The
        // duplicate check compares against the PRID argument, so the process's own triggers are
        // not counted as taken.
        validateForUpdate(PRID, updateProcess);
        setTriggerAttributes(PRID,updateProcess.getTriggerAttributes());

    }

    @Override
    public void deleteProcess(final String PRID) {
        final DataBinder params = new DataBinder();
        params.putLocal("dPRID", PRID);
        Workspace ws = PADBUtils.getSystemWorkspace();
        try {
            // Triggers are removed before the process row, so no trigger rows are left for a
            // deleted PRID. A failure in dropTriggers raises its own exception and skips this
            // catch.
            dropTriggers(ws, params);
            ws.execute("DProcessRegistryByID", params);
        } catch (final DataException e) {
            Report.error("valvoza", "Got exception while deleting process " + PRID, e);
            throw  new ValvoZaServiceException(e,"csPAUnableToDeleteProcessForPRID",PRID);
        }

    }

    private List<ProcessRegistrationInfo> mapToList(final ResultSet resultSet) {
        final Map<String, ProcessRegistrationInfo> retval = new LinkedHashMap<String, ProcessRegistrationInfo>();
        // Rewinds the cursor so that the row already read by the caller's first() is included.
        resultSet.first();

        ProcessRegistrationInfo info = null;
        while (resultSet.isRowPresent()) {
            // Column 0 is taken as the PRID, and rows that share it merge into one info. Example:
            // rows (A, trigger x), (A, trigger y), (B, no trigger) give two infos, A holding x and
            // y and B holding none, in the first-seen order kept by the LinkedHashMap.
            final String PRID = resultSet.getStringValue(0);
            if (!retval.containsKey(PRID)) {
                info = new ProcessRegistrationInfo();
                info.setPRID(PRID);
                info.setProcessDefinitionId(resultSet.getStringValueByName("dProcessDefinitionId"));
                info.setApplicationName(resultSet.getStringValueByName("dApplicationName"));
                info.setProcessName(resultSet.getStringValueByName("dProcessName"));
                info.setProviderType(ValvoZaProviderType.OPA);
                info.setRegisteredDate(resultSet.getDateValueByName("dRegisteredDate"));
                retval.put(PRID, info);
            } else {
                info = retval.get(PRID);
            }
            mapTriggerType( info,resultSet);
            resultSet.next();
        }
        return new ArrayList<ProcessRegistrationInfo>(retval.values());

    }

    private static void mapTriggerType(final ProcessRegistrationInfo info, final ResultSet resultSet) {
        final String triggerType = resultSet.getStringValueByName("dType");
        final String triggerName = resultSet.getStringValueByName("dName");
        TriggerAttributeInfo triggerInfo = null;
        // Rows with an empty type or name, such as a process with no triggers, add nothing. An id
        // unknown to TriggerType yields a trigger with a null type.
        if (!PAStringUtils.isEmpty(triggerType) && !PAStringUtils.isEmpty(triggerName)) {
             triggerInfo = new TriggerAttributeInfo(TriggerType.lookupByID(triggerType), triggerName);
            info.addTriggerAttribute(triggerInfo);
        }
        Report.trace(null,"Current trigger - "+triggerInfo,null);
    }

    private void setTriggerAttributes(final String PRID, final Set<TriggerAttributeInfo> triggerAttributes) {
        final DataBinder params = new DataBinder();
        params.putLocal("dPRID", PRID);
        Workspace ws = PADBUtils.getSystemWorkspace();
        try {
            // The whole set is replaced, not merged: all existing triggers are dropped first, so a
            // null set leaves the process with none.
            dropTriggers(ws, params);
            if (triggerAttributes != null) {
                for (final TriggerAttributeInfo trigger : triggerAttributes) {
                    // The same binder is reused, with dType and dName overwritten for each trigger
                    // before it is added to the batch.
                    params.putLocal("dType", trigger.getType().getId());
                    params.putLocal("dName", trigger.getName());
                    ws.addBatch("IProcessTrigger", params);
                }
                ws.executeBatch();
            }
        } catch (final DataException e) {
            throw  new ValvoZaServiceException(e,"csPAUnableToSetTriggerToProcess",PRID);
        }

    }

    private void dropTriggers(final Workspace ws, final DataBinder params) {
        try {
            ws.execute("DProcessTriggersByID", params);
        } catch (final DataException e) {
            throw  new ValvoZaServiceException(e,"csPAUnableToDropTriggerForProcess");
        }
    }

    private void validateForUpdate(final String PRID, final ProcessRegistrationInfo process) {
        // 1. Check if PRId exists
        if(getProcess(PRID)==null){
            throw new ValvoZaServiceException(null,"csPAErrorRegisteredProcessNotFound",PRID);
        }
        // 2. Check for any duplicate triggers set
        validateInfo(process, PRID);

    }

    private void validateInfo(final ProcessRegistrationInfo process) {
        validateInfo(process, process.getPRID());
    }

    private void validateInfo(final ProcessRegistrationInfo process, final String PRID) {
        // A trigger held by the same PRID, compared ignoring case, is allowed, so an update may
        // keep its own triggers. Each trigger costs one query.
        if(process.getTriggerAttributes() !=null){
            for(final TriggerAttributeInfo trigger:process.getTriggerAttributes()){
                final ProcessRegistrationInfo alreadyRegisteredProcess = getProcessForTriggerAttribute(trigger);
                if(alreadyRegisteredProcess!=null && !alreadyRegisteredProcess.getPRID().equalsIgnoreCase(PRID)){
                    throw new ValvoZaServiceException(null,"csPAErrorTriggerExists",trigger.getName());
                }
            }
        }
    }

    public static Object idcVersionInfo(final Object arg) {
        return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
    }
}
