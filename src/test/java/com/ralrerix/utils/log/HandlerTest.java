/*
 * Drives the package's own logging classes through a formatter that prints only the level and the
 * message, so each output can be compared as exact text. The first two tests write to a byte
 * buffer. The last two configure loggers through LogManager properties and read back the files the
 * handlers create in a JUnit temp folder.
 */
package com.ralrerix.utils.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HandlerTest {

	/**
	 * Formats a record as the level, a colon, the message with its parameters filled in, and a
	 * newline.
	 */
	static class MessageOnly extends Formatter {
		public String format(LogRecord record) {
			return record.getLevel() + ":" + formatMessage(record) + "\n";
		}
	}

	/**
	 * Publishes each record, then flushes so buffered text reaches the byte stream, then decodes
	 * all bytes written so far as UTF-8.
	 */
	private static String publish(StreamHandler h, ByteArrayOutputStream out, LogRecord... records) {
		for (LogRecord r : records) {
			h.publish(r);
		}
		h.flush();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	void streamHandlerWritesFormattedRecord() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamHandler h = new StreamHandler(out, new MessageOnly());
		LogRecord r = new LogRecord(Level.WARNING, "disk {0} full");
		r.setParameters(new Object[] { "C" });

		// Parameter {0} in the message is replaced by C.
		assertEquals("WARNING:disk C full\n", publish(h, out, r));
	}

	@Test
	void handlerLevelAndFilterApply() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamHandler h = new StreamHandler(out, new MessageOnly());
		h.setLevel(Level.WARNING);
		h.setFilter(new Filter() {
			public boolean isLoggable(LogRecord record) {
				return !record.getMessage().startsWith("secret");
			}
		});

		// INFO is below the handler's WARNING level, and the SEVERE secret record is refused by
		// the filter, so only the third record is written.
		String text = publish(h, out, new LogRecord(Level.INFO, "low"), new LogRecord(Level.SEVERE, "secret"),
				new LogRecord(Level.SEVERE, "shown"));

		assertEquals("SEVERE:shown\n", text);
	}

	@Test
	void configuredFileHandlerWritesToPatternFile(@TempDir Path dir) throws Exception {
		// Backslashes become forward slashes so the pattern holds a portable path. The expected
		// name shows %systemdate% expanding to eight digits.
		String pattern = dir.toString().replace('\\', '/') + "/TestLog%systemdate%.log";
		Properties p = new Properties();
		p.setProperty("level", "SEVERE");
		// Keys run logger name, then handler name, then setting. The root level SEVERE does not
		// hold this logger, which has INFO set for itself.
		p.setProperty("test.file.Log.level", "INFO");
		p.setProperty("test.file.Log.handlers", "fileH");
		p.setProperty("test.file.Log.fileH.class", DatedFileHandler.class.getName());
		p.setProperty("test.file.Log.fileH.formatter", MessageOnly.class.getName());
		// The handler's WARNING level drops the INFO record that the logger lets through.
		p.setProperty("test.file.Log.fileH.level", "WARNING");
		p.setProperty("test.file.Log.fileH.pattern", pattern);
		LogManager.getLogManager().readConfiguration(p);

		Logger logger = LogManager.getLogManager().getLogger("test.file.Log");
		logger.logp(Level.INFO, "C", "m", "below handler level");
		logger.logp(Level.WARNING, "C", "m", "written");
		// The configuration is read again without the handlers entry before the file is checked,
		// so the handler set up above no longer serves this logger.
		p.remove("test.file.Log.handlers");
		LogManager.getLogManager().readConfiguration(p);

		File[] files = dir.toFile().listFiles();
		assertEquals(1, files.length);
		// There is exactly one file, named with the eight date digits followed by _1.
		assertTrue(files[0].getName().matches("TestLog\\d{8}_1\\.log"));
		String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
		assertEquals("WARNING:written\n", text);
	}

	@Test
	void fileHandlerStartsNextFileAtLimit(@TempDir Path dir) throws Exception {
		Properties p = new Properties();
		p.setProperty("test.rotate.Log.handlers", "h");
		p.setProperty("test.rotate.Log.h.class", FileHandler.class.getName());
		p.setProperty("test.rotate.Log.h.formatter", MessageOnly.class.getName());
		// With a limit of 10 bytes and a count of 2, the first record, 18 bytes long, fills
		// a_0.log. The second record therefore goes to a_1.log.
		p.setProperty("test.rotate.Log.h.limit", "10");
		p.setProperty("test.rotate.Log.h.count", "2");
		p.setProperty("test.rotate.Log.h.pattern", dir.resolve("a.log").toString());
		LogManager.getLogManager().readConfiguration(p);
		Handler h = LogManager.getLogManager().getLogger("test.rotate.Log").getHandlers()[0];

		h.publish(new LogRecord(Level.INFO, "first record"));
		h.publish(new LogRecord(Level.INFO, "second"));
		h.close();

		assertEquals("INFO:first record\n", new String(Files.readAllBytes(dir.resolve("a_0.log")), StandardCharsets.UTF_8));
		assertEquals("INFO:second\n", new String(Files.readAllBytes(dir.resolve("a_1.log")), StandardCharsets.UTF_8));
		// The plain a.log is not created, because both files carry a number suffix.
		assertFalse(Files.exists(dir.resolve("a.log")));
	}
}
