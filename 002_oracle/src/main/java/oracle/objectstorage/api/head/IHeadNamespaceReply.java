/*
 * Reply to a HEAD of a namespace; what it returns is in its status and headers.
 */
package oracle.objectstorage.api.head;

import oracle.objectstorage.api.IReply;

public interface IHeadNamespaceReply extends IReply {
}
