/*
 * Reply to the upload of Objectan object.
 */
package oracle.objectstorage.api.put;

public interface IPutObjectReply extends IPutDataReply {
}
