// Stand-in for the server core's engine-specific indexer handler base: IndexerExecution hands it its
// configuration and work object, then each document (prepareIndexDoc) and the batch (executeIndexer).
package zendatra.indexer;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import zendatra.common.ServiceException;

public class IndexerExecutionHandler
{
	public IndexerExecution m_execution;
	public IndexerConfig m_config;
	public IndexerWorkObject m_data;

	public void init(IndexerExecution exec) throws ServiceException
	{
		m_execution = exec;
		m_config = exec.m_config;
		m_data = exec.m_data;
	}

	public void prepareIndexDoc(Properties props, IndexerInfo info)
	{
	}

	public void executeIndexer(Vector list, Hashtable props) throws ServiceException
	{
	}
}
