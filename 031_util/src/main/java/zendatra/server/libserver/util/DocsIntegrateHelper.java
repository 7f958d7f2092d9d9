/*
 * Uses reflection to find a static map of class-loader configurations, so that code outside the
 * content server can reach that server's class loader. The static initializer reads the public
 * static m_configurations field once. isDocumentsApplication caches whether that map exists and
 * JRF.isDocuments() holds. getIdcClassLoader runs that check first, then scans the map for the
 * entry whose WebKey matches /cs/ and caches the class loader of that entry's IntegrateWrapper.
 * The instance fields hold separate reflection state for an activity processor.
 */
package zendatra.server.libserver.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * helper class to capture the needed states and methods for the Documents integration
 */
public class DocsIntegrateHelper {
    protected static final String s_ContentServerContextRoot = "/cs/";

    // if executing in JRF, retrieve an IdcClassLoader reflectively.
    protected static Class s_reflectedIdcClassLoaderConfigurationsClass = null;
    protected static Map<String, Map> s_reflectedConfigurationsMap = null;
    protected static ClassLoader s_idcClassLoader = null;

    /**
     * Tri-state cache: null until isDocumentsApplication first runs, then fixed for the life of
     * the class.
     */
    private static Boolean s_isDocuments = null;

    static {
        try {
            // Any failure, such as the class being absent or the field not public, is swallowed
            // and leaves the map null, which makes isDocumentsApplication return false.
            s_reflectedIdcClassLoaderConfigurationsClass = Class.forName("zendatra.loader.IdcClassLoaderConfigurations");
            Field f = s_reflectedIdcClassLoaderConfigurationsClass.getField("m_configurations");
            if (f != null && Modifier.isStatic(f.getModifiers())) {
                Object o = f.get(null);
                // Check if object is a Map
                if (o != null && o instanceof Map) {
                    s_reflectedConfigurationsMap = (Map<String, Map>)o;
                }
            }
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * returns true if the IdcClassLoader configurations were found and JRF reports a Documents environment.
     */
    public static boolean isDocumentsApplication() {
        if (s_isDocuments == null) {
            // The map check comes first, so JRF.isDocuments() is never called when the reflective
            // lookup failed.
            s_isDocuments = (s_reflectedConfigurationsMap != null && JRF.isDocuments()) ? Boolean.TRUE : Boolean.FALSE;
        }
        return s_isDocuments;
    }

    /**
     * in Documents environment, returns the IdcClassLoader of the content server application (/cs/)
     * if not in Documents, returns null.
     */
    public static ClassLoader getIdcClassLoader() {
        if (s_idcClassLoader == null && isDocumentsApplication()) {
            Object wrapper = getIntegrateWrapper(s_ContentServerContextRoot);
            if (wrapper != null) {
                // If no entry matches, the field stays null and the lookup is retried on the next
                // call.
                s_idcClassLoader = wrapper.getClass().getClassLoader();
            }
        }
        return s_idcClassLoader;
    }

    private static Object getIntegrateWrapper(String webKey) {
        String strippedWebKey = stripWebKey(webKey);
        // Only reached after isDocumentsApplication returned true, which guarantees the map is
        // non-null; the first matching entry wins.
        for (String key : s_reflectedConfigurationsMap.keySet()) {
            Map config = s_reflectedConfigurationsMap.get(key);
            String configWebKey = (String)config.get("WebKey");
            String strippedConfigWebKey = stripWebKey(configWebKey);
            // A null WebKey strips to null and equalsIgnoreCase(null) is false, so such entries
            // are skipped; "/cs/" and "CS" both compare as "cs".
            if (strippedWebKey.equalsIgnoreCase(strippedConfigWebKey)) {
                return config.get("IntegrateWrapper");
            }
        }
        return null;
    }

    private static String stripWebKey(String webKey) {
        if (webKey == null) {
            return null;
        }
        int startIndex = webKey.startsWith("/") ? 1 : 0;
        int endIndex = webKey.endsWith("/") ? webKey.length() - 1 : webKey.length();
        // Guards the single-slash key: for "/" start is 1 and end is 0, so the result is empty
        // instead of a substring exception.
        if (startIndex > endIndex) {
            return "";
        } else {
            return webKey.substring(startIndex, endIndex);
        }
    }

    /*
     * Reflection state for launching the Activity Processor from non-idoc jars and using its apis.
     */
    boolean m_reflectedProcessorInitCompleted = false;
    public Class m_reflectedActivityProcessorClass = null;
    public Object m_reflectedActivityProcessorInstance = null;
}
