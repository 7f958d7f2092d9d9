/*
 * Builds an access client bound to one WebGate profile and backed by an ObAAALocalServiceClient.
 * Construction runs a fixed chain: the compatibility mode picks the NAP version, a logger is
 * chosen and handed to AccessLogger and NAPLogger, the profile id is turned into a Configuration,
 * and then the service client and the cache manager are created in that order. A non-null
 * m_obClient is the only sign of a usable instance, and every failure on the way clears it and
 * surfaces as an AccessException. Protected getters give other SDK classes, such as user sessions,
 * the client, configuration and cache manager, and some of them refresh the last access time.
 */
package oracle.security.am.asdk;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.security.am.asdk.impl.AccessCacheManagerImpl;
import oracle.security.am.asdk.impl.AccessLogger;
import oracle.security.am.asdk.impl.Configuration;
import oracle.security.am.common.aaaclient.ObAAALocalServiceClient;
import oracle.security.am.common.aaaclient.ObAAAServiceClient;
import oracle.security.am.common.nap.constants.ObNapConstants;
import oracle.security.am.common.nap.util.NAPLogger;
import oracle.security.am.common.nap.util.ObKeyValMap;

/**
 * Access client bound to a WebGate profile, built on top of a local AAA
 * service client.
 */
public final class LocalAccessClient {

    private static final String SDK_VERSION = "OAMAccessSDK_Ver_11.1.2.2.0";

    // Logger
    private Logger m_logger = null;

    // class name
    private static final String CN = "LocalAccessClient";

    // WebGate profile id key
    public static final String CFG_WEBGATE_ID = "id";

    // Server IP key
    public static final String CFG_SERVER_IP  = "ip";

    // Session Id key identifier
    public static final String SESSION_ID = "SessionId";

    /**
     * Appended after SESSION_KEY_DELIM by getSessionIdFormat as a second, fixed key/value pair.
     */
    public static final String SESSION_TYPE = "OAMSessionType^v1S";

    // Delimiter from keys
    public static final String SESSION_KEY_DELIM = "|";

    // Delimiter from values
    public static final String SESSION_VAL_DELIM = "^";

    //Webgate Profile id maintained in Local Access Client
    private String m_webgateProfile = null;

    /**
     * @return Webgate Profile
     */
    public String get_webgateProfile() {
        return m_webgateProfile;
    }

    /**
     * @param _webgateProfile the _webgateProfile to set
     */
    public void set_webgateProfile(String _webgateProfile) {
        // Only replaces the stored id; the Configuration and service client already built from the
        // constructor's profile are not rebuilt.
        this.m_webgateProfile = _webgateProfile;
    }

    // cache manager
    private AccessCacheManagerImpl m_cacheManager = null;

    /**
     * Chosen by the caller at creation; initNAPVersion maps OAM_10G to NAP VERSION_3, OAM_11G to
     * VERSION_4 and OAM_12C to VERSION_5.
     */
    public static enum CompatibilityMode {
        OAM_10G,
        OAM_11G,
        OAM_12C
    };

    /**
     * Holds VERSION_5 until the constructor's initNAPVersion call replaces it. The chosen value is
     * passed into the Configuration and, as a string, into the service client options.
     */
    private ObNapConstants.NAPVersion m_napVersion = ObNapConstants.NAPVersion.VERSION_5;

    /**
     * public API which returns the NAPVersion on which the SDK is running.
     *
     * This is a static call which returns the static properties of the SDK instace.
     * Gets the NAPVersion for this SDK instance
     * @return NAPVersion
     */
    public static String getNAPVersion(){

        // With no default instance, the static form returns an empty string rather than throwing.
        if (s_clientInstance == null){
            return "";
        }
        return s_clientInstance.getInstanceNAPVersion();
    }

    /**
     * Gets the NAPVersion for this SDK instance
     * @return NAPVersion
     */
    public String getInstanceNAPVersion(){
        return m_napVersion.toString();
    }

    private void initNAPVersion(CompatibilityMode compatibilityMode) throws AccessException{

        // Every constant of CompatibilityMode has a case here, so the default branch is reached
        // only by a constant without a mapping.
        switch(compatibilityMode){
            case OAM_10G:
                m_napVersion = ObNapConstants.NAPVersion.VERSION_3;
                break;
            case OAM_11G:
                m_napVersion = ObNapConstants.NAPVersion.VERSION_4;
                break;
            case OAM_12C:
                m_napVersion = ObNapConstants.NAPVersion.VERSION_5;
                break;
            default:
                m_logger.log(Level.SEVERE,"OAMAGENT-02076");
                throw new AccessException("OAMAGENT-02076");
        }
    }

    /**
     * public API which returns the SDK version of the SDK that is being used.
     *
     * This is a static call which returns the static properties of the SDK instace.
     * @return String sdk version.
     */
    public static String getSDKVersion(){
        return SDK_VERSION;
    }

    // access client built on top of the SP client
    private ObAAAServiceClient m_obClient = null;

    // WebGate configuration object
    private Configuration m_config = null;

    // last time this instance was accessed
    private long m_lastAccessTime = 0;

    /**
     * Default instance of this class.
     */
    private static LocalAccessClient s_clientInstance;

    public boolean isInitialized(){
        // Initialization is judged solely by the service client. createClient sets it, and every
        // failure path during initialization resets it to null.
        return m_obClient != null;
    }

    /**
     * Creates a LocalAccessClient instance of the server based on the WebGatePorfile id and the passed in logger.
     *
     * @param configName
     * @param loggerName
     * @return initialized LocalAccessClient object
     * @throws AccessException if webgate profile is not provided or initialization fails
     */
    public static LocalAccessClient createInstance(String configName, String loggerName,CompatibilityMode compatibilityMode)
    throws AccessException {
        LocalAccessClient client = new LocalAccessClient(configName, loggerName, compatibilityMode);
        s_clientInstance = client;
        return client;
    }

    /*
     * @return client object
     * @throws AccessException if not initialized
     */
    protected ObAAAServiceClient getClient() throws AccessException {
        if (!isInitialized()) {
            m_logger.log(Level.SEVERE,"OAMAGENT-02010");
            throw new AccessException("OAMAGENT-02010");
        }
        // Each successful fetch stamps the access time, so the time tracks the latest use of the
        // client.
        m_lastAccessTime = System.currentTimeMillis();
        return m_obClient;
    }

    /*
     * @return AccessSDK configuration object
     */
    protected Configuration getConfig() throws AccessException {
        if (m_config == null) {
            m_logger.log(Level.SEVERE,"OAMAGENT-02027");
            throw new AccessException("OAMAGENT-02027");
        }
        return m_config;
    }

    private void programmaticInitialize(String webgateProfile) throws AccessException {
        final String MN = "programmaticInitialize with webgateProfile";
        if (m_logger.isLoggable(Level.FINER)) {
            m_logger.entering(CN, MN);
        }

        try {

            // create KVMap for configuration.
            StringBuilder config = new StringBuilder();
            // The configuration is built from key=value text. For profile wg1 the text is "id=wg1
            // ", and it carries no other keys.
            config.append(CFG_WEBGATE_ID).append("=");

            //set the webgateProfile Id to the built config
            config.append(webgateProfile).append(" ");
            ObKeyValMap kvm = new ObKeyValMap(config.toString());
            // m_config must exist before initializeHelper runs, because createCacheManager reads
            // all of its items.
            m_config = new Configuration(kvm, m_logger,m_napVersion);

            initializeHelper();
        }
        catch (Exception e) {
            // Any failure, including the AccessException from createClient or createCacheManager,
            // is rewrapped as OAMAGENT-02010 with the cause attached. The client is cleared so
            // that isInitialized reports false.
            m_logger.log(Level.SEVERE,"OAMAGENT-02010", e);
            m_obClient = null;
            throw new AccessException("OAMAGENT-02010", e);
        }

        if (m_logger.isLoggable(Level.FINER)) {
            m_logger.exiting(CN, MN);
        }
    }

    private boolean isValid(Object obj) {
        // Accepts only a non-null value whose trimmed text is not empty; both "" and "   " fail.
        return (obj != null) && (((String)obj).trim().length() > 0);
    }

    private LocalAccessClient(String webgateProfile,String loggerName, CompatibilityMode compatibilityMode) throws AccessException {

        // The NAP version is fixed first so that the Configuration and the service client created
        // later in the constructor both see it.
        initNAPVersion(compatibilityMode);
        // A null or empty logger name falls back to the logger named AccessLogger. Either way the
        // logger is bound to the SDK resource bundle, so OAMAGENT keys are logged through it.
        if ( loggerName == null || loggerName.equals(""))
        m_logger = Logger.getLogger("AccessLogger",
                                    "oracle.security.am.asdk.resource.LoggingResourceBundle");
        else
            m_logger = Logger.getLogger(loggerName,
                                    "oracle.security.am.asdk.resource.LoggingResourceBundle");

        // The profile is checked before the loggers are handed to AccessLogger and NAPLogger, so
        // an invalid id leaves those holders as they were.
        if(!isValid(webgateProfile)){
            m_logger.log(Level.SEVERE, "OAMAGENT-02049");
            throw new AccessException("OAMAGENT-02049");
        }

        // Called on the classes rather than on this instance, so the logger is set at class level.
        AccessLogger.setLogger(m_logger);
        NAPLogger.setLogger(m_logger);

        m_webgateProfile = webgateProfile;
        // This is the last step of the constructor. If it throws, the caller receives no object.
        programmaticInitialize(webgateProfile);

    }


    private void initializeHelper() throws Exception {
        m_logger.log(Level.FINER, "initializing helper");
        try {
            // The client must come first: createClient throws if it did not get one, so a cache
            // manager is only ever built alongside a usable client.
            createClient();
            createCacheManager();
        }
        catch (Exception ex) {
            // Clearing the client here means that a cache manager failure also leaves the instance
            // uninitialized, even though the client itself was created.
            m_obClient = null;
            throw ex;
        }
    }

    private void createClient() throws AccessException {
        final String MN = "createClient";
        m_logger.entering(CN, MN);
        try {
            HashMap<String, String> options = new HashMap<String, String>();
            // The only option passed to the service client is the NAP version string, under the
            // key NAPVersion.
            options.put("NAPVersion", m_napVersion.toString());
            m_obClient = new ObAAALocalServiceClient(m_webgateProfile, options);
        } catch(Exception ex){
            m_logger.log(Level.SEVERE,"OAMAGENT-02073",ex);
            // The cause is logged under OAMAGENT-02073 but is not attached. The thrown exception
            // carries key OAMAGENT-02072 with the operation text.
            throw new AccessException("OAMAGENT-02072","create access client");
        }

        if (!isInitialized()) {
            m_logger.log(Level.SEVERE,"OAMAGENT-02010");
            throw new AccessException("OAMAGENT-02010");
        }
        m_logger.exiting(CN, MN);
    }

    private void createCacheManager() throws AccessException {
        final String MN = "createCacheManager";
        m_logger.entering(CN, MN);
        try {
            // The cache manager is configured from every item of the Configuration, so it relies
            // on m_config having been built by programmaticInitialize.
            m_cacheManager = new AccessCacheManagerImpl(m_config.getAllItems(), m_logger);
        } catch (Exception ex) {
            m_logger.log(Level.SEVERE,"OAMAGENT-02027",ex);
            throw new AccessException("OAMAGENT-02027",ex);
        }
        m_logger.exiting(CN, MN);
    }

    /**
     * Synchronized, so concurrent callers of getDefaultInstance and getObClient serialize their
     * writes to the timestamp.
     */
    protected synchronized void updateLastAccessTime() {
        m_lastAccessTime = System.currentTimeMillis();
    }

    /**
     * Returns the instance of this class if initialized.
     * @throws AccessException if default access client is not initialized
     */
    public static LocalAccessClient getDefaultInstance() throws AccessException {
        // The default instance must both exist and hold a client. Otherwise OAMAGENT-02027 is
        // thrown without being logged.
        if ((s_clientInstance != null) && (s_clientInstance.isInitialized())) {
            s_clientInstance.updateLastAccessTime();
            return s_clientInstance;
        } else {
           //Raise Exception
           throw new AccessException("OAMAGENT-02027");
        }
    }

    /*
     * Returns the AccessSP Client object.
     */
    protected ObAAAServiceClient getObClient() throws AccessException {
        if (!isInitialized()) {
            m_logger.log(Level.SEVERE,"OAMAGENT-02027");
            throw new AccessException("OAMAGENT-02027");
        }
        updateLastAccessTime();
        return m_obClient;
    }

    protected java.util.logging.Logger getLogger(){
        return m_logger;
    }

    /*
     * Returns the cache manager.
     */
    protected AccessCacheManagerImpl getCacheManager() throws AccessException {
        // Requires a client as well as a cache manager, so an instance whose cache manager failed
        // is rejected here.
        if (!isInitialized() || (m_cacheManager == null)) {
            m_logger.log(Level.SEVERE,"OAMAGENT-02027");
            throw new AccessException("OAMAGENT-02027");
        }
        return m_cacheManager;
    }

    /**
     * The Method here calls the getMasterToken on ObAAALocalServiceClient
     * @param sessionId userSessionId for which master token is requested.
     * @param deviceFingerPrintId A fingerPrint string of a device from which the login is attempted.
     * @return the master session token
     */
    public String getMasterToken(String sessionId, String deviceFingerPrintId){
        // Calls the service client directly, without the initialization check or the access-time
        // update of getObClient. The cast matches what createClient stores, which is always an
        // ObAAALocalServiceClient.
        return ((ObAAALocalServiceClient)m_obClient).getMasterToken(sessionId, deviceFingerPrintId);
    }

    /**
     * The Method here calls the getUserToken on ObAAALocalServiceClient without a session id
     * @param oamMasterToken A master session token
     * @param agentId the Calling application's channel name.
     * @return the usersessionid for the oamMasterToken
     */
    public String getUserToken(String oamMasterToken, String agentId) {
        // Behaves like the three-argument form with a null sessionId.
        return ((ObAAALocalServiceClient)m_obClient).getUserToken(null, oamMasterToken, agentId);
    }

    /**
     * The Method here calls the getUserToken on ObAAALocalServiceClient
     * @param sessionId The id for the end user, known to the channel.
     * @param oamMasterToken A master session token
     * @param agentId the Calling application's channel name.
     * @return the usersessionid for the oamMasterToken
     */
    public String getUserToken(String sessionId, String oamMasterToken, String agentId) {
        return ((ObAAALocalServiceClient)m_obClient).getUserToken(sessionId, oamMasterToken, agentId);
    }

    public static String getSessionIdFormat(String sessionId) {
        // For session id abc, the result is SessionId^abc|OAMSessionType^v1S. The id is joined to
        // its key by SESSION_VAL_DELIM, then comes SESSION_KEY_DELIM, then the fixed session type
        // pair. A null id yields the text null in place of the id.
        StringBuilder sessionInSDKFormat = new StringBuilder(SESSION_ID);
        sessionInSDKFormat.append(SESSION_VAL_DELIM + sessionId);
        sessionInSDKFormat.append(SESSION_KEY_DELIM);
        sessionInSDKFormat.append(SESSION_TYPE);
        return sessionInSDKFormat.toString();
    }

}
