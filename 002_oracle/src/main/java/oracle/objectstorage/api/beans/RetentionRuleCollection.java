/*
 * One page of the retention rules of a bucket.
 */
package oracle.objectstorage.api.beans;

/**
 * Unlike the page classes that take their items and next-page token in a constructor and have no
 * setters, this one is filled through setters, and both fields start null.
 */
public class RetentionRuleCollection {
    private RetentionRuleSummary[] items;
    private String nextPage;

    public RetentionRuleSummary[] getItems() {
        return items;
    }

    public void setItems(RetentionRuleSummary[] items) {
        this.items = items;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }
}
