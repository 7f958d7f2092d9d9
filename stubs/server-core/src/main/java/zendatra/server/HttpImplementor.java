// Stand-in for the server core's HTTP side of a service request.
package zendatra.server;

import zendatra.common.ServiceException;

public interface HttpImplementor
{
	/** Throws when more requests are at work than the setting MaxRequestThreadCount allows. */
	void checkServerTooBusy() throws ServiceException;
}
