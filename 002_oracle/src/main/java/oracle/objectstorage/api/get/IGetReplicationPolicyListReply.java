/*
 * Reply to a replication policy listing, whose JSON body unmarshals into an array of
 * ReplicationPolicySummary beans.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.beans.ReplicationPolicySummary;
import oracle.objectstorage.api.reply.IJsonReply;

/**
 * The requested list of ReplicationPolicies is returned in the body of the response.
 *
 */
public interface IGetReplicationPolicyListReply extends IJsonReply {
    ReplicationPolicySummary[] unmarshalJsonResponseBody();
}
