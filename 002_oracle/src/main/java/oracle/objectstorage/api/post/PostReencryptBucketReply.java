/*
 * Reply to a POST of a reencrypt bucket.
 */
package oracle.objectstorage.api.post;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

/**
 * A reencrypt POST is reported through status and headers only, so this class takes no body string
 * and adds nothing to Reply.
 */
public class PostReencryptBucketReply extends Reply implements IPostReencryptBucketReply {

    public PostReencryptBucketReply(Map<String, ?> headers, int statusCode, String message, IReply.Context context) {
        super(headers, statusCode, message, context);
    }
}
