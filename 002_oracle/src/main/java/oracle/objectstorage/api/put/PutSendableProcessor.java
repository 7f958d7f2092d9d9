/*
 * Turns the PUT builder's state into replies by wrapping each operation in an anonymous request
 * processor that runs against getBuilder() and maps the response to a typed reply. Bucket PUTs use
 * a plain scoped processor that builds the reply from headers, status and error text. Copy-part,
 * lifecycle and retention PUTs use a JSON-expecting processor that also passes the response body
 * as a string. Object and multipart-part uploads go through BodyProcessor, which allows a retry
 * only if the request body can be replayed, sets the content type and closes the body on release.
 * When a response closes with the body unread, it also sends a HEAD request to the namespace.
 */
package oracle.objectstorage.api.put;

import zendatra.server.libserver.util.log.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.IRequestBuilder;
import oracle.objectstorage.api.header.Header;
import oracle.objectstorage.api.request.Method;
import oracle.objectstorage.api.request.Scope;
import oracle.objectstorage.api.request.processor.IContent;
import oracle.objectstorage.api.request.processor.IProcessorFactory;
import oracle.objectstorage.api.request.processor.IRequestProcessor;
import oracle.objectstorage.api.request.processor.IResponse;
import oracle.objectstorage.api.request.processor.ISendable;
import oracle.objectstorage.api.request.processor.JsonResponseExpectedRequestProcessor;
import oracle.objectstorage.api.request.processor.ScopedRequestProcessor;
import oracle.objectstorage.api.request.processor.Sendable;
import oracle.objectstorage.api.retry.RetryException;

public class PutSendableProcessor extends
        PutRequestProcessor {

    /**
     * Logger shared by all instances; here only BodyProcessor writes to it, when it sends the
     * cleanup HEAD request.
     */
    private static Logger logger = Logger.getLogger(PutSendableProcessor.class.getName(), "ociobjectstorageclient");
    
    public PutSendableProcessor(IProcessorFactory processorFactory) {
        super(processorFactory);
    }

    @Override
    public IPutBucketReply bucket() throws RetryException {
        ScopedRequestProcessor<IRequestBuilder, IPutBucketReply> processor = new ScopedRequestProcessor<IRequestBuilder, IPutBucketReply>(PutSendableProcessor.this) {
            
            @Override
            protected IResponse executeRequest(IRequestBuilder request) {
                return PutSendableProcessor.this.send(getSendable());
            }
            
            @Override
            protected IPutBucketReply buildReply(IResponse response, IReply.Context context) {
                Map<String, List<Object>> headers = response.getHeaders();
                int statusCode = response.getStatus();
                String message = response.getErrorContent();
                return new PutBucketReply(headers, statusCode, message, context);
            }
        };
        return processor.execute(getBuilder());
    }
    
    @Override
    public IPutMultipartCopyPartReply multipart_copypart() throws RetryException {
        JsonResponseExpectedRequestProcessor<IPutMultipartCopyPartReply> processor = new JsonResponseExpectedRequestProcessor<IPutMultipartCopyPartReply>(PutSendableProcessor.this) {

            @Override
            protected IPutMultipartCopyPartReply buildReply(
                    Map<String, List<Object>> headers, int statusCode,
                    String message, String responseBodyAsString, IReply.Context context) {
                return new PutMultipartCopyPartReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        return processor.execute(getBuilder());
    }

    @Override
    public IPutLifecyclePolicyReply lifecycle() throws RetryException {
        JsonResponseExpectedRequestProcessor<IPutLifecyclePolicyReply> processor = new JsonResponseExpectedRequestProcessor<IPutLifecyclePolicyReply>(PutSendableProcessor.this) {

            @Override
            protected IPutLifecyclePolicyReply buildReply(
                    Map<String, List<Object>> headers, int statusCode,
                    String message, String responseBodyAsString, IReply.Context context) {
                return new PutLifecyclePolicyReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        return processor.execute(getBuilder());
    }
    
    @Override
    public IPutRetentionRuleReply retention() throws RetryException {
        JsonResponseExpectedRequestProcessor<IPutRetentionRuleReply> processor = new JsonResponseExpectedRequestProcessor<IPutRetentionRuleReply>(PutSendableProcessor.this) {

            @Override
            protected IPutRetentionRuleReply buildReply(
                    Map<String, List<Object>> headers, int statusCode,
                    String message, String responseBodyAsString, IReply.Context context) {
                return new PutRetentionRuleReply(headers, statusCode, message, responseBodyAsString, context);
            }
        };
        return processor.execute(getBuilder());
    }
    
    @Override
    protected IPutObjectReply atomicObject(final IContent content) throws RetryException {
        BodyProcessor<IPutObjectReply> processor = new BodyProcessor<IPutObjectReply>(PutSendableProcessor.this) {
    
            @Override
            protected IPutObjectReply buildReply(IResponse response, IReply.Context context) {
                long numberOfBytesRead = content == null ? 0 : content.getNumberOfBytesRead();
                Future<String> futureMd5 = content == null ? null : content.getFutureMd5();
                return PutSendableProcessor.this.buildObjectReply(response, numberOfBytesRead, context, futureMd5);
            }
        };
        return processor.execute(getBuilder());
    }
    
    /**
     * Takes headers, status and error content from the response and combines them with the byte
     * count and MD5 future into a PutObjectReply; buildMultipartReply below does the same for
     * PutMultipartReply.
     */
    private IPutObjectReply buildObjectReply(IResponse response, long numberOfBytesRead, IReply.Context context, Future<String> futureMd5) {
        Map<String, List<Object>> headers = response.getHeaders();
        int statusCode = response.getStatus();
        String message = response.getErrorContent();
        return new PutObjectReply(headers, statusCode, message, numberOfBytesRead, futureMd5, context);
    }

    @Override
    protected IPutMultipartReply atomicMultipart(final IContent content) throws RetryException {
        BodyProcessor<IPutMultipartReply> processor = new BodyProcessor<IPutMultipartReply>(PutSendableProcessor.this) {
    
            @Override
            protected IPutMultipartReply buildReply(IResponse response, IReply.Context context) {
                long numberOfBytesRead = content == null ? 0 : content.getNumberOfBytesRead();
                Future<String> futureMd5 = content == null ? null : content.getFutureMd5();
                return PutSendableProcessor.this.buildMultipartReply(response, numberOfBytesRead, context, futureMd5);
            }
        };
        return processor.execute(getBuilder());
    }
    
    private IPutMultipartReply buildMultipartReply(IResponse response, long numberOfBytesRead, IReply.Context context, Future<String> futureMd5) {
        Map<String, List<Object>> headers = response.getHeaders();
        int statusCode = response.getStatus();
        String message = response.getErrorContent();
        return new PutMultipartReply(headers, statusCode, message, numberOfBytesRead, futureMd5, context);
    }
    
    /**
     * Processor for requests with a body; the content is taken from the sendable once, at
     * construction, so every retry and the cleanup logic work on that same object.
     */
    abstract class BodyProcessor<P extends IPutDataReply> extends
    ScopedRequestProcessor<IPutRequestBuilder, P> {

        private final IContent content;
        /**
         * True after canRetry has rewound the content; onResponseClosed uses it to tell a rewound
         * body from one that was never sent, then clears it.
         */
        private boolean reset = false;

        BodyProcessor(IRequestProcessor<?, ?> outer) {
            super(outer);
            content = getSendable().getContent();
        }

        @Override
        protected boolean canRetry() {
            if (!content.hasBeenRead()) {
                return true;
            } else {
                reset = content.reset();
                return this.reset;
            }
        }

        @Override
        public void releaseRequest() throws IOException {
            content.close();
        }

        @Override
        protected IResponse executeRequest(IPutRequestBuilder request) {
            ISendable sendable = getSendable();
            oracle.objectstorage.api.header.Map headers = sendable.getHeaders();
            String contentType = PutSendableProcessor.this.getContentType("*/*");
            headers.put(Header.contentType.provide(contentType));
            return PutSendableProcessor.this.send(sendable);
        }

        @Override
        protected void onResponseClosed(IResponse response) {
            if (content.hasBeenRead() || reset) {
                reset = false;
            } else {
                // unread content: send a HEAD request to put the server back in a clean state
                IResponse cleanupResponse = null;
                try {
                    try {
                        // The cleanup request reuses the builder and the sendable's headers, but
                        // with namespace scope, the namespace URL and null content.
                        ISendable sendable = new Sendable(PutSendableProcessor.this.getBuilder(),
                                getSendable().getHeaders(), Method.head,
                                Scope.namespace, PutSendableProcessor.this.getBuilder().getNamespaceUrl(),
                                null);
                        cleanupResponse = PutSendableProcessor.this.send(sendable);
                        logger.debugf("Server reset by invoking HEAD on %s.", getUrl());
                    } finally {
                        if (cleanupResponse != null) {
                            cleanupResponse.close();
                        }
                    }
                } catch (Exception e) {
                    logger.errorf("Exception thrown resetting server for %s with response %s.", this, response, e);
                }
            }
        }
    }

}
