// Stand-in for the server core's service handler: a class registered for a service class whose public
// action methods the service runs as if they were its own.
package zendatra.server;

import zendatra.data.DataBinder;
import zendatra.data.Workspace;

public class ServiceHandler
{
	public Service m_service;
	public DataBinder m_binder;
	public Workspace m_workspace;

	public void init(Service service)
	{
		m_service = service;
		m_binder = service.m_binder;
		m_workspace = service.m_workspace;
	}
}
