/*
 * Holds, in one process-wide static map, whether each source is enabled for each service, so
 * callers can tell a known-disabled source from one never looked up. Readers go through
 * getSourceMap, which creates an empty inner map for a service on first touch, so even a read adds
 * an entry. Writers that change single entries are synchronized on the class. Clearing a service
 * drops its whole inner map, and the next lookup starts from an empty one.
 */
package com.oracle.smartcontent.source;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

class SmartContentSourceCache {

    private static final Map<SmartContentServiceType, Map<String, Boolean>> serviceToSourceMap = new HashMap<>();

    public synchronized static boolean isSourceCachedForService(SmartContentServiceType service, String source) {
        Map<String, Boolean> sourceMap = getSourceMap(service);
        return sourceMap.containsKey(source);
    }

    public synchronized static boolean isSourceEnabledForService(SmartContentServiceType service, String source) {
        Map<String, Boolean> sourceMap = getSourceMap(service);
        // A source absent from the map reads as disabled; use isSourceCachedForService to tell
        // that case apart.
        return sourceMap.getOrDefault(source, false);
    }

    public synchronized static Set<String> getEnabledSourcesForService(SmartContentServiceType service) {
        Map<String, Boolean> sourceMap = getSourceMap(service);
        return sourceMap.entrySet().stream().filter(Map.Entry::getValue).map(Map.Entry::getKey).collect(Collectors.toSet());
    }

    public synchronized static void upsertSourceForService(SmartContentServiceType service, String source, boolean isEnabled) {
        Map<String, Boolean> sourceMap = getSourceMap(service);
        sourceMap.put(source, isEnabled);
    }

    public synchronized static void deleteSourceForService(SmartContentServiceType service, String source) {
        Map<String, Boolean> sourceMap = getSourceMap(service);
        sourceMap.remove(source);
    }

    public synchronized static void deleteServicesForSource(String source) {
        serviceToSourceMap.forEach((k, v) -> v.remove(source));
    }

    public synchronized static void clearSourcesForService(SmartContentServiceType service) {
        serviceToSourceMap.remove(service);
    }

    private static Map<String, Boolean> getSourceMap(SmartContentServiceType service) {
        return serviceToSourceMap.computeIfAbsent(service, k -> new HashMap<>());
    }

    public static Object idcVersionInfo(Object object) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173164 $";
    }
}
