/*
 * Opens HttpURLConnection objects under one of four proxy modes and reads their responses back as
 * streams or strings. getUrlConnection picks the mode: the JVM default, a forced direct
 * connection, a per-connection HTTP proxy, or a JVM-wide mode that installs the nested proxy
 * selector and, when credentials are given, the nested authenticator as process defaults. That
 * install is guarded by a shared lock object so it happens once. The selector keeps per-host sets
 * that move hosts off the proxy after connection failures and cache non-proxy pattern results. The
 * response helpers trigger the request through getResponseCode and pick either the success body or
 * the error body.
 */
package zendatra.server.libserver.util;

import zendatra.server.libserver.util.log.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 *
 * HTTP client using  JDK java.net.HttpURLConnection api
 *
 */
public class HttpURLConnectionClient
{
	// define logger for use in this class
	private static Logger log = Logger.getLogger(HttpURLConnectionClient.class.getName(), "libraryserverutils");
	
	
	/**
	 * Proxy modes for getUrlConnection. A null mode behaves as SYSTEM_DEFAULT. SIMPLE_HTTP_PROXY
	 * and JVM_WIDE_TEST_PROXY need a proxyHost entry; without one they fall back to the default
	 * with a warning.
	 */
	public enum CONNECTION_PROXY {SYSTEM_DEFAULT, DIRECT_NO_PROXY, SIMPLE_HTTP_PROXY, JVM_WIDE_TEST_PROXY}
	
	/**
	 * Keys read from the proxyOptions map. Host, nonProxyHosts, username and password values are
	 * cast to String and the port to Integer, so values of other types raise ClassCastException.
	 */
	public static final String PROXY_HOST_MAP_KEY                 = "proxyHost";
	public static final String PROXY_PORT_MAP_KEY                 = "proxyPort";
	public static final String PROXY_NONPROXYHOSTS_MAP_KEY        = "nonProxyHosts";
	public static final String PROXY_USERNAME_MAP_KEY             = "proxyUsername";
	public static final String PROXY_PASSWORD_MAP_KEY             = "proxyPassword";
	public static final String PROXY_REALM_MAP_KEY                = "proxyRealm";
	
	/**
	 * Get url connection with flexible configurations
	 *
	 * @param url
	 * @param connProxy
	 * @param proxyOptions
	 * @return
	 * @throws IOException
	 */
	public static HttpURLConnection getUrlConnection(URL url, CONNECTION_PROXY connProxy, Map<String, Object> proxyOptions)
		throws IOException
	{
		final String proxyHost = (proxyOptions != null) ? (String)proxyOptions.get(PROXY_HOST_MAP_KEY) : null;
		final Integer proxy_port = (proxyOptions != null) ? (Integer)proxyOptions.get(PROXY_PORT_MAP_KEY) : null;
		// Missing, zero or negative ports become 80. For example, a port of -1 or no entry yields
		// 80, while 8080 is kept.
		final Integer proxyPort = (proxy_port != null) && (proxy_port > 0) ? proxy_port : 80;

		HttpURLConnection uc = null;
		// With no mode or SYSTEM_DEFAULT, openConnection consults whatever ProxySelector is
		// currently the JVM default. That may be a selector installed earlier by the JVM-wide
		// branch.
		if ((connProxy == null) || (connProxy.equals(CONNECTION_PROXY.SYSTEM_DEFAULT)))
		{
			uc = (HttpURLConnection) url.openConnection();
		}
		else if (connProxy.equals(CONNECTION_PROXY.DIRECT_NO_PROXY))
		{
			// no proxy should be used
			uc = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);

		}
		else if (connProxy.equals(CONNECTION_PROXY.SIMPLE_HTTP_PROXY) && (proxyHost != null))
		{
			// custom proxy should be used
			final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
			// This Proxy applies to this one connection only. It leaves the JVM default selector
			// and authenticator untouched, and no credentials are attached here.
			uc = (HttpURLConnection) url.openConnection(proxy);
		}
		else if (connProxy.equals(CONNECTION_PROXY.JVM_WIDE_TEST_PROXY) && (proxyHost != null))
		{
			// A non-null proxyHost implies proxyOptions was non-null, which is why these further
			// keys are read without a null check.
			final String nonProxyHosts = (String)proxyOptions.get(PROXY_NONPROXYHOSTS_MAP_KEY);
			final String proxyUsername = (String)proxyOptions.get(PROXY_USERNAME_MAP_KEY);
			final String proxyPassword = (String)proxyOptions.get(PROXY_PASSWORD_MAP_KEY);


			// assume that this test proxy should be set as VM default... I.e. any exisitng non-URLConnectionProxySelector related default selector instances should be supplanted by this

			// first check if a URLConnectionProxySelector has already been set up ... we do not want to re-initialize it or re-add the corresponding authenticator each time we are called
			// ... assumes that once set up, the proxy selector is not replaced and that that authenticator is not replaced... also assumes that we are using a Simple TestProxy, or that proxy creds are identical
			ProxySelector selector = ProxySelector.getDefault();
			// The unlocked check lets calls made after installation skip the lock. The second
			// check inside the lock stops two threads from both wrapping the default and stacking
			// two selectors.
			if ( (selector == null) || !(selector instanceof URLConnectionProxySelector) )
			{
				synchronized (SYNCHRONIZER)
				{
					// check again
					selector = ProxySelector.getDefault();
					if ( (selector == null) || !(selector instanceof URLConnectionProxySelector) )
					{
						// The previous default, possibly null, becomes the delegate that the new
						// selector falls back to for non-HTTP schemes and for hosts that have
						// failed once.
						selector = new URLConnectionProxySelector(selector, proxyHost, proxyPort, nonProxyHosts);
						if ((proxyUsername != null) && (proxyPassword != null) )
						{
							// The current default authenticator is read by reflection. If it
							// cannot be read, null comes back and the new authenticator is built
							// with no delegate.
							Authenticator authenticator = URLConnectionProxyAuthenticator.getExistingSystemDefaultAuthenticator();
							if ( (authenticator == null) || !(authenticator instanceof URLConnectionProxyAuthenticator) )
							{
								authenticator = new URLConnectionProxyAuthenticator(authenticator, proxyHost, proxyPort, proxyUsername, proxyPassword.toCharArray());
								// The authenticator is installed before the selector is published,
								// so a connection that picks up the new selector already finds the
								// credentials in place.
								Authenticator.setDefault(authenticator);
							}
						}

						// this should be set if it wasn't set, it should be a URLConnectionProxySelector,
						// and the "existing"/encapsulated proxy selector should already be set to the pre-existing default
						ProxySelector.setDefault(selector);
					}
				}
			}

			// use VM default selection, which will either delegate to existing default selector, or use our proxy, depending on selection profile...
			uc = (HttpURLConnection) url.openConnection();
		}
		else
		{
			// Reached only when SIMPLE_HTTP_PROXY or JVM_WIDE_TEST_PROXY is given without a
			// proxyHost. The connection then uses the JVM default selector, exactly as
			// SYSTEM_DEFAULT does.
			log.warning(connProxy + " option specified, but " + PROXY_HOST_MAP_KEY + " value not provided; Reverting to system default proxy.");
			uc = (HttpURLConnection) url.openConnection();
		}

		// The connection is returned unconnected, so callers can still set the method, headers and
		// timeouts before the request is sent.
		return uc;
	}

	/**
	 * Get response stream from http url connection
	 * performed a wrap to the InputStream to make it support mark feature
	 *
	 * @param uc
	 * @return
	 * @throws IOException
	 */
	public static InputStream getResposeStream(HttpURLConnection uc)
		throws IOException
	{
		InputStream is = null;
		// getResponseCode sends the request and reads the status line if that has not happened
		// yet. Any request settings must therefore be made before this call.
		final int statusCode = uc.getResponseCode();
		// Codes below 400, including 3xx, read the normal body. 4xx and 5xx read the error body
		// instead, because getInputStream throws for those codes.
		if (statusCode < 400)
		{
			is = uc.getInputStream();
		}
		else
		{
			// getErrorStream returns null when the server sent no error body, so an empty byte
			// stream is used and callers never receive null.
			final InputStream ein = uc.getErrorStream();
			is = ( ein != null) ? ein : new ByteArrayInputStream(new byte[0]);
		}

		// wrap the returned inputStream to support mark feature
		if (!is.markSupported())
		{
			is = new BufferedInputStream(is);
		}

		// The caller owns the returned stream and must close it.
		return is;
	}

	/**
	 * Get response stream from http url connection and return it as string using UTF-8 as default charset
	 *
	 * @param uc
	 * @return
	 * @throws IOException
	 */
	public static String getResponseStreamAsString(HttpURLConnection uc)
		throws IOException
	{
		// Delegates with UTF-8. Error bodies are returned as strings the same way, so callers must
		// check the response code to tell success from failure.
		return getResponseStreamAsString(uc, "UTF-8");
	}

	/**
	 * Get response stream from http url connection and return it as string
	 *
	 * @param uc
	 * @param charsetName
	 * @return
	 * @throws IOException
	 */
	public static String getResponseStreamAsString(HttpURLConnection uc, final String charsetName)
		throws IOException
	{

		// The output buffer starts at 8192 bytes and grows as needed, so the whole body, whatever
		// its size, is held in memory.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
		final byte[] buffer = new byte[8192];
		int count = 0;
		InputStream is = null;

		try
		{
			is = getResposeStream(uc);

			// read returns -1 only at end of stream, and a count of 0 writes nothing, so the loop
			// copies exactly the bytes received.
			while ((count = is.read(buffer)) != -1)
			{
				baos.write(buffer, 0, count);
			}
		}
		finally
		{
			try
			{
				// If getResposeStream threw, the stream variable is still null. close then throws
				// NullPointerException, which the catch swallows so the original exception
				// propagates.
				is.close();
			}
			catch (final Exception e)
			{
				// do nothing
			}
		}

		// convert byte array output stream to string
		// Bytes are decoded only after the whole body is read, so multibyte characters split
		// across two 8192-byte reads stay intact. An unknown charset name throws
		// UnsupportedEncodingException.
		return baos.toString(charsetName);

	}

	/**
	 * A simple ProxySelector for URLConnection's to set an HTTP proxy for initial connections by default, and to stop using it thereafter upon a connectFailed response.
	 * Pre-excludes given non-proxy-hosts pattern as well.
	 * i.e. In the scenario that a proxy is configured, but not needed for an HTTP host, the first attempt to connect to that host will attempt to leverage the
	 * configured proxy.  On the first connection failure to the given host(URI), the host will no longer use the configured proxy, and the failure will be re-thrown
	 * to the URLConnection handler - so there may still be failures for hosts which actually need a proxy... After this the host will subsequently be
	 * delegated to the existing default selector, or configured in no-proxy/direct-connect mode.
	 *
	 * This is intended to be used for VM-wide default proxy settings, and therefore delegates to a provided existing default selector for all other hosts for which we are not explicitly configured.
	 *
	 */
	public static class URLConnectionProxySelector extends ProxySelector
	{
		/**
		 * Delegate for non-HTTP schemes and for hosts past their first failure. When it is null,
		 * those cases get NO_PROXY.
		 */
		private final ProxySelector m_defaultProxySelector;
		private final String m_nonProxyHostsPattern;
		/**
		 * True only for a non-null, non-empty nonProxyHosts string. When false, every HTTP host
		 * without failures gets the proxy and the two cache sets stay empty.
		 */
		private final boolean m_nonProxyHostsInUse;
		/**
		 * Caches the pattern decision per lower-cased host, split into excluded and applicable, so
		 * the regex runs about once per host. These sets are only ever added to.
		 */
		private final ConcurrentSkipListSet<String> m_proxyExcludedHosts = new ConcurrentSkipListSet<>();
		private final ConcurrentSkipListSet<String> m_proxyApplicableHosts = new ConcurrentSkipListSet<>();
		/**
		 * Failure bookkeeping fed by connectFailed: a host enters the first set on its first HTTP
		 * failure and the second set on its next one, and neither is cleared. Concurrent sets let
		 * select and connectFailed run from many connection threads without locking.
		 */
		private final ConcurrentSkipListSet<String> m_hostsWithInitialConnectFailure = new ConcurrentSkipListSet<>();
		private final ConcurrentSkipListSet<String> m_hostsWithMultipleConnectFailure = new ConcurrentSkipListSet<>();
		private final Proxy m_httpProxy;

		/**
		 * Configured proxy host/port and credentials will be in use directly unless a nonProxyHosts pattern is provided.
		 *
		 * @param proxySelector - if provided, this is the encapsulated "existing" default proxy selector that should be used for hosts that are not configured in this class.  If not provided, "NO_PROXY" will be used.
		 * @param proxyHost
		 * @param proxyPort
		 * @param nonProxyHosts
		 */
		public URLConnectionProxySelector(ProxySelector proxySelector, String proxyHost, int proxyPort, String nonProxyHosts)
		{
			m_defaultProxySelector = proxySelector;
			// createUnresolved defers name lookup of the proxy host to connection time, so an
			// unknown host name does not fail construction.
			m_httpProxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxyHost,  proxyPort));
			if (log.isDebug())
			{
				log.debug(String.format("proxy: %s:%d", proxyHost, proxyPort));
			}

			m_nonProxyHostsInUse = ((nonProxyHosts != null) && (nonProxyHosts.length() > 0));
			if (m_nonProxyHostsInUse)
			{
				// Lower-casing the pattern pairs with the lower-cased hosts in select, making
				// exclusion case-insensitive.
				final String nonProxyHostsLower = nonProxyHosts.toLowerCase();
				// convert nonProxyHosts format to regext pattern format
				final StringBuilder sb = new StringBuilder();
				// Translates the nonProxyHosts syntax to a regex: '*' becomes '.*', '.' is
				// escaped, and every other character passes through. That includes '|', which then
				// acts as regex alternation. For example, localhost|*.example.com becomes
				// localhost|.*\.example\.com.
				for (int i = 0; i < nonProxyHostsLower.length(); i++)
				{
					final char ch = nonProxyHostsLower.charAt(i);
					switch(ch)
					{
					case '*':
						sb.append(".*");
						break;

					case '.':
						sb.append("\\.");
						break;

					default:
						sb.append(ch);
						break;
					}
				}
				m_nonProxyHostsPattern = sb.toString();
				if (log.isDebug())
				{
					log.debug(String.format("non-proxy hosts regex pattern: %s", m_nonProxyHostsPattern));
				}
			}
			else
			{
				m_nonProxyHostsPattern = null;
			}
		}
		
		/**
		 * Returns a single-element list for every valid URI. Non-HTTP schemes and failed hosts
		 * take the fallback path. All other hosts get either the fixed proxy or, when a pattern is
		 * set, the cached or freshly computed pattern decision.
		 */
		public List<Proxy> select(URI uri)
		{
			if (uri == null)
			{
				throw new IllegalArgumentException("URI can't be null.");
			}
	
			String protocol = uri.getScheme();
			String host = uri.getHost();
			if (host == null)
			{
				// getHost is null when URI cannot parse the authority as a server host, for
				// example a name with an underscore, so the host is cut from the raw authority
				// instead.
				host = getHostFromAuthority(uri);
			}
			if ((protocol == null) || (host == null))
			{
				throw new IllegalArgumentException("protocol = " + protocol + " host = " + host);
			}
			// Lower-casing makes every set lookup and the pattern match case-insensitive.
			final String hostLower = host.toLowerCase();
		
			final boolean isHTTP = ("http".equalsIgnoreCase(protocol)) || ("https".equalsIgnoreCase(protocol));

			// drop back to default proxy selection configuration for any non http(s) protocol methods as well as for hosts which have had a prior failure.
			if ( !isHTTP || m_hostsWithInitialConnectFailure.contains(hostLower) ) 
			{
				// Example: after one failure on an HTTP host with a delegate present, the delegate
				// decides. After a second failure, or when no delegate exists, NO_PROXY is
				// returned. Non-HTTP schemes go to the delegate whenever one exists, regardless of
				// failures.
				if ( (m_defaultProxySelector != null) && (!isHTTP || !m_hostsWithMultipleConnectFailure.contains(hostLower)) )
				{
					if (isHTTP && log.isDebug())
					{
						log.debug(String.format("reverted to default proxy selector for host: %s", hostLower));
					}
					return m_defaultProxySelector.select(uri);
				}
				else
				{
					if (isHTTP && log.isDebug())
					{
						log.debug(String.format("reverted to no-proxy for host: %s", hostLower));
					}
					return Collections.singletonList(Proxy.NO_PROXY);
				}
			}

			Proxy proxy = null;
			if ( !m_nonProxyHostsInUse )
			{
				if (log.isDebug())
				{
					log.debug(String.format("static - proxy for host: %s", hostLower));
				}
				proxy = m_httpProxy;
			}
			else
			{
				// first check if we've cached this host as one that it should be applied to
				if ( m_proxyApplicableHosts.contains(hostLower) )
				{
					if (log.isDebug())
					{
						log.debug(String.format("cached - proxy for host: %s", hostLower));
					}
					proxy = m_httpProxy;
				}
				else
				{
					// check if we've already cached this host as one that it should not applied to
					if ( m_proxyExcludedHosts.contains(hostLower) )
					{
						if (log.isDebug())
						{
							log.debug(String.format("cached - no-proxy for host: %s", hostLower));
						}
						proxy = Proxy.NO_PROXY;
					}
					else
					{
						// this is a new host not seen yet
						final boolean excluded = hostLower.matches(m_nonProxyHostsPattern);
						// matches requires the whole host to fit the pattern. With
						// localhost|.*\.example\.com, a.example.com is excluded but example.com
						// itself still gets the proxy.
						if (excluded)
						{
							if (log.isDebug())
							{
								log.debug(String.format("no-proxy for host: %s", hostLower));
							}
							// Two threads meeting a new host at once may both run the match and
							// add the same host; the set keeps one copy and the decision is the
							// same either way.
							m_proxyExcludedHosts.add(hostLower);
							proxy = Proxy.NO_PROXY;
						}
						else
						{
							if (log.isDebug())
							{
								log.debug(String.format("proxy for host: %s", hostLower));
							}
							m_proxyApplicableHosts.add(hostLower);
							proxy = m_httpProxy;
						}
					}
				}
			}
			return Collections.singletonList(proxy);
		}

		/**
		 * For the first connection failure to a given host, that host will be re-delegated to the encapsulated existing
		 * default ProxySelector if one exists, otherwise it will be forced to no-proxy mode.
		 * For a second connection failure to a given host, the host is forced to no-proxy mode.
		 */
		public void connectFailed(URI uri, SocketAddress sa,
    		IOException ioe) 
    	{
			// Null arguments are rejected before any bookkeeping is done.
			if (uri == null || sa == null || ioe == null) 
			{    
				throw new IllegalArgumentException("Arguments can't be null.");
			}
			
			final String protocol = uri.getScheme();
			String host = uri.getHost();
			if (host == null)
			{
				host = getHostFromAuthority(uri);
			}

			final String hostLower = host.toLowerCase();
			final boolean isHTTP = ("http".equalsIgnoreCase(protocol)) || ("https".equalsIgnoreCase(protocol));
			// Non-HTTP failures are not recorded, because select already sends those schemes to
			// the delegate or to NO_PROXY.
			if (isHTTP)
			{
				// Stop applying the configured proxy to the host after an initial connection failure,
				// and fall back to no-proxy/direct connection after a repeated failure.
				log.warning(String.format("connection failure to host %s leveraging proxy %s : %s", hostLower, sa.toString(), ioe.getMessage()), ioe);

				// At most two failures are tracked. The first adds the host to the initial set and
				// the second to the multiple set; later failures change nothing. Since no host is
				// removed, a failed host never returns to the configured proxy while this selector
				// is installed.
				if ( !m_hostsWithInitialConnectFailure.contains(hostLower) )
				{
					m_hostsWithInitialConnectFailure.add(hostLower);
				}
				else if ( !m_hostsWithMultipleConnectFailure.contains(hostLower) )
				{
					m_hostsWithMultipleConnectFailure.add(hostLower);
				}
			}
		}

		/**
		 * Strips user info up to '@' and everything from the last ':', so user@host:8080 gives
		 * host and plain host stays host. A null authority yields null.
		 */
		private String getHostFromAuthority(URI uri) 
		{
			String host = null;
			String auth = uri.getAuthority();
			if (auth != null)
			{
				int i = auth.indexOf('@');
				if (i >= 0) 
				{
					auth = auth.substring(i+1);
				}
				i = auth.lastIndexOf(':');
				if (i >= 0) 
				{
					auth = auth.substring(0, i);
				}
				host = auth;
			}
			return host;
		}
	};

	/**
	 * Simple Authenticator class for configuring a particular given user credentials or defer to any provided/existing Java Authenticator.
	 *
	 * Proxy authentication requests from the configured proxy host and port are answered with the configured credentials.  For any other
	 * request, if a prior Authenticator existed, the getPasswordAuthentication method of that existing Authenticator is invoked
	 * using reflection; otherwise the default Authenticator behaviour applies.
	 */
	public static class URLConnectionProxyAuthenticator extends Authenticator
	{
		/**
		 * Delegate and its reflected getPasswordAuthentication method. Both stay null when the
		 * method cannot be found, and requests that do not match the proxy host and port then go to
		 * Authenticator's own implementation.
		 */
		Authenticator existingAuthenticator = null;
		Method getPasswordAuthenticationMethod = null;
		String proxyHost;
		int proxyPort;
		String proxyUsername;
		char[] proxyPassword;

		public URLConnectionProxyAuthenticator(Authenticator existingAuthenticator, String proxyHost, int proxyPort, String proxyUsername, char[] proxyPassword)
		{
			if (existingAuthenticator != null)
			{
				try
				{
					Class<? extends Authenticator> authClass = existingAuthenticator.getClass();
					// getDeclaredMethod only sees methods declared on the exact runtime class. A
					// method inherited from a superclass is not found, so the delegate is dropped
					// and the error is logged.
					getPasswordAuthenticationMethod = authClass.getDeclaredMethod("getPasswordAuthentication");
					getPasswordAuthenticationMethod.setAccessible(true);
					this.existingAuthenticator = existingAuthenticator;
				}
				catch(NoSuchMethodException | RuntimeException e)
				{
					log.error("Could not obtain getPasswordAuthentication method from existing authenticator " + existingAuthenticator.toString(), e);
				}
			}
			this.proxyHost = proxyHost;
			this.proxyPort = proxyPort;
			this.proxyUsername = proxyUsername;
			this.proxyPassword = proxyPassword;
		}

		public PasswordAuthentication getPasswordAuthentication()
		{
			// The requestor type, host and port are compared, so only a PROXY request from the
			// configured proxy host and port gets the configured credentials.
			if ( (getRequestorType() == RequestorType.PROXY) && (getRequestingPort() == proxyPort) && proxyHost.equalsIgnoreCase(getRequestingHost()) )
			{
				return new PasswordAuthentication(proxyUsername, proxyPassword);
			}
			else if (existingAuthenticator != null && getPasswordAuthenticationMethod != null)
			{
				try
				{
					return (PasswordAuthentication) getPasswordAuthenticationMethod.invoke(existingAuthenticator);
				}
				catch(IllegalAccessException | InvocationTargetException e)
				{
					// Reflection failures are logged and fall through to the superclass call
					// below.
					log.error("Could not invoke getPasswordAuthentication method using reflection on existing authenticator " + existingAuthenticator.toString(), e);
				}
			}
			// Authenticator's own implementation returns null, which leaves the request without
			// credentials.
			return super.getPasswordAuthentication();
		}

		/**
		 * Reads the JVM's current default authenticator from Authenticator's private static field.
		 * On failure it logs and returns null, which getUrlConnection treats the same as having no
		 * existing authenticator.
		 */
		public static Authenticator getExistingSystemDefaultAuthenticator()
		{
			Authenticator authenticator = null;

			try
			{
				// get Java reflection private field object
				final Field field = Authenticator.class.getDeclaredField("theAuthenticator");
				// Set it's accessibility
				field.setAccessible(true);
				// Get the value
				authenticator = (Authenticator) field.get(null);
			}
			catch(NoSuchFieldException | IllegalAccessException | RuntimeException e)
			{
				log.error("Could not obtain existing system default authenticator using reflection", e);
			}

			return authenticator;
		}

	}


	/**
	 * Lock shared by every call in the JVM-wide branch, so the selector and authenticator are
	 * installed by one thread at a time.
	 */
	private static final Object SYNCHRONIZER = new Object();

} // end of class
