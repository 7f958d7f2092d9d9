/*
 * Reply to a POST of a commit multipart; what it returns is in its status and headers.
 */
package oracle.objectstorage.api.post;

import oracle.objectstorage.api.IReply;

public interface IPostCommitMultipartReply extends IReply {
}
