/*
 * Base of the POST processors: the context of the request and sending through its session.
 */
package oracle.objectstorage.api.post;

import oracle.objectstorage.api.request.processor.IProcessorFactory;
import oracle.objectstorage.api.request.processor.RequestProcessor;

public abstract class PostRequestProcessor extends RequestProcessor<IPostRequestBuilder, IPostRequestProcessor>
    implements IPostRequestProcessor {

    protected PostRequestProcessor(IProcessorFactory processorFactory) {
        super(processorFactory);
    }
}
