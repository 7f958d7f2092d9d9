/*
 * One object of an object listing.
 */
package oracle.objectstorage.api.beans;

/**
 * One element of ObjectListing.getObjects. All seven fields start null, and size is a Long, so an
 * unset size stays null and unboxing it to long throws NullPointerException.
 */
public class ObjectSummary {
    private String name;
    private Long size;
    private String md5;
    /**
     * timeCreated is kept as text and is not parsed into a date.
     */
    private String timeCreated;
    private String etag;
    /**
     * storageTier and archivalState are plain strings, not ApiConstants enums, so any value given
     * is kept, including ones no constant names; compare them as text.
     */
    private String storageTier;
    private String archivalState;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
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

    public String getStorageTier() {
        return storageTier;
    }

    public void setStorageTier(String storageTier) {
        this.storageTier = storageTier;
    }

    public String getArchivalState() {
        return archivalState;
    }

    public void setArchivalState(String archivalState) {
        this.archivalState = archivalState;
    }
}
