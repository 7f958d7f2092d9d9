/*
 * Specialises the source manager for the tagging service and picks documents to tag. getItems
 * first runs the source cleanup. Then, when the stored configuration is valid, it queries up to
 * count candidates filtered by supported file extensions and size, and returns them as dID to
 * dDocName.
 */
package com.oracle.smartcontent.source;

import com.oracle.smartcontent.client.ATPOMLConfig;
import com.oracle.smartcontent.config.ATPOMLConfigManager;

import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;

import java.util.HashMap;
import java.util.Map;

public class SmartContentTaggingSourceManager extends SmartContentSourceManager {

    /**
     * Goes through createOrUpdateSource, so no row is written when the cache already holds this
     * value.
     */
    public static void setEnabledForSource(Workspace ws, String GUID, boolean enabled) throws DataException {
        Map<SmartContentServiceType, Boolean> servicesToSet = new HashMap<> (1);
        servicesToSet.put(SmartContentServiceType.TAGGING, enabled);
        SmartContentSourceManager.createOrUpdateSource(ws, GUID, servicesToSet);
    }

    public static boolean isEnabledForSource(Workspace ws, String GUID) throws DataException {
        return isServiceEnabledForSource(ws, GUID, SmartContentServiceType.TAGGING);
    }

    public static Map<String, String> getItems(Workspace ws, int count) throws DataException {
        SmartContentSourceManager.refreshSources(ws);
        // An invalid configuration leaves this map empty, never null, unlike the manager's list
        // getters.
        Map<String, String> retval = new HashMap<>();

        ATPOMLConfig config = ATPOMLConfigManager.readConfig(ws);
        if (ATPOMLConfigManager.isValidConfig(config)) {
            DataBinder binder = new DataBinder();
            binder.putLocal("dExtension", String.join(",", config.getSupportedFormats()));
            // The limit is in bytes at 1000000 per MB, so 5 gives 5000000; 2148 or more overflows
            // int.
            binder.putLocal("dFileSize", Integer.toString(config.getMaxFileSizeInMB() * 1000000));
            binder.putLocal("maxRows", Integer.toString(count));

            ResultSet rset = ws.createResultSet("QTaggingCandidatesFromEnabledSources", binder);
            if (rset != null && !rset.isEmpty()) {
                rset.first();
                while (rset.isRowPresent()) {
                    String did = rset.getStringValueByName("dID");
                    String dDocName = rset.getStringValueByName("dDocName");
                    // Keyed by dID, so a repeated dID keeps only its last dDocName.
                    retval.put(did, dDocName);
                    rset.next();
                }
            }
        }
        return retval;
    }

    public static Object idcVersionInfo(Object object) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173164 $";
    }
}
