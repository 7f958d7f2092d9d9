/*
 * Builds REST URLs and query parameters for an OPA server, and turns its JSON HTTP responses into
 * the module's info objects. Callers pair each URL builder with its parser. The connection-test
 * URL goes with processProviderConnectionResponse, the process-interfaces URL with
 * processGetAllWorkflowsResponse, the instances URL with the invocation and status parsers, and
 * the audit URL with processGetProcessAudit. Every parser reads the whole body as text, parses one
 * JSON object through JSONUtil's provider, and rethrows any JsonException as a
 * ValvoZaServiceException with code 1002. Nothing is cached between calls; the only
 * shared input is OPAConfiguration, whose dev-type flag changes the headers and URL handling.
 */
package valvoza.provider.impl.opa;

import zendatra.common.Report;

import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.json.JsonArray;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.spi.JsonProvider;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

import valvoza.enums.ProcessStatusType;
import valvoza.exceptions.ValvoZaErrorCode;
import valvoza.exceptions.ValvoZaServiceException;
import valvoza.provider.infos.process.ProcessInstanceInfo;
import valvoza.provider.infos.process.ProcessInterfaceInfo;
import valvoza.provider.infos.process.ProcessTaskInfo;
import valvoza.provider.infos.response.ProcessInstanceResponseInfo;
import valvoza.provider.util.JSONUtil;
import valvoza.provider.util.ValvoZaRESTUtil;

/**
 * All members are static and nothing is mutable, so every result depends only on the arguments,
 * the response and OPAConfiguration.
 */
public class OPAProviderHelper {

	/**
	 * These path suffixes are appended straight to the base URL the caller passes, so a base
	 * ending in a slash gives a doubled slash. For example, base B plus AUTHENTICATED_USER_PATH
	 * gives B/identities/authenticatedUser.
	 */
	private static final String AUTHENTICATED_USER_PATH = "/identities/authenticatedUser";
	private static final String PROCESS_INTERFACE_PATH = "/process-interfaces";
	private static final String INSTANCE_PATH = "/instances";
	/**
	 * AUDIT_INSTANCES_PATH ends with a slash because the instance id is appended right after it,
	 * and AUDIT_ACTIVITIES_PATH follows the id.
	 */
	private static final String AUDIT_INSTANCES_PATH = "/audit/instances/";
	private static final String AUDIT_ACTIVITIES_PATH = "/activities";

	/*
	 * All attributes of response received from OPA
	 */
	private static final String RES_APPLICATION_NAME = "applicationName";
	/**
	 * RES_APPLICATION_NAME, RES_PROCESS_DEF_NAME and RES_ARG_TYPE are also reused as
	 * query-parameter names in getQueryParamsForWorkflowDetails, so changing them changes the
	 * requests as well as the parsing.
	 */
	private static final String RES_APPLICATION_DISPLAY_NAME = "applicationTitle";
	private static final String RES_PROCESS_DEF_NAME = "definitionName";
	private static final String RES_PROCESS_DEF_ID = "definitionId";
	private static final String RES_PROCESS_DEF_DESC = "definitionDescription";
	private static final String RES_PROCESS_DEF_DISPLAY_NAME = "definitionTitle";
	private static final String RES_PROCESS_DEFINITION_NAME = "processDefinitionName";
	private static final String RES_CREATE_TIME = "createTime";
	private static final String RES_CREATED_BY = "createdBy";
	private static final String RES_ADDED_BY = "addedBy";
	private static final String RES_ITEMS = "items";
	private static final String RES_VERSION = "version";
	private static final String RES_INPUTS = "inputs";
	private static final String RES_ARG_ID = "id";
	private static final String RES_ARG_NAME = "name";
	private static final String RES_ARG_TYPE = "type";
	/**
	 * Fallback type recorded for a workflow input whose JSON entry carries no type.
	 */
	private static final String ARG_DEFAULT_TYPE = "string";
	/**
	 * This header is sent only when OPAConfiguration reports a dev-type instance; see
	 * getHeaderMap.
	 */
	private static final String OPA_DEV_TENANT_HEADER = "x-tenant-id";
	private static final String OPA_DEV_TENANT_HEADER_VALUE = "coke";
	private static final String RES_TASK_ACTIVITY_TYPE = "activityType";
	/**
	 * These are the server's activityType values. They serve both as filter values in the audit
	 * URL and as the matches in extractAndPopulateTaskDetails, so the two must stay in step.
	 */
	private static final String AUDIT_START_EVENT_TYPE = "messageStartEvent";
	private static final String AUDIT_END_EVENT_TYPE = "noneEndEvent";
	private static final String AUDIT_USER_TASK_TYPE = "userTask";
	/**
	 * Labels stored on ProcessTaskInfo objects, distinct from the server's audit type names above.
	 */
	private static final String ACTIVITY_TYPE_START_EVENT = "START_EVENT";
	private static final String ACTIVITY_TYPE_END_EVENT = "END_EVENT";
	private static final String ACTIVITY_TYPE_USER_TASK_EVENT = "USER_TASK";
	/**
	 * Ascending start-time order means tasks are added to ProcessInstanceInfo chronologically. It
	 * also decides which task's submitter ends up on the instance.
	 */
	private static final String AUDIT_ORDER_BY_CLAUSE = "orderBy=startTime:asc";
	private static final String RES_TASK_ACTIVITY_ID = "activityId";
	private static final String RES_TASK_ACTIVITY_NAME = "activityName";
	private static final String RES_TASK_ASSIGNEE = "assignee";
	private static final String RES_TASK_LAST_ACTION = "lastAction";
	private static final String RES_TASK_TIMESTAMP = "timestamp";
	private static final String RES_TASK_ACTION = "action";
	private static final String RES_TASK_COMPLETED_TIME = "completedTime";
	private static final String RES_TASK_UPDATED_DATE = "lastUpdatedDate";
	private static final String RES_TASK_ACTIVITY_TYPE_DETAIL = "activityTypeDetail";
	private static final String RES_TASK_OUTCOME = "outcome";
	private static final String RES_TASK_USER_TASK_DETAIL = "userTaskDetail";
	private static final String RES_TASK_ID = "taskId";
	private static final String RES_TASK_STATE = "state";
	private static final String RES_TITLE = "title";
	/**
	 * RES_STATE and RES_TASK_STATE hold the same key; the parsing code reads RES_STATE for both
	 * process and task state.
	 */
	private static final String RES_STATE = "state";
	/**
	 * Fixed state given to start and end event tasks, which are only ever recorded as finished.
	 */
	private static final String COMPLETED_STATE	=	 "COMPLETED";//NOSONAR
	/**
	 * An end event counts as completion only when its state equals this value, compared ignoring
	 * case.
	 */
	private static final String SCOPE_COMPLETE = "scopeComplete";
	/**
	 * A user task whose last action equals TASK_EXPIRATION, ignoring case, has its state replaced
	 * by TASK_STATUS_EXPIRED.
	 */
	private static final String TASK_EXPIRATION = "TASK_EXPIRATION";
	private static final String TASK_STATUS_EXPIRED = "EXPIRED";

	/**
	 * The method to get OPA provider connection URL
	 *
	 * @param opaUrl OPA URL string
	 * @return The provider connection URL
	 */
	public static String getProviderConnectionUrl(String opaUrl) {
		// Plain concatenation with no slash handling or encoding; a null opaUrl gives the text
		// null followed by the path.
		String providerConnectionUrl = opaUrl + AUTHENTICATED_USER_PATH;
		Report.debug("valvoza", "The url for testing provider connection : " + providerConnectionUrl, null);
		return providerConnectionUrl;
	}

	/**
	 * The method to get URL to fetch all the workflows
	 *
	 * @param opaUrl OPA URL string
	 * @return URL to fetch all workflows
	 */
	public static String getAllWorkflowsUrl(String opaUrl) {
		// No query string is added here; getQueryParamsForAllWorkflows supplies the parameters
		// separately.
		String allWorkflowsUrl = opaUrl + PROCESS_INTERFACE_PATH;
		Report.debug("valvoza", "The url for fetching all workflows : " + allWorkflowsUrl, null);
		return allWorkflowsUrl;
	}

	/**
	 * The method to get URL to invoke a process
	 *
	 * @param opaUrl OPA URL string
	 * @return URL to invoke a process
	 */
	public static String getInvokeProcessUrl(String opaUrl) {
		// Gives the same URL as getURLForProcessInstance(opaUrl, null).
		String invokeProcessUrl = opaUrl + INSTANCE_PATH;
		Report.debug("valvoza", "The url to create process instance : " + invokeProcessUrl, null);
		return invokeProcessUrl;
	}

	/**
	 * Builds the audit-activities URL for one instance, keeping only start, user-task and end
	 * activities, sorted by start time. For base B and id 42 the result is
	 * B/audit/instances/42/activities?activityType=messageStartEvent&activityType=userTask&activityType=noneEndEvent&orderBy=startTime:asc.
	 * The id is appended exactly as given.
	 */
	public static String getURLForProcessAudit(String opaURL, String processInstanceID) {
		StringBuilder restURL = new StringBuilder(opaURL);
		restURL.append(AUDIT_INSTANCES_PATH).append(processInstanceID).append(AUDIT_ACTIVITIES_PATH).append("?")
				.append(RES_TASK_ACTIVITY_TYPE).append("=").append(AUDIT_START_EVENT_TYPE).append("&")
				.append(RES_TASK_ACTIVITY_TYPE).append("=").append(AUDIT_USER_TASK_TYPE).append("&")
				.append(RES_TASK_ACTIVITY_TYPE).append("=").append(AUDIT_END_EVENT_TYPE).append("&")
				.append(AUDIT_ORDER_BY_CLAUSE);
		Report.debug("valvoza","The value of URL to get audit activities of a process instance = " + restURL.toString(), null);
		return restURL.toString();
	}

	/**
	 * Returns base plus /instances, adding a slash and the id when an id is given. A null id gives
	 * the collection URL, while an empty id leaves a trailing slash.
	 */
	public static String getURLForProcessInstance(String opaURL, String processInstanceID) {
		String processInstanceURL = opaURL + INSTANCE_PATH;
		if (processInstanceID != null) {
			processInstanceURL += "/" + processInstanceID;
		}
		Report.debug("valvoza","The url to invoke a process instance = " + processInstanceURL, null);
		return processInstanceURL;
	}

	/**
	 * Returns the extra HTTP headers for OPA calls: the tenant header for dev-type instances,
	 * otherwise an immutable empty map, so callers must not add entries to the result.
	 */
	static Map<String, String> getHeaderMap() {
		// Collections.emptyMap is shared and immutable; a fresh HashMap is created only in the dev
		// branch.
		Map<String, String> headerMap = Collections.emptyMap();
		if (OPAConfiguration.isOPAInstanceDevType()) {
			headerMap = new HashMap<>();
			headerMap.put(OPA_DEV_TENANT_HEADER, OPA_DEV_TENANT_HEADER_VALUE);
		}
		return headerMap;
	}

	/**
	 * The method to process the response of OPA provider connection test call
	 *
	 * @param response The Http response of OPA provider connection test call
	 * @return <code>true</code> if the connection is valid and the response is also valid
	 * @throws ValvoZaServiceException
	 */
	public static boolean processProviderConnectionResponse(HttpResponse response) {
		boolean isValidConnection = false;

		int statusCode = ValvoZaRESTUtil.getStatusCode(response);

		Report.trace("valvoza", "Http status code for provider connection response : " + statusCode, null);

		// Only 200 counts as success, so the method never returns false. Every other status throws
		// with error code 1013 and the status code as the message argument.
		if (statusCode == HttpStatus.SC_OK) {
			isValidConnection = true;
		} else if (statusCode == HttpStatus.SC_NOT_FOUND) {
			throw new ValvoZaServiceException(null, ValvoZaErrorCode.PROCESS_AUTOMATION_REQUEST_FAILED, "", "csPAProviderRequestFailed", new Object[] { statusCode });
		} else if (statusCode == -1) {
			throw new ValvoZaServiceException(null, ValvoZaErrorCode.PROCESS_AUTOMATION_REQUEST_FAILED, "", "csPAProviderRequestConnectionFailed", new Object[] { statusCode });
		} else {
			throw new ValvoZaServiceException(null, ValvoZaErrorCode.PROCESS_AUTOMATION_REQUEST_FAILED, "", "csPAProviderRequestInvalidResponse", new Object[] { statusCode });
		}

		return isValidConnection;
	}

	/**
	 * The method to process the response of OPA process get status call
	 *
	 * @param response The Http response of OPA process get status call
	 * @return The process Status
	 * @throws ValvoZaServiceException
	 */
	public static ProcessStatusType processGetStatusResponse(HttpResponse response) {
		// Stays null, with a warning logged, when the body has no state key or when
		// ProcessStatusType.fromStatus does not recognise the value.
		ProcessStatusType processStatusType = null;
		try {
			String strResponse = ValvoZaRESTUtil.getResponseBody(response);
			JsonProvider jsonProvider = JSONUtil.getJsonProvider();
			JsonReader jsonReader = jsonProvider.createReader(new StringReader(strResponse));
			// A body that is not a JSON object makes readObject throw JsonException, which the
			// catch below logs and rethrows with code 1002 and the parser's message.
			JsonObject responseObj = jsonReader.readObject();
			jsonReader.close();

			if (responseObj != null && responseObj.containsKey(RES_STATE)) {
				String state = JSONUtil.getValue(responseObj, RES_STATE);
				processStatusType = ProcessStatusType.fromStatus(state);

				if (processStatusType == null) {
					Report.warning("valvoza", "Unable to determine the state type of the process instance for state - " + state, null);
				}
			} else {
				Report.warning("valvoza", "Could not determine the state of process from the response.", null);
			}
		} catch (JsonException e) {
			Report.error("valvoza", "JsonException while processing the response from OPA, Error message = " + e.getMessage(), e);
			throw new ValvoZaServiceException(e, ValvoZaErrorCode.JSON_EXCEPTION_MSGID, e.getMessage(),
					"csPAJsonOPAResponseProcessingError", new Object[0]);
		}

		return processStatusType;
	}

	/**
	 * Parses a list response whose items array holds objects with id and state, and returns a map
	 * from instance id to status. Duplicate ids keep the last entry. Whatever fromStatus returns
	 * for an unknown state is stored without any warning. A body without items yields an empty
	 * map.
	 */
	public static Map<String, ProcessStatusType> processGetStatusesResponse(HttpResponse response) {
		Map<String, ProcessStatusType> retval = new HashMap();
		try {
			String strResponse = ValvoZaRESTUtil.getResponseBody(response);
			JsonProvider jsonProvider = JSONUtil.getJsonProvider();
			JsonReader jsonReader = jsonProvider.createReader(new StringReader(strResponse));
			JsonObject responseObj = jsonReader.readObject();
			jsonReader.close();

			if (responseObj != null && responseObj.containsKey(RES_ITEMS)) {
				JsonArray jsonArray = responseObj.getJsonArray(RES_ITEMS);
				for (int i = 0; i < jsonArray.size(); i++) {
					JsonObject processInstanceObject = jsonArray.getJsonObject(i);
					String processInstanceID = JSONUtil.getValue(processInstanceObject, RES_ARG_ID);
					String state = JSONUtil.getValue(processInstanceObject, RES_STATE);
					retval.put(processInstanceID, ProcessStatusType.fromStatus(state));
				}
			} else {
				Report.warning("valvoza", "Could not determine the state of processes from the response.", null);
			}
		} catch (JsonException e) {
			Report.error("valvoza", "JsonException while processing the response from OPA, Error message = " + e.getMessage(), e);
			throw new ValvoZaServiceException(e, ValvoZaErrorCode.JSON_EXCEPTION_MSGID, e.getMessage(),
					"csPAJsonOPAResponseProcessingError", new Object[0]);
		}

		return retval;
	}

	/**
	 * The method to process the response of OPA get all workflows call
	 *
	 * @param response The Http response of OPA get all workflows call
	 * @return The created List of workflow objects
	 * @throws ValvoZaServiceException
	 */
	public static List<ProcessInterfaceInfo> processGetAllWorkflowsResponse(HttpResponse response) throws ValvoZaServiceException {
		// Stays empty when the response has no items key or an empty items array.
		List<ProcessInterfaceInfo> processObjList = new ArrayList<>();

		try {
			String strResponse = ValvoZaRESTUtil.getResponseBody(response);

			JsonProvider jsonProvider = JSONUtil.getJsonProvider();
			JsonReader jsonReader = jsonProvider.createReader(new StringReader(strResponse));
			JsonObject responseObj = jsonReader.readObject();
			jsonReader.close();

			if (responseObj != null && responseObj.containsKey(RES_ITEMS)) {
				JsonArray jsonArray = responseObj.getJsonArray(RES_ITEMS);
				if (jsonArray != null && jsonArray.size() > 0) {
					/*
					 * Workflow attributes
					 */
					ProcessInterfaceInfo process = null;
					// These locals are reassigned for every item. serviceName, domain and
					// operation are never assigned after this point, so every ProcessInterfaceInfo
					// receives these initial values.
					String processName = "";
					String processDefId = "";
					String version = "";
					String processDisplayName = "";
					String applicationDisplayName = "";
					String applicationName = "";
					String serviceName = "";
					Map<String, String> arguments = null;
					String operation = "";
					String processDescription = "";
					String domain = "";

					for (int i = 0; i < jsonArray.size(); i++) {	// NOSONAR
						JsonObject jsonObject = jsonArray.getJsonObject(i);

						applicationDisplayName = JSONUtil.getValue(jsonObject, RES_APPLICATION_DISPLAY_NAME);
						applicationName = JSONUtil.getValue(jsonObject, RES_APPLICATION_NAME);
						processDefId = JSONUtil.getValue(jsonObject, RES_PROCESS_DEF_ID);
						processName = JSONUtil.getValue(jsonObject, RES_PROCESS_DEF_NAME);
						version = JSONUtil.getValue(jsonObject, RES_VERSION);
						processDisplayName = JSONUtil.getValue(jsonObject, RES_PROCESS_DEF_DISPLAY_NAME);
						processDescription = JSONUtil.getValue(jsonObject, RES_PROCESS_DEF_DESC);

						// A new map per workflow keeps ProcessInterfaceInfo objects from sharing
						// argument maps. Keys are input names and values are types; two inputs
						// with the same name leave only the later one's type.
						arguments = new HashMap<>();

						JsonArray inputArr = jsonObject.getJsonArray(RES_INPUTS);

						for (int j = 0; j < inputArr.size(); j++) {
							JsonObject inputObj = inputArr.getJsonObject(j);
							String argName = JSONUtil.getValue(inputObj, RES_ARG_NAME);
							// The three-argument getValue call passes ARG_DEFAULT_TYPE as the
							// fallback for an input without a type.
							String type = JSONUtil.getValue(inputObj, RES_ARG_TYPE, ARG_DEFAULT_TYPE);

							arguments.put(argName, type);
						}

						process = new ProcessInterfaceInfo(processDefId, processName, processDisplayName, processDescription, applicationDisplayName,
								serviceName, version, domain, operation, arguments);

						// applicationName is not a constructor argument, so it is set afterwards;
						// the constructor receives the display title in its place.
						process.setApplicationName(applicationName);

						Report.debug("valvoza", "The value of Process Bean = " + process, null);

						processObjList.add(process);
					}
				}
			} else {
				Report.trace("valvoza", "There are no processes found.", null);
			}
		} catch (JsonException e) {
			Report.error("valvoza", "JsonException while processing the response from OPA, Error message = " + e.getMessage(), e);
			throw new ValvoZaServiceException(e, ValvoZaErrorCode.JSON_EXCEPTION_MSGID, e.getMessage(),
					"csPAJsonOPAResponseProcessingError", new Object[0]);
		}

		return processObjList;
	}

	/**
	 * The method to process the response of OPA process invocation call
	 *
	 * @param response The Http response of OPA process invocation call
	 * @return The Process Instance Response object
	 * @throws ValvoZaServiceException
	 */
	public static ProcessInstanceResponseInfo processProcessInvocationResponse(HttpResponse response) throws ValvoZaServiceException {
		ProcessInstanceResponseInfo processInstanceResponseInfo = null;

		try {
			int statusCode = ValvoZaRESTUtil.getStatusCode(response);

			Report.debug("valvoza", "Status code : " + statusCode, null);

			// The body is read before the status check so it can be returned unchanged in the
			// non-201 result.
			String strResponse = ValvoZaRESTUtil.getResponseBody(response);

			// Only 201 is parsed. Any other status yields a result carrying that status, the raw
			// body and a null instance id.
			if (statusCode == HttpStatus.SC_CREATED) {
				JsonProvider jsonProvider = JSONUtil.getJsonProvider();
				JsonReader jsonReader = jsonProvider.createReader(new StringReader(strResponse));
				JsonObject responseObj = jsonReader.readObject();
				jsonReader.close();

				if (responseObj != null && !responseObj.isEmpty()) {
					String processInstanceId = null;

					// An object without an id still produces a 201 result, just with a null
					// instance id.
					if (responseObj.containsKey(RES_ARG_ID)) {
						processInstanceId = JSONUtil.getValue(responseObj, RES_ARG_ID);

						Report.debug("valvoza", "Process Instance Id - " + processInstanceId, null);
					}

					processInstanceResponseInfo = new ProcessInstanceResponseInfo(statusCode, strResponse, processInstanceId);
				} else {
					// A parsed but empty object is reported with status -1 and a fixed message
					// instead of the body.
					Report.error("valvoza", "The response object is either null or empty", null);
					processInstanceResponseInfo = new ProcessInstanceResponseInfo(-1, "Could not parse the response. Either the response is incorrect or empty.",
							null);
				}
			} else {
				Report.trace("valvoza", "The status code is not 201, hence not proceeding to parse the process instance id ", null);
				processInstanceResponseInfo = new ProcessInstanceResponseInfo(statusCode, strResponse, null);
			}
		} catch (JsonException e) {
			Report.error("valvoza", "JsonException while processing the response from OPA, Error message = " + e.getMessage(), e);
			throw new ValvoZaServiceException(e, ValvoZaErrorCode.JSON_EXCEPTION_MSGID, e.getMessage(),
					"csPAJsonOPAResponseProcessingError", new Object[0]);
		}

		return processInstanceResponseInfo;
	}

	/**
	 * 	This method is to sanitize the OPA URL
	 * @param opaUrl	The OPA URL string
	 * @return	The sanitized OPA URL
	 */
	public static String sanitizeOPAUrl(String opaUrl) {
		// Only dev-type instances are rewritten; otherwise the URL is returned unchanged,
		// including when it is null.
		if (OPAConfiguration.isOPAInstanceDevType() && opaUrl != null) {
			try {
				URI uri = URI.create(opaUrl);

				// The four-argument URI constructor takes scheme, host, path and fragment, so
				// rebuilding drops the port and also any query string or user info. A URL with
				// host h, port 8080 and path /api comes back with host h and path /api only.
				if (uri.getPort() != -1) {
					// Trim the port from the URI
					uri = new URI(uri.getScheme(), uri.getHost(), uri.getPath(), uri.getFragment());
					opaUrl = uri.toString();
				}
			} catch (Exception e) {
				// Any parse or rebuild failure, such as a malformed URL or a path not starting
				// with a slash, is logged and the input URL is returned as it was.
				Report.error("valvoza", "Unable to trim the port from the OPA url", e);
			}
		}

		return opaUrl;
	}

	/**
	 * Returns base plus /process-interfaces, the same URL as getAllWorkflowsUrl. It is paired with
	 * getQueryParamsForWorkflowDetails to select a single definition.
	 */
	public static String getURLForWorkflowDetails(String opaUrl) {
		StringBuilder urlForWorkflowDetails = new StringBuilder(opaUrl + PROCESS_INTERFACE_PATH);
		Report.debug("valvoza", "The value of URL for getting workflow details = " +urlForWorkflowDetails, null);

		return urlForWorkflowDetails.toString();
	}

	/**
	 * Narrows the process-interfaces listing to the default version of one named definition in one
	 * application, with type MESSAGE_START. Null arguments are stored as null values, since
	 * HashMap accepts them.
	 */
	public static Map<String, Object> getQueryParamsForWorkflowDetails(String applicationName, String processDefinitionName) {
		Map<String, Object> params = new HashMap<>();
		params.put(RES_ARG_TYPE, "MESSAGE_START");
		params.put("defaultVersion", "true");
		params.put(RES_APPLICATION_NAME, applicationName);
		params.put(RES_PROCESS_DEF_NAME, processDefinitionName);

		return params;
	}

	/**
	 * Requests default versions only, capped by the configured limit, which is stored as an
	 * Integer rather than a String.
	 */
	public static Map<String, Object> getQueryParamsForAllWorkflows() {
		Map<String, Object> params = new HashMap<>();
		params.put("defaultVersion", "true");
		int workflowsLimit = OPAConfiguration.getLimitForFetchOPAWorkflows();
		params.put("limit", workflowsLimit);

		return params;
	}

	/**
	 * Parses an audit-activities response into a ProcessInstanceInfo: first the top-level id, name
	 * and create time, then one task per recognised activity. Returns null for a null or empty
	 * body, and an info with nothing set for an empty JSON object.
	 */
	static ProcessInstanceInfo processGetProcessAudit(HttpResponse response) throws ValvoZaServiceException {

		ProcessInstanceInfo processInstanceInfo = null;
		try {
			String processInstanceStr = ValvoZaRESTUtil.getResponseBody(response);
			if (processInstanceStr != null && !processInstanceStr.isEmpty()) {
				processInstanceInfo = new ProcessInstanceInfo();
				JsonProvider jsonProvider = JSONUtil.getJsonProvider();
				JsonReader jsonReader = jsonProvider.createReader(new StringReader(processInstanceStr));
				JsonObject responseObj = jsonReader.readObject();
				jsonReader.close();

				if (responseObj != null && !responseObj.isEmpty()) {
					// Workflow details are filled in before tasks; during the task pass an end
					// activity may set the process status to COMPLETED.
					extractAndPopulateWorkflowDetails(responseObj, processInstanceInfo);
					extractAndPopulateTaskDetails(responseObj, processInstanceInfo);
				}
			}
		} catch (JsonException e) {
			Report.error("valvoza", "JsonException while processing the response from OPA, Error message = " + e.getMessage(), e);
			throw new ValvoZaServiceException(e, ValvoZaErrorCode.JSON_EXCEPTION_MSGID, e.getMessage(),
					"csPAJsonOPAResponseProcessingError", new Object[0]);
		}

		return processInstanceInfo;
	}


	/**
	 * Copies the top-level id, processDefinitionName and createTime into the instance; a null or
	 * empty object leaves it untouched.
	 */
	private static void extractAndPopulateWorkflowDetails(JsonObject jsonObject, ProcessInstanceInfo processInstanceBean) {
		if (jsonObject != null && !jsonObject.isEmpty()) {
			String processInstanceID = JSONUtil.getValue(jsonObject, RES_ARG_ID);
			processInstanceBean.setProcessId(processInstanceID);

			String processName = JSONUtil.getValue(jsonObject, RES_PROCESS_DEFINITION_NAME);
			processInstanceBean.setProcessName(processName);

			String submittedDate = JSONUtil.getValue(jsonObject, RES_CREATE_TIME);
			processInstanceBean.setSubmittedDate(submittedDate);
		}
	}

	/**
	 * Walks items in response order, which the audit URL sorts by start time. Items without an
	 * activityType, or with any other type, are skipped.
	 */
	private static void extractAndPopulateTaskDetails(JsonObject jsonObject, ProcessInstanceInfo processInstanceInfo) {
		if (jsonObject != null && !jsonObject.isEmpty() && jsonObject.containsKey(RES_ITEMS)) {
			JsonArray itemsArr = jsonObject.getJsonArray(RES_ITEMS);
			if (itemsArr != null && itemsArr.size() > 0) {
				for (int i = 0; i < itemsArr.size(); i++) {// NOSONAR
					JsonObject activityObj = itemsArr.getJsonObject(i);
					if (activityObj != null && !activityObj.isEmpty() && activityObj.containsKey(RES_TASK_ACTIVITY_TYPE)) {
						String activityType = JSONUtil.getValue(activityObj, RES_TASK_ACTIVITY_TYPE);
						ProcessTaskInfo processTaskBean = null;

						// The three type constants differ, so at most one builder runs per item,
						// and each builder may return null.
						if (AUDIT_START_EVENT_TYPE.equalsIgnoreCase(activityType)) {
							processTaskBean = extractAndPopulateStartActivity(activityObj, processInstanceInfo);
						}

						if (AUDIT_USER_TASK_TYPE.equalsIgnoreCase(activityType)) {
							processTaskBean = extractAndPopulateUserTaskActivity(activityObj);
						}

						if (AUDIT_END_EVENT_TYPE.equalsIgnoreCase(activityType)) {
							processTaskBean = extractAndPopulateEndActivity(activityObj, processInstanceInfo);
						}

						// After the task is added, a non-empty submitter overwrites the instance's
						// submitter, so the last such task in order wins.
						if (processTaskBean != null) {
							processInstanceInfo.addTask(processTaskBean);
							String submittedBy = processTaskBean.getSubmittedBy();
							if (submittedBy != null && !submittedBy.isEmpty()) {
								processInstanceInfo.setSubmittedBy(submittedBy);
							}
						}
					}
				}
			}
		}
	}
	/**
	 * A start event always yields a task named and identified from the activity, with type
	 * START_EVENT, state COMPLETED and the completion time as its update date.
	 */
	private static ProcessTaskInfo extractAndPopulateStartActivity(JsonObject jsonObject, ProcessInstanceInfo processInstanceBean) {
		String activityId = JSONUtil.getValue(jsonObject, RES_TASK_ACTIVITY_ID);
		String activityName = JSONUtil.getValue(jsonObject, RES_TASK_ACTIVITY_NAME);
		String taskUpdatedDate = JSONUtil.getValue(jsonObject, RES_TASK_COMPLETED_TIME);
		ProcessTaskInfo processTaskInfo = new ProcessTaskInfo(activityName, ACTIVITY_TYPE_START_EVENT, activityId, COMPLETED_STATE);
		processTaskInfo.setTaskUpdatedDate(taskUpdatedDate);
		return processTaskInfo;
	}

	/**
	 * Returns null unless activityTypeDetail.userTaskDetail is a non-empty object. Task fields
	 * come from userTaskDetail, except the activity name and id, which come from the outer
	 * activity object.
	 */
	private static ProcessTaskInfo extractAndPopulateUserTaskActivity(JsonObject jsonObject) {
		ProcessTaskInfo processTaskInfo = null;
		if (jsonObject != null && !jsonObject.isEmpty() && jsonObject.containsKey(RES_TASK_ACTIVITY_TYPE_DETAIL)) {
			JsonObject activityDetailObj = jsonObject.getJsonObject(RES_TASK_ACTIVITY_TYPE_DETAIL);
			if (activityDetailObj != null && !activityDetailObj.isEmpty() && activityDetailObj.containsKey(RES_TASK_USER_TASK_DETAIL)) {
				JsonObject userTaskDetailObj = activityDetailObj.getJsonObject(RES_TASK_USER_TASK_DETAIL);
				if (userTaskDetailObj != null && !userTaskDetailObj.isEmpty()) {
					String taskId = JSONUtil.getValue(userTaskDetailObj, RES_TASK_ID);
					processTaskInfo = new ProcessTaskInfo(taskId);

					String taskOutcome = JSONUtil.getValue(userTaskDetailObj, RES_TASK_OUTCOME);
					processTaskInfo.setTaskOutcome(taskOutcome);

					String taskActivityName = JSONUtil.getValue(jsonObject, RES_TASK_ACTIVITY_NAME);
					processTaskInfo.setTaskActivityName(taskActivityName);

					String taskActivityType = ACTIVITY_TYPE_USER_TASK_EVENT;
					processTaskInfo.setTaskActivityType(taskActivityType);

					String taskActivityId = JSONUtil.getValue(jsonObject, RES_TASK_ACTIVITY_ID);
					processTaskInfo.setTaskActivityId(taskActivityId);

					String taskTitle = JSONUtil.getValue(userTaskDetailObj, RES_TITLE);
					processTaskInfo.setTaskTitle(taskTitle);

					// The submitter comes from createdBy.name. When createdBy is absent,
					// getJsonObject returns null and the submitter stays unset, so this task does
					// not overwrite the instance's submitter.
					JsonObject createdBy = userTaskDetailObj.getJsonObject(RES_CREATED_BY);
					if (createdBy != null && !createdBy.isEmpty() && createdBy.containsKey(RES_ARG_NAME)) {
						String submittedBy = JSONUtil.getValue(createdBy, RES_ARG_NAME);
						processTaskInfo.setSubmittedBy(submittedBy);
					}

					String taskUpdatedDate = JSONUtil.getValue(userTaskDetailObj, RES_TASK_UPDATED_DATE);
					processTaskInfo.setTaskUpdatedDate(taskUpdatedDate);

					// This state may be replaced below when the last action is an expiration.
					String taskState = JSONUtil.getValue(userTaskDetailObj, RES_STATE);
					processTaskInfo.setTaskState(taskState);

					if (userTaskDetailObj.containsKey(RES_TASK_ASSIGNEE)) {
						JsonObject assigneeObj = userTaskDetailObj.getJsonObject(RES_TASK_ASSIGNEE);
						String taskUserId = JSONUtil.getValue(assigneeObj, RES_ARG_ID);
						processTaskInfo.setTaskUserId(taskUserId);

						String userName = JSONUtil.getValue(assigneeObj, RES_ARG_NAME);
						processTaskInfo.setTaskUserDisplayName(userName);
					}

					// The last action's timestamp becomes the task history date. If its action
					// equals TASK_EXPIRATION, ignoring case, the state becomes EXPIRED whatever
					// was reported; for example, a state of ASSIGNED with action task_expiration
					// ends as EXPIRED.
					if (userTaskDetailObj.containsKey(RES_TASK_LAST_ACTION)) {
						JsonObject lastActionObj = userTaskDetailObj.getJsonObject(RES_TASK_LAST_ACTION);
						if (lastActionObj != null && !lastActionObj.isEmpty()) {
							String taskHistoryUpdatedDate = JSONUtil.getValue(lastActionObj, RES_TASK_TIMESTAMP);
							processTaskInfo.setTaskHistoryUpdatedDate(taskHistoryUpdatedDate);

							String action = JSONUtil.getValue(lastActionObj, RES_TASK_ACTION);
							if (action != null && !action.isEmpty() && action.equalsIgnoreCase(TASK_EXPIRATION)) {
								processTaskInfo.setTaskState(TASK_STATUS_EXPIRED);
							}
						}
					}
				}
			}
		}

		return processTaskInfo;
	}

	/**
	 * Only an end event whose state equals scopeComplete, ignoring case, produces a task, and it
	 * also marks the whole process COMPLETED. Any other state returns null and leaves the process
	 * status unchanged.
	 */
	private static ProcessTaskInfo extractAndPopulateEndActivity(JsonObject jsonObject, ProcessInstanceInfo processInstanceInfo) {
		ProcessTaskInfo processTaskInfo = null;

		String state = JSONUtil.getValue(jsonObject, RES_STATE);
		if (SCOPE_COMPLETE.equalsIgnoreCase(state)) {
			processInstanceInfo.setProcessStatus(ProcessStatusType.COMPLETED);
			String activityId = JSONUtil.getValue(jsonObject, RES_TASK_ACTIVITY_ID);
			String activityName = JSONUtil.getValue(jsonObject, RES_TASK_ACTIVITY_NAME);
			String taskUpdatedDate = JSONUtil.getValue(jsonObject, RES_TASK_COMPLETED_TIME);
			processTaskInfo = new ProcessTaskInfo(activityName, ACTIVITY_TYPE_END_EVENT, activityId, COMPLETED_STATE);
			processTaskInfo.setTaskUpdatedDate(taskUpdatedDate);
		}
		return processTaskInfo;
	}

				/**
				 * Returns a fixed release-info string and ignores its argument.
				 */
				public static Object idcVersionInfo(Object arg)
				{
					return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
				}
}
