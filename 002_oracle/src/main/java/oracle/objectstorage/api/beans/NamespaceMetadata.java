/*
 * The metadata of a namespace.
 */
package oracle.objectstorage.api.beans;

/**
 * Holds three strings: the namespace and the defaultS3 and defaultSwift compartment ids. It has
 * only the default constructor, so the fields are null until set, and no value is checked or
 * derived.
 */
public class NamespaceMetadata {
    private String namespace;
    private String defaultS3CompartmentId;
    private String defaultSwiftCompartmentId;

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getDefaultS3CompartmentId() {
        return defaultS3CompartmentId;
    }

    public void setDefaultS3CompartmentId(String defaultS3CompartmentId) {
        this.defaultS3CompartmentId = defaultS3CompartmentId;
    }

    public String getDefaultSwiftCompartmentId() {
        return defaultSwiftCompartmentId;
    }

    public void setDefaultSwiftCompartmentId(String defaultSwiftCompartmentId) {
        this.defaultSwiftCompartmentId = defaultSwiftCompartmentId;
    }
}
