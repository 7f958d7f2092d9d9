/*
 * Request or reply headers by name, names compared without case. It is also an Iterable of its
 * entries, so it can be handed to a builder's header step as it is.
 */
package oracle.objectstorage.api.header;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class Map extends TreeMap<String, String> implements Iterable<java.util.Map.Entry<String, String>> {

    private static final long serialVersionUID = 1L;

    public Map() {
        super(String.CASE_INSENSITIVE_ORDER);
    }

    public String put(Header header, String value) {
        return put(header.key, value);
    }

    public String put(HeaderProvider provider) {
        return put(provider.getKey(), provider.getValue());
    }

    public void setHeader(HeaderProvider provider) {
        put(provider);
    }

    public String get(Header header) {
        return get(header.key);
    }

    public String getHeader(String key) {
        return get(key);
    }

    /** Adds each entry under its lower-case name. */
    public void putNormalized(Iterable<java.util.Map.Entry<String, String>> headers) {
        for (java.util.Map.Entry<String, String> e : headers) {
            put(e.getKey().trim().toLowerCase(), e.getValue());
        }
    }

    /** The headers in the multi-valued form a connection takes. */
    public java.util.Map<String, List<Object>> split() {
        java.util.Map<String, List<Object>> split = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (java.util.Map.Entry<String, String> e : entrySet()) {
            List<Object> values = new ArrayList<>(1);
            values.add(e.getValue());
            split.put(e.getKey(), values);
        }
        return split;
    }

    /** Hides the value of a header that carries credentials, for logs. */
    public static Object mask(String key, Object value) {
        return key != null && key.equalsIgnoreCase("authorization") && value != null ? "*****" : value;
    }

    @Override
    public Iterator<java.util.Map.Entry<String, String>> iterator() {
        return entrySet().iterator();
    }
}
