/*
 * Wraps a server ReleaseProcess and reads each property from it on every call, keeping no copies
 * of its own.
 */
package oracle.oddc.client.data;

import oracle.oddc.session.ReleaseProcess;

public class ClientReleaseProcess {

	private ReleaseProcess releaseProcess;

	public ClientReleaseProcess(ReleaseProcess rp) {
		super();
		this.releaseProcess = rp;
	}

	public String getName() {
		return releaseProcess.getName();
	}

	public String getDescription() {
		return releaseProcess.getDescription();
	}

	public String getProcessorID() {
		return releaseProcess.getProcessorID();
	}

	public String getJobID() {
		return releaseProcess.getJobID();
	}

	public boolean getDefaultRelease() {
		return releaseProcess.isDefaultRelease();
	}
}
