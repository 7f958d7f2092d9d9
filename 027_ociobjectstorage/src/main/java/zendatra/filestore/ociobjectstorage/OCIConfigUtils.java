/*
 * Reads and writes named tables in configuration.hda under the object storage config directory,
 * and can mirror each table into SharedObjects so other code reads it without reloading. A write
 * reads the whole existing file, replaces or adds one table, and rewrites the file, so the other
 * tables in it are kept. The directory is reserved for the whole read-modify-write and released in
 * finally, so writers in this process do not interleave. Loading takes no reservation.
 */
package zendatra.filestore.ociobjectstorage;

import zendatra.common.FileUtils;
import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.resource.ResourceUtils;
import zendatra.shared.SharedObjects;

/**
 * Provides utility methods that save and load whole configuration
 * DataResultSets in the configuration.hda file.
 */

public class OCIConfigUtils
{
  /**
   * Saves a configuration DataResultSet into the configuration.hda file.
   * This method is acts like an interface to the serialization of the DataResultSets in
   * configuration.hda
   *
   * @param resultSetName - name that the resultset will be saved in the configuration.hda file as.
   * @param resourceResultSet - data structure to be saved in configuration.hda.
   * @param doCache - if the resultset is also placed in the shared tables.
   * @throws ServiceException
   * @throws DataException
   */
  protected static void persistConfigurationResultSet(String resultSetName, DataResultSet resourceResultSet, boolean doCache)
      throws ServiceException, DataException
  {
    // Not first-time configuration, so the existing file is read first and must already exist.
    persistConfigurationResultSet(resultSetName, resourceResultSet, doCache, false);
  }
  /**
   * Saves a configuration DataResultSet into the configuration.hda file.
   * This method is acts like an interface to the serialization of the DataResultSets in
   * configuration.hda
   *
   * @param resultSetName - name that the resultset will be saved in the configuration.hda file as.
   * @param resourceResultSet - data structure to be saved in configuration.hda.
   * @param doCache - if the resultset is also placed in the shared tables.
   * @param firstTimeConfiguration - if this is the first time the configuration is being set and no existing file is present
   * @throws ServiceException
   */
  protected static void persistConfigurationResultSet(String resultSetName, DataResultSet resourceResultSet, boolean doCache,
      boolean firstTimeConfiguration) throws ServiceException
  {
    try
    {
      FileUtils.reserveDirectory(ObjectStorageConstants.OBJECTSTORAGE_CONFIG_PATH, true);
      DataBinder configBinder = new DataBinder();
      // First-time setup starts from an empty binder because there is no file to read; otherwise
      // the existing tables are loaded and only resultSetName is replaced.
      if (!firstTimeConfiguration)
        configBinder = ResourceUtils.readDataBinderFromPath(ObjectStorageConstants.OBJECTSTORAGE_CONFIG_FILE_ABSOLUTE);
      configBinder.addResultSet(resultSetName, resourceResultSet);
      try
      {
        ResourceUtils.serializeDataBinder(ObjectStorageConstants.OBJECTSTORAGE_CONFIG_PATH, "configuration.hda", configBinder, true, false);
      }
      catch (Exception e)
      {
        // Any serialization failure is reported as a file write error that names the file's
        // absolute path.
        throw new ServiceException(-18, LocaleUtils.encodeMessage("csResourceUtilsFileWriteError", null,
            ObjectStorageConstants.OBJECTSTORAGE_CONFIG_FILE_ABSOLUTE));
      }

      // Place the table in the shared tables when requested.
      if (doCache)
        SharedObjects.putTable(resultSetName, resourceResultSet);
    } finally
    {
      // Released in finally so that a read or write exception does not leave the directory
      // reserved.
      FileUtils.releaseDirectory(ObjectStorageConstants.OBJECTSTORAGE_CONFIG_PATH, true);
    }
  }

  /**
   * Loads a configuration DataResultSet from the configuration.hda file.
   *
   * @param resultSetName - name of the resultset in the configuration.hda file.
   * @param doCache - if the resultset is also placed in the shared tables.
   * @throws ServiceException
   */
  protected static DataResultSet loadConfigurationResultSet(String resultSetName, boolean doCache) throws ServiceException
  {
    DataBinder configBinder = ResourceUtils.readDataBinderFromPath(ObjectStorageConstants.OBJECTSTORAGE_CONFIG_FILE_ABSOLUTE);
    // The cast assumes the table stored under this name is a DataResultSet.
    DataResultSet configResultSet = (DataResultSet) configBinder.getResultSet(resultSetName);
    if (doCache)
      SharedObjects.putTable(resultSetName, configResultSet);
    return configResultSet;
  }

  public static Object idcVersionInfo(Object m)
  {
    return "releaseInfo=dev,releaseRevision=$Rev: 173846 $";
  }
}
