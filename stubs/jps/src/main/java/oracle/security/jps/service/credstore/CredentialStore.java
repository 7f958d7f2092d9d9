// Stand-in for the credential store service: credentials by map name and key.
package oracle.security.jps.service.credstore;

public interface CredentialStore
{
	/** Re-reads the store's backing data. */
	void refresh() throws CredStoreException;

	/** The credential under map and key, or null. */
	Credential getCredential(String map, String key) throws CredStoreException;
}
