/*
 * Acts on the String cached under "filterParameter": the value "createSystemProviders" registers
 * the IDCSUserProvider entry in the provider list when it is missing. A private method gives a
 * target user roles and accounts when that user is a client application, based on the app's IDCS
 * groups. Those groups come from IDCSClientAppCache or from IDCS. doFilter stores the workspace,
 * binder and context in fields before it dispatches, and the role method reads the context only
 * from that field. So the role method depends on doFilter having run for the same request.
 * doFilter returns CONTINUE on every path.
 */
package zendatra.server.identity.idcs;

import zendatra.common.ExecutionContext;
import zendatra.common.FileUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.Workspace;
import zendatra.server.DirectoryLocator;
import zendatra.server.Service;
import zendatra.server.identity.idcs.cache.IDCSClientAppCache;
import zendatra.server.identity.idcs.model.IDCSAppInfo;
import zendatra.server.identity.idcs.model.IDCSGroupInfo;
import zendatra.server.identity.idcs.requests.AppSearchOperations;
import zendatra.server.identity.idcs.requests.GroupSearchOperations;
import zendatra.server.identity.idcs.requests.ServiceCredentialTokenRequest;
import zendatra.server.proxy.ProviderFileUtils;
import zendatra.shared.FilterImplementor;
import zendatra.shared.SharedObjects;
import zendatra.shared.UserData;
import zendatra.util.IdcVector;

import java.util.List;

public class IDCSIntegrationFilterImplementor implements FilterImplementor
{

    /**
     * Database workspace to use
     */
    private Workspace m_ws = null;
    /**
     * data binder to i/o
     */
    private DataBinder m_binder = null;
    /**
     * execution context of current request
     */
    private ExecutionContext m_cxt = null;
    
    public IDCSIntegrationFilterImplementor()
    {
    }

    /**
     * implementation of FilterImplementor interface
     * @see zendatra.shared.FilterImplementor
     */
    @Override
    public int doFilter(Workspace ws, DataBinder binder, ExecutionContext cxt)
            throws DataException, ServiceException
    {
        Report.trace("idcsintegration", "doFilter", null);
        String param = null;
        // Only a String parameter is acted on. Any other value returns CONTINUE before the fields
        // are assigned, so they keep whatever an earlier call stored.
        Object obj = cxt.getCachedObject("filterParameter");
        if (obj != null && obj instanceof String)
        {
            param  = (String) obj;
        }else{
            return CONTINUE;
        }
        
        // These fields are stored before dispatch so the instance helpers can read the current
        // request's state without parameters.
        m_cxt = cxt;
        m_binder = binder;
        m_ws = ws;
        if(param.equals("alterUserCredentials"))
        {
        }
        // The match is exact and case-sensitive; any other parameter value falls through to
        // CONTINUE with no effect.
        if(param.equals("createSystemProviders"))
        {
            createSystemProviders();
        }

        
        return CONTINUE;
    }
    
    /**
     * Add roles and accounts to the target user data when the user is a client application.
     * @throws ServiceException
     */
    private int alterUserCredentials() throws ServiceException
    {
        // Requires the context to be a Service, because the isRESTClient flag is read through that
        // cast; any other context leaves the user data unchanged.
        if(m_cxt != null && (m_cxt instanceof Service) )
        {
            
            UserData userData = (UserData)m_cxt.getCachedObject("TargetUserData");
            if(userData == null)
            {
                Report.trace("idcsintegration", "User data is null.", null);
                return CONTINUE;
            }
            // Null, empty and "anonymous" names never receive roles.
            if(userData != null && (userData.m_name == null || userData.m_name.length() == 0 || userData.m_name.equals("anonymous")))
            {
                Report.trace("idcsintegration", "User is anonymous.", null);
                return CONTINUE;
            }

            Service svc = (Service)m_cxt;
            boolean isClient = false;
            // The flag counts only when it is a Boolean; a missing value or another type leaves
            // isClient false.
            Object obj = svc.getCachedObject("isRESTClient");
            if(obj != null && obj instanceof Boolean)
            {
                isClient = ((Boolean)obj).booleanValue();
            }
            Report.trace("idcsintegration", userData.m_name + " is "+(isClient?"":"not") + " a REST client from subject principal.", null);
            // A name listed in IDCSRegisteredIntegrationClients makes the user a client even when
            // the cached flag is false. The list can only turn client status on, never off.
            String strClientIDs = SharedObjects.getEnvironmentValue("IDCSRegisteredIntegrationClients");
            if (strClientIDs != null)
            {
                List<String> clientIDs = StringUtils.makeListFromSequenceSimple(strClientIDs);
                if (clientIDs != null)
                {
                    if (clientIDs.contains(userData.m_name))
                    {
                        Report.trace("idcsintegration", userData.m_name + " is a known integration client from WCCRegisteredIntegrationClients", null);
                        isClient = true;
                    }
                }
            }       
            
            if(!isClient)
            {
                //this user is not a client
                return CONTINUE;
            }
            //when set, client apps get the admin role directly and their groups are not looked up
            boolean isClientAppAdminRoleAssigned = SharedObjects.getEnvValueAsBoolean("IDCSClientAppAssignAdminRole", false);
            
            //look up the client app (and its groups) from the cache or from IDCS
            IDCSAppInfo appInfo = IDCSClientAppCache.getCachedClientApp(userData.m_name);
            // On a cache miss a service token is fetched, the app is looked up by user name, and
            // its groups are fetched only when the admin role is not auto-assigned. A null lookup
            // caches nothing, so every later request repeats the remote calls.
            if ( null == appInfo )
            {
                ServiceCredentialTokenRequest serviceTokenRequest = new ServiceCredentialTokenRequest();
                String idmScopeToken = serviceTokenRequest.getToken().getAccessToken();
                AppSearchOperations appInfoRequest = new AppSearchOperations();
                appInfo = appInfoRequest.getAppInfo(userData.m_name, idmScopeToken);
    
                if ( null != appInfo )
                {
                    if( !isClientAppAdminRoleAssigned )
                    {
                        GroupSearchOperations groupInfoRequest = new GroupSearchOperations();
                        List<IDCSGroupInfo> groups = groupInfoRequest.getGroupsByAssignedApp(appInfo.getId(), idmScopeToken);
                        if ( null != groups )
                        {
                            appInfo.setGroups(groups);
                        }
                    }
                    
                    IDCSClientAppCache.cacheClientApp(appInfo);
                }
            }
            
            boolean isSysManager = false;
            boolean isAdmin = false;
            // Defaults to true, so membership in "sysmanager" or "admin" also grants the full
            // admin set unless this is turned off.
            boolean grantAdditionalAdmin = SharedObjects.getEnvValueAsBoolean("GrantAdditionalPrivilegesToSysmanagerAdmin",true);
            
            // The same flag string is attached to every role and account added below.
            String securityFlagStr = "15";
            
            
            //grant admin to the client app if admin role assignment is enabled,
            //or if the app's groups include one of the
            //below groups
            //[Administrators][sysmanager][admin] 
            if ( null != appInfo )
            {
                // Auto-assigned admin does not skip the group loop. An app cached with groups
                // before the setting was enabled still gets its group roles.
                if(isClientAppAdminRoleAssigned)
                {
                    isAdmin = true;
                }
                
                List<IDCSGroupInfo> groups = appInfo.getGroups();
                if ( null != groups)
                {
                    for ( IDCSGroupInfo group : groups )
                    {
                        if ( null != group )
                        {
                            String idcsGroupName = group.getDisplayName();
                            // Mapping: "Administrators" always sets both flags; "sysmanager" sets
                            // sysmanager and sets admin only with grantAdditionalAdmin; "admin"
                            // sets admin only with that setting. Example: groups [admin, Editors]
                            // with the setting false add only roles "admin" and "Editors", with no
                            // extra admin roles and no #all account.
                            if ( idcsGroupName.equals("sysmanager") )
                            {
                                isSysManager = true;
                                if(grantAdditionalAdmin) { isAdmin = true; }
                            }
                            else if ( idcsGroupName.equals("Administrators") )
                            {
                                isSysManager = true;
                                isAdmin      = true;
                            }
                            else if ( idcsGroupName.equals("admin") )
                            {
                                if(grantAdditionalAdmin) { isAdmin = true; }
                            }
                            
                            //add user group info from the app onto user data
                            userData.addAttribute("role", idcsGroupName, securityFlagStr);
                        }
                    }
                }
            }

            //give the client app the admin roles and access to all accounts
            if ( isAdmin )
            {
                Report.trace("idcsintegration", userData.m_name + " is a client app. Assign admin role.", null);
                // Admin means five admin roles plus the "#all" account, giving access to all
                // accounts.
                userData.addAttribute("role", "admin", securityFlagStr);
                userData.addAttribute("role", "refineryadmin", securityFlagStr);
                userData.addAttribute("role", "rmaadmin", securityFlagStr);
                userData.addAttribute("role", "pcmadmin", securityFlagStr);
                userData.addAttribute("role", "ermadmin", securityFlagStr);
                Report.trace("idcsintegration", "Added 'admin', 'refineryadmin', 'rmadmin', 'pcadmin', and 'ermadmin' roles to user data," + securityFlagStr , null);
                
                
                userData.addAttribute("account", "#all", securityFlagStr);
                Report.trace("idcsintegration", "Added #all account to user data," + securityFlagStr , null);
            }
            
            // Checked independently of isAdmin, so an app in "sysmanager" with
            // grantAdditionalAdmin false gets sysmanager without the admin set.
            if ( isSysManager )
            {
                Report.trace("idcsintegration", userData.m_name + " is a client app. Assign sysmanager role.", null);
                userData.addAttribute("role", "sysmanager", securityFlagStr);
            }
            
            return CONTINUE;
        }

        return CONTINUE;
    }

    /**
     * Static, so it does not use the request fields. It ensures the provider directory exists,
     * loads the provider list and looks for a row whose column 0 equals the provider name. Only
     * when no such row exists does it write the provider's own file and append the row. A repeated
     * call therefore writes nothing.
     */
    public static int createSystemProviders() throws ServiceException, DataException
    {
        Report.trace("idcsintegration", "Calling createIDCSUserProviders()", null);
        String name = "IDCSUserProvider";
        String dir = DirectoryLocator.getProviderDirectory();
        FileUtils.checkOrCreateDirectory(dir, 1);
        ProviderFileUtils.init(dir);
        ProviderFileUtils.loadProviders();
        DataBinder providers = ProviderFileUtils.checkAndLoadProviders();
        DataResultSet drset = (DataResultSet)providers.getResultSet("Providers");
        if (drset.findRow(0, name) == null)
        {
            Report.trace("idcsintegration", "adding provider for IDCSUserProvider", null);
            String pDescription = "csIDCSUserProviderDescription";
            // Configuration written into the new provider's file; the binder starts from the
            // secure environment.
            DataBinder cd = new DataBinder(SharedObjects.getSecureEnvironment());
            cd.putLocal("ProviderName", name);
            cd.putLocal("ProviderDescription", pDescription );
            cd.putLocal("pDescription", pDescription );
            cd.putLocal("ProviderType", "idcsuser");
            cd.putLocal("ProviderClass", "idc.provider.idcs.IDCSUserProvider");
            cd.putLocal("ProviderName", "IDCSUserProvider" );
            cd.putLocal("SourcePath", "idcsuser");
            cd.putLocal("DefaultNetworkAccounts", "#none");
            cd.putLocal("DefaultNetworkRoles", "guest");

            // Values are added in the Providers result set's column order: name first (the column
            // searched above), then description.
            IdcVector<String> row = new IdcVector<String>();
            row.add(name);
            row.add(pDescription);
            drset.addRow(row);
            // The per-provider file is written first, then the updated list that now includes its
            // row.
            ProviderFileUtils.writeProviderFile(name, cd, true);
            ProviderFileUtils.writeProvidersFile(providers, true);
        }
        return CONTINUE;
    }
    
    /**
     * Sends a message to the same "idcsintegration" trace category used throughout this class.
     */
    public void trace(String s){
        Report.trace("idcsintegration", s, null);
    }

    /**
     * Returns a fixed release string; the argument is not used.
     */
    public static Object idcVersionInfo(Object ignored)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 173400 $";
    }
}
