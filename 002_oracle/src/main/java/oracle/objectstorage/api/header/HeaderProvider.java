/*
 * One header name with its value.
 */
package oracle.objectstorage.api.header;

public interface HeaderProvider {
    String getKey();

    String getValue();
}
