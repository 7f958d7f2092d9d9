/*
 * Searches the IDCS Groups admin REST endpoint using a SCIM filter built from an optional display
 * name and an optional assigned application id, and sends the caller's token as a bearer header.
 * Each request builds the endpoint, the filter query parameter and the headers, calls
 * IDCSRESTUtil.doGet, and parses the response with IDCSUtil.processGroupInfoSearchResponse. The
 * single-result path keeps the first match and logs when several come back, while
 * getGroupsByAssignedApp returns the whole list. URL building failures surface as
 * ServiceException.
 */
package zendatra.server.identity.idcs.requests;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.server.identity.idcs.model.IDCSGroupInfo;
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
 * Group search operations for performing different group search operations.
 */
public class GroupSearchOperations
{
	/**
	 * Default constructor for performing search operations.
	 */
	public GroupSearchOperations()
	{

	}

	/**
	 * Gets group object based on the group display name.
	 *
	 * @param groupName
	 *            <code>String</code> representing the group display name.
	 * @param token
	 *            <code>String</code> token to be used for authentication
	 * @return groupInfo response if this request is successful, null otherwise.
	 */
	public IDCSGroupInfo getGroupInfo(String groupName, String token)
			throws ServiceException
	{
		// Passing no app id leaves only the display name clause in the filter.
		return getGroupInfoByNameAndAssignedApp(groupName, null, token);
	}

	/**
	 * Gets group object based on the group display name can assigned app id.
	 *
	 * @param groupName
	 *            <code>String</code> representing the group display name.
	 * @param appID
	 *            <code>String</code> representing the id of the app assigned to
	 *            this group.
	 * @param token
	 *            <code>String</code> token to be used for authentication
	 * @return groupInfo response if this request is successful, null otherwise.
	 */
	public IDCSGroupInfo getGroupInfoByNameAndAssignedApp(String groupName,
			String appID, String token) throws ServiceException
	{
		// The params map is sent empty; the filter travels in the query string built below.
		Map<String, Object> params = new HashMap<String, Object>();

		String endpoint = getIDCSEndpoint();
		URI uri = null;
		try
		{
			URIBuilder uriBuilder = new URIBuilder(endpoint);
			// URIBuilder percent-encodes the filter, including the quotes and the colons of the
			// schema URN.
			uriBuilder.addParameter("filter", buildFilterString(groupName, appID));
			uri = uriBuilder.build();
		}
		catch (URISyntaxException uriSyntaxEx)
		{
			throw new ServiceException(uriSyntaxEx);
		}

		HttpResponse response = IDCSRESTUtil.doGet(uri.toString(),
				params, getHeaderMap(token), true);
		IDCSGroupInfo groupInfo = null;
		List<IDCSGroupInfo> groupInfoList = IDCSUtil.processGroupInfoSearchResponse(response);
		int size = 0;
		if (groupInfoList != null)
		{
			size = groupInfoList.size();
			if (size > 0)
			{
				// Only the first result is kept, so with several matches the choice depends on the
				// order the server returns.
				groupInfo = groupInfoList.get(0);
			}
		}
		// Several matches are logged at info level. Zero or one result, including a null list
		// counted as 0, is only traced.
		if (size > 1)
		{
			Report.info("idcsintegration", "One search result expected but received "
				+ size + " results for query " + uri.toString(), null);
		}
		else
		{
			Report.trace("idcsintegration", "Received " + size
					+ " results for groups query " + uri.toString(), null);
		}
		return groupInfo;
	}

	/**
	 * Gets group objects based on the assigned application id.
	 *
	 * @param appID
	 *            <code>String</code> id of the app assigned to
	 *            this group.
	 * @param token
	 *            <code>String</code> token to be used for authentication
	 * @return <code>List</code> of IDCSGroupInfo response if this request is successful, null otherwise.
	 */
	public List<IDCSGroupInfo> getGroupsByAssignedApp(String appID, String token)
			throws ServiceException
	{
		Map<String, Object> params = new HashMap<String, Object>();

		String endpoint = getIDCSEndpoint();
		URI uri = null;
		try
		{
			URIBuilder uriBuilder = new URIBuilder(endpoint);
			// A null name makes the filter select groups by app grant alone.
			uriBuilder.addParameter("filter", buildFilterString(null, appID));
			uri = uriBuilder.build();
		}
		catch (URISyntaxException uriSyntaxEx)
		{
			throw new ServiceException(uriSyntaxEx);
		}

		HttpResponse response = IDCSRESTUtil.doGet(uri.toString(),
				params, getHeaderMap(token), true);
		List<IDCSGroupInfo> groupInfoList = IDCSUtil.processGroupInfoSearchResponse(response);
		Report.trace("idcsintegration", "Received "
				+ ((groupInfoList != null) ? groupInfoList.size() : "0")
				+ " results for groups query " + uri.toString(), null);
		// The result can be null if the parser returns null; the trace above reports 0 in that
		// case.
		return groupInfoList;
	}

	/**
	 * Builds the filter query string for getting the group data. This is to
	 * reduce the payload returned from the get groups request.
	 *
	 * @return String representing the query.
	 */
	private String buildFilterString(String groupDisplayName, String appID)
	{
		// Example: name Admins and app id a1 give displayName eq "Admins" and the URN-prefixed
		// grants.appId eq "a1" and grants.grantMechanism eq "ADMINISTRATOR_TO_GROUP". With both
		// arguments null or empty the filter is an empty string.
		StringBuilder filterBuilder = new StringBuilder();
		boolean isDisplayNameAdded = false;
		if (groupDisplayName != null && !groupDisplayName.isEmpty())
		{
			filterBuilder.append("displayName eq \"" + escapeFilterValue(groupDisplayName) + "\"");
			isDisplayNameAdded = true;
		}
		if (appID != null && !appID.isEmpty())
		{
			if (isDisplayNameAdded)
			{
				filterBuilder.append(" and ");
			}
			// The grants attributes belong to an extension schema, so each is named with its full
			// schema URN prefix. The app clause always carries the ADMINISTRATOR_TO_GROUP
			// mechanism clause with it.
			filterBuilder.append("urn:ietf:params:scim:schemas:oracle:idcs:extension:"
					+ "group:Group:grants.appId eq \"" + escapeFilterValue(appID) + "\"");
			filterBuilder.append(" and ");
			filterBuilder.append("urn:ietf:params:scim:schemas:oracle:idcs:extension:"
					+ "group:Group:grants.grantMechanism eq \"ADMINISTRATOR_TO_GROUP\"");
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
	 * Returns the endpoint for IDCS Groups REST operations
	 *
	 * @return - <code>String</code> endpoint url for IDCS Groups.
	 * @throws ServiceException
	 */
	protected String getIDCSEndpoint() throws ServiceException
	{
		String retval = null;
		try
		{
			retval = IDCSUtil.buildIDCSEndpointURI(getIDCSBaseURL(),
					"/admin/v1/Groups");
		}
		catch(Exception e)
		{
			// Any failure while building the URL is wrapped under the
			// csIDCSFailedToBuildServiceUrl message key.
			throw new ServiceException(e,"csIDCSFailedToBuildServiceUrl", new Object[0]);
		}
		return retval;
	}

	public static Object idcVersionInfo(Object mine)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 173152 $";
	}
}
