/*
 * Runs a scan or file import into a capture batch in one of four modes: create a batch, append to
 * a document, insert before a page, or replace a page. Each public entry method stores the target
 * batch, document, page and operation in shared fields, calls initializeCapture, runs a subclass
 * settings hook on the Swing event thread, and then starts a worker thread. The worker starts the
 * subclass-built ImageCaptureThread and joins it. It then turns the collected pages into documents
 * or attachments, or relinks one page reference. Inside ImageCaptureThread, a listener handed to
 * process receives per-image callbacks and handles separator and blank-page removal, document
 * breaks and item metadata, and notifies the client extension and the registered
 * BatchBuilderListeners. All state lives in instance fields shared by the caller, the event thread
 * and the workers, so two overlapping captures on one builder would overwrite each other's
 * targets.
 */
package oracle.oddc.client.batchbuilder;

import ice.core.ImageCaptureEngine;
import ice.core.ImageCaptureEvent;
import ice.core.ImageCaptureListener;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import oracle.oddc.client.CaptureStateManager;
import oracle.oddc.client.ResourceManager;
import oracle.oddc.client.ScanProgressGlassPane;
import oracle.oddc.client.data.CaptureAttachment;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.CaptureField;
import oracle.oddc.client.data.CaptureFields;
import oracle.oddc.client.data.CaptureItem;
import oracle.oddc.client.data.CaptureWorkspace;
import oracle.oddc.client.data.CaptureWorkspaces;
import oracle.oddc.client.data.ClientProfile;
import oracle.oddc.client.data.DocumentType;
import oracle.oddc.client.data.FieldDefinition;
import oracle.oddc.client.data.FieldDefinitions;
import oracle.oddc.client.services.BatchLockException;
import oracle.oddc.client.services.CaptureException;
import oracle.oddc.client.urlaccess.ParameterConstants;
import oracle.oddc.client.util.ArrayUtils;
import oracle.oddc.clientextension.AttachmentCreatedEvent;
import oracle.oddc.clientextension.BatchScanEvent;
import oracle.oddc.clientextension.PageCreatedEvent;

/**
 * Subclasses supply initializeCapture, getOperation, createImageCaptureThread and the nested
 * process method; the entry methods are final, and subclasses shape a capture through the
 * protected hooks and factories.
 */
public abstract class AbstractBatchBuilder {
  protected  CaptureBatch          currentBatch;
  protected  CaptureDocument       currentDocument;
  protected  CaptureDocumentPage   currentDocumentPage;
  protected  DocumentType          documentType;
  protected  Component             guiParent;

  /**
   * Set by each entry method and read by the capture listener to choose file naming and page
   * placement; replacePage switches it to ReplaceCurrentReference when the user picks only the
   * selected reference.
   */
  protected  CaptureOperation      captureOperation;  //Create, Append, Insert, Replace or ReplaceCurrentReference

  /**
   * When positive, preCaptureImage asks for a logical break once the current document already
   * holds this many pages; separator detection only runs when it is -1.
   */
  protected  int                   pagesPerDoc;
  /**
   * Starts at -1; initReplacePageSettings sets it to 1, and in this class it is only exposed
   * through getPagesToScan.
   */
  protected  int                   pagesToScan = -1;
  protected  ClientProfile         clientProfile;
  /**
   * Overlay installed on the root pane of guiParent by showGlassPane; the worker threads switch
   * its processing state and text after the scan.
   */
  protected  ScanProgressGlassPane glassPane;
  
  /**
   * Written on the event thread inside invokeAndWait and read back on the calling thread; each
   * entry method resets it to false first, so an interrupted wait or a throwing hook leaves it
   * false and no thread starts.
   */
  protected boolean success;
  /**
   * True replaces the image file for every page that references it; false gives only the selected
   * page a newly captured item.
   */
  protected boolean replaceAll;
  /**
   * Image files smaller than this many bytes are treated as separator sheets; a value of zero or
   * less turns separator detection off.
   */
  protected long separatorByteThreshold;
  /**
   * When non-null, createDocumentLocally creates attachments of this document instead of batch
   * documents.
   */
  protected CaptureDocument attachmentParent;
  /**
   * Passed to the client extension in PreBatchScan and replaced by whatever the extension leaves
   * in the event.
   */
  protected boolean allowConfiguration;

  
  /**
   * Notified in registration order by the fire methods; InsertionThread adds a temporary listener
   * here for the length of one capture.
   */
  protected ArrayList<BatchBuilderListener>builderListeners = new ArrayList<BatchBuilderListener>();
  
  /**
   * A new builder defaults to the Create operation until an entry method sets another one.
   */
  public AbstractBatchBuilder() {
	
	this.captureOperation  = CaptureOperation.Create;
    this.glassPane = new ScanProgressGlassPane();
  }

  /**
   * Called by every entry method on the calling thread, after the target fields are set and before
   * the settings hook runs on the event thread.
   */
  abstract protected void initializeCapture() throws
                                                                BatchBuilderException ;
  
  /**
   * No duplicate check, so a listener added twice is notified twice.
   */
  public void addBatchBuilderListener(BatchBuilderListener listener) {
    this.builderListeners.add(listener);
  }

   /**
    * Called last by both worker threads, after document creation or replacement; the default does
    * nothing.
    */
   protected void batchCompleted() {      
    
  }

  /*
   * Appends to (doesn't edit the existing pages).
   */
  public final Thread appendToBatch( 
                              CaptureBatch     batch, 
                              CaptureDocument  currentDocument)
    throws
      BatchBuilderException
  {
    this.currentBatch      = batch;
    this.clientProfile     = batch.getClientProfile();
    this.currentDocument   = currentDocument;
    // With no reference page, captured pages are added at the end of currentDocument and new
    // documents follow it.
    this.currentDocumentPage = null;
    captureOperation  = CaptureOperation.Append;
    initializeCapture();
    success = false;
    // invokeAndWait blocks until the hook has run on the event thread, so these entry methods must
    // be called from another thread. Interruption or a hook exception is only printed, which
    // leaves success false.
    try {
      SwingUtilities.invokeAndWait(
        new Runnable() {
            public void run() {
              success = initAppendToBatchSettings();
            }
        });
    } catch (InterruptedException e) {
        e.printStackTrace();
    } catch (InvocationTargetException e) {
        e.printStackTrace();
    }
    if (success) {
      try {
         // New image file names come from getItemFilename with this id, so numbering continues
         // from the batch's next free id; any failure here or while starting the thread is wrapped
         // in a BatchBuilderException.
         int nextItemId = batch.getNextAvailableItemId();
         return internalInsertIntoBatch(null, nextItemId);
      } catch (Exception e) {
         throw new BatchBuilderException(e);
      }
    } else {
      // Null tells the caller that the settings hook declined and nothing was started.
      return null;
    }
         
  }
  /*
   * Creates a new batch and returns a Thread that can be used to track the progress of the 
   * batch creation. 
   */
  public final Thread createBatch(ClientProfile clientProfile)
    throws BatchBuilderException
  {
    captureOperation = CaptureOperation.Create;
    this.clientProfile = clientProfile;
    initializeCapture();
    success = false;
    try {
      SwingUtilities.invokeAndWait(
        new Runnable() {
          public void run() {
            success = initCreateBatchSettings();           
          }
        });
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    if (this.success) {
      // The batch is registered only after the hook succeeds, so a cancelled setup adds no batch.
      this.currentBatch = createCaptureBatchObject();        
      // A fresh batch numbers its items from 1.
      return internalInsertIntoBatch(null, 1);
    } else {
      return null;
    }
    
  }
  
  protected void configureDriver() {
    //do nothing
  }
  
  /**
   * Adds a batch for the stored profile through CaptureStateManager and clears the current
   * document and page, so the first kept image starts a new document.
   */
  private CaptureBatch createCaptureBatchObject() throws BatchBuilderException {
    CaptureBatch newBatch = null;
    try {
      newBatch = CaptureStateManager.getBatches().add(this.clientProfile);
      this.currentDocument  = null;
      this.currentDocumentPage = null;
      return newBatch;
    } catch (Exception ex) {
      throw new BatchBuilderException("Error creating batch", ex);
    }    
  }
  
  
  protected void fireDocumentCreatedLocally(CaptureDocument document) {
    // The fire methods iterate the live list; a listener that adds or removes listeners during a
    // callback changes the list while it is being iterated.
    Iterator<BatchBuilderListener> it = this.builderListeners.iterator();
    while (it.hasNext()) {
      it.next().documentCreatedLocally(document);
    }
  }
  
  protected void fireDocumentPageCreatedLocally(CaptureDocumentPage documentPage) {
    Iterator<BatchBuilderListener> it = this.builderListeners.iterator();
    while (it.hasNext()) {
      it.next().documentPageCreatedLocally(documentPage);
    }    
  }
  
  /**
   * The client extension hears about the page before local listeners do; InsertionThread relies on
   * the local event to collect the pages it will create.
   */
  private void documentPageCreated(CaptureDocumentPage page) {
    if (CaptureStateManager.getClientExtension() != null) {
      PageCreatedEvent event = new PageCreatedEvent(page);
      CaptureStateManager.getClientExtension().PageCreated(event);
    }
    fireDocumentPageCreatedLocally(page);
  }
  
  /**
   * Receives the 1-based page counter before captureImage advances it.
   */
  protected void fireImageCaptured(int imageIndex) {
    Iterator<BatchBuilderListener> it = this.builderListeners.iterator();
    while (it.hasNext()) {
      it.next().imageCaptured(imageIndex);
    }    
  }
  
  protected void fireImageCaptureEnded(int totalImages) {
    Iterator<BatchBuilderListener> it = this.builderListeners.iterator();
    while (it.hasNext()) {
      it.next().imageCaptureEnded(totalImages);
    }    
  }
  
  protected void fireImageCaptureStarted() {
    Iterator<BatchBuilderListener> it = this.builderListeners.iterator();
    while (it.hasNext()) {
      it.next().imageCaptureStarted();
    }    
  }
  
  public CaptureOperation getCaptureOperation() {
    return captureOperation;
  }
  
  public CaptureBatch getCurrentBatch() {
    return currentBatch;
  }
  
  public CaptureDocument getCurrentDocument() {
    return currentDocument;
  }
  
  public CaptureDocumentPage getCurrentDocumentPage() {
    return currentDocumentPage;
  }
  
  public Component getGuiParent() {
    return guiParent;
  }
  
  /**
   * Returns the nearest enclosing Frame of guiParent, or null when no parent is set or the parent
   * is not inside a Frame.
   */
  public Frame getGuiParentFrame() {
    Frame parentFrame = null;
                if (guiParent != null)  {
                    parentFrame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class,
                                                                           guiParent);
                }
    return parentFrame;
  }

  abstract protected String getOperation();
  
  public int getPagesToScan() {
    return pagesToScan;
  }
  
  public int getPagesPerDoc() {
    return pagesPerDoc;
  }
  
  public ClientProfile getClientProfile() {
    return clientProfile;
  }
  
  /**
   * The settings hooks run on the event thread; returning false makes the entry method return null
   * without starting a thread.
   */
  protected boolean initAppendToBatchSettings() {
    return true;
  }
  protected boolean initCreateBatchSettings() {
    return true;
  }
  protected boolean initInsertIntoBatchSettings() {
    return true;    
  }
  /**
   * A replace captures exactly one image.
   */
  protected boolean initReplacePageSettings() {
    setPagesToScan(1);
    return true;    
  }
  /*
   * Inserts a new page before the given page and returns a Thread that can be used
   * to track the progress of the batch insertion
   */
  public final Thread insertIntoBatch(CaptureBatch batch, CaptureDocumentPage page)
    throws BatchBuilderException
  {
    this.currentBatch = batch;
    this.clientProfile = batch.getClientProfile();
    // The new pages go into the reference page's own document, in front of that page.
    this.currentDocument = page.getParentDocument();
    this.currentDocumentPage = page;
    captureOperation  = CaptureOperation.Insert;
    initializeCapture();
    success = false;
    try {
      SwingUtilities.invokeAndWait(
        new Runnable() {
          public void run() {
            success = initInsertIntoBatchSettings();
          }
        });
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    if (success) {
      try {
            int nextItemId = batch.getNextAvailableItemId();
            return internalInsertIntoBatch(page, nextItemId);
         } catch (Exception e) {
            throw new BatchBuilderException(e);
         }
      }
    else {
      return null;
    }
         
  }
  /**
   * Returns null when no batch is set; otherwise the thread is returned already started. The local
   * success shadows the field of the same name.
   */
  private Thread internalInsertIntoBatch(CaptureDocumentPage pageToInsertBefore, int nextItemId) 
    throws BatchBuilderException
  {    
  
  Thread insertionThread = null;
  boolean success;
    if (this.currentBatch == null) {
      success = false;
    } else {
      success = true;
    }
    if (success) {
             
      insertionThread = createInsertionThread(pageToInsertBefore, nextItemId);
      insertionThread.start();
    }          
    return insertionThread;
  }
  
  /**
   * Overridable factory that returns an unstarted thread; replacePage also uses it for the
   * ReplaceCurrentReference path.
   */
  protected Thread createInsertionThread(CaptureDocumentPage pageToInsertBefore, int nextItemId) {
    return new InsertionThread(pageToInsertBefore, nextItemId);   
  }
  
  public void removeBatchBuilderListener(BatchBuilderListener listener) {
    this.builderListeners.remove(listener);
  }
  
  /*
   * Replaces the selected image, either in all references or only in the selected one
   */
  
  public final Thread replacePage(CaptureBatch batch, CaptureDocumentPage page) throws BatchBuilderException {
    
    this.currentBatch = batch;
    this.clientProfile = batch.getClientProfile();
    this.currentDocument = page.getParentDocument();
    this.currentDocumentPage = page;
    captureOperation  = CaptureOperation.Replace;
    initializeCapture();
    // Defaults to true so that a page whose image has a single reference takes the in-place
    // replace path.
    replaceAll = true;
    success = false;
    try {
      SwingUtilities.invokeAndWait(
        new Runnable() {
          public void run() {           
           success = initReplacePageSettings();
                        if (success) {
                            // The item is looked up by the page's image file key; a count above 1
                            // means other pages share the same image file.
                            int refrenceCount =
                                currentBatch.getItems().get(page.getImageFilenameKey()).getReferenceCount();
                            if (refrenceCount > 1) {
                                //Custom button text
                                Object[] buttons =
                                { ResourceManager.getString("BTN_ALL"), ResourceManager.getString("BTN_SELECTED"),
                                  ResourceManager.getString("BTN_CANCEL") };
                                // Button indexes are 0 for all, 1 for selected and 2 for cancel.
                                // The message receives the number of other references, for example
                                // 2 when three pages share the item.
                                int selection =
                                    JOptionPane.showOptionDialog(guiParent,
                                                                 ResourceManager.getFormattedString("MSG_PROMPTREPLACEPAGE3",
                                                                                                    refrenceCount -
                                                                                                    1), ResourceManager.getString("MSG_PROMPTREPLACEPAGE1"),
                                                                                                        JOptionPane.DEFAULT_OPTION,
                                                                 JOptionPane.QUESTION_MESSAGE,
                                                                 null,
                                                                 buttons, buttons[2]);
                                // Cancel and closing the dialog abort. Only index 0 keeps
                                // replaceAll true, so choosing Selected (1) sets it to false.
                                success = (selection != 2 && selection != JOptionPane.CLOSED_OPTION);
                                replaceAll = selection == 0;
                            } else {
                                // With a single reference the user only confirms or declines the
                                // replacement.
                                success =
                                        JOptionPane.showConfirmDialog(guiParent, ResourceManager.getString("MSG_PROMPTREPLACEPAGE2"),
                                                                      ResourceManager.getString("MSG_PROMPTREPLACEPAGE1"),
                          JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) ==
                        JOptionPane.YES_OPTION;
                }
            }
          }
        });
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    if (success) {
      Thread replacePageThread = null;
      // Replace-all overwrites the shared item's file in place through ReplacePageThread.
      // Selected-only captures into a new item through InsertionThread, which then relinks just
      // this page.
      if (replaceAll) {
         replacePageThread = createReplacePageThread(page);
      } else {
         captureOperation = CaptureOperation.ReplaceCurrentReference;
         try {
            replacePageThread = createInsertionThread(page, batch.getNextAvailableItemId());
        } catch (Exception e) {
            throw new BatchBuilderException(e);
        }
      }
      // Unlike insert and append, which start their thread in internalInsertIntoBatch, this path
      // starts the thread itself.
      replacePageThread.start();
      return replacePageThread;
    } else {
      return null;
    }
    
  }

  protected Thread createReplacePageThread(CaptureDocumentPage page) {
    return new ReplacePageThread(page);
  }
  protected void setCurrentDocument(CaptureDocument currentDocument) {
    this.currentDocument = currentDocument;
  }

  protected void setCurrentDocumentPage(CaptureDocumentPage currentDocumentPage) {
    this.currentDocumentPage = currentDocumentPage;
  }
  
  
  public  void setGuiParent(Component guiParent)  {
    this.guiParent = guiParent;
  }
  
  public void setPagesPerDoc(int pagesPerDoc) {
    this.pagesPerDoc = pagesPerDoc;
  }
  
  public void setPagesToScan(int pagesToScan) {
    this.pagesToScan = pagesToScan;
  }
  
 protected void setClientProfile(ClientProfile clientProfile) {
    this.clientProfile = clientProfile;
  }
  
 public void setDocumentType(DocumentType documentType) {
    this.documentType = documentType;
  }

  public DocumentType getDocumentType() {
    return documentType;
  }
  
  /**
   * When true, captureImage and postCaptureImage write the listener's own logicalBreak back onto
   * the event before the client extension sees it.
   */
  protected boolean isIgnoreLogicalBreak() {
    return false;
  }
  
  /**
   * Must be called off the event thread because it uses invokeAndWait. Showing installs glassPane
   * on the root pane of guiParent; hiding makes whatever glass pane the root pane holds invisible.
   */
  public void showGlassPane(boolean show) {
    
    try {
        SwingUtilities.invokeAndWait(
          new Runnable() {
            public void run() {
            JRootPane rootPane = SwingUtilities.getRootPane(guiParent);
            if (show) {
              rootPane.setGlassPane(glassPane);
              rootPane.getGlassPane().setVisible(true);
            } else {
              rootPane.getGlassPane().setVisible(false);
            }
          }
        });
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    
  }

   /**
    * The client-wide setting wins; zero falls back to the profile. For example, a setting of 0
    * with a profile value of 2000 yields 2000. A result of zero or less disables blank-page
    * removal.
    */
   protected long getBlankPageByteThreshold() {
        long threshold = CaptureStateManager.getClientSettings().getBlankByteThreshold();
        if (threshold == 0) {
            threshold = clientProfile.getBlankByteThreshold();
        }
        return threshold;
    }

    protected long getSeparatorByteThreshold() {
        return separatorByteThreshold;
    }

    /**
     * The int is widened to long for the byte comparison in postCaptureImage.
     */
    protected void setSeparatorByteThreshold(int separatorByteThreshold) {
        this.separatorByteThreshold = separatorByteThreshold;
    }

 
  /**
   * The default only shows a warning on the event thread; any failure of invokeAndWait, including
   * an exception thrown by the dialog code, is wrapped in a BatchBuilderException.
   */
  public void configureInput(ClientProfile clientProfile) throws BatchBuilderException {
    //Default implementation only reports that the input is not configurable.
    this.clientProfile = clientProfile;     
    try {
        SwingUtilities.invokeAndWait(
          new Runnable() {
            public void run() {
              final String message = "Not configurable";
              CaptureStateManager.getErrorManager().showMessage(getGuiParent(), 
                                                                  Level.WARNING, 
                                                                  message, message, false);
            }
          });
    } catch (Exception e) {
        throw new BatchBuilderException(e);
    }
  }
  
  protected void setAttachmentParent(CaptureDocument attachmentParent) {
    this.attachmentParent = attachmentParent;
  }
  public CaptureDocument getAttachmentParent() {
    return attachmentParent;
  }

  public void setAllowConfiguration(boolean allowConfiguration) {
    this.allowConfiguration = allowConfiguration;
  }

  public boolean isAllowConfiguration() {
    return allowConfiguration;
  } 

  
  /**
   * Passes -1 as the item id because the Replace path writes into the existing item's file and
   * never reads or advances the id. It creates no documents afterward because the page already
   * exists.
   */
  private class ReplacePageThread extends Thread {
    private CaptureDocumentPage page;
    ReplacePageThread(CaptureDocumentPage page) {
      super("ReplacePageThread");
      this.page = page;
    }
    public void run() {
      ImageCaptureThread imageCaptureThread = 
          createImageCaptureThread(this.page, -1);
     //Wait for scan to complete before returning.
      imageCaptureThread.start();
      try {
        imageCaptureThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      glassPane.setProcessing(false);
      batchCompleted();
    }
  }
  /**
   * Collects the pages produced by one capture and then creates them on the batch in a single
   * call, or relinks one reference.
   */
  private class InsertionThread extends Thread {
    private CaptureDocumentPage pageToInsertBefore;
    private int nextItemId;
    InsertionThread(CaptureDocumentPage pageToInsertBefore, int nextItemId) {
      super("InsertionThread");
      this.pageToInsertBefore = pageToInsertBefore;
      this.nextItemId = nextItemId;
    }
    public void run() {
      
      final List<CaptureDocumentPage> newPages = new ArrayList<CaptureDocumentPage>();
      // The temporary listener records the pages in the order documentPageCreated reports them;
      // pages held back as possible separators and later removed are never recorded.
      BatchBuilderListener listener = new BatchBuilderAdapter(){
        public void imageCaptureStarted() {
          //no op
        }
        public  void documentPageCreatedLocally(CaptureDocumentPage documentPage) {
          newPages.add(documentPage);
        }
      };
      addBatchBuilderListener(listener);
      ImageCaptureThread imageCaptureThread = 
          createImageCaptureThread(this.pageToInsertBefore, this.nextItemId);
      //Wait for scan to complete before returning.
      imageCaptureThread.start();
      try {
        imageCaptureThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      // After the scan, the overlay shows the document-creation text while the pages are created.
      glassPane.setProcessing(true);
      glassPane.setText(ResourceManager.getString("TXT_CREATINGDOCUMENTS"));
      // Only the first collected page is used to relink the selected reference.
      if (captureOperation == CaptureOperation.ReplaceCurrentReference) {
        if (!newPages.isEmpty()) {
          updateLinkedItemToDocumentPage(newPages.get(0));
        }
      } else {
        createDocuments(newPages);
      }
      removeBatchBuilderListener(listener);
      
      glassPane.setProcessing(false);
      batchCompleted();
    }
  }

  /**
   * Lets a caller tell an in-place replace thread apart from the other threads these entry methods
   * return.
   */
  public boolean isReplaceThread(Thread t) {
    return (t instanceof ReplacePageThread);
  }
  
//only called when replacing the current reference of a page
  private void updateLinkedItemToDocumentPage(CaptureDocumentPage page) {
    final CaptureDocumentPage p = page;

    final String errorConstant = "MSG_ERR_REPLACINGPAGE";
    try {
      this.currentBatch.updateLinkedItemToDocumentPage(p);
    } catch (final Throwable t) {
      try {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
              String message = ResourceManager.getString(errorConstant);
              CaptureStateManager.getErrorManager().showMessage(getGuiParent(), Level.WARNING, message, 
                                                                t, true);
            }
          });
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

  }
  
  /**
   * Uses the first page's parent to decide between documents and attachments. When that parent is
   * an attachment, the attachments are created through the attachment's own parent document. An
   * empty list keeps the document path and passes the empty list to createDocuments.
   */
  private void createDocuments(final List<CaptureDocumentPage> newPages) {
        boolean creatingDocuments = true;
        CaptureDocument firstDocument =  null;
        if (!newPages.isEmpty()) {
            firstDocument = newPages.get(0).getParentDocument();
            if (firstDocument instanceof CaptureAttachment) {
                creatingDocuments = false;
                firstDocument = ((CaptureAttachment)firstDocument).getParentDocument();
            }
        }
        // The message key is chosen before the try block so the event-thread Runnable can read it
        // as an effectively final value.
        final String errorConstant = creatingDocuments ? "MSG_ERR_CREATINGDOCUMENTS" : "MSG_ERR_CREATINGATTACHMENTS";
        try {
            if (creatingDocuments) {
                this.currentBatch.createDocuments(newPages); 
            } else {
              firstDocument.createAttachments(newPages);
            }
        } catch (final Throwable t) {
          try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    String message = ResourceManager.getString(errorConstant);
                    CaptureStateManager.getErrorManager().showMessage(getGuiParent(), Level.WARNING, message, 
                                                                      t, true);
                }
            });
           } catch (Exception ex) {
            ex.printStackTrace();
           }
        }
        System.out.println("Finished creating items on server");
    }
  
  /**
   * A null pageReference makes pages append to the current document; replacePage passes -1 as the
   * id.
   */
  protected abstract ImageCaptureThread createImageCaptureThread(CaptureDocumentPage pageReference, int nextItemId);
  
  /*
   *  Captures images and handles separator and blank page detection
   */
  protected abstract class ImageCaptureThread extends Thread {
    /**
     * Reference page for insert, replace and reference replacement; cleared when a new document is
     * created, so later pages append.
     */
    private CaptureDocumentPage pageReference = null;
    /**
     * Advanced once per captured image except on Replace, and decremented again whenever a
     * captured image is discarded.
     */
    private int nextItemId;
    /**
     * scanStart copies isDuplexScanning() into this field, so a subclass that overrides that
     * method decides duplex handling for the scan.
     */
    private boolean duplexScanning;
    
    public boolean isDuplexScanning() {
      return duplexScanning;
    }
    
    protected ImageCaptureThread(CaptureDocumentPage  pageReference, 
                    int nextItemId) {
        super("ImageCaptureThread");
        this.pageReference = pageReference;
        this.nextItemId    = nextItemId;
    }
    public void run() {

        // The client extension can cancel before any scanning starts, and it can change the
        // allowConfiguration flag.
        if (CaptureStateManager.getClientExtension() != null) {
            BatchScanEvent scanEvent = 
                new BatchScanEvent(captureOperation, currentBatch);
            scanEvent.setAllowConfiguration(isAllowConfiguration());
            CaptureStateManager.getClientExtension().PreBatchScan(scanEvent);
            setAllowConfiguration(scanEvent.isAllowConfiguration());
            if (scanEvent.isCanceled()) {
                return;
            }
        }
        ImageCaptureListener icl = 
            new ImageCaptureListener() {
            // captureImage advances pageCounter before postCaptureImage runs, so in
            // postCaptureImage the k-th image sees k+1. An even counter there is the first side of
            // a duplex sheet, and an odd counter is the second side.
            int pageCounter = 1;
            // Holds the postCaptureImage counter of the last small first-side image, so the
            // following image can see that a counter difference of 1 means its partner was small;
            // -1 means none is pending.
            int lastSeparatorFrontPage = -1;
            boolean logicalBreak = false;
            boolean createNewDocument = false;
            // The page added for the previous image, kept so that a following separator decision
            // can delete it again.
            CaptureDocumentPage lastPage = null;
             
            public void scanInitialize(ImageCaptureEvent event) {
                if (CaptureStateManager.getClientExtension() != null) {
                    CaptureStateManager.getClientExtension().CaptureInitialize(event);
                }

            }

            public void scanStart(ImageCaptureEvent event) {
                duplexScanning = isDuplexScanning();
                if (CaptureStateManager.getClientExtension() != null) {
                    BatchScanEvent scanEvent = 
                        new BatchScanEvent(captureOperation, currentBatch);
                    scanEvent.setSourceFiles(event.getSourceFiles());
                    
                    CaptureStateManager.getClientExtension().BatchScanBegin(scanEvent);    
                    // The extension may replace the list of source files to import, and its cancel
                    // flag cancels the scan.
                    event.setSourceFiles(scanEvent.getSourceFiles());
                    if (scanEvent.isCanceled()) {
                        event.setCancel(true);
                    }
                }
            }

            public void preCaptureImage(ImageCaptureEvent event) { 
              logicalBreak = false;
                // Example: with pagesPerDoc 3 and a current document holding 3 pages, the break is
                // flagged and the image starts a new document.
                if ((currentDocument != null) && 
                    (pagesPerDoc > 0) && 
                    (currentDocument.getPageCount() >= pagesPerDoc)) {
                    logicalBreak = true;
                }
                event.setLogicalBreak(logicalBreak);
                if (CaptureStateManager.getClientExtension() != null) {
                    CaptureStateManager.getClientExtension().PreCaptureImage(event);
                    logicalBreak = event.isLogicalBreak(); 
                }
                String filename = null;
                // Non-replace images are written to a new file named from nextItemId in the batch
                // folder; Replace targets the existing item's file, so the capture overwrites it.
                if (captureOperation != CaptureOperation.Replace) {
                   filename = currentBatch.getBatchPath() + File.separator + 
                     currentBatch.getItemFilename(nextItemId);                 
                } else {
                    String  imageFilenameKey = pageReference.getImageFilenameKey();
                    CaptureItem item = currentBatch.getItems().get(imageFilenameKey);
                    filename = new File(currentBatch.getBatchPath(), item.getFilename()).getAbsolutePath();
                    
                }
                event.setImageFileName(filename);
                // Replace never advances the counter, so this check holds for every image captured
                // in Replace mode.
                if (pageCounter == 1) {
                  fireImageCaptureStarted();
                }
            }

            public void captureImage(ImageCaptureEvent event) {
               if (captureOperation != CaptureOperation.Replace) {
                 // Advancing here makes the next image's file name use the next id; discarded
                 // images decrement it back.
                 nextItemId++;
               }
                fireImageCaptured(pageCounter);
                
                if (isIgnoreLogicalBreak()) {
                  event.setLogicalBreak(logicalBreak);
                }
                if (CaptureStateManager.getClientExtension() != null) {                       
                    CaptureStateManager.getClientExtension().CaptureImage(event);
                    logicalBreak = event.isLogicalBreak();
                }           
               if (captureOperation != CaptureOperation.Replace) { 
                 pageCounter++;
               }
            }

            public void postCaptureImage(ImageCaptureEvent event) {
              if (isIgnoreLogicalBreak()) {
                event.setLogicalBreak(logicalBreak);
              }
              if (CaptureStateManager.getClientExtension() != null) {
                    CaptureStateManager.getClientExtension().PostCaptureImage(event);
                }
              // isSeparator marks an image that is discarded as a separator; possibleSeparator
              // marks a small first side that is kept until its partner is seen.
              boolean isSeparator =        false;
              boolean possibleSeparator = false;
              File imageFile = new File(event.getImageFileName());
              long imageFileLength = imageFile.length();
              long blankByteThreshold = getBlankPageByteThreshold();
              long sepThreshold = getSeparatorByteThreshold();
                // If a separator page was detected, don't import the empty
                // page, and don't increment the page counter.
              if (captureOperation != CaptureOperation.Replace) {
                // don't delete pages on replace.
                if ((sepThreshold > 0) &&
                   (clientProfile.getCaptureType() == ClientProfile.CaptureType.CAPTURE_AND_INDEX) &&
                   (getPagesPerDoc() == -1)) {                                          
                    // Simplex example: separator threshold 500 and a 300-byte file. The file is
                    // deleted, nextItemId goes back so the next image reuses the same id, and the
                    // next kept page starts a new document.
                    if (imageFileLength < sepThreshold) {
                        //combine duplex
                        if (duplexScanning) {
                            // Second side of a sheet whose first side was also small: both sides
                            // are dropped. With ids n and n+1 captured, nextItemId is n+2; each
                            // removal decrements it, so the next image reuses n.
                            if ((pageCounter & 0x01) == 1) {
                                //front  
                                if ((currentDocument != null) && 
                                    currentDocument.getPageCount() > 0 && 
                                       (pageCounter - lastSeparatorFrontPage == 1)) { 
                                    isSeparator = true;
                                    //delete page from current document
                                    lastSeparatorFrontPage = -1;
                                    try {
                                        // we just created this page so don't update referencecounts
                                        currentDocument.getParentBatch().deleteDocumentPage(lastPage, true);
                                        //decrement the item count
                                        nextItemId--;
                                        lastPage = null;
                                    } catch (BatchLockException e) {
                                        event.setCancel(true);

                                    } catch (CaptureException e) {
                                        event.setCancel(true);

                                    }
                                }
                            } else {
                                //back
                                
                                possibleSeparator = true;
                                // A small first side is kept, and its page event is deferred until
                                // the second side shows whether the sheet is a separator.
                                lastSeparatorFrontPage = pageCounter;

                            }
                        } else {
                            isSeparator = true;
                        }
                        if (isSeparator) {
                            createNewDocument = true;  
                            // delete the image file
                            imageFile.delete();
                            // decrement the item counter
                            nextItemId--;
                            return;
                        }
                    } else { //blank image not small enough to be sep page detection but could 
                        //be a sideB so delete the side A if blank
                        if (duplexScanning && ((pageCounter & 0x01) == 1) && blankByteThreshold > 0 && 
                            (blankByteThreshold < imageFileLength)) {
                        if ((currentDocument != null) && 
                            currentDocument.getPageCount() > 0 && 
                               (pageCounter - lastSeparatorFrontPage == 1)) { 
                            //delete page from current document
                            lastSeparatorFrontPage = -1;
                            try {
                                // we just created this page so don't update referencecounts
                                currentDocument.getParentBatch().deleteDocumentPage(lastPage, true);
                                lastPage = null;
                            } catch (BatchLockException e) {
                                event.setCancel(true);

                            } catch (CaptureException e) {
                                event.setCancel(true);

                            }
                            
                        }
                       }
                    }
                }
                // Is this a blank image?
                if (!isSeparator && !possibleSeparator && blankByteThreshold > 0 && 
                    (imageFileLength < blankByteThreshold)) {
                    // delete the image file
                    imageFile.delete();
                    // decrement the item counter
                    nextItemId--;
                    return;
                }
              }
             // continue processing   
              String sourceFormat = 
                  determineSourceFormat(event.getImageFormat(), 
                                        event.getSourceFileName());            
              if (captureOperation != CaptureOperation.Replace) {
                // A new document starts when none exists, after a separator, or on a logical
                // break; clearing pageReference makes the remaining pages append to it.
                if ((currentDocument == null) || (createNewDocument) || (event.isLogicalBreak())) {
                    // This is the first page or we need to move on to the next document.
                    createNewDocument   = false;
                    //create an empty document                                        
                    createDocumentLocally(sourceFormat, event.getSourceFileName());    
                    pageReference = null; //new document
                } 
              }
              CaptureItem item = null;
                // Non-replace images get a new item keyed by the file name; Replace updates the
                // existing item's metadata.
                if (captureOperation != CaptureOperation.Replace) {  
                item = currentBatch.getItems().add(imageFile.getName());
              } else {                           
                String  imageFilenameKey = pageReference.getImageFilenameKey();
                item = currentBatch.getItems().get(imageFilenameKey);
              }
              setItemSourceFormat(item, 
                                  sourceFormat, 
                                  event.getSourceFileName());
              // Update item field data.
              item.setMicrValue(event.getMicrValue());
              // Missing barcodes become an empty list rather than null.
              if (event.getBarcodes() == null) {
                  item.setBarcodes(new ArrayList<String>());
              } else {
              item.setBarcodes(Arrays.asList(event.getBarcodes()));
              }
              item.setPatchCode(event.getPatchCode());
              // Printer strings are joined with single spaces, for example {"A","B"} gives "A B".
              // A null or empty array leaves the endorsement null.
              String endorsement = null;
              String[] printerString = event.getPrinterString();
              if (printerString != null) {
                  for (int idx = 0; idx < printerString.length; idx++) {
                      if (idx == 0) {
                          endorsement = "";
                        } else {
                          endorsement += " ";
                      }
                      endorsement += printerString[idx];
                  }
              }
              item.setEndorsement(endorsement);           
              //When this method is called, a document will have been 
              //created locally if necessary and all the drivers and this code depend on that
              if (captureOperation != CaptureOperation.Replace) {  
                // Places the page at the end of the document, in place of the reference page for
                // ReplaceCurrentReference, or before the reference page for insert.
                if (pageReference == null) {
                  //no reference page, so the page is added at the end of the current document
                  currentDocumentPage =
                      currentDocument.getPages().add(imageFile.getName());
                } else {                                
                  if (captureOperation == CaptureOperation.ReplaceCurrentReference) {
                      currentDocumentPage = 
                          currentDocument.getPages().replacePage(imageFile.getName(), pageReference);
                  } else {
                      currentDocumentPage = 
                          currentDocument.getPages().insertBeforePage(imageFile.getName(), pageReference);
                  }
                }
                // At this point we deleted the separator page information, so no more need to set a flag here
                if (!possibleSeparator) {
                
                  if ((duplexScanning) && (isSeparator || (pageCounter - lastSeparatorFrontPage == 1))) {
                     documentPageCreated(lastPage);
                  } 
                  documentPageCreated(currentDocumentPage);     
                }
                // Remembered so a following separator decision can delete this page from the
                // document.
                lastPage = currentDocumentPage;
              }
         }
                
         // The title is the source file's name only when both the format and the file name are
         // non-empty. Known raster formats give an empty format and therefore no title, while an
         // imported PDF "/in/a.pdf" gets the title "a.pdf".
         private void createDocumentLocally(String sourceFormat, 
                                             String sourceFilename) {
                 String documentTitle = null;
                 if ((sourceFormat != null && !sourceFormat.isEmpty()) && 
                     (sourceFilename != null && !sourceFilename.isEmpty())) {
                     documentTitle = new File(sourceFilename).getName();
                 }
                 // Batch documents are added after the current one, or first when there is none.
                 // Attachments are added under attachmentParent, and only those are cast to
                 // CaptureAttachment.
                 if (attachmentParent == null) {                                    
                    if (currentDocument == null) {
                      currentDocument = 
                          currentBatch.getDocuments().add(null, documentType, documentTitle);
                    } else {
                     currentDocument = currentBatch.getDocuments().addAfterDocument(currentDocument, null, documentType, documentTitle);
                        
                    }
                    // Only batch documents get capture-time fields and startup-parameter field
                    // values; attachments skip both.
                    currentDocument.autoPopulateCaptureTimeFields();
                    populateSpecifiedUrlFields(currentDocument);
                    if (CaptureStateManager.getClientExtension() != null) {
                        CaptureStateManager.getClientExtension().DocumentCreated(currentDocument);
                    }
                 } else {
                   //attachment
                   if (currentDocument == null) {
                     currentDocument = attachmentParent.getAttachments().add(null,  documentTitle);
                   } else {
                     currentDocument = attachmentParent.getAttachments().addAfterAttachment((CaptureAttachment)currentDocument, 
                                                                                       null, documentTitle);
                       
                   }
                    if (CaptureStateManager.getClientExtension() != null) {
                        AttachmentCreatedEvent event = new AttachmentCreatedEvent(((CaptureAttachment)currentDocument));
                        CaptureStateManager.getClientExtension().AttachmentCreated(event);
                    }
                 }
                fireDocumentCreatedLocally(currentDocument);
         }

            // Receives the counter as it stands, which after n captured images outside Replace is
            // n+1, because discarded images do not lower it.
            public void scanEnd(ImageCaptureEvent event) {
                fireImageCaptureEnded(pageCounter); 
            }
            // Known raster formats map to an empty string and pdf to "PDF"; anything else falls
            // back to the file extension.
            private String determineSourceFormat(ImageCaptureEngine.ImageFormat imageFormat, String filename) {

                // Update the source format.
                final String UNKNOWN = "Unknown";
                String sourceFormat = UNKNOWN;
                if (imageFormat != null) {
                    switch (imageFormat) {
                    case gif:
                    case tiffG4:
                    case tiffJpegGray:
                    case tiffJpegColor:
                    case png:
                    case jpegGray:
                    case jpegColor:
                    case bmp:
                    case jbig:
                    case jpeg2000:
                        sourceFormat = "";
                        break;
                    case pdf:
                        sourceFormat = "PDF";
                        break;
                    }
                }
                if ((sourceFormat.equals(UNKNOWN)) && (filename != null)) {
                    int slashPos = filename.lastIndexOf(File.separatorChar);
                    int periodPos = filename.lastIndexOf('.');
                    // The period must come after the last separator. With '/' as separator,
                    // "/tmp/a.v1/scan" stays "Unknown" and "/in/x.tif" becomes "TIF".
                    if ((periodPos > -1) && (slashPos == -1 || periodPos > slashPos)) {
                        sourceFormat = filename.substring(periodPos + 1).toUpperCase();
                    }
                }
                return sourceFormat;
            }

            // Only the name part of the source path is stored on the item.
            private void setItemSourceFormat(CaptureItem item, String sourceFormat, String sourceFilename) {
                item.setSourceFormat(sourceFormat);
                if (sourceFilename != null) {
                    item.setSourceFilename(new File(sourceFilename).getName());
                }
            }   
          // Copies startup parameters that are not application parameters onto document fields
          // with matching names. Only the first value is used, and pick-list fields also get their
          // display value set.
          private void populateSpecifiedUrlFields(CaptureDocument document) {
            // populate document fields on create if specified 
                // obtain list of specified field values from startup parameters
                CaptureWorkspaces workspaces = CaptureStateManager.getWorkspaces();
                CaptureWorkspace ws = 
                    workspaces.get(clientProfile.getWorkspaceId());
                FieldDefinitions fieldDefs = ws.getFieldDefinitions();
                Map<String, String[]> mapParams = CaptureStateManager.getStartupParametersMap();
                for (Map.Entry<String, String[]> entry : mapParams.entrySet()) {
                    String paramName = entry.getKey();
                    // skip the parameters the application itself defines
                    if (ArrayUtils.indexOf(ParameterConstants.ALL_PARAMETERS, 
                                           paramName) == -1) {
                        String paramValue = entry.getValue()[0];
                        CaptureFields captureFields = 
                            document.getFields();
                        FieldDefinition fieldDef = 
                            fieldDefs.findByName(paramName);
                        if (fieldDef != null) {
                            CaptureField field = captureFields.get(fieldDef.getId());
                            if (field != null) {
                                if (fieldDef.getPickListID().length() > 0 ||
                                    fieldDef.getPickListParentFieldID().length() > 0) {
                                    field.setDisplayValue(paramValue);
                                }
                                field.setValue(paramValue);
                            }
                        }
                    }
                }
            }

            // Only the import dialog id maps to a help topic; any other id passes a null topic to
            // showHelp.
            public void helpRequest(String helpID) {
                String topicID = null;
                if (helpID.equals("IMPORT_DIALOG")) {
                    topicID = "b_how_import_docs.htm-BABGDCHJ";
                }
                CaptureStateManager.showHelp(topicID);
            }
        };
        
        // process runs on this capture thread, and the worker threads' join waits for it to
        // return.
        process(icl);
    }
  /**
   * Subclasses drive the capture source and call the listener's callbacks in scan order:
   * initialize, start, then pre-capture, capture and post-capture for each image, and finally end.
   */
  protected abstract void process(ImageCaptureListener icl);
 }


}
