/*
 * Wraps the Controller's static source manager calls behind one shared instance. instance() takes
 * the Controller through whatever setup steps its current state still needs before creating that
 * instance. Two of the source queries check the state themselves, and closeSourceManager clears
 * the instance so that the next instance() call repeats the setup.
 */
package oracle.jotwain;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Singleton to control access to the TWAIN Source Manager.  It delegates
 * to the static methods of Controller.
 * 
 *  
 */
public class SourceManager implements Constant {
	/**
	 * Null until instance() succeeds, and null again after closeSourceManager; unloadSourceManager
	 * leaves it set.
	 */
	private static SourceManager ref = null;

	/**
	 * Create a single instance of the Source Manger.
	 */
	private SourceManager() {

	}

	/**
	 * <br>
	 * Retrieves the single instance of the SourceManager. Method to retrieve
	 * the reference to the Source Manager Singleton Object. <br>
	 * For the first time called or after closing the Source Manager, this
	 * method will create a new reference to SourceManager, otherwise return the
	 * opened reference of the SourceManager.
	 * 
	 * <P>
	 * Generally speaking, having only one Source Manager open at a time is the
	 * easiest path to success with most TWAIN Data Source Managers.
	 * </P>
	 * 
	 * 
	 * @return reference to the Source Manager instance
	 * @exception OperationException
	 *                if Source Manager is unavailable
	 * @throws InvalidStateException
	 *             if the Controller is not in a valid state
	 */
	public static SourceManager instance() throws InvalidStateException,
			OperationException {
		// Null means no parent window is passed to loadSourceManager.
		return instance(null);
	}

	/**
	 * Retrieves the single instance of the SourceManager, loading and opening
	 * the Source Manager with the given parent window if needed.
	 * 
	 * @param parent
	 *            Parent Window for the Source Manager
	 * @return reference to the instance
	 * @throws OperationException
	 *             if Source Manager is unavailable
	 * @throws InvalidStateException
	 *             if the Controller is not in a valid state
	 */
	public static SourceManager instance(Object parent)
			throws InvalidStateException, OperationException {
		// An existing instance is returned without consulting the Controller state, and parent is
		// then ignored.
		if (ref == null) {
			// each state falls through to the remaining setup steps
			switch (Controller.getState()) {
			// States -2 and 3 to 7 are refused before any setup step runs, and no instance is
			// created.
			case -2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				throw new InvalidStateException();
			// The missing breaks are needed: state 0 runs all three steps, state 1 the last two,
			// and state 2 only openSourceManager. Any exception stops the chain and leaves ref
			// null.
			case 0:
				Controller.loadLibrary();
			case 1:
				Controller.loadSourceManager(parent);
			case 2:
				Controller.openSourceManager();
				break;
			// Any other state skips setup but still creates the instance.
			default:
				break;
			}
			ref = new SourceManager();
		}
		return (ref);
	}

	/**
	 * Sets log level in Windows Wrapper.
	 * 
	 * @param logLevel
	 *            New Log level.
	 * @exception OperationException
	 *                if Source Manager is unavailable
	 * @throws InvalidStateException
	 *             if the Controller is not in a valid state
	 */
	public static void setLogLevel(final Level logLevel)
			throws InvalidStateException, OperationException {
			// Static, so it needs no SourceManager instance and can be called before instance().
			Controller.setLogLevel(logLevel);
	}
	
	/**
	 * Sets log file in Windows Wrapper. Log file should not be opened for write
	 * in the same process.
	 * 
	 * @param logFile
	 *            Log file name.
	 */
	public static void setLogFile(final String logFile) 
	{
		Controller.setLogFile(logFile);
	}

	/**
	 * <br>
	 * Method to get the Default Source.
	 * 
	 * @return the default <code>Source</code>
	 * @throws InvalidStateException
	 *             if the Source Manager is not opened yet
	 * @throws OperationException 
	 */

	public Source getDefaultSource() throws InvalidStateException,
			OperationException {
		// Only states 3 and above are accepted. Example: in state 2 this throws with the message
		// "State = 2".
		if (Controller.getState() >= 3) 
		{
		    return Controller.getDefaultSource();
		} 
		else
			throw new InvalidStateException("State = "
					+ Controller.getState());
	}

	/**
	 * Selects the source as per user
	 * 
	 * @return Selected (not loaded) SourceManager
	 * @throws InvalidStateException
	 *             if Source Manager is not opened yet
	 * @throws OperationException 
	 */

	public Source selectSourceUI() throws InvalidStateException,
			OperationException {
		// Same state rule as getDefaultSource, but the exception carries no message.
		if (Controller.getState() >= 3) {
			return Controller.selectSourceUI();
		} else
			throw new InvalidStateException();
	}

	/**
	 * <br>
	 * Closes the Source Manager and releases the singleton reference.
	 * </br>
	 * 
	 * @exception OperationException
	 *                if Source Manager is unavailable
	 */

	public void closeSourceManager() throws InvalidStateException,
			OperationException {
		// ref is cleared only after the Controller call returns; if that call throws, the instance
		// stays set.
		Controller.closeSourceManager();
		ref = null;
	}

	/**
	 * Unload the Source Manager.
	 * 
	 * @exception OperationException
	 *                if Source Manager is unavailable
	 * @throws InvalidStateException
	 *             if Controller is not in valid state for operation
	 */
	public void unloadSourceManager() throws InvalidStateException,
			OperationException {
		// Does not clear ref, so a later instance() call returns this instance without running
		// setup.
		Controller.unloadSourceManager();
	}

	/**
	 * Gets the array of available sources
	 * 
	 * @return Array of associated Source
	 * @throws InvalidStateException
	 *             if Controller is not in valid state for operation
	 * @throws OperationException 
	 */

	public Source[] getAllSources( ) throws InvalidStateException,
	OperationException {
		// No state check is made here; the loop ends at the first null that the Controller's
		// enumeration returns.
		ArrayList<Source> srclist = new ArrayList<Source>();
		Source src = Controller.getFirstSource();
		/* Loops through all to get the Array of Source Manager */
		while (src != null) 
		{
			srclist.add(src);
			src = Controller.getNextSource();
		}

		// Copies the list into an array; with no sources the result is a zero-length array, never
		// null.
		int count = srclist.size();
		Source[] srcarray = new Source[count];
		for (int i = 0; i < count; i++) {
			srcarray[i] = srclist.get(i);
		}
		return srcarray;
	}
}
