/*
 * Periodically moves documents chosen by the tagging source manager into the work queue as TAGGING
 * rows. Each execute first checks that ten minutes have passed since the previous run, then
 * fetches up to 600 dID-to-dDocName pairs, inserts them as one batch, and logs the count and
 * timings. The run time is recorded in finally, so a failed run also starts a new wait. execute
 * always returns false.
 */
package com.oracle.smartcontent.background;

import com.oracle.smartcontent.source.SmartContentTaggingSourceManager;

import zendatra.common.Report;
import zendatra.data.DataException;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TaggingSourceEnqueueProcessor implements TaskProcessor {

    /**
     * Zero means no run yet. This is instance state, so each object from getInstance keeps its own
     * clock.
     */
    private long lastRunTimestamp = 0;
    private final int delayInMinutes = 10;

    /**
     * Upper bound passed to the source manager for the number of items fetched in one run.
     */
    private final int maxEnqueueSize = 600;

    public static TaskProcessor getInstance() {
        return new TaggingSourceEnqueueProcessor();
    }

    @Override
    public boolean execute() throws AIServiceException {
        if (!isPastWaitDelay()) {
            return false;
        }

        Workspace ws = WorkspaceUtils.getWorkspace("system");
        try {
            long start = System.currentTimeMillis();
            List<SmartContentQueueManager.QueueEntry> itemsToQueue = getItemsToQueue(ws);
            long fetchTime = System.currentTimeMillis() - start;
            if (!itemsToQueue.isEmpty()) {
                SmartContentQueueManager.insertEntries(ws, itemsToQueue);
            }
            Report.info("smartcontent",
                    "SmartContent Source Enqueue Processor: Processed and enqueued " + itemsToQueue.size() + " items."
                            + " Fetch time(ms) - " + fetchTime
                            + ", Took total(ms) - " + (System.currentTimeMillis() - start), null);
        } catch (DataException e) {
            Report.error("smartcontent", "DataException", e);
        } catch (Exception e) {
            Report.error("smartcontent", "Exception", e);
        } finally {
            if (ws != null) {
                ws.releaseConnection();
            }
            lastRunTimestamp = System.currentTimeMillis();
        }
        return false;
    }

    private List<SmartContentQueueManager.QueueEntry> getItemsToQueue(Workspace ws) throws DataException {
        List<SmartContentQueueManager.QueueEntry> retval = new ArrayList<SmartContentQueueManager.QueueEntry>();
        Map<String,String> documentsToQueue = SmartContentTaggingSourceManager.getItems(ws, getMaxCount());
        // Each map key becomes the dID and each value the dDocName. Properties stay null, which
        // insertEntries stores as an empty JSON object.
        documentsToQueue.forEach((key, value) -> {
            SmartContentQueueManager.QueueEntry queueEntry = new SmartContentQueueManager.QueueEntry();
            queueEntry.setDID(key);
            queueEntry.setdDocName(value);
            queueEntry.setAction("Background");
            queueEntry.setService("TAGGING");
            retval.add(queueEntry);
        });
        return retval;
    }

    // The first call only starts the clock; runs happen once the delay has passed since the last run.
    private boolean isPastWaitDelay() {
        if (this.lastRunTimestamp == 0) {
            this.lastRunTimestamp = System.currentTimeMillis();
        }
        // Example: a first call at 12:00 sets the clock and returns false, and later calls return
        // true only after 12:10.
        return System.currentTimeMillis() > this.lastRunTimestamp + TimeUnit.MINUTES.toMillis(delayInMinutes);
    }

    private int getMaxCount() {
        return this.maxEnqueueSize;
    }

    public static Object idcVersionInfo(Object arg) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173164 $";
    }
}
