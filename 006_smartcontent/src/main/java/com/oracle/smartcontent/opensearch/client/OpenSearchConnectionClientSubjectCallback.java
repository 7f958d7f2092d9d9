/*
 * Rebuilds the shared OpenSearch connection when this subject callback is refreshed. It reloads
 * the OpenSearch settings into memory from the callback's workspace, closes the current client,
 * and initializes it again so later requests use the new settings. loadBinder adds nothing to the
 * binder.
 */
package com.oracle.smartcontent.opensearch.client;

import com.oracle.smartcontent.opensearch.OpenSearchUtils;

import zendatra.common.ExecutionContext;
import zendatra.common.ServiceException;
import zendatra.data.DataBinder;
import zendatra.data.DataException;
import zendatra.server.SubjectCallbackAdapter;

public class OpenSearchConnectionClientSubjectCallback extends SubjectCallbackAdapter {
	public OpenSearchConnectionClientSubjectCallback() {}
	
	@Override
	public void refresh(String subject) throws DataException, ServiceException {
		
		// Reload the updated configurations
		OpenSearchUtils.loadOpenSearchConfigToMemory(m_workspace);

		// close must run before init, because init does nothing while the client is marked
		// initialized, and the old connection would otherwise stay in use.
		OpenSearchConnectionClient.close();
		
		// Initialize the OpenSearch client with the updated configurations.
		OpenSearchConnectionClient.init();
	}
	
	@Override
	public void loadBinder(String subject, DataBinder binder, ExecutionContext cxt) {
	}

	public static Object idcVersionInfo(Object obj) {
		return "releaseInfo=dev,releaseRevision=$Rev: 172900 $";
    }
}
