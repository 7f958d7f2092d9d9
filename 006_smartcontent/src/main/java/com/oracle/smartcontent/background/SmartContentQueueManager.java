/*
 * Stores and reads rows of a database-backed work queue through named Workspace queries. Each row
 * is keyed by dID and carries a service name, status, retry count, timestamps and a JSON
 * properties string. New rows enter as SUBMITTED with retry count zero, and the readers fetch
 * SUBMITTED or RETRY rows for one service into a QueueEntryBatch that also carries the TOTALCOUNT
 * column of the first row. Callers then delete finished rows by dID, or raise their retry count
 * and mark them RETRY, and deleteMaxRetryEntries removes rows chosen by its query. All methods are
 * static and keep no state between calls, and timestamps are written in ODBC format through
 * LocaleUtils.
 */
package com.oracle.smartcontent.background;

import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

public class SmartContentQueueManager{

    /**
     * Holds one read's queue rows plus the total count reported by the query. The list starts
     * empty and the total starts at zero, which is also what a read returns when no row matches or
     * the read fails before the first row.
     */
    public static class QueueEntryBatch{
        private List<QueueEntry> records = new ArrayList<QueueEntry>();
        private int totalRecords = 0;

        public List<QueueEntry> getRecords(){
            return records;
        }

        public void setRecords(List<QueueEntry> records){
            this.records = records;
        }

        public int getTotalRecords(){
            return totalRecords;
        }

        public void setTotalRecords(int totalRecords){
            this.totalRecords = totalRecords;
        }
    }

    /**
     * In-memory copy of one queue row. Only the read methods fill every field; entries built for
     * inserts or retry updates may carry only dID and a few other fields, so getProperties can be
     * null.
     */
    public static class QueueEntry {
        private String DID;
        private String dDocName;
        private String action;
        private String service;
        private int retryCount;
        private String status;
        private Date createdDate;
        private Date updatedDate;
        private JsonObject properties;

        public String getDID(){
            return DID;
        }

        public void setDID(String dID){
            DID = dID;
        }

        public String getdDocName(){
            return dDocName;
        }

        public void setdDocName(String dDocName){
            this.dDocName = dDocName;
        }

        public String getAction(){
            return action;
        }

        public void setAction(String action){
            this.action = action;
        }

        public String getService(){
            return service;
        }

        public void setService(String service){
            this.service = service;
        }

        public int getRetryCount(){
            return retryCount;
        }

        public void setRetryCount(int retryCount){
            this.retryCount = retryCount;
        }

        public String getStatus(){
            return status;
        }

        public void setStatus(String status){
            this.status = status;
        }

        public Date getCreatedDate(){
            return createdDate;
        }

        public void setCreatedDate(Date createdDate){
            this.createdDate = createdDate;
        }

        public Date getUpdatedDate(){
            return updatedDate;
        }

        public void setUpdatedDate(Date updatedDate){
            this.updatedDate = updatedDate;
        }

        public JsonObject getProperties(){
            return properties;
        }

        public void setProperties(JsonObject properties){
            this.properties = properties;
        }

        @Override
        public String toString(){
            return "QueueEntry{" +
                    "DID='" + DID + '\'' +
                    ", dDocName='" + dDocName + '\'' +
                    ", action='" + action + '\'' +
                    ", service='" + service + '\'' +
                    ", retryCount=" + retryCount +
                    ", status='" + status + '\'' +
                    ", createdDate=" + createdDate +
                    ", updatedDate=" + updatedDate +
                    ", properties=" + properties +
                    '}';
        }
    }

    /**
     * Inserts one row through ISmartContentQ. The given action, service and properties are stored,
     * but status and retry count are always forced to SUBMITTED and 0, and the created and updated
     * dates share one timestamp. A null or whitespace-only properties string is stored as an empty
     * JSON object, so readers always find parseable JSON.
     */
    public static void insertEntry(Workspace ws , String DID, String dDocName, String action, String service, String properties)
            throws DataException{

        final Date date = new Date();
        final String currentDate = LocaleUtils.formatODBC(date);
        DataBinder binder = new DataBinder();
        binder.putLocal("dID", DID);
        binder.putLocal("dDocName", dDocName);
        binder.putLocal("dAction", action);
        binder.putLocal("dService", service);
        binder.putLocal("dRetryCount", "0");
        binder.putLocal("dStatus", "SUBMITTED");
        binder.putLocal("dCreatedDate", currentDate);
        binder.putLocal("dUpdatedDate", currentDate);
        if(null != properties && properties.trim().length() != 0){
            binder.putLocal("dProperties", properties);
        }
        else {
            binder.putLocal("dProperties", Json.createObjectBuilder().build().toString());
        }
        ws.execute("ISmartContentQ", binder);
    }

    /**
     * Uses the same column values as insertEntry, but for many rows sent together. Every row gets
     * the same timestamp, status SUBMITTED and retry count 0 whatever the entry holds, and a null
     * properties object is stored as an empty JSON object. Rows are only queued by addBatch and
     * are sent by the single executeBatch after the loop.
     */
    public static void insertEntries(Workspace ws , List<QueueEntry> queueEntries)
            throws DataException{

        final Date date = new Date();
        final String currentDate = LocaleUtils.formatODBC(date);
        for(QueueEntry entry : queueEntries) {
            DataBinder binder = new DataBinder();
            binder.putLocal("dID", entry.getDID());
            binder.putLocal("dDocName", entry.getdDocName());
            binder.putLocal("dAction", entry.getAction());
            binder.putLocal("dService", entry.getService());
            binder.putLocal("dRetryCount", "0");
            binder.putLocal("dStatus", "SUBMITTED");
            binder.putLocal("dCreatedDate", currentDate);
            binder.putLocal("dUpdatedDate", currentDate);
            if(null != entry.getProperties()){
                binder.putLocal("dProperties", entry.getProperties().toString());
            }
            else {
                binder.putLocal("dProperties", Json.createObjectBuilder().build().toString());
            }
            ws.addBatch("ISmartContentQ", binder);
        }
        ws.executeBatch();
    }

    /**
     * Reads RETRY rows for one service and binds a cutoff two minutes before now as dUpdatedDate
     * for the query to compare against. A DataException from the query is thrown to the caller. A
     * row that fails to parse is logged at warning level and skipped, so later rows are still read;
     * any other exception is logged at info level and the rows collected so far are returned.
     */
    public static QueueEntryBatch getRetryEntries(Workspace ws,String serviceName) throws DataException{

        QueueEntryBatch batch = new QueueEntryBatch();
        int totalcount = 0;
        List<QueueEntry> result = new ArrayList<QueueEntry>();
        try{
            final Calendar calendar = Calendar.getInstance();
            // Example: a call at 10:05 binds 10:03 as the cutoff, in ODBC format.
            calendar.add(Calendar.MINUTE, Integer.parseInt("-2"));
            final Date updatedDateObject = calendar.getTime();
            final String updatedDate = LocaleUtils.formatODBC(updatedDateObject);
            DataBinder binder = new DataBinder();
            binder.putLocal("dStatus","RETRY");
            binder.putLocal("dUpdatedDate",updatedDate);
            binder.putLocal("dService",serviceName);
            ResultSet rset = ws.createResultSet("ReadSmartContentQRetryAssets", binder);
            if (rset != null && !rset.isEmpty()){
            	rset.first();
            	while(rset.isRowPresent()){
            		// TOTALCOUNT is read from the first row and kept apart from the list size;
            		// callers compare this total, not the list size, against their threshold.
            		if(totalcount == 0){
            			// update the total record count
            			totalcount = Integer.parseInt(rset.getStringValueByName("TOTALCOUNT"));
            		}
            		QueueEntry entry = new QueueEntry();
            		try{
            		// dID and dDocName are read by column position 0 and 1, so the query must
            		// return them first and in that order; all other columns are read by name.
            		entry.setDID(rset.getStringValue(0));
            		entry.setdDocName(rset.getStringValue(1));
            		entry.setAction(rset.getStringValueByName("dAction"));
                    entry.setService(rset.getStringValueByName("dService"));
                    // A null or non-numeric retry count throws here, and the row is skipped by
                    // the catch below.
                    entry.setRetryCount(Integer.parseInt(rset.getStringValueByName("dRetryCount")));
                    entry.setStatus(rset.getStringValueByName("dStatus"));
                    entry.setCreatedDate(LocaleUtils.parseDateMillis(rset.getStringValueByName("dCreatedDate")));
                    entry.setUpdatedDate(LocaleUtils.parseDateMillis(rset.getStringValueByName("dUpdatedDate")));
                    String propertiesString = rset.getStringValueByName("dProperties");
                    // A blank properties column gives an empty JSON object, so entries read here
                    // never have null properties; malformed JSON throws and the row is skipped.
                    if(null != propertiesString && propertiesString.trim().length() != 0){
                        JsonReader jsonReader = Json.createReader(new StringReader(propertiesString));
                        JsonObject properties = jsonReader.readObject();
                        jsonReader.close();
                        entry.setProperties(properties);
                    }
                    else {
                        entry.setProperties(Json.createObjectBuilder().build());
                    }
                    result.add(entry);
                    }
                    catch(Exception ex){
                        Report.warning("smartcontent", "Skipping queue entry " + entry.getDID(), ex);
                    }
                    rset.next();
            	}
            }

        }
        catch(DataException e){
            throw e;
        }
        catch(Exception e){
            Report.info("smartcontent", "Exception" , e);
        }
        batch.setRecords(result);
        batch.setTotalRecords(totalcount);
        return batch;
    }

    /**
     * Uses the same row mapping and error handling as getRetryEntries, but selects SUBMITTED rows
     * for the service through ReadSmartContentQ with no time cutoff.
     */
    public static QueueEntryBatch getSubmittedEntries(Workspace ws,String serviceName) throws DataException{

        QueueEntryBatch batch = new QueueEntryBatch();
        List<QueueEntry> result = new ArrayList<QueueEntry>();
        int totalcount = 0;
        try{
            DataBinder binder = new DataBinder();
            binder.putLocal("dStatus","SUBMITTED");
            binder.putLocal("dService",serviceName);
            ResultSet rset = ws.createResultSet("ReadSmartContentQ", binder);
            if (rset != null && !rset.isEmpty()){
            	rset.first();
            	while(rset.isRowPresent()){
            		if(totalcount == 0){
            			// update the total record count
            			totalcount = Integer.parseInt(rset.getStringValueByName("TOTALCOUNT"));
            		}
            		QueueEntry entry = new QueueEntry();
            		try{
            		entry.setDID(rset.getStringValue(0));
            		entry.setdDocName(rset.getStringValue(1));
            		entry.setAction(rset.getStringValueByName("dAction"));
                    entry.setService(rset.getStringValueByName("dService"));
                    entry.setRetryCount(Integer.parseInt(rset.getStringValueByName("dRetryCount")));
                    entry.setStatus(rset.getStringValueByName("dStatus"));
                    entry.setCreatedDate(LocaleUtils.parseDateMillis(rset.getStringValueByName("dCreatedDate")));
                    entry.setUpdatedDate(LocaleUtils.parseDateMillis(rset.getStringValueByName("dUpdatedDate")));
                    String propertiesString = rset.getStringValueByName("dProperties");
                    if(null != propertiesString && propertiesString.trim().length() != 0){
                        JsonReader jsonReader = Json.createReader(new StringReader(propertiesString));
                        JsonObject properties = jsonReader.readObject();
                        jsonReader.close();
                        entry.setProperties(properties);
                    }
                    else {
                        entry.setProperties(Json.createObjectBuilder().build());
                    }
                    result.add(entry);
                    }
                    catch(Exception ex){
                        Report.warning("smartcontent", "Skipping queue entry " + entry.getDID(), ex);
                    }
                    rset.next();
            	}
            }

        }
        catch(DataException e){
            throw e;
        }
        catch(Exception e){
            Report.info("smartcontent", "Exception" , e);
        }
        batch.setRecords(result);
        batch.setTotalRecords(totalcount);
        return batch;
    }

    /**
     * Only the dID of each entry is used; the rows are then deleted one at a time.
     */
    public static void deleteEntries(Workspace ws , List<QueueEntry> queueEntries)
            throws DataException{

        List<String> dIds = new ArrayList<String>();
        for(QueueEntry queueEntry : queueEntries){
            dIds.add(queueEntry.getDID());
        }
        deleteEntriesWithIds(ws, dIds);
    }

    public static void deleteEntriesWithIds(Workspace ws , List<String> dIds)
            throws DataException{
        // Runs DSmartContentQ once per id, each as its own statement. An empty list does nothing,
        // and a DataException stops the loop at that id.
        for(String dId : dIds) {
            DataBinder deleteBinder = new DataBinder();
            deleteBinder.putLocal("dID", dId);
            ws.execute("DSmartContentQ", deleteBinder);
        }
    }

    /**
     * Marks each entry for retry by dID alone. It writes the entry's retry count plus one, status
     * RETRY and the current time as the updated date. Example: an entry holding retryCount 2 is
     * written back as 3. The updated date set here is the column that getRetryEntries binds its
     * two-minute cutoff against.
     */
    public static void updateRetryCount(Workspace ws , List<QueueEntry> queueEntries)
            throws DataException{
        final Date date = new Date();
        final String currentDate = LocaleUtils.formatODBC(date);
        for(QueueEntry queueEntry : queueEntries){
            DataBinder updateBinder = new DataBinder();
            updateBinder.putLocal("dID", queueEntry.getDID());
            updateBinder.putLocal("dRetryCount", String.valueOf(queueEntry.getRetryCount() + 1));
            updateBinder.putLocal("dStatus", "RETRY");
            updateBinder.putLocal("dUpdatedDate", currentDate);
            ws.execute("USmartContentQRetryCount", updateBinder);
        }
    }

    /**
     * Rewrites every listed column of each entry by dID and stamps the current time as the updated
     * date. getProperties must be non-null, or the toString call throws.
     */
    private static void updateEntries(Workspace ws, List<QueueEntry> queueEntries)
            throws DataException{
        final Date date = new Date();
        final String currentDate = LocaleUtils.formatODBC(date);
        for(QueueEntry queueEntry : queueEntries){
            DataBinder updateBinder = new DataBinder();
            updateBinder.putLocal("dID", queueEntry.getDID());
            updateBinder.putLocal("dDocName", queueEntry.getdDocName());
            updateBinder.putLocal("dAction", queueEntry.getAction());
            updateBinder.putLocal("dService", queueEntry.getService());
            updateBinder.putLocal("dRetryCount", String.valueOf(queueEntry.getRetryCount()));
            updateBinder.putLocal("dStatus", queueEntry.getStatus());
            updateBinder.putLocal("dUpdatedDate", currentDate);
            updateBinder.putLocal("dProperties", queueEntry.getProperties().toString());
            ws.execute("USmartContentQ", updateBinder);
        }
    }
    
    /**
     * The binder is empty, so the query alone chooses which rows to delete. A warning is logged
     * only when at least one row was removed.
     */
    public static void deleteMaxRetryEntries(Workspace ws) throws DataException{

        DataBinder deleteBinder = new DataBinder();
        long numberOfRowsDeleted = ws.execute("DeleteSmartContentQwithMaxRetries", deleteBinder);
        if(numberOfRowsDeleted > 0) {
        	Report.warning("smartcontent","Deleted " + numberOfRowsDeleted + " entries from the smart content Queue since Max retries reached",null);
        }
    }

    public static Object idcVersionInfo(Object arg) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173216 $";
    }

}
