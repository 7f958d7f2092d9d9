/*
 * Writes a default search URL into the shared environment under MA_SEARCH_URL. The URL points at
 * the FAProfile trigger search and renders results with the FA_LIST template. A value that is
 * already configured is left untouched, so a configured URL always wins over this default.
 */
package appadapter;

import zendatra.common.ExecutionContext;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.data.Workspace;
import zendatra.server.DirectoryLocator;
import zendatra.shared.FilterImplementor;
import zendatra.shared.SharedObjects;

public class AfFAStartupFilter
	implements FilterImplementor
{
	@Override
	public int doFilter(Workspace ws, DataBinder binder, ExecutionContext cxt)
			throws DataException, ServiceException
	{
		final String faDefaultProfile = "FAProfile";
		final String faDefaultTemplate = "FA_LIST";
		final String faUrl = "/_p/min/af/trigger-" + faDefaultProfile +
				"?IdcService=GET_SEARCH_RESULTS_FORCELOGIN&ResultTemplate=" + faDefaultTemplate;
		// The relative path is appended directly to the CGI web URL, so the stored value carries
		// the server's web prefix rather than a bare path.
		final String faMaSearchUrl = DirectoryLocator.getCgiWebUrl(true) + faUrl;

		// Only set the default search URL when none is configured
		String searchUrlFromConfig = SharedObjects.getEnvironmentValue("MA_SEARCH_URL");
		if (searchUrlFromConfig == null) {
			SharedObjects.putEnvironmentValue("MA_SEARCH_URL", faMaSearchUrl);
		}
		// Returns CONTINUE on both paths, so the filter chain goes on whether or not a value was written.
		return CONTINUE;
	}

	public static Object idcVersionInfo(Object obj) {
		return "releaseInfo=7.3.5.186,relengDate=2019-09-10 08:57:23Z,releaseRevision=$Rev: 172419 $";
	}
}
