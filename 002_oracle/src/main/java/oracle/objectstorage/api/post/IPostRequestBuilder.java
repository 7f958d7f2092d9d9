/*
 * Typed fluent chain for building a POST request. The caller starts at RetryStrategy, may set
 * connect timeout, read timeout, headers and query parameters, then picks a namespace, a bucket
 * and an operation. Each operation stage takes its body through data(String) or data(Reader). It
 * then returns an executor whose send() yields that operation's own reply type. Every option stage
 * extends the stage after it, so any optional step can be skipped.
 */
package oracle.objectstorage.api.post;

import java.io.Reader;

import oracle.objectstorage.api.request.builder.IMethodRequestBuilder;
import oracle.objectstorage.api.request.builder.IRequestExecutor;
import oracle.objectstorage.api.retry.RetryException;

public interface IPostRequestBuilder
    extends IMethodRequestBuilder<IPostRequestBuilder, IPostRequestBuilder.RetryStrategy, IPostRequestProcessor> {

    /**
     * Interface fields are implicitly public static final, so this is one shared constant of 1024
     * for every implementation.
     */
    public int DEFAULT_CHAR_ENCODER_BUFFER_SIZE = 1024;

    /**
     * Each executor overrides send() only to narrow its return type, so the caller gets the
     * operation-specific reply without a cast. The same pattern repeats for every operation below.
     */
    public interface CopyObjectDataRequestExecutor extends IRequestExecutor {
        @Override
        public IPostCopyObjectReply send() throws RetryException, InterruptedException;
    }

    /**
     * Body stage for a copy. The String and Reader overloads return the same executor type, so
     * either form of body leads to the same send().
     */
    public interface CopyObject {
        public CopyObjectDataRequestExecutor data(String string);

        public CopyObjectDataRequestExecutor data(Reader reader);
    }

    public interface RenameObjectDataRequestExecutor extends IRequestExecutor {
        @Override
        public IPostRenameObjectReply send() throws RetryException, InterruptedException;
    }

    public interface RenameObject {
        public RenameObjectDataRequestExecutor data(String string);

        public RenameObjectDataRequestExecutor data(Reader reader);
    }

    public interface RestoreObjectsDataRequestExecutor extends IRequestExecutor {
        @Override
        public IPostRestoreObjectsReply send() throws RetryException, InterruptedException;
    }

    public interface RestoreObjects {
        public RestoreObjectsDataRequestExecutor data(String string);

        public RestoreObjectsDataRequestExecutor data(Reader reader);
    }

    public interface UpdateObjectStorageTierDataRequestExecutor extends IRequestExecutor {
        @Override
        public IPostUpdateObjectStorageTierReply send() throws RetryException, InterruptedException;
    }

    public interface UpdateObjectStorageTier {
        public UpdateObjectStorageTierDataRequestExecutor data(String string);

        public UpdateObjectStorageTierDataRequestExecutor data(Reader reader);
    }

    public interface ReencryptBucketDataRequestExecutor extends IRequestExecutor {
        @Override
        public IPostReencryptBucketReply send() throws RetryException, InterruptedException;
    }

    public interface ReencryptBucket {
        public ReencryptBucketDataRequestExecutor data(String string);

        public ReencryptBucketDataRequestExecutor data(Reader reader);
    }

    public interface MakeWritableBucketDataRequestExecutor extends IRequestExecutor {
        @Override
        public IPostMakeWritableBucketReply send() throws RetryException, InterruptedException;
    }

    public interface MakeWritableBucket {
        public MakeWritableBucketDataRequestExecutor data(String string);

        public MakeWritableBucketDataRequestExecutor data(Reader reader);
    }

    public interface CreateMultipartDataRequestExecutor extends IRequestExecutor {
        @Override
        public IPostCreateMultipartReply send() throws RetryException, InterruptedException;
    }

    public interface CreateMultipart {
        public CreateMultipartDataRequestExecutor data(String _string);

        public CreateMultipartDataRequestExecutor data(Reader _reader);
    }

    public interface CommitMultipartDataRequestExecutor extends IRequestExecutor {
        @Override
        public IPostCommitMultipartReply send() throws RetryException, InterruptedException;
    }

    /**
     * A commit needs the upload id before the body: CommitMultipart.uploadId() returns this stage,
     * and only then can data() be called.
     */
    public interface CommitMultipartData {
        public CommitMultipartDataRequestExecutor data(String _string);

        public CommitMultipartDataRequestExecutor data(Reader _reader);
    }

    public interface CommitMultipart extends Multipart {
        public CommitMultipartData uploadId(String _uploadId);
    }

    public interface BucketDataRequestExecutor extends IRequestExecutor {
        @Override
        public IPostBucketReply send() throws RetryException, InterruptedException;
    }

    public interface BucketData {
        public BucketDataRequestExecutor data(String _string);

        public BucketDataRequestExecutor data(Reader _reader);
    }

    /**
     * Inside this interface, the unqualified names Object, ReplicationPolicy, RetentionRule and
     * LifecyclePolicy resolve to the nested types declared here, not java.lang.Object or any beans
     * class. The generic arguments therefore pick this builder's own stages. Bucket also extends
     * BucketData, so a body can be sent against the bucket itself.
     */
    public interface Bucket
        extends IMethodRequestBuilder.Bucket<Object, CommitMultipart, LifecyclePolicy, ReplicationPolicy,
                                             RetentionRule, PreAuthenticatedRequest>,
                BucketData {

        /**
         * Starts a multipart upload. Unlike commit, no upload id is needed before the body.
         */
        public CreateMultipart multipart();

        /**
         * Returns the data stage directly, so a replication POST goes straight to its body rather
         * than through the ReplicationPolicy stage.
         */
        public ReplicationPolicyData replication();

        public RetentionRuleData retention();

        /**
         * Points at the nested PreAuthenticatedRequest, which is itself a data stage, so data()
         * can follow par() at once.
         */
        public IPostRequestBuilder.PreAuthenticatedRequest par();

        /**
         * Each operation method from here on returns a stage whose data() leads to that
         * operation's own executor and reply type.
         */
        public CopyObject copyObject();

        public RenameObject renameObject();

        public RestoreObjects restoreObjects();

        public UpdateObjectStorageTier updateObjectStorageTier();

        public ReencryptBucket reencryptBucket();

        public MakeWritableBucket makeWritable();
    }

    public interface ReplicationPolicyDataRequestExecutor extends IRequestExecutor {
        @Override
        public IPostReplicationPolicyReply send() throws RetryException, InterruptedException;
    }

    public interface ReplicationPolicyData {
        public ReplicationPolicyDataRequestExecutor data(String _string);

        public ReplicationPolicyDataRequestExecutor data(Reader _reader);
    }

    /**
     * Adds nothing to the shared stage. It gives the Bucket generic arguments a POST-specific
     * type.
     */
    public interface ReplicationPolicy extends IMethodRequestBuilder.ReplicationPolicy {

    }

    public interface RetentionRuleDataRequestExecutor extends IRequestExecutor {
        @Override
        public IPostRetentionRuleReply send() throws RetryException, InterruptedException;
    }

    public interface RetentionRuleData {
        public RetentionRuleDataRequestExecutor data(String _string);

        public RetentionRuleDataRequestExecutor data(Reader _reader);
    }

    public interface RetentionRule extends IMethodRequestBuilder.RetentionRule {

    }

    public interface LifecyclePolicy extends IMethodRequestBuilder.LifecyclePolicy {

    }

    public interface PreAuthenticatedRequestDataRequestExecutor extends IRequestExecutor {
        @Override
        public IPostPreAuthenticatedRequestReply send() throws RetryException, InterruptedException;
    }

    public interface PreAuthenticatedRequestData {
        public PreAuthenticatedRequestDataRequestExecutor data(String _string);

        public PreAuthenticatedRequestDataRequestExecutor data(Reader _reader);
    }

    /**
     * Joins the data stage with the shared PreAuthenticatedRequest stage, so both sets of methods
     * are reachable from par().
     */
    public interface PreAuthenticatedRequest extends PreAuthenticatedRequestData, IMethodRequestBuilder.PreAuthenticatedRequest {

    }

    public interface Object extends IMethodRequestBuilder.Object {

    }

    /**
     * bucket() is redeclared to return this builder's Bucket, which opens the POST operations.
     */
    public interface Namespace extends IMethodRequestBuilder.Namespace<Bucket> {
        public Bucket bucket();
    }

    public interface WorkRequest extends IMethodRequestBuilder.WorkRequest {

    }

    public interface QueryParam
        extends Namespace, IMethodRequestBuilder.QueryParam<QueryParam, Namespace, WorkRequest, Bucket> {

    }

    public interface Header
        extends QueryParam, IMethodRequestBuilder.Header<Header, QueryParam, Namespace, WorkRequest, Bucket> {

    }

    public interface ReadTimeout
        extends Header, IMethodRequestBuilder.ReadTimeout<Header, QueryParam, Namespace, WorkRequest, Bucket> {

    }

    public interface ConnectTimeout
        extends ReadTimeout, IMethodRequestBuilder.ConnectTimeout<ReadTimeout, Header, QueryParam, Namespace, WorkRequest, Bucket> {

    }

    /**
     * RetryStrategy is the widest stage. Through ConnectTimeout, ReadTimeout, Header and
     * QueryParam it extends Namespace, so a caller holding it may set any later option or go
     * straight to bucket().
     */
    public interface RetryStrategy
        extends
            ConnectTimeout,
            IMethodRequestBuilder.RetryStrategy<ConnectTimeout, ReadTimeout, Header, QueryParam, Namespace, WorkRequest, Bucket> {

    }
}
