/*
 * One page of buckets, with the token of the next page.
 */
package oracle.objectstorage.api.beans;

public class BucketListing {

    private final String nextPage;
    private final BucketSummary[] items;

    public BucketListing(String nextPage, BucketSummary[] items) {
        this.nextPage = nextPage;
        this.items = items;
    }

    public BucketSummary[] getBucketList() {
        return items;
    }

    public String getNextPage() {
        return nextPage;
    }
}
