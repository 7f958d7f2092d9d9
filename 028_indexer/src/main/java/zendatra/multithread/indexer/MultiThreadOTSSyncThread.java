/*
 * Runs background threads that keep a text index in step with its queue of pending document
 * changes. There is one thread for the currently active index collection and one for the inactive
 * collection. getIndexSyncThread hands out the shared instance for each kind. run calls init once
 * to read the environment settings, then repeats a pass: prepareForSync picks the target index and
 * parallel degree, syncAsNeeded runs the sync only when the queue has rows, and the workspace
 * connections are released. The active thread loops forever, while the inactive thread stops after
 * one pass unless incremental sync is enabled.
 */
package zendatra.multithread.indexer;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.shared.ActiveIndexState;
import zendatra.shared.SharedObjects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MultiThreadOTSSyncThread extends Thread
{
  /**
   * Fixed at construction; selects which environment keys and defaults init reads and whether
   * prepareForSync targets the active collection or the other one.
   */
  private boolean m_isActiveIndexSync = false;
  /**
   * Recomputed at the start of every pass, so a change of the active collection is followed
   * without restarting the thread.
   */
  private String m_indexToSync;
  private int m_intervalToSyncInSec;
  private String m_memoryToSyncInMB;
  /**
   * Read by init, then possibly lowered to 1 by prepareForSync when parallel sync is not
   * permitted.
   */
  private int m_parallelDegreeToSync;
  private int m_configuredParallelDegree;
  private String m_maxTime;

  /**
   * The two alternating collections; the inactive sync works on whichever one is not the active
   * index.
   */
  private final String[] INDEX_COLLECTION_IDS = { "ots1", "ots2" };
 
  // Defaults used when the environment does not provide a value
  private final int ACTIVE_INDEX_INTERVAL_TO_SYNC = 10;
  private final String ACTIVE_INDEX_MEMORY_TO_SYNC = "50M";
  private final int ACTIVE_INDEX_PARALLEL_DEGREE_TO_SYNC = 1;
  private final String ACTIVE_INDEX_MAX_TIME_TO_SYNC = "30";

  private final int INACTIVE_INDEX_INTERVAL_TO_SYNC = 60;
  private final String INACTIVE_INDEX_MEMORY_TO_SYNC = "256M";
  private final int INACTIVE_INDEX_PARALLEL_DEGREE_TO_SYNC = 8;
  /**
   * Equal to Integer.MAX_VALUE, kept as a string like the other max-time values.
   */
  private final String INACTIVE_INDEX_MAX_TIME_TO_SYNC = "2147483647";

  /**
   * These initial instances are never started, so the first getIndexSyncThread call for each kind
   * replaces them.
   */
  private static MultiThreadOTSSyncThread activeIndexSync =
      new MultiThreadOTSSyncThread(true);
  private static MultiThreadOTSSyncThread inactiveIndexSync =
      new MultiThreadOTSSyncThread(false);

  private MultiThreadOTSSyncThread(boolean isActiveIndexSync)
  {
    m_isActiveIndexSync = isActiveIndexSync;
  }

  /**
   * Any instance that is not alive, whether finished or never started, is swapped for a new one
   * because a finished Thread cannot be started again. A running instance is returned as is.
   */
  public static MultiThreadOTSSyncThread getIndexSyncThread(
      boolean isActiveIndexSync)
  {
    if(isActiveIndexSync)
    {
      if(!activeIndexSync.isAlive())
        activeIndexSync = new MultiThreadOTSSyncThread(true);
      return activeIndexSync;
    }
    if(!inactiveIndexSync.isAlive())
      inactiveIndexSync = new MultiThreadOTSSyncThread(false);
    return inactiveIndexSync;
  }

  /**
   * Runs once per thread, so environment changes made after start are seen only by a new thread.
   * Missing or empty string settings fall back to the constants above, and the int lookups get the
   * constants as their defaults.
   */
  protected void init()
  {
    if(m_isActiveIndexSync)
    {
      m_intervalToSyncInSec = SharedObjects.getEnvironmentInt(
        "MTIOTSActiveIndexSyncInterval", ACTIVE_INDEX_INTERVAL_TO_SYNC);
      m_memoryToSyncInMB = SharedObjects.getEnvironmentValue(
        "MTIOTSActiveIndexSyncMemory");
      if (null == m_memoryToSyncInMB || m_memoryToSyncInMB.isEmpty())
        m_memoryToSyncInMB = ACTIVE_INDEX_MEMORY_TO_SYNC;
      m_parallelDegreeToSync = SharedObjects.getEnvironmentInt(
          "MTIOTSActiveIndexSyncParallelDegree",ACTIVE_INDEX_PARALLEL_DEGREE_TO_SYNC);
      m_configuredParallelDegree = m_parallelDegreeToSync;
      m_maxTime = SharedObjects.getEnvironmentValue(
        "MTIOTSActiveIndexSyncMaxTime");
      if(null == m_maxTime || m_maxTime.isEmpty())
        m_maxTime = ACTIVE_INDEX_MAX_TIME_TO_SYNC;
    }
    else
    {
      m_intervalToSyncInSec = SharedObjects.getEnvironmentInt(
        "MTIOTSInactiveIndexSyncInterval", INACTIVE_INDEX_INTERVAL_TO_SYNC);
      m_memoryToSyncInMB = SharedObjects.getEnvironmentValue(
        "MTIOTSInactiveIndexSyncMemory");
      if (null == m_memoryToSyncInMB || m_memoryToSyncInMB.isEmpty())
        m_memoryToSyncInMB = INACTIVE_INDEX_MEMORY_TO_SYNC;
      m_parallelDegreeToSync = SharedObjects.getEnvironmentInt(
        "MTIOTSInactiveIndexSyncParallelDegree", INACTIVE_INDEX_PARALLEL_DEGREE_TO_SYNC);
      m_maxTime = SharedObjects.getEnvironmentValue(
       "MTIOTSInactiveIndexSyncMaxTime");
      if(null == m_maxTime || m_maxTime.isEmpty())
        m_maxTime = INACTIVE_INDEX_MAX_TIME_TO_SYNC;
    }
  }

  protected void prepareForSync()
  {
    // Read on every pass so both threads follow the current active collection.
    String activeIndex = ActiveIndexState.getActiveProperty("ActiveIndex");
    if(m_isActiveIndexSync)
    {
      m_indexToSync = activeIndex;
      m_parallelDegreeToSync = m_configuredParallelDegree;
      
      // Only a degree above 1 goes through the checks below; any reason to refuse parallel sync
      // collapses the degree to 1.
      if (m_parallelDegreeToSync > 1) // Parallel sync enabled
      {
          boolean doParallelSync = true;
          Report.info( "multithreadindexer", "MTIOTSActiveIndexSyncParallelDegree set: " + m_parallelDegreeToSync, null);
          String parOptWindow = SharedObjects.getEnvironmentValue( "MTIOTSOptimizationWindow");
          // With no window configured, parallel sync keeps the configured degree.
          if (parOptWindow != null) { 
              Report.info( "multithreadindexer", "MTIOTSOptimizationWindow set: " + parOptWindow, null);
              parOptWindow = parOptWindow.toLowerCase();
              parOptWindow = parOptWindow.trim();
              // Accepts one or more day lists, each followed by =HH:mm:ss-HH:mm:ss and separated
              // by semicolons, for example mon,tue=22:00:00-02:00:00;sat=01:00:00-05:00:00.
              String windowRgx = "^((((?i)mon|tue|wed|thu|fri|sat|sun)(\\s*,\\s*)?)+\\s*=([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])-([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])(\\s*;\\s*)?)+$";
              if (parOptWindow.matches(windowRgx)) { 
                  // The day is taken in UTC to match the UTC clock time used for the window. It is
                  // lowercased to match the lowercased setting.
                  String today = getUTCTime("EEE").toLowerCase(Locale.ENGLISH);
                  String targetWindow = "";
                  String[] parOptWindowArr = parOptWindow.split(";");
                  for (String windowElement: parOptWindowArr) {
                     // The first element whose day list contains today wins, so later elements
                     // naming the same day are ignored; the text after = is the start-end pair.
                     if (windowElement.contains(today)) {
                        targetWindow = windowElement.substring(windowElement.indexOf("=") + 1, windowElement.length());
                        break;
                     } 
                  }
                  
                  // When no element names today, parallel sync stays permitted.
                  if (targetWindow.length() > 0 ) { // there is an optimization window for current time
                     String[] startAndEndTime = targetWindow.split("-");
                     String currentTimeInUTC = getUTCTime("HH:mm:ss");
                     Report.info( "multithreadindexer", "Verifying index optimization window: currentTime=" + currentTimeInUTC 
                                              + " WindowStart=" + startAndEndTime[0] + " WindowEnd=" + startAndEndTime[1], null);
                     try {
                        // Being inside the window turns parallel sync off for this pass; outside
                        // it the configured degree is kept.
                        if (isTimeInWindow(currentTimeInUTC, startAndEndTime[0], startAndEndTime[1]))
                           doParallelSync = false;
                     } catch (ParseException e) {
                        Report.error("multithreadindexer", "Unable to verify if current time (" + currentTimeInUTC + ") is within selected time window (" + startAndEndTime[0] + "-" + startAndEndTime[1] + "). Fall back to NOPARALLEL synchronization.", null);
                        // A parse failure is handled the same way as being inside the window.
                        doParallelSync = false;
                     }
                  } else {
                      Report.trace( "multithreadindexer", "No optimization window found for current time.", null);
                  }

              } else {
                  Report.error( "multithreadindexer", "Incorrect MTIOTSOptimizationWindow (" + parOptWindow + ") set. Fall back to NOPARALLEL synchronization.", null);
                  // A setting that fails the pattern always turns parallel sync off.
                  doParallelSync = false;
              }
          }
          Report.trace( "multithreadindexer", "Parallel synchronization permitted: " + doParallelSync, null);
          if (!doParallelSync) {
              m_parallelDegreeToSync = 1;
          }
      }

    }
    else
    {
      // If the active index is ots1 in any case, the inactive one is ots2; any other value,
      // including null, maps to ots1.
      String collID = INDEX_COLLECTION_IDS[0];
      if(collID.equalsIgnoreCase(activeIndex))
        m_indexToSync = INDEX_COLLECTION_IDS[1];
      else
        m_indexToSync = collID;
    }
    // The name carries the chosen index so the two threads can be told apart.
    setName("MultiThreadOTSSyncThread[" + m_indexToSync + "]");
  }

  @Override
  public void run()
  {
    init();
    boolean continueSync = true;
    while(continueSync)
    {
      try
      {
        prepareForSync();
        // Runs once per pass with the values that init and prepareForSync set.
        syncAsNeeded(m_indexToSync, m_memoryToSyncInMB, m_parallelDegreeToSync, m_maxTime);
        
        // Explicitly request incremental synchronization of inactive index based on the
        // configuration parameter setting "MTIOTSInactiveIndexIncrementalSync"
        if(!m_isActiveIndexSync)
        {
          boolean incrementalSync = SharedObjects.getEnvValueAsBoolean(
            "MTIOTSInactiveIndexIncrementalSync", false);
          if (!incrementalSync)
          {
            continueSync = false;
            // With continueSync false, continue skips the sleep and the finally block still
            // releases connections before the loop ends.
            continue;
          }
        }
        // The interval is set in seconds and converted to milliseconds here.
        Thread.sleep(m_intervalToSyncInSec*1000);
      }
      catch(InterruptedException ie)
      {
        // Nothing to do. Try synching again...
      }
      catch(Exception e)
      {
        // Other failures are logged and the loop keeps running after the usual interval.
        Report.error("multithreadindexer", "Exception while syncing index:", e);
        try
        {
          Thread.sleep(m_intervalToSyncInSec*1000);
        }
        catch(InterruptedException ie)
        {
          // Nothing to do. Try synching again...
        }
      }
      finally
      {
        // Release the workspace connections after each pass
        MultiThreadIndexerWorkspaceUtils.releaseConnections();
      }
    }
  }

  /**
   * Checkes if the provided index needs to be synchronized. Performed by
   * checking if there are any rows in pending synchronizing document IDs table for
   * the respective index.
   * @throws DataException
   */
  public static void syncAsNeeded(String collectionID, String memory, int parallelDegree, String maxTime)
      throws DataException, ServiceException
  {
    // Check if there are records that need to be synched
    Workspace ws = MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace();

    String tableName = MultiThreadOTSCommonUtils.getIndexTableName(collectionID);
    String indexName = MultiThreadOTSCommonUtils.getIndexName(tableName, ws);

    DataBinder db = new DataBinder();
    db.putLocal("pndIdxName", indexName);
    // Queue table name built around the index name; for index MYIDX it is DR$MYIDX$C.
    db.putLocal("idxDMLQueueTable", "DR$" + indexName + "$C");

    // Skips the sync entirely when no rows are pending, so an idle pass costs one query.
    boolean syncIndex = hasDocIDPendingSynchronization(db);
    if (syncIndex)
    {
      // The current timeout is saved and set to 0 for the sync call, then restored in finally even
      // when the call fails.
      int timeout = ws.getThreadTimeout();
      try
      {       
        ws.setThreadTimeout(0);
        MultiThreadOTSIndexerUtils.syncIndex(ws, indexName, memory, parallelDegree, maxTime);
      }
      catch (Exception e)
      {
        // Any failure is wrapped with the index name so run's handler can report which index
        // failed.
        throw new ServiceException("SYNC_INDEX call failed for index:" + indexName, e);
      }
      finally
      {
        ws.setThreadTimeout(timeout);
      }
    }
  }

  /**
   * Gets UTC time in specified format
   * @param format time format
   * @return UTC time in specified format
   */
  public static String getUTCTime(String format)
  {  
    // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe,
    // across threads. English names match the English day names of the settings whatever the
    // server's default locale.
    SimpleDateFormat timeFmt=new SimpleDateFormat(format, Locale.ENGLISH);
    TimeZone timeZone = TimeZone.getTimeZone("UTC");
    timeFmt.setTimeZone(timeZone);
  
    // Get calendar set to current date and time in the specified time zone.
    Calendar cal = Calendar.getInstance(timeZone);

    return timeFmt.format(cal.getTime());   
  }

  /**
   * Verifies if specified time is in the specified window
   */
  public static boolean isTimeInWindow(String timeToValidate, String startOfWindowTime, String endOfWindowTime) throws ParseException 
  {
     // All three times parse onto the same base date, so only clock times are compared; windows
     // that cross midnight are handled by moving values a day forward.
     SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
     Date startTime = sdf.parse(startOfWindowTime);
     Calendar startCalendar = Calendar.getInstance();
     startCalendar.setTime(startTime);
     
     Date targetTime = sdf.parse(timeToValidate);
     Calendar targetCalendar = Calendar.getInstance();
     targetCalendar.setTime(targetTime);
     
     Date endTime = sdf.parse(endOfWindowTime);
     Calendar endCalendar = Calendar.getInstance();
     endCalendar.setTime(endTime);
     
     // Example, window 22:00:00-02:00:00 at 23:00:00: target and start are not before end, so
     // neither moves; target is after end, so end moves to 02:00 the next day; target is not
     // before start and is before end, so the result is true.
     if (targetTime.before(endTime)) {
        targetCalendar.add(Calendar.DATE, 1);
        targetTime = targetCalendar.getTime();
     }
     
     // Example, window 01:00:00-05:00:00 at 03:00:00: target and start both move a day ahead, then
     // target is after the unmoved end, so end moves too, giving 01:00 < 03:00 < 05:00 on the next
     // day and true.
     if (startTime.before(endTime)) {
        startCalendar.add(Calendar.DATE, 1);
        startTime = startCalendar.getTime();
     }
     
     if (targetTime.after(endTime)) {
        endCalendar.add(Calendar.DATE, 1);
        endTime = endCalendar.getTime();
     }
     
     // Start is inclusive and end exclusive: a target equal to the end ends up before the moved
     // start and returns false.
     if (targetTime.before(startTime)) {
        return false;
     }
     
     if (targetTime.before(endTime)) {
        return true;
     } else {
        return false;
     }
  }
  
  /**
   * Returns true when the pending-sync query finds at least one row for the names in params.
   */
  public static boolean hasDocIDPendingSynchronization(DataBinder params)
      throws DataException
  {
    Workspace ws = MultiThreadIndexerWorkspaceUtils.getDefaultWorkspace();
    
    String hasRowsQuery = "QoracleTextHasDocIDPendingSyncV20";
    String dbVersion = ws.getProperty("DatabaseVersion");
    // DatabaseVersion is compared as a string: 19.3 sorts below 20 and selects the older query,
    // while 20 or 21.1 selects the V20 query.
    if (dbVersion.compareTo("20") < 0)
    {
      hasRowsQuery = "QoracleTextHasDocIDPendingSync";
    }

    ResultSet rset = ws.createResultSet(hasRowsQuery, params);
    return !rset.isEmpty();
  }

  public static Object idcVersionInfo(Object arg)
  {
    return "releaseInfo=dev,releaseRevision=$Rev: 174799 $";
  }
}
