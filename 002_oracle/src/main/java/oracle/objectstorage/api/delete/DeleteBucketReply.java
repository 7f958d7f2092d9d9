/*
 * Reply to a DELETE of a bucket.
 */
package oracle.objectstorage.api.delete;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

/**
 * Adds no state or behaviour to Reply, so the outcome of a bucket delete is read only from the
 * status code, message and headers.
 */
public class DeleteBucketReply extends Reply implements IDeleteBucketReply {

    public DeleteBucketReply(Map<String, ?> headers, int statusCode, String message, IReply.Context context) {
        super(headers, statusCode, message, context);
    }
}
