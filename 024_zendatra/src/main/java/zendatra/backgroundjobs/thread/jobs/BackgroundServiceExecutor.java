/*
 * Runs services for a background job as its user, on the job's binder. Like an HTTP request, the
 * outcome is in the binder: StatusCode 0, or the error's code with StatusMessage (its encoded message).
 */
package zendatra.backgroundjobs.thread.jobs;

import java.util.Map;

import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.Workspace;
import zendatra.server.Service;
import zendatra.server.ServiceManager;
import zendatra.shared.UserData;

public class BackgroundServiceExecutor
{
	public DataBinder m_binder = new DataBinder();
	protected String m_user;
	protected Workspace m_ws;

	public BackgroundServiceExecutor(String user, Workspace ws)
	{
		m_user = user;
		m_ws = ws;
		m_binder.putLocal("dUser", user);
		m_binder.setEnvironmentValue("REMOTE_USER", user);
	}

	public void executeService(String name) throws ServiceException
	{
		executeService(name, Map.of());
	}

	/** Runs the service with the options in its execution context. */
	public void executeService(String name, Map<String, Object> options) throws ServiceException
	{
		try
		{
			Service service = ServiceManager.getInitializedService(name, m_binder, m_ws);
			service.setUserData(new UserData(m_user));
			options.forEach(service::setCachedObject);
			service.doRequestInternal();
			m_binder.putLocal("StatusCode", "0");
		}
		catch (ServiceException | DataException e)
		{
			int code = e instanceof ServiceException se ? se.m_errorCode : ((DataException) e).m_errorCode;
			m_binder.putLocal("StatusCode", String.valueOf(code));
			m_binder.putLocal("StatusMessage", String.valueOf(e.getMessage()));
		}
	}
}
