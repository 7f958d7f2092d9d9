/*
 * Deletes persistent lock entries whose last modification is older than a configurable window, so
 * a lock that was never released does not block its task forever. This task takes no lock itself,
 * so a stale lock can never stop the cleanup.
 */
package valvoza.background.tasks;

import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.data.DataBinder;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;

import java.util.Arrays;
import java.util.Date;

import valvoza.background.enums.BackgroundTaskType;
import valvoza.configuration.manager.ConfigurationManager;

public class MaintenanceTask extends BackgroundTask {

    public MaintenanceTask(BackgroundTaskType type) {
        super(type);
    }

    /**
     * We don't acquire the lock for maintenance tasks, as they clean up
     * stale locks.
     *
     * @return false
     */
    @Override
    protected boolean isLockRequired() {
        return false;
    }

    /**
     * We currently do only stale lock cleanup.
     */
    @Override
    protected void executeTask() {
        cleanStaleLocks(getWorkspace());
    }

    private static void cleanStaleLocks(Workspace workspace) {
        // Defaults to 600000 ms, which is 10 minutes.
        long timeWindow = ConfigurationManager.getPersistentPropertiesManager()
                .getLong("process.background.locks.stale.time.window", 600000L);
        try {
            DataBinder params = new DataBinder();

            // Get the cutoff date/time here
            Date beforeDate = new Date(System.currentTimeMillis() - timeWindow);
            Report.trace("valvoza", "Cleaning up all locks created before " +
                    LocaleUtils.formatODBC(beforeDate), null);

            params.putLocalDate("dLastModifiedDate", beforeDate);
            // Adds "%" to the prefix shared by every getLockName value, so the query receives a
            // wildcard pattern that covers all task locks.
            params.putLocal("dName", BackgroundTaskType.taskLockPrefix + "%");

            ResultSet lockRS = workspace.createResultSet("QProcessConfigNameByLastModifiedAndName", params);
            // A false result means there are no rows, so no delete batch is built.
            if (lockRS.first()) {
                // A fresh binder ensures that each batched delete carries only the dName of the
                // current row.
                params = new DataBinder();
                String lockName;
                lockRS.first();
                while (lockRS.isRowPresent()) {
                    lockName = lockRS.getStringValueByName("dName");
                    params.putLocal("dName", lockName);
                    workspace.addBatch("DProcessConfig", params);
                    lockRS.next();
                }

                // executeBatch returns one affected-row count per batched delete; their sum is the
                // number of locks removed.
                int countArray[] = workspace.executeBatch();
                Report.info("valvoza", "Cleaned up lock count - " + Arrays.stream(countArray).sum(), null);
            } else {
                Report.trace("valvoza", "No stale locks found.", null);
            }
        } catch (Throwable e) {
            // Errors are logged here, so run never sees a cleanup failure.
            Report.error("valvoza", "Failed while cleaning up stale locks!", e);
        }
    }

    public static Object idcVersionInfo(Object param) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
    }
}
