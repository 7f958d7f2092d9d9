/*
 * Reply to a GET of a bucket list, whose JSON body gives the BucketSummary beans.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.beans.BucketSummary;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IGetBucketListReply extends IJsonReply {
    @Override
    BucketSummary[] unmarshalJsonResponseBody();
}
