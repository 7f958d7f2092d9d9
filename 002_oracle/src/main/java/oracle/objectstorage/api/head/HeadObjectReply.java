/*
 * Reply to a HEAD of an object.
 */
package oracle.objectstorage.api.head;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

/**
 * The details of an object come back from a HEAD in headers such as etag or content-length, which
 * go to Reply; no body is read.
 */
public class HeadObjectReply extends Reply implements IHeadObjectReply {

    public HeadObjectReply(Map<String, ?> headers, int statusCode, String message, IReply.Context context) {
        super(headers, statusCode, message, context);
    }
}
