/*
 * Turns a DBPropertiesInfo that describes databases, their versions, connections and parameter
 * sections into a tree of Blocks, which processRequest hands to the request context as its root
 * block. processRequest checks the request and the session, then calls createDBPropertiesBlock
 * with configuration 64. The first time a given DBPropertiesInfo is seen, updateDBProperties
 * changes it in place: it gives negative description ids to entries without one and merges each
 * database's per-version data into the shared top-level version objects. The static
 * mergedProperties set records which objects have been merged. The block is then built top-down
 * through createDBBlock, createDBVersionBlock, createConnectionBlock, createSectionBlock,
 * createParamBlock and createParamValBlock, while one driver-to-file map collects driver files for
 * the final list.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.config.AltConnectionInfo;
import com.ralrerix.web.config.AltDBParamSectionInfoList;
import com.ralrerix.web.config.ConnectionInfo;
import com.ralrerix.web.config.DBIDInfo;
import com.ralrerix.web.config.DBIDsInfoList;
import com.ralrerix.web.config.DBInfo;
import com.ralrerix.web.config.DBParamInfoList;
import com.ralrerix.web.config.DBParamSectionInfoList;
import com.ralrerix.web.config.DBParamValInfo;
import com.ralrerix.web.config.DBPreferenceInfo;
import com.ralrerix.web.config.DBPreferenceItem;
import com.ralrerix.web.config.DBPreferenceItemList;
import com.ralrerix.web.config.DBPreferencesInfoList;
import com.ralrerix.web.config.DBPropertiesInfo;
import com.ralrerix.web.config.DBTypeInfo;
import com.ralrerix.web.config.DBTypesInfoList;
import com.ralrerix.web.config.DBVLDBProperty;
import com.ralrerix.web.config.DBVLDBPropertyList;
import com.ralrerix.web.config.DBVersionInfo;
import com.ralrerix.web.config.DBVersionsInfoList;
import com.ralrerix.web.config.DBsInfoList;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public class DBPropertiesTask extends AbstractAppTask
{

	/**
	 * Keys used as property names in the generated Block tree. Renaming any of them changes the
	 * names found in the output, so the short ones such as DBS, DBP, DBPS and IDS must stay as
	 * they are.
	 */
	private static final String PREFERENCES = "Preferences";
	private static final String DBTYPES = "dbTypes";
	private static final String DBTYPE = "dbType";
	private static final String ATT_CONNECTIONTYPE = "connType";
	private static final String ATT_CATAGORYTYPE = "cateType";
	private static final String ATT_STDLOGIN = "stdLogin";
	private static final String ATT_CONFIGURATION = "configuration";
	private static final String DBIDS = "dbIDs";
	private static final String DBVERSIONS = "dbVersions";
	private static final String DATABASES = "DBS";
	private static final String DATABASEPARAM = "DBP";
	private static final String DATABASEPARAMSECTION = "DBPS";
	private static final String ALTERNATE_DATABASEPARAMSECTION = "altDBPS";
	private static final String VLDBPROPERTIES = "vldbProperties";
	private static final String DRIVERNAMESUFFIX = "driverNameSuffix";
	private static final String IDS = "IDS";

	private static final String OPTIONS = "options";

	private static final String DSNLESS = "dsnless";
	private static final String ATT_UNIXENCODING = "unixEncoding";
	private static final String ATT_PARAMETERIZEDQUERIES = "pq";
	private static final String ATT_LIVECONNECTWITHCACHE = "lcwc";

	private static final String CONNECTIONS = "connections";
	private static final String ALTERNATE_CONNECTIONS = "altconnections";
	private static final String CONNECTIONSTRING = "str";

	private static final String FIELD = "field";
	private static final String ISGROUP = "isgroup";
	private static final String GROUP = "group";
	private static final String GROUPID = "groupid";
	private static final String DISPLAY = "display";
	private static final String DEFVALUE = "defaultValue";
	private static final String DRIVER = "driver";
	private static final String DRIVERFILE = "file";
	private static final String DRIVERFILES = "driverFiles";
	private static final String SECTION_ID = "sid";
	private static final String REQUIRED = "req";

	private static final String PROPSET = "propset";
	private static final String PROP = "prop";
	private static final String PROPFORMAT = "propformat";
	private static final String PROPFIELD = "propfield";
	private static final String DRIVERMODE = "driverMode";

	private static final String DEFSECTION = "defaultSection";
	private static final String AUTHMODE = "auth";

	private static final String ATT_SCOPE = "scope";
	private static final String ATT_HELP = "help";
	private static final String ATT_SELECTOROPTION = "selectorOption";
	private static final String ATT_DEFAULTDBVERSION = "defaultVersion";

	/**
	 * Orders names without regard to case by upper-casing both before comparing. For example,
	 * "db2" and "DB2" compare as equal, and "access" sorts before "Oracle".
	 */
	private final static Comparator<String> DATABASE_NAME_COMPARATOR = new Comparator<String>() {
		public int compare(String name1, String name2) {
			return name1.toUpperCase().compareTo(name2.toUpperCase());
		}
	};

	/**
	 * Records the DBPropertiesInfo objects that updateDBProperties has already changed. The weak
	 * keys let an entry vanish once its object is no longer referenced elsewhere, and the
	 * synchronized wrapper lets concurrent requests share the set. Membership goes by the keys'
	 * equals and hashCode.
	 */
	private static final Set<DBPropertiesInfo> mergedProperties = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<DBPropertiesInfo, Boolean>()));
	
	private final static String TASK_DESC = "This task gets the db properties from the xml file";

	public DBPropertiesTask()
	{
		this( TASK_DESC );
		
	}

	/**
	 * Registers a session state parameter with the base task; processRequest later reads the
	 * session through the "sessionState" and "mstrSessionID" names.
	 */
	public DBPropertiesTask(String acDescription)
	{
		super(acDescription);
		this.addSessionStateParam(false, null);
	}

	@Override
	public void processRequest(TaskRequestContext aTaskRequestContext, TaskOutput output)
		throws TaskException
	{
		// Validation of the request keys runs before any session lookup, so a request with missing
		// parameters fails here first.
		checkForRequiredParameters(aTaskRequestContext.getRequestKeys());

		// Without an Intelligence Server session the task writes the error text into the primary
		// content and also throws, so the caller gets both the message and the exception.
		Object session = aTaskRequestContext.getWebIServerSession("sessionState", "mstrSessionID");
		if (session == null) {
			String errorMessage = "Invalid IServer Session";
			output.getPrimaryContent(true).append(errorMessage);
			throw new TaskException(errorMessage);
		}

		// The context must be an AppTaskRequestContext for the cast to succeed. The page manager
		// supplies the application's DBPropertiesInfo, and 64 is the configuration value passed to
		// createDBPropertiesBlock to filter databases.
		Block block = createDBPropertiesBlock(((AppTaskRequestContext)aTaskRequestContext).getAppContext().getPageManager().getDBProperties(), 64);
		aTaskRequestContext.setRootBlock(block, output.getPrimaryContent(true));
	}

	private static void updateDBProperties(DBPropertiesInfo aDBPropertiesInfo) {
		// Maps each top-level version by name so the second pass below can find the shared object
		// for a version listed under a database. If two top-level versions share a name, the later
		// one wins.
		DBVersionsInfoList dbVersions = aDBPropertiesInfo.getDBVersions();
		DBsInfoList dbs = aDBPropertiesInfo.getDBs();
		HashMap dbVersionsMap = new HashMap();

		for (int i = 0; i < dbVersions.size(); i++) {
			DBVersionInfo dbVersion = dbVersions.getDBVersion(i);
			dbVersionsMap.put(dbVersion.getName(), dbVersion);
		}
		
		// Update DBParam section info to make sure that the desc ID is set properly:
		// entries without a desc ID are given decreasing negative numbers
		int maxDescID = -1;
		// Ids are handed out in a fixed walk order: the database, then its sections, its alternate
		// sections, and the sections and alternate sections of each of its versions. For example,
		// if a database and the single section, parameter and value under it all lack ids, they
		// get -1, -2, -3 and -4. Entries that already have an id keep it and use up no number.
		for (int i = 0; i < dbs.size(); i++) {
			DBInfo dbInfo = dbs.getDB(i);
			
			// Integer.MIN_VALUE is the value that marks a missing description id. The
			// post-decrement stores the current counter and moves it one lower for the next entry.
			if (dbInfo.getDescId() == Integer.MIN_VALUE) {
				dbInfo.setDescId(maxDescID--);
			}
			
			maxDescID = updateDescId(dbInfo.getDBParamSectionList(), maxDescID);
			maxDescID = updateDescId(dbInfo.getAltDBParamSectionList(), maxDescID);
			
			DBVersionsInfoList dbVersionsList = dbInfo.getDBVersions();
			for (int j = 0; j < dbVersionsList.size(); j++) {
				DBVersionInfo dbVersionInfo = dbVersionsList.getDBVersion(j);
				maxDescID = updateDescId(dbVersionInfo.getDBParamSectionList(), maxDescID);
				maxDescID = updateDescId(dbVersionInfo.getAltDBParamSectionList(), maxDescID);
			}
		}
		// Second pass: every version named under a database must also exist in the top-level list,
		// because the lookup result is used without a null check. Its dsnless flag, connections,
		// sections and alternates are all appended to the shared top-level object.
		for (int i = 0; i < dbs.size(); i++) {
			DBInfo dbInfo = dbs.getDB(i);
			DBVersionsInfoList dbVersionsList = dbInfo.getDBVersions();
			for (int j = 0; j < dbVersionsList.size(); j++) {
				DBVersionInfo dbVersionInfo = dbVersionsList.getDBVersion(j);
				DBVersionInfo dbVersionDB = (DBVersionInfo) dbVersionsMap.get(dbVersionInfo.getName());

				// update dsnless
				dbVersionDB.setDsnLess(dbVersionInfo.getDsnLess());
				
				// Add all the connections and dbParamSections to DBVersion
				AbstractConfigurationElement.FilteredList connectionList = dbVersionInfo.getConnectionList();
				for (int k = 0; k < connectionList.size(); k++) {
					dbVersionDB.addConnection((ConnectionInfo)connectionList.get(k));
				}
				AbstractConfigurationElement.FilteredList dbParamSectionList = dbVersionInfo.getDBParamSectionList();
				for (int k = 0; k < dbParamSectionList.size(); k++) {
					dbVersionDB.addDBParamSection((DBParamSectionInfoList)dbParamSectionList.get(k));
				}
				AbstractConfigurationElement.FilteredList altConnectionList = dbVersionInfo.getAltConnectionList();
				for (int k = 0; k < altConnectionList.size(); k++) {
					dbVersionDB.addAltConnection((AltConnectionInfo)altConnectionList.get(k));
				}
				AbstractConfigurationElement.FilteredList altDBParamSectionList = dbVersionInfo.getAltDBParamSectionList();
				for (int k = 0; k < altDBParamSectionList.size(); k++) {
					dbVersionDB.addAltDBParamSection((AltDBParamSectionInfoList)altDBParamSectionList.get(k));
				}
				
				// replaceDBVersion is given the shared top-level object and the per-database entry
				// whose contents were just merged into it.
				dbVersionsList.replaceDBVersion(dbVersionDB, dbVersionInfo);
			}
		}
		
		// Runs after all databases have been merged, so every top-level version is reset once and
		// only after every setDsnLess call above.
		for (int i=0; i < dbVersions.size(); i++) {
			DBVersionInfo dbVersionInfo = dbVersions.getDBVersion(i);
			dbVersionInfo.resetDsnless();
		}
		
		// Databases are sorted by name without regard to case, which fixes the order in which
		// createDBPropertiesBlock later emits database blocks.
		dbs.sort(DATABASE_NAME_COMPARATOR);
	}
	
	/**
	 * Walks a list of parameter sections three levels deep (section, parameter, value) and assigns
	 * the next free negative id to each entry still holding Integer.MIN_VALUE. It returns the
	 * updated counter so the caller can continue numbering without reusing ids. An empty list
	 * returns the counter unchanged.
	 */
	private static int updateDescId(AbstractConfigurationElement.FilteredList dbParamSectionList, int maxDescID) {
		for (int i = 0; i < dbParamSectionList.size(); i++) {
			DBParamSectionInfoList dbParamSectionInfo = (DBParamSectionInfoList)dbParamSectionList.get(i);
			
			if (dbParamSectionInfo.getDescId() == Integer.MIN_VALUE) {
				dbParamSectionInfo.setDescId(maxDescID--);
			}
			
			for (int j = 0; j < dbParamSectionInfo.size(); j++) {		
				DBParamInfoList dbParamInfoList = dbParamSectionInfo.getDBParam(j);
				
				if (dbParamInfoList.getDescId() == Integer.MIN_VALUE) {
					dbParamInfoList.setDescId(maxDescID--);
				}
				
				for (int k = 0; k < dbParamInfoList.size(); k ++) {
					DBParamValInfo dbParamValInfo = dbParamInfoList.getDBParamVal(k);
					if (dbParamValInfo.getDescId() == Integer.MIN_VALUE) {
						dbParamValInfo.setDescId(maxDescID--);
					}
				}
			}
		}
		
		// The returned value is always one below the last id assigned, or the input value if
		// nothing needed an id.
		return maxDescID;
	}

	/**
	 * Builds the root "props" block for the given properties. Only databases whose configuration
	 * is 1 or equals aConfiguration are included. It can be called with any DBPropertiesInfo; the
	 * merge step runs only once per object.
	 */
	public static Block createDBPropertiesBlock(DBPropertiesInfo aDBPropertiesInfo, int aConfiguration)
	{
		// The merge in updateDBProperties changes the DBPropertiesInfo in place, so it runs only on
		// the first call for each DBPropertiesInfo (the application's shared one, or one read from
		// a file). Later calls build blocks from the already merged objects and must not merge
		// again, or connections and sections would be appended a second time.
		if (mergedProperties.add(aDBPropertiesInfo)) {
			updateDBProperties(aDBPropertiesInfo);
		}
		
		// Filled as a side effect by createConnectionBlock, keyed by driver name. A later file for
		// the same driver replaces an earlier one, so the list written at the end holds one file
		// per driver.
		HashMap driverFileMap = new HashMap();

		Block root = BlockFactory.getInstance().newBlock();
		root.setName("props");
		DBPreferencesInfoList preferences = aDBPropertiesInfo.getDBPreferences();

		Block block = BlockFactory.getInstance().newBlock();
		// The preferences block is attached to the root before it is filled, so it appears even
		// when there are no preferences.
		root.setOrCreateProperty(PREFERENCES, "Block", block);

		for (int i = 0; i < preferences.size(); i++) {
			DBPreferenceInfo preference = preferences.getDBPreference(i);
			// Names are matched without regard to case. Each matching preference becomes a list of
			// propset/prop blocks; the driverNameSuffix case below builds name/value blocks
			// instead.
			if (preference.getName().equalsIgnoreCase("dbVLDBProperties")) {
				BlockList list = BlockFactory.getInstance().newBlockList();
				block.setOrCreateProperty(VLDBPROPERTIES, "List", list);
				DBVLDBPropertyList vldbProperties = preference.getVLDBProperties();
				for (int k = 0; k < vldbProperties.size(); k++) {
					DBVLDBProperty vldbProperty = vldbProperties.getDBVLDBProperty(k);
					Block vldbPropBlock = BlockFactory.getInstance().newBlock();
					vldbPropBlock.setOrCreateProperty(PROPSET, "String", vldbProperty.getPropSet());
					vldbPropBlock.setOrCreateProperty(PROP, "String", vldbProperty.getPropName());
					list.add(vldbPropBlock);
				}
			}
			if (preference.getName().equalsIgnoreCase(DRIVERNAMESUFFIX)) {
				BlockList list = BlockFactory.getInstance().newBlockList();
				block.setOrCreateProperty(DRIVERNAMESUFFIX, "List", list);
				DBPreferenceItemList preferenceItems = preference.getPreferenceItems();
				for (int k = 0; k < preferenceItems.size(); k++) {
					DBPreferenceItem preferenceItem = preferenceItems.getDBPreferenceItem(k);
					Block vldbPropBlock = BlockFactory.getInstance().newBlock();
					vldbPropBlock.setOrCreateProperty("n", "String", preferenceItem.getName());
					vldbPropBlock.setOrCreateProperty("value", "String", preferenceItem.getValue());
					list.add(vldbPropBlock);
				}
			}
		}

		DBIDsInfoList dbIDsInfo = aDBPropertiesInfo.getDBIDs();
		Block dbIDsBlock = BlockFactory.getInstance().newBlock();
		root.setOrCreateProperty(DBIDS, "Block", dbIDsBlock);

		// Collapses ids by name, so a repeated name keeps its last value. This map is also passed
		// to createDBBlock to resolve each database's numeric id.
		HashMap dbIDs = new HashMap();

		for (int i = 0; i < dbIDsInfo.size(); i++) {
			DBIDInfo dbIDInfo = dbIDsInfo.getDBID(i);
			dbIDs.put(dbIDInfo.getName(), dbIDInfo);
		}

		// HashMap iteration order is unspecified, so the order of id properties in the block is
		// not tied to the order in the configuration.
		for (Iterator i = dbIDs.keySet().iterator(); i.hasNext();) {
			String dbIDName = (String)i.next();
			dbIDsBlock.setOrCreateProperty(dbIDName, "Integer", ((DBIDInfo)dbIDs.get(dbIDName)).getValue());
		}

		DBTypesInfoList dbTypesInfo = aDBPropertiesInfo.getDBTypes();
		Block dbTypesBlock = BlockFactory.getInstance().newBlock();
		root.setOrCreateProperty(DBTYPES, "Block", dbTypesBlock);

		// Holds each type by name for createDBBlock, which reads a type's value and display from
		// here. A database whose type name is missing from this map cannot be rendered.
		HashMap dbTypes = new HashMap();

		for (int i = 0; i < dbTypesInfo.size(); i++) {
			DBTypeInfo dbTypeInfo = dbTypesInfo.getDBType(i);
			Block dbTypeBlock = BlockFactory.getInstance().newBlock();
			dbTypeBlock.setOrCreateProperty("v", "Integer", dbTypeInfo.getValue());
			dbTypeBlock.setOrCreateProperty("disp", "Integer", dbTypeInfo.getDisplay());
			dbTypeBlock.setOrCreateProperty("catSQL", "Integer", dbTypeInfo.getCatSQL());
			dbTypesBlock.setOrCreateProperty(dbTypeInfo.getName(), "Block", dbTypeBlock);
			dbTypes.put(dbTypeInfo.getName(), dbTypeInfo);
		}

		DBVersionsInfoList dbVersionsInfo = aDBPropertiesInfo.getDBVersions();
		BlockList dbVersionsList = BlockFactory.getInstance().newBlockList();
		root.setOrCreateProperty(DBVERSIONS, "List", dbVersionsList);

		// Collapses top-level versions by name before rendering; as with ids, the output order
		// follows HashMap iteration.
		HashMap dbVersions = new HashMap();

		for (int i = 0; i < dbVersionsInfo.size(); i++) {
			DBVersionInfo dbVersionInfo = dbVersionsInfo.getDBVersion(i);
			dbVersions.put(dbVersionInfo.getName(), dbVersionInfo);
		}

		for (Iterator i = dbVersions.keySet().iterator(); i.hasNext();) {
			String dbVersionName = (String)i.next();
			dbVersionsList.add(createDBVersionBlock((DBVersionInfo)dbVersions.get(dbVersionName), driverFileMap));
		}

		BlockList dbsList = BlockFactory.getInstance().newBlockList();
		root.setOrCreateProperty(DATABASES, "List", dbsList);

		DBsInfoList dbsInfo = aDBPropertiesInfo.getDBs();
		// Created fresh on every call, so the clones that createDBBlock makes live only for the
		// duration of this call and are never written back into the DBPropertiesInfo.
		HashMap dbVersionLookup = new HashMap();

		for (int i =0; i < dbsInfo.size(); i++) {
			DBInfo dbInfo = dbsInfo.getDB(i);
			int dbConfiguration = dbInfo.getConfiguration();
			// For example, with aConfiguration 64, databases marked 1 or 64 are rendered and one
			// marked 2 is skipped.
			if (dbConfiguration == 1 || dbConfiguration == aConfiguration) {
				dbsList.add(createDBBlock(dbInfo, dbIDs, dbTypes, dbVersionLookup, driverFileMap));
			}
		}

		// Built last so that it holds driver files found in every connection block rendered above,
		// both for top-level versions and for each database's versions.
		BlockList driverFiles = BlockFactory.getInstance().newBlockList();
		root.setOrCreateProperty(DRIVERFILES, "List", driverFiles);
		for (Iterator i = driverFileMap.keySet().iterator(); i.hasNext();) {
			String currentDriver = (String)i.next();
			Block driverFileBlock = BlockFactory.getInstance().newBlock();
			driverFileBlock.setOrCreateProperty(DRIVER, "String", currentDriver);
			driverFileBlock.setOrCreateProperty(DRIVERFILE, "String", driverFileMap.get(currentDriver));
			driverFiles.add(driverFileBlock);
		}
		
		return root;
	}

	/**
	 * Renders one database. For each of its versions it works on a clone, which inherits the
	 * database's connections and sections wherever the version's own lists are empty, and then
	 * renders that clone. The id and type values are looked up by name in anIds and aTypes, so
	 * both names must be present.
	 */
	private static Block createDBBlock(DBInfo aDbInfo, HashMap anIds, HashMap aTypes, HashMap aDbInfoLookup, HashMap aDriverFiles)
	{

		Block dbBlock = BlockFactory.getInstance().newBlock();

		BlockList dbVersions = BlockFactory.getInstance().newBlockList();
		dbBlock.setOrCreateProperty(DBVERSIONS, "List", dbVersions);
		DBVersionsInfoList dbVersionsInfo = aDbInfo.getDBVersions();

		for (int i = 0; i < dbVersionsInfo.size(); i++) {
			DBVersionInfo dbVersionInfo = dbVersionsInfo.getDBVersion(i);
			// The key joins the database id name and the version name, e.g. "ORA" and "11" give
			// "ORA11". A version that repeats under the same id name reuses the existing clone,
			// whose lists are then usually already filled.
			String dbInfoName = aDbInfo.getIDName() + dbVersionInfo.getName();
			DBVersionInfo mergedDBVerInfo = null;
			if (!aDbInfoLookup.containsKey(dbInfoName)) {
				// Clone is used to create new DBVersionInfo object since this object
				// will be added with properties from its parent and the following
				// check needs to know whether the DBVersionInfo object's
				// own properties are empty.
				mergedDBVerInfo = (DBVersionInfo)dbVersionInfo.clone();
				aDbInfoLookup.put(dbInfoName, mergedDBVerInfo);
			} else {
				mergedDBVerInfo = (DBVersionInfo)aDbInfoLookup.get(dbInfoName);
			}

			// If the connection string related information is empty, then
			// use database's connection string related information instead.
			if (mergedDBVerInfo.getConnectionList().size() == 0
				&& mergedDBVerInfo.getDBParamSectionList().size() == 0) {

				// do alternates first: once the connections are inherited from
				// the database below, this check would no longer pass
				if (mergedDBVerInfo.getAltConnectionList().size() == 0) {
					AbstractConfigurationElement.FilteredList datasources = aDbInfo.getAltConnectionList();
					for (int k = 0; k < datasources.size(); k++) {
						mergedDBVerInfo.addAltConnection((AltConnectionInfo)datasources.get(k));
					}
				}

				if (mergedDBVerInfo.getAltDBParamSectionList().size() == 0) {
					AbstractConfigurationElement.FilteredList datasources = aDbInfo.getAltDBParamSectionList();
					for (int k = 0; k < datasources.size(); k++) {
						mergedDBVerInfo.addAltDBParamSection((AltDBParamSectionInfoList)datasources.get(k));
					}
				}
			}
			
			// Primary connections and sections are inherited separately. A version with its own
			// connections but no sections still takes the database's sections.
			if (mergedDBVerInfo.getConnectionList().size() == 0) {
				AbstractConfigurationElement.FilteredList datasources = aDbInfo.getConnectionList();
				for (int k = 0; k < datasources.size(); k++) {
					mergedDBVerInfo.addConnection((ConnectionInfo)datasources.get(k));
				}
			}
			if (mergedDBVerInfo.getDBParamSectionList().size() == 0) {
				AbstractConfigurationElement.FilteredList datasources = aDbInfo.getDBParamSectionList();
				for (int k = 0; k < datasources.size(); k++) {
					mergedDBVerInfo.addDBParamSection((DBParamSectionInfoList)datasources.get(k));
				}
			}
			
			// The rendered block comes from the merged clone, so inherited connections also
			// register their driver files in aDriverFiles.
			dbVersions.add(createDBVersionBlock(mergedDBVerInfo, aDriverFiles));
			
		}

		dbBlock.setOrCreateProperty("n", "String", aDbInfo.getName());
		// Both lookups assume the names exist in the maps built by createDBPropertiesBlock; a
		// missing entry would leave nothing to call getValue on.
		dbBlock.setOrCreateProperty("id", "Integer", ((DBIDInfo)anIds.get(aDbInfo.getIDName())).getValue());
		dbBlock.setOrCreateProperty(ATT_CONNECTIONTYPE, "Integer", aDbInfo.getConnType());
		dbBlock.setOrCreateProperty(ATT_CATAGORYTYPE, "Integer", aDbInfo.getCateType());
		dbBlock.setOrCreateProperty(ATT_STDLOGIN, "Integer", aDbInfo.getStdLogin());
		dbBlock.setOrCreateProperty(ATT_CONFIGURATION, "Integer", aDbInfo.getConfiguration());
		dbBlock.setOrCreateProperty(IDS, "Integer", aDbInfo.getDescId());
		dbBlock.setOrCreateProperty(DBTYPE, "Integer", ((DBTypeInfo)aTypes.get(aDbInfo.getDBType())).getValue());
		dbBlock.setOrCreateProperty("disp", "Integer",	((DBTypeInfo)aTypes.get(aDbInfo.getDBType())).getDisplay());

		// The alt flag reflects only the database's own alternate sections, not anything inherited
		// into or merged into its versions.
		boolean dbAltInfo = aDbInfo.getAltDBParamSectionList().size() > 0;
		dbBlock.setOrCreateProperty("alt", "Boolean", dbAltInfo);

		return dbBlock;
	}

	/**
	 * Writes a version's scalar settings, then up to four lists: connections, sections, alternate
	 * connections and alternate sections. A list property is added whenever the source list is
	 * non-null, so an empty source still yields an empty list in the output.
	 */
	private static Block createDBVersionBlock(DBVersionInfo aDbVersionInfo, HashMap aDriverFiles)
	{

		Block dbVersionBlock = BlockFactory.getInstance().newBlock();
		dbVersionBlock.setOrCreateProperty("n", "String", aDbVersionInfo.getName());
		dbVersionBlock.setOrCreateProperty("v", "Integer", aDbVersionInfo.getValue());
		dbVersionBlock.setOrCreateProperty(DSNLESS, "Boolean", aDbVersionInfo.getDsnLess());
		dbVersionBlock.setOrCreateProperty(ATT_UNIXENCODING, "Integer", aDbVersionInfo.getUnixEncoding());
		dbVersionBlock.setOrCreateProperty(ATT_PARAMETERIZEDQUERIES, "Integer", aDbVersionInfo.getParameterizedQueries());
		dbVersionBlock.setOrCreateProperty(ATT_LIVECONNECTWITHCACHE, "Integer", aDbVersionInfo.getLiveConnectWithCacheAttr());
		dbVersionBlock.setOrCreateProperty(ATT_DEFAULTDBVERSION, "Boolean", aDbVersionInfo.getDefaultdbversion());

		AbstractConfigurationElement.FilteredList datasources = aDbVersionInfo.getConnectionList();
		if (datasources != null) {
			BlockList aBlockList = BlockFactory.getInstance().newBlockList();
			dbVersionBlock.setOrCreateProperty(CONNECTIONS, "List", aBlockList);
			for (int i = 0; i < datasources.size(); i ++) {
				ConnectionInfo connectionInfo = (ConnectionInfo)datasources.get(i);
				aBlockList.add(createConnectionBlock(connectionInfo, aDriverFiles));
			}
		}
		datasources = aDbVersionInfo.getDBParamSectionList();
		if (datasources != null) {
			BlockList aBlockList = BlockFactory.getInstance().newBlockList();
			dbVersionBlock.setOrCreateProperty(DATABASEPARAMSECTION, "List", aBlockList);
			for (int i = 0; i < datasources.size(); i ++) {
				DBParamSectionInfoList dbParamSectionInfo = (DBParamSectionInfoList)datasources.get(i);
				aBlockList.add(createSectionBlock(dbParamSectionInfo));
			}
		}
		datasources = aDbVersionInfo.getAltConnectionList();
		if (datasources != null) {
			BlockList aBlockList = BlockFactory.getInstance().newBlockList();
			dbVersionBlock.setOrCreateProperty(ALTERNATE_CONNECTIONS, "List", aBlockList);
			for (int i = 0; i < datasources.size(); i ++) {
				AltConnectionInfo connectionInfo = (AltConnectionInfo)datasources.get(i);
				// Alternate connections go through the same renderer as primary ones, so their
				// driver files are collected into the same map.
				aBlockList.add(createConnectionBlock(connectionInfo, aDriverFiles));
			}
		}
		datasources = aDbVersionInfo.getAltDBParamSectionList();
		if (datasources != null) {
			BlockList aBlockList = BlockFactory.getInstance().newBlockList();
			dbVersionBlock.setOrCreateProperty(ALTERNATE_DATABASEPARAMSECTION, "List", aBlockList);
			for (int i = 0; i < datasources.size(); i ++) {
				AltDBParamSectionInfoList dbParamSectionInfo = (AltDBParamSectionInfoList)datasources.get(i);
				aBlockList.add(createSectionBlock(dbParamSectionInfo));
			}
		}
		return dbVersionBlock;
	}

	/**
	 * Renders one parameter section with its name, id, default-section flag and auth mode, plus a
	 * DBP list holding one block per parameter. Alternate sections are rendered the same way.
	 */
	private static Block createSectionBlock(DBParamSectionInfoList aDBParamSectionInfo)
	{

		Block aBlock = BlockFactory.getInstance().newBlock();
		aBlock.setOrCreateProperty("n", "String", aDBParamSectionInfo.getName());
		aBlock.setOrCreateProperty(IDS, "String", aDBParamSectionInfo.getDescId());
		aBlock.setOrCreateProperty(DEFSECTION, "Boolean", aDBParamSectionInfo.getDefSection());
		aBlock.setOrCreateProperty(AUTHMODE, "String", aDBParamSectionInfo.getAuthMode());
		BlockList aBlockList = BlockFactory.getInstance().newBlockList();
		aBlock.setOrCreateProperty(DATABASEPARAM, "List", aBlockList);
		for (int i = 0; i < aDBParamSectionInfo.size(); i ++) {
			DBParamInfoList dbParamInfo = aDBParamSectionInfo.getDBParam(i);
			aBlockList.add(createParamBlock(dbParamInfo));
		}
		return aBlock;
	}

	/**
	 * Renders one connection and records its driver file. The section id and file are compared
	 * against the empty string, so both must be non-null.
	 */
	private static Block createConnectionBlock(ConnectionInfo aConnectionInfo, HashMap aDriverFiles)
	{
		Block connectionInfoBlock = BlockFactory.getInstance().newBlock();
		String driver = aConnectionInfo.getDriver();
		String file = aConnectionInfo.getDriverFile();
		String sectionID = aConnectionInfo.getSectionID();

		connectionInfoBlock.setOrCreateProperty(CONNECTIONSTRING, "String", aConnectionInfo.getConnStr());
		connectionInfoBlock.setOrCreateProperty(DRIVER, "String", driver);
		connectionInfoBlock.setOrCreateProperty(DRIVERFILE, "String", file);
		// The sid property is omitted when the section id is empty rather than written as an empty
		// string.
		if (!sectionID.equals("")) {
			connectionInfoBlock.setOrCreateProperty(SECTION_ID, "String", sectionID);
		}
		// Only non-empty file names are recorded, so a driver that has no file never shows up in
		// the driverFiles list.
		if (!file.equals(""))
			aDriverFiles.put(driver,file);
		return connectionInfoBlock;
	}

	/**
	 * Copies every attribute of a parameter into a block, adds defaultValue only when needed, and
	 * adds an options list with one block per allowed value.
	 */
	private static Block createParamBlock(DBParamInfoList aDBParamInfo)
	{
		Block paramBlock = BlockFactory.getInstance().newBlock();
		paramBlock.setOrCreateProperty("n", "String", aDBParamInfo.getName());
		paramBlock.setOrCreateProperty("tp", "String", aDBParamInfo.getType());
		paramBlock.setOrCreateProperty("stp", "String", aDBParamInfo.getSubType());
		paramBlock.setOrCreateProperty(FIELD, "String", aDBParamInfo.getField());
		paramBlock.setOrCreateProperty(ISGROUP, "Integer", aDBParamInfo.getIsGroup());
		paramBlock.setOrCreateProperty(GROUP, "String", aDBParamInfo.getGroup());
		paramBlock.setOrCreateProperty(GROUPID, "String", aDBParamInfo.getGroupID());
		paramBlock.setOrCreateProperty(DISPLAY, "String", aDBParamInfo.getDisplay());
		paramBlock.setOrCreateProperty(IDS, "String", aDBParamInfo.getDescId());
		paramBlock.setOrCreateProperty(REQUIRED, "Boolean", aDBParamInfo.required());
		paramBlock.setOrCreateProperty(PROPSET, "String", aDBParamInfo.getPropertySet());
		paramBlock.setOrCreateProperty(PROP, "String", aDBParamInfo.getProperty());
		paramBlock.setOrCreateProperty(PROPFORMAT, "String", aDBParamInfo.getPropertyFormat());
		paramBlock.setOrCreateProperty(PROPFIELD, "String", aDBParamInfo.getPropField());
		paramBlock.setOrCreateProperty(DRIVERMODE, "Integer", aDBParamInfo.getDriverMode());
		paramBlock.setOrCreateProperty(ATT_SCOPE, "Integer", aDBParamInfo.getScope());
		paramBlock.setOrCreateProperty(ATT_HELP, "String", aDBParamInfo.getHelp());
		paramBlock.setOrCreateProperty(ATT_SELECTOROPTION, "Integer", aDBParamInfo.getSelectorOption());
		
		String defaultValue = aDBParamInfo.getDefaultValue();
		// The default value is compared against "" rather than checked with equals on the value
		// itself, so any value other than the empty string is written, including null.
		if (!"".equals(defaultValue)) {
			paramBlock.setOrCreateProperty(DEFVALUE, "String", defaultValue);
		}
			
		BlockList aBlockList = BlockFactory.getInstance().newBlockList();
		paramBlock.setOrCreateProperty(OPTIONS, "List", aBlockList);
		// The options list is always attached, even when the parameter has no values, so the
		// output always has an options property.
		for (int i = 0; i < aDBParamInfo.size(); i++) {
			DBParamValInfo dbParamVal = aDBParamInfo.getDBParamVal(i);
			aBlockList.add(createParamValBlock(dbParamVal));
		}
		return paramBlock;
	}

	/**
	 * Renders one allowed value of a parameter as its name, value and description id.
	 */
	private static Block createParamValBlock(DBParamValInfo aDBParamValInfo)
	{
		Block paramValBlock = BlockFactory.getInstance().newBlock();
		paramValBlock.setOrCreateProperty("n", "String", aDBParamValInfo.getName());
		paramValBlock.setOrCreateProperty("v", "String", aDBParamValInfo.getValue());
		paramValBlock.setOrCreateProperty(IDS, "Integer", aDBParamValInfo.getDescId());

		return paramValBlock;
	}

}
