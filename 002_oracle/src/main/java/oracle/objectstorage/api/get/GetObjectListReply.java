/*
 * Reply to a GET of an object list, read from its JSON body.
 */
package oracle.objectstorage.api.get;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.ObjectListing;
import oracle.objectstorage.api.reply.JsonResponseReply;

/**
 * The body string is kept by JsonResponseReply and turned into a bean only when
 * unmarshalJsonResponseBody runs.
 */
public class GetObjectListReply extends JsonResponseReply implements IGetObjectListReply {

    public GetObjectListReply(Map<String, ?> headers, int statusCode, String message, String responseBodyAsString,
        IReply.Context context) {
        super(headers, statusCode, message, responseBodyAsString, context);
    }

    /**
     * Although this is a list reply, the body is read as one object through unmarshalObject,
     * because ObjectListing is a single bean wrapping the listing.
     */
    @Override
    public ObjectListing unmarshalJsonResponseBody() {
        return unmarshalObject(ObjectListing.class);
    }
}
