/*
 * Maps trigger type ids to enum constants. Each constant carries a string id and a value, and a
 * static map built once from values() lets lookupByID turn a stored id back into a constant.
 */
package valvoza.processregistry.enums;

import java.util.HashMap;
import java.util.Map;

public enum TriggerType {
    PROFILE("1", "profile");
    private final String Id;
    private final String value;

    TriggerType(final String Id, final String value) {
        this.Id = Id;
        this.value = value;
    }

    public String getId() {
        return Id;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns null for any id that is not in the map, including null.
     */
    public static TriggerType lookupByID(final String Id) {
        return triggerMap.get(Id);
    }

    private static final Map<String, TriggerType> triggerMap = new HashMap<String, TriggerType>();

    static {
        for (final TriggerType triggerType : TriggerType.values()) {
            triggerMap.put(triggerType.getId(), triggerType);
        }
    }

    public static Object idcVersionInfo(final Object arg) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
    }

}
