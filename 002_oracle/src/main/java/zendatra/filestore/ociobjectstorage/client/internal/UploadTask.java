/*
 * Uploads one stream or file segment to OCI Object Storage, either as a whole object or as one
 * numbered part of a multipart upload, and reports the outcome in an UploadResult. Each
 * constructor records the content source (a FileChannel segment or an InputStream), the target and
 * the checksum options, and fills in the result's task index, bucket, object, upload id and size.
 * call() opens the content, can hash it to a base64 MD5, and hands it to
 * ObjectStorageUploadUtilities. It repeats the whole attempt only when the service rejects the
 * Content-MD5, and it never closes the FileChannel, which stays with the caller.
 */
package zendatra.filestore.ociobjectstorage.client.internal;

import zendatra.filestore.ociobjectstorage.client.ObjectStorageClientConfig;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageException;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageUploadUtilities;
import zendatra.server.libserver.util.LibraryServerIOUtilities;
import zendatra.server.libserver.util.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.concurrent.Callable;

import oracle.objectstorage.api.ISession;
import oracle.objectstorage.api.retry.IRetryStrategy;

/**
* This class encapsulates a single upload task, which is one of:
*
*   <li>A simple upload with a target file already constructed</li>
*   <li>A simple upload with an InputStream</li>
*   <li>An upload of a part of a multipart put</li>
*
* The UploadTask is a Callable so that an UploadResult describing the outcome
* of the upload is returned to the caller.
*/
public class UploadTask implements Callable<UploadResult>
{
	/**
	 * Logger object for writing log info for this class.
	 */
	private static Logger log = Logger.getLogger(UploadTask.class.getName(),
			"ociobjectstorage");
	
	/*****************************************************************************************
	 * Instance data
	 *****************************************************************************************/
	/**
	 * The task index of the upload being performed.  A value greater than 0 together
	 * with an upload id is used as the part number of a multi-part upload.
	 */
	private int m_taskIndex;

	/**
	 * The ISession object for communication to OCI.
	 */
	private ISession m_session;
	
	/**
	 * The bucket name to which this object would be put.
	 */
	private String m_bucketName;
	
	/**
	 * The name of the object that should be placed.
	 */
	private String m_objectName;
	
	/**
	 * The storage tier of the upload.  This is simply passed through currently.
	 */
	private String m_storageTier;
	
	/**
	 * The uploadId of this upload for multi-part uploads.
	 */
	private String m_uploadId;
		
	/**
	 * The file channel to use for access to the local file system.
	 */
	private FileChannel m_fileChannel;
	
	/**
	 * The numeric value of the file offset where the segment of the file here to
	 * be uploaded begins.
	 */
	private long m_fileOffset;
	
	/**
	 * The input stream to use for simple upload tasks.
	 */
	private InputStream m_inputStream;
	
	/**
	 * The upload size to use.
	 */
	private long m_uploadSize;
	
	/*
	 * If the client can provide (or account for) the base64-encoded
   * 128-bit MD5 digest of the object's MD5 hash.
   */
	private String m_md5Base64Encoded;
	
	/**
	 * If true, the base64-encoded MD5 hash is computed from the upload content (when
	 * the content can be re-read) and used in place of <code>m_md5Base64Encoded</code>.
	 */
	private boolean m_calculateMD5;
	
	/*
	 * The map of custom headers to include in the upload request.
	 */
	private Map<String, String> m_customHeaders;
	
	/**
	 * The IRetryStrategy instance to use for the upload tasks, if not the default strategy
	 * used by the ISession.
	 */
	private IRetryStrategy m_strategy;
	
	/**
	 * The configuration to use for upload tasks.  This must be provided in all cases for the UploadTask
	 * functionality.
	 */
	private ObjectStorageClientConfig m_config;
	
	/**
	 * The UploadResult instance to use.  If null is passed, an instance is created
	 * automatically
	 */
	private UploadResult m_uploadResult;

	/*****************************************************************************************
	 * Constructors
	 *****************************************************************************************/
	/**
	 * Constructor for use with a FileChannel instance.
	 * 
	 * @param session The ISession instance to use.
	 * @param bucketName The name of the bucket where the object is to be uploaded to.
	 * @param objectName The name of the object that is to be put into the OCI bucket.
	 * @param storageTier The storage tier for the new object.
	 * @param fc The FileChannel instance of the input file. Note that this method will not
	 * close the file channel as part of this method.
	 * @param fileOffset if 0 or greater, indicates the offset from which the FileChannel
	 * should be set to begin reading from.
	 * @param size The upload size to use for this portion.  This value must be specified.
	 * @param md5Base64Encoded if non-null, the base64-encoded MD5 digest to send with the
	 * PUT request when none is computed here.
	 * @param calculateMD5 if true, the MD5 digest is computed from the content before
	 * uploading it and used in place of md5Base64Encoded.
	 * @param customHeaders If non-null  specified, the set of
	 * additional headers that are to be sent as part of the PUT object PUT request.
	 * @param uploadResult If non-null specified, the UploadResult to use; if null a new instance
	 * is created here.
	 */
	public UploadTask(
			int taskIndex,
			ISession session,
			ObjectStorageClientConfig config,
			IRetryStrategy strategy,
			String bucketName,
			String objectName,
			String storageTier,
			String uploadId,
			FileChannel fc,
			long fileOffset,
			long size,
			String md5Base64Encoded,
			boolean calculateMD5,
			Map<String, String> customHeaders,
			UploadResult uploadResult
		)
	{
		// Fields are copied as given with no checks, so a null session, config or bucket name only
		// shows up once call() runs; the offset and size pick the channel segment that is read on
		// every attempt.
		m_taskIndex = taskIndex;
		m_session = session;
		m_config = config;
		m_strategy = strategy;
		m_bucketName= bucketName;
		m_objectName = objectName;
		m_storageTier = storageTier;
		m_uploadId = uploadId;
		m_fileChannel = fc;
		m_fileOffset = fileOffset;
		m_uploadSize = size;
		m_md5Base64Encoded = md5Base64Encoded;
		m_calculateMD5 = calculateMD5;
		m_customHeaders = customHeaders;
		// The result is filled in here, so it records the task index and target even if call()
		// later throws; a result passed in by the caller is changed in place, not copied.
		m_uploadResult = uploadResult == null ? new UploadResult() : uploadResult;
		m_uploadResult.setTaskIndex(m_taskIndex);
		m_uploadResult.setBucketName(bucketName);
		m_uploadResult.setObjectName(objectName);
		m_uploadResult.setUploadId(uploadId);
		m_uploadResult.setUploadSize(m_uploadSize);
	}
	
	/**
	 * Constructor for use with a FileChannel that is used as the target of an upload
	 * part task.
	 * 
	 * @param session The ISession instance to use.
	 * @param bucketName The name of the bucket where the object is to be uploaded to.
	 * @param objectName The name of the object that is to be put into the OCI bucket.
	 * @param uploadId The uploadId of this upload for multi-part uploads.  If null, then
	 * it is assumed that this is a simple upload task.
	 * @param fc The FileChannel instance of the input file. Note that this method will not
	 * close the file channel as part of this method.
	 * @param fileOffset if 0 or greater, indicates the offset from which the FileChannel
	 * should be set to begin reading from.
	 * @param size The upload size to use for this portion.  This value must be specified.
	 * @param md5Base64Encoded if non-null, the base64-encoded MD5 digest to send with the
	 * PUT request when none is computed here.
	 * @param calculateMD5 if true, the MD5 digest is computed from the content before
	 * uploading it and used in place of md5Base64Encoded.
	 * @param customHeaders If non-null  specified, the set of
	 * additional headers that are to be sent as part of the PUT object PUT request.
	 * @param uploadResult If non-null specified, the UploadResult to use; if null a new instance
	 * is created here.
	 */
	public UploadTask(
			int taskIndex,
			ISession session,
			ObjectStorageClientConfig config,
			IRetryStrategy strategy,
			String bucketName,
			String objectName,
			String uploadId,
			FileChannel fc,
			long fileOffset,
			long size,
			String md5Base64Encoded,
			boolean calculateMD5,
			Map<String, String> customHeaders,
			UploadResult uploadResult
		)
	{
		// Same as the storage-tier constructor, except that m_storageTier stays null, so a simple
		// upload from this task passes a null tier to createObjectFromStream.
		m_taskIndex = taskIndex;
		m_session = session;
		m_config = config;
		m_strategy = strategy;
		m_bucketName= bucketName;
		m_objectName = objectName;
		m_uploadId = uploadId;
		m_fileChannel = fc;
		m_fileOffset = fileOffset;
		m_uploadSize = size;
		m_md5Base64Encoded = md5Base64Encoded;
		m_calculateMD5 = calculateMD5;
		m_customHeaders = customHeaders;
		m_uploadResult = uploadResult == null ? new UploadResult() : uploadResult;
		m_uploadResult.setTaskIndex(m_taskIndex);
		m_uploadResult.setBucketName(bucketName);
		m_uploadResult.setObjectName(objectName);
		m_uploadResult.setUploadId(uploadId);
		m_uploadResult.setUploadSize(m_uploadSize);
	}

	/**
	 * Constructor for use with a InputStream instance.
	 * @param session The ISession instance to use.
	 * @param bucketName The name of the bucket where the object is to be uploaded to.
	 * @param objectName The name of the object that is to be put into the OCI bucket.
	 * @param uploadId The uploadId of this upload for multi-part uploads.  If null, then
	 * it is assumed that this is a simple upload task.
	 * @param is The InputStream instance.  It is closed once the upload is finished.
	 * @param size The upload size to use for this portion.  This value must be specified.
	 * @param md5Base64Encoded if non-null, the base64-encoded MD5 digest to send with the
	 * PUT request when none is computed here.
	 * @param calculateMD5 if true and the stream supports mark/reset, the MD5 digest is
	 * computed from the stream before uploading it and used in place of md5Base64Encoded.
	 * @param customHeaders If non-null  specified, the set of
	 * additional headers that are to be sent as part of the PUT object PUT request.
	 * @param uploadResult If non-null specified, the UploadResult to use; if null a new instance
	 * is created here.
	 * 
	 */
	public UploadTask(
			int taskIndex,
			ISession session,
			ObjectStorageClientConfig config,
			IRetryStrategy strategy,
			String bucketName,
			String objectName,
			String uploadId,
			InputStream is,
			long size,
			String md5Base64Encoded,
			boolean calculateMD5,
			Map<String, String> customHeaders,
			UploadResult uploadResult
	)
	{
		// This constructor leaves m_fileChannel null and m_fileOffset at 0, so call() reads
		// m_inputStream directly instead of building a segment stream, and every retry reuses that
		// same stream object.
		m_taskIndex = taskIndex;
		m_session = session;
		m_config = config;
		m_strategy = strategy;
		m_bucketName= bucketName;
		m_objectName = objectName;
		m_uploadId = uploadId;
		m_inputStream = is;
		m_uploadSize = size;
		m_md5Base64Encoded = md5Base64Encoded;
		m_calculateMD5 = calculateMD5;
		m_customHeaders = customHeaders;
		m_uploadResult = uploadResult == null ? new UploadResult() : uploadResult;
		m_uploadResult.setTaskIndex(m_taskIndex);
		m_uploadResult.setBucketName(bucketName);
		m_uploadResult.setObjectName(objectName);
		m_uploadResult.setUploadId(uploadId);
		m_uploadResult.setUploadSize(m_uploadSize);
	}
	
	/*****************************************************************************************
	 * Public methods
	 *****************************************************************************************/
	/**
	 * This method is intended to be executed when the object submitted to the
	 * ExecutorService is scheduled.
	 */
	@Override //Callable
	public UploadResult call()
	{		
		// This is checked only when assertions are enabled; otherwise a task with neither source
		// passes a null stream to the upload utility.
		assert m_fileChannel != null || m_inputStream != null;

		if (log.isDebug())
		{
			log.debug(String.format("call() triggered for object %s with task index %d", m_objectName, m_taskIndex));
		}
		
		// The result object is passed into the utility call, and the object that call returns is
		// what call() hands back on success.
		UploadResult result = m_uploadResult;
		int retryCount = 0;
		boolean retry = false;
				
		ObjectStorageException lastError = null;

		// Retry the upload while the service rejects the supplied Content-MD5
		do
		{
			retry = false;
			if (retryCount > 0)
			{
				log.warning(String.format("Retrying upload for object %s - retry count: %d", m_objectName, retryCount));
			}
			// Declared inside the loop, so each attempt starts with no digest and the finally
			// block closes only the stream opened by this attempt.
			String computedMD5Base64Encoded = null;
			InputStream inputStream = null, inputStreamUsed = null;
			String base64EncodedMD5Hash = null;
			try
			{
				// With a file channel, a new segment stream is built from the channel, offset and
				// size on every attempt, so a retry always restarts at the segment start; with a
				// stream source, the caller's stream is used as it is.
				inputStream = m_fileChannel != null ? new ObjectStorageUploadUtilities.FileSegmentInputStream(m_fileChannel, m_fileOffset, m_uploadSize) : m_inputStream;
				inputStreamUsed = inputStream;
				
				// Hashing reads the content, so it runs only when the stream can be rewound: the
				// file segment stream is always marked and reset, but a caller's stream must
				// report markSupported(), or else the digest can only come from
				// m_md5Base64Encoded.
				if (m_calculateMD5 && (m_fileChannel != null || (m_inputStream != null && inputStream.markSupported())))
				{
					// Mark the start of the input content.
					inputStream.mark(Integer.MAX_VALUE);
											
					try
					{
						// Reads the content once to produce the digest; the reset below returns
						// the stream to the mark, so the upload sends the same bytes that were
						// hashed.
						computedMD5Base64Encoded = LibraryServerIOUtilities.getMD5ChecksumBase64Encoded(inputStream);
						if (log.isDebug())
						{
							log.fine(String.format("Base64 encoded computed MD5 for object %s with target bucket %s and task index %d is %s", m_objectName, m_bucketName, m_taskIndex, computedMD5Base64Encoded));
						}

						//reset to the beginning of the stream so that the object store API can safely
						// read it.
						inputStream.reset();
					}
					catch (IOException e)
					{
						log.error("Exception caught calculating file checksum:\n" + e.getMessage());
						// call() declares no throws clause, so ObjectStorageException is
						// unchecked; the catch below handles it like a service failure and retries
						// only if it carries status 400 and the UnmatchedContentMD5 code.
						throw new ObjectStorageException(e);
					}
				}

				// Use the base64EncodedMD5Hash calculated if possible.  Note that we also
				// allow for a null value to be used here as if we cannot compute ourselves
				// and one has not been passed in, perhaps the library code supports it.
				base64EncodedMD5Hash = computedMD5Base64Encoded != null ? computedMD5Base64Encoded : m_md5Base64Encoded;

				// Always calculateMD5 = false because we have a base64MD5 value that we
				// passed in, or we've calculated one (or the value is null).
				boolean calculateMD5 = false; //as we are passing in client-side calculated value
				// A part upload needs both a positive task index and an upload id: task index 3
				// with an upload id sends part number 3, while task index 0, or any index with a
				// null upload id, creates the whole object.
				if (m_taskIndex > 0 && m_uploadId != null)
				{					
					int partNumber = m_taskIndex;
					result = ObjectStorageUploadUtilities.uploadPartFromStream(
						m_session,
						m_config,
						m_strategy,
						m_bucketName,
						m_objectName,
						m_uploadId,
						partNumber,
						inputStreamUsed,
						m_uploadSize,
						base64EncodedMD5Hash,
						calculateMD5, 
						m_customHeaders,
						result);
				}
				else
				{
					// Task Index of 0 or an upload id that is null means a simple upload.
					result = ObjectStorageUploadUtilities.createObjectFromStream(
						m_session,
						m_config,
						m_strategy,
						m_bucketName,
						m_objectName,
						m_storageTier,
						inputStreamUsed,
						m_uploadSize,
						base64EncodedMD5Hash, 
						calculateMD5, 
						m_customHeaders,
						result);
				}
				
				// No errors...done
				return result;

			}
			catch (ObjectStorageException ose)
			{
				// retry is cleared first so any failure other than the checksum case ends the
				// loop; lastError keeps the latest failure, and it is what is thrown once the loop
				// ends without a return.
				retry = false;
				lastError = ose;
				// Only an HTTP 400 with the OCI code UnmatchedContentMD5 is retried; the digest is
				// computed again only when hashing is enabled, otherwise the same supplied value
				// is sent again.
				if (400 == ose.getHttpStatusCode() && "UnmatchedContentMD5".equals(ose.getOciErrorCode()))
				{
					log.warning(String.format("Base64 encoded MD5 %s supplied as content-md5 for PUT request to object %s in bucket %s for task index %d appears to have been rejected.",
						base64EncodedMD5Hash,
						m_objectName,
						m_bucketName,
						m_taskIndex));
					// With a limit of 2, attempts run at counts 0, 1 and 2 and the loop stops after
					// the third failure, so the limit counts retries rather than attempts; a limit of
					// 0 allows only the first attempt.
					retry = retryCount < m_config.getMaxRetriesChecksumFailure();
				}
			}
			finally
			{
				// Do NOT close the file channel - we may be re-using it; the caller
				// must close.
				if (m_inputStream != null && retry)
				{
					// This finally also runs after the return above. On success or a final
					// failure, the stream of this attempt is closed, including a caller's stream.
					// Only a stream source that is about to be retried is reset instead, and if
					// that reset fails the retry is dropped and the last error is thrown. A file
					// segment stream is always closed, because the next attempt builds a new one.
					try
					{
						m_inputStream.reset();
					}
					catch (IOException ioe)
					{
						// Close the stream - we're suppressing as we're out
						// of the retry now.
						retry = false;
						LibraryServerIOUtilities.streamClose(inputStream);
					}
				}
				else
				{
					// Close the input stream because we are opening access for every
					// retry.
					LibraryServerIOUtilities.streamClose(inputStream);					
				}
			}
				
			++retryCount;
		}
		while(retry);
		
		// Just throw the last ObjectStorage error we have.
		throw lastError;
	}
	
	/**
	 * Returns a fixed release-information string and ignores its argument.
	 */
	public static Object idcVersionInfo(Object o)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 167510 $";
	}	
}
