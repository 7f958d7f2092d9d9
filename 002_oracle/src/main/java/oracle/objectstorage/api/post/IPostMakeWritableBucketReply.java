/*
 * Reply type for the make-writable bucket POST. It adds nothing beyond IReply.
 */
package oracle.objectstorage.api.post;

import oracle.objectstorage.api.IReply;

public interface IPostMakeWritableBucketReply extends IReply {

}
