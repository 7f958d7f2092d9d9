/*
 * Persists captured pages on a background thread while imaging keeps adding them. addDocumentPage
 * queues a page and tells listeners the running count. The thread from startMonitoring polls the
 * queue and, for each page, persists the parent document if it is still new, then the batch item
 * matching the page's image filename key, then the page itself. Any persistence failure aborts the
 * manager, which ends the thread and rejects later pages. stopMonitoringAndWait lets the thread
 * drain the queue and waits for it.
 */
package oracle.oddc.client;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.CaptureItem;
import oracle.oddc.client.listener.DocumentCreationListener;
import oracle.oddc.client.services.BatchLockException;
import oracle.oddc.client.services.CaptureException;

/**
 * Class that performs the actual creation of CaptureDocuments on the server
 * asynchronously to document imaging.
 */
public class DocumentCreationManager 
{
	/**
	 * Set only by the creation thread and never cleared in this class, so one failure rejects
	 * every later page.
	 */
	private boolean creationAborted;
	private Thread creationThread;

	/**
	 * Counts every page accepted since construction, not pages still waiting. After three adds,
	 * listeners receive 3 even if two of those pages are already persisted.
	 */
	private int itemCount = 0;
	/**
	 * Keeps the creation thread polling while true. After it turns false, the thread still empties
	 * the queue before it finishes.
	 */
	private volatile boolean monitoring;
	private ConcurrentLinkedQueue<CaptureDocumentPage> documentPageQueue = new ConcurrentLinkedQueue<CaptureDocumentPage>();

	protected ArrayList<DocumentCreationListener> listeners;


	/**
	 * Creates and initializes a new instance of <CODE>DocumentCreationManager</CODE>.
	 */
	public DocumentCreationManager()
	{
		monitoring = false;
		creationAborted = false;	
		listeners = new ArrayList<DocumentCreationListener>();
	}
	


	/**
	 * Add a document creation listener.  Register a listener if an entity has an interest in being notified
	 * of actions performed by this manager class.
	 * 
	 * @param listener A specific listener.
	 */
	public void addDocumentCreationListener(DocumentCreationListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Adds a new CaptureDocumentPage that will be added to the queue, awaiting creation.  If the creation manager is
	 * in an aborted state then the item will not be added and this method will return false.
	 * 
	 * @param documentPage The new document page to add.
	 * 
	 * @return Returns <CODE>true</CODE> if the document page is successfully added to the queue or <CODE>false</CODE>
	 *         if the manager is in an aborted state and the page could not be added for processing.
	 */
	public boolean addDocumentPage(CaptureDocumentPage documentPage)
	{
		if (!creationAborted)
		{
			// The queue is thread-safe, so the page is added directly.
			documentPageQueue.add(documentPage);
	
			// The listener should also be notified that more items are available for creation.
			itemCount++;
			fireItemAvailableForCreation(itemCount);
		}
	
		return !creationAborted;
	}

	/**
	 * Each fire method calls the registered listeners in registration order. Events raised from
	 * the creation thread run on that thread, not on the caller's.
	 */
	protected void fireDocumentCreationAborted(Exception ex)
	{
	   for (DocumentCreationListener listener : listeners)
	   { listener.documentCreationAborted(ex); }
	}

	protected void fireDocumentCreated(CaptureDocument document)
	{
	   for (DocumentCreationListener listener : listeners)
	   { listener.documentCreated(document); }
	}

	protected void fireDocumentItemCreated(CaptureItem item)
	{
	   for (DocumentCreationListener listener : listeners)
	   { listener.documentItemCreated(item); }	
	}

	protected void fireDocumentItemCreating(CaptureItem item)
	{
	   for (DocumentCreationListener listener : listeners)
	   { listener.documentItemCreating(item); }	}

	protected void fireDocumentsCreationComplete()
	{
	   for (DocumentCreationListener listener : listeners)
	   { listener.documentsCreationComplete(); }	}

	protected void fireDocumentsCreationStarted()
	{
	   for (DocumentCreationListener listener : listeners)
	   { listener.documentsCreationStarted(); }
	}
	
	protected void fireItemAvailableForCreation(int itemsAvailable)
	{
	   for (DocumentCreationListener listener : listeners)
	   { listener.documentItemAvailableForCreation(itemsAvailable); }
	}

	/**
	 * Indicates whether this manager should continue to process items for creation or not.
	 *
	 * @return The indication if creation has aborted or not.  Returns <CODE>true</CODE> if creation has aborted,
	 * <CODE>false</CODE> if processing should continue.
	 */
	public boolean isCreationAborted()
	{
		return creationAborted;
	}

	/**
	 * Remove a document creation listener.
	 * 
	 * @param listener A specific listener.
	 */
	public void removeDocumentCreationListener(DocumentCreationListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Fire off the thread and startup the actual creation process.
	 */
	public void startMonitoring()
	{
		monitoring = true;
		
		// We're monitoring the document creation queue.
		this.creationThread = new Thread("DocumentCreationThread")
		{
			public void run()
			{
				Exception abortException = null;
				boolean firstItem = true;
	
				// As long as we're still monitoring items or items are in the queue we'll keep running.
				while (monitoring || !documentPageQueue.isEmpty())
				{
					// Each pass takes at most one page and then sleeps 500 ms, so ten queued pages
					// take at least about five seconds to work through.
					CaptureDocumentPage page = documentPageQueue.poll();
					if (page != null)
					{
						// Indicate through the event model that document creation has started.
						if (firstItem)
						{
							firstItem = false;
							// The started event fires on the first page actually polled. If no
							// page ever arrives, only the completion event fires.
							fireDocumentsCreationStarted();
						}
	
						// Get the page's base document so we can check if we need to create it first.
						CaptureDocument document = page.getParentDocument();
						// Checked for every page, so the document is persisted only while it still
						// reports itself as new.
						if (document.isNewDocument())
						{
							// We can persist this document.
							try
							{
								document.persist();
	
								// Now indicate through the event model that the document has been created.
								fireDocumentCreated(document);
							}
							// We catch an exception and immediately abort.
							catch (BatchLockException ex) { creationAborted = true; abortException = ex; }
							catch (CaptureException ex) { creationAborted = true; abortException = ex; }
						}
	
						// Now that the document has been created we can create the factored document item for this page.
						if (!creationAborted)
						{
							// The item is looked up in the parent batch's items by the page's
							// image filename key. The item is stored before the page that refers
							// to it.
							String imageFilenameKey = page.getImageFilenameKey();
							CaptureItem item = 
							   document.getParentBatch().getItems().get(imageFilenameKey);
	
							// We can persist this document item that belongs to this page.
							// Indicate through the event model that persisting on the item has started.
							fireDocumentItemCreating(item);
							try 
							{
								// Now persist that item and when that's complete indicate through the 
								// event model that the item has been created.
								item.persist();
								fireDocumentItemCreated(item);
							}
							// We catch an exception and immediately abort.
							catch (BatchLockException ex) { creationAborted = true; abortException = ex; }	
							catch (CaptureException ex) { creationAborted = true; abortException = ex; }
						}
	
						// Lastly if we successfully created the item we can now create the page.
						if (!creationAborted)
						{
							try { page.persist(); }
							// We catch an exception and immediately abort.
							catch (CaptureException ex) { creationAborted = true; abortException = ex; }
						}
					}
	
					// An abort ends the thread at once: pages still queued are left unprocessed,
					// and documentsCreationComplete never fires.
					if (creationAborted)
					{
						// Something happened in the last iteration to cause the manager to be aborted so
						// throw the creation aborted event before we exit.
						abortException.printStackTrace();
						fireDocumentCreationAborted(abortException);
						return;
					}
					else
					{
						// An interrupt only cuts the pause short; the loop condition alone decides
						// when the thread stops.
						try { sleep(500); }
						catch (InterruptedException ex) { /* ignored */ }
					}
				}
	
				// We're done monitoring now so throw the completion event. 
				fireDocumentsCreationComplete();
			}
		};
		
		// Start the document creation thread.
		this.creationThread.start();
	}

	/**
	 * Tells the manager to finish its processing of items in the queue and then stop.
	 */
	public void stopMonitoringAndWait()
	{
		// Must follow startMonitoring, which creates the thread joined here. Clearing the flag
		// lets the loop exit once the queue is empty, and join then blocks until the completion or
		// abort event has fired.
		monitoring = false;
		try { creationThread.join(); }
		catch (InterruptedException ex) { /* ignored */ }
	}


}
