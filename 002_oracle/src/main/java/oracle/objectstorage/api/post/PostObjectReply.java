/*
 * Reply to a POST of an object.
 */
package oracle.objectstorage.api.post;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

/**
 * A POST of an object is read from status and headers alone, so this class adds no fields or
 * methods to Reply.
 */
public class PostObjectReply extends Reply implements IPostObjectReply {

    public PostObjectReply(Map<String, ?> headers, int statusCode, String message, IReply.Context context) {
        super(headers, statusCode, message, context);
    }
}
