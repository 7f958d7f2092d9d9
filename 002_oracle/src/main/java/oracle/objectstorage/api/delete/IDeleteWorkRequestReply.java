/*
 * Reply to a DELETE of a work request; what it returns is in its status and headers.
 */
package oracle.objectstorage.api.delete;

import oracle.objectstorage.api.IReply;

public interface IDeleteWorkRequestReply extends IReply {
}
