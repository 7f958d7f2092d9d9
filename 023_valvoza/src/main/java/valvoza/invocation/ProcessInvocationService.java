/*
 * Service handlers that reach the process automation provider through
 * ValvoZaProviderFactory and copy results into the request binder.
 * testProviderConnection reports a true or false flag. getProcessAudit first resolves a process
 * instance ID from the request, then copies the provider's audit fields into local values and its
 * tasks into a ProcessTasks result set. Provider failures are logged and rethrown as
 * ServiceException.
 */
package valvoza.invocation;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.server.Service;

import java.util.List;

import valvoza.exceptions.ValvoZaServiceException;
import valvoza.invocation.event.manager.ValvoZaEventManager;
import valvoza.provider.ValvoZaProvider;
import valvoza.provider.ValvoZaProviderFactory;
import valvoza.provider.infos.process.ProcessInstanceInfo;
import valvoza.provider.infos.process.ProcessTaskInfo;
import valvoza.utils.PAStringUtils;

/**
 * 
 * Service class for testing the provider connection and fetching process audits.
 * 
 */

public class ProcessInvocationService extends Service {

	/**
	 * Writes isValidConnection as the string "true" or "false". Any exception, including one from
	 * getting the provider, is logged and wrapped instead.
	 */
	public void testProviderConnection() throws ServiceException {
		boolean isValidConnection = false;
		try {
			final ValvoZaProvider valvoZaProvider = ValvoZaProviderFactory.getInstance();
			isValidConnection = valvoZaProvider.testProviderConnection();

			if (isValidConnection) {
				m_binder.putLocal("isValidConnection", "true");
			} else {
				m_binder.putLocal("isValidConnection", "false");
			}

		} catch (Exception e) {
			Report.error("valvoza", "Failed to validate connection with the process automation provider. ", e);
			throw new ServiceException(e);
		}

	}

	/**
	 * Get process details.
	 * 
	 * @throws ServiceException
	 */
	public void getProcessAudit() throws ServiceException {
		// Called before the try block, so its ServiceExceptions reach the caller directly, without
		// the audit failure log.
		final String processInstanceID = getProcessInstanceID();
		try {
			final ValvoZaProvider valvoZaProvider = ValvoZaProviderFactory.getInstance();
			ProcessInstanceInfo processInstanceInfo = valvoZaProvider.getProcessAudit(processInstanceID);

			// This exception is thrown inside the try, so the catch below logs it a second time
			// and wraps it in a ServiceException.
			if (processInstanceInfo == null) {
				Report.error("valvoza", "The process instance info is null. Unable to fetch process audit for process instance ID - " + processInstanceID, null);
				throw new ValvoZaServiceException(null, "csPANullProcessInstanceInfo", processInstanceID);
			}

			m_binder.putLocal("ProcessInstanceID", processInstanceInfo.getProcessId());
			m_binder.putLocal("ProcessName", processInstanceInfo.getProcessName());
			m_binder.putLocal("SubmittedDate", processInstanceInfo.getSubmittedDate());
			m_binder.putLocal("SubmittedBy", processInstanceInfo.getSubmittedBy());
			// ProcessStatus and ProcessTasks are set only when present, so a response may lack
			// them.
			if (processInstanceInfo.getProcessStatus() != null) {
				m_binder.putLocal("ProcessStatus", processInstanceInfo.getProcessStatus().getStatus());
			}
			if (processInstanceInfo.getTasks() != null) {
				m_binder.addResultSet("ProcessTasks", mapTasksToResultSet(processInstanceInfo.getTasks()));
			}
		} catch (Exception e) {
			Report.error("valvoza", "Unable to fetch process audit for process instance ID - " + processInstanceID, e);
			throw new ServiceException(e);
		}
	}

	/**
	 * Get the process instance id from the request.
	 * 
	 * @return the process instance id
	 * @throws ServiceException
	 */
	private String getProcessInstanceID() throws ServiceException {
		String retval = null;
		// An explicit processInstanceID wins. Otherwise dID and the optional dDocID are used to
		// look it up, and lacking both processInstanceID and dID is an error before any lookup.
		final String processInstanceID = m_binder.getLocal("processInstanceID");
		final String contentId = m_binder.getLocal("dID");
		final String revisionId = m_binder.getLocal("dDocID");

		if (PAStringUtils.isEmpty(processInstanceID) && PAStringUtils.isEmpty(contentId)) {
			throw new ServiceException(null, "csPARequiredFieldsNotFound", new Object[] { "processInstanceID", "dID" });
		}

		try {
			if (!PAStringUtils.isEmpty(processInstanceID)) {
				retval = processInstanceID;
			} else {
				// For example, no processInstanceID and a dID of 42 asks the event manager for the
				// ID linked to that document, with dDocID possibly null.
				retval = ValvoZaEventManager.getPrInstanceIDByDocumentIdentifiers(contentId, revisionId);
			}

			if (PAStringUtils.isEmpty(retval)) {
				Report.error("valvoza", "Could not determine process instance id.", null);
				throw new ServiceException(null, "csPACouldNotDeterminePrInstanceID", new Object[0]);
			}

			// Even an ID given directly must be tracked by the event manager, so an unknown ID is
			// rejected rather than sent to the provider.
			if (!ValvoZaEventManager.isProcessTracked(retval)) {
				Report.error("valvoza", "The process instance entry for id : " + retval + " is not present in the ValvoZaInfo table.", null);
				throw new ServiceException(null, "csPAInvalidProcessInstanceID", new Object[] { retval });
			}
			return retval;
		} catch (DataException e) {
			Report.error("valvoza", "Could not determine process instance id.", e);
			throw new ServiceException(e, "csPACouldNotDeterminePrInstanceID", new Object[0]);
		}
	}

	/**
	 * Map tasks info to result set
	 * 
	 * @param tasksInfo
	 * @return
	 */
	public DataResultSet mapTasksToResultSet(List<ProcessTaskInfo> tasksInfo) {
		// Columns come from ProcessTaskInfo.getAttributeNames, and each task adds one row of its
		// attribute values. An empty list yields columns with no rows. A null list would fail,
		// which getProcessAudit avoids by checking first.
		final DataResultSet resultSet = new DataResultSet(ProcessTaskInfo.getAttributeNames());

		for (final ProcessTaskInfo taskInfo : tasksInfo) {
			resultSet.addRow(taskInfo.getAttributeValues());
		}

		return resultSet;
	}

	private static void validateNotEmpty(final String name, final String value) throws ServiceException {
		if (value != null && !value.isEmpty()) {
			return;
		}

		throw new ServiceException(null, "csPARequiredFieldNotFound", new Object[] { name });
	}

	public static Object idcVersionInfo(Object arg) {
		return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
	}

}
