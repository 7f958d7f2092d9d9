/*
 * Starts one periodic job for each BackgroundTaskType on a single-thread scheduler and keeps each
 * job's future keyed by its type. Each task is built reflectively from the class name held in the
 * enum. A type whose class cannot be built is logged and skipped, so the other types still start.
 * All tasks share one thread, so a long run of one task pushes back the next run of every other
 * task. initialize must have run before shutdown, because only initialize assigns the executor
 * that shutdown uses.
 */
package valvoza.background;

import zendatra.common.Report;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import valvoza.background.enums.BackgroundTaskType;
import valvoza.background.tasks.BackgroundTask;

public final class BackgroundTaskManager {

    private static ScheduledExecutorService executorService;
    /**
     * Holds one future for each task that started; entries are added only in initialize and
     * removed only by shutdown.
     */
    private static final Map<BackgroundTaskType, ScheduledFuture<?>> futureMap = new HashMap<>();

    private static boolean isInitialized = false;

    /**
     * Initializes all background tasks to be run periodically.
     */
    public static void initialize() {
        // A second call does nothing, because the flag is set only after every type has been
        // scheduled.
        if (!isInitialized) {
            // Create a new scheduler executor service with one thread dedicated to run tasks.
            executorService = Executors.newSingleThreadScheduledExecutor();


            BackgroundTaskType[] backgroundTaskTypes = BackgroundTaskType.values();


            BackgroundTask task;
            ScheduledFuture<?> scheduledFuture;
            for (BackgroundTaskType type : backgroundTaskTypes) {
                task = getBackgroundTaskFor(type);
                // A null result means reflection failed and the error was already logged, so that
                // type is simply not scheduled.
                if (task != null) {
                    Report.trace("valvoza", "Starting task " + type.getName(), null);

                    // A fixed delay rather than a fixed rate waits for the previous run
                    // to finish before the next one is triggered.
                    scheduledFuture = executorService.scheduleWithFixedDelay(task,
                            task.getInitialDelayMS(),
                            task.getDelayMS(),
                            TimeUnit.MILLISECONDS);

                    // A type maps to at most one future, because each enum constant appears once
                    // in values().
                    futureMap.put(type, scheduledFuture);
                    Report.info("valvoza", "ValvoZa: Successfully started background task " + type.getName(), null);
                }
            }


            isInitialized = true;
        }
    }

    /**
     * This is called to shut down the tasks
     */
    public static void shutdown() {
        // Try to shut down the tasks gracefully, waiting up to 60 seconds for
        // running tasks to finish.
        try {
            executorService.shutdown();
            // Returns false if tasks are still running after 60 seconds, and only then is the pool
            // interrupted.
            boolean terminated = executorService.awaitTermination(60L, TimeUnit.SECONDS);
            if (!terminated) {
                // Delegate to a forceful shutdown as the tasks didn't finish in time
                executorService.shutdownNow();
            }
        } catch (InterruptedException e) {
            Report.warning("valvoza", "Exception while terminating background tasks. Proceeding with shutdown.", e);
            // Delegate to a forceful shutdown
            executorService.shutdownNow();
        }

        // Clearing the map runs on both the graceful path and the interrupted path.
        futureMap.clear();
    }

    /**
     * Reflectively instantiates a background task based on the task type passed
     *
     * @param type The type of task to instantiate
     * @return The new instance of the background task or null
     */
    private static BackgroundTask getBackgroundTaskFor(BackgroundTaskType type) {
        BackgroundTask retval = null;

        try {
            // Each task class needs a public constructor that takes BackgroundTaskType; for
            // example, MAINTENANCE_TASK resolves to MaintenanceTask(BackgroundTaskType).
            Constructor<?> constructor = Class.forName(type.getClassName()).getConstructor(BackgroundTaskType.class);
            retval = (BackgroundTask)constructor.newInstance(type);
        } catch (Throwable t) {
            Report.error("valvoza", "Failed while instantiating the task - " + type.getName(), t);
        }

        return retval;
    }

    public static Object idcVersionInfo(Object param) {
        return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
    }
}
