/*
 * Reply to the upload of a part of a multipart upload.
 */
package oracle.objectstorage.api.put;

public interface IPutMultipartReply extends IPutDataReply {
}
