/*
 * An application of the identity service as the searches return it: id, name (the client id),
 * display name and ocid, its first redirect URI and first allowed scope, and the groups assigned to it
 * when they were looked up.
 */
package zendatra.server.identity.idcs.model;

import java.util.List;

public class IDCSAppInfo
{
	private String m_id;
	private String m_name;
	private String m_displayName;
	private String m_ocid;
	private String m_redirectUris;
	private String m_scope;
	private List<IDCSGroupInfo> m_groups;

	public String getId()
	{
		return m_id;
	}

	public void setId(String id)
	{
		m_id = id;
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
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

	public String getRedirectUris()
	{
		return m_redirectUris;
	}

	public void setRedirectUris(String redirectUris)
	{
		m_redirectUris = redirectUris;
	}

	public String getScope()
	{
		return m_scope;
	}

	public void setScope(String scope)
	{
		m_scope = scope;
	}

	public List<IDCSGroupInfo> getGroups()
	{
		return m_groups;
	}

	public void setGroups(List<IDCSGroupInfo> groups)
	{
		m_groups = groups;
	}

	@Override
	public String toString()
	{
		return "[id=" + m_id + ", name=" + m_name + ", displayName=" + m_displayName + ", ocid=" + m_ocid
				+ ", redirectUris=" + m_redirectUris + ", scope=" + m_scope + ", groups=" + m_groups + "]";
	}
}
