/*
 * Wraps one JavaScript ScriptEngine as an extension provider. The constructor creates the engine,
 * and configure must be called next: it binds the session data as script globals and evaluates the
 * script. After that, methodExists and invokeMethod check for and call the functions the script
 * defined. Script errors are printed and not thrown.
 */
package oracle.oddc.jsextension;

import java.util.Map;
import java.util.Set;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import oracle.oddc.extension.ExtensionProvider;

public class JavaScriptExtension implements ExtensionProvider {
    
    private String sourceCode ;
    private String sourceID;
    /**
     * Created once per instance, and every call shares its global scope, so later evaluations see
     * the functions and variables defined earlier.
     */
    private ScriptEngine js;
    private Invocable jsInvocable;
    
    //constructor 
    public JavaScriptExtension() {
        initJavascript();
    }

    @Override
    public Object invokeMethod(String methodName, Object[] args) {
        // If the script fails or the function does not exist, the message is printed and control
        // falls through to the final null return.
        try {
            // Invoke JavaScript function using the ScriptEngine's invocable instance
            return jsInvocable.invokeFunction(methodName, args);
        } catch (ScriptException e) {
            System.out.println(e.getMessage());
        } catch (NoSuchMethodException e) {
            System.out.println(e.getMessage());
        }
        
        return null;
    }

    
    @Override
    public void configure(String config, Map<String, Object> sessionData) {
        
        sourceCode = config;
        
        // expose session data to scripting engine
        try {
            // Session values are put before eval so the script's top-level code can already read
            // them; a null sessionData throws outside this try because only ScriptException is
            // caught.
            Set<String> keys = sessionData.keySet();
            for (String key : keys) {
                js.put(key, sessionData.get(key));
            }
            
            // eval the JS code
            js.eval(config);
        } catch (ScriptException e) {
            System.out.println(e.getMessage());
        }

    }

    @Override
    public String getSourceID() {
        return this.sourceID;
    }

    @Override
    public byte[] getConfiguration() {
        return new byte[0];
    }
    

    private void initJavascript() {
        // Init a new JavaScript engine instance
        ScriptEngineManager manager = new ScriptEngineManager();
        
        js = manager.getEngineByName("js");
        
        // Cast the engine instance as invocable to call functions
        jsInvocable = (Invocable) js;
    }


    @Override
    public boolean methodExists(String methodName) {
        
        boolean exists = false;
        
        // set a flag telling if the JS method exists  
        String test = "typeof " + methodName + " === 'function' ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE";
        try {
            exists = (Boolean) js.eval(test);
        } catch (ScriptException e) {
            System.out.println(e.getMessage());
        }
        
        return exists;
        
    }
  
    

}
