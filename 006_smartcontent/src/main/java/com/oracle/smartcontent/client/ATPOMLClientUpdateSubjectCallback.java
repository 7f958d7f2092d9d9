/*
 * Reacts to a subject refresh notification by rebuilding the shared ATPOMLClient from the
 * configuration stored in the workspace.
 */
package com.oracle.smartcontent.client;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.server.SubjectCallbackAdapter;

/**
 * This callback listens for any updates to Database configuration and updates in-memory copy of smart
 * content tagging configurations accordingly.
 *
 */
public class ATPOMLClientUpdateSubjectCallback extends SubjectCallbackAdapter{
    @Override
    public void refresh(String subject) throws ServiceException {
        // Without a workspace there is no configuration to read, so the refresh is skipped.
        if(null == m_workspace) {
            Report.trace("smartcontent", "Skipping because there is no database available.", null);
            return;
        }
        try {
            // If no instance exists yet, getInstance reads the configuration once and
            // refreshConfiguration reads it again; any exception is logged and not rethrown, so a
            // failed reload never fails the notification.
            ATPOMLClient.getInstance(m_workspace).refreshConfiguration(m_workspace);
        }catch(Exception e){
            Report.error("smartcontent", "Unable to read configurations from DB to memory.",e);
        }
    }	public static Object idcVersionInfo(Object arg)
    {
        return "releaseInfo=dev,releaseRevision=$Rev: 172419 $";
    }
}
