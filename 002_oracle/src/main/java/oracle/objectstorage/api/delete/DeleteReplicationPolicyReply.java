/*
 * Typed reply for deleting a replication policy; it adds no state and hands everything to Reply,
 * marking the result with its own interface type.
 */
package oracle.objectstorage.api.delete;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

/**
 * 
 * This is the delete replication policy reply object returned by the reply
 * processors.
 * 
 */
public class DeleteReplicationPolicyReply extends Reply implements IDeleteReplicationPolicyReply {

	/**
	 * Constructor
	 * 
	 * @param reply
	 *            The parent reply.
	 */
	public DeleteReplicationPolicyReply(IReply reply) {
		super(reply);
	}

	public DeleteReplicationPolicyReply(Map<String, ?> headers, int statusCode, String entity, IReply.Context context) {
		// DeleteSendableProcessor calls this form, passing the response's error content as the
		// entity.
		super(headers, statusCode, entity, context);
	}
}
