package com.ralrerix.web.platform;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.utils.log.Level;

import java.util.Enumeration;

/**
 * Application global context implementation.
 * Encapsulate all the informations related to the mstrWeb app's
 * global environment information.
 * 
 */
public class AppGlobalContextImpl implements AppGlobalContext {
    
    private static final String CLASSNAME = "com.ralrerix.web.platform.AppGlobalContextImpl"; //$NON-NLS-1$
    
    /**
     * This holds the base path of the container. For the JSP container 
     * this would be the web server context name. For web container it 
     * would be path where the application is deployed.
     * This property differs from the ContextName. This holds the actual
     * context path rather than the logical context name.
     * e.g, In a servlet container, a typical value for this property would 
     *     "/computer1/mstr/asp"
     */
    private String _basePath = null;
    
    /**
     * Application path holds the logical context name of the web application.
     * In case of a servlet environment this will reflect the servlet context
     * parameter and display name specified in the web.xml.
    */
    private String  _applPath = null;

    /**
     * Holds the server name for which the current request is associated with.
    */
    private String _serverName = null;
    
    /**
     * Servlet name
     */
    private String _servletName = null;
    
    /**
     * Get the application's logical context name
     *
     * @return  the application name
     */
    public String getApplicationPath() {
        
        // Entry and return are logged at FINE; the finally block logs the return even when
        // checkNotNull throws.
        if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
            Log.logger.logp(com.ralrerix.utils.log.Level.FINE, CLASSNAME, 
                "getApplicationPath", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
        }          
        
        try {
            // Throws IllegalStateException until setApplicationPath has been called.
            checkNotNull(_applPath, "application path", "getApplicationPath");
            return _applPath;
        } finally {
            if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
                Log.logger.logp(com.ralrerix.utils.log.Level.FINE, CLASSNAME, 
                    "getApplicationPath", "RETURN", _applPath); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }
    
    /**
     * Get the list of all context parameters from the configuration
     * file
     * @return the context parameters
     */
    public Enumeration getInitParameterNames() {
        ApplicationParameters parameterList = null;
        
        try {
            // The configuration comes from the shared file cache; on a cache failure the warning
            // is logged and null is returned instead of throwing.
            parameterList = (ApplicationParameters)ConfigurationFilesCache.getConfiguration(
                    "/WEB-INF/ralrerix.xml", ApplicationParameters.class);
            return parameterList.getParameterNames(_servletName);
        }
        catch (CacheException e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, //$NON-NLS-1$ //$NON-NLS-2$
                "getInitParameterNames", "EXCEPTION", e);            //$NON-NLS-1$ //$NON-NLS-2$
        }
        return null;
    }
    
    /**
     * Get the context parameter indicated by name.
     * If the parameter does not exist the method returns null
     *
     * @return the context parameter or null if it does not exist
     */
    public String getInitParameter(String name) {
        ApplicationParameters parameterList = null;
        try {
            parameterList = (ApplicationParameters)ConfigurationFilesCache.getConfiguration(
                    "/WEB-INF/ralrerix.xml", ApplicationParameters.class);
            // Controller-level values for the current servlet name take precedence over global
            // ones; with no servlet name loaded only global values apply.
            return parameterList.getParameter(name, _servletName);
        }
        catch (CacheException e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "getInitParameter", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return null;
    }
    
    /**
     * Returns the current servlet name.
     * 
     * @return The servlet name
     */
    public String getServletName() {
        return _servletName;
    }

    /**
     * Get the server name
     *
     * @return  the server name
     */
    public String getRequestServerName() {
        
        if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
            Log.logger.logp(com.ralrerix.utils.log.Level.FINE, CLASSNAME, 
                "getRequestServerName", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        try {
            // Throws IllegalStateException until setRequestServerName has been called.
            checkNotNull(_serverName, "server name", "getRequestServerName");
            return _serverName;
        } finally {
            if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
                Log.logger.logp(com.ralrerix.utils.log.Level.FINE, CLASSNAME, 
                    "getRequestServerName", "RETURN", _serverName); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }
    
    /**
     * Sets the application path of the application. In case of a
     * servlet container this would be the servlet context's name.
     * 
     * @param path the application path
     */
    public void setApplicationPath(String path) {
        
        if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINEST)) {
            Log.logger.logp(com.ralrerix.utils.log.Level.FINEST, CLASSNAME, 
                "setApplicationPath", "ENTRY", path); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        try {
            // Null is rejected so that the getter's not-null check can rely on a set value meaning
            // a non-null one.
            if (path == null) {
                IllegalArgumentException iae;
                iae = new IllegalArgumentException("NULL Pointer sent to setApplicationPath of " + CLASSNAME);
                Log.logger.logp(Level.SEVERE, CLASSNAME,   //$NON-NLS-1$
                    "setApplicationPath", iae.getMessage(), iae);//$NON-NLS-1$ //$NON-NLS-2$  
                throw iae;
            }
            
            _applPath = path;
        }
        finally {
            if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINEST)) {
                Log.logger.logp(com.ralrerix.utils.log.Level.FINEST, CLASSNAME,
                    "setApplicationPath", "RETURN");  //$NON-NLS-1$ //$NON-NLS-2$   
            }
        }
    }
    
    /**
     * Sets the server name to which the current request is associated with.
     * 
     * @param name the application path
     */
    public void setRequestServerName(String name) {

        if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINEST)) {
            Log.logger.logp(com.ralrerix.utils.log.Level.FINEST, CLASSNAME, 
                "setRequestServerName", "ENTRY", name); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        try {
            // Null is rejected for the same reason as in setApplicationPath.
            if (name == null) {
                IllegalArgumentException iae;
                iae = new IllegalArgumentException(
                        "NULL Pointer sent to setRequestServerName of "
                        + CLASSNAME);
                Log.logger.logp(Level.SEVERE, CLASSNAME,  //$NON-NLS-1$
                    "setRequestServerName", iae.getMessage(), iae);//$NON-NLS-1$ //$NON-NLS-2$  
                throw iae;
            }
            
            _serverName = name;
        }
        finally {
            if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINEST)) {
                Log.logger.logp(com.ralrerix.utils.log.Level.FINEST, CLASSNAME,   //$NON-NLS-1$
                    "setRequestServerName", "RETURN");  //$NON-NLS-1$ //$NON-NLS-2$   
            }
        }
    }
    
    /**
     * Sets the base path of the application. In case of a
     * servlet container this would be the servlet context's path.
     * 
     * @param path the application base path
     */
    public void setBasePath(String path) {
        
        if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINEST)) {
            Log.logger.logp(com.ralrerix.utils.log.Level.FINEST, CLASSNAME, 
                "setBasePath", "ENTRY", path); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        try {
            // Null is rejected for the same reason as in setApplicationPath.
            if (path == null) {
                IllegalArgumentException iae;
                iae = new IllegalArgumentException(
                        "NULL Pointer sent to setBasePath of "
                        + CLASSNAME);
                Log.logger.logp(Level.SEVERE, CLASSNAME,   //$NON-NLS-1$
                    "setBasePath", iae.getMessage(), iae);//$NON-NLS-1$ //$NON-NLS-2$  
                throw iae;
            }
            
            _basePath = path;
        }
        finally {
            if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINEST)) {
                Log.logger.logp(com.ralrerix.utils.log.Level.FINEST, CLASSNAME,   //$NON-NLS-1$
                    "setBasePath", "RETURN");  //$NON-NLS-1$ //$NON-NLS-2$   
            }
        }
    }
    
    /**
     * Get the base path or container. For servlet container this
     * would be servlet context's path, this is different from 
     * AppicationPath, which holds the logical name rather than the
     * actual path.
     *
     * @return  the base path
     */
    public String getBasePath() {
        
        if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
            Log.logger.logp(com.ralrerix.utils.log.Level.FINE, CLASSNAME, 
                "getBasePath", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        try {
            // Throws IllegalStateException until setBasePath has been called.
            checkNotNull(_basePath, "base path", "getBasePath");
            return _basePath;
        } finally {
            if(Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE)) {
                Log.logger.logp(com.ralrerix.utils.log.Level.FINE, CLASSNAME, 
                    "getBasePath", "RETURN", _basePath); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }
    
    /**
     * Only the servlet name is recorded; the context argument is ignored and parameters are read
     * lazily from the cache.
     */
    public void loadInitParameters(String context, String servletName) {
        _servletName = servletName;
    }

    /**
     * Logs at SEVERE before throwing so that a missed setup step shows up in the logs even if the
     * caller swallows the exception.
     */
    private void checkNotNull(Object value, 
                              String propertyName, 
                              String methodName) throws IllegalStateException {
        if (value == null) {
            IllegalStateException ise;
            ise = new IllegalStateException(
                "Failed to set the " + propertyName
                    + " prior to the call to " + methodName
                    + " in " + CLASSNAME);
            Log.logger.logp(Level.SEVERE, CLASSNAME, //$NON-NLS-1$
                "checkNotNull", ise.getMessage(), ise); //$NON-NLS-1$  
            throw ise; 
        }
    }
}
