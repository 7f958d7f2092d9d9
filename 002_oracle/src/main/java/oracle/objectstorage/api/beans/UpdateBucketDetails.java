/*
 * The JSON body that changes the properties of a bucket; fields left null stay as they are.
 */
package oracle.objectstorage.api.beans;

import java.util.Map;
import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import oracle.objectstorage.api.ApiConstants;

public class UpdateBucketDetails {

    private String compartmentId;
    private Map<String, String> metadata;
    private ApiConstants.BucketPublicAccessType publicAccessType;
    private ApiConstants.BucketVersioning versioning;
    private Boolean objectEventsEnabled;
    private Map<String, String> freeformTags;
    private JsonObject definedTags;
    private String kmsKeyId;

    /**
     * Every field starts null, so an instance with nothing set builds the empty object {}.
     */
    public UpdateBucketDetails() {
    }

    public void setCompartmentId(String compartmentId) {
        this.compartmentId = compartmentId;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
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
     * Writes a field only when it is non-null, so any field left unset is absent from the body.
     * Enums are written by their constant name, and the events flag is written as a JSON boolean.
     * For example, setting only compartmentId to "abc" gives {"compartmentId":"abc"}.
     */
    public JsonObject buildCreateBucketDetails() {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        if (compartmentId != null) {
            builder.add("compartmentId", compartmentId);
        }
        if (metadata != null) {
            // Both map fields, metadata here and freeformTags below, are converted by the same
            // CreateBucketDetails.toJson, so they are encoded alike.
            builder.add("metadata", CreateBucketDetails.toJson(metadata));
        }
        if (publicAccessType != null) {
            builder.add("publicAccessType", publicAccessType.name());
        }
        if (versioning != null) {
            builder.add("versioning", versioning.name());
        }
        if (objectEventsEnabled != null) {
            // Unboxing the flag is only reached after the null check above, so a null flag never
            // throws a NullPointerException.
            builder.add("objectEventsEnabled", objectEventsEnabled.booleanValue());
        }
        if (freeformTags != null) {
            builder.add("freeformTags", CreateBucketDetails.toJson(freeformTags));
        }
        if (definedTags != null) {
            // definedTags is already a JsonObject and goes into the body as it stands, with no
            // conversion.
            builder.add("definedTags", definedTags);
        }
        if (kmsKeyId != null) {
            builder.add("kmsKeyId", kmsKeyId);
        }
        return builder.build();
    }
}
