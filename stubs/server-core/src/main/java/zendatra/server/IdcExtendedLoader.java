// Stand-in for the server core's start-up loader: the context that the start-up hooks run with.
package zendatra.server;

import java.util.Properties;

import zendatra.common.ExecutionContextAdaptor;
import zendatra.data.DataException;
import zendatra.data.FieldInfo;
import zendatra.data.PropParameters;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;

public class IdcExtendedLoader extends ExecutionContextAdaptor
{
	/** Text fields of the given names and size. */
	public FieldInfo[] createFieldInfo(String[] names, int size)
	{
		FieldInfo[] fields = new FieldInfo[names.length];
		for (int i = 0; i < names.length; i++)
		{
			fields[i] = new FieldInfo();
			fields[i].m_name = names[i];
			fields[i].m_index = i;
			fields[i].m_maxLen = size;
		}
		return fields;
	}

	// Members for the search components: getDBConfigValue, setDBConfigValue
	/** A configuration value kept in the database (table DBConfigValues), or null. */
	public String getDBConfigValue(String section, String name, String version) throws DataException
	{
		ResultSet rs = WorkspaceUtils.getWorkspace("system").createResultSet("QdbConfigValue", configParams(section, name, version, null));
		return rs.first() ? rs.getStringValueByName("dValue") : null;
	}

	public void setDBConfigValue(String section, String name, String version, String value) throws DataException
	{
		Workspace ws = WorkspaceUtils.getWorkspace("system");
		PropParameters params = configParams(section, name, version, value);
		if (ws.execute("UdbConfigValue", params) == 0)
		{
			ws.execute("IdbConfigValue", params);
		}
	}

	protected static PropParameters configParams(String section, String name, String version, String value)
	{
		Properties props = new Properties();
		props.put("dSection", section);
		props.put("dName", name);
		props.put("dVersion", version == null ? "" : version);
		props.put("dValue", value == null ? "" : value);
		return new PropParameters(props);
	}
}
