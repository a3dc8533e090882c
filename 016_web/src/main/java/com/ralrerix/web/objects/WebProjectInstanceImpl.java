/*
 * Holds one project instance's properties, which package-level setters fill in, and fetches
 * related objects through the shared WebObjectsFactory. Most getters log the stored value at FINE
 * level and return it. The project object is fetched from the object source once and then cached.
 * Status changes go to the configuration server as a small XML document before the local field is
 * updated. The subscription overloads all end in the filter-based one, which scopes the filter to
 * this project. Stored time strings are converted to local text or timestamps only when read,
 * through the session's date-time converter.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.ArrayList;

class WebProjectInstanceImpl implements WebProjectInstance {
  public String getProjectDSSID() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getProjectDSSID",  "Property value", projectDSSID);
    }
    return projectDSSID;
  }

  public String getProjectName() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getProjectName",  "Property value", projectName);
    }
    return projectName;
  }

  public String getProjectDescription() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getProjectDescription",  "Property value", projectDescription);
    }
    return projectDescription;
  }

  public int getID() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getID",  "Property value", String.valueOf(projectID));
    }
    return projectID;
  }

  public int getStatus() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getStatus",  "Property value", String.valueOf(status));
    }
    return status;
  }

  /**
   * These defaults (empty strings, ID -1, status 0) are what the getters return until a setter
   * runs. The project list parser also passes the ID and status defaults back as fallbacks when
   * the pid or ps attributes are absent.
   */
  WebProjectInstanceImpl(WebObjectsFactory factory) {
    projectDSSID = "";
    projectName = "";
    projectDescription = "";
    projectID = -1;
    status = 0;
    this.factory = factory;
  }

  void setProjectDSSID(String projectDSSID) {
    this.projectDSSID = projectDSSID;
  }

  void setProjectName(String projectName) {
    this.projectName = projectName;
  }

  void setProjectDescription(String projectDescription) {
    this.projectDescription = projectDescription;
  }

  void setID(int ID) {
    projectID = ID;
  }

  void setStatusInternal(int status) {
    this.status = status;
  }

  public WebProject getProjectInfo() throws WebObjectsException {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getProjectInfo",  "ENTRY");
    }
    // The result is cached only after getObject returns. If it throws, the field stays null, so
    // the next call tries again, and the finally block still logs RETURN.
    if (projectInfo == null) {
      try {
        // 32 is the project object type
        projectInfo = (WebProject)factory.getObjectSource().getObject(projectDSSID, 32, false);
      } finally {
        if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.logp(Level.FINE, CLASSNAME, "getProjectInfo",  "RETURN", projectInfo);
        }
      }
    }
    return projectInfo;
  }

  public WebClusterNode[] getHostingNodes() {
    try {
      // Each call builds a new array, so callers can change it without touching the internal list,
      // but the node objects themselves are shared.
      return (WebClusterNode[]) hostingNodes.toArray(new WebClusterNode[hostingNodes.size()]);
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "getHostingNodes",  "Property value", hostingNodes);
      }

    }
  }

  /**
   * Null nodes are skipped. Duplicates are not checked, so the same node added twice is reported
   * twice by getHostingNodes.
   */
  void addHostingServer(WebClusterNode node) {
    if (node != null) {
      hostingNodes.add(node);
    }
  }

  boolean isLoadedOnServer(String sName) {
    try {
      // A null name, or any MSTRWebAPIException during lookup, yields false rather than an error.
      if (sName != null) {
        // The given name is first resolved to the cluster node's own name, so the comparison below
        // is against canonical node names rather than the raw input.
        String sRealName = DSSXMLClassFactory.getAdminInstance().GetClusterNode(sName).getNodeName();
        for (int i = 0; i < hostingNodes.size(); i++) {
          if (sRealName.equals(((WebClusterNode) hostingNodes.get(i)).getNodeName())) {
            return true;
          }
        }
        return false;
      }
    } catch (MSTRWebAPIException e) {
      return false;
    }
    return false;
  }

  public void setStatus(int iStatus) throws WebObjectsException {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setStatus",  "ENTRY", String.valueOf(iStatus));
    }
    try {
      // The server call comes first, so the local status changes only if it succeeds. On failure
      // the old value stays and the API exception is rethrown wrapped.
      DSSXMLClassFactory.getServerSessionInstance().getConfigServer().SetProjectStatus(factory.getIServerSession().getSessionID(), buildStatusXML(iStatus));
      this.status = iStatus;
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "setStatus",  "RETURN");
      }
    }
  }

  /**
   * Builds a single project_status element with pgd set to this project's DSS ID and ps set to the
   * requested status. For example, status 1 gives ps="1".
   */
  String buildStatusXML(int iStatus) {
    XMLBuilder xmlbuilder = new XMLBuilder();
    xmlbuilder.addChild("project_status");
    xmlbuilder.addAttribute("pgd", projectDSSID);
    xmlbuilder.addAttribute("ps", iStatus);
    xmlbuilder.closeAll();
    return xmlbuilder.toString();
  }

  public SimpleList getSubscriptions(int nIncludeType) throws WebObjectsException {
    // Passes 0 for both start and count to the paged overload.
    return getSubscriptions(nIncludeType, 0, 0);
  }

/**
 * Gets a list of the subscriptions in this project, filtered by the given include type.
 * @param nIncludeType -- filter type
 * @param iStart -- starting index of the subscriptions to return
 * @param iCount -- number of subscriptions to return
 * @return SimpleList -- the subscriptions for this project
 * @exception WebObjectsException -- for a communication error
 */
  public SimpleList getSubscriptions(int nIncludeType, int iStart, int iCount) throws WebObjectsException {
    return getSubscriptions(new WebSubscriptionsFilterImpl(nIncludeType), iStart, iCount);

  }

/**
 * Retrieves a list of the subscriptions in this project using a filter.   A null filter is replaced by a default one.   The filter is restricted to this project.
 * @param filter -- filter for subscriptions
 * @param iStart -- starting index of the subscriptions to return
 * @param iCount -- number of subscriptions to return
 * @return SimpleList -- the subscriptions for this project
 * @exception WebObjectsException -- for a communication error
 */
  public SimpleList getSubscriptions(WebSubscriptionsFilter filter, int iStart, int iCount) throws WebObjectsException {
    WebSubscriptionsFilterImpl filterImpl;
    if (filter == null) {
      filterImpl = new WebSubscriptionsFilterImpl();
    } else {
      // Any filter not created as a WebSubscriptionsFilterImpl fails this cast with a
      // ClassCastException.
      filterImpl = (WebSubscriptionsFilterImpl) filter;
    }
    // The caller's filter object is changed in place: it is cleared and then bound to this project
    // before the helper runs the query.
    filterImpl.clearInternal();
    filterImpl.setProject(this);
    return WebIServerSubscriptionContentHelper.getSubscriptions(factory, filterImpl, iStart, iCount);
  }

  WebProjectInstance copy() {
    // The copy gets its own hosting-node list, but the node objects and the cached project info
    // are the same references as in the source.
    WebProjectInstanceImpl instance = new WebProjectInstanceImpl(factory);
    instance.projectDSSID = projectDSSID;
    instance.projectName = projectName;
    instance.projectDescription = projectDescription;
    instance.projectID = projectID;
    instance.status = status;
    instance.factory = factory;
    instance.hostingNodes = new ArrayList();
    for (int i = 0; i < hostingNodes.size(); i++) {
      instance.hostingNodes.add(hostingNodes.get(i));
    }
    instance.projectInfo = projectInfo;
    instance.ownerName = ownerName;
    instance.ownerId = ownerId;
    instance.modificationTime = modificationTime;
    instance.creationTime = creationTime;
    return instance;
  }

  public String getAlias() {
    return alias;
  }

  void setAlias(String alias) {
    this.alias = alias;
  }

  void setLCID(String lcid) {
    this.lcid = lcid;
  }

  String getLCID() {
    return lcid;
  }

  private String getLocalTime(String strTime) {
    String strConvTime = "";
    try {
      // Null or empty input skips conversion and returns an empty string. Any exception from the
      // converter is logged at SEVERE and also gives an empty string.
      if (StringUtils.isNotEmpty(strTime)) {
        strConvTime = ((WebIServerSessionImpl)factory.getIServerSession()).getDateTimeConverter().convert(strTime);
      }
    } catch (Exception e) {
      Log.logger.logp(Level.SEVERE, CLASSNAME, "getLocalTime",  "Property value", strTime);
    }
    return strConvTime;
  }

  private long getLocalTimestamp(String strTime) {
    long timestamp = 0;
    try {
      // Same as getLocalTime, but the fallback for empty input or a conversion failure is 0.
      if (StringUtils.isNotEmpty(strTime)) {
        timestamp = ((WebIServerSessionImpl)factory.getIServerSession()).getDateTimeConverter().getTimestamp(strTime);
      }
    } catch (Exception e) {
      Log.logger.logp(Level.SEVERE, CLASSNAME, "getLocalTimestamp",  "Property value", strTime);
    }
    return timestamp;
  }

  public String getCreationTime() {
    return getLocalTime(creationTime);
  }

  public String getModificationTime() {
    return getLocalTime(modificationTime);
  }

  public long getCreationTimeStamp() {
    return getLocalTimestamp(creationTime);
  }

  public long getModificationTimeStamp() {
    return getLocalTimestamp(modificationTime);
  }

  public boolean hasOwner() {
    // An owner counts as present only when the ID is non-null and at least 32 characters long. An
    // empty or short ID is treated as no owner.
    return (ownerId != null && ownerId.length() >= 32);
  }

  void setOwnerId(String value) {
    ownerId = value;
  }

  void setOwnerName(String value) {
    ownerName = value;
  }

  void setModificationTime(String value) {
    modificationTime = value;
  }

  void setCreationTime(String value) {
    creationTime = value;
  }

  public WebObjectInfo getOwner() throws WebObjectsException {
    WebObjectInfoImpl owner = null;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getOwner",  "ENTRY");
    }
    try {
      // Without an owner, a localized error message is built and logged at WARNING, then thrown
      // with its error code. Owner is still null, so the finally block logs a null return.
      if (!hasOwner()) {
        String[] astrArgs = new String[1];
        astrArgs[0] = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147481529);
        String strMessage = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(), -2147205072, astrArgs);
        WebObjectsException e = new WebObjectsException(strMessage, -2147205072);
        Log.logger.logp(Level.WARNING, CLASSNAME, "getOwner",  "EXCEPTION", e);
        throw e;
      }
      // The owner object is built from the stored owner ID, with the stored owner name applied.
      owner = new WebUserImpl(factory, ownerId);
      owner.setNameSpecial(ownerName);

    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "getOwner",  "RETURN", owner);
      }
    }

    return owner;
  }

  private String projectDSSID;
  private String projectName;
  private String projectDescription;
  private int projectID;
  private int status;
  private WebObjectsFactory factory;
  /**
   * Filled only through addHostingServer and read by getHostingNodes, isLoadedOnServer and copy.
   */
  private ArrayList hostingNodes = new ArrayList();
  private WebProject projectInfo;
  private String alias = "";
  private String lcid;
  private String creationTime;
  private String modificationTime;
  private WebObjectInfo owner = null;
  private String ownerId = null;
  private String ownerName = null;
  private static final String CLASSNAME = "com.ralrerix.web.objects.WebProjectInstanceImpl";
}
