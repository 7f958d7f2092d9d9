/*
 * Reply to a GET of a multipart list, whose JSON body gives the MultipartUpload beans.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.beans.MultipartUpload;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IGetMultipartListReply extends IJsonReply {
    @Override
    MultipartUpload[] unmarshalJsonResponseBody();
}
