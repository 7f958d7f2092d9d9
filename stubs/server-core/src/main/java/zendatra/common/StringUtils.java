// Stand-in for the server core's string helpers (only those the components call).
package zendatra.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class StringUtils
{
	/** Doubles each single quote, so the value can stand between quotes in SQL text. */
	public static String createQuotableString(String value)
	{
		return value == null ? "" : value.replace("'", "''");
	}

	// Members for the search components: convertToBool, parseArray, makeListFromSequence, escapeCharArray

	/** "1", "true", "yes", "t", "y" are true; "0", "false", "no", "f", "n" false (any case); else the default. */
	public static boolean convertToBool(String value, boolean defaultValue)
	{
		String v = value == null ? "" : value.trim().toLowerCase();
		return v.matches("1|true|yes|t|y") || !v.matches("0|false|no|f|n") && defaultValue;
	}

	/** The pieces of the text between separators; the escape character makes the next one plain. */
	public static Vector<String> parseArray(String text, char separator, char escape)
	{
		Vector<String> pieces = new Vector<>();
		if (text == null)
		{
			return pieces;
		}
		StringBuilder cur = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			if (ch == escape && i + 1 < text.length() && (escape != separator || text.charAt(i + 1) == separator))
			{
				cur.append(text.charAt(++i));
			}
			else if (ch == separator)
			{
				pieces.add(cur.toString());
				cur.setLength(0);
			}
			else
			{
				cur.append(ch);
			}
		}
		pieces.add(cur.toString());
		return pieces;
	}

	/** Like parseArray, each piece trimmed and empty pieces left out (the flags ask for no more). */
	public static List<String> makeListFromSequence(String text, char separator, char escape, int flags)
	{
		List<String> list = new ArrayList<>();
		for (String piece : parseArray(text, separator, escape))
		{
			if (!piece.trim().isEmpty())
			{
				list.add(piece.trim());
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

	// members for the identity component: makeListFromSequenceSimple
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


	// Members for the REST layer: empty checks, booleans, lists, XML escapes
	public static boolean isNullOrEmpty(String value)
	{
		return value == null || value.isEmpty();
	}

	/** The text with &, <, >, " and ' as XML character references. */
	public static String encodeXmlEscapeSequence(String text, Object unused)
	{
		return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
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
}
