/*
 * Reads the license file named by the first argument, decodes its text with K._d and prints a
 * summary for the installer: permanent or trial status with a date, then the sources, consumers,
 * installation count, company and email. Any read or decode failure prints an error and returns.
 */
package com.norrirex.util;

import com.norrirex.jdbc.JdbcDriver.K;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

/**
 * LicVerForInstaller verifies NorrirexODBC license file.
 * This is a special implementation for installer.
 */
public class LicVerForInstaller {
    public static void main(String[] args) {
        try {
            // printUsage exits the JVM, so args[0] is read only when an argument exists.
            if (args.length == 0) {
                printUsage();
            }

            K k = null;
            try {
                String lic = new String(Files.readAllBytes(Paths.get(args[0])));
                k = K._d(lic);
            } catch (Exception e) {
                System.err.println("This is not a valid license.");
                e.printStackTrace();
                return;
            }

            // A positive m() selects the permanent message dated by m1(). Otherwise x1() is
            // printed, worded as expired when it is before the current time.
            if (k.m() > 0) {
                System.out.println(String.format("This is a permanent license, with maintenance expiring on %tD.", k.m1()));
            } else {
                if (k.x1().before(new Date())) {
                    System.out.println(String.format("This is a trial license and is expired on %tD.", k.x1()));
                } else {
                    System.out.println(String.format("This is a trial license and will expire on %tD.", k.x1()));
                }
            }

            System.out.println("");
            System.out.println(String.format("Supported data sources: %s.", k.s()));
            System.out.println(String.format("Supported consumers: %s.", k.c()));
            System.out.println(String.format("Number of installations: %d.", k.n()));
            System.out.println(String.format("Company: %s", k.l()));
            System.out.println(String.format("Contact email: %s", k.e()));

        } catch (Throwable e) {
            System.err.println("Unexpected error.");
            e.printStackTrace();
            return;
        }
    }

    private static void printUsage() {
        System.err.println("LicVer verify NorrirexODBC key license.");
        System.err.println("Usage:  java -cp <class path> LicVer <licenseFile>");
        System.exit(-1);
    }
}
