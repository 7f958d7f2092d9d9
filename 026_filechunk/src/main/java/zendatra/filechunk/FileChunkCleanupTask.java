/*
 * Runs as a scheduled job that deletes expired file chunks. processJob calls fileChunkCleanup,
 * which repeatedly queries a batch of chunks expired before the run's start minus a padding. Each
 * chunk goes to a FileChunkDeleteTask on a thread pool, and a CountDownLatch holds the loop until
 * the whole batch is done before the next query. Each task deletes the chunk's row in its own
 * transaction, removes the stored object according to its storage type, and reduces the owner's
 * chunk count and size. Pool, queue, batch, padding and time-limit settings are read once when the
 * class loads; createFileChunkCleanupScheduledJob registers the daily job.
 */
package zendatra.filechunk;

import zendatra.common.ExecutionContext;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.SystemUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.server.jobs.JobState;
import zendatra.server.jobs.ScheduledJobImplementor;
import zendatra.server.jobs.ScheduledJobManager;
import zendatra.server.libserver.util.ExecutorUtils;
import zendatra.shared.SharedObjects;
import zendatra.util.IdcMessage;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The implementor class for ScheduledJob. This is the actual worker class which cleans up internal temporary 
 * object storage chunks which have expired.
 */
public class FileChunkCleanupTask implements ScheduledJobImplementor
{
    /** JobState should be used to query information about job. */
    protected JobState m_jState = null;       

    /** Workspace should be used to run queries against the system */
    protected Workspace m_workspace = null;    
    
    /** Context in case of error/report status */
    protected ExecutionContext m_cxt = null;

    /** Rows the delete tasks have removed and committed, read after each batch. */
    private final AtomicLong m_deletedChunkCount = new AtomicLong();
    
    /**
     * Defaults for the environment settings read in the static block. A queue capacity of -1, or
     * any value not above 0, selects an unbounded queue, and the keep-alive is in milliseconds
     * (60,000 is 60 s).
     */
    private static final int BATCH_SIZE = 20000;
    private static final int FETCH_SIZE = 1000;
    private static final int DEFAULT_MAX_QUEUE_CAPACITY = -1;
    private static final int DEFAULT_THREADS = 5;
    private static final int DEFAULT_THREADS_KEEPALIVE_TIME = 60 * 1000;
    /**
     * One below Integer.MAX_VALUE seconds, about 68 years, so unless configured the time limit is
     * in effect unbounded.
     */
    private static final int DEFAULT_MAX_CLEANUP_EXECUTION_TIME_SECONDS = Integer.MAX_VALUE - 1;
    
    private static int s_temporaryObjectCleanupPaddingSeconds;
    private static int s_temporaryObjectCleanupMaxExecutionTimeSeconds;
    private static int s_queryBatchSize;
    private static int s_queryFetchSize;
    private static int s_maximumQueueCapacity;
    private static int s_corePoolSize;
    private static int s_maximumPoolSize;
    private static int s_keepAliveTime;
    
    /**
     * Runs once when the class loads, so a later change to these environment values is not seen by
     * jobs that use the already loaded class.
     */
    static
    {
        s_temporaryObjectCleanupPaddingSeconds = SharedObjects.getEnvironmentInt("FileStorageTemporaryObjectCleanupPaddingSeconds",
                FileChunkConstants.DEFAULT_CLEANUP_EXPIRY_PADDING_SECONDS);
        s_temporaryObjectCleanupMaxExecutionTimeSeconds = SharedObjects.getEnvironmentInt("FileStorageTemporaryObjectCleanupMaxExecutionTimeSeconds",
                DEFAULT_MAX_CLEANUP_EXECUTION_TIME_SECONDS);
        s_queryBatchSize = SharedObjects.getEnvironmentInt("FileStorageTemporaryObjectCleanupQueryBatchSize",
                BATCH_SIZE);
        s_queryFetchSize = SharedObjects.getEnvironmentInt("FileStorageTemporaryObjectCleanupQueryFetchSize",
                FETCH_SIZE);
        s_maximumQueueCapacity = SharedObjects.getEnvironmentInt("FileStorageTemporaryObjectCleanupMaximumQueueCapacity",
                DEFAULT_MAX_QUEUE_CAPACITY);
        s_corePoolSize = SharedObjects.getEnvironmentInt("FileStorageTemporaryObjectCleanupThreadCount",
                DEFAULT_THREADS);
        s_maximumPoolSize = SharedObjects.getEnvironmentInt("FileStorageTemporaryObjectCleanupMaximumThreadCount",
                DEFAULT_THREADS);
        s_keepAliveTime = SharedObjects.getEnvironmentInt("FileStorageTemporaryObjectCleanupThreadKeepAliveTime",
                DEFAULT_THREADS_KEEPALIVE_TIME);
    }

    
    /**
     * This method is use to register the Scheduled Job that will cleanup Expired File Chunks
     * if the Scheduled Job does not already exist
     */
    public static synchronized void createFileChunkCleanupScheduledJob(DataBinder binder, ExecutionContext cxt)
    {
        // Synchronized so two callers cannot check for and add the job at the same time; any
        // failure is only traced and never reaches the caller.
        Workspace ws = null;
        try 
        {
            Report.trace("filechunk", "Check and create scheduled job, if necessary.", null);
            
            ws = WorkspaceUtils.getWorkspace("system");

            // Without a system workspace nothing is registered and the method returns quietly.
            if (ws != null)
            {
                //Check and Add the scheduled job if required->
               
                DataBinder jobdef = new DataBinder();
                // Describes a recurring job with interval 1d that names this class by its fully
                // qualified string, so moving or renaming the class will not update sjClassName.
                jobdef.putLocal("dSjName", "FileChunkCleanupJob");
                jobdef.putLocal("sjClassName", "zendatra.filechunk.FileChunkCleanupTask");
                jobdef.putLocal("dSjInitUser", "sysadmin");
                jobdef.putLocal("dSjCategory", "FileChunk");
                jobdef.putLocal("dSjDescription", "File Chunks Cleanup Scheduled Job");
                jobdef.putLocal("dSjQueueType", "S");
                jobdef.putLocal("dSjType", "R");
                jobdef.putLocal("dSjInterval", "1d");
                jobdef.putLocal("dSjPriority", "11");
                
                ScheduledJobManager.getStorage(ws).checkOrAddTask(jobdef, ws, cxt, 0);
                Report.trace("filechunk", "FileChunk cleanup Scheduled job created." , null);
            }
        }
        catch (Exception e)
        {
            Report.trace("filechunks", "Exception in checkAndCreateScheduledJob().", e);
        }
        finally
        {
            if (ws != null)
            {
                ws.releaseConnection();
            }
        }
    }
    

    /**************************************************************************
     * Runs the cleanup of expired file chunks.
     * 
     * @param jState
     * @param ws
     * @param cxt
     * @throws ServiceException
     * @throws DataException
     * 
     * @return always null
     */
    public Object processJob(JobState jState, Workspace ws, ExecutionContext cxt) throws ServiceException,
            DataException
    {
        //Set the required Instance Variables.
        m_jState = jState;
        // The fields are stored for the job interface, but the cleanup below obtains its own
        // system workspace rather than using ws.
        m_workspace = ws;
        m_cxt = cxt;
        
        Report.trace("filechunks", "FileChunkCleanupTask - processJob for cleaning up expiered file chunks starting." , null);
        
        //Call the Cleanup of Expired chunks
        fileChunkCleanup();
        // Always returns null; failures surface as exceptions from fileChunkCleanup, including a
        // rejected submission when the queue is bounded.
        return null;
        
    }

    /**
     * This and the remaining job callbacks do nothing, and createExceptionSet returns null;
     * progress is reported only through trace output.
     */
    public void updateProgress(int type, IdcMessage idcMsg, DataBinder binder, Map args, Workspace ws)
            throws ServiceException, DataException
    {

    }

    public void finishJob()
    {
    }

    public void buildResult()
    {
    }

    public DataResultSet createExceptionSet(DataBinder binder)
    {
        return null;
    }

    private void fileChunkCleanup() throws DataException, ServiceException
    {
        Report.trace("filechunk", "FileChunkCleanupTask - fileChunkCleanup started", null);
        
        FileChunkSchemaManager schemaManager = FileChunkSchemaManager.getSchemaManager();

        Workspace ws = WorkspaceUtils.getWorkspace("system");

        long beginTime = System.currentTimeMillis();
        // Compute the refference date to compare DB dates against
        long expiryTime = beginTime - (1000L * s_temporaryObjectCleanupPaddingSeconds);

        Date expiryDate = new Date(expiryTime);

        ThreadPoolExecutor executor = null;

        try
        {
            executor = createThreadPoolExecutor();

            long totalTasksProcessed = 0;

            // 1000L forces long arithmetic, because with the default limit of 2,147,483,646 s an
            // int product would overflow. The deadline is checked only between batches, so a batch
            // that has started is always waited for.
            while (System.currentTimeMillis() < beginTime + 1000L * s_temporaryObjectCleanupMaxExecutionTimeSeconds)
            {
                // The batch and fetch sizes (20,000 and 1,000 by default) are passed through to
                // the query; the loop ends at the first null or empty result, or after a batch
                // that removed no row, as the next query would return the same rows again.
                List<FileChunk> expiredChunks = schemaManager.retrieveExpiredFileChunks(ws, expiryDate,
                        s_queryBatchSize, s_queryFetchSize);

                if (expiredChunks == null || expiredChunks.isEmpty())
                {
                    Report.trace("filechunk"
                            , "FileChunkCleanupTask - fileChunkCleanup() finished : "
                            + totalTasksProcessed
                            + " tasks processed" 
                            , null);
                    break;
                }

                // Schedule all chunks for deletion
                CountDownLatch finishedSignal = new CountDownLatch(expiredChunks.size());
                long deletedBefore = m_deletedChunkCount.get();
                
                for(FileChunk chunk : expiredChunks)
                {    
                    // With a bounded queue, a submission that finds the queue full and all maximum
                    // threads busy is rejected by the handler. The RejectedExecutionException then
                    // leaves this method after the finally blocks shut the pool down.
                    executor.execute(new FileChunkDeleteTask(finishedSignal, chunk));
                }
                
                try
                {
                    boolean isFinished;
                    do
                    {
                        // Waits in 30-minute slices with no overall limit; only an interrupt of
                        // this thread ends the wait before the batch is done.
                        isFinished = finishedSignal.await(30, TimeUnit.MINUTES);
                    }
                    while (!isFinished);
                }
                catch (InterruptedException ex)
                {
                    Report.trace("filechunk"
                            , "FileChunkCleanupTask - fileChunkCleanup() - thread interrupted"
                            , ex);
                    // The interrupt ends the run; the finally blocks then release the connection,
                    // and shutdownNow interrupts any tasks still running.
                    break; //Ending execution, cleanup in finally block
                }

                totalTasksProcessed += expiredChunks.size();
                if (m_deletedChunkCount.get() == deletedBefore)
                {
                    break;
                }
            }
        }
        finally
        {
            // Nested so the executor is shut down even if releasing the connection throws.
            try
            {
                if (ws != null)
                {
                    ws.releaseConnection();
                }
            }
            finally
            {
                shutdownExecutor(executor);
            }
        }
    }

    /**
     * Deletes one expired chunk: its row, its stored object and its share of the owner's usage,
     * using a separate system workspace per task.
     */
    public class FileChunkDeleteTask implements Runnable
    {

        private final CountDownLatch finishedSignal;
        private final FileChunk chunk;

        public FileChunkDeleteTask(CountDownLatch finishedSignal, FileChunk chunk)
        {
            this.finishedSignal = finishedSignal;
            this.chunk = chunk;
        }

        @Override
        public void run()
        {
            Workspace ws = null;
            try
            {
                // A task that starts after shutdownNow has interrupted its thread exits without
                // touching the database; the outer finally still counts the latch down.
                if (Thread.currentThread().isInterrupted())
                {
                    Report.trace("filechunk", "Thread Interrupted "
                        + Thread.currentThread().getName()
                        + " - Executor may be in shutdown", null);
                    return;
                }

                ws = WorkspaceUtils.getWorkspace("system");
                boolean inTran = false;
                try
                {
                    // inTran marks an open transaction, so the finally block rolls back on every
                    // path that does not reach commitTran, including the early return below.
                    ws.beginTran();
                    inTran = true;

                    // The row is deleted by object name together with the expiry date read in the
                    // batch, and the returned count decides whether the rest of the work happens.
                    long deletedRowCount = FileChunkSchemaUtils.deleteExpiredFileChunk(ws, chunk.getObjectName(), chunk.getChunkExpiryDate());

                    if (deletedRowCount <= 0)
                    {
                        if (SystemUtils.m_verbose)
                        {
                            Report.trace("filechunk"
                                    , "Delete skipped - file chunk with object name "+chunk.getObjectName() 
                                    , null);
                        }
                        // Returning here leaves the transaction open, so the finally block rolls
                        // it back, and nothing is removed from storage or subtracted from the
                        // owner.
                        return; //nothing to delete
                    }

                    // The rule and type come from the chunk's own columns; a type other than
                    // object storage or file storage gets no storage delete, only the row removal
                    // and the accounting.
                    FileChunkConstants.StorageRuleData storageData = FileChunkConstants.StorageRuleData.fromStorageRuleValue(chunk.getStorageRule(), chunk.getChunkStorageType());

                    if (storageData.isOCIStorageProvider())
                    {
                        // Failures of the storage delete are only traced so the accounting below still happens
                        try
                        {
                            FileChunkUtils.doOCIObjectDelete(chunk);
                        }
                        catch(ServiceException e)
                        {
                            Report.trace("filechunk", 
                                    "Attempt to delete chunk "
                                    + chunk.getObjectName()
                                    + " "
                                    + " on OCIObjectStorage, during FileChunkCleanupJob failed.",
                                    e);
                                    
                        }
                        
                    }
                    else if (storageData.isFileSystemStorageProvider())
                    {
                        try
                        {
                            FileChunkUtils.doFileSystemObjectDelete(chunk);
                        }
                        catch(ServiceException e)
                        {
                            Report.trace("filechunk", 
                                "Attempt to delete chunk "
                                + chunk.getObjectName()
                                + " "
                                + "on FileSystemStorage during FileChunkCleanupJob failed.",
                                e);
                            
                        }
                    }
                    
                    // Adjust the chunks COUNT by 1
                    // Adjust the chunk Size
                    FileChunkSchemaManager schemaManager = FileChunkSchemaManager.getSchemaManager();
                    // Subtracts one chunk and the chunk's size from the owner's totals, e.g. a
                    // 4,096-byte chunk subtracts 1 and 4,096. It runs only after a row was
                    // actually deleted, so each deleted row debits the owner once.
                    schemaManager.adjustUserChunkUtilizationInfo(chunk.getOwner(), -1, -chunk.getChunkSize());

                    ws.commitTran();
                    // Clearing the flag after commit keeps the finally block from rolling back
                    // committed work.
                    inTran = false;
                    m_deletedChunkCount.incrementAndGet();
                }
                catch (ServiceException | DataException e)
                {
                    // Service and data errors are traced and the transaction is rolled back; other
                    // chunks in the batch are unaffected.
                    Report.trace("filechunk", "An error occurred while attempting to delete expired chunk with object name " + chunk.getObjectName(), e);
                }
                finally
                {
                    if (inTran)
                    {
                        ws.rollbackTran();
                    }
                }
            }
            finally
            {
                try
                {
                    if (ws != null)
                    {
                        ws.releaseConnection();
                    }
                }
                finally
                {
                    // Counted down in the innermost finally so that a failing releaseConnection
                    // cannot leave fileChunkCleanup waiting forever.
                    finishedSignal.countDown();
                }
            }
        }
    }

    /**
     * Creates the thread pool used to delete the expired chunks, configured from the environment settings.
     *
     * @return the configured thread pool executor
     */
    private ThreadPoolExecutor createThreadPoolExecutor()
    {
        BlockingQueue<Runnable> workQueue;
        
        // A positive configured capacity gives a bounded ArrayBlockingQueue with fair ordering of
        // blocked threads. Otherwise the queue is unbounded, and ThreadPoolExecutor then never
        // grows beyond the core size, so the maximum thread count has no effect.
        if (s_maximumQueueCapacity > 0)
        {
            workQueue = new ArrayBlockingQueue<>(s_maximumQueueCapacity, true);
        }
        else
        {
            workQueue = new LinkedBlockingQueue<>();
        }

        ThreadFactory threadFactory = new ExecutorUtils.DefaultThreadFactoryWithNamePrefix("filechunkcleanup-");
        // Rejection throws instead of running the task on the caller or discarding it, so a full
        // bounded queue aborts the cleanup rather than silently dropping chunks.
        RejectedExecutionHandler handler = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            throw new RejectedExecutionException();
            }
        };

        // The keep-alive is read as milliseconds, and because core threads are allowed to time out
        // it must be above 0, or ThreadPoolExecutor throws IllegalArgumentException.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                s_corePoolSize,
                s_maximumPoolSize,
                s_keepAliveTime,
                TimeUnit.MILLISECONDS,
                workQueue,
                threadFactory,
                handler);

        //let idle core threads time out as well
        executor.allowCoreThreadTimeOut(true);

        return executor;
    }

    private void shutdownExecutor(ThreadPoolExecutor executor)
    {
        if(executor != null)
        {
            // shutdownNow interrupts running tasks and discards queued ones, which then never
            // count down the latch; this is reached only once fileChunkCleanup is no longer
            // waiting on it.
            executor.shutdownNow();
        }
    }
    
    /*
     * Version Info method.
     */
    public static Object idcVersionInfo(Object idcObj)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 174164 $";
    }
    


}
