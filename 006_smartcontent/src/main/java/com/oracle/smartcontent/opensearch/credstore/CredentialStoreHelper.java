/*
 * Reads, writes and removes password credentials in the JPS credential store, and each call looks
 * up the store through the shared CredentialStoreManager instance. Reads run inside
 * AccessController.doPrivileged and signal failure by returning null. Writes and deletes log every
 * failure to the smartcontent trace and then throw it as a ServiceException. A save always
 * replaces any credential already held under the same map and key.
 */
package com.oracle.smartcontent.opensearch.credstore;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataException;

import java.security.AccessController;
import java.security.PrivilegedAction;

import oracle.security.jps.service.credstore.CredentialFactory;
import oracle.security.jps.service.credstore.CredentialStore;
import oracle.security.jps.service.credstore.PasswordCredential;

public class CredentialStoreHelper {

	/**
	 * Reads the credentials stored using the JPS Credential Store<br/>
	 * The read is run as a privileged action
	 * @param mapName
	 * @param key
	 * @return
	 */
	public static PasswordCredential readCredentialStore(final String mapName, final String key) {
		
		// Running under doPrivileged lets the store lookup use this class's own permissions rather
		// than those of every caller on the stack.
		return AccessController.doPrivileged(new PrivilegedAction<PasswordCredential>() {
			public PasswordCredential run() {
				PasswordCredential cred = null;
				try {
					CredentialStore credStore= CredentialStoreManager.getInstance().getStore();
					cred = (PasswordCredential) credStore.getCredential(mapName, key);
				} catch (Exception ex) {
	                // Any failure is only printed, including a stored credential that is not a
	                // PasswordCredential and fails the cast, so callers get null both for a
	                // missing key and for an error.
	                ex.printStackTrace();
				}	
				return cred;
			}
		}
		);
	}
	
	/**
	 * Stores the credentials on JPS Credential Store<br/>
	 * If a key exists, it is removed and new credentials are stored.
	 * @param mapName
	 * @param key
	 * @param name
	 * @param password
	 * @throws ServiceException
	 * @throws DataException
	 */
	public static void saveCredential(final String mapName, final String key, final String name, final String password) throws ServiceException, DataException {
		
		try {
			CredentialStore credStore = CredentialStoreManager.getInstance().getStore();
			PasswordCredential pc = (PasswordCredential) credStore.getCredential(mapName, key);
			// Deleting first means the new credential replaces whatever was stored, whether or not
			// the key already existed.
			if (credStore.containsCredential(mapName, key)) {
				Report.trace("smartcontent", "Credential already present. Deleting : "+key, null);
				credStore.deleteCredential(mapName, key);
			}
			// A null password fails here with a NullPointerException, which the catch below wraps
			// like any other error.
			pc = CredentialFactory.newPasswordCredential(name, password.toCharArray());
			credStore.setCredential(mapName, key, pc);
			Report.trace("smartcontent", "Saved Credential : "+key, null);
		}
		catch (Exception ex) {
			Report.error("smartcontent", "Error while saving/updating credentials : "+key, null);
			// Every failure surfaces as a ServiceException, including a JpsException from
			// CredentialStoreManager.getInstance.
			throw new ServiceException(ex);
		}
	}
	
	/**
	 * remove the credentials on JPS Credential Store
	 * @param mapName
	 * @param key
	 */
	public static void deleteCredential(final String mapName, final String key) throws ServiceException, DataException {
		
		try {
			CredentialStore credStore = CredentialStoreManager.getInstance().getStore();
			PasswordCredential pc = (PasswordCredential) credStore.getCredential(mapName, key);
			// A missing key is not an error; the method then returns without changing anything.
			if (credStore.containsCredential(mapName, key)) {
				Report.trace("smartcontent", "Deleting Credential : "+key, null);
				credStore.deleteCredential(mapName, key);
			}
		}
		catch (Exception ex) {
			Report.error("smartcontent", "Error while deleting credentials : "+key, null);
			throw new ServiceException(ex);
		}
	}

	public static Object idcVersionInfo(Object ignore) {
		return "releaseInfo="+"dev"+
	  ","+"releaseRevision="+"$Rev: 172926 $";
	}
}
