/*
 * Base of the per-method processors: keeps the request context and sends through its session.
 */
package oracle.objectstorage.api.request.processor;

import oracle.objectstorage.api.IRequestBuilder;
import oracle.objectstorage.api.ISession;
import oracle.objectstorage.api.request.RequestContext;

public abstract class RequestProcessor<B extends IRequestBuilder, P extends IRequestProcessor<B, P>>
    implements IRequestProcessor<B, P> {

    private RequestContext<B, P> context;

    /** The factory that made this processor; sending needs nothing from it. */
    protected RequestProcessor(IProcessorFactory processorFactory) {
    }

    @Override
    public void setContext(RequestContext<B, P> context) {
        this.context = context;
    }

    @Override
    public B getBuilder() {
        return context.getBuilder();
    }

    @Override
    public ISession getSession() {
        return context.getSession();
    }

    public IResponse send(ISendable sendable) {
        return getSession().send(sendable);
    }
}
