/*
 * A request body read from a stream, sent as it is read. A stream that supports mark is marked at
 * the start so the body can be replayed; any other stream can be sent once.
 */
package oracle.objectstorage.api.request.processor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import oracle.objectstorage.api.util.IO;

public class Content implements IContent {

    private final InputStream in;
    private final int bufferSize;
    private long bytesRead;
    private boolean read;
    /**
     * Completed at the end of a successful streamTo. reset replaces it, so each retry gets the
     * digest of its own send.
     */
    private CompletableFuture<String> md5 = new CompletableFuture<>();

    public Content(InputStream in, int bufferSize) {
        this.in = in;
        this.bufferSize = bufferSize;
        // The read limit of Integer.MAX_VALUE lets reset return to the start however long the body
        // is. Marking happens here, before any byte is read.
        if (in != null && in.markSupported()) {
            in.mark(Integer.MAX_VALUE);
        }
    }

    @Override
    public Streamer prepareForRead() {
        return new Streamer() {
            private IO.Context context;

            @Override
            public void context(IO.Context context) {
                this.context = context;
            }

            @Override
            public void streamTo(OutputStream out) throws IOException {
                // Set before copying, so hasBeenRead is true even when the copy throws part way.
                read = true;
                MessageDigest digest = md5Digest();
                // A null stream is sent as an empty body: 0 bytes, and the MD5 of no bytes.
                bytesRead = in == null ? 0 : IO.copy(in, out, bufferSize, digest, context);
                // Reached only when the copy succeeds. If the copy fails, this attempt's future is
                // never completed.
                md5.complete(Base64.getEncoder().encodeToString(digest.digest()));
            }
        };
    }

    static MessageDigest md5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public long getNumberOfBytesRead() {
        return bytesRead;
    }

    @Override
    public Future<String> getFutureMd5() {
        return md5;
    }

    @Override
    public boolean hasBeenRead() {
        return read;
    }

    @Override
    public boolean reset() {
        // A stream without mark support cannot be replayed, so false is returned and read,
        // bytesRead and md5 are left as they were.
        if (in == null || !in.markSupported()) {
            return false;
        }
        try {
            in.reset();
        } catch (IOException e) {
            return false;
        }
        // These are cleared only after in.reset has succeeded, so a failed reset keeps the
        // previous attempt's state.
        read = false;
        bytesRead = 0;
        md5 = new CompletableFuture<>();
        return true;
    }

    @Override
    public void close() throws IOException {
        if (in != null) {
            in.close();
        }
    }
}
