/*
 * Base of the GET processors: the context of the request and sending through its session.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.request.processor.IProcessorFactory;
import oracle.objectstorage.api.request.processor.RequestProcessor;

public abstract class GetRequestProcessor extends RequestProcessor<IGetRequestBuilder, IGetRequestProcessor>
    implements IGetRequestProcessor {

    protected GetRequestProcessor(IProcessorFactory processorFactory) {
        super(processorFactory);
    }
}
