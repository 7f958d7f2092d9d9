/*
 * Checks the proof headers of a WOPI request against the proof keys of the loaded discovery (modulus
 * and exponent, Base64, current and old). The proof is an RSA SHA-256 signature of: the length (4
 * bytes, big-endian) and UTF-8 bytes of the access token, the length and bytes of the upper-cased full
 * request URL, and the length (8) and bytes of the X-WOPI-TimeStamp (.NET ticks). A request is valid when
 * X-WOPI-Proof verifies with the current key, or X-WOPI-ProofOld with the current key, or X-WOPI-Proof
 * with the old key; its time stamp must be at most 20 minutes old.
 */
package zendatra.office.server.wopi;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import zendatra.common.Report;
import zendatra.data.DataBinder;
import zendatra.shared.SharedObjects;

public class WOPISecurityValidator
{
	/** .NET ticks (100 ns since year 1) at the Unix epoch */
	static final long EPOCH_TICKS = 621355968000000000L;

	static final long MAX_AGE_MILLIS = 20 * 60 * 1000L;

	protected PublicKey m_key;
	protected PublicKey m_oldKey;
	protected long m_requestTime;

	/** Reads the proof keys of the loaded discovery; false when there is none. */
	public boolean init()
	{
		DataBinder discovery = (DataBinder) SharedObjects.getObject("WOPI", "discoveryBinder");
		if (discovery == null)
		{
			return false;
		}
		m_key = key(discovery.getLocal("modulus"), discovery.getLocal("exponent"));
		m_oldKey = key(discovery.getLocal("oldmodulus"), discovery.getLocal("oldexponent"));
		return m_key != null;
	}

	static PublicKey key(String modulus, String exponent)
	{
		try
		{
			return modulus == null || exponent == null ? null : KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
					new BigInteger(1, Base64.getDecoder().decode(modulus)), new BigInteger(1, Base64.getDecoder().decode(exponent))));
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			Report.trace("wopi", "unusable proof key in discovery", e);
			return null;
		}
	}

	public boolean isWOPIResponseValid(String proof, String proofOld, String timestamp, String url, String token)
	{
		if (proof == null || timestamp == null || url == null || token == null)
		{
			return false;
		}
		byte[] expected;
		try
		{
			byte[] tokenBytes = token.getBytes(StandardCharsets.UTF_8);
			byte[] urlBytes = url.toUpperCase().getBytes(StandardCharsets.UTF_8);
			expected = ByteBuffer.allocate(4 + tokenBytes.length + 4 + urlBytes.length + 4 + 8).putInt(tokenBytes.length)
					.put(tokenBytes).putInt(urlBytes.length).put(urlBytes).putInt(8).putLong(Long.parseLong(timestamp)).array();
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		return verify(m_key, expected, proof) || verify(m_key, expected, proofOld) || verify(m_oldKey, expected, proof);
	}

	static boolean verify(PublicKey key, byte[] data, String proof)
	{
		if (key == null || proof == null)
		{
			return false;
		}
		try
		{
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(key);
			signature.update(data);
			return signature.verify(Base64.getDecoder().decode(proof));
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			return false;
		}
	}

	/** Whether the time stamp (.NET ticks) is at most 20 minutes old; getWOPIRequestTime then gives it in milliseconds. */
	public boolean isValidAge(String timestamp)
	{
		try
		{
			m_requestTime = (Long.parseLong(timestamp) - EPOCH_TICKS) / 10000;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		return System.currentTimeMillis() - m_requestTime <= MAX_AGE_MILLIS;
	}

	public long getWOPIRequestTime()
	{
		return m_requestTime;
	}
}
