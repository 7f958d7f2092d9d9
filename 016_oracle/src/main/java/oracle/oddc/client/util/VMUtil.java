/*
 * Facts about the running Java virtual machine.
 */
package oracle.oddc.client.util;

public class VMUtil {
	/** True when the VM reports a 64-bit data model or a 64-bit architecture. */
	public static boolean is64BitJvm() {
		String model = System.getProperty("sun.arch.data.model");
		if (model != null) {
			return model.equals("64");
		}
		return System.getProperty("os.arch", "").contains("64");
	}
}
