/*
 * Holds the request body for starting a multipart upload and renders it as a JSON object with
 * javax.json. The constructors set the object name, metadata and storage tier; the content headers
 * come only from setters. buildCreateMultipartUploadDetails always writes the object name and adds
 * every other field only when it is non-null. Metadata keys are prefixed so each carries
 * opc-meta-.
 */
package oracle.objectstorage.api.beans;

import java.util.Map;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class CreateMultipartUploadDetails {

    private String object;
    private String storageTier;
    private Map<String, String> metadata;
    private String cacheControl;
    private String contentDisposition;
    private String contentEncoding;
    private String contentType;
    private String contentLanguage;

    
    /**
     * This constructor and the next delegate to the three-argument one, passing null for whatever
     * they omit; those fields are then left out of the JSON.
     */
    public CreateMultipartUploadDetails(String object){
        this(object, null, null);
    }

    public CreateMultipartUploadDetails(String object, Map<String, String> metadata){
        this(object, metadata, null);
    }

    public CreateMultipartUploadDetails(String object, Map<String, String> metadata, String storageTier){
        this.object = object;
        this.metadata = metadata;
        this.storageTier = storageTier;
    }

    public void setObject(String object){
        this.object = object;
    }

    public String getObject(){
        return object;
    }
    public void setMetadata(Map<String, String> metadata){
        this.metadata = metadata;
    }

    public Map<String, String> getMetadata(){
        return metadata;
    }
    public void setCacheControl(String cacheControl){
        this.cacheControl = cacheControl;
    }

    public String getCacheControl(){
        return cacheControl;
    }
    public void setContentDisposition(String contentDisposition){
        this.contentDisposition = contentDisposition;
    }

    public String getContentDisposition(){
        return contentDisposition;
    }
    public void setContentEncoding(String contentEncoding){
        this.contentEncoding = contentEncoding;
    }

    public String getContentEncoding(){
        return contentEncoding;
    }
    public void setContentType(String contentType){
        this.contentType = contentType;
    }

    public String getContentType(){
        return contentType;
    }
    public void setContentLanguage(String contentLanguage){
        this.contentLanguage = contentLanguage;
    }

    public String getContentLanguage(){
        return contentLanguage;
    }

    public JsonObject buildCreateMultipartUploadDetails(){
        
        JsonObjectBuilder builder = Json.createObjectBuilder();

        // Always written. JsonObjectBuilder.add throws NullPointerException for a null String
        // value, so object must be set before building.
        builder.add("object", getObject());

        // Null or empty metadata leaves the metadata key out entirely, rather than writing an
        // empty object.
        if (getMetadata() != null && !getMetadata().isEmpty()){

            JsonObjectBuilder metadataBuilder = Json.createObjectBuilder();

            for (Map.Entry<String, String> metadata : getMetadata().entrySet()){
                String metakey = metadata.getKey();
                String metavalue = metadata.getValue();

                // For example, "color" becomes "opc-meta-color", while "opc-meta-color" is kept as
                // is. If both are present they map to the same key, and JsonObjectBuilder replaces
                // the earlier value, so the map's iteration order decides which one survives. A
                // null key throws NullPointerException here.
                metakey = metakey.startsWith("opc-meta-") ? metakey : "opc-meta-" + metakey;
                // A null value is written as an empty string, because add would throw on null.
                metavalue = (null == metavalue) ? "" : metavalue;

                metadataBuilder.add(metakey, metavalue);
            }
            builder.add("metadata", metadataBuilder);
        }

        if (getStorageTier() != null){
            builder.add("storageTier", getStorageTier());
        }
        if (getCacheControl() != null){
            builder.add("cacheControl", getCacheControl());
        }
        if (getContentDisposition() != null){
            builder.add("contentDisposition", getContentDisposition());
        }
        if (getContentEncoding() != null){
            builder.add("contentEncoding", getContentEncoding());
        }
        if (getContentType() != null){
            builder.add("contentType", getContentType());
        }
        if (getContentLanguage() != null){
            builder.add("contentLanguage", getContentLanguage());
        }

        // Each call builds a fresh JsonObject from the current fields; the bean itself is not
        // changed.
        return builder.build();
    }

    public String getStorageTier() {
        return storageTier;
    }

    public void setStorageTier(String storageTier) {
        this.storageTier = storageTier;
    }
}
