// Stand-in for the server core's query parameter that carries an object (e.g. a stream) with its details.
package zendatra.data;

import java.util.HashMap;
import java.util.Map;

public class ParameterPacket
{
	public String m_name;
	public Object m_primaryObject;
	/** Details of the object, e.g. "fileLength". */
	public Map<String, String> m_infoMap = new HashMap<>();
}
