/*
 * Supplies executeService, which runs a named IDC service over the shared m_binder in the "system"
 * workspace. Afterwards it always clears the service, releases the workspace connection and cleans
 * up the binder's temp files, whether the call succeeded or failed.
 */
package zendatra.office.server.rest;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.rest.v1_1.RestImplementationBase;
import zendatra.server.Service;
import zendatra.server.ServiceManager;

/**
 * Contains common implementation code for the Office REST operations.
 */
public class OfficeRestImplementationBase extends RestImplementationBase {

	/**
	 * Execute an IDC service.
	 *
	 * @param svcName Name of IDC service to execute.
	 *
	 * @throws ServiceException
	 */
	public void executeService(String svcName) throws ServiceException {
		if (Report.m_verbose) {
			Report.trace("idcrest", "Calling service: " + svcName + "; as: " + m_user + "; with binder: " + m_binder,
					null);
		}

		Service service = null;
		ServiceException se = null;
		Workspace ws = WorkspaceUtils.getWorkspace("system");

		try {
			service = ServiceManager.getInitializedService(svcName, m_binder, ws);
			service.setConditionVar("IsCORSProcessed", true);
			// Always send IdcService so it can be used to execute delayed processing
			m_binder.putLocal("IdcService", svcName);
			service.doRequestInternal();
		} catch (Exception e) {
			// A ServiceException is rethrown unchanged; any other exception is wrapped, so callers
			// handle only ServiceException.
			if (e instanceof ServiceException) {
				throw (ServiceException) e;
			}

			se = new ServiceException(e);
			throw se;
		} finally {
			if (service != null) {
				service.clear();
			}
			if (ws != null) {
				ws.releaseConnection();
			}
			// Runs on success as well, so files the caller registered, such as an uploaded temp
			// file, do not outlast the service call.
			m_binder.cleanUpTempFiles();

			if (Report.m_verbose) {
				Report.trace("idcrest", "Results of service: " + svcName + "; binder: " + m_binder, se);
			}
		}
	}

	/** @IdcVersionInfo */
	public static Object idcVersionInfo(Object obj) {
		return "releaseInfo=dev,releaseRevision=$Rev: 173037 $";
	}

}
