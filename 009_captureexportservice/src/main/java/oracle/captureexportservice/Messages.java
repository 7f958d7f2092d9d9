/*
 * Holds string tokens for the steps of a session exchange: begin, acknowledge, finish,
 * initiate-terminate, terminate and error.
 */
package oracle.captureexportservice;

public class Messages {

    public static final String BEGINSESION = "BEGINSESSION";

    public static final String ACKSESSION = "ACKSESSION";

    public static final String FINISHSESSION = "FINISHSESSION";

    public static final String INITIATETERMINATE = "INITIATETERMINATE";

    public static final String TERMINATE = "TERMINATE";
    
    public static final String SESSIONERROR = "SESSIONERROR";
}
