/*
 * Defines the read and write operations shared by both configuration managers and hands out their
 * two singletons. The defaults manager reads property definitions from a resource file and cannot
 * be written. The persistent manager layers database overrides over those defaults and accepts
 * writes. The typed getters are implemented once in BasePropertiesManager on top of each manager's
 * getString. Names are matched exactly as map keys, so letter case matters.
 */
package valvoza.configuration.manager;

import zendatra.data.Workspace;

import java.util.List;
import java.util.Map;

import valvoza.background.enums.BackgroundTaskType;
import valvoza.configuration.info.PropertyInfo;

/**
 * <p>
 * This the single entry point to fetching configuration values either from default
 * hdas or overrides.<br>
 * Names are case sensitive.
 * </p>
 */
public interface ConfigurationManager {

    /**
     * This is the single entry point to get an instance of the {@link ConfigurationManager}
     * for the metadata configurations.
     */
    public static ConfigurationManager getPropertiesManager() {
        // Returns the same defaults instance on every call. Its map is loaded on first use from
        // resources/configuration.hda under the ValvoZa component directory and keeps
        // the row order of the Properties result set. It never uses the database: setString does
        // nothing, setLock throws, and refreshCache rereads the file. Its names define which
        // properties exist. The persistent manager relies on it for getNames, isValidProperty, the
        // property attributes and the fallback value of any name without an override.
        return PropertiesManager.getInstance();
    }

    /**
     * This is the single entry point to get an instance of the {@link ConfigurationManager}
     * for the persistent additional valvoza configurations which are typically
     * looked up at run time.
     */
    public static ConfigurationManager getPersistentPropertiesManager() {
        // Returns the same persistent instance on every call. A read looks up an override loaded
        // from the database and falls back to the default value when there is none. setString
        // writes the database row first and then updates the in-memory map. When no override
        // exists yet, it refuses names that are unknown or not editable. setLock writes lock rows
        // that are not kept in the map. After updates, ProcessConfigurationService forces a
        // subject refresh, and ProcessConfigCallbackAdapter rebuilds the map through refreshCache
        // from the QProcessConfigAll query.
        return PersistentPropertiesManager.getInstance();
    }
            
    /**
     * Gets a configuration by value or override as a string.
     * @param name Name of config to get.
     * @return Value of config, or null if not found.
     */ 
    public String getString(final String name);

    /**
     * Gets a configuration by value or override as a string. If value not found, the default value
     * is returned.
     * @param name Name of config to get.
     * @return Value of config if not null, else default value which could be null.
     */ 
    public String getString(final String name, final String defaultValue);

    /**
     * Gets a configuration by value or override and breaks into multi tokens. 
     * Throws exception if the config is not found.
     * @param name Name of config to get.
     * @param separator The separator of the delimited string.
     * @return List of tokens, empty if the value is empty.
     */
    public List<String> getStrings(final String name, final String separator);

    /**
     * Gets a configuration by value or override as an integer. <br>
     * This will end up calling {@link #getString(String)} and hence is equally performant.
     * @param name Name of config to get.
     * @return Value of config; throws exception if not found or not parsable.
     */
    public int getInteger(final String name);

    /**
     * Gets a configuration by value or override as an integer. If value not found or empty, the default value
     * is returned.
     * @param name Name of config to get.
     * @return Value of config if present, else default value.
     */
    public int getInteger(final String name, final int defaultValue);

    /**
     * Gets a configuration by value or override as a long.
     * @param name Name of config to get.
     * @return Value of config; throws exception if not found or not parsable.
     */    
    public long getLong(final String name);

    /**
     * Gets a configuration by value or override as a long. If value not found or empty, the default value
     * is returned.
     * @param name Name of config to get.
     * @return Value of config if present, else default value.
     */
    public long getLong(final String name, final long defaultValue);

    /**
     * Gets a configuration by value or override as a boolean.
     * Any value other than 'true' (ignoring case) is taken as false.
     * @param name Name of config to get.
     * @return Value of config; throws exception if not found.
     */
    public boolean getBoolean(final String name);
    
    /**
     * Gets a configuration by value or override as a boolean. If value not found, the default value
     * is returned.
     * Any value other than 'true' (ignoring case) is taken as false.
     * @param name Name of config to get.
     * @return Value of config if present, else default value.
     */
    public boolean getBoolean(final String name, final boolean defaultValue);

    /**
     * Gets a list of all configuration names available in the system.
     * @return List of all configuration names.
     */
    public List<String> getNames();

    /**
     * Gets a list of all configuration names available in the current level.
     * @return List of all configuration names on this level.
     */
    public List<String> getNamesFromThisLevel();

    /**
     * Gets a map of all configs and their values.
     * @return All configs and their values.
     */
    public Map<String, String> getAllProperties();

    /**
     * Gets a list of all configs as a {@link PropertyInfo} object. 
     * @return List of all configs with all their info.
     */
    public List<PropertyInfo> getAllPropertyInfos();    

    /**
     * Gets property info of a single config.
     * @param name Name of config.
     * @return PropertyInfo object with all info of this config.
     */
    public PropertyInfo getPropertyInfo(final String name);

    /**
     * This method sets a (persistent) configuration value if allowed for overrides.<br>
     * This will be set as an override for the property.<br>
     * A null or empty value removes the override. A value equal to the current value is ignored.<br>
     * If the configuration manager instance is {@link PropertiesManager}, then this 
     * implementation does nothing.<br>
     * Invoke this method only on 'PersistentPropertiesManager'.
     * @param name Name of config to set.
     * @param value Value to set, or null/empty to remove the override.
     */
    public void setString(final String name, final String value);

    /**
     * This method must not be invoked on 'propertiesManager'.<br>
     * The implementation there throws an exception.<br>
     * Invoke this method only on {@link PersistentPropertiesManager}.<br>
     * This method sets lock property for a BackgroundTaskType.
     * @param type The type of Background task.
     * @param value The value of the lock, or null to remove it.
     */
    public void setLock(final BackgroundTaskType type, final String value);

    /**
     * Checks if the property with this name even exists in the system or not.
     * @param name Name of config to find.
     * @return True if property is a valid one.
     */
    public boolean isValidProperty(final String name);

    /**
     * <p>
     * Reloads the cache, e.g. during subject refresh callback.
     * </p>
     * @param ws The DB workspace to use.
     */
    public void refreshCache(final Workspace ws);

    /*-IDOC-PUBLISH-BEGIN-IGNORE-*/
    public static final String IDC_VERSION_INFO = "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
    /*-IDOC-PUBLISH-END-IGNORE-*/
}
