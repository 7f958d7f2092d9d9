/*
 * Reply to a DELETE of an object; what it returns is in its status and headers.
 */
package oracle.objectstorage.api.delete;

import oracle.objectstorage.api.IReply;

public interface IDeleteObjectReply extends IReply {
}
