/*
 * Reply to a PUT of a lifecycle policy, read from its JSON body.
 */
package oracle.objectstorage.api.put;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.ObjectLifecyclePolicy;
import oracle.objectstorage.api.reply.JsonResponseReply;

public class PutLifecyclePolicyReply extends JsonResponseReply implements IPutLifecyclePolicyReply {

    /**
     * Also takes the body string, because the ObjectLifecyclePolicy is read from the JSON body and
     * not from headers.
     */
    public PutLifecyclePolicyReply(Map<String, ?> headers, int statusCode, String message, String responseBodyAsString,
        IReply.Context context) {
        super(headers, statusCode, message, responseBodyAsString, context);
    }

    @Override
    public ObjectLifecyclePolicy unmarshalJsonResponseBody() {
        // unmarshalObject maps the body into an ObjectLifecyclePolicy; the narrowed return type
        // spares callers a cast from what IJsonReply declares.
        return unmarshalObject(ObjectLifecyclePolicy.class);
    }
}
