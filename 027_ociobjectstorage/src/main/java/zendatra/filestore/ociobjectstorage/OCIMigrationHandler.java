/*
 * The action of OCI_MIGRATE_DATA, which the migration timer runs while QActiveMigrationJobs returns
 * rows. Each active job moves the files of the revisions of its source storage rule to its target
 * rule (an object-storage rule) through the file store: migration (each file stored under the target
 * rule and the revision's xStorageRule changed), verification (each moved revision's file is known to
 * the target storage) and clean-up (the local copies are dropped; they come back as cache when read).
 * A job that fails a file keeps its phase and goes to state P (paused) with the message. Only one
 * server migrates at a time: the others find the migration folder's lock taken.
 */
package zendatra.filestore.ociobjectstorage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import zendatra.common.ExecutionContextAdaptor;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.PropParameters;
import zendatra.filestore.BaseFileStore;
import zendatra.filestore.IdcFileDescriptor;
import zendatra.filestore.JaldeTroLoader;
import zendatra.server.IdcServiceAction;
import zendatra.server.ServiceHandler;

public class OCIMigrationHandler extends ServiceHandler
{
  @IdcServiceAction
  public void migrateOCIData() throws ServiceException, DataException
  {
    if (!ObjectStorageUtils.getOCIMigrationFolderLock())
    {
      return;
    }
    try
    {
      DataResultSet jobs = new DataResultSet();
      jobs.copy(m_workspace.createResultSet("QActiveMigrationJobs", null));
      for (jobs.first(); jobs.isRowPresent(); jobs.next())
      {
        migrate(jobs.getCurrentRowProps());
      }
    }
    finally
    {
      ObjectStorageUtils.releaseOCIMigrationFolderLock();
    }
  }

  protected void migrate(Properties job) throws ServiceException, DataException
  {
    BaseFileStore fs = (BaseFileStore)JaldeTroLoader.initFileStore(m_service);
    String source = job.getProperty("dSourceStorageRule");
    String target = job.getProperty("dTargetStorageRule");
    DataBinder query = new DataBinder();
    query.putLocal("xStorageRule", source);
    DataResultSet revs = new DataResultSet();
    revs.copy(m_workspace.createResultSet("QrevisionsOfStorageRule", query));
    Map<String, String> localCopies = new HashMap<>();
    int count = 0;
    String phase = ObjectStorageUtils.PHASE_MIGRATION;
    try
    {
      for (revs.first(); revs.isRowPresent(); revs.next(), count++)
      {
        Properties row = revs.getCurrentRowProps();
        String path = fs.getFilesystemPath(descriptor(fs, row, source), m_service);
        fs.storeFromLocalFile(descriptor(fs, row, target), new File(path), new HashMap(), m_service);
        ObjectStorageUtils.updateStorageRule(m_workspace, row.getProperty("dID"), target);
        localCopies.put(row.getProperty("dID"), path);
      }
      phase = ObjectStorageUtils.PHASE_VERIFICATION;
      for (revs.first(); revs.isRowPresent(); revs.next())
      {
        Map data = fs.getStorageData(descriptor(fs, revs.getCurrentRowProps(), target), null, m_service);
        if (!StringUtils.convertToBool((String)data.get("fileExists"), false))
        {
          throw new ServiceException("!csOCIObjectStorageRetrieveError");
        }
      }
      phase = ObjectStorageUtils.PHASE_CLEANUP;
      localCopies.values().forEach(path -> new File(path).delete());
      updateJob(job, ObjectStorageUtils.PHASE_COMPLETED, ObjectStorageUtils.STATE_DONE, count, "");
    }
    catch (Exception e)
    {
      Report.error("ociobjectstorage", "OCI migration " + job.getProperty("dMigrationJobName") + " stopped", e);
      updateJob(job, phase, ObjectStorageUtils.STATE_PAUSE, count, e.getMessage());
    }
  }

  /** The descriptor of the revision's primary file under the storage rule. */
  protected IdcFileDescriptor descriptor(BaseFileStore fs, Properties row, String storageRule)
    throws DataException, ServiceException
  {
    Properties props = new Properties();
    props.putAll(row);
    props.put("xStorageRule", storageRule);
    props.put("RenditionId", "primaryFile");
    return fs.createDescriptor(new PropParameters(props), null, new ExecutionContextAdaptor());
  }

  protected void updateJob(Properties job, String phase, String state, int count, String message) throws DataException
  {
    DataBinder binder = new DataBinder();
    binder.putLocal("dMigrationJobName", job.getProperty("dMigrationJobName"));
    binder.putLocal("dMigrationPhase", phase);
    binder.putLocal("dMigrationState", state);
    binder.putLocal("dMigratedCount", String.valueOf(count));
    binder.putLocal("dMigrationMessage", message == null ? "" : message);
    m_workspace.execute("UOCIMigrationJob", binder);
  }
}
