/*
 * A request body given as text (JSON), encoded once into memory so it can be sent again on every
 * retry.
 */
package oracle.objectstorage.api.request.processor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

public class ReaderContent extends Content {

    public ReaderContent(Reader reader, Charset charset, int initialSize) {
        super(new ByteArrayInputStream(encode(reader, charset, initialSize)), initialSize);
    }

    private static byte[] encode(Reader reader, Charset charset, int initialSize) {
        StringBuilder text = new StringBuilder(initialSize);
        char[] buffer = new char[Math.max(initialSize, 256)];
        try {
            int n;
            while ((n = reader.read(buffer)) >= 0) {
                text.append(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return text.toString().getBytes(charset);
    }
}
