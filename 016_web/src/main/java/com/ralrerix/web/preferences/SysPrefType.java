package com.ralrerix.web.preferences;

import com.ralrerix.utils.FileFinder;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.MSTRAccessDeniedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.concurrent.ReadWriteLock;
import com.ralrerix.utils.concurrent.ReadWriteLockFactory;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Observable;
import java.util.WeakHashMap;

/**
* This class defines the types of systems pref that are used to index
* into PreferencesCache.
*/

 public class SysPrefType extends Observable implements CacheHint
{

    private static final String CLASSNAME = "com.ralrerix.web.preferences.SysPrefType" ;

	protected static final String LABEL_DEFAULTS = "defaults" ;
	protected static final String USER_SYSTEM_DEFAULTS_FILE="sys_definitions.xml";


	private static final String LABEL_DEFINITIONS = "definitions" ;

    // user-based system preference file
    private static SysPrefType sessionedType = null ;
    
    /**
     * Built eagerly with no session, so its file path is just the defaults .xml file name.
     */
    private static SysDefaultPrefType unsessionedDefaultType = new SysDefaultPrefType(LABEL_DEFAULTS);

    // cache to hold different instances of SysDefaultPrefType
    private static final Map sysPrefTypeMap = new WeakHashMap();
    private static final ReadWriteLock sysPrefTypeMapLock = ReadWriteLockFactory.getInstance().createLock();

    final static String SYS_PREFIX      = "sys_";
    final static String XML_SUFFIX         = ".xml";    
    final static String PROPERTIES_SUFFIX  = ".properties";
	
    /** The label identifying this Preferences file instance. */
    protected String _label;

    /** 
     *  The file path of this file. 
     */
    protected  String _filepath; 
    
    private String _xmlFileName;
    
    private String _propertiesFileName;
	

    /**
     * Constructor of this type of pref instance. As this is a constructor, <code>label</code> 
     * is the identifier of the file.
     * @param label string identifier for the file
     */
    SysPrefType(String label)
    {
    	_label = label;
    	_xmlFileName = SYS_PREFIX + _label + XML_SUFFIX;
    	_propertiesFileName = SYS_PREFIX + _label + PROPERTIES_SUFFIX;
    }

    SysPrefType(String label,WebIServerSession session) {
    	if( session != null && session.getExtraParams() != null ){
    		_xmlFileName = session.getExtraParams() + XML_SUFFIX;
    		_propertiesFileName = session.getExtraParams() + PROPERTIES_SUFFIX;
    	}else{
        	_label = label;
        	_xmlFileName = SYS_PREFIX + _label + XML_SUFFIX;
        	_propertiesFileName = SYS_PREFIX + _label + PROPERTIES_SUFFIX;
    	}    	
    }
    
    /** 
	  * This returns an SysPrefType object that corresponds to the 
	  * system preferences file for session-specific user preferences (the definitions).
	  * @return the <code>SysPrefType</code> object specific to the session
	  * which contains preference definitions for user-specific preferences
	  */
    public static synchronized SysPrefType getDefinition()
    {
		if (sessionedType == null)
		{
			sessionedType = new SysPrefType(LABEL_DEFINITIONS);
		}
		
		return sessionedType;
    }
    
    public static SysDefaultPrefType getUnsessionedDefaults()
	{
		return unsessionedDefaultType;
	}  
	  
    /**
     * Retrieve default system prefs
     * 
     * @return SysPrefType default
     */
    public static SysDefaultPrefType getDefault() 
    	throws PreferencesException {
    	
    	// An empty server name selects the .properties defaults file in getFileName, not the .xml
    	// one.
    	return getDefault("");
    }

    /** 
     * Returns an SysPrefType object that corresponds to the 
     * local system preferences file for session-specific default preferences on the specified Intelligence Server.
     * This entry refers to the server-level preferences for default preferences.
     * @param serverName Name of the Intelligence Server (optional)
     * @return the <code>SysPrefType</code> object specific to the session
     * which contains preference definitions for user-specific preferences
     */
    public static SysDefaultPrefType getDefault(String serverName) 
    	throws PreferencesException {
    	SysDefaultPrefType result = null;
    	try {
    		// With no project name the key is just the server name, so this shares its entry with
    		// getDefault(session) for a session without a project ID.
    		String key = getServerProjectKey(serverName,null);

    		sysPrefTypeMapLock.readLock().acquire();

    		result = (SysDefaultPrefType)sysPrefTypeMap.get(key);
    		// The read lock cannot be upgraded, so it is released before taking the write lock and
    		// the map is checked again, as another thread may have inserted meanwhile.
    		if ( result == null ) {
    			sysPrefTypeMapLock.readLock().release();

    			sysPrefTypeMapLock.writeLock().acquire();
    			result = (SysDefaultPrefType)sysPrefTypeMap.get(key);
    			if ( result == null ) {
        			WebIServerSession session = WebObjectsFactory.getInstance().getIServerSession();
        			// A fresh session with only the server name set; the constructor stores a copy
        			// of it.
        			session.setServerName(serverName);

    				result = new SysDefaultPrefType(LABEL_DEFAULTS,session);
    				sysPrefTypeMap.put(key, result);
    			}
    			sysPrefTypeMapLock.writeLock().release();
    		} else {
				sysPrefTypeMapLock.readLock().release();
    		}
    	} catch (InterruptedException interruptedException) {
    		// The interrupt flag is restored before wrapping, so callers can still see the
    		// interruption.
    		Thread.currentThread().interrupt();

    		Log.logger.logp(Level.SEVERE, CLASSNAME,
    				"getDefault", "EXCEPTION", interruptedException);
    		throw new MSTRUncheckedException(interruptedException);
    	}

    	return result;
    }

    /** 
       * Returns an SysPrefType object that corresponds to the 
       * local system preferences file for session-specific default preferences.  
       * This entry refers to the server-level preferences for default preferences.
       * @param serverName Name of the Intelligence Server (optional)
       * @param projectName Name of the project(optional)
       * @return the <code>SysPrefType</code> object specific to the session
       * which contains preference definitions for user-specific preferences
     * @deprecated replaced with {@link #getDefault(String)} and {@link #getDefault(WebIServerSession)}
	 */
	  @Deprecated
	  public static SysDefaultPrefType getDefault(String serverName, String projectName)
    	throws PreferencesException {
    	WebIServerSession session = WebObjectsFactory.getInstance().getIServerSession();
    	if (serverName == null) {
    		// A null server becomes "", which getFileName maps to the plain .properties defaults
    		// file.
    		serverName = "";
    	}
    	session.setServerName(serverName);
    	session.setProjectName(projectName);
    	// The project name is set, but the key and file name use the project ID, resolved by the
    	// session.
    	return getDefault(session);
    }

 /** 
  * Returns an SysPrefType object that corresponds to the 
  * local system preferences file for session-specific default preferences.  
  * This entry refers to the server-level preferences for default preferences.
  * @param session A WebIServerSession object (optional)
  * @return the <code>SysPrefType</code> object specific to the session
  * which contains preference definitions for user-specific preferences
  */
  public static SysDefaultPrefType getDefault(WebIServerSession session)
    throws PreferencesException  {

   	try {
   		// Key is "" for a null session, the server name with no project ID, otherwise the server
   		// name, a newline and the project ID.
   		String key = getServerProjectKey(session);

		sysPrefTypeMapLock.readLock().acquire();

		SysDefaultPrefType result = (SysDefaultPrefType)sysPrefTypeMap.get(key);

		if ( result == null ) {
			sysPrefTypeMapLock.readLock().release();

			sysPrefTypeMapLock.writeLock().acquire();

			result = (SysDefaultPrefType)sysPrefTypeMap.get(key);
			if ( result == null ) {
				// A null session is allowed; it gives an instance that uses the plain .xml
				// defaults file name.
				result = new SysDefaultPrefType(LABEL_DEFAULTS,session);
				sysPrefTypeMap.put(key, result);
			}

			// If the project ID lookup throws in getServerProjectKey, it happens before any lock
			// is acquired, so no lock is held.
			sysPrefTypeMapLock.writeLock().release();
		} else {
			sysPrefTypeMapLock.readLock().release();
		}

		return result;
   	} catch (WebObjectsException webObjectsException) {
   		throw new MSTRUncheckedException(webObjectsException);
   	} catch (InterruptedException interruptedException) {
   		Thread.currentThread().interrupt();

   		throw new MSTRUncheckedException(interruptedException);
   	}
   }

    /** 
	 * Returns the path to the system preferences file. (This is not in any 
	 * specific format, just a hint telling us where to find the file and what
	 * information to use from the index (corresponding file architecture))
	 * @return a string equivalent to the path to the system preferences file
     */
    public synchronized String getFilePath() throws IllegalStateException
    {
    	if ( _filepath == null )
    		_filepath = USER_SYSTEM_DEFAULTS_FILE;
    	return _filepath;
    }

    public synchronized void setFilePath(String filepath) 
    	throws java.io.FileNotFoundException, IOException, IllegalArgumentException
	{
    	// resolve relative filepath
    	_filepath = FileFinder.findPath(filepath); 
    	// No setChanged call precedes this, so Observable sends no notification.
    	notifyObservers(this);
    }
    
    /**
     * Returns some prefix before '.xml'.
     * Used by subclasses to create filenames
     */
    String getFilePrefix()
    {
    	// With an extra-params session _label is null, so the prefix becomes "sys_null".
    	return SYS_PREFIX + _label;
    }
    
    /**
     * Returns a hint for this object which can be any unique String/Object to identify this object
     * in a cache.  In this case it's the label.
     * @see com.ralrerix.utils.cache.CacheHint
     * 
     * @return the label of this preferences file
     */
    public String getHint()
    {
    	// The label alone is the hint, so every instance with the same label is equal and shares a
    	// cache key.
    	String filepath = _label;

    	//CacheHint.getHint() needs to strip potential session-specific information
    	return filepath;
    }

    public boolean equals(Object query) {

		if (query instanceof SysPrefType) {

			SysPrefType t = (SysPrefType) query;
			return getHint().equals(t.getHint());
		}

		return false;
    }

    public int hashCode() {

		return getHint().hashCode();
    }

    public String toString()
    {
    	return getHint();
    }
    
    /**
     * Returns any nonNull object (other than null) for any valid state 
     * @param state for which hint is checked
     * @return any nonnull Object
     */
    public Long getCacheStateId(String state)
	{
		// The state is always the same, so the cache never sees the file as changed through this
		// method.
		return ZERO_STATE_ID;
	}
	
    public void setCacheStateId(String state, Long stateId){}

	private static String getServerProjectKey(String serverName,String projectName){
		if (StringUtils.isEmpty(projectName)) return serverName;
		// A newline separates server and project so that neither part's text can make two pairs
		// collide.
		return serverName + StringUtils.NEWLINE +projectName;
	}
	
	private static String getServerProjectKey(WebIServerSession session) throws WebObjectsException{
		if (session == null) return "";
		if (StringUtils.isEmpty(session.getProjectID())) return session.getServerName();
		return session.getServerName() + StringUtils.NEWLINE + session.getProjectID();
	}
	
	String getXmlFileName(){
		return _xmlFileName;
	}
	
	String getPropertiesFileName(){
		return _propertiesFileName;
	}
	
	InputStream getInputStream() throws IOException {
		String filePath = getFilePath();
		try {
			if (FileFinder.checkIfValid(filePath,
					5)) {
				return FileUtil.newFileInputStream(filePath);
			} else {
				URL url = FileFinder.findResource(filePath);
				//fall back to the resource with the bare file name, e.g. when 
				//filePath is an absolute path that cannot be found as a resource.
				if (url == null) {
					filePath = FileUtil.newFile(filePath).getName();
					url = FileFinder.findResource(filePath);
				}
				if (url == null) {
					// A null return means no file or resource exists; load then leaves the map
					// empty instead of failing.
					return null;
				} else {
					return FileFinder.getResourceAsStream(filePath);
				}
			}
		} catch (MSTRAccessDeniedException e) {
			throw new IOException(e);
		}
	}


}
