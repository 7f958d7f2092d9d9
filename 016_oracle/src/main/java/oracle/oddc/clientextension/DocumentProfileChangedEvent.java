/*
 * Carries the document type after a change; it does not extend CaptureScriptedEvent and has no
 * no-argument constructor.
 */
package oracle.oddc.clientextension;

import oracle.oddc.client.data.DocumentType;

public class DocumentProfileChangedEvent
{
    private DocumentType documentType;

    public DocumentProfileChangedEvent(DocumentType documentType)
    {
        this.documentType = documentType;
    }

    public DocumentType getDocumentType()
    {
        return documentType;
    }
}
