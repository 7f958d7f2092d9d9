/*
 * Reply to a GET of a pre authenticated request list, whose JSON body gives the PreauthenticatedRequestSummary beans.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.beans.PreauthenticatedRequestSummary;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IGetPreAuthenticatedRequestListReply extends IJsonReply {
    @Override
    PreauthenticatedRequestSummary[] unmarshalJsonResponseBody();
}
