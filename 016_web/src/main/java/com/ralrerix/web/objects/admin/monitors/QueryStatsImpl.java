/*
 * Holds the statistics of one query as read from XML through SAX. handleQueryStats copies the
 * attributes of the statistics element into fields and parses the start and finish times, then
 * creates a QueryStatsHandler for the nested elements. That handler appends an AccessedTableImpl
 * for each atbl element and a QueryPassImpl for each qp element, and hands each one the same
 * SAXSupport so it can read its own attributes. After parsing, the getters only return stored
 * values, and each of the two child lists stays null until its first element arrives.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.WebObjectsException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import org.xml.sax.SAXException;

class QueryStatsImpl implements QueryStats {
   private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.QueryStatsImpl";
   private Date startTime;
   private Date finishTime;
   private int sqlDuration;
   private int aeDuration;
   private int otherDuration;
   private int numRows;
   private int numCols;
   private int numTempTables;
   private int totalNumPasses;
   private int numSQLPasses;
   private int numAEPasses;
   private String errorMessage;
   private int dataSourceType;

   private OptionalInt sqlExecutionDuration = OptionalInt.empty();
   private int otherProcessingDuration;
   private Optional<List<String>> dbUserNames = Optional.empty();
   private Optional<List<String>> dbInstanceNames = Optional.empty();
   /**
    * Both lists are created lazily by QueryStatsHandler and stay null when no atbl or qp element
    * was parsed.
    */
   private List<AccessedTableImpl> accessedTables;
   private List<QueryPassImpl> queryPasses;

   public Date getStartTime() {
      return this.startTime;
   }

   public Date getFinishTime() {
      return this.finishTime;
   }

   public int getSqlDuration() {
      return this.sqlDuration;
   }

   public int getAEDuration() {
      return this.aeDuration;
   }

   public int getOtherDuration() {
      return this.otherDuration;
   }

   public int getNumRows() {
      return this.numRows;
   }

   public int getNumCols() {
      return this.numCols;
   }

   public int getNumTempTables() {
      return this.numTempTables;
   }

   public int getTotalNumPasses() {
      return this.totalNumPasses;
   }

   public int getNumSQLPasses() {
      return this.numSQLPasses;
   }

   public int getNumAEPasses() {
      return this.numAEPasses;
   }

   @Override
   public String getErrorMessage() {
      return errorMessage;
   }

   public int getDataSourceType() {
      return dataSourceType;
   }

   /**
    * Returns 0 rather than failing when no atbl element was seen and the list is still null.
    */
   public int getAccessedTablesCount() {
      return this.accessedTables != null ? this.accessedTables.size() : 0;
   }

   public OptionalInt getSqlExecutionDuration() {
      return sqlExecutionDuration;
   }

   public int getOtherProcessingDuration() {
      return otherProcessingDuration;
   }

   @Override
   public Optional<List<String>> getDbUserNames() {
      return dbUserNames;
   }

   @Override
   public Optional<List<String>> getDbInstanceNames() {
      return dbInstanceNames;
   }

   @Override
   public AccessedTable getAccesseTable(int tableIndex) {
      // Delegates to getAccessedTable, so both names share the same index check.
      return getAccessedTable(tableIndex);
   }

   @Override
   public AccessedTable getAccessedTable(int tableIndex) {
      // The list may still be null here when no atbl element was parsed, so validation is left to
      // MonitorUtils.checkListIndex before get is called.
      MonitorUtils.checkListIndex(tableIndex, accessedTables);
      return this.accessedTables.get(tableIndex);
   }

   @Override
   public QueryPass getQueryPass(int passIndex) {
      MonitorUtils.checkListIndex(passIndex, queryPasses);
      return this.queryPasses.get(passIndex);
   }

   private Optional<List<String>> splitToNameList(String names) {
      // commons-lang3 split treats the two tab characters as a set of separator characters, so a
      // run of tabs acts as one separator and empty tokens are dropped; for example "a\t\tb" and
      // "a\tb" both give [a, b].
      if (StringUtils.isEmpty(names))
         return Optional.empty();
      return Optional.of(Arrays.asList(org.apache.commons.lang3.StringUtils.split(names, "\t\t")));
   }

   void handleQueryStats(SAXSupport support, AttributesXt attrs) throws SAXException, WebObjectsException {
      // The counts, data source type and error message are read without a default argument, while
      // sqldur, aedur, odur and opt are read with a default of 0 and the name lists and times with
      // null.
      this.numRows = attrs.getIntValue("nrows");
      this.numCols = attrs.getIntValue("ncols");
      this.numTempTables = attrs.getIntValue("ntt");
      this.totalNumPasses = attrs.getIntValue("nptotal");
      this.numSQLPasses = attrs.getIntValue("nsqlp");
      this.numAEPasses = attrs.getIntValue("naep");
      this.dataSourceType = attrs.getIntValue("data_st");
      this.errorMessage = attrs.getStrValue("emsg");
      this.sqlDuration = attrs.getIntValue("sqldur", 0);
      this.aeDuration = attrs.getIntValue("aedur", 0);
      this.otherDuration = attrs.getIntValue("odur", 0);
      this.sqlExecutionDuration = attrs.getOptionalIntValue("sqlet");
      this.otherProcessingDuration = attrs.getIntValue("opt", 0);
      this.dbUserNames = splitToNameList(attrs.getStrValue("dbuid", null));
      this.dbInstanceNames = splitToNameList(attrs.getStrValue("dbinsn", null));
      // A ParseException from either time is wrapped in a SAXSupportException, logged at SEVERE
      // and rethrown; every field assigned above keeps its new value, and startTime stays set if
      // only the finish time fails.
      try {
         this.startTime = MonitorUtils.parseDateTime(attrs.getStrValue("stt", null));
         this.finishTime = MonitorUtils.parseDateTime(attrs.getStrValue("ft", null));
      } catch (ParseException e) {
         SAXSupportException exception = new SAXSupportException(e);
         Log.logger.logp(Level.SEVERE,"com.ralrerix.web.objects.admin.monitors.QueryStatsImpl","readCacheAttributes","EXCEPTION", exception);
         throw exception;
      }
      // Created only after the attributes and dates succeed, so a date failure never reaches the
      // child elements; the instance is not stored here and works through the SAXSupport given to
      // its superclass.
      new QueryStatsHandler(support);
   }

   private class QueryStatsHandler extends AbstractHandler {
      QueryStatsHandler(SAXSupport support) {
         super(support);
      }

      protected void doStartElement(String uri, String localName, String name, AttributesXt attrs) throws SAXException, WebObjectsException {
         // Elements other than atbl and qp are ignored. Each new child object is added to its list
         // before it parses its attributes, so the list keeps document order and still holds the
         // object if that parsing throws.
         if ("atbl".equals(localName)) {
            if (QueryStatsImpl.this.accessedTables == null) {
               QueryStatsImpl.this.accessedTables = new ArrayList();
            }

            AccessedTableImpl accessedTable = new AccessedTableImpl();
            QueryStatsImpl.this.accessedTables.add(accessedTable);
            accessedTable.handleAccessedTable(this.parser, attrs);
         } else if ("qp".equals(localName)) {
            if (QueryStatsImpl.this.queryPasses == null) {
               QueryStatsImpl.this.queryPasses = new ArrayList();
            }

            QueryPassImpl queryPass = new QueryPassImpl();
            QueryStatsImpl.this.queryPasses.add(queryPass);
            queryPass.handleQueryPass(this.parser, attrs);
         }

      }

      protected void doEndElement(String uri, String localName, String name) {
      }
   }
}
