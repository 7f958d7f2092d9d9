/*
 * Cancelable event carrying both the current and the requested document type, so a handler can
 * compare them.
 */
package oracle.oddc.clientextension;

import oracle.oddc.client.data.DocumentType;

/**
 * Datatype containing event information.
 */
public class PreDocumentProfileChangeEvent extends CancelableCaptureScriptedEvent
{
    /**
     * Both types are fixed at construction, because there are no setters.
     */
    private DocumentType oldDocumentType;
    private DocumentType newDocumentType;

    public PreDocumentProfileChangeEvent(DocumentType oldDocumentType, DocumentType newDocumentType)
    {
        this.oldDocumentType = oldDocumentType;
        this.newDocumentType = newDocumentType;
    }

    public DocumentType getOldDocumentType()
    {
        return oldDocumentType;
    }

    public DocumentType getNewDocumentType()
    {
        return newDocumentType;
    }
}
