/*
 * Reply to a GET of a namespace metadata, whose JSON body gives the NamespaceMetadata.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.beans.NamespaceMetadata;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IGetNamespaceMetadataReply extends IJsonReply {
    @Override
    NamespaceMetadata unmarshalJsonResponseBody();
}
