/*
 * Holds one project's entry in a server definition: its name, DSS ID, numeric ID, load flag, cache
 * lifetimes, metadata version and several settings collections (general settings, statistics
 * tables, PA statistics tables, and module groups for statistics and delivery notification). The
 * collections are filled either with defaults by initProperties or from XML through handlePrjRef,
 * whose inner handler routes each element into the matching collection, and buildXMLBody writes
 * the data back out as a prjref element. Load flag and statistics database role changes made
 * through the public setters are also recorded as deltas on the owner collection or the owner
 * server definition, not only in local fields.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

class WebProjectReferenceImpl 
implements WebProjectReference
{
    /**
     * Supplies the object source used by getProjectInfo and setStatDBRoleId, and is passed to
     * every setting and module this class creates.
     */
    private WebObjectsFactory factory;

    private String name;
    private String id;
    private int loadFlag;
    private int projectID;

    private int metadataVersion;

    /**
     * Passed to each created setting, and used by setStatisticsDBRole to reach the server
     * definition delta.
     */
    private WebServerDefImpl ownerServerDef;
    /**
     * Records load flag changes; null once clearOwnerCollection has run, after which setLoadFlag
     * throws.
     */
    private WebProjectReferencesImpl ownerCollection;
    private WebProjectSettingsImpl settings;
    /**
     * Selected by settingType 3 in getConfigurationSettingsFromModule, while statPATableSettings
     * is selected by type 4.
     */
    private WebProjectSettingsImpl statTableSettings;
    private WebProjectSettingsImpl statPATableSettings;
    /**
     * Modules of statistics settings, each holding settings under its own module ID; type 1
     * selects this group in both the lookup and the XML writer.
     */
    private WebProjectSettingsGroupImpl statSettings;
    /**
     * Modules of delivery notification settings, selected by type 2 in both the lookup and the XML
     * writer.
     */
    private WebProjectSettingsGroupImpl deliveryNotificationSettings;

    /**
     * Written out as the oclt, eclt and rclt attributes by buildXMLBody; they start at 0 and only
     * the package setters change them.
     */
    private int objectCacheLifetime;
    private int elementCacheLifetime;
    private int reportCacheLifetime;

	/**
	 * Null until setStatDBRoleId or setStatisticsDBRole assigns it.
	 */
	private WebDBRole statisticDB;

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebProjectReferenceImpl";

    /**
     * Creates all settings containers up front so that initProperties and the XML handler can add
     * to them without null checks; metadataVersion stays 6 until setMetadataVersion replaces it.
     */
    WebProjectReferenceImpl(WebObjectsFactory f, WebServerDefImpl ownerServerDef, WebProjectReferencesImpl ownerCollection)
    {
        factory           = f;
        this.ownerCollection = ownerCollection;
        this.ownerServerDef = ownerServerDef;
        settings = new WebProjectSettingsImpl(factory);
        statTableSettings = new WebProjectSettingsImpl(factory);
        statPATableSettings = new WebProjectSettingsImpl(factory);
        statSettings = new WebProjectSettingsGroupImpl(factory);
        deliveryNotificationSettings = new WebProjectSettingsGroupImpl(factory);
        metadataVersion = 6;

        objectCacheLifetime  = 0;
        elementCacheLifetime = 0;
        reportCacheLifetime  = 0;
    }

    void setName(String newName){
        name = newName;
    }

    void setProjectDSSID(String newID){
        id = newID;
    }

    /**
     * Sets the flag without recording a delta, for use while the reference is being populated;
     * setLoadFlag is the variant that records the change.
     */
    void setLoadFlagInternal(int loadFlag){
        this.loadFlag = loadFlag;
    }

    void setID(int newID){
        projectID = newID;
    }

    public String getName(){
        // The FINE check skips the logger call when the message would be discarded; every logging
        // getter here uses the same guard.
        if (Log.logger.isLoggable (Level.FINE)){
            Log.logger.logp (Level.FINE, "com.ralrerix.web.objects.WebProjectReferenceImpl", "getName", "Property value", name);
        }
        return name;
    }


    public String getProjectDSSID(){
        if (Log.logger.isLoggable (Level.FINE)){
            Log.logger.logp (Level.FINE, "com.ralrerix.web.objects.WebProjectReferenceImpl", "getProjectDSSID", "Property value", id);
        }
        return id;
    }

    /**
     * Returns the loading status of the project.
     * @return The load status.
     */
    public int getLoadFlag()
    {
        if (Log.logger.isLoggable (Level.FINE)){
            Log.logger.logp (Level.FINE, "com.ralrerix.web.objects.WebProjectReferenceImpl", "getLoadFlag", "Property value", String.valueOf(loadFlag));
        }
        return (loadFlag);
    }

    /**
     * Sets the loading status of the project.
     * @param newState The load status.
     */

    public void setLoadFlag(int newState)
        throws UnsupportedOperationException
    {
        if (Log.logger.isLoggable (Level.FINE)){
            Log.logger.logp (Level.FINE, "com.ralrerix.web.objects.WebProjectReferenceImpl", "setLoadFlag", "ENTRY", String.valueOf(newState));
        }
        // The delta is appended before the field changes, so if appendLoadFlagDelta throws, the
        // local flag keeps its old value; the finally block logs RETURN on success and on failure.
        try{
            if (null != ownerCollection) {
                ownerCollection.appendLoadFlagDelta(this, newState);
                loadFlag = newState;
            }
            else {
                // Without an owner collection the change could not be recorded, so the call fails
                // rather than changing only the local field.
                throw new UnsupportedOperationException("Cannot set load flag of a project reference which does not belong to a ServerDef object.");
            }

        }
        finally{
            if (Log.logger.isLoggable (Level.FINE)){
                Log.logger.logp (Level.FINE, "com.ralrerix.web.objects.WebProjectReferenceImpl", "setLoadFlag", "RETURN");
            }
        }
    }

    /**
     * @return the <code>WebObjectInfo</code> instance associated with the particular
     *              Project object.
     * @throws WebObjectsException if the project object cannot be retrieved.
     */
    public WebObjectInfo getProjectInfo() throws WebObjectsException
    {
        // Stays null in the RETURN log entry if getObject throws; the lookup uses the DSS ID
        // string in id, not the numeric projectID.
        WebObjectInfo o = null;
        if (Log.logger.isLoggable (Level.FINE)){
            Log.logger.logp (Level.FINE, "com.ralrerix.web.objects.WebProjectReferenceImpl", "getProjectInfo", "ENTRY");
        }
        try{
            WebObjectSource objectSource = factory.getObjectSource();
            // 32 is the project object type
            o = objectSource.getObject(id, 32, true);
            return (o);
        }
        finally{
            if (Log.logger.isLoggable (Level.FINE)){
                Log.logger.logp (Level.FINE, "com.ralrerix.web.objects.WebProjectReferenceImpl", "getProjectInfo", "RETURN", o);
            }
        }
    }


     /**
     * Returns the ID associated with the particular Project object.
     * @return The ID associated with the Project object.
     */
     public int getID() {
        if (Log.logger.isLoggable (Level.FINE)){
            Log.logger.logp (Level.FINE, "com.ralrerix.web.objects.WebProjectReferenceImpl", "getID", "Property value", String.valueOf(projectID));
        }
        return projectID;
     }

     /**
     * Returns the collection of the general project settings.
     * @return The collection of the general project settings.
     */
    public WebProjectSettings getProjectSettings()
    {
        if (Log.logger.isLoggable (Level.FINE)){
            Log.logger.logp (Level.FINE, "com.ralrerix.web.objects.WebProjectReferenceImpl", "getProjectSettings", "Property value", settings);
        }
        return (settings);
    }

     /**
     * Returns the statistics database role.
     * @return The statistics database role, or null if none is set.
     */
    public WebDBRole getStatisticsDBRole() {
        return statisticDB;
    }

     /**
      * Returns the metadata version of the Project.
      * @return A number that indicates the metadata version of the Project.
      */

    public int getMetadataVersion() {
        if (Log.logger.isLoggable (Level.FINE)){
            Log.logger.logp (Level.FINE, "com.ralrerix.web.objects.WebProjectReferenceImpl", "getMetadataVersion", "Property value", String.valueOf(metadataVersion));
        }
        return metadataVersion;
    }


    /**
     * Fills the general settings with 159 defaults, indexes 0 through 158, each appended to
     * settings; for example index 24 gets data type 8 and value "", while index 25 gets data type
     * 3 and value "0".
     */
    void initProperties(){
        WebProjectSettingImpl setting;
        for(int i = 0 ; i < 159 ; i++){
            // settings 24, 31, 38 and 68 get data type 8 with an empty value, all others data type 3 with "0"
            if (i == 31 ||
                i == 38 ||
                i == 24 ||
                i == 68) {
                setting = new WebProjectSettingImpl(factory, ownerServerDef, this, i, 8, "");
            }
            else {
                setting = new WebProjectSettingImpl(factory, ownerServerDef, this, i, 3,"0");
            }
            settings.add(setting);
        }
    }


    void setMetadataVersion(int newVersion) {
        metadataVersion = newVersion;
    }


    void setObjectCacheLifetime(int lifetime)
    {
        objectCacheLifetime = lifetime;
    }

    void setElementCacheLifetime(int lifetime)
    {
        elementCacheLifetime = lifetime;
    }

    void setReportCacheLifetime(int lifetime)
    {
        reportCacheLifetime = lifetime;}


    /**
     * Constructs a PrjRefHandler over sax and keeps no reference to it; parsed data reaches this
     * object only through the handler's callbacks, which write into the settings collections.
     */
    void handlePrjRef(SAXSupport sax){
        new PrjRefHandler(sax);
    }

    /**
     * Routes each start element of a prjref body into a collection of the enclosing reference: ps,
     * stat_tbl_setting and stat_pa_tbl_setting at depth 2 become single settings, smdl and
     * delivery_notification_module start a new module, and statss and
     * delivery_notification_setting become settings of that module.
     */
    private class PrjRefHandler extends AbstractHandler{
        /**
         * The most recently started module and its ID; they carry state between callbacks so each
         * module setting joins the module opened just before it.
         */
        WebProjectSettingsModuleImpl module;
        int moduleID;

        PrjRefHandler(SAXSupport sax){
            super(sax);
        }

        protected void doStartElement(
                String namespaceURI,
                String localName,
                String qName,
                AttributesXt attr) throws SAXException {

            // Only the flat setting elements are depth-checked; module and module setting elements
            // are matched by name at any depth.
            if (depth == 2 && (localName.equals("ps") || localName.equals("stat_tbl_setting") || localName.equals("stat_pa_tbl_setting"))){
                int  ix = attr.getIntValue("ix");
                // The dt attribute is not read for stat_pa_tbl_setting, so its data type is always
                // 0.
                int  dt = localName.equals("stat_pa_tbl_setting") ? 0 : attr.getIntValue("dt");
                String v  = attr.getValue("v");
                WebProjectSettingImpl setting;
                if (localName.equals("stat_tbl_setting")) {
                    setting = new WebProjectStatisticsTableSettingImpl(factory, ownerServerDef, WebProjectReferenceImpl.this, ix, dt, v);
                    statTableSettings.add(setting);
                } else if (localName.equals("stat_pa_tbl_setting")) {
                    setting = new WebProjectPlatformAnalyticsStatisticsTableSettingImpl(factory, ownerServerDef, WebProjectReferenceImpl.this, ix, dt, v);
                    statPATableSettings.add(setting);
                } else {
                    setting = new WebProjectSettingImpl(factory, ownerServerDef, WebProjectReferenceImpl.this, ix, dt, v);
                    settings.add(setting);
                }

            }

            if (localName.equals("smdl") || localName.equals("delivery_notification_module")){
                moduleID = attr.getIntValue("mdlid");
                module = new WebProjectSettingsModuleImpl(factory, moduleID);
                if (localName.equals("smdl")) {
                    statSettings.add(module);
                } else {
                    deliveryNotificationSettings.add(module);
                }
            }

            if (localName.equals("statss") || localName.equals("delivery_notification_setting")){
                int ix = attr.getIntValue("ix");
                // dt falls back to 3 when the attribute is absent, the same type initProperties
                // gives most general settings.
                int dt = attr.getIntValue("dt", 3);
                String v = attr.getValue("v");
                WebProjectSettingImpl modSetting;
                if (localName.equals("statss")){
                    // Both kinds take moduleID from the last module element, so a setting that
                    // follows an smdl with mdlid 5 is stored with module ID 5.
                    modSetting = new WebProjectStatisticsSettingImpl(factory, ownerServerDef, WebProjectReferenceImpl.this, ix, dt, v, moduleID);
                } else {
                    modSetting = new WebProjectDeliveryNotificationSettingImpl(factory, ownerServerDef, WebProjectReferenceImpl.this, ix, dt, v, moduleID);
                }
                // Adds to the most recently started module whatever its kind, so the XML must open
                // a module element before its settings.
                module.add(modSetting);
            }

        }

        /**
         * Nothing happens at element end; module state is replaced only when the next module
         * element starts.
         */
        protected void doEndElement(
                String namespaceURI,
                String localName,
                String qName) throws SAXException
        {
        }
    }

    /**
     * Emits prjref with attributes taken from the scalar fields through the logging getters, then
     * the general settings under pss with their count in cn, the statistics and delivery
     * notification module groups, and the two statistics table lists inside their wrapper
     * elements; each child is closed before its next sibling is added.
     */
    void buildXMLBody(WebXMLBuilder xmlBuilder){
        xmlBuilder.addChild("prjref");
            xmlBuilder.addAttribute("n", getName());
            xmlBuilder.addAttribute("oclt", objectCacheLifetime);
            xmlBuilder.addAttribute("eclt", elementCacheLifetime);
            xmlBuilder.addAttribute("rclt", reportCacheLifetime);
            xmlBuilder.addAttribute("plf", getLoadFlag());
            xmlBuilder.addAttribute("iprjid", getID());
            xmlBuilder.addAttribute("pgd", getProjectDSSID());
            xmlBuilder.addAttribute("metadata_version", getMetadataVersion());

            xmlBuilder.addChild("pss");
                xmlBuilder.addAttribute("cn", settings.size());
                for(int i = 0 ; i < settings.size() ; i++){
                    addSettingXML(xmlBuilder, "ps", settings.get(i), true);
                }
            xmlBuilder.closeElement();
            
            // Type 1 selects statSettings and type 2 deliveryNotificationSettings; the boolean is
            // the data type flag handed down to each module.
            addSettingGroupXML(xmlBuilder, "smdl", "statss", false, 1);
            addSettingGroupXML(xmlBuilder, "delivery_notification_module", "delivery_notification_setting", true, 2);
            
            xmlBuilder.addChild("stat_tbl_settings");
                addSettingsXML(xmlBuilder, "stat_tbl_setting", statTableSettings, true);
            xmlBuilder.closeElement();
            
            xmlBuilder.addChild("stat_pa_tbl_settings");
	            addSettingsXML(xmlBuilder, "stat_pa_tbl_setting", statPATableSettings, true);
        	xmlBuilder.closeElement();

        xmlBuilder.closeElements("prjref", true);
    }
    
    /**
     * Emits one wrapper element carrying the module count in cn, then one element per module with
     * its mdlid and setting count; an unknown type throws IllegalArgumentException before anything
     * is written.
     */
    private void addSettingGroupXML(WebXMLBuilder xmlBuilder, String moduleName, String settingName, boolean dataType, int type) {
        WebProjectSettingsGroup group;
        switch(type) {
        case 1:
            group = statSettings;
            break;
        case 2:
            group = deliveryNotificationSettings;
            break;
        default:
            throw new IllegalArgumentException("Type " + type + " not a recognized type of settings group");
        }
        xmlBuilder.addChild(settingName).addAttribute("cn", group.size());
        for(int i = 0; i < group.size(); i++) {
            WebProjectSettingsModule mod = group.get(i);
            addSettingModuleXML(xmlBuilder, moduleName, mod.getModuleID(), settingName, mod, dataType);
        }
        xmlBuilder.closeElement();
    }

    /**
     * Writes one element with the setting's index in ix and its value in v, both converted with
     * String.valueOf; dt is added only when outputDataType is true.
     */
    private void addSettingXML(WebXMLBuilder xmlBuilder, String settingName, WebProjectSetting s, boolean outputDataType){
        xmlBuilder.addChild(settingName);
            xmlBuilder.addAttribute("ix", String.valueOf(s.getID()));
            xmlBuilder.addAttribute("v", String.valueOf(s.getValue()));
            if(outputDataType) {
                xmlBuilder.addAttribute("dt", String.valueOf(s.getDataType()));
            }
        xmlBuilder.closeElement();
    }

    private void addSettingModuleXML(WebXMLBuilder xmlBuilder, String settingName, int moduleID, String moduleElement, WebProjectSettings settings, boolean outputDataType){
        xmlBuilder.addChild(settingName);
            xmlBuilder.addAttribute("mdlid", moduleID);
            xmlBuilder.addAttribute("cn", settings.size());

            addSettingsXML(xmlBuilder, moduleElement, settings, outputDataType);
        xmlBuilder.closeElement();
    }

    /**
     * Writes each setting of s, in collection order, under the element name settingName.
     */
    private void addSettingsXML(WebXMLBuilder xmlBuilder, String settingName, WebProjectSettings s, boolean outputDataType){
        for(int i = 0 ; i < s.size() ; i++){
            WebProjectSetting setting = s.get(i);
            addSettingXML(xmlBuilder, settingName, setting, false);
        }

    }
    
    /**
     * Selects a settings collection by type: -1 the general settings, 1 and 2 the statistics or
     * delivery notification module whose ID equals moduleID, 3 and 4 the two statistics table
     * lists; any other type throws IllegalArgumentException, and moduleID is consulted only for
     * types 1 and 2.
     */
    public WebProjectSettings getConfigurationSettingsFromModule(int settingType, int moduleID) {
        WebProjectSettings group;
        switch(settingType) {
            case -1:
                group = settings;
                break;
            case 1:
                group = statSettings.getItemByModuleID( moduleID );
                break;
            case 2:
                group = deliveryNotificationSettings.getItemByModuleID( moduleID );
                break;
            case 3:
            	group = statTableSettings;
                break;
            case 4:
            	group = statPATableSettings;
            	break;
            default:
                throw new IllegalArgumentException("Configration setting type  " + settingType + " is not recognized");
        }
        return group;
    }
    
    /**
     * Passes module ID 0, so getConfigurationSettings(1) returns the statistics module registered
     * under ID 0, while types -1, 3 and 4 ignore the ID.
     */
    public WebProjectSettings getConfigurationSettings(int settingType){
        return this.getConfigurationSettingsFromModule(settingType, 0);
    }

	/**
	 * Resolves the role by ID through the object source and stores it without recording a delta,
	 * unlike setStatisticsDBRole.
	 */
	protected void setStatDBRoleId(String roleId) throws WebObjectsException {
		// 29 is the database role object type
		this.statisticDB = (WebDBRole) factory.getObjectSource().getObject(roleId, 29);
	}
	/**
	 * Stores the role and records the change on the server definition delta keyed by the project's
	 * DSS ID; clearing the role with null records an empty role ID.
	 */
	public void setStatisticsDBRole(WebDBRole dbRole) throws WebObjectsException {
		this.statisticDB = dbRole;
		ownerServerDef.getServerDefDelta().appendSetProjectStatDBRole(getProjectDSSID(), statisticDB == null ? "" : statisticDB.getID());
	}
	
	/**
	 * Detaches from the owner collection; afterwards setLoadFlag throws
	 * UnsupportedOperationException.
	 */
	void clearOwnerCollection() {
		ownerCollection = null;
	}
	
}
