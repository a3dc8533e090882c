/*
 * Interactive console tool that collects license settings and writes the resulting key to a file;
 * each prompt shows the current value as a default that an empty answer keeps. The whole form
 * repeats until validation finds no errors and the operator answers y. The settings then fill a
 * JdbcDriver.K, whose _e() string is saved as Norrirex.key in the working directory. Expiry
 * periods are turned into day counts relative to JdbcDriver.K.DAY0 by getElapseDaysOfFuture.
 */
package com.norrirex.util;

import com.norrirex.jdbc.JdbcDriver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LicGen {

  public static void main(String[] args)
  throws Throwable {

    boolean confirm = false;

    StringBuilder err = null;
    StringBuilder warn = null;

    String str = "";
    DateFormat df = new SimpleDateFormat("MM/dd/yyyy");

    // keyVer is never prompted for, so every key is written with 1.
    byte keyVer = (byte)1;
    JdbcDriver.K.T type = JdbcDriver.K.T.Trial;
    List<JdbcDriver.K.S> sources = new ArrayList<>();
    List<JdbcDriver.K.C> consumers = new ArrayList<>();
    byte majorVer = (byte)5;
    byte minorVer = (byte)1;
    Date activationDate = new Date();
    short trialDays = (short)30;
    short subscriptionYears = (short)1;
    short maintainYears = (short)1;
    short installNum = (short)1;
    String company = "";
    String email = "";

    do {
      System.out.println("\nSelect license type:");
      // Only the first character counts and the check is case-sensitive: "P..." gives Permanent,
      // "S..." gives Subscription, and anything else, including lowercase "p", gives Trial.
      str = ConsoleUtil.readLine(String.format("  Trail, Subscription or Permanent: [%s] ", type.name().charAt(0))).trim();
      if (str.length() != 0) {
        type =
          str.charAt(0) == 'P' ?
            JdbcDriver.K.T.Permanent :
          str.charAt(0) == 'S' ?
            JdbcDriver.K.T.Subscription :
          JdbcDriver.K.T.Trial;
      }

      System.out.println("Select supported data sources:");
      // Only these two sources are offered. Answering y adds the source, any other non-empty
      // answer removes it, and an empty answer keeps the choice from an earlier pass.
      for (JdbcDriver.K.S s : new JdbcDriver.K.S[]{JdbcDriver.K.S.Cognos, JdbcDriver.K.S.RalreRix}) {
        str = ConsoleUtil.readLine(String.format("  %s? [%s] ", s.toString(), sources.contains(s) ? "y" : "n")).trim();
        if (str.length() != 0) {
          if (str.equalsIgnoreCase("y")) {
            sources.add(s);
          } else {
            sources.remove(s);
          }
        }
      }

      System.out.println("\nSelect supported consumers:");
      for (JdbcDriver.K.C c : JdbcDriver.K.C.values()) {
        str = ConsoleUtil.readLine(String.format("  %s? [%s] ", c.toString(), consumers.contains(c) ? "y" : "n")).trim();
        if (str.length() != 0) {
          if (str.equalsIgnoreCase("y")) {
            consumers.add(c);
          } else {
            consumers.remove(c);
          }
        }
      }

      System.out.println("\nSelect product version:");
      str = ConsoleUtil.readLine(String.format("  major version: [%d] ", majorVer)).trim();
      // A non-numeric entry or one outside -128..127 makes Byte.parseByte throw
      // NumberFormatException, which nothing catches, so the program exits.
      majorVer = str.length() == 0 ? majorVer: Byte.parseByte(str);

      str = ConsoleUtil.readLine(String.format("  minor version: [%d] ", minorVer)).trim();
      minorVer = str.length() == 0 ? minorVer: Byte.parseByte(str);

      // Trial licenses always start now, and the date is reset on every pass, so a date entered
      // earlier is dropped after switching to Trial.
      if (type.equals(JdbcDriver.K.T.Trial)) {
        activationDate = new Date();
      } else {
        System.out.println("\nEnter activation date:");
        str = ConsoleUtil.readLine(String.format("  activation date: [%s] ", df.format(activationDate))).trim();
        // Input must match MM/dd/yyyy; a ParseException from df.parse is not caught either.
        activationDate = str.length() == 0 ? activationDate: df.parse(str);
      }

      // Only the period for the chosen type is asked for; the other two keep their values and are
      // ignored when the key is built.
      if (type.equals(JdbcDriver.K.T.Trial)) {
        System.out.println("\nTrial expiration:");
        str = ConsoleUtil.readLine(String.format("  trial expires in days: [%d] ", trialDays)).trim();
        trialDays = str.length() == 0 ? trialDays: Short.parseShort(str);
      } else if (type.equals(JdbcDriver.K.T.Subscription)) {
        System.out.println("\nSubscription expiration:");
        str = ConsoleUtil.readLine(String.format("  subscription expires in years: [%d] ", subscriptionYears)).trim();
        subscriptionYears = str.length() == 0 ? subscriptionYears: Short.parseShort(str);
      } else if (type.equals(JdbcDriver.K.T.Permanent)) {
        System.out.println("\nMaintenance expiration:");
        str = ConsoleUtil.readLine(String.format("  maintenance expires in years: [%d] ", maintainYears)).trim();
        maintainYears = str.length() == 0 ? maintainYears: Short.parseShort(str);
      }

      System.out.println("\nBulk license:");
      str = ConsoleUtil.readLine(String.format("  number of installations: [%d] ", installNum)).trim();
      installNum = str.length() == 0 ? installNum: Short.parseShort(str);

      System.out.println("\nClient information:");
      str = ConsoleUtil.readLine(String.format("  Company name: [%s] ", company)).trim();
      company = str.length() == 0 ? company : str;
      str = ConsoleUtil.readLine(String.format("  Contact email: [%s] ", email)).trim();
      email = str.length() == 0 ? email : str;

      System.out.println("\nReview:");
      System.out.println(String.format("  type: %s",type));
      System.out.println(String.format("  sources: %s",sources));
      System.out.println(String.format("  consumers: %s",consumers));
      System.out.println(String.format("  version: %d.%d",majorVer,minorVer));
      if (! type.equals(JdbcDriver.K.T.Trial)) {
        System.out.println(String.format("  activation date: %s",df.format(activationDate)));
      }
      if (type.equals(JdbcDriver.K.T.Trial)) {
        System.out.println(String.format("  trial expires in days: %d",trialDays));
      } else if (type.equals(JdbcDriver.K.T.Subscription)) {
        System.out.println(String.format("  subscription expires in years: %d",subscriptionYears));
      } else if (type.equals(JdbcDriver.K.T.Permanent)) {
        System.out.println(String.format("  maintenance expires in years: %d",maintainYears));
      }
      System.out.println(String.format("  number of installations: %d",installNum));
      System.out.println(String.format("  company: %s",company));
      System.out.println(String.format("  email: %s",email));

      // Fresh builders on each pass, so messages from an earlier pass do not carry over.
      err = new StringBuilder();
      warn = new StringBuilder();

      if (sources.size()==0) {
        err.append("\nNo supported data sources selected.");
      }
      if (consumers.size()==0) {
        err.append("\nNo supported consumers selected.");
      }
      // An error is raised only when RalreRix and Power BI are the sole selections. Any other
      // mix that includes both just gets a warning.
      if (
        sources.size()==1 &&
        sources.get(0).equals(JdbcDriver.K.S.RalreRix) &&
        consumers.size()==1 &&
        consumers.get(0).equals(JdbcDriver.K.C.PowerBI)
      ) {
        err.append("\nRalreRix to Power BI connection is not supported.");
      } else if (
        sources.contains(JdbcDriver.K.S.RalreRix) &&
        consumers.contains(JdbcDriver.K.C.PowerBI)
      ) {
        warn.append("\nRalreRix to Power BI connection is not supported.");
      }
      // For Trial this compares the current time with DAY0.
      if (activationDate.before(JdbcDriver.K.DAY0)) {
        err.append(String.format("\nInvalid activation date %s.",df.format(activationDate)));
      }

      // Any error forces another pass without asking for confirmation; warnings alone still allow
      // confirming.
      if (err.length() > 0) {
        System.out.println("\nError:" + err.toString() + "\nPlease edit this license.\n");
        confirm = false;
      } else {
        if (warn.length() > 0) System.out.println("\nWarning:" + warn.toString());
        // Only y or Y confirms; any other answer reruns all prompts with the current values as
        // defaults.
        str = ConsoleUtil.readLine(String.format("\nAre these information correct? [y/n] ")).trim();
        confirm = str.equalsIgnoreCase("y");
        if (! confirm) {
          System.out.println("\n\n");
        }
      }
    } while (! confirm);

    // Generate K object representing the key

    JdbcDriver.K key = new JdbcDriver.K();

    key.kv(keyVer);
    key.t(type);

    for (JdbcDriver.K.S s: sources) {
      key.s(s, true);
    }
    for (JdbcDriver.K.C c: consumers) {
      key.c(c, true);
    }

    key.jv(majorVer);
    key.nv(minorVer);

    // The day count goes to x for Trial and Subscription and to m for Permanent; trial days are
    // added as calendar days and the other periods as calendar years.
    if (type.equals(JdbcDriver.K.T.Trial)) {
      key.x(getElapseDaysOfFuture(activationDate,Calendar.DATE,trialDays));
    } else if (type.equals(JdbcDriver.K.T.Subscription)) {
      key.x(getElapseDaysOfFuture(activationDate,Calendar.YEAR,subscriptionYears));
    } else if (type.equals(JdbcDriver.K.T.Permanent)) {
      key.m(getElapseDaysOfFuture(activationDate,Calendar.YEAR,maintainYears));
    }

    key.n(installNum);
    key.l(company);
    key.e(email);

    Path path = Paths.get("Norrirex.key");
    // Files.write creates the file or overwrites an existing one.
    Files.write(path, key._e().getBytes("UTF8"));

    System.out.println(String.format("\nKey file is saved at %s.",path.toAbsolutePath()));
  }

  /**
   * Adds num of the given Calendar unit to startDate and returns the whole days from DAY0 to that
   * moment. Example: a start 10 days after DAY0 with unit DATE and num 30 gives 40. A num of 0
   * returns 0, not the start date's day count.
   */
  private static short getElapseDaysOfFuture(Date startDate, int unit, short num) {
    if (num==0) {
      return 0;
    } else {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(startDate);
      calendar.add(unit, num);
      // TimeUnit.DAYS.convert drops partial days; the long result is narrowed to int and then to
      // short, so it must stay below 32768 to keep its value.
      return (short)(int)TimeUnit.DAYS.convert(calendar.getTimeInMillis() - JdbcDriver.K.DAY0.getTime(), TimeUnit.MILLISECONDS);
    }
  }
}
