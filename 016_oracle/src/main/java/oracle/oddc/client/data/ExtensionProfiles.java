/*
 * Profiles keyed by ID in the order the server returned them, loaded by loadFromServer and
 * readable by position through getElementAt.
 */
package oracle.oddc.client.data;

import java.util.LinkedHashMap;
import java.util.List;

import oracle.oddc.client.services.ServerManager;
import oracle.oddc.session.ExtensionProfileEntityDTO;

public class ExtensionProfiles extends LinkedHashMap<String, ExtensionProfile> {
	private static final long serialVersionUID = 1L;

	public void loadFromServer(String profileID) throws Exception {
		List<ExtensionProfileEntityDTO> result = ServerManager.getClientBeanPort().loadExtensionProfiles(profileID);
		
		for (ExtensionProfileEntityDTO entity : result) {
			ExtensionProfile profile = new ExtensionProfile(entity);			
			this.put(profile.getExtensionProfileID(), profile);
		}
	}
	
	/**
	 * Copies all values into a new array on each call; an out-of-range index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Object getElementAt(int nIndex) {
		return this.toArray()[nIndex];
	}
	
	public Object[] toArray() {
		return this.values().toArray();
	}
}
