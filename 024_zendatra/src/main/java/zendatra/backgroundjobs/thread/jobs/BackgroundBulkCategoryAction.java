/*
 * Runs a bulk add or removal of taxonomy categories across many content items as a background job.
 * The constructor parses the JSON request into a payload. initJob then reduces the item ids to
 * distinct entries and checks their count, the taxonomy and every requested category, and marks
 * the status bean failed at the first problem. processJob, which relies on the fields initJob
 * filled in, calls UPDATE_DOCINFO once per item, records per-item failures without stopping, and
 * saves progress every F_UPDATE_DB_MOD items. Subclasses supply the action word, the binder
 * parameter that carries the categories, and the mapping from generic error tokens to message
 * keys.
 */
package zendatra.backgroundjobs.thread.jobs;

import zendatra.backgroundjobs.beans.JobState;
import zendatra.backgroundjobs.beans.StatusBean;
import zendatra.backgroundjobs.utils.BackgroundJobUtils;
import zendatra.common.LocaleResources;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinderUtils;
import zendatra.data.DataException;
import zendatra.rest.JsonUtils;
import zendatra.rest.beans.CategoryBulkAction;
import zendatra.shared.SharedObjects;
import zendatra.taxonomies.TaxonomyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements bulk category action (add, remove) on Background Jobs
 */

public abstract class BackgroundBulkCategoryAction extends BackgroundJobThread {

	/**
	 * Maximum number of items allowed for a bulk category operation, read from the
	 * environment parameter BulkCategoryOperationMaxItems (default 1000).
	 */
	private final int BULK_CATEGORY_OPERATION_MAX_ITEMS = 
			SharedObjects.getEnvironmentInt("BulkCategoryOperationMaxItems", 1000);
	
	// Bulk Category add / removal payload
	private CategoryBulkAction m_job;
	
	// List of ids to be updated with new categories
	private List<String> m_idList;
	
	// Taxonomy GUID to which the categories belong.
	private String m_taxonomyGUID;
	
	// List of categories (GUIDs) to be added / removed.
	private String m_categoryGUIDs; 

	/**
	 * Constructor
	 * @param jsonRequest the request body with the list of items to be added / removed
	 * @param statusBean a status bean to be sequentially updated
	 * @param jobId a unique job id
	 * @param user the user running the job
	 */
	public BackgroundBulkCategoryAction(String jsonRequest, StatusBean statusBean, String jobId, String user) {
		super(jsonRequest, statusBean, jobId, user);
		// The payload is parsed only here; initJob reads every field it validates from m_job.
		m_job = JsonUtils.parseToBean(CategoryBulkAction.class, jsonRequest);
	}
	
	/**
	 * Retrieves the resource message key associated with the error token
	 * @param errorKey error token
	 * @return the message key
	 */
	public abstract String getErrorMessageKey(String errorKey);
	
	/**
	 * Retrieves the action of the bulk operation.
	 * For bulk category addition, the action is "add"
	 * For bulk category removal, the action is "remove"
	 */
	public abstract String getCategoryAction();
	
	/**
	 * Retrieves the bulkParam of the bulk operation.
	 * For bulk category addition, the bulkParam is "addCategories"
	 * For bulk category removal, the bulkParam is "removeCategories"
	 */
	public abstract String getCategoryActionParam();
	
	/**
	 * Validates the job payload that has the bulk category operation.
	 * Updates status bean on failure cases.
	 * Custom messages based on the job type (add / remove) can be defined by overriding the abstract
	 * method getErrorMessageKey.
	 * Returns 1 when the job can proceed, 2 when it has ended.
	 */
	public int initJob() {
		
		// Get item IDs in the payload
		m_idList = StringUtils.appendListFromSequenceSimple(null, m_job.getItemIds());
		// Duplicates are dropped before counting, so the empty check and the limit apply to
		// distinct ids; a sequence naming dID:5 twice and dID:6 once counts as 2 items.
		m_idList = BackgroundJobUtils.removeDuplicates(m_idList);
		m_totalItems = m_idList.size();
		
		// Make sure the client provided items
		if (m_totalItems == 0) {
			// Routed through getErrorMessageKey so add and remove jobs report their own message
			// text for the same failure.
			updateStatusBeanToFailed(getErrorMessageKey("BulkCategoryActionNoItems"));
			return 2;
		}
		
		// Validate if count exceeds max allowed items for the operation
		if (m_totalItems > BULK_CATEGORY_OPERATION_MAX_ITEMS) {
			// The limit is passed as the message argument; with the default of 1000, 1000 distinct
			// ids pass and 1001 fail here.
			updateStatusBeanToFailed(getErrorMessageKey("BulkCategoryActionTooManyItems"), BULK_CATEGORY_OPERATION_MAX_ITEMS);
			return 2;
		}
		
		// Get taxonomy GUID from JSON payload
		m_taxonomyGUID = m_job.getTaxonomyGUID();
		
		// Make sure the client provided taxonomy
		if ((m_taxonomyGUID == null) || (m_taxonomyGUID.isEmpty())) {
			// The taxonomy and category failures use fixed keys shared by add and remove, not keys
			// from getErrorMessageKey.
			updateStatusBeanToFailed("csTxyBulkCategoryActionNoTaxonomy");
			return 2;
		}
		
		// Get the categories from the payload
		m_categoryGUIDs = m_job.getCategoryGUIDs();
			
		// Client should provide categories
		if ((m_categoryGUIDs == null) || (m_categoryGUIDs.isEmpty())) {
			updateStatusBeanToFailed("csTxyBulkCategoryActionNoCategories");
			return 2;
		}
		
		// Get the taxonomy instance GUID
		String taxonomyInstanceGUID = TaxonomyUtils.getTaxonomyInstanceGUID(m_ws, m_taxonomyGUID);

		// Validate the taxonomy
		if (taxonomyInstanceGUID == null) {
			// A null instance GUID means the given taxonomy GUID did not resolve.
			updateStatusBeanToFailed("csTxyBulkCategoryActionInvalidTaxonomy");
			return 2;
			
		} else {
			
			// Validate that the provided categories are available in the taxonomy
			List<String> validCategoryGUIDs = null;
			List<String> invalidCategoryGUIDs = new ArrayList<String>();
			try {
				validCategoryGUIDs = TaxonomyUtils.getValidCategoryGUIDs(m_ws, m_categoryGUIDs, taxonomyInstanceGUID);
				
				// The service returns the valid category list, so compare them here to get
				// the category GUIDs that are not valid
				String[] allCategoryGUIDs = m_categoryGUIDs.split(",");
				// Each requested GUID missing from the valid list is collected once; for "a,b,b"
				// with only a valid, the list becomes [b].
				for (String guid : allCategoryGUIDs) {
					if (!validCategoryGUIDs.contains(guid) && !invalidCategoryGUIDs.contains(guid)) {
						invalidCategoryGUIDs.add(guid);
					}
				}
			} catch (DataException e) {
				// A DataException is logged and the job ends, since the categories could not be
				// checked.
				Report.error("taxonomies", "Failed to validate category GUIDs", e);
				updateStatusBeanToFailed(getErrorMessageKey("BulkCategoryActionUnknownError"));
				return 2;
			}
			
			if (!invalidCategoryGUIDs.isEmpty()) {
				// The whole list of unknown GUIDs is passed as the message argument.
				updateStatusBeanToFailed("csTxyBulkCategoryActionInvalidCategories", invalidCategoryGUIDs);
				return 2;
			}
		}
	
		return 1;
	}

	/**
	 * Adds or removes categories from the provided items.
	 * Updates status bean with progress value and error messages that occurred during each operation.
	 * Custom error messages for add / remove failure cases can be defined by overriding the abstract
	 * method getErrorMessageKey.
	 */
	public int processJob() throws Throwable {
		// Change job's thread name.
		Thread.currentThread().setName(String.format("bg_bulk_category_%s_%s_%s", getCategoryAction(), m_jobId, m_user));
		
		// Number of items added / removed.
		int numProcessed = 0;
		
		// Iterate through the items that need the categories to be added / removed.
		for (String item : m_idList) {
			
			// Check that the provided item is not empty
			if (item.isEmpty()) {
				// A bad item is recorded and skipped, and the rest of the list still runs; skipped
				// items do not raise numProcessed.
				addFailedItem(item, LocaleResources.getString(getErrorMessageKey("BulkCategoryActionItemIsEmpty"), null));
				continue;
			}
			
			// Get item's type (colon separates type and actual value of type)
			int tok = item.indexOf(':');
			if (tok < 0) {
				// Without a colon the whole item text is passed as the message argument.
				addFailedItem(item, LocaleResources.getString(getErrorMessageKey("BulkCategoryActionItemTypeUnknown"), null, item));
				continue;
			}
			
			// Retrieve item's type
			String type = item.substring(0, tok);
			// Only the first colon splits, so "dDocName:A:B" gives type dDocName and id "A:B".
			String id = item.substring(tok+1);
						
			// Item's value should be provided
			if (id.isEmpty()) {
				addFailedItem(item, LocaleResources.getString(getErrorMessageKey("BulkCategoryActionItemIsEmpty"), null));
				continue;
			}

			// Handle just fFileGUID, dID, and dDocName types
			if ((!"fFileGUID".equals(type)) && (!"dID".equals(type)) && (!"dDocName".equals(type))) {
				// Here the argument is the unrecognised type, not the whole item.
				addFailedItem(item, LocaleResources.getString(getErrorMessageKey("BulkCategoryActionItemTypeUnknown"), null, type));
				continue;
			}

			// Create a Background Service Executor
			BackgroundServiceExecutor svcExecutor = new BackgroundServiceExecutor(m_user, m_ws);
			String idcService = "UPDATE_DOCINFO";
			
			// Add taxonomy GUID and categoryGUIDs as the addCategories / removeCategories param.
			svcExecutor.m_binder.putLocal(getCategoryActionParam(), String.format("taxonomyGUID:%s,categoryGUIDs:%s", m_taxonomyGUID, m_categoryGUIDs));
			
			// Determine which ID was provided as the binder param that needs the categories
			if ("fFileGUID".equals(type)) {

				// Make sure we have a valid file GUID
				String dDocName = TaxonomyUtils.getDDocNameFromFileGUID(id, m_ws);				
				// A file GUID is resolved to a dDocName and then to that item's latest revision
				// dID; either lookup failing marks the item invalid.
				if (dDocName == null) {
					addFailedItem(item, LocaleResources.getString(getErrorMessageKey("BulkCategoryActionItemInvalid"), null, item));
					continue;
				}

				// Get dID for the given dDocName, as the UPDATE_DOCINFO needs the dID parameter
				String latestRevisionID = TaxonomyUtils.getLatestRevisionID(m_ws, dDocName);
				if (latestRevisionID == null) {
					addFailedItem(item, LocaleResources.getString(getErrorMessageKey("BulkCategoryActionItemInvalid"), null, item));
					continue;
				}
				
				// Service needs both dID and dDocName
				svcExecutor.m_binder.putLocal("dID", latestRevisionID);
				svcExecutor.m_binder.putLocal("dDocName", dDocName);
				
			} else if ("dID".equals(type)) {
				
				// Make sure the ID is valid (in this case, this just retrieves the
				// dDocName for the provided dID - no checks are needed to determine
				// if the dID is valid)
				String dDocName = TaxonomyUtils.getDDocNameFromDID(id, m_ws);
				// Only the dDocName lookup is done, and the given dID is passed to the service
				// unchanged.
				if ((dDocName == null) || (dDocName.isEmpty())) {
					addFailedItem(item, LocaleResources.getString(getErrorMessageKey("BulkCategoryActionItemInvalid"), null, item));
					continue;
				}
				
				// Service needs both dID and dDocName
				svcExecutor.m_binder.putLocal("dID", id);
				svcExecutor.m_binder.putLocal("dDocName", dDocName);

			} else if ("dDocName".equals(type)) {
				
				// Make sure that the dDocName has an item checked in so that we can retrieve an ID. 
				String latestRevisionID = TaxonomyUtils.getLatestRevisionID(m_ws, id);
				// A dDocName with no latest revision cannot supply the dID that UPDATE_DOCINFO
				// needs.
				if ((latestRevisionID == null) || (latestRevisionID.isEmpty())) {
					addFailedItem(item, LocaleResources.getString(getErrorMessageKey("BulkCategoryActionItemInvalid"), null, item));
					continue;
				}
				
				// Service needs both dID and dDocName
				svcExecutor.m_binder.putLocal("dID", latestRevisionID);
				svcExecutor.m_binder.putLocal("dDocName", id);
			}
			
			// Update the IdcService before executing it
			svcExecutor.m_binder.putLocal("IdcService", idcService);
			
			
			// Both a negative StatusCode and a ServiceException record a failed item, but either
			// way the item counts as processed below.
			try {
				// Execute the service
				svcExecutor.executeService(idcService);
				
				// Check if failed
				int statusCode = DataBinderUtils.getInteger(svcExecutor.m_binder, "StatusCode", 0);

				if (statusCode < 0) {
					String statusMessage = svcExecutor.m_binder.getLocal("StatusMessage");
					if ((statusMessage == null) || (statusMessage.isEmpty())) {
						// The fallback is a !-prefixed message key, the same form the service's
						// own StatusMessage is localized from.
						statusMessage = "!" + getErrorMessageKey("BulkCategoryActionUnknownError");
					}
					
					// Localize the message
					statusMessage = LocaleResources.localizeMessage(statusMessage, null);
					addFailedItem(item, statusMessage);
				} 				
			}
			catch (ServiceException se) {
				String statusMessage = svcExecutor.m_binder.getLocal("StatusMessage");
				if ((statusMessage == null) || (statusMessage.isEmpty())) {
					statusMessage = se.getMessage();
				}
				
				// Localize the message
				statusMessage = LocaleResources.localizeMessage(statusMessage, null);
				addFailedItem(item, statusMessage);
			}
			
			// Update statuscounter and statusbean
			numProcessed++;
			// Percentage of distinct items handled so far; 2 of 3 gives round(66.67) = 67.
			int progress = Math.round((numProcessed * 100.0f) / m_totalItems);
			m_statusBean.setCompletedPercentage(progress);
			m_statusBean.setItemsProcessed(numProcessed);
			
			// Periodically update the db
			if (numProcessed % F_UPDATE_DB_MOD == 0) {
				// If saving the status fails, the job stops with 2 and the remaining items are not
				// processed.
				if (!updateStatus()) {
					return 2;
				}
			}
		}
		
		// Mark job as complete
		m_statusBean.setState(JobState.COMPLETED);
		// Forced to 100 because items skipped by validation never raised numProcessed, so progress
		// can end below 100.
		m_statusBean.setCompletedPercentage(100);
		m_statusBean.setItemsProcessed(numProcessed);
		m_statusBean.setTotalItemsCount(m_totalItems);
		m_statusBean.setMessage(null);
		
		// Ending the job is the last step; a failure here returns 2 even though the status bean
		// already says completed.
		if (!markJobEnded()) {
			return 2;
		}
		
		return 1;
	}
	
	/***
	 * Updates status bean with specified failure message and provided parameters.
	 * @param errorMsgKey the resource key with the failure message
	 * @param args the arguments for the resource key message
	 */
	private void updateStatusBeanToFailed(String errorMsgKey, Object... args) {
		// Items processed is reset to 0, while the total keeps whatever initJob had counted when
		// it failed, 0 before the id list is read.
		m_statusBean.setState(JobState.FAILED);
		m_statusBean.setItemsProcessed(0);
		m_statusBean.setTotalItemsCount(m_totalItems);
		m_statusBean.setMessage(LocaleResources.getString(errorMsgKey, null, args));
	}	
	
	/**
	 * Returns a fixed release string and ignores its argument.
	 */
	public static Object idcVersionInfo(Object arg) 
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 174211 $";
	}

}
