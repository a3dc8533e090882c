package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.serialization.XMLStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.admin.users.WebPrivilegeCategories;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.objects.admin.users.WebUserGroup;
import com.ralrerix.web.objects.admin.users.WebUserList;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;

/**
 * Base of the user and group beans. The bean wraps a <code>WebUserEntity</code>, either given by
 * the collection that lists it (<code>populate</code>) or found by ID or name; it is "fully
 * populated" once the details of the entity are read, which only happens when the view mode or
 * an expanded group needs them.
 * <p>
 * Its XML state is a "userEntityBean" element; subclasses add attributes and child elements
 * through the hooks <code>addOtherAttributes</code>/<code>handleOtherAttributes</code> and
 * <code>addAccountChildNodes</code>/<code>handleAccountChildNode</code>, and
 * <code>postParsing</code> runs at the end of the element.
 */
abstract class UserEntityBeanImpl extends AbstractEditableObjectBean implements UserEntityBean
{
    private static final String CLASSNAME = "com.ralrerix.web.beans.UserEntityBeanImpl"; //$NON-NLS-1$

    static final String USER_ENTITY_BEAN = "userEntityBean"; //$NON-NLS-1$

    private static final String ATT_IS_GROUP = "isGroup"; //$NON-NLS-1$

    private static final String ATT_VIEW_MODE = "viewMode"; //$NON-NLS-1$

    private static final String ATT_BEAN_NAME = "beanName"; //$NON-NLS-1$

    /**
     * Object type of users and groups; the subtype tells them apart.
     */
    private static final int TYPE_USER_ENTITY = 34;

    /**
     * Whether the bean is being restored from its state; subclasses keep restored children then.
     */
    protected boolean _restoringState = false;

    /**
     * Whether the details of the entity were read.
     */
    protected boolean _fullyPopulated = false;

    private int _viewMode = VIEWMODE_BROWSE;

    private UserEntitiesBeanImpl _parentGroups;

    UserEntityBeanImpl()
    {
        super(true);
        setObjectType(TYPE_USER_ENTITY);
    }

    UserEntityBeanImpl(boolean exists)
    {
        super(exists);
        setObjectType(TYPE_USER_ENTITY);
    }

    /**
     * A new entity is a user, or a group for a group bean.
     */
    protected WebObjectInfo createNewObject()
    {
        return getObjectSource().getNewObject(TYPE_USER_ENTITY, isGroup() ? 8705 : 8704);
    }

    public Document getDocument() throws WebBeanException
    {
        return null;
    }

    public int getViewMode()
    {
        return _viewMode;
    }

    /**
     * The edit mode needs the details of the entity, so switching to it makes the bean stale.
     */
    public void setViewMode(int viewMode)
    {
        if (viewMode != _viewMode)
        {
            _viewMode = viewMode;
            if (viewMode == VIEWMODE_EDIT && !_fullyPopulated)
                setStale(true);
        }
    }

    /**
     * Takes the entity listed by a collection: the bean then needs no lookup.
     */
    void populate(WebUserEntity entity)
    {
        setObjectInfo(entity);
        setChangeBy(CHANGE_BY_RESERVED);
        _fullyPopulated = false;
        _parentGroups = null;
        setStale(false);
    }

    /**
     * @return the entity, looked up first when the bean is stale; null when neither ID nor name is
     *         set
     */
    public WebUserEntity getUserEntityObject() throws WebBeanException
    {
        return (WebUserEntity) getObjectInfo();
    }

    /**
     * @return the entity, null when the bean has none yet; never looks it up
     */
    WebUserEntity getUserEntityObjectImpl()
    {
        return (WebUserEntity) _objectInfo;
    }

    /**
     * Answered from the entity when there is one; a bean of a group subclass is a group anyway.
     */
    public boolean isGroup()
    {
        if (_objectInfo != null)
            return ((WebUserEntity) _objectInfo).isGroup();
        return this instanceof UserGroupBean;
    }

    /**
     * @return the message of the error shown when the entity no longer exists
     */
    protected String getDeletedMessage()
    {
        return "User has been deleted."; //$NON-NLS-1$
    }

    /**
     * Pushes settings held by the bean onto the entity before it is read.
     *
     * @return whether a setting changed, so the details must be read again
     */
    protected boolean applyBeanSettings() throws WebBeanException
    {
        return false;
    }

    /**
     * Looks the entity up when the bean is stale and reads its details when asked to.
     *
     * @param fully whether the details of the entity are needed
     */
    protected void updateInfo(boolean fully) throws WebBeanException
    {
        if (isStale() || _objectInfo == null)
        {
            boolean hadEntity = _objectInfo != null || StringUtils.isNotEmpty(_objectID);
            update();
            if (_objectInfo == null && hadEntity && getChangeBy() != CHANGE_BY_DELETE)
            {
                setErrorInfo(new WebBeanErrorImpl(0, getDeletedMessage()));
                return;
            }
            _fullyPopulated = false;
        }
        boolean changed = applyBeanSettings();
        if (fully && _objectInfo != null && (changed || !_fullyPopulated))
        {
            fullyPopulate();
        }
    }

    /**
     * Reads the details of the entity.
     */
    protected void fullyPopulate() throws WebBeanException
    {
        try
        {
            if (_objectInfo != null && !_objectInfo.isPopulated())
                _objectInfo.populate();
        }
        catch (WebObjectsException e)
        {
            throw new WebBeanException(e);
        }
        _fullyPopulated = true;
    }

    /**
     * Reads the details in edit mode only; browsing needs no more than the listed entity.
     */
    protected void doCollectData() throws WebBeanException
    {
        if (isStale() || _objectInfo == null || (getViewMode() == VIEWMODE_EDIT && !_fullyPopulated))
        {
            setErrorInfo(null);
            updateInfo(getViewMode() == VIEWMODE_EDIT);
        }
        setXMLStatus(3);
    }

    /**
     * Reads the entity again, details included when they were read before.
     */
    public void refresh() throws WebBeanException
    {
        boolean fully = _fullyPopulated;
        _parentGroups = null;
        if (StringUtils.isNotEmpty(_objectID))
        {
            String id = _objectID;
            setStaleAndClean(CHANGE_BY_ID);
            _objectID = id;
        }
        else
        {
            setStale(true);
        }
        updateInfo(fully);
    }

    /**
     * @return the groups the entity belongs to, as beans listed under this bean
     */
    public UserEntitiesBean getParentGroups() throws WebBeanException
    {
        if (_parentGroups == null)
        {
            WebUserEntity entity = getUserEntityObject();
            if (entity == null)
                return null;
            UserEntitiesBeanImpl parents = (UserEntitiesBeanImpl) BeanFactory.getInstance().newBean("UserEntitiesBean"); //$NON-NLS-1$
            parents.setName("pgs"); //$NON-NLS-1$
            parents.setParent(this);
            parents.setOwner(this);
            WebUserList list = entity.getParents();
            if (list != null)
            {
                for (Enumeration e = list.elements(); e.hasMoreElements();)
                {
                    WebUserEntity parent = (WebUserEntity) list.next(e);
                    UserGroupBeanImpl groupBean = (UserGroupBeanImpl) BeanFactory.getInstance().newBean("UserGroupBean"); //$NON-NLS-1$
                    groupBean.setSessionInfo(getSessionInfo());
                    groupBean.populate((WebUserGroup) parent);
                    parents.addInternally(groupBean);
                }
            }
            parents.setXMLStatus(3);
            _parentGroups = parents;
        }
        return _parentGroups;
    }

    /**
     * @return the privilege categories, with the privileges of this user or group
     */
    public WebPrivilegeCategories getPrivilegeCategories() throws WebBeanException
    {
        WebUserEntity entity = getUserEntityObject();
        try
        {
            return getWebObjectsFactory().getObjectSource().getUserServicesSource().getPrivilegeCategories(entity);
        }
        catch (WebObjectsException e)
        {
            throw new WebBeanException(e);
        }
    }

    protected void clean()
    {
        super.clean();
        _fullyPopulated = false;
        _parentGroups = null;
    }

    protected void reset()
    {
        super.reset();
        setObjectType(TYPE_USER_ENTITY);
        _fullyPopulated = false;
        _parentGroups = null;
        _viewMode = VIEWMODE_BROWSE;
    }

    /**
     * The flat state is the ID of the entity and the view mode.
     */
    protected void doFlatState(FlatStateSerializer serializer, int status, FlatStateTokenizer tokenizer)
    {
        if (tokenizer != null)
        {
            String id = tokenizer.nextStr();
            _viewMode = tokenizer.nextInt();
            if (StringUtils.isNotEmpty(id))
                setObjectID(id);
        }
        else
        {
            serializer.addStr(_objectID);
            serializer.addInt(_viewMode);
        }
    }

    protected void saveXMLState(XMLStateSerializer serializer, int status)
    {
        serializer.addChild(USER_ENTITY_BEAN);
        if (getName() != null)
            serializer.addAttribute(ATT_BEAN_NAME, getName());
        if (_objectID != null)
            serializer.addAttribute(OBJECT_ID, _objectID);
        if (_objectName != null)
            serializer.addAttribute(OBJECT_NAME, _objectName);
        serializer.addAttribute(OBJECT_TYPE, _objectType);
        serializer.addAttribute(ATT_IS_GROUP, isGroup() ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$
        serializer.addAttribute(ATT_VIEW_MODE, _viewMode);
        addOtherAttributes(serializer);
        addAccountChildNodes(serializer, status);
        serializer.closeElements(USER_ENTITY_BEAN, true);
    }

    /**
     * Adds attributes of the subclass to the "userEntityBean" element.
     */
    protected void addOtherAttributes(XMLStateSerializer serializer)
    {
    }

    /**
     * Reads the attributes added by addOtherAttributes.
     */
    protected void handleOtherAttributes(Attributes attributes)
    {
    }

    /**
     * Adds child elements of the subclass inside the "userEntityBean" element.
     */
    protected void addAccountChildNodes(XMLStateSerializer serializer, int status)
    {
    }

    /**
     * Reads a child element added by addAccountChildNodes, at its start.
     */
    protected void handleAccountChildNode(SAXSupport saxSupport, String uri, String localName, String qName, Attributes attributes)
    {
    }

    /**
     * Called at the end of the "userEntityBean" element.
     */
    protected void postParsing(String uri, String localName, String qName)
    {
    }

    /**
     * Reads the attributes of the "userEntityBean" element: the entity is then looked up by its ID
     * when the data is collected.
     */
    private void handleEntityAttributes(Attributes attributes)
    {
        String beanName = attributes.getValue(ATT_BEAN_NAME);
        if (StringUtils.isNotEmpty(beanName))
            setName(beanName);
        String id = attributes.getValue(OBJECT_ID);
        String name = attributes.getValue(OBJECT_NAME);
        if (StringUtils.isNotEmpty(id))
            setObjectID(id);
        else if (StringUtils.isNotEmpty(name))
            setObjectName(name);
        String type = attributes.getValue(OBJECT_TYPE);
        if (StringUtils.isNotEmpty(type))
        {
            try
            {
                setObjectType(Integer.parseInt(type));
            }
            catch (NumberFormatException e)
            {
                Log.logger.logp(Level.WARNING, CLASSNAME, "handleEntityAttributes", "Invalid object type: " + type); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        String viewMode = attributes.getValue(ATT_VIEW_MODE);
        if (StringUtils.isNotEmpty(viewMode))
        {
            try
            {
                _viewMode = Integer.parseInt(viewMode);
            }
            catch (NumberFormatException e)
            {
                _viewMode = VIEWMODE_BROWSE;
            }
        }
        handleOtherAttributes(attributes);
    }

    /**
     * Called by the handler of a collection at the start of the "userEntityBean" element: reads
     * its attributes and takes over its content.
     */
    public boolean restoreState(SAXSupport parser, String uri, String localName, String qName, Attributes attributes)
    {
        handleEntityAttributes(attributes);
        parser.pushContentHandler(new StateHandler(false));
        return true;
    }

    protected AbstractHandler getStateHandler()
    {
        return new StateHandler(true);
    }

    private class StateHandler extends AbstractHandler
    {
        /**
         * Whether the handler reads a whole state, the "userEntityBean" element included.
         */
        private final boolean _topLevel;

        StateHandler(boolean topLevel)
        {
            _topLevel = topLevel;
        }

        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs)
        {
            if (_topLevel && depth == 1 && USER_ENTITY_BEAN.equals(localName))
            {
                handleEntityAttributes(attrs);
            }
            else if (depth == (_topLevel ? 2 : 1))
            {
                handleAccountChildNode(parser, uri, localName, qName, attrs);
            }
        }

        protected void doEndElement(String uri, String localName, String qName)
        {
            if (depth == (_topLevel ? 1 : 0))
            {
                postParsing(uri, localName, qName);
            }
        }
    }
}
