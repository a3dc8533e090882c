package com.ralrerix.web.platform;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.utils.log.Level;

import java.util.Enumeration;

/**
 * A helper class that can be derived from (if needed) by projects that need to store global state
 * for their application in order to simplify access to class members. To simplify access from a
 * single class into a component you can include classes that inherit behavior from this one. The
 * default implementation provides access to critical state for the RalreRix SDK:
 * application path, server name (for reverse proxy access), base path and servlet name.
 */
public class AppGlobalContextImpl implements AppGlobalContext {
    /**
     * Class name reported in every log record written by this class.
     */
    private static final String CLASSNAME = "com.ralrerix.web.platform.AppGlobalContextImpl";

    private String _applPath = null;
    private String _serverName = null;
    private String _servletName = null;
    private String _basePath = null;

    public AppGlobalContextImpl() {
        super();
    }

    /**
     * The path in the URL to your application.
     * 
     * @return (String) the application path
     */
    @Override
    public String getApplicationPath() {
        // Entry and return are traced at FINE for the getters and at FINEST for the setters; each
        // level check avoids building log records when they are disabled.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getApplicationPath", "ENTRY");
        }

        try {
            // Throws IllegalStateException when the path was never set; the finally block still
            // logs the null return value.
            checkNotNull(_applPath, "application path", "getApplicationPath");
            return _applPath;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getApplicationPath", "RETURN", _applPath);
            }
        }
    }

    /**
     * Get parameter names from ApplicationParameters.
     * 
     * @see com.ralrerix.web.platform.AppGlobalContext#getInitParameterNames()
     */
    @Override
    public Enumeration getInitParameterNames() {
        try {
            // The parameters come from ralrerix.xml each time, through the configuration
            // cache, and are not held in this object.
            ApplicationParameters appParams = (ApplicationParameters) ConfigurationFilesCache.getConfiguration(
                    "/WEB-INF/ralrerix.xml", ApplicationParameters.class);

            // A null servlet name yields only the global parameter names.
            return appParams.getParameterNames(this._servletName);
        } catch (CacheException e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "getInitParameterNames", "EXCEPTION", e);
            // Callers must accept null when the configuration cannot be loaded, because the
            // CacheException is logged and not rethrown.
            return null;
        }
    }

    /**
     * Get parameter from ApplicationParameters.
     * 
     * @see com.ralrerix.web.platform.AppGlobalContext#getInitParameter(String)
     */
    @Override
    public String getInitParameter(String key) {
        try {
            ApplicationParameters appParams = (ApplicationParameters) ConfigurationFilesCache.getConfiguration(
                    "/WEB-INF/ralrerix.xml", ApplicationParameters.class);
            return appParams.getParameter(key, this._servletName);
        } catch (CacheException e) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "getInitParameter", "EXCEPTION", e);
            return null;
        }
    }

    /**
     * Get servlet name.
     * 
     * @return (String) servlet name
     */
    @Override
    public String getServletName() {
        return this._servletName;
    }

    /**
     * Used for reverse proxies to indicate what name is in the URL (to return back in sent URLs if
     * this is not empty).
     * 
     * @return (String) server name
     */
    @Override
    public String getRequestServerName() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getRequestServerName", "ENTRY");
        }

        try {
            checkNotNull(_serverName, "server name", "getRequestServerName");
            return _serverName;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getRequestServerName", "RETURN",
                        _serverName);
            }
        }
    }

    /**
     * Set the path in the URL to your application. This is necessary in general to hyperlink back
     * to the web server application.
     * 
     * @param applicationPath (String) the application path
     */
    @Override
    public void setApplicationPath(String applicationPath) {

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.logp(Level.FINEST, CLASSNAME, "setApplicationPath", "ENTRY", applicationPath);
        }

        try {
            // Null is refused so that the getter's not-null check becomes a check for "was set";
            // the exception is logged at SEVERE before it is thrown.
            if (applicationPath == null) {
                IllegalArgumentException e = new IllegalArgumentException(
                        "NULL Pointer sent to setApplicationPath of " + CLASSNAME);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "setApplicationPath", e.getMessage(), e);
                throw e;
            }

            this._applPath = applicationPath;
        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.logp(Level.FINEST, CLASSNAME, "setApplicationPath", "RETURN");
            }
        }
    }

    /**
     * Used for reverse proxies to indicate what name is in the URL (to return back in sent URLs if
     * this is not empty). This is the name of the web server. Must be set if running in reverse
     * proxy mode.
     * 
     * @param serverName (String) server name
     */
    @Override
    public void setRequestServerName(String serverName) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.logp(Level.FINEST, CLASSNAME, "setRequestServerName", "ENTRY", serverName);
        }

        try {
            if (serverName == null) {
                IllegalArgumentException e = new IllegalArgumentException(
                        "NULL Pointer sent to setRequestServerName of " + CLASSNAME);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "setRequestServerName", e.getMessage(), e);
                throw e;
            }

            this._serverName = serverName;
        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.logp(Level.FINEST, CLASSNAME, "setRequestServerName", "RETURN");
            }
        }
    }

    /**
     * Set the Application base path.
     * 
     * @param basePath (String) the webserver url include port
     */
    @Override
    public void setBasePath(String basePath) {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.logp(Level.FINEST, CLASSNAME, "setBasePath", "ENTRY", basePath);
        }

        try {
            if (basePath == null) {
                IllegalArgumentException e = new IllegalArgumentException(
                        "NULL Pointer sent to setBasePath of " + CLASSNAME);
                Log.logger.logp(Level.SEVERE, CLASSNAME, "setBasePath", e.getMessage(), e);
                throw e;
            }

            this._basePath = basePath;
        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.logp(Level.FINEST, CLASSNAME, "setBasePath", "RETURN");
            }
        }
    }

    /**
     * Get the Application base Path.
     * 
     * @return (String) the webserver url include port
     */
    @Override
    public String getBasePath() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getBasePath", "ENTRY");
        }

        try {
            checkNotNull(this._basePath, "base path", "getBasePath");
            return this._basePath;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME, "getBasePath", "RETURN", this._basePath);
            }
        }
    }

    /**
     * Stores the servlet name used to look up the init parameters in ApplicationParameters. The
     * config file argument is not used.
     * 
     * @param configFile (String) config xml file
     * @param servletName (String) servlet name
     */
    @Override
    public void loadInitParameters(String configFile, String servletName) {
        // Only the servlet name is kept; it selects the controller-specific parameters in the
        // lookups above.
        this._servletName = servletName;
    }

    /**
     * This method will check the config variables for null. This can happen if the user fails to
     * set all of the values in the first few steps after creation.
     * 
     * @throws IllegalStateException
     */
    private void checkNotNull(Object param, String name, String method)
            throws IllegalStateException {
        // An unset value is a state error and not an argument error, so IllegalStateException is
        // thrown after being logged at SEVERE.
        if (param == null) {
            IllegalStateException e = new IllegalStateException("Failed to set the " + name
                    + " prior to the call to " + method + " in " + CLASSNAME);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "checkNotNull", e.getMessage(), e);
            throw e;
        }
    }
}
