/*
 * Stand-in for the application launcher's interface of a hosted panel: the launcher forwards its
 * menu commands by name.
 */
package oracle.rmc;

public interface RMCInvocable {
	Object invokeMethod(String methodName, Object[] parameters);
}
