/*
 * Carries the selected attachment to client extension handlers.
 */
package oracle.oddc.clientextension;

import oracle.oddc.client.data.CaptureAttachment;

/**
 * Datatype containing event information.
 * 
 *
 */
public class AttachmentSelectedEvent extends CaptureScriptedEvent
{
	private CaptureAttachment attachment;

	/**
	 * Leaves the attachment null, so getAttachment returns null.
	 */
	public AttachmentSelectedEvent()
	{
		super();
	}
	
	public AttachmentSelectedEvent(CaptureAttachment attachment) 
	{
		this.attachment = attachment;
	}
	
	public CaptureAttachment getAttachment()
	{
		return attachment;
	}
}
