/*
 * The part made by copying a range of another object into a multipart upload.
 */
package oracle.objectstorage.api.beans;

public class CopyPartSummary {
    private String etag;
    private String md5;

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
}
