/*
 * One pre-authenticated request of a listing.
 */
package oracle.objectstorage.api.beans;

/**
 * Has the same fields as PreauthenticatedRequest except accessUri, but does not extend it. A field
 * added to one class is therefore not carried to the other, and the two must be kept in step by
 * hand.
 */
public class PreauthenticatedRequestSummary {
    private String id;
    private String name;
    private String objectName;
    private String accessType;
    /**
     * Like timeCreated, this is stored as unparsed text and is null until set. Ordering summaries
     * by expiry needs the text to be parsed first.
     */
    private String timeExpires;
    private String timeCreated;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public String getTimeExpires() {
        return timeExpires;
    }

    public void setTimeExpires(String timeExpires) {
        this.timeExpires = timeExpires;
    }

    public String getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }
}
