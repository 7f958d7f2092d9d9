/*
 * Reply to a GET of a multipart part list, read from its JSON body.
 */
package oracle.objectstorage.api.get;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.MultipartUploadPartSummary;
import oracle.objectstorage.api.reply.JsonResponseReply;

/**
 * Lists the parts of one multipart upload; the body stays a string in JsonResponseReply until the
 * unmarshal call below parses it.
 */
public class GetMultipartPartListReply extends JsonResponseReply implements IGetMultipartPartListReply {

    public GetMultipartPartListReply(Map<String, ?> headers, int statusCode, String message, String responseBodyAsString,
        IReply.Context context) {
        super(headers, statusCode, message, responseBodyAsString, context);
    }

    /**
     * Parses the JSON array body through unmarshalArray into one MultipartUploadPartSummary per
     * part, and the narrowed return type spares callers a cast.
     */
    @Override
    public MultipartUploadPartSummary[] unmarshalJsonResponseBody() {
        return unmarshalArray(MultipartUploadPartSummary.class);
    }
}
