/*
 * Builds one process-wide Jersey REST client for an OpenSearch cluster and sends JSON requests
 * through it. init gathers connection strings, credentials and certificate settings, from
 * environment values or the credential store. initSecureOpenSearchRestClient then parses the
 * hosts, loads a PEM certificate and optional private key into an in-memory keystore, builds an
 * SSL context and client, and probes the first host with GET /. The static client, host and
 * initialized fields are shared by every caller. performRequestEx calls init first, so each
 * request family connects lazily, and close clears the flag so that a later init builds the client
 * again.
 */
package com.oracle.smartcontent.opensearch.client;

import com.oracle.smartcontent.opensearch.OpenSearchUtils;
import com.oracle.smartcontent.opensearch.credstore.CredentialStoreHelper;

import zendatra.common.EnvUtils;
import zendatra.common.LocaleResources;
import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.StringUtils;
import zendatra.common.SystemUtils;
import zendatra.data.DataException;
import zendatra.shared.SharedObjects;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.bind.DatatypeConverter;

import oracle.security.jps.service.credstore.PasswordCredential;

import org.apache.http.HttpHost;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.JerseyClient;
import org.glassfish.jersey.client.JerseyClientBuilder;
import org.glassfish.jersey.client.JerseyInvocation;
import org.glassfish.jersey.client.JerseyWebTarget;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;

public class OpenSearchConnectionClient {
	/**
	 * Created only in the secured branch when a certificate path is given; close shuts it down but
	 * keeps the reference.
	 */
	public static JerseyClient client;
	/**
	 * Set to the first parsed node; the probe and every request go to this host alone.
	 */
	public static HttpHost host;
	/**
	 * Becomes true only after a successful probe. It stops init from rebuilding, and it is cleared
	 * by close and at the start of each build.
	 */
	public static boolean initialized = false;
	
    public static final String OPENSEARCH_SERVER_PROPS_META = "OpenSearchServerPropertiesMeta"; 
    
	
	// API that does initialization of OpenSearch client with env values.
	 public static boolean init() {
		 
			// Does nothing once initialized and then returns true without probing again. In the
			// app server, or outside a development environment, credentials come from the
			// oracle.wsm.security credential store; otherwise they come from environment values.
			if (!initialized) {
				String connStrings = SharedObjects.getEnvironmentValue("OS_CONNECTION_STRINGS");
				String certType = SharedObjects.getEnvironmentValue("OS_CERT_TYPE");
				String certPath = SharedObjects.getEnvironmentValue("OS_CERT_PATH");
				String certKeyPath = SharedObjects.getEnvironmentValue("OS_CERT_KEY_PATH");
		
				// Empty by default, so if OS_CERT_CRED is absent and a key path is set,
				// loadKeyStore reads the key as unencrypted.
				String certKeyPassword = "";
				String username = null;
				String password = null;

				if (EnvUtils.isHostedInAppServer() || !SystemUtils.m_isDevelopmentEnvironment) {
		
					// A missing OS_CONN_CRED entry leaves username null, and basic authentication
					// is then not registered.
					PasswordCredential userCred = CredentialStoreHelper.readCredentialStore("oracle.wsm.security", "OS_CONN_CRED");
					if (userCred != null) {
						username = userCred.getName();
						password = new String(userCred.getPassword());
					}
		
					PasswordCredential certKey = CredentialStoreHelper.readCredentialStore("oracle.wsm.security", "OS_CERT_CRED");
					if (certKey != null) {
						certKeyPassword = new String(certKey.getPassword());
					}
				}
				else {
					username = SharedObjects.getEnvironmentValue("OS_CONNECTION_USERNAME");
					password = SharedObjects.getEnvironmentValue("OS_CONNECTION_PASSWORD");
					certKeyPassword = SharedObjects.getEnvironmentValue("OS_CERT_KEY_PASSWORD");
				}
		
				if (!initSecureOpenSearchRestClient(connStrings, username, password, certType, certPath, certKeyPath, certKeyPassword)) {
					return false;
				}
			}
	
				return true;
			 
	 }
	 
	 // API that does initialization of OpenSearch client with provided values.
	 public static boolean init(String connStrings, String username, String password, String certType,
			 		String certPath, String certKeyPath, String certKeyPassword) {
		 
			// When already initialized, the supplied values are ignored. This overload still ends
			// with a fresh probe, so its result reflects whether the server answers now.
			if (!initialized) {

				if (!initSecureOpenSearchRestClient(connStrings, username, password, certType, certPath, certKeyPath, certKeyPassword)) {
					return false;
				}
			}
	
			return isOpenSearchConnectionActive();
	 }
	 
	 public static void close() {
		 
		// Only a client that passed the probe is closed and marked uninitialized; a client whose
		// probe failed is left as it is.
		if (initialized && client != null) {
			client.close();
			initialized = false;
		}  
	 }
	 
	 
	 private static boolean initSecureOpenSearchRestClient(String connStrings, String username, String password, String certType, 
				String certPath, String certKeyPath, String certKeyPassword) {

			// Cleared first so that a failure anywhere below leaves the client reported as not
			// initialized.
			initialized = false;
			
			// Passwords are left out of this trace; the username and paths are logged.
			Report.trace("smartcontent","ConnStrings -> " + connStrings 
					+ "; username -> " + username 
					+ "; certPath -> " + certPath 
					+"; certKeyPath -> " + certKeyPath, null);


			// With null or empty connection strings nothing is attempted and the method returns
			// false.
			if (connStrings != null && !connStrings.isEmpty()) {
				
				// Sets a JVM-wide system property, so it applies to every Netty user in the
				// process, not just this client.
				System.setProperty("io.netty.allocator.type", "unpooled");
				
				// Defaults to secured when OpenSearchSecured is unset, and is forced to secured in
				// the app server whatever the setting says.
				boolean isSecureOpenSearch = SharedObjects.getEnvValueAsBoolean("OpenSearchSecured", true);
				if (EnvUtils.isHostedInAppServer()) {
					isSecureOpenSearch = true;
				}
					
				
		        try {

		        	HttpHost[] hosts = getOpenSearchServerNodeHosts(connStrings);
		    		// An empty or all-blank connection string gives a zero-length array and is
		    		// rejected here as invalid host details.
		    		if (hosts == null || hosts.length < 1) {
		    			String msg = LocaleUtils.encodeMessage("csOSInvalidHostDetails", null);
		    			throw new DataException(msg);
		    		}

		    		// Only the first node is used; for example "n1:9200,n2:9201" targets n1:9200.
		    		host = hosts[0];
		    		 
		            if (isSecureOpenSearch) {

		            	HttpAuthenticationFeature authFeature = null;
		            	// Basic authentication is added only for a non-blank username; it is
		            	// registered after the client is built.
		            	if (username != null && !username.trim().isEmpty()) {
			            	authFeature = HttpAuthenticationFeature
						                .basicBuilder()
						                .credentials(username, password)
						                .build();
		            	}
			            
		        		// With no certificate path no client is created in this call, so unless an
		        		// earlier client exists the probe sees null and initialization fails.
		        		if (certPath != null && !certPath.trim().isEmpty()) {
		        		
				            try {
	
				        	    // The keystore is passed only as trust material with a null trust
				        	    // strategy, and no key material is loaded into the SSL context.
				        	    KeyStore keystore = loadkeyStore(certType, certPath, certKeyPath, certKeyPassword);
	
				        	    SSLContextBuilder sslContextBuilder = SSLContexts
				        	        .custom()
				        	        .loadTrustMaterial(keystore, null);
				        	        
				        	    SSLContext sslContext = sslContextBuilder.build();
	
				        	    // Connect and read timeouts are each 60000 ms, so a stalled server
				        	    // can hold a request for up to a minute at each stage.
				        	    JerseyClientBuilder clientBuilder = new JerseyClientBuilder()
				        	            .property(ClientProperties.CONNECT_TIMEOUT, 60000)
				        	            .property(ClientProperties.READ_TIMEOUT, 60000)
				        	            .hostnameVerifier((hostName, sslSession) -> { return true; });
	
				        	   client = clientBuilder.sslContext(sslContext).build();
	
				        	   if (authFeature != null) {
				        		   client.register(authFeature);
				        	   }
						      
				            }  
				            catch(Exception ex) {
					        	// A trust setup failure is logged without its exception and does
					        	// not stop the method; the probe below then decides the result.
					        	Report.error("smartcontent", "Error while establishing trust.", null);
				            }
		        		}
		            }
		            
		    	    // A non-2xx answer leaves initialized false, and so does an exception from the
		    	    // probe, which lands in the catch below.
		    	    initialized = isOpenSearchConnectionActive();
		            
		        } 
		        catch(Exception ex) {
		        	
		        	Report.error("smartcontent", "Error while creating connection with OpenSearch", ex);
		        }

				if (initialized) {
					Report.trace("smartcontent", "Initialized connection with OpenSearch server.", null);
				}
				else {
					Report.trace("smartcontent", "Could not initialize connection with OpenSearch server.", null);
				}

			} 
	
			return initialized;
		}



		private static HttpHost[] getOpenSearchServerNodeHosts(String connStrings) throws DataException {
		
			boolean isSecureOpenSearch = SharedObjects.getEnvValueAsBoolean("OpenSearchSecured", true);
			
			Vector<String> connStringsArr = StringUtils.parseArray(connStrings, ',', '^');
			// Null or blank entries are dropped before the array is sized, so no slot stays null.
			connStringsArr.removeIf(connString -> connString == null || connString.trim().isEmpty());

			HttpHost[] hosts = new HttpHost[connStringsArr.size()];
			
			for (int i = 0; i < connStringsArr.size(); i++) {

				String connString = connStringsArr.get(i);
				
				String[] connDetails = connString.split(":");
				
				if (connDetails.length != 2) {
					String msg = LocaleUtils.encodeMessage("csOSInvalidHostDetails", null, connDetails);
					Report.error("smartcontent", msg, null);
					throw new DataException(msg);
				}
				
		        String hostname = connDetails[0]; 
		        // A non-numeric port throws NumberFormatException instead of DataException, and
		        // the caller's catch-all logs it.
		        Integer port = Integer.parseInt(connDetails[1]); 
		        
		        if (hostname == null || port == null) {
					String msg = LocaleUtils.encodeMessage("csOSInvalidHostDetails", null, hostname+":"+port);
					Report.error("smartcontent", msg, null);
					throw new DataException(msg);
		        }

    			HttpHost host = null;
		        if (isSecureOpenSearch) {
		        	host = new HttpHost(hostname, port, "https");
		        }
		        else {
		        	host = new HttpHost(hostname, port, "http");
		        }
		        hosts[i] = host;
			}
			
			return hosts;
		}
		
	
	/**
	 * Accepts only a file whose extension is pem, in any case; any other file fails before it is
	 * read.
	 */
	private static KeyStore loadkeyStore(String certType, String certPath, String certKeyPath, String certKeyPassword) throws DataException {
		
		String certExt = OpenSearchUtils.getFileExtension(certPath);
		if (!"pem".equalsIgnoreCase(certExt)) {
			String msg = LocaleUtils.encodeMessage("csOSInvalidCertificate", null, null);
			Report.error("smartcontent", msg, null);
			throw new DataException(msg);
		}
		
		return loadKeyStore(certType, certPath, certKeyPath, certKeyPassword);
	}

	
	private static KeyStore loadKeyStore(String certType, String certPath, String certKeyPath, String password) throws DataException {
		   
		   if (Report.m_verbose) {
			   Report.trace("smartcontent", "Enter loadKeyStore-> certType -> " + certType 
					   + " certpath -> " + certPath +"; certKeyPath -> " + certKeyPath , null);
		   }
		   
			try {
				// Parses every certificate in the file, so a PEM bundle yields one array element
				// per certificate.
				X509Certificate[] cert = createCertificates(certPath);
	
				KeyStore keystore = KeyStore.getInstance("JKS");
				// load(null) initializes an empty in-memory JKS store; a KeyStore must be loaded
				// before entries can be added.
				keystore.load(null);
				
				// Trusted entries ca0, ca1 and so on are added only for type ROOT. For any other
				// type the certificates serve only as the key entry's chain, and with no key path
				// the store is returned empty.
				if ("ROOT".equalsIgnoreCase(certType)) {
					for(int i=0; i<cert.length; i++) {
						Report.trace("smartcontent", "Adding to Keystore CA cert -> " + i, null);
						keystore.setCertificateEntry("ca"+i, cert[i]);
					}
				} 

				if (certKeyPath != null && !certKeyPath.trim().isEmpty()) {
			    	File certificateKey = new File(certKeyPath);
					
					PrivateKey key = null;
					// A non-empty password selects the encrypted PKCS#8 reader; otherwise the key
					// must be unencrypted and the entry is stored with an empty password.
					if (password != null && !password.isEmpty()) {
						key = createEncryptedPrivateKey(certificateKey, password);
					}
					else {
						password = "";
						key = createPrivateKey(certificateKey);
					}
					
	                // The alias is the key file's name, and the whole certificate array becomes
	                // the key's chain.
	                keystore.setKeyEntry(certificateKey.getName(), key, password.toCharArray(), cert);
				}
				return keystore;
			}
			catch(Exception ex) {
				// Every failure is wrapped here, so callers see only DataException with the
				// original cause attached.
				throw new DataException("Exception loading KeyStore.", ex);
			}
	   }

	private static PrivateKey createPrivateKey(File certificateKey) throws Exception {
		
		// read key file into a string
        BufferedReader r = new BufferedReader(new FileReader(certificateKey));
        String s = r.readLine();
        // The first line must contain BEGIN PRIVATE KEY, so a "BEGIN RSA PRIVATE KEY" file is
        // rejected.
        if (s == null || !s.contains("BEGIN PRIVATE KEY")) {
            r.close();
            throw new IllegalArgumentException("No PRIVATE KEY found");
        }
        StringBuilder b = new StringBuilder();
        // Resetting s keeps the header out of the buffer; body lines are appended until the END
        // marker or the end of the file.
        s = "";
        while (s != null) {
            if (s.contains("END PRIVATE KEY")) {
                break;
            }
            b.append(s);
            s = r.readLine();
        }
        r.close();
        
		String base64String = b.toString();
		// decode base64 string to binary
		byte[] bytes = DatatypeConverter.parseBase64Binary(base64String);
        // The decoded bytes must be an unencrypted PKCS#8 RSA key; a key of another algorithm
        // fails in the RSA key factory.
        return generatePrivateKeyFromDER(bytes);
	}
	
	private static PrivateKey createEncryptedPrivateKey(File certificateKey, String password) throws Exception {
		
		// read key file into a string
        BufferedReader r = new BufferedReader(new FileReader(certificateKey));
        String s = r.readLine();
        // The first line must be the encrypted PKCS#8 header; the body is gathered the same way as
        // in createPrivateKey.
        if (s == null || !s.contains("BEGIN ENCRYPTED PRIVATE KEY")) {
            r.close();
            throw new IllegalArgumentException("No ENCRYPTED PRIVATE KEY found.");
        }
        StringBuilder b = new StringBuilder();
        s = "";
        while (s != null) {
            if (s.contains("END ENCRYPTED PRIVATE KEY")) {
                break;
            }
            b.append(s);
            s = r.readLine();
        }
        r.close();
        
		String base64String = b.toString();
		// decode base64 string to binary
		byte[] bytes = DatatypeConverter.parseBase64Binary(base64String);
		return generatePrivateKeyFromDER(bytes, password);
	}
 	
	private static X509Certificate[] createCertificates(String certPath) throws Exception {
		
	      InputStream certstream = null; 
	      X509Certificate[] certs = null;
	      
	      try {
		      // CertificateFactory reads the whole file, which may hold several concatenated
		      // certificates; the stream is closed in finally even if parsing fails.
		      byte[] certBytes = Files.readAllBytes(Paths.get(certPath));
		      certstream = new ByteArrayInputStream(certBytes);
		      
	    	  CertificateFactory certFactory =  CertificateFactory.getInstance("X.509");
	    	  certs = certFactory.generateCertificates(certstream).toArray(new X509Certificate[0]);
	      }
	      finally {
		      if (certstream != null) {
		    	  certstream.close();
		      }
	      }
	      
          return certs;
	}
	
	private static X509Certificate[] createCertificates(File certificate) throws Exception {

        List<X509Certificate> result = new ArrayList<X509Certificate>();
 
        BufferedReader r = new BufferedReader(new FileReader(certificate));
        String s = r.readLine();
        if (s == null || !s.contains("BEGIN CERTIFICATE")) {
            r.close();
            throw new IllegalArgumentException("No CERTIFICATE found");
        }
        StringBuilder b = new StringBuilder();
        while (s != null) {
            if (s.contains("END CERTIFICATE")) {
                String base64String = b.toString();
        		// decode base64 string to binary
        		byte[] bytes = DatatypeConverter.parseBase64Binary(base64String);
        		X509Certificate cert = generateCertificateFromDER(bytes);
        		
        		result.add(cert);
                b = new StringBuilder();
            } 
            else {
            	if (!s.startsWith("----")) {
            		b.append(s);
            	} 
            }
            s = r.readLine();
        }
        
        r.close();

        return result.toArray(new X509Certificate[result.size()]);
    }
	
	private static RSAPrivateKey generatePrivateKeyFromDER(byte[] keyBytes) throws InvalidKeySpecException, NoSuchAlgorithmException {
	    PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
	    KeyFactory factory = KeyFactory.getInstance("RSA");
	    return (RSAPrivateKey) factory.generatePrivate(spec);
	    
	}

	private static RSAPrivateKey generatePrivateKeyFromDER(byte[] keyBytes, String password) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException {
		
	    PBEKeySpec pbeSpec = new PBEKeySpec(password.toCharArray());
	    
	    EncryptedPrivateKeyInfo pkinfo = new EncryptedPrivateKeyInfo(keyBytes);
	    // The PBE algorithm named inside the encrypted blob derives the secret from the password,
	    // and the actual decryption happens in getKeySpec.
	    SecretKeyFactory skf = SecretKeyFactory.getInstance(pkinfo.getAlgName());
	    Key secret = skf.generateSecret(pbeSpec);
	    
	    PKCS8EncodedKeySpec keySpec = pkinfo.getKeySpec(secret);
	    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
	    
	    return (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
	}
	
	private static X509Certificate generateCertificateFromDER(byte[] certBytes) throws CertificateException {
	    CertificateFactory factory = CertificateFactory.getInstance("X.509");
	    return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certBytes));
	}

	 	 
	 private static boolean isOpenSearchConnectionActive() {
		 boolean isConnectionActive = false;

		 if (client != null) {
		        // Sends GET / to the first host and treats any 2xx status as alive; a transport
		        // error is thrown to the caller instead of returning false.
		        Response response = client.target(host.toURI())
		                .path("/")
		                .request(MediaType.APPLICATION_JSON_TYPE)
		                .get();

	           if (response.getStatusInfo().getFamily() == Response.Status.Family.SUCCESSFUL) {
					isConnectionActive = true;
			   }
		 }
		 
		 return isConnectionActive;
	 }

	 
	// API that helps to connect to OpenSearch server and perform operations using REST methods like GET, POST,
	// PUT, DELETE etc. 
	public static JsonObject performRequest(String method, String endpoint) throws ServiceException {
		// The overloads fill the missing query parameters or body with null and delegate to the
		// four-argument form.
		return performRequest(method, endpoint, null, null); 
	}

	public static JsonObject performRequest(String method, String endpoint, Map<String, String> params) throws ServiceException {
		return performRequest(method, endpoint, params, null);
	}	

	public static JsonObject performRequest(String method, String endpoint, String body) throws ServiceException {
		return performRequest(method, endpoint, null, body);
	}	

	public static JsonObject performRequest(String method, String endpoint, Map<String, String> params, String body) throws ServiceException
	{
		Response response = performRequestEx(method, endpoint, params, body);

		JsonObject jsonObject = null;
		try {
			// The body is parsed whatever the status, so a JSON error reply from the server is
			// returned rather than thrown. A body that is not a JSON object, or a null response
			// from an unhandled method, becomes a ServiceException.
			StringReader stringReader = new StringReader(response.readEntity(String.class));
			JsonReader jsonReader = Json.createReader(stringReader);		
			jsonObject = jsonReader.readObject();
		} catch (Exception e) {
			throw new ServiceException(e);
		}

 		response.close();
		return jsonObject;
	}
	
	
	// API helps to connect to OpenSearch server and perform operations using REST methods like GET, POST,
	// PUT, DELETE etc. 
	public static String performRequestGetEntity(String method, String endpoint) throws ServiceException {
		return performRequestGetEntity(method, endpoint, null, null);
	}

	
	public static String performRequestGetEntity(String method, String endpoint, Map<String, String> params) throws ServiceException {
		return performRequestGetEntity(method, endpoint, params, null);
	}	

	
	public static String performRequestGetEntity(String method, String endpoint, String body) throws ServiceException {
		return performRequestGetEntity(method, endpoint, null, body);
	}	

	
	public static String performRequestGetEntity(String method, String endpoint, Map<String, String> params, String body) throws ServiceException
	{
		Response response = performRequestEx(method, endpoint, params, body);
		// Returns the raw body text with no JSON parsing; the method must be one of the verbs
		// handled in performRequestEx.
		String responseEntity = response.readEntity(String.class).toString();

		response.close();
		return responseEntity;
	}
	

	// API helps to connect to OpenSearch server and perform operations using REST methods like GET, POST,
	// PUT, DELETE etc. 
	public static int performRequestGetStatus(String method, String endpoint) throws ServiceException {
		return performRequestGetStatus(method, endpoint, null, null);
	}

	
	public static int performRequestGetStatus(String method, String endpoint, Map<String, String> params) throws ServiceException {
		return performRequestGetStatus(method, endpoint, params, null);
	}	

	public static int performRequestGetStatus(String method, String endpoint, String body) throws ServiceException {
		return performRequestGetStatus(method, endpoint, null, body);
	}	

	public static int performRequestGetStatus(String method, String endpoint, Map<String, String> params, String body) throws ServiceException {
		Response response = performRequestEx(method, endpoint, params, body);
		// The body is ignored and only the HTTP status code is returned.
		return response.getStatus();
	}
	
	// Helper API to connect to OpenSearch server and perform operations using REST methods.
	private static Response performRequestEx(String method, String endpoint, Map<String, String> params, String body)
			throws ServiceException
	{
		// Initialize client if not already done.
		init();
		
		// init does nothing once connected, so a failed setup is retried on every request; if it
		// still fails, this throws before any network call.
		if (!initialized || client == null) {
			throw new ServiceException(LocaleResources.localizeMessage("!csOSConnectionClientNotInitialized", null));
		}
		
		// Each call builds a fresh target from the shared client for the first host, then adds the
		// endpoint path and one query parameter per map entry.
		JerseyWebTarget target = client.target(host.toURI());
		
		Response response = null;
		
		target = target.path(endpoint);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				target = target.queryParam(entry.getKey(), entry.getValue());
			}
		}
		
		JerseyInvocation.Builder builder = target.request(MediaType.APPLICATION_JSON_TYPE);

		// Method names match case-sensitively; anything other than GET, PUT, POST, DELETE or HEAD
		// leaves the response null and returns it.
		switch (method) {
		case "GET" :
			response = builder.get();
			break;
		case "PUT" :
			// A null body is sent as a JSON entity with null content rather than as a request with
			// no entity.
			response = builder.put(body == null ? Entity.json(null) : Entity.json(body));
			break;
		case "POST" :
			response = builder.post(body == null ? Entity.json(null) : Entity.json(body));
			break;
		case "DELETE" :
			response = builder.delete();
			break;
		case "HEAD" :
			response = builder.head();
			break;

		default: break;
		}
		
		
		return response;
	}

	 public static Object idcVersionInfo(Object obj) {
			return "releaseInfo=dev,releaseRevision=$Rev: 172926 $";
	 }
}
