/*
 * Holds the reply to the storage tier update POST using only what the base Reply holds: headers,
 * status code, error message and context, with no response body.
 */
package oracle.objectstorage.api.post;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

public class PostUpdateObjectStorageTierReply
    extends Reply
    implements IPostUpdateObjectStorageTierReply {

    /**
     * Constructor.
     *
     * @param headers the HTTP response headers
     * @param statusCode the HTTP response status code
     * @param message the HTTP response error message
     * @param context the context for this reply
     */
    public PostUpdateObjectStorageTierReply(final Map<String, ?> headers, final int statusCode, final String message,
            final IReply.Context context) {
        // Takes raw response parts; the headers map may have any value type, since the parameter
        // is Map<String, ?>.
        super(headers, statusCode, message, context);
    }

    /**
     * Constructor.
     *
     * @param reply the generic reply to base this reply upon
     */
    public PostUpdateObjectStorageTierReply(final IReply reply) {
        // Builds this typed reply from an already built generic IReply instead of from raw
        // response parts.
        super(reply);
    }

}
