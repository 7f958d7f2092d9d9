/*
 * Reply to the upload of a part of a multipart uploadMultipart.
 */
package oracle.objectstorage.api.put;

public interface IPutMultipartReply extends IPutDataReply {
}
