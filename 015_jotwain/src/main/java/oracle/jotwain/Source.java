/*
 * Wraps one TWAIN data source behind a Java API that keeps a local copy of the source's state
 * number, checks it before every call, and forwards open, close, enable, capability and transfer
 * requests to static Controller methods. Capability reads build a DataTypeCapability around a
 * don't-care container, send a get, current, default or reset message, and then unpack whichever
 * one-value, enumeration, range or array container came back into Java values. Writes wrap values
 * in matching item and container types. Each acquisition clears the per-page extras, runs a memory
 * or file transfer, then queries extended image info for printed strings, barcodes, patch codes
 * and MICR data, which getters serve until the next acquisition. The fields xferMech,
 * imageFileFormat and pendingImages cache source settings between calls.
 */
package oracle.jotwain;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/*
 * Class that represents a TWAIN source (scanner).
 */
public class Source implements Constant
{
    /**
     * Identity record of the source; getName, toString and postAcquire read its product and
     * manufacturer fields, so it must be non-null before any of them run.
     */
    DataTypeIdentity identity;

    /**
     * Keeps a reference to the identity object passed in; later reads of its fields see whatever
     * that object holds at the time of the call.
     */
    Source(DataTypeIdentity _identity)
    {
        identity = _identity;
    }

    /**
     * Gives the source a fresh DataTypeIdentity of its own, so the name getters return whatever
     * that new object holds until its fields are filled.
     */
    Source()
    {            
        identity = new DataTypeIdentity();
    }

    /**
     * Stores the current state of the source.
     */
    private int state = 0;

    /**
     * Returns the current state of the source.
     * 
     * @return current state of the source
     *            <ul>
     *              <li>0 = Not Open</li>
     *              <li>4 = Open</li>
     *              <li>5 or higher = Enabled</li>
     *              <li>6 = Images ready for transfer</li>
     *            </ul>
     */
    public int getState()
    {
        return state;
    }

    /**
     * Sets the state of the source.
     * 
     * @param state State of the source
     */
    void setState(int state)
    {
        // Package-private, so only code in this package can move the state; the acquire methods in
        // this class also call it to put the state back to 6 after a transfer throws.
        this.state = state;
    }

    /**
     * Returns the product name of the Source.
     *
     * @return The product name of the source.
     */
    public String getName()
    {
        // Reads the productName field directly, while toString goes through getProductName(); both
        // throw NullPointerException if identity is null.
        return identity.productName;
    }

    /**
     * Used to open the TWAIN Source
     */
    public void open() throws InvalidStateException, OperationException
    {
        // Only a source in state 0 may be opened, so a second open without a close throws
        // InvalidStateException. This method does not change state itself; it hands this object to
        // Controller.openDataSource, which receives the source it acts on.
        if (state == 0)
        {
            Controller.openDataSource(this);
        }
        else
        {
            throw new InvalidStateException();
        }
    }

    /**
     * Used to close the TWAIN Source
     */
    public void close() throws InvalidStateException, OperationException
    {
        // Closing needs exactly state 4, so a source that is enabled (5 or 6) must go through
        // disableSource first; the exception message carries the current state number for
        // diagnosis.
        if (state == 4)
        {
            Controller.closeSource();
        }
        else
        {
            throw new InvalidStateException("State = " + state);
        }
    }

    /**
     * Clears the four per-page results so the public getters never return data left over from an
     * earlier page. Every acquire method calls this first, even when it then throws for a wrong
     * state, so a failed call still empties the previous results.
     */
    private void prepareForAcquire()
    {
        printedStrings = null;
        barcodeInfo = null;
        patchCodes = null;
        micrInfo = null;
    }

    /**
     * Runs after a transfer reports TWRC_SUCCESS or TWRC_XFERDONE and fills printedStrings,
     * barcodeInfo, patchCodes and micrInfo from extended image info. Printed strings are always
     * asked for; the other three are asked for only when their detection capability currently
     * reads true. A detection capability the source reports as unsupported is treated as switched
     * off, so a missing feature never aborts the acquisition.
     */
    private void postAcquire() throws InvalidStateException, OperationException
    {
        Controller.logMessage("Debug : Manufacturer in postAcquire() : %s", identity.getManufacturer());
        
        // Auxiliary information is not queried for Canon devices.
        if(!identity.getManufacturer().toLowerCase().contains("canon"))
        {

            // Base TWAIN operations that get extended image info.
            printedStrings = internalGetPrintedStringsIU();

            // The flag starts false so that, when isBarcodeDetectionEnabled throws
            // CapabilityExceptionCapUnsupported, barcodes are skipped; other exceptions from the
            // query leave postAcquire and reach the acquire method that called it.
            boolean barcodeDetectionEnabled = false;
            try
            {
                barcodeDetectionEnabled = isBarcodeDetectionEnabled();
            }
            catch (CapabilityExceptionCapUnsupported ce)
            {
                // assume false
            }
            if (barcodeDetectionEnabled)
            {
                // The wrapper yields an empty array rather than null when the source cannot report
                // barcodes, so after this line barcodeInfo is non-null whenever detection was on.
                barcodeInfo = internalGetBarcodesIU();
            }

            // Same pattern as the barcode block: an unsupported patch-code detection capability
            // counts as disabled and the patch-code query is skipped.
            boolean patchCodeDetectionEnabled = false;
            try
            {
                patchCodeDetectionEnabled = isPatchCodeDetectionEnabled();
            }
            catch (CapabilityExceptionCapUnsupported ce)
            {
                // assume false
            }
            if (patchCodeDetectionEnabled)
            {
                // The wrapper yields an empty array when the patch-code info is unsupported or
                // malformed, so patchCodes is non-null whenever detection was on.
                patchCodes = internalGetPatchCodesIU();
            }

            // Same pattern again for the MICR capability; an unsupported report leaves
            // micrDetectionEnabled false.
            boolean micrDetectionEnabled = false;
            try
            {
                micrDetectionEnabled = isMicrEnabled();
            }
            catch (CapabilityExceptionCapUnsupported ce)
            {
                // assume false
            }
            if (micrDetectionEnabled)
            {
                // Unlike the barcode and patch-code wrappers, this one yields null when no MICR
                // string was found or the info is unsupported.
                micrInfo = internalGetMicrIU();
            }

        }

    }

    /**
     * Pulls the next pending image as a BufferedImage while the source is already enabled with
     * images ready (state 6); it neither enables nor disables the source. The pixels arrive
     * through a buffered memory transfer into a byte array, which is decoded with a BMP reader.
     * The result is null when the transfer ends with any code other than TWRC_SUCCESS, for example
     * a cancel.
     */
    public BufferedImage acquireImage() throws InvalidStateException, OperationException, IOException
    {
        // Stays null for every outcome except a successful transfer followed by a decode.
        BufferedImage image = null;

        // Runs before the state check, so calling in the wrong state still clears the previous
        // page's extras before the exception.
        prepareForAcquire();

        if (state == 6)
        {
            // Get Image Data
            DataTypeImageInfo ImageInfo = new DataTypeImageInfo();
            DataTypeByteArray ByteArray = new DataTypeByteArray();
            OperationResult rc;

            // Only the transfer and postAcquire sit inside this try; the endXfer and decoding
            // steps below are outside it, so an IOException from ImageIO does not reset the state.
            try
            {
                // The controller fills ImageInfo and ByteArray.array in place; the returned code
                // decides which path runs below.
                rc = Controller.getBufferedMemoryImage(ImageInfo, ByteArray);

                // Collect extended image info after the acquisition
                if ((rc != null)  && ((rc.getResultCode() == TWRC_SUCCESS)||(rc.getResultCode() == TWRC_XFERDONE))) 
                {
                    // Extended info is read here, before endXfer below ends the transfer of this
                    // image, so it describes the page just received.
                    postAcquire();
                }
            }
            catch (OperationException ex)
            {
                // reset state to 6 so that later acquire calls do not fail
                setState(6);

                // throw to outer exception handler in application
                throw ex;
            }

            // Only TWRC_SUCCESS leads to decoding; TWRC_CANCEL only ends the transfer, and other
            // codes, including TWRC_XFERDONE, leave image null and skip endXfer in this method.
            if (rc.getResultCode() == TWRC_SUCCESS)
            {
                // endXfer's return value becomes the pending-image count, so hasPendingImages
                // tells the caller whether another call can pull a further page.
                setPendingImages(Controller.endXfer());
                Controller.logMessage("Java: Beginning read into BufferedImage.");

                // The byte array the controller filled is read as an in-memory stream; no copy is
                // made before decoding.
                ByteArrayInputStream arraystream = new ByteArrayInputStream(ByteArray.array);

                // Takes the first BMP reader ImageIO knows; next() throws NoSuchElementException
                // if none is registered, though the standard JDK ships one.
                ImageReader reader = (ImageReader) ImageIO.getImageReadersByFormatName("bmp").next();

                ImageInputStream iis = ImageIO.createImageInputStream(arraystream);

                // Binds the reader to this stream; read(0) then decodes image index 0, the only
                // image a single BMP holds.
                reader.setInput(iis);
                image = reader.read(0);
                reader.dispose();
                iis.close();

                Controller.logMessage("Java: Completed read into BufferedImage.");
            }
            else
            {
                // Cancel also updates the pending count, so a cancelled page does not leave
                // hasPendingImages reporting stale data.
                if (rc.getResultCode() == TWRC_CANCEL)
                {
                    // End the transfer to reset the source
                    setPendingImages(Controller.endXfer());
                }
            }
            return (image);
        }
        else
        {
            throw new InvalidStateException("State=" + state);
        }
    }

    /**
     * Same flow as acquireImage, including the state-6 requirement and the reset to state 6 on
     * failure, but returns the raw transferred bytes instead of decoding them. The result is null
     * for every code other than TWRC_SUCCESS.
     */
    public byte[] acquireImageAsByteArray() throws InvalidStateException, OperationException, IOException
    {
        byte[] BAImage = null;

        prepareForAcquire();

        if (state == 6)
        {
            // When the cached mechanism already equals memory it is sent to the source again
            // through setXferMech; any other cached value leaves the mechanism as it is.
            if (xferMech == TWSX_MEMORY)
            {
                setXferMech(TWSX_MEMORY);
            }

            // Get Image Data
            DataTypeImageInfo ImageInfo = new DataTypeImageInfo();
            DataTypeByteArray ByteArray = new DataTypeByteArray();
            OperationResult rc;

            try
            {
                // The controller fills ByteArray.array; the code it returns decides both whether
                // postAcquire runs and whether bytes are returned.
                rc = Controller.getBufferedMemoryImage(ImageInfo, ByteArray);

                // Collect extended image info after the acquisition
                if ((rc != null) && ((rc.getResultCode() == TWRC_SUCCESS)
                        || (rc.getResultCode() == TWRC_XFERDONE)))
                {
                    // Runs before endXfer below, while the transferred page is still the current
                    // one.
                    postAcquire();
                }
            }
            catch (OperationException ex)
            {
                // reset state to 6 so that later acquire calls do not fail
                setState(6);

                // throw to outer exception handler in application
                throw ex;
            }

            // On success the pending count is refreshed from endXfer before the bytes are handed
            // back.
            if (rc.getResultCode() == TWRC_SUCCESS)
            {
                setPendingImages(Controller.endXfer());
                // The caller receives the same array object the controller placed in ByteArray,
                // not a copy.
                BAImage = ByteArray.array;
            }
            return BAImage;
        }
        else
        {
            throw new InvalidStateException("State=" + state);
        }
    }

    /**
     * Runs a complete one-page scan to a file starting from the open state 4. It switches to file
     * transfer, makes sure a file format is cached, limits the transfer count to one, registers
     * the file name and format, enables the source (showing its UI over parent if the source does
     * so), transfers, ends the transfer and disables. The previous transfer mechanism is restored
     * at the end so later memory acquires keep their mechanism. If the setup message fails,
     * nothing is enabled and no exception is raised; only the mechanism is restored.
     */
    public void acquireSingleImageAsFile(String fileName, Window parent) throws InvalidStateException, OperationException
    {
        //save mech
        int prexfermech = xferMech;
        // Clears previous extras before the state check, as in the other acquire methods.
        prepareForAcquire();
        
        if (state == 4)
        {
            // xferMech starts at -1 and changes only after a successful set or a current-value
            // query, so the first call on a new object always sends the set message.
            if(xferMech != TWSX_FILE)
            {
                setXferMech(TWSX_FILE);
            }            

            // -1 means no format is cached yet; getCurrentImageFileFormat stores the source's
            // value into imageFileFormat as a side effect, and the setup line below reads that
            // field, so the return value is not needed here.
            if (imageFileFormat == -1)
            {
                getCurrentImageFileFormat();
            }

            // set transfer count to 1
            setTransferCount(1);

            // The setup record carries the file name and the cached imageFileFormat, plus a third
            // argument passed through as given.
            DataTypeSetUpFileXfer setupfilexfer = new DataTypeSetUpFileXfer(fileName, imageFileFormat, (char)0xFFFF);

            // The setup must report TWRC_SUCCESS before the source is enabled; any other code
            // skips straight to restoring the transfer mechanism.
            OperationResult result = Controller.doOperation(1, DAT_SETUPFILEXFER, MSG_SET, setupfilexfer);
            if (result.getResultCode() == TWRC_SUCCESS)
            {
                // enableSource requires state 4, which holds here because the method entered with
                // state 4 and has not enabled anything yet.
                enableSource(parent);
                // startXfer performs the file transfer; its result may be null, which the check
                // below tolerates.
                result = Controller.startXfer();

                // Collect extended image info after the acquisition
                if ((result != null)  && ((result.getResultCode() == TWRC_SUCCESS) || (result.getResultCode() == TWRC_XFERDONE))) 
                {
                    postAcquire();
                }
    
                // endXfer runs whatever startXfer returned. Controller.disableSource is called
                // directly, not this class's disableSource, so no pending images are aborted and
                // pendingImages keeps the count endXfer returned.
                setPendingImages(Controller.endXfer());
                Controller.disableSource();
            }
            // The mechanism is put back only when it was something other than file transfer before
            // the call, leaving a caller-chosen file mechanism in place.
            if (prexfermech != TWSX_FILE)
            {
                setXferMech(prexfermech);
            }


        }
        else
        {
            throw new InvalidStateException("State =" + state);
        }
        
    }

    /**
     * One-page memory scan from the open state 4: it forces memory transfer and a count of one,
     * enables, transfers, reads extended info, ends the transfer, disables and decodes. Decoding
     * uses ImageIO.read, which picks the format from the bytes, unlike acquireImage's fixed BMP
     * reader. On a non-success code nothing after the transfer runs, so the method returns null
     * and the source stays enabled.
     */
    public BufferedImage acquireSingleImage(Window parent) throws InvalidStateException, OperationException, IOException
    {
        BufferedImage BImage = null;

        // Clears previous extras before the state check so a rejected call still empties them.
        prepareForAcquire();

        if (state == 4)
        {
            // A count of one together with memory transfer means the single getBufferedMemoryImage
            // call below takes the only page.
            if (xferMech != TWSX_MEMORY)
            {
                setXferMech(TWSX_MEMORY);
            }
            setTransferCount(1);

            // May show the source's UI over parent; the transfer below starts only after this
            // returns.
            enableSource(parent);

            // Get Image Data
            DataTypeImageInfo ImageInfo = new DataTypeImageInfo();
            DataTypeByteArray ByteArray = new DataTypeByteArray();
            // The controller fills ImageInfo and ByteArray; an OperationException here leaves this
            // method with the source still enabled, since there is no handler in this method.
            OperationResult rc = Controller.getBufferedMemoryImage(ImageInfo, ByteArray);

            if (rc.getResultCode() == TWRC_SUCCESS)
            {
                // Collect extended image info after the acquisition
                postAcquire();

                // endXfer records what is left, then this class's disableSource resets
                // pendingImages to 0, aborts anything still pending in state 6 and disables.
                setPendingImages(Controller.endXfer());
                disableSource();
                ByteArrayInputStream arraystream = new ByteArrayInputStream(ByteArray.array);

                // ImageIO.read returns null when no registered reader recognises the bytes, so a
                // null result can also mean an unknown image format.
                BImage = ImageIO.read(arraystream);
            }

            return BImage;
        }
        else
        {
            throw new InvalidStateException("State =" + state);
        }
    }

    /**
     * Byte-array counterpart of acquireSingleImage with the same sequence from state 4: memory
     * transfer, count one, enable, transfer, extras, end, disable. It returns ByteArray.array
     * whatever the result code, so on a non-success code the caller gets the array field as the
     * controller left it and the source stays enabled.
     */
    public byte[] acquireSingleImageAsByteArray(Window parent) throws InvalidStateException, OperationException, IOException
    {
        DataTypeByteArray ByteArray = null;

        // Clears the previous page's extras before the state check.
        prepareForAcquire();

        if (state == 4)
        {
            // Forces memory transfer so getBufferedMemoryImage below can fill the byte array.
            if (xferMech != TWSX_MEMORY)
            {
                setXferMech(TWSX_MEMORY);
            }
            setTransferCount(1);

            // Enabling happens after the mechanism and count are set, while the source is still in
            // state 4 as setCapability requires.
            enableSource(parent);

            // Get Image Data
            DataTypeImageInfo ImageInfo = new DataTypeImageInfo();
            ByteArray = new DataTypeByteArray();
            // The same DataTypeByteArray object is returned below, so its array field is the
            // result either way.
            OperationResult rc = Controller.getBufferedMemoryImage(ImageInfo, ByteArray);

            if (rc.getResultCode() == TWRC_SUCCESS)
            {
                // Collect extended image info after the acquisition
                postAcquire();

                // Pending count is recorded, then disableSource clears it and leaves the enabled
                // state.
                setPendingImages(Controller.endXfer());
                disableSource();
            }

            return (ByteArray.array);
        }
        else
        {
            throw new InvalidStateException("State =" + state);
        }
    }

    /**
     * Pulls the next pending image into a file while the source is already in state 6, for
     * multi-page file scans driven by the caller. It sends the cached imageFileFormat as is, which
     * is -1 until setImageFileFormat or getCurrentImageFileFormat has stored a value. Any
     * OperationException, including the one raised for a failed setup, resets the state to 6
     * before it is rethrown.
     */
    public void acquireImageFile(String imageFilename) throws InvalidStateException, OperationException
    {
        // Clears extras first so a failed or rejected call cannot leave an earlier page's data
        // visible.
        prepareForAcquire();

        if (state == 6)
        {
            try
            {
                // File name and cached format are packed together with a third argument passed
                // through as given.
                DataTypeSetUpFileXfer setupfilexfer = new DataTypeSetUpFileXfer(imageFilename, imageFileFormat, (char)0xFFFF);

                OperationResult result = Controller.doOperation(1, DAT_SETUPFILEXFER, MSG_SET, setupfilexfer);

                // A failed setup becomes an OperationException carrying the result, which the
                // catch below passes on after resetting the state.
                if (result.getResultCode() != TWRC_SUCCESS)
                {
                    throw new OperationException(result, "Error invoking SetupFileXfer.");
                }

                // Get Image Data
                Controller.logMessage("Java: Starting image file transfer.");
                // startXfer writes the file; a null result or an error code skips postAcquire but
                // still reaches endXfer.
                result = Controller.startXfer();
                if ((result != null) && ((result.getResultCode() == TWRC_SUCCESS) || (result.getResultCode() == TWRC_XFERDONE)))
                {
                    Controller.logMessage("Java: Image file transfer successful.");

                    // Collect extended image info after the acquisition
                    postAcquire();

                }
                // endXfer runs whenever startXfer returned without throwing, so the pending count
                // is refreshed even after an unsuccessful transfer.
                setPendingImages(Controller.endXfer());
            }
            catch (OperationException ex)
            {
                // reset state to 6 so that later acquire calls do not fail
                setState(6);

                // throw to outer exception handler in application
                throw ex;
            }
        }
        else
        {
            throw new InvalidStateException("State=" + state);
        }
    }

    /**
     * Transfer Mechanisms:
     *   <ul>
     *     <li>0 - TWSX_NATIVE</li>
     *     <li>1 - TWSX_FILE</li>
     *     <li>2 - TWSX_MEMORY</li>
     *   </ul>
     */
    private int xferMech = -1;

    /**
     * Reads ICAP_XFERMECH with MSG_GETCURRENT and accepts only a one-value UINT16 answer. A
     * successful read also refreshes the cached xferMech that the acquire methods compare against.
     * When the reply code is not TWRC_SUCCESS the method returns 0 and leaves the cache unchanged.
     */
    public int getCurrentXferMech() throws InvalidStateException, OperationException
    {
        int xfermech = 0;

        // A don't-care container asks the source to supply its own container; the controller
        // replaces cap.container and cap.containerType with the answer.
        ValueContainer cont = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_XFERMECH, cont);

        OperationResult res = getCurrentCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_UINT16)
                    {
                        // The item's value is a long and is narrowed to int; transfer mechanism
                        // codes fit easily.
                        xfermech = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;

                        xferMech = xfermech;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetUnits");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType" + cap.containerType + "for GetUnits");
            }
        }

        return xfermech;
    }

    /**
     * Same decoding as getCurrentXferMech but with MSG_GETDEFAULT, and it never touches the cached
     * xferMech, so reading the default does not change what the acquire methods assume is active.
     */
    public int getDefaultXferMech() throws InvalidStateException, OperationException
    {
        int xfermech = 0;
        ValueContainer cont = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_XFERMECH, cont);
        OperationResult res = getDefaultCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_UINT16)
                    {
                        xfermech = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetUnits");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType" + cap.containerType + "for GetUnits");
            }
        }
        return xfermech;
    }

    /**
     * Reads ICAP_XFERMECH with MSG_GET and returns every value the source offers. A one-value
     * answer becomes a one-element array, an enumeration becomes one element per item in source
     * order, and a non-success reply returns null. For example, an enumeration of three UINT16
     * items yields an int[3] holding them in that order.
     */
    public int[] getSupportedXferMech() throws OperationException, InvalidStateException
    {
        int xfermech[] = null;

        ValueContainer container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_XFERMECH, container);

        OperationResult res = getCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_UINT16)
                    {
                        xfermech = new int[1];
                        xfermech[0] = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for getXferMech");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_UINT16)
                    {
                        // The item count is a long from the container and is narrowed to size the
                        // array.
                        xfermech = new int[(int) enumvalcont.getNumItems()];
                        for (int i = 0; i < enumvalcont.getNumItems(); i++)
                        {
                            xfermech[i] = (int) ((ItemTypeInteger) enumvalcont.getItemAtIndex(i)).getValue();
                        }
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for getXferMech");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for getXferMech");
            }
        }

        return xfermech;
    }

    /**
     * Checks run in a fixed order: TWSX_NATIVE is refused first with its own message, then any
     * value outside TWSX_NATIVE..TWSX_MEMORY is refused, then a closed source (state 0) is
     * refused. Unlike setCapability it works in any open state, including while enabled. The cache
     * is updated only when the source answers TWRC_SUCCESS; another reply code leaves the old
     * cache in place and raises nothing.
     */
    public void setXferMech(int _xferMech) throws InvalidStateException, OperationException
    {
        if (_xferMech == TWSX_NATIVE)
        {
            throw new OperationException("TWSX_NATIVE is not supported");
        }
        if ((_xferMech >= TWSX_NATIVE) && (_xferMech <= TWSX_MEMORY))
        {
            if (state != 0)
            {
                ItemTypeInteger item = new ItemTypeInteger(TWTY_UINT16, _xferMech);
                ValueContainerOneValue cont = new ValueContainerOneValue(item);
                DataTypeCapability Capability = new DataTypeCapability(ICAP_XFERMECH, cont);
                // Sent straight through Controller rather than setCapability, which is why the
                // state-4-only rule of setCapability does not apply here.
                OperationResult result = Controller.sendCapabilityMsg(MSG_SET, Capability);
                if (result.getResultCode() == TWRC_SUCCESS)
                {
                    this.xferMech = _xferMech;
                }
            }
            else
            {
                throw new InvalidStateException();
            }
        }
        else
        {
            throw new OperationException("Unknown Transfer Mechanism" + _xferMech);
        }

    }

    /**
     * Cached file format code; -1 means not yet known. Filled by getCurrentImageFileFormat on
     * first read and overwritten by setImageFileFormat.
     */
    private int imageFileFormat = -1;

    /**
     * Reads ICAP_IMAGEFILEFORMAT with MSG_GET and returns all offered formats, one element for a
     * one-value answer or one per item for an enumeration; null when the reply is not
     * TWRC_SUCCESS. It does not touch the cached imageFileFormat.
     */
    public int[] getSupportedImageFileFormat() throws OperationException, InvalidStateException
    {
        int[] imageformats = null;

        ValueContainer container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_IMAGEFILEFORMAT, container);

        OperationResult res = getCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_UINT16)
                    {
                        imageformats = new int[1];
                        imageformats[0] = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetImageFormats");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_UINT16)
                    {
                        // Array length comes from the enumeration's item count, narrowed from
                        // long.
                        imageformats = new int[(int) enumvalcont.getNumItems()];
                        for (int i = 0; i < enumvalcont.getNumItems(); i++)
                        {
                            imageformats[i] = (int) ((ItemTypeInteger) enumvalcont.getItemAtIndex(i)).getValue();
                        }
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetImageFormats");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetImageFormats");
            }
        }
        return imageformats;
    }

    /**
     * The state check runs before the cache check, so even a cached value needs an open source.
     * The source is queried only while the cache holds -1; later calls return the cached value
     * without asking again. A one-value answer gives the value directly and an enumeration gives
     * its current item. If the reply is not TWRC_SUCCESS, -1 is returned and the next call asks
     * again.
     */
    public int getCurrentImageFileFormat() throws OperationException, InvalidStateException
    {
        if (state < 4)
        {
            throw new InvalidStateException("State = " + state);
        }
        if (imageFileFormat == -1)
        {
            ValueContainer container = new ValueContainerDontCare();
            DataTypeCapability cap = new DataTypeCapability(ICAP_IMAGEFILEFORMAT, container);
            // Uses MSG_GET, the same message as getSupportedImageFileFormat, and takes the current
            // entry from the answer.
            OperationResult res = getCapability(cap);
            if (res.getResultCode() == TWRC_SUCCESS)
            {
                switch (cap.containerType)
                {
                    case TWON_ONEVALUE:
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if (onevaluecont.getItemType() == TWTY_UINT16)
                        {
                            imageFileFormat = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetCurrentImageFormats");
                        }
                        break;
                    case TWON_ENUMERATION:
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if (enumvalcont.getItemType() == TWTY_UINT16)
                        {
                            imageFileFormat = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetCurrentImageFormats");
                        }
                        break;
                    default:
                        throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetCurrentImageFormats");
                }
            }
        }
        return imageFileFormat;
    }

    /**
     * Accepts codes from TWFF_TIFF through 9 inclusive and needs an open source. The cache
     * follows only values the source accepted.
     */
    public void setImageFileFormat(int _imageFormat) throws InvalidStateException, OperationException
    {
        if ((_imageFormat >= TWFF_TIFF) && (_imageFormat <= 9))
        {
            if (state != 0)
            {
                ItemTypeInteger item = new ItemTypeInteger(TWTY_UINT16, _imageFormat);
                ValueContainerOneValue cont = new ValueContainerOneValue(item);
                DataTypeCapability Capability = new DataTypeCapability(ICAP_IMAGEFILEFORMAT, cont);
                // Sent directly through Controller, so unlike setCapability this works in any
                // state other than 0.
                OperationResult result = Controller.sendCapabilityMsg(MSG_SET, Capability);
                if (result.getResultCode() == TWRC_SUCCESS)
                {
                    imageFileFormat = _imageFormat;
                }
            }
            else
            {
                throw new InvalidStateException("State = " + state);
            }
        }
        else
        {
            throw new OperationException("Unknown File Format " + _imageFormat);
        }
    }

    /*
     * Enable UI
     */
    private boolean enableUI = true;

    public boolean isEnableUI()
    {
        return (enableUI);
    }

    /**
     * Needs state 4 or above even to turn the UI on. Turning it on is always accepted. Turning it
     * off first asks CAP_UICONTROLLABLE and refuses with OperationException when the source says
     * it cannot run without its UI. Only the local flag changes; no message goes to the source in
     * this method.
     */
    public void setEnableUI(boolean _enableUI) throws InvalidStateException, OperationException
    {
        if (state >= 4)
        {
            if (_enableUI)
            {
                enableUI = _enableUI;
            }
            else
            {
                if (getUIControllable())
                {
                    enableUI = _enableUI;
                }
                else
                {
                    throw new OperationException("Source Does not support disabling UI");
                }
            }
        }
        else
        {
            throw new InvalidStateException("State = " + state);
        }
    }

    /**
     * Plain local flag with no state check and no message to the source; setDoModal and isDoModal
     * only store and read it.
     */
    private boolean doModal = false;

     public boolean isDoModal()
     {
        return (doModal);
     }

     public void setDoModal(boolean _doModal)
     {
        doModal = _doModal;
     }

    /**
     * Shared MSG_GET path for the readers: allowed from state 4 upward (open or enabled). The
     * controller fills cap in place and the result is returned so the caller can test the code
     * before unpacking.
     */
    private OperationResult getCapability(DataTypeCapability cap) throws InvalidStateException, OperationException
    {
        OperationResult res = null;
        if (state >= 4)
        {
            res = Controller.sendCapabilityMsg(MSG_GET, cap);

        }
        else
        {
            throw new InvalidStateException();
        }
        return (res);
    }

    /**
     * MSG_GETCURRENT counterpart of getCapability with the same state rule; used by the
     * getCurrent... readers and the generic typed getters.
     */
    private OperationResult getCurrentCapability(DataTypeCapability cap) throws InvalidStateException, OperationException
    {
        OperationResult res = null;
        if (state >= 4)
        {
            res = Controller.sendCapabilityMsg(MSG_GETCURRENT, cap);
        }
        else
        {
            throw new InvalidStateException();
        }
        return (res);
    }

    /**
     * MSG_GETDEFAULT counterpart with the same state rule; the getDefault... readers unpack the
     * default the controller places in cap.
     */
    private OperationResult getDefaultCapability(DataTypeCapability cap) throws InvalidStateException, OperationException
    {
        OperationResult res = null;
        if (state >= 4)
        {
            res = Controller.sendCapabilityMsg(MSG_GETDEFAULT, cap);
        }
        else
        {
            throw new InvalidStateException();
        }
        return (res);
    }

    /**
     * MSG_SET is allowed only in exactly state 4, so every public setter built on this throws
     * InvalidStateException both before open and once the source is enabled. The returned result
     * is not inspected by those setters.
     */
    private OperationResult setCapability(DataTypeCapability cap) throws InvalidStateException, OperationException
    {
        OperationResult res = null;
        if (state == 4)
        {
            res = Controller.sendCapabilityMsg(MSG_SET, cap);
        }
        else
        {
            throw new InvalidStateException();
        }
        return (res);
    }

    /**
     * Allowed only above state 4, that is while the source is enabled; the page feed, rewind and
     * clear setters use it because they act during a scan.
     */
    private OperationResult setExtendedCapability(DataTypeCapability cap) throws InvalidStateException, OperationException
    {
        OperationResult res = null;
        if (state > 4)
        {
            res = Controller.sendCapabilityMsg(MSG_SET, cap);
        }
        else
        {
            throw new InvalidStateException();
        }
        return (res);
    }

    /**
     * MSG_RESET is allowed only in state 4; the controller writes the value after the reset into
     * cap, which the reset... methods then unpack and return.
     */
    private OperationResult resetCapability(DataTypeCapability cap) throws InvalidStateException, OperationException
    {
        OperationResult res = null;
        if (state == 4)
        {
            res = Controller.sendCapabilityMsg(MSG_RESET, cap);
        }
        else
        {
            throw new InvalidStateException();
        }
        return (res);
    }

    /*
     *  PixelType capability methods
     */
    public int getCurrentPixelType() throws InvalidStateException, OperationException
    {
        // Reads ICAP_PIXELTYPE with MSG_GETCURRENT; a one-value answer gives its item and an
        // enumeration gives the item at its current index. -1 is returned when the reply is not
        // TWRC_SUCCESS.
        int pixeltype = -1;

        ValueContainer container = new ValueContainerDontCare();

        // Grab the current PixelType
        DataTypeCapability cap = new DataTypeCapability(ICAP_PIXELTYPE, container);
        OperationResult res = getCurrentCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_UINT16)
                    {
                        pixeltype = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetPixelType");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_UINT16)
                    {
                        pixeltype = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetPixelType");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetPixelType");
            }
        }
        return pixeltype;
    }



    /**
     * Accepts pixel types from TWPT_BW through 7 inclusive; anything else throws before the source
     * is contacted. The set goes through setCapability, so the source must be in state 4.
     */
    public void setPixelType(int _pixelType) throws InvalidStateException, OperationException
    {
        if ((_pixelType >= TWPT_BW) && (_pixelType <= 7))
        {
            ItemTypeInteger intitemtype = new ItemTypeInteger(TWTY_UINT16, _pixelType);
            ValueContainerOneValue cont = new ValueContainerOneValue(intitemtype);
            DataTypeCapability cap = new DataTypeCapability(ICAP_PIXELTYPE, cont);
            setCapability(cap);
        }
        else
        {
            throw new OperationException("Invalid PixelType " + _pixelType);
        }

    }

    /**
     * Builds an enumeration so the source can offer several pixel types. Every value is checked
     * first, so one bad value aborts with nothing sent. currentIndex and defaultIndex are passed
     * through unchecked as positions in values; for values {a, b, c} with currentIndex 2, c
     * becomes the current pixel type.
     */
    public void setPixelType(int[] values, int currentIndex, int defaultIndex) throws InvalidStateException, OperationException
    {
        int length = values.length;
        ItemTypeInteger[] itemTypes = new ItemTypeInteger[length];
        for (int i = 0; i < length; i++)
        {
            if ((values[i] < TWPT_BW) || (values[i] > 7))
            {
                throw new OperationException("Invalid PixelType " + values[i]);
            }
            itemTypes[i] = new ItemTypeInteger(TWTY_UINT16, values[i]);
        }

        ValueContainerEnumValue cont = new ValueContainerEnumValue(TWTY_UINT16, values.length, currentIndex, defaultIndex, itemTypes);
        DataTypeCapability cap = new DataTypeCapability(ICAP_PIXELTYPE, cont);
        setCapability(cap);
    }

    /**
     * Reads ICAP_PIXELTYPE with MSG_GET and lists every offered type; null when the reply is not
     * TWRC_SUCCESS, one element for a one-value answer, one per item for an enumeration.
     */
    public int[] getSupportedPixelTypes() throws InvalidStateException, OperationException
    {
        int[] pixeltype = null;



        ValueContainer container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_PIXELTYPE, container);

        OperationResult res = getCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_UINT16)
                    {
                        pixeltype = new int[1];
                        pixeltype[0] = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetPixelType");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_UINT16)
                    {
                        // Array length follows the enumeration's item count.
                        pixeltype = new int[(int) enumvalcont.getNumItems()];
                        for (int i = 0; i < enumvalcont.getNumItems(); i++)
                        {
                            pixeltype[i] = (int) ((ItemTypeInteger) enumvalcont.getItemAtIndex(i)).getValue();
                        }
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetPixelType");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetPixelType");
            }
        }

        return pixeltype;
    }

    /*
     *  BitDepth capability methods
     */
    public int getCurrentBitDepth() throws InvalidStateException, OperationException
    {
        // Reads ICAP_BITDEPTH with MSG_GETCURRENT; unpacks a one-value or an enumeration's current
        // item. Returns 0 when the reply is not TWRC_SUCCESS.
        int bitdepth = 0;

        ValueContainer container = new ValueContainerDontCare();

        // Grab the current BitDepth
        DataTypeCapability cap = new DataTypeCapability(ICAP_BITDEPTH, container);
        OperationResult res = getCurrentCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_UINT16)
                    {
                        bitdepth = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetBitDepth");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_UINT16)
                    {
                        bitdepth = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetBitDepth");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetBitDepth");
            }
        }
        return bitdepth;
    }

    /**
     * Sends any int as a UINT16 one-value with no range check, unlike setPixelType; validation is
     * left to the source. Requires state 4.
     */
    public void setBitDepth(int _bitDepth) throws InvalidStateException, OperationException
    {
        ItemTypeInteger intitemtype = new ItemTypeInteger(TWTY_UINT16, _bitDepth);
        ValueContainerOneValue cont = new ValueContainerOneValue(intitemtype);
        DataTypeCapability cap = new DataTypeCapability(ICAP_BITDEPTH, cont);
        setCapability(cap);
    }

    /**
     * Enumeration form of setBitDepth: no per-value check, indexes passed through as positions in
     * values, state 4 required via setCapability.
     */
    public void setBitDepth(int[] values, int currentIndex, int defaultIndex) throws InvalidStateException, OperationException
    {
        int length = values.length;
        ItemTypeInteger[] itemTypes = new ItemTypeInteger[length];
        for (int i = 0; i < length; i++)
        {
            itemTypes[i] = new ItemTypeInteger(TWTY_UINT16, values[i]);
        }

        ValueContainerEnumValue cont = new ValueContainerEnumValue(TWTY_UINT16, values.length, currentIndex, defaultIndex, itemTypes);
        DataTypeCapability cap = new DataTypeCapability(ICAP_BITDEPTH, cont);
        setCapability(cap);
    }

    /**
     * Reads ICAP_BITDEPTH with MSG_GET and lists every offered depth; null on a non-success reply.
     */
    public int[] getSupportedBitDepth() throws InvalidStateException, OperationException
    {
        int[] bitdepth = null;

        ValueContainer container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_BITDEPTH, container);

        OperationResult res = getCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_UINT16)
                    {
                        bitdepth = new int[1];
                        bitdepth[0] = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for getSupportedBitDepth");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_UINT16)
                    {
                        bitdepth = new int[(int) enumvalcont.getNumItems()];
                        for (int i = 0; i < enumvalcont.getNumItems(); i++)
                        {
                            bitdepth[i] = (int) ((ItemTypeInteger) enumvalcont.getItemAtIndex(i)).getValue();
                        }
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for getSupportedBitDepth");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for getSupportedBitDepth");
            }
        }

        return bitdepth;
    }

    @Override
    public String toString()
    {
        // Returns the product name, so anywhere the object is turned into text, such as string
        // concatenation, shows that name; throws if identity is null.
        String result = identity.getProductName();
        return result;
    }

    /*
     *  Hardware independent methods
     *  Units
     */

    public int[] getSupportedUnit() throws OperationException, InvalidStateException
    {
        // Reads ICAP_UNITS with MSG_GET and lists the unit codes the source offers: one element
        // for a one-value, one per item for an enumeration, null on a non-success reply.
        int[] units = null;

        ValueContainer container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_UNITS, container);

        OperationResult res = getCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_UINT16)
                    {
                        units = new int[1];
                        units[0] = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetUnits");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_UINT16)
                    {
                        units = new int[(int) enumvalcont.getNumItems()];
                        for (int i = 0; i < enumvalcont.getNumItems(); i++)
                        {
                            units[i] = (int) ((ItemTypeInteger) enumvalcont.getItemAtIndex(i)).getValue();
                        }
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetUnits");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetUnits");
            }
        }

        return units;
    }

    public int getCurrentUnit() throws OperationException, InvalidStateException
    {
        // Reads ICAP_UNITS with MSG_GETCURRENT; one-value item or enumeration current item.
        // Returns -1 when the reply is not TWRC_SUCCESS.
        int unit = -1;

        ValueContainer container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_UNITS, container);

        OperationResult res = getCurrentCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_UINT16)
                    {
                        unit = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetUnits");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_UINT16)
                    {
                        unit = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetUnits");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetUnits");
            }
        }

        return unit;
    }

    public int getDefaultUnit() throws OperationException, InvalidStateException
    {
        // Reads ICAP_UNITS with MSG_GETDEFAULT; for an enumeration it takes the item at the
        // default index. Returns -1 on a non-success reply.
        int unit = -1;

        ValueContainer container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_UNITS, container);


        OperationResult res = getDefaultCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_UINT16)
                    {
                        unit = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetUnits");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_UINT16)
                    {
                        unit = (int) ((ItemTypeInteger) enumvalcont.getDefault()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetUnits");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetUnits");
            }
        }

        return unit;
    }

    public int resetUnit() throws OperationException, InvalidStateException
    {
        // Sends MSG_RESET for ICAP_UNITS, which needs state 4, and returns the unit the source
        // reports afterwards; an enumeration reply gives its current item. Returns -1 on a
        // non-success reply.
        int unit = -1;

        ValueContainer container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_UNITS, container);

        OperationResult res = resetCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_UINT16)
                    {
                        unit = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetUnits");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_UINT16)
                    {
                        unit = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetUnits");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetUnits");
            }
        }

        return unit;
    }

    public void setUnit(int unitcode) throws OperationException, InvalidStateException
    {
        // Sends the unit code as a UINT16 one-value with no range check; state 4 only.
        ValueContainer container = new ValueContainerOneValue(new ItemTypeInteger(TWTY_UINT16, unitcode));

        DataTypeCapability cap = new DataTypeCapability(ICAP_UNITS, container);

        setCapability(cap);
    }

    /*
     *  Contrast capability methods
     */
    public void setContrast(float value) throws OperationException, InvalidStateException
    {
        // The float is handed to ItemTypeFix32 for encoding and sent as a one-value; state 4 only.
        ValueContainer container = new ValueContainerOneValue(new ItemTypeFix32(value));

        DataTypeCapability cap = new DataTypeCapability(ICAP_CONTRAST, container);

        setCapability(cap);
    }

    public float[] getSupportedContrast() throws OperationException, InvalidStateException
    {
        // Reads ICAP_CONTRAST with MSG_GET and lists the allowed values. Besides one-value and
        // enumeration answers it accepts a range, which it expands into every step from min to
        // max. Returns null on a non-success reply.
        float[] contrast = null;


        ValueContainerDontCare container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_CONTRAST, container);

        OperationResult res = getCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_FIX32)
                    {
                        contrast = new float[1];
                        contrast[0] = ((ItemTypeFix32) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetContrast");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_FIX32)
                    {
                        contrast = new float[(int) enumvalcont.getNumItems()];

                        for (int i = 0; i < enumvalcont.getNumItems(); i++)
                        {
                            contrast[i] = ((ItemTypeFix32) enumvalcont.getItemAtIndex(i)).getValue();
                        }
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetContrast");
                    }
                    break;


                case TWON_RANGE:
                    ValueContainerRange range = (ValueContainerRange) cap.container;
                    if (range.getItemType() == TWTY_FIX32)
                    {
                        float max = ((ItemTypeFix32) range.getMax()).getValue();
                        float min = ((ItemTypeFix32) range.getMin()).getValue();

                        float stepsize = ((ItemTypeFix32) range.getStepSize()).getValue();

                        // The cast truncates the step count. For min -1000, max 1000, step 10, num
                        // is 200 and the array holds 201 values from -1000 to 1000; for min 0, max
                        // 10, step 3, num is 3, giving 0, 3, 6, 9, and 10 itself is not listed.
                        int num = (int) ((max - min) / stepsize);

                        contrast = new float[num + 1];
                        for (int i = 0; i <= num; i++)
                        {
                            // Each value is computed from min and its index rather than by adding
                            // the step repeatedly, so rounding does not pile up along the array.
                            contrast[i] = (float) (min + (i * stepsize));
                        }
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + range.getItemType() + " for GetContrast");
                    }
                    break;

                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetContrast");
            }
        }

        return contrast;
    }

    public float getCurrentContrast() throws OperationException, InvalidStateException
    {
        // Reads ICAP_CONTRAST with MSG_GETCURRENT and accepts one-value, enumeration (current
        // item) or range (current value). Returns 0 on a non-success reply, which cannot be told
        // apart from a real contrast of 0.
        float contrast = 0;

        ValueContainerDontCare container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_CONTRAST, container);

        OperationResult res = getCurrentCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if (onevaluecont.getItemType() == TWTY_FIX32)
                        {
                            contrast = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetContrast");
                        }
                        break;
                    }
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if (enumvalcont.getItemType() == TWTY_FIX32)
                        {
                            contrast = ((ItemTypeFix32) enumvalcont.getCurrent()).getValue();
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetContrast");
                        }
                        break;
                    }

                case TWON_RANGE:
                    ValueContainerRange range = (ValueContainerRange) cap.container;
                    if (range.getItemType() == TWTY_FIX32)
                    {
                        contrast = ((ItemTypeFix32) range.getCurrent()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + range.getItemType() + " for GetContrast");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetContrast");
            }
        }

        return contrast;
    }

    public float getDefaultContrast() throws OperationException, InvalidStateException
    {
        // Reads ICAP_CONTRAST with MSG_GETDEFAULT; a one-value gives its item and an enumeration
        // gives the item at its default index. Returns 0 when the reply is not TWRC_SUCCESS.
        float contrast = 0;

        ValueContainerDontCare container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_CONTRAST, container);

        OperationResult res = getDefaultCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if (onevaluecont.getItemType() == TWTY_FIX32)
                        {
                            contrast = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetContrast");
                        }
                        break;
                    }
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if (enumvalcont.getItemType() == TWTY_FIX32)
                        {
                            contrast = ((ItemTypeFix32) enumvalcont.getDefault()).getValue();
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetContrast");
                        }
                        break;
                    }
                case TWON_RANGE:
                    ValueContainerRange range = (ValueContainerRange) cap.container;
                    if (range.getItemType() == TWTY_FIX32)
                    {
                        contrast = ((ItemTypeFix32) range.getCurrent()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + range.getItemType() + " for GetContrast");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetContrast");
            }
        }

        return contrast;
    }


    public float resetContrast() throws OperationException, InvalidStateException
    {
        // Sends MSG_RESET for ICAP_CONTRAST in state 4 and returns the value the source reports
        // after the reset, taking the current item or current range value. Returns 0 on a
        // non-success reply.
        float contrast = 0;

        ValueContainerDontCare container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_CONTRAST, container);

        OperationResult res = resetCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if (onevaluecont.getItemType() == TWTY_FIX32)
                        {
                            contrast = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetContrast");
                        }
                        break;
                    }
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if (enumvalcont.getItemType() == TWTY_FIX32)
                        {
                            contrast = ((ItemTypeFix32) enumvalcont.getCurrent()).getValue();
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetContrast");
                        }
                        break;
                    }
                case TWON_RANGE:
                    ValueContainerRange range = (ValueContainerRange) cap.container;
                    if (range.getItemType() == TWTY_FIX32)
                    {
                        contrast = ((ItemTypeFix32) range.getCurrent()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + range.getItemType() + " for GetContrast");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetContrast");
            }
        }

        return contrast;
    }

    /*
     *  Brightness capability methods
     */
    public void setBrightness(float value) throws OperationException, InvalidStateException
    {
        // Same encoding as setContrast: the float goes through ItemTypeFix32 into a one-value,
        // state 4 only.
        ValueContainer container = new ValueContainerOneValue(new ItemTypeFix32(value));

        DataTypeCapability cap = new DataTypeCapability(ICAP_BRIGHTNESS, container);

        setCapability(cap);
    }

    public float[] getSupportedBrightness() throws OperationException, InvalidStateException
    {
        // Lists allowed ICAP_BRIGHTNESS values exactly as getSupportedContrast does, expanding a
        // range step by step. For min -100, max 100, step 25, num is 8 and nine values are
        // returned: -100, -75, ..., 100.
        float[] brightness = null;

        ValueContainerDontCare container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_BRIGHTNESS, container);

        OperationResult res = getCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_FIX32)
                    {
                        brightness = new float[1];
                        brightness[0] = ((ItemTypeFix32) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetBrightness");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_FIX32)
                    {
                        brightness = new float[(int) enumvalcont.getNumItems()];

                        for (int i = 0; i < enumvalcont.getNumItems(); i++)
                        {
                            brightness[i] = ((ItemTypeFix32) enumvalcont.getItemAtIndex(i)).getValue();
                        }
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetBrightness");
                    }
                    break;


                case TWON_RANGE:
                    ValueContainerRange range = (ValueContainerRange) cap.container;
                    if (range.getItemType() == TWTY_FIX32)
                    {
                        float max = ((ItemTypeFix32) range.getMax()).getValue();
                        float min = ((ItemTypeFix32) range.getMin()).getValue();

                        float stepsize = ((ItemTypeFix32) range.getStepSize()).getValue();

                        // Truncating division: a max that is not a whole number of steps above min
                        // is left out of the list.
                        int num = (int) ((max - min) / stepsize);

                        brightness = new float[num + 1];
                        for (int i = 0; i <= num; i++)
                        {
                            brightness[i] = (float) (min + (i * stepsize));
                        }
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + range.getItemType() + " for GetBrightness");
                    }
                    break;

                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetBrightness");
            }
        }

        return brightness;
    }

    public float getCurrentBrightness() throws OperationException, InvalidStateException
    {
        // MSG_GETCURRENT reader for ICAP_BRIGHTNESS accepting one-value, enumeration or range; 0
        // on a non-success reply.
        float brightness = 0;

        ValueContainerDontCare container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_BRIGHTNESS, container);

        OperationResult res = getCurrentCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if (onevaluecont.getItemType() == TWTY_FIX32)
                        {
                            brightness = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetBrightness");
                        }
                        break;
                    }
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if (enumvalcont.getItemType() == TWTY_FIX32)
                        {
                            brightness = ((ItemTypeFix32) enumvalcont.getCurrent()).getValue();
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetBrightness");
                        }
                        break;
                    }

                case TWON_RANGE:
                    ValueContainerRange range = (ValueContainerRange) cap.container;
                    if (range.getItemType() == TWTY_FIX32)
                    {
                        brightness = ((ItemTypeFix32) range.getCurrent()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + range.getItemType() + " for GetBrightness");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetBrightness");
            }
        }

        return brightness;
    }

    public float getDefaultBrightness() throws OperationException, InvalidStateException
    {
        // MSG_GETDEFAULT reader for ICAP_BRIGHTNESS; an enumeration reply gives the item at its
        // default index. Returns 0 on a non-success reply.
        float brightness = 0;

        ValueContainerDontCare container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_BRIGHTNESS, container);

        OperationResult res = getDefaultCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if (onevaluecont.getItemType() == TWTY_FIX32)
                        {
                            brightness = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetBrightness");
                        }
                        break;
                    }
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if (enumvalcont.getItemType() == TWTY_FIX32)
                        {
                            brightness = ((ItemTypeFix32) enumvalcont.getDefault()).getValue();
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetBrightness");
                        }
                        break;
                    }
                case TWON_RANGE:
                    ValueContainerRange range = (ValueContainerRange) cap.container;
                    if (range.getItemType() == TWTY_FIX32)
                    {
                        brightness = ((ItemTypeFix32) range.getCurrent()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + range.getItemType() + " for GetBrightness");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetBrightness");
            }
        }

        return brightness;
    }


    public float resetBrightness() throws OperationException, InvalidStateException
    {
        // Resets ICAP_BRIGHTNESS with MSG_RESET in state 4 and returns the value the source then
        // reports; 0 on a non-success reply.
        float brightness = 0;

        ValueContainerDontCare container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_BRIGHTNESS, container);

        OperationResult res = resetCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if (onevaluecont.getItemType() == TWTY_FIX32)
                        {
                            brightness = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetBrightness");
                        }
                        break;
                    }
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if (enumvalcont.getItemType() == TWTY_FIX32)
                        {
                            brightness = ((ItemTypeFix32) enumvalcont.getCurrent()).getValue();
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetBrightness");
                        }
                        break;
                    }
                case TWON_RANGE:
                    ValueContainerRange range = (ValueContainerRange) cap.container;
                    if (range.getItemType() == TWTY_FIX32)
                    {
                        brightness = ((ItemTypeFix32) range.getCurrent()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + range.getItemType() + " for GetBrightness");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetBrightness");
            }
        }

        return brightness;
    }

    /*
     * XResolution capability methods
     */
    public float[] getSupportedXResolution() throws OperationException, InvalidStateException
    {
        // Lists allowed ICAP_XRESOLUTION values from a one-value, an enumeration or a range. A
        // range can expand to many entries: min 75, max 600, step 75 gives num 7 and eight values
        // 75 to 600, while min 50, max 1200, step 1 gives 1151 values.
        float[] xresolution = null;

        ValueContainerDontCare container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_XRESOLUTION, container);

        OperationResult res = getCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_FIX32)
                    {
                        xresolution = new float[1];
                        xresolution[0] = ((ItemTypeFix32) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetXResolution");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_FIX32)
                    {
                        xresolution = new float[(int) enumvalcont.getNumItems()];

                        for (int i = 0; i < enumvalcont.getNumItems(); i++)
                        {
                            xresolution[i] = ((ItemTypeFix32) enumvalcont.getItemAtIndex(i)).getValue();
                        }
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetXResolution");
                    }
                    break;


                case TWON_RANGE:
                    ValueContainerRange range = (ValueContainerRange) cap.container;
                    if (range.getItemType() == TWTY_FIX32)
                    {
                        float max = ((ItemTypeFix32) range.getMax()).getValue();
                        float min = ((ItemTypeFix32) range.getMin()).getValue();

                        float stepsize = ((ItemTypeFix32) range.getStepSize()).getValue();

                        // Step count truncates toward zero, so the listed maximum is the last
                        // whole step at or below max.
                        int num = (int) ((max - min) / stepsize);

                        xresolution = new float[num + 1];
                        for (int i = 0; i <= num; i++)
                        {
                            xresolution[i] = (float) (min + (i * stepsize));
                        }
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + range.getItemType() + " for GetXResolution");
                    }
                    break;

                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetXResolution");
            }
        }

        return xresolution;
    }

    public float getCurrentXResolution() throws OperationException, InvalidStateException
    {
        // MSG_GETCURRENT reader for ICAP_XRESOLUTION accepting one-value, enumeration current item
        // or range current value; 0 on a non-success reply.
        float xresolution = 0;

        ValueContainerDontCare container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_XRESOLUTION, container);

        OperationResult res = getCurrentCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if (onevaluecont.getItemType() == TWTY_FIX32)
                        {
                            xresolution = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetXResolution");
                        }
                        break;
                    }
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if (enumvalcont.getItemType() == TWTY_FIX32)
                        {
                            xresolution = ((ItemTypeFix32) enumvalcont.getCurrent()).getValue();
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetXResolution");
                        }
                        break;
                    }

                case TWON_RANGE:
                    ValueContainerRange range = (ValueContainerRange) cap.container;
                    if (range.getItemType() == TWTY_FIX32)
                    {
                        xresolution = ((ItemTypeFix32) range.getCurrent()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + range.getItemType() + " for GetXResolution");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetXResolution");
            }
        }

        return xresolution;
    }

    public float getDefaultXResolution() throws OperationException, InvalidStateException
    {
        // MSG_GETDEFAULT reader for ICAP_XRESOLUTION; an enumeration reply gives the item at its
        // default index, and 0 is returned on a non-success reply.
        float xresolution = 0;

        ValueContainerDontCare container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_XRESOLUTION, container);

        OperationResult res = getDefaultCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if (onevaluecont.getItemType() == TWTY_FIX32)
                        {
                            xresolution = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetXResolution");
                        }
                        break;
                    }
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if (enumvalcont.getItemType() == TWTY_FIX32)
                        {
                            xresolution = ((ItemTypeFix32) enumvalcont.getDefault()).getValue();
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetXResolution");
                        }
                        break;
                    }
                case TWON_RANGE:
                    ValueContainerRange range = (ValueContainerRange) cap.container;
                    if (range.getItemType() == TWTY_FIX32)
                    {
                        xresolution = ((ItemTypeFix32) range.getCurrent()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + range.getItemType() + " for GetXResolution");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetXResolution");
            }
        }

        return xresolution;
    }


    public float resetXResolution() throws OperationException, InvalidStateException
    {
        // Resets ICAP_XRESOLUTION in state 4 and returns the value reported after the reset; 0 on
        // a non-success reply.
        float xresolution = 0;

        ValueContainerDontCare container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_XRESOLUTION, container);

        OperationResult res = resetCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if (onevaluecont.getItemType() == TWTY_FIX32)
                        {
                            xresolution = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetXResolution");
                        }
                        break;
                    }
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if (enumvalcont.getItemType() == TWTY_FIX32)
                        {
                            xresolution = ((ItemTypeFix32) enumvalcont.getCurrent()).getValue();
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetXResolution");
                        }
                        break;
                    }
                case TWON_RANGE:
                    ValueContainerRange range = (ValueContainerRange) cap.container;
                    if (range.getItemType() == TWTY_FIX32)
                    {
                        xresolution = ((ItemTypeFix32) range.getCurrent()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + range.getItemType() + " for GetXResolution");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetXResolution");
            }
        }

        return xresolution;
    }

    public void setXResolution(float value) throws OperationException, InvalidStateException
    {
        // Sends one X resolution as a Fix32 one-value; state 4 only, no range check here.
        ValueContainer container = new ValueContainerOneValue(new ItemTypeFix32(value));

        DataTypeCapability cap = new DataTypeCapability(ICAP_XRESOLUTION, container);

        setCapability(cap);
    }

    /**
     * Offers a set of X resolutions as a Fix32 enumeration. Neither the values nor the two indexes
     * are checked here; for values {100, 200, 300} with currentIndex 1 the current resolution is
     * 200.
     */
    public void setXResolution(float[] values, int currentIndex, int defaultIndex) throws InvalidStateException, OperationException
    {
        int length = values.length;
        ItemTypeFix32[] itemTypes = new ItemTypeFix32[length];
        for (int i = 0; i < length; i++)
        {
            itemTypes[i] = new ItemTypeFix32(values[i]);
        }

        ValueContainerEnumValue cont = new ValueContainerEnumValue(TWTY_FIX32, values.length, currentIndex, defaultIndex, itemTypes);
        DataTypeCapability cap = new DataTypeCapability(ICAP_XRESOLUTION, cont);
        setCapability(cap);
    }

    /*
     * YResolution capability methods
     */
    public float[] getSupportedYResolution() throws OperationException, InvalidStateException
    {
        // Lists allowed ICAP_YRESOLUTION values like the X version. For min 100, max 300, step 50,
        // num is 4 and the values are 100, 150, 200, 250, 300.
        float[] yresolution = null;

        ValueContainerDontCare container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_YRESOLUTION, container);

        OperationResult res = getCapability(cap);

        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_FIX32)
                    {
                        yresolution = new float[1];
                        yresolution[0] = ((ItemTypeFix32) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetYResolution");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_FIX32)
                    {
                        yresolution = new float[(int) enumvalcont.getNumItems()];

                        for (int i = 0; i < enumvalcont.getNumItems(); i++)
                        {
                            yresolution[i] = ((ItemTypeFix32) enumvalcont.getItemAtIndex(i)).getValue();
                        }
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetYResolution");
                    }
                    break;


                case TWON_RANGE:
                    ValueContainerRange range = (ValueContainerRange) cap.container;
                    if (range.getItemType() == TWTY_FIX32)
                    {
                        float max = ((ItemTypeFix32) range.getMax()).getValue();
                        float min = ((ItemTypeFix32) range.getMin()).getValue();

                        float stepsize = ((ItemTypeFix32) range.getStepSize()).getValue();

                        // Truncated step count, as in the X resolution list.
                        int num = (int) ((max - min) / stepsize);

                        yresolution = new float[num + 1];
                        for (int i = 0; i <= num; i++)
                        {
                            yresolution[i] = (float) (min + (i * stepsize));
                        }
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + range.getItemType() + " for GetYResolution");
                    }
                    break;

                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetYResolution");
            }
        }

        return yresolution;
    }

    /**
     * MSG_GETCURRENT reader for ICAP_YRESOLUTION accepting one-value, enumeration or range; 0 on a
     * non-success reply.
     */
    public float getCurrentYResolution() throws OperationException, InvalidStateException
    {
        float yresolution = 0;

        ValueContainerDontCare container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_YRESOLUTION, container);

        OperationResult res = getCurrentCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if (onevaluecont.getItemType() == TWTY_FIX32)
                        {
                            yresolution = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetYResolution");
                        }
                        break;
                    }
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if (enumvalcont.getItemType() == TWTY_FIX32)
                        {
                            yresolution = ((ItemTypeFix32) enumvalcont.getCurrent()).getValue();
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetYResolution");
                        }
                        break;
                    }

                case TWON_RANGE:
                    ValueContainerRange range = (ValueContainerRange) cap.container;
                    if (range.getItemType() == TWTY_FIX32)
                    {
                        yresolution = ((ItemTypeFix32) range.getCurrent()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + range.getItemType() + " for GetYResolution");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetYResolution");
            }
        }

        return yresolution;
    }

    /**
     * MSG_GETDEFAULT reader for ICAP_YRESOLUTION; an enumeration reply gives the item at its
     * default index, and 0 is returned on a non-success reply.
     */
    public float getDefaultYResolution() throws OperationException, InvalidStateException
    {
        float yresolution = 0;

        ValueContainerDontCare container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_YRESOLUTION, container);

        OperationResult res = getDefaultCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if (onevaluecont.getItemType() == TWTY_FIX32)
                        {
                            yresolution = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetYResolution");
                        }
                        break;
                    }
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if (enumvalcont.getItemType() == TWTY_FIX32)
                            {
                                yresolution = ((ItemTypeFix32) enumvalcont.getDefault()).getValue();
                            }
                            else
                            {
                            throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetYResolution");
                            }
                            break;
                   }
                case TWON_RANGE:
                    ValueContainerRange range = (ValueContainerRange) cap.container;
                    if (range.getItemType() == TWTY_FIX32)
                    {
                        yresolution = ((ItemTypeFix32) range.getCurrent()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + range.getItemType() + " for GetYResolution");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetYResolution");
            }
        }

        return yresolution;
    }


    /**
     * Resets ICAP_YRESOLUTION in state 4 and returns the value reported afterwards; 0 on a
     * non-success reply.
     */
    public float resetYResolution() throws OperationException, InvalidStateException
    {
        float yresolution = 0;

        ValueContainerDontCare container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_YRESOLUTION, container);

        OperationResult res = resetCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    {
                        ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                        if (onevaluecont.getItemType() == TWTY_FIX32)
                        {
                            yresolution = ((ItemTypeFix32) onevaluecont.getItem()).value;
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetYResolution");
                        }
                        break;
                    }
                case TWON_ENUMERATION:
                    {
                        ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                        if (enumvalcont.getItemType() == TWTY_FIX32)
                        {
                            yresolution = ((ItemTypeFix32) enumvalcont.getCurrent()).getValue();
                        }
                        else
                        {
                            throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetYResolution");
                        }
                        break;
                    }
                case TWON_RANGE:
                    ValueContainerRange range = (ValueContainerRange) cap.container;
                    if (range.getItemType() == TWTY_FIX32)
                    {
                        yresolution = ((ItemTypeFix32) range.getCurrent()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + range.getItemType() + " for GetYResolution");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetYResolution");
            }
        }

        return yresolution;
    }

    /**
     * Sends one Y resolution as a Fix32 one-value in state 4; X and Y are set separately, so
     * callers wanting square pixels set both.
     */
    public void setYResolution(float value) throws OperationException, InvalidStateException
    {
        ValueContainer container = new ValueContainerOneValue(new ItemTypeFix32(value));

        DataTypeCapability cap = new DataTypeCapability(ICAP_YRESOLUTION, container);

        setCapability(cap);
    }

    /**
     * Fix32 enumeration of Y resolutions with unchecked values and indexes, mirroring the X
     * version.
     */
    public void setYResolution(float[] values, int currentIndex, int defaultIndex) throws InvalidStateException, OperationException
    {
        int length = values.length;
        ItemTypeFix32[] itemTypes = new ItemTypeFix32[length];
        for (int i = 0; i < length; i++)
        {
            itemTypes[i] = new ItemTypeFix32(values[i]);
        }

        ValueContainerEnumValue cont = new ValueContainerEnumValue(TWTY_FIX32, values.length, currentIndex, defaultIndex, itemTypes);
        DataTypeCapability cap = new DataTypeCapability(ICAP_YRESOLUTION, cont);
        setCapability(cap);
    }

    /*
     * Paper size methods
     */
    public int[] getSupportedPaperSizes() throws OperationException, InvalidStateException
    {
        // Reads ICAP_SUPPORTEDSIZES with MSG_GET and lists the size codes offered: one element for
        // a one-value, one per item for an enumeration, null on a non-success reply.
        int[] sizes = null;

        ValueContainerDontCare container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_SUPPORTEDSIZES, container);

        OperationResult res = getCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_UINT16)
                    {
                        sizes = new int[1];
                        sizes[0] = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetSupportedSizes");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_UINT16)
                    {
                        sizes = new int[(int) enumvalcont.getNumItems()];
                        for (int i = 0; i < enumvalcont.getNumItems(); i++)
                        {
                            sizes[i] = (int) ((ItemTypeInteger) enumvalcont.getItemAtIndex(i)).getValue();
                        }
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetSupportedSizes");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetSupportedSizes");
            }
        }

        return sizes;
    }

    public void setPaperSize(int value) throws OperationException, InvalidStateException
    {
        // Sends the size code as a TWTY_UINT16 one-value on ICAP_SUPPORTEDSIZES; state 4 only.
        ValueContainer container = new ValueContainerOneValue(new ItemTypeInteger(TWTY_UINT16, value));

        DataTypeCapability cap = new DataTypeCapability(ICAP_SUPPORTEDSIZES, container);

        setCapability(cap);
    }

   /*
     *  Miscellaneous Methods
     */

    /*
     * Duplex Methods
     */
    public boolean getDuplex() throws OperationException, InvalidStateException
    {
        // Reads CAP_DUPLEX with MSG_GET; only a one-value UINT16 answer is accepted. The code is
        // collapsed to a boolean, so every value other than FALSE reads as true and a non-success
        // reply reads as false.
        int duplex = 0;

        ValueContainerDontCare container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(CAP_DUPLEX, container);

        OperationResult res = getCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_UINT16)
                    {
                        duplex = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + " for GetDuplex");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetDuplex");
            }
        }

        return (duplex != FALSE);
    }

    public boolean getDuplexEnabled() throws InvalidStateException, OperationException
    {
        // Reads CAP_DUPLEXENABLED with MSG_GET, accepting a TWTY_BOOL one-value or an
        // enumeration's current item; anything other than FALSE is true, and a non-success reply
        // gives false.
        int duplex = 0;

        ValueContainerDontCare container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(CAP_DUPLEXENABLED, container);

        OperationResult res = getCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_BOOL)
                    {
                        duplex = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + " for GetDuplexEnabled");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_BOOL)
                    {
                        duplex = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetDuplexEnabled");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetDuplexEnabled");
            }
        }

        return (duplex != FALSE);
    }

    public void setDuplexEnabled(boolean value) throws OperationException, InvalidStateException
    {
        // true is sent as 1 and false as 0 in a TWTY_BOOL one-value; state 4 only.
        ValueContainer container = new ValueContainerOneValue(new ItemTypeInteger(TWTY_BOOL, value ? 1 : 0));

        DataTypeCapability cap = new DataTypeCapability(CAP_DUPLEXENABLED, container);

        setCapability(cap);
    }

    /*
     * Image Layout Methods
     * These methods provide a simplified method of getting the image layout
     */

    /*
     * Allows the caller to set the image layout in an easy to use format,
     * where the units are represented in floating point scalar values
     * @param top defined as a floating point scalar value
     * @param left defined as a floating point scalar value
     * @param bottom defined as a floating point scalar value
     * @param right defined as a floating point scalar value
     */
    public void setRegion(float top, float left, float bottom, float right) throws OperationException, InvalidStateException
    {
        // Any open state is accepted, not just 4, because the layout goes through
        // Controller.setImageLayout rather than setCapability. The frame is built in left, top,
        // right, bottom order from the top, left, bottom, right parameters. A closed source raises
        // java.lang.IllegalStateException, which is unchecked and is not an InvalidStateException.
        if (state != 0)
        {
            DataTypeImageLayout layout = new DataTypeImageLayout(new ItemTypeFrame(left, top, right, bottom));
            Controller.setImageLayout(layout);

        }
        else
        {
            throw new IllegalStateException();
        }
    }

    /*
     * Returns the current image layout
     * @return the current image layout of the source
     */
    public DataTypeImageLayout getRegion() throws OperationException, InvalidStateException
    {
        // Needs state 4 or above; otherwise throws the unchecked java.lang.IllegalStateException.
        // The layout object comes straight from the controller.
        if (state < 4)
        {
            throw new IllegalStateException();
        }
        else
        {
            return Controller.getImageLayout();
        }
    }

    /**
     * Only an open, not yet enabled source (state 4) may be enabled; other states throw
     * java.lang.IllegalStateException. The state field is read again after
     * Controller.enableSource, so when enabling leaves it at 6 the local pending counter becomes 1
     * and hasPendingImages turns true.
     */
    public void enableSource(Window parent) throws OperationException, InvalidStateException
    {
        if (state == 4)
        {
            Controller.enableSource(parent);

            if (state == 6)
            {
                pendingImages = 1;
            }
        }
        else
        {
            throw new IllegalStateException();
        }
    }

    /**
     * The pending counter is cleared first, even when the state check below then throws. From
     * state 6 the pending images are aborted before disabling, because abortAllPendingImages
     * itself requires state 5 or more. States below 5 throw java.lang.IllegalStateException.
     */
    public void disableSource() throws OperationException, InvalidStateException
    {
        setPendingImages(0);
        if (state >= 5)
        {
            if (state == 6) // Images still pending
            {
               abortAllPendingImages();
            }

            Controller.disableSource();
        }
        else
        {
            throw new IllegalStateException("State=" + state);
        }
    }

    /**
     * Reads capability 4116 with MSG_GET. An unsupported report is rethrown as
     * CapabilityExceptionCapUnsupported with its own message; the reply code is otherwise not
     * tested, so the container is unpacked whatever came back. A one-value or an enumeration's
     * first item is read, and anything other than FALSE means true.
     */
    public boolean getEnableDSUIOnly() throws OperationException, InvalidStateException
    {
        int supported = 0;

        DataTypeCapability cap = new DataTypeCapability(4116, new ValueContainerDontCare());

        try
        {
            getCapability(cap);
        }
        catch (CapabilityExceptionCapUnsupported ex)
        {
            throw new CapabilityExceptionCapUnsupported("ENABLEDSUIONLY is not supported by source");
        }

        switch (cap.containerType)
        {
            case TWON_ONEVALUE:
                ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                if (onevaluecont.getItemType() == TWTY_BOOL)
                {
                    supported = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                }
                else
                {
                    throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + " for CAP_ENABLEDSUIONLY");
                }
                break;
            case TWON_ENUMERATION:
                ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                if (enumvalcont.getItemType() == TWTY_BOOL)
                {
                    supported = (int) ((ItemTypeInteger) enumvalcont.getItemAtIndex(0)).getValue();
                }
                else
                {
                    throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for CAP_ENABLEDSUIONLY");
                }
                break;
            default:
                throw new OperationException("Invalid ContainerType " + cap.containerType + " for CAP_ENABLEDSUIONLY");
        }

        return supported != FALSE;
    }

    /*
     * Displays only the source UI, when the source supports ENABLEDSUIONLY.
     */
    public void displayUI(Window parent) throws OperationException, InvalidStateException
    {

        // Only from state 4, and only when getEnableDSUIOnly reports true; otherwise
        // OperationException. The UI is then shown over parent by the controller.
        if (state == 4)
        {
            if (getEnableDSUIOnly())
            {
                Controller.displayUI(parent);
            }
            else
            {
                throw new OperationException("ENABLEDSUIONLY is not supported by source");
            }
        }
        else
        {
            throw new InvalidStateException();
        }
    }

    /*
     * Additional supported capabilities
     */
    public float getPhysicalHeight() throws OperationException, InvalidStateException
    {
        // Reads ICAP_PHYSICALHEIGHT with MSG_GET; only a Fix32 one-value is accepted. Returns 0 on
        // a non-success reply.
        float height = 0;

        ValueContainerDontCare container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_PHYSICALHEIGHT, container);

        OperationResult res = getCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_FIX32)
                    {
                        height = ((ItemTypeFix32) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + onevaluecont.getItemType() + " for getPhysicalHeight");
                    }
                    break;
                default:
                    throw new OperationException("Invalid container type " + cap.containerType + " for getPhysicalHeight");
            }
        }

        return height;
    }

    public float getPhysicalWidth() throws OperationException, InvalidStateException
    {
        // Reads ICAP_PHYSICALWIDTH with MSG_GET; only a Fix32 one-value is accepted, and 0 comes
        // back on a non-success reply.
        float width = 0;

        ValueContainerDontCare container = new ValueContainerDontCare();

        DataTypeCapability cap = new DataTypeCapability(ICAP_PHYSICALWIDTH, container);

        OperationResult res = getCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_FIX32)
                    {
                        width = ((ItemTypeFix32) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + onevaluecont.getItemType() + " for getPhysicalWidth");
                    }
                    break;
                default:
                    throw new OperationException("Invalid container type " + cap.containerType + " for getPhysicalWidth");
            }
        }

        return width;
    }

    public int getMaxFrames() throws OperationException, InvalidStateException
    {
        // Reads ICAP_MAXFRAMES with MSG_GET as a UINT16 one-value; 0 on a non-success reply.
        int maxframes = 0;

        DataTypeCapability cap = new DataTypeCapability(ICAP_MAXFRAMES, new ValueContainerDontCare());

        OperationResult res = getCapability(cap);

        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_UINT16)
                    {
                        maxframes = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + onevaluecont.getItemType() + " for getMaxFrames");
                    }
                    break;
                default:
                    throw new OperationException("Invalid container type " + cap.containerType + " for getMaxFrames");
            }
        }

        return maxframes;
    }

    public void setMaxFrames(int value) throws OperationException, InvalidStateException
    {
        // Sends the frame count as a UINT16 one-value; state 4 only.
        ValueContainer container = new ValueContainerOneValue(new ItemTypeInteger(TWTY_UINT16, value));

        DataTypeCapability cap = new DataTypeCapability(ICAP_MAXFRAMES, container);

        setCapability(cap);
    }

    public int getTransferCount() throws OperationException, InvalidStateException
    {
        // Reads CAP_XFERCOUNT with MSG_GET; only a TWTY_INT16 one-value is accepted. Returns 0 on
        // a non-success reply.
        int xfercount = 0;

        DataTypeCapability cap = new DataTypeCapability(CAP_XFERCOUNT, new ValueContainerDontCare());

        OperationResult res = getCapability(cap);

        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_INT16)
                    {
                        xfercount = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + onevaluecont.getItemType() + " for getTransferCount");
                    }
                    break;
                default:
                    throw new OperationException("Invalid container type " + cap.containerType + " for getTransferCount");
            }
        }

        return xfercount;
    }

    public void setTransferCount(int value) throws OperationException, InvalidStateException
    {
        // Sends the count as a TWTY_INT16 one-value in state 4; the single-image acquire methods
        // call it with 1 before enabling.
        ValueContainer container = new ValueContainerOneValue(new ItemTypeInteger(TWTY_INT16, value));

        DataTypeCapability cap = new DataTypeCapability(CAP_XFERCOUNT, container);

        setCapability(cap);
    }

    public int getNumberOfPendingImages() throws OperationException, InvalidStateException
    {
        // Asks the controller for the live count while enabled (state 5 or more); it does not
        // update the local pendingImages counter that hasPendingImages reads.
        int count = 0;
        if (state >= 5)
        {
            count = Controller.getNumberOfPendingImages();
        }
        else
        {
            throw new InvalidStateException();
        }
        return (count);
    }

    public void abortAllPendingImages() throws OperationException, InvalidStateException
    {
        // Needs state 5 or more; the local pendingImages counter is not changed here, which is why
        // disableSource clears it itself before calling this.
        if (state >= 5)
        {
            Controller.abortAllPendingImages();
        }
        else
        {
            throw new InvalidStateException();
        }
    }

    public void discardNextPendingImage() throws OperationException, InvalidStateException
    {
        // Only in state 6, when images are ready; discards the next image through the controller
        // and leaves the local counter unchanged.
        if (state > 5)
        {
            Controller.discardNextPendingImage();
        }
        else
        {
            throw new InvalidStateException();
        }
    }

   public boolean getFeederEnabled() throws OperationException, InvalidStateException
   {
        // Reads CAP_FEEDERENABLED with MSG_GET, accepting a TWTY_BOOL one-value or an
        // enumeration's current item; false on a non-success reply.
        boolean enabled = false;

        DataTypeCapability cap = new DataTypeCapability(CAP_FEEDERENABLED, new ValueContainerDontCare());

        OperationResult res = getCapability(cap);

        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_BOOL)
                    {
                        int temp = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        enabled = (temp != FALSE);
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + onevaluecont.getItemType() + " for CAP_FEEDERENABLED");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_BOOL)
                    {
                        int temp = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                        enabled = (temp != FALSE);
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for CAP_FEEDERENABLED");
                    }
                    break;
                default:
                    throw new OperationException("Invalid container type " + cap.containerType + " for CAP_FEEDERENABLED");
            }
        }


        return enabled;
    }

    public boolean getCurrentFeederEnabled() throws OperationException, InvalidStateException
    {
        // Same decoding as getFeederEnabled but with MSG_GETCURRENT, so it reports the active
        // setting rather than the answer to a plain get.
        boolean enabled = false;

        DataTypeCapability cap = new DataTypeCapability(CAP_FEEDERENABLED, new ValueContainerDontCare());

        OperationResult res = getCurrentCapability(cap);

        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_BOOL)
                    {
                        int temp = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        enabled = (temp != FALSE);
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + onevaluecont.getItemType() + " for CAP_FEEDERENABLED");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_BOOL)
                    {
                        int temp = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                        enabled = (temp != FALSE);
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for CAP_FEEDERENABLED");
                    }
                    break;
                default:
                    throw new OperationException("Invalid container type " + cap.containerType + " for CAP_FEEDERENABLED");
            }
        }

        return enabled;
    }

    public void setFeederEnabled(boolean value) throws OperationException, InvalidStateException
    {
        // Uses the TRUE and FALSE constants rather than 1 and 0; sent as a TWTY_BOOL one-value in
        // state 4.
        int temp = (value) ? TRUE : FALSE;

        ValueContainer container = new ValueContainerOneValue(new ItemTypeInteger(TWTY_BOOL, temp));

        DataTypeCapability cap = new DataTypeCapability(CAP_FEEDERENABLED, container);

        setCapability(cap);
    }

    public boolean getFeederLoaded() throws OperationException, InvalidStateException
    {
        // Reads CAP_FEEDERLOADED with MSG_GET; TWTY_BOOL one-value or enumeration current item,
        // false on a non-success reply.
        boolean loaded = false;

        DataTypeCapability cap = new DataTypeCapability(CAP_FEEDERLOADED, new ValueContainerDontCare());

        OperationResult res = getCapability(cap);

        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_BOOL)
                    {
                        int temp = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        loaded = (temp != FALSE);
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + onevaluecont.getItemType() + " for CAP_FEEDERLOADED");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_BOOL)
                    {
                        int temp = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                        loaded = (temp != FALSE);
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for CAP_FEEDERLOADED");
                    }
                    break;
                default:
                    throw new OperationException("Invalid container type " + cap.containerType + " for CAP_FEEDERLOADED");
            }
        }

        return loaded;
    }

    public boolean getFeederCurrentLoaded() throws OperationException, InvalidStateException
    {
        // MSG_GETCURRENT version of getFeederLoaded with the same decoding and the same false
        // result on failure.
        boolean loaded = false;

        DataTypeCapability cap = new DataTypeCapability(CAP_FEEDERLOADED, new ValueContainerDontCare());

        OperationResult res = getCurrentCapability(cap);

        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_BOOL)
                    {
                        int temp = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        loaded = (temp != FALSE);
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + onevaluecont.getItemType() + " for CAP_FEEDERLOADED");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_BOOL)
                    {
                        int temp = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                        loaded = (temp != FALSE);
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for CAP_FEEDERLOADED");
                    }
                    break;
                default:
                    throw new OperationException("Invalid container type " + cap.containerType + " for CAP_FEEDERLOADED");
            }
        }

        return loaded;
    }

    public boolean getPaperDetectable() throws OperationException, InvalidStateException
    {
        // Reads CAP_PAPERDETECTABLE with MSG_GET as a boolean; a non-success reply reads as false,
        // same as a source that cannot detect paper.
        boolean detectable = false;

        DataTypeCapability cap = new DataTypeCapability(CAP_PAPERDETECTABLE, new ValueContainerDontCare());

        OperationResult res = getCapability(cap);

        if (res.getResultCode() == TWRC_SUCCESS)
        {  
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_BOOL)
                    {
                        int temp = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        detectable = (temp != FALSE);
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + onevaluecont.getItemType() + " for CAP_PAPERDETECTABLE");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_BOOL)
                    {
                        int temp = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                        detectable = (temp != FALSE);
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for CAP_PAPERDETECTABLE");
                    }
                    break;
                default:
                    throw new OperationException("Invalid container type " + cap.containerType + " for CAP_PAPERDETECTABLE");
            }
        }

        return detectable;
    }

    public boolean getAutoFeed() throws OperationException, InvalidStateException
    {
        // Reads CAP_AUTOFEED with MSG_GET, accepting one-value or enumeration current item of
        // TWTY_BOOL; false on a non-success reply.
        boolean autofeed = false;

        DataTypeCapability cap = new DataTypeCapability(CAP_AUTOFEED, new ValueContainerDontCare());

        OperationResult res = getCapability(cap);

        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_BOOL)
                    {
                        int temp = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        autofeed = (temp != FALSE);
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + onevaluecont.getItemType() + " for CAP_AUTOFEED");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_BOOL)
                    {
                        int temp = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                        autofeed = (temp != FALSE);
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for CAP_AUTOFEED");
                    }
                    break;
                default:
                    throw new OperationException("Invalid container type " + cap.containerType + " for CAP_AUTOFEED");
            }
        }

        return autofeed;
    }

    public boolean getCurrentAutoFeed() throws OperationException, InvalidStateException
    {
        // MSG_GETCURRENT version of getAutoFeed.
        boolean autofeed = false;

        DataTypeCapability cap = new DataTypeCapability(CAP_AUTOFEED, new ValueContainerDontCare());

        OperationResult res = getCurrentCapability(cap);

        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_BOOL)
                    {
                        int temp = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        autofeed = (temp != FALSE);
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + onevaluecont.getItemType() + " for CAP_AUTOFEED");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_BOOL)
                    {
                        int temp = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                        autofeed = (temp != FALSE);
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for CAP_AUTOFEED");
                    }
                    break;
                default:
                    throw new OperationException("Invalid container type " + cap.containerType + " for CAP_AUTOFEED");
            }
        }

        return autofeed;
    }

    public void setAutoFeed(boolean value) throws OperationException, InvalidStateException
    {
        // Sends TRUE or FALSE as a TWTY_BOOL one-value on CAP_AUTOFEED; state 4 only.
        int temp = (value) ? TRUE : FALSE;

        ValueContainer container = new ValueContainerOneValue(new ItemTypeInteger(TWTY_BOOL, temp));

        DataTypeCapability cap = new DataTypeCapability(CAP_AUTOFEED, container);

        setCapability(cap);
    }

    public boolean getUIControllable() throws OperationException, InvalidStateException
    {
        // Reads CAP_UICONTROLLABLE with MSG_GET; setEnableUI relies on this to decide whether the
        // UI may be turned off. False on a non-success reply.
        boolean uicontrollable = false;

        DataTypeCapability cap = new DataTypeCapability(CAP_UICONTROLLABLE, new ValueContainerDontCare());

        OperationResult res = getCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_BOOL)
                    {
                        int temp = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        uicontrollable = (temp != FALSE);
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + onevaluecont.getItemType() + " for CAP_UICONTROLLABLE");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_BOOL)
                    {
                        int temp = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                        uicontrollable = (temp != FALSE);
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for CAP_UICONTROLLABLE");
                    }
                    break;
                default:
                    throw new OperationException("Invalid container type " + cap.containerType + " for CAP_UICONTROLLABLE");
            }
        }

        return uicontrollable;
    }

    public boolean getAutoScan() throws OperationException, InvalidStateException
    {
        // Reads CAP_AUTOSCAN with MSG_GET as a boolean; false on a non-success reply.
        boolean autoscan = false;

        DataTypeCapability cap = new DataTypeCapability(CAP_AUTOSCAN, new ValueContainerDontCare());

        OperationResult res = getCapability(cap);

        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_BOOL)
                    {
                        int temp = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        autoscan = (temp != FALSE);
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + onevaluecont.getItemType() + " for CAP_AUTOSCAN");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_BOOL)
                    {
                        int temp = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                        autoscan = (temp != FALSE);
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for CAP_AUTOSCAN");
                    }
                    break;
                default:
                    throw new OperationException("Invalid container type " + cap.containerType + " for CAP_AUTOSCAN");
            }
        }

        return autoscan;
    }

    public boolean getCurrentAutoScan() throws OperationException, InvalidStateException
    {
        // MSG_GETCURRENT version of getAutoScan with identical decoding.
        boolean autoscan = false;

        DataTypeCapability cap = new DataTypeCapability(CAP_AUTOSCAN, new ValueContainerDontCare());

        OperationResult res = getCurrentCapability(cap);

        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_BOOL)
                    {
                        int temp = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                        autoscan = (temp != FALSE);
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + onevaluecont.getItemType() + " for CAP_AUTOSCAN");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_BOOL)
                    {
                        int temp = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                        autoscan = (temp != FALSE);
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for CAP_AUTOSCAN");
                    }
                    break;
                default:
                    throw new OperationException("Invalid container type " + cap.containerType + " for CAP_AUTOSCAN");
            }
        }

        return autoscan;
    }

    public void setAutoScan(boolean value) throws OperationException, InvalidStateException
    {
        // Sends TRUE or FALSE on CAP_AUTOSCAN as a TWTY_BOOL one-value; state 4 only.
        int temp = (value)? TRUE : FALSE;

        ValueContainer container = new ValueContainerOneValue(new ItemTypeInteger(TWTY_BOOL, temp));

        DataTypeCapability cap = new DataTypeCapability(CAP_AUTOSCAN, container);

        setCapability(cap);
    }

   public int[] getSupportedCaps() throws OperationException, InvalidStateException
   {
        // Reads CAP_SUPPORTEDCAPS with MSG_GETCURRENT; only an array container of UINT16 ids is
        // accepted. Returns null on a non-success reply.
        int caps[] = null;

        DataTypeCapability cap = new DataTypeCapability(CAP_SUPPORTEDCAPS, new ValueContainerDontCare());

        OperationResult res = getCurrentCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ARRAY:
                    ValueContainerArray arraycont = (ValueContainerArray) cap.container;
                    if (arraycont.getItemType() == TWTY_UINT16)
                    {
                        // Element count comes as a long and is narrowed to size the Java array.
                        long count = arraycont.getNumItems();
                        caps = new int[(int) count];
                        for (int i = 0; i < count; i++)
                        {
                            caps[i] = (int) ((ItemTypeInteger) arraycont.getItemAtIndex(i)).value;
                        }
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + arraycont.getItemType() + " for CAP_SUPPORTEDCAPS");
                    }
                    break;

                default:
                    throw new OperationException("Invalid container type " + cap.containerType + " for CAP_SUPPORTEDCAPS");
            }
        }

        return caps;
    }

    public int[] getExtendedCaps() throws OperationException, InvalidStateException
    {
        // Reads CAP_EXTENDEDCAPS with MSG_GET as a UINT16 array; null on a non-success reply.
        int caps[] = null;

        DataTypeCapability cap = new DataTypeCapability(CAP_EXTENDEDCAPS, new ValueContainerDontCare());

        OperationResult res = getCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ARRAY:
                    ValueContainerArray arraycont = (ValueContainerArray) cap.container;
                    if (arraycont.getItemType() == TWTY_UINT16)
                    {
                        long count = arraycont.getNumItems();
                        caps = new int[(int) count];
                        for (int i = 0; i < count; i++)
                        {
                            caps[i] = (int) ((ItemTypeInteger) arraycont.getItemAtIndex(i)).value;
                        }
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + arraycont.getItemType() + " for CAP_SUPPORTEDCAPS");
                    }
                    break;

                default:
                    throw new OperationException("Invalid container type " + cap.containerType + " for CAP_SUPPORTEDCAPS");
            }
        }

        return caps;
    }

   public void setExtendedCaps(int[] value) throws OperationException, InvalidStateException
   {
       // Wraps each id in a UINT16 item and sends them as one array container; state 4 only, and
       // an empty input sends an empty array.
       ItemTypeInteger[] array = new ItemTypeInteger[value.length];

       for (int i = 0; i < value.length; i++)
       {
            array[i] = new ItemTypeInteger(TWTY_UINT16, value[i]);
       }

       ValueContainerArray container = new ValueContainerArray(TWTY_UINT16, value.length, array);

       DataTypeCapability cap = new DataTypeCapability(CAP_EXTENDEDCAPS, container);

       setCapability(cap);
   }

    public void setFeedPage(boolean value) throws OperationException, InvalidStateException
    {
        // Uses setExtendedCapability, so it works only while the source is enabled (state above
        // 4), unlike the ordinary setters.
        ValueContainerOneValue cont = new ValueContainerOneValue(new ItemTypeInteger(TWTY_BOOL, value ? 1 : 0));

        DataTypeCapability cap = new DataTypeCapability(CAP_FEEDPAGE, cont);

        setExtendedCapability(cap);
    }

    public void setRewindPage(boolean value) throws OperationException, InvalidStateException
    {
        // Also sent through setExtendedCapability, so the source must be enabled.
        ValueContainerOneValue cont = new ValueContainerOneValue(new ItemTypeInteger(TWTY_BOOL, value ? 1 : 0));

        DataTypeCapability cap = new DataTypeCapability(CAP_REWINDPAGE, cont);

        setExtendedCapability(cap);
    }

    public void setClearPage(boolean value) throws OperationException, InvalidStateException
    {
        // Same enabled-state rule as the other page commands.
        ValueContainerOneValue cont = new ValueContainerOneValue(new ItemTypeInteger(TWTY_BOOL, value ? 1 : 0));

        DataTypeCapability cap = new DataTypeCapability(CAP_CLEARPAGE, cont);

        setExtendedCapability(cap);
    }

   /*
     * Compression methods
     */
    public int[] getSupportedCompression() throws OperationException, InvalidStateException
    {
        // Reads ICAP_COMPRESSION with MSG_GET and lists the offered codes; the enumeration branch
        // reads the public numItems field rather than getNumItems(). Returns null on a non-success
        // reply.
        int[] compression = null;

        ValueContainerDontCare container = new ValueContainerDontCare();
        DataTypeCapability cap = new DataTypeCapability(ICAP_COMPRESSION, container);

        OperationResult res = getCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_UINT16)
                    {
                        compression = new int[1];
                        compression[0] = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetCompression");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_UINT16)
                    {
                        compression = new int[(int) enumvalcont.numItems];
                        for (int i = 0; i < enumvalcont.numItems; i++)
                         {
                            compression[i] = (int) ((ItemTypeInteger) enumvalcont.getItemAtIndex(i)).getValue();
                         }
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetCompression");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetCompression");
            }
        }
        return compression;
    }

    public int getCurrentCompression() throws OperationException, InvalidStateException
    {
        // Reads ICAP_COMPRESSION with MSG_GETCURRENT; returns -1 when the reply is not
        // TWRC_SUCCESS.
        int compression = -1;

        ValueContainerDontCare container = new ValueContainerDontCare();
        
        DataTypeCapability cap = new DataTypeCapability(ICAP_COMPRESSION, container);
        OperationResult res = getCurrentCapability(cap);

        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_UINT16)
                    {
                        compression = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetCompression");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_UINT16)
                    {
                        compression = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetCompression");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetCompression");
            }
        }
        return compression;
    }

    public int getDefaultCompression() throws OperationException, InvalidStateException
    {
        // Reads ICAP_COMPRESSION with MSG_GETDEFAULT; an enumeration reply gives the item at its
        // default index, and -1 comes back on a non-success reply.
        int compression = -1;
        ValueContainerDontCare container = new ValueContainerDontCare();
        
        DataTypeCapability cap = new DataTypeCapability(ICAP_COMPRESSION, container);
        OperationResult res = getDefaultCapability(cap);
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_UINT16)
                    {
                        compression = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for GetCompression");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_UINT16)
                    {
                        compression = (int) ((ItemTypeInteger) enumvalcont.getDefault()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for GetCompression");
                    }
                    break;
                default:
                    throw new OperationException("Invalid ContainerType " + cap.containerType + " for GetCompression");
            }
        }
        return compression;
    }

    public void setCompression(int value) throws OperationException, InvalidStateException
    {
        // Accepts compression codes from TWCP_NONE through 12 inclusive; others throw before
        // anything is sent. State 4 only.
        if ((value >= TWCP_NONE) && (value <= 12))
        {
            ValueContainerOneValue cont = new ValueContainerOneValue(new ItemTypeInteger(TWTY_UINT16, value));
            DataTypeCapability cap = new DataTypeCapability(ICAP_COMPRESSION, cont);
            setCapability(cap);
        }
        else
        {
            throw new OperationException("Invalid value for Compression = " + value);
        }
    }

    public void setCompression(int values[], int currentIndex, int defaultIndex) throws OperationException, InvalidStateException
    {
        // Every value is range-checked before the enumeration is built, so one bad code means
        // nothing is sent; indexes are passed through unchecked.
        int length = values.length;
        ItemTypeInteger[] itemTypes = new ItemTypeInteger[length];
        for (int i = 0; i < length; i++)
        {
            if ((values[i] < TWCP_NONE) || (values[i] > 12))
            {
                throw new OperationException("Invalid value for Compression = " + values[i]);
            }       
            
            itemTypes[i] = new ItemTypeInteger(TWTY_UINT16, values[i]);
        }
        ValueContainerEnumValue cont = new ValueContainerEnumValue(TWTY_UINT16, values.length, currentIndex, defaultIndex, itemTypes);
        DataTypeCapability cap = new DataTypeCapability(ICAP_COMPRESSION, cont);
        setCapability(cap);
    }

    /*
     * Logic to keep track of pending images
     */
    private int pendingImages = 0;

    /**
     * Reads the local counter only, last written from an endXfer result, by enableSource or by
     * disableSource; it does not ask the source.
     */
    public boolean hasPendingImages()
    {
        return (pendingImages != 0);
    }
    
    private void setPendingImages(int pendingImages)
    {
        this.pendingImages = pendingImages;
    }

    /*
     * Methods to access Custom Data for a TWAIN Source
     */
    public byte[] getCustomDsData() throws OperationException, InvalidStateException
    {
        // Starts with an empty array so a non-success reply returns length 0 rather than null. The
        // operation is sent through doOperation directly, without a state check in this method.
        byte[] data = new byte[0];

        DataTypeByteArray arrayType = new DataTypeByteArray();
        OperationResult result = Controller.doOperation(1, DAT_CUSTOMDSDATA, MSG_GET, arrayType);
        
        if (result.getResultCode() == TWRC_SUCCESS)
        {
            data = arrayType.array;            
        }

        return data;
    }

    public void setCustomDsData(byte[] data) throws OperationException, InvalidStateException
    {
        // Null or empty data returns at once without contacting the source; otherwise the caller's
        // array is handed to the controller as is.
        if ((data == null) || (data.length==0))
        {
            return;
        }

        DataTypeByteArray arrayType = new DataTypeByteArray();
        arrayType.array = data;

        OperationResult result = Controller.doOperation(1, DAT_CUSTOMDSDATA, MSG_SET, arrayType);

        if (result.getResultCode() == TWRC_SUCCESS)
        {
            data = arrayType.array;
        }

    }

    public void setIndicators(boolean value) throws OperationException, InvalidStateException
    {
        // Sends TRUE or FALSE on CAP_INDICATORS as a TWTY_BOOL one-value; state 4 only.
        int temp = (value) ? TRUE : FALSE;

        ValueContainer container = new ValueContainerOneValue(new ItemTypeInteger(TWTY_BOOL, temp));

        DataTypeCapability cap = new DataTypeCapability(CAP_INDICATORS, container);

        setCapability(cap);
    }

    public int[] getSupportedPrinters() throws InvalidStateException, OperationException
    {
        // Reads CAP_PRINTER with MSG_GET and lists the offered codes: one element for a one-value,
        // one per item for an enumeration, null on a non-success reply.
        int[] printers = null;
        ValueContainer container = new ValueContainerDontCare();
        
        DataTypeCapability cap = new DataTypeCapability(CAP_PRINTER, container);
        OperationResult res = getCapability(cap);

        if (res.getResultCode() == TWRC_SUCCESS)
        {
			switch (cap.containerType)
			{
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_UINT16)
                    {
            			printers = new int[1];
                        printers[0] = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for getSupportedPrinters");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_UINT16)
                    {
                        printers = new int[(int) enumvalcont.getNumItems()];
                        for (int i = 0; i < enumvalcont.getNumItems(); i++)
                        {
            				printers[i] = (int) ((ItemTypeInteger) enumvalcont.getItemAtIndex(i)).getValue();
                        }
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for getSupportedPrinters");
                    }
                    break;
				default:
					throw new OperationException("Invalid ContainerType " + cap.containerType + " for getSupportedPrinters");
			}
		}
		
		return printers;
	}

	public int getCurrentPrinter() throws InvalidStateException, OperationException
	{
		// Reads CAP_PRINTER with MSG_GETCURRENT; one-value item or enumeration current item, 0 on
		// a non-success reply.
		int printer = 0;
		
		ValueContainer container = new ValueContainerDontCare();
        
        DataTypeCapability cap = new DataTypeCapability(CAP_PRINTER, container);
        OperationResult res = getCurrentCapability(cap);
        
        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == TWTY_UINT16)
                    {
                		printer = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType" + onevaluecont.getItemType() + "for getCurrentPrinter");
                    }
                    break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_UINT16)
                    {
                		printer = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for getCurrentPrinter");
                    }
                    break;
	            default:
	                throw new OperationException("Invalid ContainerType " + cap.containerType + " for getCurrentPrinter");
            }
        }
        
        return printer;
	}

	public void setPrinter(int printer) throws InvalidStateException, OperationException
	{
		// Sends the code as a UINT16 one-value on CAP_PRINTER; state 4 only.
		ItemTypeInteger intItemType = new ItemTypeInteger(TWTY_UINT16, printer);
        ValueContainerOneValue cont = new ValueContainerOneValue(intItemType);
        
        DataTypeCapability cap = new DataTypeCapability(CAP_PRINTER, cont);
        
        setCapability(cap);
	}

	public int getPrinterIndex() throws OperationException, InvalidStateException
	{
		// Reads capability 4136 with MSG_GETCURRENT; only a UINT32 one-value is accepted, narrowed
		// to int. setPrinterIndex writes the same id. Returns 0 on a non-success reply.
		int printerIndex = 0;
		
		DataTypeCapability cap = new DataTypeCapability(4136, new ValueContainerDontCare());
		OperationResult res = getCurrentCapability(cap);
		
		if (res.getResultCode() == TWRC_SUCCESS)
        {
			switch (cap.containerType)
			{
				case TWON_ONEVALUE:
					ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
					if (onevaluecont.getItemType() == TWTY_UINT32)
					{
						printerIndex = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
					}
					else
					{
						throw new OperationException("Invalid ItemType " + onevaluecont.getItemType() + " for getPrinterIndex");
					}
					break;
				default:
					throw new OperationException("Invalid container type " + cap.containerType + " for getPrinterIndex");
			}
		}
		
		return printerIndex;
	}

	public int getPrinterMode() throws OperationException, InvalidStateException
	{
		// Reads capability 4137 with MSG_GET, the same id setPrinterMode writes; accepts a UINT16
		// one-value or enumeration and returns 0 on a non-success reply.
		int printerMode = 0;
		
		DataTypeCapability cap = new DataTypeCapability(4137, new ValueContainerDontCare());
		OperationResult res = getCapability(cap);
		
		if (res.getResultCode() == TWRC_SUCCESS)
        {
			switch (cap.containerType)
			{
				case TWON_ONEVALUE:
					ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
					if (onevaluecont.getItemType() == TWTY_UINT16)
					{
						printerMode = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
					}
					else
					{
						throw new OperationException("Invalid ItemType " + onevaluecont.getItemType() + " for getPrinterMode");
					}
					break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_UINT16)
                    {
                        printerMode = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for getPrinterMode");
                    }
                    break;
				default:
					throw new OperationException("Invalid container type " + cap.containerType + " for getPrinterMode");
			}
		}
		
		return printerMode;
	}

	public String[] getPrinterString() throws OperationException, InvalidStateException
	{
		// Reads capability 4138 with MSG_GET; a TWTY_STR255 one-value gives a one-element array
		// and an enumeration gives one string per item in order. Null on a non-success reply.
		String[] printerString = null;
		
		DataTypeCapability cap = new DataTypeCapability(4138, new ValueContainerDontCare());
		OperationResult res = getCapability(cap);
		
		if (res.getResultCode() == TWRC_SUCCESS)
        {
			switch (cap.containerType)
			{
				case TWON_ONEVALUE:
					ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
					if (onevaluecont.getItemType() == TWTY_STR255)
					{
                        printerString = new String[1];
                        printerString[0] = ((ItemTypeString) onevaluecont.getItem()).value;
					}
					else
					{
						throw new OperationException("Invalid ItemType " + onevaluecont.getItemType() + " for getPrinterString");
					}
					break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_STR255)
                    {
                        int numItems = (int) enumvalcont.getNumItems();

                        printerString = new String[numItems];

                        for (int idx = 0; idx < numItems; idx++)
                        {
                            printerString[idx] = ((ItemTypeString) enumvalcont.getItemAtIndex(idx)).getValue();
                        }
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for getPrinterString");
                    }
                    break;
				default:
					throw new OperationException("Invalid container type " + cap.containerType + " for getPrinterString");
			}
		}
		
		return printerString;
	}

	public String getPrinterSuffix() throws OperationException, InvalidStateException
	{
		// Reads capability 4139 with MSG_GET as a single TWTY_STR255 one-value; null on a
		// non-success reply.
		String printerSuffix = null;
		
		DataTypeCapability cap = new DataTypeCapability(4139, new ValueContainerDontCare());
		OperationResult res = getCapability(cap);
		
		if (res.getResultCode() == TWRC_SUCCESS)
        {
			switch (cap.containerType)
			{
				case TWON_ONEVALUE:
					ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
					if (onevaluecont.getItemType() == TWTY_STR255)
					{
						printerSuffix = ((ItemTypeString) onevaluecont.getItem()).value;
					}
					else
					{
						throw new OperationException("Invalid ItemType " + onevaluecont.getItemType() + " for getPrinterSuffix");
					}
					break;
				default:
					throw new OperationException("Invalid container type " + cap.containerType + " for getPrinterSuffix");
			}
		}
		
		return printerSuffix;
	}
	
	public void setPrinterIndex(int printerIndex) throws InvalidStateException, OperationException 
	{
		// Sends the index as a UINT32 one-value on capability 4136; state 4 only.
		ItemTypeInteger intItemType = new ItemTypeInteger(TWTY_UINT32, printerIndex);
        ValueContainerOneValue container = new ValueContainerOneValue(intItemType);
        
        DataTypeCapability cap = new DataTypeCapability(4136, container);
        
        setCapability(cap);
	}

	public void setPrinterMode(int printerMode) throws InvalidStateException, OperationException
	{
		// Sends the mode as a UINT16 one-value on capability 4137; state 4 only.
		ItemTypeInteger intItemType = new ItemTypeInteger(TWTY_UINT16, printerMode);
        ValueContainerOneValue container = new ValueContainerOneValue(intItemType);
        
        DataTypeCapability cap = new DataTypeCapability(4137, container);
        
        setCapability(cap);
	}

	public void setPrinterString(String printerString) throws InvalidStateException, OperationException
	{
        // Wraps the single string in an array so both overloads share one code path; a one-element
        // array is then sent as a one-value.
        setPrinterString(new String[] { printerString });
	}

    public void setPrinterString(String[] printerString) throws InvalidStateException, OperationException
    {
        // A single string is sent as a one-value; any other length, including 0, becomes an
        // enumeration whose current and default index are both 0. State 4 only.
        int length = printerString.length;

        DataTypeCapability cap = null;
        if (length == 1)
        {
            ItemTypeString stringItemType = new ItemTypeString(TWTY_STR255, printerString[0]);
            ValueContainerOneValue container = new ValueContainerOneValue(stringItemType);

            cap = new DataTypeCapability(4138, container);
        }
        else
        {
            ItemTypeString[] itemTypes = new ItemTypeString[length];
            for (int i = 0; i < length; i++)
            {
                itemTypes[i] = new ItemTypeString(TWTY_STR255, printerString[i]);
            }

            ValueContainerEnumValue cont = new ValueContainerEnumValue(TWTY_STR255, length, 0, 0, itemTypes);

            cap = new DataTypeCapability(4138, cont);
        }

        setCapability(cap);
    }

	public void setPrinterSuffix(String printerSuffix) throws InvalidStateException, OperationException
	{
		// Sends the suffix as a TWTY_STR255 one-value on capability 4139; state 4 only.
		ItemTypeString stringItemType = new ItemTypeString(TWTY_STR255, printerSuffix);
        ValueContainerOneValue container = new ValueContainerOneValue(stringItemType);
        
        DataTypeCapability cap = new DataTypeCapability(4139, container);
        
        setCapability(cap);
	}

	public boolean getBooleanCapabiliity(int capabilityID) throws OperationException, InvalidStateException
	{
		// Generic boolean reader used by isPrinterEnabled, the detection checks and
		// isExtImageInfoAvailable. It sends MSG_GETCURRENT for the given id, accepts a TWTY_BOOL
		// one-value or enumeration current item, and treats anything other than FALSE as true. A
		// non-success reply gives false.
		boolean booleanValue = false;
		
		DataTypeCapability cap = new DataTypeCapability(capabilityID, new ValueContainerDontCare());
		OperationResult res = getCurrentCapability(cap);

		if (res.getResultCode() == TWRC_SUCCESS)
        {
			switch (cap.containerType)
			{
				case TWON_ONEVALUE:
					ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
					if (onevaluecont.getItemType() == TWTY_BOOL)
					{
						int temp = (int) ((ItemTypeInteger) onevaluecont.getItem()).value;
						booleanValue = (temp != FALSE);
					}
					else
					{
						throw new OperationException("Invalid ItemType " + onevaluecont.getItemType() + " for capability " + capabilityID);
					}
					break;
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == TWTY_BOOL)
                    {
                        int temp = (int) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                        booleanValue = (temp != FALSE);
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for capability" + capabilityID);
                    }
                    break;
				default:
					throw new OperationException("Invalid container type " + cap.containerType + " for capability" + capabilityID);
			}
		}
		
		return booleanValue;
	}
	
	public boolean isPrinterEnabled() throws OperationException, InvalidStateException
	{
		// Boolean read of capability 4135 through the generic current-value reader.
		return (getBooleanCapabiliity(4135));
	}
	
	public boolean isExtImageInfoAvailable() throws OperationException, InvalidStateException
	{
		// An unsupported report counts as false here, so callers get a plain boolean; other
		// exceptions still propagate.
		boolean available = false;
		
		// Determine if capability is supported.
		try
		{
            available = getBooleanCapabiliity(ICAP_EXTIMAGEINFO);
		}
		catch (CapabilityExceptionCapUnsupported ex)
		{
			available = false;
		}
		
		return available;
	}
	
	public DataTypeExtImageInfo getExtImageInfo(DataTypeExtImageInfo eei) throws InvalidStateException, OperationException
	{
		// The controller fills each DataTypeInfo inside eei in place and the same object is
		// returned; the internal readers below depend on this, reading the DataTypeInfo objects
		// they created after this call.
		Controller.sendExtImageInfoMsg(eei);
		return eei;
	}

	public int[] getSupportedExtImageInfo() throws OperationException, InvalidStateException
	{
		int caps[] = null;
		
		DataTypeCapability cap = new DataTypeCapability(ICAP_SUPPORTEDEXTIMAGEINFO, new ValueContainerDontCare());
		OperationResult res = getCapability(cap);

		if (res.getResultCode() == TWRC_SUCCESS)
		{
			switch (cap.containerType)
			{
				case TWON_ARRAY:
					ValueContainerArray arraycont = (ValueContainerArray) cap.container;
					if (arraycont.getItemType() == TWTY_UINT16)
					{
						long count = arraycont.getNumItems();
						caps = new int[(int) count];
						for (int i = 0; i < count; i++)
						{
							caps[i] = (int) ((ItemTypeInteger) arraycont.getItemAtIndex(i)).value;
						}
					}
					else
					{
						throw new OperationException("Invalid ItemType " + arraycont.getItemType() + " for ICAP_SUPPORTEDEXTIMAGEINFO");
					}
					break;
		
				default:
					throw new OperationException("Invalid container type " + cap.containerType + " for ICAP_SUPPORTEDEXTIMAGEINFO");
			}
		}
		
		return caps;
	}

    /**
     * Printed strings of the latest page; null after prepareForAcquire until postAcquire fills it,
     * and also when the source reports none.
     */
    private String[] printedStrings = null;

    /**
     * Writes the field directly through the inner call and returns the field; when the info is
     * unsupported or malformed the field keeps its current value, which is null right after
     * prepareForAcquire. postAcquire then stores the returned value into the same field again.
     */
    private String[] internalGetPrintedStringsIU() throws InvalidStateException, OperationException
    {
        String[] printedString = null;
        try
        {
            printedStrings = internalGetPrintedStrings();
        }
        catch (InfoNotSupportedException | BadProtocolException ex)
        {
            // info not available
        }
        return (printedStrings);
    }

    /**
     * Requests info id 4627 on its own and throws InfoNotSupportedException if the source cannot
     * report it. The string count is the number of items in the reply; zero items return null, not
     * an empty array. A non-string item leaves a null entry, so three items whose second is not a
     * string give {s0, null, s2}.
     */
    private String[] internalGetPrintedStrings() throws InvalidStateException, OperationException, InfoNotSupportedException
    {
        String[] printedStrings = null;

        // Printed strings
        DataTypeInfo info = new DataTypeInfo(4627);

        DataTypeExtImageInfo eii = new DataTypeExtImageInfo(new DataTypeInfo[]{info});
        getExtImageInfo(eii);

        if (info.getReturnCode() == TWRC_INFONOTSUPPORTED)
        {
            throw new InfoNotSupportedException(info);
        }

        // Number of printed strings found on the image
        int numStrings = info.getNumItems();
        if (numStrings > 0)
        {
            printedStrings = new String[numStrings];
            for (int idx = 0; idx < numStrings; idx++)
            {
                ItemType item = info.getItems()[idx];
                if (item instanceof ItemTypeString)
                {
                    printedStrings[idx] = ((ItemTypeString)item).getValue();
                }
            }
        }
        return (printedStrings);
    }
    
    /**
     * Returns the array itself, not a copy; null before any acquisition, when postAcquire was
     * skipped, or when no strings were reported.
     */
    public String[] getPrintedStrings()
    {
        return (printedStrings);
    }
    
	/**
	 * true is sent as 1 and false as 0 in a TWTY_BOOL one-value for any capability id; state 4
	 * only.
	 */
	public void setBooleanCapabiity(int capability, boolean value) throws OperationException, InvalidStateException
	{
		ValueContainer container = new ValueContainerOneValue(new ItemTypeInteger(TWTY_BOOL, value ? 1 : 0));
        
        DataTypeCapability cap = new DataTypeCapability(capability, container);
        
        setCapability(cap);
	}
	
	/**
	 * Shared body of the typed integer setters: the value travels as a long inside an
	 * ItemTypeInteger tagged with intType, sent as a one-value in state 4.
	 */
	private void setAnyIntCapability(int intType, int capability, long value) throws InvalidStateException, OperationException
    {
        ItemTypeInteger intItemType = new ItemTypeInteger(intType, value);
        ValueContainerOneValue container = new ValueContainerOneValue(intItemType);
        
        DataTypeCapability cap = new DataTypeCapability(capability, container);
        
        setCapability(cap);
    }
    
    /**
     * Shared body of the typed integer getters: reads the current value with MSG_GETCURRENT and
     * requires the reported item type to equal intType exactly. A source that answers UINT16 for a
     * capability asked for as UINT32 therefore raises OperationException. Returns 0 on a
     * non-success reply.
     */
    private long getAnyIntCapabiliity(int intType, int capabilityID) throws OperationException, InvalidStateException
    {
        long longValue = 0;
        
        DataTypeCapability cap = new DataTypeCapability(capabilityID, new ValueContainerDontCare());
        OperationResult res = getCurrentCapability(cap);

        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ENUMERATION:
                    ValueContainerEnumValue enumvalcont = (ValueContainerEnumValue) cap.container;
                    if (enumvalcont.getItemType() == intType)
                    {
                    	longValue = (long) ((ItemTypeInteger) enumvalcont.getCurrent()).getValue();
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + enumvalcont.getItemType() + " for capability" + capabilityID);
                    }
                    break;
                case TWON_ONEVALUE:
                    ValueContainerOneValue onevaluecont = (ValueContainerOneValue) cap.container;
                    if (onevaluecont.getItemType() == intType)
                    {
                    	longValue = (long) ((ItemTypeInteger) onevaluecont.getItem()).value;
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + onevaluecont.getItemType() + " for capability " + capabilityID);
                    }
                    break;
				default:
					throw new OperationException("Invalid container type " + cap.containerType + " for capability" + capabilityID);
            }
        }

        return longValue;
    }
	
	/**
	 * The short is widened to long before sending; UINT8 values 0 to 255 fit a short without loss.
	 */
	public void setUInt8Capability(int capability, short value) throws InvalidStateException, OperationException
    {
        setAnyIntCapability(TWTY_UINT8, capability, (long) value);
    }
    
    /**
     * The long result is narrowed to short, which holds every UINT8 value.
     */
    public short getUInt8Capabiliity(int capabilityID) throws OperationException, InvalidStateException
    {
        return ((short) getAnyIntCapabiliity(TWTY_UINT8, capabilityID));
    }
    
    /**
     * UINT16 values are carried in an int, which covers 0 to 65535.
     */
    public void setUInt16Capability(int capability, int value) throws InvalidStateException, OperationException
    {
        setAnyIntCapability(TWTY_UINT16, capability, (long) value);
    }
    
    /**
     * Narrowing to int keeps every UINT16 value intact.
     */
    public int getUInt16Capabiliity(int capabilityID) throws OperationException, InvalidStateException
    {
        return ((int) getAnyIntCapabiliity(TWTY_UINT16, capabilityID));
    }
    
    /**
     * UINT32 needs a long on the Java side because values above 2147483647 do not fit an int.
     */
    public void setUInt32Capability(int capability, long value) throws InvalidStateException, OperationException
    {
        setAnyIntCapability(TWTY_UINT32, capability, value);
    }
    
    /**
     * Returned as the long the generic reader produced, with no narrowing.
     */
    public long getUInt32Capabiliity(int capabilityID) throws OperationException, InvalidStateException
    {
        return (getAnyIntCapabiliity(TWTY_UINT32, capabilityID));
    }
    
    /**
     * The signed byte is widened to long, keeping its sign.
     */
    public void setInt8Capability(int capability, byte value) throws InvalidStateException, OperationException
    {
        setAnyIntCapability(TWTY_INT8, capability, (long) value);
    }
    
    /**
     * Narrowed to byte; a value outside -128..127 would wrap, for example 300 becomes 44.
     */
    public byte getInt8Capabiliity(int capabilityID) throws OperationException, InvalidStateException
    {
        return ((byte) getAnyIntCapabiliity(TWTY_INT8, capabilityID));
    }
    
    /**
     * The short is widened to long with its sign preserved.
     */
    public void setInt16Capability(int capability, short value) throws InvalidStateException, OperationException
    {
        setAnyIntCapability(TWTY_INT16, capability, (long) value);
    }
    
    /**
     * Narrowed to short, which holds the whole INT16 range.
     */
    public short getInt16Capabiliity(int capabilityID) throws OperationException, InvalidStateException
    {
        return ((short) getAnyIntCapabiliity(TWTY_INT16, capabilityID));
    }
    
    /**
     * The int is widened to long with its sign preserved.
     */
    public void setInt32Capability(int capability, int value) throws InvalidStateException, OperationException
    {
        setAnyIntCapability(TWTY_INT32, capability, (long) value);
    }
    
    /**
     * Narrowed to int, which holds the whole INT32 range.
     */
    public int getInt32Capabiliity(int capabilityID) throws OperationException, InvalidStateException
    {
        return ((int) getAnyIntCapabiliity(TWTY_INT32, capabilityID));
    }
    
    /**
     * Reads any capability id with MSG_GET and accepts only an array container whose items are
     * TWTY_INT8; each value is narrowed to byte. Returns null on a non-success reply.
     */
    public byte[] getInt8Array(int capability) throws OperationException, InvalidStateException
    {
        byte[] intArray = null;
        
        DataTypeCapability cap = new DataTypeCapability(capability, new ValueContainerDontCare());
        OperationResult res = getCapability(cap);

        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ARRAY:
                    ValueContainerArray arraycont = (ValueContainerArray) cap.container;
                    if (arraycont.getItemType() == TWTY_INT8)
                    {
						long count = arraycont.getNumItems();
						intArray = new byte[(int) count];
						for (int i = 0; i < count; i++)
						{
							intArray[i] = (byte) ((ItemTypeInteger) arraycont.getItemAtIndex(i)).value;
						}
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + arraycont.getItemType() + " for capability ID " + capability);
                    }
                    break;
				default:
					throw new OperationException("Invalid container type " + cap.containerType + " for capability ID " + capability);
            }
        }

        return intArray;
    }
    
    /**
     * INT16 array through the shared short reader; the item type must match exactly.
     */
    public short[] getInt16Array(int capability) throws OperationException, InvalidStateException
    {
        return (getShortIntArray(capability, TWTY_INT16));
    }
    
    /**
     * UINT8 values are returned in a short array so 0 to 255 stay positive.
     */
    public short[] getUInt8Array(int capability) throws OperationException, InvalidStateException
    {
        return (getShortIntArray(capability, TWTY_UINT8));
    }
    
    /**
     * Shared array reader for the short-sized types: MSG_GET, array container only, exact
     * item-type match, each value narrowed to short. Null on a non-success reply.
     */
    private short[] getShortIntArray(int capability, int itemType) throws OperationException, InvalidStateException
    {
        short[] shortArray = null;
        
        DataTypeCapability cap = new DataTypeCapability(capability, new ValueContainerDontCare());
        OperationResult res = getCapability(cap);

        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ARRAY:
                    ValueContainerArray arraycont = (ValueContainerArray) cap.container;
                    if (arraycont.getItemType() == itemType)
                    {
						long count = arraycont.getNumItems();
						shortArray = new short[(int) count];
						for (int i = 0; i < count; i++)
						{
							shortArray[i] = (short) ((ItemTypeInteger) arraycont.getItemAtIndex(i)).value;
						}
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + arraycont.getItemType() + " for capability ID " + capability);
                    }
                    break;
				default:
					throw new OperationException("Invalid container type " + cap.containerType + " for capability ID " + capability);
            }
        }

        return shortArray;
    }
    
    /**
     * INT32 array through the shared int reader with an exact item-type check.
     */
    public int[] getInt32Array(int capability) throws OperationException, InvalidStateException
    {
        return (getIntArray(capability, TWTY_INT32));
    }
    
    /**
     * UINT16 values are returned in an int array so 0 to 65535 stay positive; used for barcode and
     * patch-code priorities and types.
     */
    public int[] getUInt16Array(int capability) throws OperationException, InvalidStateException
    {
        return (getIntArray(capability, TWTY_UINT16));
    }
    
    /**
     * Shared array reader for the int-sized types: MSG_GET, array container only, exact item-type
     * match, each value narrowed to int. Null on a non-success reply.
     */
    private int[] getIntArray(int capability, int itemType) throws OperationException, InvalidStateException
    {
        int[] intArray = null;
        
        DataTypeCapability cap = new DataTypeCapability(capability, new ValueContainerDontCare());
        OperationResult res = getCapability(cap);

        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ARRAY:
                    ValueContainerArray arraycont = (ValueContainerArray) cap.container;
                    if (arraycont.getItemType() == itemType)
                    {
						long count = arraycont.getNumItems();
						intArray = new int[(int) count];
						for (int i = 0; i < count; i++)
						{
							intArray[i] = (int) ((ItemTypeInteger) arraycont.getItemAtIndex(i)).value;
						}
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + arraycont.getItemType() + " for capability ID " + capability);
                    }
                    break;
				default:
					throw new OperationException("Invalid container type " + cap.containerType + " for capability ID " + capability);
            }
        }

        return intArray;
    }
    
	/**
	 * UINT32 array read into longs with no narrowing, so values above 2147483647 stay positive.
	 * Null on a non-success reply.
	 */
	public long[] getUInt32Array(int capability) throws OperationException, InvalidStateException
    {
        long[] longArray = null;
        
        DataTypeCapability cap = new DataTypeCapability(capability, new ValueContainerDontCare());
        OperationResult res = getCapability(cap);

        if (res.getResultCode() == TWRC_SUCCESS)
        {
            switch (cap.containerType)
            {
                case TWON_ARRAY:
                    ValueContainerArray arraycont = (ValueContainerArray) cap.container;
                    if (arraycont.getItemType() == TWTY_UINT32)
                    {
						long count = arraycont.getNumItems();
						longArray = new long[(int) count];
						for (int i = 0; i < count; i++)
						{
							longArray[i] = ((ItemTypeInteger) arraycont.getItemAtIndex(i)).value;
						}
                    }
                    else
                    {
                        throw new OperationException("Invalid ItemType " + arraycont.getItemType() + " for capability ID " + capability);
                    }
                    break;
				default:
					throw new OperationException("Invalid container type " + cap.containerType + " for capability ID " + capability);
            }
        }

        return longArray;
    }
    
    /**
     * Each byte is wrapped as a TWTY_INT8 item and all are sent as one array container; state 4
     * only.
     */
    public void setInt8Array(byte[] value, int capability) throws OperationException, InvalidStateException
    {
        ItemTypeInteger[] array = new ItemTypeInteger[value.length];

        for (int i = 0; i < value.length; i++)
        {
            array[i] = new ItemTypeInteger(TWTY_INT8, value[i]);
        }

        ValueContainerArray container = new ValueContainerArray(TWTY_INT8, value.length, array);
        DataTypeCapability cap = new DataTypeCapability(capability, container);
        setCapability(cap);
    }
    
    /**
     * INT16 array through the shared short writer.
     */
    public void setInt16Array(short[] value, int capability) throws OperationException, InvalidStateException
    {
        setShortIntArray(value, capability, TWTY_INT16);
    }
    
    /**
     * UINT8 values are passed in shorts so callers can express 128 to 255 without sign trouble.
     */
    public void setUInt8Array(short[] value, int capability) throws OperationException, InvalidStateException
    {
        setShortIntArray(value, capability, TWTY_UINT8);
    }
    
    /**
     * Shared writer: each short becomes an item of itemType and the whole set is sent as one array
     * container in state 4.
     */
    private void setShortIntArray(short[] value, int capability, int itemType) throws OperationException, InvalidStateException
    {
        ItemTypeInteger[] array = new ItemTypeInteger[value.length];

        for (int i = 0; i < value.length; i++)
        {
            array[i] = new ItemTypeInteger(itemType, value[i]);
        }

        ValueContainerArray container = new ValueContainerArray(itemType, value.length, array);
        DataTypeCapability cap = new DataTypeCapability(capability, container);
        setCapability(cap);
    }
    
    /**
     * INT32 array through the shared int writer.
     */
    public void setInt32Array(int[] value, int capability) throws OperationException, InvalidStateException
    {
        setIntArray(value, capability, TWTY_INT32);
    }
    
    /**
     * UINT16 array through the shared int writer; used for barcode and patch-code search
     * priorities.
     */
    public void setUInt16Array(int[] value, int capability) throws OperationException, InvalidStateException
    {
        setIntArray(value, capability, TWTY_UINT16);
    }
    
    /**
     * Shared writer: each int becomes an item of itemType, sent as one array container in state 4.
     */
    private void setIntArray(int[] value, int capability, int itemType) throws OperationException, InvalidStateException
    {
        ItemTypeInteger[] array = new ItemTypeInteger[value.length];

        for (int i = 0; i < value.length; i++)
        {
            array[i] = new ItemTypeInteger(itemType, value[i]);
        }

        ValueContainerArray container = new ValueContainerArray(itemType, value.length, array);
        DataTypeCapability cap = new DataTypeCapability(capability, container);
        setCapability(cap);
    }
    
	/**
	 * Each long becomes a UINT32 item; the array container is sent in state 4.
	 */
	public void setUInt32Array(long[] value, int capability) throws OperationException, InvalidStateException
    {
        ItemTypeInteger[] array = new ItemTypeInteger[value.length];

        for (int i = 0; i < value.length; i++)
        {
            array[i] = new ItemTypeInteger(TWTY_UINT32, value[i]);
        }

        ValueContainerArray container = new ValueContainerArray(TWTY_UINT32, value.length, array);
        DataTypeCapability cap = new DataTypeCapability(capability, container);
        setCapability(cap);
    }
    
	/**
	 * postAcquire consults this after each transfer to decide whether barcode info is read; reads
	 * the current value.
	 */
	public boolean isBarcodeDetectionEnabled() throws OperationException, InvalidStateException
    {
        return (getBooleanCapabiliity(ICAP_BARCODEDETECTIONENABLED));
    }

    public void setBarcodeDetectionEnabled(boolean enabled) throws OperationException, InvalidStateException
    {
        // Written through the generic boolean setter, so the source must be in state 4.
        setBooleanCapabiity(ICAP_BARCODEDETECTIONENABLED, enabled);
    }

    /**
     * Read as UINT32 and narrowed to int; a source value of 4294967295 would come back as -1.
     */
    public int getBarcodeMaxRetries() throws OperationException, InvalidStateException
    {
        return ((int) getUInt32Capabiliity(ICAP_BARCODEMAXRETRIES));
    }

    /**
     * The int is widened to long; a negative argument is sent as a negative long.
     */
    public void setBarcodeMaxRetries(int maxRetries) throws InvalidStateException, OperationException
    {
        setUInt32Capability(ICAP_BARCODEMAXRETRIES, maxRetries);
    }

    /**
     * UINT32 read narrowed to int, as for max retries.
     */
    public int getBarcodeMaxSearchPriorities() throws OperationException, InvalidStateException
    {
        return ((int) getUInt32Capabiliity(ICAP_BARCODEMAXSEARCHPRIORITIES));
    }


    /**
     * Widened from int and sent as UINT32 in state 4.
     */
    public void setBarcodeMaxSearchPriorities(int maxSearchPriorities) throws InvalidStateException, OperationException
    {
        setUInt32Capability(ICAP_BARCODEMAXSEARCHPRIORITIES, maxSearchPriorities);
    }

    /**
     * Read as UINT16 through the generic reader, which requires the source to report that exact
     * type.
     */
    public int getBarcodeSearchMode() throws OperationException, InvalidStateException
    {
        return (getUInt16Capabiliity(ICAP_BARCODESEARCHMODE));
    }

    /**
     * Sent as a UINT16 one-value in state 4.
     */
    public void setBarcodeSearchMode(int searchMode) throws InvalidStateException, OperationException
    {
        setUInt16Capability(ICAP_BARCODESEARCHMODE, searchMode);
    }

    /**
     * UINT32 read narrowed to int.
     */
    public int getBarcodeTimeout() throws OperationException, InvalidStateException
    {
        return ((int) getUInt32Capabiliity(ICAP_BARCODETIMEOUT));
    }

    /**
     * Sent as UINT32 in state 4.
     */
    public void setBarcodeTimeout(int timeout) throws InvalidStateException, OperationException
    {
        setUInt32Capability(ICAP_BARCODETIMEOUT, timeout);
    }

    /**
     * Array read that requires an array container of UINT16 items.
     */
    public int[] getBarcodeSearchPriorities() throws OperationException, InvalidStateException
    {
        return (getUInt16Array(ICAP_BARCODESEARCHPRIORITIES));
    }

    /**
     * Sent as a UINT16 array container in state 4.
     */
    public void setBarcodeSearchPriorities(int[] value) throws OperationException, InvalidStateException
    {
        setUInt16Array(value, ICAP_BARCODESEARCHPRIORITIES);
    }

    /**
     * Array read of the barcode types the source can detect; null on a non-success reply.
     */
    public int[] getSupportedBarcodeTypes() throws OperationException, InvalidStateException
    {
        return (getUInt16Array(ICAP_SUPPORTEDBARCODETYPES));
    }

    /**
     * Barcodes of the latest page; null when detection was off or postAcquire was skipped, an
     * empty array when the source could not report them.
     */
    private BarcodeInfo[] barcodeInfo = null;

    /**
     * Turns unsupported or malformed barcode info into an empty array, so one bad field drops all
     * barcode data for the page instead of failing the acquisition.
     */
    private BarcodeInfo[] internalGetBarcodesIU() throws InvalidStateException, OperationException
    {
        BarcodeInfo[] barcodes = new BarcodeInfo[0];

        try
        {
            barcodes = internalGetBarcodes();
        }
        catch (InfoNotSupportedException | BadProtocolException ex)
        {
            // info not available
        }
        return (barcodes);
    }

    /**
     * Reads every barcode field for the current page in one extended-info request and assembles
     * one BarcodeInfo per detected code. Count, text length and text must all be supported or
     * InfoNotSupportedException is thrown; type, position, confidence and rotation are each filled
     * only when the source reports them.
     */
    private BarcodeInfo[] internalGetBarcodes() throws InvalidStateException, OperationException, InfoNotSupportedException
    {
        BarcodeInfo[] barcodeInfos = new BarcodeInfo[0];

        int numBarcodes = 0;

        // Get barcode info
        DataTypeInfo barcodeCountInfo = new DataTypeInfo(4633);
        DataTypeInfo barcodeTypeInfo = new DataTypeInfo(4611);
        DataTypeInfo barcodeTextLengthInfo = new DataTypeInfo(4636);
        DataTypeInfo barcodeTextInfo = new DataTypeInfo(4610);
        DataTypeInfo barcodeXInfo = new DataTypeInfo(4608);
        DataTypeInfo barcodeYInfo = new DataTypeInfo(4609);
        DataTypeInfo barcodeConfidenceInfo = new DataTypeInfo(4634);
        DataTypeInfo barcodeRotationInfo = new DataTypeInfo(4635);
        // All eight infos go out in one request; each object is read afterwards by its own
        // variable, so the order here is not relied on later.
        DataTypeInfo requestedInfos[] =
        {
            barcodeCountInfo,
            barcodeTypeInfo,
            barcodeTextLengthInfo,
            barcodeTextInfo,
            barcodeXInfo,
            barcodeYInfo,
            barcodeConfidenceInfo,
            barcodeRotationInfo};
        DataTypeExtImageInfo eii = new DataTypeExtImageInfo(requestedInfos);
        getExtImageInfo(eii);

        // These three are mandatory; an unsupported report on any of them abandons the whole
        // barcode read.
        if (barcodeCountInfo.getReturnCode() == TWRC_INFONOTSUPPORTED)
        {
            throw new InfoNotSupportedException(barcodeCountInfo);
        }
        if (barcodeTextLengthInfo.getReturnCode() == TWRC_INFONOTSUPPORTED)
        {
            throw new InfoNotSupportedException(barcodeTextLengthInfo);
        }
        if (barcodeTextInfo.getReturnCode() == TWRC_INFONOTSUPPORTED)
        {
            throw new InfoNotSupportedException(barcodeTextInfo);
        }

        // The count is the first item of the count info; if that item is not an integer,
        // numBarcodes stays 0, every loop below is skipped and an empty array is returned.
        if (barcodeCountInfo.getNumItems() > 0)
        {
            ItemType item = barcodeCountInfo.getItems()[0];
            if (item instanceof ItemTypeInteger)
            {
                numBarcodes = (int)((ItemTypeInteger)item).getValue();
                Controller.logFineMessage("Barcodes found: %d", numBarcodes);
                // Empty objects are created up front so each optional block below can fill its
                // field by index.
                barcodeInfos = new BarcodeInfo[numBarcodes];
                for (int idx = 0; idx < numBarcodes; idx++)
                {
                    barcodeInfos[idx] = new BarcodeInfo();
                }
            }
        }

        // Type is optional: skipped when unsupported or when no data is available; a non-integer
        // item leaves that barcode's type unset.
        if ((barcodeTypeInfo.getReturnCode() != TWRC_INFONOTSUPPORTED)
         && (barcodeTypeInfo.getReturnCode() != TWRC_DATANOTAVAILABLE))
        {
            for (int idx = 0; idx < numBarcodes; idx++)
            {
                ItemType item = barcodeTypeInfo.getItems()[idx];
                if (item instanceof ItemTypeInteger)
                {
                    int barcodeType = (int)((ItemTypeInteger)item).getValue();
                    Controller.logFineMessage("Barcode %d type: %d", idx, barcodeType);
                    barcodeInfos[idx].setType(barcodeType);
                }
            }
        }

        // Text is read only when both the lengths and the text have data; otherwise barcodes keep
        // no text.
        if ((barcodeTextLengthInfo.getReturnCode() != TWRC_DATANOTAVAILABLE)
         && ((barcodeTextInfo.getReturnCode() != TWRC_DATANOTAVAILABLE)))
        {
            // The text info holds one handle item; texts for all barcodes are read out of it by
            // position.
            ItemType itemTextInfo = barcodeTextInfo.getItems()[0];
            if (itemTextInfo instanceof ItemTypeHandle)
            {
                String barcodeText;
                int beginIndex = 0;
                int len;

                // All barcode texts are packed into one handle, one after another
                for (int idx = 0; idx < numBarcodes; idx++)
                {
                    // Each barcode's length picks its slice and advances beginIndex. With lengths
                    // {4, 6} the first text spans positions 0 to 4 and the second 4 to 10.
                    len = (int)((ItemTypeInteger)barcodeTextLengthInfo.getItems()[idx]).getValue();
                    Controller.logFineMessage("Barcode %d text length: %d", idx, len);
                    try
                    {
                        barcodeText = ((ItemTypeHandle)itemTextInfo).getAsStringValue(beginIndex, beginIndex+len);
                        Controller.logFineMessage("Barcode %d text: %s", idx, barcodeText);
                        barcodeInfos[idx].setText(barcodeText);
                        beginIndex += len;
                    }
                    catch (UnsupportedEncodingException ex)
                    {
                        // An encoding failure becomes InfoNotSupportedException, which the wrapper
                        // swallows, so all barcodes of this page are discarded, not only this
                        // text.
                        throw new InfoNotSupportedException(barcodeTextInfo, ex.toString());
                    }
                }
            }
        }

        // X position is optional and filled per barcode from integer items only.
        if ((barcodeXInfo.getReturnCode() != TWRC_INFONOTSUPPORTED)
         && (barcodeXInfo.getReturnCode() != TWRC_DATANOTAVAILABLE))
        {
            for (int idx = 0; idx < numBarcodes; idx++)
            {
                ItemType item = barcodeXInfo.getItems()[idx];
                if (item instanceof ItemTypeInteger)
                {
                    int x = (int)((ItemTypeInteger)item).getValue();
                    Controller.logFineMessage("Barcode %d X position: %d", idx, x);
                    barcodeInfos[idx].setX(x);
                }
            }
        }

        // Y position follows the same optional, per-index rule as X.
        if ((barcodeYInfo.getReturnCode() != TWRC_INFONOTSUPPORTED)
         && (barcodeYInfo.getReturnCode() != TWRC_DATANOTAVAILABLE))
        {
            for (int idx = 0; idx < numBarcodes; idx++)
            {
                ItemType item = barcodeYInfo.getItems()[idx];
                if (item instanceof ItemTypeInteger)
                {
                    int y = (int)((ItemTypeInteger)item).getValue();
                    Controller.logFineMessage("Barcode %d Y position: %d", idx, y);
                    barcodeInfos[idx].setY(y);
                }
            }
        }

        // Confidence is optional and read per barcode index.
        if ((barcodeConfidenceInfo.getReturnCode() != TWRC_INFONOTSUPPORTED)
         && (barcodeConfidenceInfo.getReturnCode() != TWRC_DATANOTAVAILABLE))
        {
            for (int idx = 0; idx < numBarcodes; idx++)
            {
                ItemType item = barcodeConfidenceInfo.getItems()[idx];
                if (item instanceof ItemTypeInteger)
                {
                    int confidence = (int)((ItemTypeInteger)item).getValue();
                    Controller.logFineMessage("Barcode %d confidence: %d", idx, confidence);
                    barcodeInfos[idx].setConfidence(confidence);
                }
            }
        }

        // Rotation is optional and read per barcode index.
        if ((barcodeRotationInfo.getReturnCode() != TWRC_INFONOTSUPPORTED)
         && (barcodeRotationInfo.getReturnCode() != TWRC_DATANOTAVAILABLE))
        {
            for (int idx = 0; idx < numBarcodes; idx++)
            {
                ItemType item = barcodeRotationInfo.getItems()[idx];
                if (item instanceof ItemTypeInteger)
                {
                    int rotation = (int)((ItemTypeInteger)item).getValue();
                    Controller.logFineMessage("Barcode %d rotation: %d", idx, rotation);
                    barcodeInfos[idx].setRotation(rotation);
                }
            }
        }

        return (barcodeInfos);
    }

    /**
     * Returns the array itself, not a copy; see the barcodeInfo field for what null and an empty
     * array mean.
     */
    public BarcodeInfo[] getBarcodesDetected()
    {
        return (barcodeInfo);
    }

	/**
	 * postAcquire consults this to decide whether patch codes are read for a page.
	 */
	public boolean isPatchCodeDetectionEnabled() throws OperationException, InvalidStateException
    {
        return (getBooleanCapabiliity(ICAP_PATCHCODEDETECTIONENABLED));
    }

    public void setPatchCodeDetectionEnabled(boolean enabled) throws OperationException, InvalidStateException
    {
        // Written through the generic boolean setter, so state 4 is required.
        setBooleanCapabiity(ICAP_PATCHCODEDETECTIONENABLED, enabled);
    }

    /**
     * UINT32 read narrowed to int.
     */
    public int getPatchCodeMaxRetries() throws OperationException, InvalidStateException
    {
        return ((int) getUInt32Capabiliity(ICAP_PATCHCODEMAXRETRIES));
    }

    /**
     * Widened and sent as UINT32 in state 4.
     */
    public void setPatchCodeMaxRetries(int maxRetries) throws InvalidStateException, OperationException
    {
        setUInt32Capability(ICAP_PATCHCODEMAXRETRIES, maxRetries);
    }

    /**
     * UINT32 read narrowed to int.
     */
    public int getPatchCodeMaxSearchPriorities() throws OperationException, InvalidStateException
    {
        return ((int) getUInt32Capabiliity(ICAP_PATCHCODEMAXSEARCHPRIORITIES));
    }

    /**
     * Widened and sent as UINT32 in state 4.
     */
    public void setPatchCodeMaxSearchPriorities(int maxSearchPriorities) throws InvalidStateException, OperationException
    {
        setUInt32Capability(ICAP_PATCHCODEMAXSEARCHPRIORITIES, maxSearchPriorities);
    }

    /**
     * Read as UINT16; the source must report exactly that item type.
     */
    public int getPatchCodeSearchMode() throws OperationException, InvalidStateException
    {
        return (getUInt16Capabiliity(ICAP_PATCHCODESEARCHMODE));
    }

    /**
     * Sent as a UINT16 one-value in state 4.
     */
    public void setPatchCodeSearchMode(int searchMode) throws InvalidStateException, OperationException
    {
        setUInt16Capability(ICAP_PATCHCODESEARCHMODE, searchMode);
    }

    /**
     * UINT32 read narrowed to int.
     */
    public int getPatchCodeTimeout() throws OperationException, InvalidStateException
    {
        return ((int) getUInt32Capabiliity(ICAP_PATCHCODETIMEOUT));
    }

    /**
     * Widened and sent as UINT32 in state 4.
     */
    public void setPatchCodeTimeout(int timeout) throws InvalidStateException, OperationException
    {
        setUInt32Capability(ICAP_PATCHCODETIMEOUT, timeout);
    }

    /**
     * UINT16 array read; null on a non-success reply.
     */
    public int[] getPatchCodeSearchPriorities() throws OperationException, InvalidStateException
    {
        return (getUInt16Array(ICAP_PATCHCODESEARCHPRIORITIES));
    }

    /**
     * Sent as a UINT16 array container in state 4.
     */
    public void setPatchCodeSearchPriorities(int[] value) throws OperationException, InvalidStateException
    {
        setUInt16Array(value, ICAP_PATCHCODESEARCHPRIORITIES);
    }

    /**
     * UINT16 array of the patch-code types the source can detect.
     */
    public int[] getSupportedPatchCodeTypes() throws OperationException, InvalidStateException
    {
        return (getUInt16Array(ICAP_SUPPORTEDPATCHCODETYPES));
    }

    /**
     * Patch codes of the latest page; null when detection was off or skipped, an empty array when
     * none were found or the info was unavailable.
     */
    private int[] patchCodes = null;

    /**
     * Turns unsupported or malformed patch-code info into an empty array so the acquisition
     * continues.
     */
    private int[] internalGetPatchCodesIU() throws InvalidStateException, OperationException
    {
        int[] patchCodes = new int[0];

        try
        {
            patchCodes = internalGetPatchCodes();
        }
        catch (InfoNotSupportedException | BadProtocolException ex)
        {
            // info not available
        }
        return (patchCodes);
    }

    /**
     * Requests info id 4626 alone and throws InfoNotSupportedException if it is unsupported. One
     * code is taken per reply item; zero items give an empty array, and a non-integer item leaves
     * 0 at its index.
     */
    private int[] internalGetPatchCodes() throws InvalidStateException, OperationException, InfoNotSupportedException
    {
        int[] patchCodes = new int[0];

        // Get patch codes
        DataTypeInfo patchCodeInfo = new DataTypeInfo(4626);
        DataTypeInfo requestedInfos[] =
        {
            patchCodeInfo};
        DataTypeExtImageInfo eii = new DataTypeExtImageInfo(requestedInfos);
        getExtImageInfo(eii);

        if (patchCodeInfo.getReturnCode() == TWRC_INFONOTSUPPORTED)
        {
            throw new InfoNotSupportedException(patchCodeInfo);
        }

        // Number of patch codes found on the image
        int numPatchCodes = patchCodeInfo.getNumItems();
        Controller.logFineMessage("Number of patch codes detected: %d", numPatchCodes);
        if (numPatchCodes > 0)
        {
            patchCodes = new int[numPatchCodes];

            for (int idx = 0; idx < numPatchCodes; idx++)
            {
                ItemType item = patchCodeInfo.getItems()[idx];
                if (item instanceof ItemTypeInteger)
                {
                    int patchCode = (int) ((ItemTypeInteger) item).getValue();
                    patchCodes[idx] = patchCode;
                    Controller.logFineMessage("Found patch code: %d", patchCode);
                }
            }
        }
        return (patchCodes);
    }

    /**
     * Returns the array itself, not a copy; see the patchCodes field for the meaning of null and
     * empty.
     */
    public int[] getPatchCodesDetected()
    {
        return (patchCodes);
    }


	/**
	 * Boolean read of capability 4152; postAcquire uses it to decide whether MICR data is read.
	 */
	public boolean isMicrEnabled() throws OperationException, InvalidStateException
    {
        return (getBooleanCapabiliity(4152));
    }

    public void setMicrEnabled(boolean enabled) throws OperationException, InvalidStateException
    {
        // Writes capability 4152 through the generic boolean setter in state 4.
        setBooleanCapabiity(4152, enabled);
    }

    /**
     * MICR result of the latest page; null when detection was off, skipped, unsupported or no MICR
     * string was found.
     */
    private MicrInfo micrInfo = null;

    /**
     * Unlike the barcode and patch-code wrappers, failure here yields null rather than an empty
     * object.
     */
    private MicrInfo internalGetMicrIU() throws InvalidStateException, OperationException
    {
        MicrInfo micrInfo = null;

        try
        {
            micrInfo = internalGetMicr();
        }
        catch (InfoNotSupportedException | BadProtocolException ex)
        {
            // info not available
        }
        return (micrInfo);
    }

    /**
     * Requests the magnetic type and data infos in one call and requires both to be supported. It
     * walks the type items looking for type 0 and takes the data item at the same index as the
     * MICR string; the result is null when no such pair exists.
     */
    private MicrInfo internalGetMicr() throws InvalidStateException, OperationException, InfoNotSupportedException
    {
        MicrInfo micrInfo = null;

        // Get MICR info
        DataTypeInfo magTypeInfo = new DataTypeInfo(4676);
        DataTypeInfo magDataInfo = new DataTypeInfo(4675);
        DataTypeInfo magDataLengthInfo = new DataTypeInfo(4680);

        DataTypeInfo requestedInfos[] =
        {
            magTypeInfo,
            magDataInfo,
            magDataLengthInfo};
        DataTypeExtImageInfo eii = new DataTypeExtImageInfo(requestedInfos);
        getExtImageInfo(eii);

        if (magTypeInfo.getReturnCode() == TWRC_INFONOTSUPPORTED)
        {
            throw new InfoNotSupportedException(magTypeInfo);
        }

        if (magDataInfo.getReturnCode() == TWRC_INFONOTSUPPORTED)
        {
            throw new InfoNotSupportedException(magDataInfo);
        }

        // Type and data lists are matched by index, so the loop bound is the number of type items.
        int numMagTypeInfos = magTypeInfo.getNumItems();
        Controller.logFineMessage("Number of magnetic types found: %d", numMagTypeInfos);
        for (int idx = 0; idx < numMagTypeInfos; idx++)
        {
            ItemType item = magTypeInfo.getItems()[idx];
            if (item instanceof ItemTypeInteger)
            {
                int magType = (int) ((ItemTypeInteger) item).getValue();
                // magnetic type 0 is MICR
                if (magType == 0)
                {
                    int numMagDataInfos = magDataInfo.getNumItems();
                    Controller.logFineMessage("Number of magnetic data infos found: %d", numMagDataInfos);
                    // The data list must have an entry at the same index as the matching type;
                    // otherwise the search continues with the next type item.
                    if (numMagDataInfos > idx)
                    {
                        ItemType dataItem = magDataInfo.getItems()[idx];
                        if (dataItem instanceof ItemTypeString)
                        {
                            micrInfo = new MicrInfo();
                            micrInfo.setString(((ItemTypeString) dataItem).value);
                            Controller.logFineMessage("MICR string found: %s", micrInfo.getString());
                        }
                        // The loop stops at the first type-0 entry that has data, even when that
                        // data item is not a string, in which case micrInfo stays null.
                        break;
                    }
                }
            }
        }
        return (micrInfo);
    }

    /**
     * Returns the stored object itself; null unless the latest acquisition found a MICR string.
     */
    public MicrInfo getMicrDetected()
    {
        return (micrInfo);
    }
}
