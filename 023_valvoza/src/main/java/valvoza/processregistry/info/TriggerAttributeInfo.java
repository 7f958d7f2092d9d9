/*
 * One trigger of a registered process: its type (a document profile) and name (the profile's
 * name). Two triggers are equal when type and name are, so sets of triggers can be searched.
 * getAttributeNames and getAttributeValues give it as a result-set row.
 */
package valvoza.processregistry.info;

import java.util.Objects;
import java.util.Vector;

import valvoza.processregistry.enums.TriggerType;

public class TriggerAttributeInfo {

    TriggerType type;
    String name;

    public TriggerAttributeInfo(final TriggerType type, final String name) {
        this.type = type;
        this.name = name;
    }

    public TriggerType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public static String[] getAttributeNames() {
        return new String[]{"triggerType", "triggerName"};
    }

    public Vector<Object> getAttributeValues() {
        Vector<Object> values = new Vector<>();
        values.add(type != null ? type.getId() : null);
        values.add(name);
        return values;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof TriggerAttributeInfo && ((TriggerAttributeInfo) other).type == type
                && Objects.equals(((TriggerAttributeInfo) other).name, name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name);
    }

    @Override
    public String toString() {
        return "TriggerAttributeInfo{type=" + type + ", name='" + name + "'}";
    }
}
