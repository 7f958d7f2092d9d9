/*
 * A request whose successful response body is JSON: the body is read as text and handed to
 * buildReply with the headers, status and error text.
 */
package oracle.objectstorage.api.request.processor;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.IRequestBuilder;

public abstract class JsonResponseExpectedRequestProcessor<R> extends ScopedRequestProcessor<IRequestBuilder, R> {

    protected JsonResponseExpectedRequestProcessor(IRequestProcessor<?, ?> outer) {
        super(outer);
    }

    @Override
    protected IResponse executeRequest(IRequestBuilder requestBuilder) {
        // Sends the sendable of the outer processor's builder through the outer processor's
        // session.
        return getOuter().getSession().send(getSendable());
    }

    @Override
    protected R buildReply(IResponse response, IReply.Context context) {
        // Error text is non-null only for status 400 or more. The body stream is then not read
        // again: the text becomes the message and the body stays null.
        String message = response.getErrorContent();
        String body = null;
        InputStream in = response.getInputStream();
        // A successful response without a stream leaves the body null.
        if (message == null && in != null) {
            try {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // The failure is rethrown unchecked. In ScopedRequestProcessor the response is
                // still closed by the finally block of reply.
                throw new UncheckedIOException(e);
            }
        }
        return buildReply(response.getHeaders(), response.getStatus(), message, body, context);
    }

    protected abstract R buildReply(Map<String, List<Object>> headers, int statusCode, String message,
        String responseBodyAsString, IReply.Context context);
}
