/*
 * One page of pre-authenticated requests, with the token of the next page.
 */
package oracle.objectstorage.api.beans;

public class PreauthenticatedRequestListing {

    private final String nextPage;
    private final PreauthenticatedRequestSummary[] items;

    public PreauthenticatedRequestListing(String nextPage, PreauthenticatedRequestSummary[] items) {
        this.nextPage = nextPage;
        this.items = items;
    }

    public PreauthenticatedRequestSummary[] getPreauthenticatedRequestList() {
        return items;
    }

    public String getNextPage() {
        return nextPage;
    }
}
