/*
 * Raises and clears administrator alerts for three SmartContent conditions: the feature
 * configuration is not switched on, document tagging is not enabled, and a deprecated LLM model is
 * in use. Each set method stores a fixed alert id with a localized message expression and a
 * service link to follow, and each delete method removes the alert by the same id. updateLLMAlerts
 * reloads the AI properties from the workspace and then either raises or clears the
 * deprecated-model alert. Checked ServiceException and DataException from the alert store are
 * caught and logged, so callers need not handle them.
 */
package com.oracle.smartcontent;

import com.oracle.smartcontent.opensearch.GENAISetup;
import com.oracle.smartcontent.opensearch.utils.AIPropertiesManager;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.data.Workspace;
import zendatra.server.alert.AlertUtils;

/**
 * This Class is for defing Alerts
 *
 */
public class Alerts {

	/**
	 * These ids are the keys in the alert store; the set and delete methods for one condition must
	 * use the same constant, or a raised alert can never be cleared.
	 */
	public final static String ALERT_CONFIGURATION_WARNING      = "SmartContentConfigurationWarning";
	public final static String ALERT_DOCUMENTTAGGING_WARNING    = "SmartContentDependencyWarning";	
	public final static String ALERT_LLM_CONFIGURATION_WARNING     = "SmartContentDeprecatedLLMWarning";

	/**
	 * Setting the SmartContent is not ON
	 */
	public static void setupConfigurationAlert()
	{
		try
		{
			// The message is an idoc script expression that looks up a localized string key, so
			// the text is resolved at display time and not stored here.
			String alertMsg = "<$lcMessage('!csSmartContentConfigurationWarning')$>";

			String url = "?IdcService=GET_SMARTCONTENT_CONFIG";

			AlertUtils.setAlertSimple(ALERT_CONFIGURATION_WARNING, alertMsg, url, 1);
		}
		catch (final ServiceException | DataException e) 
		{
			Report.error(Constants.LOG_SMART_CONTENT, "Error Setting configuration alert", null);
		}	
	}
	public static void deleteConfigAlert()
	{
		try
		{
			AlertUtils.deleteAlertSimple(ALERT_CONFIGURATION_WARNING);
		}
		catch (final ServiceException | DataException e) 
		{
			Report.error(Constants.LOG_SMART_CONTENT, "Error Setting configuration alert", null);
		}

	}

	/**
	 * Setting Document tags not on
	 */
	public static void setupDocTagsDependencyAlert() {
		try
		{
			String alertMsg = "<$lcMessage('!csDocumentTaggingNotEnabledWarning')$>";
			// The link points the administrator at the component data page, where the missing
			// tagging dependency can be enabled.
			String url = "?IdcService=GET_COMPONENT_DATA";	
			AlertUtils.setAlertSimple(ALERT_DOCUMENTTAGGING_WARNING, alertMsg, url, 1);		
		}
		catch (final ServiceException | DataException e) 
		{
			Report.error(Constants.LOG_SMART_CONTENT, "Error Setting configuration alert", null);
		}
	}  
	public static void deleteDependencyAlert() {

		try {
			AlertUtils.deleteAlertSimple(ALERT_DOCUMENTTAGGING_WARNING);
		} catch (ServiceException | DataException e) 
		{
			Report.error(Constants.LOG_SMART_CONTENT, "Error Deleting document tagging alert", e);
		}
	}	
	
	
	private static void deprecatedLLMAlert() {
		try
		{
			String alertMsg = "<$lcMessage('!csSmartContentDeprecatedLLMWarning')$>";
			String url = "?IdcService=GET_AICHAT_CONFIG";
			AlertUtils.setAlertSimple(ALERT_LLM_CONFIGURATION_WARNING, alertMsg, url, 2);
		}
		catch (final ServiceException | DataException e) 
		{
			Report.error(Constants.LOG_SMART_CONTENT, "Error Setting configuration alert", null);
		}
	}

	private static void deleteDeprecatedLLMAlert() {
		try
		{
			AlertUtils.deleteAlertSimple(ALERT_LLM_CONFIGURATION_WARNING);
		}
		catch (final ServiceException | DataException e) 
		{
			Report.error(Constants.LOG_SMART_CONTENT, "Error Deleting llm warning", e);
		}
	}

	/**
	 * The alert is raised only when RAGSetupComplete equals "True" in any case and the configured
	 * LLMModel is in the deprecated list. Every other state, including a missing property (null
	 * fails equalsIgnoreCase), clears it. Example: "true" with a listed model raises the alert;
	 * "false" or null clears it.
	 */
	public static void updateLLMAlerts(final zendatra.data.Workspace ws) {
		// The cache is refreshed first so that the singleton read next reflects the current
		// workspace values, not stale ones.
		AIPropertiesManager.refreshCache(ws);
		AIPropertiesManager aiPropertiesManager = AIPropertiesManager.getInstance();
		String ragSetupComplete = aiPropertiesManager.getProperty(Constants.AICHAT_OPENSEARCH_RAG_SETUP_COMPLETE);
		if("True".equalsIgnoreCase(ragSetupComplete)) {
			if(GENAISetup.DEPRECATED_LLM_MODELS.contains(aiPropertiesManager.getProperty(Constants.AICHAT_OPENSEARCH_LLMMODEL))) {
				deprecatedLLMAlert();
			}else {
				deleteDeprecatedLLMAlert();
			}
		}else {
			deleteDeprecatedLLMAlert();
		}
	}

	/**
	 * Ignores its argument and always returns the fixed release string.
	 */
	public static Object idcVersionInfo(Object info)
	{
		info = "releaseInfo=dev,releaseRevision=$Rev: 173184 $";
		return info;
	}
}
