/*
 * Base of the DELETE processors: the context of the request and sending through its session.
 */
package oracle.objectstorage.api.delete;

import oracle.objectstorage.api.request.processor.IProcessorFactory;
import oracle.objectstorage.api.request.processor.RequestProcessor;

public abstract class DeleteRequestProcessor extends RequestProcessor<IDeleteRequestBuilder, IDeleteRequestProcessor>
    implements IDeleteRequestProcessor {

    protected DeleteRequestProcessor(IProcessorFactory processorFactory) {
        super(processorFactory);
    }
}
