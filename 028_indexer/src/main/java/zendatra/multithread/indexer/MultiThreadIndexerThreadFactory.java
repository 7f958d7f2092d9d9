/*
 * Makes the threads of one state's pool: daemon threads named "<prefix>-<n>".
 */
package zendatra.multithread.indexer;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class MultiThreadIndexerThreadFactory implements ThreadFactory
{
    protected String m_prefix;
    /**
     * Counts per factory, so the first thread is "<prefix>-1" and numbers are never reused.
     */
    protected AtomicInteger m_count = new AtomicInteger();

    public MultiThreadIndexerThreadFactory(String prefix)
    {
        m_prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable r)
    {
        Thread t = new Thread(r, m_prefix + "-" + m_count.incrementAndGet());
        // Daemon threads do not keep the JVM from exiting.
        t.setDaemon(true);
        return t;
    }
}
