// Stand-in for the server core's security checks. Sign-in is not rebuilt, so a user's roles are the rows
// (dUserName, dRoleName) of the shared table UserRoles and the user's "role" attributes; a role's privilege
// on a security group is a row (dRoleName, dGroupName, dPrivilege) of RoleDefinition (bits R=1, W=2, D=4,
// A=8), and an account's privilege that of the user's "account" attributes naming it or a prefix of it. The
// role "admin" has every privilege on every group and account.
package zendatra.shared;

import java.util.List;
import java.util.Map;

import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;

public class SecurityUtils
{
	static final int ALL = 15;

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
			userData.addAttribute(type, parts[0].trim(), parts.length > 1 ? parts[1].trim() : String.valueOf(ALL));
		}
	}

	// members for the taxonomy component: isUserOfRole, determineGroupPrivilege, determineBestAccountPrivilege,
	// isAccountAccessible, createDefaultAdminUserData
	public static boolean isUserOfRole(UserData user, String role)
	{
		if (user.getAttributes("role").containsKey(role))
		{
			return true;
		}
		DataResultSet roles = SharedObjects.getTable("UserRoles");
		for (boolean row = roles != null && roles.first(); row; row = roles.next())
		{
			if (roles.getStringValueByName("dUserName").equals(user.m_name) && roles.getStringValueByName("dRoleName").equals(role))
			{
				return true;
			}
		}
		return false;
	}

	public static int determineGroupPrivilege(UserData user, String group) throws DataException, ServiceException
	{
		if (isUserOfRole(user, "admin"))
		{
			return ALL;
		}
		int privilege = 0;
		DataResultSet defs = SharedObjects.getTable("RoleDefinition");
		for (boolean row = defs != null && defs.first(); row; row = defs.next())
		{
			if (defs.getStringValueByName("dGroupName").equals(group) && isUserOfRole(user, defs.getStringValueByName("dRoleName")))
			{
				privilege |= Integer.parseInt(defs.getStringValueByName("dPrivilege"));
			}
		}
		return privilege;
	}

	public static int determineBestAccountPrivilege(UserData user, String account)
	{
		int privilege = isUserOfRole(user, "admin") ? ALL : 0;
		for (Map.Entry<String, String> attribute : user.getAttributes("account").entrySet())
		{
			if (account.startsWith(attribute.getKey()))
			{
				privilege |= Integer.parseInt(attribute.getValue());
			}
		}
		return privilege;
	}

	public static boolean isAccountAccessible(UserData user, String account, int privilege)
	{
		return (determineBestAccountPrivilege(user, account) & privilege) == privilege;
	}

	/** The system administrator "sysadmin" (listed in UserRoles with the role admin). */
	public static UserData createDefaultAdminUserData()
	{
		return new UserData("sysadmin");
	}
}
