/*
 * Watches the Elasticsearch cluster through one ElasticSearchHealthThread and turns what the thread sees
 * into administrator alerts: a connection-down or red-health alert is raised (once per condition) and both
 * are cleared when the cluster answers yellow or green again. The alerts link to the configuration status
 * service, like the configuration alerts of ElasticSearchUtils.
 */
package zendatra.elasticsearch.health;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.server.alert.AlertUtils;

public class ElasticSearchHealthMonitor
{
    private static final ElasticSearchHealthMonitor s_instance = new ElasticSearchHealthMonitor();

    private ElasticSearchHealthThread m_thread;

    public static ElasticSearchHealthMonitor getInstance()
    {
        return s_instance;
    }

    /**
     * Starts the health thread unless it runs already. With checkNow a running thread is woken to check
     * the cluster at once instead of at the end of its wait.
     */
    public synchronized void startMonitoring(boolean checkNow)
    {
        if (m_thread == null || !m_thread.isAlive())
        {
            m_thread = new ElasticSearchHealthThread(this);
            m_thread.setDaemon(true);
            m_thread.start();
        }
        else if (checkNow)
        {
            m_thread.interrupt();
        }
    }

    /** Raises the alert for the condition, unless it is raised already. */
    public void addClusterHealthAlert(ElasticSearchHealthAlert alert) throws ServiceException, DataException
    {
        if (!AlertUtils.existsAlert(alert.m_alertId, 1))
        {
            Report.warning("elasticsearch", "Elasticsearch cluster alert: " + alert, null);
            AlertUtils.setAlertSimple(alert.m_alertId, "<$lcMessage('!" + alert.m_msgKey + "')$>",
                    "?IdcService=ES_GET_CONFIG_STATUS", 1);
        }
    }

    /** Clears every cluster health alert that is raised. */
    public void clearClusterHealthAlerts() throws ServiceException, DataException
    {
        for (ElasticSearchHealthAlert alert : ElasticSearchHealthAlert.values())
        {
            if (AlertUtils.existsAlert(alert.m_alertId, 1))
            {
                AlertUtils.deleteAlertSimple(alert.m_alertId);
            }
        }
    }
}
