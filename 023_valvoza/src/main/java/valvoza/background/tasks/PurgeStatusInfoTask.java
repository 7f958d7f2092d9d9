/*
 * Once a day, deletes ValvoZaInfo entries created before a cutoff set by a configurable
 * number of days, which defaults to 30. A value of -1 turns the purge off. No lock is taken, so
 * every run issues the delete.
 */
package valvoza.background.tasks;

import zendatra.common.Report;
import zendatra.data.DataBinder;
import zendatra.data.Workspace;

import java.util.Date;

import valvoza.background.enums.BackgroundTaskType;
import valvoza.configuration.manager.ConfigurationManager;

public class PurgeStatusInfoTask extends BackgroundTask {

    public PurgeStatusInfoTask(BackgroundTaskType type) {
        super(type);
    }

    @Override
    protected boolean isLockRequired() {
        return false;
    }

    @Override
    protected void executeTask() {
        purgeOlderStatusInfoEntries(getWorkspace());
    }

    private void purgeOlderStatusInfoEntries(Workspace workspace) {
        long timeWindowInDays = ConfigurationManager.getPersistentPropertiesManager()
                .getLong("process.background.purge.status.info.time.window.in.days", 30L);
        // Only exactly -1 disables the purge; a value of 0 puts the cutoff at the current time.
        if (timeWindowInDays != -1L) {
            // For example, 30 days times 86400000 gives 2592000000 ms.
            long timeWindowInMS = timeWindowInDays * 86400000L;
            // Declared outside the try so the error message can show the cutoff; it stays null if
            // the failure happens before it is set.
            Date beforeDate = null;
            try {
                DataBinder params = new DataBinder();
                beforeDate = new Date(System.currentTimeMillis() - timeWindowInMS);
                params.putLocalDate("dCreateDate", beforeDate);

                Report.info("valvoza", "Proceeding to delete entries before " + beforeDate, null);
                // Rows whose dCreateDate is before the cutoff are the ones targeted by this
                // delete.
                workspace.execute("DOlderValvoZaInfo", params);
            } catch (Throwable t) {
                Report.error("valvoza", "Failed while purging older entries before " + beforeDate +
                        " in ValvoZaInfo table", t);
            }
        } else {
            Report.info("valvoza", "Not proceeding to delete any entries as the time window is -1", null);
        }
    }

    public static Object idcVersionInfo(Object param) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
    }
}
