/*
 * Holds the token fields sent back to a REST caller and is turned into JSON by the token endpoint.
 * Each string setter passes its value through RestImplementationUtils.formatEmptyStringToNull
 * before storing it, and the expiry setter replaces null with a sentinel.
 */
package zendatra.rest.beans;

import zendatra.rest.RestImplementationUtils;

public class TokenResponseBean
{
    private String accessToken;

    public String getAccessToken()
    {
        return this.accessToken;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = RestImplementationUtils.formatEmptyStringToNull(accessToken);
    }

    private String refreshToken;

    public String getRefreshToken()
    {
        return this.refreshToken;
    }

    public void setRefreshToken(String refreshToken)
    {
        this.refreshToken = RestImplementationUtils.formatEmptyStringToNull(refreshToken);
    }

    private String tokenType;

    public String getTokenType()
    {
        return this.tokenType;
    }

    public void setTokenType(String tokenType)
    {
        this.tokenType = RestImplementationUtils.formatEmptyStringToNull(tokenType);
    }

    /**
     * Stays null until setExpiresIn is called. After that it is never null, because a null
     * argument is stored as -1.
     */
    private Long expiresIn;

    public Long getExpiresIn()
    {
        return this.expiresIn;
    }

    public void setExpiresIn(Long expiresIn)
    {
        if (expiresIn == null)
        {
            this.expiresIn = -1L;
        }
        else
        {
            this.expiresIn = expiresIn;
        }
    }

    // ============ IDC Version Information ============
    public static Object idcVersionInfo(Object dummy)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 173038 $";
    }
}
