/*
 * Drives a TWAIN scanning session through an integer state held in a static field, from 0 (nothing
 * loaded) up to 7 (transfer under way). Every step checks that state, makes one call through
 * TWAINWrapper using the DSM entry address, the application identity and, once a source is open,
 * that source's identity, and moves the state only when the native result code shows success.
 * Callers must go in order: loadLibrary, loadSourceManager, openSourceManager, pick and open a
 * source, enable it, then start transfers and end each one, and unwind in reverse. setState copies
 * every change into the active Source so both report the same state. Diagnostics are appended to a
 * log file, filtered by one shared level.
 */
package oracle.jotwain;

import java.awt.Window;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

/**
 * This class acts as wrapper to the native library. It keeps track of the
 * TWAIN session state and forwards the TWAIN operations to <code>TWAINWrapper</code>.
 */

public class Controller implements Constant{
    
    /**
     * This is a placeholder for <code>DataTypeIdentity</code> of the Application
     */
    private static DataTypeIdentity app;
    
    /**
     * Reference to the active source if any
     */
    private static Source activeSource;

    /**
     * address of the loaded TWAIN library
     */
    private static long libAddress;
    
    /**
     * address of entry point DSM_Entry within libAddress
     */
    private static long hDSMEntry;
    
    /**
     * Indicates the current state of the library
     */
    private static int state = 0;

    /**
     * Current log level; logging is disabled when it is <code>Level.OFF</code>.
     * Use the following mechanism when logging,<br/>
     * <code>
     * if(Controller.logLevel!=Level.OFF)
     * {
     *  Controller.logMessage("My Error Message %s %d",val1,val2);
     * }
     * </code><br/> to disable the logging at runtime, use <code>Controller.setLogLevel(Level.OFF)</code>
     */
    private static Level logLevel = Level.OFF;

    /**
     * Name of the log file.
     */
    private static String logFileName;

    /**
     * formatter for performing logging operations.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS  ");
    
    /** Handle of parent Window used when enabling the source;
    * it is reused when the source is disabled.
    */
      private static long parentWindowHandle=0;

      /**
      * Handle of Parent Window for displaying native UI. 
      * The native message pump window is used if no window is passed.
      */
      private static long hParentUI=0;

      /**
      * Handle of native message pump window
      */
      private static long hNativeMessagePump=0;
      
      /** The default log file is capture_twain.log in the directory
       *  given by the System property 'java.io.tmpdir'.
       */    
    static {
        // The default name is built once, when the class loads. For example, a temp directory of
        // "/tmp" gets a separator added and becomes "/tmp/capture_twain.log", while one already
        // ending in the separator is used as is.
        logFileName = System.getProperty("java.io.tmpdir");
        if (!logFileName.endsWith(File.separator))
            logFileName += File.separator;
        logFileName += "capture_twain.log";
    }
    
    /**
     * Set the log file to be used for logging operation.
     * @param logFile filename of the logfile
     */
    public static void setLogFile(String logFile){
        // A null argument is ignored, so the previous name stays in use. Because logMessage opens
        // the file anew on every call, a new name takes effect with the next message.
        if(logFile!=null){
            logFileName = logFile;
        }
    }
    
    /**
     * Returns the log file used for logging operation
     * @return the log filename
     */
    public static String getLogFile(){
        return  logFileName;
    }
    
    /**
     * Set the log level
     * @param level log level to be used for logging
     */
    public static void setLogLevel(Level level){
        // The new level applies to the next logMessage call and also changes the flag that
        // getLogFlag passes to every later native call.
        logLevel=level;
    }
    
    /**
     * Returns the level used for logging.
     * @return the log level in use.
     */
    public static Level getLogLevel(){
        return  logLevel;
    }
    
    /**
     * Returns the log flag passed to the native code.
     * @return 0 if logging disabled, else 1.
     */
    static int getLogFlag()
    {
        // The native layer gets only an on/off switch, so any level other than OFF turns native
        // logging fully on, whatever Java-side filtering applies.
        return (logLevel==Level.OFF)?0:1;
    }
    
    /**
     * A message passes only if its level is at least the configured level. For example, with
     * logLevel FINE (500), a SEVERE (1000) message is written and a FINEST (300) one is not. The
     * explicit OFF test also rejects a message whose own level is OFF, which the numeric
     * comparison alone would let through.
     */
    static boolean isLoggable(Level level)
    {
        if(level.intValue()<logLevel.intValue()||logLevel==Level.OFF){
            return false;
        }else{
            return true;
        }
    }
    
    /**
     * Print the log message to the log file at level FINE. The message is
     * used as a String.format pattern when arguments are given.
     * @param format java string format
     * @param args   arguments
     */
    static void logFineMessage(String format, Object... args)
    {
        logMessage(Level.FINE,format,args);
    }
    
    /**
     * Print the log message to the log file at level SEVERE. Callers should
     * check the log level first, for example<br/>
     * <code>
     * if(Controller.logLevel!=Level.OFF)
     * {
     *  Controller.logMessage("My Error Message %s %d",val1,val2);
     * }
     * </code>
     * @param format java string format
     * @param args   arguments
     */
    static void logMessage(String format, Object... args)
    {
        logMessage(Level.SEVERE,format,args);
    }
    
    /**
     * Print the log message to the log file if the given level is loggable.
     * The message is used as a String.format pattern when arguments are given.
     * @param level log level to be used while printing
     * @param format java string format
     * @param args   arguments
     */
    static void logMessage(Level level, String format, Object... args)
    {
        // Filtering happens here, so an unguarded call elsewhere still writes nothing when logging
        // is off. The logLevel guards around callers only skip building the arguments.
        if(!isLoggable(level))return;
        
        // Each message opens the file in append mode, writes one line and closes it, so no handle
        // is kept between calls. Any exception is swallowed, so a log failure never reaches the
        // TWAIN operation being logged.
        try
        {
            FileWriter fstream = new FileWriter(logFileName,true);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(timeFormat.format(new Date()));
            // Without arguments the text is written literally and not passed through
            // String.format. A plain message such as "100%" therefore prints as is instead of
            // throwing a format exception.
            if(args.length>0)
                out.write(String.format(format, args));
            else
                out.write(format);
            out.newLine();
            out.close();
        }
        catch(Exception e)
        {
        }
    }
    
    /**
    * Get the current state of the component
    * @return state of this component
    */
    public static int getState(){
        // The value runs from 0 to 7 and is set only by the load, open, enable and transfer
        // methods below.
        return state;
    }

    
     /**
     * Loads the native TWAIN library. After calling this function
     * Controller.loadSourceManager() has to be called.
     *
     * If the library is already loaded, an {@link InvalidStateException} will be thrown.
     * @throws OperationException if the library could not be loaded
    */
    public static void loadLibrary() throws InvalidStateException,OperationException{
    
        // Only state 0 may load. A second call without unloadSourceManager in between throws
        // InvalidStateException, and the loaded address is left untouched.
        if(state==0){
            
            if(logLevel!=Level.OFF){
                logMessage("Java: Loading TWAIN.dll");
            }
            
            // An address of 0 means the native load failed. The state then stays 0, so the call
            // can be retried.
            libAddress=TWAINWrapper.loadTWAINLib(getLogFlag());
            
            if(libAddress==0){
                throw new OperationException();
            }else{
                if(logLevel!=Level.OFF){
                        logMessage("Java:TWAIN.dll loaded successfully");
                }
                state = 1;
            }
        }else{
            throw new InvalidStateException();
        }
    }
    
    
    /**
     * Method to load source manager. Must be called only 
     * after loadLibrary invoked successfully.
     * 
     * @throws InvalidStateException if the library is not
     * in the loaded state.
     * 
     * @throws OperationException if the DSM entry point
     * could not be obtained
     * 
     */
    public static void loadSourceManager()
           throws InvalidStateException, OperationException {
        // With no window, the native message pump window becomes the parent for native UI.
        Controller.loadSourceManager(null);
    }
    
    /**
     * Moves the state from 1 to 2. It fetches the DSM entry point from the loaded library, then
     * the native message pump handle that openSourceManager, closeSourceManager and
     * unloadSourceManager pass back to native code.
     */
    public static void loadSourceManager(Object window)
           throws InvalidStateException, OperationException {
        
        if(state==1){
            if(logLevel!=Level.OFF){
                logMessage("Java: Loading SourceManager");
            }
            // A zero entry address throws and leaves the state at 1, so the library stays loaded
            // and can be unloaded.
            hDSMEntry=TWAINWrapper.getDSMEntryAddress(libAddress, getLogFlag());
            
            if(hDSMEntry==0){
                throw new OperationException();
            }else{
                if(logLevel!=Level.OFF){
                        logMessage("Java: SourceManager loaded successfully");
                }
                state=2;
                
                if(logLevel!=Level.OFF){
                        logMessage("Java: Getting handle to native message pump window.");
                }
                hNativeMessagePump = TWAINWrapper.getTWAINLibHandle(getLogFlag());
                // When a window is given, its native handle becomes the UI parent. Otherwise the
                // pump handle is reused.
                if (window != null) {
                    if (logLevel!= Level.OFF) {
                        logMessage("Java:Getting Handle of Parent Window");
                    }
                    hParentUI = TWAINWrapper.getWindowHandle(window, getLogFlag());
                }else {
                    hParentUI = hNativeMessagePump;
                }
            }
        }else{
            throw new InvalidStateException();
        } 
    }
  /**
   * Moves the state from 2 to 3. A fresh application identity is built on every open and kept in
   * app, and every later TWAINWrapper call sends it as the origin of the request.
   */
  static void openSourceManager() throws OperationException,
      InvalidStateException {
    if (state == 2) {
      // These fixed values describe the application to the source manager. Apart from the
      // identity's fields and the call that uses it, nothing here reads them.
      Controller.app = new DataTypeIdentity();
      app.id = 0;
      app.version.majorNum = 11;
      app.version.minorNum = 1102;
      app.version.language = 13;
      app.version.country = 1;
      app.version.setInfo("11.1.1.9.0");
      app.protocolMajor = 2;
      app.protocolMinor = 1;
      app.supportedGroups = 3L;
      app.setManufacturer("Oracle");
      app.setProductFamily("WebCenter");
      app.setProductName("WebCenter Enterprise Capture");
      if (logLevel != Level.OFF) {
        logMessage("Java:Opening SourceManager");
      }

      // The destination is null because this message goes to the source manager itself. The pump
      // window handle is wrapped as the data argument.
      OperationResult result = TWAINWrapper.TWAINOperation(hDSMEntry,
                                                           Controller.app,
                                                           null,
                                                           1L,
                                                           4,
                                                           769,
                                                           new DataTypeHandle(hNativeMessagePump));

      // A non-zero result that does not throw leaves the state at 2 without any error, so callers
      // can check getState to see whether the open took effect.
      if (result.getResultCode() == 0) {
        if (logLevel != Level.OFF) {
          logMessage("Java: SourceManager opened successfully");
        }
        state = 3;
      }
    } else {
      throw new InvalidStateException();
    }
  }
    
    
     /**
      * Reverses openSourceManager, taking the state from 3 back to 2. It uses the same identity
      * and pump handle, and a non-zero result leaves the state at 3.
      */
     static void closeSourceManager() throws OperationException,InvalidStateException{ 
        
        if(state==3){
            
            if(logLevel!=Level.OFF){
                logMessage("Java:Closing SourceManager");
            }
            
            OperationResult result = TWAINWrapper.TWAINOperation(hDSMEntry, Controller.app, null, 1L, 4, 770,new DataTypeHandle(hNativeMessagePump));
            if (result.getResultCode() == 0) {
                if(logLevel!=Level.OFF){
                    logMessage("Java: SourceManager closed successfully");
                }
                state=2;
            }
        }else{
            throw new InvalidStateException("State = "+state);
        }
    }
     
     /**
      * Accepts state 1 or 2 only, so an opened manager (state 3) must go through
      * closeSourceManager first. From state 1 it frees a library whose entry point was never
      * fetched.
      */
     public static void unloadSourceManager()
                       throws InvalidStateException {
	if (state == 2 || state == 1) {
            
            if (logLevel != Level.OFF) {
				logMessage("Java: unloading Twain.dll");
			}
			
                        // The pump handle goes to the native unload together with the library
                        // address.
                        TWAINWrapper.unloadTWAINLib(libAddress,hNativeMessagePump, getLogFlag());

			if (logLevel != Level.OFF) {
				logMessage("Java: TWAIN.dll unloaded successfully");
			}
			// hDSMEntry and hNativeMessagePump keep their old values, but loadSourceManager
			// reassigns both before they are read again.
			state = 0;
			hParentUI=0;
			libAddress=0;
       } else {
            throw new InvalidStateException();
        }
    }
     
     /**
     * Queries the TWAIN Data Source Manager for the default Data Source available on the system
     * @return the default Data Source specified by TWAIN system; <tt>null</tt> if default data Source is not specified.
     * @throws OperationException
     * @throws InvalidStateException if called when Data Source Manager is not loaded.
     */
    public static Source getDefaultSource() throws OperationException,InvalidStateException{
        
        Source src=null;
        
        // Any state from 2 upward is accepted, so this can run with a source open. The DSM fills
        // srcidentity, which becomes the new Source. A non-zero result that does not throw gives
        // null.
        if(state>=2){
            
            DataTypeIdentity srcidentity=new DataTypeIdentity();
            
            if(logLevel!=Level.OFF){
                logMessage("Java: Obtaining default source");
            }

            // The destination is null because the query goes to the source manager, not to a
            // source.
            OperationResult result= TWAINWrapper.TWAINOperation(hDSMEntry, Controller.app, null, 1L, 3, 3, srcidentity);
            if(result.getResultCode()==0){
                if(logLevel!=Level.OFF){
                    logMessage("Java:Default Source loaded successfully");
                }
                src=new Source(srcidentity);
            }
            
            return src;
        }else{
            throw new InvalidStateException();
        }
    }
    
    /**
     * Queries the TWAIN Data Source Manager for the first Data Source available on the system
     * @return the first Data Source specified by TWAIN system; <tt>null</tt> if no Data Source is found.
     * @throws OperationException
     * @throws InvalidStateException if called when Data Source Manager is not loaded.
     */
    static Source getFirstSource() throws OperationException,InvalidStateException{
        
        Source src=null;
        
        // Failures reach this method as OperationException, which carries the native result. Only
        // the result code 1 / condition code 3 pair becomes a null return, and every other failure
        // is rethrown.
        if(state>=2){
            
            DataTypeIdentity srcidentity=new DataTypeIdentity();
            try {
                if (logLevel != Level.OFF) {
                    logMessage("Java:Obtaining First Source");
                }

                OperationResult result = TWAINWrapper.TWAINOperation(hDSMEntry,
                                                                     Controller.app,
                                                                     null,
                                                                     1L,
                                                                     3,
                                                                     4,
                                                                     srcidentity);

                // This success message is logged before the result code is checked, so it also
                // appears when the result is non-zero and null is returned.
                if (logLevel != Level.OFF) {
                    logMessage("Java:Obtained first source successfully");
                }
                if (result.getResultCode() == 0) {
                    src = new Source(srcidentity);
                }
            }catch(OperationException OpEx){
                // failure with "no data source" means there is no source
                if(OpEx.result.getResultCode()!=1||OpEx.result.getConditionCode()!=3)
                    throw OpEx;
                else
                    src=null;
            }
            
            return src;
        }else{
            throw new InvalidStateException();
        }
    }
    
    /**
     * Queries the TWAIN Data Source Manager for the next Source available on the system
     * @return the next Data Source specified by TWAIN system; <tt>null</tt> if there are no more Sources are available.
     * @throws OperationException
     * @throws InvalidStateException if called when Data Source Manager is not loaded
     */
    static Source getNextSource() throws OperationException,InvalidStateException{
        
        Source src=null;
        
        // Same shape as getFirstSource with a different message. A result code of 7 arriving as an
        // exception ends the enumeration with null, so a caller can loop until null.
        if(state>=2){
            
            DataTypeIdentity srcidentity=new DataTypeIdentity();
            
            try{
                if(logLevel!=Level.OFF){
                    logMessage("Java: Obtaining next Source");
                }

                OperationResult result = TWAINWrapper.TWAINOperation(hDSMEntry, Controller.app, null, 1L, 3, 5, srcidentity);
                if(result.getResultCode()==0){
                    if(logLevel!=Level.OFF){
                        logMessage("Java:Next Source obtained successfully");
                    }
                    src=new Source(srcidentity);
                }
            }catch(OperationException OpEx){
                // end of list means there are no more sources
                if(OpEx.result.getResultCode()!=7)
                    throw OpEx;
                else
                    src=null;
            }
            
            return src;
        }else{
            throw new InvalidStateException();
        }         
    }
    
     /**
     * Opens the specified Data Source so that it can be used by the Application.
     * @param src Source to be opened 
     * @throws OperationException
     * @throws InvalidStateException if DSM is not loaded, a source is already active or the source is not closed.
     */
    public static void openDataSource(Source src) throws InvalidStateException,OperationException{
        
        // The source must be closed (state 0). The controller must have a loaded manager and no
        // other active source, so only one source is open at a time.
        if(src.getState()==0){
            if(state>=2 && activeSource==null){
                
                if(logLevel!=Level.OFF){
                    logMessage("Java: Opening Data Source");
                }
                // The message goes to the manager with the source's identity as data. On success
                // the source becomes active.
                OperationResult result= TWAINWrapper.TWAINOperation(hDSMEntry, Controller.app, null, 1L, 3, 1025, src.identity);

                if(result.getResultCode()==0){
                    if(logLevel!=Level.OFF){
                        logMessage("Java:Data Source opened successfully");
                    }

                    // activeSource must be assigned before setState, because setState writes the
                    // new state into activeSource and would fail on null.
                    activeSource=src;
                    setState(4);

                    // The detailed capability dump runs only at FINEST. It needs the source open,
                    // so it comes after the state change.
                    if(Controller.isLoggable(Level.FINEST)){
                        logSourceInformation(src);
                    }
                }
            }else{
                throw new InvalidStateException();
            }
        }else{
            throw new InvalidStateException();
        }
    }
    
    /**
     * Closes the specified Source.
     * @throws OperationException
     * @throws InvalidStateException if Source is not open or not active.
     */
    public static void closeSource() throws InvalidStateException,OperationException{

        // Only state 4 is accepted, so a source that is enabled or transferring must first be
        // disabled or have its transfers ended.
        if(state==4 && activeSource!=null){

            if(logLevel!=Level.OFF){
                logMessage("Java:Closing Source");
            }

            OperationResult result = TWAINWrapper.TWAINOperation(hDSMEntry, Controller.app, null, 1L, 3, 1026, activeSource.identity);

            if(result.getResultCode()==0){

                if(logLevel!=Level.OFF){
                    logMessage("Java: Source closed successfully");
                }

                // The state is set directly instead of through setState, which would copy 3 into
                // the source as well. The source goes back to 0 instead, which is the state
                // openDataSource requires, so the same Source can be reopened.
                state=3;
                activeSource.setState(0);
                activeSource=null;
            }

        }else{
            throw new InvalidStateException();
        }
    }
    
    /**
     * Sends capability messages to the active source.
     * @param messageType message to be sent 
     * @param capability Object representation of <code>TW_CAPABILITY</code>
     * @return OperationResult
     * @throws OperationException
     * @throws InvalidStateException if Source is not loaded or enabled. Source must be in state >=4
     */
    public static OperationResult sendCapabilityMsg(int messageType,DataTypeCapability capability) throws InvalidStateException,OperationException{
        
        OperationResult result=null;
        
        // State 4 or higher with an active source is required. The data group is fixed at 1 and
        // the DAT at 1, and messageType supplies the message.
        if(state>=4 && activeSource != null){
            try{
                if(logLevel!=Level.OFF){
                // Both values are logged in hex. For example, messageType 2 and capId 4353 log as
                // "{2,1101}".
                logMessage("Java: Sending a capability message {%1$X,%2$X}",messageType,capability.capId);
                }

                result = TWAINWrapper.TWAINOperation(hDSMEntry, Controller.app, activeSource.identity, 1L,1, messageType, capability);

                if(logLevel!=Level.OFF){
                logMessage("Java: capability message successful");
                }

                return result;
                


            } catch(OperationException ex){
                // Native failures arrive as OperationException. Result code 1 with certain
                // condition codes is turned into the specific capability exceptions, so callers
                // can catch those without decoding numbers.
                OperationResult res=ex.result;
                int rc=res.getResultCode();
                int cc=res.getConditionCode();
                
                //map the failures to the custom exceptions
                //that are designed specifically for capability manipulation
                if(rc==1&&
                        (cc==6||
                         cc==14||
                         cc==13)){
                    throw new CapabilityExceptionCapUnsupported();//Capability not supported
                }else if(rc==1&&cc==10){
                    throw new CapabilityExceptionBadValue();//Bad value
                }else if(rc==1&&cc==11){                    
                    throw new CapabilityExceptionSeqError();//sequence not allowed
                }else if(rc==2){
                    // Result code 2 maps to CapabilityExceptionCheckStatus whatever the condition
                    // code. Any other code rethrows the original exception with its result intact.
                    throw new CapabilityExceptionCheckStatus();//check status
                }else{
                    throw ex;
                }
            }
        }else{
            throw new InvalidStateException();
        }
    }
    
    /**
     * Sends a message (other than capability messages ) to the active source.
     * @param dg DataGroup (for example, DG_IMAGE )
     * @param dat DataArgumentType (for example <code>DAT_IMAGEMEMXFER</code)
     * @param msg message that needs to be sent (for example <code>MSG_GET</code>)
     * @param data pointer to Object representation of <code>TW_*</code>
     * @return OperationResult
     * @throws OperationException
     * @throws InvalidStateException if Source is not loaded or enabled. Source must be in state >=4
     */
    public static OperationResult doOperation(int dg, int dat, int msg, Object data) throws InvalidStateException,OperationException{
        
        OperationResult result=null;

        // This is a generic pass-through to the active source: the caller picks the data group,
        // DAT and message, and the result is returned without interpretation or state change. The
        // three values are logged in hex.
        if(state>=4 && activeSource!=null){
            if(logLevel!=Level.OFF){
                logMessage("Java: Performing Operation {%1$X,%2$X,%3$X}",dg,dat,msg);
            }

            result=TWAINWrapper.TWAINOperation(hDSMEntry, Controller.app, activeSource.identity, dg, dat, msg, data);

            if(logLevel!=Level.OFF){
                logMessage("Java:Operation completed successfully");
            }
            return result;
        }else{
            throw new InvalidStateException();
        }
    } 
    
    /**
    * Enables the active data source and waits until it is ready for transfer. User interface parameters specified
    * by the active source are used to display the user interface on the parent window specified as
    * argument 
    * @param parent parent window to be used for showing User Interface if it is enabled.
    * @throws InvalidStateException if active source is not loaded
    * @throws OperationException if user cancels the scanning process
    */
    static void enableSource(Window parent) throws InvalidStateException,OperationException{

        OperationResult result=null;
        // Only state 4 is accepted. The parent handle is stored in parentWindowHandle so
        // disableSource can send the same user interface data back.
        if(state==4 && activeSource !=null){

            if(logLevel!=Level.OFF)
                logMessage("Java: Enabling Source");

            // The window must not be null, because getNativeWindowHandle calls getPeer on it. A
            // window without a native peer gives handle 0.
            long hParent = getNativeWindowHandle(parent);
            parentWindowHandle = hParent;
            
            //active source must be already been loaded by now.
            DataTypeUserInterface userinterface =
                new DataTypeUserInterface(activeSource.isEnableUI(),activeSource.isDoModal(), hParent);

            // The UI and modal flags come from the active source, and message 1282 is sent under
            // DAT 9.
            result = TWAINWrapper.TWAINOperation(hDSMEntry, Controller.app,
                                                            activeSource.identity,
                                                            1L,
                                                            9,
                                                            1282,
                                                            userinterface);
            if(result.getResultCode()==0){

                // The state must become 5 before the event loop, because the cancel path calls
                // disableSource, which accepts only state 5.
                setState(5);
                
                if(logLevel!=Level.OFF){
                    logMessage("Java: waiting for MSG_XFERREADY");
                }
                
                // This blocks in the native event loop until the source reports an event. The log
                // file name is passed so native code can write to the same log.
                int event=TWAINWrapper.getEventFromEventLoop(hDSMEntry, Controller.app, activeSource.identity, getLogFlag(),getLogFile());
                
                // 257 moves the state to 6, ready for startXfer. 258 or 259 disables the source
                // again, back to state 4, and reports a user cancel. Any other event throws with
                // the state left at 5.
                switch(event){
                    case 257: // MSG_XFERREADY
                        if(logLevel!=Level.OFF){
                            logMessage("Java: Source enabled successfully");
                        }
                        setState(6);
                        break;
                    case 258: // close requests
                    case 259:
                        disableSource();
                        throw new UserCancelException("USER_CANCEL");
                    default:
                        throw new OperationException("Unknown Error "+event);
                }
            }
        }else{
            throw new InvalidStateException("State = "+state);
        }
    }


    
    /**
     * Reads the native handle by calling getHWnd on the window's peer through reflection. It
     * returns 0 when there is no peer, the method is missing or fails, or the result is not a
     * Long.
     */
    static long getNativeWindowHandle(Window window)
    {
            long handle=0;
            Object peer=window.getPeer();
            if(peer!=null)
            {
                Class peerClass = peer.getClass();
                if(peerClass!=null)
                {
                    try{
                    // The null class array asks for a method with no parameters.
                    Method method = peerClass.getMethod("getHWnd", (Class [])null);

                        if(method!=null)
                        {
                                Object objHandle = method.invoke(peer, (Object[])null);
                                if(objHandle!=null && objHandle instanceof Long)
                                {
                                    handle = (Long)objHandle;
                                }
                        }
                    }catch(Exception e)
                    {
                        System.out.println("Unable to get native Window handle.");
                    }
                }
            }
            
            return handle;
    }
    
    /**
    * Displays the user interface of the active data source with the appropriate parent window
    * and waits until the user closes it.
    * @param parent parent window to be used for showing User Interface if it is enabled.
    * @throws InvalidStateException if active source is not loaded
    * @throws OperationException if error occurs during enabling the data source with a operation result in
    * {@link OperationResult}
    */
    static void displayUI(Window parent) throws InvalidStateException,OperationException{

        OperationResult result=null;

        // Only state 4 is accepted. The source UI is shown for setup, and the session returns to
        // state 4 when the user closes it, with no transfer started.
        if(state==4 && activeSource!=null){

            if(logLevel!=Level.OFF)
                logMessage("Java: Displaying Source UI");


            // Unlike enableSource, this does not store the handle, so disableSource sends the
            // parentWindowHandle kept by the last enableSource, or 0.
            long hParent = getNativeWindowHandle(parent);
            //active source must be already been loaded by now.
            DataTypeUserInterface userinterface =
                new DataTypeUserInterface(activeSource.isEnableUI(),activeSource.isDoModal(), hParent);

            result = TWAINWrapper.TWAINOperation(hDSMEntry, Controller.app,
                                                            activeSource.identity,
                                                            1L,
                                                            9,
                                                            1283,
                                                            userinterface);

            if(result.getResultCode()==0){
                
                if(logLevel!=Level.OFF){
                    logMessage("Java:Waiting for MSG_CLOSEDSOK/MSG_CLOSEDSREQ");
                }

                // State 5 is set before waiting so the close path can call disableSource, which
                // requires it.
                setState(5);
                int event=TWAINWrapper.getEventFromEventLoop(hDSMEntry, Controller.app, activeSource.identity, getLogFlag(),getLogFile());
                
                // A transfer-ready event is an error here because this call only shows the UI.
                // Close events disable the source, which returns the state to 4.
                switch(event){
                    case 257: // MSG_XFERREADY
                        throw new OperationException("Illegal event :MSG_XFERREADY received");
                        
                    case 258: // close requests
                    case 259:
                        if(logLevel!=Level.OFF){
                            logMessage("Java: Received MSG_CLOSEDSOK/CLOSEDSREQ");
                        }
                        disableSource();
                        break;
                    default:
                        throw new OperationException("Unknown Error. Event= "+event);
                }
            }
        }else{
            throw new InvalidStateException();
        }
    }
    
    static void disableSource() throws InvalidStateException,OperationException{

        OperationResult result=null;

        // Only state 5 is accepted, so transfers must be ended or aborted first. Message 1281 is
        // sent, and success takes the state back to 4.
        if(state==5 && activeSource!=null){

            if(logLevel!=Level.OFF)
                logMessage("Java: Disabling Source");

            //active source must be already been loaded by now.
            DataTypeUserInterface userinterface =
                new DataTypeUserInterface(activeSource.isEnableUI(),activeSource.isDoModal(), parentWindowHandle);

            // The user interface data repeats the source's flags and the stored parent handle from
            // enableSource.
            result = TWAINWrapper.TWAINOperation(hDSMEntry, Controller.app,
                                                            activeSource.identity,
                                                            1L,
                                                            9,
                                                            1281,
                                                            userinterface);

            if(result.getResultCode()==0){

                if(logLevel!=Level.OFF){
                    logMessage("Java: Source disabled successfully");
                }

                setState(4);


            }
        }else{
            throw new InvalidStateException("State ="+state);
        }
    }

    /**
    * initiates the image transfer process. Must be called only after sends a
    * DG_CONTROL/DAT_USERINTERFACE/MSG_ENABLEDS and receives 0/TWRC_SUCCESS
    * or after displaying the source UI and receiving MSG_CLOSEDSOK/
    * REQ.
    * @throws OperationException
    * @throws InvalidStateException if Source is in a state below 5
    */
    static OperationResult startXfer() throws InvalidStateException,OperationException{
        
        OperationResult result=null;
        
        // State 5 or higher is required. The DAT is chosen from the source's current transfer
        // mechanism: 0 gives 260, 1 or 3 give 261, and 2 gives 259. Any other mechanism throws
        // before any native call.
        if(state>=5 && activeSource != null){
                        
            int dat=260;

            // pick the transfer DAT for the current transfer mechanism
            switch(activeSource.getCurrentXferMech()){

                case 0:
                    dat=260;
                    break;
                case 1:
                case 3:
                    dat=261;
                    break;
                case 2:
                    dat=259;
                    break;
                default:
                    throw new OperationException("Invalid Transfer Mech ="+activeSource.getCurrentXferMech());
            }
            
            // This call needs no guard, because logMessage filters by level itself.
            logMessage("Java:Scanning with xfermech "+dat);
            
            if(logLevel!=Level.OFF){
                logMessage("ImageFileFormat: "+activeSource.getCurrentImageFileFormat());
                logMessage("Compression: "+activeSource.getCurrentCompression());
            }
            
            // Data group 2 with message 1 and no data object starts the transfer. Any memory image
            // data is then read through getBufferedMemoryImage.
            result = TWAINWrapper.TWAINOperation(hDSMEntry, Controller.app, activeSource.identity, 2L,dat, 1, null);
            
            // Only result code 6 moves the state to 7. Other codes are returned to the caller with
            // the state unchanged.
            if(result.getResultCode()==6){
                setState(7);
            }                     
            return result;    
            
        }else{
            throw new InvalidStateException();
        }        
    }
    
    /**
     * Initiate the end of image transfer process
     */
    static int endXfer() throws InvalidStateException,OperationException{

        int count = 0;
        OperationResult result=null;
        
        // State 6 or higher is required. Message 1793 under DAT 5 fills pendingXfer with the
        // number of images still waiting.
        if(state>=6 && activeSource !=null){
            
            DataTypePendingXfers pendingXfer=new DataTypePendingXfers();
            
            if(logLevel!=Level.OFF)
                logMessage("Java: Sending MSG_ENDXFER message");
            
            result=TWAINWrapper.TWAINOperation(hDSMEntry, Controller.app, activeSource.identity, 1L, 5,1793, pendingXfer);
            if(result.getResultCode()==0){
                count = pendingXfer.count;
                if(logLevel!=Level.OFF)
                    logMessage("Java: Transfer stopped successfully. Pending Count = " + count);
                
                // For example, with three pages the first call leaves a count of 2 and the state
                // at 6, so startXfer can run again. The last call leaves 0 and the state at 5.
                if(pendingXfer.count==0){
                    setState(5);
                }else{
                    setState(6);
                }   
            }
            // 0 is returned both when nothing is pending and when the result code is non-zero, and
            // in the second case the state is not changed.
            return count;      
        }else{
            throw new InvalidStateException("State = "+state);
        }
    }

    /**
     * Stops the scanning session
     * @throws OperationException
     * @throws InvalidStateException if Source is not in state 6 or 7
     */
    public static void abortAllPendingImages() throws OperationException,InvalidStateException{
        
        OperationResult result=null;
        
        // Accepts state 6 or 7. Message 7 under DAT 5 drops every pending image, and success
        // returns the state to 5.
        if((activeSource !=null) && (state==7 || state==6 )){
            if(logLevel!=Level.OFF){
                logMessage("Java: Aborting Transfer");
            }
            
            DataTypePendingXfers pendingxfer=new DataTypePendingXfers();
            
            result=TWAINWrapper.TWAINOperation(hDSMEntry, Controller.app, activeSource.identity, 1L, 5,7, pendingxfer);
            if(result.getResultCode()==0){
                if(logLevel!=Level.OFF){
                    logMessage("Java:Transfer aborted successfully");
                }
                setState(5);
            }
        }else{
            throw new InvalidStateException();
        }
    }
    
    /**
     * Discards the next pending image
     * @throws OperationException
     * @throws InvalidStateException if Source is not in state 6
     */
    public static void discardNextPendingImage() throws OperationException,InvalidStateException{
        
        // Only state 6 is accepted. The same message as endXfer is sent, but the result and
        // pending count are ignored and the state is not changed.
        if((activeSource != null) && (state==6 )){
            if(logLevel!=Level.OFF){
                logMessage("Java: Discarding next image");
            }

            
            DataTypePendingXfers pendingxfer=new DataTypePendingXfers();
            
            // Because the state stays 6 even when this discards the last image, a later
            // getNumberOfPendingImages call is what moves it to 5 when the count is 0.
            TWAINWrapper.TWAINOperation(hDSMEntry, Controller.app, activeSource.identity, 1L, 5,1793, pendingxfer);
            
            if(logLevel!=Level.OFF){
                logMessage("Java:Image discard successful");
            }            
        }else{
            throw new InvalidStateException();
        }        
    }
    

    /**
     * Obtains the number of pending images.
     * @return the number of pending images; 0 if Source is not in state 6 or 7
     * @throws OperationException
     */
    public static int getNumberOfPendingImages() throws OperationException,InvalidStateException{
        
        int count = 0;
        OperationResult res=null;
        
        // Outside state 6 or 7, or with no active source, this returns 0 without calling native
        // code and without throwing.
        if((activeSource != null) && (state==7 || state==6 )){
            if(logLevel!=Level.OFF){
                logMessage("Java:Obtaining number of pending images");
            }
            
            DataTypePendingXfers pendingxfer=new DataTypePendingXfers();
            res=TWAINWrapper.TWAINOperation(hDSMEntry, Controller.app, activeSource.identity, 1L, 5,1, pendingxfer);
            if(res.getResultCode()==0){
                count = pendingxfer.count;
                if(logLevel!=Level.OFF){
                    logMessage("Java: Pending Images =" + count);
                }
                
                // A zero count moves the state to 5, the same as the last endXfer.
                if(count==0){
                    setState(5);
                }
            }            
        }           
        return count;
    }
    
    
    /**
     * Shows the Source Selection UI.
     * @return the source selected by the user; null if user cancels the selection dialog.
     * @throws OperationException
     * @throws InvalidStateException if source manager is not loaded.
     */
    public static Source selectSourceUI() throws OperationException,InvalidStateException{
        
        Source src=null;
        
        // State 2 or higher is required. Message 1027 shows the native source selection dialog and
        // fills srcidentity. A non-zero result that does not throw gives null.
        if(state>=2){
            
            DataTypeIdentity srcidentity=new DataTypeIdentity();
            
            if(logLevel!=Level.OFF){
                logMessage("Java: Select Source using UI");
            }
            
            OperationResult result= TWAINWrapper.TWAINOperation(hDSMEntry, Controller.app, null, 1L, 3, 1027,(Object) srcidentity);
            if(result.getResultCode()==0){

                if(logLevel!=Level.OFF){
                    logMessage("Java: Source selected ="+srcidentity.productName);
                }

                src=new Source(srcidentity);


            }
            
            return src;
        }else{
            throw new InvalidStateException();
        }        
    }

    /**
    * Obtains image data from the source using <code>DAT_IMAGEMEMXFER</code>
    *
    * @param  ImageInfo,  DataTypeImageInfo object to retrieve data into
    * @param  ByteArray,  DataTypeByteArray object to retrieve data into
    * @return OperationResult
    */
    public static OperationResult getBufferedMemoryImage(DataTypeImageInfo ImageInfo,DataTypeByteArray ByteArray)
    throws OperationException, InvalidStateException
    {
        OperationResult rc = null;

        if (logLevel != Level.OFF) {
            logMessage("Java: Obtaining Image");
        }

        // There is no state check here. activeSource.identity is read directly, so an active
        // source is required, and the native call fills ImageInfo and ByteArray.
        rc = TWAINWrapper.getBufferedMemoryImage(hDSMEntry, Controller.app, activeSource.identity, ImageInfo, ByteArray);

        if (logLevel != Level.OFF) {
            // Both 0 and 6 count as success in the log, and the result is returned as is for the
            // caller to decide whether more data follows.
            if ((rc.getResultCode() != 0)&&
                 (rc.getResultCode() != 6) )
                logMessage("Java: Failed to obtain image.");
            else
                logMessage("Java: Obtained Image successfully");
        }

        return rc;
    }
    
    /**
     * Obtains the image layout of the image currently scheduled for transferred.
     * @return an object containing the image layout
     * @throws OperationException
     * @throws InvalidStateException if Source is in a state below 4
     */
    public static DataTypeImageLayout getImageLayout() throws OperationException,InvalidStateException{
        
        DataTypeImageLayout res=null;
        
        // This checks the active source's own state, not the controller's, and requires an active
        // source. The result of the native call is discarded, and the filled layout object is
        // returned.
        if(activeSource.getState()>=4 ){
            res = new DataTypeImageLayout();

            if(logLevel!=Level.OFF){
                logMessage("Java:Getting Image Layout");
            }

            TWAINWrapper.TWAINOperation(hDSMEntry, Controller.app, activeSource.identity, 2L, 258, 1, res);

            if(logLevel!=Level.OFF)
                logMessage("Java: ImageLayout obtained successfully");                
        }else{
            throw new InvalidStateException("Invalid State of Source: State = "+activeSource.getState());
        }    
        
        return res;
    }

    public static OperationResult setImageLayout(DataTypeImageLayout layout)throws OperationException,InvalidStateException{
        OperationResult res=null;
        // Checks the source's own state against 3, sends message 6 under DAT 258 with the given
        // layout, and returns the native result.
        if(activeSource.getState()>=3){
            if(logLevel!=Level.OFF){
                logMessage("Java: Setting Image Layout");
            }
            res= TWAINWrapper.TWAINOperation(hDSMEntry, Controller.app, activeSource.identity, 2L, 258, 6, layout);
            if(logLevel!=Level.OFF){
                logMessage("Java: Image Layout set successful");
            }
        }else{
            throw new InvalidStateException("Invalid State of Source: State = "+activeSource.getState());
        }
        return res;
    }
    
    /**
     * Helper method to set the internal state of the component.
     * */ 
    private static void setState(int value) throws OperationException{
        
        // Values outside 0 to 7 throw and leave both states unchanged. A valid value is written to
        // the controller and then to activeSource, so activeSource must already be set.
        if(value>=0&&value<=7){
            state=value;
            activeSource.setState(value);//keep the source state in sync
        }else{
            throw new OperationException("Invalid state "+value);
        }            
    }
    
    /**
     * Method to perform DAT_EXTIMAGEINFO / MSG_GET on the active source.
     * The source must be in state 5 or above.
     */
     public static OperationResult sendExtImageInfoMsg(DataTypeExtImageInfo eei) throws InvalidStateException,OperationException{

        OperationResult result=null;
        
        // State 5 or higher is required. Data group 2, DAT 267 and message 1 fill eei for the
        // current image.
        if(state>=5 && activeSource != null){
            try{
                if(logLevel!=Level.OFF){
                    logMessage("Java: Sending DAT_EXTIMAGEINFO / MSG_GET");
                }

                result = TWAINWrapper.TWAINOperation(hDSMEntry, 
                        Controller.app, 
                        activeSource.identity, 
                        2L,
                        267, 
                        1, 
                        eei);

                if(logLevel!=Level.OFF){
                  logMessage("Java: DAT_EXTIMAGEINFO message successful");
                }

                return result;
            }catch(OperationException ex){
                OperationResult res=ex.result;
                int rc=res.getResultCode();
                int cc=res.getConditionCode();                
                // Result code 1 failures are mapped by condition code: 9 gives
                // BadProtocolException, 11 gives InvalidStateException and 29 gives
                // NoMediaException. Everything else rethrows the original exception.
                if(rc==1&&(cc==9)){
                    throw new BadProtocolException();
                }else if(rc==1&&(cc==11)){
                    throw new InvalidStateException();
                }else if(rc==1&&(cc==29)){
                    throw new NoMediaException();
                }else{
                    throw ex;
                }                
            }
        }else{
            throw new InvalidStateException();
       }
    }
     
    /**
     * Writes one line with the source identity, then the supported capability and extended image
     * info ids as comma-separated lists. Each section swallows any Throwable, so a failing query
     * never aborts openDataSource.
     */
    private static void logSourceInformation(Source source) {
        // The protocol numbers are cast to short so %d gets whole-number arguments.
        logMessage("Source: %s, Manufacturer: %s, TWAIN version: %d.%d",source.identity.getProductName(),source.identity.getManufacturer(),
                (short)source.identity.protocolMajor,(short)source.identity.protocolMinor);
        
        try {
            int[] caps = source.getSupportedCaps();
            String strCaps = "";
            // A comma goes before every id except the first. For example, ids 4353 and 4354 give
            // "4353,4354", and an empty array gives an empty list.
            for (int i = 0; i < caps.length; i++) {
                if (!strCaps.isEmpty()) {
                    strCaps += ",";
                }

                strCaps += String.valueOf(caps[i]);
            }
            
             logMessage("Supported Capabilities: %s", strCaps);   
        } catch (Throwable e) {
        }

        try {
            // Extended image info ids are read only when the source reports the feature as
            // available.
            if (source.isExtImageInfoAvailable()) {
                int[] caps = source.getSupportedExtImageInfo();
                String strCaps = "";
                for (int i = 0; i < caps.length; i++) {
                    if (!strCaps.isEmpty()) {
                        strCaps += ",";
                    }

                    strCaps += String.valueOf(caps[i]);
                }

                logMessage("Supported ExtImageInfo: %s", strCaps);
            }
        } catch (Throwable e) {
        }
    }
}
