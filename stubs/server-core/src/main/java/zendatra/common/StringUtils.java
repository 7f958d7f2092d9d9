// Stand-in for the server core's string helpers (only those the components call).
package zendatra.common;

public class StringUtils
{
	/** Doubles each single quote, so the value can stand between quotes in SQL text. */
	public static String createQuotableString(String value)
	{
		return value == null ? "" : value.replace("'", "''");
	}

	// members for the identity component: makeListFromSequenceSimple, parseArray
	/** The comma-separated items, trimmed, empty ones left out; null gives an empty list. */
	public static java.util.List<String> makeListFromSequenceSimple(String seq)
	{
		java.util.List<String> list = new java.util.ArrayList<>();
		for (Object item : parseArray(seq, ',', '\\'))
		{
			if (!((String) item).trim().isEmpty())
			{
				list.add(((String) item).trim());
			}
		}
		return list;
	}

	/** The items of seq split at sep; escape before a character keeps it in the item. */
	public static java.util.Vector parseArray(String seq, char sep, char escape)
	{
		java.util.Vector<String> items = new java.util.Vector<>();
		if (seq == null)
		{
			return items;
		}
		StringBuilder item = new StringBuilder();
		for (int i = 0; i < seq.length(); i++)
		{
			char ch = seq.charAt(i);
			if (ch == escape && i + 1 < seq.length())
			{
				item.append(seq.charAt(++i));
			}
			else if (ch == sep)
			{
				items.add(item.toString());
				item.setLength(0);
			}
			else
			{
				item.append(ch);
			}
		}
		items.add(item.toString());
		return items;
	}
}
