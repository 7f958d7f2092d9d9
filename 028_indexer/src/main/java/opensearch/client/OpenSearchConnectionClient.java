/*
 * The connection to the OpenSearch cluster: a low-level REST client over the hosts of the setting
 * OS_CONNECTION_STRINGS ("host:port[,host:port]"), https unless OpenSearchSecured is 0, built on
 * first use. A status of 400 or more fails the request, except 404 of a HEAD request (absent).
 */
package opensearch.client;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.entity.NStringEntity;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.ResponseException;
import org.elasticsearch.client.RestClient;

import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.shared.SharedObjects;

public class OpenSearchConnectionClient
{
    protected static RestClient s_restClient = null;

    public static synchronized RestClient getClient() throws ServiceException
    {
        if (s_restClient == null)
        {
            String hosts = SharedObjects.getEnvironmentValue("OS_CONNECTION_STRINGS");
            if (hosts == null || hosts.isBlank())
            {
                throw new ServiceException(LocaleUtils.encodeMessage("csOSConnectionClientNotInitialized", null));
            }
            String scheme = SharedObjects.getEnvValueAsBoolean("OpenSearchSecured", true) ? "https" : "http";
            String[] parts = hosts.split(",");
            HttpHost[] httpHosts = new HttpHost[parts.length];
            for (int i = 0; i < parts.length; i++)
            {
                String[] hostPort = parts[i].trim().split(":");
                if (hostPort.length != 2)
                {
                    throw new ServiceException(LocaleUtils.encodeMessage("csOSInvalidHostDetails", null, parts[i]));
                }
                httpHosts[i] = new HttpHost(hostPort[0], Integer.parseInt(hostPort[1]), scheme);
            }
            s_restClient = RestClient.builder(httpHosts).build();
        }
        return s_restClient;
    }

    public static OpenSearchResponse performRequest(OpenSearchRequest request) throws ServiceException
    {
        Request req = new Request(request.m_method, request.m_endpoint);
        if (request.m_body != null)
        {
            req.setEntity(new NStringEntity(request.m_body, ContentType.APPLICATION_JSON));
        }
        try
        {
            return new OpenSearchResponse(getClient().performRequest(req));
        }
        catch (ResponseException e)
        {
            if ("HEAD".equals(request.m_method) && e.getResponse().getStatusLine().getStatusCode() == 404)
            {
                try
                {
                    return new OpenSearchResponse(e.getResponse());
                }
                catch (IOException ignore)
                {
                    // the status is all a HEAD answer has
                }
            }
            throw new ServiceException(e);
        }
        catch (IOException e)
        {
            throw new ServiceException(e);
        }
    }
}
