/* Helpers of the background jobs. */
package zendatra.backgroundjobs.utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class BackgroundJobUtils
{
	/** A new list of the distinct values, in their first order. */
	public static List<String> removeDuplicates(List<String> values)
	{
		return new ArrayList<>(new LinkedHashSet<>(values));
	}
}
