/*
 * Chooses the log file an ODL handler writes to, before ODL's own handler factory builds the
 * handler. configure picks an instance type (sites, cas or oam) from path placeholders and the
 * metadata:logType property, and names the file after it. For ODL-XML or unset format, it then
 * tries path sources in a fixed order, and the first that answers writes its path into the
 * handler's "path" property. The static getSitesLogFilePath repeats the server-directory lookup
 * for the sites file without any handler. instanceType is instance state that configure changes
 * and keeps between calls.
 */
package oracle.wcsites.logging.odl;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Handler;

import oracle.core.ojdl.logging.HandlerFactoryException;
import oracle.core.ojdl.logging.ODLHandler;
import oracle.core.ojdl.logging.ODLHandlerFactory;

import org.apache.commons.lang3.StringUtils;

public class SitesODLHandlerFactory extends ODLHandlerFactory
{

	private static final String SITES_INSTANCE = "sites";
	private static final String CAS_INSTANCE = "cas";
	private static final String OAM_INSTANCE = "oam";
	private static final String ODL_XML = "ODL-XML";
	private static final String PATH = "path";
	private static final String LOGTYPE = "metadata:logType";
	/**
	 * Static default name. It is returned by getSitesLogFileName and is the last resort of
	 * getSitesLogFilePath.
	 */
	private static String sitesLogFileName = SITES_INSTANCE+".log";
	
	/**
	 * Persists across configure calls on the same factory. Once a placeholder or logType changes
	 * it, later calls start from that value.
	 */
	private String instanceType = SITES_INSTANCE;

	/**
	 * Sites operation ODL handler configuration.
	 * 
	 * For the ODL-XML format (or no format) the log file is taken from, in order:
	 * 1. the configured path
	 * 2. the sites.log system property
	 * 3. Tomcat logs
	 * 4. WebLogic server logs
	 * 5. Java tmp/ folder
	 * 
	 * The path placeholders @casDefault@ and @oamDefault@ select the cas or oam instance type,
	 * which can also be set by the metadata:logType property.
	 */

	@Override
	public Handler configure(ODLHandler handler, Properties properties) throws HandlerFactoryException {
		String logFileNm = SITES_INSTANCE+".log";
		// A placeholder path is dropped to null, so fileName rejects it and a computed location is
		// used. For example, path "@casDefault@" gives type cas and the file cas.log in whichever
		// directory a later source picks.
		String inputPath = (String) properties.get(PATH);
		if(inputPath != null && inputPath.contains("@casDefault@")){
			this.instanceType = CAS_INSTANCE;
			inputPath = null;
		}
		if(inputPath != null && inputPath.contains("@oamDefault@")){
			this.instanceType = OAM_INSTANCE;
			inputPath = null;
		}
		/* automatically assign log file name and type based on the instance type */
		String logType = (String) properties.get(LOGTYPE);
		// logType overrides any placeholder and is stored exactly as given. A value other than cas
		// or oam, in any letter case, leaves the file name as sites.log.
		if(logType != null && !instanceType.equalsIgnoreCase(logType))
			instanceType = logType;
		if(instanceType.equalsIgnoreCase(CAS_INSTANCE))
			logFileNm = CAS_INSTANCE+".log";
		
		if(instanceType.equalsIgnoreCase(OAM_INSTANCE))
			logFileNm = OAM_INSTANCE+".log";
		
		String inputFormat = (String) properties.get("format");
        try
        {
            // Any other format skips the lookup and passes the properties to the superclass
            // unchanged.
            if ((inputFormat == null) || (inputFormat.equalsIgnoreCase(ODL_XML)))
            {
                // Short-circuit order: the first source that returns true sets path and the rest
                // are not tried. tmpDir always returns true, so this branch always configures with
                // a path set.
                if ((fileName(inputPath, properties))
                  || (commandLineParam(properties))
                  || (tomcatServer(logFileNm, properties))
                  || (weblogicServer(logFileNm, properties))
                  || (tmpDir(logFileNm, properties)))
                {
                    return super.configure( handler, properties );
                }
            }
        }
        catch( IOException ioex )
        {
            // The helpers declare IOException; wrapping it means configure only throws
            // HandlerFactoryException.
            throw new HandlerFactoryException( ioex );
        }
        return super.configure( handler, properties );
	}
	/**
	 * File name specified
	 * 
	 * @param fileName
	 * @param properties
	 * @return boolean true of false
	 * @throws IOException
	 */
	private boolean fileName(String fileName, Properties properties) throws IOException
	 {
	    // A blank or null path, including a removed placeholder, falls through to the next source.
	    if (StringUtils.isNotBlank(fileName))
        {
            setLoggingFile(fileName, properties);
            return true;
        }
	    return false;
	 }
	
    /**
     * System properties
     * sites.log 
     * 
     * @param properties
     * @return boolean true of false
     * @throws IOException
     */
    private boolean commandLineParam(Properties properties) throws IOException
    {
        // The sites.log system property is used as a full path, exactly as given, whatever the
        // instance type, so it also applies to cas and oam.
        String sitesLog = System.getProperty(SITES_INSTANCE+".log");
        if (StringUtils.isNotBlank(sitesLog))
        {
            setLoggingFile(sitesLog, properties);
            return true;
        }

        return false;
    }
	/**
	 * Support for tomcat server
	 * The log file will be located in
	 * $catalina.base/logs/<sites_oam_cas>.log
	 * 
	 * @param logFileNm, properties
	 * @return boolean true of false
	 * @throws IOException
	 */
	private boolean tomcatServer(String logFileNm, Properties properties) throws IOException
     {
		String catalinaBase = System.getProperty("catalina.base");
        if (StringUtils.isNotBlank(catalinaBase))
        {
            // A separator is appended only if it is missing. For example, catalina.base
            // "/opt/tomcat" gives "/opt/tomcat/logs/sites.log".
            if (!catalinaBase.endsWith(File.separator)) {
            	catalinaBase += File.separator;
            }	
            String tomcatLog = catalinaBase+"logs"+File.separator+logFileNm;
            setLoggingFile(tomcatLog, properties);
            return true;
        }
        
        return false;
     }
	/**
	 * Support for Weblogic server
	 * The log file will be located in
	 * $DOMAIN_HOME/servers/$servername/logs/<sites_oam_cas>.log
	 * 
	 * @param logFileNm, properties
	 * @return boolean true of false
	 * @throws IOException
	 */
	private boolean weblogicServer(String logFileNm, Properties properties) throws IOException
     {
		String domainDir = System.getenv("DOMAIN_HOME");
		String weblogicName = System.getProperty("weblogic.Name");
        // Both the DOMAIN_HOME environment variable and the weblogic.Name property must be set.
        // For example, "/u01/dom" and "ms1" give "/u01/dom/servers/ms1/logs/oam.log" for type oam.
        // configure tries Tomcat first, so a set catalina.base wins over this.
        if (StringUtils.isNotBlank(domainDir) && StringUtils.isNotBlank(weblogicName))
        {
        	if (!domainDir.endsWith(File.separator)) {
            	domainDir += File.separator;
            }
            if (!weblogicName.endsWith(File.separator)) {
            	weblogicName += File.separator;
            }
            String weblogicLog = domainDir+"servers"+File.separator+weblogicName+"logs"+File.separator+logFileNm;
            setLoggingFile(weblogicLog, properties);
            return true;
        }
        return false;
     }
	/** 
	 * Generic java tmp directory
	 * 
	 * @param logFileNm, properties
	 * @return boolean true of false
	 * @throws IOException 
	 */
    private boolean tmpDir(String logFileNm, Properties properties) throws IOException
    {
        // java.io.tmpdir is a standard JVM property, so this last source always yields a path.
        String tmpDir = System.getProperty("java.io.tmpdir");
        if (!tmpDir.endsWith(File.separator)) {
        	tmpDir += File.separator;
        }
        String tmpLog = tmpDir+logFileNm;
        setLoggingFile(tmpLog, properties);
        return true;
    }     
    /**
     * Sets the path property of the handler to the given log file.
     * 
     * @param name
     * @param properties
     * @throws IOException
     */
    private void setLoggingFile(String name, Properties properties) throws IOException
    {
        // Mutates the caller's Properties; the superclass configure then reads the "path" entry
        // written here.
        System.out.println("\nWebCenter "+instanceType+" ODL logging to file: " + name);
        properties.put(PATH, name);
    }
    
    public static String getSitesLogFileName() {
		return sitesLogFileName;
	}

	public String getInstanceType() {
		return instanceType;
	}

	public void setInstanceType(String instanceType) {
		// configure may later overwrite this through a placeholder or metadata:logType.
		this.instanceType = instanceType;
	}

	/**
     * Returns the path of the sites log file.
     * 
     * @return the WebLogic or Tomcat log file path, otherwise the bare file name
     */
	public static String getSitesLogFilePath(){  
		// Always uses the sites file name, regardless of any factory's instance type.
		String logFileNm = SITES_INSTANCE+".log";
		String domainDir = System.getenv("DOMAIN_HOME");
		String weblogicName = System.getProperty("weblogic.Name");
        // WebLogic is checked before Tomcat here, the reverse of configure, so when both are
        // present this returns the WebLogic path.
        if (StringUtils.isNotBlank(domainDir) && StringUtils.isNotBlank(weblogicName))
        {
        	if (!domainDir.endsWith(File.separator)) {
            	domainDir += File.separator;
            }
            if (!weblogicName.endsWith(File.separator)) {
            	weblogicName += File.separator;
            }
            return domainDir+"servers"+File.separator+weblogicName+"logs"+File.separator+logFileNm;
        }
        String catalinaBase = System.getProperty("catalina.base");
        if (StringUtils.isNotBlank(catalinaBase))
        {
            if (!catalinaBase.endsWith(File.separator)) {
            	catalinaBase += File.separator;
            }	
            return catalinaBase+"logs"+File.separator+logFileNm;
        }  
		// When neither server is detected, this returns the bare name, not the temp-directory path
		// that configure would use.
		return sitesLogFileName;
	} 
    
}
