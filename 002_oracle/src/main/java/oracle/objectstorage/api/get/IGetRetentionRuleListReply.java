/*
 * Reply to a GET of a retention rule list, whose JSON body gives the RetentionRuleCollection.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.beans.RetentionRuleCollection;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IGetRetentionRuleListReply extends IJsonReply {
    @Override
    RetentionRuleCollection unmarshalJsonResponseBody();
}
