// Stand-in for the server core's component loading: reads the registration file that the core and each
// component ship at META-INF/zendatra/component.cfg and registers what it declares. The format is in the
// README ("Registration format"): "@section" lines, then "key=value" or "a | b | c" rows; '#' starts a comment.
package zendatra.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import zendatra.common.LocaleResources;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.FieldInfo;
import zendatra.jdbc.JdbcWorkspace;
import zendatra.server.utils.ComponentListManager;
import zendatra.shared.Features;
import zendatra.shared.PluginFilters;
import zendatra.shared.SharedObjects;

public class ComponentLoader
{
	public static final String RESOURCE = "META-INF/zendatra/component.cfg";

	/** Section header -> rows, per registration file; the core's own ("@component Core") comes first. */
	protected List<Map<String, List<String>>> m_registrations = new ArrayList<>();

	public ComponentLoader() throws IOException
	{
		for (URL url : Collections.list(ComponentLoader.class.getClassLoader().getResources(RESOURCE)))
		{
			Map<String, List<String>> reg = read(url);
			reg.keySet().stream().filter(k -> k.startsWith("component ")).forEach(k -> zendatra.server.utils.ComponentLocationUtils.registerComponent(k.substring(10).trim(), url));
			m_registrations.add(reg.containsKey("component Core") ? 0 : m_registrations.size(), reg);
			reg.keySet().stream().filter(section -> section.startsWith("component "))
					.forEach(section -> ComponentListManager.m_loadedComponents.add(section.substring(10).trim()));
		}
	}

	static Map<String, List<String>> read(URL url) throws IOException
	{
		Map<String, List<String>> reg = new LinkedHashMap<>();
		List<String> rows = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)))
		{
			for (String line = in.readLine(); line != null; line = in.readLine())
			{
				line = line.trim();
				if (line.startsWith("@"))
				{
					rows = reg.computeIfAbsent(line.substring(1).trim(), s -> new ArrayList<>());
				}
				else if (line.length() > 0 && !line.startsWith("#"))
				{
					rows.add(line);
				}
			}
		}
		return reg;
	}

	List<String> rows(String section)
	{
		List<String> all = new ArrayList<>();
		m_registrations.forEach(reg -> all.addAll(reg.getOrDefault(section, List.of())));
		return all;
	}

	/** The row's cells, trimmed; with count > 0, exactly count cells (missing ones empty). */
	static String[] cells(String row, int count)
	{
		String[] split = row.split("\\|", count);
		String[] cells = new String[Math.max(count, split.length)];
		for (int i = 0; i < cells.length; i++)
		{
			cells[i] = i < split.length ? split[i].trim() : "";
		}
		return cells;
	}

	/** The "@settings" key=value rows, components' defaults before the config file. */
	public void loadSettings(Properties env)
	{
		loadKeyValues(rows("settings"), env);
	}

	static void loadKeyValues(List<String> rows, Properties into)
	{
		for (String row : rows)
		{
			int eq = row.indexOf('=');
			into.put(row.substring(0, eq).trim(), row.substring(eq + 1).trim());
		}
	}

	/** Strings, features, resource tables, table creation, queries, services, handlers and filters. */
	public void loadComponents(JdbcWorkspace ws) throws DataException
	{
		Properties strings = new Properties();
		loadKeyValues(rows("strings"), strings);
		strings.forEach((key, text) -> LocaleResources.putString((String) key, (String) text));
		for (String row : rows("features"))
		{
			String[] c = cells(row, 2);
			Features.registerFeature(c[0], c[1]);
		}
		// the rows of result sets of one name (same fields) add up across the components
		Map<String, DataResultSet> tables = new java.util.HashMap<>();
		m_registrations.forEach(reg -> reg.forEach((section, rows) -> {
			if (section.startsWith("resultset "))
			{
				String name = section.substring("resultset ".length()).trim();
				DataResultSet drs = tables.computeIfAbsent(name, n -> new DataResultSet(cells(rows.get(0), -1)));
				rows.subList(1, rows.size()).forEach(row -> drs.addRow(List.of(cells(row, -1))));
				SharedObjects.putTable(name, drs);
			}
		}));
		// for the smart content component: the shared table Components (name, status) of the loaded components
		DataResultSet components = new DataResultSet(new String[] {"name", "status"});
		ComponentListManager.m_loadedComponents.forEach(name -> components.addRow(List.of(name, "Enabled")));
		SharedObjects.putTable("Components", components);
		List<String> created = createTables(ws);
		DataResultSet queries = new DataResultSet(new String[] {"name", "queryStr", "parameters"});
		rows("queries").forEach(row -> queries.addRow(List.of(cells(row, 3))));
		ws.addQueryDefs(queries);
		insertRows(ws, created);
		for (String row : rows("services"))
		{
			String[] c = cells(row, 4);
			ServiceData sd = new ServiceData();
			sd.m_name = c[0];
			sd.m_classID = c[1];
			sd.m_accessLevel = Integer.parseInt(c[2]);
			for (String action : c[3].split(";"))
			{
				sd.m_actions.add(new Action(action));
			}
			ServiceManager.addService(sd);
		}
		for (String row : rows("handlers"))
		{
			String[] c = cells(row, 2);
			ServiceManager.addHandler(c[0], c[1]);
		}
		rows("scriptextensions").forEach(PageMerger::registerExtension);
		for (String row : rows("filters"))
		{
			String[] c = cells(row, 3);
			PluginFilters.registerFilter(c[0], c[1], c[2].isEmpty() ? c[0] : c[2]);
		}
	}

	/**
	 * Creates each "@tables" table that is missing, and adds the columns that an existing one lacks (a component
	 * may add columns to another's table); its columns go to the ColumnTranslation table.
	 */
	protected List<String> createTables(JdbcWorkspace ws) throws DataException
	{
		List<String> created = new ArrayList<>();
		DataResultSet columns = new DataResultSet(new String[] {"column", "alias"});
		for (String row : rows("tables"))
		{
			String[] c = cells(row, 3);
			String[] descs = c[1].split(",");
			FieldInfo[] fields = new FieldInfo[descs.length];
			for (int i = 0; i < descs.length; i++)
			{
				fields[i] = FieldInfo.parse(descs[i]);
				columns.addRow(List.of(fields[i].m_name.toUpperCase(), fields[i].m_name));
			}
			FieldInfo[] existing = ws.getColumnList(c[0]);
			if (existing.length == 0)
			{
				ws.createTable(c[0], fields, c[2].split("\\s*,\\s*"));
				created.add(c[0]);
			}
			else
			{
				List<String> names = new ArrayList<>();
				for (FieldInfo fi : existing)
				{
					names.add(fi.m_name.toUpperCase());
				}
				ws.alterTable(c[0], java.util.Arrays.stream(fields).filter(fi -> !names.contains(fi.m_name.toUpperCase()))
						.toArray(FieldInfo[]::new), null, null);
			}
		}
		ws.loadColumnMap(columns);
		SharedObjects.putTable("ColumnTranslation", columns);
		return created;
	}

	// Members for the search components: registerSubjects
	/** The "@subjects" rows "subject | callback class": each callback is registered with the system workspace. */
	public void registerSubjects(JdbcWorkspace ws) throws DataException
	{
		for (String row : rows("subjects"))
		{
			String[] c = cells(row, 2);
			try
			{
				SubjectCallbackAdapter callback = (SubjectCallbackAdapter) Class.forName(c[1]).getDeclaredConstructor().newInstance();
				callback.setWorkspace(ws);
				SubjectManager.registerCallback(c[0], callback);
			}
			catch (ReflectiveOperationException e)
			{
				throw new DataException(LocaleResources.localizeMessage("!csSubjectCallbackLoadError," + c[1], null), e);
			}
		}
	}

	// Member for the smart content component: "@rows Table" sections (column names, then rows), inserted
	// into the table when this start created it
	protected void insertRows(JdbcWorkspace ws, List<String> created) throws DataException
	{
		for (Map<String, List<String>> reg : m_registrations)
		{
			for (Map.Entry<String, List<String>> section : reg.entrySet())
			{
				String table = section.getKey().startsWith("rows ") ? section.getKey().substring(5).trim() : null;
				if (table == null || !created.contains(table))
				{
					continue;
				}
				String[] names = cells(section.getValue().get(0), -1);
				DataResultSet def = new DataResultSet(new String[] {"name", "queryStr", "parameters"});
				def.addRow(List.of("IcomponentRows_" + table, "INSERT INTO " + table + " (" + String.join(", ", names) + ") VALUES ("
						+ String.join(", ", java.util.Collections.nCopies(names.length, "?")) + ")", String.join(", ", names)));
				ws.addQueryDefs(def);
				for (String row : section.getValue().subList(1, section.getValue().size()))
				{
					Properties values = new Properties();
					String[] cells = cells(row, names.length);
					for (int i = 0; i < names.length; i++)
					{
						values.put(names[i], cells[i]);
					}
					ws.execute("IcomponentRows_" + table, new zendatra.data.PropParameters(values));
				}
			}
		}
	}
}
