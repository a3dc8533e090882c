/*
 * Runs SQL queries and stored reports against a Cognos server over its SOAP services and exposes
 * the results through JDBC. Construction logs on at the first configured dispatcher that accepts
 * the credentials, then loads the package's routing group, model metadata, report folder listing
 * and the usable packages, and builds a catalog from them. executeQuery turns a parsed SELECT into
 * a report specification run as CSV, and executeReport runs a stored report as XML. Both go
 * through runReportOrSpec, which adds credentials and prompt values, polls the asynchronous reply,
 * and returns a stream that pages the saved output in 8 MB blocks and deletes it on close. A
 * shared status field decides which calls are allowed and carries cancellation from another thread
 * into the polling loop.
 */
package com.norrirex.jdbc.cognos;

import com.cognos.developer.schemas.bibus._3.AgentDefinition;
import com.cognos.developer.schemas.bibus._3.AsynchDetail;
import com.cognos.developer.schemas.bibus._3.AsynchDetailParameterValues;
import com.cognos.developer.schemas.bibus._3.AsynchDetailParameters;
import com.cognos.developer.schemas.bibus._3.AsynchDetailReportMetadata;
import com.cognos.developer.schemas.bibus._3.AsynchDetailReportOutput;
import com.cognos.developer.schemas.bibus._3.AsynchDetailReportStatus;
import com.cognos.developer.schemas.bibus._3.AsynchDetailReportStatusEnum;
import com.cognos.developer.schemas.bibus._3.AsynchOptionBoolean;
import com.cognos.developer.schemas.bibus._3.AsynchOptionEnum;
import com.cognos.developer.schemas.bibus._3.AsynchOptionInt;
import com.cognos.developer.schemas.bibus._3.AsynchReply;
import com.cognos.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.cognos.developer.schemas.bibus._3.AsynchSecondaryRequest;
import com.cognos.developer.schemas.bibus._3.BaseClass;
import com.cognos.developer.schemas.bibus._3.BaseParameter;
import com.cognos.developer.schemas.bibus._3.BaseReport;
import com.cognos.developer.schemas.bibus._3.BiBusHeader;
import com.cognos.developer.schemas.bibus._3.ContentManagerService_PortType;
import com.cognos.developer.schemas.bibus._3.DeleteOptions;
import com.cognos.developer.schemas.bibus._3.EncodingEnum;
import com.cognos.developer.schemas.bibus._3.MonitorOptionBoolean;
import com.cognos.developer.schemas.bibus._3.MonitorOptionEnum;
import com.cognos.developer.schemas.bibus._3.Option;
import com.cognos.developer.schemas.bibus._3.OrderEnum;
import com.cognos.developer.schemas.bibus._3.Output;
import com.cognos.developer.schemas.bibus._3.OutputEncapsulationEnum;
import com.cognos.developer.schemas.bibus._3.ParameterCapabilityEnum;
import com.cognos.developer.schemas.bibus._3.ParameterDataTypeEnum;
import com.cognos.developer.schemas.bibus._3.ParameterValue;
import com.cognos.developer.schemas.bibus._3.ParmValueItem;
import com.cognos.developer.schemas.bibus._3.PropEnum;
import com.cognos.developer.schemas.bibus._3.Query;
import com.cognos.developer.schemas.bibus._3.QueryOptions;
import com.cognos.developer.schemas.bibus._3.Report;
import com.cognos.developer.schemas.bibus._3.ReportServiceMetadataSpecification;
import com.cognos.developer.schemas.bibus._3.ReportServiceReportSpecification;
import com.cognos.developer.schemas.bibus._3.ReportService_PortType;
import com.cognos.developer.schemas.bibus._3.ReportService_ServiceLocator;
import com.cognos.developer.schemas.bibus._3.ReportView;
import com.cognos.developer.schemas.bibus._3.RoutingInfo;
import com.cognos.developer.schemas.bibus._3.RunOptionBoolean;
import com.cognos.developer.schemas.bibus._3.RunOptionEnum;
import com.cognos.developer.schemas.bibus._3.RunOptionInt;
import com.cognos.developer.schemas.bibus._3.RunOptionOutputEncapsulation;
import com.cognos.developer.schemas.bibus._3.RunOptionStringArray;
import com.cognos.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;
import com.cognos.developer.schemas.bibus._3.SimpleParmValueItem;
import com.cognos.developer.schemas.bibus._3.Sort;
import com.cognos.developer.schemas.bibus._3.Specification;
import com.cognos.developer.schemas.bibus._3.StringProp;
import com.cognos.developer.schemas.bibus._3.XmlEncodedXML;
import com.cognos.developer.schemas.bibus._3._package;
import com.norrirex.cognos.IAuthentication;
import com.norrirex.jdbc.CsvResultSet;
import com.norrirex.jdbc.IExecutor.Status;
import com.norrirex.jdbc.IReportExecutor;
import com.norrirex.jdbc.JdbcDataSourceConfiguration;
import com.norrirex.jdbc.JdbcDriver;
import com.norrirex.jdbc.SQLStateClass;
import com.norrirex.jdbc.SQLUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.sf.jsqlparser.statement.select.PlainSelect;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Stub;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.NodeList;

/**
 * One logged-on session per instance: the two service stubs, the routing info and the catalog are
 * filled by logon() and cleared by logoff(). The execute methods are synchronized, so one instance
 * runs one query at a time.
 */
public class CognosClient implements IReportExecutor {
	private final static Logger LOGGER = Logger.getLogger(CognosClient.class);

	private final static String SCHEMAS_NAMESPACE = "http://developer.cognos.com/schemas/bibus/3/";
	private final static String BIBUS_HEADER_NAME = "biBusHeader";
	/**
	 * The single %s receives the XML-escaped package search path, and "/model[last()]" selects
	 * that package's last model. Depth 0 asks only for the top level of the model, with the listed
	 * properties.
	 */
	private final static String METADATA_SPEC_TEMPLATE = "<metadataRequest connection=\"%s/model[last()]\"><Metadata authoringLocale=\"en-us\" xml:lang=\"\" Depth=\"0\" start_atPath=\"\" no_collections=\"1\" _enumLabels=\"1\"><Properties><Property name=\"*/@name\"/><Property name=\"*/@_ref\"/><Property name=\"*/@datatype\"/><Property name=\"*/@precision\"/><Property name=\"*/@scale\"/><Property name=\"*/@currency\"/><Property name=\"*/@usage\"/><Property name=\"*/@hidden\"/><Property name=\"./folder\"/><Property name=\"folder/@isNamespace\"/><Property name=\"./querySubject\"/><Property name=\"./queryItem\"/><Property name=\"./queryItemFolder\"/><Property name=\"./filter\"/><Property name=\"./calculation\"/><Property name=\"./dimension\"/><Property name=\"dimension/@type\"/><Property name=\"./hierarchy\"/><Property name=\"./level\"/><Property name=\"./measure\"/><Property name=\"./measureFolder\"/><Property name=\"./dataSource\"/><Property name=\"dataSource/@interface\"/><Property name=\"dataSource/@queryType\"/></Properties></Metadata></metadataRequest>";

	private final CognosConnectionSettings connSettings;
	/**
	 * Set by _logon from the authentication class; reset to null when a dispatcher fails and by
	 * logoff.
	 */
	private ContentManagerService_PortType cogCMService;
	private ReportService_PortType cogRptService;
	/**
	 * URL of the dispatcher where logon succeeded; used only in the log-off error message.
	 */
	private URL activeDispatcher;
	private CognosConnection cogConn;
	private CognosCatalog cogCatalog;
	/**
	 * Configured packages that the server also returns for this user, filled by
	 * _getAvailableDatabases at each logon.
	 */
	private List<JdbcDataSourceConfiguration.Database> availableDatabases;

	/**
	 * Stays null unless the package has a routing server group; spreadBiBusHeader copies it into
	 * the header of every later request.
	 */
	private RoutingInfo routingInfo;

	/**
	 * Lifecycle state. cancel() reads and writes it from another thread while an execute method is
	 * running, and wait() polls it between server round trips.
	 */
	private Status status;

	/**
	 * logon() runs before status is set, so if logon throws, no client is created and no session
	 * is left open.
	 */
	public CognosClient(CognosConnection cogConn) throws SQLException {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(String.format("%s.<init>(%s)", this, cogConn));

		this.cogConn = cogConn;
		// Requires the connection's settings to be CognosConnectionSettings; any other type fails
		// with ClassCastException here.
		this.connSettings = (CognosConnectionSettings) cogConn.getConnectionSettings();
		logon();
		this.status = Status.initialized;
	}

	CognosConnection getConnection() {
		return cogConn;
	}

	/**
	 * Returns the catalog built during logon; it is null after logoff until validateConnection
	 * logs on again.
	 */
	CognosCatalog getCatalog() throws SQLException {
		if (LOGGER.isTraceEnabled())
			LOGGER.trace(String.format("%s.getCatalog()", this));

		return cogCatalog;
	}

	List<JdbcDataSourceConfiguration.Database> getAvailableDatabases() {
		return availableDatabases;
	}

	/**
	 * The result columns come from the SELECT and the catalog before anything runs, so the
	 * CsvResultSet knows the column types regardless of the CSV content. The SELECT is then turned
	 * into a report specification and run in CSV format.
	 */
	@Override
	synchronized public ResultSet executeQuery(String subId, Statement parentStmt, PlainSelect ps,
			TreeMap<String, Set<String>> params) throws SQLException {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(String.format("%s.executeQuery(%s, %s, %s, %s)", this, subId, parentStmt, ps, params));

		// Rejects the call unless the status allows execution, and pings the server, logging on
		// again when auto-reconnect is enabled.
		validateConnection("executeQuery");

		ResultSetMetaData rsMetaData = SQLUtils.getResultSetMetaData(ps, cogCatalog);

		CognosReportBuilder rptBuilder = new CognosReportBuilder(this);
		String rptSpec = rptBuilder.buildReport(subId, ps);

		try {
			// From here a concurrent cancel() can move the status to canceling, which wait() picks
			// up between polls.
			status = Status.executing;

			InputStream csvIS = runReportOrSpec(subId, null, rptSpec, params, "CSV");

			Reader reader = null;
			CognosDataSourceConfiguration.Settings settings = connSettings.getServer().getSettings();
			// Both the encoding and the CSV syntax come from the server's RSVP.CSV.* settings, so
			// the reader must match what the server writes.
			reader = new InputStreamReader(csvIS, settings.get("RSVP.CSV.ENCODING"));

			// Only the first character of the delimiter and qualifier settings is used, while the
			// terminator is passed as a whole string.
			ResultSet rs = new CsvResultSet(parentStmt, rsMetaData, reader,
					settings.get("RSVP.CSV.DELIMITER").charAt(0), settings.get("RSVP.CSV.TERMINATOR"),
					settings.get("RSVP.CSV.QUALIFIER").charAt(0), true);
			// A cancel that arrives after the polling loop has finished is still honoured here,
			// and the already-built result set is not returned.
			if (status == Status.canceling)
				status = Status.cancelled;

			if (status == Status.cancelled)
				throw new SQLException(String.format("Query '%s' is cancelled.", subId));

			status = Status.succeeded;

			return rs;
		} catch (Exception e) {
			status = Status.failed;

			LOGGER.error(
					String.format("Failed executing query, subId = %s, ps = %s, params = %s", subId, ps, params));
			// Writes the failing specification to the driver's Log folder as <subId>.rpt.xml for
			// later inspection.
			logReportSpec(subId, rptSpec);

			throw extractErrorDetail(e, String.format("Failed to execute query '%s'.", subId));
		} finally {
			// Wakes a cancel() waiting on this monitor. notify() is legal here only because the
			// method is synchronized.
			notify();
		}
	}

	/**
	 * Runs a stored report by its search path in XML format and parses the result with
	 * CognosXmlResultSet. Unlike executeQuery, the reader is fixed to UTF-8, and no report
	 * specification is logged on failure.
	 */
	@Override
	synchronized public ResultSet executeReport(String subId, Statement parentStmt, String rptSearchPath,
			TreeMap<String, Set<String>> params) throws SQLException {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(String.format("%s.executeReport(%s, %s, %s, %s)", this, subId, parentStmt, rptSearchPath,
					params));

		validateConnection("executeReport");

		try {
			status = Status.executing;

			InputStream csvIS = runReportOrSpec(subId, rptSearchPath, null, params, "XML");
			Reader reader = new InputStreamReader(csvIS, StandardCharsets.UTF_8.name());
			ResultSet rst = new CognosXmlResultSet(parentStmt, reader);

			if (status == Status.canceling)
				status = Status.cancelled;

			if (status == Status.cancelled)
				throw new SQLException(String.format("Query '%s' is cancelled.", subId));

			status = Status.succeeded;

			return rst;
		} catch (Exception e) {
			status = Status.failed;

			LOGGER.error(String.format("Failed executing report, subId = %s, searchPath = %s, params = %s", subId,
					rptSearchPath, params));

			throw extractErrorDetail(e, String.format("Failed to execute report '%s'.", subId));
		} finally {
			notify();
		}
	}

	@Override
	public void cancel() {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(String.format("%s.cancel()", this));

		if (Status.executing.equals(this.status)) {
			status = Status.canceling;
			while (status == Status.canceling) {
				try {
					synchronized (this) {
						wait(1000);
					}
				} catch (InterruptedException ie) {
				}
			}
		}
	}

	@Override
	public void close() throws SQLException {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(String.format("%s.close()", this));

		try {
			logoff();
		} catch (Exception e) {
			throw extractErrorDetail(e, String.format("Failed to log off Cognos from '%s'.", activeDispatcher));
		} finally {
			status = Status.closed;
		}
	}

	@Override
	public Status getStatus() {
		return status;
	}

	/**
	 * Routing info is read before the metadata, so the metadata request and all later calls
	 * already carry the package's routing server group. Any failure after a successful _logon ends
	 * the server session before the error is rethrown with the package name.
	 */
	private void logon() throws SQLException {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(String.format("%s.logon()", this));

		_logon();

		try {
			Date modified = _getRountingInfo();
			String metadataXml = _getMetedataXml();
			TreeMap<String, List<BaseReport>> fld2Rpts = _getFld2Rpts();
			cogCatalog = new CognosCatalog(this, modified, metadataXml, fld2Rpts);

			this.availableDatabases = _getAvailableDatabases();

			if (LOGGER.isDebugEnabled())
				LOGGER.debug(String.format("Successfully logged on '%s'.", activeDispatcher));
			// Set here as well because validateConnection calls logon() after clearing the status.
			this.status = Status.initialized;
		} catch (Exception e) {
			// Log off from the Cognos server.
			try {
				getCogCMService(true).logoff();
			} catch (Exception ee) {
				LOGGER.warn("Failed log off from Cognos.", ee);
			}
			throw extractErrorDetail(e,
					String.format("Failed to access package '%s'.", connSettings.getDatabase().getPackage()));
		}
	}

	/**
	 * Creates the authentication class named in the server settings by reflection, which needs a
	 * public no-argument constructor. Dispatchers are then tried in list order, stopping at the
	 * first success. With an empty dispatcher list the loop does nothing and both services stay
	 * unset.
	 */
	private void _logon() throws SQLException {
		IAuthentication logon;
		try {
			logon = (IAuthentication) (Class
					.forName(connSettings.getServer().getAuthenticationClass())
					.newInstance());
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			throw new SQLException(
					String.format(
							"Failed to logon Cognos, could not instantiate authentication class '%s'.",
							connSettings.getServer().getAuthenticationClass()),
					e);
		}

		List<URL> dispatchers = ((CognosDataSourceConfiguration.Server) connSettings.getServer()).getDispatchers();
		Exception firstEx = null;
		for (int i = 0; i < dispatchers.size(); i++) {
			URL url = dispatchers.get(i);
			try {
				cogCMService = logon.logon(url, connSettings.getNamespace(), connSettings.getUid(),
						connSettings.getPwd());
				activeDispatcher = url;

				cogRptService = new ReportService_ServiceLocator().getreportService(url);
				// Copies the biBusHeader from the logon response onto both stubs, so the report
				// service shares the session just opened on the content manager.
				spreadBiBusHeader(false);

				break;
			} catch (Exception e) {
				// Clears the half-initialised stubs, so that a failed dispatcher's services are
				// never used once the loop moves on.
				cogCMService = null;
				cogRptService = null;
				LOGGER.error(String.format("Failed to log on Cognos at '%s'", url), e);
				if (firstEx == null)
					firstEx = e;
				// An error is raised only after the last dispatcher has failed. Its text is built
				// from the first failure: a connect error names the first dispatcher, a
				// CM-CAM-4005 fault gets SQL state class 28, and anything else gets a generic
				// message listing all dispatchers.
				if (i == dispatchers.size() - 1) {
					if (firstEx.getCause() instanceof ConnectException) {
						throw new SQLException(String.format("Failed to logon Cognos at '%s', %s.", dispatchers.get(0),
								firstEx.getMessage()));
					} else if (firstEx instanceof AxisFault) {
						try {
							String firstMsg = getFirstMessageString((AxisFault) firstEx);
							if (firstMsg != null && firstMsg.startsWith("CM-CAM-4005")) {
								throw new SQLException(
										String.format("Failed to logon Cognos at '%s', %s", dispatchers.get(0), firstMsg),
										SQLStateClass.C28.getStateCode());
							}
						} catch (XPathExpressionException xpe) {
						}
					}
					throw new SQLException(String.format(
							"Failed to logon Cognos at '%s', please refer to previous errors for more information.",
							dispatchers));
				}
			}
		}
	}

	/**
	 * Queries the package by its configured search path and returns its modification time. It also
	 * records the routing server group, if the package has one. A missing package, or one the user
	 * cannot see, produces an SQLException. Without a configured package it returns null and
	 * routingInfo is left untouched.
	 */
	private Date _getRountingInfo() throws RemoteException, Exception {
		if (connSettings.getDatabase().getPackage() == null) // No package is specified.
			return null;

		Date modified = null;

		SearchPathMultipleObject searchPath = new SearchPathMultipleObject();
		searchPath.set_value(connSettings.getDatabase().getPackage());

		BaseClass[] bc = getCogCMService(true).query(searchPath,
				new PropEnum[] { PropEnum.searchPath, PropEnum.routingServerGroup, PropEnum.modificationTime },
				new Sort[0], new QueryOptions());

		if (bc != null && bc.length > 0) {
			// Only the first object returned is used; its type is expected to be a package, given
			// the cast on the next line.
			modified = bc[0].getModificationTime().getValue().getTime();
			String routingSrvGroup = ((_package) bc[0]).getRoutingServerGroup().getValue();

			if (routingSrvGroup != null) {
				routingInfo = new RoutingInfo();
				routingInfo.setRoutingServerGroup(routingSrvGroup);

				if (LOGGER.isDebugEnabled())
					LOGGER.debug(String.format("%s RoutingServerGroup set to %s.", this, routingSrvGroup));
			} else {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug(String.format("%s no RoutingServerGroup set", this));
			}
			return modified;
		}

		throw new SQLException(String.format(
				"Failed to access package '%s', it doesn't exist or you don't have acceess permission.",
				connSettings.getDatabase().getPackage()));
	}

	/**
	 * Runs the metadata request as a report-service specification with prompting off and a primary
	 * wait threshold of 10. It blocks in wait() until the reply completes. The metadata is taken
	 * from the reply itself, or else fetched with getOutput when the server reports it ready.
	 * Returns null when no package is configured.
	 */
	private String _getMetedataXml() throws RemoteException, Exception {
		if (connSettings.getDatabase().getPackage() == null) // No package is specified.
			return null;

		String metadataXml = null;
		Option[] options = new Option[2];
		RunOptionBoolean promptOpt = new RunOptionBoolean();
		promptOpt.setName(RunOptionEnum.prompt);
		promptOpt.setValue(false);
		options[0] = promptOpt;
		RunOptionInt roPrimary = new RunOptionInt();
		roPrimary.setName(com.cognos.developer.schemas.bibus._3.RunOptionEnum.primaryWaitThreshold);
		roPrimary.setValue(10);
		options[1] = roPrimary;

		XmlEncodedXML encodedSpec = new XmlEncodedXML();
		// Escaping is required because the package path is placed inside a double-quoted XML
		// attribute of the template.
		String spec = String.format(METADATA_SPEC_TEMPLATE, StringEscapeUtils.escapeXml(connSettings.getDatabase().getPackage()));
		encodedSpec.set_value(spec);

		Specification specification = new Specification();
		specification.set_value(encodedSpec.toString());

		ReportServiceMetadataSpecification metaspec = new ReportServiceMetadataSpecification();
		metaspec.setValue(specification);

		// Passing false keeps the tracking of the current conversation in the header instead of
		// starting a new one.
		AsynchReply reply = getCogRptService(false).runSpecification(metaspec, new ParameterValue[0], options);
		reply = wait(reply, null);

		if (reply.getStatus().equals(AsynchReplyStatusEnum.complete)
				|| reply.getStatus().equals(AsynchReplyStatusEnum.conversationComplete)) {
			// yes, we got a result
			metadataXml = getMetadataOutput(reply);
			if (metadataXml == null) {
				if (outputIsReady(reply)) {
					AsynchReply outputResp = getCogRptService(false).getOutput(reply.getPrimaryRequest(),
							new ParameterValue[0], new Option[0]);
					metadataXml = getMetadataOutput(outputResp);
				}
			}
		} else {
			throw new SQLException("Unable to retrieve the metadata.  The runSpecification response is: "
					+ reply.getStatus().getValue());
		}

		return metadataXml;
	}

	/**
	 * Lists the reports in the configured report folders, grouped by folder name in a
	 * case-insensitive map. The lists are sorted ascending by default name, as returned by the
	 * server. Only reports, report views and queries are kept, and those whose parent is an agent
	 * definition are skipped.
	 */
	private TreeMap<String, List<BaseReport>> _getFld2Rpts() throws RemoteException, Exception {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(String.format("%s._getFdl2Rpts()", this));

		TreeMap<String, List<BaseReport>> map = new TreeMap<String, List<BaseReport>>(String.CASE_INSENSITIVE_ORDER);

		// With no folders configured it returns an empty map without a query; this also keeps the
		// trailing-separator removal below from running on an empty builder.
		if (((CognosDataSourceConfiguration.Database) connSettings.getDatabase()).getReportFolders().size() == 0)
			return map;

		StringBuilder sb = new StringBuilder();

		for (JdbcDataSourceConfiguration.ReportFolder rptFld : ((CognosDataSourceConfiguration.Database) connSettings
				.getDatabase()).getReportFolders()) {
			if (rptFld.isIncludeSubfolder())
				sb.append(rptFld.getPath()).append("//*");
			else
				sb.append(rptFld.getPath()).append("/*");
			sb.append('|');
		}
		sb.delete(sb.length() - 1, sb.length());

		SearchPathMultipleObject searchPath = new SearchPathMultipleObject();
		searchPath.set_value(sb.toString());

		BaseClass[] bcArray = getCogCMService(true).query(searchPath,
				new PropEnum[] { PropEnum.searchPath, PropEnum.defaultName, PropEnum.type, PropEnum.parent },
				new Sort[] { new Sort(OrderEnum.ascending, PropEnum.defaultName) }, new QueryOptions());

		for (BaseClass bc : bcArray) {
			if ((bc instanceof Report) || (bc instanceof ReportView) || (bc instanceof Query)) {
				// Exclude reports whose parent is an agent definition.

				if (bc.getParent() != null && bc.getParent().getValue() != null && bc.getParent().getValue().length > 0
						&& (bc.getParent().getValue()[0] instanceof AgentDefinition))
					continue;

				String fldName = null;

				for (JdbcDataSourceConfiguration.ReportFolder rptFld : ((CognosDataSourceConfiguration.Database) connSettings
						.getDatabase()).getReportFolders()) {
					// The first configured folder whose path is a case-insensitive prefix wins. So
					// if "/content/A" is listed before "/content/A/B", a report in B is filed
					// under A's name.
					if (bc.getSearchPath().getValue().toUpperCase().startsWith(rptFld.getPath().toUpperCase())) {
						fldName = rptFld.getName();
						break;
					}
				}

				// An object that matches no configured folder aborts the whole logon with a
				// RuntimeException.
				if (fldName == null)
					throw new RuntimeException(
							String.format("Failed to find folder for report %s.", bc.getSearchPath().getValue()));

				List<BaseReport> l = map.get(fldName);
				if (l == null) {
					l = new ArrayList<BaseReport>();
					map.put(fldName, l);
				}
				l.add((BaseReport) bc);
			}
		}

		return map;
	}

	/**
	 * This query returns those databases configured in data source configuration
	 * that are also available on the Cognos server.
	 * 
	 * @return a list of available databases.
	 */
	private List<JdbcDataSourceConfiguration.Database> _getAvailableDatabases() throws RemoteException, Exception {
		// Each package path loses its last character, which is replaced by a permission predicate
		// and a closing bracket. So a path ending in a "]" predicate, such as
		// "/content/package[@name='P']", becomes "/content/package[@name='P' and
		// permission('traverse') and permission('read') and permission('execute')]". All packages
		// are then queried in one call.
		List<JdbcDataSourceConfiguration.Database> dbs = new ArrayList<JdbcDataSourceConfiguration.Database>();
		StringBuilder sb = new StringBuilder();
		// Keyed by the configured package path and compared case-insensitively, so the paths the
		// server returns map back to their configuration even when their case differs.
		Map<String, JdbcDataSourceConfiguration.Database> m = new TreeMap<String, JdbcDataSourceConfiguration.Database>(
				String.CASE_INSENSITIVE_ORDER);
		for (JdbcDataSourceConfiguration.Database d : ((CognosDataSourceConfiguration.Server) connSettings.getServer())
				.getDatabases()) {
			CognosDataSourceConfiguration.Database cogDb = (CognosDataSourceConfiguration.Database) d;
			sb.append(cogDb.getPackage());
			sb.deleteCharAt(sb.length() - 1);
			sb.append(" and permission('traverse') and permission('read') and permission('execute')]");
			sb.append('|');
			m.put(cogDb.getPackage(), cogDb);
		}
		if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);

		SearchPathMultipleObject searchPath = new SearchPathMultipleObject();
		searchPath.set_value(sb.toString());
		BaseClass[] bc = getCogCMService(true).query(searchPath, new PropEnum[] { PropEnum.searchPath }, new Sort[0],
				new QueryOptions());
		for (int i = 0; i < bc.length; i++) {
			// Returned packages whose search path does not match a configured one are ignored. The
			// result follows the server's order, not the configuration's.
			JdbcDataSourceConfiguration.Database db = m.get(((_package) bc[i]).getSearchPath().getValue());
			if (db != null)
				dbs.add(db);
		}

		return dbs;
	}

	private void logoff() throws Exception {
		if (LOGGER.isDebugEnabled())
			LOGGER.debug(String.format("%s.logoff()", this));

		// Makes repeated close() calls a no-op, without a second log-off request.
		if (Status.closed.equals(status))
			return;

		try {
			getCogCMService(false).logoff();
		} finally {
			// Cleared in finally, so even a failed log-off leaves no stub or catalog in use.
			cogCMService = null;
			cogRptService = null;
			routingInfo = null;
			cogCatalog = null;
			status = Status.closed;
		}
	}

	/**
	 * Exactly one source is used: the specification when strRptSpec is non-null, otherwise the
	 * search path. It returns a stream over the saved output. The caller must close the stream to
	 * delete that output, and must read it while this client is still logged on, because the
	 * stream queries through this client's content-manager service.
	 */
	InputStream runReportOrSpec(String subId, String strSearchPath, String strRptSpec,
			TreeMap<String, Set<String>> nvPairs, String format) throws Exception {
		if (LOGGER.isTraceEnabled())
			LOGGER.trace(String.format("%s.runReportOrSpec(%s, %s, %s, %s)", this, subId, strSearchPath,
					strRptSpec == null ? null
							: strRptSpec.substring(0, Math.min(strRptSpec.length(), 100)) + "...",
					nvPairs));

		// At debug level every specification is written to the Log folder, not only the failing
		// ones.
		if (LOGGER.isDebugEnabled() && strRptSpec != null)
			logReportSpec(subId, strRptSpec);

		String outputPath = null;
		SearchPathSingleObject searchPath = null;
		ReportServiceReportSpecification rptSpec = null;

		if (strRptSpec == null) {
			searchPath = new SearchPathSingleObject(strSearchPath);
		} else {
			rptSpec = new ReportServiceReportSpecification();
			rptSpec.setValue(new Specification(strRptSpec));
		}

		List<ParameterValue> pvs = new ArrayList<ParameterValue>();
		ParameterValue pv = null;

		// Set password-less credential for each data source connection of the data
		// source.

		for (CognosDataSourceConfiguration.DataSourceConnection dsConn : ((CognosDataSourceConfiguration.Database) connSettings
				.getDatabase()).getDataSourceConnections()) {
			// The data source name is cut out of the connection path and used in the parameter
			// name, for example "credential:DS:password".
			String path = dsConn.getPath();
			String name = extractDataSourceName(path);

			pv = new ParameterValue();
			pv.setName("credential:" + name + ":password");

			// XML encoded credential with empty username and password.

			String dbSource = "<credential>" + "<dataSourceConnection>" + path + "</dataSourceConnection>"
					+ "<username/>" + "<password/>" + "</credential>";

			SimpleParmValueItem item = new SimpleParmValueItem();
			item.setUse(dbSource);
			item.setDisplay(name);
			item.setInclusive(true);
			pv.setValue(new ParmValueItem[] { item });
			pvs.add(pv);
		}

		// Set actual report prompts values.

		if (nvPairs != null && nvPairs.size() > 0)
			pvs.addAll(createParameterValues(subId, searchPath, rptSpec, nvPairs));

		// These options run the request in the background without saving output on the server. The
		// result comes back as URL-query-string encapsulated output in the requested format.
		// Primary and secondary wait thresholds are set, and the primary request is always
		// included in replies, because wait() needs it.
		List<Option> runOpts = new ArrayList<Option>();
		Option opt = null;

		/* Do not save output */
		RunOptionBoolean saveOutputOpt = new RunOptionBoolean();
		saveOutputOpt.setName(RunOptionEnum.saveOutput);
		saveOutputOpt.setValue(false);
		runOpts.add(saveOutputOpt);

		/* Request URL Encoding */
		RunOptionOutputEncapsulation outputEncapOpt = new RunOptionOutputEncapsulation();
		outputEncapOpt.setName(RunOptionEnum.outputEncapsulation);
		outputEncapOpt.setValue(OutputEncapsulationEnum.URLQueryString);
		runOpts.add(outputEncapOpt);

		/* Set run option of prompt to be false. */
		RunOptionBoolean promptOpt = new RunOptionBoolean();
		promptOpt.setName(RunOptionEnum.prompt);
		promptOpt.setValue(false);
		runOpts.add(promptOpt);

		// xml/CSV/etc
		RunOptionStringArray formatOpt = new RunOptionStringArray();
		formatOpt.setName(com.cognos.developer.schemas.bibus._3.RunOptionEnum.outputFormat);
		formatOpt.setValue(new String[] { format });
		runOpts.add(formatOpt);

		/* Set the maximum wait time for an asynchronous request to 5 seconds. */
		AsynchOptionInt primaryWaitOpt = new AsynchOptionInt();
		primaryWaitOpt.setName(AsynchOptionEnum.primaryWaitThreshold);
		primaryWaitOpt.setValue(5);
		runOpts.add(primaryWaitOpt);

		/* Ask for responses every 10 seconds. */
		AsynchOptionInt secondaryWaitOpt = new AsynchOptionInt();
		secondaryWaitOpt.setName(AsynchOptionEnum.secondaryWaitThreshold);
		secondaryWaitOpt.setValue(10);
		runOpts.add(secondaryWaitOpt);

		/* Always include the primary request in responses. */
		AsynchOptionBoolean alwaysIncludeOpt = new AsynchOptionBoolean();
		alwaysIncludeOpt.setName(AsynchOptionEnum.alwaysIncludePrimaryRequest);
		alwaysIncludeOpt.setValue(true);
		runOpts.add(alwaysIncludeOpt);

		/* Background report execution. */
		MonitorOptionBoolean backgroundOpt = new MonitorOptionBoolean();
		backgroundOpt.setName(MonitorOptionEnum.background);
		backgroundOpt.setValue(true);
		runOpts.add(backgroundOpt);

		AsynchReply reply = null;

		if (searchPath != null)
			reply = getCogRptService(true).run(searchPath, pvs.toArray(new ParameterValue[pvs.size()]),
					runOpts.toArray(new Option[runOpts.size()]));
		else
			reply = getCogRptService(true).runSpecification(rptSpec, pvs.toArray(new ParameterValue[pvs.size()]),
					runOpts.toArray(new Option[runOpts.size()]));

		// Blocks until the request completes. It throws if the request is cancelled or the server
		// offers no wait request.
		reply = wait(reply, subId);

		// Try the response first.
		AsynchDetail[] details = reply.getDetails();
		// Stops at the first Output object in any report-output detail; its search path is later
		// read and deleted through the content manager.
		for (int i = 0; i < details.length && outputPath == null; i++) {
			if (details[i] instanceof AsynchDetailReportOutput) {
				for (BaseClass bc : ((AsynchDetailReportOutput) details[i]).getOutputObjects()) {
					if (bc instanceof Output) {
						outputPath = ((Output) bc).getSearchPath().getValue();
						break;
					}
				}
			}
		}

		// If there is no output in the response, try getOutput.
		if (outputPath == null) {
			// Falls back to getOutput only when a report status detail says responseReady and the
			// reply offers a getOutput secondary request; the call carries only the background
			// option.
			if (outputIsReady(reply)) {
				outputEncapOpt = new RunOptionOutputEncapsulation();
				outputEncapOpt.setName(RunOptionEnum.outputEncapsulation);
				outputEncapOpt.setValue(OutputEncapsulationEnum.URLQueryString);

				reply = getCogRptService(false).getOutput(reply.getPrimaryRequest(), new ParameterValue[0],
						new Option[] { backgroundOpt });

				details = reply.getDetails();
				for (int i = 0; i < details.length && outputPath == null; i++) {
					if (details[i] instanceof AsynchDetailReportOutput) {
						for (BaseClass bc : ((AsynchDetailReportOutput) details[i]).getOutputObjects()) {
							if (bc instanceof Output) {
								outputPath = ((Output) bc).getSearchPath().getValue();
								break;
							}
						}
					}
				}
			}
		}

		// With no output found, the reply is dumped in UTF-8 to Log/<subId>.reply.txt: its status,
		// then one entry per detail. After that the method throws, so the caller always gets
		// either a stream or an exception.
		if (outputPath == null) {
			File replyFile = Paths.get(JdbcDriver.DRIVER_HOME, "Log", subId + ".reply.txt").toFile();
			try (BufferedWriter w = new BufferedWriter(new FileWriterWithEncoding(replyFile, StandardCharsets.UTF_8))) {
				w.write(String.format("status: %s", reply.getStatus().getValue()));
				w.newLine();
				w.newLine();

				for (int i = 0; i < details.length; i++) {
					w.write(String.format("details %d:", i));
					w.newLine();
					if (details[i] instanceof AsynchDetailReportStatus) {
						w.write(String.format("status = %s", ((AsynchDetailReportStatus) details[i]).getStatus().getValue()));
						w.newLine();
					} else if (details[i] instanceof AsynchDetailReportOutput) {
						BaseClass[] objects = ((AsynchDetailReportOutput) details[i]).getOutputObjects();
						for (int j = 0; j < objects.length; j++) {
							w.write(String.format("output object %d: %s", j, objects[j]));
							w.newLine();
						}
						String[] pages = ((AsynchDetailReportOutput) details[i]).getOutputPages();
						for (int j = 0; j < pages.length; j++) {
							w.write(String.format("output page %d: %s", j, pages[j]));
							w.newLine();
						}
					} else if (details[i] instanceof AsynchDetailParameterValues) {
						w.write("parameters: {");
						// pvs is reused here only for the dump; it now holds the parameter values
						// echoed in the reply, not those that were sent.
						pvs = Arrays.asList(((AsynchDetailParameterValues) details[i]).getParameters());
						for (int j = 0; j < pvs.size(); j++) {
							w.write(String.format("%s = [", pvs.get(j).getName()));
							ParmValueItem[] vs = pvs.get(j).getValue();
							for (int k = 0; k < vs.length; k++) {
								// Each value is cast to SimpleParmValueItem and written by its use
								// string.
								w.write(((SimpleParmValueItem) vs[k]).getUse().toString());
								w.write(k < vs.length - 1 ? ", " : "");
							}
							w.write(j < pvs.size() - 1 ? "], " : "]");
						}
						w.write("}");
						w.newLine();
					} else {
						w.write("unknown: " + details[i]);
					}
					w.newLine();
				}
			}
			throw new SQLException(String.format(
					"Report '%s' request completed but no output generated. Cognos reply is saved at %s.", subId,
					replyFile));
		}
		// The stream fetches the first block right away in its constructor, so a failure to read
		// the output surfaces here as an IOException.
		return new ReportOutputInputStream(subId, outputPath);

	}

	/**
	 * Every content-manager call goes through here, so each request carries the current session
	 * header and routing info. Passing true drops the tracking, so the request starts a new
	 * conversation.
	 */
	private ContentManagerService_PortType getCogCMService(boolean newConversation) throws Exception {
		spreadBiBusHeader(newConversation);
		return cogCMService;
	}

	/**
	 * Same as getCogCMService, for the report service. run, runSpecification, getParameters and
	 * getParametersSpecification use true; follow-up calls in the same conversation use false.
	 */
	private ReportService_PortType getCogRptService(boolean newConversation) throws Exception {
		spreadBiBusHeader(newConversation);
		return cogRptService;
	}

	/**
	 * Takes the header from the report stub's last response, or from the content-manager stub's
	 * when the report stub has none yet, as right after logon. It applies the conversation and
	 * routing settings, then installs that same header on both stubs, replacing their previous
	 * headers. Each getBiBusHeader call also resets the stub's timeout.
	 */
	private void spreadBiBusHeader(boolean newConversation) throws Exception {
		// TODO: Why the two are not sharing one BiBusHeader?
		BiBusHeader biBusHeader = getBiBusHeader((Stub) cogRptService);
		if (biBusHeader == null)
			biBusHeader = getBiBusHeader((Stub) cogCMService);
		((Stub) cogCMService)._getProperty(Stub.ENDPOINT_ADDRESS_PROPERTY);
		// Dropping the tracking makes the server treat the next request as the start of a new
		// conversation.
		if (newConversation) {
			biBusHeader.setTracking(null);
		}
		// A null routingInfo clears any routing left in a reused header.
		biBusHeader.setRouting(routingInfo);

		((Stub) cogRptService).clearHeaders();
		((Stub) cogRptService).setHeader(SCHEMAS_NAMESPACE, BIBUS_HEADER_NAME, biBusHeader);

		((Stub) cogCMService).clearHeaders();
		((Stub) cogCMService).setHeader(SCHEMAS_NAMESPACE, BIBUS_HEADER_NAME, biBusHeader);
	}

	/**
	 * check the connection to see if it is still valid. Log on again if auto
	 * reconnect is allowed.
	 */
	private String validateConnection(String command) throws SQLException {
		// check status to control if executing command is allowed.

		if (!Arrays.asList(Status.initialized, Status.cancelled, Status.succeeded, Status.failed).contains(status))
			throw new SQLException(String.format("Cannot execute %s command while '%s' is '%s'.", command, this, status));

		// The ping queries the current account ("~") for its user name; any exception counts as a
		// dead session.
		try {
			getCogCMService(false).query(new SearchPathMultipleObject("~"),
					new PropEnum[] { PropEnum.userName }, new Sort[0], new QueryOptions());
		} catch (Exception e) {
			// Without auto-reconnect the status becomes closed, so every later execute call is
			// rejected by the status check above.
			if (!connSettings.getServer().getAutoReconnect()) {
				status = Status.closed;
				return "Connection to Cognos is closed.";
			}

			// After a successful re-logon the catalog, routing and available databases are all
			// rebuilt, because logon() reloads them.
			status = null; // To guarantee _logon can continue.
			logon();
			status = Status.initialized; // We can continue if we reach here.
		}
		return null;
	}

	/**
	 * Builds the parameter values for the report prompts from the given name/value
	 * pairs, removing the SQL escapes and single quotes around the values.
	 */
	private List<ParameterValue> createParameterValues(String uuid, SearchPathSingleObject searchPath,
			ReportServiceReportSpecification rptSpec, TreeMap<String, Set<String>> nvPairs) throws Exception {
		List<ParameterValue> pvs = new ArrayList<ParameterValue>();
		ParameterValue pv = null;
		BaseParameter[] parameters = null;
		AsynchReply reply = null;

		// The prompts are read from the report itself, either the stored one or the specification,
		// and not from nvPairs. Names in nvPairs that the report does not declare are therefore
		// ignored, and the lookup uses the caller's TreeMap comparator.
		if (searchPath != null)
			reply = getCogRptService(true).getParameters(searchPath, new ParameterValue[0], new Option[0]);
		else
			reply = getCogRptService(true).getParametersSpecification(rptSpec, new ParameterValue[0], new Option[0]);

		reply = wait(reply, uuid);

		// If several parameter details come back, the last one wins.
		for (int i = 0; i < reply.getDetails().length; i++)
			if (reply.getDetails()[i] instanceof AsynchDetailParameters)
				parameters = ((AsynchDetailParameters) reply.getDetails()[i]).getParameters();

		// A report without parameters gets no prompt values, whatever nvPairs holds.
		if (parameters == null)
			return pvs;

		for (BaseParameter p : parameters) {
			String name = p.getName();
			Set<String> values = nvPairs.get(name);
			List<ParameterCapabilityEnum> capabilities = Arrays.asList(p.getCapabilities());
			ParameterDataTypeEnum type = p.getType();

			// A required parameter without values fails the run; an optional one is simply left
			// out.
			if (values == null || values.size() == 0) {
				// Validate missing parameters
				if (!capabilities.contains(ParameterCapabilityEnum.optional))
					throw new SQLException(String.format("Missing value for parameter '%s'.", name));
				continue;
			}

			// The kept value is the first in the set's iteration order. The caller's set is
			// changed in place, so later users of nvPairs see only that value.
			if (!capabilities.contains(ParameterCapabilityEnum.multivalued) && values.size() > 1) {
				// A single-value parameter set with more than one value uses the first one
				// and discards the rest.

				String first = values.toArray(new String[values.size()])[0];
				LOGGER.warn(String.format(
						"%s is a single value parameter, but %d values are provided. Only the first value %s is used and others are ignored.",
						name, values.size(), first));
				values.clear();
				values.add(first);
			}

			pv = new ParameterValue();
			pv.setName(name);

			List<SimpleParmValueItem> items = new ArrayList<SimpleParmValueItem>();

			// Each value is converted according to the parameter's declared type; types not
			// handled below, such as numbers, pass through unchanged.
			for (String s : values) {
				// Date values shaped like "{d 'yyyy-MM-dd'}" or "{ts '...'}" keep only the text
				// between the first quote and the last one; otherwise one pair of outer quotes is
				// removed. A date is then cut to its first 10 characters, and a datetime of 10 or
				// fewer characters gets " 00:00:00" appended. For string-like types, "'it''s'"
				// becomes "it's".
				if (type.equals(ParameterDataTypeEnum.xsdDate) || type.equals(ParameterDataTypeEnum.xsdDateTime)) {
					// Remove {ts 'xxxx' } {d 'xxxx' } escapes outside the quotes.

					if (s.startsWith("{ts '"))
						s = s.substring("{ts '".length(), s.lastIndexOf('\''));
					else if (s.startsWith("{d '"))
						s = s.substring("{d '".length(), s.lastIndexOf('\''));
					else
						s = removeSingleQuotes(s);

					// Date values are cut to yyyy-MM-dd, datetime values get a time part.

					if (type.equals(ParameterDataTypeEnum.xsdDate) && s.length() > 10)
						s = s.substring(0, 10);
					else if (type.equals(ParameterDataTypeEnum.xsdDateTime) && s.length() <= 10)
						s += " 00:00:00";
				} else if (type.equals(ParameterDataTypeEnum.xsdTime)) {
					// Remove {t 'xxxx' } escapes outside the quotes.

					if (s.startsWith("{t '"))
						s = s.substring("{t '".length(), s.lastIndexOf('\''));
					else
						s = removeSingleQuotes(s);
				} else if (type.equals(ParameterDataTypeEnum.xsdString)
						|| type.equals(ParameterDataTypeEnum.credential)
						|| type.equals(ParameterDataTypeEnum.hierarchyUniqueName)
						|| type.equals(ParameterDataTypeEnum.memberUniqueName)
						|| type.equals(ParameterDataTypeEnum.xsdDuration))
					s = removeSingleQuotes(s).replaceAll("''", "'");

				// Use and display carry the same converted text, and each item is inclusive.
				SimpleParmValueItem i = new SimpleParmValueItem();
				i.setUse(s);
				i.setDisplay(s);
				i.setInclusive(true);
				items.add(i);
			}
			pv.setValue(items.toArray(new ParmValueItem[items.size()]));
			pvs.add(pv);
		}

		return pvs;
	}

	/**
	 * Polls until the reply is complete or conversationComplete. Before each round it checks for
	 * cancellation: the server request is cancelled, the status is set to cancelled even if that
	 * call fails, and an SQLException is thrown. uuid only labels messages and is null for the
	 * metadata request.
	 */
	private AsynchReply wait(AsynchReply reply, String uuid) throws Exception {
		// while response is not complete

		while (!reply.getStatus().equals(AsynchReplyStatusEnum.complete) &&
		// TODO: Why use "conversationComplete".equals(reply.getStatus())?
				!reply.getStatus().equals(AsynchReplyStatusEnum.conversationComplete)) {

			if (status == Status.canceling) {
				try {
					getCogRptService(false).cancel(reply.getPrimaryRequest());
				} finally {
					status = Status.cancelled;
				}

				throw new SQLException(String.format("Report '%s' is cancelled.", uuid));
			}

			// a wait secondary request is needed to keep waiting
			if (!hasSecondaryRequest(reply, "wait")) {
				// Without a "wait" secondary request there is no way to keep polling, so the run
				// is abandoned.
				throw new SQLException(
						String.format("No wait request from response while waiting report '%s' finish on Cognos.", uuid));
			}

			// wait is supported, so call it
			reply = getCogRptService(false).wait(reply.getPrimaryRequest(), new ParameterValue[0], new Option[0]);
		}
		return reply;
	}

	/**
	 * Removes one pair of quotes only when the value both starts and ends with one: "'a'" becomes
	 * "a", while "'a" is returned unchanged. A null value returns null.
	 */
	private static String removeSingleQuotes(String value) {
		if (value == null)
			return null;

		if (value.startsWith("'") && value.endsWith("'"))
			return value.substring(1, value.length() - 1);
		else
			return value;
	}

	/**
	 * Reads the biBusHeader of the stub's most recent response, or returns null if none arrived
	 * yet. As a side effect it sets the stub timeout to 3,000,000 ms, that is 3000 seconds.
	 */
	private static BiBusHeader getBiBusHeader(Stub stub) throws Exception {
		SOAPHeaderElement soapHeader = stub.getResponseHeader(SCHEMAS_NAMESPACE, BIBUS_HEADER_NAME);
		// timeout of 3000 seconds
		stub.setTimeout(3000000);
		if (soapHeader != null) {
			BiBusHeader header = (BiBusHeader) soapHeader.getValueAsType(new QName(SCHEMAS_NAMESPACE, BIBUS_HEADER_NAME));
			return header;
		} else {
			return null;
		}
	}

	/**
	 * Check if the response has the given secondary request.
	 */
	private static boolean hasSecondaryRequest(AsynchReply response, String secondaryRequest) {
		AsynchSecondaryRequest[] secondaryRequests = response.getSecondaryRequests();
		for (int i = 0; i < secondaryRequests.length; i++) {
			if (secondaryRequests[i].getName().equalsIgnoreCase(secondaryRequest))
				return true;
		}

		return false;
	}

	/**
	 * True only when some report-status detail says responseReady and the same reply offers
	 * getOutput.
	 */
	private static boolean outputIsReady(AsynchReply reply) {
		for (int i = 0; i < reply.getDetails().length; i++) {
			if (reply.getDetails()[i] instanceof AsynchDetailReportStatus) {
				if (((AsynchDetailReportStatus) reply.getDetails()[i])
						.getStatus() == AsynchDetailReportStatusEnum.responseReady
						&& hasSecondaryRequest(reply, "getOutput"))
					return true;
			}
		}

		return false;
	}

	/**
	 * Returns the first non-null metadata detail, or null, which makes the caller try getOutput.
	 */
	private static String getMetadataOutput(AsynchReply reply) {
		AsynchDetail[] details = reply.getDetails();
		for (int i = 0; i < details.length; i++) {
			if (details[i] instanceof AsynchDetailReportMetadata) {
				XmlEncodedXML result = ((AsynchDetailReportMetadata) details[i]).getMetadata();
				if (result != null)
					return result.get_value();
			}
		}

		return null;
	}

	private static String extractDataSourceName(String dsConnectionPath) {
		final String DS_TAG = "/dataSource[@name='";
		final int DS_TAG_LEN = DS_TAG.length();
		final String DSCONN_TAG = "']/dataSourceConnection[@name='";

		int i = dsConnectionPath.indexOf(DS_TAG) + DS_TAG_LEN;
		int j = dsConnectionPath.indexOf(DSCONN_TAG, i);

		return dsConnectionPath.substring(i, j);
	}

	private static void logReportSpec(String subId, String rptSpec) {
		// Goes to <DRIVER_HOME>/Log/<subId>.rpt.xml. The bytes use the platform default charset,
		// and a write failure is only logged, never thrown.
		Path path = Paths.get(JdbcDriver.DRIVER_HOME, "Log", subId + ".rpt.xml");
		try {
			Files.write(path, rptSpec.getBytes(), StandardOpenOption.CREATE);

			LOGGER.debug(String.format("Cognos report specification for query %s is written to %s.", subId, path));
		} catch (IOException e) {
			LOGGER.warn(String.format("Failed to write Cognos report specification for queyr %s to %s.", subId, path));
		}
	}

	/**
	 * Always returns, never throws. An SQLException is returned as-is, so cancellation and status
	 * messages keep their text. An AxisFault with a messageString adds the fault message and that
	 * string. Anything else is reported by its class's simple name. The original exception is
	 * attached as the cause in both wrapped cases.
	 */
	private static SQLException extractErrorDetail(Exception cogError, String errorHeader) {
		if (cogError instanceof SQLException) {
			return (SQLException) cogError;
		} else if (cogError instanceof AxisFault) {
			try {
				String firstMsg = getFirstMessageString((AxisFault) cogError);
				if (firstMsg != null) {
					return new SQLException(String.format("%s Caused by Cognos error '%s - %s'.", errorHeader,
							cogError.getMessage(), firstMsg), cogError);
				}
			} catch (XPathExpressionException e) {
				// Quietly ignore.
			}
		}

		return new SQLException(String.format("%s Caused by '%s'.", errorHeader, cogError.getClass().getSimpleName()),
				cogError);
	}

	/**
	 * Searches from the parent of the first fault-detail element for any element whose local name
	 * is messageString, regardless of namespace. It returns the text of that element's first
	 * child, or null when none is found.
	 */
	private static String getFirstMessageString(AxisFault cogError) throws XPathExpressionException {
		XPath xpath = XPathFactory.newInstance().newXPath();
		XPathExpression xPathExpr = xpath.compile("//*[local-name()=\"messageString\"]");
		NodeList nl = (NodeList) xPathExpr.evaluate(cogError.getFaultDetails()[0].getParentNode(),
				XPathConstants.NODESET);

		if (nl.getLength() > 0)
			return nl.item(0).getFirstChild().getNodeValue();
		else
			return null;
	}

	/**
	 * Shared counter; each new client takes the next value to tag its log lines.
	 */
	private static int id = 0;
	/**
	 * Combines that counter with the runtime MXBean name of the JVM, so log lines can be told
	 * apart across clients and processes.
	 */
	private String pid = id++ + "$" + ManagementFactory.getRuntimeMXBean().getName();

	@Override
	public String toString() {
		return super.toString() + "$" + pid;
	}

	/**
	 * Streams a saved output object from the content store in blocks of BUFFER_SIZE bytes. The
	 * data is fetched as base64 and arrives as decoded bytes. It is an inner class, so every fetch
	 * and the final delete use the enclosing client's content-manager service and session.
	 */
	private class ReportOutputInputStream extends InputStream {
		/**
		 * 8 * 1024 * 1024 = 8,388,608 bytes per server fetch.
		 */
		private static final int BUFFER_SIZE = 8 * 1024 * 1024; // 8M bytes

		private final String uuid;
		private final String outputPath;
		private boolean closed;
		/**
		 * The total size reported by the server, compared against the bytes consumed to detect the
		 * end of the stream.
		 */
		private final int fileSize;
		private byte[] block;
		private int blockSize;
		/**
		 * Number of blocks fetched after the first one; the next block starts at (blockIndex + 1)
		 * * BUFFER_SIZE.
		 */
		private int blockIndex;
		private int cursor;

		private ReportOutputInputStream(String uuid, String outputPath) throws IOException {
			this.uuid = uuid;
			this.outputPath = outputPath;
			this.closed = false;

			PropEnum[] properties = { PropEnum.dataSize, PropEnum.data };
			QueryOptions opt = new QueryOptions();
			opt.setMaxDataBytes(new BigInteger(String.valueOf(BUFFER_SIZE)));
			opt.setDataEncoding(EncodingEnum.base64);

			BaseClass[] bc;
			try {
				bc = getCogCMService(false).query(new SearchPathMultipleObject(outputPath),
						properties, new Sort[0], opt);
			} catch (Exception e) {
				throw new IOException(String.format("Failed to get output for report '%s'.", uuid), e);
			}

			// Only the first object returned is read; the search path names a single output.
			Output output = (Output) bc[0];
			fileSize = output.getDataSize().getValue().intValue();
			block = output.getData().getValue();
			blockSize = block.length;
			blockIndex = 0;
			cursor = 0;

			// Skip a leading byte order mark.

			if (blockSize >= 3 && block[0] == (byte) 0xEF && block[1] == (byte) 0xBB && block[2] == (byte) 0xBF) { // UTF-8
																													// BOM
				cursor = 3;
			}

			if (blockSize >= 2) {
				if (block[0] == (byte) 0xFE && block[1] == (byte) 0xFF) { // Big-endian BOM
					cursor = 2;
				} else if (block[0] == (byte) 0xFF && block[1] == (byte) 0xFE) { // Little-endian BOM
					cursor = 2;
				}
			}

			// Checked last, so a four-byte mark overrides the two-byte match made above for the
			// same leading bytes.
			if (blockSize >= 4) {
				if (block[0] == (byte) 0x00 && block[1] == (byte) 0x00 && block[2] == (byte) 0xFE
						&& block[3] == (byte) 0xFF) { // Big-endian BOM
					cursor = 4;
				} else if (block[0] == (byte) 0xFF && block[1] == (byte) 0xFE && block[2] == (byte) 0x00
						&& block[3] == (byte) 0x00) { // Little-endian BOM
					cursor = 4;
				}
			}
		}

		@Override
		public int read() throws IOException {
			// Serves bytes from the current block as values from 0 to 255. When the block is used
			// up, it fetches the next one while blockIndex * BUFFER_SIZE + blockSize is below
			// fileSize. For example, with fileSize 10,000,000, the first block holds 8,388,608
			// bytes; since 8,388,608 < 10,000,000, the next fetch skips 8,388,608 bytes and gets
			// 1,611,392. After that, 8,388,608 + 1,611,392 = 10,000,000, so read returns -1.
			if (cursor < blockSize) {
				return block[cursor++] & 0xFF;
			} else {
				if (blockIndex * BUFFER_SIZE + blockSize < fileSize) {
					PropEnum[] properties = { PropEnum.dataSize, PropEnum.data };
					QueryOptions opt = new QueryOptions();
					opt.setMaxDataBytes(new BigInteger(String.valueOf(BUFFER_SIZE)));
					// The skip offset assumes every earlier block was a full BUFFER_SIZE, as
					// requested through maxDataBytes.
					opt.setSkipDataBytes(new BigInteger(String.valueOf((blockIndex + 1) * BUFFER_SIZE)));
					opt.setDataEncoding(EncodingEnum.base64);

					BaseClass[] bc;
					try {
						bc = getCogCMService(false).query(
								new SearchPathMultipleObject(outputPath), properties, new Sort[0], opt);
					} catch (Exception e) {
						throw new IOException(String.format("Failed to get more output for report '%s'.", uuid));
					}

					Output output = (Output) bc[0];
					block = output.getData().getValue();
					blockSize = block.length;
					blockIndex++;
					cursor = 0;

					return block[cursor++] & 0xFF;
				} else {
					return -1;
				}
			}
		}

		@Override
		public void close() throws IOException {
			Output output = new Output();
			StringProp strProp = new StringProp();
			strProp.setValue(outputPath);
			output.setSearchPath(strProp);

			DeleteOptions opt = new DeleteOptions();
			try {
				getCogCMService(false).delete(new BaseClass[] { output }, opt);
			} catch (Exception e) {
				throw new IOException(String.format("Failed deleting output for report '%s', the output path is '%s'.",
						uuid, outputPath));
			}
			closed = true;
		}

		@Override
		public boolean markSupported() {
			return false;
		}

		@Override
		public int available() throws IOException {
			if (closed)
				throw new IOException(String.format("Stream is closed for report output '%s'.", uuid));

			return fileSize - (blockIndex * BUFFER_SIZE + cursor);
		}
	}
}
