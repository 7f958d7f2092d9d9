/*
 * Carries a document's workflow state: the workflow id, document name, state and computed strings,
 * current step id, directory, and an optional collaboration name, plus an open map for any other
 * columns. Jackson's JsonAnyGetter exposes the map, so its entries are written as top-level JSON
 * properties beside the named ones. JsonAnySetter routes unrecognized incoming properties into the
 * same map. Callers filling the bean from typed rows use the three-argument set, which formats the
 * raw string by its FieldInfo before storing it there.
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

public class WorkflowDocumentBean {

    private BigInteger dWfID;
    private String dDocName;
    private String dWfDocState;
    private String dWfComputed;
    private BigInteger dWfCurrentStepID;
    private String dWfDirectory;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String dClbraName;
    /**
     * Created at construction so set never meets a null map. HashMap keeps no insertion order, so
     * the extra properties are written in the map's iteration order.
     */
    private Map<String, Object> values = new HashMap<>();

    public BigInteger getdWfID() {
        return dWfID;
    }

    public String getdDocName() {
        return dDocName;
    }

    public String getdWfDocState() {
        return dWfDocState;
    }

    public String getdWfComputed() {
        return dWfComputed;
    }

    public BigInteger getdWfCurrentStepID() {
        return dWfCurrentStepID;
    }

    public String getdWfDirectory() {
        return dWfDirectory;
    }

    public String getdClbraName() {
        return dClbraName;
    }

    @JsonAnyGetter
    public Map<String, Object> getValues() {
        return this.values;
    }

    public void setdWfID(BigInteger dWfID) {
        this.dWfID = dWfID;
    }
    
    /**
     * Stores the formatToBigInteger result even when it is null, whereas
     * setdWfCurrentStepID(String) below skips a null result.
     */
    public void setdWfID(String dWfID) {
        setdWfID(
            RestImplementationUtils.formatToBigInteger(dWfID)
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

    public void setdWfDocState(String dWfDocState) {
        this.dWfDocState = dWfDocState;
    }

    public void setdWfDocStateNullIfEmpty(String dWfDocState) {
        setdWfDocState(
            RestImplementationUtils.formatEmptyStringToNull(dWfDocState)
        );
    }

    public void setdWfComputed(String dWfComputed) {
        this.dWfComputed = dWfComputed;
    }

    public void setdWfComputedNullIfEmpty(String dWfComputed) {
        setdWfComputed(
            RestImplementationUtils.formatEmptyStringToNull(dWfComputed)
        );
    }

    public void setdWfCurrentStepID(BigInteger dWfCurrentStepID) {
        this.dWfCurrentStepID = dWfCurrentStepID;
    }

    /**
     * Skips a null conversion result so it cannot erase a step id set earlier through either
     * overload.
     */
    public void setdWfCurrentStepID(String dWfCurrentStepID) {
        BigInteger dWfCurrentStepIDVal  
            = RestImplementationUtils.formatToBigInteger(dWfCurrentStepID);
        if(dWfCurrentStepIDVal != null)
            setdWfCurrentStepID(dWfCurrentStepIDVal);
    }

    public void setdWfDirectory(String dWfDirectory) {
        this.dWfDirectory = dWfDirectory;
    }

    public void setdWfDirectoryNullIfEmpty(String dWfDirectory) {
        setdWfDirectory(
            RestImplementationUtils.formatEmptyStringToNull(dWfDirectory)
        );
    }

    public void setdClbraName(String dClbraName) {
        this.dClbraName = dClbraName;
    }

    public void setdClbraNameNullIfEmpty(String dClbraName) {
        setdClbraName(
            RestImplementationUtils.formatEmptyStringToNull(dClbraName)
        );
    }

    @JsonAnySetter
    public void set(String key, Object value) {
        this.values.put(key, value);
    }

    /**
     * Converts origVal with formatValue using the column's FieldInfo, then stores it through the
     * one-argument set, so every extra value lands in the same map.
     */
    public void set(String key, String origVal, FieldInfo fi) {
        set(key, RestImplementationUtils.formatValue(fi, origVal));
    }
    
    /**
     * Returns a fixed release descriptor string; the argument is never read.
     */
    static public Object idcVersionInfo(Object iVarArg){
        return "releaseInfo=dev,"
             + "releaseRevision=$Rev: 174174 $";
    }

}
