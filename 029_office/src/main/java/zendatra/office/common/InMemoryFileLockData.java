package zendatra.office.common;

import zendatra.office.server.utils.OfficeStringUtils;

import java.io.Serializable;

/**
 * Data object representing the file lock data. This is the value object placed in
 * the in-memory cache for storing the file lock data.
 */
public class InMemoryFileLockData implements Serializable
{
	/** The default serial version.*/
	private static final long serialVersionUID = -3692989972601636698L;
	
	/** The file identifier. */
	public String m_fileIdentifier;
	/** The lock id. In the WOPI's world, it the lock id of the document */
	public String m_lockId;
	/**
	 * The time in millis at which the lock expires.
	 */
	public long m_expiration;
	
	/**
	 * A suggested value for keeping track of which user put the lock on this identifier.
	 */
	public String m_userId;
	
	/**
	 * Creates the lock data for the given file, lock id, user and expiration time.
	 */
	public InMemoryFileLockData(String fileIdentifier, String wopiLockId, String userId, long expiration)
	{
		m_fileIdentifier = fileIdentifier;
		m_lockId = wopiLockId;
		m_userId = userId;
		m_expiration = expiration;
	}

	/**
	 * @return True if lock has expired at the current time, false otherwise.
	 */
	public boolean hasLockExpired()
	{
		long currentTime = System.currentTimeMillis();
		return m_expiration <= currentTime;
	}
	
	public boolean isLockedById(String lockId)
	{
		return m_lockId.equals(lockId);
	}
	
	public boolean isLockedByUserId(String userId)
	{
		return !OfficeStringUtils.isNullOrEmpty(userId) && !OfficeStringUtils.isNullOrEmpty(m_userId) && m_userId.equals(userId);
	}
	
	@Override
	public String toString()
	{
		return "InMemoryFileLockData [m_fileIdentifier=" + m_fileIdentifier +
				", m_lockId=" + m_lockId + ", m_userId=" + m_userId +
				", m_expiration=" + m_expiration + "]";
	}
	
	/**
	 * Static method to report Jar version and revision tag.
	 */
	public static Object idcVersionInfo(Object ignore)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 173209 $";
	}
}
