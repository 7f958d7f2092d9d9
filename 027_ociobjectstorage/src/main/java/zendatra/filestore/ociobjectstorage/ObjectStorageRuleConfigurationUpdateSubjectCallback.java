/*
 * Reloads the storage rule configuration resource into memory whenever the subject this callback
 * is registered for is refreshed, delegating the load to OCIConfigUtils.
 */
package zendatra.filestore.ociobjectstorage;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.server.SubjectCallbackAdapter;

public class ObjectStorageRuleConfigurationUpdateSubjectCallback extends SubjectCallbackAdapter
{
    @Override
    public void refresh(final String subject)
    {
        Report.trace(ObjectStorageConstants.OBJECTSTORAGE_TRACE_SECTION, "(Re)loading Object Storage Rule Configuration into memory", null);

        try
        {
            OCIConfigUtils.loadConfigurationResultSet(ObjectStorageConstants.OBJECTSTORAGE_STORAGERULES_CONFIG_RESOURCE, true);
        }
        catch (final ServiceException e)
        {
            // A failed reload is only logged, so refresh always returns normally and its caller
            // sees no error.
            Report.error(ObjectStorageConstants.OBJECTSTORAGE_TRACE_SECTION, "Failed to reload Object Storage Rule Configuration", e);
        }
    }

    public static Object idcVersionInfo(final Object helper)
    {
        final String revision = "$Rev: 173846 $";
        return "releaseInfo=dev,releaseRevision=" + revision;
    }

}
