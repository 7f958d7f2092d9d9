// Stand-in for the server core's component locations: a component's folder is the folder of its
// registration file (META-INF/zendatra/component.cfg with "@component NAME") when that is on disk.
package zendatra.server.utils;

import java.io.File;
import java.net.URL;
import java.util.Collections;

import zendatra.server.ComponentLoader;

public class ComponentLocationUtils
{
	/** The component's folder with a trailing '/', or null when it is not a folder on disk. */
	public static String computeAbsoluteComponentDirectory(String name)
	{
		try
		{
			for (URL url : Collections.list(ComponentLoader.class.getClassLoader().getResources(ComponentLoader.RESOURCE)))
			{
				if ("file".equals(url.getProtocol()) && new String(url.openStream().readAllBytes(), "UTF-8").contains("@component " + name + "\n"))
				{
					return new File(url.toURI()).getParent() + "/";
				}
			}
		}
		catch (Exception e)
		{
			zendatra.common.Report.trace("system", "component folder of " + name, e);
		}
		return null;
	}
}
