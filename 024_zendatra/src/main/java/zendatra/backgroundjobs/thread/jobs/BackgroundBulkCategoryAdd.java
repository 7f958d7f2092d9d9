/*
 * Supplies the add variant of the bulk category job: categories go into the addCategories binder
 * parameter. Failures are reported with add-specific message keys taken from a static map.
 */
package zendatra.backgroundjobs.thread.jobs;

import zendatra.backgroundjobs.beans.StatusBean;
import zendatra.common.Report;

import java.util.HashMap;
import java.util.Map;

/**
 * Bulk category add implementation for BackgroundJobs
 */

public class BackgroundBulkCategoryAdd extends BackgroundBulkCategoryAction {
	
	/**
	 * This map translates the error code into the message key that will be presented to the user.
	 * It contains only bulk category add specific messages.
	 */
	private static Map<String, String> m_ErrorToMessageKeyMap = new HashMap<String, String>();
	
	static {
		// Maps each generic error token used by the base class to an add-specific resource key;
		// the map is filled once when the class loads.
		m_ErrorToMessageKeyMap.put("BulkCategoryActionNoItems", "csTxyBulkCategoryAddNoItems");
		m_ErrorToMessageKeyMap.put("BulkCategoryActionTooManyItems", "csTxyBulkCategoryAddTooManyItems");
		m_ErrorToMessageKeyMap.put("BulkCategoryActionItemIsEmpty", "csTxyBulkCategoryAddItemIsEmpty");
		m_ErrorToMessageKeyMap.put("BulkCategoryActionItemTypeUnknown", "csTxyBulkCategoryAddItemTypeUnknown");
		m_ErrorToMessageKeyMap.put("BulkCategoryActionItemInvalid", "csTxyBulkCategoryAddItemInvalid");
		m_ErrorToMessageKeyMap.put("BulkCategoryActionUnknownError", "csTxyBulkCategoryAddUnknownError");
	}
	
	/**
	 * Constructor
	 * @param jsonRequest the request body with the list of items to be added / removed
	 * @param statusBean a status bean to be sequentially updated
	 * @param jobId a unique job id
	 * @param user the user running the job
	 */
	public BackgroundBulkCategoryAdd(String jsonRequest, StatusBean statusBean, String jobId, String user) {
		super(jsonRequest, statusBean, jobId, user);
	}
	
	/**
	 * Override and use the custom error messages for bulk category add specific messages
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
	 * Bulk add category action is "add"
	 */
	@Override
	public String getCategoryAction() {
		// Used in the worker thread name, giving names like bg_bulk_category_add_<jobId>_<user>.
		return "add";
	}

	/**
	 * Bulk add category param is "addCategories"
	 */
	@Override
	public String getCategoryActionParam() {
		// The base class puts "taxonomyGUID:<guid>,categoryGUIDs:<list>" under this name before
		// calling UPDATE_DOCINFO.
		return "addCategories";
	}	
	
	/**
	 * Returns a fixed release string and ignores its argument.
	 */
	public static Object idcVersionInfo(Object arg) 
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 174211 $";
	}
}
