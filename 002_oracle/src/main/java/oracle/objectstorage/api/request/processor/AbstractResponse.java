/*
 * Reads the error body of a failed response once and keeps it, so the reply and the log can both
 * show it.
 */
package oracle.objectstorage.api.request.processor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public abstract class AbstractResponse implements IResponse {

    private String errorContent;
    private boolean errorRead;

    @Override
    public synchronized String getErrorContent() {
        if (getStatus() < 400) {
            return null;
        }
        if (!errorRead) {
            errorRead = true;
            InputStream in = getInputStream();
            try {
                errorContent = in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                errorContent = e.toString();
            }
        }
        return errorContent;
    }
}
