// Stand-in for the process-automation cloud service's REST API, on 127.0.0.1, as the process-automation
// component of the content server calls it (paths relative to the service's base address, here the root):
// - GET /identities/authenticatedUser: the user of the bearer token.
// - GET /process-interfaces?defaultVersion&limit&applicationName&definitionName&type: the processes that can
//   be started, {items: [{applicationName, applicationTitle, definitionId, definitionName, definitionTitle,
//   definitionDescription, version, inputs: [{name, type}]}]} (names matched ignoring case).
// - POST /instances {params: {applicationName, processName}, dataObject: {input: value}}: starts an instance
//   (201 {id}); an unknown process is 404, an input the process does not declare is 400. The instance is
//   ACTIVE, its first user task assigned.
// - GET /instances?instanceId=a,b: {items: [{id, state}]} of the known ones; GET /instances/{id}: {id, state,
//   processDefinitionName, dataObject}.
// - GET /audit/instances/{id}/activities?activityType=...: {id, processDefinitionName, createTime, items} with
//   the start event, the user tasks reached so far and, once completed, the end event (state scopeComplete).
// - PUT /tasks/{taskId} {action: OUTCOME} by the task's assignee: completes the task with that outcome; the
//   next user task is assigned, or after the last one the instance is COMPLETED.
// - PUT /instances/{id} {action: TERMINATE | SUSPEND | RESUME}: TERMINATED (open tasks withdrawn), SUSPENDED
//   (its tasks can't be acted on), ACTIVE again.
// Every request needs "Authorization: Bearer <token>" of a token that the identity service vouches for
// (POST <identity>/oauth2/v1/introspect with this service's client) and whose scope holds this service's
// scope; else 401. Settings (-D): pa.port (16220; 0 = a free port), pa.identity (http://127.0.0.1:16210),
// pa.client (client:secret of this service at the identity service, ProcessAutomation:pa-secret-1),
// pa.scope (urn:processautomation:all), pa.data (JSON file of the applications and their processes, else the
// class-path resource process-automation-data.json). Instances are kept in memory.
package stubs.processautomation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonValue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves the process-automation REST calls from one handler: handle checks the bearer token
 * through authenticate, builds a route key from the method and path, and passes the request to the
 * method for that resource, turning any RuntimeException into a 400. Processes come only from the
 * JSON catalog read in start. Each process is a straight list of user tasks under its userTasks
 * key, which nextTask assigns one at a time in order. So the outcome given when a task is
 * completed never chooses the next step, unlike the real service, where the process model decides
 * the path. Instances and the map from task to instance are held in two concurrent maps, and one
 * counter gives the ids of both.
 */
public class ProcessAutomationServer
{
	/** A user task reached by an instance. */
	static class Task
	{
		String m_id;
		JsonObject m_definition;
		String m_state = "ASSIGNED";
		String m_outcome;
		String m_started = Instant.now().toString();
		String m_updated = m_started;
		String m_lastAction;
	}

	/** A started process. */
	static class Instance
	{
		String m_id;
		JsonObject m_application;
		JsonObject m_process;
		JsonObject m_data;
		String m_createdBy;
		String m_state = "ACTIVE";
		String m_created = Instant.now().toString();
		String m_completed;
		List<Task> m_tasks = new ArrayList<>();
	}

	protected JsonObject m_catalog;
	protected String m_identity;
	protected String m_client;
	protected String m_scope;
	protected Map<String, Instance> m_instances = new ConcurrentHashMap<>();
	protected Map<String, Instance> m_taskOwners = new ConcurrentHashMap<>();
	protected AtomicLong m_ids = new AtomicLong(200000);
	protected HttpServer m_server;

	public static void main(String[] args) throws Exception
	{
		ProcessAutomationServer server = start(Integer.getInteger("pa.port", 16220), System.getProperty("pa.identity", "http://127.0.0.1:16210"));
		System.out.println("Process-automation stand-in on http://127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}

	/** Starts the stand-in on 127.0.0.1:port; identity is the identity service that checks the tokens. */
	public static ProcessAutomationServer start(int port, String identity) throws IOException
	{
		ProcessAutomationServer server = new ProcessAutomationServer();
		String dataFile = System.getProperty("pa.data");
		try (InputStream in = dataFile != null ? Files.newInputStream(Path.of(dataFile))
				: ProcessAutomationServer.class.getClassLoader().getResourceAsStream("process-automation-data.json"))
		{
			server.m_catalog = Json.createReader(in).readObject();
		}
		server.m_identity = identity.replaceAll("/+$", "");
		server.m_client = System.getProperty("pa.client", "ProcessAutomation:pa-secret-1");
		server.m_scope = System.getProperty("pa.scope", "urn:processautomation:all");
		server.m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.m_server.createContext("/", server::handle);
		server.m_server.setExecutor(Executors.newCachedThreadPool());
		server.m_server.start();
		return server;
	}

	public int getPort()
	{
		return m_server.getAddress().getPort();
	}

	public void stop()
	{
		m_server.stop(0);
	}

	void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
			if (user == null)
			{
				send(exchange, 401, error(401, "a valid bearer token with scope " + m_scope + " is needed"));
				return;
			}
			String method = exchange.getRequestMethod();
			String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
			Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String route = method + " " + path[0] + (path.length > 1 ? "/{}" : "") + (path.length > 3 ? "/" + path[3] : "");
			switch (route)
			{
				case "GET identities/{}" -> send(exchange, 200, Json.createObjectBuilder().add("id", user).add("name", user).build());
				case "GET process-interfaces" -> send(exchange, 200, processInterfaces(query));
				case "POST instances" -> startInstance(exchange, user, Json.createReader(new java.io.StringReader(body)).readObject());
				case "GET instances" -> send(exchange, 200, instanceStates(first(query, "instanceId")));
				case "GET instances/{}" -> sendInstance(exchange, m_instances.get(path[1]), null);
				case "PUT instances/{}" -> sendInstance(exchange, m_instances.get(path[1]), action(body));
				case "GET audit/{}/activities" -> audit(exchange, m_instances.get(path[2]), query.getOrDefault("activityType", List.of()));
				case "PUT tasks/{}" -> actOnTask(exchange, user, path[1], action(body));
				default -> send(exchange, 404, error(404, "no resource " + method + " " + exchange.getRequestURI().getPath()));
			}
		}
		catch (RuntimeException e)
		{
			send(exchange, 400, error(400, "bad request: " + e));
		}
	}

	/** The user of the bearer token when the identity service vouches for it and its scope holds ours. */
	String authenticate(String authorization) throws IOException
	{
		if (authorization == null || !authorization.startsWith("Bearer "))
		{
			return null;
		}
		HttpURLConnection c = (HttpURLConnection) new URL(m_identity + "/oauth2/v1/introspect").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(m_client.getBytes(StandardCharsets.UTF_8)));
		try (OutputStream out = c.getOutputStream())
		{
			out.write(("token=" + URLEncoder.encode(authorization.substring(7).trim(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		}
		if (c.getResponseCode() != 200)
		{
			return null;
		}
		try (InputStream in = c.getInputStream())
		{
			JsonObject answer = Json.createReader(in).readObject();
			return answer.getBoolean("active", false) && List.of(answer.getString("scope", "").split(" ")).contains(m_scope)
					? answer.getString("sub") : null;
		}
	}

	JsonObject processInterfaces(Map<String, List<String>> query)
	{
		String app = first(query, "applicationName");
		String name = first(query, "definitionName");
		int limit = Integer.parseInt(query.containsKey("limit") ? first(query, "limit") : "100");
		JsonArrayBuilder items = Json.createArrayBuilder();
		int count = 0;
		for (JsonValue a : m_catalog.getJsonArray("applications"))
		{
			JsonObject application = a.asJsonObject();
			for (JsonValue p : application.getJsonArray("processes"))
			{
				JsonObject process = p.asJsonObject();
				if ((app == null || app.equalsIgnoreCase(application.getString("name")))
						&& (name == null || name.equalsIgnoreCase(process.getString("definitionName"))) && count++ < limit)
				{
					JsonObjectBuilder item = Json.createObjectBuilder().add("applicationName", application.getString("name"))
							.add("applicationTitle", application.getString("title"));
					for (String key : List.of("definitionId", "definitionName", "definitionTitle", "definitionDescription", "version", "inputs"))
					{
						item.add(key, process.get(key));
					}
					items.add(item);
				}
			}
		}
		return Json.createObjectBuilder().add("items", items).build();
	}

	void startInstance(HttpExchange exchange, String user, JsonObject request) throws IOException
	{
		JsonObject params = request.getJsonObject("params");
		JsonObject data = request.containsKey("dataObject") ? request.getJsonObject("dataObject") : JsonValue.EMPTY_JSON_OBJECT;
		for (JsonValue a : m_catalog.getJsonArray("applications"))
		{
			for (JsonValue p : a.asJsonObject().getJsonArray("processes"))
			{
				if (a.asJsonObject().getString("name").equals(params.getString("applicationName"))
						&& p.asJsonObject().getString("definitionName").equals(params.getString("processName")))
				{
					List<String> inputs = p.asJsonObject().getJsonArray("inputs").stream().map(i -> i.asJsonObject().getString("name")).toList();
					for (String key : data.keySet())
					{
						if (!inputs.contains(key))
						{
							send(exchange, 400, error(400, "the process has no input " + key));
							return;
						}
					}
					Instance instance = new Instance();
					instance.m_id = String.valueOf(m_ids.incrementAndGet());
					instance.m_application = a.asJsonObject();
					instance.m_process = p.asJsonObject();
					instance.m_data = data;
					instance.m_createdBy = user;
					m_instances.put(instance.m_id, instance);
					nextTask(instance);
					send(exchange, 201, Json.createObjectBuilder().add("id", instance.m_id).add("state", instance.m_state).build());
					return;
				}
			}
		}
		send(exchange, 404, error(404, "no process " + params.getString("applicationName") + "/" + params.getString("processName")));
	}

	/** Assigns the instance's next user task; after the last one the instance is completed. */
	synchronized void nextTask(Instance instance)
	{
		List<JsonValue> defs = instance.m_process.getJsonArray("userTasks");
		if (instance.m_tasks.size() < defs.size())
		{
			Task task = new Task();
			task.m_id = String.valueOf(m_ids.incrementAndGet());
			task.m_definition = defs.get(instance.m_tasks.size()).asJsonObject();
			instance.m_tasks.add(task);
			m_taskOwners.put(task.m_id, instance);
		}
		else
		{
			instance.m_state = "COMPLETED";
			instance.m_completed = Instant.now().toString();
		}
	}

	JsonObject instanceStates(String ids)
	{
		JsonArrayBuilder items = Json.createArrayBuilder();
		for (String id : ids == null ? new String[0] : ids.split(","))
		{
			Instance instance = m_instances.get(id.trim());
			if (instance != null)
			{
				items.add(Json.createObjectBuilder().add("id", instance.m_id).add("state", instance.m_state));
			}
		}
		return Json.createObjectBuilder().add("items", items).build();
	}

	synchronized void sendInstance(HttpExchange exchange, Instance instance, String action) throws IOException
	{
		if (instance == null)
		{
			send(exchange, 404, error(404, "no such instance"));
			return;
		}
		if (action != null)
		{
			boolean open = instance.m_state.equals("ACTIVE") || instance.m_state.equals("SUSPENDED");
			switch (action)
			{
				case "TERMINATE" ->
				{
					if (!open)
					{
						send(exchange, 409, error(409, "the instance is " + instance.m_state));
						return;
					}
					instance.m_state = "TERMINATED";
					instance.m_tasks.stream().filter(t -> t.m_state.equals("ASSIGNED")).forEach(t -> t.m_state = "WITHDRAWN");
				}
				case "SUSPEND", "RESUME" ->
				{
					String from = action.equals("SUSPEND") ? "ACTIVE" : "SUSPENDED";
					if (!instance.m_state.equals(from))
					{
						send(exchange, 409, error(409, "the instance is " + instance.m_state));
						return;
					}
					instance.m_state = action.equals("SUSPEND") ? "SUSPENDED" : "ACTIVE";
				}
				default ->
				{
					send(exchange, 400, error(400, "unknown action " + action));
					return;
				}
			}
		}
		send(exchange, 200, Json.createObjectBuilder().add("id", instance.m_id).add("state", instance.m_state)
				.add("processDefinitionName", instance.m_process.getString("definitionName")).add("dataObject", instance.m_data).build());
	}

	synchronized void actOnTask(HttpExchange exchange, String user, String taskId, String action) throws IOException
	{
		Instance instance = m_taskOwners.get(taskId);
		Task task = instance == null ? null : instance.m_tasks.stream().filter(t -> t.m_id.equals(taskId)).findFirst().orElse(null);
		if (task == null)
		{
			send(exchange, 404, error(404, "no such task"));
		}
		else if (!user.equals(task.m_definition.getString("assignee")))
		{
			send(exchange, 403, error(403, "the task is assigned to another user"));
		}
		else if (!task.m_state.equals("ASSIGNED") || !instance.m_state.equals("ACTIVE") || action == null || action.isEmpty())
		{
			send(exchange, 409, error(409, "the task can't be acted on (task " + task.m_state + ", instance " + instance.m_state + ")"));
		}
		else
		{
			task.m_state = "COMPLETED";
			task.m_outcome = action;
			task.m_lastAction = action;
			task.m_updated = Instant.now().toString();
			nextTask(instance);
			send(exchange, 200, Json.createObjectBuilder().add("id", task.m_id).add("state", task.m_state).add("outcome", action).build());
		}
	}

	synchronized void audit(HttpExchange exchange, Instance instance, List<String> types) throws IOException
	{
		if (instance == null)
		{
			send(exchange, 404, error(404, "no such instance"));
			return;
		}
		JsonArrayBuilder items = Json.createArrayBuilder();
		if (types.isEmpty() || types.contains("messageStartEvent"))
		{
			items.add(Json.createObjectBuilder().add("activityType", "messageStartEvent").add("activityId", "start")
					.add("activityName", "Start").add("startTime", instance.m_created).add("completedTime", instance.m_created));
		}
		for (Task task : instance.m_tasks)
		{
			if (types.isEmpty() || types.contains("userTask"))
			{
				JsonObject def = task.m_definition;
				JsonObjectBuilder detail = Json.createObjectBuilder().add("taskId", task.m_id).add("title", def.getString("title"))
						.add("state", task.m_state).add("lastUpdatedDate", task.m_updated)
						.add("createdBy", Json.createObjectBuilder().add("name", instance.m_createdBy))
						.add("assignee", Json.createObjectBuilder().add("id", def.getString("assignee")).add("name", def.getString("assignee")));
				if (task.m_outcome != null)
				{
					detail.add("outcome", task.m_outcome);
				}
				if (task.m_lastAction != null)
				{
					detail.add("lastAction", Json.createObjectBuilder().add("timestamp", task.m_updated).add("action", task.m_lastAction));
				}
				items.add(Json.createObjectBuilder().add("activityType", "userTask").add("activityId", def.getString("activityId"))
						.add("activityName", def.getString("activityName")).add("startTime", task.m_started)
						.add("activityTypeDetail", Json.createObjectBuilder().add("userTaskDetail", detail)));
			}
		}
		if (instance.m_completed != null && (types.isEmpty() || types.contains("noneEndEvent")))
		{
			items.add(Json.createObjectBuilder().add("activityType", "noneEndEvent").add("activityId", "end").add("activityName", "End")
					.add("state", "scopeComplete").add("startTime", instance.m_completed).add("completedTime", instance.m_completed));
		}
		send(exchange, 200, Json.createObjectBuilder().add("id", instance.m_id)
				.add("processDefinitionName", instance.m_process.getString("definitionName")).add("createTime", instance.m_created)
				.add("items", items).build());
	}

	static String action(String body)
	{
		return Json.createReader(new java.io.StringReader(body)).readObject().getString("action", null);
	}

	static Map<String, List<String>> parseQuery(String raw)
	{
		Map<String, List<String>> query = new ConcurrentHashMap<>();
		for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&"))
		{
			int eq = pair.indexOf('=');
			query.computeIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8), k -> new ArrayList<>())
					.add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return query;
	}

	static String first(Map<String, List<String>> query, String key)
	{
		return query.containsKey(key) ? query.get(key).get(0) : null;
	}

	static JsonObject error(int status, String title)
	{
		return Json.createObjectBuilder().add("status", status).add("title", title).build();
	}

	static void send(HttpExchange exchange, int status, JsonObject body) throws IOException
	{
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
