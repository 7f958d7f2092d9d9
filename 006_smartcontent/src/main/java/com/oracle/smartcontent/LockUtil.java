/*
 * Coordinates work across server processes with the server's long-term file locks; each lock is
 * the directory "SmartContent/<key>" under the app data directory. fetchEntryLock creates that
 * directory if needed and reserves the lock for this server's agent name, releaseEntryLock frees
 * it, and isEntryLocked checks it. The no-argument overloads use the default key. init must run
 * before fetching or releasing, because the agent name stays null until then.
 */
package com.oracle.smartcontent;

import zendatra.common.FileUtils;
import zendatra.common.ServiceException;
import zendatra.server.LegacyDirectoryLocator;
import zendatra.shared.SharedObjects;

/**
 * Utility for getting,releasing and checking lock
 * 
 *
 */
public class LockUtil {

	/**
	 * Set by init to "SmartContent_" followed by the IDC_Id environment value, so locks held by
	 * different server instances carry different owners.
	 */
	private static String m_lockAgentName = null;

	private static String lockKey = "AIQueueRunnner";

	/**
	 * Init Lock Utils by setting Agent based on server
	 */
	public static void init() {
		m_lockAgentName = "SmartContent_" + SharedObjects.getEnvironmentValue("IDC_Id");	
	}

	/**
	 * Get Entry Lock
	 * 
	 * @param lockKey
	 * @throws ServiceException
	 */
	public static boolean fetchEntryLock(String lockKey) throws ServiceException {

		boolean isLocked = false;

		String lockDirectory = LegacyDirectoryLocator.getAppDataDirectory() + "SmartContent/" + lockKey;
		// The lock directory is created first if it is absent, because the reservation is made
		// inside it.
		FileUtils.checkOrCreateDirectoryPrepareForLocks(lockDirectory, 3, true);

		// The expiration is six times FileUtils.m_touchMonitorInterval. The boolean result is the
		// only sign of success, so callers must skip the guarded work when it is false.
		isLocked = FileUtils.reserveLongTermLock(lockDirectory, "SmartContent", m_lockAgentName, // agentName
				(6 * FileUtils.m_touchMonitorInterval), // expiration
				false); // killAgentProcess

		return isLocked;
	}

	/**
	 * Release Entry Lock
	 * 
	 * @param lockKey
	 */
	public static void releaseEntryLock(String lockKey) {

		String lockDirectory = LegacyDirectoryLocator.getAppDataDirectory() + "SmartContent/" + lockKey;
		// The key and agent name must match those used when fetching, because both build the same
		// directory and owner.
		FileUtils.releaseLongTermLock(lockDirectory, "SmartContent", m_lockAgentName);
	}

	/**
	 * Check if Entry Lock exist
	 * 
	 * @param lockKey
	 */
	public static boolean isEntryLocked(String lockKey) {

		String lockDirectory = LegacyDirectoryLocator.getAppDataDirectory() + "SmartContent/" + lockKey;
		// This only checks the lock; it never reserves or releases it.
		return FileUtils.checkLongTermLock(lockDirectory, "SmartContent");

	}

	/**
	 * Get Entry Lock for the default lock key
	 * 
	 * @throws ServiceException
	 */
	public static boolean fetchEntryLock() throws ServiceException {

		boolean isLocked = false;

		// Same steps as the keyed overload, but using the default key "AIQueueRunnner".
		String lockDirectory = LegacyDirectoryLocator.getAppDataDirectory() + "SmartContent/" + lockKey;
		FileUtils.checkOrCreateDirectoryPrepareForLocks(lockDirectory, 3, true);

		isLocked = FileUtils.reserveLongTermLock(lockDirectory, "SmartContent", m_lockAgentName, // agentName
				(6 * FileUtils.m_touchMonitorInterval), // expiration
				false); // killAgentProcess

		return isLocked;
	}

	/**
	 * Release Entry Lock for the default lock key
	 */
	public static void releaseEntryLock() {

		String lockDirectory = LegacyDirectoryLocator.getAppDataDirectory() + "SmartContent/" + lockKey;
		FileUtils.releaseLongTermLock(lockDirectory, "SmartContent", m_lockAgentName);
	}

	/**
	 * Check if Entry Lock exist for the default lock key
	 */
	public static boolean isEntryLocked() {

		String lockDirectory = LegacyDirectoryLocator.getAppDataDirectory() + "SmartContent/" + lockKey;
		return FileUtils.checkLongTermLock(lockDirectory, "SmartContent");

	}

	/**
	 * Ignores its argument and always returns the fixed release string.
	 */
	public static Object idcVersionInfo(Object obj)
	{
		return obj = "releaseInfo=dev,releaseRevision=$Rev: 172900 $";
	}
}
