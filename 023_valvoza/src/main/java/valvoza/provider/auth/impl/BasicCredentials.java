/*
 * Holds a user name and password for basic authentication; the getters substitute an empty string
 * or an empty array for null.
 */
package valvoza.provider.auth.impl;

import valvoza.provider.auth.Credentials;

/**
 * Credentials holding a user name and password for basic authentication.
 *
 */
public class BasicCredentials implements Credentials.BasicCredentials {
  private String mUserName = null;
  private char[] mPassword = null;
  
  public BasicCredentials(String userName, String password) {
    mUserName = userName;
    // toCharArray builds a new array, so the password string must not be null here.
    mPassword = password.toCharArray();
  }
  
  public BasicCredentials(String userName, char[] password) {
    mUserName = userName;
    // The array is kept as passed and getPassword returns that same array, so a change made
    // through either reference is seen through the other.
    mPassword = password;
  }

  /**
   * Returns the user name.
   * @return String
   */
  @Override
  public String getUserName() {
    return mUserName == null ? "" : mUserName;
  }

  /**
   * Returns the password.
   * @return char[]
   */
  @Override
  public char[] getPassword() {
    return mPassword == null ? new char[0] : mPassword;
  }

  public static Object idcVersionInfo(Object arg) {
    return "releaseInfo=dev,releaseRevision=$Rev: 173283 $";
  }
}
