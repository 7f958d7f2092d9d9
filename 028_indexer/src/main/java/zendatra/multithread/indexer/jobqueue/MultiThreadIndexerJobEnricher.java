/*
 * Decides, for one document's row set, which stored file of the content item the multithreaded
 * indexer should use and how, and records that choice on a MultiThreadIndexerJob. The static init
 * must run first: it loads the indexer configuration and the extension map that the instance
 * methods read without checking. enrichJobForIndexing finds the web-viewable file through the file
 * store, gathers formats and sizes into a Properties bag, and passes it to prepareIndexFile.
 * prepareIndexFile builds a table of candidates (vault, web-viewable, additional renditions)
 * through updateFormatResultSet and computeIndexableFileAttributes. Direct-index and conversion
 * verdicts are cached per format in static maps shared by every instance, while fileDescMap holds
 * one descriptor per rendition type.
 */
package zendatra.multithread.indexer.jobqueue;

import zendatra.common.ExecutionContextAdaptor;
import zendatra.common.LocaleUtils;
import zendatra.common.NumberUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.common.SystemUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.PropParameters;
import zendatra.data.ResultSet;
import zendatra.data.ResultSetUtils;
import zendatra.filestore.IdcFileDescriptor;
import zendatra.indexer.IndexerConfig;
import zendatra.multithread.indexer.MultiThreadIndexerUtils;
import zendatra.multithread.indexer.MultiThreadIndexerWorkspaceUtils;
import zendatra.server.SearchIndexerUtils;
import zendatra.shared.AdditionalRenditions;
import zendatra.shared.PluginFilters;
import zendatra.shared.SharedObjects;
import zendatra.util.IdcVector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class MultiThreadIndexerJobEnricher
{

  //indexer config value variables
  //size specified in bytes
  public static long m_maxIndexableFileSize = 10485760L;
  /**
   * Size bounds in bytes; a candidate qualifies when min <= size <= max. The maximum default,
   * 10485760, is 10 * 1024 * 1024. init and prepareIndexFile replace it with MaxIndexableFileSize
   * when that value parses, while the minimum is read from MinIndexableFileSize only in
   * prepareIndexFile.
   */
  public static long m_minIndexableFileSize = 5L;
  /**
   * keys are formats (String), values are booleans
   */
  public static HashMap m_indexableFormat = new HashMap();

  /**
   * keys are formats (String), values are booleans
   */
  public static HashMap m_convertibleFormats = new HashMap();

  /**
   * Maps a lowercased file extension to a lowercased target extension. It stays null until
   * initIndexerExtensionMap fills it, and computeIndexableFileAttributes dereferences it whenever
   * mapping is allowed, so init must have run first.
   */
  public static HashMap m_indexerExtensionMap = null;

  /**
   * Set by init from the "update" indexer configuration; while it is null, getIndexerConfigValue
   * skips it and reads only the environment.
   */
  public static IndexerConfig m_indexerConfig = null;
  /**
   * When true, enrichJobForIndexing treats the primary row as a web row as well, and
   * prepareIndexFile adds the vault file after the web-viewable one unless m_indexVaultFile
   * already added it first.
   */
  public static boolean m_allowIndexVault = false;
  /**
   * When true, the vault file is the first candidate, ahead of the web-viewable file, so it wins
   * whenever its size is in range.
   */
  public static boolean m_indexVaultFile = false;
  /**
   * Turns on the loop over the dRendition1..dRenditionN slots in prepareIndexFile.
   */
  public static boolean m_allowIndexRenditions = false;
  /**
   * Rendition names allowed for indexing; null allows every rendition present.
   */
  public static Vector m_indexableRenditions = null;
  /**
   * Used to turn a rendition name into the extension that then stands in for that rendition's
   * format.
   */
  public static AdditionalRenditions m_additionalRenditions = null;

  //file desc by rendition type
  public Map<String, IdcFileDescriptor> fileDescMap = new HashMap();
  
  /**
   * Loads the shared static settings and must be called before any enrichJobForIndexing. Each
   * boolean is read from the indexer config, then from the environment, then falls back to the
   * given default.
   */
  public static void init() throws ServiceException, DataException
  {
    m_indexerConfig = SearchIndexerUtils.getIndexerConfig(null, "update");
    m_allowIndexVault = getIndexerConfigBoolean("IsAllowIndexVault", false);
    m_allowIndexRenditions = getIndexerConfigBoolean("IsAllowIndexRenditions", false);
    m_indexableRenditions = m_indexerConfig.getVector("IndexableRenditions");
    m_additionalRenditions = (AdditionalRenditions)SharedObjects.getTable("AdditionalRenditions");
    m_indexVaultFile = getIndexerConfigBoolean("UseNativeFormatInIndex", false);
    // IndexVaultFile wins over UseNativeFormatInIndex, whose value serves only as the default
    // here; with UseNativeFormatInIndex=true and IndexVaultFile=false the result is false.
    m_indexVaultFile = getIndexerConfigBoolean("IndexVaultFile", m_indexVaultFile);
    // A missing or unparsable value keeps the current field value.
    m_maxIndexableFileSize = NumberUtils.parseLong(getIndexerConfigValue("MaxIndexableFileSize"), m_maxIndexableFileSize);
    // Relies on m_indexerConfig having been set above, because the table fallback reads from it.
    initIndexerExtensionMap();
  }
 
  /**
   * Builds m_indexerExtensionMap once; later calls return at once because the map is no longer
   * null. When the legacy TextIndexerFilterExtensionMaps string is set, it takes precedence over
   * the IndexerExtensionMap table.
   */
  public static void initIndexerExtensionMap()
	  {
	    if (m_indexerExtensionMap != null)
	    {
	      return;
	    }

	    String extensionListStr = getIndexerConfigValue("TextIndexerFilterExtensionMaps");
	    if (extensionListStr == null)
	    {
	      // Each row maps iemSource to iemTarget; a later row with the same lowercased source
	      // replaces an earlier one.
	      DataResultSet drset = m_indexerConfig.getTable("IndexerExtensionMap");
	      HashMap map = new HashMap();
	      drset.first();
	      while (drset.isRowPresent())
	      {
	        String name = ResultSetUtils.getValue(drset, "iemSource");
	        String value = ResultSetUtils.getValue(drset,
	            "iemTarget");
	        
	        //lowercase extensions
	        name = name.toLowerCase();
	        // Both sides are lowercased to match the lookup in computeIndexableFileAttributes,
	        // which lowercases the stored extension before the get.
	        value = value.toLowerCase();
	        map.put(name, value);
	        if (Report.m_verbose)
	        {
	          Report.trace("multithreadindexer",
	              "Added to IndexerExtensionMap:[" + name + ":" + value + "]",  null);
	        }
	        drset.next();
	      }
	      // The field is assigned only after every row has been read.
	      m_indexerExtensionMap = map;
	    }
	    else
	    {
	      // Support configuration variable TextIndexerFilterExtensionMaps
	      // but treat it as deprecated and recommend it use IndexerExtensionMap
	      // table instead.
	      m_indexerExtensionMap = new HashMap();
	      // The empty map must exist before this call, because getTifIndexerExtensionMap puts
	      // entries into the field directly.
	      getTifIndexerExtensionMap(extensionListStr);
	      Report.trace("multithreadindexer",
	          "Configuration TextIndexerFilterExtensionMaps is deprecated. "
	              + "Please use IndexerExtensionMap", null);
	    }

	  }


	  /**
	   * Parses a comma-separated list of source:target pairs, with '^' passed as the escape
	   * character, into m_indexerExtensionMap. For "TIF:txt,bad" the first entry maps "tif" to
	   * "txt" and the second, which has no colon, is dropped. An entry that starts with a colon is
	   * dropped as well, since the colon must sit past index 0. Only the first colon splits an
	   * entry, so "a:b:c" maps "a" to "b:c".
	   */
	  protected static void getTifIndexerExtensionMap(String extensionListStr)
	  {
	    Vector extensionList = StringUtils.parseArrayEx(extensionListStr, ',', '^', true);
	    int numExtensions = extensionList.size();
	    for (int i = 0; i < numExtensions; i++)
	    {
	      String nameValue = (String) extensionList.elementAt(i);
	      int index = nameValue.indexOf(":");
	      if (index > 0)
	      {
	        String name = nameValue.substring(0, index);
	        name = name.toLowerCase();
	        String value = nameValue.substring(index + 1);
	        value = value.toLowerCase();
	        if (name.equals("") || value.equals(""))
	        {
	          continue; /* ignore this invalid one */
	        }
	        m_indexerExtensionMap.put(name, value);
	      }
	    }
	  }
	
	 /**
	  * Fills the job from one document's row set. The rows are copied into DOC_INFO and the
	  * current row becomes the defaults of the binder's local data, so values set with putLocal
	  * (such as RenditionId) override row values while other lookups fall back to the row. If the
	  * web-viewable file is missing, the lookup is retried with dReleaseState R. If it is still
	  * missing, the method returns and leaves the job untouched; otherwise the rows are scanned
	  * and prepareIndexFile makes the final choice.
	  */
	 public void enrichJobForIndexing(ResultSet rset, DataBinder binder,
	            MultiThreadIndexerJob job)
	            throws DataException, ServiceException
	        {		

	              DataResultSet drset = new DataResultSet();
	              drset.copy(rset);
	              binder.addResultSet("DOC_INFO", drset);
	              // Keeps the binder's date parsing consistent with the copied row set.
	              binder.m_blDateFormat = drset.getDateFormat();
	              binder.setLocalData(new Properties(drset.getCurrentRowProps()));	              
	              ExecutionContextAdaptor newctx = new ExecutionContextAdaptor();
	              //extract the file size
	              binder.putLocal("RenditionId", "webViewableFile");
	              IdcFileDescriptor descriptor =
	                  MultiThreadIndexerUtils.m_fileStore.createDescriptor(binder, null, newctx);
	              Map storageData = null;
	              try
	              {
	                storageData = MultiThreadIndexerUtils.m_fileStore.getStorageData(descriptor,
	                    null, newctx);
	              }
	              catch (IOException e)
	              {
	                throw new ServiceException(e);
	              }
	              // fileExists comes back as a string; a missing key, or any value convertToBool
	              // does not read as true, counts as absent.
	              String existsString = (String)storageData.get("fileExists");
	              
	              if (!StringUtils.convertToBool(existsString, false))
	              {
	                // The retry changes only the release state in local data, and the binder keeps
	                // this R for every later descriptor built from it during this job.
	                binder.putLocal("dReleaseState", "R");
	                descriptor =
	                    MultiThreadIndexerUtils.m_fileStore.createDescriptor(binder, null, newctx);
	                try
	                {
	                  storageData = MultiThreadIndexerUtils.m_fileStore.getStorageData(
	                      descriptor, null, newctx);
	                }
	                catch (IOException e)
	                {
	                  throw new ServiceException(e);
	                }
	                existsString = (String)storageData.get("fileExists");
	                if (!StringUtils.convertToBool(existsString, false))
	                {
	                   descriptor = null;
	                }
	              }
	              // descriptor is null here only when both lookups failed, and at that point
	              // nothing on the job has been set.
	              if (descriptor == null)
	              {
	                return;
	              }
	              // A missing or unparsable size gives 0.
	              long size = NumberUtils.parseLong((String)storageData.get("fileSize"), 0L);
	              Properties props = new Properties();
	              props.put("WebFileSize", "" + size);
	              props.put("dFormat", ResultSetUtils.getValue(drset, "dFormat"));
	              
	              // Parsed as (!m_isUseOITTextExtraction) || isMetadataOnlyIndexing(), so with OIT
	              // extraction off the job is metadata-only whatever the second test returns.
	              job.m_isMetaDataOnly =! MultiThreadIndexerUtils.m_isUseOITTextExtraction || MultiThreadIndexerUtils.isMetadataOnlyIndexing();
	              
	              // get web format from webFormat row
	              // get vault file size from dIsPrimary row
	              drset.first();
	              // Each row is one stored file of the document; the cursor is reset to the first
	              // row before the scan.
	              while (drset.isRowPresent())
	              {
	                boolean isPrimary = StringUtils.convertToBool( ResultSetUtils.getValue(
	                    drset, "dIsPrimary"), false);
	                boolean isWeb = StringUtils.convertToBool( ResultSetUtils.getValue(
	                    drset, "dIsWebFormat"), false);

	                // The vault size is fetched only for the primary row, and
	                // computeAndSetVaultFileSize returns early if props already has VaultFileSize.
	                if (isPrimary)
	                {
	                  computeAndSetVaultFileSize(drset, props);
	                  if (m_allowIndexVault)
	                  {
	                    // With vault indexing allowed, the primary row's format also becomes
	                    // webFormat.
	                    isWeb = true;
	                  }
	                }
	                
	                // When several rows count as web rows, the last one scanned sets webFormat.
	                if (isWeb)
	                {
	                  String webFormat = null;
	                  if (!job.m_isMetaDataOnly)
	                  {
	                    webFormat = ResultSetUtils.getValue(
	                        drset, "dFormat");
	                    if (webFormat == null || webFormat.trim().length() == 0)
	                    {
	                      webFormat = "application/unknown";
	                    }
	                    if (SystemUtils.m_verbose)
	                    {
	                      Report.debug("indexer", "webFormat is " + webFormat, null);
	                    }
	                  }
	                  // For metadata-only jobs webFormat is stored as empty, and both
	                  // isFormatIndexAllowed and isConversionAllowed reject an empty format.
	                  if (webFormat == null)
	                  {
	                    props.put("webFormat", "" );
	                  }
	                  else
	                  {
	                    props.put("webFormat", webFormat);
	                  }
	                  

	                }

	                // a row that is neither primary nor web supplies the alternate
	                // format and size
	                if (!isPrimary && !isWeb)
	                {
	                  // If several such rows exist, the format and size of the last one remain.
	                  String val = ResultSetUtils.getValue(drset, "dFormat");
	                  props.put("AlternateFormat", val);
	                  val = ResultSetUtils.getValue(drset, "dFileSize");
	                  props.put("AlternateFileSize", val);

	                }

	                drset.next();

	              }
	              
	              // binder is passed on as the file binder, so its RenditionId and release state
	              // carry into the descriptor lookups for each candidate.
	              prepareIndexFile(props, job, binder);

	            }
	
	    /**
	     * Builds a table with one row per file that can be indexed directly, converted or mapped.
	     * It then picks the first row whose size is in range and copies that row's format and
	     * flags, plus any stored descriptor, onto the job. Candidate order decides the winner:
	     * vault first when m_indexVaultFile, then web-viewable, then vault when only
	     * m_allowIndexVault is set, then additional renditions by index. For example, with a 20 MB
	     * vault file, a 200 KB web-viewable file and the default limits, the vault row fails the
	     * size test and the web row is chosen.
	     */
	    public void prepareIndexFile(Properties props, MultiThreadIndexerJob job, DataBinder fileBinder)
	        throws ServiceException, DataException
	      {
	        String vaultFormat = props.getProperty("dFormat");
	        String webFormat = (String) props.get("webFormat");
	        // Set unconditionally, before any candidate is evaluated.
	        job.m_indexWebFile = true;

	        DataResultSet drset = new DataResultSet(
	            new String[]{"format", "type", "fileSize", "allowDirectIndex",
	            "allowConversion", "useMap", "mapExtension"});
	        try
	        {
	          if (m_indexVaultFile)
	          {
	            addIndexableVaultFileToList(props, job, vaultFormat, drset, fileBinder);
	          }
	          // A renditionCount of -1 marks a non-rendition candidate. With isVault false,
	          // computeIndexableFileAttributes never stops early on the format verdict for this
	          // file.
	          updateFormatResultSet(drset, props, job, webFormat, "webviewable", -1, false, fileBinder);
	          if (m_allowIndexVault && !m_indexVaultFile)
	          {
	            addIndexableVaultFileToList(props, job, vaultFormat, drset, fileBinder);
	          }
	        }
	        catch (DataException e)
	        {
	          // Only the web-viewable step can throw to here, because addIndexableVaultFileToList
	          // catches its own exceptions. A failure skips the vault candidate that would follow,
	          // but the rendition loop below still runs.
	          Report.trace("multithreadindexer", "Error occurred while computing allowable format "
	              + "in webviewable.", e);
	        }

	        if (m_allowIndexRenditions)
	        {
	          // The keys run from dRendition1 to dRendition{m_maxNum}; a missing or empty value
	          // skips that slot.
	          int numRenditions = AdditionalRenditions.m_maxNum;

	          for (int i = 0; i < numRenditions; i++)
	          {
	            String keyRen = "dRendition" + (i+1);
	            String tmpRen = (String) props.get(keyRen);
	            if (tmpRen != null && tmpRen.length() > 0)
	            {
	              // Test to see whether the rendition should be indexed.
	              if (m_indexableRenditions == null ||
	                    m_indexableRenditions.contains(tmpRen))
	                {
	                try
	                {
	                  String extension = null;
	                  // The rendition's extension stands in for its format when direct indexing
	                  // and conversion are judged.
	                  extension = m_additionalRenditions.getExtension(tmpRen);

	                  // The rendition name is passed as formatType, so the descriptor is built for
	                  // "rendition:" + name and stored in fileDescMap under that name.
	                  updateFormatResultSet(drset, props, job, extension, tmpRen, i+1, false, fileBinder);
	                }
	                catch (DataException e)
	                {
	                  Report.trace("multithreadindexer", "Error occurred while computing allowable "
	                      + "format in rendition" + (i+1) + ": " + tmpRen + ".", e);
	                }
	              }
	            }
	          }
	        }

	        if (drset.getNumRows() > 0)
	        {
	          boolean hasRenditionWithIndexableFileSize = false;
	          // Both limits are re-read on every call, so config changes apply without rerunning
	          // init; a bad value falls back to the static field.
	          long maxIndexableFileSize = NumberUtils.parseLong(
	              getIndexerConfigValue("MaxIndexableFileSize"), m_maxIndexableFileSize);
	          long minIndexableFileSize = NumberUtils.parseLong(
	              getIndexerConfigValue("MinIndexableFileSize"), m_minIndexableFileSize);

	          // choose the first rendition, in the order they were added,
	          // whose file size is in the indexable range.
	          drset.first();
	          while (drset.isRowPresent())
	          {
	            // A missing or unparsable size becomes -1, which fails the range test for any
	            // non-negative minimum.
	            long fileSize = NumberUtils.parseLong(ResultSetUtils.getValue(drset,
	                "fileSize"), -1);
	            if ((minIndexableFileSize <= fileSize) && (fileSize <= maxIndexableFileSize))
	            {
	              // This rendition satisfied file-size requirement.
	              // This rendition will be the one to be indexed if it is indeed indexable.
	              hasRenditionWithIndexableFileSize = true;
	              String indexableFileFormat = ResultSetUtils.getValue(drset, "format");
	              String indexableFileType = ResultSetUtils.getValue(drset, "type");
	              boolean allowDirectIndex = StringUtils.convertToBool(ResultSetUtils.getValue(drset, "allowDirectIndex"), false);
	              boolean allowConversion = StringUtils.convertToBool(ResultSetUtils.getValue(drset, "allowConversion"), false);
	              
              
              // If no descriptor was stored for this type, job.m_convFileDesc keeps whatever it
              // held before.
              if (fileDescMap.containsKey(indexableFileType))
              {
                job.m_convFileDesc = fileDescMap.get(indexableFileType);
              }
	            
	              if (SystemUtils.m_verbose)
	              {
	                Report.trace("multithreadindexer", "Evaluating rendition: indexableFileFormat="
	                    + indexableFileFormat + ", indexableFileType=" + indexableFileType
	                    + ", fileSize=" + fileSize + ", allowDirectIndex=" + allowDirectIndex
	                    + ", allowConversion=" + allowConversion, null);
	              }

	              job.m_isConvertible = allowConversion;
	              job.m_isDirectIndexable = allowDirectIndex;
	              job.m_indexableFileFormat = indexableFileFormat;
	              // Only the first qualifying row sets the job; if no row qualifies, the job's
	              // conversion fields are left unchanged.
	              break;
	            }
	            drset.next();
	          }

	          if (!hasRenditionWithIndexableFileSize)
	          {
	            Report.trace("multithreadindexer", "Document dID=" + job.m_dID + " has no rendition with file size in the indexable range. Skip conversion.", null);
	          }
	        }
	        else
	        {
	          Report.trace("multithreadindexer", "Document dID=" + job.m_dID + " does not have indexable renditions. Skip conversion.", null);
	        }
	      }


	/**
	 * Adds the vault file as a candidate with isVault true, so its evaluation continues only when
	 * its format is indexable or convertible, or when the job is metadata-only. Any exception is
	 * traced and swallowed, so a vault failure never blocks the web-viewable or rendition
	 * candidates.
	 */
	protected void addIndexableVaultFileToList(Properties props, MultiThreadIndexerJob job, String format, DataResultSet drset, DataBinder fileBinder) {
	    // get information about vault rendition
	    try
	    {
	      updateFormatResultSet(drset, props, job, format, "vault", -1, true, fileBinder);
	    }
	    catch (Exception e)
	    {
	      Report.trace("multithreadindexer", "Error occurred while computing allowable "
	          + "format in vault.", e);
	    }
	}
	
	  /**
	   * Evaluates one candidate file and appends a row only when it can be indexed directly,
	   * converted or mapped to another extension. The verdicts come back through argResults as
	   * "true"/"false" strings. When mapping was not evaluated those keys are absent, so useMap
	   * reads as false and mapFormat as null. The columns follow the order declared in
	   * prepareIndexFile: format, type, fileSize, allowDirectIndex, allowConversion, useMap,
	   * mapExtension.
	   */
	  protected void updateFormatResultSet(DataResultSet drset, Properties props,
	      MultiThreadIndexerJob job, String format, String formatType,
	      int renditionCount, boolean isVault, DataBinder fileBinder)
	      throws ServiceException, DataException
	  {
	    Map argResults = new HashMap();
	    Object[] fileAttrib = computeIndexableFileAttributes(formatType, props, job, renditionCount, format, true, isVault, argResults, fileBinder);

	    boolean allowDirectIndex = StringUtils.convertToBool((String) argResults.get("allowDirectIndex"), false);
	    boolean isConversionAllowed = StringUtils.convertToBool((String) argResults.get("isConversionAllowed"), false);
	    boolean useMap = StringUtils.convertToBool((String) argResults.get("useMap"), false);
	    String mapFormat = (String) argResults.get("mapFormat");
	    // Before the row is added, its descriptor is stored in fileDescMap under formatType,
	    // replacing any earlier entry for that type on this instance.
	    if (allowDirectIndex || isConversionAllowed || useMap)
	    {
        //remember the file descriptor for this rendition type
        fileDescMap.put(formatType, (IdcFileDescriptor)fileAttrib[1]);
	      Vector row = new IdcVector();
	      row.add(format);
	      row.add(formatType);
	      // fileAttrib[0] holds the file store's size string, which prepareIndexFile compares with
	      // the size limits.
	      row.add(fileAttrib[0]);
	      row.add("" + allowDirectIndex);
	      row.add("" + isConversionAllowed);
	      row.add("" + useMap);
	      row.add(mapFormat);
	      drset.addRow(row);
	      if (Report.m_verbose)
	      {
	        Report.trace("multithreadindexer", "Added new item for indexing consideration. "
	            + "[format:" + format + ", formatType:" + formatType  + ", fileSize:"
	            + fileAttrib[0] + ", allowDirectIndex:" + allowDirectIndex  + ", allowConversion:"
	            + isConversionAllowed + ", useMap:" + useMap + ", mapExtension:" + mapFormat, null);
	      }
	    }
	  }

	  /**
	   * @return array where first object is the String representation of file size,
	   *   and second parameter is the file descriptor
	   */
	  protected Object[] computeIndexableFileAttributes(String formatType, Properties props,
	      MultiThreadIndexerJob job, int renditionCount, String format,
	      boolean isAllowMap, boolean isVault, Map argResults, DataBinder fileBinder)
	    throws ServiceException, DataException
	  {
	    // Works out the direct-index and conversion verdicts for the format, then builds a
	    // file-store descriptor for the matching rendition and reads its extension and size.
	    // formatType picks the rendition id: "webviewable" gives webViewableFile, "vault" gives
	    // primaryFile, and any other value gives "rendition:" plus the name. A plugin filter then
	    // runs with the result in the context cache. The method returns null early for a vault
	    // file whose format is neither indexable nor convertible, unless the job is metadata-only.
	    if (Report.m_verbose)
	    {
	      Report.trace("multithreadindexer", "computeIndexableFileAttributes(); formatType:"
	          + formatType + ",renditionCount:" + renditionCount + ",format:"
	          + format + ",isAllowMap:" + isAllowMap + ",isVault:" + isVault, null);
	    }

	    // True only for an update job when UpdateNeedsSourceFile is false; conversion and
	    // extension mapping are then not evaluated, though direct indexing still is.
	    boolean isUpdateAndFileNotRequired = job.m_isUpdate;
	    if (isUpdateAndFileNotRequired)
	    {
	      isUpdateAndFileNotRequired = ! getIndexerConfigBoolean("UpdateNeedsSourceFile", true);
	    }

	    boolean allowDirectIndex = isFormatIndexAllowed(format);
	    boolean isConversionAllowed = false;
	    // Conversion is checked only when direct indexing is refused, so a directly indexable
	    // format always reports isConversionAllowed as false.
	    if (!allowDirectIndex && !isUpdateAndFileNotRequired)
	    {
	      isConversionAllowed = isConversionAllowed(format);
	    }
	    if (argResults != null)
	    {
	      argResults.put("allowDirectIndex", "" + allowDirectIndex);
	      argResults.put("isConversionAllowed", "" + isConversionAllowed);
	    }

	    // Non-vault candidates always continue past this point.
	    boolean toIndex = isVault ? (allowDirectIndex || isConversionAllowed) : true;
	    if (!toIndex && !job.m_isMetaDataOnly)
	    {
	      // Stop processing at this point.
	      return null;
	    }

	    String rendition = "";
	    Object[] fileAttrib = new Object[2];
	    boolean hasDistinctURL = true;
	    if (formatType.equals("webviewable"))
	    {
	      rendition = "webViewableFile";
	    }
	    else if (formatType.equals("vault"))
	    {
	      rendition = "primaryFile";
	    }
	    else
	    {
	      rendition = "rendition:" + formatType;
	      hasDistinctURL = false;
	    }

	    ExecutionContextAdaptor cxt = new ExecutionContextAdaptor();
	    try
	    {
	      // This writes into the caller's binder, so after return RenditionId stays set to the
	      // last candidate evaluated.
	      fileBinder.putLocal("RenditionId", rendition);
	      //an old release state is replaced by the current one
	      String state = fileBinder.getAllowMissing("dReleaseState");
	      // The change from "O" to "Y" also stays in the shared binder, so later candidates for
	      // the same job see Y.
	      if (state != null && state.equals("O")) 
	      {
	        fileBinder.putLocal("dReleaseState", "Y");
	      }
	      IdcFileDescriptor desc =
	          MultiThreadIndexerUtils.m_fileStore.createDescriptor(fileBinder, null, cxt);
	      Map storageData =
	          MultiThreadIndexerUtils.m_fileStore.getStorageData(desc, null, cxt);
	      String ext = (String)storageData.get("dExtension");
	      boolean useMap = false;
	      if (isAllowMap && !isUpdateAndFileNotRequired)
	      {
	        String mapFormat = "";
	        if (ext != null)
	        {
	          // The extension is lowercased to match the lowercased keys, and a missing extension
	          // leaves mapFormat "" and useMap false. For example, extension "TIF" with the entry
	          // tif->txt gives mapFormat "txt" and useMap true.
	          mapFormat = (String) m_indexerExtensionMap.get(ext.toLowerCase());
	          useMap = (mapFormat != null);
	        }
	        if (argResults != null)
	        {
	          argResults.put("mapFormat", (mapFormat == null)?"":mapFormat);
	          argResults.put("useMap", "" + useMap);
	        }
	      }
	      // fileAttrib holds the size string in slot 0 and the descriptor in slot 1; the same
	      // array object is returned and placed in the cache for the plugin filter.
	      fileAttrib[0] = (String)storageData.get("fileSize");
      fileAttrib[1] = desc;
	    }
	    catch (IOException e)
	    {
	      // An IOException from the file store becomes a DataException with a localized message,
	      // and the callers in prepareIndexFile catch DataException per candidate.
	      String msg = LocaleUtils.encodeMessage("csIndexerErrorGetFileAttrib",
	          null, e.getMessage());
	      throw new DataException(msg, e);
	    }

	    // Save some data in the cached data:
	    Object[] params = new Object[]{rendition, fileAttrib, MultiThreadIndexerUtils.m_fileStore};
	    // Plugins can read the rendition id, fileAttrib and the file store under this cache key.
	    cxt.setCachedObject("computeIndexableFileAttributes:parameters", params);

	    // Run plugin custom filter
	    DataBinder binder = new DataBinder();
	    // The filter's binder gets props as its local data.
	    binder.setLocalData(props);
	    PluginFilters.filter(
	       "postComputeIndexableFileAttributes", 
	       MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace(), binder, cxt);
	    return fileAttrib;
	  }
	  
	  /**
	   * Answers whether a format can be indexed directly; a null or empty format is always
	   * refused. The lowercased format is the cache key in m_indexableFormat, so "Application/PDF"
	   * and "application/pdf" share one entry. That entry is computed once from
	   * IndexableFormatTable, FormatMap and ExceptionFormatMap.
	   */
	  protected boolean isFormatIndexAllowed(String format)
	  {
	    if (format == null || format.length() == 0)
	    {
	      return false;
	    }

	    // We convert to lowercase in case of odd characters;
	    // we do our comparisons using lowercase throughout.
	    format = format.toLowerCase();
	    Boolean isAllowed = (Boolean) m_indexableFormat.get(format);
	    if (isAllowed == null)
	    {
	      // We haven't seen this format before; it's not in the
	      // cache, so determine whether we can index it.
	      isAllowed = isFormatAllowed(format, "IndexableFormatTable",
	          "iftFormatList", "FormatMap", "ExceptionFormatMap");
	      // The verdict is cached whether true or false, so later calls for the same lowercased
	      // format skip the lookup.
	      m_indexableFormat.put(format, isAllowed);
	    }

	    if (SystemUtils.m_verbose)
	    {
	      Report.debug("multithreadindexer", "Direct indexing allowed: " + isAllowed, null);
	    }
	    return isAllowed.booleanValue();
	  }
	  
	  /**
	   * Serves both the direct-index and the conversion checks. A format that matches the
	   * exception map is refused outright; for example, exception map "zip" refuses
	   * "application/zip" even if the table lists zip. Otherwise a config value named
	   * formatMapName, when present, decides alone and writes a deprecation trace on every call.
	   * When it is absent, each row's formatsColumnName value in formatTableName is tried until
	   * one matches.
	   */
	  protected Boolean isFormatAllowed(String format, String formatTableName,
	      String formatsColumnName, String formatMapName, String exceptionFormatMapName)
	  {
	    Boolean isAllowed = Boolean.FALSE;
	    String exceptionMap = null;
	    if (exceptionFormatMapName != null)
	    {
	      exceptionMap = getIndexerConfigValue(exceptionFormatMapName);
	    }

	    // Check exception format map first (generally only for direct indexing)
	    if (exceptionMap == null ||
	        formatMatched(format, exceptionMap) == false)
	    {
	      // Next, check the formats that can be indexed (or converted
	      // to HTM and then indexed).  First, look for any indexer
	      // configuration variable that matches formatMapName.
	      String formatMap = getIndexerConfigValue(formatMapName);

	      if (formatMap == null)
	      {
	        // Indexable/convertible format list does not exist, use format table
	        // instead.
	        DataResultSet drset = m_indexerConfig.getTable(formatTableName);
	        // Iterate through each format list, then split each format
	        drset.first();
	        while (drset.isRowPresent())
	        {
	          String indexableFormats = drset.getStringValueByName(formatsColumnName);
	          if (formatMatched(format, indexableFormats))
	          {
	            isAllowed = Boolean.TRUE;
	            break;
	          }
	          drset.next();
	        }
	      }
	      else
	      {
	        // Indexable/convertible format list exists
	        if (formatMatched(format, formatMap))
	        {
	          isAllowed = Boolean.TRUE;
	        }
	        // Report that the config var is deprecated and that
	        // user should move over to using the format table instead.
	        Report.trace("multithreadindexer",
	            "Using deprecated configuration variable: " + formatMapName
	            + ". Please use " + formatTableName + ".",
	            null);
	      }
	    }

	    if (SystemUtils.m_verbose)
	    {
	      Report.debug("multithreadindexer",
	          "Format '" + format + "' allowed: " + isAllowed, null);
	      Report.debug("multithreadindexer",
	          "Format table name: " + formatTableName
	          + "; Format map name: " + formatMapName, null);
	    }
	    return isAllowed;
	  }

	  
	  /**
	   * Answers whether a format can be converted before indexing.
	   * DisableIndexerConversionHandling=true refuses every format and bypasses the cache.
	   * Otherwise verdicts are cached by lowercased format in m_convertibleFormats and computed
	   * from ConvertibleFormatTable or TextIndexerFilterFormats, with no exception map.
	   */
	  protected boolean isConversionAllowed(String format)
	  {
	    if (format == null || format.length() == 0
	        || getIndexerConfigBoolean("DisableIndexerConversionHandling", false))
	    {
	      return false;
	    }
	    // We convert to lowercase in case of odd chars;
	    // we do our comparisons using lowercase throughout.
	    format = format.toLowerCase();
	    // Retrieve previously-computed value from cache.
	    Boolean isAllowed = (Boolean) m_convertibleFormats.get(format);
	    if (isAllowed == null)
	    {
	      // We haven't encountered this format before; it's not in
	      // the cache, so we need to determine whether it's convertible.
	      isAllowed = isFormatAllowed(format, "ConvertibleFormatTable",
	          "cftFormatList", "TextIndexerFilterFormats", null);
	      m_convertibleFormats.put(format, isAllowed);
	    }

	    if (SystemUtils.m_verbose)
	    {
	      Report.debug("multithreadindexer", "Conversion allowed: " + isAllowed, null);
	    }
	    return isAllowed.booleanValue();
	  }


	/**
	 * Returns true when any fragment of format matches any entry of the comma-separated formatMap,
	 * tested with StringUtils.matchEx. The format is first split at each character of
	 * MIMEFormatSeparators, which defaults to "/" and ".". For "application/vnd.ms-excel" the
	 * fragments are application, vnd and ms-excel, so the list "pdf,ms-excel" can match on
	 * ms-excel. A null or empty format, or a null formatMap, gives false.
	 */
	protected boolean formatMatched(String format, String formatMap)
	   {
	    if (format != null && ! format.equals("") &&
	           formatMap != null)
	       {
	      String separators = SharedObjects.getEnvironmentValue("MIMEFormatSeparators");  // The default characters are '/' and '.'
	         if (separators == null)
	         {
	  		   separators = "/.";
	         }
	      // Split format down by separators, ie. audio/mpeg will be split into audio, mpeg
	      ArrayList list = splitFormat(format, separators);

	      Vector indexableList = StringUtils.parseArray(formatMap, ',', ',');
	      int size = indexableList.size();
	      boolean isAllowed = false;
	      // The outer loop runs over the list entries and the inner loop over the fragments; the
	      // first hit ends both loops.
	      for (int i = 0; i < size; i++)
	      {
	        String indexableFormat = (String) indexableList.elementAt(i);
	        int len = list.size();  // For audio/mpeg, format array will be {audio, mpeg}

	        // Try to match part that was split, ie. "audio".
	        for (int j = 0; j < len; j++)
	        {
	          String frag = (String) list.get(j);
	         	if (StringUtils.matchEx(frag, indexableFormat, false, true))
	          {
	            // Formatted matched, break.
	            isAllowed = true;
	            break;
	          }
	        }
	        // Stop at the first match.
	        if (isAllowed)
	        {
	          break;
	        }
	      }
	      return isAllowed;
	    }
	    return false;
	  }

	  /*
	   * Splits format by separators, example, for audio/mpeg and separator / and ., format
	   * will be split into audio and mpeg.
	   *
	   * @param format format to split
	   * @param separators characters to use to split format
	   * @returns array containing split format
	   */
	  protected ArrayList splitFormat(String format, String separators)
	  {
	    // An empty separator string returns null instead of a list.
	    if (separators == null || separators.length() == 0)
	    {
	      return null;
	    }
	    ArrayList splitted = new ArrayList();
	    splitted.add(format);

	    // For each separator character, split each format gotten from previous iteration.
	    for(int i = 0; i < separators.length(); i++)
	    {  
	      char separator = separators.charAt(i);
	      ArrayList tempList = new ArrayList();
	      Iterator iter = splitted.iterator();
	      while (iter.hasNext())
	      {
	        format = (String) iter.next();
	        // Each pass splits every piece left by the previous pass at one separator character;
	        // '^' and 32 are handed to appendListFromSequence as given.
	        StringUtils.appendListFromSequence(tempList, format, 0, format.length(), separator, '^', 32);
	      }
	      splitted = tempList;
	    }
	    return splitted;
	  }
	  
	  /**
	   * Ensures pairs holds VaultFileSize, trying three sources in order: an existing non-empty
	   * value, the current row's dFileSize, then the file store's size for the primary file. In
	   * the last case the size is also written to the database through the UdocumentFileSize
	   * query. rset must be positioned on the primary row, as enrichJobForIndexing ensures.
	   */
	  public void computeAndSetVaultFileSize(DataResultSet rset, Properties pairs)
	  throws DataException, ServiceException
	{
	  String vaultFileSize = pairs.getProperty("VaultFileSize");
	  if ( (vaultFileSize != null) && (vaultFileSize.length() > 0) )
	  {
	    if (SystemUtils.m_verbose)
	    {
	      Report.debug("multithreadindexer", "VaultFileSize already set to "
	          + vaultFileSize, null);
	    }
	    return;
	  }

	  vaultFileSize = ResultSetUtils.getValue(rset, "dFileSize");
	  if (vaultFileSize != null && vaultFileSize.length() > 0)
	  {
	    pairs.put("VaultFileSize", vaultFileSize);
	    if (SystemUtils.m_verbose)
	    {
	      Report.debug("multithreadindexer", "found vault file size "
	          + vaultFileSize, null);
	    }
	    return;
	  }

	  DataBinder binder = new DataBinder();
	  binder.setLocalData(pairs);
	  binder.addResultSet("DocInfo", rset);
	  Properties localData = new Properties();
	  // params resolves names from localData and from binder, which carries pairs and the DocInfo
	  // row set; localData holds RenditionId and, later, dFileSize.
	  PropParameters params = new PropParameters(localData, binder);
	  localData.put("RenditionId", "primaryFile");
	  IdcFileDescriptor vaultFile = MultiThreadIndexerUtils.m_fileStore.createDescriptor(params, null,
	      new ExecutionContextAdaptor());
	  try
	  {
	    Map storageData = MultiThreadIndexerUtils.m_fileStore.getStorageData(vaultFile, null,
	        new ExecutionContextAdaptor());
	    String fileSize = (String)storageData.get("fileSize");
	    pairs.put("VaultFileSize", fileSize);

      // if dFileSize does not exist in db then set it and
	    // update the database now.
	    localData.put("dFileSize", fileSize);
	    // The update runs with the same params, so it can read dFileSize from localData and other
	    // values from pairs or the DocInfo row.
	    MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace().
	      execute("UdocumentFileSize", params);
	  }
	  catch (IOException e)
	  {
	    throw new ServiceException(e);
	  }
	}

	   /**
	   * Retrieve the value of an indexer config override. If no value, retrieve it
	   * from the environment.
	   */
	  public static  String getIndexerConfigValue(String key)
	  {
	    // Delegates with a null engine name.
	    return getIndexerConfigValue(null, key);
	  }

	  /**
	   * Retrieve the value of an indexer config override. If no value, retrieve it
	   * from the environment.
	   */
	public static  String getIndexerConfigValue(String engineName, String key)
	  {
	    // The indexer config is checked first. The environment is consulted only when the config
	    // is unset or has no value, and the result is null when neither has the key.
	    String value = null;
	    // first try looking in the indexer config
	    if (m_indexerConfig != null)
	    {
	      value = m_indexerConfig.getValue(engineName, key);
	    }
	    // not in indexerconfig, retrieve value from environment
	    if (value == null)
	    {
	      value = SharedObjects.getEnvironmentValue(key);
	    }
	    return value;
	  }

	  /**
	   * Retrieve the boolean value of an indexer config override. If no value, retrieve
	   * it from the environment.
	   */
	  public static boolean getIndexerConfigBoolean(String key, boolean defaultBool)
	  {
	    String value = getIndexerConfigValue(key);
	    // A missing or unrecognized value gives defaultBool.
	    return StringUtils.convertToBool(value, defaultBool);
	  }

	  /**
	   * Retrieve the boolean value of an indexer config override. If no value, retrieve
	   * it from the environment.
	   */
	  public static boolean getIndexerConfigBoolean(String engineName, String key, boolean defaultBool)
	  {
	    String value = getIndexerConfigValue(engineName, key);
	    // Same lookup order as above, with the given engine name passed to the indexer config.
	    return StringUtils.convertToBool(value, defaultBool);
	  }

	  /**
	   * Retrieve the integer value of an indexer config override. If no value, retrieve
	   * it from the environment.
	   */
	  public static int getIndexerConfigInteger(String key, int defaultInt)
	  {
	    // Delegates with a null engine name.
	    return getIndexerConfigInteger(null, key, defaultInt);
	  }

	  /**
	   * Retrieve the integer value of an indexer config override. If no value, retrieve
	   * it from the environment.
	   */
	  public static int getIndexerConfigInteger(String engineName, String key, int defaultInt)
	  {
	    String value = getIndexerConfigValue(engineName, key);
	    // A missing or unparsable value gives defaultInt.
	    return NumberUtils.parseInteger(value, defaultInt);
	  }

	  /**
	   * @return String representing version information 
	   */
	  public static Object idcVersionInfo(Object arg)
	  {
	    // arg is ignored, and the same constant string is always returned.
	    return "releaseInfo=dev,releaseRevision=" + "$Rev: 174638 $";
	  }
	
}
