/*
 * Routes server filter hooks to smart-content handlers, choosing the handler by the cached
 * "filterParameter" value. Each doFilter call stores its workspace, binder and context in fields
 * that the private handlers then read, so the handlers only work when reached through doFilter.
 * Check-ins of items from tagging-enabled libraries are queued for TAGGING. Successful index
 * results are queued for EMBEDDING once RAG setup is complete, and revision or document deletions
 * remove their queued entries. Folder hooks read and store the per-library tagging flag, and
 * startup hooks start background tasks, refresh alerts and register subject callbacks.
 */
package com.oracle.smartcontent;

import com.oracle.smartcontent.background.SmartContentQueueManager;
import com.oracle.smartcontent.client.ATPOMLClientUpdateSubjectCallback;
import com.oracle.smartcontent.client.ATPOMLConfig;
import com.oracle.smartcontent.config.ATPOMLConfigManager;
import com.oracle.smartcontent.opensearch.GENAISetup;
import com.oracle.smartcontent.opensearch.OpenSearchUtils;
import com.oracle.smartcontent.opensearch.QueryProcessor;
import com.oracle.smartcontent.opensearch.client.OpenSearchAIConfigCallbackAdapter;
import com.oracle.smartcontent.opensearch.utils.AIPropertiesManager;
import com.oracle.smartcontent.source.SmartContentSourceCacheCallback;
import com.oracle.smartcontent.source.SmartContentTaggingSourceManager;

import zendatra.common.ExecutionContext;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataBinderUtils;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.indexer.CollectionHandlerUtils;
import zendatra.indexer.IndexerConfig;
import zendatra.indexer.IndexerDriverAdaptor;
import zendatra.indexer.IndexerInfo;
import zendatra.indexer.IndexerWorkObject;
import zendatra.server.SearchIndexerUtils;
import zendatra.server.SubjectCallbackAdapter;
import zendatra.server.SubjectManager;
import zendatra.shared.FilterImplementor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class SmartContentFilter implements FilterImplementor {
	private Workspace m_ws;
	private DataBinder m_binder;
	private ExecutionContext m_cxt = null;

	/**
	 * Overwrites the three fields on every call before dispatching, so a handler always sees the
	 * state of the current hook. An unknown or missing parameter falls through and returns 0.
	 */
	public int doFilter(Workspace ws, DataBinder binder, ExecutionContext cxt) throws DataException, ServiceException {
		this.m_ws = ws;
		this.m_binder = binder;
		this.m_cxt = cxt;
		int returnCode = 0;

		String parameter = (String) cxt.getCachedObject("filterParameter");
		if (parameter == null) {
			return returnCode;
		}
		if (parameter.equals("extraAfterServicesLoadInit")) {
			returnCode = initSmartContent();
			// Alerts are refreshed after background initialisation whatever value initSmartContent
			// returned.
			validateAndAddAlerts();
		} else if (parameter.equals("initSubjects")) {
			returnCode = initSubjects();
		} else if (parameter.equals("postDocHistoryInfo")) {
			returnCode = postDocHistoryInfo();
		} else if (parameter.equals("fldPostUpdateItem")) {
			returnCode = postUpdateItem();
		} else if (parameter.equals("fldPostCreateItem")) {
			returnCode = postCreateItem();
		} else if (parameter.equals("fldPrepareEditFolderOrEditFolderForm")) {
			returnCode = prepareEditFolderOrEditFolderForm();
		} else if (parameter.equals("overrideOpenSearchDoQuery")) {
			// This is the only hook that can return 1, and only when a non-empty "prompt" is
			// present.
			returnCode = processGenAIQuery(binder, cxt);
		} else if (parameter.equals("handleIndexerResult")) {
			returnCode = handleIndexerResult();
	    } else if (parameter.equals("postOpenSearchCreateCollection")) {
            returnCode = postOpenSearchCreateCollection();
        }
		
		return returnCode;
	}
	
	
	/**
	 * Re-applies the mappings to a newly created collection only when RAGSetupComplete equals
	 * "True", compared without case; any other value, including null, leaves it untouched.
	 */
	private int postOpenSearchCreateCollection() {
        AIPropertiesManager aiPropertiesManager = AIPropertiesManager.getInstance();
        String ragSetupComplete = aiPropertiesManager.getProperty("RAGSetupComplete");
        if("True".equalsIgnoreCase(ragSetupComplete)){
            GENAISetup.updateMappings(true);
        }
        return 0;
    }

	private int processGenAIQuery(DataBinder binder, ExecutionContext ctx) throws ServiceException {
	    
		QueryProcessor queryProcessor = new QueryProcessor();
		String prompt = binder.getLocal("prompt");
        if (prompt == null || prompt.isEmpty()) {
            return 0;
        }
		queryProcessor.processGenAIQuery(binder, ctx);
		// The query was answered here, so the default search is skipped
		return 1;
	}

	/**
	 * Runs only in an indexer context and skips any document whose index status is non-zero or
	 * that has no loaded properties. It then resolves the target index and, if the format
	 * qualifies, queues an EMBEDDING entry that records that index.
	 */
	private int handleIndexerResult() {
		if (!(this.m_cxt instanceof IndexerWorkObject)) {
			return 0;
		}
		IndexerInfo docIndexInfo = (IndexerInfo) this.m_cxt.getCachedObject("IndexerInfo");

		if (docIndexInfo.m_indexStatus != 0) {
			Report.warning("smartcontent", "Asset with did " + docIndexInfo.m_dID + " is not indexed. Continue", null);
			return 0;
		}
		Hashtable loadedProps = (Hashtable) this.m_cxt.getCachedObject("LoadedProps");
		if (loadedProps == null) {
			return 0;
		}
		Properties docProperties = (Properties) loadedProps.get(docIndexInfo.m_dID);
		if (docProperties == null) {
			return 0;
		}

        String activeIndex = null;
        try{
            IndexerWorkObject workObject = (IndexerWorkObject) this.m_cxt;
            // A full rebuild takes the active index from the CollectionID table of the update
            // indexer config, while an incremental run passes false and no table. If this lookup
            // throws, the error is logged and activeIndex stays null.
            boolean isFullRebuild =
                    DataBinderUtils.getBoolean(((IndexerDriverAdaptor) (Object) workObject.m_driver).getIndexerStateBinder(), "esFullRebuild", false);
            if (isFullRebuild) {
                Report.debug("smartcontent", "Event from Full rebuild invoked",null);
                IndexerConfig config = SearchIndexerUtils.getIndexerConfig(null, "update");
                DataResultSet drs = config.getTable(OpenSearchUtils.os_searchIndexerEngineName, "CollectionID");
                activeIndex = CollectionHandlerUtils.getActiveIndex(true, drs);
            } else {
                activeIndex = CollectionHandlerUtils.getActiveIndex(false, null);
            }
            Report.debug("smartcontent", "Using activeIndex " + activeIndex,null);
        }catch(Exception e){
            Report.error("smartcontent", "Exception",e); 
        }
		String dID = docIndexInfo.m_dID;
		String dDocName = docProperties.getProperty("dDocName");
		try {
			DataBinder fileBinder = new DataBinder();
			fileBinder.putLocal("dID", dID);
			ResultSet rset = this.m_ws.createResultSet("QdocInfo", fileBinder);
			String format = null;
			String fileSize = null;
			if (rset != null && !rset.isEmpty()) {
				format = rset.getStringValueByName("dExtension");
				fileSize = rset.getStringValueByName("dFileSize");
			}
			// No QdocInfo row leaves both values null, so the document is only logged and never
			// queued.
			if (null == format && null == fileSize) {
				Report.info("smartcontent", "SmartContent not processing the asset with dID " + dID + " for event handleIndexerResult", null);
			}else {
			    AIPropertiesManager aiPropertiesManager = AIPropertiesManager.getInstance();
			    String ragSetupComplete = aiPropertiesManager.getProperty("RAGSetupComplete");
			    // The format must exactly match one comma-separated entry with no trimming. For
			    // example, "pdf, docx" yields " docx", which does not match "docx".
			    if("True".equalsIgnoreCase(ragSetupComplete) && 
			            Arrays.asList(aiPropertiesManager.getProperty("SupportedFileFormats").split(",")).contains(format) &&
			            OpenSearchUtils.isConversationalSearchEnabled()) {
			        JsonObjectBuilder propertiesBuilder = Json.createObjectBuilder();
			        if (activeIndex != null) {
			            propertiesBuilder.add("activeIndex", activeIndex);
			        }
			        JsonObject properties = propertiesBuilder.build();
			        // The queue entry stores action "Indexed" and a JSON payload such as
			        // {"activeIndex":"idx1"}, so later embedding work knows which index to target.
			        SmartContentQueueManager.insertEntry(this.m_ws, dID, dDocName, "Indexed", "EMBEDDING", properties.toString());
			    }
			}
		} catch (Exception e) {
			Report.error("smartcontent", "Error", e);
		}
		return 0;
	}

	/**
	 * Acts on the history action: a check-in may queue tagging work, a revision delete drops that
	 * one dID from the queue, and a document delete drops every dID listed in REVISIONS. Other
	 * actions do nothing.
	 */
	public int postDocHistoryInfo() throws DataException, ServiceException {
		String dAction = this.m_binder.getLocal("dAction");
		if ("Checkin".equalsIgnoreCase(dAction)) {
			if (isDocSourceEnabledForTagging(this.m_ws, this.m_binder)) {
				// The dID comes from the active value while dDocName is read with get, unlike the
				// delete branches, which read dID from local data.
				String dID = this.m_binder.getActiveValue("dID");
				String dDocName = this.m_binder.get("dDocName");
				try {
					DataBinder fileBinder = new DataBinder();
					fileBinder.putLocal("dID", dID);
					ResultSet rset = this.m_ws.createResultSet("QdocInfo", fileBinder);
					String format = null;
					String fileSize = null;
					if (rset != null && !rset.isEmpty()) {
						format = rset.getStringValueByName("dExtension");
						fileSize = rset.getStringValueByName("dFileSize");
					}
					if (null == format && null == fileSize) {
						Report.info("smartcontent", "SmartContent not processing the asset with dID " + dID + " for event postDocHistoryInfo", null);
					} else {
						Report.trace("smartcontent", "File format " + format, null);
						// Queues the item only after validateEvent accepts both its format and its
						// size against the stored config.
						if (validateEvent(this.m_ws, format, fileSize)) {
							SmartContentQueueManager.insertEntry(this.m_ws, dID, dDocName, dAction, "TAGGING", null);
						}
					}
				} catch (Exception e) {
					Report.error("smartcontent", "Error", e);
				}
			}

		} else if ("Delete Revision".equalsIgnoreCase(dAction)) {
			String dID = this.m_binder.getLocal("dID");
			SmartContentQueueManager.deleteEntriesWithIds(this.m_ws, Arrays.asList(new String[] { dID }));
		} else if ("Delete Document".equalsIgnoreCase(dAction)) {
			List<String> dIDList = new ArrayList<>();
			ResultSet revisionsRset = this.m_binder.getResultSet("REVISIONS");
			if (revisionsRset != null && !revisionsRset.isEmpty()) {

				// Gathers every revision dID so that one delete call clears the queue for the
				// whole document.
				for (revisionsRset.first(); revisionsRset.isRowPresent(); revisionsRset.next()) {
					dIDList.add(revisionsRset.getStringValueByName("dID"));
				}
				SmartContentQueueManager.deleteEntriesWithIds(this.m_ws, dIDList);
				// Rewinds the shared REVISIONS cursor so any later reader starts from the first
				// row again.
				revisionsRset.first();
			}
		}

		return 0;
	}

	/**
	 * Returns true only when xLibraryGUID is non-empty and the tagging source manager reports that
	 * library as enabled. The parameters shadow the fields of the same names.
	 */
	private boolean isDocSourceEnabledForTagging(Workspace m_ws, DataBinder m_binder) throws DataException {
		String libraryGUID = m_binder.getLocal("xLibraryGUID");
		return !(libraryGUID == null || libraryGUID.isEmpty() || !SmartContentTaggingSourceManager.isEnabledForSource(m_ws, libraryGUID));
	}

	/**
	 * Registers three callbacks under fixed subject names, each bound to the current workspace, so
	 * updates to those subjects reach them.
	 */
	protected int initSubjects() {
		SubjectCallbackAdapter accountConfigUpdateCallback = new ATPOMLClientUpdateSubjectCallback();
		accountConfigUpdateCallback.setWorkspace(this.m_ws);
		SubjectManager.registerCallback("SmartContentConfigUpdate", accountConfigUpdateCallback);

		SubjectCallbackAdapter opensearchAIConfigCallback = new OpenSearchAIConfigCallbackAdapter();
		opensearchAIConfigCallback.setWorkspace(this.m_ws);
		SubjectManager.registerCallback("OpenSearchConfig", opensearchAIConfigCallback);

		SubjectCallbackAdapter smartContentSourceCacheCallback = new SmartContentSourceCacheCallback();
		smartContentSourceCacheCallback.setWorkspace(this.m_ws);
		SubjectManager.registerCallback("SmartContentSourceCacheUpdate", smartContentSourceCacheCallback);

		return 0;
	}
	private int initSmartContent() {
		BackgroundTaskManager.initialize();
		return 0;
	}
	
	private void validateAndAddAlerts() {
	    Alerts.updateLLMAlerts(m_ws);
	}

	/**
	 * Any exception thrown while reading or checking, such as a null or non-numeric fileSize, is
	 * logged and the method returns false.
	 */
	private boolean validateEvent(Workspace ws, String format, String fileSize) throws DataException {
		try {
			ATPOMLConfig config = ATPOMLConfigManager.readConfig(ws);
			if (ATPOMLConfigManager.isValidConfig(config)) {
				if (config.getSupportedFormats().contains(format)) {
					// Converts bytes to decimal megabytes and requires strictly less than the
					// limit. For example, 4,999,999 bytes gives 4.999999, which passes a limit of
					// 5, while 5,000,000 gives 5.0, which is rejected.
					if (Double.parseDouble(fileSize) * 1.E-6D < config.getMaxFileSizeInMB()) {
						return true;
					}
					Report.info("smartcontent", "Invalid Filesize " + fileSize, null);
				} else {
					Report.info("smartcontent", "Unsupported Format", null);
				}
			} else {
				Report.warning("smartcontent", "Invalid Configuration", null);
			}
		} catch (Exception e) {
			Report.error("smartcontent", "Exception", e);
		}
		return false;
	}

	/**
	 * For library folders only, puts fIsSmartTaggingEnabled as "1" or "0" into the binder so the
	 * edit form can show the stored state. A missing GUID leaves it unset.
	 */
	private int prepareEditFolderOrEditFolderForm() throws DataException {
		boolean isLibrary = DataBinderUtils.getBoolean(this.m_binder, "fIsLibrary", false);
		if (isLibrary) {
			String libraryGUID = this.m_binder.getLocal("fFolderGUID");
			if (libraryGUID == null || libraryGUID.isEmpty()) {
				return 0;
			}
			boolean isEnabledForSmartTagging = SmartContentTaggingSourceManager.isEnabledForSource(this.m_ws, libraryGUID);
			this.m_binder.putLocal("fIsSmartTaggingEnabled", isEnabledForSmartTagging ? "1" : "0");
		}
		return 0;
	}

	private int postUpdateItem() throws DataException {
		return validateAndUpdateSmartContentSource();
	}

	private int postCreateItem() throws DataException {
		return validateAndUpdateSmartContentSource();
	}

	/**
	 * Saves the tagging flag for a library folder. When IdcService is present it must be a folder
	 * create or edit service, and when it is absent the check passes. A missing
	 * fIsSmartTaggingEnabled defaults to false, so saving a library without it disables tagging
	 * for that source.
	 */
	private int validateAndUpdateSmartContentSource() throws DataException {
		String service = this.m_binder.getLocal("IdcService");
		if (service != null && !isServiceToEnableTagging(service)) {
			return 0;
		}
		boolean isLibrary = DataBinderUtils.getBoolean(this.m_binder, "fIsLibrary", false);
		if (!isLibrary) {
			return 0;
		}
		String sourceGUID = this.m_binder.getLocal("fFolderGUID");
		if (sourceGUID == null || sourceGUID.isEmpty()) {
			return 0;
		}
		boolean flagEnabled = DataBinderUtils.getBoolean(this.m_binder, "fIsSmartTaggingEnabled", false);
		SmartContentTaggingSourceManager.setEnabledForSource(this.m_ws, sourceGUID, flagEnabled);
		return 0;
	}

	private boolean isServiceToEnableTagging(String service) {
		return (service.equals("FLD_EDIT_FOLDER") || service.equals("FLD_CREATE_FOLDER"));
	}

	/**
	 * Returns a constant release descriptor and ignores its argument.
	 */
	public static Object idcVersionInfo(Object o) {
		return "releaseInfo=dev,releaseRevision=$Rev: 173212 $";
	}
}
