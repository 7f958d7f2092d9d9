/*
 * Defines the fluent chain for building a PUT request, where each step's interface decides which
 * calls may follow. The chain runs RetryStrategy, ConnectTimeout, ReadTimeout, TransferBuffer,
 * Header and QueryParam. Each of these extends the next, ending at Namespace, which leads to
 * Bucket, so optional steps can be skipped while the order is kept. From Bucket the caller picks
 * an object, multipart, policy, rule, pre-authenticated request or multipart copy branch, then
 * supplies data. The chain ends at an executor whose only method is send, which returns the reply
 * type for that branch.
 */
package oracle.objectstorage.api.put;

import java.io.InputStream;
import java.io.Reader;
import java.util.concurrent.TimeUnit;

import oracle.objectstorage.api.IRequestBuilder;
import oracle.objectstorage.api.request.builder.IMethodRequestBuilder;
import oracle.objectstorage.api.request.builder.IRequestExecutor;
import oracle.objectstorage.api.retry.RetryException;

public interface IPutRequestBuilder
    extends IMethodRequestBuilder<IPutRequestBuilder, IPutRequestBuilder.RetryStrategy, IPutRequestProcessor> {

    /**
     * The default size (in number of bytes) of the character encoding buffer used when the builder
     * reads from a stream. See {@link IRequestBuilder.Buffer} for more information.
     */
    public static final int DEFAULT_CHAR_ENCODER_BUFFER_SIZE = 1024; // 1KB

    /**
     * read narrows the return type to TransferBuffer, so after the read timeout only the buffer,
     * header, query and namespace steps remain.
     */
    interface ReadTimeout
        extends TransferBuffer,
                IMethodRequestBuilder.ReadTimeout<Header, QueryParam, Namespace, WorkRequest, Bucket> {

        @Override
        TransferBuffer read(long size, TimeUnit timeUnit);
    }

    /**
     * buffer returns Header, which does not extend TransferBuffer, so within one chain the buffer
     * size is set at most once and before any header.
     */
    interface TransferBuffer
        extends Header, IRequestBuilder.Buffer {

        @Override
        Header buffer(int bufferSize);
    }

    /**
     * In the object branch, a data call from ObjectData leads to Data, whose send returns an
     * IPutObjectReply.
     */
    interface Object
        extends ObjectData, IMethodRequestBuilder.Object {
        // The additional methods in the ObjectData interface will prohibit further building of configuration
        // parameters
    }

    /**
     * Because UploadId extends UploadPartNumber, which extends MultipartData, a caller can give
     * the upload id and part number or go straight to data.
     */
    interface Multipart
        extends UploadId, IMethodRequestBuilder.Multipart {
        // The additional methods in the UploadId interface will prohibit further building of configuration
        // parameters
    }

    /**
     * A bucket step can be sent as is through IRequestExecutor, given a body through BucketData,
     * or narrowed to a sub-resource. Unlike Multipart, the chain started by multipartcopypart
     * requires uploadId, then uploadPartNumber, then data, in that order.
     */
    interface Bucket
        extends IMethodRequestBuilder.Bucket<Object, Multipart, LifecyclePolicy, ReplicationPolicy, RetentionRule, PreAuthenticatedRequest>,
                BucketData, IRequestExecutor {

        /**
         * Represents a multipart copy of an object.
         *
         * @return multipart copy object
         */
        MultipartCopyPart multipartcopypart(String objectName);

    }

    interface Namespace
        extends IMethodRequestBuilder.Namespace<Bucket> {
    }

    interface WorkRequest
        extends IMethodRequestBuilder.WorkRequest {
    }

    /**
     * Extends Namespace so query parameters can be skipped; query and header steps must come
     * before the namespace is chosen.
     */
    interface QueryParam
        extends Namespace, IMethodRequestBuilder.QueryParam<QueryParam, Namespace, WorkRequest, Bucket> {
    }

    interface Header
        extends QueryParam, IMethodRequestBuilder.Header<Header, QueryParam, Namespace, WorkRequest, Bucket> {
    }

    interface ConnectTimeout
        extends ReadTimeout,
                IMethodRequestBuilder.ConnectTimeout<ReadTimeout, Header, QueryParam, Namespace, WorkRequest, Bucket> {
    }

    interface RetryStrategy
        extends ConnectTimeout,
                IMethodRequestBuilder.RetryStrategy<ConnectTimeout, ReadTimeout, Header, QueryParam, Namespace, WorkRequest, Bucket> {
    }

    /**
     * Takes the bucket body as a JSON string or from a Reader; both overloads lead to an executor
     * that offers only send.
     */
    interface BucketData {
        BucketDataRequestExecutor data(String json);

        BucketDataRequestExecutor data(Reader reader);
    }

    // prohibit building of additional configuration parameters
    interface BucketDataRequestExecutor
        extends IRequestExecutor {
        @Override
        IPutBucketReply send()
            throws RetryException, InterruptedException;
    }

    /**
     * Unlike bucket, policy and rule bodies, object data can also come from an InputStream.
     */
    interface ObjectData {
        // The data methods in this interface will prohibit further building of configuration
        // parameters
        Data data(String value);

        Data data(InputStream stream);

        Data data(Reader reader);
    }

    interface Data
        extends IRequestExecutor {
        IPutObjectReply send()
            throws RetryException, InterruptedException;
    }

    /**
     * Reached only from MultipartCopyPart.uploadId, and no other step extends it, so a copy part
     * always has a part number before its data.
     */
    interface MultipartCopyPartNumber {
        /**
        * Provide the part number for this operation.
        *
        * @param partNumber the part number for the uploaded entity
        * @return multipart copy object with part number definition
        */
       MultipartCopyPartData uploadPartNumber(int partNumber);

    }
    
    interface MultipartCopyPart {        
        /**
         * Start defining the copy part operation.
         *
         * @param uploadId the value of the upload id for the object being uploaded
         * @return multipart copy object with upload id definition
         */
        MultipartCopyPartNumber uploadId(String uploadId);
    }

    /**
     * Copy-part bodies come only as JSON text or from a Reader; both end at an executor that
     * returns IPutMultipartCopyPartReply.
     */
    interface MultipartCopyPartData {
        MultipartCopyPartDataRequestExecutor data(String json);

        MultipartCopyPartDataRequestExecutor data(Reader reader);
    }

    // prohibit building of additional configuration parameters
    interface MultipartCopyPartDataRequestExecutor
        extends IRequestExecutor {
        @Override
        IPutMultipartCopyPartReply send()
            throws RetryException, InterruptedException;
    }

    /**
     * uploadId returns UploadPartNumber, so in a chain the id is given at most once and before the
     * part number.
     */
    interface UploadId
        extends UploadPartNumber {
        /**
         * Start defining the upload part operation.
         *
         * @param uploadId the value of the upload id for the object being uploaded
         * @return the upload part number definition
         */
        UploadPartNumber uploadId(String uploadId);
    }

    interface UploadPartNumber
        extends MultipartData {

        /**
         * Provide the part number for this operation.
         *
         * @param partNumber the part number for the uploaded entity
         * @return the multipart data definition
         */
        MultipartData uploadPartNumber(int partNumber);

    }

    /**
     * Multipart part bodies accept a String, a Reader or an InputStream, and each returns an
     * executor whose send yields IPutMultipartReply.
     */
    interface MultipartData {
        MultipartDataRequestExecutor data(String json);

        MultipartDataRequestExecutor data(Reader reader);

        MultipartDataRequestExecutor data(InputStream stream);

    }

    // prohibit building of additional configuration parameters
    interface MultipartDataRequestExecutor
        extends IRequestExecutor {
        @Override
        IPutMultipartReply send()
            throws RetryException, InterruptedException;
    }

    interface PreAuthenticatedRequest
        extends IMethodRequestBuilder.PreAuthenticatedRequest {
    }

    /**
     * Extends RetentionRuleData so the rule body can be given right after the retention rule is
     * chosen.
     */
    interface RetentionRule
        extends RetentionRuleData, IMethodRequestBuilder.RetentionRule {
    }

    interface ReplicationPolicy
        extends IMethodRequestBuilder.ReplicationPolicy {
    }

    /**
     * Extends LifecyclePolicyData so the policy body follows directly and the chain ends at
     * LifecyclePolicyDataRequestExecutor.
     */
    interface LifecyclePolicy
        extends LifecyclePolicyData, IMethodRequestBuilder.LifecyclePolicy {
    }

    interface LifecyclePolicyData {
        LifecyclePolicyDataRequestExecutor data(String json);

        LifecyclePolicyDataRequestExecutor data(Reader reader);
    }

    interface LifecyclePolicyDataRequestExecutor
        extends IRequestExecutor {

        IPutLifecyclePolicyReply send()
            throws RetryException, InterruptedException;
    }

    interface RetentionRuleData {
        RetentionRuleDataRequestExecutor data(String json);

        RetentionRuleDataRequestExecutor data(Reader reader);

    }

    // prohibit building of additional configuration parameters
    interface RetentionRuleDataRequestExecutor
        extends IRequestExecutor {

        IPutRetentionRuleReply send()
            throws RetryException, InterruptedException;
    }

}
