/*
 * The workflows API: the active workflows, a workflow with its steps, aliases and documents, and
 * starting or cancelling it. Values come in the query or a form body.
 */
package zendatra.rest.resources;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import zendatra.common.ServiceException;
import zendatra.rest.v1_1.WCCWorkflowsRestImplementation;

@Path("/documents/wcc/api/v1.1/workflows")
@Produces(MediaType.APPLICATION_JSON)
@Consumes({MediaType.APPLICATION_FORM_URLENCODED, MediaType.WILDCARD})
public class WorkflowsResource extends RestResource
{
	@GET
	public Response active() throws ServiceException
	{
		return start(new WCCWorkflowsRestImplementation()).getActiveWorkflows(params());
	}

	// There is no dWfName path value here, so the workflow's name must come from the query or the
	// form. Form values are added last and win on a shared key.
	@POST
	public Response create(MultivaluedMap<String, String> form)
	{
		return start(new WCCWorkflowsRestImplementation()).createWorkflow(params(form));
	}

	// The literal .assignments outranks the {dWfName} template in JAX-RS matching, so a workflow
	// with that name can't be read through workflow().
	@GET
	@Path(".assignments")
	public Response assignments() throws ServiceException
	{
		return start(new WCCWorkflowsRestImplementation()).getWorkflowAssigments(params());
	}

	@GET
	@Path("{dWfName}")
	public Response workflow() throws ServiceException
	{
		// The workflow name reaches the implementation only as the dWfName path value in params().
		return start(new WCCWorkflowsRestImplementation()).getWorkflowByName(params());
	}

	@PUT
	@Path("{dWfName}")
	public Response edit(MultivaluedMap<String, String> form)
	{
		return start(new WCCWorkflowsRestImplementation()).editWorkflow(params(form));
	}

	@DELETE
	@Path("{dWfName}")
	public Response delete()
	{
		return start(new WCCWorkflowsRestImplementation()).deleteWorkflow(params());
	}

	@GET
	@Path("{dWfName}/documents")
	public Response documents() throws ServiceException
	{
		return start(new WCCWorkflowsRestImplementation()).getWorkflowDocRevisions(params());
	}

	@POST
	@Path("{dWfName}/documents")
	public Response addDocument(MultivaluedMap<String, String> form)
	{
		return start(new WCCWorkflowsRestImplementation()).addWorkflowDocument(params(form));
	}

	// This DELETE reads no body, so the document to remove must be named in the query or in the
	// headers that params() picks up.
	@DELETE
	@Path("{dWfName}/documents")
	public Response deleteDocument()
	{
		return start(new WCCWorkflowsRestImplementation()).deleteWorkflowDocument(params());
	}

	@POST
	@Path("{dWfName}/steps")
	public Response createStep(MultivaluedMap<String, String> form)
	{
		return start(new WCCWorkflowsRestImplementation()).createWorkflowStep(params(form));
	}

	// Both dWfName and dWfStepName come from the path, and params(form) lays form values over
	// them. A form field dWfName=B on the path A/steps/S therefore hands on B.
	@PUT
	@Path("{dWfName}/steps/{dWfStepName}")
	public Response editStep(MultivaluedMap<String, String> form)
	{
		return start(new WCCWorkflowsRestImplementation()).editWorkflowStep(params(form));
	}

	@DELETE
	@Path("{dWfName}/steps/{dWfStepName}")
	public Response deleteStep()
	{
		return start(new WCCWorkflowsRestImplementation()).deleteWorkflowStep(params());
	}

	@POST
	@Path("{dWfName}/steps/{dWfStepName}/aliases")
	public Response addAlias(MultivaluedMap<String, String> form)
	{
		return start(new WCCWorkflowsRestImplementation()).addWorkflowStepAlias(params(form));
	}

	@DELETE
	@Path("{dWfName}/steps/{dWfStepName}/aliases")
	public Response deleteAlias()
	{
		return start(new WCCWorkflowsRestImplementation()).deleteWorkflowStepAlias(params());
	}

	@POST
	@Path("{dWfName}/.start")
	public Response startWorkflow(MultivaluedMap<String, String> form)
	{
		return start(new WCCWorkflowsRestImplementation()).startWorkflow(params(form));
	}

	@POST
	@Path("{dWfName}/.cancel")
	public Response cancel(MultivaluedMap<String, String> form)
	{
		return start(new WCCWorkflowsRestImplementation()).cancelWorkflow(params(form));
	}
}
