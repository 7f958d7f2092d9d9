/*
 * Returns a fixed version string for the API, written as a literal in the code.
 */
package oracle.objectstorage.api;

public class ApiVersion {

    public static String getApiVersion(){
       return "1.0.17";
    }
}
