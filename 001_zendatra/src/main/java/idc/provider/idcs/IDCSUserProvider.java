/*
 * Connects the content server's user-provider interfaces to an IDCS identity service and acts only
 * on callers that look like client applications. During checkCredentials, isClientApp inspects the
 * principals of the current access-control Subject. If one matches, loadExtendedAppInfo fetches
 * the matching IDCS application, either from IDCSClientAppCache or through a service token plus
 * app and group searches, and turns its group names into roles and accounts on the UserData.
 * loadExtendedInfo separately looks up a user record and writes its email and full name into
 * UserData and into the binder's packed userExtendedInfo. init must run first because several
 * methods dereference m_provider.
 */
package idc.provider.idcs;

import zendatra.common.ExecutionContext;
import zendatra.common.IdcLocale;
import zendatra.common.LocaleResources;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.provider.LdapUserProvider;
import zendatra.provider.Provider;
import zendatra.provider.ProviderConfig;
import zendatra.provider.ProviderInterface;
import zendatra.provider.UserProvider;
import zendatra.server.identity.idcs.cache.IDCSClientAppCache;
import zendatra.server.identity.idcs.model.IDCSAppInfo;
import zendatra.server.identity.idcs.model.IDCSGroupInfo;
import zendatra.server.identity.idcs.model.IDCSUserInfo;
import zendatra.server.identity.idcs.requests.AppSearchOperations;
import zendatra.server.identity.idcs.requests.GroupSearchOperations;
import zendatra.server.identity.idcs.requests.ServiceCredentialTokenRequest;
import zendatra.server.identity.idcs.requests.UserSearchOperations;
import zendatra.shared.SecurityUtils;
import zendatra.shared.SharedObjects;
import zendatra.shared.UserData;
import zendatra.shared.UserUtils;
import zendatra.util.IdcMessage;
import zendatra.util.IdcVector;

import java.io.IOException;
import java.io.StringWriter;
import java.security.AccessController;
import java.security.Principal;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.security.auth.Subject;

public class IDCSUserProvider implements ProviderInterface, UserProvider {
	public Provider m_provider = null;
	public IdcMessage m_error = null;
	public boolean m_isInitialized = false;
	/**
	 * When true, every '%' in a group-derived account name becomes '/'; nothing in this class sets
	 * it, so it stays false unless a subclass or outside code changes it.
	 */
	protected boolean m_doAccountCharMap = false;
	protected char m_AccountCharMapSource = '%';
	protected char m_AccountCharMapTarget = '/';
	/**
	 * Shared by all instances and filled lazily on the first isClientApp call; it is never rebuilt
	 * afterwards, so later changes to IDCSRegisteredIntegrationClients are not seen while the
	 * class stays loaded.
	 */
	static List<String> knownClientsList = null;
	
	@SuppressWarnings("unused")
	public boolean checkSynchronization(Properties userProps) {
		// Always reports false, whatever userProps holds.
		return false;
	}
	
	/**
	 * Returns true at the first principal whose name is in knownClientsList, or whose
	 * implementation class name contains "client" in any letter case, such as a class ending in
	 * ClientPrincipal. Returns false when no Subject is attached to the current access-control
	 * context.
	 */
	private boolean isClientApp() {
		if (knownClientsList == null) {
			// determine list of client IDs to check
			String knownClients = SharedObjects.getEnvironmentValue("IDCSRegisteredIntegrationClients");
			knownClientsList = StringUtils.makeListFromSequenceSimple(knownClients);
		}
		Subject subject = Subject.getSubject(AccessController.getContext());
		if (subject != null) {
			for (Principal p : subject.getPrincipals()) {
				// Kept even after the lazy build, because the list helper's result is not assumed
				// to be non-null.
				if ((knownClientsList != null) && (knownClientsList.contains(p.getName()))) {
					debug("Principal name [" + p.getName() + "is in IDCSRegisteredIntegrationClients list");
					return true;
				}
				
				String className = p.getClass().getName();
				// figure out if this looks like an IDCS Client
				if (className.toLowerCase().indexOf("client") >= 0) {
					debug("Principal class name [" + className + "] is recongnized as a Client App");
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The cache is keyed by the authenticated name. On a miss, it fetches a service token,
	 * searches for the application matching userData.m_name, attaches its assigned groups and
	 * caches the result. Only a found application is cached, so an unknown name triggers a fresh
	 * IDCS request on every call. inBinder is not read.
	 */
	private IDCSAppInfo getAppInfo(UserData userData, DataBinder inBinder) throws ServiceException {
		// check to see if client is in cache
		IDCSAppInfo appInfo = IDCSClientAppCache.getCachedClientApp(userData.m_name);
		String idmScopeToken;
		if (appInfo == null) {
			// appInfo is not cached, so request from IDCS

			// get token needed for calling IDCS APIs
			ServiceCredentialTokenRequest serviceTokenRequest = new ServiceCredentialTokenRequest();
			idmScopeToken = serviceTokenRequest.getToken().getAccessToken();

			// get the one IDCS Application matching our authenticated user
			AppSearchOperations appInfoRequest = new AppSearchOperations();
			appInfo = appInfoRequest.getAppInfo(userData.m_name, idmScopeToken);

			if (appInfo != null) {
				// also get all groups assigned to this application
				GroupSearchOperations groupInfoRequest = new GroupSearchOperations();
				List<IDCSGroupInfo> groups = groupInfoRequest.getGroupsByAssignedApp(appInfo.getId(), idmScopeToken);
				// A null group result still leaves the app cached, carrying whatever groups it
				// already held, so later cache hits return that same state.
				if (groups != null) {
					appInfo.setGroups(groups);
				}
				debug("appInfo obtained from IDCS" + appInfo.toString());

				IDCSClientAppCache.cacheClientApp(appInfo);
			}

		} else {
			debug("appInfo obtained from cache" + appInfo.toString());
		}
		return appInfo;
	}	

	@SuppressWarnings("rawtypes")
	private void loadExtendedAppInfo(UserData userData, DataBinder inBinder) throws ServiceException {
		debug("IDCSUserProvider.loadExtendedAppInfo() started");
		IDCSAppInfo appInfo = getAppInfo(userData, inBinder);
		if (appInfo == null) {
			throw new ServiceException("Unable to get App from IDCS");
		}

		DataBinder providerData = m_provider.getProviderData();
		String acctPrefix = providerData.getLocal("JpsAcctPrefix");
		// A missing or empty JpsAcctPrefix falls back to "@".
		if (acctPrefix == null || acctPrefix.length() == 0) {
			acctPrefix = "@";
		}
		String acctPrivDelim = providerData.getLocal("AcctPermDelim");
		boolean isSysManager = false;
		boolean isAdmin = false;
		// Defaults to true when unset; in that case the "sysmanager" and "admin" groups also grant
		// admin status.
		boolean grantAdditionalAdmin = SharedObjects.getEnvValueAsBoolean("GrantAdditionalPrivilegesToSysmanagerAdmin", true);
		IdcVector roles = new IdcVector();
		IdcVector accts = new IdcVector();
		
		if (appInfo != null) {
			List<IDCSGroupInfo> groups = appInfo.getGroups();
			if (groups != null) {
				for (IDCSGroupInfo group : groups) {
					if (group != null) {
						boolean isRole = true;
						String groupName = group.getDisplayName();
						if (groupName.startsWith(acctPrefix)) {
							groupName = groupName.substring(acctPrefix.length());
							isRole = false;
						}
						if (isRole) {
							// Matching is case-sensitive. "Administrators" sets both flags,
							// "sysmanager" always sets sysmanager and sets admin only with the
							// flag, and "admin" sets admin only with the flag. In every case the
							// group name itself is still added as a role.
							if (groupName.equals("sysmanager")) {
								isSysManager = true;
								if (grantAdditionalAdmin) {
									isAdmin = true;
								}
							}
							else if (groupName.equals("Administrators")) {
								isSysManager = true;
								isAdmin = true;
							}
							else if (groupName.equals("admin")) {
								if (grantAdditionalAdmin) {
									isAdmin = true;
								}
							}
							debug("Add role: " + groupName);
							roles.addElement(groupName);
						}
						else {
							// The name goes through LdapUserProvider's account decoder only when
							// AcctPermDelim is configured.
							if (acctPrivDelim != null && acctPrivDelim.length() > 0) {
								groupName = LdapUserProvider.decodeAccountPrivileges(groupName, acctPrivDelim);
							}
							if (m_doAccountCharMap) {
								debug("Doing account character map on: " + groupName);
								groupName = groupName.replace(m_AccountCharMapSource, m_AccountCharMapTarget);
							}
							debug("Add acct: " + groupName);
							accts.addElement(groupName);
						}
					}
				}

			}
		}
		// Admin status adds a fixed set of admin roles plus the "#all" account. A user who also
		// holds a group named "admin" therefore ends up with "admin" listed twice among the roles.
		if (isAdmin) {
			debug(userData.m_name + " is an admin.");
			// Add Dev, Refinery, etc.admin roles too.
			roles.addElement("admin");
			roles.addElement("refineryadmin");
			roles.addElement("rmaadmin");
			roles.addElement("pcmadmin");
			roles.addElement("ermadmin");
			// If Content: admin then grant all accts
			accts.addElement("#all");
		}
		if (isSysManager) {
			debug(userData.m_name + " is a sysadmin.");
			roles.addElement("sysmanager");
		}
		String defaultNetworkAccounts = providerData.getLocal("DefaultNetworkAccounts");
		if (defaultNetworkAccounts != null && defaultNetworkAccounts.length() != 0) {
			debug("Adding default network account '" + defaultNetworkAccounts + "\" to " + userData.m_name);
			// The value is split on commas by StringUtils.parseArray and appended to every client
			// app's accounts, regardless of its groups.
			Vector defAccounts = StringUtils.parseArray(defaultNetworkAccounts, ',', '^');
			for (int i = 0; i < defAccounts.size(); i++) {
				accts.addElement(defAccounts.elementAt(i));
			}
		}
		String defaultNetworkRoles = providerData.getLocal("DefaultNetworkRoles");
		if (defaultNetworkRoles != null && defaultNetworkRoles.length() != 0) {
			debug("Adding default network role '" + defaultNetworkRoles + "\" to " + userData.m_name);
			Vector defRoles = StringUtils.parseArray(defaultNetworkRoles, ',', '^');
			for (int i = 0; i < defRoles.size(); i++) {
				roles.addElement(defRoles.elementAt(i));
			}
		}

		// Roles and accounts are handed over only after all sources are merged, so group-derived
		// values, admin grants and defaults arrive together.
		SecurityUtils.loadExternalSecurityAttributes(userData, "role", roles, null, true);
		SecurityUtils.loadExternalSecurityAttributes(userData, "account", accts, null, true);
	}

	@SuppressWarnings({ "rawtypes", "unused" })
	public void checkCredentials(UserData userData, DataBinder inBinder, boolean isLoadAttributes) throws ServiceException {
		debug("IDCSUserProvider.checkCredentials() started");
		if (userData == null) {
			debug("userData object null.  Returning.");
			return;
		}
		String user = userData.m_name;
		if (user.equals("anonymous")) {
			Report.trace("idcsintegration", "Anonymous user.  Returning.", null);
			return;
		}
		
		boolean isClientApp = isClientApp();
		
		if (isClientApp) {
			loadExtendedAppInfo(userData, inBinder);
		}
	}

	public boolean authenticateUser(String userName, UserData userData, DataBinder binder) throws ServiceException {
		// get the passed in password from either binder or userData's property
		String pswrd = null;
		if (binder != null) {
			debug("Using password from inBinder.");
			pswrd = binder.getLocal("userPassword");
		}
		if (pswrd == null) {
			debug("Using password from userData.");
			pswrd = userData.getProperty("dPassword");
		}

		// IDCS is never asked to verify the credentials, so this method always returns false.
		debug("Not supporting Authentication via IDCS directly.");
		return false;
	}
	
	/**
	 * Any lookup failure is wrapped in a ServiceException, and a null result raises
	 * csIDCSCouldNotFindUser before anything is written. When inBinder is given, its
	 * userExtendedInfo string is unpacked into a separate binder, updated, repacked and stored
	 * back under the same key.
	 */
	public void loadExtendedInfo(String userName, UserData userData, DataBinder inBinder) throws ServiceException {
		IDCSUserInfo userInfo = null;
		try {
			userInfo = searchForUser(userName);
		} catch (Exception e) {
			throw new ServiceException(e);
		}

		if (userInfo == null) {
			throw new ServiceException("csIDCSCouldNotFindUser");
		}

		Report.trace("idcsintegration", "Loading extended info for " + userName, null);
		String extendedInfoStr = null;
		DataBinder userBinder = null;
		if (inBinder != null) {
			extendedInfoStr = inBinder.getLocal("userExtendedInfo");
			userBinder = new DataBinder();
			UserUtils.unpackageExtendedInfo(extendedInfoStr, userBinder);
		}

		IdcLocale systemLocale = LocaleResources.getSystemLocale();
		if (userBinder != null) {
			// The system locale overwrites any dUserLocale unpacked from userExtendedInfo, on
			// every call.
			userBinder.putLocal("dUserLocale", systemLocale.m_name);
		}

		Report.trace("idcsintegration", "Setting: '\"dEmail' = '" + userInfo.getEmail() + "'", null);
		Report.trace("idcsintegration", "Setting: 'dFullName' = '" + userInfo.getDisplayName() + "'", null);
		
		// userBinder is non-null exactly when inBinder is, so this guard also covers userBinder.
		if (inBinder != null) {
			userBinder.putLocal("dEmail", userInfo.getEmail());
			userBinder.putLocal("dFullName", userInfo.getDisplayName());
		}

		if (userData != null) {
			userData.setProperty("dEmail", userInfo.getEmail());
			userData.setProperty("dFullName", userInfo.getDisplayName());
		}

		if (inBinder != null) {
			try {
				StringWriter sw = new StringWriter();
				userBinder.send(sw);
				extendedInfoStr = sw.toString();
			}
			catch (IOException ignore) {
				if (Report.m_verbose) {
					Report.trace("system", "Error saving binder", ignore);
				}
			}

			inBinder.putLocal("userExtendedInfo", extendedInfoStr);
		}
	}

	/**
	 * Only stores the provider. It must run before loadExtendedAppInfo and createProviderConfig,
	 * both of which dereference m_provider.
	 */
	public void init(Provider _provider) throws DataException {
		Report.trace("idcsintegration", "IDCSUserProvider init()", null);

		m_provider = _provider;
	}

	public void startProvider() throws DataException, ServiceException {
	}

	public void stopProvider() {
	}

	public String getReportString(String report) {
		return null;
	}

	public ProviderConfig createProviderConfig() throws DataException {
		// Built through the provider's createClass, given the key "ProviderConfig" and the class
		// name zendatra.provider.ProviderConfigImpl.
		return (ProviderConfig)m_provider.createClass("ProviderConfig", "zendatra.provider.ProviderConfigImpl");
	}

	public void testConnection(DataBinder binder, ExecutionContext ctxt) throws DataException, ServiceException {
		Report.trace("idcsintegration", "Test IDCS connection.", null);
		// Nothing in this class assigns m_error, so this throws only when other code has set it.
		if (m_error != null) {
			Report.trace("idcsintegration", "Error: " + m_error, null);
			throw new ServiceException(m_error.m_msgEncoded);
		}
	}

	public void pollConnectionState(DataBinder data, Properties state) {
	}

	public void releaseConnection() {
	}

	public Provider getProvider() {
		return m_provider;
	}

	/**
	 * Fetches a fresh service token on every call, then queries the user by name. The result is
	 * returned unchanged, and loadExtendedInfo treats null as not found.
	 */
	public IDCSUserInfo searchForUser(String userName) throws Exception {
		Report.trace("idcsintegration", "Begin search for user", null);
		
		//get token that we can use for calling IDCS API
		ServiceCredentialTokenRequest serviceTokenRequest = new ServiceCredentialTokenRequest();
		String idmScopeToken = serviceTokenRequest.getToken().getAccessToken();

		//request user info from IDCS
		UserSearchOperations userInfoRequests = new UserSearchOperations();
		return userInfoRequests.getUserInfo(userName, idmScopeToken);
	}
	
	/**
	 * All of this class's debug output goes to the idcsintegration trace section.
	 */
	public void debug(String msg) {
		Report.trace("idcsintegration", msg, null);
	}


	public static Object idcVersionInfo(Object arg) {
		return "releaseInfo=dev,releaseRevision=$Rev: 173676 $";
	}
}
