/*
 * Ties one request builder to the session it sends through and the processor that runs it.
 */
package oracle.objectstorage.api.request;

import oracle.objectstorage.api.IRequestBuilder;
import oracle.objectstorage.api.ISession;
import oracle.objectstorage.api.request.processor.IRequestProcessor;

/**
 * Carries one request's builder, session and processor. A processor reads its builder and session
 * back through this object once setContext has been called on it.
 */
public class RequestContext<B extends IRequestBuilder, P extends IRequestProcessor<B, P>> {
    private final IRequestBuilder builder;
    private final ISession session;
    private final P processor;

    public RequestContext(IRequestBuilder builder, ISession session, P processor) {
        this.builder = builder;
        this.session = session;
        this.processor = processor;
    }

    /**
     * The builder is kept as IRequestBuilder and cast to B without a check. A builder of another
     * type fails only where a caller uses the result as B.
     */
    @SuppressWarnings("unchecked")
    public B getBuilder() {
        return (B) builder;
    }

    public ISession getSession() {
        return session;
    }

    public P getProcessor() {
        return processor;
    }
}
