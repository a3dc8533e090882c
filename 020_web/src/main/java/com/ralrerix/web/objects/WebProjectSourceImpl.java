package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.cache.CacheHint;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLSupportRuntimeException;
import com.ralrerix.web.objects.localization.RegionalOptionsHelper;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLServerSession;
import com.ralrerix.webapi.IDSSXMLUserProjectPrivilege;
import com.ralrerix.webapi.MSTRWebAPIException;

import org.xml.sax.SAXException;

/**
 * WebProjectSourceImpl implements the WebProjectSource interface and therefore
 * provides methods to facilitate the searching and retrieving of project
 * information.
 *
 */
class WebProjectSourceImpl implements WebProjectSource {
  /**
   * Bit flags passed unchanged to every GetUserProjectsInCluster call; starts at 0 and changes
   * only through setProjectFlags.
   */
  private int _projectFlags;

  private WebObjectsFactory _factory;

  /**
   * Per-instance copy of the privilege object, filled from the shared cache on the first
   * checkPrivilege call and reused afterwards. It is never cleared, so later cache refreshes do
   * not reach an instance that already holds a value.
   */
  private IDSSXMLUserProjectPrivilege cachedProjectPrivileges;

  /**
   * Shared by every instance in the process; entries are looked up with the server session as the
   * hint.
   */
  private static UserProjectPrivilegesCache userProjectPrivilegesCache =
    new UserProjectPrivilegesCache();

  /**
   * Shared by every instance. getProjects(true) refreshes it for the current session, so a forced
   * refresh is seen by all instances that use the same key.
   */
  private static ProjectInstancesCache projectInstancesCache =
    new ProjectInstancesCache();

  private static final String CLASSNAME = "com.ralrerix.web.objects.WebProjectSourceImpl";


  /**
   * Creates an instance of the WebProjectSourceImpl
   *
   * @param factory
   */
  WebProjectSourceImpl (WebObjectsFactory factory) {
    super();

    // A null factory falls back to the shared factory instance, so _factory is never null after
    // construction.
    if (factory == null) {
      _factory = WebObjectsFactory.getInstance();
    }
    else _factory = factory;

    _projectFlags = 0;
  }

  /**
   * Returns the projects currently loaded on the server.
   *
   * @return the WebProjects object
   * @throws WebObjectsException
   * @see  com.ralrerix.web.objects.WebProjectSource#getProjects()
   */
  public WebProjectInstances getProjects() throws WebObjectsException {
    WebProjectInstancesImpl unfiltered = null;
    WebProjectInstancesImpl projects = new WebProjectInstancesImpl (_factory, "");

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getProjects", "ENTRY");
    }

    try {
      unfiltered = getProjectsInClusterHelper();

      // Walks from the last index down to 0, so the filtered result holds the matching projects in
      // reverse of the cached order.
      for (int ii = unfiltered.size()-1; ii >= 0; ii--) {
        WebProjectInstanceImpl project = (WebProjectInstanceImpl)unfiltered.get(ii);

        // Only projects loaded on the server this session is connected to are kept. The cached
        // list itself is not changed because matches are copied into a new collection.
        if (project.isLoadedOnServer(_factory.getIServerSession().getServerName())) {
          projects.add(project);
        }
      }

      return projects;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        // The RETURN trace logs the unfiltered cluster list, not the filtered result that is
        // returned.
        Log.logger.logp(Level.FINE, CLASSNAME, "getProjects", "RETURN", unfiltered);
      }
    }
  }

 /**
   * Returns the projects currently loaded on the server.
   *
   * @param force if true, the list will be refreshed.
   * @return the WebProjects object
   * @throws WebObjectsException
   * @see  com.ralrerix.web.objects.WebProjectSource#getProjects(boolean)
   */
  public WebProjectInstances getProjects( boolean force ) throws WebObjectsException {
    if (force) {
      try {
        // A refresh failure surfaces as WebObjectsException, and the list is not read in that
        // case. On success the list is then reloaded through the normal cached path.
        projectInstancesCache.refresh(this._factory.getIServerSession());
      }
      catch (CacheException e) {
        throw new WebObjectsException(e);
      }
    }
 
    return getProjects();
  }
 
  /**
   * Returns a set of projects that are currently loaded on the intelligence
   * server in the cluster.
   *
   * @return A WebProjects object. The WebProjects object returned is read-only.
   * @throws WebObjectsException
   * @see com.ralrerix.web.objects.WebProjectSource#getProjectsInCluster
   */
  public WebProjectInstances getProjectsInCluster()
                      throws WebObjectsException {
    WebProjectInstancesImpl ProjectsImp = null;

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getProjectsInCluster", "ENTRY");
    }

    try {
      ProjectsImp = getProjectsInClusterHelper();
      return ProjectsImp;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "getProjectsInCluster", "RETURN", ProjectsImp);
      }
    }
  }

  private WebProjectInstancesImpl getProjectsInClusterHelper() throws WebObjectsException {
    WebProjectInstancesImpl ProjectsImp = null;
    try {
      // The session is both the cache hint and the source of the key. Callers get the cached
      // collection object itself, not a copy.
      ProjectsImp = (WebProjectInstancesImpl)projectInstancesCache.get(_factory.getIServerSession());
      return ProjectsImp;
    }
    catch (CacheException e) {
      throw new WebObjectsException(e);
    }
  }
 
  /**
   * Returns a set of WebProjects that are currently available to
   * the current user for the specified project source.
   *
   * @return A WebProjects object.
   * @throws WebObjectsException
   * @see com.ralrerix.web.objects.WebProjectSource#getAccessibleProjects
   */
  public WebProjectInstances getAccessibleProjects() throws WebObjectsException {
    WebProjectInstancesImpl unfiltered = null;

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getAccessibleProjects", "ENTRY");
    }

    try {
      // Each call fetches a new collection from the server, so removing items below does not
      // affect any cache.
      unfiltered = getUserProjectsInClusterHelper();
      // Goes backwards so that removing an item does not shift the indexes still to be visited.
      for (int ii = unfiltered.size()-1; ii >= 0; ii--) {
        WebProjectInstanceImpl project = (WebProjectInstanceImpl)unfiltered.get(ii);

        if (!project.isLoadedOnServer(_factory.getIServerSession().getServerName())) {
          unfiltered.remove(project);
        }
      }

      return unfiltered;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "getAccessibleProjects", "RETURN", unfiltered);
      }
    }
  }

  /**
   * Returns a set of WebProjects that are currently on a intelligence server 
   * and are available to the current user.
   *
   * @return A WebProjects object.
   * @throws WebObjectsException
   * @see com.ralrerix.web.objects.WebProjectSource#getAccessibleProjectsInCluster
   */
  public WebProjectInstances getAccessibleProjectsInCluster()
                                     throws WebObjectsException {
    return getUserProjectsInClusterHelper();
  }

  private WebProjectInstancesImpl getUserProjectsInClusterHelper()
      throws WebObjectsException {
    WebProjectInstancesImpl projects = null;
    IDSSXMLServerSession serverSessionInstance = null;
    WebIServerSessionTrusted session = (WebIServerSessionTrusted)_factory.getIServerSession();
    // The metadata locale XML is sent only when the session's metadata locale is set; otherwise
    // null is passed to the server.
    String mdXML = session.getMetadataWebLocale().getLocale() == null ? null :
        RegionalOptionsHelper.getMDXML(session);

    serverSessionInstance = DSSXMLClassFactory.getServerSessionInstance();
    WebIServerSessionImpl.initAuthInfo(serverSessionInstance, session);

    String xml = null;

    // The NT SID is set only for the duration of the server call. The finally block clears it on
    // every path, including exceptions.
    session.setNTSID();

    try {
      // A session ID is preferred when present; otherwise the request authenticates with login,
      // password and auth mode.
      if (StringUtils.isNotEmpty(session.getSessionID(false))) {
          xml = serverSessionInstance.GetUserProjectsInCluster(session.getSessionID(false),
                                                               _projectFlags,
                                                               mdXML);
      }
      else {
          xml = serverSessionInstance.GetUserProjectsInCluster(session.getLogin(),
                                                               session.getPassword(),
                                                               session.getAuthMode(),
                                                               _projectFlags,
                                                               mdXML);
      }
    }
    catch (MSTRWebAPIException e) {
      // Only this one error code triggers a second attempt, using the login credentials. Every
      // other error is wrapped and rethrown. The retry is made even when the first attempt already
      // used credentials.
      if (e.getErrorCode() != -2147209160) {
      throw new WebObjectsException(e);
      }
      else {
        // retry with the login credentials
        try {
          xml = serverSessionInstance.GetUserProjectsInCluster(session.getLogin(),
                                                               session.getPassword(),
                                                               session.getAuthMode(),
                                                               _projectFlags,
                                                               mdXML);
        }
        catch (MSTRWebAPIException e2) {
          throw new WebObjectsException(e2);
        }
      }
    }
    finally {
      session.clearNTSID();
    }

    // The collection is built with the session's factory rather than _factory.
    projects = new WebProjectInstancesImpl(session.getFactory(), xml);
    return projects;
  }


  /**
   * Returns the project flags set for the project source.
   *
   * @return Project flags.
   */
  public int getProjectFlags() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getProjectFlags", "Property value", String.valueOf(_projectFlags));
    }

    return _projectFlags;
  }

  /**
   * Sets the project flags for the project source.
   *
   * @param flags
   */
  public void setProjectFlags(int flags) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setProjectFlags", "Property value", String.valueOf(flags));
    }

    _projectFlags = flags;
  }


  /**
   * This method returns the project status, or null if the status
   * properties are not available.
   *
   * @return Status of the project
   */
  public WebProjectStatus getProjectStatus() throws WebObjectsException {
    WebProjectStatusImpl status = new WebProjectStatusImpl(_factory);
    try {
      status.checkPropertyAvailability();
    } catch (WebObjectsException we) {
        // A missing property set or missing status property means status is unsupported, and null
        // is returned. Any other error is passed on.
        if (we.getErrorCode() == status.ERROR_PROPERTY_NOT_FOUND) {
            return null;
        }
        else {
            throw we;
        }
    }
    return status;
  }

  /**
   * Obtains the properties for the specified category.
   *
   * @param category
   * @return A propertySet object
   * @throws WebObjectsException
   * @see  com.ralrerix.web.objects.WebProjectSource#getProjectProperties(java.lang.String)
   */
  public WebPropertySet getProjectProperties(String category)
                                  throws WebObjectsException {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getProjectProperties", "ENTRY", String.valueOf(category));
    }

    WebPropertySet props = null;

    try {
      WebProjectPropertiesCache cache = WebProjectPropertiesCache.getInstance();

      props = cache.getPropertySet(_factory.getIServerSession(), category);

      return props;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "getProjectProperties", "RETURN", props);
      }
    }
  }

 /**
   * Obtains the PromptCustomStyles information.
   * 
   * @return A PromptCustomStyles object 
   * @throws WebObjectsException, IllegalArgumentException
   * 
   *  */
  public WebPromptCustomStyles getPromptCustomStyles() throws WebObjectsException, IllegalArgumentException {

	WebPromptCustomStyles promptStyles = null;

    try {
	  WebProjectPropertiesCache cache = WebProjectPropertiesCache.getInstance();
      promptStyles = cache.getPromptCustomStyles(_factory.getIServerSession());

      return promptStyles;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "getPromptCustomStyles", "RETURN", promptStyles);
      }
    }
  }

  /**
   * Sets the properties in the specified properties.
   *
   * @param propertySet
   * @throws WebObjectsException
   * @see  com.ralrerix.web.objects.WebProjectSource#saveProjectProperties(com.ralrerix.web.objects.WebPropertySet)
   */
  public void saveProjectProperties(WebPropertySet propertySet)
                         throws WebObjectsException {
    WebProjectPropertiesCache cache = WebProjectPropertiesCache.getInstance();
    cache.save(_factory.getIServerSession(), propertySet);
  }

  /**
   * Retrieves the repository projects information from the config server.
   *
   * @return projects The list of repository projects.
   * @throws WebObjectsException The error message.
   * @see com.ralrerix.web.objects.WebProjectSource#getRepositoryProjects
   */
  public WebProjectInstances getRepositoryProjects() throws WebObjectsException {
    WebProjectInstancesImpl repositoryProjectsImpl;

    IDSSXMLServerSession srv = DSSXMLClassFactory.getServerSessionInstance();
    String xml = "";

    try {

      // Uses getSessionID(), unlike the calls elsewhere that use getSessionID(false). The result
      // is not cached, so each call goes to the server.
      xml = srv.getConfigServer().GetRepositoryProjects( _factory.getIServerSession().getSessionID() );
    }
    catch (MSTRWebAPIException e) {
      Log.logger.throwing(CLASSNAME, "getRepositoryProjects", e);
      throw new WebObjectsException(e);
    }

    repositoryProjectsImpl = new WebProjectInstancesImpl(_factory, xml);

    return repositoryProjectsImpl;
  }


  void handleRepositoryProjectsXML( String xml, WebProjectReferencesImpl prjRefs ) throws SAXException {
    WebUtils.parseXML(xml, new RepositoryMiHandler(prjRefs));
  }

  private static class RepositoryMiHandler extends AbstractHandler {
    WebProjectReferencesImpl    prjRefs;

    RepositoryMiHandler (WebProjectReferencesImpl prjRefs) throws SAXSupportException {
      super();
      this.prjRefs = prjRefs;
    }

    protected void doStartElement (String uri,
                                   String localName,
                                   String qName,
                                   AttributesXt attributes) throws SAXException {
      // Only elements at depth 2 are examined, so a "prjrefs" element at any other depth is
      // ignored.
      if (depth != 2) return;

      if (localName.equals("prjrefs")) { // NOI18N
        // Hands the live parser to the references object so it can consume the element's content
        // itself.
        prjRefs.handlePrjRefs (parser);
      }
    }

    protected void doEndElement (String uri,
                                 String localName,
                                 String qName) throws SAXException {
    }
  }



  /**
   * Updates project loads to balance the current load of projects
   * among servers.
   *
   * @throws WebObjectsException
   * @see  com.ralrerix.web.objects.WebProjectSource#updateProjectsInCluster()
   */
  public void updateProjectsInCluster() throws WebObjectsException {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "updateProjectsInCluster", "ENTRY");
    }

    IDSSXMLServerSession srv = DSSXMLClassFactory.getServerSessionInstance();;

    try {
      srv.getServerAdmin().PerformProjectLoadBalancing( _factory.getIServerSession().getSessionID() );
    }
    catch (MSTRWebAPIException e) {
      Log.logger.throwing (CLASSNAME, "updateProjectsInCluster", e);
      throw new WebObjectsException(e);
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "updateProjectsInCluster", "RETURN");
      }
    }
  }

  /**
   * Checks if the privilege is set for the current user.
   *
   * @param privilegeName The privilege to check.
   * @param featurePrivilege The privilege flag passed to the privilege check.
   * @return Whether the specified privilege is set.
   * @throws WebObjectsException The error message.
   * @see com.ralrerix.web.objects.WebProjectSource#checkPrivilege
   */
  public boolean checkPrivilege(String privilegeName, int featurePrivilege)
                                   throws WebObjectsException {
    boolean rst = false;
    try {
      // Loaded only once per instance; a CacheException whose cause is a WebObjectsException is
      // unwrapped below so callers see the original error.
      if (this.cachedProjectPrivileges == null) {
        this.cachedProjectPrivileges = (IDSSXMLUserProjectPrivilege) userProjectPrivilegesCache.get(this._factory.getIServerSession());
      }
      rst = cachedProjectPrivileges.CheckPrivilege(privilegeName, featurePrivilege);
    }
    catch (CacheException ce) {
      WebObjectsException woe = null;

      if ((ce.getCause() != null) && (ce.getCause() instanceof WebObjectsException)) {
        woe = (WebObjectsException) ce.getCause();
      }
      else {
        woe = new WebObjectsException(ce);
      }
      throw woe;
    }
    catch (MSTRWebAPIException mwe) {
      throw new WebObjectsException(mwe);
    }


    return rst;
  }


  /**
   * Retrieves the locales information for the project of the current session.
   * If there is no session, server locales information will be retrieved.
   *
   * @return the ProjectLocales object or null.
   * @throws WebObjectsException The error message.
   */
  ProjectLocalesHandler getProjectLocales() throws WebObjectsException, MSTRWebAPIException, XMLSupportRuntimeException, SAXException  {

     WebIServerSession iserverSession = this._factory.getIServerSession();
     // Without a session, server locales are requested through the null project ID path.
     if (iserverSession != null) {
         return getProjectLocales(iserverSession.getProjectID());
     }
     else {
         return getProjectLocales((String)null);
     }
  }


  /**
   * Retrieves the project locales information.
   *
   * @param projectId The project ID. If it is empty, server locales information will be retrieved.
   * @return the ProjectLocales object or null.
   * @throws WebObjectsException The error message.
   */
  ProjectLocalesHandler getProjectLocales(String projectId) throws WebObjectsException, MSTRWebAPIException, XMLSupportRuntimeException, SAXException  {

    IDSSXMLServerSession serverSessionInstance = null;
    WebIServerSession iserverSession = null;
    String localesXML = null;

    iserverSession = this._factory.getIServerSession();

    // Returns null for servers without V9 internationalization support. Note that iserverSession
    // is dereferenced here without a null check, unlike the no-argument overload.
    if (RegionalOptionsHelper.supportsV9Internationalization(iserverSession.getServerName(), iserverSession.getServerPort())) {
        serverSessionInstance = DSSXMLClassFactory.getServerSessionInstance();
        WebIServerSessionImpl.initConnInfo(serverSessionInstance, this._factory.getIServerSession());
        // An empty or null project ID asks for server locales instead of project locales.
        if (StringUtils.isNotEmpty(projectId)) {
          if (StringUtils.isNotEmpty(iserverSession.getSessionID(false))) {
            localesXML = serverSessionInstance.GetProjectLocales(iserverSession.getSessionID(false), projectId);
          }
          else {
            localesXML = serverSessionInstance.GetProjectLocales(projectId);
          }
        }
        else {
            localesXML = serverSessionInstance.GetServerLocales();
        }

        final ProjectLocalesHandler handler = new ProjectLocalesHandler(projectId);
        SAXSupport.getInstance().parse(localesXML, handler);

        return handler;
    }
    else {
        return null;
    }
  }

  /**
   * Retrieves the project creator object that contains details about creating
   * a new project(s)
   *
   * @return the WebProjectCreator object
   */
  public WebProjectCreator getProjectCreator() {

    IDSSXMLServerSession serverSessionInstance = DSSXMLClassFactory.getServerSessionInstance();
    WebIServerSessionImpl.initConnInfo(serverSessionInstance, this._factory.getIServerSession());

    WebProjectCreator creator = new WebProjectCreatorImpl(this._factory, serverSessionInstance);

    return creator;

  }


  private static class UserProjectPrivilegesCache extends SessionCacheBase {

    private UserProjectPrivilegesCache() {
      // The second constructor argument is not passed by ProjectInstancesCache.
      super("uprojpriv", "uppr");
    }

    protected Object load(CacheHint hint) throws CacheException {
      try {
        IDSSXMLUserProjectPrivilege prjPriv = null;
        IDSSXMLServerSession serverSessionInstance = DSSXMLClassFactory.getServerSessionInstance();
        WebIServerSession session = (WebIServerSession)hint;
  
        // Privileges for all projects are fetched at once, with null and true as the remaining
        // arguments.
        prjPriv = (IDSSXMLUserProjectPrivilege)serverSessionInstance.GetUserAllPrivilege(session.getSessionID(), null, true);
  
        return prjPriv;
      }
      catch (WebObjectsException woe) {
        throw new CacheException(woe);
      }
      catch (MSTRWebAPIException mwe) {
        throw new CacheException(new WebObjectsException(mwe));
      }
    }
  }

  /**
   * Caches to avoid round trip to the server to get the project instances list.
   */
  private static class ProjectInstancesCache extends SessionCacheBase {

    private ProjectInstancesCache() {
      super("prjInst");
    }

    /**
     * The key is the session ID. Sessions without one share the NO_KEY entry, so they all see the
     * same cached project list.
     */
    protected Object getKey(CacheHint hint) throws CacheException {
          WebIServerSession session = (WebIServerSession)hint;
          if (session != null) {
              try {
                  String sessionID = session.getSessionID(false);
                  if (StringUtils.isNotEmpty(sessionID)) {
                      return sessionID;
                  }
              }
              catch (WebObjectsException woe) {
                throw new CacheException(woe);
              }
          }
      return NO_KEY;
    }

    protected Object load(CacheHint hint) throws CacheException {
      WebProjectInstancesImpl projectsImp = null;
      WebIServerSession session = (WebIServerSession)hint;
      String xml;
      
      // The hint is dereferenced without a null check, whereas getKey tolerates a null session.
      String serverName = session.getServerName();
      int serverPort = session.getServerPort();

      IDSSXMLServerSession serverSessionInstance = DSSXMLClassFactory.getServerSessionInstance();

        WebIServerSessionImpl.initConnInfo(serverSessionInstance, session);

        try{
            String locale = null;
            // Servers with V9 internationalization get the metadata locale XML; older servers use
            // the overload without it. The flags argument is 0 in both cases.
            if (RegionalOptionsHelper.supportsV9Internationalization(serverName, serverPort)) {
              locale = RegionalOptionsHelper.getMDXML(session);
              xml = serverSessionInstance.GetProjectsInCluster( locale, 0);
            } else {
              xml = serverSessionInstance.GetProjectsInCluster(0);
            }
        }
        catch (MSTRWebAPIException e) {
          throw new CacheException(e);
        }
      projectsImp = new WebProjectInstancesImpl(session.getFactory(), xml);

      return projectsImp;
    }
  }
}
