/*
 * Builds and signs a JWT user assertion for a given user and client. The signing key and
 * certificate come from the credential store, and the claims are assembled into an ordered map
 * that a plugin filter may extend or override. The result is serialised as header.claims.signature
 * and signed with RS256. One shared converter turns both the claims and the headers into JSON: it
 * drops nulls, writes dates as epoch seconds and flattens single-item lists. Any failure reaches
 * the caller as a single ServiceException naming the user.
 */
package zendatra.server.identity.idcs;

import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.Workspace;
import zendatra.server.Service;
import zendatra.server.identity.idcs.csf.IDCSIntegrationCSFManager;
import zendatra.server.identity.idcs.util.JSONUtil;
import zendatra.shared.PluginFilters;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.spi.JsonProvider;

/**
 * Generates user assertion to be used to request and get a user token from IDCS.
 * The required components for generating a user assertion is as follows:
 * 
 * 1. Assertion header 2. Assertion body 3. Private Key, and 4. X509 certificate.
 * 
 * Custom claims can be added to the assertion through the addCustomClaimsToJWTAssertion filter.
 */
public class AssertionGenerator
{
	private static final String ISSUER_CLAIM = "iss";
	private static final String SUBJECT_CLAIM = "sub";
	private static final String AUDIENCE_CLAIM = "aud";
	private static final String EXPIRATION_TIME_CLAIM = "exp";
	private static final String NOT_BEFORE_CLAIM = "nbf";
	private static final String ISSUED_AT_CLAIM = "iat";
	private static final String JWT_ID_CLAIM = "jti";
	private static final String ALGORITHM_HEADER = "alg";
	private static final String X509CERT_SHA1_HEADER = "x5t";
	private static final String X509CERT_SHA256_HEADER = "x5t#S256";

	/**
	 * The issuer is the client ID and the subject is the user name, and the assertion is valid
	 * from now for one hour. The service argument may be null, in which case no plugin claims are
	 * added.
	 */
	public String generateUserAssertion(String userName, String clientID, Service service)
			throws ServiceException
	{
		// Holds one entry, so createJsonObjectFromMap writes aud as a plain string rather than an
		// array.
		List<String> AUDIENCE_LIST = Arrays.asList(new String[]
		{ "https://identity.oraclecloud.com/" });
		String retVal = "";
		Report.trace("idcsintegration", "Generate User assertion for user" + userName, null);

		try
		{
			final Date now = new Date();
			// 3,600,000 ms is one hour, so exp lands 3600 seconds after iat and nbf once all three
			// are converted to seconds.
			final Date expirationTime = new Date(3_600_000L + now.getTime());

			// get cert and private key from credential store
			String[] creds = getCertAndKey(userName);
			// creds[0] is the private key and creds[1] the certificate. A null, empty or
			// whitespace-only value for either stops generation before any claims are built.
			if (creds[0] == null || creds[0].trim().isEmpty() || creds[1] == null
					|| creds[1].trim().isEmpty())
			{
				Report.trace("idcsintegration",
					"Could not find certificate and private key from credential store for user: "
							+ userName,
					null);
				String msg = LocaleUtils.encodeMessage("csIDCSMissingSigningKey", null);
				throw new ServiceException(-26, msg);
			}

			// The same instant is used for nbf and iat, and a random UUID gives each assertion a
			// distinct jti.
			Map<String, Object> claimsMap = createJWTClaimsMap(clientID, userName, AUDIENCE_LIST,
					expirationTime, now, now, UUID.randomUUID().toString());

			if (service != null)
			{
				Workspace ws = service.getWorkspace();
				DataBinder binder = service.getBinder();
				// The filter runs before the cached CustomUserClaimsMap object is read, so
				// anything cached under that key by the time the filter returns is picked up. A
				// missing or non-Map object is ignored.
				PluginFilters.filter("addCustomClaimsToJWTAssertion", ws, binder, service);

				Object customUserClaimsObj = service.getCachedObject("CustomUserClaimsMap");
				if (customUserClaimsObj instanceof Map)
				{
					@SuppressWarnings("unchecked")
					Map<String, Object> customUserClaimsMap = (Map<String, Object>) customUserClaimsObj;
					if (customUserClaimsMap != null)
					{
						// putAll lets a custom claim with a standard name, such as exp, replace
						// the built-in value. A replaced key keeps its original position, and new
						// keys are appended after jti.
						claimsMap.putAll(customUserClaimsMap);
					}

				}
			}
			JsonObject userClaims = createJsonObjectFromMap(claimsMap);
			retVal = generateAndSignJWTAssertion(creds[0], creds[1], userClaims);
			if (Report.m_verbose)
			{
				Report.trace("idcsintegration",
					"User Assertion generated for user:::" + userName, null);
			}
		}
		catch (Throwable ex)
		{
			String msg = LocaleUtils.encodeMessage("csIDCSUserAssertionGenerateError", null,
					userName);
			// Catching Throwable means the missing-key ServiceException above, along with
			// decoding, key and signature errors, all reach the caller as this -32 exception with
			// the original as its cause.
			throw new ServiceException(-32, msg, ex);
		}
		Report.trace("idcsintegration", "User assertion for user " + userName + " completed", null);
		return retVal;
	}

	/**
	 * Builds the standard claim map and converts it to JSON in one step, using the same rules as
	 * the two helpers it calls.
	 */
	private JsonObject buildJWTClaims(String issuer, String subject, List<String> audience,
			Date expirationTime, Date notBefore, Date issuedAt, String jwtId)
	{

		Map<String, Object> claims = createJWTClaimsMap(issuer, subject, audience, expirationTime,
				notBefore, issuedAt, jwtId);
		return createJsonObjectFromMap(claims);
	}

	private Map<String, Object> createJWTClaimsMap(String issuer, String subject,
			List<String> audience, Date expirationTime, Date notBefore, Date issuedAt, String jwtId)
	{
		// LinkedHashMap keeps the claims in insertion order when createJsonObjectFromMap iterates
		// them.
		final Map<String, Object> claims = new LinkedHashMap<>();
		claims.put(ISSUER_CLAIM, issuer);
		claims.put(SUBJECT_CLAIM, subject);
		claims.put(AUDIENCE_CLAIM, audience);
		claims.put(EXPIRATION_TIME_CLAIM, expirationTime);
		claims.put(NOT_BEFORE_CLAIM, notBefore);
		claims.put(ISSUED_AT_CLAIM, issuedAt);
		claims.put(JWT_ID_CLAIM, jwtId);
		return claims;
	}

	/**
	 * Both inputs are standard, not URL-safe, Base64 text: the certificate holds X.509 bytes and
	 * the key holds PKCS#8 RSA bytes. A malformed value throws from the decoder or from the
	 * factories.
	 */
	private String generateAndSignJWTAssertion(String base64EncodedPrivateKey,
			String base64EncodedCertificate, JsonObject claims)
			throws CertificateException, NoSuchAlgorithmException, InvalidKeySpecException,
			InvalidKeyException, SignatureException
	{
		final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
		final X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(
				new ByteArrayInputStream(Base64.getDecoder().decode(
						base64EncodedCertificate.getBytes(StandardCharsets.UTF_8))));
		final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		final RSAPrivateKey privateKey = (RSAPrivateKey) keyFactory
				.generatePrivate(new PKCS8EncodedKeySpec(
						Base64.getDecoder().decode(
								base64EncodedPrivateKey.getBytes(StandardCharsets.UTF_8))));
		// The x5t and x5t#S256 headers are digests of the certificate's full encoding, computed
		// with SHA-1 and SHA-256 respectively.
		final String base64X5TUrl = getCertificateDigestAsURLSafeBase64EncodedString(certificate,
				"SHA-1");
		final String base64X5T256Url = getCertificateDigestAsURLSafeBase64EncodedString(certificate,
				"SHA-256");
		final Map<String, Object> headers = new LinkedHashMap<>();
		headers.put(ALGORITHM_HEADER, "RS256");
		headers.put(X509CERT_SHA1_HEADER, base64X5TUrl);
		headers.put(X509CERT_SHA256_HEADER, base64X5T256Url);
		final JsonObject header = createJsonObjectFromMap(headers);
		if (Report.m_verbose)
		{
			Report.trace("idcsintegration", "Header " + header.toString(), null);
		}
		// The signing input is the unpadded URL-safe Base64 of the header JSON, a dot, then the
		// same encoding of the claims JSON. The signature over its UTF-8 bytes is appended after a
		// second dot, giving three dot-separated parts.
		final String signingInput = toBase64URLSafe(header.toString().getBytes(StandardCharsets.UTF_8),
				true) + '.' + toBase64URLSafe(claims.toString().getBytes(StandardCharsets.UTF_8), true);
		// SHA256withRSA is the JCA name for the algorithm that the header announces as RS256, so
		// the two must change together.
		final Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(privateKey);
		signer.update(signingInput.getBytes(StandardCharsets.UTF_8));
		final String signature = toBase64URLSafe(signer.sign(), true);
		return signingInput + '.' + signature;
	}

	/**
	 * Only String, Date and List values are written. Nulls and values of any other type, such as a
	 * Number from custom claims, are skipped without error.
	 */
	private JsonObject createJsonObjectFromMap(Map<String, Object> map)
	{
		final JsonProvider jsonProvider = JSONUtil.getJsonProvider();
		final JsonObjectBuilder builder = jsonProvider.createObjectBuilder();
		for (Map.Entry<String, Object> claim : map.entrySet())
		{
			final String key = claim.getKey();
			final Object value = claim.getValue();
			if (value == null)
			{
				continue;
			}
			else if (value instanceof String)
			{
				builder.add(key, (String) value);
			}
			else if (value instanceof Date)
			{
				// Dates become whole seconds since the epoch by integer division; for example,
				// getTime() of 5,999 ms gives 5.
				builder.add(key, ((Date) value).getTime() / 1000);
			}
			else if (value instanceof List)
			{
				// Elements are read as Strings. An empty list adds nothing, one non-null element
				// becomes a bare string, and two or more become an array with null elements left
				// out.
				final List<String> list = (List<String>) value;
				if (list.size() == 0)
				{
					continue;
				}
				else if (list.size() == 1)
				{
					final String listVal = list.get(0);
					if (listVal != null)
					{
						builder.add(key, list.get(0));
					}
				}
				else
				{
					final JsonArrayBuilder arrayBuilder = jsonProvider.createArrayBuilder();
					for (String listVal : list)
					{
						if (listVal != null)
						{
							arrayBuilder.add(listVal);
						}
					}
					builder.add(key, arrayBuilder);
				}
			}
		}
		return builder.build();
	}

	/**
	 * Computes the value of a certificate by computing the message digest using the provided
	 * algorithm.
	 *
	 * @param certificate
	 *            an X509 certificate for which the hash is to be computed
	 * @param hashAlg
	 *            algorithm to compute the digest
	 * @return the hash of the certificate as a string
	 * @throws NoSuchAlgorithmException
	 *             if the hash algorithm is not a valid MessageDigest algorithm
	 * @throws CertificateEncodingException
	 *             if an encoding error occurs
	 */
	private String getCertificateDigestAsURLSafeBase64EncodedString(X509Certificate certificate,
			String hashAlg) throws NoSuchAlgorithmException, CertificateEncodingException
	{
		final byte[] certificateEncoded = certificate.getEncoded();
		final byte[] digest = MessageDigest.getInstance(hashAlg).digest(certificateEncoded);
		return toBase64URLSafe(digest, true);
	}

	/**
	 * With removePadding true, a 20-byte SHA-1 digest encodes to 28 characters ending in one '='
	 * and comes back as 27.
	 */
	private String toBase64URLSafe(byte[] bytes, boolean removePadding)
	{
		final String base64URLSafeString = Base64.getUrlEncoder().encodeToString(bytes);
		return removePadding ? trimTrailingBase64Padding(base64URLSafeString) : base64URLSafeString;
	}

	/**
	 * Base64 output ends with at most two '=' characters, so checking "==" before "=" strips all
	 * padding. A null input is returned as is.
	 */
	private String trimTrailingBase64Padding(String b64EncodedString)
	{
		if (b64EncodedString != null)
		{
			if (b64EncodedString.endsWith("=="))
			{
				return b64EncodedString.substring(0, b64EncodedString.length() - 2);
			}
			else if (b64EncodedString.endsWith("="))
			{
				return b64EncodedString.substring(0, b64EncodedString.length() - 1);
			}
		}
		return b64EncodedString;
	}

	/**
	 * Both values come from generic credentials under fixed names, so the same key and certificate
	 * sign the assertion for every user.
	 */
	private String[] getCertAndKey(String userName)
	{
		final String[] creds = new String[2];
		creds[0] = IDCSIntegrationCSFManager.getGenericCredential("idcs.signing.privatekey");
		creds[1] = IDCSIntegrationCSFManager.getGenericCredential("idcs.signing.cert");
		return creds;
	}

	// ============ IDC Version Information ============
	public static Object idcVersionInfo(Object dummy)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 173124 $";
	}
}
