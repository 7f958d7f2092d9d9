/*
 * Every ten seconds, and only while holding this type's lock, hands queued events to the request
 * processor. Failures are logged here, so run only has to deal with lock and connection problems.
 */
package valvoza.background.tasks;

import zendatra.common.Report;

import valvoza.background.enums.BackgroundTaskType;
import valvoza.invocation.request.ValvoZaRequestProcessor;

public class ProcessQueueHandlerTask extends BackgroundTask {

    public ProcessQueueHandlerTask(BackgroundTaskType type) {
        super(type);
    }

    @Override
    protected boolean isLockRequired() {
        // The lock ensures that only one holder processes the queue at a time.
        return true;
    }

    @Override
    protected void executeTask() {
        try {
            ValvoZaRequestProcessor.processEventsFromQueue();
        } catch (Throwable e) {
            Report.error("valvoza", "Failed while processing events from request queue.", e);
        }
    }

    public static Object idcVersionInfo(Object param) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
    }
}
