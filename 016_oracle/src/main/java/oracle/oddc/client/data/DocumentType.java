/*
 * Wraps a document type entity and owns its field definitions and attachment types. Each
 * collection is created empty on first access and filled only when the matching load method is
 * called with a workspace.
 */
package oracle.oddc.client.data;

import oracle.oddc.client.services.CaptureException;
import oracle.oddc.session.DocumentTypeEntity;

public class DocumentType {

	private DocumentTypeEntity entity;
	private FieldDefinitions fieldDefinitions;
	private AttachmentTypes attachmentTypes;

	public DocumentType(DocumentTypeEntity entity) {
		this.entity = entity;
	}

	public String getId() {
		return entity.getDocTypeID();
	}

	public String getName() {
		return entity.getDocTypeName();
	}
	
	public String getDescription() {
		return entity.getDescription();
	}

	protected DocumentTypeEntity getEntity() {
		return entity;
	}
	
	/**
	 * Never returns null, and returns the same instance each time, so loading fills the collection
	 * that callers already hold.
	 */
	public FieldDefinitions getFieldDefinitions() {
		if (fieldDefinitions == null) {
			fieldDefinitions = new FieldDefinitions();
		}
		return fieldDefinitions;
	}
	
	public void loadFieldDefinitions(CaptureWorkspace workspace) throws CaptureException {
		getFieldDefinitions().loadFromDocumentType(this, workspace);
	}
	
	public AttachmentTypes getAttachmentTypes() {
		if (attachmentTypes == null) {
			attachmentTypes = new AttachmentTypes();
		}
		return attachmentTypes;
	}
	
	@Override
	public String toString() {
		String stringName = getName();
		// A missing or empty name falls back to the ID for display.
		if (stringName == null || stringName.isEmpty()) {
			stringName = this.getId();
		}
		return stringName;
	}
	
	void loadAttachmentTypes(CaptureWorkspace workspace) throws CaptureException {
		getAttachmentTypes().loadFromDocumentType(workspace, this.getId());
	}
	
}
