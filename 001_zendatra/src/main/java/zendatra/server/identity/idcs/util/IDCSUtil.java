/*
 * Helps the identity integration talk to an IDCS service: it reads connection settings from the
 * shared environment, builds request URLs and a Basic authorization header, and turns HTTP
 * responses into token, app, group and user model objects. Each process method reads the status
 * code and body through IDCSRESTUtil, parses the body only on a 200 status using the shared
 * provider from JSONUtil, and otherwise returns null. Any exception while reading or parsing,
 * including a missing required JSON field, is logged and rethrown as a ServiceException with code
 * -32 and the csIDCSProcessingError message. The class keeps no state of its own.
 */
package zendatra.server.identity.idcs.util;

import zendatra.common.LocaleUtils;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.server.identity.idcs.model.IDCSAppInfo;
import zendatra.server.identity.idcs.model.IDCSGroupInfo;
import zendatra.server.identity.idcs.model.IDCSUserInfo;
import zendatra.server.identity.idcs.token.IDCSOAuthToken;
import zendatra.shared.SharedObjects;

import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.spi.JsonProvider;

import org.apache.http.HttpResponse;

public class IDCSUtil
{
	/**
	 * Appends the fixed scope suffix to the primary audience, so a primary audience of "host/"
	 * gives "host/wcc:opc:all".
	 */
	public static String getDefaultResourceScope()
	{
		return buildIDCSEndpointURI(getPrimaryAudience(), "/wcc:opc:all");
	}
	
	/**
	 * Prefers IDCSPrimaryAudience and falls back to HttpServerAddress when that is unset, empty or
	 * only whitespace. The fallback value is returned untrimmed and may itself be null.
	 */
	public static String getPrimaryAudience()
	{
		String primaryAudience = SharedObjects.getEnvironmentValue("IDCSPrimaryAudience");
		if (primaryAudience == null || primaryAudience.trim().isEmpty())
		{
			primaryAudience = SharedObjects.getEnvironmentValue("HttpServerAddress");
		}
		
		return primaryAudience;
	}
	
	/**
	 * Only null is rejected here, so empty or blank values pass and yield the encoding of ":". For
	 * example, id "abc" and secret "xyz" become "abc:xyz", encoded as "Basic YWJjOnh5eg==".
	 */
	public static String getBasicAuthorizationHeader(String clientID, String clientSecret) throws ServiceException
	{
		if (clientID == null || clientSecret == null)
		{
			String msg = LocaleUtils.encodeMessage("csIDCSMissingClientIdOrSecret", null);
			throw new ServiceException(-26, msg);
		}
		
		String authString = clientID.trim() + ":" + clientSecret.trim();
		String authHeader = "Basic " + Base64.getEncoder().encodeToString(authString.getBytes(StandardCharsets.UTF_8));
		// strip any line breaks from the encoded header value
		authHeader = authHeader.replace("\r\n", "");
		
		return authHeader;
	}
	
	/**
	 * Joins a host and an endpoint path while removing a single trailing slash from the host, so
	 * "host/" plus "/path" gives "host/path", not "host//path". hostURI must not be null.
	 */
	public static String buildIDCSEndpointURI(String hostURI, String endPointURI)
	{
		if (hostURI.endsWith("/"))
		{
			hostURI = hostURI.substring(0, hostURI.length() - 1);
		}
		
		return hostURI + endPointURI;
	}
	
	/**
	 * An unset or empty IDCSEndpoint fails with code -26, while a value that the URL constructor
	 * rejects fails with code -32. A whitespace-only value is not caught by the empty check and so
	 * ends in the -32 case.
	 */
	public static URL buildIDCSServiceURL() throws ServiceException
	{
		URL url = null;
		String idcsUrl = SharedObjects.getEnvironmentValue("IDCSEndpoint");
		if (idcsUrl != null && !idcsUrl.isEmpty())
		{
			try
			{
				url = new URL(idcsUrl);
			}
			catch (Exception e)
			{
				String msg = LocaleUtils.encodeMessage("csIDCSEndpointFailedToBuild", null);
				throw new ServiceException(-32, msg);
			}
		}
		else
		{
			String msg = LocaleUtils.encodeMessage("csIDCSEndpointMissing", null);
			throw new ServiceException(-26, msg);
		}
		
		return url;
	}
	
	public static IDCSOAuthToken processTokenResponse(HttpResponse response) throws ServiceException
	{
		IDCSOAuthToken oauthToken = null;
		try 
		{
			int statusCode = IDCSRESTUtil.getStatusCode(response);
			Report.debug("idcsintegration", "Status code : " + statusCode, null);
			// The body is read before the status is checked, so it is consumed on every path,
			// including non-200 responses that return null.
			String strResponse = IDCSRESTUtil.getResponseBody(response);
			if (statusCode == HttpURLConnection.HTTP_OK)
			{
				JsonProvider jsonProvider = JSONUtil.getJsonProvider();
				JsonReader jsonReader = jsonProvider.createReader(new StringReader(strResponse));
				JsonObject responseObj = jsonReader.readObject();
				jsonReader.close();
				if (responseObj != null && !responseObj.isEmpty())
				{
					// JsonObject.getString throws when a key is absent or not a string; the catch
					// below turns a missing access_token or token_type into a ServiceException.
					String bearerToken = responseObj.getString("access_token");
					String tokenType = responseObj.getString("token_type");
					String refreshToken = null;
					if (responseObj.containsKey("refresh_token"))
					{
						refreshToken = responseObj.getString("refresh_token");
					}
					
					// expires_in is required, and the expiry time is computed from the current
					// clock, so a value of 3600 gives an expiry 3,600,000 ms after this call.
					int expiresIn = responseObj.getInt("expires_in");
	
					oauthToken = new IDCSOAuthToken();
					oauthToken.setAccessToken(bearerToken);
					oauthToken.setTokenType(tokenType);
					oauthToken.setRefreshToken(refreshToken);
					oauthToken.setExpiresIn(expiresIn);
					// expiresIn is in secs, convert to an absolute time in millis
					oauthToken.setExpriyDateInMillis(System.currentTimeMillis() + oauthToken.getExpiresIn() * 1000L);
				}
			}
		}
		catch (Exception e)
		{
			Report.error("idcsintegration", "JsonException while processing the response from IDCS, Error message = " + e.getMessage(), e);
			String msg = LocaleUtils.encodeMessage("csIDCSProcessingError", null);
			throw new ServiceException(-32, msg, e);
		}
		
		return oauthToken;
	}
	
	/**
	 * Returns null when the status is not 200 or Resources is absent or empty, but returns an
	 * empty list when Resources exist and none pass the public-client filter.
	 */
	public static List<IDCSAppInfo> processAppInfoSearchResponse(HttpResponse response, boolean isPublic) throws ServiceException
	{
		List<IDCSAppInfo> appInfoList = null;
		try 
		{
			int statusCode = IDCSRESTUtil.getStatusCode(response);
			Report.debug("idcsintegration", "Status code : " + statusCode, null);
			String strResponse = IDCSRESTUtil.getResponseBody(response);
			if (statusCode == HttpURLConnection.HTTP_OK)
			{
				JsonProvider jsonProvider = JSONUtil.getJsonProvider();
				JsonReader jsonReader = jsonProvider.createReader(new StringReader(strResponse));
				JsonObject responseObj = jsonReader.readObject();
				jsonReader.close();
				if (responseObj != null && !responseObj.isEmpty())
				{
					Report.debug("idcsintegration", "Response : " + responseObj, null);

					JsonArray resourcesArr = responseObj.getJsonArray("Resources");
					if (resourcesArr != null && !resourcesArr.isEmpty())
					{
						appInfoList = new ArrayList<IDCSAppInfo>();
						int numApps = resourcesArr.size();
						for (int i = 0; i < numApps; i++)
						{
							JsonObject resourcesObj = resourcesArr.getJsonObject(i);
							if (resourcesObj != null && !resourcesObj.isEmpty())
							{
								// when isPublic is true, only apps with a public client type are kept
								if (!isPublic || "public".equalsIgnoreCase(resourcesObj.getString("clientType")))
								{
									// id, name, displayName and ocid are all required; one entry
									// missing any of them aborts the whole list rather than
									// skipping that entry.
									String id = resourcesObj.getString("id");
									String name = resourcesObj.getString("name");
									String displayName = resourcesObj.getString("displayName");
									String ocid = resourcesObj.getString("ocid");
									
									// only the first redirect URI and the first allowed scope are used
									String redirectUris = null;
									String scope = null;
									JsonArray redirectUrisArr = resourcesObj.getJsonArray("redirectUris");
									if (redirectUrisArr != null && redirectUrisArr.size() > 0)
									{
										redirectUris = redirectUrisArr.getString(0);
									}
									
									JsonArray allowedScopesArr = resourcesObj.getJsonArray("allowedScopes");
									if (allowedScopesArr != null && allowedScopesArr.size() > 0)
									{
										// Each allowedScopes element must be an object carrying an
										// "fqs" string; only element 0 is read.
										scope = allowedScopesArr.getJsonObject(0).getString("fqs");
									}
									
									IDCSAppInfo appInfo = new IDCSAppInfo();
									appInfo.setId(id);
									appInfo.setName(name);
									appInfo.setDisplayName(displayName);
									appInfo.setOcid(ocid);
									// The setters are skipped for absent values, so the model
									// keeps whatever default it has for redirect URIs and scope.
									if (redirectUris != null)
									{
										appInfo.setRedirectUris(redirectUris);
									}
									if (scope != null)
									{
										appInfo.setScope(scope);
									}
									appInfoList.add(appInfo);
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			Report.error("idcsintegration", "JsonException while processing the response from IDCS, Error message = " + e.getMessage(), e);
			String msg = LocaleUtils.encodeMessage("csIDCSProcessingError", null);
			throw new ServiceException(-32, msg, e);
		}

		return appInfoList;
	}
	
	/**
	 * Same flow as the app search without a filter; only id, displayName and ocid are kept, and
	 * all three are required for every entry.
	 */
	public static List<IDCSGroupInfo> processGroupInfoSearchResponse(HttpResponse response) throws ServiceException
	{
		List<IDCSGroupInfo> groupInfoList = null;
		try 
		{
			int statusCode = IDCSRESTUtil.getStatusCode(response);
			Report.debug("idcsintegration", "Status code : " + statusCode, null);
			String strResponse = IDCSRESTUtil.getResponseBody(response);
			if (statusCode == HttpURLConnection.HTTP_OK)
			{
				JsonProvider jsonProvider = JSONUtil.getJsonProvider();
				JsonReader jsonReader = jsonProvider.createReader(new StringReader(strResponse));
				JsonObject responseObj = jsonReader.readObject();
				jsonReader.close();
				if (responseObj != null && !responseObj.isEmpty())
				{
					JsonArray resourcesArr = responseObj.getJsonArray("Resources");
					if (resourcesArr != null && !resourcesArr.isEmpty())
					{
						groupInfoList = new ArrayList<IDCSGroupInfo>();
						int numGroups = resourcesArr.size();
						for (int i = 0; i < numGroups; i++)
						{
							JsonObject resourcesObj = resourcesArr.getJsonObject(i);
							if (resourcesObj != null && !resourcesObj.isEmpty())
							{
								String id = resourcesObj.getString("id");
								String displayName = resourcesObj.getString("displayName");
								String ocid = resourcesObj.getString("ocid");
									
								IDCSGroupInfo groupInfo = new IDCSGroupInfo();
								groupInfo.setId(id);
								groupInfo.setDisplayName(displayName);
								groupInfo.setOcid(ocid);
								groupInfoList.add(groupInfo);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			Report.error("idcsintegration", "JsonException while processing the response from IDCS, Error message = " + e.getMessage(), e);
			String msg = LocaleUtils.encodeMessage("csIDCSProcessingError", null);
			throw new ServiceException(-32, msg, e);
		}

		return groupInfoList;
	}
	
	/**
	 * Same flow as the group search, with an email chosen from each user's emails array.
	 */
	public static List<IDCSUserInfo> processUserInfoSearchResponse(HttpResponse response) throws ServiceException
	{
		List<IDCSUserInfo> userInfoList = null;
		try 
		{
			int statusCode = IDCSRESTUtil.getStatusCode(response);
			Report.debug("idcsintegration", "Status code : " + statusCode, null);
			String strResponse = IDCSRESTUtil.getResponseBody(response);
			if (statusCode == HttpURLConnection.HTTP_OK)
			{
				JsonProvider jsonProvider = JSONUtil.getJsonProvider();
				JsonReader jsonReader = jsonProvider.createReader(new StringReader(strResponse));
				JsonObject responseObj = jsonReader.readObject();
				jsonReader.close();
				if (responseObj != null && !responseObj.isEmpty())
				{
					JsonArray resourcesArr = responseObj.getJsonArray("Resources");
					if (resourcesArr != null && !resourcesArr.isEmpty())
					{
						userInfoList = new ArrayList<IDCSUserInfo>();
						int numUsers = resourcesArr.size();
						for (int i = 0; i < numUsers; i++)
						{
							JsonObject resourcesObj = resourcesArr.getJsonObject(i);
							if (resourcesObj != null && !resourcesObj.isEmpty())
							{
								String id = resourcesObj.getString("id");
								String displayName = resourcesObj.getString("displayName");
								JsonArray emails = resourcesObj.getJsonArray("emails");
								String email = null;
								
								IDCSUserInfo userInfo = new IDCSUserInfo();
								userInfo.setId(id);
								userInfo.setDisplayName(displayName);
								if (emails != null && !emails.isEmpty())
								{
									int numEmails = emails.size();
									// The loop stops at the first entry marked primary; if none
									// is, the last entry's value remains. For emails [a, false],
									// [b, true], [c] the result is b. Every entry reached must
									// have both "value" and "primary", or the search fails.
									for (int j = 0; j < numEmails; j++)
									{
										JsonObject emailObj = emails.getJsonObject(j);
										email = emailObj.getString("value");
										if (emailObj.getBoolean("primary"))
										{
											break;
										}
									}
								}
								// The email is left null when the user has no emails array or it
								// is empty.
								userInfo.setEmail(email);
								userInfoList.add(userInfo);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			Report.error("idcsintegration", "JsonException while processing the response from IDCS, Error message = " + e.getMessage(), e);
			String msg = LocaleUtils.encodeMessage("csIDCSProcessingError", null);
			throw new ServiceException(-32, msg, e);
		}

		return userInfoList;
	}

	/**
	 * Returns a fixed release string and ignores its argument.
	 */
	public static Object idcVersionInfo(Object arg)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 173676 $";
	}
}
