/*
 * Records a workflow entry: document id and name, workflow id, user name and entry timestamp.
 * Every field carries JsonInclude NON_EMPTY, so a bean with only some fields set serializes to
 * just those keys. Ids accept either a BigInteger or a String converted through
 * formatToBigInteger. The timestamp setter always normalizes its input before storing it.
 */
package zendatra.rest.beans.workflows;

import com.fasterxml.jackson.annotation.JsonInclude;

import zendatra.rest.RestImplementationUtils;

import java.math.BigInteger;

public class WorkflowStateBean {
      
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private BigInteger dID;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String dDocName;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private BigInteger dWfID;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String dUserName;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String dWfEntryTs;
 
    public BigInteger getdID() {
        return dID;
    }
     
    public String getdDocName() {
        return dDocName;
    }
     
    public BigInteger getdWfID() {
        return dWfID;
    }
     
    public String getdUserName() {
        return dUserName;
    }
     
    public String getdWfEntryTs() {
        return dWfEntryTs;
    }
    
    public void setdID(BigInteger dID) {
        this.dID = dID;
    }
    
    /**
     * Stores whatever formatToBigInteger returns, null included. A String that converts to null
     * therefore clears the id and removes it from output.
     */
    public void setdID(String dID) {
        setdID(
            RestImplementationUtils.formatToBigInteger(dID)
        );
    }
    
    public void setdDocName(String dDocName) {
        this.dDocName = dDocName;
    }
    
    public void setdDocNameNullIfEmpty(String dDocName) {
        setdDocName(
            RestImplementationUtils.formatEmptyStringToNull(dDocName)
        );
    }
    
    public void setdWfID(BigInteger dWfID) {
        this.dWfID = dWfID;
    }

    public void setdWfID(String dWfID) {
        setdWfID(
            RestImplementationUtils.formatToBigInteger(dWfID)
        );
    }
    
    public void setdUserName(String dUserName) {
        this.dUserName = dUserName;
    }
    
    public void setdUserNameNullIfEmpty(String dUserName) {
        setdUserName(
            RestImplementationUtils.formatEmptyStringToNull(dUserName)
        );
    }
    
    /**
     * Formatting runs before the empty check. If the stored result is null or empty, NON_EMPTY
     * keeps dWfEntryTs out of the JSON.
     */
    public void setdWfEntryTs(String dWfEntryTs) {
        this.dWfEntryTs = RestImplementationUtils.
                            formatEmptyStringToNull(
                                RestImplementationUtils.
                                    formatISO8601DateIgnoreError(dWfEntryTs)
                            );
    }
    
    /**
     * Returns a fixed release descriptor string; the argument is never read.
     */
    static public Object idcVersionInfo(Object iVarArg){
        return "releaseInfo=dev,"
             + "releaseRevision=$Rev: 173117 $";
    }
    
}
