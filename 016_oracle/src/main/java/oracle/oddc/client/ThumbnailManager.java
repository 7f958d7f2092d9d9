/*
 * Generates JPEG thumbnails for capture pages on a background worker thread and stores them in a
 * "thumbnails" directory under each page's batch path. Callers start the worker with
 * startThumbnailCreation, queue pages with addPage and end it with stopThumbnailCreation. The
 * worker polls the shared queue, skips pages whose thumbnail files already carry the page's
 * last-modified time, and exports items with a non-empty source format to cached TIFF files first.
 * It then scales each image and tells registered listeners each thumbnail ID. The rename, copy and
 * duplicate methods keep thumbnail files in step when pages get new IDs or are copied.
 */
package oracle.oddc.client;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.event.EventListenerList;

import oracle.dc.imageexport.DocInfo;
import oracle.dc.imageexport.ExportProperties;
import oracle.dc.imageexport.ImageExport;
import oracle.dc.imageexport.ImageExportException;
import oracle.imaging.thumbnail.ThumbnailSize;
import oracle.oddc.client.data.CaptureBatch;
import oracle.oddc.client.data.CaptureDocument;
import oracle.oddc.client.data.CaptureDocumentPage;
import oracle.oddc.client.data.CaptureItem;
import oracle.oddc.client.imagehandler.ImageHandler;
import oracle.oddc.client.listener.ThumbnailCreationListener;
import oracle.oddc.client.util.FileUtils;

/**
 * This class will run a separate thread that monitors a queue of pages to be
 * thumbnailed. It will generate a thumbnail for the given page with the
 * dimensions given in the constructor.
 */
public class ThumbnailManager
{
    /**
     * Created by each startThumbnailCreation call; addPage only touches it while monitoringPages
     * is true, and start sets that flag after creating the thread.
     */
    private ThumbnailCreationThread         creationThread;

    /**
     * Target width for portrait images; createThumbnail swaps width and height for landscape or
     * square images.
     */
    private int                             thumbnailWidth;

    private int                             thumbnailHeight;

    private EventListenerList               listenerList  = new EventListenerList();

    /**
     * Shared between caller threads and the worker: while false, addPage drops pages, and the
     * worker leaves its run loop once the queue is also empty.
     */
    private boolean                         monitoringPages;

    /**
     * Read by createThumbnail when computing maxPage; the default 0, or any non-positive value,
     * leaves maxPage at the number of image files.
     */
    private int                             pageLimit     = 0;

    /**
     * Concurrent queue, so callers can add pages while the worker polls without taking a lock.
     */
    private ConcurrentLinkedQueue<CaptureDocumentPage> pageQueue     = new ConcurrentLinkedQueue<CaptureDocumentPage>();

    public ThumbnailManager(ThumbnailSize thumbnailSize)
    {
        // Dimensions are copied once here; the manager keeps no reference to the ThumbnailSize.
        thumbnailWidth = thumbnailSize.getWidth();
        thumbnailHeight = thumbnailSize.getHeight();
    }

    /**
     * Thumbnail manager monitors the pageQueue. These are the pages that need to
     * be thumbnailed. This method will wake up the creationThread so that it
     * processes the queue.
     * 
     * @param page the page to be thumbnailed
     */
    public void addPage(CaptureDocumentPage page)
    {
        // Pages added before startThumbnailCreation or after stopThumbnailCreation are silently
        // dropped.
        if (monitoringPages)
        {
            pageQueue.add(page);
            // Wakes the worker if it is blocked waiting on an empty queue.
            creationThread.wake();
        }
    }

    /**
     * Adds a listener that will listen for events about the creation of the
     * thumbnails (when they're created, etc.)
     * 
     * @param listener the listener to add.
     */
    public void addThumbnailCreationListener(ThumbnailCreationListener listener)
    {
        // EventListenerList keeps class and listener pairs and accepts duplicates, so a listener
        // added twice is notified twice.
        listenerList.add(ThumbnailCreationListener.class, listener);
    }

    /**
     * Removes a listener that will listen for events about the creation of the
     * thumbnails (when they're created, etc.)
     * 
     * @param listener the listener to remove.
     */
    public void removeThumbnailCreationListener(ThumbnailCreationListener listener)
    {
        listenerList.remove(ThumbnailCreationListener.class, listener);
    }

    /**
     * Gets the listeners that will listen for events about the creation of the
     * thumbnails (when they're created, etc.)
     * 
     */
    public ThumbnailCreationListener[] getThumbnailCreationListeners()
    {
        // Returns a new array holding only the listeners registered under
        // ThumbnailCreationListener.
        return listenerList.getListeners(ThumbnailCreationListener.class);
    }

    /**
     * Fires an event saying that a thumbnail for a certain page has been
     * created.
     * 
     * @param page the page for which the thumbnail was created.
     * @param thumbnailID the ID for the thumbnail that was created.
     */
    public void fireThumbnailCreated(CaptureDocumentPage page, String thumbnailID)
    {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            // The raw list alternates class and listener entries, so the loop steps back two at a
            // time from the last pair and notifies the most recently added listener first. This is
            // called from the worker thread, so listeners run there.
            if (listeners[i] == ThumbnailCreationListener.class)
            {
                ((ThumbnailCreationListener) listeners[i + 1]).thumbnailCreated(page, thumbnailID);
            }
        }
    }

    /**
     * Gets the ID of the thumbnail for a given page.
     * 
     * @param page the page whose thumbnail ID should be given
     * @return the ID for the page's thumbnail
     */
    public String getThumbnailIdForPage(CaptureDocumentPage page, Integer itemNum)
    {
        // TODO: Generate a better ID that is more than the
        // page ID--should include scan and revision if applicable
        String thumbnailID = page.getPageID();

        // The page's item is looked up in the batch's item map by the page's image filename key.
        // Example: page ID "P7" and itemNum 3 give "P7_3" when the source format is non-empty, and
        // just "P7" when it is empty, in which case itemNum is not used.
        String sourceFormat = page.getParentDocument().getParentBatch().getItems().get(page.getImageFilenameKey()).getSourceFormat();
        if (!sourceFormat.isEmpty())
        {
            thumbnailID = thumbnailID + "_" + itemNum.toString();
        }

        return thumbnailID;
    }
    
    /**
     * Does the thumbnail already exist for the specified page in the batch path?
     * @param page the page whose thumbnail is looked for
     * @return true if the thumbnail file exists
     */
    public boolean thumbnailFileExists(CaptureDocumentPage page, Integer itemPageNumber){
        // Existence only; unlike thumbnailNeedsUpdating, this ignores the file's timestamp.
        boolean thumbnailExists = false;
        String thumbnailID = getThumbnailIdForPage(page, itemPageNumber);
        // getThumbnailPath creates the thumbnails directory if it is missing, so even this check
        // can create a directory.
        File fileThumbPath = getThumbnailPath(page.getParentDocument().getParentBatch().getBatchPath());
        
        if (null != fileThumbPath)
        {
            File fileThumb = new File(fileThumbPath, thumbnailID);
            thumbnailExists = fileThumb.exists();
        }
        
        return thumbnailExists;
    }
    
    public BufferedImage getThumbnailImage(CaptureBatch batch, String thumbnailID)
            throws IOException
    {
        BufferedImage thumbnailImage = null;

        // Returns null when the directory can't be made or the file doesn't exist.
        File fileThumbPath = getThumbnailPath(batch.getBatchPath());
        if (null != fileThumbPath)
        {
            File fileThumb = new File(fileThumbPath, thumbnailID);
            if (fileThumb.exists())
            {
                // ImageIO.read returns null when no installed reader can decode the file.
                thumbnailImage = ImageIO.read(fileThumb);
            }
        }

        return thumbnailImage;
    }

    /**
     * Gets the operating system path to the thumbnails given a certain client
     * computer path.
     * 
     * @param batchPath the path to the client thumbnail path.
     * @return the thumbnail directory, or null if it doesn't exist and could
     *         not be created
     */
    private File getThumbnailPath(String batchPath)
    {
        // TODO: Store this data somewhere else besides under batches--could
        // be clogged later, but might have other security restrictions
        boolean pathExists = false;

        // mkdir creates only this last directory level, so it fails if the batch path itself is
        // missing, and null is returned.
        File fileThumbPath = new File(batchPath, "thumbnails");
        pathExists = fileThumbPath.exists();
        if (!pathExists)
        {
            pathExists = fileThumbPath.mkdir();
        }

        return pathExists ? fileThumbPath : null;
    }

    public void startThumbnailCreation()
    {
        // Each call creates a new thread. The flag is set before start so the new worker doesn't
        // find both conditions false and exit at once.
        creationThread = new ThumbnailCreationThread(this);
        monitoringPages = true;
        creationThread.start();
    }

    public void stopThumbnailCreation(boolean purgeQueue, boolean wait)
    {
        // Stops further queueing; pages already queued are still processed by the worker unless
        // purgeQueue empties the queue first.
        monitoringPages = false;
        if (purgeQueue)
        {
            pageQueue.clear();
        }
        if (wait)
        {
            // An idle worker waits on an empty queue; waking it lets it see the stop and end.
            creationThread.wake();
            try
            {
                // Blocks until the worker's run method returns. If the caller is interrupted, the
                // exception is logged and the method returns without waiting further.
                creationThread.join();
            }
            catch (InterruptedException e)
            {
                Logger.getLogger(this.getClass().getName()).throwing(
                        this.getClass().getName(), "stopThumbnailCreationAndWait", e);
            }
        }
    }

    public void setPageLimit(int pageLimit)
    {
        this.pageLimit = pageLimit;
    }

    public int getPageLimit()
    {
        return pageLimit;
    }

    /**
     * Renames the thumbnail file of each page from its old page ID to its
     * current page ID.
     */
    public void renameThumbnailFiles(List<CaptureDocumentPage> pages, List<String> oldPageIDs)
    {
        // Lists are paired by position: the i-th old ID belongs to the i-th page, so pages must
        // have at least as many entries as oldPageIDs. Only the file named exactly by the ID is
        // renamed.
        int idx = 0;
        for (String oldPageID : oldPageIDs)
        {
            CaptureDocumentPage page = pages.get(idx++);
            String batchPath = page.getParentDocument().getParentBatch().getBatchPath();
            File thumbPath = getThumbnailPath(batchPath);
            File oldThumbnailFile = new File(thumbPath, oldPageID);
            File newThumbnailFile = new File(thumbPath, page.getPageID());
            // renameTo's boolean result is not checked, so a missing old file is passed over
            // without notice.
            oldThumbnailFile.renameTo(newThumbnailFile);
        }
    }

    /**
     * When copying a document, its pages' thumbnails are also copied.
     */
    public void copyThumbnailFiles(List<CaptureDocumentPage> sourcePages,
            List<CaptureDocumentPage> copiedPages)
    {
        // Source and copy are paired by index. Both files are resolved in the copied page's batch
        // thumbnails directory.
        int idx = 0;
        for (CaptureDocumentPage sourcePage : sourcePages)
        {
            CaptureDocumentPage copiedPage = copiedPages.get(idx++);

            String batchPath = copiedPage.getParentDocument().getParentBatch().getBatchPath();
            File thumbPath = getThumbnailPath(batchPath);
            File fileSource = new File(thumbPath, sourcePage.getPageID());
            File fileDest = new File(thumbPath, copiedPage.getPageID());
            try
            {
                FileUtils.copyFile(fileSource, fileDest);
                // Stamping the copy with the copied page's own timestamp makes
                // thumbnailNeedsUpdating treat the copied thumbnail as current.
                fileDest.setLastModified(copiedPage.lastModified());
            }
            catch (IOException e)
            {
                // A failed copy is printed and the loop moves on to the next page.
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies thumbnails from a source document's pages to newly copied pages in the source
     * document's batch directory. Multi-page documents use numbered files; other documents use one
     * file per page ID.
     */
    public void duplicateThumbnailsForPages(CaptureDocument sourceDocument,
            List<String> sourcePageIDs, List<CaptureDocumentPage> copiedPages)
    {
        String srcPageID;
        String copiedPageID;

        String batchPath = sourceDocument.getParentBatch().getBatchPath();
        File fileThumbPath = getThumbnailPath(batchPath);

        srcPageID = null;

        // Numbered thumbnails "ID_1", "ID_2" and so on are copied until the first missing number.
        // Example: if P1_1 and P1_2 exist but P1_3 does not, C1_1 and C1_2 are written and the
        // loop stops at nPage 3.
        if (sourceDocument.isMultiPage())
        {
            // Only page 0 of the source and the first copied page are used, since all numbered
            // thumbnails hang off the first page's ID.
            srcPageID = sourceDocument.getPage(0).getPageID();
            CaptureDocumentPage copiedPage = copiedPages.get(0);
            copiedPageID = copiedPage.getPageID();
            long lastModified = copiedPage.lastModified();

            int nPage = 1;
            boolean fileExists = true;

            while (fileExists)
            {
                File fileSource = new File(fileThumbPath, srcPageID + "_"
                        + Integer.toString(nPage));
                fileExists = fileSource.exists();

                if (fileExists)
                {
                    File fileDest = new File(fileThumbPath, copiedPageID + "_"
                            + Integer.toString(nPage));

                    try
                    {
                        FileUtils.copyFile(fileSource, fileDest);
                        fileDest.setLastModified(lastModified);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                nPage++;
            }
        }
        else
        {
            boolean entireDocument = false;
            int numToCopy = 0;

            // A null or empty ID list means every page of the source document is copied, read by
            // index.
            if ((sourcePageIDs == null) || sourcePageIDs.isEmpty())
            {
                entireDocument = true;
                numToCopy = sourceDocument.getPageCount();
            }
            else
            {
                numToCopy = sourcePageIDs.size();
            }
            for (int idx = 0; idx < numToCopy; idx++)
            {
                if (entireDocument)
                {
                    srcPageID = sourceDocument.getPage(idx).getPageID();
                }
                else
                {
                    srcPageID = sourcePageIDs.get(idx);
                }
                // copiedPages must hold at least numToCopy entries, in the same order as the
                // source pages.
                CaptureDocumentPage copiedPage = copiedPages.get(idx);

                File fileSource = new File(fileThumbPath, srcPageID);
                File fileDest = new File(fileThumbPath, copiedPage.getPageID());

                try
                {
                    FileUtils.copyFile(fileSource, fileDest);
                    fileDest.setLastModified(copiedPage.lastModified());
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This thread will wait for thumbnails to be added to its queue and then
     * generate the thumbnails and tell the thumnail creation listeners if the
     * thumbnails were created. It can be turned on and off using the
     * thumbnailmanager by calling startThumbnailCreation and
     * stopThumbnailCreation or by calling wake.
     */
    private class ThumbnailCreationThread extends Thread
    {
        /**
         * Outer manager, used as the lock in exportNonImageDocument.
         */
        ThumbnailManager thumbnailmanager;

        /** Class Constructor */
        public ThumbnailCreationThread(ThumbnailManager tmanager)
        {
            super("ThumbnailCreationThread");
            thumbnailmanager = tmanager;
        }

        @Override
        public void run()
        {
            try
            {
                // The outer condition lets the worker finish pages still queued after monitoring
                // stops, and exit only when the queue is also empty.
                while (monitoringPages || !pageQueue.isEmpty())
                {
                    // Wait if there are no pages to create thumbs for
                    synchronized (this)
                    {
                        // The loop rechecks both conditions after every wake-up, so spurious
                        // wake-ups and ignored interrupts just lead back to wait. It waits on this
                        // thread object, the same monitor wake notifies.
                        while (monitoringPages && pageQueue.isEmpty())
                        {
                            try
                            {
                                wait();
                            }
                            catch (InterruptedException e)
                            {
                            }
                        }
                    }
                    // Thread is awake, since the code gets here after the
                    // while
                    // loop. So, use the page queue
                    if (!pageQueue.isEmpty())
                    {
                        // Get the next document page from the queue
                        CaptureDocumentPage page = pageQueue.poll();
                        try
                        {
                            // poll is only reached after the emptiness check, and this thread is
                            // the only consumer, so page is not null here.
                            createThumbnail(page);
                        }
                        catch (Exception e)
                        { // prevent this thread from dying!!
                            e.printStackTrace();
                        } // just log this message and continue (otherwise might
                          // have too many thumbnails to create
                    }
                }
            }
            catch (Throwable t)
            {
                // Anything escaping the loop is printed and the thread ends; only a new
                // startThumbnailCreation call creates another worker.
                t.printStackTrace();
            }

        }

        /**
         * notify must run while holding this object's monitor, hence synchronized; only the worker
         * waits on it.
         */
        public synchronized void wake()
        {
            notify();
        }
        
        /**
         * Best-effort cleanup: a null list does nothing and delete failures are ignored.
         */
        private void deleteImageFiles(List<File>imageFiles){
            if(imageFiles == null)
                return;
            
            for (File imageFile: imageFiles){
                imageFile.delete();
            }
        }
        
        /**
         * Makes one thumbnail per image file of the page's item, after first reporting thumbnails
         * that are already current. Items with a source format are exported once to cached image
         * files; others use the item's file directly.
         */
        private void createThumbnail(CaptureDocumentPage page) throws IOException, Exception
        {
            CaptureBatch parentBatch = page.getParentDocument().getParentBatch();
            String batchPath = parentBatch.getBatchPath();
            // The item's loaded page count is -1 until pages have been counted; the steps below
            // fill it in.
            CaptureItem item = parentBatch.getItems().get(page.getImageFilenameKey());
            String itemFilename = item.getFilename();
            File imageFile = new File(batchPath, itemFilename);

            String sourceFilename = imageFile.getAbsolutePath();

            String sourceFormat = page.getParentDocument().getParentBatch().getItems().get(page.getImageFilenameKey()).getSourceFormat();
            List<String> imageFilenames = null;
            int loadedPageCount = item.getLoadedPageCount();

	    // For a cached exported item with no count yet, walks cached page numbers from 1 and sets
	    // the count to the number of existing thumbnails, stopping at the first missing one.
	    if (!sourceFormat.isEmpty() && page.isCached() && loadedPageCount == -1) {
			int exportedpagecount = page.getCachedFilenames().size();
			for (int i=1; (i <= exportedpagecount) && thumbnailFileExists(page, i); i++) {
				loadedPageCount = i;
			}
	    }
	    int pageNum;
            // Reports thumbnails that are still current, in order, stopping at the first missing
            // or stale one; pageNum is left at that page.
            for (pageNum = 1; (pageNum <= loadedPageCount) && !thumbnailNeedsUpdating(page, pageNum); pageNum++){
                String thumbID = getThumbnailIdForPage(page, pageNum);
                fireThumbnailCreated(page, thumbID);
            }
            
            // Returns only when the count is known and every counted page was current. Example:
            // count 2 with both thumbnails current ends with pageNum 3 > 2, so no image is opened.
            // With count -1 the loop never runs and processing continues.
            if ((loadedPageCount > -1) && (pageNum > loadedPageCount))
                return;   // all pages already have thumbnails
            
            if (sourceFormat!= null && !sourceFormat.isEmpty())
            {
                // The flag is set before exporting, so a page queued again reuses its cached
                // filenames instead of exporting a second time.
                if (!page.isImageExported())
                {
                    page.setImageExported(true);
                    exportNonImageDocument(page, sourceFilename);
                    imageFilenames = page.getCachedFilenames();
                }
                else
                {
                    imageFilenames = page.getCachedFilenames();
                }
            }
            else
            {
                imageFilenames = new ArrayList<String>();
                imageFilenames.add(sourceFilename);
            }

            // Cached filenames may be null when the export failed before recording them; an empty
            // list then produces no thumbnails.
            if (imageFilenames == null){
                imageFilenames = new ArrayList<String>();
            }

            int maxPage = imageFilenames.size();
            // Example: 5 image files give 3 with pageLimit 3, and 5 with pageLimit 0.
            maxPage = (pageLimit > 0) ? Math.min(pageLimit, maxPage) : maxPage;
            pageNum = 0;
            // Resets the count to 0 so the per-file additions below start from zero.
            item.setLoadedPageCount(0);
            for (String imageFilename : imageFilenames.subList(0, maxPage))
            {
                // Numbering restarts at 1 for each call, so the Nth image file gets thumbnail
                // suffix N.
                pageNum++;

                ImageHandler imageHandler = new ImageHandler();
                try
                {
                BufferedImage bi = imageHandler.openImage(imageFilename);
                // The image returned by openImage is replaced by the handler's DPI-adjusted image,
                // which may be null.
                bi = imageHandler.getImageAdjustedForDpi();

                // Adds the number of pages the handler reports for this file, so multi-page files
                // count more than once.
                item.setLoadedPageCount(item.getLoadedPageCount() + imageHandler.getNumPages());

                File thumbPath = getThumbnailPath(batchPath);
                if (null != thumbPath)
                {
                    if (bi != null)
                    {
                        BufferedImage scaledImage = null;

                        int imageWidth = bi.getWidth();
                        int imageHeight = bi.getHeight();
                        // TODO: Find a way to perform this scaling without
                        // losing so much detail, or do the thumbnails
                        // elsewhere, or load them from the server...
                        if (imageWidth < imageHeight)
                        {
                            // Fixed target dimensions, so the source aspect ratio isn't kept.
                            // Example: with a 100x150 size, a 2000x3000 image becomes 100x150, and
                            // a 3000x2000 image becomes 150x100.
                            scaledImage = getFasterScaledInstance(bi, thumbnailWidth,
                                    thumbnailHeight, RenderingHints.VALUE_INTERPOLATION_BILINEAR,
                                    true);
                        }
                        else
                        {
                            scaledImage = getFasterScaledInstance(bi, thumbnailHeight,
                                    thumbnailWidth, RenderingHints.VALUE_INTERPOLATION_BILINEAR,
                                    true);
                        }
                        String thumbID = getThumbnailIdForPage(page, pageNum);
                        File fileThumb = new File(thumbPath, thumbID);

                        // Listeners are told only when the timestamp could be set, since that
                        // timestamp is what thumbnailNeedsUpdating compares.
                        if (exportThumbnail(fileThumb, scaledImage, page.lastModified()))
                        {
                            fireThumbnailCreated(page, thumbID);
                        }
                    }

                }
                }
                finally
                {
                    imageHandler.closeImage();
                }
            }
        }

        /**
         * Renders the source document to TIFF files in a directory named from the source file, and
         * records their absolute paths as the page's cached filenames.
         */
        private void exportNonImageDocument(CaptureDocumentPage page, String sourceFilename)
        {
            CaptureBatch parentBatch = page.getParentDocument().getParentBatch();

            // A non-zero maximum limits export to pages 1 through that number; zero leaves
            // ExportProperties' default range.
            int maxPageCount = parentBatch.getClientProfile().getMaxPages();

            ImageExport imageExport = CaptureStateManager.getImageExportInstance();
            DocInfo docInfo = null;
            List<File> imageFiles = null;
            // The whole export runs while holding the manager's monitor, so it is serialized with
            // any other code that locks the manager.
            synchronized (thumbnailmanager)
            {
                try
                {
                    docInfo = imageExport.openFile(new File(sourceFilename), false);
                    String opdir = getImageDir(sourceFilename);
                    File opdirfile = new File(opdir);
                    if (!opdirfile.exists())
                        opdirfile.mkdir();
                    ExportProperties exProps = new ExportProperties();
                    exProps.setOutputPath(opdir + File.separator + "1.tiff");
                    exProps.setFormat("FI_TIFF");

                    if (maxPageCount != 0)
                    {
                        exProps.setStart(1);
                        exProps.setEnd(maxPageCount);
                    }
                    // Export at 200 dpi.
                    exProps.setDpi(200);

                    imageFiles = imageExport.export(docInfo, exProps);

                    ArrayList<String> cachedFilenames = new ArrayList<String>();
                    for (File f : imageFiles)
                    {
                        String cachedFilename = f.getAbsolutePath();
                        cachedFilenames.add(cachedFilename);
                    }

                    // Update CaptureDocumentPage with the cached location
                    page.setCached(true);
                    // Only reached when export succeeded; on failure the page stays uncached and
                    // keeps its earlier cached filenames.
                    page.setCachedFilenames(cachedFilenames);
                    

                }
                catch (ImageExportException e)
                {
                    // TODO throw a customized exception
                    e.printStackTrace();
                    deleteImageFiles(imageFiles);
                }
                finally
                {
                    // closeFile runs whenever openFile succeeded, whether or not the export threw.
                    if (docInfo != null)
                    {
                        try
                        {
                            imageExport.closeFile(docInfo);
                        }
                        catch (ImageExportException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Joins the source file's parent directory with the text after its last dot. Example:
         * "/b/batch1/doc.17" gives parent "/b/batch1" and "17", so "/b/batch1/17".
         */
        private String getImageDir(String sourceFilename)
        {
            int dot = sourceFilename.lastIndexOf('.');

            int slash = sourceFilename.lastIndexOf(File.separatorChar);

            String filenum = sourceFilename.substring(dot + 1);

            String batchpath = sourceFilename.substring(0, slash);
            System.out.println("BatchPath=" + batchpath);
            System.out.println("Filenum=" + filenum);

            String filedir = batchpath + File.separator + filenum;

            System.out.println("FileDir=" + filedir);

            return filedir;

        }

        /**
         * Convenience method that returns a scaled instance of the provided
         * {@code BufferedImage}.
         * 
         * @param img the original image to be scaled.
         * @param targetWidth the desired width of the scaled instance, in pixels.
         * @param targetHeight the desired height of the scaled instance, in pixels.
         * @param hint one of the rendering hints that corresponds to
         *            {@code RenderingHints.KEY_INTERPOLATION} (e.g.
         *            {@code RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR},
         *            {@code RenderingHints.VALUE_INTERPOLATION_BILINEAR},
         *            {@code RenderingHints.VALUE_INTERPOLATION_BICUBIC})
         * @param progressiveBilinear if true, this method will use a multi-step scaling
         *            technique that provides higher quality than the usual one-step
         *            technique (only useful in down-scaling cases, where
         *            {@code targetWidth} or {@code targetHeight} is smaller than the
         *            original dimensions, and generally only when the
         *            {@code BILINEAR} hint is specified)
         * @return a scaled version of the original {@code BufferedImage}
         */
        private BufferedImage getFasterScaledInstance(BufferedImage img, int targetWidth,
                int targetHeight, Object hint, boolean progressiveBilinear)
        {
            // Opaque images get an RGB buffer; anything else gets ARGB so alpha survives scaling.
            int type = (img.getTransparency() == Transparency.OPAQUE) ? BufferedImage.TYPE_INT_RGB
                    : BufferedImage.TYPE_INT_ARGB;
            BufferedImage ret = img;
            BufferedImage scratchImage = null;
            Graphics2D g2 = null;

            int prevW = ret.getWidth();
            int prevH = ret.getHeight();

            int w, h;
            // Progressive mode starts at the original size and halves toward the target; otherwise
            // one draw goes straight to the target size.
            if (progressiveBilinear)
            {
                w = img.getWidth();
                h = img.getHeight();
            }
            else
            {
                w = targetWidth;
                h = targetHeight;
            }

            do
            {
                if (progressiveBilinear)
                {
                    // Each dimension is halved but never below the target. Example: width 2000
                    // toward 100 steps 1000, 500, 250, 125, then 62 clamps to 100, so five passes.
                    // A dimension already at or below the target stays unchanged.
                    if (w > targetWidth)
                    {
                        w /= 2;
                        if (w < targetWidth)
                        {
                            w = targetWidth;
                        }
                    }
                    if (h > targetHeight)
                    {
                        h /= 2;
                        if (h < targetHeight)
                        {
                            h = targetHeight;
                        }
                    }
                }
                // One scratch buffer is sized at the first step. Later, smaller steps draw into
                // its top-left corner, reading the previous prevW by prevH region of the same
                // buffer.
                if (scratchImage == null)
                {
                    // Use a single scratch buffer for all iterations
                    scratchImage = new BufferedImage(w, h, type);
                    g2 = scratchImage.createGraphics();
                    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                }
                // Source rectangle is the previous step's size, destination is the current step's
                // size.
                g2.drawImage(ret, 0, 0, w, h, 0, 0, prevW, prevH, null);

                prevW = w;
                prevH = h;
                ret = scratchImage;
            }
            while (w > targetWidth || h > targetHeight);

            if (g2 != null)
            {
                g2.dispose();
            }

            // After the loop the buffer still has its first-step size, so the top-left
            // target-sized area is copied into a new image. Example: a 50x80 image toward 100x150
            // is never shrunk and lands in a 100x150 image with the rest left empty.
            if (targetWidth != ret.getWidth() || targetHeight != ret.getHeight())
            {
                scratchImage = new BufferedImage(targetWidth, targetHeight, type);
                g2 = scratchImage.createGraphics();
                g2.drawImage(ret, 0, 0, null);
                g2.dispose();
                ret = scratchImage;
            }

            return ret;
        }

        /**
         * Writes the thumbnail and returns whether its timestamp could be set to the page's
         * modification time.
         */
        private boolean exportThumbnail(File fileThumb, BufferedImage image, long modifiedDate)
                throws IOException
        {
            // Write the thumbnail to the thumbnail directory as JPG
            ImageIO.write(image, "jpeg", fileThumb);

            // After writing the file, update its last modified date.
            // If it's not the same as the modifiedDate of the
            // CaptureDocument, it's probably out of date...
            return fileThumb.setLastModified(modifiedDate);
        }

        /**
         * A thumbnail counts as current only if its file exists and its timestamp equals the
         * page's lastModified exactly; a missing thumbnails directory also means it needs
         * updating.
         */
        private boolean thumbnailNeedsUpdating(CaptureDocumentPage page, int itemPageNumber)
        {
            boolean needsUpdating = true;

            String thumbnailID = getThumbnailIdForPage(page, itemPageNumber);
            File fileThumbPath = getThumbnailPath(page.getParentDocument().getParentBatch().getBatchPath());
            if (null != fileThumbPath)
            {
                File fileThumb = new File(fileThumbPath, thumbnailID);
                if (fileThumb.exists() && (fileThumb.lastModified() == page.lastModified()))
                {
                    needsUpdating = false;
                }
            }

            return needsUpdating;
        }
    }
}
