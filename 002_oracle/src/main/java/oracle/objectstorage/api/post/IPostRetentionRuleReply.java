/*
 * Reply to a POST of a retention rule, whose JSON body gives the RetentionRule.
 */
package oracle.objectstorage.api.post;

import oracle.objectstorage.api.beans.RetentionRule;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IPostRetentionRuleReply extends IJsonReply {
    @Override
    RetentionRule unmarshalJsonResponseBody();
}
