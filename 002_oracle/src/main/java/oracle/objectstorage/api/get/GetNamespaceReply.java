/*
 * Reply to a GET of the namespace, whose JSON body is the namespace name as a string.
 */
package oracle.objectstorage.api.get;

import java.io.StringReader;
import java.util.Map;

import javax.json.Json;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.JsonResponseReply;

public class GetNamespaceReply extends JsonResponseReply implements IGetNamespaceReply {

    public GetNamespaceReply(Map<String, ?> headers, int statusCode, String message, String responseBodyAsString,
        IReply.Context context) {
        super(headers, statusCode, message, responseBodyAsString, context);
    }

    /** The name; the JSON reader takes only arrays and objects, so the string is read inside an array. */
    @Override
    public String unmarshalJsonResponseBody() {
        String body = getResponseBody();
        return body == null ? null : Json.createReader(new StringReader("[" + body + "]")).readArray().getString(0);
    }
}
