/*
 * Sends HEAD requests through the session; each reply is made from the status and headers.
 */
package oracle.objectstorage.api.head;

import java.util.List;
import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.IRequestBuilder;
import oracle.objectstorage.api.request.processor.IProcessorFactory;
import oracle.objectstorage.api.request.processor.IResponse;
import oracle.objectstorage.api.request.processor.RequestProcessor;
import oracle.objectstorage.api.request.processor.ScopedRequestProcessor;
import oracle.objectstorage.api.retry.RetryException;

public class HeadSendableProcessor extends RequestProcessor<IHeadRequestBuilder, IHeadRequestProcessor>
    implements IHeadRequestProcessor {

    public HeadSendableProcessor(IProcessorFactory processorFactory) {
        super(processorFactory);
    }

    /** Makes the reply of one kind from status, headers and error text. */
    private interface ReplyFactory<R> {
        /**
         * Stands for a reply constructor, so one head method can serve namespace, bucket and
         * object; the three reply constructors fit it as method references.
         */
        R create(Map<String, List<Object>> headers, int statusCode, String message, IReply.Context context);
    }

    /**
     * Builds a one-off ScopedRequestProcessor tied to this processor: its executeRequest sends
     * getSendable through this processor's send, and its buildReply turns the response into the
     * chosen reply.
     */
    private <R> R head(final ReplyFactory<R> factory) throws RetryException {
        ScopedRequestProcessor<IRequestBuilder, R> processor = new ScopedRequestProcessor<IRequestBuilder, R>(this) {
            @Override
            protected IResponse executeRequest(IRequestBuilder requestBuilder) {
                return HeadSendableProcessor.this.send(getSendable());
            }

            @Override
            protected R buildReply(IResponse response, IReply.Context context) {
                // The error content becomes the reply's message; a HEAD response has no body, so
                // nothing else from the response is passed on.
                return factory.create(response.getHeaders(), response.getStatus(), response.getErrorContent(), context);
            }
        };
        // Returns whatever execute yields for this processor's builder; a RetryException thrown
        // there is not caught here and reaches the caller.
        return processor.execute(getBuilder());
    }

    @Override
    public IHeadNamespaceReply namespace() throws RetryException {
        // HeadNamespaceReply::new fits ReplyFactory because its Map<String, ?> parameter accepts
        // the Map<String, List<Object>> the factory passes.
        return head(HeadNamespaceReply::new);
    }

    @Override
    public IHeadBucketReply bucket() throws RetryException {
        return head(HeadBucketReply::new);
    }

    @Override
    public IHeadObjectReply object() throws RetryException {
        return head(HeadObjectReply::new);
    }
}
