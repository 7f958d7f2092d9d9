/*
 * Reply whose JSON body unmarshals into one ReplicationPolicy bean;
 * GetSendableProcessor.replication() returns this type.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.beans.ReplicationPolicy;
import oracle.objectstorage.api.reply.IJsonReply;

/**
 * The requested replication policy is returned in the body of the response.
 *
 */
public interface IGetReplicationPolicyReply extends IJsonReply {
    ReplicationPolicy unmarshalJsonResponseBody();
}
