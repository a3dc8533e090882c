/*
 * Models a "db" definition keyed by its name n. Besides its scalar attributes (id name,
 * description id, database type, connection type, configuration and standard-login values), it
 * holds four repeatable child lists: connections, alternate connections, parameter sections and
 * alternate parameter sections. These are read back as FilteredList by their registered names, and
 * there is also one versions child. The add methods store a child under its own key or, when it
 * has none, under a key from getNextKey.
 */
package com.ralrerix.web.config;

import com.ralrerix.utils.config.AbstractConfigurationElement;

public class DBInfo extends AbstractConfigurationElement {
    public static final String NODE_DB               = "db";
    protected static final String ATT_NAME             = "n";
    protected static final String ATT_IDNAME           = "dbID";
    protected static final String ATT_DESCID           = "ids";
    protected static final String ATT_DBTYPE           = "dbType";
    protected static final String ATT_CONNECTIONTYPE = "connType";
    protected static final String ATT_CONFIGURATION = "configuration";    
    protected static final String ATT_STDLOGIN = "stdLogin";

    public DBInfo() {
        // The four registerElementList calls set up repeatable children whose names the get...List
        // methods pass to getList, while dbVersions is registered as a single element.
        setNodeName(NODE_DB);
        //subElements
        registerElementList("connection",      ConnectionInfo.class          );
        registerElementList("altConnection",   AltConnectionInfo.class          );
        registerElementList("dbParamSection",  DBParamSectionInfoList.class     );
        registerElementList("altDBParamSection",  AltDBParamSectionInfoList.class     );
        registerElement    ("dbVersions",      DBVersionsInfoList.class    );
    }
    
    public FilteredList getConnectionList()   { return getList("connection");     }
    public void           addConnection(ConnectionInfo dbp) {
        // A null argument is ignored; a connection with a null key is stored under a key from
        // getNextKey(), and one that already has a key is stored under that same key.
        if (dbp == null) return;
        setElement(dbp.getKey()==null ? getNextKey() : dbp.getKey(),dbp);
    }  
    
    public FilteredList getAltConnectionList()   { return getList("altConnection");     }
    public void           addAltConnection(AltConnectionInfo dbp) {
        if (dbp == null) return;
        // Follows the same keying rule as addConnection: an existing key is reused, otherwise
        // getNextKey supplies one.
        setElement(dbp.getKey()==null ? getNextKey() : dbp.getKey(),dbp);
    }      
    
    public FilteredList getDBParamSectionList() { return getList("dbParamSection"); }
    public void           addDBParamSection(DBParamSectionInfoList t) {
        if (t == null) return;
        // Parameter sections use the same null check and keying as connections.
        setElement(t.getKey()==null ? getNextKey() : t.getKey(),t);
    }
      
    public FilteredList getAltDBParamSectionList() { return getList("altDBParamSection"); }
    public void           addAltDBParamSection(AltDBParamSectionInfoList t) {
        if (t == null) return;
        setElement(t.getKey()==null ? getNextKey() : t.getKey(),t);
    }      
    
    public DBVersionsInfoList getDBVersions()  { return (DBVersionsInfoList)getElement("dbVersions"); }

    @Override
	protected String getKeyAttribute() { return ATT_NAME; }

    public String getName() {
        String name = getStrAttribute(ATT_NAME);
        return name == null ? "" : name;
    }
    public void setName(String name)  { setStrAttribute(ATT_NAME,name); }

    /**
     * The id name is stored in the dbID attribute and returned as is, so it can be null when
     * absent, unlike getName.
     */
    public String getIDName() { return getStrAttribute(ATT_IDNAME); }
    public void setIDName(String idName) { setStrAttribute(ATT_IDNAME,idName); }
    
    public int     getDescId() { return getIntAttribute(  ATT_DESCID  );  }
    public void    setDescId(int id) {  setIntAttribute(  ATT_DESCID,id ); }

    public String  getDBType() {
        // The database type is returned without an empty-string fallback, so null means dbType is
        // missing.
        String dbType = getStrAttribute(ATT_DBTYPE);
        return dbType;
    }
    public void    setDBType(String dbType) { setStrAttribute(ATT_DBTYPE, dbType); }
        
    /**
     * Connection type, configuration and standard login each use the two-argument getIntAttribute
     * with 1 as the fallback.
     */
    public int  getConnType() { return getIntAttribute( ATT_CONNECTIONTYPE  , 1);  }
    public void    setConnType(int connType) { setIntAttribute( ATT_CONNECTIONTYPE  , connType);  }     

    public int  getConfiguration() { return getIntAttribute( ATT_CONFIGURATION  , 1);  }
    public void    setConfiguration(int cfg) { setIntAttribute( ATT_CONFIGURATION  , cfg);  }
    
    public int  getStdLogin() { return getIntAttribute( ATT_STDLOGIN  , 1);  }
    public void    setStdLogin(int n) { setIntAttribute( ATT_STDLOGIN  , n);  }
}
