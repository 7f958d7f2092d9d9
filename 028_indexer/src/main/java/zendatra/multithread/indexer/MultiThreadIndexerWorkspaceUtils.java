/*
 * Keeps one shared "system" workspace for the indexer code, looked up lazily on first use, and
 * releases provider connections on request.
 */
package zendatra.multithread.indexer;

import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.provider.Providers;

public class MultiThreadIndexerWorkspaceUtils
{
    private static Workspace m_workspace = null;

    public static Workspace getDefaultWorkspace()
    {
        if(null == m_workspace)
        {
            // A null lookup result is not cached, so the next call looks it up again.
            m_workspace = WorkspaceUtils.getWorkspace("system");
        }
        return m_workspace;
    }

    public static void releaseConnections()
    {
        // Release provider connections
        Providers.releaseConnections();
    }

    static public Object idcVersionInfo(Object o)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 172822 $";
    }
}
