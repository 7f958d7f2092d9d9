/*
 * The lifecycle policy of a bucket: its rules.
 */
package oracle.objectstorage.api.beans;

public class ObjectLifecyclePolicy {
    /**
     * The rule array stays null, not empty, until setItems runs, so code that loops over getItems
     * must allow for null.
     */
    private ObjectLifecycleRule[] items;
    private String timeCreated;

    public ObjectLifecycleRule[] getItems() {
        return items;
    }

    public void setItems(ObjectLifecycleRule[] items) {
        this.items = items;
    }

    public String getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(String timeCreated) {
        this.timeCreated = timeCreated;
    }
}
