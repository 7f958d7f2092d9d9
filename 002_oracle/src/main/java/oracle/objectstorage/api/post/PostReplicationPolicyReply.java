/*
 * Reply for a replication-policy POST that keeps the response body as a string and turns it into a
 * ReplicationPolicy bean on request. Here ReplicationPolicy is the imported beans class, not the
 * builder stage.
 */
package oracle.objectstorage.api.post;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.ReplicationPolicy;
import oracle.objectstorage.api.reply.JsonResponseReply;

public class PostReplicationPolicyReply extends JsonResponseReply implements
    IPostReplicationPolicyReply {

    public PostReplicationPolicyReply(final Map<String, ?> _headers, final int _statusCode,
                                      final String _statusMessage,
                                      final String _responseBodyAsString,
                                      final IReply.Context _context) {
        super(_headers, _statusCode, _statusMessage, _responseBodyAsString, _context);
    }

    /**
     * Delegates to the inherited unmarshalObject with the bean class. This method stores nothing,
     * so each call goes through unmarshalObject again.
     */
    @Override
    public ReplicationPolicy unmarshalJsonResponseBody() {
        return unmarshalObject(ReplicationPolicy.class);
    }

}
