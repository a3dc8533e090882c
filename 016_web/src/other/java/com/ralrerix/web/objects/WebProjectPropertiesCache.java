/*
 * Caches project property sets per server, project and set name. A cache miss runs load, which
 * asks the object server for the named set of the session's project and parses the reply into a
 * property group, and getPropertySet then picks the set out of that group by name. save writes a
 * dirty set back to the server and stores it, wrapped in a new group, under the same kind of key.
 * One shared instance is created lazily by getInstance, and it also holds a single prompt custom
 * styles object.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.cache.CacheBase;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

import org.xml.sax.SAXException;

class WebProjectPropertiesCache extends CacheBase {
	public static final String SUBSCRIPTION_PROPERTY_SET = "NarrowcastProperties";
	public static final String DEFAULT_PROPERTY_SET = "DefaultProjectProperties";
	
	private static WebProjectPropertiesCache _instance;

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized WebProjectPropertiesCache getInstance() {
		if(_instance == null) {
			_instance = new WebProjectPropertiesCache();
		}
		return _instance;
	}
		
	WebProjectPropertiesCache() {
		this("np", false, -3, -2);
	}
	
	WebProjectPropertiesCache(String name, boolean enableEvictions, int maxCount, int initialCount) {
		super(name, enableEvictions, maxCount, initialCount);
	}
	
	/**
	 * Only a dirty set is written to the server, after it receives the session's factory; the set,
	 * saved or not, then replaces the cache entry for this session's server, project and set name.
	 */
	protected void save(WebIServerSession session, Object objectToCache) throws WebObjectsException, ClassCastException {
		WebPropertySet set = (WebPropertySet)objectToCache;
		if(set != null) {
			if(set.isDirty()) {
				((WebPropertySetImpl)set).setFactory(session.getFactory());
				set.save();
			}
			
			// add the set to the cachable group
			try {
				// 32 is the project object type
				WebObjectInfo info = session.getFactory().getObjectSource().getObject(session.getProjectID(), 32, false);
				WebPropertyGroupImpl group = new WebPropertyGroupImpl(session.getFactory(), info);
				group.addPropertySet(set);
				super.save(new PropertyCacheKey(session, set.getName()), group);
			}
			catch(CacheException ce) {
				throw new WebObjectsException(ce);
			}
		}
	}

	
	/**
	 * Builds a group for the session's project and fills it from the server; the hint must be a
	 * PropertyCacheKey, and any other failure, including a wrong hint type, is wrapped in
	 * CacheException.
	 */
	protected Object load(CacheHint hint) throws CacheException {
		try {
			PropertyCacheKey key = (PropertyCacheKey) hint;
			WebIServerSession session = key.getSession();
			String setName = key.getPropertySetName();

			WebObjectInfo info = session.getFactory().getObjectSource().getObject(session.getProjectID(), 
					32, false);

			WebPropertyGroupImpl group = new WebPropertyGroupImpl(session.getFactory(), info);

			populatePropertySets(session, info, group, setName);

			return group;					
		} catch (MSTRWebAPIException e) {
			// this server error code means nothing is cached for the key
			if (-2147217383 == e.getErrorCode())
				return null;
			throw new CacheException(e);
		} catch (Exception e) {
			throw new CacheException(e);
		}
	}
	
	public Object getKey(CacheHint hint) {
		return hint;
	}

	/**
	 * Returns null when load produced nothing for the key or when the cached group holds no set of
	 * that name.
	 */
	public WebPropertySet getPropertySet(WebIServerSession session, String setName)
	    throws WebObjectsException, IllegalArgumentException {

		Object o = null;
		try {
			o = get(new PropertyCacheKey(session, setName));
		} catch (CacheException e) {
			throw new WebObjectsException(e);
		}
		WebPropertySet group = null;
		if(o != null) {
			group = ((WebPropertyGroup) o).getItemByName(setName);
		}
		return group;
	}

	private WebPromptCustomStylesImpl customStyles = null;

	/**
	 * Reuses one styles object for every caller and rebinds it to the latest session on each call.
	 */
	public WebPromptCustomStyles getPromptCustomStyles(WebIServerSession session)
		throws WebObjectsException, IllegalArgumentException {

		if (customStyles == null) {
			customStyles = new WebPromptCustomStylesImpl(session);
		}

		customStyles.setSession(session);
		return customStyles;
	}

	/**
	 * Identifies an entry by server name, project ID and set name; the session is carried so load
	 * can reach the server.
	 */
	private static class PropertyCacheKey implements CacheHint {
		private WebIServerSession _session;
		private String _name;
		
		private PropertyCacheKey(WebIServerSession session, String propertySetName) {
			_session = session;
			_name = propertySetName;
		}

		public String getPropertySetName() {
			return _name;
		}

		public WebIServerSession getSession() {
			return _session;
		}

		public boolean equals(Object obj) {
			if(obj instanceof PropertyCacheKey) {
				PropertyCacheKey that = (PropertyCacheKey) obj;
				try {
					// Session lookups throw the checked WebObjectsException, which equals cannot
					// declare, so it is rethrown unchecked.
					return that._session.getServerName().equals(_session.getServerName()) &&
					       that._session.getProjectID().equals(_session.getProjectID()) &&
					       _name.equals(that._name);
				} catch (WebObjectsException e) {
					throw new MSTRUncheckedException(e);
				}
			}
			return false;
		}

		/**
		 * Hashes project ID plus set name only, so keys that are equal also hash alike; project P1
		 * with set NarrowcastProperties hashes the string P1NarrowcastProperties.
		 */
		public int hashCode(){
			try {
                return (_session.getProjectID() + _name).hashCode();
			} catch (WebObjectsException e) {
				throw new MSTRUncheckedException(e);
			}
		}

		/**
		 * Keys carry no cache state: the state ID is always ZERO_STATE_ID and updates are ignored.
		 */
		public Long getCacheStateId(String stateKey) {
			return ZERO_STATE_ID;
		}

		public void setCacheStateId(String stateKey, Long stateAsOf) {
		}

	}


	/**
	 * Sends a preq request naming the project's ID and type and the single set to fetch, then
	 * parses the reply so that each oi element fills propGroup.
	 */
	private void populatePropertySets(WebIServerSession session, WebObjectInfo projectInfo, WebPropertyGroupImpl propGroup, String setName)
	    throws MSTRWebAPIException, SAXException, WebObjectsException {
		StringBuffer xml = new StringBuffer(1024);

		IDSSXMLObjectServer objServer = WebUtils.getObjectServer();

		xml.append("<preq>");
			xml.append("<oi did='").append(projectInfo.getID()).append("' tp='").append(projectInfo.getType()).append("'>");
			    xml.append("<prs n='").append(setName).append("'/>");
			xml.append("</oi>");
		xml.append("</preq>");

		String propsXML = objServer.GetProperties(session.getSessionID(),
		                                          xml.toString(), 0);

		SAXSupport.getInstance().parse(propsXML, new PropsHandler(propGroup));
	}

    /**
	 * Handle SAX callbacks and dispatch creation of the Properties to the WebPropertySet that can handle them.
	 */
	private static class PropsHandler extends AbstractHandler {

		WebPropertyGroupImpl _group;

		private PropsHandler(WebPropertyGroupImpl group) {
			super();
			_group = group;
		}

		/**
		 * Each oi element passes the parser to the group's handlePropertySets; all other elements
		 * are ignored here.
		 */
		protected void doStartElement(String namespaceURI, String localName, String qName, AttributesXt attributes) throws SAXException {
			if ("oi".equals(localName)) {
				_group.handlePropertySets(parser);
			}
		}

		protected void doEndElement(String namespaceURI, String localName, String qName) throws SAXException {}

	}
}
