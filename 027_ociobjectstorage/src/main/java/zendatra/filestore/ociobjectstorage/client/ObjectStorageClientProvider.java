/*
 * Builds and caches OCI Object Storage clients. getClient either builds a fresh client on every
 * call or returns one shared client per identifier from a lazily created concurrent map, building
 * it under a lock on first use. flushClientFromCache drops a cached client so the next call
 * rebuilds it from current settings. A build starts from the default client configuration plus a
 * wiring map of region, compartment and credential settings, then picks an authentication
 * strategy. It creates either a user API key provider, taking the private key from the CSF
 * credential store when one is there, or an instance principals provider that uses the metadata
 * service. The provider, region and configuration then go into ObjectStorageClientImpl.
 */
package zendatra.filestore.ociobjectstorage.client;

import zendatra.common.NumberUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.server.identity.idcs.csf.IDCSIntegrationCSFManager;
import zendatra.filestore.ociobjectstorage.ObjectStorageConstants;
import zendatra.filestore.ociobjectstorage.client.util.ObjectStorageClientConstructionUtils;
import zendatra.server.libserver.util.HttpURLConnectionClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.objectstorage.api.bmcauth.auth.AuthenticationDetailsProvider;
import oracle.objectstorage.api.bmcauth.s2s.ip.S2SInstancePrincipalsAuthenticationProvider;
import oracle.objectstorage.api.bmcauth.v1.SimpleAuthenticationDetailsProvider;
import oracle.security.jps.service.credstore.PasswordCredential;

public class ObjectStorageClientProvider implements ObjectStorageConstants
{
    /**
     * Used by both the no-argument getClient and flushClientFromCache, so the two act on the same
     * cache entry.
     */
    private static final String DEFAULT_CLIENT = "DefaultOCIObjectStorageClient";

    /**
     * Guards creation of the map and the check-then-build of a client, so two threads asking for
     * the same identifier build it only once.
     */
    private static final Object SYNCHRONIZER = new Object();

    private static volatile Map<String, ObjectStorageClient> m_sessionMap = null;

    public static ObjectStorageClient getClient() throws DataException, ServiceException {
        return getClient(DEFAULT_CLIENT, true, null);
    }

    public static ObjectStorageClient getClient(String clientIdentifier, boolean useCache,
                                                ObjectStorageClientConstructionUtils.ObjectStorageWiringMap overrideWiringMap) throws DataException, ServiceException {
        ObjectStorageClient client = null;
        // Without the cache, each call builds a new client that is never stored, so later calls do
        // not see it.
        if (useCache == false)
        {
            client = __internalGetClient(overrideWiringMap);
        }
        else
        {
            if (m_sessionMap == null)
            {
                // Double-checked, so only callers that find no map take the lock, and only the
                // first of them creates it.
                synchronized (SYNCHRONIZER)
                {
                    if (m_sessionMap == null)
                    {
                        m_sessionMap = new ConcurrentHashMap<String, ObjectStorageClient>();
                    }
                }
            }

            // Check the cache, then our session map and return the client if exists
            client = m_sessionMap.get(clientIdentifier);

            // If our client is null, get a new client
            if (client == null)
            {
                // put the client in the cache to reuse in same session
                synchronized (SYNCHRONIZER)
                {
                    // Looked up again under the lock, because another thread may have built and
                    // stored the client between the first check and taking the lock.
                    client = m_sessionMap.get(clientIdentifier);
                    if(client == null)
                    {
                        // overrideWiringMap is used only when a client is actually built. Once an
                        // identifier is cached, later calls get that client whatever wiring map
                        // they pass. If the build throws, nothing is stored and the next call
                        // tries again.
                        client = __internalGetClient(overrideWiringMap);
                        m_sessionMap.put(clientIdentifier, client);
                    }
                }
            }
        }

        return client;
    }

    public static void flushClientFromCache()
    {
        flushClientFromCache(DEFAULT_CLIENT);
    }

    public static void flushClientFromCache(String clientIdentifier)
    {
        if (m_sessionMap != null)
        {
            // Removal only affects later getClient calls, which then build a new client.
            // References already returned are not touched.
            if (m_sessionMap.containsKey(clientIdentifier) == true)
            {
                synchronized (SYNCHRONIZER)
                {
                    Report.trace("ociobjectstorage", "Flushing cached Object Storage Client: " + clientIdentifier, null);
                    m_sessionMap.remove(clientIdentifier);
                }
            }
        }
    }

    private static ObjectStorageClient __internalGetClient(ObjectStorageClientConstructionUtils.ObjectStorageWiringMap overrideWiringMap) throws DataException, ServiceException
    {
        ObjectStorageClientConfig config = ObjectStorageClientConstructionUtils.createObjectStorageClientConfigFromDefaults();

        // setup the wiring map
        ObjectStorageClientConstructionUtils.ObjectStorageWiringMap wiringMap =
                (overrideWiringMap == null) ? ObjectStorageClientConstructionUtils.populateObjectStorageWiringMap(null) : overrideWiringMap;
        // Region and compartment are checked for every strategy before any credentials are looked
        // at.
        wiringMap.validateRegionNameProvided();
        wiringMap.validateCompartmentOCIDProvided();
        // Set mandatory compartmentId on config object
        config.setCompartmentId(wiringMap.getCompartmentOCID());

        // A non-empty strategy name in the wiring map wins and must match an
        // AuthenticationStrategy constant exactly, because Enum.valueOf throws
        // IllegalArgumentException otherwise. If the name is empty, the static default is used.
        ObjectStorageClientConfig.AuthenticationStrategy authenticationStrategy =
                (wiringMap.hasNonEmptyAuthStrategy()) ?
                        ObjectStorageClientConfig.AuthenticationStrategy.valueOf(wiringMap.getAuthStrategy()) : ObjectStorageClientConstructionUtils.s_authenticationStrategy;
        config.setAuthenticationStrategy(authenticationStrategy);

        Object auth = null;
        if (authenticationStrategy.isUserKey())
        {
            wiringMap.validateTenancyOCIDProvided();
            wiringMap.validateUserOCIDProvided();
            wiringMap.validatePublicKeyFingerprintProvided();

            String privateKey = null;
            String privateKeyFilePath = null;
            String privateKeyPassphrase = null;

            // A key from the CSF store takes precedence over the wiring map. In that case the
            // passphrase also comes only from CSF, and the wiring map's path and passphrase are
            // not read.
            PasswordCredential privateKeyCredential = IDCSIntegrationCSFManager.getCSFCredential("OCIObjectStoragePrivateKey");
            if (privateKeyCredential != null)
            {
                // getPassword returns a char array, and String.valueOf turns it into the key text.
                privateKey = String.valueOf(privateKeyCredential.getPassword());
            }
            if (privateKey != null)
            {
                // Retrieve the private key passphrase from the CSF Wallet
                PasswordCredential privateKeyPassPhraseCredential = IDCSIntegrationCSFManager.getCSFCredential("OCIObjectStoragePrivateKeyPassphrase");
                String passphrase = privateKeyPassPhraseCredential == null ? null : String.valueOf(privateKeyPassPhraseCredential.getPassword());
                if (passphrase != null)
                {
                    privateKeyPassphrase = passphrase;
                }
            }
            else
            {
                // Retrieve the private key path and passphrase from the wiring map
                privateKeyFilePath = wiringMap.getPrivateKeyPath();
                // Only in this branch do the key file path and passphrase come from the wiring
                // map.
                privateKeyPassphrase = wiringMap.getPrivateKeyPassphrase();
            }

            // Reached only when CSF holds no key and the wiring map gives no path, since one of
            // the two must supply the key.
            if (privateKey == null && privateKeyFilePath == null)
            {
                throw new ServiceException("!csUndefinedKeyOrKeyPath");
            }

            try
            {
                Report.trace("ociobjectstorage", "WiringMap tenantId is " + wiringMap.getTenancyOCID(), null);
                Report.trace("ociobjectstorage", "WiringMap userId is " + wiringMap.getUserOCID(), null);
                Report.trace("ociobjectstorage", "WiringMap fingerprint is " + wiringMap.getPublicKeyFingerprint(), null);
                Report.trace("ociobjectstorage", "WiringMap privateKeyFilePath is " + privateKeyFilePath, null);
                // The key and passphrase are traced only as set or not set, never by value.
                Report.trace("ociobjectstorage", "WiringMap privateKey is " + (privateKey == null ? "not set" : "set"), null);
                Report.trace("ociobjectstorage", "WiringMap privateKeyPassphrase is " + (privateKeyPassphrase == null ? "not set" : "set"), null);
                Report.trace("ociobjectstorage", "WiringMap regionName is " + wiringMap.getRegionName(), null);

                // Following the branches above, exactly one of privateKeyPEMContents and
                // privateKeyFile is non-null here.
                auth = SimpleAuthenticationDetailsProvider
                        .builder()
                        .tenantId(wiringMap.getTenancyOCID())
                        .userId(wiringMap.getUserOCID())
                        .fingerprint(wiringMap.getPublicKeyFingerprint())
                        .privateKeyPEMContents(privateKey)
                        .privateKeyFile(privateKeyFilePath)
                        .privateKeyPassphrase(privateKeyPassphrase).build();
            }
            catch (Exception e)
            {
                // Any builder failure is rethrown as DataException with the cause attached.
                String message = "OCI Object Storage Auth Provider could not be created ";
                throw new DataException(message, e);
            }
        }
        else if (authenticationStrategy.isS2S())
        {
            // Read S2S Credential Source tunable, which dictates how we instantiate our resource principal credential provider (for OCI Compute)
            ObjectStorageConstants.S2SCredentialSource s2sCredentialDataSource =
                    (wiringMap.hasS2SCredentialSource() && wiringMap.hasAuthStrategy()) ?
                            ObjectStorageConstants.S2SCredentialSource.fromVerboseName(wiringMap.getS2SCredentialSource()) :
                            OBJECTSTORAGE_S2S_DEFAULT_CREDENTIAL_SOURCE;

            // Only the metadata service credential source is supported
            if (s2sCredentialDataSource.isPodMap() || s2sCredentialDataSource.isServiceMap() || !s2sCredentialDataSource.isMetadataService())
            {
                // The credential source is taken from the wiring map only when the map also has an
                // auth strategy; otherwise the default applies. Whatever results must be the
                // metadata service, or the build stops here with the source's constant name in
                // brackets.
                String message = "OCI Object Storage S2S Credential Source mechanism used by service is unavailable [" + s2sCredentialDataSource.name() + "]";
                throw new DataException(message);
            }

            HttpURLConnectionClient.CONNECTION_PROXY proxyType = null;
            Map<String,Object> proxyOptions = null;
            // A proxy is used only when both host and port are given. An unparseable port becomes
            // -1 through parseInteger's default. Without a proxy, the type and options stay null.
            if (wiringMap.hasS2SMetadataServiceHttpProxyPort() && wiringMap.hasS2SMetadataServiceHttpProxyHost())
            {
                int s2sMetadataServiceHttpProxyPort = NumberUtils.parseInteger(wiringMap.getS2SMetadataServiceHttpProxyPort(), -1);

                proxyOptions = new HashMap<String, Object>();
                proxyOptions.put("proxyHost", wiringMap.getS2SMetadataServiceHttpProxyHost());
                proxyOptions.put("proxyPort", s2sMetadataServiceHttpProxyPort);
                proxyType = HttpURLConnectionClient.CONNECTION_PROXY.SIMPLE_HTTP_PROXY;
            }

            // Build the instance principals provider using the metadata service
            try
            {
                // Null when the wiring map has no v2 setting. Otherwise the value is parsed with
                // Boolean.valueOf, so any text other than "true" (ignoring case) gives false.
                Boolean useIMDSv2 = wiringMap.hasS2SMetadataServiceIsV2() ? Boolean.valueOf(wiringMap.getS2SMetadataServiceIsV2()).booleanValue() : null;

                // The URL stream handlers come from the client config, and the base URL and
                // namespace come straight from the wiring map. A build failure is rethrown as
                // DataException below.
                auth = S2SInstancePrincipalsAuthenticationProvider
                        .builder()
                        .urlStreamHandlers(config.getHttpUrlHandler(), config.getHttpsUrlHandler())
                        .metadataServiceProxyOptions(proxyType, proxyOptions)
                        .metadataServiceBaseUrl(wiringMap.getS2SMetadataServiceBaseUrl())
                        .useIMDSv2(useIMDSv2)
                        .namespace(wiringMap.getS2SNamespace())
                        .sessionKeySize(2048)
                        .build();
            }
            catch (Exception e)
            {
                String message = "OCI Object Storage Auth Provider (based on metadata service instance principals lookup) could not be created";
                throw new DataException(message, e);
            }
        }

        // Traces configuration values and OCIDs only; no key material appears in this message.
        Report.trace("ociobjectstorage",
                     String.format("Creating ObjectStorageClient instance using config options: \n\t[auth type : %s]\n\t[auth region : %s]\n\t[tenancy OCID : %s]\n\t[compartment OCID : %s]\n\t[temp object expirations seconds : %d]\n\t[temp extension limit : %d]\n\t[max retry count get/put : %d/%d]\n\t[max retry time seconds get/put : %d/%d]\n\t[core/max pool size : %d/%d]\n\t[max queue capacity : %d]\n\t[max queue attempts : %d]\n\t[upload/download/delete max threads : %d/%d/%d]",
                                   config.getAuthenticationStrategy().name(),
                                   wiringMap.getRegionName(),
                                   wiringMap.getTenancyOCID(),
                                   wiringMap.getCompartmentOCID(),
                                   config.getTemporaryObjectExpirationSeconds(),
                                   config.getTemporaryObjectExpirationExtensionLimit(),
                                   config.getMaxRestApiRetriesHeadGet(),
                                   config.getMaxRestApiRetriesPutPost(),
                                   config.getMaxRestApiRetryElapsedTimeHeadGet(),
                                   config.getMaxRestApiRetryElapsedTimePutPost(),
                                   config.getCorePoolSize(),
                                   config.getMaximumPoolSize(),
                                   config.getQueueMaximumCapacity(),
                                   config.getMaximumAttemptsToQueueTask(),
                                   config.getMaxThreadsPerUpload(),
                                   config.getMaxThreadsPerDownload(),
                                   config.getMaxThreadsPerDelete()
                                   ), null);

        // When the strategy is neither user key nor S2S, auth is still null at this cast.
        return new ObjectStorageClientImpl((AuthenticationDetailsProvider) auth, wiringMap.getRegionName(), config, OCI_CLIENT_THREAD_NAME);
    }

    public static Object idcVersionInfo(Object arg)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 173485 $";
    }
}
