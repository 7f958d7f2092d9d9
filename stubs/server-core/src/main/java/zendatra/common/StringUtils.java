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

	/** Like parseArray, each piece trimmed and empty pieces left out (the flags ask for no more). */
	public static List<String> makeListFromSequence(String text, char separator, char escape, int flags)
	{
		List<String> list = new ArrayList<>();
		for (Object piece : parseArray(text, separator, escape))
		{
			if (!((String) piece).trim().isEmpty())
			{
				list.add(((String) piece).trim());
			}
		}
		return list;
	}

	/** Each character that is a map row's first cell is written as that row's second cell. */
	public static IdcStringBuilder escapeCharArray(char[] chars, String[][] map)
	{
		IdcStringBuilder out = new IdcStringBuilder();
		for (char ch : chars)
		{
			String replacement = null;
			for (String[] row : map)
			{
				replacement = replacement == null && row[0] != null && row[0].equals(String.valueOf(ch)) ? row[1] : replacement;
			}
			out.append(replacement != null ? replacement : String.valueOf(ch));
		}
		return out;
	}


	// Members for the taxonomy component: createGUIDEx, appendListFromSequenceSimple.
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


	// Members for the indexer: lists from sequences, joins and wildcard matches
	/** Adds the items of sequence[start, end) split at sep, where escape before a character keeps it literal. */
	public static void appendListFromSequence(List<String> list, String sequence, int start, int end, char sep,
			char escape, int flags)
	{
		list.addAll(makeListFromSequence(sequence.substring(start, end), sep, escape, flags));
	}

	/** The items joined by commas. */
	public static String createStringSimple(List<?> items)
	{
		StringBuilder out = new StringBuilder();
		for (Object item : items)
		{
			out.append(out.length() > 0 ? "," : "").append(item);
		}
		return out.toString();
	}

	public static String[] makeStringArrayFromSequenceEx(String sequence, char sep, char escape, int flags)
	{
		return makeListFromSequence(sequence, sep, escape, flags).toArray(new String[0]);
	}

	public static Vector<String> parseArrayEx(String sequence, char sep, char escape, boolean trim)
	{
		return parseArray(sequence, sep, escape);
	}

	/** Matches text to a pattern of '*' (any run) and '?' (one character), in any case unless caseSensitive. */
	public static boolean matchEx(String text, String pattern, boolean caseSensitive, boolean unused)
	{
		StringBuilder regex = new StringBuilder();
		for (char ch : pattern.toCharArray())
		{
			regex.append(ch == '*' ? ".*" : ch == '?' ? "." : java.util.regex.Pattern.quote(String.valueOf(ch)));
		}
		return java.util.regex.Pattern.compile(regex.toString(), caseSensitive ? 0 : java.util.regex.Pattern.CASE_INSENSITIVE)
				.matcher(text).matches();
	}

	// Member for the office component: encodeUrlStyle
	/** Escapes each UTF-8 byte of the text but letters, digits, -_.~ (and / : when isPath) as escape and two hex digits. */
	public static String encodeUrlStyle(String text, char escape, boolean isPath)
	{
		StringBuilder out = new StringBuilder();
		for (byte b : text.getBytes(java.nio.charset.StandardCharsets.UTF_8))
		{
			char c = (char) (b & 0xff);
			if (c < 128 && (Character.isLetterOrDigit(c) || "-_.~".indexOf(c) >= 0 || isPath && "/:".indexOf(c) >= 0))
			{
				out.append(c);
			}
			else
			{
				out.append(escape).append(String.format("%02X", b & 0xff));
			}
		}
		return out.toString();
	}

	// Member for the process-automation component: createGUIDEx
	/** A random identifier: prefix followed by length upper-case hex digits (the flags ask for no more). */
	public static String createGUIDEx(int length, int flags, String prefix)
	{
		return createGUIDEx(length, flags, prefix == null ? "" : prefix, true);
	}
}
