/*
 * Keeps one process-wide Elasticsearch low-level REST client in static fields and builds it from a
 * configured host list, credentials and an optional CA certificate file. init() reads these
 * settings either from a credential store or from environment values.
 * initSecureElasticSearchRestClient then parses the hosts, closes any earlier client and builds a
 * new one; in secured mode it also adds basic auth, TLS trust, timeouts and a node-failure
 * listener. The client is marked initialized only if a GET on the root endpoint succeeds. Both
 * performRequest overloads call init() before each request, so a closed or failed client is
 * rebuilt on demand; getElasticServerProperties uses them to put cluster stats into a binder.
 * closeElasticSearchRestClientConnection clears the flag so the next init() rebuilds from current
 * configuration.
 */
package zendatra.elasticsearch.client;

import zendatra.common.EnvUtils;
import zendatra.common.LocaleResources;
import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.StringUtils;
import zendatra.common.SystemUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.elasticsearch.ElasticSearchUtils;
import zendatra.elasticsearch.credstore.CredentialStoreHelper;
import zendatra.elasticsearch.search.ElasticSearchSearchUtils;
import zendatra.json.JsonUtils;
import zendatra.shared.SharedObjects;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.SSLContext;

import oracle.security.jps.service.credstore.PasswordCredential;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.nio.client.HttpAsyncClientBuilder;
import org.apache.http.nio.entity.NStringEntity;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Node;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;

/**
 * This class creates a connection with the Elasticsearch server
 * by using the configured connection strings and credentials.
 */

public class ElasticSearchConnectionClient
{
  /**
   * Name of the metadata Drs containing the Elastic server propreties 
   * fetched based on the cluster level stats.
   */
  public static final String ES_SERVER_PROPS_META = "ElasticServerPropertiesMeta";
  /**
   * Is restClient initialized.
   */
  private static boolean s_isInitialized = false;
  /**
   * Builder for RestClient.
   */
  private static RestClientBuilder s_restClientBuilder = null;
  /**
   * RestClient instance.
   */
  public static RestClient s_elasticSearchRestClient = null;

  /**
   * This method initializes the elastic search client.
   * @return Is the connection initialized
   */
  public static synchronized boolean init()
  {
    // Once initialized, this returns true at once without re-reading settings or contacting the
    // server; the liveness ping runs only when a client is being built.
    if (!s_isInitialized)
    {
      // The connection string should be in the format ip1:port1,ip2:port2
      String esConnectionStrings = SharedObjects.getEnvironmentValue(
          "ES_CONNECTION_STRINGS");

      // The certificate path always comes from the environment; only the source of its password
      // depends on the mode chosen below.
      String esCertPath = SharedObjects.getEnvironmentValue(
          "ES_SECURED_CERT_PATH");

      // These stay null when a credential entry is absent and are then passed on unchanged to the
      // builder.
      String username = null;
      String password = null;
      String esCertPass = null;

      // When hosted in an application server or outside a development 
      // environment, credentials are read from the credential store. 
      // Otherwise they are read from the environment configuration.
      if (EnvUtils.isHostedInAppServer()
          || !SystemUtils.m_isDevelopmentEnvironment)
      {
        // User credentials are stored using CSF APIs in application server.
        PasswordCredential userCred = 
            CredentialStoreHelper.readCredentialStore(
                "oracle.wsm.security", 
                "ES_CONN_CRED");

        // If no credential entry exists, username and password remain null and a secured client is
        // built with null basic-auth credentials.
        if (userCred != null)
        {
          username = userCred.getName();
          // getPassword yields a char array, copied into a String because
          // UsernamePasswordCredentials takes a String.
          password = new String(userCred.getPassword());
        }

        PasswordCredential trustStorePassCred = 
            CredentialStoreHelper.readCredentialStore(
                "oracle.wsm.security", 
                "ES_SECURED_CERT_CRED");

        if (trustStorePassCred != null)
        {
          esCertPass = new String(trustStorePassCred.getPassword());
        }
      }
      else
      {
        // Development path: plain environment values supply the username, password and truststore
        // password.
        username = SharedObjects.getEnvironmentValue(
            "ES_CONNECTION_USERNAME");
        password = SharedObjects.getEnvironmentValue(
            "ES_CONNECTION_PASSWORD");

        esCertPass = SharedObjects.getEnvironmentValue(
            "ES_SECURED_CERT_PASSWORD");
      }

      // The helper leaves s_isInitialized false on every failure path, so the next init() call,
      // including the one inside performRequest, tries again.
      if (!initSecureElasticSearchRestClient(esConnectionStrings, username, 
          password, esCertPath, esCertPass))
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Initializes the elastic search client with the given connection
   * details, if not already initialized.
   * @return Is the connection active.
   */
  public static synchronized boolean init(String esConnString, String esUsername, 
      String esPassword, String esCertPath, String esCertPassword)
  {
    // When already initialized, the arguments are ignored. Unlike the no-argument init, this
    // always ends with a live request, so it returns true only if the server answers now.
    if (!s_isInitialized)
    {
      if (!initSecureElasticSearchRestClient(esConnString, esUsername, 
          esPassword, esCertPath, esCertPassword))
      {
        return false;
      }
    }

    return isElasticSearchConnectionActive();
  }

  /**
   * Close the ES Connection.
   */
  public static void closeElasticSearchRestClientConnection()
  {
    // Nothing is closed unless both the flag and the client are set. If close throws, the flag
    // stays true and the reference is kept.
    if (s_isInitialized && null != s_elasticSearchRestClient)
    {
      try
      {
        s_elasticSearchRestClient.close();
        // Clearing the flag makes the next init() rebuild from current configuration; the refresh
        // callback depends on this by closing first and then calling init().
        s_isInitialized = false;
      }
      catch (IOException ioe)
      {
        Report.trace("elasticsearch", 
            "Exception while "
            + "closing Elasticsearch connection.", ioe);
      }
    }
  }

  /**
   * This method fetches the cluster stats from the elastic server and
   * adds them to the binder as a result set.
   * @param binder
   */
  public static void getElasticServerProperties(DataBinder binder)
  {
    Response response = null;
    try
    {
      // When no initialized client exists, the method returns without adding any result set to the
      // binder.
      if (s_isInitialized && s_elasticSearchRestClient != null)
      {
        // The human and pretty flags ask Elasticsearch for readable units and indented JSON in the
        // stats response.
        String endpoint = "/_cluster/stats?human&pretty";
        Map<String, String> param = new HashMap<String, String>();
        HttpEntity body = new NStringEntity("", ContentType.APPLICATION_JSON);
        response = performRequest("GET", 
            endpoint, param, body);

        // The whole body is read into memory as one string before parsing.
        String responseBody = EntityUtils.toString(response.getEntity());
        // The full body is parsed from offset 0 to its length, and the top-level JSON object is
        // expected to come back as a Map.
        Map<String, Object> responseParams = (Map<String, Object>) JsonUtils
            .createObject(responseBody.toCharArray(), new int[] {0}, 
                responseBody.length());
        DataResultSet esServerPropertyDRS = 
            ElasticSearchUtils.parseESResponseForProperties(responseParams);
        binder.addResultSet(ES_SERVER_PROPS_META, esServerPropertyDRS);
      }
    }
    catch (IOException ioe)
    {
      // Any IOException, including an error status reported by the REST client, is logged and the
      // binder is left unchanged.
      Report.error("elasticsearch", 
          "Exception while getting elastic server properties", ioe);
    }
  }

  /**
   * Initializes the restclient by authenticating against Elastic cluster.
   * @param esConnString
   * @param username
   * @param password
   * @param certPath
   * @param certPassword
   * @return Is elasticSearchRestClient initialized
   */
  private static boolean initSecureElasticSearchRestClient(
      String esConnString, String username, String password, 
      String certPath, String certPassword)
  {
    // Cleared first so that the early return and every exception path below report failure.
    s_isInitialized = false;

    Report.trace("elasticsearch", 
        "esConnStrings -> " + esConnString + "; username -> " + username 
            + "; certPath -> " + certPath, null);

    // With no connection string, this returns false without touching an existing client reference.
    if (null == esConnString || esConnString.isEmpty())
    {
      return s_isInitialized;
    }

    // Disables pooled ByteBuf.
    System.setProperty("io.netty.allocator.type", "unpooled");

    // Defaults to true. Secured mode means an https scheme on every host plus the auth, trust and
    // timeout callbacks.
    boolean isSecureElasticsearch = SharedObjects.getEnvValueAsBoolean(
        "ElasticsearchSecured", true);

    // In hosted mode elastic search should only be secured.
    if (EnvUtils.isHostedInAppServer())
    {
      isSecureElasticsearch = true;
    }

    try
    {
      // This can throw DataException for malformed entries or NumberFormatException for a bad
      // port; both are caught by the catch (Exception) at the end.
      HttpHost[] hosts = getElasticServerNodeHosts(esConnString, isSecureElasticsearch);

      // For example, a value of "," yields zero hosts after blank entries are removed, and that
      // case fails here.
      if (null == hosts || hosts.length < 1)
      {
        String msg = LocaleUtils.encodeMessage("csESInvalidHostDetails", null);
        throw new DataException(msg);
      }

      // Any previous client is closed before it is replaced; a close failure is only traced, and
      // the reference is dropped either way.
      if (null != s_elasticSearchRestClient)
      {
        try
        {
          s_elasticSearchRestClient.close();
        }
        catch (IOException ioe)
        {
          Report.trace("elasticsearch", 
              "Exception while "
              + "closing Elasticsearch connection.", ioe);
        }
        s_elasticSearchRestClient = null;
      }

      s_restClientBuilder = RestClient.builder(hosts);

      if (isSecureElasticsearch)
      {
        // The callback runs when build() creates the async HTTP client, and it captures this
        // method's parameters for that moment.
        s_restClientBuilder.setHttpClientConfigCallback(
                new RestClientBuilder.HttpClientConfigCallback() 
            {
          @Override
          public HttpAsyncClientBuilder customizeHttpClient(
              HttpAsyncClientBuilder httpClientBuilder) 
          {
            CredentialsProvider credentialsProvider =
                new BasicCredentialsProvider();
            // AuthScope.ANY sends the same credentials to every node in the host list.
            credentialsProvider.setCredentials(AuthScope.ANY,
                new UsernamePasswordCredentials(username, password));
            httpClientBuilder.setDefaultCredentialsProvider(
                credentialsProvider);

            // Without a certificate path, the client's default SSL context is kept.
            if (null != certPath && !certPath.trim().isEmpty())
            {
              try
              {
                // This returns null for an extension other than p12 or crt, and that null is
                // handed to loadTrustMaterial as is.
                KeyStore truststore = loadTrustMaterial(certPath,
                    certPassword);

                SSLContextBuilder sslContextBuilder = 
                    SSLContexts.custom().loadTrustMaterial(truststore, null);
                SSLContext sslContext = sslContextBuilder.build();
                httpClientBuilder.setSSLContext(sslContext);
              }
              catch (Exception ex)
              {
                // A trust failure is only logged. The builder continues, build() still succeeds,
                // and the later ping decides whether initialization counts.
                Report.error("elasticsearch", 
                    "Error while establishing trust.", null);
              }
            }

            // Hostname verification is set whether or not a custom truststore was loaded.
            httpClientBuilder.setSSLHostnameVerifier(
                new DefaultHostnameVerifier());

            return httpClientBuilder;
          }
        });

        s_restClientBuilder.setRequestConfigCallback(
            new RestClientBuilder.RequestConfigCallback() 
        {
          @Override
          public RequestConfig.Builder customizeRequestConfig(
              RequestConfig.Builder requestConfigBuilder) 
          {
            // Timeouts are in milliseconds. The defaults give 60000 ms (60 s) to connect and
            // 600000 ms (10 minutes) of socket inactivity.
            int connTimeOut = SharedObjects.getTypedEnvironmentInt(
                "ElasticsearchConnectionTimeOut", 60000,
                18, 18);
            int socketTimeOut = SharedObjects.getTypedEnvironmentInt(
                "ElasticsearchSocketTimeOut", 600000,
                18, 18);

            return requestConfigBuilder
                .setConnectTimeout(connTimeOut)
                .setSocketTimeout(socketTimeOut);
          }
        });

        // The REST client calls this when a node fails. It only logs the node name, host and port
        // and does not change s_isInitialized.
        s_restClientBuilder.setFailureListener(new RestClient.FailureListener() 
        {
          @Override
          public void onFailure(Node node)
          {
            Report.info("elasticsearch", 
                "Could not connect to the node. name -> " 
                    + node.getName() + " host -> " + node.getHost().getHostName() 
                    + " port -> " + node.getHost().getPort(), null);
          }
        });

        // build() triggers the callbacks above; the root-endpoint ping then decides the
        // initialized flag.
        s_elasticSearchRestClient = s_restClientBuilder.build();
        s_isInitialized = isElasticSearchConnectionActive();
      }
      else
      {
        // Unsecured mode uses plain http with no credentials, trust or timeout customization, so
        // library defaults apply.
        s_elasticSearchRestClient = s_restClientBuilder.build();
        s_isInitialized = isElasticSearchConnectionActive();
      }
    }
    catch (Exception ex)
    {
      Report.error("elasticsearch", 
          "Error while creating connection with Elasticsearch", ex);
    }

    if (s_isInitialized)
    {
      Report.trace("elasticsearch", 
          "Initialized connection with Elasticsearch server.", null);
    }
    else
    {
      Report.trace("elasticsearch", 
          "Could not initialize connection with Elasticsearch server.", null);
    }

    return s_isInitialized;
  }

  /**
   * Parses the comma separated connection strings into hosts, skipping empty entries.
   * @param esConnStrings
   * @param isSecureElasticsearch whether the hosts use https
   * @return ESNodeHosts
   * @throws DataException
   */
  private static HttpHost[] getElasticServerNodeHosts(String esConnStrings,
      boolean isSecureElasticsearch) throws DataException
  {
    // Example: "es1:9200, ,es2:9201" becomes ["es1:9200", "es2:9201"] once the blank entry is
    // removed.
    Vector<String> connStrings = StringUtils.parseArray(esConnStrings, ',', '^');
    connStrings.removeIf(connString -> null == connString || connString.trim().isEmpty());
    // The array is sized after blanks are removed, so it has no null slots.
    HttpHost[] hosts = new HttpHost[connStrings.size()];

    for (int i = 0; i < connStrings.size(); ++i)
    {
      String connString = connStrings.get(i);

      // "es1:9200" splits into ["es1", "9200"]. Entries such as "es1" or "a:b:c" give the wrong
      // count and fail.
      String[] connDetails = connString.split(":");

      // The format of one connection string should be like this ip:port.
      if (connDetails.length != 2)
      {
        String msg = LocaleUtils.encodeMessage("csESInvalidHostDetails", null,
            connDetails);
        Report.error("elasticsearch", msg, null);
        throw new DataException(msg);
      }

      String hostname = connDetails[0];
      // A non-numeric port throws NumberFormatException rather than DataException; the caller's
      // catch (Exception) handles it.
      Integer port = Integer.parseInt(connDetails[1]);

      if (null == hostname || null == port)
      {
        String msg = LocaleUtils.encodeMessage("csESInvalidHostDetails", null, 
            hostname + ":" + port);
        Report.error("elasticsearch", msg, null);
        throw new DataException(msg);
      }

      HttpHost host = null;
      // One scheme, chosen by the secured flag, applies to every host.
      if (isSecureElasticsearch)
      {
        host = new HttpHost(hostname, port, "https");
      }
      else
      {
        host = new HttpHost(hostname, port, "http");
      }

      hosts[i] = host;
    }
    return hosts;
  }

  /**
   * All the certificates trusted by the truststore
   * will be considered trust worthy.
   * @param esCertPath 
   * @param esCertPassword 
   * @return The truststore, or null if the certificate format is unknown.
   */
  private static KeyStore loadTrustMaterial(String esCertPath,
      String esCertPassword) throws DataException
  {
    // Only extensions equal to p12 or crt, ignoring case, select a loader. Any other extension
    // leaves the truststore null.
    String certExt = ElasticSearchSearchUtils.getFileExtension(esCertPath);
    KeyStore truststore = null;

    if ("p12".equalsIgnoreCase(
        certExt))
    {
      truststore = loadP12TrustStore(esCertPath, esCertPassword);
    }
    else if ("crt".equalsIgnoreCase(
        certExt))
    {
      truststore = loadCrtTrustStore(esCertPath);
    }

    return truststore;
  }

  /**
   * Opens the PKCS#12 file at the given path and loads it with the password. Any failure,
   * including a missing file or a wrong password, is wrapped in a DataException.
   */
  private static KeyStore loadP12TrustStore(String certpath, String certPassword)
      throws DataException
  {
    if (Report.m_verbose)
    {
      Report.trace("elasticsearch", 
          "Enter loadP12TrustStore-> certpath" + certpath, null);
    }

    KeyStore truststore = null;

    try
    {
      final Path trustStorePath = Paths.get(certpath);
      truststore = KeyStore.getInstance("pkcs12");
      try (InputStream is = Files.newInputStream(trustStorePath)) 
      {
        // A null password is turned into an empty char array rather than passed through as null.
        truststore.load(is, (certPassword == null) ? "".toCharArray() 
            : certPassword.toCharArray());
      }

      Report.trace("elasticsearch", 
          "End loadP12TrustStore", null);

      return truststore;
    }
    catch (Exception ex)
    {
      throw new DataException("Exception while loading truststore when CA "
          + "certificate is available in a PKCS#12 keystore.", ex);
    }
  }

  /**
   * Creates a truststore containing the PEM encoded CA certificate.
   * @param certpath
   * @return Return Key Store.
   */
  private static KeyStore loadCrtTrustStore(String certpath) 
      throws DataException
  {
    if (Report.m_verbose)
    {
      Report.trace("elasticsearch", 
          "Enter loadCrtTrustStore-> certpath" + certpath, null);
    }

    KeyStore truststore = null;
    try
    {
      final Path caCertificatePath = Paths.get(certpath);
      Certificate trustedCa = null;

      // A single X.509 certificate is read from the file; only the first certificate the stream
      // yields is used.
      CertificateFactory factory = CertificateFactory.getInstance("X.509");
      try (InputStream is = Files.newInputStream(caCertificatePath))
      {
        trustedCa = factory.generateCertificate(is);
      }

      truststore = KeyStore.getInstance("pkcs12");
      // load(null, null) initializes an empty in-memory keystore. Without it, setCertificateEntry
      // would throw because the keystore is uninitialized.
      truststore.load(null, null);
      // The CA is stored as a trusted certificate entry under the alias "ca", so the store holds
      // exactly one trust anchor.
      truststore.setCertificateEntry("ca", trustedCa);
      Report.trace("elasticsearch", 
          "End loadCrtTrustStore", null);

      return truststore;
    }
    catch (Exception ex)
    {
      throw new DataException("Exception while loading truststore "
          + "when CA certificate is available as a PEM encoded file.", ex);
    }
  }

  /**
   * isElasticSearchConnectionActive.
   * @return Whether the elastic server responds to a request.
   */
  private static boolean isElasticSearchConnectionActive()
  {
    try
    {
      // This returns false when no client has been built; a closed client that is still referenced
      // is pinged like any other.
      if (s_elasticSearchRestClient == null)
      {
        return false;
      }

      String endpoint = "/";
      Map<String, String> param = new HashMap<String, String>();
      HttpEntity body = new NStringEntity("", ContentType.APPLICATION_JSON);

      Request request = new Request("GET",
          endpoint);
      request.addParameters(param);
      request.setEntity(body);
      // An error status surfaces as an IOException and yields false. The response body is never
      // read.
      s_elasticSearchRestClient.performRequest(request);

      return true;
    }
    catch (IOException ioe)
    {
      Report.trace("elasticsearch", 
          "Exception while trying to communicate with elastic server", ioe);
    }
    return false;
  }

  /**
   * Sends a request to the elastic server and waits for the response.
   * @param method
   * @param endpoint
   * @param param
   * @param body
   * @return The response from the elastic server.
   */
  public static Response performRequest(String method,
      String endpoint, Map<String, String> param, HttpEntity body)
      throws IOException
  {
    Request request = null;

    // init() runs before every request. It is a cheap flag check once initialized; otherwise it
    // attempts a full rebuild under the class lock.
    init();
    request = new Request(method, endpoint);
    request.addParameters(param);
    request.setEntity(body);

    // Reached when no client reference exists after init(); the caller gets a localized
    // IOException instead of a NullPointerException.
    if (s_elasticSearchRestClient == null)
    {
      throw new IOException(LocaleResources.localizeMessage(
          "!csESConnectionClientNotInitialized", null));
    }

    // This blocks until the response arrives. Error statuses come back as IOExceptions from the
    // REST client.
    return s_elasticSearchRestClient.performRequest(request);
  }

  /**
   * Sends a request to the elastic server and waits for the response.
   * @param method
   * @param endpoint
   * @return The response from the elastic server.
   */
  public static Response performRequest(String method,
      String endpoint) throws IOException
  {
    Request request = null;

    // Same flow as the four-argument overload, except the request carries no query parameters and
    // no body.
    init();
    request = new Request(method, endpoint);

    if (s_elasticSearchRestClient == null)
    {
      throw new IOException(LocaleResources.localizeMessage(
          "!csESConnectionClientNotInitialized", null));
    }

    return s_elasticSearchRestClient.performRequest(request);
  }

  /**
   * Returns a fixed release-information string; the argument is not used.
   */
  public static Object idcVersionInfo(Object arg)
  {
    return "releaseInfo=dev,releaseRevision=$Rev: 171288 $";
  }
}
