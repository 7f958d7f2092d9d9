/*
 * Carries the selected document to client extension handlers.
 */
package oracle.oddc.clientextension;

import oracle.oddc.client.data.CaptureDocument;

/**
 * Datatype containing event information.
 * 
 *
 */
public class DocumentSelectedEvent extends CaptureScriptedEvent
{
	private CaptureDocument document;

	/**
	 * Leaves the document null, so getDocument returns null.
	 */
	public DocumentSelectedEvent()
	{
		super();
	}
	
	public DocumentSelectedEvent(CaptureDocument document) 
	{
		this.document = document;
	}
	
	public CaptureDocument getDocument()
	{
		return document;
	}
}
