/*
 * Shared constants for the storage client: a cap of 1000 on bucket and object listings, and the
 * custom metadata keys under which an object's file size, MD5, hash algorithm and hash value are
 * stored.
 */
package zendatra.filestore.ociobjectstorage.client;

/**
 * Utility class for ObjectStorage related Constants
 */
public interface ObjectStorageClientConstants
{
    // bucket and objects listing constrained to this value
    public static final int MAX_BUCKETS_LISTED = 1000;
    public static final int MAX_OBJECTS_LISTED = 1000;

    // object file-size custom metadata key
    public static final String OBJECT_FILESIZE_CUSTOM_META_KEY = "opc-meta-filesize";

    // object md5 custom metadata key
    public static final String OBJECT_MD5_CUSTOM_META_KEY = "opc-meta-md5";

    // object hash algorithm and hash value custom metadata keys
    public static final String OBJECT_HASH_ALGORITHM_CUSTOM_META_KEY = "opc-meta-hashalgorithm";
    /**
     * The algorithm name and the hash value are kept under separate keys, so checking a stored
     * hash needs both entries.
     */
    public static final String OBJECT_HASH_VALUE_CUSTOM_META_KEY = "opc-meta-hashvalue";
}
