/*
 * Reply to a GET of a work requests list, read from its JSON body.
 */
package oracle.objectstorage.api.get;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.WorkRequestSummary;
import oracle.objectstorage.api.reply.JsonResponseReply;

public class GetWorkRequestsListReply extends JsonResponseReply implements IGetWorkRequestsListReply {

    public GetWorkRequestsListReply(Map<String, ?> headers, int statusCode, String message, String responseBodyAsString,
        IReply.Context context) {
        super(headers, statusCode, message, responseBodyAsString, context);
    }

    @Override
    public WorkRequestSummary[] unmarshalJsonResponseBody() {
        return unmarshalArray(WorkRequestSummary.class);
    }
}
