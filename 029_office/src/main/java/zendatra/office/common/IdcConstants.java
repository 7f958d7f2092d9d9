package zendatra.office.common;

/**
 * A class containing IDC-related constants.
 */
public class IdcConstants
{
	/**
	 * Static method to report Jar version and revision tag.
	 */
	public static Object idcVersionInfo(Object ignore)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 175198 $";
	}

	/** The key used to read the value of config option controlling the enablement of the WOPI feature. */
	public static String WOPI_PARAMETER_KEY_FEATURE_ENABLED = "wcc.wopi.enabled";
	
	/** The key used to read the value of config option controlling the assume https for URI feature of the WOPI epic. */
	public static String WOPI_PARAMETER_KEY_ASSUME_URI_HTTPS_ENABLED = "wcc.wopi.assume.uri.https";
	
	/** The key used to read the value of config option controlling the enablement of the Coauthoring feature of the WOPI epic. */
	public static String WOPI_PARAMETER_KEY_COAUTHORING_FEATURE_ENABLED = "wcc.wopi.coauthoring.enabled";

	/** The key used to read the value of config option controlling the enablement of the request validation feature of the WOPI epic. */
	public static String WOPI_PARAMETER_KEY_REQUEST_VALIDATION_ENABLED = "wcc.wopi.request.validation.enabled";
	
	/** The key used to read the value of config option controlling the discovery url of the WOPI epic. */
	public static String WOPI_PARAMETER_KEY_DISCOVERY_URL = "wcc.wopi.discovery.url";
	
	/** The key used to read the value of config option controlling the discovery task start time. */
	public static String WOPI_PARAMETER_KEY_DISCOVERY_START_TIME = "wcc.wopi.discovery.task.start.time";
	
	/** The name of the internal flag for the discovery task start time. */
	public static final String WOPI_PARAMETER_KEY_DISCOVERY_START_TIME_INTERNAL = "WOPIDiscoveryTaskStartTime";
	
	/** The key used for the enablement of the WOPI feature on the client end.*/
	public static final String WOPI_PARAMETER_KEY_FEATURE_ENABLED_FOR_CLIENT = "EnableWOPI";
	
	/** The suffix used for inheritable condition variables. */
	public static final String INHERITABLE_CONDITION_VAR_SUFFIX = ".inherit";
	
	public static final String[] DOC_INFO_RSET_NAMES = { "AssociatedTopFields", "DOC_INFO", "FileInfo", "REVISION_HISTORY", "RestrictedLists", "SystemRenditions", "dSecurityGroup.RestrictedList", "manifest"};
}
