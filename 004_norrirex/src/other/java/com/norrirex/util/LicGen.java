/*
 * Collects license settings on the console, checks them, and writes them as an encoded key file. A
 * do-while loop asks for data sources, consumers, version, trial days, maintenance years,
 * installation count, company and email. It then shows a review and repeats until there are no
 * errors and the operator confirms with y. An empty answer keeps the value shown in brackets, so
 * each round starts from the previous answers. The confirmed values are set on a new K, with both
 * periods turned into day counts by getElapseDaysOfFuture, and K._e gives the text saved as
 * Norrirex.key.
 */
package com.norrirex.util;

import com.norrirex.jdbc.JdbcDriver.K;
import com.norrirex.jdbc.JdbcDriver.K.C;
import com.norrirex.jdbc.JdbcDriver.K.S;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * LicGen generates NorrirexODBC license file.
 */
public class LicGen {
    public static void main(String[] args) throws Throwable {
        boolean rightInformation = false;
        StringBuilder err = null;
        StringBuilder warn = null;

        String buf = "";

        // These defaults appear in brackets on the first round. keyVer is never asked for and
        // stays 1.
        byte keyVer = 1;
        List<S> sources = new ArrayList<>();
        List<C> consumers = new ArrayList<>();
        byte majorVer = 4;
        byte minorVer = 0;
        short trialDays = 30;
        short maintainYears = 0;
        short installNum = 1;
        String company = "";
        String email = "";


        do {
            System.out.println("Select supported data sources:");
            // Only Cognos and RalreRix are offered here, even if S has more values. Sources
            // left over from an earlier round are kept unless answered "n".
            for (S i : new S[]{S.Cognos, S.RalreRix}) {
                buf = ConsoleUtil.readLine(String.format("  %s? [%s] ", i.toString(), sources.contains(i) ? "y" : "n")).trim();
                if (buf.equalsIgnoreCase("y")) {
                    if (!sources.contains(i)) {
                        sources.add(i);
                    }
                } else if (buf.equalsIgnoreCase("n")) {
                    sources.remove(i);
                }
            }
            System.out.println("\nSelect supported consumers:");
            // Unlike sources, every value of C is offered.
            for (C i : C.values()) {
                buf = ConsoleUtil.readLine(String.format("  %s? [%s] ", i.toString(), consumers.contains(i) ? "y" : "n")).trim();
                // Only y or n, in any letter case, changes a choice. Any other answer, including
                // an empty one, keeps it, and the contains check prevents duplicates.
                if (buf.equalsIgnoreCase("y")) {
                    if (!consumers.contains(i)) {
                        consumers.add(i);
                    }
                } else if (buf.equalsIgnoreCase("n")) {
                    consumers.remove(i);
                }
            }

            System.out.println("\nSelect product version:");
            buf = ConsoleUtil.readLine(String.format("  major version: [%d] ", majorVer)).trim();
            // A non-numeric or out-of-range answer makes parseByte throw. Because main declares
            // Throwable, the program then ends without writing a key, and the same holds for the
            // short fields below.
            majorVer = buf.length() == 0 ? majorVer : Byte.parseByte(buf);

            buf = ConsoleUtil.readLine(String.format("  minor version: [%d] ", minorVer)).trim();
            minorVer = buf.length() == 0 ? minorVer : Byte.parseByte(buf);

            System.out.println("\nTrial expiration:");
            buf = ConsoleUtil.readLine(String.format("  trial expires in days: [%d] ", trialDays)).trim();
            // A value of 0 makes getElapseDaysOfFuture store 0 rather than a day count, and the
            // same applies to maintainYears.
            trialDays = buf.length() == 0 ? trialDays : Short.parseShort(buf);

            System.out.println("\nMaintenance expiration:");
            buf = ConsoleUtil.readLine(String.format("  maintenance expires in years: [%d] ", maintainYears)).trim();
            maintainYears = buf.length() == 0 ? maintainYears : Short.parseShort(buf);

            System.out.println("\nBulk license:");
            buf = ConsoleUtil.readLine(String.format("  number of installations: [%d] ", installNum)).trim();
            installNum = buf.length() == 0 ? installNum : Short.parseShort(buf);

            System.out.println("\nClient information:");
            buf = ConsoleUtil.readLine(String.format("  Company name: [%s] ", company)).trim();
            company = buf.length() == 0 ? company : buf;

            buf = ConsoleUtil.readLine(String.format("  Contact email: [%s] ", email)).trim();
            email = buf.length() == 0 ? email : buf;

            System.out.println("\nReview:");
            System.out.println(String.format("  sources: %s", sources));
            System.out.println(String.format("  consumers: %s", consumers));
            System.out.println(String.format("  version: %d.%d", majorVer, minorVer));
            System.out.println(String.format("  trial expires in days: %d", trialDays));
            System.out.println(String.format("  maintenance expires in years: %d", maintainYears));
            System.out.println(String.format("  number of installations: %d", installNum));
            System.out.println(String.format("  company: %s", company));
            System.out.println(String.format("  email: %s", email));

            // Both builders are recreated each round, so messages from an earlier round do not
            // carry over.
            err = new StringBuilder();
            warn = new StringBuilder();

            if (sources.size() == 0) {
                err.append("\nNo supported data sources selected.");
            }
            if (consumers.size() == 0) {
                err.append("\nNo supported consumers selected.");
            }

            // It is an error only when RalreRix and Power BI are the sole pair chosen,
            // because then no usable combination remains. If other sources or consumers are also
            // selected, the same pair only gives a warning.
            if (sources.size() == 1 && sources.get(0).equals(S.RalreRix) && consumers.size() == 1 && consumers.get(0).equals(C.PowerBI)) {
                err.append("\nRalreRix to Power BI connection is not supported.");
            } else if (sources.contains(S.RalreRix) && consumers.contains(C.PowerBI)) {
                warn.append("\nRalreRix to Power BI connection is not supported.");
            }

            // Errors skip the confirmation and send the loop back through every prompt. Warnings
            // only print before the y/n question.
            if (err.length() > 0) {
                System.out.println("\nError:" + err.toString() + "\nPlease edit this license.\n");
                rightInformation = false;
            } else {
                if (warn.length() > 0) {
                    System.out.println("\nWarning:" + warn.toString());
                }
                buf = ConsoleUtil.readLine(String.format("\nAre these information correct? [y/n] ")).trim();
                // Any answer other than y, including an empty one, repeats all prompts with the
                // current values as defaults.
                rightInformation = buf.equalsIgnoreCase("y");

                if (!rightInformation) {
                    System.out.println("\n\n");
                }
            }
        } while (!rightInformation);

        K k = new K();
        k.kv(keyVer);
        for (S i : sources) {
            k.s(i, true);
        }
        for (C i : consumers) {
            k.c(i, true);
        }
        k.jv(majorVer);
        k.nv(minorVer);
        // For example, trialDays 30 moves today forward 30 days, and maintainYears 2 moves it
        // forward two calendar years, before each is converted to days.
        k.x(getElapseDaysOfFuture(Calendar.DAY_OF_MONTH, trialDays));
        k.m(getElapseDaysOfFuture(Calendar.YEAR, maintainYears));
        k.n(installNum);
        k.l(company);
        k.e(email);

        // The file is written to the working directory. An existing Norrirex.key there is
        // overwritten.
        Path path = Paths.get("Norrirex.key");
        Files.write(path, k._e().getBytes("UTF8"));
        System.out.println(String.format("\nKey file is saved at %s.", path.toAbsolutePath()));
    }

    /**
     * Returns the whole days from K.DAY0 to the current time moved forward by amount units of the
     * Calendar field. With DAY_OF_MONTH and 30, it counts the days from DAY0 to 30 days from now.
     * A zero amount returns 0 directly.
     */
    private static short getElapseDaysOfFuture(int field, short amount) {
        if (amount == 0) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        // Calendar.add carries into larger fields, so adding days past a month end moves into the
        // next month or year.
        c.add(field, amount);
        // TimeUnit.convert truncates toward zero, so a partial last day is dropped before the cast
        // to short.
        return (short) TimeUnit.DAYS.convert(c.getTimeInMillis() - K.DAY0.getTime(), TimeUnit.MILLISECONDS);
    }
}
