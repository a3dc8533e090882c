/*
 * Holds one project reference inside a server definition: its name, IDs, load flag, metadata
 * version, cache lifetimes, statistics database role and four settings collections (main settings,
 * statistics table settings, and statistics and delivery notification settings grouped by module).
 * The collections are filled either by initProperties with default values or by PrjRefHandler
 * while a prjref element is parsed, and buildXMLBody writes them back out as a prjref element. The
 * public setters for load flag and statistics role also record deltas with the owning collection
 * or server definition, while the package-private setters only change fields.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

@SuppressWarnings("javadoc")
class WebProjectReferenceImpl implements WebProjectReference {

	private WebObjectsFactory factory;

	private String name;
	private String id;
	private int loadFlag;
	/**
	 * The integer project ID, distinct from the DSS ID string held in id; buildXMLBody writes them
	 * as iprjid and pgd.
	 */
	private int projectID;
	private int metadataVersion;

	private int objectCacheLifetime;
	private int elementCacheLifetime;
	private int reportCacheLifetime;
	private WebDBRole statisticDB;

	/**
	 * The owning server definition. Every setting created here is given it, and
	 * setStatisticsDBRole records its delta with it.
	 */
	private WebServerDefImpl ownerServerDef;
	/**
	 * The collection that records load flag deltas. It is null after clearOwnerCollection, which
	 * makes setLoadFlag refuse.
	 */
	private WebProjectReferencesImpl ownerCollection;

	/** Project configuration settings */
	private WebProjectSettingsImpl settings;

	/**
	 * Statistics table settings
	 */
	private WebProjectSettingsImpl statTableSettings;

	/**
	 * Statistics settings, grouped by module.
	 */
	private WebProjectSettingsGroupImpl statSettings;

	/**
	 * Delivery notification settings, grouped by module.
	 */
	private WebProjectSettingsGroupImpl deliveryNotificationSettings;

	private static final String CLASSNAME = "com.ralrerix.web.objects.WebProjectReferenceImpl";

	WebProjectReferenceImpl(WebObjectsFactory webObjectsFactory,
			WebServerDefImpl ownerServerDef, WebProjectReferencesImpl ownerCollection) {
		factory = webObjectsFactory;
        this.ownerCollection = ownerCollection;
		this.ownerServerDef = ownerServerDef;
		settings = new WebProjectSettingsImpl(factory);
		statTableSettings = new WebProjectSettingsImpl(factory);
		statSettings = new WebProjectSettingsGroupImpl(factory);
		deliveryNotificationSettings = new WebProjectSettingsGroupImpl(
				factory);
		// Defaults kept unless the package-private setters change them.
		metadataVersion = 6;
		
        objectCacheLifetime = 0;
        elementCacheLifetime = 0;
        reportCacheLifetime = 0;
	}

	/**
	 * Internal method for setting the name without explicitly setting the delta.
	 */
	
	void setName(String name) {
		this.name = name;
	}
	
	/**
     * Internal method for setting the projectDSSID
     */
	void setProjectDSSID(String id) {
		this.id = id;
	}
	
	/**
     * Internal method for setting the loadFlag without explicitly setting the delta.
     */
	void setLoadFlagInternal(int loadFlag) {
		this.loadFlag = loadFlag;
	}
	
	/**
     * Internal method for setting the projectID
     */
	void setID(int projectID) {
		this.projectID = projectID;
	}

	public String getName() {
		// The getters log their value at FINE only when that level is enabled, so nothing is
		// formatted otherwise.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME,
					"getName", "Property value", name);
		}

		return name;
	}

	public String getProjectDSSID() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME,
					"getProjectDSSID", "Property value", id);
		}

		return id;
	}

	public int getLoadFlag() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME,
					"getLoadFlag", "Property value", String
							.valueOf(loadFlag));
		}

		return loadFlag;
	}

	public void setLoadFlag(int flag) throws UnsupportedOperationException {

	    if (Log.logger.isLoggable(Level.FINE)) {
	      Log.logger.logp(Level.FINE, CLASSNAME,
	                      "setLoadFlag", "ENTRY", String.valueOf(flag));
	    }

	    try {
	        if (ownerCollection == null) {
	            throw new UnsupportedOperationException("Cannot set load flag of a project reference which does not belong to a ServerDef object.");
	        }
	        // The delta is recorded before the field changes, so if appendLoadFlagDelta throws,
	        // loadFlag keeps its old value.
	        ownerCollection.appendLoadFlagDelta(this, flag);
	        loadFlag = flag;
	    } finally {
	        if (Log.logger.isLoggable(Level.FINE)) {
	            Log.logger.logp(Level.FINE, CLASSNAME,
	              "setLoadFlag", "RETURN");
	        }
	    }
	}

	public WebObjectInfo getProjectInfo() throws WebObjectsException {
		WebObjectInfo webObjectInfo = null;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME,
					"getProjectInfo", "ENTRY");
		}

		try {
			// Looks the project up by its DSS ID string, not by the integer ID.
			webObjectInfo = factory.getObjectSource().getObject(id,
					32, true);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME,
						"getProjectInfo", "RETURN", webObjectInfo);
			}
		}
		return webObjectInfo;

	}

	public int getID() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME,
					"getID", "Property value", String
							.valueOf(projectID));
		}

		return projectID;
	}

	public WebProjectSettings getProjectSettings() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME,
					"getProjectSettings", "Property value", settings);
		}

		return settings;
	}

	public WebDBRole getStatisticsDBRole() {
		// Set by setStatDBRoleId or setStatisticsDBRole; null until either one runs.
		return statisticDB;
	}

	public int getMetadataVersion() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME,
					"getMetadataVersion", "Property value", String
							.valueOf(metadataVersion));
		}

		return metadataVersion;
	}

	void initProperties() {
		WebProjectSettingImpl projectSetting;
		// Creates entries for indices 0 to 135 and appends them to settings without clearing it
		// first.
		for (int index = 0; index < 136; index++) {
		    int flag;
		    
		    // these settings hold string values, all others integers
		    if ((index == 31) ||
		        (index == 38) ||
		        (index == 24) ||
		        (index == 68)) {
		      
		        // String settings start with an empty value under flag 8; the else branch gives
		        // every other index flag 3 and value "0".
		        flag = 8;
		        projectSetting = new WebProjectSettingImpl(factory, 
		                                                   ownerServerDef, 
		                                                   this, 
		                                                   index, 
		                                                   flag,
		                                                   "");
		        settings.add(projectSetting);
		    } else {
                flag = 3;
                projectSetting = new WebProjectSettingImpl(factory, 
                                                           ownerServerDef, 
                                                           this, 
                                                           index, 
                                                           flag, 
                                                           "0");
                settings.add(projectSetting);
		    }
		}

	}

	void setMetadataVersion(int metadataVersion) {
		this.metadataVersion = metadataVersion;
	}

    void setObjectCacheLifetime(int objectCacheLifetime) {
        this.objectCacheLifetime = objectCacheLifetime;
    }

    void setElementCacheLifetime(int elementCacheLifetime) {
        this.elementCacheLifetime = elementCacheLifetime;
    }

    void setReportCacheLifetime(int reportCacheLifetime) {
        this.reportCacheLifetime = reportCacheLifetime;
    }

	void handlePrjRef(SAXSupport saxSupport) {
		// The handler is built on the caller's SAXSupport and is not stored here; it adds to this
		// object's collections as elements arrive.
		new PrjRefHandler(saxSupport);
	}
	
	/**
     * Appends the XML representation of the contents of this object and any
     * complex subobjects to the specified builder.
     * 
     * @param builder the builder to which the XML elements should be
     *        added
     */
	void buildXMLBody(WebXMLBuilder builder) {
		// Writes one prjref element in a fixed order: the scalar attributes first, then pss with
		// every main setting including dt, then the statistics and delivery notification groups,
		// then stat_tbl_settings.
		builder.addChild("prjref");
		builder.addAttribute("n", getName());
		builder.addAttribute("oclt", objectCacheLifetime);
		builder.addAttribute("eclt", elementCacheLifetime);
		builder.addAttribute("rclt", reportCacheLifetime);
		builder.addAttribute("plf", getLoadFlag());
		builder.addAttribute("iprjid", getID());
		builder.addAttribute("pgd", getProjectDSSID());
		builder.addAttribute("metadata_version", getMetadataVersion());

		builder.addChild("pss");
		builder.addAttribute("cn", settings.size());
		for (int index = 0; index < settings.size(); index++) {
			this.addSettingXML(builder, "ps", settings.get(index),
					true);
		}
		builder.closeElement();
		
		// Group 1 holds the statistics settings, written with smdl module elements.
		this.addSettingGroupXML(builder, 
		                        "smdl", 
		                        "statss", 
		                        false, 
		                        1);
		
        this.addSettingGroupXML(builder, 
                                "delivery_notification_module", 
                                "delivery_notification_setting", 
                                true, 
                                2);

		// Table settings go through addSettingsXML, which writes ix and v only.
		builder.addChild("stat_tbl_settings");
		this.addSettingsXML(builder, "stat_tbl_setting",
				this.statTableSettings, true);
		builder.closeElement();
		builder.closeElements("prjref", true);
		
	}

	// configType 1: statistics settings, 2: delivery notification settings
	private void addSettingGroupXML(WebXMLBuilder builder, String moduleTag,
			String settingTag, boolean isSettingWithDataType, int configType) {
		WebProjectSettingsGroup settings = null;
		// Only types 1 and 2 are accepted. The local variable shadows the settings field.
		switch (configType) {
		case 1:
			settings = this.statSettings;
			break;
        case 2:
            settings = this.deliveryNotificationSettings;
            break;
		default:
			throw new IllegalArgumentException("Type " + configType
					+ " not a recognized type of settings group");
		}

		// The layout is an outer element named settingTag with the module count, then one
		// moduleTag element per module carrying mdlid and cn, and inside each module one
		// settingTag element per setting with ix and v. For statistics this gives statss, then
		// smdl, then statss.
		builder.addChild(settingTag).addAttribute("cn", settings.size());
		for (int iModuleGroup = 0; iModuleGroup < settings.size(); iModuleGroup++) {
			WebProjectSettingsModule module = settings.get(iModuleGroup);
			this.addSettingModuleXML(builder, moduleTag, module.getModuleID(),
					settingTag, module, true);
		}
		builder.closeElement();
	}

	private void addSettingXML(WebXMLBuilder builder, String tag,
			WebProjectSetting setting, boolean includeDataType) {
		builder.addChild(tag);
		builder.addAttribute("ix", String.valueOf(setting.getID()));
		builder.addAttribute("v", String.valueOf(setting.getValue()));
		// Only the main pss settings pass true here; the other call in this class passes false.
		if (includeDataType) {
			builder.addAttribute("dt", String.valueOf(setting.getDataType()));
		}
		builder.closeElement();

	}

	private void addSettingModuleXML(WebXMLBuilder builder, String tag,
			int id, String settingTag, WebProjectSettings settings,
			boolean withDataType) {
		builder.addChild(tag);
		builder.addAttribute("mdlid", id);
		builder.addAttribute("cn", settings.size());
		this.addSettingsXML(builder, settingTag, settings, withDataType);
		builder.closeElement();
	}

	private void addSettingsXML(WebXMLBuilder builder, String tag,
			WebProjectSettings settings, boolean withDataType) {
		for (int i = 0; i < settings.size(); i++) {
			WebProjectSetting ps = settings.get(i);
			// Always passes false, so entries written here carry no dt attribute.
			this.addSettingXML(builder, tag, ps, false);
		}
	}

	/**
	 * Picks a collection by type: -1 gives the main settings, 1 and 2 the module with moduleID in
	 * the statistics or delivery notification group, and 3 the statistics table settings. moduleID
	 * is ignored for -1 and 3, and any other type throws IllegalArgumentException.
	 */
	public WebProjectSettings getConfigurationSettingsFromModule(int settingType,
			int moduleID) {
		WebProjectSettings retSettings = null;
		switch (settingType) {
		case -1:
			retSettings = this.settings;
			break;
		case 1:
			retSettings = this.statSettings.getItemByModuleID(moduleID);
			break;
		case 2:
			retSettings = this.deliveryNotificationSettings.getItemByModuleID(moduleID);
			break;
		case 3:
			retSettings = this.statTableSettings;
			break;
		default:
			throw new IllegalArgumentException("Configration setting type  "
					+ settingType + " is not recognized");

		}
		return retSettings;
	}
	
    public WebProjectSettings getConfigurationSettings(int settingType) {
        // Passes module 0, so getConfigurationSettings(1) looks up statistics module 0 and
        // getConfigurationSettings(-1) returns the main settings.
        return getConfigurationSettingsFromModule(settingType, 0);
    }

	/**
	 * Parses a prjref subtree into this object's collections. moduleID and module remember the
	 * last module element seen, so statss and delivery_notification_setting elements are added to
	 * the module opened before them.
	 */
	private class PrjRefHandler extends AbstractHandler {

		int moduleID;

		WebProjectSettingsModuleImpl module;

		PrjRefHandler(SAXSupport saxSupport) {
			super(saxSupport);
		}

		@Override
		protected void doStartElement(String uri, String localName,
				String qName, AttributesXt attributes) throws SAXException {

			// Main and table settings are read only at depth 2, as counted by AbstractHandler, and
			// their dt attribute is read without a default.
			if (depth == 2) {
				if (localName.equals("ps")
						|| localName.equals("stat_tbl_setting")) {
					int id = attributes.getIntValue("ix");
					int type = attributes.getIntValue("dt");
					String value = attributes.getValue("v");
					if (localName.equals("stat_tbl_setting")) {
						WebProjectStatisticsTableSettingImpl statTableSetting = new WebProjectStatisticsTableSettingImpl(
								factory, ownerServerDef, WebProjectReferenceImpl.this,
								id, type, value);
						statTableSettings.add(statTableSetting);
					} else {
						WebProjectSettingImpl projectSetting = new WebProjectSettingImpl(
								factory, ownerServerDef, WebProjectReferenceImpl.this, id,
								type, value);
						settings.add(projectSetting);
					}

				}
			}
            // Each module element starts a new module and adds it to its group at once, before any
            // of its settings arrive.
            if (localName.equals("smdl") || localName.equals("delivery_notification_module")) {
                moduleID = attributes.getIntValue("mdlid");
                module = new WebProjectSettingsModuleImpl(factory,
                        moduleID);
                if (localName.equals("smdl")) {
                    statSettings.add(module);
                } else { // delivery_notification_module
                    deliveryNotificationSettings.add(module);
                }
            }
            if (localName.equals("statss") || localName.equals("delivery_notification_setting")) {
                int id = attributes.getIntValue("ix");
                // Module settings default to data type 3 when dt is missing.
                int type = attributes.getIntValue("dt",3);
                String value = attributes.getValue("v");
                WebProjectSettingImpl projectSetting;

                if (localName.equals("statss")) {
                    // Each module setting also carries the current moduleID.
                    projectSetting = new WebProjectStatisticsSettingImpl(factory, ownerServerDef, WebProjectReferenceImpl.this, id, type, value, moduleID);
                } else { // delivery_notification_setting
                    projectSetting = new WebProjectDeliveryNotificationSettingImpl(factory, ownerServerDef, WebProjectReferenceImpl.this, id, type, value, moduleID);
                }
                module.add(projectSetting);

            }

		}

		protected void doEndElement(String uri, String localName, String qName)
				throws SAXException {

		}
	}
	
	/**
	 * A protected method to update the statistics database role ID of this project reference 
	 */
	protected void setStatDBRoleId(String roleId) throws WebObjectsException {
		// Resolves the role by ID with object type 29 and casts it. Unlike setStatisticsDBRole, it
		// records no delta.
		this.statisticDB = (WebDBRole) factory.getObjectSource().getObject(roleId, 29);
	}
	
   /**
	 * The setStatisticsDBRole method sets the statistics database role for this
	 * project reference. This method keeps track of changes in a delta object
	 * of the owning server definition. This method accepts the changes based
	 * on the input. No validation checks are performed against the original
	 * DB Role objectID for this project reference.
	 * 
	 * @param statsDBRole
	 * @throws WebObjectsException
	 */
	public void setStatisticsDBRole(WebDBRole statsDBRole) throws WebObjectsException {
		
	    this.statisticDB = statsDBRole;
		// The delta stores the project's DSS ID and the role ID, or an empty string when the role
		// is cleared with null.
		this.ownerServerDef.getServerDefDelta().appendSetProjectStatDBRole(
		    this.getProjectDSSID(), 
			((statsDBRole == null) ? "" : statsDBRole.getID()));
	}
	
	
	void clearOwnerCollection() {
	    // After this, setLoadFlag throws UnsupportedOperationException because no collection is
	    // left to record the delta.
	    ownerCollection = null;
	}
}
