/* The taxonomies and categories of a content item. */
package zendatra.rest.resources;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import zendatra.rest.v1_1.WCCTaxonomiesRestImplementation;

/**
 * GET on files/{dDocName}/taxonomies under the v1.1 API root. The test client reads a taxonomies
 * array from the reply, whose entries carry categories with dCategoryName.
 */
@Path("/documents/wcc/api/v1.1/files/{dDocName}/taxonomies")
@Produces(MediaType.APPLICATION_JSON)
public class ItemTaxonomiesResource extends RestResource
{
	@GET
	public Response taxonomies(@PathParam("dDocName") String dDocName)
	{
		// Each request builds its own implementation, passes it through start, and then asks it
		// for the item named in the path.
		return start(new WCCTaxonomiesRestImplementation()).getDocTaxonomiesInfo(dDocName, params());
	}
}
