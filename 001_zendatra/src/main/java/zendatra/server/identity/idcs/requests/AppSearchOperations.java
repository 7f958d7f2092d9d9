/*
 * Searches the IDCS Apps admin REST endpoint using a SCIM filter built from an optional app name,
 * an optional group id and a default-scope flag, and sends the caller's token as a bearer header.
 * Each request follows the same steps: getIDCSEndpoint, buildFilterString as the filter query
 * parameter, getHeaderMap, IDCSRESTUtil.doGet, and parsing by IDCSUtil. The single-result methods
 * keep the first match and log when several come back, while the list method returns the whole
 * parsed list. URL and URI building errors surface as ServiceException.
 */
package zendatra.server.identity.idcs.requests;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.server.identity.idcs.model.IDCSAppInfo;
import zendatra.server.identity.idcs.util.IDCSRESTUtil;
import zendatra.server.identity.idcs.util.IDCSUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.utils.URIBuilder;

/**
 * Search requests for applications. This class is central requests for APP
 * search requests. This will take care of any filters for the app search API. 
 */
public class AppSearchOperations
{
	/**
	 * Default constructor
	 */
	public AppSearchOperations()
	{

	}

	/**
	 * Looks up app by name.
	 *
	 * @param appName
	 *            name of the application.
	 * @param token
	 *            access token for authenticating and authorizing.
	 * @return {@link IDCSAppInfo} represents the application name specified
	 * @throws ServiceException
	 */
	public IDCSAppInfo getAppInfo(String appName, String token)
			throws ServiceException
	{
		// A plain lookup passes no group and no scope flag, so the filter holds only the name
		// clause.
		return getAppInfoByNameAndGroup(appName, null, false, token);
	}

	/**
	 * Searches for application based on incoming criteria. This will restrict
	 * the application result list to the applications name specified and groups
	 * that are allowed access.
	 *
	 * @param appName
	 *            name of the application to be searched.
	 * @param groupID
	 *            id of the group to be used for search.
	 * @param doFilterByScope
	 *            true if the appInfo needs to be filtered by the default
	 *            resource scope, false otherwise.
	 * @param token
	 *            access token for authenticating and authorizing.
	 * @return {@link IDCSAppInfo} that matches the search criteria.
	 * @throws ServiceException
	 */
	public IDCSAppInfo getAppInfoByNameAndGroup(String appName, String groupID,
			boolean doFilterByScope, String token) throws ServiceException
	{
		// isPublic is fixed to false on this path.
		return getAppInfoByNameAndGroup(appName, groupID, doFilterByScope, false, token);
	}

	/**
	 *
	 * Searches for application based on incoming criteria. This will restrict
	 * the application result list to the applications name specified and groups
	 * that are allowed access.
	 *
	 * @param appName
	 *            name of the application to be searched.
	 * @param groupID
	 *            id of the group to be used for search. 
	 * @param doFilterByScope
	 *            true if the appInfo needs to be filtered by the default
	 *            resource scope, false otherwise.
	 * @param isPublic
	 *            passed on to the processing of the search response
	 * @param token
	 *            access token for authenticating and authorizing.
	 * @return {@link IDCSAppInfo} that matches the search criteria.
	 * @throws ServiceException
	 */
	public IDCSAppInfo getAppInfoByNameAndGroup(String appName, String groupID,
			boolean doFilterByScope, boolean isPublic, String token)
			throws ServiceException
	{
		// The params map is sent empty; the filter travels in the query string built below.
		Map<String, Object> params = new HashMap<String, Object>();

		String endpoint = getIDCSEndpoint();
		URI uri = null;
		try
		{
			URIBuilder uriBuilder = new URIBuilder(endpoint);
			// URIBuilder percent-encodes the filter text as a query parameter, so its spaces and
			// quotes are made safe for the URL.
			uriBuilder.addParameter("filter",
					buildFilterString(appName, groupID, doFilterByScope));
			uri = uriBuilder.build();
		}
		catch (URISyntaxException uriSyntaxEx)
		{
			throw new ServiceException(uriSyntaxEx);
		}

		HttpResponse response = IDCSRESTUtil.doGet(uri.toString(), params,
				getHeaderMap(token), true);
		// isPublic only goes to the response parser and does not change the query itself.
		List<IDCSAppInfo> appInfoList = IDCSUtil
				.processAppInfoSearchResponse(response, isPublic);
		IDCSAppInfo appInfo = null;
		int size = 0;
		if (appInfoList != null)
		{
			size = appInfoList.size();
			if (size > 0)
			{
				// Only the first result is kept, so with several matches the choice depends on the
				// order the server returns.
				appInfo = appInfoList.get(0);
			}
		}
		// Several matches are logged at info level so that ambiguous names show up in the logs.
		// Zero or one result, including a null list counted as 0, is only traced.
		if (size > 1)
		{
			Report.info("idcsintegration", "One search result expected but "
					+ "received " + size + " results for apps query " + uri.toString(), null);
		}
		else
		{
			Report.trace("idcsintegration", "Received " + size
					+ " results for apps query " + uri.toString(), null);
		}
		return appInfo;
	}

	/**
	 * Searches for applications based on incoming criteria. This will restrict
	 * the applications to the scope and groups that are allowed access.
	 *
	 * @param groupID
	 *            group to be used for search
	 * @param doFilterByScope
	 *            true if the response needs to be filtered by the default
	 *            resource scope, false otherwise.
	 * @param token
	 *            access token for authenticating and authorizing.
	 * @return <code>List</code> of {@link IDCSAppInfo} that match the search criteria.
	 * @throws ServiceException
	 */
	public List<IDCSAppInfo> getAppsByGroupAndScope(String groupID, boolean doFilterByScope,
			String token) throws ServiceException
	{
		Map<String, Object> params = new HashMap<String, Object>();

		String endpoint = getIDCSEndpoint();
		URI uri = null;
		try
		{
			URIBuilder uriBuilder = new URIBuilder(endpoint);
			// With a null name the filter holds only group and scope clauses. If there is also no
			// group and no scope, the filter parameter is an empty string.
			uriBuilder.addParameter("filter",
					buildFilterString(null, groupID, doFilterByScope));
			uri = uriBuilder.build();
		}
		catch (URISyntaxException uriSyntaxEx)
		{
			throw new ServiceException(uriSyntaxEx);
		}

		HttpResponse response = IDCSRESTUtil.doGet(uri.toString(),
						params, getHeaderMap(token), true);
		List<IDCSAppInfo> appInfoList = IDCSUtil
				.processAppInfoSearchResponse(response, false);
		Report.trace("idcsintegration", "Received "
				+ ((appInfoList != null) ? appInfoList.size() : "0")
				+ " results for apps query "
				+ uri.toString(), null);
		// The result can be null if the parser returns null; the trace above reports 0 in that
		// case.
		return appInfoList;
	}

	/**
	 * Builds the filter query string for getting the app data. This is to
	 * reduce the payload returned from the get APP request.
	 *
	 * @param appName
	 *            the name of the application to be searched
	 * @param groupID
	 *            the internal group ID for searching the group.
	 * @param doFilterByScope
	 *            true if the request should contain scope filter, false
	 *            otherwise
	 * @return String representing the query.
	 */
	private String buildFilterString(String appName, String groupID,
			boolean doFilterByScope)
	{
		// Example: name App, group g1 and scope true give name eq "App" and grants.granteeId eq
		// "g1" and grants.grantMechanism eq "ADMINISTRATOR_TO_GROUP" and allowedScopes.fqs eq
		// followed by the quoted default scope.
		StringBuilder filterBuilder = new StringBuilder();
		boolean isAndNeeded = false;
		// build filter based on app name
		if (appName != null && !appName.isEmpty())
		{
			filterBuilder.append("name eq \"" + escapeFilterValue(appName) + "\"");
			isAndNeeded = true;
		}
		// build filter based on the group name if one exist
		if (groupID != null && !groupID.isEmpty())
		{
			// The flag records whether a clause already precedes this one. This inserts " and "
			// only between clauses and never at the start of the filter.
			if (isAndNeeded)
			{
				filterBuilder.append(" and ");
				isAndNeeded = false;
			}
			filterBuilder.append("grants.granteeId eq \"" + escapeFilterValue(groupID) + "\"");
			// The group clause always pairs the grantee with the ADMINISTRATOR_TO_GROUP mechanism,
			// so the group id is never sent on its own.
			filterBuilder.append(" and ");
			filterBuilder
					.append("grants.grantMechanism eq \"ADMINISTRATOR_TO_GROUP\"");
			isAndNeeded = true;
		}
		// build filter based on the scope if scope is needed
		if (doFilterByScope)
		{
			if (isAndNeeded)
			{
				filterBuilder.append(" and ");
				isAndNeeded = false;
			}
			// The scope value comes from IDCSUtil and is inserted as it is.
			filterBuilder.append("allowedScopes.fqs eq \""
					+ IDCSUtil.getDefaultResourceScope() + "\"");
		}
		return filterBuilder.toString();
	}

	/**
	 * Escapes backslashes and quotes so a value stays inside its quoted
	 * filter string.
	 */
	private static String escapeFilterValue(String value)
	{
		// Backslashes are doubled before quotes are escaped. Reversing the order would double the
		// backslash just added in front of each quote.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Creates map of headers required for the REST operation. Currently this has
	 * 2 headers, one for Authorization and the other for Content-type.
	 *
	 * @param token
	 *            JWT used for authorization. Since the token needs to specific
	 *            to user contexts, its not built upon the client credentials.
	 *            This needs to passed in.
	 * @return <code>Map</code> containing headerName and headerValue
	 */
	private Map<String, String> getHeaderMap(String token)
	{
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Authorization", getAuthHeader(token));
		headerMap.put("Content-Type", "application/json");
		return headerMap;
	}

	/**
	 * Builds JWT header
	 *
	 * @param token
	 *            token that will be used in header value.
	 * @return <code>String</code> representing JWT header value.
	 */
	private String getAuthHeader(String token)
	{
		// A null token produces the header value "Bearer null" through string concatenation.
		return "Bearer " + token;
	}

	/**
	 * Returns the base URL for IDCS requests
	 * @return - <code>String</code> baseUrl for IDCS
	 * @throws ServiceException
	 */
	protected String getIDCSBaseURL() throws ServiceException
	{
		return IDCSUtil.buildIDCSServiceURL().toString();
	}

	/**
	 * Returns the endpoint for IDCS Applications REST operations
	 *
	 * @return - <code>String</code> endpoint url for IDCS Apps.
	 * @throws ServiceException
	 */
	protected String getIDCSEndpoint() throws ServiceException
	{
		String retval = null;
		try
		{
			retval = IDCSUtil.buildIDCSEndpointURI(getIDCSBaseURL(),
					"/admin/v1/Apps");
		}
		catch(Exception e)
		{
			// Any failure while building the URL, checked or unchecked, is wrapped under the
			// csIDCSFailedToBuildServiceUrl message key.
			throw new ServiceException(e,"csIDCSFailedToBuildServiceUrl", new Object[0]);
		}
		return retval;
	}

	public static Object idcVersionInfo(Object mine)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 173676 $";
	}
}
