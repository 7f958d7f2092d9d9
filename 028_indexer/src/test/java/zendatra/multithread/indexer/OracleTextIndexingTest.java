package zendatra.multithread.indexer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;

/**
 * The multi-thread indexer with the database text engine: on this database (H2) the index table is
 * created from the collection design, and the job stops at the text-index procedures, fails and is
 * retried.
 */
class OracleTextIndexingTest extends IndexerServerTest
{
	@BeforeAll
	static void startServer() throws Exception
	{
		start("ORACLETEXTSEARCH", "ots1", new Properties());
	}

	@Test
	void indexTableIsCreatedAndJobStopsAtTextIndexProcedures() throws Exception
	{
		checkin("OTSDOC1", "Safety rules", "wear a helmet");
		Workspace ws = WorkspaceUtils.getWorkspace("system");
		for (long end = System.currentTimeMillis() + 30000; !retried(ws) && System.currentTimeMillis() < end;)
		{
			Thread.sleep(300);
		}
		assertTrue(retried(ws));
		List<String> columns = java.util.Arrays.stream(ws.getColumnList("IdcText1")).map(fi -> fi.m_name.toLowerCase()).toList();
		assertTrue(columns.containsAll(List.of("ddocname", "ddoctitle", "otscontent", "otsmeta", "flastmodifieddate")), columns.toString());
	}

	static boolean retried(Workspace ws) throws Exception
	{
		ResultSet rs = ws.createResultSetSQL("SELECT dRetryCount FROM MultiThreadIndexerJob WHERE dDocName = 'OTSDOC1'");
		return rs.first() && Integer.parseInt(rs.getStringValue(0)) > 0;
	}
}
