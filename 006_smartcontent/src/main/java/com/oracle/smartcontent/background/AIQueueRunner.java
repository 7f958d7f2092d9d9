/*
 * Loops on a background thread over a fixed set of task processors, letting each one run a bounded
 * batch only while it holds a shared entry lock. After each pass it gives the maintenance
 * processor a turn once its interval has elapsed. Every pass goes through checkIsRunning, which
 * checks interruption and the manager's running flag, then waits on the shared monitor for up to
 * sleepTimeMS so QueueRunnerManager can wake it early. An uncaught exception ends the loop for
 * good after releasing any lock held.
 */
package com.oracle.smartcontent.background;

import com.oracle.smartcontent.LockUtil;

import zendatra.common.Report;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.enterprise.concurrent.ManagedTaskListener;

/**
 * AIQueueRunner repeatedly runs the registered task processors while holding the
 * entry lock, and periodically runs the maintenance task, until the
 * QueueRunnerManager stops it or the thread is interrupted.
 */
public class AIQueueRunner implements Runnable {
    
    /**
     * Static, so each new runner replaces the map that every runner returns from
     * getExecutionProperties.
     */
    private static Map<String, String> properties;
    private String name;
    private long sleepTimeMS;
    private long maintenanceIntervalMS;
    private boolean firstRun = true;
    private Object waitObject;
    private ExecutorService executorService;
    private long lastMaintenanceTaskExecutionTimeMS;
    private static ExecutorService queueExecutor  = null;
    private Properties initInfo;
    private static final long        awaitTerminationTime = 60;  // sec
    private TaskProcessor MAINTENANCE_TASK_PROCESSOR = new MaintenanceTaskProcessor(); 
    /**
     * HashMap iteration order decides which processor tries for the lock first on each pass.
     */
    Map<String, TaskProcessor> taskProcessors = new HashMap<String, TaskProcessor>();

    AIQueueRunner(
            Properties initInfo,
            String name,
            long sleepTimeMS,
            long maintenanceIntervalMS,
            Object waitObject,
            ExecutorService executorService) {
        this.name = name;
        this.sleepTimeMS = sleepTimeMS;
        this.maintenanceIntervalMS = maintenanceIntervalMS;
        this.waitObject = waitObject;
        this.executorService = executorService;
        this.initInfo = initInfo;
        properties = new HashMap<String, String>();
        properties.put("LONGRUNNING_HINT", "true");
        taskProcessors.put("BulkTaggingProcessor", TaggingProcessor.getInstance());
        taskProcessors.put("BulkTaggingSourceEnqueueProcessor", TaggingSourceEnqueueProcessor.getInstance());

    }

    @Override
    public void run() {
        // Tracks whether this thread currently owns the lock, so the catch block releases it only
        // in that case.
        boolean aquiredLock = false;
        try {
            while (checkIsRunning()) {
                // Code for taking up enqueue and dequeue tasks
                for (Map.Entry<String, TaskProcessor> entry : taskProcessors.entrySet()) {
                    String processorName = entry.getKey();
                    TaskProcessor processor = entry.getValue();
                    // When fetchEntryLock returns false, this processor is skipped for the current
                    // pass and the loop moves on to the next one.
                    if (!LockUtil.isEntryLocked()) {
                        if (LockUtil.fetchEntryLock()) {
                            aquiredLock = true;
                            // Limit the number of executions per lock
                            int totalSuccessfulRequests = 20;
                            // A processor runs until it returns false or 20 times; for example,
                            // one that always returns true runs 20 executions before the lock is
                            // released and the next processor gets a turn.
                            for (int i = 0; i < totalSuccessfulRequests; i++) {
                                if (!processor.execute())
                                    break;
                            }
                            // Not reached if execute throws; the catch below releases the lock
                            // instead, but the while loop has then ended and the runner stops.
                            LockUtil.releaseEntryLock();
                            aquiredLock = false;
                        }
                    }
                }
                // Runs once per pass after every processor has had its chance, whether or not any
                // lock was obtained.
                executeMaintenanceTasks();
            }
        } catch (Exception e) {
            Report.error("smartcontent","Exception", e);
            if (aquiredLock) {
                LockUtil.releaseEntryLock();
            }
        }

    }

    private void executeMaintenanceTasks() throws AIServiceException {
        long currentTime = System.currentTimeMillis();

        // The last execution time starts at 0, so the first call always runs maintenance; with an
        // interval of 60000, the next run then needs 60 seconds to pass.
        if (currentTime >= lastMaintenanceTaskExecutionTimeMS + maintenanceIntervalMS) {
            lastMaintenanceTaskExecutionTimeMS = currentTime;
            if (MAINTENANCE_TASK_PROCESSOR != null) {
                MAINTENANCE_TASK_PROCESSOR.execute();
            }
        }
    }

    /**
     * Any false returned here ends the run loop permanently for this runner.
     */
    private boolean checkIsRunning() {

        if (Thread.currentThread().isInterrupted()) {
            return false;
        }

        if (!QueueRunnerManager.isRunning()) {
            return false;
        }

        // negative value means that the runner does not wait between runs.
        if (sleepTimeMS < 0) {
            return true;
        }

        if (firstRun) {
            firstRun = false;
        }
        try {
            // wait needs the monitor held; with sleepTimeMS of 0, Object.wait(0) waits until
            // notified rather than returning at once.
            synchronized (waitObject) {
                // will be notified by QueueRunnerManager when waking up the runners
                waitObject.wait(sleepTimeMS);
            }
            if (Thread.currentThread().isInterrupted()) {
                return false;
            } 
            
            // Checked again after waking because shutdown clears the flag before it calls
            // notifyAll.
            if (QueueRunnerManager.isRunning()) {
                return true;
            }
            return false;
        } catch (InterruptedException e) {
            // Thread.interrupted clears the interrupt flag, and the method then falls through to
            // return false, which stops the loop.
            Thread.interrupted();
        }

        return false;
    }

    public Map<String, String> getExecutionProperties() {
        return properties;
    }

    public ManagedTaskListener getManagedTaskListener() {
        return null;
    }

    /**
     * Shuts down the static executor and gives it 60 seconds to finish, then forces shutdownNow;
     * it does nothing while the field is null.
     */
    public static void stop() {
         if (queueExecutor != null) {
            queueExecutor.shutdown();
            try {
              if (!queueExecutor.awaitTermination(awaitTerminationTime, TimeUnit.SECONDS)) {
                queueExecutor.shutdownNow();
              }
            } catch (InterruptedException ie) {
              // Preserve interrupt status
              queueExecutor.shutdownNow();
              Thread.currentThread().interrupt();
            }
          }
    }

    public static Object idcVersionInfo(Object obj) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173164 $";
    }


}
