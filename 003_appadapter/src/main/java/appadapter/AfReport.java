/*
 * Trace and error reporting of the appadapter components, under the report section "appadapter".
 */
package appadapter;

import zendatra.common.Report;

public class AfReport {
	public static void trace(String msg) {
		Report.trace("appadapter", msg, null);
	}

	public static void error(String msg, Throwable t) {
		Report.error("appadapter", msg, t);
	}
}
