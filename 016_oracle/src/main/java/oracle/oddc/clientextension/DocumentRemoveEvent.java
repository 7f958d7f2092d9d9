/*
 * Lists documents being removed or deleted, with eventType telling which, plus an optional
 * destination document.
 */
package oracle.oddc.clientextension;

import java.util.List;

import oracle.oddc.client.data.CaptureDocument;

/**
 * Datatype containing event information.
 * 
 *
 */
public class DocumentRemoveEvent extends CaptureScriptedEvent
{
	public static final int EVENTTYPE_REMOVE = 1;
	public static final int EVENTTYPE_DELETE = 2;

	private List<CaptureDocument> documents;
	private int eventType;
	/**
	 * Null unless the three-argument constructor supplies one; the two-argument form passes null.
	 */
	private CaptureDocument destinationDocument;

	/**
	 * Leaves eventType at 0, so neither isRemove nor isDelete is true, and the list and
	 * destination are both null.
	 */
	public DocumentRemoveEvent()
	{
		super();
	}

	public DocumentRemoveEvent(int eventType, List<CaptureDocument> documents)
	{
		this(eventType, documents, null);
	}

	public DocumentRemoveEvent(int eventType, List<CaptureDocument> documents, CaptureDocument destinationDocument)
	{
		this.eventType = eventType;
		this.documents = documents;
		this.destinationDocument = destinationDocument;
	}

	public List<CaptureDocument> getDocuments()
	{
		return documents;
	}

	public int getEventType()
	{
		return eventType;
	}
	
	public boolean isRemove()
	{
		return getEventType() == EVENTTYPE_REMOVE;
	}
	
	public boolean isDelete()
	{
		return getEventType() == EVENTTYPE_DELETE;
	}
	
	public CaptureDocument getDestinationDocument()
	{
		return destinationDocument;
	}
}
