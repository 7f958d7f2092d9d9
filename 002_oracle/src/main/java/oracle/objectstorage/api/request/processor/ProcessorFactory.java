/*
 * The default processors: one that sends through the session for each HTTP method.
 */
package oracle.objectstorage.api.request.processor;

import oracle.objectstorage.api.delete.DeleteSendableProcessor;
import oracle.objectstorage.api.delete.IDeleteRequestProcessor;
import oracle.objectstorage.api.get.GetSendableProcessor;
import oracle.objectstorage.api.get.IGetRequestProcessor;
import oracle.objectstorage.api.head.HeadSendableProcessor;
import oracle.objectstorage.api.head.IHeadRequestProcessor;
import oracle.objectstorage.api.post.IPostRequestProcessor;
import oracle.objectstorage.api.post.PostSendableProcessor;
import oracle.objectstorage.api.put.IPutRequestProcessor;
import oracle.objectstorage.api.put.PutSendableProcessor;

/**
 * Holds no state and makes a new processor on each call, so processors are not shared between
 * requests. None of these methods sets a request context; that is done later through setContext.
 */
public class ProcessorFactory implements IProcessorFactory {
    @Override
    public IGetRequestProcessor createGet() {
        // Each processor is built with this factory as its argument, and the same pattern holds
        // for the other four methods.
        return new GetSendableProcessor(this);
    }

    @Override
    public IPutRequestProcessor createPut() {
        return new PutSendableProcessor(this);
    }

    @Override
    public IPostRequestProcessor createPost() {
        return new PostSendableProcessor(this);
    }

    @Override
    public IDeleteRequestProcessor createDelete() {
        return new DeleteSendableProcessor(this);
    }

    @Override
    public IHeadRequestProcessor createHead() {
        return new HeadSendableProcessor(this);
    }
}
