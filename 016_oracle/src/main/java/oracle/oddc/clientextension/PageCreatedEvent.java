/*
 * Carries the newly created page; the only constructor requires it, so there is no empty form.
 */
package oracle.oddc.clientextension;

import oracle.oddc.client.data.CaptureDocumentPage;

/**
 * Datatype containing event information.
 * 
 *
 */
public class PageCreatedEvent extends CaptureScriptedEvent
{
	private CaptureDocumentPage page;

	public PageCreatedEvent(CaptureDocumentPage page) 
	{
		this.page = page;
	}
	
	public CaptureDocumentPage getPage()
	{
		return page;
	}
}
