/*
 * Lists attachments being removed or deleted; eventType tells which, and isRemove and isDelete
 * compare it with the two constants.
 */
package oracle.oddc.clientextension;

import java.util.List;

import oracle.oddc.client.data.CaptureAttachment;

/**
 * Datatype containing event information.
 * 
 *
 */
public class AttachmentRemoveEvent extends CaptureScriptedEvent
{
	public static final int EVENTTYPE_REMOVE = 1;
	public static final int EVENTTYPE_DELETE = 2;

	private List<CaptureAttachment> attachments;
	private int eventType;

	/**
	 * Leaves eventType at 0, so both isRemove and isDelete return false and the list is null.
	 */
	public AttachmentRemoveEvent()
	{
		super();
	}

	public AttachmentRemoveEvent(int eventType, List<CaptureAttachment> attachments)
	{
		this.eventType = eventType;
		this.attachments = attachments;
	}

	public List<CaptureAttachment> getAttachments()
	{
		return this.attachments;
	}

	public int getEventType()
	{
		return this.eventType;
	}

	public boolean isRemove()
	{
		return getEventType() == EVENTTYPE_REMOVE;
	}

	public boolean isDelete()
	{
		return getEventType() == EVENTTYPE_DELETE;
	}
}
