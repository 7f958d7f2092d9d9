// Stand-in for the server core's user store: the Users table rows.
package zendatra.server;

import zendatra.common.ExecutionContext;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.Workspace;
import zendatra.shared.UserData;

public class UserStorage
{
	/**
	 * Stores the profile in the binder (dName, dFullName, dEmail) as the user's row of Users: a new row,
	 * or an update of the existing one.
	 */
	public static void storeUserDatabaseProfileData(UserData userData, DataBinder binder, Workspace ws, ExecutionContext cxt)
		throws DataException
	{
		boolean exists = !ws.createResultSet("Quser", binder).isEmpty();
		ws.execute(exists ? "UuserProfile" : "IuserProfile", binder);
	}

	// Member for the file chunk component: removeCachedUserData
	/** Forgets cached data of the user; this core caches none (each request reads the user's row). */
	public static void removeCachedUserData(String name)
	{
	}
}
