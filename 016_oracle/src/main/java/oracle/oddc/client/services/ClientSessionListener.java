/*
 * Callback added to ODDCClientSession; serviceRequest takes no arguments and returns nothing.
 */
package oracle.oddc.client.services;

import java.util.EventListener;

public interface ClientSessionListener extends EventListener {
	
	public void serviceRequest();
}
