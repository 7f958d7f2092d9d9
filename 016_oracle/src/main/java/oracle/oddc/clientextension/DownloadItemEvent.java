/*
 * Carries the capture item involved in a download to client extension handlers.
 */
package oracle.oddc.clientextension;

import oracle.oddc.client.data.CaptureItem;

/**
 * Datatype containing event information.
 * 
 *
 */
public class DownloadItemEvent extends CaptureScriptedEvent
{
    private CaptureItem captureItem;

    /**
     * Leaves captureItem null, so the getter returns null.
     */
    public DownloadItemEvent()
    {
        super();
    }

    public DownloadItemEvent(CaptureItem captureItem)
    {
        this.captureItem = captureItem;
    }

    public CaptureItem getCaptureItem()
    {
        return captureItem;
    }
}
