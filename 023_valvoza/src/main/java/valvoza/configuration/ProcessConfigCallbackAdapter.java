/*
 * Reloads the persistent configuration override cache when a subject refresh callback fires.
 * refresh picks a database workspace, preferring the one set on the adapter and otherwise the
 * system workspace, passes it to the persistent manager's refreshCache, and logs either the reload
 * or the skip.
 */
package valvoza.configuration;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.data.Workspace;
import zendatra.server.SubjectCallbackAdapter;

import valvoza.configuration.manager.ConfigurationManager;
import valvoza.utils.PADBUtils;

/**
 * <p>
 * Callback adapter for process configuration changes.
 * </p>
 */
public class ProcessConfigCallbackAdapter extends SubjectCallbackAdapter {

    @Override
    public void refresh(String subject) throws DataException, ServiceException {

        // The subject name passed in is not used, so every callback reloads the whole override
        // cache.
        final Workspace ws = getWorkspace();
        if (ws != null) {

            final ConfigurationManager manager = ConfigurationManager.getPersistentPropertiesManager();
            manager.refreshCache(ws);
            Report.info("valvoza", "Refreshed persistent config cache on callback.", null);
        } else {

            Report.warning("valvoza", "Could not get DB workspace. Skipping config callback execution.", null);
        }
    }

    /**
     * Returns the db workspace of the parent if set, otherwise the system workspace.
     */
    private Workspace getWorkspace() {

        // m_workspace comes from the parent adapter, and the fallback lets the reload run even
        // when none has been set.
        return m_workspace != null ? m_workspace : PADBUtils.getSystemWorkspace();
    }

    public static Object idcVersionInfo(Object o) {
        return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
    }
}
