/*
 * Describes where the image being transferred sits, as a frame region plus document, page and
 * frame indices. The getters and setters are plain field access with no range checks, so values
 * such as 0, -1 or anything else pass through unchanged. The frame is shared by reference with
 * whoever supplied or fetched it, so an edit made through either side is seen by both.
 */
package oracle.jotwain;

/**
 * To hold information about the page formatting of the image about to be
 * transferred.
 */
public class DataTypeImageLayout extends DataType
{
    /**
     * Region of the image to be transfered, in image coordinate units.
     * Initialized to the default image region (maximum); that is, the frame
     * undefined.
     */
    ItemTypeFrame frame;

    /*
     * One-based (1-n) index of the document in the batch from which the image
     * is being transferred, from the image layout information
     * used to establish the Source Managers page counters.
     */
    long documentNum;
    /**
     * One-based (1-n) index of the page in the document from which the image
     * is being transferred. 0 indicates data acquired from a feeder or flatbed
     * not fitting either of these models. 1-n indicate individual pages or
     * pairs of pages from a batch scan or duplex image transfer. -1 indicates
     * the page is undefined.
     */
    long pageNum;
    /**
     * One-based (1-n) index of the subframe embedded in metadata
     * to be transferred with the frame image. 0 indicates the entire page.
     * -1 indicates the frame is undefined. Reserved for future use.
     */
    long frameNum;

    /**
     * Creates a new data type for holding information about the portion of
     * a page being transferred.
     */
    public DataTypeImageLayout()
    {
    	// A fresh ItemTypeFrame has all four edges at 0, and the three indices also start at 0.
    	frame = new ItemTypeFrame();
    	documentNum = 0;
    	pageNum = 0;
    	frameNum = 0;
    }

    /**
     * Creates a new data type for holding information about the portion of
     * a page being transferred initialized with the supplied frame,
     * document, page, and frame numbers.
     * @param _frame ITem Type frame
     * @param _docnum Document number
     * @param _pagenum Page number
     * @param _framenum Frame number 
     */
    public DataTypeImageLayout(ItemTypeFrame _frame, long _docnum, long _pagenum,
    	long _framenum)
    {
    	// The supplied frame is stored as it is and may be null; nothing checks that the three
    	// numbers fall in the documented ranges.
    	frame = _frame;
    	documentNum = _docnum;
    	pageNum = _pagenum;
    	frameNum = _framenum;
    }
    
    /**
     * Creates a new data type for holding information about the portion of
     * a page being transferred initialized with the supplied frame and
     * document, page, and frame numbers set to 0.
     * @param _frame ITem Type frame
     */
    public DataTypeImageLayout(ItemTypeFrame _frame)
    {
    	// Same as the four-argument constructor with every index set to 0.
    	frame = _frame;
    	documentNum = 0;
    	pageNum = 0;
    	frameNum = 0;
    }
    
    /**
     * Get the region of the image to be transfered, in image coordinate units.
     * Initialized to the default image region (maximum); that is, the frame
     * undefined.
     * @return frame
     */
    public ItemTypeFrame getFrame()
    {
        // Returns the stored instance itself, so changing its edges changes this layout.
        return frame;
    }

    /**
     * Set the region of the image to be transfered, in image coordinate units.
     * Initialized to the default image region (maximum); that is, the frame
     * undefined.
     * @param _frame ITem Type frame
     */
    public void setFrame(ItemTypeFrame _frame)
    {
    	// Stores the reference, so later edits by the caller show up here; null is accepted.
    	frame = _frame;
    }

   /**
    * Get One-based (1-n) index of the document in the batch from which the image
    * is being transferred, from the image layout information
    * used to establish the Source Managers page counters.
    * @return documentNum Document number
    */
    public long getDocumentNum()
    {
        // Returns 0 until set, because both the default and the one-argument constructors start it
        // at 0.
        return documentNum;
    }

    /*
     * Set One-based (1-n) index of the document in the batch from which the image
     * is being transferred, from the image layout information
     * used to establish the Source Managers page counters.
     * @param _documentNum Document number to be used
     */
    public void setDocumentNum(long _documentNum)
    {
    	// Stores any long without checking the one-based range.
    	documentNum = _documentNum;
    }

    /**
     * Get One-based (1-n) index of the page in the document from which the image
     * is being transferred. 0 indicates data acquired from a feeder or flatbed
     * not fitting either of these models. 1-n indicate individual pages or
     * pairs of pages from a batch scan or duplex image transfer. -1 indicates
     * the page is undefined.
     * @return pageNum Page number
     */
    public long getPageNum()
    {
        // Returns the stored value with no translation of the special 0 and -1 cases, so callers
        // must test for those cases themselves.
        return pageNum;
    }

    /**
     * Set One-based (1-n) index of the page in the document from which the image
     * is being transferred. 0 indicates data acquired from a feeder or flatbed
     * not fitting either of these models. 1-n indicate individual pages or
     * pairs of pages from a batch scan or duplex image transfer. -1 indicates
     * the page is undefined.
     * @param _pageNum Page number to be Set 
     */
    public void setPageNum(long _pageNum)
    {
    	// No check is made, so -1 and 0 are stored like any page number.
    	pageNum = _pageNum;
    }
    
    /**
     * Get One-based (1-n) index of the subframe embedded in metadata
     * to be transferred with the frame image. 0 indicates the entire page.
     * -1 indicates the frame is undefined. Reserved for future use.
     * @return frameNum
     */
    public long getFrameNum()
    {
        // Returns 0, meaning the entire page, on any layout built by the one-argument or default
        // constructor.
        return frameNum;
    }

    /**
     * Set One-based (1-n) index of the subframe embedded in metadata
     * to be transferred with the frame image. 0 indicates the entire page.
     * -1 indicates the frame is undefined. Reserved for future use.
     * @param _frameNum Frame number
     */
    public void setFrameNum(long _frameNum)
    {
    	// Values below -1 are not rejected.
    	frameNum = _frameNum;
    }
}
