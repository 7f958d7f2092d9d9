/*
 * Stand-in for the access server API's key/value map: a Hashtable of strings that reads and writes
 * the text form "key=value key=value" (values URL-encoded), as the SDK passes configuration and
 * session data in it.
 */
package oracle.security.am.common.nap.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringJoiner;

public class ObKeyValMap extends Hashtable<String, String> {

    private String m_text;

    public ObKeyValMap() {
    }

    public ObKeyValMap(String text) {
        m_text = text;
        Parse();
    }

    /** Reads the text this map was given into its entries; a map without text keeps its entries. */
    public void Parse() {
        if (m_text == null) {
            return;
        }
        for (String item : m_text.trim().split("\\s+")) {
            int eq = item.indexOf('=');
            if (eq > 0) {
                put(item.substring(0, eq), URLDecoder.decode(item.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        m_text = null;
    }

    public String GetVal(String key) {
        return get(key);
    }

    public int GetIntVal(String key, int defaultValue) {
        String val = get(key);
        try {
            return val == null ? defaultValue : Integer.parseInt(val.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void SetValAlias(String key, String value) {
        put(key, value);
    }

    @Override
    public synchronized String toString() {
        StringJoiner text = new StringJoiner(" ");
        for (Map.Entry<String, String> e : entrySet()) {
            text.add(e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return text.toString();
    }
}
