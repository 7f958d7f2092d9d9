/*
 * Caches AI chat settings in a static Properties object, read from the QSmartContentConfigurations
 * query for config group AICHAT. The first getInstance call builds the singleton and loads the
 * cache from the system workspace. refreshCache reloads into the same static object from a
 * workspace the caller supplies, and getProperty reads from it. Only a fixed set of setting names
 * is kept, and the loader releases the workspace connection it was given.
 */
package com.oracle.smartcontent.opensearch.utils;

import zendatra.common.Report;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;

import java.util.Properties;

public class AIPropertiesManager {

    private static AIPropertiesManager instance;
    /**
     * Static and shared by all callers; a reload only adds or overwrites keys, so a setting
     * removed from the table stays cached.
     */
    private static Properties properties;

    private AIPropertiesManager() {
        properties = new Properties();
        Workspace ws = WorkspaceUtils.getWorkspace("system");
        // Without a system workspace the cache stays empty and getProperty returns null for every
        // key.
        if (ws != null) {
        	loadPropertiesFromDatabase(ws);
        }
    }

    public static synchronized AIPropertiesManager getInstance(){
        if (instance == null){
            instance = new AIPropertiesManager();
        }
        return instance;
    }

    private static void loadPropertiesFromDatabase(Workspace ws) {
        DataBinder binder = new DataBinder();
        binder.putLocal("dConfigGroup", "AICHAT");
        // Covers refreshCache running before any getInstance call; the first getInstance
        // afterwards replaces this object with a fresh load.
        if (properties == null) {
        	properties = new Properties();
        }
        ResultSet rset = null;
        try {
            rset = ws.createResultSet("QSmartContentConfigurations", binder);
            if ((rset != null) && (!rset.isEmpty())) {
            	rset.first();
            	while (rset.isRowPresent()) {
            		String name = rset.getStringValueByName("dConfigName");
                    // Names are matched ignoring case and stored under the canonical spelling,
                    // so a row named llmmodel is found by getProperty("LLMModel").
                    String canonical = canonicalName(name);
                    if (canonical != null) {
            			String value = rset.getStringValueByName("dConfigValue");
                        if (value != null) {
                        	// Add property to the Properties object
                            properties.setProperty(canonical, value);
                        }
            		}
            		rset.next();
				}
            }
        } catch (DataException e) {
        	// On a query failure the values loaded so far stay in place and the error is only
        	// logged.
        	Report.error("smartcontent", "Exception while storing properties ", e);
		} finally {
			if (null != ws) {
				// The connection is released on every path, including for the workspace passed to
				// refreshCache.
				ws.releaseConnection();
			}
		}
    }

    /**
     * The canonical spelling of a setting this manager loads, matched ignoring case; null for any
     * other name.
     */
    private static String canonicalName(String name) {
        String[] names = {"ModelGroupID", "LLMModel", "LLMmodelID", "CustomModel",
                "RAGPipelineName", "ContextSize", "InteractionSize", "RAGSetupComplete",
                "LLMTimeout", "SupportedFileFormats"};
        for (String canonical : names) {
            if (canonical.equalsIgnoreCase(name)) {
                return canonical;
            }
        }
        return null;
    }

    public static void refreshCache(Workspace ws) {
        loadPropertiesFromDatabase(ws);
    }

    public String getProperty(String key) {
    	return properties.getProperty(key);
    }

	public static Object idcVersionInfo(Object ignore) {
		return "releaseInfo="+"dev"+
	  ","+"releaseRevision="+"$Rev: 173036 $";
	}
}
