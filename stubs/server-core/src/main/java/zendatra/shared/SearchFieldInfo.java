// Stand-in for the server core's search field helpers.
package zendatra.shared;

import java.util.Vector;

public class SearchFieldInfo
{
	/** Records the security fields of the active index (property SecurityFields, comma separated). */
	public static void setActiveIndexPropsOnCleanup(Vector securityInfos)
	{
		ActiveIndexState.setActiveProperty("SecurityFields", String.join(",", securityInfos));
	}
}
