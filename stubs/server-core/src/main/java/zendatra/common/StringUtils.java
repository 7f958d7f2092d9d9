// Stand-in for the server core's string helpers (only those the components call).
package zendatra.common;

import java.util.Vector;
import java.util.List;
import java.util.ArrayList;

public class StringUtils
{
	/** Doubles each single quote, so the value can stand between quotes in SQL text. */
	public static String createQuotableString(String value)
	{
		return value == null ? "" : value.replace("'", "''");
	}

	// Members for the REST layer: empty checks, booleans, lists, XML escapes
	public static boolean isNullOrEmpty(String value)
	{
		return value == null || value.isEmpty();
	}

	/** "1", "true", "yes" (or starting with t or y) are true, "0", "false", "no" false, else defaultValue. */
	public static boolean convertToBool(String value, boolean defaultValue)
	{
		if (value == null || value.isBlank())
		{
			return defaultValue;
		}
		char ch = Character.toLowerCase(value.trim().charAt(0));
		return ch == '1' || ch == 't' || ch == 'y' ? true : ch == '0' || ch == 'f' || ch == 'n' ? false : defaultValue;
	}

	/** The items of a comma-separated list, trimmed, empty ones left out. */
	public static List<String> makeListFromSequenceSimple(String sequence)
	{
		List<String> list = new ArrayList<>();
		for (String item : sequence == null ? new String[0] : sequence.split(","))
		{
			if (!item.isBlank())
			{
				list.add(item.trim());
			}
		}
		return list;
	}

	/** The items of a list split at sep, where escape before sep keeps it in the item. */
	public static Vector<String> parseArray(String sequence, char sep, char escape)
	{
		Vector<String> items = new Vector<>();
		if (sequence == null)
		{
			return items;
		}
		StringBuilder cur = new StringBuilder();
		for (int i = 0; i < sequence.length(); i++)
		{
			char ch = sequence.charAt(i);
			if (ch == escape && escape != sep && i + 1 < sequence.length())
			{
				cur.append(sequence.charAt(++i));
			}
			else if (ch == sep)
			{
				items.add(cur.toString().trim());
				cur.setLength(0);
			}
			else
			{
				cur.append(ch);
			}
		}
		items.add(cur.toString().trim());
		return items;
	}

	/** The text with &, <, >, " and ' as XML character references. */
	public static String encodeXmlEscapeSequence(String text, Object unused)
	{
		return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
