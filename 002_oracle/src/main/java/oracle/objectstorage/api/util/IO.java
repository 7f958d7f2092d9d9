/*
 * Streams a request body to its destination, counting the bytes and feeding them to a digest.
 */
package oracle.objectstorage.api.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public final class IO {

    private IO() {
    }

    /** Describes the destination of a stream, for the message of a failed write. */
    public static class Context {
        private String outputDescription;

        public void setOutputDescription(String outputDescription) {
            this.outputDescription = outputDescription;
        }
    }

    /** Copies in to out until the end of in; returns the number of bytes copied. */
    public static long copy(InputStream in, OutputStream out, int bufferSize, MessageDigest digest, Context context)
        throws IOException {
        byte[] buffer = new byte[bufferSize > 0 ? bufferSize : 64 * 1024];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) >= 0) {
            try {
                out.write(buffer, 0, n);
            } catch (IOException e) {
                if (context != null && context.outputDescription != null) {
                    throw new IOException("Writing to " + context.outputDescription + " failed after " + total + " bytes", e);
                }
                throw e;
            }
            if (digest != null) {
                digest.update(buffer, 0, n);
            }
            total += n;
        }
        out.flush();
        return total;
    }
}
