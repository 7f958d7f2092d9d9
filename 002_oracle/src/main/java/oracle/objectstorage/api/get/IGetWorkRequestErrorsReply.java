/*
 * Reply to a GET of the errors of a work request, whose JSON body gives the WorkRequestError beans.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.beans.WorkRequestError;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IGetWorkRequestErrorsReply extends IJsonReply {
    @Override
    WorkRequestError[] unmarshalJsonResponseBody();
}
