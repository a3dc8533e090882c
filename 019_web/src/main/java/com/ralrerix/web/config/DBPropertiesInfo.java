/*
 * Root "dbProperties" element that gathers five child lists: preferences, database ids, database
 * types, versions and database definitions. Each getter fetches its child by the name registered
 * in the constructor and casts it to the registered type. It names no key attribute.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class DBPropertiesInfo extends AbstractConfigurationElement 
{
    public static final String NODE_DBPROPERTIES    = "dbProperties";
    
    public DBPropertiesInfo() 
    {
        setNodeName(NODE_DBPROPERTIES); 
        
        //subElements
        registerElement("dbPreferences", DBPreferencesInfoList.class);
        registerElement("dbIDs", DBIDsInfoList.class);
        registerElement("dbTypes", DBTypesInfoList.class);
        registerElement("dbVersions", DBVersionsInfoList.class );
        registerElement("dbs", DBsInfoList.class);        
    }
    
	@Override
	protected String getKeyAttribute() { return null; }

	public DBPreferencesInfoList getDBPreferences() { return (DBPreferencesInfoList)getElement("dbPreferences"); }
	
	public DBIDsInfoList getDBIDs() { return (DBIDsInfoList)getElement("dbIDs"); }
	
	public DBTypesInfoList getDBTypes() { return (DBTypesInfoList)getElement("dbTypes"); }

	public DBVersionsInfoList getDBVersions() { return (DBVersionsInfoList)getElement("dbVersions"); }
	
	/**
	 * Only the versions child can be replaced; setElement stores the given list under the same
	 * "dbVersions" name that the getter reads.
	 */
	public void setDBVersions(DBVersionsInfoList dbVersions) {setElement("dbVersions", dbVersions); }
	
	public DBsInfoList getDBs() { return (DBsInfoList)getElement("dbs");}
}
