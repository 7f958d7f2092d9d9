/*
 * Defines the names of the parameters recognised when Capture is started in URL mode, plus one
 * parameter value, and gathers the names into one array for lookup or iteration.
 */
package oracle.oddc.client.urlaccess;

/**
 * Names of the parameters accepted when Capture is invoked through URL mode.
 * 
 */
public interface ParameterConstants
{
	/** Parameter for the capture workspace. */
	public static final String PARAM_CAPTUREWORKSPACE = "CaptureWorkspace";

	/** Parameter to specify the profile to be selected. */
	public static final String PARAM_CLIENTPROFILE = "ClientProfile";

	/** Parameter to specify the capture drivers that can be used. */
	public static final String PARAM_CAPTUREDRIVER = "CaptureDriver";

	/** Parameter to specify the capture source to be used. */
	public static final String PARAM_CAPTURESOURCE = "CaptureSource";

	/** Parameter to change the Show All Batches option. */
	public static final String PARAM_SHOW_ALL_BATCHES = "ShowAllBatches";

	public static final String PARAM_DOCUMENTPROFILE = "DocumentProfile";
	public static final String PARAM_SIGNOUT_ON_RELEASE = "SignOutOnRelease";
	/** Parameter to specify sign out actions. */
	public static final String PARAM_SIGNOUT_ACTION = "SignOutAction";
	/**
	 * Unlike the PARAM_ constants, this one is not listed in ALL_PARAMETERS.
	 */
	public static final String PARAMVALUE_CLOSEBROWSER = "CloseBrowser";

	/**
	 * Holds each PARAM_ constant once, in an order that differs from the declarations, so any code
	 * that relies on positions must use this order.
	 */
	public static final String[] ALL_PARAMETERS = new String[] { PARAM_CLIENTPROFILE , PARAM_CAPTUREDRIVER , PARAM_CAPTURESOURCE , PARAM_DOCUMENTPROFILE , PARAM_SIGNOUT_ACTION , PARAM_SIGNOUT_ON_RELEASE , PARAM_SHOW_ALL_BATCHES , PARAM_CAPTUREWORKSPACE };
}
