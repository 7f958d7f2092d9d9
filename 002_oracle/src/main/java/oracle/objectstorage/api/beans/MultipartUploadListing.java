/*
 * One page of multipart uploads, with the token of the next page.
 */
package oracle.objectstorage.api.beans;

public class MultipartUploadListing {

    private final String nextPage;
    private final MultipartUpload[] items;

    public MultipartUploadListing(String nextPage, MultipartUpload[] items) {
        this.nextPage = nextPage;
        this.items = items;
    }

    public MultipartUpload[] getMultipartUploadList() {
        return items;
    }

    public String getNextPage() {
        return nextPage;
    }
}
