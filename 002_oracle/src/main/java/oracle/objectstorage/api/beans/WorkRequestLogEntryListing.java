/*
 * One page of the log of a work request, with the token of the next page.
 */
package oracle.objectstorage.api.beans;

public class WorkRequestLogEntryListing {

    private final String nextPage;
    private final WorkRequestLogEntry[] items;

    public WorkRequestLogEntryListing(String nextPage, WorkRequestLogEntry[] items) {
        this.nextPage = nextPage;
        this.items = items;
    }

    public WorkRequestLogEntry[] getLogEntryList() {
        return items;
    }

    public String getNextPage() {
        return nextPage;
    }
}
