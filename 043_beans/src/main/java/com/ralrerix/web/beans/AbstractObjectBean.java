package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSearch;

/**
 *  This abstract class provides the basic functionalities for ObjectBeans.
 */
abstract class AbstractObjectBean extends AbstractWebBean implements ObjectBean {

	/*----------------------------------------------------------------
	 * 
	 * Constants
	 * 
	 *----------------------------------------------------------------*/
    
    //change-by values
    protected static final int CHANGE_BY_RESERVED = 0;
    /**
     * _changeBy holds a single one of these values; the code assigns them and never combines them.
     */
    protected static final int CHANGE_BY_NAME = 1;
    protected static final int CHANGE_BY_ID = 2;
    protected static final int CHANGE_BY_SYS_FOLDER = 4;
    protected static final int CHANGE_BY_MESSAGE_ID = 8;
    protected static final int CHANGE_BY_STATE_ID = 16;
    protected static final int CHANGE_BY_REPORT_INSTANCE = 32;
    protected static final int CHANGE_BY_SEARCHING = 64;
    protected static final int CHANGE_BY_DOCUMENT_INSTANCE = 128;
    protected static final int CHANGE_BY_TEMPLATE = 256;
    protected static final int CHANGE_BY_FILTER = 512;
    protected static final int CHANGE_BY_NEW = 1024;
    protected static final int CHANGE_BY_ATTRIBUTE_ID = 2048;
    protected static final int CHANGE_BY_SOURCE = 4096;
    protected static final int CHANGE_BY_RWDRILL = 8192;
    protected static final int CHANGE_BY_DIMENSION = 16384;
    protected static final int CHANGE_BY_RW_INSTANCE = 1024;


    //properties
    protected static final String OBJECT_ID         = "did";
    protected static final String OBJECT_NAME       = "n";
    protected static final String OBJECT_TYPE       = "t";

    //XML flexible/cache-able properties
    protected static final String BLOCK_BEGIN              = "bb";
    protected static final String BLOCK_COUNT              = "bc";
    protected static final String OBJECT_LEVEL             = "ol";
    protected static final String OBJECT_FLAGS             = "of";

    //DEFAULTS
    private static final int DEFAULT_BLOCK_BEGIN = 1;
    private static final int   DEFAULT_BLOCK_COUNT    = -1;
    private static final int   DEFAULT_LEVEL          = 0;
    private static final int   DEFAULT_FLAGS          = 268451911;
    
    /*----------------------------------------------------------------
	 * 
	 * Instance Methods
	 * 
	 *----------------------------------------------------------------*/
    
   /**
     *  Default constructor.
     * 
     *  <p>
     *      Constructs a bean that represents an existing object.
     *  </p>
     */
    AbstractObjectBean() {
        this(true);
    }

    /**
     *  Constructs this, setting bit of existence as defined by the given flag.
     * 
     * @param exists
     *    <code>true</code> to indicate this bean represents an existing object,
     *          <code>false</code> to indicate a non-existing object.
     */
    AbstractObjectBean(boolean exists) {
        super(exists);
        // Runs after the superclass constructor, so these fields hold their defaults only from
        // this point on.
        init();
    }

    
	/*----------------------------------------------------------------
	 * 
	 * Properties
	 * 
	 *----------------------------------------------------------------*/

    
    public String getObjectName() throws WebBeanException {
		String name = null;        
        try {
            if (Log.logger.isLoggable(Level.FINER))
                Log.logger.entering(CLASSNAME, "getObjectName");
                
            // Refetches when no name is cached, or when the cached name is a pattern still waiting
            // to be resolved. getObjectInfo runs update() if the bean is stale.
            if (_objectName == null || isSearchStringSet()) {
                WebObjectInfo info = getObjectInfo();
                if (info != null)
                    _objectName = info.getName();
            }
            name = _objectName;
        
        } finally {
            if (Log.logger.isLoggable(Level.FINER))
                Log.logger.exiting(CLASSNAME, "getObjectName", name);
        }
        
        return name;
	}

    private boolean isSearchStringSet() {
        // Only reached when _objectName is non-null, since getObjectName tests for null first. A
        // name holding '*' on a stale bean is taken as a pattern, and is replaced by the found
        // object's name.
        return _objectName.indexOf('*') != -1 && isStale();
    }

	public void setObjectName(String objectName) {
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.logp(Level.FINER, CLASSNAME, "setObjectName", "Property value", new Object[] { objectName });
        // Must come before the assignment, because clean() sets _objectName to null.
        setStaleAndClean(CHANGE_BY_NAME);
		_objectName = objectName;
	}

	
	public int getObjectType() {
		int type = 0;
		type = _objectType;
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.logp(Level.FINER, CLASSNAME, "getObjectType", "Property value", String.valueOf(type));
		return type;
	}

	
	public void setObjectType(int objectType) {
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.logp(Level.FINER, CLASSNAME, "setObjectType", "Property value", new Object[] { String.valueOf(objectType) });
		// Only records the type. Unlike name and id, this neither marks the bean stale nor drops
		// cached values.
		_objectType = objectType;
	}

	
	public String getObjectID() throws WebBeanException {
		String objectID = null;		
		try {
            if (Log.logger.isLoggable(Level.FINER))
                Log.logger.entering(CLASSNAME, "getObjectID");
                
			if (_objectID == null) {
				WebObjectInfo info = getObjectInfo();
				if (info != null)
					_objectID = info.getID();
			}
			objectID = _objectID;
		
		} finally {
	        if (Log.logger.isLoggable(Level.FINER))
	            Log.logger.exiting(CLASSNAME, "getObjectID", objectID);
		}
		
		return objectID;
	}

	
	public void setObjectID(String objectID) {
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.logp(Level.FINER, CLASSNAME, "setObjectID", "Property value", new Object[] { objectID });
		
		// Null, empty or the same id (ignoring case) is ignored, so re-setting the current id
		// keeps the cached info and does not mark the bean stale.
		if (objectID != null && objectID.length() > 0 && !objectID.equalsIgnoreCase(_objectID)) {
            // Must come before the assignment: clean() clears _objectID, so assigning first would
            // lose the new id.
            setStaleAndClean(CHANGE_BY_ID);
			_objectID = objectID;
		}
	}


    public WebObjectInfo getObjectInfo() throws WebBeanException {
    	WebObjectInfo objectInfo = null;
        try {
            if (Log.logger.isLoggable(Level.FINER))
                Log.logger.entering(CLASSNAME, "getObjectInfo");
                
            if (isStale())
                update();
            objectInfo = _objectInfo;
        
        } finally {
	        if (Log.logger.isLoggable(Level.FINER))
	            Log.logger.exiting(CLASSNAME, "getObjectInfo", objectInfo);        	
        }
        
        return objectInfo;
    }

    public void setObjectInfo(WebObjectInfo objectInfo) {
        // Clears first, then fills id, name and type from the info; objectInfo must not be null.
        // The stale flag is left as it is.
        clean();
        _objectInfo = objectInfo;
        _objectID = objectInfo.getID();
        _objectName = objectInfo.getName();
        _objectType = objectInfo.getType();
    }

	WebObjectSource getObjectSource() {
		return getWebObjectsFactory().getObjectSource();
	}

  
    public String getParentID() throws WebBeanException {
        String id = null;
        try {
            if (Log.logger.isLoggable(Level.FINER))
                Log.logger.entering(CLASSNAME, "getParentID");
                
            // A cached parent folder bean answers without fetching this object's info.
            if (_parentFolderBean != null)
                id = _parentFolderBean.getObjectID();
            else {
                WebObjectInfo parentInfo = getObjectInfo();
                if (parentInfo != null) {
                	// The parent is only read after the ancestors bit has been ensured, which may
                	// repopulate the info.
                	ensureAnscestorsFlag(parentInfo);
                    WebFolder parent = parentInfo.getParent();
                    if (parent != null)
                        id = parent.getID();
                }
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINER))
                Log.logger.exiting(CLASSNAME, "getParentID", id);
        }
        return id;
    }
    
    // Makes sure the object info carries its ancestors, re-populating it if the flag was missing.
    private void ensureAnscestorsFlag(WebObjectInfo objectInfo) throws WebBeanException {
    	if (objectInfo == null)
    		return;
		
    	try {
			// Populates only when the bit is missing, so repeated calls on the same info cost no
			// extra fetch.
			if ((objectInfo.getFlags() & 0x10000000) == 0) {
				objectInfo.setFlags(objectInfo.getFlags() | 0x10000000);
				objectInfo.populate();
			}
			
		} catch (WebObjectsException e) {
			throw new WebBeanException(e);
		}
    }


   
	/*----------------------------------------------------------------
	 * 
	 * Structural
	 * 
	 *----------------------------------------------------------------*/

    protected abstract void update() throws WebBeanException;

    /**
     *  Searches for the first object of the given type matching the name pattern
     *  and populates it.
     * 
     * @param   name    name pattern to search for
     * @param   type    object type to search for
     * @return  the first matching object, or <code>null</code> if none was found
     * @throws  WebObjectsException     if the search fails
     */
    protected WebObjectInfo searchObject(String name, int type) throws WebObjectsException {
       return searchObject(name, type, true);
    	
    }

    /**
     *  Searches for the first object of the given type matching the name pattern.
     * 
     * @param   name            name pattern to search for
     * @param   type            object type to search for
     * @param   getDefinition   whether to populate the found object
     * @return  the first matching object, or <code>null</code> if none was found
     * @throws  WebObjectsException     if the search fails
     */
    protected WebObjectInfo searchObject(String name, int type, boolean getDefinition) throws WebObjectsException {
		//get search object
    	WebSearch search = getObjectSource().getNewSearchObject();
		// Only the first result is used, so one row is enough.
		search.setBlockCount(1);
		search.setSearchFlags(265);

		//setup search and submit it
		search.setNamePattern(name);
		search.setFlags(_flags);
		search.types().add(type);
		// Synchronous, so getResults is ready right after submit returns.
		search.setAsync(false);
		search.submit();

		//get result
		WebFolder folder = search.getResults();
		WebObjectInfo objectInfo = null;

		//get object if found
		if (folder.size() > 0) {
			objectInfo = folder.get(0);
			if (getDefinition)
				objectInfo.populate();
		}
		
		return objectInfo;
    }
    
    /**
     *  Finds an object by id and subtype, fetching its definition.
     * 
     * @param   name        id of the object
     * @param   subtype     subtype of the object
     * @return  the object found
     * @throws  WebObjectsException     if the object cannot be retrieved
     */
    protected WebObjectInfo findObject(String name, int subtype) throws WebObjectsException {
       return findObject(name, subtype, true);
    }
    
    
    /**
     * This is a synchronization method which makes sure there is no
     * concurrent state changes occur, which might otherwise cause a race condition.
     * Inside the synchronized block, the current local properties are set on the
     * object source and then findObject is executed.
     * 
     * @param   name            id of the object
     * @param   subtype         subtype of the object
     * @param   getDefinition   whether to fetch the object's definition
     * @return  the object found
     * @throws  WebObjectsException     if the object cannot be retrieved
     */
    protected WebObjectInfo findObject(String name, int subtype, boolean getDefinition) throws WebObjectsException {
    	WebObjectSource source = getObjectSource();
        // The source comes from the factory and may be shared with other beans. Applying this
        // bean's settings and fetching under one lock keeps another bean from changing block,
        // flags or level between the two steps.
        synchronized (source) {
        	applyLocalSettings(source);
        	return source.getObject(name, subtype, getDefinition);
        }
    }

   
    /**
     * This is a synchronization method which makes sure there is no
     * concurrent state changes occur, which might otherwise cause a race condition.
     * Inside the synchronized block, the current local properties are set on the
     * object source and then findObject is executed.
     * 
     * @param   name            id of the object
     * @param   objectType      type of the object
     * @param   subType         subtype of the object
     * @param   getObjectInfo   whether to fetch the object's definition
     * @return  the object found
     * @throws  WebObjectsException     if the object cannot be retrieved
     * @throws IllegalArgumentException if the arguments are invalid
     */
    protected WebObjectInfo findObject(String name, int objectType, int subType, boolean getObjectInfo) throws IllegalArgumentException, WebObjectsException {
    	WebObjectSource source = getObjectSource();
        // Same locking as the two-argument form: settings and fetch must happen under the one
        // lock.
        synchronized (source) {
            applyLocalSettings(source);
            return source.getObject(name, objectType, subType, getObjectInfo);
        }
    }

    /**
     * This is a synchronization method which makes sure there is no
     * concurrent state changes occur, which might otherwise cause a race condition.
     * Inside the synchronized block, the current local properties are set on the
     * object source and then newObject is executed.
     * @param   subtype subtype of the new object
     * @return the new object
     */
    protected WebObjectInfo newObject(int subtype) {
    	WebObjectSource source = getObjectSource();
        // Locked for the same reason as findObject, so the new object is created with this bean's
        // settings.
        synchronized (source) {
            applyLocalSettings(source);
            return source.getNewObject(subtype);
        }
    }
    
    /**
     *  Returns the change by tag.
     * 
     * @return  The change by tag.
     */
    protected int getChangeBy() {
        return _changeBy;
    }

    /**
     * Sets the change by tag.
     * 
     * @param changeBy       a change by value
     */
    protected void setChangeBy(int changeBy) {
        _changeBy = changeBy;
    }

    
    /**
     *  Returns this bean's parent folder bean, creating it from the
     *  object's parent folder if it does not exist yet.
     * 
     * @param   name        name to give the parent folder bean
     * @return  This bean's parent folder, or <code>null</code> if there is none.
     * @throws  WebBeanException    if the parent folder cannot be retrieved
     */
    public FolderBean getParentFolderBean(String name) throws WebBeanException {
        try {
            if (Log.logger.isLoggable(Level.FINER))
                Log.logger.entering(CLASSNAME, "getParentFolderBean", new Object[] { name });

            // When already built, the bean is only renamed; the folder is not fetched again.
            if (_parentFolderBean != null)
                _parentFolderBean.setName(name);
            else {
                WebObjectInfo parent = getObjectInfo();
                if (parent != null) {
                    try {
                    	ensureAnscestorsFlag(parent);
                        WebFolder folder = parent.getParent();
                        if (folder != null) {
                            // Populated before wrapping, so the new FolderBeanImpl starts from a
                            // filled folder.
                            folder.populate();
                            _parentFolderBean = new FolderBeanImpl(folder);
                            
                            //Re-pass session info if set
                            _parentFolderBean.setSessionInfo(getSessionInfo());
                            
                            _parentFolderBean.setName(name);
                        }
                        
                    } catch (WebObjectsException we) {
                        throw new WebBeanException(we);
                    }
                }
            }
        
        } finally {
            if (Log.logger.isLoggable(Level.FINER))
                Log.logger.exiting(CLASSNAME, "getParentFolderBean", _parentFolderBean);
        }
        // Null when this object has no info or no parent folder.
        return _parentFolderBean;
    }


    //AbstractWebBean
    
    protected void reset() {
        super.reset();
        // Runs after super.reset(), so this class's fields return to the same defaults as in the
        // constructor.
        init();
    }

    private void init() {
        _objectID = null;
        _objectName = null;
        _objectType = 0;
        _changeBy = CHANGE_BY_RESERVED;
        _objectInfo = null;
        _parentFolderBean = null;
        _blockBegin = DEFAULT_BLOCK_BEGIN;
        _blockCount = DEFAULT_BLOCK_COUNT;
        setDefaultFlags();
        _level = DEFAULT_LEVEL;

    }
    
    /**
     * Kept separate so the flags alone can be put back to their default.
     */
    void setDefaultFlags(){
        _flags = DEFAULT_FLAGS;
    }

    protected void clean() {
        // Type, change-by, block, level and flags are kept; only the identity and the cached
        // objects are dropped.
        _objectID = null;
        _objectName = null;
        _objectInfo = null;
        _parentFolderBean = null;
    }

    void setStaleAndClean(int changeBy){
        // _changeBy holds one value at a time; it is assigned, never combined. The next
        // getObjectInfo call sees the stale flag and runs update().
        _changeBy = changeBy;
        setStale(true);
        clean();
    }

    
	public int getFlags() {
		int flags = 0;
		flags = _flags;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getFlags", "Property value", String.valueOf(flags));
		return flags;
	}

	
	public void setFlags(int flags) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "setFlags", "Property value", new Object[] { String.valueOf(flags) });
		_flags = flags;
        // These four setters call clearStateCache(1) but do not mark the bean stale, so a cached
        // _objectInfo stays in use.
        clearStateCache(1);

	}
	

	public int getBlockBegin() {
		int blockBegin = 0;
		blockBegin = _blockBegin;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getBlockBegin", "Property value", String.valueOf(blockBegin));
		return blockBegin;
	}

	
	public void setBlockBegin(int blockBegin) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "setBlockBegin", "Property value", new Object[] { String.valueOf(blockBegin) });
		_blockBegin = blockBegin;
        clearStateCache(1);

	}
	

	public int getBlockCount() {
		int blockCount = 0;
		blockCount = _blockCount;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getBlockCount", "Property value", String.valueOf(blockCount));
		return blockCount;
	}

	
	public void setBlockCount(int blockCount) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "setBlockCount", "Property value", new Object[] { String.valueOf(blockCount) });
		_blockCount = blockCount;
        clearStateCache(1);

	}
	

	public int getLevel() {
		int level = 0;
		level = _level;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getLevel", "Property value", String.valueOf(level));
		return level;
	}

	
	public void setLevel(int level) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "setLevel", "Property value", new Object[] { String.valueOf(level) });
		_level = level;
        clearStateCache(1);

	}


    /**
     *  Copies this bean's block, flags and level settings onto the object source.
     * 
     * @param   source  the object source to configure
     */
    void applyLocalSettings(WebObjectSource source) {
        // Callers hold the source's lock while this runs and while they fetch.
        source.setBlockBegin(_blockBegin);
        source.setBlockCount(_blockCount);
        source.setFlags(_flags);
        source.setLevel(_level);
    }

   
    /**
     *  Restores the object id and name from the state attributes.
     * 
     * @param   attrs   the state attributes
     */
    protected void handleStateAttributes(AttributesXt attrs) throws IllegalArgumentException, SAXSupportException {
        // Checked before any field is overwritten.
        checkHowMuchState(attrs);

        _objectID = attrs.getValue(OBJECT_ID);
        // A non-empty id fixes how the object is identified. A name then sets CHANGE_BY_NAME only
        // when no id was given; if both are empty, _changeBy is left unchanged.
        if (StringUtils.isNotEmpty(_objectID))
            setChangeBy(CHANGE_BY_ID);

        _objectName = attrs.getValue(OBJECT_NAME);
        if (getChangeBy() != CHANGE_BY_ID && StringUtils.isNotEmpty(_objectName))
            setChangeBy(CHANGE_BY_NAME);    //remember the change
    }

    public String getDisplayName() throws WebBeanException {
        // Same as getObjectName, so it may also trigger update().
        return getObjectName();
    }

    
	/*----------------------------------------------------------------
	 * 
	 * Members
	 * 
	 *----------------------------------------------------------------*/

    protected String _objectID;
    protected String _objectName;
    protected int _objectType;
    protected WebObjectInfo _objectInfo;
    protected FolderBean _parentFolderBean;
    /**
     * One of the CHANGE_BY_ values; CHANGE_BY_RESERVED after init.
     */
    protected int _changeBy; //how the object is identified (name, id, etc)

    //flexible/cache-able members
    protected int _blockBegin;
    protected int _blockCount;
    protected int _level;
    protected int _flags;

    //logger
    private final static String CLASSNAME = "com.ralrerix.web.beans.AbstractObjectBean";
}
