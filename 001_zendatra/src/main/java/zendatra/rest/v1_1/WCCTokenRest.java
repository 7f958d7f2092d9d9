/*
 * The token REST call that WCCTokenRestImplementation implements: the signed-in user's OAuth token.
 */
package zendatra.rest.v1_1;

import javax.ws.rs.core.Response;

public interface WCCTokenRest
{
    Response getUsertoken();
}
