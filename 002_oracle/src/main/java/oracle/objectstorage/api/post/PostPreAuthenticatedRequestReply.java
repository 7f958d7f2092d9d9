/*
 * Reply to a POST of a pre authenticated request, read from its JSON body.
 */
package oracle.objectstorage.api.post;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.PreauthenticatedRequest;
import oracle.objectstorage.api.reply.JsonResponseReply;

public class PostPreAuthenticatedRequestReply extends JsonResponseReply implements IPostPreAuthenticatedRequestReply {

    /**
     * The body string is kept for unmarshalJsonResponseBody, because the PreauthenticatedRequest
     * comes back as JSON rather than in headers.
     */
    public PostPreAuthenticatedRequestReply(Map<String, ?> headers, int statusCode, String message, String responseBodyAsString,
        IReply.Context context) {
        super(headers, statusCode, message, responseBodyAsString, context);
    }

    @Override
    public PreauthenticatedRequest unmarshalJsonResponseBody() {
        // Delegates to the inherited unmarshalObject with PreauthenticatedRequest.class; narrowing
        // the return type to that bean lets callers read its fields without casting.
        return unmarshalObject(PreauthenticatedRequest.class);
    }
}
