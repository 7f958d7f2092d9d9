/*
 * Declares what a finished request builder exposes, plus step interfaces for building one
 * fluently. The getters give back the owning session, retry strategy, timeouts, buffer size, the
 * names of the targeted namespace, bucket and resource, and the ISendable and query parameters. In
 * the nested interfaces each step extends the next one and returns it. So a caller can go through
 * retry, connect, read or header, param, namespace, bucket and resource kind in that order, skip
 * any optional step, and never repeat one.
 */
package oracle.objectstorage.api;

import java.util.concurrent.TimeUnit;

import oracle.objectstorage.api.queryparam.Map;
import oracle.objectstorage.api.request.processor.ISendable;
import oracle.objectstorage.api.retry.IRetryStrategy;

/**
 * IRequestBuilder
 * 
 * This is the Request Builder
 */
public interface IRequestBuilder {
    
    /**
     * 64 * 1024 = 65536 bytes.
     */
    int DEFAULT_BUFFER_SIZE = 64 * 1024;
    /**
     * This marker and the ones below are zero or negative and all different, so one int can hold
     * either a real positive size or one of these modes without the two clashing.
     */
    int USE_SESSION_BUFFER_SIZE = -1;
    int USE_DEFAULT_CHUNKED_REQUEST_ENTITY_PROCESSING = 0;
    int USE_SESSION_REQUEST_ENTITY_PROCESSING = -1;
    int USE_BUFFERED_REQUEST_ENTITY_PROCESSING = -2;
    int CHUNKING_NOT_APPLICABLE = -3;

    ISession getSession();

    IRetryStrategy getRetryStrategy();

    long getConnectTimeout();
    long getReadTimeout();

    int getBufferSize();

    String getNamespaceName();
    String getNamespaceUrl();
    String getBucketName();
    String getObjectName();
    String getMultipartObjectName();
    String getReplicationPolicyId();
    String getRetentionRuleId();
    String getPreAuthenticatedRequestId();
    String getWorkRequestId();

    
    boolean isTopLevel();

    ISendable getSendable();
    Map getQueryParams();

    interface Builder {
    }

    interface Chunk extends Builder {
        /**
         * All three overloads return the base Builder, which has no methods, so chunking ends this
         * branch of the chain.
         */
        Builder chunk();
        Builder chunk(boolean auto);
        Builder chunk(int bufferSize);
    }

    interface Buffer extends Builder {
        Builder buffer(int bufferSize);
    }

    /**
     * Header extends QueryParam, so after header() the caller can still add query parameters and
     * then choose a namespace or work request.
     */
    interface Header extends QueryParam {
        Header header(Iterable<java.util.Map.Entry<String, String>> headers);
    }

    interface QueryParam extends Builder {
        QueryParam param(Iterable<? extends java.util.Map.Entry<?, ?>> queryParams);
        Namespace namespace(String namespaceName);
        /**
         * Returns WorkRequest, which declares no methods, so the chain ends at the work request
         * id.
         */
        WorkRequest workrequest(String workRequestId);
    }

    interface WorkRequest {
        
    }

    interface Namespace {
        Bucket bucket(String bucketName);
    }
    
    /**
     * Each method picks exactly one resource kind under the bucket. Only lifecycle() takes no id,
     * since it is reached through the bucket alone.
     */
    interface Bucket {

        Object object(String objectName);
        
        Multipart multipart(String objectName);

        LifecyclePolicy lifecycle();

        ReplicationPolicy replication(String replicationPolicyId);

        RetentionRule retention(String retentionRuleId);

        PreAuthenticatedRequest par(String preAuthenticatedRequestId);
    }

    /**
     * Like the other empty interfaces here, this one ends the chain; nothing can be chained after
     * choosing the resource.
     */
    interface Object {

    }

    interface Multipart {
        
    }

    interface LifecyclePolicy {

    }

    interface ReplicationPolicy {

    }

    interface RetentionRule {

    }

    interface PreAuthenticatedRequest {

    }


    interface ConnectTimeout extends ReadTimeout {
        ReadTimeout connect(long connectTimeout, TimeUnit timeUnit);
    }

    interface ReadTimeout {
        Builder read(long readTimeout, TimeUnit timeUnit);
    }

    /**
     * The order is retry, then connect, then read. Because each step extends the next, any of them
     * may be skipped, but none can be called again after a later one.
     */
    interface RetryStrategy extends ConnectTimeout {
        ConnectTimeout retry(IRetryStrategy strategy);
    }

}
