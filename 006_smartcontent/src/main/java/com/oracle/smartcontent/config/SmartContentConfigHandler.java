/*
 * Service handler methods behind the configuration pages for tagging and AI chat, plus
 * conversation management on the OpenSearch ML memory API. Each method reads request parameters
 * from m_binder and reads or writes rows of one shared configuration table through the
 * QSmartContentConfigurations and USmartContentConfigurations queries. Results go back either as
 * result sets added to m_binder or as a RedirectUrl that returns the browser to a configuration
 * page with a status message. Update methods write only a fixed set of names per group, and only
 * the ones the request supplies. They then run follow-up steps (GENAI setup and alerts, or a
 * subject refresh) so the new values take effect.
 */
package com.oracle.smartcontent.config;

import com.oracle.smartcontent.Alerts;
import com.oracle.smartcontent.client.ATPOMLClient;
import com.oracle.smartcontent.client.ATPOMLConfig;
import com.oracle.smartcontent.opensearch.GENAISetup;
import com.oracle.smartcontent.opensearch.OpenSearchUtils;
import com.oracle.smartcontent.opensearch.client.OpenSearchConnectionClient;
import com.oracle.smartcontent.utils.SCStringUtils;

import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSet;
import zendatra.server.ServiceHandler;
import zendatra.server.SubjectManager;
import zendatra.util.IdcVector;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import oracle.security.jps.service.credstore.PasswordCredential;

public class SmartContentConfigHandler extends ServiceHandler {

	private static Map<String, String> AI_CHAT_SESSION = new HashMap<>();

	public void createConversation() throws DataException, ServiceException {
		String conversationName = m_binder.getLocal("name");

		JsonObjectBuilder searchPayLoadBuilder = Json.createObjectBuilder();
		// A missing or empty name falls back to sc-conversation, so the request body always has a
		// name and the returned row always names the conversation.
		if (!SCStringUtils.isEmpty(conversationName) ) {
		       searchPayLoadBuilder.add("name", conversationName);
		} else{
			 conversationName = "sc-conversation";
			 searchPayLoadBuilder.add("name", conversationName);
		}

		try {
	          // The id read from conversation_id and the name go back as a one-row result set
	          // named conversation. IsJava=1 asks the content server to return the raw data binder
	          // rather than a rendered page.
	          JsonObject response = OpenSearchConnectionClient.performRequest("POST", "_plugins/_ml/memory/conversation", searchPayLoadBuilder.build().toString());
	          String conversation_id = response.getJsonString("conversation_id").getString();
	          Report.trace("smartcontent", "Generated conversation_id: "+ conversation_id, null);
	          DataResultSet conversationDataResultSet = new DataResultSet(new String[] {"conversation_id", "conversation_name" });
	          Vector<String> row = new IdcVector();
	          row.addElement(conversation_id);
	          row.addElement(conversationName);
	          conversationDataResultSet.addRow(row);
	          m_binder.putLocal("IsJava", "1");
	          m_binder.addResultSet("conversation", conversationDataResultSet);
		} catch (ServiceException e) {
			Report.error("smartcontent", "Error parsing response: ", e);
			throw e;
		}

	}

	public void deleteConversation() throws DataException, ServiceException {
		String conversationId = m_binder.getLocal("conversationId");
		if (SCStringUtils.isEmpty(conversationId)) {
			String msg = LocaleUtils.encodeMessage("csSmartContentParameterNotFound", null, "conversationId");
			m_service.createServiceException(null, msg);
		}
		try {
			// The id is percent-encoded before it is appended to the path, so a slash or dot in it
			// cannot change which endpoint is addressed.
			JsonObject response = OpenSearchConnectionClient.performRequest("DELETE","_plugins/_ml/memory/conversation/" +encodePathSegment(conversationId));
			boolean status = false;
			String error = "";
			// A success field gives the status; otherwise the reason from an error object is
			// logged and returned. If neither is present, status stays false and error stays
			// empty, so the client always gets one row with both columns.
			if (response.get("success") != null) {
				status = response.getBoolean("success");
				Report.trace("smartcontent", "Delete Conversation status: " + status, null);
			} else if (response.getJsonObject("error") != null) {
				error = response.getJsonObject("error").getString("reason");
				Report.error("smartcontent", "Delete conversation error: " + error, null);
			}
			DataResultSet conversationDataResultSet = new DataResultSet(new String[] { "status", "error" });
			Vector<String> row = new IdcVector();
			row.addElement(Boolean.toString(status));
			row.addElement(error);
			conversationDataResultSet.addRow(row);
			m_binder.putLocal("IsJava", "1");
			m_binder.addResultSet("conversation", conversationDataResultSet);
		} catch (ServiceException e) {
			Report.error("smartcontent", "Error parsing response: ", e);
			throw e;
		}
	}

	/**
	 * URLEncoder produces form encoding, in which a space becomes +. Replacing + with %20 turns
	 * that into path encoding; a literal + in the input was already encoded as %2B, so it is
	 * untouched. Dot and asterisk are left as-is by URLEncoder, so they are encoded here: "a b.c"
	 * becomes a%20b%2Ec. UTF-8 is a charset every Java runtime must support, so the catch branch
	 * is not expected to run.
	 */
	private static String encodePathSegment(String segment) {
		try {
			return URLEncoder.encode(segment, "UTF-8").replace("+", "%20").replace(".", "%2E").replace("*", "%2A");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void readAIChatParameters() throws ServiceException, DataException {
		DataBinder fileBinder = new DataBinder();
		fileBinder.putLocal("dConfigGroup", "AICHAT");
		// ConfigurationParameters is always added, empty when the AICHAT group has no rows, so the
		// name is always present in the response.
		ResultSet rset = m_workspace.createResultSet("QSmartContentConfigurations", fileBinder);
		DataResultSet drset = new DataResultSet();
		if (rset != null && !rset.isEmpty()) {
			drset.copy(rset);
			m_binder.addResultSet("ConfigurationParameters", drset);
		} else {
			m_binder.addResultSet("ConfigurationParameters", drset);
		}
	}

	public void updateAIChatParameters()
			throws ServiceException, DataException {
		// Parameters are checked before anything is read or written.
		validateChatAIParams();
		try {
			DataBinder fileBinder = new DataBinder();
			fileBinder.putLocal("dConfigGroup", "AICHAT");
			ResultSet rset = m_workspace.createResultSet("QSmartContentConfigurations",
					fileBinder);
			List<DataBinder> updateList = new ArrayList<DataBinder>();
			if (rset != null && !rset.isEmpty()) {
				rset.first();
				// Only names that already exist as rows in the AICHAT group can be updated. The
				// stored value is discarded and the request's value for the same name is used
				// instead. A row is kept only for CompartmentID or LLMModel, and only when the
				// request supplies it. Updates run after the whole result set has been read.
				while (rset.isRowPresent()) {
					String name = rset.getStringValueByName("dConfigName");
					String value = rset.getStringValueByName("dConfigValue");
					value = m_binder.getLocal(name);
					if (("CompartmentID".equals(name) || "LLMModel".equals(name))
							&& value != null) {

						DataBinder binder = new DataBinder();
						binder.putLocal("dConfigValue", value);
						binder.putLocal("dConfigName", name);
						binder.putLocal("dConfigGroup", "AICHAT");
						updateList.add(binder);

					}
						rset.next();
				}
			}
			for (DataBinder dataBinder : updateList) {
				m_workspace.execute("USmartContentConfigurations", dataBinder);
			}
		} catch (Exception e) {
			Report.error("smartcontent", "Exception", e);
			throw e;
		} catch (Error e) {
			Report.error("smartcontent", "Exception", e);
			throw e;
		}
		// GENAISetup.initialize returns the status text shown on the AI chat page. The
		// <$HttpCgiPath$> placeholder in the URL is resolved by the content server when the
		// redirect is rendered.
		String message = GENAISetup.initialize(m_workspace, m_binder);
		Alerts.updateLLMAlerts(m_workspace);
		String url = "<$HttpCgiPath$>?IdcService=GET_AICHAT_CONFIG&StatusMessage=" + message;
		m_binder.putLocal("RedirectUrl", url);

	}

	private void validateChatAIParams() throws ServiceException {
		String compartmentId = m_binder.getLocal("CompartmentID");
		String modelName = m_binder.getLocal("LLMModel");
		if (SCStringUtils.isEmpty(compartmentId)) {
			String msg = LocaleUtils.encodeMessage("csSmartContentParameterNotFound", null, "CompartmentID");
			m_service.createServiceException(null, msg);
		}
		if (SCStringUtils.isEmpty(modelName)) {
			String msg = LocaleUtils.encodeMessage("csSmartContentParameterNotFound", null, "LLMModel");
			m_service.createServiceException(null, msg);
		}
		try {
			// An IllegalArgumentException from fromString is treated as a name that matches no
			// supported model. The resulting message lists the two accepted model names.
			GENAISetup.LLM.fromString(modelName);
		} catch (IllegalArgumentException e) {
			String msg = LocaleUtils.encodeMessage("csSmartContentParameterValueInvalid", null, "LLMModel",GENAISetup.LLM.LLAMA3_3_70B.toString(), GENAISetup.LLM.COHERE_COMMAND_A_03_2025.toString());
			m_service.createServiceException(null, msg);
		}
	}

	public void tearDownAIChatParameters() throws ServiceException, DataException {
		// Teardown follows the same path as the update: the returned status text ends up in the
		// redirect, and alerts are refreshed in between.
		String message = GENAISetup.tearDown(m_workspace, m_binder);
		Alerts.updateLLMAlerts(m_workspace);
		String url = "<$HttpCgiPath$>?IdcService=GET_AICHAT_CONFIG&StatusMessage=" + message;
		m_binder.putLocal("RedirectUrl", url);
	}

	public void readSmartContentConfigParameters() throws ServiceException, DataException {
		DataBinder fileBinder = new DataBinder();
		fileBinder.putLocal("dConfigGroup", "TAGGING");
		// Same read as the AI chat parameters, but for the TAGGING group.
		ResultSet rset = m_workspace.createResultSet("QSmartContentConfigurations", fileBinder);
		DataResultSet drset = new DataResultSet();
		if (rset != null && !rset.isEmpty()) {
			drset.copy(rset);
			m_binder.addResultSet("ConfigurationParameters", drset);
		} else {
			m_binder.addResultSet("ConfigurationParameters", drset);
		}
	}

	public void testSmartContentConfig() {
		// The test runs only when TestConfig is exactly "true". Otherwise returnMessage stays
		// null, and the redirect carries TestSuccessMessage=null.
		boolean isTest = "true".equals(m_binder.getLocal("TestConfig"));

		String returnMessage = null;

		String[] keyArray = { "dConfigName", "dConfigValue", "dConfigDescription", "dConfigGroup", "dIsUserEditable" };
		DataResultSet binderData = new DataResultSet(keyArray);

		if (isTest) {
			Report.info("smartcontent", "binder\n" + this.m_binder, null);
			ATPOMLConfig atpConfig = new ATPOMLConfig();
			try {

				DataBinder fileBinder = new DataBinder();
				fileBinder.putLocal("dConfigGroup", "TAGGING");
				ResultSet rset = m_workspace.createResultSet("QSmartContentConfigurations", fileBinder);

				if (rset != null && !rset.isEmpty()) {
					rset.first();
					while (rset.isRowPresent()) {
						String name = rset.getStringValueByName("dConfigName");
						String defaultValue = rset.getStringValueByName("dConfigValue");
						// The test takes the submitted form values for the connection fields, the
						// credential key and the excluded tags. It takes the stored values for the
						// numeric limits, timeouts and formats. Each row is echoed into
						// ConfigurationParameters with the submitted value, so the page shows what
						// the user entered.
						String value = this.m_binder.getLocal(name);
						String description = rset.getStringValueByName("dConfigDescription");
						String configGroup = rset.getStringValueByName("dConfigGroup");
						String isEditable = rset.getStringValueByName("dIsUserEditable");

						Vector row = binderData.createEmptyRow();
						row.set(0, name);
						row.set(1, value);
						row.set(2, description);
						row.set(3, configGroup);
						row.set(4, isEditable);
						binderData.addRowWithList(row);

						if ("DataBaseURL".equals(name)) {
							atpConfig.setUrl(value);
						}
						if ("DataBaseTenancy".equals(name)) {
							atpConfig.setTenancy(value);
						}
						if ("DataBaseName".equals(name)) {
							atpConfig.setDbName(value);
						}
						if ("DataBaseCredentialKey".equals(name)) {
							// The submitted value is used as a credential-store key; no password
							// is ever taken from the request.
							PasswordCredential pcreds = ATPOMLConfigManager.readCredentials(value);
							if (null != pcreds) {
								atpConfig.setUserName(pcreds.getName());
								atpConfig.setPassword(new String(pcreds.getPassword()));
							}
						}
						if ("MaxNumberOfTags".equals(name)) {
							atpConfig.setMaxNumberOfTags(Integer.parseInt(defaultValue));
						}
						if ("SupportedFileFormatesForTagging".equals(name)) {
							atpConfig.setSupportedFormats(StringUtils.makeListFromSequenceSimple(defaultValue));
						}
						if ("MaxFileSizeForTagging".equals(name)) {
							atpConfig.setMaxFileSizeInMB(Integer.parseInt(defaultValue));
						}
						if ("ProbabilityCutoffForTagging".equals(name)) {
							atpConfig.setProbabilityCutoff(Double.parseDouble(defaultValue));
						}
						if ("ConnectionTimeout".equals(name)) {
							atpConfig.setConnectionTimeout(Integer.parseInt(defaultValue));
						}
						if ("RequestTimeout".equals(name)) {
							atpConfig.setRequestTimeout(Integer.parseInt(defaultValue));
						}
						if ("TagsToExclude".equals(name) && null != value && value.trim().length() > 0) {
							atpConfig.setTagsToExclude(StringUtils.makeListFromSequenceSimple(value.toLowerCase()));
						}
						rset.next();
					}
				}

			} catch (Exception e) {
				Report.error("smartcontent", "Exception", e);
			}
			Report.info("smartcontent", "Configuration " + atpConfig, null);
			// Only the test client's isValidClient result decides the message, even when reading
			// the rows above failed and was logged.
			ATPOMLClient client = ATPOMLClient.getTestInstance(atpConfig);
			if (!client.isValidClient()) {
				returnMessage = "Invalid Configuration";
			} else {
				returnMessage = "Valid Configuration";
			}
			this.m_binder.putLocal("TestSuccessMessage", returnMessage);
			this.m_binder.addResultSet("ConfigurationParameters", binderData);
		}
		String url = "<$HttpCgiPath$>?IdcService=GET_SMARTCONTENT_CONFIG&TestSuccessMessage=" + returnMessage;
		this.m_binder.putLocal("RedirectUrl", url);
	}

	public void updateSmartContentConfigParameters() throws ServiceException, DataException {

		try {
			DataBinder fileBinder = new DataBinder();
			fileBinder.putLocal("dConfigGroup", "TAGGING");
			ResultSet rset = m_workspace.createResultSet("QSmartContentConfigurations", fileBinder);
			List<DataBinder> updateList = new ArrayList<DataBinder>();
			if (rset != null && !rset.isEmpty()) {
				rset.first();
				while (rset.isRowPresent()) {
					// This uses the same collect-then-execute pattern as the AI chat update, for
					// the TAGGING group. Connection fields, timeouts and excluded tags are written
					// when submitted. MaxNumberOfTags, supported formats, file size and
					// probability cutoff are never changed by this method.
					String name = rset.getStringValueByName("dConfigName");
					String value = rset.getStringValueByName("dConfigValue");
					value = m_binder.getLocal(name);
					if (("DataBaseURL".equals(name) || "DataBaseTenancy".equals(name) || "DataBaseName".equals(name)
							|| "ConnectionTimeout".equals(name) || "TagsToExclude".equals(name)
							|| "RequestTimeout".equals(name)) && value != null) {
						DataBinder binder = new DataBinder();
						binder.putLocal("dConfigValue", value);
						binder.putLocal("dConfigName", name);
						binder.putLocal("dConfigGroup", "TAGGING");
						updateList.add(binder);
					}

					// A credential key is stored only if a password credential exists under it. A
					// key unknown to the store, or absent from the request, leaves the previously
					// stored key in place.
					if ("DataBaseCredentialKey".equals(name)) {
						PasswordCredential pcreds = ATPOMLConfigManager.readCredentials(value);
						if (null != pcreds) {
							DataBinder binder = new DataBinder();
							binder.putLocal("dConfigValue", value);
							binder.putLocal("dConfigName", name);
							binder.putLocal("dConfigGroup", "TAGGING");
							updateList.add(binder);
						}
					}

					rset.next();
				}
			}
			for (DataBinder dataBinder : updateList) {
				m_workspace.execute("USmartContentConfigurations", dataBinder);
			}

			// The refresh runs after all writes so listeners on SmartContentConfigUpdate reload
			// from the updated rows. It is skipped if any write throws.
			SubjectManager.forceRefresh("SmartContentConfigUpdate");
			Report.info("smartcontent", "After calling notifyChanged", null);
		} catch (Exception e) {
			Report.error("smartcontent", "Exception", e);
			throw e;
		} catch (Error e) {
			Report.error("smartcontent", "Exception", e);
			throw e;
		}
		// The redirect message reports success once every update and the refresh have
		// completed.
		String url = "<$HttpCgiPath$>?IdcService=GET_SMARTCONTENT_CONFIG"
				+ "&StatusMessage=SmartContent configuration update is successful.";
		m_binder.putLocal("RedirectUrl", url);
	}

	public void validateEnvForConversationalSearch() throws ServiceException{
		// Two checks apply: OpenSearch must be the search engine, and conversational search must
		// be enabled. Each failure is reported with its own localized message.
		if (!OpenSearchUtils.isSearchEngineOpenSearch()){
			String msg = LocaleUtils.encodeMessage("csSmartContentInValidIndexerEngine", null, "OpenSearch");
			m_service.createServiceException(null, msg);
		}
		if(!OpenSearchUtils.isConversationalSearchEnabled()) {
			String msg = LocaleUtils.encodeMessage("csSmartContentFeatureNotEnabled", null, "ConversationalSearch");
			m_service.createServiceException(null, msg);
		}
	}
	
	public static Object idcVersionInfo(Object arg) {
		return "releaseInfo=dev,releaseRevision=$Rev: 175421 $";
	}
}
