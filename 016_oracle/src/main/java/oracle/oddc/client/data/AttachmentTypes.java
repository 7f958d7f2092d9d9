/*
 * Holds attachment types keyed by type ID, in insertion order. load fills the map straight from a
 * list of entities. loadFromDocumentType keeps only the types a document type allows, reusing the
 * AttachmentType objects already held in the workspace's full map, so both maps share the same
 * instances. toString returns a fixed label rather than the map contents.
 */
package oracle.oddc.client.data;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.ServerManager;
import oracle.oddc.session.DocumentAttachmentTypeEntity;

public class AttachmentTypes extends LinkedHashMap<String, AttachmentType> {

	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return "Attachment Types";
	}

	/**
	 * Linear scan over the values in insertion order. Returns the first type whose name equals the
	 * argument, or null if none matches.
	 */
	public AttachmentType findByName(String attachmentTypeName) {
		AttachmentType typeFound = null;
		Iterator<AttachmentType> itTypes = this.values().iterator();
		while (itTypes.hasNext()) {
			AttachmentType attachmentType = itTypes.next();
			if (attachmentType.getName().equals(attachmentTypeName)) {
				typeFound = attachmentType;
				break;
			}
		}
		return typeFound;
	}

	/**
	 * Clears first, so a null list leaves the map empty. If two entities share an ID, the later
	 * one replaces the value, but the key keeps its original position.
	 */
	void load(List<DocumentAttachmentTypeEntity> documentAttachmentTypeEntities) {
		clear();
		if (documentAttachmentTypeEntities == null) {
			return;
		}
		for (DocumentAttachmentTypeEntity attachmentTypeEntity : documentAttachmentTypeEntities) {
			AttachmentType attachmentType = new AttachmentType(attachmentTypeEntity);
			this.put(attachmentType.getID(), attachmentType);
		}
	}

	/**
	 * The map is cleared before the server call, so a thrown CaptureException or an empty result
	 * leaves it empty.
	 */
	void loadFromDocumentType(CaptureWorkspace workspace, String documentTypeID) throws CaptureException {
		clear();
		List<DocumentAttachmentTypeEntity> entities = ServerManager.getClientBeanPort().loadDocumentTypeAttachmentTypes(workspace.getId(), documentTypeID);
		if (entities == null || entities.size() == 0) {
			return;
		}

		// Configure the DocumentType AttachmentType list
		AttachmentTypes allTypes = workspace.getAttachmentTypes();
		for (DocumentAttachmentTypeEntity entity: entities) {
			// IDs the server returns that are missing from the workspace map are skipped silently.
			AttachmentType attachmentType = allTypes.get(entity.getDocumentAttachmentTypeID());
			if (attachmentType != null) {
				this.put(attachmentType.getID(), attachmentType);
			}
		}
	}
}
