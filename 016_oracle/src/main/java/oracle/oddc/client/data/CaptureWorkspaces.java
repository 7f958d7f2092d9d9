/*
 * A map of workspaces keyed by workspace id, in the TreeMap's string order. loadFromServer
 * replaces the whole map with workspaces built from the server list, and their field definitions
 * and document types are not loaded yet. loadWorkspaceFromServer fetches one workspace fully and
 * puts it in, replacing any entry that has the same id.
 */
package oracle.oddc.client.data;

import java.util.List;
import java.util.TreeMap;

import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.ServerManager;
import oracle.oddc.session.CaptureWorkspaceEntity;

public class CaptureWorkspaces extends TreeMap<String, CaptureWorkspace> {
	private static final long serialVersionUID = 1L;
	
	/**
	 * A plain map lookup that returns null for an unknown id.
	 */
	public CaptureWorkspace get(String workspaceId) {
		return super.get(workspaceId);
	}

	public void loadFromServer() throws CaptureException {
		this.clear();
		
	   	List<CaptureWorkspaceEntity> result = ServerManager.getClientBeanPort().loadWorkspaces();
		for (CaptureWorkspaceEntity workspaceEntity : result) {
			String workspaceID = workspaceEntity.getWorkspaceID();
			CaptureWorkspace workspace = new CaptureWorkspace(workspaceEntity); 
			this.put(workspaceID, workspace);
		}    
	}	
	

	/** Load the workspace and all its data from the server and store it in this map.
	 * @param workspaceID the id of the workspace
	 * @throws CaptureException
	 */
	public CaptureWorkspace loadWorkspaceFromServer(String workspaceID) throws CaptureException {
		CaptureWorkspaceEntity workspaceEntity = ServerManager.getClientBeanPort().loadWorkspace(workspaceID);
		CaptureWorkspace workspace = new CaptureWorkspace(workspaceEntity);
		workspace.loadFromServer();
		this.put(workspaceID, workspace);
		return workspace;
	}	



}
