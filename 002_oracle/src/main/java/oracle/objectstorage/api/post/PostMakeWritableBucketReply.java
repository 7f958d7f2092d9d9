/*
 * Concrete make-writable reply with no state of its own. It either wraps an existing IReply or is
 * built from headers, status code, message and context, all handed to Reply.
 */
package oracle.objectstorage.api.post;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

public class PostMakeWritableBucketReply extends Reply implements
    IPostMakeWritableBucketReply {

    public PostMakeWritableBucketReply(final IReply _reply) {
        super(_reply);
    }

    public PostMakeWritableBucketReply(final Map<String, ?> _headers, final int _statusCode,
                                       final String _statusMessage, final IReply.Context _context) {
        super(_headers, _statusCode, _statusMessage, _context);

    }

}
