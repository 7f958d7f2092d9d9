/*
 * Holds a raw HTTP reply (headers, status code, message, body text and context) and parses its
 * JSON body into an array of replication policy summaries.
 */
package oracle.objectstorage.api.get;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.ReplicationPolicySummary;
import oracle.objectstorage.api.reply.JsonResponseReply;

public class GetReplicationPolicyListReply  extends JsonResponseReply implements IGetReplicationPolicyListReply {

	public GetReplicationPolicyListReply(Map<String, ?> headers, int statusCode, String message,	String responseBodyAsString, IReply.Context context) {
		super(headers, statusCode, message, responseBodyAsString, context);
	}
	
	/**
	 * Delegates to the inherited unmarshalArray with the element class, so the result is typed as
	 * ReplicationPolicySummary[].
	 */
	@Override
	public ReplicationPolicySummary[] unmarshalJsonResponseBody() {
		return unmarshalArray(ReplicationPolicySummary.class);
	}
	
}
