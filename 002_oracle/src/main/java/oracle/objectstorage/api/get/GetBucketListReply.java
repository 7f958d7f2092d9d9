/*
 * Reply to a GET of a bucket list, read from its JSON body.
 */
package oracle.objectstorage.api.get;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.BucketSummary;
import oracle.objectstorage.api.reply.JsonResponseReply;

/**
 * The body text arrives already read as a string, so unmarshalling needs no open stream.
 */
public class GetBucketListReply extends JsonResponseReply implements IGetBucketListReply {

    public GetBucketListReply(Map<String, ?> headers, int statusCode, String message, String responseBodyAsString,
        IReply.Context context) {
        super(headers, statusCode, message, responseBodyAsString, context);
    }

    /**
     * Maps the JSON array in the body to one BucketSummary per element through unmarshalArray; the
     * narrowed return type spares callers a cast.
     */
    @Override
    public BucketSummary[] unmarshalJsonResponseBody() {
        return unmarshalArray(BucketSummary.class);
    }
}
