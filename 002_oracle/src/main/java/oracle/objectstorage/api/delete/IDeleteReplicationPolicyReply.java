package oracle.objectstorage.api.delete;

import oracle.objectstorage.api.IReply;

/**
 * The delete replication policy reply returned by the reply processors.
 * 
 */
public interface IDeleteReplicationPolicyReply extends IReply {
}
