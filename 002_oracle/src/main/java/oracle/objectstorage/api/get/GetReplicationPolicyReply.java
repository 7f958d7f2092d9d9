/*
 * Holds a raw HTTP reply and parses its JSON body into a single replication policy object.
 */
package oracle.objectstorage.api.get;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.ReplicationPolicy;
import oracle.objectstorage.api.reply.JsonResponseReply;

public class GetReplicationPolicyReply       extends JsonResponseReply implements IGetReplicationPolicyReply {
	
	public GetReplicationPolicyReply(
			Map<String, ?> headers, int statusCode, String message,
			String responseBodyAsString, IReply.Context context) {
		super(headers, statusCode, message, responseBodyAsString, context);
	}
	
	/**
	 * Uses unmarshalObject rather than unmarshalArray because this body holds one policy.
	 */
	@Override
	public ReplicationPolicy unmarshalJsonResponseBody() {
		return unmarshalObject(ReplicationPolicy.class);
	}

	
}
