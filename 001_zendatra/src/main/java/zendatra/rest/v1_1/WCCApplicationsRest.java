/*
 * The applications REST calls that WCCApplicationsRestImplementation implements: an application's
 * sign-in details, and the relay of an OAuth code by its state.
 */
package zendatra.rest.v1_1;

import java.util.Map;

import javax.ws.rs.core.Response;

public interface WCCApplicationsRest
{
    Response getApplication(Map<String, String> params);

    Response setCode(Map<String, String> params);

    Response getCode(Map<String, String> params);
}
