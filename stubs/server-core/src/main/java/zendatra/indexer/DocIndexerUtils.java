// Stand-in for the server core's document indexer helpers.
package zendatra.indexer;

import java.util.Properties;
import java.util.Vector;

public class DocIndexerUtils
{
	/** Security fields become zone text: each value is also put as "z" + name with spaces made '_'. */
	public static void addZoneFields(Properties props, Vector<String> zoneFields)
	{
		for (String name : zoneFields)
		{
			String value = props.getProperty(name);
			if (value != null)
			{
				props.put("z" + name, value.replace(' ', '_'));
			}
		}
	}
}
