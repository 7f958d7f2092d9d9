/*
 * Reply type for the restore-objects POST. It adds nothing beyond IReply.
 */
package oracle.objectstorage.api.post;

import oracle.objectstorage.api.IReply;

public interface IPostRestoreObjectsReply extends IReply {

}
