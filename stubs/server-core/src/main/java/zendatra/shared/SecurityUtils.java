// Stand-in for the server core's security helpers (only those the components call).
package zendatra.shared;

import java.util.List;

public class SecurityUtils
{
	/**
	 * Adds attributes of the type ("role", "account") from an outside source to the user: each entry is
	 * "name" or "name,privilege" (default privilege 15, all rights). The privilege map and the flag (whether
	 * the entries come from a provider's sign-in) change nothing here.
	 */
	public static void loadExternalSecurityAttributes(UserData userData, String type, List<?> entries,
			Object privilegeMap, boolean isProvider)
	{
		for (Object entry : entries)
		{
			String[] parts = String.valueOf(entry).split(",", 2);
			userData.addAttribute(type, parts[0].trim(), parts.length > 1 ? parts[1].trim() : "15");
		}
	}
}
