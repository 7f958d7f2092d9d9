/*
 * Keeps an ordered list of a document's pages, with 1-based page numbers and batch-item reference
 * counts kept in step with its contents. Each add, insert, copy, replace or load increments the
 * count of the item the page uses, and removePage decrements it, so CaptureItems.removeItem can
 * tell when an image is no longer used. Inserts renumber every page from the insertion point to
 * the end, and load rebuilds the list from server entities, keeping their numbers.
 */
package oracle.oddc.client.data;

import java.util.List;
import java.util.Vector;

import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.services.ServerManager;
import oracle.oddc.session.DocumentPageEntity;

public class CaptureDocumentPages extends Vector<CaptureDocumentPage> {
	private static final long serialVersionUID = 1L;
	
	/**
	 * transient, so it is not serialized with the vector's elements.
	 */
	private transient CaptureDocument parentDocument;

	public CaptureDocumentPages(CaptureDocument parentDocument) {
		this.parentDocument = parentDocument;
	}
	
	public CaptureDocumentPage add(String imageFilename) {
		CaptureDocumentPage documentPage = new CaptureDocumentPage(imageFilename, this.parentDocument);
		add(documentPage);
		incrementPageReferenceCount(documentPage);
		// The number is taken after the add, so a page added to a list of two gets 3.
		documentPage.setPageNumber(this.size());
		return documentPage;
	}
	
	/**
	 * Unlike add(String), this reassigns the parent document, so a page taken from another
	 * document is rebound to this one.
	 */
	public CaptureDocumentPage addPage(CaptureDocumentPage page) {
		this.add(page);
		page.setParentDocument(this.parentDocument);
		incrementPageReferenceCount(page);
		page.setPageNumber(this.size());
		return page;
	}
	
	/**
	 * Does nothing when the document has no batch; when no item matches the key, it prints a
	 * message and changes no count.
	 */
	private void incrementPageReferenceCount(CaptureDocumentPage page) {
		CaptureBatch batch = parentDocument.getParentBatch();
		if (batch != null) {
			CaptureItem item = batch.getItems().get(page.getImageFilenameKey());
		    if (item != null) {
		    	item.incrementReferenceCount();
		    } else {
		    	System.out.println("CaptureItem not found for page " + page.getPageID());
		    }
		}
	}
	
	private void decrementPageReferenceCount(CaptureDocumentPage page) {
		CaptureBatch batch = parentDocument.getParentBatch();
		if (batch != null) {
			CaptureItem item = batch.getItems().get(page.getImageFilenameKey());
		    if (item != null) {
		    	item.decrementReferenceCount();
		    } else {
		    	System.out.println("CaptureItem not found for page " + page.getPageID());
		    }
		}
	}
	
	/**
	 * Example: inserting before the page at index 1 of three puts the new page at index 1 and
	 * renumbers indexes 1 to 3 as pages 2 to 4; when the page isn't found, the new page is
	 * appended and numbered by the new size.
	 */
	public CaptureDocumentPage insertBeforePage(String imageFilename, CaptureDocumentPage page) {
		CaptureDocumentPage documentPage = new CaptureDocumentPage(imageFilename, this.parentDocument);
		int pageIndex = this.indexOf(page);
		if (pageIndex > -1) {
			this.insertElementAt(documentPage, pageIndex);
			for (int pageNum = pageIndex; pageNum < this.size(); pageNum++) {
				this.get(pageNum).setPageNumber(pageNum + 1);
			}
		} else {
			this.add(documentPage);
			documentPage.setPageNumber(this.size());
		}
		incrementPageReferenceCount(documentPage);
		return documentPage;
	}
	
	/**
	 * The page must be in the list, or indexOf gives -1 and insertElementAt throws. The new page
	 * takes the old one's ID and number and is inserted at its index; removePage then drops the
	 * old page and decrements its item's count, and the new item's count is incremented last.
	 */
	public CaptureDocumentPage replacePage(String imageFilename, CaptureDocumentPage page) {
		CaptureDocumentPage documentPage = new CaptureDocumentPage(imageFilename, this.parentDocument);
		documentPage.setPageID(page.getPageID());
		documentPage.setPageNumber(page.getPageNumber());
		this.insertElementAt(documentPage, this.indexOf(page));
		removePage(page);
		incrementPageReferenceCount(documentPage);
		return documentPage;						
	}
	
	/**
	 * Keeps the page's own parent document and increments its item's count, so the same image is
	 * counted once more.
	 */
	public void copyPageAt(CaptureDocumentPage page, int index) {
		this.insertElementAt(page, index);
		for (int pageNum = index; pageNum < this.size(); pageNum++) {
			this.get(pageNum).setPageNumber(pageNum + 1);
		}
		incrementPageReferenceCount(page);
	}

	/**
	 * Unlike copyPageAt, this rebinds the page to this document and changes no reference count.
	 */
	public void insertPageAt(CaptureDocumentPage page, int index) {
		this.insertElementAt(page, index);
		page.setParentDocument(parentDocument);
		int totalPages = this.size();
		for (; index < totalPages; index++) {
			this.get(index).setPageNumber(index + 1);
		}
	}
	
	/**
	 * Page numbers come from the server entities as loaded and are not renumbered here.
	 */
	void load() throws CaptureException {
		this.clear();
		List <DocumentPageEntity> pageEntities = ServerManager.getClientBeanPort().loadDocumentPages(this.parentDocument.getId());
		for (DocumentPageEntity pageEntity : pageEntities) {
			CaptureDocumentPage page = new CaptureDocumentPage(pageEntity, parentDocument);
			this.add(page);
			incrementPageReferenceCount(page);
		}
	}
	
	/**
	 * Vector.remove matches by equals, and the item's count is decremented after the removal.
	 */
	void removePage(CaptureDocumentPage page) {
		this.remove(page);
		decrementPageReferenceCount(page);
	}
}
