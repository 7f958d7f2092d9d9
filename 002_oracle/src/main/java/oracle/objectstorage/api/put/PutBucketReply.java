/*
 * Reply to a PUT of a bucket.
 */
package oracle.objectstorage.api.put;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

/**
 * A PUT of a bucket yields no JSON bean here, so only status, headers and message reach Reply.
 */
public class PutBucketReply extends Reply implements IPutBucketReply {

    public PutBucketReply(Map<String, ?> headers, int statusCode, String message, IReply.Context context) {
        super(headers, statusCode, message, context);
    }
}
