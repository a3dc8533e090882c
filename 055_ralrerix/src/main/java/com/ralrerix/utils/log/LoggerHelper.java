package com.ralrerix.utils.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static helpers around the logging classes.
 */
public class LoggerHelper {

	private static final ThreadLocal<Boolean> suppressErrorLog = new ThreadLocal<Boolean>();

	private LoggerHelper() {
	}

	/**
	 * The logger of the given name (for a package logger, the name of its <code>Log</code> class),
	 * created if needed.
	 */
	public static Logger getLogger(String name) {
		return LogManager.getLogManager().getLogger(name);
	}

	/**
	 * The stack trace of the throwable, with its causes, as text.
	 */
	public static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * While on, SEVERE records logged by this thread are dropped. Callers turn it on around a
	 * call whose failures are expected and turn it off again in a finally block.
	 */
	public static void setSuppressNextErrorLog(boolean suppress) {
		if (suppress) {
			suppressErrorLog.set(Boolean.TRUE);
		} else {
			suppressErrorLog.remove();
		}
	}

	static boolean isErrorLogSuppressed() {
		return suppressErrorLog.get() != null;
	}

	/**
	 * Repairs an XML log file (a sequence of record elements) so that it can be parsed: text
	 * after the last complete top-level element, such as a record cut off by a crash, is dropped,
	 * and characters XML does not allow are removed. A file that cannot be read or written is
	 * left as it is.
	 */
	public static void fixCorruptedLogFile(String fileName) {
		File f = new File(fileName);
		if (!f.isFile()) {
			return;
		}
		try {
			String text = new String(readAll(f), "UTF-8");
			StringBuilder clean = new StringBuilder(text.length());
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '\t' || c == '\n' || c == '\r' || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)
						|| Character.isSurrogate(c)) {
					clean.append(c);
				}
			}
			String fixed = clean.substring(0, endOfLastElement(clean));
			if (!fixed.equals(text)) {
				OutputStream out = new FileOutputStream(f, false);
				try {
					out.write(fixed.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			LogManager.generateLogSettingError(e);
		}
	}

	/**
	 * The index just after the last tag that closes a top-level element.
	 */
	static int endOfLastElement(CharSequence s) {
		int depth = 0;
		int end = 0;
		int i = 0;
		int n = s.length();
		while (i < n) {
			if (s.charAt(i) != '<') {
				i++;
				continue;
			}
			int close = indexOf(s, '>', i);
			if (close < 0) {
				break;
			}
			if (startsWith(s, i, "<!--")) {
				int c = indexOf(s, "-->", i);
				if (c < 0) {
					break;
				}
				i = c + 3;
				continue;
			}
			if (startsWith(s, i, "<![CDATA[")) {
				int c = indexOf(s, "]]>", i);
				if (c < 0) {
					break;
				}
				i = c + 3;
				continue;
			}
			char next = i + 1 < n ? s.charAt(i + 1) : ' ';
			if (next == '/') {
				depth--;
			} else if (next != '?' && next != '!' && s.charAt(close - 1) != '/') {
				depth++;
			}
			i = close + 1;
			if (depth <= 0) {
				depth = 0;
				if (next != '?' && next != '!') {
					end = i;
				}
			}
		}
		return end;
	}

	private static boolean startsWith(CharSequence s, int from, String prefix) {
		return from + prefix.length() <= s.length() && s.subSequence(from, from + prefix.length()).toString().equals(prefix);
	}

	private static int indexOf(CharSequence s, char c, int from) {
		for (int i = from; i < s.length(); i++) {
			if (s.charAt(i) == c) {
				return i;
			}
		}
		return -1;
	}

	private static int indexOf(CharSequence s, String text, int from) {
		return s.toString().indexOf(text, from);
	}

	private static byte[] readAll(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
