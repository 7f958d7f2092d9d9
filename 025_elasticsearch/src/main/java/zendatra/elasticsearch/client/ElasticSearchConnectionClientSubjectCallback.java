package zendatra.elasticsearch.client;

import zendatra.common.ExecutionContext;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.elasticsearch.ElasticSearchUtils;
import zendatra.elasticsearch.health.ElasticSearchHealthMonitor;
import zendatra.server.SubjectCallbackAdapter;

/**
 * Make sure that at any given instant, only one restClient connection is 
 * active and new configuration is loaded to memory after a configuration 
 * update is made.
 */

public class ElasticSearchConnectionClientSubjectCallback 
  extends SubjectCallbackAdapter
{
  /**
   * Refresh the connection every time the configuration gets updated
   * so that the memory contains new configuration information.
   * existing connection, if any, needs to be closed.
   */
  public void refresh(String subject) throws DataException, ServiceException 
  {
    ElasticSearchUtils.loadElasticConfigToMemory(m_workspace);
    ElasticSearchConnectionClient.closeElasticSearchRestClientConnection();
    ElasticSearchConnectionClient.init();
    
    try
    {
      ElasticSearchHealthMonitor.getInstance().startMonitoring(false);
    }
    catch (Exception e)
    {
      if (Report.m_verbose)
      {
        Report.warning("elasticsearch", 
            "Unable to start Elasticsearch cluster health monitor.", e);
      }
    }
  }
  
  public void loadBinder(String subject, DataBinder binder, ExecutionContext cxt)
  {
  }
  
  public static Object idcVersionInfo(Object arg)
  {
    return "releaseInfo=dev,releaseRevision=$Rev: 170279 $";
  }
}
