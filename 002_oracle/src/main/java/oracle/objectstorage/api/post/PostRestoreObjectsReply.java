/*
 * Reply type for a restore-objects POST; adds nothing to Reply and only passes raw response parts
 * or an existing reply to its constructors.
 */
package oracle.objectstorage.api.post;

import java.util.Map;

import oracle.objectstorage.api.IReply;
import oracle.objectstorage.api.reply.Reply;

public class PostRestoreObjectsReply
				extends
				Reply
				implements IPostRestoreObjectsReply {

	public PostRestoreObjectsReply( Map<String, ?> headers, int statusCode, String message, IReply.Context context) {
		super( headers, statusCode, message, context);
	}

	public PostRestoreObjectsReply(IReply reply) {
		super(reply);
	}

}
