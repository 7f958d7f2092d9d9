// Stand-in for the server core's start-up loader: the context that the start-up hooks run with.
package zendatra.server;

import zendatra.common.ExecutionContextAdaptor;
import zendatra.data.FieldInfo;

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
}
