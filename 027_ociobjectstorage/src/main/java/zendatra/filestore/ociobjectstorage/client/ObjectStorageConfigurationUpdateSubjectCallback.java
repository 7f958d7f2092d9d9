/*
 * Flushes the cached default Object Storage client whenever the subject it is registered for is
 * refreshed, so the next getClient builds from updated settings. Clients cached under other
 * identifiers are left as they are.
 */
package zendatra.filestore.ociobjectstorage.client;

import zendatra.server.SubjectCallbackAdapter;

/**
 * Implementation of update tunable callback that allows users to reset the OCI client's tunable values after the default client is instantiated.
 * Note that each client must be flushed in order for new values to propagate to actual client instances.
 */
public class ObjectStorageConfigurationUpdateSubjectCallback extends SubjectCallbackAdapter
{
    public ObjectStorageConfigurationUpdateSubjectCallback() {}

    @Override
    public void refresh(String subject)
    {
        // On any update tunable call, flush the default cached client
        ObjectStorageClientProvider.flushClientFromCache();
    }

    public static Object idcVersionInfo(Object arg)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 173484 $";
    }
}
