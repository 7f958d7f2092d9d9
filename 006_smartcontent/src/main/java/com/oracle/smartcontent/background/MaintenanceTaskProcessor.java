/*
 * When conversational search is enabled, deletes conversation memory older than one day through
 * the OpenSearch ML memory endpoints. It lists conversations, parses each create_time, and sends a
 * DELETE for the old ones; a 400 status leads to adding a placeholder interaction and retrying the
 * delete. Failures are logged per conversation or for the whole run and are never thrown, and the
 * method always returns false.
 */
package com.oracle.smartcontent.background;

import com.oracle.smartcontent.opensearch.OpenSearchUtils;
import com.oracle.smartcontent.opensearch.client.OpenSearchConnectionClient;

import zendatra.common.Report;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class MaintenanceTaskProcessor implements TaskProcessor {

    @Override
    public boolean execute() throws AIServiceException {

        // When the feature is disabled, nothing runs and nothing is logged.
        if (OpenSearchUtils.isConversationalSearchEnabled()) {
            try {
                // Prepare query parameters
                Map<String, String> params = new HashMap<String, String>();
                // Only the conversations returned by this single listing call are examined in a
                // run; there is no paging.
                params.put("max_results", "100");

                // Fetch conversations using OpenSearchConnectionClient
                JsonObject response = OpenSearchConnectionClient.performRequest(
                        "GET",
                        "/_plugins/_ml/memory/conversation/",
                        params);

                // getJsonArray gives null when the key is missing, which is handled the same as an
                // empty list.
                JsonArray conversations = response.getJsonArray("conversations");
                if (conversations == null || conversations.isEmpty()) {
                    Report.trace("smartcontent", "No conversations found to process.", null);
                } else {
                    // Define the current time in the same timezone as create_time
                    ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);

                    // Process each conversation
                    for (JsonObject conversation : conversations.getValuesAs(JsonObject.class)) {
                        // These getString calls sit outside the inner try, so a missing or
                        // non-string field is caught by the outer catch and abandons the remaining
                        // conversations.
                        String conversationId = conversation.getString("conversation_id");
                        String createTimeStr = conversation.getString("create_time");

                        try {
                            // Parse 'create_time' to check if it's more than a 1 day old
                            ZonedDateTime createTime = ZonedDateTime.parse(createTimeStr);
                            Duration duration = Duration.between(createTime, now);

                            // Deletion applies once the age exceeds one whole day: 47 hours is
                            // deleted, while 23 hours is kept.
                            if (duration.compareTo(Duration.ofDays(1)) > 0) {
                                // Proceed to delete as the conversation is more than 1 day old
                                try {
                                    // The response is treated as a failure only when it contains a
                                    // status key; if the key is absent, the delete counts as done.
                                    JsonObject deleteResponse = OpenSearchConnectionClient.performRequest(
                                            "DELETE",
                                            "/_plugins/_ml/memory/conversation/" + conversationId);
                                    // Adding minimal request to conversation so that
                                    // it can be deleted
                                    if(deleteResponse.containsKey("status")) {
                                        // Only status 400 leads to the placeholder-and-retry path,
                                        // and any other status is logged as a failure; a
                                        // non-numeric status throws into the catch below.
                                        if(400 == deleteResponse.getJsonNumber("status").intValue()) {
                                            // add dummy request
                                            JsonObjectBuilder payLoad = Json.createObjectBuilder()
                                                .add("input", "Dummy conversation");

                                            // Convert JsonObject to String
                                            String payLoadString = payLoad.build().toString();

                                            // The POST response is not checked, and the retried
                                            // DELETE is logged as info whatever its response
                                            // contains.
                                            OpenSearchConnectionClient.performRequest("POST",
                                            "/_plugins/_ml/memory/conversation/" + conversationId, payLoadString);
                                            // retry delete request
                                            deleteResponse = OpenSearchConnectionClient.performRequest(
                                                "DELETE",
                                                "/_plugins/_ml/memory/conversation/" + conversationId);
                                            Report.info("smartcontent", "Deleted conversation after adding request "
                                                + conversationId + ". Response from OpenSearch: " + deleteResponse, null);
                                        } else {
                                            Report.error("smartcontent", "Failed to delete conversation " 
                                            + conversationId + ": " + "Response from OpenSearch" + deleteResponse, null);
                                        }
                                    } else {
                                        Report.info("smartcontent", "Deleted conversation "  + conversationId + ": "
                                        + "Response from OpenSearch" + deleteResponse, null);
                                    }

                                } catch (Exception e) {
                                    // A request failure for one conversation is logged and the
                                    // loop goes on to the next.
                                    Report.error("smartcontent", "Failed to delete conversation " + conversationId,
                                            e);
                                }
                            } else {
                                Report.trace("smartcontent", "Conversation " + conversationId
                                        + " is within 1 day. Skipping deletion.", null);
                            }
                        } catch (Exception e) {
                            Report.error("smartcontent", "Failed to parse create_time for conversation "
                                    + conversationId + ". Conversation details" + conversation.toString(), e);
                        }
                    }
                }
            } catch (Exception e) {
                // Catches failures of the listing request and of field access, which ends this
                // run; the completion message below is still logged.
                Report.error("smartcontent", "Exception", e);
            }
            Report.info("smartcontent", "Execution of MaintenanceTaskProcessor complete", null);
        }
        // Always false; AIQueueRunner's maintenance step ignores the result.
        return false;
    }

    public static Object idcVersionInfo(Object obj) {
        return "releaseInfo=dev,releaseRevision=$Rev: 172949 $";
    }
}
