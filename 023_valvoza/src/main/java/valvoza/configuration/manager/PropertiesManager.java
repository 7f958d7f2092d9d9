/*
 * Loads the default definition of every configuration property from the component's
 * configuration.hda file into an ordered map and serves reads from it. The map is built lazily on
 * the first read and rebuilt by refreshCache, and it never touches the database. The defaults are
 * read-only: setString does nothing and setLock throws. The persistent manager relies on this map
 * for names, validity, attributes and fallback values.
 */
package valvoza.configuration.manager;

import zendatra.common.Report;
import zendatra.data.DataBinder;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.resource.ResourceUtils;
import zendatra.server.utils.ComponentLocationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import valvoza.background.enums.BackgroundTaskType;
import valvoza.configuration.info.PropertyInfo;
import valvoza.exceptions.ValvoZaServiceException;

/**
 * <p>
 * This is the singleton based config manager independent of database, based on
 * default hda values.<br>
 * Returns the defaults from the hda file.
 * </p>
 */
class PropertiesManager extends BasePropertiesManager  implements ConfigurationManager {

    private final static PropertiesManager singleton = new PropertiesManager();
    /**
     * Maps each property name to its full definition. It stays null until the first read.
     */
    private volatile Map<String, PropertyInfo> propertyCache;

    private PropertiesManager() {}

    public static ConfigurationManager getInstance() {
        return singleton;
    }

    /**
     * Fetches the cache and initalizes it if null.
     */
    private Map<String, PropertyInfo> getCache() {

        if (propertyCache == null) {
          
            initCache(null); 
        }

        return propertyCache;
    }

    @Override
    public String getString(final String name) {

        final PropertyInfo prop = getCache().get(name);
        // Returns null for a name that is not in the file.
        return prop == null ? null : prop.getValue();
    }

    @Override
    public List<String> getNames() {

        // Copies the names into a new list, in the order their rows appear in the file.
        return new ArrayList<>(getCache().keySet());
    }

    @Override
    public List<String> getNamesFromThisLevel() {

        return getNames();
    }

    @Override
    public void setString(final String name, final String value) {
        // Do nothing, all should be set in hda.
    }

    @Override
    public void setLock(final BackgroundTaskType type, final String value) {

        // Always throws, so locks can only be set through the persistent manager.
        throw new ValvoZaServiceException(null, "csPAErrorCannotSetLock");
    }

    @Override
    public Map<String, String> getAllProperties() {

        // Builds a new map on each call, so the persistent manager may add overrides to it without
        // altering this cache.
        final Map<String, String> retval = new HashMap<>();
        for (Map.Entry<String, PropertyInfo> entry: getCache().entrySet()) {

            retval.put(entry.getKey(), entry.getValue().getValue());
        }

        return retval;
    }

    @Override
    public List<PropertyInfo> getAllPropertyInfos() {

        // Returns a new list in file order that holds the same PropertyInfo objects, which cannot
        // be changed.
        return new LinkedList<>(getCache().values());
    }

    @Override
    public PropertyInfo getPropertyInfo(final String name) {

        return getCache().get(name);
    }

    @Override
    public boolean isValidProperty(final String name) {

        return getCache().containsKey(name);
    }

    @Override
    protected void initCache(final Workspace ws) {

        // The workspace argument is not used. The map is filled locally and assigned only after a
        // complete load, so a failed read leaves the previous map and getCache tries again if none.
        final Map<String, PropertyInfo> cache = new LinkedHashMap<>();
        try {

            final String componentDir = ComponentLocationUtils.computeAbsoluteComponentDirectory("ValvoZa");
            final String componentResourceDir = componentDir +"/resources";

            Report.trace(null, "Loading configurations from  "+ componentResourceDir, null);

            // Expects a Properties result set in the file with the columns read below.
            final DataBinder binder = ResourceUtils.readDataBinder(componentResourceDir, "configuration.hda");
            final ResultSet resultSet = binder.getResultSet("Properties");

            Report.trace(null, "Properties result set - "+ resultSet, null);

            resultSet.first();
            while (resultSet.isRowPresent()) {

                final String type = resultSet.getStringValueByName("type");
                final String name = resultSet.getStringValueByName("name");
                final String value = resultSet.getStringValueByName("value");
                final String displayName = resultSet.getStringValueByName("displayName");
                final String description = resultSet.getStringValueByName("description");
                // Only true, in any letter case, sets a flag. Any other text, including an empty
                // cell, gives false.
                final boolean isEditable = Boolean.parseBoolean(resultSet.getStringValueByName("isEditable"));
                final boolean isHidden = Boolean.parseBoolean(resultSet.getStringValueByName("isHidden"));

                // A repeated name replaces the earlier definition but keeps the earlier position,
                // because LinkedHashMap preserves first insertion order.
                cache.put(name, new PropertyInfo(type, name, value, displayName, description, isEditable, isHidden));

                resultSet.next();
            }
            propertyCache = cache;
        } catch (Throwable t) {

            // Any Throwable raised during loading is wrapped with this message key and the
            // original error as the cause.
            throw new ValvoZaServiceException(t, "csPAUnableToLoadConfigDefaults");
        }
    }

    /*-IDOC-PUBLISH-BEGIN-IGNORE-*/
    public static Object idcVersionInfo(Object o) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
    }
    /*-IDOC-PUBLISH-END-IGNORE-*/
}
