/*
 * Asks the provider for the current status of every process the event manager tracks, marks any
 * process the provider did not return as UNKNOWN, and then stores each status. For finished states
 * it also stores the last human task outcome, cut to a maximum length. Each process is updated
 * inside its own try block, so one failure does not stop the rest.
 */
package valvoza.background.tasks;

import zendatra.common.Report;

import java.util.List;
import java.util.Map;

import valvoza.background.enums.BackgroundTaskType;
import valvoza.enums.ProcessStatusType;
import valvoza.invocation.event.manager.ValvoZaEventManager;
import valvoza.provider.ValvoZaProvider;
import valvoza.provider.ValvoZaProviderFactory;
import valvoza.provider.infos.process.ProcessInstanceInfo;

public class ProcessTrackingTask extends BackgroundTask {

    /**
     * The maximum number of characters of an outcome that is passed to updateProcessState.
     */
    public static final int OUTCOME_LENGTH_MAX = 256;

    public ProcessTrackingTask(BackgroundTaskType type) {
        super(type);
    }

    @Override
    protected boolean isLockRequired() {
        return true;
    }

    @Override
    protected void executeTask() {
        try {
            List<String> processIDsToTrack = ValvoZaEventManager.getProcessIDsToTrack();
            // An empty list skips the provider call completely.
            if (!processIDsToTrack.isEmpty()) {
                Report.trace("valvoza", "Found " + processIDsToTrack.size() + " processes to track.", null);
                ValvoZaProvider provider = ValvoZaProviderFactory.getInstance();
                // The returned map must accept put, because missing IDs are added to it below.
                Map<String, ProcessStatusType> resultMap = provider.getProcessStatuses(processIDsToTrack);
                // Processes missing from the provider's result are marked as unknown.
                processIDsToTrack.stream()
                        .filter(id -> !resultMap.containsKey(id))
                        .forEach(id -> {
                            resultMap.put(id, ProcessStatusType.UNKNOWN);
                        });

                // Iterates the provider's map, so every entry it returned is updated, along with
                // the UNKNOWN fill-ins.
                for (Map.Entry<String, ProcessStatusType> entry : resultMap.entrySet()) {
                    updateProcessStatus(provider, entry.getKey(), entry.getValue());
                }
            }
        } catch (Throwable t) {
            Report.error("valvoza", "Failed while tracking process updates.", t);
        }
    }

    private void updateProcessStatus(ValvoZaProvider provider, String processInstanceID, ProcessStatusType statusType) {
        try {
            // A null status produces no update and no log entry.
            if (statusType != null) {
                String outcome = null;
                // NEW, ACTIVE and UNKNOWN keep a null outcome and skip the audit call; every other
                // status fetches the audit.
                if (isOutcomeToBeTracked(statusType)) {
                    ProcessInstanceInfo auditInfo = provider.getProcessAudit(processInstanceID);
                    outcome = auditInfo.getLastHumanTaskOutcome();
                }

                ValvoZaEventManager.updateProcessState(processInstanceID, statusType, sanitize(outcome));
                Report.trace("valvoza", "Process instance updated" +
                        "\nProcess Instance ID " + processInstanceID +
                        "\nStatus " + statusType.getStatus() +
                        "\nOutcome " + outcome, null);
            }
        } catch (Throwable t) {
            // Logged as a warning so that the loop in executeTask continues with the next process.
            Report.warning("valvoza", "Failed to update status for process" +
                    processInstanceID + ". Moving on to next process.", t);
        }
    }

    private static boolean isOutcomeToBeTracked(ProcessStatusType statusType) {
        return statusType != ProcessStatusType.NEW &&
                statusType != ProcessStatusType.ACTIVE &&
                statusType != ProcessStatusType.UNKNOWN;
    }

    private String sanitize(String outcome) {
        // For example, a 300-character outcome becomes its first 256 characters; null and shorter
        // values pass through unchanged.
        return (outcome != null && outcome.length() > OUTCOME_LENGTH_MAX) ?
                outcome.substring(0, OUTCOME_LENGTH_MAX) : outcome;
    }

    public static Object idcVersionInfo(Object param) {
        return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
    }
}
