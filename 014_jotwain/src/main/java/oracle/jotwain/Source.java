package oracle.jotwain;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 *  Source is the class that represents a Data Source from which images are
 *  acquired.<br><br>
 * 
 *  Once open, the attributes of the source can be set and inquired using a 
 *  variety of methods in this class (resolution, pixel type, bit depth,
 *  compression, feeder settings, etc.).  See the TWAIN API for details about
 *  what each of these does.<br><br>
 * 
 *  Images can be acquired as a BufferedImage, as a byte array or directly
 *  into a file.
 */
public class Source implements Constant {
    /**
     * Identity record of this source. getName and toString read its product name. postAcquire and
     * the array overloads of setXResolution and setYResolution lower-case its manufacturer string
     * to choose a vendor-specific path, and they call getManufacturer without a null check, so the
     * identity needs a manufacturer string before those run. The field is package-private, so
     * other classes in the package read it directly.
     */
    DataTypeIdentity identity;
    /**
     * Session state as a plain int, starting at 0. The guards in this class use 0 (open allowed),
     * 4 (close, capability set and reset, enabling and the single-image acquires allowed), 5
     * (disabling and pending-image control become possible) and 6 (the image-pulling acquires; the
     * javadoc of acquireImage calls this Transfer Mode). Only setState writes it.
     */
    private int state = 0;
    /**
     * Cached transfer mechanism; -1 means not yet known. setXferMech writes it only when the
     * source accepts the value, and getCurrentXferMech refreshes it. The acquire methods compare
     * against it to skip sending a mechanism the cache says is already in force, so a mechanism
     * changed by other means is not seen until getCurrentXferMech runs.
     */
    private int xferMech = -1; 
    /**
     * -1 is the unknown marker. acquireSingleImageAsFile queries the source when it sees -1, while
     * acquireImageFile passes the field into its file setup as it stands.
     */
    private int imageFileFormat = -1;  //This will be set to a non-negative value
                                       //the first time getCurrentImageFileFormat()
                                       //is invoked... Calling
                                       //setImageFileFormat() will also
                                       //update it.
    private int pendingImages = 0;
    /**
     * Changed only through setEnableUI, which allows false only when the source reports its UI as
     * controllable; isEnableUI reports it. Starts true.
     */
    private boolean enableUI = true;
    /**
     * Plain flag with no validation; setDoModal changes it in any state, unlike setEnableUI, and
     * sends nothing to the source.
     */
    private boolean doModal = false;
    /**
     * The four result fields below hold what the last acquisition produced. prepareForAcquire sets
     * them all to null at the start of every acquire call and postAcquire refills them, so each
     * one stays null when its detection was disabled, was unsupported, or was skipped by the
     * manufacturer check.
     */
    private String[] printedStrings = null;
    /**
     * Barcodes from the last acquisition. null when detection was off or skipped; an empty array
     * when the extended info read failed with a caught exception.
     */
    private BarcodeInfo[] barcodeInfo = null;
    /**
     * Patch codes from the last acquisition. null when detection was off; an empty array when the
     * info read failed with a caught exception or found no codes.
     */
    private int[] patchCodes = null;
    /**
     * MICR result of the last acquisition; null whenever no string MICR data was found.
     */
    private MicrInfo micrInfo = null;

    /**
     * Package-private, so Source objects are created only from inside the package. The given
     * identity is stored as the reference passed in, not copied.
     */
    Source(DataTypeIdentity _identity) {
        this.identity = _identity;
    }

    /**
     * Builds a Source around a fresh DataTypeIdentity. Whatever that default object returns from
     * getManufacturer is what postAcquire and the resolution setters then test.
     */
    Source() {
        this.identity = new DataTypeIdentity();
    }

    /**
     * Returns the int that represents the current state of this Source.
     * 
     * @return The int value representing the current state of this Source.
     */
    public int getState() {
        return state;
    }

    /**
     * Sets the state variable for the Source... this is used internally when
     * the Source opens, closes or changes its transfer state, it should not be
     * used as part of the public API.
     * 
     * @param state The new state of the Source.
     */
    void setState(int state) {
        // Package-private, so only code in the package can move the state. The acquire methods
        // here also call it in their catch blocks to put the state back to 6 before rethrowing.
        this.state = state;
    }

    /**
     *  Returns the Product Name of the Data Source.
     * 
     * @return A string with the current Product Name of the Source
     */
    public String getName() {
        return identity.productName;
    }

    /** 
     *  Attempts to open this Source.  You must open a Source to do anything
     *  useful with it.
     * 
     *  @throws InvalidStateException Raised if this Source is already open.
     * 
     *  @throws OperationException Raised if there is some other problem with 
     *                             this operation.
     */
    public void open() throws InvalidStateException, OperationException {
        // Opening proceeds only from state 0, so a second open on an already open Source throws
        // InvalidStateException before the Controller is called. The method does not change state
        // itself.
        if(state == 0)
            Controller.openDataSource(this);
        else
            throw new InvalidStateException();
    }

    /**
     *  Closes this Source. 
     * 
     *  @throws InvalidStateException Raised if this Source is not currently
     *                                open.
     * 
     *  @throws OperationException Raised if there is some other problem with 
     *                             this operation.
     */
    public void close() throws InvalidStateException, OperationException {

        // Closing is allowed only from state 4, so an enabled source (state 5 or 6) has to go
        // through disableSource first. Controller.closeSource takes no argument, and this method
        // does not change state.
        if (state == 4) {
            Controller.closeSource();
        }
        else {
            throw new InvalidStateException("State = "+state );
       }
    }

    /**
     * Reinitializes the result variables which are filled after an acquisition.
     */
    private void prepareForAcquire() {
        // The results are cleared first so that an acquisition which fails or transfers nothing
        // leaves null results, not the values of the previous page. Every public acquire method
        // calls this before its own state check.
        printedStrings = null;
        barcodeInfo = null;
        patchCodes = null;
        micrInfo = null;
    }

    /**
     * Does the processing specific to the Source after acquiring one or more
     * Images into the destination. It is invoked by all 'acquire' APIs.
     * It calls the appropriate DAT_EXTIMAGEINFO calls supported by the source.
     */
    private void postAcquire() throws InvalidStateException, OperationException {

        // Extended image info is skipped entirely when the lower-cased manufacturer string
        // contains the substring tested here. In that case all four result fields keep the null
        // values prepareForAcquire gave them, and the detected-result getters return null even
        // when detection is enabled.
        if (!identity.getManufacturer().toLowerCase().contains("canon")) {
            // Printed strings are requested without first checking any capability, unlike the
            // three results below, which are fetched only when their enabling capability reads
            // true.
            printedStrings = this.internalGetPrintedStringsIU();

            boolean barcodeDetectionEnabled = false;
            // CapabilityExceptionCapUnsupported from the query is swallowed so that the flag stays
            // false for a source without the capability. Any other exception from the query
            // propagates out of the acquire method that called postAcquire, after the image has
            // already been transferred.
            try {
                barcodeDetectionEnabled = this.isBarcodeDetectionEnabled();
            } catch (CapabilityExceptionCapUnsupported e) {}

            if (barcodeDetectionEnabled) {
                // Reached only after the flag proved true. internalGetBarcodesIU turns an
                // unsupported or malformed info reply into an empty array instead of an exception.
                barcodeInfo = this.internalGetBarcodesIU();
            }

            boolean patchCodeDetectionEnabled = false;
            // Same pattern for patch codes: an unsupported capability simply means no patch code
            // read.
            try {
                patchCodeDetectionEnabled = this.isPatchCodeDetectionEnabled();
            } catch (CapabilityExceptionCapUnsupported e) {}

            if (patchCodeDetectionEnabled) {
                // internalGetPatchCodesIU returns an empty array when the info is not supported,
                // so patchCodes is never left null on this path.
                patchCodes = this.internalGetPatchCodesIU();
            }

            boolean micrDetectionEnabled = false;
            try {
                // Same pattern for MICR: an unsupported capability leaves micrInfo null.
                micrDetectionEnabled = this.isMicrEnabled();
            } catch (CapabilityExceptionCapUnsupported e) {}

            if (micrDetectionEnabled) {
                // internalGetMicrIU returns null both on caught exceptions and when no MICR string
                // was found.
                micrInfo = this.internalGetMicrIU();
            }
        }
    }

    /**
     * Acquires the NEXT available image from the Source in a BufferedImage
     * object.
     * 
     * @return BufferedImage object that represents the acquired image data.
     *
     * @throws InvalidStateException Raised if this Source is not in the
     *   proper state to Acquire an image.  An image can only be acquired when
     *   the source is in Transfer Mode, which is state 6.
     * 
     * @throws OperationException Raised if there is some other problem with 
     *                             this operation.
     */
    public BufferedImage acquireImage() throws InvalidStateException,
                                               OperationException,
                                               IOException {
        // Pulls the next image of an already enabled source through a memory transfer and decodes
        // the buffer as BMP. It is meant to be called repeatedly while hasPendingImages is true.
        BufferedImage image = null;
        // Results are cleared before the state check, so even an InvalidStateException wipes the
        // previous acquisition's barcode, patch code, printed string and MICR data.
        prepareForAcquire();

        if(state==6) {
            // Fresh holders on every call. getBufferedMemoryImage fills both objects; only
            // ByteArray.array is read afterwards, and ImageInfo is discarded.
            DataTypeImageInfo ImageInfo = new DataTypeImageInfo();
            DataTypeByteArray ByteArray = new DataTypeByteArray();
            OperationResult rc;
            try {
                rc = Controller.getBufferedMemoryImage(ImageInfo, ByteArray);
                if (rc != null) {
                    // Result codes 0 and 6 both lead to postAcquire, but only 0 goes on to decode
                    // an image below. On 6 the extended info is gathered and null is returned.
                    if (rc.getResultCode() == TWRC_SUCCESS ||
                        rc.getResultCode() == TWRC_XFERDONE) {
                        //Check for extra image information.
                        postAcquire();
                    }
                }
            }
            catch(OperationException ex) {
                // State is put back to 6 before rethrowing, so the Source is again recorded as
                // transferring. abortAllPendingImages and discardNextPendingImage, which need
                // state 5 or above, then remain callable for cleanup.
                setState(6);
                throw ex;
            }
  
            if(rc.getResultCode()==TWRC_SUCCESS)
            {
                // endXfer returns the number of images still waiting, and that number becomes the
                // cached count hasPendingImages reports. A caller loop such as while
                // (hasPendingImages()) acquireImage() therefore stops once endXfer returns 0.
                setPendingImages(Controller.endXfer());

                Controller.logMessage ("Java: Beginning read into BufferedImage.");

                //The memory transfer delivers BMP data.
                ByteArrayInputStream arraystream = 
                    new ByteArrayInputStream(ByteArray.array);

                // Takes the first BMP reader ImageIO offers. next() throws NoSuchElementException
                // if no BMP reader is registered.
                ImageReader reader = ImageIO.getImageReadersByFormatName("bmp").next();
                ImageInputStream iis = ImageIO.createImageInputStream(arraystream);
                reader.setInput(iis);
                // Index 0 selects the first image in the stream, which is the only one a single
                // memory transfer delivers.
                try {
                    image = reader.read ( 0 );
                } finally {
                    reader.dispose();
                    iis.close();
                }

                Controller.logMessage ("Java: Completed read into BufferedImage.");                                        
            }
            else if(rc.getResultCode()==TWRC_CANCEL)
                setPendingImages(Controller.endXfer());

            // When the result code is 3, the transfer is still ended and the pending count
            // refreshed, but null is returned. Any other non-zero code returns null without
            // calling endXfer, so the pending count keeps its earlier value.
            return image;
        }
        else
            throw new InvalidStateException("State="+state);
    }

    /**
     * Acquires the NEXT available image from the Source in a byte array.
     * 
     * @return byte[] object that represents the acquired image.
     *
     * @throws InvalidStateException Raised if this Source is not in the
     *   proper state to Acquire an image.  An image can only be acquired when
     *   the source is in Transfer Mode, which is state 6.
     * 
     * @throws OperationException Raised if there is some other problem with 
     *                             this operation.
     */
    public byte[] acquireImageAsByteArray() throws InvalidStateException, 
                                                   OperationException,
                                                   IOException {

        // Same flow as acquireImage, except that the raw buffer is returned as delivered, without
        // BMP decoding. The bytes are the same data acquireImage would decode.
        byte[] BAImage = null;
        prepareForAcquire();

       if(state==6)
       {
            // The mechanism is resent only when the cache already says 2, so this call never
            // switches mechanisms. With any other cached value the transfer runs under whatever
            // mechanism the source already has.
            if (xferMech == TWSX_MEMORY)
                setXferMech(TWSX_MEMORY);

            DataTypeImageInfo ImageInfo = new DataTypeImageInfo();
            DataTypeByteArray ByteArray = new DataTypeByteArray();
            OperationResult rc;
            try {
                // An OperationException from the memory read is caught below and the state reset
                // to 6 before it propagates, exactly as in acquireImage.
                rc = Controller.getBufferedMemoryImage(ImageInfo, ByteArray);
                if (rc != null) {
                    if (rc.getResultCode() == TWRC_SUCCESS ||
                        rc.getResultCode() == TWRC_XFERDONE) {
                        //Check for extra image information.
                        postAcquire();
                    }
                }
            }
            catch(OperationException ex)
            {
                setState(6);
                throw ex;
            }

            // Only result 0 hands back the buffer and calls endXfer. Code 6 still runs postAcquire
            // but returns null, and no other code calls endXfer, so after code 3 the pending count
            // is not refreshed here.
            if(rc.getResultCode()==TWRC_SUCCESS)
            {
                setPendingImages( Controller.endXfer());
                BAImage = ByteArray.array;
            }

           return BAImage;
       }
       else
            throw new InvalidStateException("State="+state);
 
    }

    /**
     * Acquires an image file directly into the File System.
     *
     * @param fileName A String representing the full path of the file into
     *                 which the acquired image should be saved.  The File
     *                 Format is the one set using .setImageFileFormat, or the
     *                 current format of the Source if none was set.
     * 
     * @param parent Window object representing the parent of the UI for the 
     *               Source.
     * 
     * @throws InvalidStateException Raised if this Source is not in the
     *   Appropriate State to Acquire an Image
     * 
     * @throws OperationException Raised if the Transfer invocation failed.
     */
    public void acquireSingleImageAsFile(String fileName, Window parent) 
            throws InvalidStateException, OperationException 
    {
       
       // The mechanism in force before the call is remembered so it can be restored after the file
       // transfer.
       int prexfermech = xferMech;
           
       // Results are cleared before the state check, so a refused call still drops the previous
       // results.
       prepareForAcquire();

       // Unlike acquireImageFile, this method starts from state 4 and performs the enable, the
       // transfer and the disable itself, for exactly one page.
       if(state == 4)
       {
           // Mechanism 1 is the file transfer mechanism per setXferMech's javadoc; the message is
           // skipped when the cache already says 1.
           if (xferMech != TWSX_FILE)
                setXferMech(TWSX_FILE);

           // The format has to be known before the file setup is built. If the source query
           // returns a non-zero result, the field stays -1 and that value goes into the setup.
           if(imageFileFormat==-1)
                this.getCurrentImageFileFormat();

           //Only one image!
           setTransferCount(1);
           // fileName and the cached format travel to the source together in one setup object; the
           // third constructor argument is passed as written.
           DataTypeSetUpFileXfer setupfilexfer = 
                new DataTypeSetUpFileXfer(fileName, imageFileFormat, '\uffff');
           // This is the same operation triple that acquireImageFile uses to register the target
           // file. The transfer happens only when it returns 0. A non-zero result ends the method
           // without an exception, and the mechanism restore below still runs.
           OperationResult result = Controller.doOperation(DG_CONTROL, DAT_SETUPFILEXFER, MSG_SET, setupfilexfer);
           if(result.getResultCode() == TWRC_SUCCESS){
               // enableSource requires state 4, which was checked above. If the source reaches
               // state 6, enableSource sets pendingImages to 1 before the transfer starts.
               enableSource(parent);

               // startXfer may return null. The null check only guards the postAcquire decision;
               // endXfer and the disable run regardless.
               result = Controller.startXfer();
               if    (result!=null) {
                  if    ( result.getResultCode()==TWRC_SUCCESS
                       || result.getResultCode()==TWRC_XFERDONE) {
                     //Check for extra image information.
                     this.postAcquire();
                  }
               }
               // Controller.disableSource is called directly instead of this.disableSource, so the
               // pending count just returned by endXfer is kept and no abort of pending images is
               // issued.
               setPendingImages(Controller.endXfer());
               Controller.disableSource();
           }
           //Restore the previous mechanism only if one was known.
           if (prexfermech != TWSX_FILE && prexfermech != -1)
                setXferMech(prexfermech);

       }
      else
                throw new InvalidStateException("State ="+state);
    }


    /**
     * Acquires the NEXT image from the source with the given UI
     * 
     * @param parent Window object representing window from which this function
     *               was called.
     * 
     * @return BufferedImage object that represents the acquired image data.
     * 
     * @throws InvalidStateException Raised if this Source is not in the
     *   Appropriate State to Acquire an Image
     * 
     * @throws OperationException Raised if the Transfer invocation failed.
     */
    public BufferedImage acquireSingleImage(Window parent) 
            throws InvalidStateException, OperationException, IOException {
        
       // One-shot variant of acquireImage: from state 4 it enables, reads one page by memory
       // transfer and disables again.
       BufferedImage BImage = null;
       prepareForAcquire();

       // State 4 is required because setXferMech, setTransferCount and enableSource below all need
       // an open, not yet enabled, source.
       if(state == 4) 
       { 
           // Mechanism 2 is the memory transfer mechanism per setXferMech's javadoc.
           // getBufferedMemoryImage below depends on it.
           if (xferMech != TWSX_MEMORY)
                setXferMech(TWSX_MEMORY);
           // A transfer count of 1 limits this enable cycle to a single page; like every
           // setCapability user it needs state 4, so it has to come before enableSource.
           this.setTransferCount(1);
           
           // The parent window goes to Controller.enableSource. The image is read immediately
           // after this returns.
           enableSource(parent);

            DataTypeImageInfo ImageInfo = new DataTypeImageInfo();
            DataTypeByteArray ByteArray = new DataTypeByteArray();
            // There is no try/catch here, unlike acquireImage. An OperationException therefore
            // propagates without the state reset, and the source is not disabled by this method.
            OperationResult rc = Controller.getBufferedMemoryImage (ImageInfo, ByteArray);
            // Only code 0 counts as success. On code 6, which acquireImage treats as success for
            // postAcquire, there is no postAcquire, no endXfer and no disable, and null is
            // returned with the source still enabled.
            if(rc.getResultCode()==TWRC_SUCCESS)
            {
                //Check for extra image information.
                this.postAcquire();
                // endXfer must come before the disable; it ends this page's transfer and reports
                // the remaining count.
                setPendingImages(Controller.endXfer());
                // disableSource zeroes pendingImages first, so after this method hasPendingImages
                // is false even if endXfer reported more. In state 6 it also aborts any pending
                // images before disabling.
                disableSource(); //Close UI after each image read.
                ByteArrayInputStream arraystream = new ByteArrayInputStream(ByteArray.array);
                // ImageIO.read chooses a reader by inspecting the stream and returns null if none
                // recognises it, so null can also mean undecodable data.
                BImage = ImageIO.read (arraystream);
            }
            return BImage;
       }
       else
           throw new InvalidStateException("State ="+state);
    }


    /**
     * Acquires the NEXT image from the source with the given UI
     * 
     * @param parent Window object representing window from which this function
     *               was called.
     * 
     * @return Byte[] array with the image data.
     * 
     * @throws InvalidStateException Raised if this Source is not in the
     *   Appropriate State to Acquire an Image
     * 
     * @throws OperationException Raised if the Transfer invocation failed.
     */
    public byte[] acquireSingleImageAsByteArray(Window parent) 
            throws InvalidStateException, OperationException, IOException {
        
       // Byte-array counterpart of acquireSingleImage, with the same enable, read, end and disable
       // sequence and the same state 4 requirement.
       DataTypeByteArray ByteArray = null;
       prepareForAcquire();

       if(state == 4) 
       { 
           // Memory transfer is needed because getBufferedMemoryImage fills the byte array below.
           if (xferMech != TWSX_MEMORY)
                setXferMech(TWSX_MEMORY);
           // One page per enable cycle; this has to run before enableSource because setCapability
           // rejects any state other than 4.
           this.setTransferCount(1);
           
           enableSource(parent);

            DataTypeImageInfo ImageInfo = new DataTypeImageInfo();
            ByteArray = new DataTypeByteArray();
            // As in acquireSingleImage, there is no catch: an OperationException leaves the source
            // enabled and the state as it is.
            OperationResult rc = Controller.getBufferedMemoryImage(ImageInfo, ByteArray);
            // Same success rule as acquireSingleImage: only code 0 runs postAcquire, endXfer and
            // the disable.
            if(rc.getResultCode()==TWRC_SUCCESS)
            {
                //Check for extra image information.
                this.postAcquire();
                setPendingImages(Controller.endXfer());
                // Zeroes the cached pending count before disabling, so hasPendingImages reads
                // false afterwards.
                disableSource(); //Close UI after each image read.
            }
            // The array is returned whatever the result code, so on failure the caller receives
            // whatever array the fresh DataTypeByteArray holds, and the source stays enabled.
            return ByteArray.array;
       }
       else
           throw new InvalidStateException("State ="+state);
    }

    /**
     * Transfers the next image into the given file.
     */
    public void acquireImageFile(String imageFilename)
         throws InvalidStateException, OperationException {

       // File counterpart of acquireImage: it writes the next image of an already transferring
       // source to imageFilename. The transfer mechanism is neither checked nor set here.
       prepareForAcquire();

        //Check if it is in proper state to accept this operation.
        if(state == 6)
        {
            try {  /* To handle the cancel. */
               // imageFileFormat is used as cached and is not refreshed from the source. It is
               // still -1 if neither setImageFileFormat nor getCurrentImageFileFormat has run.
               DataTypeSetUpFileXfer setupfilexfer = new DataTypeSetUpFileXfer(imageFilename,
                       imageFileFormat, '\uffff');
               // The file is registered with the same operation triple acquireSingleImageAsFile
               // uses, before the transfer starts.
               OperationResult result = Controller.doOperation(DG_CONTROL, DAT_SETUPFILEXFER, MSG_SET, setupfilexfer);
               // A failed setup becomes an OperationException. The catch below turns it into a
               // state reset to 6 before it propagates, so the caller can still abort the pending
               // images.
               if (result.getResultCode()  != TWRC_SUCCESS )   {
                  throw new OperationException(result, "Error invoking SetupFileXfer.");
               }
               Controller.logMessage ("Java: Starting image file transfer.");
               // startXfer may return null. Only codes 0 and 6 log success and gather the extended
               // info.
               result = Controller.startXfer();
               if    (result!=null) {
                  if    ( result.getResultCode()==TWRC_SUCCESS
                       || result.getResultCode()==TWRC_XFERDONE) {
                     Controller.logMessage ("Java: Image file transfer successful.");
                     //Check for extra image information.
                     this.postAcquire();
                  }
               }
               // endXfer runs whether or not the transfer succeeded, refreshing the pending count
               // that drives the caller's loop.
               setPendingImages(Controller.endXfer());
            }
            catch(OperationException ex)
            {
                // Any OperationException, including the one raised for a failed setup, puts the
                // state back to 6 before propagating.
                setState(6);
                throw ex;
            }
        }
        else
            throw new InvalidStateException("State="+state);
   }
    
 

    /**
     * Gets the current Transfer Mechanism.
     * 
     * @return int xfermech The current Transfer Mechanism
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */
    public int getCurrentXferMech() 
                                throws InvalidStateException, OperationException
    {
        // Asks for the current value of capability 259, the id setXferMech writes. Only a
        // single-value container (type 5) holding item type 4 is accepted; any other shape throws
        // OperationException.
        int xfermech = 0;
        ValueContainer cont = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_XFERMECH, cont);
        // getCurrentCapability throws InvalidStateException below state 4, before any message is
        // sent.
        OperationResult res = getCurrentCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            switch(cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if(onevaluecont.getItemType() == TWTY_UINT16)
                    {
                        xfermech =  (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        // Side effect: the xferMech cache is refreshed, which lets later acquire
                        // calls skip resending the same mechanism.
                        xferMech=xfermech;
                    }
                    else
                        throw new OperationException("Invalid ItemType"
                                                   +onevaluecont.getItemType()
                                                   +"for GetUnits");
                    break;
                default:
                    throw new OperationException("Invalid ContainerType"
                                                 +cap.containerType
                                                 +"for GetUnits");
            }
        }
        // 0 is returned when the source gives a non-zero result code, so that case cannot be told
        // apart from a real reported 0 by the return value alone.
        return xfermech;
    }
    /**
     * Gets the current default Transfer Mechanism.
     * 
     * @return int xfermech The current default Transfer Mechanism
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */
    public int getDefaultXferMech() 
                                throws InvalidStateException, OperationException
    {
        // Same parsing as getCurrentXferMech but with the default-value message. It leaves the
        // xferMech cache alone, since a default is not the mechanism in force.
        int xfermech = 0;
        ValueContainer cont = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_XFERMECH, cont);
        OperationResult res = getDefaultCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            switch(cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if(onevaluecont.getItemType() == TWTY_UINT16)
                        xfermech =  (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    else
                        throw new OperationException("Invalid ItemType"
                                                   +onevaluecont.getItemType()
                                                   +"for GetUnits");
                    break;
                default:
                    throw new OperationException("Invalid ContainerType"
                                                 +cap.containerType
                                                 +"for GetUnits");
            }
        }
        return xfermech;
    }
    /**
     * Gets the supported Transfer Mechanisms.
     * 
     * @return int[] The supported Transfer Mechanisms
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */
    public int[] getSupportedXferMech() 
                                throws OperationException, InvalidStateException
    {
        // The plain get message lets the source answer either with an enumeration of every allowed
        // value (container type 4) or with a single value (type 5). Both shapes are flattened to
        // an int array.
        int[] xfermech = null;
        ValueContainer container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_XFERMECH, container);
        OperationResult res = this.getCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_UINT16)
                        {
                            // getNumItems returns a long that is narrowed to size the array. For
                            // example, an enumeration holding 1 and 2 yields {1, 2}.
                            xfermech = new int[(int)enumvalcont.getNumItems()];
                            for(int i=0;i<enumvalcont.getNumItems();i++)
                            {
                                xfermech[i] = (int) 
                                        ((ItemTypeInteger) enumvalcont.getItemAtIndex(i)).getValue();
                            }
                            
                        }
                        else
                            throw new OperationException("Invalid ItemType "
                                    +enumvalcont.getItemType()+" for getXferMech");
                        break;
                    }
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_UINT16)
                        {
                            // A single-value answer becomes a one-element array, so callers can
                            // treat both shapes alike.
                            xfermech = new int[1];
                            xfermech[0] = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        }
                        else
                            throw new OperationException("Invalid ItemType"
                                                       +onevaluecont.getItemType()
                                                       +"for getXferMech");
                        break;
                    }
                default:
                    throw new OperationException("Invalid ContainerType "
                                                 +cap.containerType+" for getXferMech");
            }
        }
        
        // null when the source returns a non-zero result code, rather than an empty array.
        return xfermech;
    }

    /**
     * Sets the Transfer Mechanism to be used for Data transfer: 1 is file
     * transfer, 2 is memory file transfer.  Native transfer (0) is not
     * supported.
     * 
     * @param _xferMech The Transfer Mechanism that this Data Source should use 
     *                   for the transfer.
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the mechanism is unknown or not
     *                             supported.
     */
    public void setXferMech(int _xferMech)
            throws InvalidStateException, OperationException
    {
        // Validation runs before the state check, so a bad value throws OperationException even on
        // a closed source. Only 1 and 2 get through: 0 has its own message, and negatives or
        // values above 2 get the generic one.
        if(_xferMech == TWSX_NATIVE)
                    throw new OperationException("TWSX_NATIVE is not supported");
        
        else if(_xferMech < TWSX_NATIVE || _xferMech >TWSX_MEMORY)
            throw new OperationException( "Unknown Transfer Mechanism" 
                                                +_xferMech);
        // Any state other than 0 is accepted, unlike setCapability, which insists on state 4. The
        // message is therefore sent directly with code 6, the same set code setCapability uses.
        if(state!=0)
        {
            ItemTypeInteger item = new ItemTypeInteger(TWTY_UINT16, _xferMech);
            ValueContainerOneValue cont = new ValueContainerOneValue(item);
            DataTypeCapability Capability = new DataTypeCapability(ICAP_XFERMECH, cont);
            OperationResult result
                   = Controller.sendCapabilityMsg(MSG_SET, Capability);
            // The cache follows only accepted values. A non-zero result raises nothing here and
            // leaves xferMech as it was.
            if(result.getResultCode()==TWRC_SUCCESS)
            {
                xferMech = _xferMech;
            }
        }
        else
            throw new InvalidStateException();
    }

    /**
     * Gets the supported Image File Formats of this Source.  See 
     * setImageFileFormat() and the TWFF_* constants for more information
     * about the file formats.
     * 
     * @return int[] representing all of the Image File Formats supported by 
     *               this Source, or null if the invocation was unsuccessful
     *               for some reason.
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */
    public int[] getSupportedImageFileFormat() throws OperationException, 
                                                      InvalidStateException
    {
        // Same enumeration or single-value flattening as getSupportedXferMech, applied to
        // capability 4364, the id setImageFileFormat writes.
        int[] imageformats = null;
        ValueContainer container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_IMAGEFILEFORMAT, container);
        OperationResult res = this.getCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_UINT16)
                        {
                            // The array is sized from the enumeration's item count. For example,
                            // three formats reported give a three-element array in the source's
                            // order.
                            imageformats = new int[(int)enumvalcont.getNumItems()];
                            for(int i=0;i<enumvalcont.getNumItems();i++)
                            {
                                imageformats[i] = (int) 
                                         ((ItemTypeInteger) enumvalcont.getItemAtIndex(i)).getValue();
                            }
                            
                        }
                        else
                            throw new OperationException("Invalid ItemType "
                                    +enumvalcont.getItemType()+" for GetImageFormats");
                        break;
                    }
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_UINT16)
                        {
                            imageformats = new int[1];
                            imageformats[0] = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        }
                        else
                            throw new OperationException("Invalid ItemType"
                                                       +onevaluecont.getItemType()
                                                       +"for GetImageFormats");
                        break;
                    }
                default:
                    throw new OperationException("Invalid ContainerType "
                                                 +cap.containerType+" for GetImageFormats");
            }
        }
        
        // null on a non-zero result code, not an empty array.
        return imageformats;
    }

    /**
     * Gets the current Image File Format of this Source.  If no Image File
     * Format has been set or read yet, it is queried from the Source and
     * remembered.
     * 
     * @return int representing the Current Image File Format of this Source,
     *             or -1 if it could not be determined.
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */
    public int getCurrentImageFileFormat() 
                                throws OperationException, InvalidStateException
    {
        // The state check runs even when the value is already cached, so a closed source always
        // throws.
        if(state < 4)
            throw new InvalidStateException("State = "+state);
        
        // Once cached, the source is not asked again. setImageFileFormat overwrites the cache, so
        // a format changed any other way is not seen here.
        if(imageFileFormat==-1)
        {
            ValueContainer container = new ValueContainerDontCare();
            DataTypeCapability cap = new DataTypeCapability(ICAP_IMAGEFILEFORMAT, container);
            // Uses the plain get message and then picks the enumeration's current entry, where
            // most other current getters send the current-value message.
            OperationResult res = this.getCapability(cap);
            if(res.getResultCode()==TWRC_SUCCESS)
            {
                switch(cap.containerType)
                {
                    case TWON_ENUMERATION:
                        {
                            ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                            if(enumvalcont.getItemType() == TWTY_UINT16)
                            {
                                // For example, an enumeration {2, 4, 5} whose current index is 1
                                // caches and returns 4.
                                imageFileFormat =  (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                            }
                            else
                                throw new OperationException("Invalid ItemType "
                                        +enumvalcont.getItemType()+" for GetCurrentImageFormats");
                            break;
                        }
                    case TWON_ONEVALUE:
                        {
                            ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                            if(onevaluecont.getItemType() == TWTY_UINT16)
                            {
                                imageFileFormat = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                            }
                            else
                                throw new OperationException("Invalid ItemType"
                                            +onevaluecont.getItemType()
                                            +"for GetCurrentImageFormats");
                            break;
                        }
                    default:
                        throw new OperationException("Invalid ContainerType "
                                +cap.containerType+" for GetCurrentImageFormats");
                }
            }
        }            
        // -1 after a non-zero result code. Because the cache is still -1 in that case, the next
        // call queries the source again.
        return imageFileFormat; 
    }

    /**
     * Sets the Image File Format into which the next acquired image should be 
     * translated.  See the TWFF_* constants for more information about these
     * formats.
     * 
     * @param _imageFormat The TWFF_* constant for the Image File Format for
     *                     all images acquired from Sources that support it.
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the file format is unknown.
     */
    public void setImageFileFormat(int _imageFormat) 
            throws InvalidStateException, OperationException
    {
        // Accepts 0 to 9 inclusive. The range check runs before the state check, so an
        // out-of-range value always throws OperationException.
        if(_imageFormat < 0 || _imageFormat >9)
            throw new OperationException( "Unknown File Format " 
                                                +_imageFormat);
        // Any open state is accepted, because the set message is sent directly instead of through
        // setCapability.
        if(state!=0)
        {
            ItemTypeInteger item = new ItemTypeInteger(TWTY_UINT16, _imageFormat);
            ValueContainerOneValue cont = new ValueContainerOneValue(item);
            DataTypeCapability Capability = new DataTypeCapability(ICAP_IMAGEFILEFORMAT, cont);
            // The cache follows only accepted values. acquireSingleImageAsFile and acquireImageFile
            // then pass this cached value in their file setup.
            OperationResult result = Controller.sendCapabilityMsg(MSG_SET, Capability);
            if(result.getResultCode()==TWRC_SUCCESS)
                imageFileFormat = _imageFormat;
        }
        else
          throw new InvalidStateException("State = "+state);
    }

    /**
     * Gets an indicator for whether the Source UI is being displayed.
     * 
     * @return boolean representing the state of the Source UI for this source.
     */
    public boolean isEnableUI() {
        return enableUI;
    }

    /**
     * Sets the indicator for whether UI is displayed.
     * 
     * @param _enableUI UI will be displayed for this Source if true.
     * 
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the UI should be disabled but the
     *                            Source does not support it.
     */
    public void setEnableUI(boolean _enableUI) 
                                throws InvalidStateException, OperationException
    {
        // Requires state 4 or higher, because disabling the UI consults getUIControllable, which
        // needs an open source.
        if(state>=4)
        {
            if(_enableUI)
            {
                // Turning the UI on needs no capability check.
                enableUI = _enableUI;
            }
            else
            {
                //Only allow UI to be disabled if the source itself supports it!
                if(!this.getUIControllable())
                    throw new OperationException("Source Does not support disabling UI");
                // Reached only when the source reported its UI as controllable. Otherwise the
                // exception above leaves the flag with its old value.
                enableUI = _enableUI;
            }
        }
        else
            throw new InvalidStateException("State = "+state);
    }

    /**
     * Returns the value indicating whether the UI should be modal or not.
     * 
     * @return boolean representing whether the UI should be modal or not.
     */
    public boolean isDoModal() {
        return doModal;
    }
    /**
     * Sets the indicator whether or not the UI for this Source should be modal.
     * 
     * @param _doModal Set to true if the UI is modal, and false if it is 
     *                 non-modal.
     */
    public void setDoModal(boolean _doModal) {
        // Stored without a state check and without any message to the source.
        this.doModal = _doModal;
    }
    
    /**
     * Queries the values of the capability of the Source.
     */
    private OperationResult getCapability(DataTypeCapability cap) 
                                throws InvalidStateException, OperationException
    {   
        // Message 1 asks for the full capability answer (every allowed value, a range, or a single
        // value). The source fills cap's container and containerType in place, and the callers
        // then switch on them.
        OperationResult res = null;
        // Allowed from state 4 upward, that is while the source is open, enabled or transferring.
        if(state>=4)
            res = Controller.sendCapabilityMsg(MSG_GET,cap);
        else
            throw new InvalidStateException();
        return res;
    }

    /**
     * Queries the current value of the capability of the Source.
     */
    private OperationResult getCurrentCapability(DataTypeCapability cap) 
            throws InvalidStateException, OperationException
    {   
        // Message 2 asks only for the value currently in force. Callers pass a
        // ValueContainerDontCare and read back whatever container shape the source chose.
        OperationResult res = null;
        // Same state floor as getCapability: 4 or above.
        if(state>=4)
            res = Controller.sendCapabilityMsg(MSG_GETCURRENT, cap);
        else
            throw new InvalidStateException();
        
        return res;
    }

    /**
     * Queries the default value of the capability of the Source.
     */
    private OperationResult getDefaultCapability(DataTypeCapability cap) 
                throws InvalidStateException, OperationException
    {   
        // Message 3 asks for the source's default value of the capability. Same state floor of 4
        // as the other queries.
        OperationResult res = null;
        if(state>=4)
            res = Controller.sendCapabilityMsg(MSG_GETDEFAULT, cap);
         else
            throw new InvalidStateException();
         return res;
    }

    /**
     * This will set the value of the capability of the Source.
     * 
     * @param cap The new value of the capability.
     *
     * @throws InvalidStateException Raised when this source is not in state 4
     */
    private OperationResult setCapability(DataTypeCapability cap) 
                                throws InvalidStateException, OperationException
    {
        // Exactly state 4: once the source is enabled (5 or 6), ordinary settings are refused with
        // InvalidStateException, and setExtendedCapability covers the commands sent while enabled.
        // Most public setters discard the returned result, so a non-zero code goes unnoticed by
        // them.
        OperationResult res = null;
        if(state==4)
            res = Controller.sendCapabilityMsg(MSG_SET,cap);
        else
            throw new InvalidStateException();
        return res;
    }

    /**
     * This will set the value of the capability of the Source while it is
     * enabled.
     * 
     * @param cap The new value of the capability.
     *
     * @throws InvalidStateException Raised when this source is not enabled
     */
    private OperationResult setExtendedCapability(DataTypeCapability cap) 
                                throws InvalidStateException, OperationException
    {
        // Strictly above 4, the reverse of setCapability. setFeedPage, setRewindPage and
        // setClearPage use it to act on an enabled source.
        OperationResult res = null;
        if(state>4)
            res = Controller.sendCapabilityMsg(MSG_SET, cap);
        else
            throw new InvalidStateException();
        return res;
    }

    /**
     * This will reset the capability of the Source.
     * 
     * @throws InvalidStateException Raised when this source is not in state 4
     */
    private OperationResult resetCapability(DataTypeCapability cap) 
                                throws InvalidStateException, OperationException
    {
        // Message 7 restores the source's default. The answer is written back into cap, so the
        // reset methods can report the value now in force. Only state 4 is accepted.
        OperationResult res = null;
        if(state==4)
            res = Controller.sendCapabilityMsg(MSG_RESET, cap);
        else
            throw new InvalidStateException();
        return res;
    }


                //ICAP_PIXELTYPE interface
                
    /**
     * Gets the Current Pixel Type of this Source.
     *
     * @return int The Current Pixel Type of this Source (TWPT_* constants).
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */
    public int getCurrentPixelType() 
                                throws InvalidStateException, OperationException
    {
        // -1 is returned when the source answers with a non-zero result code. Container types
        // other than enumeration and single value throw.
        int pixeltype = -1;
        ValueContainer container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_PIXELTYPE, container);
        OperationResult res = this.getCurrentCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_UINT16)
                        {
                            // For an enumeration the current entry is taken; a single value
                            // already is the current value.
                            pixeltype =  (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                            
                        }
                        else
                            throw new OperationException("Invalid ItemType "
                                    +enumvalcont.getItemType()+" for GetPixelType");
                        
                        break;
                    }
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_UINT16)
                        {
                            pixeltype = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        }
                        else
                            throw new OperationException("Invalid ItemType"
                                                       +onevaluecont.getItemType()
                                                       +"for GetPixelType");
                        break;
                    }
                default:
                    throw new OperationException("Invalid ContainerType "
                                                 +cap.containerType+" for GetPixelType");
            }
        }
        
        return pixeltype;
    }

    /**
     * Sets the Current Pixel Type of this Source.
     * 
     * @param _pixelType The Current Pixel Type of this Source (TWPT_*
     *                   constants, 0 to 7).
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the pixel type is invalid.
     */
    public void setPixelType(int _pixelType)
                                throws InvalidStateException, OperationException {
        // Values 0 to 7 are accepted. The check runs before anything is built, so nothing is sent
        // for an out-of-range value.
        if(_pixelType<0 || _pixelType>7)
            throw new OperationException("Invalid PixelType "+_pixelType);
           
        ItemTypeInteger intitemtype = new ItemTypeInteger(TWTY_UINT16, _pixelType);
        ValueContainerOneValue cont = new ValueContainerOneValue(intitemtype);
        DataTypeCapability cap = new DataTypeCapability(ICAP_PIXELTYPE, cont);
        // Goes through setCapability, so it needs state 4, and the returned result is ignored.
        this.setCapability(cap);
    }

    /**
     * Sets one or more Pixel Types of this source.
     * 
     * @param values The Pixel Types (TWPT_* constants, 0 to 7).
     * 
     * @param currentIndex The index in array values that has the current value.
     * 
     * @param defaultIndex The index in array values that has the default value.
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if a pixel type is invalid.
     */
    public void setPixelType(int[] values, int currentIndex, int defaultIndex) 
                                throws InvalidStateException, OperationException
    {
        // Every entry is validated while its item is built, and the first bad entry aborts with
        // nothing sent. currentIndex and defaultIndex are passed through unchecked.
        int length = values.length;
        ItemTypeInteger[] itemTypes = new ItemTypeInteger[length];
        for(int i=0;i<length;i++)
        {
            if(values[i]<0 || values[i]>7)
            throw new OperationException("Invalid PixelType "+values[i]);
            itemTypes[i] = new ItemTypeInteger(TWTY_UINT16, values[i]);
        }
        // Example: values {0, 2} with currentIndex 1 and defaultIndex 0 send a two-item
        // enumeration whose current value is 2 and default 0.
        ValueContainerEnumValue cont = new ValueContainerEnumValue(
                                        TWTY_UINT16,
                                        length,
                                        currentIndex,
                                        defaultIndex,
                                        itemTypes);
        DataTypeCapability cap = new DataTypeCapability(ICAP_PIXELTYPE, cont);
        this.setCapability(cap);
    }
    
    /**
     * Gets the supported Pixel Types of this Source.
     * 
     * @return int[] representing the supported Pixel Types of this 
     *               Source (TWPT_* constants).
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */
    public int[] getSupportedPixelTypes()  
                                throws InvalidStateException, OperationException 
    {
        // Flattens an enumeration or single value into an int array.
        int[] pixeltype = null;
        ValueContainer container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_PIXELTYPE, container);
        OperationResult res = this.getCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_UINT16)
                        {
                            // For example, an enumeration of 0, 1 and 2 yields {0, 1, 2}, in the
                            // order the source listed them.
                            pixeltype = new int[(int)enumvalcont.getNumItems()];
                            for(int i=0;i<enumvalcont.getNumItems();i++)
                            {
                                pixeltype[i] = (int) 
                                    ((ItemTypeInteger) enumvalcont.getItemAtIndex(i)).getValue();
                            }
                            
                        }
                        else
                            throw new OperationException("Invalid ItemType "
                                    +enumvalcont.getItemType()+" for GetPixelType");
                        break;
                    }
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_UINT16)
                        {
                            pixeltype = new int[1];
                            pixeltype[0] = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        }
                        else
                            throw new OperationException("Invalid ItemType"
                                                       +onevaluecont.getItemType()
                                                       +"for GetPixelType");
                        break;
                    }
                default:
                    throw new OperationException("Invalid ContainerType "
                                                 +cap.containerType+" for GetPixelType");
            }
        }
        
        // null on a non-zero result code.
        return pixeltype;
    }
    
                //ICAP_BITDEPTH interface
        
    /**
     * Gets the current bit depth for this Source.
     * 
     * @return int The current bit depth.
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */
    public int getCurrentBitDepth() 
                                throws InvalidStateException, OperationException 
    {
        // Unlike getCurrentPixelType, 0 rather than -1 is returned on a non-zero result code.
        int bitdepth = 0;
        ValueContainer container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_BITDEPTH, container);
        OperationResult res = this.getCurrentCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            //Parse out the results depending on the containerType.
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_UINT16)
                        {
                            // Enumeration answers report their current entry; single values are
                            // taken directly.
                            bitdepth =  (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                            
                        }
                        else
                            throw new OperationException("Invalid ItemType "
                                    +enumvalcont.getItemType()+" for GetBitDepth");
                        break;
                    }
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_UINT16)
                        {
                            bitdepth = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        }
                        else
                            throw new OperationException("Invalid ItemType"
                                                       +onevaluecont.getItemType()
                                                       +"for GetBitDepth");
                        break;
                    }
                default:
                    throw new OperationException("Invalid ContainerType "
                                                 +cap.containerType+" for GetBitDepth");
            }
        }
        
        return bitdepth;
    }

    /**
     * Sets the current bit depth for this Source.
     * 
     * @param _bitDepth The bit depth to use.
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the operation fails.
     */
    public void setBitDepth(int _bitDepth) 
                                throws InvalidStateException, OperationException 
    {
        // No range check: any int is wrapped as item type 4 and sent. The result is ignored, and
        // state 4 is required through setCapability.
        ItemTypeInteger intitemtype = new ItemTypeInteger(TWTY_UINT16, _bitDepth);
        ValueContainerOneValue cont = new ValueContainerOneValue(intitemtype);
        DataTypeCapability cap = new DataTypeCapability(ICAP_BITDEPTH, cont);
        this.setCapability(cap);
    }

    /**
     * Sets one or more bit depths of this source.
     * 
     * @param values The bit depths of this source.
     * 
     * @param currentIndex The index in array values that has the current value.
     * 
     * @param defaultIndex The index in array values that has the default value.
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the operation fails.
     */
    public void setBitDepth(int[] values, int currentIndex, int defaultIndex) 
                                throws InvalidStateException, OperationException
    {
        // No validation of the values or the indices; the enumeration has the same layout as
        // setPixelType(int[], int, int).
        int length = values.length;
        ItemTypeInteger[] itemTypes = new ItemTypeInteger[length];
        for(int i=0;i<length;i++)
        {
            itemTypes[i] = new ItemTypeInteger(TWTY_UINT16, values[i]);
        }
        // Example: values {1, 8, 24} with currentIndex 2 and defaultIndex 1 make 24 current and 8
        // the default.
        ValueContainerEnumValue cont = new ValueContainerEnumValue(
                                        TWTY_UINT16,
                                        length,
                                        currentIndex,
                                        defaultIndex,
                                        itemTypes);
        DataTypeCapability cap = new DataTypeCapability(ICAP_BITDEPTH, cont);
        this.setCapability(cap);
    }
    
    /**
     * Returns the supported bit depths for this Source.
     * 
     * @return int[] representing the supported bit depths for this Source.
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */
    public int[] getSupportedBitDepth() 
                                throws InvalidStateException, OperationException 
    {
        // Uses the plain get message, so an enumeration answer lists every depth the source
        // allows.
        int[] bitdepth = null;
        ValueContainer container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_BITDEPTH, container);
        OperationResult res = this.getCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            //Parse out the results depending on the containerType.
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_UINT16)
                        {
                            bitdepth = new int[(int)enumvalcont.getNumItems()];
                            for(int i=0;i<enumvalcont.getNumItems();i++)
                            {
                                bitdepth[i] = (int) 
                                    ((ItemTypeInteger) enumvalcont.getItemAtIndex(i)).getValue();
                            }
                            
                        }
                        else
                            throw new OperationException("Invalid ItemType "
                                    +enumvalcont.getItemType()+" for getSupportedBitDepth");
                        break;
                    }
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_UINT16)
                        {
                            bitdepth = new int[1];
                            bitdepth[0] = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        }
                        else
                            throw new OperationException("Invalid ItemType"
                                                       +onevaluecont.getItemType()
                                                       +"for getSupportedBitDepth");
                        break;
                    }
                default:
                    throw new OperationException("Invalid ContainerType "
                                                 +cap.containerType+" for getSupportedBitDepth");
            }
        }
        // null on a non-zero result code.
        return bitdepth;
    }

    /**
     * Returns the Product Name of the Data Source.
     * 
     * @return A string with the current Product Name of the Source
     */
    @Override
    public String toString() {
        // Reads the product name through getProductName, while getName reads the productName field
        // directly; both come from the same identity object.
        return identity.getProductName();
    }
    
                //ICAP_UNITS interface
    
    /**
     * Returns an array of integers each of which represents a unit of 
     * measurement supported by the Data Source for its Capabilities.
     * 
     * @return An array of ints where each one represents a TWUN_* constant
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */
    public int[] getSupportedUnit() 
                                throws OperationException, InvalidStateException
    {
        // Unit list in the order the source reports it, as an enumeration or as a one-element
        // array from a single value.
        int[] units = null;
        ValueContainer container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_UNITS, container);
        OperationResult res = this.getCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            //Parse out the results depending on the containerType.
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_UINT16)
                        {
                            units = new int[(int)enumvalcont.getNumItems()];
                            for(int i=0;i<enumvalcont.getNumItems();i++)
                            {
                                units[i] = (int) 
                                    ((ItemTypeInteger) enumvalcont.getItemAtIndex(i)).getValue();
                            }
                            
                        }
                        else
                            throw new OperationException("Invalid ItemType "
                                    +enumvalcont.getItemType()+" for GetUnits");
                        break;
                    }
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_UINT16)
                        {
                            units = new int[1];
                            units[0] = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        }
                        else
                            throw new OperationException("Invalid ItemType"
                                                       +onevaluecont.getItemType()
                                                       +"for GetUnits");
                        break;
                    }
                default:
                    throw new OperationException("Invalid ContainerType "
                                                 +cap.containerType+" for GetUnits");
            }
        }
        // null on a non-zero result code.
        return units;
    }
    /**
     * Returns the current unit of measurement used by the Data Source for 
     * its capabilities.
     * 
     * @return An int representing the TWUN_* constant.
     *             
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */
    public int getCurrentUnit() 
                                throws OperationException, InvalidStateException
    {
        // -1 on a non-zero result code. An enumeration's current entry or the single value is
        // returned.
        int unit = -1;
        ValueContainer container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_UNITS, container);
        OperationResult res = this.getCurrentCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            //Parse out the results depending on the containerType.
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_UINT16)
                        {
                            unit =  (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                        }
                        else
                            throw new OperationException("Invalid ItemType "
                                    +enumvalcont.getItemType()+" for GetUnits");
                        break;
                    }
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_UINT16)
                        {
                            unit = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        }
                        else
                            throw new OperationException("Invalid ItemType"
                                                       +onevaluecont.getItemType()
                                                       +"for GetUnits");
                        break;
                    }
                default:
                    throw new OperationException("Invalid ContainerType "
                                                 +cap.containerType+" for GetUnits");
            }
        }
        
        return unit;
    }
    /**
     * Returns the default unit of measurement of the Data Source for 
     * its capabilities.
     * 
     * @return An int representing the TWUN_* constant.
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */
    public int getDefaultUnit() 
                                throws OperationException, InvalidStateException
    {
        // For an enumeration the default entry is read; a single-value answer is returned as it
        // is. -1 on a non-zero result code.
        int unit = -1;
        ValueContainer container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_UNITS, container);
        OperationResult res = this.getDefaultCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_UINT16)
                        {
                            unit =  (int) ((ItemTypeInteger) enumvalcont.getDefault()).getValue();
                            
                        }
                        else
                            throw new OperationException("Invalid ItemType "
                                    +enumvalcont.getItemType()+" for GetUnits");
                        
                        break;
                    }
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_UINT16)
                        {
                            unit = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        }
                        else
                            throw new OperationException("Invalid ItemType"
                                                       +onevaluecont.getItemType()
                                                       +"for GetUnits");
                        break;
                    }
                default:
                    throw new OperationException("Invalid ContainerType "
                                                 +cap.containerType+" for GetUnits");
            }
        }
        
        return unit;
    }

    /**
     * This will reset the unit capability of the Source.
     * 
     * @return The value of the capability after resetting.
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */
    public int resetUnit() 
                                throws OperationException, InvalidStateException
    {
        // After the reset message, cap holds the source's answer, and its current entry, now the
        // restored default, is returned. Only state 4 is accepted; -1 on a non-zero result code.
        int unit = -1;
        ValueContainer container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_UNITS, container);
        OperationResult res = this.resetCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            //Parse out the results depending on the containerType.
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_UINT16)
                        {
                            unit =  (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                        }
                        else
                            throw new OperationException("Invalid ItemType "
                                    +enumvalcont.getItemType()+" for GetUnits");
                            
                        break;
                    }
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_UINT16)
                        {
                            unit = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        }
                        else
                            throw new OperationException("Invalid ItemType"
                                                       +onevaluecont.getItemType()
                                                       +"for GetUnits");
                        break;
                    }
                        
                default:
                    throw new OperationException("Invalid ContainerType "
                                                 +cap.containerType+" for GetUnits");
            }
        }
        
        return unit;
    }
    /**
     * This will set the value of the Unit of the Source.
     * 
     * @param unitcode The new value of the capability (TWUN_ constants)
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the operation fails.
     */
    public void setUnit(int unitcode) 
                                throws OperationException, InvalidStateException
    {
        // No range check. The unit code is wrapped as item type 4, like the other integer
        // capabilities, and sent through setCapability in state 4.
        ValueContainer container = 
                    new ValueContainerOneValue(
                                    new ItemTypeInteger(TWTY_UINT16, unitcode));
    
        DataTypeCapability  cap = new DataTypeCapability(ICAP_UNITS, container);
        setCapability(cap);
    }


                        //ICAP_CONTRAST interface
    
    /**
     * Sets the Current Contrast of this source.
     * 
     * @param value The value to set the contrast.
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the operation fails.
     */
    public void setContrast(float value) 
                                throws OperationException, InvalidStateException
    {
        // ItemTypeFix32 carries the float. The getters below insist on item type 7 when reading
        // this capability back.
        ValueContainer container = 
                new ValueContainerOneValue(
                            new ItemTypeFix32(value));
        DataTypeCapability cap = new DataTypeCapability(ICAP_CONTRAST, container);
        this.setCapability(cap);
    }

    /**
     * Gets the Supported Contrast values of this source.
     * 
     * @return float[] array that represents the supported Contrast of this 
     *         source.  If the source reports a range, then the values shown
     *         here will be from min to max, at the stepSize interval.
     *         
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */
    public float[] getSupportedContrast() 
                                throws OperationException, InvalidStateException
    {
        // Besides enumerations and single values, this also accepts a range container (type 6),
        // which is expanded into the list of values it covers.
        float[] contrast = null;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_CONTRAST, container);
        OperationResult res = this.getCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            //Parse out the results depending on the containerType.
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        // Item type 7 is read through ItemTypeFix32; any other item type throws.
                        if(enumvalcont.getItemType() == TWTY_FIX32)
                        {
                            contrast = new float[(int)enumvalcont.getNumItems()];
                            for(int i=0;i<enumvalcont.getNumItems();i++)
                                contrast[i] = ((ItemTypeFix32) 
                                                enumvalcont.getItemAtIndex(i)).getValue();
                        }
                        else
                            throw new OperationException("Invalid ItemType "
                                    +enumvalcont.getItemType()+" for GetContrast");
                        break;
                    }
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_FIX32)
                        {
                            contrast = new float[1];
                            contrast[0] = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        }
                        else
                            throw new OperationException("Invalid ItemType"
                                                       +onevaluecont.getItemType()
                                                       +"for GetContrast");
                        break;
                    }
                case TWON_RANGE:
                    {
                        ValueContainerRange range = (ValueContainerRange) cap.container;
                        if(range.getItemType() == TWTY_FIX32)
                        {
                            float max = ((ItemTypeFix32) range.getMax()).getValue();
                            float min = ((ItemTypeFix32) range.getMin()).getValue();
                            float stepsize = ((ItemTypeFix32) range.getStepSize()).getValue();
                            // Example: min 50, max 100, step 25 give num 2 and the array {50, 75,
                            // 100}. With min 0, max 10, step 3, num is 3 and the values are 0, 3,
                            // 6, 9, so a max not on a step is left out. A zero step makes the
                            // quotient infinite, the cast clamps it to Integer.MAX_VALUE, num+1
                            // wraps negative, and array creation throws
                            // NegativeArraySizeException.
                            int num = (int)((max-min)/stepsize);
                            contrast = new float[num+1];
                            for(int i=0;i<=num;i++)
                                contrast[i] = min + i*stepsize;
                        }
                        else
                            throw new OperationException("Invalid ItemType "
                                                       +range.getItemType()
                                                       +" for GetContrast");
                        break;
                    }
                default:
                    throw new OperationException("Invalid ContainerType "
                                                 +cap.containerType+" for GetContrast");
            }
        }
        
        return contrast;
    }

    /**
     * Returns the current contrast of this source.
     * 
     * @return float representing the current contrast of this source
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */
    public float getCurrentContrast() 
                                throws OperationException, InvalidStateException
    {
        // 0 on a non-zero result code. For a range container the range's current value is
        // reported.
        float contrast = 0;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_CONTRAST, container);
        OperationResult res = this.getCurrentCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            //Parse out the results depending on the containerType.
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_FIX32)
                            contrast = ((ItemTypeFix32) enumvalcont.getCurrent()).getValue();
                        else
                            throw new OperationException("Invalid ItemType "
                                    +enumvalcont.getItemType()+" for GetContrast");
                        break;
                    }
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_FIX32)
                            contrast = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        else
                            throw new OperationException("Invalid ItemType"
                                                       +onevaluecont.getItemType()
                                                       +"for GetContrast");
                        break;
                    }
                case TWON_RANGE:
                    {
                        ValueContainerRange range = (ValueContainerRange) cap.container;
                        if(range.getItemType() == TWTY_FIX32)
                            contrast = ((ItemTypeFix32) range.getCurrent()).getValue();
                        else
                            throw new OperationException("Invalid ItemType "
                                                       +range.getItemType()+
                                                       " for GetContrast");
                        break;
                    }
                default:
                    throw new OperationException("Invalid ContainerType "
                                                 +cap.containerType+" for GetContrast");
            }
        }
        
        return contrast;
    }

    /**
     * Gets the Default Contrast of this source.
     * 
     * @return float representing the Default Contrast of this source
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */
    public float getDefaultContrast() 
                                throws OperationException, InvalidStateException
    {
        // For an enumeration the default entry is read. For a range container this method returns
        // what range.getCurrent() reports. 0 on a non-zero result code.
        float contrast = 0;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_CONTRAST, container);
        OperationResult res = this.getDefaultCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
                //Parse out the results depending on the containerType.
                switch(cap.containerType)
                {
                    case TWON_ENUMERATION:
                        {
                            ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                            if(enumvalcont.getItemType() == TWTY_FIX32)
                                contrast = ((ItemTypeFix32) enumvalcont.getDefault()).getValue();
                            else
                                throw new OperationException("Invalid ItemType "
                                        +enumvalcont.getItemType()+" for GetContrast");
                        
                            break;
                        }
                    case TWON_ONEVALUE:
                        {
                            ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                            if(onevaluecont.getItemType() == TWTY_FIX32)
                                contrast = ((ItemTypeFix32) onevaluecont.getItem()).value;
                            else
                                throw new OperationException("Invalid ItemType"
                                                       +onevaluecont.getItemType()+"for GetContrast");
                            break;
                        }
                    case TWON_RANGE:
                        {
                            ValueContainerRange range = (ValueContainerRange) cap.container;
                            if(range.getItemType() == TWTY_FIX32)
                                contrast = ((ItemTypeFix32) range.getCurrent()).getValue();
                            else
                                throw new OperationException("Invalid ItemType "
                                                       +range.getItemType()
                                                       +" for GetContrast");
                            break;
                        }
                    default:
                        throw new OperationException("Invalid ContainerType "
                                                     +cap.containerType+" for GetContrast");
                }
        }
        
        return contrast;
    }

    /**
     * Reset the contrast of this source.
     * 
     * @return float representing the new contrast of this source
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */
    public float resetContrast() 
                                throws OperationException, InvalidStateException
    {
        // Sends the reset message and reports the value now in force: an enumeration's current
        // entry, the single value, or a range's current value. Only state 4 is accepted.
        float contrast = 0f;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_CONTRAST, container);
        OperationResult res = this.resetCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
                //Parse out the results depending on the containerType.
                switch(cap.containerType)
                {
                    case TWON_ENUMERATION:
                        {
                            ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                            if(enumvalcont.getItemType() == TWTY_FIX32)
                                contrast = ((ItemTypeFix32) enumvalcont.getCurrent()).getValue();
                            else
                                throw new OperationException("Invalid ItemType "
                                        +enumvalcont.getItemType()+" for GetContrast");
                        
                            break;
                        }
                    case TWON_ONEVALUE:
                        {
                            ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                            if(onevaluecont.getItemType() == TWTY_FIX32)
                                contrast = ((ItemTypeFix32) onevaluecont.getItem()).value;
                            else
                                throw new OperationException("Invalid ItemType"
                                                       +onevaluecont.getItemType()+"for GetContrast");
                            break;
                        }
                    case TWON_RANGE:
                        {
                            ValueContainerRange range = (ValueContainerRange) cap.container;
                            if(range.getItemType() == TWTY_FIX32)
                                contrast = ((ItemTypeFix32) range.getCurrent()).getValue();
                            else
                                throw new OperationException("Invalid ItemType "
                                        +range.getItemType()+" for GetContrast");
                            break;
                        }
                    default:
                        throw new OperationException("Invalid ContainerType "
                                                     +cap.containerType+" for GetContrast");
                }
        }
        
        return contrast;
    }

    
            //ICAP_BRIGHTNESS interface
    
    /**
     * Sets the Current Brightness of this source.
     * 
     * @param value The value to set the brightness.
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the operation fails.
     */
    public void setBrightness(float value) 
                                throws OperationException, InvalidStateException
    {
        // Same fix32 wrapping as setContrast, for capability 4353. setCapability requires state 4
        // and its result is ignored.
        ValueContainer container = 
                    new ValueContainerOneValue(
                            new ItemTypeFix32(value));
        DataTypeCapability cap = new DataTypeCapability(ICAP_BRIGHTNESS, container);
        this.setCapability(cap);
    }
    
    /**
     * Gets the Supported Brightness values of this source.
     * 
     * @return float[] array that represents the supported Brightness of this 
     *         source.  If the source reports a range, then the values shown
     *         here will be from min to max, at the stepSize interval.
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */
    public float[] getSupportedBrightness() 
                                throws OperationException, InvalidStateException
    {
        // Accepts enumeration, single-value and range answers, all of item type 7.
        float[] brightness = null;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_BRIGHTNESS, container);
        OperationResult res = this.getCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            //Parse out the results depending on the containerType.
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_FIX32)
                        {
                            brightness = new float[(int)enumvalcont.getNumItems()];
                            for(int i=0;i<enumvalcont.getNumItems();i++)
                                brightness[i] = ((ItemTypeFix32) 
                                                enumvalcont.getItemAtIndex(i)).getValue();
                        }
                        else
                            throw new OperationException("Invalid ItemType "
                                    +enumvalcont.getItemType()+" for GetBrightness");
                        break;
                    }
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_FIX32)
                        {
                            brightness = new float[1];
                            brightness[0] = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        }
                        else
                            throw new OperationException("Invalid ItemType"
                                                       +onevaluecont.getItemType()
                                                       +"for GetBrightness");
                        break;
                    }
                case TWON_RANGE:
                    {
                        ValueContainerRange range = (ValueContainerRange) cap.container;
                        if(range.getItemType() == TWTY_FIX32)
                        {
                            float max = ((ItemTypeFix32) range.getMax()).getValue();
                            float min = ((ItemTypeFix32) range.getMin()).getValue();
                            float stepsize = ((ItemTypeFix32) range.getStepSize()).getValue();
                            // Same expansion as in getSupportedContrast. Example: min -1000, max
                            // 1000, step 500 give num 4 and {-1000, -500, 0, 500, 1000}.
                            int num = (int)((max-min)/stepsize);
                            brightness = new float[num+1];
                            for(int i=0;i<=num;i++)
                                brightness[i] = min + i*stepsize;
                        }
                        else
                            throw new OperationException("Invalid ItemType "
                                                       +range.getItemType()+" for GetBrightness");
                        break;
                    }
                default:
                    throw new OperationException("Invalid ContainerType "
                                                 +cap.containerType+" for GetBrightness");
            }
        }
        
        // null on a non-zero result code.
        return brightness;
    }
    /**
     * Returns the current brightness of this source.
     * 
     * @return float representing the current brightness of this source
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */
    public float getCurrentBrightness() 
                                throws OperationException, InvalidStateException
    {
        // 0 on a non-zero result code. A range answer reports its current value.
        float brightness = 0;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_BRIGHTNESS, container);
        OperationResult res = this.getCurrentCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            //Parse out the results depending on the containerType.
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_FIX32)
                            brightness = ((ItemTypeFix32) enumvalcont.getCurrent()).getValue();
                        else
                            throw new OperationException("Invalid ItemType "
                                    +enumvalcont.getItemType()+" for GetBrightness");
                        break;
                    }
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_FIX32)
                            brightness = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        else
                            throw new OperationException("Invalid ItemType"
                                                       +onevaluecont.getItemType()
                                                       +"for GetBrightness");
                        break;
                    }
                case TWON_RANGE:
                    {
                        ValueContainerRange range = (ValueContainerRange) cap.container;
                        if(range.getItemType() == TWTY_FIX32)
                            brightness = ((ItemTypeFix32) range.getCurrent()).getValue();
                        else
                            throw new OperationException("Invalid ItemType "
                                                       +range.getItemType()
                                                       +" for GetBrightness");
                        break;
                    }
                default:
                    throw new OperationException("Invalid ContainerType "
                                                 +cap.containerType
                                                 +" for GetBrightness");
            }
        }
        
        return brightness;
    }
    /**
     * Gets the Default Brightness of this source.
     * 
     * @return float representing the Default Brightness of this source
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */
    public float getDefaultBrightness() 
                                throws OperationException, InvalidStateException
    {
        // An enumeration yields its default entry, a single value itself, and a range what
        // range.getCurrent() returns; 0 on a non-zero result code.
        float brightness = 0;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_BRIGHTNESS, container);
        OperationResult res = this.getDefaultCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            //Parse out the results depending on the containerType.
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_FIX32)
                            brightness = ((ItemTypeFix32) enumvalcont.getDefault()).getValue();
                        else
                            throw new OperationException("Invalid ItemType "
                                    +enumvalcont.getItemType()
                                    +" for GetBrightness");
                        break;
                    }
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_FIX32)
                            brightness = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        else
                            throw new OperationException("Invalid ItemType"
                                                       +onevaluecont.getItemType()
                                                       +"for GetBrightness");
                        break;
                    }
                case TWON_RANGE:
                    {
                        ValueContainerRange range = (ValueContainerRange) cap.container;
                        if(range.getItemType() == TWTY_FIX32)
                            brightness = ((ItemTypeFix32) range.getCurrent()).getValue();
                        else
                            throw new OperationException("Invalid ItemType "
                                                       +range.getItemType()
                                                       +" for GetBrightness");
                        break;
                    }
                default:
                    throw new OperationException("Invalid ContainerType "
                                                 +cap.containerType
                                                 +" for GetBrightness");
            }
        }
        
        return brightness;
    }
    /**
     * Reset the brightness of this source.
     * 
     * @return float representing the new brightness of this source
     * 
     * @throws InvalidStateException Raised when this source is not open
     * 
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */
    public float resetBrightness() 
                                throws OperationException, InvalidStateException
    {
        // Sends reset message 7, so only state 4 works, and returns the value the source now
        // reports as current.
        float brightness = 0f;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_BRIGHTNESS, container);
        OperationResult res = this.resetCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            //Parse out the results depending on the containerType.
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_FIX32)
                            brightness = ((ItemTypeFix32) enumvalcont.getCurrent()).getValue();
                        else
                            throw new OperationException("Invalid ItemType "
                                    +enumvalcont.getItemType()+" for GetBrightness");
                        
                        break;
                    }
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_FIX32)
                            brightness = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        else
                            throw new OperationException("Invalid ItemType"
                                                       +onevaluecont.getItemType()
                                                       +"for GetBrightness");
                        break;
                    }
                case TWON_RANGE:
                    {
                        ValueContainerRange range = (ValueContainerRange) cap.container;
                        if(range.getItemType() == TWTY_FIX32)
                            brightness = ((ItemTypeFix32) range.getCurrent()).getValue();
                        else
                            throw new OperationException("Invalid ItemType "
                                                       +range.getItemType()
                                                       +" for GetBrightness");
                        break;
                    }
                default:
                    throw new OperationException("Invalid ContainerType "
                                                 +cap.containerType
                                                 +" for GetBrightness");
            }
        }
        
        return brightness;
    }

    /**
     * Retrieves a list of the possible horizontal resolution values the device
     * can have.  If the source reports a range, the values are listed from min
     * to max at the stepSize interval.
     * @return float[] array containing the supported X Resolutions of this source
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.   
     */    
    public float[] getSupportedXResolution()
                    throws OperationException, InvalidStateException
    {
        // Lists horizontal resolutions from an enumeration, a single value, or an expanded range.
        float[] xresolution = null;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_XRESOLUTION, container);
        OperationResult res = this.getCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_FIX32)
                        {
                            xresolution = new float[(int)enumvalcont.getNumItems()];
                            for(int i=0;i<enumvalcont.getNumItems();i++)
                                xresolution[i] = ((ItemTypeFix32) enumvalcont.getItemAtIndex(i)).getValue();
                        }
                        else
                            throw new OperationException("Invalid ItemType " +enumvalcont.getItemType()+" for GetXResolution");
                        break;
                    }
                case TWON_ONEVALUE:
                   {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_FIX32)
                        {
                            xresolution = new float[1];
                            xresolution[0] = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        }
                        else
                            throw new OperationException("Invalid ItemType" +onevaluecont.getItemType()
                                                 +"for GetXResolution");
                        break;
                    }
                case TWON_RANGE:
                   {
                        ValueContainerRange range = (ValueContainerRange) cap.container;
                        if(range.getItemType() == TWTY_FIX32)
                        {
                            float max = ((ItemTypeFix32) range.getMax()).getValue();
                            float min = ((ItemTypeFix32) range.getMin()).getValue();
                            float stepsize = ((ItemTypeFix32) range.getStepSize()).getValue();
                            // Example: min 100, max 600, step 100 give num 5 and {100, 200, 300,
                            // 400, 500, 600}.
                            int num = (int)((max-min)/stepsize);
                            xresolution = new float[num+1];
                            for(int i=0;i<=num;i++)
                                xresolution[i] = min + i*stepsize;
                        }
                        else
                            throw new OperationException("Invalid ItemType " +range.getItemType()
                                                 +" for GetXResolution");
                        break;
                    }
                default:
                        throw new OperationException("Invalid ContainerType " +cap.containerType
                                                 +" for GetXResolution");
            }
        }
        // null on a non-zero result code.
        return xresolution;
    }
    
    /**
     * Reads the horizontal resolution in force through the current-value message; item type 7 is
     * required in every container shape, and 0 is returned on a non-zero result code.
     */
    public float getCurrentXResolution() 
                    throws OperationException, InvalidStateException
    {
        float xresolution = 0;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_XRESOLUTION, container);
        OperationResult res = this.getCurrentCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_FIX32)     
                            xresolution = ((ItemTypeFix32) enumvalcont.getCurrent()).getValue();
                        else
                            throw new OperationException("Invalid ItemType "
                                                       +enumvalcont.getItemType()
                                                       +" for GetXResolution");
                        break;
                    }
                case TWON_ONEVALUE:
                   {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_FIX32)
                            xresolution = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        else
                            throw new OperationException("Invalid ItemType"
                                                       +onevaluecont.getItemType()
                                                       +"for GetXResolution");
                        break;
                    }
                case TWON_RANGE:
                   {
                        ValueContainerRange range = (ValueContainerRange) cap.container;
                        if(range.getItemType() == TWTY_FIX32)
                            xresolution = ((ItemTypeFix32) range.getCurrent()).getValue();
                        else
                            throw new OperationException("Invalid ItemType " +range.getItemType()
                                                 +" for GetXResolution");
                        break;
                    }
                default:
                        throw new OperationException("Invalid ContainerType " +cap.containerType
                                                 +" for GetXResolution");
            }
        }
        
        return xresolution;
    }

    /**
     * Reads the default horizontal resolution; enumerations yield their default entry, single
     * values themselves, ranges what range.getCurrent() reports, and a non-zero result code yields
     * 0.
     */
    public float getDefaultXResolution() 
                    throws OperationException, InvalidStateException
    {
        float xresolution = 0;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_XRESOLUTION, container);
        OperationResult res = this.getDefaultCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_FIX32)  
                            xresolution = ((ItemTypeFix32) enumvalcont.getDefault()).getValue();
                        else
                            throw new OperationException("Invalid ItemType "
                                                       +enumvalcont.getItemType()
                                                       +" for GetXResolution");
                        break;
                    }
                case TWON_ONEVALUE:
                   {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_FIX32) 
                            xresolution = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        else
                            throw new OperationException("Invalid ItemType" +onevaluecont.getItemType()
                                                 +"for GetXResolution");
                        break;
                    }
                case TWON_RANGE:
                   {
                        ValueContainerRange range = (ValueContainerRange) cap.container;
                        if(range.getItemType() == TWTY_FIX32) 
                            xresolution = ((ItemTypeFix32) range.getCurrent()).getValue();
                        else
                            throw new OperationException("Invalid ItemType " +range.getItemType()
                                                 +" for GetXResolution");
                        break;
                    }
                default:
                        throw new OperationException("Invalid ContainerType " +cap.containerType
                                                 +" for GetXResolution");
            }
        }
        
        return xresolution;
    }

    /**
     * Resets the horizontal resolution with message 7, only in state 4, and reports the value the
     * source now holds as current.
     */
    public float resetXResolution() 
                    throws OperationException, InvalidStateException
    {
        float xresolution = 0;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_XRESOLUTION, container);
        OperationResult res = this.resetCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_FIX32)   
                            xresolution = ((ItemTypeFix32) enumvalcont.getCurrent()).getValue();
                        else
                            throw new OperationException("Invalid ItemType "
                                                       +enumvalcont.getItemType()
                                                       +" for GetXResolution");
                        break;
                    }
                case TWON_ONEVALUE:
                   {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_FIX32)  
                            xresolution = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        else
                            throw new OperationException("Invalid ItemType" +onevaluecont.getItemType()
                                                 +"for GetXResolution");
                        break;
                    }
                case TWON_RANGE:
                   {
                        ValueContainerRange range = (ValueContainerRange) cap.container;
                        if(range.getItemType() == TWTY_FIX32)
                            xresolution = ((ItemTypeFix32) range.getCurrent()).getValue();
                        else
                            throw new OperationException("Invalid ItemType " +range.getItemType()
                                                 +" for GetXResolution");
                        break;
                    }
                default:
                        throw new OperationException("Invalid ContainerType " +cap.containerType
                                                 +" for GetXResolution");
            }
        }
        
        return xresolution;
    }
    /**
     * This sets the Horizontal resolution value the device will have
     * @param value The value to set
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the operation fails.
     */    
    public void setXResolution(float value) 
                    throws OperationException, InvalidStateException
    {
       // Single fix32 value for capability 4376, sent through setCapability in state 4 with the
       // result ignored.
       ValueContainer container = 
                        new ValueContainerOneValue(
                            new ItemTypeFix32(value));
       DataTypeCapability cap = new DataTypeCapability(ICAP_XRESOLUTION, container);
       this.setCapability(cap);
    }

    /**
     * Sets the horizontal resolution values for the device.  For Fujitsu
     * sources the first value is sent as a single-value range instead of an
     * enumeration.  Errors while setting are printed and not rethrown.
     * @param values The values to set
     * @param currentIndex This is the position corresponding to the current value
     *                     of the resolution
     * @param defaultIndex This is the position representing the default value for 
     *                     the resolution
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the operation fails.
     */    
    public void setXResolution(float[] values, int currentIndex, int defaultIndex)
            throws InvalidStateException, OperationException {
        
        // Each float is wrapped as a fix32 item before the container shape is chosen.
        int length = values.length;
        ItemTypeFix32[] itemTypes = new ItemTypeFix32[length];
        for (int i = 0; i < length; i++) {
            itemTypes[i] = new ItemTypeFix32(values[i]);
        }
        ValueContainer cont;
        // By default, all the values are sent as an enumeration with the given indices. When the
        // lower-cased manufacturer string contains the substring tested here, only values[0] is
        // used, in a range container whose value slots all hold it and whose remaining argument is
        // 1; the indices are ignored, and an empty array throws ArrayIndexOutOfBoundsException.
        if(!identity.getManufacturer().toLowerCase().contains("fujitsu"))
             cont = new ValueContainerEnumValue(
                            TWTY_FIX32,
                            values.length,
                            currentIndex,
                            defaultIndex,
                            itemTypes);
        else
            cont = new ValueContainerRange(
                            TWTY_FIX32,
                            itemTypes[0],
                            itemTypes[0],
                            new ItemTypeFix32(1f),
                            itemTypes[0],
                            itemTypes[0]);

        DataTypeCapability cap = new DataTypeCapability(ICAP_XRESOLUTION, cont);
        // Any exception from setCapability, including InvalidStateException outside state 4, is
        // printed to System.out and swallowed. This overload therefore returns normally on
        // failure, while the array form of setYResolution propagates its exceptions.
        try {
            this.setCapability(cap);
        } catch(Exception e) {
            e.printStackTrace(System.out);
        }
    }
    
    /**
     * Gets a list of the possible vertical resolution values the device can
     * have.
     * 
     * @return float[] array containing the Vertical resolutions supported by this Source
     * 
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *  differ from the documented type. 
     */    
    public float[] getSupportedYResolution() 
                    throws OperationException, InvalidStateException
    {
        // Vertical counterpart of getSupportedXResolution, for capability 4377.
        float[] yresolution = null;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_YRESOLUTION, container);
        OperationResult res = this.getCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_FIX32)
                        {
                            yresolution = new float[(int)enumvalcont.getNumItems()];
                            for(int i=0;i<enumvalcont.getNumItems();i++)
                                yresolution[i] = ((ItemTypeFix32) enumvalcont.getItemAtIndex(i)).getValue();
                        }
                        else
                            throw new OperationException("Invalid ItemType " +enumvalcont.getItemType()
                                                 +" for GetYResolution");
                        break;
                    }
                case TWON_ONEVALUE:
                   {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_FIX32)
                        {
                            yresolution = new float[1];
                            yresolution[0] = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        }
                        else
                            throw new OperationException("Invalid ItemType" +onevaluecont.getItemType()
                                                 +"for GetYResolution");
                        break;
                    }
                case TWON_RANGE:
                   {
                        ValueContainerRange range = (ValueContainerRange) cap.container;
                        if(range.getItemType() == TWTY_FIX32)
                        {
                            float max = ((ItemTypeFix32) range.getMax()).getValue();
                            float min = ((ItemTypeFix32) range.getMin()).getValue();
                            float stepsize = ((ItemTypeFix32) range.getStepSize()).getValue();
                            // Example: min 75, max 300, step 75 give num 3 and {75, 150, 225,
                            // 300}.
                            int num = (int)((max-min)/stepsize);
                            yresolution = new float[num+1];
                            for(int i=0;i<=num;i++)
                                yresolution[i] = min + i*stepsize;
                        }
                        else
                            throw new OperationException("Invalid ItemType " +range.getItemType()
                                                 +" for GetYResolution");
                        break;
                    }
                default:
                        throw new OperationException("Invalid ContainerType " +cap.containerType
                                                 +" for GetYResolution");
            }
        }
        // null on a non-zero result code.
        return yresolution;
    }
    /**
     * Gets the current vertical resolution value the device has
     * 
     * @return Current vertical resolution the scanner is using
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *  differ from the documented type.
     */    
    public float getCurrentYResolution() 
                    throws OperationException, InvalidStateException
    {
        // 0 on a non-zero result code. A range answer reports its current value.
        float yresolution = 0;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_YRESOLUTION, container);
        OperationResult res = this.getCurrentCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_FIX32)     
                            yresolution = ((ItemTypeFix32) enumvalcont.getCurrent()).getValue();
                        else
                            throw new OperationException("Invalid ItemType " +enumvalcont.getItemType()
                                                 +" for GetYResolution");
                        break;
                    }
                case TWON_ONEVALUE:
                   {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_FIX32)  
                            yresolution = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        else
                            throw new OperationException("Invalid ItemType" +onevaluecont.getItemType()
                                                 +"for GetYResolution");
                        break;
                    }
                case TWON_RANGE:
                   {
                        ValueContainerRange range = (ValueContainerRange) cap.container;
                        if(range.getItemType() == TWTY_FIX32)  
                            yresolution = ((ItemTypeFix32) range.getCurrent()).getValue();
                        else
                            throw new OperationException("Invalid ItemType " +range.getItemType()
                                                 +" for GetYResolution");
                        break;
                    }
                default:
                        throw new OperationException("Invalid ContainerType " +cap.containerType
                                                 +" for GetYResolution");
            }
        }
        return yresolution;
    }
    /**
     * Gets the default vertical resolution value the device has
     * 
     * @return  Default Vertical resolution the scanner has
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *  differ from the documented type.
     */    
    public float getDefaultYResolution() 
                    throws OperationException, InvalidStateException
    {
        // An enumeration gives its default entry and a range what range.getCurrent() reports; 0 on
        // a non-zero result code.
        float yresolution = 0;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_YRESOLUTION, container);
        OperationResult res = this.getDefaultCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_FIX32)  
                            yresolution = ((ItemTypeFix32) enumvalcont.getDefault()).getValue();
                        else
                            throw new OperationException("Invalid ItemType " +enumvalcont.getItemType()
                                                 +" for GetYResolution");
                        break;
                    }
                case TWON_ONEVALUE:
                   {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_FIX32)  
                            yresolution = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        else
                            throw new OperationException("Invalid ItemType" +onevaluecont.getItemType()
                                                 +"for GetYResolution");
                        break;
                    }
                case TWON_RANGE:
                   {
                        ValueContainerRange range = (ValueContainerRange) cap.container;
                        if(range.getItemType() == TWTY_FIX32)  
                            yresolution = ((ItemTypeFix32) range.getCurrent()).getValue();
                        else
                            throw new OperationException("Invalid ItemType " +range.getItemType()
                                                 +" for GetYResolution");
                        break;
                    }
                default:
                        throw new OperationException("Invalid ContainerType " +cap.containerType
                                                 +" for GetYResolution");
            }
        }
        return yresolution;
    }

    /**
     * Resets the vertical resolution value the device has
     * @return  The resolution the scanner is reset to
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *                           differ from the documented type.
     */    
    public float resetYResolution() 
                    throws OperationException, InvalidStateException
    {
        // Reset message 7, state 4 only. The value reported back is the one now current.
        float yresolution = 0;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_YRESOLUTION, container);
        OperationResult res = this.resetCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_FIX32)   
                            yresolution = ((ItemTypeFix32) enumvalcont.getCurrent()).getValue();
                        else
                            throw new OperationException("Invalid ItemType " +enumvalcont.getItemType()
                                                 +" for GetYResolution");
                        break;
                    }
                case TWON_ONEVALUE:
                   {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_FIX32)  
                            yresolution = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        else
                            throw new OperationException("Invalid ItemType" +onevaluecont.getItemType()
                                                 +"for GetYResolution");
                        break;
                    }
                case TWON_RANGE:
                   {
                        ValueContainerRange range = (ValueContainerRange) cap.container;
                        if(range.getItemType() == TWTY_FIX32)
                            yresolution = ((ItemTypeFix32) range.getCurrent()).getValue();
                        else
                            throw new OperationException("Invalid ItemType " +range.getItemType()
                                                 +" for GetYResolution");
                        break;
                    }
                default:
                        throw new OperationException("Invalid ContainerType " +cap.containerType
                                                 +" for GetYResolution");
            }
        }
        
        return yresolution;
    }
    /**
     * This sets the vertical resolution of the device
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the operation fails.
     */    
    public void setYResolution(float value) 
                    throws OperationException, InvalidStateException
    {
        // Single fix32 value for capability 4377, sent through setCapability in state 4 with the
        // result ignored.
        ValueContainer container = 
                            new ValueContainerOneValue(
                            new ItemTypeFix32(value));
        DataTypeCapability cap = new DataTypeCapability(ICAP_YRESOLUTION, container);
        this.setCapability(cap);
    }
    /**
     * Sets the vertical resolution values for the device.  For Fujitsu
     * sources the first value is sent as a single-value range instead of an
     * enumeration.
     * 
     * @param values The values to set
     * @param currentIndex This is the position corresponding to the current 
     *                     value of the resolution
     * @param defaultIndex This is the position representing the default value 
     *                     for the resolution
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the operation fails.
     */    
    public void setYResolution(float[] values, int currentIndex, int defaultIndex) 
                    throws InvalidStateException, OperationException
    {
        // Builds the items the same way as the array form of setXResolution.
        int length = values.length;
        ItemTypeFix32[] itemTypes = new ItemTypeFix32[length];
        for (int i = 0; i < length; i++) {
            itemTypes[i] = new ItemTypeFix32(values[i]);
        }
        ValueContainer cont;
        // Same manufacturer-dependent choice as setXResolution: an enumeration normally, otherwise
        // a range built only from values[0]. Unlike setXResolution, failures here propagate to the
        // caller.
        if(!identity.getManufacturer().toLowerCase().contains("fujitsu"))
            cont = new ValueContainerEnumValue(
                            TWTY_FIX32,
                            values.length,
                            currentIndex,
                            defaultIndex,
                            itemTypes);
        else
            cont = new ValueContainerRange(
                            TWTY_FIX32,
                            itemTypes[0],
                            itemTypes[0],
                            new ItemTypeFix32(1f),
                            itemTypes[0],
                            itemTypes[0]);
        DataTypeCapability cap = new DataTypeCapability(ICAP_YRESOLUTION, cont);
        this.setCapability(cap);
    }

    /**
     * Gets the paper sizes supported by this Source (TWSS_* constants).
     * 
     * @return int[] with the supported paper sizes
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *  differ from the documented type.
     */
    public int[] getSupportedPaperSizes() throws OperationException, InvalidStateException
    {
        // Paper sizes are read as item type 4 integers from an enumeration or a single value.
        int[] sizes = null;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_SUPPORTEDSIZES, container);
        OperationResult res = this.getCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_UINT16)
                        {
                            // For example, an enumeration of three sizes yields a three-element
                            // array in the source's order.
                            sizes = new int[(int)enumvalcont.getNumItems()];
                            for(int i=0;i<enumvalcont.getNumItems();i++)
                            {
                                sizes[i] = (int) ((ItemTypeInteger) enumvalcont.getItemAtIndex(i)).getValue();
                            }
                        }
                        else
                            throw new OperationException("Invalid ItemType "
                                    +enumvalcont.getItemType()+" for GetSupportedSizes");
                        break;
                    }
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_UINT16)
                        {
                            sizes = new int[1];
                            sizes[0] = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        }
                        else
                            throw new OperationException("Invalid ItemType"
                                                       +onevaluecont.getItemType()
                                                       +"for GetSupportedSizes");
                        break;
                    }
                default:
                    throw new OperationException("Invalid ContainerType "
                                                 +cap.containerType+" for GetSupportedSizes");
            }
        }
        // null on a non-zero result code.
        return sizes;
    }

    /**
     * Sets the paper size of the page (a TWSS_* constant).
     * 
     * @param value The page size desired.
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the operation fails.
     */                
    public void setPaperSize(int value) throws OperationException, InvalidStateException
    {
        // The value is wrapped with item type 4, the type getSupportedPaperSizes reads back.
        ValueContainer container = new ValueContainerOneValue(
                                    new ItemTypeInteger(TWTY_UINT16, value));
        DataTypeCapability cap = new DataTypeCapability(ICAP_SUPPORTEDSIZES, container);
        setCapability(cap);
    }

   /**
    * Queries the Source to determine if it has the ability to record
    * information on both sides of a sheet of paper.
    * 
    * @return true if this source has duplex support
    * @throws InvalidStateException Raised when this source is not open
    * @throws OperationException Raised if the container type or item type
    *  differ from the documented type.
    */                
    public boolean getDuplex() throws OperationException, InvalidStateException
    {
        // Only a single-value integer answer is accepted. Any non-zero value counts as duplex
        // support, so 1 and 2 both give true; a non-zero result code gives false.
        int duplex = 0;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(CAP_DUPLEX, container);
        OperationResult res = this.getCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
                switch(cap.containerType)
                {
                    case TWON_ONEVALUE:
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_UINT16)
                        {
                            duplex =  (int) ((ItemTypeInteger) onevaluecont.getItem()).value;

                        }
                        else
                            throw new OperationException("Invalid ItemType"
                                    +onevaluecont.getItemType()+" for GetDuplex");
                        break;
                    default:
                            throw new OperationException("Invalid ContainerType "
                                                     +cap.containerType
                                                     +" for GetDuplex");
                }
        }
        return duplex != 0;
    }

    /**
     * Determines whether the duplex capability of the Source is enabled.
     * 
     * @return true if the duplex capability is enabled
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *  differ from the documented type.
     */    
    public boolean getDuplexEnabled() 
                                throws InvalidStateException, OperationException
    {
        // Item type 6 is read through ItemTypeInteger and compared with 0, the boolean convention
        // every flag getter here follows. The plain get message is used, and for an enumeration
        // the current entry decides.
        int duplex = 0;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(CAP_DUPLEXENABLED, container);
        OperationResult res = this.getCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
                switch(cap.containerType)
                {
                    case TWON_ENUMERATION:
                        {
                            ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                            if(enumvalcont.getItemType() == TWTY_BOOL)
                            {
                                duplex =  (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();

                            }
                            else
                                throw new OperationException("Invalid ItemType "
                                        +enumvalcont.getItemType()+" for GetDuplexEnabled");
                       
                            break;
                        }
                    case TWON_ONEVALUE:
                        {
                            ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                            if(onevaluecont.getItemType() == TWTY_BOOL)
                            {
                                duplex = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                            }
                            else
                                throw new OperationException("Invalid ItemType"
                                                       +onevaluecont.getItemType()
                                                       +" for GetDuplexEnabled");
                            break;
                        }
                    default:
                            throw new OperationException("Invalid ContainerType "
                                                     +cap.containerType
                                                     +" for GetDuplexEnabled");
                }
        }
        // false both when the source reports 0 and when the query itself returned a non-zero
        // result code.
        return duplex != 0;
    }

   /**
    * Enables or disables the duplex mode of the Source.
    * 
    * @throws InvalidStateException Raised when this source is not open
    * @throws OperationException Raised if the operation fails.
    */    
    public void setDuplexEnabled(boolean value) 
                                throws OperationException, InvalidStateException
    {
        // true becomes 1 and false 0, as item type 6; state 4 only.
        ValueContainer container = 
                new ValueContainerOneValue(
                            new ItemTypeInteger(TWTY_BOOL, value ? 1L : 0L));
        DataTypeCapability cap = new DataTypeCapability(CAP_DUPLEXENABLED, container);
        setCapability(cap);
    }
    
    /**
     * Sets the image layout with the provided top, left, bottom, right values 
     * @param top - top position of frame
     * @param left - left position of frame
     * @param bottom - bottom position of frame
     * @param right - right position of frame
     * 
     * @throws IllegalStateException Raised when this source is not open
     * @throws OperationException Raised if the operation fails.
     */    
    public void setRegion(float top,
                          float left,
                          float bottom,
                          float right) throws OperationException, InvalidStateException{
        // Any state except 0 is accepted, and the layout goes to Controller.setImageLayout instead
        // of a capability message. ItemTypeFrame takes left, top, right, bottom, so the parameters
        // are reordered from this method's top, left, bottom, right. A closed source raises the
        // unchecked IllegalStateException, not InvalidStateException.
        if(state!=0) {
            DataTypeImageLayout layout = new DataTypeImageLayout(
                new ItemTypeFrame(left,top,right,bottom));
            Controller.setImageLayout(layout);    
        }
        else
            throw new IllegalStateException();
    }
    
    /**
     * Returns a DataTypeImageLayout object with the current values of the image layout
     * @return DataTypeImageLayout object with the current values of the image layout
     * @throws IllegalStateException Raised when this source is not open
     * @throws OperationException Raised if the operation fails.
     */    
    public DataTypeImageLayout getRegion() throws OperationException, InvalidStateException
    {
        // Below state 4 an unchecked IllegalStateException is thrown, even though the method
        // declares InvalidStateException.
        if (state<4)
            throw new IllegalStateException();
        // The layout object comes straight from the Controller.
        return Controller.getImageLayout();
    }
              
    /**
     * Enables the source, opening its User Interface if configured, so that
     * images can be transferred.
     * 
     * @throws OperationException
     * @throws InvalidStateException 
     */
    public void enableSource( Window parent )
            throws OperationException, InvalidStateException {
        // Only from state 4. Calling it on a source that is already enabled throws the unchecked
        // IllegalStateException.
        if(state == 4) {
            Controller.enableSource(parent);
            // The state is read again after the Controller call returns. If it has become 6,
            // pendingImages is forced to 1 for the reason the comment below gives.
            if(state == 6)
                pendingImages = 1;  
                //At least one image will be pending so getting
                //acquisitions to loop will work.  Later endXfer
                //will set the correct number of pending images.
        }
        else {
          throw new IllegalStateException();
        }
    }
    
    /**
     * Disables the source (closing the UI if it was opened with enableSource()),
     * aborting any pending images.
     * 
     * @throws OperationException
     * @throws InvalidStateException 
     */
    public void disableSource()
        throws OperationException, InvalidStateException {

         // Tell client that no more images to be acquired.
         setPendingImages(0);

         // The pending count is zeroed before the state check, so even a refused call (below 5,
         // unchecked IllegalStateException) leaves hasPendingImages false.
         if(state < 5) {
            throw new IllegalStateException("State="+state);
         }
         else if(state == 6) {
           // In state 6 the queued images are dropped first through abortAllPendingImages; in
           // state 5 the source is disabled directly.
           abortAllPendingImages();
       }
       // Called in both state 5 and state 6.
       Controller.disableSource();
    }

    /**
     * Determines whether the Source supports showing only its UI.
     * 
     * @return boolean This returns true if the source supports showing only the Source's UI.
     *
     * @throws InvalidStateException if the source is in a inconsistent state
     */
    public boolean getEnableDSUIOnly() throws OperationException, InvalidStateException {
       // The result code of the query is not examined: the container is parsed as the source
       // filled it, whatever the result. An unsupported capability is rethrown as a new
       // CapabilityExceptionCapUnsupported with a message naming the capability.
       int supported = 0;
       DataTypeCapability cap = new DataTypeCapability(CAP_ENABLEDSUIONLY,
                                     new ValueContainerDontCare());
       try {
          getCapability(cap);
       }
       catch (CapabilityExceptionCapUnsupported ex) {
          throw new CapabilityExceptionCapUnsupported(
            "ENABLEDSUIONLY is not supported by source");
       }
       switch(cap.containerType)
       { 
            case TWON_ENUMERATION:
                {
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if(enumvalcont.getItemType() == TWTY_BOOL)
                    {
                        // For an enumeration the first item decides the answer, not the current
                        // entry.
                        supported =  (int) ((ItemTypeInteger) enumvalcont.getItemAtIndex(0)).getValue();
                    }
                    else
                        throw new OperationException("Invalid ItemType "
                                                     +enumvalcont.getItemType()+" for CAP_ENABLEDSUIONLY");
                    break;
                }
            case TWON_ONEVALUE:
                {
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if(onevaluecont.getItemType() == TWTY_BOOL)
                        supported = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    else
                        throw new OperationException("Invalid ItemType"
                            +onevaluecont.getItemType()+" for CAP_ENABLEDSUIONLY");
                    break;
                }
            default:
                throw new OperationException("Invalid ContainerType "
                    +cap.containerType+" for CAP_ENABLEDSUIONLY");
       }
       // Any non-zero value means the source can show its UI on its own.
       return supported != 0;
    }

   /**
    * Opens the user interface of the source.
    * 
    * @param parent the parent window of the UI
    * @throws InvalidStateException Raised when this source is not open
    * @throws OperationException Raised if the source does not support
    *                            showing only its UI.
    */    
    public void displayUI(Window parent) throws OperationException, InvalidStateException
    {
       // State 4 only, and the source has to answer the capability with a non-zero value. The UI
       // is then shown through Controller.displayUI with parent as its owner.
       if( state == 4 )
       {
          if( getEnableDSUIOnly() )   {
              Controller.displayUI( parent );
          }
          else {
            // A source that answers 0 ends up here. One that does not support the capability at
            // all throws CapabilityExceptionCapUnsupported from getEnableDSUIOnly instead.
            throw new OperationException("ENABLEDSUIONLY is not supported by source");
          }
       }
       else
          throw new InvalidStateException();
    }

    /**
     * This returns the physical height of the area the source can scan.
     * @return float height
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *  differ from the documented type.
     */    
    public float getPhysicalHeight() throws OperationException, InvalidStateException {
        // Only a single fix32 value (item type 7) is accepted; 0 on a non-zero result code.
        float height = 0;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_PHYSICALHEIGHT, container);
        OperationResult res = this.getCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            //Parse out the results depending on the containerType.
            switch(cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if(onevaluecont.getItemType() == TWTY_FIX32) {
                       height = ((ItemTypeFix32)onevaluecont.getItem()).value;
                    }
                    else
                      throw new OperationException("Invalid ItemType "+onevaluecont.getItemType()+" for getPhysicalHeight");                                                
                    break;
                default:
                    throw new OperationException("Invalid container type "+cap.containerType+" for getPhysicalHeight");

            }
        }
        return height; 
    }

    /**
     * Returns the physical width of the area the source can scan.
     * 
     * @return float width
     * 
     * @throws OperationException
     * @throws InvalidStateException 
     */
    public float getPhysicalWidth() throws OperationException, InvalidStateException {
        // Same single-value fix32 parsing as getPhysicalHeight, for capability 4369; 0 on a
        // non-zero result code.
        float width = 0;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_PHYSICALWIDTH, container);
        OperationResult res = this.getCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            //Parse out the results depending on the containerType.
            switch(cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if(onevaluecont.getItemType() == TWTY_FIX32) {
                       width = ((ItemTypeFix32)onevaluecont.getItem()).value;
                    }
                    else
                      throw new OperationException("Invalid ItemType "+onevaluecont.getItemType()+" for getPhysicalWidth");                                                
                    break;
                default:
                    throw new OperationException("Invalid container type "+cap.containerType+" for getPhysicalWidth");

            }
        }
        return width; 
    }

    /**
     * Capability ICAP_MAXFRAMES indicates the maximum number of frames
     * that the Data Source will return in an acquire operation.
     *
     * @return int The maximum number of image frames
     * 
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */    
    public int getMaxFrames() throws OperationException, InvalidStateException {

        // Single integer of item type 4 only; 0 on a non-zero result code.
        int maxframes = 0;

        DataTypeCapability cap = new DataTypeCapability(ICAP_MAXFRAMES,
                                    new ValueContainerDontCare());
        OperationResult res = this.getCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            //Parse out the results depending on the containerType.
            switch(cap.containerType)
            {
               case TWON_ONEVALUE:
                   ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                   if(onevaluecont.getItemType() == TWTY_UINT16) {
                      maxframes = (int) ((ItemTypeInteger)onevaluecont.getItem()).value;
                   }
                   else
                      throw new OperationException("Invalid ItemType "+onevaluecont.getItemType()+
                                                " for getMaxFrames");                                                
                   break;

               default:
                   throw new OperationException("Invalid container type "+cap.containerType+
                                            " for getMaxFrames");
            }
       }
       return maxframes;
    }

   /**
    * Capability ICAP_MAXFRAMES indicates the maximum number of frames
    * that the Data Source will return in an acquire operation.
    * @param value Sets the max frames for this session
    * @throws InvalidStateException Raised when this source is not open
    * @throws OperationException Raised if the operation fails.
    */    
    public void setMaxFrames(int value) throws OperationException, InvalidStateException
    {
       // Wrapped as item type 4, the type getMaxFrames reads back; needs state 4.
       ValueContainer container = new ValueContainerOneValue(
                                  new ItemTypeInteger(TWTY_UINT16, value));
       DataTypeCapability cap = new DataTypeCapability(ICAP_MAXFRAMES, container);
       setCapability(cap);
    }

    /**
     * Capability CAP_XFERCOUNT indicates the number of images to be returned 
     * in an acquire operation.
     * @return int the transfer count this session
     * 
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *                             differ from the documented type.
     */    
    public int getTransferCount() throws OperationException, InvalidStateException {

        // Capability id 1 with item type 1, the same pair setTransferCount writes. Only a single
        // value is accepted; 0 on a non-zero result code.
        int xfercount = 0;

        DataTypeCapability cap = new DataTypeCapability(CAP_XFERCOUNT,
                                    new ValueContainerDontCare());
        OperationResult res = this.getCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            //Parse out the results depending on the containerType.
            switch(cap.containerType)
            {
                case TWON_ONEVALUE:
                   ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                   if(onevaluecont.getItemType() == TWTY_INT16) {
                      xfercount = (int) ((ItemTypeInteger)onevaluecont.getItem()).value;
                   }
                   else
                         throw new OperationException("Invalid ItemType "+onevaluecont.getItemType()+
                                                   " for getTransferCount");                                                
                   break;

               default:
                   throw new OperationException("Invalid container type "+cap.containerType+
                                                  " for getTransferCount");

            }
        }
        return xfercount;
    }

   /** 
    * Capability CAP_XFERCOUNT indicates the number of images to be returned 
    * in an acquire operation.
    * @param value The number of images the Source should transfer
    * @throws InvalidStateException Raised when this source is not open
    * @throws OperationException Raised if the operation fails.
    */    
    public void setTransferCount(int value) throws OperationException, InvalidStateException {

       // acquireSingleImageAsFile, acquireSingleImage and acquireSingleImageAsByteArray all set
       // the count to 1 before enabling. Like any setCapability user, this needs state 4.
       ValueContainer container = 
               new ValueContainerOneValue(
                    new ItemTypeInteger(TWTY_INT16, value));
       DataTypeCapability cap = new DataTypeCapability(CAP_XFERCOUNT, container);

        setCapability(cap);
    }



    //Number of pending Images

    public int getNumberOfPendingImages() throws OperationException, InvalidStateException
    {
        // Asks the Controller for a live count. Unlike hasPendingImages, it needs state 5 or
        // higher and leaves the cached count unchanged.
        int count = 0;
        if (state>=5) {
          count = Controller.getNumberOfPendingImages();
        }
        else {
          throw new InvalidStateException();
        }
        return count;
    }

    /**
     * Abandon any pending images
     * 
     * @throws InvalidStateException - occurs when this source is in an 
     *                                 inconsistent state
     */    
    public void abortAllPendingImages() 
                    throws OperationException, InvalidStateException {
        // Allowed from state 5 upward. disableSource calls it in state 6 before disabling;
        // pendingImages is not changed here.
        if (state>=5) {
          Controller.abortAllPendingImages();
        }
        else {
          throw new InvalidStateException();
        }
    }

   /**
     * Discard the next pending image
     * @throws InvalidStateException - occurs when this source is in an 
     *                                 inconsistent state
     */    
    public void discardNextPendingImage() 
                    throws OperationException, InvalidStateException {
        // Needs a state strictly above 5, stricter than abortAllPendingImages, and it does not
        // update the cached pending count either.
        if (state>5) { 
          Controller.discardNextPendingImage();
        }
        else {
          throw new InvalidStateException();
        }
    }



     
    //CAP_FEEDERENABLED
     /**
      * Indicates whether or not the feeder is enabled.
      * @return true if the feeder is enabled
      * @throws InvalidStateException Raised when this source is not open
      * @throws OperationException Raised if the container type or item type
      *  differ from the documented type.
      */    
    public boolean getFeederEnabled() 
                        throws OperationException, InvalidStateException 
    {
       // Plain get message; an enumeration's current entry or the single value decides, and
       // non-zero means true.
       boolean enabled = false;

       DataTypeCapability cap = new DataTypeCapability(CAP_FEEDERENABLED,
                                    new ValueContainerDontCare());
       OperationResult res = this.getCapability(cap);
       if(res.getResultCode()==TWRC_SUCCESS)
       {
         switch(cap.containerType)
         {
            case TWON_ENUMERATION:
               ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
               if(enumvalcont.getItemType() == TWTY_BOOL) {
                 int temp =  (int) ((ItemTypeInteger) 
                                            enumvalcont.getCurrent()).getValue();
                 // For example, a current value of 1 gives true and 0 gives false.
                 enabled = temp != 0;
               }
               else
                 throw new OperationException("Invalid ItemType "+
                  enumvalcont.getItemType()+" for CAP_FEEDERENABLED");
               break;
            case TWON_ONEVALUE:
               ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
               if(onevaluecont.getItemType() == TWTY_BOOL) {
                 int temp = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                 enabled = temp != 0;
               }
               else
                 throw new OperationException("Invalid ItemType "+
                                              onevaluecont.getItemType()+" for CAP_FEEDERENABLED");
               break;
            default:
               throw new OperationException("Invalid container type "+cap.containerType
                   +" for CAP_FEEDERENABLED");
         }
       }
       // false on a non-zero result code as well.
       return enabled;
    }
    /**
     * Indicates whether or not the feeder for this Source is currently enabled.
     *
     * @return true if the feeder is currently enabled
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     * differ from the documented type.
     */  
    public boolean getCurrentFeederEnabled() 
                        throws OperationException, InvalidStateException 
    {
       // Same parsing as getFeederEnabled, but it uses the current-value message instead of the
       // plain get.
       boolean enabled = false;

       DataTypeCapability cap = new DataTypeCapability(CAP_FEEDERENABLED,
                                    new ValueContainerDontCare());
       OperationResult res = this.getCurrentCapability(cap);
       if(res.getResultCode()==TWRC_SUCCESS)
       {
         switch(cap.containerType)
         {
            case TWON_ENUMERATION:
               ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
               if(enumvalcont.getItemType() == TWTY_BOOL) {
                 int temp =  (int) ((ItemTypeInteger)
                                            enumvalcont.getCurrent()).getValue();
                 enabled = temp != 0;
               }
               else
                 throw new OperationException("Invalid ItemType "+
                                              enumvalcont.getItemType()+
                                              " for CAP_FEEDERENABLED");
               break;
            case TWON_ONEVALUE:
               ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
               if(onevaluecont.getItemType() == TWTY_BOOL) {
                  int temp = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                  enabled = temp != 0;
               }
               else
                  throw new OperationException("Invalid ItemType "+
                                               onevaluecont.getItemType()+
                                               " for CAP_FEEDERENABLED");
               break;
            default:
               throw new OperationException("Invalid container type "+
                                            cap.containerType+
                  " for CAP_FEEDERENABLED");
         }
       }
       // false on a non-zero result code.
       return enabled;
   }

    /**
     * Sets whether or not we are able to scan using the feeder
     * 
     * @param value to set the feeder enabled for this current source.
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the operation fails.
     */    
    public void setFeederEnabled(boolean value) 
                          throws OperationException, InvalidStateException {

       // true becomes 1 and false 0, as item type 6. Needs state 4, so the feeder choice has to be
       // made before enabling.
       int temp = (value ? 1:0);
       ValueContainer container =
         new ValueContainerOneValue(
            new ItemTypeInteger(TWTY_BOOL,temp));

       DataTypeCapability cap = new DataTypeCapability(CAP_FEEDERENABLED, container);

       setCapability(cap);
    }


    //Capability CAP_FEEDERLOADED
   /**
    * Indicates whether or not there are documents loaded in the feeder
    * @return true if there are documents waiting to be scanned in the feeder
    * @throws InvalidStateException Raised when this source is not open
    * @throws OperationException Raised if the container type or item type
    *  differ from the documented type.
    */    
    public boolean getFeederLoaded() 
                    throws OperationException, InvalidStateException
    {
       // Plain get message for capability 4099; an enumeration's current entry or the single
       // value, non-zero meaning loaded.
       boolean loaded = false;

       DataTypeCapability cap = new DataTypeCapability(CAP_FEEDERLOADED,
                                    new ValueContainerDontCare());
       OperationResult res = this.getCapability(cap);
       if(res.getResultCode()==TWRC_SUCCESS)
       {
          switch(cap.containerType)
         {
          case TWON_ENUMERATION:
                ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                if(enumvalcont.getItemType() == TWTY_BOOL) {
                  int temp =  (int)((ItemTypeInteger) 
                                              enumvalcont.getCurrent()).getValue();
                  loaded = temp != 0;
                }
                else
                  throw new OperationException("Invalid ItemType "+
                                               enumvalcont.getItemType()+
                                               " for CAP_FEEDERLOADED");
                break;
          case TWON_ONEVALUE:
                ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                if(onevaluecont.getItemType() == TWTY_BOOL) {
                   int temp = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                 loaded = temp != 0;
                }
                else
                  throw new OperationException("Invalid ItemType "+
                                                   onevaluecont.getItemType()+
                                                   " for CAP_FEEDERLOADED");
                break;
          default:
                throw new OperationException("Invalid container type "+cap.containerType
                                                 +" for CAP_FEEDERLOADED");
        }
        }
        // false on a non-zero result code, which is indistinguishable from an empty feeder by the
        // return value alone.
        return loaded; 
    }

    /**
     * Indicates whether or not there are currently documents loaded in the feeder
     *
     * @return true if there are still documents in the feeder to be scanned
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *  differ from the documented type.
     */    
    public boolean getFeederCurrentLoaded() 
                    throws OperationException, InvalidStateException
    {
       // Current-value variant of getFeederLoaded, with the same non-zero-means-true rule.
       boolean loaded = false;

       DataTypeCapability cap = new DataTypeCapability(CAP_FEEDERLOADED,
                                    new ValueContainerDontCare());
       OperationResult res = this.getCurrentCapability(cap);
       if(res.getResultCode()==TWRC_SUCCESS)
       {
          switch(cap.containerType)
         {
            case TWON_ENUMERATION:
                ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                if(enumvalcont.getItemType() == TWTY_BOOL) {
                  int temp = (int) ((ItemTypeInteger) 
                                             enumvalcont.getCurrent()).getValue();
                  loaded = temp != 0;
                }
                else
                  throw new OperationException("Invalid ItemType "+
                                               enumvalcont.getItemType()+
                                               " for CAP_FEEDERLOADED");
                break;
            case TWON_ONEVALUE:
               ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
               if(onevaluecont.getItemType() == TWTY_BOOL) {
                  int temp = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                  loaded = temp != 0;
               }
               else
                  throw new OperationException("Invalid ItemType "+
                                               onevaluecont.getItemType()+
                                               " for CAP_FEEDERLOADED");
               break;
          default:
               throw new OperationException("Invalid container type "+
                                            cap.containerType+
                                            " for CAP_FEEDERLOADED");
         }
       }
       return loaded;
    }

  
    //CAP_PAPERDETECTABLE
    /**
     * Indicates whether or not the feeder can detect paper in the Feeder.
     * @return true if this source supports detecting paper
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *  differ from the documented type.
     */    
    public boolean getPaperDetectable() 
                    throws OperationException, InvalidStateException
    {
       // Reads capability 4109 with the plain get message; non-zero means the source can detect
       // paper.
       boolean detectable = false;

       DataTypeCapability cap = new DataTypeCapability(CAP_PAPERDETECTABLE,
                                    new ValueContainerDontCare());
       OperationResult res = this.getCapability(cap);
       if(res.getResultCode()==TWRC_SUCCESS)
       {
          switch(cap.containerType)
         {
            case TWON_ENUMERATION:
               ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
               if(enumvalcont.getItemType() == TWTY_BOOL) {
                 int temp = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                 detectable = temp != 0;
               }
               else
                  throw new OperationException("Invalid ItemType "+
                                               enumvalcont.getItemType()+
                                               " for CAP_PAPERDETECTABLE");
               break;
            case TWON_ONEVALUE:
               ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
               if(onevaluecont.getItemType() == TWTY_BOOL) {
                  int temp = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                  detectable = temp != 0;
               }
               else
                  throw new OperationException("Invalid ItemType "+
                                               onevaluecont.getItemType()+
                                               " for CAP_PAPERDETECTABLE");
          break;
          default:
            throw new OperationException("Invalid container type "+
                                         cap.containerType+
                                         " for CAP_PAPERDETECTABLE");
         }
       }
       // false on a non-zero result code.
       return detectable;
    }

    //CAP_AUTOFEED

   /**
    * Indicates whether or not the feeder can auto-feed
    * @return true if the source supports AutoFeed 
    * @throws InvalidStateException Raised when this source is not open
    * @throws OperationException Raised if the container type or item type
    *  differ from the documented type.
    */    
    public boolean getAutoFeed() 
                            throws OperationException, InvalidStateException
    {
       // Plain get message for capability 4103; the current entry or single value, non-zero
       // meaning true.
       boolean autofeed = false;

       DataTypeCapability cap = new DataTypeCapability(CAP_AUTOFEED,
                                        new ValueContainerDontCare());
       OperationResult res = this.getCapability(cap);
       if(res.getResultCode()==TWRC_SUCCESS)
       {
          switch(cap.containerType)
         {
          case TWON_ENUMERATION:
                ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                if(enumvalcont.getItemType() == TWTY_BOOL) {
                  int temp = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                  autofeed = temp != 0;
                }
                else
                  throw new OperationException("Invalid ItemType "+
                                               enumvalcont.getItemType()+
                                               " for CAP_AUTOFEED");
                break;
          case TWON_ONEVALUE:
               ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
               if(onevaluecont.getItemType() == TWTY_BOOL) {
                  int temp = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                  autofeed = temp != 0;
               }
               else
                  throw new OperationException("Invalid ItemType "+
                                               onevaluecont.getItemType()+
                                               " for CAP_AUTOFEED");
               break;           
          default:
               throw new OperationException("Invalid container type "
                                            +cap.containerType+
                                            " for CAP_AUTOFEED");
         }
        }
       return autofeed;
    }

    /**
     * Indicates whether or not auto-feed is currently enabled
     * @return true if pages will be fed automatically from the feeder
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *  differ from the documented type.
     */    
    public boolean getCurrentAutoFeed() 
                    throws OperationException, InvalidStateException
    {
       // Current-value variant of getAutoFeed with the same parsing.
       boolean autofeed = false;

       DataTypeCapability cap = new DataTypeCapability(CAP_AUTOFEED,
                                   new ValueContainerDontCare());
       OperationResult res = this.getCurrentCapability(cap);
       if(res.getResultCode()==TWRC_SUCCESS) {
            switch(cap.containerType) {
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if(enumvalcont.getItemType() == TWTY_BOOL) {
                        int temp = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                        autofeed = temp != 0;
                    }
                    else
                        throw new OperationException("Invalid ItemType "+
                                                     enumvalcont.getItemType()+" for CAP_AUTOFEED");
                    break;
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if(onevaluecont.getItemType() == TWTY_BOOL) {
                        int temp = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        autofeed = temp != 0;
                    }
                    else
                        throw new OperationException("Invalid ItemType "+
                                                     onevaluecont.getItemType()+" for CAP_AUTOFEED");
                    break;
                default:
                    throw new OperationException("Invalid container type "+cap.containerType+
                                                 " for CAP_AUTOFEED");
            }
        }
       return autofeed;
    }

    /**
     * Enables or disables auto-feed.
     * 
     * @param value True to have the feeder auto feed
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the operation fails.
     */    
    public void setAutoFeed(boolean value) 
                            throws OperationException, InvalidStateException
    {
       // 1 or 0 as item type 6, sent in state 4 through setCapability.
       int temp = (value ? 1:0);

       ValueContainer container = new ValueContainerOneValue(
               new ItemTypeInteger(TWTY_BOOL,temp));

       DataTypeCapability cap = new DataTypeCapability(CAP_AUTOFEED, container);

       setCapability(cap);
    }

   //CAP_UICONTROLLABLE
    /**
     * Indicates whether or not the source UI can be disabled by the
     * application.
     * 
     * @return true if the source UI can be controlled
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *  differ from the documented type.
     */    
    public boolean getUIControllable() 
                            throws OperationException, InvalidStateException
    {
       // Read by setEnableUI before it lets the UI be switched off. Non-zero means controllable; a
       // non-zero result code gives false, which makes setEnableUI(false) throw.
       boolean uicontrollable = false;
       DataTypeCapability cap = new DataTypeCapability(CAP_UICONTROLLABLE,
                                        new ValueContainerDontCare());
       OperationResult res = this.getCapability(cap);
       if(res.getResultCode()==TWRC_SUCCESS)
       {
        switch(cap.containerType)
        {
           case TWON_ENUMERATION:
                ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                if(enumvalcont.getItemType() == TWTY_BOOL) {
                   int temp = (int) ((ItemTypeInteger) 
                                             enumvalcont.getCurrent()).getValue();
                   uicontrollable = temp != 0;
                }
                else
                   throw new OperationException("Invalid ItemType "+
                                                enumvalcont.getItemType()+
                                                " for CAP_UICONTROLLABLE");
                break;
           case TWON_ONEVALUE:
                ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                if(onevaluecont.getItemType() == TWTY_BOOL) {
                   int temp = (int)((ItemTypeInteger) onevaluecont.getItem()).value;
                   uicontrollable = temp != 0;
                }
                else
                   throw new OperationException("Invalid ItemType "+
                                                onevaluecont.getItemType()
                                                +" for CAP_UICONTROLLABLE");
                break; 
          default:
             throw new OperationException("Invalid container type "+cap.containerType
                                          +" for CAP_UICONTROLLABLE");
      
        }
       }
       return uicontrollable;
    }
    
    //CAP_AUTOSCAN
   /**
    * Indicates whether automatic scanning of documents is supported.
    * @return true if this source supports automatic scanning
    * @throws InvalidStateException Raised when this source is not open
    * @throws OperationException Raised if the container type or item type
    *  differ from the documented type.
    */    
    public boolean getAutoScan() 
                            throws OperationException, InvalidStateException
    {
       // Plain get message for capability 4112; non-zero means supported.
       boolean autoscan = false;
       DataTypeCapability cap = new DataTypeCapability(CAP_AUTOSCAN,
                                     new ValueContainerDontCare());
       OperationResult res = this.getCapability(cap);
       if(res.getResultCode()==TWRC_SUCCESS)
       {
          switch(cap.containerType)
          {
            case TWON_ENUMERATION:
                ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                if(enumvalcont.getItemType() == TWTY_BOOL) {
                   int temp = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                   autoscan = temp != 0;
                }
                else
                   throw new OperationException("Invalid ItemType "+
                                                enumvalcont.getItemType()+
                                                " for CAP_AUTOSCAN");
                break;
           case TWON_ONEVALUE:
                ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                if(onevaluecont.getItemType() == TWTY_BOOL) {
                   int temp = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                   autoscan = temp != 0;
                }
                else
                    throw new OperationException("Invalid ItemType "
                                                     +onevaluecont.getItemType()
                                                     +" for CAP_AUTOSCAN");
              break;
            default:
                  throw new OperationException("Invalid container type "+
                                               cap.containerType+
                                               " for CAP_AUTOSCAN");
         }
       }
       return autoscan;
    }

    /**
     * Indicates whether automatic scanning is currently enabled.
     * @return true if pages are automatically scanned
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *  differ from the documented type.
     */    
    public boolean getCurrentAutoScan() 
                            throws OperationException, InvalidStateException
    {
       // Current-value variant of getAutoScan.
       boolean autoscan = false;
       DataTypeCapability cap = new DataTypeCapability(CAP_AUTOSCAN,
                                   new ValueContainerDontCare());
       OperationResult res = this.getCurrentCapability(cap);
       if(res.getResultCode()==TWRC_SUCCESS)
       {
        //Parse out the results depending on the containerType.
        switch(cap.containerType)
        {
           case TWON_ENUMERATION:
                ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                if(enumvalcont.getItemType() == TWTY_BOOL) {
                   int temp = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                   autoscan = temp != 0;
                }
                else
                   throw new OperationException("Invalid ItemType "+
                                                enumvalcont.getItemType()+
                                                " for CAP_AUTOSCAN");
                break;
           case TWON_ONEVALUE:
                ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                if(onevaluecont.getItemType() == TWTY_BOOL) {
                   int temp = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                   autoscan = temp != 0;
                }
                else
                   throw new OperationException("Invalid ItemType "+
                                                onevaluecont.getItemType()+
                                                " for CAP_AUTOSCAN");
               break;
         default:
            throw new OperationException("Invalid container type "+
                                         cap.containerType+
                                         " for CAP_AUTOSCAN");

        }
       }
       return autoscan;
    }


    /**
     * Enables or disables automatic scanning after scanning is enabled.
     * 
     * @param value true to enable automatic scanning
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the operation fails.
     */    
    public void setAutoScan(boolean value) 
                            throws OperationException, InvalidStateException
    {
       // 1 or 0 as item type 6; state 4 only, like the other feeder settings.
       int temp = (value ? 1:0);
       ValueContainer container = new ValueContainerOneValue(
                new ItemTypeInteger(TWTY_BOOL,temp));

       DataTypeCapability cap = new DataTypeCapability(CAP_AUTOSCAN, container);
       setCapability(cap);
    }

    

    //CAP_SUPPORTEDCAPS
    /**
     * Returns a list of the capabilities this source supports, including
     * custom capabilities.
     * 
     * @return array containing the supported capabilities of this Source
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *  differ from the documented type.
     */    
    public int[] getSupportedCaps() 
                        throws OperationException, InvalidStateException
    {
       // Uses the current-value message and accepts only an array container (type 3) of item type
       // 4. Each entry is a capability id; for example, a result containing 257 and 4376 means the
       // ids getCurrentPixelType and getCurrentXResolution query are supported.
       int[] caps = null;

       DataTypeCapability cap = new DataTypeCapability(CAP_SUPPORTEDCAPS,
                                    new ValueContainerDontCare());
       OperationResult res = this.getCurrentCapability(cap);
       if(res.getResultCode()==TWRC_SUCCESS)
       {
        //Parse out the results depending on the containerType.
        switch(cap.containerType)
        {
            case TWON_ARRAY:
                ValueContainerArray arraycont = (ValueContainerArray) cap.container;
                if(arraycont.getItemType() == TWTY_UINT16) {
                   // The count is a long; the int loop index is compared with it directly.
                   long count = arraycont.getNumItems();
                   caps = new int[(int)count];
                   for(int i=0 ; i<count ; i++) {
                      caps[i] = (int) ((ItemTypeInteger) arraycont.getItemAtIndex(i)).value;
                   }
                }
                else
                   throw new OperationException("Invalid ItemType "+
                                                arraycont.getItemType()+
                                                " for CAP_SUPPORTEDCAPS");
                break;
            default:
                    throw new OperationException("Invalid container type "+
                                                 cap.containerType+
                                                 " for CAP_SUPPORTEDCAPS");
         }
       }
       // null on a non-zero result code.
       return caps;
    }
    /**
     * Returns a list of the extended capabilities of this source.
     * 
     * @return An array of the extended caps of this source
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *  differ from the documented type.
     */    
    public int[] getExtendedCaps() 
                        throws OperationException, InvalidStateException
    {
       // Same array parsing as getSupportedCaps, but it uses the plain get message on capability
       // 4102.
       int[] caps = null;

       DataTypeCapability cap = new DataTypeCapability(CAP_EXTENDEDCAPS,
                                    new ValueContainerDontCare());
       OperationResult res = this.getCapability(cap);
       if(res.getResultCode()==TWRC_SUCCESS)
       {
          switch(cap.containerType)
          {
            case TWON_ARRAY:
                ValueContainerArray arraycont = (ValueContainerArray) cap.container;
                if(arraycont.getItemType() == TWTY_UINT16) {
                  long count = arraycont.getNumItems();
                  caps = new int[(int)count];
                  for(int i=0 ; i<count ; i++) {
                     caps[i] = (int) ((ItemTypeInteger) arraycont.getItemAtIndex(i)).value;
                  }
                }
                else
                  throw new OperationException("Invalid ItemType "+
                                               arraycont.getItemType()+" for CAP_SUPPORTEDCAPS");
                break;
            default:
                throw new OperationException("Invalid container type "+
                                             cap.containerType+
                                             " for CAP_SUPPORTEDCAPS");
         }
       }
       // null on a non-zero result code.
       return caps;
    }
    /**
     * Sets the extended caps that would be used by this Source.
     * 
     * @param value The capabilities that this Source should use while enabled
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the operation fails.
     */    
    public void setExtendedCaps(int[] value) 
                        throws OperationException, InvalidStateException
    {
       // Sent as an array container of item type 4; an empty input sends an empty list. Needs
       // state 4.
       ItemTypeInteger[] array = new ItemTypeInteger[value.length];
       for(int i=0 ; i<value.length ; i++) {
           array[i] = new ItemTypeInteger(TWTY_UINT16, value[i]);
       }
       ValueContainerArray container=
           new ValueContainerArray(TWTY_UINT16,value.length,array);

       DataTypeCapability cap = new DataTypeCapability(CAP_EXTENDEDCAPS, container);
       setCapability( cap );
    }

    
    //CAP_FEEDPAGE
    /**
     * Feeds the next page from the feeder.
     * 
     * @param value True to feed the next page 
     * @throws InvalidStateException Raised when this source is not enabled
     * @throws OperationException Raised if the operation fails.
     */    
    public void setFeedPage( boolean value ) 
                        throws OperationException, InvalidStateException
    {
       // Goes through setExtendedCapability, so it works only while the source is enabled (state
       // above 4), the reverse of the ordinary setters.
       ValueContainerOneValue cont = new ValueContainerOneValue(
            new ItemTypeInteger(TWTY_BOOL, value ? 1L : 0L));
       DataTypeCapability cap = new DataTypeCapability(CAP_FEEDPAGE, cont);
       this.setExtendedCapability( cap );
    }
    
   //CAP_REWINDPAGE
   /** 
    * Rewinds the feeder to the previous page
    * @throws InvalidStateException Raised when this source is not enabled
    * @throws OperationException Raised if the operation fails.
    */    
    public void setRewindPage(boolean value) 
                        throws OperationException, InvalidStateException
    {
       // Also sent through setExtendedCapability, so it is refused in states 4 and below.
       ValueContainerOneValue cont = new ValueContainerOneValue(
            new ItemTypeInteger(TWTY_BOOL, value ? 1L : 0L));
       DataTypeCapability cap = new DataTypeCapability(CAP_REWINDPAGE, cont);
       this.setExtendedCapability(cap);
    }
    
    //Capability CAP_CLEARPAGE 
   /**
    * Clears the current page from the feeder
    * @throws InvalidStateException Raised when this source is not enabled
    * @throws OperationException Raised if the operation fails.
    */    
    public void setClearPage(boolean value) 
                        throws OperationException, InvalidStateException
    {
       // Same enabled-only path as setFeedPage, for capability 4104.
       ValueContainerOneValue cont = new ValueContainerOneValue(
            new ItemTypeInteger(TWTY_BOOL, value ? 1L : 0L));
       DataTypeCapability cap = new DataTypeCapability(CAP_CLEARPAGE, cont);
       this.setExtendedCapability( cap );
    }

    /**
     * Returns the list of compression formats supported by this Source
     * (TWCP_* constants).
     * 
     * @return supported compression formats of this Source
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *  differ from the documented type.
     */    
    public int[] getSupportedCompression()  
            throws OperationException, InvalidStateException
    {
        // Reads the public numItems field instead of getNumItems, but flattens the same way as the
        // other supported-value getters.
        int[] compression = null;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_COMPRESSION, container);
        OperationResult res = this.getCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            //Parse out the results depending on the containerType.
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if(enumvalcont.getItemType() == TWTY_UINT16)
                        {
                            compression = new int[(int)enumvalcont.numItems];
                            for(int i=0;i<enumvalcont.numItems;i++)
                            {
                                compression[i] = (int) ((ItemTypeInteger) enumvalcont.getItemAtIndex(i)).getValue();                            
                            }
                            
                        }
                        else
                            throw new OperationException("Invalid ItemType "+enumvalcont.getItemType()
                                                            +" for GetCompression");
                        break;
                    }
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if(onevaluecont.getItemType() == TWTY_UINT16)
                        {
                            compression = new int[1];
                            compression[0] = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        }
                        else
                            throw new OperationException("Invalid ItemType"+onevaluecont.getItemType()
                                                            +"for GetCompression");
                        break;
                    }
                default:
                    throw new OperationException("Invalid ContainerType "+cap.containerType+" for GetCompression");
            }
        }
        // null on a non-zero result code.
        return compression;        
    }
    
    /**
     * Returns the currently set compression format of this Source
     * (a TWCP_* constant).
     * 
     * @return current compression format of this Source
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *  differ from the documented type.
     */    
    public int getCurrentCompression()  
            throws OperationException, InvalidStateException
    {
        // -1 on a non-zero result code. An enumeration yields its current entry.
        int compression = -1;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_COMPRESSION, container);
        OperationResult res = this.getCurrentCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
                //Parse out the results depending on the containerType.
                switch(cap.containerType)
                {
                    case TWON_ENUMERATION:
                        {
                            ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                            if(enumvalcont.getItemType() == TWTY_UINT16)
                            {
                                compression =  (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                                
                            }
                            else
                                throw new OperationException("Invalid ItemType "+enumvalcont.getItemType()
                                    +" for GetCompression");
                            
                            break;
                        }
                    case TWON_ONEVALUE:
                        {
                            ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                            if(onevaluecont.getItemType() == TWTY_UINT16)
                            {
                                compression = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                            }
                            else
                                throw new OperationException("Invalid ItemType"+onevaluecont.getItemType()
                                    +"for GetCompression");
                            break;
                        }
                    default:
                        throw new OperationException("Invalid ContainerType "+cap.containerType+" for GetCompression");
                }
        }
        
        return compression;        
    }
    
    /**
     * Gets the default compression format of this Source (a TWCP_* constant).
     * 
     * @return default compression format of this Source
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *  differ from the documented type.
     */    
    public int getDefaultCompression()  
            throws OperationException, InvalidStateException
    {
        // An enumeration yields its default entry; -1 on a non-zero result code.
        int compression = -1;
        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_COMPRESSION, container);
        OperationResult res = this.getDefaultCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
                //Parse out the results depending on the containerType.
                switch(cap.containerType)
                {
                    case TWON_ENUMERATION:
                        {
                            ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                            if(enumvalcont.getItemType() == TWTY_UINT16)
                            {
                                compression =  (int) ((ItemTypeInteger) enumvalcont.getDefault()).getValue();
                                
                            }
                            else
                                throw new OperationException("Invalid ItemType "+enumvalcont.getItemType()
                                                                +" for GetCompression");
                            break;
                        }
                    case TWON_ONEVALUE:
                        {
                            ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                            if(onevaluecont.getItemType() == TWTY_UINT16)
                            {
                                compression = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                            }
                            else
                                throw new OperationException("Invalid ItemType"+onevaluecont.getItemType()
                                                                +"for GetCompression");
                            break;
                        }
                    default:
                        throw new OperationException("Invalid ContainerType "+cap.containerType
                                                        +" for GetCompression");
                }
        }
        return compression;
    }

    /**
     * Sets the current compression format of this Source (a TWCP_* constant,
     * 0 to 12).
     * 
     * @param value the compression format of this Source
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the value is invalid.
     */    
    public void setCompression(int value) 
                            throws OperationException, InvalidStateException
    {
       // Accepts 0 to 12 inclusive, checked before anything is sent.
       if (value < 0 || value > 12) {
          throw new OperationException(
            "Invalid value for Compression = " + value);
       }
       ValueContainerOneValue cont = new ValueContainerOneValue(
                            new ItemTypeInteger(TWTY_UINT16, value));
       DataTypeCapability cap = new DataTypeCapability(ICAP_COMPRESSION,cont);
       // Needs state 4, and the returned result is ignored.
       this.setCapability(cap);        
    }
    
    /**
     * Sets one or more compression formats of this Source.
     * 
     * @param values The compression formats (TWCP_* constants, 0 to 12)
     * @param currentIndex The index in array values that has the current value.
     * @param defaultIndex The index in array values that has the default value.
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if a value is invalid.
     */    
    public void setCompression(int[] values, int currentIndex, int defaultIndex) 
                            throws OperationException, InvalidStateException
    {
       // Each value is checked against 0 to 12 while its item is built; the first bad one aborts
       // with nothing sent. The indices are not checked.
       int length = values.length;
       ItemTypeInteger[] itemTypes = new ItemTypeInteger[length];
       for(int i=0;i<length;i++)
       {
          if(values[i]<0 || values[i]>12)
          {
             throw new OperationException("Invalid value for Compression = "+values[i]);
          }
          itemTypes[i] = new ItemTypeInteger(TWTY_UINT16, values[i]);
       }
       // Example: values {0, 2} with currentIndex 0 and defaultIndex 0 send a two-item enumeration
       // with 0 as both current and default.
       ValueContainerEnumValue cont = new ValueContainerEnumValue(
                              TWTY_UINT16,
                              values.length,
                              currentIndex,
                              defaultIndex,
                              itemTypes);
       DataTypeCapability cap = new DataTypeCapability(ICAP_COMPRESSION ,cont);
       this.setCapability( cap );        
    }

    /**
     * Indicates whether there are any more images to be acquired from the
     * Source.
     * 
     * @return true if there are pending images
     */    
    public boolean hasPendingImages() {
        // Reports the cached count, not a live query. The count comes from endXfer, is forced to 1
        // by enableSource when the state reaches 6, and is forced to 0 by disableSource. Works in
        // any state.
        return this.pendingImages != 0;
    }

    /**
     * Sets the number of pending images, which is used to drive acquisition
     * loops.
     * 
     * @param pendingImages 
     */
    private void setPendingImages( int pendingImages ) {
      this.pendingImages = pendingImages;
    }


    /**
     * Requests the custom data of the Data Source, the structure of which is
     * known only by the Data Source.
     * @return byte array containing the Data Source Data or an empty array
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the operation fails.
     */    
    public byte[] getCustomDsData() throws OperationException, InvalidStateException {
        // Starts as an empty array, so a non-zero operation result returns an empty array, never
        // null. On success, whatever array the Controller placed in arrayType is returned.
        byte[] data = new byte[0];
        DataTypeByteArray arrayType = new DataTypeByteArray();
        OperationResult result = Controller.doOperation(DG_CONTROL, DAT_CUSTOMDSDATA, MSG_GET, arrayType);
        if( result.getResultCode() == TWRC_SUCCESS) {
           data = arrayType.array;
        }
        return data;
    }

    /**
     * Sets custom data of the Data Source.  Null or empty data is ignored.
     * @param data the data to send to this source
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the operation fails.
     */    
     public void setCustomDsData( byte[] data ) throws OperationException, InvalidStateException {
        // null or zero-length data returns early, without contacting the source or checking state.
        if( data == null || data.length == 0 ) {
           return;
        }
        DataTypeByteArray arrayType = new DataTypeByteArray();
        arrayType.array = data;
        // The caller's array is handed to the Controller inside arrayType, not copied.
        OperationResult result = Controller.doOperation(DG_CONTROL, DAT_CUSTOMDSDATA, MSG_SET, arrayType );
        if( result.getResultCode() == TWRC_SUCCESS ) {
           data = arrayType.array;
        }
    }

    /**
     * ICAP_INDICATORS: sets whether the Data Source should show progress
     * indicators.
     * 
     * @param value the new value of the capability
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the operation fails.
     */    
   public void setIndicators( boolean value ) throws OperationException, InvalidStateException {
    
       // 1 or 0 as item type 6 for capability 4107; state 4 only.
       int temp = (value ? 1:0);
       ValueContainer container = new ValueContainerOneValue(
               new ItemTypeInteger(TWTY_BOOL,temp));

       DataTypeCapability cap = new DataTypeCapability(CAP_INDICATORS, container);

       setCapability(cap);

   }


   /**
    * Gets the available list of printers.
    * @return int[] The TWPR_ constants available for this source
    * @throws InvalidStateException Raised when this source is not open
    * @throws OperationException Raised if the container type or item type
    *  differ from the documented type.
    */    
    public int[] getSupportedPrinters() 
            throws InvalidStateException, OperationException
    {
        // Printer ids come from an enumeration or a single value of item type 4.
        int[] printers = null;
        ValueContainer container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(CAP_PRINTER, container);
        OperationResult res = this.getCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
                //Parse out the results depending on the containerType.
                switch(cap.containerType)
                {
                    case TWON_ENUMERATION:
                        {
                            ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                            if(enumvalcont.getItemType() == TWTY_UINT16)
                            {
                                printers = new int[(int)enumvalcont.getNumItems()];
                                for(int i=0;i<enumvalcont.getNumItems();i++)
                                {
                                    printers[i] = (int) ((ItemTypeInteger) enumvalcont.getItemAtIndex(i)).getValue();
                                }
                                
                            }
                            else
                            throw new OperationException("Invalid ItemType "+enumvalcont.getItemType()
                                    +" for getSupportedPrinters");
                            break;
                        }
                    case TWON_ONEVALUE:
                        {
                            ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                            if(onevaluecont.getItemType() == TWTY_UINT16)
                            {
                                printers = new int[1];
                                printers[0] = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                            }
                            else
                                throw new OperationException("Invalid ItemType"+onevaluecont.getItemType()
                                        +"for getSupportedPrinters");
                        
                            break;
                        }
                    default:
                        throw new OperationException("Invalid ContainerType "+cap.containerType
                            +" for getSupportedPrinters");
                }
        }
        // null on a non-zero result code.
        return printers;
    }

    /**
     * Gets the currently active printer.
     * 
     * @return The current TWPR_ constant for this source
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *  differ from the documented type.
     */    
    public int getCurrentPrinter() 
            throws InvalidStateException, OperationException
    {
        // 0 on a non-zero result code. An enumeration yields its current entry.
        int printer = 0;
        ValueContainer container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(CAP_PRINTER, container);
        OperationResult res = this.getCurrentCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
                //Parse out the results depending on the containerType.
                switch(cap.containerType)
                {
                    case TWON_ENUMERATION:
                        {
                            ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                            if(enumvalcont.getItemType() == TWTY_UINT16)
                            {
                                printer = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                            }
                            else
                            throw new OperationException("Invalid ItemType "
                                    +enumvalcont.getItemType()+" for getCurrentPrinter");
                            
                            break;
                        }
                    case TWON_ONEVALUE:
                        {
                            ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                            if(onevaluecont.getItemType() == TWTY_UINT16)
                            {
                            printer = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                            }
                            else
                            throw new OperationException("Invalid ItemType"+onevaluecont.getItemType()
                                    +"for getCurrentPrinter");
                        
                        break;
                        }
                    default:
                    throw new OperationException("Invalid ContainerType "+cap.containerType
                        +" for getCurrentPrinter");
                }
        }
        return printer;
    }
  
    /**
     * Sets the current active printer.
     * 
     * @param printer Sets the current Printer (TWPR_ constant)
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the operation fails.
     */    
    public void setPrinter(int printer) 
            throws InvalidStateException, OperationException {
            // Item type 4 with no range check; state 4 only.
            ItemTypeInteger intItemType = new ItemTypeInteger(TWTY_UINT16, printer);
            ValueContainerOneValue cont = new ValueContainerOneValue(intItemType);
            DataTypeCapability cap = new DataTypeCapability(CAP_PRINTER, cont);
            this.setCapability(cap);
    }

    /**
     * Indicates the index into the list of available printers.
     * 
     * @return index into the list of available printers
     */    
    public int getPrinterIndex() 
            throws OperationException, InvalidStateException
    {
        // Current-value message; only a single value of item type 5 is accepted, the same type
        // setPrinterIndex writes. 0 on a non-zero result code.
        int printerIndex = 0;

        DataTypeCapability cap = new DataTypeCapability(CAP_PRINTERINDEX,
                                        new ValueContainerDontCare() );
        OperationResult res = this.getCurrentCapability(cap);

        if(res.getResultCode()==TWRC_SUCCESS)
        {
            //Parse out the results depending on the containerType.
            switch(cap.containerType)
            {
                case TWON_ONEVALUE:

                     ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                     if(onevaluecont.getItemType() == TWTY_UINT32) {
                        printerIndex = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                     }
                     else
                        throw new OperationException("Invalid ItemType "+onevaluecont.getItemType()+
                          " for getPrinterIndex");
                     break;

                default:
                        throw new OperationException("Invalid container type "+cap.containerType+
                                                     " for getPrinterIndex");
            }
        }
        return printerIndex;
    }

    /**
     * Indicates the printing mode used by the Data Source while printing.
     * 
     * @return printing mode
     */    
    public int getPrinterMode() 
            throws OperationException, InvalidStateException
    {
        // Uses the plain get message, and for an enumeration it returns the current entry; a
        // single value is returned as it is. 0 on a non-zero result code.
        int printerMode = 0;
        DataTypeCapability cap = new DataTypeCapability(CAP_PRINTERMODE,
                                        new ValueContainerDontCare() );
        OperationResult res = this.getCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            //Parse out the results depending on the containerType.
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if(enumvalcont.getItemType() == TWTY_UINT16) {
                       printerMode = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                    }
                    else
                       throw new OperationException("Invalid ItemType "+enumvalcont.getItemType()+
                         " for getPrinterMode");
                    break;

                case TWON_ONEVALUE:

                     ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                     if(onevaluecont.getItemType() == TWTY_UINT16) {
                        printerMode = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                     }
                     else
                        throw new OperationException("Invalid ItemType "+onevaluecont.getItemType()+
                          " for getPrinterMode");
                     break;

                default:
                        throw new OperationException("Invalid container type "+cap.containerType+
                                                     " for getPrinterMode");
            }
        }
        return printerMode;
    }

    /**
     * Gets the strings the printer uses.
     *  
     * @return strings representing the printer strings
     * 
     * @throws OperationException Raised when the container is the incorrect type
     *                            or the item type is a different type than this
     *                            container is documented to have.
     * 
     * @throws InvalidStateException Raised when this source is not open
     */
    public String[] getPrinterString() 
            throws OperationException, InvalidStateException
    {
        // Item type 12 is read through ItemTypeString. An enumeration yields every string in
        // order, and a single value yields a one-element array.
        String[] printerString = null;

        DataTypeCapability cap = new DataTypeCapability(CAP_PRINTERSTRING,
                                        new ValueContainerDontCare() );
        OperationResult res = this.getCapability(cap);

        if(res.getResultCode()==TWRC_SUCCESS)
        {
            //Parse out the results depending on the containerType.
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if(enumvalcont.getItemType() == TWTY_STR255) {
                        int numItems = (int) enumvalcont.getNumItems();
                        printerString = new String[numItems];
                        for(int idx = 0; idx < numItems; idx ++ ) {
                            printerString[idx] = ((ItemTypeString)enumvalcont.getItemAtIndex(idx)).getValue();
                        }
                    }
                    else {
                        throw new OperationException("Invalid ItemType "+enumvalcont.getItemType()+
                                                     " for getPrinterString");
                    }
                    break;

                case TWON_ONEVALUE:

                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if(onevaluecont.getItemType() == TWTY_STR255) {
                        printerString = new String[1];
                        printerString[0] = ((ItemTypeString) onevaluecont.getItem()).value;
                    }
                    else
                        throw new OperationException("Invalid ItemType "+onevaluecont.getItemType()+
                                                     " for getPrinterString");
                    break;

                default:
                        throw new OperationException("Invalid container type "+cap.containerType+
                                                     " for getPrinterString");
            }
        }
        // null on a non-zero result code.
        return printerString;
    }

    /**
     * Gets the suffix string the printer uses.
     *  
     * @return string representing the printer suffix
     * 
     * @throws OperationException Raised when the container is the incorrect type
     *                            or the item type is a different type than this
     *                            container is documented to have.
     * 
     * @throws InvalidStateException Raised when this source is not open
     */
    public String getPrinterSuffix() 
            throws OperationException, InvalidStateException
    {
        // Only a single string value is accepted; null on a non-zero result code.
        String printerSuffix = null;

        DataTypeCapability cap = new DataTypeCapability(CAP_PRINTERSUFFIX,
                                        new ValueContainerDontCare() );
        OperationResult res = this.getCapability(cap);

        if(res.getResultCode()==TWRC_SUCCESS)
        {
            //Parse out the results depending on the containerType.
            switch(cap.containerType)
            {
                case TWON_ONEVALUE:

                     ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                     if(onevaluecont.getItemType() == TWTY_STR255) {
                        printerSuffix = ((ItemTypeString) onevaluecont.getItem()).value;
                     }
                     else
                        throw new OperationException("Invalid ItemType "+onevaluecont.getItemType()
                          +" for getPrinterSuffix");
                     break;

                default:
                    throw new OperationException("Invalid container type "+cap.containerType+
                                                     " for getPrinterSuffix");
            }
        }
        return printerSuffix;
    }

    /**
     * Sets the index into the list of available printers.
     * 
     * @param printerIndex index in the list of available printers
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the operation fails.
     */    
    public void setPrinterIndex( int printerIndex ) 
            throws InvalidStateException, OperationException
    {
            // Written as item type 5, matching what getPrinterIndex accepts.
            ItemTypeInteger intItemType = new ItemTypeInteger(TWTY_UINT32, printerIndex);
            ValueContainerOneValue container = new ValueContainerOneValue(intItemType);
            DataTypeCapability cap = new DataTypeCapability(CAP_PRINTERINDEX, container);
            this.setCapability(cap);
    }

    /**
     * Sets the printing mode used by the Data Source while printing.
     * 
     * @param printerMode
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the operation fails.
     */    
    public void setPrinterMode( int printerMode ) 
            throws InvalidStateException, OperationException
    {
            // Item type 4, with no validation of the mode.
            ItemTypeInteger intItemType = new ItemTypeInteger(TWTY_UINT16, printerMode);
            ValueContainerOneValue container = new ValueContainerOneValue(intItemType);
            DataTypeCapability cap = new DataTypeCapability(CAP_PRINTERMODE, container);
            this.setCapability(cap);
    }

    /**
     * Sets a single string for the printer to use.
     * 
     * @param printerString representing the printer string
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the operation fails.
     */    
    public void setPrinterString( String printerString ) 
            throws InvalidStateException, OperationException
    {
            // Delegates to the array form, which sends a one-element array as a single value.
            setPrinterString( new String[] { printerString });
    }

    /**
     * Sets the strings for the printer to use.
     * 
     * @param printerString
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the operation fails.
     */    
    public void setPrinterString( String[] printerString ) 
            throws InvalidStateException, OperationException
    {
            // One string goes out as a single-value container, anything else as an enumeration
            // with current and default index 0. An empty array therefore builds an enumeration of
            // zero items.
            int length = printerString.length;
            DataTypeCapability cap = null;
            if( length == 1 ) {
                ItemTypeString stringItemType = new ItemTypeString(TWTY_STR255, printerString[0] );
                ValueContainerOneValue container = new ValueContainerOneValue(stringItemType);
                cap = new DataTypeCapability(CAP_PRINTERSTRING, container );
            }
            else {
                ItemTypeString[] itemTypes = new ItemTypeString[length];
                for(int i=0;i<length;i++)
                {
                    itemTypes[i] = new ItemTypeString(TWTY_STR255, printerString[i]);
                }
                ValueContainerEnumValue cont = new ValueContainerEnumValue(
                            TWTY_STR255, length, 0L, 0L, itemTypes);

                cap = new DataTypeCapability( CAP_PRINTERSTRING, cont );
            }
            this.setCapability(cap);
    }

    /**
     * Sets the suffix string for the printer to use.
     * 
     * @param printerSuffix 
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the operation fails.
     */    
    public void setPrinterSuffix( String printerSuffix ) 
            throws InvalidStateException, OperationException
    {
            // Single item type 12 string; state 4 only.
            ItemTypeString stringItemType = new ItemTypeString(TWTY_STR255, printerSuffix );
            ValueContainerOneValue container = new ValueContainerOneValue(stringItemType);
            DataTypeCapability cap = new DataTypeCapability(CAP_PRINTERSUFFIX, container);
            this.setCapability(cap);
    }


    /**
     * Gets the current value of the capability specified by the capabilityID
     * as a boolean.
     * 
     * @param capabilityID - the capability id to query.
     * 
     * @return - boolean representing the value of the capability requested.
     * 
     * @throws InvalidStateException - raised when this source is not open
     * @throws OperationException - raised if the container type or item type
     *                                differ from the documented type.
     */    
    public boolean getBooleanCapabiliity(int capabilityID)
            throws OperationException, InvalidStateException {
        
        // Generic flag reader used by isPrinterEnabled, isExtImageInfoAvailable and the detection
        // flags. It reads the current value, requires item type 6 and maps non-zero to true; a
        // non-zero result code gives false.
        boolean booleanValue = false;

        DataTypeCapability cap = new DataTypeCapability(capabilityID,
                                    new ValueContainerDontCare());
        OperationResult res = this.getCurrentCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
            //Parse out the results depending on the containerType.
            switch(cap.containerType)
            {
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if(enumvalcont.getItemType() == TWTY_BOOL) {
                        int temp =  (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                        booleanValue = temp != 0;
                    }
                    else
                        throw new OperationException("Invalid ItemType "+
                                                     enumvalcont.getItemType()
                                                     +" for capability"+capabilityID);
                    break;
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if(onevaluecont.getItemType() == TWTY_BOOL){
                        int temp = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        booleanValue = temp != 0;
                    }
                    else
                        throw new OperationException("Invalid ItemType "+
                                                     onevaluecont.getItemType()+
                                                     " for capability "+capabilityID);
                    break;
                default:
                        throw new OperationException("Invalid container type "+cap.containerType+
                                                     " for capability"+capabilityID);
            }
        }
        
        // For example, a source answering 1 gives true, and one answering 0 or failing the query
        // gives false.
        return booleanValue;
    }

    /**
     * Gets whether the printer of the source is enabled.
     * 
     * @return - True if the printer is enabled for the source
     * 
     * @throws InvalidStateException - raised when this source is not open
     * @throws OperationException - raised if the container type or item type
     *                       differ from the documented type.
     */
    public boolean isPrinterEnabled()
            throws OperationException, InvalidStateException {
        // Capability 4135 read through the generic flag reader.
        return getBooleanCapabiliity( CAP_PRINTERENABLED );
    }

    /**
     * Any other exception from the flag read still propagates; only the unsupported-capability
     * case is turned into false.
     */
    public boolean isExtImageInfoAvailable()
            throws OperationException, InvalidStateException {
        boolean available = false;
        try {
            available = getBooleanCapabiliity( ICAP_EXTIMAGEINFO );
        }
        catch (CapabilityExceptionCapUnsupported ex) {
            available = false;
        }
        return available;
    }

    /**
     * Requests the extended image information described by the given object
     * and fills it in.
     * @return the given object, filled in
     * @throws OperationException
     */
    public DataTypeExtImageInfo getExtImageInfo( DataTypeExtImageInfo eei )
        throws InvalidStateException, OperationException {
        // The DataTypeInfo objects inside eei are filled in place by the Controller call, which is
        // why the internal getters read their own DataTypeInfo references after calling this.
        Controller.sendExtImageInfoMsg( eei );
        return eei;
    }

    /**
     * Returns the list of extended image infos supported by this source.
     * 
     * @return array containing the supported extended image infos
     * @throws InvalidStateException Raised when this source is not open
     * @throws OperationException Raised if the container type or item type
     *  differ from the documented type.
     */
    public int[] getSupportedExtImageInfo()
                        throws OperationException, InvalidStateException
    {
       // Array container of item type 4 only; each entry is an info id, the kind of id the
       // internal getters below request.
       int[] caps = null;

       DataTypeCapability cap = new DataTypeCapability(ICAP_SUPPORTEDEXTIMAGEINFO,
                                    new ValueContainerDontCare());
       OperationResult res = this.getCapability(cap);
       if(res.getResultCode()==TWRC_SUCCESS)
       {
          switch(cap.containerType)
          {
            case TWON_ARRAY:
                ValueContainerArray arraycont = (ValueContainerArray) cap.container;
                if(arraycont.getItemType() == TWTY_UINT16) {
                  long count = arraycont.getNumItems();
                  caps = new int[(int)count];
                  for(int i=0 ; i<count ; i++) {
                     caps[i] = (int) ((ItemTypeInteger) arraycont.getItemAtIndex(i)).value;
                  }
                }
                else
                  throw new OperationException("Invalid ItemType "+
                                               arraycont.getItemType()+" for ICAP_SUPPORTEDEXTIMAGEINFO");
                break;
            default:
                throw new OperationException("Invalid container type "+
                                             cap.containerType+
                                             " for ICAP_SUPPORTEDEXTIMAGEINFO");
         }
       }
       // null on a non-zero result code.
       return caps;
    }

    /**
     * Swallows InfoNotSupportedException and BadProtocolException, so a source without this info
     * does not abort the acquisition. The assignment targets the printedStrings field, so after an
     * exception the field keeps the null prepareForAcquire set and that null is returned.
     */
    private String[] internalGetPrintedStringsIU() throws InvalidStateException, OperationException  {
        String[] printedString = null;
        try {
            printedStrings = internalGetPrintedStrings();
        } catch( InfoNotSupportedException e ) {}
        catch( BadProtocolException e ) {}
        return printedStrings;
    }

    /**
     * Method to do work internally so we don't pick up any stray infrastructural exceptions.
     */
    private String[] internalGetPrintedStrings()
             throws InvalidStateException, OperationException, InfoNotSupportedException {

        // Requests the single info id 4627, whose items the loop reads as strings.
        String[] printedStrings = null;
        DataTypeInfo info = new DataTypeInfo(TWEI_ENDORSEDTEXT);
        DataTypeExtImageInfo eii = new DataTypeExtImageInfo(new DataTypeInfo[] { info });
        getExtImageInfo( eii );

        // Return code 8 on the info is treated as not supported and becomes
        // InfoNotSupportedException, which the caller above swallows.
        if (info.getReturnCode() == TWRC_INFONOTSUPPORTED) {
            throw new InfoNotSupportedException(info);
        }
        // Zero items leaves the result null rather than an empty array. Items that are not strings
        // leave null slots; for example, items [string "A", integer 3] give {"A", null}.
        int numStrings = info.getNumItems();
        if (numStrings > 0) {
            printedStrings = new String[numStrings];
            for (int idx = 0; idx < numStrings; idx ++) {
                ItemType item = info.getItems()[idx];
                if (item instanceof ItemTypeString) {
                    printedStrings[idx] = ((ItemTypeString) item).getValue();
                }
            }
        }
        return printedStrings;
    }

    /**
     * @return The strings printed during the last acquisition
     *         { first line, second line, etc. }
     */   
    public String[] getPrintedStrings() {
        // Returns the field itself, so changes a caller makes to the array show in later calls
        // until the next acquisition clears it.
        return printedStrings;
    }

    /**
     * Support to set capabilities which have TWTY_BOOL item types.
     * 
     * @param capability - the ordinal of the capability which has a TWTY_BOOL
     *                   - item as its value.
     * 
     * @param value - the boolean value of the capability
     * 
     * @throws OperationException Raised if the operation fails.
     * 
     * @throws InvalidStateException Raised when this source is not open
     */
    public void setBooleanCapabiity(int capability, boolean value)
            throws OperationException, InvalidStateException {

       // Any capability id can be set this way, as a single item type 6 value of 1 or 0; state 4
       // only.
       ValueContainer container =
           new ValueContainerOneValue(
              new ItemTypeInteger( TWTY_BOOL, value ? 1L : 0L) );
       DataTypeCapability cap = new DataTypeCapability( capability, container );
       setCapability(cap);
    }


    // Integer capability support


    private void setAnyIntCapability(int intType, int capability, long value)
             throws InvalidStateException, OperationException
    {
       // The long value is passed to ItemTypeInteger as given. The typed public wrappers choose
       // the item type, and no range check is made.
       ItemTypeInteger intItemType = new ItemTypeInteger(intType, value);
       ValueContainerOneValue container = new ValueContainerOneValue(intItemType);
       DataTypeCapability cap = new DataTypeCapability(capability, container);
       setCapability(cap);
    }

    /**
     * The item type the source reports has to equal intType exactly. For example, calling the
     * UINT32 reader on a capability the source reports as item type 4 throws OperationException. 0
     * is returned on a non-zero result code.
     */
    private long getAnyIntCapabiliity(int intType, int capabilityID)
             throws OperationException, InvalidStateException {
        long result = 0;
        DataTypeCapability cap = new DataTypeCapability(capabilityID,
                                    new ValueContainerDontCare());
         OperationResult res = this.getCurrentCapability(cap);
         if (res.getResultCode() == TWRC_SUCCESS) {

                        //Parse out the results depending on the containerType.
                        switch(cap.containerType) {
                           case TWON_ENUMERATION:

                                ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                                if(enumvalcont.getItemType() == intType) {
                                    // An enumeration's current entry is returned as the raw long
                                    // value.
                                    result =  ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                                }
                                else
                                   throw new OperationException("Invalid ItemType "
                                                                +enumvalcont.getItemType()+" for capability"+capabilityID);
                                break;

                           case TWON_ONEVALUE:

                                ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                                if(onevaluecont.getItemType() == intType)
                                    result = ((ItemTypeInteger) onevaluecont.getItem()).value;
                                else
                                   throw new OperationException("Invalid ItemType "
                                                                +onevaluecont.getItemType()+" for capability "+capabilityID);
                                break;
                           default:
                                throw new OperationException("Invalid container type "
                                                            +cap.containerType+" for capability"+capabilityID);
                        }
        }
        return result;
    }


    // TWAIN data type UINT8

    public void setUInt8Capability(int capability, short value)
             throws InvalidStateException, OperationException {

       // The short is widened to long for item type 3; no check limits it to 0 to 255.
       setAnyIntCapability(TWTY_UINT8, capability, value);
    }

    public short getUInt8Capabiliity(int capabilityID) throws OperationException, InvalidStateException {
         // Narrowing to short keeps the low 16 bits, so any value of item type 3 that
         // fits in 0 to 255 comes back unchanged, e.g. 200 stays 200.
         return (short) getAnyIntCapabiliity(TWTY_UINT8, capabilityID);
     }


    // TWAIN data type UINT16


    public void setUInt16Capability(int capability, int value)
             throws InvalidStateException, OperationException {

       // The int is widened to long for item type 4; negative values are sent as negative longs.
       setAnyIntCapability(TWTY_UINT16, capability, value);
    }


    public int getUInt16Capabiliity(int capabilityID) throws OperationException, InvalidStateException {
         // A value read for item type 4 fits in an int, so the cast keeps it unchanged.
         return (int) getAnyIntCapabiliity(TWTY_UINT16, capabilityID);
     }


    // TWAIN data type UINT32


    public void setUInt32Capability(int capability, long value)
             throws InvalidStateException, OperationException {

       // Item type 5 carries the full long, so values up to 4294967295 pass through unchanged.
       setAnyIntCapability(TWTY_UINT32, capability, value);
    }

    public long getUInt32Capabiliity(int capabilityID) throws OperationException, InvalidStateException {
         // Returned as the raw long with no narrowing.
         return getAnyIntCapabiliity(TWTY_UINT32, capabilityID);
     }


    // TWAIN data type INT8


    public void setInt8Capability(int capability, byte value)
             throws InvalidStateException, OperationException {

       // The byte is sign-extended to long, e.g. -5 is sent as -5.
       setAnyIntCapability(TWTY_INT8, capability, value);
    }


    public byte getInt8Capabiliity(int capabilityID) throws OperationException, InvalidStateException {
         // Narrowing to byte keeps the low 8 bits, e.g. 127 stays 127.
         return (byte) getAnyIntCapabiliity(TWTY_INT8, capabilityID);
     }


    // TWAIN data type INT16


    public void setInt16Capability(int capability, short value)
             throws InvalidStateException, OperationException {

       // The short is sign-extended to long for item type 1.
       setAnyIntCapability(TWTY_INT16, capability, value);
    }


    public short getInt16Capabiliity(int capabilityID) throws OperationException, InvalidStateException {
         // Low 16 bits kept; signed values between -32768 and 32767 come back unchanged.
         return (short) getAnyIntCapabiliity(TWTY_INT16, capabilityID);
     }


    // TWAIN data type INT32


    public void setInt32Capability(int capability, int value)
             throws InvalidStateException, OperationException {

       // The int is sign-extended to long for item type 2.
       setAnyIntCapability(TWTY_INT32, capability, value);
    }


    public int getInt32Capabiliity(int capabilityID) throws OperationException, InvalidStateException {
         // The cast to int keeps the value as long as it fits in 32 signed bits.
         return (int) getAnyIntCapabiliity(TWTY_INT32, capabilityID);
     }


    // TWAIN data type ARRAY for INT8


    public byte[] getInt8Array(int capability)
             throws OperationException, InvalidStateException {

        // Only an array container of item type 0 is accepted. Each value is narrowed
        // to byte, keeping the low 8 bits; for example, 200 would become -56. null on a non-zero
        // result code.
        byte[] intArray = null;

        DataTypeCapability cap = new DataTypeCapability(capability,
                                    new ValueContainerDontCare());
        OperationResult res = this.getCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS) {
           switch(cap.containerType) {
           case TWON_ARRAY:
              ValueContainerArray arraycont = (ValueContainerArray) cap.container;
              if(arraycont.getItemType() == TWTY_INT8) {
                 long count = arraycont.getNumItems();
                 intArray = new byte[(int)count];
                 for(int i=0 ; i<count ; i++) {
                    intArray[i] = (byte) ((ItemTypeInteger) arraycont.getItemAtIndex(i)).value;
                 }
              }
              else {
                 throw new OperationException("Invalid ItemType "+ arraycont.getItemType() +
                    " for capability ID " + capability);
              }
              break;
           default:
              throw new OperationException("Invalid container type " + cap.containerType +
                 " for capability ID " + capability);
           }
        }
        return intArray;
     }



    // TWAIN data type ARRAY for INT16


    public short[] getInt16Array(int capability)
             throws OperationException, InvalidStateException {

       // Delegates with item type 1, so the source's array has to be reported with exactly that
       // type.
       return getShortIntArray(capability, TWTY_INT16);
    }

    // TWAIN data type ARRAY for UINT8

    public short[] getUInt8Array(int capability)
             throws OperationException, InvalidStateException {

       // UINT8 values are returned as shorts, so 0 to 255 fit without sign problems.
       return getShortIntArray(capability, TWTY_UINT8);
    }

    /**
     * Shared by the INT16 and UINT8 readers; itemType decides which item type the source has to
     * report.
     */
    private short[] getShortIntArray(int capability, int itemType)
             throws OperationException, InvalidStateException {

        short[] shortArray = null;

        DataTypeCapability cap = new DataTypeCapability(capability, new ValueContainerDontCare());
        OperationResult res = this.getCapability(cap);
        if(res.getResultCode()==TWRC_SUCCESS)
        {
                //Parse out the results depending on the containerType.
                switch(cap.containerType)
                {
                    case TWON_ARRAY:
                        {
                            ValueContainerArray arraycont = (ValueContainerArray) cap.container;
                            if(arraycont.getItemType() == itemType)
                            {
                                long count = arraycont.getNumItems();
                                shortArray = new short[(int)count];
                                for(int i = 0;i < count; i++)
                                {
                                    // Narrowing keeps the low 16 bits; for example, 70000 would
                                    // become 4464 (70000 minus 65536).
                                    shortArray[i] = (short) ((ItemTypeInteger) arraycont.getItemAtIndex(i)).value;
                                }
                            }
                            else
                                throw new OperationException("Invalid ItemType "
                                                              + arraycont.getItemType() + " for capability ID " + capability);
                            break;
                        }
                    default:
                        throw new OperationException("Invalid container type " + cap.containerType
                                                    + " for capability ID " + capability);
                }
        }
        // null on a non-zero result code.
        return shortArray;
    }


     // TWAIN data type ARRAY for INT32


     public int[] getInt32Array(int capability)
             throws OperationException, InvalidStateException {

       // Delegates with item type 2.
       return getIntArray(capability, TWTY_INT32);
    }


    // TWAIN data type ARRAY for UINT16


    public int[] getUInt16Array(int capability)
             throws OperationException, InvalidStateException {

       // UINT16 values come back as ints, so 0 to 65535 fit unchanged.
       return getIntArray(capability, TWTY_UINT16);
    }


    /**
     * Shared by the INT32 and UINT16 readers; only an array container whose item type equals
     * itemType is accepted.
     */
    private int[] getIntArray(int capability, int itemType)
             throws OperationException, InvalidStateException {

       int[] intArray = null;

       DataTypeCapability cap = new DataTypeCapability(capability, new ValueContainerDontCare());
       OperationResult res = this.getCapability(cap);

       if (res.getResultCode() == TWRC_SUCCESS) {
          switch(cap.containerType) {
             case TWON_ARRAY:
                ValueContainerArray arraycont = (ValueContainerArray) cap.container;
                if (arraycont.getItemType() == itemType) {
                    long count = arraycont.getNumItems();
                    intArray = new int[(int)count];
                    for (int i = 0; i < count; i++) {
                       // Values are cast from long to int, which keeps any value of item type 2 or
                       // 4 unchanged.
                       intArray[i] = (int)((ItemTypeInteger) arraycont.getItemAtIndex(i)).value;
                    }
                }
                else  {
                   throw new OperationException("Invalid ItemType "
                      + arraycont.getItemType() + " for capability ID " + capability);
                }
                break;
             default:
                throw new OperationException("Invalid container type " + cap.containerType
                   + " for capability ID " + capability);
          }
       }
       return intArray;
    }


    // TWAIN data type ARRAY for UINT32


    public long[] getUInt32Array(int capability)
             throws OperationException, InvalidStateException {

       // UINT32 values are kept as longs, so nothing is narrowed; only array containers of item
       // type 5 are accepted.
       long[] longArray = null;

       DataTypeCapability cap = new DataTypeCapability(capability, new ValueContainerDontCare());
       OperationResult res = this.getCapability(cap);

       if (res.getResultCode() == TWRC_SUCCESS) {
          switch(cap.containerType) {
             case TWON_ARRAY:
                ValueContainerArray arraycont = (ValueContainerArray) cap.container;
                if (arraycont.getItemType() == TWTY_UINT32) {
                    long count = arraycont.getNumItems();
                    longArray = new long[(int)count];
                    for (int i = 0; i < count; i++) {
                        longArray[i] = ((ItemTypeInteger)arraycont.getItemAtIndex(i)).value;
                    }
                }
                else  {
                   throw new OperationException("Invalid ItemType "
                      + arraycont.getItemType() + " for capability ID " + capability);
                }
                break;
             default:
                throw new OperationException("Invalid container type " + cap.containerType
                   + " for capability ID " + capability);
          }
       }
       // null on a non-zero result code.
       return longArray;
    }


    /**
     * Each byte is sign-extended into an item of type 0 and the whole array is sent as an array
     * container; state 4 only.
     */
    public void setInt8Array(byte[] value, int capability) throws OperationException, InvalidStateException
    {
        ItemTypeInteger[] array = new ItemTypeInteger[value.length];
        for(int i=0 ; i<value.length ; i++)
        {
            array[i] = new ItemTypeInteger(TWTY_INT8, value[i]);
        }
        ValueContainerArray container =
            new ValueContainerArray(TWTY_INT8,value.length,array);
        DataTypeCapability cap = new DataTypeCapability(capability,container);

        setCapability(cap);
    }


    /**
     * Item type 1 for the shared short-array writer.
     */
    public void setInt16Array(short[] value, int capability) throws OperationException, InvalidStateException {

       setShortIntArray(value, capability, TWTY_INT16);
    }


    /**
     * Item type 3; the caller's shorts are sent as given, with no 0 to 255 check.
     */
    public void setUInt8Array(short[] value, int capability) throws OperationException, InvalidStateException {

       setShortIntArray(value, capability, TWTY_UINT8);
    }


    /**
     * Builds an array container of the given item type with one item per input value; an empty
     * input sends an empty array container.
     */
    private void setShortIntArray(short[] value, int capability, int itemType)
             throws OperationException, InvalidStateException
    {
        ItemTypeInteger[] array = new ItemTypeInteger[value.length];
        for (int i = 0; i < value.length; i++) {
            array[i] = new ItemTypeInteger(itemType, value[i]);
        }
        ValueContainerArray container = new ValueContainerArray(itemType, value.length, array);
        DataTypeCapability cap = new DataTypeCapability(capability, container);

        setCapability(cap);
    }


    /**
     * Item type 2 for the shared int-array writer.
     */
    public void setInt32Array(int[] value, int capability) throws OperationException, InvalidStateException
    {
       setIntArray(value, capability, TWTY_INT32);
    }


    /**
     * Item type 4; the ints are sent as given, with no 0 to 65535 check.
     */
    public void setUInt16Array(int[] value, int capability) throws OperationException, InvalidStateException
    {
       setIntArray(value, capability, TWTY_UINT16);
    }


    /**
     * Same construction as setShortIntArray, for int input.
     */
    private void setIntArray(int[] value, int capability, int itemType)
             throws OperationException, InvalidStateException {

        ItemTypeInteger[] array = new ItemTypeInteger[value.length];
        for (int i = 0; i < value.length; i++) {
            array[i] = new ItemTypeInteger(itemType, value[i]);
        }
        ValueContainerArray container = new ValueContainerArray(itemType, value.length, array);
        DataTypeCapability cap = new DataTypeCapability(capability, container);

        setCapability(cap);
    }



    /**
     * Item type 5 array; longs are passed through without narrowing.
     */
    public void setUInt32Array(long[] value, int capability)
             throws OperationException, InvalidStateException {

        ItemTypeInteger[] array = new ItemTypeInteger[value.length];
        for(int i = 0 ; i < value.length ; i++) {
           array[i] = new ItemTypeInteger(TWTY_UINT32, value[i]);
        }
        ValueContainerArray container =
           new ValueContainerArray( TWTY_UINT32, value.length, array);

        DataTypeCapability cap = new DataTypeCapability( capability, container);

        setCapability(cap);
    }


    // Barcode Support

    public boolean isBarcodeDetectionEnabled() throws OperationException, InvalidStateException {
        // postAcquire reads this flag to decide whether to fetch barcodes; an unsupported
        // capability there simply means no barcode read.
        return getBooleanCapabiliity( ICAP_BARCODEDETECTIONENABLED );
    }

    public void setBarcodeDetectionEnabled( boolean enabled )
             throws OperationException, InvalidStateException {
        // Must be true before the acquisition for postAcquire to collect barcodes afterwards;
        // state 4 only.
        setBooleanCapabiity( ICAP_BARCODEDETECTIONENABLED, enabled );
    }



    public int getBarcodeMaxRetries() throws OperationException, InvalidStateException {
        // The UINT32 value is cast to int; values above Integer.MAX_VALUE wrap, e.g. 3000000000
        // would come back as -1294967296.
        return (int) getUInt32Capabiliity( ICAP_BARCODEMAXRETRIES );
    }

    public void setBarcodeMaxRetries( int maxRetries ) throws InvalidStateException, OperationException {
        // The int is widened to long, so a negative argument is sent as a negative value.
        setUInt32Capability( ICAP_BARCODEMAXRETRIES, maxRetries );
    }



    public int getBarcodeMaxSearchPriorities() throws OperationException, InvalidStateException {
        // Same int narrowing of a UINT32 read as getBarcodeMaxRetries.
        return (int) getUInt32Capabiliity( ICAP_BARCODEMAXSEARCHPRIORITIES );
    }

    public void setBarcodeMaxSearchPriorities( int maxSearchPriorities ) throws InvalidStateException, OperationException {
        // Sent as item type 5, no range check.
        setUInt32Capability( ICAP_BARCODEMAXSEARCHPRIORITIES, maxSearchPriorities );
    }



    public int getBarcodeSearchMode() throws OperationException, InvalidStateException {
        // Read with item type 4 exactly; another reported type throws.
        return getUInt16Capabiliity( ICAP_BARCODESEARCHMODE );
    }

    public void setBarcodeSearchMode( int searchMode ) throws InvalidStateException, OperationException {
        // Sent as item type 4.
        setUInt16Capability( ICAP_BARCODESEARCHMODE, searchMode );
    }



    public int getBarcodeTimeout() throws OperationException, InvalidStateException {
        // UINT32 read narrowed to int, as for the retry count.
        return (int) getUInt32Capabiliity( ICAP_BARCODETIMEOUT );
    }

    public void setBarcodeTimeout( int timeout ) throws InvalidStateException, OperationException {
        // Sent as item type 5.
        setUInt32Capability( ICAP_BARCODETIMEOUT, timeout );
    }



    public int[] getBarcodeSearchPriorities()
             throws OperationException, InvalidStateException {
        // Array read requiring item type 4 on capability 4410.
        return getUInt16Array( 4410 );
    }

    public void setBarcodeSearchPriorities( int[] value )
             throws OperationException, InvalidStateException {
        // Sent as an item type 4 array container; state 4 only.
        setUInt16Array( value, 4410 );
    }



    public int[] getSupportedBarcodeTypes()
             throws OperationException, InvalidStateException {
        // Item type 4 array of barcode type codes; null on a non-zero result code.
        return getUInt16Array( 4408 );
    }


    /**
     * Method to do work internally so we don't pick up any stray infrastructural exceptions.
     */
    private BarcodeInfo[] internalGetBarcodesIU() throws InvalidStateException, OperationException  {
        // Starts from an empty array, so both swallowed exceptions leave postAcquire with an empty
        // array rather than null.
        BarcodeInfo[] barcodes = new BarcodeInfo[0];
        try {
            barcodes = internalGetBarcodes();
        } catch( InfoNotSupportedException e ) {}
        catch( BadProtocolException e ) {}
        return barcodes;
    }

    /**
     * Method to do work internally so we don't pick up any stray infrastructural exceptions.
     */
    private BarcodeInfo[] internalGetBarcodes()
             throws InvalidStateException, OperationException, InfoNotSupportedException {

        // All eight infos go out in one request so the source answers them for the same image;
        // each is then checked by its own return code.
        BarcodeInfo[] barcodeInfos = new BarcodeInfo[0];
        DataTypeInfo barcodeCountInfo = new DataTypeInfo( TWEI_BARCODECOUNT );
        DataTypeInfo barcodeTypeInfo = new DataTypeInfo( TWEI_BARCODETYPE );
        DataTypeInfo barcodeTextLengthInfo = new DataTypeInfo( TWEI_BARCODETEXTLENGTH );
        DataTypeInfo barcodeTextInfo = new DataTypeInfo( TWEI_BARCODETEXT );
        DataTypeInfo barcodeXInfo = new DataTypeInfo( TWEI_BARCODEX );
        DataTypeInfo barcodeYInfo = new DataTypeInfo( TWEI_BARCODEY );
        DataTypeInfo barcodeConfidenceInfo = new DataTypeInfo( TWEI_BARCODECONFIDENCE );
        DataTypeInfo barcodeRotationInfo = new DataTypeInfo( TWEI_BARCODEROTATION );

        DataTypeInfo[] requestedInfos = new DataTypeInfo[] { barcodeCountInfo,
                                                             barcodeTypeInfo,
                                                             barcodeTextLengthInfo,
                                                             barcodeTextInfo,
                                                             barcodeXInfo,
                                                             barcodeYInfo,
                                                             barcodeConfidenceInfo,
                                                             barcodeRotationInfo
                                                           };

        DataTypeExtImageInfo eii = new DataTypeExtImageInfo(requestedInfos);
        getExtImageInfo( eii );

        // A missing count, text length or text aborts the whole barcode read with
        // InfoNotSupportedException, which internalGetBarcodesIU turns into an empty array. The
        // type, position, confidence and rotation infos are optional.
        if (barcodeCountInfo.getReturnCode() == TWRC_INFONOTSUPPORTED) {
            throw new InfoNotSupportedException( barcodeCountInfo );
        }

        if (barcodeTextLengthInfo.getReturnCode() == TWRC_INFONOTSUPPORTED) {
            throw new InfoNotSupportedException( barcodeTextLengthInfo );
        }

        if (barcodeTextInfo.getReturnCode() == TWRC_INFONOTSUPPORTED) {
            throw new InfoNotSupportedException( barcodeTextInfo );
        }

        int numBarcodes = 0;
        // The count comes from the first item of the count info. If it is absent or not an
        // integer, numBarcodes stays 0, the array stays empty, and every loop below does nothing.
        if (barcodeCountInfo.getNumItems() > 0) {
            ItemType item = barcodeCountInfo.getItems()[0];
            if (item instanceof ItemTypeInteger) {
                numBarcodes = (int) ((ItemTypeInteger) item).getValue();
                Controller.logFineMessage("Barcodes found: %d", numBarcodes);
                barcodeInfos = new BarcodeInfo[numBarcodes];
                for (int idx = 0; idx < numBarcodes; idx++) {
                    barcodeInfos[idx] = new BarcodeInfo();
                }
            }
        }

        // Return codes 8 and 9 both skip this field, leaving the BarcodeInfo defaults; any other
        // code is read item by item, indexed by barcode number. Items that are not integers are
        // skipped individually.
        if (barcodeTypeInfo.getReturnCode() != TWRC_INFONOTSUPPORTED
                && barcodeTypeInfo.getReturnCode() != TWRC_DATANOTAVAILABLE) {

            for (int idx = 0; idx < numBarcodes; idx++) {
                ItemType item = barcodeTypeInfo.getItems()[idx];
                if (item instanceof ItemTypeInteger) {
                    int barcodeType = (int) ((ItemTypeInteger)item).getValue();
                    Controller.logFineMessage("Barcode %d type: %d", idx, barcodeType);
                    barcodeInfos[idx].setType(barcodeType);
                }
            }
        }

        // Text is skipped when either the length info or the text info returns 9; code 8 for them
        // was already rejected above.
        if (barcodeTextLengthInfo.getReturnCode() != TWRC_DATANOTAVAILABLE
                && barcodeTextInfo.getReturnCode() != TWRC_DATANOTAVAILABLE) {

            // All barcode texts arrive in one handle, concatenated, and the per-barcode lengths
            // slice it. For example, lengths 5 and 3 give the substrings [0,5) and [5,8). If the
            // first item is not a handle, no texts are set.
            ItemType itemTextInfo = barcodeTextInfo.getItems()[0];
            if (itemTextInfo instanceof ItemTypeHandle) {
                int beginIndex = 0; // We will split text by parts using beginIndex
                                    // and endIndex (the barcode text length as endIndex);
                for (int idx = 0; idx < numBarcodes; idx++) {
                    ItemTypeInteger itemTextLengthInfo =
                        (ItemTypeInteger)barcodeTextLengthInfo.getItems()[idx];
                    // Each length item is cast to ItemTypeInteger without an instanceof check,
                    // unlike the other fields.
                    int len = (int) itemTextLengthInfo.getValue();
                    Controller.logFineMessage("Barcode %d text length: %d", idx, len);
                    try {
                        String barcodeText = ((ItemTypeHandle) itemTextInfo)
                                                .getAsStringValue(beginIndex, beginIndex+len);
                        Controller.logFineMessage("Barcode %d text: %s", idx, barcodeText);
                        barcodeInfos[idx].setText(barcodeText);
                        // Advancing beginIndex after each slice keeps the next barcode's text
                        // starting where the previous one ended.
                        beginIndex += len;
                    } catch (UnsupportedEncodingException e) {
                        // An encoding failure becomes InfoNotSupportedException carrying its
                        // message, so the whole barcode array is replaced by an empty one.
                        throw new InfoNotSupportedException( barcodeTextInfo, e.toString() );
                    }
                }
            }
        }

        // X positions use the same skip rule as the type: codes 8 and 9 leave the defaults.
        if (barcodeXInfo.getReturnCode() != TWRC_INFONOTSUPPORTED
                && barcodeXInfo.getReturnCode() != TWRC_DATANOTAVAILABLE) {

            for (int idx = 0; idx < numBarcodes; idx++) {
                ItemType item = barcodeXInfo.getItems()[idx];
                if (item instanceof ItemTypeInteger) {
                    int x = (int) ((ItemTypeInteger)item).getValue();
                    Controller.logFineMessage("Barcode %d X position: %d", idx, x);
                    barcodeInfos[idx].setX(x);
                }
            }
        }

        // Y positions follow the same rule, indexed by barcode number.
        if (barcodeYInfo.getReturnCode() != TWRC_INFONOTSUPPORTED
                && barcodeYInfo.getReturnCode() != TWRC_DATANOTAVAILABLE) {

            for (int idx = 0; idx < numBarcodes; idx++) {
                ItemType item = barcodeYInfo.getItems()[idx];
                if (item instanceof ItemTypeInteger) {
                    int y = (int) ((ItemTypeInteger)item).getValue();
                    Controller.logFineMessage("Barcode %d Y position: %d", idx, y);
                    barcodeInfos[idx].setY(y);
                }
            }
        }

        // Confidence values are optional in the same way; non-integer items are skipped.
        if (barcodeConfidenceInfo.getReturnCode() != TWRC_INFONOTSUPPORTED
                && barcodeConfidenceInfo.getReturnCode() != TWRC_DATANOTAVAILABLE) {

            for (int idx = 0; idx < numBarcodes; idx++) {
                ItemType item = barcodeConfidenceInfo.getItems()[idx];
                if (item instanceof ItemTypeInteger) {
                    int confidence = (int) ((ItemTypeInteger)item).getValue();
                    Controller.logFineMessage("Barcode %d confidence: %d", idx, confidence);
                    barcodeInfos[idx].setConfidence(confidence);
                }
            }
        }

        // Rotation is the last optional field, read like the others.
        if (barcodeRotationInfo.getReturnCode() != TWRC_INFONOTSUPPORTED
                && barcodeRotationInfo.getReturnCode() != TWRC_DATANOTAVAILABLE) {

            for (int idx = 0; idx < numBarcodes; idx++) {
                ItemType item = barcodeRotationInfo.getItems()[idx];
                if (item instanceof ItemTypeInteger) {
                    int rotation = (int) ((ItemTypeInteger)item).getValue();
                    Controller.logFineMessage("Barcode %d rotation: %d", idx, rotation);
                    barcodeInfos[idx].setRotation(rotation);
                }
            }
        }

        // One BarcodeInfo per reported barcode, with each field filled only when its info was
        // available.
        return barcodeInfos;
    }

    /**
     * If barcodes were detected during the last acquisition this function
     * will return an array of detected barcodes.
     *
     * @return the detected barcodes, or null
     */
    public BarcodeInfo[] getBarcodesDetected() {
        // null if detection was off, if the manufacturer check skipped postAcquire, or if no
        // acquisition has run since the results were last cleared; an empty array if the info read
        // failed.
        return barcodeInfo;
    }


    // Patch code support

    public boolean isPatchCodeDetectionEnabled() throws OperationException, InvalidStateException {
        // Read by postAcquire to decide whether to fetch patch codes.
        return getBooleanCapabiliity( ICAP_PATCHCODEDETECTIONENABLED );
    }

    public void setPatchCodeDetectionEnabled( boolean enabled )
             throws OperationException, InvalidStateException {
        // Needs state 4, so it has to be set before enabling for the next acquisition to collect
        // codes.
        setBooleanCapabiity( ICAP_PATCHCODEDETECTIONENABLED, enabled );
    }



    public int getPatchCodeMaxRetries() throws OperationException, InvalidStateException {
        // UINT32 read narrowed to int, with the same wrap above Integer.MAX_VALUE as the barcode
        // getters.
        return (int) getUInt32Capabiliity( ICAP_PATCHCODEMAXRETRIES );
    }

    public void setPatchCodeMaxRetries( int maxRetries ) throws InvalidStateException, OperationException {
        // Sent as item type 5.
        setUInt32Capability( ICAP_PATCHCODEMAXRETRIES, maxRetries );
    }



    public int getPatchCodeMaxSearchPriorities() throws OperationException, InvalidStateException {
        // UINT32 read narrowed to int.
        return (int) getUInt32Capabiliity( ICAP_PATCHCODEMAXSEARCHPRIORITIES );
    }

    public void setPatchCodeMaxSearchPriorities( int maxSearchPriorities ) throws InvalidStateException, OperationException {
        // Sent as item type 5 with no range check.
        setUInt32Capability( ICAP_PATCHCODEMAXSEARCHPRIORITIES, maxSearchPriorities );
    }



    public int getPatchCodeSearchMode() throws OperationException, InvalidStateException {
        // Read with item type 4 exactly.
        return getUInt16Capabiliity( ICAP_PATCHCODESEARCHMODE );
    }

    public void setPatchCodeSearchMode( int searchMode ) throws InvalidStateException, OperationException {
        // Sent as item type 4.
        setUInt16Capability( ICAP_PATCHCODESEARCHMODE, searchMode );
    }



    public int getPatchCodeTimeout() throws OperationException, InvalidStateException {
        // UINT32 read narrowed to int.
        return (int) getUInt32Capabiliity( ICAP_PATCHCODETIMEOUT );
    }

    public void setPatchCodeTimeout( int timeout ) throws InvalidStateException, OperationException {
        // Sent as item type 5.
        setUInt32Capability( ICAP_PATCHCODETIMEOUT, timeout );
    }



    public int[] getPatchCodeSearchPriorities()
             throws OperationException, InvalidStateException {
        // Item type 4 array read on capability 4418.
        return getUInt16Array( 4418 );
    }

    public void setPatchCodeSearchPriorities( int[] value )
             throws OperationException, InvalidStateException {
        // Sent as an item type 4 array container.
        setUInt16Array( value, 4418 );
    }



    public int[] getSupportedPatchCodeTypes()
             throws OperationException, InvalidStateException {
        // Item type 4 array of patch code type values; null on a non-zero result code.
        return getUInt16Array( 4416 );
    }



    /**
     * Method to do work internally so we don't pick up any stray infrastructural exceptions.
     */
    private int[] internalGetPatchCodesIU() throws InvalidStateException, OperationException  {

        // Starts from an empty array, so the swallowed exceptions leave an empty array rather than
        // null.
        int[] patchCodes = new int[0];
        try {
            patchCodes = internalGetPatchCodes();

        } catch( InfoNotSupportedException e ) {}
        catch( BadProtocolException e ) {}

        return patchCodes;
    }

    /**
     * Method to do work internally so we don't pick up any stray infrastructural exceptions.
     */
    private int[] internalGetPatchCodes()
             throws InvalidStateException, OperationException, InfoNotSupportedException {

        // Requests the single info id 4626 for the image just transferred.
        int[] patchCodes = new int[0];

        DataTypeInfo patchCodeInfo = new DataTypeInfo( TWEI_PATCHCODE );

        DataTypeInfo[ ] requestedInfos = new DataTypeInfo[]{ patchCodeInfo };

        DataTypeExtImageInfo eii = new DataTypeExtImageInfo( requestedInfos );
        getExtImageInfo( eii );

        // Return code 8 means not supported and is turned into the exception the caller swallows.
        if (patchCodeInfo.getReturnCode() == TWRC_INFONOTSUPPORTED) {
            throw new InfoNotSupportedException( patchCodeInfo );
        }

        // Items that are not integers leave 0 in their slot; for example, items [integer 3, a
        // string] give {3, 0}. Zero items return the empty array unchanged.
        int numPatchCodes = patchCodeInfo.getNumItems();

        Controller.logFineMessage("Number of patch codes detected: %d", numPatchCodes);

        if (numPatchCodes > 0) {
            patchCodes = new int[numPatchCodes];
            for (int idx = 0; idx < numPatchCodes; idx ++) {
                ItemType item = patchCodeInfo.getItems()[idx];
                if (item instanceof ItemTypeInteger) {
                    int patchCode = (int) ((ItemTypeInteger)item).getValue();
                    patchCodes[idx] = patchCode;
                    Controller.logFineMessage("Found patch code: %d", patchCode);
                }
            }
        }

        return patchCodes;
    }


    public int[] getPatchCodesDetected() {
        // Returns the field itself, not a copy. It is null if detection was off or postAcquire was
        // skipped.
        return patchCodes;
    }



    /**
     * Gets whether MICR detection is enabled.
     *
     * @return true if MICR detection is enabled
     * @throws OperationException
     * @throws InvalidStateException
     */
    public boolean isMicrEnabled() throws OperationException, InvalidStateException {
        // Read by postAcquire to decide whether to look for MICR data.
        return getBooleanCapabiliity( CAP_MICRENABLED );
    }

    /**
     * Enables or disables MICR detection.
     *
     * @param enabled
     * @throws OperationException
     * @throws InvalidStateException
     */
    public void setMicrEnabled( boolean enabled )
             throws OperationException, InvalidStateException {
        // State 4 only, like the other detection switches.
        setBooleanCapabiity( CAP_MICRENABLED, enabled );
    }



    /**
     * Method to do work internally so we don't pick up any stray infrastructural exceptions.
     */
    private MicrInfo internalGetMicrIU()
             throws InvalidStateException, OperationException {

        // Both swallowed exceptions, and the no-data case, all yield null.
        MicrInfo micrInfo = null;
        try {
            micrInfo = internalGetMicr();

        } catch( InfoNotSupportedException e ) {}
        catch( BadProtocolException e ) {}

        return micrInfo;
    }

    /**
     * Method to do work internally so we don't pick up any stray infrastructural exceptions.
     */
    private MicrInfo internalGetMicr()
             throws InvalidStateException, OperationException, InfoNotSupportedException {

        // Requests the magnetic type and magnetic data infos together so that the entries at the
        // same index describe the same item.
        MicrInfo micrInfo = null;

        DataTypeInfo magTypeInfo = new DataTypeInfo( TWEI_MAGTYPE );
        DataTypeInfo magDataInfo = new DataTypeInfo( TWEI_MAGDATA );
        DataTypeInfo magDataLengthInfo = new DataTypeInfo( TWEI_MAGDATALENGTH );

        DataTypeInfo[ ] requestedInfos = new DataTypeInfo[] {
            magTypeInfo,
            magDataInfo,
            magDataLengthInfo
        };

        DataTypeExtImageInfo eii = new DataTypeExtImageInfo( requestedInfos );
        getExtImageInfo( eii );

        // If either the type or the data info is unsupported (return code 8),
        // InfoNotSupportedException is thrown and the caller returns null.
        if (magTypeInfo.getReturnCode() == TWRC_INFONOTSUPPORTED) {
            throw new InfoNotSupportedException( magTypeInfo );
        }

        if (magDataInfo.getReturnCode() == TWRC_INFONOTSUPPORTED) {
            throw new InfoNotSupportedException( magDataInfo );
        }

        int numMagTypeInfos = magTypeInfo.getNumItems();

        Controller.logFineMessage("Number of magnetic types found: %d", numMagTypeInfos);

        // The loop looks for the first type entry equal to 0; entries that are not integers are
        // skipped.
        for( int idx = 0; idx < numMagTypeInfos; idx++ ) {
            ItemType item = magTypeInfo.getItems()[idx];
            if (item instanceof ItemTypeInteger) {
                int magType = (int) ((ItemTypeInteger)item).getValue();
                //Only MICR data (magnetic type 0) is of interest.
                if (magType != 0) {
                    continue;
                }

                int numMagDataInfos = magDataInfo.getNumItems();

                Controller.logFineMessage("Number of magnetic data infos found: %d", numMagDataInfos);

                // The data item at the same index as the matching type entry is used. If the data
                // info has fewer items, the loop moves on to the next type entry.
                if (numMagDataInfos > idx) {
                    ItemType dataItem = magDataInfo.getItems()[idx];
                    if (dataItem instanceof ItemTypeString) {
                        micrInfo = new MicrInfo();
                        micrInfo.setString(((ItemTypeString) dataItem).value);

                        Controller.logFineMessage( "MICR string found: %s", micrInfo.getString() );
                    }
                    // The loop stops at the first type 0 entry that has a data item, even if that
                    // item is not a string; in that case micrInfo stays null.
                    break;
                }
            }
        }

        // null when no type 0 entry had a matching string data item.
        return micrInfo;
    }

    /**
     * If MICR data was detected during the last acquisition this function
     * will return it.
     *
     * @return the detected MICR data, or null
     */
    public MicrInfo getMicrDetected() {
        // Returns the field set by the last acquisition; null when MICR was disabled, not found or
        // skipped.
        return micrInfo;
    }

}
