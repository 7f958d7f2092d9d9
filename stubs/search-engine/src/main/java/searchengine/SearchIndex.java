// Stand-in for one index of an Elasticsearch/OpenSearch search-engine server (not available here): its
// settings, mapping and documents in memory, the queries (match, term, terms, ids, exists, bool, match_all)
// evaluated over the stored sources, the analyzers its settings define (tokenizer, html_strip, lowercase,
// stop, word_delimiter, an English suffix stemmer) and the painless statements the callers send
// (ctx._source.putAll(params.x), ctx._source.remove('f'), ctx._source.f = params.x).
package searchengine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonString;
import javax.json.JsonValue;

public class SearchIndex
{
	static final Pattern PUT_ALL = Pattern.compile("ctx\\._source\\.putAll\\(params\\.(\\w+)\\)");
	static final Pattern REMOVE = Pattern.compile("ctx\\._source\\.remove\\((['\"])(.*)\\1\\)");
	static final Pattern ASSIGN = Pattern.compile("ctx\\._source\\.(\\w+)\\s*=\\s*params\\.(\\w+)");

	final String m_name;
	/** The "index" settings object: number_of_shards, number_of_replicas (as strings), analysis, ... */
	final Map<String, JsonValue> m_settings = new LinkedHashMap<>();
	final Map<String, JsonValue> m_properties = new LinkedHashMap<>();
	JsonValue m_dynamic = JsonValue.TRUE;
	/** id -> _source */
	final Map<String, Map<String, JsonValue>> m_docs = new LinkedHashMap<>();

	SearchIndex(String name, JsonObject body)
	{
		m_name = name;
		m_settings.put("number_of_shards", Json.createValue("1"));
		m_settings.put("number_of_replicas", Json.createValue("1"));
		JsonObject settings = body.getJsonObject("settings");
		if (settings != null)
		{
			JsonObject index = settings.containsKey("index") ? settings.getJsonObject("index") : settings;
			// Elasticsearch returns every setting as a string, but this stub turns only numbers
			// into strings, so booleans stay JSON booleans.
			index.forEach((k, v) -> m_settings.put(k, v instanceof JsonNumber ? Json.createValue(v.toString()) : v));
			if (settings.containsKey("analysis"))
			{
				m_settings.put("analysis", settings.get("analysis"));
			}
		}
		m_settings.put("provided_name", Json.createValue(name));
		m_settings.put("uuid", Json.createValue(UUID.randomUUID().toString()));
		m_settings.put("creation_date", Json.createValue(String.valueOf(System.currentTimeMillis())));
		if (body.containsKey("mappings"))
		{
			putMapping(body.getJsonObject("mappings"));
		}
	}

	void putMapping(JsonObject mapping)
	{
		if (mapping.containsKey("dynamic"))
		{
			m_dynamic = mapping.get("dynamic");
		}
		JsonObject props = mapping.getJsonObject("properties");
		if (props != null)
		{
			// Replaces an existing field's definition outright, whereas Elasticsearch merges
			// mappings and rejects a change to a field's type.
			m_properties.putAll(props);
		}
	}

	JsonObject settingsJson()
	{
		JsonObjectBuilder index = Json.createObjectBuilder();
		m_settings.forEach(index::add);
		return Json.createObjectBuilder().add("settings", Json.createObjectBuilder().add("index", index)).build();
	}

	JsonObject mappingJson()
	{
		JsonObjectBuilder props = Json.createObjectBuilder();
		m_properties.forEach(props::add);
		return Json.createObjectBuilder().add("mappings",
				Json.createObjectBuilder().add("dynamic", m_dynamic).add("properties", props)).build();
	}

	int replicas()
	{
		return Integer.parseInt(((JsonString) m_settings.get("number_of_replicas")).getString());
	}

	/** Runs the script's statements on the source; an unknown statement is a script_exception. */
	static void runScript(JsonObject script, Map<String, JsonValue> source)
	{
		String src = script.getString("source", script.getString("inline", ""));
		JsonObject params = script.containsKey("params") ? script.getJsonObject("params") : JsonValue.EMPTY_JSON_OBJECT;
		for (String statement : src.split(";"))
		{
			statement = statement.trim();
			Matcher m;
			if (statement.isEmpty())
			{
				continue;
			}
			else if ((m = PUT_ALL.matcher(statement)).matches())
			{
				source.putAll(params.getJsonObject(m.group(1)));
			}
			else if ((m = REMOVE.matcher(statement)).matches())
			{
				source.remove(m.group(2));
			}
			else if ((m = ASSIGN.matcher(statement)).matches() && params.containsKey(m.group(2)))
			{
				source.put(m.group(1), params.get(m.group(2)));
			}
			else
			{
				throw new EngineError(400, "script_exception", "compile error at [" + statement + "]");
			}
		}
	}

	/** Whether the document matches the query (null: every document). */
	boolean matches(JsonObject query, String id, Map<String, JsonValue> source)
	{
		if (query == null || query.isEmpty())
		{
			return true;
		}
		String type = query.keySet().iterator().next();
		JsonValue body = query.get(type);
		switch (type)
		{
			case "match_all":
				return true;
			case "match_none":
				return false;
			case "bool":
				return bool((JsonObject) body, id, source);
			case "exists":
				return !values(((JsonObject) body).getString("field"), id, source).isEmpty();
			case "ids":
				return strings(((JsonObject) body).getJsonArray("values")).contains(id);
			case "match":
			// match_phrase matches like match here (any one token), whereas Elasticsearch requires
			// all tokens adjacent and in order.
			case "match_phrase":
			case "term":
			case "terms":
			{
				String field = ((JsonObject) body).keySet().iterator().next();
				JsonValue v = ((JsonObject) body).get(field);
				if (v instanceof JsonObject o)
				{
					v = o.containsKey("query") ? o.get("query") : o.get("value");
				}
				List<String> wanted = v instanceof JsonArray a ? strings(a) : List.of(text(v));
				return wanted.stream().anyMatch(w -> fieldMatches(field, w, !type.startsWith("match"), id, source));
			}
			default:
				throw new EngineError(400, "parsing_exception", "unknown query [" + type + "]");
		}
	}

	boolean bool(JsonObject bool, String id, Map<String, JsonValue> source)
	{
		for (String clause : List.of("must", "filter"))
		{
			for (JsonObject q : clauses(bool.get(clause)))
			{
				if (!matches(q, id, source))
				{
					return false;
				}
			}
		}
		for (JsonObject q : clauses(bool.get("must_not")))
		{
			if (matches(q, id, source))
			{
				return false;
			}
		}
		List<JsonObject> should = clauses(bool.get("should"));
		// minimum_should_match is ignored in this stub, unlike Elasticsearch, which honours it.
		boolean required = !bool.containsKey("must") && !bool.containsKey("filter");
		return should.isEmpty() || !required || should.stream().anyMatch(q -> matches(q, id, source));
	}

	static List<JsonObject> clauses(JsonValue v)
	{
		List<JsonObject> list = new ArrayList<>();
		if (v instanceof JsonArray a)
		{
			a.forEach(e -> list.add((JsonObject) e));
		}
		else if (v instanceof JsonObject o)
		{
			list.add(o);
		}
		return list;
	}

	/** Exact match on _id, keyword fields and term queries; analysed tokens (any of them) on text fields. */
	boolean fieldMatches(String field, String wanted, boolean exact, String id, Map<String, JsonValue> source)
	{
		List<String> values = values(field, id, source);
		String base = field.replaceFirst("\\.(keyword|normalize|stem)$", "");
		JsonValue def = m_properties.get(base);
		String type = def instanceof JsonObject o ? o.getString("type", "text") : "text";
		// A term query compares raw source values here, so it fails on a text field unless it
		// equals a whole value; Elasticsearch compares against the analyzed tokens.
		if (exact || field.equals("_id") || field.endsWith(".keyword") || !type.equals("text"))
		{
			return values.contains(wanted);
		}
		if (field.endsWith(".normalize"))
		{
			return values.stream().anyMatch(wanted::equalsIgnoreCase);
		}
		String analyzer = def instanceof JsonObject o ? o.getString("analyzer", "standard") : "standard";
		List<String> tokens = analyze(analyzer, String.join(" ", values));
		return analyze(analyzer, wanted).stream().anyMatch(tokens::contains);
	}

	/** The field's values in the source (a ".keyword"-style sub-field reads its parent), plus copy_to sources. */
	List<String> values(String field, String id, Map<String, JsonValue> source)
	{
		if (field.equals("_id"))
		{
			return List.of(id);
		}
		String base = field.replaceFirst("\\.(keyword|normalize|stem)$", "");
		List<String> values = new ArrayList<>();
		addValues(source.get(base), values);
		m_properties.forEach((name, def) -> {
			if (def instanceof JsonObject o && base.equals(o.getString("copy_to", null)))
			{
				addValues(source.get(name), values);
			}
		});
		return values;
	}

	static void addValues(JsonValue v, List<String> into)
	{
		if (v instanceof JsonArray a)
		{
			a.forEach(e -> addValues(e, into));
		}
		else if (v != null && v != JsonValue.NULL)
		{
			into.add(text(v));
		}
	}

	static String text(JsonValue v)
	{
		return v instanceof JsonString s ? s.getString() : String.valueOf(v);
	}

	static List<String> strings(JsonArray a)
	{
		List<String> list = new ArrayList<>();
		a.forEach(e -> list.add(text(e)));
		return list;
	}

	/** Tokens of the text through the named analyzer: one of the index's custom analyzers or a built-in one. */
	List<String> analyze(String analyzer, String text)
	{
		JsonObject analysis = m_settings.get("analysis") instanceof JsonObject a ? a : JsonValue.EMPTY_JSON_OBJECT;
		JsonObject custom = analysis.containsKey("analyzer") ? analysis.getJsonObject("analyzer").getJsonObject(analyzer) : null;
		if (custom == null)
		{
			switch (analyzer)
			{
				case "whitespace":
					return List.of(text.trim().split("\\s+"));
				case "keyword":
					return List.of(text);
				case "standard":
					return tokens(text.toLowerCase().split("[^\\p{L}\\p{N}]+"));
				default:
					throw new EngineError(400, "illegal_argument_exception", "failed to find analyzer [" + analyzer + "]");
			}
		}
		JsonObject charFilters = analysis.containsKey("char_filter") ? analysis.getJsonObject("char_filter") : JsonValue.EMPTY_JSON_OBJECT;
		for (String cf : strings(custom.containsKey("char_filter") ? custom.getJsonArray("char_filter") : JsonValue.EMPTY_JSON_ARRAY))
		{
			String cfType = charFilters.containsKey(cf) ? charFilters.getJsonObject(cf).getString("type") : cf;
			// Only replaces tags with a space, whereas Elasticsearch's html_strip also decodes
			// HTML entities.
			text = cfType.equals("html_strip") ? text.replaceAll("<[^>]*>", " ") : text;
		}
		// Any tokenizer other than whitespace runs as standard here, whereas Elasticsearch uses
		// the named tokenizer, so keyword would keep the whole text.
		List<String> tokens = custom.getString("tokenizer", "standard").equals("whitespace")
				? tokens(text.trim().split("\\s+")) : analyze("standard", text);
		JsonObject filters = analysis.containsKey("filter") ? analysis.getJsonObject("filter") : JsonValue.EMPTY_JSON_OBJECT;
		for (String name : strings(custom.containsKey("filter") ? custom.getJsonArray("filter") : JsonValue.EMPTY_JSON_ARRAY))
		{
			tokens = filter(filters.containsKey(name) ? filters.getJsonObject(name)
					: Json.createObjectBuilder().add("type", name).build(), tokens);
		}
		return tokens;
	}

	static List<String> filter(JsonObject def, List<String> tokens)
	{
		List<String> out = new ArrayList<>();
		switch (def.getString("type"))
		{
			case "lowercase":
				tokens.forEach(t -> out.add(t.toLowerCase()));
				break;
			case "stop":
				// With no stopwords given, nothing is removed here, whereas Elasticsearch's stop
				// filter defaults to the English list.
				List<String> stop = def.containsKey("stopwords") ? strings(def.getJsonArray("stopwords")) : List.of();
				tokens.stream().filter(t -> !stop.contains(t)).forEach(out::add);
				break;
			case "word_delimiter":
			case "word_delimiter_graph":
				boolean caseChange = !"false".equals(text(def.getOrDefault("split_on_case_change", JsonValue.TRUE)));
				boolean numerics = !"false".equals(text(def.getOrDefault("split_on_numerics", JsonValue.TRUE)));
				for (String t : tokens)
				{
					if (caseChange)
					{
						t = t.replaceAll("(\\p{Ll})(\\p{Lu})", "$1 $2");
					}
					if (numerics)
					{
						t = t.replaceAll("(\\p{L})(\\p{N})|(\\p{N})(\\p{L})", "$1$3 $2$4");
					}
					out.addAll(tokens(t.split("[^\\p{L}\\p{N}]+")));
				}
				break;
			case "stemmer":
				// Only the ies, ing, ed and s endings are stripped, whereas Elasticsearch's
				// stemmer filter defaults to the Porter English stemmer.
				tokens.forEach(t -> out.add(t.length() > 4 && t.endsWith("ies") ? t.substring(0, t.length() - 3) + "y"
						: t.length() > 5 && t.endsWith("ing") ? t.substring(0, t.length() - 3)
						: t.length() > 4 && t.endsWith("ed") ? t.substring(0, t.length() - 2)
						: t.length() > 3 && t.endsWith("s") && !t.endsWith("ss") ? t.substring(0, t.length() - 1) : t));
				break;
			default:
				throw new EngineError(400, "illegal_argument_exception", "unknown filter type [" + def.getString("type") + "]");
		}
		return out;
	}

	static List<String> tokens(String[] parts)
	{
		List<String> list = new ArrayList<>();
		for (String p : parts)
		{
			if (!p.isEmpty())
			{
				list.add(p);
			}
		}
		return list;
	}
}
