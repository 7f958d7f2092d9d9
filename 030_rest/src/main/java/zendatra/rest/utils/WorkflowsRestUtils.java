/*
 * Helpers of the workflows API: workflow beans from the rows of the workflow result sets, the
 * look-up of a workflow or of one of its steps by name, and the checks of the parameters that
 * adding or editing a workflow or a step needs.
 */
package zendatra.rest.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;

import javax.ws.rs.core.Response;

import zendatra.common.Report;
import zendatra.common.StringUtils;
import zendatra.data.DataException;
import zendatra.data.FieldInfo;
import zendatra.data.PropParameters;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.rest.RestImplementationUtils;
import zendatra.rest.RestResponseUtils;
import zendatra.rest.beans.GenericBean;
import zendatra.rest.beans.workflows.WorkflowActionBean;
import zendatra.rest.beans.workflows.WorkflowBean;
import zendatra.rest.beans.workflows.WorkflowDocumentBean;
import zendatra.rest.beans.workflows.WorkflowInQueueBean;
import zendatra.rest.beans.workflows.WorkflowStateBean;
import zendatra.rest.beans.workflows.WorkflowStepBean;

public class WorkflowsRestUtils
{
	public static WorkflowBean buildWorkflowBean(ResultSet rs)
	{
		return build(new WorkflowBean(), rs, false);
	}

	public static List<WorkflowBean> buildWorkflowItems(ResultSet rs)
	{
		return items(rs, WorkflowBean::new, false);
	}

	public static WorkflowDocumentBean buildWorkflowDocumentBean(ResultSet rs)
	{
		return build(new WorkflowDocumentBean(), rs, false);
	}

	public static List<WorkflowDocumentBean> buildWorkflowDocumentItems(ResultSet rs)
	{
		return items(rs, WorkflowDocumentBean::new, false);
	}

	/** As buildWorkflowDocumentItems, with every further column of the rows kept as well. */
	public static List<WorkflowDocumentBean> buildWorkflowDocumentItemsEx(ResultSet rs)
	{
		return items(rs, WorkflowDocumentBean::new, true);
	}

	public static List<WorkflowInQueueBean> buildWorkflowInQueueItemsEx(ResultSet rs)
	{
		return items(rs, WorkflowInQueueBean::new, true);
	}

	public static WorkflowStateBean buildWorkflowStateBean(ResultSet rs)
	{
		return build(new WorkflowStateBean(), rs, false);
	}

	public static List<WorkflowStateBean> buildWorkflowStateItems(ResultSet rs)
	{
		return items(rs, WorkflowStateBean::new, false);
	}

	public static WorkflowStepBean buildWorkflowStepBean(ResultSet rs)
	{
		return build(new WorkflowStepBean(), rs, false);
	}

	public static List<WorkflowStepBean> buildWorkflowStepItems(ResultSet rs)
	{
		return items(rs, WorkflowStepBean::new, false);
	}

	public static List<GenericBean> buildWorkflowStepEventItems(ResultSet rs)
	{
		return RestImplementationUtils.convertResultSetToBeanList(rs, null, true);
	}

	public static List<WorkflowActionBean> buildWorkflowActionItems(ResultSet rs)
	{
		return items(rs, WorkflowActionBean::new, false);
	}

	private static <T> List<T> items(ResultSet rs, Supplier<T> bean, boolean allColumns)
	{
		List<T> items = new ArrayList<>();
		for (rs.first(); rs.isRowPresent(); rs.next())
		{
			items.add(build(bean.get(), rs, allColumns));
		}
		return items;
	}

	/**
	 * Fills the bean from the current row: each column through the bean's setter of that name
	 * ("...NullIfEmpty" first, else the String one); with allColumns, a column without a setter
	 * goes to the bean's set(name, value, fieldInfo).
	 */
	private static <T> T build(T bean, ResultSet rs, boolean allColumns)
	{
		for (int i = 0; i < rs.getNumFields(); i++)
		{
			String name = rs.getFieldName(i);
			String value = rs.getStringValue(i);
			try
			{
				Method setter = findMethod(bean, "set" + name + "NullIfEmpty", String.class);
				setter = setter != null ? setter : findMethod(bean, "set" + name, String.class);
				if (setter != null)
				{
					setter.invoke(bean, value);
				}
				else if (allColumns && (setter = findMethod(bean, "set", String.class, String.class, FieldInfo.class)) != null)
				{
					FieldInfo fi = new FieldInfo();
					fi.m_name = name;
					fi.m_type = name.endsWith("ID") ? FieldInfo.INT : name.endsWith("Date") || name.endsWith("Ts")
							? FieldInfo.DATE : FieldInfo.STRING;
					setter.invoke(bean, name, value, fi);
				}
			}
			catch (IllegalAccessException | InvocationTargetException e)
			{
				Report.trace("idcrest", "unable to set " + name + " on " + bean.getClass().getSimpleName(), e);
			}
		}
		return bean;
	}

	private static Method findMethod(Object bean, String name, Class<?>... types)
	{
		try
		{
			return bean.getClass().getMethod(name, types);
		}
		catch (NoSuchMethodException e)
		{
			return null;
		}
	}

	/** The workflow's row (current), or null when there is no workflow of that name. */
	public static ResultSet getWorkflowInfoByWfName(String dWfName)
	{
		return queryRow("QworkflowByName", "dWfName", dWfName, null, null);
	}

	/** The step's row (current), or null when the workflow has no step of that name. */
	public static ResultSet getWorkflowStepInfo(String dWfName, String dWfStepName)
	{
		return queryRow("QworkflowStepByName", "dWfName", dWfName, "dWfStepName", dWfStepName);
	}

	private static ResultSet queryRow(String query, String key1, String value1, String key2, String value2)
	{
		if (StringUtils.isNullOrEmpty(value1) || (key2 != null && StringUtils.isNullOrEmpty(value2)))
		{
			return null;
		}
		Properties props = new Properties();
		props.put(key1, value1);
		if (key2 != null)
		{
			props.put(key2, value2);
		}
		Workspace ws = WorkspaceUtils.getWorkspace("system");
		try
		{
			ResultSet rs = ws.createResultSet(query, new PropParameters(props));
			return rs.first() ? rs : null;
		}
		catch (DataException e)
		{
			Report.trace("idcrest", "unable to run " + query, e);
			return null;
		}
		finally
		{
			ws.releaseConnection();
		}
	}

	/** A 400 reply when the workflow name is missing, else null. */
	public static Response validateWorkflowAddEditParams(boolean isAnonymous, Map<String, String> params, boolean isAdd)
	{
		return requireParams(isAnonymous, params, "dWfName");
	}

	/** A 400 reply when the workflow or step name is missing, else null. */
	public static Response validateWorkflowStepAddEditParams(boolean isAnonymous, Map<String, String> params, boolean isAdd)
	{
		return requireParams(isAnonymous, params, "dWfName", "dWfStepName");
	}

	private static Response requireParams(boolean isAnonymous, Map<String, String> params, String... names)
	{
		for (String name : names)
		{
			if (StringUtils.isNullOrEmpty(params.get(name)))
			{
				return RestResponseUtils.construct400ErrorResponseForMissingField(isAnonymous, name);
			}
		}
		return null;
	}
}
