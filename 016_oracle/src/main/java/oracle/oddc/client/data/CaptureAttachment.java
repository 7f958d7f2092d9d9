/*
 * A document attached to a parent capture document, sharing the parent's batch. It has no document
 * type or index fields, so those hooks do nothing or null out the entity's values.
 * updateEntityAttributes first runs the base update, then writes the parent link and the
 * attachment type into the entity. When the type changes, that step also marks the attachment
 * dirty.
 */
package oracle.oddc.client.data;

import oracle.oddc.session.DocumentAttachmentTypeEntity;
import oracle.oddc.session.DocumentEntity;

public class CaptureAttachment extends CaptureDocument {

	private CaptureDocument parentDocument;
	private AttachmentType attachmentType;

	public CaptureAttachment(CaptureDocument parentDocument) {
		super(parentDocument.getParentBatch(), null);

		this.parentDocument = parentDocument;
	}

	/**
	 * When the entity already names an attachment type, the type is resolved by ID from the
	 * workspace's full map. An unknown ID leaves attachmentType null.
	 */
	public CaptureAttachment(DocumentEntity entity, CaptureDocument parentDocument) {
		super(entity, parentDocument.getParentBatch(), null);

		this.parentDocument = parentDocument;

		DocumentAttachmentTypeEntity attachmentTypeEntity = getEntity().getDocumentAttachmentType();
		if (attachmentTypeEntity != null) {
			String attachmentTypeID = attachmentTypeEntity.getDocumentAttachmentTypeID();
			attachmentType = parentDocument.getParentBatch().getWorkspace().getAttachmentTypes().get(attachmentTypeID);
		}
	}

	public CaptureDocument getParentDocument() {
		return this.parentDocument;
	}

	@Override
	void initializeFields(FieldDefinitions preserveFields) {
		// Not needed for attachments since they don't have a CaptureDocumentType
	}

	@Override
	void loadFields() {
		// Not needed for attachments since they don't have index fields.
	}

	@Override
	protected void updateIndexFields() {
		// Not needed for attachments since they don't have index fields.
		getEntity().setIndexesWrapper(null);
	}

	@Override
	protected void updateDocumentType() {
		// Not needed for attachments since they don't have a Document Type
		getEntity().setDocumentType(null);
	}

	public void setAttachmentType(AttachmentType attachmentType) {
		this.attachmentType = attachmentType;
	}

	public AttachmentType getAttachmentType() {
		return attachmentType;
	}

	/**
	 * The old ID must be read from the entity before it is overwritten below, or the change could
	 * not be detected. Dirty is only set, never cleared. For example, an old ID of null and a new
	 * type give unequal strings, so the attachment is marked dirty. A null attachmentType clears
	 * the entity's type.
	 */
	protected void updateAttachmentType() {
		DocumentAttachmentTypeEntity newAttachTypeEntity = null;
		String newAttachTypeID = null;
		if (attachmentType != null) {
			newAttachTypeEntity = attachmentType.getEntity();
			newAttachTypeID = newAttachTypeEntity.getDocumentAttachmentTypeID();
		}
		// Skipping the comparison when already dirty avoids needless work, since the outcome would
		// not change.
		if (!isDirty()) {
			DocumentAttachmentTypeEntity oldAttachTypeEntity = getEntity().getDocumentAttachmentType();
			String oldAttachTypeID = null;
			if (oldAttachTypeEntity != null) {
				oldAttachTypeID = oldAttachTypeEntity.getDocumentAttachmentTypeID();
			}
			if (!stringsEqual(oldAttachTypeID, newAttachTypeID)) {
				this.setDirty(true);
			}
		}
		getEntity().setDocumentAttachmentType(newAttachTypeEntity);
	}

	protected void updateParentDocument() {
		getEntity().setParentDocument(parentDocument.getEntity());
	}

	/**
	 * The base attributes are written first; the attachment-specific links are then applied on
	 * top.
	 */
	@Override
	protected void updateEntityAttributes() {
		super.updateEntityAttributes();

		updateParentDocument();
		updateAttachmentType();
	}
}
