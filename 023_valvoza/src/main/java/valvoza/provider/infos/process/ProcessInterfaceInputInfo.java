/*
 * Serializable pair, through BaseInfo, of an application name and a process definition name. Both
 * fields start null and are set and read only through the plain accessors.
 */
package valvoza.provider.infos.process;

import valvoza.provider.infos.BaseInfo;

public class ProcessInterfaceInputInfo extends BaseInfo {

    private String applicationName;

    private String processDefinitionName;

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getProcessDefinitionName() {
        return processDefinitionName;
    }

    public void setProcessDefinitionName(String processDefinitionName) {
        this.processDefinitionName = processDefinitionName;
    }

    /**
     * Returns a fixed release marker string; the argument is not read.
     */
    public static Object idcVersionInfo(Object object) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
    }
}
