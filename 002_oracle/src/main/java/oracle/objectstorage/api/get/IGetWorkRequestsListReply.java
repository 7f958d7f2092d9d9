/*
 * Reply to a GET of a work requests list, whose JSON body gives the WorkRequestSummary beans.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.beans.WorkRequestSummary;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IGetWorkRequestsListReply extends IJsonReply {
    @Override
    WorkRequestSummary[] unmarshalJsonResponseBody();
}
