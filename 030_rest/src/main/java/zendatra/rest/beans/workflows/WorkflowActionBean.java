/*
 * Holds one workflow action record as plain strings: workflow and step names, the action, its
 * timestamp, the users and a message. Each string field has a plain setter that stores its
 * argument as given. All but the timestamp also have a NullIfEmpty variant, which passes the value
 * through RestImplementationUtils.formatEmptyStringToNull and then calls the plain setter, so the
 * plain setter is the only place that field is written. The timestamp has a single setter that
 * runs both formatting helpers every time.
 */
package zendatra.rest.beans.workflows;

import zendatra.rest.RestImplementationUtils;

public class WorkflowActionBean {

    private String dWfName; //0
    private String dWfStepName; //1
    private String wfAction; //2
    private String wfActionTs; //3
    private String wfUsers; //4
    private String wfMessage; //5
 
    public String getdWfName() {
        return dWfName;
    }
     
    public String getdWfStepName() {
        return dWfStepName;
    }
     
    public String getWfAction() {
        return wfAction;
    }
     
    public String getWfActionTs() {
        return wfActionTs;
    }
     
    public String getWfUsers() {
        return wfUsers;
    }
     
    public String getWfMessage() {
        return wfMessage;
    }
     
    public void setdWfName(String dWfName) {
        this.dWfName = dWfName;
    }
     
    /**
     * Goes through setdWfName rather than assigning the field, so any logic later added to the
     * plain setter also applies here.
     */
    public void setdWfNameNullIfEmpty(String dWfName) {
        setdWfName(
            RestImplementationUtils.formatEmptyStringToNull(dWfName)
        );
    }
    
    public void setdWfStepName(String dWfStepName) {
        this.dWfStepName = dWfStepName;
    }
     
    public void setdWfStepNameNullIfEmpty(String dWfStepName) {
        setdWfStepName(
            RestImplementationUtils.formatEmptyStringToNull(dWfStepName)
        );
    }
    
    public void setWfAction(String wfAction) {
        this.wfAction = wfAction;
    }
     
    public void setWfActionNullIfEmpty(String wfAction) {
        setWfAction(
            RestImplementationUtils.formatEmptyStringToNull(wfAction)
        );
    }
    
    /**
     * formatISO8601DateIgnoreError runs first, and formatEmptyStringToNull sees its output. There
     * is no raw setter, so this field never holds the unformatted argument.
     */
    public void setWfActionTs(String wfActionTs) {
        this.wfActionTs = RestImplementationUtils.
                                formatEmptyStringToNull(
                                    RestImplementationUtils.
                                        formatISO8601DateIgnoreError(wfActionTs)
                                );
    }
    
    public void setWfUsers(String wfUsers) {
        this.wfUsers = wfUsers;
    }
     
    public void setWfUsersNullIfEmpty(String wfUsers) {
        setWfUsers(
            RestImplementationUtils.formatEmptyStringToNull(wfUsers)
        );
    }
    
    public void setWfMessage(String wfMessage) {
        this.wfMessage = wfMessage;
    }
     
    public void setWfMessageNullIfEmpty(String wfMessage) {
        setWfMessage(
            RestImplementationUtils.formatEmptyStringToNull(wfMessage)
        );
    }
    
    /**
     * Returns a fixed release descriptor string; the argument is never read.
     */
    static public Object idcVersionInfo(Object iVarArg){
        return "releaseInfo=dev,"
             + "releaseRevision=$Rev: 172555 $";
    }
}
