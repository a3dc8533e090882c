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

import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Contains all of the parameters in an application. including global parameters
 * and parameters specific to controllers.
 *
 */
public class ApplicationParameters extends AbstractConfigurationElement {
    private static final String CLASS_NAME = "com.ralrerix.web.platform.ApplicationParameters";
    
    /**
     * root node name
     */
    public static final String NODE_NAME = "application";

    /**
     * global parameters list node name
     */
    public static final String GLOBAL_NODE = "global";
    
    /**
     * When true, loading any file other than web.xml also merges in web.xml context parameters and
     * servlets.
     */
    private boolean _useWebXml = true; 
    
    private DOMSupport dom = DOMSupport.newInstance();

    /**
     * Parameter key of the style catalog file path
     */
    public static final String STYLE_CATALOG_PATH = "styleCatalogFile";

    /**
     * Parameter key of the page config file path
     */
    public static final String CONFIG_FILE_PATH = "configFile";

    /**
     * Parameter key of the events catalog file path
     */
    public static final String EVENTS_PATH = "eventsFile";

    /**
     * Parameter key of the dtd location
     */
    public static final String DTD_PATH = "dtdLocation";
    
    /**
     * Parameter key of the default folder for relative config file paths
     */
    public static final String CONFIG_FILES_DEFAULT_LOCATION = "serverConfigFilesDefaultLocation"; //$NON-NLS-1$

    /**
     * Parameter key of the locales config file path
     */
    public static final String LOCALES_CONFIG_PATH = "localesFile";

    /** path to web.xml. This file is used 
     * to store context parameters for container
     * services
     */
    static final String WEB_XML_PATH = "/WEB-INF/web.xml";
    
    public ApplicationParameters() {
        super();
        setNodeName(NODE_NAME);
        
        registerElement(GLOBAL_NODE, ParameterInfoList.class);
        registerElement("controllers", ControllerInfoList.class);
    }
    
    public ApplicationParameters (boolean useWebXml) {
        this();
        _useWebXml = useWebXml;
    }
    
    protected String getKeyAttribute() {
        return null;
    }  
    
    public boolean useWebXml() {
        return _useWebXml; 
    }
    
    public void load(String path) throws ConfigException {
        super.load(path);
        // The path check keeps a load of web.xml itself from triggering a second web.xml load.
        if (_useWebXml && !WEB_XML_PATH.equals(path)) {
            initFromFile(WEB_XML_PATH, null);
        }
    }
    
    protected void initFromFile(String filePath, CustomizationInfo custom) throws ConfigException {
        if (WEB_XML_PATH.equals(filePath)) {
            // A customization may redirect web.xml to another file, but it is still registered
            // under WEB_XML_PATH.
            String webXMLPath = custom != null ? custom.getCustomPath(WEB_XML_PATH) : WEB_XML_PATH;
            newSource(webXMLPath, custom);
            initFromWebXML(webXMLPath);    
        } else {
            super.initFromFile(filePath, custom);
        }
    }
    
    /**
     * Returns the value of the parameter within the specified controller, given
     * the parameter name.
     * <br>
     * Returns null if name doesn't match any known parameter. 
     * <br>
     * If controllerName doesn't match any known controller, or is null, try 
     * search as global parameter. 
     * <br>
     * If found both in controller and global, return controller value. 
     * @param name name of the parameter
     * @param controllerName name of the thated controller
     */
    public String getParameter(String name, String controllerName) {
        String result = null;
        
        if (controllerName != null && getControllers().containsKey(controllerName)) {
            ControllerInfo controllerInfo = (ControllerInfo)getControllers().getControllerInfo(controllerName);
            result = controllerInfo.getParameterValue(name);
        }
        
        // Falls back to the global value when the controller is unknown or lacks the name, so
        // controller values override global ones.
        if (result == null) {
            result = getGlobalParameters().getParameterValue(name);
        }
        
        return result;
    }
    
    /**
     * Returns the names of all the parameter that are available for the specified
     * controller.
     * @param controllerName
     */
    public Enumeration getParameterNames(String controllerName) { 
        ArrayList names = new ArrayList();
        
        // Controller names come first, then global ones; a name defined in both appears twice in
        // the result.
        if(controllerName != null && getControllers().containsKey(controllerName)) {
            ControllerInfo controllerInfo = (ControllerInfo)getControllers().getControllerInfo(controllerName);
            ParameterInfoList parameters = controllerInfo.getParameters();
            for(int idx=0; idx<parameters.size(); idx++) {
            	names.add(parameters.get(idx).getKey());
            }
        }
        
        ParameterInfoList parameters = getGlobalParameters();
        for (int i=0; i<parameters.size(); i++)
        {
        	names.add( parameters.get(i).getKey());
        }
        return Collections.enumeration(names);
    }
    
    public ParameterInfoList getGlobalParameters() {
        return (ParameterInfoList)getElement(GLOBAL_NODE);
    }
    
    public ControllerInfoList getControllers() {
        return (ControllerInfoList)getElement("controllers");
    }
    
    /**
     * Helper method which calls getParameter() to obtain the dtd base 
     * path
     * @return A string containing the base path of the dtds
     */
    public String getDTDsBasePath() {
        return getParameter(DTD_PATH, null);
    }
    
    public String getLocalesConfigPath() {
        return resolveConfigFilePath(LOCALES_CONFIG_PATH, null);
    }
    
    /**
     * Helper method which calls getParameter() to obtain the style catalog path
     * @return A string containing the full style catalog path making any 
     *         needed translations
     */
    public String getStyleCatalogPath() {
        return resolveConfigFilePath(STYLE_CATALOG_PATH, null);
    }

    /**
     * Helper method which calls getParameter() to obtain the page config path
     * @return A string containing the full page config path making any 
     *         needed translations
     */
    public String getPageConfigPath(String controllerName) {
        return resolveConfigFilePath(CONFIG_FILE_PATH, controllerName);
    }
    
    /**
     * Helper method which calls getParameter() to obtain the events catalog path
     * @return A string containing the full events catalog path making any 
     *         needed translations
     */
    public String getEventsCatalogPath() {
        return resolveConfigFilePath(EVENTS_PATH, null);
    }
    
    /**
     * Resolves a config file path in different environments
     * @param fileKey Key to fetch the path of the config file in the parameters list
     * @return A string containing the full catalog path making any 
     *         needed translations
     */
    public String resolveConfigFilePath(String fileKey, String controllerName) {
        String filePath = getParameter(fileKey, controllerName);
        String result = null;
        // Leading '/' or '\', or an ABSOLUTE:/RELATIVE: prefix, is kept as is; anything else is
        // joined to the base folder, e.g. "x.xml" with base "/cfg" gives "/cfg/x.xml".
        if (StringUtils.isEmpty(filePath)) {
            return result;
        } else if (filePath.charAt(0) == '/' || filePath.charAt(0) == '\\') {
            result = filePath;
        } else {
            if(filePath.startsWith("ABSOLUTE:") || filePath.startsWith("RELATIVE:")) {
                result = filePath;
            } else {
                String basePath = getConfigFilesBaseFolder(controllerName);
                result = basePath + filePath; 
            }
        }

        return result;
    }
    
    protected String getConfigFilesBaseFolder(String controllerName) {
        String basePath = getParameter(CONFIG_FILES_DEFAULT_LOCATION, controllerName); //$NON-NLS-1$
        
        // The result always ends with '/', defaulting to "/" when no location is set.
        if(basePath == null) {
            basePath = "/"; //$NON-NLS-1$
        } else if(!basePath.endsWith("/")) { //$NON-NLS-1$
            basePath += "/"; //$NON-NLS-1$
        }
        return basePath;
    }
    
    /**
     * Parse web.xml file and fill to configuration cache. Context parameter and 
     * servlets information will be collected.
     * @param webXMLFilePath
     * @throws ConfigException
     */
    public void initFromWebXML(String webXMLFilePath) throws ConfigException {
        FileLoader fileLoader = getFileLoader();
        // A missing web.xml is not an error; nothing is loaded.
        if (!fileLoader.exists(webXMLFilePath)) {
            return;
        }
        InputStream source = fileLoader.getFileInputStream(webXMLFilePath);
        Element root = null; 
        try {
            ParserParameters ppars= new ParserParameters();
            // Every external entity such as a DTD resolves to empty input, so parsing needs no
            // network or file access for it.
            ppars.setEntityResolver(WEB_XML_ENTITY_RESOLVER);
            root=dom.parse(source, ppars).getDocumentElement();
            getGlobalParameters().initFromWebXML(dom.getDescendents(root, "context-param"));
            getControllers().initFromWebXML(dom.getDescendents(root, "servlet"));
            // Recorded with its modification time so that the cache can notice later changes to
            // the file.
            addFileSource(WEB_XML_PATH, webXMLFilePath, fileLoader.getLastModifiedTime(webXMLFilePath));
        } catch (XMLSupportException e) {
            String message = "Error parsing xml definition: '"+webXMLFilePath+"'.";
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "initFromWebXML", message, e);
            throw new ConfigException(message, e);
        } finally {
            try {
                source.close();
            } catch (IOException e) {
                Log.logger.logp(Level.INFO, CLASS_NAME, "initFromWebXML", "EXCEPTION", e);
            }
        }
    }
    
    private static final EntityResolver WEB_XML_ENTITY_RESOLVER = new WebXMLEntityResolver();
    static private class WebXMLEntityResolver implements EntityResolver {
        /**
         * Shared empty stream; since its content has zero bytes, repeated use still reads as
         * empty.
         */
        static private InputSource EMPTY_SOURCE = new InputSource(new ByteArrayInputStream(new byte[0]));
        public InputSource resolveEntity(String publicId, String systemId) 
                throws SAXException, IOException {
            return EMPTY_SOURCE;
        }
    }
    
    public void saveWebXMLAs(String filePath) throws ConfigException {
        // Pending changes are merged into the web.xml source before it is serialized.
        mergeChanges(WEB_XML_PATH);
        FileLoader fileLoader = getFileLoader();
        String realPath = fileLoader.getRealPath(filePath);
        saveNode(toXML(WEB_XML_PATH), realPath);
    }
}
