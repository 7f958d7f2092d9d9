/*
 * Keeps one process-wide ODDCClientSession, built on the first createInstance call; later calls
 * return it and ignore their URL and cookies.
 */
package oracle.oddc.client.services;

import java.net.URL;
import java.util.List;

public class ServerManager {
	private static ServerManager gServerManager=null;
	private static ODDCClientSession gPort=null;
	
	public static ServerManager createInstance(URL serviceLocation, List<String> cookies) {
		if (gServerManager==null){
			gServerManager = new ServerManager();
			ODDCClientSession rc = new ODDCClientSessionImpl(serviceLocation, cookies);
			gPort=rc;
		}
		return gServerManager;
	}

	
	public static ODDCClientSession getClientBeanPort() {
		if (gServerManager==null){
			// Without an earlier createInstance call, the session is built with a null URL and
			// null cookies.
			createInstance(null, null);
		}
		return gPort;
	}
}
