/*
 * Runs authentication, and optionally authorization, of a credential table against a resource
 * request as soon as the session object is constructed, using either an AccessClient or a
 * LocalAccessClient. Every constructor checks that the request was built on the very same client
 * object and then calls processRequest. That method converts the credentials, calls the service
 * client and records the outcome in inherited state: m_authUser, m_status, m_level, m_error and
 * the action lists. Handled rejections leave m_status at 3 with a numeric m_error, while other
 * failures throw an AccessException. The credentials are kept, so isAuthorized can later repeat a
 * full authentication and authorization run for another request.
 */
package oracle.security.am.asdk;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.security.am.asdk.impl.Configuration;
import oracle.security.am.asdk.impl.ResourceMessageUtil;
import oracle.security.am.common.aaaclient.ObAAAServiceClient;
import oracle.security.am.common.nap.obauthservicelib.ObAAAEvent;
import oracle.security.am.common.nap.obauthservicelib.ObAAAStatus;
import oracle.security.am.common.nap.obauthservicelib.ObAuthUser;
import oracle.security.am.common.nap.obauthservicelib.ObUserCreds;
import oracle.security.am.common.nap.obauthservicelib.ObWebResrcOp;
import oracle.security.am.common.nap.util.ObKeyValMap;
import oracle.security.am.common.nap.util.ValNameList;

/**
 * The PseudoUserSession class provides an interface for the authentication and authorization of
 * a resource against provided credentials.
 * The client will need a valid AccessClient or LocalAccessClient object and a valid ResourceRequest
 * object to allow this class to retrieve all its properties.
 *
 */
public final class PseudoUserSession extends BaseUserSession implements Cloneable {
    
    private static final String CLASS_NAME = "PseudoUserSession";
    
    // user credentials
    private Hashtable _credentials = null;
   
    //Access Client that will be used for this session
    private AccessClient _aClient = null;
    
    //Local Access Client
    private LocalAccessClient _aLocalClient = null;

   /**
    * Creates and saves the object representing a Pseudo User Session
    * and uses the default Access Client.
    * @param resReq The client needs to create a valid resource request object
    * to access resources.
    * @param credentials User credentials.
    * @param authorize Flag indicating authorization requirement.
    * @throws AccessException If anything goes wrong or the user is not authorized
    */
    public PseudoUserSession(ResourceRequest resReq, Hashtable credentials, boolean authorize, String location) throws AccessException {
        // Resolves the default AccessClient before anything else, so this throws when no default
        // client is available. The request must also have been built on that same default client.
        this(AccessClient.getDefaultInstance(), resReq, credentials, authorize, location);
    }
   
   /**
    * Creates and saves the object representing a PseudoUserSession.
    * @param aClient AccessClient object to use.
    * @param resReq The client needs to create a valid resource request object
    * to access resources.
    * @param credentials User credentials.
    * @param authorize Flag indicating authorization requirement.
    * @throws AccessException If anything goes wrong or if the user is not authorized
    */
    public PseudoUserSession(AccessClient aClient, ResourceRequest resReq, Hashtable credentials, boolean authorize, String location) throws AccessException {
        super(aClient);
        
        _aClient = aClient;        
        _credentials = credentials;
        
        // The null check follows super(aClient), so the base class is already constructed when a
        // missing request is rejected.
        if (resReq == null) {
            m_logger.log(Level.SEVERE,"OAMAGENT-02060");
            throw new AccessException("OAMAGENT-02060");
        }
        
        // Compares object identity, not equality. A request created with a different client
        // instance is refused with OAMAGENT-02074.
        if (aClient != resReq.m_accessClient) {
            m_logger.log(Level.SEVERE, CLASS_NAME, "OAMAGENT-02074");
            throw new AccessException("OAMAGENT-02074");
        }
                
        // Set the location before processing the request
        setLocation(location);
        
        // The boolean result is ignored here; callers read the outcome from the session state that
        // processRequest sets.
        processRequest(resReq, credentials, authorize);      
    }
    
    /**
     * Creates and saves the object representing a Pseudo User Session
     * and uses the default Access Client, with an empty location.
     */    
    public PseudoUserSession(ResourceRequest resReq, Hashtable credentials, boolean authorize) throws AccessException {
        // Delegates to the four-argument constructor, which sets the location to an empty string.
        this(AccessClient.getDefaultInstance(), resReq, credentials, authorize);
    }

    /**
     * Creates and saves the object representing a PseudoUserSession with an empty location.
     */    
    public PseudoUserSession(AccessClient aClient, ResourceRequest resReq, Hashtable credentials, boolean authorize) throws AccessException {
        super(aClient);
        
        _aClient = aClient;        
        _credentials = credentials;
        
        if (resReq == null) {
            m_logger.log(Level.SEVERE,"OAMAGENT-02060");
            throw new AccessException("OAMAGENT-02060");
        }
        
        if (aClient != resReq.m_accessClient) {
            m_logger.log(Level.SEVERE, CLASS_NAME, "OAMAGENT-02074");
            throw new AccessException("OAMAGENT-02074");
        }
                
        // Set directly, without going through setLocation.
        m_location = "";
        
        processRequest(resReq, credentials, authorize);      
    }
    
    /**
    * Creates and saves the object representing a Pseudo User Session object
    * @param aClient LocalAccessClient object to use.
    * @param resReq The client needs to create a valid resource request object
    * to access resources.
    * @param credentials User credentials.
    * @param authorize Flag indicating authorization requirement.
    * @throws AccessException If anything goes wrong or if the user is not authorized
    */        
    public PseudoUserSession(LocalAccessClient aClient, ResourceRequest resReq, Hashtable credentials, boolean authorize) throws AccessException {
        // This is the only constructor that takes a LocalAccessClient, and it has no location
        // argument.
        super(aClient);
        
        _aLocalClient = aClient;        
        _credentials = credentials;
        
        if (resReq == null) {
            m_logger.log(Level.SEVERE,"OAMAGENT-02060");
            throw new AccessException("OAMAGENT-02060");
        }
        
        // Checked against the request's m_localAccessClient, so the request must have been created
        // on this same local client.
        if (aClient != resReq.m_localAccessClient) {
            m_logger.log(Level.SEVERE, CLASS_NAME, "OAMAGENT-02074");
            throw new AccessException("OAMAGENT-02074");
        }
                
        m_location = "";
        
        processRequest(resReq, credentials, authorize);      
    }    
    
    /**
     * A set inherited m_localAccessClient takes precedence; otherwise m_accessClient is used. The
     * local client's getter throws OAMAGENT-02027 when it is uninitialized and refreshes its
     * access time.
     */
    private ObAAAServiceClient getObClient() throws AccessException{
        if (m_localAccessClient != null){
            return m_localAccessClient.getObClient();
        }
        else{
            return m_accessClient.getObClient();
        }
    }
    
    /**
     * Chooses the client the same way as getObClient, so the configuration and the service client
     * always come from the same client.
     */
    private Configuration getConfiguration() throws AccessException{
        if (m_localAccessClient != null){
            return m_localAccessClient.getConfig();
        }
        else{
            return m_accessClient.getConfig();
        }
    }
    
   /**
    * Processes an authn request.
    * @param resReq The client needs to create a valid resource request object
    * to access resources.
    * @param credentials User credentials.
    * @param authorize Flag indicating authorization requirement.
    * @throws AccessException If anything goes wrong or if the user is not authorized
    */
    private boolean processRequest(ResourceRequest resReq, Hashtable credentials, boolean authorize) throws AccessException {
        m_logger.entering(CLASS_NAME, "PseudoUserSession");
        boolean isAuthorized=false;
        // For a LocalAccessClient, getConfig already throws on a missing configuration. The null
        // check covers any client that returns null instead.
        Configuration config = getConfiguration();
        if (config == null) {
            m_logger.log(Level.SEVERE,"OAMAGENT-02027");
            throw new AccessException("OAMAGENT-02027");
        }
        
        ObAAAServiceClient obclient = getObClient();
        if (obclient == null) {
            m_logger.log(Level.SEVERE,"OAMAGENT-02010");
            throw new AccessException("OAMAGENT-02010");
        }
        
        // Prepare the retainer info.
        ObKeyValMap retainerInfo = resReq.getRetainerInfo();

        // Logged only at FINE, and thrown as the general OAMAGENT-02072 failure.
        if (retainerInfo == null){
            m_logger.log(Level.FINE, "Retainer info is null");
            throw new AccessException("OAMAGENT-02072","Authentication or Authentication & Authorization");
        }

        // Default the agent id to the WebGate id
        String agentId = retainerInfo.GetVal("AGID");
        // When the request carries no AGID value, the WebGate id from the configuration is written
        // into the same retainer map that is passed to the service call.
        if (agentId == null){
            retainerInfo.SetValAlias("AGID", config.getWebgateId());
        }

        ValNameList authentInfo = new ValNameList();
        ObKeyValMap authnActions = new ObKeyValMap();
        ObKeyValMap authzActions = new ObKeyValMap();
        
        ObKeyValMap usercreds = new ObKeyValMap();
        
        // Each credential entry is copied through the toString of its key and value; Hashtable
        // admits no null keys or values. The credentials table itself must not be null here, and
        // isAuthorized checks this before calling.
        Set set = credentials.entrySet();
        Iterator itr = set.iterator();
        while (itr.hasNext()) {
            Map.Entry entry  = (Map.Entry)itr.next();
            String key = entry.getKey().toString();
            String val = entry.getValue().toString();
            usercreds.SetValAlias(key,val);
        }

        ObUserCreds creds = new ObUserCreds(usercreds);
        // The user object is created for the client's NAP version and handed to the service call.
        // On success it becomes m_authUser.
        ObAuthUser authUser = new ObAuthUser(obclient.getNAPVersion());
              
        ObAAAEvent event = new ObAAAEvent();
        event.setCallerId(config.getWebgateId());
        
        ObWebResrcOp resrcOp = resReq.getResrcOp();
        
        ObKeyValMap additionalInfo = new ObKeyValMap();
        
        ObAAAStatus authnStatus = new ObAAAStatus();
        ObAAAStatus authzStatus = new ObAAAStatus();
        
        boolean retVal = false;
        try {
            // Without authorization, only authnActions and authnStatus are passed. With it, one
            // call receives both action maps and both status objects.
            if(!authorize){
                retVal = obclient.authenticateWithOutSessionCreation(
                               retainerInfo, creds, authUser, authentInfo,
                               authnActions, resrcOp, additionalInfo, authnStatus);                    
            }
            else{
                retVal = obclient.authenticateAndAuthorize(
                    retainerInfo, creds, authUser, authentInfo,
                    resrcOp, additionalInfo,
                    authnActions, authzActions,
                    authnStatus, authzStatus);
            }
        }
        catch(Exception e) {
            // Any exception from the service is logged with its cause under OAMAGENT-02073 and
            // rethrown as OAMAGENT-02072 without the cause.
            m_logger.log(Level.SEVERE,"OAMAGENT-02073",e);
            throw new AccessException("OAMAGENT-02072","Authentication or Authentication & Authorization");
        }
 
        // A true result means every requested step passed, and the status objects are then not
        // inspected.
        if(retVal) {  
            // Authn (and Authz, if requested) are successful
            m_authUser = authUser;
            // Status 1 marks success here, against 3 for the handled rejections below.
            m_status = 1; 
            
            // Find out the status level.
            m_level = m_authUser.getAuthSchemeLevel();

            // Authentication actions are applied first and authorization actions after them, the
            // latter only when authorization was requested.
            setActions(authnActions);            

            if(authorize){
                // Authorized
                setActions(authzActions);
                isAuthorized = true;
            }
            
            // Resets any error left by an earlier run, since isAuthorized reuses this object.
            m_error = 0;

        } else {
            m_logger.log(Level.FINE, "Authn status : " + authnStatus.toString());
            if(authorize){
                m_logger.log(Level.FINE, "Authz status : " + authzStatus.toString());
            }
            
            // Authentication major statuses are grouped. Statuses 2 and 10 go on to inspect
            // authorization, 23, 3 and 11 share the rejected-credentials handling, and anything
            // else throws.
            switch (authnStatus.getMajorStatus()) {
                case 2: 
                case 10: 
                    setActions(authnActions);
                    if(authorize){
                        // The authorization major status decides the result. Status 2 throws
                        // OAMAGENT-02014. Status 9 sets m_error 115 when the minor status is 68
                        // and 110 otherwise. Status 16 sets m_error 102. The last two also set
                        // m_status 3 and apply the authorization actions; for example, major 9
                        // with minor 50 gives m_error 110 and m_status 3.
                        switch (authzStatus.getMajorStatus()) {
                            case 2:
                                m_logger.log(Level.SEVERE,"OAMAGENT-02014");
                                throw new AccessException("OAMAGENT-02014");                        
                            case 9: 
                                if(authzStatus.getMinorStatus() == 68) {
                                    m_error = 115;                            
                                }
                                else {
                                    m_error = 110;
                                }                    
                                m_status = 3;
                                setActions(authzActions);
                                break;
                            case 16:
                                m_error = 102;                    
                                m_status = 3;
                                setActions(authzActions);
                                break;
                            // Any other authorization major status leaves m_status and m_error
                            // with whatever values they held before.
                            default:
                                // Other statuses take no actions from authorization.
                                break;
                        }
                        
                    }
                    else{
                        // Without authorization, an authentication major status of 2 or 10 is
                        // always an error.
                        m_logger.log(Level.SEVERE,"OAMAGENT-02014");                            
                        throw new AccessException("OAMAGENT-02014");                                            
                    }
                    break;
                // The cases fall through. Major 23 logs OAMAGENT-02003, then OAMAGENT-02070, then
                // the FINE message, and major 3 logs the last two; all three then share the same
                // handling.
                case 23:
                    m_logger.log(Level.SEVERE,"OAMAGENT-02003");
                case 3:
                    m_logger.log(Level.SEVERE,"OAMAGENT-02070");
                case 11:                       
                    m_logger.log(Level.FINE, "Credentials Rejected");
                    setActions(authnActions);
                    if(authorize){
                        setActions(authzActions);
                    }
                    // Status 3 is set before the minor-status mapping, so it stays 3 even when the
                    // default branch below throws.
                    m_status = 3;
                    // Map the minor status to an error code
                    switch(authnStatus.getMinorStatus()) {
                        case 16:
                            m_error = 102;
                            break;
                        case 37:
                            m_error = 101;                                   
                            break;
                        case 40:
                            m_error = 103;
                            break;
                        case 43:
                            m_error = 104;
                            break; 
                        case 47:
                            m_error = 105;
                            break;
                        case 54: 
                            m_error = 111;
                            break;
                        case 55: 
                            m_error = 112;
                            break;
                        case 56: 
                            m_error = 113;
                            break;
                        // Unmapped minor statuses throw with the key that
                        // ResourceMessageUtil.mapAAAStatus chooses from the whole authentication
                        // status.
                        default : 
                            //Pass the AAAStatus to the mapAAAStatus() function on ResourceMessageUtil and 
                            //Change the RESID to the RESID sent by this function
                            String msgKey = ResourceMessageUtil.mapAAAStatus(authnStatus);
                            m_logger.log(Level.FINER,msgKey);
                            throw new AccessException(msgKey);
                    }
                    break;
                // Unlisted major statuses throw the same way, and nothing has been recorded on the
                // session at that point.
                default:
                    //Pass the AAAStatus to the mapAAAStatus() function on ResourceMessageUtil and 
                    //Change the RESID to the RESID sent by this function
                    String msgKey = ResourceMessageUtil.mapAAAStatus(authnStatus);
                    m_logger.log(Level.FINER,msgKey);
                    throw new AccessException(msgKey);                    
            }


            // Reached only by handled rejections, which return false after this log; the throwing
            // cases above never get here.
            if(!authorize) {
                m_logger.log(Level.SEVERE,"OAMAGENT-02072","Authentication");                
            }
            else {
                m_logger.log(Level.SEVERE,"OAMAGENT-02072","Authentication & Authorization");                
            }            
        }
        
        // Returns true only when authorization was requested and the service call succeeded.
        m_logger.exiting(CLASS_NAME, "processRequest", isAuthorized);
        return isAuthorized;
    }

    /**
     * Checks if the user is authorized on a resource with a set of required actions.
     * @param resReq A test resource request containing resource paramaters.
     * @return true if user is authorized, false otherwise.
     * @throws AccessException if the stored credentials are not set or null or if there is an error
     * during authz/authn call.
     */
    @Override
    protected boolean isAuthorized(ResourceRequest resReq, ValNameList requiredActions, boolean allActions, ObAAAStatus opStatus) throws AccessException {
        // Unlike the constructors, this checks the stored credentials and clients before running
        // processRequest again. That run always requests authorization and overwrites m_authUser,
        // m_status, m_level, m_error and the actions with the new outcome.
        m_logger.entering(CLASS_NAME, "isAuthorized");
        
        //Validation for the credentials
        if(_credentials == null){
            m_logger.log(Level.SEVERE,"No credentials set for this PseudUserSession.");
            m_logger.log(Level.SEVERE,"OAMAGENT-02042");
            throw new AccessException("OAMAGENT-02042");
        }
        
        if (resReq == null) {
            m_logger.log(Level.SEVERE,"OAMAGENT-02060");
            throw new AccessException("OAMAGENT-02060");
        }
        
        //Validation for the AccessClient 
        if(_aClient == null && _aLocalClient == null){
            m_logger.log(Level.SEVERE,"No AccessClient set for this PseudUserSession.");
            throw new AccessException("OAMAGENT-02010");            
        }
        
        // Since && binds tighter than ||, the request is refused when the session holds an
        // AccessClient other than the request's, or a LocalAccessClient other than the request's
        // local client.
        if (_aClient != null && _aClient != resReq.m_accessClient ||
            _aLocalClient != null && _aLocalClient != resReq.m_localAccessClient) {
            m_logger.log(Level.SEVERE, CLASS_NAME, "OAMAGENT-02074");
            throw new AccessException("OAMAGENT-02074");
        }
        
        // The passed actions and status are ignored; processRequest generates its own.
        return processRequest(resReq, _credentials, true);
    }
    
}
