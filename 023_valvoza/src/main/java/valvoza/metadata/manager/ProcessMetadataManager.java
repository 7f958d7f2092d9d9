/*
 * Contract for reading and saving process metadata payload definitions, with a static factory that
 * always returns the single package-private implementation.
 */
package valvoza.metadata.manager;

import zendatra.data.DataBinder;
import zendatra.data.DataResultSet;

public interface ProcessMetadataManager {
    String IDC_VERSION_INFO = "releaseInfo=dev,releaseRevision=$Rev: 173283 $";

    /**
     * When refreshPayload is true the stored payload is bypassed and the definition is rebuilt
     * from the process's data objects.
     */
    DataResultSet getMetadataPayloadDefinition(String PRID, boolean refreshPayload);

    String getMetadataPayload(DataBinder binder);

    void updateMetadataPayloadDefinition(DataBinder binder);

    static ProcessMetadataManager getInstance() {
        // Every caller shares one instance, so implementations must keep no per-request state.
        return ProcessMetadataManagerImpl.getInstance();
    }

    public static Object idcVersionInfo(Object obj) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
    }
}
