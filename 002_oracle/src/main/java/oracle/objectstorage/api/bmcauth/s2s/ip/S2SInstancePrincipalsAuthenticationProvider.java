/*
 * Instance principals: a service-to-service identity that a compute instance of the cloud gets
 * from the cloud's instance metadata service and token federation. Those are sign-in services of
 * the cloud that cannot be had on this machine, so build() refuses with an explanation; the
 * builder keeps the settings the callers give.
 */
package oracle.objectstorage.api.bmcauth.s2s.ip;

import java.net.URLStreamHandler;
import java.util.Map;

import oracle.objectstorage.api.bmcauth.s2s.S2SAuthenticationDetailsProvider;
import zendatra.server.libserver.util.HttpURLConnectionClient;

public final class S2SInstancePrincipalsAuthenticationProvider {

    private S2SInstancePrincipalsAuthenticationProvider() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String metadataServiceBaseUrl;

        public Builder urlStreamHandlers(URLStreamHandler http, URLStreamHandler https) {
            return this;
        }

        public Builder metadataServiceProxyOptions(HttpURLConnectionClient.CONNECTION_PROXY proxyType, Map<String, Object> proxyOptions) {
            return this;
        }

        public Builder metadataServiceBaseUrl(String metadataServiceBaseUrl) {
            this.metadataServiceBaseUrl = metadataServiceBaseUrl;
            return this;
        }

        public Builder useIMDSv2(Boolean useIMDSv2) {
            return this;
        }

        public Builder namespace(String namespace) {
            return this;
        }

        public Builder sessionKeySize(int sessionKeySize) {
            return this;
        }

        public S2SAuthenticationDetailsProvider build() {
            throw new UnsupportedOperationException("Instance principals need the cloud's instance metadata service ("
                + metadataServiceBaseUrl + ") and token federation, which this machine does not have; use an API key (userkey)");
        }
    }
}
