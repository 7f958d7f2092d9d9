/*
 * Checks that ExecutorUtils.getBoundedThreadPoolExecutor, called with these arguments, runs one
 * task at a time and queues one more. A third submission is refused. Its worker threads take their
 * names from the given prefix. The Callable behind a task queued through an
 * ExecutorCompletionService can be recovered from the pool's queue.
 */
package zendatra.server.libserver.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class ExecutorUtilsTest {

    @Test
    void boundedPoolQueuesRejectsAndExposesQueuedCallable() throws Exception {
        ThreadPoolExecutor pool = ExecutorUtils.getBoundedThreadPoolExecutor(1, 1, 1000, "upload");
        try {
            ExecutorCompletionService<String> service = new ExecutorCompletionService<>(pool);
            // The latch holds the first task inside the worker, so the second task has to wait in
            // the queue and the third finds both full. Without the latch the first task could
            // finish early and the rejection check would depend on timing.
            CountDownLatch release = new CountDownLatch(1);
            service.submit(() -> {
                release.await();
                return Thread.currentThread().getName();
            });
            Callable<String> queued = () -> "second";
            service.submit(queued);
            // one thread busy and the one queue slot taken: a third task is refused
            assertThrows(RejectedExecutionException.class, () -> service.submit(() -> "third"));
            // The queue holds the wrapper that the completion service submitted, not the Callable
            // itself. The helper has to unwrap it back to the very same instance.
            assertSame(queued, ExecutorUtils.getCallableSuppliedToExecutorCompletionService(pool.getQueue().peek()));

            // Releasing the latch lets the worker finish the first task and then take the queued
            // one. The polls use a timeout, so a stuck pool fails the test instead of hanging it.
            release.countDown();
            String first = service.poll(5, TimeUnit.SECONDS).get();
            // Names look like upload-pool-7-thread-1. The prefix comes from the argument, and the
            // pool number is matched loosely because it can differ between runs.
            assertTrue(first.matches("upload-pool-\\d+-thread-1"), first);
            assertEquals("second", service.poll(5, TimeUnit.SECONDS).get());
        } finally {
            // If an assertion fails before countDown, shutdownNow interrupts the worker's await so
            // it does not stay blocked.
            pool.shutdownNow();
        }
    }
}
