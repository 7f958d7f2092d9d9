// Stand-in for an Elasticsearch/OpenSearch search-engine server (not available here): an error answer,
// {"error": {"root_cause": [...], "type": t, "reason": r}, "status": s}.
package searchengine;

import javax.json.Json;
import javax.json.JsonObject;

public class EngineError extends RuntimeException
{
	final int m_status;
	final String m_type;

	public EngineError(int status, String type, String reason)
	{
		super(reason);
		m_status = status;
		m_type = type;
	}

	JsonObject cause()
	{
		return Json.createObjectBuilder().add("type", m_type).add("reason", getMessage()).build();
	}

	JsonObject toJson()
	{
		return Json.createObjectBuilder().add("error", Json.createObjectBuilder(cause())
				.add("root_cause", Json.createArrayBuilder().add(cause()))).add("status", m_status).build();
	}
}
