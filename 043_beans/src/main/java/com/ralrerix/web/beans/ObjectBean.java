package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebObjectInfo;

/**
 * <p>
 * <b>ObjectBean</b> represents a server object that can be viewed or
 * selected by a user.
 * </p>
 * 
 */

public interface ObjectBean extends WebBean {
    /**
     * Properties that need the server to resolve them declare WebBeanException, and the plain
     * setters only record values.
     */
    public String getObjectName() throws WebBeanException;
    public void setObjectName(String value);

    public int getObjectType();
    public void setObjectType(int value);

    public String getObjectID() throws WebBeanException;
    public void setObjectID(String value);

    public WebObjectInfo getObjectInfo() throws WebBeanException;

    public String getParentID() throws WebBeanException;

    /**
     * The meaning and accepted values of mode depend on the implementing bean.
     */
    public FolderBean getParentFolderBean(String mode) throws WebBeanException;

    public int getFlags();
    public void setFlags(int value);

    /**
     * The block begin, block count and level getters and setters are paired properties used to
     * page or limit how much of the object is retrieved.
     */
    public int getBlockBegin();
    public void setBlockBegin(int value);

    public int getBlockCount();
    public void setBlockCount(int value);

    public int getLevel();
    public void setLevel(int value);

    public void setObjectInfo(WebObjectInfo value);

    /**
     * Returns an display name of this Object
     * @return display name
     * @throws WebBeanException if the display name cannot be retrieved.
     */
    
    public String getDisplayName() throws WebBeanException;
}
