// Stand-in for the server core's system loader: holds the start-up loader that components reach later.
package zendatra.server;

public class IdcSystemLoader
{
	public static IdcExtendedLoader m_extendedLoader = new IdcExtendedLoader();
}
