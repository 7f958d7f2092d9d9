/*
 * Reply to a HEAD of a bucket.
 */
package oracle.objectstorage.api.head;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

/**
 * Holds only what Reply keeps from a response; under HTTP a HEAD answer has no body, so no body
 * text is passed on.
 */
public class HeadBucketReply extends Reply implements IHeadBucketReply {

    public HeadBucketReply(Map<String, ?> headers, int statusCode, String message, IReply.Context context) {
        super(headers, statusCode, message, context);
    }
}
