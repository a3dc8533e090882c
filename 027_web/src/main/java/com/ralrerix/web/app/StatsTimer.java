/*
 * Collects per-request timing from paired method enter and exit LogRecords, grouped by StatsLevel,
 * and turns them into a summary of web server, API, polling and transmission time. An enter record
 * opens a MethodCall in the group for its level, and an exit record closes the newest matching
 * call in that group. computeElapsedTimes folds all groups into one DataImpl, caches it and
 * discards the raw calls, so it belongs after the request's exits are recorded. The cached
 * DataImpl then feeds print, which writes HTML table rows or tab-separated text, and
 * saveStatsToHeaders, which sets chosen response headers; clear resets everything for reuse.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.LogRecord;
import com.ralrerix.web.platform.ContainerServices;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StatsTimer {
   private static final String CLASS_NAME = StatsTimer.class.getName();
   /**
    * Plain flag set by startRequest and reset by endRequest; nothing in this class reads it except
    * isInRequest.
    */
   private boolean inRequest = false;
   /**
    * One group per StatsLevel, created lazily on first enter or move; an EnumMap keeps lookups by
    * enum constant cheap and ordered.
    */
   private Map<StatsLevel, StatsTimer.MethodCallGroup> methodCallGroupMap;
   /**
    * Cached result of computeElapsedTimes; null means not yet computed, and while it is non-null
    * later computations return it unchanged.
    */
   private StatsTimer.DataImpl timeData;
   /**
    * Custom name/value pairs, created on first getCustom and handed over to the DataImpl when
    * times are computed.
    */
   private Map<String, String> custom;

   StatsTimer() {
      this.methodCallGroupMap = new EnumMap(StatsLevel.class);
   }

   /**
    * Static so it can print any DataImpl, not just this instance's; outputType 1 writes HTML table
    * rows, and every other value writes tab-separated lines ending with StringUtils.NEWLINE.
    */
   static void print(Writer writer, int outputType, StatsTimer.DataImpl timeData) {
      try {
         try {
            // Session comments, when present, are written first and as given, before any timing
            // line.
            String comments = ThreadSessionMap.getSessionObjects().comments;
            switch(outputType) {
            case 1:
               if (StringUtils.isNotEmpty(comments)) {
                  writer.write("<TR><TD>");
                  writer.write(comments);
                  writer.write("</TD></TR>");
               }

               writer.write("<TR><TD>");
               writer.write("Total Web Server + IServer processing time : " + timeData.totalTime + " milliseconds");
               writer.write("</TD></TR>");
               writer.write("<TR><TD>");
               writer.write("Web server processing time : " + timeData.totalAppTime + " milliseconds (" + Math.round(timeData.percentAppTime) + "%)");
               writer.write("</TD></TR>");
               writer.write("<TR><TD>");
               writer.write("Transmission Time : " + timeData.totalAccTime + " milliseconds");
               writer.write("</TD></TR>");
               writer.write("<TR><TD>");
               writer.write("IServer processing Time : " + timeData.totalIServerTime + " milliseconds (" + Math.round(timeData.percentIServerTime) + "%)");
               writer.write("</TD></TR>");
               writer.write("<TR><TD>&nbsp;&nbsp;&nbsp;");
               writer.write("IServer API time : " + timeData.totalWebAPITime + " milliseconds (" + Math.round(timeData.percentWebAPITime) + "%)");
               writer.write("</TD></TR>");
               writer.write("<TR><TD>&nbsp;&nbsp;&nbsp;");
               writer.write("IServer polling time : " + timeData.totalPollingTime + " milliseconds (" + Math.round(timeData.percentPollingTime) + "%)");
               writer.write("</TD></TR>");
               writer.write("<TR><TD>");
               writer.write("Number of Web API polling calls : " + timeData.numPollingCalls);
               writer.write("</TD></TR>");
               writer.write("<TR><TD>");
               writer.write("Number of Web API calls : " + timeData.numWebAPICalls);
               writer.write("</TD></TR>");
               writer.write("<TR><TD>");
               writer.write("Bytes sent/received : " + timeData.bytesSent + " " + timeData.bytesReceived);
               writer.write("</TD></TR>");
               writer.write("<TR><TD>");
               writer.write("Start Time (millis) : " + timeData.appStartMillis);
               writer.write("</TD></TR>");
               writer.write("<TR><TD>");
               writer.write("End Time (millis) : " + timeData.appEndMillis);
               writer.write("</TD></TR>");
               // Custom pairs follow the fixed rows, one row each, in the iteration order of the
               // stored map.
               if (timeData.hasCustom()) {
                  Map<String, String> customMap = timeData.getCustom();
                  Iterator iterator = customMap.entrySet().iterator();

                  while(iterator.hasNext()) {
                     Entry<String, String> customEntry = (Entry)iterator.next();
                     writer.write("<TR><TD>");
                     writer.write((String)customEntry.getKey() + " : " + (String)customEntry.getValue());
                     writer.write("</TD></TR>");
                  }
               }
               break;
            // The text form separates label and value with tabs so lines can be split easily; for
            // example a 30.4% API share prints as "IServer API time (milliseconds, %) :", a tab,
            // the milliseconds, a tab, then 30.
            default:
               if (StringUtils.isNotEmpty(comments)) {
                  writer.write(comments + StringUtils.NEWLINE);
               }

               writer.write("Total Web Server + IServer processing time (milliseconds) :\t" + timeData.totalTime + StringUtils.NEWLINE);
               writer.write("Web server processing time (milliseconds, %) :\t" + timeData.totalAppTime + "\t" + Math.round(timeData.percentAppTime) + StringUtils.NEWLINE);
               writer.write("Transmission Time (milliseconds) :\t" + timeData.totalAccTime + StringUtils.NEWLINE);
               writer.write("IServer processing time (milliseconds, %) :\t" + timeData.totalIServerTime + "\t" + Math.round(timeData.percentIServerTime) + StringUtils.NEWLINE);
               writer.write("IServer API time (milliseconds, %) :\t" + timeData.totalWebAPITime + "\t" + Math.round(timeData.percentWebAPITime) + StringUtils.NEWLINE);
               writer.write("IServer polling time (milliseconds, %) :\t" + timeData.totalPollingTime + "\t" + Math.round(timeData.percentPollingTime) + StringUtils.NEWLINE);
               writer.write("Number of Web API polling calls :\t" + timeData.numPollingCalls + StringUtils.NEWLINE);
               writer.write("Number of Web API calls :\t" + timeData.numWebAPICalls + StringUtils.NEWLINE);
               writer.write("Bytes sent/received :\t" + timeData.bytesSent + "\t" + timeData.bytesReceived + StringUtils.NEWLINE);
               writer.write("Start Time (millis) : \t" + timeData.appStartMillis + StringUtils.NEWLINE);
               writer.write("End Time (millis) : \t" + timeData.appEndMillis + StringUtils.NEWLINE);
               writer.write(StringUtils.NEWLINE);
               if (timeData.hasCustom()) {
                  Map<String, String> customMap = timeData.getCustom();
                  Iterator iterator = customMap.entrySet().iterator();

                  while(iterator.hasNext()) {
                     Entry<String, String> customEntry = (Entry)iterator.next();
                     writer.write((String)customEntry.getKey() + " : " + (String)customEntry.getValue());
                     writer.write(StringUtils.NEWLINE);
                  }
               }
            }
         } catch (IOException e) {
            // A write failure stops the remaining output and is logged at WARNING rather than
            // thrown, so callers never see the IOException.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "print", e.getMessage(), e);
         }

      } finally {
         // Flush runs in finally so whatever was already written is pushed out even after a failed
         // write.
         try {
            writer.flush();
         } catch (IOException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "print", e.getMessage(), e);
         }

      }
   }

   /**
    * Computes (or reuses) the summary, then sets one header per set bit; for example
    * headersToWrite 5 (bits 1 and 4) sets only the IServer time and total call count headers, and
    * 127 sets all seven.
    */
   void saveStatsToHeaders(int headersToWrite, ContainerServices cs) {
      this.computeElapsedTimes();
      // Bits are tested with > 0, which works because each mask is a small positive power of two.
      if ((headersToWrite & 1) > 0) {
         cs.setHeaderValue("X-MSTRStat-IServer", Long.toString(this.timeData.totalIServerTime));
      }

      if ((headersToWrite & 2) > 0) {
         cs.setHeaderValue("X-MSTRStat-Web", Long.toString(this.timeData.totalAppTime));
      }

      if ((headersToWrite & 64) > 0) {
         cs.setHeaderValue("X-MSTRStat-Trans", Long.toString(this.timeData.totalAccTime));
      }

      if ((headersToWrite & 4) > 0) {
         cs.setHeaderValue("X-MSTRStat-TotCalls", Long.toString((long)this.timeData.numWebAPICalls));
      }

      if ((headersToWrite & 8) > 0) {
         cs.setHeaderValue("X-MSTRStat-PollCalls", Long.toString((long)this.timeData.numPollingCalls));
      }

      if ((headersToWrite & 16) > 0) {
         cs.setHeaderValue("X-MSTRStat-BytesSent", Long.toString(this.timeData.bytesSent));
      }

      if ((headersToWrite & 32) > 0) {
         cs.setHeaderValue("X-MSTRStat-BytesRecv", Long.toString(this.timeData.bytesReceived));
      }

   }

   /**
    * Drops raw calls and the custom map but keeps timeData, so a computed summary survives after
    * its inputs are released.
    */
   private void clearCollected() {
      this.methodCallGroupMap.clear();
      this.custom = null;
   }

   /**
    * Full reset: after this the next computeElapsedTimes rebuilds from whatever calls are
    * collected from then on.
    */
   void clear() {
      this.clearCollected();
      this.timeData = null;
   }

   void startRequest() {
      this.inRequest = true;
   }

   void endRequest() {
      this.inRequest = false;
   }

   boolean isInRequest() {
      return this.inRequest;
   }

   /**
    * Entering always succeeds, creating the level's group if needed; the returned MethodCall lets
    * a caller later move it with moveMethodCall.
    */
   StatsTimer.MethodCall processMethodEnter(StatsLevel statsLevel, LogRecord methodEnterRecord) {
      StatsTimer.MethodCallGroup methodCallGroup = this.getMethodCallGroup(statsLevel, true);
      return methodCallGroup.processMethodEntry(methodEnterRecord);
   }

   /**
    * Returns null when no enter was ever seen for this level, without logging; a missing match
    * inside an existing group is logged by the group instead.
    */
   StatsTimer.MethodCall processMethodExit(StatsLevel statsLevel, LogRecord methodExitRecord) {
      if (!this.methodCallGroupMap.containsKey(statsLevel)) {
         return null;
      } else {
         StatsTimer.MethodCallGroup methodCallGroup = (StatsTimer.MethodCallGroup)this.methodCallGroupMap.get(statsLevel);
         return methodCallGroup.processMethodExit(methodExitRecord);
      }
   }

   /**
    * With create false this can return null, so callers passing false must check the result.
    */
   StatsTimer.MethodCallGroup getMethodCallGroup(StatsLevel statsLevel, boolean create) {
      StatsTimer.MethodCallGroup methodCallGroup = null;
      if (this.methodCallGroupMap.containsKey(statsLevel)) {
         methodCallGroup = (StatsTimer.MethodCallGroup)this.methodCallGroupMap.get(statsLevel);
      } else if (create) {
         methodCallGroup = new StatsTimer.MethodCallGroup();
         this.methodCallGroupMap.put(statsLevel, methodCallGroup);
      }

      return methodCallGroup;
   }

   /**
    * Builds the summary at most once per clear; every later call returns the same object even if
    * more calls were recorded in between.
    */
   StatsTimer.DataImpl computeElapsedTimes() {
      if (this.timeData == null) {
         this.timeData = new StatsTimer.DataImpl();
         // APP_LEVEL gives the overall request span; start and end come from the first and last
         // calls in its list, so its order of entry matters.
         StatsTimer.MethodCallGroup methodCallGroup = (StatsTimer.MethodCallGroup)this.methodCallGroupMap.get(StatsLevel.APP_LEVEL);
         if (methodCallGroup != null) {
            this.timeData.totalTime = methodCallGroup.sumOfElapsedTimes();
            this.timeData.appStartMillis = methodCallGroup.getStartMillis();
            this.timeData.appEndMillis = methodCallGroup.getEndMillis();
         }

         methodCallGroup = (StatsTimer.MethodCallGroup)this.methodCallGroupMap.get(StatsLevel.API_LEVEL);
         if (methodCallGroup != null) {
            this.timeData.totalWebAPITime = methodCallGroup.sumOfElapsedTimes();
         }

         // The three polling levels and SLEEP_LEVEL all add into totalPollingTime; only the three
         // polling levels add to numPollingCalls, so sleeps count as time but not as calls.
         methodCallGroup = (StatsTimer.MethodCallGroup)this.methodCallGroupMap.get(StatsLevel.REPORT_API_POLLING_LEVEL);
         if (methodCallGroup != null) {
            StatsTimer.DataImpl timeData = this.timeData;
            timeData.totalPollingTime += methodCallGroup.sumOfElapsedTimes();
            timeData = this.timeData;
            timeData.numPollingCalls += methodCallGroup.numberOfCalls();
         }

         methodCallGroup = (StatsTimer.MethodCallGroup)this.methodCallGroupMap.get(StatsLevel.DOCUMENT_API_POLLING_LEVEL);
         if (methodCallGroup != null) {
            StatsTimer.DataImpl timeData = this.timeData;
            timeData.totalPollingTime += methodCallGroup.sumOfElapsedTimes();
            timeData = this.timeData;
            timeData.numPollingCalls += methodCallGroup.numberOfCalls();
         }

         methodCallGroup = (StatsTimer.MethodCallGroup)this.methodCallGroupMap.get(StatsLevel.SEARCH_API_POLLING_LEVEL);
         if (methodCallGroup != null) {
            StatsTimer.DataImpl timeData = this.timeData;
            timeData.totalPollingTime += methodCallGroup.sumOfElapsedTimes();
            timeData = this.timeData;
            timeData.numPollingCalls += methodCallGroup.numberOfCalls();
         }

         // Each CMD_SEND_RECV call counts as one Web API call, and its message carries the byte
         // counts parsed by getByteInfo.
         methodCallGroup = (StatsTimer.MethodCallGroup)this.methodCallGroupMap.get(StatsLevel.CMD_SEND_RECV_LEVEL);
         if (methodCallGroup != null) {
            this.timeData.setByteInfo(methodCallGroup.getByteInfo());
            this.timeData.numWebAPICalls = methodCallGroup.numberOfCalls();
         }

         methodCallGroup = (StatsTimer.MethodCallGroup)this.methodCallGroupMap.get(StatsLevel.SLEEP_LEVEL);
         long sleepTime = 0L;
         if (methodCallGroup != null) {
            sleepTime = methodCallGroup.sumOfElapsedTimes();
         }

         StatsTimer.DataImpl timeData = this.timeData;
         timeData.totalPollingTime += sleepTime;
         // Client communication time is kept apart as transmission time and is not part of
         // totalTime or IServer time.
         methodCallGroup = (StatsTimer.MethodCallGroup)this.methodCallGroupMap.get(StatsLevel.APP_CLIENT_COMMUNICATION_LEVEL);
         if (methodCallGroup != null) {
            timeData = this.timeData;
            timeData.totalAccTime += methodCallGroup.sumOfElapsedTimes();
         }

         // IServer time is API plus polling; for example API 300 and polling 200 give 500.
         this.timeData.totalIServerTime = this.timeData.totalWebAPITime + this.timeData.totalPollingTime;
         // If the parts exceed the measured total, the total is raised to match; for example total
         // 400 with IServer 500 becomes 500, leaving web server time 0 instead of negative.
         if (this.timeData.totalIServerTime > this.timeData.totalTime) {
            this.timeData.totalTime = this.timeData.totalWebAPITime + this.timeData.totalPollingTime;
         }

         // Web server time is what remains: total 1000 minus IServer 500 gives 500.
         this.timeData.totalAppTime = this.timeData.totalTime - this.timeData.totalIServerTime;
         // The 1.0D factors and double casts force floating-point division; with total 1000 and
         // API 300 this gives 30.0. When totalTime is 0 every ratio is 0/0, which is NaN, and
         // Math.round of NaN prints as 0.
         this.timeData.percentWebAPITime = (double)this.timeData.totalWebAPITime * 1.0D / ((double)this.timeData.totalTime * 1.0D) * 100.0D;
         this.timeData.percentPollingTime = (double)this.timeData.totalPollingTime * 1.0D / ((double)this.timeData.totalTime * 1.0D) * 100.0D;
         this.timeData.percentAppTime = (double)this.timeData.totalAppTime * 1.0D / ((double)this.timeData.totalTime * 1.0D) * 100.0D;
         // The IServer percentage is the sum of the two rounded parts, so the printed figures add
         // up; 30.4 and 20.4 give 50 rather than the 51 from rounding 50.8.
         this.timeData.percentIServerTime = (double)(Math.round(this.timeData.percentWebAPITime) + Math.round(this.timeData.percentPollingTime));
         // The custom map itself is passed on, and clearCollected below then drops this instance's
         // reference, so the DataImpl alone holds it from here.
         if (this.hasCustom()) {
            this.timeData.setCustom(this.getCustom());
         }

         // Raw calls are discarded once summarized; later enter and exit records start new groups
         // but do not change the cached result until clear.
         this.clearCollected();
         return this.timeData;
      } else {
         return this.timeData;
      }
   }

   /**
    * Used to reclassify a call after it was entered, for example moving it to a polling level; the
    * move happens only if the call is found in the source group, otherwise a WARNING is logged and
    * nothing changes.
    */
   void moveMethodCall(StatsTimer.MethodCall methodCall, StatsLevel fromStatsLevel, StatsLevel toStatsLevel) {
      if (!this.methodCallGroupMap.containsKey(fromStatsLevel)) {
         Log.logger.logp(Level.WARNING, CLASS_NAME, "moveMethodCall", "Unable to find the Method Call Group for StatsLevel: " + fromStatsLevel);
      } else {
         StatsTimer.MethodCallGroup fromGroup = (StatsTimer.MethodCallGroup)this.methodCallGroupMap.get(fromStatsLevel);
         // removeCall compares by equals, which MethodCallImpl leaves as identity, so it must be
         // the very object returned at entry.
         if (!fromGroup.removeCall(methodCall)) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "moveMethodCall", "Unable to remove the Method Call Group for StatsLevel: " + fromStatsLevel);
         } else {
            StatsTimer.MethodCallGroup toGroup = this.getMethodCallGroup(toStatsLevel, true);
            toGroup.addMethodCall(methodCall);
         }

      }
   }

   /**
    * True only for a non-empty map, so calling getCustom alone, which creates an empty map, does
    * not make the summary carry custom data.
    */
   boolean hasCustom() {
      return this.custom != null && !this.custom.isEmpty();
   }

   /**
    * Creates the map on demand; callers add pairs directly to the returned map.
    */
   Map<String, String> getCustom() {
      if (this.custom == null) {
         this.custom = new HashMap();
      }

      return this.custom;
   }

   /**
    * Ordered list of calls for one StatsLevel, kept in entry order; summaries are computed from
    * the list on demand.
    */
   static class MethodCallGroup {
      /**
       * Byte-count messages must match this whole pattern, for example "bytes_sent=120,
       * bytes_recv=4096".
       */
      private static final Pattern bytesTransPattern = Pattern.compile("bytes_sent=(\\d+), bytes_recv=(\\d+)");
      private static final String CLASS_NAME = StatsTimer.MethodCallGroup.class.getName();
      private List<StatsTimer.MethodCall> methodCallList = new ArrayList();

      /**
       * Uses matches, not find, so extra text before or after the counts makes it false.
       */
      static boolean matchesBytesTransmittedPattern(String msg) {
         Matcher matcher = bytesTransPattern.matcher(msg);
         return matcher.matches();
      }

      void addMethodCall(StatsTimer.MethodCall methodCall) {
         this.methodCallList.add(methodCall);
      }

      boolean removeCall(StatsTimer.MethodCall methodCall) {
         return this.methodCallList.remove(methodCall);
      }

      /**
       * Each enter record yields a fresh call appended at the end, so nested or repeated calls of
       * one method are all kept.
       */
      StatsTimer.MethodCall processMethodEntry(LogRecord logRecord) {
         StatsTimer.MethodCall methodCall = new StatsTimer.MethodCallImpl();
         methodCall.onEnter(logRecord);
         this.methodCallList.add(methodCall);
         return methodCall;
      }

      /**
       * Searches from the newest call backwards and closes the first one with the same class and
       * method name, so in nested calls of one method the innermost entry is paired with the first
       * exit.
       */
      StatsTimer.MethodCall processMethodExit(LogRecord logRecord) {
         for(int i = this.methodCallList.size() - 1; i >= 0; --i) {
            StatsTimer.MethodCall methodCall = (StatsTimer.MethodCall)this.methodCallList.get(i);
            if (methodCall.isMatchingExitRecord(logRecord)) {
               methodCall.onExit(logRecord);
               return methodCall;
            }
         }

         // Unmatched exits are logged at SEVERE and reported as null; a null record skips the log.
         if (Log.logger.isLoggable(Level.SEVERE) && logRecord != null) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "processMethodExit", "Unable to find a matching enter record for: " + logRecord.getSourceClassName() + "#" + logRecord.getSourceMethodName());
         }

         return null;
      }

      int numberOfCalls() {
         return this.methodCallList.size();
      }

      /**
       * Adds endTime minus startTime for each call; a call never exited keeps endTime 0 and adds a
       * negative amount.
       */
      long sumOfElapsedTimes() {
         long totalTime = 0L;

         StatsTimer.MethodCall methodCall;
         for(Iterator iterator = this.methodCallList.iterator(); iterator.hasNext(); totalTime += methodCall.getElapsedTime()) {
            methodCall = (StatsTimer.MethodCall)iterator.next();
         }

         return totalTime;
      }

      /**
       * Returns a two-element array of summed sent and received bytes; for messages
       * "bytes_sent=100, bytes_recv=50" and "bytes_sent=20, bytes_recv=5" it gives {120, 55}.
       * Messages that do not match add nothing and are logged at SEVERE.
       */
      long[] getByteInfo() {
         long totalBytesSent = 0L;
         long totalBytesReceived = 0L;

         for(StatsTimer.MethodCall methodCall : this.methodCallList) {
            String msg = methodCall.getMessage();
            Matcher matcher = bytesTransPattern.matcher(msg);
            if (matcher.matches()) {
               totalBytesSent += Long.parseLong(matcher.group(1));
               totalBytesReceived += Long.parseLong(matcher.group(2));
            } else if (Log.logger.isLoggable(Level.SEVERE)) {
               Log.logger.logp(Level.SEVERE, CLASS_NAME, "getByteInfo", "LogRecord message '" + msg + "' does not match pattern: " + bytesTransPattern.toString());
            }
         }

         return new long[]{totalBytesSent, totalBytesReceived};
      }

      /**
       * Start of the first call in list order; requires at least one call.
       */
      long getStartMillis() {
         return ((StatsTimer.MethodCall)this.methodCallList.get(0)).getStartMillis();
      }

      /**
       * End of the last call in list order, which is the last entered, not necessarily the last to
       * exit.
       */
      long getEndMillis() {
         return ((StatsTimer.MethodCall)this.methodCallList.get(this.methodCallList.size() - 1)).getEndMillis();
      }
   }

   /**
    * Read-only summary of one request exposed through StatsHandlerSupport.Data; fields are filled
    * directly by computeElapsedTimes in the enclosing class.
    */
   static class DataImpl implements StatsHandlerSupport.Data {
      long totalTime = 0L;
      long totalWebAPITime = 0L;
      long totalPollingTime = 0L;
      long totalAppTime = 0L;
      long totalIServerTime = 0L;
      long totalAccTime = 0L;
      int numWebAPICalls = 0;
      int numPollingCalls = 0;
      /**
       * Byte totals are set only through setByteInfo and stay 0 when no send/receive calls were
       * recorded.
       */
      long bytesSent;
      long bytesReceived;
      double percentWebAPITime;
      double percentPollingTime;
      double percentAppTime;
      double percentIServerTime;
      long appStartMillis;
      long appEndMillis;
      /**
       * Null unless computeElapsedTimes found custom pairs; getCustom returns this value as is, so
       * callers should test hasCustom first.
       */
      private Map<String, String> custom;

      public long getTotalTime() {
         return this.totalTime;
      }

      public long getIServerTime() {
         return this.totalIServerTime;
      }

      public long getIServerWebAPITime() {
         return this.totalWebAPITime;
      }

      public long getIServerPollingTime() {
         return this.totalPollingTime;
      }

      public long getWebServerTime() {
         return this.totalAppTime;
      }

      public long getTransmissionTime() {
         return this.totalAccTime;
      }

      public int getPollingCalls() {
         return this.numPollingCalls;
      }

      public int getWebAPICalls() {
         return this.numWebAPICalls;
      }

      public long getBytesReceived() {
         return this.bytesReceived;
      }

      public long getBytesSent() {
         return this.bytesSent;
      }

      public boolean hasCustom() {
         return this.custom != null && !this.custom.isEmpty();
      }

      public Map<String, String> getCustom() {
         return this.custom;
      }

      void setCustom(Map<String, String> custom) {
         this.custom = custom;
      }

      /**
       * Ignores arrays of any other length, leaving both byte counts unchanged.
       */
      void setByteInfo(long[] info) {
         if (info.length == 2) {
            this.bytesSent = info[0];
            this.bytesReceived = info[1];
         }

      }
   }

   /**
    * Captures class, method, message and start time from the enter record; the exit record
    * supplies only the end time.
    */
   private static class MethodCallImpl implements StatsTimer.MethodCall {
      String className;
      String methodName;
      String message;
      long startTime;
      long endTime;

      public void onEnter(LogRecord logRecord) {
         this.className = logRecord.getSourceClassName();
         this.methodName = logRecord.getSourceMethodName();
         this.startTime = logRecord.getMillis();
         this.message = logRecord.getMessage();
      }

      public void onExit(LogRecord logRecord) {
         this.endTime = logRecord.getMillis();
      }

      /**
       * Both times are LogRecord millis, so the result is wall-clock milliseconds between the two
       * records.
       */
      public long getElapsedTime() {
         return this.endTime - this.startTime;
      }

      /**
       * Matching uses only source class and method names; message and time play no part, and
       * whether the call was already exited is not checked.
       */
      public boolean isMatchingExitRecord(LogRecord logRecord) {
         return this.className.equals(logRecord.getSourceClassName()) && this.methodName.equals(logRecord.getSourceMethodName());
      }

      public String getMessage() {
         return this.message;
      }

      public long getStartMillis() {
         return this.startTime;
      }

      public long getEndMillis() {
         return this.endTime;
      }
   }

   /**
    * One timed call as seen by MethodCallGroup: opened with onEnter, closed with onExit once
    * isMatchingExitRecord accepts the exit record.
    */
   interface MethodCall {
      void onEnter(LogRecord logRecord);

      void onExit(LogRecord logRecord);

      boolean isMatchingExitRecord(LogRecord logRecord);

      long getElapsedTime();

      String getMessage();

      long getStartMillis();

      long getEndMillis();
   }
}
