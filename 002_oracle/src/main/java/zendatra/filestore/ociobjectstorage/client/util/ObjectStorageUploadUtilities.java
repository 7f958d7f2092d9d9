/*
 * Uploads content to OCI Object Storage through an ISession request builder, either as one PUT or
 * as a multipart upload whose parts are sent by UploadTask instances on a caller-supplied
 * ExecutorService. Every request method fills an UploadResult with status, request id, ETag and
 * MD5 values, and maps an unsuccessful reply to a specific ObjectStorageException subtype. The
 * multipart sequence is fixed: createMultipartUpload yields an upload id, parts are sent with
 * 1-based part numbers, and then commitMultipartUpload sends the ordered ETag manifest, or
 * abortMultipartUpload ends the upload after a failure. The file-based driver and the streaming
 * MultipartChunkedUploader both cap the number of in-flight part futures, drain them through
 * processActiveUploadFutures, and cancel any leftovers before returning.
 */
package zendatra.filestore.ociobjectstorage.client.util;

import zendatra.filestore.ociobjectstorage.client.ObjectStorageClientConfig;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageBucketNotFoundException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageMultipartObjectServiceException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageMultipartPartUploadChecksumException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageMultipartPartUploadServiceException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageObjectNotFoundException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageServiceException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageUploadChecksumException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageUploadServiceException;
import zendatra.filestore.ociobjectstorage.client.internal.UploadResult;
import zendatra.filestore.ociobjectstorage.client.internal.UploadTask;
import zendatra.server.libserver.util.LibraryServerIOUtilities;
import zendatra.server.libserver.util.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

import oracle.objectstorage.api.ISession;
import oracle.objectstorage.api.beans.CommitMultipartUploadDetails;
import oracle.objectstorage.api.beans.CommitMultipartUploadPartDetails;
import oracle.objectstorage.api.beans.CopyPartDetails;
import oracle.objectstorage.api.beans.CopyPartSummary;
import oracle.objectstorage.api.beans.CreateMultipartUploadDetails;
import oracle.objectstorage.api.beans.MultipartUpload;
import oracle.objectstorage.api.delete.IDeleteMultipartReply;
import oracle.objectstorage.api.header.Header;
import oracle.objectstorage.api.post.IPostCommitMultipartReply;
import oracle.objectstorage.api.post.IPostCreateMultipartReply;
import oracle.objectstorage.api.put.IPutMultipartCopyPartReply;
import oracle.objectstorage.api.put.IPutMultipartReply;
import oracle.objectstorage.api.put.IPutObjectReply;
import oracle.objectstorage.api.retry.IRetryStrategy;
import oracle.objectstorage.api.retry.RetryException;

/**
 * Utilities for explicitly uploading objects to the Oracle Cloud Infrastructure (OCI) Object Storage
 * Service.
 *
 */
public class ObjectStorageUploadUtilities
{
	/**
	 * Shared by every static method and nested class. Its isDebug() flag gates the verbose logging
	 * and also decides, together with the config flag, whether mini stack traces go into exception
	 * detail.
	 */
	private static Logger log = Logger.getLogger(ObjectStorageUploadUtilities.class.getPackage().getName(),
		"ociobjectstorage");

	/**
	 * Creates a new object in the specified bucket.
	 *
	 * @param bucketName Name of the bucket to create the object
	 * @param objectName Name of the object to create
	 * @param inputStream Content for the object upload
	 * @param contentLength Length of the content
	 * @param md5Base64Encoded Base64 encoded MD5 hash
	 * @param calculateMD5 Not used by this method.
	 * @param customHeaders Custom headers expressed as a mapping of the form { name, value }. Header
	 * names not starting with opc-meta- are given that prefix.
	 * @param result Optional UploadResult object. If not supplied a new object will be allocated.
	 * @return The bucket and object name associated with the created object.
	 * @throws ObjectStorageServiceException Thrown if object upload is unsuccessful.
	 */
	public static UploadResult createObjectFromStream(ISession session, ObjectStorageClientConfig config,
		IRetryStrategy strategy, String bucketName, String objectName, InputStream inputStream,
		long contentLength, String md5Base64Encoded, boolean calculateMD5,
		Map<String, String> customHeaders, UploadResult result)
	{
		// Delegates with a null storage tier, so the tier check below sends no storage-tier header
		// and the bucket's default tier applies.
		return createObjectFromStream(session, config, strategy, bucketName, objectName, null,
			inputStream, contentLength, md5Base64Encoded, calculateMD5, customHeaders, result);
	}

	/**
	 * Creates a new object in the specified bucket.
	 *
	 * @param bucketName Name of the bucket to create the object
	 * @param objectName Name of the object to create
	 * @param storageTier Name of the storage tier (e.g. Standard, Archive, etc.) that the object will
	 * be placed into. Supplying null will result in the default (bucket) storage tier being used.
	 * @param inputStream Content for the object upload
	 * @param contentLength Length of the content
	 * @param md5Base64Encoded Base64 encoded MD5 hash
	 * @param calculateMD5 Not used by this method.
	 * @param customHeaders Custom headers expressed as a mapping of the form { name, value }. Header
	 * names not starting with opc-meta- are given that prefix.
	 * @param result Optional UploadResult object. If not supplied a new object will be allocated.
	 * @return The bucket and object name associated with the created object.
	 * @throws ObjectStorageServiceException Thrown if object upload is unsuccessful.
	 */
	public static UploadResult createObjectFromStream(ISession session, ObjectStorageClientConfig config,
		IRetryStrategy strategy, String bucketName, String objectName, String storageTier,
		InputStream inputStream, long contentLength, String md5Base64Encoded, boolean calculateMD5,
		Map<String, String> customHeaders, UploadResult result)
	{
		// The same instance is filled and returned. A caller that passes its own result keeps a
		// reference to the recorded details even when this method throws.
		if (result == null) {
			result = new UploadResult();
		}
		// The wrap happens before the try block, so the finally block closes the wrapper, and
		// FilterInputStream.close passes that close on to the original stream.
		if (config.isUploadStreamDebugActive()) {
			inputStream = new DebugInputStream(inputStream);
		}

		IPutObjectReply putObjectReply = null;
		try {
			// Bucket and object are recorded before any request is built, so an exception or log
			// built from the result names the upload even when the PUT never completes.
			result.setBucketName(bucketName);
			result.setObjectName(objectName);
			// Including the caller supplied base64 MD5 "as is" in the results so that it is present
			// in the log / exception
			result.setComputedMD5InBase64(md5Base64Encoded);
			if (log.isDebug()) {
				log.debug(String.format(
					"Invoking PUT request for object %s in bucket %s providing Base64 encoded MD5 hash %s",
					objectName, bucketName, md5Base64Encoded));
			}
			// Headers are added in a set order: Content-MD5, storage tier, caller metadata, the
			// derived opc-meta-md5, and finally Content-Length.
			oracle.objectstorage.api.header.Map headers = new oracle.objectstorage.api.header.Map();

			boolean contentMd5Set = false;
			boolean md5CustomMetadataSet = false;
			// An empty MD5 string is treated like null. No Content-MD5 header is sent and no
			// opc-meta-md5 value is derived from it.
			if (md5Base64Encoded != null && md5Base64Encoded.length() > 0) {
				headers.put(Header.contentMd5.provide(md5Base64Encoded));
				contentMd5Set = true;
			}
			if (storageTier != null && storageTier.length() > 0) {
				headers.put(Header.storageTier.provide(storageTier));
			}
			if (customHeaders != null) {
				for (Map.Entry<String, String> entry : customHeaders.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					// A key gains the opc-meta- prefix unless it already starts with it. For
					// example, "author" becomes "opc-meta-author" and "opc-meta-author" is kept as
					// is. A null value is sent as an empty string.
					headers.put(((key.startsWith("opc-meta-")) ? key : "opc-meta-"  + key), ((null == value) ? "" : value));
					// The comparison uses the key as the caller supplied it, before any prefix is
					// added.
					if (key.equals("opc-meta-md5")) {
						md5CustomMetadataSet = true;
					}
				}
			}
			// If a content MD5 header is provided but no custom metadata MD5, the value set for
			// the content MD5 header will be used for the custom metadata MD5. The provided client MD5
			// header value is in base64, the custom metadata value must be hex encoded.
			if (contentMd5Set && !md5CustomMetadataSet) {
				headers.put("opc-meta-md5",
					LibraryServerIOUtilities.convertBase64EncodedToHexEncoded(md5Base64Encoded));
			}

			// Content-Length comes from the caller and is not measured from the stream. The stream
			// is expected to hold at least that many bytes.
			headers.put(Header.contentLength, (contentLength + ""));

			String namespace = config.getNamespace();
			// The request builder applies the retry strategy. A RetryException or
			// InterruptedException from send() lands in the catch block below rather than in the
			// status checks.
			putObjectReply = session.put().retry(strategy).header(headers).namespace(namespace).bucket(bucketName)
				.object(objectName).data(inputStream).send();

			// Status code and opc-request-id are stored before the success check, so failed
			// replies also leave them in the result and in the exception built from it.
			int statusCode = putObjectReply.getStatus().getStatusCode();
			result.setHttpResponseCode(statusCode);
			String opcRequestId = putObjectReply.getHeader(Header.opcRequestId);
			result.setOpcRequestId(opcRequestId);
			if (log.isDebug()) {
				log.debug(String.format(
					"Server returned a %d for PUT request of object %s in bucket %s (opc-request-id: %s)",
					statusCode, objectName, bucketName, opcRequestId));
			}

			// Failures are mapped in this order. A 400 with UnmatchedContentMD5, when an MD5 was
			// supplied, becomes a checksum exception. Otherwise a 404 status, or any status with
			// the BucketNotFound code, becomes bucket-not-found. Everything else becomes a generic
			// upload service exception that also carries the result.
			if (!putObjectReply.isSuccessful()) {
				result.setUploadSuccess(false);
				String errorContent = putObjectReply.getMessage();
				result.setHttpResponseMessage(errorContent);
				// isSuccessful determined "false" in this case. Raising an ObjectStorageException with
				// details
				// Checking specifically for:
				// 400 ("UnmatchedContentMD5")
				// or
				// 404 ("BucketNotFound")
				if ((400 == statusCode) && (md5Base64Encoded != null)
					&& ("UnmatchedContentMD5"
						.equals(putObjectReply.getOCIErrorCode()))) {
					throw new ObjectStorageUploadChecksumException(putObjectReply, bucketName, objectName,
						md5Base64Encoded);
				} else {
					if ((404 == statusCode) || ("BucketNotFound"
						.equals(putObjectReply.getOCIErrorCode()))) {
						ObjectStorageException e = new ObjectStorageBucketNotFoundException(putObjectReply, bucketName);
						// Mini stack details are attached when debug logging is on or the config
						// asks for them. Every error path in this file uses the same condition.
						ObjectStorageGenericUtilities.includeMiniStackInExceptionDetail(e, log.isDebug() || config.isMiniStackTraceStoredInExceptionDetail());
						throw e;
					} else {
						ObjectStorageException e = new ObjectStorageUploadServiceException(putObjectReply, bucketName, objectName, result);
						ObjectStorageGenericUtilities.includeMiniStackInExceptionDetail(e, log.isDebug() || config.isMiniStackTraceStoredInExceptionDetail());
						throw e;
					}
				}
			}
			// Reached only when the reply was successful, so the ETag is stored only for uploads
			// that succeeded.
			String returnedETag = putObjectReply.getHeader(Header.eTag);
			if (log.isDebug()) {
				log.debug(String.format("Returned ETag for object %s in bucket %s is %s", objectName, bucketName, returnedETag));
			}
			// Object uploaded successfully
			result.setUploadSuccess(true);
			result.setETag(returnedETag);
			// Prefer the opc-content-md5 header (base-64 encoded md5 hash), falling back to
			// Content-MD5 (base-64 encoded md5 hash).
			String contentMD5 = putObjectReply.getHeader(Header.opcContentMd5);
			if (contentMD5 == null) {
				contentMD5 = putObjectReply.getHeader(Header.contentMd5);
			}
			// contentMD5InBase64 holds the digest the server reported, while computedMD5InBase64
			// holds the caller's value. The two are kept in separate fields so they can be
			// compared.
			result.setContentMD5InBase64(contentMD5);

			return result;
		} catch (RetryException | InterruptedException e) {
			// Unexpected exception raised.
			String details = String.format("[Bucket %s] [Object %s] [MD5 %s]", bucketName, objectName,
				md5Base64Encoded);
			// The detail lists bucket, object and MD5, followed by either a mini stack trace or
			// just e.toString(). The original exception is kept as the cause.
			StringBuilder sb = new StringBuilder();
			sb.append("Exception performing object upload from stream.");
			sb.append("\n");
			sb.append(details);
			sb.append("\n");
			sb.append((log.isDebug() || config.isMiniStackTraceStoredInExceptionDetail()) ?
				ObjectStorageGenericUtilities.getMiniStackTrace(e) : e.toString());
			String errorContent = sb.toString();

			throw new ObjectStorageException("Object upload error", e, errorContent);
		} finally {
			// Runs on success, on a mapped service error and on a wrapped exception alike. The
			// stream passed in is therefore handed to streamClose on every path, and the caller
			// cannot reuse it.
			LibraryServerIOUtilities.streamClose(inputStream);
		}
	}

	/**
	 * Initiates a multipart upload.
	 *
	 * @param bucketName Name of the bucket for the multipart upload object
	 * @param objectName Name of the object associated with the multipart upload
	 * @param metadata Metadata expressed as a mapping of the form { name, value }.
	 * @return MultipartUpload object associated with the initiated multipart upload.
	 * @throws ObjectStorageServiceException Thrown if an error condition occurs
	 */
	public static MultipartUpload createMultipartUpload(ISession session,
		ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName,
		String objectName, Map<String, String> metadata)
	{
		// Passes a null storage tier through to CreateMultipartUploadDetails.
		return createMultipartUpload(session, config, strategy, bucketName, objectName, null, metadata);
	}

	/**
	 * Initiates a multipart upload.
	 *
	 * @param bucketName Name of the bucket for the multipart upload object
	 * @param objectName Name of the object associated with the multipart upload
	 * @param storageTier Name of the storage tier (e.g. Standard, Archive, etc.) that the object will
	 * be placed into. Supplying null will result in the default (bucket) storage tier being used.
	 * @param metadata Metadata expressed as a mapping of the form { name, value }.
	 * @return MultipartUpload object associated with the initiated multipart upload.
	 * @throws ObjectStorageServiceException Thrown if an error condition occurs
	 */
	public static MultipartUpload createMultipartUpload(ISession session,
		ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName,
		String objectName, String storageTier, Map<String, String> metadata)
	{
		MultipartUpload m = null;
		IPostCreateMultipartReply reply = null;
		try {
			String namespace = config.getNamespace();
			// The request path names only the namespace and bucket. The object name, metadata and
			// storage tier travel in the JSON body built from these details.
			CreateMultipartUploadDetails definition = new CreateMultipartUploadDetails(objectName, metadata, storageTier);
			String body = definition.buildCreateMultipartUploadDetails().toString();
			// Content-Length and the SHA-256 header are both computed from the UTF-8 bytes, not
			// from the String. An object name with non-ASCII characters therefore gives a byte
			// count larger than body.length().
			byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
			String sha256Header = LibraryServerIOUtilities.getSHA256ChecksumBase64Encoded(bodyBytes);

			oracle.objectstorage.api.header.Map headersMap = new oracle.objectstorage.api.header.Map();
			headersMap.put(Header.contentType, "application/json");
			headersMap.put(Header.contentLength, (bodyBytes.length + ""));
			headersMap.put(Header.contentSha256, sha256Header);
			if (log.isDebug()) {
				log.debug(String.format(
					"Invoking POST request to create multipart upload for object %s in bucket %s supplying JSON body\n%s",
					objectName, bucketName, body));
			}
			reply = session.post().retry(strategy).header(headersMap).namespace(namespace).bucket(bucketName).multipart().data(body).send();
			String opcRequestId = reply.getRequestId();
			if (log.isDebug()) {
				int statusCode = reply.getStatus().getStatusCode();
				log.debug(String.format(
					"Server returned a %d for createMultipartUpload request associated with object %s in bucket %s (opc-request-id: %s)",
					statusCode, objectName, bucketName, opcRequestId));
			}
			// No part or upload id exists yet, so "N/A" is passed where the later commit and abort
			// calls pass the upload id.
			if (!reply.isSuccessful()) {
				if (log.isDebug()) {
					log.debug("createMultipartUpload POST error: " + reply.getContext().buildDetailedMessage());
				}
				throw new ObjectStorageMultipartObjectServiceException(
					"Multipart upload create error", reply, bucketName, objectName, "N/A");
			}
			// The reply JSON is unmarshalled into MultipartUpload. Its upload id must be supplied
			// by every later part, commit or abort call for this object.
			m = reply.unmarshalJsonResponseBody();
			if (log.isDebug()) {
				log.debug(String.format(
					"Server returned uploadId %s for multipart upload create request associated with object %s in bucket %s",
					m.getUploadId(), m.getObject(), m.getBucket()));
			}
		} catch (RetryException | InterruptedException e) {
			// Failures of the request machinery go to processRESTApiExecException along with the
			// mini-stack setting. If that call returns normally, m is still null at the return.
			ObjectStorageGenericUtilities.processRESTApiExecException("Multipart upload create failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return m;
	}

	/**
	 * Commits a previous multipart upload request. The successfulObjectParts List is assumed to
	 * contain the segment collection for the multipart upload. After sorting, the part number
	 * assigned to the task (UploadResult.taskIndex) is expected to match the 1-based position of the
	 * UploadResult instance within the successfulObjectParts.
	 *
	 * @param bucketName Name of the bucket associated with the multipart object
	 * @param objectName Name of the object associated with the multipart object
	 * @param uploadId Upload Id of the multipart object
	 * @param successfulObjectParts List of the uploaded object parts. UploadResult.getTaskIndex() is
	 * used as the part number.
	 * @param numberOfSegments Expected number of parts, or -1 to skip the part count check
	 * @param result Optional UploadResult object. If not supplied a new object will be allocated.
	 * @return UploadResult capturing details of the complete multipart upload request.
	 * @throws ObjectStorageServiceException Thrown if an error condition occurs
	 */
	public static UploadResult commitMultipartUpload(ISession session,
		ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName,
		String objectName, String uploadId, List<UploadResult> successfulObjectParts,
		int numberOfSegments, UploadResult result)
	{
		// All validation happens before any network call, so a null, short, failed or misnumbered
		// part list never reaches the service.
		if (result == null) {
			result = new UploadResult();
		}
		IPostCommitMultipartReply reply = null;
		try {
			String namespace = config.getNamespace();
			if (successfulObjectParts == null) {
				String error = String.format(
					"Commit of multipart upload cannot proceed due to unexpected null successfulObjectParts array. [Object %s] [UploadId %s] [Bucket %s]",
					objectName, uploadId, bucketName);
				log.error(error);
				throw new ObjectStorageException("Multipart Object upload cannot proceed. Unexpected null array param", error);
			}
			// Passing -1 skips the count check. Otherwise, for example, numberOfSegments 3 with
			// only two parts in the list stops the commit here.
			if ((numberOfSegments != -1) && (successfulObjectParts.size() != numberOfSegments)) {
				String error = String.format(
					"Commit of multipart upload cannot proceed due to unexpected part count discrepancy. [Object %s] [UploadId %s] [Bucket %s] [Expected %d] [Actual %d]",
					objectName, uploadId, bucketName, numberOfSegments, successfulObjectParts.size());
				log.error(error);
				throw new ObjectStorageException("Multipart Object upload cannot proceed. Unexpected part count discrepancy", error);
			}
			CommitMultipartUploadPartDetails[] partsToCommit = new CommitMultipartUploadPartDetails[successfulObjectParts.size()];
			// Sorts the caller's own list in place. The positional check below relies on this
			// order following each part's task index.
			Collections.sort(successfulObjectParts);
			int i = 0;
			for (UploadResult partResult : successfulObjectParts) {
				if (partResult == null) {
					String error = String.format(
						"Commit of multipart upload cannot proceed due to unexpected null segment part. [Object %s] [UploadId %s] [Bucket %s] [list index: %d]",
						objectName, uploadId, bucketName, i);
					log.error(error);
					throw new ObjectStorageException("Multipart Object upload cannot proceed. Unexpected null part", error);
				}
				if (!partResult.isUploadSuccess()) {
					String error = String.format(
						"Commit of multipart upload cannot proceed due to unexpected failed segment part. [Object %s] [UploadId %s] [Bucket %s] [list index: %d] [Part Num: %d]",
						objectName, uploadId, bucketName, i, partResult.getTaskIndex());
					log.error(error);
					throw new ObjectStorageException("Multipart Object upload cannot proceed. Unexpected failed part", error);
				}
				// Part numbers must be exactly 1..n, with no gaps or duplicates. Sorted indices 1,
				// 2, 4 fail at list index 2 because 3 is expected there, and 1, 1, 2 fail at list
				// index 1.
				if ((partResult.getTaskIndex() != (i + 1))) {
					String error = String.format(
						"Commit of multipart upload cannot proceed due to unexpected segment part ordering. [Object %s] [UploadId %s] [Bucket %s] [list index: %d] [Part Num: %d] [Expected Part Num: %d]",
						objectName, uploadId, bucketName, i, partResult.getTaskIndex(), i + 1);
					log.error(error);
					throw new ObjectStorageException("Multipart Object upload cannot proceed. Unexpected failed part", error);
				}
				String eTag = partResult.getETag();
				// Each manifest entry pairs the part's ETag with its part number. i advances only
				// here, so it always equals the number of entries already accepted.
				partsToCommit[i++] = new CommitMultipartUploadPartDetails(eTag, partResult.getTaskIndex());
			}
			CommitMultipartUploadDetails definition = new CommitMultipartUploadDetails(partsToCommit);
			String body = definition.buildCommitMultipartUploadDetails().toString();
			byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
			String sha256Header = LibraryServerIOUtilities.getSHA256ChecksumBase64Encoded(bodyBytes);
			oracle.objectstorage.api.header.Map headersMap = new oracle.objectstorage.api.header.Map();
			headersMap.put(Header.contentType, "application/json");
			headersMap.put(Header.contentLength, (bodyBytes.length + ""));
			headersMap.put(Header.contentSha256, sha256Header);
			if (log.isDebug()) {
				log.debug(String.format(
					"Invoking POST request to commit multipart upload %s associated with object %s in bucket %s using JSON manifest content:\n%s",
					uploadId, objectName, bucketName, body));
			}
			// Recorded before the POST, so the result describes the upload even when the commit
			// reply is a failure.
			result.setBucketName(bucketName);
			result.setObjectName(objectName);
			result.setSegmentCount(partsToCommit.length);
			// Unlike the create call, the path names the object and the upload id. The body is the
			// ordered part manifest built above.
			reply = session.post().retry(strategy).header(headersMap).namespace(namespace).bucket(bucketName).multipart(objectName).uploadId(uploadId).data(body).send();
			String opcRequestId = reply.getRequestId();
			result.setOpcRequestId(opcRequestId);
			int statusCode = reply.getStatus().getStatusCode();
			result.setHttpResponseCode(statusCode);
			if (log.isDebug()) {
				log.debug(String.format(
					"Server returned a %d for commitMultipartUpload request associated with object %s in bucket %s (opc-request-id: %s)",
					statusCode, objectName, bucketName, opcRequestId));
			}
			// The success flag is cleared and the server message stored before the exception is
			// thrown. A caller that passed in its own result can inspect them afterwards.
			if (!reply.isSuccessful()) {
				result.setUploadSuccess(false);
				String errorContent = reply.getMessage();
				result.setHttpResponseMessage(errorContent);
				if (log.isDebug()) {
					log.debug("commitMultipartUpload POST error: " + reply.getContext().buildDetailedMessage());
				}
				throw new ObjectStorageMultipartObjectServiceException(
					"Multipart upload commit error", reply, bucketName, objectName, uploadId);
			}
			// Upload commit completed successfully
			result.setUploadSuccess(true);
			String returnedETag = reply.getHeader(Header.eTag);
			result.setETag(returnedETag);
			// Captures the multipart MD5 returned for the committed object
			String multipartMD5 = reply.getHeader(Header.opcMultipartMD5);
			result.setMultipartMD5InBase64(multipartMD5);
		} catch (RetryException | InterruptedException e) {
			ObjectStorageGenericUtilities.processRESTApiExecException("Multipart upload commit failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		// Returns the instance that was passed in, or the one allocated at the top, filled with
		// the commit outcome.
		return result;
	}

	/**
	 * Abort in-progress multipart upload
	 *
	 * @param bucketName Name of the bucket associated with the multipart upload object
	 * @param objectName Name of the object associated with the multipart upload object
	 * @param uploadId Upload Id of the multipart upload object
	 * @throws ObjectStorageServiceException Thrown if an error condition occurs
	 */
	public static void abortMultipartUpload(ISession session, ObjectStorageClientConfig config,
		IRetryStrategy strategy, String bucketName, String objectName, String uploadId)
		throws ObjectStorageServiceException
	{
		// Sends a DELETE for the upload id with no body, so no content headers are needed. In this
		// file every caller wraps this call and ignores its failures.
		try {
			String namespace = config.getNamespace();
			IDeleteMultipartReply reply = null;
			reply = session.delete().retry(strategy).namespace(namespace).bucket(bucketName).multipart(objectName).uploadId(uploadId).send();

			if (log.isDebug()) {
				int statusCode = reply.getStatus().getStatusCode();
				String opcRequestId = reply.getRequestId();
				log.debug(String.format(
					"Server returned a %d for abortMultipartUpload request associated with object %s in bucket %s (opc-request-id: %s)",
					statusCode, objectName, bucketName, opcRequestId));
			}

			// An unsuccessful reply becomes a multipart object service exception that names the
			// upload id. The detailed reply context is logged only at debug level.
			if (!reply.isSuccessful()) {
				if (log.isDebug()) {
					log.debug("abortMultipartUpload error: " + reply.getContext().buildDetailedMessage());
				}
				throw new ObjectStorageMultipartObjectServiceException(
					"Multipart upload abort error", reply, bucketName, objectName, uploadId);
			}
		} catch (RetryException | InterruptedException e) {
			ObjectStorageGenericUtilities.processRESTApiExecException("Multipart upload abort failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}
	}

	/**
	 * Uploads an object part into a multipart upload object by copying the content over from a source
	 * object.
	 *
	 * @param bucketName Name of the destination bucket containing the multipart upload object
	 * @param objectName Name of the multipart upload object
	 * @param uploadId Upload Id of the multipart upload object
	 * @param partNumber Segment / part number associated with the upload
	 * @param sourceNamespace Optional namespace qualifier for the source object. Defaults to the
	 * configured namespace if null.
	 * @param sourceBucket Name of the bucket associated with the source object
	 * @param sourceObject Name of the source object that will serve as the source of the multipart
	 * part
	 * @param sourceRange Optional byte range within the source object that will be utilized for the
	 * multipart part.
	 * @param result Optional UploadResult object. If not supplied a new object will be allocated.
	 * @return UploadResult capturing details of a multipart upload request.
	 * @throws ObjectStorageServiceException
	 */
	public static UploadResult createPartFromObjectCopy(ISession session,
		ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName, String objectName,
		String uploadId, int partNumber, String sourceNamespace, String sourceBucket,
		String sourceObject, String sourceRange, UploadResult result)
	{
		// Copies a range of an existing object into one part, so no stream is read or closed here.
		if (result == null) {
			result = new UploadResult();
		}
		// Default the source namespace to the configured namespace if not supplied.
		if (sourceNamespace == null) {
			sourceNamespace = config.getNamespace();
		}
		IPutMultipartCopyPartReply reply = null;
		try {
			result.setBucketName(bucketName);
			result.setObjectName(objectName);
			// The part number is stored as the task index, so this result can go straight into the
			// part list that commitMultipartUpload checks and sorts.
			result.setUploadId(uploadId);
			result.setTaskIndex(partNumber);
			if (log.isDebug()) {
				log.debug(String.format(
					"Invoking PUT request to create multipart part %d for upload %s associated with object %s in bucket %s from copy of source object %s in bucket %s",
					partNumber, uploadId, objectName, bucketName, sourceObject, sourceBucket));
			}
			// The body names the source namespace, bucket, object and optional range, while the
			// destination comes from the request path. The content headers describe this JSON
			// body, not the copied data.
			CopyPartDetails sourceDetails = new CopyPartDetails(sourceNamespace, sourceBucket, sourceObject, sourceRange);
			String body = sourceDetails.buildCopyPartDetails().toString();
			byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
			String sha256Header = LibraryServerIOUtilities.getSHA256ChecksumBase64Encoded(bodyBytes);
			oracle.objectstorage.api.header.Map headers = new oracle.objectstorage.api.header.Map();
			headers.put(Header.contentType, "application/json");
			headers.put(Header.contentLength, (bodyBytes.length + ""));
			headers.put(Header.contentSha256, sha256Header);
			// The request itself always targets the configured namespace. sourceNamespace appears
			// only inside the body.
			String namespace = config.getNamespace();
			reply = session.put().retry(strategy).header(headers).namespace(namespace).bucket(bucketName).multipartcopypart(objectName).uploadId(uploadId).uploadPartNumber(partNumber).data(body).send();

			int statusCode = reply.getStatus().getStatusCode();
			result.setHttpResponseCode(statusCode);
			String opcRequestId = reply.getHeader(Header.opcRequestId);
			result.setOpcRequestId(opcRequestId);
			if (log.isDebug()) {
				log.debug(String.format(
					"Server returned a %d for CopyPart PUT request of multipart part %d associated with object %s in bucket %s (opc-request-id: %s)",
					statusCode, partNumber, objectName, bucketName, opcRequestId));
			}

			if (!reply.isSuccessful()) {
				result.setUploadSuccess(false);
				String errorContent = reply.getMessage();
				result.setHttpResponseMessage(errorContent);
				// isSuccessful determined "false" in this case. Raising an ObjectStorageException with
				// details
				if ((404 == statusCode) && ("BucketNotFound".equals(reply.getOCIErrorCode()))) {
					// 404 indicates bucket not found.
					// Could be due to source Namespace or source Bucket
					ObjectStorageException e = new ObjectStorageBucketNotFoundException(reply, sourceBucket);
					ObjectStorageGenericUtilities.includeMiniStackInExceptionDetail(e, log.isDebug() || config.isMiniStackTraceStoredInExceptionDetail());
					throw e;
				} else {
					if ((404 == statusCode) && ("ObjectNotFound"
						.equals(reply.getOCIErrorCode()))) {
						// 404 indicates object not found.
						ObjectStorageException e = new ObjectStorageObjectNotFoundException(reply, sourceBucket, sourceObject);
						ObjectStorageGenericUtilities.includeMiniStackInExceptionDetail(e, log.isDebug() || config.isMiniStackTraceStoredInExceptionDetail());
						throw e;
					} else {
						// Any other error with a CopyPart operation
						ObjectStorageException e = new ObjectStorageMultipartPartUploadServiceException(reply, bucketName, objectName, uploadId, result);
						ObjectStorageGenericUtilities.includeMiniStackInExceptionDetail(e, log.isDebug() || config.isMiniStackTraceStoredInExceptionDetail());
						throw e;
					}
				}
			}
			// Here the part ETag is read from the JSON reply body (CopyPartSummary), not from an
			// ETag header as in the stream uploads.
			CopyPartSummary copySummary = reply.unmarshalJsonResponseBody();
			String returnedETag = copySummary.getEtag();
			if (log.isDebug()) {
				log.debug(String.format(
					"Returned ETag from CopyPart for multipart part %d associated with object %s in bucket %s is %s",
					partNumber, objectName, bucketName, returnedETag));
			}
			// Multipart part uploaded successfully
			result.setUploadSuccess(true);
			result.setETag(returnedETag);

			return result;
		} catch (RetryException | InterruptedException e) {
			// Unexpected exception raised.
			String details = String.format("[Bucket %s] [Object %s] [UploadId %s] [Part Number %d] [Source Details %s/%s]", bucketName, objectName, uploadId, partNumber, sourceBucket, sourceObject);
			// The detail adds the source bucket and object to the destination and part details. No
			// stream is involved, so this method has no finally block.
			StringBuilder sb = new StringBuilder();
			sb.append("Exception performing multipart part upload from copy.");
			sb.append("\n");
			sb.append(details);
			sb.append("\n");
			sb.append((log.isDebug() || config.isMiniStackTraceStoredInExceptionDetail()) ?
				ObjectStorageGenericUtilities.getMiniStackTrace(e) : e.toString());
			String errorContent = sb.toString();

			throw new ObjectStorageException("Object upload error", e, errorContent);
		}
	}

	/**
	 * Uploads an object part into a multipart upload object from an input stream.
	 *
	 * @param bucketName Name of the bucket containing the multipart upload object
	 * @param objectName Name of the multipart upload object
	 * @param uploadId Upload Id of the multipart upload object
	 * @param partNumber Segment / part number associated with the upload
	 * @param inputStream Content for the object upload
	 * @param contentLength Length of the content (doesn't have to represent the entire byte stream)
	 * @param md5Base64Encoded MD5 hash of the content as a base64 encoded string, or null
	 * @param calculateMD5 Not used by this method.
	 * @param customHeaders Custom headers expressed as a mapping of the form { name, value }. Header
	 * names not starting with opc-meta- are given that prefix.
	 * @param result Optional UploadResult object. If not supplied a new object will be allocated.
	 * @return UploadResult capturing details of a multipart upload request.
	 * @throws ObjectStorageServiceException
	 */
	public static UploadResult uploadPartFromStream(ISession session,
		ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName,
		String objectName, String uploadId, int partNumber, InputStream inputStream, long contentLength,
		String md5Base64Encoded, boolean calculateMD5, Map<String, String> customHeaders,
		UploadResult result)
	{
		// Follows the same header building, error mapping and stream closing as
		// createObjectFromStream. It targets one part number of an existing upload id and sends no
		// storage tier.
		if (result == null) {
			result = new UploadResult();
		}
		if (config.isUploadStreamDebugActive()) {
			inputStream = new DebugInputStream(inputStream);
		}

		IPutMultipartReply reply = null;
		try {
			result.setBucketName(bucketName);
			result.setObjectName(objectName);
			result.setUploadId(uploadId);
			// contentLength is recorded as the segment size and sent as Content-Length. It may be
			// shorter than the data the stream holds, and only that many bytes are declared to the
			// service.
			result.setSegmentSize(contentLength);
			result.setTaskIndex(partNumber);
			// Including the caller supplied base64 MD5 "as is" in the log for the part result.
			result.setComputedMD5InBase64(md5Base64Encoded);
			if (log.isDebug()) {
				log.debug(String.format(
					"Invoking PUT request to create multipart part %d for upload %s associated with object %s in bucket %s",
					partNumber, uploadId, objectName, bucketName));
			}
			oracle.objectstorage.api.header.Map headers = new oracle.objectstorage.api.header.Map();
			boolean contentMd5Set = false;
			boolean md5CustomMetadataSet = false;
			if (md5Base64Encoded != null && md5Base64Encoded.length() > 0) {
				headers.put(Header.contentMd5.provide(md5Base64Encoded));
				contentMd5Set = true;
			}
			if (customHeaders != null) {
				for (Map.Entry<String, String> entry : customHeaders.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					// Format the user header to match OCI requirements
					headers.put(((key.startsWith("opc-meta-")) ? key :
						("opc-meta-"  + key)), ((null == value) ? "" : value));
					if (key.equals("opc-meta-md5")) {
						md5CustomMetadataSet = true;
					}
				}
			}
			// If a content MD5 header is provided but no custom metadata MD5, the value set for
			// the content MD5 header will be used for the custom metadata MD5. The provided client MD5
			// header value is in base64, the custom metadata value must be hex encoded.
			if (contentMd5Set && !md5CustomMetadataSet) {
				headers.put("opc-meta-md5",
					LibraryServerIOUtilities.convertBase64EncodedToHexEncoded(md5Base64Encoded));
			}
			headers.put(Header.contentLength, (contentLength + ""));
			String namespace = config.getNamespace();
			// The part number travels in the request path. The ETag captured below is what commit
			// later pairs with this number.
			reply = session.put().retry(strategy).header(headers).namespace(namespace).bucket(bucketName).multipart(objectName).uploadId(uploadId).uploadPartNumber(partNumber).data(inputStream).send();

			int statusCode = reply.getStatus().getStatusCode();
			result.setHttpResponseCode(statusCode);
			String opcRequestId = reply.getHeader(Header.opcRequestId);
			result.setOpcRequestId(opcRequestId);
			if (log.isDebug()) {
				log.debug(String.format(
					"Server returned a %d for PUT request of multipart part %d associated with object %s in bucket %s (opc-request-id: %s)",
					statusCode, partNumber, objectName, bucketName, opcRequestId));
			}

			if (!reply.isSuccessful()) {
				result.setUploadSuccess(false);
				String errorContent = reply.getMessage();
				result.setHttpResponseMessage(errorContent);
				// isSuccessful determined "false" in this case. Raising an ObjectStorageException with
				// details
				if ((400 == statusCode) && (md5Base64Encoded != null) && ("UnmatchedContentMD5"
						.equals(reply.getOCIErrorCode()))) {
					throw new ObjectStorageMultipartPartUploadChecksumException(reply, bucketName, objectName, uploadId, partNumber, md5Base64Encoded);
				} else {
					if ((404 == statusCode) || ("BucketNotFound"
						.equals(reply.getOCIErrorCode()))) {
						ObjectStorageException e = new ObjectStorageBucketNotFoundException(reply, bucketName);
						ObjectStorageGenericUtilities.includeMiniStackInExceptionDetail(e, log.isDebug() || config.isMiniStackTraceStoredInExceptionDetail());
						throw e;
					} else {
						ObjectStorageException e = new ObjectStorageMultipartPartUploadServiceException(reply, bucketName, objectName, uploadId, result);
						ObjectStorageGenericUtilities.includeMiniStackInExceptionDetail(e, log.isDebug() || config.isMiniStackTraceStoredInExceptionDetail());
						throw e;
					}
				}
			}
			// This ETag is what commitMultipartUpload places in the manifest for this part.
			String returnedETag = reply.getHeader(Header.eTag);
			if (log.isDebug()) {
				log.debug(String.format("Returned ETag for multipart part %d associated with object %s in bucket %s is %s", partNumber, objectName, bucketName, returnedETag));
			}
			// Multipart part uploaded successfully
			result.setUploadSuccess(true);
			result.setETag(returnedETag);
			// Prefer the opc-content-md5 header (base-64 encoded md5 hash), falling back to
			// Content-MD5 (base-64 encoded md5 hash).
			String contentMD5 = reply.getHeader(Header.opcContentMd5);
			if (contentMD5 == null) {
				contentMD5 = reply.getHeader(Header.contentMd5);
			}
			result.setContentMD5InBase64(contentMD5);

			return result;
		} catch (RetryException | InterruptedException e) {
			// Unexpected exception raised.
			String details = String.format("[Bucket %s] [Object %s] [UploadId %s] [Part Number %d] [MD5 %s]", bucketName, objectName, uploadId, partNumber, md5Base64Encoded);
			StringBuilder sb = new StringBuilder();
			sb.append("Exception performing multipart part upload from stream.");
			sb.append("\n");
			sb.append(details);
			sb.append("\n");
			sb.append((log.isDebug() || config.isMiniStackTraceStoredInExceptionDetail()) ?
				ObjectStorageGenericUtilities.getMiniStackTrace(e) : e.toString());
			String errorContent = sb.toString();

			throw new ObjectStorageException("Object upload error", e, errorContent);
		} finally {
			// As in createObjectFromStream, the stream goes to streamClose on every path.
			LibraryServerIOUtilities.streamClose(inputStream);
		}
	}

	/**
	 * Creates a multipart upload of a file on the filesystem. The upload file will be chopped into
	 * unique and mutually exclusive segments with the segment boundaries calculated by the size of
	 * the file and the applicable segment size, each segment being uploaded by a task submitted to
	 * the thread pool.
	 *
	 * @param bucketName Name of the bucket where the object will reside
	 * @param objectName Name of the object to be uploaded
	 * @param forceMultipart If true then the call will initiate a multipart upload regardless of the
	 * size of the content to be uploaded.
	 * @param file File handle that will be utilized for the source data
	 * @param metadata Metadata expressed as a mapping of the form { name, value }.
	 * @param segmentPartCustomHeaders Optional custom headers expressed as a mapping of the form {
	 * name, value }, used specifically for segment part uploads.
	 * @param result Optional UploadResult object. If not supplied a new object will be allocated.
	 * @return The bucket and object name associated with the created object.
	 * @throws ObjectStorageServiceException Thrown if object upload is unsuccessful.
	 */
	public static UploadResult createObjectFromFileUsingMultipartMultiThreaded(ISession session,
		ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName,
		String objectName, boolean forceMultipart, File file, ExecutorService threadPool,
		boolean calculateMD5, Map<String, String> metadata, Map<String, String> segmentPartCustomHeaders,
		UploadResult result)
	{
		// Delegates with a null storage tier, so the bucket default tier applies.
		return createObjectFromFileUsingMultipartMultiThreaded(session, config, strategy,
			bucketName, objectName, null, forceMultipart, file, threadPool, calculateMD5, metadata,
			segmentPartCustomHeaders, result);
	}

	/**
	 * Creates a multipart upload of a file on the filesystem. The upload file will be chopped into
	 * unique and mutually exclusive segments with the segment boundaries calculated by the size of
	 * the file and the applicable segment size, each segment being uploaded by a task submitted to
	 * the thread pool.
	 *
	 * @param bucketName Name of the bucket where the object will reside
	 * @param objectName Name of the object to be uploaded
	 * @param storageTier Name of the storage tier (e.g. Standard, Archive, etc.) that the object will
	 * be placed into. Supplying null will result in the default (bucket) storage tier being used.
	 * @param forceMultipart If true then the call will initiate a multipart upload regardless of the
	 * size of the content to be uploaded.
	 * @param file File handle that will be utilized for the source data
	 * @param metadata Metadata expressed as a mapping of the form { name, value }.
	 * @param segmentPartCustomHeaders Optional custom headers expressed as a mapping of the form {
	 * name, value }, used specifically for segment part uploads.
	 * @param result Optional UploadResult object. If not supplied a new object will be allocated.
	 * @return The bucket and object name associated with the created object.
	 * @throws ObjectStorageServiceException Thrown if object upload is unsuccessful.
	 */
	public static UploadResult createObjectFromFileUsingMultipartMultiThreaded(ISession session,
		ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName,
		String objectName, String storageTier, boolean forceMultipart, File file, ExecutorService threadPool,
		boolean calculateMD5, Map<String, String> metadata, Map<String, String> segmentPartCustomHeaders,
		UploadResult result)
	{
		// Opens one FileChannel that every segment task shares and decides between a single PUT
		// and a multipart upload. For multipart, it submits segments with a bounded number in
		// flight, then either commits or aborts.
		if (result == null) {
			result = new UploadResult();
		}
		FileChannel sourceChannel = null;
		String uploadId = null;
		try {
			sourceChannel = new FileInputStream(file).getChannel();
			// The file size is recorded as the source size straight away, so the error detail
			// below can report it.
			long fileSize = sourceChannel.size();
			result.setSourceSize(fileSize);
			// The config's resolver picks the segment size from the file size. A value of 0 or
			// less yields a single segment covering the whole file.
			long segmentSize =
				config.getMultipartSegmentSizeResolver().getSegmentSize(fileSize);
			// Calculation derived by dividing the size of the file by the part size and rounding up.
			//
			// examples (partSize=100):
			// file size = 10 and expected segments = 1
			// 10/100 = .1 === ceiling( .1 ) = 1 segment
			// file size = 257 and expected segments should equal = 3
			// 257/100 = 2.57 === Ceiling( 2.57 ) = 3 segments
			int numberOfSegments = ((segmentSize > 0) && (fileSize > 0))
				? ((int) Math.ceil((double) fileSize / (double) segmentSize)) : 1;

			// With segmentSize 0, the whole file is one segment, so fileSize is recorded as the
			// segment size. For fileSize 257 and segmentSize 100, the recorded size is 100 and the
			// count is 3.
			result.setSegmentSize((segmentSize == 0) ? fileSize : segmentSize);
			result.setSegmentCount(numberOfSegments);
			// Simple object upload with size 0 or with small enough file size as to not run multipart
			// threads, so use the simple one-shot algorithm similar to the single-threaded variation
			if ((numberOfSegments == 1) && (!forceMultipart)) {
				// The single-shot path runs the task on the calling thread, not the pool. It uses
				// task index -1, the storage tier and the caller's metadata, and
				// segmentPartCustomHeaders play no part.
				UploadTask task = new UploadTask(-1, session, config, strategy,
					bucketName, objectName, storageTier, null, sourceChannel, 0L, fileSize,
					null, calculateMD5, metadata, result);
				return task.call();
			}
			// The upload id is assigned a few lines below this call. If this call itself throws,
			// uploadId is still null and the catch block sends no abort.
			MultipartUpload m = createMultipartUpload(session, config, strategy,
				bucketName, objectName, storageTier, metadata);

			// Holds at most getMaxThreadsPerUpload futures at a time. The waiting loop below and
			// the final drain empty it.
			List<Future<UploadResult>> activeSegments = new LinkedList<Future<UploadResult>>();
			// Tracks the successful multipart upload segments for possible commit
			List<UploadResult> successfulSegments = new ArrayList<UploadResult>(numberOfSegments);
			// Tracks the failed multipart upload segments which will trigger a cancel / abort of the
			// multipart upload
			List<UploadResult> failedSegments = new LinkedList<UploadResult>();
			uploadId = m.getUploadId();
			try {
				// Byte offset in the file where the next segment begins. It advances by each
				// submitted segment's length.
				long index = 0;

				// segmentPartNumber is advanced only on successful task submission
				for (int segmentPartNumber = 1; segmentPartNumber <= numberOfSegments;) {
					// Every segment except the last is segmentSize bytes long, and the last takes
					// the remainder. For fileSize 257 and segmentSize 100, parts start at offsets
					// 0, 100 and 200, and the last one is 257 − 200 = 57 bytes.
					long segmentLength = (segmentPartNumber < numberOfSegments)
						? segmentSize
						: ((fileSize) - (segmentSize * (numberOfSegments - 1)));

					// Check if any of the upload tasks finished. If at max pool then wait until futures
					// available for execution.
					while (activeSegments.size() == config.getMaxThreadsPerUpload()) {

						// A full window is polled without blocking. If no future has finished, the
						// thread sleeps 250 ms and polls again, so no more than the configured
						// number of segment uploads run at once for this file.
						boolean jobRemoved = processActiveUploadFutures(activeSegments,
							successfulSegments, failedSegments, false);
						if (!jobRemoved) {
							Thread.sleep(250L);
						}
					}
					if (log.isDebug()) {
						log.debug(String
							.format("Uploading multipart segment part associated "
								+ "with object name %s and upload id %s from file channel "
								+ "at index position %d with segment length %d to bucket %s"
								+ "in storage tier %s",
								objectName, uploadId, index, segmentLength, bucketName, storageTier));
					}
					// Submission is retried only on RejectedExecutionException, with a 2-second
					// wait between tries. With getMaximumAttemptsToQueueTask at 3, the third
					// rejection is rethrown after two waits.
					int submitAttempts = 0;
					while (true) {
						try {
							int taskIndex = segmentPartNumber;
							UploadResult segmentUploadResult = new UploadResult();
							segmentUploadResult.setSegmentSize(segmentLength);
							// Each task reads its own range of the shared channel, starting at
							// index for segmentLength bytes. Each gets a separate UploadResult, so
							// concurrent tasks do not write to the same result.
							UploadTask task = new UploadTask(taskIndex, session, config, strategy,
								bucketName, objectName, uploadId, sourceChannel, index,
								segmentLength, null, calculateMD5, segmentPartCustomHeaders,
								segmentUploadResult);
							Future<UploadResult> f = threadPool.submit(task);
							activeSegments.add(f);

							// Offset and part number advance only after a successful submit. A
							// retried submission therefore reuses the same part number and byte
							// range.
							index += segmentLength;
							segmentPartNumber++;

							// On successful submission, exit
							break;
						} catch (java.util.concurrent.RejectedExecutionException e) {
							submitAttempts++;
							if (submitAttempts >= config.getMaximumAttemptsToQueueTask()){
								throw e;
							}
							// Try waiting 2 seconds and try again
							Thread.sleep(2000);
						}
					}
				}
				// Blocks until every remaining future finishes, waiting up to one day on each. An
				// ExecutionException from a task propagates to the outer catch, which aborts the
				// upload.
				processActiveUploadFutures(activeSegments, successfulSegments, failedSegments, true);
				// A single failed segment fails the whole upload. The error lists each failed
				// UploadResult, and the catch below aborts the upload id.
				if (failedSegments.size() > 0) {
					// One segment failure invalidates the multi-threaded upload.
					StringBuilder sb = new StringBuilder();
					sb.append("Errors encountered performing multi-threaded multipart upload.");
					sb.append("\n");
					sb.append(String.format("[Failed Segment Part Count %d]",
						failedSegments.size()));
					for (UploadResult failure : failedSegments) {
						sb.append("\n").append(failure.toString());
					}
					String errorContent = sb.toString();
					throw new ObjectStorageException("Multipart upload error", errorContent);
				} else {
					// Passing numberOfSegments as the expected count makes the commit also verify
					// part numbers 1..n. The returned result is the same instance that was passed
					// in, now holding the commit outcome.
					result = commitMultipartUpload(session, config, strategy, bucketName,
						objectName, uploadId, successfulSegments, numberOfSegments, result);
					if (result.isUploadSuccess() && log.isDebug()) {
						log.debug(String
							.format("Multipart upload for object %s in bucket %s comprising %d segments associated with upload id %s completed successfully.",
								objectName, bucketName, successfulSegments.size(), uploadId));
					}
				}
			} finally {
				// Guarantee that any outstanding tasks are cancelled
				cancelSegmentUploadTasks(activeSegments);
			}
		} catch (ObjectStorageException | InterruptedException | IOException | ExecutionException | TimeoutException e) {
			// If exception raised during multi-threaded portion and upload id exists then abort the
			// multipart
			if (uploadId != null) {
				// Abort failures are swallowed, so the caller sees the original error rather than
				// a failure from cleanup.
				try {
					abortMultipartUpload(session, config, strategy, bucketName, objectName, uploadId);
				} catch (Exception e1) {
					// Suppressing exceptions on cancel
				}
			}
			// Ensure that the error has enough details to facilitate support.
			ObjectStorageException cloudEx = null;
			// An ExecutionException whose cause is an ObjectStorageException is unwrapped. The
			// rethrown error then keeps the task's transaction id, HTTP status and reason.
			if (e instanceof ObjectStorageException) {
				cloudEx = (ObjectStorageException)e;
			} else if ((e instanceof ExecutionException) && (e.getCause() != null)
					&& (e.getCause() instanceof ObjectStorageException)) {
				cloudEx = (ObjectStorageException)e.getCause();
			}
			// Size, segment size and segment count are read back from result, as recorded near the
			// start of the method.
			String details = String.format(
				"[File %s] [Size %d] [Bucket %s] [Object %s] [Segment Size %d] [Segment Count %d]",
				file.getPath(), result.getSourceSize(), bucketName, objectName, result.getSegmentSize(),
				result.getSegmentCount());

			StringBuilder sb = new StringBuilder();
			sb.append("Exception performing multi-threaded multipart object upload.");
			sb.append("\n");
			sb.append(details);
			sb.append("\n");
			if (cloudEx != null) {
				sb.append(cloudEx.toStringForLocalTracing(true));
			} else {
				sb.append((log.isDebug() || config.isMiniStackTraceStoredInExceptionDetail()) ?
						ObjectStorageGenericUtilities.getMiniStackTrace(e) : e.toString());
			}
			String errorContent = sb.toString();
			if (cloudEx != null) {
				throw new ObjectStorageException("Multipart object upload error", cloudEx,
						cloudEx.getTransactionId(), cloudEx.getHttpStatusCode(),
						cloudEx.getStatusReason(), errorContent);
			} else {
				throw new ObjectStorageException("Multipart object upload error", e, errorContent);
			}
		} finally {
			// This runs after the inner finally has cancelled outstanding tasks, so the channel is
			// closed only once no task is still expected to read from it.
			LibraryServerIOUtilities.closeChannelIgnoreException(sourceChannel);
		}

		// Reached only on the multipart path, because the single-shot path returns from inside the
		// try block.
		return result;
	}

	/**
	 * Creates a new object in the specified bucket from a file.
	 *
	 * @param bucketName Name of the bucket to create the object
	 * @param objectName Name of the object to create
	 * @param file File to upload to object storage.
	 * @param offset Offset boundary representing the first byte at which the file will be uploaded
	 * from. If offset or length is < 0 the whole file is uploaded.
	 * @param length Size of the file contents being uploaded. If offset or length is < 0 the whole
	 * file is uploaded.
	 * @param md5Base64Encoded Base64 encoded MD5 hash, or null.
	 * @param calculateMD5 Passed on to the upload task.
	 * @param customHeaders Custom headers expressed as a mapping of the form { name, value }.
	 * @param result Optional UploadResult object. If not supplied a new object will be allocated.
	 * @return The bucket and object name associated with the created object.
	 * @throws ObjectStorageServiceException Thrown if object upload is unsuccessful.
	 */
	public static UploadResult createObjectFromFile(ISession session,
		ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName,
		String objectName, File file, long offset, long length, String md5Base64Encoded,
		boolean calculateMD5, Map<String, String> customHeaders, UploadResult result)
	{
		return createObjectFromFile(session, config, strategy, bucketName, objectName, null, file,
			offset, length, md5Base64Encoded, calculateMD5, customHeaders, result);
	}

	/**
	 * Creates a new object in the specified bucket from a file.
	 *
	 * @param bucketName Name of the bucket to create the object
	 * @param objectName Name of the object to create
	 * @param storageTier Name of the storage tier (e.g. Standard, Archive, etc.) that the object will
	 * be placed into. Supplying null will result in the default (bucket) storage tier being used.
	 * @param file File to upload to object storage.
	 * @param offset Offset boundary representing the first byte at which the file will be uploaded
	 * from. If offset or length is < 0 the whole file is uploaded.
	 * @param length Size of the file contents being uploaded. If offset or length is < 0 the whole
	 * file is uploaded.
	 * @param md5Base64Encoded Base64 encoded MD5 hash, or null.
	 * @param calculateMD5 Passed on to the upload task.
	 * @param customHeaders Custom headers expressed as a mapping of the form { name, value }.
	 * @param result Optional UploadResult object. If not supplied a new object will be allocated.
	 * @return The bucket and object name associated with the created object.
	 * @throws ObjectStorageServiceException Thrown if object upload is unsuccessful.
	 */
	public static UploadResult createObjectFromFile(ISession session,
		ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName,
		String objectName, String storageTier, File file, long offset, long length,
		String md5Base64Encoded, boolean calculateMD5, Map<String, String> customHeaders,
		UploadResult result)
	{
		// Validates the file and the byte range before opening anything, then runs one UploadTask
		// on the calling thread over that range.
		if (result == null) {
			result = new UploadResult();
		}
		// An unreadable file fails here, before any channel is opened or any request is sent.
		if (!LibraryServerIOUtilities.canReadFile(file)) {
			throw new ObjectStorageException("Source file cannot be read", String
				.format("Source file %s is invalid or could not be read.", file));
		}
		long fileSize = file.length();
		// A negative offset or length means the whole file is uploaded
		if ((offset < 0) || (length < 0)) {
			// For example, offset -1 with length 50 uploads the whole file, and the 50 is ignored.
			offset = 0;
			length = fileSize;
		}
		// Check the offset & length consistency
		if ((offset + length) > fileSize) {
			// For fileSize 1000, offset 900 with length 200 ends at 1100 and fails. Offset 900
			// with length 100 ends exactly at 1000 and passes.
			throw new ObjectStorageException("Source file offset / length combination invalid",
				String.format("Source file offset %d plus read length %d exceeds source file size/boundary %d", offset, length, fileSize));
		}
		// Check if upload size exceeds object storage maximum
		if (length > ObjectStorageClientConfig.OCI_OBJECT_STORAGE_MAX_OBJECT_SIZE) {
			// The limit equals 10 × 2^40 bytes. It is checked against length, the range to upload,
			// not against the file size.
			throw new ObjectStorageException(
				"Target object size exceeds OCI Object Storage max object size",
				String.format(
					"Target object size %d exceeds maximum single object size in OCI Object Storage of %d.",
					length, ObjectStorageClientConfig.OCI_OBJECT_STORAGE_MAX_OBJECT_SIZE));
		}
		FileChannel sourceChannel = null;
		try {
			sourceChannel = new FileInputStream(file).getChannel();
			// Passes task index -1 and a null upload id, as the single-shot path of the
			// multithreaded method does. The caller's MD5 and custom headers are passed on.
			UploadTask task = new UploadTask(-1, session, config, strategy, bucketName,
				objectName, storageTier, null, sourceChannel, offset, length, md5Base64Encoded,
				calculateMD5, customHeaders, result);
			return task.call();
		} catch (ObjectStorageException e) {
			// Exception details are pre-qualified within source
			throw e;
		} catch (IOException e) {
			// Wraps IOException, such as a FileNotFoundException from opening the file, and
			// includes its message in the detail.
			String error = String.format("Object %s in bucket %s will not be created: %s",
				objectName, bucketName, e.getMessage());
			log.error(error);
			throw new ObjectStorageException("Object upload error : IOException", e, error);
		} finally {
			// The channel is closed whether the task succeeded or threw.
			LibraryServerIOUtilities.closeChannelIgnoreException(sourceChannel);
		}
	}

	/**
	 * Processes active asynchronous upload operations. Completed futures are removed and their
	 * results added to the successfulSegments or failedSegments collections based on whether they
	 * succeeded or failed.
	 *
	 * @param activeSegments Collection of proceeding futures
	 * @param successfulSegments List of successful part uploads
	 * @param failedSegments List of failed uploads
	 * @param waitForCompletion If set to true then the underlying call to get() will result in the
	 * calling thread blocking until each segment completes the upload or throws an exception
	 * @return Flag indicating if any active futures processed. Can usually be used as a simple
	 * condition to sleep a thread while waiting for a free slot.
	 * @throws ExecutionException
	 * @throws InterruptedException
	 * @throws TimeoutException
	 */
	private static boolean processActiveUploadFutures(List<Future<UploadResult>> activeSegments,
		List<UploadResult> successfulSegments, List<UploadResult> failedSegments,
		boolean waitForCompletion)
		throws ExecutionException, InterruptedException, TimeoutException
	{
		// In non-blocking mode only futures that are already done are read. In blocking mode each
		// future is waited on in list order, up to one day each.
		boolean elementRemoved = false;
		Iterator<Future<UploadResult> > it = activeSegments.iterator();
		while (it.hasNext()) {
			Future<UploadResult> f = it.next();
			UploadResult result = null;
			if (waitForCompletion) {
				// A timeout throws TimeoutException out of the loop and leaves the rest of the
				// list untouched.
				result = f.get(1L, TimeUnit.DAYS);
			} else if (f.isDone()) {
				// get() on a done future returns at once, but a task exception surfaces as
				// ExecutionException and ends the pass.
				result = f.get();
			}
			// A future that yields a null UploadResult stays in the list and frees no slot.
			if (result != null) {
				// Removing through the iterator allows elements to be dropped mid-iteration
				// without a ConcurrentModificationException.
				it.remove();
				elementRemoved = true;
				// Results are sorted by their own success flag. A task that threw never reaches
				// this point because get() rethrew.
				if (result.isUploadSuccess()) {
					successfulSegments.add(result);
				} else {
					failedSegments.add(result);
					log.error(String.format(
						"Multipart part upload failed for part %d associated with uploadid %s for object name %s "
							+ "in bucket %s", result.getTaskIndex(), result.getUploadId(), result.getObjectName(),
							result.getBucketName()));
				}
			}
		}
		// True when at least one future was taken out, which means a slot in the window was freed.
		return elementRemoved;
	}

	/**
	 * Cancels all incomplete futures, forcing an interrupt.
	 *
	 * @param activeSegments List of proceeding futures pending event.
	 */
	private static void cancelSegmentUploadTasks(List<Future<UploadResult>> activeSegments)
	{
		// cancel(true) interrupts tasks that are still running and has no effect on futures
		// already done. Running it over the whole list after a normal drain therefore changes
		// nothing.
		for (Future<UploadResult> f : activeSegments) {
			try {
				f.cancel(true);
			} catch (Exception e) {
				// Suppressing exceptions on cancel
			}
		}
	}

	/**
	 * Takes the window size, part size and maximum object size from the config.
	 */
	public static MultipartChunkedUploader createMultipartChunkedUploader(ISession session,
		ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName,
		String objectName, ExecutorService threadPool, boolean calculateMD5,
		Map<String, String> metadata, Map<String, String> segmentPartCustomHeaders, UploadResult result)
	{
		return createMultipartChunkedUploader(session, config, strategy, bucketName, objectName,
			threadPool, config.getMaxThreadsPerUpload(), config.getPartSize(), config.getMaxObjectSize(),
			calculateMD5, metadata, segmentPartCustomHeaders, result);
	}

	public static MultipartChunkedUploader createMultipartChunkedUploader(ISession session,
		ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName,
		String objectName, ExecutorService threadPool, int concurrentUploads, int partSize,
		long maxObjectSize, boolean calculateMD5, Map<String, String> metadata,
		Map<String, String> segmentPartCustomHeaders, UploadResult result)
	{
		if (result == null) {
			result = new UploadResult();
		}
		// The multipart upload is created on the server before any data is written, with no
		// storage tier. Every uploader returned here therefore holds a live upload id that commit
		// or abort must end.
		MultipartUpload m = createMultipartUpload(session, config, strategy, bucketName,
			objectName, metadata);
		String uploadId = m.getUploadId();
		return new MultipartChunkedUploader(session, config, strategy, bucketName, objectName, uploadId,
			calculateMD5, segmentPartCustomHeaders, partSize, concurrentUploads, maxObjectSize,
			threadPool, result);
	}

	/**
	 * Turns bytes written to its OutputStream into parts of partSize bytes. Each part is submitted
	 * to the pool as soon as it fills, with at most maxConcurrentUploads in flight. commit flushes
	 * the last partial part, waits for all parts and commits them, while abort cancels outstanding
	 * tasks and ends the server upload.
	 */
	public static class MultipartChunkedUploader
	{
		private ISession m_session;
		private ObjectStorageClientConfig m_config;
		private IRetryStrategy m_strategy;
		private String m_bucketName;
		private String m_objectName;
		private String m_uploadId;
		private boolean m_calculateMD5;
		private Map<String, String> m_segmentPartCustomHeaders;
		private int m_partSize;
		/**
		 * Size of the window of in-flight part futures. uploadPart waits whenever the list reaches
		 * this size.
		 */
		private int m_maxConcurrentUploads;
		/**
		 * A value of 0 or less turns off the size check in uploadPart.
		 */
		private long m_maxObjectSize;
		/**
		 * Number of the last part submitted. Because parts are numbered from 1, it is also the
		 * part count that commit expects.
		 */
		private int m_currentPartNum = 0;
		private ExecutorService m_threadPool;

		/**
		 * Futures still in flight. Entries leave only through processActiveUploadFutures or are
		 * cancelled in commit and abort.
		 */
		private List<Future<UploadResult> > m_activeSegments = new LinkedList<Future<UploadResult> >();
		// Tracks the successful multipart upload segments for possible commit
		private List<UploadResult> m_successfulSegments = new ArrayList<UploadResult>();
		// Tracks the failed multipart upload segments which will trigger a cancel / abort of the
		// multipart upload
		private List<UploadResult> m_failedSegments = new LinkedList<UploadResult>();
		private MultipartChunkingOutputStream m_stream;
		/**
		 * Whole-stream MD5, created only when calculateMD5 is true. It is fed part by part in
		 * submission order, which is the order the bytes were written.
		 */
		private MessageDigest m_digestor;
		/**
		 * commit replaces this with the instance returned by commitMultipartUpload, and that
		 * instance is what commit returns.
		 */
		private UploadResult m_result;

		MultipartChunkedUploader(ISession session, ObjectStorageClientConfig config,
			IRetryStrategy strategy, String bucketName, String objectName, String uploadId,
			boolean calculateMD5, Map<String, String> segmentPartCustomHeaders, int partSize,
			int concurrentUploads, long maxObjectSize, ExecutorService threadPool, UploadResult result)
		{
			m_session = session;
			m_config = config;
			m_strategy = strategy;
			m_bucketName = bucketName;
			m_objectName = objectName;
			m_uploadId = uploadId;
			m_calculateMD5 = calculateMD5;
			m_segmentPartCustomHeaders = segmentPartCustomHeaders;
			m_partSize = partSize;
			m_maxConcurrentUploads = concurrentUploads;
			m_maxObjectSize = maxObjectSize;
			m_threadPool = threadPool;
			m_stream = new MultipartChunkingOutputStream();
			// MD5 is a digest every Java platform must provide, so a lookup failure is turned into
			// an unchecked IllegalStateException.
			if (calculateMD5) {
				try {
					m_digestor = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException e) {
					// Shouldn't actually be possible
					throw new IllegalStateException(e);
				}
			}
			m_result = result;
		}

		/**
		 * The caller writes data here. Closing this stream does nothing, so only commit or abort
		 * ends the upload.
		 */
		public OutputStream getOutputStream()
		{
			return m_stream;
		}

		public UploadResult commit()
		{
			// Captured before the stream is released so that it remains available for error reporting
			long streamDataProcessed = 0L;
			try {
				// The inner try/finally always cancels leftover tasks and closes the stream. The
				// outer catch turns any failure into an abort plus a detailed
				// ObjectStorageException.
				try {
					// Upload any fraction of a part
					m_stream.uploadPart();
					// Wait for all outstanding uploads to complete
					processActiveUploadFutures(m_activeSegments, m_successfulSegments,
						m_failedSegments, true);
					// Any failed part fails the commit. The thrown exception reaches the outer
					// catch, which aborts the upload id.
					if (m_failedSegments.size() > 0) {
						// One segment failure is sufficient cause to fail.
						StringBuilder sb = new StringBuilder();
						sb.append("Errors encountered performing streaming chunked multipart upload.");
						sb.append("\n");
						sb.append(String.format("[Failed Segment Part Count %d]", m_failedSegments.size()));
						for (UploadResult failure : m_failedSegments) {
							sb.append("\n").append(failure.toString());
						}
						String errorContent = sb.toString();
						throw new ObjectStorageException("Multipart chunked upload error", errorContent);
					} else {
						String md5ChecksumHex = null;
						String md5ChecksumBase64 = null;
						if (m_calculateMD5) {
							// digest() completes and resets the digestor, giving a checksum over
							// every submitted byte in write order.
							byte[] digest = m_digestor.digest();
							md5ChecksumHex = LibraryServerIOUtilities.toHex(digest);
							md5ChecksumBase64 = LibraryServerIOUtilities.toBase64String(digest);
							m_result.setComputedMD5InBase64(md5ChecksumBase64);
						}
						// The expected count is m_currentPartNum. With 10 bytes written and
						// partSize 4, parts of 4, 4 and 2 bytes give m_currentPartNum 3, and the
						// commit checks parts 1, 2 and 3. With nothing written, the list is empty
						// and the expected count is 0.
						m_result = commitMultipartUpload(m_session, m_config, m_strategy,
							m_bucketName, m_objectName, m_uploadId, m_successfulSegments,
							m_currentPartNum, m_result);
						if (m_result.isUploadSuccess()) {
							// Explicitly setting the source object size based on the stream data processed
							m_result.setSourceSize(m_stream.streamDataProcessed);
							if (log.isDebug()) {
								log.debug(String
									.format("Streaming chunked multipart upload for object %s in bucket %s "
										+ "comprising %d segments associated with upload id %s "
										+ "completed successfully. Size of data sent: %d bytes; Checksum: %s",
										m_objectName, m_bucketName, m_successfulSegments.size(),
										m_uploadId, m_stream.streamDataProcessed, md5ChecksumHex));
							}
						}
					}
					return m_result;
				} finally {
					// Guarantee that any outstanding tasks are cancelled
					cancelSegmentUploadTasks(m_activeSegments);

					if (m_stream != null) {
						// Copied before the field is nulled, because the catch block below still
						// needs the count for its detail.
						streamDataProcessed = m_stream.streamDataProcessed;
						try {
							m_stream.close();
							m_stream = null;
						} catch (IOException e) {
							// Suppressing exceptions
						}
					}
				}
			} catch (ObjectStorageException | InterruptedException | ExecutionException | TimeoutException e) {
				// If exception raised during chunked multi-threaded portion and upload id exists then
				// abort the multipart
				if (m_uploadId != null) {
					// Abort failures are swallowed so the original error is the one rethrown.
					try {
						abortMultipartUpload(m_session, m_config, m_strategy, m_bucketName, m_objectName,
							m_uploadId);
					} catch (Exception e1) {
						// Suppressing exceptions
					}
				}
				// Ensure that the error has enough details to facilitate support.
				ObjectStorageException cloudEx = null;
				// The ExecutionException cause is unwrapped as in the file driver, keeping the
				// task's transaction id, status and reason.
				if (e instanceof ObjectStorageException) {
					cloudEx = (ObjectStorageException)e;
				} else if ((e instanceof ExecutionException) && (e.getCause() != null)
						&& (e.getCause() instanceof ObjectStorageException)) {
					cloudEx = (ObjectStorageException)e.getCause();
				}
				String details = String
					.format("[Bucket %s] [Object %s] [Upload id %s] "
						+ "[Number of segments successfully sent %d] [Stream data processed %d]",
						m_bucketName, m_objectName, m_uploadId, m_successfulSegments.size(),
						streamDataProcessed);
				StringBuilder sb = new StringBuilder();
				sb.append("Exception encountered performing streaming chunked multipart upload.");
				sb.append("\n");
				sb.append(details);
				sb.append("\n");
				if (cloudEx != null) {
					sb.append(cloudEx.toStringForLocalTracing(true));
				} else {
					sb.append((log.isDebug() || m_config.isMiniStackTraceStoredInExceptionDetail()) ?
							ObjectStorageGenericUtilities.getMiniStackTrace(e) : e.toString());
				}
				String errorContent = sb.toString();
				if (cloudEx != null) {
					throw new ObjectStorageException("Multipart chunked upload error", cloudEx,
							cloudEx.getTransactionId(), cloudEx.getHttpStatusCode(),
							cloudEx.getStatusReason(), errorContent);
				} else {
					throw new ObjectStorageException("Multipart chunked upload error", e, errorContent);
				}
			}
		}

		/**
		 * Can be called instead of commit. It cancels in-flight parts, sends the DELETE, then
		 * closes the stream, swallowing every error along the way.
		 */
		public void abort()
		{
			// Cancel outstanding tasks
			cancelSegmentUploadTasks(m_activeSegments);
			// Abort the multipart upload
			if (m_uploadId != null) {
				try {
					abortMultipartUpload(m_session, m_config, m_strategy, m_bucketName, m_objectName,
						m_uploadId);
				} catch (Exception e) {
					// Suppressing exceptions
				}
			}
			if (m_stream != null) {
				try {
					m_stream.close();
					m_stream = null;
				} catch (IOException e) {
					// Suppressing exceptions
				}
			}
		}

		/**
		 * Buffers written bytes in partData and hands each full buffer to uploadPart, which
		 * submits it as a part and starts a fresh buffer. As a non-static inner class, it reads
		 * the enclosing uploader's fields and lists directly.
		 */
		private class MultipartChunkingOutputStream extends OutputStream
		{
			/**
			 * Counts bytes handed to submitted tasks, not bytes the service has confirmed.
			 */
			private long streamDataProcessed = 0;
			/**
			 * Next free slot in partData. It equals partData.length only between a copy that fills
			 * the buffer and the upload that follows.
			 */
			private int partDataIndex = 0;
			private byte partData[];

			private MultipartChunkingOutputStream()
			{
				// Every buffer, including the ones allocated later, is exactly m_partSize bytes.
				partData = new byte[m_partSize];
			}

			@Override
			public void write(int b) throws IOException
			{
				// Holds because every write that fills the buffer uploads it and replaces it
				// before returning.
				assert (partDataIndex < partData.length);
				// Only the lower 8 bits of b are kept
				partData[partDataIndex++] = (byte)b;
				// OutputStream.write declares only IOException, so the checked exceptions from
				// waiting on futures are converted by convertException.
				try {
					uploadPartIfRequired();
				} catch (ExecutionException | InterruptedException | TimeoutException e) {
					convertException(e);
				}
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException
			{
				// For example, with partSize 4 and partDataIndex 3, writing 6 bytes copies 1 byte
				// and uploads, copies 4 bytes and uploads, then copies 1 byte, leaving
				// partDataIndex at 1.
				int arrayIndex = off;
				int arrayEndIndexExclusive = off + len;
				while (arrayIndex < arrayEndIndexExclusive) {
					// Each copy is bounded both by the input left to copy and by the free space in
					// the buffer.
					int numBytesToCopy = Math.min(arrayEndIndexExclusive - arrayIndex,
						partData.length - partDataIndex);
					// Copy as much of the caller buffer as fits into the remaining part data
					System.arraycopy(b, arrayIndex, partData, partDataIndex, numBytesToCopy);
					partDataIndex += numBytesToCopy;
					arrayIndex += numBytesToCopy;
					// Checked after every copy, so a full buffer is uploaded before any more bytes
					// are copied in.
					try {
						uploadPartIfRequired();
					} catch (ExecutionException | InterruptedException | TimeoutException e) {
						convertException(e);
					}
				}
			}

			/**
			 * If the partData array is full, this method will upload it as a part and reset the
			 * data index counter to 0.
			 *
			 */
			private void uploadPartIfRequired() throws ExecutionException, InterruptedException,
				TimeoutException
			{
				// Perform sanity
				assert (partDataIndex <= partData.length);
				// Check whether the part data array has been filled
				if (partDataIndex == partData.length) {
					// Only a completely full buffer triggers an upload here. A partial buffer
					// waits for more writes or for commit.
					uploadPart();
				}
			}

			/**
			 * Manages the progress of proceeding multi-part threads and submits a new one if possible.
			 *
			 */
			private void uploadPart() throws ExecutionException, InterruptedException,
				TimeoutException
			{
				// Do not trigger a part upload if no current data available
				if (partDataIndex == 0) {
					// An empty buffer submits nothing. Commit after an exact multiple of partSize,
					// or on an empty stream, therefore adds no extra part.
					return;
				}
				// Check if any of the upload tasks finished. If at max pool then wait until futures
				// available for execution.
				while (m_activeSegments.size() == m_maxConcurrentUploads) {
					// m_activeSegments Collection should only have elements removed, no need to clone.
					boolean jobRemoved = processActiveUploadFutures(m_activeSegments,
						m_successfulSegments, m_failedSegments, false);
					// Polls the window every second until a slot frees. An ExecutionException from
					// a finished failed task propagates out of write.
					if (!jobRemoved) {
						Thread.sleep(1000L);
					}
				}
				// Checked before submission. With m_maxObjectSize 1000, 900 bytes already
				// submitted and a 200-byte part, 1100 exceeds the limit, nothing is sent, and the
				// unchecked exception leaves write unchanged.
				if ((m_maxObjectSize > 0) && ((streamDataProcessed + partDataIndex) > m_maxObjectSize)) {
					String msg = String.format("Size of stream has exceeded max object size %d.",
						m_maxObjectSize);
					throw new ObjectStorageException(msg);
				}
				// Update the whole stream digest and compute a checksum for this part
				String partChecksum = null;
				// The whole-stream digest is fed exactly this part's bytes. A separate digest
				// gives the part's own Base64 MD5, which is passed to the task as that part's
				// checksum.
				if (m_calculateMD5) {
					// Calculate MD5 for partial data
					m_digestor.update(partData, 0, partDataIndex);
					// Calculate MD5 for chunked data
					MessageDigest partDigestor;
					try {
						partDigestor = MessageDigest.getInstance("MD5");
						partDigestor.update(partData, 0, partDataIndex);
						partChecksum = LibraryServerIOUtilities.toBase64String(partDigestor.digest());
					} catch (NoSuchAlgorithmException e) {
						// Not expecting to happen unless other libraries break
						throw new IllegalStateException(e);
					}
				}
				// ByteArrayInputStream keeps a reference to partData rather than a copy, which is
				// why a new buffer is allocated after submission.
				ByteArrayInputStream bais = new ByteArrayInputStream(partData, 0, partDataIndex);
				// Increment this counter prior to part upload task submission.
				// Multipart part numbers are based on a 1-based index (Part 1 is first part)
				m_currentPartNum++;
				int submitAttempts = 0;
				while (true) {
					try {
						UploadResult segmentUploadResult = new UploadResult();
						segmentUploadResult.setSegmentSize(partDataIndex);
						// calculateMD5 is passed as false because the part checksum was computed
						// above. The task reads from the in-memory stream rather than from a file.
						UploadTask task = new UploadTask(m_currentPartNum, m_session, m_config,
							m_strategy, m_bucketName, m_objectName, m_uploadId, bais, partDataIndex,
							partChecksum, false, m_segmentPartCustomHeaders, segmentUploadResult);
						Future<UploadResult> f = m_threadPool.submit(task);
						m_activeSegments.add(f);
						// The byte counter advances only once submission has succeeded.
						streamDataProcessed += partDataIndex;

						// On successful submission, exit
						break;
					} catch (java.util.concurrent.RejectedExecutionException e) {
						// A rejection is retried with 2-second waits up to
						// getMaximumAttemptsToQueueTask attempts, then rethrown, matching the file
						// driver.
						submitAttempts++;
						if (submitAttempts >= m_config.getMaximumAttemptsToQueueTask()){
							throw e;
						}
						// Try waiting 2 seconds and try again
						Thread.sleep(2000);
					}
				}
				// New array for next upload - upload task above references original and could be race
				// condition otherwise
				partData = new byte[m_partSize];
				// Reset so that the next write starts the new part at index 0.
				partDataIndex = 0;
			}

			/**
			 * A caller or wrapper that closes the stream neither commits nor aborts the upload.
			 */
			@Override
			public void close() throws IOException
			{
				// Don't do anything, defer close until commit or abort
			}

			/**
			 * Called only with ExecutionException, InterruptedException or TimeoutException, and
			 * each branch throws. ObjectStorageException leaves this IOException-declaring method
			 * without a declaration, so it is unchecked.
			 */
			private void convertException(Exception e) throws IOException
			{
				if (e instanceof ExecutionException) {
					if ((e.getCause() != null) && (e.getCause() instanceof ObjectStorageException)) {
						// A service error raised by a part task is rethrown unchanged, so its own
						// details reach the writer.
						throw (ObjectStorageException)e.getCause();
					}
					throw new ObjectStorageException(
						"Exception encountered as part of chunked multipart upload", e);
				} else if (e instanceof InterruptedException) {
					// An interrupt becomes a plain IOException that keeps the InterruptedException
					// as its cause.
					throw new IOException("Thread interrupted", e);
				} else if (e instanceof TimeoutException) {
					throw new ObjectStorageException(
						"TimeoutException seen as part of chunked multipart upload", e);
				}
			}
		}
	}

	/**
	 * Logs each stream operation and its result, tagged with a per-instance id, so interleaved
	 * logs from concurrent uploads can be told apart. The no-argument read() is not overridden:
	 * FilterInputStream.read() goes straight to the wrapped stream and is not logged, while
	 * read(byte[]) routes through the logged three-argument read.
	 */
	public static class DebugInputStream extends FilterInputStream {
		public static final String prefix = "DebugInputStream";

		/**
		 * Shared by all instances. getAndIncrement gives each instance a distinct id even when
		 * several are constructed concurrently.
		 */
		static final AtomicLong NEXT_ID = new AtomicLong(0L);

		final long id;

		public DebugInputStream(InputStream in) {
			super(in);
			this.id = NEXT_ID.getAndIncrement();
			String method = "constructor";
			// These messages go to log.debug without the isDebug() guard used elsewhere in this
			// file.
			log.debug(String.format("%s#%d " + method + " invoked.", prefix, this.id));
		}

		@Override
		public int available() throws IOException {
			String method = "available()";
			log.debug(String.format("%s#%d " + method + " triggered.", prefix, this.id));
			int value = super.available();
			log.debug(String.format("%s#%d " + method + " result: %d", prefix, this.id, value));
			return value;
		}

		@Override
		public void close() throws IOException {
			String method = "close()";
			log.debug(String.format("%s#%d " + method + " triggered.", prefix, this.id));
			super.close();
		}

		@Override
		public synchronized void mark(int readlimit) {
			String method = "mark(int readlimit)";
			log.debug(String.format("%s#%d " + method + " triggered with value: %d", prefix, this.id, readlimit));
			super.mark(readlimit);

		}

		@Override
		public boolean markSupported() {
			String method = "markSupported()";
			log.debug(String.format("%s#%d " + method + " triggered.", prefix, this.id));
			boolean value = super.markSupported();
			log.debug(String.format("%s#%d " + method + " result: %b", prefix, this.id, value));
			return value;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			String method = "read(byte[] b, int off, int len)";
			// Arguments are logged before the read and the returned count after it, so a blocked
			// read shows only the first message.
			log.debug(String.format("%s#%d " + method + " triggered with b.length=%d, off=%d, len=%d.", prefix, this.id, b.length, off, len));
			int value = super.read(b, off, len);
			log.debug(String.format("%s#%d " + method + " result: %d", prefix, this.id, value));
			return value;
		}

		@Override
		public synchronized void reset() throws IOException {
			String method = "reset()";
			log.debug(String.format("%s#%d " + method + " triggered.", prefix, this.id));
			super.reset();
		}

		@Override
		public long skip(long n) throws IOException {
			String method = "skip(long n)";
			log.debug(String.format("%s#%d " + method + " triggered with value: %d", prefix, this.id, n));
			long value = super.skip(n);
			log.debug(String.format("%s#%d " + method + " result: %d", prefix, this.id, value));
			return value;
		}
	}

	/**
	 * Exposes the byte window [fileChannelOffset, fileChannelOffset + streamSize) of a FileChannel
	 * as an InputStream. It uses positional reads, which do not move the channel's own position,
	 * so several of these streams can read different ranges of one channel. mark and reset simply
	 * record and restore an absolute offset.
	 */
	public static class FileSegmentInputStream extends InputStream {
		private final FileChannel fileChannel;
		/**
		 * startingOffset and streamSize fix the window. currentOffset is the absolute channel
		 * position of the next byte to read.
		 */
		private long startingOffset;
		private long streamSize;
		private long currentOffset;
		private long markOffset;

		public FileSegmentInputStream(FileChannel fileChannel, long fileChannelOffset, long streamSize) {
			this.fileChannel = fileChannel;
			this.startingOffset = fileChannelOffset;
			this.streamSize = streamSize;
			this.currentOffset = fileChannelOffset;
			// The mark starts at the beginning of the window, so reset before any mark rewinds to
			// the segment start.
			this.markOffset = fileChannelOffset;
		}

		/**
		 * Reads a single byte from the stream.
		 *
		 * @return the byte read, or -1 at the end of the segment
		 * @throws IOException
		 */
		public int read() throws IOException {
			// Delegates to the array read with a one-byte buffer, allocated on every call.
			byte b[] = new byte[1];
			int count = this.read(b, 0, 1);

			return (count == -1) ? -1 : b[0] & 0xff; // convert to unsigned byte value as an integer
		}

		public int read(byte[] b) throws IOException {
			return this.read(b, 0, b.length);
		}

		public int read(byte[] buffer, int offset, int length) throws IOException {
			// Follows the InputStream.read contract: NullPointerException for a null buffer,
			// IndexOutOfBoundsException for a bad range, and 0 for a zero-length request.
			if (buffer == null) {
				throw new NullPointerException();
			} else if ((offset < 0) || (length < 0) || (length > buffer.length - offset)) {
				throw new IndexOutOfBoundsException();
			} else if (length == 0) {
				return 0;
			}

			// Clamps the request to what remains of the window. For example, startingOffset 100,
			// streamSize 50 and currentOffset 140 leave 10 bytes, so a 64-byte request reads at
			// most 10.
			length = (int)Math.min(this.startingOffset + this.streamSize - this.currentOffset, length);
			if (length == 0) {
				// The window is used up, so the stream reports end of data even if the file
				// continues.
				return -1;
			}

			// The wrapped view makes the channel write directly into buffer[offset, offset +
			// length).
			ByteBuffer bb = ByteBuffer.wrap(buffer, offset, length);

			int totalRead = 0;
			while (length > 0) {
				// A positional read at currentOffset. A result of 0 simply loops and tries again.
				int read = this.fileChannel.read(bb, this.currentOffset);

				// End of file before the window ends stops early, and the bytes read so far are
				// returned.
				if (read == -1) {
					break;
				}

				if (read > 0) {
					this.currentOffset += read;
					totalRead += read;
					length -= read;
				}
			}

			return totalRead != 0 ? totalRead : -1; // -1 is EOF
		}

		public boolean markSupported() {
			return true;
		}

		/**
		 * Sets the internal offset for {@link #reset()}.
		 *
		 * @param readlimit
		 */
		public void mark(int readlimit) {
			// readlimit is ignored. The data is re-read from the channel, so the mark stays valid
			// however far the stream advances.
			this.markOffset = this.currentOffset;
		}

		/**
		 * Resets the offset for the next {@link #read()} to the marked position.
		 *
		 * @throws IOException
		 */
		public void reset() throws IOException {
			// Moves back to the marked offset, which may be the segment start if mark was never
			// called.
			this.currentOffset = this.markOffset;
		}

		/**
		 * Returns the shared channel itself, which is the same channel every other stream over it
		 * reads from.
		 */
		public FileChannel getFileChannel() {
			return fileChannel;
		}
	}

}
