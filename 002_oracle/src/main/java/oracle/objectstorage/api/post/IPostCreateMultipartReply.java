/*
 * Reply to a POST of a create multipart, whose JSON body gives the MultipartUpload.
 */
package oracle.objectstorage.api.post;

import oracle.objectstorage.api.beans.MultipartUpload;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IPostCreateMultipartReply extends IJsonReply {
    @Override
    MultipartUpload unmarshalJsonResponseBody();
}
