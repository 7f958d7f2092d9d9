/*
 * For IMAGE_TAGGING requests, each asset in the request's "data" array is handled in turn: its old
 * automatic tags are removed, its file is fetched through WccClient and streamed to ATPOMLClient
 * for tag probabilities, each tag is stored as a row, and the joined tag list is written into the
 * document metadata before the document is resubmitted to the indexer. All database work shares
 * one "system" workspace, which is obtained first and released in finally. Each asset ends up in a
 * "success" or "failure" object keyed by dID, and only recoverable client errors go to failure.
 * Other actions get a SUCCESS response with no body set.
 */
package com.oracle.smartcontent.adapter.impl;

import com.oracle.smartcontent.adapter.Adapter;
import com.oracle.smartcontent.adapter.beans.Action;
import com.oracle.smartcontent.adapter.beans.AdapterRequest;
import com.oracle.smartcontent.adapter.beans.AdapterResponse;
import com.oracle.smartcontent.adapter.exceptions.NonRecoverableException;
import com.oracle.smartcontent.adapter.exceptions.RecoverableException;
import com.oracle.smartcontent.client.ATPOMLClient;
import com.oracle.smartcontent.client.WccClient;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.server.SubjectManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class ATPOMLAdapter extends Adapter {

  @Override
  public AdapterResponse execute(AdapterRequest request) {
    AdapterResponse adapterResponse = new AdapterResponse();
    adapterResponse.setStatus(AdapterResponse.Status.SUCCESS);
    // The action must be non-null, since equals is called on it.
    if (request.getAdapterAction().equals(Action.IMAGE_TAGGING)) {
      Workspace ws = null;
      try {
        ws = WorkspaceUtils.getWorkspace("system");
        JsonObject requestData = request.getData();
        JsonObjectBuilder successAssets = Json.createObjectBuilder();
        JsonObjectBuilder failureAssets = Json.createObjectBuilder();
        // Without a "data" key the response still carries empty success and failure objects.
        if (requestData.containsKey("data")) {
          JsonArray assetsArray = requestData.getJsonArray("data");
          for (int i = 0; i < assetsArray.size(); i++) {

            JsonObject assetInfo = assetsArray.getJsonObject(i);
            // A missing or non-string dID or dDocName, or a missing integer retryCount in
            // prepareResponseJson, throws out of the loop; only finally follows, so the whole call
            // ends and no response is built.
            String dID = assetInfo.getString("dID");
            String dDocName = assetInfo.getString("dDocName");
            File file = null;
            try {
              // Old tags are deleted before the file is fetched, so an asset whose file lookup
              // fails is left with no automatic tags.
              deleteTags(ws, dID);
              file = WccClient.getFileData(ws, dID);
            } catch (DataException | ServiceException e1) {
              Report.error("smartcontent",
                  "DataException. Adding the asset to success list so that this is not retried",
                  e1);
              // A lookup failure is treated as final: the asset is reported as success so it is
              // not retried, and file stays null, which skips the tagging block.
              successAssets.add(dID, prepareResponseJson(assetInfo));
            }
            if (file != null) {
              try (InputStream targetStream = new FileInputStream(file)) {
                ATPOMLClient client = ATPOMLClient.getInstance(ws);
                Map<String, Double> tags = client.getTagResponseOMLServices(targetStream, null);
                // saveTags runs before the success entry is added, so a DataException while saving
                // is caught by the generic handler and the asset is still reported as success.
                saveTags(ws, tags, dID, dDocName);
                successAssets.add(dID, prepareResponseJson(assetInfo));
              } catch (RecoverableException e) {
                // Put the asset on the failure list so that it is retried.
                adapterResponse.setStatus(AdapterResponse.Status.FAILURE);
                // Once set, the FAILURE status holds for the rest of the loop, even if other
                // assets succeed; nothing sets it back to SUCCESS.
                Report.error("smartcontent",
                    "Recoverable Exception. Adding the asset to Failure list so "
                        + "that this is retried",
                    e);
                failureAssets.add(dID, prepareResponseJson(assetInfo));
              } catch (NonRecoverableException | FileNotFoundException e) {
                Report.error("smartcontent",
                    "Non recoverable Exception. Adding the asset to success list so "
                        + "that this is not retried",
                    e);
                successAssets.add(dID, prepareResponseJson(assetInfo));

              } catch (Exception e) {
                Report.error("smartcontent",
                    "Exception, Adding the asset to success list so that this is not retried", e);
                successAssets.add(dID, prepareResponseJson(assetInfo));
              } finally {
                // The fetched file is deleted after every attempt, whatever the outcome.
                if (null != file) {
                  file.delete();
                }
              }
            }
          }
        }
        JsonObjectBuilder dataJson = Json.createObjectBuilder();
        dataJson.add("success", successAssets);
        dataJson.add("failure", failureAssets);
        adapterResponse.setResponse(dataJson.build());

      } finally {
        if (null != ws) {
          ws.releaseConnection();
        }
      }
    }
    return adapterResponse;
  }

  private JsonObject prepareResponseJson(JsonObject assetInfo) {
    JsonObjectBuilder assetInfoJson = Json.createObjectBuilder();
    String dID = assetInfo.getString("dID");
    // retryCount is copied unchanged; for example {"dID":"42","dDocName":"X","retryCount":2}
    // becomes {"dID":"42","retryCount":2}.
    int retryCount = assetInfo.getInt("retryCount");
    assetInfoJson.add("dID", dID);
    assetInfoJson.add("retryCount", retryCount);
    return assetInfoJson.build();
  }

  /**
   * Only dID is bound; which rows are removed is defined by the DAutoTags query.
   */
  private void deleteTags(Workspace ws, String dID) throws DataException {
    DataBinder binder = new DataBinder();
    binder.putLocal("dID", dID);
    ws.execute("DAutoTags", binder);
    Report.info("smartcontent", "Executed delete of the tags", null);
  }

  /**
   * Each map entry becomes one IDocTags row whose key serves as both dTagId and dTagName, with the
   * probability stored as a string, so 0.87 becomes "0.87". The map must be non-null.
   */
  private void saveTags(Workspace ws, Map<String, Double> tags, String dID, String dDocName)
      throws DataException {
    for (Map.Entry<String, Double> tag : tags.entrySet()) {
      DataBinder binder = new DataBinder();
      binder.putLocal("dID", dID);
      binder.putLocal("dDocName", dDocName);
      binder.putLocal("dTagId", tag.getKey());
      binder.putLocal("dTagName", tag.getKey());
      binder.putLocal("dProbability", tag.getValue() + "");
      binder.putLocal("dAdapter", "ATPOML");
      binder.putLocal("dTagType", "AUTO");
      ws.execute("IDocTags", binder);
    }
    // The metadata is refreshed only after all inserts, so it reads the complete set of tags just
    // written.
    updateMetadata(ws, dID);
    Report.info("smartcontent", "Executed create of the tags", null);
  }

	/**
	 * Writes the stored tags of the document into its metadata and resubmits it to the indexer
	 *
	 * @param m_workspace
	 * @param dId
	 */
	public static void updateMetadata(Workspace m_workspace, String dId) {
		// Joins the first column of every QDocTags row with commas, so rows "cat" and "dog" give
		// "cat,dog". A DataException is logged and not rethrown, so callers never see these
		// failures.
		DataBinder fileBinder = new DataBinder();
		fileBinder.putLocal("dID", dId);
		try {
			ResultSet rset = m_workspace.createResultSet("QDocTags", fileBinder);
			StringBuilder sb = new StringBuilder();
			if (rset != null && !rset.isEmpty()) {
				rset.first();
				while (rset.isRowPresent()) {
					if (sb.length() == 0) {
						sb.append(rset.getStringValue(0));
					} else {
						sb.append(",").append(rset.getStringValue(0));
					}
					rset.next();
				}
			}

			// When no rows come back, neither the metadata nor the index is touched.
			if (sb.length() > 0) {
				DataBinder metadataBinder = new DataBinder();
				metadataBinder.putLocal("xDocumentTags", sb.toString());
				metadataBinder.putLocal("dID", dId);
				m_workspace.execute("UDocMetaSetDocTagInfo", metadataBinder);
				reIndex(m_workspace, dId);
			}
		} catch (DataException e) {
			Report.error("smartcontent", "Exception", e);
		}

	}

	/**
	 * Notify change to indexer and notification in documents
	 *
	 * @param m_workspace
	 * @param dID
	 * @throws DataException
	 */
	public static void reIndex(Workspace m_workspace, String dID) throws DataException {
		DataBinder fileBinder = new DataBinder();
		fileBinder.putLocal("dID", dID);
		// The affected-row count is only used for the trace; both change notifications below are
		// sent even when it is zero.
		Long i = m_workspace.execute("DocTagsResubmitIndexer", fileBinder);
		if (i > 0) {
			Report.trace("smartcontent", "Submitted dID:" + dID + " to reindex. Updated " + i + " number of rows", null);
		}
		SubjectManager.notifyChanged("indexerwork");
		SubjectManager.notifyChanged("documents");
	}

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 173183 $";
  }
}
