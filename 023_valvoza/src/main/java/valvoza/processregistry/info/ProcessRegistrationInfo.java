/*
 * Holds one registered process: its id, definition, application and process names, provider type,
 * registration date and an ordered set of triggers. The manager fills it from query rows and adds
 * triggers one at a time. getAttributeNames and getAttributeValues flatten it into a fixed
 * eight-column row, in which only the first trigger appears.
 */
package valvoza.processregistry.info;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import valvoza.enums.ValvoZaProviderType;

public class ProcessRegistrationInfo {


    private String PRID;
    private String processDefinitionId;
    private String applicationName;
    private String processName;
    private ValvoZaProviderType providerType;
    /**
     * Stays null until addTriggerAttribute or setTriggerAttributes is called, so readers must
     * check for null.
     */
    private Set<TriggerAttributeInfo> triggerAttributes;
    private Date registeredDate;

    public String getPRID() {
        return PRID;
    }

    public void setPRID(final String PRID) {
        this.PRID = PRID;
    }

    public String getProcessDefinitionId() {
        return processDefinitionId;
    }

    public void setProcessDefinitionId(final String processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(final String applicationName) {
        this.applicationName = applicationName;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(final String processName) {
        this.processName = processName;
    }

    public ValvoZaProviderType getProviderType() {
        return providerType;
    }

    public void setProviderType(final ValvoZaProviderType providerType) {
        this.providerType = providerType;
    }

    public Set<TriggerAttributeInfo> getTriggerAttributes() {
        return triggerAttributes;
    }

    /**
     * Creates a LinkedHashSet on first use, so triggers keep the order in which they were added
     * and getAttributeValues picks the earliest one.
     */
    public void addTriggerAttribute(final TriggerAttributeInfo triggerAttributeInfo) {
        if (triggerAttributes == null) {
            triggerAttributes = new LinkedHashSet<TriggerAttributeInfo>();
        }
        triggerAttributes.add(triggerAttributeInfo);
    }

    /**
     * Stores the given set itself, so later changes made by the caller show up here; it also
     * replaces any set built by addTriggerAttribute.
     */
    public void setTriggerAttributes(final Set<TriggerAttributeInfo> triggerAttributes) {
        this.triggerAttributes = triggerAttributes;
    }

    public Date getRegisteredDate() {
        return registeredDate;
    }

    public void setRegisteredDate(final Date registeredDate) {
        this.registeredDate = registeredDate;
    }

    @Override
    public String toString() {
        return "ProcessRegistrationInfo{" +
                "PRID=" + PRID +
                ", processDefinitionID='" + processDefinitionId + '\'' +
                ", applicationName='" + applicationName + '\'' +
                ", processName='" + processName + '\'' +
                ", providerType=" + providerType +
                '}';
    }


    /**
     * The names must stay in the same order as the values from getAttributeValues, one for each of
     * the eight positions.
     */
    public static String[] getAttributeNames() {
        return new String[]{"PRID", "processDefinitionID", "applicationName", "processName", "providerType", "registeredDate", "triggerType", "triggerName"};

    }

    /**
     * Takes only the first trigger in set order. With triggers (1, a) then (1, b), the last two
     * values are "1" and "a"; with no triggers, both are null.
     */
    public Vector<Object> getAttributeValues() {

        TriggerAttributeInfo firstTrigger = null;
        if(getTriggerAttributes()!=null && !getTriggerAttributes().isEmpty()) {
             firstTrigger = getTriggerAttributes().iterator().next();
        }
        return new Vector<Object>(Arrays.asList(new Serializable[]{this.PRID, this.processDefinitionId, this.applicationName, this.processName, this.providerType, this.registeredDate, firstTrigger !=null?firstTrigger.type.getId():null, firstTrigger!=null?firstTrigger.name:null}));
    }

    public static Object idcVersionInfo(final Object arg) {
        return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
    }
}
