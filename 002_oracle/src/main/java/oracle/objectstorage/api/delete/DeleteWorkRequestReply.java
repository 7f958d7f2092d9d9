/*
 * Reply to a DELETE of a work request.
 */
package oracle.objectstorage.api.delete;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

/**
 * Keeps no body of its own, so cancelling a work request reports through the status code, message
 * and headers that Reply holds.
 */
public class DeleteWorkRequestReply extends Reply implements IDeleteWorkRequestReply {

    public DeleteWorkRequestReply(Map<String, ?> headers, int statusCode, String message, IReply.Context context) {
        super(headers, statusCode, message, context);
    }
}
