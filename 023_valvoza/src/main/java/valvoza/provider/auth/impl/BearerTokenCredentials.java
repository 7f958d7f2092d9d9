/*
 * Holds an access token with its expiry value, refresh token and token type, plus the user name it
 * belongs to; all are set once in the constructor and never changed afterwards.
 */
package valvoza.provider.auth.impl;

import valvoza.provider.auth.Credentials;

/**
 * Credentials object holding the bearer token used to access the provider.
 *
 */
public class BearerTokenCredentials implements Credentials.BearerTokenCredentials {
  private String accessToken;
  private int expiresIn;
  private String refreshToken;
  private String tokenType;

  private String mUserName = null;

  public BearerTokenCredentials(String accessToken, int expiresIn, String refreshToken, String tokenType, String mUserName) {
    this.accessToken = accessToken;
    this.expiresIn = expiresIn;
    this.refreshToken = refreshToken;
    this.tokenType = tokenType;
    this.mUserName = mUserName;
  }

  /**
   * Returns the user name.
   *
   * @return String
   */
  @Override
  public String getUserName() {
    // Only the user name falls back to an empty string; the token getters return null if null was
    // passed in.
    return mUserName == null ? "" : mUserName;
  }

  @Override
  public String getAccessToken() {
    return this.accessToken;
  }

  public int getExpiresIn() {
    return expiresIn;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public String getTokenType() {
    return tokenType;
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
  }
}
