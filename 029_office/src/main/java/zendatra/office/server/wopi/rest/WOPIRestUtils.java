/*
 * The request URL that the editor signed in its proof headers: WOPI_ORIGINAL_URL (the URL with its query
 * as the REST resource received it), its scheme made https when wcc.wopi.assume.uri.https is set (the
 * host then sits behind a proxy that ends TLS).
 */
package zendatra.office.server.wopi.rest;

import zendatra.data.DataBinder;
import zendatra.office.common.IdcConstants;
import zendatra.shared.SharedObjects;

public class WOPIRestUtils
{
	public static String getFullUrlWithParams(DataBinder binder)
	{
		String url = binder.getEnvironmentValue("WOPI_ORIGINAL_URL");
		if (url != null && url.startsWith("http://")
				&& SharedObjects.getEnvValueAsBoolean(IdcConstants.WOPI_PARAMETER_KEY_ASSUME_URI_HTTPS_ENABLED, false))
		{
			url = "https://" + url.substring("http://".length());
		}
		return url;
	}
}
