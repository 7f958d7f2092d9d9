/*
 * Keeps FieldDefinition objects in insertion order in a map keyed by string. Workspace loading
 * fetches index definitions from the server and keys new definitions by index field ID.
 * Document-type loading fetches only the IDs for that type and reuses the workspace's own
 * instances, so the workspace collection must already hold those IDs. The remaining methods search
 * by name or pick-list parent, give index access in insertion order, and compute matches or
 * differences against another collection.
 */
package oracle.oddc.client.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.ServerManager;
import oracle.oddc.session.IndexDefinitionEntity;

/**
 * <p>
 * Collection of {@link FieldDefinition} objects (Metadata Index/index
 * definition)
 * 
 * @see FieldDefinition
 */
public class FieldDefinitions extends LinkedHashMap<String, FieldDefinition> {
	private static final long serialVersionUID = 1L;

	public FieldDefinitions() {
	}

	/**
	 * Keys each definition by its name, so a later definition with the same name replaces the
	 * earlier one but keeps the earlier position.
	 */
	public FieldDefinitions(FieldDefinition[] aFieldDefinitions) {
		for (int i = 0; i < aFieldDefinitions.length; i++) {
			this.put(aFieldDefinitions[i].getName(), aFieldDefinitions[i]);
		}
	}

	/**
	 * super.clone gives a shallow copy that shares the same FieldDefinition objects. The copy is
	 * therefore emptied and refilled with a clone of each definition, under the same key as the
	 * original, so edits to the copy's definitions leave these untouched.
	 */
	public Object clone() {
		FieldDefinitions fieldDefs = (FieldDefinitions) super.clone();
		fieldDefs.clear();
		Iterator it = this.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			FieldDefinition fd = (FieldDefinition) entry.getValue();
			FieldDefinition newFd = (FieldDefinition) fd.clone();
			fieldDefs.put((String) entry.getKey(), newFd);
		}

		return fieldDefs;
	}

	// get by ID
	public FieldDefinition get(String fieldDefId) {
		return super.get(fieldDefId);
	}

	/**
	 * Builds a new array of all values on every call, with indexes following insertion order. An
	 * out-of-range index throws ArrayIndexOutOfBoundsException.
	 */
	public Object getElementAt(int index) {
		return this.toArray()[index];
	}

	/**
	 * Adds to any existing entries; an ID that is already present is replaced by the newly loaded
	 * definition.
	 */
	public void loadFromWorkspace(String workspaceID) throws CaptureException {
		List<IndexDefinitionEntity> fieldDefinitions = ServerManager
				.getClientBeanPort().loadIndexDefinitions(workspaceID);

		for (IndexDefinitionEntity indexDef : fieldDefinitions) {
			FieldDefinition field = new FieldDefinition(indexDef);
			String key = indexDef.getIndexFieldID();
			this.put(key, field);
		}
	}

	/**
	 * Stored entries are the workspace's own objects rather than copies, so edits made through
	 * either collection show in both. An ID that the workspace lacks is stored with a null value.
	 */
	void loadFromDocumentType(DocumentType documentType,
			CaptureWorkspace workspace) throws CaptureException {

		List<IndexDefinitionEntity> indexDefEntites = null;

		indexDefEntites = ServerManager.getClientBeanPort()
				.loadDocumentTypeIndexDefinitions(workspace.getId(),
						documentType.getId());

		IndexDefinitionEntity[] defs = new IndexDefinitionEntity[indexDefEntites
				.size()];
		int indexDefCount = 0;

		for (IndexDefinitionEntity indexDef : indexDefEntites) {
			defs[indexDefCount++] = indexDef;
		}

		FieldDefinitions wsFds = workspace.getFieldDefinitions();

		// reuse the workspace's field definitions for this document type's indexes
		for (int ii = 0; ii < defs.length; ii++) {
			IndexDefinitionEntity indexDef = defs[ii];
			String indexDfID = indexDef.getIndexFieldID();
			FieldDefinition indexField = wsFds.get(indexDfID);
			this.put(indexDfID, indexField);
		}

	}

	/**
	 * Returns the first definition in insertion order whose name equals aFieldName exactly, or
	 * null.
	 */
	public FieldDefinition findByName(String aFieldName) {
		FieldDefinition foundIt = null;
		for (FieldDefinition fd : this.values()) {
			if ((fd.getName()).equals(aFieldName)) {
				foundIt = fd;
				break;
			}
		}
		return foundIt;
	}

	/**
	 * Collects, in insertion order, every definition whose pick-list parent ID equals
	 * parentFieldID; an empty list means none do.
	 */
	public List<FieldDefinition> findPicklistChildFieldDefinitions(
			String parentFieldID) {
		List<FieldDefinition> children = new ArrayList<FieldDefinition>();
		for (FieldDefinition field : this.values()) {
			if (field.getPickListParentFieldID().equals(parentFieldID))
				children.add(field);
		}
		return children;
	}

	/*
	 * this.toArray() will push values to an array which supports random access.
	 */
	public Object[] toArray() {
		return this.values().toArray();
	}

	/**
	 * containsValue relies on equals, which FieldDefinition does not override, so only the very
	 * same objects match and copies made by clone do not. Matches are keyed by ID.
	 */
	public FieldDefinitions matchingDefinitions(
			FieldDefinitions comparingFieldDefinitions) {
		FieldDefinitions matches = new FieldDefinitions();
		for (FieldDefinition fieldDfn : comparingFieldDefinitions.values()) {
			if (this.containsValue(fieldDfn)) {
				matches.put(fieldDfn.getId(), fieldDfn);
			}
		}
		return matches;
	}

	/**
	 * Compares by key: a definition is kept when its ID is not a key in comparingFieldDefs,
	 * whatever object that key holds there.
	 */
	public FieldDefinitions fieldsMissingFrom(
			FieldDefinitions comparingFieldDefs) {
		FieldDefinitions resultDifferences = new FieldDefinitions();

		Iterator i = this.values().iterator();
		String key;
		FieldDefinition fieldDef;
		while (i.hasNext()) {
			fieldDef = (FieldDefinition) i.next();
			key = fieldDef.getId();
			// if this field is not contained in the comparingFieldDefinitions
			// collection, then
			// add it.
			if (!comparingFieldDefs.containsKey(key))
				resultDifferences.put(key, fieldDef);
		}
		return resultDifferences;
	}

	public String toString() {
		return "Metadata Field Definitions";
	}

}
