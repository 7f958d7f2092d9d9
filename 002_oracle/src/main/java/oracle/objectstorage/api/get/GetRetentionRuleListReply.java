/*
 * Reply to a GET of a retention rule list, read from its JSON body.
 */
package oracle.objectstorage.api.get;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.RetentionRuleCollection;
import oracle.objectstorage.api.reply.JsonResponseReply;

/**
 * The body text is kept by JsonResponseReply and parsed into a bean only when the method below is
 * called.
 */
public class GetRetentionRuleListReply extends JsonResponseReply implements IGetRetentionRuleListReply {

    public GetRetentionRuleListReply(Map<String, ?> headers, int statusCode, String message, String responseBodyAsString,
        IReply.Context context) {
        super(headers, statusCode, message, responseBodyAsString, context);
    }

    /**
     * Despite the list name, the body is read as a single object through unmarshalObject, since
     * RetentionRuleCollection is one bean that holds the rules.
     */
    @Override
    public RetentionRuleCollection unmarshalJsonResponseBody() {
        return unmarshalObject(RetentionRuleCollection.class);
    }
}
