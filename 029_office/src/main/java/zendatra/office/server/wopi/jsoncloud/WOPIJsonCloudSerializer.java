/*
 * Signs in a WOPI REST request by its access token: the token (local access_token) must be one this host
 * made (WOPIUtils.encryptToken) and not expired. Its user becomes the request's user (dUser, REMOTE_USER)
 * and its shared link, if any, dLinkID. Any other token is refused with error -21 (401).
 */
package zendatra.office.server.wopi.jsoncloud;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.office.server.utils.OfficeStringUtils;
import zendatra.office.server.wopi.WOPIUtils;

public class WOPIJsonCloudSerializer
{
	/** "[TYPE:guid|]user-expiration[-dLinkID]": the user runs to the last "-expiration" (ms, 13 digits or more), so may hold "-" and digits. */
	static final Pattern TOKEN = Pattern.compile("(?:[A-Z]+:[^|]*\\|)?(.+)-(\\d{13,})(?:-(.*))?");

	public static void authenticateWOPIRestRequest(DataBinder binder) throws ServiceException
	{
		String token = binder.getLocal("access_token");
		String source = OfficeStringUtils.isNullOrEmpty(token) ? null : WOPIUtils.decryptToken(token);
		Matcher m = source == null ? null : TOKEN.matcher(source);
		if (m == null || !m.matches() || Long.parseLong(m.group(2)) < System.currentTimeMillis())
		{
			throw new ServiceException(-21, LocaleUtils.encodeMessage("csWOPIUnauthorizedRequest", null));
		}
		binder.putLocal("dUser", m.group(1));
		binder.setEnvironmentValue("REMOTE_USER", m.group(1));
		if (m.group(3) != null)
		{
			binder.putLocal("dLinkID", m.group(3));
		}
	}
}
