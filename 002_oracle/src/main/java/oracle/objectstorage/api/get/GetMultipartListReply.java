/*
 * Reply to a GET of a multipart list, read from its JSON body.
 */
package oracle.objectstorage.api.get;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.MultipartUpload;
import oracle.objectstorage.api.reply.JsonResponseReply;

/**
 * Lists the multipart uploads in progress; the body string is kept by JsonResponseReply until
 * unmarshalJsonResponseBody parses it.
 */
public class GetMultipartListReply extends JsonResponseReply implements IGetMultipartListReply {

    public GetMultipartListReply(Map<String, ?> headers, int statusCode, String message, String responseBodyAsString,
        IReply.Context context) {
        super(headers, statusCode, message, responseBodyAsString, context);
    }

    /**
     * The body is a JSON array, so unmarshalArray is used and gives one MultipartUpload per
     * element, typed so callers need no cast.
     */
    @Override
    public MultipartUpload[] unmarshalJsonResponseBody() {
        return unmarshalArray(MultipartUpload.class);
    }
}
