// Stand-in for the server core's user provider type: a provider that the sign-in asks about each user.
package zendatra.provider;

import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.shared.UserData;

public interface UserProvider
{
	void init(Provider provider) throws DataException;

	void startProvider() throws DataException, ServiceException;

	/** Checks the signed-in user and adds what the provider knows (roles, accounts) to the user data. */
	void checkCredentials(UserData userData, DataBinder binder, boolean isLoadAttributes) throws ServiceException;
}
