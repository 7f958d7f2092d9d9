/*
 * Reply to a DELETE of a pre authenticated request.
 */
package oracle.objectstorage.api.delete;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

/**
 * Passes everything straight to Reply, so removing a pre authenticated request gives the caller
 * only status, message and headers, with no parsed body.
 */
public class DeletePreAuthenticatedRequestReply extends Reply implements IDeletePreAuthenticatedRequestReply {

    public DeletePreAuthenticatedRequestReply(Map<String, ?> headers, int statusCode, String message, IReply.Context context) {
        super(headers, statusCode, message, context);
    }
}
