/*
 * Template for every periodic task. The scheduler calls run, which optionally takes a per-type
 * persistent lock, calls the subclass's executeTask, logs any failure, releases the lock it took
 * and always releases the workspace connection. Subclasses decide only whether locking is needed
 * and what the work is.
 */
package valvoza.background.tasks;

import zendatra.common.Report;
import zendatra.data.Workspace;

import java.util.Random;

import valvoza.background.enums.BackgroundTaskType;
import valvoza.configuration.manager.ConfigurationManager;
import valvoza.utils.PADBUtils;

/**
 * Base class for all background tasks
 */
public abstract class BackgroundTask implements Runnable {

    private final BackgroundTaskType type;

    protected BackgroundTask(BackgroundTaskType type) {
        this.type = type;
    }

    @Override
    public void run() {
        // isLockRequired is read once, so the finally block sees the same decision that the try
        // block used.
        boolean isLockRequired = isLockRequired();
        boolean isLockAcquired = false;

        try {
            // Check if lock is required and acquire if so
            if (isLockRequired) {
                isLockAcquired = acquireLock();
            }

            // Proceed only if lock is either not needed or acquired
            if (!isLockRequired || isLockAcquired) {
                Report.trace("valvoza", "Executing task - " + type.getName() + ". Lock needed ? " + isLockRequired, null);
                executeTask();
                Report.trace("valvoza", "Successfully completed executing task - " + type.getName(), null);
            }
        } catch (Throwable t) {
            Report.error("valvoza", "Failed while running background task " + type.getName(), t);
        } finally {
            // Release the lock if we had acquired one
            if (isLockAcquired) {
                try {
                    releaseLock();
                } catch (Throwable t) {
                    Report.error("valvoza", "Failed to release lock for background task " + type.getName(), t);
                }
            }

            // Finally release the workspace
            PADBUtils.releaseConnection(getWorkspace());
        }
    }

    /**
     * All background tasks will start at a random whole second within 0-9s
     *
     * @return a long representing the initial delay
     */
    public long getInitialDelayMS() {
        // nextInt(10) gives 0 to 9, so the delay is one of 0, 1000, ..., 9000 ms, which spreads
        // out the first runs of the tasks.
        return new Random().nextInt(10) * 1000;
    }

    /**
     * A long representing the delay in MS after which the task will be run
     *
     * @return The delay for the task
     */
    public long getDelayMS() {
        return type.getDelayMS();
    }

    /**
     * Attempts to acquire a lock based on the task type name
     *
     * @return boolean representing the result of lock acquisition
     */
    private boolean acquireLock() {
        boolean retval = false;

        try {
            // This will throw an exception if a lock cannot be acquired.
            // So reaching the following line is enough there was no lock
            // on this task
            ConfigurationManager.getPersistentPropertiesManager().setLock(type, "true");

            Report.trace("valvoza", "Successfully acquired lock", null);
            retval = true;
        } catch (Throwable t) {
            // Traced rather than reported as an error, because losing the lock is the normal
            // outcome while someone else holds it.
            Report.trace("valvoza", "Failed to acquire lock", t);

            // Swallow and let other tasks or nodes handle the processing
        }

        return retval;
    }

    /**
     * Releases the lock on this particular task
     */
    private void releaseLock() {
        ConfigurationManager.getPersistentPropertiesManager().setLock(type, null);
        Report.trace("valvoza", "Successfully released lock", null);
    }

    /**
     * Get the workspace for this task
     *
     * @return the task Workspace
     */
    protected Workspace getWorkspace() {
        // Subclasses use this for their queries, and run calls it again to release the connection.
        return PADBUtils.getSystemWorkspace();
    }

    /**
     * Returns a boolean representing whether locking is required
     *
     * @return boolean representing whether acquiring lock is required
     */
    protected abstract boolean isLockRequired();

    /**
     * This method needs to be implemented by all subclasses as the main
     * processing logic. This is abstracted and shouldn't worry about locking,
     * error handling, etc. The methods in the base class take care of locking,
     * error handling, logging and finally releasing the workspace.
     */
    protected abstract void executeTask();

    public static Object idcVersionInfo(Object param) {
        return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
    }
}
