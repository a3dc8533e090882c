/*
 * Loads DataSourceConfig.xml from the driver home once, at class initialization, into a static
 * singleton holding a tree of servers, databases and report folders. Each server element's type
 * selects the Cognos or RalreRix subclass of Server, and the server's type in turn selects the
 * Database subclass, so the later casts in getConnectionSettings hold for loaded servers.
 * getConnectionSettings resolves the "Server" property against this tree and builds type-specific
 * connection settings. If loading fails, class initialization fails with
 * ExceptionInInitializerError, and the class cannot be used afterwards.
 */
package com.norrirex.jdbc;

import com.norrirex.jdbc.JdbcDriver.ServerType;
import com.norrirex.jdbc.cognos.CognosConnectionSettings;
import com.norrirex.jdbc.cognos.CognosDataSourceConfiguration;
import com.norrirex.jdbc.ralrerix.RalreRixConnectionSettings;
import com.norrirex.jdbc.ralrerix.RalreRixDataSourceConfiguration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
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
 * Handles XML configuration file.
 */
public class JdbcDataSourceConfiguration {
	private static final Logger LOGGER = Logger.getLogger(JdbcDataSourceConfiguration.class);

	/**
	 * Runs when the class is first initialized; every parse or I/O failure is logged as fatal and
	 * rethrown as ExceptionInInitializerError.
	 */
	private static JdbcDataSourceConfiguration singleton = intiSingleton();

	private static JdbcDataSourceConfiguration intiSingleton() {
		try {
			JdbcDataSourceConfiguration jdsc = new JdbcDataSourceConfiguration();
			jdsc.load();

			return jdsc;
		} catch (XPathExpressionException | IOException | SAXException | ParserConfigurationException e) {
			String msg = String.format("Failed to read data source configuration, caused by %s.", e.getClass().getName());
			LOGGER.fatal(msg, e);
			throw new ExceptionInInitializerError(msg);
		}
	}

	public static JdbcDataSourceConfiguration getInstance() {
		return singleton;
	}

	/**
	 * Defaults to 4.0; load sets it from the file only while the servers are built and then
	 * restores 4.0.
	 */
	private BigDecimal version = new BigDecimal(String.format("%d.%d", 4, 0));
	protected List<Server> servers = new ArrayList<Server>();

	JdbcDataSourceConfiguration() {
	}

	/**
	 * The file is read whole as UTF-8 and parsed from the same bytes. External entities are
	 * disabled and entity references are not expanded. Comments and whitespace-only text nodes are
	 * dropped because the server loop below casts every child of the root element to Element.
	 */
	void load() throws IOException, SAXException, ParserConfigurationException, XPathExpressionException {
		String xml = new String(Files.readAllBytes(Paths.get(JdbcDriver.DRIVER_HOME, "DataSourceConfig.xml")), StandardCharsets.UTF_8);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		factory.setIgnoringComments(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

		XPath xpath = XPathFactory.newInstance().newXPath();
		XPathExpression expr = null;

		// remove whitespace-only text nodes
		expr = xpath.compile("//text()[normalize-space(.) = '']");
		NodeList emptyTextNodes = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
		for (int i = 0; i < emptyTextNodes.getLength(); i++) {
			Node n = emptyTextNodes.item(i);
			n.getParentNode().removeChild(n);
		}

		// DOM returns an empty string for a missing attribute, so a file without a version loads
		// as version 0 and gets the pre-2.4 defaults.
		String tmp = doc.getDocumentElement().getAttribute("version");
		if (tmp != null && tmp.trim().length() > 0) {
			version = new BigDecimal(tmp);
		} else {
			version = new BigDecimal("0");
		}

		// Cleared first so that calling load again replaces the servers instead of appending
		// duplicates.
		servers.clear();
		// Every child of the first document node is treated as a server element, whatever its tag
		// name.
		NodeList nlServers = doc.getFirstChild().getChildNodes();
		for (int i = 0; i < nlServers.getLength(); i++) {
			Element eSvr = (Element) nlServers.item(i);

			// The type is parsed here only to pick the subclass; Server.load parses it again to
			// store it.
			ServerType serverType = ServerType.parse(eSvr.getAttribute("type"));

			Server svr = null;
			switch (serverType) {
			case Cognos:
				svr = new CognosDataSourceConfiguration.Server();
				break;
			case RalreRix:
				svr = new RalreRixDataSourceConfiguration.Server();
				break;
			default:
				svr = new Server();
				break;
			}

			svr.load(eSvr, version);
			servers.add(svr);
		}
		// Restored after every server has been built with the file's version.
		version = new BigDecimal(String.format("%d.%d", 4, 0));
	}

	/**
	 * Read-only view over the live list, so later load or setServers calls are visible through it.
	 */
	public List<? extends Server> getServers() {
		return Collections.unmodifiableList(servers);
	}

	public void setServers(List<? extends Server> servers) {
		this.servers.clear();
		this.servers.addAll(servers);
	}

	/**
	 * Case-insensitive linear search; with duplicate names the first server wins, and no match
	 * yields null.
	 */
	public Server getServer(String serverName) {
		for (Server s : servers) {
			if (s.getName().equalsIgnoreCase(serverName)) {
				return s;
			}
		}

		return null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<dataSources>");
		for (Server svr : servers) {
			sb.append(svr.toString());
		}
		sb.append("</dataSources>");
		return sb.toString();
	}

	/**
	 * For info {"Server" = "prod"}, the server named prod in any case is looked up. A missing key,
	 * an unknown name (the error lists all server names) or a type other than Cognos or RalreRix
	 * each throws SQLException. The downcasts rely on the server object being the subclass that
	 * matches its type, as load creates it.
	 */
	public final JdbcConnectionSettings<?, ?> getConnectionSettings(TreeMap<String, String> info) throws SQLException {
		String serverName = info.get("Server");
		if (serverName == null) {
			throw new SQLException(String.format("Missing property '%s'.", "Server"));
		}

		Server server = getServer(serverName);
		if (server == null) {
			throw new SQLException(String.format("Invalid server name '%s', please select one of the following: %s.", serverName,
					getServers().stream().map(s -> s.getName()).collect(Collectors.joining(", "))));
		}

		if (server.getType().equals(ServerType.Cognos)) {
			return new CognosConnectionSettings((CognosDataSourceConfiguration.Server) server, info);
		} else if (server.getType().equals(ServerType.RalreRix)) {
			return new RalreRixConnectionSettings((RalreRixDataSourceConfiguration.Server) server, info);
		} else {
			throw new SQLException(String.format("Unexpected server type %s.", server.getType()));
		}
	}

	/**
	 * One configured server with its databases; equality and hash use only the name, ignoring
	 * case.
	 */
	public static class Server {
		protected String name = null;
		protected ServerType type = null;
		protected boolean autoReconnect = false;
		/**
		 * Default used for servers that are built directly; load always sets a value from the file
		 * or from the version rule.
		 */
		protected String linkColumnName = "AAA_LINK_COLUMN";

		protected List<Database> databases = new ArrayList<Database>();

		public Server() {
		}

		public Server(String name, ServerType type, boolean autoReconnect, List<? extends Database> databases) {
			this.name = name;
			this.type = type;
			this.autoReconnect = autoReconnect;

			setDatabases(databases);
		}

		/**
		 * The base version always throws UnsupportedOperationException; only subclasses provide
		 * copies.
		 */
		public Server getSettingCopy(TreeMap<String, String> info) throws SQLException {
			throw new UnsupportedOperationException("Sub class should overwrite this method.");
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public ServerType getType() {
			return type;
		}

		public void setType(ServerType type) {
			this.type = type;
		}

		public boolean getAutoReconnect() {
			return autoReconnect;
		}

		public void setAutoReconnect(boolean autoReconnect) {
			this.autoReconnect = autoReconnect;
		}

		public String getLinkColumnName() {
			return linkColumnName;
		}

		public void setLinkColumnName(String linkColumnName) {
			this.linkColumnName = linkColumnName;
		}

		/**
		 * Read-only view over the live list.
		 */
		public List<? extends Database> getDatabases() {
			return Collections.unmodifiableList(databases);
		}

		public void setDatabases(List<? extends Database> databases) {
			this.databases.clear();
			this.databases.addAll(databases);
		}

		/**
		 * Case-insensitive match against each database name; databaseName must be non-null.
		 */
		public Database getDatabase(String databaseName) {
			for (Database db : databases) {
				if (databaseName.equalsIgnoreCase(db.getName())) {
					return db;
				}
			}

			return null;
		}

		/**
		 * Missing attributes read as empty strings, so autoReconnect is false unless the attribute
		 * equals "true" ignoring case. A blank linkColumnName depends on the file version: 2.4 or
		 * later gives AAA_LINK_COLUMN, while 2.3 or a missing version (0) gives _LINK_COLUMN_.
		 */
		public void load(Element eSvr, BigDecimal version) {
			setName(eSvr.getAttribute("name"));
			setType(ServerType.parse(eSvr.getAttribute("type")));
			setAutoReconnect(Boolean.parseBoolean(eSvr.getAttribute("autoReconnect")));

			String str = eSvr.getAttribute("linkColumnName");
			str = (str == null || str.trim().length() == 0 ? (version.doubleValue() >= 2.4 ? "AAA_LINK_COLUMN" : "_LINK_COLUMN_") : str.trim());
			setLinkColumnName(str);

			databases.clear();
			// getElementsByTagName matches database elements at any depth under the server, not
			// only direct children.
			NodeList nlDatabases = eSvr.getElementsByTagName("database");
			for (int i = 0; i < nlDatabases.getLength(); i++) {
				Element eDb = (Element) nlDatabases.item(i);

				Database db = null;

				// The type was set above from the same element, so the Database subclass follows
				// the server's own type.
				if (ServerType.Cognos.equals(type)) {
					db = new CognosDataSourceConfiguration.Database();
				} else if (ServerType.RalreRix.equals(type)) {
					db = new RalreRixDataSourceConfiguration.Database();
				} else {
					db = new Database();
				}

				db.load(eDb, version);
				databases.add(db);
			}
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Upper-casing the name keeps the hash consistent with equalsIgnoreCase in equals.
			result = prime * result + ((name == null) ? 0 : name.toUpperCase().hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			Server other = (Server) obj;
			if (name == null) {
				if (other.name != null) {
					return false;
				}
			} else if (!name.equalsIgnoreCase(other.name)) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			// Only double quotes in the name are escaped for the XML-like output.
			sb.append(String.format("<server name=\"%s\", type=\"%s\", autoReconnect=\"%b\">", name.replaceAll("\"", "&quot;"), type, autoReconnect));
			for (Database db : databases) {
				sb.append(db.toString());
			}
			sb.append("</server>");
			return sb.toString();
		}
	}

	/**
	 * One database of a server with its report folders; equality and hash use only the name,
	 * ignoring case.
	 */
	public static class Database {
		protected String name = null;
		protected List<ReportFolder> reportFolders = new ArrayList<ReportFolder>();

		public Database() {
		}

		public Database(String name, List<ReportFolder> reportFolders) {
			this.name = name;
			setReportFolders(reportFolders);
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Unlike Server.getDatabases, this returns the live list, so a caller's changes alter the
		 * database.
		 */
		public List<ReportFolder> getReportFolders() {
			return reportFolders;
		}

		public void setReportFolders(List<ReportFolder> reportFolders) {
			this.reportFolders.clear();
			this.reportFolders.addAll(reportFolders);
		}

		public void load(Element eDb, BigDecimal version) {
			setName(eDb.getAttribute("name"));

			reportFolders.clear();
			// As with databases, reportFolder elements are matched at any depth below the database
			// element.
			NodeList nlReportFolders = eDb.getElementsByTagName("reportFolder");
			for (int i = 0; i < nlReportFolders.getLength(); i++) {
				Element eRptFolder = (Element) nlReportFolders.item(i);

				ReportFolder rptFolder = new ReportFolder();
				rptFolder.load(eRptFolder, version);
				reportFolders.add(rptFolder);
			}
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((name == null) ? 0 : name.toUpperCase().hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			Database other = (Database) obj;
			if (name == null) {
				if (other.name != null) {
					return false;
				}
			} else if (!name.equalsIgnoreCase(other.name)) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(String.format("<database name=\"%s\">", name.replaceAll("\"", "&quot;")));
			for (ReportFolder f : reportFolders) {
				sb.append(f.toString());
			}
			sb.append("</database>");
			return sb.toString();
		}
	}

	public static class ReportFolder {
		protected String name;
		protected String path;
		protected boolean includeSubfolder;

		public ReportFolder() {
		}

		public ReportFolder(String name, String path, boolean includeSubfolder) {
			this.name = name;
			this.path = path;
			this.includeSubfolder = includeSubfolder;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public boolean isIncludeSubfolder() {
			return includeSubfolder;
		}

		public void setIncludeSubfolder(boolean includeSubfolder) {
			this.includeSubfolder = includeSubfolder;
		}

		public void load(Element eRptFolder, BigDecimal version) {
			String str = eRptFolder.getAttribute("name");
			setName(str);

			str = eRptFolder.getAttribute("path");
			setPath(str);

			// The attribute name is "includeSubFolders" with a capital F; a missing attribute
			// parses as false.
			str = eRptFolder.getAttribute("includeSubFolders");
			setIncludeSubfolder(Boolean.parseBoolean(str));
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The hash uses only the upper-cased name, in line with the case-insensitive equals.
			result = prime * result + ((name == null) ? 0 : name.toUpperCase().hashCode());

			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			ReportFolder other = (ReportFolder) obj;
			if (name == null) {
				if (other.name != null) {
					return false;
				}
			} else if (!name.equalsIgnoreCase(other.name)) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			// Double quotes in name and path are escaped for the XML-like output.
			return String.format("<reportFolder name=\"%s\" path=\"%s\" includeSubfolder=\"%b\" />", name.replaceAll("\"", "&quot;"),
					path.replaceAll("\"", "&quot;"), includeSubfolder);
		}
	}
}
