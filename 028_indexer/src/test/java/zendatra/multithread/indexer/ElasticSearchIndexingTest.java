package zendatra.multithread.indexer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The multi-thread indexer with the Elasticsearch engine, from the server's start. */
class ElasticSearchIndexingTest extends IndexerServerTest
{
	@BeforeAll
	static void startServer() throws Exception
	{
		start("ELASTICSEARCH", "es1", new Properties());
		zendatra.elasticsearch.client.ElasticSearchConnectionClient.init();
	}

	@Test
	void checkedInDocumentIsIndexedWithTextAndMetadata() throws Exception
	{
		checkin("MTIDOC1", "Quarterly report", "revenue grew in the north");
		String doc = await("/es1_public/_doc/MTIDOC1", b -> b.contains("\"found\":true"));
		assertTrue(doc.contains("revenue grew in the north"), doc);
		assertTrue(doc.contains("Quarterly report"), doc);
	}
}
