/*
 * Reply type for the storage-tier update POST. It adds nothing beyond IReply.
 */
package oracle.objectstorage.api.post;

import oracle.objectstorage.api.IReply;

public interface IPostUpdateObjectStorageTierReply extends IReply {

}
