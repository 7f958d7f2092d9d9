// Stand-in for the server core's metadata field definitions: rows of the DocMetaDefinition table, kept
// as the shared table of that name.
package zendatra.shared;

import java.util.Properties;

import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.PropParameters;
import zendatra.data.Workspace;

public class MetaFieldUtils
{
	public static boolean hasDocMetaDef(String name)
	{
		DataResultSet defs = SharedObjects.getTable("DocMetaDefinition");
		return defs != null && defs.findRow(defs.getFieldInfoIndex("dName"), name) != null;
	}

	/** Inserts (isNew) or updates the definition of field name from props, then reloads the shared table. */
	public static void updateMetaDataFromProps(Workspace ws, DataBinder binder, Properties props, String name,
		boolean isNew) throws DataException, ServiceException
	{
		props.put("dName", name);
		ws.execute(isNew ? "IdocMetaDefinition" : "UdocMetaDefinition", new PropParameters(props));
		loadDocMetaDefinition(ws);
	}

	public static void loadDocMetaDefinition(Workspace ws) throws DataException
	{
		DataResultSet defs = new DataResultSet();
		defs.copy(ws.createResultSet("QdocMetaDefinitions", null));
		SharedObjects.putTable("DocMetaDefinition", defs);
	}
}
