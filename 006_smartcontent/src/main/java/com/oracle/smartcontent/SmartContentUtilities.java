/*
 * Reads shared server state, checking whether the DocumentTagging component is enabled.
 */
package com.oracle.smartcontent;

import zendatra.common.Report;
import zendatra.data.DataException;
import zendatra.data.DataResultSet;
import zendatra.data.ResultSetUtils;
import zendatra.shared.SharedObjects;

public class SmartContentUtilities {
	/**
	 * Returns true only when the Components status is exactly "Enabled". A missing row, any other
	 * status, or a logged read failure gives false.
	 */
	public static boolean isDocumentTaggingEnabled() {
		try {
			DataResultSet enabledComponents = SharedObjects.getTable("Components");
			String status = ResultSetUtils.findValue(enabledComponents, "name", "DocumentTagging", "status");
			return (status != null && status.equals("Enabled"));
		} catch (DataException e) {
			Report.error("smartcontent", "Error reading the enabled component list", e);
			return false;
		}
	}

	public static Object idcVersionInfo(Object o) {
		return "releaseInfo=dev,releaseRevision=$Rev: 172419 $";
	}
}
