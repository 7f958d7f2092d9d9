/*
 * Reply for a replication-policy POST that exposes its JSON body as a ReplicationPolicy bean.
 */
package oracle.objectstorage.api.post;

import oracle.objectstorage.api.beans.ReplicationPolicy;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IPostReplicationPolicyReply extends IJsonReply {

    public ReplicationPolicy unmarshalJsonResponseBody();
}
