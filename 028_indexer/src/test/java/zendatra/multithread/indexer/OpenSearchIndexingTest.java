package zendatra.multithread.indexer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The multi-thread indexer with the OpenSearch engine, from the server's start. */
class OpenSearchIndexingTest extends IndexerServerTest
{
	@BeforeAll
	static void startServer() throws Exception
	{
		start("OPENSEARCH", "os1", new Properties());
	}

	@Test
	void documentIsIndexedAndDeleted() throws Exception
	{
		checkin("OSDOC1", "Travel policy", "economy class for short flights");
		String doc = await("/os1_public/_doc/OSDOC1", b -> b.contains("\"found\":true"));
		assertTrue(doc.contains("economy class for short flights") && doc.contains("Travel policy"), doc);
		assertTrue(call("DELETE_DOC", "dDocName", "OSDOC1").contains("\"StatusCode\": \"0\""));
		await("/os1_public/_doc/OSDOC1", b -> b.contains("\"found\":false"));
	}
}
