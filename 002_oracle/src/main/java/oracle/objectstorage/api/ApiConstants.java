/*
 * Values of the service's enumerated fields, used by their names.
 */
package oracle.objectstorage.api;

public interface ApiConstants {

    enum LifeycleAction {
        ARCHIVE,
        INFREQUENT_ACCESS,
        DELETE,
        ABORT
    }

    enum Timeunit {
        DAYS,
        YEARS
    }

    /**
     * CreateBucketDetails sends these bucket enums by name(), so renaming a constant changes the
     * string written into the JSON body, e.g. NoPublicAccess keeps its mixed case.
     */
    enum BucketPublicAccessType {
        NoPublicAccess,
        ObjectRead,
        ObjectReadWithoutList
    }

    enum BucketStorageTier {
        Standard,
        Archive
    }

    enum BucketVersioning {
        Enabled,
        Suspended,
        Disabled
    }

    enum PreAuthenticatedRequestAccessType {
        ObjectRead,
        ObjectWrite,
        ObjectReadWrite,
        AnyObjectWrite,
        AnyObjectRead,
        AnyObjectReadWrite
    }
}
