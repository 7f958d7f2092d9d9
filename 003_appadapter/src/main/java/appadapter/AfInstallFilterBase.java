/*
 * Base of the appadapter install filters. It runs at a start-up hook, keeps the workspace, binder and
 * start-up context, and calls doInstall. The helpers create what a feature needs and leave what exists
 * alone, so a repeated install changes nothing: a table is created only when the database lacks it, and
 * each named item (application field, view, document type, rule, profile) is recorded once in the
 * AfConfigItems table.
 */
package appadapter;

import java.util.Properties;

import zendatra.common.ExecutionContext;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.FieldInfo;
import zendatra.data.PropParameters;
import zendatra.data.Workspace;
import zendatra.server.IdcExtendedLoader;
import zendatra.shared.FilterImplementor;

public abstract class AfInstallFilterBase implements FilterImplementor {
	protected Workspace m_ws;
	protected DataBinder m_binder;
	protected ExecutionContext m_cxt;

	@Override
	public int doFilter(Workspace ws, DataBinder binder, ExecutionContext cxt)
			throws DataException, ServiceException {
		m_ws = ws;
		m_binder = binder;
		m_cxt = cxt;
		doInstall(binder, cxt);
		return CONTINUE;
	}

	protected abstract void doInstall(DataBinder binder, ExecutionContext ctx) throws DataException, ServiceException;

	/** The start-up loader that the hook runs with. */
	protected IdcExtendedLoader getLoader() {
		return (IdcExtendedLoader) m_cxt;
	}

	protected void createTable(String name, FieldInfo[] columns, String[] primaryKeys) throws DataException {
		if (m_ws.getColumnList(name).length == 0) {
			m_ws.createTable(name, columns, primaryKeys);
			AfReport.trace("Created table " + name);
		}
	}

	protected void createAppField(String name) throws DataException {
		createItem("AppField", name);
	}

	protected void createView(String name) throws DataException {
		createItem("View", name);
	}

	protected void createDocType(String name) throws DataException {
		createItem("DocType", name);
	}

	protected void createRule(String name) throws DataException {
		createItem("Rule", name);
	}

	protected void createProfile(String name) throws DataException {
		createItem("Profile", name);
	}

	private void createItem(String type, String name) throws DataException {
		Properties props = new Properties();
		props.put("afItemType", type);
		props.put("afItemName", name);
		PropParameters params = new PropParameters(props);
		if (m_ws.createResultSet("QafConfigItem", params).isEmpty()) {
			m_ws.execute("IafConfigItem", params);
			AfReport.trace("Created " + type + " " + name);
		}
	}
}
