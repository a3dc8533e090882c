package com.ralrerix.web.objects;

import com.ralrerix.utils.StringStore;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.objects.admin.ObjectLockSource;
import com.ralrerix.web.objects.admin.ObjectLockSourceImpl;
import com.ralrerix.web.objects.admin.licensing.LicenseSource;
import com.ralrerix.web.objects.admin.monitors.MonitorFactory;
import com.ralrerix.web.objects.admin.monitors.MonitorSource;
import com.ralrerix.web.objects.rw.RWSource;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLUserPrivilege;
import com.ralrerix.webapi.MSTRWebAPIException;

/**
 * This is the starting class that creates the source objects that implement source interfaces.
 * This class allocates the sources to be requested.<br><br>
 */

public final class WebObjectsFactory {

  /**
   * Stores references to all IServer sessions.
   */
  private WebIServerSessionList iServerSessionList;

  /**
   * Pointer to the WebScheduleSource object.
   * This will be inialized when the first time someone calls getScheduleSource.
   */
  private WebScheduleSourceImpl scheduleSource;

  /**
   * Pointer to the WebElementSource object.  This will be inialized when the first time
   * someone calls getElementSourceObject.
   */
  private WebElementSourceImpl elementSource;
  
  /**
   * Pointer to the WebObjectSource object.  This will be inialized when the first time
   * someone calls getObjectSource.
   */
  private WebObjectSourceImpl objectSource;
  
  /**
   * Pointer to the WebReportSource object.
   */
  private WebReportSourceImpl reportSource;
  
  /**
   * Pointer to the WebDocumentSource object.
   */ 
  private WebDocumentSourceImpl documentSource;

  /**
   * Pointer to the WebInboxSource object.
   */
  private WebInboxSourceImpl inboxSource;  
  
  /**
   * Pointer to the WebProjectSource object.
   */
  private WebProjectSourceImpl projectSource;  

  /**
   * Pointer to the WebSubscriptionsSource object.
   */
  private WebSubscriptionsSource subscriptionsSource;  

  /**
   * Pointer to the WebClusterSource object.
   */
  private WebClusterSourceImpl clusterSource;
  
  /**
   * Pointer to the WebMDUpdateSource object.
   */
  private WebMDUpdateSource mdUpdateSource;
  
  /**
   * Pointer to the WebEncryptionKeysSource object.
   * This is a source used for managing session encryption keys.
   */
  private WebEncryptionKeysSource encryptionKeysSource;

  /****************************
   * Stores a pointer to the WebClusterAdmin object.
   * */
  private WebClusterAdmin clusterAdmin;

  /******
   * Stores a pointer to the LicenseSource object.
   *
   */
  private LicenseSourceImpl licenseSource;

  /**
   * Stores a pointer to the RWSource object.
   *
   */
  private RWSourceImpl rwSource;

  /** 
   * Session returned by getIServerSession instead of the active session, when set.
   */
  private WebIServerSession proxy;

  /** The browser type, -1 when not set. **/
  private int browserType = -1;
  
  /**
   * Resolves the messages for the display locale.
   */
  MessagesManager messages;
  

  /**
   * The monitor factory object, created on first call to getMonitorSource.
   */
  private MonitorFactory monitorFactory;
  
  /**
   * Pointer to the WebObjectLockSource.
   * This will be inialized when the first time
   * someone calls getObjectLockSource.
   */
  private ObjectLockSource objectLockSource;
  
  /**
   * Created on first call to getAssociatedScheduleSource.
   */
  private WebAssociatedScheduleSource associatedScheduleSource;  
  
  /**
   * Holds the privilege object read by the last checkUserPrivilege call. It is replaced on each
   * call that has a live session.
   */
  private IDSSXMLUserPrivilege cachedPrivileges;
  /**
   * These caches are static, so every factory instance shares them. Entries are keyed by the
   * session passed as the cache hint.
   */
  private static UserPrivilegesCache userPrivilegesCache =
  new UserPrivilegesCache();
  private static UserPrivilegesXmlCache userPrivilegesXmlCache =
  new UserPrivilegesXmlCache();
  private static FlexSettingsXmlCache flexSettingsXmlCache =
  new FlexSettingsXmlCache();
  /**
   * This is a shared singleton, and getResolvedAnalysisQuota reads it through getInstance instead
   * of through this field.
   */
  private static UserAnalysisQuotaCache userAnalysisQuotaCache =
  UserAnalysisQuotaCache.getInstance();

  /**
   * Memoized result of serverSupportsFormEditing. It is valid only after formEditingChecked is set
   * to true.
   */
  private boolean formEditingSupported = false;
  private boolean formEditingChecked = false;

  /**
   * Created lazily by getStringStore.
   */
  private StringStore stringStore; //reference to the string store
  /**
   * Constructor used by getInstance().
   */
  private WebObjectsFactory() {
    //Create a WebIServerSessionListImpl object.
    iServerSessionList = new WebIServerSessionListImpl(this); 
    // Start with one active session, the one getIServerSession hands out to be set up.
    iServerSessionList.newSession();
    // Every source starts out null and is created by its getter on first use. The getters have no
    // locking, so a factory should not be shared between threads.
    scheduleSource = null;
    elementSource = null;
    objectSource = null;
    reportSource = null;
    inboxSource = null;
    projectSource = null;
    cachedPrivileges = null;
    subscriptionsSource = null;
    clusterAdmin = null;
    licenseSource = null;
    monitorFactory = null;
    objectLockSource = null;
    clusterSource = null;
    mdUpdateSource = null;
    encryptionKeysSource = null;
    associatedScheduleSource = null;
  }
  
  /**
   * Creates a factory whose getIServerSession always returns the given proxy session instead of
   * the active session in the list. The privilege and XML cache lookups still use the list's
   * active session.
   */
  WebObjectsFactory(WebIServerSession proxy){
	  this();
	  this.proxy = proxy;
  }

  /**
   * Creates the instance of the class to allow access to other sources
   * <code><b>Example</b><code>:
   *   <pre><code>
   *   WebObjectsFactory factory = WebObjectsFactory.getInstance();
   *   WebScheduleSource scheduleSource = factory.getScheduleSource();
   * </code></pre>
   * @return The object that gives access to other sources and the user sessions.
   */
  public static WebObjectsFactory getInstance() {
    // Each call returns a new factory with its own session list and sources. Nothing is shared
    // between factories except the static caches.
    WebObjectsFactory factory = new WebObjectsFactory();
    return factory;
  }
  
  /**
   * @return WebObjectSource
   * */
  public WebObjectSource getObjectSource() {
    // Lazily creates the source and reuses it. The same pattern is used by every source getter
    // below.
    if (objectSource == null) {
      objectSource = new WebObjectSourceImpl(this);
    }
    return objectSource;
  }
  
  /**
   * @return WebScheduleSource
   */
  public WebScheduleSource getScheduleSource() {
    if (scheduleSource == null) {
      scheduleSource = new WebScheduleSourceImpl(this);
    }
    return scheduleSource;
  }
  
    /**
   * @return WebAssociatedScheduleSource
   */
  public WebAssociatedScheduleSource getAssociatedScheduleSource() {
    if (associatedScheduleSource == null) {
      associatedScheduleSource = new WebAssociatedScheduleSourceImpl(this);
    }
    return associatedScheduleSource;
  }
  
  
  public WebReportSource getReportSource() {
    if (reportSource == null) {
      reportSource = new WebReportSourceImpl(this);
    }
    return reportSource;  
  }
  
  /**
   * Gets the element source, creating it on first use.
   */
  public WebElementSource getElementSourceObject() {
      if (elementSource == null) {
          elementSource = new WebElementSourceImpl(this);
      }
      return elementSource;
  }

  /** Returns the proxy session if set, otherwise the active session. **/
  public WebIServerSession getIServerSession() {
  	// When a proxy was supplied to the constructor, it is returned even if the session list has a
  	// different active session.
  	if(proxy != null){
  	    return proxy;
  	}else{
  	    return (WebIServerSession)iServerSessionList.getActiveSession();
  	}
  }  
  
  public WebDocumentSource getDocumentSource() {
    if (documentSource == null) {
      documentSource = new WebDocumentSourceImpl(this);
    }
    return documentSource;
  }
  
  public WebInboxSource getInboxSource() {
    if (inboxSource == null) {
      inboxSource = new WebInboxSourceImpl(this);
    }
    return inboxSource;
  }  
  
  public WebSubscriptionsSource getSubscriptionsSource() {
    if (subscriptionsSource == null) {
      subscriptionsSource = new WebIServerSubscriptionsSourceImpl(this);
    }
    return subscriptionsSource;
  }  
  
  public WebProjectSource getProjectSource() {
    if (projectSource == null) {
      projectSource = new WebProjectSourceImpl(this);
    }
    return projectSource;
  }


  public WebClusterSource getClusterSource() {
    if (clusterSource == null) {
      clusterSource = new WebClusterSourceImpl(this);
    }
    return clusterSource;
  }

  public WebMDUpdateSource getMDUpdateSource() {
    if (mdUpdateSource == null) {
      mdUpdateSource = new WebMDUpdateSourceImpl(this);
    }
    return mdUpdateSource;
  }
  
  /**
   * Gets an instance of the encryption keys source.
   * @return the encryption keys source
   */
  public WebEncryptionKeysSource getEncryptionKeysSource()
  {
      if (encryptionKeysSource == null) {
          encryptionKeysSource = new WebEncryptionKeysSourceImpl (this);
      }
      return encryptionKeysSource;
  }




  public WebClusterAdmin getClusterAdmin() {
    if (clusterAdmin == null) {
      clusterAdmin = new WebClusterAdminImpl(this);
    }
    return clusterAdmin;
  }
  
  /**
   * Checks whether this user has a specific privilege.
   * @param operation:  Use the <code>ENUM_DSS_XML_PRIVILEGE_*</code>
   */
  public boolean checkUserPrivilege(int operation)
    throws WebObjectsException {
      // Uses the list's active session directly, not getIServerSession, so a proxy session is not
      // checked here.
      return checkUserPrivilege(operation, (WebIServerSession)iServerSessionList.getActiveSession());
  }

  protected boolean checkUserPrivilege(int operation, WebIServerSession iSession)
  throws WebObjectsException {
    
    boolean rightGranted = false;
    try{
        // A session that is not alive gets false, not an exception, and the cached privilege field
        // is left as it was.
        if (iSession.isAlive()){
            cachedPrivileges = (IDSSXMLUserPrivilege) userPrivilegesCache.get(iSession);
            rightGranted = cachedPrivileges.CheckPrivilege(operation);
        }
    } catch (CacheException ce) {
      WebObjectsException ioe;
      // Unwraps a WebObjectsException that the cache loader wrapped, so callers see the original
      // error. Any other cache failure is wrapped in a new exception. The same unwrapping is
      // repeated in the cache readers below.
      if (ce.getCause() != null && ce.getCause() instanceof WebObjectsException)
        ioe = (WebObjectsException) ce.getCause();
      else
        ioe = new WebObjectsException(ce);
      throw ioe;
    } catch(MSTRWebAPIException e){
        throw new WebObjectsException(e);    
    }

    return rightGranted;

  }

  public String getUserPrivilegeXml() throws WebObjectsException {
    try {
      String userPrivilegeXml = (String)userPrivilegesXmlCache.get(iServerSessionList.getActiveSession());
      return userPrivilegeXml;
    } catch (CacheException ce) {      
        WebObjectsException ioe;
        if (ce.getCause() != null && ce.getCause() instanceof WebObjectsException)
            ioe = (WebObjectsException) ce.getCause();
        else
            ioe = new WebObjectsException(ce);
        throw ioe;
    }
  }
  
  public String getFlexSettingsXml() throws WebObjectsException {
    try {
      String flexSettings =
      (String)flexSettingsXmlCache.get(iServerSessionList.getActiveSession());
      return flexSettings;
    } catch (CacheException ce) {
        WebObjectsException ioe;
        if (ce.getCause() != null && ce.getCause() instanceof WebObjectsException)
            ioe = (WebObjectsException) ce.getCause();
        else
            ioe = new WebObjectsException(ce);
        throw ioe;
    }
  }

  /**
   * Throws the raw cache exception, so callers must handle Exception.
   */
  IDSSXMLUserPrivilege getPrivilege() throws Exception {
    return (IDSSXMLUserPrivilege) userPrivilegesCache.get(iServerSessionList.getActiveSession());
  }

  /**
   * Gets a reference to the object that represents the license source for this iServer.
   */
  
  public LicenseSource getLicenseSource() {
    if (licenseSource == null) {
      licenseSource = new LicenseSourceImpl(this);
    }
    return licenseSource;
  }

  /**
   * Gets a reference to the object that represents the RW source for this iServer.
   */

  public RWSource getRWSource() {
    if (rwSource == null) {
      rwSource = new RWSourceImpl(this);
    }
    return rwSource;
  }

  /**
   * The result is computed once per factory and then reused. If the server version cannot be read,
   * true is returned without memoizing, so the next call tries again.
   */
  boolean serverSupportsFormEditing() {
    if (formEditingChecked)
      return formEditingSupported;
    boolean supported = false;
    String serverVersion = null;
    try {
      serverVersion = WebUtils.getServerVersion(getIServerSession());
    }
    catch (Exception e) {
      return true;
    }
    // Split the version into its four dot-separated parts
    String version = serverVersion;
    String[] versionParts = new String[4];
    int part;
    for (part=0; part<3; part++) {
      int pos = version.indexOf(".");
      if (pos != -1) {
        versionParts[part] = version.substring(0, pos);
        version = version.substring(pos+1);
      }
    }
    versionParts[part]=version;
    boolean allPartsSet = true;
    for (int i=0; i<4; i++) {
      if (versionParts[i]==null)
        allPartsSet=false;
    }
    if (allPartsSet) {
      try {
        int v1 = Integer.parseInt(versionParts[0]);
        int v2 = Integer.parseInt(versionParts[1]);
        int v4 = Integer.parseInt(versionParts[3]);
        if (v1 == 7) {
          if (v2 == 2) {
            if (v4 >= 256)
              supported = true;
          }
          else if (v2 > 2)
            supported = true;
        }
        else if (v1 > 7)
          supported = true;
      }
      catch (NumberFormatException e) {
      }
    }
    formEditingChecked = true;
    formEditingSupported = supported;
    return formEditingSupported;
  }

  public WebIServerSessionList getIServerSessionList(){
  	return this.iServerSessionList;
  }
  
  /**
   * The monitor factory is created once. Each call asks it for a source of the requested type.
   */
  public MonitorSource getMonitorSource(int objectType) {   
    if (monitorFactory == null) {
      monitorFactory = MonitorFactory.getInstance(this);
    }
    return monitorFactory.getMonitorSource(objectType);
  }
  
  public ObjectLockSource getObjectLockSource() {
    if (objectLockSource == null) {
      objectLockSource = new ObjectLockSourceImpl(this);
    }
    return objectLockSource;
  }
  
  Preferences getPreferences() {
      WebIServerSession user = getIServerSession();
      // Returns null when there is no session, when preferences are not configured, or when
      // loading fails. Callers must handle null.
      if (user != null) {
	      PreferencesMgr mgr = PreferencesMgr.getInstance();
	      if (mgr.isConfigured()) {
	        try {
	          return mgr.getUserPreferences(user);
	        } catch (PreferencesException e) {
	          return null;
	        }
	      }
      }
      return null;
  }

  /**
   * @return com.ralrerix.utils.StringStore
   */
  StringStore getStringStore() {

    if (stringStore == null)
      stringStore = new StringStore();
    return stringStore;
  }

  /**
   * Sets the MessagesManager object responsible for
   * resolving approprate descriptor for this locale.
   * @param newM messages
   */
  public void setMessagesManager(MessagesManager newM){
    messages = newM;
  }

  /**
     * Sets the integer indicating which browser the user is
     * currently using.
     * @param newBrowserType int
     */
  public void setBrowserType(int newBrowserType) {
    this.browserType = newBrowserType;
  }

  /**
   * Gets the integer indicating which browser the user is
   * currently using.
   * @return browser type
   */
  public int getBrowserType() {
    return browserType;
  }

  /**
   * Checks to see if a messages manager is set.
   * @return true if it does have a set of resources tied
   */
  boolean hasDescriptors() {
    if (messages != null)
      return true;
    else
      return false;
  }

  /**
   * Returns the String associated with the key in this object's resource
   * @param key
   * @return String messges
   */
  String getDescriptor(String key) {
    // With no messages manager, the key is returned wrapped in brackets so missing text is
    // visible. For example, "title" becomes "[title]".
    if (hasDescriptors())
      return messages.getMessages(getIServerSession().getDisplayLocale()).getString(key);
    else
      return "[" + key + "]";
  }

  /**
   *
   * Return the String associated the key in the resource bundle.
   * If the resource bundle is not available, return the default value instead.
   *
   * @param key key in the resource bundle
   * @param defaultMsg default message
   * @return string
   */
  public String getDescriptor(String key, String defaultMsg) {
    if (hasDescriptors())
      return messages.getMessages(getIServerSession().getDisplayLocale()).getString(key);
    else
      return defaultMsg;
  }

  /**
   * Returns 0 when the cache holds null for the session. Cache failures are unwrapped the same way
   * as in checkUserPrivilege.
   */
  public int getResolvedAnalysisQuota() throws WebObjectsException {
    int quota = 0;
    try {
      Integer quotaInt =
        (Integer)UserAnalysisQuotaCache.getInstance().get(getIServerSession());
      if (quotaInt != null)
        quota = quotaInt.intValue();
    } catch (CacheException ce) {
        WebObjectsException ioe;
	    if (ce.getCause() != null && ce.getCause() instanceof WebObjectsException)
      	  ioe = (WebObjectsException) ce.getCause();
	    else
          ioe = new WebObjectsException(ce);
        throw ioe;
    }
    return quota;
  }

  /**
   * Loads user privileges from the server by session ID. Both failure types are wrapped so that
   * the WebObjectsException reaches callers as the cause.
   */
  private static class UserPrivilegesCache extends SessionCacheBase {
    private UserPrivilegesCache() {
      super("upriv");
    }

    protected Object load(CacheHint hint) throws CacheException {
      try {
          WebIServerSession s = (WebIServerSession)hint;
          IDSSXMLUserPrivilege privileges
              = DSSXMLClassFactory.getServerSessionInstance().GetUserPrivilege(s.getSessionID());
          return privileges;
      } catch (MSTRWebAPIException e) {
          throw new CacheException(new WebObjectsException(e));
      } catch (WebObjectsException e) {
          throw new CacheException(e);
      }
    }
  }

  /**
   * Loads the user privilege XML by session ID. Errors are wrapped the same way as in
   * UserPrivilegesCache.
   */
  private static class UserPrivilegesXmlCache extends SessionCacheBase {
    private UserPrivilegesXmlCache() {
      super("uprivXml");
    }

    protected Object load(CacheHint hint) throws CacheException {
      try {
	      WebIServerSession s = (WebIServerSession) hint;
          String xml =
              DSSXMLClassFactory.getServerSessionInstance().GetUserPrivilegeXML(s.getSessionID());
	      return xml;
      } catch (MSTRWebAPIException e) {
          throw new CacheException(new WebObjectsException(e));
      } catch (WebObjectsException e) {
          throw new CacheException(e);
      }
    }
  }

  /**
   * Loads the flex properties XML by session ID. Unlike the privilege caches, an
   * MSTRWebAPIException is passed to the CacheException directly, so callers wrap it in a new
   * WebObjectsException instead of unwrapping it.
   */
  private static class FlexSettingsXmlCache extends SessionCacheBase {
    private FlexSettingsXmlCache() {
      super("flexXml");
    }

    protected Object load(CacheHint hint) throws CacheException {
	  WebIServerSession s = (WebIServerSession) hint;
	  try{
		  String xml = WebUtils.getObjectServer().GetFlexProperties(s.getSessionID());
		  return xml;
 	  }catch(WebObjectsException e){
		  throw new CacheException(e);
	  }catch(MSTRWebAPIException e){
		  throw new CacheException(e);
	  }
	  		
    }
  }
   
}
