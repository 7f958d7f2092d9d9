/*
 * One folder as WccFoldersUtils reads it: its GUID, its parent's GUID and its name.
 */
package zendatra.office.server.utils;

public class FolderInfo
{
	protected String m_folderID;
	protected String m_parentID;
	protected String m_name;

	public void setFolderID(String folderID)
	{
		m_folderID = folderID;
	}

	public String getParentID()
	{
		return m_parentID;
	}

	public void setParentID(String parentID)
	{
		m_parentID = parentID;
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}
}
