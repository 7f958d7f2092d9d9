/*
 * Service actions for the IDCS integration, each reading inputs from and writing outputs to
 * m_binder. They issue an OAuth token for the logged-in user and provision client apps from an
 * IDCS group as local users. They also return a configured application's client details and pass
 * an authorization code between two requests through a cache keyed by state. setCode and getCode
 * share a lazily obtained cache region with automatic expiry. getCode must follow setCode with the
 * same state and removes the entry it reads. getIDCSApplication reads and fills the same
 * IDCSClientAppCache that the filter uses.
 */
package zendatra.server.identity.idcs;

import zendatra.common.EnvUtils;
import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.PropParameters;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.server.IdcServiceAction;
import zendatra.server.Service;
import zendatra.server.UserStorage;
import zendatra.server.cache.IdcCacheFactory;
import zendatra.server.cache.IdcCacheRegion;
import zendatra.server.identity.idcs.cache.IDCSClientAppCache;
import zendatra.server.identity.idcs.model.IDCSAppInfo;
import zendatra.server.identity.idcs.model.IDCSGroupInfo;
import zendatra.server.identity.idcs.requests.AppSearchOperations;
import zendatra.server.identity.idcs.requests.GroupSearchOperations;
import zendatra.server.identity.idcs.requests.ServiceCredentialTokenRequest;
import zendatra.server.identity.idcs.requests.UserCustomAssertionTokenRequest;
import zendatra.server.identity.idcs.token.IDCSOAuthToken;
import zendatra.shared.SharedObjects;
import zendatra.util.IdcMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class IDCSIntegrationService extends Service
{
    /** Auto-expiry time of the OAuth cache region */
    public static final String AUTOEXPIRY_TIME = "3M";

    /**
     * Null until getCache first runs; then it holds the "OauthCacheRegion" region for this
     * instance.
     */
    private IdcCacheRegion _cache = null;

    /**
     * Fetches the named region once per instance, created with AUTOEXPIRY_TIME, and returns the
     * stored reference on later calls.
     */
    private IdcCacheRegion getCache()
            throws ServiceException, DataException
    {
        if ( _cache == null )
        {
            _cache = IdcCacheFactory.getCacheRegion( "OauthCacheRegion", false, true, AUTOEXPIRY_TIME );
        }

        return _cache;
    }

    @IdcServiceAction
    public void generateOAuthToken() throws ServiceException,
            DataException
    {
        String dName = getUserData().m_name;
        // A null or "anonymous" user is reported through createServiceException before any token
        // request is built.
        if ( dName == null || "anonymous".equals( dName ) )
        {
            IdcMessage msg = new IdcMessage( "csIDCSOAuthTokenLoggedInUser", new Object[0] );
            createServiceException( msg );
        }
        UserCustomAssertionTokenRequest request = new UserCustomAssertionTokenRequest( dName );
        request.setService( this );

        IDCSOAuthToken token = null;
        // Any failure while requesting the token is wrapped in a service exception whose encoded
        // message names the user.
        try
        {
            token = request.getToken();
        }catch (Exception e){
            String msg = LocaleUtils.encodeMessage("csIDCSOAuthTokenGenerateError", null, dName);
            createServiceException(e, msg);
        }
        // Each token field is written only when present. expiresIn is written as a string when
        // zero or more (3600 becomes "3600"), and a negative value is omitted.
        if ( token != null )
        {
            if ( token.getAccessToken() != null )
            {
                m_binder.putLocal( "accessToken", token.getAccessToken() );
            }

            if ( token.getRefreshToken() != null )
            {
                m_binder.putLocal( "refreshToken", token.getRefreshToken() );
            }

            if ( token.getTokenType() != null )
            {
                m_binder.putLocal( "tokenType", token.getTokenType() );
            }

            if ( token.getExpiresIn() >= 0 )
            {
                m_binder.putLocal( "expiresIn", token.getExpiresIn() + "" );
            }
        }
    }

    @IdcServiceAction
    public void syncIDCSClientApps() throws ServiceException, DataException
    {
        // An optional appName limits the sync to that one app; when it is absent or empty, every
        // app matched for the group is synced.
        String appName = m_binder.getLocal( "appName" );
        List<IDCSAppInfo> appInfoList = null;
        ServiceCredentialTokenRequest serviceTokenRequest = new ServiceCredentialTokenRequest();
        String idmScopeToken = serviceTokenRequest.getToken().getAccessToken();

        GroupSearchOperations groupInfoRequests = new GroupSearchOperations();
        // If the group named "WebcenterGroup" is not found, appInfoList stays null and the action
        // returns without provisioning anything.
        IDCSGroupInfo groupInfo = groupInfoRequests.getGroupInfo(
                "WebcenterGroup",
                idmScopeToken);

        if ( groupInfo != null )
        {
            Report.trace("idcsintegration",
                    groupInfo.getDisplayName() + " is the display name of the group with name "
                            + "WebcenterGroup", null);

            AppSearchOperations appInfoRequest = new AppSearchOperations();

            if ( appName != null && !appName.isEmpty() )
            {
                IDCSAppInfo appInfo = appInfoRequest.getAppInfoByNameAndGroup(
                        appName, groupInfo.getId(), true, idmScopeToken);

                // An app that is not found leaves the list empty, so the loop below does nothing.
                appInfoList = new ArrayList<IDCSAppInfo>();

                if ( appInfo != null )
                {
                    appInfoList.add(appInfo);
                }
            }
            else
            {
                appInfoList = appInfoRequest.getAppsByGroupAndScope(
                        groupInfo.getId(), true, idmScopeToken);
            }

        }

        if ( appInfoList == null )
        {
            return;
        }

        for(IDCSAppInfo appInfo : appInfoList)
        {
            // appName is reused here to hold each listed app's own name, replacing the request
            // value.
            appName = appInfo.getName();
            if ( appName != null && !appName.isEmpty() )
            {
                // Existing users are skipped. doesUserExist also returns true when its query
                // fails, so a lookup error skips provisioning too.
                if ( doesUserExist( m_workspace, appName ) )
                {
                    Report.trace("idcsintegration", "Client app " + appName + " already exists", null );
                    continue;
                }
                String displayName = appInfo.getDisplayName();
                // The app name doubles as the email, and the user type is empty; null values
                // become empty strings before they are stored.
                String email = appName;
                String userType = "";

                Report.trace("idcsintegration", "Client being synced: " + appName + ", attributes: Name=" + appName + ", DisplayName=" + displayName, null);

                displayName = displayName != null ? displayName : "";
                email = email != null ? email : "";
                userType = userType != null ? userType : "";

                DataBinder binder = new DataBinder();
                binder.putLocal("dName", appName);
                binder.putLocal( "dFullName", displayName );
                binder.putLocal( "dEmail", email );
                binder.putLocal( "dUserType", userType );
                binder.putLocal( "dUserAuthType", "EXTERNAL" );

                try
                {
                    // A failure for one app is logged and the loop continues with the next app.
                    UserStorage.storeUserDatabaseProfileData( null, binder, m_workspace, this );
                }
                catch (Exception e)
                {
                    Report.error("idcsintegration", "Exception trying to provision client " + appName, e);
                }

            }
            else
            {
                Report.error("idcsintegration", "Found a client app with no login id (LoginID='" + appName + "'). Invalid app.", null);
            }
        }
    }

    @IdcServiceAction
    public void getIDCSApplication() throws ServiceException
    {
        // The client ID comes from the key "IDCSApplication.<dAppName>.ClientID"; for dAppName
        // "mobile" that is "IDCSApplication.mobile.ClientID". Only "desktop" and "outlook" may run
        // without it.
        String appName = m_binder.getLocal("dAppName");
        String clientId = SharedObjects.getEnvironmentValue(
                "IDCSApplication." + appName + ".ClientID");

        if ( clientId == null && !"desktop".equals(appName) && !"outlook".equals(appName) )
        {
            Report.warning("idcsintegration",
                    "IDCSApplication." + appName
                    + ".ClientID not configured", null);
            throw new ServiceException(
                    "IDCSApplication." + appName + ".ClientID not configured");
        }
        // The cache is keyed by the configured application name, so a hit skips all IDCS calls.
        IDCSAppInfo appInfo = IDCSClientAppCache.getCachedClientApp(appName);
        if ( null == appInfo )
        {
            ServiceCredentialTokenRequest serviceTokenRequest = new ServiceCredentialTokenRequest();
            String idmScopeToken = serviceTokenRequest.getToken().getAccessToken();
            AppSearchOperations appInfoRequest = new AppSearchOperations();
            // The third argument is true exactly when no client ID is configured, which can only
            // happen for desktop or outlook here.
            appInfo = appInfoRequest.getAppInfoByNameAndGroup(clientId, null, clientId == null, true, idmScopeToken);

            if ( null == appInfo )
            {
                throw new ServiceException("Application not found on IDCS by scope or ClientID=" + clientId);
            }
            // The found app's name is used as its client id; the configured name becomes the app name.
            appInfo.setId(appInfo.getName());
            appInfo.setName(appName);
            Report.trace("idcsintegration", "Cache application for " + appName, null);
            // The app is cached after renaming, so it carries the configured name that the lookup
            // above searches by.
            IDCSClientAppCache.cacheClientApp(appInfo);
        }
        else
        {
            Report.trace("idcsintegration", "Found application from Cache for " + appName, null);
        }
        // The outputs come from the cached or freshly found app: the client ID is the IDCS app's
        // name, plus its redirect URIs and scope.
        m_binder.putLocal("appName", appName);
        m_binder.putLocal("clientId", appInfo.getId());
        m_binder.putLocal("redirectUris", appInfo.getRedirectUris());
        m_binder.putLocal("scope", appInfo.getScope());
    }
    
    /**
     * Saves the code in the cache under its state.
     * 
     * @throws ServiceException if setting cache failed
     */
    @IdcServiceAction
    public void setCode() throws ServiceException
    {
        String code = m_binder.getLocal("code");
        String state = m_binder.getLocal("state");
        
        Report.trace("idcsintegration", "setCode(), state=" + state, null);
        try
        {
            IdcCacheRegion cache = getCache();
            // The state value is the key and the code is the value; the entry lasts until getCode
            // removes it or the region's expiry removes it.
            cache.put(state, code);
        }
        catch (Exception e)
        {
            Report.warning("idcsintegration", "Failed on save code to cache.", e);
            throw new ServiceException(e);
        }
    }

    /**
     * Retrieves the code cached under the given state and removes it from the cache.
     * 
     * @throws ServiceException if getting code failed
     */
    @IdcServiceAction
    public void getCode() throws ServiceException
    {
        String state = m_binder.getLocal("state");
        String code = null;
        try
        {
            IdcCacheRegion cache = getCache();
            // A missing or expired entry yields null rather than an exception.
            code = (String)cache.getLatest(state);
            
            Report.trace("idcsintegration", "getCode(), code found=" + (code != null) + ", state=" + state, null);
            
            if ( code != null )
            {
                // Removal makes the code single-use: a second getCode with the same state fails
                // with "Code not found".
                cache.remove(state);
                
                m_binder.putLocal("code", code);
            }
        }
        catch (Exception e)
        {
            Report.warning("idcsintegration", "Failed on getting code from cache.", e);
            throw new ServiceException(e);
        }
        
        // This check stays outside the try block so its own message is thrown directly instead of
        // being caught and wrapped by the handler above.
        if ( code == null )
        {
            throw new ServiceException("Code not found by state=" + state);
        }       
    }
        
    /**
     * Returns true when the user query for the given name returns at least one row.
     */
    protected boolean doesUserExist( Workspace ws, String name )
    {
        boolean userExists = false;

        try
        {
            Properties userProps = new Properties();
            userProps.put( "dName", name );
            PropParameters paramProps = new PropParameters( userProps );
            // The query name depends on whether schema consolidation is enabled.
            String userQuery = !EnvUtils.isSchemaConsolidationEnabled() ? "Quser" : "QuserSC";
            ResultSet rs = ws.createResultSet( userQuery, paramProps );
            userExists = !rs.isEmpty();
        }
        catch ( Exception e )
        {
            Report.error( "jps", "Error trying to find out if user already exists in WCC", e );
            // A query error counts as "exists", so the sync skips that app instead of trying to
            // create a possible duplicate.
            userExists = true;
        }

        return userExists;
    }
    
    /**
     * Returns a fixed release string; the argument is not used.
     */
    public static Object idcVersionInfo(Object ignored)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 173676 $";
    }
}
