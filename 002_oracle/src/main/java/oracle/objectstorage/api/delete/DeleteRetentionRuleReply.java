/*
 * Reply to a DELETE of a retention rule.
 */
package oracle.objectstorage.api.delete;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

/**
 * Nothing is added to Reply, so the result of deleting a retention rule is read solely from its
 * status code and headers.
 */
public class DeleteRetentionRuleReply extends Reply implements IDeleteRetentionRuleReply {

    public DeleteRetentionRuleReply(Map<String, ?> headers, int statusCode, String message, IReply.Context context) {
        super(headers, statusCode, message, context);
    }
}
