/*
 * Removes entries from the OCI object storage file cache, either through a call with no context or
 * as a post-cleanup step during indexing. doFilter picks the path, and cleanUpFileCache runs two
 * passes through deleteFiles: the first by age alone, the second by age plus a total-size
 * threshold. deleteFiles fetches aged rows in batches and hands each batch, with an OCICacheHelper
 * carrying the running byte total, to deleteCacheFiles, which calls deleteFile for each row.
 * deleteFile finds the matching document row, deletes the stored file through the file store's
 * FileHelper and removes the cache row. reportDeletes then writes an .hda log of the batch.
 */
package zendatra.filestore.ociobjectstorage;

import zendatra.common.ExecutionContext;
import zendatra.common.ExecutionContextAdaptor;
import zendatra.common.FileUtils;
import zendatra.common.LocaleUtils;
import zendatra.common.NumberUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.MapParameters;
import zendatra.data.ResultSet;
import zendatra.data.ResultSetUtils;
import zendatra.data.Workspace;
import zendatra.filestore.BaseFileHelper;
import zendatra.filestore.JaldeTro;
import zendatra.filestore.JaldeTroLoader;
import zendatra.filestore.IdcFileDescriptor;
import zendatra.resource.ResourceUtils;
import zendatra.server.DirectoryLocator;
import zendatra.shared.FilterImplementor;
import zendatra.shared.SharedObjects;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

/**
 * Cleans up files held in the OCI file cache.
 */
public class OCIFileCacheManager implements FilterImplementor
{
  @Override
  public int doFilter(Workspace ws, DataBinder binder, ExecutionContext cxt)
            throws DataException, ServiceException
  {
    // A null context selects the full age and threshold cleanup. Any other context acts only when
    // its cached filterParameter is the string postCleanupStep, and both branches return 0.
    if (cxt == null)
    {
      cleanUpFileCache(ws);
    }
    else
    {
      Object paramObj = cxt.getCachedObject("filterParameter");
      if (paramObj != null && (paramObj instanceof String))
      {
        String param = (String) paramObj;
        if (param.equals("postCleanupStep"))
        {
          cleanUpCacheDuringIndexing(ws, cxt);
        }
      }
      return 0;
    }
    return 0;
  }

  /**
   * Delete files from the cache, that exceed the limits set in the configuration.
   * @param ws
   * @throws DataException
   * @throws ServiceException
   */
  public void cleanUpFileCache(Workspace ws) throws DataException, ServiceException
  {
    // now delete content over the oldest required.
    Date curDate = new Date();
    // The first pass deletes entries whose last access is older than OCIMaximumFileCacheAge days,
    // 30 by default, whatever the total cache size.
    long days = SharedObjects.getTypedEnvironmentInt(
        "OCIMaximumFileCacheAge", 30, 21, 21);

    deleteFiles(curDate, days, ws,  false, 0, true);

    // check against threshold
    days = SharedObjects.getTypedEnvironmentInt(
        "OCIMinimumFileCacheAge", 1, 21, 21);
    // The threshold is configured in megabytes and converted to bytes, so the default 100 becomes
    // 104,857,600.
    long threshold = SharedObjects.getTypedEnvironmentInt(
        "OCICacheThreshold", 100, 1, 1);
    threshold = threshold * 1024L * 1024L;

    // The second pass uses the minimum age and deletes only while the summed size stays above the
    // threshold.
    deleteFiles(curDate, days, ws,  true, threshold, true);
  }

  /**
   * Deletes cache entries last accessed before curDate minus days. It repeats the
   * QagedFileCacheOCI query in batches until the query returns nothing or, with useThreshold,
   * until the running size drops to the threshold or below.
   */
  public void deleteFiles(Date curDate, long days, Workspace ws,
          boolean useThreshold, long threshold, boolean isUseAccessDate)
          throws DataException, ServiceException
  {
    long curDateMS = curDate.getTime();
    // Example: with days 30 the cutoff is 30 * 86,400,000 = 2,592,000,000 ms before curDate.
    curDateMS -= (days * 24L * 3600L * 1000L);
    Date accDate = new Date(curDateMS);
    String accessDateStr = null;
    accessDateStr = LocaleUtils.formatODBC(accDate);
    Map mp = new HashMap();
    // The cutoff goes in ODBC date format as the dLastAccessed parameter for both the size-sum
    // query and the aged-row query.
    mp.put("dLastAccessed", accessDateStr);

    MapParameters params = new MapParameters(mp);

    long sum = 0;
    if (useThreshold)
    {
      // With a threshold, the FS_SIZESUM value from QsumFileCacheOCI decides whether to delete at
      // all; no row, or a sum at or below the threshold, ends the pass.
      ResultSet sumSet = ws.createResultSet("QsumFileCacheOCI", params);
      if (!sumSet.isRowPresent())
      {
        return;
      }
      int index = ResultSetUtils.getIndexMustExist(sumSet, "FS_SIZESUM");
      // An unparsable sum becomes 0, which is at or below any non-negative threshold and so skips
      // deletion.
      sum = NumberUtils.parseLong(sumSet.getStringValue(index), 0);
      if (sum <= threshold)
      {
        return; // Not above the threshold yet.
      }
    }

    int maxRows = SharedObjects.getEnvironmentInt("OCICacheCleanupMaxRows", 10000);
    Set seen = new HashSet();
    // Each iteration re-runs the query, so progress depends on deleteFile removing processed rows
    // through DfileCacheOCI.
    while (true)
    {
      ResultSet rset = ws.createResultSet("QagedFileCacheOCI", params);
      if (rset.isEmpty())
      {
        break;
      }

      DataResultSet drset = new DataResultSet();
      // Only the first maxRows rows are copied (OCICacheCleanupMaxRows, default 10000), which caps
      // each batch.
      drset.copy(rset, maxRows);
      // Stop once a batch holds no row that an earlier batch did not already hold.
      boolean hasNewRow = false;
      for (drset.first(); drset.isRowPresent(); drset.next())
      {
        Map row = drset.getCurrentRowMap();
        if (seen.add(row.get("dID") + "~" + row.get("dRenditionId")))
        {
          hasNewRow = true;
        }
      }
      if (!hasNewRow)
      {
        break;
      }
      // A fresh helper per batch carries the running byte total, the threshold and the date
      // settings into deleteCacheFiles and deleteFile.
      OCICacheHelper cacheHelper = new OCICacheHelper(ws);
      cacheHelper.m_threshold = threshold;
      cacheHelper.m_useThreshold = useThreshold;
      cacheHelper.m_totalByteCount = sum;
      cacheHelper.m_useAccessDate = true;
      cacheHelper.m_currentDate = curDate;
      cacheHelper.m_days = days;
      deleteCacheFiles(drset, cacheHelper);
      if (useThreshold)
      {
        // Carry the remaining size into the next batch and stop once below the threshold.
        sum = cacheHelper.m_totalByteCount;
        if (sum <= threshold)
        {
          break;
        }
      }
    }
  }

  /**
   * Run cache cleanup for the file cache items that are not accessed in the last few days
   * during indexing iterator based indexing.
   */
  public void cleanUpCacheDuringIndexing(Workspace ws, ExecutionContext parentCxt)
  {
    // Does nothing unless OCICleanUpCacheDuringIndexing is set true.
    boolean isCleanup = SharedObjects.getEnvValueAsBoolean(
        "OCICleanUpCacheDuringIndexing", false);
    if (!isCleanup)
    {
      return;
    }
    try
    {
      // The age and threshold checks are switched off, so every cache row is a candidate, and
      // logging is off. The parent context is kept so that deleteFile can pass it to the file
      // store.
      OCICacheHelper cacheHelper = new OCICacheHelper(ws);
      cacheHelper.m_parentContext = parentCxt;
      cacheHelper.m_threshold = 0;
      cacheHelper.m_useThreshold = false;
      cacheHelper.m_useAccessDate = false;
      cacheHelper.m_currentDate = new Date();
      cacheHelper.m_days = 0;
      cacheHelper.m_isLog = false;

      String maxStr = SharedObjects.getEnvironmentValue("OCICleanUpCacheIndexingMax");
      boolean hasMax = false;
      int max = 0;
      if (maxStr != null)
      {
        max = NumberUtils.parseInteger(maxStr, max);
        hasMax = true;
      }

      ResultSet rset = ws.createResultSet("QfileCacheOCIAll", null);
      DataResultSet drset = new DataResultSet();
      if (hasMax)
      {
        drset.copy(rset, max);
      }
      else
      {
        drset.copy(rset);
      }
      deleteCacheFiles(drset, cacheHelper);
    }
    catch (Throwable t)
    {
      // Any Throwable is only reported as a warning, so a cleanup failure never propagates to the
      // indexing caller.
      Report.warning("filestore", t, "csFsCleanUpCacheIndexingFailed");
    }
  }

  /**
   * Walks drset from its first row, deletes each eligible entry and keeps its row map for the log.
   * A false return from deleteFile stops the walk early.
   */
  public void deleteCacheFiles(DataResultSet drset, OCICacheHelper cacheHelper)
          throws DataException, ServiceException
  {
    List cacheList = new ArrayList();
    Map map;
    int count = 0;
    try
    {
      for (drset.first(); drset.isRowPresent();)
      {
        map = drset.getCurrentRowMap();

        Date dte;
        // When access dates are checked, rows whose dLastAccessed is after the helper's current
        // date are skipped; otherwise every row is eligible.
        if (!cacheHelper.m_useAccessDate ||
             !(dte = drset.getDateValueByName("dLastAccessed")).after(cacheHelper.m_currentDate))
        {
          // The row map itself is stored, so the status values that deleteFile adds later appear
          // in the report.
          cacheList.add(map);
          ++count;

          boolean isContinue = deleteFile(map, cacheHelper);
          if (!isContinue)
          {
            break;
          }
        }
        drset.next();
      }
    }
    finally
    {
      // The report is built in finally so that a partially processed batch is still logged when
      // the walk throws.
      Properties configData = new Properties();
      if (cacheHelper.m_useThreshold)
      {
        configData.put("useThreshold", "1");
        configData.put("threshold", "" +cacheHelper. m_threshold);
      }
      configData.put("olderThanDays", "" + cacheHelper.m_days);
      configData.put("numberOfFilesDeleted", "" + count);
      // Suffix 2 marks a threshold pass and 1 an age-only pass in the log file name.
      String suffix = cacheHelper.m_useThreshold ? "2" : "1";
      if (cacheHelper.m_isLog)
      {
        reportDeletes(cacheList, cacheHelper.m_currentDate, configData, suffix, drset);
      }
    }
  }

  /**
   * Deletes one cache entry and returns whether the caller should keep going. It returns false
   * only when a threshold pass has brought the running byte total to the threshold or below.
   */
  public boolean deleteFile(Map map, OCICacheHelper cacheHelper)
  {
    boolean isContinue = true;
    String rend = (String) map.get("dRenditionId");
    // The trimmed RenditionId and the ObjectName in the map serve as query parameters for
    // QdocInfos and DfileCacheOCI.
    map.put("RenditionId", rend.trim());
    String objectName = (String) map.get("ObjectName");
    map.put("ObjectName", objectName);

    try
    {
      ExecutionContextAdaptor cxt = new ExecutionContextAdaptor();
      cxt.setCachedObject("ParentContext", cacheHelper.m_parentContext);
      cxt.setCachedObject("Workspace", cacheHelper.m_workspace);
      DataBinder binder = new DataBinder();
      cxt.setCachedObject("DataBinder", binder);
      // A fresh context and binder are built for each entry to load the file store provider.
      JaldeTro fileStore = JaldeTroLoader.initFileStore(cxt);

      MapParameters params = new MapParameters(map);

      ResultSet rset = cacheHelper.m_workspace.createResultSet("QdocInfos", params);

      Properties props = null;
      if (rset.isRowPresent())
      {
        DataResultSet docSet = new DataResultSet();
        docSet.copy(rset);

        // Picks the document row for the rendition: primaryFile needs dIsPrimary, alternateFile
        // needs neither dIsPrimary nor dIsWebFormat, and any other rendition needs dIsWebFormat.
        // props stays null when no row fits.
        for (docSet.first(); docSet.isRowPresent();)
        {
          props = docSet.getCurrentRowProps();
          boolean isPrimary = StringUtils.convertToBool(
                  props.getProperty("dIsPrimary"), false);
          boolean isWebFormat = StringUtils.convertToBool(
                  props.getProperty("dIsWebFormat"), false);
          // Match primary individually
          if (rend.equals("primaryFile"))
          {
            // If primary does not match then continue
            if (!isPrimary)
            {
              props = null;
              docSet.next();
              continue;
            }
            // Else we found the correct item
            break;
          }
          // Any other rendition than the alternate must match the web format
          else if (!rend.equals("alternateFile"))
          {
            if (!isWebFormat)
            {
              props = null;
              docSet.next();
              continue;
            }
            // Else we found the correct item
            break;
          }
          // An alternate item is neither primary nor web format
          else if (!isWebFormat && !isPrimary)
          {
            break;
          }
          props = null;
          docSet.next();
          continue;
        }
      }
      // No matching document row; only remove the cache entry.
      if (props == null)
      {
        // Without a matching row the file cannot be described, so only the cache row and any
        // optimizer entry are removed, and the walk continues.
        map.put("status", "csFsInfoRowMissing");
        // first update the workspace table.
        cacheHelper.m_workspace.execute("DfileCacheOCI", params);
        if (cxt != null)
        {
          OCICacheOptimizer opt =
                  (OCICacheOptimizer) cxt.getCachedObject("OCICacheOptimizer");
          if (opt != null)
          {
            opt.clearCacheObject(params);
          }
        }
        return isContinue;
      }

      map.put("status", "csFsInfoAttempt");

      DataBinder workBinder = new DataBinder();
      workBinder.setLocalData(props);
      DataBinder.mergeHashTables(props, map);
      // Renditions starting with D are passed as rendition:D, and everything after their first two
      // characters becomes extRenditionName.
      if (rend.startsWith("D"))
      {
        workBinder.putLocal("RenditionId", "rendition:D");
        workBinder.putLocal("extRenditionName", rend.substring(2));
      }

      IdcFileDescriptor desc = fileStore.createDescriptor(workBinder, null, cxt);
      map.put("descriptor", desc);
      map.put("localData", props);
      BaseFileHelper bfh = (BaseFileHelper) fileStore.getImplementor("FileHelper");
      // When the provider has no FileHelper, nothing is deleted, the cache row stays and the
      // status remains csFsInfoAttempt.
      if (bfh != null)
      {
        Map args = new HashMap();
        args.put("isAllowFailure", "1");
        bfh.deleteFile(desc, args, null);

        // next update the workspace table.
        cacheHelper.m_workspace.execute("DfileCacheOCI", params);
        if (cxt != null)
        {
          OCICacheOptimizer opt =
                  (OCICacheOptimizer) cxt.getCachedObject("OCICacheOptimizer");
          if (opt != null)
          {
            opt.clearCacheObject(params);
          }
        }

        map.put("status", "csFsCacheDeleteSuccess");

        if (cacheHelper.m_useThreshold)
        {
          // Example: a total of 105,000,000 bytes, a threshold of 104,857,600 and a 200,000-byte
          // file leave 104,800,000, which stops the walk.
          long fileSize =
                  NumberUtils.parseLong((String) map.get("dFileSize"), 0);
          cacheHelper.m_totalByteCount -= fileSize;
          if (cacheHelper.m_totalByteCount <= cacheHelper.m_threshold)
          {
            isContinue = false;
          }
        }
      }
    }
    catch (Exception e)
    {
      // A failure is recorded in the row's status for the log and does not stop the walk.
      String msg = LocaleUtils.encodeMessage("csFsCacheDeleteFailed", null, e);
      map.put("status", msg);
    }
    return isContinue;
  }

  /**
   * Writes the processed rows, the pass settings and the whole incoming batch to an .hda file in
   * the ociobjectstorage/log folder under the log directory. It does nothing for an empty list.
   */
  public void reportDeletes(List delList, Date dte, Properties configData,
          String suffix, DataResultSet incomingDrset)
          throws ServiceException, DataException
  {
    if (delList.size() == 0)
    {
      return;
    }
    String dir = DirectoryLocator.getSystemBaseDirectory("log")
            + "ociobjectstorage/log/";
    FileUtils.checkOrCreateDirectoryPrepareForLocks(dir, 2, true);
    String[] columns = {"ObjectName", "dFileSize", "dLastAccessed",
                "status"};
    DataResultSet drset = new DataResultSet(columns);
    Map mp = new HashMap();
    MapParameters params = new MapParameters(mp);
    int size = delList.size();
    for (int i = 0; i < size; ++i)
    {
      // One MapParameters is reused by pointing it at each row map, and only the four report
      // columns are read from it.
      mp = (Map) delList.get(i);
      params.m_map = mp;
      List l = drset.createRowAsList(params);
      drset.addRowWithList(l);
    }

    DataBinder binder = new DataBinder();
    binder.setLocalData(configData);
    binder.addResultSet("DeletedCacheFiles", drset);
    binder.addResultSet("OriginalResultSet", incomingDrset);

    // The directory is reserved around the write and released in finally even if serialization
    // fails.
    FileUtils.reserveDirectory(dir);
    try
    {
      String dteFile = createDateFileName(dte);
      // The file name is the formatted time, a tilde, the pass suffix and .hda.
      ResourceUtils.serializeDataBinder(dir, dteFile + "~" + suffix + ".hda", binder, true, false);
    }
    finally
    {
      FileUtils.releaseDirectory(dir);
    }
  }

  /**
   * Formats the date with OCILogLocaleDateFormat when that is set, otherwise with
   * yy-MMM-dd_HH.mm.ss_SSS, in the default time zone. The result is lowercased, so month
   * abbreviations appear in lowercase.
   */
  public String createDateFileName(Date dte)
  {
    String dirDateFormat = "yy-MMM-dd_HH.mm.ss_SSS";
    String localeDateFormat = SharedObjects.getEnvironmentValue("OCILogLocaleDateFormat");
    if (localeDateFormat != null && localeDateFormat.length() > 0)
    {
      dirDateFormat = localeDateFormat;
    }
    SimpleDateFormat dirFrmt = new SimpleDateFormat(dirDateFormat);
    dirFrmt.setTimeZone(TimeZone.getDefault());
    return dirFrmt.format(dte).toLowerCase();
  }

  /**
   * @return version info for this release
   */
  public static Object idcVersionInfo(Object m)
  {
    return "releaseInfo=dev,releaseRevision=$Rev: 173427 $";
  }

}
