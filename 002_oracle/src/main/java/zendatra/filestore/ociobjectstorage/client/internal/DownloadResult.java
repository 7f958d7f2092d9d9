/*
 * Mutable holder for one download task's outcome. DownloadTask stamps the task index, bucket and
 * object when it is built, then passes the same instance to writeObjectToOutStream on every
 * attempt and returns it from call(). Because one instance is reused across retries, a value set
 * by a failed attempt stays until a later attempt replaces it. The remaining fields cover response
 * headers, checksums, range data, DoCS metadata and success flags. toString gives a one-line
 * summary for logs.
 */
package zendatra.filestore.ociobjectstorage.client.internal;

import zendatra.filestore.ociobjectstorage.client.model.Range;

public class DownloadResult {
    public DownloadResult() {
    }

    // Default to invalid value
    private int m_taskIndex = -1;

    /**
     * Package-private, so only classes in this package, such as DownloadTask, can assign the
     * index; a -1 read back means no task set it.
     */
    void setTaskIndex(int taskIndex) { m_taskIndex = taskIndex; }
    public int getTaskIndex() { return m_taskIndex; }

    // General info
    private String m_bucketName = null;

    public void setBucketName(String bucketName) { this.m_bucketName = bucketName; }
    public String getBucketName() { return m_bucketName; }

    private String m_objectName = null;

    public void setObjectName(String objectName) { this.m_objectName = objectName; }
    public String getObjectName() { return m_objectName; }

    // Metadata response headers
    private String m_eTag = null;

    public void setETag(String eTag) { m_eTag = eTag; }
    public String getETag() { return m_eTag; }

    private String contentMD5InBase64 = null;

    public void setContentMD5InBase64(String contentMD5InBase64) { this.contentMD5InBase64 = contentMD5InBase64; }
    public String getContentMD5InBase64() { return contentMD5InBase64; }

    private String multipartMD5InBase64 = null;

    public void setMultipartMD5InBase64(String multipartMD5InBase64) { this.multipartMD5InBase64 = multipartMD5InBase64; }
    public String getMultipartMD5InBase64() { return multipartMD5InBase64; }

    /**
     * The computed digest is kept in two forms, hex here and base64 below; only the hex form
     * appears in toString.
     */
    private String m_computedMD5InHex = null;

    public void setComputedMD5InHex(String computedMD5InHex) { m_computedMD5InHex = computedMD5InHex; }
    public String getComputedMD5InHex() { return m_computedMD5InHex; }

    private String m_computedMD5InBase64 = null;

    public void setComputedMD5InBase64(String computedMD5InBase64) { m_computedMD5InBase64 = computedMD5InBase64; }
    public String getComputedMD5InBase64() { return m_computedMD5InBase64; }

    /**
     * Primitive fields default to false or 0, so an unset content length reads as 0 and cannot be
     * told apart from an empty body.
     */
    private boolean m_rangeRequest;

    public void setRangeRequest(final boolean isRangeRequest) { m_rangeRequest = isRangeRequest; }
    public boolean isRangeRequest() { return m_rangeRequest; }

    private String m_contentEncoding;

    public void setContentEncoding(final String contentEncoding) { m_contentEncoding = contentEncoding; }
    public String getContentEncoding() { return m_contentEncoding; }

    private long m_contentLength;

    public void setContentLength(final long length) { m_contentLength = length; }
    public long getContentLength() { return m_contentLength; }

    /**
     * Null until a range is recorded, which is the usual state for a download that did not request
     * a range.
     */
    private Range m_contentRange;

    public void setContentRange(final Range contentRange) { m_contentRange = contentRange; }
    public Range getContentRange() { return m_contentRange; }

    /**
     * The DoCS metadata size and MD5 are kept apart from the HTTP content length and computed MD5;
     * toString prints both pairs.
     */
    private long m_docsMetadataFileSize;

    public void setDocsMetadataFileSize(long length) { m_docsMetadataFileSize = length; }
    public long getDocsMetadataFileSize() { return m_docsMetadataFileSize; }

    private String m_docsMetadataMD5InHex;

    public void setDocsMetadataMD5InHex(String docsMetadataMD5InHex) { m_docsMetadataMD5InHex = docsMetadataMD5InHex; }
    public String getDocsMetadataMD5InHex() { return m_docsMetadataMD5InHex; }

    // Default to invalid value
    private int m_httpResponseCode = -1;

    /**
     * Stays -1 until a response code is recorded, which separates a result with no HTTP response
     * from one with a real status.
     */
    public void setHttpResponseCode(final int httpResponseCode) { this.m_httpResponseCode = httpResponseCode; }
    public int getHttpResponseCode() { return m_httpResponseCode; }

    private String m_httpResponseMessage;

    public void setHttpResponseMessage(String httpResponseMessage) { this.m_httpResponseMessage = httpResponseMessage; }
    public String getHttpResponseMessage() { return m_httpResponseMessage; }

    // Other OCI request response fields
    private String m_opcRequestId;

    public void setOpcRequestId(String opcRequestId) { this.m_opcRequestId = opcRequestId; }
    public String getOpcRequestId() { return m_opcRequestId; }

    /**
     * Starts false; nothing in this class sets it, so it is true only if the code filling the
     * result marks it.
     */
    private boolean m_downloadSuccess = false;

    public void setDownloadSuccess(boolean downloadSuccess) { this.m_downloadSuccess = downloadSuccess; }
    public boolean isDownloadSuccess() { return m_downloadSuccess;  }

    /**
     * Defaults to false; a true value is printed in toString.
     */
    private boolean m_connectionExplicitlyClosed;

    public void setConnectionExplicitlyClosed(final boolean explicitlyClosed) { m_connectionExplicitlyClosed = explicitlyClosed; }
    public boolean isConnectionExplicitlyClosed() { return m_connectionExplicitlyClosed; }

    @Override
    public String toString() {
        // Leaves out the base64 MD5s, range fields and content encoding; success is read through
        // its getter, the rest directly from fields.
        return "DownloadResult [taskIndex=" + m_taskIndex + ", successful=" + isDownloadSuccess() + ", statusCode=" + m_httpResponseCode
                + ", objectName=" + m_objectName + ", bucket=" + m_bucketName
                + ", eTag=" + m_eTag + ", computed md5=" + m_computedMD5InHex
                + ", contentLength=" + m_contentLength
                + ", DoCS filesize=" + m_docsMetadataFileSize + ", DoCS MD5=" + m_docsMetadataMD5InHex
                + ", opcRequestId=" + m_opcRequestId
                + ", connection explicitly closed=" + m_connectionExplicitlyClosed + "]";
    }

    /**
     * Returns a constant revision string; the argument is unused.
     */
    public static Object idcVersionInfo(Object arg) {
        return "releaseInfo=dev,releaseRevision=$Rev: 161062 $";
    }
}
