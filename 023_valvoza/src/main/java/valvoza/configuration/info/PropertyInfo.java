/*
 * Holds one configuration property's seven attributes in final fields. A changed value is made
 * with copyWithValue, which returns a new object and leaves the original untouched.
 * getAttributeNames and getAttributeValues give the column names and one row of values in matching
 * order, and ProcessConfigurationService uses them to build a result set.
 */
package valvoza.configuration.info;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

/**
 * <p>
 * Represents all the configuration attributes available for a property.<br>
 * This is an entity bean that cannot be modified once it has been created.
 * </p>
 */
public class PropertyInfo {

    private final String type;
    private final String name;
    private final String value;
    private final String displayName;
    private final String description;
    private final boolean isEditable;
    /**
     * When true, the property is left out of the service's result set. It has no effect on reads
     * through the managers.
     */
    private final boolean isHidden;

    /**
     * Constructor that sets all the properties of this object. Parameters have self explanatory names.
     */
    public PropertyInfo(final String type, final String name, final String value,
            final String displayName, final String description, final boolean isEditable,
            final boolean isHidden) {

        this.type = type;
        this.name = name;
        this.value = value;
        this.displayName = displayName;
        this.description = description;
        this.isEditable = isEditable;
        this.isHidden = isHidden;
    }

    public String getType() {

        return type;
    }

    public String getName() {

        return name;
    }

    public String getValue() {

        return value;
    }

    public String getDisplayName() {

        return displayName;
    }

    public String getDescription() {

        return description;
    }

    public boolean isEditable() {

        return isEditable;
    }

    /**
     * Hidden properties should not be returned or exposed.
     */
    public boolean isHidden() {

        return isHidden;
    }

    /**
     * A convenience method to copy an object but set a different value.
     * @param value The new value.
     * @return New property info object with the given value.
     */
    public PropertyInfo copyWithValue(final String value) {

        // Lays an override over a default: every attribute except the value is carried over from
        // this object.
        return new PropertyInfo(type, name, value, displayName, description, isEditable, isHidden);
    }

    public Vector<Object> getAttributeValues() {

        // The order here must match getAttributeNames position by position. The booleans are boxed
        // so that all seven values fit one Serializable array.
        return new Vector<>(Arrays.asList(new Serializable[] { type, name, value, displayName, description,
                Boolean.valueOf(isEditable), Boolean.valueOf(isHidden) }));
    }

    public static String[] getAttributeNames() {

        // Builds a fresh array on each call, so a caller may change it without affecting other
        // callers.
        return new String[] { "type", "name", "value", "displayName", "description", "isEditable", "isHidden" };
    }

    /*-IDOC-PUBLISH-BEGIN-IGNORE-*/
    public static Object idcVersionInfo(Object o) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
    }
    /*-IDOC-PUBLISH-END-IGNORE-*/
}
