/*
 * Callback interface whose single method receives a BatchStateEvent.
 */
package oracle.odc.batchsynchronization;

public interface BatchStateListener {

    void batchStateChange ( BatchStateEvent event );
    
}
