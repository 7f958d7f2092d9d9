package zendatra.office.common;

/**
 * A class containing in-memory file locking -related constants.
 */
public class InMemoryFileLockConstants
{
	/**
	 * Static method to report Jar version and revision tag.
	 */
	public static Object idcVersionInfo(Object ignore)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 173209 $";
	}

	/** The failure response key when locking a file. */
	public static final String RESPONSE_PARAMETER_LOCK_FAILURE_REASON = "lockFailureReason";
	
	/** The failure response key holding the lock id that currently locks the file, if any. */
	public static final String RESPONSE_PARAMETER_LOCK_FAILURE_LOCK_ID = "currentLockId";
	
	/**
	 * Failure response parameter value used when a response key has no
	 * string value to return
	 */
	public static final String RESPONSE_VALUE_EMPTY_STRING = "";
	
	/**
	*  Response key flagging that the locking/unlocking/relocking failed because of the client's lock state.
	*/
	public static final String IS_CLIENT_LOCK_ERROR = "isClientLockingError";
	
	/**
	 * The default expiration value for the in memory caching of the file lock objects in mills.
	 */
	public static final long IN_MEMORY_LOCK_EXPIRATION = 30 * 60 * 1000;
}
