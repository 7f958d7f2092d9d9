/*
 * Holds a profile's release processes in server order. findReleaseProcess returns the first whose
 * name equals the argument exactly, case included, or null when none does.
 */
package oracle.oddc.client.data;

import java.util.ArrayList;
import java.util.Iterator;

public class ClientReleaseProcesses extends ArrayList<ClientReleaseProcess> {

	private static final long serialVersionUID = 1L;

	public ClientReleaseProcess findReleaseProcess(String name) {
		Iterator<ClientReleaseProcess> it = iterator();
		while (it.hasNext()) {
			ClientReleaseProcess r = it.next();
			if (r.getName().equals(name))
				return r;
		}
		return null;
	}

	@Override
	public String toString() {
		return "Release Processes";
	}
}
