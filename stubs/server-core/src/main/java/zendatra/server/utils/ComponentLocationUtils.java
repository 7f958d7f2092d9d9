// Stand-in for the server core's component locations: where the registration file of a component (its
// "@component NAME" line) was found, as a directory path, or as a URL when it lies in a jar.
package zendatra.server.utils;

import java.net.URL;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.server.ComponentLoader;

public class ComponentLocationUtils
{
	protected static Map<String, String> m_componentDirs = new ConcurrentHashMap<>();

	/** Records the folder (or jar location) that holds the component's registration file at url. */
	public static void registerComponent(String name, URL url)
	{
		String root = url.toString().substring(0, url.toString().length() - ComponentLoader.RESOURCE.length() - 1);
		try
		{
			m_componentDirs.put(name, root.startsWith("file:") ? Path.of(new URL(root).toURI()).toString() : root);
		}
		catch (Exception e)
		{
			m_componentDirs.put(name, root);
		}
	}

	public static String computeAbsoluteComponentDirectory(String name) throws ServiceException
	{
		String dir = m_componentDirs.get(name);
		if (dir == null)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csComponentNotFound", null, name));
		}
		return dir;
	}
}
