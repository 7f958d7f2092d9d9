/*
 * Reply to a GET of a namespace, whose JSON body is the namespace name.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.reply.IJsonReply;

public interface IGetNamespaceReply extends IJsonReply {
    @Override
    String unmarshalJsonResponseBody();
}
