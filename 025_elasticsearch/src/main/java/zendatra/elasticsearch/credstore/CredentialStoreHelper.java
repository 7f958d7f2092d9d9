/*
 * Reads and writes username/password credentials in the store returned by
 * CredentialStoreManager.getInstance().getStore(). Reads run inside AccessController.doPrivileged,
 * so the store is reached with this class's own permissions rather than those of every caller on
 * the stack, and any failure is printed and turned into a null result. Saves remove an existing
 * entry under the same map and key before writing the new one, and report every failure as a
 * ServiceException.
 */
package zendatra.elasticsearch.credstore;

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
	 * Reads a password credential from the credential store.
	 * 
	 * @param mapName credential map name
	 * @param key credential key
	 * @return the credential, or null if it could not be read
	 */
	public static PasswordCredential readCredentialStore(final String mapName, final String key) {

		return AccessController.doPrivileged(new PrivilegedAction<PasswordCredential>() {

			@Override
			public PasswordCredential run() {
				PasswordCredential cred = null;
				try {
					CredentialStore credStore = CredentialStoreManager.getInstance().getStore();
					// If the credential stored under this key is not a PasswordCredential, the
					// cast throws. That exception is caught below like any store error, so the
					// caller gets null.
					cred = (PasswordCredential) credStore.getCredential(mapName, key);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return cred;
			}
		});
	}

	/**
	 * Saves a password credential, replacing any existing one under the same key.
	 * 
	 * @param mapName credential map name
	 * @param key credential key
	 * @param username user name to store
	 * @param password password to store
	 * @throws ServiceException if the credential could not be saved
	 * @throws DataException
	 */
	public static void saveCredential(String mapName, String key, String username, String password)
			throws ServiceException, DataException {
		try {
			CredentialStore credStore = CredentialStoreManager.getInstance().getStore();
			PasswordCredential pc = (PasswordCredential) credStore.getCredential(mapName, key);
			if(credStore.containsCredential(mapName, key)) {
				Report.trace("elasticsearch", "Credential already present. Deleting : " + key, null);
				credStore.deleteCredential(mapName, key);	
			}
			// A null password throws here and, like any store error, is traced and rethrown
			// wrapped in a ServiceException.
			pc = CredentialFactory.newPasswordCredential(username, password.toCharArray());
			credStore.setCredential(mapName, key, pc);
			Report.trace("elasticsearch", "Saved Credential : " + key, null);
		} catch (Exception ex) {
			Report.trace("elasticsearch", "Error while saving/updating credentials : " + key, null);
			throw new ServiceException(ex);
		}
	}

	public static Object idcVersionInfo(Object obj) {
		return "releaseInfo=dev,releaseRevision=$Rev: 169681 $";
	}

}
