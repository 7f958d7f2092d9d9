/*
 * Base of the PUT processors: object and multipart-part uploads send the builder's body, and the
 * content type of a body is the one set on the request, or the given default.
 */
package oracle.objectstorage.api.put;

import oracle.objectstorage.api.header.Header;
import oracle.objectstorage.api.request.processor.IContent;
import oracle.objectstorage.api.request.processor.IProcessorFactory;
import oracle.objectstorage.api.request.processor.RequestProcessor;
import oracle.objectstorage.api.retry.RetryException;

public abstract class PutRequestProcessor extends RequestProcessor<IPutRequestBuilder, IPutRequestProcessor>
    implements IPutRequestProcessor {

    protected PutRequestProcessor(IProcessorFactory processorFactory) {
        super(processorFactory);
    }

    @Override
    public IPutObjectReply object() throws RetryException {
        return atomicObject(getBuilder().getSendable().getContent());
    }

    @Override
    public IPutMultipartReply multipart() throws RetryException {
        return atomicMultipart(getBuilder().getSendable().getContent());
    }

    protected String getContentType(String defaultContentType) {
        String contentType = getBuilder().getSendable().getHeaders().get(Header.contentType);
        return contentType == null ? defaultContentType : contentType;
    }

    protected abstract IPutObjectReply atomicObject(IContent content) throws RetryException;

    protected abstract IPutMultipartReply atomicMultipart(IContent content) throws RetryException;
}
