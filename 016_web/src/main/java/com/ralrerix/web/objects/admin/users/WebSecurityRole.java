package com.ralrerix.web.objects.admin.users;

import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.utils.xml.SAXSupport;
import org.xml.sax.Attributes;

public interface WebSecurityRole extends WebObjectInfo {

    public WebEditablePrivileges getPrivileges();

    /**
     * Returns the WebSecurityRoleUsers object, which contains the list of users and/or groups 
     * that inherit this security role. It is created on first access.
     * 
     * @return WebSecurityRoleUsers
     */
    public WebSecurityRoleUsers getSecurityRoleUsers();

    public void setName(String name);

    public boolean isDirty();

    public boolean restoreState(SAXSupport parser, String namespaceURI, String localName, String qName, Attributes atts);
}
