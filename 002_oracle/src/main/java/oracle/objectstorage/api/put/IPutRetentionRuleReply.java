/*
 * Reply to a PUT of a retention rule, whose JSON body gives the RetentionRule.
 */
package oracle.objectstorage.api.put;

import oracle.objectstorage.api.beans.RetentionRule;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IPutRetentionRuleReply extends IJsonReply {
    @Override
    RetentionRule unmarshalJsonResponseBody();
}
