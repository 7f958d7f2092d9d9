/*
 * Keeps an ordered list of a batch's documents and gives untitled documents a generated title made
 * of a localized prefix and a running number. newDocument builds each document from an entity, or
 * from only the batch and type when there is none, and the add, addAfter and addBefore variants
 * decide where it goes. load rebuilds the list from the server, resolves each document's type from
 * the workspace and loads its contents. It also raises lastDocumentNumber to the highest number
 * found in prefixed titles, so new titles carry on after it.
 */
package oracle.oddc.client.data;

import java.util.List;
import java.util.Vector;

import oracle.oddc.client.ResourceManager;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.ServerManager;
import oracle.oddc.session.DocumentEntity;
import oracle.oddc.session.DocumentTypeEntity;

public class CaptureDocuments extends Vector<CaptureDocument> {
	private static final long serialVersionUID = 1L;

	/**
	 * Highest number used so far in a generated title; the next generated title uses one more.
	 */
	private int lastDocumentNumber = 0;

	private transient CaptureBatch parentBatch;
	
	/**
	 * The localized text with a space appended, read once when the collection is created.
	 */
	private final String DOCUMENT_PREFIX = ResourceManager.getString("TXT_DOCUMENTPREFIX") + " ";
	
	public CaptureDocuments(CaptureBatch parentBatch) {
		this.parentBatch = parentBatch;
	}
	
	public CaptureDocument add(DocumentEntity documentEntity, DocumentType documentType) {
		return add(documentEntity, documentType, null);
	}
	
	public CaptureDocument add(DocumentEntity documentEntity, DocumentType documentType, String documentTitle) {
		CaptureDocument document = newDocument(documentEntity, documentType, documentTitle);
		add(document);
		return document;
	}
	
	/**
	 * Inserts just after the reference. When the reference isn't in the list it appends instead,
	 * through the overload without a title, so the given title is not used and a numbered one is
	 * generated.
	 */
	public CaptureDocument addAfterDocument(CaptureDocument docReference, DocumentEntity documentEntity, DocumentType documentType, String documentTitle) {
		int docIndex = this.indexOf(docReference);
		CaptureDocument document = null;
		if (docIndex > -1) {
			document = newDocument(documentEntity, documentType, documentTitle);
			this.insertElementAt(document, docIndex + 1);
		} else {
			document = add(documentEntity, documentType);
		}
		return document;
	}
	
	public CaptureDocument addAfterDocument(CaptureDocument docReference, DocumentEntity documentEntity, DocumentType documentType) {
		return addAfterDocument(docReference, documentEntity, documentType, null);
	}
	
	/**
	 * Inserts at the reference's index, moving it back one; the fallback when it is missing is the
	 * same as in addAfterDocument.
	 */
	public CaptureDocument addBeforeDocument(CaptureDocument docReference, DocumentEntity documentEntity, DocumentType documentType, String documentTitle) {
		int docIndex = this.indexOf(docReference);
		CaptureDocument document = null;
		if (docIndex > -1) {
			document = newDocument(documentEntity, documentType, documentTitle);
			this.insertElementAt(document, docIndex);
		} else {
			document = add(documentEntity, documentType);
		}
		return document;
	}
	
	public CaptureDocument addBeforeDocument(CaptureDocument docReference, DocumentEntity documentEntity, DocumentType documentType) {
		return addBeforeDocument(docReference, documentEntity, documentType, null);
	}
	
	private CaptureDocument newDocument(DocumentEntity documentEntity, DocumentType documentType, String documentTitle) {
		CaptureDocument document = null;
		if (documentEntity == null) {
			document = new CaptureDocument(parentBatch, documentType);
		} else {
			document = new CaptureDocument(documentEntity, parentBatch, documentType);
		}
		// A null or empty title takes the next number: with lastDocumentNumber at 4, the title
		// becomes the prefix plus "5".
		if ((documentTitle == null) || (documentTitle.isEmpty())) {
			lastDocumentNumber++;
			document.setTitle(DOCUMENT_PREFIX + String.valueOf(lastDocumentNumber));
		} else {
			document.setTitle(documentTitle);
		}
		return document;
	}
	
	/**
	 * Checks documents in list order and returns the first match, or null when none matches or the
	 * list is empty.
	 */
	public CaptureDocumentPage findDocumentPage(String documentPageID) {
		CaptureDocumentPage page = null;
		for (int documentIndex = 0; documentIndex < this.size(); documentIndex++) {
			page = this.get(documentIndex).findDocumentPage(documentPageID);
			if (page != null) {
				break;
			}
		}
		return page;
	}
	
	void load() throws CaptureException {
		this.clear();
		// Reset before loading, so only the titles on the server decide where numbering resumes.
		lastDocumentNumber = 0;
		List<DocumentEntity> docEntities = ServerManager.getClientBeanPort().loadDocuments(this.parentBatch.getBatchEntity().getId());
		DocumentTypes documentTypes = parentBatch.getWorkspace().getDocumentTypes();
		for (DocumentEntity docEntity : docEntities) {
			DocumentTypeEntity docTypeEntity = docEntity.getDocumentType();
			DocumentType documentType = null;
			if (docTypeEntity != null) {
			    documentType = documentTypes.get(docTypeEntity.getDocTypeID());
			} else {
				// A document without a type entity is looked up under the key "0".
				documentType = documentTypes.get("0");
			}
			CaptureDocument document = new CaptureDocument(docEntity, this.parentBatch, documentType);
			document.load();
			add(document);
			
			String docTitle = document.getTitle();
			// Example: with prefix "Doc ", titles "Doc 3" and "Doc 7" leave the counter at 7,
			// while "Doc A" fails to parse and is skipped.
			if (docTitle.startsWith(DOCUMENT_PREFIX)) {
				String docTitleSuffix = docTitle.substring(DOCUMENT_PREFIX.length());
				int docNumber = 0;
				try {
					docNumber = Integer.parseInt(docTitleSuffix);
					if (docNumber > lastDocumentNumber)	{
						lastDocumentNumber = docNumber;
					}
				} catch (NumberFormatException nfe) {
					docNumber = 0;
				}
			}
		}
	}
	
	void persist() {
	}
}
