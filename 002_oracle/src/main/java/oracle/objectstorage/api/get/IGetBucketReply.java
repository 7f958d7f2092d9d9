/*
 * Reply to a GET of a bucket, whose JSON body gives the Bucket.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.beans.Bucket;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IGetBucketReply extends IJsonReply {
    @Override
    Bucket unmarshalJsonResponseBody();
}
