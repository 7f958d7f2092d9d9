/*
 * Contract for an external workflow service: a caller can check the connection and configuration,
 * list workflow definitions or look one up by application and definition name, start an instance
 * by submitting a JSON payload, and read an instance's audit data or status by ID, singly or as a
 * map keyed by ID. The cached methods serve definitions kept from earlier fetches instead of
 * always calling the service, and may fetch when nothing is kept yet.
 * ValvoZaServiceException must be unchecked, because getProcessStatuses declares no
 * throws clause yet its implementation throws it, so callers are not forced to catch it.
 * ValvoZaProviderFactory hands out the implementation selected by configuration.
 */
package valvoza.provider;

import java.util.List;
import java.util.Map;

import javax.json.JsonObject;

import valvoza.enums.ProcessStatusType;
import valvoza.exceptions.ValvoZaServiceException;
import valvoza.provider.infos.process.ProcessInstanceInfo;
import valvoza.provider.infos.process.ProcessInterfaceInfo;
import valvoza.provider.infos.process.ProcessInterfaceInputInfo;
import valvoza.provider.infos.response.ProcessInstanceResponseInfo;

/**
 * Interface to provide all operations handled by Process Automation Provider.
 *
 */
public interface ValvoZaProvider {
  /**
   * Interface fields are implicitly public, static and final, so implementers and callers see this
   * constant without declaring it.
   */
  public static final String IDC_VERSION_INFO = "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
  /**
   * Test the connection to the Provider being used.
   * @return
   * @throws ValvoZaServiceException
   */
  public boolean testProviderConnection() throws ValvoZaServiceException;

  /**
   * Fetches the information of all workflows from the Provider.
   * @return
   * @throws ValvoZaServiceException
   */
  public List<ProcessInterfaceInfo> getAllWorkflows() throws ValvoZaServiceException;

  /**
   * Fetches the details of the workflow from the Provider.
   * @param processInterfaceInputInfo
   * @return
   * @throws ValvoZaServiceException
   */
  public ProcessInterfaceInfo getWorkflowDetails(ProcessInterfaceInputInfo processInterfaceInputInfo) throws ValvoZaServiceException;

  /**
   * Submits the metadata to the provider so as to create an instance of the workflow requested.
   * @param payload
   * @return
   * @throws ValvoZaServiceException
   */
  public ProcessInstanceResponseInfo submitItemToWorkflow(JsonObject payload) throws ValvoZaServiceException;

  /**
   * Fetches the information of all cached workflows from the provider.
   * @return
   * @throws ValvoZaServiceException
   */
  public List<ProcessInterfaceInfo> getCachedWorkflows() throws ValvoZaServiceException;

  /**
   * Fetches the details of the cached workflow from the provider.
   * @param processInterfaceInputInfo
   * @return
   * @throws ValvoZaServiceException
   */
  public ProcessInterfaceInfo getCachedWorkflowDetails(ProcessInterfaceInputInfo processInterfaceInputInfo) throws ValvoZaServiceException;

  /**
   * Fetches the process instance information from the Provider.
   * @param processInstanceID
   * @return
   * @throws ValvoZaServiceException
   */
  public ProcessInstanceInfo getProcessAudit(String processInstanceID) throws ValvoZaServiceException;

  /**
   * Fetch the Process status type from the provider for the given process instance.
   * @param processInstanceID
   * @return
   * @throws ValvoZaServiceException
   */
  public ProcessStatusType getProcessStatus(String processInstanceID) throws ValvoZaServiceException;

  /**
   * Fetch multiple process statuses.
   * @param processInstanceIDs
   * @return
   * @throws ValvoZaServiceException
   */
  public Map<String, ProcessStatusType> getProcessStatuses(List<String> processInstanceIDs);

  /**
   * Validate all the configuration parameters required by the provider.
   * @throws ValvoZaServiceException
   */
  public void validateConfigurations() throws ValvoZaServiceException;
}
