/*
 * Reply to a POST of a create multipart, read from its JSON body.
 */
package oracle.objectstorage.api.post;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.MultipartUpload;
import oracle.objectstorage.api.reply.JsonResponseReply;

public class PostCreateMultipartReply extends JsonResponseReply implements IPostCreateMultipartReply {

    /**
     * Takes the body string as well, since the created MultipartUpload is read from it rather than
     * from headers.
     */
    public PostCreateMultipartReply(Map<String, ?> headers, int statusCode, String message, String responseBodyAsString,
        IReply.Context context) {
        super(headers, statusCode, message, responseBodyAsString, context);
    }

    @Override
    public MultipartUpload unmarshalJsonResponseBody() {
        // unmarshalObject maps the JSON body to a MultipartUpload; the return type narrowed by
        // IPostCreateMultipartReply lets callers use it without a cast.
        return unmarshalObject(MultipartUpload.class);
    }
}
