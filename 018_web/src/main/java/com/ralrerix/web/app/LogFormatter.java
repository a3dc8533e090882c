/*
 * Reads a text log file line by line into LogRecord objects and can render a list of such records
 * as an XML call tree. Each line is split on spaces, a leading "[" and trailing "]" are stripped
 * from each token, and fixed token positions give the class, method, date, time and message. The
 * tree builder opens an element for each "ENTRY" message and closes one for each "RETURN", so
 * nesting follows call depth. Outermost calls into the beans package also get a PerfTime child
 * with the elapsed milliseconds. Errors are logged through Log.logger rather than thrown.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.LogRecord;
import com.ralrerix.utils.xml.XMLBuilder;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

public class LogFormatter {
	private static final String CLASS_NAME = "com.ralrerix.web.app.LogFormatter";

	/**
	 * Returns one record per line, in file order. If opening or reading fails, the exception is
	 * logged and the records collected so far are returned, so a missing file yields an empty
	 * list.
	 */
	public static ArrayList readLogRecords(String fileName) {
		ArrayList logRecords = new ArrayList();

		// try-with-resources
		try (FileReader fr = new FileReader(fileName);
				BufferedReader reader = new BufferedReader(fr)) {
			String line = null;
			LogRecord record = null;
			while ((line = reader.readLine()) != null) {
				record = extractLogRecord(line);
				logRecords.add(record);
			}
		} catch (IOException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "readLogRecords",
					e.getMessage(), e);
		}

		return logRecords;
	}

	private static String constructXML(ArrayList logRecords) {
		LogRecord record = null;
		String classNameMsg = null, methodName = null;
		String message = null;
		long timest = 0;

		XMLBuilder root = new XMLBuilder();
		// Call depth rises after each ENTRY element opens and falls after each RETURN, so it is 1
		// while inside an outermost call.
		int currentLevel = 0;
		XMLBuilder current = root.addChild("Root");
		java.util.HashMap entryList = new HashMap();
		for (int i = 0; i < logRecords.size(); i++) {
			record = (LogRecord) logRecords.get(i);
			classNameMsg = record.getSourceClassName();
			methodName = record.getSourceMethodName();
			timest = record.getMillis();
			message = record.getMessage();

			if ("ENTRY".equals(message)) {
				current = current.addChildMixed(classNameMsg + "."
						+ replaceChars(methodName));
				currentLevel++;

				// Only outermost calls into com.ralrerix.web.beans are timed. The entry time
				// is keyed by method name, so a later entry of the same name overwrites it.
				if (classNameMsg.startsWith("com.ralrerix.web.beans")
						&& (currentLevel == 1)) {
					entryList.put(methodName, timest);
				}
			}

			if ("RETURN".equals(message)) {
				// The depth test is made before the decrement, so it matches the value set after
				// the entry's increment. An entry at 1000 ms and a return at 1250 ms give PerfTime
				// text "250". With no stored entry time, tmp keeps the return time and the result
				// is "0".
				Long timeValue = null;
				if (classNameMsg.startsWith("com.ralrerix.web.beans")
						&& (currentLevel == 1)) {
					long tmp = timest;
					timeValue = (Long) entryList.get(methodName);
					if (timeValue != null) {
						tmp = timeValue.longValue();
					}
					current = current.addChildMixed("PerfTime")
							.addText(String.valueOf(timest - tmp))
							.closeElement();
				}
				currentLevel--;
				current = current.closeElement();
			}

		}
		current.closeAll();
		return current.getBuffer().toString();
	}

	/**
	 * Text with no '$', or with '$' as its first character, is returned unchanged.
	 */
	private static String replaceChars(String text) {
		int colon = text.indexOf('$');
		if (colon > 0) {
			String first = text.substring(0, colon - 1);
			String second = text.substring(colon + 1, text.length());
			return first + second;
		}
		return text;
	}

	private static void writeToFile(String message, String fileName) {

		FileWriter writer = null;
		try {
			writer = new FileWriter(fileName);
			writer.write(message);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			// A failed write is logged, not rethrown, so the caller cannot tell whether the file
			// was written.
			Log.logger
					.logp(Level.SEVERE,
							CLASS_NAME,
							"writeToFile",
							"AN error has occurred when writing to the file "
									+ fileName + "(" + e.getMessage() + ")", e);
		} finally {
			try {
				if (writer != null) {
					writer.close(); // Trying to close the writer here but it
									// may fail anyway.
				}
			} catch (IOException excp) {
				Log.logger.logp(Level.SEVERE, CLASS_NAME, "writeToFile",
						"Unable to close FileWriter.", excp);
			}
		}
	}

	/**
	 * Extract a log record from line of text after the record is in the Log
	 * format, This information is separated by spaces
	 * 
	 * @param binStr
	 *            the log line to extract
	 * @return the LogRecord inside
	 */
	private static LogRecord extractLogRecord(String binStr) {
		StringTokenizer st = new StringTokenizer(binStr, " ");
		String tok = null;
		int i = 0;
		Date dte = null;
		String[] logStr = new String[7];

		// At most seven tokens are kept. Later words on the line are never read, so the message is
		// only the seventh token.
		while (st.hasMoreTokens() && i <= 6) {
			tok = st.nextToken();
			if (tok.startsWith("[")) {
				tok = tok.substring(1);
			}
			if (tok.endsWith("]")) {
				tok = tok.substring(0, tok.length() - 1);
			}
			logStr[i++] = tok;
		}

		String cClass = logStr[0], // Class
		mName = logStr[5]; // Method Name
		// A method token containing a dot carries part of the class name. Class "Foo" with method
		// "Inner.run" yields class "Foo.Inner" and method "run".
		int dotPos = mName.indexOf(".");
		if (dotPos > 0) {
			cClass = cClass + "." + mName.substring(0, dotPos);
			mName = mName.substring(dotPos + 1);
		}
		LogRecord lr = new LogRecord(Level.FINE, logStr[6], cClass, // Class
				mName); // Method Name

		try {
			// The third and fourth tokens are joined with a space as date and time. If parsing
			// fails, the error is logged and the record is returned without its time set.
			dte = new SimpleDateFormat("dd/mm/yyyy hh:mm:ss:SSS").parse(logStr[2]
					+ " " + logStr[3]);
			lr.setlogTimeMs(dte.getTime());
		} catch (ParseException e) {
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "extractLogRecord",
					e.getMessage(), e);
		}

		return lr;
	}

} // end of LogFormatter
