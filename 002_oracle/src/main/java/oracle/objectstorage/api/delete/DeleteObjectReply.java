/*
 * Reply to a DELETE of an object.
 */
package oracle.objectstorage.api.delete;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

/**
 * No members of its own; the object delete's result lives entirely in the status code, message and
 * headers kept by Reply.
 */
public class DeleteObjectReply extends Reply implements IDeleteObjectReply {

    public DeleteObjectReply(Map<String, ?> headers, int statusCode, String message, IReply.Context context) {
        super(headers, statusCode, message, context);
    }
}
