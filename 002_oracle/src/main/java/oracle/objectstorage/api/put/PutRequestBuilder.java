/*
 * Builds a PUT request through a chain of stage objects. Each stage is a non-static inner class
 * whose setters write into this one builder, so the stages hold no state of their own. root
 * registers the session and processor, and the caller then walks through retry, timeouts, buffer
 * size, headers and query parameters. Next comes a namespace or work request, then a bucket, then
 * a target such as an object, multipart part, copy part, lifecycle, replication, retention rule or
 * pre-authenticated request. Each early stage extends the next, so optional steps can be skipped,
 * and the executor returned by a data call dispatches send to the processor operation that matches
 * the chosen target.
 */
package oracle.objectstorage.api.put;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import oracle.objectstorage.api.IRequestBuilder;
import oracle.objectstorage.api.ISession;
import oracle.objectstorage.api.request.Method;
import oracle.objectstorage.api.request.Scope;
import oracle.objectstorage.api.request.builder.AbstractRequestBuilder;
import oracle.objectstorage.api.request.processor.Content;
import oracle.objectstorage.api.request.processor.IContent;
import oracle.objectstorage.api.request.processor.ReaderContent;
import oracle.objectstorage.api.retry.IRetryStrategy;
import oracle.objectstorage.api.retry.RetryException;

/**
 * Builder for the put command.
 */
public class PutRequestBuilder extends AbstractRequestBuilder<IPutRequestBuilder, IPutRequestProcessor> implements IPutRequestBuilder {

    /**
     * Initial size given to every ReaderContent built for String or Reader bodies; those bodies
     * never use the size set through buffer().
     */
    private static final int BUFFER_INITIAL_SIZE = 1024;

    /**
     * Request body shared by all stages; it is null until a data call runs, and each later data
     * call replaces it, so only the last body given is sent.
     */
    private IContent content = null;
    
    /**
     * Passes the given builder and Method.put to the base class, so every request built here
     * carries the PUT method.
     */
    public PutRequestBuilder(IRequestBuilder that) {
        super(that, Method.put);
    }

    /**
     * Hands the stored body to the base builder; this is null when the chain ended at a stage with
     * no data call, such as Bucket.send.
     */
    @Override
    protected IContent getContent() {
        return content;
    }
    
    /**
     * Entry point: createContext records the session and processor on this builder before any
     * stage runs, and the RetryStrategy stage returned also offers every later optional step
     * through inheritance.
     */
    @Override
    public RetryStrategy root(ISession session, IPutRequestProcessor processor) {
        createContext(session, processor);
        return new RetryStrategy();
    }
    
    /**
     * First stage; because it extends ConnectTimeout, and so on down to Namespace, a caller may
     * skip retry and go straight to any later optional call.
     */
    private class RetryStrategy extends ConnectTimeout implements IPutRequestBuilder.RetryStrategy {
        
        @Override
        public ConnectTimeout retry(IRetryStrategy retryStrategy) {
            setRetryStrategy(retryStrategy);
            return new ConnectTimeout();
        }
    }
    
    private class ConnectTimeout extends ReadTimeout implements IPutRequestBuilder.ConnectTimeout {
    
        @Override
        public IPutRequestBuilder.ReadTimeout connect(long timeout, TimeUnit units) {
            // Converts to milliseconds before storing, e.g. connect(5, TimeUnit.SECONDS) stores
            // 5000; TimeUnit.toMillis saturates at Long.MAX_VALUE rather than overflowing.
            setConnectTimeout(units.toMillis(timeout));
            return new ReadTimeout();
        }
    }
    
    private class ReadTimeout extends TransferBuffer implements IPutRequestBuilder.ReadTimeout {
    
        @Override
        public IPutRequestBuilder.TransferBuffer read(long timeout, TimeUnit units) {
            // Same conversion as the connect timeout, e.g. read(2, TimeUnit.MINUTES) stores
            // 120000.
            setReadTimeout(units.toMillis(timeout));
            return new TransferBuffer();
        }
    }
    
    private class TransferBuffer extends Header implements IPutRequestBuilder.TransferBuffer {
    
        @Override
        public IPutRequestBuilder.Header buffer(int bufferByteArraySize) {
            // Stores the buffer size that data(InputStream) reads when it wraps a stream, so it
            // only takes effect if set before that data call; String and Reader bodies ignore it.
            setBufferSize(bufferByteArraySize);
            return new Header();
        }
    }
    
    private class Header extends QueryParam implements IPutRequestBuilder.Header {

        /**
         * Returns this stage instead of a new one so header can be called repeatedly, each call
         * passing another batch of entries to addHeaders.
         */
        @Override
        public Header header(Iterable<Map.Entry<String, String>> headerProvider) {
            addHeaders(headerProvider);
            return this;
        }
    }
    
    /**
     * Within this builder the simple name QueryParam means this inner class, so stages that need
     * the query parameter constants spell out oracle.objectstorage.api.queryparam.QueryParam in
     * full.
     */
    private class QueryParam extends Namespace implements IPutRequestBuilder.QueryParam {

        /**
         * Also returns this, so several param calls all put into the same query parameter
         * collection before a namespace or work request is chosen.
         */
        @Override
        public QueryParam param(
                final Iterable<? extends Map.Entry<?, ?>> paramProvider) {
            getQueryParams().put(paramProvider);
            return this;
        }

        @Override
        public Namespace namespace(final String namespaceName) {
            setNamespaceName(namespaceName);
            return new Namespace();
        }

        /**
         * Selects the work-request scope directly, skipping namespace and bucket; the stage
         * returned declares no methods of its own here.
         */
        @Override
        public WorkRequest workrequest(final String workRequestId) {
            setScope(Scope.workrequests);
            setWorkRequestId(workRequestId);
            return new WorkRequest();
        }
    }
    
    /**
     * Last optional stage in the inheritance chain; it only offers bucket, whose scope is
     * overwritten again by whichever target method follows.
     */
    private class Namespace implements IPutRequestBuilder.Namespace {

        @Override
        public Bucket bucket(String bucketName) {
            setScope(Scope.bucket);
            setBucketName(bucketName);
            return new Bucket();
        }
    }
    
    private class WorkRequest implements IPutRequestBuilder.WorkRequest {

    }

    private class Bucket implements IPutRequestBuilder.Bucket {

        /**
         * Each target method overwrites the scope set by bucket, so the scope always reflects the
         * target chosen last.
         */
        @Override
        public IPutRequestBuilder.Object object(String objectName) {
            setScope(Scope.object);
            setObjectName(objectName);
            return new Object();
        }
        
        @Override
        public IPutRequestBuilder.Multipart multipart(String objectName) {
            // multipart and multipartcopypart both store the name through setMultipartObjectName
            // and differ only in scope and in the stages that follow.
            setScope(Scope.multipart);
            setMultipartObjectName(objectName);
            return new Multipart();
        }
        
        @Override
        public IPutRequestBuilder.MultipartCopyPart multipartcopypart(String objectName) {
            setScope(Scope.multipart_copy);
            setMultipartObjectName(objectName);
            return new MultipartCopyPart();
        }
        
        @Override
        public IPutRequestBuilder.LifecyclePolicy lifecycle() {
            // Lifecycle takes no name; the scope alone marks the bucket's lifecycle policy as the
            // target.
            setScope(Scope.lifecycle);
            return new LifecyclePolicy();
        }
        
        @Override
        public IPutRequestBuilder.ReplicationPolicy replication(String policyId) {
            setScope(Scope.replication);
            setReplicationPolicyId(policyId);
            return new ReplicationPolicy();
        }
        
        @Override
        public IPutRequestBuilder.RetentionRule retention(String ruleId) {
            setScope(Scope.retention);
            setRetentionRuleId(ruleId);
            return new RetentionRule();
        }
        
        @Override
        public IPutRequestBuilder.PreAuthenticatedRequest par(String parId) {
            setScope(Scope.par);
            return new PreAuthenticatedRequest();
        }
        
        /**
         * Strings are wrapped in a StringReader so they follow the same UTF-8 ReaderContent path
         * as Reader input.
         */
        @Override
        public BucketDataRequestExecutor data(String data) {
            return data(new StringReader(data));
        }
        
        @Override
        public BucketDataRequestExecutor data(Reader data) {
            // Replaces any earlier body; the executor below captures only the enclosing builder,
            // so send works with whatever content holds when it runs.
            content = new ReaderContent(data, StandardCharsets.UTF_8, BUFFER_INITIAL_SIZE);
            return new BucketDataRequestExecutor() {
                @Override
                public IPutBucketReply send() throws RetryException,
                        InterruptedException {
                    return PutRequestBuilder.this
                            .getProcessor().bucket();
                }
            };
        }
        
        /**
         * Sends a bucket PUT without a data call; content keeps whatever an earlier call left,
         * which is null in a fresh chain.
         */
        @Override
        public IPutBucketReply send() throws RetryException {
            return PutRequestBuilder.this.getProcessor().bucket();
        }
        
    }
    
    /**
     * Inside this class the simple name Object refers to this stage, not java.lang.Object; it adds
     * nothing beyond ObjectData.
     */
    private class Object extends ObjectData implements IPutRequestBuilder.Object {
    }
    
    /**
     * Inherits UploadId, which extends UploadPartNumber and then MultipartData, so upload id, part
     * number and data follow in that order, and the first two can be skipped.
     */
    private class Multipart extends UploadId implements IPutRequestBuilder.Multipart {
    
    }
    
    private class LifecyclePolicy extends LifecyclePolicyData implements IPutRequestBuilder.LifecyclePolicy {
    
    }
    
    private class ReplicationPolicy implements IPutRequestBuilder.ReplicationPolicy {
    
    }
    
    private class RetentionRule extends RetentionRuleData implements IPutRequestBuilder.RetentionRule {
    
    }
    
    private class PreAuthenticatedRequest implements IPutRequestBuilder.PreAuthenticatedRequest {
    
    }
    
    private class ObjectData implements IPutRequestBuilder.ObjectData {

        @Override
        public Data data(String data) {
            return data(new StringReader(data));
        }

        @Override
        public Data data(Reader data) {
            // Same body handling as the bucket path, but send dispatches to the processor's object
            // operation.
            content = new ReaderContent(data, StandardCharsets.UTF_8, BUFFER_INITIAL_SIZE);
            return new Data() {
                @Override
                public IPutObjectReply send() throws RetryException,
                        InterruptedException {
                    return PutRequestBuilder.this
                            .getProcessor().object();
                }
            };
        }

        @Override
        public Data data(InputStream data) {
            // Streams are wrapped with the size set by the buffer stage instead of the fixed
            // initial size.
            content = new Content(data, getBufferSize());
            return new Data() {
                @Override
                public IPutObjectReply send() throws RetryException,
                        InterruptedException {
                    return PutRequestBuilder.this
                            .getProcessor().object();
                }
            };
        }
    }

    private class UploadId extends UploadPartNumber implements IPutRequestBuilder.UploadId {

        @Override
        public IPutRequestBuilder.UploadPartNumber uploadId(String uploadId) {
            // Adds the upload id as a query parameter alongside any added earlier through param,
            // then moves on to the part-number stage.
            getQueryParams().put(oracle.objectstorage.api.queryparam.QueryParam.uploadId.provide(uploadId));
            return new UploadPartNumber();
        }

    }
    
    private class UploadPartNumber extends MultipartData implements IPutRequestBuilder.UploadPartNumber {
        @Override
        public IPutRequestBuilder.MultipartData uploadPartNumber(int uploadPartNum) {
            // The part number is added as its decimal string, e.g. 3 becomes "3"; no range check
            // is made here.
            getQueryParams().put(oracle.objectstorage.api.queryparam.QueryParam.uploadPartNum.provide("" + uploadPartNum));
            return new MultipartData();
        }
        
    }

    private class MultipartData implements IPutRequestBuilder.MultipartData {

        @Override
        public MultipartDataRequestExecutor data(String data) {
            return data(new StringReader(data));
        }

        @Override
        public MultipartDataRequestExecutor data(Reader data) {
            content = new ReaderContent(data, StandardCharsets.UTF_8, BUFFER_INITIAL_SIZE);
            return new MultipartDataRequestExecutor() {
                @Override
                public IPutMultipartReply send() throws RetryException,
                        InterruptedException {
                    return PutRequestBuilder.this
                            .getProcessor().multipart();
                }
            };
        }

        @Override
        public MultipartDataRequestExecutor data(InputStream data) {
            content = new Content(data, getBufferSize());
            return new MultipartDataRequestExecutor() {
                @Override
                public IPutMultipartReply send() throws RetryException,
                        InterruptedException {
                    return PutRequestBuilder.this
                            .getProcessor().multipart();
                }
            };
        }
        
    }
    
    /**
     * Copy parts must give upload id, then part number, then data, because these stages do not
     * extend one another the way the upload stages do.
     */
    private class MultipartCopyPart implements IPutRequestBuilder.MultipartCopyPart {

        @Override
        public IPutRequestBuilder.MultipartCopyPartNumber uploadId(String uploadId) {
            getQueryParams().put(oracle.objectstorage.api.queryparam.QueryParam.uploadId.provide(uploadId));
            return new MultipartCopyPartNumber();
        }
    }
    
    private class MultipartCopyPartNumber implements IPutRequestBuilder.MultipartCopyPartNumber {

        @Override
        public IPutRequestBuilder.MultipartCopyPartData uploadPartNumber(int uploadPartNum) {
            getQueryParams().put(oracle.objectstorage.api.queryparam.QueryParam.uploadPartNum.provide("" + uploadPartNum));
            return new MultipartCopyPartData();
        }
    }
    
    private class MultipartCopyPartData implements IPutRequestBuilder.MultipartCopyPartData {

        @Override
        public MultipartCopyPartDataRequestExecutor data(String data) {
            return data(new StringReader(data));
        }

        @Override
        public MultipartCopyPartDataRequestExecutor data(Reader data) {
            // Copy-part bodies accept only strings and readers, and send dispatches to
            // multipart_copypart.
            content = new ReaderContent(data, StandardCharsets.UTF_8, BUFFER_INITIAL_SIZE);
            return new MultipartCopyPartDataRequestExecutor() {
                @Override
                public IPutMultipartCopyPartReply send() throws RetryException,
                        InterruptedException {
                    return PutRequestBuilder.this
                            .getProcessor().multipart_copypart();
                }
            };
        }
    }
    
    private class LifecyclePolicyData implements IPutRequestBuilder.LifecyclePolicyData {

        @Override
        public LifecyclePolicyDataRequestExecutor data(String data) {
            return data(new StringReader(data));
        }

        @Override
        public LifecyclePolicyDataRequestExecutor data(Reader data) {
            // Lifecycle policy body is read as UTF-8 text; send dispatches to lifecycle.
            content = new ReaderContent(data, StandardCharsets.UTF_8, BUFFER_INITIAL_SIZE);
            return new LifecyclePolicyDataRequestExecutor() {
                @Override
                public IPutLifecyclePolicyReply send() throws RetryException,
                        InterruptedException {
                    return PutRequestBuilder.this
                            .getProcessor().lifecycle();
                }
            };
        }
    }
    
    private class RetentionRuleData implements IPutRequestBuilder.RetentionRuleData {

        @Override
        public RetentionRuleDataRequestExecutor data(String data) {
            return data(new StringReader(data));
        }

        @Override
        public RetentionRuleDataRequestExecutor data(Reader data) {
            // Retention rule body is handled the same way; send dispatches to retention.
            content = new ReaderContent(data, StandardCharsets.UTF_8, BUFFER_INITIAL_SIZE);
            return new RetentionRuleDataRequestExecutor() {
                @Override
                public IPutRetentionRuleReply send() throws RetryException,
                        InterruptedException {
                    return PutRequestBuilder.this
                            .getProcessor().retention();
                }
            };
        }
    }
}
