/*
 * Creates indexing jobs and runs the text-extraction step of a multithreaded indexer. init reads
 * configuration into static fields, finds the text export executable, builds the shared
 * DocumentTextExtractor and empties the extraction directory; it must finish before doExtraction,
 * which relies on those fields. insertNewJobEx takes an ID from the counter that
 * checkAndCreateCounter registers and inserts a job row, and the row's starting state decides
 * whether extraction is needed. doExtraction copies a job's rendition to a temp file named after
 * the job ID, then either copies it as the output text file or queues a text export task and waits
 * for it; cleanupTempFiles deletes both files afterwards. Format checks split a MIME-style format
 * into fragments and test them against comma-separated pattern lists.
 */
package zendatra.multithread.indexer;

import zendatra.common.EnvUtils;
import zendatra.common.ExecutionContextAdaptor;
import zendatra.common.FileUtils;
import zendatra.common.IntervalData;
import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.common.SystemUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.DataSerializeUtils;
import zendatra.data.IdcBigIntCounter;
import zendatra.data.IdcCounterUtils;
import zendatra.data.ResultSet;
import zendatra.data.ResultSetUtils;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.filestore.BasicIdcFileDescriptor;
import zendatra.filestore.JaldeTro;
import zendatra.filestore.JaldeTroLoader;
import zendatra.multithread.indexer.jobqueue.MultiThreadIndexerJob;
import zendatra.multithread.indexer.jobqueue.MultiThreadIndexerJobEnricher;
import zendatra.multithread.indexer.workers.MultiThreadIndexerExtractionTaskWork;
import zendatra.server.LegacyDirectoryLocator;
import zendatra.shared.PluginFilters;
import zendatra.shared.SharedObjects;
import zendatra.taskmanager.TaskInfo;
import zendatra.taskmanager.TaskMonitor;
import zendatra.taskmanager.tasks.DocumentTextExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MultiThreadIndexerUtils
{
    /**
     * Caches extension to format type, including the fallback "Other", so each extension value
     * scans the format table at most once.
     */
    static private Map<String, String> m_docFormatTypeMap = new HashMap<String, String>();
    /**
     * 10 * 1024 * 1024 = 10485760 bytes.
     */
    static public long m_maxIndexableFileSize = 10 * 1024 * 1024; // 10MB
    private static String m_tempExtractionDir = null;
    /**
     * Built once in init and shared by every doExtraction call.
     */
    static private DocumentTextExtractor m_extractor = null;
    /**
     * Resolved in init; given to the extractor and to each extraction worker that doExtraction
     * creates.
     */
    static private String m_tifExportExePath = null;
    public static JaldeTro m_fileStore = null;
    /**
     * Directory under the vault temp directory that is passed to every text export call.
     */
    private static String m_manifestDir = null;
    /**
     * Comma-separated pattern list read by isConvertible; a null setting is replaced by the
     * default in init, but an empty setting is kept, and then no format matches.
     */
    private static String m_convertibleFormatsStr = null;
    /**
     * Comma-separated pattern list read by isIndexable, set in init in the same way as the
     * convertible list.
     */
    private static String m_indexableFormatsStr = null;
    public static boolean m_isUseOITTextExtraction = false;
    public static boolean m_isStickyIndexer = true;
    /**
     * Taken from IDC_Id, or from IDC_Name when IDC_Id is missing or empty.
     */
    public static String m_currentNodeId = null;

    /**
     * Throws ServiceException when the export executable is found in neither location, and then
     * the extractor and directories are left unset.
     */
    static public void init() throws ServiceException, DataException
    {
        m_isUseOITTextExtraction = SharedObjects.getEnvValueAsBoolean("UseOITTextExtraction", true);
        m_isStickyIndexer = SharedObjects.getEnvValueAsBoolean("IsStickyIndexer", true);
        m_currentNodeId = SharedObjects.getEnvironmentValue("IDC_Id");
        if (null == m_currentNodeId || m_currentNodeId.length() == 0)
        {
            m_currentNodeId = SharedObjects.getEnvironmentValue("IDC_Name");
        }

        m_convertibleFormatsStr = SharedObjects.getEnvironmentValue("MultiThreadIndexerConvertibleFormats");
        // Only a missing setting gets the default; entries ending in * are treated as patterns by
        // formatMatched.
        if (m_convertibleFormatsStr == null)
        {
            // Default formats that need text extraction before indexing
            m_convertibleFormatsStr = "msword,ms-word,openxmlformats-officedocument,ms-excel,ms-powerpoint,powerpoint,doc*,dot*,ppt*,pot*,pps*,xlt*," +
                                        "xls*,pdf,rtf,eml,msg,msf,opendocument";
        }

        m_indexableFormatsStr = SharedObjects.getEnvironmentValue("MultiThreadIndexerIndexableFormats");
        if (m_indexableFormatsStr == null)
        {
            //txt, text, html, xml etc, formats handled by text indexer. These formats will be directly copied for indexing
            m_indexableFormatsStr = "txt,text,log,html,htm,xml,hcsp";
        }

        // This file store is what doExtraction reads renditions from.
        m_fileStore = JaldeTroLoader.initFileStore(new ExecutionContextAdaptor());

        String encoding = DataSerializeUtils.getSystemEncoding();
        // Each value is looked up by system encoding in its resource table; when no row matches,
        // the encoding name itself is used.
        String tifFallbackFormat = getTifTextExportFormat(encoding, "TextIndexerFilter_FallbackFormats");
        String tifJavaOutputCharacterSet = getTifTextExportFormat(encoding, "TextIndexerFilter_OutputCharacterSet");

        Map pathArgs = new HashMap();
        // Two locations are tried in turn; when both fail, the attemptedPaths list from the lookup
        // map goes into the error message.
        pathArgs = LegacyDirectoryLocator.getOitMap(pathArgs, "textexport", "type_executable");
        String exportExePath = (String)pathArgs.get("path");
        if(exportExePath == null)
        {
            pathArgs = LegacyDirectoryLocator.getOitMap(pathArgs, "lib/contentaccess/textexport", "type_executable");
            exportExePath = (String)pathArgs.get("path");
            if(exportExePath == null)
            {
                List attemptedPaths = (List)pathArgs.get("attemptedPaths");
                String msg = LocaleUtils.encodeMessage("csTextExportExecutableMissing", null,
                    StringUtils.createStringSimple(attemptedPaths));
                throw new ServiceException(msg);
            }
        }
        m_tifExportExePath = exportExePath;

        String exeDir = FileUtils.getDirectory(m_tifExportExePath);
        String osFamily = EnvUtils.getOSFamily();
        String[] tifEnvironmentValues = null;
        // Only on non-Windows systems does the extractor get an environment: PATH set to the
        // executable's directory plus the lookup's environment_settings value. On Windows the
        // array stays null.
        if(!osFamily.equals("windows"))
        {
            String envPath = "PATH=" + exeDir;
            String envLibPath = (String)pathArgs.get("environment_settings");
            tifEnvironmentValues = new String[2];
            tifEnvironmentValues[0] = envPath;
            tifEnvironmentValues[1] = envLibPath;
        }

        m_extractor = new DocumentTextExtractor();
        m_extractor.init(tifFallbackFormat, tifJavaOutputCharacterSet, m_tifExportExePath, tifEnvironmentValues);
        m_manifestDir = LegacyDirectoryLocator.getVaultTempDirectory() + "textexport/";
        // Creates the manifest directory if it does not exist yet.
        FileUtils.checkOrCreateDirectory(m_manifestDir, 2);

        // Empties the directory where job temp files are written, so files from earlier runs do
        // not remain under job-ID names.
        cleanExtractionDir();

        Report.trace("multithreadindexer", "Initialized OIT Extractor.", null);

        if(isMetadataOnlyIndexing())
        {
            Report.trace("multithreadindexer", "ForceMetadataOnlyIndexing=true configured. Indexing metadata-only..", null);
        }

        // Runs last, after the file store and extractor exist.
        MultiThreadIndexerJobEnricher.init();
    }

    /**
     * Uses the collection ID currently held by MultiThreadIndexerCacheUtils.
     */
    static public BigInteger insertNewJob(String dID, String dDocName, String dSecurityGroup, String dOperation)
                throws ServiceException, DataException
    {
        String collId = MultiThreadIndexerCacheUtils.getCollectionId();
        return insertNewJobEx(dID, dDocName, dSecurityGroup, dOperation, collId);
    }

    // Returns null if the document is excluded from indexing; otherwise the ID of the inserted job.
    // A failed ID allocation or insertion reaches the caller as a ServiceException.
    static public BigInteger insertNewJobEx(String dID, String dDocName, String dSecurityGroup,
                                            String dOperation, String dCollectionID) throws ServiceException
    {
        // Let plugin filters exclude the document from indexing.
        try {
            // The filter gets the document fields in the binder; any nonzero return
            // value excludes the document.
            DataBinder bd = new DataBinder();
            bd.putLocal("dID", dID);
            bd.putLocal("dDocName", dDocName);
            bd.putLocal("dSecurityGroup", dSecurityGroup);
            bd.putLocal("dOperation", dOperation);
            if(PluginFilters.filter("isContinueIndexing", null, bd,
                            new ExecutionContextAdaptor()) != 0) {
                if(SystemUtils.m_verbose) {
                    Report.trace("multithreadindexer", "dDocName:" + dDocName +
                            " , dOperation:" + dOperation +
                            " has been excluded from indexing.", null);
                }
                return null;
            }
        } catch (Throwable t) {
            // A filter that throws is only traced, and the job is still created.
            Report.trace("multithreadindexer", null, t);
        }

        BigInteger nextID = null;
        try
        {
            // The ID is taken before the insert, so a failed insert uses up that ID.
            nextID = IdcCounterUtils.nextBigIntValue(MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace(),
                                                     "MultiThreadIndexerJobID");

            DataBinder binder = new DataBinder();

            binder.putLocal("dJobID", nextID.toString());
            binder.putLocal("dID", dID);
            binder.putLocal("dDocName", dDocName);
            binder.putLocal("dSecurityGroup", dSecurityGroup);
            Date date = new Date();
            String dStartDate = LocaleUtils.formatODBC(date);
            binder.putLocal("dStartDate", dStartDate);

            // The starting state chooses the path: metadata-only indexing, any operation starting
            // with "delete" (for example "deleteRevision"), or exactly "expire" go straight to
            // ExtractedIndexing and skip extraction; every other operation starts at
            // NewExtracting.
            if(isMetadataOnlyIndexing() || dOperation.startsWith("delete") ||
                    "expire".equals(dOperation))
            {
                binder.putLocal("dState", "ExtractedIndexing");
            }
            else
            {
                binder.putLocal("dState", "NewExtracting");
            }

            binder.putLocal("dOperation", dOperation);
            binder.putLocal("dCollectionID", dCollectionID);

            // Inserts the row through the IMultiThreadIndexerJob query, using the local values set
            // above.
            WorkspaceUtils.execute("IMultiThreadIndexerJob", binder);
            Report.trace("multithreadindexer", String.format("Created indexing job with dJobID:%s (dID:%s, dOperation:%s, dCollectionID:%s)",
                                                            nextID.toString(), dID, dOperation, dCollectionID), null);
            if(SystemUtils.m_verbose)
            {
                Report.trace("multithreadindexer", binder.toString(), null);
            }
        }
        catch (Throwable t)
        {
            Report.error("multithreadindexer", "Indexer job insertion failed.", t);
            throw new ServiceException("Indexer job insertion failed.", t);
        }

        return nextID;
    }

    /**
     * Deletes the job row by ID; query errors reach the caller.
     */
    static public void deleteJob(long dJobID) throws DataException, ServiceException
    {
        DataBinder binder = new DataBinder();
        binder.putLocal("dJobID", Long.toString(dJobID));
        WorkspaceUtils.execute("DMultiThreadIndexerJob", binder);
        Report.trace("multithreadindexer", "Deleted MultiThreadIndexerJobID: " + dJobID, null);
    }

    /**
     * True only for "NewExtracting", the state insertNewJobEx gives jobs that still need
     * extraction; null gives false.
     */
    static public boolean isInitialState(String state)
    {
        boolean isInitial = false;
        if ("NewExtracting".equals(state))
        {
            isInitial = true;
        }
        return isInitial;
    }

    /**
     * Checks the cache first, then scans MultiThreadIndexer_DocFormatTypes rows in order, and the
     * first row whose fileExtensions list matches wins. For example, "docx" matches a row listing
     * "doc*". A null extension matches no row and is cached as "Other".
     */
    static synchronized public String getDocFormatTypeFromExtension(String dExtension)
    {
        String type = m_docFormatTypeMap.get(dExtension);

        if(null == type || type.length() == 0)
        {
            DataResultSet drset = SharedObjects.getTable("MultiThreadIndexer_DocFormatTypes");
            drset.first();

            while (drset.isRowPresent())
            {
                String key = drset.getStringValueByName("docFormatType");
                String extensions = drset.getStringValueByName("fileExtensions");
                boolean isMatch = formatMatched(dExtension, extensions);
                if(isMatch)
                {
                    type = key;
                    m_docFormatTypeMap.put(dExtension, type);
                    break;
                }
                drset.next();
            }

            // Reached when no row matched, so unknown extensions are cached too and do not rescan
            // the table.
            if(null == type || type.length() == 0)
            {
                type = "Other";
                m_docFormatTypeMap.put(dExtension, type);
            }
        }

        if(SystemUtils.m_verbose)
        {
            Report.trace("multithreadindexer", "Doc format type for extension " + dExtension +
                                                    " is " + type, null);
        }

        return type;
    }

    /**
     * True when any fragment of format matches any entry of the comma-separated formatMap. For
     * example, "application/vnd.ms-excel" with separators "/." splits into application, vnd and
     * ms-excel, and ms-excel matches the entry ms-excel. Null or empty inputs give false.
     */
    private static boolean formatMatched(String format, String formatMap)
    {
        if(format != null && format.length() != 0 && formatMap != null && formatMap.length() != 0)
        {
            // Separator characters can be set through MIMEFormatSeparators; each character is one
            // separator.
            String separators = SharedObjects.getEnvironmentValue("MIMEFormatSeparators");
            if(separators == null)
            {
                separators = "/.";
            }
            ArrayList list = splitFormat(format, separators);
            Vector indexableList = StringUtils.parseArray(formatMap, ',', ',');
            int size = indexableList.size();
            boolean isAllowed = false;
            for (int i = 0; i < size; i++)
            {
                String indexableFormat = (String)indexableList.elementAt(i);
                int len = list.size();
                for(int j = 0; j < len; j++)
                {
                    String frag = (String)list.get(j);
                    // The loop stops at the first matching fragment, and the outer loop returns on
                    // the first entry that matched.
                    if(StringUtils.matchEx(frag, indexableFormat, false, true))
                    {
                        isAllowed = true;
                        break;
                    }
                }
                if (isAllowed)
                {
                    return isAllowed;
                }
            }
            return isAllowed;
        }
        else
        {
            return false;
        }
    }

    /**
     * Splits on each separator in turn, applying each pass to every fragment from the previous
     * pass, so the result is split on all separators. With "/." the value "a/b.c" becomes [a/b.c],
     * then [a, b.c], then [a, b, c]. Null or empty separators return null.
     */
    private static ArrayList splitFormat(String format, String separators)
    {
        if(null == separators || separators.length() == 0)
        {
            return null;
        }
        else
        {
            ArrayList splitted = new ArrayList();
            splitted.add(format);

            for(int i = 0; i< separators.length(); i++)
            {
                char separator = separators.charAt(i);
                ArrayList tempList = new ArrayList();
                Iterator iter = splitted.iterator();
                while(iter.hasNext())
                {
                    format = (String)iter.next();
                    StringUtils.appendListFromSequence(tempList, format,
                                             0, format.length(), separator, '^', ' ');
                }
                splitted = tempList;
            }

            return splitted;
        }
    }

    /**
     * Returns the description of the row whose fileencoding equals encoding, or the encoding
     * unchanged when no row matches. A missing table or column throws DataException.
     */
    private static String getTifTextExportFormat(String encoding, String rsetName)
        throws DataException
    {
        String format = null;
        DataResultSet drset = SharedObjects.getTable(rsetName);
        if(null == drset)
        {
            String msg = LocaleUtils.encodeMessage("csIndexerUnableToFindIndexerResourceTable",
                null, rsetName);
            throw new DataException(msg);
        }

        final int encodingIndex = ResultSetUtils.getIndexMustExist(drset, "fileencoding");
        final int descIndex = ResultSetUtils.getIndexMustExist(drset, "description");
        Vector row = drset.findRow(encodingIndex, encoding);
        if(null == row)
        {
            format = encoding;
        }
        else
        {
            // Reads the description from the result set's current row after findRow.
            format = drset.getStringValue(descIndex);
        }

        return format;
    }

    /**
     * Checks webFormat against the indexable list, whose formats are copied as text without
     * extraction.
     */
    private static boolean isIndexable(String webFormat)
    {
        return formatMatched(webFormat, m_indexableFormatsStr);
    }

    /**
     * Checks webFormat against the convertible list, whose formats need text extraction first.
     */
    private static boolean isConvertible(String webFormat)
    {
        return formatMatched(webFormat, m_convertibleFormatsStr);
    }

    /**
     * Builds the path and creates the directory again on every call, so a directory deleted while
     * running is recreated before the next file is written.
     */
    private static String getExtractionDir() throws ServiceException
    {
        m_tempExtractionDir = LegacyDirectoryLocator.getVaultTempDirectory() +
                "multithreadindexertextexport" + '/';
        FileUtils.checkOrCreateDirectory(m_tempExtractionDir, 2);
        return m_tempExtractionDir;
    }

    /**
     * Removes the directory's contents; called from init.
     */
    private static void cleanExtractionDir() throws ServiceException
    {
        String dir = getExtractionDir();
        FileUtils.deleteDirectory(new File(dir), false);
        Report.trace("multithreadindexer", "Successfully deleted everything in text extraction directory.", null);
    }

    /**
     * For job 42 this gives <vault temp>/multithreadindexertextexport/42.temp, where the copied
     * rendition is written.
     */
    private static String getRawFileLocation(long dJobID) throws ServiceException
    {
        return getExtractionDir() + dJobID + ".temp";
    }

    /**
     * For job 42 this gives .../42.txt, the text output written by copy or extraction.
     */
    public static String getExtractedFileLocation(long dJobID) throws ServiceException
    {
        return getExtractionDir() + dJobID + ".txt";
    }

    /**
     * Ends without creating the .txt output when the job is neither convertible nor indexable, has
     * no file descriptor, or its file is marked inaccessible. Extraction failures, including a
     * timeout, are thrown as ServiceException.
     */
    public static void doExtraction(MultiThreadIndexerJob job) throws DataException,
                                                                      ServiceException, IOException
    {
        String webLocation = getRawFileLocation(job.m_dJobID);
        String outputLocation = getExtractedFileLocation(job.m_dJobID);
        Report.trace("multithreadindexer", "doing extraction on dID:" + job.m_dID, null);

        //extract doc for indexing
        DataBinder binder = new DataBinder();
        binder.putLocal("dID", job.m_dID);

        // A missing docInfo row for the job's dID raises its own exception type, so callers can
        // handle it apart from other errors.
        ResultSet rset = WorkspaceUtils.createResultSet("QdocInfos", binder);
        if(false == rset.isRowPresent())
        {
            throw new MultiThreadIndexerDocInfoNotFoundDuringExtractionException(
                    "No docInfo is associated with dID:" + job.m_dID);
        }

        if(SystemUtils.m_verbose)
        {
            Report.trace("multithreadindexer", "Document info successfully retrieved for dID:" + job.m_dID, null);
        }

        MultiThreadIndexerJobEnricher enricher = new MultiThreadIndexerJobEnricher();
        // Enrichment sets the job fields checked below: the convertible and indexable flags, the
        // file descriptor and the format passed to text export.
        enricher.enrichJobForIndexing(rset, binder, job);
        if(false == job.m_isConvertible && false == job.m_isDirectIndexable)
        {
            if(SystemUtils.m_verbose)
            {
                Report.trace("multithreadindexer", "File at " + webLocation + " is neither convertible nor indexable.", null);
            }
            return;
        }

        if (job.m_convFileDesc == null)
        {
            // No file to extract / copy for indexing, nothing else to do
            if(SystemUtils.m_verbose)
            {
                Report.trace("multithreadindexer", "No file Descriptor present for the document . " +
                        "Not going for conversion or direct indexing.", null);
            }
            return;
        }

        // Copy the rendition into the extraction directory.
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = m_fileStore.getInputStream(job.m_convFileDesc, null);
            // A null stream is turned into ServiceException, so it goes through the
            // inaccessible-file check in the catch block.
            if (in == null) {
                throw new ServiceException("Error getting indexable file for dID:" + job.m_dID);
            }
            out = new FileOutputStream(new File(webLocation));

            // Copies in 1024-byte chunks until read returns 0 or -1.
            byte[] bytes = new byte[1024];
            int len;

            while( (len = in.read(bytes)) > 0)
            {
                out.write(bytes , 0, len);
            }
        }
        catch(ServiceException e) 
        { 
            // When the descriptor's cache marks the file inaccessible, both flags are cleared and
            // the method returns normally, so the job continues with no content; any other
            // ServiceException is rethrown. The finally block still closes the streams.
            if (job.m_convFileDesc instanceof BasicIdcFileDescriptor) 
            {
                String isInaccessible = 
                    ((BasicIdcFileDescriptor)job.m_convFileDesc).getCacheProperty("fileIsInaccessible");
                if (StringUtils.convertToBool(isInaccessible, false))
                {
                    String isInaccessibleMsg = 
                        ((BasicIdcFileDescriptor)job.m_convFileDesc).getCacheProperty("fileIsInaccessibleMsg");
                    
                    // Skip conversion and direct indexing for an inaccessible file
                    Report.trace("multithreadindexer", 
                                String.format("File content for dID %s could not be written to filesystem and is not available for conversion or direct indexing: %s", 
                                                job.m_dID, isInaccessibleMsg), e);
                    
                    job.m_isConvertible = false;
                    job.m_isDirectIndexable = false;
                    return;
                }
            }
            
            throw e;
        }
        finally
        {
            //cleanup
            if (in != null)
            {
                in.close();
            }

            if(out != null)
            {
                out.flush();
                out.close();
            }
        }

        //doing direct indexing without extraction
        if(false == job.m_isConvertible)
        {
            // Convertible takes priority: a job flagged both convertible and indexable goes
            // through extraction, and only indexable jobs are copied as they are into the .txt
            // output.
            if(job.m_isDirectIndexable)
            {
                FileUtils.copyFile(webLocation, outputLocation);
                if(SystemUtils.m_verbose)
                {
                    Report.trace("multithreadindexer", "File at " + webLocation + " is directly copied to " +
                                                            outputLocation, null);
                }
            }
        }
        //doing extraction
        else
        {
            IntervalData timer = new IntervalData("OIT Text Extraction.");
            try
            {
                TaskInfo taskInfo = m_extractor.doTextExport(webLocation, outputLocation,
                                    m_manifestDir, job.m_indexableFileFormat, null);
                // The worker gets the executable path and is attached before the task is queued,
                // so the queue always finds it.
                MultiThreadIndexerExtractionTaskWork worker = new MultiThreadIndexerExtractionTaskWork();
                worker.init(m_tifExportExePath);
                taskInfo.m_worker = worker;

                //start extracting thru taskmanager queue
                TaskMonitor.addToQueue(taskInfo);

                if(SystemUtils.m_verbose)
                {
                    Report.trace("multithreadindexer", "File at " + webLocation + " is being sent to text export", null);
                }

                // Guard against a text export that never finishes.
                int guardTimeout = SharedObjects.getEnvironmentInt("IndexerTextExtractionGuardTimeout", 60);

                long currentTime;
                // The timeout is measured from this moment, after queueing.
                taskInfo.m_startTime = System.currentTimeMillis();
                // Waits on the task's own monitor in 5-second slices until m_isFinished is set or
                // the server stops. If the server stops, the loop ends without error and the
                // method returns normally.
                synchronized(taskInfo)
                {
                    int waitCount = 0;
                    while(!taskInfo.m_isFinished && !SystemUtils.m_isServerStopped)
                    {
                        try
                        {
                            // Any exception from wait, including interruption, is ignored and the
                            // loop goes on.
                            taskInfo.wait(5000L); // 5 secs
                            waitCount++;
                            if(SystemUtils.m_verbose)
                            {
                                Report.trace("multithreadindexer", "5 seconds passed. Wait count<" +
                                                    waitCount + "> for taskinfo" + taskInfo, null);
                            }
                        }
                        catch(Throwable t) { }

                        currentTime = System.currentTimeMillis();
                        // Elapsed time is counted in whole seconds and must exceed the timeout.
                        // With the default 60, the check after 12 waits gives 60 (not more), and
                        // the one after 13 waits gives 65, so extraction fails about 65 seconds
                        // after start.
                        if((currentTime - taskInfo.m_startTime) / 1000 > guardTimeout)
                        {
                            if(SystemUtils.m_verbose)
                            {
                                Report.trace("multithreadindexer", guardTimeout +
                                            " seconds has passed. Giving up waiting for " + taskInfo, null);
                            }
                            // Sets m_isFinished before throwing, so the task reads as finished
                            // even though no output was confirmed.
                            taskInfo.m_isFinished = true;
                            throw new ServiceException("Text extraction was not finished in " +
                                                        guardTimeout + " seconds. Extraction Failed.");
                        }
                    }
                }
                timer.traceAndRestart("multithreadindexer", "OIT Text Extraction FINISHED.");
            }
            catch (Throwable t)
            {
                // Every failure in this block, the timeout included, reaches the caller wrapped in
                // one ServiceException with the cause attached.
                throw new ServiceException("OIT extraction failed.", t);
            }
        }
    }

    /**
     * Deletes the .temp and .txt files for the job; a ServiceException from building the paths is
     * logged and not thrown.
     */
    static public void cleanupTempFiles(long dJobID)
    {
        try
        {
            if(SystemUtils.m_verbose)
            {
                Report.trace("multithreadindexer", "Node:" + SharedObjects.getEnvironmentValue("IDC_Id") +
                                    " cleaning up file sent for textexport & extracted file for dJobID: " +
                                    dJobID, null);
            }

            FileUtils.deleteFile(getRawFileLocation(dJobID));
            FileUtils.deleteFile(getExtractedFileLocation(dJobID));

            if(SystemUtils.m_verbose)
            {
                Report.trace("multithreadindexer", "Temporary files have been removed for dJobID: " +
                             dJobID, null);
            }
        }
        catch(ServiceException e)
        {
            Report.error("multithreadindexer", "cleanup failed for multithreadindexer dJobID: " + dJobID, e);
        }
    }

    /**
     * Read from the environment on every call, so values stored by setDisableSearch take effect
     * right away.
     */
    public static boolean isDisableSearch()
    {
        boolean isDisableSearch = SharedObjects.getEnvValueAsBoolean("IsDisableSearch", false);
        if(SystemUtils.m_verbose)
        {
            Report.trace("multithreadindexer", "IsDiableSearch = " + isDisableSearch, null);
        }
        return isDisableSearch;
    }

    public static void setDisableSearch(boolean isDisableSearch)
    {
        if(SystemUtils.m_verbose)
        {
            Report.trace("multithreadindexer", "Set IsDiableSearch = " + isDisableSearch, null);
        }
        // Stored as "1" or "0" so that isDisableSearch reads it back as a boolean.
        SharedObjects.putEnvironmentValue("IsDisableSearch", isDisableSearch ? "1" : "0");
    }

    /**
     * Read on every call, so changing it affects the state chosen by later insertNewJobEx calls.
     */
    public static boolean isMetadataOnlyIndexing()
    {
        return SharedObjects.getEnvValueAsBoolean("ForceMetadataOnlyIndexing", false);
    }

    /**
     * Registers the MultiThreadIndexerJobID counter only when it is missing, so repeated calls do
     * nothing more. insertNewJobEx takes its IDs from this counter name.
     */
    public static void checkAndCreateCounter() throws DataException
    {
        Workspace ws = MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace();
        IdcBigIntCounter counter = IdcCounterUtils.getBigIntCounter(ws, "MultiThreadIndexerJobID");

        if(null == counter)
        {
            Report.trace("multithreadindexer", "Started registering " +
                    "MultiThreadIndexerJobID" + " counter.", null);
            IdcCounterUtils.registerCounter(ws, "MultiThreadIndexerJobID",
                                BigInteger.ONE, 1);
            Report.trace("multithreadindexer", "Registered " + "MultiThreadIndexerJobID"
                                                    + " counter.", null);
        }
        else
        {
            Report.trace("multithreadindexer", "MultiThreadIndexerJobID" +
		                        " counter exists.", null);
        }
    }

    /**
     * Returns true when no row exists (the job was removed), when the first row's state is
     * Indexed, or when it is Dead and ignoreDead is set.
     */
    public static boolean isJobFinished(String dJobID, boolean ignoreDead) throws DataException
    {
        Workspace ws = MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace();
        DataBinder binder = new DataBinder();
        binder.putLocal("dJobID", dJobID);
        ResultSet rset = ws.createResultSet("QMTIJobByJobID", binder);
        if(rset == null || rset.isEmpty())
        {
            return true; // Job is removed
        }

        String dState = rset.getStringValueByName("dState");
        if("Indexed".equals(dState) ||
            (ignoreDead && "Dead".equals(dState)))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns a fixed release string; the argument is ignored.
     */
    static public Object idcVersionInfo(Object o)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 174357";
    }
}
