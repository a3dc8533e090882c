/*
 * Models the "framework" configuration element as a typed front over named child elements held by
 * the AbstractConfigurationElement base. The no-arg constructor registers each child name with its
 * class, and the other constructors call it before initFromXML reads a string, DOM node or
 * document, so the registrations exist before any parsing. Typed getters and setters cast or
 * replace the child stored under one fixed name, and the page methods delegate to the PageInfoList
 * under "pages". The map getters merge lazily on first call: shape-config into the ESRI element,
 * then ESRI and Google values into the multi-map element, each guarded by a merged flag on the
 * target.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.config.ConfigurationSource;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.config.CustomThresholdsInfo;
import com.ralrerix.web.config.DBPropertiesInfo;
import com.ralrerix.web.config.ExportPlaintextDelimiterList;
import com.ralrerix.web.config.MultiMapConfigurationInfo;
import com.ralrerix.web.config.Visualizations;
import com.ralrerix.web.config.esri.ESRIConfigurationInfo;
import com.ralrerix.web.config.google.GoogleConfigurationInfo;
import com.ralrerix.web.config.nameconversion.MapNameConversions;
import com.ralrerix.web.config.shape.MSTRShapeConfigurationInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PageManager extends AbstractConfigurationElement
{
    // Static attributes
    private static final String CLASS_NAME = "com.ralrerix.web.app.PageManager" ;

    // Element/subelement names
    public static final String NODE_FRAMEWORK   = "framework" ;

    // Attribute names
    public static final String ATT_NAME         = "name" ;
    public static final String ATT_VERSION      = "version" ;
    public static final String ATT_DESC         = "desc" ;

    // Default constructor
    public PageManager( )
    {
        super( ) ;
        // The attribute constants declared above are read and written on this "framework" element
        // itself, not on any child.
        setNodeName( NODE_FRAMEWORK ) ;
        // Each string registered here is the same key the typed accessors below pass to getElement
        // or setElement, for example "paper-sizes" for getPaperSizesList and setPaperSizesList.
        registerElement( "folderpage-mapping", FolderMappingList.class, true ) ;
        registerElement( "paper-sizes", PaperSizesList.class, true ) ;
        registerElement( "folder-links", ObjBrowserFolderLinks.class, true ) ;
        registerElement( "export-formats", ExportFormatList.class, true ) ;
        registerElement( "menus", DynamicMenus.class, true ) ;
        registerElement( "system-pickers", SystemPickerList.class, true ) ;
        registerElement( "toolbars", ToolbarInfoList.class, true ) ;
        registerElement( "visualizations", Visualizations.class, true ) ;
        registerElement( "widgets", Widgets.class, true ) ;
        registerElement( "vigallery", VisualizationGallery.class, true ) ;
        registerElement( "transitions", Transitions.class, true );
        registerElement( "export-plaintext-delimiters", ExportPlaintextDelimiterList.class, true );
        registerElement( "context-menu-list", ContextMenuList.class, true);
        registerElement( "ribbon-list-set", RibbonListSet.class, true);
        registerElement("dbProperties", DBPropertiesInfo.class, true);
        registerElement("Thresholds", CustomThresholdsInfo.class, true);
        registerElement("ShapeFileMaps", ShapeFileMaps.class, true);
        registerElement("mc", MultiMapConfigurationInfo.class, true);
        registerElement("ec", ESRIConfigurationInfo.class, true);
        registerElement("gc", GoogleConfigurationInfo.class, true);
        registerElement("shape-config", MSTRShapeConfigurationInfo.class, true);
        registerElement("nameConversions", MapNameConversions.class, true);

        // These four registrations omit the third argument that every registration above passes as
        // true.
        registerElement( "errors", ErrorInfoList.class ) ;
        registerElement( "browser-settings", BrowserSettingDefinitionList.class);
        registerElement( "styles", WebBeanStyleList.class ) ;
        registerElement( "pages", PageInfoList.class ) ;
    }

    public PageManager( String xml )
    {
        // this() runs first so the node name and child registrations already exist when the parsed
        // document element is handed to initFromXML.
        this( ) ;

        try {
            // A parse failure is logged with its message and rethrown unchecked, so callers
            // need no throws clause; a null document leaves the instance empty.
            Document doc = DOMSupport.newInstance( ).parse( xml ) ;
            if ( doc != null ) {
                initFromXML( doc.getDocumentElement() ) ;
            }
        }
        catch ( XMLSupportException e ) {
            Log.logger.logp( Level.SEVERE, CLASS_NAME, "<init>",
                "Error parsing the xml information for initializing this instance" +
                ": " + e.getMessage() ) ;
            throw new WebAppConfigurationRuntimeException( e ) ; // Unchecked
        }
    }

    /**
     * Constructor to initialize this object from an XML DOM structure
     */
    public PageManager( Node source )
    {
        // Unlike the Document constructor, this one passes the node to initFromXML with no null
        // check.
        this( ) ;
        initFromXML( source ) ;
    }

    public PageManager( Document doc )
    {
        this( ) ;
        // A null Document keeps only what the no-arg constructor set up: the node name and the
        // registrations, with no attributes or parsed children.
        if ( doc != null ) {
            initFromXML( doc.getDocumentElement() ) ;
        }
    }

    /*
     * Methods to access the underlying data structure
     */

    /*
     * Page Methods
     *
     */

    public PageInfo getPage(String name)
    {
        // The isLoggable guard keeps the Object[] argument array from being built when FINE
        // tracing is off; the same pattern wraps entry and exit in addPage, deletePage and
        // deleteAllPages.
        if (Log.logger.isLoggable( Level.FINE ))
            Log.logger.entering( CLASS_NAME, "getPage", new Object[] { name } );
        // The lookup is by page name in the PageInfoList registered under "pages"; the cast
        // assumes every value stored there is a PageInfo.
        PageInfo p = (PageInfo)getPageList().get( name );
        if (Log.logger.isLoggable( Level.FINE ))
            Log.logger.exiting( CLASS_NAME, "getPage", p );
        return p;
    }

    public void addPage(String name, PageInfo p)
    {
        if (Log.logger.isLoggable( Level.FINE ))
            Log.logger.entering( CLASS_NAME, "addPage", new Object[] { name, p } );
        // Storing goes through PageInfoList.addPage, keyed by the given name.
        getPageList().addPage( name, p );
        if (Log.logger.isLoggable( Level.FINE ))
            Log.logger.exiting( CLASS_NAME, "addPage" );
    }

    public void deletePage(String name)
    {
        if (Log.logger.isLoggable( Level.FINE ))
            Log.logger.entering( CLASS_NAME, "deletePage", new Object[] { name } );
        // remove is called only when get finds an entry for the name, so deleting an unknown name
        // does nothing here beyond trace logging.
        if ( getPageList().get( name ) != null ) {
            getPageList().remove( name );
        }
        if (Log.logger.isLoggable( Level.FINE ))
            Log.logger.exiting( CLASS_NAME, "deletePage" );
    }

    public void setBeanStyleList(WebBeanStyleList list)
    {
        setElement( "styles", list);
    }

    public WebBeanStyleList getBeanStyleList()
    {
        return (WebBeanStyleList) getElement( "styles" );
    }

    public void setStaticSessionList(StaticSessionList list)
    {
        setElement( "session-list", list);
    }

    public StaticSessionList getStaticSessionList()
    {
        return (StaticSessionList) getElement( "session-list" );
    }

    /**
     * Sets the Folder Mapping List.
     * @param folderMapList the FolderMappingList object
     */
    public void setFolderMapList (FolderMappingList folderMapList)
    {
        setElement( "folderpage-mapping", folderMapList);
    }

    public FolderMappingList getFolderMapList ()
    {
        return (FolderMappingList) getElement( "folderpage-mapping");
    }

    /**
     * Sets the Paper Sizes List.
     * @param paperSizesList the PaperSizesList object
     */
    public void setPaperSizesList (PaperSizesList paperSizesList)
    {
        setElement( "paper-sizes", paperSizesList);
    }

    public PaperSizesList getPaperSizesList ()
    {
        return (PaperSizesList) getElement( "paper-sizes");
    }

    /**
     * Gets the Export Formats List.
     * @return export formats list
     */
    public ExportFormatList getExportFormatList ()
    {
        return (ExportFormatList)getElement( "export-formats");

    }

    /**
     * Sets the Export Formats List.
     * @param exportFormatList export formats list to set
     */
    public void setExportFormatList (ExportFormatList exportFormatList)
    {
        setElement( "export-formats", exportFormatList);
    }

    /**
     * Gets the Export Plain Text Delimiters List.
     * @return export plain text delimiters list
     */
    public ExportPlaintextDelimiterList getExportPlaintextDelimiterList ()
    {
        return (ExportPlaintextDelimiterList)getElement( "export-plaintext-delimiters");

    }

    /**
     * Sets the Export Plain Text Delimiters List.
     * @param exportFormatList export plain text delimiters list to set
     */
    public void setExportFormatList (ExportPlaintextDelimiterList exportFormatList)
    {
        // This overload shares its name with the ExportFormatList setter; Java picks it by
        // argument type, and it stores the value under "export-plaintext-delimiters".
        setElement( "export-plaintext-delimiters", exportFormatList);
    }

    public ErrorInfoList getErrorInfoList()
    {
        return (ErrorInfoList) getElement( "errors" );
    }

    public void setErrorInfoList(ErrorInfoList errorInfoList)
    {
        setElement("errors", errorInfoList);
    }

    public ObjBrowserFolderLinks getFolderLinkList()
    {
        // Unlike the other getters, this one calls getOrCreateElement, passing "folder-links" for
        // both of its arguments, rather than getElement.
        return (ObjBrowserFolderLinks) getOrCreateElement("folder-links", "folder-links");
    }
    public void setFolderLinkList(ObjBrowserFolderLinks links)
    {
        setElement("folder-links", links);
    }

    public DynamicMenus getDynamicMenus()
    {
        return (DynamicMenus) getElement("menus");
    }
    public void setDynamicMenus(DynamicMenus menus)
    {
        setElement("menus", menus);
    }

    public ToolbarInfoList getToolbarInfoList()
    {
        return (ToolbarInfoList) getElement( "toolbars" );
    }

    public void setToolbarInfoList(ToolbarInfoList toolbars)
    {
       setElement( "toolbars" , toolbars ) ;
    }

    public SystemPickerList getSystemPickerList()
    {
        return (SystemPickerList) getElement( "system-pickers");
    }

    public void setSystemPickerList(SystemPickerList pickers)
    {
        setElement( "system-pickers", pickers ) ;
    }

    public BrowserSettingDefinitionList getBrowserSettingDefinitionList()
    {
        return (BrowserSettingDefinitionList) getElement( "browser-settings");
    }

    public void setBrowserSettingDefinitionList(BrowserSettingDefinitionList list)
    {
        setElement("browser-settings", list);
    }

    public Visualizations getVisualizations()
    {
        return (Visualizations) getElement( "visualizations");
    }

    public void setVisualizations(Visualizations visualizations)
    {
        setElement("visualizations", visualizations);
    }

    public Widgets getWidgets() {
        return (Widgets) getElement("widgets");
    }

    public void setWidgets(Widgets widgets) {
        setElement("widgets", widgets);
    }

    public VisualizationGallery getVisualizationGallery()
    {
        return (VisualizationGallery) getElement( "vigallery");
    }

    public void setVisualizationGallery(VisualizationGallery galleryInfo)
    {
        setElement("vigallery", galleryInfo);
    }

    /**
     * Gets the transition effects information of this PageManager.
     * @return transition effects information
     */
    public Transitions getTransitions() {
        return (Transitions) getElement( "transitions");
    }

    /**
     * Sets the transition effects information of this PageManager.
     * @param transitions transition effects information to set
     */
    public void setTransitions(Transitions transitions) {
        setElement("transitions", transitions);
    }

    /**
     * Gets the version attribute Of this element
     * @return Returns the version.
     */
    public String getVersion()
    {
        // version, name and desc are plain string attributes of the framework element, read and
        // written through getStrAttribute and setStrAttribute under ATT_VERSION, ATT_NAME and
        // ATT_DESC.
        return getStrAttribute( ATT_VERSION );
    }

    /**
     * Set the version attribute Of this element
     * @param version The version to set.
     */
    public void setVersion(String version)
    {
        setStrAttribute( ATT_VERSION, version);
    }

    public PageInfo getDefaultPage ( )
    {
        // Choosing which page counts as the default is left entirely to
        // PageInfoList.getDefaultPage.
        return getPageList().getDefaultPage( ) ;
    }

    public void setName ( String name )
    {
        setStrAttribute( ATT_NAME, name ) ;
    }

    public String getName ( )
    {
        return getStrAttribute( ATT_NAME ) ;
    }

    public void setDescription ( String desc )
    {
        setStrAttribute( ATT_DESC , desc ) ;
    }

    public String getDescription ( )
    {
        return getStrAttribute( ATT_DESC ) ;
    }

    /**
     * Delete all pages managed by this controller.
     */
    public void deleteAllPages ( )
    {
        if (Log.logger.isLoggable( Level.FINE ))
            Log.logger.entering( CLASS_NAME, "deleteAllPages" );
        // Clearing goes through the same PageInfoList that size, get and getPage read, so all of
        // them see the cleared list afterwards.
        getPageList().clear( );
        if (Log.logger.isLoggable( Level.FINE ))
            Log.logger.exiting( CLASS_NAME, "deleteAllPages" );
    }

    /**
     * Return the number of pages being managed by this controller.
     */
    public int size ( )
    {
        return getPageList().size( ) ;
    }

    /**
     * Retrieve a page by name from this controller.
     */
    public Object get ( Object key )
    {
        // Same lookup as getPage, but it returns Object without the PageInfo cast and without
        // trace logging, for callers that hold a map-style key.
        return getPageList().get( key ) ;
    }

    /**
     * Returns the list of pages.
     */
    public PageInfoList getPageList( )
    {
        return (PageInfoList) getElement( "pages" );
    }

    /**
     * AbstractConfigurationElement methods
     */

    @Override
    protected ConfigurationSource getSource(String configFileName)
    {
        // Only delegates to the base implementation.
        return super.getSource(configFileName);
    }

    @Override
    protected String getKeyAttribute()
    {
        // Returns null rather than an attribute name; PaperSizes, by contrast, returns "key".
        return null;
    }

    @Override
    public String toString()
    {
        // Returns the fixed text "pm" regardless of the element's contents.
        return "pm";
    }

    public RibbonListSet getRibbonListSet()
    {
        return (RibbonListSet) getElement( "ribbon-list-set" );
    }

    public DBPropertiesInfo getDBProperties() {
	return (DBPropertiesInfo) getElement("dbProperties");
    }

    public CustomThresholdsInfo getThresholds() {
	return (CustomThresholdsInfo) getElement("Thresholds");
    }

    public ShapeFileMaps getShapeFileMaps() {
        return (ShapeFileMaps) getElement("ShapeFileMaps");
    }

    public MultiMapConfigurationInfo getMultiMapConfiguration() {
        MultiMapConfigurationInfo mapConfiguration = (MultiMapConfigurationInfo) getElement("mc");
        // The merge runs only while the multi-map element's merged flag is false; the flag is set
        // at the end of the block, so later calls return the element as it stands without merging
        // again.
        if (!mapConfiguration.isMergedWithMapConfig()) {
            // merge ESRI keys and web maps

            ESRIConfigurationInfo esriConfiguration = getESRIConfiguration();
            if (esriConfiguration != null) {
                ESRIConfigurationInfo mapConfiguration_esriConfiguration = mapConfiguration.getESRIConfiguration();
                // Each piece of the multi-map ESRI settings is filled from the standalone ESRI
                // element only when the multi-map side is empty: the cloud key and JS API URL when
                // they fail StringUtils.isNotEmpty, the lists when size() is 0. Example: a
                // multi-map config with two base maps keeps them and ignores the ESRI ones, while
                // one with zero base maps receives them through populate.
                if (!StringUtils.isNotEmpty(mapConfiguration_esriConfiguration.getESRICloudApps().getESRICloudKey().getNodeValue()))
                    mapConfiguration_esriConfiguration.getESRICloudApps().populate(esriConfiguration.getESRICloudApps());
                if (!StringUtils.isNotEmpty(mapConfiguration_esriConfiguration.getJSAPIURL().getAttUrl()))
                    mapConfiguration_esriConfiguration.getJSAPIURL().populate(esriConfiguration.getJSAPIURL());
                if (mapConfiguration_esriConfiguration.getBaseMaps().size() == 0)
                    mapConfiguration_esriConfiguration.getBaseMaps().populate(esriConfiguration.getBaseMaps());

                if (mapConfiguration_esriConfiguration.getRalrerixProjects().size() == 0)
                    mapConfiguration_esriConfiguration.getRalrerixProjects().populate(esriConfiguration.getRalrerixProjects());

                if (mapConfiguration_esriConfiguration.getESRIWebMaps().size() == 0)
                    mapConfiguration_esriConfiguration.getESRIWebMaps().populate(esriConfiguration.getESRIWebMaps());

                if (mapConfiguration_esriConfiguration.getGeoRoles().size() == 0)
                    mapConfiguration_esriConfiguration.getGeoRoles().populate(esriConfiguration.getGeoRoles());

                if (mapConfiguration_esriConfiguration.getESRIAreaLayers().size() == 0)
                    mapConfiguration_esriConfiguration.getESRIAreaLayers().populate(esriConfiguration.getESRIAreaLayers());

                if (mapConfiguration_esriConfiguration.getGeoShapes().size() == 0)
                    mapConfiguration_esriConfiguration.getGeoShapes().populate(esriConfiguration.getGeoShapes());

                if (mapConfiguration_esriConfiguration.getProxyURLs().size() == 0)
                    mapConfiguration_esriConfiguration.getProxyURLs().populate(esriConfiguration.getProxyURLs());
            }
            // merge google keys

            GoogleConfigurationInfo googleConfiguration_esri = (GoogleConfigurationInfo) getElement("gc");

            if (googleConfiguration_esri!=null) {

                GoogleConfigurationInfo googleConfiguration_mapConfiguration = mapConfiguration.getGoogleConfiguration();
                if (!StringUtils.isNotEmpty(googleConfiguration_mapConfiguration.getGoogleMapKey().getNodeValue()))
                    googleConfiguration_mapConfiguration.getGoogleMapKey().populate(googleConfiguration_esri.getGoogleMapKey());

                if (!StringUtils.isNotEmpty(googleConfiguration_mapConfiguration.getGoogleChannel().getNodeValue()))
                    googleConfiguration_mapConfiguration.getGoogleChannel().populate(googleConfiguration_esri.getGoogleChannel());
            }
            // The flag is set whether or not the ESRI or Google branch ran, so an absent source is
            // not looked for again on this instance.
            mapConfiguration.setMergedWithMapConfig(true);
        }
        return mapConfiguration;
    }

    public ESRIConfigurationInfo getESRIConfiguration() {
        ESRIConfigurationInfo esriConfiguration = (ESRIConfigurationInfo) getElement("ec");
        // The shape-config merge runs only while the ESRI element's flag is false.
        if (!esriConfiguration.isMergedWithShapeconfig()) {
            MSTRShapeConfigurationInfo shapeConfiguration = getShapeConfiguration();
            if (shapeConfiguration != null) {
                // The clone is populated from the ESRI element and the ESRI element is then
                // populated from that clone, so both populate calls work on the object returned by
                // clone() rather than on the element stored under "shape-config".
                MSTRShapeConfigurationInfo mstrShapeConfigurationInfo = (MSTRShapeConfigurationInfo) shapeConfiguration.clone();
                mstrShapeConfigurationInfo.populate(esriConfiguration);
                esriConfiguration.populate(mstrShapeConfigurationInfo);
                // The flag is set only in this branch; without a shape-config element, each call
                // retries the merge and logs the message below again.
                esriConfiguration.setMergedWithShapeConfig(true);
            } else {
                Log.logger.logp(Level.ALL, CLASS_NAME, "getESRIConfiguration", "MSTRShapeConfigurationInfo object is null. Can not merge shapeconfig with esri config");
            }
        }
        return esriConfiguration;
    }

    public MSTRShapeConfigurationInfo getShapeConfiguration() {
        return (MSTRShapeConfigurationInfo) getElement("shape-config");
    }

    public MapNameConversions getMapNameConversion() {
        return (MapNameConversions) getElement("nameConversions");
    }

}
