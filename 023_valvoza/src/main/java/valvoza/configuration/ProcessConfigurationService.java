/*
 * Handles the web service calls that read and change process configuration. getConfigurations asks
 * the persistent manager for every property, with overrides already merged over the defaults, and
 * publishes the non-hidden ones as the ProcessConfig result set. updateConfigurations reads
 * request values from the binder's local data and writes those that match an editable property
 * through the manager. It then forces a refresh of the ValvoZaConfig subject so the
 * override cache is reloaded by the callback. Failures from the manager come as the unchecked
 * ValvoZaServiceException and are rewrapped as ServiceException.
 */
package valvoza.configuration;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSet;
import zendatra.server.Service;
import zendatra.server.SubjectManager;

import java.util.List;
import java.util.Properties;

import valvoza.configuration.info.PropertyInfo;
import valvoza.configuration.manager.ConfigurationManager;
import valvoza.exceptions.ValvoZaServiceException;

/**
 * <p>
 * Service that serves configuration changes via web requests.
 * <br>
 * Exposes the following services interface:
 * </p>
 * <ul>
 *  <li>Get configuration -> returns dataResultSet with key value pairs.</li>
 *  <li>Update configuration -> takes in a data binder with key-value pairs set.</li>
 * </ul>
 */
public class ProcessConfigurationService extends Service {

    /**
     * Returns a result set of configuration values.
     * @throws DataException
     * @throws ServiceException 
     */
    public void getConfigurations() throws ServiceException, DataException {

        try {
            final ConfigurationManager config = ConfigurationManager.getPersistentPropertiesManager();

            // Column names and row values come from PropertyInfo's matching arrays, so each row
            // carries the seven attributes in the same order as the columns.
            m_binder.addResultSet("ProcessConfig",
                mapToResultSet(config.getAllPropertyInfos()));
        } catch (ValvoZaServiceException e) {

            throw new ServiceException(e);
        }
    }

    /**
     * Updates configuration values based on the passed in binder.
     * @throws DataException
     * @throws ServiceException
     */
    public void updateConfigurations() throws ServiceException, DataException {

        final Properties properties = m_binder.getLocalData();

        try {
            final ConfigurationManager config = ConfigurationManager.getPersistentPropertiesManager();
    
            // Only names known to the configuration are considered, so extra request fields are
            // ignored. A failure on one property stops the loop, and properties already written
            // stay written.
            for (PropertyInfo info : config.getAllPropertyInfos()) {

                final String name = info.getName();
                // A field sent with an empty value still passes containsKey, and setString treats
                // empty as removal of the override, which reverts the property to its default.
                if (info.isEditable() && properties.containsKey(name)) {
                    final String newValue = properties.getProperty(name);
                    Report.info(null, "Setting override value for property "+ name, null);
                    Report.info(null, "Old value - "+ info.getValue() + ", new value - "+ newValue, null);
                    config.setString(name, newValue);
                }
            }

            // No need to call refresh as it will be done from callback.
            SubjectManager.forceRefresh("ValvoZaConfig");
        } catch (ValvoZaServiceException e) {

            throw new ServiceException(e);
        }
    }

    /**
     * <p>
     * This method converts a list of {@link PropertyInfo}s into an {@link ResultSet}.
     * It is not simply a matter of mapping, since hidden attributes should not be 
     * returned.
     * </p>
     * @param configList The configuration list which is list of property info objects.
     * @return A result set.
     */
    private ResultSet mapToResultSet(List<PropertyInfo> configList) {

        final DataResultSet retval = new DataResultSet(PropertyInfo.getAttributeNames());
        for (PropertyInfo info : configList) {

            // Hidden rows are left out of the result, but updateConfigurations can still change
            // them when they are flagged editable.
            if (!info.isHidden()) {
                retval.addRow(info.getAttributeValues());
            }
        }

        Report.trace(null, "Config set "+ retval, null);
        return retval;
    }

    public static Object idcVersionInfo(Object o) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
    }
}
