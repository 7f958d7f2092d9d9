/*
 * One uploaded part of a multipart upload.
 */
package oracle.objectstorage.api.beans;

public class MultipartUploadPartSummary {
    /**
     * partNumber and size are boxed, so an unset value stays null instead of 0, and unboxing it,
     * as in int n = getPartNumber(), throws NullPointerException.
     */
    private Integer partNumber;
    private String etag;
    private String md5;
    private Long size;

    public Integer getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(Integer partNumber) {
        this.partNumber = partNumber;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }
}
