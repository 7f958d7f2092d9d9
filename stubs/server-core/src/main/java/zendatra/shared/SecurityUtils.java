// Stand-in for the server core's security checks. Sign-in is not rebuilt, so a user's roles are the rows
// (dUserName, dRoleName) of the shared table UserRoles, and a role's privilege on a security group is a row
// (dRoleName, dGroupName, dPrivilege) of RoleDefinition (bits R=1, W=2, D=4, A=8). The role "admin" has
// every privilege on every group and account; accounts are not otherwise modelled.
package zendatra.shared;

import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;

public class SecurityUtils
{
	static final int ALL = 15;

	public static boolean isUserOfRole(UserData user, String role)
	{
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
		return isUserOfRole(user, "admin") ? ALL : 0;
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
