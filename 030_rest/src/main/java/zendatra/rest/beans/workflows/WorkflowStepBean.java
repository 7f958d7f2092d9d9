/*
 * Describes one workflow step: its id, name, owning workflow id, description, type, several
 * numeric flags, a weight, and the user, token and alias strings. Numeric fields have a typed
 * setter plus a String overload that converts through RestImplementationUtils. The id overloads
 * store the conversion result unconditionally, while the Integer and Long overloads skip a null
 * result and keep the current value. String fields pair a raw setter with a NullIfEmpty variant
 * that delegates to it. Fields annotated JsonInclude NON_EMPTY are left out of serialized output
 * when null, or when empty for Strings.
 */
package zendatra.rest.beans.workflows;

import com.fasterxml.jackson.annotation.JsonInclude;

import zendatra.rest.RestImplementationUtils;

import java.math.BigInteger;

public class WorkflowStepBean {

    private BigInteger dWfStepID; //0
    private String dWfStepName; //1
    private BigInteger dWfID; //2
    private String dWfStepDescription; //3
    private String dWfStepType; //4
    private Integer dWfStepIsAll; //5
    /**
     * This is the only Integer field with the NON_EMPTY rule; dWfStepIsAll and dWfStepIsSignature
     * fall back to the mapper's default inclusion.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Integer dWfStepHasWeight; //6
    /**
     * Declared as Long rather than Integer, so its String overload uses formatToLong and the field
     * can hold values beyond the int range.
     */
    private Long dWfStepWeight; //7
    private Integer dWfStepIsSignature; //8
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String dUsers; //9
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String dHasTokens; //10
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String dAliases; //11
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String dAlias; //12
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String dAliasType; //13
    
    public BigInteger getdWfStepID() {
        return dWfStepID;
    }
     
    public String getdWfStepName() {
        return dWfStepName;
    }
     
    public BigInteger getdWfID() {
        return dWfID;
    }
     
    public String getdWfStepDescription() {
        return dWfStepDescription;
    }
     
    public String getdWfStepType() {
        return dWfStepType;
    }
     
    public Integer getdWfStepIsAll() {
        return dWfStepIsAll;
    }
     
    public Integer getdWfStepHasWeight() {
        return dWfStepHasWeight;
    }
     
    public Long getdWfStepWeight() {
        return dWfStepWeight;
    }
     
    public Integer getdWfStepIsSignature() {
        return dWfStepIsSignature;
    }
     
    public String getdUsers() {
        return dUsers;
    }
     
    public String getdHasTokens() {
        return dHasTokens;
    }
     
    public String getdAliases() {
        return dAliases;
    }
     
    public String getdAlias() {
        return dAlias;
    }
     
    public String getdAliasType() {
        return dAliasType;
    }
    
    public void setdWfStepID(BigInteger dWfStepID) {
        this.dWfStepID = dWfStepID;
    }
    
    /**
     * Stores the result unconditionally, so a null from formatToBigInteger clears a step id set
     * earlier.
     */
    public void setdWfStepID(String dWfStepID) {
        setdWfStepID(
            RestImplementationUtils.formatToBigInteger(dWfStepID)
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
    
    public void setdWfID(BigInteger dWfID) {
        this.dWfID = dWfID;
    }
    
    /**
     * Uses the same unconditional store as setdWfStepID(String), so this overload can also reset
     * the workflow id to null.
     */
    public void setdWfID(String dWfID) {
        setdWfID(
            RestImplementationUtils.formatToBigInteger(dWfID)
        );
    }

    public void setdWfStepDescription(String dWfStepDescription) {
        this.dWfStepDescription = dWfStepDescription;
    }
    
    public void setdWfStepDescriptionNullIfEmpty(String dWfStepDescription) {
        setdWfStepDescription(
            RestImplementationUtils.formatEmptyStringToNull(dWfStepDescription)
        );
    }
    
    public void setdWfStepType(String dWfStepType) {
        this.dWfStepType = dWfStepType;
    }
    
    public void setdWfStepTypeNullIfEmpty(String dWfStepType) {
        setdWfStepType(
            RestImplementationUtils.formatEmptyStringToNull(dWfStepType)
        );
    }
    
    public void setdWfStepIsAll(Integer dWfStepIsAll) {
        this.dWfStepIsAll = dWfStepIsAll;
    }
    
    /**
     * Keeps the previous value when formatToInt returns null. Example: after
     * setdWfStepIsAll(Integer.valueOf(1)), a later String call whose conversion gives null leaves
     * the field at 1.
     */
    public void setdWfStepIsAll(String dWfStepIsAll){
        Integer dWfStepIsAllVal = RestImplementationUtils.
                                        formatToInt(dWfStepIsAll);
        if(dWfStepIsAllVal != null)
            setdWfStepIsAll(dWfStepIsAllVal);
    }
    
    public void setdWfStepHasWeight(Integer dWfStepHasWeight) {
        this.dWfStepHasWeight = dWfStepHasWeight;
    }
    
    /**
     * Follows the null-skipping rule, so an unconverted String never clears the flag. Because the
     * field is NON_EMPTY, the flag shows in output only once a value is stored.
     */
    public void setdWfStepHasWeight(String dWfStepHasWeight) {
        Integer dWfStepHasWeightVal = RestImplementationUtils.
                                        formatToInt(dWfStepHasWeight);
        if(dWfStepHasWeightVal != null)
            setdWfStepHasWeight(dWfStepHasWeightVal);
    }
    
    public void setdWfStepWeight(Long dWfStepWeight) {
        this.dWfStepWeight = dWfStepWeight;
    }
    
    /**
     * Uses the same null-skipping rule as the Integer flags, but converts with formatToLong into
     * the Long field.
     */
    public void setdWfStepWeight(String dWfStepWeight) {
        Long dWfStepWeightVal = RestImplementationUtils.
                                    formatToLong(dWfStepWeight);
        if(dWfStepWeightVal != null)
            setdWfStepWeight(dWfStepWeightVal);
    }
    
    public void setdWfStepIsSignature(Integer dWfStepIsSignature) {
        this.dWfStepIsSignature = dWfStepIsSignature;
    }

    /**
     * Uses the same null-skipping rule: a null formatToInt result leaves dWfStepIsSignature
     * unchanged.
     */
    public void setdWfStepIsSignature(String dWfStepIsSignature) {
        Integer dWfStepIsSignatureVal = RestImplementationUtils.
                                            formatToInt(dWfStepIsSignature);
        if(dWfStepIsSignatureVal != null)
            setdWfStepIsSignature(dWfStepIsSignatureVal);
    }

    public void setdUsers(String dUsers) {
        this.dUsers = dUsers;
    }
    
    /**
     * Delegates to setdUsers so the raw setter remains the only writer. With NON_EMPTY, a stored
     * null removes dUsers from the output.
     */
    public void setdUsersNullIfEmpty(String dUsers) {
        setdUsers(
            RestImplementationUtils.
                formatEmptyStringToNull(dUsers)
        );
    }
    
    public void setdHasTokens(String dHasTokens) {
        this.dHasTokens = dHasTokens;
    }
    
    public void setdHasTokensNullIfEmpty(String dHasTokens) {
        setdHasTokens(
            RestImplementationUtils.
                formatEmptyStringToNull(dHasTokens)
        );
    }
    
    public void setdAliases(String dAliases) {
        this.dAliases = dAliases;
    }
    
    /**
     * Delegates to setdAliases. A null result keeps dAliases out of the JSON through its NON_EMPTY
     * rule, as with the other alias fields.
     */
    public void setdAliasesNullIfEmpty(String dAliases) {
        setdAliases(
            RestImplementationUtils.
                formatEmptyStringToNull(dAliases)
        );
    }
    
    public void setdAlias(String dAlias) {
        this.dAlias = dAlias;
    }
    
    public void setdAliasNullIfEmpty(String dAlias) {
        setdAlias(
            RestImplementationUtils.formatEmptyStringToNull(dAlias)
        );
    }
    
    public void setdAliasType(String dAliasType) {
        this.dAliasType = dAliasType;
    }
    
    public void setdAliasTypeNullIfEmpty(String dAliasType) {
        setdAliasType(
            RestImplementationUtils.formatEmptyStringToNull(dAliasType)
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
