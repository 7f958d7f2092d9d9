// Stand-in for the plug-in calls of an OpenSearch engine (not available here) that the smart content component
// sends: ingest pipelines (_ingest/pipeline: put, get, delete, _simulate; their script processors run on
// _update_by_query?pipeline=), search pipelines (_search/pipeline with a retrieval_augmented_generation
// response processor), _search with a search_pipeline (the answer is assembled from the retrieved documents'
// context fields: their sentences that share most words with the question, the conversation's earlier
// questions counting too), ML commons (_plugins/_ml: model groups, connectors, remote models, deploy,
// undeploy, tasks, searches by name) and conversation memory (_plugins/_ml/memory/conversation).
package searchengine;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonString;
import javax.json.JsonValue;

public class OpenSearchPlugins
{
	static final Set<String> STOP_WORDS = Set.of("a", "an", "and", "are", "as", "at", "be", "by", "do", "does", "for",
			"from", "how", "in", "is", "it", "of", "on", "or", "the", "to", "was", "what", "when", "where", "which", "who",
			"why", "with", "i", "me", "my", "we", "our", "you", "your", "can", "about", "there", "this", "that");
	static final Pattern TRUNCATE_FUNCTION = Pattern.compile(
			"String truncateToWords\\(String \\w+, int \\w+\\)\\s*\\{.*?return \\w+\\.toString\\(\\);\\s*\\}", Pattern.DOTALL);
	static final Pattern IF_BLOCK = Pattern.compile("\\s*if\\s*\\((.*?)\\)\\s*\\{(.*)\\}\\s*", Pattern.DOTALL);
	static final Pattern EQUALS = Pattern.compile("ctx\\.(\\w+)\\s*==\\s*'([^']*)'");
	static final Pattern READ = Pattern.compile("String (\\w+) = ctx\\.(\\w+)");
	static final Pattern TRUNCATE = Pattern.compile("String (\\w+) = truncateToWords\\((\\w+),\\s*(\\d+)\\)");
	static final Pattern WRITE = Pattern.compile("ctx\\.(\\w+) = (\\w+)");

	protected final Map<String, JsonObject> m_ingestPipelines = new TreeMap<>();
	protected final Map<String, JsonObject> m_searchPipelines = new TreeMap<>();
	/** ML commons objects by kind (model_groups, connectors, models, tasks) and id. */
	protected final Map<String, Map<String, JsonObject>> m_ml = new TreeMap<>();
	/** conversation id -> its name, creation time and interactions (input, response) */
	protected final Map<String, Map<String, Object>> m_conversations = new LinkedHashMap<>();
	protected long m_lastId;

	OpenSearchPlugins()
	{
		for (String kind : new String[] {"model_groups", "connectors", "models", "tasks"})
		{
			m_ml.put(kind, new LinkedHashMap<>());
		}
	}

	static JsonObject acknowledged()
	{
		return Json.createObjectBuilder().add("acknowledged", true).build();
	}

	String newId()
	{
		return Long.toString(System.currentTimeMillis(), 36) + "-" + (++m_lastId);
	}

	/** The answer of a _ingest, _search/pipeline or _plugins call. */
	JsonObject route(String method, List<String> path, Map<String, String> params, JsonObject body)
	{
		if (path.get(0).equals("_plugins"))
		{
			return path.size() > 2 && path.get(2).equals("memory") ? memory(method, path.subList(3, path.size()), params, body)
					: ml(method, path.subList(2, path.size()), body);
		}
		Map<String, JsonObject> pipelines = path.get(0).equals("_ingest") ? m_ingestPipelines : m_searchPipelines;
		String name = path.size() > 2 ? path.get(2) : null;
		if (method.equals("GET"))
		{
			JsonObjectBuilder out = Json.createObjectBuilder();
			pipelines.forEach((n, p) -> {
				if (name == null || name.equals(n))
				{
					out.add(n, p);
				}
			});
			return out.build();
		}
		if (name == null || !pipelines.containsKey(name) && !method.equals("PUT"))
		{
			throw new EngineError(404, "resource_not_found_exception", "pipeline [" + name + "] is missing");
		}
		if (method.equals("DELETE"))
		{
			pipelines.remove(name);
			return acknowledged();
		}
		if (method.equals("POST") && path.size() > 3 && path.get(3).equals("_simulate"))
		{
			JsonArrayBuilder docs = Json.createArrayBuilder();
			for (JsonValue doc : body.getJsonArray("docs"))
			{
				Map<String, JsonValue> source = new LinkedHashMap<>(doc.asJsonObject().getJsonObject("_source"));
				ingest(name, source);
				JsonObjectBuilder result = Json.createObjectBuilder();
				source.forEach(result::add);
				docs.add(Json.createObjectBuilder().add("doc", Json.createObjectBuilder().add("_index", "_index").add("_id", "_id")
						.add("_source", result)));
			}
			return Json.createObjectBuilder().add("docs", docs).build();
		}
		if (pipelines == m_searchPipelines)
		{
			JsonObject rag = ragProcessor(body);
			if (rag != null && !m_ml.get("models").containsKey(rag.getString("model_id", "")))
			{
				throw new EngineError(400, "illegal_argument_exception", "model [" + rag.getString("model_id", "") + "] does not exist");
			}
		}
		else
		{
			body.getJsonArray("processors").forEach(p -> checkScript(p.asJsonObject()));
		}
		pipelines.put(name, body);
		return acknowledged();
	}

	static JsonObject ragProcessor(JsonObject searchPipeline)
	{
		if (searchPipeline != null && searchPipeline.containsKey("response_processors"))
		{
			for (JsonValue p : searchPipeline.getJsonArray("response_processors"))
			{
				if (p.asJsonObject().containsKey("retrieval_augmented_generation"))
				{
					return p.asJsonObject().getJsonObject("retrieval_augmented_generation");
				}
			}
		}
		return null;
	}

	static void checkScript(JsonObject processor)
	{
		// Only script processors are accepted in this stub, so a pipeline with any other
		// processor, such as set or rename, is refused with a parse_exception, while OpenSearch
		// accepts all of its built-in ingest processor types.
		if (!processor.containsKey("script"))
		{
			throw new EngineError(400, "parse_exception", "No processor type exists with name " + processor.keySet());
		}
		runScript(processor.getJsonObject("script").getString("source"), new LinkedHashMap<>());
	}

	/** Runs the ingest pipeline's processors on the document's source. */
	void ingest(String pipeline, Map<String, JsonValue> source)
	{
		JsonObject def = m_ingestPipelines.get(pipeline);
		if (def == null)
		{
			throw new EngineError(400, "illegal_argument_exception", "pipeline with id [" + pipeline + "] does not exist");
		}
		def.getJsonArray("processors").forEach(p -> runScript(p.asJsonObject().getJsonObject("script").getString("source"), source));
	}

	/**
	 * The painless script forms of the callers: an optional word-limit function truncateToWords, then
	 * "if (ctx.f == 'v' || ...) { ... }" or plain statements: String x = ctx.f; String y = truncateToWords(x, n);
	 * ctx.g = y. Another form is a script_exception.
	 */
	static void runScript(String script, Map<String, JsonValue> ctx)
	{
		// Painless is read here only through the regular expressions above, so any statement
		// outside the read, truncateToWords and assign forms is a script_exception in this stub,
		// whereas OpenSearch compiles the full Painless language.
		Matcher function = TRUNCATE_FUNCTION.matcher(script);
		boolean hasTruncate = function.lookingAt();
		String rest = hasTruncate ? script.substring(function.end()) : script;
		Matcher block = IF_BLOCK.matcher(rest);
		if (block.matches())
		{
			boolean holds = false;
			for (String test : block.group(1).split("\\|\\|"))
			{
				Matcher eq = EQUALS.matcher(test.trim());
				if (!eq.matches())
				{
					throw new EngineError(400, "script_exception", "compile error at [" + test + "]");
				}
				holds |= ctx.get(eq.group(1)) instanceof JsonString s && s.getString().equals(eq.group(2));
			}
			rest = holds ? block.group(2) : "";
		}
		Map<String, String> vars = new TreeMap<>();
		for (String statement : rest.split(";"))
		{
			statement = statement.trim();
			Matcher m;
			if (statement.isEmpty())
			{
				continue;
			}
			else if ((m = READ.matcher(statement)).matches())
			{
				vars.put(m.group(1), SearchIndex.text(ctx.get(m.group(2))));
			}
			else if (hasTruncate && (m = TRUNCATE.matcher(statement)).matches())
			{
				List<String> words = new ArrayList<>(Arrays.asList(String.valueOf(vars.get(m.group(2))).split(" ")));
				words.removeIf(String::isBlank);
				StringBuilder out = new StringBuilder();
				words.stream().limit(Integer.parseInt(m.group(3))).forEach(w -> out.append(w).append(' '));
				vars.put(m.group(1), out.toString());
			}
			else if ((m = WRITE.matcher(statement)).matches() && vars.containsKey(m.group(2)))
			{
				ctx.put(m.group(1), Json.createValue(vars.get(m.group(2))));
			}
			else
			{
				throw new EngineError(400, "script_exception", "compile error at [" + statement + "]");
			}
		}
	}

	/** _plugins/_ml/{kind}/...: register, create, search, deploy, undeploy, get a task, delete. */
	JsonObject ml(String method, List<String> path, JsonObject body)
	{
		String kind = path.isEmpty() ? "" : path.get(0);
		Map<String, JsonObject> objects = m_ml.get(kind);
		String op = path.size() > 1 ? path.get(1) : "";
		if (objects == null)
		{
			throw new EngineError(400, "illegal_argument_exception", "no handler for [_plugins/_ml/" + String.join("/", path) + "]");
		}
		if (op.equals("_search"))
		{
			return searchObjects(objects, body.getJsonObject("query"));
		}
		if (op.equals("_register") || op.equals("_create"))
		{
			return register(kind, objects, body);
		}
		JsonObject object = objects.get(op);
		if (object == null)
		{
			throw new EngineError(404, "status_exception", "Failed to find " + kind + " with the provided id: " + op);
		}
		if (method.equals("GET"))
		{
			return object;
		}
		if (method.equals("DELETE"))
		{
			return delete(kind, op, object);
		}
		String action = path.size() > 2 ? path.get(2) : "";
		if (!kind.equals("models") || !action.equals("_deploy") && !action.equals("_undeploy"))
		{
			throw new EngineError(400, "illegal_argument_exception", "no handler for [" + action + "]");
		}
		objects.put(op, Json.createObjectBuilder(object).add("model_state", action.equals("_deploy") ? "DEPLOYED" : "UNDEPLOYED").build());
		String task = newId();
		m_ml.get("tasks").put(task, Json.createObjectBuilder().add("model_id", op).add("task_type", "DEPLOY_MODEL")
				.add("state", "COMPLETED").build());
		return Json.createObjectBuilder().add("task_id", task).add("task_type", "DEPLOY_MODEL").add("status", "COMPLETED").build();
	}

	protected JsonObject register(String kind, Map<String, JsonObject> objects, JsonObject body)
	{
		String name = body.getString("name", "");
		String id = newId();
		switch (kind)
		{
			case "model_groups":
				if (objects.values().stream().anyMatch(o -> o.getString("name").equals(name)))
				{
					throw new EngineError(400, "illegal_argument_exception", "The name you provided is already being used by a model group with ID: "
							+ objects.entrySet().stream().filter(e -> e.getValue().getString("name").equals(name)).findFirst().get().getKey() + ".");
				}
				objects.put(id, Json.createObjectBuilder(body).add("name", name).build());
				return Json.createObjectBuilder().add("model_group_id", id).add("status", "CREATED").build();
			case "connectors":
				if (name.isEmpty() || !body.containsKey("protocol") || !body.containsKey("actions"))
				{
					throw new EngineError(400, "illegal_argument_exception", "a connector needs a name, a protocol and actions");
				}
				objects.put(id, body);
				return Json.createObjectBuilder().add("connector_id", id).build();
			case "models":
				// Only remote models are accepted in this stub; ML commons also registers local
				// and pretrained models, which fail here with this illegal_argument_exception.
				if (!"remote".equals(body.getString("function_name", "")) || !m_ml.get("connectors").containsKey(body.getString("connector_id", ""))
						|| !m_ml.get("model_groups").containsKey(body.getString("model_group_id", "")))
				{
					throw new EngineError(400, "illegal_argument_exception", "only remote models of a known connector and model group are registered");
				}
				objects.put(id, Json.createObjectBuilder(body).add("algorithm", "REMOTE").add("model_state", "REGISTERED").build());
				String task = newId();
				m_ml.get("tasks").put(task, Json.createObjectBuilder().add("model_id", id).add("task_type", "REGISTER_MODEL")
						.add("state", "COMPLETED").build());
				return Json.createObjectBuilder().add("task_id", task).add("status", "CREATED").add("model_id", id).build();
			default:
				throw new EngineError(400, "illegal_argument_exception", "no handler for [" + kind + "/_register]");
		}
	}

	protected JsonObject delete(String kind, String id, JsonObject object)
	{
		boolean inUse = switch (kind)
		{
			case "models" -> "DEPLOYED".equals(object.getString("model_state", ""));
			case "connectors" -> m_ml.get("models").values().stream().anyMatch(m -> id.equals(m.getString("connector_id", "")));
			case "model_groups" -> m_ml.get("models").values().stream().anyMatch(m -> id.equals(m.getString("model_group_id", "")));
			default -> false;
		};
		if (inUse)
		{
			throw new EngineError(409, "status_exception", kind + " " + id + " is in use (deployed, or used by a model)");
		}
		m_ml.get(kind).remove(id);
		return Json.createObjectBuilder().add("_id", id).add("result", "deleted").build();
	}

	/** The objects that a term query on a field (f or f.keyword) names, else all, as search hits. */
	static JsonObject searchObjects(Map<String, JsonObject> objects, JsonObject query)
	{
		JsonObject term = query != null && query.containsKey("term") ? query.getJsonObject("term") : null;
		String field = term == null ? null : term.keySet().iterator().next();
		JsonArrayBuilder hits = Json.createArrayBuilder();
		int total = 0;
		for (Map.Entry<String, JsonObject> e : objects.entrySet())
		{
			JsonValue wanted = term == null ? null : term.get(field);
			String value = wanted instanceof JsonObject o ? SearchIndex.text(o.get("value")) : SearchIndex.text(wanted);
			if (field == null || value.equals(SearchIndex.text(e.getValue().get(field.replaceFirst("\\.keyword$", "")))))
			{
				hits.add(Json.createObjectBuilder().add("_id", e.getKey()).add("_score", 1.0).add("_source", e.getValue()));
				total++;
			}
		}
		return Json.createObjectBuilder().add("hits", Json.createObjectBuilder()
				.add("total", Json.createObjectBuilder().add("value", total).add("relation", "eq")).add("hits", hits)).build();
	}

	/** _plugins/_ml/memory/conversation[/{id}]: create, list (max_results), add an interaction, delete. */
	JsonObject memory(String method, List<String> path, Map<String, String> params, JsonObject body)
	{
		String id = path.size() > 1 ? path.get(1) : null;
		if (id == null && method.equals("POST"))
		{
			String newId = newId();
			Map<String, Object> conversation = new LinkedHashMap<>();
			conversation.put("name", body.getString("name", ""));
			conversation.put("create_time", Instant.now().toString());
			conversation.put("interactions", new ArrayList<String[]>());
			m_conversations.put(newId, conversation);
			return Json.createObjectBuilder().add("conversation_id", newId).build();
		}
		if (id == null && method.equals("GET"))
		{
			int max = Integer.parseInt(params.getOrDefault("max_results", "10"));
			JsonArrayBuilder list = Json.createArrayBuilder();
			List<String> ids = new ArrayList<>(m_conversations.keySet());
			for (int i = ids.size() - 1; i >= 0 && i >= ids.size() - max; i--)
			{
				Map<String, Object> c = m_conversations.get(ids.get(i));
				list.add(Json.createObjectBuilder().add("conversation_id", ids.get(i)).add("name", (String) c.get("name"))
						.add("create_time", (String) c.get("create_time")));
			}
			return Json.createObjectBuilder().add("conversations", list).build();
		}
		Map<String, Object> conversation = conversation(id);
		if (method.equals("DELETE"))
		{
			m_conversations.remove(id);
			return Json.createObjectBuilder().add("success", true).build();
		}
		addInteraction(conversation, body.getString("input", ""), "");
		return Json.createObjectBuilder().add("interaction_id", newId()).build();
	}

	protected Map<String, Object> conversation(String id)
	{
		Map<String, Object> conversation = id == null ? null : m_conversations.get(id);
		if (conversation == null)
		{
			throw new EngineError(404, "resource_not_found_exception", "Memory [" + id + "] not found");
		}
		return conversation;
	}

	@SuppressWarnings("unchecked")
	static void addInteraction(Map<String, Object> conversation, String input, String response)
	{
		((List<String[]>) conversation.get("interactions")).add(new String[] {input, response});
	}

	/**
	 * The retrieval_augmented_generation answer of a search through the pipeline: the model must be deployed;
	 * the context is the context fields of the first context_size documents; the answer is their (up to two)
	 * sentences sharing most words with the question, at least half as many as the best one (words of earlier
	 * questions of the conversation count half).
	 */
	@SuppressWarnings("unchecked")
	JsonObject ragAnswer(String pipeline, JsonObject qa, List<Map<String, JsonValue>> documents)
	{
		JsonObject rag = ragProcessor(m_searchPipelines.get(pipeline));
		if (rag == null)
		{
			throw new EngineError(404, "resource_not_found_exception", "search pipeline [" + pipeline + "] with a retrieval_augmented_generation processor is missing");
		}
		JsonObject model = m_ml.get("models").get(rag.getString("model_id", ""));
		if (model == null || !"DEPLOYED".equals(model.getString("model_state", "")))
		{
			throw new EngineError(400, "illegal_argument_exception", "Model not ready yet: " + rag.getString("model_id", ""));
		}
		String question = qa.getString("llm_question", "");
		Map<String, Object> conversation = qa.containsKey("conversation_id") ? conversation(qa.getString("conversation_id")) : null;
		Set<String> asked = words(question);
		Set<String> earlier = new LinkedHashSet<>();
		if (conversation != null)
		{
			List<String[]> interactions = (List<String[]>) conversation.get("interactions");
			int size = Integer.parseInt(SearchIndex.text(qa.getOrDefault("interaction_size", Json.createValue("2"))));
			interactions.subList(Math.max(0, interactions.size() - size), interactions.size()).forEach(i -> earlier.addAll(words(i[0])));
		}
		int contextSize = Integer.parseInt(SearchIndex.text(qa.getOrDefault("context_size", Json.createValue("10"))));
		List<String> sentences = new ArrayList<>();
		for (Map<String, JsonValue> doc : documents.subList(0, Math.min(contextSize, documents.size())))
		{
			for (JsonValue field : rag.getJsonArray("context_field_list"))
			{
				JsonValue value = doc.get(((JsonString) field).getString());
				String text = value == null ? "" : SearchIndex.text(value).trim();
				sentences.addAll(Arrays.asList(text.isEmpty() ? new String[0] : text.split("(?<=[.!?])\\s+")));
			}
		}
		// The answer comes only from word overlap between the question and the context sentences,
		// and the model's connector is never called, unlike OpenSearch, where the
		// retrieval_augmented_generation processor sends the prompt to the large language model
		// behind the remote model.
		List<double[]> scored = new ArrayList<>();
		for (int i = 0; i < sentences.size(); i++)
		{
			Set<String> words = words(sentences.get(i));
			double score = words.stream().filter(asked::contains).count() + 0.5 * words.stream().filter(earlier::contains).count();
			scored.add(new double[] {score, i});
		}
		scored.sort((a, b) -> Double.compare(b[0], a[0]));
		double best = scored.isEmpty() ? 0 : scored.get(0)[0];
		scored.removeIf(s -> s[0] == 0 || s[0] < best / 2);
		StringBuilder answer = new StringBuilder();
		scored.stream().limit(2).sorted((a, b) -> Double.compare(a[1], b[1]))
				.forEach(s -> answer.append(answer.length() > 0 ? " " : "").append(sentences.get((int) s[1]).trim()));
		String text = answer.length() > 0 ? answer.toString() : "The documents found do not answer this question.";
		if (conversation != null)
		{
			addInteraction(conversation, question, text);
		}
		return Json.createObjectBuilder().add("answer", text).build();
	}

	static Set<String> words(String text)
	{
		Set<String> words = new LinkedHashSet<>();
		for (String w : String.valueOf(text).toLowerCase().split("[^\\p{L}\\p{N}]+"))
		{
			if (w.length() > 1 && !STOP_WORDS.contains(w))
			{
				words.add(w.length() > 3 && w.endsWith("s") && !w.endsWith("ss") ? w.substring(0, w.length() - 1) : w);
			}
		}
		return words;
	}
}
