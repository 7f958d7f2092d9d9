/*
 * A reply with a JSON body, which the reply types turn into their beans.
 */
package oracle.objectstorage.api.reply;

import java.lang.reflect.Array;
import java.util.Map;

import oracle.objectstorage.api.IReply;
import zendatra.server.libserver.util.JsonHelper;

public abstract class JsonResponseReply extends Reply implements IJsonReply {

    private final String body;

    public JsonResponseReply(Map<String, ?> headers, int statusCode, String message, String body, IReply.Context context) {
        super(headers, statusCode, message, context);
        this.body = body;
    }

    protected String getResponseBody() {
        return body;
    }

    /** The body as one bean, or null without a body. */
    protected <T> T unmarshalObject(Class<T> type) {
        return body == null || body.isEmpty() ? null : JsonHelper.unmarshal(body, type);
    }

    /** The body, a JSON array, as beans; empty without a body. */
    @SuppressWarnings("unchecked")
    protected <T> T[] unmarshalArray(Class<T> type) {
        Class<T[]> arrayType = (Class<T[]>) Array.newInstance(type, 0).getClass();
        return body == null || body.isEmpty() ? (T[]) Array.newInstance(type, 0) : JsonHelper.unmarshal(body, arrayType);
    }
}
