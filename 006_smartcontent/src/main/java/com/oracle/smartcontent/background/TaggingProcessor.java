/*
 * Runs one pass of the background worker that sends queued documents to the AI adapter. It reads
 * SUBMITTED rows and then RETRY rows for the TAGGING and EMBEDDING services, builds one request
 * per batch, and applies the adapter's reply to the queue. Rows listed under success in the
 * response are deleted, rows listed under failure get their retry count raised and become RETRY,
 * and deleteMaxRetryEntries runs at the end. The return value reports whether any batch had a
 * TOTALCOUNT above five, and the system workspace connection is released when the pass ends, even
 * on error.
 */
package com.oracle.smartcontent.background;

import com.oracle.smartcontent.SmartContentUtilities;
import com.oracle.smartcontent.adapter.AdapterManager;
import com.oracle.smartcontent.adapter.beans.AIRequest;
import com.oracle.smartcontent.adapter.beans.AIResponse;
import com.oracle.smartcontent.adapter.beans.Action;
import com.oracle.smartcontent.adapter.exceptions.AdapterException;
import com.oracle.smartcontent.adapter.impl.AdapterManagerImpl;

import zendatra.common.Report;
import zendatra.data.DataException;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class TaggingProcessor implements TaskProcessor {

    public static TaggingProcessor getInstance() {
        return new TaggingProcessor();
    }

    /**
     * Static, so every instance shares it. execute resets it at the start of a pass, and after
     * that each batch can only turn it on, never back off.
     */
    public static boolean hasMore = false;

    @Override
    public boolean execute() throws AIServiceException {

        Workspace ws = null;
        hasMore =false;
        try {
            ws = WorkspaceUtils.getWorkspace("system");
            SmartContentQueueManager.QueueEntryBatch submittedEntries = SmartContentQueueManager.getSubmittedEntries(ws, "TAGGING");
            processEntries(ws, submittedEntries);
            // Example: if the four batches report totals of 3, 8, 0 and 2, the flag becomes true
            // after the second batch and stays true.
            hasMore = hasMore(submittedEntries);
            submittedEntries = SmartContentQueueManager.getSubmittedEntries(ws, "EMBEDDING");
            processEntries(ws, submittedEntries);
            hasMore = hasMore(submittedEntries);
            SmartContentQueueManager.QueueEntryBatch retryEntries = SmartContentQueueManager.getRetryEntries(ws, "TAGGING");
            processEntries(ws, retryEntries);
            hasMore = hasMore(retryEntries);
            retryEntries = SmartContentQueueManager.getRetryEntries(ws, "EMBEDDING");
            processEntries(ws, retryEntries);
            hasMore = hasMore(retryEntries);
            SmartContentQueueManager.deleteMaxRetryEntries(ws);

        } catch (DataException e) {
            Report.error("smartcontent", "DataException", e);
        }catch(Exception e){
            Report.error("smartcontent", "Exception", e);
        }
        finally {
            if (null != ws) {
                ws.releaseConnection();
            }
        }
        return hasMore;
    }

    /**
     * True if an earlier batch in this pass already set the flag, or if this batch's TOTALCOUNT is
     * above 5. A batch whose read failed has total 0 and adds nothing.
     */
    private boolean hasMore(SmartContentQueueManager.QueueEntryBatch entries){
        return (hasMore || (entries.getTotalRecords() > 5));
    }

    /**
     * Turns one batch into an adapter request; an empty batch does nothing. Every row is first
     * recorded as submitted in the audit. Each row then becomes a JSON object with source, dID,
     * dDocName, retryCount and, when its properties hold one, activeIndex. That object goes into
     * the tagging or the embedding array according to the row's service.
     */
    private void processEntries(Workspace ws, SmartContentQueueManager.QueueEntryBatch batch) throws DataException {
        //Prepare the batch and adapt with the Adapter Framework
        if(!batch.getRecords().isEmpty()) {
            SmartContentAuditManager.AuditHelper audit = new SmartContentAuditManager.AuditHelper(ws);
            audit.addSubmittedEntries(batch.getRecords());
            JsonArrayBuilder taggingArray = null;
            JsonArrayBuilder embeddingArray = null;
            for (SmartContentQueueManager.QueueEntry entry : batch.getRecords()) {
                JsonObjectBuilder docInfo = Json.createObjectBuilder();
                docInfo.add("source", "Filter");
                docInfo.add("dID", entry.getDID());
                docInfo.add("dDocName", entry.getdDocName());
                docInfo.add("retryCount", entry.getRetryCount());
                JsonObject properties = entry.getProperties();
                // getString throws if activeIndex is present but is not a JSON string.
                if(properties != null && properties.containsKey("activeIndex")) {
                    Report.debug("smartcontent", "activeIndex is set to adapter request: "+properties.getString("activeIndex"), null);
                    docInfo.add("activeIndex", properties.getString("activeIndex"));
                }
                // Rows with any other service go into neither array, so no request carries them
                // and they stay in the queue unchanged.
                if("TAGGING".equals(entry.getService())){
                    if(null == taggingArray) taggingArray = Json.createArrayBuilder();
                    taggingArray.add(docInfo);
                }else if("EMBEDDING".equals(entry.getService())){
                    if(null == embeddingArray) embeddingArray = Json.createArrayBuilder();
                    embeddingArray.add(docInfo);
                }
            }

            // Tagging is tried first, and only when document tagging is enabled. Otherwise a batch
            // holding only tagging rows falls through to the skip warning below and its rows stay
            // queued. Because each batch is read for a single service, normally only one of the
            // two arrays is filled.
            if(null != taggingArray && SmartContentUtilities.isDocumentTaggingEnabled()){
                AIRequest aiRequest = new AIRequest();
                aiRequest.setAction(Action.IMAGE_TAGGING);
                aiRequest.setRequest(Json.createObjectBuilder().add("data", taggingArray).build());
                try {
                    AdapterManager adapterManager = new AdapterManagerImpl();
                    AIResponse resp = adapterManager.executeRequest(aiRequest);
                    Report.info("smartcontent", resp.toString(), null);
                    if(AIResponse.Status.SUCCESS.equals(resp.getStatus())) {
                        // On SUCCESS the whole batch is audited as success, but only the rows
                        // listed under success in the response are deleted below.
                        audit.writeStatusForQueueEntries("success", batch.getRecords(), false);
                    }
                    else if(AIResponse.Status.FAILURE.equals(resp.getStatus())){
                        // On FAILURE the rows listed under failure get retry bookkeeping. Any
                        // other status skips this step, but the success deletion still runs.
                        updateFailedAssetsRetryCount(ws, resp, audit);
                    }
                    //delete successful assets
                    deleteSuccessEntries(ws, resp, null);
                    Report.info("smartcontent", "AIResponse status" + resp.getStatus(), null);
                } catch (AdapterException ae) {
                    // An adapter exception is only logged, so the batch rows keep their status and
                    // are read again on a later pass.
                    Report.error("smartcontent", "Adapter exception", ae);
                }
            }
            else if(null != embeddingArray) {
                AIRequest aiRequest = new AIRequest();
                aiRequest.setAction(Action.TEXT_EMBEDDING);
                aiRequest.setRequest(Json.createObjectBuilder().add("data", embeddingArray).build());
                try {
                    AdapterManager adapterManager = new AdapterManagerImpl();
                    AIResponse resp = adapterManager.executeRequest(aiRequest);
                    Report.info("smartcontent", resp.toString(), null);
                    // Embedding replies are not audited: both the retry call and the delete call
                    // get a null audit helper.
                    if(AIResponse.Status.FAILURE.equals(resp.getStatus())){
                        updateFailedAssetsRetryCount(ws, resp, null);
                    }
                    deleteSuccessEntries(ws, resp, null);
                    Report.info("smartcontent", "AIResponse status" + resp.getStatus(), null);
                } catch (AdapterException ae) {
                    Report.error("smartcontent", "Adapter exception", ae);
                }
            }
            else {
                Report.warning("smartcontent", "Skipping the assets " + batch.getRecords(), null);
            }
        }
    }

    /**
     * Reads the failure object of the response, where each value holds a dID and a retryCount, and
     * builds minimal entries from just those two fields. updateRetryCount then stores that
     * retryCount plus one, so the value carried in the response, not the one in the queue row,
     * decides the new count. Example: a failure entry with retryCount 1 is stored as 2 with status
     * RETRY. A response without a failure key changes nothing.
     */
    private void updateFailedAssetsRetryCount( Workspace ws, AIResponse resp,
            SmartContentAuditManager.AuditHelper audit) throws DataException{
        JsonObject response = resp.getResponse();
        if(response.containsKey("failure")) {
            JsonObject failedAssetsJson = response.getJsonObject("failure");
            if (null != failedAssetsJson) {
                List<SmartContentQueueManager.QueueEntry> failedAssets = new ArrayList<SmartContentQueueManager.QueueEntry>();
                for (String id : failedAssetsJson.keySet()) {
                    JsonObject assetInfo = failedAssetsJson.getJsonObject(id);
                    SmartContentQueueManager.QueueEntry entry = new SmartContentQueueManager.QueueEntry();
                    entry.setDID(assetInfo.getString("dID"));
                    entry.setRetryCount(assetInfo.getInt("retryCount"));
                    failedAssets.add(entry);
                }
                if(audit != null) {
                    audit.writeStatusForQueueEntries("failure", failedAssets, true);
                }
                SmartContentQueueManager.updateRetryCount(ws, failedAssets);
            }
        }
    }

    /**
     * Collects the dID of each value in the response's success object and deletes those queue
     * rows. A missing success key or a null object deletes nothing. Both callers pass a null audit
     * helper, so the audit branch is never reached from this file.
     */
    private void deleteSuccessEntries(Workspace ws, AIResponse resp,
            SmartContentAuditManager.AuditHelper audit) throws DataException {
        JsonObject response = resp.getResponse();
        List<String> successAssets = new ArrayList<String>();
        if(response.containsKey("success")) {
            JsonObject successAssetsJson = response.getJsonObject("success");
            if (null != successAssetsJson) {
                for (String key : successAssetsJson.keySet()) {
                    JsonObject assetInfo = successAssetsJson.getJsonObject(key);
                    successAssets.add(assetInfo.getString("dID"));
                }
                if(audit != null) {
                    audit.writeStatusForDIDs("success", successAssets);
                }
                SmartContentQueueManager.deleteEntriesWithIds(ws, successAssets);
            }
        }
    }

    public static Object idcVersionInfo(Object arg) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173212 $";
    }
}
