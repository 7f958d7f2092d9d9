/*
 * Cancelable event carrying the documents selected for removal, keeping the caller's list without
 * copying; there is no no-argument constructor.
 */
package oracle.oddc.clientextension;

import java.util.List;

import oracle.oddc.client.data.CaptureDocument;

/**
 * Datatype containing event information.
 */
public class PreDocumentRemoveEvent extends CancelableCaptureScriptedEvent
{
    private List<CaptureDocument> selectedDocuments;

    public PreDocumentRemoveEvent(List<CaptureDocument> selectedDocuments)
    {
        this.selectedDocuments = selectedDocuments;
    }

    public List<CaptureDocument> getSelectedDocuments()
    {
        return selectedDocuments;
    }
}
