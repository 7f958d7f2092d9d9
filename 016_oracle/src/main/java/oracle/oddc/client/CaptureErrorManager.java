/*
 * Routes error reports to a dialog and, if asked, to a log file. Each public showMessage overload
 * builds an ErrorInfo titled with the application name and passes it to the private showMessage.
 * That method logs the report, wraps plain detail text in HTML, and hands the result to
 * CaptureExceptionDialog. setLogLevel creates and removes the logger; while logger is null,
 * logMessage calls are dropped and getLogLevel reports OFF.
 */
package oracle.oddc.client;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.jdesktop.swingx.error.ErrorInfo;

/**
 * Provides the presentation of error messages within the client application,
 * as well as the management of a client log file.
 * 
 */
public class CaptureErrorManager 
{
  /**
   * Null means file logging is off; only setLogLevel assigns it.
   */
  private Logger logger;

  public CaptureErrorManager()
  {
  }

  public void logMessage(Level level, String message)
  {
    if (logger != null) {
      logger.log(level, message);
    }
  }

  public void logMessage(Level level, String message, Throwable errorException)
  {
    if (logger != null) {
      logger.log(level, message, errorException);
    }
  }

  public void showMessage(Component owner, 
                          Level level, 
                          Throwable errorException,
	                      boolean logToFile)
  {
    String shortMessage = errorException.getMessage();
    
    // Falls back to toString when the exception has no message, so the dialog always has summary
    // text; for example, a NullPointerException without a message shows its class name.
    if (shortMessage == null || shortMessage.length() == 0) {
      shortMessage = errorException.toString();
    }

    ErrorInfo info =
        new ErrorInfo(ResourceManager.getString("TXT_APPTITLE"),
            shortMessage, null, null, errorException, level, null);

    showMessage(owner, info, logToFile);
  }

  public void showMessage(Component owner,
                          Level level,
                          String shortMessage,
                          String detailedMessage,
                          boolean logToFile)
  {
    ErrorInfo info = 
        new ErrorInfo(ResourceManager.getString("TXT_APPTITLE"),
            shortMessage, detailedMessage, null, null, level, null);

    showMessage(owner, info, logToFile);
  }

  public void showMessage(Component owner,
                          Level level,
                          String shortMessage,
                          Throwable errorException,
                          boolean logToFile)
  {
    ErrorInfo info = 
        new ErrorInfo(ResourceManager.getString("TXT_APPTITLE"),
            shortMessage, null, null, errorException, level, null);
    showMessage(owner, info, logToFile);
  }

  private void showMessage(Component owner, 
                           ErrorInfo info,
			                     boolean logMessage)
  {
    // With an exception, the exception is logged along with the basic message, and the formatter
    // writes its stack trace. Without one, a non-empty detailed message is appended to the basic
    // message after a newline.
    if (logMessage) {
      if (info.getErrorException() != null) {
        logMessage(info.getErrorLevel(), info.getBasicErrorMessage(), 
      		   info.getErrorException());
      }
      else {
        String msg = info.getBasicErrorMessage();
        String detailedMsg = info.getDetailedErrorMessage();

        if (detailedMsg != null && detailedMsg.length() > 0) {
          msg = msg + "\n" + detailedMsg;
        }
  
        logMessage(info.getErrorLevel(), msg);
      }
    }

    // Logging above runs first, so the log receives the plain text rather than the HTML form.
    String detailedMessage = info.getDetailedErrorMessage();

    // Plain detail text becomes HTML with line breaks: "a\nb" becomes "<HTML>a<br>b</HTML>". Text
    // that already starts with <HTML>, in any case, is left alone. A new ErrorInfo carries the
    // converted text and copies every other field.
    if (detailedMessage != null && !detailedMessage.isEmpty() &&
        !detailedMessage.regionMatches(true, 0, "<HTML>", 0, 6)) {
      detailedMessage = "<HTML>" + detailedMessage.replaceAll("\\n", "<br>");
      detailedMessage = detailedMessage + "</HTML>";
      info = new ErrorInfo(info.getTitle(),
		           info.getBasicErrorMessage(),
		           detailedMessage,
		           info.getCategory(),
		           info.getErrorException(),
		           info.getErrorLevel(),
		           info.getState());
    }

    CaptureExceptionDialog.showDialog(owner, info);
  }

  /**
   * Retrieves the current level being used by this manager for log messages.
   * 
   * @return  The current logging level for this manager. 
   */
  public Level getLogLevel()
  {
    if (logger == null) {
      return Level.OFF;
    }
    
    return logger.getLevel();
  }

  /**
   * Sets the current log file to the specified level.  If a log file does not 
   * exist, a new one is created, otherwise the current log file is used.
   * Setting the level to OFF closes the log file.
   *   
   * @param level  The new logging level.
   */
  public void setLogLevel(Level level) 
  {
    // Four cases: no logger and OFF does nothing; no logger and any other level opens a file; an
    // existing logger and OFF closes its handlers and drops it; otherwise only the level changes.
    if (logger == null) {
      if (level != Level.OFF) {
        // The name is "WC" plus month, day and four-digit year, then ".log". Because the handler
        // opens in append mode, a second start on the same day adds to the same file.
        String logFilename =
          CaptureStateManager.getLogPath() + 
          File.separator + "WC" +
          (new SimpleDateFormat("MMddyyyy")).format(new Date()) + ".log";
    
        try {
          FileHandler handler = new FileHandler(logFilename, true);
          // Logger.getLogger returns the logger registered under this name, shared across the JVM.
          logger = Logger.getLogger("oracle.oddc.client");
          logger.setLevel(level);
          handler.setFormatter(new WCLogFormatter());
    
          logger.addHandler(handler);
        }
        catch (IOException ex) {
          // On failure the error is printed and logger stays null, so logging remains off.
          ex.printStackTrace();
        }
      }
    }
    else {
      if (level == Level.OFF) {
        // Closing the handlers releases the log file before the reference is dropped.
        Handler[] handlers = logger.getHandlers();

        for (int i = 0; i < handlers.length; i++) {
          handlers[i].close();
        }

        logger = null;
      }
      else {
        logger.setLevel(level);
      }
    }
  }
  
  /**
   * Writes each record as one line: a timestamp, the localized level name, ": " and the message,
   * followed by any stack trace.
   */
  private class WCLogFormatter extends Formatter {
    private String lineSeparator = System.getProperty("line.separator");
    private SimpleDateFormat dateFormat =
      new SimpleDateFormat("MM/dd/yy HH:mm:ss ");
    
    
    public WCLogFormatter() {
    }

    /**
     * Synchronized because the single shared SimpleDateFormat is not thread-safe.
     */
    public synchronized String format(LogRecord record) {
        StringBuffer sb = new StringBuffer();
        String message = formatMessage(record);

        // Converts embedded newlines to the platform line separator, so multi-line messages, such
        // as those joined in showMessage, break correctly in the file.
        message = message.replaceAll("\n", lineSeparator);

        sb.append(dateFormat.format(new java.util.Date()));
        sb.append(record.getLevel().getLocalizedName());
        sb.append(": ");
        sb.append(message);
        sb.append(lineSeparator);

        // The stack trace is captured through a StringWriter and appended after the message line;
        // exceptions while printing it are ignored, so the message line is still written.
        if (record.getThrown() != null) {
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                record.getThrown().printStackTrace(pw);
                pw.close();
                sb.append(sw.toString());
            } 
            catch (Exception ex) {
            }
        }

        return sb.toString();
    }
  }
}
