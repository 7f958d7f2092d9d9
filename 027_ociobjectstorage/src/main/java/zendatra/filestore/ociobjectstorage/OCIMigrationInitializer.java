/*
 * Schedules a daemon timer that periodically checks for active OCI migration jobs and, when any
 * exist, runs the configuration and migration services. init creates the migration data directory
 * before schedule starts the timer. schedule skips this server entirely when its IDC_Id is listed
 * in OCIMigrationExcludedServers. The timer task uses the workspace passed to the constructor and
 * releases its connection after every run.
 */
package zendatra.filestore.ociobjectstorage;

import zendatra.common.FileUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.server.DirectoryLocator;
import zendatra.shared.SharedObjects;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Create a timer thread to run the OCI migration operation.
 */
public class OCIMigrationInitializer
{
  /**
   * Stays null until schedule runs, and stays null when the server is excluded.
   */
  public Timer m_timer;
  public Workspace m_workspace;

  public OCIMigrationInitializer(Workspace ws) throws DataException, ServiceException
  {
    m_workspace = ws;
  }

  /**
  * Initialize method to create a OCI Migration timer thread.
  * This may throw exception in case of any error.
  * @throws ServiceException, DataException - Exceptions thrown.
  */
  public void init() throws ServiceException, DataException
  {
    // Create migration directory
    String migrationDir = DirectoryLocator.getAppDataDirectory() + "ociobjectstorage/ocimigration";
    FileUtils.checkOrCreateDirectory(migrationDir, 4);

    schedule();
  }

  public void schedule()
  {
    // Check if I should run migration or not.
    final String serverId = SharedObjects.getEnvironmentValue("IDC_Id");
    final String excludedServers = SharedObjects.getEnvironmentValue("OCIMigrationExcludedServers");
    if (excludedServers != null)
    {
      final String[] excludedServersArray = excludedServers.toUpperCase().trim().split("\\s*,\\s*");
      // The list is uppercased, trimmed and split on commas with any surrounding spaces, so " srv1
      // , SRV2" matches an IDC_Id of srv2.
      boolean amIExcluded = Arrays.asList(excludedServersArray).contains(serverId.toUpperCase());
      if (amIExcluded)
      {
        Report.trace("ociobjectstorage", "OCI Migration - Not for Me: " + serverId.toUpperCase(), null);
        return;
      }
    }

    int ociMigrationCheckInterval = SharedObjects.getEnvironmentInt(
                        "OciMigrationCheckInterval", 15);
    m_timer = new Timer(ObjectStorageConstants.OCI_MIGRATION_THREAD_NAME, true);

    // Runs immediately and then with a fixed delay of the configured seconds, 15 by default. The
    // daemon flag keeps the timer from holding the JVM open.
    m_timer.schedule(new OciMigrationInitializeTask(), 0,
            ociMigrationCheckInterval * 1000);

    Report.trace("ociobjectstorage",
      "Timer task : Scheduled a OCI Migration Timer task.", null);
  }

  class OciMigrationInitializeTask extends TimerTask
  {
    @Override
    public void run()
    {
      try
      {
        Report.trace("ociobjectstorage",
            "Timer task : OCI Migration Timer Start", null);
        ResultSet jobsRset = m_workspace.createResultSet("QActiveMigrationJobs", null);
        if (!jobsRset.isEmpty())
        {
          Report.trace("ociobjectstorage",
              "Timer task : Invoking OCI_MIGRATE_DATA service.", null);

          //Setup service to call
          ObjectStorageUtils.createDummyService(new DataBinder(), m_workspace)
              .executeServiceSimple("OCI_GET_CONFIG_PARAMETERS");

          // The migration service runs after the configuration service, each with its own fresh
          // binder.
          ObjectStorageUtils.createDummyService(new DataBinder(), m_workspace)
              .executeServiceSimple("OCI_MIGRATE_DATA");
        }
        else
        {
          Report.trace("ociobjectstorage",
              "Timer task : Nothing to do. Returning.", null);
        }
      }
      catch (Exception e)
      {
        // Exceptions are logged here rather than thrown, so the timer keeps scheduling later runs.
        Report.error("ociobjectstorage",
          "Timer task : OCI_MIGRATE_DATA failed", e);
      }
      finally
      {
        // Release the workspace safely
        m_workspace.releaseConnection();
      }
    }
  }

  /**
   * @return version info for this release
   */
  public static Object idcVersionInfo(Object m)
  {
    return "releaseInfo=dev,releaseRevision=$Rev: 174801 $";
  }

}
