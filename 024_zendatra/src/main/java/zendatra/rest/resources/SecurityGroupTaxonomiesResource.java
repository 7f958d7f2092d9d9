/* The taxonomies mapped to a security group. */
package zendatra.rest.resources;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import zendatra.rest.v1_1.WCCTaxonomiesRestImplementation;

/**
 * GET on securityGroups/{dSecurityGroup}/taxonomies. This is the other direction of the taxonomy's
 * securityGroups listing in TaxonomiesResource: it lists the taxonomies mapped to the one group
 * named in the path.
 */
@Path("/documents/wcc/api/v1.1/securityGroups/{dSecurityGroup}/taxonomies")
@Produces(MediaType.APPLICATION_JSON)
public class SecurityGroupTaxonomiesResource extends RestResource
{
	@GET
	public Response taxonomies(@PathParam("dSecurityGroup") String dSecurityGroup)
	{
		// The group name from the path goes to listAssociatedTaxonomies unchanged, together with
		// params().
		return start(new WCCTaxonomiesRestImplementation()).listAssociatedTaxonomies(dSecurityGroup, params());
	}
}
