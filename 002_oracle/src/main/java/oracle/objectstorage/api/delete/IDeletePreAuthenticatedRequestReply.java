/*
 * Reply to a DELETE of a pre authenticated request; what it returns is in its status and headers.
 */
package oracle.objectstorage.api.delete;

import oracle.objectstorage.api.IReply;

public interface IDeletePreAuthenticatedRequestReply extends IReply {
}
