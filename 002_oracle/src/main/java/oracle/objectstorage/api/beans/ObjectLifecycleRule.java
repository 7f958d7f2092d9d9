/*
 * Describes one lifecycle rule and serialises it to JSON with javax.json. The typed constructors
 * take ApiConstants enums and store their name() strings, while the setters accept raw strings, so
 * the JSON carries whatever text was stored, unchecked. buildLifecyclePolicyRule always writes
 * action, isEnabled, name, timeAmount and timeUnit. It writes objectNameFilter and target only
 * when they are set, and the filter is nested as the JSON built by ObjectNameFilter.
 */
package oracle.objectstorage.api.beans;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import oracle.objectstorage.api.ApiConstants;

public class ObjectLifecycleRule {

    private String name;
    private String action;
    private int timeAmount;
    private String timeUnit;
    private boolean isEnabled;
    private String target;
    private ObjectNameFilter objectNameFilter;

    /**
     * Leaves action, name and timeUnit null, isEnabled false and timeAmount 0. Building before
     * those strings are set throws NullPointerException from JsonObjectBuilder.add.
     */
    public ObjectLifecycleRule(){

    }

    // constructor without target
    public ObjectLifecycleRule(ApiConstants.LifeycleAction action, boolean isEnabled, String name,
                               ObjectNameFilter objectNameFilter, int timeAmount, ApiConstants.Timeunit timeUnit) {
        // Passes null for target, so buildLifecyclePolicyRule leaves the target key out.
        this(action, isEnabled, name, objectNameFilter, null, timeAmount, timeUnit);
    }

    public ObjectLifecycleRule(ApiConstants.LifeycleAction action, boolean isEnabled, String name, ObjectNameFilter objectNameFilter, String target, 
            int timeAmount, ApiConstants.Timeunit timeUnit) {
        // Stores the enum constant's name, not the enum itself. A null action or timeUnit throws
        // NullPointerException here, inside the constructor.
        this.action = action.name();
        this.isEnabled = isEnabled;
        this.name = name;
        this.objectNameFilter = objectNameFilter;
        this.target = target;
        this.timeAmount = timeAmount;
        this.timeUnit = timeUnit.name();
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public void setAction(String action){
        this.action = action;
    }

    public String getAction(){
        return action;
    }

    public void setTarget(String target){
        this.target = target;
    }

    public String getTarget(){
        return target;
    }

    /**
     * No range check: zero or negative amounts are stored and written to the JSON unchanged.
     */
    public void setTimeAmount(int timeAmount){
        this.timeAmount = timeAmount;
    }

    public int getTimeAmount(){
        return timeAmount;
    }

    public void setTimeUnit(String timeUnit){
        this.timeUnit = timeUnit;
    }

    public String getTimeUnit(){
        return timeUnit;
    }

    public void setIsEnabled(boolean isEnabled){
        this.isEnabled = isEnabled;
    }

    public boolean getIsEnabled(){
        return isEnabled;
    }

    public void setObjectNameFilter(ObjectNameFilter objectNameFilter){
        this.objectNameFilter = objectNameFilter;
    }

    public ObjectNameFilter getObjectNameFilter(){
        return objectNameFilter;
    }


    public JsonObject buildLifecyclePolicyRule() {

        JsonObjectBuilder builder = Json.createObjectBuilder();

        builder.add(ObjectLifecycleRule.ACTION_BEAN_FIELD, action);
        // This is written as a JSON boolean; timeAmount below is written as a JSON number.
        builder.add(ObjectLifecycleRule.IS_ENABLED_BEAN_FIELD, isEnabled);
        builder.add(ObjectLifecycleRule.NAME_BEAN_FIELD, name);

        if (objectNameFilter != null) {
            // Nests the filter's own JsonObject. A null filter omits the key, rather than writing
            // a JSON null.
            builder.add(ObjectLifecycleRule.OBJECTNAMEFILTER_BEAN_FIELD, objectNameFilter.buildLifecyclePolicyObjectNameFilter());
        }
        if (target != null) {
            builder.add(ObjectLifecycleRule.TARGET_BEAN_FIELD, target);
        }
        builder.add(ObjectLifecycleRule.TIMEAMOUNT_BEAN_FIELD, timeAmount);
        builder.add(ObjectLifecycleRule.TIMEUNIT_BEAN_FIELD, timeUnit);

        return builder.build();
    }

    @Override
    public String toString() {
        // objectNameFilter is printed through its own toString, or as "null" when unset.
        return String.format("ObjectLifecycleRule details:\n\tname : %s\n\taction : %s\n\ttarget : %s\n\ttimeAmount : %d\n\ttimeUnit : %s\n\tisEnabled : %b\n\tobjectNameFilter : %s", name, action, target, timeAmount, timeUnit, isEnabled, objectNameFilter);
    }

    // JSON field names
    private static final String NAME_BEAN_FIELD = "name";
    /**
     * These key names are used only by buildLifecyclePolicyRule; changing one changes the JSON key
     * that is produced.
     */
    private static final String ACTION_BEAN_FIELD = "action";
    private static final String TARGET_BEAN_FIELD = "target";
    private static final String TIMEAMOUNT_BEAN_FIELD = "timeAmount";
    private static final String TIMEUNIT_BEAN_FIELD = "timeUnit";
    private static final String IS_ENABLED_BEAN_FIELD = "isEnabled";
    private static final String OBJECTNAMEFILTER_BEAN_FIELD = "objectNameFilter";

}
