/*
 * Runs one request of an outer processor with its retry strategy: sends it, asks the strategy
 * after each attempt whether to send it again (closing the response of the abandoned attempt and
 * replaying the body when canRetry allows), and turns the last response into a reply. A failure
 * without a response on the last attempt becomes a RetryException.
 */
package oracle.objectstorage.api.request.processor;

import java.io.IOException;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.IRequestBuilder;
import oracle.objectstorage.api.retry.IRetryStrategy;
import oracle.objectstorage.api.retry.RetryException;
import oracle.objectstorage.api.retry.RetryState;

public abstract class ScopedRequestProcessor<B extends IRequestBuilder, R> {

    private final IRequestProcessor<?, ?> outer;

    protected ScopedRequestProcessor(IRequestProcessor<?, ?> outer) {
        this.outer = outer;
    }

    protected IRequestProcessor<?, ?> getOuter() {
        return outer;
    }

    protected ISendable getSendable() {
        return outer.getBuilder().getSendable();
    }

    protected String getUrl() {
        return getSendable().getUrl();
    }

    protected abstract IResponse executeRequest(B requestBuilder);

    protected abstract R buildReply(IResponse response, IReply.Context context);

    /** Whether the response is closed once its reply is built; false hands it to the reply. */
    protected boolean closeResponseUsedByReply(IResponse response) {
        return true;
    }

    /** Whether the request can be sent again. */
    protected boolean canRetry() {
        return true;
    }

    /** Frees what the request holds, once it is done with. */
    public void releaseRequest() throws IOException {
    }

    protected void onResponseClosed(IResponse response) {
    }

    public R execute(B requestBuilder) throws RetryException {
        IRetryStrategy strategy = requestBuilder.getRetryStrategy();
        RetryState state = new RetryState();
        IResponse response = null;
        try {
            while (true) {
                state.nextAttempt();
                response = null;
                Throwable failure = null;
                try {
                    response = executeRequest(requestBuilder);
                } catch (RuntimeException e) {
                    // the sender wraps checked exceptions such as IOException
                    failure = e.getClass() == RuntimeException.class && e.getCause() != null ? e.getCause() : e;
                }
                int status = response == null ? 0 : response.getStatus();
                if (strategy.onResponse(requestBuilder, status, failure, state) == IRetryStrategy.Cue.retry && canRetry()) {
                    if (response != null) {
                        closeResponse(response);
                    }
                    getSendable().clearRequestResponseLogEvents();
                    continue;
                }
                if (failure != null) {
                    throw new RetryException("Request " + getSendable().getMethod() + " " + getUrl() + " failed after "
                        + state.getAttempt() + " attempt(s)", failure);
                }
                return reply(response);
            }
        } catch (InterruptedException e) {
            if (response != null) {
                closeResponse(response);
            }
            Thread.currentThread().interrupt();
            throw new RetryException("Interrupted while waiting to retry " + getUrl(), e);
        } finally {
            try {
                releaseRequest();
            } catch (IOException e) {
                // the request is over; a body that fails to close changes nothing
            }
        }
    }

    private R reply(IResponse response) {
        final ISendable sendable = getSendable();
        IReply.Context context = () -> sendable.getRequestLogEvent() + "\n" + sendable.getResponseLogEvent(response);
        boolean close = true;
        try {
            R reply = buildReply(response, context);
            close = closeResponseUsedByReply(response);
            return reply;
        } finally {
            if (close) {
                closeResponse(response);
            }
        }
    }

    private void closeResponse(IResponse response) {
        response.close();
        onResponseClosed(response);
    }
}
