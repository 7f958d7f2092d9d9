// Stand-in for the server core's formatting helpers.
package zendatra.data;

import java.util.Properties;
import java.util.TreeSet;

public class DataFormatUtils
{
	/** Writes each property (name prefixed) into the formatter, in name order (the flags ask for no more). */
	public static void appendProperties(DataFormatter formatter, String prefix, Properties props, int flags)
	{
		for (String name : new TreeSet<>(props.stringPropertyNames()))
		{
			formatter.put(prefix + name, props.getProperty(name));
		}
	}
}
