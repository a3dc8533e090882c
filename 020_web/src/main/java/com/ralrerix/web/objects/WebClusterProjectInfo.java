package com.ralrerix.web.objects;

public interface WebClusterProjectInfo {

    /**
     * Retrieves the number of current jobs.
     * @webproperty
     */
    public int getJobCount();

    /**
     * Retrieves the number of current logins.
     * @webproperty
     */
    public int getLoginCount();

    /**
     * Retrieves the version of the loaded project.
     * @webproperty
     */
    public int getProjectVersion();

    /**
     * This method returns the project object.
     * @webrelationship
     */
    public WebProjectInstance getProject();
}
