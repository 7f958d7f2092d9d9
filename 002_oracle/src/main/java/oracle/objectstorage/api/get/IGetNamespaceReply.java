/*
 * Reply to a GET of a namespace, whose JSON body gives the String.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.reply.IJsonReply;

public interface IGetNamespaceReply extends IJsonReply {
    @Override
    String unmarshalJsonResponseBody();
}
