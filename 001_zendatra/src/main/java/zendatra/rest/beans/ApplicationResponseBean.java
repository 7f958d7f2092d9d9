/*
 * The answer of the applications REST call: the application's name, its client id, redirect URI and
 * scope, the identity service's address, and its links (none are given today). Written as JSON through
 * its getters.
 */
package zendatra.rest.beans;

public class ApplicationResponseBean
{
    private final String appName;
    private final String clientId;
    private final String redirectUri;
    private final String scope;
    private final String idcsUrl;
    private final Object links;

    public ApplicationResponseBean(String appName, String clientId, String redirectUri, String scope, String idcsUrl,
            Object links)
    {
        this.appName = appName;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.scope = scope;
        this.idcsUrl = idcsUrl;
        this.links = links;
    }

    public String getAppName()
    {
        return this.appName;
    }

    public String getClientId()
    {
        return this.clientId;
    }

    public String getRedirectUri()
    {
        return this.redirectUri;
    }

    public String getScope()
    {
        return this.scope;
    }

    public String getIdcsUrl()
    {
        return this.idcsUrl;
    }

    public Object getLinks()
    {
        return this.links;
    }

    @Override
    public String toString()
    {
        return "appName=" + appName + ", clientId=" + clientId + ", redirectUri=" + redirectUri + ", scope=" + scope
                + ", idcsUrl=" + idcsUrl;
    }
}
