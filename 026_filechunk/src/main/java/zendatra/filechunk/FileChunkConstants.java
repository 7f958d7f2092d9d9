/*
 * Collects the column names, binder keys, result-set names, object metadata keys and numeric
 * defaults that the file-chunk classes share; as interface fields they are all implicitly public,
 * static and final. StorageRuleData pairs a storage rule name with its storage type and tells
 * which kind of storage backs a chunk. It is built either from the provider's StorageRules map or
 * from values read off a chunk row. The cleanup task uses it to choose how a stored object is
 * deleted.
 */
package zendatra.filechunk;

import zendatra.filestore.StorageRule;
import zendatra.provider.Provider;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The Constants interface. Almost all of the constants, static literals, used across the classes of the
 * package should be defined here.
 * Classes that use the constants should implement this interface to inherit the visibility to the constants
 */
public interface FileChunkConstants
{
    //Additional constraints to characters.
    public static final String OBJECT_NAME_REGEX = "^[a-zA-Z0-9_\\-\\./@]*$";

    //Object Name validation pattern.
    public static final Pattern OBJECT_NAME_PATTERN = Pattern.compile(OBJECT_NAME_REGEX);

    //We would want to store object name upto 1024 characters.
    public static final int OBJECT_NAME_MAXSIZE = 1024;
    
    /**
     * These column names are the keys FileChunk reads from result sets and most of them label its
     * toString output, so renaming a column means changing it here.
     */
    public static final String OBJECT_NAME_KEY = "dObjectName";

    public static final String CHUNK_DATA_RESULTSET_NAME = "ChunkData";
    
    public static final String CHUNK_SELECTION_METHOD_KEY = "ChunkSelectionMethod";
    
    public static final String CHUNK_SELECTION_INPUT_KEY = "ChunkSelectionInput";
    
    public static final String CHUNKS_SKIPPED_RESULTSET_NAME = "ChunksSkipped";

    public static final String CHUNKS_PROCESSED_RESULTSET_NAME = "ChunksProcessed";
    public static final String CHUNKS_CURRENT_RESULTSET_NAME = "ChunksCurrent";
    public static final String CHUNKS_SOFTEXPIRED_RESULTSET_NAME = "ChunksSoftExpired";
    public static final String CHUNKS_HARDEXPIRED_RESULTSET_NAME = "ChunksHardExpired";
    
    public static final String OBJECT_FILESIZE_CUSTOM_META_KEY = "x-object-meta-filesize";

    public static final String EXPIRATION_SECONDS_KEY = "dUserChunkExpirationSeconds";
    public static final String EXPIRATION_SECONDS_REQ_KEY = "chunkExpirationSeconds";

    public static final String EXTENSION_LIMIT_KEY = "dUserChunkExtensionLimit";
    

    public static final String TEMP_QUOTA_KEY = "dUserChunkQuota";

    public static final String USER_TOTAL_CHUNK_COUNT = "dUserChunkTotalCount";

    public static final String USER_TOTAL_CHUNK_SIZE = "dUserChunkTotalSize";
   
    //The custom metadata key for Deletion
    public static final String OBJECT_DELETEAFTER_META_KEY = "x-delete-after";

    //The custom metadata key for Hash Algorithm
    public static final String OBJECT_HASH_ALGORITHM_CUSTOM_META_KEY = "opc-meta-hashalgorithm";

    //The custom meta key for the object hash value
    public static final String OBJECT_HASH_VALUE_CUSTOM_META_KEY = "opc-meta-hashvalue";
    
    //Used to capture the Expiration extensions currently made on the Object.
    public static final String OBJECT_EXPIRATIONEXTENSIONS_CUSTOM_META_KEY = "x-object-meta-expirationextensions";

    //Used to capture the Object MD5 Hash. This is for check.
    public static final String OBJECT_MD5_CUSTOM_META_KEY = "x-object-meta-md5";

    /* File Storage Specific Constants */
    //Key to store in the Descriptor for the IS_TEMP_CHUNK_DESCRIPTOR_PROP_KEY
    public static final String FILESTORAGE_IS_TEMP_CHUNK_DESCRIPTOR_PROP_KEY = "IS_TEMP_CHUNK";
    
    //Key for marking as File Chunk, used for delete when they are expired.
    public static final String FILESTORAGE_IS_FILE_CHUNK_DESCRIPTOR_PROP_KEY = "IS_FILE_CHUNK";
    
    /**
     * Keys under which a storage descriptor holds the object name and its external location.
     */
    public static final String FILESTORAGE_OBJECT_DESCRIPTOR_KEY = "Object";
    
    public static final String FILESTORAGE_EXTERNAL_LOCATION_DESCRIPTOR_KEY = "ExternalLocation";
    
    public static final String CHUNK_OWNER_KEY = "dOwner";
    
    public static final String CHUNK_CREATE_DATE_KEY = "dChunkCreateDate";

    public static final String CHUNK_EXPIRY_DATE_KEY = "dChunkExpiryDate";

    public static final String CHUNK_EXPIRATION_EXTENSIONS_KEY = "dChunkExpirationExtensions";

    public static final String CHUNK_SIZE_KEY = "dChunkSize";

    public static final String EXPIRED_KEY = "dExpired";

    public static final String CHUNK_EXTERNAL_LOCATION_KEY = "dChunkExternalLocation";
    
    //Default Storage Rule Value
    public static final String DEFAULT_STORAGE_RULE = "default";
    
    //*******
    //******* INTERNAL/TEMPORARY STORAGE Constants START
    //*******
    
    public static final long DEFAULT_TEMPORARY_OBJECT_QUOTA = 5368709120L; // 5 GB 
    
    /**
     * 86,400 s is 24 hours.
     */
    public static final int DEFAULT_TEMPORARY_OBJECT_EXPIRATION_SECONDS = 86400;

    public static final int DEFAULT_EXPIRATION_EXTENSION_LIMIT = 2;
    
    /**
     * 21,474,836,480 is 20 × 1,073,741,824 bytes, the same limit for admin and non-admin users.
     */
    public static final long DEFAULT_ADMIN_MAX_FILE_SIZE_LIMIT = 21474836480L; // 20GB
    public static final long DEFAULT_NON_ADMIN_MAX_FILE_SIZE_LIMIT = 21474836480L; // 20GB
    
    /**
     * 7,200 s is two hours.
     */
    public static final int DEFAULT_SOFT_EXPIRY_SECONDS = 2 * 3600;

    /**
     * 10,800 s is three hours. Unless FileStorageTemporaryObjectCleanupPaddingSeconds overrides
     * it, the cleanup task subtracts this from the run's start time to set the expiry cutoff.
     */
    public static final int DEFAULT_CLEANUP_EXPIRY_PADDING_SECONDS = 3 * 3600;
    
    public static final String DOCS_DATA_SIZE = "DocsDataSize";
    
    public static final String DOCS_DATA_HASH = "DocsDataHash";
    
    public static final String DOCS_HASH_TYPE = "DocsHashType";
    
    //The delimiter used for separating chunk metdata in external reference obtained from storage providers.  
    public static final String CHUNK_EXTERNAL_REFERENCE_DELIMITER = "::";
    
    //*******
    //******* INTERNAL/TEMPORARY STORAGE Constants END
    //*******
    
    public enum ChunkSelectionMode {
        ALL, 
        EXPIRED,
        AGED
    }
    
    /**
     * The factories never build an instance with a null or empty rule or type and return null
     * instead, so callers must check for null before calling the is* methods.
     */
    static public class StorageRuleData
    {
        private String storageRule;
        private String storageType;
        
        StorageRuleData(String storageRule, String storageType)
        {
            this.storageRule = storageRule;
            this.storageType = storageType;
        }
        
        public static StorageRuleData fromDefaultStorageRule(Provider provider)
        {
            // Resolves the default rule name, then looks up its type in the given provider like
            // any other rule.
            String rule = FileChunkUtils.getDefaultStorageRule();
            
            return fromStorageRuleValue(rule, provider);
        }
        
        public static StorageRuleData fromStorageRuleValue(String storageRule, Provider provider)
        {
            if (storageRule == null || storageRule.length() == 0)
            {
                return null;
            }
            
            // The provider's StorageRules object is used as a map from rule name to StorageRule,
            // and the matched rule's StorageType property supplies the type.
            Map storeMap = (Map) provider.getProviderObject("StorageRules");
            
            Set keySet = storeMap.keySet();
            String storageType = null;
            // Rule names are matched case-insensitively
            for (Object key:keySet)
            {
                // The first key equal to the rule ignoring case wins, but the instance keeps the
                // caller's spelling, so lookups with "Default" and "default" give objects that are
                // not equal.
                if ((key instanceof String) && ((String) key).equalsIgnoreCase(storageRule))
                {
                    storageType = ((StorageRule)storeMap.get(key)).getRuleProperty("StorageType");
                    break;
                }
            }
            
            // Null when no rule matches or the matched rule has no StorageType property.
            if (storageType == null)
            {
                return null;
            }
            
            return new StorageRuleData(storageRule, storageType);
        }
        
        /**
         * Takes the type as given without checking it against any provider, which is how the
         * cleanup task uses the values stored on a chunk row.
         */
        public static StorageRuleData fromStorageRuleValue(String storageRule, String storageType)
        {
            if (storageRule == null || storageRule.length() == 0 || storageType == null || storageType.length() == 0)
            {
                return null;
            }
            
            return new StorageRuleData(storageRule, storageType);
        }        
        
        /**
         * The type checks are exact, case-sensitive comparisons; a type that matches none of them
         * makes all three return false.
         */
        public boolean isJdbcStorageProvider()
        {
            return storageType.equals("JdbcStorage");
        }
        
        public boolean isOCIStorageProvider()
        {
            return storageType.equals("OCIObjectStorage");
        }
        
        public boolean isFileSystemStorageProvider()
        {
            return storageType.equals("FileStorage");
        }
    
        public String getStorageType()
        {
            return storageType;
        }
    
        public String getStorageRule()
        {
            return storageRule;
        }
        
        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            
            if (!(o instanceof StorageRuleData))
            {
                return false;
            }
            
            StorageRuleData obj = (StorageRuleData) o;
            
            // Equal only when both rule and type match case-sensitively.
            return obj.getStorageRule().equals(storageRule) && obj.getStorageType().equals(storageType);
        }
        
        @Override
        public int hashCode()
        {
            // Hashes the rule alone, which stays consistent with equals because equal objects
            // always share the same rule.
            return Objects.hash(storageRule);
        }
    }

    //Signature of this implementation version
    public static final String IDC_VERSION_INFO = "releaseInfo=dev,releaseRevision=$Rev: 174479 $";
}
