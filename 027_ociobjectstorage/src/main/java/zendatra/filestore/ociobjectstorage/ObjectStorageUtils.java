/*
 * Static helpers that store document files as objects in an object-storage bucket and keep the
 * database tables that track those objects. The central path is storeInObjectStore. It checksums
 * the source, then either reuses an existing object when the hash table already maps the SHA-256
 * to a stored check-in, or uploads the file in one request or in parts. After an upload it records
 * the hash row and registers the object for deletion on rollback. Core renditions are named from
 * the content hash plus dID, sub-renditions from getObjectName, and the bucket and tier are
 * resolved lazily from the shared storage-rule and config tables and cached on the descriptor.
 * Database writes join a caller's open transaction or otherwise run in their own, and further
 * helpers restore or re-tier a revision's renditions, validate sizes and tiers, lock the migration
 * folder, create temp files and maintain admin alerts.
 */
package zendatra.filestore.ociobjectstorage;

import zendatra.common.ExecutionContext;
import zendatra.common.ExecutionContextAdaptor;
import zendatra.common.FileUtils;
import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ScriptUtils;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.MapParameters;
import zendatra.data.Parameters;
import zendatra.data.PropParameters;
import zendatra.data.ResultSet;
import zendatra.data.ResultSetUtils;
import zendatra.data.Workspace;
import zendatra.filestore.BasicIdcFileDescriptor;
import zendatra.filestore.JaldeTro;
import zendatra.filestore.JaldeTroLoader;
import zendatra.filestore.IdcFileDescriptor;
import zendatra.filestore.ociobjectstorage.client.ObjectStorageClientConfig;
import zendatra.filestore.ociobjectstorage.client.ObjectStorageClientImpl;
import zendatra.filestore.ociobjectstorage.client.ObjectStorageClientProvider;
import zendatra.filestore.ociobjectstorage.client.exception.ObjectStorageException;
import zendatra.filestore.ociobjectstorage.client.internal.UploadResult;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageClientConstructionUtils;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageGenericUtilities;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageUploadUtilities;
import zendatra.server.DirectoryLocator;
import zendatra.server.LegacyDirectoryLocator;
import zendatra.server.SearchIndexerUtils;
import zendatra.server.Service;
import zendatra.server.ServiceData;
import zendatra.server.SubjectManager;
import zendatra.server.alert.AlertUtils;
import zendatra.server.libserver.util.LibraryServerIOUtilities;
import zendatra.server.libserver.util.Tuples;
import zendatra.shared.SecurityUtils;
import zendatra.shared.SharedObjects;
import zendatra.shared.UserData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

public class ObjectStorageUtils
  implements ObjectStorageConstants
{
  /**
   * Chooses how storeInObjectStore sends a file: one PUT of the whole file, or a multi-threaded
   * multipart upload that is used only for primary files when the client configuration yields a
   * positive segment size.
   */
  public static enum UploadStrategy
  {
    SINGLE_UPLOAD, 
    MULTIPART;
    
    private UploadStrategy() {}
  }
  
  /**
   * Names of the data-source queries for the hash and rendition tables. Most families have a
   * default-bucket and a non-default-bucket variant, and callers pick one by comparing the bucket
   * with getDefaultBucketName. The fields are public and not final, so they can be reassigned at
   * run time.
   */
  public static String m_lookupHashForDefaultBucket = "QdocHashesOCIByHashAndDefaultBucket";
  public static String m_lookupHashForNonDefaultBucketArchiveSupportDisabled = "QdocHashesOCIByHashAndNonDefaultBucket";
  /**
   * Used instead of the plain non-default lookup when the descriptor's storage rule allows the
   * archive tier; see hashResultSet.
   */
  public static String m_lookupHashForNonDefaultBucketArchiveSupportEnabled = "QdocHashesOCIByHashAndRevisionDID";
  public static String m_lookupHashOthersForDefaultBucket = "QdocHashesOCIOthersForDefaultBucket";
  public static String m_lookupHashOthersForNonDefaultBucket = "QdocHashesOCIOthersForNonDefaultBucket";
  public static String m_lookupHashdIDForDefaultBucket = "QdocHashesOCIdIDForDefaultBucket";
  public static String m_lookupHashdIDForNonDefaultBucket = "QdocHashesOCIdIDForNonDefaultBucket";
  public static String m_deleteHashdIDForDefaultBucket = "DdocHashesOCIdIDForDefaultBucket";
  public static String m_deleteHashdIDForNonDefaultBucket = "DdocHashesOCIdIDForNonDefaultBucket";
  /**
   * Merge (insert-or-update) statement behind insertOrUpdateRowInHashTable; m_upsertRenditions
   * plays the same role for the rendition table.
   */
  public static String m_mergeHash = "MdocHashesOCI";
  public static String m_upsertRenditions = "MRenditionMetadataOCI";
  public static String m_lookupRenditions = "QRenditionMetadataOCI";
  public static String m_deleteRenditions = "DRenditionMetadataOCI";
  
  /**
   * One-letter phase codes. The completed phase is S, and the retry phase shares R with STATE_RUN,
   * so phase values and state values must only be compared within their own group.
   */
  public static final String PHASE_MIGRATION = "M";
  
  public static final String PHASE_VERIFICATION = "V";
  
  public static final String PHASE_CLEANUP = "C";
  
  public static final String PHASE_RETRY = "R";
  
  public static final String PHASE_ABORT = "A";
  
  public static final String PHASE_COMPLETED = "S";
  
  /**
   * One-letter run-state codes; stopped is O, not the first letter of its name.
   */
  public static final String STATE_READY = "N";
  
  public static final String STATE_RUN = "R";
  
  public static final String STATE_PAUSE = "P";
  
  public static final String STATE_STOP = "O";
  
  public static final String STATE_DONE = "D";
  
  
  /**
   * Narrows a descriptor to BasicIdcFileDescriptor, whose cache and put methods the rest of this
   * class needs. Null passes through as null, and any other implementation fails at once with an
   * IllegalStateException naming its class.
   */
  public static BasicIdcFileDescriptor getDescriptorImpl(IdcFileDescriptor d)
  {
    if ((d != null) && (!(d instanceof BasicIdcFileDescriptor)))
    {
      String msg = String.format("IdcFileDescriptor %s is not an instanceof BasicIdcFileDescriptor", new Object[] { d.getClass() });
      throw new IllegalStateException(msg);
    }
    return d == null ? null : (BasicIdcFileDescriptor)d;
  }
  

  /**
   * Builds a throwaway Service over the given workspace and binder for code that needs a service
   * context outside a request. init must run before initDelegatedObjects. The service then acts as
   * the default admin user, whose name is also written to dUser in the binder's local data.
   */
  public static Service createDummyService(DataBinder binder, Workspace ws)
    throws DataException, ServiceException
  {
    Service s = new Service();
    s.init(ws, null, binder, new ServiceData());
    s.initDelegatedObjects();
    
    UserData userData = SecurityUtils.createDefaultAdminUserData();
    
    s.getBinder().putLocal("dUser", userData.m_name);
    s.setUserData(userData);
    return s;
  }
  
  public static String getObjectName(IdcFileDescriptor descriptor)
    throws DataException, ServiceException
  {
    String subRendition = getSubRendition(descriptor);
    Parameters metaData = (Parameters)descriptor.get("originalData");
    String revLabelObjectNameComponent = getRevisionLabelObjectNameComponent(metaData);
    String renditionObjectNameComponent = getRenditionObjectNameComponent(descriptor, subRendition, metaData);
    String objectName = getRequiredMetadataField(metaData, "dDocName") + revLabelObjectNameComponent + renditionObjectNameComponent;
    

    Report.trace("ociobjectstorage", "OCIObjectStorage Utils: objectName of format DocName_RevLabel_Rendition is " + objectName, null);
    return objectName;
  }
  
  /**
   * Deletes rendition-table rows matching ObjectName, the same key that renditionResultSetExists
   * and the insert helpers use; it runs on the workspace with no transaction handling of its own.
   */
  public static void deleteRenditionResultSetRow(Workspace ws, String objectName)
    throws DataException
  {
    Map map = new HashMap();
    map.put("ObjectName", objectName);
    Parameters params = new MapParameters(map);
    ws.execute(m_deleteRenditions, params);
  }
  
  /**
   * Reports whether the rendition table already has a row for the object name; only the presence
   * of a first row is checked.
   */
  public static boolean renditionResultSetExists(Workspace ws, String objectName) throws DataException
  {
    Map map = new HashMap();
    map.put("ObjectName", objectName);
    Parameters params = new MapParameters(map);
    ResultSet rset = ws.createResultSet(m_lookupRenditions, params);
    
    return rset.isRowPresent();
  }
  

  /**
   * Upserts a rendition-table row from an explicit rendition map, for callers that already hold
   * the rendition attributes. The parent keys come from coreProps, the object name and MD5 come
   * from the caller, and dLastAccessed is stamped with the current time in ODBC format.
   */
  public static void insertRowIntoRenditionTable(Workspace ws, Properties coreProps, Map renditionMap, String dID, String objectName, String md5Hash)
    throws DataException
  {
    Map insertMap = new HashMap();
    insertMap.put("dDocNameParent", coreProps.getProperty("dDocName"));
    insertMap.put("dRevisionIdParent", coreProps.getProperty("dRevisionID"));
    insertMap.put("dIDParent", dID);
    insertMap.put("ObjectName", objectName);
    
    insertMap.put("extRenditionName", renditionMap.get("extRenditionName"));
    insertMap.put("extRenditionDescription", renditionMap.get("extRenditionDescription"));
    insertMap.put("extRenditionOriginalName", renditionMap.get("extRenditionOriginalName"));
    insertMap.put("extRenditionType", renditionMap.get("extRenditionType"));
    insertMap.put("extRenditionSize", renditionMap.get("extRenditionSize"));
    insertMap.put("extRenditionHeight", renditionMap.get("extRenditionHeight"));
    insertMap.put("extRenditionWidth", renditionMap.get("extRenditionWidth"));
    insertMap.put("Md5Hash", md5Hash);
    
    Date dte = new Date();
    String dteStr = LocaleUtils.formatODBC(dte);
    insertMap.put("dLastAccessed", dteStr);
    Parameters insertParams = new MapParameters(insertMap);
    
    // If the connection already reports an open transaction, the write joins it and the caller
    // decides whether to commit or roll back; otherwise this method opens its own transaction and
    // must close it in finally.
    boolean isSuccessUpdate = false;
    boolean isInTrans = true;
    Map<String, String> state = new HashMap();
    ws.getConnectionState(state);
    isInTrans = ScriptUtils.convertObjectToBool(state.get("isInTransaction"), false);
    if (!isInTrans) {
      ws.beginTranEx(4);
    }
    try {
      ws.execute(m_upsertRenditions, insertParams);
      isSuccessUpdate = true;
    }
    catch (Throwable t) {
      // Any failure, including runtime errors, is traced and optionally warned about but never
      // propagated, so the upload that triggered it still counts as successful. Setting
      // SuppressOCIObjectStorageInsertWarnings silences the warning.
      Report.trace("ociobjectstorage", "Unable to update OCI Renditions table", null);
      if (!SharedObjects.getEnvValueAsBoolean("SuppressOCIObjectStorageInsertWarnings", false))
        Report.warning("ociobjectstorage", t, "csOCIUpdateCacheError", new Object[] { dID });
    } finally {
      // Only a transaction this method began is finished here; a failed write rolls it back
      // because isSuccessUpdate is still false.
      if (!isInTrans) {
        finishTran(isSuccessUpdate, ws);
      }
      
    }
  }
  

  /**
   * Same upsert as the map overload, but the attributes come from three sources: the rendition
   * name from metaData, description and original name from the matching ZIP_LIST row, and type,
   * size, height and width from the parsed extRenditionParams properties. dDocName and dRevisionID
   * are required in metaData.
   */
  public static void insertRowIntoRenditionTable(Workspace ws, Parameters metaData, Properties extRenditionParamsProps, Properties rowProps, String dID, String objectName, String md5Hash)
    throws DataException
  {
    Map insertMap = new HashMap();
    insertMap.put("dDocNameParent", getRequiredMetadataField(metaData, "dDocName"));
    insertMap.put("dRevisionIdParent", getRequiredMetadataField(metaData, "dRevisionID"));
    insertMap.put("dIDParent", dID);
    insertMap.put("ObjectName", objectName);
    
    insertMap.put("extRenditionName", metaData.get("extRenditionName"));
    insertMap.put("extRenditionDescription", rowProps.get("extRenditionDescription"));
    insertMap.put("extRenditionOriginalName", rowProps.get("extRenditionOriginalName"));
    insertMap.put("extRenditionType", extRenditionParamsProps.getProperty("type"));
    insertMap.put("extRenditionSize", extRenditionParamsProps.getProperty("filesize"));
    insertMap.put("extRenditionHeight", extRenditionParamsProps.getProperty("height"));
    insertMap.put("extRenditionWidth", extRenditionParamsProps.getProperty("width"));
    insertMap.put("Md5Hash", md5Hash);
    
    Date dte = new Date();
    String dteStr = LocaleUtils.formatODBC(dte);
    insertMap.put("dLastAccessed", dteStr);
    Parameters insertParams = new MapParameters(insertMap);
    
    // Same transaction rule as the other overload: join an open transaction, or else run and
    // finish one locally. Failures are logged and swallowed.
    boolean isSuccessUpdate = false;
    boolean isInTrans = true;
    Map<String, String> state = new HashMap();
    ws.getConnectionState(state);
    isInTrans = ScriptUtils.convertObjectToBool(state.get("isInTransaction"), false);
    if (!isInTrans) {
      ws.beginTranEx(4);
    }
    try {
      ws.execute(m_upsertRenditions, insertParams);
      isSuccessUpdate = true;
    }
    catch (Throwable t) {
      Report.trace("ociobjectstorage", "Unable to update OCI Renditions table", null);
      if (!SharedObjects.getEnvValueAsBoolean("SuppressOCIObjectStorageInsertWarnings", false))
        Report.warning("ociobjectstorage", t, "csOCIUpdateCacheError", new Object[] { dID });
    } finally {
      if (!isInTrans) {
        finishTran(isSuccessUpdate, ws);
      }
    }
  }
  
  /**
   * Upserts the hash-table row that links a content SHA-256 and bucket to a revision (dID) and to
   * the check-in whose object holds the bytes (dCheckinID). When dID equals dCheckinID the
   * revision owns the object; otherwise it shares another revision's upload.
   */
  public static void insertOrUpdateRowInHashTable(Workspace ws, String hash, String dID, String dCheckinID, String dRenditionID, long dFileSize, String md5Hash, String descStorageRule, String queryTitle, String bucketName) throws DataException
  {
    Map upsertMap = new HashMap();
    upsertMap.put("Hash", hash);
    upsertMap.put("dID", dID);
    upsertMap.put("dRenditionId", dRenditionID);
    upsertMap.put("dCheckinID", dCheckinID);
    
    Date dte = new Date();
    String dteStr = LocaleUtils.formatODBC(dte);
    upsertMap.put("dLastAccessed", dteStr);
    

    upsertMap.put("dFileSize", "" + dFileSize);
    upsertMap.put("Md5Hash", "" + md5Hash);
    upsertMap.put("OriginalStorageRule", descStorageRule);
    upsertMap.put("QueryTitle", queryTitle);
    upsertMap.put("BucketName", bucketName);
    Parameters upsertParams = new MapParameters(upsertMap);
    // Unlike the rendition inserts, a failure here is rethrown after logging, so the caller sees
    // it. A transaction opened here is rolled back first by the finally block.
    boolean isSuccessUpdate = false;
    Map<String, String> state = new HashMap();
    ws.getConnectionState(state);
    boolean isInTrans = ScriptUtils.convertObjectToBool(state.get("isInTransaction"), false);
    if (!isInTrans) {
      ws.beginTranEx(4);
    }
    try {
      ws.execute(m_mergeHash, upsertParams);
      isSuccessUpdate = true;
    }
    catch (Throwable t) {
      Report.trace("ociobjectstorage", "Unable to update OCI DocHashes table", null);
      if (!SharedObjects.getEnvValueAsBoolean("SuppressOCIObjectStorageInsertWarnings", false))
        Report.warning("ociobjectstorage", t, "csOCIUpdateCacheError", new Object[] { dID });
      throw t;
    } finally {
      if (!isInTrans) {
        finishTran(isSuccessUpdate, ws);
      }
    }
  }
  
  /**
   * Looks up existing hash rows for the content hash; storeInObjectStore reads the first column as
   * the check-in id that owns the object. The default bucket uses one lookup. A non-default bucket
   * uses the dID-aware lookup when the storage rule supports the archive tier, and the plain one
   * otherwise. getDescriptorStorageBucket may compute the bucket and cache it on the descriptor as
   * a side effect.
   */
  public static ResultSet hashResultSet(Workspace ws, String hash, BasicIdcFileDescriptor descriptor)
    throws DataException, ServiceException
  {
    String dID = descriptor.getProperty("dID");
    String storageRule = descriptor.getProperty("StorageRule");
    String storageBucket = getDescriptorStorageBucket(descriptor);
    Map map = new HashMap();
    map.put("Hash", hash);
    map.put("BucketName", storageBucket);
    map.put("dID", dID);
    
    String hashLookupQuery;
    if (storageBucket.equals(getDefaultBucketName()))
    {
      hashLookupQuery = m_lookupHashForDefaultBucket;
    }
    else
    {
      hashLookupQuery = hasArchiveStorageTierSupport(storageRule) ? m_lookupHashForNonDefaultBucketArchiveSupportEnabled : m_lookupHashForNonDefaultBucketArchiveSupportDisabled;
    }
    
    return ws.createResultSet(hashLookupQuery, new MapParameters(map));
  }
  

  /**
   * True only when the storage-rule table is loaded, has a row for the rule, and that row's
   * ArchiveStorageTierSupport parses as true. Every other case, including a missing table or rule,
   * yields false.
   */
  protected static boolean hasArchiveStorageTierSupport(String storageRuleName)
    throws DataException
  {
    DataResultSet storageRulesConfigRS = SharedObjects.getTable("OCIObjectStorage_StorageRulesConfiguration");
    if (storageRulesConfigRS != null)
    {
      int configRSStorageRuleNameIndex = storageRulesConfigRS.getFieldInfoIndex("StorageRule");
      List storageRuleRow = storageRulesConfigRS.findRow(configRSStorageRuleNameIndex, storageRuleName, 0, 0);
      if (storageRuleRow != null)
      {
        int configRSArchiveStorageTierSupportIndex = storageRulesConfigRS.getFieldInfoIndex("ArchiveStorageTierSupport");
        return StringUtils.convertToBool((String)storageRuleRow.get(configRSArchiveStorageTierSupportIndex), false);
      }
    }
    
    return false;
  }
  
  /**
   * A rule counts as an object-storage rule only if it has a row in the storage-rule configuration
   * table; when no table is loaded, every rule is rejected.
   */
  protected static boolean isObjectStorageRule(String storageRuleName) {
    DataResultSet storageRulesConfigRS = SharedObjects.getTable("OCIObjectStorage_StorageRulesConfiguration");
    if (storageRulesConfigRS != null)
    {
      int configRSStorageRuleNameIndex = storageRulesConfigRS.getFieldInfoIndex("StorageRule");
      List storageRuleRow = storageRulesConfigRS.findRow(configRSStorageRuleNameIndex, storageRuleName, 0, 0);
      return storageRuleRow != null;
    }
    
    return false;
  }
  
  /**
   * Runs the Others hash lookup with Hash, BucketName and dID bound. The query variant depends on
   * whether bucketName is the default bucket, so bucketName must be non-null.
   */
  public static ResultSet hashResultSetOthers(Workspace ws, String hash, String dID, String bucketName)
    throws DataException, ServiceException
  {
    Map map = new HashMap();
    map.put("Hash", hash);
    map.put("BucketName", bucketName);
    map.put("dID", dID);
    Parameters params = new MapParameters(map);
    
    String query = bucketName.equals(getDefaultBucketName()) ? m_lookupHashOthersForDefaultBucket : m_lookupHashOthersForNonDefaultBucket;
    
    return ws.createResultSet(query, params);
  }
  /**
   * Deletes the hash rows for a revision's rendition in a bucket, choosing the default- or
   * non-default-bucket statement. It runs on the workspace without transaction handling of its
   * own.
   */
  public static void deleteHashResultSetdID(Workspace ws, String dID, String dRenditionId, String bucketName) throws DataException, ServiceException
  {
    Map map = new HashMap();
    map.put("dID", dID);
    map.put("BucketName", bucketName);
    map.put("dRenditionId", dRenditionId);
    Parameters params = new MapParameters(map);
    
    String query = bucketName.equals(getDefaultBucketName()) ? m_deleteHashdIDForDefaultBucket : m_deleteHashdIDForNonDefaultBucket;
    
    ws.execute(query, params);
  }
  /**
   * Reads the hash rows for one revision's rendition in a bucket, with the same bucket-based query
   * choice as deleteHashResultSetdID.
   */
  public static ResultSet hashResultSetdID(Workspace ws, String dID, String dRenditionId, String bucketName)
    throws DataException, ServiceException
  {
    Map map = new HashMap();
    map.put("dID", dID);
    map.put("BucketName", bucketName);
    map.put("dRenditionId", dRenditionId);
    Parameters params = new MapParameters(map);
    
    String query = bucketName.equals(getDefaultBucketName()) ? m_lookupHashdIDForDefaultBucket : m_lookupHashdIDForNonDefaultBucket;
    
    return ws.createResultSet(query, params);
  }
  
  /**
   * Ends a transaction opened by one of the insert helpers: commit on success, roll back
   * otherwise.
   */
  protected static void finishTran(boolean isSuccess, Workspace ws)
    throws DataException
  {
    if (isSuccess)
      ws.commitTran();
    else
      ws.rollbackTran();
  }
  
  /**
   * Takes a long-term lock on the ociobjectstorage/ocimigration folder under the app data
   * directory and returns false when the lock is not obtained. A true result must be paired with
   * releaseOCIMigrationFolderLock.
   */
  public static boolean getOCIMigrationFolderLock() throws ServiceException {
    String migrationDir = DirectoryLocator.getAppDataDirectory() + "ociobjectstorage/ocimigration";
    boolean reserveLongTermLock = FileUtils.reserveLongTermLock(migrationDir, "ociobjectstorage", "ociobjectstorage", 0L, true);
    if (reserveLongTermLock) {
      Report.trace("ociobjectstorage", "Got lock on OCI Migration folder.", null);
    }
    return reserveLongTermLock;
  }
  
  public static void releaseOCIMigrationFolderLock() {
    String migrationDir = DirectoryLocator.getAppDataDirectory() + "ociobjectstorage/ocimigration";
    FileUtils.releaseLongTermLock(migrationDir, "ociobjectstorage", "ociobjectstorage");
  }
  
  /**
   * Copies in to out in 32 KB reads and feeds every chunk to both an MD5 and a SHA-256 digest, so
   * one pass yields the copy and both checksums. Returns the pair as (MD5 hex, SHA-256 hex), in
   * that order.
   */
  public static Tuples.Pair<String, String> pipeStreamGetBothChecksums(InputStream in, boolean closeIS, OutputStream out, boolean closeOS) throws IOException
  {
    String algorithm1 = "MD5";
    String algorithm2 = "SHA-256";
    String md5hash = null;
    String sha256Hash = null;
    Tuples.Pair<byte[], byte[]> digestPair = null;
    byte[] buffer = new byte[32768];
    int count = 0;
    MessageDigest md5Digest = null;
    MessageDigest sha256Digest = null;
    try {
      md5Digest = MessageDigest.getInstance(algorithm1);
      sha256Digest = MessageDigest.getInstance(algorithm2);
      while ((count = in.read(buffer)) != -1) {
        out.write(buffer, 0, count);
        md5Digest.update(buffer, 0, count);
        sha256Digest.update(buffer, 0, count);
      }
      // Flushed before digesting, so all bytes are written out even when closeOS is false.
      out.flush();
      digestPair = new Tuples.Pair(md5Digest.digest(), sha256Digest.digest());
      return new Tuples.Pair(LibraryServerIOUtilities.toHex(digestPair.getValue0()), LibraryServerIOUtilities.toHex(digestPair.getValue1()));

    }
    catch (NoSuchAlgorithmException e)
    {
      throw new Error("MD5 Algorithm not available", e);
    } finally {
      // The nested finally closes the output even if closing the input throws; each stream is
      // closed only when its flag asks for it.
      try {
        if ((closeIS) && (in != null)) {
          in.close();
        }
      } finally {
        if ((closeOS) && (out != null))
          out.close();
      }
    }
  }
  
  /**
   * Stores a file for a descriptor and returns true when the object exists afterwards, whether
   * reused or newly uploaded. Core renditions are named sha256-dID and deduplicated through the
   * hash table. Sub-renditions get the readable getObjectName name and, for directory renditions,
   * a rendition-table row. Callers may pass precomputed checksums and metadata in args, and the
   * descriptor is updated with FILE_SIZE, fileSize and the final OCIObjectName.
   */
  public static boolean storeInObjectStore(IdcFileDescriptor descriptor, File source, Map args, DataBinder binder, long fileSize, ExecutionContext cxt)
    throws ServiceException, DataException, IOException
  {
    BasicIdcFileDescriptor d = getDescriptorImpl(descriptor);
    
    Workspace ws = (Workspace)descriptor.get("Workspace");
    
    String objectName = null;
    String originalObjectName = null;
    ObjectStorageClientImpl client = (ObjectStorageClientImpl)ObjectStorageClientProvider.getClient();
    
    boolean objectDeletedFromOCI = false;
    
    // Unreadable sources are rejected before any database write or upload.
    if (!LibraryServerIOUtilities.canReadFile(source)) {
      throw new DataException(String.format("An invalid source file \"%s\" was specified", new Object[] { source }));
    }
    
    boolean isPrimaryFile = isPrimaryFileRenditionDescriptor(descriptor);
    String queryTitle = null;
    String originalStorageRule = null;
    if (args != null) {
      queryTitle = (String)args.get("QueryTitle");
      originalStorageRule = (String)args.get("OriginalStorageRule");
    }
    // Recorded on the descriptor so that getFileSizeIfAvailableFromDescriptor can answer later
    // without touching the file.
    d.putCacheValue("fileSize", String.valueOf(fileSize));
    d.put("FILE_SIZE", Long.valueOf(fileSize));
    
    String bucketName = getDescriptorStorageBucket(d);
    String sourceChecksumHexEncoded = null;
    String sourceSha256CheckSum = null;
    
    if (!isSubRenditionDescriptor(d))
    {
      if (args != null) {
        sourceSha256CheckSum = (String)args.get("sourceSha256CheckSum");
        sourceChecksumHexEncoded = (String)args.get("md5checksum");
      }
      // Checksums from args are used only when the SHA-256 is present. If it is absent, both
      // checksums are recomputed from the file, replacing any md5checksum that was passed.
      if (sourceSha256CheckSum == null) {
        Tuples.Pair<String, String> docChecksums = LibraryServerIOUtilities.getMD5AndSHA256Checksums(source);
        sourceChecksumHexEncoded = docChecksums.getValue0();
        sourceSha256CheckSum = docChecksums.getValue1();
      }
      
      // Default name for a new upload; for example, hash ab12 and dID 500 give ab12-500.
      objectName = sourceSha256CheckSum + "-" + d.getProperty("dID");
      
      ResultSet rset = hashResultSet(ws, sourceSha256CheckSum, d);
      
      // A hit means identical content is already stored. The first column is the check-in whose
      // object holds it, so this revision gets its own hash row pointing at that check-in, and the
      // name to check becomes hash-checkinId, for example ab12-400.
      if (rset.isRowPresent()) {
        String checkinId = rset.getStringValue(0);
        
        insertOrUpdateRowInHashTable(ws, sourceSha256CheckSum, d.getProperty("dID"), checkinId, d.getProperty("RenditionId.path"), fileSize, sourceChecksumHexEncoded, originalStorageRule, queryTitle, getDescriptorStorageBucket(d));
        
        originalObjectName = objectName;
        
        objectName = sourceSha256CheckSum + "-" + checkinId;
        
        boolean objectExists = false;
        // When the matching row is this revision's own, the object is taken to exist without a
        // remote call; otherwise a HEAD request with the configured retry strategy checks for it.
        if (checkinId.equals(d.getProperty("dID"))) {
          objectExists = true;
        }
        else {
          objectExists = ObjectStorageGenericUtilities.objectExists(client.getSession(), client.getConfig(), client.getConfig().getRetryStrategyHeadGet(), bucketName, objectName);
        }
        
        // Reuse path: the descriptor keeps this revision's own name (hash-dID) in OCIObjectName,
        // and nothing is uploaded.
        if (objectExists)
        {

          d.putCacheValue("OCIObjectName", originalObjectName);
          return true;
        }
        // The database points at an object the store no longer reports, so the upload below
        // recreates it under the shared name hash-checkinId. The flag stops the hash row from
        // being written again after the upload, since it was already updated above.
        objectDeletedFromOCI = true;
        // Thrown and caught only to trace the current call stack
        try {
          throw new ServiceException("Parent Object " + objectName + " not found in OCI. Creating the object. ");
        }
        catch (ServiceException e)
        {
          Report.trace("ociobjectstorage", "Debug dump of current call stack", e);
        }
      }
    }
    else {
      // Sub-rendition path: the object name is readable rather than hash-based, and only the MD5
      // is needed, taken from args or computed from the file.
      objectName = getObjectName(descriptor);
      
      String subRendition = getSubRendition(descriptor);
      if (args != null) {
        sourceChecksumHexEncoded = (String)args.get("md5checksum");
      }
      if (sourceChecksumHexEncoded == null) {
        sourceChecksumHexEncoded = LibraryServerIOUtilities.getMD5Checksum(source);
      }
      // Directory (D) sub-renditions are also recorded in the rendition table, from the supplied
      // renditionMap when there is one, or else from the matching ZIP_LIST row in the metadata's
      // default values.
      if ("D".equals(subRendition)) {
        Parameters metaData = (Parameters)descriptor.get("originalData");
        String extRenditionName = metaData.get("extRenditionName");
        
        if ((args != null) && (args.get("renditionMap") != null)) {
          Map renditionMap = (Map)args.get("renditionMap");
          Properties coreProps = new Properties();
          coreProps.setProperty("dDocName", d.getProperty("dDocName"));
          coreProps.setProperty("dRevisionID", d.getProperty("dRevisionID"));
          insertRowIntoRenditionTable(ws, coreProps, renditionMap, d.getProperty("dID"), objectName, sourceChecksumHexEncoded);
        }
        else {
          Properties rowProps = null;
          // The ZIP_LIST row is found by a case-insensitive match of extRenditionName against the
          // row's own extRenditionName; the scan breaks on the match, leaving rowProps on that
          // row.
          if ((metaData instanceof MapParameters)) {
            MapParameters mapMetaData = (MapParameters)metaData;
            DataBinder defaultValuesBinder = (DataBinder)mapMetaData.m_defaultValues;
            Enumeration en = defaultValuesBinder.getResultSetList();
            while (en.hasMoreElements()) {
              String name = (String)en.nextElement();
              ResultSet rset = defaultValuesBinder.getResultSet(name);
              if ((name.equalsIgnoreCase("ZIP_LIST")) && ((rset instanceof DataResultSet)) && (rset.isRowPresent()))
              {
                DataResultSet drset = (DataResultSet)rset;
                drset.first();
                while (drset.isRowPresent()) {
                  rowProps = drset.getCurrentRowProps();
                  
                  if (((String)rowProps.get("extRenditionName")).equalsIgnoreCase(extRenditionName)) {
                    break;
                  }
                  rowProps = null;
                  drset.next();
                }
              }
            }
          }
          

          // extRenditionParams is a comma-separated key=value list with backslash escapes; for
          // example, type=image,filesize=2048 yields type and filesize properties. When no
          // ZIP_LIST row was read, the properties stay empty.
          Properties rendParamsProps = new Properties();
          if (rowProps != null)
          {

            String extRenditionParams = (String)rowProps.get("extRenditionParams");
            StringUtils.parsePropertiesEx(rendParamsProps, extRenditionParams, ',', '\\', '=');
          }
          


          // Only renditions flagged serverAdded are recorded, and the manifest.hda file is always
          // excluded; empty properties therefore record nothing.
          boolean isServerAdded = StringUtils.convertToBool(rendParamsProps.getProperty("serverAdded"), false);
          if ((isServerAdded) && (!"manifest.hda".equals(metaData.get("extRenditionPath")))) {
            insertRowIntoRenditionTable(ws, metaData, rendParamsProps, rowProps, d.getProperty("dID"), objectName, sourceChecksumHexEncoded);
          }
        }
      }
    }
    



    // The MD5 is sent base64-encoded for the upload's integrity check and kept hex-encoded in the
    // opc-meta-md5 metadata. A LinkedHashMap keeps the headers in insertion order.
    String sourceChecksumBase64Encoded = LibraryServerIOUtilities.convertHexEncodedToBase64Encoded(sourceChecksumHexEncoded);
    Map<String, String> customHeaders = new LinkedHashMap();
    customHeaders.put("opc-meta-filesize", "" + fileSize);
    customHeaders.put("opc-meta-md5", sourceChecksumHexEncoded);
    
    // Sub-renditions always use the default tier; core renditions use their own StorageTier unless
    // it is empty.
    String storageTier = d.getProperty("StorageTier");
    if ((StringUtils.isNullOrEmpty(storageTier)) || (isSubRenditionDescriptor(d))) {
      storageTier = d.getProperty("DefaultStorageTier");
    }
    
    UploadStrategy strategy = null;
    
    // Multipart is chosen only for primary files, only when it is enabled in the client config,
    // and only when the segment-size resolver returns a positive size for this file size.
    // Everything else is a single PUT of bytes 0 to source.length().
    if ((isPrimaryFile) && (client.getConfig().isMultipartUploadsEnabled()) && (client.getConfig().getMultipartSegmentSizeResolver().getSegmentSize(fileSize) > 0L))
    {
      strategy = UploadStrategy.MULTIPART;
    }
    else {
      strategy = UploadStrategy.SINGLE_UPLOAD;
    }
    
    String contentType = null;
    
    if (contentType != null) {
      customHeaders.put("Content-Type", contentType);
    }
    
    // Caller-supplied hash metadata is attached only when both the algorithm and the value are
    // non-empty, so a half-specified pair is dropped.
    if (args != null) {
      String hashAlgorithm = (String)args.get("opc-meta-hashalgorithm");
      String hashValue = (String)args.get("opc-meta-hashvalue");
      if ((hashAlgorithm != null) && (hashAlgorithm.length() > 0) && (hashValue != null) && (hashValue.length() > 0)) {
        customHeaders.put("opc-meta-hashalgorithm", hashAlgorithm);
        customHeaders.put("opc-meta-hashvalue", hashValue);
      }
    }
    
    ExecutorService threadPool = client.getThreadPool();
    UploadResult result = new UploadResult();
    try {
      if (strategy.equals(UploadStrategy.SINGLE_UPLOAD)) {
        Report.trace("ociobjectstorage", String.format("Storing %s in object storage bucket %s and storage tier %s supplying custom metadata %s", new Object[] { objectName, bucketName, storageTier, customHeaders }), null);
        
        result = ObjectStorageUploadUtilities.createObjectFromFile(client.getSession(), client.getConfig(), client.getConfig().getRetryStrategyPutPost(), bucketName, objectName, storageTier, source, 0L, source.length(), sourceChecksumBase64Encoded, false, customHeaders, result);

      }
      else if (strategy.equals(UploadStrategy.MULTIPART)) {
        Report.trace("ociobjectstorage", String.format("Storing %s using multipart upload in object storage bucket %s and storage tier %s supplying custom metadata %s", new Object[] { objectName, bucketName, storageTier, customHeaders }), null);
        

        Map<String, String> segmentPartCustomHeaders = new LinkedHashMap();
        
        result = ObjectStorageUploadUtilities.createObjectFromFileUsingMultipartMultiThreaded(client.getSession(), client.getConfig(), client.getConfig().getRetryStrategyPutPost(), bucketName, objectName, storageTier, false, source, threadPool, true, customHeaders, segmentPartCustomHeaders, result);
      }
    }
    catch (Exception e)
    {
      // IO and service errors pass through unchanged. Object-storage errors are traced in detail
      // and turned into a localized store error, and anything else is wrapped in a
      // ServiceException.
      if (((e instanceof IOException)) || ((e instanceof ServiceException)))
        throw e;
      if ((e instanceof ObjectStorageException)) {
        ObjectStorageException ex = (ObjectStorageException)e;
        Report.trace("ociobjectstorage", ex.toStringForLocalTracing(true), null);
        throw new ServiceException(null, -1, "!csOCIObjectStorageStoreError", new Object[] { ex.getMessage() });
      }
      throw new ServiceException(e);
    }
    
    // On success the final object name is cached on the descriptor. Inside a file-store
    // transaction, bucket/object is also queued for deletion if that transaction rolls back.
    if (result.isUploadSuccess()) {
      d.putCacheValue("OCIObjectName", objectName);
      
      String txId = ObjectStorageTransactionManager.getTransactionId(cxt);
      if (txId != null) {
        ObjectStorageTransactionManager.addToDeletesOnRollbackList(txId, bucketName + "/" + objectName);
      }
      
      // For core renditions, a new upload gets a hash row owned by this revision (dCheckinID
      // equals dID). A recreated shared object already had its row written, so instead the
      // descriptor is pointed back at this revision's own name, hash-dID.
      if (!isSubRenditionDescriptor(d))
      {
        if (!objectDeletedFromOCI) {
          insertOrUpdateRowInHashTable(ws, sourceSha256CheckSum, d.getProperty("dID"), d.getProperty("dID"), d.getProperty("RenditionId.path"), fileSize, sourceChecksumHexEncoded, originalStorageRule, queryTitle, bucketName);
        }
        else
        {
          d.putCacheValue("OCIObjectName", originalObjectName);
        }
      }
      // The MD5, the ETag and the request id are handed back through the binder's local data
      // whenever the upload result provides them.
      if (binder != null) {
        binder.putLocal("ociosMD5Metadata", sourceChecksumHexEncoded);
        if (result.getETag() != null) {
          binder.putLocal("ociosETag", result.getETag());
        }
        if (result.getOpcRequestId() != null) {
          binder.putLocal("ociosOpcRequestId", result.getOpcRequestId());
        } }
      return result.isUploadSuccess();
    }
    

    // Reached when the upload utility reports no success without throwing.
    return false;
  }
  
  /**
   * Rejects sizes over the limits, checked in this order: the temporary-object limit, applied on
   * every call; then the general object limit, with a message that differs for primary and
   * non-primary files; then a fixed ceiling. The limits come from a config built from defaults on
   * each call.
   */
  public static void validateFileSize(boolean isPrimaryFile, long fileSize)
    throws ServiceException
  {
    boolean isTempContent = true;
    
    ObjectStorageClientConfig config = ObjectStorageClientConstructionUtils.createObjectStorageClientConfigFromDefaults();
    
    if ((isTempContent) && (fileSize > config.getMaxTempObjectSize())) {
      Report.trace("ociobjectstorage", "File Size " + fileSize + " exceeds max temp object size " + config.getMaxTempObjectSize(), null);
      String msg = LocaleUtils.encodeMessage("csOCIObjectStorageChunkExceedsMaxObjectSize", null);
      throw new ServiceException(-1, msg);
    }
    
    if ((!isPrimaryFile) && (fileSize > config.getMaxObjectSize())) {
      Report.trace("ociobjectstorage", "File Size " + fileSize + " for non-primary file exceeds max  object size " + config.getMaxObjectSize(), null);
      
      String msg = LocaleUtils.encodeMessage("csOCIObjectStorageObjectSizeExceedsMaxObjectSize", null, Long.valueOf(fileSize), Long.valueOf(config.getMaxObjectSize()));
      
      throw new ServiceException(-1, msg);
    }
    
    if ((isPrimaryFile) && (fileSize > config.getMaxObjectSize())) {
      Report.trace("ociobjectstorage", "OCIObjectStorage Implementor: fileSize exceeds config MaxObjectSize " + config.getMaxObjectSize(), null);
      
      String msg = LocaleUtils.encodeMessage("csOCIObjectStorageObjectPrimaryFileSizeExceedsMaxObjectSize", null, Long.valueOf(fileSize), Long.valueOf(config.getMaxObjectSize()));
      
      throw new ServiceException(-1, msg);
    }
    
    // Fixed ceiling that does not depend on configuration; the same figure is reported in the
    // message.
    if (fileSize > ObjectStorageClientConfig.OCI_OBJECT_STORAGE_MAX_OBJECT_SIZE) {
      Report.trace("ociobjectstorage", "OCIObjectStorage Implementor: fileSize exceeds ObjectStorageClientConfig MaxObjectSize 10995116277760", null);
      
      String msg = LocaleUtils.encodeMessage("csOCIObjectStorageObjectSizeExceedsOCIObjectStorageMaxObjectSize", null, Long.valueOf(fileSize), Long.valueOf(ObjectStorageClientConfig.OCI_OBJECT_STORAGE_MAX_OBJECT_SIZE));
      
      throw new ServiceException(-1, msg);
    }
  }
  
  /**
   * Creates the bucket when the client reports it absent and ignores a null or empty name. A
   * creation failure surfaces as a localized ServiceException naming the bucket, without the
   * underlying exception attached.
   */
  public static void createBucketIfMissing(String bucketName)
    throws DataException, ServiceException
  {
    if (!StringUtils.isNullOrEmpty(bucketName)) {
      ObjectStorageClientImpl client = null;
      client = (ObjectStorageClientImpl)ObjectStorageClientProvider.getClient();
      if (!client.bucketExists(bucketName))
        try {
          Report.trace("ociobjectstorage", String.format("Creating bucket %s", new Object[] { bucketName }), null);
          client.createBucket(bucketName);
        }
        catch (Exception e)
        {
          throw new ServiceException(-96, LocaleUtils.encodeMessage("wwFsOCIObjectStorageBucketCreationFailed", null, bucketName));
        }
    }
  }
  
  /**
   * The rendition checks compare getRenditionId, which reads RenditionId first and
   * RenditionId.path second, against fixed ids.
   */
  public static boolean isPrimaryFileRenditionDescriptor(IdcFileDescriptor desc) throws DataException
  {
    return "primaryFile".equals(getRenditionId(desc));
  }
  
  /**
   * Only a Boolean TRUE stored under IS_TEMP_CHUNK counts; a string value does not.
   */
  public static boolean isTempChunkDescriptor(IdcFileDescriptor desc)
  {
    return Boolean.TRUE.equals(desc.get("IS_TEMP_CHUNK"));
  }
  
  public static boolean isAlternateFileRenditionDescriptor(IdcFileDescriptor desc) throws DataException
  {
    return "alternateFile".equals(getRenditionId(desc));
  }
  
  public static boolean isWebViewableRenditionDescriptor(IdcFileDescriptor desc) throws DataException
  {
    return "webViewableFile".equals(getRenditionId(desc));
  }
  
  /**
   * Any rendition id starting with rendition is a sub-rendition; for example, rendition:T yields
   * T, while primaryFile yields an empty string.
   */
  public static boolean isSubRenditionDescriptor(IdcFileDescriptor desc)
  {
    return !getSubRendition(desc).isEmpty();
  }
  
  /**
   * Creates an empty temp file in the vault temp directory with a random ten-digit suffix from
   * 1000000000 to 1999999999, for example ociobjectstorage_download_1234567890.tmp. The file is
   * scheduled for deletion when the JVM exits.
   */
  public static File createTempFileForDownloadStreaming() throws IOException
  {
    String tempDir = LegacyDirectoryLocator.getVaultTempDirectory();
    String tempFilePath = tempDir + (tempDir.endsWith("/") ? "" : "/") + "ociobjectstorage_download_" + ThreadLocalRandom.current().nextInt(1000000000, 2000000000) + ".tmp";
    
    File tempFile = new File(tempFilePath);
    tempFile.createNewFile();
    tempFile.deleteOnExit();
    return tempFile;
  }
  
  /**
   * Upload counterpart of createTempFileForDownloadStreaming. A null tempDir means the vault temp
   * directory, and a missing trailing slash is added.
   */
  public static File createTempFileForUploadStreaming(String tempDir)
    throws IOException
  {
    if (tempDir == null) {
      tempDir = LegacyDirectoryLocator.getVaultTempDirectory();
    }
    
    String tempFilePath = tempDir + (tempDir.endsWith("/") ? "" : "/") + "ociobjectstorage_upload_" + ThreadLocalRandom.current().nextInt(1000000000, 2000000000) + ".tmp";
    
    File tempFile = new File(tempFilePath);
    tempFile.createNewFile();
    tempFile.deleteOnExit();
    return tempFile;
  }
  
  public static File createTempFileForUploadStreaming() throws IOException
  {
    return createTempFileForUploadStreaming(null);
  }
  
  /**
   * Returns the size that storeInObjectStore stored under FILE_SIZE as a Long, or the given
   * default when none was recorded.
   */
  public static long getFileSizeIfAvailableFromDescriptor(IdcFileDescriptor desc, long defaultIfNotPresent)
  {
    Long value = (Long)desc.get("FILE_SIZE");
    return value != null ? value.longValue() : defaultIfNotPresent;
  }
  
  /**
   * Reads the rendition name and aux type from system-level parameters and delegates to the string
   * overload.
   */
  public static String getStoragePrefix(Parameters param) throws DataException
  {
    String renditionName = param.getSystem("extRenditionName");
    String auxRenditionType = param.getSystem("AuxRenditionType");
    return getStoragePrefix(renditionName, auxRenditionType); }
  
  /**
   * Directory-rendition prefix used in object names, D by default. When the rendition is not
   * manifest and an aux type is given, the DirectoryRenditionStorageMap row whose first column
   * equals the aux type supplies column 1 instead. An unknown type or a missing table keeps D.
   */
  public static String getStoragePrefix(String renditionName, String auxRenditionType) {
    String prefix = "D";
    if ((renditionName != null) && (!renditionName.equals("manifest")) && (auxRenditionType != null) && (auxRenditionType.length() > 0))
    {
      DataResultSet dRendStorageMap = SharedObjects.getTable("DirectoryRenditionStorageMap");
      if (dRendStorageMap != null) {
        Vector map = dRendStorageMap.findRow(0, auxRenditionType);
        if (map != null) {
          prefix = (String)map.get(1);
        }
      }
    }
    Report.trace("ociobjectstorage", "Dir rendition storage prefix: " + prefix + "; for renditionName: " + renditionName + "; auxType: " + auxRenditionType, null);
    

    return prefix;
  }
  
  /**
   * Uses the separator from OCIObjectStorageRevisionSeperator, or an underscore when it is unset,
   * followed by the required revision label lower-cased with US rules so that the name does not
   * vary with the server locale.
   */
  private static String getRevisionLabelObjectNameComponent(Parameters metaData)
    throws DataException
  {
    String revLabel = getRequiredMetadataField(metaData, "dRevLabel");
    String revSep = SharedObjects.getEnvironmentValue("OCIObjectStorageRevisionSeperator");
    return (revSep == null ? "_" : revSep) + revLabel.toLowerCase(Locale.US);
  }
  
  /**
   * Null and empty values are both treated as missing and raise a localized DataException naming
   * the field.
   */
  private static String getRequiredMetadataField(Parameters metaData, String field)
    throws DataException
  {
    String value = metaData.get(field);
    if ((value == null) || (value.length() == 0)) {
      String msg = LocaleUtils.encodeMessage("csRequiredFieldMissing2", null, field);
      throw new DataException(msg);
    }
    return value;
  }
  
  /**
   * RenditionId wins over RenditionId.path. With neither present the id is empty, which every
   * is-rendition check treats as no match.
   */
  public static String getRenditionId(IdcFileDescriptor desc) {
    return desc.get("RenditionId") != null ? desc.getProperty("RenditionId") : desc.get("RenditionId.path") != null ? desc.getProperty("RenditionId.path") : "";
  }
  
  public static String getSubRendition(IdcFileDescriptor desc)
  {
    return getSubRendition(getRenditionId(desc));
  }
  
  /**
   * Skips rendition plus one separator character; for example, rendition:web becomes web.
   */
  private static String getSubRendition(String renditionId) {
    return renditionId.startsWith("rendition") ? renditionId.substring("rendition".length() + 1) : "";
  }
  
  /**
   * Reads OCIObjectStorageDefaultBucket from the Name/Value config table; an absent or empty value
   * is a configuration error.
   */
  public static String getDefaultBucketName()
    throws DataException, ServiceException
  {
    DataResultSet configParameters = SharedObjects.getTable("OCIObjectStorage_Config");
    String defaultBucketName = ResultSetUtils.findValue(configParameters, "Name", "OCIObjectStorageDefaultBucket", "Value");
    
    if (StringUtils.isNullOrEmpty(defaultBucketName)) {
      throw new ServiceException("!csUndefinedBucketName");
    }
    return defaultBucketName;
  }
  
  /**
   * Falls back to the default bucket, with a trace, when no temporary-object bucket is configured.
   */
  public static String getDefaultTempObjectBucketName() throws DataException, ServiceException {
    DataResultSet configParameters = SharedObjects.getTable("OCIObjectStorage_Config");
    String defaultTempObjectBucketName = ResultSetUtils.findValue(configParameters, "Name", "OCIObjectStorageTempObjectDefaultBucket", "Value");
    
    if (StringUtils.isNullOrEmpty(defaultTempObjectBucketName)) {
      Report.trace("ociobjectstorage", "Inside getDefaultTempObjectBucketName: Temporary object bucket is not configured, using default storage bucket as temporary object storage", null);
      defaultTempObjectBucketName = getDefaultBucketName();
    }
    return defaultTempObjectBucketName;
  }
  
  /**
   * Resolves the bucket lazily on first use and caches it on the descriptor, so later calls just
   * read the property.
   */
  public static String getDescriptorStorageBucket(BasicIdcFileDescriptor desc) throws DataException, ServiceException
  {
    if (desc.getProperty("StorageBucket") == null) {
      computeStorageBucketAndDefaultTier(desc);
    }
    return desc.getProperty("StorageBucket");
  }
  
  /**
   * Same lazy computation for the tier. When no rule row supplies a tier the property stays unset,
   * so each call recomputes and returns null.
   */
  public static String getDescriptorDefaultStorageTier(BasicIdcFileDescriptor desc) throws DataException, ServiceException
  {
    if (desc.getProperty("DefaultStorageTier") == null) {
      computeStorageBucketAndDefaultTier(desc);
    }
    return desc.getProperty("DefaultStorageTier");
  }
  
  /**
   * Restores the primary, web-viewable and alternate objects of the current docInfo row from
   * archive for the given number of hours. Zero or negative hours mean the configured default (240
   * if unset); more than 240 is rejected before any work is done.
   */
  public static void restoreRevisionFromArchive(DataResultSet docInfo, int hours)
    throws DataException, ServiceException
  {
    if (hours <= 0) {
      hours = SharedObjects.getEnvironmentInt("OCIObjectStorageDefaultRestoreHours", OBJECTSTORAGE_CONFIG_DEFAULT_RESTORE_HOURS);
    }
    else if (hours > 240) {
      String errMsg = LocaleUtils.encodeMessage("csOCIObjectStorageRestoreHoursOutOfRange", null);
      throw new ServiceException(-96, errMsg);
    }
    
    Properties props = ResultSetUtils.getCurrentRowProps(docInfo);

    String dID = props.getProperty("dID");
    
    ExecutionContext cxt = new ExecutionContextAdaptor();
    JaldeTro fs = JaldeTroLoader.initFileStore(cxt);
    
    // Renditions can share one stored object, so each storageObject is restored only once. A
    // failure does not stop the loop: only the last error is kept, and it is thrown after the
    // remaining renditions have been attempted.
    HashSet<String> restoredObjects = new HashSet();
    Exception lastException = null;
    String lastErrMsg = "";
    
    for (String renditionId : new String[] { "primaryFile", "webViewableFile", "alternateFile" })
    {
      PropParameters fileParams = new PropParameters(props);
      props.put("RenditionId", renditionId);
      
      BasicIdcFileDescriptor desc = (BasicIdcFileDescriptor)fs.createDescriptor(fileParams, null, cxt);
      String storageObject = desc.getCacheProperty("storageObject");
      
      // Only descriptors whose cache says the file exists are restored.
      if ((desc != null) && (StringUtils.convertToBool(desc.getCacheProperty("fileExists"), false)) && (!restoredObjects.contains(storageObject))) {
        try
        {
          ObjectStorageProvider.restoreRendition(desc, hours);
          restoredObjects.add(storageObject);
        }
        catch (Exception e) {
          if ((e instanceof ObjectStorageException)) {
            ObjectStorageException ex = (ObjectStorageException)e;
            Report.trace("ociobjectstorage", ex.toStringForLocalTracing(true), null);
            // A 400 with NotArchivedObject gets a nested message saying the object is not
            // archived; other failures get the generic restore error.
            if ((ex.getHttpStatusCode() == 400) && (ex.getOciErrorCode().equals("NotArchivedObject"))) {
              String nestedMsg = LocaleUtils.encodeMessage("csOCIObjectNotArchived", null);
              lastErrMsg = LocaleUtils.encodeMessage("csOCIObjectStorageRestoreError", null, new Object[] { nestedMsg });
              Report.error("ociobjectstorage", lastErrMsg, ex);
              lastException = ex;
            } else {
              lastErrMsg = LocaleUtils.encodeMessage("csOCIObjectStorageRestoreError", null, new Object[0]);
              Report.error("ociobjectstorage", lastErrMsg, ex);
              lastException = ex;
            }
          } else {
            lastErrMsg = LocaleUtils.encodeMessage("csOCIObjectStorageRestoreError", null, new Object[0]);
            Report.error("ociobjectstorage", lastErrMsg, e);
            lastException = e;
          }
        }
      }
    }
    // Wraps the last failure in a revision-level error naming dID, with the last per-rendition
    // message nested inside.
    if (lastException != null)
    {
      String errMsg = LocaleUtils.encodeMessage("csOCIObjectStorageRevRestoreFailed", lastErrMsg, new Object[] { dID });
      throw new ServiceException(-1, errMsg, lastException);
    }
  }
  
  /**
   * Checks a move before any object is touched. The rule (destinationStorageRule, or else the
   * row's xStorageRule) must be a configured object-storage rule. The tier must be empty,
   * Standard, InfrequentAccess or Archive. Archive additionally needs a RELEASED revision and a
   * rule with archive support.
   */
  public static void validateRevisionCanMoveToStorageTier(DataResultSet docInfo, String destinationStorageTier, String destinationStorageRule)
    throws ServiceException, DataException
  {
    Properties props = ResultSetUtils.getCurrentRowProps(docInfo);
    
    String storageRule = destinationStorageRule == null ? props.getProperty("xStorageRule") : destinationStorageRule;
    
    String dStatus = props.getProperty("dStatus");
    String dID = props.getProperty("dID");
    
    if (!isObjectStorageRule(storageRule)) {
      String errMsg = LocaleUtils.encodeMessage("csOCIObjectRuleDoesNotSupportStorageTier", null, new Object[] { storageRule, destinationStorageTier });
      throw new ServiceException(-96, errMsg);
    }
    
    if ((!destinationStorageTier.isEmpty()) && (!destinationStorageTier.equals("Standard")) && (!destinationStorageTier.equals("InfrequentAccess")) && (!destinationStorageTier.equals("Archive")))
    {
      String errMsg = LocaleUtils.encodeMessage("csOCIObjectStorageInvalidStorageTier", null, new Object[] { destinationStorageTier });
      throw new ServiceException(-96, errMsg);
    }
    
    if (destinationStorageTier.equals("Archive")) {
      if (!dStatus.equals("RELEASED")) {
        String errMsg = LocaleUtils.encodeMessage("csOCIObjectArchiveNeedsReleasedRev", null, new Object[] { dID, dStatus });
        throw new ServiceException(-25, errMsg);
      }
      if (!hasArchiveStorageTierSupport(storageRule)) {
        String errMsg = LocaleUtils.encodeMessage("csOCIObjectRuleDoesNotSupportStorageTier", null, new Object[] { storageRule, destinationStorageTier });
        throw new ServiceException(-96, errMsg);
      }
    }
  }
  
  /**
   * Validates against the revision's current rule, then moves each distinct existing
   * core-rendition object to the destination tier, using the same continue-on-failure,
   * last-error-wins pattern as restoreRevisionFromArchive.
   */
  public static void updateRevisionStorageTier(DataResultSet docInfo, String destinationStorageTier)
    throws DataException, ServiceException
  {
    validateRevisionCanMoveToStorageTier(docInfo, destinationStorageTier, null);
    
    Properties props = ResultSetUtils.getCurrentRowProps(docInfo);
    String dID = props.getProperty("dID");
    
    ExecutionContext cxt = new ExecutionContextAdaptor();
    JaldeTro fs = JaldeTroLoader.initFileStore(cxt);
    
    HashSet<String> updatedObjects = new HashSet();
    Exception lastException = null;
    String lastErrMsg = "";
    
    for (String renditionId : new String[] { "primaryFile", "webViewableFile", "alternateFile" })
    {
      PropParameters fileParams = new PropParameters(props);
      props.put("RenditionId", renditionId);
      
      BasicIdcFileDescriptor desc = (BasicIdcFileDescriptor)fs.createDescriptor(fileParams, null, cxt);
      String storageObject = desc.getCacheProperty("storageObject");
      
      if ((desc != null) && (StringUtils.convertToBool(desc.getCacheProperty("fileExists"), false)) && (!updatedObjects.contains(storageObject))) {
        try
        {
          ObjectStorageProvider.updateRenditionStorageTier(desc, destinationStorageTier);
          updatedObjects.add(storageObject);
        }
        catch (Exception e) {
          if ((e instanceof ObjectStorageException)) {
            ObjectStorageException ex = (ObjectStorageException)e;
            Report.trace("ociobjectstorage", ex.toStringForLocalTracing(true), null);
            // Known service errors map to specific nested messages: 409 RestoreInProgress, 409
            // AlreadyRestored and 400 InvalidStorageTier. Anything else gets the generic update
            // error.
            if ((ex.getHttpStatusCode() == 409) && (ex.getOciErrorCode().equals("RestoreInProgress"))) {
              String nestedMsg = LocaleUtils.encodeMessage("csOCIObjectRestoreInProgress", null);
              lastErrMsg = LocaleUtils.encodeMessage("csOCIObjectStorageUpdateStorageTierError", null, new Object[] { nestedMsg });
              Report.error("ociobjectstorage", lastErrMsg, ex);
              lastException = ex;
            } else if ((ex.getHttpStatusCode() == 409) && (ex.getOciErrorCode().equals("AlreadyRestored"))) {
              String nestedMsg = LocaleUtils.encodeMessage("csOCIObjectAlreadyRestored", null);
              lastErrMsg = LocaleUtils.encodeMessage("csOCIObjectStorageUpdateStorageTierError", null, new Object[] { nestedMsg });
              Report.error("ociobjectstorage", lastErrMsg, ex);
              lastException = ex;
            } else if ((ex.getHttpStatusCode() == 400) && (ex.getOciErrorCode().equals("InvalidStorageTier"))) {
              String nestedMsg = LocaleUtils.encodeMessage("csOCIObjectStorageInvalidStorageTier", null, new Object[] { destinationStorageTier });
              lastErrMsg = LocaleUtils.encodeMessage("csOCIObjectStorageUpdateStorageTierError", null, new Object[] { nestedMsg });
              Report.error("ociobjectstorage", lastErrMsg, ex);
              lastException = ex;
            } else {
              lastErrMsg = LocaleUtils.encodeMessage("csOCIObjectStorageUpdateStorageTierError", null, new Object[0]);
              Report.error("ociobjectstorage", lastErrMsg, ex);
              lastException = ex;
            }
          } else {
            lastErrMsg = LocaleUtils.encodeMessage("csOCIObjectStorageUpdateStorageTierError", null, new Object[0]);
            Report.error("ociobjectstorage", lastErrMsg, e);
            lastException = e;
          }
        }
      }
    }
    if (lastException != null) {
      String errMsg = LocaleUtils.encodeMessage("csOCIObjectStorageRevUpdateStorageTierFailed", lastErrMsg, new Object[] { dID });
      throw new ServiceException(-1, errMsg, lastException);
    }
  }
  
  /**
   * Temp chunks go to the temp-object bucket and get no default tier. Otherwise the default bucket
   * is set first, then the storage rule's row may override it with its core or sub-rendition
   * bucket and supply a default tier. Empty cells keep the earlier value.
   */
  public static void computeStorageBucketAndDefaultTier(BasicIdcFileDescriptor desc) throws DataException, ServiceException
  {
    if (Boolean.TRUE.equals(desc.get("IS_TEMP_CHUNK")))
    {
      desc.put("StorageBucket", getDefaultTempObjectBucketName());
      return;
    }
    
    desc.put("StorageBucket", getDefaultBucketName());
    DataResultSet storageRulesConfigRS = SharedObjects.getTable("OCIObjectStorage_StorageRulesConfiguration");
    if (storageRulesConfigRS != null) {
      int configRSCoreBucketNameIndex = storageRulesConfigRS.getFieldInfoIndex("CoreRenditionsBucketName");
      int configRSSubBucketNameIndex = storageRulesConfigRS.getFieldInfoIndex("SubRenditionsBucketName");
      int configRSDefaultStorageTierIndex = storageRulesConfigRS.getFieldInfoIndex("DefaultStorageTier");
      
      int configRSStorageRuleNameIndex = storageRulesConfigRS.getFieldInfoIndex("StorageRule");
      String storageRuleName = desc.getProperty("StorageRule");
      List storageRuleRow = storageRulesConfigRS.findRow(configRSStorageRuleNameIndex, storageRuleName, 0, 0);
      if (storageRuleRow != null) {
        // Sub-renditions read SubRenditionsBucketName and core renditions read
        // CoreRenditionsBucketName, so one rule can place them in different buckets.
        String storageRuleBucket = (String)storageRuleRow.get(isSubRenditionDescriptor(desc) ? configRSSubBucketNameIndex : configRSCoreBucketNameIndex);
        

        if (!StringUtils.isNullOrEmpty(storageRuleBucket)) {
          desc.put("StorageBucket", storageRuleBucket);
        }
        String defaultStorageTier = (String)storageRuleRow.get(configRSDefaultStorageTierIndex);
        if (!StringUtils.isNullOrEmpty(defaultStorageTier)) {
          desc.put("DefaultStorageTier", defaultStorageTier);
        }
      }
    }
  }
  
  /**
   * Only an absent entry raises an error; an empty value is returned as is.
   */
  public static String getMediaDriveLocation() throws DataException, ServiceException
  {
    DataResultSet configParameters = SharedObjects.getTable("OCIObjectStorage_Config");
    String mediaDriveLocation = ResultSetUtils.findValue(configParameters, "Name", "OCIMediaDriveLocation", "Value");
    
    if (mediaDriveLocation == null) {
      throw new ServiceException("!csUndefinedMediaDriveLocation");
    }
    return mediaDriveLocation;
  }
  


  private static String getRenditionObjectNameComponent(IdcFileDescriptor descriptor, String subRendition, Parameters metaData)
    throws DataException, ServiceException
  {
    if ((subRendition == null) || (subRendition.length() == 0)) {
      String value = "";
      if (isPrimaryFileRenditionDescriptor(descriptor)) {
        value = "@n";
      }
      else if (isWebViewableRenditionDescriptor(descriptor)) {
        value = "@w";
      }
      

      String extension = "";
      

      extension = metaData.get("dExtension");
      if ((extension != null) && (extension.length() != 0)) {
        return value + "." + StringUtils.urlEncodeEx(extension, false);
      }
      return "";
    }
    
    String value = "";
    String newExtension = "." + metaData.get("dWebExtension");
    
    if (!"D".equals(subRendition)) {
      value = "@" + subRendition.toLowerCase(Locale.US);
    } else {
      // Directory renditions are named after their file: @, the lower-cased storage prefix, _, the
      // encoded base name and the original extension. For example, prefix D and thumb image.png
      // give @d_thumb%20image.png. A name with no dot, or with only a leading dot, is encoded
      // whole with no extension.
      String fileName = metaData.get("extRenditionPath");
      
      // When there is no path but the descriptor is flagged CheckFileOnExternalStorage, the
      // manifest file name is assumed, giving @d_manifest.hda with the default prefix D.
      if (((fileName == null) || (fileName.trim().length() == 0)) && ((descriptor instanceof BasicIdcFileDescriptor)))
      {
        boolean isCheckingFileOnExternalStorage = (((BasicIdcFileDescriptor)descriptor).getCacheObject("CheckFileOnExternalStorage") instanceof Boolean) ? ((Boolean)((BasicIdcFileDescriptor)descriptor).getCacheObject("CheckFileOnExternalStorage")).booleanValue() : false;
        

        if (isCheckingFileOnExternalStorage) {
          fileName = "manifest.hda";
          Report.trace("ociobjectstorage", "fileName set to 'manifest.hda'", null);
        }
      }
      



      if ((fileName != null) && (fileName.trim().length() > 0))
      {
        String prefix = getStoragePrefix(metaData);
        
        value = "@" + prefix.toLowerCase(Locale.US) + "_";
        int i = fileName.lastIndexOf(".");
        if (i > 0) {
          String namePart = fileName.substring(0, i);
          value = value + completeURLEncode(namePart);
          newExtension = fileName.substring(i);
        }
        else {
          value = value + completeURLEncode(fileName);
          newExtension = "";
        }
      }
    }
    if (newExtension != null) {
      return value + newExtension;
    }
    String extension = metaData.get("dExtension");
    if ((extension != null) && (extension.length() != 0)) {
      return value + "." + StringUtils.urlEncodeEx(extension, false);
    }
    return value;
  }
  
  private static final Pattern URL_SPACE = Pattern.compile("\\+");
  

  private static final String HEX_SPACE = "%20";
  
  /**
   * Percent-encodes a name component as UTF-8. URLEncoder form-encodes a space as + and a literal
   * plus as %2B, so every remaining + is a space and can be swapped for %20. UTF-8 is a charset
   * every Java platform must support, so the null return after the catch is not expected in
   * practice.
   */
  public static String completeURLEncode(String unencoded) {
    try {
      String urlEncoded = URLEncoder.encode(unencoded, "UTF-8");
      return URL_SPACE.matcher(urlEncoded).replaceAll(HEX_SPACE);
    } catch (UnsupportedEncodingException e) {}return null;
  }
  
  /**
   * Writes the new StorageRule for a revision with UStorageRule. Only when indexing on rule change
   * is enabled does it also flag the revision for reindexing and notify the indexerwork subject.
   * That indexing stays off unless DisableOCIRuleChangeIndexing is set to false, and it is forced
   * off for the DATABASE.METADATA engine.
   */
  public static void updateStorageRule(Workspace ws, String dID, String storageRule)
    throws DataException
  {
    try
    {
      DataBinder db = new DataBinder();
      db.putLocal("dID", dID);
      db.putLocal("StorageRule", storageRule);
      ws.execute("UStorageRule", db);
      
      boolean disableOCIIndexing = SharedObjects.getEnvValueAsBoolean("DisableOCIRuleChangeIndexing", true);
      
      String engineName = SharedObjects.getEnvironmentValue("SearchIndexerEngineName");
      engineName = SearchIndexerUtils.getProperEngineName(engineName);
      if ((engineName != null) && (engineName.equalsIgnoreCase("DATABASE.METADATA"))) {
        Report.trace("ociobjectstorage", "Disabling indexer update, Engine is " + engineName, null);
        disableOCIIndexing = true;
      }
      
      if (!disableOCIIndexing) {
        ws.execute("UOCISetNeedsToIndex", db);
        SubjectManager.notifyChanged("indexerwork");
      }
    }
    catch (DataException de) {
      // Logged with the rule and dID, then rethrown unchanged for the caller.
      Report.error("ociobjectstorage", "Unable to update xStorageRule='" + storageRule + "' for dID: " + dID, de);
      throw de;
    }
  }
  
  /**
   * Obtaining a client is the test itself: any configuration or connection problem surfaces as the
   * exception from getClient, and the client is then discarded.
   */
  public static void testClientConnectivity() throws DataException, ServiceException
  {
    ObjectStorageClientProvider.getClient();
  }
  
  /**
   * Raises an admin alert linking to the config page when no temp-object bucket is configured, and
   * clears that alert once one is set, so repeated calls keep the alert in step with the
   * configuration.
   */
  public static void validateTempBucketConfiguration() throws DataException, ServiceException {
    DataResultSet configParameters = SharedObjects.getTable("OCIObjectStorage_Config");
    String defaultTempObjectBucketName = ResultSetUtils.findValue(configParameters, "Name", "OCIObjectStorageTempObjectDefaultBucket", "Value");
    
    if (StringUtils.isNullOrEmpty(defaultTempObjectBucketName)) {
      DataBinder alertBinder = new DataBinder();
      alertBinder.putLocal("alertId", "ConfigureOCIObjectStorageTempBucket");
      alertBinder.putLocal("alertMsg", "wwFsOCIObjectStorageTempBucketNotConfigured");
      alertBinder.putLocal("alertUrl", "?IdcService=OCI_GET_CONFIG_PARAMETERS");
      alertBinder.putLocal("role", "admin");
      AlertUtils.setAlert(alertBinder);
    }
    else {
      AlertUtils.deleteAlertSimple("ConfigureOCIObjectStorageTempBucket");
    }
  }
  

  /**
   * Returns a fixed release-information string for this class.
   */
  public static Object idcVersionInfo(Object arg)
  {
    return "releaseInfo=dev,releaseRevision=$Rev: 174684 $";
  }
}
