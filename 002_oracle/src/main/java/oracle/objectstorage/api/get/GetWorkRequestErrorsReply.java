/*
 * Reply to a GET of the errors of a work request, read from its JSON body.
 */
package oracle.objectstorage.api.get;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.WorkRequestError;
import oracle.objectstorage.api.reply.JsonResponseReply;

public class GetWorkRequestErrorsReply extends JsonResponseReply implements IGetWorkRequestErrorsReply {

    public GetWorkRequestErrorsReply(Map<String, ?> headers, int statusCode, String message, String responseBodyAsString,
        IReply.Context context) {
        super(headers, statusCode, message, responseBodyAsString, context);
    }

    @Override
    public WorkRequestError[] unmarshalJsonResponseBody() {
        return unmarshalArray(WorkRequestError.class);
    }
}
