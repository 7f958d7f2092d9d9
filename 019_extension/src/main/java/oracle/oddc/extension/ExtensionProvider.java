/*
 * Contract for one extension implementation that is driven by method name instead of a typed
 * interface. The invocation handler calls invokeMethod for each call on the proxied interface, and
 * methodExists lets callers filter providers by name. configure and getConfiguration together let
 * a provider's state be saved as bytes and later restored.
 */
package oracle.oddc.extension;

import java.util.Map;

/**
 * methodExists may throw UnsupportedOperationException; the handler's provider search skips such
 * providers.
 */
public interface ExtensionProvider {
	/**
	 * Invoke a method identified by methodName with the parameters 
	 * defined in parms.
	 * @param methodName The name of the method to be invoked
	 * @param parms The parameters to be passed to the method
	 */
	public Object invokeMethod(String methodName, Object ... parms);
	
	/**
	 * Provide some configuration data which can be used by a provider 
	 * to configure itself.  
	 * 
	 * IMPORTANT: After configuration is complete, this method must ensure 
	 * it updates the configData property so that information is not lost
	 * when providers are serialized and deserialized
	 * @param data The configuration data 
	 */
	public void configure(String data, Map<String,Object> sessionData);

	/**
	 * Return a byte array of data containing all configuration and session 
	 * context information for a given provider.  
	 * IMPORTANT:  The data returned in this method must 
	 * be sufficient to allow the configure(data,configMap) method to 
	 * reinitialize a ExtensionProvider to the state when it was returned by 
	 * this call.
	 */
	public byte[] getConfiguration();

	/**
	 * Return true if the provided method name exists in this provider
	 */
	public boolean methodExists(String methodName);
	public String getSourceID();
}
