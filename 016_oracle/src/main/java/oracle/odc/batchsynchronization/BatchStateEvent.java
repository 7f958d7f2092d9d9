/*
 * Event type passed to BatchStateListener, declaring a protected CaptureBatch source field.
 */
package oracle.odc.batchsynchronization;

import oracle.oddc.client.data.CaptureBatch;

public class BatchStateEvent {

    protected CaptureBatch source;
    
    public BatchStateEvent ( final CaptureBatch source ) {
        this.source = source;
    }
    
}
