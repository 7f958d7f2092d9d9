package zendatra.multithread.indexer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import searchengine.SearchEngineServer;
import zendatra.common.ServiceException;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.server.IndexerMonitor;

/** The multi-thread indexer with the Elasticsearch engine, from the server's start. */
class ElasticSearchIndexingTest extends IndexerServerTest
{
	@BeforeAll
	static void startServer() throws Exception
	{
		start("ELASTICSEARCH", "es1", new Properties());
	}

	@Test
	void checkedInDocumentIsIndexedWithTextAndMetadata() throws Exception
	{
		checkin("MTIDOC1", "Quarterly report", "revenue grew in the north");
		String doc = await("/es1_public/_doc/MTIDOC1", b -> b.contains("\"found\":true"));
		assertTrue(doc.contains("revenue grew in the north"), doc);
		assertTrue(doc.contains("Quarterly report"), doc);
	}

	@Test
	void updatedMetadataIsIndexedAgain() throws Exception
	{
		// The pattern pulls the id out of the check-in answer, e.g. a body holding "dID": "41"
		// gives 41; (?s) lets the match cross line breaks.
		String dID = checkin("MTIDOC4", "Draft plan", "plan text").replaceAll("(?s).*\"dID\": \"(\\d+)\".*", "$1");
		await("/es1_public/_doc/MTIDOC4", b -> b.contains("Draft plan"));
		assertTrue(call("UPDATE_DOCINFO_BYFORM", "dID", dID, "dDocName", "MTIDOC4", "dDocTitle", "Final plan",
				"dDocType", "Document", "dSecurityGroup", "Public").contains("\"StatusCode\": \"0\""));
		await("/es1_public/_doc/MTIDOC4", b -> b.contains("Final plan") && b.contains("plan text"));
	}

	@Test
	void deletedDocumentLeavesTheIndex() throws Exception
	{
		checkin("MTIDOC2", "Old memo", "to be removed");
		await("/es1_public/_doc/MTIDOC2", b -> b.contains("\"found\":true"));
		assertTrue(call("DELETE_DOC", "dDocName", "MTIDOC2").contains("\"StatusCode\": \"0\""));
		await("/es1_public/_doc/MTIDOC2", b -> b.contains("\"found\":false"));
	}

	@Test
	void coreIndexerCycleStaysIdle() throws Exception
	{
		checkin("MTIDOC5", "Notice", "pending for the core cycle");
		// Expects the core indexer cycle to process none of the pending item.
		assertEquals(0, new IndexerMonitor(WorkspaceUtils.getWorkspace("system")).runUpdateCycle());
	}

	@Test
	void failedJobInsertionReachesTheCaller()
	{
		// The collection value is too long for its column, so the insert must fail and its
		// ServiceException reach the caller.
		assertThrows(ServiceException.class, () -> MultiThreadIndexerUtils.insertNewJobEx("1", "MTIDOC6", "Public",
				"create", "collection-longer-than-its-column"));
	}

	@Test
	void failedJobIsRetried() throws Exception
	{
		int port = engine.getPort();
		engine.stop();
		checkin("MTIDOC3", "Minutes", "retried after the engine came back");
		Workspace ws = WorkspaceUtils.getWorkspace("system");
		// Waits up to 30 seconds, checking every 300 ms, for the job row to show a retry.
		for (long end = System.currentTimeMillis() + 30000; !jobRetried(ws) && System.currentTimeMillis() < end;)
		{
			Thread.sleep(300);
		}
		assertTrue(jobRetried(ws));
		engine = new SearchEngineServer();
		engine.start(port);
		String doc = await("/es1_public/_doc/MTIDOC3", b -> b.contains("\"found\":true"));
		assertTrue(doc.contains("retried after the engine came back"), doc);
	}

	static boolean jobRetried(Workspace ws) throws Exception
	{
		ResultSet rs = ws.createResultSetSQL("SELECT dRetryCount FROM MultiThreadIndexerJob WHERE dDocName = 'MTIDOC3'");
		// No job row yet counts as not retried.
		return rs.first() && Integer.parseInt(rs.getStringValue(0)) > 0;
	}
}
