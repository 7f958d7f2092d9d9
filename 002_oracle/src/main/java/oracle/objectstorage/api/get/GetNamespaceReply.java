/*
 * Reply to a GET of a namespace, read from its JSON body.
 */
package oracle.objectstorage.api.get;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.JsonResponseReply;

public class GetNamespaceReply extends JsonResponseReply implements IGetNamespaceReply {

    public GetNamespaceReply(Map<String, ?> headers, int statusCode, String message, String responseBodyAsString,
        IReply.Context context) {
        super(headers, statusCode, message, responseBodyAsString, context);
    }

    @Override
    public String unmarshalJsonResponseBody() {
        return unmarshalObject(String.class);
    }
}
