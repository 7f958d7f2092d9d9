/*
 * Declares the fluent, step-by-step builder for GET requests, in which each nested interface is a
 * stage and its return types decide which calls may come next. The chain runs through
 * RetryStrategy, ConnectTimeout, ReadTimeout, Buffer, Header and QueryParam. From there it
 * branches to a namespace, bucket, object, multipart, policy, rule, pre-authenticated-request or
 * work-request stage. Each stage extends the next, so optional settings can be skipped, while
 * setters such as read and buffer return a later stage, so they cannot be repeated or called out
 * of order. Every final stage is an IRequestExecutor whose send() names the typed reply that
 * GetSendableProcessor builds, and inside this interface the name Object means the nested
 * GetObject stage, not java.lang.Object.
 */
package oracle.objectstorage.api.get;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import oracle.objectstorage.api.IRequestBuilder;
import oracle.objectstorage.api.request.builder.IMethodRequestBuilder;
import oracle.objectstorage.api.request.builder.IRequestExecutor;
import oracle.objectstorage.api.retry.RetryException;

/**
 * A get request template
 * 
 * @see IMethodRequestBuilder
 *
 */
public interface IGetRequestBuilder extends IMethodRequestBuilder<
    IGetRequestBuilder,
    IGetRequestBuilder.RetryStrategy,
    IGetRequestProcessor
> {
    
    /**
     * GetBucket
     */
    static interface Bucket extends IMethodRequestBuilder.Bucket<
        Object,
        Multipart,
        LifecyclePolicy,
        ReplicationPolicy,
        RetentionRule,
        PreAuthenticatedRequest
    >, IRequestExecutor {
        
        /** specific fields to return in the response */
        Bucket fields(String fields);
        
        /**
         * sends the GetBucket request
         * @throws when and what is thrown is implementation specific. Do not rely on for regular behavior.
         */
        @Override
        IGetBucketReply send() throws RetryException;
        
        /**
         * Transforms this request builder to a ListObjects request builder and returns the result.<br>
         * Abstract request paramters of this request builder are used and needed
         * parameters for the ListObjects call, that are not abstract request parameters of this builder are initialized to reasonable defaults.<br>
         * @return builder populated with the provided parameters expanded with defaults and additional necessary properties.
         */
        ObjectList listObjects();
        
        /**
         * Transforms this request builder to a ListMultipartUploads request builder and returns the result.<br>
         * Abstract request paramters of this request builder are used and needed
         * parameters for the ListMultipartUploads call, that are not abstract request parameters of this builder are initialized to reasonable defaults.<br>
         * @return builder populated with the provided parameters expanded with defaults and additional necessary properties.
         */
        MultipartList listMultipartUploads();
        
        /**
         * Transforms this request builder to a `ListReplicationPolicies` request builder and returns the result.<br>
         * Abstract request paramters of this request builder are used and needed
         * parameters for the `ListReplicationPolicies` call, that are not abstract request parameters of this builder are initialized to reasonable defaults.<br>
         * @return builder populated with the provided parameters expanded with defaults and additional necessary properties.
         */
        ReplicationPolicyList listReplicationPolicies();
        
        
        /**
         * Transforms this request builder to a `ListReplicationSources` request builder and returns the result.<br>
         * Abstract request paramters of this request builder are used and needed
         * parameters for the `ListReplicationSources` call, that are not abstract request parameters of this builder are initialized to reasonable defaults.<br>
         * @return builder populated with the provided parameters expanded with defaults and additional necessary properties.
         */
        ReplicationSourceList listReplicationSources();
        
        /**
         * Transforms this request builder to a `ListRetentionRules` request builder and returns the result.<br>
         * Abstract request paramters of this request builder are used and needed
         * parameters for the `ListRetentionRules` call, that are not abstract request parameters of this builder are initialized to reasonable defaults.<br>
         * @return builder populated with the provided parameters expanded with defaults and additional necessary properties.
         */
        RetentionRuleList listRetentionRules();

        /**
         * Transforms this request builder to a `ListPARs` request builder and returns the result.<br>
         * Abstract request paramters of this request builder are used and needed
         * parameters for the `ListPARs` call, that are not abstract request parameters of this builder are initialized to reasonable defaults.<br>
         * @return builder populated with the provided parameters expanded with defaults and additional necessary properties.
         */
        PreAuthenticatedRequestList listPARs();
    }
    
    /**
     * GetObject
     */
    static interface Object extends IMethodRequestBuilder.Object, IRequestExecutor {
        
        /** send the GetObject request
         * @throws when and what is thrown is implementation specific. Do not rely on for regular behavior.*/
        @Override
        IGetObjectReply send() throws RetryException, InterruptedException;
    }
    
    /**
     * Given to IMethodRequestBuilder.Bucket as a type argument, which ties the bucket stage to
     * this policy stage; its send declares InterruptedException, unlike Bucket.send.
     */
    static interface LifecyclePolicy extends IMethodRequestBuilder.LifecyclePolicy, IRequestExecutor {
        /**
         * sends the GetLifecyclePolicy request
         * @throws when and what is thrown is implementation specific. Do not rely on for regular behavior.
         */
        @Override
        IGetLifecyclePolicyReply send() throws RetryException, InterruptedException;
    }

    /**
     * Bound into the bucket stage by a type argument, like LifecyclePolicy; its send yields the
     * reply whose body unmarshals to a ReplicationPolicy.
     */
    static interface ReplicationPolicy extends IMethodRequestBuilder.ReplicationPolicy, IRequestExecutor {
        /**
         * sends the GetReplicationPolicy request
         * @throws when and what is thrown is implementation specific. Do not rely on for regular behavior.
         */
        @Override
        IGetReplicationPolicyReply send() throws RetryException, InterruptedException;
    }

    /**
     * Retention-rule stage; its send returns the reply type that GetSendableProcessor.retention()
     * builds.
     */
    static interface RetentionRule extends IMethodRequestBuilder.RetentionRule, IRequestExecutor {
        /**
         * sends the GetRetentionRule request
         * @throws when and what is thrown is implementation specific. Do not rely on for regular behavior.
         */
        @Override
        IGetRetentionRuleReply send() throws RetryException, InterruptedException;
    }

    /**
     * Last of the type arguments given to the bucket stage; its send matches the reply type of
     * GetSendableProcessor.par().
     */
    static interface PreAuthenticatedRequest extends IMethodRequestBuilder.PreAuthenticatedRequest, IRequestExecutor {
        /**
         * sends the GetPreAuthenticatedRequest request
         * @throws when and what is thrown is implementation specific. Do not rely on for regular behavior.
         */
        @Override
        IGetPreAuthenticatedRequestReply send() throws RetryException, InterruptedException;
    }
    
    /**
     * Shared tail of the upload-parts listing: limit and page both return this same stage, so they
     * may be given in any order before send.
     */
    interface MultipartRequestExecutor extends IRequestExecutor {
        /** 
         * sets the maximum number of parts to list.
         * @return this request build
         */
        MultipartRequestExecutor limit(int limit);
        
        /** page query field for pagination<br>
         * given a result is partial because of limit parameter, you can continue a request with the same parameters by setting this parameter to the `NextPage` field of the former reply.
         */
        MultipartRequestExecutor page(String page);
        
        /**
         * sends the ListMultipartUploadParts request
         * @throws when and what is thrown is implementation specific. Do not rely on for regular behavior.
         */
        @Override
        IGetMultipartPartListReply send() throws RetryException;
    }
    
    /**
     * Stage returned by Bucket.listObjects(); every setter returns ObjectList, so the query
     * options can be combined in any order before send.
     */
    static interface ObjectList extends IRequestExecutor {        
        /** limits the listing to the given prefix */
        ObjectList prefix(String prefix);
        
        /** Object names returned by the list-objects operation will start at the point (in alphabetical order) after the start value. Choose an object name as the start value to refine the list.
         * @param start nextStartWith parameter of a former ListObjects call made with the same request parameters (except start).*/
        ObjectList start(String start);
       
        /** Object names returned by the list-objects operation will start at the key immediately after the start value. */
        ObjectList startAfter(String startAfter);
        
        /** Object names returned by the list-objects operation will stop at the key immediately before the end value.
         * @param end the object name appearing after the names last returned by the list-objects operation. Choose an object name as the end value to refine the list. Can be used to extend the list returned
         * by the list-objects operation.
        */
        ObjectList end(String end);
        
        /** how many objects at most to return. For each call to the operation, it will return with this number of results at most. */
        ObjectList limit(int limit);
        
        ObjectList delimiter(String delimiter);

        ObjectList fields(String fields);

        /**
         * sends the ListObjects request
         * @throws when and what is thrown is implementation specific. Do not rely on for regular behavior.
         */
        @Override
        IGetObjectListReply send() throws RetryException, InterruptedException;
        
    }

    /**
     * Offers only limit and page, with no prefix; its send declares InterruptedException, unlike
     * the part listing's send in MultipartRequestExecutor.
     */
    interface MultipartList extends IRequestExecutor {
        /** List multipart  limit */
        MultipartList limit(int limit);
        /** Retrieve only the next page in the list. This could be the {@code nextPage} from the last
         * {@link IGetMultipartListReply} */
        MultipartList page(String page);
        @Override
        IGetMultipartListReply send() throws RetryException, InterruptedException;
    }

    /**
     * Stage returned by Bucket.listReplicationPolicies(); it offers paging but no limit setter.
     */
    interface ReplicationPolicyList extends IRequestExecutor {
        /** Retrieve only the next page in the list. This could be the {@code nextPage} from the last
         * {@link IGetReplicationPolicyListReply} */
        ReplicationPolicyList page(String page);

        @Override
        IGetReplicationPolicyListReply send() throws RetryException, InterruptedException;
    }

    /**
     * Stage returned by Bucket.listReplicationSources(); like the policy list, it offers paging
     * only.
     */
    interface ReplicationSourceList extends IRequestExecutor {
        /** Retrieve only the next page in the list. This could be the {@code nextPage} from the last
         * {@link IGetReplicationSourceListReply} */
        ReplicationSourceList page(String page);

        @Override
        IGetReplicationSourceListReply send() throws RetryException, InterruptedException;
    }

    /**
     * Stage returned by Bucket.listRetentionRules(); it has a page setter but no limit.
     */
    interface RetentionRuleList extends IRequestExecutor {
        /** Retrieve only the next page in the list. This could be the {@code nextPage} from the last
         * {@link IGetRetentionRuleListReply} */
        RetentionRuleList page(String page);

        @Override
        IGetRetentionRuleListReply send() throws RetryException, InterruptedException;
    }

    /**
     * Stage returned by Bucket.listPARs(); unlike the replication and retention lists, it also
     * takes a prefix and a limit.
     */
    interface PreAuthenticatedRequestList extends IRequestExecutor {
    
        /** Limits the listing to pre-authenticated requests for objects with the given name prefix. */
        PreAuthenticatedRequestList prefix(String prefix);
    
        PreAuthenticatedRequestList limit(int limit);
    
        /**
         * Each setter returns this stage, so prefix, limit and page chain freely before send.
         */
        PreAuthenticatedRequestList page(String page);
    
        @Override
        IGetPreAuthenticatedRequestListReply send() throws RetryException, InterruptedException;
    
    }
    
    /**
     * uploadId returns MultipartRequestExecutor rather than UploadId, so the id can be given only
     * once; because UploadId itself extends that executor, limit, page and send can also be called
     * without it.
     */
    static interface UploadId extends MultipartRequestExecutor {
        /** uploadId: upload id of the initialized multi part */
        MultipartRequestExecutor uploadId(String uploadId);
    }
    
    /**
     * GetMultipart stage, given to the bucket stage as a type argument; it has no members of its
     * own and gathers the upload-id step, the generic multipart step and send.
     */
    static interface Multipart extends UploadId, IMethodRequestBuilder.Multipart, IRequestExecutor {}

    /**
     * Namespace stage, produced by namespace(String); because QueryParam and every stage above it
     * extend Namespace, they all inherit this send, which returns the namespace metadata reply.
     */
    static interface Namespace extends IMethodRequestBuilder.Namespace<Bucket>, IRequestExecutor {
        /**
         * sends the GetNamespaceMetadata request
         * @throws when and what is thrown is implementation specific. Do not rely on for regular behavior.
         */
        @Override
        IGetNamespaceMetadataReply send() throws RetryException;

        /**
         * compartmentId is a required argument here rather than a chainable setter, so a bucket
         * listing cannot be started without it.
         */
        BucketList listBuckets(String compartmentId);
    }

    /** Stage returned by Namespace.listBuckets(String): optional tags, limit and page, then send. */
    interface BucketList extends IRequestExecutor {
        BucketList includeTags(boolean includeTags);
        BucketList limit(int limit);
        BucketList page(String page);
        @Override
        IGetBucketListReply send() throws RetryException;
    }

    /**
     * Stage returned by the no-argument namespace(); it offers only send, which returns
     * IGetNamespaceReply, distinct from the metadata reply of Namespace.send.
     */
    interface GetNamespace extends IRequestExecutor {
        /**
         * sends the GetNamespace request
         * @throws when and what is thrown is implementation specific. Do not rely on for regular behavior.
         */
        @Override
        IGetNamespaceReply send() throws RetryException;
    }

    /**
     * Has no members of its own: the generic header step is bound to QueryParam, Namespace,
     * WorkRequest and Bucket, and extending QueryParam lets callers skip headers entirely.
     */
    interface Header extends QueryParam, IMethodRequestBuilder.Header<Header, QueryParam, Namespace, WorkRequest, Bucket> {
    }

    /** Step between [[ReadTimeout]] and [[Header]] */
    interface Buffer extends Header, IRequestBuilder.Buffer {
        /**
         * Returns Header, not Buffer, so the buffer size can be given at most once and no timeout
         * can follow it.
         */
        @Override
        Header buffer(int size);
    }

    /**
     * Extends Buffer, so a caller may skip the read timeout and set the buffer size or go straight
     * on to later stages.
     */
    interface ReadTimeout extends Buffer, IMethodRequestBuilder.ReadTimeout<Header, QueryParam, Namespace, WorkRequest, Bucket> {
        /**
         * Returns Buffer, so after the read timeout only the buffer size and later stages remain;
         * read cannot be called again.
         */
        @Override
        Buffer read(long timeout, TimeUnit unit);
    }

    /**
     * Its generic parent takes ReadTimeout as its first type argument, and through inheritance
     * every later stage is available here too.
     */
    interface ConnectTimeout extends ReadTimeout, IMethodRequestBuilder.ConnectTimeout<ReadTimeout, Header, QueryParam, Namespace, WorkRequest, Bucket> {
    }

    /**
     * Top of the chain and the stage type given to IMethodRequestBuilder for this builder; nothing
     * here extends it, and it extends every later stage.
     */
    interface RetryStrategy extends ConnectTimeout, IMethodRequestBuilder.RetryStrategy<ConnectTimeout, ReadTimeout, Header, QueryParam, Namespace, WorkRequest, Bucket> {
    }

    /**
     * Returned by workrequest(String); send fetches that one work request, while the two list
     * methods move on to its errors or logs.
     */
    interface WorkRequest extends IMethodRequestBuilder.WorkRequest, IRequestExecutor {

        @Override
        IGetWorkRequestReply send() throws RetryException;

        /**
         * Moves to the error listing for the same work request; limit and page are set on the
         * stage this returns.
         */
        WorkRequestErrorList listWorkRequestErrors();

        /**
         * Moves to the log listing for the same work request, with its own limit and page.
         */
        WorkRequestLogList listWorkRequestLogs();
    }

    /**
     * Both setters return this stage, so they chain in any order before send.
     */
    interface WorkRequestErrorList extends IRequestExecutor {
        /**
         * The maximum number of work request errors to return. */
        WorkRequestErrorList limit(int limit);

        /**
         * Every work request has errors, each with a unique identifier. Paging lets you retrieve errors a "page" at
         * a time. This could be the {@code nextPage} from the last {@link IGetWorkRequestErrorsReply} */
        WorkRequestErrorList page(String page);

        /**
         * Returns the reply type that GetSendableProcessor.listWorkRequestErrors() builds; only
         * RetryException is declared.
         */
        @Override
        IGetWorkRequestErrorsReply send() throws RetryException;
    }

    /**
     * Log-listing counterpart of WorkRequestErrorList, with the same limit and page setters.
     */
    interface WorkRequestLogList extends IRequestExecutor {

        /**
         * The maximum number of work request logs to return. */
        WorkRequestLogList limit(int limit);

        /**
         * Every work request has logs, each with a unique identifier. Paging lets you retrieve logs a "page" at a
         * time. This could be the {@code nextPage} from the last {@link IGetWorkRequestLogsReply} */
        WorkRequestLogList page(String page);

        /**
         * Returns the reply type that GetSendableProcessor.listWorkRequestLogs() builds.
         */
        @Override
        IGetWorkRequestLogsReply send() throws RetryException;
    }

    /**
     * param returns QueryParam, so several parameter sets can be added before a target is chosen;
     * each remaining method branches to a different request.
     */
    interface QueryParam extends Namespace, IMethodRequestBuilder.QueryParam<QueryParam, Namespace, WorkRequest, Bucket> {
        
        /**
         * Fills the QueryParameters from the given iterable
         * @return builder with filled query parameters
         */
        @Override
        QueryParam param(Iterable<? extends Map.Entry<?, ?>> params);
        
        /**
         * Continues the QueryParameters as needed for a GetNamespace call.
         * @return builder populated with the provided parameters expanded with default and additional necessary properties.
         */
        GetNamespace namespace();
        
        /**
         * 
         * the ':namespace` path parameter
         * @return builder populated with the provided parameters and the namespace path parameter
         */
        @Override
        Namespace namespace(String namepace);

        /**
         * the work request id path parameter
         * @return builder populated with the provided parameters and the work request id path parameter
         */
        @Override
        WorkRequest workrequest(String workrequestId);

        /**
         * Like listBuckets, takes compartmentId as a required argument, here branching to the
         * work-request listing instead of a namespace.
         */
        WorkRequestsList listWorkRequests(String compartmentId);
    }

    /**
     * Stage returned by listWorkRequests(String); limit and page return it, so they chain before
     * send.
     */
    interface WorkRequestsList extends IRequestExecutor {
        /**
         * The maximum number of items to return.
         */
        WorkRequestsList limit(int limit);

        /**
         * Every list call has @nextPage@, which is a token to a sub-list matching the parameters. Paging lets you retrieve this sub-list a "page" at a time. This could be the @NextPage@ from the last list call.
         */
        WorkRequestsList page(String page);

        /**
         * Only RetryException is declared here, unlike the bucket-level list stages, whose send
         * also declares InterruptedException.
         */
        @Override
        IGetWorkRequestsListReply send() throws RetryException;

    }
}
