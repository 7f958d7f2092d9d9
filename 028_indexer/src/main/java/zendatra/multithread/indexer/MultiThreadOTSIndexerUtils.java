/*
 * Writes single content items into a per-collection Oracle Text index table, and deletes items
 * from or syncs that index. indexItem asks makeIndexBinder to read the item's rendition rows, copy
 * the collection's fields into properties, normalize dates and build the otsMeta string. For
 * create jobs that binder also points at the extracted text file. indexItem then adds the web URL
 * and inserts or updates a row through queries whose names end with the collection id. All of this
 * reads static field lists and defaults from MultiThreadOTSCommonUtils, which makeIndexBinder
 * loads through loadMetaFields before using them.
 */
package zendatra.multithread.indexer;

import zendatra.common.ExecutionContext;
import zendatra.common.ExecutionContextAdaptor;
import zendatra.common.FileUtils;
import zendatra.common.IdcStringBuilder;
import zendatra.common.LocaleResources;
import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.common.SystemUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataBinderUtils;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.FieldInfo;
import zendatra.data.PropParameters;
import zendatra.data.ResultSet;
import zendatra.data.ResultSetUtils;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.filestore.JaldeTro;
import zendatra.filestore.JaldeTroLoader;
import zendatra.filestore.IdcFileDescriptor;
import zendatra.indexer.DocIndexerUtils;
import zendatra.indexer.OracleTextUtils;
import zendatra.multithread.indexer.jobqueue.MultiThreadIndexerJob;
import zendatra.shared.PluginFilters;
import zendatra.shared.SharedObjects;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class MultiThreadOTSIndexerUtils
{
  public MultiThreadOTSIndexerUtils()
  {
  }

  /**
   * Builds the client URL of the item's webViewableFile rendition from the fields already in the
   * binder. RenditionId is written into the caller's binder and stays there after the call.
   * isAbsolute is passed to the file store as useAbsolute "1" or "0".
   */
  public static String computeDocUrl(DataBinder data, ExecutionContext cxt, boolean isAbsolute)
      throws DataException, ServiceException
  {
    JaldeTro fs = JaldeTroLoader.initFileStore(cxt);
    data.putLocal("RenditionId", "webViewableFile");
    IdcFileDescriptor d = fs.createDescriptor(data, null, cxt);
    HashMap fsArgs = new HashMap();
    fsArgs.put("useAbsolute", isAbsolute ? "1" : "0");
    return fs.getClientURL(d, null, fsArgs, cxt);
  }


  /**
   * Returns true only when the insert-info query found no rows and no released revision exists, in
   * which case nothing is written. Every other path writes a row and returns false, or throws.
   */
  public static boolean indexItem(long dJobID, String dID, String dDocName, String collId,
      boolean isMetaOnly, String action) throws ServiceException, DataException
  {
    Report.trace("multithreadindexer",
        "Indexing item : dJobID = " + dJobID + ";" + "dID = " + dID + "; dDocName = " + dDocName
            + "; collId = " + collId + "; Job action = " + action, null);

    String tableName = MultiThreadOTSCommonUtils.getIndexTableName(collId);
    MultiThreadOTSCommonUtils.checkIndexTable(tableName);
    DataBinder binder = makeIndexBinder(dJobID, dID, dDocName, action);
    binder.putLocal("dDocName", dDocName);
    // isItemDeleted is set only by makeIndexBinder when the insert-info query returned no rows, so
    // the binder holds nothing but that flag and dDocName here.
    if (DataBinderUtils.getBoolean(binder, "isItemDeleted", false))
    {
      ResultSet rset = WorkspaceUtils.createResultSet("QlatestReleasedIDByName", binder);
      if (rset.isEmpty())
      {
        return true;
      }
    }

    binder.putLocal("tableName", tableName);
    if (SystemUtils.m_verbose)
    {
      Report.trace("multithreadindexer", "TableName:" + tableName, null);
    }

    // Get the URL to file
    long extractedFileSize = 0;
    try
    {
      String dDocAccount = binder.getLocal("dDocAccount");
      // The idcnull account is blanked only while the URL is built and is restored afterwards, so
      // the stored row keeps the original value.
      if ("idcnull".equals(dDocAccount))
      {
        binder.putLocal("dDocAccount", "");
      }
      String url = computeDocUrl(binder, new ExecutionContextAdaptor(), false);
      binder.putLocal("dDocAccount", dDocAccount);
      binder.putLocal("URL", url);

      // These four fields get the literal idcnull before the insert or update queries read the
      // binder.
      binder.putLocal("dFullTextFormat", "idcnull");
      binder.putLocal("otsFormat", "idcnull");
      binder.putLocal("otsCharset", "idcnull");
      binder.putLocal("otsLanguage", "idcnull");

      // A row that already exists for the dDocName is updated. Otherwise an insert is tried, and
      // if it throws DataException the row is updated instead, so only a failing update reaches
      // the caller.
      ResultSet rset = WorkspaceUtils.createResultSet("QMTOTSItemBydDocName", binder);
      if (rset.isEmpty())
      {
        try
        {
          insertRow(binder, collId);
        }
        catch (DataException de)
        {
          updateRow(isMetaOnly, binder, collId);
        }
      }
      else
      {
        updateRow(isMetaOnly, binder, collId);
      }

      extractedFileSize = DataBinderUtils.getLong(binder, "ExtractedFileSize", 0);
      if (isMetaOnly)
      {
        extractedFileSize = 0;
      }
    }
    catch (DataException de)
    {
      throw de;
    }
    return false;
  }

  /**
   * For collection id 2 this runs the query IidcText2 with the binder's local values.
   */
  private static void insertRow(DataBinder binder, String activeIndex) throws DataException
  {
    WorkspaceUtils.execute("IidcText" + activeIndex, binder);
    if (SystemUtils.m_verbose)
    {
      Report.trace("multithreadindexer", "inserted new row to " + activeIndex, null);
    }
  }

  /**
   * Chooses between the query prefixes UidcTextFull and UidcTextMetaOnly. For example, a
   * metadata-only update on collection 2 runs UidcTextMetaOnly2.
   */
  private static void updateRow(boolean isMetaOnly, DataBinder binder, String activeIndex)
      throws DataException
  {
    String pref = "UidcTextFull";
    if (isMetaOnly)
    {
      pref = "UidcTextMetaOnly";
    }
    WorkspaceUtils.execute(pref + activeIndex, binder);
    if (SystemUtils.m_verbose)
    {
      Report.trace("multithreadindexer", "isUpdateMetaOnly?" + isMetaOnly, null);
    }
  }


  /**
   * A field present in the result set yields its current-row value, with null turned into "". A
   * missing field yields null when allowMissing is set and otherwise throws csIndexerUnableToFind.
   */
  public static String getValue(DataResultSet drs, String name, boolean allowMissing)
      throws DataException
  {
    FieldInfo info = new FieldInfo();
    if (drs.getFieldInfo(name, info))
    {
      String value = drs.getStringValue(info.m_index);
      if (value == null)
      {
        return "";
      }
      else
      {
        return value;
      }
    }
    if (allowMissing)
    {
      return null;
    }
    else
    {
      throw new DataException(LocaleUtils.encodeMessage("csIndexerUnableToFind", null, name));
    }
  }


  /**
   * Parses with the bulkload format first, because makeIndexBinder reads dates in that format,
   * then falls back to LocaleResources.parseDate. A fallback failure surfaces as ServiceException.
   * The result is in ODBC form.
   */
  protected static String fixDate(String s) throws ServiceException
  {
    Date date;
    try
    {
      date = LocaleResources.m_bulkloadFormat.parseDate(s);
    }
    catch (Exception ignore)
    {
      date = LocaleResources.parseDate(s, null);
    }
    return LocaleUtils.formatODBC(date);
  }



  private static DataBinder makeIndexBinder(long dJobID, String dID, String dDocName, String action)
      throws DataException, ServiceException
  {
    DataBinder binder = new DataBinder();
    MultiThreadOTSCommonUtils.loadMetaFields();

    ExecutionContextAdaptor ctxt = new ExecutionContextAdaptor();
    // The secure environment is only the defaults of props: getProperty falls back to it, while
    // values put here shadow it.
    Properties props = new Properties(SharedObjects.getSecureEnvironment());
    props.put("indexID", dID);

    PropParameters args = new PropParameters(props);
    args.m_allowDefaults = false;
    ResultSet rset = WorkspaceUtils.createResultSet("MTI-INDEXER-QUERY-INSERT-INFO", args);
    // Both result sets use the bulkload date format, so date columns come out as strings that
    // fixDate can parse on its first attempt.
    rset.setDateFormat(LocaleResources.m_bulkloadFormat);
    DataResultSet drset = new DataResultSet();
    drset.setDateFormat(LocaleResources.m_bulkloadFormat);
    drset.copy(rset);

    if (!drset.isRowPresent())
    {
      binder.putLocal("isItemDeleted", "1");
      return binder;
    }

    // Field values are taken from the first row only. dIndexerState is forced to "A", and fields
    // absent from the result set are skipped rather than set.
    Hashtable fieldInfos = MultiThreadOTSCommonUtils.m_collectionDef.m_fieldInfos;
    Enumeration e = fieldInfos.keys();
    while (e.hasMoreElements())
    {
      String name = (String)e.nextElement();
      String value = null;
      FieldInfo fieldInfo = (FieldInfo)fieldInfos.get(name);
      if (name.equals("dIndexerState"))
      {
        value = "A";
      }
      else
      {
        value = getValue(drset, fieldInfo.m_name, true);
      }
      if (value == null)
      {
        continue;
      }

      props.put(name, value);
    }
    props.put("dDocName", dDocName.toUpperCase());
    props.put("AlternateFormat", MultiThreadOTSCommonUtils.m_defaultNullValue);

    // Each row is one rendition. The primary row sets VaultFileSize, and every other row
    // overwrites WebFileSize, so the last non-primary row wins.
    drset.first();
    while (drset.isRowPresent())
    {
      boolean isPrimary = StringUtils.convertToBool(ResultSetUtils.getValue(drset, "dIsPrimary"),
          false);
      boolean isWeb = StringUtils.convertToBool(ResultSetUtils.getValue(drset, "dIsWebFormat"),
          false);

      String fileSize = "VaultFileSize";
      if (!isPrimary)
      {
        fileSize = "WebFileSize";
      }
      props.put(fileSize, ResultSetUtils.getValue(drset, "dFileSize"));

      if (isWeb)
      {
        String webFormat = ResultSetUtils.getValue(drset, "dFormat");
        // A web row with a blank format is recorded as application/unknown.
        if (webFormat == null || webFormat.trim().length() == 0)
        {
          props.put("webFormat", "application/unknown");
        }
        else
        {
          props.put("webFormat", webFormat);
        }
      }

      // AlternateFormat starts as the default null value before the loop and is set, together
      // with AlternateFileSize, by a row that is neither primary nor web.
      if (!isPrimary && !isWeb)
      {
        String val = ResultSetUtils.getValue(drset, "dFormat");
        props.put("AlternateFormat", val);
        val = ResultSetUtils.getValue(drset, "dFileSize");
        props.put("AlternateFileSize", val);
      }

      drset.next();
    }

    // A date that fails to parse is logged and stored back unchanged, because fixDate threw before
    // the date was reassigned.
    int size = MultiThreadOTSCommonUtils.m_dateFields.size();
    for (int i = 0; i < size; i++)
    {
      String key = MultiThreadOTSCommonUtils.m_dateFields.get(i);
      String date = (String)props.get(key);
      if (date != null && date.length() != 0)
      {
        try
        {
          date = fixDate(date);
        }
        catch (ServiceException e1)
        {
          SystemUtils.dumpException("indexer", e1);
        }
        props.put(key, date);
      }
    }

    // Zone fields must be in props before the drill-down tag and otsMeta are built from it.
    DocIndexerUtils.addZoneFields(props, MultiThreadOTSCommonUtils.m_collectionDef.m_securityInfos);
    IdcStringBuilder drillDownTag = OracleTextUtils.constructDrillDownTag(props,
        MultiThreadOTSCommonUtils.m_drillDownFields, null,
        MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace(), null, ctxt, null);
    IdcStringBuilder metaValue = OracleTextUtils.buildOtsMeta(props,
        MultiThreadOTSCommonUtils.m_textSdataFields, drillDownTag,
        MultiThreadOTSCommonUtils.m_collectionDef.m_securityInfos, true,
        MultiThreadOTSCommonUtils.m_defaultNullValue, MultiThreadOTSCommonUtils.m_defaultTrueValue,
        MultiThreadOTSCommonUtils.m_maxSdataSize);
    // This runs after otsMeta is built, so the emptying and truncating of string fields affect
    // only the binder columns, not the meta string. Empty values become the default null value,
    // and values longer than m_maxSize are cut to that length.
    for (FieldInfo fi : MultiThreadOTSCommonUtils.m_metaFields)
    {
      if (fi.m_type != FieldInfo.STRING)
      {
        continue;
      }
      String value = props.getProperty(fi.m_name);
      if (value != null && value.length() == 0)
      {
        props.put(fi.m_name, MultiThreadOTSCommonUtils.m_defaultNullValue);
      }
      else if (value != null && value.length() > MultiThreadOTSCommonUtils.m_maxSize)
      {
        value = value.substring(0, MultiThreadOTSCommonUtils.m_maxSize);
        props.put(fi.m_name, value);
      }
    }
    // The builder and props are handed to the IndexingOtsMetaValueFilter filter through the
    // context. otsMeta is read from the builder only afterwards, so any change the filter makes to
    // it is kept. Filter exceptions are only traced.
    Object[] objs =
    { metaValue, props };
    ctxt.setCachedObject("OtsMetaValueObjs", objs);
    try
    {
      PluginFilters.filter("IndexingOtsMetaValueFilter",
          MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace(), null, ctxt);
    }
    catch (Exception ignore)
    {
      Report.trace("indexer", null, ignore);
    }

    props.put("otsMeta", metaValue.toString());
    binder.setLocalData(props);

    // Only create jobs get content. If checkFile rejects the extracted file, the path becomes "",
    // File("").length() is 0 and ExtractedFileSize is "0".
    if (action.equals("create"))
    {
      String otsContent = MultiThreadIndexerUtils.getExtractedFileLocation(dJobID);
      if (0 != FileUtils.checkFile(otsContent, 1))
      {
        otsContent = "";
      }
      File f = new File(otsContent);
      binder.putLocal("ExtractedFileSize", "" + f.length());
      binder.putLocal("otsContent", otsContent);
    }
    return binder;
  }


  /**
   * Removes every row for the job's dDocName through DidcText plus the collection id, after
   * checking the index table. Any failure is logged and rethrown, so true is returned only on
   * success.
   */
  public static boolean deleteItem(MultiThreadIndexerJob job) throws Throwable
  {
    String tableName = MultiThreadOTSCommonUtils.getIndexTableName(job.m_dCollectionID);
    String queryKey = "DidcText" + job.m_dCollectionID;

    DataBinder binder = new DataBinder();
    binder.putLocal("dDocName", job.m_dDocName);
    try
    {
      MultiThreadOTSCommonUtils.checkIndexTable(tableName);
      WorkspaceUtils.execute(queryKey, binder);
      Report.trace("multithreadindexer", "Item has been deleted from index. dDocName:"
          + job.m_dDocName + " tableName:" + tableName, null);
    }
    catch (Throwable t)
    {
    	Report.error("multithreadindexer", "Delete item failed.", t);
      throw t;
    }
    return true;
  }

  /**
   * A null or empty index name does nothing. Otherwise the memory, degree and time limit are
   * passed as strings to CoracleTextSyncIndex on the given workspace, not the default one.
   */
  public static void syncIndex(Workspace ws, String indexName, String memory, int parallelDegree,
          String maxTime) throws ServiceException, DataException
  {
    if (indexName == null || indexName.isEmpty())
    {
      return;
    }

    DataBinder binder = new DataBinder();
    binder.putLocal("indexName", indexName);
    binder.putLocal("memory", memory);
    binder.putLocal("parallelDegree", parallelDegree + "");
    binder.putLocal("maxTime", maxTime);

    Report.trace("multithreadindexer", "Starting SYNC_INDEX on OTS index:" + indexName, null);
    ws.execute("CoracleTextSyncIndex", binder);
    Report.trace("multithreadindexer", "Completed SYNC_INDEX on OTS index:" + indexName, null);
  }


  /**
   * Returns a fixed release-info string and ignores its argument.
   */
  public static Object idcVersionInfo(Object arg)
  {
    return "releaseInfo=dev,releaseRevision=$Rev: 175016 $";
  }
}
