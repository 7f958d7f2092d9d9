/*
 * One retention rule of a bucket.
 */
package oracle.objectstorage.api.beans;

public class RetentionRuleSummary {
    private String id;
    private String displayName;
    private String etag;
    private String timeCreated;
    private String timeModified;
    private String timeRuleLocked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }

    public String getTimeModified() {
        return timeModified;
    }

    public void setTimeModified(String timeModified) {
        this.timeModified = timeModified;
    }

    public String getTimeRuleLocked() {
        return timeRuleLocked;
    }

    public void setTimeRuleLocked(String timeRuleLocked) {
        this.timeRuleLocked = timeRuleLocked;
    }
}
