/*
 * A multipart upload in progress, as the service describes it.
 */
package oracle.objectstorage.api.beans;

/**
 * One element of MultipartUploadListing. It has only the default constructor, so every field is
 * null until its setter runs.
 */
public class MultipartUpload {
    private String namespace;
    private String bucket;
    private String object;
    /**
     * uploadId is kept exactly as given, and timeCreated below stays text and is not parsed into a
     * date.
     */
    private String uploadId;
    private String timeCreated;

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }
}
