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
 * This class represents the cache monitoring information.
 * 
 */
class CacheImpl implements Cache
{
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.CacheImpl";

	// Basic info:
	private Date creationTime;
	private Date expirationTime;
	private int hitCount;
	private int historicHitCount;
	private String creator;
	private String ID;
	private Date lastHitTime;
	private Date lastUpdateTime;
	private String projectName;
	private String cacheSourceId;
	private String cacheSourceName;
	private int status;
	private int type;
	private int size;

	// More info when details are needed:
	private String projectDSSID;
	/**
	 * Keyed by security filter ID, so an ID repeated in the attribute list is loaded and stored
	 * once.
	 */
	private Map<String, WebMDSecurityFilter> securityFilters = new HashMap<String, WebMDSecurityFilter>();
	private WebUser user;
	private Map<String, WebDBLogin> dbLogins = new HashMap<String, WebDBLogin>();
	private Map<String, WebDBConnection> dbConnections = new HashMap<String, WebDBConnection>();
	private Map<String, WebDBRole> dbRoles = new HashMap<String, WebDBRole>();
	/**
	 * Couples go in sets and are never cleared when attributes are reread, unlike the maps, so a
	 * second read keeps the earlier couples alongside the new ones.
	 */
	private Set<WebObjectCouple<WebDBRole, WebDBConnection>> connectionCouples = new HashSet<WebObjectCouple<WebDBRole, WebDBConnection>>();
	private Set<WebObjectCouple<WebDBRole, WebDBLogin>> loginCouples = new HashSet<WebObjectCouple<WebDBRole, WebDBLogin>>();
	private Locale locale;
	private String promptAnswers;

	protected int level;

	WebObjectsFactory factory;

	/**
	 * One-based index into the CacheTagMapper arrays; every lookup subtracts 1, so 0 or a value
	 * past the array length throws ArrayIndexOutOfBoundsException.
	 */
	int cacheType = 1;

	/**
	 * Constructor.
	 * 
	 * @param projectDSSID The project DSSID of the project the cache belongs to
	 * @param factory The WebObjectsFactory
	 * @param level The info level of the cache
	 */
	CacheImpl(String projectDSSID, WebObjectsFactory factory, int level)
	{
		this.projectDSSID = projectDSSID;
		this.factory = factory;
		// Starts non-null so getPromptAnswers returns "" before any attributes are read;
		// readCacheAttributes later replaces it with whatever "pa" holds.
		promptAnswers = "";
		this.level = level;
	}

	/**
	 * Every getter logs the value at FINE and returns the field unchanged; fields stay at their
	 * Java defaults until readCacheAttributes runs.
	 */
	@Override
	public String getCacheSourceID()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getCacheSourceID", "Property value", cacheSourceId);
		}

		return cacheSourceId;
	}

	@Override
	public String getCacheSourceName()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getCacheSourceName", "Property value", cacheSourceName);
		}

		return cacheSourceName;
	}

	@Override
	public String getProjectName()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getProjectName", "Property value", projectName);
		}

		return projectName;
	}

	@Override
	public int getStatus()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getStatus", "Property value", String.valueOf(status));
		}

		return status;
	}

	@Override
	public Date getLastUpdateTime()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getLastUpdateTime", "Property value", lastUpdateTime);
		}

		return lastUpdateTime;
	}

	@Override
	public int size()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(size));
		}

		return size;
	}

	@Override
	public Date getLastHitTime()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getLastHitTime", "Property value", lastHitTime);
		}

		return lastHitTime;
	}

	@Override
	public int getHitCount()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getHitCount", "Property value", String.valueOf(hitCount));
		}

		return hitCount;
	}

	@Override
	public int getHistoricHitCount()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getHistoricHitCount", "Property value", String.valueOf(historicHitCount));
		}

		return historicHitCount;
	}

	@Override
	public String getCreator()
	{
		return creator;
	}

	@Override
	public Date getExpirationTime()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getExpirationTime", "Property value", expirationTime);
		}

		return expirationTime;
	}

	@Override
	public int getType()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getType", "Property value", String.valueOf(type));
		}

		return type;
	}

	@Override
	public Date getCreationTime()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getCreationTime", "Property value", creationTime);
		}

		return creationTime;
	}

	@Override
	public String getID()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getID", "Property value", ID);
		}

		return ID;
	}

	/**
	 * Check if the DBLogins, DBConnections, DBRoles, locale and user information are available.
	 * 
	 * @return Return true if the information is available, and false if it's not
	 */
	@Override
	public boolean hasDetails()
	{
		// bit 4 of the level marks the detailed info
		boolean result = ((level & 4) != 0);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "hasDetails", "Property value", Boolean.valueOf(result));

		return result;
	}

	@Override
	public Map<String, WebDBConnection> getDBConnections()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getDBConnections", "Property value", dbConnections);
		}

		// Callers get a read-only view of the live map, so a later readCacheAttributes changes
		// what they see.
		return Collections.unmodifiableMap(dbConnections);
	}

	@Override
	public Map<String, WebDBLogin> getDBLogins()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getDBLogins", "Property value", dbLogins);
		}

		return Collections.unmodifiableMap(dbLogins);
	}

	@Override
	public Map<String, WebDBRole> getDBRoles()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getDBRoles", "Property value", dbRoles);
		}

		return Collections.unmodifiableMap(dbRoles);
	}

	@Override
	public Locale getLocale()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getLocale", "Property value", String.valueOf(locale));
		}

		return locale;
	}

	@Override
	public Map<String, WebMDSecurityFilter> getSecurityFilters()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getSecurityFilters", "Property value", securityFilters);
		}

		return Collections.unmodifiableMap(securityFilters);
	}

	@Override
	public WebUser getUser()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getUser", "Property value", user);
		}

		return user;
	}

	/**
	 * Returns prompt answers.
	 * 
	 * @return Prompt answers for the cache.
	 * 
	 */
	public String getPromptAnswers()
	{
		return promptAnswers;
	}

	/**
	 * Returns the project DSSID of the project the cache belongs to.
	 * 
	 * @return The project DSSID
	 */
	public String getProjectDSSID()
	{
		return projectDSSID;
	}

	/**
	 * The collector is not used; only the attributes of the current element are read.
	 */
	void handleCacheInfo(SAXSupport collector, AttributesXt attr) throws SAXException, WebObjectsException
	{
		readCacheAttributes(attr);
	}

	/**
	 * Reads all the cache attributes.
	 * 
	 */
	void readCacheAttributes(AttributesXt attr) throws SAXSupportException,
			WebObjectsException
	{
		hitCount = attr.getIntValue("hct", 0);
		historicHitCount = attr.getIntValue("hhct", 0);
		ID = attr.getStrValue(CacheTagMapper.attId[cacheType - 1]);
		projectName = attr.getStrValue("pn");
		creator = attr.getStrValue("un");
		status = attr.getIntValue("status");
		type = attr.getIntValue("tp", 0);
		size = attr.getIntValue("sz");
		cacheSourceId = attr.getStrValue(CacheTagMapper.attDSSID[cacheType - 1]);
		cacheSourceName = attr.getStrValue(CacheTagMapper.attReportName[cacheType - 1]);
		// -1 is the default when the locale attribute is absent and leaves the locale null.
		int lcid = attr.getIntValue(CacheTagMapper.attDataLocale[cacheType - 1], -1);
		if (lcid == -1)
		{
			locale = null;
		}
		else
		{
			locale = LocaleInfo.convertLCIDToJavaLocale(lcid);
		}

		String usrsecflts = attr.getValue("usrsecflts");
		securityFilters.clear();
		if (StringUtils.isNotEmpty(usrsecflts))
		{
			// A comma-separated list; an ID that fails to load is skipped without error.
			String[] secFltIds = usrsecflts.split(",");
			for (String secFltId : secFltIds)
			{
				addObjectToMapIfNotDuplicate(secFltId, securityFilters, 58);
			}
		}

		String uid = attr.getValue("user_id");
		if (StringUtils.isEmpty(uid))
		{
			user = null;
		}
		else
		{
			// The user lookup is not guarded, so a failed load propagates WebObjectsException out
			// of this method.
			user = ((WebUser)(factory.getObjectSource().getObject(uid, 34, 8704)));
		}

		String dbloginStr = attr.getValue("dbloginid");
		// Both calls add roles to dbRoles, which is not cleared here, so roles accumulate across
		// reads.
		parseIDsAndAddObjects(dbloginStr, dbLogins, 30, loginCouples);

		String dbConnectionStr = attr.getValue("dbcid");
		parseIDsAndAddObjects(dbConnectionStr, dbConnections, 31, connectionCouples);

		promptAnswers = attr.getValue("pa");

		try
		{
			// A missing attribute passes null to parseDateTime; any parse failure aborts the read
			// after the earlier fields were already overwritten.
			creationTime = MonitorUtils.parseDateTime(attr.getStrValue("ct", null));
			expirationTime = MonitorUtils.parseDateTime(attr.getStrValue("etm", null));
			lastHitTime = MonitorUtils.parseDateTime(attr.getStrValue("htm", null));
			lastUpdateTime = MonitorUtils.parseDateTime(attr.getStrValue("utm", null));
		}
		catch (ParseException e)
		{
			SAXSupportException pe = new SAXSupportException(e);

			Log.logger.logp(Level.SEVERE, CLASSNAME, "readCacheAttributes", "EXCEPTION", pe);

			throw pe;
		}
	}

	/**
	 * Parses the DBlogin or DBConnection original string, and then adds to the Map.
	 * 
	 * @param idListString the original string of role and object ID couples
	 * @param objectMap The Map that the DBLogin or DBConnection objects will be added to.
	 * @param objType The object type of the objects to be added
	 * @param couples The set of objects containing couples to which the couples will be added.
	 */
	private <T extends WebObjectInfo>void parseIDsAndAddObjects(String idListString, Map<String, T> objectMap, int objType, Set<WebObjectCouple<WebDBRole, T>> couples)
	{
		objectMap.clear();

		if (StringUtils.isNotEmpty(idListString))
		{
			// Expected form is "(role,obj)(role,obj)"; splitting on ")" leaves pieces like
			// "(role,obj", and the leading "(" is removed in getCouple.
			String[] coupleStrArray = idListString.split("\\)");
			for (String coupleStr : coupleStrArray)
			{
				WebDBRoleCoupleImpl<T> couple = getCouple(coupleStr, ",", objectMap, objType);
				if (null != couple)
				{
					couples.add(couple);
				}
			}
		}
	}

	public Set<WebObjectCouple<WebDBRole, WebDBConnection>> getConnectionCouples()
	{
		return Collections.unmodifiableSet(connectionCouples);
	}

	public Set<WebObjectCouple<WebDBRole, WebDBLogin>> getLoginCouples()
	{
		return Collections.unmodifiableSet(loginCouples);
	}

	/**
	 * Add the WebObjectInfo to the Map only if the ID is not already in the Map. If the ID is already in the Map, the WebObjectInfo will not be added, but the old one of the same ID is
	 * returned.
	 * 
	 * @param id The ID to be put into the map
	 * @param objectMap The Map to put the value, and also the Map that indicates if the ID is a duplicate or not
	 * @param objectType The type of the WebObjectInfo that is to be added to to the Map
	 * @return The WebObjectInfo that is ready in the Map if it is duplicate, the WebObjectInfo that is added, or null if it could not be loaded
	 */
	private <T extends WebObjectInfo>T addObjectToMapIfNotDuplicate(String id, Map<String, T> objectMap, int objectType)
	{
		T object = null;

		if (!objectMap.containsKey(id))
		{
			WebObjectInfo webObject = null;
			try
			{
				webObject = factory.getObjectSource().getObject(id, objectType);
			}
			catch (WebObjectsException e)
			{
				// A load failure returns null and leaves nothing in the map, so the same ID is
				// tried again on the next call.
				return object;
			}

			objectMap.put(id, (T)webObject);
			object = (T)webObject;
		}
		else
		{
			object = (T)objectMap.get(id);
		}

		return object;
	}

	/**
	 * Creates WebDBRoleCouple objects using the original string (ID1, ID2).
	 * 
	 * @param coupleStr The original string of two IDs
	 * @param separator The separator between the two IDs
	 * @param objectMap The Map containing the object that need to set
	 * @param objectType The type of the second object
	 * @return The created WebDBRoleCouple object
	 */
	private <T extends WebObjectInfo>WebDBRoleCoupleImpl<T> getCouple(String coupleStr, String separator, Map<String, T> objectMap, int objectType)
	{
		// Assumes exactly one separator; a piece without it throws ArrayIndexOutOfBoundsException
		// on idStrArray[1].
		String[] idStrArray = coupleStr.split(separator);
		// substring(1) drops the leading "(" left over from splitting on ")". Type 29 is used for
		// roles.
		WebDBRole role = addObjectToMapIfNotDuplicate(idStrArray[0].substring(1), dbRoles, 29);

		// A couple is only built when both objects load; a failed role skips the second lookup
		// entirely.
		if (null == role)
		{
			return null;
		}

		T object = addObjectToMapIfNotDuplicate(idStrArray[1].substring(0, idStrArray[1].length()), objectMap, objectType);

		if (null == object)
		{
			return null;
		}

		return new WebDBRoleCoupleImpl<T>(role, object);
	}
}
