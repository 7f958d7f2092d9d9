/*
 * One page of the parts of a multipart upload, with the token of the next page.
 */
package oracle.objectstorage.api.beans;

public class MultipartUploadPartListing {

    private final String nextPage;
    private final MultipartUploadPartSummary[] items;

    public MultipartUploadPartListing(String nextPage, MultipartUploadPartSummary[] items) {
        this.nextPage = nextPage;
        this.items = items;
    }

    public MultipartUploadPartSummary[] getPartList() {
        return items;
    }

    public String getNextPage() {
        return nextPage;
    }
}
