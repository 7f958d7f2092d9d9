// Stand-in for the credential store service: credentials by map name and key.
package oracle.security.jps.service.credstore;

public interface CredentialStore
{
	/** Re-reads the store's backing data. */
	void refresh() throws CredStoreException;

	/** The credential under map and key, or null. */
	Credential getCredential(String map, String key) throws CredStoreException;

	// members for the search component: containsCredential, deleteCredential, setCredential
	boolean containsCredential(String map, String key) throws CredStoreException;

	void deleteCredential(String map, String key) throws CredStoreException;

	/** Stores the credential under map and key (written to the store's file when it has one). */
	void setCredential(String map, String key, PasswordCredential credential) throws CredStoreException;
}
