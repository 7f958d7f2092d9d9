package zendatra.office.common;

import zendatra.common.LocaleResources;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.office.server.utils.OfficeStringUtils;
import zendatra.server.Service;
import zendatra.server.cache.IdcCacheFactory;
import zendatra.server.cache.IdcCacheRegion;

/**
 * Default implementation of the lock functionality for working against the in-memory cache.
 */
public class InMemoryFileLockImplementor
{
	public static final String AUTOEXPIRY_TIME_LOW = "1H";
	
	public IdcCacheRegion m_fileLockCache;
	
	public InMemoryFileLockImplementor() throws DataException, ServiceException
	{
		init();
	}
	
	public void init() throws DataException, ServiceException
	{
		m_fileLockCache = IdcCacheFactory.getCacheRegion("FileLockCacheRegion", false, true, AUTOEXPIRY_TIME_LOW);
	}
	
	/**
	 * The lock mechanism to use for locking a file. This is important since it is designed to be used also for refreshing
	 * a lock, if it has already been acquired with the specified lock id parameter. Otherwise it will ensure that if a file has already
	 * been locked, do not proceed and monitor the return value to instruct the caller accordingly.
	 * 
	 * The Lock Id and Lock Data provide enough information to keep track of which document got locked/unlocked and by whom.
	 * 
	 *  @return true if the lock has been acquired for this file, false otherwise.
	 */
	public boolean lockFile(String fileIdentifier, String lockId, Service service, DataBinder binder, boolean returnErrorIfUnlocked)
	{
		boolean fileLocked = false;
		boolean lockAcquired = false;
		boolean lockReleased = false;
		
		Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Attempting to lock file with lock ID = " + lockId, null);

		try
		{
			lockAcquired = this.m_fileLockCache.lock(fileIdentifier);					
			Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Cache lock acquired = " + lockAcquired, null);
			
			if (lockAcquired) 
			{
				// Need to check if a file is already locked based on the combination of the file identifier and the lock id.
				InMemoryFileLockData currentLock = (InMemoryFileLockData) this.m_fileLockCache.getLatest(fileIdentifier);
				
				if (currentLock != null)
				{
					Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Found cache lock information = " + currentLock, null);
					
					boolean hasLockExpired = currentLock.hasLockExpired();
					boolean isLockedById = currentLock.isLockedById(lockId);
					
					if (isLockedById && hasLockExpired)
					{
						Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Lock has expired and it will be refreshed.", null);
						
					} else if (isLockedById && !hasLockExpired)
					{
						Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Lock has not expired but it will be refreshed.", null);
						
					} else if (!isLockedById && hasLockExpired)
					{
						Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Locked by a different lock ID but already expired.", null);
						
					} else if (!isLockedById && !hasLockExpired)
					{
						Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Lock has not expired. Different lock ID will not proceed with locking.", null);
						
						// The failure data will be put into the service response so the caller can take appropriate action.
						String msg = LocaleResources.getString("csFileLockedByDifferentId", service);
						binder.putLocal(InMemoryFileLockConstants.RESPONSE_PARAMETER_LOCK_FAILURE_REASON, msg);
						binder.putLocal(InMemoryFileLockConstants.RESPONSE_PARAMETER_LOCK_FAILURE_LOCK_ID, currentLock.m_lockId);
						binder.putLocal(InMemoryFileLockConstants.IS_CLIENT_LOCK_ERROR, "true");
						return false;
					}
				} else if (returnErrorIfUnlocked)
				{
					// The failure data will be put into the service response so the caller can take appropriate action.					
					String msg = LocaleResources.getString("csFileNotLocked", service);
					binder.putLocal(InMemoryFileLockConstants.RESPONSE_PARAMETER_LOCK_FAILURE_REASON, msg);
					binder.putLocal(InMemoryFileLockConstants.RESPONSE_PARAMETER_LOCK_FAILURE_LOCK_ID, InMemoryFileLockConstants.RESPONSE_VALUE_EMPTY_STRING);

					Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] No locking information was found in order to proceed with refresh lock.", null);					
					binder.putLocal(InMemoryFileLockConstants.IS_CLIENT_LOCK_ERROR, "true");					
					return false;
				}
				
				// Otherwise lock the file with a new expiration time.
				long lockExpiration = System.currentTimeMillis() + InMemoryFileLockConstants.IN_MEMORY_LOCK_EXPIRATION;
				String dUser = (service.getUserData() != null) ? service.getUserData().m_name : "";
				InMemoryFileLockData newFileLock = new InMemoryFileLockData(fileIdentifier, lockId, dUser, lockExpiration);
				this.m_fileLockCache.put(fileIdentifier, newFileLock);
				Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] has been locked = " + newFileLock, null);					
				fileLocked = true;
			} else
			{
				// The cache lock could not be acquired.
				// The failure data will be put into the service response so the caller can take appropriate action.
				String msg = LocaleResources.getString("csUnableAcquireLock", service);
				binder.putLocal(InMemoryFileLockConstants.RESPONSE_PARAMETER_LOCK_FAILURE_REASON, msg);
			}
		} finally
		{
			// Remember to always release the lock regardless of the outcome of the operation on the identifier.
			lockReleased = this.m_fileLockCache.unlock(fileIdentifier);
			Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Cache lock released = " + lockReleased, null);
		}

		return fileLocked;
	}
	
	/**
	 * The file unlock mechanism. Removes the lock information of the identifier from the cache
	 * unless it is locked by a different lock id that has not expired.
	 */
	public boolean unLockFile(String fileIdentifier, String lockId, Service service, DataBinder binder)
	{
		boolean fileUnlocked = false;
		boolean lockAcquired = false;
		boolean lockReleased = false;
		
		Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Attempting to unlock file with lock ID = " + lockId, null);

		try
		{
			lockAcquired = this.m_fileLockCache.lock(fileIdentifier);					
			Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Cache lock acquired = " + lockAcquired, null);
			
			if (lockAcquired) 
			{
				InMemoryFileLockData currentLock = (InMemoryFileLockData) this.m_fileLockCache.getLatest(fileIdentifier);
				
				if (currentLock != null)
				{
					String dUser = (service.getUserData() != null) ? service.getUserData().m_name : "";
					Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Found cache lock information = " + currentLock, null);
					
					boolean hasLockExpired = currentLock.hasLockExpired();
					boolean isLockedById = currentLock.isLockedById(lockId);
					boolean isLockedByUserId = currentLock.isLockedByUserId(dUser);
					
					if (!isLockedByUserId)
					{
						Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Lock not owned by user: " +dUser, null);
					}
					
					if (isLockedById && hasLockExpired)
					{
						Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Lock has expired.", null);
						
					} else if (isLockedById && !hasLockExpired)
					{
						Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Lock has not expired.", null);
						
					} else if (!isLockedById && hasLockExpired)
					{
						Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Locked by a different lock ID but already expired.", null);
						
					} else if (!isLockedById && !hasLockExpired)
					{
						Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Lock has not expired. Different lock ID will not proceed with unlocking.", null);
						
						// The failure data will be put into the service response so the caller can take appropriate action.
						String msg = LocaleResources.getString("csFileLockedByDifferentId", service);
						binder.putLocal(InMemoryFileLockConstants.RESPONSE_PARAMETER_LOCK_FAILURE_REASON, msg);
						binder.putLocal(InMemoryFileLockConstants.RESPONSE_PARAMETER_LOCK_FAILURE_LOCK_ID, currentLock.m_lockId);
						binder.putLocal(InMemoryFileLockConstants.IS_CLIENT_LOCK_ERROR, "true");
						return false;
					}
					
					this.m_fileLockCache.remove(fileIdentifier);
					fileUnlocked = true;
					Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] has been unlocked.", null);
					
				} else
				{
					fileUnlocked = false;
					
					// The failure data will be put into the service response so the caller can take appropriate action.
					String msg = LocaleResources.getString("csFileNotLocked", service);
					binder.putLocal(InMemoryFileLockConstants.RESPONSE_PARAMETER_LOCK_FAILURE_REASON, msg);
					binder.putLocal(InMemoryFileLockConstants.RESPONSE_PARAMETER_LOCK_FAILURE_LOCK_ID, InMemoryFileLockConstants.RESPONSE_VALUE_EMPTY_STRING);
					binder.putLocal(InMemoryFileLockConstants.IS_CLIENT_LOCK_ERROR, "true");
					Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] No locking information was found in order to proceed with unlocking.", null);
				}
			}
			else
			{
				// The cache lock could not be acquired.
				// The failure data will be put into the service response so the caller can take appropriate action.
				String msg = LocaleResources.getString("csUnableAcquireLock", service);
				binder.putLocal(InMemoryFileLockConstants.RESPONSE_PARAMETER_LOCK_FAILURE_REASON, msg);
			}
		} finally
		{
			// Remember to always release the lock regardless of the outcome of the operation on the identifier.
			lockReleased = this.m_fileLockCache.unlock(fileIdentifier);
			Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Cache lock released = " + lockReleased, null);
		}

		return fileUnlocked;
	}
	
	/**
	 * The lock mechanism to use for locking a file with a new lock id after unlocking it from the old lock id.
	 * It will ensure that if a file has already been locked by a different lock id that has not expired,
	 * it does not proceed and monitor the return value to instruct the caller accordingly.
	 * 
	 * The Lock Id and Lock Data provide enough information to keep track of which document got locked/unlocked and by whom.
	 * 
	 *  @return true if the file has been relocked with the new lock id, false otherwise.
	 */
	public boolean unlockRelockFile(String fileIdentifier, String oldLockId, String newLockId, Service service, DataBinder binder)
	{
		boolean fileRelocked = false;
		boolean lockAcquired = false;
		boolean lockReleased = false;
		
		Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Attempting to unlock [" + oldLockId + "] and relock [" + newLockId + "] file.", null);

		try
		{
			lockAcquired = this.m_fileLockCache.lock(fileIdentifier);					
			Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Cache lock acquired = " + lockAcquired, null);
			
			if (lockAcquired) 
			{
				InMemoryFileLockData currentLock = (InMemoryFileLockData) this.m_fileLockCache.getLatest(fileIdentifier);
				
				if (currentLock != null)
				{
					String dUser = (service.getUserData() != null) ? service.getUserData().m_name : "";
					Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Found cache lock information = " + currentLock, null);
					
					boolean hasLockExpired = currentLock.hasLockExpired();
					boolean isLockedByOldId = currentLock.isLockedById(oldLockId);
					boolean isLockedByUserId = currentLock.isLockedByUserId(dUser);
					
					if (!isLockedByUserId)
					{
						Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Lock not owned by user: " +dUser, null);
					}					

					if (isLockedByOldId && hasLockExpired)
					{
						Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Lock has expired.", null);
						
					} else if (isLockedByOldId && !hasLockExpired)
					{
						Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Lock has not expired.", null);
						
					} else if (!isLockedByOldId && hasLockExpired)
					{
						Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Locked by a different lock ID but already expired.", null);
						
					} else if (!isLockedByOldId && !hasLockExpired)
					{
						Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Lock has not expired. Different lock ID will not proceed with relocking.", null);
						
						// The failure data will be put into the service response so the caller can take appropriate action.
						String msg = LocaleResources.getString("csFileLockedByDifferentId", service);
						binder.putLocal(InMemoryFileLockConstants.RESPONSE_PARAMETER_LOCK_FAILURE_REASON, msg);
						binder.putLocal(InMemoryFileLockConstants.RESPONSE_PARAMETER_LOCK_FAILURE_LOCK_ID, currentLock.m_lockId);
						binder.putLocal(InMemoryFileLockConstants.IS_CLIENT_LOCK_ERROR, "true");
						return false;
					}
					
					long lockExpiration = System.currentTimeMillis() + InMemoryFileLockConstants.IN_MEMORY_LOCK_EXPIRATION;
					InMemoryFileLockData newFileLock = new InMemoryFileLockData(fileIdentifier, newLockId, dUser, lockExpiration);
					this.m_fileLockCache.put(fileIdentifier, newFileLock);
					Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] has been relocked = " + newFileLock, null);
					
					fileRelocked = true;
				} else
				{
					fileRelocked = false;
					// The failure data will be put into the service response so the caller can take appropriate action.
					String msg = LocaleResources.getString("csFileNotLocked", service);
					binder.putLocal(InMemoryFileLockConstants.RESPONSE_PARAMETER_LOCK_FAILURE_REASON, msg);
					binder.putLocal(InMemoryFileLockConstants.RESPONSE_PARAMETER_LOCK_FAILURE_LOCK_ID, InMemoryFileLockConstants.RESPONSE_VALUE_EMPTY_STRING);
					binder.putLocal(InMemoryFileLockConstants.IS_CLIENT_LOCK_ERROR, "true");
					Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] No locking information was found in order to proceed with unlocking and relocking.", null);
				}
				
			} else
			{
				// The cache lock could not be acquired.
				// The failure data will be put into the service response so the caller can take appropriate action.
				String msg = LocaleResources.getString("csUnableAcquireLock", service);
				binder.putLocal(InMemoryFileLockConstants.RESPONSE_PARAMETER_LOCK_FAILURE_REASON, msg);
			}
		} finally
		{
			// Remember to always release the lock regardless of the outcome of the operation on the identifier.
			lockReleased = this.m_fileLockCache.unlock(fileIdentifier);
			Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Cache lock released = " + lockReleased, null);
		}

		return fileRelocked;
	}
	
	/**
	 * Determines if a file with the specified identifier is locked as long as it is not expired.
	 * @param fileIdentifier the file identifier that is being checked.
	 * @return true if it is locked, false otherwise.
	 */
	public boolean isFileLocked(String fileIdentifier)
	{
		return isFileLocked(fileIdentifier, null, null);
	}
	
	/**
	 * Determines if a file with the specified identifier is locked as long as it is not expired and will
	 * log out any information in case the file is either not locked or its lock has expired on the binder passed in, if any.
	 *  
	 * @param fileIdentifier the file identifier that is being checked.
	 * @param binder the binder used to store failure process information, if any.
	 * @param service the service used for localizing the failure messages, if any.
	 * 
	 * @return true if it is locked, false otherwise.
	 */	
	public boolean isFileLocked(String fileIdentifier, DataBinder binder, Service service)
	{
		boolean isFileLocked = false;
		InMemoryFileLockData currentLock = (InMemoryFileLockData) this.m_fileLockCache.getLatest(fileIdentifier);

		if (currentLock != null) 
		{
			if (!currentLock.hasLockExpired()) 
			{
				Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] is locked by lock id [" + currentLock.m_lockId + "].", null);
				isFileLocked = true;
			} else
			{
				Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] is locked by lock id [" + currentLock.m_lockId + "] but it has expired.", null);
				logFileLockInformation(binder, service, "csFileLockExpired", currentLock.m_lockId);
			}
		} else
		{
			Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] No lock information was found.", null);
			logFileLockInformation(binder, service, "csFileNotLocked", InMemoryFileLockConstants.RESPONSE_VALUE_EMPTY_STRING);
		}
		
		return isFileLocked;
	}
	
	/**
	 * Determines if a file with the specified identifier and lock id is locked as long as it is not expired.
	 * @param fileIdentifier the file identifier that is being checked.
	 * @param lockId the lock identifier that is being checked against the identifier.
	 * @return true if it is locked, false otherwise.
	 */
	public boolean isFileLockedForId(String fileIdentifier, String lockId)
	{
		return isFileLockedForId(fileIdentifier, lockId, null, null);
	}
	
	/**
	 * Determines if a file with the specified identifier and lock id is locked as long as it is not expired and will
	 * log out any information in case the file is either not locked or locked with another lock information on the binder passed in, if any.
	 *  
	 * @param fileIdentifier the file identifier that is being checked.
	 * @param lockId the lock identifier that is being checked against the identifier.
	 * @param binder the binder used to store failure process information, if any.
	 * @param service the service used for localizing the failure messages, if any.
	 * 
	 * @return true if it is locked, false otherwise.
	 */
	public boolean isFileLockedForId(String fileIdentifier, String lockId, DataBinder binder, Service service)
	{
		boolean isFileLocked = false;
		InMemoryFileLockData currentLock = (InMemoryFileLockData) this.m_fileLockCache.getLatest(fileIdentifier);

		if (currentLock != null) 
		{
			if (OfficeStringUtils.isNullOrEmpty(lockId))
			{
				logFileLockInformation(binder, service, "csFileLockedByDifferentId", currentLock.m_lockId);
				return false;
			}
			
			boolean hasLockExpired = currentLock.hasLockExpired();
			boolean isLockedById = currentLock.isLockedById(lockId);
			
			if (isLockedById && hasLockExpired)
			{
				Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] is locked by lock id [" + lockId + "] but it has expired.", null);
				logFileLockInformation(binder, service, "csFileLockExpired", currentLock.m_lockId);
				
			} else if (isLockedById && !hasLockExpired)
			{
				Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] is locked by lock id [" + lockId + "].", null);
				isFileLocked = true;
				
			} else if (!isLockedById && hasLockExpired)
			{
				Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Locked by a different lock ID but already expired.", null);
				logFileLockInformation(binder, service, "csFileNotLocked", InMemoryFileLockConstants.RESPONSE_VALUE_EMPTY_STRING);
				
			} else if (!isLockedById && !hasLockExpired)
			{
				Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] Lock has not expired and currently locked with a different lock ID.", null);
				// This has been already locked with a different Lock ID and should reject this method call if other lock id does not match it.
				logFileLockInformation(binder, service, "csFileLockedByDifferentId", currentLock.m_lockId);
			}
		} else
		{
			Report.trace("inmemoryfilelock", "[" + fileIdentifier + "] No lock information was found.", null);
			logFileLockInformation(binder, service, "csFileNotLocked", InMemoryFileLockConstants.RESPONSE_VALUE_EMPTY_STRING);
		}
		
		return isFileLocked;		
	}
	
	/**
	 * Logs a file locking failure data for the binder passed in, if any.
	 *  
	 * @param binder the binder used to store failure process information, if any.
	 * @param service the service used for localizing the failure message, if any.
	 * @param errorKey the error key to use for populating the binder information.
	 * @param currentLockId the current identifier that is currently locking the file, if any.
	 */
	private void logFileLockInformation(DataBinder binder, Service service, String errorKey, String currentLockId)
	{
		if (binder != null && service != null)
		{
			String msg = LocaleResources.getString(errorKey, service);
			binder.putLocal(InMemoryFileLockConstants.RESPONSE_PARAMETER_LOCK_FAILURE_REASON, msg);
			binder.putLocal(InMemoryFileLockConstants.RESPONSE_PARAMETER_LOCK_FAILURE_LOCK_ID, currentLockId);
			binder.putLocal(InMemoryFileLockConstants.IS_CLIENT_LOCK_ERROR, "true");
		}
	}
	
	/**
	 * The idea here is to provide access to the lock information, in order to allow future modification as-needed.
	 * @param fileIdentifier the identifier to use for looking up expiry information. May return null is the fileIdentifier does not exist in the cache.
	 * @return the lock information data for that specified identifier. May be null if the identifier does not exist.
	 */
	public InMemoryFileLockData getFileLockInformation(String fileIdentifier)
	{
		return (InMemoryFileLockData) this.m_fileLockCache.getLatest(fileIdentifier);
	}
	
	/**
	 * Static method to report Jar version and revision tag.
	 */
	public static Object idcVersionInfo(Object ignore)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 173243 $";
	}
}
