/*
 * The JSON body that creates a bucket; fields left null are not sent.
 */
package oracle.objectstorage.api.beans;

import java.util.Map;
import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import oracle.objectstorage.api.ApiConstants;

public class CreateBucketDetails {

    private String compartmentId;
    private String name;
    private Map<String, String> metadata;
    private ApiConstants.BucketStorageTier storageTier;
    private ApiConstants.BucketPublicAccessType publicAccessType;
    private ApiConstants.BucketVersioning versioning;
    private Boolean objectEventsEnabled;
    private Map<String, String> freeformTags;
    private JsonObject definedTags;
    private String kmsKeyId;

    /**
     * Only compartmentId, name and metadata come through the constructor. The other seven options
     * stay null, and so stay out of the body, unless their setters are called before
     * buildCreateBucketDetails.
     */
    public CreateBucketDetails(String compartmentId, String name, Map<String, String> metadata) {
        this.compartmentId = compartmentId;
        this.name = name;
        this.metadata = metadata;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getName() {
        return name;
    }

    public void setCompartmentId(String compartmentId) {
        this.compartmentId = compartmentId;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public void setStorageTier(ApiConstants.BucketStorageTier storageTier) {
        this.storageTier = storageTier;
    }

    public void setPublicAccessType(ApiConstants.BucketPublicAccessType publicAccessType) {
        this.publicAccessType = publicAccessType;
    }

    public void setVersioning(ApiConstants.BucketVersioning versioning) {
        this.versioning = versioning;
    }

    public void setObjectEventsEnabled(Boolean objectEventsEnabled) {
        this.objectEventsEnabled = objectEventsEnabled;
    }

    public void setFreeformTags(Map<String, String> freeformTags) {
        this.freeformTags = freeformTags;
    }

    public void setDefinedTags(JsonObject definedTags) {
        this.definedTags = definedTags;
    }

    public void setKmsKeyId(String kmsKeyId) {
        this.kmsKeyId = kmsKeyId;
    }

    /**
     * Writes each non-null field under its own name. The object is built anew on each call, so
     * setters called after a build affect only later builds.
     */
    public JsonObject buildCreateBucketDetails() {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        if (compartmentId != null) {
            builder.add("compartmentId", compartmentId);
        }
        if (name != null) {
            builder.add("name", name);
        }
        if (metadata != null) {
            builder.add("metadata", toJson(metadata));
        }
        if (storageTier != null) {
            // Enums go out by name(), so Standard gives "storageTier":"Standard", with the
            // constant's exact spelling.
            builder.add("storageTier", storageTier.name());
        }
        if (publicAccessType != null) {
            builder.add("publicAccessType", publicAccessType.name());
        }
        if (versioning != null) {
            builder.add("versioning", versioning.name());
        }
        // A Boolean rather than a boolean lets an unset value (null) differ from false; false is
        // still sent, as "objectEventsEnabled":false.
        if (objectEventsEnabled != null) {
            builder.add("objectEventsEnabled", objectEventsEnabled.booleanValue());
        }
        if (freeformTags != null) {
            builder.add("freeformTags", toJson(freeformTags));
        }
        // definedTags is already a JsonObject and is added as it is, so nested structure passes
        // through, while the flat string maps metadata and freeformTags go through toJson.
        if (definedTags != null) {
            builder.add("definedTags", definedTags);
        }
        if (kmsKeyId != null) {
            builder.add("kmsKeyId", kmsKeyId);
        }
        return builder.build();
    }

    /**
     * Copies a string map into a flat JSON object in the map's iteration order, and an empty map
     * gives {}. A null value makes JsonObjectBuilder.add throw NullPointerException, so maps
     * passed in must hold no null values.
     */
    static JsonObject toJson(Map<String, String> map) {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            builder.add(e.getKey(), e.getValue());
        }
        return builder.build();
    }
}
