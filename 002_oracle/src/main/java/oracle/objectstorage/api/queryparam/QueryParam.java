/*
 * The query parameters the client sends; provide pairs a parameter with its value.
 */
package oracle.objectstorage.api.queryparam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;

public enum QueryParam {
    compartmentId,
    limit,
    page,
    fields,
    prefix,
    start,
    startAfter,
    end,
    delimiter,
    objectNamePrefix,
    uploadId,
    uploadPartNum;

    public Provider provide(String value) {
        return new Provider(name(), value);
    }

    /** A parameter with its value as it goes into the query string. */
    public static class Provider extends AbstractMap.SimpleImmutableEntry<String, String> {
        private static final long serialVersionUID = 1L;

        Provider(String key, String value) {
            super(key, value);
        }

        /** The same parameter with its value URL-encoded. */
        public Provider encode() {
            try {
                return new Provider(getKey(), getValue() == null ? null : URLEncoder.encode(getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
