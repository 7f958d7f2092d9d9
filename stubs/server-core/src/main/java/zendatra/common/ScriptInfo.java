// Stand-in for the server core's script entry: the name of a script function (m_key) and the
// definition row that its extension gave it (m_entry).
package zendatra.common;

public class ScriptInfo
{
	public String m_key;
	public Object m_entry;
}
