/*
 * Callbacks run before and after each proxied extension call is passed to the providers.
 */
package oracle.oddc.extension;

public interface ExtensionManagerListener {
	void preprocessMethod (ExtensionManagerEvent e);
	void postprocessMethod (ExtensionManagerEvent e);
}
