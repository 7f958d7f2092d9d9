/*
 * Uploads temporary file chunks to Object Storage, reassembles downloaded chunk parts into one
 * local vault temp file, and deletes chunks one at a time or in bulk. Every method gets the shared
 * client from ObjectStorageClientProvider and uses that client's session, config, retry strategies
 * and thread pool. storeTempObjectInObjectStore hands chunk descriptors to
 * storeFileChunkInObjectStore. That method names the object from the bucket, chunk id and SHA-256
 * digest, uploads it in one request or in parts, and queues "bucket/object" with
 * ObjectStorageTransactionManager so the transaction listener can delete it on rollback.
 * downloadFileChunkPartsToTemporaryVaultFile converts chunk parts into object parts, then
 * downloadObjectStorageObjectPartsToTemporaryVaultFile writes them to a fresh file and retries on
 * failure.
 */
package zendatra.filestore.ociobjectstorage;

import zendatra.common.ClassHelperUtils;
import zendatra.common.ExecutionContext;
import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.SystemUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.Workspace;
import zendatra.filechunk.FileChunk;
import zendatra.filechunk.FileChunkPart;
import zendatra.filechunk.FileChunkUtils;
import zendatra.filestore.BasicIdcFileDescriptor;
import zendatra.filestore.IdcFileDescriptor;
import zendatra.filestore.ociobjectstorage.client.ObjectStorageClient;
import zendatra.filestore.ociobjectstorage.client.ObjectStorageClientImpl;
import zendatra.filestore.ociobjectstorage.client.ObjectStorageClientProvider;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageException;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageObjectNotFoundException;
import zendatra.filestore.ociobjectstorage.client.internal.UploadResult;
import zendatra.filestore.ociobjectstorage.client.model.BucketObjectPair;
import zendatra.filestore.ociobjectstorage.client.model.ObjectStorageBulkOperationResults;
import zendatra.filestore.ociobjectstorage.client.model.ObjectStorageObject;
import zendatra.filestore.ociobjectstorage.client.model.ObjectStorageObjectPart;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageDownloadUtilities;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageGenericUtilities;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageUploadUtilities;
import zendatra.server.LegacyDirectoryLocator;
import zendatra.server.libserver.util.LibraryServerIOUtilities;
import zendatra.server.libserver.util.Tuples;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Provides methods for storing, downloading and deleting temporary objects,
 * such as file chunks, in Object Storage.
 */
public class ObjectStorageTempObjectUtils extends ObjectStorageUtils
{
    /**
     * Returns a fixed release-info string; the caller argument is not used.
     */
    public static Object idcVersionInfo(Object caller)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 174379 $";
    }

    /**
     * Stores a temporary object in Oracle Cloud Infrastructure Object Storage.
     * Only file chunks are currently supported.
     *
     * @param targetFileDescriptor contains the details about where the content should be stored.
     * @param clientFileObject provides the content to store
     * @param clientFileObjectInfo provides checksum info, etc.
     * @param contentData receives the resulting metadata, may be null
     * @param referencedSourceFileSize provides the length of the content
     * @param cxt the execution context of the current transaction
     * @return true if the upload was successful
     * @exception IOException if there is an issue reading local files
     * @exception DataException for session or other connectivity issues
     * @exception ServiceException for failures within service processings
     */
    public static boolean storeTempObjectInObjectStore(IdcFileDescriptor targetFileDescriptor, File clientFileObject,
                                                       Map clientFileObjectInfo, DataBinder contentData, long referencedSourceFileSize, ExecutionContext cxt)
            throws ServiceException, DataException, IOException
    {
        boolean storedSuccessfully = false;

        // Boolean.TRUE.equals means only a Boolean true counts; a String "true" or a missing value
        // leaves the result false and nothing is uploaded.
        boolean isFileChunk = Boolean.TRUE.equals(targetFileDescriptor.get("IS_FILE_CHUNK"));
        if (isFileChunk) {
            storedSuccessfully = storeFileChunkInObjectStore
                    (targetFileDescriptor, clientFileObject, clientFileObjectInfo, contentData, referencedSourceFileSize, cxt);
        }

        return storedSuccessfully;
    }

    /**
     * Stores a file chunk in Oracle Cloud Infrastructure Object Storage using
     * the provided parameters.
     *
     * @param targetFileDescriptor contains the details about where the content should be stored.
     * @param clientFileObject provides the content to store
     * @param clientFileObjectInfo provides the chunk object name, checksum info, etc.
     * @param topLevelBinderWithProperties receives the resulting metadata, may be null
     * @param referencedSourceFileSize provides the length of the content
     * @param cxt the execution context of the current transaction
     * @return true if the upload was successful
     * @exception IOException if there is an issue reading local files
     * @exception DataException for session or other connectivity issues
     * @exception ServiceException for failures within service processings
     */
    public static boolean storeFileChunkInObjectStore(IdcFileDescriptor targetFileDescriptor, File clientFileObject,
                                                      Map clientFileObjectInfo, DataBinder topLevelBinderWithProperties, long referencedSourceFileSize, ExecutionContext cxt)
            throws ServiceException, DataException, IOException
    {
        String objectNameOnPersistence = null;
        String chunkUUID = null;

        // Size, ExternalLocation and cache values are written to this descriptor implementation,
        // not to the interface passed in.
        BasicIdcFileDescriptor objectStorageFileDescriptor = getDescriptorImpl(targetFileDescriptor);
        Workspace ws = (Workspace)targetFileDescriptor.get("Workspace");
        // Expected object name, which is checked against the name computed from the content
        // further down.
        String serverObject = (String)targetFileDescriptor.get("Object");

        // The chunk id becomes the middle segment of the object name.
        chunkUUID = (String) clientFileObjectInfo.get("dObjectName");

        ObjectStorageClientImpl client = (ObjectStorageClientImpl)ObjectStorageClientProvider.getClient();

        // An unreadable source is rejected before any checksum is computed or any request is sent.
        if(!LibraryServerIOUtilities.canReadFile(clientFileObject)) {
            throw new DataException(String.format("An invalid source file \"%s\" was specified", clientFileObject));
        }

        // Size is recorded twice: as a String cache value and as a typed FILE_SIZE property.
        objectStorageFileDescriptor.putCacheValue("fileSize", String.valueOf(referencedSourceFileSize));
        objectStorageFileDescriptor.put("FILE_SIZE", referencedSourceFileSize);

        String bucketName = getDescriptorStorageBucket(objectStorageFileDescriptor);

        String md5CheckSum = null;
        String sha256CheckSum = null;

        if (clientFileObjectInfo != null) {
            sha256CheckSum = (String)clientFileObjectInfo.get("sourceSha256CheckSum");
            md5CheckSum = (String)clientFileObjectInfo.get("md5checksum");
        }
        // Supplied checksums are only used when both are present; if either is missing, both MD5
        // and SHA-256 are recomputed from the local file.
        if (sha256CheckSum == null || md5CheckSum == null) {
            // Compute the checksums locally when they were not supplied
            Tuples.Pair<String, String> docChecksums = LibraryServerIOUtilities.getMD5AndSHA256Checksums(clientFileObject);
            md5CheckSum = docChecksums.getValue0();
            sha256CheckSum = docChecksums.getValue1();
        }
        // Example: bucket "b1", chunk id "u1" and SHA-256 "ab12" give "b1::u1::ab12", so the same
        // content under the same chunk id always maps to the same name.
        objectNameOnPersistence = bucketName+"::"+chunkUUID+"::"+sha256CheckSum;

        // The computed name wins over the expected one and is stored as ExternalLocation, so the
        // descriptor points at the object that is actually written.
        if(!serverObject.equals(objectNameOnPersistence)) {
            objectStorageFileDescriptor.put("ExternalLocation", objectNameOnPersistence);
            Report.trace("ociobjectstorage", "The expected external storage reference " + serverObject + "didn't match with calculated reference " + objectNameOnPersistence + ", using calcualted reference. ", null);
            serverObject = objectNameOnPersistence;
        }

        // The upload request needs the MD5 in Base64, while metadata and the binder keep the hex
        // form; a 16-byte MD5 is 32 hex characters and 24 Base64 characters.
        String md5CheckSumBase64Encoded = LibraryServerIOUtilities.convertHexEncodedToBase64Encoded(md5CheckSum);

        // LinkedHashMap keeps the metadata in insertion order, which is the order that appears in
        // the trace output.
        Map<String, String> customMetadata = new LinkedHashMap<>();
        customMetadata.put("opc-meta-filesize", referencedSourceFileSize+"");
        // Deliberate use of md5CheckSum which will not have the Base64 encoding replacements
        customMetadata.put("opc-meta-md5", md5CheckSum);

        // A resolver result of zero or less means single upload, even when multipart uploads are
        // enabled.
        ObjectStorageUtils.UploadStrategy uploadStrategy = null;
        // Use multipart upload when it is enabled and the resolver yields a segment size for this file size,
        // otherwise use a single upload
        if (client.getConfig().isMultipartUploadsEnabled() &&
                client.getConfig().getMultipartSegmentSizeResolver().getSegmentSize(referencedSourceFileSize) > 0) {
            uploadStrategy = ObjectStorageUtils.UploadStrategy.MULTIPART;
        } else {
            uploadStrategy = ObjectStorageUtils.UploadStrategy.SINGLE_UPLOAD;
        }

        // Pass through the hash algorithm and hash value metadata when both are supplied
        if (clientFileObjectInfo != null) {
            String fileHashAlgorithm = (String)clientFileObjectInfo.get("opc-meta-hashalgorithm");
            String fileHashValue = (String)clientFileObjectInfo.get("opc-meta-hashvalue");
            if (fileHashAlgorithm != null && fileHashAlgorithm.length() > 0 &&
                    fileHashValue != null && fileHashValue.length() > 0) {
                customMetadata.put("opc-meta-hashalgorithm", fileHashAlgorithm);
                customMetadata.put("opc-meta-hashvalue", fileHashValue);
            }
        }

        // The result object is passed into the upload utilities and replaced by their return
        // value; if it is never replaced, isUploadSuccess on it decides the outcome.
        UploadResult uploadResult = new UploadResult();

        try {
            if (uploadStrategy.equals(ObjectStorageUtils.UploadStrategy.SINGLE_UPLOAD)) {
                Report.trace("ociobjectstorage", String.format("Storing %s in object storage bucket %s and supplying custom metadata %s", serverObject, bucketName, customMetadata), null);
                // The byte range 0 to clientFileObject.length() sends the whole local file;
                // referencedSourceFileSize only goes into metadata and the descriptor.
                uploadResult = ObjectStorageUploadUtilities.createObjectFromFile(client.getSession(),
                        client.getConfig(), client.getConfig().getRetryStrategyPutPost(), bucketName, serverObject,
                        clientFileObject, 0L, clientFileObject.length(), md5CheckSumBase64Encoded,
                        false, customMetadata, uploadResult);
            }
            else if (uploadStrategy.equals(ObjectStorageUtils.UploadStrategy.MULTIPART)) {
                ExecutorService threadPool = client.getThreadPool();
                Report.trace("ociobjectstorage", String.format("Storing %s using multipart upload in object storage bucket %s and supplying custom metadata %s", serverObject, bucketName, customMetadata), null);
                // Empty map, so the segment parts carry no extra metadata of their own.
                Map<String,String> segmentPartCustomMetadata = new LinkedHashMap<>();
                uploadResult = ObjectStorageUploadUtilities.createObjectFromFileUsingMultipartMultiThreaded(client.getSession(),
                        client.getConfig(), client.getConfig().getRetryStrategyPutPost(), bucketName, serverObject,
                        false, clientFileObject, threadPool, true, customMetadata, segmentPartCustomMetadata, uploadResult);
            }
        } catch (Exception e) {
            // IOException and ServiceException pass through unchanged. An ObjectStorageException
            // is traced with its full details and then turned into the localized
            // csOCIObjectStorageStoreError. Any other exception is wrapped in a ServiceException.
            if (e instanceof IOException || e instanceof ServiceException) {
                throw e;
            } else if (e instanceof ObjectStorageException) {
                ObjectStorageException ose = (ObjectStorageException)e;
                Report.trace("ociobjectstorage",
                        ose.toStringForLocalTracing(true), null);

                throw new ServiceException(null, -1, "!csOCIObjectStorageStoreError", new Object[] {ose.getMessage()});
            } else {
                throw new ServiceException(e);
            }
        }

        // A failed upload returns false without queuing a rollback delete and without touching the
        // binder.
        if (uploadResult.isUploadSuccess()) {
            objectStorageFileDescriptor.putCacheValue("OCIObjectName", serverObject);

            // Register the uploaded object for deletion on rollback
            String idForTransaction = ObjectStorageTransactionManager.getTransactionId(cxt);
            // Rollback cleanup is registered only inside a transaction. The key joins bucket and
            // object with a slash, e.g. "b1/b1::u1::ab12".
            if (idForTransaction != null) {
                ObjectStorageTransactionManager.addToDeletesOnRollbackList(idForTransaction, bucketName + "/" + serverObject);
            }

            if (topLevelBinderWithProperties != null) {
                // The hex MD5 is stored, matching the opc-meta-md5 metadata rather than the Base64
                // form sent with the upload.
                topLevelBinderWithProperties.putLocal("ociosMD5Metadata", md5CheckSum);
                if (uploadResult.getETag() != null) {
                    topLevelBinderWithProperties.putLocal("ociosETag", uploadResult.getETag());
                }
                if (uploadResult.getOpcRequestId() != null) {
                    topLevelBinderWithProperties.putLocal("ociosOpcRequestId", uploadResult.getOpcRequestId());
                }
            }

            return uploadResult.isUploadSuccess();
        }

        return false;
    }

    /**
     * Writes the referenced File Chunk Parts to a local file and returns said file.
     *
     * @param parts represents the parts to download
     * @param segmentSizeInBytes the expected total size of the resulting file in bytes
     * @param retries the maximum number of download attempts
     *
     * @return the written file
     * @exception DataException for session or other connectivity issues
     * @exception ServiceException for failures within service processing
     */
    public static File downloadFileChunkPartsToTemporaryVaultFile
    (
            List<FileChunkPart> parts,
            long segmentSizeInBytes,
            int retries
    )
            throws DataException, ServiceException
    {
        // The parts are concatenated into one file, so each chunk part maps one-to-one to an
        // object part in the same list order.
        File result = null;
        List<ObjectStorageObjectPart> processedParts = new LinkedList<>();
        if (SystemUtils.m_verbose) { Report.trace("ociobjectstorage", "Calling - downloadFileChunkPartsToTemporaryVaultFile", null); }

        // Given that we are simply combining all the parts into a monolith single file.
        // We will just convert the parts into the lower lever objects.

        for (FileChunkPart part : parts) {

            // There is only a single file chunk in each part.
            FileChunk chunk = part.getFileChunk();
            // Ranges may be null; in that case a null range list is passed on for the part.
            ArrayList<FileChunkPart.Range> chunkRanges = part.getOrderedRanges();
            if (SystemUtils.m_verbose) { Report.trace("ociobjectstorage", "Chunk to be downloaded :"+chunk.getObjectName(), null); }
            ObjectStorageObject objectStorageObject = new ObjectStorageObject();
            // The object name is the chunk's full external location, and the bucket is parsed out
            // of that same string.
            objectStorageObject.setName(chunk.getChunkExternalLocation());
            objectStorageObject.setBucket(FileChunkUtils.getBucketNameFromExternalLocation(chunk.getChunkExternalLocation()));
            // Set for convenience, even if we don't fully propagate all the relevant info for ObjectStorageObject
            objectStorageObject.setContentLength(chunk.getChunkSize());

            ArrayList<ObjectStorageObjectPart.Range> objectPartRanges = null;
            if (chunkRanges != null) {
                objectPartRanges = new ArrayList<>(chunkRanges.size());
                for (FileChunkPart.Range r : chunkRanges) {
                    // Each range keeps its zero-based inclusive start and its length unchanged.
                    objectPartRanges.add(new ObjectStorageObjectPart.Range(r.getZeroBasedBeginIndexInclusive(), r.getLength()));
                }
            }

            processedParts.add(new ObjectStorageObjectPart(objectStorageObject, objectPartRanges));
        }

        // segmentSizeInBytes is the expected total size of the reassembled file, not the size of a
        // single chunk.
        result = downloadObjectStorageObjectPartsToTemporaryVaultFile(processedParts, segmentSizeInBytes, retries);

        // A zero-length file is only traced as a failure; it is still returned to the caller.
        if (result.length() <= 0) {
            Report.trace("ociobjectstorage", "Failed to download chunks from object storage", null);
        } else {
            Report.trace("ociobjectstorage", "Successfully downloaded chunks from object storage", null);
        }

        return result;
    }

    /**
     * Downloads the given object parts into a new file in the vault temp directory,
     * retrying with a fresh file until the maximum number of attempts is reached.
     */
    public static File downloadObjectStorageObjectPartsToTemporaryVaultFile
    (
            List<ObjectStorageObjectPart> parts,
            long segmentSizeInBytes,
            int retries
    )
            throws DataException, ServiceException
    {
        ObjectStorageClient client = ObjectStorageClientProvider.getClient();

        String fileName = null;
        File file = null;
        // Counts attempts from 1, so retries is the maximum number of attempts, not the number of
        // extra tries.
        int iteration = 1;

        do {
            try {
                String vaultTempDirectory = LegacyDirectoryLocator.getVaultTempDirectory();

                // Each attempt gets a new name from the binder file counter; e.g. directory
                // "/v/tmp" and counter 42 give "/v/tmp/42.checkinchunked".
                fileName = vaultTempDirectory + (vaultTempDirectory.endsWith("/") ? "" : "/") + DataBinder.getNextFileCounter() + ".checkinchunked";

                file = new File(fileName);

                file.createNewFile();

                // Writes the parts into the file concurrently on the client's thread pool, using
                // the HEAD/GET retry strategy for each request.
                ObjectStorageDownloadUtilities
                        .writeObjectPartsToFileMultiThreaded(
                                client.getSession(),
                                client.getConfig(),
                                client.getConfig().getRetryStrategyHeadGet(),
                                parts,
                                file,
                                segmentSizeInBytes,
                                ((ObjectStorageClientImpl)client).getThreadPool()
                        );

                // Returns on the first successful attempt; retrying happens only through the catch
                // block.
                return file;
            } catch (Throwable t) {

                // Removes the partly written file before the next attempt so leftover files do not
                // build up in the vault temp directory.
                LibraryServerIOUtilities.deleteFileConsumeExceptionWithDelayedRetry(file, true, 4);

                // Errors are rethrown at once and are never retried.
                if (t instanceof Error) {
                    throw (Error)t;
                }

                Exception e = (Exception)t;

                String msg;

                // Only Object Storage failures include the client's detailed trace text in the
                // message; other exceptions are logged with their stack trace instead.
                if (e instanceof ObjectStorageException) {
                    msg = String.format("An error occurred as part of temporary chunk download processing (try#%d) : %s\n" +
                                    "The target temporary vault file path was %s and expected file size was %d bytes.",
                            iteration,
                            ((ObjectStorageException)e).toStringForLocalTracing(true),
                            fileName,
                            segmentSizeInBytes
                    );
                } else {
                    msg = String.format("An error occurred as part of temporary chunk download processing (try#%d). The target temporary vault file path was %s and expected file size size was %d bytes.",
                            iteration,
                            fileName,
                            segmentSizeInBytes
                    );
                }

                if (e instanceof ObjectStorageException) {
                    Report.error("ociobjectstorage", msg, null);
                } else {
                    Report.error("ociobjectstorage", msg, e);
                }

                // Cleared so that a later failure before a new file exists does not report or
                // delete the previous attempt's file.
                fileName = null;
                file = null;

                // Example: with retries = 3, attempts 1, 2 and 3 run, and the third failure raises
                // iteration to 4, which throws; with retries of 0 or 1, only one attempt runs.
                if (++iteration > retries) {
                    msg = LocaleUtils.encodeMessage("csFileStorageTemporaryObjectRetrievalException", null, e.getMessage());

                    throw new ServiceException(-1, msg);
                }
            }
        } while(true);
    }

    /**
     * Deletes a object from Oracle Cloud Infrastructure Object Storage.
     *
     * @param chunk object containing details about the chunk stored in OCI Object Storage.
     * @exception DataException for session or other connectivity issues
     * @exception ServiceException for failures within service processings
     */
    public static void deleteFileChunk
    (
            FileChunk chunk
    )
            throws DataException, ServiceException
    {
        ObjectStorageClient client = ObjectStorageClientProvider.getClient();

        // The bucket is parsed from the same external location that serves as the object name.
        String chunkExternalReference = chunk.getChunkExternalLocation();
        String chunkBucketName = FileChunkUtils.getBucketNameFromExternalLocation(chunkExternalReference);

        // A missing reference or bucket fails before any request is sent.
        if (chunkExternalReference == null || chunkExternalReference.length() == 0) {
            Report.trace("ociobjectstorage",
                    "Temporary chunk external reference(OCIObjectName) is not present", null);
            throw new ServiceException("Temporary chunk external reference(OCIObjectName) is not present");
        }

        if (chunkBucketName == null || chunkBucketName.length() == 0) {
            Report.trace("ociobjectstorage",
                    "Bucket name not present in external location of chunk", null);
            throw new ServiceException("Bucket name not present in external location of chunk");
        }

        try {
            // The delete uses the HEAD/GET retry strategy from the config.
            ObjectStorageGenericUtilities.deleteObject(
                    client.getSession(),
                    client.getConfig(),
                    client.getConfig().getRetryStrategyHeadGet(),
                    chunkBucketName,
                    chunkExternalReference
            );

            Report.trace("ociobjectstorage", "SUCCESSFULLY DELETED object "+chunkExternalReference, null);
        } catch (ObjectStorageException e) {
            // A missing object gets error code -16 and keeps the cause, so callers can tell "not
            // found" apart from other delete failures, which get -1.
            if (e instanceof ObjectStorageObjectNotFoundException) {
                Report.trace("ociobjectstorage",
                        "Temporary chunk with object name " + chunkExternalReference + " in bucket " + chunkBucketName + " was not found in object storage", e);
                String msg = LocaleUtils.encodeMessage("csFileStorageTemporaryObjectNotFound", null, chunkExternalReference);
                throw new ServiceException(-16, msg, e);
            } else if (e instanceof ObjectStorageException) {
                Report.trace("ociobjectstorage",
                        "An error occurred attempting to delete temporary object with name " + chunkExternalReference + " in bucket " + chunkBucketName + " from object storage", e);
                String msg = LocaleUtils.encodeMessage("csFileStorageTemporaryObjectDeleteException", null, chunkExternalReference, e.getMessage());
                throw new ServiceException(-1, msg);
            }
        } catch (Exception e) {
            // Any other exception type is converted to the method's declared exception types by
            // ClassHelperUtils.
            ClassHelperUtils.convertToStandardExceptionAndThrow(e, "deleteObject");
        }
    }

    /**
     * Supports the removal of multiple file chunks
     *
     * @param chunks provides the list of chunks info for deletion
     * @param throwIfUnexpectedFailure whether to throw an exception or only report the error if the total failure to call
     *                                 occurs. Partial failures will always be traced, never thrown as exceptions.
     * @exception DataException for session or other connectivity issues
     * @exception ServiceException for failures within service processings
     */
    public static void deleteFileChunks
    (
            Collection<FileChunk> chunks,
            boolean throwIfUnexpectedFailure
    )
            throws DataException, ServiceException
    {
        ObjectStorageClient client = ObjectStorageClientProvider.getClient();
        List<BucketObjectPair> bucketObjectPairs = new ArrayList<>();

        // One pair per chunk, built the same way as in deleteFileChunk; duplicates are not removed
        // here.
        for (FileChunk chunk : chunks) {
            BucketObjectPair pair = new BucketObjectPair(
                    FileChunkUtils.getBucketNameFromExternalLocation(chunk.getChunkExternalLocation()),
                    chunk.getChunkExternalLocation()
            );

            bucketObjectPairs.add(pair);
        }

        try {
            // A single bulk call, parallelized on the client thread pool and capped by the
            // configured maximum threads per delete.
            ObjectStorageBulkOperationResults processingResults = ObjectStorageGenericUtilities.deleteObjects(
                    client.getSession(),
                    client.getConfig(),
                    client.getConfig().getRetryStrategyHeadGet(),
                    bucketObjectPairs,
                    ((ObjectStorageClientImpl)client).getThreadPool(),
                    client.getConfig().getMaxThreadsPerDelete()
            );

            // Failures of individual objects are only reported as a warning and never thrown,
            // whatever throwIfUnexpectedFailure says.
            boolean failedDeletedPresent = !processingResults.getObjectsUnsuccessfullyProcessed().isEmpty();

            if (failedDeletedPresent) {
                StringBuilder sb = new StringBuilder("Issues were encountered with bulk delete of the following temporary objects:");

                for (ObjectStorageBulkOperationResults.ObjectStorageObjectUnsuccessfullyProcessed failure : processingResults.getObjectsUnsuccessfullyProcessed()) {
                    sb.append(String.format("\nObject %s in Bucket %s : %s",
                            failure.getObjectName(),
                            failure.getBucketName(),
                            failure.getMessage()
                    ));
                }

                Report.warning("ociobjectstorage", sb.toString(), null);
            }
        } catch (ObjectStorageException e) {
            Report.error("ociobjectstorage",
                    "An error occured attempting to bulk delete temporary chunks from obeject storage.", e
            );
            if (throwIfUnexpectedFailure) {
                String msg = LocaleUtils.encodeMessage("csFileStorageTemporaryObjectBulkDeleteException", null);

                throw new ServiceException(-1, msg);
            }
        } catch (Exception e) {
            // Non-Object-Storage exceptions are converted and thrown regardless of
            // throwIfUnexpectedFailure.
            ClassHelperUtils.convertToStandardExceptionAndThrow(e, "deleteObjects");
        }
    }
}
