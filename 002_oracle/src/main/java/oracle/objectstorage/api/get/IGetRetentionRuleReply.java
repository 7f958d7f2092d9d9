/*
 * Reply to a GET of a retention rule, whose JSON body gives the RetentionRule.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.beans.RetentionRule;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IGetRetentionRuleReply extends IJsonReply {
    @Override
    RetentionRule unmarshalJsonResponseBody();
}
