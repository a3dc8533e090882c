/*
 * Holds the settings of a database role and keeps them in step with its XML form: the default
 * connection, DBMS, table source, primary and data-mart roles, per-priority connection counts,
 * limits and wallet data. Setters compare the new value with the current one and call setModified
 * only on a change. Setters that take a name search the object source, fetch the first match and
 * pass it to the setter that takes an object. handleBody reads the attributes of dbr and installs
 * a RoleParsingHandler that fills references from child elements by depth, buildXMLBody writes the
 * same structure back, and buildOis emits oi entries for every referenced object. Job
 * prioritization is loaded lazily from the server and cached, so saveJobPrioritization works only
 * after getJobPrioritization has run.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.ParserParameters;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Object type 29 is passed to the base class. The same code is used when primary and data-mart
 * roles are looked up by name and when the job prioritization is saved.
 */
class WebDBRoleImpl extends WebObjectInfoImpl implements WebDBRole {
	/**
	 * Priority codes accepted by getPriorityConnectionCount and setPriorityConnectionCount. Any
	 * other int makes both throw IllegalArgumentException.
	 */
	private static final int highPri = 1;
	private static final int medPri = 2;
	private static final int lowPri = 3;

	// use wallet server value
	private static final String DBROLE_USE_WALLET = "1";

	// not use wallet server value
	private static final String DBROLE_NOT_USE_WALLET = "0";

	/**
	 * A role with this subtype counts as data import even when the isForDataImport flag is false.
	 * setForDataImport writes this subtype.
	 */
	private static final int DI_SUBTYPE = 0x1D01;

	/**
	 * Name of the property set in which getODBCVersionProperty looks up the "ODBC Version"
	 * property.
	 */
	private static final String SERVER_CONNECTION_PROP_NAME = "Server Connection";

	/**
	 * These three references are filled either by the parse handler or by the setters.
	 * buildXMLBody writes them as rfd children, and buildOis writes them as oi entries.
	 */
	WebDBConnection connection;
	WebDBMS dbms;
	WebTableSource tbs;

	/**
	 * All five fields are nullable. oBuilder turns null into a null attribute value when the body
	 * is built, and setInteger treats null as different from every int.
	 */
	private Integer dbType, dbVersion, dbRoleType, maxDBConn, maxDBCost;
	private String intermediateTableStorageDBName;
	private String intermediateTableStorageTableSpaceName;
	private WebDBRole primaryInstance;
	private WebDBRole dataMartInstance;
	/**
	 * Returned by getTablePrefix and toString. setTablePrefix works through the table source, not
	 * through this field.
	 */
	private String tablePrefix = "";

	/**
	 * Connection counts for the HIGH, MEDIUM and LOW queues, which default to 2 each. A null count
	 * is left out of the qs block that buildXMLBody writes.
	 */
	private Integer highConnections;
	private Integer mediumConnections;
	private Integer lowConnections;

	/**
	 * Created only when a db_conns element is parsed and null otherwise. Every user of the map
	 * skips it when it is null. Keys are connection names, so two connections with the same name
	 * leave only the last one.
	 */
	private HashMap<String, WebDBConnection> connections;

	/**
	 * When dbRoleType is null, a true value here makes buildXMLBody write dbr_type 2.
	 */
	private boolean isForDataImport = false;

	/**
	 * A non-empty value makes addOi write it as the thumbnail attribute.
	 */
	private String iconData = "";

	/**
	 * Written as is_empty_tbs (1 or 0). It is set whenever the table source is cleared or
	 * assigned.
	 */
	private boolean isEmptytbs = false;

	// wallet support
	private List<byte[]> walletBinary;

	/**
	 * UTF-8 bytes of the last non-null string passed to setWalletinfo.
	 */
	private byte[] walletInfo;

	private boolean isWallet = false;

	// Job Prioritization
	private WebJobPrioritizatoinImpl jobPrioritization;
	/**
	 * DOM fetched and parsed by getJobPrioritization. saveJobPrioritization edits it in place and
	 * serializes it.
	 */
	private Document leanXMLCache;

	/**
	 * Read from the id attribute of cmscript. It is written back only when it is not empty.
	 */
	private String scriptId = null;

	/**
	 * Runs a synchronous search: with async off, the results can be read right after submit
	 * returns. Callers use only the first item of the returned folder, so when several objects
	 * share a name the first hit wins.
	 */
	private WebFolder findObjectByName(String name, int objType) throws WebObjectsException {
		WebSearch search =
			((WebObjectSource)this.factory.getObjectSource()).getNewSearchObject();
		search.setDomain(3);
		search.types().add(objType);
		search.setNamePattern(name);
		search.setAsync(false);
		search.submit();
		return search.getResults();
	}

	public void setModified() {
		super.setBodyDirty(true);
	}

	/**
	 * Returns the current instance without marking the body dirty when the value is unchanged.
	 * Example: v=2 and nv=2 returns v and nothing is marked. v=null and nv=0 marks the body dirty
	 * and returns a boxed 0.
	 */
	private Integer setInteger(Integer v, int nv) {
		if (null != v && v.intValue() == nv)
			return v;
		setModified();
		return nv;
	}

	/**
	 * Writes the fields directly rather than through setInteger, so a newly built role is not
	 * marked dirty by its defaults.
	 */
	private void setDefaults() {
		this.highConnections = 2;
		this.mediumConnections = 2;
		this.lowConnections = 2;
	}

	WebDBRoleImpl(WebObjectsFactory factory, String name) {
		super(factory, name, 29);
		setDefaults();
	}

	WebDBRoleImpl(WebObjectsFactory factory) {
		super(factory, 29);
		setDefaults();
	}

	@Override
	public List<byte[]> getWalletbinary() {
		return walletBinary;
	}

	@Override
	public byte[] getWalletinfo() {
		return walletInfo;
	}

	@Override
	public WebDBRole getDataMartDBInstance() {
		return dataMartInstance;

	}

	@Override
	public WebDBConnection getDefaultDBConnection() {
		return connection;

	}

	@Override
	public Integer getDBConnectionType() {
		return dbType;
	}

	@Override
	public Integer getDBRoleType() {
		return dbRoleType;
	}

	@Override
	public Integer getDBConnectionVersion() {
		return dbVersion;
	}

	/**
	 * The result can be null if a parse or a later write left that queue's count empty.
	 */
	@Override
	public Integer getPriorityConnectionCount(int priority) {
		switch (priority) {
		case highPri:
			return highConnections;
		case medPri:
			return mediumConnections;
		case lowPri:
			return lowConnections;
		default:
			throw new IllegalArgumentException("Incorrect Priority type");
		}
	}

	@Override
	public Integer getMaxDBConnections() {
		return maxDBConn;
	}

	@Override
	public Integer getMaxDBCost() {
		return maxDBCost;
	}

	@Override
	public String getIntmdtStoreDBName() {
		return intermediateTableStorageDBName;
	}

	@Override
	public String getIntmdtStoreTableSpaceName() {
		return intermediateTableStorageTableSpaceName;
	}

	@Override
	public WebDBRole getPrimaryDBInstance() {
		return primaryInstance;
	}

	public String getTablePrefix() {
		return tablePrefix;
	}

	@Override
	public WebDBMS getDBMS() {
		return dbms;
	}

	@Override
	public WebTableSource getTableSource() {
		return tbs;

	}

	@Override
	public void setWalletbinary(String wallet64) throws IllegalArgumentException {
		// Replaces the whole list with whatever the Base64 decoding returns.
		walletBinary = WebWalletUtil.decodeWalletBinaryInBase64(wallet64);
	}

	@Override
	public void setWalletinfo(String walletinfo) throws IllegalArgumentException {
		// A null argument is ignored, so the previously stored bytes remain.
		if (walletinfo != null) {
			walletInfo = walletinfo.getBytes(StandardCharsets.UTF_8);
		}
	}

	@Override
	public void setIsWallet(String isWallet) throws IllegalArgumentException {

		// Only "1" and "0" change the flag, and other strings leave it as it is. A switch on a
		// null String throws NullPointerException.
		switch (isWallet) {
		case DBROLE_USE_WALLET:
			this.isWallet = true;
			break;
		case DBROLE_NOT_USE_WALLET:
			this.isWallet = false;
			break;
		default:
			break;
		}
	}

	public void setDBMS(String name) throws WebObjectsException, IllegalArgumentException {
		if (name == null) {
			throw new IllegalArgumentException("Cannot set DBMS with null name");
		}

		// The search is skipped when the current DBMS already has this name.
		if (dbms == null || !name.equals(dbms.getName())) {

			WebFolder folder = findObjectByName(name, 57);
			if (folder.size() > 0) {
				WebObjectSource os = (WebObjectSource)factory.getObjectSource();
				WebDBMSImpl obj = (WebDBMSImpl) os.getObject(folder.get(0).getID(), 57);
				// The fetched object is given exactly the requested name before it is assigned.
				obj.setNameInternally(name);
				setDBMS(obj);
			}else{
				throw new WebObjectsException("DBMS with name " + name + " not found");
			}
		}

	}

	public void setDBMS(WebDBMS dbms) throws IllegalArgumentException {

		if (dbms == null) {
			throw new IllegalArgumentException("Cannot set null DBMS");
		}
		// Assigning an equal DBMS returns early, so the body is not marked dirty.
		if (dbms.equals(this.dbms)) {
			return;
		}
		this.dbms = dbms;
		setModified();
	}


	public void setTableSource(String name) throws WebObjectsException, IllegalArgumentException {
		if (name == null) {
			throw new IllegalArgumentException("Cannot set TableSource with null name");
		}

		if (tbs == null || !name.equals(tbs.getName())) {
			WebFolder folder = findObjectByName(name, 54);
			if (folder.size() > 0) {
				WebObjectSource os = (WebObjectSource)factory.getObjectSource();
				WebTableSourceImpl obj = (WebTableSourceImpl) os.getObject(
					folder.get(0).getID(), 54);
				obj.setNameInternally(name);
				setTableSource(obj);
			}else{
				throw new WebObjectsException("TableSource with name " + name + " not found");
			}
		}

	}

	@Override
	public void setTableSource(WebTableSource tbs) {
		// Null is accepted here, unlike the other setters. It always passes the check below and
		// marks the body dirty, even when the table source was already null.
		isEmptytbs = tbs == null;
		if (tbs==null||!tbs.equals(this.tbs)) {
			this.tbs = tbs;
			setModified();
		}
	}

	@Override
	public void setDataMartDBInstance(WebDBRole dataMartInstance) throws IllegalArgumentException {

		if (dataMartInstance == null) {
			throw new IllegalArgumentException("Cannot set null DataMartInstance");
		}
		// An equal instance returns before any state changes.
		if (dataMartInstance.equals(this.dataMartInstance)) {
			return;
		}

		this.dataMartInstance = dataMartInstance;
		setModified();
	}

	public void setDataMartDBInstance(String name) throws WebObjectsException {
		if (name == null) {
			throw new IllegalArgumentException("Cannot set DataMartDBInstance with null name");
		}

		// Looks up roles with type 29, the same type as this class, and casts the first hit to
		// WebDBRoleImpl.
		if (this.dataMartInstance == null || !name.equals(this.dataMartInstance.getName())) {
			WebFolder folder = findObjectByName(name, 29);
			if (folder.size() > 0) {
				WebObjectSource os = (WebObjectSource)factory.getObjectSource();
				WebDBRoleImpl obj = (WebDBRoleImpl) os.getObject(
					folder.get(0).getID(), 29);
				obj.setNameInternally(name);
				setDataMartDBInstance(obj);
			}else{
				throw new WebObjectsException("DBRole with name " + name + " not found");
			}

		}
	}

	@Override
	public void setDefaultDBConnection(WebDBConnection connection) throws IllegalArgumentException {
		this.setDefaultDBConnection(connection, false);
	}

	@Override
	public void setDefaultDBConnection(WebDBConnection dbConnection, boolean saveEmbedded) {
		if (dbConnection == null) {
			throw new IllegalArgumentException("Cannot set null connection");
		}
		// The equality check runs before the container handling, so passing the current connection
		// again with saveEmbedded true does not record this role as its container.
		if (dbConnection.equals(connection)) {
			return;
		}

		connection = dbConnection;
		// With saveEmbedded, this role is recorded as the container of the connection and, if the
		// login is embedded, of the login as well.
		if (saveEmbedded) {
			((WebObjectInfoImpl) connection).setContainerObj(this);
			WebDBLogin dbLogin = connection.getDBLogin();
			if (dbLogin != null && dbLogin.isEmbedded()) {
				((WebDBLoginImpl) dbLogin).setContainerObj(this);
			}
		}
		setModified();
	}

	public void setDefaultDBConnection(String name) throws WebObjectsException, IllegalArgumentException {
		if (name == null) {
			throw new IllegalArgumentException("Cannot set DBConnection with null name");
		}

		// As with the DBMS, the search happens only when the name differs from the current
		// connection's name.
		if (connection == null || !name.equals(connection.getName())) {
			WebFolder folder = findObjectByName(name, 31);
			if (folder.size() > 0) {
				WebObjectSource os = (WebObjectSource)factory.getObjectSource();
				WebDBConnectionImpl obj = (WebDBConnectionImpl) os.getObject(
					folder.get(0).getID(), 31);
				obj.setNameInternally(name);
				setDefaultDBConnection(obj);
			}else{
				throw new WebObjectsException("DBConnection with name " + name + " not found");
			}
		}
	}

	@Override
	public void setDBConnectionType(int type) {
		dbType = setInteger(dbType, type);
	}

	@Override
	public void setDBRoleType(int dbrole) {
		dbRoleType = setInteger(dbRoleType, dbrole);
	}

	@Override
	public void setDBConnectionVersion(int version) {
		dbVersion = setInteger(dbVersion, version);
	}

	@Override
	public void setIntmdtStoreDBName(String dbName) {
		// A null argument always passes this test, so clearing the name marks the body dirty every
		// time.
		if (dbName == null || !dbName.equals(intermediateTableStorageDBName)) {
			intermediateTableStorageDBName = dbName;
			setModified();
		}

	}

	@Override
	public void setIntmdtStoreTableSpaceName(String tsName) {
		if (tsName == null || !tsName.equals(intermediateTableStorageTableSpaceName)) {
			intermediateTableStorageTableSpaceName = tsName;
			setModified();
		}

	}

	@Override
	public void setPriorityConnectionCount(int priority, int value) throws IllegalArgumentException {
		// Each case stores through setInteger, so writing the same count again does not mark the
		// body dirty.
		switch (priority) {
		case highPri:
			highConnections = setInteger(highConnections, value);
			return;
		case medPri:
			mediumConnections = setInteger(mediumConnections, value);
			return;
		case lowPri:
			lowConnections = setInteger(lowConnections, value);
			return;
		default:
			throw new IllegalArgumentException("Incorrect Priority type");
		}

	}

	@Override
	public void setPrimaryDBInstance(WebDBRole dbRole) throws IllegalArgumentException {

		if (dbRole == null) {
			throw new IllegalArgumentException("Cannot assign null PrimaryDBInstance");
		}
		if (dbRole.equals(this.primaryInstance)) {
			return;
		}

		this.primaryInstance = dbRole;
		setModified();

	}

	public void setPrimaryDBInstance(String name) throws WebObjectsException, IllegalArgumentException {
		if (name == null) {
			throw new IllegalArgumentException("Connot set PrimaryDBInstance with null name");
		}

		// The lookup uses the same type 29 search as setDataMartDBInstance. A missing name throws
		// WebObjectsException, and the current primary stays as it was.
		if (primaryInstance == null || !name.equals(primaryInstance.getName())) {
			WebFolder folder = findObjectByName(name, 29);
			if (folder.size() > 0) {
				WebObjectSource os = (WebObjectSource)factory.getObjectSource();
				WebDBRoleImpl obj = (WebDBRoleImpl) os.getObject(
					folder.get(0).getID(), 29);
				obj.setNameInternally(name);
				setPrimaryDBInstance(obj);
			}else{
				throw new WebObjectsException("DBRole with name " + name + " not found");
			}

		}

	}

	@Override
	public void setTablePrefix(String tbPrefix) throws WebObjectsException, IllegalArgumentException {
		/*
		 * The prefix is held by the table source. An empty prefix clears the table source;
		 * otherwise the table source with the given prefix is looked up, or created when
		 * none exists, and assigned to this DBRole.
		 * The new prefix must differ from the current one.
		 */

		if (StringUtils.isEmpty(tbPrefix)) {
			// tbs is set to null before the setter is called. A null argument always marks the
			// body dirty, so the change is still recorded.
			isEmptytbs = true;
			tbs = null;
			setTableSource(tbs);
		} else if (tbs != null && ((tbs.getPrefix() != null && tbs.getPrefix().equals(tbPrefix)) || tbs.getName().equals(tbPrefix))) {
			// The current table source's name counts as well as its prefix. Example: a table
			// source named "T_" with a null prefix still rejects "T_".
			throw new IllegalArgumentException("new Prefix value can not be equal to initial prefix value");
		} else{
			WebObjectSource objSrc = (WebObjectSource) this.factory.getObjectSource();
            //check with same prefix name existing or not.
			WebFolder folder = findObjectByName(tbPrefix, 54);

			// Set before the search result is known, so it is false on both branches below.
			isEmptytbs = false;
			
			if (folder.size() > 0) {
				//exist, reset current object to that.
				WebTableSourceImpl obj = (WebTableSourceImpl) objSrc.getObject(
						folder.get(0).getID(), 54);
				obj.setNameInternally(tbPrefix);
				setTableSource(obj);
			} else{
				//does not exist, create a new tablesource
				//generate a tablesource object for future saveas
				WebTableSource newTSrc = (WebTableSource) this.factory.getObjectSource().getNewObject(
					54,
					tbPrefix);
				newTSrc.setPrefix(tbPrefix);
				/*
				 * should save as first to make the ID in server, because the getObject is 
				 * doing in server side 
				 */
				objSrc.save(newTSrc,tbPrefix, (WebFolder)objSrc.getObject(objSrc
				    .getFolderID(86), 
				    8));
				
				// The table source assigned is a new fetch by the ID that the save produced, not
				// the newTSrc instance.
				setTableSource((WebTableSource) objSrc.getObject(newTSrc.getID(), 54, false));
			}
		}
	}

	@Override
	public void setMaxDBConnections(int maxconn) {
		// As with the other integer setters, a repeated value leaves the body clean.
		maxDBConn = setInteger(maxDBConn, maxconn);
	}

	@Override
	public void setMaxDBCost(int maxcost) {
		maxDBCost = setInteger(maxDBCost, maxcost);

	}

	/**
	 * Nested roles are printed by recursion, with the prefix extended by eight spaces. A role that
	 * refers back to itself through its primary or data-mart role would make this recursion
	 * endless.
	 */
	@Override
	public String toStringFull(String prefix) {
		StringBuilder sb = new StringBuilder();
		sb.append("roleInf=" + this + "\n");
		sb.append(prefix + "connInf=" + connection + "\n");
		sb.append(prefix + "dbmsInf=" + dbms + "\n");
		sb.append(prefix + "tbsInf =" + tbs + "\n");
		sb.append(prefix + "primInf=");
		if (primaryInstance != null)
			sb.append(primaryInstance.toStringFull(prefix + "        "));
		else
			sb.append("null");
		sb.append("\n" + prefix + "dmrtInf=");
		if (dataMartInstance != null) {
			sb.append(dataMartInstance.toStringFull(prefix + "        "));
		} else {
			sb.append("null");
		}
		sb.append("\n" + prefix + "connex =");
		if (connections != null && !connections.isEmpty()) {
			// Every connection after the first starts on a new line, indented with the prefix plus
			// eight spaces.
			Object k[] = connections.keySet().toArray();
			for (int i = 0; i < k.length; i++) {
				if (i > 0) {
					sb.append("\n");
					sb.append(prefix);
					sb.append("        ");
				}
				sb.append(connections.get(k[i]));
			}
		} else {
			sb.append("null");
		}

		// Only the three valid priority codes are passed here, so these calls never reach the
		// exception branch.
		sb.append("\n" + prefix + "high:" + getPriorityConnectionCount(highPri));
		sb.append("\n" + prefix + "med :" + getPriorityConnectionCount(medPri));
		sb.append("\n" + prefix + "low :" + getPriorityConnectionCount(lowPri));
		return sb.toString();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append(super.toString());
		sb.append("maxDBconn=" + maxDBConn + ",");
		sb.append("maxDBcost=" + maxDBCost + ",");
		sb.append("dbType=" + dbType + ",");
		sb.append("dbVersion=" + dbVersion + ",");
		sb.append("dbname=" + intermediateTableStorageDBName + ",");
		sb.append("tsname=" + intermediateTableStorageTableSpaceName + ",");
		sb.append("tpre=" + this.getTablePrefix());
		sb.append("]");
		return sb.toString();
	}

	private WebProperty getODBCVersionProperty() throws WebObjectsException {
		WebPropertySet serverConnectionPropertySet =
			getPropertySets().getItemByName(SERVER_CONNECTION_PROP_NAME);
		// Goes through the Server Connection property set to reach the single ODBC Version
		// property, which both the getter and the setter share.
		return serverConnectionPropertySet.getItemByName("ODBC Version");
	}

	@Override
	public int getODBCVersion() throws WebObjectsException {
		WebProperty property = getODBCVersionProperty();
		String value = property.getValue();
		// Integer.parseInt throws NumberFormatException if the stored value is empty or not
		// numeric.
		return Integer.parseInt(value);
	}

	@Override
	public void setODBCVersion(int version) throws WebObjectsException {
		WebProperty property = getODBCVersionProperty();
		// Stored as a decimal string, which getODBCVersion parses back.
		property.setValue(String.valueOf(version));
	}

	@Override
	public boolean isForDataImport() {
		// Either the flag or the subtype is enough.
		return isForDataImport || this.getSubType() == DI_SUBTYPE;
	}
	
	@Override
	public boolean useWallet() {
		return isWallet;
	}

	@Override
	public void setForDataImport(boolean di) {
		this.isForDataImport = di;
		// The subtype is set to DI_SUBTYPE for either value of di, so after any call
		// isForDataImport returns true through the subtype check.
		this.setSubType(DI_SUBTYPE);
	}

	@Override
	public String getIconData() {
		return iconData;
	}

	@Override
	public void setIconData(String data) {
		this.iconData = data;
	}

	@Override
	public void setDBRoleSubType(int subType) {
		setSubType(subType);
	}

	/**
	 * SAX handler that handleBody creates without keeping a reference to it. Nesting is read from
	 * depth: a dbc at depth 1 is the default connection, and a dbc at depth 2 inside db_conns goes
	 * into the map. A dbr at depth 1 is the primary role, and a dbr at depth 2 is the data-mart
	 * role. This matches buildXMLBody, which nests the data mart under same_physical_db.
	 */
	private class RoleParsingHandler extends AbstractHandler {

		/**
		 * True between the start and end of db_conns, so a dbc at depth 2 counts as a member only
		 * inside that element.
		 */
		private boolean dbConns = false;

		RoleParsingHandler(SAXSupport imparser) {
			super(imparser);
			this.parser = imparser;
		}

		protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes) throws Exception {

			if ("dbc".equals(localName)) {
				if (this.depth < 3) {
					WebDBConnection dbcinf =
						(WebDBConnection) WebDBRoleImpl.this.getSAXParser().getDependent(attributes.getValue("rfd"));
					((WebObjectInfoImpl) dbcinf).handleEmbedded(this.parser);
					// A dbc at depth 2 outside db_conns is resolved and handled as embedded, but
					// it is not stored anywhere.
					if (dbConns && this.depth == 2) {
						connections.put(dbcinf.getName(), dbcinf);
					}else if(this.depth == 1){
						connection = dbcinf;
					}
				}
			} else if ("dbms".equals(localName)) {
				if (this.depth < 3) {
					dbms = (WebDBMS) WebDBRoleImpl.this.getSAXParser().getDependent(attributes.getValue("rfd"));
				}
			} else if ("tbs".equals(localName)) {
				// Unlike the other references, tbs has no depth guard, so a tbs element at any
				// depth replaces the table source.
				tbs = (WebTableSource) WebDBRoleImpl.this.getSAXParser().getDependent(attributes.getValue("rfd"));
				((WebObjectInfoImpl) tbs).handleEmbedded(this.parser);
			} else if ("dbr".equals(localName)) {
				if (this.depth < 3) {
					WebDBRole rinfo =
						(WebDBRole) WebDBRoleImpl.this.getSAXParser().getDependent(attributes.getValue("rfd"));
					if (this.depth == 2) {
						dataMartInstance = rinfo;
					}
					if (this.depth == 1) {
						primaryInstance = rinfo;
					}
				}
			} else if ("db_conns".equals(localName)) {
				dbConns = true;
				// A second db_conns element starts a fresh map and drops the connections collected
				// before it.
				connections = new HashMap<String, WebDBConnection>();
			} else if ("q".equals(localName)) {
				//The total number of connections is attribute 'itc'.
				if ("HIGH".equals(attributes.getValue("n"))) {
					highConnections = attributes.getIntValue("itc");
				} else if ("MEDIUM".equals(attributes.getValue("n"))) {
					mediumConnections = attributes.getIntValue("itc");
				} else if ("LOW".equals(attributes.getValue("n"))) {
					lowConnections = attributes.getIntValue("itc");
				}
			} else if ("cmscript".equals(localName)) {
				scriptId = attributes.getStrValue("id");
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws Exception {

			if ("db_conns".equals(localName)) {
				dbConns = false;
			}
		}

	}

	@Override
	void handleBody(SAXSupport parser2, String elementTag, AttributesXt attributes)
			throws SAXException, IllegalArgumentException {

		// Only the dbr tag is handled. dbr_type is read only when it is present, so without it
		// dbRoleType keeps its previous value. is_empty_tbs defaults to false when it is absent.
		if ("dbr".equals(elementTag)) {
			dbType = attributes.getIntValue("db_type");
			dbVersion = attributes.getIntValue("db_ver");
			intermediateTableStorageDBName = attributes.getValue("db_name");
			intermediateTableStorageTableSpaceName = attributes.getValue("table_space_name");
			maxDBConn = attributes.getIntValue("default_max_db_conn");
			maxDBCost = attributes.getIntValue("default_max_db_cost");
			isEmptytbs = attributes.getBoolValue("is_empty_tbs", false);
			if (attributes.getValue("dbr_type") != null) {
				dbRoleType = attributes.getIntValue("dbr_type");
			}
			new RoleParsingHandler(parser2);
		}

	}

	/**
	 * Turns null into a null attribute value rather than the text "null".
	 */
	private String oBuilder(Object obj) {
		return null == obj ? null : obj.toString();
	}

	void addOi(WebXMLBuilder parent, boolean shallow) {
		// With icon data, the oi tag is built by hand so that the thumbnail attribute can be added
		// before the children. Otherwise the base class output is used unchanged.
		if (StringUtils.isNotEmpty(iconData)) {
			this.getXMLBuilder().buildOITag(parent, idAttr, shallow);
			parent.addAttribute("thumbnail", iconData);
			getXMLBuilder().buildOIChildren(parent);
			parent.closeElement();
		} else {
			super.addOi(parent, shallow);
		}
	}

	void buildOis(WebXMLBuilder parent) {
		super.buildOis(parent);
		if (connection != null) {
			WebDBConnectionImpl conn = (WebDBConnectionImpl) connection;
			// The connection's id attribute is set to the id that the builder reports.
			String id = (String) parent.getId();
			conn.setIDAttrInternally(id);
			conn.addOi(parent, id, false, conn.isEmbedded());
			// An embedded connection gets its full XML inside its own oi element, which is then
			// closed here.
			if (conn.isEmbedded()) {
				conn.buildXML(parent);
				parent.closeElement();
			}
		}
		if (connections != null) {
			Object k[] = connections.keySet().toArray();
			for (int i = 0; i < k.length; i++) {
				((WebDBConnectionImpl) connections.get(k[i])).addOi(parent, false);
			}
		}
		if (dbms != null) {
			((WebDBMSImpl) dbms).addOi(parent, false);
		}
		if (tbs != null) {
			((WebTableSourceImpl) tbs).addOi(parent, false);
		}
		if (dataMartInstance != null) {
			((WebDBRoleImpl) dataMartInstance).addOi(parent, false);
		}
		if (primaryInstance != null) {
			((WebDBRoleImpl) primaryInstance).addOi(parent, false);
		}

	}

	void buildXMLBody(WebXMLBuilder parent) {
		super.buildXMLBody(parent);
		// parent now points at the new dbr element, so every attribute and child below belongs to
		// it.
		parent = (WebXMLBuilder) parent.addChild("dbr");
		parent.addAttribute("default_max_db_conn", oBuilder(maxDBConn));
		parent.addAttribute("default_max_db_cost", oBuilder(maxDBCost));

		parent.addAttribute("db_type", oBuilder(dbType));
		parent.addAttribute("db_ver", oBuilder(dbVersion));

		parent.addAttribute("db_name", intermediateTableStorageDBName);
		parent.addAttribute("table_space_name", intermediateTableStorageTableSpaceName);
		parent.addAttribute("is_empty_tbs", isEmptytbs ? 1 : 0);
		// An explicit role type wins. The data-import value 2 is used only when no role type is
		// set.
		if (dbRoleType != null) {
			parent.addAttribute("dbr_type", dbRoleType.intValue());
		} else if(isForDataImport){
			parent.addAttribute("dbr_type", 2);
		}

		if (connection != null) {
			parent.addChild("dbc").addAttribute("rfd", ((WebObjectInfoImpl) connection).idAttr)
				.addText(((WebObjectInfoImpl) connection).getName()).closeElement();
		}
		if (tbs != null) {
			parent.addChild("tbs").addAttribute("rfd", ((WebObjectInfoImpl) tbs).idAttr)
				.addText(tbs.getName()).closeElement();
		}

		if (primaryInstance != null) {
			parent.addChild("dbr")
				.addAttribute("rfd", ((WebObjectInfoImpl) primaryInstance).idAttr)
				.addText(primaryInstance.getName()).closeElement();
		}
		if (dbms != null) {
			parent.addChild("dbms").addAttribute("rfd", ((WebObjectInfoImpl) dbms).idAttr)
				.addText(dbms.getName()).closeElement();
		}
		if (dataMartInstance != null) {
			// The data mart is written one level deeper, inside same_physical_db, so the parse
			// handler sees it at depth 2 and does not take it for the primary role.
			parent = (WebXMLBuilder) parent.addChild("same_physical_db").addChild("dbr");
			parent.addAttribute("rfd", ((WebObjectInfoImpl) dataMartInstance).idAttr)
				.addText(dataMartInstance.getName());
			parent.closeElements("same_physical_db", true);
		}
		if (connections != null) {
			parent.addChild("db_conns");
			Object k[] = connections.keySet().toArray();
			for (int i = 0; i < k.length; i++) {
				WebDBConnectionImpl conn = (WebDBConnectionImpl) connections.get(k[i]);
				parent.addChild("dbc").addAttribute("rfd", conn.idAttr).addText(conn.getName())
					.closeElement();
			}
			parent.closeElement();
		}
		
		if (!StringUtils.isEmpty(scriptId)) {
			parent.addChild("cmscript").addAttribute("id", scriptId).closeElement();
		}

		// An outer Warehouse queue with itc -1 and zero bounds wraps the per-priority queues.
		parent = (WebXMLBuilder) parent.addChild("q").addAttribute("n", "Warehouse").addAttribute("itc", -1)
			.addAttribute("plb", 0).addAttribute("pub", 0);
		// Counts the non-null priority counts for the cn attribute. With the defaults all three
		// are set, so cn is 3.
		int qgroupcnt = (null == highConnections ? 0 : 1) + (null == mediumConnections ? 0 : 1)
			+ (null == lowConnections ? 0 : 1);
		if (qgroupcnt > 0) {
			parent = (WebXMLBuilder) parent.addChild("qs").addAttribute("cn", qgroupcnt);
			if (null != highConnections) {
				// The three queues use the consecutive ranges 0–333, 333–667 and 667–1000 for plb
				// and pub, and each one gets an empty qs child.
				parent = (WebXMLBuilder) parent.addChild("q").addAttribute("n", "HIGH")
					.addAttribute("itc", oBuilder(highConnections)).addAttribute("plb", 0)
					.addAttribute("pub", 333);
				parent.addChild("qs");
				parent = (WebXMLBuilder) parent.closeElements("q", true);
			}
			if (null != mediumConnections) {
				parent = (WebXMLBuilder) parent.addChild("q").addAttribute("n", "MEDIUM")
					.addAttribute("itc", oBuilder(mediumConnections)).addAttribute("plb", 333)
					.addAttribute("pub", 667);
				parent.addChild("qs");
				parent = (WebXMLBuilder) parent.closeElements("q", true);
			}
			if (null != lowConnections) {
				parent = (WebXMLBuilder) parent.addChild("q").addAttribute("n", "LOW")
					.addAttribute("itc", oBuilder(lowConnections)).addAttribute("plb", 667)
					.addAttribute("pub", 1000);
				parent.addChild("qs");
				parent.closeElements("q", true);
			}
			parent.closeElements("q", true);
		}
		// When all three counts are null, the qs block is skipped and this call closes the
		// still-open Warehouse queue.
		parent.closeElement();

	}

	/**
	 * Builds a get_dbrole_conn request with the resolved session id and an oid attribute. It does
	 * not depend on this instance's fields.
	 */
	public String genGetDBRoleConnectionStringXML(String sessionID, String ID) {
		WebXMLBuilder parent = new WebXMLBuilder();
		parent.addChild("get_dbrole_conn");
		XMLUtils.appendResolvedSessionId(sessionID, parent);
		parent.addAttribute("oid", ID);
		parent.closeAll();
		return parent.toString();
	}

	@Override
	public boolean isManaged() {
		return super.isManaged();
	}
	
	@Override
	public WebJobPrioritization getJobPrioritization() throws WebObjectsException {
		// Once it is loaded, the same object is returned on every later call, without contacting
		// the server again.
		if (jobPrioritization != null) {
			return jobPrioritization;
		}

		IDSSXMLObjectServer objServer = DSSXMLClassFactory
			.getServerSessionInstance().getObjectServer();
		String xml = "";
		// resolve flags for the lean definition of this DBRole
		int resolveFlag = 16777235;
		try {
			xml = objServer.FindObject(factory.getIServerSession().getSessionID(),
				this.getID(), this.getType(),
				resolveFlag, 0,
				1,
				0,
				0, "", true);
		} catch (MSTRWebAPIException | WebObjectsException e) {
			// Both failure types are wrapped in WebObjectsException, so callers handle only one
			// exception type.
			throw new WebObjectsException(e);
		}

		Node queueNode;
		try {
			ParserParameters pp = new ParserParameters();
			pp.setEntityResolver(new XMLUtils.DefaultEntityResolver());
			leanXMLCache = XMLUtils.parse(xml, pp);
			// Takes the first q element in document order. If there is none, DOM item(0) returns
			// null and that null is passed to populateFromLeanXML.
			queueNode = leanXMLCache.getElementsByTagName("q").item(0);
		} catch (Exception e) {
			throw new WebObjectsException(e);
		}

		jobPrioritization = new WebJobPrioritizatoinImpl(factory);
		jobPrioritization.populateFromLeanXML(queueNode);
		return jobPrioritization;
	}

	@Override
	public void saveJobPrioritization() throws WebObjectsException {
		// getJobPrioritization must have succeeded first, because it creates both the object and
		// the cached document.
		if (jobPrioritization == null || leanXMLCache == null) {
			throw new WebObjectsException("Save job prioritization: nothing to save");
		}
		Node queueNode = leanXMLCache.getElementsByTagName("q").item(0);
		// Writes the changes back into the same first q node that was used when loading.
		jobPrioritization.saveToLeanXML(queueNode);

		Element queueElement = leanXMLCache.getDocumentElement();
		NodeList oiElements = queueElement.getElementsByTagName("oi");
		Node deepmostOINode = null;
		// getElementsByTagName returns descendants in document order. The loop keeps the first oi
		// whose parent is the document element itself.
		for (int i = 0; i < oiElements.getLength(); ++i) {
			if (oiElements.item(i).getParentNode() == queueElement) {
				deepmostOINode = oiElements.item(i);
				break;
			}
		}
		if (deepmostOINode != null) {
			// The oi element takes the place of the document element, so it becomes the root of
			// the serialized text. If no such oi exists, the document is serialized unchanged.
			queueElement.getParentNode().replaceChild(deepmostOINode, queueElement);
		}

		StringWriter out = new StringWriter();
		try {
			XMLUtils.newInstance().transform(leanXMLCache, new StreamResult(out));
		} catch (TransformerException e) {
			throw new WebObjectsException(e);
		}

		try {
			IDSSXMLObjectServer objServer = DSSXMLClassFactory
				.getServerSessionInstance().getObjectServer();
			String folderID = factory.getObjectSource().getFolderID(78);
			// Saves the edited XML as a type 29 object under this role's name, in the folder that
			// getFolderID(78) returns.
			objServer.SaveAsObject(factory.getIServerSession().getSessionID(), this.getName(),
				29, folderID, out.toString(),
				16777217, 1);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}
	
	@Override
	public void setScriptId(String scriptId) {
		if (scriptId == null) {
			throw new IllegalArgumentException("Cannot set null script id");
		}
		// Setting the same id again returns early, so the body is not marked dirty.
		if (scriptId.equals(this.scriptId)) {
			return;
		}

		this.scriptId = scriptId;
		setModified();		
	}
	
	@Override
	public String getScriptId() {
		return scriptId;
	}
}
