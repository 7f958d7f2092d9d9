/*
 * Reply to a GET of a pre authenticated request, read from its JSON body.
 */
package oracle.objectstorage.api.get;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.PreauthenticatedRequestSummary;
import oracle.objectstorage.api.reply.JsonResponseReply;

/**
 * A single pre authenticated request comes back; the body string is parsed only when
 * unmarshalJsonResponseBody is called.
 */
public class GetPreAuthenticatedRequestReply extends JsonResponseReply implements IGetPreAuthenticatedRequestReply {

    public GetPreAuthenticatedRequestReply(Map<String, ?> headers, int statusCode, String message, String responseBodyAsString,
        IReply.Context context) {
        super(headers, statusCode, message, responseBodyAsString, context);
    }

    /**
     * The same PreauthenticatedRequestSummary bean as the list reply, but the body is one JSON
     * object, so unmarshalObject is used instead of unmarshalArray.
     */
    @Override
    public PreauthenticatedRequestSummary unmarshalJsonResponseBody() {
        return unmarshalObject(PreauthenticatedRequestSummary.class);
    }
}
