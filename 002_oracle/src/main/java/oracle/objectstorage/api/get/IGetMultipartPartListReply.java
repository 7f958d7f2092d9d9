/*
 * Reply to a GET of a multipart part list, whose JSON body gives the MultipartUploadPartSummary beans.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.beans.MultipartUploadPartSummary;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IGetMultipartPartListReply extends IJsonReply {
    @Override
    MultipartUploadPartSummary[] unmarshalJsonResponseBody();
}
