/*
 * Reply to the download of an object: the body stream, open until the reply is closed.
 */
package oracle.objectstorage.api.get;

import java.io.Closeable;
import java.io.InputStream;

import oracle.objectstorage.api.IReply;

public interface IGetObjectReply extends IReply, Closeable {
    InputStream getData();
}
