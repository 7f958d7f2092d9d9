/*
 * Signs requests with the HTTP Signature scheme: an RSA-SHA256 signature over the lines
 * "name: value" of the signed headers, with keyId, algorithm and the list of headers in the
 * authorization header. Missing date, host and (for a JSON body) x-content-sha256 headers are
 * added. Without an authentication provider nothing is signed.
 */
package oracle.objectstorage.api.bmcauth.v1;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Signature;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.objectstorage.api.bmcauth.auth.AuthenticationDetailsProvider;
import oracle.objectstorage.api.bmcauth.signing.RequestSigner;
import oracle.objectstorage.api.bmcauth.signing.SigningStrategy;
import zendatra.server.libserver.util.HttpURLConnectionClient;

/**
 * The returned map holds only the headers this signer added plus authorization, never the caller's
 * own headers.
 */
public class V1RequestSigner implements RequestSigner {

    /**
     * With a null provider, signRequest returns null and signs nothing.
     */
    private final AuthenticationDetailsProvider provider;
    /**
     * Decides for each HTTP method whether the body hash and the content headers join the signed
     * list.
     */
    private final SigningStrategy strategy;

    public V1RequestSigner(AuthenticationDetailsProvider provider, SigningStrategy strategy) {
        this.provider = provider;
        this.strategy = strategy;
    }

    @Override
    public Map<String, String> signRequest(URI uri, String method, Map<String, List<Object>> headers, Object body,
        HttpURLConnectionClient.CONNECTION_PROXY proxyType, Map<String, Object> proxyOptions) {
        // The caller gets null rather than an empty map, which tells it that no signing took
        // place.
        if (provider == null) {
            return null;
        }
        // The map ignores case, so "Date" or "HOST" from the caller count as present and are not
        // added again. Only the first value of each header is used, and an empty list becomes "".
        Map<String, String> present = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<Object>> e : headers.entrySet()) {
            present.put(e.getKey(), e.getValue().isEmpty() ? "" : String.valueOf(e.getValue().get(0)));
        }
        Map<String, String> added = new LinkedHashMap<>();
        if (!present.containsKey("date")) {
            added.put("date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        }
        if (!present.containsKey("host")) {
            added.put("host", uri.getPort() < 0 ? uri.getHost() : uri.getHost() + ":" + uri.getPort());
        }
        // This order sets both the order of lines in the signing string and the order of names in
        // the headers parameter, so both come from this one list.
        List<String> signed = new ArrayList<>(List.of("date", "(request-target)", "host"));
        if (strategy.signsBody(method)) {
            if (!present.containsKey("x-content-sha256")) {
                added.put("x-content-sha256", sha256(body));
            }
            // A name with no header, such as an absent content-length, is still signed, with an
            // empty value.
            signed.addAll(List.of("content-length", "content-type", "x-content-sha256"));
        }
        // The added headers are merged only after the presence checks, so the signing string sees
        // them while added stays the set that is returned.
        present.putAll(added);
        // The method is lower-cased and the raw, still percent-encoded path and query are used, so
        // DELETE of /n/ns/b/bk?x=1 gives "delete /n/ns/b/bk?x=1".
        String target = method.toLowerCase() + " " + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        StringBuilder signingString = new StringBuilder();
        for (String name : signed) {
            String value = name.equals("(request-target)") ? target : present.getOrDefault(name, "");
            // Lines are joined by "\n" with none before the first or after the last, as in "date:
            // D\n(request-target): get /n\nhost: h".
            signingString.append(signingString.length() == 0 ? "" : "\n").append(name).append(": ").append(value);
        }
        // The key id is read once, so the authorization header and onSigned get the same id.
        String keyId = provider.getKeyId();
        byte[] signature;
        try {
            Signature rsa = Signature.getInstance("SHA256withRSA");
            rsa.initSign(provider.getPrivateKey());
            rsa.update(signingString.toString().getBytes(StandardCharsets.UTF_8));
            signature = rsa.sign();
        } catch (GeneralSecurityException e) {
            // Checked failures such as an unknown algorithm or an unusable key are wrapped, since
            // signRequest declares no checked exceptions.
            throw new IllegalStateException("Signing the request failed", e);
        }
        added.put("authorization", "Signature version=\"1\",headers=\"" + String.join(" ", signed) + "\",keyId=\""
            + keyId + "\",algorithm=\"rsa-sha256\",signature=\"" + Base64.getEncoder().encodeToString(signature) + "\"");
        // This call is reached only after a signature is made, because a failure above throws
        // before the hook runs.
        onSigned(keyId);
        return added;
    }

    /** Called with the key id of each signature made. */
    protected void onSigned(String keyId) {
    }

    private static String sha256(Object body) {
        // A null body hashes as zero bytes; any other object is hashed by the UTF-8 bytes of its
        // toString().
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        try {
            // The 32-byte digest Base64-encodes to 44 characters.
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
