/*
 * Builds fixed-size ThreadPoolExecutor instances whose threads, core ones included, expire after
 * an idle timeout. It also recovers the Callable hidden inside tasks that an
 * ExecutorCompletionService hands to its executor. Both factory methods name their threads through
 * DefaultThreadFactoryWithNamePrefix; the bounded one also caps the queue and throws when it
 * overflows. The Callable lookup depends on private JDK fields that the static initializer
 * resolves once, choosing between a FutureTask that holds its callable through a nested Sync
 * object and one that holds it directly. If the QueueingFuture class or any needed field cannot be
 * found, class initialization fails.
 */
package zendatra.server.libserver.util;

import java.lang.reflect.Field;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helper methods for {@link java.util.concurrent.Executor} subclasses.
 *
 */
public class ExecutorUtils {

    /**
     * Create a {@link java.util.concurrent.ThreadPoolExecutor} with a bounded work queue (pending task queue).
     *
     * The returned pool differs from the default one in the following ways:
     * <ol>
     * <li>The work queue has the provided maximum capacity. Tasks will be rejected if the pool is full.</li>
     * <li>Threads are reused aggressively and not persisted: Idle threads will be killed, and threads will be
     *  recreated if necessary later.</li>
     * <li>The timeout for idle thread killing is provided by {@code idleThreadKillTimeMillis}.</li>
     * </ol>
     *
     * The returned thread pool is not shut down when idle; idle threads time out and are recreated
     * when a task is submitted. Create this pool once for each thread pool that the caller wants
     * the above characteristics from and store in a singleton instance.
     *
     * @param queueMaxCapacity The maximum capacity of the work queue.
     * @param threadPoolSize The number of threads to use in the pool.
     * @param idleThreadKillTimeMillis The time to wait for an idle thread before killing it.
     * @param threadPrefix The string to prepend to the default name for the new threads filling up this pool.
     * @return The thread pool.
     */
    public static ThreadPoolExecutor getBoundedThreadPoolExecutor(int queueMaxCapacity, int threadPoolSize,
                                                                  long idleThreadKillTimeMillis, String threadPrefix) {
        /* Parameters for ThreadPoolExecutor:
        * corePoolSize
        * maximumPoolSize
        * keepAliveTime
        * unit (java.util.concurrent.TimeUnit)
        * workQueue (java.util.concurrent.BlockingQueue<Runnable>)
        * threadFactory (java.util.concurrent.ThreadFactory)
        * handler (java.util.concurrent.RejectedExecutionHandler)
        */
        // The queue is fair, so threads blocked on insertion or removal are served in FIFO order;
        // a capacity below 1 makes the constructor throw IllegalArgumentException.
        BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue(queueMaxCapacity, true);

        ThreadFactory threadFactory = new DefaultThreadFactoryWithNamePrefix(threadPrefix);

        // Throws straight back to the caller of execute or submit. Example: with threadPoolSize 4
        // and queueMaxCapacity 10, four running tasks plus ten queued fill the pool, and the
        // fifteenth submission throws.
        RejectedExecutionHandler handler = new RejectedExecutionHandler() {
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                throw new RejectedExecutionException();
            }
        };

        TimeUnit unit = TimeUnit.MILLISECONDS;
        // Core and maximum sizes are equal, so the pool never grows past threadPoolSize; extra
        // tasks wait in the queue instead of starting new threads.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, idleThreadKillTimeMillis,
                                                             unit, workQueue, threadFactory, handler);
        // Lets core threads die after idleThreadKillTimeMillis too; ThreadPoolExecutor throws
        // IllegalArgumentException here if that time is zero or negative.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Create a {@link java.util.concurrent.ThreadPoolExecutor} with an unbounded work queue (pending task queue).
     *
     * The returned pool differs from the default one in the following ways:
     * <ol>
     * <li>The work queue does not have a maximum capacity.</li>
     * <li>Threads are reused aggressively and not persisted: Idle threads will be killed, and threads will be
     *  recreated if necessary later.</li>
     * <li>The timeout for idle thread killing is provided by {@code idleThreadKillTimeMillis}.</li>
     * </ol>
     *
     * The returned thread pool is not shut down when idle; idle threads time out and are recreated
     * when a task is submitted. Create this pool once for each thread pool that the caller wants
     * the above characteristics from and store in a singleton instance.
     *
     * @param threadPoolSize The number of threads to use in the pool.
     * @param idleThreadKillTimeMillis The time to wait for an idle thread before killing it.
     * @param threadPrefix The string to prepend to the default name for the new threads filling up this pool.
     * @return The thread pool.
     */
    public static ThreadPoolExecutor getUnboundedThreadPoolExecutor(int threadPoolSize, long idleThreadKillTimeMillis,
                                                                    String threadPrefix) {
        /* Parameters for ThreadPoolExecutor:
        * corePoolSize
        * maximumPoolSize
        * keepAliveTime
        * unit (java.util.concurrent.TimeUnit)
        * workQueue (java.util.concurrent.BlockingQueue<Runnable>)
        * threadFactory (java.util.concurrent.ThreadFactory)
        */
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
        ThreadFactory threadFactory = new DefaultThreadFactoryWithNamePrefix(threadPrefix);

        TimeUnit unit = TimeUnit.MILLISECONDS;
        // No handler is passed, so the default abort policy applies, but with an unbounded queue a
        // task is rejected only after shutdown.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, idleThreadKillTimeMillis,
                                                             unit, workQueue, threadFactory);
        // Without this, the threadPoolSize core threads would stay alive forever once created.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Get the Callable object that was originally wrapped in a Runnable and supplied to
     * an executor service like {@link java.util.concurrent.ExecutorCompletionService}.
     *
     * @param task {@link java.lang.Runnable} that was originally generated from a {@link java.util.concurrent.Callable}
     * @return the {@link java.util.concurrent.Callable} object, or null if the task is not such a wrapper
     * @throws IllegalAccessException
     */
    public static Object getCallableSuppliedToExecutorCompletionService(Runnable task) throws IllegalAccessException {
        if (task == null) {
            return null;
        }

        // ExecutorCompletionService wraps each submitted task in a QueueingFuture whose private
        // task field holds the future, which this code casts to FutureTask; any other Runnable
        // yields null.
        if (queueingFutureClass.isInstance(task)) {
            Object callable;

            FutureTask ft = (FutureTask) taskInQueueingFuture.get(task);
            // Follows the path chosen at class load: through the Sync object when FutureTask keeps
            // its callable there, otherwise straight from FutureTask.
            if (syncClass != null) {
                Object sync = syncInFutureTask.get(ft);
                callable = callableInSyncTask.get(sync);
            } else {
                callable = callableInFutureTask.get(ft);
            }

            return callable;
        }

        return null;
    }

    /**
     * Resolved once in the static initializer below; exactly one of the Sync field pair and
     * callableInFutureTask ends up set.
     */
    private static final Class<?> queueingFutureClass;
    private static final Field taskInQueueingFuture;
    private static Class<?> syncClass;
    private static Field syncInFutureTask;
    private static Field callableInSyncTask;
    private static Field callableInFutureTask;

    static {
        try {
            // Failing to find this class or its task field is fatal, because
            // ExceptionInInitializerError leaves all of ExecutorUtils unusable, including the pool
            // factories.
            queueingFutureClass =
                    Class.forName("java.util.concurrent.ExecutorCompletionService$QueueingFuture");
            taskInQueueingFuture = queueingFutureClass.getDeclaredField("task");
            // setAccessible is needed because these JDK fields are not public.
            taskInQueueingFuture.setAccessible(true);
        } catch (ClassNotFoundException cnfe) {
            throw new ExceptionInInitializerError(cnfe);
        } catch (NoSuchFieldException nsfe) {
            throw new ExceptionInInitializerError(nsfe);
        }
        try {
            // Its absence is not an error; it selects the branch that reads the callable directly
            // from FutureTask.
            syncClass = Class.forName("java.util.concurrent.FutureTask$Sync");
        } catch (ClassNotFoundException e) {
            syncClass = null;
        }
        if (syncClass != null) {
            callableInFutureTask = null;
            try {
                syncInFutureTask = FutureTask.class.getDeclaredField("sync");
                syncInFutureTask.setAccessible(true);
                callableInSyncTask = syncClass.getDeclaredField("callable");
                callableInSyncTask.setAccessible(true);
            } catch (NoSuchFieldException nsfe) {
                throw new ExceptionInInitializerError(nsfe);
            }
        } else {
            // If syncClass not found, the callable is held directly in FutureTask
            syncInFutureTask = null;
            try {
                callableInFutureTask = FutureTask.class.getDeclaredField("callable");
                callableInFutureTask.setAccessible(true);
            } catch (NoSuchFieldException nsfe) {
                throw new ExceptionInInitializerError(nsfe);
            }
        }
    }

    /**
     * {@link java.util.concurrent.ThreadFactory} with a given name prefix.
     */
    public static class DefaultThreadFactoryWithNamePrefix implements ThreadFactory {
        /**
         * Shared by every factory, so each factory instance gets a distinct pool number.
         */
        static final AtomicInteger poolNumber = new AtomicInteger(1);
        final ThreadGroup group;
        final AtomicInteger threadNumber = new AtomicInteger(1);
        final String namePrefix;

        /**
        * Constructor.
        *
        * @param prefix The prefix string to use for the names.
        */
        public DefaultThreadFactoryWithNamePrefix(String prefix) {
            SecurityManager s = System.getSecurityManager();
            // Threads join the security manager's thread group when one is installed, otherwise
            // the constructing thread's group.
            group = (s != null) ? s.getThreadGroup() :
            Thread.currentThread().getThreadGroup();
            // Example: the first factory created with prefix "search" names its threads
            // search-pool-1-thread-1, search-pool-1-thread-2 and so on; a null prefix yields
            // "null-pool-...".
            namePrefix = prefix + "-pool-" +
                         poolNumber.getAndIncrement() +
                         "-thread-";
        }

        public Thread newThread(Runnable r) {
            // A stack size of 0 leaves the choice to the JVM.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0L);
            // New threads inherit daemon status and priority from the creating thread, so they are
            // reset to non-daemon and normal priority.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }
}
