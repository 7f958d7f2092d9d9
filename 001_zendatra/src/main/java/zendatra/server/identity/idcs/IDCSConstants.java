/*
 * Gathers the fixed strings used for IDCS REST calls: OAuth token request parameters and grant
 * types, the field names of a token response, admin endpoint paths, and attribute names and values
 * for querying groups and apps. Every member is a compile-time constant, so there is no state and
 * no call order.
 */
package zendatra.server.identity.idcs;

/**
 * Constant class for IDCS REST operations.
 * 
 * 
 */

public class IDCSConstants
{
	/*
	 * Token params
	 * 
	 */
	@SuppressWarnings("javadoc")
	public final static String USERNAME = "username";
	/**
	 * PASSWORD and PASSWORD_GRANT_TYPE share the value "password", and REFRESH_TOKEN and
	 * REFRESH_TOKEN_ARG share "refresh_token". Each pair is equal in value, but one member names a
	 * request parameter and the other a grant or a response field.
	 */
	@SuppressWarnings("javadoc")
	public final static String PASSWORD = "password";
	@SuppressWarnings("javadoc")
	public static final String REFRESH_TOKEN = "refresh_token";
	@SuppressWarnings("javadoc")
	public static final String CODE = "code";
	@SuppressWarnings("javadoc")
	public static final String CLIENT_ID = "client_id";
	@SuppressWarnings("javadoc")
	public static final String REDIRECT_URI = "redirect_uri";
	@SuppressWarnings("javadoc")
	public static final String ASSERTION = "assertion";
	@SuppressWarnings("javadoc")
	public static final String GRANT_TYPE = "grant_type";
	@SuppressWarnings("javadoc")
	public static final String SCOPE = "scope";
	/**
	 * Values for the grant_type parameter. JWT_GRANT_TYPE is a URN and must be sent exactly as
	 * written.
	 */
	@SuppressWarnings("javadoc")
	public static final String CLIENT_CRED_GRANT_TYPE = "client_credentials";
	@SuppressWarnings("javadoc")
	public static final String PASSWORD_GRANT_TYPE = "password";
	@SuppressWarnings("javadoc")
	public static final String AUTH_CODE_GRANT_TYPE = "authorization_code";
	@SuppressWarnings("javadoc")
	public static final String JWT_GRANT_TYPE = "urn:ietf:params:oauth:grant-type:jwt-bearer";
	@SuppressWarnings("javadoc")
	public static final String OFFLINE_ACCESS = "offline_access";
	@SuppressWarnings("javadoc")
	public static final String IDM_SCOPE = "urn:opc:idm:__myscopes__";
	@SuppressWarnings("javadoc")
	public static final String WCC_SCOPE = "wcc:opc:all";
	@SuppressWarnings("javadoc")
	public static final String OAUTH_END_POINT = "/oauth2/v1/token";
	/**
	 * Field names of a token response, in snake_case. They differ from the camelCase binder keys,
	 * such as accessToken, that WCCTokenRestImplementation reads.
	 */
	@SuppressWarnings("javadoc")
	public static final String ACCESS_TOKEN_ARG = "access_token";
	@SuppressWarnings("javadoc")
	public static final String TOKEN_TYPE_ARG = "token_type";
	@SuppressWarnings("javadoc")
	public static final String REFRESH_TOKEN_ARG = "refresh_token";
	@SuppressWarnings("javadoc")
	public static final String EXPIRES_IN_ARG = "expires_in";

	/*
	 * admin end points
	 * 
	 */

	@SuppressWarnings("javadoc")
	public final static String APP_END_POINT = "/admin/v1/Apps";
	@SuppressWarnings("javadoc")
	public final static String GROUP_END_POINT = "/admin/v1/Groups";
	@SuppressWarnings("javadoc")
	public final static String USER_END_POINT = "/admin/v1/Users";

	/*
	 * group operations
	 */
	@SuppressWarnings("javadoc")
	public final static String WEBCENTER_GROUP_NAME = "WebcenterGroup";
	/**
	 * The SCHEMA_ constants are fully qualified SCIM extension attribute names, while the
	 * FILTER_PARAM_ constants are short dotted forms of the grant attributes.
	 */
	@SuppressWarnings("javadoc")
	public final static String SCHEMA_GROUP_GRANTS_APPID = "urn:ietf:params:scim:schemas:oracle:idcs:extension:group:Group:grants.appId";
	@SuppressWarnings("javadoc")
	public final static String SCHEMA_GROUP_GRANTMECHANISM = "urn:ietf:params:scim:schemas:oracle:idcs:extension:group:Group:grants.grantMechanism";
	@SuppressWarnings("javadoc")
	public final static String FILTER_PARAM_APP_GRANTMECHANISM = "grants.grantMechanism";
	@SuppressWarnings("javadoc")
	public final static String FILTER_PARAM_APP_GRANTS_GRANTEEID = "grants.granteeId";
	/**
	 * A value for the grant mechanism attribute, not an attribute name.
	 */
	@SuppressWarnings("javadoc")
	public static final String GRANTMECHANISM_ADMIN_TO_GROUP = "ADMINISTRATOR_TO_GROUP";

	/*
	 * app operations
	 */

	@SuppressWarnings("javadoc")
	public final static String FILTER_PARAM_APP_ALLOWED_SCOPE = "allowedScopes.fqs";

	/**
	 * @return version info.
	 */
	public static Object idcVersionInfo(Object dummy)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 173400 $";
	}

}
