/*
 * Holds the editable definition of a database connection object. It keeps scalar settings in
 * nullable wrapper fields, a linked login and IAM object, wallet data, and OAuth and extr strings.
 * Setters mark the body dirty through setModified, most of them only when the value really
 * changes. handleBody fills the fields from a SAX element's attributes and starts
 * ConnectionParsingHandler to resolve the nested dbl and iam references. buildXMLBody writes the
 * fields back as a dbc element, encrypting extr and the OAuth parameter only after their setters
 * ran, and buildOis gives the linked objects the ids those references use. Timeout, query and
 * encoding settings live in a property set, not in fields.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.EnumCipher;
import com.ralrerix.webapi.IDSSXMLEncryptor;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Implementation of WebDBConnection.
 */
class WebDBConnectionImpl extends WebObjectInfoImpl implements WebDBConnection {

	/**
	 * Used only by buildXMLBody to encrypt extr and the OAuth parameter before they are written.
	 */
	IDSSXMLEncryptor crypt = DSSXMLClassFactory.getEncryptorInstance();
	WebDBLogin login;
	/**
	 * These wrapper fields stay null until handleBody or a setter fills them; oBuilder then writes
	 * a null attribute value for them.
	 */
	Boolean extendedFetch;
	Boolean trace_flag;
	Integer dbVersion;
	Integer driverMode;
	Integer executionMode;
	Integer default_max_db_conn;
	Integer default_max_db_cost;
	Integer cache_opt;
	Integer cache_size;
	Integer cacheTimeout;
	Integer connectionTimeout;
	private String connStr;
	private String oauth_param;
	String dbcPrefix;
	Integer multi_process;
	Integer db_type;
	String db_name;
	String tablePrefix;
	String table_space_name;
	private WebIAM iam;
	private String resource;
	private String scope;
	private Boolean enableSso;
	/**
	 * isWallet is true exactly when wallet_info is non-empty; setWalletInfo and handleBody both
	 * keep the two in step.
	 */
	private boolean isWallet = false;
	private String wallet_info;
	/**
	 * Set by setOAuthParameter and read by buildXMLBody to decide whether an encrypted "oa"
	 * attribute is emitted; nothing shown resets it.
	 */
	private Boolean isOAuthParamChanged = false;
	private List<byte[]> walletBinary;
	Integer dbrole_type;
	/**
	 * extr keeps the raw value, while sanitizedExtr is the form handed to callers through
	 * getSanitizedExtr.
	 */
	String extr = "";
	String sanitizedExtr = "";

	private WebProperty getConnPropertyByName(WebPropertyGroup propGroup, String name) {
		// Every connection property, including parameterized queries and character encodings, is
		// looked up in the "DBConnection TimeOuts" set.
		return getPropertyByName(propGroup, "DBConnection TimeOuts", name);
	}

	/**
	 * Runs a blocking search by name pattern and object type and returns the whole result folder;
	 * setDBLogin uses only its first entry.
	 */
	private WebFolder findObjectByName(String name, int type) throws WebObjectsException {
		WebSearch dblSearch = factory.getObjectSource().getNewSearchObject();	
		dblSearch.setDomain(3);
		dblSearch.types().add(type);
		dblSearch.setNamePattern(name);
		dblSearch.setAsync(false);
		dblSearch.submit();
		
		return dblSearch.getResults();
	}
	
	private WebProperty getPropertyByName(WebPropertyGroup propGroup, String propSetName, String name) throws IllegalArgumentException {
		// A missing group or missing set both fail with IllegalArgumentException, which the
		// property wrappers below do not catch.
		if (propGroup == null) {
			throw new IllegalArgumentException("Propety group is null");
	
		}
		WebPropertySet propSet = propGroup.findItemByName(propSetName);
		
		if (propSet == null) {
			throw new IllegalArgumentException("Property set " + propSetName + " not found in Property group");
		}
		return propSet.findItemByName(name);
	}
	
	/**
	 * Called from both constructors so connStr starts as "" instead of null; the other string
	 * fields stay null until loaded or set.
	 */
	private void setDefaults() {
		connStr = "";
	}

	private void setModified() {
		setBodyDirty(true);
	}

	static final String connectionLifetimeName			= "Connection Timeout";
	static final String idleTimeoutName 				= "Connection Idle Timeout";
	static final String queryTimeoutName 				= "Execute Query Timeout";
	static final String cancelTimeoutName 				= "Cancel Timeout";
    static final String connectionAttemptTimeoutName	= "Connect Timeout";
	static final String parameterizedQueriesName 		= "Use Parameterized Queries";
	static final String charEncodingName				= "Character Set Encoding";
	static final String charEncodingUnixName			= "Character Set Encoding On Unix";
	
	static final String CONNECTION_STRING_DELIMITER = ";";

    static final String DB_CONNECTION_ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
    
	WebDBConnectionImpl(WebObjectsFactory factory) {
		super(factory, 31);
		setDefaults();
	}

	WebDBConnectionImpl(WebObjectsFactory factory, String objID) {
		super(factory, objID, 31);
		setDefaults();
	}

	public Integer getDBVersion() {
		return dbVersion;
	}

	public void setDBVersion(Integer dbVersion) {
		// The argument is unboxed, so a null dbVersion fails with NullPointerException before
		// anything changes.
		this.dbVersion = setInteger(this.dbVersion, dbVersion.intValue());
	}
	
	/**
	 * Shared change detector for Integer fields: it marks the body dirty and returns n when old is
	 * null or differs, else returns old untouched. Example: old 5, n 5 returns 5 and stays clean;
	 * old null, n 0 dirties and returns 0.
	 */
	private Integer setInteger(Integer old, int n) {
		if(old == null || old.intValue() != n) {
			setModified();
			return n;
		} else {
			return old;
		}
	}

	public void disableExtendedFetch() {
		// Dirty only when flipping a known true to false; going from null to FALSE stores the
		// value without marking the body dirty.
		if(extendedFetch != null && extendedFetch.booleanValue() == true) {
			setModified();
		}
		extendedFetch = Boolean.FALSE;
	}

	public void enableExtendedFetch() {
		// Same rule as disableExtendedFetch: null to TRUE is stored but not marked dirty.
		if(extendedFetch != null && extendedFetch.booleanValue() == false) {
			setModified();
		}
		extendedFetch = Boolean.TRUE;
	}

	public Boolean isExtendedFetchEnabled() {
		return extendedFetch;
	}

	public WebDBLogin getDBLogin() {
		return login;
	}

	public void setDBLogin(String dblLoginName) throws WebObjectsException {

		if (dblLoginName == null) {
			throw new IllegalArgumentException("Cannot set DBLogin with null name");
		}

		// Skips the search when the current login already has this name, so nothing is marked
		// dirty.
		if (login != null && dblLoginName.equals(login.getName())) {
			return;
		}

		// Searches type 30 objects by name; the first hit is fetched, its name pinned to the given
		// text, and then linked through setDBLogin(WebDBLogin), which marks the body dirty.
		WebFolder dblFolder = findObjectByName(dblLoginName, 30);
		
		if (dblFolder.size() <= 0) {
			throw new WebObjectsException("Login with name " + dblLoginName + " not found");
		} else {
		    WebDBLogin dbLogin = (WebDBLogin) factory.getObjectSource().getObject(dblFolder.get(0).getID(), 30);
		    ((WebDBLoginImpl) dbLogin).setNameInternally(dblLoginName);
		    
		    setDBLogin(dbLogin);
		}
	}

	public void setDBLogin(WebDBLogin l) throws IllegalArgumentException {
		setDBLogin(l,false);
	}

	public void setDBLogin(WebDBLogin l, boolean configContDb) {
		// Relinking the same login returns early, so neither the container nor the dirty flag
		// changes.
		if (l == null) {
			throw new IllegalArgumentException("Cannot assign null WebDBLogin");
		}

		if(l.equals(login)) {
			return;
		}

	    login = l;
	    
	    if (configContDb) {
	    	/*
	    	 * The login's container is this connection, or the object that
	    	 * contains this connection when it is embedded.
	    	 */
	    	 WebObjectInfo dbcObjectInfo = this;
	    	 // For an embedded connection the container is fetched by container ID and its type
	    	 // string parsed as int; a lookup failure is rethrown unchecked because this method
	    	 // declares no checked exceptions.
	    	 if (isEmbedded()) {
	    		 try {
	    			 	dbcObjectInfo = factory.getObjectSource().getObject(
	    		    	   	this.getContainerDid(), 
	    		    	   	Integer.parseInt(this.getContainerType()),
	    		    	   	false);
				} catch (WebObjectsException e) {
					throw new MSTRUncheckedException(e);
				}
	    	 }
		 	((WebObjectInfoImpl)l).setContainerObj(dbcObjectInfo);
	    }
	    setModified();
	}

	public Integer getDriverMode() {
		return driverMode;
	}

	public void setDriverMode(int mode) {
		this.driverMode = setInteger(driverMode, mode);
	}

	public Integer getExecutionMode() {
		return executionMode;
	}

	public void setExecutionMode(int mode) {
		this.executionMode = setInteger(executionMode, mode);
	}

	public Boolean getTraceFlag() {
		return this.trace_flag;
	}

	public void enableTrace() {
		// Unlike extended fetch, the trace flag also marks the body dirty when moving from null to
		// a value.
		if (this.trace_flag == null || !this.trace_flag.booleanValue()) {
			this.trace_flag = Boolean.TRUE;
			setModified();
		}
	}

	public void disableTrace() {
		if (this.trace_flag == null || this.trace_flag.booleanValue()) {
			this.trace_flag = Boolean.FALSE;
			setModified();
		}
	}

	public String getConnectionString() {
		return connStr;
	}

	public String getOAuthParameter() {
		return oauth_param;
	}

	public String getWalletInfo() {
		return wallet_info;
	}

	public byte[] getWalletInfoInBytes() {
		// Requires wallet_info to be non-null, meaning loaded by handleBody with the attribute
		// present or set through setWalletInfo.
		return wallet_info.getBytes(StandardCharsets.UTF_8);
	}

	public List<byte[]> getWalletBinary() {
		return this.walletBinary;
	}

	public boolean useWallet() {
		return isWallet;
	}

	@Override
	public void setWalletBinary(String walletBinaryPaths) throws IllegalArgumentException {
		// Replaces the list with the decoded base64 content and does not mark the body dirty.
		this.walletBinary = WebWalletUtil.decodeWalletBinaryInBase64(walletBinaryPaths);
	}

	public void setWalletInfo(String wallet_info) throws IllegalArgumentException {
		// Null or empty input clears the wallet to "" and turns isWallet off; either branch marks
		// the body dirty, even when nothing changed.
		if (wallet_info != null && !wallet_info.isEmpty()) {
			this.isWallet = true;
			this.wallet_info = wallet_info;
		} else {
			this.wallet_info = "";
			this.isWallet = false;
		}
		setModified();
	}

	public Integer getDatabaseType() {
		return db_type;
	}

	public Integer getDBRoleType() {
		return dbrole_type;
	}

	public Integer getMultiProcess() {
		return this.multi_process;
	}

	public void setMultiProcess(int mp) {
		this.multi_process = setInteger(multi_process, mp);
	}

	public void setConnectionString(String str) {
		// Any non-null string, even the current one, marks the body dirty.
		if (str != null) {
			connStr = str;
			setModified();
		} else {
			throw new IllegalArgumentException("Cannot assign null Connection String");
		}
	}

	public void setOAuthParameter(String str) {
		if (str != null) {
			oauth_param = str;
			// Raising this flag is what makes buildXMLBody emit the encrypted "oa" attribute on
			// the next save.
			isOAuthParamChanged = true;
			setModified();
		} else {
			throw new IllegalArgumentException("Cannot assign null OAuth Parameter");
		}
	}

	public void setDatabaseType(int type) {
		this.db_type = setInteger(db_type, type);
	}

	public void setDBRoleType(int type) {
		// Assigned directly without setInteger, so it never marks the body dirty, and buildXMLBody
		// does not write it.
		dbrole_type = type;
	}

	public String getTablePrefix() {
		return tablePrefix;
	}

	public void setTablePrefix(String tablePrefix) throws IllegalArgumentException {
		if (tablePrefix == null) {
			throw new IllegalArgumentException("Cannot assign null table prefix String");
		}
		// Compared with equals on the non-null argument, so a null current prefix always counts as
		// a change.
		if(!tablePrefix.equals(this.tablePrefix)) {
			this.tablePrefix = tablePrefix;
			setModified();
		}
	}

	public Integer getMaxDBConnections() {
		return default_max_db_conn;
	}

	public void setMaxDBConnections(int max) {
		default_max_db_conn = setInteger(default_max_db_conn, max);
	}

	public Integer getMaxDBCost() {
		return default_max_db_cost;
	}

	public void setMaxDBCost(int cost) {
		default_max_db_cost = setInteger(default_max_db_cost, cost);
	}

	public Integer getCacheOption() {
		return cache_opt;
	}

	public void setCacheOption(int opt) {
		this.cache_opt = setInteger(cache_opt, opt);
	}

	public Integer getCacheSize() {
		return cache_size;
	}

	public void setCacheSize(int size) {
		this.cache_size = setInteger(cache_size, size);
	}

	public Integer getCacheTimeout() {
		return cacheTimeout;
	}

	public void setCacheTimeout(int to) {
		this.cacheTimeout = setInteger(cacheTimeout, to);
	}

	public Integer getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int to) {
		connectionTimeout = setInteger(connectionTimeout, to);
	}

	private void setPropertyValue(String name, String value) throws WebObjectsException  {
		// Any WebObjectsException from reading the property sets or setting the value is replaced
		// by the "must be saved" message without the original cause.
		try {
			getConnPropertyByName(getPropertySets(),name).setValue(value);
		} catch (WebObjectsException we) {
			throw new WebObjectsException("DBConnection must be saved prior to manipulating property sets");		
		}
	}

	private String getPropertyValue(String name) throws WebObjectsException {
		try{
			return getConnPropertyByName(getPropertySets(), name).getValue();
		} catch (WebObjectsException we){
			throw new WebObjectsException("DBConnection must be saved prior to manipulating property sets");
		}
	}

	public int getConnectionLifetime() throws WebObjectsException {
		// Stored values are text; parseInt throws NumberFormatException if the property does not
		// hold integer text, and the other int getters behave the same way.
		return Integer.parseInt(getPropertyValue(connectionLifetimeName));
	}

	public void setConnectionLifetime(int t) throws WebObjectsException {
		setPropertyValue(connectionLifetimeName, String.valueOf(t));
	}

	public void disableParameterizedQueries() throws WebObjectsException {
		// Booleans are stored as "0" for false and "-1" for true, the same encoding oBuilder uses.
		setPropertyValue(parameterizedQueriesName, "0");
	}

	public void enableParameterizedQueries() throws WebObjectsException {
		setPropertyValue(parameterizedQueriesName, "-1");
	}

	public boolean areParameterizedQueriesEnabled() throws WebObjectsException {
		// Only the exact text "-1" counts as enabled; any other value, including null, reads as
		// disabled.
		return "-1".equals(getPropertyValue(parameterizedQueriesName));
	}

	public int getIdleTimeout() throws WebObjectsException {
		return Integer.parseInt(getPropertyValue(idleTimeoutName));
	}

	public void setIdleTimeout(int t) throws WebObjectsException {
		setPropertyValue(idleTimeoutName, String.valueOf(t));
	}

	public int getMaxQueryExeTime() throws WebObjectsException {
		return Integer.parseInt(getPropertyValue(queryTimeoutName));
	}

	public void setMaxQueryExeTime(int queryExecTime) throws WebObjectsException {
		setPropertyValue(queryTimeoutName, String.valueOf(queryExecTime));
	}

	public int getCharEncoding() throws WebObjectsException {
		return Integer.parseInt(getPropertyValue(charEncodingName));
	}

	public void setCharEncoding(int charEncoding) throws WebObjectsException {
		setPropertyValue(charEncodingName, String.valueOf(charEncoding));
	}

	public int getMaxCancelAttemptTime() throws WebObjectsException {
		return Integer.parseInt(getPropertyValue(cancelTimeoutName));
	}

	public void setMaxCancelAttemptTime(int cancelAttemptTime) throws WebObjectsException {
		setPropertyValue(cancelTimeoutName, String.valueOf(cancelAttemptTime));
	}

	public int getMaxConnectionAttemptTime() throws WebObjectsException {
		return Integer.parseInt(getPropertyValue(connectionAttemptTimeoutName));
	}

	public void setMaxConnectionAttemptTime(int connectionAttemptTime) throws WebObjectsException {
		setPropertyValue(connectionAttemptTimeoutName, String.valueOf(connectionAttemptTime));
	}

	public int getCharEncodingForUnix() throws WebObjectsException {
		return Integer.parseInt(getPropertyValue(charEncodingUnixName));
	}

	public void setCharEncodingForUnix(int charEncodingUnix) throws WebObjectsException {
		setPropertyValue(charEncodingUnixName, String.valueOf(charEncodingUnix));
	}

	public WebIAM getIam() {
		return iam;
	}

	public void setIam(WebObjectInfo webIam) {
		// Null always clears the link and marks dirty; a non-null object that is not a WebIAM
		// fails on the cast.
		if (webIam != null && webIam.equals(this.iam)) {
			return;
		}
		this.iam = (WebIAM) webIam;
		setModified();
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		if (resource != null) {
			this.resource = resource;
			setModified();
		} else {
			throw new IllegalArgumentException("Cannot assign null Resource");
		}
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		if (scope != null) {
			this.scope = scope;
			setModified();
		} else {
			throw new IllegalArgumentException("Cannot assign null Scope");
		}
	}

	public Boolean getEnableSso() {
		return this.enableSso;
	}

	public void setEnableSso(Boolean enableSso) {
		// Returns early only when the stored value is non-null and equal; from null, or when
		// setting null over a value, the body is marked dirty.
		if(this.enableSso != null && this.enableSso.equals(enableSso)) {
			return;
		}

		this.enableSso = enableSso;
		setModified();
	}

	/**
	 * Set by setExtr and read by buildXMLBody to decide whether an encrypted "extr" attribute is
	 * written.
	 */
	private Boolean isExtrChanged = false;

	@Override
	public String getSanitizedExtr() {
		return sanitizedExtr;
	}

	@Override
	public String getExtr() {
		// The stored extr value is never handed out.
		return "";
	}

	@Override
	public void setExtr(String extr) {
		if(extr == null) {
			throw new IllegalArgumentException("cannot assign null String to dbConnection extr");
		} else if(extr.isEmpty() || extr.equals(this.extr)) {
			return;
		}

		// The sanitized form is derived from the new value and the previous sanitized value,
		// before extr is overwritten.
		this.sanitizedExtr = WebUtils.generateSanitizedExtr(extr, sanitizedExtr);

		this.extr = extr;
		this.isExtrChanged = true;
		setModified();
	}

	@Override
	void handleBody(SAXSupport parser, String qName, AttributesXt attributes)
	throws SAXException, IllegalArgumentException {
		// Loading does not raise isExtrChanged or isOAuthParamChanged, so loaded extr and oa
		// values are not written again unless their setters run.
		default_max_db_conn = attributes.getIntValue("default_max_db_conn");
		default_max_db_cost = attributes.getIntValue("default_max_db_cost");
		// Boolean attributes use explicit defaults when absent: trace_flag false, ext_fetch true,
		// enableSSO false.
		trace_flag = attributes.getBoolValue("trace_flag", false);
		table_space_name = attributes.getValue("table_space_name");
		multi_process = attributes.getIntValue("multi_process");
		cache_opt = attributes.getIntValue("cache_opt");
		cache_size = attributes.getIntValue("cache_size");
		dbcPrefix = attributes.getValue("dbc_pfx");
		extendedFetch = attributes.getBoolValue("ext_fetch", true);
		db_type = attributes.getIntValue("db_type");
		dbVersion = attributes.getIntValue("db_ver");
		db_name = attributes.getValue("db_name");
		tablePrefix = attributes.getValue("table_prefix");
		executionMode = attributes.getIntValue("exec_mode");
		driverMode = attributes.getIntValue("drvr_tp");
		cacheTimeout = attributes.getIntValue("cto");
		connectionTimeout = attributes.getIntValue("connto");
		connStr = attributes.getValue("connstr");
		oauth_param = attributes.getValue("oa");
		wallet_info = attributes.getValue("wallet_info");
		// Recomputed from the loaded text so it matches the rule setWalletInfo applies.
		isWallet = wallet_info != null && !wallet_info.isEmpty();
		resource = attributes.getValue("resource");
		scope = attributes.getValue("scope");
		enableSso = attributes.getBoolValue("enableSSO", false);
		extr = attributes.getValue("extr");
		// A loaded extr is used as its own sanitized form.
		sanitizedExtr = extr;

		// The handler is built for its effect on the parser; the instance itself is not kept.
		new ConnectionParsingHandler(parser);
	}

	private class ConnectionParsingHandler extends AbstractHandler {
		public ConnectionParsingHandler(SAXSupport parser) {
			super(parser);
			this.parser = parser;
		}

		protected void doEndElement(String uri, String localName, String qName)
		throws Exception {
			// Nothing to handle on end tags.
		}

		protected void doStartElement(String uri, String localName, String qName,
			AttributesXt attributes) throws Exception {
			super.doStartElement(uri, localName, qName, attributes);
			// Only dbl and iam elements at depth 1 are handled: each rfd is resolved to a
			// dependent object already held by the parser, which then reads its own embedded
			// content.
			if ("dbl".equals(localName) && this.depth == 1) {
				login = (WebDBLogin) WebDBConnectionImpl.this.getSAXParser().getDependent(attributes.getValue("rfd"));
				((WebObjectInfoImpl)login).handleEmbedded(parser);
				return;
			}
			if ("iam".equals(localName) && this.depth == 1) {
				iam = (WebIAMImpl) WebDBConnectionImpl.this.getSAXParser().getDependent(attributes.getValue("rfd"));
				((WebObjectInfoImpl)iam).handleEmbedded(parser);
				return;
			}
		}
	}

	private String oBuilder(Object obj) {
		// Booleans become "-1" for true and "0" for false, null stays null, and anything else uses
		// toString; for example Boolean.TRUE gives "-1" and Integer 30 gives "30".
		if(obj instanceof Boolean ) {
			return ((Boolean)obj).booleanValue() ? "-1" : "0";
		} else return obj == null ? null : obj.toString();
	}
	
	@Override
	void buildXMLBody(WebXMLBuilder b) {
		super.buildXMLBody(b);

				b.addChild("dbc");
				b.addAttribute("default_max_db_conn", oBuilder(default_max_db_conn));
				b.addAttribute("default_max_db_cost", oBuilder(default_max_db_cost));
				b.addAttribute("trace_flag", oBuilder(trace_flag));
				b.addAttribute("ext_fetch", oBuilder(extendedFetch));
				b.addAttribute("db_type", oBuilder(db_type));
				b.addAttribute("db_ver", oBuilder(dbVersion));
				b.addAttribute("db_name", db_name);
				b.addAttribute("table_prefix", tablePrefix);
				b.addAttribute("table_space_name", table_space_name);
				b.addAttribute("drvr_tp", oBuilder(driverMode));
				b.addAttribute("exec_mode", oBuilder(executionMode));
				b.addAttribute("multi_process", oBuilder(multi_process));
				b.addAttribute("cache_opt", oBuilder(cache_opt));
				b.addAttribute("cache_size", oBuilder(cache_size));
				b.addAttribute("cto", oBuilder(cacheTimeout));
				b.addAttribute("connto", oBuilder(connectionTimeout));
				b.addAttribute("connstr", connStr);
				b.addAttribute("resource", resource);
				b.addAttribute("scope", scope);
				b.addAttribute("enableSSO", oBuilder(enableSso));

				// Written only after setExtr stored a non-empty value; the cipher version is
				// chosen to suit the current server's name and port.
				if (isExtrChanged && extr != null && !extr.isEmpty()) {
					b.addAttribute("extr", crypt.Encrypt(DB_CONNECTION_ENCRYPTION_KEY, extr,
							EnumCipher.getCompatible(getFactory().getIServerSession().getServerName(),
									getFactory().getIServerSession().getServerPort()).getVersion()));
				}

				// isOAuthParamChanged is only true after setOAuthParameter, which rejects null, so
				// oauth_param is non-null here.
				if (isOAuthParamChanged && !oauth_param.equals("")) {
					b.addAttribute("oa", crypt.Encrypt(DB_CONNECTION_ENCRYPTION_KEY, oauth_param,
							EnumCipher.getCompatible(getFactory().getIServerSession().getServerName(),
									getFactory().getIServerSession().getServerPort()).getVersion()));
				}
				b.addAttribute("dbc_pfx", dbcPrefix);

				// rfd carries the idAttr that buildOis assigns to the linked login.
				if (this.login != null) {
					b.addChild("dbl").addAttribute("rfd",
							((WebObjectInfoImpl)login).idAttr).addText(this.login.getName()).closeElement();
				}

				if (this.iam != null) {
					b.addChild("iam").addAttribute("rfd",
							((WebObjectInfoImpl)iam).idAttr).addText(this.iam.getName()).closeElement();
				} else {
					// With no IAM linked, an iam element with empty rfd and empty text is still
					// written.
					b.addChild("iam").addAttribute("rfd", "").addText("").closeElement();
				}
	}

	/**
	 * Each linked object gets a fresh builder id stored as its idAttr and an oi entry; an embedded
	 * login also writes its full XML and closes that element, while the IAM only gets the oi
	 * entry.
	 */
	void buildOis(WebXMLBuilder b) {
		super.buildOis(b);

		if (this.login != null) {
			WebDBLoginImpl dbl = (WebDBLoginImpl) login;
			String id = b.getId();
			dbl.setIDAttrInternally(id);
			dbl.addOi(b, id, false, dbl.isEmbedded());	// add the oi, create id and if embedded the embedded stuff
			if (dbl.isEmbedded()) { // build this sub-object if the dbl is embedded
				dbl.buildXML(b);
				b.closeElement();
			}
		}
		if (this.iam != null) {
			WebObjectInfoImpl iam = (WebObjectInfoImpl) this.iam;
			String id = b.getId();
			iam.setIDAttrInternally(id);
			iam.addOi(b, id, false, iam.isEmbedded());	// add the oi, create id and if embedded the embedded stuff
		}
	}
}
