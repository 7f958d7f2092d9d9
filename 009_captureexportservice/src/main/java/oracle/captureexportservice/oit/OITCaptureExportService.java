/*
 * Runs an external export program as a long-lived child process and drives each conversion through
 * a line-based text protocol over the child's standard input and output. convert starts the child
 * when no process is marked running, writes one BEGINSESSION line, waits for ACKSESSION, then
 * reads messages until FINISHSESSION, SESSIONERROR or loss of the process. A reader thread queues
 * each output line in messageFromNative and wakes the caller through the readerThread monitor. A
 * pulse thread watches the child for exit or timeout and clears processRunning. The caller, reader
 * and pulse threads therefore share the queue, the processRunning flag and that monitor.
 */
package oracle.captureexportservice.oit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.captureexportservice.CaptureExportService;
import oracle.captureexportservice.CaptureExportServiceException;
import oracle.captureexportservice.CaptureExportServiceParameters;
import oracle.captureexportservice.ExportStatusCode;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * CaptureExportService class runs and talks to CaptureOITExport
 * Internally it starts CaptureOITExport on first run
 * And starts sessions on next runs.
 *
 */
public class OITCaptureExportService implements CaptureExportService
{
	// Process running?
	private boolean processRunning;
	/**
	 * inputStream is the child's output, read only by the reader thread; outputStream is its
	 * input, written raw by communicateSessionData and through printStream by sendMessageToNative.
	 */
	private InputStream inputStream;
	private OutputStream outputStream;
	private PrintStream printStream;
	
	/**
	 * exePath is the folder holding the executable; oitPath becomes the working directory on
	 * Windows and is added to the library search path elsewhere.
	 */
	private String exePath;
	private String oitPath;
	
	/**
	 * Incremented before each session, so the first session sent is 1.
	 */
	private int sessionID;

	/**
	 * Filled by the reader thread and drained by the convert caller, which is why a concurrent
	 * queue is used.
	 */
	private ConcurrentLinkedQueue<String> messageFromNative;
	
	private PulseThread pulseThread;
	private Thread readerThread;

	
	/**
	 * Set by convert only when a page count is requested, and read by getPageCount after that
	 * session completes.
	 */
	private String pagemlpath;
	
	// Session Status Codes
	private enum PROGRESSSTATUS
	{
		WORKING,
		COMPLETED,
		CRASHED,
		ERROR;

		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Seconds counted from the start of the current session, so each conversion gets the whole
	 * limit however long the child has already run.
	 */
	private int oitNativeTimeout = 300; //Default 5 mins

	private static final Logger logger = Logger
			.getLogger(OITCaptureExportService.class.getName());

	/**
	 * Nothing is launched here; processRunning starts false so that the first convert call
	 * launches the child.
	 */
	public OITCaptureExportService(String exePath,String oitPath)
	{
		this.exePath =  exePath;
		this.oitPath = oitPath;
		processRunning = false;
		sessionID = 0;
		messageFromNative = new ConcurrentLinkedQueue<String>();
	}
		
	
	/**
	 * Uses process builder to run CaptureOITExport
	 * Assigns input and output streams and
	 * launches a PulseThread
	 * 
	 * @throws CaptureExportServiceException 
	 */
	private void launchNative() throws CaptureExportServiceException
	{

		// The working directory is applied only in the Windows branch; other systems instead find
		// libraries through the environment set below.
		File fileWorkingDir = new File(oitPath);
		
		String exeName = getExeName();
		
		ProcessBuilder pb;
		
		pb = new ProcessBuilder(exePath + File.separator + exeName);

		// Upper-cased so that every comparison below uses upper-case literals.
		String osName = System.getProperty("os.name").toUpperCase();

		if(osName.startsWith("WINDOWS"))
		{
			pb.directory(fileWorkingDir);
		}
		else
		{

			Map<String, String> envMap = pb.environment();

			String libEnvVar = null;
			// Only an exact "AIX" name uses LIBPATH; every other non-Windows system uses
			// LD_LIBRARY_PATH.
			if(osName.equals("AIX"))
			{
				libEnvVar ="LIBPATH";

			}
			else
			{
				libEnvVar ="LD_LIBRARY_PATH";
			}

			String libPath = envMap.get(libEnvVar);

			// oitPath is appended after any existing entries, e.g. "/usr/lib" becomes "/usr/lib:"
			// followed by oitPath, so the inherited search order comes first.
			if(libPath != null && !libPath.isEmpty()) 
			{
				libPath = libPath +":"+oitPath;
			}
			else
			{
				libPath = oitPath;
			}

			envMap.put(libEnvVar, libPath);




			// Without DISPLAY the launch is refused before any process starts.
			String displayVal = System.getenv("DISPLAY");
			if (displayVal == null || displayVal.isEmpty()) 
			{
				logger.severe("The DISPLAY environment variable has not been set.  This must be set to a valid running X server.");
				throw new CaptureExportServiceException("The DISPLAY environment variable has not been set.");
			}
			logger.info("env DISPLAY value=" + displayVal);
			envMap.put("DISPLAY", displayVal);
		}
		
		try
		{
			pb.redirectError(ProcessBuilder.Redirect.INHERIT);
			Process p = pb.start();
			
			inputStream = p.getInputStream();
			outputStream = p.getOutputStream();
			printStream = new PrintStream(outputStream);
			

		    // processRunning is set before the pulse thread starts and before the reader
		    // runs, because getMessageFromNative blocks only while the flag is true.
		    pulseThread = new PulseThread(p);
			// Reader loop: every line is logged. On end of stream it wakes the caller and exits.
			// INITIATETERMINATE is answered with TERMINATE and stops reading without queueing
			// anything. SESSIONERROR is answered with TERMINATE, queued and signalled, and also
			// stops reading. Any other line is queued and signalled.
			readerThread = new Thread(new Runnable(){
				

				
				// Run Method
				@Override
				public void run()
				{
					logger.info("Reader Thread Started");
					String text = null;
					boolean startterminate = false;
				
					
					BufferedReader is = null;
					try 
					{
						is = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
						
					} catch (UnsupportedEncodingException e1) 
					{
						e1.printStackTrace();
						startterminate = true;
					}
					// startterminate is already true if UTF-8 was rejected, which skips the loop
					// entirely.
					while(startterminate == false)
					{
						logger.info("Reading...");
						try 
						{
							text = is.readLine();
							logger.info("Reading Done");
							logger.info(text);
						}
						catch (IOException e)
						{
							e.printStackTrace();
							text = null;
						}
						
						// A null line means the child closed its output.
						if(text == null)
						{
							signalReaderThreadUpdate();
							break;
						}
						
						if(text.equals("INITIATETERMINATE"))
						{
							sendMessageToNative("TERMINATE");
							startterminate = true;
						}
						else if(text.equals("SESSIONERROR"))
						{
							sendMessageToNative("TERMINATE");
							startterminate = true;
							messageFromNative.offer(text);
							signalReaderThreadUpdate();
						}
						else
						{
							messageFromNative.offer(text);
							signalReaderThreadUpdate();
						}
					}
					
					logger.info("Exiting reader thread");
				}
			}, "ExportReaderThread");
			
			processRunning = true;

			pulseThread.start();
			
			readerThread.start();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new CaptureExportServiceException("Failed to launch CaptureOITExport");
		}
	}
	
	
	/**
	 * Picks the 32- or 64-bit executable name from the OS name and architecture. For example,
	 * Linux on amd64 contains "64" and gets CaptureOITExport64. On AIX without "64" the initial
	 * 64-bit default is kept. Unrecognised systems get the 32-bit name.
	 */
	private String getExeName()
	{
		String exeName = "CaptureOITExport64";
	
		String osName = System.getProperty("os.name").toUpperCase();
		String osArch = System.getProperty("os.arch").toUpperCase();

		if(osName.startsWith("WINDOWS"))
		{
			exeName = "CaptureOITExport.exe";

		}
		else if(osName.startsWith("HP-UX"))
		{
			if(osArch.contains("IA64"))
			{
				exeName = "CaptureOITExport64";
			}
			else
			{
				exeName = "CaptureOITExport32";
			}
		}
		else if(osName.equals("LINUX"))
		{
			if(osArch.contains("64"))
			{
				exeName = "CaptureOITExport64";
			}
			else
			{
				exeName = "CaptureOITExport32";
			}
		}
		else if ((osName.indexOf("SOLARIS") >=0) || ((osName.indexOf("SUNOS") >=0))) 
		{
			// On SPARC only the exact architecture "sparcv9" selects the 64-bit name.
			if (osArch.contains("SPARC"))
			{
				if(osArch.equalsIgnoreCase("sparcv9"))
				{
					exeName = "CaptureOITExport64";
				}
				else
				{
					exeName = "CaptureOITExport32";
				}

			}
			else
			{
				if(osArch.contains("64"))
				{
					exeName = "CaptureOITExport64";
				}
				else
				{
					exeName = "CaptureOITExport32";
				}
			}

		}
		else if(osName.startsWith("AIX"))
		{
			if(osArch.contains("64"))
			{
				exeName = "CaptureOITExport64";
			}
		}
		else
		{

			exeName = "CaptureOITExport32";
		}
		
		return exeName;
	}

	/**
	 * Send signal to reader thread to check messages
	 */
	private void signalReaderThreadUpdate()
	{
		// notify wakes at most one thread blocked in getMessageFromNative on this same monitor.
		synchronized (readerThread)
		{
			readerThread.notify();
		}
		
	}
	
	/**
	 * Check status of PulseThread
	 * @return True if PulseThread is running
	 */
	private boolean checkPulse()
	{
		// Reflects the flag cleared by the pulse thread or by convert, not a live query of the
		// process.
		return processRunning;
	}
	
	/**
	 * Generate a new SessionID
	 * @return generated session ID
	 */
	private int generateSessionID()
	{
		sessionID++;
		return sessionID;
	}
	
	/**
	 * Blocks only when the queue is empty and the child is marked running. After a wake-up it
	 * polls once, so it returns null when the wake came from process exit or timeout; callers
	 * treat null as no message.
	 */
	private String getMessageFromNative()
	{	
		synchronized (readerThread)
		{
			if(messageFromNative.isEmpty() && (processRunning == true))
			{
				try
				{
					readerThread.wait();
				} 
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

		}
		return messageFromNative.poll();
	}
	
	
	/**
	 * Sends message to native program
	 * @param msg Message
	 */
	private void sendMessageToNative(String msg)
	{

		// Each command ends with a space and newline, e.g. "TERMINATE \n".
		String tmpmsg = msg +" \n";
		try
		{
			printStream.write(tmpmsg.getBytes("UTF-8"));
			printStream.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one pipe-delimited BEGINSESSION line whose field order the child parses positionally.
	 * For example, FI_JPEG with quality 80 yields the field "FI_JPEG~80", and FI_TIFF appends its
	 * bit depth the same way. Other formats get no suffix. The line ends with "|" and a newline.
	 */
	private void communicateSessionData(CaptureExportServiceParameters params,String outPath) throws CaptureExportServiceException
	{
		//Protocol Implementation
		
		int sessionid = generateSessionID();
		
		String pagemlFlag = params.isPageCount()?"1":"0";
		
		String formatOpts = "";
		
		if(params.getFormat().equalsIgnoreCase("FI_TIFF"))
		{
			formatOpts = "~"+String.valueOf(params.getTiffBitDepth());
		}
		else if(params.getFormat().equalsIgnoreCase("FI_JPEG"))
		{
			formatOpts = "~"+String.valueOf(params.getJpegQuality());
		}
		
		String strdata = "BEGINSESSION"
						 +"|"+sessionid
						 +"|"+params.getInputFilename()
						 +"|"+outPath
						 +"|"+params.getFormat() +formatOpts
						 +"|"+params.getStartPage()
						 +"|"+params.getEndPage()
						 +"|"+pagemlFlag
						 +"|"+params.getListFilename()
						 +"|"+params.getDpi()
						 +"|"+params.getPaperSize()
						 +"|"+"\n";
		
		try
		{
			outputStream.write(strdata.getBytes("UTF-8"));
			outputStream.flush();
		}
		catch (IOException e)
		{
			throw new CaptureExportServiceException("Unable to write to OutputStream",e);
		}
	}
	
	/**
	 * Consumes one message per call. FINISHSESSION maps to COMPLETED and SESSIONERROR to ERROR.
	 * Anything else, including progress lines or null, gives WORKING while the flag is set and
	 * CRASHED once it is cleared.
	 */
	private PROGRESSSTATUS monitorProgress()
	{
		String msg = getMessageFromNative();

		if(msg != null && !msg.isEmpty())
		{
			if(msg.equals("FINISHSESSION"))
			{
				return PROGRESSSTATUS.COMPLETED;
			}
			else if(msg.equals("SESSIONERROR"))
			{
				return PROGRESSSTATUS.ERROR;
			}	
		}
		
		return (checkPulse())?PROGRESSSTATUS.WORKING:PROGRESSSTATUS.CRASHED;
	}
	
	/**
	 * A PulseThread runs as long as the CaptureOITExport runs. 
	 * If CaptureOITExport crashes, then the PulseThread stops.
	 */
	private class PulseThread extends Thread
	{
		/**
		 * The child process this thread watches until it exits or times out.
		 */
		private Process process;
		private boolean stale;
		// Reset by convert as each session begins.
		private volatile long startTime;

		public PulseThread(Process process)
		{
			super("ExportPulseThread");
			this.process = process;

		}

		@Override
		public void run()
		{

			try
			{
				logger.info("Started pulse thread "+getId());

				// Taken when the thread starts and again by convert for each session, so
				// elapsed time counts from the current conversion.
				startTime = System.currentTimeMillis();
				
				while(process.isAlive())
				{
					long diffInSeconds = (System.currentTimeMillis() - startTime) / 1000;
					if (diffInSeconds <= getOitNativeTimeout() )
					{
						// Waiting in 5-second slices lets the loop recheck the elapsed time. With
						// the default 300, the child is killed at the first check where whole
						// elapsed seconds exceed 300.
						process.waitFor(5,TimeUnit.SECONDS);
					}
					else
					{
						logger.severe("The transformation exceeds the Capture OITTimeout and was interrupted ");
						process.destroyForcibly();
						processRunning = false;
				        signalReaderThreadUpdate();
						break;
					}
				}
				try
				{
				
					// After a timeout the flag is already false, so this branch is skipped. A
					// non-zero exit or a normal exit both clear the flag and wake the caller,
					// which then sees CRASHED. A stale thread (its child ended after a session
					// error) leaves the flag to the child launched since.
					if (processRunning && !stale && process.exitValue() != 0) 
					{
                        logger.warning("Unexpected error occurred in OIT while transformation, bailing out");
						processRunning = false;
						signalReaderThreadUpdate();
					}
					else if(!stale && !process.isAlive())
					{
						logger.info("Process finished");
						processRunning = false;
						signalReaderThreadUpdate();
					}
				}
				catch (Exception exe) 
				{
					exe.printStackTrace();

				}
				
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			

			logger.info("Exiting pulse thread "+getId());
		}

		public void setStale(boolean stale)
		{
			this.stale = stale;
		}

		public boolean isStale()
		{
			return stale;
		}
	}
	
	/* (non-Javadoc)
	 * @see oracle.captureexportservice.CaptureExportService#convert(oracle.captureexportservice.CaptureExportServiceParameters)
	 */
	@Override
	public ExportStatusCode convert(CaptureExportServiceParameters exportParameters) throws CaptureExportServiceException
	{
		// Blocks the calling thread until the session finishes, fails or the child stops running.
		logger.info("Executing convert() on thread "+Thread.currentThread().getName()+" ID:"+Thread.currentThread().getId());
		
		// Relaunches whenever the flag is false, including after a crash or after a session error,
		// because convert clears the flag on ERROR.
		if(!checkPulse())
		{
			//Start Native
			logger.info("Launching CaptureOITExport");
			launchNative();
			
			logger.info("CaptureOITExport started");
			
		}
		
		String outputPath = exportParameters.getOutputPath();
		

		// In page-count mode the output is redirected to pageml.xml under the home directory, or
		// under the client user data location if that property is set. Any previous file is
		// deleted so that getPageCount cannot read an old count.
		if(exportParameters.isPageCount())
		{
			String userhomedir = System.getProperty("user.home");
			String clientUserDataLocation = System.getProperty("oracle.odc.client_user_data_location");
			    if (clientUserDataLocation != null && !clientUserDataLocation.isEmpty()) 
			    {
			        userhomedir = clientUserDataLocation;
			    }

			if (userhomedir != null)
			{
				pagemlpath = userhomedir + File.separator + ".oracle_capture" + File.separator + "oit" + File.separator + "pageml.xml";

				outputPath = pagemlpath;
				File pagemlfile = new File(outputPath);
				if(pagemlfile.exists())
				{
					pagemlfile.delete();
				}
			}
			else
			{
				logger.info("Unable to get user.home");
				throw new CaptureExportServiceException("Unable to get user.home");
			}
		}	
		
		pulseThread.startTime = System.currentTimeMillis();
		//Transfer session data
		communicateSessionData(exportParameters,outputPath);
		
		// Messages other than ACKSESSION are consumed and dropped while waiting. If the child
		// stops before acknowledging, the call fails.
		while(checkSessionAck() == false)
		{

			if(checkPulse() == false)
			{
				throw new CaptureExportServiceException("CaptureOITExport crashed before acknowledging session");
			}
		}
		
		//Monitor Progress
		PROGRESSSTATUS status = monitorProgress();
		// Each monitorProgress call blocks for the next message, so this loop waits on the child
		// rather than spinning.
		while(status == PROGRESSSTATUS.WORKING)
		{
			status = monitorProgress();
		}
		
		logger.info("Status:"+status);
		
		if(status == PROGRESSSTATUS.CRASHED)
		{
			// crashed
			return new ExportStatusCode(ExportStatusCode.CRASH);
		}
		else if(status == PROGRESSSTATUS.ERROR)
		{
			// Clearing the flag makes the next convert launch a new child; the reader thread has
			// already sent TERMINATE.
			processRunning = false;
			pulseThread.setStale(true);
			// session error
			return new ExportStatusCode(ExportStatusCode.ERROR);
		}
		else
		{
			// session finished
			if(exportParameters.isPageCount())
			{
				int pagecount = getPageCount();
				return new ExportStatusCode(ExportStatusCode.SUCCESS, pagecount);
			}
			else
			{
				return new ExportStatusCode(ExportStatusCode.SUCCESS);
			}
		}
	}
	
	/**
	 * Counts every "page" element in the file. It returns -1 if the file cannot be read or parsed,
	 * and DOCTYPE declarations are rejected.
	 */
	private int getPageCount()
	{
		int pagecount = -1;
		try 
		{
			DocumentBuilderFactory docbuilderfactory = 
					DocumentBuilderFactory.newInstance();

			
			docbuilderfactory.setFeature("http://xml.org/sax/features/external-general-entities",false);

			docbuilderfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			
			DocumentBuilder docbuilder = docbuilderfactory.newDocumentBuilder();
			Document doc = docbuilder.parse(new File(pagemlpath));
 
			//optional, but recommended
			
			doc.getDocumentElement().normalize();
			NodeList pagelist = doc.getElementsByTagName("page");
			pagecount = pagelist.getLength();
			logger.info("Page Count = "+pagecount);
			
 
	    } catch (Exception ex) 
		{
		    ex.printStackTrace();
	    }
		return pagecount;
	}
	
	/**
	 * Checks whether receiver has acknowledged the session data
	 * @return True if session acknowledged
	 */
	private boolean checkSessionAck()
	{
		
		// Any message other than ACKSESSION is discarded, and null also returns false.
		String msg = getMessageFromNative();
		if(msg != null && !msg.isEmpty())
		{
			if(msg.equals("ACKSESSION"))
			{
				return true;
			}				else
			{
				return false;
			}
		}
		
		return false;

	}
	
	/**
	 * Read by the pulse thread on every loop pass, so a change also applies to an already running
	 * child.
	 */
	public int getOitNativeTimeout()
	{
		return oitNativeTimeout;
	}


	/**
	 * Value is in seconds.
	 */
	public void setOitNativeTimeout(int oitNativeTimeout) {
		logger.info("OITNativeExport: Timeout set for " + oitNativeTimeout + " seconds");
		this.oitNativeTimeout = oitNativeTimeout;
	}

}
