// Stand-in for the server core's message set-up: the date format and builder factory used when messages
// are turned into text. The stand-in's LocaleResources needs neither, so nothing is kept.
package zendatra.util;

public class IdcMessageUtils
{
	public static void init(Object dateFormat, Object builderFactory, Object unused)
	{
	}
}
