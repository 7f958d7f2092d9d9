/* The signed-in user's OAuth token. */
package zendatra.rest.resources;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import zendatra.rest.v1_1.WCCTokenRest;
import zendatra.rest.v1_1.WCCTokenRestImplementation;

@Path("/documents/wcc/api/v1.1/token")
@Produces(MediaType.APPLICATION_JSON)
public class TokenResource extends RestResource
{
	@GET
	public Response getUsertoken()
	{
		// Each request gets a new implementation, which is passed through start from RestResource
		// and then asked for the token.
		WCCTokenRest token = start(new WCCTokenRestImplementation());
		return token.getUsertoken();
	}
}
