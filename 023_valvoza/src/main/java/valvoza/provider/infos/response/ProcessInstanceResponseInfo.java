/*
 * The answer to a process start: the HTTP status (201 when an instance was made, -1 when its body
 * could not be read), the body as text and the new instance's id (null when there is none).
 */
package valvoza.provider.infos.response;

import valvoza.provider.infos.BaseInfo;

public class ProcessInstanceResponseInfo extends BaseInfo {

    private final int responseCode;
    private final String response;
    private final String processInstanceId;

    public ProcessInstanceResponseInfo(int responseCode, String response, String processInstanceId) {
        this.responseCode = responseCode;
        this.response = response;
        this.processInstanceId = processInstanceId;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    @Override
    public String toString() {
        return "ProcessInstanceResponseInfo{responseCode=" + responseCode + ", processInstanceId='" + processInstanceId
                + "', response='" + response + "'}";
    }
}
