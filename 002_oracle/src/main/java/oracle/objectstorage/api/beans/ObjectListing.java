/*
 * One page of an object listing: the objects, the prefixes met before a delimiter, and the name the next page starts with.
 */
package oracle.objectstorage.api.beans;

public class ObjectListing {
    private ObjectSummary[] objects;
    private String[] prefixes;
    private String nextStartWith;

    public ObjectSummary[] getObjects() {
        return objects;
    }

    public void setObjects(ObjectSummary[] objects) {
        this.objects = objects;
    }

    public String[] getPrefixes() {
        return prefixes;
    }

    public void setPrefixes(String[] prefixes) {
        this.prefixes = prefixes;
    }

    public String getNextStartWith() {
        return nextStartWith;
    }

    public void setNextStartWith(String nextStartWith) {
        this.nextStartWith = nextStartWith;
    }
}
