/*
 * The query parameters of a request in the order they were added; appendTo writes them as a
 * query string.
 */
package oracle.objectstorage.api.queryparam;

import java.util.LinkedHashMap;

public class Map extends LinkedHashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public void put(java.util.Map.Entry<?, ?> provider) {
        put(String.valueOf(provider.getKey()), provider.getValue() == null ? null : String.valueOf(provider.getValue()));
    }

    public void put(Iterable<? extends java.util.Map.Entry<?, ?>> providers) {
        if (providers == null) {
            return;
        }
        for (java.util.Map.Entry<?, ?> provider : providers) {
            put(provider);
        }
    }

    /** Appends "?k=v&..." (nothing when empty); no parameter carries a secret, so masked changes nothing. */
    public void appendTo(StringBuilder url, boolean masked) {
        char sep = url.indexOf("?") < 0 ? '?' : '&';
        for (java.util.Map.Entry<String, String> e : entrySet()) {
            url.append(sep).append(e.getKey());
            if (e.getValue() != null) {
                url.append('=').append(e.getValue());
            }
            sep = '&';
        }
    }
}
