package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.admin.users.WebPrivilegeCategories;
import com.ralrerix.web.objects.admin.users.WebSecurityRole;

import org.w3c.dom.Document;

/**
 * Bean over one security role (object type 44), found by ID or name or created new; the
 * privileges it grants are shown by privilege category.
 */
class SecurityRoleBeanImpl extends AbstractEditableObjectBean implements SecurityRoleBean
{
    /**
     * Object type of a security role.
     */
    private static final int TYPE_SECURITY_ROLE = 44;

    private WebPrivilegeCategories _privilegeCategories;

    public SecurityRoleBeanImpl()
    {
        super();
        setObjectType(TYPE_SECURITY_ROLE);
    }

    public int getType()
    {
        return 2097152;
    }

    public Document getDocument() throws WebBeanException
    {
        return null;
    }

    public WebSecurityRole getSecurityRole()
    {
        return (WebSecurityRole) _objectInfo;
    }

    /**
     * The categories are read once per role.
     */
    public WebPrivilegeCategories getPrivilegeCategories() throws WebBeanException
    {
        if (_privilegeCategories == null)
        {
            WebSecurityRole role = (WebSecurityRole) getObjectInfo();
            if (role == null)
                return null;
            try
            {
                _privilegeCategories = getObjectSource().getUserServicesSource().getPrivilegeCategories(role);
            }
            catch (WebObjectsException e)
            {
                throw new WebBeanException(e);
            }
        }
        return _privilegeCategories;
    }

    protected void doCollectData() throws WebBeanException
    {
        setErrorInfo(null);
        if (isStale())
        {
            update();
        }
        setXMLStatus(3);
    }

    protected void clean()
    {
        super.clean();
        _privilegeCategories = null;
    }

    protected void reset()
    {
        super.reset();
        setObjectType(TYPE_SECURITY_ROLE);
    }

    /**
     * The flat state is the ID of the role, empty for a role not saved yet.
     */
    protected void doFlatState(FlatStateSerializer serializer, int stateLevel, FlatStateTokenizer tokenizer)
    {
        if (tokenizer != null)
        {
            String id = tokenizer.nextStr();
            if (StringUtils.isNotEmpty(id))
                setObjectID(id);
        }
        else
        {
            serializer.addStr(isNew() ? null : _objectID);
        }
    }
}
