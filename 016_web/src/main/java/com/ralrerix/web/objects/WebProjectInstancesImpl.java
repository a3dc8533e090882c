package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * A lazily built list of project instances, parsed from the cached project-list XML. An optional
 * status filter is applied as entries are added.
 */
class WebProjectInstancesImpl implements WebProjectInstances {

  /**
   * constructs a project instance collection from the given project list XML
   */
  WebProjectInstancesImpl(WebObjectsFactory factory,String strProjectListXML)
   {
    this.cachedXML = strProjectListXML;
    this.collection = null;
    this.factory = factory;
    // Parses straight away. A SAX error leaves an empty collection instead of failing
    // construction.
    loadFromXML();
  }

  private WebProjectInstancesImpl(WebProjectInstancesImpl source) {
    this.cachedXML = source.cachedXML;
    // Copies the list, but the instances inside it are shared. statusFilter is not copied.
    this.collection = new ArrayList<>(source.collection);
    this.factory = source.factory;
  }

  /**
   * returns the number of project instances in this list.
   *
   * @return the number of project instances in this list
   */
  public int size() {
    int size = -1;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "size",  "ENTRY");
    }

    try {
      if (collection == null) {
        loadFromXML();
      }
      size = collection.size();
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "size",  "RETURN", String.valueOf(size));
      }
    }

    return size;
  }

  boolean contains(String sName) {
    if (collection == null) {
      loadFromXML();
    }
    Iterator iText = collection.iterator();
    while (iText.hasNext()) {
      WebProjectInstance instance = (WebProjectInstance) iText.next();
      // Calls equals on each project name, so a null name held in the list throws
      // NullPointerException.
      if (instance.getProjectName().equals(sName)) {
        return true;
      }
    }
    return false;
  }

  boolean containsByDSSID(String pDSSID) {
    if (collection == null) {
      loadFromXML();
    }
    Iterator iText = collection.iterator();
    while (iText.hasNext()) {
      WebProjectInstance instance = (WebProjectInstance) iText.next();
      // A null pDSSID never matches, and a null ID on an instance throws.
      if (instance.getProjectDSSID().equals(pDSSID)) {
        return true;
      }
    }
    return false;
  }

  /**
   * returns <code>true</code> if this collection contains no project instances.
   *
   * @return <code>true</code> if this collection contains no project instances
   */
  public boolean isEmpty() {
    boolean isEmpty = false;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty",  "ENTRY");
    }

    try {
      if (collection == null) {
        loadFromXML();
      }
      isEmpty = collection.isEmpty();
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty",  "RETURN", String.valueOf(isEmpty));
      }
    }

    return isEmpty;
  }

  /**
   * returns the list items stored at the indicated index position.
   *
   * @param index an index into this collection, where 0 indicates the first position
   *
   * @return the list item stored at that position in the collection
   */
  public WebProjectInstance get(int index)  throws IndexOutOfBoundsException {
    WebProjectInstance instance = null;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "get",  "ENTRY", String.valueOf(index));
    }
    try {
      if (collection == null) {
        loadFromXML();
      }
      instance = (WebProjectInstance) collection.get(index);

    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "get",  "RETURN", instance);
      }
    }
    return instance;
  }

  /**
   * is a legacy enumeration method.  Returns an enumeration of the project instances.
   *
   * @return an enumeration of the project instances
   */
  public Enumeration<WebProjectInstance> elements() {
    if (collection == null) {
      loadFromXML();
    }
    return Collections.enumeration(collection);
  }

  /**
   * returns the list item with the specified id.
   *
   * @param id the id of the desired list item
   *
   * @return the list item with the specified id
   *
   * @throws <code>java.lang.IllegalArgumentException</code> if the list item was not found
   */
  public WebProjectInstance itemByID(int id) throws IllegalArgumentException  {
    WebProjectInstance instance = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        // The "not found" exception also passes through finally, which then logs the last instance
        // it checked, not null.
        Log.logger.entering(CLASSNAME, "itemByID", new Object[] {String.valueOf(id)});
      }
      if (collection == null) {
        loadFromXML();
      }
      Iterator iText = collection.iterator();
      while (iText.hasNext()) {
        instance = (WebProjectInstance) iText.next();
        if (instance.getID() == id) {
          return instance;
        }
      }
      IllegalArgumentException e = new IllegalArgumentException("Object with given project ID not found in collection");
      Log.logger.logp(Level.SEVERE, CLASSNAME, "itemByID",  "EXCEPTION", e);
      throw e;

    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "itemByID",  "RETURN", instance);
      }
    }

  }

  public WebProjectInstance itemByName(String name)  throws IllegalArgumentException {
    return itemByName(name,false);
  }

  public WebProjectInstance itemByDSSID(String id)  throws IllegalArgumentException {
    // A null ID returns null, but an unknown ID throws IllegalArgumentException.
    if (id == null) {
      return null;
    }
    if (collection == null) {
      loadFromXML();
    }
    Iterator iText = collection.iterator();
    while (iText.hasNext()) {
      WebProjectInstance instance = (WebProjectInstance) iText.next();
      if ((id.equals(instance.getProjectDSSID()))) {
        return instance;
      }
    }
    IllegalArgumentException e = new IllegalArgumentException("Project DSS ID not found: " + id);
    Log.logger.logp(Level.SEVERE, CLASSNAME, "itemByDSSID",  "EXCEPTION", e);
    throw e;
  }

  /**
   * Drops the parsed list so the next access reparses cachedXML with the new filter. A null array
   * disables filtering.
   */
  public void setFilterStatus(int[] iStatus) {
    statusFilter = iStatus;
    collection = null;
  }

  public WebProjectInstances find(int[] iStatus) {
    // Builds an independent list from the same XML, leaving this one's filter unchanged. The
    // constructor parses once unfiltered, and the first access reparses with iStatus applied.
    WebProjectInstances  parent = new WebProjectInstancesImpl(factory, cachedXML);
    ((WebProjectInstancesImpl )parent).setFilterStatus(iStatus) ;
    return parent ;
  }

  /**
   * Null instances pass the filter, so add can store null.
   */
  private boolean passFilters(WebProjectInstance instance) {
    if (instance == null) {
      return true;
    }
    if (!checkStatusFilter(instance)) {
      return false;
    }
    return true;
  }

  private boolean checkStatusFilter(WebProjectInstance node) {
    if (statusFilter == null) {
      return true;
    }
    for (int i = 0; i < statusFilter.length; i++) {
      if (node.getStatus() == (statusFilter[i])) {
        return true;
      }
    }
    return false;
  }

  void add(WebProjectInstance instance) {
    if (passFilters(instance)) {
      // Assumes collection is not null. Only loadFromXML's parse calls this, and it runs after the
      // list exists.
      collection.add(instance);
    }
  }

  void remove(WebProjectInstance instance) {
    collection.remove(instance);
  }

  private void loadFromXML() {
     try {
       // The list is created or cleared before parsing, so a parse error leaves it empty or partly
       // filled, never null.
       if (collection == null) {
         collection = new ArrayList<>();
       } else {
         collection.clear();
       }
       if (StringUtils.isNotEmpty(cachedXML)) {
         SAXSupport.getInstance().parse(cachedXML,new ProjectListParser());
       }
     }catch (SAXException e) {
       if (Log.logger.isLoggable(Level.FINER)) {
         Log.logger.logp(Level.FINER,CLASSNAME,"loadFromXML","error reading the projectsXML " + e.getMessage());
       }

     }
   }

      /**
   * returns the list item with the specified name and case sensitivity.
   *
   * @param name the name of the desired list item
   * @param t true indicates that the search should be case insensitive
   *
   * @return the list item with the specified name
   *
   * @throws java.lang.IllegalArgumentException if the list item was not found
   */
  public WebProjectInstance itemByName(String name, boolean t)  throws IllegalArgumentException {
    WebProjectInstance instance = null;

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "itemByName",  "ENTRY", name);
    }
    try {
      if (collection == null) {
        loadFromXML();
      }
      Iterator iText = collection.iterator();
      for ( ; iText.hasNext(); ) {
        instance = (WebProjectInstance) iText.next();
        if (t) {
          // A null name throws NullPointerException here in both branches, unless the list is
          // empty.
          if (name.equalsIgnoreCase(instance.getProjectName())) {
            return instance;
          }
        } else {
          if (name.equals(instance.getProjectName())) {
            return instance;
          }
        }
      }
      IllegalArgumentException e = new IllegalArgumentException("Object not found: " + name);
      Log.logger.logp(Level.SEVERE, CLASSNAME, "itemByName",  "EXCEPTION", e);
      throw e;

    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "itemByName",  "RETURN", instance);
      }
    }

  }

  /**
   * A local <code>Parser</code>-class for the project instance list XML
   *  contents.
   *
   * @see com.ralrerix.utils.xml.AbstractHandler
   */
  private class ProjectListParser extends AbstractHandler {
    /**
     * Called when a new start tag is found. An <code>sp</code> element creates a new
     * project instance and adds it to the collection; a <code>server</code> element
     * inside it adds the matching cluster node as a hosting node.
     *
     * @param uri the uri of the start element
     * @param name the name of the start element
     * @param qName the qName qualifier of the start element name
     * @param attrs the attribute list for the current element
     */
    protected void doStartElement(String uri, String name, String qName, AttributesXt attrs) throws Exception {

      // Project entries are expected at element depth 3, with their server children at depth 4.
      // Entries at other depths are ignored.
      if (depth == 3 && "sp".equals(name)) {
        wpii = new WebProjectInstanceImpl(factory);
        wpii.setProjectDSSID(attrs.getValue("pgd"));
        wpii.setProjectName(attrs.getValue("pn"));
        wpii.setProjectDescription(attrs.getValue("pdes"));
        // Missing pid or ps attributes keep the constructor defaults, -1 and 0.
        wpii.setID(attrs.getIntValue("pid", wpii.getID()));
        wpii.setStatusInternal(attrs.getIntValue("ps", wpii.getStatus()));
        wpii.setAlias(attrs.getValue("alias"));
        wpii.setLCID(attrs.getStrValue("lcl_id", null));
        wpii.setCreationTime(attrs.getStrValue("ct", null));
        wpii.setModificationTime(attrs.getStrValue("mdt", null));
        wpii.setOwnerId(attrs.getStrValue("owid", null));
        wpii.setOwnerName(attrs.getStrValue("ow", null));
        // Fetches the project object from the server for each entry during parsing. If that fails,
        // the exception ends the parse of this entry.
        WebProjectImpl wp = (WebProjectImpl) wpii.getProjectInfo();
        wp.setAccessGrantedInternal(attrs.getIntValue("acg", 0));

        add(wpii);
        // Reset for each project, so doEndElement knows whether this project listed any server.
        hasServerInfo = false;
      } else if (depth == 4 && "server".equals(name)) {
        hasServerInfo = true;
        String serverName = attrs.getStrValue("n");
        String domain = attrs.getStrValue("dmn", null);
        // Tries the bare name first, then the address of name.domain, then the address of the bare
        // name.
        WebClusterNode node = admin.getClusterNode(serverName);
        if (node == null) {
          if (StringUtils.isEmpty(domain)) {
            node = admin.getClusterNode(getHostAddr(serverName));
          } else {
            node = admin.getClusterNode(getHostAddr(serverName + "." + domain));
            if (node == null) {
              node = admin.getClusterNode(getHostAddr(serverName));
            }
          }
        }
        if (node != null) {
          wpii.addHostingServer(node);
        } else {
          String serverTmp = serverName + (StringUtils.isEmpty(domain) ? "" : '.' + domain);
          WebCluster cluster = admin.getCluster(getHostAddr(serverTmp));

          // An unresolved server is logged only, and parsing continues without that hosting node.
          if (cluster == null) {
            MSTRUncheckedException e = new MSTRUncheckedException("Intelligence Server " + serverTmp + " associated with '" + wpii.getProjectName() + "' is not available");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "doStartElement",  "EXCEPTION", e);
          }
        }
      }
    }

    /**
     * Resolves a host name to an address. Returns the input unchanged if the lookup throws.
     */
    private String getHostAddr(String serverName) {
      try {
        return DSSXMLClassFactory.getAdminInstance().GetHostAddr(serverName);
      } catch (MSTRWebAPIException e) {
        // fall back to the passed name
      }
      return serverName;
    }


    /**
     * Called when an end tag is found. A project without server information is
     * assigned all nodes of the current session's cluster.
     *
     * @param uri the uri of the end element
     * @param name the name of the end element
     * @param qName the qName qualifier of the end element name
     */
    protected void doEndElement(String uri, String name, String qName) throws SAXException {
      // A project with no server children gets every node of the current session server's cluster.
      // A lookup failure is logged, and the project is left with no hosting nodes.
      if (depth == 3 && "sp".equals(name) && !hasServerInfo) {
        String serverName = factory.getIServerSession().getServerName();
        try {
          WebCluster cluster = admin.getCluster(serverName);
          for (int n = 0; n < cluster.size(); n++) {
            wpii.addHostingServer(cluster.get(n));
          }
        } catch (WebObjectsException e) {
          Log.logger.logp(Level.WARNING, CLASSNAME, "doEndElement",  e.getMessage(), e);
        }
      }
    }

    WebProjectInstanceImpl wpii;
    /**
     * Set once for each parser, meaning once for each loadFromXML call.
     */
    WebClusterAdmin admin = WebObjectsFactory.getInstance().getClusterAdmin();
    private final static String CLASSNAME = "com.ralrerix.web.objects.WebProjectInstancesImpl$ProjectListParser";
    boolean hasServerInfo;
  }

  private int[] statusFilter;
  private List<WebProjectInstance> collection;
  private String cachedXML;
  private WebObjectsFactory factory;
  private final static String CLASSNAME = "com.ralrerix.web.objects.WebProjectInstancesImpl";
}
