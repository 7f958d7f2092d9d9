// Stand-in for the server core's search and indexer configuration access.
package zendatra.server;

import zendatra.shared.CommonSearchConfig;

public class SearchIndexerUtils
{
	public static CommonSearchConfig getCommonSearchConfig(Service service)
	{
		return new CommonSearchConfig();
	}

	// Member for the object-storage component: getProperEngineName
	/** The indexer engine's name as the settings spell it (the stand-in has one: the name given, else DATABASE). */
	public static String getProperEngineName(String engineName)
	{
		return engineName == null || engineName.isEmpty() ? "DATABASE" : engineName.toUpperCase();
	}
}
