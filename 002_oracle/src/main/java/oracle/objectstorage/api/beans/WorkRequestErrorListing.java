/*
 * One page of the errors of a work request, with the token of the next page.
 */
package oracle.objectstorage.api.beans;

public class WorkRequestErrorListing {

    private final String nextPage;
    private final WorkRequestError[] items;

    public WorkRequestErrorListing(String nextPage, WorkRequestError[] items) {
        this.nextPage = nextPage;
        this.items = items;
    }

    public WorkRequestError[] getErrorList() {
        return items;
    }

    public String getNextPage() {
        return nextPage;
    }
}
