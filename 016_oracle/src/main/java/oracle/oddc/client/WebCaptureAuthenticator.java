/*
 * Answers every credential request with the one username and password set here, whatever host or
 * scheme asks; both start empty.
 */
package oracle.oddc.client;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class WebCaptureAuthenticator extends Authenticator
{
    private String msUsername = "";
    private char[] msPassword = new char[0];
    
    @Override
    protected PasswordAuthentication getPasswordAuthentication()
    {        
        return(new PasswordAuthentication(msUsername, msPassword)); 
    }
    
    public void setPassword(char[] password)
    {
        // Keeps the caller's array itself, so later changes to it are seen.
        msPassword = password;
    }
    
    public void setUsername(String username)
    {
        msUsername = username;
    }
}
