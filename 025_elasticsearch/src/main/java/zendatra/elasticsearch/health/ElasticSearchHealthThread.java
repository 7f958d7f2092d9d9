/*
 * Runs an endless background loop that loads Elasticsearch server properties into a DataBinder,
 * reads the "ES server status" row and reports the result to the shared
 * ElasticSearchHealthMonitor. A missing result set raises a connection-down alert. A red status
 * raises a health alert only from the second red reading on. Yellow or green clears all alerts and
 * resets the red count. Each pass sleeps in a finally block, so a failing check never turns into a
 * tight retry loop.
 */
package zendatra.elasticsearch.health;

import zendatra.common.Report;
import zendatra.data.DataBinder;
import zendatra.data.DataResultSet;
import zendatra.elasticsearch.client.ElasticSearchConnectionClient;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Periodically checks the state of the Elasticsearch cluster and raises or
 * clears health alerts, sleeping between checks.
 */
public class ElasticSearchHealthThread extends Thread {

    private ElasticSearchHealthMonitor monitor;

    /**
     * Counts red readings since the last yellow or green one; a missing result set or a missing
     * status row leaves it unchanged.
     */
    private AtomicInteger healthStatusbadCounter = new AtomicInteger();

    public ElasticSearchHealthThread(ElasticSearchHealthMonitor monitor) {
        super("ElasticSearchHealthThread"); //$NON-NLS-1$
        this.monitor = monitor;
    }

    @Override
    public void run() {
        try {
            Report.trace("elasticsearch", "Elasticsearch cluster health monitor thread started.", null); //$NON-NLS-1$ //$NON-NLS-2$
            while (true) {
                // check hourly while healthy, every minute while down or red
                int sleepTimeout = 3600000;
                try {
                    DataBinder binder = new DataBinder();
                    ElasticSearchConnectionClient.getElasticServerProperties(binder);
                    DataResultSet esServerStats = (DataResultSet) binder
                            .getResultSet("ElasticServerPropertiesMeta");

                    // A missing result set is taken as the server being unreachable, and the short
                    // retry interval applies until it answers again.
                    if (null == esServerStats) {
                        sleepTimeout = 60000;
                        this.monitor.addClusterHealthAlert(ElasticSearchHealthAlert.CONNECTION_DOWN);
                    } else {
                        int fieldNameIndex = esServerStats
                                .getFieldInfoIndex("dPropertyName");
                        int fieldValueIndex = esServerStats
                                .getFieldInfoIndex("dPropertyValue");
                        List row = esServerStats.findRow(fieldNameIndex,
                                "ES server status", 0, 0);
                        if (row != null) {
                            String status = (String) row.get(fieldValueIndex);
                            if (status != null) {
                                // Trimming and upper-casing let values such as " green" or "Red"
                                // match; any other status leaves the alerts and the counter as
                                // they are.
                                switch (status.trim().toUpperCase()) {
                                case "RED": //$NON-NLS-1$
                                    sleepTimeout = 60000;
                                    int count = healthStatusbadCounter.incrementAndGet();
                                    // Example: the first red pass sets count to 1 and raises
                                    // nothing, the next red pass sets 2 and raises HEALTH_RED, and
                                    // each further red pass raises it again until a yellow or
                                    // green reading resets the count.
                                    if (count >= 2) {
                                        this.monitor.addClusterHealthAlert(ElasticSearchHealthAlert.HEALTH_RED);
                                    }
                                    break;
                                case "YELLOW": //$NON-NLS-1$
                                case "GREEN": //$NON-NLS-1$
                                    healthStatusbadCounter.set(0);
                                    this.monitor.clearClusterHealthAlerts();
                                    break;
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    Report.error("elasticsearch", "Error in Elasticsearch cluster health monitor.", e); //$NON-NLS-1$ //$NON-NLS-2$
                } finally {
                    try {
                        // If an exception was thrown before a case changed the timeout, this sleep
                        // uses the initial default.
                        Thread.sleep(sleepTimeout);
                    } catch (InterruptedException e) {
                    }
                }
            }
        } catch (Exception e) {
            Report.error("elasticsearch", "Elasticsearch cluster health monitor thread stopped.", e); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    public static Object idcVersionInfo(Object obj) {
        return "releaseInfo=dev,releaseRevision=$Rev: 170207 $"; //$NON-NLS-1$
    }

}
