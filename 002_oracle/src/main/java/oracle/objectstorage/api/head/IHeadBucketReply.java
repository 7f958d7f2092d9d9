/*
 * Reply to a HEAD of a bucket; what it returns is in its status and headers.
 */
package oracle.objectstorage.api.head;

import oracle.objectstorage.api.IReply;

public interface IHeadBucketReply extends IReply {
}
