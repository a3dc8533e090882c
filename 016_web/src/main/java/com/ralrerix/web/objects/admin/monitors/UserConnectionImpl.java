/*
 * Stores one user connection read from the attributes of a single XML element and exposes the
 * values through the UserConnection getters. handleUserConnectionInfo fills every field in one
 * pass, with the plain string and int attributes first and the four times afterwards, so it must
 * run before any getter returns meaningful data. Each getter logs the value it returns at FINE
 * level, guarded by isLoggable so that the String.valueOf conversion of the int fields only
 * happens when FINE logging is on.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.text.ParseException;
import java.util.Date;

import org.xml.sax.SAXException;

class UserConnectionImpl implements UserConnection {
   private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.UserConnectionImpl";
   private String userName;
   private String projectName;
   private int openJobs;
   private int clientType;
   private Date connectionTime;
   /**
    * Null when the fjt attribute is missing or empty, because handleUserConnectionInfo parses it
    * only when non-empty; lastJobTime follows the same rule with ljt.
    */
   private Date firstJobTime;
   private Date lastJobTime;
   /**
    * Parsed by parseISO8610DateTime, a different parser from the parseDateTime used for the other
    * three times.
    */
   private Date lastActionTime;
   private int duration;
   private int projectID;
   private String projectDSSID;
   private String sessionID;
   private String clientID;
   private int clientPort;
   private String serverName;
   private String userLoginName;

   /**
    * Returns "" rather than null when un was absent, because of the default passed in
    * handleUserConnectionInfo.
    */
   public String getUserName() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionImpl", "getUserName", "Property value", this.userName);
      }

      return this.userName;
   }

   @Override
   public String getUserLoginName() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionImpl", "getUserLoginName", "Property value", this.userLoginName);
      }

      return this.userLoginName;
   }

   /**
    * Returns whatever getStrValue gave for pn, which is read with no default argument, unlike un.
    */
   public String getProjectName() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(
            Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionImpl", "getProjectName", "Property value", this.projectName
         );
      }

      return this.projectName;
   }

   public int getOpenJobs() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(
            Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionImpl", "getOpenJobs", "Property value", String.valueOf(this.openJobs)
         );
      }

      return this.openJobs;
   }

   public int getClientType() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(
            Level.FINE,
            "com.ralrerix.web.objects.admin.monitors.UserConnectionImpl",
            "getClientType",
            "Property value",
            String.valueOf(this.clientType)
         );
      }

      return this.clientType;
   }

   public Date getConnectionTime() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(
            Level.FINE,
            "com.ralrerix.web.objects.admin.monitors.UserConnectionImpl",
            "getConnectionTime",
            "Property value",
            this.connectionTime
         );
      }

      return this.connectionTime;
   }

   public Date getFirstJobTime() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(
            Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionImpl", "getFirstJobTime", "Property value", this.firstJobTime
         );
      }

      return this.firstJobTime;
   }

   public Date getLastJobTime() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(
            Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionImpl", "getLastJobTime", "Property value", this.lastJobTime
         );
      }

      return this.lastJobTime;
   }

   public Date getLastActionTime() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionImpl", "getLastActionTime", "Property value", this.lastActionTime);
      }

      return this.lastActionTime;
   }

   public int getDuration() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(
            Level.FINE,
            "com.ralrerix.web.objects.admin.monitors.UserConnectionImpl",
            "getDuration",
            "Property value",
            String.valueOf(this.duration)
         );
      }

      return this.duration;
   }

   public int getProjectID() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(
            Level.FINE,
            "com.ralrerix.web.objects.admin.monitors.UserConnectionImpl",
            "getProjectID",
            "Property value",
            String.valueOf(this.projectID)
         );
      }

      return this.projectID;
   }

   public String getProjectDSSID() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(
            Level.FINE,
            "com.ralrerix.web.objects.admin.monitors.UserConnectionImpl",
            "getProjectDSSID",
            "Property value",
            this.projectDSSID
         );
      }

      return this.projectDSSID;
   }

   public String getSessionID() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(
            Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionImpl", "getSessionID", "Property value", this.sessionID
         );
      }

      return this.sessionID;
   }

   public String getClientID() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(
            Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionImpl", "getClientID", "Property value", this.clientID
         );
      }

      return this.clientID;
   }

   public int getClientPort() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(
            Level.FINE,
            "com.ralrerix.web.objects.admin.monitors.UserConnectionImpl",
            "getClientPort",
            "Property value",
            String.valueOf(this.clientPort)
         );
      }

      return this.clientPort;
   }

   public String getServerName() {
      if (Log.logger.isLoggable(Level.FINE)) {
         Log.logger.logp(
            Level.FINE, "com.ralrerix.web.objects.admin.monitors.UserConnectionImpl", "getServerName", "Property value", this.serverName
         );
      }

      return this.serverName;
   }

   void handleUserConnectionInfo(SAXSupport support, AttributesXt attrs) throws SAXException {
      // un, pgd and uln are read with a default of "", pot with a default of 0, and pn, ojs, src,
      // dur, pid, sid, mach and server_name without a default argument.
      this.userName = attrs.getStrValue("un", "");
      this.projectName = attrs.getStrValue("pn");
      this.openJobs = attrs.getIntValue("ojs");
      this.clientType = attrs.getIntValue("src");
      this.duration = attrs.getIntValue("dur");
      this.projectID = attrs.getIntValue("pid");
      this.projectDSSID = attrs.getStrValue("pgd", "");
      this.sessionID = attrs.getStrValue("sid");
      this.clientID = attrs.getStrValue("mach");
      this.clientPort = attrs.getIntValue("pot", 0);
      this.serverName = attrs.getStrValue("server_name");
      this.userLoginName = attrs.getStrValue("uln", "");
      // fjt and ljt default to "" so the length checks below can tell whether a time is present;
      // for example an element without fjt leaves firstJobTime null instead of parsing an empty
      // string.
      String fjt = attrs.getStrValue("fjt", "");
      String ljt = attrs.getStrValue("ljt", "");

      try {
         // cont is parsed first and without a default; if it fails, the job and action times are
         // not assigned, while every field set above keeps its value.
         this.connectionTime = MonitorUtils.parseDateTime(attrs.getStrValue("cont"));
         if (fjt.length() > 0) {
            this.firstJobTime = MonitorUtils.parseDateTime(fjt);
         }

         if (ljt.length() > 0) {
            this.lastJobTime = MonitorUtils.parseDateTime(ljt);
         }

         // lat falls back to "", which is passed to the parser as is, without the length check the
         // job times get.
         this.lastActionTime = MonitorUtils.parseISO8610DateTime(attrs.getStrValue("lat", ""));
      } catch (ParseException e) {
         // The ParseException is wrapped so it can leave through the SAXException clause; it is
         // logged at SEVERE and then rethrown.
         SAXSupportException exception = new SAXSupportException(e);
         Log.logger.logp(
            Level.SEVERE,
            "com.ralrerix.web.objects.admin.monitors.UserConnectionImpl",
            "handleUserConnectionInfo",
            "EXCEPTION",
            exception
         );
         throw exception;
      }
   }
}
