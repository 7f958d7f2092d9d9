/*
 * Represents one queued workflow item: the user, document name and id, workflow id and name, step
 * name, queue action state, entry and last-action timestamps, a message, and an optional favorite
 * flag, plus an open map for further columns. Plain string fields have raw and NullIfEmpty
 * setters. The id fields accept a BigInteger or a String converted by formatToBigInteger. Both
 * timestamps are always normalized by formatISO8601DateIgnoreError and then
 * formatEmptyStringToNull. Jackson's JsonAnyGetter flattens the values map into the top level of
 * the output, and JsonAnySetter fills it from unknown input properties.
 */
package zendatra.rest.beans.workflows;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonInclude;

import zendatra.data.FieldInfo;
import zendatra.rest.RestImplementationUtils;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class WorkflowInQueueBean {

    private String dUser;
    private String dDocName;
    private BigInteger dID;
    private BigInteger dWfID;
    private String dWfName;
    private String dWfStepName;
    /**
     * The accessors are getDwfQueueActionState and setdwfQueueActionState, and Jackson derives the
     * same property name, dwfQueueActionState, from both. Renaming either one would break the
     * pairing; the two timestamp fields below follow the same pattern.
     */
    private String dwfQueueActionState;
    private String dwfQueueEnterTs;
    private String dwfQueueLastActionTs;
    private String wfMessage;
    /**
     * NON_EMPTY drops the flag from output while it is null. It stays null until a typed set or a
     * successful String conversion.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Integer fIsFavorite;
    /**
     * Created at construction so set never meets a null map. Extra properties are written in
     * HashMap iteration order.
     */
    private Map<String, Object> values = new HashMap<>();
 
    public String getdUser() {
        return dUser;
    }
     
    public String getdDocName() {
        return dDocName;
    }
     
    public BigInteger getdID() {
        return dID;
    }
     
    public BigInteger getdWfID() {
        return dWfID;
    }
     
    public String getdWfName() {
        return dWfName;
    }
     
    public String getdWfStepName() {
        return dWfStepName;
    }
     
    public String getDwfQueueActionState() {
        return dwfQueueActionState;
    }
     
    public String getDwfQueueEnterTs() {
        return dwfQueueEnterTs;
    }
     
    public String getDwfQueueLastActionTs() {
        return dwfQueueLastActionTs;
    }
     
    public String getWfMessage() {
        return wfMessage;
    }
     
    public Integer getfIsFavorite() {
        return fIsFavorite;
    }

    @JsonAnyGetter
    public Map<String, Object> getValues() {
        return this.values;
    }

    public void setdUser(String dUser) {
        this.dUser = dUser;
    }
     
    public void setdUserNullIfEmpty(String dUser) {
        setdUser(
            RestImplementationUtils.formatEmptyStringToNull(dUser)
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
    
    public void setdID(BigInteger dID) {
        this.dID = dID;
    }
      
    /**
     * Stores whatever formatToBigInteger returns, null included, so a String that converts to null
     * clears an id set earlier.
     */
    public void setdID(String dID) {
        setdID(
            RestImplementationUtils.formatToBigInteger(dID)
        );
    }
    
    public void setdWfID(BigInteger dWfID) {
        this.dWfID = dWfID;
    }
    
    /**
     * Uses the same unconditional store as setdID(String).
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
    
    public void setdWfStepName(String dWfStepName) {
        this.dWfStepName = dWfStepName;
    }
    
    public void setdWfStepNameNullIfEmpty(String dWfStepName) {
        setdWfStepName(
            RestImplementationUtils.formatEmptyStringToNull(dWfStepName)
        );
    }
    
    public void setdwfQueueActionState(String dwfQueueActionState) {
        this.dwfQueueActionState = dwfQueueActionState;
    }
    
    public void setdwfQueueActionStateNullIfEmpty(String dwfQueueActionState) {
        setdwfQueueActionState(
            RestImplementationUtils.formatEmptyStringToNull(dwfQueueActionState)
        );
    }
    
    /**
     * The formatter runs before the empty-to-null step, and no raw setter exists, so this field
     * only ever holds the helpers' output.
     */
    public void setdwfQueueEnterTs(String dwfQueueEnterTs) {
        this.dwfQueueEnterTs = RestImplementationUtils.
                                formatEmptyStringToNull(
                                    RestImplementationUtils.
                                        formatISO8601DateIgnoreError(dwfQueueEnterTs)
                                );
    }
    
    /**
     * Uses the same two-step normalization as the enter timestamp, in the same order.
     */
    public void setdwfQueueLastActionTs(String dwfQueueLastActionTs) {
        this.dwfQueueLastActionTs = RestImplementationUtils.
                                        formatEmptyStringToNull(
                                            RestImplementationUtils.
                                            formatISO8601DateIgnoreError(dwfQueueLastActionTs)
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

    @JsonAnySetter
    public void set(String key, Object value) {
        this.values.put(key, value);
    }

    /**
     * Formats origVal by its FieldInfo with formatValue, then stores it in the values map through
     * the one-argument set.
     */
    public void set(String key, String origVal, FieldInfo fi) {
        set(key, RestImplementationUtils.formatValue(fi, origVal));
    }

    public void setfIsFavorite(Integer fIsFavorite) {
        this.fIsFavorite = fIsFavorite;
    }

    /**
     * Ignores a null formatToInt result, keeping the current value. Example: after
     * setfIsFavorite(Integer.valueOf(1)), a String call that converts to null leaves the field at
     * 1.
     */
    public void setfIsFavorite(String fIsFavorite) {
        Integer fIsFavoriteVal  = RestImplementationUtils.
                                        formatToInt(fIsFavorite);
        if(fIsFavoriteVal != null)
            setfIsFavorite(fIsFavoriteVal);
    }
    
    /**
     * Returns a fixed release descriptor string; the argument is never read.
     */
    static public Object idcVersionInfo(Object iVarArg){
        return "releaseInfo=dev,"
             + "releaseRevision=$Rev: 173117 $";
    }
}
