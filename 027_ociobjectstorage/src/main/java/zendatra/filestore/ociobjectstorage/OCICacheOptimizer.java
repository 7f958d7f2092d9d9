/*
 * Keeps one record per targeted object of where a storage-rule search found it, so that search
 * runs once and its answer is reused. Every public method turns the binder's dID and dRenditionId
 * into one key and reads or writes the same map. createCacheObject or addCacheObject must run for
 * a key before getCacheObject, isInStorage or isInCache can return anything other than null or
 * false. Entries stay until clearCacheObject removes one key or resetAll drops them all.
 */
package zendatra.filestore.ociobjectstorage;

import zendatra.data.DataException;
import zendatra.data.Parameters;
import zendatra.data.ResultSet;

import java.util.Hashtable;
import java.util.Map;

/**
 * Allows storage/cache rules to be searched once and
 * used many times.
 */
public class OCICacheOptimizer
{
  /**
   * The internal storage engine.
   */
  public Map m_storageMap;

  public OCICacheOptimizer()
  {
    // Hashtable synchronizes each single put, get and remove, so callers sharing one optimizer can
    // touch the map from several threads.
    m_storageMap = new Hashtable();
  }

  /**
   * Caches the resultset from the search for storage
   * parameters based on OCIObjectStorage Rules.
   * @param params passed in binder to allow discrimination by name
   * @param rset list of values that were discovered while looking for storage parameters
   */
  public OCICacheObject createCacheObject(Parameters params, ResultSet rset) throws DataException
  {
    String id = buildId(params);
    OCICacheObject obj = new OCICacheObject();
    // checkStorage runs on the new object before the put, so a later lookup gets the object after
    // that call; an existing entry for the same key is replaced.
    obj.checkStorage(rset);
    m_storageMap.put(id, obj);
    return obj;
  }

  public OCICacheObject getCacheObject(Parameters params) throws DataException
  {
    String id = buildId(params);
    return (OCICacheObject) m_storageMap.get(id);
  }

  public boolean isInStorage(Parameters params) throws DataException
  {
    String id = buildId(params);
    OCICacheObject obj = (OCICacheObject) m_storageMap.get(id);
    // A missing entry also gives false, so false means either checked and absent or never checked;
    // getCacheObject returns null to tell these apart.
    return (obj != null) && obj.m_isInStorage;
  }

  public boolean isInCache(Parameters params) throws DataException
  {
    String id = buildId(params);
    OCICacheObject obj = (OCICacheObject) m_storageMap.get(id);
    return (obj != null) && obj.m_isInCache;
  }

  public void addCacheObject(Parameters params, OCICacheObject obj) throws DataException
  {
    String id = buildId(params);
    m_storageMap.put(id, obj);
  }

  public void clearCacheObject(Parameters params) throws DataException
  {
    String id = buildId(params);
    m_storageMap.remove(id);
  }

  /**
   * Builds a string that should be unique per targeted object,
   * made of the dID and dRenditionId values.
   * @param params map of data that allows you to discriminate for uniqueness
   * @return String which uniquely identifies a presumed resource operation
   */
  private String buildId(Parameters params) throws DataException
  {
    String id = params.get("dID");
    String ren = params.get("dRenditionId");
    // A missing value becomes the text null, so dID 42 with no rendition gives the key 42:null,
    // which is distinct from 42:web.
    return id + ":" + ren;
  }

  public void resetAll()
  {
    m_storageMap.clear();
  }

  public static Object idcVersionInfo(Object m)
  {
    return "releaseInfo=dev,releaseRevision=$Rev: 173427 $";
  }
}
