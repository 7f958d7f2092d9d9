/*
 * Walks every field of every document in one batch as a ring, starting at a chosen document and
 * field and ending just before it would return to them. A position is a document index into the
 * batch's document list plus a field index into that document's field definitions, in values()
 * order. Each step moves one field forward or back, crossing into the neighbouring document and
 * wrapping at either end of the list. hasNext only computes the following position, and next
 * commits it.
 */
package oracle.oddc.client.data;

import java.util.Collection;
import java.util.Iterator;

public class DocumentFieldIterator implements Iterator<DocumentFieldResult> {
	
	private int startingDocumentIndex = -1;
	private int startingFieldIndex = -1;
	
	/**
	 * Stays at -1 until the first call to next; hasNext and next both use this to detect the first
	 * step.
	 */
	private int currentDocumentIndex = -1;
	private int currentFieldIndex = -1;

	private CaptureBatch batch;
	
	private boolean forward = true;
	private boolean restrictToDocType = true;
	
	/**
	 * Constructor to iterate over all fields of the documents in the batch of the starting document
	 * @param startingDocument Document to start with and to repeat the document with Next
	 * @param startingField Field to start with and to repeat the field with Next
	 */
	public DocumentFieldIterator(CaptureDocument startingDocument, CaptureField startingField) {
		this(startingDocument, startingField, true, true);
	}
	
	/**
	 * Constructor to iterate over all fields of the documents in the batch of the starting document
	 * @param startingDocument Document to start with
	 * @param startingField Field to start with
	 * @param restrictToDocumentProfile If true uses the fields of each document's own document type, otherwise the fields of document type "0"
	 * @param forward If true Iterator will return Fields in forward order, otherwise will return Fields in reverse order
	 */
	public DocumentFieldIterator(CaptureDocument startingDocument, CaptureField startingField, boolean restrictToDocumentProfile, boolean forward) {
		
		if (startingDocument == null) {
			throw new IllegalArgumentException("startingDocument == null");
		}
		
		this.restrictToDocType = restrictToDocumentProfile;
		this.forward = forward;
		batch = startingDocument.getParentBatch();
		
		startingDocumentIndex = batch.getDocuments().indexOf(startingDocument);
		
		currentDocumentIndex = -1;
		currentFieldIndex = -1;	

		if (startingField != null) { 
			FieldDefinitions fieldDefs = getDocumentType(startingDocument).getFieldDefinitions();
			startingFieldIndex = indexOf(fieldDefs, startingField.getFieldName());
			if (startingFieldIndex == -1) {
				throw new IllegalArgumentException("startingField does not exist in startingDocument.");
			}
		} else {
			// With no starting field the walk begins at the document's first field, index 0.
			startingFieldIndex = 0; // StartingField is null
		}
		
	}
	
	/**
	 * When restricted, each document uses its own type's fields; otherwise every document shares
	 * the workspace type stored under key "0", so all documents have the same field count.
	 */
	private DocumentType getDocumentType(CaptureDocument doc) {
		DocumentType docType = null;
		
		if (restrictToDocType) {
			docType = doc.getDocumentType();
		} else {
			docType = batch.getWorkspace().getDocumentTypes().get("0");
		}
		
		return docType;
		
	}

	/**
	 * Returns the position of the definition with the given ID in values() order, which is the
	 * position later passed to getElementAt, or -1 if no definition has that ID.
	 */
	private int indexOf(FieldDefinitions fieldDefs, String fieldDefId) {
		Collection<FieldDefinition> values = fieldDefs.values();
		int i = 0;
		for (FieldDefinition fieldDef : values) {
			if (fieldDef.getId().equals(fieldDefId)) {
				return i;
			}
			i++;
		}
		return -1;
	}
	
	private Indicies previousIndicies() {
		
		int prevFieldIndex = currentFieldIndex-1;
		int prevDocumentIndex = currentDocumentIndex;

		// Stepping back from field 0 moves to the last field of the previous document, and from
		// document 0 to the last document; with two documents of three fields each, (0,0) becomes
		// (1,2).
		if (prevFieldIndex < 0) {
			if (--prevDocumentIndex < 0) {
				// wrap around Document list to the end
				prevDocumentIndex = (int)batch.getDocumentCount() - 1;
			}			
			
			int fieldsCount = getDocumentType(batch.getDocuments().get(prevDocumentIndex)).getFieldDefinitions().size();
			
			prevFieldIndex = fieldsCount - 1; // set to the last field in the previous document
		}
		
		return new Indicies(prevDocumentIndex, prevFieldIndex);
		
	}
	
	private Indicies nextIndicies() {
		
		int nextFieldIndex = currentFieldIndex + 1; // increment the field index
		int nextDocumentIndex = currentDocumentIndex;
		
		int fieldsCount = getDocumentType(batch.getDocuments().get(currentDocumentIndex)).getFieldDefinitions().size();
		
		// With two documents of three fields each, from (0,2) the field index reaches 3, so the
		// walk moves to (1,0); from (1,2) it wraps to (0,0).
		if (nextFieldIndex >= fieldsCount) {
			// time to go to the next document because the field index has run out
			nextFieldIndex = 0;
			nextDocumentIndex++;
			
			if (nextDocumentIndex >= batch.getDocumentCount()) {
				// time to wrap around Document list back to the beginning
				nextDocumentIndex = 0;
			}

		}
		
		return new Indicies(nextDocumentIndex, nextFieldIndex);		
		
	}
	
	private Indicies calcIndicies() {
		Indicies indicies = forward ? nextIndicies() : previousIndicies();		
		// Reaching the starting position again means every field has been visited once, so null
		// marks the end.
		if (indicies.documentIndex == startingDocumentIndex && indicies.fieldIndex == startingFieldIndex) {
			indicies = null;
		}		
		return indicies;
	}
	
	public boolean hasNext() {
		// Before the first next the starting position is still pending, so there is always one
		// element.
		if (currentDocumentIndex == -1) {
			return true;
		}
		
		Indicies indicies = calcIndicies();
		return (indicies != null);
		
	}
	
	/**
	 * Returns the next document and field
	 */
	public DocumentFieldResult next() {
		
		Indicies indicies = null;
		
		// The first call returns the starting position itself rather than the position after it.
		if (currentDocumentIndex == -1) {
			indicies = new Indicies(startingDocumentIndex, startingFieldIndex);
		} else {
			indicies = calcIndicies();
		}
		
		// Once the walk is complete, next returns null instead of throwing NoSuchElementException.
		if (indicies != null) {
			currentDocumentIndex = indicies.documentIndex;
			currentFieldIndex = indicies.fieldIndex;
			
			// get associated current document and field
			CaptureDocument document = batch.getDocuments().get(currentDocumentIndex);
			FieldDefinitions fieldDefs = getDocumentType(document).getFieldDefinitions();
			FieldDefinition fieldDef = (FieldDefinition) fieldDefs.getElementAt(currentFieldIndex);
			CaptureField field = document.getFields().get( fieldDef.getId() );
			
			return new DocumentFieldResult(document, field);
			
		} else {
			return null;
		}
		
	}
	
	/**
	 * Removal of elements via iterator isn't supported. 
	 */
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	private class Indicies {
		int documentIndex;
		int fieldIndex;
		
		Indicies(int documentIndex, int fieldIndex) {
			this.documentIndex = documentIndex;
			this.fieldIndex = fieldIndex;
		}
	}
	
}
