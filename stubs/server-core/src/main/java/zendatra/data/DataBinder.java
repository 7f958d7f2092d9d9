// Stand-in for the server core's data binder: a request's or response's local data, named result sets
// and environment (HTTP variables).
package zendatra.data;

import zendatra.common.IdcDateFormat;
import java.util.List;
import java.util.HashMap;
import java.util.ArrayList;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class DataBinder implements Parameters
{
	public Properties m_localData = new Properties();
	protected Map<String, Object> m_resultSets = new LinkedHashMap<>();
	protected Properties m_environment;

	public DataBinder()
	{
		this(new Properties());
	}

	public DataBinder(Properties environment)
	{
		m_environment = environment;
	}

	/** A null value removes the key. */
	public void putLocal(String key, String value)
	{
		if (value == null)
		{
			m_localData.remove(key);
			return;
		}
		m_localData.put(key, value);
	}

	public String getLocal(String key)
	{
		return m_localData.getProperty(key);
	}

	public void removeLocal(String key)
	{
		m_localData.remove(key);
	}

	public Properties getLocalData()
	{
		return m_localData;
	}

	public void addResultSet(String name, ResultSet rs)
	{
		m_resultSets.put(name, rs);
	}

	public ResultSet getResultSet(String name)
	{
		return (ResultSet) m_resultSets.get(name);
	}

	public Map<String, Object> getResultSets()
	{
		return m_resultSets;
	}

	public Properties getEnvironment()
	{
		return m_environment;
	}

	public String getEnvironmentValue(String key)
	{
		return m_environment.getProperty(key);
	}

	public void setEnvironmentValue(String key, String value)
	{
		m_environment.put(key, value);
	}

	/** Local data first, then the current rows of the result sets, then the environment. */
	public String getSystem(String key)
	{
		String value = getLocal(key);
		for (Object set : m_resultSets.values())
		{
			ResultSet rs = (ResultSet) set;
			value = value != null || !rs.isRowPresent() ? value : rs.getStringValueByName(key);
		}
		return value != null ? value : getEnvironmentValue(key);
	}

	// Members for the taxonomy component: removeResultSet, addResultSetDirect.
	public ResultSet removeResultSet(String name)
	{
		return (ResultSet) m_resultSets.remove(name);
	}

	public void addResultSetDirect(String name, ResultSet rs)
	{
		addResultSet(name, rs);
	}

	// members for the identity component: send, receive (the binder as text)
	/**
	 * Writes the local data and result sets as text that receive reads back: "key=value" lines, then per
	 * result set "@ResultSet NAME", a line of field names, a line per row and "@end". Cells are split by
	 * '|'; '\\', '|', '@' and line breaks in keys and values are escaped with '\\'.
	 */
	public void send(java.io.Writer out) throws java.io.IOException
	{
		for (String key : new java.util.TreeSet<>(m_localData.stringPropertyNames()))
		{
			out.write(escape(key) + "=" + escape(getLocal(key)) + "\n");
		}
		for (Map.Entry<String, Object> e : m_resultSets.entrySet())
		{
			ResultSet rs = (ResultSet) e.getValue();
			java.util.List<String> cells = new java.util.ArrayList<>();
			for (int i = 0; i < rs.getNumFields(); i++)
			{
				cells.add(escape(rs.getFieldName(i)));
			}
			out.write("@ResultSet " + escape(e.getKey()) + "\n" + String.join("|", cells) + "\n");
			for (boolean row = rs.first(); row; row = rs.next())
			{
				cells.clear();
				for (int i = 0; i < rs.getNumFields(); i++)
				{
					cells.add(escape(rs.getStringValue(i)));
				}
				out.write(String.join("|", cells) + "\n");
			}
			out.write("@end\n");
		}
		out.flush();
	}

	/** Adds the local data and result sets of text that send wrote. */
	public void receive(java.io.BufferedReader in) throws java.io.IOException
	{
		DataResultSet drs = null;
		for (String line = in.readLine(); line != null; line = in.readLine())
		{
			if (line.startsWith("@ResultSet "))
			{
				drs = new DataResultSet(unescape(in.readLine(), true));
				addResultSet(unescape(line.substring(11), false).get(0), drs);
			}
			else if (line.equals("@end"))
			{
				drs = null;
			}
			else if (drs != null)
			{
				drs.addRow(unescape(line, true));
			}
			else if (line.contains("="))
			{
				int eq = line.indexOf('=');
				putLocal(unescape(line.substring(0, eq), false).get(0), unescape(line.substring(eq + 1), false).get(0));
			}
		}
	}

	static String escape(String s)
	{
		return s.replace("\\", "\\\\").replace("|", "\\|").replace("@", "\\@").replace("\n", "\\n").replace("\r", "\\r");
	}

	/** The unescaped text, split at unescaped '|' when split is set. */
	static java.util.List<String> unescape(String s, boolean split)
	{
		java.util.List<String> cells = new java.util.ArrayList<>();
		StringBuilder cell = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			if (ch == '\\' && i + 1 < s.length())
			{
				char next = s.charAt(++i);
				cell.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
			}
			else if (ch == '|' && split)
			{
				cells.add(cell.toString());
				cell.setLength(0);
			}
			else
			{
				cell.append(ch);
			}
		}
		cells.add(cell.toString());
		return cells;
	}

	// Members for the REST layer: field types, date formats, missing values, temporary files
	public IdcDateFormat m_blDateFormat;
	public IdcDateFormat m_localeDateFormat;
	public boolean m_determinedDataDateFormat;
	public boolean m_isStandardHttpRequest;
	protected Map<String, String> m_fieldTypes = new HashMap<>();
	public List<String> m_tempFiles = new ArrayList<>();

	/** Gives a field a type ("int", "bool", "date", "message", ...) for the writing of the reply. */
	public void setFieldType(String name, String type)
	{
		m_fieldTypes.put(name, type);
	}

	public String getFieldType(String name)
	{
		return m_fieldTypes.get(name);
	}

	/** The value from local data, result set rows or environment; null when it is missing. */
	public String getAllowMissing(String key)
	{
		return getSystem(key);
	}

	public void addTempFile(String path)
	{
		m_tempFiles.add(path);
	}

	public List<String> getTempFiles()
	{
		return m_tempFiles;
	}

	/** Deletes the request's temporary files. */
	public void cleanUpTempFiles()
	{
		m_tempFiles.forEach(path -> new File(path).delete());
	}

	// Members for the object-storage component: createShallowCopyCloneResultSets, getNextFileCounter
	protected static final java.util.concurrent.atomic.AtomicLong s_fileCounter = new java.util.concurrent.atomic.AtomicLong(System.currentTimeMillis());

	/** A new binder with the same local values and copies of the result sets. */
	public DataBinder createShallowCopyCloneResultSets()
	{
		DataBinder copy = new DataBinder(getEnvironment());
		copy.setLocalData((Properties) getLocalData().clone());
		getResultSets().forEach((name, rs) ->
		{
			DataResultSet drs = new DataResultSet();
			drs.copy((ResultSet) rs);
			copy.addResultSet(name, drs);
		});
		return copy;
	}

	public static long getNextFileCounter()
	{
		return s_fileCounter.incrementAndGet();
	}

	// Members for the indexer: replacing local data, merging a result set row into it
	public void setLocalData(Properties localData)
	{
		m_localData = localData;
	}

	/** Puts each field of the set's current row into local data. */
	public void mergeResultSetRowIntoLocalData(ResultSet rs)
	{
		for (int i = 0; i < rs.getNumFields(); i++)
		{
			putLocal(rs.getFieldName(i), rs.getStringValue(i));
		}
	}

	// Members for the smart content component: getActiveValue, getTemporaryDirectory
	/** The value of the key in local data or the current rows of the result sets (as getSystem). */
	public String getActiveValue(String key)
	{
		return getSystem(key);
	}

	/** The server's temporary directory (setting TempDir, else java.io.tmpdir), with a trailing '/'. */
	public static String getTemporaryDirectory()
	{
		String dir = zendatra.shared.SharedObjects.getEnvironmentValue("TempDir");
		dir = dir == null ? System.getProperty("java.io.tmpdir") : dir;
		return dir.endsWith("/") ? dir : dir + "/";
	}

	// Members for the office component: getResultSetList, setEnvironment,
	// createLocaleEquivalentDataBinder
	public java.util.Enumeration<String> getResultSetList()
	{
		return java.util.Collections.enumeration(new ArrayList<>(m_resultSets.keySet()));
	}

	public void setEnvironment(Properties environment)
	{
		m_environment = environment;
	}

	/** A new binder with this one's environment, locale values and date formats, and nothing else. */
	public DataBinder createLocaleEquivalentDataBinder()
	{
		DataBinder binder = new DataBinder(m_environment);
		for (String key : new String[] {"UserLocale", "UserDateFormat", "UserTimeZone", "dUser"})
		{
			if (getLocal(key) != null)
			{
				binder.putLocal(key, getLocal(key));
			}
		}
		binder.m_blDateFormat = m_blDateFormat;
		binder.m_localeDateFormat = m_localeDateFormat;
		return binder;
	}

	// Members for the process-automation component: putLocalDate, mergeHashTables, addOptionList, getOptionList
	/** Puts the date as the ODBC text that the workspace binds as a date. */
	public void putLocalDate(String key, java.util.Date date)
	{
		putLocal(key, zendatra.common.LocaleUtils.formatODBC(date));
	}

	/** Puts every entry of source whose key and value are not null into target. */
	public static void mergeHashTables(Map<Object, Object> target, Map<String, String> source)
	{
		source.forEach((key, value) -> {
			if (key != null && value != null)
			{
				target.put(key, value);
			}
		});
	}

	protected Map<String, java.util.Vector<?>> m_optionLists = new HashMap<>();

	public void addOptionList(String name, java.util.Vector<?> options)
	{
		m_optionLists.put(name, options);
	}

	public java.util.Vector<?> getOptionList(String name)
	{
		return m_optionLists.get(name);
	}
}
