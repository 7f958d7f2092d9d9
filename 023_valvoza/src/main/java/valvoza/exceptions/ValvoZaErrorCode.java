/*
 * Holds the integer codes passed as the errorCode argument of ValvoZaServiceException's
 * five-argument constructor, as the enum lookups do with 1001 and 1010.
 */
package valvoza.exceptions;

public final class ValvoZaErrorCode {
	
	public static final int PROCESS_AUTOMATION_PROVIDER_NOT_FOUND_ERROR_MSGID = 1001;
	public static final int JSON_EXCEPTION_MSGID = 1002;
	public static final int OAUTH_TOKEN_NOT_AVAILABLE_MSGID = 1003;
	/**
	 * No constant here takes 1004. These are compile-time constants, so Java copies their values
	 * into callers, which must be recompiled if a value changes.
	 */
	public static final int REQUEST_CONNECTION_ATTEMPT_FAILED_MSGID = 1005;
	public static final int OPA_CONFIGURATION_URL_FETCH_ERROR_MSGID = 1006;
	public static final int OPA_INVALID_PROCESS_INVOCATION_PAYLOAD_ERROR_MSGID = 1007;
	public static final int OPA_MISSING_APPLICATION_NAME_ERROR_MSGID = 1008;
	public static final int OPA_MISSING_DEFINITION_NAME_ERROR_MSGID = 1009;
	public static final int PROCESS_AUTOMATION_EVENT_SOURCE_NOT_FOUND = 1010;
	public static final int PROCESS_AUTOMATION_ADMIN_CREDENTIALS_FETCH_ERROR = 1011;
	public static final int PROCESS_AUTOMATION_SCOPE_NOT_FOUND = 1012;
	public static final int PROCESS_AUTOMATION_REQUEST_FAILED = 1013;
	public static final int PROCESS_AUTOMATION_PROCESS_INSTANCE_ID_NOT_FOUND = 1014;

	public static Object idcVersionInfo(Object arg) {
		return "releaseInfo=dev,releaseRevision=$Rev: 172716 $";
	}

}
