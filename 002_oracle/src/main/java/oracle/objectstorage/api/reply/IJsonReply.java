/*
 * A reply whose body is JSON, turned into the bean (or beans) of the reply type.
 */
package oracle.objectstorage.api.reply;

import oracle.objectstorage.api.IReply;

public interface IJsonReply extends IReply {
    Object unmarshalJsonResponseBody();
}
