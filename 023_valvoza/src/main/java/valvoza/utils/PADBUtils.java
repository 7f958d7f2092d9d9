/*
 * Workspace helpers that look up the system workspace and release a connection only when it is
 * outside a transaction.
 */
package valvoza.utils;

import zendatra.common.ScriptUtils;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;

import java.util.HashMap;
import java.util.Map;

public class PADBUtils
{
	public static Object idcVersionInfo(Object info)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
	}

	public static void releaseConnection(Workspace ws)
	{
		if (ws != null)
		{
			Map state = new HashMap();
			ws.getConnectionState(state);
			// A missing isInTransaction entry converts to false, so the connection is released
			// then too.
			if (!ScriptUtils.convertObjectToBool(state.get("isInTransaction"),
					false))
			{
				ws.releaseConnection();
			}
		}
	}

	public static Workspace getSystemWorkspace()
	{
		return WorkspaceUtils.getWorkspace("system");
	}
}
