/*
 * Hooks the multithreaded indexer into server filter events, acting only when a filterParameter is
 * cached in the context and isMultiThreadIndexerEnabled reports true. On initSearchIndexer it
 * initializes the utilities of the configured engine, and for Oracle Text it also starts the sync
 * threads. On extraBeforeFinishRebuild it may run an inactive-index sync on the calling thread.
 */
package zendatra.multithread.indexer;

import zendatra.common.ExecutionContext;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.Workspace;
import zendatra.shared.FilterImplementor;
import zendatra.shared.SharedObjects;

/** 
 *  The MultiThreadOTSFilterImplementor contains the hooks for the 
 *  filters used in the application.
 */
public class MultiThreadOTSFilterImplementor implements FilterImplementor
{

	Workspace m_ws;
	DataBinder m_binder;
	ExecutionContext m_cxt;

	/**
	 * Function for performing different filter tasks.
	 * 
	 * @param ws
	 *            The workspace to use
	 * @param binder
	 *            The DataBinder containing details for this filter call
	 * @param cxt
	 *            The execution context to obtain the filter parameter from
	 * @return The return code, 0 to continue processing
	 */
	public int doFilter(Workspace ws, DataBinder binder, ExecutionContext cxt)
			throws DataException, ServiceException
	{
		m_ws = ws;
		m_binder = binder;
		m_cxt = cxt;

		String parameter;
		int returnCode = 0;

		parameter = (String) cxt.getCachedObject("filterParameter");
		boolean isMTIndexingEnabled = MultiThreadOTSCommonUtils.isMultiThreadIndexerEnabled();
		if (null == parameter || !isMTIndexingEnabled)
		{
			return returnCode;
		}
		 
		if ("initSearchIndexer".equals(parameter))
		{
			try
			{
				boolean isESSearchEngine = "ELASTICSEARCH"
						.equalsIgnoreCase(SharedObjects
								.getEnvironmentValue("SearchIndexerEngineName"));
				boolean isOSSearchEngine = "OPENSEARCH"
						.equalsIgnoreCase(SharedObjects
								.getEnvironmentValue("SearchIndexerEngineName"));
				// Because the enabled check admits only three engines, the final branch serves
				// ORACLETEXTSEARCH.
				if (isESSearchEngine ) 
				{
				  MultiThreadElasticSearchCommonUtils.init(false);
				}
				else if (isOSSearchEngine) 
				{
				  MultiThreadOpenSearchCommonUtils.init(false);
				}
				else 
				{
				  MultiThreadOTSCommonUtils.init(false);
				  MultiThreadOTSCommonUtils.startSyncIndexThreads();
				}
						
          	} catch (Throwable t)
			{
				// Any failure during initialization, unchecked ones included, surfaces as a
				// ServiceException.
				throw new ServiceException("OracleTextSearch failed to initialize.", t);
			}
		} else if (parameter.equals("extraBeforeFinishRebuild"))
		{
      		boolean incrementalSync = SharedObjects.getEnvValueAsBoolean(
      				"MTIOTSInactiveIndexIncrementalSync", false);
      		// With incremental sync on, startSyncIndexThreads already runs the inactive-index
      		// thread, so only the off case syncs here. run() is called directly, so the filter
      		// returns only after the sync ends.
      		if (!incrementalSync)
      		{
      			// sync inactive index for all docs
        		MultiThreadOTSSyncThread syncIndexThread = 
        				MultiThreadOTSSyncThread.getIndexSyncThread(false);
        		syncIndexThread.run();  		
      		}		
		}

		// Always 0, so filter processing continues.
		return returnCode;
	}

	public static Object idcVersionInfo(Object arg)
	{
		return "releaseInfo=dev,releaseRevision=$Rev: 173645 $";
	}

}
