/*
 * Reply to a GET of a pre authenticated request, whose JSON body gives the PreauthenticatedRequest.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.beans.PreauthenticatedRequest;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IGetPreAuthenticatedRequestReply extends IJsonReply {
    @Override
    PreauthenticatedRequest unmarshalJsonResponseBody();
}
