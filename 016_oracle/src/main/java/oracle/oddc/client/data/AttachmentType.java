/*
 * Wraps an attachment type entity and exposes its ID, name, description and required flag.
 * toString returns the name, so the type displays by its name.
 */
package oracle.oddc.client.data;

import oracle.oddc.session.DocumentAttachmentTypeEntity;

public class AttachmentType {

	private DocumentAttachmentTypeEntity entity;

	public AttachmentType(DocumentAttachmentTypeEntity entity) {
		super();
		this.entity = entity;
	}

	public String getID() {
		return entity.getDocumentAttachmentTypeID();
	}

	public String getName() {
		return entity.getTypeName();
	}

	public String getDescription() {
		return entity.getDescription();
	}

	/**
	 * A null flag on the entity counts as not required, so callers never get null.
	 */
	public Boolean isRequired() {
		return entity.isRequired() != null ? entity.isRequired() : false;
	}

	@Override
	public String toString() {
		return getName();
	}

	DocumentAttachmentTypeEntity getEntity() {
		return entity;
	}
}
