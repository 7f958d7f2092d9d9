/*
 * Server filter keyed on the cached filterParameter: the after-services-load hook schedules the
 * WOPI discovery timer task when WOPI is supported, and the binder hook fills a service's binder
 * with WOPI data for the user's locale.
 */
package zendatra.office.server.wopi;

import zendatra.common.ExecutionContext;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.Workspace;
import zendatra.server.IdcTimerTaskUtils;
import zendatra.server.Service;
import zendatra.shared.FilterImplementor;
import zendatra.shared.UserData;

public class WOPIFilter implements FilterImplementor
{

    public WOPIFilter()
    {
    }

    /**
     * @see zendatra.shared.FilterImplementor#doFilter(zendatra.data.Workspace, zendatra.data.DataBinder, zendatra.common.ExecutionContext)
     */
    public int doFilter(Workspace ws, DataBinder binder, ExecutionContext cxt) throws DataException, ServiceException
    {
        String param = null;
        // A missing or non-String parameter means no hook applies. Every normal path returns
        // CONTINUE, so other filters still run.
        Object paramObj = cxt.getCachedObject("filterParameter");
        if((paramObj != null) && (paramObj instanceof String))
        {
            param = (String) paramObj;
        }
        else
        {
            return CONTINUE;
        }

        if(param.equals("extraAfterServicesLoadInit"))
        {
            //load wopi discovery
            extraAfterServicesLoadInit();
        }
        else if(param.equals("loadWOPIDataToBinder") && cxt instanceof Service)
        {
            Service service = (Service)cxt;
            UserData userData = service.getUserData();
            String dUserLocale = userData.getProperty("dUserLocale");
            
            WOPIUtils.loadWOPIDataToBinder(binder,dUserLocale);
            
        }
        return CONTINUE;
    }

    
    private void extraAfterServicesLoadInit() throws ServiceException
    {
        if(WOPIUtils.isWOPISupported())
        {
            addWOPIDiscoveryTask();
        }
    }

    private void addWOPIDiscoveryTask() throws ServiceException{
        
        String WOPI_TASK_NAME = "WOPIDiscoveryTask";
        // The same name looks up the interval and registers the task, so its setting sets how
        // often discovery refreshes.
        long interval = IdcTimerTaskUtils.getTaskInterval(WOPI_TASK_NAME);
        WOPIDiscoveryTask wopiDiscoveryTask = new WOPIDiscoveryTask(interval);
        IdcTimerTaskUtils.scheduleTask(WOPI_TASK_NAME, wopiDiscoveryTask);
    }
    
    public static Object idcVersionInfo(Object arg)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 173209 $";
    }

}
