/*
 * One bucket of a bucket listing.
 */
package oracle.objectstorage.api.beans;

/**
 * One entry of the array that BucketListing.getBucketList returns. It has only the default
 * constructor, so every field is null until its setter runs, and values are kept exactly as given,
 * with no check or conversion.
 */
public class BucketSummary {
    private String namespace;
    private String name;
    private String compartmentId;
    private String createdBy;
    /**
     * timeCreated is a plain string, not parsed into a date, so callers that compare times must
     * parse it themselves.
     */
    private String timeCreated;
    private String etag;

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public void setCompartmentId(String compartmentId) {
        this.compartmentId = compartmentId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }
}
