/*
 * Reply to a PUT of a lifecycle policy, whose JSON body gives the ObjectLifecyclePolicy.
 */
package oracle.objectstorage.api.put;

import oracle.objectstorage.api.beans.ObjectLifecyclePolicy;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IPutLifecyclePolicyReply extends IJsonReply {
    @Override
    ObjectLifecyclePolicy unmarshalJsonResponseBody();
}
