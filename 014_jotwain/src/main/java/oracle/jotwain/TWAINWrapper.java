/*
 * Bridges Java to a native library that calls the TWAIN source manager. Native methods load the
 * library, find the entry point, manage windows and an event loop, and perform calls. The two Java
 * methods, TWAINOperation and getBufferedMemoryImage, call the native side and turn its return
 * code into an OperationResult; on failure they make a second native call through
 * GetStatusOfTWAINOp to read a condition code before throwing. Every native call is passed the
 * Controller's current log flag and log file.
 */
package oracle.jotwain;

/**
 * Windows Wrapper to get functionalities of TWAIN SDK.
 */

class TWAINWrapper implements Constant
{
	/** 
	 * The library exists in two states: loaded and unloaded.
	 * The state of this instance is maintained via this flag.
	 */
	static boolean libloaded = false;

	/**
	 * Runs once when the class is first used, so the native library is linked before any native
	 * method here can be called; if the library cannot be found, System.loadLibrary throws
	 * UnsatisfiedLinkError and class initialization fails.
	 */
	static
	{
		// libloaded is assigned false just above this block, so the test passes on first
		// initialization, and the flag then records that the load happened.
		if(!libloaded)
		{
			// Loads by base name, so the platform's library path is searched for the mapped file
			// name, such as TWAINWrapper.dll on Windows.
			System.loadLibrary("TWAINWrapper");
			libloaded = true;
		}
	}
	
 	/**
 	 * Call the native TWAIN operation with the given arguments using a
 	 * <code>DSMEntryProc()</code> call in the windows wrapper C program.
 	 * 
 	 * @param DSMEntryHandle Controller's entry point
 	 * @param identity DataTypeIdentity of the application controlling the data source
 	 * @param Destination DataTypeIdentity of the data source
 	 * @param DataGroup Data Group for Operation
 	 * @param DataArgType The DataType represents the format of data carried in the TWAIN operation.
 	 * @param Msg Message code for Operation
 	 * @param Data TWAIN Data Type
 	 * @param logFlag Flag to set logging.
	 * @param logFile log file name, can be null or blank.
 	 * @return the TWAIN return code
 	 * 
 	 */
 	private static native int callDSMEntryProc(long DSMEntryHandle, DataTypeIdentity identity, DataTypeIdentity Destination,
 			long DataGroup, int DataArgType, int Msg, Object Data, final int logFlag, final String logFile);
 	
 	/**
 	 * Load the TWAIN C wrapper, and return
 	 * the library handle.
 	 * 
 	 * @param stage Stage of the Source Manager
 	 * @return <code>long</code> containing the native address of the loaded TWAIN.DLL,  0 if library could not be loaded
 	 */
 	public static native long loadTWAINLib(int stage);
 	
 	
 	/**
 	 * Invoke the TWAIN C wrapper <code>getDSMEntryAddress</code>, which will
 	 * return the TWAIN DSM Entry Point.
 	 * 
 	 * @param libAddr the address of the loaded TWAIN.DLL returned by <code>getTWAINLibHandle</code>
 	 *  as an argument, returns the associated Entry Point Address
 	 * @param entryPoint the entry point of library to be loaded 
 	 * @return dsmEntryHandle containing the native address of the DSM Entry Handle
 	 */
 	public static native long getDSMEntryAddress(long libAddr,int entryPoint);
 	
 	/** 
	 * Invoke the TWAIN C wrapper <code>getTWAINLibHandle</code>, which will
	 * return the TWAIN Library handle.
	 *  
	 * @param stage Stage of the Source Manager 
	 * @return <code>long</code> containing the native address of the currently loaded TWAIN.DLL, 0 if library could not be loaded
	 */
	public static native long getTWAINLibHandle(int stage);
	
	
	/**
	 * Retrieves the Java Application's Shell Window Handle
	 * 
	 * @param window the window object
	 * @param shell the Java class shell of the calling Application
	 * @return the parent window Handle, 0 if window could not be found
	 */
    public static native long getWindowHandle(Object window,int shell);
	
    /**
     * 
     * Retrieves the new Window Handle for Setting Up the Handle
     * 
     * @param shell Window Handle
     * @return the new window Handle , 0 if window could not be found
     */
     public static native long getNewWindowHandle(int shell);
     
     /**
      * Bring Parent Window to Front 
      * @param parentHandle Parent Window Handle
      * @param nCmdShow Constant for SHOW Command
      */
     public static native void BringParentWindowToTop(long parentHandle, int nCmdShow);
	
    /**
	 * Unloads the native TWAIN library 
	 *
	 * @param libHandle The wrapper requires the address of the loaded TWAIN.DLL.
	 * @param dsmEntryHandle Wrapper requires dsmEntryHandle which will determine, the Application whose dll is to be unloaded
	 * @param ID Library ID 
	 */
	public static native void unloadTWAINLib(long libHandle, long dsmEntryHandle, int ID);
	
	
	/**
     * Starts the Event Loop i.e creates a thread that looks for Windows Message and gives Event Code.
     * @param origin DataTypeIdentity Structure representing the Source Manager
     * @param destination DataTypeIdentity Structure representing the Application
     * @param logFlag Flag to set logging.
     * @param logFile log file name, can be null or blank.
     * @return the return code of the wrapper
     */
    public static native int startEventLoop(DataTypeIdentity origin, DataTypeIdentity destination, final int logFlag, final String logFile);
    
    /**
     * If Event Loop is running then it stops the Event Loop while returning the event
     * @param logFlag Flag to set logging.
     * @param logFile log file name, can be null or blank.
     * @return 0 if successfull
     */
    public static native int stopEventLoop(final int logFlag, final String logFile);
    
    /**
     * Checks if Event is available in Event Queue
     * @param nMillis Number of Milli Seconds to have 
     * @return If all the Conditions are satisfied then gives correct status code
     */
	public static native int getEvent(final int nMillis, final String str);
	
	/**
	 * Gets the Event from Event Queue.
	 * @param dsmEntryHandle Entry Handle provided by DSM at load
	 * @param origin DataTypeIdentity of the application requesting the operation
	 * @param destination DataTypeIdentity of the data source controlled by this datasource
	 * @param logFlag Flag to set logging.
	 * @param logFile log file name, can be null or blank.
	 * @return 0 for success, 1 for error.
	 */
	public static native int getEventFromEventLoop(long dsmEntryHandle, DataTypeIdentity origin, DataTypeIdentity destination, final int logFlag, final String logFile);

	/** Testing function for ImageInfo structure. */
	public static native void test(final int flags, Object obj);
	
	/**
	 * Transfer a buffered memory image.
	 * @param dsmEntryHandle 
	 * @param origin DataTypeIdentity of the application requesting the operation
	 * @param destination DataTypeIdentity of the data source controlled by this datasource
	 * @param imageInfo image information
	 * @param imageData The bytes of the transfer.
	 * @param logFlag Flag to set logging.
	 * @param logFile log file name, can be null or blank.
	 * @return the return code of the transfer.
	 */
	public static native int getBufferedMemoryImagefromC(long dsmEntryHandle, 
			DataTypeIdentity origin, DataTypeIdentity destination, 
			DataTypeImageInfo imageInfo, DataTypeByteArray imageData, 
			final int logFlag, final String logFile);

	/**
	 * Transfer a buffered memory image,and gets the return values in OperationResponse object;
	 * @param dsmEntryHandle 
	 * @param origin DataTypeIdentity of the application requesting the operation
	 * @param destination DataTypeIdentity of the data source controlled by this datasource
	 * @param imageInfo image information
	 * @param imageData The bytes of the transfer.
	 * @return Return information about the operation.
	 * @throws OperationException Generic TWAIN Failure
	 */
	public static OperationResult getBufferedMemoryImage(long dsmEntryHandle, 
			DataTypeIdentity origin, DataTypeIdentity destination, 
			DataTypeImageInfo imageInfo, DataTypeByteArray imageData) 
	throws OperationException
	{
		// A new result starts with both codes at 1 and no container.
		OperationResult result = new OperationResult();
		// The native call receives imageInfo and imageData to fill; this method only inspects the
		// return code.
		int rc=getBufferedMemoryImagefromC(dsmEntryHandle, origin, destination, 
				imageInfo, imageData, Controller.getLogFlag(), Controller.getLogFile());
		result.setResultCode(rc);
		// Only 0 and 3 count as success here; unlike in TWAINOperation, 6 is treated as a failure.
		if(rc != TWRC_SUCCESS && rc != TWRC_CANCEL)
		{
 	       // For 1000 the exception message holds only the result code, and the condition code
 	       // stays 1.
 	       if(rc == JNI_FAILURE)
 	       {
 	          // no condition code is fetched for this return code
 	          throw new OperationException(result, "ResultCode ="+result.getResultCode());
 	       }
 	       // For other failures, a status request is issued with the same handle and identities;
 	       // if that request fails, its own OperationException replaces the one for this transfer.
 	       rc=GetStatusOfTWAINOp(dsmEntryHandle, origin, destination);
 	       result.setConditionCode(rc);
 	       // Example: a return code of 2 followed by a status condition of 4 gives the message
 	       // "ResultCode =2 ConditionCode=4".
 	       throw new OperationException(result, "ResultCode ="+result.getResultCode()+" ConditionCode="+result.getConditionCode());
		}
		// On success the result holds the return code and no container.
		return result;
	}
	
	
	/**
	* Makes a TWAIN Operations using Data Source's <code>DSMEntryProc</code>
	* callback method. 
 	* @param DSMEntryHandle Entry Handle provided by DSM at load
 	* @param Origin DataTypeIdentity of the application requesting the operation
 	* @param Destination DataTypeIdentity of the data source controlled by this datasource
 	* @param DataGroup Data Group Id
 	* @param DataArgType Data Type
 	* @param Msg Message for operation
 	* @param Data the data sent with this operation
 	* @return the result of the operation, including the value container for capability queries
 	* @throws OperationException if the operation fails
	*  
	*/
	public static OperationResult TWAINOperation(long DSMEntryHandle, DataTypeIdentity Origin,
 			DataTypeIdentity Destination, long DataGroup, int DataArgType, int Msg, Object Data)
	throws OperationException
	{
	 	// A fresh result is made for each call, so codes from an earlier operation never carry
	 	// over into this one.
	 	OperationResult result = new OperationResult();
		int rc;
	 	// Data is passed as Object, so nothing on the Java side checks that it matches the group,
	 	// data type and message codes.
	 	rc = callDSMEntryProc(DSMEntryHandle, Origin, Destination, DataGroup, DataArgType, Msg, Data, Controller.getLogFlag(), Controller.getLogFile());
	 	result.setResultCode(rc);
	 	// Return codes 0, 6 and 3 are accepted; every other value, including negatives, leads to
	 	// an exception.
	 	if(rc != TWRC_SUCCESS && rc != TWRC_XFERDONE && rc != TWRC_CANCEL)
 	  	{
 	 		// Example: 1000 throws "ResultCode =1000" at once, without a status request.
 	 		if(rc == JNI_FAILURE)
 	 		{
 	 			// no condition code is fetched for this return code
 	 			throw new OperationException(result, "ResultCode ="+result.getResultCode());
 	 		}
 			// The status request directly follows the failed call, before anything else is sent to
 			// the source manager.
 			rc=GetStatusOfTWAINOp(DSMEntryHandle, Origin, Destination);
 			result.setConditionCode(rc);
 		    // The result, with both codes set, is attached to the exception.
 		    throw new OperationException(result, "ResultCode ="+result.getResultCode()+" ConditionCode="+result.getConditionCode());
 	  	}
		// capability requests return their value container
		if(DataArgType == DAT_CAPABILITY && (Msg == MSG_GET || Msg == MSG_GETCURRENT || Msg == MSG_GETDEFAULT || Msg == MSG_GETFIRST || Msg == MSG_GETNEXT))
		{
	    	// When the data type code is 1 and the message is 1 to 5, Data must be a
	    	// DataTypeCapability or this cast throws ClassCastException; its container is copied
	    	// into the result so callers read the capability value from there.
	    	DataTypeCapability Capability = (DataTypeCapability) Data;
	    	result.setContainer(Capability.container);
		}
		// For other requests the container stays null.
		return result;
    }
	
	/**
	 * Gets the code after TWAIN Operation fails in which the Wrapper calls a relevant JavaMethod
	 *
	 * @param DSMEntryHandle Entry Handle provided by DSM at load
 	 * @param Origin DataTypeIdentity of the application requesting the operation
 	 * @param Dest DataTypeIdentity of the data source controlled by this datasource
	 *
	 * @return the Condition Code from the DataTypeStatus.
	*/
	static int GetStatusOfTWAINOp(long DSMEntryHandle, DataTypeIdentity Origin, DataTypeIdentity Dest)
	throws OperationException
	{
		// A new status object starts at condition code 0, so a native call that leaves it
		// unchanged yields 0.
		DataTypeStatus status= new DataTypeStatus() ;
		// Uses the same handle and identities as the failed call, with fixed group, data type and
		// message codes, and the status object as data.
		int rc = callDSMEntryProc(DSMEntryHandle, Origin, Dest, DG_CONTROL, DAT_STATUS, MSG_GET, status, Controller.getLogFlag(), Controller.getLogFile());
		// Any nonzero return means no condition code could be read, and the exception then has no
		// OperationResult.
		if(rc != TWRC_SUCCESS)
		{
 		    throw new OperationException("Unable to get status code");
		}
		// The char widens to an int with no sign extension, giving a value from 0 to 65535.
		return status.conditionCode;
	}

}
