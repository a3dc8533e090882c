package com.ralrerix.web.platform;

import com.ralrerix.utils.CustomizationInfo;
import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.ParserParameters;
import com.ralrerix.utils.xml.XMLSupportException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <code>ApplicationParameters</code> class use to give global configurations for the application.
 */
public class ApplicationParameters extends AbstractConfigurationElement {
    private static final String CLASS_NAME = "com.ralrerix.web.platform.ApplicationParameters";

    public static final String NODE_NAME = "application";

    /** Name of the tag used to store global parameters */
    public static final String GLOBAL_NODE = "global";

    /**
     * When true, load() also merges web.xml after the main file.
     */
    private boolean _useWebXml = true;
    private DOMSupport dom = DOMSupport.newInstance();

    public static final String STYLE_CATALOG_PATH = "styleCatalogFile";
    public static final String CONFIG_FILE_PATH = "configFile";
    public static final String EVENTS_PATH = "eventsFile";
    public static final String DTD_PATH = "dtdLocation";
    public static final String CONFIG_FILES_DEFAULT_LOCATION = "serverConfigFilesDefaultLocation";
    public static final String LOCALES_CONFIG_PATH = "localesFile";

    public ApplicationParameters() {
        super();
        setNodeName(NODE_NAME);
        // The global parameters list and the controllers list are registered here; the getters
        // below cast these elements, so the element names must match.
        registerElement(GLOBAL_NODE, ParameterInfoList.class);
        registerElement("controllers", ControllerInfoList.class);
    }

    /**
     * <code>ApplicationParameters</code> use web.xml or not
     * 
     * @param useWebXml - set to true to use web.xml
     */
    public ApplicationParameters(boolean useWebXml) {
        this();
        this._useWebXml = useWebXml;
    }

    /**
     * @see com.ralrerix.utils.config.AbstractConfigurationElement#getKeyAttribute()
     */
    @Override
    protected String getKeyAttribute() {
        // A null key attribute means this root element has no identifying attribute.
        return null;
    }

    /** 
     * Indicates whether Application Parameters are loaded from web.xml or not.
     * @return output value
     */
    public boolean useWebXml() {
        return this._useWebXml;
    }

    /**
     * Load elements from XML file.
     * 
     * @param configXML (String) the configuration file path
     * @throws com.ralrerix.utils.config.ConfigException
     * @see com.ralrerix.utils.config.AbstractConfigurationElement#load(java.lang.String)
     */
    @Override
    public void load(String configXML) throws ConfigException {
        super.load(configXML);
        // we do not want to call initFromWebXML again if we are loading ApplicationParameters from
        // web.xml itself.
        if (this._useWebXml && !WEB_XML_PATH.equals(configXML)) {
            initFromFile(WEB_XML_PATH, null);
        }
    }

    /**
     * @see com.ralrerix.utils.config.AbstractConfigurationElement#initFromFile
     */
    @Override
    protected void initFromFile(String path, CustomizationInfo customInfo) throws ConfigException {

        if (WEB_XML_PATH.equals(path)) {
            // A customization may redirect web.xml to another path; the source is registered under
            // the customized path.
            String customizedPath = customInfo == null ? WEB_XML_PATH : customInfo
                    .getCustomPath(WEB_XML_PATH);
            newSource(customizedPath, customInfo);
            initFromWebXML(customizedPath);
        } else {
            super.initFromFile(path, customInfo);
        }
    }

    /**
     * Get parameter value.
     * 
     * @param key (String) parameter name
     * @param controllerName (String) controller name
     * @return (String) parameter value
     */
    public String getParameter(String key, String controllerName) {

        String value = null;

        // check the controller information first
        if (controllerName != null && getControllers().containsKey(controllerName)) {
            value = getControllers().getControllerInfo(controllerName).getParameterValue(key);
        }

        // for global parameters, none is found in controller-specific information
        if (value == null) {
            value = getGlobalParameters().getParameterValue(key);
        }

        return value;
    }

    /**
     * Get servlet parameter names.
     * 
     * @param controllerName (String) controller name
     * @return (Enumeration) parameter names
     */
    @SuppressWarnings("unchecked")
    public Enumeration getParameterNames(String controllerName) {
        // Controller names come first and global names follow; a key defined in both places
        // appears twice.
        ArrayList keyList = new ArrayList();

        // add the controller information first
        if (controllerName != null && getControllers().containsKey(controllerName)) {
            ParameterInfoList controllerParams = getControllers().getControllerInfo(controllerName)
                    .getParameters();
            for (int i = 0; i < controllerParams.size(); i++) {
                keyList.add(controllerParams.get(i).getKey());
            }
        }

        // then the global parameter entries
        ParameterInfoList globalParams = getGlobalParameters();
        for (int i = 0; i < globalParams.size(); i++) {
            keyList.add(globalParams.get(i).getKey());
        }

        return Collections.enumeration(keyList);
    }

    /** Get global parameters.
     * @return (ParameterInfoList) global parameters list object
     */
    public ParameterInfoList getGlobalParameters() {
        return (ParameterInfoList) getElement(GLOBAL_NODE);
    }
    
    /** Get the controllers information.
     * @return (ControllerInfoList) controllers information object
     */
    public ControllerInfoList getControllers() {
        return (ControllerInfoList) getElement("controllers");
    }
    
    /** Get the dtd base path.
     * @return (String) DTDs base path
     * @see #DTD_PATH
     */
    public String getDTDsBasePath() {
        return getParameter(DTD_PATH, null);
    }

    /** Get the locales configuration path.
     * @return (String) locales configuration path
     * @see #CONFIG_FILES_DEFAULT_LOCATION
     */
    public String getLocalesConfigPath() {
        return resolveConfigFilePath(LOCALES_CONFIG_PATH, null);
    }

    /** Get the style catalog path.
     * @return (String) style catalog path
     * @see #CONFIG_FILES_DEFAULT_LOCATION
     */
    public String getStyleCatalogPath() {
        return resolveConfigFilePath(STYLE_CATALOG_PATH, null);
    }
    
    /**
     * Get the page configuration path for a specific controller.
     * 
     * @param controllerName (String) controller name
     * @return (String) page configuration path for a specific controller
     * @see #CONFIG_FILES_DEFAULT_LOCATION
     */
    public String getPageConfigPath(String controllerName) {
        return resolveConfigFilePath(CONFIG_FILE_PATH, controllerName);
    }

    /**
     * Gets the events catalog path
     * 
     * @return (String) events catalog path
     * @see #CONFIG_FILES_DEFAULT_LOCATION
     */
    public String getEventsCatalogPath() {
        return resolveConfigFilePath(EVENTS_PATH, null);
    }

    /**
     * Resolves a system configuration file parameter. Takes care of the following special
     * markers: <li>ABSOLUTE: </li><li>RELATIVE: </li><li>(/\) (file starts with a "/" or with a
     * "\")</li>
     * @param parameterKey <code>String</code>
     * @param controllerName <code>String</code>
     * 
     * @return Resolved path <code>String</code>
     * 
     * @see #CONFIG_FILES_DEFAULT_LOCATION
     */
    public String resolveConfigFilePath(String parameterKey, String controllerName) {
        String path = getParameter(parameterKey, controllerName);
        String finalPath;

    //In case there isn't a given path return null
    if (StringUtils.isEmpty(path))
      return null;

        // A path starting with a slash or a backslash is already rooted, so the base folder is not
        // prepended.
        if ((path.charAt(0) == '/') || (path.charAt(0) == '\\')) {
            // here it merely returns the given value
            finalPath = path;
        } else if (path.startsWith("ABSOLUTE:") || path.startsWith("RELATIVE:")) {
            // here we just return the file without any interpretation, i.e., the file starts with
            // one of the special markers.
            // It's up to the file loader to interpret it.
            finalPath = path;
        } else {
            // otherwise append the default config file folder location
            StringBuilder sb = new StringBuilder();
            // gets the base config files location
            String baseCfgFolder = getConfigFilesBaseFolder(controllerName);
            // For example, a base folder "WEB-INF/xml" becomes "WEB-INF/xml/", and with a path
            // "a.xml" the result is "WEB-INF/xml/a.xml".
            sb.append(baseCfgFolder);
            sb.append(path);
            finalPath = sb.toString();
        }
        return finalPath;
    }

    /**
     * Gets the base folder for retrieving all the configuration files. Default implementation tries
     * to retrieve the value of the parameter CONFIG_FILES_DEFAULT_LOCATION. The strategy to get
     * this parameter is first try to obtain the value from the controller specific parameters and
     * if it isn't found then from the global parameters.
     * 
     * @return <code>String</code> with the base config files folder. Value "/" is returned in case
     * the parameter value could not be obtained.
     * 
     * @see #CONFIG_FILES_DEFAULT_LOCATION
     */
    protected String getConfigFilesBaseFolder(String controllerName) {

        String cfgFilesFolder = getParameter(CONFIG_FILES_DEFAULT_LOCATION, controllerName);

        // With no configured location the root "/" is used, so a path "a.xml" becomes "/a.xml".
        if (cfgFilesFolder == null) {
            // return the absolute root
            return "/";
        }

        // puts a file separator at the end if it was missing.
        if (!cfgFilesFolder.endsWith("/")) {
            cfgFilesFolder += "/";
        }

        return cfgFilesFolder;
    }

    /**
     * Initializes application parameters from web.xml file.
     * 
     * @param webXmlPath <code>String</code>
     * @throws ConfigException <code>ConfigException</code>
     */
    public void initFromWebXML(String webXmlPath) throws ConfigException {
        InputStream in = null;
        final FileLoader fl = getFileLoader();
        // A missing web.xml is not an error; the method returns with nothing loaded and the stream
        // never opened.
        if (fl.exists(webXmlPath)) {
            in = fl.getFileInputStream(webXmlPath);
        } else {
            return;
        }
        try {
            ParserParameters pParams = new ParserParameters();
            // The resolver supplies an empty DTD, so parsing does not need network access.
            pParams.setEntityResolver(WEB_XML_ENTITY_RESOLVER);
            Document doc = this.dom.parse(in, pParams);
            Element root = doc.getDocumentElement();

            // context-param entries become global parameters, and servlet entries become
            // controller entries.
            getGlobalParameters().initFromWebXML(dom.getDescendents(root, "context-param"));
            getControllers().initFromWebXML(dom.getDescendents(root, "servlet"));

            long lastModifiedTime = fl.getLastModifiedTime(webXmlPath);
            // Recording the modification time lets the cache detect later changes to web.xml.
            addFileSource(WEB_XML_PATH, webXmlPath, lastModifiedTime);
        } catch (XMLSupportException e) {
            String message = "Error parsing xml definition: '" + webXmlPath + "'.";
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "initFromWebXML", message, e);

            throw new ConfigException(message, e);
        } finally {
            try {
                // In is non-null here, because the method returned earlier when the file did not
                // exist.
                in.close();
            } catch (IOException e) {
                Log.logger.logp(Level.INFO, CLASS_NAME, "initFromWebXML", "EXCEPTION", e);
            }
        }
    }

    /**
     * Saves the web.XML.
     * 
     * @param fileName <code>String</code>
     * @throws ConfigException <code>ConfigException</code>
     */
    public void saveWebXMLAs(String fileName) throws ConfigException {

        // Merging first makes the output contain current values even when there was no web.xml on
        // disk.
        mergeChanges(WEB_XML_PATH); // merges the changes to obtain the content of the (potentially
        // missing) web.xml

        String webXMLAsString = toXML(WEB_XML_PATH);
        String realPath = getFileLoader().getRealPath(fileName);
        saveNode(webXMLAsString, realPath); // saves the node at the right place
    }

    /**
     * An <code>EntityResolver</code> implementation that will resolve the DTD to an empty content.
     */
    static private class WebXMLEntityResolver implements org.xml.sax.EntityResolver {

        /**
         * One shared stream is returned for every entity; it is empty, so reading it yields no
         * content at each use.
         */
        private static InputSource EMPTY_SOURCE = new InputSource(new ByteArrayInputStream(
                new byte[0]));

        /**
         * Returns the empty source to stop the <code>XMLParser</code> from trying to access the Web
         * Site.
         */
        public InputSource resolveEntity(String publicID, String systemID)
                throws org.xml.sax.SAXException, java.io.IOException {
            return EMPTY_SOURCE;
        }
    }

    /**
     * Web.xml XML file location.
     */
    static final String WEB_XML_PATH = "/WEB-INF/web.xml";

    /**
     * <code>WEB_XML_ENTITY_RESOLVER</code>
     */
    private static final EntityResolver WEB_XML_ENTITY_RESOLVER = new WebXMLEntityResolver();

}
