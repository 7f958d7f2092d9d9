/*
 * Downloads one byte range of an object into a shared FileChannel at a set file offset, as a
 * Callable run by an executor. call() builds a new FileSegmentOutputStream for the segment on each
 * attempt and hands it to writeObjectToOutStream together with the shared DownloadResult. A
 * checksum mismatch, or a failure whose cause chain holds a SocketException, is retried up to the
 * configured limit. Any other ObjectStorageException ends the task at once, and an interrupted
 * thread stops before its next attempt.
 */
package zendatra.filestore.ociobjectstorage.client.internal;

import zendatra.filestore.ociobjectstorage.client.ObjectStorageClientConfig;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageDownloadChecksumException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageException;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageDownloadUtilities;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageGenericUtilities;
import zendatra.server.libserver.util.LibraryServerIOUtilities;
import zendatra.server.libserver.util.log.Logger;

import java.net.SocketException;
import java.nio.channels.FileChannel;
import java.util.concurrent.Callable;

import oracle.objectstorage.api.ISession;
import oracle.objectstorage.api.retry.IRetryStrategy;

public class DownloadTask implements Callable<DownloadResult> {
    private static Logger log = Logger.getLogger(DownloadTask.class.getName(), "ociobjectstorage");

    private int m_taskIndex = -1;
    private ISession m_session;
    private String m_objectName;
    private String m_bucketName;
    private long m_rangeStart = -1;
    private long m_downloadSize;

    private FileChannel m_fileChannel;
    private long m_fileOffset;

    // Retry details
    private IRetryStrategy m_strategy;
    private ObjectStorageClientConfig m_config;

    // For tracking response details from OCI calls
    private DownloadResult m_downloadResult;

    public DownloadTask(
            final int taskIndex,
            final ISession session,
            final ObjectStorageClientConfig config,
            final IRetryStrategy strategy,
            final String bucketName,
            final String objectName,
            final long rangeStart,
            final long size,
            final FileChannel fc,
            final long fileOffset,
            final DownloadResult downloadResult) {
        m_taskIndex = taskIndex;
        m_session = session;
        m_config = config;
        m_strategy = strategy;

        m_bucketName = bucketName;
        m_objectName = objectName;
        m_rangeStart = rangeStart;
        m_downloadSize = size;

        m_fileChannel = fc;
        m_fileOffset = fileOffset;

        // A caller may supply its own DownloadResult to collect details, otherwise a new one is
        // made; it is stamped with index, bucket and object here and the index again in call().
        m_downloadResult = (downloadResult != null) ? downloadResult : new DownloadResult();
        m_downloadResult.setTaskIndex(m_taskIndex);
        m_downloadResult.setBucketName(bucketName);
        m_downloadResult.setObjectName(objectName);
    }

    /*
     * Invoked by an executor. During execution, accumulate additional details on the state of Content-MD5 header
     * and segment download, then return.
     */
    @Override
    public DownloadResult call() throws Exception {
        if (log.isDebug()) {
            log.debug(String.format("call() triggered for object %s with task index %d. Write to file channel %d bytes at offset %d.",
                    m_objectName, m_taskIndex, m_downloadSize, m_fileOffset));
        }

        final DownloadResult result = m_downloadResult;
        result.setTaskIndex(m_taskIndex);

        int retryCount = 0;
        boolean isRetriable = false;
        ObjectStorageException lastException = null;

        do {
            // Checked before every attempt, so an interrupted executor thread stops instead of
            // starting another download; the InterruptedException leaves call() and reaches the
            // executor.
            if (Thread.currentThread().isInterrupted()) {
                final String msg = String.format("Interrupt flag is set on thread %s handling OCI download for object %s with task index %d.",
                        Thread.currentThread().getName(), m_objectName, m_taskIndex);
                log.warning(msg);
                throw new InterruptedException(msg);
            }

            // Reset on every pass, so only a failure caught during this attempt can cause another.
            isRetriable = false;

            if (retryCount > 0) {
                log.warning(String.format("Retrying download for object %s - retry count: %d", m_objectName, retryCount));
            }

            // Create new FileSegmentOutputStream in loop, in case of checksum verification failure and one or more automatic retries
            ObjectStorageDownloadUtilities.FileSegmentOutputStream os = null;
            try {
                // Each attempt builds a new stream over the same channel, offset and size, so a
                // retry targets the same file region as the failed attempt.
                os = new ObjectStorageDownloadUtilities.FileSegmentOutputStream(m_fileChannel, m_fileOffset, m_downloadSize);
                ObjectStorageDownloadUtilities.writeObjectToOutStream(
                        m_session,
                        m_config,
                        m_strategy,
                        m_bucketName,
                        m_objectName,
                        m_rangeStart,
                        m_downloadSize,
                        os,
                        true,
                        result);
                // If the download and checksum verification are successful, break out of loop
                return result;

            } catch (final ObjectStorageDownloadChecksumException csume) { // Expected metadata checksum does not match calculated
                // A checksum mismatch is always treated as retriable.
                log.warning(String.format("MD5 verification failure downloading object %s from bucket %s. Content MD5 Header: %s Calculated MD5: %s",
                        m_objectName, m_bucketName, csume.getContentMD5InBase64(), csume.getComputedMD5InBase64()));
                isRetriable = true;
                lastException = csume;

            } catch (final ObjectStorageException ose) {
                // Still here? Check for SocketException in a wrapped exception
                final Throwable socketEx = ObjectStorageGenericUtilities.causedBy(ose, SocketException.class);
                // Only a SocketException found in the cause chain makes a generic failure
                // retriable; anything else is rethrown and ends call() with no further attempts.
                if (socketEx != null) {
                    log.warning(String.format("A Socket Exception was encountered downloading object %s from bucket %s : %s",
                            m_objectName, m_bucketName, ose.toStringForLocalTracing(log.isDebug())));
                    isRetriable = true;
                    lastException = ose;
                }
                else {
                    throw ose; // Bail
                }

            } finally {
                // Runs after every attempt, including the early return on success and the rethrow.
                LibraryServerIOUtilities.streamClose(os);
            }

            // The limit is compared with the count before it is incremented, so a limit of 2
            // allows attempts at retryCount 0, 1 and 2, three in all; a limit of 0 gives a single
            // attempt.
            if (retryCount >= m_config.getMaxRetriesRetryableDownloadBasedAction()) {
                isRetriable = false;
            }

            retryCount++;

        } while (isRetriable);

        // Still here? All attempted retries failed; throw last exception
        throw lastException;
    }

    public static Object idcVersionInfo(Object arg) {
        return "releaseInfo=dev,releaseRevision=$Rev: 167510 $";
    }
}
