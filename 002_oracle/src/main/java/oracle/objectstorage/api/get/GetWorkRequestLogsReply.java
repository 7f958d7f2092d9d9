/*
 * Reply to a GET of the log of a work request, read from its JSON body.
 */
package oracle.objectstorage.api.get;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.WorkRequestLogEntry;
import oracle.objectstorage.api.reply.JsonResponseReply;

public class GetWorkRequestLogsReply extends JsonResponseReply implements IGetWorkRequestLogsReply {

    public GetWorkRequestLogsReply(Map<String, ?> headers, int statusCode, String message, String responseBodyAsString,
        IReply.Context context) {
        super(headers, statusCode, message, responseBodyAsString, context);
    }

    @Override
    public WorkRequestLogEntry[] unmarshalJsonResponseBody() {
        return unmarshalArray(WorkRequestLogEntry.class);
    }
}
