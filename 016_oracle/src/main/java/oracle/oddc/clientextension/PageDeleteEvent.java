/*
 * Cancelable event listing the pages to delete, keeping the caller's list as given, without
 * copying.
 */
package oracle.oddc.clientextension;

import java.util.List;

import oracle.oddc.client.data.CaptureDocumentPage;

/**
 * Datatype containing event information.
 * 
 *
 */
public class PageDeleteEvent extends CancelableCaptureScriptedEvent
{
	private List<CaptureDocumentPage> pages;

	public PageDeleteEvent(List<CaptureDocumentPage> pages) 
	{
		this.pages = pages;
	}
	
	public List<CaptureDocumentPage> getPages()
	{
		return pages;
	}
}
