/*
 * Reads and writes per-source service flags in the database, keeping SmartContentSourceCache in
 * step. Single lookups go through the cache first and fill it on a miss, and the list queries fill
 * it row by row. Writes go out in one batch, after which the written flags are recorded in the cache
 * and the SmartContentSourceCacheUpdate subject is forced to refresh. refreshCache rebuilds the cache
 * service by service from the database.
 */
package com.oracle.smartcontent.source;

import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.server.SubjectManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class SmartContentSourceManager {

    /**
     * Read-through lookup: a cache hit answers at once. On a miss the row is queried and the
     * result is cached, including false when no row exists, so later calls skip the database.
     */
    public static boolean isServiceEnabledForSource(Workspace ws, String GUID, SmartContentServiceType service) throws DataException {
        boolean retval = false;
        if (SmartContentSourceCache.isSourceCachedForService(service, GUID)) {
            retval = SmartContentSourceCache.isSourceEnabledForService(service, GUID);
        }
        else {
            DataBinder binder = new DataBinder();
            binder.putLocal("dGUID", GUID);
            binder.putLocal("dService", service.getValue());

            ResultSet rset = ws.createResultSet("QServiceEnabledForSmartContentSource", binder);
            if (rset != null && rset.first()) {
                String isEnabled = rset.getStringValueByName("dIsEnabled");
                retval = "1".equals(isEnabled);
            }
            SmartContentSourceCache.upsertSourceForService(service, GUID, retval);
        }
        return retval;
    }

    /**
     * Returns null, not an empty map, when the source has no rows; otherwise maps each stored
     * service to whether its dIsEnabled is 1 and records each pair in the cache.
     */
    public static Map<SmartContentServiceType, Boolean> getServicesForSource(Workspace ws, String GUID) throws DataException {

        Map<SmartContentServiceType, Boolean> retval = null;
        DataBinder binder = new DataBinder();
        binder.putLocal("dGUID", GUID);

        ResultSet rset = ws.createResultSet("QServicesForSmartContentSource", binder);
        if (rset != null && !rset.isEmpty()) {
            retval = new HashMap<>();
            rset.first();
            while (rset.isRowPresent()) {
                SmartContentServiceType service = SmartContentServiceType.lookupByValue(rset.getStringValueByName("dService"));
                boolean serviceEnabled = "1".equals(rset.getStringValueByName("dIsEnabled"));
                retval.put(service, serviceEnabled);
                SmartContentSourceCache.upsertSourceForService(service, GUID, serviceEnabled);
                rset.next();
            }
        }
        return retval;
    }

    /**
     * Same pattern keyed by source GUID, and null when the service has no rows; refreshCache
     * relies on this caching side effect to repopulate the cache.
     */
    public static Map<String, Boolean> getSourcesForService(Workspace ws, SmartContentServiceType service) throws DataException {

        Map<String, Boolean> retval = null;
        DataBinder binder = new DataBinder();
        binder.putLocal("dService", service.getValue());

        ResultSet rset = ws.createResultSet("QSmartContentSourcesForService", binder);
        if (rset != null && !rset.isEmpty()) {
            retval = new HashMap<>();
            rset.first();
            while (rset.isRowPresent()) {
                String sourceGUID = rset.getStringValueByName("dGUID");
                boolean serviceEnabled = "1".equals(rset.getStringValueByName("dIsEnabled"));
                retval.put(sourceGUID, serviceEnabled);
                SmartContentSourceCache.upsertSourceForService(service, sourceGUID, serviceEnabled);
                rset.next();
            }
        }
        return retval;
    }

    /**
     * All rows share one timestamp, passed as both created and updated date, and only entries that
     * isUpdateNeeded lets through are batched.
     */
    public static void createOrUpdateSource(Workspace ws, String GUID, Map<SmartContentServiceType, Boolean> servicesToSet) throws DataException {
        Date date = new Date();
        String currentDate = LocaleUtils.formatODBC(date);
        DataBinder binder;
        Map<SmartContentServiceType, Boolean> written = new HashMap<>();

        for (Map.Entry<SmartContentServiceType, Boolean> entry : servicesToSet.entrySet()) {
            if (!isUpdateNeeded(entry.getKey(), GUID, entry.getValue()))
                continue;

            binder = new DataBinder();
            binder.putLocal("dGUID", GUID);
            binder.putLocal("dService", entry.getKey().getValue());
            binder.putLocal("dIsEnabled", entry.getValue() ? "1" : "0");
            binder.putLocal("dCreatedDate", currentDate);
            binder.putLocal("dUpdatedDate", currentDate);
            ws.addBatch("USmartContentSource", binder);
            written.put(entry.getKey(), entry.getValue());
        }

        // The batch runs even when no entry was added; the refresh is forced only when it returns
        // a non-empty count array.
        int[] upsertCount = ws.executeBatch();
        if (upsertCount != null && upsertCount.length > 0) {
            for (Map.Entry<SmartContentServiceType, Boolean> entry : written.entrySet()) {
                SmartContentSourceCache.upsertSourceForService(entry.getKey(), GUID, entry.getValue());
            }
            SubjectManager.forceRefresh("SmartContentSourceCacheUpdate");
        }
    }

    /**
     * Compares the wanted flag with the cache: cached true and wanted false gives true, while
     * cached false and wanted false gives false, so no row is written.
     */
    private static boolean isUpdateNeeded(SmartContentServiceType service, String guid, Boolean value) {
        boolean isSourceCached = SmartContentSourceCache.isSourceCachedForService(service, guid);
        if (!isSourceCached) {
            // An uncached source only needs a row when the service is being enabled
            Report.trace("smartcontent", "Source is not cached for service " + service + " and " + guid + ". Update needed ? " + value, null);
            return value;
        }

        boolean isSourceEnabled = SmartContentSourceCache.isSourceEnabledForService(service, guid);
        Report.trace("smartcontent", "Is source enabled (from cache) - " + isSourceEnabled, null);
        return isSourceEnabled != value;
    }

    /**
     * Runs the delete keyed only by GUID, then forces the cache subject to refresh so cached flags
     * are rebuilt.
     */
    public static void deleteSource(Workspace ws, String GUID) throws DataException {
        DataBinder binder = new DataBinder();
        binder.putLocal("dGUID", GUID);
        ws.execute("DSmartContentSource", binder);
        SubjectManager.forceRefresh("SmartContentSourceCacheUpdate");
    }

    public static void deleteServiceForSource(Workspace ws, String GUID, SmartContentServiceType service) throws DataException {
        DataBinder binder = new DataBinder();
        binder.putLocal("dGUID", GUID);
        binder.putLocal("dService", service.getValue());
        ws.execute("DServiceForSmartContentSource", binder);
        SubjectManager.forceRefresh("SmartContentSourceCacheUpdate");
    }

    /**
     * Runs the cleanup query with no parameters; unlike the other writers it forces no cache
     * refresh.
     */
    public static void refreshSources(Workspace ws) throws DataException {
        ws.execute("DCleanupSmartContentSources", null);
    }

    /**
     * Clears each service's entries before reloading them, so for a moment lookups miss and fall
     * back to the database rather than seeing stale flags.
     */
    public static void refreshCache(Workspace ws) throws DataException {
        for (SmartContentServiceType service : SmartContentServiceType.values()) {
            SmartContentSourceCache.clearSourcesForService(service);
            getSourcesForService(ws, service);
        }
    }

    public static Object idcVersionInfo(Object object) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173164 $";
    }
}
