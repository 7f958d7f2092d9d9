/*
 * Reply whose JSON body unmarshals into a ReplicationSource array;
 * GetSendableProcessor.listReplicationSources() returns this type.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.beans.ReplicationSource;
import oracle.objectstorage.api.reply.IJsonReply;

/**
 * The requested list of replication sources is returned in the body of the response.
 *
 */
public interface IGetReplicationSourceListReply extends IJsonReply {
    ReplicationSource[] unmarshalJsonResponseBody();
}
