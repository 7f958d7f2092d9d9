/*
 * Reply to a GET of a work request, whose JSON body gives the WorkRequest.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.beans.WorkRequest;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IGetWorkRequestReply extends IJsonReply {
    @Override
    WorkRequest unmarshalJsonResponseBody();
}
