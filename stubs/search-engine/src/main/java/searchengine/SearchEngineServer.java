// Stand-in for an Elasticsearch/OpenSearch search-engine server (not available here): plain HTTP on
// 127.0.0.1, indexes and documents in memory. It answers the REST calls the search components send:
// GET / ; GET /_cluster/stats ; POST [/{index}]/_bulk (index, create, update by doc or script, delete) ;
// PUT|DELETE|HEAD|GET /{index} (comma lists and * patterns, allow_no_indices) ; PUT|GET /{index}/_mapping ;
// GET /{index}/_settings ; PUT|GET|HEAD|DELETE /{index}/_doc/{id} ; GET|POST /{index}/_count ;
// GET|POST /{index}/_analyze ; POST /_reindex ; POST /{index}/_update_by_query ; GET /_tasks/{id} ;
// POST /_tasks/{id}/_cancel ; GET|POST [/{index}]/_search (match queries scored by the words they share with
// the document) ; the OpenSearch plug-in calls of OpenSearchPlugins. Long operations (wait_for_completion=false)
// run at once and are kept as completed tasks. Start: java searchengine.SearchEngineServer [port [tlsPort
// keystore.p12 password]] (else -DSearchEnginePort, else 9200); with tlsPort it answers HTTPS there too (the
// key and certificate of the PKCS12 keystore), over the same data.
package searchengine;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonValue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SearchEngineServer
{
	protected final Map<String, SearchIndex> m_indexes = new TreeMap<>();
	protected final Map<String, JsonObject> m_tasks = new HashMap<>();
	protected long m_lastTaskId;
	protected HttpServer m_server;
	protected PathFront m_front;
	protected HttpServer m_tlsServer;
	protected final OpenSearchPlugins m_plugins = new OpenSearchPlugins();

	public static void main(String[] args) throws IOException
	{
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("SearchEnginePort", "9200"));
		SearchEngineServer server = new SearchEngineServer();
		server.start(port);
		System.out.println("Search engine on http://127.0.0.1:" + server.getPort());
		if (args.length > 3)
		{
			server.startTls(Integer.parseInt(args[1]), new java.io.File(args[2]), args[3].toCharArray());
			System.out.println("Search engine on https://127.0.0.1:" + server.getTlsPort());
		}
	}

	/** Also answers HTTPS on 127.0.0.1:port (0: a free port) with the key and certificate of the PKCS12 keystore. */
	public void startTls(int port, java.io.File keystore, char[] password) throws IOException
	{
		try (java.io.InputStream in = new java.io.FileInputStream(keystore))
		{
			java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
			ks.load(in, password);
			javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password);
			javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			com.sun.net.httpserver.HttpsServer server = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(ssl));
			server.createContext("/", this::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			m_tlsServer = server;
		}
		catch (java.security.GeneralSecurityException e)
		{
			throw new IOException(e);
		}
	}

	public int getTlsPort()
	{
		return m_tlsServer.getAddress().getPort();
	}

	/** Listens on 127.0.0.1:port (0: a free port); a stopped server starts again with its data. */
	public void start(int port) throws IOException
	{
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext("/", this::handle);
		m_server.setExecutor(Executors.newCachedThreadPool());
		m_server.start();
		m_front = new PathFront(port, m_server.getAddress().getPort());
		m_front.start();
	}

	public int getPort()
	{
		return m_front.m_socket.getLocalPort();
	}

	public void stop()
	{
		try
		{
			m_front.m_socket.close();
		}
		catch (IOException e)
		{
			// closed already
		}
		m_server.stop(0);
		if (m_tlsServer != null)
		{
			m_tlsServer.stop(0);
		}
	}

	protected void handle(HttpExchange exchange) throws IOException
	{
		String method = exchange.getRequestMethod();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&"))
		{
			int eq = pair.indexOf('=');
			params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		List<String> path = new ArrayList<>();
		for (String segment : exchange.getRequestURI().getRawPath().split("/"))
		{
			if (!segment.isEmpty())
			{
				path.add(decode(segment));
			}
		}
		int status = 200;
		JsonObject answer;
		try
		{
			synchronized (this)
			{
				answer = route(method, path, params, body);
			}
			status = answer.containsKey("found") && !answer.getBoolean("found") || "not_found".equals(answer.getString("result", "")) ? 404
					: "created".equals(answer.getString("result", "")) ? 201 : 200;
		}
		catch (EngineError e)
		{
			status = e.m_status;
			answer = e.toJson();
		}
		catch (JsonException | ClassCastException | NullPointerException | NumberFormatException e)
		{
			status = 400;
			answer = new EngineError(400, "parse_exception", String.valueOf(e.getMessage())).toJson();
		}
		catch (RuntimeException e)
		{
			status = 500;
			answer = new EngineError(500, "exception", String.valueOf(e)).toJson();
		}
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.getResponseHeaders().set("Connection", "close");
		if (method.equals("HEAD"))
		{
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody())
		{
			os.write(out);
		}
	}

	static String decode(String s)
	{
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static JsonObject parse(String json)
	{
		if (json == null || json.isBlank())
		{
			return JsonValue.EMPTY_JSON_OBJECT;
		}
		try (JsonReader reader = Json.createReader(new StringReader(json)))
		{
			return reader.readObject();
		}
	}

	protected JsonObject route(String method, List<String> path, Map<String, String> params, String body)
	{
		String first = path.isEmpty() ? "" : path.get(0);
		String second = path.size() > 1 ? path.get(1) : "";
		if (first.equals("_tasks"))
		{
			JsonObject task = task(path);
			return method.equals("GET") ? task : Json.createObjectBuilder().add("nodes", JsonValue.EMPTY_JSON_OBJECT).build();
		}
		if (first.equals("_ingest") || first.equals("_plugins") || first.equals("_search") && second.equals("pipeline"))
		{
			return m_plugins.route(method, path, params, parse(body));
		}
		String call = method + " " + (first.startsWith("_") || first.isEmpty() ? first : "{index}")
				+ (second.isEmpty() ? "" : " " + second);
		switch (call)
		{
			case "GET ":
			case "HEAD ":
				// The version number here is fixed text, whereas a real OpenSearch or
				// Elasticsearch node reports its release number, so version.number does not parse
				// as a release in this stub.
				return Json.createObjectBuilder().add("name", "node-1").add("cluster_name", "search-stand-in")
						.add("version", Json.createObjectBuilder().add("number", "stand-in")).build();
			case "GET _cluster stats":
				return clusterStats();
			case "POST _bulk":
			case "PUT _bulk":
				return bulk(body, null);
			case "POST {index} _bulk":
				return bulk(body, first);
			case "POST _reindex":
				return longOperation("indices:data/write/reindex", params, reindex(parse(body)));
			case "POST {index} _update_by_query":
				return longOperation("indices:data/write/update/byquery", params, updateByQuery(first, parse(body), params.get("pipeline")));
			case "GET _search":
			case "POST _search":
				return search("*", params, parse(body));
			case "GET {index} _search":
			case "POST {index} _search":
				return search(first, params, parse(body));
			case "PUT {index}":
				return createIndex(first, parse(body));
			case "HEAD {index}":
				return Json.createObjectBuilder().add("found", !resolve(first, params).isEmpty()).build();
			case "GET {index}":
				return describe(first, params, true, true);
			case "DELETE {index}":
				resolve(first, params).forEach(idx -> m_indexes.remove(idx.m_name));
				return Json.createObjectBuilder().add("acknowledged", true).build();
			case "PUT {index} _mapping":
			case "POST {index} _mapping":
				resolve(first, params).forEach(idx -> idx.putMapping(parse(body)));
				return Json.createObjectBuilder().add("acknowledged", true).build();
			case "GET {index} _mapping":
				return describe(first, params, false, true);
			case "GET {index} _settings":
				return describe(first, params, true, false);
			case "GET {index} _count":
			case "POST {index} _count":
				return count(first, params, parse(body));
			case "GET {index} _analyze":
			case "POST {index} _analyze":
				return analyze(resolve(first, params).get(0), parse(body));
			default:
				if (second.equals("_doc") && path.size() == 3)
				{
					return document(method, first, path.get(2), body);
				}
				throw new EngineError(400, "illegal_argument_exception",
						"no handler found for uri [/" + String.join("/", path) + "] and method [" + method + "]");
		}
	}

	/** The indexes that the expression (comma list, * patterns) names; a missing plain name is a 404. */
	protected List<SearchIndex> resolve(String expression, Map<String, String> params)
	{
		List<SearchIndex> found = new ArrayList<>();
		for (String part : expression.split(","))
		{
			if (part.contains("*"))
			{
				String regex = java.util.regex.Pattern.quote(part).replace("*", "\\E.*\\Q");
				m_indexes.values().stream().filter(i -> i.m_name.matches(regex)).forEach(found::add);
			}
			else if (m_indexes.containsKey(part))
			{
				found.add(m_indexes.get(part));
			}
			else
			{
				throw new EngineError(404, "index_not_found_exception", "no such index [" + part + "]");
			}
		}
		if (found.isEmpty() && "false".equals(params.get("allow_no_indices")))
		{
			throw new EngineError(404, "index_not_found_exception", "no such index [" + expression + "]");
		}
		return found;
	}

	protected JsonObject createIndex(String name, JsonObject body)
	{
		// The engine also refuses the names "." and ".." and names longer than 255 bytes; this
		// stub has no such checks and accepts them.
		if (!name.equals(name.toLowerCase()) || name.matches("[_\\-+].*") || name.matches(".*[\\\\/*?\"<>| ,#:].*"))
		{
			throw new EngineError(400, "invalid_index_name_exception", "Invalid index name [" + name + "]");
		}
		if (m_indexes.containsKey(name))
		{
			throw new EngineError(400, "resource_already_exists_exception", "index [" + name + "] already exists");
		}
		m_indexes.put(name, new SearchIndex(name, body));
		return Json.createObjectBuilder().add("acknowledged", true).add("shards_acknowledged", true).add("index", name).build();
	}

	protected JsonObject describe(String expression, Map<String, String> params, boolean settings, boolean mappings)
	{
		JsonObjectBuilder out = Json.createObjectBuilder();
		for (SearchIndex idx : resolve(expression, params))
		{
			JsonObjectBuilder one = Json.createObjectBuilder();
			if (settings)
			{
				idx.settingsJson().forEach(one::add);
			}
			if (mappings)
			{
				idx.mappingJson().forEach(one::add);
			}
			out.add(idx.m_name, one);
		}
		return out.build();
	}

	protected JsonObject clusterStats()
	{
		boolean unassignedReplicas = m_indexes.values().stream().anyMatch(i -> i.replicas() > 0);
		int docs = m_indexes.values().stream().mapToInt(i -> i.m_docs.size()).sum();
		return Json.createObjectBuilder().add("cluster_name", "search-stand-in")
				.add("status", unassignedReplicas ? "yellow" : "green")
				.add("indices", Json.createObjectBuilder().add("count", m_indexes.size())
						.add("docs", Json.createObjectBuilder().add("count", docs)))
				.add("nodes", Json.createObjectBuilder().add("versions", Json.createArrayBuilder().add("stand-in"))
						.add("count", Json.createObjectBuilder().add("total", 1).add("master", 1).add("data", 1)
								.add("ingest", 1).add("coordinating_only", 0).add("ml", 0).add("voting_only", 0)))
				.build();
	}

	/** Index auto-created on a write, as the engine does by default. */
	protected SearchIndex writable(String name)
	{
		if (!m_indexes.containsKey(name))
		{
			createIndex(name, JsonValue.EMPTY_JSON_OBJECT);
		}
		return m_indexes.get(name);
	}

	protected JsonObject bulk(String body, String defaultIndex)
	{
		JsonArrayBuilder items = Json.createArrayBuilder();
		boolean errors = false;
		String[] lines = body.split("\n");
		for (int i = 0; i < lines.length; i++)
		{
			if (lines[i].isBlank())
			{
				continue;
			}
			JsonObject action = parse(lines[i]);
			String op = action.keySet().iterator().next();
			JsonObject meta = action.getJsonObject(op);
			String index = meta.getString("_index", defaultIndex);
			String id = meta.getString("_id", null);
			JsonObjectBuilder item = Json.createObjectBuilder().add("_index", String.valueOf(index)).add("_id", String.valueOf(id));
			try
			{
				JsonObject source = op.equals("delete") ? null : parse(i + 1 < lines.length ? lines[++i] : "");
				String result = bulkItem(op, index, id, source);
				item.add("result", result).add("status", result.equals("created") ? 201 : result.equals("not_found") ? 404 : 200);
			}
			catch (EngineError | JsonException e)
			{
				EngineError error = e instanceof EngineError ee ? ee : new EngineError(400, "mapper_parsing_exception", e.getMessage());
				item.add("status", error.m_status).add("error", error.cause());
				errors = true;
			}
			items.add(Json.createObjectBuilder().add(op, item));
		}
		return Json.createObjectBuilder().add("took", 1).add("errors", errors).add("items", items).build();
	}

	protected String bulkItem(String op, String index, String id, JsonObject source)
	{
		if (index == null || id == null && !op.equals("index"))
		{
			throw new EngineError(400, "action_request_validation_exception", "index and id are missing");
		}
		switch (op)
		{
			case "index":
			case "create":
			{
				SearchIndex idx = writable(index);
				// An id generated here is a random UUID, while the engine makes its own
				// 20-character URL-safe base64 ids.
				String docId = id != null ? id : java.util.UUID.randomUUID().toString();
				if (op.equals("create") && idx.m_docs.containsKey(docId))
				{
					throw new EngineError(409, "version_conflict_engine_exception", "[" + docId + "]: document already exists");
				}
				return idx.m_docs.put(docId, new LinkedHashMap<>(source)) == null ? "created" : "updated";
			}
			case "update":
			{
				SearchIndex idx = resolve(index, Map.of()).get(0);
				Map<String, JsonValue> doc = idx.m_docs.get(id);
				if (doc == null)
				{
					if (!source.containsKey("upsert") && !source.getBoolean("doc_as_upsert", false))
					{
						throw new EngineError(404, "document_missing_exception", "[" + id + "]: document missing");
					}
					idx.m_docs.put(id, new LinkedHashMap<>(source.containsKey("upsert") ? source.getJsonObject("upsert") : source.getJsonObject("doc")));
					return "created";
				}
				if (source.containsKey("doc"))
				{
					doc.putAll(source.getJsonObject("doc"));
				}
				if (source.containsKey("script"))
				{
					SearchIndex.runScript(source.getJsonObject("script"), doc);
				}
				return "updated";
			}
			case "delete":
				return resolve(index, Map.of()).get(0).m_docs.remove(id) == null ? "not_found" : "deleted";
			default:
				throw new EngineError(400, "illegal_argument_exception", "Malformed action/metadata line, unknown action [" + op + "]");
		}
	}

	protected JsonObject document(String method, String index, String id, String body)
	{
		JsonObjectBuilder out = Json.createObjectBuilder().add("_index", index).add("_id", id);
		switch (method)
		{
			case "PUT":
			case "POST":
				return out.add("result", bulkItem("index", index, id, parse(body))).build();
			case "DELETE":
				return out.add("result", m_indexes.containsKey(index) && m_indexes.get(index).m_docs.remove(id) != null
						? "deleted" : "not_found").build();
			default:
				// For an index that does not exist, the engine answers a 404
				// index_not_found_exception error, while this stub answers found false, which
				// handle also turns into a 404.
				Map<String, JsonValue> doc = m_indexes.containsKey(index) ? m_indexes.get(index).m_docs.get(id) : null;
				out.add("found", doc != null);
				JsonObjectBuilder source = Json.createObjectBuilder();
				if (doc != null)
				{
					doc.forEach(source::add);
				}
				return doc == null ? out.build() : out.add("_source", source).build();
		}
	}

	protected JsonObject count(String expression, Map<String, String> params, JsonObject body)
	{
		JsonObject query = body.getJsonObject("query");
		int count = 0;
		for (SearchIndex idx : resolve(expression, params))
		{
			for (Map.Entry<String, Map<String, JsonValue>> doc : idx.m_docs.entrySet())
			{
				count += idx.matches(query, doc.getKey(), doc.getValue()) ? 1 : 0;
			}
		}
		return Json.createObjectBuilder().add("count", count).build();
	}

	protected JsonObject analyze(SearchIndex idx, JsonObject body)
	{
		JsonArrayBuilder tokens = Json.createArrayBuilder();
		int position = 0;
		for (String token : idx.analyze(body.getString("analyzer", "standard"), SearchIndex.text(body.get("text"))))
		{
			tokens.add(Json.createObjectBuilder().add("token", token).add("type", "word").add("position", position++));
		}
		return Json.createObjectBuilder().add("tokens", tokens).build();
	}

	/** Copies the matching documents of source.index into dest.index, through the script if one is given. */
	protected JsonObject reindex(JsonObject body)
	{
		JsonObject source = body.getJsonObject("source");
		String sourceIndex = SearchIndex.text(source.get("index")).replaceAll("[\\[\\]\"]", "");
		SearchIndex dest = writable(body.getJsonObject("dest").getString("index"));
		int total = 0, created = 0;
		for (SearchIndex idx : resolve(sourceIndex, Map.of()))
		{
			for (Map.Entry<String, Map<String, JsonValue>> doc : new ArrayList<>(idx.m_docs.entrySet()))
			{
				if (idx.matches(source.getJsonObject("query"), doc.getKey(), doc.getValue()))
				{
					Map<String, JsonValue> copy = new LinkedHashMap<>(doc.getValue());
					if (body.containsKey("script"))
					{
						SearchIndex.runScript(body.getJsonObject("script"), copy);
					}
					total++;
					created += dest.m_docs.put(doc.getKey(), copy) == null ? 1 : 0;
				}
			}
		}
		return counts(total, created, total - created);
	}

	protected JsonObject updateByQuery(String expression, JsonObject body, String pipeline)
	{
		int updated = 0;
		for (SearchIndex idx : resolve(expression, Map.of()))
		{
			for (Map.Entry<String, Map<String, JsonValue>> doc : idx.m_docs.entrySet())
			{
				if (idx.matches(body.getJsonObject("query"), doc.getKey(), doc.getValue()))
				{
					if (body.containsKey("script"))
					{
						SearchIndex.runScript(body.getJsonObject("script"), doc.getValue());
					}
					if (pipeline != null)
					{
						m_plugins.ingest(pipeline, doc.getValue());
					}
					updated++;
				}
			}
		}
		return counts(updated, 0, updated);
	}

	static JsonObject counts(int total, int created, int updated)
	{
		// Took is always 1 in this stub, and batches is always 1, while the engine reports the
		// elapsed milliseconds and the real number of scroll batches.
		return Json.createObjectBuilder().add("took", 1).add("timed_out", false).add("total", total).add("created", created)
				.add("updated", updated).add("deleted", 0).add("batches", 1).add("version_conflicts", 0).add("noops", 0)
				.add("failures", JsonValue.EMPTY_JSON_ARRAY).build();
	}

	/** The result itself, or with wait_for_completion=false a task id whose record holds the result. */
	protected JsonObject longOperation(String action, Map<String, String> params, JsonObject result)
	{
		if (!"false".equals(params.get("wait_for_completion")))
		{
			return result;
		}
		String id = "node-1:" + (++m_lastTaskId);
		m_tasks.put(id, Json.createObjectBuilder().add("completed", true)
				.add("task", Json.createObjectBuilder().add("node", "node-1").add("id", m_lastTaskId).add("action", action)
						.add("description", action).add("cancellable", true))
				.add("response", result).build());
		return Json.createObjectBuilder().add("task", id).build();
	}

	protected JsonObject task(List<String> path)
	{
		JsonObject task = path.size() > 1 ? m_tasks.get(path.get(1)) : null;
		if (task == null)
		{
			throw new EngineError(404, "resource_not_found_exception", "task [" + (path.size() > 1 ? path.get(1) : "") + "] isn't running and hasn't stored its results");
		}
		return task;
	}

	/**
	 * The matching documents, best first (a document's score: the query's words it holds), from/size of them with
	 * their _source (only _source.includes when given); with a search_pipeline, the retrieval_augmented_generation
	 * answer of the ext.generative_qa_parameters over the hits (OpenSearchPlugins.ragAnswer).
	 */
	protected JsonObject search(String expression, Map<String, String> params, JsonObject body)
	{
		JsonObject query = body.getJsonObject("query");
		Set<String> queryWords = OpenSearchPlugins.words(query == null ? "" : query.toString().replaceAll("\"(match|query|data|bool|must|should|term|match_all|match_none)\"", " "));
		List<Object[]> hits = new ArrayList<>();
		// With ignore_unavailable=true, OpenSearch and Elasticsearch skip missing concrete index
		// names, but here resolve still throws a 404 for a missing plain name; only an empty
		// wildcard result is let through.
		for (SearchIndex idx : resolve(expression, "true".equals(params.get("ignore_unavailable")) ? Map.of("allow_no_indices", "true") : params))
		{
			for (Map.Entry<String, Map<String, JsonValue>> doc : idx.m_docs.entrySet())
			{
				if (idx.matches(query, doc.getKey(), doc.getValue()))
				{
					Set<String> words = OpenSearchPlugins.words(doc.getValue().values().toString());
					// The score is 1 plus the count of distinct query words that appear among the
					// document's values, so a document sharing two query words scores 3.0, unlike
					// the engine's BM25 relevance scores.
					hits.add(new Object[] {1.0 + queryWords.stream().filter(words::contains).count(), idx.m_name, doc.getKey(), doc.getValue()});
				}
			}
		}
		hits.sort((a, b) -> Double.compare((Double) b[0], (Double) a[0]));
		int from = body.getInt("from", 0), size = body.getInt("size", 10);
		List<String> includes = body.containsKey("_source") && body.get("_source") instanceof JsonObject src && src.containsKey("includes")
				? SearchIndex.strings(src.getJsonArray("includes")) : null;
		JsonArrayBuilder page = Json.createArrayBuilder();
		List<Map<String, JsonValue>> documents = new ArrayList<>();
		for (Object[] hit : hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size())))
		{
			@SuppressWarnings("unchecked")
			Map<String, JsonValue> source = (Map<String, JsonValue>) hit[3];
			documents.add(source);
			JsonObjectBuilder shown = Json.createObjectBuilder();
			source.forEach((k, v) -> {
				if (includes == null || includes.contains(k))
				{
					shown.add(k, v);
				}
			});
			page.add(Json.createObjectBuilder().add("_index", (String) hit[1]).add("_id", (String) hit[2]).add("_score", (Double) hit[0]).add("_source", shown));
		}
		// The total here is always the exact hit count with relation eq, while the engine by
		// default counts exactly only up to 10,000 hits and reports gte beyond that.
		JsonObjectBuilder out = Json.createObjectBuilder().add("took", 1).add("timed_out", false)
				.add("hits", Json.createObjectBuilder().add("total", Json.createObjectBuilder().add("value", hits.size()).add("relation", "eq"))
						.add("max_score", hits.isEmpty() ? 0.0 : (Double) hits.get(0)[0]).add("hits", page));
		JsonObject ext = body.getJsonObject("ext");
		if (params.get("search_pipeline") != null && ext != null && ext.containsKey("generative_qa_parameters"))
		{
			out.add("ext", Json.createObjectBuilder().add("retrieval_augmented_generation",
					m_plugins.ragAnswer(params.get("search_pipeline"), ext.getJsonObject("generative_qa_parameters"), documents)));
		}
		return out.build();
	}
}
