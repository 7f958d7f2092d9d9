/*
 * A group of the identity service as the group search returns it: id, display name and ocid.
 */
package zendatra.server.identity.idcs.model;

public class IDCSGroupInfo
{
	private String m_id;
	private String m_displayName;
	private String m_ocid;

	public String getId()
	{
		return m_id;
	}

	public void setId(String id)
	{
		m_id = id;
	}

	public String getDisplayName()
	{
		return m_displayName;
	}

	public void setDisplayName(String displayName)
	{
		m_displayName = displayName;
	}

	public void setOcid(String ocid)
	{
		m_ocid = ocid;
	}

	@Override
	public String toString()
	{
		return m_displayName + " (" + m_id + ", " + m_ocid + ")";
	}
}
