/*
 * The JSON body that renames an object within its bucket.
 */
package oracle.objectstorage.api.beans;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class RenameObjectDetails {

    private String sourceName;
    private String newName;

    public RenameObjectDetails(String sourceName, String newName) {
        this.sourceName = sourceName;
        this.newName = newName;
    }

    /**
     * Adds only the names that are non-null, so a null name leaves its key out instead of writing
     * a JSON null. With both names null, the result is the empty object {}.
     */
    public JsonObject buildRenameObjectDetails() {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        if (sourceName != null) {
            builder.add("sourceName", sourceName);
        }
        if (newName != null) {
            builder.add("newName", newName);
        }
        return builder.build();
    }
}
