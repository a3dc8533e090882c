package com.norrirex.util;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads answers of the console programs (JdbcTest, LicGen, Diagnosis) from the console, or from
 * standard input when the program runs without a console.
 */
public class ConsoleUtil {

	private static BufferedReader stdin;

	/**
	 * Prints the prompt and reads one line; an empty string at the end of the input. With
	 * arguments the prompt is a format string, see {@link String#format(String, Object...)}.
	 */
	public static String readLine(String prompt, Object... args) throws IOException {
		if (args.length > 0)
			prompt = String.format(prompt, args);
		Console console = System.console();
		if (console != null) {
			String line = console.readLine("%s", prompt);
			return (line == null) ? "" : line;
		}
		System.out.print(prompt);
		System.out.flush();
		String line = getStdin().readLine();
		return (line == null) ? "" : line;
	}

	/**
	 * Like {@link #readLine(String)}, but a console does not echo what is typed.
	 */
	public static String readPassword(String prompt) throws IOException {
		Console console = System.console();
		if (console != null) {
			char[] password = console.readPassword("%s", prompt);
			return (password == null) ? "" : new String(password);
		}
		return readLine(prompt);
	}

	private static synchronized BufferedReader getStdin() {
		if (stdin == null) {
			stdin = new BufferedReader(new InputStreamReader(System.in));
		}
		return stdin;
	}
}
