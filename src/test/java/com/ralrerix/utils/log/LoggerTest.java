/*
 * Tests how the package's Logger decides what to publish. It covers the logger's own level, a
 * level inherited from a parent that is set directly or through configuration properties,
 * forwarding to ancestor handlers, and a LoggerHelper switch that drops SEVERE records. Each test
 * uses logger names of its own, so state one test leaves on the shared LogManager does not reach
 * another.
 */
package com.ralrerix.utils.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class LoggerTest {

	/** Keeps the records it receives. */
	static class Collecting extends Handler {
		/**
		 * Holds only records that pass the handler's own level and filter checks, and the tests
		 * read it directly.
		 */
		final List<LogRecord> records = new ArrayList<LogRecord>();

		public void publish(LogRecord record) {
			if (isLoggable(record)) {
				records.add(record);
			}
		}

		public void flush() {
		}

		public void close() {
		}
	}

	@Test
	void recordBelowLoggerLevelIsDropped() {
		Logger logger = LogManager.getLogManager().getLogger("test.levels.Log");
		Collecting h = new Collecting();
		logger.addHandler(h);
		logger.setLevel(Level.WARNING);

		// INFO is below WARNING and is dropped before any handler sees it.
		logger.logp(Level.INFO, "C", "m", "dropped");
		logger.logp(Level.SEVERE, "C", "m", "kept");

		assertEquals(1, h.records.size());
		assertEquals("kept", h.records.get(0).getMessage());
		assertFalse(logger.isLoggable(Level.FINE));
	}

	@Test
	void levelSetOnParentAppliesToChild() {
		LogManager manager = LogManager.getLogManager();
		Logger child = manager.getLogger("test.parent.child.Log");
		Logger parent = manager.getLogger("test.parent");
		Collecting h = new Collecting();
		child.addHandler(h);

		// The child has no level of its own and follows the parent's. At FINE, the ENTRY record
		// from entering is published, and at SEVERE the WARNING record is not.
		parent.setLevel(Level.FINE);
		child.entering("C", "m");
		parent.setLevel(Level.SEVERE);
		child.logp(Level.WARNING, "C", "m", "dropped");

		assertEquals(1, h.records.size());
		assertEquals("ENTRY", h.records.get(0).getMessage());
	}

	@Test
	void configuredLevelOfAncestorAppliesToLoggerCreatedLater() {
		Properties p = new Properties();
		p.setProperty("level", "SEVERE");
		// The root level is SEVERE, but the test.configured prefix is set to FINEST. A logger made
		// later under that prefix takes FINEST, while one outside it stays at SEVERE and refuses
		// WARNING.
		p.setProperty("test.configured.level", "FINEST");
		LogManager.getLogManager().readConfiguration(p);

		Logger logger = LogManager.getLogManager().getLogger("test.configured.deep.Log");

		assertTrue(logger.isLoggable(Level.FINEST));
		assertFalse(LogManager.getLogManager().getLogger("test.other.Log").isLoggable(Level.WARNING));
	}

	@Test
	void recordsGoToAncestorHandlersUnlessTurnedOff() {
		LogManager manager = LogManager.getLogManager();
		Logger parent = manager.getLogger("test.handlers");
		Logger child = manager.getLogger("test.handlers.Log");
		child.setLevel(Level.ALL);
		Collecting h = new Collecting();
		parent.addHandler(h);

		// While parent handlers are in use, the record reaches the handler on test.handlers. Once
		// that is turned off, the record "two" reaches no handler.
		child.log(Level.INFO, "one");
		child.setUseParentHandlers(false);
		child.log(Level.INFO, "two");

		assertEquals(1, h.records.size());
		assertEquals("one", h.records.get(0).getMessage());
	}

	@Test
	void suppressedErrorLogDropsSevereRecordsOfThread() {
		Logger logger = LogManager.getLogManager().getLogger("test.suppress.Log");
		logger.setLevel(Level.ALL);
		Collecting h = new Collecting();
		logger.addHandler(h);

		// While the switch is on, the SEVERE record is dropped but the WARNING still passes. The
		// switch is turned off in finally, so the later SEVERE record is kept.
		LoggerHelper.setSuppressNextErrorLog(true);
		try {
			logger.logp(Level.SEVERE, "C", "m", "expected failure");
			logger.logp(Level.WARNING, "C", "m", "warning");
		} finally {
			LoggerHelper.setSuppressNextErrorLog(false);
		}
		logger.logp(Level.SEVERE, "C", "m", "real failure");

		assertEquals(2, h.records.size());
		assertEquals("warning", h.records.get(0).getMessage());
		assertEquals("real failure", h.records.get(1).getMessage());
	}
}
