// Stand-in for the server core's string helpers (only those the components call).
package zendatra.common;

public class StringUtils
{
	/** Doubles each single quote, so the value can stand between quotes in SQL text. */
	public static String createQuotableString(String value)
	{
		return value == null ? "" : value.replace("'", "''");
	}

	// Members for the taxonomy component: isNullOrEmpty, createGUIDEx, appendListFromSequenceSimple.
	public static boolean isNullOrEmpty(String value)
	{
		return value == null || value.isEmpty();
	}

	/** A random GUID of length hex digits (upper case when isUpperCase), after prefix; flags are not needed here. */
	public static String createGUIDEx(int length, int flags, String prefix, boolean isUpperCase)
	{
		StringBuilder hex = new StringBuilder();
		while (hex.length() < length)
		{
			hex.append(java.util.UUID.randomUUID().toString().replace("-", ""));
		}
		String guid = hex.substring(0, length);
		return prefix + (isUpperCase ? guid.toUpperCase() : guid);
	}

	/** Adds the comma-separated values of sequence, trimmed, to list (a new list when null); an empty sequence adds none. */
	public static java.util.List<String> appendListFromSequenceSimple(java.util.List<String> list, String sequence)
	{
		list = list == null ? new java.util.ArrayList<>() : list;
		for (String value : isNullOrEmpty(sequence) ? new String[0] : sequence.split(",", -1))
		{
			list.add(value.trim());
		}
		return list;
	}
}
