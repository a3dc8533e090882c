/*
 * Holds the Cognos-specific connection configuration and fills it from XML elements. Server.load
 * first lets the base class read a server element, then reads dispatcher URLs, the gateway,
 * namespaces, naming options and a Settings block. Database.load likewise reads the package path,
 * the cache flag and the dataSourceConnection children of a database element. Settings keeps named
 * string options in a case-insensitive map, normalizing values when they are set and supplying
 * defaults and conversions when they are read. Server.getSettingCopy checks a connection's
 * property map against this configuration and returns a Server narrowed to the one chosen
 * namespace and database.
 */
package com.norrirex.jdbc.cognos;

import com.norrirex.cognos.DispatcherAuthentication;
import com.norrirex.jdbc.JdbcDataSourceConfiguration;
import com.norrirex.jdbc.JdbcDriver;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class CognosDataSourceConfiguration {
	/**
	 * Database entry that adds a package path, a cache flag and a list of data source connections
	 * to the base database settings.
	 */
	public static class Database extends JdbcDataSourceConfiguration.Database {		
		private String package_ = null;
		private boolean useCache = false;
		/**
		 * Owned list: the setter copies into it and the getter hands out a read-only view, so
		 * callers cannot change it directly.
		 */
		private List<DataSourceConnection> dataSourceConnections = new ArrayList<DataSourceConnection>();
		
		public Database() {}
		
		public Database(String name, String packagePath, boolean useCache, List<DataSourceConnection> dscs,
				List<JdbcDataSourceConfiguration.ReportFolder> rptFolders) {
			super(name, rptFolders);
			this.package_ = packagePath;
			this.useCache = useCache;
			setDataSourceConnections(dscs);
		}
		
		public String getPackage() {
			return package_;
		}
		
		public void setPackage(String pack) {
			this.package_ = pack;
		}

		public boolean getUseCache() {
			return this.useCache;
		}
		
		public void setUseCache(boolean useCache) {
			this.useCache = useCache;
		}
		
		public List<DataSourceConnection> getDataSourceConnections() {
			return Collections.unmodifiableList(this.dataSourceConnections);
		}
		
		/**
		 * Replaces the contents instead of keeping the caller's list, so later changes to the
		 * argument do not reach this object.
		 */
		public void setDataSourceConnections(List<DataSourceConnection> dataSourceConnections) {
			this.dataSourceConnections.clear();
			this.dataSourceConnections.addAll(dataSourceConnections);
		}
		
		@Override
		public void load(Element eDb, BigDecimal version) {
			// The base class reads its part first; DOM returns an empty string for a missing
			// attribute, so an absent package becomes "" and an absent useCache becomes false.
			super.load(eDb, version);
			
			String str = eDb.getAttribute("package");
			setPackage(str);
			
			str = eDb.getAttribute("useCache");
			setUseCache(Boolean.parseBoolean(str));
			
			// getElementsByTagName matches descendants at any depth in document order, not only
			// direct children.
			dataSourceConnections.clear();
			NodeList nlDataSourceConnections = eDb.getElementsByTagName("dataSourceConnection");
			for(int i = 0; i < nlDataSourceConnections.getLength(); ++i) {
				Element eDSC = (Element)nlDataSourceConnections.item(i);
				DataSourceConnection dsc = new DataSourceConnection();
				dsc.load(eDSC);
				dataSourceConnections.add(dsc);
			}
		}
	}
	
	/**
	 * Path-only reference whose equality and hashing ignore case, so 'A/B' and 'a/b' count as the
	 * same connection.
	 */
	public static class DataSourceConnection {
		private String path = null;
		
		public DataSourceConnection() {}
		
		public DataSourceConnection(String path) {
			this.path = path;
		}
		
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
		
		public void load(Element eDSC) {
			setPath(eDSC.getAttribute("path"));
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Upper-casing before hashing keeps hashCode consistent with the case-insensitive
			// equals below.
			result = prime * result + ((path == null) ? 0 : path.toUpperCase().hashCode());
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			DataSourceConnection other = (DataSourceConnection) obj;
			if (path == null) {
				if (other.path != null)	return false;
			} else if (!path.equalsIgnoreCase(other.path)) {
				return false;
			}
			return true;
		}
		
		@Override
		public String toString() {
			return getClass().getSimpleName() + " [path=" + path + "]";
		}
	}
	
	/**
	 * Named options stored as strings; set accepts only the names in the constants below and get
	 * supplies defaults for them.
	 */
	public static class Settings {
		static final String CSV_ENCODING = "RSVP.CSV.ENCODING";
		static final String CSV_DELIMITER = "RSVP.CSV.DELIMITER";
		static final String CSV_QUALIFIER = "RSVP.CSV.QUALIFIER";
		static final String CSV_TERMINATOR = "RSVP.CSV.TERMINATOR";
		
		static final String PC_ROOT_LEVEL = "DSC.PC.ROOT_LEVEL";
		static final String PC_CATEGORY_CODE = "DSC.PC.CATEGORY_CODE";
		static final String PC_LONG_NAME = "DSC.PC.LONG_NAME";
		static final String PC_SHORT_NAME = "DSC.PC.SHORT_NAME";
		static final String PC_MEMBER_DESCRIPTION = "DSC.PC.MEMBER_DESCRIPTION";
		
		static final String DC_ROOT_LEVEL = "DSC.DC.ROOT_LEVEL";
		static final String DC_KEY = "DSC.DC.KEY";
		static final String DC_MEMBER_DESCRIPTION = "DSC.DC.MEMBER_DESCRIPTION";
		
		static final String TM_ROOT_LEVEL = "DSC.TM.ROOT_LEVEL";
		static final String TM_LEAF_LEVEL = "DSC.TM.LEAF_LEVEL";
		static final String TM_NAME = "DSC.TM.NAME";
		static final String TM_NAME_LIST = "DSC.TM.NAME_LIST";
		static final String TM_REGEX_LIST = "DSC.TM.REGEX_LIST";
		static final String TM_SUPPORT_UNNAMED_LEVELS = "DSC.TM.SUPPORT_UNNAMED_LEVELS";
		
		/**
		 * Holds only non-blank values, because set removes a name instead of storing a blank, so
		 * get then falls back to its defaults.
		 */
		private TreeMap<String, String> props = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		
		/**
		 * Trims and upper-cases the name, treats a missing or blank value as unset and substitutes
		 * a default, and otherwise converts the CSV delimiter and terminator tokens. For example,
		 * a stored terminator CRLF becomes carriage return plus line feed, a delimiter TAB becomes
		 * a tab character, and an unset boolean option yields "false".
		 */
		final String get(String name) {
			name = name.trim().toUpperCase();
			String value = props.get(name);
			value = value == null || value.trim().length() == 0 ? null : value.trim();
			
			// Defaults for unset values
			if(value == null) {
				// Unset names not matched in this chain, such as names outside the constants,
				// return null.
				if(CSV_ENCODING.equals(name)) value = "UTF-16LE";
				else if(CSV_DELIMITER.equals(name)) value = "\t";
				else if(CSV_TERMINATOR.equals(name)) value = "\n";
				else if(CSV_QUALIFIER.equals(name)) value = "\"";
				
				else if(PC_ROOT_LEVEL.equals(name) || PC_CATEGORY_CODE.equals(name)
						|| PC_LONG_NAME.equals(name) || PC_SHORT_NAME.equals(name)
						|| PC_MEMBER_DESCRIPTION.equals(name) ||
						
						DC_ROOT_LEVEL.equals(name) || DC_KEY.equals(name)
						|| DC_MEMBER_DESCRIPTION.equals(name) ||
						
						TM_ROOT_LEVEL.equals(name) || TM_LEAF_LEVEL.equals(name) 
						|| TM_NAME.equals(name) || TM_SUPPORT_UNNAMED_LEVELS.equals(name))
					value = "false";				
				else if(TM_NAME_LIST.equals(name) || TM_REGEX_LIST.equals(name))
					value = "";
			}
			// Conversion and validation
			else {
				if(CSV_DELIMITER.equals(name)) {
					if("TAB".equalsIgnoreCase(value))
						value = "\t";
				} else if(CSV_TERMINATOR.equals(name)) {
					// set upper-cases CSV values, so these exact-case comparisons match input
					// written in any case; any other stored terminator is rejected with
					// IllegalArgumentException.
					if("CRLF".equals(value))
						value = "\r\n";
					else if("LFCR".equals(value))
						value = "\n\r";
					else if("CR".equals(value))
						value = "\r";
					else if("LF".equals(value))
						value = "\n";
					else
						throw new IllegalArgumentException(String.format("Invalid %s value %s.", CSV_TERMINATOR, value));
				}
			}
			
			return value;
		}
		
		/**
		 * Normalizes by group. CSV values are trimmed and upper-cased. Boolean options become
		 * "true" only for a case-insensitive "true", and anything else, including null, becomes
		 * "false". The two list options are trimmed, with null turned into empty. Any other name
		 * raises IllegalArgumentException.
		 */
		final void set(String name, String value) {
			name = name.trim().toUpperCase();
			
			if(CSV_ENCODING.equals(name) || CSV_DELIMITER.equals(name) || CSV_TERMINATOR.equals(name)
					|| CSV_QUALIFIER.equals(name)) {
				value = value.trim().toUpperCase();
			}
			else if(PC_ROOT_LEVEL.equals(name) || PC_CATEGORY_CODE.equals(name)
				|| PC_LONG_NAME.equals(name) || PC_SHORT_NAME.equals(name)
				|| PC_MEMBER_DESCRIPTION.equals(name) ||
				
				DC_ROOT_LEVEL.equals(name) || DC_KEY.equals(name)
				|| DC_MEMBER_DESCRIPTION.equals(name) ||
				
				TM_ROOT_LEVEL.equals(name) || TM_LEAF_LEVEL.equals(name) 
				|| TM_NAME.equals(name) || TM_SUPPORT_UNNAMED_LEVELS.equals(name)) {
				// The string "false" is not blank, so a false option is still stored rather than
				// removed.
				value = String.valueOf("true".equalsIgnoreCase(value));
			}
			else if(TM_NAME_LIST.equals(name) || TM_REGEX_LIST.equals(name)) {
				value = value == null ? "" : value.trim();
			}
			else
				throw new IllegalArgumentException(String.format("Unknown setting name '%s'.", name));
			
			// A blank result removes the entry, e.g. an empty name list drops it and get then
			// returns its default of "".
			if(value == null || value.trim().length() == 0)
				props.remove(name);
			else
				props.put(name, value);
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			// Emits one setting element per entry in name order. Only double quotes are escaped,
			// as &quot;.
			for(Map.Entry<String, String> e : props.entrySet())
				sb.append(String.format("<setting name=\"%s\" value=\"%s\"/>", 
					e.getKey().replaceAll("\"", "&quot;"), 
					e.getValue().replaceAll("\"", "&quot;")));
			return sb.toString();
		}
		
		/**
		 * Reads every descendant setting element in document order, and a later duplicate name
		 * overwrites an earlier one. An unknown name stops loading with IllegalArgumentException.
		 * Existing entries are kept, which is why Server.load uses a fresh Settings.
		 */
		public void load(Element eDb) {
			NodeList nlSettings = eDb.getElementsByTagName("setting");
			for(int i = 0; i < nlSettings.getLength(); ++i) {
				Element eSetting = (Element)nlSettings.item(i);
				String name = eSetting.getAttribute("name");
				String value = eSetting.getAttribute("value");
				set(name, value);
			}
		}
	}
		
	/**
	 * Cognos server entry: dispatcher endpoints, an optional gateway, the allowed namespaces, an
	 * authentication class name, the schema mapping mode, folder-name and calculations-table
	 * options, and its Settings.
	 */
	public static class Server extends JdbcDataSourceConfiguration.Server {
		private List<URL> dispatchers = new ArrayList<URL>();
		// web gateway, where a Windows user is logged on by Negotiate; null when not configured
		private URL gateway = null;
		/**
		 * Allowed namespace names; when the list is empty, getSettingCopy requires no namespace or
		 * credentials.
		 */
		private List<String> namespaces = new ArrayList<String>();
		private String authenticationClass = DispatcherAuthentication.class.getName();
		private String mapSchemaFrom = "PACKAGE";
		private boolean prependFolderName = false;
		private String calculationsTableName = "CALCULATIONS";
		private Settings settings = new Settings();
		
		/**
		 * Sets the inherited server type to Cognos; every other field keeps its initializer value.
		 */
		public Server() {
			type = JdbcDriver.ServerType.Cognos;
		}
		        
		public Server(String name, List<URL> dispatchers, List<String> namespaces, String authenticationClass, 
			String mapSchemaFrom, boolean autoReconnect, boolean prependFolderName, Settings settings,
			List<Database> databases) {
			
			// The databases and autoReconnect go to the base constructor; the rest is applied
			// through setters, which copy the lists.
			super(name, JdbcDriver.ServerType.Cognos, autoReconnect, databases);
			setDispatchers(dispatchers);
			setNamespaces(namespaces);
			setAuthenticationClass(authenticationClass);
			setMapSchemaFrom(mapSchemaFrom);
			setAutoReconnect(autoReconnect);		
			setPrependFolderName(prependFolderName);
			setSettings(settings);
		}

		public URL getGateway() {
			return gateway;
		}

		public List<URL> getDispatchers() {
			return Collections.unmodifiableList(dispatchers);
		}

		/**
		 * Copies into the owned list; a null argument leaves it empty.
		 */
		public void setDispatchers(List<URL> dispatchers) {
			this.dispatchers.clear();
			
			if(dispatchers != null)
				this.dispatchers.addAll(dispatchers);
		}

		public List<String> getNamespaces() {
			return Collections.unmodifiableList(namespaces);
		}

		public void setNamespaces(List<String> namespaces) {
			this.namespaces.clear();
			
			if(namespaces != null)
				this.namespaces.addAll(namespaces);
		}

		/**
		 * Case-insensitive lookup that returns the configured spelling, or null when nothing
		 * matches; getSettingCopy uses it to validate the requested namespace and to replace it
		 * with the configured form.
		 */
		public String getNamespace(String ns) {
			for(String s : this.namespaces) {
				if(s.equalsIgnoreCase(ns))
					return s;
			}
			return null;
		}

		String getAuthenticationClass() {
			return authenticationClass;
		}

		void setAuthenticationClass(String authenticationClass) {
			this.authenticationClass = authenticationClass;
		}
		
		String getMapSchemaFrom() {
			return mapSchemaFrom;
		}
		
		void setMapSchemaFrom(String mapSchemaFrom) {
			this.mapSchemaFrom = mapSchemaFrom;
		}
		
		public String getCalculationsTableName() {
			return calculationsTableName;
		}
		
		public void setCalculationsTableName(String calculationsTableName) {
			this.calculationsTableName = calculationsTableName;
		}

		boolean getPrependFolderName() {
			return prependFolderName;
		}

		void setPrependFolderName(boolean prependFolderName) {
			this.prependFolderName = prependFolderName;
		}

		public Settings getSettings() {
			return settings;
		}

		/**
		 * Stores the reference itself, so the caller and this server share one Settings object.
		 */
		public void setSettings(Settings settings) {
			this.settings = settings;
		}

		@Override
		public void load(Element eSvr, BigDecimal version) {			
			// Each attribute read below comes back as an empty string when absent, and the code
			// treats that as unset.
			super.load(eSvr, version);
			
			String str = eSvr.getAttribute("dispatcher");
			dispatchers.clear();
			// Comma-separated list in which blank entries are skipped; a malformed URL aborts
			// loading with IllegalArgumentException.
			for(String s : str.split(",")) {
				s = s.trim();
				if(s.length() == 0) continue;
				
				try {
					dispatchers.add(new URL(s));
				} catch(MalformedURLException e) {
					throw new IllegalArgumentException(String.format("Invalid dispatcher URL %s.", s), e);
				}
			}
			
			str = eSvr.getAttribute("gateway").trim();
			try {
				// An empty gateway attribute means no gateway and leaves the field null.
				gateway = (str.length() == 0) ? null : new URL(str);
			} catch(MalformedURLException e) {
				throw new IllegalArgumentException(String.format("Invalid gateway URL %s.", str), e);
			}
			
			str = eSvr.getAttribute("namespaces");
			namespaces.clear();
			// Same splitting as the dispatchers, e.g. 'x, ,y' yields two namespaces, x and y.
			for(String s : str.split(",")) {
				s = s.trim();
				if(s.length() == 0) continue;
				
				namespaces.add(s);
			}
			
			str = eSvr.getAttribute("authenticationClass");
			// A blank value falls back to DispatcherAuthentication, the same default as the field
			// initializer; a non-blank value is stored untrimmed.
			str = str == null || str.trim().length() == 0 ? DispatcherAuthentication.class.getName() : str;
			setAuthenticationClass(str);

			str = eSvr.getAttribute("calculationsTableName");
			if (str != null && str.trim().length() > 0) {
				str = str.trim();
			} else {
				// The default depends on the configuration version. Version 3.10 or lower gives
				// _CALCULATIONS_, above 3.10 up to 4.00 gives AAA_CALCULATIONS, and later versions
				// give CALCULATIONS. For example, version 3.50 yields AAA_CALCULATIONS.
				if (version.doubleValue() <= 3.10) {
					str = "_CALCULATIONS_";
				} else if (version.doubleValue() <= 4.00) {
					str = "AAA_CALCULATIONS";
				} else {
					str = "CALCULATIONS";
				}
			}
			str = str == null || str.trim().length() == 0 ? (version.doubleValue() >= 3.20 ? "AAA_CALCULATIONS" : "_CALCULATIONS_") : str.trim();
			setCalculationsTableName(str);

			str = eSvr.getAttribute("mapSchemaFrom");
			// A blank value defaults to MODEL only when the version equals 3.0 exactly, and to
			// PACKAGE otherwise; e.g. 3.10 gives PACKAGE.
			str = str == null || str.trim().length() == 0 ? (version.doubleValue() == 3.0 ? "MODEL" : "PACKAGE") : str;
			setMapSchemaFrom(str.trim());

			str = eSvr.getAttribute("prependFolderName");
			str = str == null || str.trim().length() == 0 ? "false" : str.trim();
			// Only a case-insensitive "true" enables the flag; any other text means false.
			prependFolderName = "true".equalsIgnoreCase(str);
			
			// A fresh Settings replaces the old one, so entries from an earlier load do not carry
			// over and any Settings shared through setSettings is left untouched.
			settings = new Settings();
			settings.load(eSvr);
		}
		
		@Override
		public Server getSettingCopy(TreeMap<String, String> info) throws SQLException {
			String namespace = null;
			String uid = info.get("UID");
			String pwd = info.get("PWD");
			
			if(namespaces.size() > 0) {
				namespace = info.get("Namespace");
				if(namespace == null) 
					throw new SQLException(String.format("Missing property '%s'.", "Namespace"));
					
				if(getNamespace(namespace) == null)
					throw new SQLException(String.format("Invalid namespace '%s'.", namespace));
				namespace = getNamespace(namespace);
					
				if(uid == null || uid.trim().length() == 0)
					throw new SQLException(String.format("%s is empty.", "UID"));
					
				if(pwd == null || pwd.trim().length() == 0)
					throw new SQLException(String.format("%s is empty.", "PWD"));				
			}
			
			String databaseName = info.get("Database");			
			if(databaseName == null) 
				throw new SQLException(String.format("Missing property '%s'.", "Database"));
			
			Database database = (Database)getDatabase(databaseName);
			if(database == null)
				throw new SQLException(String.format("Invalid database name '%s'.", databaseName));
			Server copy = new Server();
			copy.setName(name);
			copy.setAutoReconnect(autoReconnect);
			copy.setDispatchers(new ArrayList<URL>(dispatchers));
			copy.gateway = gateway;			
			copy.setAuthenticationClass(authenticationClass);
			copy.setSettings(settings);
			copy.setNamespaces(Arrays.asList(namespace));
			copy.setDatabases(Arrays.asList(database));
			return copy;
		}
	}
}
