/*
 * The connection to the OpenSearch cluster: a low-level REST client over the hosts of the setting
 * OS_CONNECTION_STRINGS ("host:port[,host:port]"), https unless OpenSearchSecured is 0, built on
 * first use. Over https it trusts the certificates of the PEM file OS_CERT_PATH when OS_CERT_TYPE is ROOT
 * (the settings the smart content component's client reads). A status of 400 or more fails the request, except 404 of a HEAD request (absent).
 */
package opensearch.client;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.entity.ContentType;
import org.apache.http.nio.entity.NStringEntity;
import org.apache.http.ssl.SSLContexts;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.ResponseException;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;

import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.shared.SharedObjects;

public class OpenSearchConnectionClient
{
    /**
     * The one client shared by every request of the process; it stays null until getClient
     * succeeds, so a failed build is tried again on the next call.
     */
    protected static RestClient s_restClient = null;

    /**
     * Synchronized so that callers racing on the first use build a single client; once built,
     * later changes to the settings are not read again.
     */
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
            // Blank pieces are dropped, so "a:9200,,b:9200," gives two hosts.
            String[] parts = Arrays.stream(hosts.split(",")).filter(part -> !part.isBlank()).toArray(String[]::new);
            HttpHost[] httpHosts = new HttpHost[parts.length];
            for (int i = 0; i < parts.length; i++)
            {
                // A piece must be exactly host and port: "es1:9200" splits into two, while "es1"
                // or a text with a second colon fails with csOSInvalidHostDetails.
                String[] hostPort = parts[i].trim().split(":");
                if (hostPort.length != 2)
                {
                    throw new ServiceException(LocaleUtils.encodeMessage("csOSInvalidHostDetails", null, parts[i]));
                }
                // A port that is not a number throws NumberFormatException out of getClient rather
                // than a ServiceException.
                httpHosts[i] = new HttpHost(hostPort[0], Integer.parseInt(hostPort[1]), scheme);
            }
            RestClientBuilder builder = RestClient.builder(httpHosts);
            String certPath = SharedObjects.getEnvironmentValue("OS_CERT_PATH");
            // Trust material is set only for https with a certificate path; otherwise no SSL
            // context is set here.
            if ("https".equals(scheme) && certPath != null && !certPath.isBlank())
            {
                SSLContext sslContext = loadTrustMaterial(SharedObjects.getEnvironmentValue("OS_CERT_TYPE"), certPath);
                builder.setHttpClientConfigCallback(httpClientBuilder -> httpClientBuilder.setSSLContext(sslContext));
            }
            s_restClient = builder.build();
        }
        return s_restClient;
    }

    /**
     * Builds an SSL context over an empty in-memory keystore that, only when certType is ROOT in
     * any case, gets every certificate of the file, named ca0, ca1 and so on. The file is opened
     * before the type is checked, so a missing file fails for any type, and every error comes back
     * as a ServiceException.
     */
    protected static SSLContext loadTrustMaterial(String certType, String certPath) throws ServiceException
    {
        try (InputStream certStream = Files.newInputStream(Paths.get(certPath)))
        {
            KeyStore keystore = KeyStore.getInstance("JKS");
            keystore.load(null);
            if ("ROOT".equalsIgnoreCase(certType))
            {
                int i = 0;
                for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(certStream))
                {
                    keystore.setCertificateEntry("ca" + i++, cert);
                }
            }
            return SSLContexts.custom().loadTrustMaterial(keystore, null).build();
        }
        catch (Exception e)
        {
            throw new ServiceException(e);
        }
    }

    public static OpenSearchResponse performRequest(OpenSearchRequest request) throws ServiceException
    {
        Request req = new Request(request.m_method, request.m_endpoint);
        if (request.m_body != null)
        {
            // Every body, ndjson included, is sent with the JSON content type.
            req.setEntity(new NStringEntity(request.m_body, ContentType.APPLICATION_JSON));
        }
        try
        {
            return new OpenSearchResponse(getClient().performRequest(req));
        }
        catch (ResponseException e)
        {
            // The low-level client reports an error status as ResponseException; only a HEAD
            // answered 404 is turned back into a response, which is how checkIfDocExists learns
            // that a document is absent instead of failing.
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
            // Any other error status, and a 404 whose body could not be read, fails the request.
            throw new ServiceException(e);
        }
        catch (IOException e)
        {
            // Transport failures such as a refused connection come here.
            throw new ServiceException(e);
        }
    }
}
