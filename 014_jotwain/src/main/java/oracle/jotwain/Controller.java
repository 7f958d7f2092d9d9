/*
 * Drives a TWAIN scanning session from Java through static state. Each method checks the
 * controller state, then calls TWAINWrapper.TWAINOperation with the source manager entry point
 * hDSMEntry, the application identity app and, once a source is open, activeSource.identity, and
 * advances the state when the result code is 0. Callers must follow the numbered steps in order:
 * load the library (state 1), load and open the source manager (2, 3), open a data source (4),
 * enable it or show its UI (5, 6), transfer images (6, 7), then unwind back down. Failures arrive
 * either as OperationException from the wrapper, which some methods translate into narrower
 * exceptions, or as a non-zero result code that leaves the state unchanged. A file logger, gated
 * by logLevel, records each step with a timestamp.
 */
package oracle.jotwain;

import java.awt.Window;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

/*
 * Usage
 * 1. Load Library
 * 2. Load Source Manager
 * 3. Open Source Manager
 * 4.a.  Obtain Default Source 
 *  OR
 * 4.b.  Obtain First Source/ Next Source
 *  OR
 *  4.c. Select Source using UI
 * 5. Open Data Source
 * 6. For Different Operations,
 *  Set/Get/ResetAll Capabilities
 *  Reset Source
 * 7.a Enable Source
 *  OR
 * 7.b Display Source UI
 * 8. Start xfer
 * 9. End xfer
 * 10 for getting more than one image
 *  abort/checknumber of pending images
 * 11 Goto 5/7a/7b 
 * 12 Disable Source 
 * 13.Close Source
 * 14. Close SourceManager


 * States :
 * 0 = library unloaded
 * 1 = library loaded
 * 2 = source manager loaded
 * 3 = source manager opened. ( need to open a data source );
 * 4 = Data Source has been opened( can set capabilities/settings)
 * 5 - Data Source Enabled
 */
public class Controller implements Constant {
    /**
     * Identity of this application, built in openSourceManager and passed as the origin of every
     * TWAIN call; it stays null until that method has run.
     */
    private static DataTypeIdentity app = null; // Object which contains the source manager information
    /**
     * The one open data source; openDataSource refuses to open another while this is non-null, and
     * closeSource clears it. Most methods from state 4 upward dereference it.
     */
    private static Source activeSource = null; //active data source
    /**
     * Controller state 0 to 7, changed directly or through setState, which keeps activeSource's
     * own state in step from state 4 upward.
     */
    private static int state = 0; //state of the controller
    
    /**
     * Address returned by TWAINWrapper.loadTWAINLib; 0 means not loaded and makes loadLibrary
     * throw.
     */
    private static long libAddress = 0l;
    /**
     * Entry point of the source manager, obtained from libAddress in loadSourceManager and passed
     * as the first argument of every TWAIN operation.
     */
    private static long hDSMEntry = 0l;

    /**
     * Logging stays off unless a caller raises this; isLoggable compares each message level
     * against it.
     */
    private static Level logLevel = Level.OFF; //log flag
    /**
     * Target of every appended log line; set by the static initializer and replaceable through
     * setLogFile.
     */
    private static String logFileName;
    /**
     * Prefix written before each log line: month/day/year, 24-hour time with milliseconds, and two
     * trailing spaces that separate it from the message.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS  ");
    /**
     * Native handle of the window passed to enableSource; disableSource reuses it so the source is
     * disabled with the same parent it was enabled with.
     */
    private static long parentWindowHandle = 0L;
    /**
     * Parent handle chosen in loadSourceManager: the given window's handle, or the message pump
     * window when no window is given; cleared by unloadSourceManager.
     */
    private static long hParentUI = 0L;
    //Handle to message window used to pump twain messages.
    //This window gets created, when the native TWAIN DLL gets loaded
    private static long hNativeMessagePump = 0L;
    
    
    
    /**
     * Set default log file name
     */
    static {
        // Builds the default path from the temp directory, adding a separator only when missing,
        // so "/tmp" and "/tmp/" both give "/tmp/capture_twain.log".
        logFileName = System.getProperty("java.io.tmpdir");
        if(!logFileName.endsWith(File.separator)) logFileName += File.separator;
        logFileName += "capture_twain.log";
    }
    
    /**
     * Set current log file name
     * @param logFile 
     */
    public static void setLogFile(String logFile) {
        // A null argument is ignored, so the previous file name, initially the temp-directory
        // default, stays in effect.
        if(logFile != null) logFileName = logFile;
    }
    
    /**
     * Get name of current log file
     * @return 
     */
    public static String getLogFile() {
        return logFileName;
    }
    
    /**
     * Set level of logging
     * @param logLevel Log level as defined in java.util.logging package
     * OFF - All messages to log file will be suppressed
     * SEVERE - All error messages will be written to log file
     */
    public static void setLogLevel(Level logLevel) {
        Controller.logLevel = logLevel;
    }
    
    /**
     * Get current level of logging
     * @return Log level as defined in java.util.logging package
     * OFF - All messages to log file will be suppressed
     * SEVERE - All error messages will be written to log file
     */
    public static Level getLogLevel() {
        return logLevel;
    }
    
    /**
     * Is logging turned on or off
     * @return 0- if logging is definitely off; 1 if logging is on
     */
    static int getLogFlag() {
        // Passed to native calls as an int switch: any level other than OFF, even FINEST, gives 1.
        return logLevel == Level.OFF?0:1;
    }
    
    /**
     * Is such logging level turned on?
     * @param level Logging level
     * @return True if such logging level is turned on
     */
    static boolean isLoggable(Level level) {
        // A message is written only when its level is at least the configured level and logging is
        // not OFF; with logLevel FINE (500) a SEVERE (1000) message passes and a FINEST (300) one
        // does not.
        if(level.intValue() >= logLevel.intValue() && logLevel != Level.OFF) return true;
        else return false;
    }
    
    /**
     * FINE messages appear only when logLevel is FINE or lower.
     */
    static void logFineMessage(String format, Object...args) {
        logMessage(Level.FINE, format, args);
    }
    
    /**
     * Messages without an explicit level are logged as SEVERE, so they appear at every level
     * except OFF.
     */
    static void logMessage(String format, Object... args) {
        logMessage(Level.SEVERE, format, args);
    }
    
    /**
     * Appends a time stamped message to the log file, if the level is loggable.
     * @param level
     * @param format
     * @param args 
     */
    static void logMessage(Level level, String format, Object... args) {
        // Checked first so nothing is opened or formatted when the level is filtered out.
        if(!isLoggable(level)) return;
        // Any failure while opening, formatting or writing is caught below and ignored, so logging
        // problems do not reach the caller.
        try {
            // The file is opened in append mode and closed on every call, so each line is flushed
            // at once and no handle is kept between calls.
            FileWriter fstream = new FileWriter(logFileName, true);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(timeFormat.format(new Date()));
            
            // String.format is applied only when arguments are given, so a message without
            // arguments is written verbatim, including any percent sign in it.
            if(args.length > 0) {
                out.write(String.format(format, args));
            } else {
                out.write(format);
            }
            out.newLine();
            out.close();
        } catch(Exception e) {
            
        }
    }
    
    /**
     * States 6 and 7, beyond those listed in the class comment, are set during transfer by
     * enableSource, startXfer and endXfer.
     */
    public static int getState(){
        return state;
    }

    /**
     * 1. Load the TWAIN library
     * @throws InvalidStateException
     * @throws OperationException
     */
    public static void loadLibrary() throws InvalidStateException,
                                             OperationException {
        // Prints the environment and the native library search path to standard output on every
        // call, before the state check, so they are visible even when loading fails.
        System.out.println("system environment");
        System.out.println(System.getenv());
        System.out.println();
        System.out.println(System.getProperty("java.library.path"));
        // Loading is allowed only from state 0; calling it again while loaded throws
        // InvalidStateException.
        if(state == 0)
        {
            if(logLevel != Level.OFF)
                logMessage("Java: Loading TWAIN.dll");
            try{
               // Any Throwable from the native load, including a link error, is caught here;
               // whether loading succeeded is decided afterwards from libAddress alone.
               libAddress = TWAINWrapper.loadTWAINLib(getLogFlag()); 
               System.out.println("Java:TWAIN.dll successfully loaded");
                state = 1;
            }
            catch(Throwable t){
                logMessage("Java:TWAIN.dll loading failed");
                System.out.println("Java:TWAIN.dll loading failed");
                t.printStackTrace(System.out);
            }
            // A zero address means no library handle and is reported as OperationException.
            if(libAddress == 0l)
            {
                state = 0;
                throw new OperationException(); // TWAIN.dll failed to load 
            }
            if(logLevel != Level.OFF)
                logMessage("Java:TWAIN.dll loaded successfully");
        }
        else{
            throw new InvalidStateException();
        }       
        state = 1;
    }
    
    /**
     * 2. Load the Source Manager without a parent window.
     * The native message pump window is used as parent.
     * @throws InvalidStateException  
     * @throws OperationException 
     */
    public static void loadSourceManager() throws InvalidStateException,
                                             OperationException{

        
        // Delegates with a null window, which selects the native message pump window as parent.
        loadSourceManager(null);
    }
    
    /**
     * 2. Load the Source Manager. If a window is given, its native handle is
     * used as parent for the user interface, otherwise the native message
     * pump window is used.
     * @param window AWT window used as parent, or null
     * @throws InvalidStateException  
     * @throws OperationException 
     */
    public static void loadSourceManager(Object window) throws InvalidStateException,
                                             OperationException{
                                             
        
        // Requires state 1, a loaded library; any other state throws InvalidStateException.
        if(state == 1)
        {
            if(logLevel != Level.OFF)
                logMessage("Java: Loading SourceManager");
            // A zero entry point throws before the state changes, so the controller stays in state
            // 1 and the call can be repeated.
            hDSMEntry =TWAINWrapper.getDSMEntryAddress(libAddress, getLogFlag());
            if(hDSMEntry == 0l)
            {
                throw new OperationException();
            }
            if(logLevel != Level.OFF)
                logMessage("Java: SourceManager loaded successfully");
            
            // State moves to 2 before the window handles are read, so a failure in those calls
            // still leaves the source manager counted as loaded.
            state = 2;
            
            // get the handle to the message window user to pump native TWAIN 
            // Messages. This window gets created during load of TWAIN DLL
            if(logLevel != Level.OFF)
                logMessage("Java: Getting handle to native message pump window.");
            // The message pump handle is also the parent passed when opening and closing the
            // source manager, and is handed to unloadTWAINLib.
            hNativeMessagePump = TWAINWrapper.getTWAINLibHandle(getLogFlag());
            
            if(window != null)
            {
                if(logLevel != Level.OFF)
                    logMessage("Java:Getting Handle of Parent Window");
                hParentUI = TWAINWrapper.getWindowHandle(window,getLogFlag());
            }
            else
            {
                hParentUI = hNativeMessagePump;
            }
        }
        else
        {
            throw new InvalidStateException();
        }

         
    }
    
    /**
     * 3. Open Source Manager
     * @throws InvalidStateException 
     * @throws OperationException 
     */
    
    static void openSourceManager() throws OperationException,
                                           InvalidStateException{
        // Requires state 2: the source manager must be loaded but not yet open.
        if(state == 2)
        {
            // A fresh application identity is built on every open; it describes this application
            // to the source manager and is reused by every later call until replaced.
            app = new DataTypeIdentity();
            app.id = 0;
            app.version.majorNum = 11;
            app.version.minorNum = 1190;
            app.version.language = 13;
            app.version.country = 1;
            app.version.setInfo("11.1.1.9.0");
            app.protocolMajor = 2;
            app.protocolMinor = 1;
            app.supportedGroups = 3L;
            app.setManufacturer("Oracle");
            app.setProductFamily("WebCenter");
            app.setProductName("WebCenter Enterprise Capture");
            //open SourceManager
            if(logLevel != Level.OFF)
                logMessage("Java:Opening SourceManager");
            // Sent without a destination identity, since the target is the source manager itself,
            // with the message pump window as parent handle.
            OperationResult result = TWAINWrapper.TWAINOperation(hDSMEntry, 
                                            app, 
                                            null, 
                                            DG_CONTROL, 
                                            DAT_PARENT, 
                                            MSG_OPENDSM, 
                                            new DataTypeHandle(hNativeMessagePump));
            // On a non-zero result code no exception is thrown here and the state stays 2.
            if(result.getResultCode() == TWRC_SUCCESS)
            {
                if(logLevel != Level.OFF)
                    logMessage("Java: SourceManager opened successfully");
                state = 3;
            }
        }
        else
        {
            throw new InvalidStateException();
        }
    }
    
    static void closeSourceManager() throws OperationException,
                                           InvalidStateException{
        // Only state 3 is accepted, so an open data source must be closed with closeSource first.
        if(state == 3)
        {
            if(logLevel != Level.OFF)
                logMessage("Java:Closing SourceManager");
            // Mirrors the open call with a different message and the same parent handle; on
            // success the state returns to 2.
            OperationResult result = TWAINWrapper.TWAINOperation(hDSMEntry, 
                                            app, 
                                            null, 
                                            DG_CONTROL, 
                                            DAT_PARENT, 
                                            MSG_CLOSEDSM, 
                                            new DataTypeHandle(hNativeMessagePump));
            if(result.getResultCode()==TWRC_SUCCESS)
            {
            
                if(logLevel != Level.OFF)
                    logMessage("Java: SourceManager closed successfully");
                state = 2;
            }
        }
        else
        {
            throw new InvalidStateException("State = " +state);
        }
    }
    
    public static void unloadSourceManager() throws InvalidStateException{
        
        // Unloading is allowed from state 1 or 2; from state 3 or above the source manager must be
        // closed first.
        if(state == 2 || state ==1)
        {
            if(logLevel != Level.OFF)
                logMessage("Java: unloading Twain.dll");
            // The message pump handle is passed along with the library address.
            TWAINWrapper.unloadTWAINLib(libAddress,hNativeMessagePump,getLogFlag());
            if(logLevel != Level.OFF)
                logMessage("Java: TWAIN.dll unloaded successfully");
            // libAddress is reset below so the next loadLibrary starts fresh; hDSMEntry keeps its
            // old value until the next loadSourceManager overwrites it.
            state = 0;              // library not loaded !
            
            hParentUI =0l;          //Reset the parent window handle
            libAddress = 0l;        // Reset the library handle for TWAIN.dll
        }
        else
        {
            throw new InvalidStateException();
        }      
    }
    
    /**
     * If no UI is provided to select the source, an application can, at any time at all, 
     * discover which source is the default by using the DG_CONTROL/ 
     * DAT_IDENTITY/MSG_GETDEFAULT operation triplet to pass a TW_IDENTITY 
     * structure back from the Source Manager.
     * @return
     * @throws OperationException
     * @throws InvalidStateException 
     */
    public static Source getDefaultSource() throws OperationException,
                                                   InvalidStateException{
        Source src = null;
        // Allowed from state 2 upward, including while a source is open.
        if(state >= 2)
        {
            DataTypeIdentity srcidentity = new DataTypeIdentity();
            if(logLevel != Level.OFF)
                logMessage("Java: Obtaining default source");
            // srcidentity is the output: on success it describes the default source and becomes
            // the new Source.
            OperationResult result = TWAINWrapper.TWAINOperation(hDSMEntry,
                                                            app, 
                                                            null,
                                                            DG_CONTROL, 
                                                            DAT_IDENTITY, 
                                                            MSG_GETDEFAULT, 
                                                            srcidentity);
            // A non-zero result code returns null rather than throwing.
            if(result.getResultCode()==TWRC_SUCCESS)
            {
                if(logLevel != Level.OFF)
                    logMessage("Java:Default Source loaded successfully");
                src = new Source(srcidentity);
            }
        }
        else
        {
            throw new InvalidStateException();
        }
        return src;
    }
    
    /**
     * To identify a source that does not have the default designation, or 
     * to make a list of all the source modules in the system, use the 
     * DG_CONTROL/DAT_IDENTITY/MSG_GETFIRST and MSG_GETNEXT operation triplets.
     * null is returned if no sources are available and an exception otherwise.
     * @returns Source
     * @throws OperationException
     * @throws InvalidStateException 
     */
    static Source getFirstSource() throws OperationException,
                                   InvalidStateException{
        
        Source src = null;
        // Starts the enumeration that getNextSource continues.
        if(state >= 2)
        {
            DataTypeIdentity srcidentity = new DataTypeIdentity();
            try
            {
                if(logLevel != Level.OFF)
                    logMessage("Java:Obtaining First Source");
                // Same output-parameter pattern as getDefaultSource, with srcidentity receiving
                // the first source.
                OperationResult result = TWAINWrapper.TWAINOperation(hDSMEntry, 
                                                                app, 
                                                                null,
                                                                DG_CONTROL, 
                                                                DAT_IDENTITY, 
                                                                MSG_GETFIRST, 
                                                                srcidentity);
                if(logLevel != Level.OFF)
                    logMessage("Java:Obtained first source successfully");
                // The success line above is logged before the result code is checked, so it also
                // appears when no Source is returned.
                if(result.getResultCode()==TWRC_SUCCESS)
                {
                    src = new Source(srcidentity);
                }
            }
            catch(OperationException OpEx)
            {
                // failure with condition code 3: no source available
                if(OpEx.result.getResultCode() == TWRC_FAILURE && OpEx.result.getConditionCode() == TWCC_NODS)
                {
                    src = null;
                }
                else{
                    // Any other failure, including result code 1 with a different condition code,
                    // propagates to the caller unchanged.
                    throw OpEx;
                }
            }
        }
        else
        {
            throw new InvalidStateException();
        }
        return src;
    }

    /**
     * Subsequent calls to the Source Manager using MSG_GETNEXT (for the same DG_CONTROL/
     * DAT_IDENTITY pair) will step through the list of available source modules. 
     * null is returned at the end of the list and an exception otherwise.
     * @returns
     * @throws OperationException
     * @throws InvalidStateException 
     */
    static Source getNextSource() throws OperationException,
                                   InvalidStateException{
        
        Source src = null;
        // Continues the enumeration begun by getFirstSource; callers can repeat this call until it
        // returns null.
        if(state >= 2)
        {
            DataTypeIdentity srcidentity = new DataTypeIdentity();
            try
            {
                if(logLevel != Level.OFF)
                    logMessage("Java: Obtaining next Source");
                OperationResult result = TWAINWrapper.TWAINOperation(hDSMEntry,
                                                                app, 
                                                                null,
                                                                DG_CONTROL, 
                                                                DAT_IDENTITY, 
                                                                MSG_GETNEXT, 
                                                                srcidentity);
                if(result.getResultCode()==TWRC_SUCCESS)
                {
                    if(logLevel != Level.OFF)
                        logMessage("Java:Next Source obtained successfully");
                    src = new Source(srcidentity);
                }
            }
            catch(OperationException OpEx)
            {
                // result code 7: end of list
                if(OpEx.result.getResultCode() == TWRC_ENDOFLIST)
                {
                    src = null;
                }
                else{
                    // Only result code 7 ends the enumeration quietly; every other failure
                    // propagates.
                    throw OpEx;
                }
            }
        }
        else
        {
            throw new InvalidStateException();
        }
        return src;                                   
    }
    
    /**
     * Opens the given data source and makes it the active source.
     * This call moves the controller to State 4.
     * @param src
     * @throws InvalidStateException 
     * @throws OperationException 
     */
    
    public static void openDataSource(Source src) throws InvalidStateException,
                                             OperationException{
        
        // The source itself must be in state 0, not already opened through this controller;
        // closeSource resets it to 0.
        if(src.getState() == 0)
        {
            // A second source cannot be opened while activeSource is set, whatever state the
            // controller is in.
            if(state >= 2 && activeSource ==null )
            {
                if(logLevel != Level.OFF)
                    logMessage("Java: Opening Data Source");
                // The source identity is the payload; the call is addressed to the source manager,
                // so the destination is null.
                OperationResult result = TWAINWrapper.TWAINOperation( hDSMEntry, 
                                                                    app, 
                                                                    null,
                                                                    DG_CONTROL, 
                                                                    DAT_IDENTITY, 
                                                                    MSG_OPENDS,
                                                                    src.identity);
                if(result.getResultCode() == TWRC_SUCCESS)
                {
                    if(logLevel != Level.OFF)
                        logMessage("Java:Data Source opened successfully");
                    // activeSource must be assigned before setState, which also updates
                    // activeSource's state and would otherwise dereference null.
                    activeSource = src;
                    setState(4);
                    
                    // Detailed source information is gathered only when FINEST messages are
                    // logged.
                    if(isLoggable(Level.FINEST)) logSourceInformation(src);
                }            
                
            }
            else
            {
                throw new InvalidStateException();
            }
        }
        else{
            throw new InvalidStateException();
        }
    }
    
    /**
     * Closes the active data source. This call moves the controller to State 3.
     * @throws OperationException
     * @throws InvalidStateException 
     */
    
    public static void closeSource() throws InvalidStateException,
                                             OperationException{
        // Closing requires exactly state 4, so an enabled source must be disabled first.
        if(state ==4 && activeSource !=null)
        {
            if(logLevel != Level.OFF)
                logMessage("Java:Closing Source");
            OperationResult result = TWAINWrapper.TWAINOperation(hDSMEntry, 
                                            app, 
                                            null,
                                            DG_CONTROL, 
                                            DAT_IDENTITY, 
                                            MSG_CLOSEDS,
                                            activeSource.identity);
            // On a non-zero result code the source stays open and active, and no exception is
            // thrown.
            if(result.getResultCode() == TWRC_SUCCESS)
            {
                if(logLevel != Level.OFF)
                    logMessage("Java: Source closed successfully");
                state = 3;
                // The state is set directly rather than through setState, because the source goes
                // to 0 while the controller goes to 3; activeSource is then cleared so another
                // source can be opened.
                activeSource.setState(0);
                activeSource = null;
            }            
        }
        else{
            throw new InvalidStateException();
        }                
    }
    
    /**
     * Sends a capability message to the active source and maps failures
     * to capability exceptions.
     * @param messageType
     * @param capability
     * @throws InvalidStateException
     * @throws OperationException 
     */
    
    public static OperationResult sendCapabilityMsg(int messageType, DataTypeCapability capability) throws InvalidStateException,
                                       OperationException{
        OperationResult result = null;
        // Capabilities may be sent from state 4 upward while a source is active.
        if(state >=4 && activeSource !=null)
        {
            try
            {
                // The message type and capability id are logged in hexadecimal, so 255 prints as
                // FF.
                if(logLevel != Level.OFF)
                    logMessage("Java: Sending a capability message {%1$X,%2$X}", messageType, capability.capId);
                // Unlike the source manager calls, this one is addressed to the active source's
                // identity.
                result = TWAINWrapper.TWAINOperation( hDSMEntry, 
                                                      app, 
                                                      activeSource.identity, 
                                                      DG_CONTROL, 
                                                      DAT_CAPABILITY, 
                                                      messageType, 
                                                      capability);
                       
                if(logLevel != Level.OFF)
                    logMessage("Java: capability message successful");
                return result;
            }
            catch(OperationException ex)
            {
                OperationResult res = ex.result;
                int rc = res.getResultCode();
                int cc = res.getConditionCode();
                
                // Result code 1 is split by condition code: 6, 13 and 14 give
                // CapabilityExceptionCapUnsupported, 10 gives CapabilityExceptionBadValue and 11
                // CapabilityExceptionSeqError; result code 2 gives CapabilityExceptionCheckStatus,
                // and anything else rethrows the original exception.
                if((rc == TWRC_FAILURE) && 
                        ((cc == TWCC_BADCAP) || (cc == TWCC_CAPBADOPERATION) || (cc == TWCC_CAPUNSUPPORTED)))
                    {
                        throw new CapabilityExceptionCapUnsupported();
                    }
                else if((rc == TWRC_FAILURE) && (cc == TWCC_BADVALUE))
                    throw new CapabilityExceptionBadValue();
                else if((rc == TWRC_FAILURE) && (cc == TWCC_SEQERROR))
                    throw new CapabilityExceptionSeqError();
                else if(rc == TWRC_CHECKSTATUS)
                    throw new CapabilityExceptionCheckStatus();
                else
                    throw ex;
            }                        
        }
        else{
            
            throw new InvalidStateException();
        }                
    }
    
    /**
     * This is a general purpose method for sending a message to the active DS.
     * @param dg
     * @param dat
     * @param msg
     * @param data
     * @throws InvalidStateException
     * @throws OperationException
     */ 
    public static OperationResult doOperation(int dg, int dat, int msg, Object data) throws InvalidStateException,
                                       OperationException{
        OperationResult result = null;
        // No translation of failures here; exceptions from the wrapper propagate as they are.
        if(state >=4 && activeSource !=null)
        {
            if(logLevel != Level.OFF)
                logMessage("Java: Performing Operation {%1$X,%2$X,%3$X}",dg, dat, msg);          
            // The int data group is widened to long to match the wrapper's parameter.
            result = TWAINWrapper.TWAINOperation(hDSMEntry, 
                                                    app, 
                                                    activeSource.identity, 
                                                    dg, 
                                                    dat, 
                                                    msg, 
                                                    data);
            if(logLevel != Level.OFF)
                logMessage("Java:Operation completed successfully");          
        }
        else{
            throw new InvalidStateException();
        }
        return result;
    }
    
    /**
     * Gets the native window handle of an AWT window through its peer.
     * How this works: Reflection, to get the handle.
     * 1. the window's peer (Component.getPeer() is gone since Java 9: its field is read)
     * 2. obj.getClass()
     * 3. Class.getMethod("getHWnd")
     * 4. Method.invoke(...)
     * 
     * @param window
     * @return the native handle, or 0 if it could not be obtained
     */
    static long getNativeWindowHandle(Window window) {
        long handle = 0L;
        // A window without a peer, for example one not yet made displayable, or a peer field that
        // is not opened to this code, yields 0.
        Object peer = null;
        try {
            Field peerField = java.awt.Component.class.getDeclaredField("peer");
            peerField.setAccessible(true);
            peer = peerField.get(window);
        } catch (ReflectiveOperationException | java.lang.reflect.InaccessibleObjectException e) {
        }
        if(peer != null) {
            Class peerClass = peer.getClass();
            if(peerClass != null) {
                try {
                    // getHWnd is looked up by name on the peer's runtime class, so a handle is
                    // obtained only from peers that expose a public no-argument method of that
                    // name.
                    Method method = peerClass.getMethod("getHWnd", new Class[0]);
                    if(method != null) {
                        Object objHandle = method.invoke(peer, new Object[0]);
                        // Only a Long result is accepted; any other return type leaves the handle
                        // at 0.
                        if(objHandle != null && objHandle instanceof Long) {
                            handle = ((Long)objHandle).longValue();
                        }
                    }
                } catch (Exception e) {
                    // Any reflection failure is reported on standard output, and the method falls
                    // back to 0 instead of throwing.
                    System.out.println("Unable to get native Window handle.");
                }
            }
        }
        return handle;
    }
    
    /** 
     * Enables the active source and waits for MSG_XFERREADY.
     * On success the controller moves from State 4 to State 6.
     * If the source is closed instead, it is disabled and a
     * UserCancelException is thrown.
     * @param parent
     * @throws InvalidStateException
     * @throws OperationException 
     */
    static void enableSource(Window parent) throws InvalidStateException,
                                       OperationException
    {
        OperationResult result = null;
        // Enabling requires exactly state 4 and an open source.
        if(state ==4 && activeSource !=null)
        {
            if(logLevel != Level.OFF)
                logMessage("Java: Enabling Source");
            // parent must be non-null because its peer is read; the handle is stored so
            // disableSource can later send the same parent.
            long hParent = getNativeWindowHandle(parent);
            parentWindowHandle = hParent;
            // The source's own UI and modality flags decide how it presents itself while enabled.
            DataTypeUserInterface userinterface = new DataTypeUserInterface(activeSource.isEnableUI(),
                                                    activeSource.isDoModal(),hParent);
            result = TWAINWrapper.TWAINOperation(hDSMEntry,app,activeSource.identity,DG_CONTROL,DAT_USERINTERFACE,MSG_ENABLEDS,userinterface);
            if(result.getResultCode() == TWRC_SUCCESS)
            {
                // State 5 is set before waiting, because disableSource, called on a close event
                // below, accepts only state 5.
                setState(5);
                if(logLevel != Level.OFF)
                    logMessage("Java: waiting for MSG_XFERREADY");
                // Waits in the native event loop for the source's next event, passing the log flag
                // and file so native messages go to the same log.
                int event = TWAINWrapper.getEventFromEventLoop(hDSMEntry,app,activeSource.identity,getLogFlag(),getLogFile());
                switch(event)
                {
                    case MSG_XFERREADY: if(logLevel != Level.OFF)
                                                logMessage("Java: Source enabled successfully");
                                            setState(6);
                                            break;
                                            
                    case MSG_CLOSEDSREQ:
                    // Both close events disable the source, returning the controller to state 4,
                    // and are reported to the caller as a user cancel.
                    case MSG_CLOSEDSOK:               disableSource();
                                            throw new UserCancelException("USER_CANCEL");
                    
                    // Any other event leaves the controller in state 5 and is reported as an
                    // OperationException carrying the event number.
                    default:                throw new OperationException("Unknown Error " + event);
                }
            }
        }
        else
        {
            throw new InvalidStateException("State = " +state);
        }                
    }
    
    /**
     * Brings up the user interface of the active data source and waits
     * until it is closed, then disables the source again.
     * 
     * @param parent
     * @throws InvalidStateException
     * @throws OperationException 
     */
 
   static void displayUI(Window parent) throws InvalidStateException,
                                             OperationException{
        OperationResult result = null;
        // Same preconditions as enableSource: state 4 and an open source.
        if(state ==4 && activeSource !=null)
        {
            if(logLevel != Level.OFF)
                logMessage("Java: Displaying Source UI");
            // Unlike enableSource, this handle is not stored, so disableSource later sends
            // whatever parentWindowHandle holds from the last enableSource, or 0.
            long hParent = getNativeWindowHandle(parent);            
            DataTypeUserInterface userinterface = new DataTypeUserInterface(activeSource.isEnableUI(),
                                                                                activeSource.isDoModal(),hParent);
            result = TWAINWrapper.TWAINOperation(hDSMEntry,app,activeSource.identity,DG_CONTROL,DAT_USERINTERFACE,MSG_ENABLEDSUIONLY,userinterface);
            if(result.getResultCode() == TWRC_SUCCESS)
            {
                  
                if(logLevel != Level.OFF)
                    logMessage("Java:Waiting for MSG_CLOSEDSOK/MSG_CLOSEDSREQ");
                // State 5 is needed for the disableSource call after the UI closes.
                setState(5);
                   
                int event = TWAINWrapper.getEventFromEventLoop(hDSMEntry,app,activeSource.identity,getLogFlag(),getLogFile());
                switch(event)
                {
                    // A transfer-ready event is not expected while only the UI is shown, so it is
                    // rejected and the controller stays in state 5.
                    case MSG_XFERREADY:     throw new OperationException("Illegal event :MSG_XFERREADY received");
                        
                    case MSG_CLOSEDSREQ:                               
                        
                    case MSG_CLOSEDSOK:    if(logLevel != Level.OFF)
                                                 logMessage("Java: Received MSG_CLOSEDSOK/CLOSEDSREQ");
                                            // After either close event the source is disabled, so
                                            // a normal return leaves the controller back in state
                                            // 4.
                                            disableSource();                                          
                                            break;
                    
                    default:                throw new OperationException("Unknown Error. Event= " + event);
                }
            }
                        
        }
        else
        {
               throw new InvalidStateException();
        }              
    }
 
    /**
     * This Method disables source from a GUI Perspective 
     * 
     * @throws InvalidStateException
     * @throws OperationException 
     */
    
   static void disableSource() throws InvalidStateException,
                                        OperationException{
        OperationResult result = null;
        // Only state 5 is accepted; from 6 or 7 pending transfers must first be ended or aborted.
        if(state ==5 && activeSource !=null)
        {
            if(logLevel != Level.OFF)
                logMessage("Java: Disabling Source");
            
            // Built from the same flags as when enabling, with the parent handle saved by
            // enableSource.
            DataTypeUserInterface userinterface = new DataTypeUserInterface(activeSource.isEnableUI(),
                                                                                activeSource.isDoModal(),parentWindowHandle);
            result = TWAINWrapper.TWAINOperation(hDSMEntry,app,activeSource.identity,DG_CONTROL,DAT_USERINTERFACE,MSG_DISABLEDS,userinterface);
            if(result.getResultCode() == TWRC_SUCCESS)
            {
                if(logLevel != Level.OFF)
                    logMessage("Java: Source disabled successfully");
                // On a non-zero result code the state stays 5 and no exception is thrown.
                setState(4);
            }                  
        }
        else
        {
                throw new InvalidStateException("State =" +state);
        }
    }
   
    /**
     * Starts the image transfer with the transfer mechanism of the active source.
     * @throws InvalidStateException
     * @throws OperationException 
     */
    
    static OperationResult startXfer() throws InvalidStateException,
                                        OperationException{
        OperationResult result = null;
        // Allowed from state 5 upward; state 6, reached through enableSource, is the usual entry
        // point.
        if(state >=5 && activeSource !=null)
        {
            int dat = DAT_IMAGENATIVEXFER;
            // Maps the source's current transfer mechanism to the data argument: 0 gives 260, 1
            // and 3 give 261, 2 gives 259, so mechanism 3 is sent as 261; any other value throws
            // before anything is sent.
            switch(activeSource.getCurrentXferMech())
            {
                case TWSX_NATIVE:     dat = DAT_IMAGENATIVEXFER;
                                          break;
                                          
                case TWSX_FILE:
                case TWSX_FILE2:       dat = DAT_IMAGEFILEXFER;
                                            break;
                                            
                case TWSX_MEMORY:     dat = DAT_IMAGEMEMXFER;
                                                break;
                default:
                    throw new OperationException("Invalid Transfer Mech =" + activeSource.getCurrentXferMech());
            }
            // Logged at SEVERE, so this line appears whenever logging is on.
            logMessage("Java:Scanning with xfermech " +dat );
            
            if(logLevel != Level.OFF) {
                logMessage("ImageFileFormat: " + activeSource.getCurrentImageFileFormat());
                logMessage("Compression: " + activeSource.getCurrentCompression());
            }
            
            // Sent with data group 2, message 1 and no payload; what is transferred depends only
            // on dat.
            result = TWAINWrapper.TWAINOperation(hDSMEntry,app,activeSource.identity,DG_IMAGE,dat,MSG_GET,null);
            
            // Only result code 6 moves the controller to state 7; any other code leaves the state
            // as it was and is returned for the caller to act on.
            if(result.getResultCode() == TWRC_XFERDONE)
            {
                setState(7);
            }                  
        }
        else
        {
                throw new InvalidStateException();
        }
        return result;
    }

    /**
     * This method stops an imageTransfer method. This method can only
     * be used in state 6 and 7.
     * @return number of pending transfers
     */
    static int endXfer() throws InvalidStateException,
                                OperationException{
        int count =0;
        OperationResult result = null;
        // Accepted in state 6 or 7 with an active source.
        if(state >=6 && activeSource !=null)
        {
            
            //Handle to a TW_PENDINGXFERS Structure
            DataTypePendingXfers pendingXfer = new DataTypePendingXfers();
            
            if(logLevel != Level.OFF)
                logMessage("Java: Sending MSG_ENDXFER message");
            
            // The pending-transfer structure is the output; after success its count tells how many
            // images remain.
            result = TWAINWrapper.TWAINOperation(hDSMEntry,
                                                app,
                                                activeSource.identity,
                                                DG_CONTROL, 
                                                DAT_PENDINGXFERS, 
                                                MSG_ENDXFER, 
                                                pendingXfer);
            
            if(result.getResultCode() == TWRC_SUCCESS)
            {
               count = pendingXfer.count;
               if(logLevel != Level.OFF)
                logMessage("Java: Transfer stopped successfully. Pending Count = " +count);
               // Zero pending images returns to state 5 so the source can be disabled; otherwise
               // state 6 lets the next transfer start, e.g. a count of 2 sets state 6 and returns
               // 2.
               if(pendingXfer.count == 0)
                    setState(5);
               else
                    setState(6);
              
            }                                 
        }
        else
        {
            throw new InvalidStateException("State = " +state);
        } 
        return count;
    }
 
    /** 
     * Aborts all pending transfers and moves the controller back to state 5.
     * 
     * @throws OperationException
     * @throws InvalidStateException 
     */
    public static void abortAllPendingImages() throws OperationException,
            InvalidStateException{
        OperationResult result = null;
        // Accepted only in state 6 or 7 with an active source.
        if(activeSource != null && (state ==7 || state ==6))
        {
            if(logLevel != Level.OFF)
                logMessage("Java: Aborting Transfer");
            DataTypePendingXfers pendingxfer = new DataTypePendingXfers();
            result = TWAINWrapper.TWAINOperation(hDSMEntry,
                                            app, 
                                            activeSource.identity, 
                                            DG_CONTROL, 
                                            DAT_PENDINGXFERS, 
                                            MSG_RESET, 
                                            pendingxfer);
            if(result.getResultCode() == TWRC_SUCCESS)
            {
                if(logLevel != Level.OFF)
                    logMessage("Java:Transfer aborted successfully");
                // On success the controller goes to state 5 however many images were pending; a
                // non-zero result leaves the state unchanged.
                setState(5); 
            }
        }
        else
        {
                throw new InvalidStateException();
        }
    }
    /**
     * Must be called in Scanning mode. Sends
     * DAT_PENDINGXFERS/MSG_ENDXFER
     */
    
    public static void discardNextPendingImage() throws OperationException,
                                                       InvalidStateException{
        // Only state 6 is accepted, that is, between transfers.
        if(activeSource != null && state ==6)
        {
            if(logLevel != Level.OFF)
                logMessage("Java: Discarding next image");
            DataTypePendingXfers pendingxfer = new DataTypePendingXfers();
            // Sends the same message as endXfer but ignores the result and the returned count, and
            // does not change state, so the state stays 6 even when no image remains.
            TWAINWrapper.TWAINOperation(hDSMEntry,app,activeSource.identity,DG_CONTROL,DAT_PENDINGXFERS,MSG_ENDXFER,pendingxfer);
            if(logLevel != Level.OFF)
                logMessage("Java:Image discard successful");
        }
        else
            throw new InvalidStateException();
    }
    
    /**
     * The method sends DAT_PENDINGXFERS /MSG_GET
     * @throws InvalidStateException
     * @throws OperationException 
     */
    public static int getNumberOfPendingImages() throws OperationException,
                                                        InvalidStateException{                                               
        int count = 0;
        OperationResult res = null;
        // Outside states 6 and 7, or without an active source, the method returns 0 without
        // calling the source and without throwing.
        if(activeSource != null && (state ==7 || state ==6))
        {
            if(logLevel != Level.OFF)
                logMessage("Java:Obtaining number of pending images");
            DataTypePendingXfers pendingxfer = new DataTypePendingXfers();
            res = TWAINWrapper.TWAINOperation(hDSMEntry, app, activeSource.identity, DG_CONTROL, DAT_PENDINGXFERS,MSG_GET,pendingxfer);
            if(res.getResultCode() == TWRC_SUCCESS) 
            {
                count = pendingxfer.count;
                if(logLevel != Level.OFF)
                    logMessage("Java: Pending Images ="+count);
                // A count of 0 moves the controller to state 5, so this query can itself end the
                // transfer phase.
                if(count == 0)
                    setState(5);
            }
        }
        // Returns the count from a successful query, or 0 when the query failed or was skipped.
        return count;
    }

    /**
     * Lets the user select a source through the Source Manager dialog.
     * @return the selected source, or null
     * @throws OperationException
     * @throws InvalidStateException 
     */
    public static Source selectSourceUI() throws OperationException,
                                                   InvalidStateException{
        Source src = null;
        // Allowed from state 2 upward, like the other source manager queries.
        if(state >= 2)
        {
            DataTypeIdentity srcidentity = new DataTypeIdentity();
            
            if(logLevel != Level.OFF)
                logMessage("Java: Select Source using UI");
                
            // The user's choice is written into srcidentity; the log line below reads its
            // productName.
            OperationResult result = TWAINWrapper.TWAINOperation(hDSMEntry,
                                                            app, 
                                                            null,
                                                            DG_CONTROL, 
                                                            DAT_IDENTITY, 
                                                            MSG_USERSELECT, 
                                                            srcidentity);
            // A non-zero result code returns null.
            if(result.getResultCode()==TWRC_SUCCESS)
            {
                if(logLevel != Level.OFF)
                    logMessage("Java: Source selected ="+srcidentity.productName);
                src = new Source(srcidentity);
            }
        }
        else
        {
            throw new InvalidStateException();
        }
        return src;        
    }
    
    /**
     * When this method is called it assumes that 
     * ImageInfo has the correct dimensions.
     */
    public static OperationResult getBufferedMemoryImage(DataTypeImageInfo ImageInfo,
                                        DataTypeByteArray ByteArray) throws OperationException,
                                       InvalidStateException
    {
        OperationResult rc = null;
        if(logLevel != Level.OFF)
            logMessage("Java: Obtaining Image");
            
        // Unlike most methods, no state is checked here, so the caller must ensure a source is
        // active; ImageInfo and ByteArray are passed straight to the native call.
        rc = TWAINWrapper.getBufferedMemoryImage(hDSMEntry,
                                app,
                                activeSource.identity,
                                ImageInfo,
                                ByteArray
                                );
        
        
        
        if(logLevel != Level.OFF)
        {
            // Result codes 0 and 6 are both logged as success; the result is returned unchanged
            // for the caller to interpret.
            if(rc.getResultCode() == TWRC_SUCCESS ||
                rc.getResultCode() == TWRC_XFERDONE){
                
                    logMessage("Java: Obtained Image successfully");
            }
            else
               logMessage("Java: Failed to obtain image.");
        }
        
        return rc;
    }
    
    /**
     * Gets the image layout of the active source. The source must be in state 4 or above.
     * @return
     * @throws OperationException
     * @throws InvalidStateException 
     */     

    public static DataTypeImageLayout getImageLayout() throws OperationException,
                                                        InvalidStateException{
        DataTypeImageLayout res =null;
        // Checks the active source's state rather than the controller's; activeSource must not be
        // null.
        if(activeSource.getState() >= 4)
        {
            res = new DataTypeImageLayout();
            if(logLevel != Level.OFF)
                logMessage("Java:Getting Image Layout");                                            
            // The layout object is filled by the call and returned; the result code is not
            // inspected, so failures surface only as exceptions from the wrapper.
            TWAINWrapper.TWAINOperation(hDSMEntry,app,activeSource.identity,DG_IMAGE,DAT_IMAGELAYOUT,MSG_GET,res);
            if(logLevel != Level.OFF)
                logMessage("Java: ImageLayout obtained successfully");
        }
        else
        {
            throw new InvalidStateException("Invalid State of Source: State = "+  activeSource.getState());
        }
        return res;
    }
    
    /**
     * Sends a new image layout to the active source once that source's own state is 3 or more, and
     * returns the result unexamined.
     */
    public static OperationResult setImageLayout(DataTypeImageLayout layout) throws OperationException,
                                                        InvalidStateException{
        
        OperationResult res  = null;

        if(activeSource.getState() >=3)
        {
            if(logLevel != Level.OFF)
                logMessage("Java: Setting Image Layout");                                            
            res = TWAINWrapper.TWAINOperation(hDSMEntry,app,activeSource.identity,DG_IMAGE,DAT_IMAGELAYOUT,MSG_SET,layout);
            if(logLevel != Level.OFF)
                logMessage("Java: Image Layout set successful");
        }
        else
        {
            throw new InvalidStateException("Invalid State of Source: State = "+  activeSource.getState());
        }
        return res;
    }

    /**
     * Keeps the controller state and the active source's state equal; activeSource must be
     * non-null, and values outside 0 to 7, such as 8, throw OperationException without changing
     * anything.
     */
    private static void setState(int value) throws OperationException
    {
        if(value >=0 && value <=7)
        {
            state = value;
            activeSource.setState(value);
        }
        else
        {
            throw new OperationException("Invalid state "+value);
        }
    }

    /**
     * Sends DAT_EXTIMAGEINFO / MSG_GET to the active source and maps
     * failures to exceptions.
     * @param eei
     * @throws InvalidStateException
     * @throws OperationException 
     */
    
    public static OperationResult sendExtImageInfoMsg(DataTypeExtImageInfo eei) throws InvalidStateException,
                                       OperationException{
        OperationResult result = null;
        // Extended image information is requested from state 5 upward with an active source.
        if(state >= 5 && activeSource !=null)
        {
            try
            {
                if(logLevel != Level.OFF)
                    logMessage("Java: Sending DAT_EXTIMAGEINFO / MSG_GET");
                // Addressed to the active source with data group 2 and message 1; eei is the
                // payload the source answers into.
                result = TWAINWrapper.TWAINOperation( hDSMEntry, 
                                                      app, 
                                                      activeSource.identity, 
                                                      DG_IMAGE, 
                                                      DAT_EXTIMAGEINFO, 
                                                      MSG_GET,
                                                      eei);
                       
                if(logLevel != Level.OFF)
                    logMessage("Java: DAT_EXTIMAGEINFO message successful");
                return result;
            }
            catch(OperationException ex)
            {
                OperationResult res = ex.result;
                int rc = res.getResultCode();
                int cc = res.getConditionCode();
                
                // Only result code 1 is translated: condition 9 gives BadProtocolException, 11
                // InvalidStateException and 29 NoMediaException; other condition codes and other
                // result codes rethrow the original exception.
                if(rc == TWRC_FAILURE)
                {                    
                    if(cc == TWCC_BADPROTOCOL)
                        throw new BadProtocolException();
                    else if(cc == TWCC_SEQERROR)
                        throw new InvalidStateException();
                    else if(cc == TWCC_NOMEDIA)
                        throw new NoMediaException();
                    else
                        throw ex;
                }
                else {
                    throw ex;
                }
            }                        
        }
        else{
            
            throw new InvalidStateException();
        }            
    }
    
    /**
     * Writes the source name, protocol version and supported capability and extended image info
     * lists to the log, for diagnosis when FINEST is enabled.
     */
    private static void logSourceInformation(Source source) {
        // Protocol numbers are cast to short before formatting with %d, so major 2 and minor 1
        // print as "2.1".
        logMessage("Source: %s, TWAIN version: %d.%d", 
                source.identity.getProductName(), 
                (short)source.identity.protocolMajor, 
                (short)source.identity.protocolMinor);
        // Any Throwable while querying capabilities is swallowed, so this logging cannot make
        // openDataSource fail.
        try {
            // Each list is joined with commas and no trailing comma: [1, 2, 3] becomes "1,2,3",
            // and an empty array logs an empty string.
            int[] caps = source.getSupportedCaps();
            String strCaps = "";
            for(int i=0; i<caps.length; i++) {
                if(!strCaps.isEmpty()) strCaps += ",";
                strCaps += String.valueOf(caps[i]);
            }
            logMessage("Supported Capabilities: %s", strCaps);
        } catch(Throwable t) {
            
        }
        try {
            // Extended image info is listed only when the source reports it available, and
            // failures are ignored the same way.
            if(source.isExtImageInfoAvailable()) {
                int[] caps = source.getSupportedExtImageInfo();
                String strCaps = "";
                for(int i=0; i<caps.length; i++) {
                    if(!strCaps.isEmpty()) strCaps += ",";
                    strCaps += String.valueOf(caps[i]);
                }
                logMessage("Supported ExtImageInfo: %s", strCaps);
            }       
        } catch(Throwable t) {

        }       
    }
    
}
