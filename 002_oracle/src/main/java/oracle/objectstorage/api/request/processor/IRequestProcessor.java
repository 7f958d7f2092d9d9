/*
 * A processor runs the requests its builder describes, through the builder's session.
 */
package oracle.objectstorage.api.request.processor;

import oracle.objectstorage.api.IRequestBuilder;
import oracle.objectstorage.api.ISession;
import oracle.objectstorage.api.request.RequestContext;

public interface IRequestProcessor<B extends IRequestBuilder, P extends IRequestProcessor<B, P>> {

    void setContext(RequestContext<B, P> context);

    B getBuilder();

    ISession getSession();
}
