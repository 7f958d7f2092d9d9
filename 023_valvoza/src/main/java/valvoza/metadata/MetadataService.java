/*
 * Service actions that read and save the payload definition of a registered process, keyed by the
 * PRID value in the request binder. Both actions check that PRID is present, then hand the work to
 * the shared ProcessMetadataManager singleton. The read action puts the result in the "paPayload"
 * result set; the update action turns manager failures into ServiceException for the service
 * layer.
 */
package valvoza.metadata;

import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.server.Service;

import valvoza.exceptions.ValvoZaServiceException;
import valvoza.metadata.manager.ProcessMetadataManager;
import valvoza.metadata.utils.MetadataServiceUtils;

public class MetadataService extends Service {
    public void getMetadataPayloadDefinition() throws ServiceException, DataException {
        String PRID = m_binder.getLocal("PRID");
        // Validation fails the request when PRID is missing, before the manager is touched.
        MetadataServiceUtils.validateRequiredFields(m_binder, "PRID");

        String payloadRefresh = m_binder.getAllowMissing("refreshPayload");
        // Only the exact lower-case text "true" forces a rebuild from the process definition;
        // "True", "1" or a missing value read the stored payload.
        if (payloadRefresh != null && payloadRefresh.equals("true")) {
            ProcessMetadataManager manager = ProcessMetadataManager.getInstance();
            // The response carries the definition under the result set name "paPayload", whatever
            // branch produced it.
            m_binder.addResultSet("paPayload", manager.getMetadataPayloadDefinition(PRID, true));
        } else {
            ProcessMetadataManager manager = ProcessMetadataManager.getInstance();
            m_binder.addResultSet("paPayload", manager.getMetadataPayloadDefinition(PRID, false));
        }
    }

    public void updateMetadataPayloadDefinition() throws ServiceException, DataException {
        m_binder.getLocal("PRID");
        // The earlier getLocal result is discarded; this check is what rejects a request without
        // PRID.
        MetadataServiceUtils.validateRequiredFields(m_binder, "PRID");
        ProcessMetadataManager manager = ProcessMetadataManager.getInstance();
        try {
            // The manager reads PRID, refreshPayload and the numbered f<i>_ form fields straight
            // from the binder.
            manager.updateMetadataPayloadDefinition(m_binder);
        } catch (ValvoZaServiceException e) {
            // Wrapping in ServiceException lets the service framework report the failure as a
            // normal service error.
            throw new ServiceException(e);
        }
    }

    public static Object idcVersionInfo(Object obj) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
    }
}
