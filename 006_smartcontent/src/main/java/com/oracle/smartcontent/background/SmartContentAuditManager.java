/*
 * Writes audit rows for queue entries to ISmartContentAudit as one batch per call, with every row
 * in a call sharing the same status and timestamp. AuditHelper keeps submitted entries keyed by
 * dID. Later status updates, known only by dID or by partial entries, can then be logged with the
 * details that were originally submitted.
 */
package com.oracle.smartcontent.background;

import com.oracle.smartcontent.background.SmartContentQueueManager.QueueEntry;

import zendatra.common.LocaleUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.Workspace;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SmartContentAuditManager {


    static public void insertEntries(Workspace ws, List<QueueEntry> entries, String status) throws DataException {
        // Taken once, so every row in the batch carries the same ODBC-formatted audit date.
        Date date = new Date();
        String auditDate = LocaleUtils.formatODBC(date);
        for (QueueEntry entry : entries) {
            DataBinder binder = new DataBinder();
            binder.putLocal("dID", entry.getDID());
            binder.putLocal("dDocName", entry.getdDocName());
            binder.putLocal("dAction", entry.getAction());
            binder.putLocal("dService", entry.getService());
            binder.putLocal("dStatus", status);
            binder.putLocal("dAuditDate", auditDate);

            // Rows are only queued here; executeBatch below sends them together.
            ws.addBatch("ISmartContentAudit", binder);
        }
        ws.executeBatch();
    }

    /*
     * The audit helper is used to fetch the queue entries submitted earlier and log required 
     * details into the audit log from the async thread.
     */
    static class AuditHelper {
        /**
         * A plain HashMap, so a helper should be used by one thread at a time; a repeated dID
         * replaces the earlier entry.
         */
        Map<String, QueueEntry> submittedEntries = new HashMap<>();
        final Workspace ws;

        public AuditHelper(Workspace ws) {
            this.ws = ws;
        }

        public void addSubmittedEntries(List<QueueEntry> entries) {
            entries.forEach(entry -> {
                submittedEntries.put(entry.getDID(), entry);
            });
        }

        public void writeStatusForDIDs(String status, List<String> dIDs) throws DataException {
            // Every dID passed must have been added earlier through addSubmittedEntries, because
            // the lookup returns null for an unknown dID.
            insertEntries(ws, lookupEntriesByDID(dIDs), status);
        }

        public void writeStatusForQueueEntries(String status, List<QueueEntry> queueEntries, boolean lookupEntry) throws DataException {
            // When lookupEntry is true, each given entry is swapped for the stored entry with the
            // same dID, so only the dID of the passed entries matters.
            List<QueueEntry> entriesToLog  = lookupEntry ? lookupEntries(queueEntries) : queueEntries;
            insertEntries(ws, entriesToLog, status);
        }

        private List<QueueEntry> lookupEntries(List<QueueEntry> queueEntries) {
            return queueEntries.stream().map(entry ->submittedEntries.get(entry.getDID())).collect(Collectors.toList());
            
        }

        private List<QueueEntry> lookupEntriesByDID(List<String> dIDs) {
           return dIDs.stream().map(dID ->submittedEntries.get(dID)).collect(Collectors.toList());
        }

       
    }

    public static Object idcVersionInfo(Object obj) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173164 $";
    }

}
