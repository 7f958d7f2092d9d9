/*
 * Looks up one identity user by username, optionally limited to a group, through the Users admin
 * endpoint. A filter expression is built and added as the filter query parameter of a GET that
 * carries a bearer token. IDCSUtil then turns the response into IDCSUserInfo objects. The GET goes
 * through IDCSRESTUtil with validation on, so a final status other than 200 raises
 * ServiceException before any parsing. Only the first match is returned; extra matches are logged
 * but not rejected. The endpoint is resolved again on every call through overridable methods.
 */
package zendatra.server.identity.idcs.requests;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.server.identity.idcs.model.IDCSUserInfo;
import zendatra.server.identity.idcs.util.IDCSRESTUtil;
import zendatra.server.identity.idcs.util.IDCSUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.utils.URIBuilder;

public class UserSearchOperations {
  public IDCSUserInfo getUserInfo(String userName, String token)
                throws ServiceException {
        return this.getUserInfoByNameAndGroup(userName, null, token);
  }
  
  public IDCSUserInfo getUserInfoByNameAndGroup(String userName, String groupID, String token) throws ServiceException{
    
    // Stays empty: buildRequest skips an empty map, so the whole query travels in the URI.
    Map<String, Object> params = new HashMap<String, Object>();
    String endpoint = getIDCSEndpoint();
    URI uri = null;

    try {
        // URIBuilder percent-encodes the filter text, so its quotes and spaces reach the server as
        // a valid query string.
        URIBuilder uriBuilder = new URIBuilder(endpoint);
        uriBuilder.addParameter("filter", buildFilterString(userName, groupID));
        uri = uriBuilder.build();
    } catch (URISyntaxException uriSyntaxEx) {
        throw new ServiceException(uriSyntaxEx);
    }

    HttpResponse response =
        IDCSRESTUtil.doGet(uri.toString(), params,
          getHeaderMap(token), true);
    // With validation on, a null or non-200 final response has already thrown, so only a 200
    // response reaches parsing.
    List<IDCSUserInfo> userInfoList = IDCSUtil.processUserInfoSearchResponse(response);

    IDCSUserInfo userInfo = null;
    int size = 0;

    // A null list leaves userInfo null and size zero. Otherwise the first element is taken, which
    // needs the list to hold at least one entry.
    if (userInfoList != null) {
        size = userInfoList.size();
        userInfo = userInfoList.get(0);  
    }

    // Several matches are logged at info level; zero or one match only at trace level.
    if (size > 1) {
        Report.info("idcsintegration", 
            "One search result expected but received " + size + " results for user query " + uri.toString(), null);
    } else {
        Report.trace("idcsintegration",
            "Received " + size + " results for user query " + uri.toString(), null);        
    }

    return userInfo;
}
  
  /**
   * With userName jo and groupID g1 the result is: userName eq "jo" and grants.granteeId eq "g1"
   * and grants.grantMechanism eq "ADMINISTRATOR_TO_GROUP". A group alone gets no leading "and",
   * and with both null or empty the filter is an empty string.
   */
  private String buildFilterString(String userName, String groupID) {
    StringBuilder filterBuilder = new StringBuilder();
    boolean isAndNeeded = false;

    if (userName!=null && !userName.isEmpty()){
        filterBuilder.append("userName eq \"" + escapeFilterValue(userName) + "\"");
        isAndNeeded = true;
    }

    if (groupID!=null && !groupID.isEmpty()) {
        if (isAndNeeded){
            filterBuilder.append(" and ");
            isAndNeeded = false;
        }

        filterBuilder.append("grants.granteeId eq \"" + escapeFilterValue(groupID) + "\"");
        filterBuilder.append(" and ");
        filterBuilder.append("grants.grantMechanism eq \"ADMINISTRATOR_TO_GROUP\"");
        isAndNeeded = true;
    }
    
    return filterBuilder.toString();
  }
  
  // Escapes backslashes and double quotes so a value cannot leave its quoted filter string.
  private String escapeFilterValue(String value) {
    return value.replace("\\", "\\\\").replace("\"", "\\\"");
  }
  
  private Map<String, String> getHeaderMap(String token) {
    Map<String, String> headerMap = new HashMap<String, String>();
    // Every lookup sends the token as a Bearer credential plus a JSON content type.
    headerMap.put("Authorization", getAuthHeader(token));
    headerMap.put("Content-Type", "application/json");
    return headerMap;
  }
  
  private String getAuthHeader(String token) {
    return "Bearer " + token;
  }
  
  protected String getIDCSBaseURL() throws ServiceException {
    return IDCSUtil.buildIDCSServiceURL().toString();
  }
  
  /**
   * Any failure while building the base URL or the Users path becomes a ServiceException carrying
   * csIDCSFailedToBuildServiceUrl, with the cause attached.
   */
  protected String getIDCSEndpoint() throws ServiceException {
    String retval = null;

    try {
        retval = IDCSUtil.buildIDCSEndpointURI(getIDCSBaseURL(), "/admin/v1/Users");
    } catch (Exception e) {
        throw new ServiceException(e, "csIDCSFailedToBuildServiceUrl");
    }

    return retval;
  }
  
  /**
   * Show version information for this class.
   * 
   * @param obj A reference to this class
   * @return The version information string for the class
   */
  public static Object idcVersionInfo(Object obj) {
    return "releaseInfo=dev,releaseRevision=$Rev: 173400 $";
  }
}
