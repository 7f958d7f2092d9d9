/*
 * Maps a flat list of thumbnail items onto the documents and pages that a subclass supplies
 * through getDocuments, and keeps a per-document thumbnail count in pageCounters so that index
 * lookups need not walk the pages each time. getNumDocuments creates that list lazily with a zero
 * for each document, and getNumItems fills each zero entry on demand by summing pageThumbCount
 * over the document's pages. The edit operations (addPages, removeThumbnails, moveThumbnails,
 * copyThumbnails) change the counts first and then fire the matching insert or remove events.
 * Images and identifiers come from the shared ThumbnailManager, and updateThumbnail defers its
 * count change and event to the Swing event thread.
 */
package oracle.oddc.client;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import oracle.imaging.thumbnail.AbstractThumbnailModel;
import oracle.imaging.thumbnail.ThumbnailSize;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.CaptureDocumentPages;
import oracle.oddc.client.data.CaptureDocuments;

/**
 * Adapter class which bridges between the AbstractThumbnailModel and data model classes.
 */
public abstract class ClientThumbnailModel extends AbstractThumbnailModel {
  // TODO: Move to ThumbnailView class
  final static ThumbnailSize smallThumbSize = new ThumbnailSize(51, 66);

  // TODO: Move to ThumbnailView class
  final static ThumbnailSize mediumThumbSize = new ThumbnailSize(136, 176);

  // TODO: Move to ThumbnailView class
  final static ThumbnailSize largeThumbSize = new ThumbnailSize(204, 264);

  /**
   * The default thumb image.
   */
  private BufferedImage defaultThumbImage;

  /**
   * Array of integers used to track the numbers of pages per-document, for easy lookups.
   */
  private ArrayList<Integer> pageCounters;

  /**
   * The thumbnail manager.
   */
  private ThumbnailManager thumbnailManager;

  /**
   * The thumbnail size.
   */
  private ThumbnailSize thumbSize = smallThumbSize;

  /**
   * Constructor.
   * @param thumbnailManager The thumbnail manager
   * @param thumbSize The thumbnail size
   */
  public ClientThumbnailModel(ThumbnailManager thumbnailManager, ThumbnailSize thumbSize) {
    // Kept for the model's lifetime; getItemImage, getItemID and addPages all delegate to it.
    this.thumbnailManager = thumbnailManager;
    setThumbnailSize(thumbSize);
    // The bundled placeholder is loaded once per model; if reading fails, the warning is logged
    // and defaultThumbImage stays null.
    URL url = getClass().getResource("/oracle/oddc/client/thumbnail.png");
    try {
      this.defaultThumbImage = ImageIO.read(url);
    } catch (IOException ex) {
      CaptureStateManager.getErrorManager().logMessage(Level.WARNING, "Error obtaining default thumbnail image.", ex);
    }
  }

  /**
   * Bridges between this class and model data.
   * @return The documents
   */
  protected abstract CaptureDocuments getDocuments();

  /**
   * @see oracle.imaging.thumbnail.AbstractThumbnailModel#getNumDocuments()
   */
  public synchronized int getNumDocuments() {
    // A zero entry means the count is not yet computed, and getNumItems fills it in later; for
    // example, three documents give [0,0,0] and a return of 3. Later calls return the list size
    // without re-reading getDocuments, so document changes must reach the counts through the add
    // and remove methods.
    if (pageCounters == null) {
      int numDocuments = 0;
      CaptureDocuments documents = getDocuments();
      if (documents != null) {
        numDocuments = documents.size();
      }
      pageCounters = new ArrayList<Integer>(numDocuments);
      // The loop direction has no effect, because every element added is the same zero.
      for (int i = numDocuments - 1; i >= 0; i--) {
        pageCounters.add(0);
      }
    }
    return pageCounters.size();
  }

  /**
   * Get the number of thumbnails for a given page.
   * @param page The page
   * @return The number of thumbnails
   */
  private int pageThumbCount(CaptureDocumentPage page) {
    int pageCount = 0;
    // A cached page contributes one thumbnail per cached filename, with a minimum of one; an
    // uncached page always counts as one. For example, a page with three cached filenames counts
    // 3.
    if (page.isCached()) {
      pageCount = page.getCachedFilenames().size();
      if (pageCount == 0) {
        pageCount = 1;
      }
    } else {
      pageCount = 1;
    }
    return pageCount;
  }

  /**
   * @see oracle.imaging.thumbnail.AbstractThumbnailModel#getNumItems()
   */
  @Override
  public synchronized int getNumItems(Integer docNum) {
    //check for a 0 count. This will happen whenever the model is being renewed
    //We don't have any to report, so count them up and store them for recall
    if (pageCounters.get(docNum) == 0) {
      // getNumDocuments must have run first so that pageCounters exists and has an entry for
      // docNum. A zero entry is recounted on every call, so a document with no pages is rescanned
      // each time; pages counting 3 and 1 store 4.
      int pageCount = 0;
      final CaptureDocuments documents = getDocuments();
      if (documents != null) {
        CaptureDocumentPages pages = documents.get(docNum).getPages();
        for (CaptureDocumentPage page : pages) {
          pageCount += pageThumbCount(page);
        }
      }
      pageCounters.set(docNum, pageCount);
    }
    return pageCounters.get(docNum);
  }

  /**
   * Set the thumbnail size.
   * @param thumbnailSize The thumbnail size
   */
  public void setThumbnailSize(ThumbnailSize thumbnailSize) {
    // Only stores the size; nothing here regenerates images, and getItemImage does not pass the
    // size to the manager.
    this.thumbSize = thumbnailSize;
  }

  /**
   * Get the thumbnail size.
   * @return The thumbnail size
   */
  public ThumbnailSize getThumbnailSize() {
    return thumbSize;
  }

  /**
   * Get thumbnail image.
   * @param id The identifier of the thumbnail image
   * @return The thumbnail image
   */
  @Override
  public BufferedImage getItemImage(Object id) {
    BufferedImage thumbnailImage = null;
    // TODO: Set appropriate thumbnail image size in model
    try {
      // The batch is taken from the first document's parent, and the manager is asked for the
      // image by that batch and the id's string form.
      oracle.oddc.client.data.CaptureBatch captureBatch = getDocuments().get(0).getParentBatch();
      thumbnailImage = thumbnailManager.getThumbnailImage(captureBatch, id.toString());
    } catch (IOException e) {
      CaptureStateManager.getErrorManager().logMessage(Level.WARNING,
                                                       ResourceManager.getString("MSG_ERR_READINGTHUMBNAIL"), e);
    }
    // A missing image or a read failure falls back to the placeholder.
    return (thumbnailImage != null) ? thumbnailImage : defaultThumbImage;
  }

  /**
   * Get the identifier for an item at a position.
   * @param docNum The document number
   * @param itemNum The item number
   * @return The item identifier
   */
  @Override
  public Object getItemID(Integer docNum, Integer itemNum) {
    // Walks the pages while keeping a running thumbnail total until the total covers the requested
    // item, then finds the item's one-based position within that page. For example, with pages
    // counting 1, 3 and 2 and itemNum 2: itemNum becomes 3, page 0 gives a total of 1, page 1
    // gives 4, so pageindex = 3 + 3 - 4 = 2.
    String itemID = null;
    CaptureDocumentPages pages = getDocuments().get(docNum).getPages();
    CaptureDocumentPage page = null;
    int i = 0;
    // Converting to one-based numbering lets the test pagecount < itemNum stop on the first page
    // whose running total reaches the item.
    itemNum += 1;
    page = pages.get(i);
    int pagecount = pageThumbCount(page);
    while (pagecount < itemNum) {
      i++;
      page = pages.get(i);
      pagecount += pageThumbCount(page);
    }
    int pageindex = 0;
    if (page.isCached()) {
      // itemNum minus the total before this page (pagecount - pageThumbCount) gives the one-based
      // position within the page; an uncached page has a single thumbnail, so it always uses 1.
      pageindex = itemNum + pageThumbCount(page) - pagecount;
    } else {
      pageindex = 1;
    }
    itemID = thumbnailManager.getThumbnailIdForPage(page, pageindex);
    return itemID;
  }

  /**
   * Returns true if the document page is valid for the model, false otherwise.
   * @param documentPage The document page
   * @return true if the document page is valid for the model, false otherwise
   */
  protected abstract boolean validPageForModel(CaptureDocumentPage documentPage);

  /**
   * Update thumbnail.
   * @param documentPage The document page
   * @param thumbnailID The thumbnail identifier
   */
  synchronized void updateThumbnail(final CaptureDocumentPage documentPage, final String thumbnailID) {
    // Pages that the subclass rejects are ignored, and no event fires for them.
    if (!validPageForModel(documentPage)) {
      return;
    }

    // The index lookups and the pageCounters change run later on the Swing event thread, after
    // this synchronized method has returned, so they are not under this object's lock.
    SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          final CaptureDocument doc = documentPage.getParentDocument();
          int docIndex = getDocuments().indexOf(doc);
          int pageIndex = doc.getPages().indexOf(documentPage);
          // An id with an underscore after its first character carries a one-based thumbnail
          // number after the underscore; that number minus one replaces the page's list position.
          // For example, "abc_3" gives pageIndex 2.
          int underscorePos = thumbnailID.indexOf('_');
          if (underscorePos > 0) {
            pageIndex = new Integer(thumbnailID.substring(underscorePos+1)) - 1;
          }
          int pageCount = pageCounters.get(docIndex);
          // An index below the current count means the thumbnail already exists and only its icon
          // changed. Otherwise the count grows to pageIndex+1 and the range from the old count to
          // pageIndex is announced as inserted; for example, a count of 4 with pageIndex 6 becomes
          // 7, with inserts 4..6.
          if (pageIndex < pageCount) {
            fireIconChanged(thumbnailID);
          } else {
            pageCounters.set(docIndex, pageIndex + 1);
            fireThumbnailsInserted(docIndex, pageCount, pageIndex);
          }
        }
      });
  }

  /**
   * Add pages.
   * @param newDocuments The new documents
   * @param newPages The new document pages
   */
  public void addPages(List<CaptureDocument> newDocuments, List<CaptureDocumentPage> newPages) {
    // An empty list returns with no events and no thumbnail work.
    if (newPages.size() == 0) {
      return;
    }
    // newPages is walked in runs of consecutive pages that share a parent document, and each run
    // becomes one insertion event. After the last page, one extra pass runs with lastPage true and
    // docPage null to flush the final run. Each run's pages are expected to be contiguous in their
    // document, because the insertion point comes from the run's first page only.
    CaptureDocument document = newPages.get(0).getParentDocument();
    int pagesToInsert = 0;
    int numPages = newPages.size();
    int pageIndex = 0;
    int insertionIndex = -1;
    boolean lastPage = false;
    while (true) {
      CaptureDocumentPage docPage = null;
      if (!lastPage) {
        docPage = newPages.get(pageIndex);
      }
      if (lastPage || document != docPage.getParentDocument()) {
        int docIndex = getDocuments().indexOf(document);
        // getDocuments must already contain the document. If the document is itself new, a zero
        // counter is inserted at its position and the document insertion fires before its
        // thumbnails.
        if (newDocuments.indexOf(document) > -1) {
          pageCounters.add(docIndex, 0);
          fireDocumentInserted(docIndex);
        }
        Integer oldValue = pageCounters.get(docIndex);
        pageCounters.set(docIndex, oldValue + pagesToInsert);
        // For example, a run of 3 pages whose first page sits at position 2 grows the count by 3
        // and fires inserts 2..4.
        fireThumbnailsInserted(docIndex, insertionIndex, insertionIndex + pagesToInsert - 1);
        pagesToInsert = 0;
        if (lastPage) {
          break;
        }
        document = docPage.getParentDocument();
        insertionIndex = -1;
      }
      if (insertionIndex == -1) {
        // Set only for the first page of each run; it is reset to -1 at each run boundary.
        insertionIndex = docPage.getParentDocument().getPages().indexOf(docPage);
      }
      pagesToInsert++;
      pageIndex++;
      if (pageIndex >= numPages) {
        lastPage = true;
      }
    }

    // TODO: Make thumbnailing async using daemon threads per batch
    for (CaptureDocumentPage page : newPages) {
      // Thumbnail generation is requested only after all counts and events are done.
      thumbnailManager.addPage(page);
    }
  }

  /**
   * Removes the given list of documents from the thumbnail view
   * @param docIndicies indicies of the documents to be removed
   */
  void removeDocuments(int[] docIndicies) {
    // Removing from the highest entry down keeps the lower positions valid, provided docIndicies
    // is in ascending order; listeners then receive the same array.
    for( int idx = docIndicies.length-1; idx >= 0; idx-- )
      pageCounters.remove(docIndicies[idx]);
    fireDocumentsRemoved(docIndicies);
  }

  /**
   * Removes the thumbnails at the given set of indicies.
   * @param thumbnails linear indicies of the thumbnails to remove, sorted in ascending order
   * @param documents indicies of the documents being removed
   */
  void removeThumbnails(int[] thumbnails, int[] documents) {
    //Build up an index cache that tells us in one lookup the starting thumbnail index of an arbitrary document
    int[] pageIndexes = new int[pageCounters.size()];
    // pageIndexes[d] becomes the linear index of document d's first thumbnail, and pageCount holds
    // the previous document's count when each entry is written. For example, counts [2,3,1] give
    // [0,2,5].
    int pageCount = 0;
    for( int idx = 0; idx < pageCounters.size(); idx++ ) {
      if( idx > 0 )
        pageIndexes[idx] = pageIndexes[idx-1]+pageCount;
      pageCount = pageCounters.get(idx);
    }

    //Now loop over the thumbnail indicies and grab contiguous runs of thumbnails that belong in the same document
    //and batch the removals to save time notifying listeners
    int firstIndex = -1;
    int lastIndex = -1;
    int prevDocument = -1;
    int document = pageIndexes.length-1;
    // Thumbnails are walked from highest to lowest, so removing a counter never shifts a document
    // still to be visited, and the document pointer only moves down.
    for( int idx = thumbnails.length-1; idx >= 0; idx-- ) {
      int thumbPos = thumbnails[idx];  //Grab the next item
      // Steps back until the document's start is at or below thumbPos, which is the document that
      // holds it.
      while( pageIndexes[document] > thumbPos && document >= 0 )
        document--;

      // A run is a descending stretch of consecutive indices within one document; lastIndex is its
      // highest index and firstIndex its current lowest.
      if( lastIndex == -1 ) {  //Initialize the various indicies for our next run of items
        lastIndex = thumbPos;
        firstIndex = thumbPos;
        prevDocument = document;
      } else if( firstIndex-1 == thumbPos && prevDocument == document ) {
        firstIndex = thumbPos;  //Next item in the same run
      } else {
        // Closing a run lowers the count by the run length and drops the counter of a document
        // left with none, then fires a document-relative removal. For example, with counts [2,3,1]
        // and starts [0,2,5], the run 3..4 in document 1 leaves a count of 1 and fires removed
        // 1..2.
        int newPageCount = pageCounters.get(prevDocument)-(lastIndex-firstIndex+1);
        if( newPageCount > 0 )
          pageCounters.set(prevDocument,newPageCount);
        else
          pageCounters.remove(prevDocument);
        firstIndex = firstIndex - pageIndexes[prevDocument];  //Transforms firstIndex and lastIndex
        lastIndex = lastIndex - pageIndexes[prevDocument];    //to document relative indicies
        fireThumbnailsRemoved(prevDocument,firstIndex,lastIndex);
        //Initialize the next run of thumbnails in our list
        firstIndex = thumbPos;
        lastIndex = thumbPos;
        prevDocument = document;
      }
    }

    // The last open run is flushed after the loop; thumbnails must be non-empty here so that
    // prevDocument is set.
    int newPageCount = pageCounters.get(prevDocument)-(lastIndex-firstIndex+1);
    if( newPageCount > 0 )
      pageCounters.set(prevDocument,newPageCount);
    else
      pageCounters.remove(prevDocument);
    firstIndex = firstIndex - pageIndexes[prevDocument];
    lastIndex = lastIndex - pageIndexes[prevDocument];
    fireThumbnailsRemoved(prevDocument,firstIndex,lastIndex);

    // Document removal events fire after all thumbnail events; the counters of emptied documents
    // were already dropped above.
    fireDocumentsRemoved(documents);
  }

  /**
   * Moves the set of thumbnail indicies into the document at the given index.
   * @param thumbnails the indicies of the thumbnails to move
   * @param toDocumentIndex the index of the destination document
   * @param documentThumbnailIndex the index of the destination document at which to insert the thumbnails
   * @param deleteDocIndicies indicies of the documents that will be deleted due to being emptied
   * @return a list of the new indicies of the thumbnails that were moved
   */
  public int[] moveThumbnails(int[] thumbnails, int toDocumentIndex, int documentThumbnailIndex, int[] deleteDocIndicies) {
    int[] newThumbnailIndicies = new int[thumbnails.length];
    if( thumbnails.length == 0 )
      return newThumbnailIndicies;

    // The destination document's linear range is computed before anything is removed.
    int firstIndex = toLinearIndex(toDocumentIndex,0);
    int lastIndex = firstIndex + pageCounters.get(toDocumentIndex) - 1;
    int linearThumbnailIndex = firstIndex + documentThumbnailIndex;

    //Decrement the index if the thumbnail we are moving has an index less than the location of the drop
    for( int idx = thumbnails.length-1; idx >= 0; idx-- ){
      // Each moved thumbnail that is already in the destination and before the drop point shifts
      // the drop point down by one, because it is removed first. For example, with a range of
      // 5..9, a drop at 3 (linear 8) and moves of 6 and 7, the index becomes 1.
      if( thumbnails[idx] >= firstIndex && thumbnails[idx] <= lastIndex && thumbnails[idx] < linearThumbnailIndex )
        documentThumbnailIndex--;
    }

    // Removal updates the counts and fires its events before the insertion.
    removeThumbnails(thumbnails,deleteDocIndicies);

    // Each deleted document before the destination lowers the destination index by one;
    // deleteDocIndicies must name the documents that this removal empties.
    for( int idx = deleteDocIndicies.length-1; idx >= 0; idx-- ) {
      if( deleteDocIndicies[idx] < toDocumentIndex )
        toDocumentIndex--;
    }

    Integer oldValue = pageCounters.get(toDocumentIndex);
    // The moved thumbnails are inserted as one contiguous block at the adjusted position.
    pageCounters.set(toDocumentIndex, oldValue + thumbnails.length);
    fireThumbnailsInserted(toDocumentIndex, documentThumbnailIndex, documentThumbnailIndex + thumbnails.length - 1);

    // Recomputed after the counts change, so the returned indices are consecutive from the new
    // position.
    linearThumbnailIndex = toLinearIndex(toDocumentIndex,documentThumbnailIndex);
    for( int idx = 0; idx < newThumbnailIndicies.length; idx++ ) {
      newThumbnailIndicies[idx] = linearThumbnailIndex++;
    }

    return newThumbnailIndicies;
  }

  /**
   * Copies the set of thumbnail indicies into the document at the given index
   * @param thumbnails the linear indicies of the thumbnails to copy
   * @param toDocumentIndex the index of the destination document
   * @param documentThumbnailIndex the index in the destination document where the thumbnails should be copied to
   * @return a list of the new linear indicies of the thumbnails that were copied
   */
  public int[] copyThumbnails(int[] thumbnails, int toDocumentIndex, int documentThumbnailIndex) {
    int[] newThumbnailIndicies = new int[thumbnails.length];
    if( thumbnails.length == 0 )
      return newThumbnailIndicies;

    int firstIndex = toLinearIndex(toDocumentIndex,0);
    int lastIndex = firstIndex + pageCounters.get(toDocumentIndex) - 1;
    int linearThumbnailIndex = firstIndex + documentThumbnailIndex;

    // Nothing is removed: the destination count grows by the number of thumbnails, and the source
    // indices are used only for their length.
    Integer oldValue = pageCounters.get(toDocumentIndex);
    pageCounters.set(toDocumentIndex, oldValue + thumbnails.length);
    fireThumbnailsInserted(toDocumentIndex, documentThumbnailIndex, documentThumbnailIndex + thumbnails.length - 1);

    // For example, with counts [2,3], copying 2 into document 1 at position 1 returns 3 and 4.
    linearThumbnailIndex = toLinearIndex(toDocumentIndex,documentThumbnailIndex);
    for( int idx = 0; idx < newThumbnailIndicies.length; idx++ ) {
      newThumbnailIndicies[idx] = linearThumbnailIndex++;
    }

    return newThumbnailIndicies;
  }

  /**
   * Moves the given set of thumbnail indicies into a newly inserted document.
   * @param thumbnails the linear indicies of the thumbnails to move
   * @param newDocumentIndex the index at which to insert the new document
   * @return the linear indicies of the thumbnails that were moved
   */
  public int[] moveThumbnailsToNewDocument(int[] thumbnails, int newDocumentIndex) {
    // The new document starts empty, so the existing linear indices in thumbnails stay valid for
    // the move that follows, which drops at position 0 and deletes the documents it empties.
    pageCounters.add(newDocumentIndex,0);
    fireDocumentInserted(newDocumentIndex);

    List<Integer> emptied = new ArrayList<Integer>();
    int start = 0;
    for( int doc = 0; doc < pageCounters.size(); doc++ ) {
      int count = pageCounters.get(doc);
      int moved = 0;
      for( int thumb : thumbnails ) {
        if( thumb >= start && thumb < start + count )
          moved++;
      }
      if( count > 0 && moved == count )
        emptied.add(doc);
      start += count;
    }
    int[] deleteDocIndicies = new int[emptied.size()];
    for( int idx = 0; idx < deleteDocIndicies.length; idx++ )
      deleteDocIndicies[idx] = emptied.get(idx);

    return moveThumbnails(thumbnails, newDocumentIndex, 0, deleteDocIndicies);
  }

  /**
   * Takes an index relative to a document and returns a linear index to the thumbnails
   * @param documentIndex the index of the document
   * @param documentThumbnailIndex the index of the thumbnail within the given document
   * @return the linear index
   */
  public int toLinearIndex(int documentIndex, int documentThumbnailIndex) {
    // Sums the counts of all earlier documents, so each call costs time proportional to
    // documentIndex; for example, counts [2,3,1] with (2,0) give 5.
    int linearIndex = 0;
    for( int idx = 0; idx < documentIndex; idx++ ) {
      linearIndex += pageCounters.get(idx);
    }
    linearIndex += documentThumbnailIndex;
    return linearIndex;
  }
}
