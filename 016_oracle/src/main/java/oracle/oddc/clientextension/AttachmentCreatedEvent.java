/*
 * Carries the attachment just created; unlike most events here it does not extend
 * CaptureScriptedEvent, and the no-argument constructor leaves the attachment null.
 */
package oracle.oddc.clientextension;

import oracle.oddc.client.data.CaptureAttachment;

public class AttachmentCreatedEvent
{
	private CaptureAttachment attachment;
	
	public AttachmentCreatedEvent()
	{
		super();
	}

	public AttachmentCreatedEvent(CaptureAttachment attachment) 
	{
		this.attachment = attachment;
	}

	public CaptureAttachment getAttachment() 
	{
		return attachment;
	}
}
