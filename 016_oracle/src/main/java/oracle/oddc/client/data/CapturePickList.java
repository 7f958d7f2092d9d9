/*
 * Holds a pick list's id, the id of its source and its item entities. The values come from a
 * constructor or the setters, and the item list is stored by reference.
 */
package oracle.oddc.client.data;

import java.util.List;

import oracle.oddc.session.PickListItemEntity;

public class CapturePickList {
	private String sourceID;
	private String id;
	
	// TODO: Instead of PickListItemEntities, should we just store the item strings?
	private List<PickListItemEntity> items;
		
	public CapturePickList() {  }
	
	/**
	 * Leaves items null, so callers of getItems must handle a null list until setItems is called.
	 */
	public CapturePickList(String sourceID, String pickListID) {
		this(sourceID, pickListID, null);
	}
	
	public CapturePickList(String sourceID, String pickListID, List<PickListItemEntity> pickListItems) {
		this.sourceID = sourceID;
		this.id = pickListID;
		this.items = pickListItems;
	}

	public void setSourceID(String sourceID) {
		this.sourceID = sourceID;
	}

	public String getSourceID() {
		return sourceID;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}	
	
	public void setItems(List<PickListItemEntity> items) {
		this.items = items;
	}

	public List<PickListItemEntity> getItems() {		
		return items;
	}

}
