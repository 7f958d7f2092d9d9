/*
 * Creates JavaScript extension providers on request. Each call builds a fresh JavaScriptExtension
 * with its own engine, then configures it with the given script text and session data before
 * returning it.
 */
package oracle.oddc.jsextension;

import java.util.Map;

import oracle.oddc.extension.ExtensionProvider;
import oracle.oddc.extension.ExtensionProviderFactoryService;

public class JavaScriptExtensionFactory implements ExtensionProviderFactoryService {
    
    @Override
    public String getProviderID() {
      return "";
    }

    @Override
    public String getProviderName() {
      return "Javascript provider";
    }

    @Override
    public ExtensionProvider createProviderInstance(String configuration, Map<String, Object> sessionData) {
      
      JavaScriptExtension ext = new JavaScriptExtension();
      // Configuring here means the caller receives a provider whose script functions are already
      // defined.
      ext.configure(configuration, sessionData);
      return ext;
    }


    @Override
    public Boolean isInterfaceSupported(String interfaceName) {
        
        return true;
    }



}
