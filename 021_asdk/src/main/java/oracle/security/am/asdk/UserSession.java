/*
 * Represents one end-user session and builds it in one of three ways: by authenticating
 * credentials for a ResourceRequest through the AAA service client, by resolving an existing
 * session token, or as an empty shell bound to a client. Token handling branches on the NAP
 * version reported by the bound client. Version 3 asks the server for session info. Versions 4 and
 * 5 hex-decode the token, check an HMAC prefix separated by "~", and decrypt the cookie locally
 * with the agent key, optionally also asking the server. Lazily built sessions hold only the token
 * until a getter calls LoadSessionInfo. Static methods enumerate, terminate, read and update
 * sessions by id, mint scoped tokens, and map AAA major status codes to AccessException or
 * OperationNotPermittedException.
 */
package oracle.security.am.asdk;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.am.asdk.impl.Configuration;
import oracle.security.am.asdk.impl.ResourceMessageUtil;
import oracle.security.am.common.aaaclient.ObAAAServiceClient;
import oracle.security.am.common.nap.AuthnIteration;
import oracle.security.am.common.nap.constants.ObNapConstants;
import oracle.security.am.common.nap.obauthservicelib.ObAAAEvent;
import oracle.security.am.common.nap.obauthservicelib.ObAAAStatus;
import oracle.security.am.common.nap.obauthservicelib.ObAuthUser;
import oracle.security.am.common.nap.obauthservicelib.ObUserCreds;
import oracle.security.am.common.nap.obauthservicelib.ObWebResrcOp;
import oracle.security.am.common.nap.util.CookieContent;
import oracle.security.am.common.nap.util.CryptFactory;
import oracle.security.am.common.nap.util.Cryptor;
import oracle.security.am.common.nap.util.NAPLogger;
import oracle.security.am.common.nap.util.ObHexCoder;
import oracle.security.am.common.nap.util.ObKeyValMap;
import oracle.security.am.common.nap.util.ValNameList;
import oracle.security.am.common.nap.util.decryptor.CookieDecryptor;
import oracle.security.am.proxy.oam.util.SecretStore;

/**
 *  <b>Specifies</b> the end user session in Access System
 * 
 */

public final class UserSession extends BaseUserSession
implements Cloneable
{
	public static final String TARGET_RESOURCE    = "TARGET_RESOURCE";
	/**
	 * Scope descriptor key read by getRsrcAgntIdFrmScopeDesc; its value is a whitespace-separated
	 * list in which an item of the form agentid=<id> names the resource agent whose key signs a
	 * scoped token.
	 */
	public static final String TARGET_AGENT_CTX    = "TARGET_AGENT_CTX";
	public static final String REQUESTOR_TOKEN    = "REQUESTOR_TOKEN";
	
    private static final String CLASS_NAME = "UserSession";

    /**
     * Shared logger for the static methods, which have no instance and so cannot use the inherited
     * m_logger; it is also passed explicitly into the static hashing helpers.
     */
    private static final Logger s_logger = NAPLogger.getLogger();

    /**
     *  This constructor is used to create an empty UserSession to be
     *  used for initialization in later calls
     * 
     * 
     * @throws AccessException
     */
    public UserSession()
                 throws AccessException
    {
        // Binds the session to the process-wide default AccessClient; nothing is authenticated or
        // loaded, so the object is only a starting point for later calls.
        this(AccessClient.getDefaultInstance());
    }

    /**
     *  This constructor is used to create an empty UserSession to be used
     *  for initialization in later calls
     * 
     * @param aClient
     * @throws AccessException
     */
    public UserSession(AccessClient aClient)
                 throws AccessException
    {
        super(aClient);
    }

    /**
     * 
     * @param sessionToken
     * @throws AccessException
     */
    public UserSession(String sessionToken)
                 throws AccessException
    {
        // Resolves the token against the default AccessClient; see the two-argument constructor
        // for the version split.
        this(AccessClient.getDefaultInstance(), sessionToken);
    }

    /**
     * 
     * @param aClient
     * @param sessionToken
     * @throws AccessException
     */
    public UserSession(AccessClient aClient,
                       String       sessionToken)
                 throws AccessException
    {
        super(aClient); /* Deal with 'Logged Out' state */
        // A null token is rejected before the version check, so decode and the token parsers never
        // receive null.
        if (sessionToken == null)
        {
            m_logger.log(Level.SEVERE, "OAMAGENT-02033");
            throw new AccessException("OAMAGENT-02033");
        }
        // The literal "loggedout" is exactly what logoff writes into the token, so a logged-out
        // token round-trips into status 2 here with no server call and with m_lazyload left
        // untouched.
        if (sessionToken.compareTo("loggedout") == 0)
        {
            m_logger.log(Level.FINE, CLASS_NAME, "User logged out");
            this.m_status = 2;
            return;
        }
        // Versions 4 and 5 carry the token hex-encoded, so it is decoded before
        // makeSessionFromToken11 checks its HMAC and decrypts it; passing true makes that method
        // also ask the server for session info after the local checks pass.
        if ((ObNapConstants.NAPVersion.getValue(m_accessClient.getInstanceNAPVersion()) == ObNapConstants.NAPVersion.VERSION_4) 
        		|| (ObNapConstants.NAPVersion.getValue(m_accessClient.getInstanceNAPVersion()) == ObNapConstants.NAPVersion.VERSION_5))
        {
        	sessionToken = decode(sessionToken);
        	makeSessionFromToken11(sessionToken,true);
        }
        else 
        {
        	// Any other version takes the server-backed path; false keeps the caller's token even
        	// if the server hands back a refreshed one.
        	makeSessionFromToken(sessionToken, false);
        }
        	 

        // Marks the data as loaded so later getters skip LoadSessionInfo; the logged-out branch
        // returns before this line.
        this.m_lazyload = false;
    }

    /**
     * 
     * @param aLocalClient
     * @param sessionToken
     * @throws AccessException
     */
    public UserSession(LocalAccessClient aLocalClient,
                       String       sessionToken)
                 throws AccessException
    {
        // Follows the same steps as the AccessClient variant, but the NAP version that selects the
        // token path is read from aLocalClient.
        super(aLocalClient); /* Deal with 'Logged Out' state */
        if (sessionToken == null)
        {
            m_logger.log(Level.SEVERE, "OAMAGENT-02033");
            throw new AccessException("OAMAGENT-02033");
        }
        if (sessionToken.compareTo("loggedout") == 0)
        {
            m_logger.log(Level.FINE, CLASS_NAME, "User logged out");
            this.m_status = 2;
            return;
        }
        if ((ObNapConstants.NAPVersion.getValue(aLocalClient.getInstanceNAPVersion()) == ObNapConstants.NAPVersion.VERSION_4)
        		|| (ObNapConstants.NAPVersion.getValue(aLocalClient.getInstanceNAPVersion()) == ObNapConstants.NAPVersion.VERSION_5))
        {
        	sessionToken = decode(sessionToken);
        	makeSessionFromToken11(sessionToken,true);
        }
        else
        {
        	makeSessionFromToken(sessionToken, false);
        }

        this.m_lazyload = false;
    }

    /**
     * 
     * @param sessionToken
     * @param lazyload
     * @param updateToken
     * @throws AccessException
     */
    public UserSession(String  sessionToken,
                       boolean lazyload,
                       boolean updateToken)
                 throws AccessException
    {
        // Forwards to the four-argument constructor with the default AccessClient; lazyload and
        // updateToken keep their meaning there.
        this(AccessClient.getDefaultInstance(), sessionToken, lazyload, updateToken);
    }

    /**
     * 
     * @param aClient
     * @param sessionToken
     * @param lazyload
     * @param updateToken
     * @throws AccessException
     */

    public UserSession(AccessClient aClient,
                       String       sessionToken,
                       boolean      lazyload,
                       boolean      updateToken)
                 throws AccessException
    {
        super(aClient); // Deal with 'Logged Out' state
        if (sessionToken == null)
        {
            m_logger.log(Level.SEVERE, "OAMAGENT-02033");
            throw new AccessException("OAMAGENT-02033");
        }
        if (sessionToken.compareTo("loggedout") == 0)
        {
            m_logger.log(Level.FINE, CLASS_NAME, "User logged out");
            this.m_status = 2;
            return;
        }
        // Stored before branching because LoadSessionInfo consults it later to decide whether the
        // token still needs resolving.
        this.m_lazyload = lazyload;
        if ((ObNapConstants.NAPVersion.getValue(aClient.getInstanceNAPVersion()) != ObNapConstants.NAPVersion.VERSION_4) 
        		&& (ObNapConstants.NAPVersion.getValue(aClient.getInstanceNAPVersion()) != ObNapConstants.NAPVersion.VERSION_5))
        {
	        // Eager load for version 3: updateToken true lets a refreshed token from the server
	        // replace the caller's token in m_authUser.
	        if (lazyload == false)
	        {
	            makeSessionFromToken(sessionToken, updateToken);
	        }
	        else
	        {
	            // Lazy load for version 3 stores only the token and reports status 1 and a valid
	            // session without contacting the server; a stale or revoked token only surfaces
	            // when a getter first calls LoadSessionInfo.
	            this.m_authUser.setSessionToken(sessionToken);
	            this.m_status = 1;
	            this.m_sessionValid = true;
	        }
        }
        else
        {
        	// For versions 4 and 5 the token is always parsed now, even when lazy: the lazy form
        	// uses only the decrypted cookie fields (remote false) and leaves m_lazyload true, so
        	// the first LoadSessionInfo call repeats the parse with the server lookup. updateToken
        	// has no effect on this path.
        	sessionToken = decode(sessionToken);
	        if( lazyload == false)
	        {
	        	makeSessionFromToken11(sessionToken,true);
	        }
	        else
	        {
	        	makeSessionFromToken11(sessionToken,false);
	        }
      
        }
    }

    /**
     * 
     * @param resReq
     * @param credentials
     * @throws AccessException
     * 
     * 
     */
    public UserSession(ResourceRequest resReq,
                       Hashtable       credentials)
                 throws AccessException
    {
        // Authenticates against the default AccessClient; the request must therefore have been
        // built with that same default instance.
        this(AccessClient.getDefaultInstance(), resReq, credentials);
    }

    /**
     * 
     * @param aClient
     * @param resReq
     * @param credentials
     * @throws AccessException
     */
    public UserSession(AccessClient   aClient,
                       ResourceRequest resReq,
                       Hashtable       credentials)
                 throws AccessException
    {
        super(aClient);
        // The request supplies the operation, retainer info and scheme id that callAuthenticate
        // needs, so it is required.
        if (resReq == null)
        {
            m_logger.log(Level.SEVERE, "OAMAGENT-02060");
            throw new AccessException("OAMAGENT-02060");
        }
        // Reference comparison: the request must belong to this very client instance, because
        // authentication uses this session's configuration and AAA client together with the
        // request's retainer info.
        if (aClient != resReq.m_accessClient)
        {
            m_logger.log(Level.SEVERE, CLASS_NAME, "OAMAGENT-02074");
            throw new AccessException("OAMAGENT-02074");
        }
        // On rejected credentials callAuthenticate sets status 3 and an m_error code and returns
        // normally, so the constructor succeeds; callers must inspect the status rather than rely
        // on an exception.
        callAuthenticate(resReq, credentials);
    }

    /**
     * 
     * @param aLocalClient
     * @param resReq
     * @param credentials
     * @throws AccessException
     */
    public UserSession(LocalAccessClient aLocalClient,
                       ResourceRequest resReq,
                       Hashtable       credentials)
                 throws AccessException
    {
        super(aLocalClient);
        if (resReq == null)
        {
            m_logger.log(Level.SEVERE, "OAMAGENT-02060");
            throw new AccessException("OAMAGENT-02060");
        }
        // Same ownership rule as the AccessClient variant, compared against the request's local
        // client field.
        if (aLocalClient != resReq.m_localAccessClient)
        {
            m_logger.log(Level.SEVERE, CLASS_NAME, "OAMAGENT-02074");
            throw new AccessException("OAMAGENT-02074");
        }
        callAuthenticate(resReq, credentials);
    }

    /**
     * 
     * @param resReq
     * @param credentials
     * @param location
     * @throws AccessException
     */
    public UserSession(ResourceRequest resReq,
                       Hashtable       credentials,
                       String          location)
                 throws AccessException
    {
        // Forwards with the default AccessClient; location becomes the user's IP for
        // authentication.
        this(AccessClient.getDefaultInstance(), resReq, credentials, location);
    }

    /**
     * 
     * @param aClient
     * @param resReq
     * @param credentials
     * @param location
     * @throws AccessException
     */
    public UserSession(AccessClient   aClient,
                       ResourceRequest resReq,
                       Hashtable       credentials,
                       String          location)
                 throws AccessException
    {
        super(aClient);
        if (resReq == null)
        {
            m_logger.log(Level.SEVERE, "OAMAGENT-02060");
            throw new AccessException("OAMAGENT-02060");
        }
        if (aClient != resReq.m_accessClient)
        {
            m_logger.log(Level.SEVERE, CLASS_NAME, "OAMAGENT-02074");
            throw new AccessException("OAMAGENT-02074");
        }
        // The location is validated and stored before authenticating because callAuthenticate
        // copies m_location onto the new ObAuthUser as its IP.
        m_location = validateIPAddress(location);
        callAuthenticate(resReq, credentials);
    }

    /**
     * 
     * @param aLocalClient
     * @param resReq
     * @param credentials
     * @param location
     * @throws AccessException
     */
    public UserSession(LocalAccessClient aLocalClient,
                       ResourceRequest resReq,
                       Hashtable       credentials,
                       String          location)
                 throws AccessException
    {
        super(aLocalClient);
        if (resReq == null)
        {
            m_logger.log(Level.SEVERE, "OAMAGENT-02060");
            throw new AccessException("OAMAGENT-02060");
        }
        if (aLocalClient != resReq.m_localAccessClient)
        {
            m_logger.log(Level.SEVERE, CLASS_NAME, "OAMAGENT-02074");
            throw new AccessException("OAMAGENT-02074");
        }
        // Same ordering as the AccessClient variant: the validated location must be set before
        // callAuthenticate reads it.
        m_location = validateIPAddress(location);
        callAuthenticate(resReq, credentials);
    }

    /**
     * 
     * @param sessionToken
     * @param lazyload
     * @throws AccessException
     */
    public UserSession(String  sessionToken,
                       boolean lazyload)
                 throws AccessException
    {
        // Forwards with the default AccessClient; equivalent to the four-argument form with
        // updateToken false.
        this(AccessClient.getDefaultInstance(), sessionToken, lazyload);
    }

    /**
     * 
     * @param aClient
     * @param sessionToken
     * @param lazyload
     * @throws AccessException
     */

    public UserSession(AccessClient aClient,
                       String       sessionToken,
                       boolean      lazyload)
                 throws AccessException
    {
        super(aClient); // Deal with 'Logged Out' state
        if (sessionToken == null)
        {
            m_logger.log(Level.SEVERE, "OAMAGENT-02033");
            throw new AccessException("OAMAGENT-02033");
        }
        if (sessionToken.compareTo("loggedout") == 0)
        {
            m_logger.log(Level.FINE, "User logged out");
            this.m_status = 2;
            return;
        }
        // Recorded before branching so LoadSessionInfo knows whether resolution is still pending.
        m_lazyload = lazyload;
        
        // Version 3 eager loads go to the server without token refresh; lazy loads store the token
        // and optimistically report status 1 until first use.
        if ((ObNapConstants.NAPVersion.getValue(aClient.getInstanceNAPVersion()) != ObNapConstants.NAPVersion.VERSION_4)
        		&& (ObNapConstants.NAPVersion.getValue(aClient.getInstanceNAPVersion()) != ObNapConstants.NAPVersion.VERSION_5))
        {
	        if (lazyload == false)
	        {
	            makeSessionFromToken(sessionToken, false);
	        }
	        else
	        {
	            this.m_authUser.setSessionToken(sessionToken);
	            this.m_status = 1;
	            this.m_sessionValid = true;
	        }

        }
        else
        {
        	// Versions 4 and 5 always decode and parse now; lazy parses only the local cookie and
        	// leaves m_lazyload set so the first LoadSessionInfo adds the server lookup.
        	sessionToken = decode(sessionToken);
        	if( lazyload == false)
	        {
        		makeSessionFromToken11(sessionToken,true);
	        }
	        else
	        {
	        	makeSessionFromToken11(sessionToken,false);
	        }
      
        }
	}

	/**
	 * 
	 * @return int
	 * @throws AccessException
	 */
    public int getStartTime()
                     throws AccessException
    {
        // Forces any pending lazy load so m_startTime reflects the token rather than an unloaded
        // field; load errors propagate as AccessException.
        LoadSessionInfo();
        return this.m_startTime;
    }

    /**
     * 
     * @return String
     * @throws AccessException
     */
     public String getSessionToken()
                        throws AccessException
    {
        // The token held in m_authUser is reused when present and the session is valid; for
        // versions 4 and 5 that token already carries its HMAC prefix.
        String sessionToken = this.m_authUser.getSessionToken();
        if (sessionToken == null || this.m_sessionValid == false)
        {
            // An active session (status 1) keeps its current token in m_authUser while a new one
            // is generated; any other status clears it to the empty string first.
            if (m_status != 1)
            {
                this.m_authUser.setSessionToken("");
            }
            ObAAAStatus opStatus = new ObAAAStatus();
            boolean retval = false;
			ObAAAServiceClient obclient = null;
            Configuration config = null;
			try
			{
				 // Configuration and client failures are each replaced by a fixed message key; the
				 // original exception of the configuration lookup is not logged.
				 config = getConfiguration();
			}
			catch (AccessException ex)
			{
                m_logger.log(Level.SEVERE, "OAMAGENT-02027");
                throw new AccessException("OAMAGENT-02027");
			}
			try
			{
				obclient = getObClient();
			}
			catch (AccessException ex)
			{
                m_logger.log(Level.SEVERE, "OAMAGENT-02010", ex);
                throw new AccessException("OAMAGENT-02010");
			}
			try
			{
                // The server writes the new token into m_authUser for this webgate id; any thrown
                // exception is logged with its cause and rethrown as key 02072.
                retval = obclient.generateSessionToken(m_authUser, config.getWebgateId(), opStatus);
			}
			catch (Exception e)
			{
                m_logger.log(Level.SEVERE, "OAMAGENT-02073", e);
                throw new AccessException("OAMAGENT-02072",
                                          "get session token");
			}

            if (!retval)
            {
                // A false return is classified by major status: 23 and 71 have dedicated keys,
                // anything else is translated through ResourceMessageUtil.mapAAAStatus.
                switch (opStatus.getMajorStatus())
                {
                    case 23 :
                         m_logger.log(Level.SEVERE, "OAMAGENT-02003");
                         throw new AccessException("OAMAGENT-02003");
                    case 71:
                         m_logger.log(Level.SEVERE, "OAMAGENT-02033");
                         throw new AccessException("OAMAGENT-02033");
                    default :
                         String msgKey = ResourceMessageUtil.mapAAAStatus(opStatus);
                         m_logger.log(Level.SEVERE, msgKey);
                         throw new AccessException(msgKey);
                }
            }
            // Success marks the session valid and loaded; addTokenHash then prefixes the HMAC for
            // versions 4 and 5, so the returned token has the form hmac~token, while version 3
            // tokens are returned bare.
            this.m_sessionValid = true;
			this.m_lazyload = false;
            addTokenHash();
        }
        return this.m_authUser.getSessionToken();
    }
		
     public String getScopedSessionToken(Map<String, String> scopeDescriptor) throws AccessException, 
                         OperationNotPermittedException {
           String METHOD_NAME = "getScopedSessionToken";
   		if (m_logger.isLoggable(Level.FINER)) {
               m_logger.entering(CLASS_NAME, METHOD_NAME);
           }
   		// Only an active session (status 1) may mint a scoped token, since this session's
   		// m_authUser identifies the subject to the server.
   		if(m_status != 1){
   			m_logger.log(Level.SEVERE, "OAMAGENT-02019");
   			throw new AccessException("OAMAGENT-02019");
   		}
   		
   		ObAAAServiceClient obclient = getObClient();
   		
   		ObKeyValMap scopeDescriptorMap = null;
   		// A null descriptor is sent as null rather than as an empty map, and it also suppresses
   		// the HMAC step below.
   		if(scopeDescriptor != null){
   			scopeDescriptorMap = convertMapToKeyValMap(scopeDescriptor);
   		}
   		
           ObAAAStatus opStatus = new ObAAAStatus();
           String scopedSessionToken = null;
           try {       
   			scopedSessionToken = obclient.getScopedSessionToken(m_authUser,scopeDescriptorMap,
   					opStatus);
   		} catch (Exception  e) {
   			m_logger.log(Level.SEVERE, "OAMAGENT-02073", e);
               throw new AccessException("OAMAGENT-02072");
   		}   
           if (scopedSessionToken == null) {
               // A null result is classified by major status: 92 raises
               // OperationNotPermittedException, 71, 93 and 95 have dedicated AccessException
               // keys, and anything else goes through mapAAAStatus.
               switch (opStatus.getMajorStatus()) {
               case 71:
               	m_logger.log(Level.SEVERE,
                           "OAMAGENT-02033");
                   throw new AccessException(
                           "OAMAGENT-02033");
               case 92:
               	m_logger.log(Level.SEVERE,
                           "OAMAGENT-02005");
                   throw new OperationNotPermittedException(
                           "OAMAGENT-02005");
               case 93:
               	m_logger.log(Level.SEVERE,
                           "OAMAGENT-02083");
                   throw new AccessException(
                           "OAMAGENT-02083");
               case 95:
                   m_logger.log(Level.SEVERE,
                           "OAMAGENT-02085");
                   throw new AccessException(
                           "OAMAGENT-02085");
               default:
                   String msgKey = ResourceMessageUtil
                           .mapAAAStatus(opStatus);
                   m_logger.log(Level.SEVERE, msgKey);
                   throw new AccessException(msgKey);
               }
           }
           
           // For non-version-3 clients with a non-empty descriptor, the scoped token gets an HMAC
           // prefix keyed to the resource agent named in TARGET_AGENT_CTX; addHmac4ScopedToken
           // returns the token unchanged when it already contains "~" or HMAC is not enabled for
           // that agent.
           if (scopeDescriptor != null && scopeDescriptor.size() > 0 && getNapVersion() != ObNapConstants.NAPVersion.VERSION_3) {
   			scopedSessionToken = addHmac4ScopedToken(m_accessClient,
   					getRsrcAgntIdFrmScopeDesc(scopeDescriptor), scopedSessionToken,
   					s_logger);
   		}

           if (m_logger.isLoggable(Level.FINER)) {
               m_logger.exiting(CLASS_NAME, METHOD_NAME, scopedSessionToken);
           }

           return scopedSessionToken;
       }
   
   
    /**
     * 
     * @return int
     */
    public int getLastUseTime()
    {
        // Unlike getStartTime this method declares no checked exception, so a failed lazy load is
        // rethrown wrapped in RuntimeException.
        try
        {
            LoadSessionInfo();
        }
        catch (AccessException e)
        {
			throw new RuntimeException(e);
        }
        return this.m_lastUseTime;
    }

    /**
     * 
     * 
     * <b>Specifies</b> the status of the session
     * 
     * @return int
     * @throws AccessException
     */    
    @Override
    public int getStatus()
                  throws AccessException
    {
        // Fetched up front because the version 3 branch needs cookie session time and idle timeout
        // from it.
        Configuration config = getConfiguration();

        // For versions 4 and 5 the status is refreshed by forcing a reload: setting m_lazyload
        // true makes LoadSessionInfo rerun makeSessionFromToken11 with the server lookup. A failure
        // that leaves status 1 is rethrown; other failures are swallowed, so the method returns
        // whatever status the failing step left, for example 4 after an expired validity period.
        if (ObNapConstants.NAPVersion.getValue(getInstanceNAPVersion()) == ObNapConstants.NAPVersion.VERSION_4 
        		|| ObNapConstants.NAPVersion.getValue(getInstanceNAPVersion()) == ObNapConstants.NAPVersion.VERSION_5)
        {
        	try{
        		m_lazyload = true;
				LoadSessionInfo();
        	}catch (AccessException e){
        		if (m_status == 1)
        		{
        			throw e;
        		}
        	}
        	
        }
        else
        {
		    // Seconds since the epoch, truncated to int to match the integer time fields taken
		    // from the token.
		    int currentTime = (int)(System.currentTimeMillis() / 1000L);
		    /* Check the cookie lifetime first */
		    if (m_status == 1)
		    {
		        // Absolute lifetime check: with a cookie session time of 3600 and a start time of
		        // 1000, any currentTime above 4600 sets error 108 and status 4. A configured value
		        // of 0 or less disables it.
		        if (config.getCookieSessionTime() > 0 && currentTime > getStartTime() + config.getCookieSessionTime())
		        {
		            m_error = 108;
		            m_status = 4;
		        }
		    }
		    /* Smallest idle limit applies - token or cookie */
		    /* = 0 means unlimited */
		    int longestUserIdleTime = 0;
		    // Idle time is the larger of the longest gap the token has recorded and the gap since
		    // its last recorded use; LIST 120 and a last use 300 seconds ago give 300. When the
		    // lifetime check already set status 4, this stays 0 and no idle timeout can fire, so
		    // error 108 is kept.
		    if (m_status == 1)
		    {
		        int tokenLongestIdleTime = m_tokenLongestIdleTime;
		        int currentIdleTime = currentTime -  getLastUseTime();
		        longestUserIdleTime = Math.max(tokenLongestIdleTime, currentIdleTime);
		    }
		    int tokenMinIdleLimit = 0;
		    // The token's own idle limit; 0 means the token sets none, and it triggers a lazy load
		    // if one is pending.
		    tokenMinIdleLimit = getTokenMaxIdleTime();
		    int thisGatesIdleLimit = config.getIdleSessionTimeout();
		    boolean idleTimedOut =  false;
		    if (thisGatesIdleLimit != 0 && longestUserIdleTime > thisGatesIdleLimit)
		    {
		        idleTimedOut = true;
		    }
		    // A limit of 0 means unlimited. With both limits set the smaller applies: a webgate
		    // limit of 600, a token limit of 900 and 700 idle seconds time out, since 700 is
		    // greater than 600. With only the token limit 900 set, the same 700 seconds do not.
		    if (tokenMinIdleLimit == 0)
		    {
		    	if (thisGatesIdleLimit != 0 && longestUserIdleTime > thisGatesIdleLimit)
			    {
			        idleTimedOut = true;
			    }
		    }
		    else if (thisGatesIdleLimit == 0)
		    {
		        if (longestUserIdleTime > tokenMinIdleLimit)
		        {
		            idleTimedOut = true;
		        }
		    }
		    else
		    {
		        if (longestUserIdleTime > Math.min(thisGatesIdleLimit, tokenMinIdleLimit))
		        {
		            idleTimedOut = true;
		        }
		    }
	
		    // Idle expiry records error 109 and status 4, distinct from the lifetime error 108 set
		    // above.
		    if (idleTimedOut)
		    {
		        m_error = 109;
		        m_status = 4;
		    }

        }
        // Sessions that were not active on entry skip both checks and return their status
        // unchanged.
        return m_status;
    }


    /**
     * 
     * @return int
     * @throws AccessException
     */
    protected int getTokenMaxIdleTime()
                               throws AccessException
    {
         LoadSessionInfo();
        // Returns the token's maximum idle time in seconds after any pending lazy load; getStatus
        // treats 0 as no limit.
        return this.m_tokenMaxIdleTime;
    }

    /**
     * 
     * 
     * <b>Logs</b> the user off
     * 
     * @throws AccessException
     */
    public void logoff()
                 throws AccessException
    {
        ObAAAStatus opStatus = new ObAAAStatus();
        boolean retval = false;
        // The original token is captured first because the next lines overwrite it in m_authUser.
        String sessionTokenStr = this.m_authUser.getSessionToken();

        // Local state becomes logged out before the server is contacted, so even when the call
        // below throws, the object reports status 2 and holds the "loggedout" literal that the
        // token constructors recognise.
        this.m_status = 2;
        this.m_authUser.setSessionToken("loggedout");

        ObAAAServiceClient obclient = getObClient();
        if (obclient == null) 
        {
            m_logger.log(Level.SEVERE, "OAMAGENT-02010");
            throw new AccessException("OAMAGENT-02010");
        }
        try
        {
        	// The HMAC prefix of the captured token is verified and then stripped, because the
        	// server receives only the bare token; for version 3 both steps pass the token through
        	// untouched.
        	validateTokenHash(sessionTokenStr);
            retval = obclient.logOut(getTokenWithoutHash(sessionTokenStr), opStatus);
        }
        catch (Exception ex)
        {
            m_logger.log(Level.SEVERE, "OAMAGENT-02073", ex);
            throw new AccessException("OAMAGENT-02072", "logout");
        }
        if (!retval)
        {

            // A false return with major status 2 is accepted as a completed logout without an
            // exception; every other failure is mapped and thrown.
            switch (opStatus.getMajorStatus())
            {
                      case 2:
                           break;
                    default :
                         String msgKey = ResourceMessageUtil.mapAAAStatus(opStatus);
                         m_logger.log(Level.SEVERE, msgKey);
                         throw new AccessException(msgKey);
            }
        }
        else
        {
            m_logger.log(Level.FINE, CLASS_NAME, "User logging out");
        }
    }

    /**
     * 
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone()
                 throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * 
     * 
     * @param userId
     * @return Set of session ids
     * @throws AccessException
     * @throws OperationNotPermittedException
     */
     public static Set getSessionIds(String userId)
                                            throws AccessException,
                                                   OperationNotPermittedException
    {
        // Enumerates sessions through the default AccessClient.
        return getSessionIds(AccessClient.getDefaultInstance(), userId);
    }

    /**
     * 
     * 
     * @param aClient
     * @param userId
     * @return Set of session ids
     * @throws AccessException
     * @throws OperationNotPermittedException
     */
     public static Set getSessionIds(AccessClient aClient,
                                                String userId)
                                         throws AccessException,
                                                OperationNotPermittedException
    {
        // The client must exist and be initialized before its AAA client is requested; this is
        // checked before the user id.
        if (aClient == null || aClient.isInitialized() == false)
        {
            s_logger.log(Level.SEVERE, "OAMAGENT-02027");
            throw new AccessException("OAMAGENT-02027");
        }
        // An empty user id is rejected the same way as null, before any server call.
        if (userId == null || userId.isEmpty() == true)
        {
            s_logger.log(Level.SEVERE, "OAMAGENT-02011");
            throw new AccessException("OAMAGENT-02011");
        }
        ObAAAStatus opStatus = new ObAAAStatus();
		Set sessionIdSet = new HashSet();
        ObKeyValMap sessionIds = new ObKeyValMap();
        boolean retval;

        retval = false;
        ObAAAServiceClient obclient = aClient.getObClient();
        if (obclient == null) 
        {
            s_logger.log(Level.SEVERE, "OAMAGENT-02010");
            throw new AccessException("OAMAGENT-02010");
        }
		try
		{
			// The server fills sessionIds with serialized data, which must be parsed before keySet
			// returns entries.
			retval = obclient.enumerateSessions(userId, sessionIds, opStatus);
		}
		catch (Exception ex)
		{
            s_logger.log(Level.SEVERE, "OAMAGENT-02073", ex);
            throw new AccessException("OAMAGENT-02072", "get session Ids");
		}
        if (retval)
        {
			// Only the values are kept: each value becomes a set element, so two keys carrying the
			// same value yield a single entry in the result.
			sessionIds.Parse();
            Set sessionSet = sessionIds.keySet();
            Iterator iter = sessionSet.iterator();
            while (iter.hasNext())
			{
				String key = iter.next().toString();
				String value = (String) sessionIds.get(key);
				sessionIdSet.add(value);
			}
            s_logger.log(Level.FINE, CLASS_NAME, "getSessionIds succeeded");
			return sessionIdSet;            
        }
        // A false return is classified by major status: 2 and 91 have dedicated keys (91 includes
        // the user id), 92 raises OperationNotPermittedException, others go through mapAAAStatus.
        switch (opStatus.getMajorStatus())
        {
            case 2 :
                s_logger.log(Level.SEVERE, "OAMAGENT-02014");
                throw new AccessException("OAMAGENT-02014");
            case 91 :
                s_logger.log(Level.SEVERE, "OAMAGENT-02008", userId);
                throw new AccessException("OAMAGENT-02008", userId);
            case 92 :
                 s_logger.log(Level.SEVERE, "OAMAGENT-02005");
                 throw new OperationNotPermittedException("OAMAGENT-02005");
            default :
				String msgKey = ResourceMessageUtil.mapAAAStatus(opStatus);
                s_logger.log(Level.SEVERE, msgKey);
				throw new AccessException(msgKey);
        }
    }

    /**
     * 
     * 
     * @param aLocalClient
     * @param userId
     * @return Set of session ids
     * @throws AccessException
     * @throws OperationNotPermittedException
     */
     public static Set getSessionIds(LocalAccessClient aLocalClient,
                                                String userId)
                                         throws AccessException,
                                                OperationNotPermittedException
    {
        // Same flow as the AccessClient overload; only the source of the AAA client differs.
        if (aLocalClient == null || aLocalClient.isInitialized() == false)
        {
            s_logger.log(Level.SEVERE, "OAMAGENT-02027");
            throw new AccessException("OAMAGENT-02027");
        }
        if (userId == null || userId.isEmpty() == true)
        {
            s_logger.log(Level.SEVERE, "OAMAGENT-02011");
            throw new AccessException("OAMAGENT-02011");
        }
        ObAAAStatus opStatus = new ObAAAStatus();
		Set sessionIdSet = new HashSet();
        ObKeyValMap sessionIds = new ObKeyValMap();
        boolean retval;

        retval = false;
        ObAAAServiceClient obclient = aLocalClient.getObClient();
        if (obclient == null) 
        {
            s_logger.log(Level.SEVERE, "OAMAGENT-02010");
            throw new AccessException("OAMAGENT-02010");
        }
		try
		{
			retval = obclient.enumerateSessions(userId, sessionIds, opStatus);
		}
		catch (Exception ex)
		{
            s_logger.log(Level.SEVERE, "OAMAGENT-02073", ex);
            throw new AccessException("OAMAGENT-02072", "get session Ids");
		}
        if (retval)
        {
			sessionIds.Parse();
            Set sessionSet = sessionIds.keySet();
            Iterator iter = sessionSet.iterator();
            while (iter.hasNext())
			{
				String key = iter.next().toString();
				String value = (String) sessionIds.get(key);
				sessionIdSet.add(value);
			}
            s_logger.log(Level.FINE, CLASS_NAME, "getSessionIds succeeded");
			return sessionIdSet;            
        }
        switch (opStatus.getMajorStatus())
        {
            case 2 :
                s_logger.log(Level.SEVERE, "OAMAGENT-02014");
                throw new AccessException("OAMAGENT-02014");
            case 91 :
                s_logger.log(Level.SEVERE, "OAMAGENT-02008", userId);
                throw new AccessException("OAMAGENT-02008", userId);
            case 92 :
                 s_logger.log(Level.SEVERE, "OAMAGENT-02005");
                 throw new OperationNotPermittedException("OAMAGENT-02005");
            default :
				String msgKey = ResourceMessageUtil.mapAAAStatus(opStatus);
                s_logger.log(Level.SEVERE, msgKey);
				throw new AccessException(msgKey);
        }
    }

    /**
     * 
     * 
     * @param sessionId
     * @throws AccessException
     * @throws OperationNotPermittedException
     */
     public static void terminateSession(String sessionId)
                                                throws AccessException,
                                                                    OperationNotPermittedException
    {
        // Terminates through the default AccessClient.
        terminateSession(AccessClient.getDefaultInstance(), sessionId);
    }

    /**
     * 
     * 
     * @param aClient
     * @param sessionId
     * @throws AccessException
     * @throws OperationNotPermittedException
     */
     public static void terminateSession(AccessClient aClient,
                                                    String       sessionId)
                                                    throws AccessException,
                                                                         OperationNotPermittedException
    {
        // Preconditions are checked in order: initialized client, then a non-empty session id,
        // then an available AAA client.
        if (aClient == null || aClient.isInitialized() == false)
        {
            s_logger.log(Level.SEVERE, "OAMAGENT-02027");
            throw new AccessException("OAMAGENT-02027");
        }
        if (sessionId == null || sessionId.isEmpty() == true)
        {
            s_logger.log(Level.SEVERE, "OAMAGENT-02012");
            throw new AccessException("OAMAGENT-02012");
        }
        ObAAAStatus opStatus = new ObAAAStatus();
        boolean retval;

        retval = false;
        ObAAAServiceClient obclient = aClient.getObClient();
		if (obclient == null)
		{
            s_logger.log(Level.SEVERE, "OAMAGENT-02010");
			throw new AccessException("OAMAGENT-02010");
		}
		try
		{
			// Returns normally only when the server reports success; unlike logoff, major status 2
			// is treated as an error here.
			retval = obclient.terminateSession(sessionId, opStatus);
		}
		catch (Exception ex)
		{
            s_logger.log(Level.SEVERE, "OAMAGENT-02073", ex);
            throw new AccessException("OAMAGENT-02072", "terminate session");
		}
        if (!retval)
        {

            // Major status 92 becomes OperationNotPermittedException so callers can tell a
            // permission refusal from other failures.
            switch (opStatus.getMajorStatus())
            {
                case 2 :
                     s_logger.log(Level.SEVERE, "OAMAGENT-02014");
                     throw new AccessException("OAMAGENT-02014");
                case 92 :
                     s_logger.log(Level.SEVERE, "OAMAGENT-02005");
                     throw new OperationNotPermittedException("OAMAGENT-02005");
                default :
                     String msgKey = ResourceMessageUtil.mapAAAStatus(opStatus);
                     s_logger.log(Level.SEVERE, msgKey);
                     throw new AccessException(msgKey);
            }
        }
    }

    /**
     * 
     * @param aLocalClient
     * @param sessionId
     * @throws AccessException
     * @throws OperationNotPermittedException
     */
     public static void terminateSession(LocalAccessClient aLocalClient,
                                                    String       sessionId)
                                                    throws AccessException,
                                                                         OperationNotPermittedException
    {
        // Same flow as the AccessClient overload, reading the AAA client from the local client.
        if (aLocalClient == null || aLocalClient.isInitialized() == false)
        {
            s_logger.log(Level.SEVERE, "OAMAGENT-02027");
            throw new AccessException("OAMAGENT-02027");
        }
        if (sessionId == null || sessionId.isEmpty() == true)
        {
            s_logger.log(Level.SEVERE, "OAMAGENT-02012");
            throw new AccessException("OAMAGENT-02012");
        }
        ObAAAStatus opStatus = new ObAAAStatus();
        boolean retval;

        retval = false;
        ObAAAServiceClient obclient = aLocalClient.getObClient();
		if (obclient == null)
		{
            s_logger.log(Level.SEVERE, "OAMAGENT-02010");
			throw new AccessException("OAMAGENT-02010");
		}
		try
		{
			retval = obclient.terminateSession(sessionId, opStatus);
		}
		catch (Exception ex)
		{
            s_logger.log(Level.SEVERE, "OAMAGENT-02073", ex);
            throw new AccessException("OAMAGENT-02072", "terminate session");
		}
        if (!retval)
        {

            switch (opStatus.getMajorStatus())
            {
                case 2 :
                     s_logger.log(Level.SEVERE, "OAMAGENT-02014");
                     throw new AccessException("OAMAGENT-02014");
                case 92 :
                     s_logger.log(Level.SEVERE, "OAMAGENT-02005");
                     throw new OperationNotPermittedException("OAMAGENT-02005");
                default :
                     String msgKey = ResourceMessageUtil.mapAAAStatus(opStatus);
                     s_logger.log(Level.SEVERE, msgKey);
                     throw new AccessException(msgKey);
            }
        }
    }

	/**
	 * 
	 * 
	 * @param sessionId
	 * @param sessionDetails
	 * @return boolean
	 * @throws AccessException
	 * @throws OperationNotPermittedException
	 */
	public static boolean setSessionAttributes ( String   sessionId,
											  Hashtable sessionDetails )
												  throws AccessException,
													   OperationNotPermittedException
	{
		// Updates attributes of the given session through the default AccessClient.
		return setSessionAttributes(AccessClient.getDefaultInstance(), sessionId,
									sessionDetails);
	}

	/**
	 * 
	 * Set attribute name/value pairs in the session.
	 * 
	 * @param sessionDetails
	 * @return boolean
	 * @throws AccessException
	 */
	public boolean setSessionAttributes (Hashtable sessionDetails)
											throws AccessException
	{
		// The id comes from getSessionId, which forces a pending lazy load and rethrows load
		// failures unchecked. The default AccessClient is used whatever client this session was
		// built with, and a permission refusal is converted so the method exposes only
		// AccessException.
		String sessionId =  getSessionId();
		try
		{
			return setSessionAttributes(AccessClient.getDefaultInstance(), sessionId,
									sessionDetails);
		}
		catch (OperationNotPermittedException onpe)
		{
			throw new AccessException("OAMAGENT-02072", "set session attributes");
		}
	}

	/**
	 * 
	 * Set attribute name/value pairs in the session.
	 * 
	 * @param aClient
	 * @param sessionDetails
	 * @return boolean
	 * @throws AccessException
	 */
	public boolean setSessionAttributes (AccessClient aClient,
											 Hashtable    sessionDetails)
										   throws AccessException
	{
		// Uses the supplied client with this session's own id; a permission refusal surfaces as
		// AccessException.
		String sessionId =  getSessionId();
		try
		{
			return setSessionAttributes(aClient, sessionId, sessionDetails);
		}
		catch (OperationNotPermittedException obpe)
		{
			throw new AccessException("OAMAGENT-02072", "set session attributes");
		}
	}

    /**
     * 
     * Set attribute name/value pairs in the session.
     * 
     * @param aLocalClient
     * @param sessionDetails
     * @return boolean
     * @throws AccessException
     */
    public boolean setSessionAttributes (LocalAccessClient aLocalClient,
                                             Hashtable    sessionDetails)
                                           throws AccessException
    {
        // Same as the AccessClient form, routing the update through the given local client.
        String sessionId =  getSessionId();
        try
        {
            return setSessionAttributes(aLocalClient, sessionId, sessionDetails);
        }
        catch (OperationNotPermittedException obpe)
        {
            throw new AccessException("OAMAGENT-02072", "set session attributes");
        }
    }
     
	/**
	 * 
	 * Sets one or more Attribute (name/value) pairs in a User's session.
	 * 
	 * @param aLocalClient
	 * @param sessionId
	 * @param sessionDetails
	 * @return true/false
	 * @throws AccessException
	 * @throws OperationNotPermittedException
	 */
     public static boolean setSessionAttributes (LocalAccessClient aLocalClient,
                                              String       sessionId,
                                              Hashtable    sessionDetails )
                                            throws AccessException,
                                                   OperationNotPermittedException

     {
		// Preconditions are checked in order: initialized client, non-empty session id, then a
		// non-empty attribute table.
		if (aLocalClient == null || aLocalClient.isInitialized() == false)
		{
			s_logger.log(Level.SEVERE, "OAMAGENT-02027");
			throw new AccessException("OAMAGENT-02027");
		}
		if (sessionId == null || sessionId.isEmpty() == true)
		{
			s_logger.log(Level.SEVERE, "OAMAGENT-02012");
			throw new AccessException("OAMAGENT-02012");
		}
		if (sessionDetails == null || sessionDetails.isEmpty() == true)
		{
			s_logger.log(Level.SEVERE, "OAMAGENT-02013");
			throw new AccessException("OAMAGENT-02013");
		}
		ObAAAStatus opStatus = new ObAAAStatus();
		ObAAAServiceClient obclient = null;
		ObKeyValMap detailsOfSession = new ObKeyValMap();
		// Each key and value is converted with toString into the ObKeyValMap; a Hashtable cannot
		// hold nulls, so every toString call has a target.
		Set keyset = sessionDetails.keySet();
		Iterator it = keyset.iterator();
		while (it.hasNext())
		{
			String key = it.next().toString();
			detailsOfSession.SetValAlias(key, sessionDetails.get(key).toString());
		}
		boolean retval = false;
		obclient = aLocalClient.getObClient();
		if (obclient == null) 
        {
			s_logger.log(Level.SEVERE, "OAMAGENT-02010");
			throw new AccessException("OAMAGENT-02010");
		}
		try
		{
			// The server applies the whole map to the session in one call; a thrown exception is
			// logged with its cause and reported as 02072.
			retval = obclient.updateSession(sessionId, detailsOfSession, opStatus);
		}
		catch (Exception e)
		{
			s_logger.log(Level.SEVERE, "OAMAGENT-02073", e);
			throw new AccessException("OAMAGENT-02072", "set session attributes");
		}
		// True is the only value ever returned, since every failure throws below.
		if (retval)
		{
			s_logger.log(Level.FINE, "setSessionAttributes succeeded");
			return retval;
		}
		// A false return is classified by major status: 2 and 91 have dedicated keys (91 includes
		// the session id), 92 raises OperationNotPermittedException, others go through
		// mapAAAStatus.
		switch (opStatus.getMajorStatus())
		{
			case 2 :
				 s_logger.log(Level.SEVERE, "OAMAGENT-02014");
				 throw new AccessException("OAMAGENT-02014");
			case 91 :
				 s_logger.log(Level.SEVERE, "OAMAGENT-02009", sessionId);
				 throw new AccessException("OAMAGENT-02009", sessionId);
			case 92 :
				 s_logger.log(Level.SEVERE, "OAMAGENT-02005");
				 throw new OperationNotPermittedException("OAMAGENT-02005");
			default :
				 String msgKey = ResourceMessageUtil.mapAAAStatus(opStatus);
				 s_logger.log(Level.SEVERE, msgKey);
				 throw new AccessException(msgKey);
		}     
     }

    /**
     * 
     * 
     * Sets one or more Attribute (name/value) pairs in a User's session.
     * 
     * @param aClient
     * @param sessionId
     * @param sessionDetails
     * @return true/false
     * @throws AccessException
     * @throws OperationNotPermittedException
     */

    public static boolean setSessionAttributes (AccessClient aClient,
                                             String       sessionId,
                                             Hashtable    sessionDetails )
                                           throws AccessException,
                                                  OperationNotPermittedException

    {
        // Same validation, conversion and status mapping as the LocalAccessClient overload, using
        // this client's AAA client.
        if (aClient == null || aClient.isInitialized() == false)
        {
            s_logger.log(Level.SEVERE, "OAMAGENT-02027");
            throw new AccessException("OAMAGENT-02027");
        }
        if (sessionId == null || sessionId.isEmpty() == true)
        {
            s_logger.log(Level.SEVERE, "OAMAGENT-02012");
            throw new AccessException("OAMAGENT-02012");
        }
        if (sessionDetails == null || sessionDetails.isEmpty() == true)
        {
            s_logger.log(Level.SEVERE, "OAMAGENT-02013");
            throw new AccessException("OAMAGENT-02013");
        }
        ObAAAStatus opStatus = new ObAAAStatus();
        ObAAAServiceClient obclient = null;
        ObKeyValMap detailsOfSession = new ObKeyValMap();
        Set keyset = sessionDetails.keySet();
        Iterator it = keyset.iterator();
        while (it.hasNext())
        {
            String key = it.next().toString();
            detailsOfSession.SetValAlias(key, sessionDetails.get(key).toString());
        }
        boolean retval = false;
        obclient = aClient.getObClient();
        if (obclient == null) 
        {
            s_logger.log(Level.SEVERE, "OAMAGENT-02010");
            throw new AccessException("OAMAGENT-02010");
        }
        try
        {
            // One server call applies all converted attributes; failures follow the status mapping
            // below.
            retval = obclient.updateSession(sessionId, detailsOfSession, opStatus);
        }
        catch (Exception e)
        {
            s_logger.log(Level.SEVERE, "OAMAGENT-02073", e);
            throw new AccessException("OAMAGENT-02072", "set session attributes");
        }
        if (retval)
        {
            s_logger.log(Level.FINE, "setSessionAttributes succeeded");
            return retval;
        }
        switch (opStatus.getMajorStatus())
        {
            case 2 :
                 s_logger.log(Level.SEVERE, "OAMAGENT-02014");
                 throw new AccessException("OAMAGENT-02014");
            case 91 :
                 s_logger.log(Level.SEVERE, "OAMAGENT-02009", sessionId);
                 throw new AccessException("OAMAGENT-02009", sessionId);
            case 92 :
                 s_logger.log(Level.SEVERE, "OAMAGENT-02005");
                 throw new OperationNotPermittedException("OAMAGENT-02005");
            default :
                 String msgKey = ResourceMessageUtil.mapAAAStatus(opStatus);
                 s_logger.log(Level.SEVERE, msgKey);
                 throw new AccessException(msgKey);
        }     
    }

	/**
	 * 
	 * 
	 * @param sessionId
	 * @return Hashtable
	 * @throws AccessException
	 * @throws OperationNotPermittedException
	 */
	public static Hashtable getSessionAttributes (String sessionId)
	                                   throws AccessException,
	                                   OperationNotPermittedException
	{
		// Reads attributes of the given session through the default AccessClient.
		return getSessionAttributes(AccessClient.getDefaultInstance(), sessionId);
	}

	/**
	 * 
	 * Get attribute name/value pairs in the session.
	 * 
	 * @return Hashtable
	 * @throws AccessException
	 */

	public Hashtable getSessionAttributes ()
	throws AccessException
	{
		// Uses this session's id, forcing a pending lazy load, and the default AccessClient; a
		// permission refusal is converted to AccessException.
		String sessionId = getSessionId();
		try
		{
			return getSessionAttributes(AccessClient.getDefaultInstance(), sessionId);
		}
		catch (OperationNotPermittedException onpe)
		{
			throw new AccessException("OAMAGENT-02072", "set session attributes");
		}
	}

	/**
	 * 
	 * 
	 * Get attribute name/value pairs in the session.
	 * 
	 * @param aClient
	 * @return Hashtable
	 * @throws AccessException
	 */
	public Hashtable getSessionAttributes (AccessClient aClient)
	throws AccessException
	{
		// Uses the supplied client with this session's own id; a permission refusal becomes
		// AccessException.
		String sessionId = getSessionId();
		try
		{
			return getSessionAttributes(aClient, sessionId);
		}
		catch (OperationNotPermittedException onpe)
		{
			throw new AccessException("OAMAGENT-02072", "set session attributes");
		}
	}

    /**
     * 
     * Get attribute name/value pairs in the session.
     * 
     * @param aLocalClient
     * @return Hashtable
     * @throws AccessException
     */
    public Hashtable getSessionAttributes (LocalAccessClient aLocalClient)
    throws AccessException
    {
        // Same as the AccessClient form, reading through the supplied local client.
        String sessionId = getSessionId();
        try
        {
            return getSessionAttributes(aLocalClient, sessionId);
        }
        catch (OperationNotPermittedException onpe)
        {
            throw new AccessException("OAMAGENT-02072", "set session attributes");
        }
    }
     
	/**
	 * 
	 * 
	 * Get all the attribute name/value pairs defined in a session.
	 * 
	 * @param aLocalClient
	 * @param sessionId
	 * @return Hashtable
	 * @throws AccessException
	 * @throws OperationNotPermittedException
	 */

     public static Hashtable getSessionAttributes (LocalAccessClient aLocalClient,
                                                String       sessionId)
                                              throws AccessException,
                                                     OperationNotPermittedException
    {
		// The client must be initialized and the session id non-empty before any server call.
		if (aLocalClient == null || aLocalClient.isInitialized() == false)
		{
			s_logger.log(Level.SEVERE, "OAMAGENT-02027");
			throw new AccessException("OAMAGENT-02027");
		}
		if (sessionId == null || sessionId.isEmpty() == true)
		{
			s_logger.log(Level.SEVERE, "OAMAGENT-02012");
			throw new AccessException("OAMAGENT-02012");
		}
		ObAAAStatus opStatus = new ObAAAStatus();
		ObAAAServiceClient obclient = null;
		ObKeyValMap sessionDetails = new ObKeyValMap();
		Hashtable ht = new Hashtable();
		boolean retval = false;
		obclient = aLocalClient.getObClient();
		if (obclient == null) 
        {
			s_logger.log(Level.SEVERE, "OAMAGENT-02010");
			throw new AccessException("OAMAGENT-02010");
		}
		try
		{
			// The server fills sessionDetails with serialized data; Parse must run before keySet
			// can be iterated.
			retval = obclient.readSession(sessionId, sessionDetails, opStatus);
		}
		catch (Exception e)
		{
			s_logger.log(Level.SEVERE, "OAMAGENT-02073", e);
			throw new AccessException("OAMAGENT-02072", "get session attributes");
		}
		if (retval)
		{
			s_logger.log(Level.FINE, "getSessionAttributes succeeded");
			sessionDetails.Parse();
			Set sessionDet = sessionDetails.keySet();
			Iterator iter = sessionDet.iterator();
			// Every entry is copied into a new Hashtable with its value cast to String; a session
			// with no attributes yields an empty table rather than an error.
			while (iter.hasNext())
			{
				String key = iter.next().toString();
				String value = (String) sessionDetails.get(key);
				ht.put(key, value);
			}
			return ht;
		}
		// A false return is classified by major status: 2 and 91 have dedicated keys (91 includes
		// the session id), 92 raises OperationNotPermittedException.
		switch (opStatus.getMajorStatus())
		{
			case 2 :
				 s_logger.log(Level.SEVERE, "OAMAGENT-02014");
				 throw new AccessException("OAMAGENT-02014");
			case 91 :
				 s_logger.log(Level.SEVERE, "OAMAGENT-02009", sessionId);
				 throw new AccessException("OAMAGENT-02009", sessionId);
			case 92 :
				 s_logger.log(Level.SEVERE, "OAMAGENT-02005");
				 throw new OperationNotPermittedException("OAMAGENT-02005");
			default :
				 String msgKey = ResourceMessageUtil.mapAAAStatus(opStatus);
				 s_logger.log(Level.SEVERE, msgKey);
				 throw new AccessException(msgKey);
		}     
    }

    /**
     * 
     * Get all the attribute name/value pairs defined in a session.
     * 
     * @param aClient
     * @param sessionId
     * @return Hashtable
     * @throws AccessException
     * @throws OperationNotPermittedException
     */
     public static Hashtable getSessionAttributes (AccessClient aClient,
                                                String       sessionId)
                                              throws AccessException,
                                                     OperationNotPermittedException
    {
        // Same checks, parsing and status mapping as the LocalAccessClient overload, using this
        // client's AAA client.
        if (aClient == null || aClient.isInitialized() == false)
        {
            s_logger.log(Level.SEVERE, "OAMAGENT-02027");
            throw new AccessException("OAMAGENT-02027");
        }
        if (sessionId == null || sessionId.isEmpty() == true)
        {
            s_logger.log(Level.SEVERE, "OAMAGENT-02012");
            throw new AccessException("OAMAGENT-02012");
        }
        ObAAAStatus opStatus = new ObAAAStatus();
        ObAAAServiceClient obclient = null;
        ObKeyValMap sessionDetails = new ObKeyValMap();
        Hashtable ht = new Hashtable();
        boolean retval = false;
        obclient = aClient.getObClient();
        if (obclient == null) 
        {
            s_logger.log(Level.SEVERE, "OAMAGENT-02010");
            throw new AccessException("OAMAGENT-02010");
        }
        try
        {
            // Reads all attributes in one call; the result is parsed and copied only when the call
            // returns true.
            retval = obclient.readSession(sessionId, sessionDetails, opStatus);
        }
        catch (Exception e)
        {
            s_logger.log(Level.SEVERE, "OAMAGENT-02073", e);
            throw new AccessException("OAMAGENT-02072", "get session attributes");
        }
        if (retval)
        {
            s_logger.log(Level.FINE, "getSessionAttributes succeeded");
            sessionDetails.Parse();
            Set sessionDet = sessionDetails.keySet();
            Iterator iter = sessionDet.iterator();
            while (iter.hasNext())
            {
                String key = iter.next().toString();
                String value = (String) sessionDetails.get(key);
                ht.put(key, value);
            }
            return ht;
        }
        switch (opStatus.getMajorStatus())
        {
            case 2 :
                 s_logger.log(Level.SEVERE, "OAMAGENT-02014");
                 throw new AccessException("OAMAGENT-02014");
            case 91 :
                 s_logger.log(Level.SEVERE, "OAMAGENT-02009", sessionId);
                 throw new AccessException("OAMAGENT-02009", sessionId);
            case 92 :
                 s_logger.log(Level.SEVERE, "OAMAGENT-02005");
                 throw new OperationNotPermittedException("OAMAGENT-02005");
            default :
                 String msgKey = ResourceMessageUtil.mapAAAStatus(opStatus);
                 s_logger.log(Level.SEVERE, msgKey);
                 throw new AccessException(msgKey);
        }     
    }

	/**
	 * Generates the scoped token.
	 * 
	 * @param aClient
	 * @param userIdentityAssertion
	 * @param scopeDescriptor
	 * @return
	 */
	public static String getScopedSessionToken(AccessClient aClient,
			String userIdentityAssertion, Map<String, String> scopeDescriptor)
			throws AccessException, OperationNotPermittedException {
        String METHOD_NAME = "getScopedSessionToken";
		if (s_logger.isLoggable(Level.FINER)) {
		    s_logger.entering(CLASS_NAME, METHOD_NAME);
		}
		
		// A blank assertion, empty or whitespace only, fails before any server call with the same
		// key the server's status 94 maps to below.
		if(userIdentityAssertion == null || userIdentityAssertion.trim().length() <= 0){
			s_logger.log(Level.SEVERE, "OAMAGENT-02084");
			throw new AccessException("OAMAGENT-02084");
		}							
		
		// The AAA client comes from getClient here, and no initialization check precedes its use.
		ObAAAServiceClient obclient = aClient.getClient();
		
		ObKeyValMap scopeDescriptorMap = null;
		if(scopeDescriptor != null){
			// A null descriptor is sent as null and also skips the HMAC step after the call.
			scopeDescriptorMap = convertMapToKeyValMap(scopeDescriptor);
		}
		
        ObAAAStatus opStatus = new ObAAAStatus();
        String scopedSessionToken = null;
        try {       
			// The assertion string, not a session, identifies the subject; on failure the server
			// returns null and the reason is read from opStatus.
			scopedSessionToken = obclient.getScopedSessionToken(userIdentityAssertion,scopeDescriptorMap,
					opStatus);
		} catch (Exception  e) {
			s_logger.log(Level.SEVERE, "OAMAGENT-02073", e);
            throw new AccessException("OAMAGENT-02072");
		}   
        if (scopedSessionToken == null) {
            // Major status 92 raises OperationNotPermittedException; 71, 93, 94 and 95 have
            // dedicated keys; anything else goes through mapAAAStatus.
            switch (opStatus.getMajorStatus()) {
            case 71: 
            	s_logger.log(Level.SEVERE, "OAMAGENT-02033");
                throw new AccessException("OAMAGENT-02033");
            
            case 92:
            	s_logger.log(Level.SEVERE, "OAMAGENT-02005");
                throw new OperationNotPermittedException(
                        "OAMAGENT-02005");
   			
            case 93:
		    	s_logger.log(Level.SEVERE, "OAMAGENT-02083");
		        throw new AccessException("OAMAGENT-02083");
            
            case 94:
		    	s_logger.log(Level.SEVERE, "OAMAGENT-02084");
		        throw new AccessException("OAMAGENT-02084");

            case 95:
		    	s_logger.log(Level.SEVERE, "OAMAGENT-02085");
		        throw new AccessException("OAMAGENT-02085");
            default:
                String msgKey = ResourceMessageUtil.mapAAAStatus(opStatus);
                s_logger.log(Level.SEVERE, msgKey);
                throw new AccessException(msgKey);
            }
        }
        
        // Same HMAC rule as the instance variant: a non-empty descriptor on a non-version-3 client
        // gets a prefix keyed to the resource agent, when HMAC is enabled for that agent.
        if (scopeDescriptor != null && scopeDescriptor.size() > 0 && aClient.getClient().getNAPVersion() != ObNapConstants.NAPVersion.VERSION_3) {
			scopedSessionToken = addHmac4ScopedToken(aClient,
					getRsrcAgntIdFrmScopeDesc(scopeDescriptor),
					scopedSessionToken, s_logger);
		}
        
        if (s_logger.isLoggable(Level.FINER)) {
            s_logger.exiting(CLASS_NAME, METHOD_NAME, scopedSessionToken);
        }

        return scopedSessionToken;
    }
    
    
	/**
	 * 
	 * 
	 * Generates the scoped token.
	 * 
	 * @param aLocalClient
	 * @param userIdentityAssertion
	 * @param scopeDescriptor
	 * @return
	 * @throws AccessException
	 * @throws OperationNotPermittedException
	 */
	public static String getScopedSessionToken(LocalAccessClient aLocalClient,
			String userIdentityAssertion, Map<String, String> scopeDescriptor)
			throws AccessException, OperationNotPermittedException {
        String METHOD_NAME = "getScopedSessionToken with Local Client";
		if (s_logger.isLoggable(Level.FINER)) {
		    s_logger.entering(CLASS_NAME, METHOD_NAME);
		}
		
		// Blank assertions are rejected before any server call, exactly as in the AccessClient
		// variant.
		if(userIdentityAssertion == null || userIdentityAssertion.trim().length() <= 0){
			s_logger.log(Level.SEVERE, "OAMAGENT-02084");
			throw new AccessException("OAMAGENT-02084");
		}							
		
		ObAAAServiceClient obclient = aLocalClient.getClient();
		
		ObKeyValMap scopeDescriptorMap = null;
		if(scopeDescriptor != null){
			scopeDescriptorMap = convertMapToKeyValMap(scopeDescriptor);
		}
		
        ObAAAStatus opStatus = new ObAAAStatus();
        String scopedSessionToken = null;
        try {       
			scopedSessionToken = obclient.getScopedSessionToken(userIdentityAssertion,scopeDescriptorMap,
					opStatus);
		} catch (Exception  e) {
			s_logger.log(Level.SEVERE, "OAMAGENT-02073", e);
            throw new AccessException("OAMAGENT-02072");
		}   
        if (scopedSessionToken == null) {
            // Same status mapping as the AccessClient variant.
            switch (opStatus.getMajorStatus()) {
            case 71: 
            	s_logger.log(Level.SEVERE, "OAMAGENT-02033");
                throw new AccessException("OAMAGENT-02033");
            
            case 92:
            	s_logger.log(Level.SEVERE, "OAMAGENT-02005");
                throw new OperationNotPermittedException(
                        "OAMAGENT-02005");
            case 93:
		    	s_logger.log(Level.SEVERE, "OAMAGENT-02083");
		        throw new AccessException("OAMAGENT-02083");
            
            case 94:
		    	s_logger.log(Level.SEVERE, "OAMAGENT-02084");
		        throw new AccessException("OAMAGENT-02084");

            case 95:
		    	s_logger.log(Level.SEVERE, "OAMAGENT-02085");
		        throw new AccessException("OAMAGENT-02085");
            default:
                String msgKey = ResourceMessageUtil.mapAAAStatus(opStatus);
                s_logger.log(Level.SEVERE, msgKey);
                throw new AccessException(msgKey);
            }
        }
        
        // The local variant signs with this agent's own profile id and shared secret rather than
        // the resource agent's key; addTokenHash returns version 3 tokens unchanged, and a missing
        // secret arrives as null and is rejected with 02068.
        if (scopeDescriptor != null && scopeDescriptor.size() > 0) {
					
        	scopedSessionToken = addTokenHash(scopedSessionToken,
					aLocalClient.get_webgateProfile(),
        			getLocalAgentKey(aLocalClient.get_webgateProfile()),
					obclient.getNAPVersion(),s_logger);
        }

        
        if (s_logger.isLoggable(Level.FINER)) {
            s_logger.exiting(CLASS_NAME, METHOD_NAME, scopedSessionToken);
        }

        return scopedSessionToken;
    }
    
    
    
	/**
	 * 
	 * 
	 * Gets the hierarchical security level.
	 * 
	 * 
	 * @return The number of the hierarchical authentication scheme's security level protecting the resource.
	 * @throws AccessException
	 */
    @Override
    public int getLevel()
                 throws AccessException
    {
    	// Only version 3 needs a lazy load here; for versions 4 and 5 every token constructor has
    	// already parsed the cookie and filled m_level.
    	if(ObNapConstants.NAPVersion.getValue(getInstanceNAPVersion()) == ObNapConstants.NAPVersion.VERSION_3)
    	{
    		LoadSessionInfo();
    	}
        return super.getLevel();
    }

    /**
     * 
     * 
     * Gets the authenticated user's distinguished name.
     * 
     * 
     * @return The end user's distinguished name.
     * @throws AccessException
     */
    @Override
    public String getUserIdentity()
                            throws AccessException
    {
    	// Version 3 sessions resolve a pending lazy load first; other versions already hold the
    	// identity from construction or authentication.
    	if(ObNapConstants.NAPVersion.getValue(getInstanceNAPVersion()) == ObNapConstants.NAPVersion.VERSION_3)
    	{
    		LoadSessionInfo();
    	}
        return super.getUserIdentity();
    }

    /**
     * 
     * 
     * Gets the client's IP address.
     *
     * 
     * 
     * @return The end user's IP address.
     * @throws AccessException
     */
    @Override
    public String getLocation()
                        throws AccessException
    {
    	// Also requires m_sessionValid, so a session without a valid token returns the stored
    	// location without attempting a server lookup.
    	if(ObNapConstants.NAPVersion.getValue(getInstanceNAPVersion()) == ObNapConstants.NAPVersion.VERSION_3 && m_sessionValid == true)
    	{
    		LoadSessionInfo();
    	}
        return super.getLocation();
    }
     
    /**
     * 
     * 
     * Loads session information only when it has not been loaded yet.
     * 
     * 
     * @throws AccessException
     */
    protected void LoadSessionInfo()
                            throws AccessException
    {
        // The flag is cleared only after the load succeeds, so a failed load leaves it set and the
        // next getter tries again.
        if (this.m_lazyload == true)
        {
        	// Version 3 resolves through the server without refreshing the token; other versions
        	// reparse the stored token and add the server lookup.
        	if(ObNapConstants.NAPVersion.getValue(getInstanceNAPVersion()) == ObNapConstants.NAPVersion.VERSION_3)
        	{
        		makeSessionFromToken(m_authUser.getSessionToken(), false);
        	}
        	else
        	{
        		makeSessionFromToken11(m_authUser.getSessionToken(),true);
        	}
            this.m_lazyload = false;
        }
    }

    /**
     * 
     * @param sessionToken
     * @param updateToken
     * @throws AccessException
     * 
     */
    protected void makeSessionFromToken(String  sessionToken,
                                        boolean updateToken)
                                 throws AccessException
    {
    	// This path serves version 3 only; versions 4 and 5 are refused with
    	// OperationNotPermittedException.
    	if (getNapVersion() == ObNapConstants.NAPVersion.VERSION_4
				|| getNapVersion() == ObNapConstants.NAPVersion.VERSION_5) {
    	
    		s_logger.log(Level.SEVERE, "OAMAGENT-02005");
	        throw new OperationNotPermittedException("OAMAGENT-02005");
		}
    	      
    	
        ObAAAStatus opStatus = new ObAAAStatus();
        ObKeyValMap additionalInfo = new ObKeyValMap();
        ObKeyValMap decrytedtokenmap = new ObKeyValMap();
        boolean retval;
        StringBuilder newSessionToken = new StringBuilder();
        ObAAAStatus eventStatus = new ObAAAStatus();

        Configuration config = getConfiguration();
		ObAAAServiceClient obclient = getObClient();
		// Configuration and client are fetched before their null checks, so any exception from
		// those lookups propagates first.
		if (config == null)
		{
			m_logger.log(Level.SEVERE, "OAMAGENT-02027");
			throw new AccessException("OAMAGENT-02027");
		}
		if (obclient == null)
		{
			m_logger.log(Level.SEVERE, "OAMAGENT-02027");
			throw new AccessException("OAMAGENT-02027");
		}
		if (sessionToken == null)
		{
			m_logger.log(Level.SEVERE, "OAMAGENT-02033");
			throw new AccessException("OAMAGENT-02033");
		}
        retval = false;
		try
		{
			// The server returns its view of the session under the "at" key of additionalInfo and
			// may write a refreshed token into newSessionToken.
			retval = obclient.getSessionInfo(sessionToken, config.getWebgateId(), additionalInfo, opStatus, newSessionToken);
		}
		catch (Exception ex)
		{
            m_logger.log(Level.SEVERE, "OAMAGENT-02073", ex);
            throw new AccessException("OAMAGENT-02072", "Authentication");
		}
        String decrytedtoken = additionalInfo.GetVal("at");
        // Both a true return and a present "at" entry are required; that entry is itself a
        // serialized key/value map that repopulates m_authUser.
        if (retval && (decrytedtoken != null))
        {
            decrytedtokenmap = new ObKeyValMap(decrytedtoken);
            m_authUser.SetInstance(decrytedtokenmap);
            // newSessionToken is a local builder and cannot be null here, so updateToken alone
            // chooses the refreshed token over the caller's.
            if (updateToken == true && newSessionToken != null)
            {
                m_authUser.setSessionToken(newSessionToken.toString());
            }
            else
            {
                m_authUser.setSessionToken(sessionToken);
            }
            // Integer fields default to 0 when absent from the token map; getStatus treats 0 idle
            // limits as unlimited.
            this.m_userIdentity = m_authUser.getDn();
            this.m_location = decrytedtokenmap.GetVal("Ip");
            this.m_level = decrytedtokenmap.GetIntVal("ACL", 0);
            this.m_startTime = decrytedtokenmap.GetIntVal("SST", 0);
            this.m_tokenMaxIdleTime = decrytedtokenmap.GetIntVal("MIST", 0);
            this.m_tokenLongestIdleTime = decrytedtokenmap.GetIntVal("LIST", 0);
            this.m_lastUseTime = decrytedtokenmap.GetIntVal("SRT", 0);
            this.m_sessionId = decrytedtokenmap.GetVal("SessionId");
			this.m_status = 1;
			this.m_sessionValid = true;
			this.m_error = 0;
            return;
        }

        // On failure, major status 23 and 71 have fixed keys and other values go through
        // mapAAAStatus.
        switch (opStatus.getMajorStatus())
        {
            case 23 :
                 m_logger.log(Level.SEVERE, "OAMAGENT-02003");
                 throw new AccessException("OAMAGENT-02003");
            case 71:
		    	m_logger.log(Level.SEVERE, "OAMAGENT-02033");
		        throw new AccessException("OAMAGENT-02033");
            default :
                 String msgKey = ResourceMessageUtil.mapAAAStatus(opStatus);
                 m_logger.log(Level.SEVERE, msgKey);
                 throw new AccessException(msgKey);
        }
    }

    
    protected void makeSessionFromToken11(String  authnToken,
                                          boolean remote)
                                   throws AccessException
    {
    	ObNapConstants.NAPVersion napVersion = getNapVersion();
    	
    	// Refuses version 3, whose tokens are resolved by makeSessionFromToken instead.
    	if(napVersion == ObNapConstants.NAPVersion.VERSION_3)
    	{
    		s_logger.log(Level.SEVERE, "OAMAGENT-02005");
	        throw new OperationNotPermittedException("OAMAGENT-02005");			
    	}
    	
        ObAAAStatus opStatus = new ObAAAStatus();
        ObKeyValMap additionalInfo = new ObKeyValMap();
        ObKeyValMap decrytedtokenmap = new ObKeyValMap();
        boolean retval;
        ObAAAStatus eventStatus = new ObAAAStatus();

        Configuration config = getConfiguration();
        ObAAAServiceClient obclient = getObClient();
        if (config == null)
        {
            m_logger.log(Level.SEVERE, "OAMAGENT-02027");
            throw new AccessException("OAMAGENT-02027");
        }
        if (obclient == null)
        {
            m_logger.log(Level.SEVERE, "OAMAGENT-02027");
            throw new AccessException("OAMAGENT-02027");
        }
        // A null token has its own key, 02077, distinct from the 02033 used by the version 3 path.
        if (authnToken == null)
        {
            m_logger.log(Level.SEVERE, "OAMAGENT-02077");
            throw new AccessException("OAMAGENT-02077");
        }
        retval = false;
        CookieContent cookieData;
        byte[] agentKey = null;
        // The decryption key comes from the local secret store when a LocalAccessClient is bound,
        // otherwise from the configuration; an empty key is rejected before any parsing.
        if (m_localAccessClient != null){
            agentKey = getLocalAgentKey();
		} else {
			agentKey = config.getAgentKey();
		}
		if (agentKey == null || agentKey.length == 0) {
		    m_logger.log(Level.SEVERE, "OAMAGENT-02068", "Agent Key");
			throw new AccessException("OAMAGENT-02068", "Agent Key");
		}
        try
        {
        	// The HMAC prefix is verified before decryption, and the decryptor receives only the
        	// part after the separator.
        	validateTokenHash(authnToken);
			CookieDecryptor decryptor = new CookieDecryptor(napVersion,
					agentKey);
			cookieData = decryptor
					.getDecryptedCookieParams(getTokenWithoutHash(authnToken), true);

			// Validity is measured from the session start time carried in the cookie: with a
			// period of 28800 and a start of 1000, any currentTime past 29800 sets status 4 and
			// error 118. A period of 0 or less disables the check.
			int tokenValidityPeriod = config.getTokenValidityPeriod();
			long tct = (Long.parseLong(cookieData.getSessionStartTime()));
            long currentTime = System.currentTimeMillis() / 1000;
            if(tokenValidityPeriod > 0)
            {
               if(currentTime > (tct + tokenValidityPeriod) )
               {
					m_status = 4;
					m_error = 118;
					m_logger.log(Level.SEVERE,"OAMAGENT-02078");
                    m_logger.finer("currentTime="+Long.toString(currentTime)+
                    		", TCT="+Long.toString(tct)+", tokenValidityPeriod="+tokenValidityPeriod);
                    throw new AccessException("OAMAGENT-02078");
                }
            }
        }
        catch (Exception ex)
        {
            // Every failure in the block above, including the expiry exception and hash or
            // decryption errors, is reported as 02077; status 4 and error 118 set by the expiry
            // check stay on the object.
            m_logger.log(Level.SEVERE, "OAMAGENT-02077");
            throw new AccessException("OAMAGENT-02077");
        }
        // With remote false the decrypted cookie is trusted alone: identity, IP, level and session
        // id come from it, while start time, idle limits and last-use time keep their previous
        // values.
        if(remote == false)
        {

            this.m_userIdentity = cookieData.getAuthIdentifier();
            this.m_location = cookieData.getClientIPAddress();
            this.m_level = Integer.parseInt(cookieData.getAuthLevel());
            m_authUser.setDnKey(this.m_userIdentity);
            m_authUser.setIp(this.m_location);
            m_authUser.setAuthnLevel(this.m_level);
            m_authUser.setSessionToken(authnToken);
            this.m_sessionId = cookieData.getSessionIdentifier();

			this.m_status = 1;
			this.m_sessionValid = true;
			this.m_error = 0;
        }
        else
        {
    		try
    		{
    			// With remote true the server is also asked, and it answers under the "nt" key
    			// rather than the "at" key of the version 3 path.
    			retval = obclient.getSessionInfo(authnToken, config.getWebgateId(), additionalInfo, opStatus);
    		}
    		catch (Exception ex)
    		{
                m_logger.log(Level.SEVERE, "OAMAGENT-02073", ex);
                throw new AccessException("OAMAGENT-02072", "Authentication");
    		}
            String decrytedtoken = additionalInfo.GetVal("nt");
            if (retval && (decrytedtoken != null))
            {
                decrytedtokenmap = new ObKeyValMap(decrytedtoken);
                m_authUser.SetInstance(decrytedtokenmap);
                // The token stored is the one this method was given, so a later LoadSessionInfo
                // reparses the same value.
                m_authUser.setSessionToken(authnToken);
                this.m_userIdentity = m_authUser.getDn();
                this.m_location = decrytedtokenmap.GetVal("Ip");
                this.m_level = decrytedtokenmap.GetIntVal("ACL", 0);
                this.m_startTime = decrytedtokenmap.GetIntVal("SST", 0);
                this.m_tokenMaxIdleTime = decrytedtokenmap.GetIntVal("MIST", 0);
                this.m_tokenLongestIdleTime = decrytedtokenmap.GetIntVal("LIST", 0);
                this.m_lastUseTime = decrytedtokenmap.GetIntVal("SRT", 0);
                this.m_sessionId = decrytedtokenmap.GetVal("SessionId");
				this.m_status = 1;
				this.m_sessionValid = true;
				this.m_error = 0;
                return;
            }

            // On failure the status is set so getStatus can report it: major 23, 71 and unlisted
            // codes set status 2, while major 70 with minor 72 or 73 sets status 4 with error 109
            // or 108, the same pair getStatus uses for idle and lifetime expiry.
            switch (opStatus.getMajorStatus())
            {
                case 23 :
		    		this.m_status = 2;
                     m_logger.log(Level.SEVERE, "OAMAGENT-02003");
                     throw new AccessException("OAMAGENT-02003");
                	case 70 :
                		switch (opStatus.getMinorStatus())
                		{
                			case 72:
    							m_error = 109;
    							m_status = 4;
                                m_logger.log(Level.FINE, opStatus.toString());
                                throw new AccessException("OAMAGENT-02079");
                			case 73:
    							m_error = 108;
    							m_status = 4;
                                m_logger.log(Level.FINE, opStatus.toString());
                                throw new AccessException("OAMAGENT-02079");
                			default:
                			{
                                m_status = 2;
                			    String msgKey = ResourceMessageUtil.mapAAAStatus(opStatus);
                			    m_logger.log(Level.SEVERE, msgKey);
                                throw new AccessException(msgKey);
                			}
                		}
                case 71:
            		m_status = 2;
                	m_logger.log(Level.SEVERE, "OAMAGENT-02077");
                	throw new AccessException("OAMAGENT-02077");
                default :
                {
            		m_status = 2;
                    String msgKey = ResourceMessageUtil.mapAAAStatus(opStatus);
                    m_logger.log(Level.SEVERE, msgKey);
                    throw new AccessException(msgKey);
                }
            }
        }
    }

	/**
	 * Common code for processing authentication with all constructors except
	 * those that take authentication token
	 * 
	 * @param resReq -
	 *            ResourceRequest
	 * @param credentials -
	 *            credentials hash table
	 * @throws AccessException
	 */
    private void callAuthenticate(ResourceRequest resReq,
                                  Hashtable       credentials)
                           throws AccessException
    {
		// Shared by the credential constructors; it fills this session from the server's
		// authentication result or records why the credentials were rejected.
		m_logger.entering(CLASS_NAME, "Call Authenticate");
		Configuration config = getConfiguration();
        ObAAAServiceClient obclient = getObClient();
		if (config == null)
		{
			m_logger.log(Level.SEVERE, "OAMAGENT-02027");
			throw new AccessException("OAMAGENT-02027");
		}
		if (obclient == null)
		{
			m_logger.log(Level.SEVERE, "OAMAGENT-02010");
			throw new AccessException("OAMAGENT-02010");
		}
		ObAAAStatus opStatus = null;
		ValNameList authentInfo = new ValNameList();
		ObKeyValMap authActions = new ObKeyValMap();
	
		String operation = resReq.getOperation();
		ObKeyValMap retainerInfo = resReq.getRetainerInfo();
		
		// When the retainer info has no agent id, this webgate's id is written into it before
		// authentication.
		String agentId = retainerInfo.GetVal("AGID");
		if (agentId == null){
			retainerInfo.SetValAlias("AGID",config.getWebgateId());
		}
		String authSchemeId = resReq.getSchemeId();
		// Without an authentication scheme id the request cannot be authenticated; the resource
		// name is included in the error.
		if (authSchemeId == null)
		{
			String resource = resReq.getResource();
			m_logger.log(Level.SEVERE, "OAMAGENT-02050", resource);
			throw new AccessException("OAMAGENT-02050", resource);
		}
		opStatus = new ObAAAStatus();
		ObUserCreds creds = null;
        ObKeyValMap usercreds = new ObKeyValMap();
        // credentials must be non-null; every entry is copied as a string into ObUserCreds.
        Set set = credentials.entrySet();
        Iterator itr = set.iterator();
        while (itr.hasNext())
        {
            Map.Entry entry = (Map.Entry)itr.next();
            String key = entry.getKey().toString();
            String val = entry.getValue().toString();
            usercreds.SetValAlias(key, val);
        }
        creds = new ObUserCreds(usercreds);
		boolean retVal = false;
        // A fresh ObAuthUser receives the result, and m_authUser is replaced only when
        // authentication succeeds.
        ObAuthUser authUser = new ObAuthUser(obclient.getNAPVersion());
		ObAAAEvent event = new ObAAAEvent();
		ObKeyValMap additionalInfo = new ObKeyValMap();
		ObAAAStatus eventStatus = new ObAAAStatus();

		ObWebResrcOp resrcOp = resReq.getResrcOp();
		resrcOp.setResourceOperation(operation);
		event.setCallerId(config.getWebgateId());
		resrcOp.setAuthenticationSchemeId(authSchemeId);
		authUser.setIp(m_location);

		String initiatorAgentContext = new String();
		AuthnIteration authnIteration = new AuthnIteration();
		StringBuilder initiatorToken = new StringBuilder();
		try
		{
			// The user-defined parameter customErrorCode set to "true", in any case, selects
			// authenticateForDCC, which can also fill authnIteration; otherwise AuthenticateWAudit
			// is used and authnIteration stays as constructed.
			String customErrorCode=config.getUserDefinedParameter("customErrorCode");
			if("true".equalsIgnoreCase(customErrorCode))
			{
				retVal = obclient.authenticateForDCC(retainerInfo, creds, authUser,
							authentInfo, authActions, event, resrcOp,
							additionalInfo, eventStatus,
							initiatorAgentContext, authnIteration, initiatorToken,
							opStatus);
			}
			else
			{
				retVal = obclient.AuthenticateWAudit(retainerInfo, creds, authUser,
						authentInfo, authActions, event, resrcOp,
						additionalInfo, eventStatus, opStatus);
			}
		}
		catch (Exception e)
		{
			m_logger.log(Level.SEVERE, "OAMAGENT-02073");
			throw new AccessException(
					"OAMAGENT-02072",
					"Authentication");
		}
		// A plugin error response is read as name=value and only the text after the first '=' is
		// kept in p_error; "code=E42=x" gives "E42=x", and a value with no '=' is ignored.
		ObKeyValMap actionData =  authnIteration.getActionData();
		if(actionData != null) {
			String PluginErrorResponse = actionData.GetVal("PLUGIN_ERROR_RESPONSE");
			if(PluginErrorResponse != null) {
				String[] PluginErrorResponseArray = PluginErrorResponse.split("=",2);
				if(PluginErrorResponseArray.length>1 && PluginErrorResponseArray[1] !=null) {
					p_error = PluginErrorResponseArray[1];
				}
			}
			
		}
		
		if (retVal)
		{
			this.m_authUser = authUser;

			// The hash is added before anything else reads the token, so later calls see the
			// hmac~token form for versions 4 and 5.
			addTokenHash();
			setActions(authActions);
			this.m_userIdentity = m_authUser.getDn();
			this.m_level = m_authUser.getAuthSchemeLevel();
			this.m_sessionId = authentInfo.GetVal("sd");

			// Versions 4 and 5 take start and last-use times from the server's result; otherwise
			// both are set to the current time.
			if(ObNapConstants.NAPVersion.getValue(getInstanceNAPVersion()) == ObNapConstants.NAPVersion.VERSION_4
					|| ObNapConstants.NAPVersion.getValue(getInstanceNAPVersion()) == ObNapConstants.NAPVersion.VERSION_5)	
			{
				this.m_startTime = (int)m_authUser.getSst();
				this.m_lastUseTime = (int)m_authUser.getSrt();
			}
			else
			{
				int currentTime = (int)(System.currentTimeMillis() / 1000L);

				this.m_startTime = currentTime;
				this.m_lastUseTime = currentTime;
				if (this.m_sessionId == null || this.m_sessionId.length() == 0)
				{
					// Fallback id when the server sent none: start time concatenated with the DN
					// hash code, so a start of 5000 and a hash of -42 give "5000-42".
					this.m_sessionId = "" + this.m_startTime + m_authUser.getDn().hashCode();
				}
			}
			// Only versions 4 and 5 can reach here with an empty id, since the other branch always
			// fills it; status 3 is set before throwing.
			if (this.m_sessionId == null || this.m_sessionId.length() == 0)
			{
				m_logger.log(Level.SEVERE, "OAMAGENT-02080");
				this.m_status = 3;
				throw new AccessException("OAMAGENT-02080");
			}
			this.m_tokenMaxIdleTime = (int)m_authUser.getTokenMaxIdleTime();
			this.m_tokenLongestIdleTime = (int)m_authUser.getTokenLongestIdleTime();

			this.m_status = 1;
			this.m_error = 0;
			this.m_sessionValid = true;
			this.m_lazyload = false;
		}
		else
		{

			// Major 23 and 3 log and fall into the rejected-credentials handling; the constructor
			// then returns with status 3 and m_error chosen from the minor status, so minor 37
			// gives 101. An unlisted minor status throws instead.
			switch (opStatus.getMajorStatus())
			{
				case 23: // falls through
					m_logger.log(Level.SEVERE, "OAMAGENT-02003");
				case 3: // falls through
					m_logger.log(Level.SEVERE, "OAMAGENT-02070");
				case 11 : // Authentication failed e.g. invalid credentials
					m_logger.log(Level.FINE, "Credentials Rejected");
		    		setActions(authActions);
		    		this.m_status = 3;
		    		switch (opStatus.getMinorStatus())
		    		{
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

		    			default:
		    			{
		    				String msgKey = ResourceMessageUtil.mapAAAStatus(opStatus);
		    				m_logger.log(Level.SEVERE, msgKey);
		    				throw new AccessException(msgKey);
		    			}
		    		}
		    		break;
				// Major status 96 leaves status and error untouched and is only logged as pending.
				case 96 :
					break;
				default :
				{
					String msgKey = ResourceMessageUtil.mapAAAStatus(opStatus);
					m_logger.log(Level.SEVERE, msgKey);
					throw new AccessException(msgKey);
				}
			}
			m_logger.log(Level.FINE, "Authentication Pending");
		}
        m_logger.log(Level.FINER, "Call Authenticate");
        m_logger.exiting(CLASS_NAME, "Call Authenticate");
    }
      
    /**
     * 
     * @param sessionToken
     * @param freshsessionToken
     * @throws AccessException
     * 
     */
    private void getNewSessionToken(String  sessionToken,
                                   StringBuilder freshsessionToken)
                                 throws AccessException
    {
    	// Versions 4 and 5 return at once without changes; this method consults only
    	// m_accessClient, never a local client.
    	if (ObNapConstants.NAPVersion.getValue(m_accessClient.getInstanceNAPVersion()) == ObNapConstants.NAPVersion.VERSION_4
    			|| ObNapConstants.NAPVersion.getValue(m_accessClient.getInstanceNAPVersion()) == ObNapConstants.NAPVersion.VERSION_5) {return;}
      
        ObKeyValMap additionalInfo = new ObKeyValMap();
        ObKeyValMap decrytedtokenmap = new ObKeyValMap();
        ObAAAStatus opStatus = new ObAAAStatus();
        Configuration config = m_accessClient.getConfig();
        ObAAAServiceClient obClient = m_accessClient.getObClient();
		if (config == null)
		{
			m_logger.log(Level.SEVERE, "OAMAGENT-02027");
			throw new AccessException("OAMAGENT-02027");
		}
		if (obClient == null)
		{
			m_logger.log(Level.SEVERE, "OAMAGENT-02010");
			throw new AccessException("OAMAGENT-02010");
		}
        boolean retval = false;
		if (sessionToken == null)
		{
			m_logger.log(Level.SEVERE, "OAMAGENT-02033");
			throw new AccessException("OAMAGENT-02033");
		}
        // The "loggedout" literal set by logoff yields status 2 without a server call.
        if (sessionToken.equals("loggedout") == true)
        {
            m_logger.log(Level.FINE, "User logged out");
            this.m_status = 2;
            return;
        }
        try
        {
			// The server writes the refreshed token into freshsessionToken and returns session
			// details under "at", which refill the fields as in makeSessionFromToken.
			retval = obClient.getNewSessionToken(sessionToken, config.getWebgateId(), additionalInfo, opStatus, freshsessionToken);
		}
		catch (Exception ex)
		{
			m_logger.log(Level.SEVERE, "OAMAGENT-02073", ex);
			throw new AccessException(ex, "OAMAGENT-02072", "Authentication");
		}
        String decrytedtoken = additionalInfo.GetVal("at");
        if (retval && (decrytedtoken != null))
        {
            decrytedtokenmap = new ObKeyValMap(decrytedtoken);
            this.m_authUser.SetInstance(decrytedtokenmap);
			if (freshsessionToken != null) {
				m_authUser.setSessionToken(freshsessionToken.toString());
			}
            this.m_userIdentity = m_authUser.getDn();
            this.m_location = decrytedtokenmap.GetVal("Ip");
            this.m_level = decrytedtokenmap.GetIntVal("ACL", 0);
            this.m_startTime = decrytedtokenmap.GetIntVal("SST", 0);
            this.m_tokenMaxIdleTime = decrytedtokenmap.GetIntVal("MIST", 0);
            this.m_tokenLongestIdleTime = decrytedtokenmap.GetIntVal("LIST", 0);
            this.m_lastUseTime = decrytedtokenmap.GetIntVal("SRT", 0);
            this.m_sessionId = decrytedtokenmap.GetVal("SessionId");
			this.m_status = 1;
			this.m_sessionValid = true;
			this.m_error = 0;
            return;
        }

        // Failure mapping matches makeSessionFromToken: 23 and 71 have fixed keys, others go
        // through mapAAAStatus.
        switch (opStatus.getMajorStatus())
        {
            case 23 :
                 m_logger.log(Level.SEVERE, "OAMAGENT-02003");
                 throw new AccessException("OAMAGENT-02003");
            case 71:
		    	m_logger.log(Level.SEVERE, "OAMAGENT-02033");
		        throw new AccessException("OAMAGENT-02033");
            default :
                 String msgKey = ResourceMessageUtil.mapAAAStatus(opStatus);
                 m_logger.log(Level.SEVERE, msgKey);
                 throw new AccessException(msgKey);
        }
    }

    /**
     * 
     * 
     * <b>Gets</b> the unique identifier of the session within Access System
     * 
     * 
     * @return SessionId in String format
     */
    private String getSessionId()
    {
        // Forces any pending lazy load so m_sessionId is filled; failures are rethrown unchecked
        // because this method declares no exception.
        try
        {
            LoadSessionInfo();
        }
        catch (AccessException e)
        {
			throw new RuntimeException(e);
        }
        return this.m_sessionId;
    }
    
	/**
	 * Convert java.util.Map to ObKeyValMap.
	 * 
	 * @param map
	 * @return ObKeyValMap
	 */
	private static ObKeyValMap convertMapToKeyValMap(Map<String, String> map) {
		// Copies every entry through SetValAlias; an empty map yields an empty ObKeyValMap.
		ObKeyValMap keyValMap = new ObKeyValMap();
		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		Map.Entry<String, String> entry = null;
		while (iter.hasNext()) {
			entry = iter.next();
			keyValMap.SetValAlias(entry.getKey(), entry.getValue());
		}
		return keyValMap;
	}

	/**
	 * A bound LocalAccessClient takes precedence; the same rule drives getConfiguration,
	 * getObClient and getInstanceNAPVersion, so all of a session's lookups go to one client.
	 */
	private ObNapConstants.NAPVersion getNapVersion() throws AccessException {
		if (m_localAccessClient != null) {
			return ObNapConstants.NAPVersion.getValue(m_localAccessClient.getInstanceNAPVersion());
		}
		else {
			return ObNapConstants.NAPVersion.getValue(m_accessClient.getInstanceNAPVersion());
		}
	}
	
	private Configuration getConfiguration() throws AccessException{
		if (m_localAccessClient != null) {
			return m_localAccessClient.getConfig();
		}
		else {
			return m_accessClient.getConfig();
		}
	}

	private ObAAAServiceClient getObClient() throws AccessException{
		if (m_localAccessClient != null) {
			return m_localAccessClient.getObClient();
		}
		else {
			return m_accessClient.getObClient();
		}
	}

	private String getInstanceNAPVersion() throws AccessException {
		if (m_localAccessClient != null) {
			return m_localAccessClient.getInstanceNAPVersion();
		}
		else {
			return m_accessClient.getInstanceNAPVersion();
		}
	}

	/**
	 * Any failure from the secret store is swallowed and yields null, which every caller turns
	 * into message key 02068.
	 */
	private byte[] getLocalAgentKey() {
		byte[] accessGateKey = null;

		try {
			accessGateKey = SecretStore.getWebGateSharedSecret(m_localAccessClient.get_webgateProfile());
		} catch (Exception e) {
		}

		return accessGateKey;
	}
	
	/**
	 * Static form for callers without an instance; failures likewise yield null.
	 */
	private static byte[] getLocalAgentKey(String agentId) {
		byte[] accessGateKey = null;

		try {
			accessGateKey = SecretStore.getWebGateSharedSecret(agentId);
		} catch (Exception e) {
		}

		return accessGateKey;
	}
	
	private void addTokenHash() throws AccessException
	{
        
		ObAAAServiceClient obclient = getObClient();
		// Version 3 tokens carry no hash and are left as they are.
		if(obclient.getNAPVersion() == ObNapConstants.NAPVersion.VERSION_3)
		{
			return;
		}
		
		Configuration config = getConfiguration();	
		byte[] agentKey= null;
		String agentId = null;
		
        if (m_localAccessClient != null){
        	agentId = m_localAccessClient.get_webgateProfile();
        	agentKey = getLocalAgentKey();
		} else {
			agentId = config.getWebgateId();
			agentKey = config.getAgentKey();
		}
		// The same agent id and key pair must be used here and in validateTokenHash, otherwise
		// validation of the tokens produced here fails.
		if (agentKey == null || agentKey.length == 0) {
			m_logger.log(Level.SEVERE, "OAMAGENT-02068", "Agent Key");
			throw new AccessException("OAMAGENT-02068", "Agent Key");
		}
		 try {
			// A token already containing "~" is treated as hashed and only validated, which keeps
			// repeated calls from stacking prefixes.
			String authnToken = m_authUser.getSessionToken();
			//sanity check if token has hash in it
			//
			if (authnToken != null && authnToken.contains("~")) {
				//Its already hashed
				validateTokenHash(authnToken);
				return;
			}
			// The HMAC key is derived from the agent id and key, and the token becomes HMAC + "~"
			// + token: a token "abc" with HMAC value "H" becomes "H~abc".
			byte[] hmacKey = Utils.getAgentHashKey(agentId, m_logger, agentKey);
			String hmacToken = Utils.getHmacShaSalt(hmacKey, authnToken, Utils.HMACHashingAlgo.HmacSHA1, m_logger);
			StringBuilder hashedTokenBuilder = new StringBuilder(hmacToken);
			hashedTokenBuilder.append("~").append(m_authUser.getSessionToken());
			m_authUser.setSessionToken(hashedTokenBuilder.toString());
		} catch (Exception e) {
			m_logger.log(Level.SEVERE, "OAMAGENT-02072", "session token hash generation");
			throw new AccessException("OAMAGENT-02073");
		}
	}

	private static String addTokenHash(String token, String agentId,
			byte[] agentKey,
			ObNapConstants.NAPVersion agentNapVer, Logger logger) throws AccessException {
		// Stateless variant for tokens not held in m_authUser; unlike the instance method it does
		// not skip tokens that already contain "~".
		if (agentNapVer == ObNapConstants.NAPVersion.VERSION_3) {
			return token;
		}

		if (token == null) {
			logger.log(Level.SEVERE, "OAMAGENT-02068",
					"Session Token");
			throw new AccessException(
					"OAMAGENT-02068", "Session Token");
		}
		if (agentId == null) {
			logger.log(Level.SEVERE, "OAMAGENT-02068",
					"id");
			throw new AccessException(
					"OAMAGENT-02068", "id");
		}
		
		if (agentKey == null || agentKey.length == 0) {
			logger.log(Level.SEVERE, "OAMAGENT-02068",
					"Agent Key");
			throw new AccessException(
					"OAMAGENT-02068",
					"Agent Key");
		}
		
		try {
			byte[] hmacKey = Utils.getAgentHashKey(agentId, logger, agentKey);
			String hmacToken = Utils.getHmacShaSalt(hmacKey, token,
					Utils.HMACHashingAlgo.HmacSHA1, logger);
			StringBuilder hashedTokenBuilder = new StringBuilder(hmacToken);
			hashedTokenBuilder.append("~").append(token);
			return hashedTokenBuilder.toString();
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					"OAMAGENT-02072",
					"session token hash generation");
			throw new AccessException(
					"OAMAGENT-02073");
		}
	}

	private String getTokenWithoutHash(String token) throws AccessException {
		if (getObClient().getNAPVersion() == ObNapConstants.NAPVersion.VERSION_3) {
			return token;
		} else  {
			// Returns element 1 of the split on the percent-encoded separator %7E, then %7e, then
			// a literal "~": "H~abc" gives "abc", while "H~a~b" gives "a". Callers run
			// validateTokenHash first, which rejects a token that has no separator at all.
			if(token.contains("%7E"))
			{
				return token.split("%7E")[1];//split on upper case;
			}
			 
			else if(token.contains("%7e"))
			{
				return token.split("%7e")[1];//split on lower case
			}
			else
			{
				return token.split("~")[1];
			}
		}
	}

	private void validateTokenHash(String authnToken) throws AccessException{
		ObAAAServiceClient obclient = getObClient();
		// Version 3 tokens have no hash to check.
		if(obclient.getNAPVersion() == ObNapConstants.NAPVersion.VERSION_3)
		{
			return;
		}
		
		Configuration config = getConfiguration();	
		byte[] agentKey= null;
		String agentId = null;
		
        if (m_localAccessClient != null){
        	agentId = m_localAccessClient.get_webgateProfile();
        	agentKey = getLocalAgentKey();
		} else {
			agentId = config.getWebgateId();
			agentKey = config.getAgentKey();
		}
		if (agentKey == null || agentKey.length == 0) {
			m_logger.log(Level.SEVERE, "OAMAGENT-02068", "Agent Key");
			throw new AccessException("OAMAGENT-02068", "Agent Key");
		}
		
		 try {
			// The token is hex-decoded before splitting; the part before the first "~" is the HMAC
			// and the next part is the token it must cover.
			authnToken = ObHexCoder.instance().decode(authnToken);
			String[] tokenArr = authnToken.split("~");
			if(tokenArr.length < 2) {
				m_logger.log(Level.FINER, "Token Hash is missing");
				throw new AccessException("OAMAGENT-02033");
			}
			// The key is derived exactly as in addTokenHash, so a token hashed by one agent id and
			// key only validates against the same pair.
			byte[] hmacKey = Utils.getAgentHashKey(agentId, m_logger, agentKey);
			boolean status = Utils.validateHmacShaSalt(hmacKey, tokenArr[0], tokenArr[1], Utils.HMACHashingAlgo.HmacSHA1, m_logger);
			m_logger.log(Level.FINER, "OAMAGENT-02033");
			if (!status) {
				m_logger.log(Level.FINER, "Token Hash validation failed");
				throw new AccessException("OAMAGENT-02033");
			}
		} catch (Exception e) {
			m_logger.log(Level.INFO, "OAMAGENT-02033");
			throw new AccessException("OAMAGENT-02033");
		}
	}

	private static String addHmac4ScopedToken(AccessClient accessClient,
			String rsrcWgId, String token, Logger logger)
			throws AccessException {

		// Version 3 cannot carry a scoped HMAC and is refused with 02005.
		if (accessClient.getClient().getNAPVersion() == ObNapConstants.NAPVersion.VERSION_3) {
			logger.log(Level.INFO,
					"OAMAGENT-02072",
					"HMAC for Scoped token ");
			throw new AccessException("OAMAGENT-02005");
		}

		// A token that already contains "~" passes through unchanged.
		if (token != null && token.contains("~")) {
			return token;
		}
		
		try {
			byte[] dccAgentKey = accessClient.getConfig().getAgentKey();
			// HMAC is applied only for resource agents mapped to "true" in the caHmacSettings
			// user-defined map; any other value leaves the token unchanged.
			ObKeyValMap hmacSettingsMap = accessClient
					.getMapFromUserDefinedParamMapStr("caHmacSettings");
			String isHmacEnabled = (String) hmacSettingsMap.get(rsrcWgId);

			if (!"true".equals(isHmacEnabled)) {
				return token;
			}

			// The resource agent's key is kept encrypted in the CurrentAgents map under its id; it
			// is decrypted with this agent's own key and then used to derive the HMAC key for the
			// resource agent.
			ObKeyValMap agentKeys = accessClient
					.getMapFromUserDefinedParamMapStr("CurrentAgents");
			String rsrcAgentKey = (String) agentKeys.get(rsrcWgId);

			Cryptor cryptor = CryptFactory.getCryptor(accessClient.getClient().getNAPVersion());
			byte[] rsrcAgentKeyDecrypted = cryptor.decrypt(rsrcAgentKey.getBytes("UTF-8"), dccAgentKey);
            byte[] hmacKey = Utils.getAgentHashKey(rsrcWgId, logger, rsrcAgentKeyDecrypted);
			String hmacToken = Utils.getHmacShaSalt(hmacKey, token, Utils.HMACHashingAlgo.HmacSHA1, logger);
			StringBuilder hashedTokenBuilder = new StringBuilder(hmacToken);
			hashedTokenBuilder.append("~").append(token);
			return hashedTokenBuilder.toString();
		} catch (Exception e) {
			logger.log(Level.SEVERE,
					"OAMAGENT-02072",
					"session token hash generation");
			throw new AccessException(
					"OAMAGENT-02073");
		}
		
	 }
	
	private static String addHmac4ScopedToken(LocalAccessClient accessClient,
			String rsrcWgId, String token, Logger logger)
			throws AccessException {

		// For a LocalAccessClient no HMAC is added: apart from refusing version 3, the token is
		// returned unchanged.
		if (accessClient.getClient().getNAPVersion() == ObNapConstants.NAPVersion.VERSION_3) {
			logger.log(Level.INFO,
					"OAMAGENT-02072",
					"HMAC for Scoped token ");
			throw new AccessException("OAMAGENT-02005");
		}
		
		return token;
		
	 }

	/**
	 * Returns the text after '=' in the first whitespace-separated item starting with "agentid":
	 * "host=h agentid=wg1" yields "wg1", while "agentid=a=b" splits into three parts and yields
	 * null, as does a descriptor without TARGET_AGENT_CTX.
	 */
	private static String getRsrcAgntIdFrmScopeDesc (Map<String, String> scopeDesc) {
	
		String rsrcAgentId = null;
		String targetContextStr = scopeDesc.get(UserSession.TARGET_AGENT_CTX);
		if (targetContextStr == null) {
			return null;
		}
		String[] s =  targetContextStr.split("\\s+");
		
		for (int i =0; i<s.length; i++) {
			
			if (s[i].startsWith("agentid")) {
				String[] agentPair= s[i].split("=");
				rsrcAgentId = (agentPair.length ==2)?agentPair[1]:null;
				break;
			}
			 
		}
		
		return rsrcAgentId;
		
	}
	
	/**
	 * Hex-decodes through the shared ObHexCoder instance; the constructors apply it to version 4
	 * and 5 tokens before parsing.
	 */
	private String decode(String token) {
		return ObHexCoder.instance().decode(token);
	}
	

 }
