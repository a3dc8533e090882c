package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.web.beans.UserEntityBean;
import com.ralrerix.web.beans.UserGroupBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.admin.users.WebUserGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Holds the chain of ancestor user groups leading to the target group bean. The target group
 * itself is kept out of the list and appended only when the state is written.
 */
class GroupPathBeanImpl extends AbstractPersistableAppComponent implements GroupPathBean
{
  private final static String CLASS_NAME = "com.ralrerix.web.app.beans.GroupPathBeanImpl";

  /**
   * A list of the path elements.
   * 
   * @serial
   */
  private List _pathElems;

  /**
   * Returns the list of path elements. <b>Note that this may have side-effects as
   * _pathElems will be initialized with a new ArrayList if null.</b>
   * 
   * @return the same list object as _pathElems
   */
  private List getPathElementsCollection()
  {
    if (_pathElems == null)
    {
      _pathElems = new ArrayList();
    }
    return _pathElems;
  }

  public List getPathElements()
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASS_NAME, "getPathElements", "Property value");

    // Returns a read-only view; callers cannot change the path through it, but changes made by
    // this bean remain visible.
    return _pathElems != null ? Collections.unmodifiableList(_pathElems) : Collections.unmodifiableList(Collections.EMPTY_LIST);
  }

  /**
   * The status of this GroupPathBean's data collection.
   * 
   * @serial
   */
  private int _xmlStatus;

  GroupPathBeanImpl()
  {
    super();
    _pathElems = null;
  }

  /**
   * Serializes this bean's <code>_pathElems</code> and its target bean to a
   * {@link FlatStateSerializer}, or parses them from the tokenizer.
   * 
   * @param ser
   *          the serializer to write out state to, or null to parse
   * @param flags
   *          serialization flags
   * @param tok
   *          the tokenizer to read state from when parsing
   */
  protected void doFlatState(FlatStateSerializer ser, int flags, FlatStateTokenizer tok)
  {
    if (ser != null)
    {
      // serialize
      if (_pathElems != null && _pathElems.size() > 0)
      {
        for (int i = 0; i < _pathElems.size(); i++)
        {
          // Path elements are written first and the target group last, so on parse the target
          // group ends up as the last element. doCollectData then removes it again.
          buildOnePathElem(ser, getUserGroup(i));
        }
      }

      buildOnePathElem(ser, getTargetUserGroup());
    }
    else
    {
      // parse
      String objectId = tok.nextStr();

      if (objectId != null)
      {
        try
        {
          // An empty or null token ends the list. If one ID fails to load, parsing stops there and
          // only the IDs read so far are kept.
          do
          {
            addUserGroup(objectId);
          }
          while ((objectId = tok.nextStr()) != null && objectId.length() > 0);
        }
        catch (WebObjectsException e)
        {
        }
      }
    }
  }

  /**
   * Adds a user group ID (object ID) to the list of path elements in the group
   * path bean.
   * 
   * @param id
   */
  private WebUserGroup addUserGroup(String id) throws WebObjectsException, IllegalArgumentException
  {
    WebUserGroup userGroup = null;

    // The numeric arguments are passed to getObject unchanged; the result is cast straight to
    // WebUserGroup.
    userGroup = (WebUserGroup)getSessionInfo().getFactory().getObjectSource().getObject(id, 34, 8705, true);

    getPathElementsCollection().add(userGroup);

    return userGroup;
  }

  /**
   * Returns the target bean's user group, <code>null</code> if the target
   * bean is not a user group bean and cannot be considered as a group for the
   * group path frame.
   * 
   * @return a user group, or null
   */
  private WebUserGroup getTargetUserGroup()
  {
    if (isTargetGroupBean())
    {
      try
      {
        WebUserGroup userGroup = (WebUserGroup)((UserGroupBean)getTargetBean()).getObjectInfo();
        // A new, unsaved group has no stable ID to store, so it is left out of the path.
        if ((userGroup == null) || (userGroup.isNew())) { return null; }
        return userGroup;
      }
      catch (WebBeanException e)
      {
      }
    }

    return null;
  }

  private boolean isTargetGroupBean()
  {
    return (getTargetBean() != null) && (getTargetBean() instanceof UserGroupBean);
  }

  /**
   * Writes a path element's ID to the flat state of this GroupPathBean.
   * 
   * @param ser
   *          the current serializer to write out definition to
   * @param userGroup
   *          the path element (the user group) to be serialized
   */
  private void buildOnePathElem(FlatStateSerializer ser, WebUserGroup userGroup)
  {
    if (userGroup == null)
    {
      return;
    }

    ser.addStr(userGroup.getID());
  }

  /**
   * Collects data: drops a trailing path element equal to the target group
   * and rectifies the remaining path elements.
   */
  public void doCollectData()
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "doCollectData");

    // Status 2 is set before collecting, 3 on success, and 4 if rectifying the path throws.
    _xmlStatus = 2;

    super.doCollectData();

    WebComponent targetBean = getTargetBean();

    getPathElementsCollection();

    // the target group is not kept as the last path element
    if ((_pathElems.size() > 0) && (targetBean instanceof UserGroupBean) && equals(_pathElems.get(_pathElems.size() - 1), (UserGroupBean)targetBean))
    {
      _pathElems.remove(_pathElems.size() - 1);
    }

    try
    {
      this.rectifyPathElems();

      _xmlStatus = 3;
    }
    catch (Exception e)
    {
      _xmlStatus = 4;
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "doCollectData");
  }

  public int getXMLStatus()
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASS_NAME, "getXMLStatus", "Property value");

    return _xmlStatus;
  }

  /**
   * Utility function to compare a path element (an object) with a UserEntityBean.
   * 
   * @param left
   *          the left hand operand
   * @param rightBean
   *          the right hand operand
   * @return true if the object IDs of left and right are equal, false
   *         otherwise
   */
  private boolean equals(Object left, UserEntityBean rightBean)
  {
    try
    {
      return equals(left, rightBean.getObjectID());
    }
    catch (WebBeanException e)
    {
      return false;
    }
  }

  /**
   * Utility function to compare a path element (an object) with a user group.
   * 
   * @param left
   *          the left hand operand
   * @param rightID
   *          the right hand operand, here the ID
   * @return true if the left object ID is equal to the right object ID, false
   *         otherwise
   */
  private boolean equals(Object left, String rightID)
  {
    String leftID = getObjectId(left);
    // Two null IDs count as equal.
    return (rightID == null) ? (leftID == null) : rightID.equals(leftID);
  }

  /**
   * Replaces path elements by the target group's object info, or by an
   * already visited element with the same ID.
   */
  private void rectifyPathElems() throws WebBeanException, WebObjectsException
  {
    if (_pathElems.size() > 0)
    {
      Map map = new HashMap();

      if (getTargetBean() instanceof UserEntityBean)
      {
        UserEntityBean targetBean = (UserEntityBean)getTargetBean();
        // Seeding the map with the target's info makes any path element with the same ID be
        // replaced by the target's object.
        if (targetBean.isGroup()) map.put(targetBean.getObjectID(), targetBean.getObjectInfo());
      }
      else
      {
        Log.logger.logp(Level.SEVERE, CLASS_NAME, "rectifyPathElems", "Invalid targetBean, needs UserEntityBean.");
      }

      // Walks from the last element backwards, so for a duplicate ID every earlier occurrence is
      // replaced by the later element's object.
      for (int i = _pathElems.size() - 1; i >= 0; i--)
      {
        WebUserGroup elem = getUserGroup(i);
        rectifyOnePathElem(map, i, elem);
      }
    }
  }

  /**
   * Returns the idx-th path element, or null if {@link #_pathElems} is not
   * initialized.
   * 
   * @param idx
   *          the index of the path element to return
   * @return the idx-th path element
   */
  private WebUserGroup getUserGroup(int idx)
  {
    if (_pathElems != null)
    {
      return (WebUserGroup)_pathElems.get(idx);
    }
    else
    {
      return null;
    }
  }

  private void rectifyOnePathElem(Map map, int idx, WebUserGroup path) throws WebBeanException, WebObjectsException
  {
    String key = null;
    WebUserGroup newPath = null;

    if (path == null)
    {
      return;
    }
    else
    {
      key = path.getID();
    }

    newPath = (WebUserGroup)map.get(key);
    if (newPath != null)
    {
      getPathElementsCollection().set(idx, newPath);
    }
    else
    {
      map.put(key, path);
    }
  }

  /**
   * Returns the active web session info.
   * 
   * @return the web session info
   */
  private WebSessionInfo getSessionInfo()
  {
    return getAppContext().getAppSessionManager().getActiveSession();
  }

  /**
   * Truncates the path so that the element at the given index becomes the
   * target group and is removed from the path together with all later elements.
   * 
   * @param newLength
   *          the new size of the element list
   */
  /*package*/void truncatePathElements(int newLength)
  {
    getPathElementsCollection();
    // A negative index or one at or past the end does nothing; this also covers find returning -1.
    if ((newLength < 0) || (newLength >= _pathElems.size()))
    {
      return;
    }

    // The selected ancestor becomes the new target before it and all later elements are dropped,
    // e.g. with 5 elements and newLength 2 the target becomes element 2 and the list keeps
    // elements 0 and 1.
    if (isTargetGroupBean())
    {
      ((UserGroupBean)getTargetBean()).setObjectID(getObjectId(_pathElems.get(newLength)));
    }

    for (int i = _pathElems.size() - 1; i >= newLength; i--)
    {
      _pathElems.remove(i);
    }
  }

  /*package*/void truncatePathElements(String objID)
  {
    getPathElementsCollection();
    truncatePathElements(find(objID));
  }

  private int find(String objID)
  {
    for (int i = 0; i < _pathElems.size(); i++)
    {
      if (equals(_pathElems.get(i), objID)) { return i; }
    }

    return -1;
  }

  private String getObjectId(Object obj)
  {
    if (obj instanceof WebUserGroup)
      return ((WebUserGroup)obj).getID();
    else
      return (String)obj;
  }

  private static final String GROUP_PATH_BEAN = "gpb";

  private static final String WEB_USER_GROUP = "wug";

  private static final String OBJECT_ID = "oid";

  /**
   * Writes the state of this group path bean as XML.
   * 
   * <pre>
   * &lt;gpb&gt;                  -- start of the group path bean definition
   *   &lt;wug oid=&quot;{guid}&quot;/&gt;  -- a web user group in the group path frame
   * &lt;/gpb&gt;                 -- end of the group path bean definition
   * </pre>
   */
  protected void saveXMLState(XMLStateSerializer ser, int flags)
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASS_NAME, "saveXMLState", "ENTRY", String.valueOf(flags));

    ser.addChild(GROUP_PATH_BEAN);

    if (_pathElems != null)
    {
      for (int i = 0; i < _pathElems.size(); i++)
      {

        buildOnePathElem(ser, getUserGroup(i));

      }
    }

    buildOnePathElem(ser, getTargetUserGroup());

    ser.closeElements(GROUP_PATH_BEAN, true);
  }

  private void buildOnePathElem(XMLStateSerializer ser, WebUserGroup userGroup)
  {
    if (userGroup == null)
    {
      return;
    }

    ser.addChild(WEB_USER_GROUP);
    ser.addAttribute(OBJECT_ID, userGroup.getID());
    ser.closeElements(WEB_USER_GROUP, true);
  }

  private class StateHandler extends AbstractHandler
  {

    protected void doStartElement(String uri, String localname, String qname, AttributesXt attrs) throws SAXException
    {
      // Depth 1 is the gpb root, depth 2 each wug child; elements at any other position are
      // ignored.
      if (depth == 1 && GROUP_PATH_BEAN.equals(localname))
      {

      }
      else if (depth == 2 && WEB_USER_GROUP.equals(localname))
      {
        String oid = attrs.getStrValue(OBJECT_ID);
        if (oid != null && oid.length() > 0)
        {
          try
          {
            addUserGroup(oid);
          }
          catch (WebObjectsException e)
          {
            // A group that fails to load aborts the XML parse, whereas the flat-state parse stops
            // quietly.
            throw new SAXException(e);
          }
        }
      }
    }

    protected void doEndElement(String uri, String localname, String qname)
    {
    }

  }

  protected AbstractHandler getStateHandler()
  {
    return new StateHandler();
  }

  /**
   * Full path that indicates which selected node has been expanded and needs
   * to be highlighted.
   */
  private String _eventPath = null;

  public void setBrowsingPath(String path)
  {
    _eventPath = path;
  }

  public String getBrowsingPath()
  {
    if (_eventPath == null) { return getPath(); }

    return _eventPath;
  }

  public WebEvent getWebEvent(int eventId)
  {
    WebEvent result = super.getWebEvent(eventId);

    if ((eventId == 86001) && (result != null) && (_eventPath != null))
    {
      String targetPath = _eventPath;

      // A path that is not already rooted gets the root name as prefix and the event id 86001 as
      // suffix.
      if (!_eventPath.startsWith(getRoot().getName()))
      {
        targetPath = getRoot().getName() + "." + _eventPath + ".86001";
      }

      result.setSourcePath(targetPath);
    }

    return result;
  }

  protected WebEventHandler newDefaultEventHandler()
  {
    return new GroupPathEventHandler();
  }
}
