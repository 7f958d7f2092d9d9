/*
 * OSGi service contract for factories that the manager looks up, asks about interface support, and
 * only then uses to create providers.
 */
package oracle.oddc.extension;

import java.util.Map;

/**
 * isInterfaceSupported returns a Boolean that the manager unboxes in an if, so it has to be
 * non-null.
 */
public interface ExtensionProviderFactoryService {
	
	/**
	 * Get an identifier for this provider
	 * @return The osgi extension provider service identifier associated with 
	 * this factory
	 */
	public String getProviderID();
	
	/**
	 * Get the name of this factory provider
	 */
	public String getProviderName();
	
	/**
	 * Create an instance of an ExtensionProvider that can be used with the 
	 * ExtensionManager.  This provider may optionally be configured. 
	 */
	public ExtensionProvider createProviderInstance(String configData, Map<String,Object> configMap);
	
	/**
	 * The provider will return true if the passed in interface name is supported by 
	 * this provider, false otherwise.  
	 */
	public Boolean isInterfaceSupported (String interfaceName);
}
