/*
 * The JSON body that makes a part of a multipart upload from a range (bytes=a-b) of another object.
 */
package oracle.objectstorage.api.beans;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class CopyPartDetails {

    private String sourceNamespace;
    private String sourceBucket;
    private String sourceObject;
    private String range;

    public CopyPartDetails(String sourceNamespace, String sourceBucket, String sourceObject, String range) {
        this.sourceNamespace = sourceNamespace;
        this.sourceBucket = sourceBucket;
        this.sourceObject = sourceObject;
        this.range = range;
    }

    /**
     * Keys of null fields are left out, as in the other bodies. range is passed through as text,
     * so the caller writes the bytes=a-b form itself; a value such as bytes=0-1023 is sent
     * unchanged and is not checked.
     */
    public JsonObject buildCopyPartDetails() {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        if (sourceNamespace != null) {
            builder.add("sourceNamespace", sourceNamespace);
        }
        if (sourceBucket != null) {
            builder.add("sourceBucket", sourceBucket);
        }
        if (sourceObject != null) {
            builder.add("sourceObject", sourceObject);
        }
        if (range != null) {
            builder.add("range", range);
        }
        return builder.build();
    }
}
