/*
 * Holds the fields of an OAuth token response: the access and refresh token strings, the token
 * type, a relative lifetime and an absolute expiry in milliseconds. Each setter stores its value
 * alone, so nothing keeps m_expiresIn and m_expriyDateInMillis consistent with each other. Until
 * set, the strings are null and the numbers are zero.
 */
package zendatra.server.identity.idcs.token;

public class IDCSOAuthToken {

  private String m_accessToken;
  
  private String m_refreshToken;
  
  private String m_tokenType;
  
  private long m_expiresIn;
  
  /**
   * Kept apart from m_expiresIn and stays 0 until setExpriyDateInMillis is called.
   */
  private long m_expriyDateInMillis;

  public String getAccessToken() {
    return m_accessToken;
  }

  public void setAccessToken(String access_token) {
    this.m_accessToken = access_token;
  }

  public String getRefreshToken() {
    return m_refreshToken;
  }

  public void setRefreshToken(String refresh_token) {
    this.m_refreshToken = refresh_token;
  }

  public String getTokenType() {
    return m_tokenType;
  }

  public void setTokenType(String token_type) {
    this.m_tokenType = token_type;
  }

  public long getExpiresIn() {
    return m_expiresIn;
  }

  public void setExpiresIn(long expires_in) {
    this.m_expiresIn = expires_in;
  }

  public long getExpriyDateInMillis() {
    return m_expriyDateInMillis;
  }
  
  public void setExpriyDateInMillis(long expriyDateInMillis) {
    this.m_expriyDateInMillis = expriyDateInMillis;
  }
  
  /**
   * Show version information for this class.
   * 
   * @param obj A reference to this class
   * @return The version information string for the class
   */
  public static Object idcVersionInfo(Object obj) {
    return "releaseInfo=dev,releaseRevision=$Rev: 172950 $";
  }
  
}
