/*
 * A user of the identity service as the user search returns it: id, display name and the chosen email.
 */
package zendatra.server.identity.idcs.model;

public class IDCSUserInfo
{
	private String m_id;
	private String m_displayName;
	private String m_email;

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

	public String getEmail()
	{
		return m_email;
	}

	public void setEmail(String email)
	{
		m_email = email;
	}
}
