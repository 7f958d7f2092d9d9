/*
 * Reply to the upload of an object.
 */
package oracle.objectstorage.api.put;

public interface IPutObjectReply extends IPutDataReply {
}
