/*
 * Caches property sets of a session's project behind one lazily created shared instance, one
 * property group per server, project and set-name key. getPropertySet asks the base cache for a
 * key; load builds the entry by looking up the project reference object, sending a GetProperties
 * request that names the one set, and parsing the reply into a new WebPropertyGroupImpl. save
 * writes a dirty set back and then replaces the cached entry with a group holding just that set.
 * The same instance also keeps one prompt custom styles object, which is rebound to the caller's
 * session on each request.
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

/**
 * Property Cache
 */

class WebProjectPropertiesCache extends CacheBase{

	/**
	 * public property set names
	 */
	public static final String SUBSCRIPTION_PROPERTY_SET = 
	  "NarrowcastProperties"; 
	
	public static final String DEFAULT_PROPERTY_SET = 
	  "DefaultProjectProperties"; 
	
    /**
     * Created on the first getInstance call. The method is synchronized, so concurrent first calls
     * still build only one instance.
     */
    private static WebProjectPropertiesCache _instance;
	
	/**
	 * Returns the shared cache instance.
	 */
	 
	public static synchronized WebProjectPropertiesCache getInstance() {
  	  if (_instance == null) {
  	    _instance = new WebProjectPropertiesCache();
  	  }
  	  return _instance;
	}
 	
 	WebProjectPropertiesCache(){
		this("np", false, -3, -2);
	}
	
	WebProjectPropertiesCache(String name, boolean fIsCompressed, int iSize, int iLifetime) {
		super(name,fIsCompressed,iSize,iLifetime);
	}
	
	/**
	 * Saves a dirty property set and stores it in the cache.
	 * @param webIServerSession
	 * @param o (a property set info object to be saved
	 * @throws ClassCastException
	 */	
	protected void save(WebIServerSession webIServerSession, Object o) throws WebObjectsException, ClassCastException {
		WebPropertySet propSet = (WebPropertySet) o;
		// A null argument is ignored: nothing is saved or cached.
		if(propSet != null) {
			//save
			if(propSet.isDirty()){
				// Binds the set to the caller's session factory before it is saved.
				WebPropertySetImpl propSetImpl = (WebPropertySetImpl) propSet; 
				propSetImpl.setFactory(webIServerSession.getFactory());
				propSet.save();	
			}
			
			//update cache
			try {
				WebObjectsFactory factory = webIServerSession.getFactory();
				WebObjectSource objectSrc = factory.getObjectSource(); 
				WebObjectInfo projRefInfo = objectSrc.getObject(webIServerSession.getProjectID(), 32, false);
				
				
				// The new group holds only this set and is stored under the same key
				// getPropertySet uses, so a later get with an equal key can be served from it.
				WebPropertyGroupImpl prijectRefPropGroup = new WebPropertyGroupImpl(factory, projRefInfo); 

				prijectRefPropGroup.addPropertySet(propSet); 	//add the given property set to the group
				super.save(new PropertyCacheKey(webIServerSession, propSet.getName()), prijectRefPropGroup);
				
			}catch (CacheException e) {
				throw new WebObjectsException(e);
			}
		}
	}	

	/**
	 * overrides CacheBase.load(.)
	 * @param hint
	 * @throws CacheException
	 */
	@Override
	protected Object load(CacheHint hint) throws CacheException {
		try {
			// The hint is a PropertyCacheKey here because getKey returns the hint unchanged and
			// getPropertySet builds only these keys.
			PropertyCacheKey key = (PropertyCacheKey) hint;
			WebIServerSession s = key.getSession();
			String propSetName = key.getPropertySetName();
			
			WebObjectsFactory factory = s.getFactory();
			WebObjectSource objectSrc = factory.getObjectSource();
			WebObjectInfo projectRefInfo = objectSrc.getObject(s.getProjectID(),32,false);
	        
			WebPropertyGroupImpl propGroupImpl = new WebPropertyGroupImpl(factory, projectRefInfo );
	        
			populatePropertySets(s, projectRefInfo, propGroupImpl, propSetName)	;
	    	
	    	return propGroupImpl;
	    	
		} catch(MSTRWebAPIException e) {
			// the property set is not available: cache nothing
			if(-2147217383 == e.getErrorCode()) {
			return null;			
			}
		    throw new CacheException(e);
		}
		catch(Exception e) {
			throw new CacheException(e);
		}
	}	
	
	
	@Override
	public Object getKey(CacheHint hint){
		// The hint itself is the key, so cache lookups depend on PropertyCacheKey equals and
		// hashCode.
		return hint;
	}
	
	
	/**
	 * Returns the named property set of the session's project, loading it
	 * into the cache if needed. The cache key is (session, propertySetName).
	 * @param webIServerSession
	 * @param propSetName
	 * @return WebPropertySet (null if not found)
	 */
	
	public WebPropertySet getPropertySet(
			WebIServerSession webIServerSession, String propSetName)
			throws WebObjectsException, IllegalArgumentException {
		
		WebPropertyGroup propertyGroup = null;
		try { 
			propertyGroup = (WebPropertyGroup)get(new PropertyCacheKey(webIServerSession, propSetName)); 
		} catch (CacheException e) {
			throw new WebObjectsException(e);
		}
		
		// A null group, as produced when load finds no set, yields null here.
		if(propertyGroup != null) { 
			return propertyGroup.getItemByName(propSetName);
		}
		return null;
	}
	
    /**
     * There is one styles object for the whole shared cache. Each call rebinds it to the calling
     * session, so callers share it and the session set last is the one it holds.
     */
    private WebPromptCustomStylesImpl customStyles = null;

    public WebPromptCustomStyles getPromptCustomStyles(WebIServerSession webIServerSession
    ) throws WebObjectsException, IllegalArgumentException {
        if (customStyles == null) {
            customStyles = new WebPromptCustomStylesImpl(webIServerSession); 
        } 
        customStyles.setSession(webIServerSession);
        return customStyles;
    }
	
	
	/**
	 * Requests a single property set from the backend with a query like:
	 * <preq>
  	 *	<oi did='projectID/objectID' tp='projectType/objectType'>
     *	<prs n='propertySetName'/>
  	 *	</oi>
	 * </preq>
	 */
	private void populatePropertySets(WebIServerSession webIServerSession, WebObjectInfo projectRefInfo, WebPropertyGroupImpl propGroupImpl, String propSetName) throws MSTRWebAPIException, SAXException, WebObjectsException{
		IDSSXMLObjectServer webApiObjectServer = WebUtils.getObjectServer();
		StringBuffer qbXML = new StringBuffer(1024);
		qbXML.append("<preq>");
		qbXML.append("<oi did='").append(projectRefInfo.getID()).append("' tp='").append(projectRefInfo.getType()).append("'>");
		// The set name is escaped because it sits inside a single-quoted attribute.
		qbXML.append("<prs n='").append(escapeAttribute(propSetName)).append("'/>");
		qbXML.append("</oi>");
		qbXML.append("</preq>");
		     
		String responseXML;
		responseXML = webApiObjectServer.GetProperties(webIServerSession.getSessionID(), qbXML.toString(), 0);
		
		SAXSupport saxSupport = SAXSupport.getInstance();
		// Parsing fills propGroupImpl in place; PropsHandler passes each oi element on to the
		// group.
		saxSupport.parse(responseXML, new PropsHandler(propGroupImpl));
	}

	// escapes a value for use inside a single-quoted XML attribute
	private static String escapeAttribute(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so that entities added by the later replacements are not
		// escaped again; for example, a'b&c becomes a&apos;b&amp;c.
		return value.replace("&", "&amp;").replace("'", "&apos;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}



	/**
	 * Two keys match when server name, project ID and set name all match, so different sessions on
	 * the same server and project share one entry. hashCode uses only project ID and name, which
	 * equal keys always share, so it stays consistent with equals.
	 */
	private static class PropertyCacheKey implements CacheHint {
		private WebIServerSession _session;
		private String _name;
		
		private PropertyCacheKey(WebIServerSession session, String name) {
			_session = session;
			_name = name;
		}
		
		public String getPropertySetName() {
			return _name;
		}
		
		public WebIServerSession getSession() {
			return _session;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof PropertyCacheKey) {
			    PropertyCacheKey key = (PropertyCacheKey) obj;
				try {
				    return 	key._session.getServerName().equals(_session.getServerName()) && 
						key._session.getProjectID().equals(_session.getProjectID()) &&
						_name.equals(key._name);
				} catch (WebObjectsException e) {
					// The session lookups throw a checked exception that equals and hashCode
					// cannot declare, so it is rethrown unchecked.
					throw new MSTRUncheckedException(e);
				}
			}
			return false;
		}

		@Override
		public int hashCode() {
			try {
				return (_session.getProjectID() + _name).hashCode();
			} catch (WebObjectsException e) {
				throw new MSTRUncheckedException(e);
			}
		}

        public Long getCacheStateId(String cacheName) {
            // Cache state IDs are not tracked for these keys: this always reports ZERO_STATE_ID
            // and ignores updates.
            return ZERO_STATE_ID;
        }

        public void setCacheStateId(String cacheName, Long stateId) {
            // do nothing
        }
	}

	private static class PropsHandler extends AbstractHandler{
		private PropsHandler(WebPropertyGroupImpl propGroup) {
			_group = propGroup;
		}
		
		WebPropertyGroupImpl _group;
		protected void doEndElement(String uri, String localName, String qName)
				throws SAXException {}

		@Override
		protected void doStartElement(String uri, String localName,
				String qName, AttributesXt attributes) throws SAXException {
			if ("oi".equals(localName)) {
				_group.handlePropertySets(parser);
			}
		}
	}
}
