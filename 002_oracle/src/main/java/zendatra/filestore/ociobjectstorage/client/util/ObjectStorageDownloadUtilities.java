/*
 * Downloads Object Storage objects into local files or output streams and verifies the size and
 * MD5 of what arrives. Every path ends in getObjectInputStream, which sends one GET, optionally
 * ranged or conditional, and copies the reply headers into a DownloadResult that the stream reader
 * then checks against the bytes. writeObjectToFileInternal repeats whole attempts on checksum or
 * socket failures. The multi-threaded methods split the target file into segments and queue one
 * DownloadTask per segment against a single shared FileChannel. They throttle submissions and
 * collect failures through processActiveDownloadFutures, then cancel leftover tasks and close the
 * channel.
 */
package zendatra.filestore.ociobjectstorage.client.util;

import zendatra.filestore.ociobjectstorage.client.ObjectStorageClientConfig;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageDownloadChecksumException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageDownloadServiceException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageDownloadStreamSizeException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageException;
import zendatra.filestore.ociobjectstorage.client.internal.DownloadResult;
import zendatra.filestore.ociobjectstorage.client.internal.DownloadTask;
import zendatra.filestore.ociobjectstorage.client.model.ObjectStorageObject;
import zendatra.filestore.ociobjectstorage.client.model.ObjectStorageObjectPart;
import zendatra.filestore.ociobjectstorage.client.model.Range;
import zendatra.server.libserver.util.LibraryServerIOUtilities;
import zendatra.server.libserver.util.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import oracle.objectstorage.api.ISession;
import oracle.objectstorage.api.get.IGetObjectReply;
import oracle.objectstorage.api.get.IGetRequestBuilder;
import oracle.objectstorage.api.header.Header;
import oracle.objectstorage.api.http.Status;
import oracle.objectstorage.api.retry.IRetryStrategy;
import oracle.objectstorage.api.retry.RetryException;

/**
 *  Utility methods for downloading/reading an object from an Object Storage bucket.
 *
 *  The methods in this class work in conjunction with {@link ObjectStorageClientConfig} to
 *  download/read content from the Object Storage buckets.  They manage the streams returned by the SDK,
 *  verify the downloaded content and provide detailed reporting of any errors downloading objects.
 *
 */
public class ObjectStorageDownloadUtilities
{
 
    /**
     * Standard logger for this class.
     */
    private static Logger log = Logger.getLogger(ObjectStorageDownloadUtilities.class.getPackage().getName(), "ociobjectstorage");

    /**
     * Download an object from the Object Storage bucket into a local file.
     * 
     * @param session Client authenticated session
     * @param clientConfig
     * @param strategy retry strategy
     * @param bucketName
     * @param objectName
     * @param file Local File Object for writing remote content
     * @param threadPool not used by this method; the object is downloaded single threaded.
     * @throws ObjectStorageException
     */
    public static void writeObjectToFile
        (
        ISession session,
        ObjectStorageClientConfig clientConfig,
        IRetryStrategy strategy,
        String bucketName,
        String objectName,
        File file,
        ExecutorService threadPool
        )
    {
        // Any ObjectStorageException is rewrapped with the same transaction id, HTTP status and
        // reason, so callers keep the service detail while the tracing text gains the file, bucket
        // and object names. This includes checksum or socket failures left over once retries are
        // exhausted. IOExceptions never arrive here because the callee already wraps them.
        try
        {
            // Passing -1 for both range arguments requests the whole object, and a null result
            // makes the callee create its own DownloadResult, which is discarded here.
            writeObjectToFileInternal(session, clientConfig, strategy, bucketName, objectName, -1, -1, file, null);
        }
        catch(ObjectStorageException e)
        {
            /*
             * Include extra detail on the supplied arguments that are available to aid in troubleshooting any issues (tracing level only,
             * not included in exceptions that may be propagated up to end user ui).
             */
            String errorDetail = String.format("[Target File %s] [Bucket %s] [Object %s]", file != null ? file.getPath() : "<null>", 
                bucketName, objectName);
            
            StringBuilder sb = new StringBuilder();
            sb.append("Exception downloading object to file.").append("\n");
            sb.append(errorDetail).append("\n");
            sb.append(e.toStringForLocalTracing(true));
            
            throw new ObjectStorageException("Object download error", e, e.getTransactionId(), e.getHttpStatusCode(), e.getStatusReason(), sb.toString());
        }
    }

    /**
     * Optimized method writes contents of object parts to a single file.
     * 
     * @param session
     * @param clientConfig
     * @param strategy
     * @param orderedParts
     * @param file target file
     * @param contentLength the total content length 
     * @param threadPool
     */
    public static void writeObjectPartsToFileMultiThreaded
        (
        ISession session,
        ObjectStorageClientConfig clientConfig,
        IRetryStrategy strategy,
        List<ObjectStorageObjectPart> orderedParts,
        File file,
        long contentLength,
        ExecutorService threadPool
        )
    {
        // Counts one request per whole part and one per range of a range-restricted part, before
        // any file is opened. For example, a whole part plus a part with three ranges needs 4
        // requests. The count is a long so the test below can detect values the int taskIndex
        // could not hold.
        long totalRequests = 0;
        for(ObjectStorageObjectPart part:orderedParts)
            totalRequests += part.isRangeRestricted() ? part.getOrderedRanges().size() : 1;
        
        // This IllegalStateException is thrown before the try and is not among the caught types,
        // so it reaches the caller unwrapped and no channel has been opened yet.
        if(totalRequests > Integer.MAX_VALUE)
            throw new IllegalStateException("Total requests to complete download exceeds Integer.MAX_VALUE");
        

        FileChannel fc = null;
        try
        {
            // One channel is shared by every task, and each task writes only its own window
            // starting at its fileOffset. The channel must stay open until all tasks finish or are
            // cancelled, which the nested finally blocks guarantee in that order.
            fc = LibraryServerIOUtilities.getFileChannel(file, contentLength);

            // activeSegments holds futures not yet examined, and failedSegments collects results
            // whose download flag is false. Both lists are used only on this calling thread.
            List<Future<DownloadResult>> activeSegments = new LinkedList<>();
            List<DownloadResult> failedSegments = new LinkedList<>();

            try
            {
                // fileOffset is the running sum of all lengths queued so far, so parts are laid
                // out back to back in orderedParts order. Example: a whole part of 100 bytes, then
                // a part with ranges of 50 and 30 bytes, gives tasks at file offsets 0, 100 and
                // 150.
                long fileOffset = 0l;
                int taskIndex = 0;
                for(ObjectStorageObjectPart part:orderedParts)
                {
                    ObjectStorageObject object = part.getObject();
                    // A range-restricted part needs one transfer per range; any other part is
                    // fetched whole in a single transfer.
                    int requiredPartTransfers = part.isRangeRestricted() ? part.getOrderedRanges().size() : 1;
                    for(int i = 0; i < requiredPartTransfers; i++)
                    {
                        /*
                         * Wait for part tasks to complete via back-pressure mechanism.
                         */
                        while(activeSegments.size() == clientConfig.getMaxThreadsPerDownload())
                        {
                            // This is a non-blocking sweep that removes only tasks already done.
                            // When none has finished, the loop sleeps 250 ms before polling again,
                            // so at most getMaxThreadsPerDownload tasks are outstanding at once. A
                            // task that threw surfaces here as an ExecutionException.
                            boolean jobRemoved = processActiveDownloadFutures(activeSegments, failedSegments, false);
                            if(!jobRemoved)
                                Thread.sleep(250);
                        }
                        
                        String bucketName = object.getBucket();
                        String objectName = object.getName();
                        // Counts rejected submissions of this one segment and is reset for each
                        // new segment.
                        int submitAttempts = 0;

                        /*
                         * Queue download task.
                         */
                        while(true)
                        {
                            try
                            {
                                Future<DownloadResult> f = null;
                                
                                long length = 0;
                                
                                // A whole part passes -1 as the range start so the task fetches
                                // the full object. Its length comes from the part's object
                                // metadata, not from a response.
                                if(!part.isRangeRestricted())
                                {
                                    length = object.getContentLength();
                                    if(log.isDebug())
                                        log.debug(String.format("Downloading part object %s from bucket %s of length %d", objectName, bucketName, length));
                                    f = threadPool.submit(new DownloadTask(taskIndex, session, clientConfig, strategy, bucketName, objectName, -1, length, fc, fileOffset, null));
                                }
                                else
                                {                                    
                                    // The range start is relative to the part object, while
                                    // fileOffset is the position in the combined target file. The
                                    // two differ whenever an earlier part precedes this one.
                                    ObjectStorageObjectPart.Range range = part.getOrderedRanges().get(i);
                                    long rangeStart = range.getZeroBasedBeginIndexInclusive();
                                    length = range.getLength();
                                    
                                    if(log.isDebug())
                                        log.debug(String.format("Downloading part object %s from bucket %s using range request with start position %d and length %d bytes", objectName, bucketName, rangeStart, length));
                                    f = threadPool.submit(new DownloadTask(taskIndex, session, clientConfig, strategy, bucketName, objectName, rangeStart, length, fc, fileOffset, null));
                                }
                                // The offset, the list and the index advance only after submit
                                // succeeds, so a rejected attempt retries the same segment at the
                                // same position.
                                fileOffset += length;
                                activeSegments.add(f);
                                taskIndex++;
                                break;
                            }
                            catch(RejectedExecutionException e)
                            {
                                // Example with a maximum of 3: the first two rejections each pause
                                // 2 seconds and the third rethrows. RejectedExecutionException is
                                // not in the outer catch list, so it leaves the method unwrapped
                                // after tasks are cancelled and the channel is closed.
                                submitAttempts++;
                                
                                if(submitAttempts >= clientConfig.getMaximumAttemptsToQueueTask())
                                    throw e;
                                else
                                 /*
                                  * Pause before trying to queue the task again.
                                  */
                                    Thread.sleep(2000); 
                            }
                        }
                    }
                }

                /*
                 * Wait for pending downloads to complete.
                 */
                processActiveDownloadFutures(activeSegments, failedSegments, true);
                /*
                 * Examine the results.  If any part of the file failed to download,
                 * bubble up the failure.
                 */
                if(failedSegments.size() > 0)
                {
                    // The blocking sweep above has awaited every future in order. Each failed
                    // segment's DownloadResult text is appended here so that one exception reports
                    // all of them.
                    StringBuilder sb = new StringBuilder();
                    sb.append("Errors encountered performing multi-threaded object download.").append("\n");
                    sb.append(String.format("[Failed Segment Count %d]", failedSegments.size()));
                    for(DownloadResult failure : failedSegments)
                    /*
                     * Append the exception detail that was generated for each of the failed block.
                     */
                        sb.append("\n").append(failure.toString());
                    
                    String errorContent = sb.toString();
                    // Thrown inside the try, so it is caught below and rewrapped with the target
                    // file, size and part count.
                    throw new ObjectStorageException("Multi-thread object download error", errorContent);
                }
                
                if(log.isDebug())
                    log.debug(String.format("Download of object parts completed successfully. Target file %s written.", file.getCanonicalPath()));
            }
            finally
            {
                // On success the list is already empty. After any exception this requests
                // interruption of the tasks still running, before the outer finally closes the
                // shared channel.
                cancelSegmentDownloadTasks(activeSegments);
            }
        }
        catch(ObjectStorageException | InterruptedException | IOException | ExecutionException | TimeoutException e)
        {
            // Recovers the service exception, whether thrown directly or raised by a task and
            // wrapped by Future.get, so its transaction id, HTTP status and reason survive into
            // the rethrown exception.
            ObjectStorageException cloudEx = null;
            if(e instanceof ObjectStorageException)
                cloudEx = (ObjectStorageException)e;
            else if(e instanceof ExecutionException && e.getCause() != null && e.getCause() instanceof ObjectStorageException)
                cloudEx = (ObjectStorageException)e.getCause();
            
            String errorDetail = String.format("[Target File %s] [Target Size %d] [Part Count %d]", file.getPath(), contentLength, orderedParts.size());
            
            StringBuilder sb = new StringBuilder();
            sb.append("Exception performing multi-threaded object part download.").append("\n");
            sb.append(errorDetail).append("\n");
            // Non-service failures such as interrupts, IO errors and timeouts contribute a mini
            // stack trace when debugging or when the config asks for it, and otherwise only their
            // toString.
            if(cloudEx != null)
                sb.append(cloudEx.toStringForLocalTracing(true));
            else
                sb.append(log.isDebug() || clientConfig.isMiniStackTraceStoredInExceptionDetail() ? ObjectStorageGenericUtilities.getMiniStackTrace(e) : e.toString());
            String errorContent = sb.toString();
            
            if(cloudEx != null)
                throw new ObjectStorageException("Multi-threaded object part download error", cloudEx, cloudEx.getTransactionId(), cloudEx.getHttpStatusCode(), cloudEx.getStatusReason(), errorContent);
            else
                throw new ObjectStorageException("Multi-threaded object part download error", e, errorContent);
        }
        finally
        {
            // Runs last, after the inner finally has cancelled outstanding tasks. It runs on every
            // exit path, including the exceptions that leave unwrapped.
            LibraryServerIOUtilities.closeChannelIgnoreException(fc);
        }        
    }
    

    /**
     * Issues range requests to always download object content in multiple segments.
     * 
     * @param session
     * @param clientConfig
     * @param strategy to use when retrying missed requests
     * @param bucketName
     * @param objectName
     * @param file the target local file to be written
     * @param threadPool thread pool
     * @param rangeChunkSize the chunk size in bytes to request
     */
    public static void writeObjectToFileMultiThreadedUsingRangeRequests
        (
        ISession session,
        ObjectStorageClientConfig clientConfig,
        IRetryStrategy strategy,
        String bucketName,
        String objectName,
        File file,
        ExecutorService threadPool,
        long rangeChunkSize
        )
    {
        FileChannel fc = null;
        try
        {            
            // The object's headers are read first because its total size decides both the channel
            // size and the number of range requests. The Content-Length value must parse as a
            // long.
            Map<String, String> headers = ObjectStorageGenericUtilities.getObjectHeaders(session, clientConfig, strategy, bucketName, objectName);
            long contentLength = Long.valueOf(headers.get("Content-Length"));
            
            /*
             * Open an appropriately sized FileChannel to enable random write access to different segments of the file.
             */
            fc = LibraryServerIOUtilities.getFileChannel(file, contentLength);
            
            // Example: 10 bytes with a chunk size of 4 gives 2 full chunks, a remainder of 2 and 3
            // requests; 8 bytes gives 2 full chunks, no remainder and 2 requests; 0 bytes gives no
            // requests. rangeChunkSize must be positive, since zero makes this division throw
            // ArithmeticException, which is not among the caught types.
            long numberOfFullChunkRequests = contentLength/rangeChunkSize;
            long remainderRangeSize = contentLength - (rangeChunkSize * numberOfFullChunkRequests);
            //Determine total requests required
            long totalRequests = numberOfFullChunkRequests + (remainderRangeSize > 0 ? 1 : 0);
            
            // Unlike the parts method, this check runs inside the try after the channel is opened,
            // so the outer finally still closes it. The exception itself is not caught and
            // propagates unwrapped.
            if(totalRequests > Integer.MAX_VALUE)
                throw new IllegalStateException(String.format("Number of requests required to complete download of object %s from bucket %s using range size %d exceeds Integer.MAX_VALUE", objectName, bucketName, rangeChunkSize));
            
            List<Future<DownloadResult>> activeSegments = new LinkedList<>();
            List<DownloadResult> failedSegments = new LinkedList<>();

            try
            {
                // Here the file position and the object byte position are the same, so fileOffset
                // is passed both as the range start and as the target offset.
                long fileOffset = 0;
                
                int taskIndex = 0;
                for(; taskIndex < totalRequests; taskIndex++)
                {
                    // Only the last request can run past contentLength, and it takes the remainder
                    // instead. In the 10-byte, chunk-4 example, offsets 0 and 4 get 4 bytes each
                    // and offset 8 gets 2 bytes, because 8 plus 4 exceeds 10.
                    long length = fileOffset + rangeChunkSize > contentLength ? remainderRangeSize : rangeChunkSize;
                    
                    /*
                     * Wait for part tasks to complete via back-pressure mechanism.
                     */
                    while(activeSegments.size() == clientConfig.getMaxThreadsPerDownload())
                    {
                        // Same back-pressure sweep as the parts method: it waits only until at
                        // least one finished task is removed, polling every 250 ms.
                        boolean jobRemoved = processActiveDownloadFutures(activeSegments, failedSegments, false);
                        if(!jobRemoved)
                            Thread.sleep(250);
                    }

                    // Reset for each segment so every range gets the full number of queue
                    // attempts.
                    int submitAttempts = 0;

                    /*
                     * Queue download task.
                     */
                    while(true)
                    {
                        try
                        {
                            if(log.isDebug())
                                log.debug(String.format("Downloading object %s from bucket %s using range request with start position %d and length %d bytes", objectName, bucketName, fileOffset, length));
                            
                            // The DownloadTask's index is the loop counter, so task numbers follow
                            // range order from the start of the object.
                            Future<DownloadResult> f = threadPool.submit(new DownloadTask(taskIndex, session, clientConfig, strategy, bucketName, objectName, fileOffset, length, fc, fileOffset, null));
                            
                            // Advanced only after a successful submit, so a rejected attempt
                            // resubmits the same range.
                            fileOffset += length;
                            
                            activeSegments.add(f);
                            break;
                        }
                        catch(RejectedExecutionException e)
                        {
                            // Rejections are retried with 2-second pauses, up to
                            // getMaximumAttemptsToQueueTask submissions in total. The final
                            // rejection escapes the method unwrapped.
                            submitAttempts++;
                            
                            if(submitAttempts >= clientConfig.getMaximumAttemptsToQueueTask())
                                throw e; //bubble up
                            else
                                /*
                                 * Pause before trying to queue the task again.
                                 */
                                Thread.sleep(2000); 
                        }
                    }
                }

                /*
                 * Wait for pending downloads to complete.
                 */
                processActiveDownloadFutures(activeSegments, failedSegments, true);
                /*
                 * Examine the results.  If any segment of the file failed to download,
                 * bubble up the failure.
                 */
                if(failedSegments.size() > 0)
                {
                    // Reached only after every future has been awaited; the message lists the
                    // result of each failed range.
                    StringBuilder sb = new StringBuilder();
                    sb.append("Errors encountered performing multi-threaded object download using range-requests.").append("\n");
                    sb.append(String.format("[Failed Segment Count %d]", failedSegments.size()));
                    for(DownloadResult failure : failedSegments)
                    /*
                     * Append the exception detail that was generated for each of the failed block.
                     */
                        sb.append("\n").append(failure.toString());
                    
                    String errorContent = sb.toString();
                    // Caught below and rewrapped with the bucket, object and range size.
                    throw new ObjectStorageException("Multi-thread object download error using range-requests", errorContent);
                }
                
                if(log.isDebug())
                    log.debug(String.format("Download of object %s from bucket %s completed successfully using range requests. Target file %s written.", objectName, bucketName, file.getCanonicalPath()));
            }
            finally
            {
                // Cancels tasks left running after an exception, before the outer finally closes
                // the channel.
                cancelSegmentDownloadTasks(activeSegments);
            }
        }
        catch(ObjectStorageException | InterruptedException | IOException | ExecutionException | TimeoutException e)
        {
            // As in the parts method, a service exception wrapped in a task's ExecutionException
            // is unwrapped so its transaction id and status carry through.
            ObjectStorageException cloudEx = null;
            if(e instanceof ObjectStorageException)
                cloudEx = (ObjectStorageException)e;
            else if(e instanceof ExecutionException && e.getCause() != null && e.getCause() instanceof ObjectStorageException)
                cloudEx = (ObjectStorageException)e.getCause();
            
            /*
             * Include extra detail on the supplied arguments that are available to aid in troubleshooting any issues (tracing level only, not included
             * in exceptions that may be propagated up to end user ui).
             */
            String errorDetail = String.format("[Target File %s] [Bucket %s] [Object %s] [Range Size %d]", file.getPath(), bucketName, objectName, rangeChunkSize);
            
            StringBuilder sb = new StringBuilder();
            sb.append("Exception performing multi-threaded range-based object download.").append("\n");
            sb.append(errorDetail).append("\n");
            if(cloudEx != null)
                sb.append(cloudEx.toStringForLocalTracing(true));
            else
                sb.append(log.isDebug() || clientConfig.isMiniStackTraceStoredInExceptionDetail() ? ObjectStorageGenericUtilities.getMiniStackTrace(e) : e.toString());
            String errorContent = sb.toString();
            
            if(cloudEx != null)
                throw new ObjectStorageException("Multi-threaded range-based object download error", cloudEx, cloudEx.getTransactionId(), cloudEx.getHttpStatusCode(), cloudEx.getStatusReason(), errorContent);
            else
                throw new ObjectStorageException("Multi-threaded range-based object download error", e, errorContent);
        }
        finally
        {
            // Closed after cancellation, on every exit path.
            LibraryServerIOUtilities.closeChannelIgnoreException(fc);
        }
    }


    /**
     * Download an object from the Object Storage bucket into a local file, optionally specifying the range of bytes to fetch.
     * <br>
     * Returns a struct containing download detail information.  This method will also handle MD5 verification;
     * if the calculated MD5 does not match the MD5 returned by the Object Storage service, or a SocketException
     * occurs, the method will retry.
     * 
     * @param session Client authenticated session
     * @param clientConfig
     * @param strategy retry strategy
     * @param bucketName
     * @param objectName
     * @param rangeStart the start byte to fetch
     * @param rangeLength the length of the range to fetch
     * @param file Local File Object for writing remote content
     * @param result to update (optional - will create if not provided)
     * @return result struct containing supplementary download (header) information.
     * @throws ObjectStorageException
     */
    public static DownloadResult writeObjectToFileInternal
        (
        ISession session,
        ObjectStorageClientConfig clientConfig,
        IRetryStrategy strategy,
        String bucketName,
        String objectName,
        long rangeStart,
        long rangeLength,
        File file,
        DownloadResult result
        )
    {
        // The same result object is reused by every attempt, so header values from a failed
        // attempt are overwritten by the next one.
        if(result == null)
            result = new DownloadResult();

        /*
         * Re-attempt the entire download if the MD5 is not valid or an IO SocketException occurs reading from the stream. 
         */
        int retryCount = 0;
        // Only two conditions are retried: an MD5 checksum failure, and an ObjectStorageException
        // whose cause chain holds a SocketException. Every other failure ends the method at once.
        boolean retry = false;
        ObjectStorageException lastError = null;
        do
        {
            // Cleared on each pass so that only a caught retryable failure keeps the loop going.
            retry = false;

            if(retryCount > 0)
                log.warning(String.format("Retrying download of object %s from bucket %s  - retry count: %d", objectName, bucketName, retryCount)); 

            OutputStream os = null;
            try
            {
                // A new FileOutputStream truncates the file, so each retry starts from an empty
                // file rather than appending to partial content. If the file cannot be opened, the
                // resulting IOException is wrapped and not retried.
                os = new FileOutputStream(file);
                // closeOutputStream is true, so the callee closes os; the finally below closes it
                // again on every path.
                writeObjectToOutStream(session, clientConfig, strategy, bucketName, objectName, rangeStart, rangeLength, os, true, result);
                return result;
            }
            catch(ObjectStorageDownloadChecksumException csEx)
            {
                // This catch must stay ahead of the general ObjectStorageException catch, since
                // the checksum exception is one of its subtypes.
                log.warning(String.format("MD5 verification failure downloading object %s from bucket %s. Content-MD5 Header: %s Calculated MD5: %s", objectName, bucketName, csEx.getContentMD5InBase64(), csEx.getComputedMD5InBase64()));

                retry = true;
                lastError = csEx;
            }
            catch(ObjectStorageException objEx)
            {
                // Searches the cause chain for a SocketException. Without one, the failure is
                // rethrown immediately instead of retried.
                Throwable t = ObjectStorageGenericUtilities.causedBy(objEx, SocketException.class);

                if(t == null)
                    throw objEx;

                log.warning(String.format("A Socket Exception was encountered downloading object %s from bucket %s : %s", objectName, bucketName, objEx.toStringForLocalTracing(log.isDebug())));  

                retry = true;
                lastError = objEx;
            }            
            catch (IOException e)
            {
                /*
                 * Include extra detail on the supplied arguments that are available to aid in troubleshooting any issues (tracing level only,
                 * not included in exceptions that may be propagated up to end user ui).
                 */
                String errorDetail = String.format("[Target File %s] [Bucket %s] [Object %s]", file != null ? file.getPath() : "<null>", bucketName, objectName);
                StringBuilder sb = new StringBuilder();
                sb.append("IOException encountered writing object to file.").append("\n");
                sb.append(errorDetail).append("\n");
                sb.append(log.isDebug() || clientConfig.isMiniStackTraceStoredInExceptionDetail() ? ObjectStorageGenericUtilities.getMiniStackTrace(e) : e.toString());
                String errorContent = sb.toString();

                throw new ObjectStorageException("Write Object to File IO Error", e, errorContent);
            }
            finally
            {
                LibraryServerIOUtilities.streamClose(os);
            }

            // With a maximum of 2, attempts run at retryCount 0, 1 and 2 and then the loop ends,
            // so the total number of attempts is the maximum plus one.
            if(retryCount >= clientConfig.getMaxRetriesRetryableDownloadBasedAction())
                retry = false;

            retryCount++;
        }
        while(retry);

        // Reached only when retries are exhausted; lastError then holds the failure of the final
        // attempt.
        throw lastError;
    }

    /**
     * Download an object from the Object Storage bucket to a stream, optionally specifying the range of bytes to fetch.
     * 
     * @param session Client authenticated session
     * @param clientConfig
     * @param strategy retry strategy
     * @param bucketName
     * @param objectName
     * @param rangeStart - the start byte to fetch
     * @param rangeLength -  the length of the range to fetch
     * @param outputStream for writing remote content
     * @param closeOutputStream if true, the outputstream is closed on completion/exception
     * @param result struct with additional header detail returned from the service allowing for downstream processing of checksum info
     * @return result struct containing supplementary download (header) information.
     */
    public static DownloadResult writeObjectToOutStream
        (
        ISession session,
        ObjectStorageClientConfig clientConfig,
        IRetryStrategy strategy,
        String bucketName,
        String objectName,
        long rangeStart,
        long rangeLength,
        OutputStream outputStream,
        boolean closeOutputStream,
        DownloadResult result
        )
    {
        // isInterrupted does not clear the flag, so the interrupt stays visible to the caller and
        // to later blocking calls.
        if(Thread.currentThread().isInterrupted())
            throw new ObjectStorageException("Object download aborted - thread interrupted");

        // Uses the same rule as getObjectInputStream: a range applies only when the start is
        // non-negative and the length is positive. This local value only feeds the error detail;
        // the MD5 decision uses result.isRangeRequest, which also counts a 206 reply.
        boolean isRangeRequest = rangeStart >= 0 && rangeLength > 0 ? true : false;

        try
        {
            if(result == null)
                result = new DownloadResult();
            
            InputStream inputStream = null;
            try
            {
                // Fills result with the status, request id, ETag, lengths and MD5 headers before
                // any bytes are read. A failed HTTP status throws from this call and leaves no
                // stream open.
                inputStream = getObjectInputStream(session, clientConfig, strategy, bucketName, objectName, rangeStart, rangeLength, result);

                //MessageDigest is not threadsafe.
                MessageDigest md = MessageDigest.getInstance("MD5");

                // The digest covers exactly the bytes written, read in 64 KiB blocks, so a
                // mismatch reflects the content actually passed to the output stream.
                long totalBytesReadFromStream = 0;
                int read = 0;
                byte[] bytes = new byte[65536];
                while((read = inputStream.read(bytes)) != -1)
                {
                    md.update(bytes, 0, read);
                    outputStream.write(bytes, 0, read);
                    totalBytesReadFromStream += read;
                }

                // The digest is encoded twice: as hex for comparing with the custom metadata MD5,
                // and as Base64 for comparing with the Content-MD5 header.
                byte[] digest = md.digest();

                String computedMD5HexEncoded = LibraryServerIOUtilities.toHex(digest);
                result.setComputedMD5InHex(computedMD5HexEncoded);

                String computedMD5Base64Encoded = LibraryServerIOUtilities.toBase64String(digest);
                result.setComputedMD5InBase64(computedMD5Base64Encoded);
            
                if(log.isDebug())
                    log.debug(String.format("Computed MD5 for dowload of object %s from bucket %s was %s. Stream size: %d. Range restricted: %b", objectName, bucketName, computedMD5HexEncoded, totalBytesReadFromStream, isRangeRequest));

                //Do sanity check on stream read against the Content-Length header.
                //The check is skipped when a content encoding is set, since the stream may then differ in size from the stored object.
                if(result.getContentEncoding() == null && result.getContentLength() > 0 && totalBytesReadFromStream != result.getContentLength())
                {
                    // A length of Long.MIN_VALUE (no usable header) or zero skips this check, and
                    // so does any content encoding. For a ranged reply, HTTP sets Content-Length
                    // to the size of the range, so ranged downloads are size-checked too.
                    log.error(String.format("Total bytes read from stream %d did not match content length header %d for object %s in bucket %s", totalBytesReadFromStream, result.getContentLength(), result.getObjectName(), result.getBucketName()));
                    result.setDownloadSuccess(false);
                    // This exception is not the checksum type, so writeObjectToFileInternal
                    // retries it only if causedBy finds a SocketException.
                    ObjectStorageException e = new ObjectStorageDownloadStreamSizeException(result.getOpcRequestId(), result.getHttpResponseCode(), bucketName, objectName, result.getContentLength(), totalBytesReadFromStream);
                    ObjectStorageGenericUtilities.includeMiniStackInExceptionDetail(e, log.isDebug() || clientConfig.isMiniStackTraceStoredInExceptionDetail());
                    throw e;
                }
                else if(rangeLength > 0 && totalBytesReadFromStream != rangeLength)
                {
                    //Issue warning if the supplied range did not match actual expected stream size.
                    log.warning(String.format("Total bytes read from stream %d did not match requested range length %d for object %s in bucket %s", totalBytesReadFromStream, rangeLength, result.getObjectName(), result.getBucketName()));
                }

                //Perform MD5 check for non range-requests.
                //A mismatch with the Content-MD5 header is accepted if the custom md5 metadata tracked on the object matches the calculated MD5.
                boolean performMD5Check = computedMD5Base64Encoded != null && !result.isRangeRequest();
                // Skipped for ranged or 206 replies, and when the service sent no Content-MD5. If
                // a full GET's header and computed Base64 agree, control falls through to success;
                // if they differ, the hex digest is compared with the custom metadata MD5.
                if(performMD5Check && result.getContentMD5InBase64() != null && !computedMD5Base64Encoded.equals(result.getContentMD5InBase64()))
                {
                    //See if the object metadata has a custom MD5 value
                    String docsMD5 = result.getDocsMetadataMD5InHex();
                    // equals against a null metadata value is false, so an object without that
                    // metadata fails on any mismatch.
                    if(computedMD5HexEncoded.equals(docsMD5))
                    {
                        log.warning(String.format("Base64 Encoded Content MD5 %s returned for GET of object %s from bucket %s was invalid."
                            + "DoCS MD5 custom metadata value %s tracked on object however matched the computed MD5 of the content!",
                            result.getContentMD5InBase64(),
                            result.getObjectName(),
                            result.getBucketName(),
                            docsMD5));

                        //Set MD5 Base64 result to computed; consider download successful.
                        result.setContentMD5InBase64(computedMD5Base64Encoded);
                        // The header value held in result is replaced by the computed one so later
                        // readers of result see a consistent MD5.
                        result.setDownloadSuccess(true);

                        return result;
                    }
                    else
                    {
                        log.warning(String.format("Computed MD5 %s of content returned for GET of object %s from bucket %s did not match response Content MD5 %s", computedMD5Base64Encoded, result.getObjectName(), result.getBucketName(), result.getContentMD5InBase64()));

                        result.setDownloadSuccess(false);
                        // writeObjectToFileInternal catches this type and retries the whole
                        // download.
                        ObjectStorageException e = new ObjectStorageDownloadChecksumException(result.getOpcRequestId(), result.getHttpResponseCode(), bucketName, objectName, result.getETag(), computedMD5HexEncoded);
                        ObjectStorageGenericUtilities.includeMiniStackInExceptionDetail(e, log.isDebug() || clientConfig.isMiniStackTraceStoredInExceptionDetail());
                        throw e;
                    }

                }

                //Success.  Note a successful download is not based on HTTP response code since range requests could return a 206 for instance.  
                //Consider this a success since the stream was successfully returned, emptied, and the MD5 checks out (if the this is not a range request).
                result.setDownloadSuccess(true);
                
                return result;
            }
            catch(IOException | NoSuchAlgorithmException ex)
            {
                /*
                 * Include extra detail on the supplied arguments for the download event that are available to aid in troubleshooting any issues.  
                 * This level of detail is intended for tracing only, as it contains low-level transport related detail.
                 */            
                String errorDetail = String.format("[Bucket %s] [Object %s] [isRangeRequest %b%s]", bucketName, objectName, isRangeRequest, isRangeRequest ? " [Range: bytes=" + rangeStart + "-" + (rangeStart + rangeLength - 1) + "]" : "" );
                // Example: start 100 with length 50 appears as Range: bytes=100-149 in the tracing
                // detail. A read failure caused by a SocketException is wrapped here with that
                // cause, which is how socket errors reach the retry in writeObjectToFileInternal.
                StringBuilder sb = new StringBuilder();
                sb.append("Exception writing object to outputstream.").append("\n");
                sb.append(errorDetail).append("\n");
                sb.append(log.isDebug() || clientConfig.isMiniStackTraceStoredInExceptionDetail() ? ObjectStorageGenericUtilities.getMiniStackTrace(ex) : ex.toString());
                String errorContent = sb.toString();

                throw new ObjectStorageException("Object download error", ex, errorContent);
            }
            finally
            {
                // Closing the wrapper stream also closes the GET reply, releasing the HTTP
                // connection even when the copy fails.
                LibraryServerIOUtilities.streamClose(inputStream);
            }            
        }
        finally
        {
            // This outer finally releases the output stream even when obtaining the input stream
            // throws.
            if(closeOutputStream)
                LibraryServerIOUtilities.streamClose(outputStream);
        }
    }



    /**
     * Returns object data as an inputstream.
     * <br><br>
     * Note: Clients should manually close the returned InputStream resource after use.  Specifically, if the Object Storage resource is not closed, it can result 
     * in lost/unreturned http connections.
     * <br><br>
     * @param session Client authenticated session.
     * @param clientConfig
     * @param strategy retry strategy
     * @param bucketName
     * @param objectName
     * @param rangeStart - the start byte to fetch
     * @param rangeLength -  the length of the range to fetch
     * @param result to update (optional)
     * @return input stream - the caller is responsible for closing.
     */
    public static InputStream getObjectInputStream
        (
        ISession session,
        ObjectStorageClientConfig clientConfig,
        IRetryStrategy strategy,
        String bucketName,
        String objectName,
        long rangeStart,
        long rangeLength,
        DownloadResult result
        )
    {
        //If either the first byte offset or number of bytes is not supplied caller intends to download the entire object.
        Range r = null;
        // Example: start 0 with length 500 yields Range(0, 499). Any negative start or
        // non-positive length, such as the -1/-1 used for whole-object downloads, leaves the range
        // null and sends a full GET.
        if(rangeStart >= 0 && rangeLength > 0)
            r = new Range(rangeStart, (rangeStart + rangeLength - 1)); //note for range request the endPos value must be inclusive, so subtract 1.

        return getObjectInputStream(session, clientConfig, strategy, bucketName, objectName, r, result);
    }

    /**
     * Returns object data as an InputStream.
     * <br><br>
     * Note: Clients should manually close the returned InputStream resource after use.  Specifically, if the Object Storage resource is not closed, it can result 
     * in lost/unreturned http connections.
     * <br><br>
     * @param session Client authenticated session.
     * @param clientConfig
     * @param strategy retry strategy
     * @param bucketName
     * @param objectName
     * @param range -  a supported byte-range.  The method will perform range-requests for any range supplied to this method.  
     * To perform a full object request, set as null.
     * @param result to update (optional)
     * @return input stream - the caller is responsible for closing.
     */
    public static InputStream getObjectInputStream
        (
        ISession session,
        ObjectStorageClientConfig clientConfig,
        IRetryStrategy strategy,
        String bucketName,
        String objectName,
        Range range,
        DownloadResult result
        )
    {
        // With no If-Match header, the GET is unconditional.
        String etagToMatch = null;
        return getObjectInputStream(session, clientConfig, strategy, bucketName, objectName, range, etagToMatch, result);
    }


    /**
     * Returns object data as an InputStream.
     * <br><br>
     * Note: Clients should manually close the returned InputStream resource after use.  Specifically, if the Object Storage resource is not closed, it can result 
     * in lost/unreturned http connections.
     * <br><br>
     * @param session Client authenticated session.
     * @param clientConfig
     * @param strategy retry strategy
     * @param bucketName
     * @param objectName
     * @param range -  a supported byte-range.  The method will perform range-requests for any range supplied to this method.  
     * To perform a full object request, set as null.
     * @param ifMatch the etag returned as a result of previous get/head/create request for the object.
     * Pass in null or empty string to avoid passing this optional header.
     * @param result to update (optional)
     * @return input stream - the caller is responsible for closing.
     */
    public static InputStream getObjectInputStream
        (
        ISession session,
        ObjectStorageClientConfig clientConfig,
        IRetryStrategy strategy,
        String bucketName,
        String objectName,
        Range range,
        String ifMatch,
        DownloadResult result
        )
    {
        // result is always populated and also handed to the returned wrapper stream, so a caller
        // that passes its own keeps the header details after reading.
        if(result == null)
            result = new DownloadResult();

        result.setBucketName(bucketName);
        result.setObjectName(objectName);

        boolean isRangeRequest = false;

        InputStream inputStream = null;

        IGetObjectReply responseTracker = null;
        try
        {
            // An SDK header map, distinct from java.util.Map, that carries the optional Range and
            // If-Match headers.
            oracle.objectstorage.api.header.Map headersMap = new oracle.objectstorage.api.header.Map();

            /*
             * Direct the get request to retrieve a supplied range of bytes.
             * Range requests are sent-in as inclusive. i.e.:
             * To request the first 500 bytes (byte-offsets 0-499, out of a 1234-byte resource:
             *    Range: bytes=0-499
             */
            if(range != null)
            {
                //Direct the get request to retrieve a supplied range of bytes.
                isRangeRequest = true;
                // Range.toString supplies the header value; a Range built by the long-based
                // overload already holds an inclusive end.
                headersMap.put(Header.range, range.toString());
            }

            // A null or empty ifMatch sends no If-Match header.
            if(ifMatch != null && ifMatch.length() > 0)
                headersMap.put(Header.ifMatch, ifMatch);

            String namespace = clientConfig.getNamespace();

            // Sends the GET with the retry strategy applied; the casts adapt the SDK's fluent
            // builder types along the chain. An InterruptedException or RetryException from here
            // is wrapped below.
            responseTracker = ((IGetRequestBuilder.Object)((IGetRequestBuilder.ConnectTimeout)session.get().retry(strategy)).header(headersMap).namespace(namespace).bucket(bucketName).object(objectName)).send();

            int statusCode = responseTracker.getStatus().getStatusCode();
            result.setHttpResponseCode(statusCode);

            String transactionId = responseTracker.getHeader("opc-request-id");
            result.setOpcRequestId(transactionId);

            if(log.isDebug())
                log.debug(String.format("Server returned a %d for GET request of object %s in bucket %s (opc-request-id: %s)", statusCode, objectName, bucketName, transactionId));

            // A failed status throws while inputStream is still null, so the finally closes the
            // reply.
            if(!responseTracker.isSuccessful())
            {
                result.setDownloadSuccess(false);
                String errorContent = responseTracker.getMessage();
                result.setHttpResponseMessage(errorContent);
                /*
                 * Wrap the unsuccessful response results in a custom exception.
                 */
                ObjectStorageException e = new ObjectStorageDownloadServiceException(responseTracker, bucketName, objectName, result);
                ObjectStorageGenericUtilities.includeMiniStackInExceptionDetail(e, log.isDebug() || clientConfig.isMiniStackTraceStoredInExceptionDetail());
                throw e;
            }
            // A 206 marks the result as ranged even when no Range was requested, which disables
            // the MD5 check in writeObjectToOutStream.
            boolean isPartialContent = Status.PARTIAL_CONTENT.getStatusCode() == statusCode;

            result.setRangeRequest(isRangeRequest || isPartialContent);

            if(isPartialContent)
            {
                //Get the actual range partial content was returned for, parse the information contained in the response Content-Range header.
                //Content-Range: bytes 0-4/18 (sample)
                String contentRange = responseTracker.getHeader(Header.contentRange);
                // Parsed only for 206 replies with a non-blank Content-Range; otherwise no range
                // is set on result here.
                if(!LibraryServerIOUtilities.nullOrEmptyPostTrim(contentRange))
                {
                    Range r = Range.parse(contentRange);
                    result.setContentRange(r);
                }
            }

            String returnedETag = responseTracker.getHeader(Header.eTag);
            result.setETag(returnedETag);

            //If the content encoding is set, the stream may not match the stored object's size; record it so the size check can be skipped.
            String contentEncodingHeader = responseTracker.getHeader(Header.contentEncoding);
            // A blank Content-Encoding is recorded as null, so only a real encoding disables the
            // size check.
            String contentEncoding = LibraryServerIOUtilities.nonEmptyPostTrim(contentEncodingHeader) ? contentEncodingHeader : null;
            result.setContentEncoding(contentEncoding);

            String contentLengthHeader = responseTracker.getHeader(Header.contentLength);
            // Falls back to the length carried by the parsed Content-Range, then to
            // Long.MIN_VALUE, which downstream code treats as unknown. A non-numeric header throws
            // NumberFormatException, which is not caught here, but the finally still closes the
            // reply.
            long contentLength = LibraryServerIOUtilities.nonEmptyPostTrim(contentLengthHeader) ?
                Long.valueOf(contentLengthHeader) : (result.getContentRange() != null && result.getContentRange().getContentLength() != null ?
                    result.getContentRange().getContentLength() : Long.MIN_VALUE);
            result.setContentLength(contentLength);

            // Kept in Base64 as received; writeObjectToOutStream compares it with the computed
            // Base64 digest.
            String contentMD5 = responseTracker.getHeader(Header.contentMd5);
            result.setContentMD5InBase64(contentMD5);

            String multipartMD5 = responseTracker.getHeader(Header.opcMultipartMD5);
            result.setMultipartMD5InBase64(multipartMD5);

            String docsCustomMetadataFileSize = responseTracker.getHeader(Header.objectFilesizeCustomMetadata);
            // Long.MIN_VALUE marks a missing file-size metadata value.
            result.setDocsMetadataFileSize(LibraryServerIOUtilities.nonEmptyPostTrim(docsCustomMetadataFileSize) ? Long.valueOf(docsCustomMetadataFileSize) : Long.MIN_VALUE);

            String docsCustomMD5 = responseTracker.getHeader(Header.objectMd5CustomMetadata);
            result.setDocsMetadataMD5InHex(docsCustomMD5);

            String connectionHeader = responseTracker.getHeader("connection");
            // True only when a non-blank Connection header contains close.
            result.setConnectionExplicitlyClosed(LibraryServerIOUtilities.nonEmptyPostTrim(connectionHeader) && connectionHeader.indexOf("close") != -1 ? true : false);

            // From here the wrapper owns the reply: closing the returned stream closes both the
            // data stream and the reply.
            inputStream = new AutoCloseGetObjectReplyInputStream(responseTracker, responseTracker.getData(), result);
        }        
        catch(InterruptedException | RetryException ex)
        {
            /*
             * Include extra detail on the supplied arguments for the download event that are available to aid in troubleshooting any issues.  
             * This level of detail is intended for tracing only, as it contains low-level transport related detail.
             */  
            String errorDetail = String.format("[Bucket %s] [Object %s]", bucketName, objectName);
            StringBuilder sb = new StringBuilder();
            sb.append("Exception performing object download.").append("\n");
            sb.append(errorDetail).append("\n");
            sb.append(log.isDebug() || clientConfig.isMiniStackTraceStoredInExceptionDetail() ? ObjectStorageGenericUtilities.getMiniStackTrace(ex) : ex.toString());
            String errorContent = sb.toString();

            throw new ObjectStorageException("Object download error", ex, errorContent);
        }
        finally
        {
            /*Ensure the get reply object is closed if there is an exception or inputstream is null
             * (the wrapper inputstream will close the underlying response tracker
             *  when it is closed by caller of this method).
             */
            if(inputStream == null && responseTracker != null)
            {
                try
                {
                    // Runs on any failure after send, including the service exception thrown
                    // above. A close failure is only logged, so the original exception is not
                    // masked.
                    responseTracker.close();
                }
                catch (IOException e)
                {
                    log.warning(String.format("IO Exception while downloading object %s from bucket %s :\n%s", objectName, bucketName, e.getMessage()));
                }
            }
        }

        return inputStream;
    }

    /**
     * Removes completed download tasks from the active list, collecting failed results.
     * 
     * @param activeSegments pending download tasks
     * @param failedSegments receives the results of failed downloads
     * @param waitForCompletion if true, waits for each task to complete; otherwise only completed tasks are examined
     * @return true if at least one task was removed from the active list
     */
    private static boolean processActiveDownloadFutures
        (
        List<Future<DownloadResult>> activeSegments,
        List<DownloadResult> failedSegments,
        boolean waitForCompletion
        ) throws ExecutionException, InterruptedException, TimeoutException
    {
        // Tracks whether any future left the list; the back-pressure loops use it to decide
        // whether to sleep.
        boolean elementRemoved = false;
        Iterator<Future<DownloadResult>> it = activeSegments.iterator();
        while(it.hasNext())
        {
            Future<DownloadResult> f = it.next();
            DownloadResult result = null;
            // In waiting mode each future is awaited in list order for up to one day. A timeout
            // raises TimeoutException and a task that threw raises ExecutionException, both left
            // to the caller. Otherwise only finished futures are read, so the sweep never blocks.
            if(waitForCompletion)
                result = f.get(1, TimeUnit.DAYS);
            else if(f.isDone())
                result = f.get();

            // Removal goes through the iterator so the list can shrink during the sweep; a future
            // that yields null stays in the list.
            if(result != null)
            {
                it.remove();
                elementRemoved = true;
                // Successful results are simply dropped; failed ones are kept for the combined
                // error message.
                if(result.isDownloadSuccess())
                    continue;

                failedSegments.add(result);
                log.error(String.format("Download failed for segment object with name %s from bucket %s", result.getObjectName(), result.getBucketName()));
            }
        }
        return elementRemoved;
    }

    /**
     * Cancels any download tasks that are still outstanding.
     */
    private static void cancelSegmentDownloadTasks(List<Future<DownloadResult>> activeSegments)
    {
        // cancel(true) interrupts running tasks and keeps queued ones from starting; it does not
        // wait for them to stop.
        for(Future<DownloadResult> f : activeSegments)
            f.cancel(true);
    }


    /**
     * Wrapper inputstream that will close the parent inputstream and the underlying getObjectReply object
     * if the caller closes the returned stream.
     */
    public static class AutoCloseGetObjectReplyInputStream extends FilterInputStream
    {
        /**
         * Released together with the wrapped data stream; when it is null, only the stream is
         * closed.
         */
        private final IGetObjectReply m_reply;

        /**
         * Carried for callers only; close never reads it.
         */
        private DownloadResult m_result;

        protected AutoCloseGetObjectReplyInputStream(IGetObjectReply reply, InputStream in)
        {
            super(in);

            m_reply = reply;
        }

        protected AutoCloseGetObjectReplyInputStream(IGetObjectReply reply, InputStream in, DownloadResult result)
        {
            this(reply, in);
            m_result = result;
        }

        /**
         * Closes the data stream first, then the reply in a finally, so the reply is released even
         * if the stream close throws. An exception from the stream close still propagates, while
         * one from the reply close is only logged at debug level.
         */
        @Override
        public void close() throws IOException
        {
            /*
             * Do not throw any exceptions from the IGetObjectReply.close() method.
             * Make the best effort possible to close all resources even if an exception occurs for one of them.
             */
            try
            {
                super.close();
            }
            finally
            {
                if(m_reply != null)
                {
                    {
                        try
                        {
                            m_reply.close();
                        }
                        catch(Exception e)
                        {
                            if(log.isDebug())
                                log.debug(e.getMessage());
                        }
                    }
                }
            }
        }

        /**
         * Returns the DownloadResult filled in by getObjectInputStream, or null when the
         * two-argument constructor was used.
         */
        public DownloadResult getResult()
        {
            return m_result;
        }
    }

    /**
     * Allows writing to specified position in the FileChannel.
     */
    public static class FileSegmentOutputStream extends OutputStream
    {
        /**
         * The fixed window size in bytes; streamPosition counts the bytes already written into it.
         */
        private final long streamSize;
        private long streamPosition = 0;

        /**
         * The base position in the channel: byte n of this stream lands at fileChannelOffset plus
         * n.
         */
        private long fileChannelOffset;
        private FileChannel fileChannel;

        /**
         * The stream does not take ownership of the channel; nothing in this class closes it.
         */
        public FileSegmentOutputStream(FileChannel fileChannel, long fileChannelOffset, long streamSize)
        {
            this.fileChannel = fileChannel;
            this.fileChannelOffset = fileChannelOffset;
            this.streamSize = streamSize;
        }

        /**
         * Routes a single byte through the bounded write path.
         */
        @Override
        public void write(int b) throws IOException
        {
            this.write(new byte[] {(byte)b}, 0, 1);
        }

        @Override
        public void write(byte[] b) throws IOException
        {
            this.write(b, 0, b.length);
        }

        /**
         * Uses the positional FileChannel.write, which leaves the channel's own position
         * unchanged, so several streams can target different windows of one channel. Example:
         * offset 100 and size 10 take 6 bytes at 100, then 4 at 106. A further write is ignored,
         * while writing 5 bytes with only 4 remaining throws IndexOutOfBoundsException.
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException
        {
            long remaining = remaining();

            if(remaining > 0)
            {
                if(remaining < len)
                    throw new IndexOutOfBoundsException();

                long position = fileChannelOffset + streamPosition;
                // streamPosition advances by the count the channel reports as written.
                int bytesWritten = fileChannel.write(ByteBuffer.wrap(b, off, len), position);
                streamPosition += bytesWritten;

                // close here is OutputStream's inherited no-op, so reaching the end does not close
                // the channel; later writes are dropped only because remaining is zero.
                if(remaining() <= 0)
                    close();
            }
        }

        /**
         * Reaches zero once the window is full, since a write larger than what remains is rejected
         * before anything is written.
         */
        private long remaining()
        {
            return streamSize - streamPosition;
        }

        public long getStreamSize()
        {
            return streamSize;
        }

        public long getFileChannelOffset()
        {
            return fileChannelOffset;
        }

        public FileChannel getFileChannel()
        {
            return fileChannel;
        }
    }

    /**
     * Returns a fixed release-information string; the argument is ignored.
     */
    public static Object idcVersionInfo(Object arg)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 167510 $";
    }

}
