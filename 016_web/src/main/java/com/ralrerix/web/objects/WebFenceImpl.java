/*
 * Keeps one fence's values together with flags that track whether it is new, modified, deleted or
 * has a changed precedence. The description, type and precedence setters mark the fence modified,
 * and the precedence setter also sets the precedence flag, which decides whether buildBody writes
 * the precedence. buildBody writes the manipulation method, name, description, type and the
 * members into a WebXMLBuilder. WebFencesImpl sets the new and deleted flags.
 */
package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.users.WebUserEntity;

class WebFenceImpl
    implements WebFence
{
    private java.lang.String _fenceName;
    private java.lang.String _fenceDesc;
    private int _fenceType;
    /**
     * Each of the three member lists is built with a reference to this fence.
     */
    private FencePropertyList<WebUserEntity> _fenceUsers;
    private FencePropertyList<WebProjectInstance> _fenceProjects;    
    private FencePropertyList<WebFenceClusterNode> _fenceNodes;
    private int _fencePrecedence;
    
    /**
     * All four flags start false, so a fence built by the constructor alone counts as unchanged.
     */
    private boolean _isNew = false;
    private boolean _isModified = false;
    private boolean _isDeleted = false;
    private boolean _isPrecedenceModified = false;

    WebFenceImpl(java.lang.String fenceName)
    {
        _fenceName = fenceName;
        _fenceUsers = new FencePropertyList<WebUserEntity>(this);
        _fenceProjects = new FencePropertyList<WebProjectInstance>(this);
        _fenceNodes = new FencePropertyList<WebFenceClusterNode>(this);
    }

    public java.lang.String getFenceName()
    {
        return _fenceName;
    }

    public java.lang.String getFenceDesc()
    {
        return _fenceDesc;
    }

    /**
     * Marks the fence modified even when the new value equals the old one; the type and precedence
     * setters do the same.
     */
    public void setFenceDesc(java.lang.String fenceDesc)
    {
        _fenceDesc = fenceDesc;
        _isModified = true;
    }

    public int getFenceType()
    {
        return _fenceType;
    }

    public void setFenceType(int fenceType)
    {
        _fenceType = fenceType;
        _isModified = true;
    }

    public FencePropertyList<WebUserEntity> getFenceUsers()
    {
        return _fenceUsers;
    }
    
    public FencePropertyList<WebProjectInstance> getFenceProjects()
    {
         return _fenceProjects;
    }
    
    public FencePropertyList<WebFenceClusterNode> getFenceNodes()
    {
        return _fenceNodes;
    }

    public int getFencePrecedence()
    {
        return _fencePrecedence;
    }

    /**
     * Sets both flags, so a precedence change counts as a general modification and is also written
     * by buildBody.
     */
    public void setFencePrecedence(int fencePrecedence)
    {
        _fencePrecedence = fencePrecedence;
        _isModified = true;
        this.setPrecedenceModified(true);
    }
    
    /**
     * Setting this to false leaves _isModified as it is; in this class only buildBody reads the
     * flag.
     */
    public void setPrecedenceModified(boolean isPrecedenceModified)
    {
        _isPrecedenceModified = isPrecedenceModified;
    }
    
    public boolean isPrecedenceModified()
    {
        return _isPrecedenceModified;
    }

    public void setIsNew(boolean isNew)
    {
        _isNew = isNew;
    }

    public boolean getIsNew()
    {
        return _isNew;
    }

    public void setIsModified(boolean isModified)
    {
        _isModified = isModified;
    }

    public boolean getIsModified()
    {
        return _isModified;
    }
    
    public void setIsDeleted(boolean isDeleted)
    {
        _isDeleted = isDeleted;
    }
    
    public boolean getIsDeleted()
    {
        return _isDeleted;
    }

    public WebFenceClusterNode newClusterNode()
    {
        return new WebFenceClusterNodeImpl();
    }

    /**
     * Users are written by getID, projects by getProjectDSSID and cluster nodes by getNodeName
     * only, so a node's port is not part of the body.
     */
    void buildBody(WebXMLBuilder builder, int method)
    {
        builder.addChild("serverdef_manipulation");
        // The method code comes from the caller and is written as decimal text.
        builder.addChild("serverdef_manipulation_method").addText(String.valueOf(method));
        builder.closeElement();
        builder.addChild("fence_name").addText(_fenceName);
        builder.closeElement();
        builder.addChild("fence_desc").addText(_fenceDesc);
        builder.closeElement();
        builder.addChild("fence_type").addText(String.valueOf(_fenceType));
        builder.closeElement();
        builder.addChild("fence_users");
        for(int i = 0; i < _fenceUsers.size(); i++)
        {
            builder.addChild("u").addAttribute("did", _fenceUsers.get(i).getID());
            builder.closeElement();
        }
        builder.closeElements("fence_users", true);
        builder.addChild("fence_projects");
        for(int i = 0; i < _fenceProjects.size(); i++)
        {
            builder.addChild("pj").addAttribute("did", _fenceProjects.get(i).getProjectDSSID());
            builder.closeElement();
        }
        builder.closeElements("fence_projects", true);
        builder.addChild("fence_nodes");
        for(int i = 0; i < _fenceNodes.size(); i++)
        {
            builder.addChild("nd").addAttribute("n", _fenceNodes.get(i).getNodeName());
            builder.closeElement();
        }
        builder.closeElements("fence_nodes", true);
        // The element is left out unless setFencePrecedence or setPrecedenceModified(true) has
        // been called.
        if(isPrecedenceModified())
        {
            builder.addChild("fence_precedence").addText(String.valueOf(_fencePrecedence));
            builder.closeElement();
        }
    }
}
