/*
 * Brings the calling user's stored locale in line with a locale name sent in the request.
 * setFAOptionalValues reads the locale binder value, resolves it to an IdcLocale and compares it
 * with the user's dUserLocale. When they differ, it fills the binder with the profile-edit
 * parameters and runs FA_EDIT_USER_PROFILE_SUB inside the same service. A missing request locale
 * does nothing, while an unknown locale or a sub-service failure is logged and never thrown.
 */
package appadapter;

import zendatra.common.IdcLocale;
import zendatra.common.LocaleResources;
import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.server.IdcServiceAction;
import zendatra.server.ServiceHandler;
import zendatra.shared.UserData;

public class FAServiceHandler extends ServiceHandler {
	@IdcServiceAction
	public void setFAOptionalValues() throws ServiceException {
		//Get Locale name from Binder.
		String localeStr = m_binder.getLocal("locale");
		AfReport.trace("In setFAOptionalValues: Locale coming from FA: " + localeStr);
		if (localeStr != null) {
			 //Get IdcLocale from FA Locale.
			IdcLocale locale = LocaleResources.getLocale(localeStr);
			AfReport.trace("IdcLocale corresponding to the FA Locale: " + locale);
			if (locale != null) {
				//If there is IDC Locale with locale name
				//Get the User Data
				UserData userData = m_service.getUserData();
				//Get the user locale set in the system.
				String userLocaleName = userData.getProperty("dUserLocale");
				//Get the locale name corresponding to the IdcLocale.
				String faLocaleName = locale.m_name ;
				AfReport.trace("User dUserLocale: " + userLocaleName);
				AfReport.trace("FA locale.m_name: " + faLocaleName);
				// The update is skipped only when the stored locale is non-empty and equal to the
				// resolved name; a null or empty stored value always triggers the update.
				if (userLocaleName != null && userLocaleName.length() > 0 &&
						userLocaleName.equals(faLocaleName)) {
					//If User locale and FA locale are same, no need to set it again.
					AfReport.trace("User locale and FA locale are same:User locale" + userLocaleName + "FA locale:" + faLocaleName);
				} else {
					//else set FA locale in the user profile
					m_binder.putLocal("dUserLocale", faLocaleName);
					// The sub-service is given nothing but its name, so the user name, copyAll and
					// the override flag must be placed in m_binder before it runs.
					m_binder.putLocal("dName", userData.m_name);
					m_binder.putLocal("copyAll", "true");
					m_binder.putLocal("dUserLocale:override", "true");
					//invoke the service to update user profile
					try {
						m_service.executeService("FA_EDIT_USER_PROFILE_SUB");
					} catch (Exception e) {
						AfReport.error("FA_EDIT_USER_PROFILE_SUB Exception", e);
					}
				}
			} else {
				//Log the error message.
				String msg = LocaleUtils.encodeMessage("csLocaleNotFound", null, localeStr);
				// The exception is created only so the message is logged with it; it is never
				// thrown.
				ServiceException se = new ServiceException(msg);
				AfReport.error(msg, se);
			}
		}
	}

	public static Object idcVersionInfo(Object obj) {
		return "releaseInfo=7.3.5.186,relengDate=2019-09-10 08:57:23Z,releaseRevision=$Rev: 173111 $";
	}
}
