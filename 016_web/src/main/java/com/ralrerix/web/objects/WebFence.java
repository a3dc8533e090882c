/*
 * Describes a fence: a named definition with a description, type and precedence, lists of member
 * users, projects and cluster nodes, and setters that let callers set its modified flags directly.
 */
package com.ralrerix.web.objects;

public interface WebFence
{
    java.lang.String getFenceName();

    java.lang.String getFenceDesc();

    void setFenceDesc(java.lang.String description);

    int getFenceType();

    void setFenceType(int fenceType);

    java.util.List<com.ralrerix.web.objects.admin.users.WebUserEntity> getFenceUsers();

    java.util.List<com.ralrerix.web.objects.WebProjectInstance> getFenceProjects();

    java.util.List<WebFenceClusterNode> getFenceNodes();

    int getFencePrecedence();

    void setFencePrecedence(int precedence);

    WebFenceClusterNode newClusterNode();

    void setPrecedenceModified(boolean isModified);

    void setIsModified(boolean isModified);
}
