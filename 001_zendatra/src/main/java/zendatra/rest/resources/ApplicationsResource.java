/*
 * An application's sign-in details by its name, and the relay of an OAuth code: a POST of code and state
 * (form) keeps it, a GET with the state (query) takes it back once.
 */
package zendatra.rest.resources;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import zendatra.rest.v1_1.WCCApplicationsRest;
import zendatra.rest.v1_1.WCCApplicationsRestImplementation;

@Path("/documents/wcc/api/v1.1/applications")
@Produces(MediaType.APPLICATION_JSON)
public class ApplicationsResource extends RestResource
{
	@GET
	@Path("{dAppName}")
	public Response getApplication()
	{
		return applications().getApplication(params());
	}

	@POST
	@Path("code")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	public Response setCode(MultivaluedMap<String, String> form)
	{
		return applications().setCode(params(form));
	}

	@GET
	@Path("code")
	public Response getCode()
	{
		return applications().getCode(params());
	}

	private WCCApplicationsRest applications()
	{
		return start(new WCCApplicationsRestImplementation());
	}
}
