/*
 * The WOPI actions this host lets the editor open, and the extensions of the empty Office files it
 * creates (the editor's "editnew" action opens those).
 */
package zendatra.office.server.wopi;

import java.util.Set;

public class WOPIServiceConstants
{
	public static final Set<String> sWopiSupportedActions = Set.of("view", "edit", "editnew");

	public static final String[] WOPI_NEW_FILE_EXTENSIONS = {"docx", "xlsx", "pptx"};
}
