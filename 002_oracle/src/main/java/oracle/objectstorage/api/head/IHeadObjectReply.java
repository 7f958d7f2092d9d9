/*
 * Reply to a HEAD of an object; what it returns is in its status and headers.
 */
package oracle.objectstorage.api.head;

import oracle.objectstorage.api.IReply;

public interface IHeadObjectReply extends IReply {
}
