/*
 * Reply to a GET of a lifecycle policy, whose JSON body gives the ObjectLifecyclePolicy.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.beans.ObjectLifecyclePolicy;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IGetLifecyclePolicyReply extends IJsonReply {
    @Override
    ObjectLifecyclePolicy unmarshalJsonResponseBody();
}
