/*
 * Declares the operations the rest of the filestore uses against OCI Object Storage. It exposes
 * the underlying ISession and the ObjectStorageClientConfig the client was built with, and reads
 * the namespace. It also fetches, checks, deletes and lists objects and buckets. Every bucket and
 * object method declares both ObjectStorageException and ObjectStorageServiceException, so callers
 * must handle both.
 */
package zendatra.filestore.ociobjectstorage.client;

import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageServiceException;
import zendatra.filestore.ociobjectstorage.client.model.BucketObjectPair;
import zendatra.filestore.ociobjectstorage.client.model.ObjectStorageBucket;
import zendatra.filestore.ociobjectstorage.client.model.ObjectStorageBulkOperationResults;
import zendatra.filestore.ociobjectstorage.client.model.ObjectStorageObject;

import java.util.List;

import oracle.objectstorage.api.ISession;

/**
 * OCI Object Storage client operations on buckets and objects
 */
public interface ObjectStorageClient
{
    public static final String IDC_VERSION_INFO = "releaseInfo=dev,releaseRevision=$Rev: 165068 $";
    public ISession getSession();
    public ObjectStorageClientConfig getConfig();

    // namespace
    public String getNamespace();

    // objects
    public ObjectStorageObject getObject(String bucketName, String objectName) throws ObjectStorageException, ObjectStorageServiceException;
    /**
     * Answers with a boolean instead of returning the ObjectStorageObject that getObject gives.
     */
    public boolean objectExists(String bucketName, String objectName) throws ObjectStorageException, ObjectStorageServiceException;
    public void deleteObject(String bucketName, String objectName) throws ObjectStorageException, ObjectStorageServiceException;
    /**
     * Deletes many objects in one bucket and reports the outcome in one results object; the next
     * overload takes BucketObjectPair entries, so one call can span several buckets.
     */
    public ObjectStorageBulkOperationResults deleteObjects(String bucketName, List<String> objectNames) throws ObjectStorageException, ObjectStorageServiceException;
    public ObjectStorageBulkOperationResults deleteObjects(List<BucketObjectPair> objectNames) throws ObjectStorageException, ObjectStorageServiceException;
    /**
     * Returns plain names only; call getObject or getBucket on a name to get the model type.
     */
    public List<String> listObjects(String bucketName) throws ObjectStorageException, ObjectStorageServiceException;

    // buckets
    public ObjectStorageBucket createBucket(String bucketName) throws ObjectStorageException, ObjectStorageServiceException;
    public ObjectStorageBucket getBucket(String bucketName) throws ObjectStorageException, ObjectStorageServiceException;
    public boolean bucketExists(String bucketName) throws ObjectStorageException, ObjectStorageServiceException;
    public void deleteBucket(String bucketName) throws ObjectStorageException, ObjectStorageServiceException;
    public List<String> listBuckets() throws ObjectStorageException, ObjectStorageServiceException;
}
