/*
 * Sorted map of document types, with a search by name and a fixed display label.
 */
package oracle.oddc.client.data;

import java.util.Iterator;
import java.util.TreeMap;

public class DocumentTypes extends TreeMap<String, DocumentType> {
	private static final long serialVersionUID = 1L;
	
	@Override
	public String toString() {
		return "Document Types";
	}

	/**
	 * Scans the values in key order and returns the first type whose name equals the argument
	 * exactly, or null if none does.
	 */
	public DocumentType findByName(String documentTypeName) {
		DocumentType docTypeFound = null;

		Iterator<DocumentType> itTypes = this.values().iterator();
    	while (itTypes.hasNext()) {
    		DocumentType docType = itTypes.next();
    		if (docType.getName() != null && docType.getName().equals(documentTypeName)) {
    			docTypeFound = docType;
    			break;
    		}
    	}
    	return docTypeFound;
    	
	}
    
}
