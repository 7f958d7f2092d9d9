/*
 * Reply to a PUT of a multipart copy part, read from its JSON body.
 */
package oracle.objectstorage.api.put;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.CopyPartSummary;
import oracle.objectstorage.api.reply.JsonResponseReply;

public class PutMultipartCopyPartReply extends JsonResponseReply implements IPutMultipartCopyPartReply {

    public PutMultipartCopyPartReply(Map<String, ?> headers, int statusCode, String message, String responseBodyAsString,
        IReply.Context context) {
        super(headers, statusCode, message, responseBodyAsString, context);
    }

    @Override
    public CopyPartSummary unmarshalJsonResponseBody() {
        return unmarshalObject(CopyPartSummary.class);
    }
}
