/*
 * Reply to a DELETE of a lifecycle policy.
 */
package oracle.objectstorage.api.delete;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

/**
 * A bare subclass of Reply: deleting a lifecycle policy yields no body to parse, so status,
 * message and headers are all a caller gets.
 */
public class DeleteLifecyclePolicyReply extends Reply implements IDeleteLifecyclePolicyReply {

    public DeleteLifecyclePolicyReply(Map<String, ?> headers, int statusCode, String message, IReply.Context context) {
        super(headers, statusCode, message, context);
    }
}
