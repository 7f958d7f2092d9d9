/*
 * Reply to a GET of a retention rule, read from its JSON body.
 */
package oracle.objectstorage.api.get;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.RetentionRule;
import oracle.objectstorage.api.reply.JsonResponseReply;

/**
 * The constructor forwards headers, status, message, body text and context unchanged to
 * JsonResponseReply.
 */
public class GetRetentionRuleReply extends JsonResponseReply implements IGetRetentionRuleReply {

    public GetRetentionRuleReply(Map<String, ?> headers, int statusCode, String message, String responseBodyAsString,
        IReply.Context context) {
        super(headers, statusCode, message, responseBodyAsString, context);
    }

    /**
     * Maps the single JSON object in the body onto one RetentionRule through unmarshalObject, and
     * the narrowed return type spares callers a cast.
     */
    @Override
    public RetentionRule unmarshalJsonResponseBody() {
        return unmarshalObject(RetentionRule.class);
    }
}
