/*
 * Reply to a GET of a pre authenticated request list, read from its JSON body.
 */
package oracle.objectstorage.api.get;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.PreauthenticatedRequestSummary;
import oracle.objectstorage.api.reply.JsonResponseReply;

/**
 * The constructor hands everything to JsonResponseReply, which keeps the body text until the
 * unmarshal call below parses it into beans.
 */
public class GetPreAuthenticatedRequestListReply extends JsonResponseReply implements IGetPreAuthenticatedRequestListReply {

    public GetPreAuthenticatedRequestListReply(Map<String, ?> headers, int statusCode, String message, String responseBodyAsString,
        IReply.Context context) {
        super(headers, statusCode, message, responseBodyAsString, context);
    }

    /**
     * Reads the body as a JSON array through unmarshalArray, giving one
     * PreauthenticatedRequestSummary per element; the array return type narrows the IJsonReply
     * method.
     */
    @Override
    public PreauthenticatedRequestSummary[] unmarshalJsonResponseBody() {
        return unmarshalArray(PreauthenticatedRequestSummary.class);
    }
}
