/*
 * Runs a bundled native helper program on a background thread for the applet and hands each exit
 * code back to the requesting thread. A public request method, holding this object's monitor,
 * stores the helper's arguments, resets m_result to NO_RESULT, wakes the worker and then blocks in
 * waitForResult. The worker in run copies the helper out of the jar into a per-version file,
 * executes it and stores its exit code. Command, arguments, result and error are shared through
 * this object's monitor, so doRun must have started the worker before any request, and stop ends
 * its loop.
 */
package com.miredex.checkoutandopen;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Runs the STELCOAO.EXE helper on a background thread.
 */
class TrustedWorker implements Runnable
{
    /**
     * Copied once when this class is initialized; the applet's init sets its own flag from the
     * debug parameter before constructing the first worker, so that value is seen here, but later
     * changes to the applet flag are not.
     */
    static boolean DEBUG =  CheckOutAndOpenApplet.DEBUG;
	
	/**
	 * Sentinel meaning no exit code has been stored yet; waitForResult keeps waiting while
	 * m_result equals it.
	 */
	private static final int NO_RESULT = 0xDEADBEEF;

	private int m_result = NO_RESULT;
	/**
	 * Space-joined form of m_arguments; a non-empty value tells run a request is pending, the text
	 * "stop" ends its loop, and run empties it when it takes the request.
	 */
	private String m_command = "";
	private String[] m_arguments = new String[0];

	/**
	 * Set when installing, executing or waiting fails; cleared at the start of each request and
	 * each wait.
	 */
	private Throwable m_error = null;
	private Thread m_thread = null;

    private CheckOutAndOpenApplet m_applet;
    private String m_tempDir;

    TrustedWorker(CheckOutAndOpenApplet applet)
    {
        m_applet = applet;
        // May be null if the system properties could not be read; install tries again then.
        m_tempDir = getTempDir();
    }

	public final synchronized boolean hasError()
	{
		return m_error != null;
	}
	
	public final synchronized boolean canOpenOdma(String in_server)
	{
		setCommand("-s=" + in_server);
		m_result = NO_RESULT;
		notifyAll();
		waitForResult();
		boolean rv = false;
		// Exit code 0 maps to true; 1, 2, any other code or a remaining NO_RESULT all map to
		// false.
		switch (m_result)
		{
			case 0 : rv = true; break;
			case 1 : rv = false; break;
			case 2 : rv = false; break;
		}
		return rv;
	}
	
	public final synchronized boolean canOpenOdmaFileType(String in_fileExtension)
	{
		if (DEBUG) debugMessage("Start of TrustedWorker::canOpenOdmaFileType, in_fileExtension = " + in_fileExtension);
		setCommand("-f=" + in_fileExtension);
		m_result = NO_RESULT;
		notifyAll();
		waitForResult();
		boolean rv = false;
		switch (m_result)
		{
			case 0 : rv = true; break;
			case 1 : rv = false; break;
			case 2 : rv = false; break;
		}
		return rv;
	}
	
    private void debugMessage(String message)
    {
        if (DEBUG) CheckOutAndOpenApplet.debugMessage("[TrustedWorker] " + message);
    }

    /**
     * Sets the arguments of the next helper run, one array element per argument.
     */
    private void setCommand(String... arguments)
    {
        // m_command only signals and logs; the helper receives m_arguments, so an argument
        // containing spaces stays whole. With no arguments m_command is empty and run would not
        // pick the request up.
        StringBuilder sb = new StringBuilder();
        for (String argument : arguments)
        {
            if (sb.length() > 0) sb.append(' ');
            sb.append(argument);
        }
        m_arguments = arguments;
        m_command = sb.toString();
    }

    private int execute(String arguments, File file)
    {
        ArrayList<String> list = new ArrayList<String>();
		// Splits on whitespace only, so "-s=a b" becomes the two arguments "-s=a" and "b"; quotes
		// are not honoured.
		StringTokenizer st = new StringTokenizer(arguments);
		while (st.hasMoreTokens())
		{
			list.add(st.nextToken());
		}
        return execute(list.toArray(new String[list.size()]), file);
    }

    private int execute(String[] arguments, File file)
    {
        int result = NO_RESULT;
        try
        {
            ArrayList<String> list = new ArrayList<String>();
            // Element zero is the helper's absolute path; Runtime.exec with an array starts it
            // directly, without a shell.
            list.add(file.getAbsolutePath());
            list.addAll(Arrays.asList(arguments));

            String[] commandArray = list.toArray(new String[list.size()]);
            if (DEBUG) debugMessage("command array = " + Arrays.toString(commandArray));
            // Built only for the debug message below.
            StringBuilder commandLine = new StringBuilder("\"" + file.getAbsolutePath() + "\"");
            for (String argument : arguments)
            {
                commandLine.append(' ').append(argument);
            }
            String command = commandLine.toString();
            Runtime rt = Runtime.getRuntime();
            Process ps = rt.exec(commandArray);
            // Blocks the worker thread, which still holds the monitor, until the helper exits.
            result = ps.waitFor();
            ps.getInputStream().close();
            ps.getOutputStream().close();
            ps.getErrorStream().close();
            if (DEBUG) debugMessage(command + " Returns (" + result + ")");
        }
        catch (Exception exc)
        {
            // On any failure the result stays NO_RESULT and m_error lets run and waitForResult see
            // it.
            m_error = exc;
            if (DEBUG) debugMessage("Exception Occurred: " + exc.toString());
            if (DEBUG) exc.printStackTrace();
        }
        return result;
    }
        
    private File install()
    {
        File f = null;
        try
        {
            if (m_tempDir == null)
            {
                if (DEBUG) debugMessage("Getting new m_tempDir");
                m_tempDir = getTempDir();
            }

            // The applet's version is part of the file name, so each version gets its own copy;
            // for version 7 the file is STELCOAO-7.EXE.
            String exeName = "STELCOAO-" + m_applet.m_version + ".EXE";
            File exe = new File(m_tempDir + File.separatorChar + exeName);
            if (DEBUG) debugMessage("Location to install to  = " + m_tempDir + File.separatorChar + exeName);

            // First check to see if the file exists.
            // If it exists, use it, so we don't keep needing to re-write the file.
            boolean bInstallFile = false;
            // An existing file is reused as is, without comparing it with the resource.
            if (exe.exists())
            {
                if (DEBUG) debugMessage(exe.toString() + " exists.");
            }
            else
            {
                if (DEBUG) debugMessage(exe.toString() + " does not exist.");
                bInstallFile = true;
            }

            if (bInstallFile)
            {
                // Copy the EXE file into the temp directory.
                InputStream fis = TrustedWorker.class.getResourceAsStream("STELCOAO.EXE");
                // getResourceAsStream returns null when the resource is absent; throwing turns
                // that into m_error.
                if (fis == null) throw new IOException("Cannot access resource STELCOAO.EXE");
                
                FileOutputStream fos = null;
                boolean copied = false;
                try
                {
                    fos = new FileOutputStream(exe);
                    BufferedInputStream bis = new BufferedInputStream(fis);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    int data = bis.read();
                    if (DEBUG) debugMessage("Copying STELCOAO.EXE to " + exe.toString() + " ...");
                    while (data != -1)
                    {
                        bos.write(data);
                        data = bis.read();
                    }
                    bos.flush();
                    bos.close();
                    copied = true;
                    exe.setExecutable(true);
                    bis.close();
                    if (DEBUG) debugMessage("Copying finished.");
                }
                finally
                {
                    fis.close();
                    if (fos != null) fos.close();
                    // A partly written file is deleted, so the exists check does not later reuse a
                    // truncated helper.
                    if (!copied) exe.delete();
                }
            }
            // On IOException this is skipped, f stays null and m_error tells run not to execute.
            f = exe;
        }
        catch (IOException ioe)
        {
            if (DEBUG) debugMessage("Exception Occurred: " + ioe.toString());
            if (DEBUG) ioe.printStackTrace();
            m_error = ioe; 
        }
        return f;
    }

	public final synchronized boolean openOdma(String in_url, String in_dDocName)
	{
		// The document name and server URL form one argument; openOdma2 adds the extension after
		// ;Ext=.
		setCommand("-o=::ODMA\\Intradoc\\" + in_dDocName + "%ServerUrl=" + in_url);
		// Reset before notifyAll so waitForResult does not take the previous request's code for
		// this one's.
		m_result = NO_RESULT;
		notifyAll();
		waitForResult();
		return m_result == 0;
	}

	public final synchronized boolean openOdma2(String in_url, String in_dDocName, String in_ext)
	{
		setCommand("-o=::ODMA\\Intradoc\\" + in_dDocName + "%ServerUrl=" + in_url + ";Ext=" + in_ext);
		m_result = NO_RESULT;
		notifyAll();
		waitForResult();
		return m_result == 0;
	}

	public final synchronized boolean openWebdav(String in_url)
	{
		setCommand("-w=" + in_url);
		m_result = NO_RESULT;
		notifyAll();
		waitForResult();
		return m_result == 0;
	}

	public void run()
	{
		// The worker keeps the monitor except inside wait(), which is where a requesting thread
		// can store a command and notify.
		synchronized(this)
		{
			String command = null;
			try
			{
				while (m_command.equals("stop") == false)
				{
					if (m_command.length() > 0)
					{
						m_error = null;
						command = m_command;
						String[] arguments = m_arguments;
						// Emptied before working so the same request is not run again on the next
						// pass.
						m_command = "";

                        debugMessage("About to install.");
						File f = install();
						if (m_error == null)
						{
                            debugMessage("About to execute.");
							if (DEBUG) debugMessage("Command: " + command);
							m_result = execute(arguments, f);
						}
						// Wakes the requester whether the helper ran or install failed; in the
						// latter case m_error ends its wait.
						notifyAll();
					}
					wait();
				}
			}
			catch (Throwable exc)
			{
				// An interrupt during wait lands here, records the error and ends the thread.
				if (DEBUG) debugMessage("Run threw an exception: " + exc.toString());
				m_error = exc;
			}
			if (DEBUG) debugMessage("Thread will be stopping run.");
		}
	}

	public synchronized void stop()
	{
		// run checks this after its current request and leaves the loop; doRun clears it to allow
		// a restart.
		m_command = "stop";
		notifyAll();
	}

	/**
	 * Pauses the thread until a result is obtained or the wait times out.
	 * Sets m_error if the wait was interrupted or timed out without getting a result.
	 * If m_error is not set afterwards, then the result is available in m_result.
	 */
	private void waitForResult()
	{
		try
		{
			// Delays double from 100 ms: totals after each wait are 100, 300, 700, 1500 and 3100,
			// and since 3100 is below 3101 one more 3200 ms wait runs, about 6.3 seconds
			// nominally. While the worker runs the helper it holds the monitor, so this thread
			// cannot resume until the worker waits again.
			int delay = 100;
			int total = 0;
			m_error = null;
			while ((m_result == NO_RESULT) && (m_error == null) && (total < 3101))
			{
				if (DEBUG) debugMessage("Waiting for result...");
				wait(delay);
				total += delay;
				delay *= 2;
			}
			// Still no result and no error means no notify brought a result within the delays.
			if ((m_result == NO_RESULT) && (m_error == null))
			{
				if (DEBUG) debugMessage("WaitingForResult timed out");
				m_error = new Exception("waitForResult timed out");
			}
		}
		catch (InterruptedException e)
		{
			m_error = e;
		}
	}

	/**
	 * Starts the thread if not currently alive.
	 * 
	 * @return true if the thread is running or was started.
	 */
	public boolean doRun()
	{
		boolean rv = true;

		try
		{
			synchronized (this)
			{
				// Clears a previous stop so a new thread's loop does not end at once.
				if (m_command.equals("stop")) m_command = "";
			}
			// A live thread is reused; a new one is created only if none was started or the last
			// one ended.
			if ((m_thread == null) || (!m_thread.isAlive()))
			{
				m_thread = new Thread(this, "TrustedWorker");

				// Make it a daemon so it does not keep the VM alive.
				if (!m_thread.isDaemon())
				{
					try
					{
						// Must be set before start; if refused, the thread stays a user thread and
						// is still started.
						m_thread.setDaemon(true);
					}
					catch (SecurityException se)
					{
						if (DEBUG) debugMessage("Exception Occurred: " + se.toString());
					}
				}

				if (DEBUG) debugMessage("Spawned TrustedWorker " + (m_thread.isDaemon() ? "daemon" : "user") + " thread.");
				m_thread.start();
			}
		}
		catch (Throwable t)
		{
			if (DEBUG) debugMessage("Exception Occurred: " + t.toString());
			m_error = t;
			rv = false;
		}

		return rv;
	}

    /**
     * Get the directory to install the helper into.
     * 
     * @return Path of the directory.
     */
    private final static String getTempDir()
    {
        // Use the working directory if it lies under a Desktop folder,
        // otherwise the user's home; in either case cut the path off
        // at the last Desktop folder.
        String dir = null;
        try
        {
            String currentWorkingDirectory = System.getProperty("user.dir");
            String userHomeDirectory = System.getProperty("user.home");
            dir = currentWorkingDirectory;
            if (currentWorkingDirectory.lastIndexOf(File.separator + "Desktop") == -1)
            {
                dir = userHomeDirectory;
            }
            if (dir != null)
            {
                int pos = dir.lastIndexOf(File.separator + "Desktop");
                if (pos != -1) dir = dir.substring(0, pos);
            }
        }
        catch (Exception ex)
        {
            // ok, forget it.
        }
        return dir;
    }

	public final synchronized int coao(
		String the_cgiUrl,
		String the_docName,
		String the_docExtension,
		String the_webdavUrl,
		String the_flags,
		boolean the_showProgress,
		String the_progressCaption,
		String the_progressText,
		int the_delay,
		String the_cancel,
		String the_options
	) {
		ArrayList<String> arguments = new ArrayList<String>();
		// Each option flag is followed by its value as a separate argument; captions and options
		// carry literal double quotes, and -dd carries the minimum delay in milliseconds.
		if (the_showProgress) {
			arguments.add("-dp");
			arguments.add("-dc");
			arguments.add("\"" + the_progressCaption + "\"");
			arguments.add("-dt");
			arguments.add("\"" + the_progressText + "\"");
			arguments.add("-dx");
			arguments.add("\"" + the_cancel + "\"");
			arguments.add("-do");
			arguments.add("\"" + the_options + "\"");
			arguments.add("-dd");
			arguments.add(Integer.toString(the_delay));
		}
		// The five fields form one argument; for cgi u1, document A1, extension doc, WebDAV u2 and
		// empty flags it reads -x=u1,A1,doc,u2, with a trailing comma.
		arguments.add("-x=" + the_cgiUrl + "," + the_docName + "," + the_docExtension + "," + the_webdavUrl + "," + the_flags);
		setCommand(arguments.toArray(new String[arguments.size()]));
		m_result = NO_RESULT;
		notifyAll();
		waitForResult();
		// The helper's exit code, or NO_RESULT if install, execute or the wait failed.
		return m_result;
	}

	public final synchronized int addServer(
		String the_name,
		String the_cgiUrl,
		String the_webdavUrl,
		String the_options
	) {
		// Same request cycle as coao, with the server fields comma-joined into one -a= argument.
		setCommand("-a=" + the_name + "," + the_cgiUrl + "," + the_webdavUrl + "," + the_options);
		m_result = NO_RESULT;
		notifyAll();
		waitForResult();
		return m_result;
	}
}
