/*
 * Enumerates the services a content source can be switched on for, each carrying the string stored
 * in database rows and binder fields, and maps such strings back to constants.
 */
package com.oracle.smartcontent.source;

import java.util.HashMap;
import java.util.Map;

enum SmartContentServiceType   {

    TAGGING("TAGGING");

    private final String value;
    private SmartContentServiceType(final String v) {
        value = v;
    }

    public String getValue() {
        return value;
    }

    private static final Map<String, SmartContentServiceType> valueLookupMap = new HashMap<> ();

    static {
        for (SmartContentServiceType service : SmartContentServiceType.values()) {
            valueLookupMap.put(service.getValue(), service);
        }
    }

    /**
     * Exact, case-sensitive match; unknown or null input returns null.
     */
    public static SmartContentServiceType lookupByValue(String value) {
        return valueLookupMap.get(value);
    }

    public static Object idcVersionInfo(Object object) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173164 $";
    }
}
