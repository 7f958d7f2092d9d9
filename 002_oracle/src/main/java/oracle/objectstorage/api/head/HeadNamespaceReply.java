/*
 * Reply to a HEAD of a namespace.
 */
package oracle.objectstorage.api.head;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

/**
 * A HEAD of a namespace is answered by status and headers alone, so this reply adds nothing to
 * Reply and reads no body.
 */
public class HeadNamespaceReply extends Reply implements IHeadNamespaceReply {

    public HeadNamespaceReply(Map<String, ?> headers, int statusCode, String message, IReply.Context context) {
        super(headers, statusCode, message, context);
    }
}
