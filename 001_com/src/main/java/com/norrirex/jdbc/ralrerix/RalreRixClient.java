package com.norrirex.jdbc.ralrerix;

import com.ralrerix.utils.xml.builders.WebReportPlainTextLayoutBuilder;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebConstantPrompt;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsPrompt;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebObjectsPrompt;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPrompts;
import com.ralrerix.web.objects.WebReportExecutionSettings;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportManipulation;
import com.ralrerix.web.objects.WebReportMessage;
import com.ralrerix.web.objects.WebReportPlainTextExportSettings;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.PreferenceLevel;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.norrirex.jdbc.CsvResultSet;
import com.norrirex.jdbc.IExecutor;
import com.norrirex.jdbc.IReportExecutor;
import com.norrirex.jdbc.JdbcDataType;
import com.norrirex.jdbc.JdbcResultSetMetaData;
import com.norrirex.jdbc.SQLUtils;
import com.norrirex.util.LcidToLocale;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.BooleanFunction;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeValue;
import net.sf.jsqlparser.expression.TimestampValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.ItemsList;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.expression.operators.relational.OldOracleJoinBinaryExpression;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;

import org.apache.log4j.Logger;

public class RalreRixClient implements IReportExecutor {
  private static final Logger LOGGER = Logger
      .getLogger(RalreRixClient.class);

  private static final DateFormat ISO_DATE_FORMAT = new SimpleDateFormat(
      "yyyy-MM-dd");
  private static final DateFormat ISO_TIME_FORMAT = new SimpleDateFormat(
      "HH:mm:ss");
  private static final DateFormat ISO_TIMESTAMP_FORMAT = new SimpleDateFormat(
      "yyyy-MM-dd HH:mm:ss");

  private static final String PUBLIC_OBJECTS_FOLDER = "Public Objects";
  private static final String REPORTS_FOLDER = "Reports";
  private static final String PROFILES_FOLDER = "Profiles";
  private static final String SHARED_REPORTS_FOLDER = "Shared Reports";
  private static final String MY_REPORTS_FOLDER = "My Reports";
  private static final String SCHEMA_OBJECTS_FOLDER = "Schema Objects";
  private static final String METRICS_FOLDER = "Metrics";
  private static final String ATTRIBUTES_FOLDER = "Attributes";

  private static final String PROMPTS_ANSWER_XML = "promptsAnswerXML";

  private static final String VALUE_SEPARATOR = "~\t`";

  private final RalreRixConnectionSettings mstrSettings;
  private final WebObjectsFactory objectFactory;
  private final WebIServerSession serverSession;
  private final WebUser user;
  private final WebObjectSource objectSource;
  private final WebReportSource reportSource;
  private final Locale locale;

  private final WebObjectInfo rootFolder;
  private final WebObjectInfo attributesFolder;
  private final WebObjectInfo metricsFolder;
  private final WebObjectInfo sharedReportsFolder;
  private final WebObjectInfo myReportsFolder;

  private List<DateFormat> dateFormats = new ArrayList<DateFormat>();
  private List<DateFormat> timeFormats = new ArrayList<DateFormat>();
  private List<DateFormat> timestampFormats = new ArrayList<DateFormat>();

  private DateFormat promptDateFormat = null;
  private DateFormat promptTimeFormat = null;
  private DateFormat promptTimestampFormat = null;

  private RalreRixCatalog mstrCatalog;
  private IExecutor.Status status;
  private RalreRixConnection mstrConn;

  /**
   * Create a RalreRixClient for a driver connection, with the connection's settings.
   * 
   * @param mstrConn the connection the client works for.
   * @throws SQLException
   */
  public RalreRixClient(RalreRixConnection mstrConn) throws SQLException {
    this((RalreRixConnectionSettings) mstrConn.getConnectionSettings());
    this.mstrConn = mstrConn;
  }

  RalreRixConnection getConnection() {
    return mstrConn;
  }

  /**
   * Create a RalreRixClient to connect to RalreRix server with project
   * connection string.
   * 
   * @param mstrSettings Project connection string.
   * @throws SQLException
   */
  public RalreRixClient(RalreRixConnectionSettings mstrSettings)
      throws SQLException {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(String.format("%s.<init>(%s)", this, mstrSettings));
    }

    this.mstrSettings = mstrSettings;

    objectFactory = WebObjectsFactory.getInstance();
    serverSession = objectFactory.getIServerSession();

    serverSession.setServerName(this.mstrSettings.getServer().getHost());
    serverSession.setServerPort(this.mstrSettings.getServer().getPort());
    switch (this.mstrSettings.getLoginMode()) {
    case STANDARD:
      serverSession.setAuthMode(1);
      break;
    case LDAP:
      serverSession.setAuthMode(16);
      break;
    case WINDOWS:
      serverSession.setAuthMode(2);
      break;
    default:
      throw new SQLException(String.format("Unsupported login mode '%s'.",
          this.mstrSettings.getLoginMode().name()));
    }
    serverSession.setLogin(this.mstrSettings.getUid());
    serverSession.setPassword(this.mstrSettings.getPwd());
    serverSession.setProjectName(this.mstrSettings.getDatabase().getProject());

    objectSource = objectFactory.getObjectSource();
    reportSource = objectFactory.getReportSource();
    reportSource.setExecutionFlags(65536);
    reportSource.setResultFlags(33554432);

    try {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(String.format("Log on to '%s:%s'.",
            this.mstrSettings.getServer().getHost(),
            this.mstrSettings.getServer().getPort()));
      }

      serverSession.getSessionID();

      // Look up the logged on user object
      WebSearch webSearch = objectSource.getNewSearchObject();
      webSearch.setSearchFlags(257);
      webSearch.types().add(new Integer(34));
      webSearch.setAbbreviationPattern(this.mstrSettings.getUid());
      webSearch.setDomain(3);
      webSearch.setAsync(false);
      webSearch.setPollingFrequency(20);
      webSearch.submit();
      WebObjectInfo objectInfo = webSearch.getResults().get(0);
      user = (WebUser) objectSource.getObject(objectInfo.getID(), 34, true);

      if (LOGGER.isTraceEnabled()) {
        LOGGER.trace(String.format("Successfuly logged on RalreRix at '%s:%s'.",
            this.mstrSettings.getServer().getHost(), this.mstrSettings.getServer().getPort()));
      }
    } catch (WebObjectsException e) {
      throw new SQLException(String.format(
          "Failed to logon RalreRix at '%s:%d', caused by error '%s'.",
          this.mstrSettings.getServer().getHost(), this.mstrSettings.getServer().getPort(), e.getClass().getName()), e);
    }

    String lcidStr = "-1";
    try {
      if (LOGGER.isTraceEnabled()) {
        LOGGER.trace(String.format("Getting preferences from '%s:%s'.",
            this.mstrSettings.getServer().getHost(), this.mstrSettings.getServer().getPort()));
      }
      PreferenceLevel prefLevels[] = new PreferenceLevel[] {
          EnumPreferenceLevels.USER_PROJECT, EnumPreferenceLevels.USER,
          EnumPreferenceLevels.PROJECT, EnumPreferenceLevels.SERVER,
          EnumPreferenceLevels.SYSTEM, };
      Preferences prefs = PreferencesMgr.getInstance()
          .getUserPreferences(serverSession);
      // Take the first valid locale id, going from the most to the least specific level
      for (int i = 0; i < prefLevels.length
          && ("-1".equals(lcidStr) || !isInteger(lcidStr)); i++) {
        lcidStr = prefs.getValueFrom("sLoc", prefLevels[i]);
      }
      for (int i = 0; i < prefLevels.length
          && ("-1".equals(lcidStr) || !isInteger(lcidStr)); i++) {
        lcidStr = prefs.getValueFrom("locale", prefLevels[i]);
      }
    } catch (PreferencesException e) {
      throw new SQLException(String.format(
          "Failed to get user/project preferences from '%s:%d' (user name '%s', project name '%s'), caused by error '%s'.",
          this.mstrSettings.getServer().getHost(), this.mstrSettings.getServer().getPort(),
          this.mstrSettings.getUid(), this.mstrSettings.getDatabase().getProject(),
          e.getClass().getName()), e);
    }
    if ("-1".equals(lcidStr)) {
      this.locale = Locale.getDefault();
      LOGGER.warn(String.format(
          "Could not detect locale for user %s on project %s, default locale %s is used.",
          this.mstrSettings.getUid(), this.mstrSettings.getDatabase().getProject(), this.locale));
    } else {
      if (!(isInteger(lcidStr))) {
        throw new SQLException(String.format(
            "An non integer Locale ID '%s' was returned from '%s:%d' (user name '%s', project name '%s')",
            lcidStr, this.mstrSettings.getServer().getHost(), this.mstrSettings.getServer().getPort(),
            this.mstrSettings.getUid(), this.mstrSettings.getDatabase().getProject()));
      } else {
        this.locale = LcidToLocale.toLocale(Integer.parseInt(lcidStr));
        if (this.locale == null) {
          throw new SQLException(String.format(
              "An unknown Locale ID '%s' was returned from '%s:%d' (user name '%s', project name '%s')",
              lcidStr, this.mstrSettings.getServer().getHost(), this.mstrSettings.getServer().getPort(),
              this.mstrSettings.getUid(), this.mstrSettings.getDatabase().getProject()));
        }
      }
    }
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(String.format(
          "Got preferred date/number format locale id '%s' from RalreRix server, and this client locale is set to '%s'.",
          lcidStr, this.locale));
    }

    // Build date & time formats
    Set<String> datePatterns = new HashSet<String>();
    Set<String> timePatterns = new HashSet<String>();
    String p = null;
    for (int s : new int[] { DateFormat.SHORT, DateFormat.MEDIUM }) {
      p = ((SimpleDateFormat) DateFormat.getDateInstance(s, locale))
          .toPattern();
      datePatterns.add(p);
      if (p.indexOf("yyyy") > -1) {
        datePatterns.add(p.replace("yyyy", "yy"));
      } else {
        datePatterns.add(p.replace("yy", "yyyy"));
      }
    }
    p = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG, locale))
        .toPattern();
    datePatterns.add(p);
    datePatterns.add(p.replace(" EEEE", ""));
    datePatterns.add(p.replace("EEEE, ", ""));
    datePatterns.add("yyyy-MM-dd");

    p = ((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT,
        locale)).toPattern();
    timePatterns.add(p);
    if (p.indexOf('a') > -1) {
      p = p.replace("a", "").trim();
      p = p.replace("hh", "HH").replace("h", "H");
      timePatterns.add(p);
    }
    for (int s : new int[] { DateFormat.MEDIUM, DateFormat.LONG }) {
      p = ((SimpleDateFormat) DateFormat.getTimeInstance(s, locale))
          .toPattern();
      timePatterns.add(p);
      timePatterns.add(p.replace("ss", "ss.S"));
      if (p.indexOf('a') > -1) {
        p = p.replace("a", "").trim();
        p = p.replace("hh", "HH").replace("h", "H");
        timePatterns.add(p);
        timePatterns.add(p.replace("ss", "ss.S"));
      }
    }
    timePatterns.add("H:mm:ss");
    timePatterns.add("H:mm:ss.S");
    timePatterns.add("h:mm:ss a");
    timePatterns.add("h:mm:ss.S a");
    timePatterns.add("H:mm:ss z");
    timePatterns.add("H:mm:ss.S z");
    timePatterns.add("h:mm:ss a z");
    timePatterns.add("h:mm:ss.S a z");
    for (String df : datePatterns) {
      dateFormats.add(new SimpleDateFormat(df));
    }
    for (String tf : timePatterns) {
      timeFormats.add(new SimpleDateFormat(tf));
    }
    for (String df : datePatterns) {
      for (String tf : timePatterns) {
        timestampFormats.add(new SimpleDateFormat(df + " " + tf));
      }
      timestampFormats.add(new SimpleDateFormat(df));
    }

    p = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT,
        locale)).toPattern();
    if (p.indexOf("yyyy") == -1) {
      p = p.replace("yy", "yyyy");
    }
    promptDateFormat = new SimpleDateFormat(p);
    promptTimeFormat = ISO_TIME_FORMAT;
    promptTimestampFormat = new SimpleDateFormat(
        p + " " + ((SimpleDateFormat) ISO_TIME_FORMAT).toPattern());

    // Build catalog
    rootFolder = getRootFolder();
    WebObjectInfo tmpFolder = getFolder(rootFolder, SCHEMA_OBJECTS_FOLDER);
    attributesFolder = getFolder(tmpFolder, ATTRIBUTES_FOLDER);
    tmpFolder = getFolder(rootFolder, PUBLIC_OBJECTS_FOLDER);
    metricsFolder = getFolder(tmpFolder, METRICS_FOLDER);
    sharedReportsFolder = getFolder(tmpFolder, REPORTS_FOLDER);
    myReportsFolder = getMyReportFolder();

    mstrCatalog = new RalreRixCatalog(this, mstrSettings);

    if (LOGGER.isTraceEnabled()) {
      LOGGER.trace(String.format("Successfully constructed catalog for project '%s'.",
          this.mstrSettings.getDatabase().getProject()));
    }

    status = IExecutor.Status.initialized;
  }

  public RalreRixCatalog getCatalog() {
    if (LOGGER.isTraceEnabled()) {
      LOGGER.trace(String.format("%s.getCatalog().", this));
    }

    return mstrCatalog;
  }

  public RalreRixConnectionSettings getConnectionSettings() {
    return mstrSettings;
  }

  @Override
  public synchronized ResultSet executeQuery(String subId,
      Statement parentStmt, PlainSelect ps,
      TreeMap<String, Set<String>> promptAnswers) throws SQLException {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(String.format("%s.executeQuery(%s, %s, PlainSelect, %s)\t%s",
          this, subId, parentStmt, promptAnswers, ps));
    }

    try {
      status = IExecutor.Status.executing;

      // Create report instance
      if (LOGGER.isTraceEnabled()) {
        LOGGER.trace(String.format("Creating report for '%s'.", subId));
      }
      boolean hasMeasure = false;
      for (SelectItem si : ps.getSelectItems()) {
        if (!(si instanceof SelectExpressionItem)) {
          throw new RuntimeException(
              "Never - SelectParser.mormalize should have expended all select items to SelectExpressionItem.");
        }
        SelectExpressionItem sei = (SelectExpressionItem) si;
        for (Column col : SQLUtils.getRefColumns(sei.getExpression())) {
          if (ColumnType.metric.equals(col.getProperty("columnType"))) {
            hasMeasure = true;
            break;
          }
        }
        if (hasMeasure) {
          break;
        }
      }
      if (!hasMeasure) {
        SQLUtils.removeIrrelativeDimensions(ps);
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug(
              String.format("There is no measure selected in query '%s', after simplification: %s", subId, ps));
        }
      }
      WebReportInstance rptInst = null;
      try {
        RalreRixTable cubeTbl = null;
        for (Table tbl : SQLUtils.getRefTables(ps)) {
          RalreRixTable mstrTbl = (RalreRixTable) mstrCatalog
              .getSchema(tbl.getSchemaName()).getTable(tbl.getName());
          if (mstrTbl.getRalreRixTableType().equals(TableType.cube)) {
            cubeTbl = mstrTbl;
            break;
          }
        }
        if (cubeTbl != null) {
          WebReportExecutionSettings exeSettings = reportSource
              .newExecutionSettings();
          exeSettings.setSource(cubeTbl.getRalreRixObject().getID(), 2);
          rptInst = reportSource.getNewInstance(exeSettings);
        } else {
          rptInst = reportSource.getNewInstance();
        }

        wait(subId, rptInst);
      } catch (WebObjectsException e1) {
        if (!mstrSettings.getServer().getAutoReconnect()) {
          throw new SQLException(String.format(
              "Session timed out by RalreRix serer '%s:%d'. Set autoReconnect to true may fix this problem.",
              mstrSettings.getServer().getHost(), mstrSettings.getServer().getPort()));
        }
        try {
          serverSession.reconnect();
          rptInst = reportSource.getNewInstance();
        } catch (WebObjectsException e) {
          throw new SQLException(String.format(
              "Session timed out by RalreRix serer '%s:%d' and reconnect failed.",
              mstrSettings.getServer().getHost(), mstrSettings.getServer().getPort()));
        }
      }
      WebReportManipulation rptMan = rptInst.getReportManipulator();
      rptInst.getTemplate();
      rptInst.getWorkingSet();

      // Add column expressions
      addColumns(ps, rptInst);

      // Add filter expression
      addFilters(ps, rptInst);

      if (LOGGER.isTraceEnabled()) {
        LOGGER.trace(String.format("Running report for '%s' on server.", subId));
      }
      rptMan.setExecutionFlags(1);
      rptMan.setResultFlags(139264);
      // Rerun report with criteria:
      rptInst = rptMan.applyChanges();

      // Report is prompted
      if (wait(subId, rptInst) == 2) {
        throw new SQLException(String.format(
            "Failed to execute query '%s', RalreRix server returned a prompt page.", subId));
      }

      setExportSettings(subId, rptInst);

      wait(subId, rptInst);

      ResultSetMetaData rstMD = SQLUtils.getResultSetMetaData(ps, mstrCatalog);

      String output = rptInst.getPlainTextData();
      CsvResultSet rs = convertToResultSet(parentStmt, rstMD, output);

      if (status == IExecutor.Status.canceling) {
        status = IExecutor.Status.cancelled;
      }

      if (status == IExecutor.Status.cancelled) {
        throw new SQLException(String.format("Query '%s' is cancelled.", subId));
      }

      status = IExecutor.Status.succeeded;
      return rs;
    } catch (WebObjectsException | WebReportValidationException
        | RuntimeException e) {
      status = IExecutor.Status.failed;
      throw new SQLException(String.format(
          "Failed to execute query '%s' because of error '%s'.", subId, e.getClass().getName()), e);
    } finally {
      this.notify();
    }
  }

  @Override
  public synchronized ResultSet executeReport(String subId,
      Statement parentStmt, String rptID,
      TreeMap<String, Set<String>> promptAnswers) throws SQLException {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(String.format("%s.executeReport(%s, %s, %s, %s)", this,
          subId, parentStmt, rptID, promptAnswers));
    }

    try {
      status = IExecutor.Status.executing;

      WebReportInstance rptInst = reportSource.getNewInstance(rptID);
      int state = wait(subId, rptInst);
      if (state == 2) {
        answerPrompts(subId, rptInst, promptAnswers);

        state = wait(subId, rptInst);
        if (state == 2) {
          throw new SQLException(String.format(
              "Failed to execute query '%s', RalreRix server returned another prompt page after answering all promptos.",
              subId));
        }
      }

      setExportSettings(subId, rptInst);

      wait(subId, rptInst);

      ResultSetMetaData rstMD = getMetaData(rptInst);

      String output = null;
      if (rptInst.getResults().getGridTotalRows() == 0) {
        StringBuilder sb = new StringBuilder();
        @SuppressWarnings("unchecked")
        List<RalreRixColumn> columns = (List<RalreRixColumn>) ((JdbcResultSetMetaData) rstMD)
            .getColumns();
        for (RalreRixColumn c : columns) {
          sb.append(c.getName()).append(VALUE_SEPARATOR);
        }
        sb.delete(sb.length() - VALUE_SEPARATOR.length(), sb.length());
        output = sb.toString();
      } else {
        output = rptInst.getPlainTextData();
      }
      CsvResultSet rs = convertToResultSet(parentStmt, rstMD, output);

      if (status == IExecutor.Status.canceling) {
        status = IExecutor.Status.cancelled;
      }

      if (status == IExecutor.Status.cancelled) {
        throw new SQLException(String.format("Query '%s' is cancelled.", subId));
      }

      status = IExecutor.Status.succeeded;
      return rs;
    } catch (WebObjectsException | ParseException | RuntimeException e) {
      status = IExecutor.Status.failed;
      throw new SQLException(String.format(
          "Failed to execute query '%s' because of error '%s'.", subId, e.getClass().getName()), e);
    } finally {
      this.notify();
    }
  }

  @Override
  public void cancel() {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(String.format("%s.cancel()", this));
    }

    if (status.equals(IExecutor.Status.executing)) {
      status = IExecutor.Status.canceling;
      while (status == IExecutor.Status.canceling) {
        try {
          synchronized (this) {
            this.wait(1000);
          }
        } catch (InterruptedException e) {
          return;
        }
      }
    }
  }

  @Override
  public void close() throws SQLException {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(String.format("%s.close()", this));
    }
    try {
      serverSession.closeSession();
    } catch (WebObjectsException e) {
      throw new SQLException(String.format(
          "Failed to log out RalreRix server at '%s:%d' becuase of error '%s'.",
              mstrSettings.getServer().getHost(), mstrSettings.getServer().getPort(), 
              e.getClass().getName()), e);
    } finally {
      status = IExecutor.Status.closed;
    }

  }

  @Override
  public IExecutor.Status getStatus() {
    if (LOGGER.isTraceEnabled()) {
      LOGGER.trace(String.format("%s.getStatus() => %s", this, status));
    }
    try {
      serverSession.getSessionID();
    } catch (WebObjectsException e1) {
      status = IExecutor.Status.closed;
    }
    return status;
  }

  WebFolder getAttributes(WebObjectInfo f) throws SQLException {
    try {
      if (f == null) {
        f = attributesFolder;
      }
      WebSearch search = objectSource.getNewSearchObject();
      search.types().add(new Integer(8));
      search.types()
          .add(new Integer(12));
      search.setSearchFlags(1032);
      search.setFlags(32639);
      search.setSearchRoot(f.getID());
      search.setAsync(false);
      search.setPollingFrequency(20);
      search.submit();

      return search.getResults();
    } catch (WebObjectsException e) {
      throw new SQLException(e);
    }

  }

  WebFolder getMetrics(WebObjectInfo f) throws SQLException {
    try {
      if (f == null) {
        f = metricsFolder;
      }
      WebSearch search = objectSource.getNewSearchObject();
      search.types().add(new Integer(8));
      search.types().add(new Integer(4));
      search.setSearchFlags(1032);
      search.setFlags(32639);
      search.setSearchRoot(f.getID());
      search.setAsync(false);
      search.setPollingFrequency(20);
      search.submit();

      return search.getResults();
    } catch (WebObjectsException e) {
      throw new SQLException(e);
    }
  }

  WebFolder getReports(String path) throws SQLException {
    if (null == path || path.trim().length() == 0) {
      throw new NullPointerException("Parameter path is null or blank.");
    }
    WebObjectInfo f = null;
    String[] a = path.split(" > ");
    if (SHARED_REPORTS_FOLDER.equalsIgnoreCase(a[0].trim())) {
      f = sharedReportsFolder;
    } else if (MY_REPORTS_FOLDER.equalsIgnoreCase(a[0].trim())) {
      f = myReportsFolder;
    } else {
      throw new SQLException(String.format(
          "Unexpected report folder path '%s', it should starts with '%s' or '%s' and separated by '%s'.",
          path, SHARED_REPORTS_FOLDER, MY_REPORTS_FOLDER, " > "));
    }
    for (int i = 1; i < a.length; i++) {
      f = getFolder(f, a[i].trim());
    }

    return getReports(f);
  }

  WebFolder getReports(WebObjectInfo f) throws SQLException {
    try {
      if (f == null) {
        throw new NullPointerException("Pameter folder is null.");
      }
      WebSearch search = objectSource.getNewSearchObject();
      search.types().add(new Integer(8));
      search.types().add(new Integer(3));
      search.setSearchFlags(1032);
      search.setSearchRoot(f.getID());
      search.setAsync(false);
      search.setPollingFrequency(20);
      search.submit();

      return search.getResults();
    } catch (WebObjectsException e) {
      throw new SQLException(e);
    }
  }

  List<RalreRixColumn> getCubeColumns(WebObjectInfo cube)
      throws SQLException {
    try {
      List<RalreRixColumn> columns = new ArrayList<RalreRixColumn>();
      String subId = "cube_" + cube.getID();
      WebReportInstance rptInst = reportSource.getNewInstance(cube.getID());
      wait(subId, rptInst);
      WebFolder objects = rptInst.getWorkingSet().getWorkingSetObjects();
      for (int oi = 0; oi < objects.size(); oi++) {
        WebObjectInfo obj = objects.get(oi);
        if (obj instanceof WebAttribute) {
          WebAttribute wa = (WebAttribute) obj;
          wa.populate();
          WebAttributeForms viewForms = rptInst.getWorkingSet()
              .getViewForms(wa);
          boolean hasIDForm = false;
          for (int fi = 0; fi < viewForms.size(); fi++) {
            columns
                .add(RalreRixCatalog.createColumn(wa, viewForms.get(fi)));
            if (viewForms.get(fi).getName().equalsIgnoreCase("ID")) {
              hasIDForm = true;
            }
          }
          if (!hasIDForm) {
            columns.add(
                RalreRixCatalog.createColumn(wa, wa.getForms().getIDForm()));
          }
        } else if (obj instanceof WebMetric) {
          WebMetric wm = (WebMetric) obj;
          columns.add(RalreRixCatalog.createColumn(wm));
        }
      }

      return columns;
    } catch (WebObjectsException e) {
      throw new SQLException(String.format(
          "Failed to get columns for cube %s(id = %s).", cube.getName(), cube.getID()), e);
    }
  }

  private WebObjectInfo getRootFolder() throws SQLException {
    try {
      String projName = mstrSettings.getDatabase().getProject();
      WebSearch webSearch = objectSource.getNewSearchObject();
      webSearch.types().add(new Integer(8));
      webSearch.setName(projName);
      webSearch.setAsync(false);
      webSearch.setPollingFrequency(20);
      webSearch.submit();
      WebFolder wf = webSearch.getResults();
      if (null == wf || wf.getChildCount() == 0) {
        throw new SQLException(String.format(
            "Failed to get root folder for project '%s'.", projName));
      }
      for (int i = 0; i < wf.getChildCount(); i++) {
        WebObjectInfo wo = wf.get(i);
        if (projName.equalsIgnoreCase(wo.getDisplayName())
            && wo.getAncestors().size() == 0) {
          return wo;
        }
      }

      throw new SQLException(String.format(
          "Failed to get root folder for project '%s'.", projName));
    } catch (WebObjectsException e) {
      throw new SQLException(e);
    }
  }

  private WebObjectInfo getFolder(WebObjectInfo parent, String name)
      throws SQLException {
    try {
      if (parent == null) {
        throw new NullPointerException("Parameter parent is null.");
      }
      if (null == name || name.trim().length() == 0) {
        throw new NullPointerException("Parameter name is null or blank.");
      }
      name = name.trim();
      WebSearch webSearch = objectSource.getNewSearchObject();
      webSearch.types().add(new Integer(8));
      webSearch.setSearchRoot(parent.getID());
      webSearch.setNamePattern( name);
      webSearch.setSearchFlags(1024);
      webSearch.setAsync(false);
      webSearch.setPollingFrequency(20);
      webSearch.submit();
      WebFolder wf = webSearch.getResults();
      if (null == wf || wf.getChildCount() == 0) {
        throw new SQLException(String.format(
            "Failed to get folder, expected folder is '%s > %s'.",
            getFullPath(parent), name));
      }
      for (int i = 0; i < wf.getChildCount(); i++) {
        WebObjectInfo wo = wf.get(i);
        if (name.equalsIgnoreCase(wo.getDisplayName())) {
          return wo;
        }
      }

      throw new SQLException(String.format(
          "Failed to get folder, expected folder is '%s > %s'.",
          getFullPath(parent), name));
    } catch (WebObjectsException e) {
      throw new SQLException(e);
    }
  }

  private WebObjectInfo getMyReportFolder() throws SQLException {
    try {
      // The user's profile folder is named "[Display Name] ([Login Name])"
      // and lies under the project's Profiles folder
      String name = String.format("%s (%s)", user.getDisplayName(),
          user.getLoginName());
      WebSearch webSearch = objectSource.getNewSearchObject();
      webSearch.types().add(new Integer(8));
      webSearch.setNamePattern( name);
      webSearch.setSearchFlags(1024);
      webSearch.setAsync(false);
      webSearch.setPollingFrequency(20);
      webSearch.submit();
      WebFolder wf = webSearch.getResults();
      if (null == wf || wf.getChildCount() == 0) {
        return null;
      }
      for (int i = 0; i < wf.getChildCount(); i++) {
        WebObjectInfo wo = wf.get(i);
        if (name.equalsIgnoreCase(wo.getDisplayName())) {
          SimpleList a = wo.getAncestors();
          if (a.size() == 2
              && ((WebObjectInfo) a.item(1)).getDisplayName()
                  .equalsIgnoreCase(RalreRixClient.PROFILES_FOLDER)) {
            return getFolder(wo, MY_REPORTS_FOLDER);
          }
        }
      }

      throw new SQLException(String.format(
          "Failed to get my report folder for user '%s', expected folder is '%s > %s > %s > %s'.",
          mstrSettings.getDatabase().getProject(), mstrSettings.getDatabase().getProject(), PROFILES_FOLDER, name,
          SHARED_REPORTS_FOLDER));
    } catch (WebObjectsException e) {
      throw new SQLException(e);
    }
  }

  private void addColumns(PlainSelect ps, WebReportInstance rptInst)
      throws WebObjectsException, IllegalArgumentException, SQLException {
    LinkedHashMap<String, List<Column>> attCols = new LinkedHashMap<String, List<Column>>();
    List<Column> metricCols = new ArrayList<Column>();
    for (SelectItem si : ps.getSelectItems()) {
      if (!(si instanceof SelectExpressionItem)) {
        throw new SQLException(String.format("Select item '%s' should be expended first.", si));
      }
      SelectExpressionItem sei = (SelectExpressionItem) si;
      Expression expr = sei.getExpression();

      if (expr instanceof Column) {
        Column c = (Column) expr;
        ColumnType ct = (ColumnType) c.getProperty("columnType");
        String parentId = (String) c.getProperty("parentId");
        if (ColumnType.attributeForm.equals(ct)) {
          List<Column> l = attCols.get(parentId);
          if (l == null) {
            l = new ArrayList<Column>();
            attCols.put(parentId, l);
          }
          l.add(c);
        } else if (ColumnType.metric.equals(ct)) {
          metricCols.add(c);
        } else {
          throw new SQLException(SQLUtils.unsupportedSqlString(ct));
        }
      } else {
        throw new SQLException(String.format(
            "Only simple column is supported, expression '%s' should be postponed to post-processing.", expr));
      }
    }

    for (Map.Entry<String, List<Column>> e : attCols.entrySet()) {
      String aId = e.getKey();
      WebAttribute a = (WebAttribute) objectSource.getObject(aId, 12, true);
      WebAttributeForms afsView = null;

      rptInst.getTemplate().getAxis(1).add(a);
      afsView = rptInst.getWorkingSet().getViewForms(a);

      for (int i = afsView.getChildUnits().size() - 1; i >= 0; i--) {
        afsView.remove(i);
      }

      for (Column column : e.getValue()) {
        String afId = (String) column.getProperty("id");
        afsView.add(getAttributeForm(a, afId));
      }
    }

    if (metricCols.size() > 0) {
      rptInst.getTemplate().addMetrics(2, 1);

      for (Column column : metricCols) {
        String id = (String) column.getProperty("id");
        WebMetric m = (WebMetric) objectSource.getObject(id, 4);
        rptInst.getTemplate().getTemplateMetrics().add(m);
      }

    }
  }

  private void addFilters(PlainSelect ps, WebReportInstance rptInst)
      throws WebObjectsException, IllegalArgumentException, SQLException {
    if (ps.getWhere() == null) {
      return;
    }

    WebExpression webExpr = rptInst.getWorkingSet().getFilter()
        .getExpression();
    WebNode rootNode = webExpr.getRootNode();
    for (Expression expr : SQLUtils.splitPredicates(ps.getWhere())) {
      addExpression(expr, webExpr, rootNode);
    }

  }

  private void addExpression(Expression expr, WebExpression webExpr,
      WebNode parentNode) throws WebObjectsException,
      IllegalArgumentException, SQLException {
    WebOperatorNode opNode = null;

    expr = SQLUtils.trimParenthesis(expr);
    if (expr instanceof net.sf.jsqlparser.expression.operators.conditional.AndExpression
        || expr instanceof net.sf.jsqlparser.expression.operators.conditional.OrExpression) {
      net.sf.jsqlparser.expression.BinaryExpression biExpr = (BinaryExpression) expr;
      opNode = webExpr.createOperatorNode(14,
          (expr instanceof net.sf.jsqlparser.expression.operators.conditional.AndExpression) ? 19
              : 20, parentNode);
      addExpression(biExpr.getLeftExpression(), webExpr, opNode);
      addExpression(biExpr.getRightExpression(), webExpr, opNode);
    } else if (expr instanceof net.sf.jsqlparser.expression.Parenthesis) {
      if (((Parenthesis) expr).isNot()) {
        opNode = webExpr.createOperatorNode(14, 21, parentNode);
        addExpression(expr, webExpr, opNode);
      } else {
        addExpression(expr, webExpr, parentNode);
      }
    } else {
      addOperatorNode(expr, webExpr, parentNode);
    }
  }

  private WebOperatorNode addOperatorNode(
      net.sf.jsqlparser.expression.Expression expr, WebExpression webExpr,
      WebNode parentNode) throws WebObjectsException,
      IllegalArgumentException, SQLException {
    net.sf.jsqlparser.expression.Expression left = null;
    net.sf.jsqlparser.expression.Expression right = null;
    net.sf.jsqlparser.expression.Expression start = null;
    net.sf.jsqlparser.expression.Expression end = null;
    ItemsList inList = null;
    Column col = null;
    JdbcDataType jDataType = null;

    WebOperatorNode opNode = null;
    WebAttribute a = null;
    WebAttributeForm af = null;
    WebMetric m = null;

    int dssXmlExprType = -1;
    int dssXmlFunction = -1;

    if (expr instanceof net.sf.jsqlparser.expression.BooleanFunction) {
      net.sf.jsqlparser.expression.BooleanFunction bFunc = (BooleanFunction) expr;
      String name = bFunc.getName().toUpperCase();
      List<net.sf.jsqlparser.expression.Expression> params = bFunc
          .getParameters().getExpressions();
      if (name.equals("CONTAINS") || name.equals("STARTS_WITH")
          || name.equals("ENDS_WITH")) {
        left = params.get(0);
        right = params.get(1);
        if (name.equals("CONTAINS")) {
          dssXmlFunction = bFunc.isNot() ? 79 : 76;
        } else if (name.equals("STARTS_WITH")) {
          dssXmlFunction = bFunc.isNot() ? 80 : 77;
        } else if (name.equals("ENDS_WITH")) {
          dssXmlFunction = bFunc.isNot() ? 81 : 78;
        }
      } else {
        throw new SQLException(String.format("Unexpected predicate function %s.", bFunc));
      }
    } else if (expr instanceof net.sf.jsqlparser.expression.operators.relational.EqualsTo
        || expr instanceof net.sf.jsqlparser.expression.operators.relational.NotEqualsTo
        || expr instanceof net.sf.jsqlparser.expression.operators.relational.GreaterThan
        || expr instanceof net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals
        || expr instanceof net.sf.jsqlparser.expression.operators.relational.MinorThan
        || expr instanceof net.sf.jsqlparser.expression.operators.relational.MinorThanEquals) {
      net.sf.jsqlparser.expression.operators.relational.OldOracleJoinBinaryExpression oojbe = (OldOracleJoinBinaryExpression) expr;
      left = oojbe.getLeftExpression();
      right = oojbe.getRightExpression();
      if (expr instanceof net.sf.jsqlparser.expression.operators.relational.EqualsTo) {
        dssXmlFunction = oojbe.isNot() ? 7 : 6;
      } else if (expr instanceof net.sf.jsqlparser.expression.operators.relational.NotEqualsTo) {
        dssXmlFunction = oojbe.isNot() ? 6 : 7;
      } else if (expr instanceof net.sf.jsqlparser.expression.operators.relational.GreaterThan) {
        dssXmlFunction = oojbe.isNot() ? 11 : 8;
      } else if (expr instanceof net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals) {
        dssXmlFunction = oojbe.isNot() ? 9 : 10;
      } else if (expr instanceof net.sf.jsqlparser.expression.operators.relational.MinorThan) {
        dssXmlFunction = oojbe.isNot() ? 10 : 9;
      } else if (expr instanceof net.sf.jsqlparser.expression.operators.relational.MinorThanEquals) {
        dssXmlFunction = oojbe.isNot() ? 8 : 11;
      }
    } else if (expr instanceof net.sf.jsqlparser.expression.operators.relational.IsNullExpression) {
      net.sf.jsqlparser.expression.operators.relational.IsNullExpression ine = (IsNullExpression) expr;
      left = ine.getLeftExpression();
      dssXmlFunction = ine.isNot() ? 55 : 54;
    } else if (expr instanceof net.sf.jsqlparser.expression.operators.relational.Between) {
      net.sf.jsqlparser.expression.operators.relational.Between btw = (Between) expr;
      left = btw.getLeftExpression();
      start = btw.getBetweenExpressionStart();
      end = btw.getBetweenExpressionEnd();
      dssXmlFunction = btw.isNot() ? 44 : 17;
    } else if (expr instanceof net.sf.jsqlparser.expression.operators.relational.LikeExpression) {
      net.sf.jsqlparser.expression.operators.relational.LikeExpression likeExpr = (LikeExpression) expr;
      left = likeExpr.getLeftExpression();
      right = likeExpr.getRightExpression();
      dssXmlFunction = likeExpr.isNot() ? 43 : 18;
    } else if (expr instanceof net.sf.jsqlparser.expression.operators.relational.InExpression) {
      net.sf.jsqlparser.expression.operators.relational.InExpression inExpr = (InExpression) expr;
      left = inExpr.getLeftExpression();
      inList = inExpr.getRightItemsList();
      dssXmlFunction = inExpr.isNot() ? 57 : 22;
    } else {
      throw new SQLException(SQLUtils.unsupportedSqlString(expr));
    }

    left = SQLUtils.trimParenthesis(left);
    if (left instanceof Column) {
      col = (Column) left;
      jDataType = col.getJdbcDataType();
      dssXmlExprType = col.getProperty("columnType").equals(
          ColumnType.attributeForm) ? 2 : 10;

      opNode = webExpr.createOperatorNode(dssXmlExprType, dssXmlFunction,
          parentNode);
      if (col.getProperty("columnType").equals(ColumnType.attributeForm)) {
        a = (WebAttribute) objectSource.getObject(
            (String) col.getProperty("parentId"), 12, true);
        af = getAttributeForm(a, (String) col.getProperty("id"));
        webExpr.createFormShortcutNode(a, af, opNode);
      } else {
        m = (WebMetric) objectSource.getObject((String) col.getProperty("id"),
            4, true);
        webExpr.createShortcutNode(m, opNode);
      }
    } else {
      throw new SQLException(
          String.format("Left hand of expression '%s' is not a column.", expr));
    }

    List<Expression> literals = new ArrayList<Expression>();
    if (right != null) {
      literals.add(right);
    } else if (start != null) {
      literals.add(start);
      literals.add(end);
    } else if (inList != null) {
      for (Expression item : SQLUtils.getExpressions(inList)) {
        literals.add(item);
      }
    }
    switch (jDataType.getType()) {
    case Types.NCHAR:
    case Types.NVARCHAR:
    case Types.CHAR:
    case Types.VARCHAR:
      for (Expression value : literals) {
        if (value instanceof StringValue) {
          webExpr.createConstantNode(((StringValue) value).getValue(),
              9, opNode);
        } else {
          throw new SQLException(String.format(
              "Invalid expresison '%s', cannot compare '%s' and '%s'.", expr,
              JdbcDataType.typeToName(jDataType.getType()), value.getClass()
                  .getSimpleName()));
        }
      }
      break;
    case Types.NUMERIC:
    case Types.BIGINT:
    case Types.DECIMAL:
    case Types.DOUBLE:
    case Types.FLOAT:
    case Types.INTEGER:
    case Types.SMALLINT:
    case Types.REAL:
      for (Expression value : literals) {
        if (value instanceof LongValue) {
          webExpr.createConstantNode(((LongValue) value).getStringValue(),
              34, opNode);
        } else if (value instanceof DoubleValue) {
          webExpr.createConstantNode(String.valueOf(((DoubleValue) value).getValue()),
              6, opNode);
        } else {
          throw new SQLException(String.format(
              "Invalid expresison '%s', cannot compare '%s' and '%s'.", expr,
              JdbcDataType.typeToName(jDataType.getType()), value.getClass()
                  .getSimpleName()));
        }
      }
      break;
    case Types.DATE:
    case Types.TIME:
    case Types.TIMESTAMP: /* java.sql.Types */
      for (Expression value : literals) {
        if (value instanceof DateValue) {
          webExpr.createTimeNode(
              ISO_DATE_FORMAT.format(((DateValue) value).getValue()), opNode);
        } else if (value instanceof TimeValue) {
          webExpr.createTimeNode(
              ISO_TIME_FORMAT.format(((TimeValue) value).getValue()), opNode);
        } else if (value instanceof TimestampValue) {
          webExpr.createTimeNode(
              ISO_TIMESTAMP_FORMAT.format(((TimestampValue) value).getValue()),
              opNode);
        } else if (value instanceof StringValue) {
          webExpr.createTimeNode(((StringValue) value).getValue(), opNode);
        } else {
          throw new SQLException(String.format(
              "Invalid expresison '%s', cannot compare '%s' and '%s'.", expr,
              JdbcDataType.typeToName(jDataType.getType()), value.getClass()
                  .getSimpleName()));
        }
      }
      break;
    default:
      throw new SQLException(String.format("Unexpected data type %s.", jDataType));
    }

    return opNode;
  }

  private void answerPrompts(String subId, WebReportInstance rptInst,
      TreeMap<String, Set<String>> promptAnswers) throws WebObjectsException,
      SQLException, ParseException {
    WebPrompts wps = rptInst.getPrompts();
    if (promptAnswers.get(PROMPTS_ANSWER_XML) != null
        && promptAnswers.get(PROMPTS_ANSWER_XML).size() > 0) {
      Set<String> set = promptAnswers.remove(PROMPTS_ANSWER_XML);
      String str = set.toArray(new String[set.size()])[0];
      str = str.replace("''", "'");
      wps.populateAnswers(str);
    }
    for (int i = 0; i < wps.size(); i++) {
      WebPrompt wp = wps.get(i);
      Set<String> answers = promptAnswers.get(wp.getTitle());
      StringBuilder sb = new StringBuilder();
      if (wp.isRequired()) {
        if ((answers == null || answers.size() == 0)
            && (wp.getAnswerXML() == null || wp.getAnswerXML().length() == 0)) {
          throw new SQLException(String.format(
              "Missing answers for prompt '%s'.", wp.getTitle()));
        } else if ((answers == null || answers.size() == 0)
            && wp.getAnswerXML() != null && wp.getAnswerXML().length() > 0) {
          continue;
        }
      } else {
        if (!wp.isRequired() && (answers == null || answers.size() == 0)) {
          continue;
        }
      }
      if (wp.getPromptType() == 1) {
        WebConstantPrompt wcp = (WebConstantPrompt) wp;
        for (String a : answers) {
          switch (wcp.getDataType()) {
          case 8:
            a = removeSingleQuotes(a).replace("''", "'");
            sb.append(a).append(";");
            break;
          case 14:
            if (a.startsWith("{d '")) {
              a = a.substring("{d '".length(), a.lastIndexOf('\''));
            } else if (a.startsWith("{t '")) {
              a = a.substring("{t '".length(), a.lastIndexOf('\''));
            } else if (a.startsWith("{ts '")) {
              a = a.substring("{ts '".length(), a.lastIndexOf('\''));
            } else {
              a = removeSingleQuotes(a);
            }
            if (a.length() == 19) {
              sb.append(promptTimestampFormat
                  .format(ISO_TIMESTAMP_FORMAT.parse(a))).append(";");
            } else if (a.length() == 10) {
              sb.append(promptDateFormat.format(ISO_DATE_FORMAT.parse(a)))
                  .append(";");
            } else {
              sb.append(promptTimeFormat.format(ISO_TIME_FORMAT.parse(a)))
                  .append(";");
            }
            break;
          default:
            sb.append(a).append(";");
          }
        }
        sb.deleteCharAt(sb.length() - 1);
        wcp.setAnswer(sb.toString());
        wcp.validate();
      } else if (wp.getPromptType() == 2) {
        WebElementsPrompt wep = (WebElementsPrompt) wp;
        WebElements elements = wep.getOrigin().getElementSource().getElements();
        WebElements webAnswers = wep.getAnswer();
        webAnswers.clear();
        for (String a : answers) {
          a = removeSingleQuotes(a).replace("''", "'");
          for (int idx = 0; idx < elements.size(); idx++) {
            WebElement e = elements.get(idx);
            String eName = e.getDisplayName();
            String eID = e.getElementID();
            if (eName.equalsIgnoreCase(a)) {
              webAnswers.add(eID, eName);
              break;
            }
          }
        }
      } else if (wp.getPromptType() == 4) {
        WebObjectsPrompt wop = (WebObjectsPrompt) wp;
        wop.getAnswer().clear();
        WebFolder allAnswers = wop.getSuggestedAnswers(true);
        if (allAnswers == null || allAnswers.size() == 0) {
          WebSearch search = wop.getSearchRestriction();
          search.submit();
          allAnswers = search.getResults();
        }
        if (allAnswers != null && allAnswers.size() > 0) {
          for (String a : answers) {
            a = removeSingleQuotes(a).replace("''", "'");
            for (int idx = 0; idx < allAnswers.size(); idx++) {
              WebAttribute att = (WebAttribute) allAnswers.get(idx);
              if (att.getDisplayName().equalsIgnoreCase(a)) {
                wop.getAnswer().add(att);
                break;
              }
            }
          }
        }
      }
    }
    wps.answerPrompts();
  }

  private void setExportSettings(String subId, WebReportInstance rptInst)
      throws WebObjectsException, SQLException {
    rptInst.setExecutionMode(4);
    WebReportPlainTextExportSettings exportSettings = (WebReportPlainTextExportSettings) rptInst
        .getExportSettings();
    exportSettings.setSeparator(VALUE_SEPARATOR);
    exportSettings.setDisplayAttributeForm(true);
    exportSettings.setShowHeaderAndFooter(true);
    WebReportPlainTextLayoutBuilder layoutBuilder = new WebReportPlainTextLayoutBuilder();
    layoutBuilder.setReportMetricValuesAsText(true);
    layoutBuilder.setReportNoMetricsColumn(true);
    exportSettings.setLayout(layoutBuilder.getXML());
  }

  private ResultSetMetaData getMetaData(WebReportInstance rptInst)
      throws SQLException, WebObjectsException {
    List<RalreRixColumn> jColumns = new ArrayList<RalreRixColumn>();

    WebTemplate tmpl = rptInst.getTemplate();
    WebWorkingSet ws = rptInst.getWorkingSet();
    WebAxis columns = tmpl.getAxis(1);
    for (int i = 0; i < columns.size(); i++) {
      WebTemplateUnit unit = columns.get(i);
      unit.getAlias();
      WebAttribute a = (WebAttribute) unit.getOI();
      WebAttributeForms afs = ws.getViewForms(a);
      for (int j = 0; j < afs.size(); j++) {
        WebAttributeForm af = afs.get(j);
        RalreRixCatalog.DssDataType ddt = af.hasBaseAttributeForm()
            ? RalreRixCatalog.DssDataType.fromDssType(af.getBaseAttributeFormDataType())
            : RalreRixCatalog.DssDataType.DssDataTypeVarChar;
        JdbcDataType jdt = JdbcDataType.createDataType(ddt.sqlType);
        RalreRixColumn col = new RalreRixColumn(null,
            unit.getAlias() + " " + af.getDisplayName(), jdt, af.getID(),
            a.getID(), ColumnType.attributeForm);
        jColumns.add(col);
      }
    }

    WebTemplateMetrics metrics = tmpl.getTemplateMetrics();
    for (int i = 0; i < metrics.size(); i++) {
      WebTemplateMetric m = metrics.get(i);
      JdbcDataType jdt = JdbcDataType.createDataType(Types.DOUBLE);
      RalreRixColumn col = new RalreRixColumn(null, m.getAlias(),
          jdt, m.getID(), "", ColumnType.attributeForm);
      jColumns.add(col);
    }

    JdbcResultSetMetaData rsmd = new JdbcResultSetMetaData(jColumns);

    return rsmd;
  }

  private int wait(String subId, WebReportInstance rptInst) throws SQLException,
      WebObjectsException {
    if (LOGGER.isTraceEnabled()) {
      LOGGER.trace(String.format("%s.wait(%s, %s)", this, subId, rptInst));
    }
    rptInst.setAsync(false);
    rptInst.setPollingFrequency(1000);
    rptInst.setMaxWait(30000);
    do {
      if (this.status == IExecutor.Status.canceling) {
        this.status = IExecutor.Status.cancelled;

        throw new SQLException(String.format("Report '%s' is cancelled.", subId));
      }

      int status = rptInst.pollStatus();
      switch (status) {
      case 1:
      case 2:
      case 20:
      case 21:
        return status;
      case 3:
        WebReportMessage msg = rptInst.getMessage(true);
        throw new SQLException(String.format(
            "Failed to execute query '%s', RalreRix server returned error, number '%s', message '%s'.", subId, msg.getLastErrorNumber(), msg.getMessageText()));
      }
    } while (true);
  }

  private CsvResultSet convertToResultSet(Statement parentStmt,
      ResultSetMetaData rstMD, String output) throws SQLException {
    String term = "\u0000";
    output = output.replace(VALUE_SEPARATOR, term);
    InputStream csvIS = new ByteArrayInputStream(
        output.getBytes(StandardCharsets.UTF_8));
    Reader reader = new InputStreamReader(csvIS, StandardCharsets.UTF_8);
    CsvResultSet rst = new CsvResultSet(parentStmt, rstMD, reader, '\u0000',
        getTerminator(output), '\u0001', true);
    rst.setDateFormats(dateFormats);
    rst.setTimeFormats(timeFormats);
    rst.setTimestampFormats(timestampFormats);

    return rst;
  }

  private static WebAttributeForm getAttributeForm(WebAttribute a, String afId)
      throws SQLException, WebObjectsException {
    WebAttributeForms afs = a.getForms();
    for (int i = 0; i < afs.size(); i++) {
      WebAttributeForm af = afs.get(i);
      if (af.getID().equalsIgnoreCase(afId)) {
        return af;
      }
    }
    throw new SQLException(String.format(
        "Could not find form from attribute %s by id %s.", a.getDisplayName(),
        afId));
  }

  private static String getTerminator(String output) {
    int idx0 = output.indexOf('\r');
    int idx1 = output.indexOf('\n');
    if (idx0 == -1 && idx1 == -1) {
      return "\n";
    }
    if (idx0 != -1 && idx1 == -1) {
      return String.valueOf(output.charAt(idx0));
    }
    if (idx0 == -1 && idx1 != -1) {
      return String.valueOf(output.charAt(idx1));
    }

    int idx = Math.min(idx0, idx1);
    if (Math.abs(idx0 - idx1) == 1) {
      return output.substring(idx, idx + 2);
    }

    return String.valueOf(output.charAt(idx));
  }

  private static String removeSingleQuotes(String value) {
    if (value == null) {
      return null;
    }
    if (value.startsWith("'") && value.endsWith("'")) {
      return value.substring(1, value.length() - 1);
    }
    return value;
  }

  private static boolean isInteger(String str) {
    try {
      Integer.parseInt(str);
    } catch (NumberFormatException e) {
      return false;
    }
    return true;
  }

  private static String getFullPath(WebObjectInfo wo)
      throws WebObjectsException {
    if (wo == null) {
      return String.valueOf(wo);
    }
    StringBuilder sb = new StringBuilder();
    wo.populate();
    SimpleList l = wo.getAncestors();
    for (int i = 0; i < l.size(); i++) {
      sb.append(((WebObjectInfo) l.item(i)).getDisplayName()).append(" > ");
    }
    sb.append(wo.getDisplayName());
    return sb.toString();
  }
}
