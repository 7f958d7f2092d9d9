/*
 * Static client helpers. They find a host name, from Windows environment variables or elsewhere
 * from a local host lookup cached for 30 minutes, and format dates. They also read numeric
 * mnemonics from UIManager, turn nulls into empty strings and build an XMLGregorianCalendar for
 * now. The cached name and the last lookup time are static state shared by every caller.
 */
package oracle.oddc.client;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.logging.Level;

import javax.swing.UIManager;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class Utility
{
    private static final String WIN_COMPUTER_NAME = "COMPUTERNAME";
    private static final String WIN_USER_DOMAIN = "USERDOMAIN";
	// time of the last host name lookup
	private static long lastActionTimeMillis = 0;
	// milliseconds between resets to reflect a new name change
	private static final long RESET_PERIOD_MILLIS = 1800000; // 30 minutes
	// store value to return within reset period
	private static String computerName = "";
   
    /** 
     * Get the computer name and domain from the environment
     */
    public static String computerNameFromWindowsEnvironment()
    {
    	String computerName;
    	
    	// Example: COMPUTERNAME "HOST1" and USERDOMAIN "DOMAINA" give "HOST1.DOMAINA"; with no
    	// domain set, the bare computer name is returned.
    	computerName = System.getenv(WIN_COMPUTER_NAME);
    	String domain = System.getenv(WIN_USER_DOMAIN);
    	if (domain!=null && domain.length()>0) {
    		computerName += "." + domain;
    	}
    	
    	return computerName;
    } 
    
    public static String getComputerName()
    {
    	String computerName = "";
    	    	
    	// Any os.name containing "win" after lowercasing takes the environment route; all others
    	// use the cached network lookup.
    	String os = System.getProperty("os.name").toLowerCase();
    	if (os.indexOf("win")>=0) {
    		computerName = computerNameFromWindowsEnvironment();
    	}
    	else {
    		computerName = getComputerNameFromNic();
    	}
    	
    	return computerName;
    } 
    
    /**
     * refresh the hostname periodically to pick up changes in the IP address
     * @return String representing hostname
     */
    public static synchronized String getComputerNameFromNic() {    	
	    // Because lastActionTimeMillis starts at 0, the first call always does the lookup.
	    if (isPeriodElapsed()){
	    	computerName = "";
	    	try {
	    		InetAddress address = InetAddress.getLocalHost();
	    		computerName = address.getCanonicalHostName();
	    		// The timestamp is only updated after a successful lookup, so after an
	    		// UnknownHostException the empty name is returned and the next call tries again.
	    		lastActionTimeMillis = System.currentTimeMillis();
	    		System.out.println("getComputerNameFromNic performed and timestamp set.");
	    	}
	    	catch (UnknownHostException ex) {
	    		ex.printStackTrace();
	    	}
	    }
	    else {
	    	System.out.println("getComputerNameFromNic performed and cached value returned : "+computerName);
	    }	    	
    	return computerName;
    }

    
    /**
     *  Format a date time a general locale specific format
     *
     *  @param date date to format, if date is null convert the current Date/Time
     *
     *  @return formatted date/time
     */
    public static String getGeneralDateString(Date date){
        String sFormattedDate = "";
        
        if (date == null) {
            date = new Date();
        }
        
        // Formats with a short date and medium time style in the default locale.
        sFormattedDate = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(date);
        
        return sFormattedDate;
    }
    
    public static int getMnemonic(String key, Locale l) {
    	String value = (String)UIManager.get(key, l);
    	// A missing key, or a value that isn't an integer string, yields 0.
    	if (value == null) {return 0;}
	    try {
	        return Integer.parseInt(value);
	    } catch (NumberFormatException e) {
	        return 0;
	    }
    }
    
    /**
     * This method will return a new string if sString is null.
     *
     * @param sString - The string to check for null.
     *
     * @return Returns sString if it is NOT null, otherwise returns a new 
     *         empty string.
     */
    public static String nonNullString(String sString)
    {
        // Returns a fresh empty string instance, not the shared literal.
        return (sString == null) ? new String() : sString;
    }
    
    /**
     * Convert an object to a string, if the object is not null.
     * @param value to process
     * @return string value of the object or an empty string if null == value
     */
    public static <T> String nonNullToString(T value){
        if (null == value)
            return "";
        else
            return value.toString();
    }
    
    public static XMLGregorianCalendar getXMLGregorianCalendar()
    {
        XMLGregorianCalendar gregorian = null;
        try
        {
            // Built from a new GregorianCalendar, so it holds the current time in the default time
            // zone.
            gregorian = DatatypeFactory.newInstance()
                    .newXMLGregorianCalendar(new GregorianCalendar());
        }
        catch (DatatypeConfigurationException ex)
        {
            CaptureStateManager.getErrorManager().logMessage(Level.WARNING,
                    "Could not create XMLGregorianCalendar", ex);
        }
        // Null when no DatatypeFactory could be created; the failure has already been logged.
        return gregorian;
    }
    
    /** check if at least 30 minutes have elapsed since the last host name
     * lookup in getComputerNameFromNic
     * @return boolean true if at least 30 minutes have elapsed
     */
    public static boolean isPeriodElapsed(){
    	// Uses >=, so exactly 30 minutes since the last lookup counts as elapsed.
    	if (System.currentTimeMillis() - lastActionTimeMillis >= RESET_PERIOD_MILLIS){
    		return true;
    	}
    	return false;
    }
    
}
