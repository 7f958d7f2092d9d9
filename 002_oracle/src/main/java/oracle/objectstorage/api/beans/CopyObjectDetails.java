/*
 * The JSON body of an asynchronous copy of an object to another bucket, namespace or region.
 */
package oracle.objectstorage.api.beans;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class CopyObjectDetails {

    private String sourceObjectName;
    private String destinationRegion;
    private String destinationNamespace;
    private String destinationBucket;
    private String destinationObjectName;

    /**
     * Arguments are stored as given, and any of them may be null, which drops that key from the
     * body.
     */
    public CopyObjectDetails(String sourceObjectName, String destinationRegion, String destinationNamespace, String destinationBucket, String destinationObjectName) {
        this.sourceObjectName = sourceObjectName;
        this.destinationRegion = destinationRegion;
        this.destinationNamespace = destinationNamespace;
        this.destinationBucket = destinationBucket;
        this.destinationObjectName = destinationObjectName;
    }

    /**
     * Each of the five fields is written only when it is not null, under a key equal to its field
     * name. For example, only a source name and a destination bucket give
     * {"sourceObjectName":"a.txt","destinationBucket":"b"}, with the other keys absent rather than
     * null. A new object is built on each call, and an all-null instance gives {}.
     */
    public JsonObject buildCopyObjectDetails() {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        if (sourceObjectName != null) {
            builder.add("sourceObjectName", sourceObjectName);
        }
        if (destinationRegion != null) {
            builder.add("destinationRegion", destinationRegion);
        }
        if (destinationNamespace != null) {
            builder.add("destinationNamespace", destinationNamespace);
        }
        if (destinationBucket != null) {
            builder.add("destinationBucket", destinationBucket);
        }
        if (destinationObjectName != null) {
            builder.add("destinationObjectName", destinationObjectName);
        }
        return builder.build();
    }
}
