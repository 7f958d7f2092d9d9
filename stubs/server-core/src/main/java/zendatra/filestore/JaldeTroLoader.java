// Stand-in for the server core's file store loader: the one file store of the server.
package zendatra.filestore;

import zendatra.common.ExecutionContext;

public class JaldeTroLoader
{
	protected static JaldeTro m_fileStore = new JaldeTro();

	public static JaldeTro initFileStore(ExecutionContext cxt)
	{
		return m_fileStore;
	}
}
