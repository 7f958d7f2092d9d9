/*
 * Container-API service handler for WOPI that adds no behaviour of its own: everything comes from
 * WOPIServiceHandler, and the constructor only declares the checked exceptions that the superclass
 * constructor may pass on.
 */
package zendatra.office.server.wopi;

import zendatra.common.ServiceException;
import zendatra.data.DataException;

/**
 * WOPIContainerServiceHandler implements container service for WOPI
 * to handle requests from container APIs.
 * 
 */
public class WOPIContainerServiceHandler extends WOPIServiceHandler
{
  public WOPIContainerServiceHandler() throws DataException, ServiceException 
  {
    // no work
  }

  /**
   * Returns version information about this file.
   *  
   * @param obj ignored parameter
   */
  public static Object idcVersionInfo(Object obj)
  {
    return "releaseInfo=dev,releaseRevision=$Rev: 173209 $";
  }

}
