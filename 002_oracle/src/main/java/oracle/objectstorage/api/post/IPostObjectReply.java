/*
 * Reply to a POST of an object; what it returns is in its status and headers.
 */
package oracle.objectstorage.api.post;

import oracle.objectstorage.api.IReply;

public interface IPostObjectReply extends IReply {
}
