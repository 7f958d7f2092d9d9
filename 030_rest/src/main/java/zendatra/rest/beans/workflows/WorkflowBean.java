/*
 * Describes one workflow: a numeric id, name, description, completion date, security group,
 * status, type, and two optional fields. String fields pair a raw setter with a NullIfEmpty
 * variant that delegates to it. The numeric fields add a String overload that converts through
 * RestImplementationUtils before calling the typed setter. The two optional fields carry Jackson's
 * JsonInclude NON_EMPTY rule, so they are left out of serialized output when unset.
 */
package zendatra.rest.beans.workflows;

import com.fasterxml.jackson.annotation.JsonInclude;

import zendatra.rest.RestImplementationUtils;

import java.math.BigInteger;

public class WorkflowBean {

    private BigInteger dWfID;
    private String dWfName;
    private String dWfDescription;
    private String dCompletionDate;
    private String dSecurityGroup;
    private String dWfStatus;
    private String dWfType;
    /**
     * Omitted from JSON output when null or an empty string, so a bean without a value here emits
     * no dProjectID key at all.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String dProjectID;
    /**
     * For this Integer, NON_EMPTY drops the property when it is null. The String overload of its
     * setter never stores null, so the field stays null on a fresh bean until a conversion
     * succeeds.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Integer dIsCollaboration;

    public BigInteger getdWfID() {
        return dWfID;
    }

    public String getdWfName() {
        return dWfName;
    }

    public String getdWfDescription() {
        return dWfDescription;
    }

    public String getdCompletionDate() {
        return dCompletionDate;
    }

    public String getdSecurityGroup() {
        return dSecurityGroup;
    }

    public String getdWfStatus() {
        return dWfStatus;
    }

    public String getdWfType() {
        return dWfType;
    }

    public String getdProjectID() {
        return dProjectID;
    }

    public Integer getdIsCollaboration() {
        return dIsCollaboration;
    }

    public void setdWfID(BigInteger dWfID) {
        this.dWfID = dWfID;
    }

    /**
     * Stores the formatToBigInteger result unconditionally, so a null result clears an id set
     * earlier. This differs from setdIsCollaboration(String), which keeps the old value.
     */
    public void setdWfID(String dWfID) {
        setdWfID(
            RestImplementationUtils.formatToBigInteger(dWfID)
        );
    }

    public void setdWfName(String dWfName) {
        this.dWfName = dWfName;
    }

    public void setdWfNameNullIfEmpty(String dWfName) {
        setdWfName(
            RestImplementationUtils.formatEmptyStringToNull(dWfName)
        );
    }

    public void setdWfDescription(String dWfDescription) {
        this.dWfDescription = dWfDescription;
    }

    public void setdWfDescriptionNullIfEmpty(String dWfDescription) {
        setdWfDescription(
            RestImplementationUtils.formatEmptyStringToNull(dWfDescription)
        );
    }

    /**
     * Uses the same order as the other timestamp setters here: formatISO8601DateIgnoreError first,
     * then formatEmptyStringToNull on its result. No setter in this class stores the raw date
     * string.
     */
    public void setdCompletionDate(String dCompletionDate) {
        this.dCompletionDate = RestImplementationUtils.
                                formatEmptyStringToNull(
                                    RestImplementationUtils.
                                        formatISO8601DateIgnoreError(dCompletionDate)
                                );
    }

    public void setdSecurityGroup(String dSecurityGroup) {
        this.dSecurityGroup = dSecurityGroup;
    }

    public void setdSecurityGroupNullIfEmpty(String dSecurityGroup) {
        setdSecurityGroup(
            RestImplementationUtils.formatEmptyStringToNull(dSecurityGroup)
        );
    }

    public void setdWfStatus(String dWfStatus) {
        this.dWfStatus = dWfStatus;
    }

    public void setdWfStatusNullIfEmpty(String dWfStatus) {
        setdWfStatus(
            RestImplementationUtils.formatEmptyStringToNull(dWfStatus)
        );
    }

    public void setdWfType(String dWfType) {
        this.dWfType = dWfType;
    }

    public void setdWfTypeNullIfEmpty(String dWfType) {
        setdWfType(
            RestImplementationUtils.formatEmptyStringToNull(dWfType)
        );
    }

    public void setdProjectID(String dProjectID) {
        this.dProjectID = dProjectID;
    }
    

    public void setdProjectIDNullIfEmpty(String dProjectID) {
        setdProjectID(
            RestImplementationUtils.formatEmptyStringToNull(dProjectID)
        );
    }

    public void setdIsCollaboration(Integer dIsCollaboration) {
        this.dIsCollaboration = dIsCollaboration;
    }

    /**
     * A null result from formatToInt is ignored, so the field keeps its previous value instead of
     * being overwritten. Example: after setdIsCollaboration(Integer.valueOf(1)), a String call for
     * which formatToInt returns null leaves the field at 1.
     */
    public void setdIsCollaboration(String dIsCollaboration) {
        Integer isCollaborationVal  = RestImplementationUtils.
                                        formatToInt(dIsCollaboration);
        if(isCollaborationVal != null)
            setdIsCollaboration(isCollaborationVal);
    }
    
    /**
     * Returns a fixed release descriptor string; the argument is never read.
     */
    static public Object idcVersionInfo(Object iVarArg){
        return "releaseInfo=dev,"
             + "releaseRevision=$Rev: 173117 $";
    }

}
