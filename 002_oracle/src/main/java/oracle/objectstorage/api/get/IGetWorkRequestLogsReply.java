/*
 * Reply to a GET of the log of a work request, whose JSON body gives the WorkRequestLogEntry beans.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.beans.WorkRequestLogEntry;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IGetWorkRequestLogsReply extends IJsonReply {
    @Override
    WorkRequestLogEntry[] unmarshalJsonResponseBody();
}
