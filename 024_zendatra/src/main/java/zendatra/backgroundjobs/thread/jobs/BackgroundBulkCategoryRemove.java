/*
 * Supplies the removal variant of the bulk category job: categories go into the removeCategories
 * binder parameter. Failures are reported with remove-specific message keys taken from a static
 * map.
 */
package zendatra.backgroundjobs.thread.jobs;

import zendatra.backgroundjobs.beans.StatusBean;
import zendatra.common.Report;

import java.util.HashMap;
import java.util.Map;

/**
 * Bulk category removal implementation for BackgroundJobs
 */

public class BackgroundBulkCategoryRemove extends BackgroundBulkCategoryAction {
	
	/**
	 * This map translates the error code into the message key that will be presented to the user.
	 * It contains only bulk removal specific messages.
	 */
	private static Map<String, String> m_ErrorToMessageKeyMap = new HashMap<String, String>();
	
	static {
		// Maps each generic error token used by the base class to a remove-specific resource key;
		// the map is filled once when the class loads.
		m_ErrorToMessageKeyMap.put("BulkCategoryActionNoItems", "csTxyBulkCategoryRemoveNoItems");
		m_ErrorToMessageKeyMap.put("BulkCategoryActionTooManyItems", "csTxyBulkCategoryRemoveTooManyItems");
		m_ErrorToMessageKeyMap.put("BulkCategoryActionItemIsEmpty", "csTxyBulkCategoryRemoveItemIsEmpty");
		m_ErrorToMessageKeyMap.put("BulkCategoryActionItemTypeUnknown", "csTxyBulkCategoryRemoveItemTypeUnknown");
		m_ErrorToMessageKeyMap.put("BulkCategoryActionItemInvalid", "csTxyBulkCategoryRemoveItemInvalid");
		m_ErrorToMessageKeyMap.put("BulkCategoryActionUnknownError", "csTxyBulkCategoryRemoveUnknownError");
	}
	
	/**
	 * Constructor
	 * @param jsonRequest the request body with the list of items to be added / removed
	 * @param statusBean a status bean to be sequentially updated
	 * @param jobId a unique job id
	 * @param user the user running the job
	 */
	public BackgroundBulkCategoryRemove(String jsonRequest, StatusBean statusBean, String jobId, String user) {
		super(jsonRequest, statusBean, jobId, user);
	}
	
	/**
	 * Override and use the custom error messages for bulk category remove specific messages
	 */
	@Override
	public String getErrorMessageKey(String errorKey) {
		String errorMessageKey = m_ErrorToMessageKeyMap.get(errorKey);
		// An unmapped token is logged as a warning and returned as its own key, so the message
		// lookup still receives a value.
		if (errorMessageKey == null) {
			Report.warning("taxonomies", String.format("No message key defined for error %s", errorKey), null);
			errorMessageKey = errorKey;
		}
				
		// Return custom error message key
		return errorMessageKey;
	}

	/**
	 * Bulk remove category action is "remove"
	 */
	@Override
	public String getCategoryAction() {
		// Used in the worker thread name, giving names like
		// bg_bulk_category_remove_<jobId>_<user>.
		return "remove";
	}

	/**
	 * Bulk remove category param is "removeCategories"
	 */
	@Override
	public String getCategoryActionParam() {
		// The base class puts "taxonomyGUID:<guid>,categoryGUIDs:<list>" under this name before
		// calling UPDATE_DOCINFO.
		return "removeCategories";
	}	
	
	/**
	 * Returns a fixed release string and ignores its argument.
	 */
	public static Object idcVersionInfo(Object arg) 
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 174211 $";
	}

}
