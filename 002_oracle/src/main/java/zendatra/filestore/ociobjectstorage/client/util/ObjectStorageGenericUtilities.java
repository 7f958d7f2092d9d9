package zendatra.filestore.ociobjectstorage.client.util;

import zendatra.filestore.ociobjectstorage.client.ObjectStorageClientConfig;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageBucketExistsException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageBucketNotEmptyException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageBucketNotFoundException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageBucketServiceException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageForceDeleteBucketException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageMultipartObjectServiceException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageObjectNotFoundException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageObjectServiceException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageServiceException;
import zendatra.filestore.ociobjectstorage.client.model.BucketObjectPair;
import zendatra.filestore.ociobjectstorage.client.model.ObjectStorageBucket;
import zendatra.filestore.ociobjectstorage.client.model.ObjectStorageBulkOperationResults;
import zendatra.filestore.ociobjectstorage.client.model.ObjectStorageObject;
import zendatra.filestore.ociobjectstorage.client.model.ObjectStorageObjectMetadata;
import zendatra.server.libserver.util.JRF;
import zendatra.server.libserver.util.LibraryServerIOUtilities;
import zendatra.server.libserver.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import oracle.objectstorage.api.ApiConstants;
import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.ISession;
import oracle.objectstorage.api.beans.Bucket;
import oracle.objectstorage.api.beans.BucketListing;
import oracle.objectstorage.api.beans.BucketSummary;
import oracle.objectstorage.api.beans.CopyObjectDetails;
import oracle.objectstorage.api.beans.CreateBucketDetails;
import oracle.objectstorage.api.beans.MultipartUpload;
import oracle.objectstorage.api.beans.MultipartUploadListing;
import oracle.objectstorage.api.beans.MultipartUploadPartListing;
import oracle.objectstorage.api.beans.MultipartUploadPartSummary;
import oracle.objectstorage.api.beans.NamespaceMetadata;
import oracle.objectstorage.api.beans.ObjectLifecyclePolicy;
import oracle.objectstorage.api.beans.ObjectLifecycleRule;
import oracle.objectstorage.api.beans.ObjectListing;
import oracle.objectstorage.api.beans.ObjectSummary;
import oracle.objectstorage.api.beans.PreauthenticatedRequest;
import oracle.objectstorage.api.beans.PreauthenticatedRequestListing;
import oracle.objectstorage.api.beans.PreauthenticatedRequestSummary;
import oracle.objectstorage.api.beans.RenameObjectDetails;
import oracle.objectstorage.api.beans.ReplicationPolicy;
import oracle.objectstorage.api.beans.ReplicationPolicyListing;
import oracle.objectstorage.api.beans.ReplicationPolicySummary;
import oracle.objectstorage.api.beans.ReplicationSource;
import oracle.objectstorage.api.beans.ReplicationSourceListing;
import oracle.objectstorage.api.beans.RestoreObjectsDetails;
import oracle.objectstorage.api.beans.RetentionRule;
import oracle.objectstorage.api.beans.RetentionRuleCollection;
import oracle.objectstorage.api.beans.RetentionRuleSummary;
import oracle.objectstorage.api.beans.UpdateBucketDetails;
import oracle.objectstorage.api.beans.UpdateObjectStorageTierDetails;
import oracle.objectstorage.api.beans.WorkRequest;
import oracle.objectstorage.api.beans.WorkRequestError;
import oracle.objectstorage.api.beans.WorkRequestErrorListing;
import oracle.objectstorage.api.beans.WorkRequestListing;
import oracle.objectstorage.api.beans.WorkRequestLogEntry;
import oracle.objectstorage.api.beans.WorkRequestLogEntryListing;
import oracle.objectstorage.api.beans.WorkRequestSummary;
import oracle.objectstorage.api.delete.IDeleteBucketReply;
import oracle.objectstorage.api.delete.IDeleteLifecyclePolicyReply;
import oracle.objectstorage.api.delete.IDeleteMultipartReply;
import oracle.objectstorage.api.delete.IDeleteObjectReply;
import oracle.objectstorage.api.delete.IDeletePreAuthenticatedRequestReply;
import oracle.objectstorage.api.delete.IDeleteReplicationPolicyReply;
import oracle.objectstorage.api.delete.IDeleteRetentionRuleReply;
import oracle.objectstorage.api.delete.IDeleteWorkRequestReply;
import oracle.objectstorage.api.get.IGetBucketListReply;
import oracle.objectstorage.api.get.IGetBucketReply;
import oracle.objectstorage.api.get.IGetLifecyclePolicyReply;
import oracle.objectstorage.api.get.IGetMultipartListReply;
import oracle.objectstorage.api.get.IGetMultipartPartListReply;
import oracle.objectstorage.api.get.IGetNamespaceMetadataReply;
import oracle.objectstorage.api.get.IGetNamespaceReply;
import oracle.objectstorage.api.get.IGetObjectListReply;
import oracle.objectstorage.api.get.IGetPreAuthenticatedRequestListReply;
import oracle.objectstorage.api.get.IGetPreAuthenticatedRequestReply;
import oracle.objectstorage.api.get.IGetReplicationPolicyListReply;
import oracle.objectstorage.api.get.IGetReplicationPolicyReply;
import oracle.objectstorage.api.get.IGetReplicationSourceListReply;
import oracle.objectstorage.api.get.IGetRetentionRuleListReply;
import oracle.objectstorage.api.get.IGetRetentionRuleReply;
import oracle.objectstorage.api.get.IGetWorkRequestErrorsReply;
import oracle.objectstorage.api.get.IGetWorkRequestLogsReply;
import oracle.objectstorage.api.get.IGetWorkRequestReply;
import oracle.objectstorage.api.get.IGetWorkRequestsListReply;
import oracle.objectstorage.api.head.IHeadBucketReply;
import oracle.objectstorage.api.head.IHeadObjectReply;
import oracle.objectstorage.api.header.Header;
import oracle.objectstorage.api.http.Status;
import oracle.objectstorage.api.post.IPostBucketReply;
import oracle.objectstorage.api.post.IPostCopyObjectReply;
import oracle.objectstorage.api.post.IPostMakeWritableBucketReply;
import oracle.objectstorage.api.post.IPostPreAuthenticatedRequestReply;
import oracle.objectstorage.api.post.IPostReencryptBucketReply;
import oracle.objectstorage.api.post.IPostRenameObjectReply;
import oracle.objectstorage.api.post.IPostReplicationPolicyReply;
import oracle.objectstorage.api.post.IPostRestoreObjectsReply;
import oracle.objectstorage.api.post.IPostRetentionRuleReply;
import oracle.objectstorage.api.post.IPostUpdateObjectStorageTierReply;
import oracle.objectstorage.api.put.IPutLifecyclePolicyReply;
import oracle.objectstorage.api.put.IPutRetentionRuleReply;
import oracle.objectstorage.api.retry.IRetryStrategy;
import oracle.objectstorage.api.retry.RetryException;

/**
 * Various static utility methods for OCI Object Storage.
 *
 * All methods on this class might throw a RuntimeException type. All these
 * runtime exceptions will be subtypes of the ObjectStorageException.
 * <br>
 * The best practice for callers of these methods is to catch and handle the
 * ObjectStorageException type, and add a general catch Exception or
 * Throwable statement to handle any of the RuntimeException (ensuring to
 * check the result type).
 *
 * @see ObjectStorageException
 * @see ObjectStorageServiceException
 */
public class ObjectStorageGenericUtilities implements ApiConstants
{
	/**
	 * Shared by every method. All debug output is wrapped in isDebug checks, so headers, status
	 * codes and detailed messages are only formatted when debug logging is on and cost nothing
	 * otherwise.
	 */
	static private Logger log = Logger.getLogger(ObjectStorageGenericUtilities.class.getPackage().getName(), "ociobjectstorage");

	/**
	 * Get the namespace for the user's tenancy.
	 * <br>
	 * ObjectStorageServiceException will throw if an error occurs.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @return the namespace string
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public String getNamespace(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy) throws ObjectStorageServiceException
	{
		String namespace = null;
		IGetNamespaceReply reply = null;
		try
		{
			// The namespace endpoint takes no namespace argument, so unlike most methods here
			// nothing is read from config before the call; config is only consulted for the
			// mini-stack-trace flag on the failure path.
			reply = session.get().retry(strategy).namespace().send();

			if (log.isDebug())
			{
				// The success word is joined into the format string before String.format runs, so
				// the only placeholder left is the one for the response headers.
				log.debug(String.format("getNamespace - GET request for namespace name " +
					(reply.isSuccessful() ? "succeeded" : "failed") + ". Response headers\n:%s",
					reply.getHeaders().toString()));
			}

			// A non-2xx reply becomes a plain ObjectStorageException carrying the reply. It is
			// thrown inside the try, but it is neither a RetryException nor an
			// InterruptedException, so it passes the catch untouched and reaches the caller
			// directly; the same holds for every status-based throw in this class.
			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("getNamespace - Namespace GET error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageException("Namespace lookup error", reply);
			}

			namespace = reply.unmarshalJsonResponseBody();
		}
		catch (RetryException | InterruptedException e)
		{
			// Reached only when the request could not complete, for example when the retry
			// strategy gives up or the waiting thread is interrupted. The call always throws, so
			// control never falls through to the return with namespace still null.
			processRESTApiExecException("Namespace lookup failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return namespace;
	}

	/**
	 * Get Namespace metadata
	 *
	 * @see NamespaceMetadata
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Namespace to use for call. If not specified (null), namespace from config will be used.
	 * @return NamespaceMetadata of the namespace
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public NamespaceMetadata getNamespaceMetadata(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String namespaceName) throws ObjectStorageServiceException
	{
		// A null namespaceName falls back to the configured namespace, so the same call can read
		// the metadata of the caller's own namespace or of one passed in explicitly.
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}

		NamespaceMetadata namespaceMetadata = null;
		IGetNamespaceMetadataReply reply = null;
		try
		{
			// Passing a name to namespace(...) on the GET builder selects the metadata endpoint,
			// whereas getNamespace calls namespace() with no argument to ask which namespace the
			// caller belongs to.
			reply = session.get().retry(strategy).namespace(namespaceName).send();

			if (log.isDebug())
			{
				log.debug(String.format("getNamespaceMetadata - GET request for namespace metadata " +
					(reply.isSuccessful() ? "succeeded" : "failed") + ". Response headers\n:%s",
					reply.getHeaders().toString()));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("getNamespaceMetadata - namespace metadata GET error: " + reply.getContext().buildDetailedMessage());
				}

				// Uses the same message text as getNamespace, so only the reply carried by the
				// exception tells the two lookups apart.
				throw new ObjectStorageException("Namespace lookup error", reply);
			}

			// The body is unmarshalled straight into NamespaceMetadata; no further checks are done
			// on its fields.
			namespaceMetadata = reply.unmarshalJsonResponseBody();
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Namespace metadata retrieval failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return namespaceMetadata;
	}

	/**
	 * Retrieve an object in OCI Object Storage. If object exists in OCI Object Storage the
	 * details of the object will be returned.
	 *
	 * @see ObjectStorageObject
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket that points to containing document
	 * @param objectName Name of document in bucket
	 * @return Object of type ObjectStorageObject containing the object details
	 * @throws ObjectStorageObjectNotFoundException if the object is not found in OCI Object Storage
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public ObjectStorageObject getObject(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName, String objectName) throws ObjectStorageObjectNotFoundException, ObjectStorageServiceException
	{
		IHeadObjectReply headObjectReply = null;

		try
		{
			// The namespace always comes from config here, so this method cannot look at objects
			// in another namespace.
			String namespace = config.getNamespace();

			// A HEAD request is enough because every field of the returned ObjectStorageObject is
			// built from response headers; no object content is transferred.
			headObjectReply = session.head().retry(strategy).namespace(namespace).bucket(bucketName).object(objectName).send();

			if (log.isDebug())
			{
				log.debug(String.format("getObject - HEAD request for object %s in bucket  %s " +
					(headObjectReply.isSuccessful() ? "succeeded" : "failed") + ". Response headers\n:%s",
					objectName, bucketName, headObjectReply.getHeaders().toString()));
			}

			if (!headObjectReply.isSuccessful())
			{
				// A 404 maps to ObjectStorageObjectNotFoundException before the detailed message
				// is logged, so a missing object is reported quietly, while every other failure is
				// logged at debug and becomes ObjectStorageObjectServiceException.
				if (headObjectReply.getStatus() == Status.NOT_FOUND)
				{
					throw new ObjectStorageObjectNotFoundException(headObjectReply, bucketName, objectName);
				}

				if (log.isDebug())
				{
					log.debug("getObject - Object HEAD error: " + headObjectReply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageObjectServiceException("Object lookup error", headObjectReply, bucketName, objectName);
			}

			// Hands the successful reply to the private overload of the same name, which differs
			// only by its parameter types and does the header-to-model mapping.
			return getObject(bucketName, objectName, headObjectReply);
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Object lookup failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		// should never get here as process method will throw not return
		return null;
	}

	/**
	 * Builds the model purely from reply headers. Dates go through HttpDateUtils.parse, which
	 * returns null when no known format matches; Content-Length is parsed as a long, so that
	 * header has to be present and numeric for this method to succeed.
	 */
	private static ObjectStorageObject getObject(String bucket, String objectName, IReply reply)
	{
		ObjectStorageObject cloudObject = new ObjectStorageObject();
		cloudObject.setName(objectName);
		cloudObject.setBucket(bucket);
		// Last-Modified is an HTTP date, so it usually takes the RFC 2616 branch of
		// HttpDateUtils.parse rather than the ISO 8601 one.
		cloudObject.setLastModifiedDate(HttpDateUtils.parse(reply.getHeader(Header.lastModified)));
		cloudObject.setContentLength(Long.parseLong(reply.getHeader(Header.contentLength)));
		cloudObject.setETag(reply.getHeader(Header.eTag));
		cloudObject.setContentDisposition(reply.getHeader(Header.contentDisposition));
		cloudObject.setContentEncoding(reply.getHeader(Header.contentEncoding));
		cloudObject.setContentLanguage(reply.getHeader(Header.contentLanguage));
		cloudObject.setContentType(reply.getHeader(Header.contentType));
		cloudObject.setMD5(reply.getHeader(Header.contentMd5));
		cloudObject.setMultipartMD5(reply.getHeader(Header.opcMultipartMD5));
		cloudObject.setStorageTier(reply.getHeader(Header.storageTier));
		cloudObject.setArchivalState(reply.getHeader(Header.archivalState));
		// The time-of-archival header only matters for archived objects, so it is parsed only when
		// present and non-empty; otherwise the archival date keeps the model's default.
		String value = reply.getHeader(Header.timeOfArchival);
		if (value != null && value.length() > 0)
		{
			cloudObject.setArchivalDate(HttpDateUtils.parse(value));
		}
		cloudObject.setVersionId(reply.getHeader(Header.versionId));

		// The metadata object belongs to the new ObjectStorageObject and is filled in place;
		// customMetadata holds each opc-meta- header under both its full name and its name without
		// the prefix.
		ObjectStorageObjectMetadata metadata = cloudObject.getMetadata();
		Map<String, String> customMetadata = getObjectCustomMetadata(reply.getHeaders());
		metadata.setCustomMetadata(customMetadata);

		// Looked up by the full prefixed key; the same value also sits under the short key
		// filesize. When the header is absent or blank the size is stored as Long.MIN_VALUE, a
		// value no real size can take, so it marks the size as not supplied.
		String docsCustomMetadataFileSize = customMetadata.get("opc-meta-filesize");
		metadata.setDocsMetadataFileSize(LibraryServerIOUtilities.nonEmptyPostTrim(docsCustomMetadataFileSize) ? Long.valueOf(docsCustomMetadataFileSize).longValue() : Long.MIN_VALUE);
		String docsCustomMD5 = customMetadata.get("opc-meta-md5");
		// The MD5 is copied as-is, so it is null when no opc-meta-md5 header came back.
		metadata.setDocsMetadataMd5(docsCustomMD5);
		return cloudObject;
	}

	/**
	 * Initialize the map of custom metadata which is extracted from the "opc-meta-" header.
	 * Add both values of prefixed key as well as non-prefixed key.
	 */
	private static Map<String, String> getObjectCustomMetadata(Map<String, String> metadata)
	{
		// Builds a fresh map from all headers; only names that start with the exact lowercase
		// prefix are copied, since startsWith is case-sensitive. Example: header opc-meta-md5 with
		// value v yields the entries opc-meta-md5=v and md5=v, so callers can look up either form.
		Map<String, String> customMetadata = new HashMap<>();
		for (Map.Entry<String, String> entry : metadata.entrySet())
		{
			String key = entry.getKey();
			if (key.startsWith("opc-meta-"))
			{
				customMetadata.put(key, entry.getValue());
				// strip the 9 character "opc-meta-" prefix
				customMetadata.put(key.substring(9), entry.getValue());
			}
		}
		return customMetadata;
	}

	/**
	 * Check if an object exists in OCI Object Storage. If the object exists in OCI Object
	 * Storage a value of true is returned. A value of false is returned if the object does
	 * not exist in OCI Object Storage.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket that points to containing document
	 * @param objectName Name of document in bucket
	 * @return true if the object exists in OCI Object storage, false if it does not exist
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public boolean objectExists(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName, String objectName) throws ObjectStorageServiceException
	{
		IHeadObjectReply headObjectReply = null;

		try
		{
			String namespace = config.getNamespace();

			// The same HEAD request as getObject, but only the status is used: 2xx gives true, 404
			// falls through to false, and any other status throws.
			headObjectReply = session.head().retry(strategy).namespace(namespace).bucket(bucketName).object(objectName).send();

			if (log.isDebug())
			{
				log.debug(String.format("getObject - HEAD request for object %s in bucket  %s " +
					(headObjectReply.isSuccessful() ? "succeeded" : "failed") + ". Response headers\n:%s",
					objectName, bucketName, headObjectReply.getHeaders().toString()));
			}

			// Success returns at once; unlike getObject, none of the header values are parsed
			// here.
			if (headObjectReply.isSuccessful())
			{
				return true;
			}

			// Only NOT_FOUND counts as a clean does-not-exist answer; any other failing status,
			// for example a 403, raises ObjectStorageObjectServiceException instead of returning
			// false.
			if (headObjectReply.getStatus() != Status.NOT_FOUND)
			{
				throw new ObjectStorageObjectServiceException("Object lookup error", headObjectReply, bucketName, objectName);
			}
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Object lookup failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return false;
	}

	/**
	 * Get object headers from OCI Object Storage.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket that points to containing document
	 * @param objectName Name of document in bucket
	 * @return Map of the returned object headers
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public Map<String, String> getObjectHeaders(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName, String objectName) throws ObjectStorageServiceException
	{
		// Starts as an empty map but is never returned in that state: success replaces it with the
		// reply headers, and every failure path throws before the return.
		Map<String, String> retHeaders = new HashMap<>();
		IHeadObjectReply headObjectReply = null;

		try
		{
			String namespace = config.getNamespace();

			headObjectReply = session.head().retry(strategy).namespace(namespace).bucket(bucketName).object(objectName).send();

			if (log.isDebug())
			{
				// The request id and status code are read only for the debug line; the
				// opc-request-id lets a log entry be matched with the request on the service side.
				String opcRequestId = headObjectReply.getRequestId();

				int statusCode = headObjectReply.getStatus().getStatusCode();

				log.debug(String.format("Server returned a %d for HEAD request of object %s in bucket %s (opc-request-id: %s)",
					statusCode, objectName, bucketName, opcRequestId));
			}

			// Same status mapping as getObject: 404 becomes ObjectStorageObjectNotFoundException
			// and anything else ObjectStorageObjectServiceException, here without the detailed
			// debug message.
			if (!headObjectReply.isSuccessful())
			{
				if (headObjectReply.getStatus() == Status.NOT_FOUND)
				{
					throw new ObjectStorageObjectNotFoundException(headObjectReply, bucketName, objectName);
				}
				throw new ObjectStorageObjectServiceException("Object lookup error", headObjectReply, bucketName, objectName);
			}

			// Returned as given by getHeaders; no copy is made in this method.
			retHeaders = headObjectReply.getHeaders();
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Object lookup failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return retHeaders;
	}

	/**
	 * Delete an object from OCI Object Storage.
	 * It is the responsibility of the caller to handle the below exceptions if thrown.
	 * It may be that the error does not impact the operation and should be ignored.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket that points to containing document
	 * @param objectName Name of document in bucket
	 * @throws ObjectStorageBucketNotFoundException if the bucket defined by bucketName does not exist.
	 * @throws ObjectStorageObjectNotFoundException if the object defined by objectName does not exist in the given bucket
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public void deleteObject(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName, String objectName) throws ObjectStorageException
	{
		// Defaults performBucketCheck to true, so each single-object delete costs one extra HEAD
		// request on the bucket before the DELETE.
		deleteObject(session, config, strategy, bucketName, objectName, true);
	}

	/**
	 * Delete an object from OCI Object Storage.
	 * It is the responsibility of the caller to handle the below exceptions if thrown.
	 * It may be that the error does not impact the operation and should be ignored.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket that points to containing document
	 * @param objectName Name of document in bucket
	 * @param performBucketCheck Perform a bucket existence check before attempting to delete object in it
	 * @throws ObjectStorageBucketNotFoundException if the bucket defined by bucketName does not exist.
	 * @throws ObjectStorageObjectNotFoundException if the object defined by objectName does not exist in the given bucket
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public void deleteObject(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName, String objectName, boolean performBucketCheck) throws ObjectStorageException
	{
		// With the check on, a missing bucket is reported as ObjectStorageBucketNotFoundException
		// before any DELETE is sent. Without it, a missing bucket reaches doObjectDelete, where
		// any 404 is reported like a missing object.
		if (performBucketCheck && !bucketExists(session, config, strategy, bucketName))
		{
			throw new ObjectStorageBucketNotFoundException(bucketName);
		}

		// The bucket check and the delete are two separate requests; the delete itself is the same
		// call the bulk-delete tasks make.
		doObjectDelete(session, config, strategy, bucketName, objectName);
	}

	/**
	 * Delete a list of objects from a bucket in OCI Object Storage.
	 * It is the responsibility of the caller to handle the below error collection objects if not empty.
	 * It may be that the errors does not impact the operation and should be ignored.
	 * <br>
	 * The maxThreadsPerDelete throttles how many object delete threads can be submitted before blocking
	 * for a task to complete before resubmitting the next object delete.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket that points to containing document
	 * @param objectNames Collection of names of documents to be deleted in bucket
	 * @param threadPool ExecutorService to be used for delete asynchronous thread submisiions and results retrieval
	 * @param maxThreadsPerDelete Throttle setting on how many delete threads can be submitted before blocking for a task to complete
	 * @return ObjectStorageBulkOperationResults with results of async object deletes
	 */
	static public ObjectStorageBulkOperationResults deleteObjects(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName, List<String> objectNames,
		ExecutorService threadPool, int maxThreadsPerDelete)
	{
		// Wraps each name into a BucketObjectPair for the same bucket, keeping list order, and
		// hands off to the pair-based overload. An empty list yields empty result lists without
		// submitting anything to the pool.
		List<BucketObjectPair> bucketObjectPairs = new ArrayList<>(objectNames.size());
		for (String objectName : objectNames)
		{
			bucketObjectPairs.add(new BucketObjectPair(bucketName, objectName));
		}
		return deleteObjects(session, config, strategy, bucketObjectPairs, threadPool, maxThreadsPerDelete);
	}

	/**
	 * Delete a list of objects from a bucket in OCI Object Storage.
	 * It is the responsibility of the caller to handle the below error collection objects if not empty.
	 * It may be that the errors does not impact the operation and should be ignored.
	 * <br>
	 * The maxThreadsPerDelete throttles how many object delete threads can be submitted before blocking
	 * for a task to complete before resubmitting the next object delete.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketObjectPairs Collection of bucket/object name pairs to be deleted
	 * @param threadPool ExecutorService to be used for delete asynchronous thread submisiions and results retrieval
	 * @param maxThreadsPerDelete Throttle setting on how many delete threads can be submitted before blocking for a task to complete
	 * @return ObjectStorageBulkOperationResults with results of async object deletes
	 */
	static public ObjectStorageBulkOperationResults deleteObjects(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, List<BucketObjectPair> bucketObjectPairs,
		ExecutorService threadPool, int maxThreadsPerDelete)
	{
		// Both result lists are filled only on the calling thread, inside
		// waitForDeleteTaskCompletion; the worker tasks never touch them, so plain ArrayLists
		// suffice.
		List<ObjectStorageBulkOperationResults.ObjectStorageObjectSuccessfullyProcessed> deletedObjects = new ArrayList<>();
		List<ObjectStorageBulkOperationResults.ObjectStorageObjectUnsuccessfullyProcessed> deleteObjectErrors = new ArrayList<>();

		// Insertion order matters: the throttled wait always takes the oldest submitted task
		// first, because waitForDeleteTaskCompletion walks the map from its first entry.
		LinkedHashMap<BucketObjectPair, Future<Void>> futures = new LinkedHashMap<BucketObjectPair, Future<Void>>();

		// loop through pending deletes
		for (final BucketObjectPair bucketObjectPair : bucketObjectPairs)
		{
			// Copied into final locals so the anonymous Callable below can capture them.
			final String bucketName = bucketObjectPair.getBucketName();
			final String objectName = bucketObjectPair.getObjectName();

			// process until no more than max delete threads in process to throttle delete attempts
			while (futures.size() == maxThreadsPerDelete)
			{
				// Each pass blocks on the oldest future, removes it and returns, so the map
				// shrinks by one. Example with maxThreadsPerDelete 3 and pairs a to e: a, b and c
				// are submitted; before d the loop waits on a; before e it waits on b; the final
				// wait then drains c, d and e in that order.
				waitForDeleteTaskCompletion(futures, deletedObjects, deleteObjectErrors, false);
			}

			// The task runs doObjectDelete with no bucket check. Any exception it throws is kept
			// in the Future and only surfaces later, on this thread, as the cause of an
			// ExecutionException.
			Future<Void> f = threadPool.submit(new Callable<Void>()
			{
				@Override
				public Void call() throws Exception
				{
					doObjectDelete(session, config, strategy, bucketName, objectName);
					return null;
				}
			});
			// Registered after submission, so the map holds exactly the tasks that have been
			// handed to the pool and not yet collected.
			futures.put(bucketObjectPair, f);
		}

		// wait for all delete tasks to complete
		waitForDeleteTaskCompletion(futures, deletedObjects, deleteObjectErrors, true);

		// Successes and failures appear in the order the futures were awaited, which is always
		// submission order because both the throttle and the final drain take the oldest entry
		// first.
		return new ObjectStorageBulkOperationResults(deletedObjects, deleteObjectErrors);
	}

	/**
	 * Delete an object from OCI Object Storage.
	 * It is the responsibility of the caller to handle the below errors if thrown.
	 * It may be that the error does not impact the operation and should be ignored.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket that points to containing document
	 * @param objectName Name of document in bucket
	 * @throws ObjectStorageObjectNotFoundException if the object defined by objectName does not exist in the given bucket
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public void doObjectDelete(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName, String objectName) throws ObjectStorageServiceException
	{
		IDeleteObjectReply deleteObjectReply = null;
		try
		{
			String namespace = config.getNamespace();

			// Sent without any existence check; both the single delete and every bulk-delete task
			// end up making this call.
			deleteObjectReply = session.delete().retry(strategy).namespace(namespace).bucket(bucketName).object(objectName).send();

			if (log.isDebug())
			{
				// Status and request id are read only for the debug line.
				int statusCode = deleteObjectReply.getStatus().getStatusCode();

				String opcRequestId = deleteObjectReply.getRequestId();

				log.debug(String.format("Server returned a %d for DELETE request of object %s in bucket %s (opc-request-id: %s)",
					statusCode, objectName, bucketName, opcRequestId));
			}

			if (!deleteObjectReply.isSuccessful())
			{
				// Any 404 becomes ObjectStorageObjectNotFoundException, whether the object or its
				// bucket is missing, since only the status is examined.
				if (deleteObjectReply.getStatus() == Status.NOT_FOUND)
				{
					throw new ObjectStorageObjectNotFoundException(deleteObjectReply, bucketName, objectName);
				}

				if (log.isDebug())
				{
					log.debug("doObjectDelete - Object DELETE error: " + deleteObjectReply.getContext().buildDetailedMessage());
				}

				// All other failing statuses become ObjectStorageObjectServiceException naming
				// bucket and object.
				throw new ObjectStorageObjectServiceException("Object delete error", deleteObjectReply, bucketName, objectName);
			}
		}
		catch (RetryException | InterruptedException e)
		{
			// Interrupted deletes also end here, so in a bulk delete an interrupted worker reports
			// an ObjectStorageException through its Future.
			processRESTApiExecException("Object delete failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}
	}

	/**
	 * Wait for all/any delete task(s) to complete and collect the results appropriately.
	 * Throws ObjectStorageBucketNotFoundException for any bucket not found errors as this
	 * should surface rather than failing for every object in a failed bucket.
	 *
	 * @param waitForAll wait for all (true) or any (false) delete tasks to complete
	 */
	@SuppressWarnings("finally")
	private static void waitForDeleteTaskCompletion(LinkedHashMap<BucketObjectPair, Future<Void>> futures, List<ObjectStorageBulkOperationResults.ObjectStorageObjectSuccessfullyProcessed> deletedObjects,
		List<ObjectStorageBulkOperationResults.ObjectStorageObjectUnsuccessfullyProcessed> deleteObjectErrors, boolean waitForAll)
	{
		// Walks futures from the oldest entry. get() blocks until that particular task ends, so
		// with waitForAll false the method waits for the oldest task, not for whichever one
		// finishes first.
		Iterator<Map.Entry<BucketObjectPair, Future<Void>>> eItr = futures.entrySet().iterator();
		while (eItr.hasNext())
		{
			Map.Entry<BucketObjectPair, Future<Void>> entry = eItr.next();
			String bucketName = null;
			String objectName = null;
			try
			{
				// The names are read inside the try so the catch blocks can label an error with
				// the pair it belongs to.
				bucketName = entry.getKey().getBucketName();
				objectName = entry.getKey().getObjectName();
				// The Void result is discarded; get() returning normally is what marks the delete
				// as successful.
				entry.getValue().get();
				deletedObjects.add(new ObjectStorageBulkOperationResults.ObjectStorageObjectSuccessfullyProcessed(bucketName, objectName));
			}
			catch (ExecutionException ee)
			{
				Throwable cause = ee.getCause();
				if (cause != null)
				{
					// A bucket-level failure is rethrown instead of being recorded per object,
					// because every remaining object in that bucket would fail the same way; when
					// waiting for all, the futures still in the map are then not awaited.
					if (cause instanceof ObjectStorageBucketNotFoundException)
					{
						throw (ObjectStorageBucketNotFoundException) cause;
					}
					else if (cause instanceof ObjectStorageException)
					{
						// Keeps the worker's own ObjectStorageException, together with its
						// message, so callers can inspect the original failure.
						deleteObjectErrors.add(new ObjectStorageBulkOperationResults.ObjectStorageObjectUnsuccessfullyProcessed(bucketName, objectName, cause.getMessage(), (ObjectStorageException) cause));
					}
				}
			}
			catch (InterruptedException e)
			{
				// This is an interruption of the waiting thread, not of the task; it is recorded
				// as a failure of this pair, wrapped in a new ObjectStorageException, and the task
				// itself may still be running in the pool.
				deleteObjectErrors.add(new ObjectStorageBulkOperationResults.ObjectStorageObjectUnsuccessfullyProcessed(bucketName, objectName, e.getMessage(), new ObjectStorageException(e)));
			}
			finally
			{
				// remove task whether it succeeded or not
				eItr.remove();
				// The return sits in finally, which is what the finally-warning suppression on
				// this method covers; with waitForAll false it ends the call after exactly one
				// entry has been handled and removed.
				if (!waitForAll)
				{
					// if only waiting on one task then return after processing the completed task
					return;
				}
			}
		}
	}

	/**
	 * List objects in OCI Object Storage.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket that points to containing document
	 * @param limit Maximum number of objects to return in list request
	 * @return List of the names of the objects in the OCI Object Storage bucket
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public List<String> listObjects(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName, int limit) throws ObjectStorageServiceException
	{
		List<String> objList = null;

		// Asks only for the name field and starts from the beginning, so a single page of at most
		// limit names comes back; later pages are not fetched here, which forceDeleteBucket relies
		// on by relisting after each batch.
		ObjectListing listing = listObjects(session, config, strategy, bucketName, limit, "name", null);

		if (listing != null)
		{
			// objList stays null only if the unmarshalled listing is null; a listing whose objects
			// array is null or empty gives an empty list.
			objList = new ArrayList<String>();

			if (listing.getObjects() != null)
			{
				for (ObjectSummary object : listing.getObjects())
				{
					objList.add(object.getName());
				}
			}
		}

		return objList;
	}

	/**
	 * List objects in OCI Object Storage.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket that points to containing document
	 * @param start OCI Object Storage name of first object to return.
	 * @param limit Maximum number of records to return in list request
	 * @return ObjectListing containing list summary information and list of objects retrieved
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public ObjectListing listObjects(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName, int limit, String fields, String start) throws ObjectStorageServiceException
	{
		// Forwards with no prefix, startAfter, end or delimiter. The argument order here is limit,
		// fields, start, while the longer overload takes start before limit.
		return listObjects(session, config, strategy, bucketName, null, start, null, null, limit, null, fields);
	}

	/**
	 * List objects in OCI Object Storage.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket that points to containing document
	 * @param start OCI Object Storage name of first object to return.
	 * @param limit Maximum number of records to return in list request
	 * @return ObjectListing containing list summary information and list of objects retrieved
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public ObjectListing listObjects(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName, String prefix, String start, String startAfter,
		String end, int limit, String delimiter, String fields) throws ObjectStorageServiceException
	{
		ObjectListing objectListing = null;

		try
		{
			String namespace = config.getNamespace();

			// Every filter is passed straight to the request builder, nulls included.
			IGetObjectListReply reply = session.get().retry(strategy).namespace(namespace).bucket(bucketName).listObjects().prefix(prefix).start(start).startAfter(startAfter).end(end).limit(limit).delimiter(delimiter).fields(fields).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for object listing GET request in bucket %s (opc-request-id: %s)",
					statusCode, bucketName, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				// A 404 on a listing means the bucket itself was not found, so it becomes
				// ObjectStorageBucketNotFoundException; other failures are bucket-level service
				// errors.
				if (reply.getStatus() == Status.NOT_FOUND)
				{
					throw new ObjectStorageBucketNotFoundException(reply, bucketName);
				}

				if (log.isDebug())
				{
					log.debug("listObjects GET error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageBucketServiceException("Bucket object listing error", reply, bucketName);
			}

			// The listing body is unmarshalled as a whole into ObjectListing, summary data
			// included, rather than being repackaged the way the other listings are.
			objectListing = reply.unmarshalJsonResponseBody();
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Bucket Object listing failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return objectListing;
	}

	/**
	 * Replace objects metadata. Currently not supported, the object is returned unchanged.
	 *
	 * @return ObjectStorageObject for the object
	 * @throws ObjectStorageException
	 */
	static public ObjectStorageObject replaceObjectMetadata(ISession session,
		ObjectStorageClientConfig config, IRetryStrategy strategy,
		String bucketName, String objectName, Map<String, String> metadata)
		throws ObjectStorageException
	{
		// Only logs a warning and re-reads the object with a HEAD through getObject; the metadata
		// argument is never sent, so the result reflects what is currently stored.
		log.warning("OCI ObjectStorage replaceObjectMetadata method currently not supported.");
		return getObject(session, config, strategy, bucketName, objectName);
	}

	/**
	 * Create a request to copy a storage object within region, or to another region, or to a different namespace.
	 * The call will result in the request id for the async work request being returned
	 * <br>
	 * After submitting a copy object request it will need to be monitored via a await/wait approach until it has complete
	 * using getWorkRequest().
	 * <br>
	 * The caller can fetch the optional list of errors or logs associated with this async call using listWorkRequestErrors
	 * and listWorkRequestLogs if desired.
	 *
	 * @return workRequestId
	 */
	static public String asyncCopyObject(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, String bucketName, String objectName, String destinationRegionName,
		String destinationNamespaceName, String destinationBucketName, String destinationObjectName)
	{
		// Defaults cascade: a null source namespace comes from config, a null destination
		// namespace then takes the resolved source namespace, and a null destination region uses
		// the session's own region, which gives a same-region, same-namespace copy.
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}
		if (destinationNamespaceName == null)
		{
			destinationNamespaceName = namespaceName;
		}
		if (destinationRegionName == null)
		{
			destinationRegionName = session.getRegion();
		}

		if (log.isDebug())
		{
			log.debug(String.format("Attempting to async copy object '%s' in bucket '%s' to destination bucket '%s' in namespace '%s' using target object name '%s'",
				objectName, bucketName, destinationBucketName, destinationNamespaceName, destinationObjectName));
		}

		String workRequestId = null;
		try
		{
			CopyObjectDetails copyDetails = new CopyObjectDetails(objectName, destinationRegionName, destinationNamespaceName, destinationBucketName, destinationObjectName);
			// The JSON body is built first because its exact UTF-8 bytes are needed for both the
			// content-length and the content-sha256 headers.
			String body = copyDetails.buildCopyObjectDetails().toString();

			byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
			// The SHA-256 digest is taken over exactly the bytes sent, so the body string passed
			// to data() must not change after this point.
			String sha256Header = LibraryServerIOUtilities.getSHA256ChecksumBase64Encoded(bodyBytes);

			oracle.objectstorage.api.header.Map headersMap = new oracle.objectstorage.api.header.Map();
			headersMap.put(Header.contentType, "application/json");
			// Content-Length counts bytes, not characters: every letter such as é in an object
			// name adds one to the length beyond the char count, because UTF-8 encodes it as two
			// bytes.
			headersMap.put(Header.contentLength, "" + bodyBytes.length);
			headersMap.put(Header.contentSha256, sha256Header);

			// The copy is a POST on the source bucket; the destination details travel in the body.
			IPostCopyObjectReply reply = session.post().retry(strategy).header(headersMap)
				.namespace(namespaceName).bucket(bucketName).copyObject().data(body).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for object aysnc copy POST request (opc-request-id: %s)",
					statusCode, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("asyncCopyObject POST error: " + reply.getContext().buildDetailedMessage());
				}

				// Failures are labelled with the source bucket and object, since the destination
				// only exists once the work request completes.
				throw new ObjectStorageObjectServiceException("Object async copy error", reply, bucketName, objectName);
			}

			// The work request id is read from a response header, not the body; it is the handle
			// to poll with getWorkRequest until the copy finishes.
			workRequestId = reply.getHeader(Header.workRequestId);
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Object async copy failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return workRequestId;
	}

	/**
	 * Updates the storage tier of an object.
	 *
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public void updateObjectStorageTier(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, String bucketName, String objectName, String newStorageTier)
	{
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}

		if (log.isDebug())
		{
			log.debug(String.format("Attempting to update storage tier for object '%s' in bucket '%s' to '%s'",
				objectName, bucketName, newStorageTier));
		}

		try
		{
			// newStorageTier is passed through as a string with no local validation, so any
			// rejection comes from the service reply.
			UpdateObjectStorageTierDetails updateObjectStorageTierDetails = new UpdateObjectStorageTierDetails(objectName, newStorageTier);
			String body = updateObjectStorageTierDetails.buildUpdateObjectStorageTierDetails().toString();

			byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
			String sha256Header = LibraryServerIOUtilities.getSHA256ChecksumBase64Encoded(bodyBytes);

			// The same header set is built for every JSON POST and PUT in this class: content
			// type, byte length of the body and its SHA-256.
			oracle.objectstorage.api.header.Map headersMap = new oracle.objectstorage.api.header.Map();
			headersMap.put(Header.contentType, "application/json");
			headersMap.put(Header.contentLength, "" + bodyBytes.length);
			headersMap.put(Header.contentSha256, sha256Header);

			IPostUpdateObjectStorageTierReply reply = session.post().retry(strategy).header(headersMap)
				.namespace(namespaceName).bucket(bucketName).updateObjectStorageTier().data(body).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();
				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for object update storage tier POST request (opc-request-id: %s)",
					statusCode, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("updateObjectStorageTier POST error: " + reply.getContext().buildDetailedMessage());
				}

				// Nothing is returned on success; the object's tier can be read back with
				// getObject, which maps the storage-tier header.
				throw new ObjectStorageObjectServiceException("Update storage tier for object failed", reply, bucketName, objectName);
			}
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Update storage tier for object failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}
	}

	/**
	 * Restores an archived object for the given number of hours.
	 *
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public void restoreObject(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, String bucketName, String objectName, int hours)
	{
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}

		if (log.isDebug())
		{
			log.debug(String.format("Attempting to restore object '%s' in bucket '%s for %d hours'",
				objectName, bucketName, hours));
		}

		try
		{
			// The hours value goes unchanged into RestoreObjectsDetails; no range is checked
			// locally.
			RestoreObjectsDetails restoreObjectsDetails = new RestoreObjectsDetails(objectName, hours);
			String body = restoreObjectsDetails.buildRestoreObjectsDetails().toString();

			byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
			String sha256Header = LibraryServerIOUtilities.getSHA256ChecksumBase64Encoded(bodyBytes);

			oracle.objectstorage.api.header.Map headersMap = new oracle.objectstorage.api.header.Map();
			headersMap.put(Header.contentType, "application/json");
			headersMap.put(Header.contentLength, "" + bodyBytes.length);
			headersMap.put(Header.contentSha256, sha256Header);

			IPostRestoreObjectsReply reply = session.post().retry(strategy).header(headersMap)
				.namespace(namespaceName).bucket(bucketName).restoreObjects().data(body).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for object restore POST request (opc-request-id: %s)",
					statusCode, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("restoreObjects POST error: " + reply.getContext().buildDetailedMessage());
				}

				// On success the method simply ends; the object's archival state is exposed by
				// getObject through the archival-state header.
				throw new ObjectStorageObjectServiceException("Object restore error", reply, bucketName, objectName);
			}
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Object restore failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}
	}

	/**
	 * Rename a storage object, rename is within OCI Object Storage.
	 *
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public void renameObject(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, String bucketName, String objectName, String newName)
	{
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}

		if (log.isDebug())
		{
			log.debug(String.format("Attempting to rename object '%s' in bucket '%s' to '%s'",
				objectName, bucketName, newName));
		}

		try
		{
			// The rename is a single POST on the bucket carrying old and new names, so source and
			// target always share the bucket and namespace.
			RenameObjectDetails renameDetails = new RenameObjectDetails(objectName, newName);
			String body = renameDetails.buildRenameObjectDetails().toString();

			byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
			String sha256Header = LibraryServerIOUtilities.getSHA256ChecksumBase64Encoded(bodyBytes);

			oracle.objectstorage.api.header.Map headersMap = new oracle.objectstorage.api.header.Map();
			headersMap.put(Header.contentType, "application/json");
			headersMap.put(Header.contentLength, "" + bodyBytes.length);
			headersMap.put(Header.contentSha256, sha256Header);

			IPostRenameObjectReply reply = session.post().retry(strategy).header(headersMap)
				.namespace(namespaceName).bucket(bucketName).renameObject().data(body).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for object rename POST request (opc-request-id: %s)",
					statusCode, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("renameObject POST error: " + reply.getContext().buildDetailedMessage());
				}

				// Failures are labelled with the old object name, the one that existed when the
				// call was made.
				throw new ObjectStorageObjectServiceException("Object rename error", reply, bucketName, objectName);
			}
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Object rename failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}
	}

	/**
	 * Reencrypt all objects in bucket. Can be used to reencrypt a bucket with a new kmsKeyId or to reencrypt an objects
	 * in a bucket encrypted with Oracle managed keys.
	 *
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public String asyncReencryptBucket(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, String bucketName)
	{
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}

		if (log.isDebug())
		{
			log.debug(String.format("Invoking async bucket reencrypt request for bucket '%s' in namespace '%s'",
				bucketName, namespaceName));
		}

		String workRequestId = null;
		try
		{
			// The reencrypt action takes no details, yet an empty body is still sent with its own
			// content-length of 0 and the SHA-256 of zero bytes, keeping the header set the same
			// as for the other POSTs.
			String body = "";

			byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
			String sha256Header = LibraryServerIOUtilities.getSHA256ChecksumBase64Encoded(bodyBytes);

			oracle.objectstorage.api.header.Map headersMap = new oracle.objectstorage.api.header.Map();
			headersMap.put(Header.contentType, "application/json");
			headersMap.put(Header.contentLength, "" + bodyBytes.length);
			headersMap.put(Header.contentSha256, sha256Header);

			IPostReencryptBucketReply reply = session.post().retry(strategy)
				.header(headersMap).namespace(namespaceName).bucket(bucketName)
				.reencryptBucket().data(body).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for aysnc bucket reencrypt POST request (opc-request-id: %s)",
					statusCode, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("asyncReencryptBucket POST error: " + reply.getContext().buildDetailedMessage());
				}

				// A failure is reported against the bucket, since the request covers all of its
				// objects.
				throw new ObjectStorageBucketServiceException("Async bucket reencrypt error", reply, bucketName);
			}

			// As with asyncCopyObject, the result is a work request id to poll with
			// getWorkRequest.
			workRequestId = reply.getHeader(Header.workRequestId);
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Async bucket reencrypt failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return workRequestId;
	}

	/**
	 * List all multipart uploads in the given bucket.
	 *
	 * @see MultipartUpload, MultipartUploadListing
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket that points to containing document
	 * @param limit max number of uploads to return
	 * @param page token from previous call, to permit iteration over paged data
	 * @return MultipartUploadListing containing summary of upload list as well as NextPage token and list of MultipartUpload objects.
	 * @throws ObjectStorageBucketNotFoundException if the bucket defined by bucketName does not exist.
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public MultipartUploadListing listMultipartUploads(ISession session, ObjectStorageClientConfig config,
		IRetryStrategy strategy, String bucketName, int limit, String page) throws ObjectStorageServiceException
	{
		MultipartUploadListing listing = null;

		try
		{
			String namespace = config.getNamespace();

			// limit and page pass straight through; page is the token from a previous listing, and
			// null starts at the first page.
			IGetMultipartListReply reply = session.get().retry(strategy).namespace(namespace)
				.bucket(bucketName).listMultipartUploads().limit(limit).page(page).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for multipart upload listing GET request in bucket %s (opc-request-id: %s)",
					statusCode, bucketName, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (reply.getStatus() == Status.NOT_FOUND)
				{
					// A 404 means the bucket was not found; other failures become
					// ObjectStorageBucketServiceException.
					throw new ObjectStorageBucketNotFoundException(reply, bucketName);
				}

				if (log.isDebug())
				{
					log.debug("listMultipartUploads GET error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageBucketServiceException("Multipart Uploads listing error", reply, bucketName);
			}

			// The body is a bare JSON array, so the next-page token comes from a response header
			// and both are bundled into a MultipartUploadListing; cancelMultipartUploads treats a
			// null token as the last page.
			MultipartUpload[] mpuList = reply.unmarshalJsonResponseBody();
			String nextPage = reply.getHeader(Header.nextPage);
			listing = new MultipartUploadListing(nextPage, mpuList);
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Multipart Uploads listing failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return listing;
	}


	/**
	 * Abort a multipart upload of an object.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket that points to containing document
	 * @param objectName Name of object being uploaded
	 * @param uploadId Upload id of the multipart upload
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public void abortMultipartUpload(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String bucketName, String objectName, String uploadId) throws ObjectStorageServiceException
	{
		try
		{
			String namespaceName = config.getNamespace();

			// The DELETE targets one upload, identified by both the object name and the uploadId.
			IDeleteMultipartReply reply = session.delete().retry(strategy).namespace(namespaceName)
				.bucket(bucketName).multipart(objectName).uploadId(uploadId).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for abort multipart upload request (DELETE) of object %s with uploadId %s in bucket %s (opc-request-id: %s)",
					statusCode, objectName, uploadId, bucketName, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("abortMultipartUpload - DELETE error: " + reply.getContext().buildDetailedMessage());
				}

				// Failures name the bucket and object; the uploadId appears only in the debug log
				// line.
				throw new ObjectStorageObjectServiceException("Abort multipart upload error", reply, bucketName, objectName);
			}
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Object delete failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}
	}

	/**
	 * Abort multipart uploads in the given bucket.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket that points to containing document
	 * @throws ObjectStorageBucketNotFoundException if the bucket defined by bucketName does not exist.
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public void cancelMultipartUploads(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String bucketName) throws ObjectStorageServiceException
	{
		// Pages of up to 1000 uploads are listed and each upload is aborted before the next page
		// is fetched; the do/while always makes at least one listing call and stops when the
		// next-page token is null.
		String page = null;
		do
		{
			MultipartUploadListing listMultipartUploads = listMultipartUploads(session, config, strategy, bucketName, 1000, page);
			// The listing is never null here because listMultipartUploads throws on every failure
			// path; only the upload array may be null or empty.
			MultipartUpload[] list = listMultipartUploads.getMultipartUploadList();
			if (list != null && list.length > 0)
			{
				for (MultipartUpload upload : list)
				{
					// Any abort failure throws out of the loop, leaving the remaining uploads on
					// this page and later pages untouched.
					abortMultipartUpload(session, config, strategy, bucketName, upload.getObject(), upload.getUploadId());
				}
			}
			page = listMultipartUploads.getNextPage();
		}
		while (page != null);
	}

	/**
	 * List information for all parts in a multipart upload.
	 *
	 * @see MultipartUploadPartSummary, MultipartUploadPartListing
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket that points to containing document
	 * @param objectName Name of object being uploaded
	 * @param uploadId Upload id of the multipart upload
	 * @param limit max number of parts to return
	 * @param page token from previous call, to permit iteration over paged data
	 * @return MultipartUploadPartListing containing summary of upload part list as well as NextPage token and list of MultipartUploadPartSummary objects.
	 * @throws ObjectStorageBucketNotFoundException if the bucket defined by bucketName does not exist.
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public MultipartUploadPartListing listMultipartUploadParts(ISession session, ObjectStorageClientConfig config,
		IRetryStrategy strategy, String bucketName, String objectName, String uploadId, int limit, String page) throws ObjectStorageServiceException
	{
		MultipartUploadPartListing listing = null;

		try
		{
			String namespace = config.getNamespace();

			// Here multipart(objectName).uploadId(uploadId) on a GET lists the parts of that one
			// upload; limit and page behave as in listMultipartUploads.
			IGetMultipartPartListReply reply = session.get().retry(strategy).namespace(namespace)
				.bucket(bucketName).multipart(objectName).uploadId(uploadId).limit(limit).page(page).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for multipart upload part listing GET request in bucket %s for object %s and upload id %s (opc-request-id: %s)",
					statusCode, bucketName, objectName, uploadId, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				// Any 404 is mapped to ObjectStorageBucketNotFoundException, since only the status
				// is checked; other failures carry bucket, object and upload id.
				if (reply.getStatus() == Status.NOT_FOUND)
				{
					throw new ObjectStorageBucketNotFoundException(reply, bucketName);
				}

				if (log.isDebug())
				{
					log.debug("listMultipartUploads GET error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageMultipartObjectServiceException("Multipart Upload Part listing error", reply, bucketName, objectName, uploadId);
			}

			// Same packaging as the other listings: array body plus next-page header.
			MultipartUploadPartSummary[] partList = reply.unmarshalJsonResponseBody();
			String nextPage = reply.getHeader(Header.nextPage);
			listing = new MultipartUploadPartListing(nextPage, partList);
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Multipart Upload Part listing failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return listing;
	}

	/**
	 * Create a bucket in OCI Object Storage.
	 * ObjectStorageBucketExistsException will throw if the bucket already exists.
	 * ObjectStorageServiceException will throw if an error occurs creating the bucket.
	 *
	 * @see ObjectStorageBucket
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param getStrategy IRetryStrategy to be used for Get call retry
	 * @param putStrategy IRetryStrategy to be used for Put call retry
	 * @param bucketName Name of the bucket to be created
	 * @param metadata Collection of metadata added to the bucket
	 * @return ObjectStorageBucket containing bucket information
	 * @throws ObjectStorageBucketExistsException if the bucket already exists in the OCI Object Storage tenancy
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public ObjectStorageBucket createBucket(ISession session, ObjectStorageClientConfig config, IRetryStrategy getStrategy, IRetryStrategy putStrategy, String bucketName, Map<String, String> metadata) throws ObjectStorageBucketExistsException, ObjectStorageServiceException
	{
		// The existence check and the creation use different retry strategies, getStrategy for the
		// HEAD and putStrategy for the POST. They are two separate requests, so the check only
		// reflects the bucket's state at the moment of the HEAD.
		if (bucketExists(session, config, getStrategy, bucketName))
		{
			throw new ObjectStorageBucketExistsException(bucketName);
		}

		// Goes through the defaulting overload, which sets no public access and the standard tier.
		Bucket bucket = createBucketInternal(session, config, putStrategy, bucketName, metadata);
		// Converts the service Bucket into this library's ObjectStorageBucket model.
		return ObjectStorageBucket.createFrom(bucket);
	}

	/**
	 * Create a bucket in OCI Object Storage.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket to be created
	 * @param metadata Collection of metadata added to the bucket
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public Bucket createBucketInternal(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName, Map<String, String> metadata) throws ObjectStorageServiceException
	{
		// Uses the names NoPublicAccess and Standard, which the private overload turns into
		// BucketPublicAccessType and BucketStorageTier with valueOf; namespace and compartment are
		// left null so config supplies them.
		return createBucketInternal(session, config, strategy, bucketName, "NoPublicAccess", "Standard", metadata, null);
	}

	/**
	 * Create a bucket in OCI Object Storage.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket to be created
	 * @param metadata Collection of metadata added to the bucket
	 * @param freeformTags Collection of freeform tags enabled for the bucket
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public Bucket createBucketInternal(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName, Map<String, String> metadata, Map<String, String> freeformTags) throws ObjectStorageServiceException
	{
		// Same defaults as the overload above, with freeform tags added.
		return createBucketInternal(session, config, strategy, bucketName, "NoPublicAccess", "Standard", metadata, freeformTags);
	}


	private static Bucket createBucketInternal(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName, String accessType, String storageType, Map<String, String> metadata, Map<String, String> freeformTags) throws ObjectStorageServiceException
	{
		// A null name leaves that setting null instead of calling valueOf.
		BucketPublicAccessType publicAccessType = accessType == null ? null : BucketPublicAccessType.valueOf(accessType);
		BucketStorageTier storageTier = storageType == null ? null : BucketStorageTier.valueOf(storageType);

		// Versioning, the object-events flag and defined tags are passed as null here.
		return createBucketInternal(session, config, strategy, null, bucketName, null, storageTier, publicAccessType, null, null, metadata, freeformTags, null);
	}

	/**
	 * Initialize and create a bucket in OCI Object Storage for the defined namespace and compartment id.
	 * ObjectStorageServiceException will throw if an error occurs during bucket creation.
	 *
	 * @see Bucket
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Namespace to use to create bucket. Defaults to namespace in config if null.
	 * @param bucketName Name of the bucket to be created
	 * @param compartmentId Compartment in which the bucket is created. Defaults to compartmentId in confg if null.
	 * @param accessType Public access type
	 * @param metadata Collection of metadata added to the bucket
	 * @param freeformTags Collection of freeform tags enabled for the bucket
	 * @return Bucket containing bucket information
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public Bucket createBucketInternal(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, String bucketName, String compartmentId, BucketStorageTier storageTier, BucketPublicAccessType accessType, BucketVersioning versioning,
		Boolean objectEventsEnabled, Map<String, String> metadata, Map<String, String> freeformTags, JsonObject definedTags)
	{
		// compartmentId may be null at this point; the final overload fills it from config before
		// the body is built.
		CreateBucketDetails bucketDetails = new CreateBucketDetails(compartmentId, bucketName, metadata);
		bucketDetails.setStorageTier(storageTier);
		bucketDetails.setPublicAccessType(accessType);
		bucketDetails.setVersioning(versioning);
		bucketDetails.setObjectEventsEnabled(objectEventsEnabled);
		bucketDetails.setFreeformTags(freeformTags);
		bucketDetails.setDefinedTags(definedTags);
		// All optional settings are copied onto the details object as given, nulls included;
		// namespace resolution happens in the final overload.
		return createBucketInternal(session, config, strategy, namespaceName, bucketDetails);
	}

	/**
	 * Initialize and create a bucket in OCI Object Storage for the defined namespace and compartment id.
	 * ObjectStorageServiceException will throw if an error occurs during bucket creation.
	 *
	 * @see Bucket
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Namespace to use to create bucket. Defaults to namespace in config if null.
	 * @param bucketDetails Bucket details and properties
	 * @return Bucket containing bucket information
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public Bucket createBucketInternal(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, CreateBucketDetails bucketDetails)
	{
		// The bucket name is taken from the details, so callers only set it in one place.
		String bucketName = bucketDetails.getName();

		if (log.isDebug())
		{
			log.debug(String.format("Creating bucket %s", bucketName));
		}

		Bucket bucket = null;

		try
		{
			if (namespaceName == null)
			{
				namespaceName = config.getNamespace();
			}
			// A null compartment id is written into the caller's CreateBucketDetails, so the
			// object passed in is changed by this call.
			if (bucketDetails.getCompartmentId() == null)
			{
				bucketDetails.setCompartmentId(config.getCompartmentId());
			}
			String body = bucketDetails.buildCreateBucketDetails().toString();

			byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
			String sha256Header = LibraryServerIOUtilities.getSHA256ChecksumBase64Encoded(bodyBytes);

			oracle.objectstorage.api.header.Map headersMap = new oracle.objectstorage.api.header.Map();
			headersMap.put(Header.contentType, "application/json");
			headersMap.put(Header.contentLength, "" + bodyBytes.length);
			headersMap.put(Header.contentSha256, sha256Header);

			// The POST goes to the namespace's bucket collection, bucket() with no name, because
			// the name travels in the body.
			IPostBucketReply reply = session.post().retry(strategy)
				.header(headersMap).namespace(namespaceName).bucket().data(body).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for bucket create POST request in compartment %s (opc-request-id: %s)",
					statusCode, bucketDetails.getCompartmentId(), opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("createBucketInternal POST error: " + reply.getContext().buildDetailedMessage());
				}

				// Every failure, including a name clash, is reported as
				// ObjectStorageBucketServiceException; only createBucket's earlier HEAD check
				// yields ObjectStorageBucketExistsException.
				throw new ObjectStorageBucketServiceException("Bucket create error", reply, bucketName);
			}

			// The reply body is unmarshalled into the returned Bucket.
			bucket = reply.unmarshalJsonResponseBody();
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Bucket create failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return bucket;
	}

	/**
	 * Retrieve a bucket from OCI Object Storage. If the bucket exists in the tenancy
	 * the details of the bucket will be returned.
	 * ObjectStorageServiceException will throw if an error occurs getting the bucket.
	 *
	 * @see ObjectStorageBucket
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket to be retrieved
	 * @return ObjectStorageBucket containing bucket information
	 * @throws ObjectStorageException if bucket is not found, or if an error occurs getting bucket
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public ObjectStorageBucket getBucket(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName)
	{
		// Passing null for fields makes the request without a fields parameter.
		return getBucket(session, config, strategy, bucketName, null);
	}

	/**
	 * Retrieve a bucket from OCI Object Storage. If the bucket exists in the tenancy
	 * the details of the bucket will be returned.
	 * ObjectStorageServiceException will throw if an error occurs getting the bucket.
	 *
	 * @see ObjectStorageBucket
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket to be retrieved
	 * @return ObjectStorageBucket containing bucket information
	 * @throws ObjectStorageException if bucket is not found, or if an error occurs getting bucket
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public ObjectStorageBucket getBucket(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName, String fields)
	{
		ObjectStorageBucket bucket = null;

		try
		{
			// Two request shapes: with fields the GET asks for those extra fields, otherwise it is
			// the plain bucket GET; the namespace always comes from config here.
			IGetBucketReply reply = fields != null
				? session.get().retry(strategy).namespace(config.getNamespace()).bucket(bucketName).fields(fields).send()
				: session.get().retry(strategy).namespace(config.getNamespace()).bucket(bucketName).send();

			if (log.isDebug())
			{
				log.debug(String.format("getBucket - GET request for bucket %s " +
					(reply.isSuccessful() ? "succeeded" : "failed") + ". Response headers\n:%s",
					bucketName, reply.getHeaders().toString()));
			}

			if (!reply.isSuccessful())
			{
				if (reply.getStatus() == Status.NOT_FOUND)
				{
					// A 404 becomes ObjectStorageBucketNotFoundException; other failing statuses
					// are logged at debug and become ObjectStorageBucketServiceException.
					throw new ObjectStorageBucketNotFoundException(reply, bucketName);
				}

				if (log.isDebug())
				{
					log.debug("getBucket - Bucket GET error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageBucketServiceException("Bucket lookup error", reply, bucketName);
			}

			// createFrom maps the unmarshalled service Bucket into the ObjectStorageBucket model.
			bucket = ObjectStorageBucket.createFrom(reply.unmarshalJsonResponseBody());
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Bucket lookup failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return bucket;
	}

	/**
	 * Check if a bucket exists in OCI Object Storage. If a bucket exists with the given name
	 * in the tenancy then true is returned. If no such bucket exists in the tenancy of false is returned.
	 * ObjectStorageServiceException will throw if an error occurs getting the bucket.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Bucket name to be checked for existence in OCI Object Storage
	 * @return true if the bucket exists in the tenancy and false if no such bucket exists in the OCI Object Storage tenancy
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public boolean bucketExists(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName) throws ObjectStorageServiceException
	{
		if (log.isDebug())
		{
			log.debug(String.format("Checking if bucket %s exists", bucketName));
		}

		try
		{
			String namespace = config.getNamespace();

			// Uses HEAD, so no body is read; unlike most methods here the reply headers are not
			// logged.
			IHeadBucketReply headBucketReply = session.head().retry(strategy).namespace(namespace).bucket(bucketName).send();
			if (headBucketReply.isSuccessful())
			{
				return true;
			}
			else
			{
				// Compares numeric codes rather than Status values; only 404 falls through to
				// false, while for example a 401 or 500 throws
				// ObjectStorageBucketServiceException.
				if (headBucketReply.getStatus().getStatusCode() != Status.NOT_FOUND.getStatusCode())
				{
					if (log.isDebug())
					{
						log.debug("bucketExists - Bucket HEAD error: " + headBucketReply.getContext().buildDetailedMessage());
					}

					throw new ObjectStorageBucketServiceException("Bucket lookup error", headBucketReply, bucketName);
				}
			}
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Bucket lookup failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return false;
	}

	/**
	 * Delete an existing bucket in OCI Object Storage
	 * ObjectStorageServiceException will throw if an error occurs dleteting the bucket.
	 * <br>
	 * A ObjectStorageBucketNotEmptyException will be thrown if bucket is not empty. The bucket must be
	 * completely empty before a successful delete can occur.
	 * <br>
	 * A ObjectStorageBucketNotFoundException will be thrown if the bucket to be deleted does not exist.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket to be deleted
	 * @throws ObjectStorageBucketNotFoundException if the bucket doesn't exist in OCI Object Storage tenancy
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public void deleteBucket(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName)
		throws ObjectStorageBucketNotFoundException, ObjectStorageServiceException
	{
		if (log.isDebug())
		{
			log.debug(String.format("Deleting bucket %s", bucketName));
		}

		try
		{
			String namespace = config.getNamespace();

			// A DELETE on the bucket itself; two statuses get their own exception types before the
			// general one.
			IDeleteBucketReply deleteBucketReply = session.delete().retry(strategy).namespace(namespace).bucket(bucketName).send();

			if (!deleteBucketReply.isSuccessful())
			{
				if (deleteBucketReply.getStatus() == Status.NOT_FOUND)
				{
					throw new ObjectStorageBucketNotFoundException(deleteBucketReply, bucketName);
				}

				// 409 CONFLICT is read as not empty; forceDeleteBucket relies on exactly this
				// mapping to start emptying the bucket.
				if (deleteBucketReply.getStatus() == Status.CONFLICT)
				{
					throw new ObjectStorageBucketNotEmptyException(deleteBucketReply, bucketName);
				}

				if (log.isDebug())
				{
					log.debug("deleteBucket - Bucket DELETE error: " + deleteBucketReply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageBucketServiceException("Bucket delete error", deleteBucketReply, bucketName);
			}
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Bucket delete failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}
	}

	/**
	 * Force delete an existing bucket and all objects for that bucket. In order to process
	 * each object to be deleted in parallel, an ExecutorService is passed in.
	 * It is the responsibility of the caller to handle the ObjectStorageForceDeleteBucketException
	 * to get details about any objects not having been deleted successfully.
	 * <br>
	 * It is the responsibility of the caller to ensure no more objects are being added to the bucket
	 * while this force delete is occurring. When the objects are listed, if the bucket is not empty,
	 * then any objects added since the listing will be checked for and deleted.
	 * <br>
	 * ObjectStorageServiceException will be thrown if an error occurs deleting the bucket.
	 * <br>
	 * A ObjectStorageBucketNotFoundException will be thrown if the bucket to be deleted does not exist.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket to be deleted
	 * @param threadPool ExecutorService to be used for delete asynchronous thread submisiions and results retrieval
	 * @param maxThreadsPerDelete Throttle setting on how many delete threads can be submitted before blocking for a task to complete
	 * @throws ObjectStorageForceDeleteBucketException containing ObjectStorageObjectUnsuccessfullyProcessed collection with all objects that could not be deleted
	 * @throws ObjectStorageBucketNotFoundException if the bucket doesn't exist in OCI Object Storage tenancy
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public void forceDeleteBucket(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName, ExecutorService threadPool, int maxThreadsPerDelete)
		throws ObjectStorageException, ObjectStorageServiceException
	{
		try
		{
			// The first deleteBucket call is the cheap path: an already empty bucket is gone after
			// one request and nothing else runs.
			deleteBucket(session, config, strategy, bucketName);
		}
		catch (ObjectStorageBucketNotFoundException bnf)
		{
			// Rethrown unchanged so a missing bucket is never mistaken for the not-empty case;
			// other exceptions from deleteBucket are not caught here and reach the caller
			// directly.
			throw bnf;
		}
		catch (ObjectStorageBucketNotEmptyException bne)
		{
			int limit = 1000;
			// Only the first page of up to 1000 names is fetched; further pages come into view by
			// relisting after each batch is deleted.
			List<String> objectNames = listObjects(session, config, strategy, bucketName, limit);

			// keep checking and getting objects to delete until the listing is empty
			int retries = 3;
			// The bucket was reported not empty but the listing came back empty, so it is listed
			// again. Trace: retries starts at 3 and each pass sleeps 20 seconds, relists and
			// decrements, so at most three sleeps, 60 seconds in total, pass before the loop gives
			// up.
			while (objectNames.isEmpty())
			{
				// based on timing there may be no objects listed yet, sleep a bit and check again
				try
				{
					Thread.sleep(20000L);
				}
				catch (InterruptedException e)
				{
					// An interrupt during the wait ends the force delete with an
					// ObjectStorageException wrapping the InterruptedException.
					throw new ObjectStorageException(e);
				}
				objectNames = listObjects(session, config, strategy, bucketName, limit);

				// if still empty, limit for this loop
				if (--retries <= 0)
				{
					// Leaving with objectNames still empty skips the delete loop and goes straight
					// to the final deleteBucket, whose exception reaches the caller if the bucket
					// is still not empty.
					break;
				}
			}

			// continue to loop while objects to be deleted, I.e. listing not empty
			while (!objectNames.isEmpty())
			{
				// delete objects to empty the bucket contents so bucket itself can be deleted
				ObjectStorageBulkOperationResults deleteResult = deleteObjects(session, config, strategy, bucketName, objectNames, threadPool, maxThreadsPerDelete);

				// no point waiting for the bucket to empty if we couldn't delete an object
				if (!deleteResult.getObjectsUnsuccessfullyProcessed().isEmpty())
				{
					// A single failed object aborts the whole force delete; the exception carries
					// every failed pair from this batch, and objects already deleted stay deleted.
					throw new ObjectStorageForceDeleteBucketException(bucketName, deleteResult.getObjectsUnsuccessfullyProcessed());
				}

				// loop only if any deleted object still exists
				while (!deleteResult.getObjectsSuccessfullyProcessed().isEmpty())
				{
					// Waits for deletes to show in listings: it relists, and if any name reported
					// deleted still appears it sleeps 20 seconds and relists again. Example: batch
					// a, b deleted; relist gives b, c, so b is still listed and it waits; the next
					// relist gives c, no deleted name is seen, the loop breaks and the outer loop
					// deletes c.
					objectNames = listObjects(session, config, strategy, bucketName, limit);

					// wait only if one of the deleted objects still exists
					boolean foundDeletedObj = false;
					for (ObjectStorageBulkOperationResults.ObjectStorageObjectSuccessfullyProcessed deletedObject : deleteResult.getObjectsSuccessfullyProcessed())
					{
						String deleteObj = deletedObject.getObjectName();
						// contains on the fresh first-page listing is a linear scan over at most
						// 1000 names for each deleted object.
						if (objectNames.contains(deleteObj))
						{
							foundDeletedObj = true;
							try
							{
								// The break right after the sleep stops the scan, because one
								// visible name is enough reason to relist.
								Thread.sleep(20000L);
							}
							catch (InterruptedException e)
							{
								throw new ObjectStorageException(e);
							}
							// now check to see if all objects deleted successfully exist still
							break;
						}
					}
					// No deleted name is visible any more; objectNames now holds the latest
					// listing, which decides whether the outer loop runs another batch.
					if (!foundDeletedObj)
					{
						break;
					}
				}
			}

			// all objects deleted, can now delete bucket
			deleteBucket(session, config, strategy, bucketName);
		}
	}

	/**
	 * List Buckets in OCI Object Storage configured for the application's compartment.
	 * <br>
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param limit Maximum number of buckets to return in list request
	 * @return ArrayList of Strings containing the bucket name of each bucket in OCI Object Storage within the configured compartmentId
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public List<String> listBuckets(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, int limit) throws ObjectStorageServiceException
	{

		List<String> bucketList = null;

		// Lists one page without tags from the first page; later pages are not fetched, so at most
		// limit names come back.
		BucketListing listing = listBuckets(session, config, strategy, false, limit, null);

		if (listing != null)
		{
			bucketList = new ArrayList<String>();
			// A listing without a bucket array gives an empty list rather than null.
			if (listing.getBucketList() != null)
			{
				for (BucketSummary bucket : listing.getBucketList())
				{
					bucketList.add(bucket.getName());
				}
			}
		}

		return bucketList;
	}

	/**
	 * List Buckets in OCI Object Storage configured for the application's compartment.
	 * <br>
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param includeTags Whether to include tags when listing buckets
	 * @param limit Maximum number of buckets to return in list request
	 * @param page token from previous call, to permit iteration over paged data
	 * @return BucketListing containing list summary information and list of bucket summaries retrieved
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public BucketListing listBuckets(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, boolean includeTags, int limit, String page) throws ObjectStorageServiceException
	{
		BucketListing bucketListing = null;

		try
		{
			String namespace = config.getNamespace();
			// Buckets are listed per compartment; namespace and compartment both come from config,
			// so this method cannot list another compartment.
			String compartmentId = config.getCompartmentId();

			IGetBucketListReply reply = session.get().retry(strategy).namespace(namespace).listBuckets(compartmentId).includeTags(includeTags).limit(limit).page(page).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for bucket listing GET request in compartment %s (opc-request-id: %s)",
					statusCode, compartmentId, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("listBuckets GET error: " + reply.getContext().buildDetailedMessage());
				}

				// Failures use the general ObjectStorageServiceException, since no single bucket
				// name applies.
				throw new ObjectStorageServiceException("Bucket object listing error", reply);
			}

			// The body is an array of summaries; the next-page token from the header is packaged
			// with it in BucketListing.
			BucketSummary[] bucketList = reply.unmarshalJsonResponseBody();
			String nextPage = reply.getHeader(Header.nextPage);
			bucketListing = new BucketListing(nextPage, bucketList);
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Bucket Object listing failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return bucketListing;
	}

	/**
	 * Update the metadata of a bucket in OCI Object Storage.
	 *
	 * @see Bucket
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket to be updated
	 * @param metadata Collection of metadata to be added or updated to the bucket metadata
	 * @return ObjectStorageBucket containing bucket information
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public ObjectStorageBucket updateBucketMetadata(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName, Map<String, String> metadata) throws ObjectStorageBucketNotFoundException, ObjectStorageBucketServiceException
	{
		// Only metadata is sent; compartment, access type, storage type and freeform tags are
		// passed as null.
		Bucket bucket = updateBucketMetadataInternal(session, config, strategy, bucketName, null, null, null, metadata, null);
		return ObjectStorageBucket.createFrom(bucket);
	}

	/**
	 * Update a bucket's kmsKeyId, the key used to encrypt new objects uploaded to this bucket.
	 *
	 * @see Bucket
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Name of the namespace holding the bucket
	 * @param bucketName Name of the bucket to be updated
	 * @param kmsKeyId The OCID of an OCI Vault master encryption key
	 * @return Bucket containing bucket information
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public Bucket updateBucketKey(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String namespaceName, String bucketName, String kmsKeyId) throws ObjectStorageServiceException
	{
		UpdateBucketDetails bucketDetails = new UpdateBucketDetails();
		// Builds details that carry only the key id and reuses the generic update; a null
		// namespaceName is filled from config there.
		bucketDetails.setKmsKeyId(kmsKeyId);
		return updateBucketInternal(session, config, strategy, namespaceName, bucketName, bucketDetails);
	}

	/**
	 * Initialize and update a bucket in OCI Object Storage.
	 * ObjectStorageServiceException will throw if an error occurs during bucket update.
	 *
	 * @see Bucket
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param bucketName Name of the bucket to be updated
	 * @param newCompartmentId Compartment to move the bucket to
	 * @param accessType Public access type
	 * @param metadata Collection of metadata to be added to the bucket metadata
	 * @param freeformTags Collection of freeform tags to be added or updated on the bucket
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public Bucket updateBucketMetadataInternal(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String bucketName, String newCompartmentId,
		String accessType, String storageType, Map<String, String> metadata, Map<String, String> freeformTags) throws ObjectStorageServiceException
	{
		// Only the access type string is converted; the namespace is left null so config supplies
		// it, and versioning, events and defined tags stay unset.
		BucketPublicAccessType publicAccessType = accessType == null ? null : BucketPublicAccessType.valueOf(accessType);

		return updateBucketInternal(session, config, strategy, null, bucketName, newCompartmentId, publicAccessType, null, null, metadata, freeformTags, null);
	}

	static public Bucket updateBucketInternal(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, String bucketName, String newCompartmentId, BucketPublicAccessType accessType,
		BucketVersioning versioning, Boolean objectEventsEnabled, Map<String, String> metadata,
		Map<String, String> freeformTags, JsonObject definedTags) throws ObjectStorageServiceException
	{
		// Every setter is called, with null values too, so what reaches the body depends on how
		// UpdateBucketDetails renders unset fields.
		UpdateBucketDetails bucketDetails = new UpdateBucketDetails();
		bucketDetails.setCompartmentId(newCompartmentId);
		bucketDetails.setPublicAccessType(accessType);
		bucketDetails.setVersioning(versioning);
		bucketDetails.setObjectEventsEnabled(objectEventsEnabled);
		bucketDetails.setMetadata(metadata);
		bucketDetails.setFreeformTags(freeformTags);
		bucketDetails.setDefinedTags(definedTags);

		return updateBucketInternal(session, config, strategy, namespaceName, bucketName, bucketDetails);
	}

	/**
	 * Update a bucket in OCI Object Storage for the defined namespace.
	 * <br>
	 * ObjectStorageBucketNotFoundException or ObjectStorageBucketServiceException
	 * will throw if an error occurs during bucket update.
	 *
	 * @see Bucket
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Name of the namespace containing the bucket to be updated
	 * @param bucketDetails Bucket details and property updates
	 * @throws ObjectStorageBucketNotFoundException if the bucket doesn't exist in OCI Object Storage tenancy
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public Bucket updateBucketInternal(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, String bucketName, UpdateBucketDetails bucketDetails) throws ObjectStorageServiceException
	{
		Bucket bucket = null;

		try
		{
			if (namespaceName == null)
			{
				namespaceName = config.getNamespace();
			}
			String body = bucketDetails.buildCreateBucketDetails().toString();

			byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
			String sha256Header = LibraryServerIOUtilities.getSHA256ChecksumBase64Encoded(bodyBytes);

			oracle.objectstorage.api.header.Map headersMap = new oracle.objectstorage.api.header.Map();
			headersMap.put(Header.contentType, "application/json");
			headersMap.put(Header.contentLength, "" + bodyBytes.length);
			headersMap.put(Header.contentSha256, sha256Header);

			// An update is a POST to the named bucket, unlike creation, which posts to the
			// collection with the name in the body.
			IPostBucketReply reply = session.post().retry(strategy)
				.header(headersMap).namespace(namespaceName).bucket(bucketName).data(body).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for bucket update POST request (opc-request-id: %s)",
					statusCode, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				// A 404 means the bucket does not exist and gets its own exception; other failures
				// are general bucket service errors.
				if (reply.getStatus() == Status.NOT_FOUND)
				{
					throw new ObjectStorageBucketNotFoundException(reply, bucketName);
				}

				if (log.isDebug())
				{
					log.debug("updateBucketInternal POST error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageBucketServiceException("Bucket metadata update error", reply, bucketName);
			}

			// The reply is the bucket as stored after the update.
			bucket = reply.unmarshalJsonResponseBody();
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Bucket update failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return bucket;
	}

	/**
	 * Get the given work request.
	 *
	 * @see WorkRequest
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param workRequestId Async work request id to retrieve
	 * @return WorkRequest detail object for the given work request id
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public WorkRequest getWorkRequest(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String workRequestId) throws ObjectStorageServiceException
	{
		WorkRequest workRequest = null;
		IGetWorkRequestReply reply = null;
		try
		{
			// Work requests are addressed by id alone, with no namespace or bucket; config is read
			// only on the failure path.
			reply = session.get().retry(strategy).workrequest(workRequestId).send();

			if (log.isDebug())
			{
				log.debug(String.format("getWorkRequest - GET request for work request " +
					(reply.isSuccessful() ? "succeeded" : "failed") + ". Response headers\n:%s",
					reply.getHeaders().toString()));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("getWorkRequest - GET error: " + reply.getContext().buildDetailedMessage());
				}

				// A failure throws the plain ObjectStorageException with the reply, as
				// getNamespace does, rather than a bucket- or object-specific type.
				throw new ObjectStorageException("Work Request lookup error", reply);
			}

			// The returned WorkRequest is what callers poll after asyncCopyObject or
			// asyncReencryptBucket until the work is done.
			workRequest = reply.unmarshalJsonResponseBody();
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Work Request retrieval failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return workRequest;
	}

	/**
	 * Cancel an async work request.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param workRequestId Id of work request to cancel
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public void cancelWorkRequest(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String workRequestId) throws ObjectStorageServiceException
	{
		try
		{
			// Cancels by sending a DELETE for the work request id; success returns nothing.
			IDeleteWorkRequestReply reply = session.delete().retry(strategy).workrequest(workRequestId).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for DELETE work request with id %s (opc-request-id: %s)",
					statusCode, workRequestId, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("cancelWorkRequest - DELETE work request error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageServiceException("Cancel Work Request error", reply);
			}
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("cancelWorkRequest failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}
	}

	/**
	 * List async work request.
	 *
	 * @see WorkRequestSummary, WorkRequestListing
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param compartmentId Compartment in which the work requests were associated. Defaults to compartmentId in config if null.
	 * @param limit max number of work requests to return
	 * @param page token from previous call, to permit iteration over paged data
	 * @return WorkRequestListing containing summary of work request list as well as NextPage token and list of WorkRequestSummary objects.
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public WorkRequestListing listWorkRequests(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String compartmentId, int limit, String page) throws ObjectStorageServiceException
	{
		// A null compartmentId defaults to the configured compartment, so the same call can list
		// another compartment when one is passed.
		if (compartmentId == null)
		{
			compartmentId = config.getCompartmentId();
		}

		WorkRequestListing listing = null;

		try
		{
			IGetWorkRequestsListReply reply = session.get().retry(strategy).listWorkRequests(compartmentId).limit(limit).page(page).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for work request listing in compartment %s (opc-request-id: %s)",
					statusCode, compartmentId, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("listWorkRequests GET error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageServiceException("Work Request listing error", reply);
			}

			WorkRequestSummary[] list = reply.unmarshalJsonResponseBody();
			String nextPage = reply.getHeader(Header.nextPage);
			// Same packaging as the other listings: array body plus next-page header.
			listing = new WorkRequestListing(nextPage, list);
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Work Request listing failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return listing;
	}

	/**
	 * List work request logs for the given work request.
	 *
	 * @see WorkRequestLogEntry, WorkRequestLogEntryListing
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param workRequestId Work request id to retrieve logs for
	 * @param limit max number of log entries to return
	 * @param page token from previous call, to permit iteration over paged data
	 * @return WorkRequestLogEntryListing containing summary of work request list log as well as NextPage token and list of WorkRequestLogEntry objects.
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public WorkRequestLogEntryListing listWorkRequestLogs(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String workRequestId, int limit, String page) throws ObjectStorageServiceException
	{
		WorkRequestLogEntryListing listing = null;

		try
		{
			// Log entries are paged like the other listings; limit caps the entries per page.
			IGetWorkRequestLogsReply reply = session.get().retry(strategy).workrequest(workRequestId).listWorkRequestLogs().limit(limit).page(page).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for work request log listing for work request id %s (opc-request-id: %s)",
					statusCode, workRequestId, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("listWorkRequestLogs GET error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageServiceException("Work Request log listing error", reply);
			}

			WorkRequestLogEntry[] logs = reply.unmarshalJsonResponseBody();
			String nextPage = reply.getHeader(Header.nextPage);
			listing = new WorkRequestLogEntryListing(nextPage, logs);
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Work Request log listing failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return listing;
	}

	/**
	 * List errors for the given work request.
	 *
	 * @see WorkRequestError, WorkRequestErrorListing
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param workRequestId Work request id to retrieve errors for
	 * @param limit max number of errors to return
	 * @param page token from previous call, to permit iteration over paged data
	 * @return WorkRequestErrorListing containing summary of work request list errors as well as NextPage token and list of WorkRequestError objects.
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public WorkRequestErrorListing listWorkRequestErrors(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String workRequestId, int limit, String page) throws ObjectStorageServiceException
	{
		WorkRequestErrorListing listing = null;

		try
		{
			// Errors of one work request, paged through the header token in the same way.
			IGetWorkRequestErrorsReply reply = session.get().retry(strategy).workrequest(workRequestId).listWorkRequestErrors().limit(limit).page(page).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for work request error listing for work request id %s (opc-request-id: %s)",
					statusCode, workRequestId, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("listWorkRequestErrors GET error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageServiceException("Work Request error listing error", reply);
			}

			WorkRequestError[] errors = reply.unmarshalJsonResponseBody();
			String nextPage = reply.getHeader(Header.nextPage);
			listing = new WorkRequestErrorListing(nextPage, errors);
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Work Request error listing failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return listing;
	}

	/**
	 * Initialize and create or update the bucket's object lifecycle policy in OCI Object Storage for the defined namespace.
	 * ObjectStorageServiceException will throw if an error occurs.
	 * <br>
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Namespace to use to create lifecycle policy for bucket. Defaults to namespace in config if null.
	 * @param bucketName Name of the bucket on which the lifecycle policy is to be created or updated
	 * @param lifecyclePolicyRules Array of lifecycle policy rules to be defined for the bucket
	 * @return Resulting ObjectLifecyclePolicy object
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public ObjectLifecyclePolicy createOrReplaceLifecyclePolicy(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String namespaceName, String bucketName,
		ObjectLifecycleRule[] lifecyclePolicyRules)
	{
		if (log.isDebug())
		{
			log.debug(String.format("Attempting to create or replace the object lifecycle policy for bucket '%s'", bucketName));
		}

		ObjectLifecyclePolicy lp = null;
		try
		{
			if (namespaceName == null)
			{
				namespaceName = config.getNamespace();
			}

			// The policy body is an object whose items array holds one JSON entry per rule, each
			// built by the rule itself. An empty array is sent when no rules are given, and a null
			// array fails in the loop before any request is sent.
			JsonObjectBuilder builder = Json.createObjectBuilder();
			JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();

			for (ObjectLifecycleRule rule : lifecyclePolicyRules)
			{
				arrayBuilder.add(rule.buildLifecyclePolicyRule());
			}

			builder.add("items", arrayBuilder);

			String body = builder.build().toString();

			byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
			String sha256Header = LibraryServerIOUtilities.getSHA256ChecksumBase64Encoded(bodyBytes);

			oracle.objectstorage.api.header.Map headersMap = new oracle.objectstorage.api.header.Map();
			headersMap.put(Header.contentType, "application/json");
			headersMap.put(Header.contentLength, "" + bodyBytes.length);
			headersMap.put(Header.contentSha256, sha256Header);

			// A PUT of the full rule set serves for both creating and replacing the policy.
			IPutLifecyclePolicyReply reply = session.put().retry(strategy).header(headersMap)
				.namespace(namespaceName).bucket(bucketName).lifecycle().data(body).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for lifecycle policy create/replace PUT request for bucket %s (opc-request-id: %s)",
					statusCode, bucketName, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("createOrReplaceLifecyclePolicy PUT error: " + reply.getContext().buildDetailedMessage());
				}

				// Every failure is reported against the bucket as
				// ObjectStorageBucketServiceException.
				throw new ObjectStorageBucketServiceException("Lifecycle policy create/replace error", reply, bucketName);
			}

			lp = reply.unmarshalJsonResponseBody();
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("lifecycle policy create/replace failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return lp;
	}

	/**
	 * Get the current lifecycle policy for the named bucket.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Namespace to use to get lifecycle policy for bucket. Defaults to namespace in config if null.
	 * @param bucketName Name of the bucket for which the lifecycle policy is to be retrieved.
	 * @return ObjectLifecyclePolicy object
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public ObjectLifecyclePolicy getLifecyclePolicy(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String namespaceName, String bucketName)
	{
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}
		if (log.isDebug())
		{
			log.debug(String.format("Attempting to get the object lifecycle policy for bucket '%s'", bucketName));
		}

		ObjectLifecyclePolicy lp = null;
		try
		{
			// Every failure, including a 404, becomes ObjectStorageBucketServiceException; there
			// is no separate not-found exception here.
			IGetLifecyclePolicyReply reply = session.get().retry(strategy).namespace(namespaceName).bucket(bucketName).lifecycle().send();

			if (log.isDebug())
			{
				log.debug(String.format("getLifecyclePolicy - GET request for bucket %s " +
					(reply.isSuccessful() ? "succeeded" : "failed") + ". Response headers\n:%s",
					bucketName, reply.getHeaders().toString()));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("getLifecyclePolicy - error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageBucketServiceException("Bucket lifecycle policy lookup error", reply, bucketName);
			}

			lp = reply.unmarshalJsonResponseBody();
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Bucket lifecycle policy lookup failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return lp;
	}

	/**
	 * Deletes the object lifecycle policy on the named bucket.
	 * <br>
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Namespace to use to delete lifecycle policy for bucket. Defaults to namespace in config if null.
	 * @param bucketName Name of the bucket for which the lifecycle policy is to be deleted.
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public void deleteLifecyclePolicy(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy, String namespaceName, String bucketName)
	{
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}

		if (log.isDebug())
		{
			log.debug(String.format("Attempting to delete the object lifecycle policy for bucket '%s'", bucketName));
		}

		try
		{
			// Removes the bucket's policy with a DELETE on its lifecycle path; failures use the
			// general service exception.
			IDeleteLifecyclePolicyReply reply = session.delete().retry(strategy).namespace(namespaceName).bucket(bucketName).lifecycle().send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for DELETE bucket %s object lifecycle policy (opc-request-id: %s)",
					statusCode, bucketName, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("deleteLifecyclePolicy - DELETE bucket lifecycle policy error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageServiceException("Delete Bucket Lifecycle Policy error", reply);
			}
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("deleteLifecyclePolicy failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}
	}

	/**
	 * Create a replication policy in OCI Object Storage for the defined bucket.
	 * <br>
	 * ObjectStorageServiceException will throw if an error occurs during replicaiton policy creation.
	 *
	 * @see ReplicationPolicy
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Name of the namespace containing the bucket for replication policy creation
	 * @param bucketName Name of the bucket to use to create the replication policy
	 * @param name Name of the replication policy
	 * @param destinationBucketName Name of the destination bucket to use as replication bucket
	 * @param destinationRegionName Name of the destination bucket region
	 * @return ReplicationPolicy resulting policy id etc
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public ReplicationPolicy createReplicationPolicy(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, String bucketName, String name, String destinationBucketName, String destinationRegionName)
	{
		if (log.isDebug())
		{
			log.debug(String.format("Attempting to create a replication policy in bucket '%s'", bucketName));
		}

		ReplicationPolicy rp = null;
		try
		{
			if (namespaceName == null)
			{
				namespaceName = config.getNamespace();
			}
			// All three fields are always added, so name, destinationBucketName and
			// destinationRegionName must be non-null: JsonObjectBuilder.add rejects a null value
			// with a NullPointerException, which is not one of the caught types.
			JsonObjectBuilder builder = Json.createObjectBuilder();
			builder.add("name", name);
			builder.add("destinationBucketName", destinationBucketName);
			builder.add("destinationRegionName", destinationRegionName);

			String body = builder.build().toString();

			byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
			String sha256Header = LibraryServerIOUtilities.getSHA256ChecksumBase64Encoded(bodyBytes);

			oracle.objectstorage.api.header.Map headersMap = new oracle.objectstorage.api.header.Map();
			headersMap.put(Header.contentType, "application/json");
			headersMap.put(Header.contentLength, "" + bodyBytes.length);
			headersMap.put(Header.contentSha256, sha256Header);

			// The POST goes to the bucket's replication path with the policy details in the body.
			IPostReplicationPolicyReply reply = session.post().retry(strategy)
				.header(headersMap).namespace(namespaceName).bucket(bucketName).replication().data(body).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for replication policy create POST request in bucket %s (opc-request-id: %s)",
					statusCode, bucketName, opcRequestId));
			}


			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("createReplicationPolicy POST error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageBucketServiceException("Replication Policy create error", reply, bucketName);
			}

			rp = reply.unmarshalJsonResponseBody();
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Replication Policy create failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return rp;
	}

	/**
	 * Get the replication policy associated with the bucket having the defined replication policy id.
	 *
	 * @see ReplicationPolicy
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Name of the namespace containing the bucket
	 * @param bucketName Name of the bucket
	 * @param replicationPolicyId Id of the replication policy to retrieve
	 * @return ReplicationPolicy resulting policy details
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public ReplicationPolicy getReplicationPolicy(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, String bucketName, String replicationPolicyId)
	{
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}

		if (log.isDebug())
		{
			log.debug(String.format("Attempting to get replication policy associated with bucket '%s' having replicationPolicyId '%s'",
				bucketName, replicationPolicyId));
		}

		ReplicationPolicy rp = null;
		try
		{
			// One policy is addressed by bucket plus policy id under replication(...).
			IGetReplicationPolicyReply reply = session.get().retry(strategy).namespace(namespaceName).bucket(bucketName).replication(replicationPolicyId).send();

			if (log.isDebug())
			{
				log.debug(String.format("getReplicationPolicy - GET request for bucket %s " +
					(reply.isSuccessful() ? "succeeded" : "failed") + ". Response headers\n:%s",
					bucketName, reply.getHeaders().toString()));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("getReplicationPolicy - error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageBucketServiceException("Bucket replication policy lookup error", reply, bucketName);
			}

			rp = reply.unmarshalJsonResponseBody();
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Bucket replication policy lookup failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return rp;
	}

	/**
	 * Deletes the replication policy associated with the bucket and having the defined replication policy id.
	 * <br>
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Name of the namespace containing the bucket
	 * @param bucketName Name of the bucket having the replication policy to be deleted
	 * @param replicationPolicyId Name/id of the replication policy to be deleted
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public void deleteReplicationPolicy(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, String bucketName, String replicationPolicyId)
	{
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}

		if (log.isDebug())
		{
			log.debug(String.format("Attempting to delete a replication policy in bucket '%s' with replicationPolicyId '%s'",
				bucketName, replicationPolicyId));
		}

		try
		{
			// Deletes one policy; cancelAllReplicationPolicies calls this once per listed policy.
			IDeleteReplicationPolicyReply reply = session.delete().retry(strategy).namespace(namespaceName).bucket(bucketName).replication(replicationPolicyId).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for DELETE replication policy with id %s (opc-request-id: %s)",
					statusCode, replicationPolicyId, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("deleteReplicationPolicy - DELETE replication policy error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageServiceException("Delete Replication Policy error", reply);
			}
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("deleteReplicationPolicy failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}
	}

	/**
	 * List all replication policies for the bucket.
	 *
	 * @see ReplicationPolicySummary, ReplicationPolicyListing
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Name of the namespace containing the bucket to be used in the replication policy lookup
	 * @param bucketName Name of the bucket to use to retrieve the policies
	 * @param page token from previous call, to permit iteration over paged data
	 * @return ReplicationPolicyListing containing summary of policy list as well as NextPage token and list of ReplicationPolicySummary objects.
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public ReplicationPolicyListing listReplicationPolicies(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, String bucketName, String page)
	{
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}

		if (log.isDebug())
		{
			log.debug(String.format("Attempting to list replication policies associated with bucket '%s'", bucketName));
		}

		ReplicationPolicyListing listing = null;
		try
		{
			// No limit is passed, so the page size is the service default; a null page starts at
			// the first page.
			IGetReplicationPolicyListReply reply = session.get().retry(strategy).namespace(namespaceName).bucket(bucketName).listReplicationPolicies().page(page).send();

			if (log.isDebug())
			{
				log.debug(String.format("listReplicationPolicies - GET request for bucket %s " +
					(reply.isSuccessful() ? "succeeded" : "failed") + ". Response headers\n:%s",
					bucketName, reply.getHeaders().toString()));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("listReplicationPolicies - error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageBucketServiceException("Bucket replication policies list error", reply, bucketName);
			}

			// Policies come back as an array and are combined with the header token into a
			// ReplicationPolicyListing.
			ReplicationPolicySummary[] policies = reply.unmarshalJsonResponseBody();
			String nextPage = reply.getHeader(Header.nextPage);
			listing = new ReplicationPolicyListing(nextPage, policies);
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Bucket replication policies lookup failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return listing;
	}

	/**
	 * List all replication sources for the bucket.
	 *
	 * @see ReplicationSource, ReplicationSourceListing
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Name of the namespace containing the bucket to be used in the replication source lookup
	 * @param bucketName Name of the bucket to use to retrieve the sources
	 * @param page token from previous call, to permit iteration over paged data
	 * @return ReplicationSourceListing containing summary of source list as well as NextPage token and list of ReplicationSource objects.
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public ReplicationSourceListing listReplicationSources(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, String bucketName, String page)
	{
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}

		if (log.isDebug())
		{
			log.debug(String.format("Attempting to list replication sources associated with bucket '%s'", bucketName));
		}

		ReplicationSourceListing listing = null;
		try
		{
			// Same paging as listReplicationPolicies, also without a limit.
			IGetReplicationSourceListReply reply = session.get().retry(strategy).namespace(namespaceName).bucket(bucketName).listReplicationSources().page(page).send();

			if (log.isDebug())
			{
				log.debug(String.format("listReplicationSources - GET request for bucket %s " +
					(reply.isSuccessful() ? "succeeded" : "failed") + ". Response headers\n:%s",
					bucketName, reply.getHeaders().toString()));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("listReplicationSources - error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageBucketServiceException("Bucket replication sources list error", reply, bucketName);
			}

			ReplicationSource[] sources = reply.unmarshalJsonResponseBody();
			String nextPage = reply.getHeader(Header.nextPage);
			listing = new ReplicationSourceListing(nextPage, sources);
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Bucket replication sources lookup failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return listing;
	}

	/**
	 * Delete all replications policies on the bucket.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Namespace containing the bucket. Defaults to namespace in config if null.
	 * @param bucketName Name of the bucket whose replication policies are to be deleted
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public void cancelAllReplicationPolicies(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, String bucketName)
	{
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}

		if (log.isDebug())
		{
			log.debug(String.format("Attempting to cancel all replication policies associated for bucket '%s'", bucketName));
		}

		// The namespace resolved above is passed to every list and delete call, so those calls do
		// not read config again.
		String page = null;
		do
		{
			ReplicationPolicyListing listing = listReplicationPolicies(session, config, strategy, namespaceName, bucketName, page);
			// listing cannot be null: listReplicationPolicies throws on every failure path.
			ReplicationPolicySummary[] policies = listing.getReplicationPolicyList();
			if (policies != null && policies.length > 0)
			{
				for (ReplicationPolicySummary policy : policies)
				{
					deleteReplicationPolicy(session, config, strategy, namespaceName, bucketName, policy.getId());
				}
			}
			// Stops when the header gives no next page; a failing delete throws out of the loop
			// and leaves later policies in place.
			page = listing.getNextPage();
		}
		while (page != null);
	}

	/**
	 * Make a bucket in OCI Object Storage writable.
	 * ObjectStorageServiceException will throw if an error occurs.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Name of the namespace containing the bucket to be made writable
	 * @param bucketName Name of the bucket that is to be made writable
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public void makeBucketWritable(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, String bucketName)
	{
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}

		if (log.isDebug())
		{
			log.debug(String.format("Invoking make writable request for bucket '%s' in namespace '%s'",
				bucketName, namespaceName));
		}

		try
		{
			// Like asyncReencryptBucket, the action carries no details, so an empty body with
			// length 0 and its checksum is sent.
			String body = "";

			byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
			String sha256Header = LibraryServerIOUtilities.getSHA256ChecksumBase64Encoded(bodyBytes);

			oracle.objectstorage.api.header.Map headersMap = new oracle.objectstorage.api.header.Map();
			headersMap.put(Header.contentType, "application/json");
			headersMap.put(Header.contentLength, "" + bodyBytes.length);
			headersMap.put(Header.contentSha256, sha256Header);

			IPostMakeWritableBucketReply reply = session.post().retry(strategy)
				.header(headersMap).namespace(namespaceName).bucket(bucketName)
				.makeWritable().data(body).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for bucket make writable POST request (opc-request-id: %s)",
					statusCode, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("makeBucketWritable POST error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageBucketServiceException("Bucket make writable error", reply, bucketName);
			}
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Bucket make writable failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}
	}

	/**
	 * Create a retention rule in OCI Object Storage for the defined bucket.
	 * <br>
	 * ObjectStorageServiceException will throw if an error occurs during retention rule creation.
	 *
	 * @see RetentionRule
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Name of the namespace containing the bucket to be used for the retention rule creation
	 * @param bucketName Name of the bucket to use to create the retention rule
	 * @param displayName Optional display name to be used for the new retention rule, not sent if null
	 * @param timeAmount Amount of time used for the new retention rule definition
	 * @param timeUnit Units of time used for the new retention rule definition
	 * @param timeRuleLockedDate Optional date to use for the time rule lock if the rule is to be locked by default
	 * @return RetentionRule resulting retention rule id, display name etc
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public RetentionRule createRetentionRule(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, String bucketName,
		String displayName, int timeAmount, Timeunit timeUnit, Date timeRuleLockedDate)
	{
		if (log.isDebug())
		{
			log.debug(String.format("Attempting to create a retention rule in bucket '%s'", bucketName));
		}

		RetentionRule rr = null;
		try
		{
			if (namespaceName == null)
			{
				namespaceName = config.getNamespace();
			}
			JsonObjectBuilder builder = Json.createObjectBuilder();
			// displayName is optional and left out of the JSON when null.
			if (displayName != null)
			{
				builder.add("displayName", displayName);
			}
			// The duration is only sent for a positive amount with a unit, and the unit goes by
			// its constant name; timeAmount 0 or a null timeUnit produces a body without a
			// duration.
			if (timeAmount > 0 && timeUnit != null)
			{
				JsonObjectBuilder durationBuilder = Json.createObjectBuilder();
				durationBuilder.add("timeAmount", timeAmount);
				durationBuilder.add("timeUnit", timeUnit.name());
				builder.add("duration", durationBuilder);
			}
			if (timeRuleLockedDate != null)
			{
				// Formatted in the JVM default time zone; XXX writes that zone's offset, such as
				// +02:00, or Z when the default zone is UTC.
				builder.add("timeRuleLocked", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(timeRuleLockedDate));
			}

			// A call with no name, no duration and no lock sends the empty object {}.
			String body = builder.build().toString();

			byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
			String sha256Header = LibraryServerIOUtilities.getSHA256ChecksumBase64Encoded(bodyBytes);

			oracle.objectstorage.api.header.Map headersMap = new oracle.objectstorage.api.header.Map();
			headersMap.put(Header.contentType, "application/json");
			headersMap.put(Header.contentLength, "" + bodyBytes.length);
			headersMap.put(Header.contentSha256, sha256Header);

			IPostRetentionRuleReply reply = session.post().retry(strategy)
				.header(headersMap).namespace(namespaceName).bucket(bucketName).retention().data(body).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for retention rule create POST request in bucket %s (opc-request-id: %s)",
					statusCode, bucketName, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("createRetentionRule POST error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageBucketServiceException("Retention Rule create error", reply, bucketName);
			}

			// The reply is unmarshalled into the created RetentionRule.
			rr = reply.unmarshalJsonResponseBody();
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Retention Rule create failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return rr;
	}

	/**
	 * Update an existing retention rule in OCI Object Storage for the defined bucket.
	 * <br>
	 * ObjectStorageServiceException will throw if an error occurs during retention rule update.
	 *
	 * @see RetentionRule
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Name of the namespace holding the bucket having the retention rule having the id being updated
	 * @param bucketName Name of the bucket containing the retention rule being updated
	 * @param retentionRuleId Id of retention rule being updated
	 * @param displayName Optional display name to be used for the retention rule, no change if null
	 * @param timeAmount Amount of time used for the retention rule definition, no change if no provided
	 * @param timeUnit Units of time used for the retention rule definition, no change if not provided
	 * @param timeRuleLockedDate Optional date for the time rule lock if the rule is to be locked by default, no change if null
	 * @return RetentionRule details of the updated retention rule
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public RetentionRule updateRetentionRule(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, String bucketName, String retentionRuleId,
		String displayName, int timeAmount, Timeunit timeUnit, Date timeRuleLockedDate)
	{
		if (log.isDebug())
		{
			log.debug(String.format("Attempting to update retention rule in bucket '%s' having retentionRuleId '%s'",
				bucketName, retentionRuleId));
		}

		RetentionRule rr = null;
		try
		{
			if (namespaceName == null)
			{
				namespaceName = config.getNamespace();
			}

			// The same inclusion rules as in createRetentionRule decide which fields reach the
			// body.
			JsonObjectBuilder builder = Json.createObjectBuilder();
			if (displayName != null)
			{
				builder.add("displayName", displayName);
			}
			if (timeAmount > 0 && timeUnit != null)
			{
				JsonObjectBuilder durationBuilder = Json.createObjectBuilder();
				durationBuilder.add("timeAmount", timeAmount);
				durationBuilder.add("timeUnit", timeUnit.name());
				builder.add("duration", durationBuilder);
			}
			if (timeRuleLockedDate != null)
			{
				// Unlike createRetentionRule, the lock time is written in UTC with milliseconds
				// and a literal Z; both spellings denote the same instant.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("UTC"));

				builder.add("timeRuleLocked", format.format(timeRuleLockedDate));
			}

			String body = builder.build().toString();

			byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
			String sha256Header = LibraryServerIOUtilities.getSHA256ChecksumBase64Encoded(bodyBytes);

			oracle.objectstorage.api.header.Map headersMap = new oracle.objectstorage.api.header.Map();
			headersMap.put(Header.contentType, "application/json");
			headersMap.put(Header.contentLength, "" + bodyBytes.length);
			headersMap.put(Header.contentSha256, sha256Header);

			// A PUT to retention(retentionRuleId) targets the existing rule; the reply is the rule
			// after the update.
			IPutRetentionRuleReply reply = session.put().retry(strategy).header(headersMap)
				.namespace(namespaceName).bucket(bucketName).retention(retentionRuleId).data(body).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for retention rule update PUT request in bucket %s (opc-request-id: %s)",
					statusCode, bucketName, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("updateRetentionRule PUT error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageBucketServiceException("Retention Rule update error", reply, bucketName);
			}

			rr = reply.unmarshalJsonResponseBody();
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Retention Rule update failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return rr;
	}

	/**
	 * Get the retention rule associated with the bucket having the defined retention rule id.
	 * <br>
	 *
	 * @see RetentionRule
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Name of the namespace containing the bucket with the retention rule being retrieved
	 * @param bucketName Name of the bucket associated with the retention rule being retrieved
	 * @param retentionRuleId Id of the retention rule being retrieved
	 * @return RetentionRule resulting retentionRule details
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public RetentionRule getRetentionRule(ISession session, ObjectStorageClientConfig config,
		IRetryStrategy strategy, String namespaceName, String bucketName, String retentionRuleId)
	{
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}

		if (log.isDebug())
		{
			log.debug(String.format("Attempting to get retention rule associated with bucket '%s' having retentionRuleId '%s'",
				bucketName, retentionRuleId));
		}

		RetentionRule rr = null;
		try
		{
			// Every failure, including a 404, is reported as ObjectStorageBucketServiceException.
			IGetRetentionRuleReply reply = session.get().retry(strategy).namespace(namespaceName).bucket(bucketName).retention(retentionRuleId).send();

			if (log.isDebug())
			{
				log.debug(String.format("getRetentionRule - GET request for bucket %s " +
					(reply.isSuccessful() ? "succeeded" : "failed") + ". Response headers\n:%s",
					bucketName, reply.getHeaders().toString()));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("getRetentionRule - error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageBucketServiceException("Bucket retention rule lookup error", reply, bucketName);
			}

			rr = reply.unmarshalJsonResponseBody();
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Bucket retention rule lookup failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return rr;
	}

	/**
	 * Delete the retention rule associated with the bucket having the defined retention rule id.
	 * <br>
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Name of the namespace containing the bucket with the retention rule being deleted
	 * @param bucketName Name of the bucket associated with the retention rule being deleted
	 * @param retentionRuleId Id of the retentionrule being deleted
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public void deleteRetentionRule(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, String bucketName, String retentionRuleId)
	{
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}

		if (log.isDebug())
		{
			log.debug(String.format("Attempting to delete a retention rule in bucket '%s' with retentionRuleId '%s'",
				bucketName, retentionRuleId));
		}

		try
		{
			// Deletes one rule; cancelAllRetentionRules calls this once per listed rule.
			IDeleteRetentionRuleReply reply = session.delete().retry(strategy).namespace(namespaceName).bucket(bucketName).retention(retentionRuleId).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for DELETE retention rule with id %s (opc-request-id: %s)",
					statusCode, retentionRuleId, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("deleteRetentionRule - DELETE retention rule error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageServiceException("Delete Retention Rule error", reply);
			}
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("deleteRetentionRule failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}
	}

	/**
	 * List all retention rules on the bucket.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Name to use for namespace
	 * @param bucketName Name of the bucket whose retention rules are to be listed
	 * @param page token from previous call, to permit iteration over paged data
	 * @return RetentionRuleCollection
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public RetentionRuleCollection listRetentionRules(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, String bucketName, String page)
	{
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}

		if (log.isDebug())
		{
			log.debug(String.format("Attempting to list retention rules associated with bucket '%s'", bucketName));
		}

		RetentionRuleCollection collection = null;
		try
		{
			IGetRetentionRuleListReply reply = session.get().retry(strategy).namespace(namespaceName).bucket(bucketName).listRetentionRules().page(page).send();

			if (log.isDebug())
			{
				log.debug(String.format("listRetentionRules - GET request for bucket %s " +
					(reply.isSuccessful() ? "succeeded" : "failed") + ". Response headers\n:%s",
					bucketName, reply.getHeaders().toString()));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("listRetentionRules - error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageBucketServiceException("Bucket retention rules list error", reply, bucketName);
			}

			// Here the body itself is a collection object rather than a bare array, so the
			// next-page token from the header is stored into it instead of wrapping both in a new
			// listing; a null body leaves nothing to set.
			collection = reply.unmarshalJsonResponseBody();
			String nextPage = reply.getHeader(Header.nextPage);
			if (collection != null)
			{
				collection.setNextPage(nextPage);
			}
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Bucket retention rules lookup failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return collection;
	}

	/**
	 * Cancel all retention rules on the bucket.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Name to use for namespace
	 * @param bucketName Name of the bucket on which the retention rules are to be cancelled
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public void cancelAllRetentionRules(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, String bucketName)
	{
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}

		if (log.isDebug())
		{
			log.debug(String.format("Attempting to cancel all retention rules associated for bucket '%s'", bucketName));
		}

		String page = null;
		do
		{
			// Same loop as the other cancelAll methods; a page's items may be null or empty.
			RetentionRuleCollection listRetentionRules = listRetentionRules(session, config, strategy, namespaceName, bucketName, page);
			RetentionRuleSummary[] list = listRetentionRules.getItems();
			if (list != null && list.length > 0)
			{
				for (RetentionRuleSummary rule : list)
				{
					deleteRetentionRule(session, config, strategy, namespaceName, bucketName, rule.getId());
				}
			}
			// The token read here is the one listRetentionRules copied from the response header.
			page = listRetentionRules.getNextPage();

		}
		while (page != null);
	}

	/**
	 * Create a pre-authenticated-request in OCI Object Storage for the defined bucket having the defined name and access type and object
	 * name(s) based on access type.
	 *
	 * @see PreauthenticatedRequest
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Namespace to use to create PAR
	 * @param displayName Name to give the pre-authenticated-request to be created
	 * @param bucketName Name of the bucket that the pre-authenticated-request is to be created for
	 * @param objectName Name of the object for which the pre-authenticated-request is to be created, not sent if null
	 * @param accessType Type of access permitted by the pre-authenticated-request
	 * @param expiryDate Expiration date of the pre-authenticated-request
	 * @return PreauthenticatedRequest pre-authenticated-request summary details
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public PreauthenticatedRequest createPreAuthenticatedRequest(ISession session, ObjectStorageClientConfig config, IRetryStrategy strategy,
		String namespaceName, String displayName, String bucketName, String objectName,
		PreAuthenticatedRequestAccessType accessType, Date expiryDate)
	{
		if (log.isDebug())
		{
			log.debug(String.format("Attempting to create a pre-authenticated-request in bucket '%s'", bucketName));
		}

		PreauthenticatedRequest par = null;
		try
		{
			if (namespaceName == null)
			{
				namespaceName = config.getNamespace();
			}
			JsonObjectBuilder builder = Json.createObjectBuilder();
			// displayName is mandatory, since the JSON builder throws NullPointerException on a
			// null value, and a null accessType fails on name(); objectName is optional and
			// omitted when null.
			builder.add("name", displayName);
			if (objectName != null)
			{
				builder.add("objectName", objectName);
			}
			builder.add("accessType", accessType.name());
			// A new formatter per call is never shared between threads, which matters because
			// SimpleDateFormat is not thread-safe; the expiry is always sent in UTC with
			// milliseconds and Z.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));

			builder.add("timeExpires", format.format(expiryDate));

			String body = builder.build().toString();

			byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
			String sha256Header = LibraryServerIOUtilities.getSHA256ChecksumBase64Encoded(bodyBytes);

			oracle.objectstorage.api.header.Map headersMap = new oracle.objectstorage.api.header.Map();
			headersMap.put(Header.contentType, "application/json");
			headersMap.put(Header.contentLength, "" + bodyBytes.length);
			headersMap.put(Header.contentSha256, sha256Header);

			// Posted to the bucket's par path; the reply body is the full PreauthenticatedRequest.
			IPostPreAuthenticatedRequestReply reply = session.post().retry(strategy)
				.header(headersMap).namespace(namespaceName).bucket(bucketName).par().data(body).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for POST request attempting to create pre-authenticated request in bucket %s (opc-request-id: %s)",
					statusCode, bucketName, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("createPreAuthenticatedRequest POST error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageBucketServiceException("Create pre-authenticated request error", reply, bucketName);
			}

			par = reply.unmarshalJsonResponseBody();
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("pre-authenticated create failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return par;
	}

	/**
	 * Get the pre-authenticated-request associated with the bucket having the defined namespace and parId.
	 *
	 * @see PreauthenticatedRequestSummary
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Namespace to use to retrieve PAR
	 * @param bucketName Name of the bucket that the pre-authenticated-request belongs to
	 * @param parId Bucket unique id of the pre-authenticated-request to retrieve
	 * @return PreauthenticatedRequestSummary pre-authenticated-request summary details
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public PreauthenticatedRequestSummary getPreAuthenticatedRequest(ISession session,
		ObjectStorageClientConfig config, IRetryStrategy strategy, String namespaceName, String bucketName, String parId)
	{
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}

		if (log.isDebug())
		{
			log.debug(String.format("Attempting to get pre-authenticated request associated with bucket '%s' and parId '%s'",
				bucketName, parId));
		}

		PreauthenticatedRequestSummary par = null;
		try
		{
			// Returns the summary type, unlike createPreAuthenticatedRequest, which returns the
			// full PreauthenticatedRequest.
			IGetPreAuthenticatedRequestReply reply = session.get().retry(strategy)
				.namespace(namespaceName).bucket(bucketName).par(parId).send();

			if (log.isDebug())
			{
				log.debug(String.format("getPreAuthenticatedRequest - GET request for bucket %s and parId %s " +
					(reply.isSuccessful() ? "succeeded" : "failed") + ". Response headers\n:%s",
					bucketName, parId, reply.getHeaders().toString()));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("getPreAuthenticatedRequest - error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageBucketServiceException("pre-authenticated request lookup error", reply, bucketName);
			}

			par = reply.unmarshalJsonResponseBody();
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("pre-authenticated request lookup failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return par;
	}

	/**
	 * Delete the pre-authenticated-request associated with the bucket having the defined namespace and parId.
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Namespace to use
	 * @param bucketName Name of the bucket that the pre-authenticated-request belongs to
	 * @param parId Bucket unique id of the pre-authenticated-request to be deleted
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public void deletePreAuthenticatedRequest(ISession session, ObjectStorageClientConfig config,
		IRetryStrategy strategy, String namespaceName, String bucketName, String parId)
	{
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}

		if (log.isDebug())
		{
			log.debug(String.format("Attempting to delete pre-authenticated request associated with bucket '%s' having parId '%s'",
				bucketName, parId));
		}

		try
		{
			// Deletes by parId; cancelAllPreAuthenticatedRequests calls this for each listed
			// entry.
			IDeletePreAuthenticatedRequestReply reply = session.delete().retry(strategy).namespace(namespaceName).bucket(bucketName).par(parId).send();

			if (log.isDebug())
			{
				int statusCode = reply.getStatus().getStatusCode();

				String opcRequestId = reply.getRequestId();

				log.debug(String.format("Server returned a %d for DELETE pre-authenticated request with id %s (opc-request-id: %s)",
					statusCode, parId, opcRequestId));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("deletePreAuthenticatedRequest - DELETE pre-authenticated request error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageServiceException("Delete pre-authenticated request error", reply);
			}
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("deletePreAuthenticatedRequest failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}
	}

	/**
	 * List all pre-authenticated-requests for the bucket having the defined namespace.
	 *
	 * @see PreauthenticatedRequestSummary, PreauthenticatedRequestListing
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Namespace to use
	 * @param bucketName Name of the bucket to use
	 * @param limit max number of pre-authenticated-requests to return
	 * @param page token from previous call, to permit iteration over paged data
	 * @return  PreauthenticatedRequestListing containing list of all pre-authenticated-request summaries
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public PreauthenticatedRequestListing listPreAuthenticatedRequests(ISession session, ObjectStorageClientConfig config,
		IRetryStrategy strategy, String namespaceName, String bucketName, int limit, String page)
	{
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}

		if (log.isDebug())
		{
			log.debug(String.format("Attempting to list pre-authenticated requests associated with bucket '%s'", bucketName));
		}

		PreauthenticatedRequestListing listing = null;
		try
		{
			// limit and page pass straight through; cancelAllPreAuthenticatedRequests uses pages
			// of 1000.
			IGetPreAuthenticatedRequestListReply reply = session.get().retry(strategy).namespace(namespaceName).bucket(bucketName).listPARs().limit(limit).page(page).send();

			if (log.isDebug())
			{
				log.debug(String.format("listPreAuthenticatedRequests - GET request for bucket %s " +
					(reply.isSuccessful() ? "succeeded" : "failed") + ". Response headers\n:%s",
					bucketName, reply.getHeaders().toString()));
			}

			if (!reply.isSuccessful())
			{
				if (log.isDebug())
				{
					log.debug("listPreAuthenticatedRequests - error: " + reply.getContext().buildDetailedMessage());
				}

				throw new ObjectStorageBucketServiceException("Bucket list pre-authenticated requests error", reply, bucketName);
			}

			PreauthenticatedRequestSummary[] pars = reply.unmarshalJsonResponseBody();
			String nextPage = reply.getHeader(Header.nextPage);
			listing = new PreauthenticatedRequestListing(nextPage, pars);
		}
		catch (RetryException | InterruptedException e)
		{
			processRESTApiExecException("Bucket list pre-authenticated requests failed", e, config.isMiniStackTraceStoredInExceptionDetail());
		}

		return listing;
	}

	/**
	 * Delete all pre-authenticated-requests for the bucket having the defined namespace.
	 *
	 * @param session ISession for REST call
	 * @param config The ObjectStorageClientConfig from which to get the compartmentId for tenancy determination
	 * @param strategy IRetryStrategy to be used for call retry
	 * @param namespaceName Namespace to use
	 * @param bucketName Name of the bucket whose pre-authenticated-requests are to be deleted
	 * @throws ObjectStorageServiceException when an error occurs communicating with the OCI Object Storage service
	 */
	static public void cancelAllPreAuthenticatedRequests(ISession session, ObjectStorageClientConfig config,
		IRetryStrategy strategy, String namespaceName, String bucketName)
	{
		if (namespaceName == null)
		{
			namespaceName = config.getNamespace();
		}

		if (log.isDebug())
		{
			log.debug(String.format("Attempting to cancel all pre-authenticated requests associated with bucket '%s'", bucketName));
		}

		String page = null;
		do
		{
			// listing is never null here, because listPreAuthenticatedRequests throws on every
			// failure path.
			PreauthenticatedRequestListing listing = listPreAuthenticatedRequests(session, config, strategy, namespaceName, bucketName, 1000, page);
			PreauthenticatedRequestSummary[] list = listing.getPreauthenticatedRequestList();
			if (list != null && list.length > 0)
			{
				for (PreauthenticatedRequestSummary par : list)
				{
					deletePreAuthenticatedRequest(session, config, strategy, namespaceName, bucketName, par.getId());
				}
			}
			// The loop ends at the first page with no next-page token; a failing delete throws out
			// and leaves later entries in place.
			page = listing.getNextPage();

		}
		while (page != null);
	}

	/**
	 * Process the exception of a REST call, logging network causes, and throw it wrapped in an
	 * ObjectStorageException.
	 *
	 * @param message
	 * @param e
	 * @param includeMiniStackTrace
	 * @throws ObjectStorageException always
	 */
	static public void processRESTApiExecException(String message, Exception e, boolean includeMiniStackTrace)
	{
		// Searches e and its cause chain for the first socket timeout, unknown host or other
		// socket failure, trying the three classes in that order on each throwable.
		Throwable t = causedBy(e, SocketTimeoutException.class, UnknownHostException.class, SocketException.class);
		if (t != null)
		{
			String causeMsg = t.getMessage();

			// Chooses a message key by type, testing SocketTimeoutException first; the key only
			// labels the log line, so network causes are logged at error level and other causes
			// are not logged here.
			String incidentMsgKey = t instanceof SocketTimeoutException ? "csOCIObjectStorageSocketTimeoutException"
				: t instanceof UnknownHostException ? "csOCIObjectStorageUnknownHostException"
				: t instanceof SocketException ? "csOCIObjectStorageSocketException" : null;

			log.error(incidentMsgKey + " - " + causeMsg, e);
		}

		// show mini stack trace in debug mode or when requested
		StringBuilder sb = new StringBuilder();
		sb.append("Exception - ").append(message).append("\n");
		// errorContent always starts with the message; it carries the filtered mini stack trace
		// when debug is on or the config flag asks for it, and otherwise only e.toString().
		// Example: with both off, the content is the prefixed message, a newline, then the class
		// and message of e.
		sb.append(log.isDebug() || includeMiniStackTrace ? getMiniStackTrace(e) : e.toString());
		String errorContent = sb.toString();

		// Always throws, which is why callers can treat their catch block as terminal;
		// ObjectStorageException must be unchecked, since this method declares no throws clause.
		throw new ObjectStorageException(message, e, errorContent);
	}

	/*
	 * Collection of characters that cannot be used in object names. The index of
	 * the boolean array value corresponds to the ASCII char code.
	 */
	static public final boolean[] s_ObjectNameForbiddenChars = new boolean[128];
	/**
	 * Filled once at class load; only the six characters set here are reserved for object names,
	 * and every other ASCII slot stays false.
	 */
	static
	{

		// set up special chars as being reserved
		s_ObjectNameForbiddenChars['\''] = true;
		s_ObjectNameForbiddenChars['\"'] = true;
		s_ObjectNameForbiddenChars['`'] = true;
		s_ObjectNameForbiddenChars['<'] = true;
		s_ObjectNameForbiddenChars['>'] = true;
		s_ObjectNameForbiddenChars['\\'] = true;
	}

	/*
	 * Collection of characters that cannot be used in bucket names. The index of
	 * the boolean array value corresponds to the ASCII char code.
	 */
	static public final boolean[] s_BucketNameForbiddenChars = new boolean[128];
	/**
	 * Bucket names reserve the same quote, backtick and angle-bracket characters plus the forward
	 * slash, but not the backslash.
	 */
	static
	{

		// set up special chars as being reserved
		s_BucketNameForbiddenChars['/'] = true;
		s_BucketNameForbiddenChars['\''] = true;
		s_BucketNameForbiddenChars['\"'] = true;
		s_BucketNameForbiddenChars['`'] = true;
		s_BucketNameForbiddenChars['<'] = true;
		s_BucketNameForbiddenChars['>'] = true;
	}

	/**
	 * Check bucket name for use of prohibited characters
	 */
	static public boolean isBucketNameUsingReservedCharacters(String bucketName)
	{
		// Scans every char and returns on the first reserved one; the ch <= 127 test keeps the
		// lookup inside the 128-entry table, so non-ASCII chars are never reported. Example: a/b
		// returns true at index 1.
		for (int i = 0; i < bucketName.length(); i++)
		{
			char ch = bucketName.charAt(i);
			if (ch >= 0 && ch <= 127 && s_BucketNameForbiddenChars[ch])
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Check object name for use of prohibited characters
	 */
	static public boolean isObjectNameUsingReservedCharacters(String objectName)
	{
		// Same scan against the object table; a slash is allowed in object names, so dir/file
		// returns false, while a name containing a backslash returns true.
		for (int i = 0; i < objectName.length(); i++)
		{
			char ch = objectName.charAt(i);
			if (ch >= 0 && ch <= 127 && s_ObjectNameForbiddenChars[ch])
			{
				return true;
			}
		}
		return false;
	}

	static public String encodeObjectName(String objectName)
	{
		// Object names keep spaces as %20 and leave each slash unescaped, so path-like names keep
		// their separators.
		return encodeForOSS(objectName, false, false);
	}

	static public String encodeBucketName(String bucketName)
	{
		// Bucket names use the same encoding as object names, so a slash stays literal here even
		// though isBucketNameUsingReservedCharacters treats it as reserved.
		return encodeForOSS(bucketName, false, false);
	}

	static public String decodeObjectName(String encodedObjectName)
	{
		// Uses the same flags as encodeObjectName, so its output decodes back to the original
		// name.
		return decodeOSSEncoded(encodedObjectName, false, false);
	}

	static public String decodeBucketName(String encodedBucketName)
	{
		// Inverse of encodeBucketName with the same flags.
		return decodeOSSEncoded(encodedBucketName, false, false);
	}

	static public String encodeForOSS(String s, boolean substituteSpaceWithPlus, boolean encodeForwardSlash)
	{
		// Walks the string once and picks per char: an optional plus for space, a slash kept
		// unless encodeForwardSlash, URL-safe chars copied, other ASCII as %xx, and everything
		// else as percent-escaped UTF-8 bytes.
		int len = s.length();
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++)
		{
			char ch = s.charAt(i);
			// The space test comes before the URL-safe test, so with substituteSpaceWithPlus false
			// a space falls through to the ASCII escape and becomes %20.
			if (ch == ' ' && substituteSpaceWithPlus)
			{
				sb.append('+');
			}
			else if (ch == '/' && !encodeForwardSlash)
			{
				// A literal slash is only kept when encodeForwardSlash is false; otherwise it
				// reaches the ASCII escape and becomes %2f.
				sb.append('/');
			}
			else if (isUrlSafeChar(ch))
			{
				sb.append(ch);
			}
			else if (ch < 128)
			{
				// Integer.toHexString gives lowercase hex without padding, so a 0 is added for
				// codes under 16. Example: space (32) gives %20 and tab (9) gives %09.
				sb.append('%');
				String hexStr = Integer.toHexString(ch);
				for (int j = 0; j < 2 - hexStr.length(); j++)
				{
					sb.append('0');
				}
				sb.append(hexStr);
			}
			else
			{
				// esc the non-ascii char
				try
				{
					// ensure UTF-8 char or supplementary pair of surrogates are
					// converted correctly
					byte[] b;
					// A high surrogate followed by its low surrogate is encoded as one code point
					// from both chars, and i is advanced past the pair; a lone surrogate takes the
					// single-char branch.
					if (i + 1 < len && Character.isSurrogatePair(ch, s.charAt(i + 1)))
					{
						b = s.substring(i, i + 2).getBytes("UTF-8");
						i++;
					}
					else
					{
						b = new Character(ch).toString().getBytes("UTF-8");
					}
					// Each byte is masked to 0-255 so negative Java bytes print correctly.
					// Example: é has the UTF-8 bytes C3 A9 and comes out as %c3%a9, in lowercase.
					for (int j = 0; j < b.length; j++)
					{
						sb.append('%');
						// convert byte to unsigned value
						if ((b[j] & 0xff) < 16)
						{
							sb.append('0');
						}
						sb.append(Integer.toHexString(b[j] & 0xff));
					}
				}
				catch (Exception e)
				{
					// Every Java platform supports UTF-8, so getBytes does not fail for the
					// charset name; the catch appends the raw char if anything else goes wrong.
					e.printStackTrace();
					sb.append(ch);
				}
			}
		}
		return sb.toString();
	}

	static public String decodeOSSEncoded(String s, boolean spaceWasSubstitutedWithPlus, boolean forwardSlashWasEncoded)
	{
		// Inverse of encodeForOSS when given matching flags; input outside the accepted forms
		// throws IllegalStateException rather than being passed through.
		int len = s.length();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++)
		{
			char ch = s.charAt(i);
			// A plus becomes a space only when the encoder substituted spaces; otherwise a plus is
			// not URL-safe and is rejected below.
			if (ch == '+' && spaceWasSubstitutedWithPlus)
			{
				sb.append(' ');
			}
			else if (ch == '/' && !forwardSlashWasEncoded)
			{
				// this is a path separator in the OSS encoding since it wasn't encoded
				sb.append('/');
			}
			else if (isUrlSafeChar(ch))
			{
				// Letters, digits, underscore, dot and hyphen are copied unchanged, matching the
				// chars encodeForOSS leaves as they are.
				sb.append(ch);
			}
			else if (ch == '%' && i + 2 < len && isHexChar(s.charAt(i + 1)) && isHexChar(s.charAt(i + 2)))
			{
				// We either have a hex-encoded single byte value or multiple byte
				// UTF-8 encoding of a single character.  In this case, collect
				// the run of successive hex-encoded byte values into the
				// buffer, then decode the whole as a UTF-8 String and append to
				// the result.
				ByteArrayOutputStream baos = null;
				try
				{
					baos = new ByteArrayOutputStream();
					// Collects the whole run of %xx bytes before decoding, so multi-byte UTF-8
					// sequences become one character. Trace for %c3%a9: at i=0 C3 is written;
					// since a percent sign and two hex digits follow at 3 to 5, i becomes 3 and A9
					// is written; nothing more follows, so the loop stops, i becomes 5 and the two
					// bytes decode to é.
					do
					{
						baos.write(LibraryServerIOUtilities.fromHex(s.substring(i + 1, i + 3)));
						// The i + 5 < len test keeps all three lookahead indexes in range; at the
						// last escape of a run the break leaves i on its percent sign.
						if (!(i + 5 < len && s.charAt(i + 3) == '%' && isHexChar(s.charAt(i + 4)) && isHexChar(s.charAt(i + 5))))
						{
							// do/while to process this even at the end of the string
							break;
						}
						i += 3;
					}
					while (true);
					i += 2; // leave us positioned on last hex digit
					// A byte run that is not valid UTF-8 is decoded with replacement characters by
					// ByteArrayOutputStream.toString, not rejected.
					sb.append(baos.toString("UTF-8"));
				}
				catch (IOException e)
				{
					// toString with a charset name declares UnsupportedEncodingException, an
					// IOException; it is turned into an unchecked exception naming the string and
					// index.
					throw new IllegalStateException("IOException encountered as part of decoding of String " + s + " at 0-based index " + i, e);
				}
				finally
				{
					if (baos != null)
					{
						LibraryServerIOUtilities.streamClose(baos);
					}
				}
			}
			else
			{
				// Any other char is rejected: an uppercase hex escape, a percent sign without two
				// lowercase hex digits, a tilde, a plus when spaces were not substituted, or any
				// non-ASCII char.
				throw new IllegalStateException("Unexpected char " + ch + " at 0-based index " + i + " in String " + s + " - expecting hex-encoded byte representation");
			}
		}
		return sb.toString();
	}

	static public boolean isAlphaNum(char ch)
	{
		return isAlpha(ch) || isNum(ch);
	}

	static public boolean isAlpha(char ch)
	{
		// ASCII letters only; accented letters such as é are not alphabetic here and are therefore
		// escaped by the encoder.
		return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
	}

	static public boolean isNum(char ch)
	{
		return ch >= '0' && ch <= '9';
	}

	static public boolean isUrlSafeChar(char ch)
	{
		// The URL-safe set is letters, digits, underscore, dot and hyphen; the tilde is not
		// included, so the encoder escapes it as %7e.
		return isAlphaNum(ch) || (ch == '_' || ch == '.' || ch == '-');
	}

	static public boolean isHexChar(char ch)
	{
		// Accepts lowercase a-f only, which matches the lowercase hex encodeForOSS writes.
		return (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f');
	}

	static public void includeMiniStackInExceptionDetail(ObjectStorageException e, boolean includeMiniStack)
	{
		// Does nothing unless asked and e is non-null. Existing verbose content is kept and given
		// a trailing newline if it lacks one, then a Mini Stack Trace heading and the filtered
		// trace of e itself are appended.
		if (includeMiniStack && e != null)
		{
			StringBuilder sb = new StringBuilder();
			String existingErrorContent = e.getVerboseErrorContent();
			if (existingErrorContent != null)
			{
				sb.append(existingErrorContent);
				if (!existingErrorContent.endsWith("\n"))
				{
					sb.append("\n");
				}
			}

			sb.append("Mini Stack Trace:\n");
			sb.append(getMiniStackTrace(e));
			e.setVerboseErrorContent(sb.toString());
		}
	}

	static public String getMiniStackTrace(Throwable t)
	{
		// The pattern for the frames to keep depends on JRF.isDocuments(); the dot in each pattern
		// is a regex wildcard, so it matches any char.
		String justStackAfterPattern = JRF.isDocuments() ? "^intradoc.*$" : "^oracle.cec.*$";
		// Includes causes and suppressed exceptions and drops the frames a nested trace shares
		// with its enclosing one.
		return getStackTrace(t, true, true, true, justStackAfterPattern);
	}

	static public String getStackTrace(Throwable t, boolean includeCause, boolean includeSuppressed, boolean filterCommonStackElements, String junkStackAfterPattern)
	{
		// Output starts like Throwable.printStackTrace: t.toString(), then one tab-at line per
		// kept frame, each ended with the platform line separator.
		StringBuilder sb = new StringBuilder(t.toString()).append(System.lineSeparator());
		StackTraceElement[] stack = t.getStackTrace();

		// A null pattern turns filtering off and every top-level frame is printed; otherwise the
		// pattern is compiled once and handed down to the nested traces.
		boolean stackElementsShouldBePatternTested = junkStackAfterPattern != null;
		Pattern pattern = stackElementsShouldBePatternTested ? Pattern.compile(junkStackAfterPattern) : null;
		boolean patternDetected = false;

		int linesJunked = 0;
		for (StackTraceElement stackElement : stack)
		{
			String stackElementString = stackElement.toString();

			// once junking started, simply increment count of lines/elements junked
			if (linesJunked > 0)
			{
				linesJunked++;
				continue;
			}

			// Frames before the first match are printed, the first run of matching frames is
			// printed, and the first non-matching frame after that run starts junking it and every
			// later frame. Example: frames X, zendatra.A, zendatra.B, Y, zendatra.C under
			// ^zendatra.*$ print X, A and B, then 2 junked.
			if (stackElementsShouldBePatternTested)
			{
				boolean matches = pattern.matcher(stackElementString).matches();

				// first match is always to be included
				if (!patternDetected && matches)
				{
					patternDetected = true;
				}

				// first stack element not matching after a match starts the junking
				else if (patternDetected && !matches)
				{
					linesJunked++;
					continue;
				}
			}
			sb.append("\tat ").append(stackElementString).append(System.lineSeparator());
		}

		// The junk count line is only written when filtering is on and at least one frame was
		// dropped.
		if (stackElementsShouldBePatternTested && linesJunked != 0)
		{
			sb.append("\t... ").append(linesJunked).append(" junked (not matching pattern)").append(System.lineSeparator());
		}

		// maintain a set of already processed exceptions in the hierarchy to prevent circular reference
		// infinite loops (bad design but can happen)
		Set<Throwable> circularReferencePreventer = new HashSet<>();
		// The set is shared by the whole recursion, so a throwable reached a second time, through
		// a loop or through both a suppressed list and a cause chain, is printed as a one-line
		// circular reference instead of in full.
		circularReferencePreventer.add(t);

		if (includeSuppressed)
		{
			for (Throwable suppressedException : t.getSuppressed())
			{
				// Suppressed exceptions come before the cause and are indented one tab, the order
				// Throwable.printStackTrace also uses.
				appendEnclosedStackTrace(suppressedException, stack, circularReferencePreventer, includeCause, includeSuppressed, filterCommonStackElements, pattern, sb, "Suppressed: ", "\t");
			}
		}

		if (includeCause)
		{
			Throwable cause = t.getCause();
			if (cause != null)
			{
				// The cause is printed at the top-level indentation, with the frames it shares
				// with t's stack trimmed.
				appendEnclosedStackTrace(cause, stack, circularReferencePreventer, includeCause, includeSuppressed, filterCommonStackElements, pattern, sb, "Caused by: ", "");
			}
		}
		return sb.toString();
	}

	static private void appendEnclosedStackTrace(Throwable t, StackTraceElement[] enclosingExceptionStack, Set<Throwable> circularReferencePreventer, boolean includeCause,
		boolean includeSuppressed, boolean filterCommonStackElements, Pattern pattern, StringBuilder sb, String throwableCaption, String lineIndent)
	{
		// title, circular or already visited?
		if (circularReferencePreventer.contains(t))
		{
			// An already visited throwable is shown by toString only, with no frames, and the
			// recursion stops there.
			sb.append("\t[CIRCULAR REFERENCE:");
			sb.append(t.toString());
			sb.append("]").append(System.lineSeparator());
			return; // return without continuing
		}

		// Marked before its own suppressed exceptions and cause are visited, so a chain that leads
		// back to it ends on the circular line.
		circularReferencePreventer.add(t);

		sb.append(lineIndent).append(throwableCaption).append(t.toString()).append(System.lineSeparator());

		StackTraceElement[] stack = t.getStackTrace();

		// Checking to see how much of ending segment of exception stack matches
		// ending stack of enclosing exception stack and then removing common
		// ending stack elements
		int m = stack.length;
		int commonElementCount = 0;

		if (filterCommonStackElements)
		{
			// Counts the trailing frames that equal the tail of the enclosing trace. Example: an
			// enclosing stack of 10 frames and this stack of 12 whose last 8 match leave m = 4, so
			// 4 frames are considered and 8 more is printed.
			int n = enclosingExceptionStack.length;

			// iterate while still in range, I.e. 0 < index < array length
			// and compare to snoop for matching common stack elements
			while (m > 0 && n > 0)
			{
				if (stack[m - 1].equals(enclosingExceptionStack[n - 1]))
				{
					m--;
					n--;
				}
				else
				{
					break;
				}
			}
			// With filtering off, m stays at the full length and commonElementCount at 0, so every
			// frame is considered.
			commonElementCount = stack.length - m;
		}

		boolean stackElementsShouldBePatternTested = pattern != null;
		boolean patternDetected = false;

		int linesJunked = 0;
		// Only the first m frames go through the pattern filter; the shared tail is accounted for
		// by the more line, not by the junk count.
		for (int i = 0; i < m; i++)
		{
			String stackElementString = stack[i].toString();

			// once junking started, simply increment count of lines/elements junked
			if (linesJunked > 0)
			{
				linesJunked++;
				continue;
			}

			if (stackElementsShouldBePatternTested)
			{
				boolean matches = pattern.matcher(stackElementString).matches();

				// first match is always to be included
				if (!patternDetected && matches)
				{
					patternDetected = true;
				}

				// first stack element not matching after a match starts the junking
				else if (patternDetected && !matches)
				{
					linesJunked++;
					continue;
				}
			}
			// lineIndent prefixes every line, which is how suppressed traces nest one tab deeper
			// per level.
			sb.append(lineIndent).append("\tat ").append(stackElementString).append(System.lineSeparator());
		}

		if (stackElementsShouldBePatternTested && linesJunked != 0)
		{
			sb.append(lineIndent).append("\t... ").append(linesJunked).append(" junked (not matching pattern)").append(System.lineSeparator());
		}

		if (filterCommonStackElements && commonElementCount != 0)
		{
			// Written after the junk line when both apply, so the reader sees dropped non-matching
			// frames first and shared frames last.
			sb.append(lineIndent).append("\t... ").append(commonElementCount).append(" more").append(System.lineSeparator());
		}

		if (includeSuppressed)
		{
			for (Throwable suppressedException : t.getSuppressed())
			{
				// Nested suppressed exceptions compare against this throwable's stack and get one
				// more tab.
				appendEnclosedStackTrace(suppressedException, stack, circularReferencePreventer, includeCause, includeSuppressed, filterCommonStackElements, pattern, sb, "Suppressed: ",
					lineIndent + "\t");
			}
		}

		if (includeCause)
		{
			Throwable cause = t.getCause();
			if (cause != null)
			{
				// A cause keeps the current indentation, so a cause chain prints flat while
				// suppressed levels step right.
				appendEnclosedStackTrace(cause, stack, circularReferencePreventer, includeCause, includeSuppressed, filterCommonStackElements, pattern, sb, "Caused by: ", lineIndent);
			}
		}

	}

	/**
	 * Checks whether or not the Throwable or any of its causes, recursively,
	 * has a class out of those passed in as an extra argument
	 *
	 * @param t
	 *            the Throwable to check starting with it and recursing into its
	 *            causes
	 * @param classes
	 *            a collection of Class objects to check against the Throwable
	 * @return the Throwable if it or any of its causes has one of the Class
	 *         objects
	 */
	static public Throwable causedBy(Throwable t, Class... classes)
	{
		// handle no-op
		if (t == null)
		{
			// A null throwable matches nothing.
			return null;
		}

		// check for the Throwable passed in being
		// one of the classes specified for inspection
		for (Class c : classes)
		{
			// The classes are tried in the given order on each throwable, and the first throwable
			// in the chain matching any of them is returned, nearest to t first. Example: an
			// exception whose own class matches none but whose cause is a SocketTimeoutException
			// returns that cause.
			if (c.isInstance(t))
			{
				return t; // found one, from the throwable passed in
			}
		}

		// maintain a set of already processed exceptions in the hierarchy to
		// prevent circular reference infinite loops (bad design but can happen)
		Set<Throwable> circularReferencePreventer = new HashSet<>();
		circularReferencePreventer.add(t);

		// try working our way down the cause chain to see if any
		// of the throwables is one of the classes we are looking for
		Throwable cause = t.getCause();
		if (cause != null)
		{
			// The recursion carries the visited set, so a chain that loops back ends with null
			// instead of recursing forever.
			return causedBy(circularReferencePreventer, cause, classes);
		}

		// none of the throwable objects going down the enclosed object
		// hierarchy were one of the specified objects
		return null;
	}

	static private Throwable causedBy(Set<Throwable> circularReferencePreventer, Throwable t, Class... classes)
	{
		// do not process throwable if the circular reference set
		// already contains it as it has already been processed earlier
		if (circularReferencePreventer.contains(t))
		{
			// Seen before means the chain has looped without a match.
			return null;
		}

		// adding current throwable to circular reference preventer set
		circularReferencePreventer.add(t);

		// check for the Throwable passed in being
		// one of the classes specified for inspection
		for (Class c : classes)
		{
			if (c.isInstance(t))
			{
				return t; // found one, from the throwable passed in
			}
		}

		// try working our way down the cause chain to see if any
		// of the throwables is one of the classes we are looking for
		Throwable cause = t.getCause();
		if (cause != null)
		{
			// Each step goes one cause deeper and stops at the first throwable with no cause.
			return causedBy(circularReferencePreventer, cause, classes);
		}

		// none of the throwable objects going down the enclosed object
		// hierarchy were one of the specified objects
		return null;
	}

	/**
	 * Checks whether or not the Throwable or any of its causes, recursively,
	 * has a class out of those passed in as an extra argument, and the message contains the expected message
	 *
	 * @param t
	 *            the Throwable to check starting with it and recursing into its
	 *            causes
	 * @param c
	 *            the Class object
	 * @param message
	 *            the expected message for the Class object
	 * @return true if category is matched
	 */
	static public boolean causedBy(Throwable t, Class c, String message)
	{
		// handle no-op
		if (t == null)
		{
			return false;
		}

		// Matches only when t is an instance of c and its message contains the text as a
		// substring; a matching class with another message keeps the search going down the chain.
		if (c.isInstance(t) && t.getMessage() != null && t.getMessage().contains(message))
		{
			return true;
		}
		else
		{
			// maintain a set of already processed exceptions in the hierarchy to
			// prevent circular reference infinite loops (bad design but can happen)
			Set<Throwable> circularReferencePreventer = new HashSet<>();
			circularReferencePreventer.add(t);

			// try working our way down the cause chain to see if any
			// of the throwables is one of the classes we are looking for
			Throwable cause = t.getCause();
			if (cause != null)
			{
				// Same cycle-safe walk as the class-only overload.
				return causedBy(circularReferencePreventer, cause, c, message);
			}
		}
		return false;
	}

	static private boolean causedBy(Set<Throwable> circularReferencePreventer, Throwable t, Class c, String message)
	{
		// do not process throwable if the circular reference set
		// already contains it as it has already been processed earlier
		if (circularReferencePreventer.contains(t))
		{
			return false;
		}

		// adding current throwable to circular reference preventer set
		circularReferencePreventer.add(t);

		// Same test as the public overload, applied to each throwable further down the chain.
		if (c.isInstance(t) && t.getMessage() != null && t.getMessage().contains(message))
		{
			return true;
		}
		else
		{
			// try working our way down the cause chain to see if any
			// of the throwables is one of the classes we are looking for
			Throwable cause = t.getCause();
			if (cause != null)
			{
				return causedBy(circularReferencePreventer, cause, c, message);
			}
		}
		return false;
	}


	/**
	 * Convert the string representation of the value to the specified type.
	 *
	 * @param value string to be converted
	 * @param clazz requested type of the result
	 * @return the converted value
	 */
	public static <T> T toValue(String value, Class<T> clazz)
	{
		// Chooses the parser by exact Class identity, so a subclass or a primitive class such as
		// int.class falls to the final branch and throws IllegalArgumentException.
		if (clazz == String.class)
		{
			// The casts are unchecked; they hold because each branch builds exactly the type clazz
			// names, and a String value is returned as-is, null included.
			return (T) value;
		}
		else if (clazz == Integer.class)
		{
			// A non-numeric value throws NumberFormatException from valueOf; the same applies to
			// the Long, Float and Double branches.
			return (T) Integer.valueOf(value);
		}
		else if (clazz == Long.class)
		{
			return (T) Long.valueOf(value);
		}
		else if (clazz == Float.class)
		{
			return (T) Float.valueOf(value);
		}
		else if (clazz == Double.class)
		{
			return (T) Double.valueOf(value);
		}
		else if (clazz == Boolean.class)
		{
			// Never throws: any value other than true, ignoring case, gives false.
			return (T) Boolean.valueOf(value);
		}
		else if (clazz == Date.class)
		{
			// May return null when the text matches none of the HTTP date formats.
			return (T) HttpDateUtils.parse(value);
		}
		else
		{
			throw new IllegalArgumentException("Unknown type: " + clazz);
		}
	}

	/**
	 * Parses HTTP header dates in the three RFC 2616 forms or a millisecond ISO 8601 form, keeping
	 * the SimpleDateFormat instances per thread because that class is not safe to share between
	 * threads.
	 */
	public static class HttpDateUtils
	{

		private static final TimeZone TIMEZONE_GMT = TimeZone.getTimeZone("GMT");

		private static final TimeZone TIMEZONE_UTC = TimeZone.getTimeZone("UTC");

		private static final Date AMBIGUOUS_YEAR_TWO_DIGIT_YEAR_START;

		static
		{

			// Two-digit years in the RFC 1036 form are placed in the hundred-year window that
			// begins at this instant, instead of SimpleDateFormat's default window around the
			// current time; the calendar is set in GMT with milliseconds cleared so the start is
			// exact.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TIMEZONE_GMT);
			calendar.set(2000, 0, 1, 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			AMBIGUOUS_YEAR_TWO_DIGIT_YEAR_START = calendar.getTime();
		}

		/**
		 * Each thread builds its own list on its first get(), so parse can be called concurrently
		 * without locking.
		 */
		private static final ThreadLocal<List<DateFormat>> RFC2616_DATE_FORMATS = new ThreadLocal<List<DateFormat>>()
		{
			@Override
			synchronized protected List<DateFormat> initialValue()
			{
				return createRfc2616DateFormats();
			}
		};


		private static final ThreadLocal<List<DateFormat>> ISO8601_DATE_FORMATS = new ThreadLocal<List<DateFormat>>()
		{
			@Override
			synchronized protected List<DateFormat> initialValue()
			{
				return createIso8601DateFormats();
			}
		};

		private static List<DateFormat> createRfc2616DateFormats()
		{
			List<DateFormat> dateFormats = new ArrayList<>();
			// Tried in this order: the RFC 1123 form with a four-digit year, the RFC 1036 form
			// with a two-digit year, then the asctime form; Locale.US keeps English day and month
			// names regardless of the JVM locale.
			dateFormats.add(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US));
			SimpleDateFormat rfc1036Format = new SimpleDateFormat("EEE, dd-MMM-yy HH:mm:ss zzz", Locale.US);
			rfc1036Format.set2DigitYearStart(AMBIGUOUS_YEAR_TWO_DIGIT_YEAR_START);
			dateFormats.add(rfc1036Format);
			dateFormats.add(new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.US));

			init(dateFormats, TIMEZONE_GMT);

			return dateFormats;
		}

		private static List<DateFormat> createIso8601DateFormats()
		{
			List<DateFormat> dateFormats = new ArrayList<>();
			// The only ISO form needs exactly three fractional digits; X accepts Z or a numeric
			// offset.
			dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US));

			init(dateFormats, TIMEZONE_UTC);
			return dateFormats;
		}

		private static void init(List<DateFormat> formats, TimeZone tz)
		{
			// Every format in the list is given the GMT zone.
			for (DateFormat format : formats)
			{
				format.setTimeZone(TIMEZONE_GMT);
			}
		}

		public static Date parse(String value)
		{
			// The shape check alone picks the list; a value that looks ISO-like but does not fit
			// the millisecond pattern is not retried with the RFC formats and yields null.
			if (tryISO8601Parsing(value))
			{
				return tryParse(value, ISO8601_DATE_FORMATS.get(), TIMEZONE_UTC);
			}
			else
			{
				return tryParse(value, RFC2616_DATE_FORMATS.get(), TIMEZONE_GMT);
			}
		}

		private static Date tryParse(String date, List<DateFormat> formats, TimeZone tz)
		{
			// Formats are tried in order and the first successful parse wins; DateFormat.parse may
			// leave trailing text unread, so extra characters after a valid date do not cause a
			// failure.
			for (DateFormat format : formats)
			{
				try
				{
					Date result = format.parse(date);
					// After a successful parse the format's zone is set to tz; these formats
					// belong to the calling thread, so the change only affects later parses on
					// that thread.
					format.setTimeZone(tz);
					return result;
				}
				catch (ParseException ignored)
				{
				}
			}
			// null means no format matched; each ParseException is swallowed.
			return null;
		}

		private static boolean tryISO8601Parsing(String value)
		{
			// A quick shape test for a yyyy-MM-dd start: at least 10 chars, dashes at indexes 4
			// and 7, digits at 3, 6 and 9; the length test comes first, so shorter values never
			// index out of range.
			if (value.length() >= "yyyy-MM-dd".length() && value.charAt(4) == '-' && value.charAt(7) == '-' && Character.isDigit(value.charAt(3)) && Character.isDigit(value.charAt(6)) && Character.isDigit(value.charAt(9)))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
}
