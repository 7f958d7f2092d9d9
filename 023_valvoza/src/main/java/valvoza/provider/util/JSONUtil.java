/*
 * Shares one JSON provider and reads string attributes from a JsonObject, falling back to a
 * default when the object or key is absent. The two-argument getValue delegates to the
 * three-argument form with an empty-string default.
 */
package valvoza.provider.util;

import javax.json.JsonObject;
import javax.json.spi.JsonProvider;

/**
 * JSONUtil
 *
 * $Revision: 173283 $
 */
public class JSONUtil {

    /**
     * Resolved once when the class loads, and then reused by every caller of getJsonProvider.
     */
    private static JsonProvider jsonProvider = JsonProvider.provider();

    /**
     * Returns the JsonProvider instance
     *
     * @return the shared JsonProvider
     */
    public static JsonProvider getJsonProvider() {
        return jsonProvider;
    }

    /**
     * Gets the value of an attribute from the given JsonObject.
     * If the attribute is not present, returns an empty string.
     * @param jsonObject
     * @param attributeName
     * @return the attribute value, or an empty string
     */
    public static String getValue(JsonObject jsonObject, String attributeName) {
        return getValue(jsonObject, attributeName, "");
    }

    /**
     * Gets the value of an attribute from the given JsonObject.
     * If the attribute is not present, returns the default value passed.
     * @param jsonObject
     * @param attributeName
     * @param defaultValue
     * @return the attribute value, or defaultValue
     */
    public static String getValue(JsonObject jsonObject, String attributeName, String defaultValue) {
        String value = defaultValue;
        // A null object, an empty object or a missing key all return the default. A present key
        // whose value is not a JSON string, JSON null included, makes getString throw
        // ClassCastException.
        if (jsonObject != null && !jsonObject.isEmpty() && jsonObject.containsKey(attributeName)) {
            value = jsonObject.getString(attributeName);
        }
        return value;
    }

    /**
     * Returns a fixed release marker string; the argument is not read.
     */
    public static Object idcVersionInfo(Object object) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
    }
}
