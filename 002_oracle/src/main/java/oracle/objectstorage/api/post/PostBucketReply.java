/*
 * Reply to a POST of a bucket, read from its JSON body.
 */
package oracle.objectstorage.api.post;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.Bucket;
import oracle.objectstorage.api.reply.JsonResponseReply;

public class PostBucketReply extends JsonResponseReply implements IPostBucketReply {

    /**
     * Unlike the status-only POST replies, it also takes the response body as a string for the
     * JSON step.
     */
    public PostBucketReply(Map<String, ?> headers, int statusCode, String message, String responseBodyAsString,
        IReply.Context context) {
        super(headers, statusCode, message, responseBodyAsString, context);
    }

    @Override
    public Bucket unmarshalJsonResponseBody() {
        // Maps the JSON body into a Bucket through the inherited unmarshalObject; the narrowed
        // return type spares callers a cast.
        return unmarshalObject(Bucket.class);
    }
}
