/*
 * Static helpers for inspecting and changing ODL loggers at run time. Callers are offered level
 * names as the strings in levelsLogODL. A fixed map, filled in the static block, turns these into
 * ODL levels, and setODLLoggerLevel applies them by logger name. The listing methods read every
 * name from the ODL log manager into sorted sets. The path and configuration checks delegate to
 * SitesODLHandlerFactory and to commons-logging's LogFactory.
 */
package oracle.wcsites.logging.odl;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLevel;
import oracle.core.ojdl.logging.ODLLogManager;
import oracle.core.ojdl.logging.ODLLogger;

import org.apache.commons.logging.LogFactory;

public class SitesODLLogManager {
	
	public static final String CHARSET_ENCODING = "UTF-8";
	/**
	 * Date-time pattern with milliseconds and a zone offset.
	 */
	public static final String DATE_AND_TIME_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    /**
     * Regex of zero or more dots or digits. It matches suffixes such as ".1" or "2.3", and also
     * the empty string.
     */
    public static final String LOG_FILE_ROLLER_PATTERN = "(?:\\.|\\d)*";
    public static String sitesLogFileName = "sites.log";
	
	private static final String NOTIFICATION = "NOTIFICATION:1";
	private static final String DEBUG = "TRACE:1";
	private static final String TRACE = "TRACE:16";
	private static final String WARNING = "WARNING:1";
	private static final String ERROR = "ERROR:1";
	private static final String OFF = "OFF";
	
	public static final String[] levelsLogODL = { NOTIFICATION, DEBUG, TRACE, WARNING, ERROR, OFF};
	
	/**
	 * Keys are the level strings above. DEBUG's key "TRACE:1" maps to FINE, and TRACE's key
	 * "TRACE:16" maps to FINER.
	 */
	private static final HashMap<String,Level> LODLlevels =  new HashMap<String,Level>();
	
	//Constant to establish SITE or old package.
	public static String oldFW = "com.ralbevex";
	public static String SITES = "oracle.wcsites";
	
	static{
		LODLlevels.put(NOTIFICATION, ODLLevel.NOTIFICATION);
		LODLlevels.put(DEBUG, ODLLevel.FINE);
		LODLlevels.put(TRACE, ODLLevel.FINER);
		LODLlevels.put(WARNING, ODLLevel.WARNING);
		LODLlevels.put(ERROR, ODLLevel.ERROR);
		LODLlevels.put(OFF, ODLLevel.OFF);
	}
	 
	/**
     * @return all ODL logger names, with the old package prefix replaced by the sites one
     */
    public static Set<String> getLoggerRepository()
    {	
        // The TreeSet sorts the names and drops duplicates.
        Set<String> loggerNameSet = new TreeSet<String>();
    	
    	Enumeration<String> names = ODLLogManager.getLogManager().getLoggerNames();
        while (names.hasMoreElements()) {
    	    String key = names.nextElement();
    	    // Only the first occurrence of the old package text is replaced. If a renamed name
    	    // equals one already present, it is stored once.
    	    key = key.replaceFirst(oldFW, SITES);
            loggerNameSet.add(key);
    	}
        
        return loggerNameSet;        
    }
    
    public static Set<String> getConfiguredLoggers() 
    {
    	// Collects every name first, so the level checks below run in sorted order over distinct
    	// names.
    	Set<String> loggerNameSet = new TreeSet<String>();
    	Set<String> CloggerNameSet = new TreeSet<String>();
    	Enumeration<String> names = ODLLogManager.getLogManager().getLoggerNames();
    	while (names.hasMoreElements()) {
    	    String key = names.nextElement();
            loggerNameSet.add(key);
    	}
    	
        Iterator<String> loggers = loggerNameSet.iterator();
        while(loggers.hasNext()) {
        	String name = loggers.next();
        	// Skips the logger literally named root, in any letter case, and the empty name, which
        	// is the java.util.logging root logger.
        	if(!name.equalsIgnoreCase("root") && name.length() > 0) {
        		Logger logger = ODLLogger.getODLLogger(name);
        		// A non-null getLevel means a level was set on this logger itself rather than
        		// inherited; only such loggers are returned.
        		if(logger.getLevel() != null)
        			CloggerNameSet.add ((logger.getName()));
        	}
        }
       
    	return CloggerNameSet;
    }
    
    public static void setODLLoggerLevel(String name, String levelName) {
    	
    	ODLLogger logger = ODLLogger.getODLLogger(name);
    	if(logger!=null){
    		// An unknown or null levelName gets null from the map. A null level on a
    		// java.util.logging Logger makes it inherit its parent's level.
    		Level level = LODLlevels.get(levelName);
    		logger.setLevel(level);	 
    	}	
    }

    /**
     * Returns the path of the sites log file.
     * 
     * @return the sites log file path
     */
   public static String getSitesLogFilePath() {
	   	return SitesODLHandlerFactory.getSitesLogFilePath();
   } 
   
   /**
    * Check if ODL logging is ON and apache commons logger is SitesODLLogger
    * @return true if the commons logging Log attribute names SitesODLLogger
    */
   
   public static boolean isLogODLConfigured(){
	   // Returns true only when the LogFactory attribute naming the Log implementation is set and
	   // its text contains SitesODLLogger. A missing attribute gives false.
	   Object log_attribute = LogFactory.getFactory().getAttribute("org.apache.commons.logging.Log");
	   return (log_attribute != null && LogFactory.getFactory().getAttribute("org.apache.commons.logging.Log").toString().contains("SitesODLLogger"))?true:false; 
   }
	
}
