/*
 * Carries the selected batch to client extension handlers; the no-argument constructor leaves it
 * null, so getBatch returns null.
 */
package oracle.oddc.clientextension;

import oracle.oddc.client.data.CaptureBatch;

/**
 * Datatype containing event information.
 * 
 *
 */
public class BatchSelectedEvent extends CaptureScriptedEvent
{
    private CaptureBatch batch;

    public BatchSelectedEvent()
    {
        super();
    }

    public BatchSelectedEvent(CaptureBatch batch) 
    {
        this.batch = batch;
    }

    public CaptureBatch getBatch()
    {
        return batch;
    }
}
