/*
 * Makes the processor of each HTTP method for a session.
 */
package oracle.objectstorage.api.request.processor;

import oracle.objectstorage.api.delete.IDeleteRequestProcessor;
import oracle.objectstorage.api.get.IGetRequestProcessor;
import oracle.objectstorage.api.head.IHeadRequestProcessor;
import oracle.objectstorage.api.post.IPostRequestProcessor;
import oracle.objectstorage.api.put.IPutRequestProcessor;

/**
 * Each call yields the processor for one HTTP method. ProcessorFactory passes itself to every
 * processor it creates.
 */
public interface IProcessorFactory {
    IGetRequestProcessor createGet();

    IPutRequestProcessor createPut();

    IPostRequestProcessor createPost();

    IDeleteRequestProcessor createDelete();

    IHeadRequestProcessor createHead();
}
