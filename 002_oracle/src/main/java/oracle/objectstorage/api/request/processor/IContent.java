/*
 * The body of a request. It is streamed once per attempt; the number of bytes sent and the
 * Base64 MD5 of what was sent are known when streaming ends, and reset tells whether the body can
 * be sent again for a retry.
 */
package oracle.objectstorage.api.request.processor;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Future;

import oracle.objectstorage.api.util.IO;

public interface IContent extends Closeable {

    Streamer prepareForRead();

    long getNumberOfBytesRead();

    Future<String> getFutureMd5();

    boolean hasBeenRead();

    /** Makes the body readable again; false when it cannot be replayed. */
    boolean reset();

    interface Streamer {
        void context(IO.Context context);

        void streamTo(OutputStream out) throws IOException;
    }
}
