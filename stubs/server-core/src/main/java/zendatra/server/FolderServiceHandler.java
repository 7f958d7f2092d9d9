// Stand-in for the server core's folders: folders (FolderFolders, each with a GUID, its parent's GUID, a
// name, the default type and security group of the items checked in into it, and fIsLibrary) and the files checked in
// into them (FolderFiles). A check-in with parent=fFolderGUID:<guid> files the new item into that folder:
// missing dDocType and dSecurityGroup come from the folder, ConflictResolutionMethod=FailDuplicates refuses
// a name the folder holds already (-17), and the result set FileInfo tells the new file's GUID. An unknown
// folder is error -16.
package zendatra.server;

import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.PropParameters;
import zendatra.data.ResultSet;

public class FolderServiceHandler extends ServiceHandler
{
	static final String QUALIFIER = "fFolderGUID:";

	/** FLD_CREATE_FOLDER: a folder fFolderName in parent (none: a top folder); its GUID as fFolderGUID. */
	public void createFolder() throws ServiceException, DataException
	{
		Properties row = new Properties();
		String parent = m_binder.getLocal("parent");
		row.put("fParentGUID", parent == null || parent.isEmpty() ? "" : folder(parent).getStringValueByName("fFolderGUID"));
		row.put("fFolderGUID", UUID.randomUUID().toString().replace("-", "").toUpperCase());
		for (String key : new String[] {"fFolderName", "dDocType", "dSecurityGroup"})
		{
			row.put(key, m_binder.getLocal(key) == null ? "" : m_binder.getLocal(key));
		}
		row.put("fIsLibrary", "1".equals(m_binder.getLocal("fIsLibrary")) ? "1" : "0");
		m_workspace.execute("IfldFolder", new PropParameters(row));
		m_binder.putLocal("fFolderGUID", row.getProperty("fFolderGUID"));
		// for the smart content component: the hook after a folder is created (fIsLibrary 1: a library)
		zendatra.shared.PluginFilters.filter("fldPostCreateItem", m_workspace, m_binder, m_service);
	}

	/** Before a check-in into a folder: its default metadata, and the duplicate check. */
	public void checkFolderFile() throws ServiceException, DataException
	{
		String parent = m_binder.getLocal("parent");
		if (parent == null || parent.isEmpty())
		{
			return;
		}
		DataResultSet folder = folder(parent);
		for (String key : new String[] {"dDocType", "dSecurityGroup"})
		{
			if (m_binder.getLocal(key) == null || m_binder.getLocal(key).isEmpty())
			{
				m_binder.putLocal(key, folder.getStringValueByName(key));
			}
		}
		if ("1".equals(folder.getStringValueByName("fIsLibrary")))
		{
			// an item checked in into a library carries the library's GUID (for the smart content component)
			m_binder.putLocal("xLibraryGUID", folder.getStringValueByName("fFolderGUID"));
		}
		Properties file = new Properties();
		file.put("fParentGUID", folder.getStringValueByName("fFolderGUID"));
		file.put("fFileName", new File(m_binder.getLocal("primaryFile")).getName());
		if ("FailDuplicates".equals(m_binder.getLocal("ConflictResolutionMethod"))
				&& !m_workspace.createResultSet("QfldFileByName", new PropParameters(file)).isEmpty())
		{
			throw new ServiceException(-17, LocaleUtils.encodeMessage("csFldItemExists", null, file.getProperty("fFileName")));
		}
	}

	/** After a check-in into a folder: the file's row, and FileInfo. */
	public void addFolderFile() throws ServiceException, DataException
	{
		String parent = m_binder.getLocal("parent");
		if (parent == null || parent.isEmpty())
		{
			return;
		}
		Properties file = new Properties();
		file.put("fFileGUID", UUID.randomUUID().toString().replace("-", "").toUpperCase());
		file.put("fParentGUID", folder(parent).getStringValueByName("fFolderGUID"));
		file.put("fFileName", new File(m_binder.getLocal("primaryFile")).getName());
		file.put("dDocName", m_binder.getLocal("dDocName"));
		m_workspace.execute("IfldFile", new PropParameters(file));
		DataResultSet info = new DataResultSet(new String[] {"fFileGUID", "fParentGUID", "fFileName", "dDocName"});
		info.addRow(List.of(file.getProperty("fFileGUID"), file.getProperty("fParentGUID"), file.getProperty("fFileName"),
				file.getProperty("dDocName")));
		m_binder.addResultSet("FileInfo", info);
	}

	/** The folder that parent (fFolderGUID:<guid>) names. */
	protected DataResultSet folder(String parent) throws ServiceException, DataException
	{
		Properties key = new Properties();
		key.put("fFolderGUID", parent.startsWith(QUALIFIER) ? parent.substring(QUALIFIER.length()) : parent);
		ResultSet rs = m_workspace.createResultSet("QfldFolderById", new PropParameters(key));
		if (rs.isEmpty())
		{
			throw new ServiceException(-16, LocaleUtils.encodeMessage("csFldDoesNotExist", null, parent));
		}
		DataResultSet folder = new DataResultSet();
		folder.copy(rs);
		folder.first();
		return folder;
	}
}
