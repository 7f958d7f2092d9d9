// Stand-in for the server core's search indexer cycle: a background thread that every
// IndexerAutoWorkInterval seconds (default 5; notifying subject "indexerwork" starts a cycle at once) gives
// the engine's IndexerExecutionHandler (indexer setting IndexerExecutionHandler) the newest released
// revision of each item that is not indexed as it is now, and deletes from the index the items that have
// no released revision left. Table IndexedRevisions records what the index holds; a document that the
// engine refuses stays pending and is tried again in the next cycle. The cycle raises the hook
// continueLegacyIndexerCycle first (cached "extraParams" {cycleID}); -1 skips it. After each indexed document
// it raises handleIndexerResult. Each cycle ends with its clean-up step, the hook postCleanupStep, also a cycle
// that was skipped or, without an engine's handler, did no indexing.
package zendatra.server;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.common.SystemUtils;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.PropParameters;
import zendatra.data.ResultSet;
import zendatra.data.Workspace;
import zendatra.indexer.IndexerExecution;
import zendatra.indexer.IndexerInfo;
import zendatra.shared.PluginFilters;
import zendatra.shared.SharedObjects;

public class IndexerMonitor extends Thread
{
	/** Extensions whose file is its own text; other formats are indexed by their metadata only. */
	static final Set<String> TEXT_EXTENSIONS = Set.of("txt", "text", "htm", "html", "xml", "csv", "json", "md");

	protected Workspace m_workspace;
	protected volatile boolean m_isStopped;
	protected boolean m_isIndexing;

	public IndexerMonitor(Workspace ws)
	{
		super("IndexerMonitor");
		m_workspace = ws;
		setDaemon(true);
	}

	/** Starts the cycles; they index when the engine in use has an indexer handler. The started monitor. */
	public static IndexerMonitor startIfConfigured(Workspace ws)
	{
		String engine = SharedObjects.getEnvironmentValue("SearchIndexerEngineName");
		IndexerMonitor monitor = new IndexerMonitor(ws);
		monitor.m_isIndexing = engine != null && SharedObjects.getEnvironmentValue(engine + ":IndexerExecutionHandler") != null;
		SubjectManager.registerCallback("indexerwork", new SubjectCallbackAdapter()
		{
			public void refresh(String subject)
			{
				monitor.interrupt();
			}
		});
		monitor.start();
		return monitor;
	}

	public void stopCycles()
	{
		m_isStopped = true;
		interrupt();
	}

	public void run()
	{
		while (!SystemUtils.m_isServerStopped && !m_isStopped)
		{
			try
			{
				if (m_isIndexing)
				{
					runUpdateCycle();
				}
				PluginFilters.filter("postCleanupStep", m_workspace, new DataBinder(), new zendatra.common.ExecutionContextAdaptor());
			}
			catch (Exception e)
			{
				Report.error("indexer", "Indexer cycle failed", e);
			}
			finally
			{
				m_workspace.releaseConnection();
			}
			try
			{
				Thread.sleep(1000L * SharedObjects.getEnvironmentInt("IndexerAutoWorkInterval", 5));
			}
			catch (InterruptedException e)
			{
				// woken by subject "indexerwork" (or stopCycles): the next cycle starts at once
			}
		}
	}

	/** One update cycle; the count of documents the engine took. */
	public int runUpdateCycle() throws DataException, ServiceException
	{
		IndexerExecution exec = IndexerExecution.forUpdate(m_workspace);
		exec.m_data.setCachedObject("extraParams", new java.util.HashMap<>(Map.of("cycleID", "update")));
		if (PluginFilters.filter("continueLegacyIndexerCycle", m_workspace, new DataBinder(), exec.m_data) == -1)
		{
			return 0;
		}
		Vector<IndexerInfo> list = new Vector<>();
		Hashtable<String, Properties> props = new Hashtable<>();
		ResultSet pending = m_workspace.createResultSet("QindexerPendingRevisions", null);
		for (boolean row = pending.first(); row; row = pending.next())
		{
			Properties doc = indexerDocument(pending);
			IndexerInfo info = add(list, props, doc);
			info.m_isUpdate = doc.getProperty("dID").equals(doc.getProperty("dIndexedID"));
			doc.remove("dIndexedID");
			doc.remove("dModifiedStamp");
		}
		ResultSet deleted = m_workspace.createResultSet("QindexerDeletedItems", null);
		for (boolean row = deleted.first(); row; row = deleted.next())
		{
			Properties doc = new Properties();
			doc.put("dDocName", deleted.getStringValueByName("dDocName"));
			doc.put("dSecurityGroup", deleted.getStringValueByName("dSecurityGroup"));
			doc.put("DOC_FN", "");
			add(list, props, doc).m_isDelete = true;
		}
		if (list.isEmpty())
		{
			return 0;
		}
		exec.indexBatch(list, props);
		int done = 0;
		for (IndexerInfo info : list)
		{
			if (info.m_indexStatus != IndexerInfo.STATUS_INDEXED)
			{
				Report.warning("indexer", "The search engine did not take " + info.m_indexKey + "; it stays pending", null);
				continue;
			}
			Properties record = new Properties();
			record.put("dDocName", info.m_indexKey);
			m_workspace.execute("DindexedRevision", new PropParameters(record));
			if (!info.m_isDelete)
			{
				record.put("dIndexedID", info.m_dID);
				record.put("dIndexedModified", pending(pending, info.m_indexKey));
				record.put("dSecurityGroup", props.get(info.m_indexKey).getProperty("dSecurityGroup", ""));
				m_workspace.execute("IindexedRevision", new PropParameters(record));
			}
			done++;
			if (!info.m_isDelete)
			{
				handleIndexerResult(exec, info, props.get(info.m_indexKey));
			}
		}
		return done;
	}

	// Member for the smart content component: the hook handleIndexerResult after each indexed document, with the
	// run's work object as context (cached "IndexerInfo", and "LoadedProps": the document's values by dID)
	protected void handleIndexerResult(IndexerExecution exec, IndexerInfo info, Properties doc)
		throws DataException, ServiceException
	{
		Hashtable<String, Properties> loaded = new Hashtable<>();
		loaded.put(info.m_dID, doc);
		exec.m_data.m_driver = new zendatra.indexer.IndexerDriverAdaptor();
		exec.m_data.setCachedObject("IndexerInfo", info);
		exec.m_data.setCachedObject("LoadedProps", loaded);
		PluginFilters.filter("handleIndexerResult", m_workspace, new DataBinder(), exec.m_data);
	}

	/** The document the engine's handler is given for the current revision row: its columns, DOC_FN and dFullTextFormat. */
	public static Properties indexerDocument(ResultSet row) throws DataException, ServiceException
	{
		Properties doc = new Properties();
		for (int i = 0; i < row.getNumFields(); i++)
		{
			doc.put(row.getFieldName(i), row.getStringValue(i));
		}
		String extension = doc.getProperty("dExtension", "").toLowerCase();
		boolean isText = TEXT_EXTENSIONS.contains(extension);
		doc.put("DOC_FN", isText ? DocumentService.localPath(doc) : "");
		doc.put("dFullTextFormat", isText ? extension : "");
		return doc;
	}

	public static IndexerInfo add(Vector<IndexerInfo> list, Hashtable<String, Properties> props, Properties doc)
	{
		IndexerInfo info = new IndexerInfo();
		info.m_indexKey = doc.getProperty("dDocName");
		info.m_dID = doc.getProperty("dID");
		list.add(info);
		props.put(info.m_indexKey, doc);
		return info;
	}

	/** The modification stamp of the pending row of the item, as the pending query compares it. */
	protected static String pending(ResultSet pending, String dDocName)
	{
		for (boolean row = pending.first(); row; row = pending.next())
		{
			if (dDocName.equals(pending.getStringValueByName("dDocName")))
			{
				return pending.getStringValueByName("dModifiedStamp");
			}
		}
		return "";
	}
}
