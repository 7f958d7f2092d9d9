/*
 * Reply to a PUT of a bucket; what it returns is in its status and headers.
 */
package oracle.objectstorage.api.put;

import oracle.objectstorage.api.IReply;

public interface IPutBucketReply extends IReply {
}
