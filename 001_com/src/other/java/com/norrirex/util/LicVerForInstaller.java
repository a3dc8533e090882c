/*
 * Command-line check of a license string: passes the first argument to JdbcDriver.K._d and prints
 * values read from the returned object. A failure in that call prints a message and returns; any
 * other Throwable is caught and reported.
 */
package com.norrirex.util;

import com.norrirex.jdbc.JdbcDriver;

import java.util.Date;

public class LicVerForInstaller {
	public static void main(String[] args) {
		
		try {
			// printUsage exits the JVM, so args[0] is never read when no argument is given.
			if (args.length == 0)
				printUsage();
			JdbcDriver.K license = null;
			try {
				license = JdbcDriver.K._d(args[0]);
			} catch (Exception e) {
				System.err.println("This is not a valid lisence.");
				e.printStackTrace();
				return;
			}
			// A positive m() selects the permanent message with the m1() date; otherwise the x1()
			// date is compared with the current time to say expired or not.
			if (license.m() > 0)
				System.out.println(String.format("This is a permenant lisence, with maintenance expires on %tD.", license.m1()));
			else if (license.x1().before(new Date()))
				System.out.println(String.format("This is a trial lisence and is expired on %tD.", license.x1()));
			else
				System.out.println(String.format("This is a trial lisence and will expire on %tD.", license.x1()));
			System.out.println();
			System.out.println(String.format("Supported data sources: %s.", license.s()));
			System.out.println(String.format("Supported consumers: %s.", license.c()));
			System.out.println(String.format("Number of installations: %d.", Short.valueOf(license.n())));
			System.out.println(String.format("Company: %s", license.l()));
			System.out.println(String.format("Contact email: %s", license.e()));
		} catch (Throwable th) {
			System.err.println("Unexpected error.");
			th.printStackTrace();	
		}
	}
	
	private static void printUsage() {
		System.err.println("LicVer verify NorrirexODBC key license.");
		System.err.println("Usage:  java -cp <class path> LicVer <license>");
		System.exit(-1);
	}
}
