/*
 * Reply to a POST of a bucket, whose JSON body gives the Bucket.
 */
package oracle.objectstorage.api.post;

import oracle.objectstorage.api.beans.Bucket;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IPostBucketReply extends IJsonReply {
    @Override
    Bucket unmarshalJsonResponseBody();
}
