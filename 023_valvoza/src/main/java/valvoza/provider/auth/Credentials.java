/*
 * Credential types for provider requests: all expose a user name, and nested sub-interfaces add
 * either a char-array password or a bearer access token.
 */
package valvoza.provider.auth;

public interface Credentials {
  public static final String IDC_VERSION_INFO = "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
      
  /**
   * Returns the user name.
   * @return String
   */
  public String getUserName();
  
  public interface BasicCredentials extends Credentials {
    /**
     * Returns the password.
     * @return char[]
     */
    public char[] getPassword();
  }
  public interface BearerTokenCredentials extends Credentials {
    public String getAccessToken();
  }
}
