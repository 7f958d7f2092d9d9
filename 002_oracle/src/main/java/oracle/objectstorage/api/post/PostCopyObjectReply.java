/*
 * Reply to a POST of a copy object.
 */
package oracle.objectstorage.api.post;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

/**
 * The reply to a copy keeps only status, headers and message, with no body text, so there is
 * nothing here to unmarshal.
 */
public class PostCopyObjectReply extends Reply implements IPostCopyObjectReply {

    public PostCopyObjectReply(Map<String, ?> headers, int statusCode, String message, IReply.Context context) {
        super(headers, statusCode, message, context);
    }
}
