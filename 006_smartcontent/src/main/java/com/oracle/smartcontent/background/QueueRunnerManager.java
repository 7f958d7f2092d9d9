/*
 * Creates AIQueueRunner instances and starts each one on a thread from a managed thread factory,
 * or on a local cached thread pool when the managed objects are missing. All runners share one
 * static monitor and one static running flag. The constructor sets the flag, and shutdown clears
 * it and notifies the monitor so that waiting runners notice and exit.
 */
package com.oracle.smartcontent.background;

import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.enterprise.concurrent.ManagedExecutorService;
import javax.enterprise.concurrent.ManagedThreadFactory;

/**
 * QueueRunnerManager starts the queue runners, either on managed threads or on a
 * local cached thread pool, wakes them up and shuts them down.
 *
 */

public class QueueRunnerManager {
    
    protected static final long DEFAULT_QUEUE_RUNNER_SLEEP_TIME_MS = 1000;
    private static final Object waitObject =  new Object();
    /**
     * Static and shared by every manager and runner; any constructor sets it to true.
     */
    private static boolean isRunning = false;
    private ManagedThreadFactory managedThreadFactory = null;
    private ManagedExecutorService managedExecutorService = null;
    private ThreadPoolExecutor executor = null;
    private ArrayList<AIQueueRunner> runners = new ArrayList<AIQueueRunner>();
    private Properties initInfo;

    public QueueRunnerManager(Properties initInfo, ManagedThreadFactory managedThreadFactory, 
                    ManagedExecutorService managedExecutorService) {
        // Both managed objects are required; if either is null, both fields stay null and a local
        // cached pool is used instead.
        if (managedThreadFactory == null || managedExecutorService == null) {
            executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        } else {
            this.managedThreadFactory = managedThreadFactory;
            this.managedExecutorService =  managedExecutorService;
        }
        this.initInfo = initInfo;
        isRunning = true;
    }

    protected static boolean isRunning() {
        return isRunning;
    }

    public synchronized static void setIsRunning(boolean isRunning) {
        QueueRunnerManager.isRunning = isRunning;
    }
   
    public void startRunner(String name, long sleepTimeMS, long maintenanceIntervalMS) {
        AIQueueRunner runner = new AIQueueRunner(initInfo, name, sleepTimeMS, maintenanceIntervalMS, waitObject, managedExecutorService == null ? executor : managedExecutorService);
        // The thread factory takes precedence over the local pool, and the runner is added to
        // runners in either case.
        if (managedThreadFactory != null) {
            Thread thread = managedThreadFactory.newThread(runner);
            thread.start();
        } else if (executor != null) {
            executor.execute(runner);
        }
        runners.add(runner);
    }

    void shutdown() {
        setIsRunning(false);
        // With managed threads, only the flag is cleared and nothing is notified, so those runners
        // stop at their next wake, up to sleepTimeMS later.
        if (managedThreadFactory == null) {
            executor.shutdown();
            wakeUpQueueRunners();
            try {
                // Waits at most 2 seconds, so runners still inside a processor batch can outlive
                // it; an interrupt here is ignored.
                executor.awaitTermination(2000, TimeUnit.MILLISECONDS);
            } catch (java.lang.InterruptedException ignore) {
            }
        }
    }

    public void wakeUpQueueRunners() {
        synchronized (waitObject) {
            waitObject.notifyAll();
        }
    }

    public static Object idcVersionInfo(Object obj) {
        return "releaseInfo=dev,releaseRevision=$Rev: 172419 $";
    }

}
