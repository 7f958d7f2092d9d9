/*
 * Keeps database-stored overrides for configuration properties in a lazily built map, and answers
 * reads by checking that map before falling back to the defaults manager. initCache fills the map
 * from the QProcessConfigAll query and keeps only names the defaults know. setString and setLock
 * write rows through the system workspace with the IProcessConfig, UProcessConfig and
 * DProcessConfig queries. Writes update the database before the map, so a failed write leaves the
 * map unchanged. Names, validity and attributes always come from the defaults, and only values are
 * overridden here.
 */
package valvoza.configuration.manager;

import zendatra.common.Report;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import valvoza.background.enums.BackgroundTaskType;
import valvoza.configuration.info.PropertyInfo;
import valvoza.exceptions.ValvoZaServiceException;
import valvoza.utils.PADBUtils;

/**
 * <p>
 * This is a singleton based config manager backed by a database cache.<br>
 * It is mainly used as a side cache for additional key value pair configuration
 * that the system requires, which is typically accessed at runtime during processes.
 * </p>
 * <br>
 * <p>
 * The system default hda properties form the initial base values.<br>
 * Overrides added here on top will take precedence, by being saved into
 * Db for persistence.
 * </p>
 */
class PersistentPropertiesManager extends BasePropertiesManager  implements ConfigurationManager {

    private final static PersistentPropertiesManager singleton = new PersistentPropertiesManager();
    /**
     * Maps each property name to its override value. It stays null until the first read or
     * refresh, after which getCache returns it.
     */
    private volatile Map<String, String> persistentPropertyCache;
    private Workspace dbWorkspace;

    private PersistentPropertiesManager() {}

    public static ConfigurationManager getInstance() {
        return singleton;
    }

    /**
     * Fetches the cache and initalizes it if null.
     */
    private Map<String, String> getCache() {

        if (persistentPropertyCache == null) {
            synchronized (this) {
                if (persistentPropertyCache == null) {
                    // A null workspace makes initCache use the system workspace.
                    initCache(null);
                }
            }
        }

        return persistentPropertyCache;
    }

    @Override
    public synchronized void setString(final String name, final String value) {

        try {

            // An empty value removes the override rather than storing it. When no override is
            // cached, nothing is deleted and nothing is written.
            if (value == null || value.isEmpty()) {

                // If null or empty, delete the property if present.
                if (getCache().containsKey(name)) {
                    // The row is deleted before the map entry, so a failing delete leaves the
                    // override in place in both.
                    deleteProperty(name);
                    final Map<String, String> updated = new HashMap<>(getCache());
                    updated.remove(name);
                    persistentPropertyCache = updated;
                }
                return;
            } else if (value.equals(getString(name))) {

                // Don't set if values are same.
                return;
            } else {
    
                // The equality check before this compares against the effective value. With a
                // default of 10 and no override, setting 10 writes nothing. With an override of
                // 20, setting 10 updates the row to 10 instead of removing it. A cached name
                // already has a row, so it is updated without revalidation. An uncached name must
                // pass validateOverride before a new row is inserted.
                if (getCache().containsKey(name)) {
    
                    upsertProperty(name, value, true);
                } else {
    
                    validateOverride(name);
                    upsertProperty(name, value, false);
                }
    
                // Reached only after the database call succeeds.
                final Map<String, String> updated = new HashMap<>(getCache());
                updated.put(name, value);
                persistentPropertyCache = updated;
            }    
        } catch (Throwable t) {

            // Validation errors from validateOverride are wrapped here too, so callers see this
            // message key with the original error as the cause.
            throw new ValvoZaServiceException(t, "csPAUnableToSetConfigOverride", new Object[] { name, value });
        }
    }

    @Override
    public void setLock(final BackgroundTaskType type, final String value) {

        final String lockName = type.getLockName();
        try {

            // null value means lock removal.
            if (value == null) {

                // Lock rows are not put into the map, and initCache keeps only rows whose names
                // are known properties.
                deleteProperty(lockName);
            } else {

                // A non-null value always takes the insert path, and an empty string is stored as
                // given, unlike in setString.
                upsertProperty(lockName, value, false);
            }    
        } catch (Throwable t) {

            throw new ValvoZaServiceException(t, "csPAUnableToSetLockValue", new Object[] { lockName, value });
        }
    }

    @Override
    public String getString(final String name) {

        // Returns null when neither an override nor a default value is found.
        String retval = getCache().get(name);
        if (retval == null) {

            retval = PropertiesManager.getInstance().getString(name);
        }

        return retval;
    }

    @Override
    public List<String> getNames() {

        // Names are determined by the defaults.
        return PropertiesManager.getInstance().getNames();
    }

    @Override
    public List<String> getNamesFromThisLevel() {

        // Lists only the names that currently have an override.
        return new ArrayList<>(getCache().keySet());
    }

    @Override
    public Map<String, String> getAllProperties() {

        // The defaults manager builds a new map on each call, so adding overrides here does not
        // change its state.
        final Map<String, String> retval = PropertiesManager.getInstance().getAllProperties();
        retval.putAll(getCache());

        return retval;
    }

    @Override
    public List<PropertyInfo> getAllPropertyInfos() {

        final List<PropertyInfo> retval = new LinkedList<>();
        // The order follows the defaults' listing. Each overridden property is replaced by a copy
        // carrying the override value, so the list never gains names the defaults lack.
        for (PropertyInfo baseInfo : PropertiesManager.getInstance().getAllPropertyInfos()) {

            // If has override, set it.
            if (getCache().containsKey(baseInfo.getName())) {

                final PropertyInfo overrideInfo = baseInfo.copyWithValue(getCache().get(baseInfo.getName()));
                retval.add(overrideInfo);
            } else {
    
                retval.add(baseInfo);
            }
        }

        return retval;
    }

    @Override
    public PropertyInfo getPropertyInfo(final String name) {

        // Returns null for a name the defaults do not know. A known default is copied with the
        // override value when one is cached.
        PropertyInfo retval = PropertiesManager.getInstance().getPropertyInfo(name);
        if (getCache().containsKey(name)) {

            retval = retval.copyWithValue(getCache().get(name));
        }

        return retval;
    }

    @Override
    public boolean isValidProperty(final String name) {

        return PropertiesManager.getInstance().isValidProperty(name);
    }

    @Override
    protected synchronized void initCache(Workspace ws) {

        // If no DB workspace specified, use the system one.
        if (ws == null) {

            ws = PADBUtils.getSystemWorkspace();
        }

        // The new map is assigned only after all rows are read. If loading fails, the field keeps
        // its previous value, and a later read retries the load when it is still null.
        final Map<String, String> loaded = new HashMap<>();
        try {

            final ResultSet overrideResultSet = ws.createResultSet("QProcessConfigAll", null);
            overrideResultSet.first();
            while(overrideResultSet.isRowPresent()) {

                final String name = overrideResultSet.getStringValueByName("dName");
                final String value = overrideResultSet.getStringValueByName("dValue");

                // Don't try to set system hidden values like locks.
                if (isValidProperty(name)) {

                    // Rows whose names the defaults do not know are skipped, which keeps every key
                    // in the map a valid property name.
                    loaded.put(name, value);
                }
                
                overrideResultSet.next();
            }
            persistentPropertyCache = loaded;
        } catch (Throwable t) {

            throw new ValvoZaServiceException(t, "csPAUnableToLoadConfigOverrides");
        }
    }

    /**
     * Validates if the caller can even insert an override value for the given property.<br>
     * This check rejects unknown and read-only properties.
     * @param propertyName Name of the property.
     */
    private void validateOverride(final String propertyName) {

        // Only the defaults decide whether a property exists and whether it may be changed.
        final PropertyInfo info = PropertiesManager.getInstance().getPropertyInfo(propertyName);
        if (info == null) {

            // Cannot add properties for non existing configurations.
            throw new ValvoZaServiceException(null, "csPAErrorInvalidConfig", propertyName);
        }

        if (!info.isEditable()) {

            throw new ValvoZaServiceException(null, "csPAErrorReadOnlyConfig", propertyName);
        }
    }

    /**
     * Puts a property value to Db to be loaded into cache.
     * @param key Name of property to put.
     * @param value Non null value or property to put.
     * @param isUpdate True to update an existing row, false to insert a new one.
     */
    private void upsertProperty(final String key, final String value, final boolean isUpdate) throws DataException {

        Report.trace(null, "Upserting config override. Name - "+ key +", value - "+ value +", isUpdate - "+ isUpdate, null);

        final DataBinder binder = new DataBinder();
        binder.putLocal("dName", key);
        binder.putLocal("dValue", value);
        // The modification time is set to the current time on every write.
        binder.putLocalDate("dLastModifiedDate", new Date());

        // Writes always go through the system workspace, whatever workspace was last given to
        // initCache.
        PADBUtils.getSystemWorkspace().execute(isUpdate ? "UProcessConfig" : "IProcessConfig", binder);
    }


    /**
     * Deletes a property with the given key from the db.
     * @param key Name of the property to delete.
     */
    private void deleteProperty(final String key) throws DataException {

        Report.trace(null, "Deleting config override. Name - "+ key, null);

        final DataBinder binder = new DataBinder();
        binder.putLocal("dName", key);

        PADBUtils.getSystemWorkspace().execute("DProcessConfig", binder);
    }

    /*-IDOC-PUBLISH-BEGIN-IGNORE-*/
    public static Object idcVersionInfo(Object o) {
        return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
    }
    /*-IDOC-PUBLISH-END-IGNORE-*/
}
