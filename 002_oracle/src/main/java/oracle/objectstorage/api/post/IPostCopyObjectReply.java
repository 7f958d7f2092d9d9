/*
 * Reply to a POST of a copy object; what it returns is in its status and headers.
 */
package oracle.objectstorage.api.post;

import oracle.objectstorage.api.IReply;

public interface IPostCopyObjectReply extends IReply {
}
