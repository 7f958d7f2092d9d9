/*
 * Backs two services that read fServiceType and fSourceGUID from the request binder: one stores a
 * service's enabled flag for a source, the other reports it back as fIsServiceEnabled. Both reject
 * an unknown service type. A source counts as valid only when it names an existing folder flagged
 * as a library. Data goes through SmartContentSourceManager, which uses its cache where it can,
 * and both set StatusCode 0 on success.
 */
package com.oracle.smartcontent.source;

import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataBinderUtils;
import zendatra.data.DataException;
import zendatra.data.ResultSet;
import zendatra.server.ServiceHandler;

import java.util.HashMap;
import java.util.Map;

public class SmartContentSourceHandler extends ServiceHandler {

    public void setSmartContentSource() throws ServiceException, DataException {
        String service = m_binder.getLocal("fServiceType");
        SmartContentServiceType serviceType = SmartContentServiceType.lookupByValue(service);
        if (serviceType == null) {
            throw new ServiceException(null, "csSmartContentSourceInvalidServiceType", new Object[] {service});
        }

        String sourceGUID = m_binder.getLocal("fSourceGUID");
        if (!isSourceValid(sourceGUID)) {
            throw new ServiceException(null, "csSmartContentSourceInvalidSource", new Object[] {sourceGUID});
        }

        // A missing flag defaults to false, so omitting it disables the service.
        boolean isEnabled = DataBinderUtils.getBoolean(m_binder, "fIsServiceEnabled", false);

        Map<SmartContentServiceType, Boolean> servicesToSet = new HashMap<>(1);
        servicesToSet.put(serviceType, isEnabled);
        SmartContentSourceManager.createOrUpdateSource(m_workspace, sourceGUID, servicesToSet);
        m_binder.putLocal("StatusCode", "0");
    }

    public void isSmartContentSourceEnabled() throws ServiceException, DataException {
        String service = m_binder.getLocal("fServiceType");
        SmartContentServiceType serviceType = SmartContentServiceType.lookupByValue(service);
        if (serviceType == null) {
            throw new ServiceException(null, "csSmartContentSourceInvalidServiceType", new Object[] {service});
        }

        String sourceGUID = m_binder.getLocal("fSourceGUID");
        // An invalid source is not an error here: the short-circuit skips the lookup and the reply
        // is 0.
        boolean isServiceEnabled = isSourceValid(sourceGUID) && SmartContentSourceManager.isServiceEnabledForSource(m_workspace, sourceGUID, serviceType);
        m_binder.putLocal("fIsServiceEnabled", isServiceEnabled ? "1" : "0");
        m_binder.putLocal("StatusCode", "0");
    }

    /**
     * Queries the folder by GUID and accepts it only when its first row has fIsLibrary exactly 1;
     * a null or empty GUID or no matching folder gives false.
     */
    private boolean isSourceValid(String sourceGUID) throws DataException {
        boolean retval = false;
        if (sourceGUID != null && !sourceGUID.isEmpty()) {
            DataBinder binder = new DataBinder();
            binder.putLocal("fFolderGUID", sourceGUID);

            ResultSet rs = m_workspace.createResultSet("QfldFolderById", binder);
            if (rs.first()) {
                String isLibrary = rs.getStringValueByName("fIsLibrary");
                retval = "1".equals(isLibrary);
            }
        }
        return retval;
    }

    public static Object idcVersionInfo(Object object) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173164 $";
    }
}
