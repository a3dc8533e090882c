/*
 * Wraps a user group object in a bean that keeps a lazily built collection bean holding one child
 * bean per group member, with nested groups getting group beans and users getting user beans.
 * populateChildren builds the children from the group's current block of members. clean, reset,
 * fullyPopulate (outside a restore) and gotoBlock throw them away before any rebuild. View mode
 * and session info are passed down to the children, and the group reports stale when its children
 * are stale. XML state writes the children only while expanded, and during a restore the
 * _restoringState flag keeps fullyPopulate from discarding children read from XML until
 * postParsing binds them to the group object.
 */
package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.objects.admin.users.WebUserGroup;
import com.ralrerix.web.objects.admin.users.WebUserList;

import java.util.Enumeration;
import java.util.HashMap;

import org.xml.sax.Attributes;

class UserGroupBeanImpl extends UserEntityBeanImpl implements UserGroupBean
{
    /**
     * Collection bean of member beans. It stays null until populateChildren or a state restore
     * creates it, and is set back to null each time it is cleared.
     */
    private UserEntitiesBeanImpl _children = null;
    /**
     * Expanded flag used only while _children is null; once children exist, isExpanded reads the
     * collection's own flag instead.
     */
    private boolean _isExpanded = false;
    /**
     * Block size kept here when no group object is attached. It is -1 after construction and after
     * a restore whose blockSize attribute is missing or not a number.
     */
    private int _blockSize;
    private static final String CLASSNAME = "com.ralrerix.web.beans.UserGroupBeanImpl";

    public UserGroupBeanImpl()
    {
        super(true);

        _restoringState = false;
        _blockSize = -1;
    }

    public int getType()
    {
        return 32768;
    }

    /**
     * Also pushes the mode to each child bean already built; children created later get it in
     * doCollectData.
     */
    public void setViewMode(int viewMode)
    {
        super.setViewMode(viewMode);

        if (_children != null)
        {
            for (int i = 0; i < _children.size(); i++)
            {
                _children.get(i).setViewMode(viewMode);
            }
        }
    }

    public WebFeatures getFeaturesManager()
    {
        // Created on first request and reused after that.
        if (_features == null)
            _features = new UserGroupBeanFeaturesImpl(this);
        return _features;
    }

    protected String getDeletedMessage()
    {
        return "Group has been deleted.";
    }

    protected boolean applyBeanSettings() throws WebBeanException
    {
        boolean isApplied = super.applyBeanSettings();

        try
        {
            // Pushes the local block size only when a group object exists and its size differs,
            // and then returns true even if the superclass applied nothing. For example,
            // _blockSize 25 with the group at 50 sets the group to 25 and returns true.
            if (_objectInfo == null || ((WebUserGroup)_objectInfo).getBlockSize() == _blockSize)
                return isApplied;

            ((WebUserGroup)_objectInfo).setBlockSize(_blockSize);
            return true;
        }
        catch (MSTRCheckedException ex)
        {
            throw new WebBeanException(ex);
        }
    }

    protected void doCollectData() throws WebBeanException
    {
        if (isStale())
        {
            setErrorInfo(null);
            // The flag passed to updateInfo is true in view mode 2 or when expanded, and false
            // otherwise; isExpanded reads the children's flag when they exist.
            if (getViewMode() == 2 || isExpanded())
                updateInfo(true);
            else
                updateInfo(false);
        }

        // Children may have been rebuilt since setViewMode, so their view mode is synced again on
        // every collection.
        if (_children != null)
        {
            for (int i = 0; i < _children.size(); i++)
            {
                _children.get(i).setViewMode(this.getViewMode());
            }
        }
        setXMLStatus(3);
    }

    protected void fullyPopulate() throws WebBeanException
    {
        // Outside a restore the member beans are always discarded and rebuilt from the group
        // object; during a restore the children read from XML are kept.
        if (!_restoringState)
        {
            if (_children != null)
                clearChildren();
            _children = null;
        }
        if (_objectInfo != null && _children == null)
        {
            populateChildren();
        }
        super.fullyPopulate();
    }

    /**
     * Replaces _children with a new collection without clearing the old one, so callers clear
     * first, as fullyPopulate and gotoBlock do. _objectInfo must be a WebUserGroup or the member
     * cast fails.
     */
    private void populateChildren() throws WebBeanException
    {
        //create new AccountCollection instance;
        _children = (UserEntitiesBeanImpl)BeanFactory.getInstance().newBean("UserEntitiesBean");
        _children.setName("cueb");
        _children.setParent(this);

        ChildrenObjWrapper wrapper = new ChildrenObjWrapper((WebUserEntity)_objectInfo);
        // Through the wrapper, adding, removing or clearing on the collection edits the group's
        // own member list.
        _children.setCollectObject(wrapper);
        _children.setOwner(this);
        _children.setOutputFormat(getOutputFormat());
        _children.setPersistMode(1);    //save the state of its children
        //initialize its expanded property
        _children.setExpandedInternally(_isExpanded);

        //copy the status of members
        WebUserList members = ((WebUserGroup)_objectInfo).getMembers();
        for (Enumeration e = members.elements(); e.hasMoreElements(); )
        {
            WebUserEntity entity = (WebUserEntity)members.next(e);
            UserEntityBeanImpl child = null;

            // Nested groups get group beans so they can expand in turn; every other member gets a
            // user bean.
            if (entity.isGroup())
            {
                child = (UserGroupBeanImpl)BeanFactory.getInstance().newBean("UserGroupBean");
            }
            else
            {
                child = (UserBeanImpl)BeanFactory.getInstance().newBean("UserBean");
            }
            child.populate(entity);
            child.setSessionInfo( getSessionInfo());
            child.setPersistMode(1);    //save child's state
            _children.addInternally(child);
        }
        // the children are populated, so there is no need to reset the status;
        _children.setXMLStatus(3);
    }

    /**
     * Dropping the reference makes the next population build new child beans.
     */
    protected void clean()
    {
        super.clean();

        clearChildren();

        //dereference the sub-beans
        _children = null;
    }

    protected void reset()
    {
        super.reset();
        clearChildren();

        //dereference the sub-beans
        _children = null;
    }

    /**
     * Collects data first if needed, then asks for a full updateInfo when there are still no
     * children and the bean is not fully populated.
     */
    public UserEntitiesBean getChildren() throws WebBeanException
    {
        if (!this._hasCollectedData)
            collectData();

        if (_children == null && !_fullyPopulated)
            updateInfo(true);
        return _children;
    }

    /**
     * add, remove, elements, size and get all go through getChildren, so any of them can trigger
     * data collection.
     */
    public void add(UserEntityBean child) throws WebBeanException
    {
        getChildren().add(child);
    }

    public void remove(UserEntityBean child) throws WebBeanException
    {
        getChildren().remove(child);
    }

    public Enumeration elements() throws WebBeanException
    {
        return getChildren().elements();
    }

    public int size() throws WebBeanException
    {
        return getChildren().size();
    }

    public UserEntityBean get(int index) throws WebBeanException
    {
        return getChildren().get(index);
    }

    public boolean isExpanded() throws WebBeanException
    {
        if (_children != null)
            return _children.isExpanded();
        return _isExpanded;
    }

    /**
     * Without children, only the flag changes and the bean is marked stale, so the next collection
     * uses the new state. With children, the collection bean is told directly.
     */
    public void setExpanded(boolean isExpanded) throws WebBeanException
    {
        if (_children == null)
        {
            _isExpanded = isExpanded;
            setStale(true);
        }
        else
        {
            _isExpanded = isExpanded;
            _children.setExpanded(isExpanded);
        }
    }

    /**
     * A change inside the child collection makes the whole group recollect.
     */
    public boolean isStale()
    {
        if (_children != null)
            return super.isStale() || _children.isStale();
        return super.isStale();
    }

    public void setSessionInfo(WebSessionInfo sessionInfo) throws IllegalArgumentException
    {
        super.setSessionInfo(sessionInfo);

        if (_children != null)
            _children.setSessionInfo(sessionInfo);
    }

    /**
     * In view mode 1 the status passed on becomes 0, for both the group and its children.
     */
    protected void doFlatState(FlatStateSerializer serializer, int status, FlatStateTokenizer tokenizer)
    {
        //reset the value of the status
        if (getViewMode() == 1)
            status = 0;

        super.doFlatState(serializer, status, tokenizer);

        if (_children != null)
            _children.doFlatState(serializer, status, tokenizer);
    }

    protected void addAccountChildNodes(XMLStateSerializer serializer, int status)
    {
        try
        {
            // Children are written only when expanded and already built. If reading the expanded
            // state fails, the error is logged and the children are left out.
            if (this.isExpanded())
            {
                if (_children != null)
                {
                    _children.saveXMLState(serializer, status);
                }
            }
        }
        catch (WebBeanException ex)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "addAccountChildNodes", ex.getMessage(), ex);
            ex.printStackTrace();
        }
    }

    protected void handleAccountChildNode(SAXSupport saxSupport, String uri, String localName, String qName, Attributes attributes)
    {
        // Any child element sets the flag, but only an accountCollection element replaces the
        // children. Owner and session are set on the new collection before restoreState parses its
        // contents.
        _restoringState = true;

        if ("accountCollection".equals(localName))
        {
            _children = (UserEntitiesBeanImpl)BeanFactory.getInstance().newBean("UserEntitiesBean");
            _children.setOwner(this);
            _children.setSessionInfo( getSessionInfo());
            _children.restoreState(saxSupport, uri, localName, qName, attributes, this);
        }
    }

    protected void postParsing(String uri, String localName, String qName)
    {
        // Binds restored children to a new wrapper over the current group object so member edits
        // reach it. Clearing the flag lets later fullyPopulate calls rebuild the children.
        if (_children != null && _objectInfo != null)
        {
            // create new wrapper for _objectInfo so that the new instance
            // client object could be hooked up with children ui beans
            ChildrenObjWrapper wrapper = new ChildrenObjWrapper((WebUserEntity)_objectInfo);
            _children.setCollectObject(wrapper);
        }
        _restoringState = false;
    }

    protected void addOtherAttributes(XMLStateSerializer serializer)
    {
        boolean isExpanded = false;
        // If isExpanded throws, the error is logged and the attribute is written as 0.
        try
        {
            isExpanded = isExpanded();
        }
        catch (Exception ex)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "addOtherAttributes", ex.getMessage(), ex);
        }
        serializer.addAttribute("isExpanded", isExpanded ? "1" : "0");
        serializer.addAttribute("blockSize", _blockSize);
    }

    protected void handleOtherAttributes(Attributes attributes)
    {
        // A missing isExpanded attribute reads as false, and a missing or unparsable blockSize
        // falls back to -1.
        _isExpanded = "1".equals(attributes.getValue("isExpanded"));
        try
        {
            _blockSize = Integer.parseInt(attributes.getValue("blockSize"));
        }
        catch (Exception ex)
        {
            _blockSize = -1;
        }
    }

    private WebUserGroup getGroupObject() throws WebBeanException
    {
        return (WebUserGroup)getUserEntityObject();
    }

    /**
     * Reads the attached group object's size when there is one, otherwise the local value.
     */
    public int getBlockSize()
    {
        if (_objectInfo == null)
            return _blockSize;
        return ((WebUserGroup)_objectInfo).getBlockSize();
    }

    public void setBlockSize(int blockSize) throws MSTRCheckedException
    {
        // Writes only on a real change and then marks the bean stale; setting 20 when getBlockSize
        // already returns 20 does nothing.
        if (getBlockSize() != blockSize)
        {
            if (_objectInfo == null)
            {
                _blockSize = blockSize;
            }
            else
            {
                ((WebUserGroup)_objectInfo).setBlockSize(blockSize);
            }
            setStale(true);
        }
    }

    public void gotoBlock(int blockIndex) throws java.lang.IllegalArgumentException, MSTRCheckedException
    {
        // If the group object rejects the index, the existing children are left untouched, because
        // they are cleared only after the move succeeds.
        getGroupObject().gotoBlock(blockIndex);
        if (_children != null)
            clearChildren();
        populateChildren();
    }

    public boolean hasNextBlock() throws MSTRCheckedException
    {
        return getGroupObject().hasNextBlock();
    }

    public boolean hasPreviousBlock() throws MSTRCheckedException
    {
        return getGroupObject().hasPreviousBlock();
    }

    public int getBlockPosition() throws MSTRCheckedException
    {
        return getGroupObject().getBlockPosition();
    }

    //Refreshes the group only when it is expanded or in view mode 2;
    //already refreshed children are kept and merged back after the group reloads.
    public void refresh() throws WebBeanException
    {
        if (getViewMode() == 2 || isExpanded())
        {
            HashMap refreshedChildren = null;
            if (_children != null)
            {
                //First, let the UserEntityBeans be refreshed and put them into a
                // HashMap which we will use to merge them later.
                refreshedChildren = new HashMap(_children.size());
                for (int i = 0; i < _children.size(); i++)
                {
                    UserEntityBean child = _children.get(i);
                    try
                    {
                        // A child whose refresh fails is logged and left out of the map, so the
                        // merge below does not replace it.
                        child.refresh();
                        // Keyed by object ID so each bean can be matched across the group reload.
                        refreshedChildren.put(child.getObjectID(), child);
                    }
                    catch (Exception ex)
                    {
                        Log.logger.logp(Level.INFO, CLASSNAME, "refresh", ex.getMessage(), ex);
                    }
                }
            }
            //in case of null, create an empty map to facilitate later processing
            else
                refreshedChildren = new HashMap(0);

            // Saved before super.refresh and written back after it, so the expanded flag survives
            // the reload.
            boolean _exapnded = _isExpanded;

            //Second, refresh the group itself.
            super.refresh();

            //then we reset the expanded status
            _isExpanded = _exapnded;

            //finally, merge the refreshed children with the existing children.
            if (_children != null)
            {
                for (int i = 0; i < _children.size(); i++)
                {
                    UserEntityBean oldChild = _children.get(i);
                    // A child present after the reload whose object ID matches a refreshed bean is
                    // swapped for that bean; members with no match stay as loaded.
                    UserEntityBean newChild = (UserEntityBean)refreshedChildren.get(oldChild.getObjectID());
                    if (newChild != null)
                        _children.replaceChild(oldChild, newChild);
                }
            }
        }
    }

    protected WebEventHandler newDefaultEventHandler()
    {
        return new UserGroupBeanEventHandler();
    }

    /**
     * Adapts a group to the collection bean's object interface, so add, remove and clear act on
     * the group's member list. The owner must be a WebUserGroup, or each call fails with a cast
     * error.
     */
    static class ChildrenObjWrapper extends UserEntitiesBeanImpl.AccountCollectionObj
    {
        private WebUserEntity _owner;

        ChildrenObjWrapper(WebUserEntity owner)
        {
            _owner = owner;
        }

        void add(WebUserEntity child) throws WebBeanException
        {
            ((WebUserGroup)_owner).getMembers().add(child);
        }

        void remove(WebUserEntity child) throws WebBeanException
        {
            ((WebUserGroup)_owner).getMembers().remove(child);
        }

        void clear() throws WebBeanException
        {
            ((WebUserGroup)_owner).getMembers().clear();
        }
    }
}
