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
		DataResultSet defs = new MetaFieldData();
		defs.copy(ws.createResultSet("QdocMetaDefinitions", null));
		SharedObjects.putTable("DocMetaDefinition", defs);
	}

	// Member for the taxonomy component: updateMetaDataFromBinder.
	/** Inserts (local isNewMetaDataField is 1) or updates the definition that the binder's locals describe. */
	public static void updateMetaDataFromBinder(Workspace ws, DataBinder binder, zendatra.common.ExecutionContext cxt)
		throws DataException, ServiceException
	{
		Properties props = new Properties();
		props.putAll(binder.getLocalData());
		updateMetaDataFromProps(ws, binder, props, binder.getLocal("dName"), "1".equals(binder.getLocal("isNewMetaDataField")));
	}
}
