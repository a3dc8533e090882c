/*
 * Command-line test harness for the driver: it takes one option, checks a registry prerequisite
 * and a license file, then prompts for server, database, user and password with defaults. It hands
 * the collected Properties to a subclass's run, where option l creates Logon and q creates Query.
 * Errors thrown by run are printed together with each nested cause.
 */
package com.norrirex.jdbc;

import com.norrirex.util.ConsoleUtil;
import com.norrirex.util.WinRegistry;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Properties;

public class JdbcTest {
	public static void main(String[] args) throws Exception {
		// Loading the driver class runs its static initializer before any connection is requested.
		Class.forName(JdbcDriver.class.getName());
		
		if (args.length != 1) {
			System.err.println(String.format("Missing arguments.\n"));
			help();
			System.exit(-1);;
		}
		
		// Accepts exactly one character, l or q in either case; 'lq' or 'x' prints usage and exits
		// with -1.
		if (!args[0].matches("[lLqQ]")) {
			System.err.println(String.format("Invalid option %s.\n", args[0]));
			help();
			System.exit(-1);
		}
		
		if (!checkEnv()) {
			System.exit(-1);
		}
		
		if (!checkKey()) {
			System.exit(-1);
		}
			
		String serverName = ConsoleUtil.readLine("Server Name [cognos]: ");
		// Blank or whitespace-only input falls back to the bracketed default; other input is kept
		// untrimmed.
		serverName = serverName.trim().length() == 0 ? "cognos" : serverName;
		String dbName = ConsoleUtil.readLine("Database Name [GO Sales (query)]: ");
		dbName = dbName.trim().length() == 0 ? "GO Sales (query)" : dbName;
		String userName = ConsoleUtil.readLine("User Name [cognos]: ");
		userName = userName.trim().length() == 0 ? "cognos" : userName;
		String password = ConsoleUtil.readPassword("Password [password]: ");
		password = password.trim().length() == 0 ? "password" : password;
		
		Properties info = new Properties();
		info.setProperty("Server", serverName);
		info.setProperty("UID", userName);
		info.setProperty("PWD", password);
		info.setProperty("Database", dbName);

		JdbcTest test = null;
		
		if (args[0].equalsIgnoreCase("l")) {
			test = new Logon();
		}
		else if (args[0].equalsIgnoreCase("q")) {
			test = new Query();
		}
		
		try {
			test.run(info);
		}
		catch (Throwable th) {
			th.printStackTrace();
			
			Throwable inner = th;
			
			// Walks the cause chain to its end, printing each nested throwable after the top one.
			while (inner.getCause() != null) {
				inner = inner.getCause();
				System.err.println("Nested error:");
				inner.printStackTrace();
			}
		}
	}
	
	private static void help() {
		System.out.println(String.format("Usage java %s [l|q]", JdbcTest.class.getName()));
		System.out.println("\noptions:");
		System.out.println("  l    logon and get metadata");
		System.out.println("  q    execute query");
	}
	
	private static boolean checkEnv()
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		final int HKLM = 0x80000002;
		
		StringBuilder missing = new StringBuilder();
		
		String value = WinRegistry.readString(HKLM, "SOFTWARE\\Microsoft\\NET Framework Setup\\NDP\\v4\\Full", "Version");
		// The version is compared as a string, character by character, and a missing value also
		// counts as missing software.
		if (value == null || value.compareTo("4.5.2") < 0) {
			missing.append("Microsoft .NET Framework 4.5.2, ");
		}
		
		if (missing.length() > 0) {
			// Removes the trailing ', ' left by the last appended entry.
			missing.delete(missing.length() - 2, missing.length());
			System.err.println(String.format("Prerequisite software are missing: %s.", missing.toString()));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns true only when NORRIREX_SERVER_HOME is set, Norrirex.key there exists and is
	 * readable, it parses without an exception, and it passes the expiry test. Each failure prints
	 * a message and returns false.
	 */
	private static boolean checkKey()
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {		
		String helpMsg = "Please contact support@vendor.example or (555)010-0199 for assistance.";
		
		String home = System.getenv("NORRIREX_SERVER_HOME");
		
		if (home == null) {
			System.err.println(String.format("Failed to read NORRIREX_SERVER_HOME directory from "
					+ "system environment variables. %s", helpMsg));
			return false;
		}

		File file = new File(home, "Norrirex.key");
		if (!file.exists() || !file.canRead()) {
			System.err.println(String.format("License file '%s' doesn't exist or not accessible. %s", file.getAbsolutePath(), helpMsg));
			return false;
		}
		
		JdbcDriver.K license = null;
		
		try {
			// Any failure while reading or parsing, not only an I/O error, is reported as an
			// unreadable license file.
			String content = new String(Files.readAllBytes(Paths.get(file.getAbsolutePath())), StandardCharsets.UTF_8);
			license = JdbcDriver.K._d(content);
		}
		catch (Exception ex) {
			System.err.println(String.format("Failed to read license file '%s'. %s", file.getAbsolutePath(), helpMsg));
			return false;
		}
		
		// a license without maintenance days is a trial license that expires
		if (license.m() <= 0 && license.x1().before(new Date())) {
			System.err.println(String.format("You trial license has expired on %tD. %s", license.x1(), helpMsg));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Does nothing here; Query overrides it, and main calls it with the prompted Properties.
	 */
	void run(Properties info) throws Exception {
	}
}
