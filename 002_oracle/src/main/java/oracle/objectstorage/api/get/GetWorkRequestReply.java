/*
 * Reply to a GET of a work request, read from its JSON body.
 */
package oracle.objectstorage.api.get;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.WorkRequest;
import oracle.objectstorage.api.reply.JsonResponseReply;

/**
 * The constructor only forwards to JsonResponseReply, which keeps the body string for later
 * parsing.
 */
public class GetWorkRequestReply extends JsonResponseReply implements IGetWorkRequestReply {

    public GetWorkRequestReply(Map<String, ?> headers, int statusCode, String message, String responseBodyAsString,
        IReply.Context context) {
        super(headers, statusCode, message, responseBodyAsString, context);
    }

    /**
     * Reads the body as one JSON object through unmarshalObject, giving a WorkRequest bean typed
     * so callers need no cast.
     */
    @Override
    public WorkRequest unmarshalJsonResponseBody() {
        return unmarshalObject(WorkRequest.class);
    }
}
