// Stand-in for the server core's feature list: the features (name, level) that the components declare.
package zendatra.shared;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Features
{
	protected static Map<String, String> m_features = new ConcurrentHashMap<>();

	public static void registerFeature(String name, String level)
	{
		m_features.put(name, level);
	}

	/** True when the feature is present at this level or a higher one ("1.10" is above "1.9"). */
	public static boolean checkLevel(String name, String level)
	{
		String have = m_features.get(name);
		if (have == null)
		{
			return false;
		}
		String[] a = have.split("\\.");
		String[] b = level == null ? new String[0] : level.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++)
		{
			int diff = (i < a.length ? Integer.parseInt(a[i]) : 0) - (i < b.length ? Integer.parseInt(b[i]) : 0);
			if (diff != 0)
			{
				return diff > 0;
			}
		}
		return true;
	}
}
