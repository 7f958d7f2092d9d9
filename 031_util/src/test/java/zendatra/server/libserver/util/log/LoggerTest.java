/*
 * Checks the libserver logging layer against JDK loggers fitted with a collecting handler.
 * Logger.getLogger returns one cached JdkLogger per name and section, the same one LogManager
 * gives. debugf and errorf format printf-style and log at FINEST and SEVERE. A trailing Throwable
 * becomes the record's thrown, and the record's source is the calling test method. A HybridLogger
 * sends each record to whichever of its two delegates admits its level.
 */
package zendatra.server.libserver.util.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import org.junit.jupiter.api.Test;

class LoggerTest {

    /** Keeps the records a JDK logger publishes, and that logger, which is otherwise only weakly held. */
    static class Collector extends Handler {
        final List<LogRecord> records = new ArrayList<>();
        java.util.logging.Logger target;
        @Override public void publish(LogRecord record) { records.add(record); }
        @Override public void flush() { }
        @Override public void close() { }
    }

    private static Collector collect(String jdkLoggerName) {
        java.util.logging.Logger jdk = java.util.logging.Logger.getLogger(jdkLoggerName);
        Collector collector = new Collector();
        // Turning off parent handlers keeps records off the console. Level ALL lets this JDK
        // logger drop nothing, so any filtering the tests see comes from the libserver loggers.
        jdk.setUseParentHandlers(false);
        jdk.setLevel(Level.ALL);
        jdk.addHandler(collector);
        collector.target = jdk;
        return collector;
    }

    @Test
    void loggerFromLogManagerWritesToJdkLoggerWithCallerAsSource() {
        Collector collector = collect("test.libserver.jdk");
        Logger log = Logger.getLogger("test.libserver.jdk", "testsection");
        assertInstanceOf(JdkLogger.class, log);
        assertSame(log, Logger.getLogger("test.libserver.jdk", "testsection"));
        assertSame(log, LogManager.getLogManager().getLogger("test.libserver.jdk", "testsection"));

        assertTrue(log.isDebug());
        log.debugf("part %d of %s", 2, "obj");
        IllegalStateException failure = new IllegalStateException("boom");
        // The exception comes after the format arguments. The checks below show it is taken as the
        // record's thrown and left out of the formatted message.
        log.errorf("reset of %s failed", "server", failure);

        LogRecord debug = collector.records.get(0);
        assertEquals(Level.FINEST, debug.getLevel());
        assertEquals("part 2 of obj", debug.getMessage());
        // The source must be the test method that called debugf, not a method inside the logging
        // wrapper.
        assertEquals(LoggerTest.class.getName(), debug.getSourceClassName());
        assertEquals("loggerFromLogManagerWritesToJdkLoggerWithCallerAsSource", debug.getSourceMethodName());
        LogRecord error = collector.records.get(1);
        assertEquals(Level.SEVERE, error.getLevel());
        assertEquals("reset of server failed", error.getMessage());
        assertSame(failure, error.getThrown());
    }

    @Test
    void hybridLoggerRoutesEachRecordByItsDelegatesThresholds() {
        Collector trace = collect("test.libserver.trace");
        Collector jdk = collect("test.libserver.hybrid");
        LogManager manager = LogManager.getLogManager();
        HybridLogger hybrid = new HybridLogger("test.libserver.hybrid", "hybrid", LoggerTest.class, manager,
                new JdkLogger("test.libserver.trace", "hybrid", LoggerTest.class, manager),
                new JdkLogger("test.libserver.hybrid", "hybrid", LoggerTest.class, manager));
        // With FINE and WARNING, the first threshold governs the trace delegate and the second the
        // JDK one. So info reaches trace only, error reaches both, and debug, logged at FINEST as
        // the first test shows, reaches neither.
        hybrid.setHybridLoggerLevels(Level.FINE, Level.WARNING);

        hybrid.info("to trace only");
        hybrid.error("to both");
        hybrid.debug("to neither");

        // The records keep the order in which they were logged.
        assertEquals(List.of("to trace only", "to both"), trace.records.stream().map(LogRecord::getMessage).toList());
        assertEquals(List.of("to both"), jdk.records.stream().map(LogRecord::getMessage).toList());
    }
}
