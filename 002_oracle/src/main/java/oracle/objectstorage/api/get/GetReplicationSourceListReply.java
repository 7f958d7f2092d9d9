/*
 * Holds a raw HTTP reply and parses its JSON body into an array of replication sources.
 */
package oracle.objectstorage.api.get;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.beans.ReplicationSource;
import oracle.objectstorage.api.reply.JsonResponseReply;

public class GetReplicationSourceListReply  extends JsonResponseReply implements IGetReplicationSourceListReply{
	
	public GetReplicationSourceListReply(Map<String, ?> headers, int statusCode, String message,
			String responseBodyAsString, IReply.Context context) {
		super(headers, statusCode, message, responseBodyAsString, context);
	}
	
	/**
	 * Delegates to the inherited unmarshalArray with ReplicationSource as the element class.
	 */
	@Override
	public ReplicationSource[] unmarshalJsonResponseBody() {
		return unmarshalArray(ReplicationSource.class);
	}

}
