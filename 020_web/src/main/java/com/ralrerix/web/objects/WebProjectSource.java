/*
 * Declares the project operations a source offers: listing projects in several scopes as
 * WebProjectInstances, reading and writing an int of project flags, reading and saving project
 * properties, refreshing cluster projects, checking a privilege by string and int, and getting
 * project status, custom prompt styles and a project creator. Most methods declare
 * WebObjectsException, but the flag accessors and getProjectCreator do not.
 */
package com.ralrerix.web.objects;

public interface WebProjectSource
{

    public abstract WebProjectInstances getProjects()
        throws WebObjectsException;

    public abstract WebProjectInstances getProjects(boolean flag)
        throws WebObjectsException;

    public abstract WebProjectInstances getProjectsInCluster()
        throws WebObjectsException;

    public abstract WebProjectInstances getAccessibleProjects()
        throws WebObjectsException;

    public abstract WebProjectInstances getAccessibleProjectsInCluster()
        throws WebObjectsException;

    public abstract int getProjectFlags();

    public abstract void setProjectFlags(int i);

    public abstract WebProjectStatus getProjectStatus()
        throws WebObjectsException;

    public abstract WebProjectInstances getRepositoryProjects()
        throws WebObjectsException;

    public abstract WebPropertySet getProjectProperties(String s)
        throws WebObjectsException;

    public abstract void saveProjectProperties(WebPropertySet webpropertyset)
        throws WebObjectsException;

    public abstract void updateProjectsInCluster()
        throws WebObjectsException;

    public abstract boolean checkPrivilege(String s, int i)
        throws WebObjectsException;

    public abstract WebPromptCustomStyles getPromptCustomStyles()
        throws WebObjectsException, IllegalArgumentException;

    public abstract WebProjectCreator getProjectCreator();
}
