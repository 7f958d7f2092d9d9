/*
 * Reloads the cached AI properties whenever this subject callback is refreshed, reading from a
 * database workspace. It uses the workspace field inherited from SubjectCallbackAdapter when that
 * is set, and otherwise looks up the workspace named "system". If neither gives a workspace,
 * refresh logs a warning and the cache keeps its previous contents.
 */
package com.oracle.smartcontent.opensearch.client;

import com.oracle.smartcontent.opensearch.utils.AIPropertiesManager;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.data.Workspace;
import zendatra.data.WorkspaceUtils;
import zendatra.server.SubjectCallbackAdapter;

public class OpenSearchAIConfigCallbackAdapter extends SubjectCallbackAdapter {
	public OpenSearchAIConfigCallbackAdapter() {}

	@Override
	public void refresh(String subject) throws DataException, ServiceException {

		Report.info("smartcontent",
				"Refresh called in callback", null);

		Workspace ws = getWorkspace();
		if (ws != null) {

			// Refresh the cached AI properties.
			AIPropertiesManager.refreshCache(ws);

			Report.info("smartcontent",
					"Refreshed opensearch ai cache on callback.", null);
			
		} else {
			Report.warning("smartcontent",
					"Could not get DB workspace. Skipping config callback execution.", null);
		}
	}

	/**
	 * Prefers the inherited workspace field; the "system" lookup is the fallback, and a null
	 * result from it makes refresh skip the cache reload.
	 */
	private Workspace getWorkspace() {
		return m_workspace != null ? m_workspace : WorkspaceUtils.getWorkspace("system");
	}

	public static Object idcVersionInfo(Object obj) {
		return "releaseInfo=dev,releaseRevision=$Rev: 172926 $";
	}
}
