/*
 * Tests the Sites adapters for Oracle Diagnostic Logging. The commons-logging factory should give
 * a SitesODLLogger that writes to the file named by sites.log. The handler factory picks the
 * handler's log path from its properties, catalina.base or sites.log. Level names set through
 * SitesODLLogManager must map to java.util.logging levels, and a serialized logger must still
 * write after it is restored. Tests set system properties, and these are cleared after each test
 * so one test's path choice cannot carry over to the next.
 */
package oracle.wcsites.logging.odl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import oracle.core.ojdl.logging.ODLHandler;
import oracle.core.ojdl.logging.ODLLogger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ODLLoggingTest {

	@AfterEach
	void clearProperties() {
		System.clearProperty("sites.log");
		System.clearProperty("catalina.base");
	}

	@Test
	void commonsLoggingWritesThroughOdl(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("sites.log");
		// Set before the first getLog, so the ODL set-up writes to this file.
		System.setProperty("sites.log", file.toString());
		Log log = LogFactory.getLog("oracle.wcsites.example.Page");
		assertInstanceOf(SitesODLLogger.class, log);
		assertTrue(SitesODLLogManager.isLogODLConfigured());
		log.info("written through ODL");
		// Debug is expected to be below the level that is written, so only the info message
		// reaches the file.
		log.debug("below NOTIFICATION");
		String text = Files.readString(file);
		assertTrue(text.contains("written through ODL"));
		assertFalse(text.contains("below NOTIFICATION"));
	}

	@Test
	void handlerFactoryChoosesThePathInOrder(@TempDir Path dir) throws Exception {
		System.setProperty("catalina.base", dir.toString());
		Properties properties = new Properties();
		// The @casDefault@ placeholder should become logs/cas.log under catalina.base, and the
		// factory writes the resolved path back into the properties.
		properties.put("path", "@casDefault@");
		Handler handler = new SitesODLHandlerFactory().configure(new ODLHandler(), properties);
		assertEquals(dir.resolve("logs").resolve("cas.log").toString(), properties.get("path"));
		handler.publish(new LogRecord(Level.INFO, "cas message"));
		assertTrue(Files.readString(dir.resolve("logs").resolve("cas.log")).contains("cas message"));

		// With sites.log set and no path property, that file is chosen.
		System.setProperty("sites.log", dir.resolve("first.log").toString());
		properties = new Properties();
		new SitesODLHandlerFactory().configure(new ODLHandler(), properties);
		assertEquals(dir.resolve("first.log").toString(), properties.get("path"));
	}

	@Test
	void levelsAreListedAndSetByName() {
		// TRACE:16 is expected to map to FINER.
		SitesODLLogManager.setODLLoggerLevel("com.ralbevex.example.Old", "TRACE:16");
		assertEquals(Level.FINER, ODLLogger.getODLLogger("com.ralbevex.example.Old").getLevel());
		assertTrue(SitesODLLogManager.getConfiguredLoggers().contains("com.ralbevex.example.Old"));
		assertTrue(SitesODLLogManager.getLoggerRepository().contains("oracle.wcsites.example.Old"));
	}

	@Test
	void aLoggerWritesAfterItIsSerializedAndRestored() throws Exception {
		List<String> messages = new ArrayList<>();
		// The handler is put on the named ODL logger, so a restored Log that finds that logger by
		// name delivers the warning to this list.
		ODLLogger.getODLLogger("oracle.wcsites.example.Session").addHandler(new Handler() {
			public void publish(LogRecord record) { messages.add(record.getMessage()); }
			public void flush() {}
			public void close() {}
		});
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(LogFactory.getLog("oracle.wcsites.example.Session"));
		}
		Log log = (Log) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		log.warn("after the restore");
		assertEquals(List.of("after the restore"), messages);
	}
}
