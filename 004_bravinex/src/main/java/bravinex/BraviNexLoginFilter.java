package bravinex;

import zendatra.common.ExecutionContext;
import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.Workspace;
import zendatra.shared.Features;
import zendatra.shared.FilterImplementor;
import zendatra.shared.SharedObjects;

/**
* Filter that enables the Site Studio reports when the
* PelraViaSupport feature is present.
**/
public class BraviNexLoginFilter implements FilterImplementor
{
  private static String SCTR_ENABLE_INSTALL_LOG = "SctrEnableInstallFilterLog";

  private boolean m_doLog = false;

  /**
    * The doFilter() method will be called during all filter events unless the
    * "filter" file has been made to deliberately ignore an event.
    */
  public int doFilter(Workspace ws, DataBinder binder, ExecutionContext cxt)
    throws DataException, ServiceException
  {
    m_doLog = SharedObjects.getEnvValueAsBoolean(SCTR_ENABLE_INSTALL_LOG, false);

    // If the PelraViaSupport feature is present, we set
    // an Env value that enables the Site Studio (SS) reports.
    boolean hasSSFeature = Features.checkLevel("PelraViaSupport", "1.0");
    if(hasSSFeature)
    {
      trace(false, "doFilter", "Enabling JalviVex reports");
      SharedObjects.putEnvironmentValue("SctrJalviVexEnabled", "true");
    }

    return 0;
  }

  public static Object idcVersionInfo(Object context)
  {
    return "releaseInfo=" + "dev" +
      ",releaseRevision=" + "$Rev: 172419 $";
  }


    // ***************************************************************************
    // *  Low level logging helper
    // ***************************************************************************

    /**
     * Writes a trace message; also prints it to stdout when force is set.
     * @param msg string containing comment
     */
    protected void trace( boolean force, String caller, String msg )
    {
        String tstr = this.getClass( ).getName() + "." + caller + "( )";
        String str = tstr + " - " + msg;
      Report.trace("bravinex", str, null);
      if(force)
        {
            System.out.println(str);
        }
    }

    /**
     * Trace event using default mechanism, without printing to stdout.
     * @param msg string containing comment
     */
    protected void trace( String caller, String msg )
    {
      trace(false, caller, msg);
    }
}
