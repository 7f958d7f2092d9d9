/*
 * WOPI helpers: the feature switches (settings of IdcConstants), the Office formats the loaded discovery
 * serves, X-WOPI header values, the text form of numbers and booleans in CheckFileInfo, access tokens
 * (encrypted with AES-GCM under a key made at the server's start, so they hold while it runs) and the
 * substitution of the placeholders of a discovery action URL.
 */
package zendatra.office.server.wopi;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import zendatra.common.IdcLocale;
import zendatra.common.LocaleResources;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.office.common.IdcConstants;
import zendatra.office.server.utils.OfficeStringUtils;
import zendatra.shared.SharedObjects;

public class WOPIUtils
{
	private static final SecureRandom RANDOM = new SecureRandom();

	private static SecretKey m_tokenKey;

	/** A discovery URL placeholder: <name=PLACEHOLDER&> */
	private static final Pattern PLACEHOLDER = Pattern.compile("<(\\w+)=(\\w+)&?>");

	public static boolean isWOPISupported()
	{
		return SharedObjects.getEnvValueAsBoolean(IdcConstants.WOPI_PARAMETER_KEY_FEATURE_ENABLED, false);
	}

	public static boolean isWOPICoauthoringSupported()
	{
		return SharedObjects.getEnvValueAsBoolean(IdcConstants.WOPI_PARAMETER_KEY_COAUTHORING_FEATURE_ENABLED, false);
	}

	public static boolean isBrowserCachingDisabled()
	{
		return SharedObjects.getEnvValueAsBoolean("wcc.wopi.browser.caching.disabled", false);
	}

	/** Whether the file name's extension is a supported Office format. */
	public static boolean isSupportedOfficeFile(String fileName)
	{
		return fileName != null && fileName.contains(".")
				&& isSupportedOfficeFormat(fileName.substring(fileName.lastIndexOf('.') + 1));
	}

	/** Whether the loaded discovery has a view action for the extension (any case). */
	public static boolean isSupportedOfficeFormat(String extension)
	{
		String viewable = SharedObjects.getEnvironmentValue("officeOnline_view");
		return !OfficeStringUtils.isNullOrEmpty(extension) && viewable != null
				&& Arrays.stream(viewable.split(",")).anyMatch(extension::equalsIgnoreCase);
	}

	/** The request header's value, which the binder keeps as HTTP_X_WOPI_... in its environment. */
	public static String getHeaderValue(DataBinder binder, String header)
	{
		return binder.getEnvironmentValue("HTTP_" + header.toUpperCase().replace('-', '_'));
	}

	public static String getStringValue(String value)
	{
		return value == null ? "" : value;
	}

	/** "true"/"false" in lower case, a number as digits, anything else as it is ("" for null). */
	public static String getFormattedNumberOrBooleanString(String value)
	{
		value = getStringValue(value).trim();
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false") ? value.toLowerCase() : value;
	}

	public static boolean getFormattedBooleanFromString(String value)
	{
		value = getFormattedNumberOrBooleanString(value);
		return value.equals("true") || value.equals("1");
	}

	/** The number, 0 when there is none. */
	public static int getFormattedNumberFromString(String value)
	{
		try
		{
			return Integer.parseInt(getFormattedNumberOrBooleanString(value));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/** The text encrypted under the server's key, as URL-safe Base64 (nonce first). */
	public static String encryptToken(String source) throws ServiceException
	{
		try
		{
			byte[] nonce = new byte[12];
			RANDOM.nextBytes(nonce);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, tokenKey(), new GCMParameterSpec(128, nonce));
			byte[] sealed = cipher.doFinal(source.getBytes(StandardCharsets.UTF_8));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(ByteBuffer.allocate(12 + sealed.length).put(nonce).put(sealed).array());
		}
		catch (GeneralSecurityException e)
		{
			throw new ServiceException(e);
		}
	}

	/** The text of a token that encryptToken made, null for any other. */
	public static String decryptToken(String token)
	{
		try
		{
			byte[] data = Base64.getUrlDecoder().decode(token);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, tokenKey(), new GCMParameterSpec(128, data, 0, 12));
			return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			return null;
		}
	}

	private static synchronized SecretKey tokenKey() throws GeneralSecurityException
	{
		if (m_tokenKey == null)
		{
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(256, RANDOM);
			m_tokenKey = generator.generateKey();
		}
		return m_tokenKey;
	}

	/** A token of the user, bound to the resource ("TYPE:guid|user-expiration[-dLinkID]"). */
	public static String createAccessToken(WOPIResourceType type, String guid, String user, long expiration, String dLinkID)
		throws ServiceException
	{
		String source = type + ":" + getStringValue(guid) + "|" + user + "-" + expiration;
		return encryptToken(OfficeStringUtils.isNullOrEmpty(dLinkID) ? source : source + "-" + dLinkID);
	}

	/** As above, expiring WOPIAccessTokenExpirationInHour (24) hours from now, with the binder's dLinkID. */
	public static String createAccessToken(WOPIResourceType type, String guid, String user, DataBinder binder)
		throws ServiceException
	{
		int hours = SharedObjects.getEnvironmentInt("WOPIAccessTokenExpirationInHour", 24);
		long expiration = System.currentTimeMillis() + (hours < 1 ? 24 : hours) * 3600000L;
		return createAccessToken(type, guid, user, expiration, binder.getLocal("dLinkID"));
	}

	/**
	 * Fills the placeholders of a discovery action URL: UI_LLCC and DC_LLCC with the language of the
	 * locale, HOST_SESSION_ID with the unique id, EMBEDDED with true when embedded; a placeholder
	 * without a value is left out, and so is a trailing '&'.
	 */
	public static String actionUrlSubstitution(String url, boolean embedded, String locale, String uniqueID)
	{
		IdcLocale idcLocale = LocaleResources.getLocale(locale);
		String language = (idcLocale != null ? idcLocale : LocaleResources.getSystemLocale()).m_languageId;
		Matcher m = PLACEHOLDER.matcher(url);
		StringBuilder out = new StringBuilder();
		while (m.find())
		{
			String value = switch (m.group(2))
			{
				case "UI_LLCC", "DC_LLCC" -> language;
				case "HOST_SESSION_ID" -> uniqueID;
				case "EMBEDDED" -> embedded ? "true" : null;
				default -> null;
			};
			m.appendReplacement(out, value == null ? "" : Matcher.quoteReplacement(m.group(1) + "=" + value + "&"));
		}
		m.appendTail(out);
		return out.toString().replaceAll("&+$", "");
	}

	/** Puts EnableWOPI and the loaded discovery's values (officeOnline_<action> lists, app icons) in the binder. */
	public static void loadWOPIDataToBinder(DataBinder binder, String locale)
	{
		binder.putLocal(IdcConstants.WOPI_PARAMETER_KEY_FEATURE_ENABLED_FOR_CLIENT, isWOPISupported() ? "1" : "0");
		DataBinder discovery = (DataBinder) SharedObjects.getObject("WOPI", "discoveryBinder");
		if (discovery != null)
		{
			for (String key : discovery.getLocalData().stringPropertyNames())
			{
				if (key.startsWith("officeOnline_") || key.endsWith("favIconUrl"))
				{
					binder.putLocal(key, discovery.getLocal(key));
				}
			}
		}
	}
}
