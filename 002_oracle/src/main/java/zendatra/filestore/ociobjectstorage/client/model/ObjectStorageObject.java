/*
 * An object in a bucket as a HEAD request describes it: name, bucket, size, dates, checksums,
 * content headers, storage tier and archival state, and its metadata.
 */
package zendatra.filestore.ociobjectstorage.client.model;

import java.util.Date;

/**
 * A mutable bean with no checks. Most fields have only setters and are read back only through
 * toString.
 */
public class ObjectStorageObject {

    private String name;
    private String bucket;
    /**
     * A primitive long, so it reads 0 until it is set, the same value as an empty object.
     */
    private long contentLength;
    private Date lastModifiedDate;
    private String eTag;
    private String contentDisposition;
    private String contentEncoding;
    private String contentLanguage;
    private String contentType;
    /**
     * The plain MD5 and the multipart MD5 are separate fields. Either may be null while the other
     * is set.
     */
    private String md5;
    private String multipartMD5;
    private String storageTier;
    private String archivalState;
    private Date archivalDate;
    private String versionId;
    /**
     * Created with the object and never replaced. getMetadata returns this same instance, so
     * callers fill it in place; there is no setter.
     */
    private final ObjectStorageObjectMetadata metadata = new ObjectStorageObjectMetadata();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    /**
     * The Date reference is stored as given, so later changes to the caller's Date show up here
     * and in toString.
     */
    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public void setContentDisposition(String contentDisposition) {
        this.contentDisposition = contentDisposition;
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    public void setContentLanguage(String contentLanguage) {
        this.contentLanguage = contentLanguage;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setMD5(String md5) {
        this.md5 = md5;
    }

    public void setMultipartMD5(String multipartMD5) {
        this.multipartMD5 = multipartMD5;
    }

    public void setStorageTier(String storageTier) {
        this.storageTier = storageTier;
    }

    public void setArchivalState(String archivalState) {
        this.archivalState = archivalState;
    }

    /**
     * Stored by reference, like lastModifiedDate.
     */
    public void setArchivalDate(Date archivalDate) {
        this.archivalDate = archivalDate;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public ObjectStorageObjectMetadata getMetadata() {
        return metadata;
    }

    @Override
    public String toString() {
        // Lists every field, including those that have no getter. Unset references print as
        // "null", and metadata prints through its own toString.
        return "ObjectStorageObject [bucket=" + bucket + ", name=" + name + ", length=" + contentLength + ", lastModified="
            + lastModifiedDate + ", etag=" + eTag + ", md5=" + md5 + ", multipartMD5=" + multipartMD5 + ", contentType="
            + contentType + ", contentEncoding=" + contentEncoding + ", contentLanguage=" + contentLanguage
            + ", contentDisposition=" + contentDisposition + ", storageTier=" + storageTier + ", archivalState="
            + archivalState + ", archivalDate=" + archivalDate + ", versionId=" + versionId + ", metadata=" + metadata + "]";
    }
}
