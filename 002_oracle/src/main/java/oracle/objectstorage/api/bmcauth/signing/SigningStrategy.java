/*
 * Which headers a signature covers. Every request signs date, (request-target) and host; a request
 * with a JSON body also signs content-length, content-type and x-content-sha256. For object
 * storage a PUT streams its body, so it signs no body headers.
 */
package oracle.objectstorage.api.bmcauth.signing;

public enum SigningStrategy {
    OBJECT_STORAGE(false);

    private final boolean signPutBody;

    SigningStrategy(boolean signPutBody) {
        this.signPutBody = signPutBody;
    }

    public boolean signsBody(String method) {
        return "POST".equalsIgnoreCase(method) || (signPutBody && "PUT".equalsIgnoreCase(method));
    }
}
