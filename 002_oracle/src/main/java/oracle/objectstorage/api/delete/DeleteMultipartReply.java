/*
 * Reply to a DELETE of a multipart upload.
 */
package oracle.objectstorage.api.delete;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

/**
 * Holds nothing beyond what Reply keeps, so aborting a multipart upload reports its result only
 * through the status code and headers.
 */
public class DeleteMultipartReply extends Reply implements IDeleteMultipartReply {

    public DeleteMultipartReply(Map<String, ?> headers, int statusCode, String message, IReply.Context context) {
        super(headers, statusCode, message, context);
    }
}
