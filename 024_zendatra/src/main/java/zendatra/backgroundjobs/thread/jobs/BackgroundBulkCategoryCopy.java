/*
 * Copies one taxonomy category under a given parent as a background job by calling
 * TXY_COPY_CATEGORY. The constructor parses the JSON request. initJob checks that the taxonomy,
 * the source category and the target parent are present and that the taxonomy resolves and holds
 * both categories, and marks the status bean failed at the first problem. processJob reads the
 * values initJob stored, so it must run after it. processJob builds the service binder, runs the
 * service once, records a failure against the source GUID, and always marks the job completed with
 * one item processed.
 */
package zendatra.backgroundjobs.thread.jobs;

import zendatra.backgroundjobs.beans.JobState;
import zendatra.backgroundjobs.beans.StatusBean;
import zendatra.common.LocaleResources;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinderUtils;
import zendatra.data.DataException;
import zendatra.rest.JsonUtils;
import zendatra.rest.beans.CategoryCopyBulkAction;
import zendatra.taxonomies.TaxonomyUtils;

import java.util.List;

/**
 * Implementation of bulk category copy operations on background jobs.
 * This calls the TXY_COPY_CATEGORY service for the operation.
 */

public class BackgroundBulkCategoryCopy extends BackgroundJobThread {
	
	// Bulk Category copy payload
	private CategoryCopyBulkAction m_job;
	
	// Taxonomy GUID that the categories belong to
	private String m_taxonomyGUID;

	// Category GUID to be copied.
	private String m_sourceCategoryGUID;

	// Category GUID where the source category will be copied to.
	private String m_targetParentGUID;

	// Position in the tree where the copied category will be added (optional).
	private Integer m_targetPosition;
	
	/**
	 * Constructor
	 * @param jsonRequest the request body with the category to be copied
	 * @param statusBean a status bean to be sequentially updated
	 * @param jobId a unique job id
	 * @param user the user running the job
	 */
	public BackgroundBulkCategoryCopy(String jsonRequest, StatusBean statusBean, String jobId, String user) {
		super(jsonRequest, statusBean, jobId, user);
		// initJob reads every field it validates from this payload.
		m_job = JsonUtils.parseToBean(CategoryCopyBulkAction.class, jsonRequest);
	}
	
	/**
	 * Validates the job payload that has the bulk category copy operations.
	 * Updates status bean on failures.
	 * Returns 1 when the job can proceed, 2 when it has ended.
	 */
	public int initJob() {

		// Always perform operation on 1 category
		m_totalItems = 1;
		
		// Get Taxonomy GUID from JSON payload
		m_taxonomyGUID = m_job.getTaxonomyGUID();
		
		// Make sure the client provided taxonomy
		if ((m_taxonomyGUID == null) || (m_taxonomyGUID.isEmpty())) {
			// m_totalItems is already 1 here, so a failed status reports a total of 1 item.
			updateStatusBeanToFailed("csTxyBulkCategoryActionNoTaxonomy");
			return 2;
		}
		
		// Make sure the client provided the source and target categories
		m_sourceCategoryGUID = m_job.getSourceCategoryGUID();
		if ((m_sourceCategoryGUID == null) || (m_sourceCategoryGUID.isEmpty())) {
			updateStatusBeanToFailed("csTxyBulkCopyCategoryActionNoSourceCategory");
			return 2;
		}
		
		// The target parent is required, unlike the target position read next.
		m_targetParentGUID = m_job.getTargetParentGUID();
		if ((m_targetParentGUID == null) || (m_targetParentGUID.isEmpty()))	{
			updateStatusBeanToFailed("csTxyBulkCopyCategoryActionNoTargetParent");
			return 2;
		}
		
		// Target position is optional
		m_targetPosition = m_job.getTargetPosition();
		
		// Validate that the provided categories are available in the taxonomy
		// First, get the taxonomy instance GUID
		String taxonomyInstanceGUID = TaxonomyUtils.getTaxonomyInstanceGUID(m_ws, m_taxonomyGUID);

		// Validate the taxonomy
		if (taxonomyInstanceGUID == null) {
			// A null instance GUID means the given taxonomy GUID did not resolve.
			updateStatusBeanToFailed("csTxyBulkCategoryActionInvalidTaxonomy");
			return 2;
		}
		
		List<String> validCategoryGUIDs = null;
		// Both GUIDs are checked in one lookup, e.g. "src,parent", and each is then tested against
		// the returned list.
		String categoryGUIDs = m_sourceCategoryGUID + "," + m_targetParentGUID;
		try {
			validCategoryGUIDs = TaxonomyUtils.getValidCategoryGUIDs(m_ws, categoryGUIDs, taxonomyInstanceGUID);
			
			// The service returns the valid category list, so compare them here to get
			// the category GUIDs that are not valid
			if (!validCategoryGUIDs.contains(m_sourceCategoryGUID))	{
				// The source is checked first, so when both are unknown only the source failure is
				// reported.
				updateStatusBeanToFailed("csTxyBulkCopyCategoryActionInvalidSourceCategory");
				return 2;
			}
			
			if (!validCategoryGUIDs.contains(m_targetParentGUID)) {
				updateStatusBeanToFailed("csTxyBulkCopyCategoryActionInvalidTargetParent");
				return 2;
			}
		} catch (DataException e) {
			// A DataException is logged and ends the job as failed, since the categories could not
			// be checked.
			Report.error("taxonomies", "Failed to validate category GUIDs", e);
			updateStatusBeanToFailed("csTxyBulkCopyCategoryActionUnknownError");
			return 2;
		}
	
		return 1;
	}

	/**
	 * Copies the source category via the TXY_COPY_CATEGORY service.
	 */
	public int processJob() throws Throwable {
		// Change job's thread name.
		Thread.currentThread().setName(String.format("bg_bulk_copy_category_%s_%s", m_jobId, m_user));
		
		// Number of items processed.
		int numProcessed = 0;
		
		// Create a Background Service Executor
		BackgroundServiceExecutor svcExecutor = new BackgroundServiceExecutor(m_user, m_ws);
		// A single executor and a single service call are used, since the job always covers
		// exactly one category.
		String idcService = "TXY_COPY_CATEGORY";
		
		// Input to the TXY_COPY_CATEGORY service
		svcExecutor.m_binder.putLocal("dTaxonomyGUID", m_taxonomyGUID);
		svcExecutor.m_binder.putLocal("dCategoryGUID", m_sourceCategoryGUID);
		svcExecutor.m_binder.putLocal("targetParentGUID", m_targetParentGUID);
		
		// targetPosition is sent only when the payload held one; otherwise it is left out of the
		// binder.
		if (m_targetPosition != null)
		{
			svcExecutor.m_binder.putLocal("targetPosition", String.valueOf(m_targetPosition));
		}
		
		// Update the IdcService before executing it
		svcExecutor.m_binder.putLocal("IdcService", idcService);
		
		// A negative StatusCode or a ServiceException both become a failed item; neither stops the
		// completion steps below.
		try {
			// Execute the service
			svcExecutor.executeService(idcService);
			
			// Check if failed
			int statusCode = DataBinderUtils.getInteger(svcExecutor.m_binder, "StatusCode", 0);

			if (statusCode < 0) {
				String statusMessage = svcExecutor.m_binder.getLocal("StatusMessage");
				if ((statusMessage == null) || (statusMessage.isEmpty())) {
					// Fallback !-prefixed message key used when the service gives no
					// StatusMessage.
					statusMessage = "!csTxyBulkCopyCategoryActionUnknownError";
				}
				
				// Localize the message
				statusMessage = LocaleResources.localizeMessage(statusMessage, null);
				// Failures are keyed by the source category GUID, since there is no item id list.
				addFailedItem(m_sourceCategoryGUID, statusMessage);
			} 				
		}
		catch (ServiceException se) {
			String statusMessage = svcExecutor.m_binder.getLocal("StatusMessage");
			if ((statusMessage == null) || (statusMessage.isEmpty())) {
				statusMessage = se.getMessage();
			}
			
			// Localize the message
			statusMessage = LocaleResources.localizeMessage(statusMessage, null);
			addFailedItem(m_sourceCategoryGUID, statusMessage);
		}
		
		// Update status counter
		numProcessed++;
				
		// Mark job as complete
		m_statusBean.setState(JobState.COMPLETED);
		// The job is marked completed at 100 percent even when the copy was recorded as failed;
		// the failure lives only in the failed items.
		m_statusBean.setCompletedPercentage(100);
		m_statusBean.setItemsProcessed(numProcessed);
		m_statusBean.setTotalItemsCount(m_totalItems);
		m_statusBean.setMessage(null);
		
		// A failure to end the job returns 2 although the status bean already says completed.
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
		// Items processed is reset to 0 and the total is always 1, set at the start of initJob.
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
		return "releaseInfo=dev,releaseRevision=$Rev: 174420 $";
	}

}
