/*
 * Carries the capture item involved in an upload to client extension handlers.
 */
package oracle.oddc.clientextension;

import oracle.oddc.client.data.CaptureItem;

/**
 * Datatype containing event information.
 * 
 *
 */
public class UploadItemEvent extends CaptureScriptedEvent
{
    private CaptureItem captureItem;

    /**
     * Leaves captureItem null, so the getter returns null.
     */
    public UploadItemEvent()
    {
        super();
    }

    public UploadItemEvent(CaptureItem captureItem)
    {
        this.captureItem = captureItem;
    }

    public CaptureItem getCaptureItem()
    {
        return captureItem;
    }
}
