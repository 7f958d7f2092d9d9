/*
 * What OCICacheOptimizer remembers of one file (dID and rendition): whether it was found in the object
 * storage, and whether the local cache table was checked and holds it.
 */
package zendatra.filestore.ociobjectstorage;

import zendatra.data.ResultSet;

public class OCICacheObject
{
  public boolean m_cacheChecked;
  public boolean m_isInCache;
  public boolean m_isInStorage;

  /** The rows found when the object storage was searched for the file: in storage when there is one. */
  public void checkStorage(ResultSet rset)
  {
    m_isInStorage = rset != null && rset.isRowPresent();
  }
}
