/*
 * Builds a JDBC-style catalog of schemas, tables and columns from Cognos package metadata XML, and
 * keeps that XML in a per-server, per-database cache file guarded by a cross-process lock. The
 * constructor takes the lock and, when caching is enabled, writes a header plus the raw XML. It
 * then parses the XML: query subjects, dimensions (hierarchies or measures) and calculations
 * become CognosTable objects, each starting with a link column. Finally it adds report, report
 * view and query tables from a folder map. getCache reads the same file under the same lock,
 * checks the header against the current settings and date, and rebuilds a catalog from the stored
 * XML. Display flags read from server settings at the start of parsing decide which levels and
 * properties become columns.
 */
package com.norrirex.jdbc.cognos;

import com.cognos.developer.schemas.bibus._3.BaseReport;
import com.cognos.developer.schemas.bibus._3.Query;
import com.cognos.developer.schemas.bibus._3.Report;
import com.cognos.developer.schemas.bibus._3.ReportView;
import com.norrirex.jdbc.CsvResultSet;
import com.norrirex.jdbc.JdbcCatalog;
import com.norrirex.jdbc.JdbcColumn;
import com.norrirex.jdbc.JdbcDataType;
import com.norrirex.jdbc.JdbcDriver;
import com.norrirex.jdbc.JdbcResultSetMetaData;
import com.norrirex.jdbc.JdbcSchema;
import com.norrirex.jdbc.JdbcTable;
import com.norrirex.jdbc.SQLUtils;
import com.norrirex.util.CrossProcessLock;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Catalog whose columns are CognosColumn. Its display flags, data source interface and query type
 * are instance state, and parseMetadataXml sets them before any table or column is built from
 * them.
 */
public class CognosCatalog extends JdbcCatalog<CognosColumn> {
	private static final Logger LOGGER = Logger.getLogger(CognosCatalog.class);
	private static final long serialVersionUID = 1L;
	/**
	 * Class-path resource holding a report spec; addTM1Hierarchy fills it in to ask Cognos for the
	 * level numbers and labels of an unnamed TM1 hierarchy.
	 */
	private static final String COG_TM1_LEVEL_TEMPLATE = "cognos-tm1-level-template.xml";
	/**
	 * Passed as the timeout to every CrossProcessLock created on the cache lock file.
	 */
	private static final long LOCK_TIMEOUT = 5000;
	/**
	 * trimOffPrefix tests single characters against this string with indexOf. Each character in
	 * it, the brackets included, therefore counts literally as a separator.
	 */
	private static final String SPACE_CHARS = "[ -_/]";
	/**
	 * markTableError appends this to a table whose columns failed to load, so the table stays
	 * visible but flagged. addCalculation checks for it before adding to the shared calculations
	 * table.
	 */
	private static final String ERROR_SUFFIX = " (error)";
	/**
	 * addColumn uses this to rename a clashing column, e.g. a second "Sales" becomes "Sales
	 * (duplicate_01)".
	 */
	private static final String DUPLICATE = "duplicate";
	public static final XPathFactory XPATH_FACTORY = XPathFactory.newInstance();
	/**
	 * PowerCube property names that never become columns. addLevelProperties compares them against
	 * upper-cased names whose level prefix has already been trimmed.
	 */
	private static final HashSet<String> POWER_CUBE_HIDDEN_PROPERTIES = new HashSet<>(
			Arrays.asList("PPDS_CODE", "_ROLLUPTYPE", "DIMENSION UNIQUE NAME", "HIERARCHY UNIQUE NAME", "LEVEL LABEL",
					"LEVEL NUMBER", "LEVEL UNIQUE NAME", "MEMBER UNIQUE NAME", "PARENT UNIQUE NAME"));
	/**
	 * Same list as for PowerCube plus "MEMBER CAPTION_", used for Dynamic Cube sources.
	 */
	private static final HashSet<String> DYNAMIC_CUBE_HIDDEN_PROPERTIES = new HashSet<>(Arrays.asList("PPDS_CODE",
			"_ROLLUPTYPE", "DIMENSION UNIQUE NAME", "HIERARCHY UNIQUE NAME", "LEVEL LABEL", "LEVEL NUMBER",
			"LEVEL UNIQUE NAME", "MEMBER UNIQUE NAME", "PARENT UNIQUE NAME", "MEMBER CAPTION_"));
	/**
	 * TM1 property names skipped when neither the name list nor the regex list selected them.
	 */
	private static final HashSet<String> TM1_HIDDEN_PROPERTIES = new HashSet<>(Arrays.asList("CALCULATION",
			"CAPTION_DEFAULT", "CROSSDIMCALC", "DIMENSION UNIQUE NAME", "HIERARCHY UNIQUE NAME", "LEVEL LABEL",
			"LEVEL NUMBER", "LEVEL UNIQUE NAME", "MEMBER CAPTION_", "MEMBER DESCRIPTION", "MEMBER UNIQUE NAME",
			"PARENT UNIQUE NAME", "PICKLIST"));

	private final CognosClient cogClient;
	private final CognosConnectionSettings connSettings;
	/**
	 * Written into the cache header as epoch milliseconds; getCache rejects a cache whose stored
	 * value differs from the date it is given.
	 */
	private final Date modified;
	/**
	 * Both set from the dataSource element in parseMetadataXml. They remain null if the metadata
	 * XML is null, and addHirarchy and addLevelProperties dereference them.
	 */
	private DataSourceInterface dsInterface;
	private DataSourceQueryType dsQueryType;

	/**
	 * The defaults below are overwritten from server settings at the start of parseMetadataXml, so
	 * they only matter before parsing.
	 */
	private boolean showPCRootLevel = true;
	private boolean showPCCategoryCode = true;
	private boolean showPCShortName = true;
	private boolean showPCLongName = true;
	private boolean showPCMemberDesc = true;

	private boolean showDCRootLevel = true;
	private boolean showDCKey = true;
	private boolean showDCMemberDesc = true;

	private boolean showTMRootLevel = true;
	private boolean showTMLeafLevel = true;
	private boolean showTMName = true;
	/**
	 * Upper-cased, trimmed entries of the comma-separated DSC.TM.NAME_LIST setting, with blanks
	 * removed. Each one names a TM1 property to show.
	 */
	private List<String> showTMNameList = null;
	/**
	 * Compiled from the upper-cased entries of DSC.TM.REGEX_LIST. A TM1 property is shown when any
	 * pattern matches its whole upper-cased name.
	 */
	private List<Pattern> showTMRegexList = null;
	/**
	 * When false, a TM1 hierarchy without named levels makes addHirarchy throw, and that table is
	 * marked as an error.
	 */
	private boolean supportTM1UnnamedLevels = false;

	/**
	 * Cache files live at DRIVER_HOME/Database/<server>/<database>.dat with a sibling .lock file.
	 * The lock is held across writing and parsing and released in finally. Because the XML is
	 * written before it is parsed, a cache file is produced even when parsing then fails.
	 */
	public CognosCatalog(CognosClient cogClient, Date modified, String metadataXml,
			Map<String, List<BaseReport>> fdl2Rpts) throws SQLException {
		super(cogClient.getConnection().getConnectionSettings().getDatabase().getName());
		this.cogClient = cogClient;
		this.connSettings = (CognosConnectionSettings) this.cogClient.getConnection().getConnectionSettings();
		this.modified = modified;
		File databaseDir = new File(JdbcDriver.DRIVER_HOME, "Database");
		File serverDir = new File(databaseDir, connSettings.getServer().getName());
		File lockFile = new File(serverDir, connSettings.getDatabase().getName() + ".lock");
		File dataFile = new File(serverDir, connSettings.getDatabase().getName() + ".dat");
		CrossProcessLock lock = new CrossProcessLock(lockFile, LOCK_TIMEOUT);
		try {
			// The server directory must exist before the lock can create its lock file inside it.
			if (!serverDir.exists()) {
				serverDir.mkdirs();
			}
			try {
				lock.acquire();
			} catch (IOException | InterruptedException e) {
				throw new SQLException(
						String.format("Failed to determine cache, cannot get a lock on %s.", lockFile), e);
			}
			// With caching on, the file is overwritten on every construction. The header comes
			// first so that validateHeader can read it back line by line before the XML.
			if (connSettings.getDatabase().getUseCache()) {
				try (BufferedWriter out = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(dataFile), StandardCharsets.UTF_8))) {
					writeHeader(out, connSettings, this.modified);
					out.write(metadataXml);
				} catch (IOException e) {
					throw new SQLException(String.format("Failed to write Cognos model data to %s.", dataFile), e);
				}
			}
			// Parse errors of any kind surface as one SQLException naming the package path; a
			// SQLException thrown inside parsing propagates unchanged.
			try {
				parseMetadataXml(metadataXml);
			} catch (IOException | SAXException | XPathExpressionException | ParserConfigurationException e) {
				throw new SQLException(String.format("Failed to parse Cognos metadata XML, package path: %s.",
						connSettings.getDatabase().getPackage()), e);
			}
			// Report tables are added after all metadata tables, into schemas named after the
			// folder keys.
			parseFolder2ReportsMap(fdl2Rpts);
		} finally {
			lock.release();
		}
	}

	/**
	 * Returns null when no cache file exists or its header no longer matches the connection
	 * settings and modified date. Otherwise it passes the stored XML to the constructor with an
	 * empty case-insensitive folder map, so a cached catalog has no report tables.
	 */
	public static CognosCatalog getCache(CognosClient cogClient, Date modified) throws SQLException {
		File databaseDir = new File(JdbcDriver.DRIVER_HOME, "Database");
		CognosConnectionSettings connSettings = (CognosConnectionSettings) cogClient.getConnection()
				.getConnectionSettings();
		File serverDir = new File(databaseDir, connSettings.getServer().getName());
		File lockFile = new File(serverDir, connSettings.getDatabase().getName() + ".lock");
		File dataFile = new File(serverDir, connSettings.getDatabase().getName() + ".dat");
		CrossProcessLock lock = new CrossProcessLock(lockFile, LOCK_TIMEOUT);
		try {
			// Checked before taking the lock, so a missing cache costs no lock wait.
			if (!serverDir.exists() || !dataFile.exists()) {
				return null;
			}
			try {
				lock.acquire();
			} catch (IOException | InterruptedException e) {
				throw new SQLException(String.format("Failed to write Cognos model data to %s.", dataFile), e);
			}
			try (BufferedReader in = new BufferedReader(
					new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8))) {
				if (!validateHeader(in, connSettings, modified)) {
					return null;
				} else {
					// The reader sits just past the header here. readLine strips terminators, so
					// each line gets the platform separator appended again before the text is
					// passed on as XML.
					StringBuilder sb = new StringBuilder();
					String str = null;
					while ((str = in.readLine()) != null) {
						sb.append(str).append(System.getProperty("line.separator"));
					}
					return new CognosCatalog(cogClient, modified, sb.toString(), new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
				}
			} catch (IOException e) {
				throw new SQLException(String.format("Failed to read Cognos model from %s", dataFile));
			}
		} finally {
			lock.release();
		}
	}

	public DataSourceInterface getDataSourceInterface() {
		return dsInterface;
	}

	public DataSourceQueryType getDataSourceQueryType() {
		return dsQueryType;
	}

	public Date getDateModified() {
		return modified;
	}

	/**
	 * Gives the base catalog a CognosTable typed as a query subject, so its system table has the
	 * same class as the other tables.
	 */
	@Override
	protected JdbcTable<CognosColumn> createSystemTable() throws SQLException {
		CognosTable cogTbl = new CognosTable();
		cogTbl.setCognosTableType(TableType.querySubject);
		return cogTbl;
	}

	/**
	 * Keeps only the name and data type of the base column and wraps them in a CognosColumn with
	 * no table, an empty ref, attribute usage, queryItem type and level -1.
	 */
	@Override
	protected CognosColumn createXColumn() throws SQLException {
		JdbcColumn c = super.createXColumn();
		return new CognosColumn(null, c.getName(), c.getDataType(), "", ColumnUsage.attribute, ColumnType.queryItem, -1);
	}

	/**
	 * Same conversion as createXColumn, applied to the base catalog's database column.
	 */
	@Override
	protected CognosColumn createDatabaseColumn() throws SQLException {
		JdbcColumn c = super.createDatabaseColumn();
		return new CognosColumn(null, c.getName(), c.getDataType(), "", ColumnUsage.attribute, ColumnType.queryItem, -1);
	}

	/**
	 * Order matters: flags are loaded first, whitespace text is stripped, interface and query type
	 * are read, then tables are built. A null XML returns early and leaves the catalog empty. Each
	 * flag is true only when its setting equals "true" ignoring case; any other value gives false.
	 */
	private void parseMetadataXml(String metadataXml)
			throws SAXException, IOException, ParserConfigurationException, XPathExpressionException, SQLException {
		if (metadataXml == null) {
			return;
		}
		CognosDataSourceConfiguration.Settings settings = connSettings.getServer().getSettings();
		showPCRootLevel = settings.get("DSC.PC.ROOT_LEVEL").equalsIgnoreCase("true");
		showPCCategoryCode = settings.get("DSC.PC.CATEGORY_CODE").equalsIgnoreCase("true");
		showPCLongName = settings.get("DSC.PC.LONG_NAME").equalsIgnoreCase("true");
		showPCShortName = settings.get("DSC.PC.SHORT_NAME").equalsIgnoreCase("true");
		showPCMemberDesc = settings.get("DSC.PC.MEMBER_DESCRIPTION").equalsIgnoreCase("true");
		showDCRootLevel = settings.get("DSC.DC.ROOT_LEVEL").equalsIgnoreCase("true");
		showDCKey = settings.get("DSC.DC.KEY").equalsIgnoreCase("true");
		showDCMemberDesc = settings.get("DSC.DC.MEMBER_DESCRIPTION").equalsIgnoreCase("true");
		showTMRootLevel = settings.get("DSC.TM.ROOT_LEVEL").equalsIgnoreCase("true");
		showTMLeafLevel = settings.get("DSC.TM.LEAF_LEVEL").equalsIgnoreCase("true");
		showTMName = settings.get("DSC.TM.NAME").equalsIgnoreCase("true");
		// E.g. " name , Alias," gives [NAME, ALIAS], matched by equals against the upper-cased
		// property name.
		showTMNameList = Arrays.stream(settings.get("DSC.TM.NAME_LIST").split(",")).filter(name -> name.trim().length() > 0).map(name -> name.trim().toUpperCase()).collect(Collectors.toList());
		// Each pattern's text is upper-cased before compiling and later applied with matches(), so
		// it must cover the whole property name.
		showTMRegexList = Arrays.stream(settings.get("DSC.TM.REGEX_LIST").split(",")).filter(name -> name.trim().length() > 0).map(name -> Pattern.compile(name.trim().toUpperCase())).collect(Collectors.toList());
		supportTM1UnnamedLevels = settings.get("DSC.TM.SUPPORT_UNNAMED_LEVELS").equalsIgnoreCase("true");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities in the metadata
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = factory.newDocumentBuilder()
				.parse(new ByteArrayInputStream(metadataXml.getBytes(StandardCharsets.UTF_8)));
		// Strips whitespace-only text nodes so that getFirstChild in addHirarchy returns the first
		// hierarchy element rather than indentation. The XPath node set is a snapshot, so removing
		// nodes while iterating it is allowed.
		XPathExpression expr = XPATH_FACTORY.newXPath().compile("//text()[normalize-space(.) = '']");
		NodeList emptyTextNodes = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
		// Remove each empty text node from document.
		for (int i = 0; i < emptyTextNodes.getLength(); i++) {
			Node n = emptyTextNodes.item(i);
			n.getParentNode().removeChild(n);
		}

		// Only the first dataSource element counts. The interface code goes through _valueOf,
		// where unknown codes become Other. The query type uses valueOf, which throws
		// IllegalArgumentException for an unknown name.
		Element eDataSource = (Element) doc.getElementsByTagName("dataSource").item(0);
		String strInterface = eDataSource.getAttribute("interface");
		String strQueryType = eDataSource.getAttribute("queryType");
		dsInterface = DataSourceInterface._valueOf(strInterface);
		dsQueryType = DataSourceQueryType.valueOf(strQueryType);

		// getElementsByTagName returns descendants at any depth in document order. Anything hidden
		// itself or under a hidden ancestor is skipped by isHidden.
		NodeList nlQuerySubject = doc.getElementsByTagName("querySubject");
		for (int i = 0; i < nlQuerySubject.getLength(); i++) {
			Element eQuerySubject = (Element) nlQuerySubject.item(i);
			if (isHidden(eQuerySubject)) {
				continue;
			}
			JdbcSchema<CognosColumn> schema = getSchema(eQuerySubject);
			addQuerySubject(schema, eQuerySubject);
		}

		// Regular and time dimensions become one table per visible hierarchy, and measure
		// dimensions become one table of measures. Any other type aborts the whole parse.
		NodeList nlDimension = doc.getElementsByTagName("dimension");
		for (int i = 0; i < nlDimension.getLength(); i++) {
			Element eDimension = (Element) nlDimension.item(i);
			if (isHidden(eDimension)) {
				continue;
			}
			JdbcSchema<CognosColumn> schema = getSchema(eDimension);
			if (eDimension.getAttribute("type").equalsIgnoreCase("regular")
					|| eDimension.getAttribute("type").equalsIgnoreCase("time")) {
				addDimension(schema, eDimension);
			} else if (eDimension.getAttribute("type").equalsIgnoreCase("measure")) {
				addMeasures(schema, eDimension);
			} else {
				throw new SQLException(
						String.format("Unexpected dimension type '%s'.", eDimension.getAttribute("type")));
			}
		}

		// A SQLException from a calculation is not caught here, so it ends parsing and the
		// constructor.
		NodeList nlCalculations = doc.getElementsByTagName("calculation");
		for (int i = 0; i < nlCalculations.getLength(); i++) {
			Element eCalculation = (Element) nlCalculations.item(i);
			if (isHidden(eCalculation)) {
				continue;
			}
			JdbcSchema<CognosColumn> schema = getSchema(eCalculation);
			addCalculation(schema, eCalculation);
		}
	}

	/**
	 * With PACKAGE mapping the schema is the name of the nearest ancestor marked isNamespace="1".
	 * With MODEL mapping it is the first bracketed part of _ref, e.g. "[Sales].[Orders].[Qty]"
	 * gives "Sales". If the schema is missing, a new JdbcSchema is constructed against this
	 * catalog.
	 */
	private JdbcSchema<CognosColumn> getSchema(Element e)
			throws SQLException {
		String schemaName = null;
		String msf = connSettings.getServer().getMapSchemaFrom();
		if ("PACKAGE".equalsIgnoreCase(msf)) {
			Element eNamespace = (Element) e.getParentNode();
			while (!eNamespace.getAttribute("isNamespace").equals("1")) {
				eNamespace = (Element) eNamespace.getParentNode();
			}
			schemaName = eNamespace.getAttribute("name").trim();
		} else if ("MODEL".equalsIgnoreCase(msf)) {
			String ref = e.getAttribute("_ref");
			schemaName = ref.substring(1, ref.indexOf("].["));
		} else {
			throw new SQLException(
					String.format("Unexpected mapping schema from '%s', only package or model is supported.",
							connSettings.getServer().getMapSchemaFrom()));
		}
		JdbcSchema<CognosColumn> schema = getSchema(schemaName);
		if (schema == null) {
			schema = new JdbcSchema<>(this, schemaName);
		}
		return schema;
	}

	/**
	 * Under PACKAGE mapping with prepend enabled, the name of each ancestor up to the namespace is
	 * prefixed in turn. E.g. "Revenue" in folder "Q1" inside folder "Finance" becomes "Q1 -
	 * Revenue", then "Finance - Q1 - Revenue". MODEL mapping returns the name unchanged.
	 */
	private String prependFolderNames(String tableName, Element e) {
		if ("MODEL".equalsIgnoreCase(connSettings.getServer().getMapSchemaFrom())) {
			return tableName;
		} else if (connSettings.getServer().getPrependFolderName()) {
			Element eFolder = (Element) e.getParentNode();
			while (!eFolder.getAttribute("isNamespace").equals("1")) {
				tableName = eFolder.getAttribute("name").trim() + " - " + tableName;
				eFolder = (Element) eFolder.getParentNode();
			}
		}
		return tableName;
	}
	
	/**
	 * Works in two phases. If the table cannot be created, handleTableCreationError removes it and
	 * returns. If its items fail, the table keeps the columns added so far and is renamed with the
	 * error suffix. In MODEL mode a table already holding the name wins, and later duplicates are
	 * skipped.
	 */
	private void addQuerySubject(JdbcSchema<CognosColumn> schema, Element eQuerySubject)
			throws SQLException {
		CognosTable table = null;
		try {
			String tableName = eQuerySubject.getAttribute("name").trim();
			if ("MODEL".equalsIgnoreCase(connSettings.getServer().getMapSchemaFrom())) {
				if (schema.getTable(tableName) != null) {
					return;
				}
			} else {
				tableName = prependFolderNames(tableName, eQuerySubject);
			}
			table = new CognosTable(schema, tableName, "TABLE", TableType.querySubject);
			addLinkColumn(table);
		} catch (SQLException ex) {
			handleTableCreationError(schema, table, eQuerySubject, ex);
			return;
		}
		try {
			// Nested query items are included; hidden ones or ones under hidden ancestors are left
			// out.
			NodeList nlQueryItems = eQuerySubject.getElementsByTagName("queryItem");
			for (int j = 0; j < nlQueryItems.getLength(); j++) {
				Element eQueryItem = (Element) nlQueryItems.item(j);
				if (!isHidden(eQueryItem)) {
					addQueryItem(table, eQueryItem);
				}
			}
		} catch (SQLException ex) {
			markTableError(table, eQuerySubject, ex);
		}
	}

	/**
	 * Each visible hierarchy of the dimension becomes its own table through addHirarchy.
	 */
	private void addDimension(JdbcSchema<CognosColumn> schema, Element eDimension)
			throws SQLException {
		NodeList nlHierarchies = eDimension.getElementsByTagName("hierarchy");
		for (int j = 0; j < nlHierarchies.getLength(); j++) {
			Element eHierarchy = (Element) nlHierarchies.item(j);
			if (!isHidden(eHierarchy)) {
				addHirarchy(schema, eDimension, eHierarchy);
			}
		}
	}

	/**
	 * The first hierarchy uses the dimension name as its table name; the others use "dimension -
	 * hierarchy", after stripping a repeated dimension prefix. E.g. dimension "Product" with
	 * hierarchy "Product_Brand" gives "Brand", so the table is "Product - Brand".
	 */
	private void addHirarchy(JdbcSchema<CognosColumn> schema, Element eDimension, Element eHierarchy)
			throws SQLException {
		String dimensionName = eDimension.getAttribute("name").trim();
		String hierarchyName = eHierarchy.getAttribute("name").trim();
		hierarchyName = trimOffPrefix(hierarchyName, dimensionName);

		// Relies on parseMetadataXml having removed whitespace text nodes; otherwise the first
		// child would be a text node and no hierarchy would count as first.
		boolean isFirstHierarchy = eDimension.getFirstChild() == eHierarchy;
		// Remove extra TM1 LEAVES hierarchy
		if ((dsInterface.equals(DataSourceInterface.TM1) || dsInterface.equals(DataSourceInterface.TMR))
				&& !isFirstHierarchy && hierarchyName.toUpperCase().equals("LEAVES")) {
			return;
		}
		CognosTable table = null;
		try {
			String tableName = isFirstHierarchy ? dimensionName : dimensionName + " - " + hierarchyName;
			if ("MODEL".equalsIgnoreCase(connSettings.getServer().getMapSchemaFrom())) {
				if (schema.getTable(tableName) != null) {
					return;
				}
			} else {
				tableName = prependFolderNames(tableName, eDimension);
			}
			table = new CognosTable(schema, tableName, "TABLE", TableType.hierarchy);
			addLinkColumn(table);
		} catch (SQLException ex) {
			handleTableCreationError(schema, table, eHierarchy, ex);
			return;
		}

		try {
			NodeList nlLevels = eHierarchy.getElementsByTagName("level");
			// For relational sources index 0 is always skipped, whatever the root-level flag says.
			// PowerCube levels contribute only their properties, not a level column.
			if (this.dsQueryType.equals(DataSourceQueryType.relational)) {
				for (int k = 1; k < nlLevels.getLength(); k++) {
					Element eLevel = (Element) nlLevels.item(k);
					if (!isHidden(eLevel)) {
						if (!this.dsInterface.equals(DataSourceInterface.PowerCube)) {
							addLevel(table, eLevel, k);
						}
						addLevelProperties(table, eLevel, k);
					}
				}
			} else if (this.dsInterface.equals(DataSourceInterface.TM1) || this.dsInterface.equals(DataSourceInterface.TMR)) {
				// With no named levels, TM1 levels are found by running a report in
				// addTM1Hierarchy, which is only attempted when unnamed levels are enabled.
				if (nlLevels.getLength() == 0) {
					// No named levels from Cognos
					if (!supportTM1UnnamedLevels) {
						SQLException e = new SQLException(String.format(
								"%s is set to false, but hierarchy %s has no defined levels. Name all levels in TM1 or set %1$s to true and try again.", "DSC.TM.SUPPORT_UNNAMED_LEVELS", table.toString()));
						throw e;
					}
					addTM1Hierarchy(table, eHierarchy);
				} else {
					// The root level at index 0 is skipped only when the flag is off and there is
					// more than one level. E.g. three levels with the flag off are visited at k =
					// 1 and 2.
					int k = (!this.showTMRootLevel) && (nlLevels.getLength() > 1) ? 1 : 0;
					for (; k < nlLevels.getLength(); k++) {
						Element eLevel = (Element) nlLevels.item(k);
						if (!isHidden(eLevel)) {
							// The last level is always kept in the first hierarchy. In other
							// hierarchies it is kept only when showTMLeafLevel is set.
							if (isFirstHierarchy || (k != nlLevels.getLength() - 1) || this.showTMLeafLevel) {
								addLevel(table, eLevel, k);
								addLevelProperties(table, eLevel, k);
							}
						}
					}
				}
			} else if (this.dsInterface.equals(DataSourceInterface.PowerCube)) {
				// A PowerCube hierarchy without levels gets its own query items as hierarchy
				// properties, marked by level -1.
				if (nlLevels.getLength() == 0) {
					addLevelProperties(table, eHierarchy, -1);
				} else {
					int k = (!this.showPCRootLevel) && (nlLevels.getLength() > 1) ? 1 : 0;
					for (; k < nlLevels.getLength(); k++) {
						Element eLevel = (Element) nlLevels.item(k);
						if (!isHidden(eLevel)) {
							addLevelProperties(table, eLevel, k);
						}
					}
				}
			} else if (this.dsInterface.equals(DataSourceInterface.DynamicCube)) {
				// A Dynamic Cube hierarchy without levels gets a column for the hierarchy itself
				// (level -1) plus its properties.
				if (nlLevels.getLength() == 0) {
					addLevel(table, eHierarchy, -1);
					addLevelProperties(table, eHierarchy, -1);
				} else {
					int k = (!this.showDCRootLevel) && (nlLevels.getLength() > 1) ? 1 : 0;
					for (; k < nlLevels.getLength(); k++) {
						Element eLevel = (Element) nlLevels.item(k);
						if (!isHidden(eLevel)) {
							addLevel(table, eLevel, k);
							addLevelProperties(table, eLevel, k);
						}
					}
				}
			} else {
				// Non-relational sources with any other interface cannot be mapped; the catch
				// below marks the table as an error.
				throw new SQLException(SQLUtils.unsupportedSqlString(dsInterface));
			}
		} catch (SQLException ex) {
			markTableError(table, eHierarchy, ex);
		}
	}

	/**
	 * Unlike query subjects and hierarchies, a creation failure only returns when no table object
	 * was built. A partly built table is kept and still receives its measures.
	 */
	private void addMeasures(JdbcSchema<CognosColumn> schema, Element eDimension) throws SQLException {
		CognosTable table = null;
		try {
			String tableName = eDimension.getAttribute("name").trim();
			if ("MODEL".equalsIgnoreCase(connSettings.getServer().getMapSchemaFrom())) {
				if (schema.getTable(tableName) != null) {
					return;
				}
			} else {
				tableName = prependFolderNames(tableName, eDimension);
			}
			table = new CognosTable(schema, tableName, "TABLE", TableType.dimension);
			addLinkColumn(table);
		} catch (SQLException e) {
			LOGGER.error(String.format("Failed to assembly a table from \"%s\".", getXmlPath(eDimension)), e);
			if (table == null) {
				return;
			}
		}
		try {
			NodeList nlMeasures = eDimension.getElementsByTagName("measure");
			for (int j = 0; j < nlMeasures.getLength(); j++) {
				Element eMeasure = (Element) nlMeasures.item(j);
				if (!isHidden(eMeasure)) {
					addMeasure(table, eMeasure);
				}
			}
		} catch (SQLException ex) {
			markTableError(table, eDimension, ex);
		}
	}

	/**
	 * All calculations of one schema go into a single table named by the server setting, created
	 * with its link column on first use. Nothing is added while that table's name carries the
	 * error suffix.
	 */
	private void addCalculation(JdbcSchema<CognosColumn> schema, Element eCalculation) throws SQLException {
		CognosTable table = (CognosTable) schema.getTable(connSettings.getServer().getCalculationsTableName());
		if (table == null) {
			table = new CognosTable(schema, connSettings.getServer().getCalculationsTableName(),
					"TABLE", TableType.calculations);
			addLinkColumn(table);
		}
		if (!table.getName().endsWith(ERROR_SUFFIX)) {
			addCalculation(table, eCalculation);
		}
	}

	/**
	 * Each report, report view or query becomes a table with no columns in a schema named after
	 * its folder key, and the report object is attached to it. A failure is logged and only that
	 * report is skipped; null or empty maps do nothing.
	 */
	private void parseFolder2ReportsMap(Map<String, List<BaseReport>> fdl2Rpts) {
		if (fdl2Rpts == null || fdl2Rpts.size() == 0) {
			return;
		}
		for (Map.Entry<String, List<BaseReport>> e : fdl2Rpts.entrySet()) {
			String folderName = e.getKey();
			List<BaseReport> rpts = e.getValue();
			if (rpts.size() > 0) {
				for (BaseReport rpt : rpts) {
					try {
						// The schema lookup runs per report, so the first report of a folder
						// creates the schema and the rest reuse it.
						JdbcSchema<CognosColumn> schema = getSchema(folderName);
						if (schema == null) {
							schema = new JdbcSchema<CognosColumn>(this, folderName);
						}
						TableType cogTblType = null;
						if (rpt instanceof Report) {
							cogTblType = TableType.report;
						} else if (rpt instanceof ReportView) {
							cogTblType = TableType.reportView;
						} else if (rpt instanceof Query) {
							cogTblType = TableType.query;
						} else {
							throw new SQLException(String.format(
									"Unexpected Cognos type %s of '%s' in folder-reports map.",
									rpt.getClass().getSimpleName(), rpt.getSearchPath().getValue()));
						}
						CognosTable tbl = new CognosTable(schema, rpt.getDefaultName().getValue(), "TABLE", cogTblType);
						tbl.setReport(rpt);
					} catch (SQLException sqle) {
						LOGGER.error(String.format("Failed to assembly a table from report \"%s\".", rpt.getSearchPath()), sqle);
					}
				}
			}
		}
	}

	/**
	 * Creates an INTEGER column owned by the table, named by the server setting, with ref "1" and
	 * attribute usage. The returned column is not kept.
	 */
	private void addLinkColumn(CognosTable table) throws SQLException {
		new CognosColumn(table, connSettings.getServer().getLinkColumnName(), JdbcDataType.createDataType(Types.INTEGER),
				"1", ColumnUsage.attribute, ColumnType.queryItem, -1);
	}

	/**
	 * Elements tagged "calculation" are typed decimal; others use their datatype attribute. An
	 * unknown type is skipped without a log. A missing or non-numeric precision or scale surfaces
	 * as NumberFormatException rather than SQLException, and usage must match a ColumnUsage
	 * constant exactly.
	 */
	private static void addQueryItem(CognosTable table, Element eQueryItem) throws SQLException {
		String s = eQueryItem.getTagName().equalsIgnoreCase("calculation") ? "decimal"
				: eQueryItem.getAttribute("datatype");
		if (!CognosDataType.isValid(s)) {
			return;
		}
		String columnName = eQueryItem.getAttribute("name").trim();
		CognosDataType cognosDataType = Enum.valueOf(CognosDataType.class, s.toUpperCase());
		int precision = Integer.parseInt(eQueryItem.getAttribute("precision"));
		int scale = Integer.parseInt(eQueryItem.getAttribute("scale"));
		String ref = eQueryItem.getAttribute("_ref");
		ColumnUsage usage = Enum.valueOf(ColumnUsage.class, eQueryItem.getAttribute("usage"));
		addColumn(table, columnName, cognosDataType, precision, scale, ref, usage, ColumnType.queryItem, -1);
	}

	/**
	 * A blank datatype defaults to decimal, since getAttribute returns "" for an absent attribute.
	 * In MODEL mode an existing column of the same name wins. In PACKAGE mode the name gains the
	 * folder prefixes, so calculations from different folders can share one table.
	 */
	private void addCalculation(CognosTable table, Element eCalculation) throws SQLException {
		String s = eCalculation.getAttribute("datatype");
		s = s == null || s.trim().length() == 0 ? "decimal" : s;
		if (!CognosDataType.isValid(s)) {
			return;
		}
		String columnName = eCalculation.getAttribute("name").trim();
		if ("MODEL".equalsIgnoreCase(connSettings.getServer().getMapSchemaFrom())) {
			if (table.getColumn(columnName) != null) {
				return;
			}
		} else {
			columnName = prependFolderNames(columnName, eCalculation);
		}
		CognosDataType cognosDataType = Enum.valueOf(CognosDataType.class, s.toUpperCase());
		int precision = Integer.parseInt(eCalculation.getAttribute("precision"));
		int scale = Integer.parseInt(eCalculation.getAttribute("scale"));
		String ref = eCalculation.getAttribute("_ref");
		ColumnUsage usage = Enum.valueOf(ColumnUsage.class, eCalculation.getAttribute("usage"));
		addColumn(table, columnName, cognosDataType, precision, scale, ref, usage, ColumnType.calculation, -1);
	}

	/**
	 * Level columns are always NVARCHAR(4000) identifiers. Level -1 means the element is a
	 * hierarchy standing in for a level.
	 */
	private static void addLevel(CognosTable table, Element eLevel, int level) throws SQLException {
		String columnName = eLevel.getAttribute("name").trim();
		CognosDataType cognosDataType = CognosDataType.NVARCHAR;
		int precision = 4000;
		int scale = 0;
		String ref = eLevel.getAttribute("_ref");
		ColumnUsage usage = ColumnUsage.identifier;
		ColumnType columnType = level == -1 ? ColumnType.hierarchy : ColumnType.level;
		addColumn(table, columnName, cognosDataType, precision, scale, ref, usage, columnType, level);
	}

	/**
	 * Properties are matched by their upper-cased name with the level name stripped off. E.g.
	 * level "Region" and property "Region Code" give "CODE". Relational sources show every
	 * property. PowerCube and Dynamic Cube show all except the fixed hidden sets and any optional
	 * ones whose flags are off. TM1 shows only properties chosen by the name or regex lists. Any
	 * other interface shows none.
	 */
	private void addLevelProperties(CognosTable table, Element eLevel, int level) throws SQLException {
		String lvlName = eLevel.getAttribute("name").trim().toUpperCase();
		NodeList nlQueryItems = eLevel.getElementsByTagName("queryItem");
		// Add all level properties
		propertyLoop: for (int l = 0; l < nlQueryItems.getLength(); l++) {
			Element eQueryItem = (Element) nlQueryItems.item(l);
			if (isHidden(eQueryItem)) {
				continue;
			}
			String attName = eQueryItem.getAttribute("name").trim().toUpperCase();
			attName = trimOffPrefix(attName, lvlName);
			
			boolean show = false;
			if (this.dsQueryType.equals(DataSourceQueryType.relational)) {
				show = true;
			}
			else if (this.dsInterface.equals(DataSourceInterface.PowerCube)) {
				show = true;
				if (POWER_CUBE_HIDDEN_PROPERTIES.contains(attName)) { // Hidden properties
					continue;
				} else if ((!showPCCategoryCode && attName.equals("CATEGORY CODE")) || // Optional properties
						(!showPCShortName && attName.equals("SHORT NAME")) || 
						(!showPCLongName && attName.equals("LONG NAME")) ||
						(!showPCMemberDesc && attName.equals("MEMBER DESCRIPTION"))) {
					continue;
				}
			} else if (this.dsInterface.equals(DataSourceInterface.DynamicCube)) {
				show = true;
				if (DYNAMIC_CUBE_HIDDEN_PROPERTIES.contains(attName)) {
					continue propertyLoop;
				} else if ((!showDCKey && attName.equals("KEY")) ||
						(!showDCMemberDesc && attName.equals("MEMBER DESCRIPTION"))) {
					continue;
				}
			} else if (this.dsInterface.equals(DataSourceInterface.TM1) || this.dsInterface.equals(DataSourceInterface.TMR)) {
				show = false;
				// The name list is tried first; the regex list is only consulted when no name
				// matched.
				if (!show && (showTMNameList != null) && (showTMNameList.size() > 0)) {
					boolean display = false;
					for (String str : showTMNameList) {
						if (attName.equals(str)) {
							display = true;
							break;
						}
					}
					show = display;
				}
				if (!show && (showTMRegexList != null) && (showTMRegexList.size() > 0)) {
					boolean display = false;
					for (Pattern regex : showTMRegexList) {
						Matcher matcher = regex.matcher(attName);
						if (matcher.matches()) {
							display = true;
							break;
						}
					}
					show = display;
				}
				// These skips only apply to properties that are not already shown; a property
				// chosen by either list bypasses them.
				if ((!show && !showTMName && attName.equals("NAME")) || (!show && TM1_HIDDEN_PROPERTIES.contains(attName))
						|| (!show && attName.charAt(0) == '}')) {
					continue;
				}
			}
			if (show) {
				addLevelProperty(table, eQueryItem, level, this.dsInterface);
			}
		}
	}

	/**
	 * Naming depends on the direct parent. Under a hierarchy the raw name is used. Under a level
	 * the result is "Level - Property" after stripping a repeated level prefix, or just the level
	 * name when nothing is left. E.g. level "Year" with property "Year Code" gives "Year - Code".
	 * A property named "Year" gives "Year - Year", except for PowerCube, which keeps plain "Year".
	 */
	private static void addLevelProperty(CognosTable table, Element eQueryItem, int level, DataSourceInterface dsInterface) throws SQLException {
		String s = eQueryItem.getTagName().equalsIgnoreCase("calculation") ? "decimal"
				: eQueryItem.getAttribute("datatype");
		if (!CognosDataType.isValid(s)) {
			LOGGER.warn(String.format("Unknown data type %s for %s, this property is ignored.", s, eQueryItem.getAttribute("_ref")));
			return;
		}
		String levelName = null;
		String columnName = null;
		if (((Element) eQueryItem.getParentNode()).getTagName().equals("hierarchy")) {
			columnName = eQueryItem.getAttribute("name").trim();
		} else { // level
			levelName = ((Element) eQueryItem.getParentNode()).getAttribute("name").trim();
			columnName = eQueryItem.getAttribute("name").trim();
			columnName = trimOffPrefix(columnName, levelName);
			if (dsInterface.equals(DataSourceInterface.PowerCube)) {
				if (!levelName.equalsIgnoreCase(columnName)) {
					columnName = levelName + (columnName.length() == 0 ? "" : (" - " + columnName));
				}
			} else {
				columnName = levelName + (columnName.length() == 0 ? "" : (" - " + columnName));
			}
		}
		// On a clash with the untrimmed form "Level - rawName", the existing column is renamed to
		// "Level - " plus the last bracketed part of its ref, e.g. ref ending "[Code]" gives "Year
		// - Code". On any other clash the new column falls back to the untrimmed form. addColumn
		// still adds a duplicate suffix if the name remains taken.
		if (table.getColumn(columnName) != null) {
			// Recover the col name to its original level
			if (columnName.equalsIgnoreCase(levelName + " - " + eQueryItem.getAttribute("name").trim())) {
				CognosColumn cogCol = table.getColumn(columnName);
				String ref = cogCol.getRef();
				cogCol.setName(
						levelName + " - " + ref.substring(ref.lastIndexOf('[') + 1, ref.length() - 1));
			} else {
				columnName = levelName + " - " + eQueryItem.getAttribute("name").trim();
			}
		}
		CognosDataType cognosDataType = Enum.valueOf(CognosDataType.class, s.toUpperCase());
		int precision = Integer.parseInt(eQueryItem.getAttribute("precision"));
		int scale = Integer.parseInt(eQueryItem.getAttribute("scale"));
		// Fixed-width character types are replaced here with precision 8000 or 4000, ignoring the
		// metadata precision.
		if (cognosDataType == CognosDataType.CHARACTER) { // TM
			cognosDataType = CognosDataType.CHARACTERLENGTH16;
			precision = 8000;
		} else if (cognosDataType == CognosDataType.NCHAR) { // TM
			cognosDataType = CognosDataType.NVARCHAR;
			precision = 4000;
		}
		String ref = eQueryItem.getAttribute("_ref");
		ColumnUsage usage = Enum.valueOf(ColumnUsage.class, eQueryItem.getAttribute("usage"));
		ColumnType columnType = level == -1 ? ColumnType.hierarchyProperty : ColumnType.levelProperty;
		addColumn(table, columnName, cognosDataType, precision, scale, ref, usage, columnType, level);
	}

	/**
	 * Measures are always typed as facts with level -1. As with query items, an unknown datatype
	 * is skipped without a log.
	 */
	private static void addMeasure(CognosTable table, Element eMeasure) throws SQLException {
		String s = eMeasure.getAttribute("datatype");
		if (!CognosDataType.isValid(s)) {
			return;
		}
		String columnName = eMeasure.getAttribute("name").trim();
		CognosDataType cognosDataType = Enum.valueOf(CognosDataType.class, s.toUpperCase());
		int precision = Integer.parseInt(eMeasure.getAttribute("precision"));
		int scale = Integer.parseInt(eMeasure.getAttribute("scale"));
		String ref = eMeasure.getAttribute("_ref");
		addColumn(table, columnName, cognosDataType, precision, scale, ref, ColumnUsage.fact, ColumnType.measure, -1);
	}

	/**
	 * Builds a member path "[dimension parent].[dimension].[hierarchy]" from element names. It
	 * fills the template with the package's model path and roleValue expressions for level number
	 * and label, then runs it as CSV through the client. Levels are then built from the
	 * number-to-label rows returned.
	 */
	private void addTM1Hierarchy(CognosTable table, Element eHierarchy) throws SQLException {
		String hierarchy = String.format("[%s].[%s].[%s]", ((Element)eHierarchy.getParentNode().getParentNode()).getAttribute("name").trim(), ((Element)eHierarchy.getParentNode()).getAttribute("name").trim(), eHierarchy.getAttribute("name").trim());
		String rptSpec = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The template is loaded through the class loader of CognosReportBuilder and parsed
			// like the metadata, with whitespace text removed before XPath edits.
			InputStream is = CognosReportBuilder.class.getClassLoader().getResourceAsStream(COG_TM1_LEVEL_TEMPLATE);
			Document doc = builder.parse(is);
			XPath xpath = XPATH_FACTORY.newXPath();
			XPathExpression expr = null;
			expr = xpath.compile("//text()[normalize-space(.) = '']");
			NodeList emptyTextNodes = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			// Remove each empty text node from document.
			for (int i = 0; i < emptyTextNodes.getLength(); i++) {
				Node n = emptyTextNodes.item(i);
				n.getParentNode().removeChild(n);
			}
			
			// The modelPath must point at the connection's package, or the report would run
			// against another model.
			expr = xpath.compile("/report/modelPath");
			Element e = (Element)expr.evaluate(doc, XPathConstants.NODE);
			e.setTextContent(connSettings.getDatabase().getPackage() + "/model[@name='model']");

			Element eSelection = (Element)xpath.compile("/report/queries/query/selection").evaluate(doc, XPathConstants.NODE);
			Element eExpr = (Element)xpath.compile("./dataItem[@name='Level Number']/expression").evaluate(eSelection, XPathConstants.NODE);
			eExpr.setTextContent(String.format("roleValue ( '_levelNumber', %s )", hierarchy));

			eExpr = (Element)xpath.compile("./dataItem[@name='Level Label']/expression").evaluate(eSelection, XPathConstants.NODE);
			eExpr.setTextContent(String.format("roleValue ( '_levelLabel', %s )", hierarchy));
			
			Source source = new DOMSource(doc);
			StringWriter out = new StringWriter();
			Result result = new StreamResult(out);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.ENCODING, java.nio.charset.StandardCharsets.UTF_8.name());
			transformer.setOutputProperty(OutputKeys.INDENT, "no");
			transformer.transform(source, result);
			rptSpec = out.toString();
		} catch (IOException | ParserConfigurationException | SAXException | XPathExpressionException | TransformerException e) {
			throw new SQLException(String.format("Failed to initiate TM1 level template for from '%s' because of error '%s'.", COG_TM1_LEVEL_TEMPLATE, e.getClass().getName()), e);
		}
		// The TreeMap orders rows by level number; a repeated number keeps the label of the last
		// row read.
		TreeMap<Integer, String> levels = new TreeMap<>();
		try {
			List<JdbcColumn> jColumns = new ArrayList<>();
			jColumns.add(new JdbcColumn(null, "Level Number", "Level Number", JdbcDataType.createDataType(Types.INTEGER)));
			jColumns.add(new JdbcColumn(null, "Level Label", "Level Label", JdbcDataType.createDataType(Types.VARCHAR)));
			ResultSetMetaData rsMetaData = new JdbcResultSetMetaData(jColumns);
			InputStream csvIS = this.cogClient.runReportOrSpec(String.format("tm1-level-%s.xml", hierarchy), null, rptSpec, null, "CSV");
			CognosDataSourceConfiguration.Settings settings = connSettings.getServer().getSettings();
			// CSV encoding, delimiter, terminator and qualifier all come from server settings.
			// Only the first character of the delimiter and of the qualifier is used.
			Reader reader = new InputStreamReader(csvIS, settings.get("RSVP.CSV.ENCODING"));
			try (ResultSet rs = new CsvResultSet(null, rsMetaData, reader, settings.get("RSVP.CSV.DELIMITER").charAt(0),
					settings.get("RSVP.CSV.TERMINATOR"), settings.get("RSVP.CSV.QUALIFIER").charAt(0), true);) {
				while (rs.next()) {
					levels.put(rs.getInt(1), rs.getString(2));
				}
			}
		} catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException)e;
			}
			throw new SQLException(String.format("Failed to detect level for hierarchy '%s'.", hierarchy), e);
		}
		// Exactly one row means a single level, so the hierarchy itself becomes the column. With
		// zero rows the else branch finds no labels and adds no level columns.
		if (levels.size() == 1) { // no level
			addLevel(table, eHierarchy, -1);
		} else {
			for (String levelLabel : levels.values()) {
				if (levelLabel == null || levelLabel.trim().length() == 0) {
					throw new SQLException(String.format("Hierarchy %s has multiple levels but some level names are not defined.", hierarchy));
				}
			}
			for (Map.Entry<Integer,String> e : levels.entrySet()) {
				int lvl = e.getKey();
				// The level numbered 0 is treated as the root.
				if ((!showTMRootLevel) && lvl == 0) { 
					continue;
				}
				// The leaf is taken to be the level whose number equals the row count.
				if ((!showTMLeafLevel) && lvl == levels.size()) {
					// Alternate hierarchy not shown if no leaf level in tm
					if (!((Element)eHierarchy.getParentNode()).getAttribute("name").trim().equalsIgnoreCase(eHierarchy.getAttribute("name").trim())) {
						continue;
					}
				}
				String ref = null;
				// Levels 0 and 1 take descendants of the root members at that depth. Deeper levels
				// take members down to that depth that have no children.
				if (lvl <= 1) {
					ref = String.format("descendants ( rootMembers( %s ) , %d, self )", hierarchy, lvl);
				} else {
					ref = String.format("filter ( descendants ( rootMember ( %s ), %d, self before) , count ( 1 within set children ( currentMember ( %1$s ) ) ) = 0 )", hierarchy, lvl);
				}
				// Column names are "level00" followed by the plain number, e.g. level 2 gives
				// "level002" and level 12 gives "level0012".
				addColumn(table, String.format("level00%d", lvl), CognosDataType.NVARCHAR, 4000, 0, ref, ColumnUsage.identifier, ColumnType.levelProperty, lvl);
			}
		}
	}

	/**
	 * Every column passes through here. A clashing name gets numbered suffixes tried against the
	 * original name, e.g. "Sales (duplicate_01)", then "Sales (duplicate_02)". NCHAR and NVARCHAR
	 * lengths are capped at 4000 and CHAR and VARCHAR at 8000, with a warning, e.g. NVARCHAR 10000
	 * becomes 4000.
	 */
	private static CognosColumn addColumn(CognosTable table, String columnName, CognosDataType cognosDataType,
			int precision, int scale, String ref, ColumnUsage usage, ColumnType type, int level) throws SQLException {
		if (table.getColumn(columnName) != null) {
			String baseName = columnName;
			int seq = 1;
			while (table.getColumn(columnName) != null) {
				columnName = String.format("%s (%s_%02d)", baseName, DUPLICATE, seq);
				seq++;
			}
		}
		if (JdbcDataType.isString(cognosDataType.sqlType())) {
			int limit = 0;
			switch (cognosDataType.sqlType()) {
			case Types.NCHAR:
				limit = 4000;
				break;
			case Types.NVARCHAR:
				limit = 4000;
				break;
			case Types.CHAR:
				limit = 8000;
				break;
			case Types.VARCHAR:
				limit = 8000;
				break;
			default:
				break;
			}
			if (precision > limit) {
				LOGGER.warn(String.format(
						"Length of column \"%s\".\"%s\".\"%s\" %d is greater than %s, it might be truncated to the length limit.",
						table.getSchema().getName(), table.getName(), columnName, precision, limit));
				precision = limit;
			}
		}
		JdbcDataType sqlDataType = JdbcDataType.createDataType(cognosDataType.sqlType(), precision, scale);
		
		return new CognosColumn(table, columnName, sqlDataType, ref, usage, type, level);
	}

	private static String getXmlPath(Element e) {
		StringBuilder sb = new StringBuilder();
		while (true) {
			if (e.getAttribute("name") != null && e.getAttribute("name").trim().length() > 0) {
				sb.insert(0, String.format("[@name='%s']", e.getAttribute("name")));
			}
			sb.insert(0, '/' + e.getTagName());
			if (!(e.getParentNode() instanceof Element)) {
				break;
			}
			e = (Element) e.getParentNode();
		}
		return sb.toString();
	}

	/**
	 * Checks the element and then each ancestor for hidden="1". The loop returns false once it
	 * reaches the document's root element, whose own hidden attribute is never examined.
	 */
	private static boolean isHidden(Element e) {
		while (true) {
			String hidden = e.getAttribute("hidden");
			if (hidden != null && hidden.equals("1")) {
				return true;
			}
			if ((e = (Element) e.getParentNode()).getParentNode().getParentNode() == null) {
				return false;
			}
		}
	}

	/**
	 * Logs the XML path and, if the table was already constructed, removes it from the schema by
	 * name, so a table that failed to create leaves nothing behind.
	 */
	private void handleTableCreationError(JdbcSchema<CognosColumn> schema, CognosTable table, Element el, SQLException ex)
			throws SQLException {
		LOGGER.error(String.format("Failed to assembly a table from \"%s\".", getXmlPath(el)), ex);
		if (table != null) {
			schema.removeTable(table.getName());
		}
	}

	/**
	 * Keeps the table and its columns so far, but renames it with the error suffix so users can
	 * see it failed.
	 */
	private static void markTableError(CognosTable table, Element el, SQLException ex)
			throws SQLException {
		table.setName(table.getName() + ERROR_SUFFIX);
		LOGGER.error(String.format("Failed to assembly a table from \"%s\", table %s is marked as error.",
				getXmlPath(el), table), ex);
	}

	/**
	 * Strips a case-insensitive prefix and any following separator characters, but only when the
	 * name is strictly longer than the prefix. E.g. "Region Code" with prefix "REGION" stops at
	 * index 7 and returns "Code"; a name equal to the prefix comes back unchanged.
	 */
	private static String trimOffPrefix(String name, String prefix) {
		int idx = 0;
		if (name.length() > prefix.length()) { // It could be a true prefix
			if (name.toUpperCase().startsWith(prefix.toUpperCase())) {
				for (idx = prefix.length(); idx < name.length()
						&& SPACE_CHARS.indexOf(name.charAt(idx)) > -1; idx++);
			}
		}
		return name.substring(idx);
	}

	/**
	 * One value per line: an opening marker, server name, dispatcher count, each dispatcher URL,
	 * namespace, user id, database name, package, connection count, each connection path, modified
	 * time in milliseconds, and a closing marker. validateHeader reads the same order, so both
	 * must change together.
	 */
	private static void writeHeader(BufferedWriter out, CognosConnectionSettings cogSettings, Date modified)
			throws IOException {
		String sep = System.getProperty("line.separator");
		StringBuilder sb = new StringBuilder();
		sb.append("<--").append(sep);
		sb.append(cogSettings.getServer().getName()).append(sep);
		sb.append(cogSettings.getServer().getDispatchers().size()).append(sep);
		for (URL url : cogSettings.getServer().getDispatchers()) {
			sb.append(url.toString()).append(sep);
		}
		sb.append(cogSettings.getNamespace()).append(sep);
		sb.append(cogSettings.getUid()).append(sep);
		sb.append(cogSettings.getDatabase().getName()).append(sep);
		sb.append(cogSettings.getDatabase().getPackage()).append(sep);
		sb.append(cogSettings.getDatabase().getDataSourceConnections().size()).append(sep);
		for (CognosDataSourceConfiguration.DataSourceConnection s : cogSettings.getDatabase().getDataSourceConnections()) {
			sb.append(s.getPath()).append(sep);
		}
		sb.append(modified.getTime()).append(sep);
		sb.append("-->").append(sep);
		out.write(sb.toString());
	}

	/**
	 * Names are compared ignoring case and counts exactly. Dispatchers and connection paths are
	 * compared as case-insensitive sets, so order does not matter and repeated entries collapse.
	 * The time must match to the millisecond. The opening line is read but not checked.
	 */
	private static boolean validateHeader(BufferedReader in, CognosConnectionSettings cogSettings, Date modified)
			throws IOException {
		/*
		 * Compare server name, dispatchers, namespace, UID, database, package,
		 * data source connections and modification time with the cached header.
		 */
		Set<String> readSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		Set<String> expectSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		String str = null;
		in.readLine();
		str = in.readLine();
		if (!str.equalsIgnoreCase(cogSettings.getServer().getName()))
			return false;
		str = in.readLine();
		if (!str.equals(String.valueOf(cogSettings.getServer().getDispatchers().size())))
			return false;
		readSet.clear();
		for (int i = 0; i < cogSettings.getServer().getDispatchers().size(); i++) {
			readSet.add(in.readLine());
		}
		expectSet.clear();
		for (URL url : cogSettings.getServer().getDispatchers()) {
			expectSet.add(url.toString());
		}
		if (!readSet.containsAll(expectSet) || !expectSet.containsAll(readSet))
			return false;
		str = in.readLine();
		if (!str.equalsIgnoreCase(cogSettings.getNamespace()))
			return false;
		str = in.readLine();
		if (!str.equalsIgnoreCase(cogSettings.getUid()))
			return false;
		str = in.readLine();
		if (!str.equalsIgnoreCase(cogSettings.getDatabase().getName()))
			return false;
		str = in.readLine();
		if (!str.equalsIgnoreCase(cogSettings.getDatabase().getPackage()))
			return false;
		str = in.readLine();
		if (!str.equals(String.valueOf(cogSettings.getDatabase().getDataSourceConnections().size())))
			return false;
		readSet.clear();
		for (int i = 0; i < cogSettings.getDatabase().getDataSourceConnections().size(); i++) {
			readSet.add(in.readLine());
		}
		expectSet.clear();
		for (CognosDataSourceConfiguration.DataSourceConnection dsConn : cogSettings.getDatabase().getDataSourceConnections()) {
			expectSet.add(dsConn.getPath());
		}
		if (!readSet.containsAll(expectSet) || !expectSet.containsAll(readSet))
			return false;
		str = in.readLine();
		if (!str.equals(String.valueOf(modified.getTime())))
			return false;
		// Consuming this line leaves the reader at the first line of the cached XML for getCache.
		str = in.readLine();
		// Closing '-->' line, not checked
		return true;
	}

	/**
	 * Maps the dataSource interface codes in the metadata to constants; the code decides which
	 * level and property rules apply.
	 */
	enum DataSourceInterface {
		SQL("OL"), DB2("D2"), Oracle("OR"), Teradata("TD"), ODBC("OD"),

		PowerCube("PC"), DynamicCube("RO"), TM1("TM"), TMR("TMR"), Other("Other");

		private String cognosValue;

		private DataSourceInterface(String cognosValue) {
			this.cognosValue = cognosValue;
		}

		/**
		 * Searches by code ignoring case and returns Other for an unknown or null code instead of
		 * throwing.
		 */
		private static DataSourceInterface _valueOf(String cognosValue) {
			for (DataSourceInterface di : values()) {
				if (di.cognosValue.equalsIgnoreCase(cognosValue))
					return di;
			}
			return DataSourceInterface.Other;
		}
	}

}
