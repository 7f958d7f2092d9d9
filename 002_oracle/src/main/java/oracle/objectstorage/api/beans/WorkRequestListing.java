/*
 * One page of work requests, with the token of the next page.
 */
package oracle.objectstorage.api.beans;

public class WorkRequestListing {

    private final String nextPage;
    private final WorkRequestSummary[] items;

    public WorkRequestListing(String nextPage, WorkRequestSummary[] items) {
        this.nextPage = nextPage;
        this.items = items;
    }

    public WorkRequestSummary[] getWorkRequestList() {
        return items;
    }

    public String getNextPage() {
        return nextPage;
    }
}
