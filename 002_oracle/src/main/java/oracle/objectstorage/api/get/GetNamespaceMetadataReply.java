/*
 * Reply to a GET of a namespace metadata, read from its JSON body.
 */
package oracle.objectstorage.api.get;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.NamespaceMetadata;
import oracle.objectstorage.api.reply.JsonResponseReply;

/**
 * The constructor only forwards to JsonResponseReply, which holds the raw body until it is parsed
 * on demand by the method below.
 */
public class GetNamespaceMetadataReply extends JsonResponseReply implements IGetNamespaceMetadataReply {

    public GetNamespaceMetadataReply(Map<String, ?> headers, int statusCode, String message, String responseBodyAsString,
        IReply.Context context) {
        super(headers, statusCode, message, responseBodyAsString, context);
    }

    /**
     * The body is one JSON object, so unmarshalObject maps it onto a single NamespaceMetadata
     * bean, returned with its own type so callers need no cast.
     */
    @Override
    public NamespaceMetadata unmarshalJsonResponseBody() {
        return unmarshalObject(NamespaceMetadata.class);
    }
}
