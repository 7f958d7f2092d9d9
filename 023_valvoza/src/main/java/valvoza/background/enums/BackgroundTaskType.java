/*
 * Lists every background task with a short name for logs and locks, the fully qualified class that
 * the manager instantiates, and the fixed delay between runs in milliseconds.
 */
package valvoza.background.enums;

public enum BackgroundTaskType {

    /**
     * The delays work out to 10 minutes for maintenance, 10 seconds for queue handling, 24 hours
     * for the status purge and 10 minutes for tracking.
     */
    MAINTENANCE_TASK("maintenance", "valvoza.background.tasks.MaintenanceTask", 600000L),
    PROCESS_QUEUE_HANDLER_TASK("processQueueHandler", "valvoza.background.tasks.ProcessQueueHandlerTask", 10000L),
    PURGE_STATUS_INFO_TASK("purgeStatusInfo", "valvoza.background.tasks.PurgeStatusInfoTask", 86400000L),
    PROCESS_TRACKING_TASK("processTracker", "valvoza.background.tasks.ProcessTrackingTask", 600000L);

    private final String name;
    private final String className;
    private final long delayMS;

    public static final String taskLockPrefix = "process.background.lock";

    BackgroundTaskType(String name, String className, long delayMS) {
        this.name = name;
        this.className = className;
        this.delayMS = delayMS;
    }


    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public long getDelayMS() {
        return delayMS;
    }

    /**
     * For example, PROCESS_QUEUE_HANDLER_TASK gives "process.background.lock.processQueueHandler".
     * MaintenanceTask relies on every lock name starting with taskLockPrefix.
     */
    public String getLockName() {
        return taskLockPrefix + "." + name;
    }

    public static Object idcVersionInfo(Object param) {
        return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
    }
}
