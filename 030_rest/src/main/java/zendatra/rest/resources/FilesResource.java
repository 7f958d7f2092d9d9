/* The files API: content items by dDocName or dID, their files, revisions, check-out and search. */
package zendatra.rest.resources;

import java.util.Map;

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

import org.glassfish.jersey.media.multipart.FormDataMultiPart;

import zendatra.common.ServiceException;
import zendatra.rest.v1_1.WCCFilesRestImplementation;

/**
 * Every method calls start before its implementation method. This lets ServiceErrors find the
 * request's implementation in m_impl when a ServiceException leaves it. Each request gets a new
 * WCCFilesRestImplementation.
 */
@Path("/documents/wcc/api/v1.1/files")
@Produces(MediaType.APPLICATION_JSON)
public class FilesResource extends RestResource
{
	@POST
	@Path("data")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response upload(FormDataMultiPart body)
	{
		// params() runs first, and files() then adds each non-file part to that map. A form part
		// therefore overwrites a query or path value of the same key: a query version=2 and a form
		// part version=3 leave version=3.
		Map<String, String> params = params();
		Map<String, Object> files = files(body, params);
		// Java evaluates the arguments left to right, so metadataValues is removed from params
		// before the call. The map handed on as the last argument no longer holds it, and a
		// missing key gives null.
		return start(new WCCFilesRestImplementation()).uploadDocument(files, params.remove("metadataValues"), params);
	}

	@GET
	@Path("search/items")
	public Response search()
	{
		return start(new WCCFilesRestImplementation()).getSearchItems(params());
	}

	/**
	 * JAX-RS prefers the template with more literal characters, so a GET on .workinprogress comes
	 * here and not to info, even though {dDocName} would match the same segment.
	 */
	@GET
	@Path(".workinprogress")
	public Response workInProgress()
	{
		return start(new WCCFilesRestImplementation()).getWorkInProgress(params());
	}

	@GET
	@Path("{dDocName}")
	public Response info(@PathParam("dDocName") String dDocName, @QueryParam("version") String version,
		@QueryParam("fields") String fields)
	{
		// dDocName, version and fields are also in params() as path and query values. Of the three
		// arguments, only the query ones can be null.
		return start(new WCCFilesRestImplementation()).getDocInfo(dDocName, version, fields, params());
	}

	@PUT
	@Path("{dDocName}")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response update(String json)
	{
		// The item is named only by the dDocName path value in params(). The JSON body is passed
		// on as a raw string, and Map.of() is an empty file map that can't be changed.
		return start(new WCCFilesRestImplementation()).updateDocInfo(params(), json, Map.of());
	}

	@DELETE
	@Path("{dDocName}")
	public Response delete() throws ServiceException
	{
		return start(new WCCFilesRestImplementation()).deleteDocument(params());
	}

	@GET
	@Path("{dDocName}/data")
	@Produces(MediaType.WILDCARD)
	public Response download() throws ServiceException
	{
		return start(new WCCFilesRestImplementation()).downloadDocument(params());
	}

	@POST
	@Path("{dDocName}/data")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response uploadRevision(@PathParam("dDocName") String dDocName, FormDataMultiPart body)
	{
		Map<String, String> params = params();
		Map<String, Object> files = files(body, params);
		return start(new WCCFilesRestImplementation()).uploadDocumentRevision(dDocName, files,
				params.remove("metadataValues"), params);
	}

	@GET
	@Path("{dDocName}/versions")
	public Response versions(@PathParam("dDocName") String dDocName, @QueryParam("fields") String fields)
	{
		return start(new WCCFilesRestImplementation()).getDocVersionsInfo(dDocName, fields, params());
	}

	@POST
	@Path("{dDocName}/.checkout")
	public Response checkout()
	{
		return start(new WCCFilesRestImplementation()).checkoutDocument(params());
	}

	@POST
	@Path("{dDocName}/.undocheckout")
	public Response undoCheckout()
	{
		return start(new WCCFilesRestImplementation()).undoCheckoutDocument(params());
	}

	/**
	 * The body is read as a raw string whatever media type the client sends.
	 */
	@POST
	@Path("{dDocName}/.by.did/{dID}/.copy")
	@Consumes(MediaType.WILDCARD)
	public Response copy(@PathParam("dDocName") String dDocName, @PathParam("dID") String dID, String json)
	{
		return start(new WCCFilesRestImplementation()).copyDocumentRevision(dDocName, dID, json, params());
	}

	@GET
	@Path("{dDocName}/workflow")
	public Response workflow() throws ServiceException
	{
		return start(new WCCFilesRestImplementation()).getDocumentWorkflowInfo(params());
	}

	@POST
	@Path("{dDocName}/workflow/.approve")
	public Response approve()
	{
		return start(new WCCFilesRestImplementation()).approveWorkflow(params());
	}

	@POST
	@Path("{dDocName}/workflow/.reject")
	public Response reject()
	{
		return start(new WCCFilesRestImplementation()).rejectWorkflow(params());
	}

	/**
	 * Routes under .by.did name a revision by its dID. Only this handler also gets dID as an
	 * argument; the others read it from the path values in params().
	 */
	@GET
	@Path(".by.did/{dID}")
	public Response infoById(@PathParam("dID") String dID, @QueryParam("fields") String fields)
	{
		return start(new WCCFilesRestImplementation()).getDocInfoBydID(dID, fields, params());
	}

	@PUT
	@Path(".by.did/{dID}")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response updateById(String json)
	{
		return start(new WCCFilesRestImplementation()).updateDocInfoBydID(params(), json, Map.of());
	}

	@POST
	@Path(".by.did/{dID}/workflow/.approve")
	public Response approveById()
	{
		return start(new WCCFilesRestImplementation()).approveWorkflowBydID(params());
	}

	@POST
	@Path(".by.did/{dID}/workflow/.reject")
	public Response rejectById()
	{
		return start(new WCCFilesRestImplementation()).rejectWorkflowBydID(params());
	}

	@DELETE
	@Path(".by.did/{dID}")
	public Response deleteById() throws ServiceException
	{
		return start(new WCCFilesRestImplementation()).deleteDocumentById(params());
	}

	@GET
	@Path(".by.did/{dID}/data")
	@Produces(MediaType.WILDCARD)
	public Response downloadById() throws ServiceException
	{
		return start(new WCCFilesRestImplementation()).downloadDocumentById(params());
	}
}
