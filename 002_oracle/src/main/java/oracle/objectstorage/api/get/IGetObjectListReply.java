/*
 * Reply to a GET of an object list, whose JSON body gives the ObjectListing.
 */
package oracle.objectstorage.api.get;

import oracle.objectstorage.api.beans.ObjectListing;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IGetObjectListReply extends IJsonReply {
    @Override
    ObjectListing unmarshalJsonResponseBody();
}
