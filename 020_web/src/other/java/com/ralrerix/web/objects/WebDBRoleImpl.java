/*
 * Holds a DBRole object: its default DBConnection, an optional map of further connections keyed by
 * name, its DBMS, TableSource, primary and data-mart roles, and scalar settings including
 * per-priority connection counts. Setters compare against the current value and mark the body
 * dirty only when it changes. The name-based setters search the object source by name and type,
 * fetch the first match and pass it to the matching object setter. handleBody reads the dbr
 * element and leaves its nested elements to the inner RoleParsingHandler, while buildOis and
 * buildXMLBody write the same structure back with references as rfd ids plus names.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.HashMap;

import org.xml.sax.SAXException;

/**
 * Implements the DBRole interface.
 * 
 */
class WebDBRoleImpl extends WebObjectInfoImpl implements WebDBRole {

	/**
	 * Priority codes accepted by getPriorityConnectionCount and setPriorityConnectionCount; any
	 * other value makes both throw IllegalArgumentException.
	 */
	private static final int highPri = 1;
	private static final int medPri = 2;
	private static final int lowPri = 3;
	
    /**
     * isForDataImport compares the subtype against this value, and setForDataImport writes it as
     * the subtype.
     */
    private static final int DI_SUBTYPE = 7425;


	/**
	 * Name of the property set that getODBCVersionProperty searches for the ODBC Version property.
	 */
	private static final String SERVER_CONNECTION_PROP_NAME = "Server Connection";
	
	/**
	 * The default connection, the DBMS and the table source are filled either by the setters or by
	 * RoleParsingHandler, and buildXMLBody writes each one only when it is non-null.
	 */
	WebDBConnection connection;
	WebDBMS dbms;
	WebTableSource tbs;

	/**
	 * Boxed so that null can mean "not set"; oBuilder turns a null into a null attribute value
	 * when the body is written.
	 */
	private Integer dbType;
	private Integer dbVersion;
	private Integer maxDBConn;
	private Integer maxDBCost;
	private String intermediateTableStorageDBName;
	private String intermediateTableStorageTableSpaceName;
	private WebDBRole primaryInstance;
	private WebDBRole dataMartInstance;
	/**
	 * Starts empty rather than null; setTablePrefix can still store null.
	 */
	private String tablePrefix = "";
    /**
     * Set only through setForDataImport; when true, buildXMLBody adds dbr_type 2.
     */
    private boolean isForDataImport = false;
    
	/**
	 * setDefaults starts these at 0, so a new role counts all three as present when buildXMLBody
	 * counts non-null priorities.
	 */
	private Integer highConnections;
	private Integer mediumConnections;
	private Integer lowConnections;
	/**
	 * Stays null until a db_conns element is parsed, since no setter creates it; keys are
	 * connection names, so a later connection with the same name replaces the earlier one.
	 */
	private HashMap<String,WebDBConnection> connections;

	
	/**
	 * Runs a synchronous search in domain 3 for objects of the given type whose name matches the
	 * pattern, and casts the results to a folder; callers use only element 0 and treat an empty
	 * folder as not found.
	 */
	private WebFolder findObjectByName(String name, int type) throws WebObjectsException {
		WebSearch search = this.factory.getObjectSource().getNewSearchObject();
		search.setDomain(3);
		search.types().add(type);
		search.setNamePattern(name);
		search.setAsync(false);
		search.submit();
		return (WebFolder) search.getResults();
	}

	
	/**
	 * Each setter calls this only after it has detected a real change, so writing an unchanged
	 * value leaves the body clean.
	 */
	private void setModified() {
		this.setBodyDirty(true);
	}
	
	
	/**
	 * Returns the old boxed value when it already equals newValue, otherwise marks the body dirty
	 * and boxes newValue; for example with dbType null, setting 5 marks dirty and stores 5, and
	 * setting 5 again changes nothing.
	 */
	private Integer setInteger(Integer oldValueI, int newValue) {
		if (oldValueI != null && oldValueI.intValue() == newValue) {
			return oldValueI;
		} else {
			setModified();
			return newValue;
		}
	}


	/**
	 * Both constructors call this, so the priority getters return 0 rather than null on a new
	 * role.
	 */
	private void setDefaults() {
		this.highConnections = 0;
		this.mediumConnections = 0;
		this.lowConnections = 0;
	}

	/**
	 * Builds a role for an existing ID with object type 29.
	 */
	WebDBRoleImpl(WebObjectsFactory sp, String id)
	{
		super(sp, id, 29); // DBRole object type
		setDefaults();
	}
	
	/**
	 * Builds a role with no ID, again with object type 29.
	 */
	WebDBRoleImpl(WebObjectsFactory sp)
	{
		super(sp, 29); // DBRole object type
		setDefaults();
	}
	
	public WebDBRole getDataMartDBInstance() { return dataMartInstance; }
	public WebDBConnection getDefaultDBConnection() { return connection; }
	public Integer getDBConnectionType()	{ return dbType; }
	public Integer getDBConnectionVersion()	{ return dbVersion; }
	
	/**
	 * @pre priority > 0
	 * @pre priority < 4
	 */
	public Integer getPriorityConnectionCount( int priority ) 
	{
		// Example: priority 2 returns mediumConnections; 0 or 4 falls to the default branch and
		// throws.
		switch (priority) {
			case highPri:	return highConnections;
			case medPri:	return mediumConnections;
			case lowPri:	return lowConnections;
			default:
				throw new IllegalArgumentException("Incorrect Priority type");
		}
	}
	
	public Integer getMaxDBConnections() 	{ return maxDBConn; }
	public Integer getMaxDBCost()           { return maxDBCost; }
	public String getIntmdtStoreDBName()  { return intermediateTableStorageDBName; }
	public String getIntmdtStoreTableSpaceName()	{ return intermediateTableStorageTableSpaceName; }
	public WebDBRole getPrimaryDBInstance()	{ return primaryInstance; }
	public String getTablePrefix()			{ return tablePrefix; }
	
	
	public WebDBMS getDBMS()			{ return dbms;  }
	public WebTableSource getTableSource()	{ return tbs;   }


	
	/*
	 * Method that sets the DBMS for this DBRole.
	 * It takes the name of the DBMS and looks up the DBMS object
	 * At the end, calls the setDBMS( WebDBMS ) method with the new DBMS.
	 */
	public void setDBMS( String dbmsName ) 
		throws WebObjectsException, IllegalArgumentException
	{
		// The null check comes before the name comparison, which calls equals on dbmsName.
		if ( dbmsName == null ) {
			throw new IllegalArgumentException("Cannot set DBMS with null name");
		}

		// Matching the current DBMS by name returns early, so no search is made and the body stays
		// clean.
		if ( dbms != null && dbmsName.equals( dbms.getName() ) ) { return; }

		// 57: DBMS object type
		WebFolder f = 
				findObjectByName( dbmsName, 57 );
		
		// With several matches only the first one found is used.
		if ( f.size() > 0 ) {
			WebDBMSImpl dbmsImp = (WebDBMSImpl)
				( (WebDBMS) factory.getObjectSource()
					.getObject(f.get(0).getID(), 
							57) );
			// The fetched object is given the name that was requested before it is stored.
			dbmsImp.setNameInternally(dbmsName);
			// Delegates to the object setter, which performs the final equality check and marks
			// the body dirty.
			setDBMS( dbmsImp );
		} else {
			throw new WebObjectsException( "DBMS with name " + dbmsName + " not found");
		}
	}
	
	
	/*
	 * Method that sets the DBMS for this DBRole.
	 * It takes a WebDBMS object and sets the dbms for this DBRole
	 */
	public void setDBMS( WebDBMS dbmsObj ) throws IllegalArgumentException
	{
		if (dbmsObj == null) {
			throw new IllegalArgumentException("Cannot set null DBMS");
		}
		
		// When dbms is still null, equals(null) is false, so the first DBMS is always stored and
		// the body marked dirty.
		if (dbmsObj.equals(dbms) )
		{
			return;
		} else {
			this.dbms=dbmsObj;
			setModified();
		}
	}


	/**
	 * Method that sets the TableSource for this DBRole.
	 * It takes the name of the TableSource and looks up the TableSource object
	 * At the end, calls the setTableSource( WebTableSource ) method with 
	 * 	the new TableSource.
	 */
	public void setTableSource( String tbsName ) 
		throws WebObjectsException, IllegalArgumentException
	{
		if ( tbsName == null ) {
			throw new IllegalArgumentException("Cannot set TableSource with null name");
		}

		// Same short-circuit as setDBMS(String): an unchanged name means no search and no dirty
		// flag.
		if ( tbs != null && tbsName.equals( tbs.getName() ) ) { return; }

		// 54: TableSource object type
		WebFolder f = 
				findObjectByName( tbsName, 54 );
		
		// The first search result is fetched as object type 54 and passed to
		// setTableSource(WebTableSource).
		if ( f.size() > 0 ) {
			WebTableSourceImpl tbsImp = (WebTableSourceImpl)
				( (WebTableSource) factory.getObjectSource()
					.getObject(f.get(0).getID(), 
							54) );
			tbsImp.setNameInternally(tbsName);
			setTableSource( tbsImp );
		} else {
			throw new WebObjectsException( "TableSource with name " + tbsName + " not found");
		}
	}
	
	
	/**
	 * Method that sets the TableSource for this DBRole.
	 * It takes a WebTableSource object and sets the TableSource for this DBRole
	 */
	public void setTableSource( WebTableSource tbsObj ) 
		throws IllegalArgumentException
	{
		if (tbsObj == null) {
			throw new IllegalArgumentException("Cannot set null TableSource");
		}
		
		// Uses the table source's own equals, so whether two objects count as the same is decided
		// by that class.
		if (tbsObj.equals(tbs) ) { return; }

		this.tbs=tbsObj;
		setModified();
	}
	
	
	/**
	 * Set DataMart DB instance
	 * @param dataMartDBInstance
	 */
	public void setDataMartDBInstance( WebDBRole dataMartDBInstance ) 
		throws IllegalArgumentException
	{
		if (dataMartDBInstance == null) {
			throw new IllegalArgumentException("Cannot set null DataMartInstance");
		}

		// Equal to the current data-mart role means no change and no dirty flag.
		if (dataMartDBInstance.equals(dataMartInstance) ) { return; }
		
		this.dataMartInstance=dataMartDBInstance;
		setModified();
	}
	

	/**
	 * Method that sets the DataMartDBInstance for this DBRole.
	 * It takes the name of the DBRole and looks up the DBRole object
	 * At the end, calls the setDataMartDBInstance( WebDBRole ) method 
	 * 	with the new DBRole.
	 */
	public void setDataMartDBInstance( String dataMartDBInstanceName ) 
		throws WebObjectsException
	{
		if ( dataMartDBInstanceName == null ) {
			throw new IllegalArgumentException("Cannot set DataMartDBInstance with null name");
		}
		// Unlike the object setter, this one tests the name first and can return before any lookup
		// is done.
		if ( dataMartInstance != null && dataMartDBInstanceName.equals( dataMartInstance.getName() ) ) { return; }

		// 29: DBRole object type
		WebFolder f = 
			findObjectByName(dataMartDBInstanceName, 29);
		
		// DBRole lookups use type 29, the same type these constructors pass.
		if ( f.size() > 0 ) {
			WebDBRoleImpl dbRoleImp = (WebDBRoleImpl)
				( (WebDBRole) factory.getObjectSource()
					.getObject(f.get(0).getID(), 
							29) );
			dbRoleImp.setNameInternally(dataMartDBInstanceName);
			setDataMartDBInstance( dbRoleImp );
		} else {
			throw new WebObjectsException( "DBRole with name " + 
					dataMartDBInstanceName + " not found");
		}

	}


	/**
	 * Set default DBConnection
	 */
	public void setDefaultDBConnection( WebDBConnection conn ) 
		throws IllegalArgumentException{
		
		// Uses the non-embedded form, so no container link is set on the connection or its login.
		setDefaultDBConnection(conn, false);
	}
	
	/**
	 * set default DBConnection
	 * @param conn
	 * @param embeddedDBC   sepcial case when connection is embedded 
	 *                      within the DBRole.
	 */
	public void setDefaultDBConnection( WebDBConnection conn , boolean embeddedDBC)
	{
		if (conn == null) {
			throw new IllegalArgumentException("Cannot set null connection");
		}

		// Checked before the container link, so passing the current connection again with
		// embeddedDBC true does not relink it.
		if (conn.equals(connection) ) { return; }

		connection = conn;
		// For an embedded connection this role becomes its container, and so does its login when
		// that login reports itself embedded.
		if(embeddedDBC){
			((WebObjectInfoImpl) connection).setContainerObj(this);
			WebDBLogin login = connection.getDBLogin();
			if(login != null && login.isEmbedded()){
				((WebDBLoginImpl)login).setContainerObj(this);
			}
		}
		setModified();
	}
	
	/**
	 * Method that sets the DefaultDBConnection for this DBRole.
	 * It takes the name of the DBConnection and looks up the DBConnection object
	 * At the end, calls the setDefaultDBConnection( WebDBConnection )
	 * 	 method with the new DBConnection.
	 */
	public void setDefaultDBConnection( String defaultDBConnectionName ) 
		throws WebObjectsException, IllegalArgumentException
	{
		if ( defaultDBConnectionName == null ) {
			throw new IllegalArgumentException("Cannot set DBConnection with null name");
		}

		// A connection with the requested name is already set, so the search and the dirty flag
		// are skipped.
		if ( connection != null && defaultDBConnectionName.equals( connection.getName() ) ) { return; }

		// 31: DBConnection object type
		WebFolder f = 
			findObjectByName(defaultDBConnectionName, 
					31);
		
		// The first match is fetched as type 31 and stored through the one-argument setter, so it
		// is treated as not embedded.
		if ( f.size() > 0 ) {
			WebDBConnectionImpl dbcImp = (WebDBConnectionImpl)
				( (WebDBConnection) factory.getObjectSource()
					.getObject(f.get(0).getID(), 
							31) );
			dbcImp.setNameInternally(defaultDBConnectionName);
			setDefaultDBConnection( dbcImp );
		} else {
			throw new WebObjectsException( "DBConnection with name " + 
					defaultDBConnectionName + " not found");
		}

	}

	public void setDBConnectionType( int type )
	{
		// setInteger returns the old boxed value unchanged when type is equal, so this assignment
		// is a no-op in that case.
		dbType = setInteger(dbType, type);		
	}


	public void setDBConnectionVersion( int version )
	{
		dbVersion = setInteger(dbVersion, version);
	}

	public void setIntmdtStoreDBName( String intermediateTableStorageDBName )
	{
		// A null argument skips the equality test, so it always stores null and marks the body
		// dirty, even when the field is already null.
		if (intermediateTableStorageDBName != null && intermediateTableStorageDBName.equals(this.intermediateTableStorageDBName) ) { return; }

		this.intermediateTableStorageDBName=intermediateTableStorageDBName;
		setModified();
	}

	public void setIntmdtStoreTableSpaceName( String intermediateTableStorageTableSpaceName )
	{
		// Same rule as setIntmdtStoreDBName: only a non-null equal value is ignored.
		if (intermediateTableStorageTableSpaceName != null && intermediateTableStorageTableSpaceName.equals(this.intermediateTableStorageTableSpaceName) ) { return; }

		this.intermediateTableStorageTableSpaceName=intermediateTableStorageTableSpaceName;
		setModified();
	}

	/**
	 * @pre priority > 0
	 * @pre priority < 4
	 */
	public void setPriorityConnectionCount( int priority, int count ) 
		throws IllegalArgumentException
	{
		// Example: (3, 10) on a new role turns lowConnections from 0 into 10 and marks the body
		// dirty, while (3, 0) leaves it clean.
		switch (priority) {
		case highPri:	 highConnections = setInteger(highConnections, count); break;
		case medPri:	 mediumConnections =  setInteger(mediumConnections, count); break;
		case lowPri:	 lowConnections = setInteger(lowConnections, count); break;
		default:
			throw new IllegalArgumentException("Incorrect Priority type");
		}
	}

	/** 
	 * Sets db role object to be the primary db instance
	 */
	public void setPrimaryDBInstance( WebDBRole newPrimary ) 
		throws IllegalArgumentException
	{ 
		if (newPrimary == null) {
			throw new IllegalArgumentException("Cannot assign null PrimaryDBInstance");
		}
		
		// equals is called on the argument, so a null current primaryInstance simply counts as a
		// change.
		if (newPrimary.equals(primaryInstance)) { return; }

		primaryInstance = newPrimary;			
		setModified();
	}	

	/** 
	 * Sets db role object to be the primary db instance by name
	 * @throws WebObjectsException 
	 */
	public void setPrimaryDBInstance( String primaryDBInstanceName ) 
		throws WebObjectsException, IllegalArgumentException {
		
		if ( primaryDBInstanceName == null ) {
			throw new IllegalArgumentException("Connot set PrimaryDBInstance with null name");
		}
		
		// The early return compares names only, not object identity.
		if ( primaryInstance != null && primaryDBInstanceName.equals( primaryInstance.getName() ) ) { return; }

		// 29: DBRole object type
		WebFolder f = 
			findObjectByName(primaryDBInstanceName, 29);
		
		// The first match is fetched as type 29 and passed to setPrimaryDBInstance(WebDBRole).
		if ( f.size() > 0 ) {
			WebDBRoleImpl dbRoleImp = (WebDBRoleImpl)
				( (WebDBRole) factory.getObjectSource()
					.getObject(f.get(0).getID(), 
							29) );
			dbRoleImp.setNameInternally(primaryDBInstanceName);
			setPrimaryDBInstance( dbRoleImp );
		} else {
			throw new WebObjectsException( "DBRole with name " + primaryDBInstanceName + " not found");
		}
	}	

	
	/** Sets the table prefix
	 */
	public void setTablePrefix( String newTP )
	{ 
		// Null is never treated as equal, so setTablePrefix(null) always marks the body dirty.
		if (newTP != null && newTP.equals(tablePrefix) ) { return; }

		tablePrefix = newTP;
		setModified();
	}

	/**
	 * Both go through setInteger, so only a differing value marks the body dirty.
	 */
	public void setMaxDBConnections( int m ) { maxDBConn = setInteger(maxDBConn, m); }
	public void setMaxDBCost(int c) { maxDBCost = setInteger(maxDBCost, c); }
	

	/**
	 * extends toString()
	 */
	public String toStringFull( String ind )
	{
		// Lines after the first are prefixed with ind, and the nested primary and data-mart roles
		// are indented eight spaces further through their own toStringFull.
		StringBuilder buff = new StringBuilder();
		buff.append("roleInf="+this+"\n"+
				ind+ "connInf=" + connection + "\n"+
				ind + "dbmsInf=" + dbms + "\n" + 
				ind + "tbsInf =" + tbs + "\n"+ 
				ind + "primInf=");
		if( primaryInstance != null)
			buff.append( primaryInstance.toStringFull(ind+"        "));
		else
			buff.append( "null");
		buff.append( "\n");
		buff.append( ind + "dmrtInf=");
		if( dataMartInstance != null)
			buff.append( dataMartInstance.toStringFull(ind+"        "));
		else
			buff.append( "null");
		buff.append( "\n");
		buff.append(ind +"connex =");
		// Connections print one per line in the map's key order, and a null or empty map prints
		// "null".
		if(connections != null && !connections.isEmpty()){
			Object keys[] = connections.keySet().toArray();
			for(int i=0; i<keys.length; i++){
				if(i>0)
					buff.append("\n"+ind+"        ");
				buff.append(connections.get(keys[i]));
			}
		}else
			buff.append( "null");
		
		// Reads the three counts through the getter with the priority constants, so the default
		// branch is never reached here.
		buff.append("\n"+ind+"high:"+getPriorityConnectionCount(highPri)
					+"\n"+ind+"med :"+getPriorityConnectionCount(medPri)	
					+"\n"+ind+"low :"+getPriorityConnectionCount(lowPri));
		return buff.toString();		
	}


	/**
	 * Extends toString, without the referenced objects
	 */
	public String toString()
	{
		// Covers only scalar fields; the referenced objects appear in toStringFull.
		return "[" + super.toString()
			+ "maxDBconn=" + maxDBConn
			+ ",maxDBcost=" + maxDBCost
			+ ",dbType=" + dbType
			+ ",dbVersion=" + dbVersion
			+ ",dbname=" + intermediateTableStorageDBName
			+ ",tsname=" + intermediateTableStorageTableSpaceName
			+ ",tpre=" + getTablePrefix() + "]";
	}
	

	/**
	 * Looks up the ODBC Version property inside the Server Connection property set of this
	 * object's property sets.
	 */
	private WebProperty getODBCVersionProperty() throws WebObjectsException
	{
		WebPropertySets wps = getPropertySets();
		WebPropertySet serverConnectionPS = wps.getItemByName(SERVER_CONNECTION_PROP_NAME);
		return serverConnectionPS.getItemByName("ODBC Version");
	}
	
	public int getODBCVersion() throws WebObjectsException {
		// The stored value is text, so a non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		return Integer.parseInt(getODBCVersionProperty().getValue());
	}
	
	public void setODBCVersion(int versionNumber) throws WebObjectsException{
		// Writes the number as a decimal string into the property; the dirty flag is not touched
		// here.
		WebProperty odbcProperty = getODBCVersionProperty();
		odbcProperty.setValue(String.valueOf(versionNumber));
	}

    /* (non-Javadoc)
	 * @see com.ralrerix.web.objects.WebDBRole#isForDataImport()
	 */
	public boolean isForDataImport()
    {
        // True when either the flag is set or the subtype equals DI_SUBTYPE, so a role parsed with
        // that subtype reports true without setForDataImport.
        return this.isForDataImport || (getSubType()==DI_SUBTYPE?true:false);
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.WebDBRole#setForDataImport(boolean)
     */
    public void setForDataImport(boolean isForDataImport)
    {
        this.isForDataImport = isForDataImport;
        setSubType(DI_SUBTYPE);
    }
	
	/*
	 * Given a some resources, handle the IS body of a DBRole object 
	 */
	void handleBody(SAXSupport xmlHandler, String elementName, AttributesXt attributes)
		throws SAXException, IllegalArgumentException{
		// Only the dbr element sets fields; any other element name passed here is ignored.
		if("dbr".equals(elementName)){
			// Attribute names match the ones buildXMLBody writes, so a parsed role writes back the
			// same values.
			dbType = attributes.getIntValue( "db_type" );
			dbVersion = attributes.getIntValue( "db_ver" );
			intermediateTableStorageDBName = attributes.getValue( "db_name" );
			intermediateTableStorageTableSpaceName = attributes.getValue( "table_space_name");
			maxDBConn = attributes.getIntValue("default_max_db_conn");
			maxDBCost = attributes.getIntValue("default_max_db_cost");		
			// The handler is not kept in a field; it is given the same SAX support and receives
			// the child elements of dbr through doStartElement and doEndElement.
			new RoleParsingHandler( xmlHandler  );
		}
	}
	
	/**
	 * Lets absent Integer fields pass as null attribute values instead of the string "null".
	 */
	private String oBuilder(Object o){
		
		return ((o == null) ? null : o.toString());
	}
	
	
	/*
	 * Add the object infos of the objects referenced by this DBRole into builder
	 */
	void buildOis(WebXMLBuilder builder){
		// The base object info is written first, then entries for each referenced object.
		super.buildOis(builder);
		if(connection !=null){
			WebDBConnectionImpl conn = (WebDBConnectionImpl)connection;
			// The default connection takes the builder's current id as its id attribute, and
			// buildXMLBody later writes that id as the dbc rfd.
			String clientID = builder.getId();
			conn.setIDAttrInternally(clientID);
			conn.addOi(builder, clientID, false, conn.isEmbedded());
			// An embedded connection has its full XML written inside its object-info entry, and
			// that element is then closed here.
			if(conn.isEmbedded()){
				conn.buildXML(builder);
				builder.closeElement(); // DBC
			}
		}
		
		// Each extra connection gets an object-info entry; the same map is referenced again inside
		// db_conns in buildXMLBody.
		if(connections != null){
			Object keys[] = connections.keySet().toArray();
			WebDBConnectionImpl dbConnImpl;
			for(int i=0; i<keys.length; i++){
				dbConnImpl = (WebDBConnectionImpl)connections.get(keys[i]);
				dbConnImpl.addOi(builder,false);
			}
		}
		if(dbms != null){
			((WebDBMSImpl)dbms).addOi(builder,false);
		}
		if(tbs != null){
			((WebTableSourceImpl)tbs).addOi(builder,false);
		}
		if(dataMartInstance != null){
			((WebDBRoleImpl)dataMartInstance).addOi(builder,false);
		}
		if(primaryInstance != null){
			((WebDBRoleImpl)primaryInstance).addOi(builder,false);
		}
		
	}
	
	/*
	 * Put extra parameters required by DBRole into builder
	 */
	void buildXMLBody(WebXMLBuilder builder){
		// The base body goes first, and the dbr child is then opened with this role's scalar
		// attributes.
		super.buildXMLBody(builder);
		
		builder.addChild("dbr")
		.addAttribute("default_max_db_conn", oBuilder(maxDBConn))
		.addAttribute("default_max_db_cost", oBuilder(maxDBCost))
		.addAttribute("db_type", oBuilder(dbType))
		.addAttribute("db_ver", oBuilder(dbVersion))
		.addAttribute("db_name", intermediateTableStorageDBName)
		.addAttribute("table_space_name", intermediateTableStorageTableSpaceName);
		
		if(isForDataImport){
            // Written only from the flag; a role marked only through its subtype does not get this
            // attribute.
            builder.addAttribute("dbr_type", 2);
		}
		
		// Each reference is written as a child holding its id attribute as rfd and its name as
		// text, which RoleParsingHandler resolves again through getDependent.
		if(connection != null){
			builder.addChild("dbc")
			        .addAttribute("rfd", ((WebObjectInfoImpl)connection).idAttr)
	        		.addText(((WebObjectInfoImpl)connection).getName())
					.closeElement();
		}
		if(tbs != null){
			builder.addChild("tbs")
					.addAttribute("rfd", ((WebObjectInfoImpl)tbs).idAttr)
					.addText(tbs.getName())
					.closeElement();
		}
		// The primary role sits directly under dbr, which the parser sees at depth 1.
		if(primaryInstance != null){
			builder.addChild("dbr")
			.addAttribute("rfd", ((WebObjectInfoImpl)primaryInstance).idAttr)
			.addText(primaryInstance.getName())
			.closeElement();
		}
        if (this.dbms != null)
        {
            builder.addChild("dbms")
                   .addAttribute("rfd", ((WebObjectInfoImpl) this.dbms).idAttr)
                   .addText(this.dbms.getName())
                   .closeElement();
        }
		if(dataMartInstance != null){
			// The data-mart role is nested one level deeper inside same_physical_db, which the
			// parser reads at depth 2 as the data mart.
			builder.addChild("same_physical_db").addChild("dbr")
			.addAttribute("rfd", ((WebObjectInfoImpl)dataMartInstance).idAttr)
			.addText(dataMartInstance.getName())
			.closeElements("same_physical_db", true);
		}
		if(connections != null){
			// Written whenever the map exists, even when it is empty.
			builder.addChild("db_conns");
			Object keys[] = connections.keySet().toArray();
			WebDBConnectionImpl dbConnImpl;
			for(int i=0; i<keys.length; i++){
				dbConnImpl = (WebDBConnectionImpl)connections.get(keys[i]);
				builder.addChild("dbc")
				.addAttribute("rfd", dbConnImpl.idAttr)
				.addText(dbConnImpl.getName())
				.closeElement();
			}
			builder.closeElement();
		}
		
		// Opens the Warehouse q element with itc -1 and bounds 0 and 0; the priority queues go
		// inside it.
		builder.addChild("q")
		.addAttribute("n", "Warehouse")
		.addAttribute("itc", -1)
		.addAttribute("plb", 0)
		.addAttribute("pub", 0);
		// Counts the non-null priority fields; with the constructor defaults this is 3.
		int count = ((highConnections != null)?1:0) +
				    ((mediumConnections != null)?1:0) +
				    ((lowConnections != null)?1:0);
		if(count > 0){
			// cn records how many priority q children follow.
			builder.addChild("qs").addAttribute("cn", count);
			
			if(highConnections != null){
				// HIGH takes the band 0 to 333, MEDIUM 333 to 667 and LOW 667 to 1000, each with
				// its connection count as itc.
				builder.addChild("q")
				.addAttribute("n", "HIGH")
				.addAttribute("itc", oBuilder(highConnections))
				.addAttribute("plb", 0)
				.addAttribute("pub", 333);
				builder.addChild("qs").closeElements("q", true);
			}
			if(mediumConnections != null){
				builder.addChild("q")
				.addAttribute("n", "MEDIUM")
				.addAttribute("itc", oBuilder(mediumConnections))
				.addAttribute("plb", 333)
				.addAttribute("pub", 667);
				builder.addChild("qs").closeElements("q", true);
			}
			if(lowConnections != null){
				builder.addChild("q")
				.addAttribute("n", "LOW")
				.addAttribute("itc", oBuilder(lowConnections))
				.addAttribute("plb", 667)
				.addAttribute("pub", 1000);
				builder.addChild("qs");
				builder.closeElements("q", true);
			}
			// Closes the open elements back to the Warehouse q.
			builder.closeElements("q", true);
		}
		// Closes one more open element after the queue section.
		builder.closeElement();
		
	}
	
	/** 
	 * Handles parsing of the Iserver stream
	 */
	private class RoleParsingHandler extends AbstractHandler {
		
		/**
		 * True only between the start and end of db_conns, so a dbc read inside it goes into the
		 * map instead of becoming the default connection.
		 */
		private boolean dbConns = false;  			
		
        RoleParsingHandler(SAXSupport s) {
            super(s);
			// doStartElement passes this parser to handleEmbedded on each resolved connection.
			parser = s; 
		}
		
        protected void doStartElement( String nsUri, 
									String localName, 
									String qName, 
									AttributesXt attr)
		throws Exception {
			// Each dbc is resolved from its rfd through the role's SAX parser, and its embedded
			// content is handled before it is placed.
			if("dbc".equals(localName)){
					WebDBConnection dependent = (WebDBConnection)WebDBRoleImpl.this.getSAXParser().getDependent(attr.getValue("rfd"));

					((WebObjectInfoImpl)dependent).handleEmbedded(parser); // DBLogin
					// Depth decides the slot: 2 inside db_conns adds the connection to the map
					// under its name, while 1 makes it the default connection.
					if (dbConns && depth == 2) { 
						connections.put(dependent.getName(), dependent);
					} else if (depth == 1) {
						connection = dependent;
					} 
				}else if("dbms".equals(localName)){
					// The DBMS and the table source are resolved from rfd at any depth.
					dbms = (WebDBMS)WebDBRoleImpl.this.getSAXParser().getDependent(attr.getValue("rfd"));
				}else if("tbs".equals(localName)){
					tbs = (WebTableSource)WebDBRoleImpl.this.getSAXParser().getDependent(attr.getValue("rfd"));
				}else if("dbr".equals(localName)){
					WebDBRole dependent = (WebDBRole)WebDBRoleImpl.this.getSAXParser().getDependent(attr.getValue("rfd"));
					// Depth 2 is a dbr inside same_physical_db and becomes the data mart; depth 1
					// is the primary instance.
					if(depth == 2){
						dataMartInstance = dependent;
					}
					if(depth == 1){
						primaryInstance = dependent;
					}
				}else if("db_conns".equals(localName)){
					dbConns=true;
					// A fresh map replaces any earlier one, so only connections from the latest
					// db_conns remain.
					connections = new HashMap<String,WebDBConnection>();
				}else if("q".equals(localName)){
					// Only the HIGH, MEDIUM and LOW queues set counts; the Warehouse q and any
					// other name are ignored.
					if("HIGH".equals(attr.getValue("n"))){
						highConnections = attr.getIntValue("itc");
					}else if("MEDIUM".equals(attr.getValue("n"))){
						mediumConnections = attr.getIntValue("itc");
					}else if("LOW".equals(attr.getValue("n"))){
						lowConnections = attr.getIntValue("itc");
					}
				}
		}
		
        protected void doEndElement( String nsUri, 
				String localName, 
				String qName) throws Exception {
			
				// Ends map collection, so a later dbc is again judged only by its depth.
				if("db_conns".equals(localName)){
					dbConns=false;
				}
			
		}
	}

}
