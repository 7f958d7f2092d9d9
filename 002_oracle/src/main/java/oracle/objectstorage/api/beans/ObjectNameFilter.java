/*
 * Which objects a lifecycle rule applies to: names with one of the prefixes.
 */
package oracle.objectstorage.api.beans;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class ObjectNameFilter {

    private String[] inclusionPrefixes;

    public ObjectNameFilter(String[] inclusionPrefixes) {
        this.inclusionPrefixes = inclusionPrefixes;
    }

    /**
     * Writes the prefixes in array order, e.g. {"a/","b/"} gives
     * {"inclusionPrefixes":["a/","b/"]}. An empty array sends an empty list; a null array or a
     * null prefix throws NullPointerException.
     */
    public JsonObject buildLifecyclePolicyObjectNameFilter() {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        javax.json.JsonArrayBuilder prefixes = Json.createArrayBuilder();
        for (String prefix : inclusionPrefixes) {
            prefixes.add(prefix);
        }
        builder.add("inclusionPrefixes", prefixes);
        return builder.build();
    }
}
