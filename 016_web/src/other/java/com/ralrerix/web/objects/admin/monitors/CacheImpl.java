/*
 * Holds one monitored cache entry, filled by readCacheAttributes from a parsed XML element's
 * attributes (reached through handleCacheInfo) and read back through the Cache getters. Plain
 * values are copied straight from attributes, and the names of the ID, source and locale
 * attributes are picked from CacheTagMapper arrays by cacheType. Security filters, the user,
 * database logins, connections and roles are resolved into objects through the factory's object
 * source, and each login or connection is also recorded in a couple with its role. Most getters
 * log their value at FINE, and collection getters hand out unmodifiable views.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.WebDBConnection;
import com.ralrerix.web.objects.WebDBLogin;
import com.ralrerix.web.objects.WebDBRole;
import com.ralrerix.web.objects.WebObjectCouple;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.users.WebMDSecurityFilter;
import com.ralrerix.web.objects.admin.users.WebUser;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * @exclude
 */

class CacheImpl implements Cache {
	
	/**
	 * Source class name recorded with every log record written by this class.
	 */
	private static final String CLASSNAME = CacheImpl.class.getName();

	
	private String   cacheSourceId;
	
	private String   cacheSourceName;
	
	private String   projectName;
	
	private String   creator;
	
	private int      status;        
	
	private int      size;
	
	private int      hitCount;
		
	private int		 historicHitCount;
	
	private int      type;
	
	private String   ID;
	
	private Date     creationTime;
	
	private Date     expirationTime;
	
	private Date     lastUpdateTime;
	
	private Date     lastHitTime;
	
	private String   projectDSSID;
	
	
	/**
	 * Keyed by object ID, so duplicate IDs in the attribute list resolve to one object; cleared on
	 * each readCacheAttributes call.
	 */
	private Map<String, WebMDSecurityFilter> securityFilters = new HashMap<String, WebMDSecurityFilter>();
	
	private WebUser user;
	
	private Map<String, WebDBLogin> dbLogins = new HashMap<String, WebDBLogin>();
	
	private Map<String, WebDBConnection> dbConnections = new HashMap<String, WebDBConnection>();
	
	/**
	 * Roles shared by login and connection couples; a lookup reuses the entry already stored for
	 * the same role ID.
	 */
	private Map <String, WebDBRole>        dbRoles     = new HashMap<String, WebDBRole>();        
	
	/**
	 * Each couple pairs a role from dbRoles with a connection from dbConnections.
	 */
	private Set<WebObjectCouple<WebDBRole, WebDBConnection>> connectionCouples = 
			new HashSet<WebObjectCouple<WebDBRole, WebDBConnection>>(); 
	
	private Set<WebObjectCouple<WebDBRole, WebDBLogin>> loginCouples = 
			new HashSet<WebObjectCouple<WebDBRole, WebDBLogin>>(); 
	
	private Locale locale;
	
	private String promptAnswers;
		
	
	/**
	 * Detail flags; only the mask 4 is read, by hasDetails.
	 */
	protected int level;    
	
	/**
	 * Source of every object lookup made while reading attributes.
	 */
	WebObjectsFactory factory;
	
	/**
	 * One-based selector into the CacheTagMapper attribute-name arrays, so the value 1 picks
	 * element 0.
	 */
	int cacheType = 1;
	
	/**
	 * promptAnswers starts as an empty string so getPromptAnswers has a value before any
	 * attributes are read; readCacheAttributes later replaces it.
	 */
	CacheImpl(String projectDSSID,
			  WebObjectsFactory factory,
			  int level) {
				
		this.projectDSSID = projectDSSID;
		
		this.factory = factory;
		
		promptAnswers = "";
		
		this.level = level;
	}

	
	/**
	 * Each getter builds its log record only when FINE is loggable, so with logging off the cost
	 * is a single level check.
	 */
	public String getCacheSourceID() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getCacheSourceID", "Property value", cacheSourceId);
        }
		return cacheSourceId;
	}

	
	public String getCacheSourceName() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getCacheSourceName", "Property value", cacheSourceName);
        }
		return cacheSourceName;
	}

	
	public String getProjectName() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getProjectName", "Property value", projectName);
        }
		return projectName;
	}

	
	public String getCreator() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getCreator", "Property value", creator);
        }
		return creator;
	}

	
	public int getStatus() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getStatus", "Property value", String.valueOf(status));
        }
		return status;
	}

	
	public Date getLastUpdateTime() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getLastUpdateTime", "Property value", lastUpdateTime);
        }
		return lastUpdateTime;
	}

	
	public int size() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(size));
        }
		return size;
	}

	
	public Date getLastHitTime() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getLastHitTime", "Property value", lastHitTime);
        }
		return lastHitTime;
	}

	
	public int getHitCount() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getHitCount", "Property value", String.valueOf(hitCount));
        }
		return hitCount;
	}
	
	
	public int getHistoricHitCount() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getHiistoricHitCount", "Property value", String.valueOf(historicHitCount));
        }
		return historicHitCount;
	}


	
	public Date getExpirationTime() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getExpirationTime", "Property value", expirationTime);
        }
		return expirationTime;
	}

	
	public int getType() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getType", "Property value", String.valueOf(type));
        }
		return type;
	}

	
	public Date getCreationTime() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getCreationTime", "Property value", creationTime);
        }
		return creationTime;
	}

	
	public String getID() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getID", "Property value", ID);
        }
		return ID;
	}

	
	
	
	/**
	 * For example, level 5 (binary 101) has the 4 bit set and gives true, while level 3 (binary
	 * 011) gives false.
	 */
	public boolean hasDetails() {
		// bit 4 of the level marks that details were requested
		boolean hasDetails = ((level & 4) != 0);
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "hasDetails", "Property value", hasDetails);
        }
		return hasDetails;
	}

	
	/**
	 * Returns a read-only view backed by the internal map, so it reflects any later
	 * readCacheAttributes call while callers cannot change it.
	 */
	public Map<String, WebDBConnection> getDBConnections() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDBConnections", "Property value", dbConnections);
        }
		return Collections.unmodifiableMap(this.dbConnections);
	}

	
	public Map<String, WebDBLogin> getDBLogins() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDBLogins", "Property value", dbLogins);
        }
		return Collections.unmodifiableMap(this.dbLogins);
	}
	
	
	public Map<String, WebDBRole> getDBRoles() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getDBRoles", "Property value", dbRoles);
        }
		return Collections.unmodifiableMap(this.dbRoles);
	}

	
	public Locale getLocale() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getLocale", "Property value", String.valueOf(locale));
        }
		return locale;
	}

	
	public Map<String, WebMDSecurityFilter> getSecurityFilters() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getSecurityFilters", "Property value", securityFilters);
        }
		return Collections.unmodifiableMap(this.securityFilters);
	}

	
	public WebUser getUser() {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getUser", "Property value", user);
        }
		return user;
	}

	
	/**
	 * This getter and getProjectDSSID return their field without logging.
	 */
	public String getPromptAnswers() {
		return promptAnswers;
	}

	
	public String getProjectDSSID() {
		return projectDSSID;
	}
	
    
    /**
     * SAX callback entry; the SAXSupport argument is not used and all the work is done by
     * readCacheAttributes.
     */
    void handleCacheInfo(SAXSupport sx, AttributesXt atx)  throws SAXException, WebObjectsException {
        readCacheAttributes(atx);
    }
    
    void readCacheAttributes(AttributesXt atx) 
            throws SAXSupportException, WebObjectsException {
        // Hit counts and type default to 0 when their attribute is absent; status and size are
        // read without a default.
        this.hitCount = atx.getIntValue("hct", 0);
        
        this.historicHitCount = atx.getIntValue("hhct", 0);
        
        // The attribute names for ID, source ID, source name and data locale depend on cacheType,
        // indexed from zero.
        this.ID = atx.getStrValue(CacheTagMapper.attId[this.cacheType - 1]);

        this.projectName = atx.getStrValue("pn");
        
        this.creator = atx.getStrValue("un");
        
        this.status = atx.getIntValue("status");

        this.type = atx.getIntValue("tp", 0);

        this.size = atx.getIntValue("sz");

        this.cacheSourceId = atx.getStrValue(CacheTagMapper.attDSSID[this.cacheType - 1]);

        this.cacheSourceName = atx.getStrValue(CacheTagMapper.attReportName[this.cacheType - 1]);

        // A missing locale attribute yields the default -1 and leaves locale null; any other value
        // is converted as an LCID.
        int lcid = atx.getIntValue(CacheTagMapper.attDataLocale[this.cacheType - 1], -1);
        if(lcid == -1) {
        	this.locale = null;
        } else {
        	this.locale = LocaleInfo.convertLCIDToJavaLocale(lcid);
        }
        
        // Comma-separated filter IDs. The map is cleared first so a re-read replaces the previous
        // set, and an ID whose lookup fails is skipped rather than failing the read.
        String attS = atx.getValue("usrsecflts");
        securityFilters.clear();
        if (StringUtils.isNotEmpty(attS)) {
        	String[] secFilterIds = attS.split(",");
        	for (String secFilterId : secFilterIds) {
        		addObjectToMapIfNotDuplicate(secFilterId, securityFilters, 
        				58);
        	}
        }
        
        String userID = atx.getValue("user_id");
        
        // An empty or absent user ID gives a null user; otherwise the user is looked up directly,
        // without the null-on-failure handling used for the other objects.
        if (StringUtils.isEmpty(userID)){
        	this.user = null;
        } else {
        	this.user = (WebUser) this.factory.getObjectSource().getObject(userID, 
        			34, 
        			8704);
        }
      
        
        // Login and connection lists share one format and are parsed into role couples by
        // parseIDsAndAddObjects.
        String dbLoginCacheString = atx.getValue("dbloginid");
        
        parseIDsAndAddObjects(dbLoginCacheString, this.dbLogins, 
				30, this.loginCouples);
        
        String dbConnectionCacheString = atx.getValue("dbcid");
        
        parseIDsAndAddObjects(dbConnectionCacheString, this.dbConnections, 
				31, this.connectionCouples);
        
        
        this.promptAnswers = atx.getValue("pa");
        
        // The four timestamps are parsed in order inside one try. If, say, the last hit time fails
        // to parse, creation and expiration times already hold new values while last hit and last
        // update keep their previous ones.
        try {
            this.creationTime   = MonitorUtils.parseDateTime(atx.getStrValue("ct", null));
            this.expirationTime = MonitorUtils.parseDateTime(atx.getStrValue("etm", null));
            this.lastHitTime    = MonitorUtils.parseDateTime(atx.getStrValue("htm", null));
            this.lastUpdateTime = MonitorUtils.parseDateTime(atx.getStrValue("utm", null));
        } 
        catch (ParseException e) {
        	// The parse failure is wrapped so it surfaces through the declared SAX exception type,
        	// and it is logged at SEVERE before being thrown.
        	SAXSupportException exp = new SAXSupportException(e);
        	Log.logger.logp(Level.SEVERE, CLASSNAME, "readCacheAttributes", "EXCEPTION", exp);
            throw exp;
        }
    }

    // the IDs come as "(roleID,objectID)" couples
    private <T extends WebObjectInfo> void parseIDsAndAddObjects(String idsString, Map<String, T> infos, 
    int objType, Set<WebObjectCouple<WebDBRole, T>> objectCouples) {
    	// Clears the target map so that it holds only the objects named in this string.
    	infos.clear();
    	if (StringUtils.isNotEmpty(idsString)) {
    		// Splitting on ')' leaves one piece per couple; for (r1,c1)(r2,c2) the pieces are
    		// (r1,c1 and (r2,c2, with trailing empty strings dropped by String.split.
    		String[] couples = idsString.split("\\)");
    		for (String couple : couples) {
    			WebDBRoleCoupleImpl<T> webCouple = getCouple(couple, ",",	infos, objType);
    			// Couples whose role or object cannot be loaded come back null and are left out.
    			if (webCouple != null) {
    				objectCouples.add(webCouple);
    			}
    		}
    	}
    }
	@Override
	public Set<WebObjectCouple<WebDBRole, WebDBConnection>> getConnectionCouples() {
		 // Read-only view backed by the internal set.
		 return Collections.unmodifiableSet(this.connectionCouples);
	}

	@Override
	public Set<WebObjectCouple<WebDBRole, WebDBLogin>> getLoginCouples() {
		  return Collections.unmodifiableSet(this.loginCouples);
	}
	
    /**
     * Returns the object already mapped under id, or looks it up and stores it. The cast to T is
     * unchecked, so objectType must match the map's element type.
     */
    @SuppressWarnings("unchecked")
	private <T extends WebObjectInfo> T addObjectToMapIfNotDuplicate(String id, Map<String, T> objMap,
			int objectType) {
		T dObj;
		if (!objMap.containsKey(id)) {
			try {
				dObj = (T) factory.getObjectSource().getObject(id, objectType);
			} catch (WebObjectsException e) {
				// A failed lookup stores nothing and returns null, so the same ID is looked up
				// again on a later call.
				return null;
			}
			objMap.put(id, dObj);
		} else {
			dObj = objMap.get(id);
		}

		return dObj;
	}

    /**
     * Resolves one piece such as (r1,c1. The text before the comma, minus its leading '(', is the
     * role ID, and the text after it is the object ID.
     */
    private <T extends WebObjectInfo> WebDBRoleCoupleImpl<T> getCouple(String couple, String delimiterRegex,
			Map<String, T> objMap, int objectType) {
		String[] ids = couple.split(delimiterRegex);
		
		// substring(1) drops the '(' left over from the split in parseIDsAndAddObjects.
		WebDBRole dbRole = addObjectToMapIfNotDuplicate(ids[0].substring(1), this.dbRoles,
				29);
		
		// if the object does not exist in the db anymore (for instance, it was deleted from the project)
		// return null, caller should treat it as if the object doesn't exist
		if (dbRole == null) {
			return null;
		}
		
		// Reached only with a resolved role, which stays in dbRoles even if this object lookup
		// fails.
		T obj = addObjectToMapIfNotDuplicate(ids[1].substring(0, ids[1].length()),
				objMap, objectType);
		if (obj == null) {
			return null;
		}
		
		// Pairs the resolved role and object for the caller's couple set.
		return new WebDBRoleCoupleImpl<T>(dbRole, obj);
	}
	
   
	
    
}
