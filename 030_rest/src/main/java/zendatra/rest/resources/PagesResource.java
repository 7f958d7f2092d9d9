/* The display fields of a page (dpAction, dpEvent and the item's values in the query). */
package zendatra.rest.resources;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import zendatra.rest.v1_1.WCCPagesRestImplementation;

@Path("/documents/wcc/api/v1.1/pages/displayFields")
@Produces(MediaType.APPLICATION_JSON)
public class PagesResource extends RestResource
{
	@GET
	public Response displayFields()
	{
		return start(new WCCPagesRestImplementation()).getDisplayFields(params());
	}
}
