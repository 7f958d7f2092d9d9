/*
 * Reply to a GET of a pre authenticated request, whose JSON body gives the PreauthenticatedRequestSummary.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.beans.PreauthenticatedRequestSummary;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IGetPreAuthenticatedRequestReply extends IJsonReply {
    @Override
    PreauthenticatedRequestSummary unmarshalJsonResponseBody();
}
