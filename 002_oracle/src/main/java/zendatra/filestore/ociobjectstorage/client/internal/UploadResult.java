/*
 * Mutable record of one upload task's outcome: bucket, object, upload id, source and uploaded
 * sizes, segment layout, checksums and HTTP reply details. Results sort by task index, so per-task
 * results can be put back in task order. ObjectStorageUploadServiceException carries one to report
 * the failed task's index and size.
 */
package zendatra.filestore.ociobjectstorage.client.internal;

public class UploadResult implements Comparable<UploadResult> {
    public UploadResult() {
    }

    private int m_taskIndex = -1;

    public void setTaskIndex(int taskIndex) { m_taskIndex = taskIndex; }
    public int getTaskIndex() { return m_taskIndex; }

    private String m_bucketName = null;

    public void setBucketName(String bucketName) { this.m_bucketName = bucketName; }
    public String getBucketName() { return m_bucketName; }

    private String m_objectName = null;

    public void setObjectName(String objectName) { this.m_objectName = objectName; }
    public String getObjectName() { return m_objectName; }

    /**
     * Kept with each task's result so the tasks of one upload can be tied to the same id.
     */
    private String m_uploadId;

    public void setUploadId(String uploadId) { m_uploadId = uploadId; }
    public String getUploadId() { return m_uploadId; }

    private String m_eTag = null;

    public void setETag(String eTag) { m_eTag = eTag; }
    public String getETag() { return m_eTag; }

    private String m_contentMD5InBase64 = null;

    public void setContentMD5InBase64(String contentMD5InBase64) { m_contentMD5InBase64 = contentMD5InBase64; }
    public String getContentMD5InBase64() { return m_contentMD5InBase64; }

    private String m_computedMD5InBase64;

    public void setComputedMD5InBase64(final String computedMD5InBase64) { m_computedMD5InBase64 = computedMD5InBase64; }
    public String getComputedMD5InBase64() { return m_computedMD5InBase64; }

    /**
     * A separate field from the single-request content MD5, so both can be held at once.
     */
    private String m_multipartMD5InBase64 = null;

    public void setMultipartMD5InBase64(String multipartMD5InBase64) { this.m_multipartMD5InBase64 = multipartMD5InBase64; }
    public String getMultipartMD5InBase64() { return m_multipartMD5InBase64; }

    private long m_sourceSize;

    public void setSourceSize(long sourceSize) { this.m_sourceSize = sourceSize; }
    public long getSourceSize() { return m_sourceSize; }

    private long m_uploadSize;

    /**
     * Package-private, unlike setSourceSize, so only classes in this package can record how many
     * bytes this task uploaded.
     */
    void setUploadSize(long uploadSize) { this.m_uploadSize = uploadSize; }
    public long getUploadSize() { return m_uploadSize; }

    // Default to -1
    private int m_segmentCount = -1;

    public void setSegmentCount(int segmentCount) { this.m_segmentCount = segmentCount; }
    public int getSegmentCount() { return m_segmentCount; }

    // Default to -1
    private long m_segmentSize = -1;

    public void setSegmentSize(long segmentSize) { this.m_segmentSize = segmentSize; }
    public long getSegmentSize() { return m_segmentSize; }

    // Other OCI request response fields
    private int m_httpResponseCode = -1;

    public void setHttpResponseCode(final int httpResponseCode) { this.m_httpResponseCode = httpResponseCode; }
    /**
     * The getter is named for the status code but returns the value given to setHttpResponseCode;
     * it is -1 until one is recorded.
     */
    public int getHttpStatusCode() { return m_httpResponseCode; }

    private String m_httpResponseMessage;

    public void setHttpResponseMessage(String httpResponseMessage) { this.m_httpResponseMessage = httpResponseMessage; }
    public String getHttpResponseMessage() { return m_httpResponseMessage; }

    private String m_opcRequestId;

    public void setOpcRequestId(String opcRequestId) { this.m_opcRequestId = opcRequestId; }
    public String getOpcRequestId() { return m_opcRequestId; }

    /**
     * Package-private, so classes in this package can read or write the flag directly as well as
     * through the setter; it starts false.
     */
    boolean m_uploadSuccess = false;

    public void setUploadSuccess(boolean uploadSuccess) { this.m_uploadSuccess = uploadSuccess; }
    public boolean isUploadSuccess() { return m_uploadSuccess;  }

    @Override
    public int compareTo(UploadResult o) {
        // Compares instead of subtracting, so widely spread indexes cannot overflow; e.g. 3
        // against 5 gives -1, 5 against 3 gives 1, and equal indexes give 0 even when other fields
        // differ. A null argument is dereferenced and throws.
        int thisTaskIndex = this.getTaskIndex();
        int otherTaskIndex = o.getTaskIndex();

        // Natural sort order by task index
        return thisTaskIndex < otherTaskIndex ? -1 : (thisTaskIndex > otherTaskIndex ? 1 : 0);
    }

    @Override
    public String toString() {
        // Leaves out the upload id, sizes, segment fields and multipart MD5.
        return "UploadResult [taskIndex=" + m_taskIndex + ", successful=" + isUploadSuccess() + ", statusCode=" + m_httpResponseCode
                + ", objectName=" + m_objectName + ", bucket=" + m_bucketName
                + ", eTag=" + m_eTag + ", content md5=" + m_contentMD5InBase64 + ", computed md5=" + m_computedMD5InBase64
                + ", opcRequestId=" + m_opcRequestId + "]";
    }
}
