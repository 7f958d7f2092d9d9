// Stand-in for the server core's subject callback: told when a subject (a named cache: configuration,
// metadata, ...) changes, to reload what it keeps from it.
package zendatra.server;

import zendatra.common.ExecutionContext;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.Workspace;

public class SubjectCallbackAdapter
{
	public Workspace m_workspace;

	public void setWorkspace(Workspace ws)
	{
		m_workspace = ws;
	}

	public void refresh(String subject) throws DataException, ServiceException
	{
	}

	public void loadBinder(String subject, DataBinder binder, ExecutionContext cxt)
	{
	}
}
