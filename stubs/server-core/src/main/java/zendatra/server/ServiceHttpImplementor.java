// Stand-in for the server core's HTTP side of a service request: the busy check and the headers that the
// service adds to its reply.
package zendatra.server;

import java.util.Map;

import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.common.SystemUtils;
import zendatra.serialize.HttpHeaders;
import zendatra.shared.SharedObjects;

public class ServiceHttpImplementor implements HttpImplementor
{
	public HttpHeaders m_customHttpHeaders = new HttpHeaders();

	public void checkServerTooBusy() throws ServiceException
	{
		int max = SharedObjects.getEnvironmentInt("MaxRequestThreadCount", 100);
		if (SystemUtils.getThreadCount() > max)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csServerTooBusy", null, max));
		}
	}

	/** Strict-Transport-Security when the setting HSTSMaxAge is given, else none (plain HTTP here). */
	public static Map<String, String> getHSTSResponseHeaders()
	{
		String maxAge = SharedObjects.getEnvironmentValue("HSTSMaxAge");
		return maxAge == null ? Map.of() : Map.of("Strict-Transport-Security", "max-age=" + maxAge);
	}
}
