// Stand-in for the server core's indexer execution: one indexer run of an engine and cycle. It creates the
// engine's handler (indexer setting IndexerExecutionHandler, e.g. "ELASTICSEARCH:IndexerExecutionHandler"),
// gives each document of a batch to prepareIndexDoc, then the batch to executeIndexer, and reports each
// document's status.
package zendatra.indexer;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import zendatra.common.LocaleUtils;
import zendatra.common.ServiceException;
import zendatra.data.Workspace;
import zendatra.server.SearchLoader;
import zendatra.shared.SharedObjects;

public class IndexerExecution
{
	public String m_activeCollectionId;
	public IndexerConfig m_config;
	public IndexerWorkObject m_data = new IndexerWorkObject();
	public IndexerExecutionHandler m_handler;

	public IndexerExecution(String engineName, String cycleId, Workspace ws) throws ServiceException
	{
		m_config = new IndexerConfig(engineName, cycleId);
		m_data.m_workspace = ws;
		m_data.m_collectionDef = SearchLoader.getCurrentSearchableFieldsAllowInit(engineName);
		IndexerState state = new IndexerState();
		state.m_isRebuild = "rebuild".equals(cycleId);
		m_data.setCachedObject("IndexerState", state);
		m_activeCollectionId = CollectionHandlerUtils.getActiveIndex(state.m_isRebuild, m_config.getTable("CollectionID"));
		String handlerClass = m_config.getValue("IndexerExecutionHandler");
		try
		{
			m_handler = (IndexerExecutionHandler) Class.forName(handlerClass).getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException | NullPointerException e)
		{
			throw new ServiceException(LocaleUtils.encodeMessage("csIndexerHandlerLoadError", null, handlerClass, engineName), e);
		}
		m_handler.init(this);
	}

	/** The engine name of the server's settings (SearchIndexerEngineName). */
	public static IndexerExecution forUpdate(Workspace ws) throws ServiceException
	{
		return new IndexerExecution(SharedObjects.getEnvironmentValue("SearchIndexerEngineName"), "update", ws);
	}

	/** Indexes (or deletes) the batch; afterwards each info holds its status. */
	public void indexBatch(Vector<IndexerInfo> list, Hashtable<String, Properties> props) throws ServiceException
	{
		for (IndexerInfo info : list)
		{
			m_handler.prepareIndexDoc(props.get(info.m_indexKey), info);
		}
		m_handler.executeIndexer(list, props);
	}
}
