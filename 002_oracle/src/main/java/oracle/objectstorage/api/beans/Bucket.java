/*
 * Plain data holder for one bucket's properties, with a getter and a setter per field and a
 * toString that prints every field on its own tab-indented line. No field is validated or
 * defaulted, so every field starts out null. Long and Boolean are boxed, so a missing value stays
 * null instead of becoming 0 or false.
 */
package oracle.objectstorage.api.beans;

import java.util.Map;

public class Bucket {

    private String namespace;
    private String name;
    private String compartmentId;
    private String createdBy;
    /**
     * Kept as the text it was set with; it is never parsed into a date or time type.
     */
    private String timeCreated;
    /**
     * The setter stores the caller's map reference as given, and the getter hands back that same
     * reference, so changes made through either show up in this bean.
     */
    private Map<String, String> metadata;
    private String etag;
    private String publicAccessType;
    private String storageTier;
    private Boolean objectEventsEnabled;
    private Map<String, String> freeformTags;
    /**
     * A two-level map; the inner values are untyped Objects, so readers must cast them.
     */
    private Map<String, Map<String, Object>> definedTags;
    private String kmsKeyId;
    private String objectLifecyclePolicyEtag;
    /**
     * This field and approximateSize are boxed Longs, so an unknown count can stay null. Unboxing
     * a null into a long would throw NullPointerException.
     */
    private Long approximateCount;
    private Long approximateSize;
    private Boolean replicationEnabled;
    /**
     * Accessors are named getIsReadOnly/setIsReadOnly after the field, not in the isReadOnly()
     * style usual for boolean properties.
     */
    private Boolean isReadOnly;
    private String id;
    private String versioning;
    private String autoTiering;


    public void setNamespace(String namespace){
        this.namespace = namespace;
    }

    public String getNamespace(){
        return namespace;
    }
    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }
    public void setCompartmentId(String compartmentId){
        this.compartmentId = compartmentId;
    }

    public String getCompartmentId(){
        return compartmentId;
    }
    public void setCreatedBy(String createdBy){
        this.createdBy = createdBy;
    }

    public String getCreatedBy(){
        return createdBy;
    }
    public void setTimeCreated(String timeCreated){
        this.timeCreated = timeCreated;
    }

    public String getTimeCreated(){
        return timeCreated;
    }
    /**
     * No copy is made; the bean and the caller share the same map.
     */
    public void setMetadata(Map<String, String> metadata){
        this.metadata = metadata;
    }

    public Map<String, String> getMetadata(){
        return metadata;
    }
    public void setEtag(String etag){
        this.etag = etag;
    }

    public String getEtag(){
        return etag;
    }
    public void setPublicAccessType(String publicAccessType){
        this.publicAccessType = publicAccessType;
    }

    public String getPublicAccessType(){
        return publicAccessType;
    }
    public void setStorageTier(String storageTier){
        this.storageTier = storageTier;
    }

    public String getStorageTier(){
        return storageTier;
    }
    public void setObjectEventsEnabled(Boolean objectEventsEnabled){
        this.objectEventsEnabled = objectEventsEnabled;
    }

    public Boolean getObjectEventsEnabled(){
        return objectEventsEnabled;
    }
    public void setFreeformTags(Map<String, String> freeformTags){
        this.freeformTags = freeformTags;
    }

    public Map<String, String> getFreeformTags(){
        return freeformTags;
    }
    public void setDefinedTags(Map<String, Map<String, Object>> definedTags){
        this.definedTags = definedTags;
    }

    public Map<String, Map<String, Object>> getDefinedTags(){
        return definedTags;
    }
    public void setKmsKeyId(String kmsKeyId){
        this.kmsKeyId = kmsKeyId;
    }

    public String getKmsKeyId(){
        return kmsKeyId;
    }
    public void setObjectLifecyclePolicyEtag(String objectLifecyclePolicyEtag){
        this.objectLifecyclePolicyEtag = objectLifecyclePolicyEtag;
    }

    public String getObjectLifecyclePolicyEtag(){
        return objectLifecyclePolicyEtag;
    }
    public void setApproximateCount(Long approximateCount){
        this.approximateCount = approximateCount;
    }

    public Long getApproximateCount(){
        return approximateCount;
    }
    public void setApproximateSize(Long approximateSize){
        this.approximateSize = approximateSize;
    }

    public Long getApproximateSize(){
        return approximateSize;
    }
    public void setReplicationEnabled(Boolean replicationEnabled){
        this.replicationEnabled = replicationEnabled;
    }

    public Boolean getReplicationEnabled(){
        return replicationEnabled;
    }
    public void setIsReadOnly(Boolean isReadOnly){
        this.isReadOnly = isReadOnly;
    }

    public Boolean getIsReadOnly(){
        return isReadOnly;
    }
    public void setId(String id){
        this.id = id;
    }

    public String getId(){
        return id;
    }
    public void setVersioning(String versioning){
        this.versioning = versioning;
    }

    public String getVersioning(){
        return versioning;
    }

    public void setAutoTiering(String autoTiering){
        this.autoTiering = autoTiering;
    }

    public String getAutoTiering(){
        return autoTiering;
    }

    @Override
    public String toString() {
        // There are 21 format specifiers, paired by position with the arguments, so the two must
        // be reordered together; the printed order differs from the field order (for example id
        // comes third). A null Long prints "null" under %d, but a null Boolean prints "false"
        // under %b. So an unset objectEventsEnabled looks just like an explicit false.
        return String.format("Bucket details:\n\tnamespace : %s\n\tname : %s\n\tid : %s\n\tcompartmentId : %s\n\tcreatedBy : %s\n\ttimeCreated : %s\n\tmetadata : %s\n\tetag : %s\n\tpublicAccessType : %s\n\tstorageTier : %s\n\tfreeformTags : %s\n\tdefinedTags : %s\n\tapproximateSize : %d\n\tapproximateCount : %d\n\tobjectLifecyclePolicyEtag : %s\n\tobjectEventsEnabled : %b\n\treplicationEnabled : %b\n\tisReadOnly : %b\n\tversioning : %s\n\tkmsKeyId : %s\n\tautoTiering : %s", namespace, name, id, compartmentId, createdBy, timeCreated, metadata, etag, publicAccessType, storageTier, freeformTags, definedTags, approximateSize, approximateCount, objectLifecyclePolicyEtag, objectEventsEnabled, replicationEnabled, isReadOnly, versioning, kmsKeyId, autoTiering);
    }
}
