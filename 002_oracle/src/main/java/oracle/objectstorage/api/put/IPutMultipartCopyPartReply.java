/*
 * Reply to a PUT of a multipart copy part, whose JSON body gives the CopyPartSummary.
 */
package oracle.objectstorage.api.put;

import oracle.objectstorage.api.beans.CopyPartSummary;
import oracle.objectstorage.api.reply.IJsonReply;

public interface IPutMultipartCopyPartReply extends IJsonReply {
    @Override
    CopyPartSummary unmarshalJsonResponseBody();
}
