/*
 * Holds the application-level state for the web layer and builds most of it lazily: page manager,
 * browser settings, session managers, context menus, localized messages, resource folder URLs and
 * configuration parameters. Most getters create their object on first use and keep it in a field
 * or HashMap, so most cached values are not recomputed when the configuration behind them changes.
 * File and XML reads first map a web resource path to a real file path and read from disk, falling
 * back to the container's resource stream. Messages, fonts and style folders all derive from
 * getBrowserLocaleId, which prefers the active session's display locale, then the user's locale
 * preference, then the browser's Accept-Language header. Container services must be set before
 * parameters, real paths, headers and container resources can be resolved.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.FileDispenser;
import com.ralrerix.utils.FileFinder;
import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.MSTRAccessDeniedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.config.ConfigurationFilesCache;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.LoggerHelper;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.ParserParameters;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.ExternalSecurity;
import com.ralrerix.web.app.PageManager;
import com.ralrerix.web.app.SessionManager;
import com.ralrerix.web.app.WebAppConfigurationRuntimeException;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.gui.ContextMenuManager;
import com.ralrerix.web.app.utils.FileUtils;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.BeanContextImpl;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.localization.WebLocale;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.preferences.Preferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Takes the container services field and the session manager field used by getAppSessionManager
 * from BeanContextImpl rather than declaring them here.
 */
public class AppContextImpl extends BeanContextImpl implements AppContext
{
    /**
     * Class name passed to every logp, entering and exiting call, so log records name this class.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AppContextImpl";

    /**
     * Deprecated session manager; getSessionManager fills it with a compatibility wrapper on first
     * read when none was set.
     */
    private SessionManager _sessionManager;
    private PageManager _pageManager;
    /**
     * Built lazily by getBrowserSettings; getPreferences and setPreferences go through it, so
     * while it is null preferences can be neither read nor stored.
     */
    private BrowserSettings _browserSettings;
    /**
     * ContextMenuManager objects keyed by menu name, so each name gets one manager for the life of
     * this context.
     */
    private HashMap _contextMenus;
    /**
     * Encoded resource folder URLs keyed by the resolved folder type; entries are never removed,
     * including the fallback values stored for missing parameters.
     */
    private HashMap _resourceFolders;
    /**
     * Parameter cache checked before the container's init parameters; values stored with
     * putConfigParameter shadow the container's values of the same name.
     */
    private HashMap _configParams;
    /**
     * Messages set through setMessages; while non-null they win over the automatically refreshed
     * _autoMsgs.
     */
    private Messages _userSetMsgs;
    /**
     * Messages fetched by getMessages for the current browser locale, replaced whenever the locale
     * ID differs from the one they were loaded for.
     */
    private Messages _autoMsgs;
    /**
     * Servlet path returned by getServletPath; once filled, whether by the setter or by the
     * fallback chain, it is not recomputed.
     */
    private String _servletPath;
    /**
     * Configured servlet path, used by getServletPath only while _servletPath is still null.
     */
    private String _configServletPath;
    private ExternalSecurity _externalSecurity;
    /**
     * Remembers the last checked active session so the display-locale test is rerun only when the
     * active session object changes.
     */
    private SessionDisplayLocaleCache _displayLocaleCache = new SessionDisplayLocaleCache();
    private PageComponent _currentPage;
    
    public AppContextImpl()
    {
        // Inherited fields are reset explicitly; the container services, servlet paths and session
        // manager are filled later by setters or lazily by their getters.
        _containerServices = null;
        _servletPath = null;
        _configServletPath = null;
        _newSessionMgr = null;
        
        //Initialize caches
        _contextMenus = new HashMap();
        _resourceFolders = new HashMap();
        _configParams = new HashMap();
    }

    /**
     * Gets the existing ExternalSecurity provider for this application context,
     * if any.
     * 
     * @return An ExternalSecurity provider object for this application context, or null.
     */
    @Override
    public ExternalSecurity getExternalSecurity() 
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getExternalSecurity", "Property value", _externalSecurity);
        }
        return _externalSecurity;
    }

    /**
     * Sets the ExternalSecurity provider for this application context.
     * 
     * @param externalSecurity The ExternalSecurity provider to use.
     */
    @Override
    public void setExternalSecurity(ExternalSecurity externalSecurity)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setExternalSecurity", "Property value", externalSecurity);
        }
        _externalSecurity = externalSecurity;
    }    
    
    /**
     * Legacy wrapper used for object compatibility with older versions of the API.
     */
    private class SessionManagerCompatibilityWrapper extends SessionManager
    {
        /*
         * This class intentionally just extends the base class 
         * to act as an object wrapper expressing identical functionality.
         */
    }
    
    /**
     * Gets the SessionManager object that provides methods for managing the web user's sessions.
     * 
     * <p>A compatibility wrapper is created on first access if none has been set.
     * 
     * @return The SessionManager object used for managing the user's sessions
     * 
     * @deprecated
     */
    @Override
    @Deprecated
    public SessionManager getSessionManager()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSessionManager", "Property value", _sessionManager);
        }
        // Because a null field is replaced here, this getter never returns null, even after
        // setSessionManager(null).
        if(_sessionManager == null)
            _sessionManager = new SessionManagerCompatibilityWrapper();
        return _sessionManager;
    }
    
    /**
     * Sets the SessionManager object that provides methods for managing the web user's sessions.
     * 
     * @param sessionManager
     * 
     * @deprecated
     */
    @Override
    @Deprecated
    public void setSessionManager(SessionManager sessionManager)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setSessionManager", "Property value", sessionManager);
        }
        _sessionManager = sessionManager;
    }

    /**
     * Gets the Preferences object that provides methods for accessing WebPreferences.
     * 
     * @return The Preferences object used for managing prefs on the user's session.
     */
    @Override
    public Preferences getPreferences()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getPreferences");
        }
        Preferences preferences = null;
        // getBrowserSettings builds the settings only on its first call; if that build yields
        // null, preferences are null as well.
        if(getBrowserSettings() != null)
        {
            preferences = getBrowserSettings().getPreferences();
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getPreferences", preferences);
        }
        return preferences;

    }

    /**
     * Gets the WebAppSessionManager object that provides methods for managing the web user's sessions.
     * 
     * @return A WebAppSessionManager object for this application context
     */
    @Override
    public WebAppSessionManager getAppSessionManager()
    {
        // The inherited _newSessionMgr is shared with getBrowserServerLocaleId and
        // SessionDisplayLocaleCache; the implementation created here is given this context, and
        // the cast requires any manager stored in that field to implement WebAppSessionManager.
        if(_newSessionMgr == null)
        {
            _newSessionMgr = new WebAppSessionManagerImpl(this);
        }
        return (WebAppSessionManager)_newSessionMgr;
    }

    /**
     * Sets the WebAppSessionManager for the current application context.
     * 
     * @param webAppSessionManager
     */
    @Override
    public void setAppSessionManager(WebAppSessionManager webAppSessionManager)
    {
        _newSessionMgr = webAppSessionManager;
    }

    /**
     * Sets the Preferences object that provides methods for accessing Preferences.
     * 
     * @param preferences The Preferences object
     */
    @Override
    public void setPreferences(Preferences preferences)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "setPreferences", preferences);
        }
        // When no browser settings exist, the preferences passed in are dropped without any
        // message.
        if(getBrowserSettings() != null)
        {
            getBrowserSettings().setPreferences(preferences);
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "setPreferences");
        }

    }

    /**
     * Gets the page manager with page constructs (Pages, Sections, Templates).
     * 
     * @return The PageManager object used for managing page constructs
     */
    @Override
    public PageManager getPageManager()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getPageManager", "Property value", _pageManager);
        }
        // Loads the page configuration only once; a CacheException is logged and leaves the field
        // null, so the next call tries again.
        if(_pageManager == null)
        {
            String configFilePath = getPageManagerPath();
            if(configFilePath != null)
            {
                try
                {
                    _pageManager = (PageManager)ConfigurationFilesCache.getConfiguration(configFilePath, PageManager.class);
                }
                catch(CacheException e)
                {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "getPageManager", "EXCEPTION", e);
                }
            }
        }
        return _pageManager;
    }
    
    /**
     * Retrieves the path to the PageManager configuration resource
     * 
     * @return A common path to a PageManager configuration file. A new object can be retrieved from this file.
     */
    protected String getPageManagerPath()
    {
        // Passes the name pageConfig.xml and the parameter name configFile to
        // ControllerHelper.resolveFilePathParameter; being protected, it can be overridden to
        // change where getPageManager loads from.
        return ControllerHelper.resolveFilePathParameter(this, "pageConfig.xml", "configFile");
    }

    /**
     * Sets the page manager with page constructs (Pages, Sections, Templates).
     *
     * @param pageManager The PageManager object
     */
    @Override
    public void setPageManager(PageManager pageManager)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setPageManager", "Property value", pageManager);
        }
        _pageManager = pageManager;
    }
    
    protected String getStyleCatalogPath()
    {
        // Resolved through the same helper as getPageManagerPath, here with styleCatalog.xml and
        // the styleCatalogFile parameter.
        return ControllerHelper.resolveFilePathParameter(this, "styleCatalog.xml", "styleCatalogFile");
    }
    
    protected String getEventHandlersCatalogPath()
    {
        // Unlike the other path helpers, the default passed here is a full /WEB-INF path rather
        // than a bare file name.
        return ControllerHelper.resolveFilePathParameter(this, "/WEB-INF/xml/config/events.xml", "eventsFile");
    }

    /**
     * Builds the settings on first use from the page manager (which may itself be loaded at this
     * point), the admin preferences and the container services; the result is kept even if those
     * inputs change later.
     */
    @Override
    public BrowserSettings getBrowserSettings()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getBrowserSettings");
        }
        
        if(_browserSettings == null)
        {
            _browserSettings = ControllerHelper.initializeBrowserSettings(getPageManager(), ControllerHelper.getAdminPrefs(), getContainerServices());
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getBrowserSettings", _browserSettings);
        }
        return _browserSettings;
    }
    
    @Override
    public void setBrowserSettings(BrowserSettings browserSettings)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setBrowserSettings", "Property value", browserSettings);
        }
        _browserSettings = browserSettings;
    }    

    /**
     * Required before real paths, init parameters, request headers and container resources can be
     * resolved; getServletPath's last fallback and the container resource reads use it directly.
     */
    public void setContainerServices(ContainerServices container)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setContainerServices", "Property value", container);
        }
        _containerServices = container;
    }

    @Override
    public ContainerServices getContainerServices()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getContainerServices", "Property value", _containerServices);
        }
        return _containerServices;
    }
    
    @Override
    public Document getDocumentFromFileResource(String resourcePath)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getDocumentFromFileResource", resourcePath);
        }
        Document doc = null;
        try
        {
            // Maps the web path to a file system path, then hands both to the private overload,
            // which tries resourcePath as a disk file first, then the mapped path, then the
            // container's resource stream.
            String fsPath = FileLoader.getRealPath(resourcePath, getContainerServices());
            doc = getDocumentFromFileResource(resourcePath, fsPath);
            return doc;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASS_NAME, "getDocumentFromFileResource", doc);
            }
        }
    }

    @Override
    public String getFileContentsAsString(String resourcePath, String encoding)
    {
        // The isLoggable guard keeps the argument array from being built when FINE logging is off.
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getFileContentsAsString", new Object[] { resourcePath, encoding });
        }
        // The same path serves as the location to read and as the resource name, with dispensing
        // off, so the file is only read.
        String s = getResourceFileAsString(resourcePath, resourcePath, encoding, false);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getFileContentsAsString", s);
        }
        return s;
    }

    @Override
    public String getFileContentsAsString(String resourcePath)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getFileContentsAsString", resourcePath);
        }
        // An empty encoding makes the private reader use the platform default charset.
        String s = getFileContentsAsString(resourcePath, "");
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getFileContentsAsString", s);
        }
        return s;
    }
    
    @Override
    public String getResourceFileAsString(String resourcePath, String fileName)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getResourceFileAsString", new Object[]{resourcePath, fileName});
        }
        String s = null;
        // With a file name, resourcePath becomes the path to read and fileName the resource that
        // dispenseFile copies from first; without one, the path is read directly with no
        // dispensing.
        if (StringUtils.isNotEmpty(fileName))
        {
            s = getResourceFileAsString(resourcePath, fileName, "", true);
        }
        else
        {
            s = getResourceFileAsString(resourcePath, "", "", false);
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getResourceFileAsString", s);
        }
        return s;
    }
    
    @Override
    public String getRootName()
    {
        // Defaults to mstrWeb; any non-null servletDeploymentName parameter replaces it, an empty
        // one included.
        String rootName = "mstrWeb";
        if(ControllerHelper.getRequiredParameter(this, "servletDeploymentName") != null)
        {
            rootName = ControllerHelper.getRequiredParameter(this, "servletDeploymentName");
        }
        return rootName;
    }

    private String getResourceFileAsString(String filepath, String resourcePath, String encoding, boolean dispenseResourceFile)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getResourceFileAsString", new Object[]{filepath, resourcePath, String.valueOf(dispenseResourceFile)});
        }
        
        // The buffer is created outside the try so the finally block can log what was read and the
        // method can return partial content after a read error.
        StringBuffer sb = new StringBuffer();
        try
        {
            InputStream is = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            
            // A null real path means the container could not map filepath to disk, and the
            // container's resource stream is used instead.
            String fsPath = getRealPath(filepath);
            if (filepath != null && filepath.length() > 0)
            {
                if (fsPath != null)
                {
                    // Dispensing runs before the file is opened, so any copy made from
                    // resourcePath is the file then read; its failures are only logged, and
                    // opening may still fail afterwards.
                    if (dispenseResourceFile)
                    {
                        try
	                    {
	                        dispenseFile(fsPath,resourcePath);
	                    }
	                    catch (Exception e)
	                    {
	                        Log.logger.logp(Level.WARNING, CLASS_NAME, "getResourceFileAsString", e.getMessage());
	                    }
                    }

                    try
                    {
                        is = FileUtil.newFileInputStream(fsPath);
                    }
                    catch (IOException | MSTRAccessDeniedException e)
                    {
                        Log.logger.logp(Level.SEVERE, CLASS_NAME, "getResourceFileAsString", e.getMessage());
                        // Failing to open the mapped file aborts with
                        // WebAppConfigurationRuntimeException instead of returning an empty
                        // string.
                        throw new WebAppConfigurationRuntimeException(e.getMessage()); 
                    }
                }
                else
                {
                    is = getContainerServices().getResourceAsStream(filepath);

                    // A resource the container cannot supply also aborts, unlike the FileFinder
                    // branch below, which only logs.
                    if (is == null)
                    {
                    	String message = "Resource '" + filepath + "' not found.";
                        Log.logger.logp(Level.SEVERE, CLASS_NAME, "getResourceFileAsString", message);
                    	throw new WebAppConfigurationRuntimeException(message); 
                    }
                }
            }
            else // load resource from file
            {
                // FileFinder gives null for a missing or unreadable resource
                is = FileFinder.getResourceAsStream(resourcePath);
                if (is == null)
                {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "getResourceFileAsString", "Resource not found: " + resourcePath);
                }
            }
            
            // An unsupported encoding name falls back to the platform default instead of failing;
            // an empty name goes to the default directly.
            if (encoding.length() > 0)
            {
                try
                {
                    isr = new InputStreamReader(is, encoding);
                }
                catch (UnsupportedEncodingException e)
                {
                    isr = new InputStreamReader(is);
                }
            }
            else
                isr = new InputStreamReader(is);
            
            br = new BufferedReader(isr);
            
            String line;
            // Every line, the last one included, gets a \n, so line endings are normalized: a
            // source holding "a\r\nb" yields "a\nb\n".
            String nl = "\n";
            
            try
            {
                while ((line=br.readLine()) != null)
                {            
                    sb.append(line);
                    sb.append(nl);
                }
                // Closing here and again in the finally does no harm, because closing an already
                // closed reader does nothing; the finally covers the read-error path.
                br.close();
                isr.close();
            }
            catch (IOException e)
            {
                // A read error is only logged, so the caller receives whatever lines were read
                // before it.
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getResourceFileAsString", e.getMessage());
            }
            finally
            {
                try
                {
                    br.close();
                }
                catch (IOException e)
                {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "getResourceFileAsString", e.getMessage());
                }
                
                try
                {
                    isr.close();
                }
                catch (IOException e)
                {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "getResourceFileAsString", e.getMessage());
                }
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASS_NAME, "getResourceFileAsString", sb.toString());
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Package-private variant that takes an already resolved file system path: it dispenses
     * resourcePath into it, then reads it whole. Either failure is only logged, and the result is
     * null when filepath is null or the read fails.
     */
    String getResourceFileAsString_filepath(String filepath, String resourcePath)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getResourceFileAsString_filepath", new Object[]{filepath, resourcePath});
        }
        String s = null;
        
        if (filepath != null)
        {
            try
            {
                dispenseFile(filepath,resourcePath);
            }
            catch (Exception e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getResourceFileAsString_filepath", e.getMessage());
            }
            
            try
            {
                s = FileUtils.getTextFileContents(filepath, true);
            }
            catch (Exception e)
            {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getResourceFileAsString_filepath", e.getMessage());
            }
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getResourceFileAsString_filepath", s);
        }
        return s;
    }
    
    @Override
    public String getRealPath(String resourcePath)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getRealPath", resourcePath);
        }
        String fsPath = null;
        try
        {
            // Delegates the mapping to FileLoader with the current container services; the
            // try/finally only makes sure the exit is logged with the result.
            fsPath = FileLoader.getRealPath(resourcePath, getContainerServices());
            return fsPath;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASS_NAME, "getRealPath", fsPath);
            }
        }
    }
    
    @Override
    public void dispenseFile(String filePath,String resourcePath) throws IllegalArgumentException, MSTRUncheckedException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "dispenseFile", new Object[]{filePath, resourcePath});
        }
        try
        {
            // Both paths are checked up front so FileDispenser never gets an empty name; null and
            // empty are handled alike.
            if (filePath == null || "".equals(filePath))
            {
                IllegalArgumentException exception = new IllegalArgumentException("File path cannot be empty");
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "dispenseFile", "EXCEPTION", exception);
                throw exception;
            }
            if (resourcePath == null || "".equals(resourcePath))
            {
                IllegalArgumentException exception = new IllegalArgumentException("Resource path cannot be empty");
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "dispenseFile", "EXCEPTION", exception);
                throw exception;
            }
            try
            {
                // A dispenser is created per call for resourcePath and asked to write filePath;
                // both of its failure kinds become the unchecked MSTRUncheckedException, so
                // callers need not declare checked exceptions.
                FileDispenser dispenser = new FileDispenser(resourcePath);
                
                dispenser.dispense(filePath);
            }
            catch (MissingResourceException mre)
            {
                // A MissingResourceException means no master copy exists for resourcePath; it is
                // not attached as the cause, unlike the IOException below.
                MSTRUncheckedException exception = new MSTRUncheckedException("Missing master copy resource: " + resourcePath);
                
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "dispenseFile", "EXCEPTION", exception);
                throw exception;
            }
            catch (IOException ioe)
            {
                MSTRUncheckedException exception = new MSTRUncheckedException("Error encountered while attempting to duplicate " + filePath + " from resource " + resourcePath);
                exception.setCause(ioe);
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "dispenseFile", "EXCEPTION", exception);
                throw exception;
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASS_NAME, "dispenseFile");
            }
        }
    }

    private Document loadXMLFromFile(String fileName)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "loadXMLFromFile", fileName);
        }
        Document doc = null;

        try
        {
            // An empty path throws, whereas a path that cannot be resolved, does not exist or is
            // denied returns null, so callers can fall back to another source.
            if (fileName == null || fileName.equals(""))
            {
                RuntimeException exception = new RuntimeException("Null or empty file path");
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "loadXMLFromFile", "EXCEPTION", exception);
                throw exception;
            }
            File xmlFile = null;
            try
            {
                xmlFile = FileUtil.newFile(fileName);

                if (xmlFile == null)
                    // If we can't resolve the file name then we return null.    
                    return null;
                if (!xmlFile.exists())
                    return null;
            }
            catch (SecurityException | MSTRAccessDeniedException e)
            {
                // Security and access-denied failures are treated like a missing file, not as
                // errors.
                return null;
            }

            try
            {
                // Non-validating, namespace-aware parse that still allows a DTD declaration; no
                // error handler is set.
                ParserParameters params = new ParserParameters();
                params.setIsValidating(false);
                params.setErrorHandler(null);
                params.setIsNamespaceAware(true);
                params.setAllowDTD(true);
                doc = DOMSupport.newInstance().parse(xmlFile, params);
            }
            catch (XMLSupportException xse)
            {
                // Parse failures are rethrown unchecked with the parser's message, so a malformed
                // file that exists stops the lookup instead of falling back.
                RuntimeException exception = new RuntimeException(xse.toString());
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "loadXMLFromFile", "EXCEPTION", exception);
                throw exception;
            }
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASS_NAME, "loadXMLFromFile", doc);
            }
        }
        return doc;
    }

    private Document getDocumentFromFileResource(String filepath, String resourcePath)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getDocumentFromFileResource", filepath);
        }
        //Load the XML document through the filesystem, if it exists
        Document doc = loadXMLFromFile(filepath);
        // A document found on disk at filepath ends the search; the steps below are fallbacks.
        if (doc != null)
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASS_NAME, "getDocumentFromFileResource", doc);
            }
            return doc;
        }
        
        //If it doesn't exist on disk, attempt to pull in the resource 
        //value from the ContainerServices implementation
        if (_containerServices == null)
        {
            // Without container services there is no further source, so null is returned even if
            // resourcePath names a readable file.
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASS_NAME, "getDocumentFromFileResource", null);
            }
            return null;
        }
        else
        {
            // The second path is tried as a disk file before the container stream; through the
            // public overload, this is the path FileLoader mapped.
            if (resourcePath != null)
            {
                doc = loadXMLFromFile(resourcePath);
                if (doc != null)
                {
                    if (Log.logger.isLoggable(Level.FINE))
                    {
                        Log.logger.exiting(CLASS_NAME, "getDocumentFromFileResource", doc);
                    }
                    return doc;
                }
            }
            
            // The container is asked for filepath, not resourcePath, so it receives the original
            // web resource path.
            InputStream is = _containerServices.getResourceAsStream(filepath);
            if (is == null)
            {
                if (Log.logger.isLoggable(Level.FINE))
                {
                    Log.logger.exiting(CLASS_NAME, "getDocumentFromFileResource", null);
                }
                return null;
            }
            else
            {
                InputSource isrc = new InputSource(is);
                try
                {
                    ParserParameters params = new ParserParameters();
                    // Unlike the disk parse in loadXMLFromFile, this parse installs
                    // XMLUtils.DefaultEntityResolver.
                    params.setEntityResolver(new XMLUtils.DefaultEntityResolver());
                    params.setIsNamespaceAware(true);
                    params.setIsValidating(false);
                    params.setAllowDTD(true);
                    doc = DOMSupport.newInstance().parse(is, params);
                }
                catch (XMLSupportException xse)
                {
                    RuntimeException exception = new RuntimeException(xse.toString());
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "getDocumentFromFileResource", "EXCEPTION", exception);
                    throw exception;
                }
                finally
                {
                    if (Log.logger.isLoggable(Level.FINE))
                    {
                        Log.logger.exiting(CLASS_NAME, "getDocumentFromFileResource", doc);
                    }
                }
            }
        }
        
        return doc;
    }
    
    @Override
    public void setServletPath(String servletPath)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setServletPath", "Property value", servletPath);
        }
        _servletPath = servletPath;
    }

    @Override
    public String getServletPath()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getServletPath", "Property value", _servletPath);
        }
        // Precedence is an explicitly set path, then a non-empty configured path, then the
        // container's application path; the choice is stored, so setConfigServletPath has no
        // effect once this has run.
        if(_servletPath == null)
        {
            if(StringUtils.isNotEmpty(_configServletPath))
            {
                _servletPath = _configServletPath;
            }
            else
            {
                _servletPath = _containerServices.getApplicationPath();
            }
        }
        return _servletPath;
    }

    /**
     * Path set in the config file
     * 
     * Note: This is only used by getServletPath while no servlet path has been set.
     * 
     * @param configServletPath
     */
    @Override
    public void setConfigServletPath(String configServletPath)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setConfigServletPath", "Property value", configServletPath);
        }
        _configServletPath = configServletPath;
    }
    
    /**
     * @return the servlet ConfigServletPath value.
     */
    @Override
    public String getConfigServletPath()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getConfigServletPath", "Property value", _configServletPath);
        }
        return _configServletPath;
    }

    @Override
    public ContextMenuManager getContextMenuManager(String contextMenuName)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getContextMenuManager", contextMenuName);
        }
        // Looks the name up and creates a manager on a miss, so all callers passing the same name
        // share one ContextMenuManager built with this context.
        ContextMenuManager contextMenuManager = (ContextMenuManager) _contextMenus.get(contextMenuName);
        
        if(contextMenuManager == null)
        {
            contextMenuManager = new ContextMenuManager(contextMenuName, this);
            _contextMenus.put(contextMenuName, contextMenuManager);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getContextMenuManager", contextMenuManager);
        }
        return contextMenuManager;
    }

    
    @Override
    public String getBrowserLocaleId()
    {
        String id = null;

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getBrowserLocaleId");
        }
        try
        {        
            // The display locale of a live session takes precedence
            id = getSessionDisplayLocaleID();
            // Fallback order: the locale preference, then the default constant, then, when
            // HTTPHelper treats the value as the default, the Accept-Language header.
            if(id == null)
            {
                id = EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT;
                
                if(getPreferences() != null)
                {
                    try
                    {
                        //if this happens to havent been set yet, don't bother logging error from getValue
                        LoggerHelper.setSuppressNextErrorLog(true);
                        id = getPreferences().getValue("locale");
                    }
                    catch(Exception exception)
                    {
                        //do nothing
                    }
                    finally
                    {
                        // Reset in finally so a throwing getValue does not leave suppression
                        // switched on for some later, unrelated error.
                        LoggerHelper.setSuppressNextErrorLog(false);
                    }
                }
                
                // An empty preference is treated the same as a missing one.
                if(id == null || id.length() == 0)
                    id = EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT;
                
                if(HTTPHelper.isDefaultLocale(id))
                    id = getBrowserHeaderLocaleId();
            }
            return id;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASS_NAME, "getBrowserLocaleId", id);
            }
        }
    }
    
    @Override
    public String getBrowserServerLocaleId()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getBrowserServerLocaleId");
        }
        String id = null;
        
        // Uses the active session's number locale, converted to an ID through LocaleInfo, not its
        // display locale; without a session manager or an active session this step is skipped.
        if(_newSessionMgr != null && _newSessionMgr.getActiveSession() != null)
        {
            WebLocale localeObj = _newSessionMgr.getActiveSession().getNumberWebLocale();
            if(localeObj != null)
            {
                id = String.valueOf(LocaleInfo.getInstance(localeObj.getLocale()).getLocaleID());
            }
        }
        
        // The fallback mirrors getBrowserLocaleId but reads the sLoc preference, and exceptions
        // thrown by getValue are not caught here.
        if(StringUtils.isEmpty(id))
        {
            if(getPreferences() != null)
                id = getPreferences().getValue("sLoc");

            if(StringUtils.isEmpty(id))
                id = EnumWebPreferences.PREFERENCE_LOCALE_DEFAULT;
            
            if(HTTPHelper.isDefaultLocale(id))
                id = String.valueOf(getBrowserHeaderLocaleId());
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getBrowserServerLocaleId", id);
        }
        return id;
    }
    
    
    private String getSessionDisplayLocaleID()
    {
        return _displayLocaleCache.getSessionDisplayLocaleID();
    }
    
    /**
     * Caches, per active session object, whether that session's display locale may be used; the
     * comparison is by reference, so any different session object triggers a recheck.
     */
    private class SessionDisplayLocaleCache
    {
        private WebIServerSession _lastCheckedSession = null;
        private boolean _canUseSessionLocale = false;
        
        private String getSessionDisplayLocaleID()
        {
            if(_lastCheckedSession == null || _lastCheckedSession != getAppSessionManager().getActiveSession())
            {
                _lastCheckedSession = getAppSessionManager().getActiveSession();
                _canUseSessionLocale = false;
                try
                {
                    // A session qualifies when it names a server or has a session ID, and also
                    // reports itself alive; a WebObjectsException from any of these calls marks it
                    // unusable.
                    if((StringUtils.isNotEmpty(_lastCheckedSession.getServerName()) || StringUtils.isNotEmpty(_lastCheckedSession.getSessionID(false)))
                        && _lastCheckedSession.isAlive())
                    {
                        _canUseSessionLocale = true;
                    }
                }
                catch(WebObjectsException e)
                {
                    _canUseSessionLocale = false;
                }
            }
            
            if(_canUseSessionLocale)
            {
                // Only the usability test is cached; the locale ID is recomputed on each call from
                // the session's current display locale.
                return String.valueOf(LocaleInfo.getInstance(_lastCheckedSession.getDisplayLocale()).getLocaleID());
            }
            
            return null;
        }
    }


    @Override
    public String getBrowserHeaderLocaleId()
    {
        // Passing a non-null fallback means this overload never returns null, even when the header
        // gives no match.
        return getBrowserHeaderLocaleId(Locale.US);
    }

    @Override
    public String getBrowserHeaderLocaleId(Locale fallbackLocale)
    {
        String id = null;

        ContainerServices containerServices = getContainerServices();

        if (containerServices != null)
        {
            MessagesManager deployMgr;
            //see if the user-set messages has been set
            if(_userSetMsgs != null && _userSetMsgs.getMessagesManager() != null)
            {
                // When the set messages carry a manager, the header is matched against that
                // manager instead of the context's own.
                deployMgr = _userSetMsgs.getMessagesManager();
            }
            else
            {
                deployMgr = getMessagesManager();
            }
        
             try
             {
                if(deployMgr != null)
                {
                    String language = containerServices.getHeaderValue("Accept-Language");
                    if(StringUtils.isNotEmpty(language))
                    {
                        // The raw header is prefixed with H: before lookup, so an Accept-Language
                        // of en-US,en;q=0.9 is passed as H:en-US,en;q=0.9; any exception from the
                        // lookup is swallowed below.
                        id = deployMgr.getBrowserLocale("H:" + language);
                    }
                }
             }
             catch (Exception e)
             {
             //do nothing
             }
         }
                     
         // Reached with no match when the header is absent or unmatched or there is no container;
         // with a null fallback the method returns null.
         if(fallbackLocale != null && (id == null || id.length()  <= 0))
         {
            //fall back to the provided locale, by default US.
            id = String.valueOf(LocaleInfo.convertJavaLocaleToLCID(fallbackLocale));
         }
            
        return id;
    }

    @Override
    public Messages getMessages()
    {
        if(_userSetMsgs != null)
        {
            return _userSetMsgs;
        }
        else
        {
            //check to see whether to do automatic refresh of messages
            if(_autoMsgs == null || StringUtils.isNotEqual(getBrowserLocaleId(), _autoMsgs.getLocaleId()))
            {
                // If no messages manager exists, the previous _autoMsgs, possibly null, is
                // returned unchanged.
                if(getMessagesManager() != null)
                {
                    _autoMsgs = getMessagesManager().getMessages(getBrowserLocaleId());
                }
            }
            return _autoMsgs;
        }
    }

    /**
     * Sets the messages for this context
     * 
     * <p>Use this only when you do not want automatic refresh of messages to occur.
     * 
     * <p>Set to null for automatic refresh.
     * 
     * @param messages
     */
    public void setMessages(Messages messages)
    {
        _userSetMsgs = messages;
    }

    /**
     * Returns a path to the MessagesManager configuration file (locales.xml).
     * 
     * @return The resolved path to the MessagesManager configuration file.
     */
    protected String getMessagesManagerPath()
    {
        return ControllerHelper.resolveFilePathParameter(this, "locales.xml", "localesFile");
    }

    @Override
    public String getConfigParameter(String name)
    {
        String configParameter = null;
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getConfigParameter", name);
        }
        try
        {
            // A null name returns null without consulting the container.
            if(name != null)
            {
                configParameter = (String)_configParams.get(name);
                // A miss asks the container's init parameters and stores the answer, even a null
                // one; because a stored null reads back as a miss, absent parameters are asked for
                // again on every call, while found values come from the map.
                if(configParameter == null)
                {
                    if(_containerServices != null)
                    {
                        configParameter = _containerServices.getInitParameter(name);
                        _configParams.put(name, configParameter);
                    }
                }
            }

            return configParameter;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASS_NAME, "getConfigParameter", configParameter);
            }
        }
    }

    @Override
    public void putConfigParameter(String name, String parameterValue)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "putConfigParameter", new Object[]{name, parameterValue});
        }
        // Writes only the local cache, so the value overrides the container's init parameter of
        // the same name for later getConfigParameter calls; storing null sends the next read back
        // to the container.
        _configParams.put(name, parameterValue);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "putConfigParameter");
        }
    }

    @Override
    public String getResourcesFolder(String folderType)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getResourcesFolder", folderType);
        }
        
        // A null folderType skips all lookups and returns this empty string.
        String resourceFolder = "";
        
        // Only the Style type is redirected: when the browser lacks CSS2 support it becomes
        // StyleFixedFont, or StyleFixedFontDB for a double-byte locale, and that new name is both
        // the cache key and the parameter suffix.
        if ((folderType != null) && folderType.equals("Style"))
        {
            boolean fixedFont = (getBrowserSettings() != null && !getBrowserSettings().isCSS2Supported());
            boolean doubleByte = isDoubleByte();
            
            if (fixedFont)
            {
                if (doubleByte)
                    folderType = "StyleFixedFontDB";
                else
                    folderType = "StyleFixedFont";
            }
        }
        
        if (folderType != null)
        {
            resourceFolder = (String) _resourceFolders.get(folderType);
            
            if(resourceFolder == null)
            {
                // The parameter name is resourcesFolder followed by the type; for example, Style
                // redirected to StyleFixedFont reads resourcesFolderStyleFixedFont.
                resourceFolder = getConfigParameter("resourcesFolder" + folderType);
                
                if (resourceFolder == null)
                {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "getResourcesFolder", "No configuration parameter associated with folder type: " + folderType);
                    // A missing parameter still produces a cached value, which becomes
                    // UNKNOWN_RESOURCE_FOLDER_LOCATION/ once the slash is added, so the error is
                    // logged once per type.
                    resourceFolder = "UNKNOWN_RESOURCE_FOLDER_LOCATION";
                }
    
                // A trailing slash is ensured before encoding so callers can append file names
                // directly: images becomes images/.
                if (!resourceFolder.endsWith("/"))
                    resourceFolder += "/";
    
                // Without container services the folder is cached unencoded.
                if (_containerServices != null)
                    resourceFolder = _containerServices.newNamespaceEncoder().encodeResourceURI(resourceFolder);
                else
                {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "getResourcesFolder", "Unable encode resource URI: ContainerServices member is NULL!");
                }
    
                _resourceFolders.put(folderType, resourceFolder);
            }
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getResourcesFolder", resourceFolder);
        }
        return resourceFolder;
    }

    @Override
    public void setDefaultEvent(int defaultEvent)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "setDefaultEvent", String.valueOf(defaultEvent));
        }
        // Fills defaultEvent only when no non-empty value exists in the cache or the container;
        // with nothing configured, setDefaultEvent(5) stores "5", and a later setDefaultEvent(7)
        // leaves it at "5".
        if (getConfigParameter("defaultEvent") == null || 
            getConfigParameter("defaultEvent").length() <= 0)
            putConfigParameter("defaultEvent", String.valueOf(defaultEvent));
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "setDefaultEvent");
        }
    }

    @Override
    public String getFontSize()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getFontSize");
        }
        String fontSize;
        boolean doubleByte = isDoubleByte();
        
        // The defaults are 9.5 for double-byte locales and 7.5 otherwise, and they are kept when
        // the preference is missing, blank or not a number.
        if (doubleByte)
            fontSize = "9.5";
        else
            fontSize = "7.5";
        
        Preferences preferences = getPreferences();
        if (preferences != null)
        {
            String fontSizeStr = preferences.getValue("fontSize");
            if (fontSizeStr != null && fontSizeStr.trim().length() > 0)
            {
                // If the setting was in an invalid format, just use the
                // defaults without logging an error.
                try
                {
                    // A parsed preference is formatted as a double and raised by 2 for double-byte
                    // locales: "8" gives "8.0", or "10.0" when double-byte.
                    double fontSizeDouble = Double.parseDouble(fontSizeStr);
                    if (doubleByte)
                        fontSizeDouble += 2;
                    fontSize = String.valueOf(fontSizeDouble);
                }
                catch (NumberFormatException e)
                {
                    // Leave fontSize unchanged
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getFontSize", fontSize);
        }
        return fontSize;
    }

    @Override
    public String getFontName()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getFontName");
        }
        final String DEFAULT_FONT_FAMILY = "Verdana,Arial,Microsoft Sans Serif";
        
        String fontName = DEFAULT_FONT_FAMILY;
        
        // Double-byte locales get an empty font family before any preference is read.
        if (isDoubleByte())
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASS_NAME, "getFontName", "");
            }
            return "";
        }
        
        Preferences preferences = getPreferences();
        if (preferences != null)
        {
            fontName = preferences.getValue("fontFamily");
            // A blank fontFamily preference falls back to the default list; without preferences
            // the default is used directly.
            if (fontName == null || fontName.trim().length() == 0)
                fontName = DEFAULT_FONT_FAMILY;         
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getFontName", fontName);
        }
        return fontName;
    }

    @Override
    public boolean isDoubleByte()
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "isDoubleByte");
        }
        // Japanese, Korean, Chinese Simplified and Chinese Traditional locale IDs
        boolean doubleByte = false;
        
        // Depends on getBrowserLocaleId, so each call may consult the session, the preferences and
        // the request header; getResourcesFolder, getFontSize and getFontName all go through here.
        String localeId = getBrowserLocaleId();
        if (localeId != null)
        {
            doubleByte = (localeId.equals("1041") || localeId.equals("1042") ||
                          localeId.equals("2052") || localeId.equals("1028"));
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "isDoubleByte", String.valueOf(doubleByte));
        }
        
        return doubleByte;
    }
    
    @Override
    public PageComponent getCurrentPage()
    {
        return _currentPage;
    }

    @Override
    public void setCurrentPage(PageComponent currentPage)
    {
        _currentPage = currentPage;
    }
}
