/*
 * Implements the provider contract against an OPA endpoint through a single shared instance. Every
 * remote call reads the endpoint URL from configuration and builds credentials for the configured
 * instance type. OPAProviderHelper then supplies the URL, query parameters and headers,
 * ValvoZaRESTUtil sends the request, and an OPAProviderHelper parser turns the
 * HttpResponse into the result. Definitions fetched by getAllWorkflows and getWorkflowDetails are
 * also kept in an in-memory map, which the cached methods read. Nothing else carries over between
 * calls.
 */
package valvoza.provider.impl.opa;

import zendatra.common.Report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.json.JsonObject;

import org.apache.http.HttpResponse;

import valvoza.configuration.manager.ConfigurationManager;
import valvoza.enums.ProcessStatusType;
import valvoza.exceptions.ValvoZaErrorCode;
import valvoza.exceptions.ValvoZaServiceException;
import valvoza.provider.ValvoZaProvider;
import valvoza.provider.auth.Credentials;
import valvoza.provider.infos.process.ProcessInstanceInfo;
import valvoza.provider.infos.process.ProcessInterfaceInfo;
import valvoza.provider.infos.process.ProcessInterfaceInputInfo;
import valvoza.provider.infos.response.ProcessInstanceResponseInfo;
import valvoza.provider.util.AuthenticationUtil;
import valvoza.provider.util.ValvoZaRESTUtil;

/**
 * Implementation class of {@link ValvoZaProvider}
 * <p>
 * Acts as OPA provider library accessible by other components.
 *
 */
public class OPAProvider implements ValvoZaProvider {

  /**
   * Holder class: the JVM initializes it, and so creates INSTANCE, only on the first getInstance
   * call, and class initialization runs once even when threads race.
   */
  private static class SingletonHelper {
    private static final OPAProvider INSTANCE = new OPAProvider();
  }

  /**
   * Definitions keyed as applicationName + "_" + processName, so "HR" and "Onboard" give
   * "HR_Onboard". Only the fetching methods write to it, a later fetch overwrites an entry with an
   * equal key, and nothing here removes entries. Because the provider is a singleton, all callers
   * share this map.
   */
  private Map<String, ProcessInterfaceInfo> interfaceInfoCache = new ConcurrentHashMap<String, ProcessInterfaceInfo>();

  /**
   * Uses the OPA GET Product request {@link OPAProviderHelper#getProviderConnectionUrl}
   * for testing provider connection based on provided or default credentials.
   * {@link ValvoZaRESTUtil#doGet}.
   *
   * @return boolean
   * @throws ValvoZaServiceException
   */
  @Override
  public boolean testProviderConnection() throws ValvoZaServiceException {
    // Configuration is checked first, so a missing URL fails before any request is built, as do
    // missing IDCS settings or credentials for non-dev instances; the other operations skip this
    // step.
    validateConfigurations();
    String opaUrl = getOPAUrl();
    Credentials credentials = getAuthenticationCredentials();
    String providerConnectionUrl = OPAProviderHelper.getProviderConnectionUrl(opaUrl);
    // Only this call sanitizes the URL, and it sends no query parameters; its final flag is false,
    // as in submitItemToWorkflow, whereas the other GET calls pass true.
    HttpResponse response = ValvoZaRESTUtil.doGet(credentials, OPAProviderHelper.sanitizeOPAUrl(providerConnectionUrl), OPAProviderHelper.getHeaderMap(), Collections.emptyMap(), false);
    boolean isValidConnection = OPAProviderHelper.processProviderConnectionResponse(response);
    Report.trace("valvoza", "Is valid connection ? " + isValidConnection, null);
    return isValidConnection;
  }

  /**
   * Get all workflow information from ORACLE Process Automation Instance.
   * It uses the GET ALL Definition request {@link OPAProviderHelper#getAllWorkflowsUrl}
   * uses {@link ValvoZaRESTUtil#doGet}.
   *
   * @return List<ProcessInterfaceInfo>
   * @throws ValvoZaServiceException
   */
  @Override
  public List<ProcessInterfaceInfo> getAllWorkflows() throws ValvoZaServiceException {
    String opaUrl = getOPAUrl();
    Credentials credentials = getAuthenticationCredentials();
    String workflowsUrl = OPAProviderHelper.getAllWorkflowsUrl(opaUrl);
    Map<String, Object> params = OPAProviderHelper.getQueryParamsForAllWorkflows();
    HttpResponse response = ValvoZaRESTUtil.doGet(credentials, workflowsUrl, OPAProviderHelper.getHeaderMap(), params, true);
    List<ProcessInterfaceInfo> processInterfaceInfoList = OPAProviderHelper.processGetAllWorkflowsResponse(response);
    Report.debug("valvoza", "Processes list =" + processInterfaceInfoList, null);
    /**
     * Cache the fetched processes
     */
    for (ProcessInterfaceInfo processInterfaceInfo : processInterfaceInfoList) {
      // Each fetched definition replaces any cached one with the same key; definitions missing
      // from this listing stay cached from earlier calls.
      interfaceInfoCache.put(processInterfaceInfo.getApplicationName() + "_" + processInterfaceInfo.getProcessName(), processInterfaceInfo);
    }
    return processInterfaceInfoList;
  }

  /**
   * Get specific workflow information from ORACLE Process Automation Instance.
   * It uses the GET ALL Definition request {@link OPAProviderHelper#getURLForWorkflowDetails}
   * uses {@link ValvoZaRESTUtil#doGet}.
   *
   * @param processInterfaceInputInfo
   * @return processInterfaceInfo
   * @throws ValvoZaServiceException
   */
  @Override
  public ProcessInterfaceInfo getWorkflowDetails(ProcessInterfaceInputInfo processInterfaceInputInfo) throws ValvoZaServiceException {
    if (processInterfaceInputInfo.getApplicationName() == null || processInterfaceInputInfo.getApplicationName().isEmpty()) {
      throw new ValvoZaServiceException(null, ValvoZaErrorCode.OPA_MISSING_APPLICATION_NAME_ERROR_MSGID, " ", "csPAMissingApplicationName");
    }
    if (processInterfaceInputInfo.getProcessDefinitionName() == null || processInterfaceInputInfo.getProcessDefinitionName().isEmpty()) {
      throw new ValvoZaServiceException(null, ValvoZaErrorCode.OPA_MISSING_DEFINITION_NAME_ERROR_MSGID, " ", "csPAMissingDefinitionName");
    }
    // Stays null when the response holds no definitions or none matches the requested name, and
    // the caller then receives null.
    ProcessInterfaceInfo processInterfaceInfo = null;
    String opaUrl = getOPAUrl();
    Credentials credentials = getAuthenticationCredentials();
    String processInterfaceWFDetailsURI = OPAProviderHelper.getURLForWorkflowDetails(opaUrl);
    Map<String, Object> params = OPAProviderHelper.getQueryParamsForWorkflowDetails(processInterfaceInputInfo.getApplicationName(), processInterfaceInputInfo.getProcessDefinitionName());
    HttpResponse response = ValvoZaRESTUtil.doGet(credentials, processInterfaceWFDetailsURI, OPAProviderHelper.getHeaderMap(), params, true);
    List<ProcessInterfaceInfo> processInterfaceInfoList = OPAProviderHelper.processGetAllWorkflowsResponse(response);
    if (!processInterfaceInfoList.isEmpty()) {
      // Matching ignores case and takes the first hit, so a request for "onboard" matches a
      // definition named "Onboard".
      processInterfaceInfo = findProcessByProcessDefinitionName(processInterfaceInputInfo.getProcessDefinitionName(), processInterfaceInfoList);
      if (processInterfaceInfo != null) {
        // The key uses the process name stored on the matched definition, not the requested name,
        // so it keeps the definition's own spelling.
        interfaceInfoCache.put(processInterfaceInfo.getApplicationName() + "_" + processInterfaceInfo.getProcessName(), processInterfaceInfo);
      }
    }

    return processInterfaceInfo;
  }

  /**
   * This utility function fetches the specific process from processInterfaceInfoList using Process Definition Name.
   * It returns the matching process if exists otherwise it returns null
   *
   * @param processDefinitionName
   * @param processInterfaceInfoList
   * @return processInterfaceInfo
   */
  public ProcessInterfaceInfo findProcessByProcessDefinitionName(String processDefinitionName, List<ProcessInterfaceInfo> processInterfaceInfoList) {
    // Streams the list in order and keeps the first definition whose process name equals the given
    // name, ignoring case; an empty list or no match gives null. processDefinitionName must be
    // non-null because equalsIgnoreCase is called on it, while a null process name in the list
    // simply fails to match.
    return processInterfaceInfoList.stream().filter(processInterfaceInfo -> processDefinitionName.equalsIgnoreCase(processInterfaceInfo.getProcessName())).findFirst().orElse(null);
  }

  /**
   * Submits the content to OPA and returns the instance Url for the same,
   * uses the {@link OPAProviderHelper#processProcessInvocationResponse} response parser
   * to create a return JSON object with a given business key and the url for process instance created.
   * {@link ValvoZaRESTUtil#doPost}.
   *
   * @return ProcessInstanceResponseInfo
   * @throws ValvoZaServiceException
   */
  @Override
  public ProcessInstanceResponseInfo submitItemToWorkflow(JsonObject payload) throws ValvoZaServiceException {
    // A null or empty JsonObject is refused before any configuration or credential lookup, so no
    // request goes out for it.
    if (payload == null || payload.isEmpty()) {
      throw new ValvoZaServiceException(null, ValvoZaErrorCode.OPA_INVALID_PROCESS_INVOCATION_PAYLOAD_ERROR_MSGID, " ", "csPAInvocationPayloadNullOrEmptyMessage");
    }
    String opaUrl = getOPAUrl();
    Credentials credentials = getAuthenticationCredentials();
    String invokeProcessUrl = OPAProviderHelper.getInvokeProcessUrl(opaUrl);
    // The payload is sent as its JSON text in the POST body, with the same headers as the GET
    // calls.
    HttpResponse response = ValvoZaRESTUtil.doPost(credentials, invokeProcessUrl, payload.toString(), OPAProviderHelper.getHeaderMap(), false);
    ProcessInstanceResponseInfo processInstanceResponseInfo = OPAProviderHelper.processProcessInvocationResponse(response);
    Report.debug("valvoza", "ProcessInstanceResponseInfo : " + processInstanceResponseInfo, null);
    return processInstanceResponseInfo;
  }

  /**
   * This method makes use of the interfaceInfoCache map and returns the list of
   * all the cached Processes of an ORACLE Process Automation Instance.
   * This method just returns the processes from the interfaceInfoCache map
   *
   * @return cachedWorkflows List<ProcessInterfaceInfo>
   * @throws ValvoZaServiceException
   */
  @Override
  public List<ProcessInterfaceInfo> getCachedWorkflows() throws ValvoZaServiceException {

    // Copies the map values into a new list, so changing the list leaves the cache untouched. The
    // order follows the map and is not fixed, and the list stays empty until a fetching method
    // has run.
    List<ProcessInterfaceInfo> cachedWorkflows = new ArrayList<>(interfaceInfoCache.values());
    Report.debug("valvoza", "Cached Processes list =" + cachedWorkflows, null);
    return cachedWorkflows;
  }

  /**
   * This method makes use of the interfaceInfoCache map and returns the representation of
   * a PROCESS existing in an ORACLE Process Automation Instance.
   * This takes the application name and process name fetched from the entries of the processInterfaceInputInfo
   * to create a key to be looked up on the interfaceInfoCache map and if found it returns the mapped object
   * if not found it calls the getWorkflowDetails fetches the details from REST end point which internally
   * adds the process type info to the interfaceInfoCache map.
   *
   * @return cachedWorkflowDetail ProcessInterfaceInfo
   * @throws ValvoZaServiceException
   */
  @Override
  public ProcessInterfaceInfo getCachedWorkflowDetails(ProcessInterfaceInputInfo processInterfaceInputInfo) throws ValvoZaServiceException {
    if (processInterfaceInputInfo.getApplicationName() == null || processInterfaceInputInfo.getApplicationName().isEmpty()) {
      throw new ValvoZaServiceException(null, ValvoZaErrorCode.OPA_MISSING_APPLICATION_NAME_ERROR_MSGID, " ", "csPAMissingApplicationName");
    }
    if (processInterfaceInputInfo.getProcessDefinitionName() == null || processInterfaceInputInfo.getProcessDefinitionName().isEmpty()) {
      throw new ValvoZaServiceException(null, ValvoZaErrorCode.OPA_MISSING_DEFINITION_NAME_ERROR_MSGID, " ", "csPAMissingDefinitionName");
    }
    // Built like the keys the fetching methods write, so "HR" with "Onboard" gives "HR_Onboard". A
    // key miss falls back to matching the definition name ignoring case among cached entries of
    // the same application.
    String cacheKey = processInterfaceInputInfo.getApplicationName() + "_" + processInterfaceInputInfo.getProcessDefinitionName();
    ProcessInterfaceInfo cachedWorkflowDetail = interfaceInfoCache.get(cacheKey);
    if (cachedWorkflowDetail == null) {
      cachedWorkflowDetail = findProcessByProcessDefinitionName(processInterfaceInputInfo.getProcessDefinitionName(), interfaceInfoCache.values().stream().filter(info -> processInterfaceInputInfo.getApplicationName().equals(info.getApplicationName())).collect(Collectors.toList()));
    }
    // On a miss the definition is fetched remotely; getWorkflowDetails stores any match in the
    // cache itself, and its result, or null, is returned.
    if (cachedWorkflowDetail == null) {
      cachedWorkflowDetail = getWorkflowDetails(processInterfaceInputInfo);
    }
    Report.debug("valvoza", "Cache key = " + cacheKey + " , Cached Workflow detail = " + cachedWorkflowDetail, null);
    return cachedWorkflowDetail;
  }

  @Override
  public ProcessInstanceInfo getProcessAudit(String processInstanceID) throws ValvoZaServiceException {
    // Null or empty IDs are refused before any remote work; the audit, single-status and batch
    // calls share this error code.
    if (processInstanceID == null || processInstanceID.isEmpty()) {
      throw new ValvoZaServiceException(null, ValvoZaErrorCode.PROCESS_AUTOMATION_PROCESS_INSTANCE_ID_NOT_FOUND, " ", "csPAMissingProcessInstanceID");
    }
    String opaUrl = getOPAUrl();
    Credentials credentials = getAuthenticationCredentials();
    String processAuditURL = OPAProviderHelper.getURLForProcessAudit(opaUrl, processInstanceID);
    HttpResponse response = ValvoZaRESTUtil.doGet(credentials, processAuditURL, OPAProviderHelper.getHeaderMap(), Collections.emptyMap(), true);
    ProcessInstanceInfo processInstanceInfo = OPAProviderHelper.processGetProcessAudit(response);
    Report.debug("valvoza", "Process Instance Info - " + processInstanceInfo, null);
    return processInstanceInfo;
  }

  @Override
  public ProcessStatusType getProcessStatus(String processInstanceID) throws ValvoZaServiceException {
    if (processInstanceID == null || processInstanceID.isEmpty()) {
      throw new ValvoZaServiceException(null, ValvoZaErrorCode.PROCESS_AUTOMATION_PROCESS_INSTANCE_ID_NOT_FOUND, " ", "csPAMissingProcessInstanceID");
    }
    String opaUrl = getOPAUrl();
    Credentials credentials = getAuthenticationCredentials();
    String processInstanceURL = OPAProviderHelper.getURLForProcessInstance(opaUrl, processInstanceID);
    HttpResponse response = ValvoZaRESTUtil.doGet(credentials, processInstanceURL, OPAProviderHelper.getHeaderMap(), Collections.emptyMap(), true);
    ProcessStatusType processStatusType = OPAProviderHelper.processGetStatusResponse(response);
    Report.debug("valvoza", "Process status type - " + processStatusType, null);
    return processStatusType;
  }

  @Override
  public Map<String, ProcessStatusType> getProcessStatuses(List<String> processInstanceIDs) {
    // An empty list is refused like a missing single ID, so no request is ever sent for zero IDs.
    if (processInstanceIDs == null || processInstanceIDs.isEmpty()) {
      throw new ValvoZaServiceException(null, ValvoZaErrorCode.PROCESS_AUTOMATION_PROCESS_INSTANCE_ID_NOT_FOUND, " ", "csPAMissingProcessInstanceID");
    }

    // Holds only what the parsed responses return; when two batches yield the same key, the later
    // batch's value wins.
    Map<String, ProcessStatusType> retval = new HashMap<>(processInstanceIDs.size());
    String opaURL = getOPAUrl();
    Credentials credentials = getAuthenticationCredentials();
    // The URL is built without an instance ID because the IDs travel in the instanceId query
    // parameter of each batch.
    String processInstanceURL = OPAProviderHelper.getURLForProcessInstance(opaURL, null);
    int batchSize = getTrackingBatchSize();
    // Requests needed: ID count divided by batch size, rounded up, so 60 IDs with a batch size of
    // 25 give ceil(2.4) = 3.
    int pageCount = (int) Math.ceil((double) processInstanceIDs.size() / batchSize);
    for (int i = 0; i < pageCount; i++) {
      // Skipping start items and taking batchSize cuts consecutive slices; for 60 IDs the slices
      // hold items 0-24, 25-49 and 50-59, and the last one is short.
      int start = batchSize * i;
      List<String> batchedProcessInstanceIDs = processInstanceIDs.stream().skip(start).limit(batchSize).collect(Collectors.toList());
      Map<String, Object> params = new HashMap<String, Object>(1);
      // The IDs of one batch are joined with commas into a single value, for example "a,b,c".
      params.put("instanceId", String.join(",", batchedProcessInstanceIDs));
      HttpResponse response = ValvoZaRESTUtil.doGet(credentials, processInstanceURL, OPAProviderHelper.getHeaderMap(), params, true);
      retval.putAll(OPAProviderHelper.processGetStatusesResponse(response));
    }
    return retval;
  }

  /**
   * The configured limit is read on each call and capped at 25, so a setting of 40 yields 25, a
   * setting of 10 yields 10, and an unset value yields 25.
   */
  private int getTrackingBatchSize() {
    final int transisional_max_batch_size = 25;
    int configured = ConfigurationManager.getPersistentPropertiesManager().getInteger("process.background.track.batch.limit.per.invocation", transisional_max_batch_size);
    return Math.min(configured, transisional_max_batch_size);
  }

  @Override
  public void validateConfigurations() throws ValvoZaServiceException {
    OPAConfiguration.validateConfigurations();
  }

  private Credentials getAuthenticationCredentials() throws ValvoZaServiceException {
    Credentials credentials = null;
    // Dev instances use basic-auth credentials from AuthenticationUtil, and every other type,
    // including the unset default, uses a bearer token. Credentials are generated again on every
    // call because nothing here keeps them.
    if (OPAConfiguration.isOPAInstanceDevType()) {
      credentials = AuthenticationUtil.generateBasicAuthCredsForOPADev();
    } else {
      credentials = AuthenticationUtil.generateBearerTokenCreds();
    }
    return credentials;
  }

  /**
   * Delegates to OPAConfiguration, which throws when no endpoint is configured, so each remote
   * operation fails with that error before building credentials.
   */
  private String getOPAUrl() throws ValvoZaServiceException {
    String opaUrl = OPAConfiguration.getOPAUrl();
    Report.debug("valvoza", "OPA Url : " + opaUrl, null);
    return opaUrl;
  }

  /**
   * Always returns the one instance held by SingletonHelper; ValvoZaProviderFactory
   * hands out this same object.
   */
  public static OPAProvider getInstance() {
    return SingletonHelper.INSTANCE;
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
  }
}
