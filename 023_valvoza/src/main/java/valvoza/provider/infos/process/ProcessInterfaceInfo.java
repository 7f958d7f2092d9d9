/*
 * Holds one process interface of the process-automation server: the definition id and names, the
 * application's name and title, the version and its inputs (argument name to type). getArguments
 * hands out the map itself, so callers may narrow it.
 */
package valvoza.provider.infos.process;

import java.util.Map;

import valvoza.provider.infos.BaseInfo;

public class ProcessInterfaceInfo extends BaseInfo {

    private String processDefinitionId;
    private String processName;
    private String processDisplayName;
    private String processDescription;
    private String applicationName;
    private String applicationDisplayName;
    private String serviceName;
    private String version;
    private String domain;
    private String operation;
    private Map<String, String> arguments;

    /**
     * The constructor takes no applicationName, so that field stays null until setApplicationName
     * is called. The arguments map is stored as the same object the caller passed, not a copy, so
     * later changes on either side are seen by both.
     */
    public ProcessInterfaceInfo(String processDefinitionId, String processName, String processDisplayName,
            String processDescription, String applicationDisplayName, String serviceName, String version,
            String domain, String operation, Map<String, String> arguments) {
        this.processDefinitionId = processDefinitionId;
        this.processName = processName;
        this.processDisplayName = processDisplayName;
        // processDescription, serviceName, version, domain and operation have no getters, so
        // within this class only toString reads them.
        this.processDescription = processDescription;
        this.applicationDisplayName = applicationDisplayName;
        this.serviceName = serviceName;
        this.version = version;
        this.domain = domain;
        this.operation = operation;
        this.arguments = arguments;
    }

    public String getProcessDefinitionId() {
        return processDefinitionId;
    }

    public String getProcessName() {
        return processName;
    }

    public String getProcessDisplayName() {
        return processDisplayName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getApplicationDisplayName() {
        return applicationDisplayName;
    }

    /**
     * This returns the stored map itself, and returns null if the constructor was given null.
     */
    public Map<String, String> getArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        // All eleven fields are joined, and a null string prints as the text null inside its
        // quotes. For example, applicationName='null' shows up before setApplicationName has been
        // called.
        return "ProcessInterfaceInfo{processDefinitionId='" + processDefinitionId + "', processName='" + processName
                + "', processDisplayName='" + processDisplayName + "', processDescription='" + processDescription
                + "', applicationName='" + applicationName + "', applicationDisplayName='" + applicationDisplayName
                + "', serviceName='" + serviceName + "', version='" + version + "', domain='" + domain
                + "', operation='" + operation + "', arguments=" + arguments + '}';
    }
}
