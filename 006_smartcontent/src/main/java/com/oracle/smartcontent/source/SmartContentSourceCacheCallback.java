/*
 * Rebuilds the source cache from the database when the subject this callback is attached to
 * refreshes. Without a workspace it only traces and returns. Any failure during the rebuild is
 * logged rather than thrown, so the subject refresh itself goes on.
 */
package com.oracle.smartcontent.source;

import zendatra.common.Report;
import zendatra.common.ServiceException;
import zendatra.data.DataException;
import zendatra.server.SubjectCallbackAdapter;

public class SmartContentSourceCacheCallback extends SubjectCallbackAdapter {

    @Override
    public void refresh(String subject) throws DataException, ServiceException {

        if (m_workspace == null) {
            Report.trace("smartcontent", "Skipping because there is no database available.", null);
            return;
        }

        try {
            SmartContentSourceManager.refreshCache(m_workspace);
        }
        catch (Exception e) {
            Report.error("smartcontent", "Unable to refresh cached source entries.", e);
        }
    }

    public static Object idcVersionInfo(Object object) {
        return "releaseInfo=dev,releaseRevision=$Rev: 173164 $";
    }
}
