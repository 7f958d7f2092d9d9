// Stand-in for the server core's workflow services over the tables Workflows, WorkflowSteps,
// WorkflowAliases (the users or aliases of a step) and WorkflowDocuments: a workflow (status INIT, or
// INPROCESS once started) with its steps in the order they were added and its content items. Starting it
// puts each item at the first step; approving moves an item to the next step, after the last one it is
// DONE; rejecting ends it REJECTED. Only a user listed on the item's current step may approve or reject.
package zendatra.server;

import java.util.Date;
import java.util.Properties;

import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.PropParameters;

public class WorkflowService extends DocumentService
{
	/** StdWorkflows: the started workflows. */
	public void activeWorkflows() throws DataException
	{
		m_binder.addResultSet("StdWorkflows", rows("QworkflowsActive"));
	}

	/** Workflow, WorkflowSteps (each with its users and aliases) and WfDocuments of dWfName. */
	public void workflowInfo() throws ServiceException, DataException
	{
		DataResultSet workflow = workflow();
		m_binder.addResultSet(m_currentAction.getParamAt(0), workflow);
		m_binder.addResultSet("WorkflowSteps", rows("QworkflowSteps"));
		m_binder.addResultSet("WfDocuments", rows("QworkflowDocuments"));
		workflow.first();
	}

	public void addWorkflow() throws ServiceException, DataException
	{
		require("dWfName");
		if (!rows("QworkflowByName").isEmpty())
		{
			throw new ServiceException(-26, LocaleUtils.encodeMessage("csWorkflowExists", null, m_binder.getLocal("dWfName")));
		}
		Properties row = values("dWfName", "dWfDescription", "dSecurityGroup", "dWfType");
		row.put("dWfID", m_workspace.createResultSet("QnextWorkflowID", m_binder).getStringValue(0));
		row.put("dWfStatus", "INIT");
		row.put("dWfType", row.getProperty("dWfType").isEmpty() ? "basic" : row.getProperty("dWfType"));
		m_workspace.execute("Iworkflow", new PropParameters(row));
	}

	public void editWorkflow() throws ServiceException, DataException
	{
		Properties row = new Properties();
		copyRow(workflow(), row);
		for (String field : new String[] {"dWfDescription", "dSecurityGroup", "dWfType"})
		{
			putIfGiven(row, field);
		}
		m_workspace.execute("Uworkflow", new PropParameters(row));
	}

	/** Deletes a workflow that is not started, with its steps, their aliases and its items. */
	public void deleteWorkflow() throws ServiceException, DataException
	{
		DataResultSet workflow = workflow();
		if ("INPROCESS".equals(workflow.getStringValueByName("dWfStatus")))
		{
			throw new ServiceException(-26, LocaleUtils.encodeMessage("csWorkflowStarted", null, m_binder.getLocal("dWfName")));
		}
		for (String update : new String[] {"DworkflowAliasesOfWorkflow", "DworkflowSteps", "DworkflowDocuments", "Dworkflow"})
		{
			m_workspace.execute(update, m_binder);
		}
	}

	public void addStep() throws ServiceException, DataException
	{
		workflow();
		if (!rows("QworkflowStepByName").isEmpty())
		{
			throw new ServiceException(-26, LocaleUtils.encodeMessage("csWorkflowStepExists", null, m_binder.getLocal("dWfStepName")));
		}
		Properties row = values("dWfID", "dWfStepName", "dWfStepDescription", "dWfStepType", "dWfStepIsAll", "dWfStepWeight");
		row.put("dWfStepID", m_workspace.createResultSet("QnextWorkflowStepID", m_binder).getStringValue(0));
		m_workspace.execute("IworkflowStep", new PropParameters(row));
	}

	public void editStep() throws ServiceException, DataException
	{
		Properties row = new Properties();
		copyRow(step(), row);
		for (String field : new String[] {"dWfStepDescription", "dWfStepType", "dWfStepIsAll", "dWfStepWeight"})
		{
			putIfGiven(row, field);
		}
		m_workspace.execute("UworkflowStep", new PropParameters(row));
	}

	public void deleteStep() throws ServiceException, DataException
	{
		step();
		m_workspace.execute("DworkflowStepAliases", m_binder);
		m_workspace.execute("DworkflowStep", m_binder);
	}

	/** Adds the users or aliases in "aliases" (comma-separated, of dAliasType) to the step dWfStepID. */
	public void addAliases() throws ServiceException, DataException
	{
		for (String alias : require("aliases").split(","))
		{
			Properties row = values("dWfStepID", "dAliasType");
			row.put("dAlias", alias.trim());
			m_workspace.execute("DworkflowAlias", new PropParameters(row));
			m_workspace.execute("IworkflowAlias", new PropParameters(row));
		}
	}

	public void deleteAliases() throws ServiceException, DataException
	{
		for (String alias : require("aliases").split(","))
		{
			Properties row = values("dWfStepID");
			row.put("dAlias", alias.trim());
			m_workspace.execute("DworkflowAlias", new PropParameters(row));
		}
	}

	/** Adds the content item dDocName (which must exist, in no other workflow) to a workflow. */
	public void addDocument() throws ServiceException, DataException
	{
		DataResultSet workflow = workflow();
		if (rows("QdocName").isEmpty())
		{
			throw notFound();
		}
		if (!rows("QworkflowDocument").isEmpty())
		{
			throw new ServiceException(-26, LocaleUtils.encodeMessage("csItemInWorkflow", null, m_binder.getLocal("dDocName")));
		}
		boolean started = "INPROCESS".equals(workflow.getStringValueByName("dWfStatus"));
		Properties row = values("dWfID", "dDocName");
		row.put("dWfDocState", started ? "INPROCESS" : "INIT");
		row.put("dWfCurrentStepID", started ? firstStepID() : "");
		row.put("dWfDirectory", "public");
		row.put("dWfEntryTs", LocaleUtils.formatODBC(new Date()));
		m_workspace.execute("IworkflowDocument", new PropParameters(row));
	}

	public void deleteDocuments() throws ServiceException, DataException
	{
		workflow();
		require("dDocName");
		m_workspace.execute("DworkflowDocument", m_binder);
	}

	/** Starts a workflow that has steps: each of its items goes to the first step. */
	public void start() throws ServiceException, DataException
	{
		workflow();
		String firstStep = firstStepID();
		if (firstStep == null)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csWorkflowHasNoSteps", null, m_binder.getLocal("dWfName")));
		}
		setStatus("INPROCESS", "INPROCESS", firstStep);
	}

	public void cancel() throws ServiceException, DataException
	{
		workflow();
		setStatus("INIT", "INIT", "");
	}

	protected void setStatus(String status, String docState, String stepID) throws DataException
	{
		m_binder.putLocal("dWfStatus", status);
		m_binder.putLocal("dWfDocState", docState);
		m_binder.putLocal("dWfCurrentStepID", stepID);
		m_binder.putLocal("dWfEntryTs", LocaleUtils.formatODBC(new Date()));
		m_workspace.execute("UworkflowStatus", m_binder);
		m_workspace.execute("UworkflowDocumentsState", m_binder);
	}

	/** WorkflowInQueue: the items waiting at a step that lists the user, sorted by wfSortField, paged. */
	public void inQueue() throws DataException
	{
		DataResultSet all = rows("QworkflowInQueue");
		if (!"paged".equals(m_currentAction.getParamAt(0)))
		{
			m_binder.addResultSet("WorkflowInQueue", all);
			return;
		}
		addPage("WorkflowInQueue", all, m_binder.getLocal("wfSortField"), m_binder.getLocal("wfSortOrder"));
	}

	/** DOC_LIST: the newest revisions of the items waiting in a started workflow, sorted and paged. */
	public void workInProgress() throws DataException
	{
		addPage("DOC_LIST", rows("QworkInProgress"), m_binder.getLocal("SortField"), m_binder.getLocal("SortOrder"));
	}

	/**
	 * The workflow of the item dDocName: DOC_INFO, WorkflowInfo, WF_DOC_INFO, WorkflowSteps and the
	 * current WorkflowStep, with dWfName, dWfStepID and RemainingStepUsers (the users of that step).
	 */
	public void documentWorkflowInfo() throws ServiceException, DataException
	{
		m_binder.addResultSet("DOC_INFO", selectRevision("Latest"));
		DataResultSet doc = rows("QworkflowDocument");
		if (!doc.first())
		{
			throw new ServiceException(-16, LocaleUtils.encodeMessage("csItemNotInWorkflow", null, m_binder.getLocal("dDocName")));
		}
		m_binder.putLocal("dWfID", doc.getStringValueByName("dWfID"));
		m_binder.putLocal("dWfStepID", doc.getStringValueByName("dWfCurrentStepID"));
		DataResultSet workflow = rows("QworkflowByID");
		workflow.first();
		m_binder.putLocal("dWfName", workflow.getStringValueByName("dWfName"));
		m_binder.addResultSet("WorkflowInfo", workflow);
		m_binder.addResultSet("WF_DOC_INFO", doc);
		DataResultSet steps = rows("QworkflowSteps");
		m_binder.addResultSet("WorkflowSteps", steps);
		String stepID = m_binder.getLocal("dWfStepID");
		if (!stepID.isEmpty() && steps.findRow(steps.getFieldInfoIndex("dWfStepID"), stepID) != null)
		{
			DataResultSet step = new DataResultSet(fieldNames(steps));
			step.addRow(currentRow(steps));
			m_binder.addResultSet("WorkflowStep", step);
			m_binder.putLocal("RemainingStepUsers", steps.getStringValueByName("dAliases"));
		}
	}

	/** The user approves the item at its step: it goes to the next step, or is DONE after the last. */
	public void approve() throws ServiceException, DataException
	{
		DataResultSet doc = documentAtUsersStep();
		DataResultSet steps = rows("QworkflowSteps");
		String next = "";
		for (steps.first(); steps.isRowPresent(); steps.next())
		{
			if (steps.getStringValueByName("dWfStepID").equals(doc.getStringValueByName("dWfCurrentStepID")) && steps.next())
			{
				next = steps.getStringValueByName("dWfStepID");
				break;
			}
		}
		moveDocument(next.isEmpty() ? "DONE" : "INPROCESS", next);
	}

	public void reject() throws ServiceException, DataException
	{
		documentAtUsersStep();
		moveDocument("REJECTED", "");
	}

	protected void moveDocument(String state, String stepID) throws DataException
	{
		m_binder.putLocal("dWfDocState", state);
		m_binder.putLocal("dWfCurrentStepID", stepID);
		m_binder.putLocal("dWfEntryTs", LocaleUtils.formatODBC(new Date()));
		m_workspace.execute("UworkflowDocument", m_binder);
	}

	/** The workflow row of dDocName (dWfID in the binder) when the item waits at a step listing the user. */
	protected DataResultSet documentAtUsersStep() throws ServiceException, DataException
	{
		if (m_binder.getLocal("dDocName") == null)
		{
			m_binder.putLocal("dDocName", selectRevision().getStringValueByName("dDocName"));
		}
		DataResultSet doc = rows("QworkflowDocument");
		if (!doc.first() || !"INPROCESS".equals(doc.getStringValueByName("dWfDocState")))
		{
			throw new ServiceException(-16, LocaleUtils.encodeMessage("csItemNotInWorkflow", null, m_binder.getLocal("dDocName")));
		}
		m_binder.putLocal("dWfID", doc.getStringValueByName("dWfID"));
		m_binder.putLocal("dWfStepID", doc.getStringValueByName("dWfCurrentStepID"));
		if (rows("QworkflowUserAtStep").isEmpty())
		{
			throw new ServiceException(-20, LocaleUtils.encodeMessage("csUserInsufficientAccess", null, m_binder.getLocal("dUser")));
		}
		return doc;
	}

	/** The workflow dWfName (its dWfID goes to the binder); -16 when there is none. */
	protected DataResultSet workflow() throws ServiceException, DataException
	{
		require("dWfName");
		DataResultSet workflow = rows("QworkflowByName");
		if (!workflow.first())
		{
			throw new ServiceException(-16, LocaleUtils.encodeMessage("csWorkflowNotFound", null, m_binder.getLocal("dWfName")));
		}
		m_binder.putLocal("dWfID", workflow.getStringValueByName("dWfID"));
		return workflow;
	}

	/** The step dWfStepName of the workflow dWfName (its dWfStepID goes to the binder). */
	protected DataResultSet step() throws ServiceException, DataException
	{
		workflow();
		DataResultSet step = rows("QworkflowStepByName");
		if (!step.first())
		{
			throw new ServiceException(-16, LocaleUtils.encodeMessage("csWorkflowStepNotFound", null, m_binder.getLocal("dWfStepName")));
		}
		m_binder.putLocal("dWfStepID", step.getStringValueByName("dWfStepID"));
		return step;
	}

	protected String firstStepID() throws DataException
	{
		DataResultSet steps = rows("QworkflowSteps");
		return steps.first() ? steps.getStringValueByName("dWfStepID") : null;
	}

	/** The binder's values of the keys ("" for a missing one). */
	protected Properties values(String... keys)
	{
		Properties row = new Properties();
		for (String key : keys)
		{
			String value = m_binder.getLocal(key);
			row.put(key, value == null ? "" : value);
		}
		return row;
	}
}
