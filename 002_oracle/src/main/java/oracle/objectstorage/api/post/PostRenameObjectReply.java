/*
 * Reply to a POST of a rename object.
 */
package oracle.objectstorage.api.post;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

/**
 * A rename is answered by status and headers only, so this class takes no body string and adds
 * nothing to Reply.
 */
public class PostRenameObjectReply extends Reply implements IPostRenameObjectReply {

    public PostRenameObjectReply(Map<String, ?> headers, int statusCode, String message, IReply.Context context) {
        super(headers, statusCode, message, context);
    }
}
