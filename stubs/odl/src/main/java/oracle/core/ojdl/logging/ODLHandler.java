/*
 * Stand-in for the logging framework's file handler, on java.util.logging.StreamHandler: appends
 * each record its loggers pass to the file its factory opened, and flushes it at once.
 */
package oracle.core.ojdl.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

public class ODLHandler extends StreamHandler {

	void open(String path, Formatter formatter) throws IOException {
		File file = new File(path).getAbsoluteFile();
		file.getParentFile().mkdirs();
		setFormatter(formatter);
		setLevel(Level.ALL);
		setOutputStream(new FileOutputStream(file, true));
	}

	@Override
	public synchronized void publish(LogRecord record) {
		super.publish(record);
		flush();
	}
}
