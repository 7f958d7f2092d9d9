/*
 * Reply to a POST of a pre authenticated request, whose JSON body gives the PreauthenticatedRequest.
 */
package oracle.objectstorage.api.post;

import oracle.objectstorage.api.beans.PreauthenticatedRequest;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IPostPreAuthenticatedRequestReply extends IJsonReply {
    @Override
    PreauthenticatedRequest unmarshalJsonResponseBody();
}
