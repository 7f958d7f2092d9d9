/*
 * Pairs a name with its Password, both set only at construction; CredentialStore builds it and
 * AuthTokenRequest reads it for the client ID and secret.
 */
package valvoza.auth.security.credentials;

public class PasswordCredential {

	//Usually it is a username/login
	private String name;

	private Password password;
	
	public PasswordCredential(String name, Password password) {
		this.name = name;
		this.password = password;
	}

	public String getName() {
		return this.name;
	}

	public Password getPassword() {
		return this.password;
	}

	public static Object idcVersionInfo(Object arg) {
                return
                        "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
         } 
}
