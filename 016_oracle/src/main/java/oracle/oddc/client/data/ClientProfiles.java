/*
 * Loads every profile from the server and keeps them sorted by a "profileName-workspaceName" key,
 * such as "Invoices-Finance". The current loadFromServer takes the workspace name from the matched
 * workspace. It skips, with a console message, any profile whose workspace ID is not among those
 * given. The deprecated loadFromServer uses the server's own workspace name. Existing entries are
 * kept, and an equal key replaces the earlier profile.
 */
package oracle.oddc.client.data;

import java.util.List;
import java.util.TreeMap;

import oracle.oddc.client.services.ServerManager;
import oracle.oddc.session.Profile;

public class ClientProfiles extends TreeMap<String, ClientProfile> {

	private static final long serialVersionUID = 1L;

	@Deprecated
	public void loadFromServer() throws Exception {
		List<Profile> result = ServerManager.getClientBeanPort().loadProfiles();

		for (Profile profileEntity : result) {
			ClientProfile profile = new ClientProfile(profileEntity);
			String key = profileEntity.getProfileName() + "-" + profileEntity.getWorkspaceName();
			put(key, profile);
		}
 
	}

	public void loadFromServer(CaptureWorkspaces captureWorkspaces) throws Exception {
		List<Profile> result = ServerManager.getClientBeanPort().loadProfiles();

		for (Profile profileEntity : result) {
			ClientProfile profile = new ClientProfile(profileEntity);
			CaptureWorkspace workspace = captureWorkspaces.get(profile.getWorkspaceId());
			if (workspace != null) {
				profile.setWorkspaceName(workspace.getName());
				String key = profileEntity.getProfileName() + "-" + workspace.getName();
				put(key, profile);
			} else {
				System.out.printf("Workspace with ID {%s} was not found for client profile {%s}.\n",
						profile.getWorkspaceId(), profile.getName());
			}
		}
	}

	/**
	 * Profiles come out in key order.
	 */
	public Object[] toArray() {
		return values().toArray();
	}

	@Override
	public String toString() {
		return "Client Profiles";
	}
}
