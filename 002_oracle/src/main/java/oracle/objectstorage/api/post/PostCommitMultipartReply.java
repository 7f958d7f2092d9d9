/*
 * Reply to a POST of a commit multipart.
 */
package oracle.objectstorage.api.post;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

/**
 * Committing a multipart upload is answered by status and headers only, so no body string is
 * taken, unlike PostCreateMultipartReply.
 */
public class PostCommitMultipartReply extends Reply implements IPostCommitMultipartReply {

    public PostCommitMultipartReply(Map<String, ?> headers, int statusCode, String message, IReply.Context context) {
        super(headers, statusCode, message, context);
    }
}
