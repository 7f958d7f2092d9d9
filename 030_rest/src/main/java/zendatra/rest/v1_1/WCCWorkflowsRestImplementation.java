/*
 * Serves REST requests for workflows. Each handler takes the request parameter map and may first
 * validate it or look up the stored workflow or step through WorkflowsRestUtils to pick a service
 * and reject bad requests early. It then loads the parameters into the shared m_binder with
 * initServiceBinder, runs a named internal service with executeService, and maps the outcome to an
 * HTTP Response. Read handlers pull result sets out of m_binder after the service runs, wrap them
 * in a GenericBean and serialize it with JsonUtils. Write handlers return 201 or 204. Any value a
 * handler derives (step ID, security group, workflow directory) is put into params before
 * initServiceBinder so that it goes into the binder with the rest.
 */
package zendatra.rest.v1_1;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataBinderUtils;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSet;
import zendatra.rest.JsonUtils;
import zendatra.rest.RestResponseUtils;
import zendatra.rest.beans.GenericBean;
import zendatra.rest.beans.workflows.WorkflowInQueueBean;
import zendatra.rest.utils.WorkflowsRestUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * Uses the base class for binder setup, service and query execution, pagination helpers and
 * anonymous-request detection. Every handler initializes m_binder before calling executeService,
 * and reads service output from that same binder afterwards.
 */
public class WCCWorkflowsRestImplementation extends RestImplementationBase
{

    /**
     * <p>
     * Get the metadata of the Active Workflows that exist in the system.
     * </p>
     * @param params (type <code>Map</code>): a map of request parameters
     * containing any description parameters if required
     * <br>
     * @return build and return response message (type <code>Reponse</code>): a
     * one of the following status code responses - For Success: 200 OK, 204
     * No-Content; otherwise an error response built after the failed service call
     * <br>
     * @exception ServiceException
     */
	
    public Response getActiveWorkflows(Map<String, String> params) throws ServiceException
    {
        // The binder must hold the request parameters before executeService runs, because the
        // service reads its input from m_binder.
        initServiceBinder(params);

        String idcService = "GET_ACTIVE_WORKFLOWS";
        try
        {
            executeService(idcService);
        }
        catch (ServiceException e)
        {
            // On service failure nothing is read from m_binder. The exception is logged and turned
            // into an error response carrying the given failure title.
            Report.warning("idcrest", "error getting workflows", e);
            return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, "Getting Workflows Failed");
        }

        // The service leaves its rows under the StdWorkflows name. The cast assumes that entry is
        // a DataResultSet.
        DataResultSet workflows = (DataResultSet) m_binder.getResultSet("StdWorkflows");
        // A missing set and a zero-row set are treated the same and give 204 with no location, so
        // a 200 body always has at least one item.
        if ((workflows == null) || (workflows.isEmpty()))
        {
            return RestResponseUtils.construct204NoContentResponse(null);
        }

        GenericBean responseBean = new GenericBean();
        // count is the row count of the set; for example, 3 workflow rows give count 3 and three
        // entries in items.
        responseBean.set("count", workflows.getNumRows());
        responseBean.set("items", WorkflowsRestUtils.buildWorkflowItems(workflows));

        String jsonResponse = JsonUtils.convertBeanToJSON(responseBean);
        return Response.status(Status.OK).entity(jsonResponse).build();
    }

    /**
     * <p>
     * Get the metadata of specified workflow that exist in the system.
     * </p>
     * @param params (type <code>Map</code>): a map of request parameters
     * containing the name of the workflow
     * <br>
     * @return build and return response message (type <code>Reponse</code>): a
     * one of the following status code responses - For Success: 200 OK;
     * otherwise an error response built after the failed service call
     * <br>
     * @exception ServiceException
     */

    public Response getWorkflowByName(Map<String, String> params) throws ServiceException
    {
        // Loads the request parameters, including the workflow name, into m_binder for
        // GET_WORKFLOW.
        initServiceBinder(params);

        String idcService = "GET_WORKFLOW";
        try
        {
            executeService(idcService);
        }
        catch (ServiceException e)
        {
            Report.warning("idcrest", "error getting workflow info", e);
            return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, "Get Workflow Failed");
        }

        // The four result sets are read independently, and each is optional in the response.
        DataResultSet workflow = (DataResultSet) m_binder.getResultSet("Workflow");
        DataResultSet workflowSteps = (DataResultSet) m_binder.getResultSet("WorkflowSteps");
        DataResultSet workflowStepEvents = (DataResultSet) m_binder.getResultSet("WorkflowStepEvents");
        DataResultSet workflowDocuments = (DataResultSet) m_binder.getResultSet("WfDocuments");

        GenericBean responseBean = new GenericBean();

        // Only non-empty sets become keys in the bean. If none are present the body is an empty
        // object still sent with 200, unlike getActiveWorkflows, which answers 204.
        if ((workflow != null) && (!workflow.isEmpty()))
        {
            // The cursor is moved to the first row before the bean is built, so the workflow key
            // describes that row only.
            workflow.first();
            responseBean.set("workflow", WorkflowsRestUtils.buildWorkflowBean(workflow));
        }

        if ((workflowSteps != null) && (!workflowSteps.isEmpty()))
        {
            // Every step row becomes one entry in the workflowSteps list.
            responseBean.set("workflowSteps", WorkflowsRestUtils.buildWorkflowStepItems(workflowSteps));
        }

        if ((workflowStepEvents != null) && (!workflowStepEvents.isEmpty()))
        {
            responseBean.set("workflowStepEvents", WorkflowsRestUtils.buildWorkflowStepEventItems(workflowStepEvents));
        }

        if ((workflowDocuments != null) && (!workflowDocuments.isEmpty()))
        {
            responseBean.set("wfDocuments", WorkflowsRestUtils.buildWorkflowDocumentItems(workflowDocuments));
        }

        // The keys present depend on which sets were non-empty, so clients must treat each key as
        // optional.
        String jsonResponse = JsonUtils.convertBeanToJSON(responseBean);
        return Response.status(Status.OK).entity(jsonResponse).build();
    }

    /**
     * <p>
     * Get the metadata of revisions of specified workflow document that exist in the system.
     * </p>
     * @param params (type <code>Map</code>): a map of request parameters
     * for the workflow document revisions service
     * <br>
     * @return build and return response message (type <code>Reponse</code>): a
     * one of the following status code responses - For Success: 200 OK, 204
     * No-Content; otherwise an error response built after the failed service call
     * <br>
     * @exception ServiceException
     */

    public Response getWorkflowDocRevisions(Map<String, String> params) throws ServiceException
    {
        // Loads the request parameters into m_binder for GET_WORKFLOWDOCREVISIONS.
        initServiceBinder(params);

        String idcService = "GET_WORKFLOWDOCREVISIONS";
        try
        {
            executeService(idcService);
        }
        catch (ServiceException e)
        {
            Report.warning("idcrest", "error getting workflow doc revisions", e);
            return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, "Get Workflow Failed");
        }

        // The workflow row comes back under WF_INFO here rather than under Workflow as in
        // getWorkflowByName.
        DataResultSet workflow = (DataResultSet) m_binder.getResultSet("WF_INFO");
        DataResultSet workflowSteps = (DataResultSet) m_binder.getResultSet("WorkflowSteps");
        DataResultSet workflowStates = (DataResultSet) m_binder.getResultSet("WorkflowStates");
        DataResultSet workflowDocuments = (DataResultSet) m_binder.getResultSet("WfDocuments");

        GenericBean responseBean = new GenericBean();

        // Documents decide the outcome: with no WfDocuments rows the answer is 204, whatever the
        // other sets hold.
        if ((workflowDocuments == null) || (workflowDocuments.isEmpty()))
        {
            return Response.status(Status.NO_CONTENT).build();
        }

        // The cursor is moved to the first WF_INFO row so that the wf_info bean is built from it.
        workflow.first();
        responseBean.set("wf_info", WorkflowsRestUtils.buildWorkflowBean(workflow));

        if ((workflowSteps != null) && (!workflowSteps.isEmpty()))
        {
            responseBean.set("workflowSteps", WorkflowsRestUtils.buildWorkflowStepItems(workflowSteps));
        }

        if ((workflowStates != null) && (!workflowStates.isEmpty()))
        {
            responseBean.set("workflowStates", WorkflowsRestUtils.buildWorkflowStateItems(workflowStates));
        }

        if ((workflowDocuments != null) && (!workflowDocuments.isEmpty()))
        {
            // Document rows are built with the Ex builder here, while getWorkflowByName uses the
            // plain one.
            responseBean.set("wfDocuments", WorkflowsRestUtils.buildWorkflowDocumentItemsEx(workflowDocuments));
        }

        String jsonResponse = JsonUtils.convertBeanToJSON(responseBean);
        return Response.status(Status.OK).entity(jsonResponse).build();
    }

    /**
     * <p>
     * Get the metadata of the workflow assignments existing in the sytem. Unless successful, a response message containing the error
     * reason is returned. Possible status:
     * 200: OK
     * 204: No Content
     * </p>
     * @param params - a map of request parameters 
     * @return - Response object.
     * @throws ServiceException
     */
    public Response getWorkflowAssigments(Map<String, String> params) throws ServiceException
    {
        // Pairs the public request name limit with the binder name ResultCount, for
        // initServiceBinderSanitizeInput to apply when loading params.
        Map<String, String> inputParamMapping = new HashMap<String, String>();
        inputParamMapping.put("limit", "ResultCount");
        
        initServiceBinderSanitizeInput(params, inputParamMapping);
        
        // Starts with the paginated service and switches below only when pagination is turned off.
        String idcService = "GET_WORKFLOW_INQUEUE_LIST_EX"; //pagination requested
        
        // Read from m_binder after initialization, defaulting to false. Pagination is on unless
        // the request sends noPagination=true; for example, noPagination=true selects
        // GET_WORKFLOW_INQUEUE_LIST and skips sort and start-row setup.
        boolean paginationRequested = !DataBinderUtils.getBoolean(m_binder, "noPagination", false);
        if(paginationRequested)
        {
            // Sort fields and start row are prepared only for the paginated service, and they must
            // be in the binder before executeService runs.
            prepareSortFields("wfSortField", "wfSortOrder");
            prepareStartRow("StartRow");
        }
        else //pagination not requested
        {
            idcService = "GET_WORKFLOW_INQUEUE_LIST";
        }
         
        try
        {
            executeService(idcService);
        }
        catch (ServiceException e)
        {
            Report.warning("idcrest", "error getting workflow items in queue", e);
            return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, "Getting Workflow Items Failed");
        }

        // Both service variants return their rows under the WorkflowInQueue name.
        DataResultSet itemsInQueue = (DataResultSet) m_binder.getResultSet("WorkflowInQueue");
        if (itemsInQueue == null || itemsInQueue.isEmpty())
        {
            return Response.status(Status.NO_CONTENT).build();
        }

        GenericBean responseBean = new GenericBean();
        List<WorkflowInQueueBean> items = WorkflowsRestUtils.buildWorkflowInQueueItemsEx(itemsInQueue);
        // count is the number of items on this page, not the total. For example, a page of 20 out
        // of 55 queued items gives count 20, while TotalRows reports 55.
        responseBean.set("count", items.size());
        if(paginationRequested)
        {
            // The paging keys are added only for the paginated service, so an unpaginated response
            // carries just count and items.
            responseBean.set("hasMore", hasMoreResults());
            // setIntFields runs on the five paging names before loadResponseBinderData copies
            // those same names from the binder into the bean.
            setIntFields(new String[] { "NumPages", "PageNumber", "TotalRows", "StartRow", "EndRow" });
            loadResponseBinderData(responseBean, new String[] { "NumPages", "PageNumber", "TotalRows", "StartRow", "EndRow" }, true, false);
        }
        // items is set after the paging keys, and it holds the same list whose size gave count.
        responseBean.set("items", items);

        String jsonResponse = JsonUtils.convertBeanToJSON(responseBean);
        return Response.status(Status.OK).entity(jsonResponse).build();
    }

    /**
     * <p>
     * Create the specified workflow. 
     * </p>
     * @param params - the request parameters containing the dWfName.
     * @return the response object.
     */
    public Response createWorkflow(Map<String, String> params)
    {
        // Validation happens before the binder is touched. A non-null result is a ready error
        // response and is returned unchanged; the flag is true here and false in editWorkflow.
        Response validationResp = WorkflowsRestUtils.validateWorkflowAddEditParams(isAnonymous(), params, true);
        if (validationResp != null)
        {
            return validationResp;
        }
        
        // Reached only when validation passes, so rejected requests never run ADD_WORKFLOW.
        initServiceBinder(params);
        String idcService = "ADD_WORKFLOW";

        try
        {
            executeService(idcService);
        }
        catch (ServiceException e)
        {
            Report.warning("idcrest", "error creating workflows", e);
            return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, "Creating Workflows Failed");
        }

        // The 201 Location is built from the workflow name in the request. For example, dWfName
        // Approval gives a path ending in /workflows/Approval.
        URI location = buildWorkflowResourceLocationURI(params.get("dWfName").toString());
        return RestResponseUtils.construct201CreatedResponse(location);
    }

    /**
     * <p>
     * Edit the specified workflow. 
     * </p>
     * @param params - the request parameters containing the name of workflow.
     * @return the response object. 
     */
    public Response editWorkflow(Map<String, String> params)
    {
        // Holds the stored type, which is compared with the requested type below.
        String oldWfType = ""; //current workflow type
        boolean isCriteriaWorkflow = false;
        String idcService = "";

        //Check if the workflow is not invalid/non-exist.
        ResultSet rset = WorkflowsRestUtils.getWorkflowInfoByWfName(params.get("dWfName"));
        // A failed lookup gives 404 before any validation, so an unknown name is never reported as
        // invalid input.
        if (rset == null)
        {
            Report.warning("idcrest", "error finding workflow for edit", null);
            return RestResponseUtils.construct404ErrorResponse(isAnonymous(), "Edit Failed", "The workflow does not exist.");
        }
        else
        {
            // Type and status come from the stored workflow row, not from the request.
            oldWfType = rset.getStringValueByName("dWfType");
            String dWfStatus = rset.getStringValueByName("dWfStatus");
            
            // Validation runs in edit mode (false), and only after the workflow is known to exist.
            Response validationResp = WorkflowsRestUtils.validateWorkflowAddEditParams(isAnonymous(), params, false);
            if (validationResp != null)
            {
                return validationResp;
            }
            
            //Enforce RULE: A workflow of basic type cannot Switch to criteria/subworkflow and vice-versa.
            String newWfType = params.get("dWfType");
            // The XOR is true when exactly one side is basic. Basic to criteria gives 400,
            // criteria to subworkflow is allowed, and basic to basic is allowed.
            if ("basic".equalsIgnoreCase(newWfType) ^ "basic".equalsIgnoreCase(oldWfType))
            {
                return RestResponseUtils.construct400ErrorResponse(isAnonymous(), "Edit Failed", "Cannot convert Workflow of type " + 
                                                                        oldWfType + " to " + newWfType);
            }

            // Because of the check above, the new type is in the same basic or non-basic group as
            // the stored type, so this flag also describes the stored workflow.
            isCriteriaWorkflow = "criteria".equalsIgnoreCase(newWfType) || "subworkflow".equalsIgnoreCase(newWfType);
            // If the current workflow type is of criteria or subworkflow, the resource has to be edited irrespective of its status. The below validation
            // is done only for basic
            if (!isCriteriaWorkflow && !dWfStatus.equalsIgnoreCase("INIT"))
            {
                return RestResponseUtils.construct409ConflictResponse(isAnonymous(), "Edit Failed",
                        "Cannot edit a basic workflow in active state.");
            }

            //Criteria and subworkflows use their own edit service.
            if (isCriteriaWorkflow)
            {
                // The service name is chosen from the requested type once all checks have passed.
                idcService = "EDIT_WORKFLOWCRITERIA";
            }
            else
            {
                idcService = "EDIT_WORKFLOW";
            }
        }
        
        // The binder is initialized only after every check succeeds, so rejected edits never load
        // m_binder.
        initServiceBinder(params);

        try
        {
            executeService(idcService);
        }
        catch (ServiceException e)
        {
            Report.warning("idcrest", "error editing workflows", e);
            return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, "Editing Workflows Failed");
        }

        URI location = buildWorkflowResourceLocationURI(params.get("dWfName").toString());
        // Unlike the other 204 answers, this one carries the workflow's location.
        return RestResponseUtils.construct204NoContentResponse(location);
    }

    /**
     * <p>
     * Deletes the specified workflow.
     * </p>
     * @param params - the request parameters containing the name of workflow.
     * @return the response object.
     */
    public Response deleteWorkflow(Map<String, String> params)
    {
        boolean isCriteriaWorkflow = false;
        String idcService = "";
        // Here the binder is loaded before the lookup. The lookup takes the name straight from
        // params, so the order does not affect it.
        initServiceBinder(params);
        String wfType = ""; //current workflow type

        //Check if the workflow is not-invalid/non-exist.
        ResultSet rset = WorkflowsRestUtils.getWorkflowInfoByWfName(params.get("dWfName"));
        if (rset == null)
        {
            Report.warning("idcrest", "error finding workflow to delete", null);
            return RestResponseUtils.construct404ErrorResponse(isAnonymous(), "Delete Failed", "The workflow does not exist.");
        }
        else
        {
            //Criteria and subworkflows use their own delete service.
            wfType = rset.getStringValueByName("dWfType");
            // The stored type chooses the delete service; any type other than criteria or
            // subworkflow uses DELETE_WORKFLOW.
            isCriteriaWorkflow = "criteria".equalsIgnoreCase(wfType) || "subworkflow".equalsIgnoreCase(wfType);
            if (isCriteriaWorkflow)
            {
                idcService = "DELETE_WORKFLOWCRITERIA";
            }
            else
            {
                idcService = "DELETE_WORKFLOW";
            }
        }

        try
        {
            executeService(idcService);
        }
        catch (ServiceException e)
        {
            Report.warning("idcrest", "error deleting workflows", e);
            return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, "Deleting Workflows Failed");
        }

        // A successful delete returns 204 with no location.
        return RestResponseUtils.construct204NoContentResponse(null);
    }

    /**
     * <p>
     * Create the workflow step for the specified workflow.
     * </p>
     * @param params - the hashmap containing parameters for the service.
     * @return the built response object.
     */
    public Response createWorkflowStep(Map<String, String> params)
    {
        // Step validation runs in add mode (true) before the binder is initialized.
        Response validationResp = WorkflowsRestUtils.validateWorkflowStepAddEditParams(isAnonymous(), params, true);
        if (validationResp != null)
        {
            return validationResp;
        }
        
        initServiceBinder(params);

        String idcService = "ADD_WORKFLOWSTEP";
        try
        {
            executeService(idcService);
        }
        catch (ServiceException e)
        {
            Report.warning("idcrest", "error creating workflow step", e);
            return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, "Creating Workflow Step Failed");
        }

        // 201 is returned without a Location, since no step URI is built.
        return RestResponseUtils.construct201CreatedResponse(null);
    }

    /**
     * <p>
     * Edit the workflow step for the specified workflow.
     * </p>
     * @param params - the hashmap containing parameters for the service.
     * @return the built response object.
     */
    public Response editWorkflowStep(Map<String, String> params)
    {
        // Step validation runs in edit mode (false), and its error response is returned unchanged.
        Response validationResp = WorkflowsRestUtils.validateWorkflowStepAddEditParams(isAnonymous(), params, false);
        if(validationResp != null)
        {
            return validationResp;
        }
        
        initServiceBinder(params);

        String idcService = "EDIT_WORKFLOWSTEP";
        try
        {
            executeService(idcService);
        }
        catch (ServiceException e)
        {
            Report.warning("idcrest", "error editing workflow step", e);
            return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, "Editing Workflow Step Failed");
        }

        // A successful edit returns 204 with no location.
        return RestResponseUtils.construct204NoContentResponse(null);
    }

    /**
     * <p>
     * Deletes the specified workflow step.
     * </p>
     * @param params - the hashmap containing parameters for the service.
     * @return the built response object.
     */
    public Response deleteWorkflowStep(Map<String, String> params)
    {
        // The step is found by workflow name and step name together. A null or empty result gives
        // 404 before any service runs.
        ResultSet wfStepInfo = WorkflowsRestUtils.getWorkflowStepInfo(params.get("dWfName"), params.get("dWfStepName"));
        if ((wfStepInfo == null) || (wfStepInfo.isEmpty()))
        {
            return RestResponseUtils.construct404ErrorResponse(isAnonymous(), "Deleting Workflow Step Failed",
                    "The workflow step does not exist.");
        }

        // The step ID from the lookup is written into params before initServiceBinder so that
        // DELETE_WORKFLOWSTEP receives it. params must therefore be a mutable map.
        params.put("dWfStepID", wfStepInfo.getStringValueByName("dWfStepID"));
        initServiceBinder(params);
        String idcService = "DELETE_WORKFLOWSTEP";
        try
        {
            executeService(idcService);
        }
        catch (ServiceException e)
        {
            Report.warning("idcrest", "error deleting workflow step", e);
            return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, "Deleting Workflow Step Failed");
        }

        return RestResponseUtils.construct204NoContentResponse(null);
    }

    /**
     * <p>
     * Add the specified alias to the workflow step.
     * </p>
     * @param params - the hashmap containing parameters for the service.
     * @return the built response object.
     */
    public Response addWorkflowStepAlias(Map<String, String> params)
    {
        // Resolves the target step by workflow name and step name; a missing step gives 404.
        ResultSet wfStepInfo = WorkflowsRestUtils.getWorkflowStepInfo(params.get("dWfName"), params.get("dWfStepName"));
        if ((wfStepInfo == null) || (wfStepInfo.isEmpty()))
        {
            return RestResponseUtils.construct404ErrorResponse(isAnonymous(), "Adding Alias To WorkflowStep Failed",
                    "The workflow step does not exist.");
        }

        // Both IDs come from the looked-up step row and are written into params ahead of binder
        // initialization.
        params.put("dWfStepID", wfStepInfo.getStringValueByName("dWfStepID"));
        params.put("dWfID", wfStepInfo.getStringValueByName("dWfID"));
        
        // dAlias is required and is checked only after the step is known to exist.
        if (params.get("dAlias") == null)
        {
            return RestResponseUtils.construct400ErrorResponseForMissingField(isAnonymous(), "dAlias");
        }
        // The same value is also stored under aliases, the name that goes into the binder for
        // ADD_WORKFLOWALIASES.
        params.put("aliases", params.get("dAlias"));
        
        
        if (params.get("dAliasType") == null)
        {
            return RestResponseUtils.construct400ErrorResponseForMissingField(isAnonymous(), "dAliasType");
        }
        else if (!(params.get("dAliasType").equals("alias") || params.get("dAliasType").equals("user")))
        {
            return RestResponseUtils.construct400ErrorResponse(isAnonymous(), "Invalid Data",
                    "Request failed due to validation error. Incorrect AliasType");
        }
        
        initServiceBinder(params);

        String idcService = "ADD_WORKFLOWALIASES";
        try
        {
            executeService(idcService);
        }
        catch (ServiceException e)
        {
            Report.warning("idcrest", "error adding alias to workflow step", e);
            return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, "Adding Alias To WorkflowStep Failed");
        }

        return RestResponseUtils.construct204NoContentResponse(null);
    }

    /**
     * <p>
     * Deletes the specified alias from the workflow step.
     * </p>
     * @param params - the hashmap containing parameters for the service.
     * @return the built response object.
     */
    public Response deleteWorkflowStepAlias(Map<String, String> params)
    {
        ResultSet wfStepInfo = WorkflowsRestUtils.getWorkflowStepInfo(params.get("dWfName"), params.get("dWfStepName"));
        if ((wfStepInfo == null) || (wfStepInfo.isEmpty()))
        {
            return RestResponseUtils.construct404ErrorResponse(isAnonymous(), "Deleting Alias Failed", "The workflow step does not exist.");
        }
        
        params.put("dWfStepID", wfStepInfo.getStringValueByName("dWfStepID"));
        // Unlike addWorkflowStepAlias, this handler takes the value directly under aliases and has
        // no dAlias fallback.
        String aliasesValue = params.get("aliases");
        if(aliasesValue == null)
        {
            return RestResponseUtils.construct400ErrorResponseForMissingField(isAnonymous(), "aliases");
        }

        initServiceBinder(params);

        // The step ID and aliases added above reach this service through initServiceBinder.
        String idcService = "DELETE_WFCONTRIBUTORS";
        try
        {
            executeService(idcService);
        }
        catch (ServiceException e)
        {
            Report.warning("idcrest", "error deleting workflowStep alias", e);
            return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, "Deleting Alias Failed");
        }

        return RestResponseUtils.construct204NoContentResponse(null);
    }

    /**
     * <p>
     * Add the specified document to the workflow.
     * </p>
     * @param params - the hashmap containing parameters for the service.
     * @return the built response object.
     */
    public Response addWorkflowDocument(Map<String, String> params)
    {
        // Both a null and an empty lookup result count as a missing workflow and give 404.
        ResultSet wfInfo = WorkflowsRestUtils.getWorkflowInfoByWfName(params.get("dWfName"));
        if ((wfInfo == null) || (wfInfo.isEmpty()))
        {
            Report.warning("idcrest", "error finding workflow for adding document", null);
            return RestResponseUtils.construct404ErrorResponse(isAnonymous(), "Adding Document To Workflow Failed",
                    "The workflow does not exist.");
        }

        String wfType = wfInfo.getStringValueByName("dWfType");
        // Only basic workflows accept documents directly; a criteria or subworkflow type gives
        // 400. The comparison ignores case.
        if (!wfType.equalsIgnoreCase("basic"))
        {
            return RestResponseUtils.construct400ErrorResponse(isAnonymous(), "Adding Document To Workflow Failed",
                    "The workflow type is not 'Basic'.");
        }

        initServiceBinder(params);

        String idcService = "ADD_WORKFLOWDOCUMENT";
        try
        {
            executeService(idcService);
        }
        catch (ServiceException e)
        {
            Report.warning("idcrest", "error adding document to workflow", e);
            return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, "Adding Document To Workflow Failed");
        }

        return RestResponseUtils.construct204NoContentResponse(null);
    }

    /**
     * <p>
     * Deletes the specified document from the workflow.
     * </p>
     * @param params - the hashmap containing parameters for the service.
     * @return the built response object.
     */
    public Response deleteWorkflowDocument(Map<String, String> params)
    {

        // The existence and type checks match addWorkflowDocument, each with its own failure
        // title.
        ResultSet wfInfo = WorkflowsRestUtils.getWorkflowInfoByWfName(params.get("dWfName"));
        if ((wfInfo == null) || (wfInfo.isEmpty()))
        {
            Report.warning("idcrest", "error finding workflow for deleting document", null);
            return RestResponseUtils.construct404ErrorResponse(isAnonymous(), "Deleting Workflow Document Failed",
                    "The workflow does not exist.");
        }

        String wfType = wfInfo.getStringValueByName("dWfType");
        // Documents can be removed only from basic workflows, mirroring the rule for adding them.
        if (!wfType.equalsIgnoreCase("basic"))
        {
            return RestResponseUtils.construct400ErrorResponse(isAnonymous(), "Deleting Workflow Document Failed",
                    "The workflow type is not 'Basic'.");
        }
        
        try
        {
            // The docNames value is used as dDocName in a separate query binder, so m_binder is
            // not touched by this lookup.
            String docNames = params.get("docNames");
            DataBinder queryParams = new DataBinder();
            queryParams.putLocal("dDocName", docNames);
            ResultSet rset = executeQuery("QworkflowDocument", queryParams);
            if (rset == null || rset.isEmpty())
            {
                return RestResponseUtils.construct404ErrorResponse(isAnonymous(), "Deleting Workflow Document Failed",
                        "The workflow document does not exist.");
            }
            // The workflow directory from the first result row is copied into params, so the
            // delete service receives it through initServiceBinder.
            params.put("dWfDirectory", rset.getStringValueByName("dWfDirectory"));
        }
        catch(DataException de)
        {
            // A query failure is reported as 404 (document not found) rather than as a service
            // error.
            Report.warning("idcrest", "error finding document in workflow", de);
            return RestResponseUtils.construct404ErrorResponse(isAnonymous(), "Deleting Workflow Document Failed", "The workflow document does not exist.");
        }
        
        initServiceBinder(params);
        // Set after initServiceBinder so that dDocName carries the docNames value, even if params
        // held a different dDocName.
        m_binder.putLocal("dDocName", params.get("docNames"));

        String idcService = "DELETE_WORKFLOWDOCUMENTS";
        try
        {
            executeService(idcService);
        }
        catch (ServiceException e)
        {
            Report.warning("idcrest", "error deleting document in workflow", e);
            return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, "Deleting Workflow Document Failed");
        }

        return RestResponseUtils.construct204NoContentResponse(null);
    }

    /**
     * <p>
     * Start the workflow with dWfName provided in the params. If basic workflow,
     * dSeurityGroup is passed on to the start workflow service. If criteria/sub-workflow,
     * enable workflow service is called.
     * </p>
     * @param params - a map with dWfName.
     * @return Response object
     */
    public Response startWorkflow(Map<String, String> params)
    {
        boolean isCriteriaWorkflow = false;
        String idcService = "";
        String wfType = "";
        String secGrp = "";

        // The stored row supplies status, type and security group for the checks below.
        ResultSet rset = WorkflowsRestUtils.getWorkflowInfoByWfName(params.get("dWfName"));
        if (rset == null)
        {
            Report.warning("idcrest", "error finding workflow to start.", null);
            return RestResponseUtils.construct404ErrorResponse(isAnonymous(), "Starting Workflow Failed", "The workflow does not exist.");
        }
        else
        {
            /**
             * Workflow Starting is allowed only from init state.
             */
            String wfStatus = rset.getStringValueByName("dWfStatus");
            // The status comparison ignores case; for example, a workflow in INPROCESS gives 409.
            if (!wfStatus.equalsIgnoreCase("init"))
            {
                Report.warning("idcrest", "error starting workflow.", null);
                return RestResponseUtils.construct409ConflictResponse(isAnonymous(), "Starting Workflow Failed",
                        "Workflow is not in initial/disabled state.");
            }

            wfType = rset.getStringValueByName("dWfType");
            secGrp = rset.getStringValueByName("dSecurityGroup");

            // criteria and subworkflow types are enabled, and every other type is started.
            isCriteriaWorkflow = "criteria".equalsIgnoreCase(wfType) || "subworkflow".equalsIgnoreCase(wfType);
            if (isCriteriaWorkflow)
            {
                idcService = "CRITERIAWORKFLOW_ENABLE";
            }
            else
            {
                idcService = "WORKFLOW_START";
                // Replaces any dSecurityGroup sent by the caller with the workflow's stored group,
                // before params are loaded into the binder.
                params.put("dSecurityGroup", secGrp);
            }

        }

        // Runs after params has its final content, including the security group added for basic
        // workflows.
        initServiceBinder(params);
        try
        {
            executeService(idcService);
        }
        catch (ServiceException e)
        {
            Report.warning("idcrest", "error starting workflow", e);
            return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, "Starting Workflow Failed");
        }

        return RestResponseUtils.construct204NoContentResponse(null);
    }

    /**
     * <p>
     * Cancel the workflow with dWfName provided in the params. If basic workflow,
     * the cancel workflow service is called. If criteria/sub-workflow,
     * disable workflow service is called.
     * </p>
     * @param params - a map with dWfName.
     * @return Response object
     */
    public Response cancelWorkflow(Map<String, String> params)
    {
        boolean isCriteriaWorkflow = false;
        String idcService = "";
        String wfType = "";
        // Only the stored status and type are used from this row.
        ResultSet rset = WorkflowsRestUtils.getWorkflowInfoByWfName(params.get("dWfName"));
        if (rset == null)
        {
            Report.warning("idcrest", "error finding workflow to cancel", null);
            return RestResponseUtils.construct404ErrorResponse(isAnonymous(), "Cancelling Workflow Failed", "The workflow does not exist.");
        }
        else
        {
            /**
             * Workflow Cancellation is allowed only from inprocess state.
             */
            String wfStatus = rset.getStringValueByName("dWfStatus");
            // The comparison ignores case; for example, a workflow still in INIT gives 409.
            if (!wfStatus.equalsIgnoreCase("inprocess"))
            {

                Report.warning("idcrest", "error cancelling workflow.", null);
                return RestResponseUtils.construct409ConflictResponse(isAnonymous(), "Cancelling Workflow Failed",
                        "The workflow is not in running/enabled state.");
            }

            wfType = rset.getStringValueByName("dWfType");
        }

        // The service choice below depends only on the stored type, not on the binder, so loading
        // the binder first does not affect it.
        initServiceBinder(params);
        // The same type split as startWorkflow, so a workflow is disabled or cancelled by the
        // counterpart of the service that started it.
        isCriteriaWorkflow = "criteria".equalsIgnoreCase(wfType) || "subworkflow".equalsIgnoreCase(wfType);
        if (isCriteriaWorkflow)
        {
            idcService = "CRITERIAWORKFLOW_DISABLE";
        }
        else
        {
            idcService = "WORKFLOW_CANCEL";
        }

        try
        {
            executeService(idcService);
        }
        catch (ServiceException e)
        {
            Report.warning("idcrest", "error cancelling workflow", e);
            return RestResponseUtils.constructErrorAfterInternalServiceCall(this, e, "Cancelling Workflow Failed");
        }

        // A successful cancel or disable returns 204 with no location.
        return RestResponseUtils.construct204NoContentResponse(null);
    }

    /**
     * <p>
     * Builds the workflow resource location URI
     * </p>
     * @param resource - String
     * @return the built resource location.
     */
    protected URI buildWorkflowResourceLocationURI(String resource)
    {
        // A null name gives a null URI, and the caller passes that on to the response builder. For
        // example, Approval gives the path /documents/wcc/api/v1.1/workflows/Approval.
        if (resource != null)
        {
            String resourcePath = "/documents/wcc/api/v1.1/workflows/" + resource;

            // The path is handed to the base class, which turns it into the URI used for the
            // Location header.
            return constructLocationURI(resourcePath);
        }

        return null;
    }
        /**
         * Returns a fixed release-info string of comma-separated key=value pairs and ignores its
         * argument.
         */
        public static Object idcVersionInfo(Object arg)
        {
          return "releaseInfo=dev,releaseRevision=$Rev: 173902 $";
        }
}
