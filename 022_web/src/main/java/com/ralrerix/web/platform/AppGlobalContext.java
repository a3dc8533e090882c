package com.ralrerix.web.platform;

import java.util.Enumeration;

/**
 * The generic application global context interface.
 */
public interface AppGlobalContext {

    /**
     * Set the base path for container services
     */
    public void setBasePath(String path);

    /**
     * Gets the base path
     *
     * @return the base path of the container
     * @throws IllegalStateException
     */
    public String getBasePath() throws IllegalStateException ;

    /**
     * Set the application path for container services
     */
    public void setApplicationPath(String applPath);

    /**
     * Gets the application path
     *
     * @return the application path of the container
     * @throws IllegalStateException
     */
    public String getApplicationPath() throws IllegalStateException ;

    /**
     * Set the server name for container services
     */
    public void setRequestServerName(String serverName);

    /**
     * Gets the server name for which current request associated with
     * @return the server name of the container
     * @throws IllegalStateException
     */
    public String getRequestServerName() throws IllegalStateException ;


    /**
     * @deprecated
     * Load the initialization parameters from the configuration file
     * @param contextName The context name of the servlet
     * @param servletName The servlet context name
     */
    @Deprecated
    public void loadInitParameters(String contextName, String servletName);


    /**
     * @deprecated
     * Get the iterator of the initllization parameters
     * @return the iterator of all parameters
     */
    @Deprecated
    public Enumeration getInitParameterNames();


    /**
     * @deprecated
     * Get the specific parameter from the configuration given certain name
     * @param name The name of the parameter in the configuration file
     * @return The parameter value
     */
    @Deprecated
    public String getInitParameter(String name);

    /**
     * @deprecated
     * Get the servlet name of the container
     * @return The servlet name
     */
    @Deprecated
    public String getServletName();
}
