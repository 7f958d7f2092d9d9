/*
 * Signs like the API-key signer with a service-to-service identity, and remembers per thread which
 * token signed the last request, so a request refused with 401 can release that token.
 */
package oracle.objectstorage.api.bmcauth.s2s;

import java.net.URLStreamHandler;

import oracle.objectstorage.api.bmcauth.signing.SigningStrategy;
import oracle.objectstorage.api.bmcauth.v1.V1RequestSigner;

public class S2SRequestSigner extends V1RequestSigner {

    private static final ThreadLocal<String> TOKEN = new ThreadLocal<>();

    private final S2SAuthenticationDetailsProvider provider;
    private URLStreamHandler httpHandler;
    private URLStreamHandler httpsHandler;

    public S2SRequestSigner(S2SAuthenticationDetailsProvider provider, SigningStrategy strategy) {
        super(provider, strategy);
        this.provider = provider;
    }

    public void setHttpURLStreamHandler(URLStreamHandler handler) {
        this.httpHandler = handler;
    }

    public void setHttpsURLStreamHandler(URLStreamHandler handler) {
        this.httpsHandler = handler;
    }

    public static String getTokenIdentifierAssociatedWithThreadLocal() {
        return TOKEN.get();
    }

    @Override
    protected void onSigned(String keyId) {
        TOKEN.set(keyId);
    }

    /** Renews the provider's token if the given one is still its current token. */
    public void releaseSigningTokenMatchingIdentifier(String tokenIdentifier) {
        if (tokenIdentifier.equals(provider.getKeyId())) {
            provider.refresh();
        }
        TOKEN.remove();
    }
}
