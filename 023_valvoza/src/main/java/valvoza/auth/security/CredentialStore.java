/*
 * Reads a password credential from the platform JPS credential store and converts it to the local
 * PasswordCredential type. The store's classes share names with local ones, so they are written
 * fully qualified.
 */
package valvoza.auth.security;

import zendatra.common.Report;

import java.security.AccessController;
import java.security.PrivilegedExceptionAction;

import oracle.security.jps.JpsException;
import oracle.security.jps.service.JpsServiceLocator;

import valvoza.auth.security.credentials.Password;
import valvoza.auth.security.credentials.PasswordCredential;
import valvoza.exceptions.ValvoZaErrorCode;
import valvoza.exceptions.ValvoZaServiceException;

public class CredentialStore {

	public static final String CSF_MAP_NAME = "oracle.wsm.security";

	/**
	 * The read runs inside AccessController.doPrivileged, so the permission check is made against
	 * this class's protection domain rather than every caller's. Any failure is logged and ends in
	 * ValvoZaServiceException with code 1011 and key csPAAdminCredentialsFetchError.
	 * This includes a missing credential or a credential of another type failing the cast, so null
	 * is never returned.
	 */
	public static PasswordCredential getPasswordCredential(final String mapName, final String key) {

		try {
			final oracle.security.jps.service.credstore.CredentialStore cs = lookupCredentialStore();

			final oracle.security.jps.service.credstore.PasswordCredential cred = AccessController
					.doPrivileged(new PrivilegedExceptionAction<oracle.security.jps.service.credstore.PasswordCredential>() {
						@Override
						public oracle.security.jps.service.credstore.PasswordCredential run() throws Exception {
							Report.debug("valvoza",
									"Getting credentials for : Mapname - " + mapName + ", Key -" + key, null);

							return (oracle.security.jps.service.credstore.PasswordCredential) cs
									.getCredential(mapName, key);

						}
					});

			if (cred == null) {
				Report.warning("valvoza",
						"Credential not found: Mapname - " + mapName + ", Key -" + key, null);

				throw new ValvoZaServiceException(null, ValvoZaErrorCode.PROCESS_AUTOMATION_ADMIN_CREDENTIALS_FETCH_ERROR, " ", "csPAAdminCredentialsFetchError");
			}

			// The char array password is copied into a String and then into Password as UTF-8
			// bytes.
			return new PasswordCredential(cred.getName(), Password.valueOf(new String(cred.getPassword())));

		} catch (Exception ex) {
			Report.error("valvoza",
					"Exception occurred while fetching credentials: Mapname - " + mapName + ", Key -" + key, ex);

			throw new ValvoZaServiceException(ex, ValvoZaErrorCode.PROCESS_AUTOMATION_ADMIN_CREDENTIALS_FETCH_ERROR, " ", "csPAAdminCredentialsFetchError");
		}
	}

	private static oracle.security.jps.service.credstore.CredentialStore lookupCredentialStore()
			throws JpsException {
		return (oracle.security.jps.service.credstore.CredentialStore) JpsServiceLocator.getServiceLocator()
				.lookup(oracle.security.jps.service.credstore.CredentialStore.class);
	}

	public static Object idcVersionInfo(Object arg) {
                return
                        "releaseInfo=dev,releaseRevision=$Rev: 172619 $";
         } 
}
