/* The taxonomies, their categories and their security-group mappings. */
package zendatra.rest.resources;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import zendatra.rest.v1_1.WCCTaxonomiesRestImplementation;

/**
 * Every route below sits under taxonomies of the v1.1 API and hands its work to a
 * WCCTaxonomiesRestImplementation. Request bodies arrive as raw JSON strings and are passed on
 * unparsed.
 */
@Path("/documents/wcc/api/v1.1/taxonomies")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class TaxonomiesResource extends RestResource
{
	/**
	 * Each route calls this once, so each request builds a new implementation and passes it
	 * through start before using it.
	 */
	WCCTaxonomiesRestImplementation impl()
	{
		return start(new WCCTaxonomiesRestImplementation());
	}

	/**
	 * Creates a taxonomy from the JSON body. The test expects status 201 and a Location header
	 * whose last path segment is the new taxonomy GUID.
	 */
	@POST
	public Response create(String json)
	{
		return impl().createTaxonomy(json, params());
	}

	@GET
	public Response list()
	{
		return impl().listTaxonomies(params());
	}

	@GET
	@Path("{taxonomy}")
	public Response info(@PathParam("taxonomy") String taxonomy)
	{
		return impl().taxonomyInfo(taxonomy, params());
	}

	@PUT
	@Path("{taxonomy}")
	public Response update(@PathParam("taxonomy") String taxonomy, String json)
	{
		return impl().updateTaxonomy(taxonomy, json, params());
	}

	/**
	 * The two deletes addressed only by path pass no params(), while removeSecurityGroup below
	 * does.
	 */
	@DELETE
	@Path("{taxonomy}")
	public Response delete(@PathParam("taxonomy") String taxonomy)
	{
		return impl().deleteTaxonomy(taxonomy);
	}

	/**
	 * Creates a category in the taxonomy; the body names the parent through dParentGUID, which is
	 * the taxonomy GUID itself for a top-level category.
	 */
	@POST
	@Path("{taxonomy}/categories")
	public Response createCategory(@PathParam("taxonomy") String taxonomy, String json)
	{
		return impl().createCategory(taxonomy, json, params());
	}

	@GET
	@Path("{taxonomy}/categories")
	public Response listCategories(@PathParam("taxonomy") String taxonomy)
	{
		return impl().listCategories(taxonomy, params());
	}

	/**
	 * fields is an optional query parameter that is null when absent and is passed on as is. The
	 * test reads dPath from the reply, for example /Trees for a top-level category.
	 */
	@GET
	@Path("{taxonomy}/categories/{category}")
	public Response categoryInfo(@PathParam("taxonomy") String taxonomy, @PathParam("category") String category,
		@QueryParam("fields") String fields)
	{
		return impl().categoryInfo(taxonomy, category, fields, params());
	}

	@PUT
	@Path("{taxonomy}/categories/{category}")
	public Response updateCategory(@PathParam("taxonomy") String taxonomy, @PathParam("category") String category, String json)
	{
		return impl().updateCategory(taxonomy, category, json, params());
	}

	@DELETE
	@Path("{taxonomy}/categories/{category}")
	public Response deleteCategory(@PathParam("taxonomy") String taxonomy, @PathParam("category") String category)
	{
		return impl().deleteCategory(taxonomy, category);
	}

	/**
	 * Copying posts to a sub-path of the category, and the JSON body goes to copyCategory
	 * unchanged.
	 */
	@POST
	@Path("{taxonomy}/categories/{category}/copy")
	public Response copyCategory(@PathParam("taxonomy") String taxonomy, @PathParam("category") String category, String json)
	{
		return impl().copyCategory(taxonomy, category, json, params());
	}

	@GET
	@Path("{taxonomy}/securityGroups")
	public Response securityGroups(@PathParam("taxonomy") String taxonomy)
	{
		return impl().listMappedSecurityGroups(taxonomy, params());
	}

	/**
	 * Maps the taxonomy to the security group named in the JSON body; the test expects status 204.
	 */
	@POST
	@Path("{taxonomy}/securityGroups")
	public Response addSecurityGroup(@PathParam("taxonomy") String taxonomy, String json)
	{
		return impl().addTaxonomyMapping(taxonomy, json, params());
	}

	/**
	 * Unmapping uses DELETE with a JSON body that names the group, on the same path as the mapping
	 * POST.
	 */
	@DELETE
	@Path("{taxonomy}/securityGroups")
	public Response removeSecurityGroup(@PathParam("taxonomy") String taxonomy, String json)
	{
		return impl().removeTaxonomyMapping(taxonomy, json, params());
	}
}
