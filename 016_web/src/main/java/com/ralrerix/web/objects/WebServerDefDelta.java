package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLUtils;

/**
 * The <code>WebServerDefDelta</code> class records all the delta actions
 * performed through the web SDK. 
 *
 */
class WebServerDefDelta {
	private  StringBuffer deltaXML;

    private WebServerDefImpl ownerServerDef;
	/**
	 * This string is never reset, not even by clear, so each call to buildWebFencesDelta appends
	 * to what earlier calls produced.
	 */
	private String webFenceDeltaXML = "";

	
	/**
	 * WebServerDefDelta's constructor.
	 * 
	 * @param factory the WebObjectsFactory instance used to generate this object
	 * @param ownerServerDef the ServerDef that owns this delta
	 */
	WebServerDefDelta(WebObjectsFactory factory, WebServerDefImpl ownerServerDef) {
		// The buffer holds only the ordinary manipulations. LDAP, plugin and fence changes are
		// added when getDeltaXML is called, so clear does not affect them.
		deltaXML = new StringBuffer(512);
		this.ownerServerDef = ownerServerDef;
	}
	
	/**
	 * Clears the delta
	 */
	void clear() {
		deltaXML = new StringBuffer(512);
	}
	
	/**
	 * Appends an entry in this delta for a register project action.
	 * 
	 * @param projectGuid guid of the project which was registered
	 * @param loadAtStartup flag specifying whether this project should be loaded at startup
	 */
	void appendRegisterProject(String projectGuid, int loadAtStartup) {
		deltaXML.append("<serverdef_manipulation>");
		// Each manipulation is one element with a numeric method code. So far: 1 register, 2
		// unregister, 3 load flag, 4 server setting, 5 project setting, 6 communication,
		// 10/11/12/16 project statistics and notification, 13/14/15 fences.
		deltaXML.append("<serverdef_manipulation_method>")
		        .append(1)
		        .append("</serverdef_manipulation_method>");
		// projectGuid and dbRoleId are written without escaping. Only setting values and names
		// pass through XMLUtils.escapeString.
		deltaXML.append("<project_guid>").append(projectGuid).append("</project_guid>");
		deltaXML.append("<load_at_startup>").append(loadAtStartup).append("</load_at_startup>");
		deltaXML.append("</serverdef_manipulation>");
	}
	
	/**
	 * Appends an entry in this delta for an unregister project action.
	 * 
	 * @param projectGuid guid of the project which was deregistered
	 */
	void appendUnregisterProject(String projectGuid) {
		deltaXML.append("<serverdef_manipulation>");
		deltaXML.append("<serverdef_manipulation_method>")
		        .append(2)
		        .append("</serverdef_manipulation_method>");
		deltaXML.append("<project_guid>").append(projectGuid).append("</project_guid>");
		deltaXML.append("</serverdef_manipulation>");
	}
	
	/**
	 * Appends an entry in this delta for a change load on startup flag action.
	 * 
	 * @param projectGuid guid of the project to modify
	 * @param loadAtStartup flag specifying whether this project should be loaded at startup
	 */
	void appendChangeProjectLoadFlag(String projectGuid, int loadAtStartup) {
		deltaXML.append("<serverdef_manipulation>");
		deltaXML.append("<serverdef_manipulation_method>")
				.append(3)
				.append("</serverdef_manipulation_method>");
		deltaXML.append("<project_guid>").append(projectGuid).append("</project_guid>");
		deltaXML.append("<load_at_startup>").append(loadAtStartup).append("</load_at_startup>");
		deltaXML.append("</serverdef_manipulation>");
	}
	
	/**
	 * Appends an entry in this delta for a set project setting action.
	 * 
	 * @param projectGuid guid of the project to modify
	 * @param index which setting to modify
	 * @param dataType data type of the setting
	 * @param value new value of the setting
	 */
	void appendSetProjectSetting(String projectGuid, int index, int dataType, String value) {
		deltaXML.append("<serverdef_manipulation>");
		deltaXML.append("<serverdef_manipulation_method>")
				.append(5)
				.append("</serverdef_manipulation_method>");
		deltaXML.append("<project_guid>").append(projectGuid).append("</project_guid>");
		deltaXML.append("<pss cn=\"1\"><ps ix=\""+index+"\" dt=\""+dataType+"\" v=\""+XMLUtils.escapeString(value)+"\" /></pss>");
		deltaXML.append("</serverdef_manipulation>");
	}
	
	/**
	 * Appends an entry in this delta for a modify communication action.
	 * 
	 * @param name the name of the communication setting
	 * @param type the type of the communication setting
	 * @param mcs the mcs value of the communication setting
	 */
	void appendModifyCommunicationSetting(String name, int type, int mcs) {
		deltaXML.append("<serverdef_manipulation>");
		deltaXML.append("<serverdef_manipulation_method>")
				.append(6)
				.append("</serverdef_manipulation_method>");
		deltaXML.append("<cns cn=\"1\"><cn n=\""+XMLUtils.escapeString(name)+"\" tp=\""+type+"\" mcs=\""+mcs+"\" /></cns>");
		deltaXML.append("</serverdef_manipulation>");
	}
	/**
	 * Appends an entry in this delta for a set server setting action.
	 * 
	 * @param index which setting to modify
	 * @param dataType data type of the setting
	 * @param value new value of the setting
	 */
	void appendSetServerSetting(int index, int dataType, String value) {
		deltaXML.append("<serverdef_manipulation>");
		deltaXML.append("<serverdef_manipulation_method>")
				.append(4)
				.append("</serverdef_manipulation_method>");
		deltaXML.append("<ss cn=\"1\"><s ix=\""+index+"\" dt=\""+dataType+"\" v=\""
				+ XMLUtils.escapeString(value)+"\" /></ss>");
		deltaXML.append("</serverdef_manipulation>");
	}

	/**
	 * Appends an entry in this delta for a set project statistics table setting action.
	 * 
	 * @param projectGuid guid of the project to modify
	 * @param index which setting to modify
	 * @param dataType data type of the setting
	 * @param value new value of the setting
	 */
	void appendSetProjectStatisticsTableSetting(String projectGuid, int index, int dataType, String value) {
		deltaXML.append("<serverdef_manipulation>");
		deltaXML.append("<serverdef_manipulation_method>")
				.append(10)
				.append("</serverdef_manipulation_method>");
		deltaXML.append("<project_guid>").append(projectGuid).append("</project_guid>");
		deltaXML.append("<stat_tbl_settings cn=\"1\"><stat_tbl_setting ix=\""+index+"\" dt=\""+dataType+"\" v=\""+XMLUtils.escapeString(value)+"\" /></stat_tbl_settings>");
		deltaXML.append("</serverdef_manipulation>");
	}
    /**
     * Appends an entry in this delta for a set project statistics prompt answer table setting action.
     * 
     * @param projectGuid guid of the project to modify
     * @param index which setting to modify
     * @param dataType data type of the setting
     * @param value new value of the setting
     */
    void appendSetProjectStatisticsPATableSetting(String projectGuid, int index, int dataType, String value) {
    	deltaXML.append("<serverdef_manipulation>");
    	deltaXML.append("<serverdef_manipulation_method>")
    			.append(16)
    			.append("</serverdef_manipulation_method>");
    	deltaXML.append("<project_guid>").append(projectGuid).append("</project_guid>");
           
    	// This produces the same shape as the statistics table setting, only with different
    	// element names, for example <stat_pa_tbl_settings cn="1"><stat_pa_tbl_setting ix="3"
    	// dt="8" v="x" /></stat_pa_tbl_settings>.
    	deltaXML.append(String.format("<%s cn=\"1\"><%s ix=\"%s\" dt=\"%s\" v=\"%s\" /></%s>","stat_pa_tbl_settings","stat_pa_tbl_setting",String.valueOf(index),String.valueOf(dataType),XMLUtils.escapeString(value),"stat_pa_tbl_settings"));
    	deltaXML.append("</serverdef_manipulation>");
    }

    /**
	 * Appends an entry in this delta for a set project statistics setting action.
	 * 
	 * @param projectGuid guid of the project to modify
	 * @param index which setting to modify
	 * @param dataType data type of the setting
	 * @param value new value of the setting
	 * @param moduleId id of the statistics module
	 */
	void appendSetProjectStatisticsSetting(String projectGuid, int index, int dataType, String value, int moduleId) {
		deltaXML.append("<serverdef_manipulation>");
		deltaXML.append("<serverdef_manipulation_method>")
				.append(12)
				.append("</serverdef_manipulation_method>");
		deltaXML.append("<project_guid>").append(projectGuid).append("</project_guid>");
		deltaXML.append("<statsss cn=\"1\">");
		deltaXML.append("<smdl cn=\"1\" mdlid=\"" + moduleId + "\">");
		// The statistics setting element has a module id and an index but no dt attribute, so
		// dataType is not used in this output.
		deltaXML.append("<statss mdlid=\"" + moduleId + "\" ix=\"" + index + "\" v=\""+ XMLUtils.escapeString(value) + "\" />");
		deltaXML.append("</smdl>");
		deltaXML.append("</statsss>");
		deltaXML.append("</serverdef_manipulation>");
	}
	
	/**
	 * Appends an entry in this delta for a set project delivery notification setting action.
	 * 
	 * @param projectGuid guid of the project to modify
	 * @param index which setting to modify
	 * @param dataType data type of the setting
	 * @param value new value of the setting
	 * @param moduleId id of the delivery notification module
	 */
	void appendSetProjectDeliveryNotificationSetting(String projectGuid, int index, int dataType, String value, int moduleId) {
		deltaXML.append("<serverdef_manipulation>");
		deltaXML.append("<serverdef_manipulation_method>")
				.append(11)
				.append("</serverdef_manipulation_method>");
		deltaXML.append("<project_guid>").append(projectGuid).append("</project_guid>");
		deltaXML.append("<delivery_notification_settings cn=\"1\">");
		deltaXML.append("<delivery_notification_module cn=\"1\" mdlid=\"" + moduleId + "\">");
		deltaXML.append("<delivery_notification_setting mdlid=\"" + moduleId + "\" ix=\"" + index + "\" dt=\"" + dataType + "\" v=\""+ XMLUtils.escapeString(value) + "\" />");
		deltaXML.append("</delivery_notification_module>");
		deltaXML.append("</delivery_notification_settings>");
		deltaXML.append("</serverdef_manipulation>");
	}

	/**
	 * Appends an entry in this delta for a set project statistics DBRole action.
	 * 
	 * @param projectGuid guid of the project to modify
	 * @param dbRoleId DB role ID
	 */
	void appendSetProjectStatDBRole(String projectGuid, String dbRoleId) {
		deltaXML.append("<serverdef_manipulation>");
		// This uses method code 12, the same code as appendSetProjectStatisticsSetting. If
		// dbRoleId is empty, only the project GUID is sent.
		deltaXML.append("<serverdef_manipulation_method>")
				.append(12)
				.append("</serverdef_manipulation_method>");
		deltaXML.append("<project_guid>").append(projectGuid).append("</project_guid>");
		if (StringUtils.isNotEmpty(dbRoleId)) {
		    deltaXML.append("<dbr did= \"").append(dbRoleId).append("\" />");
		}
		deltaXML.append("</serverdef_manipulation>");
	}
		
	/**
	 * Returns the delta XML as needed by the URL API.
	 * @return the delta XML as needed by the URL API.
	 * @throws WebObjectsException 
	 */
	String getDeltaXML() throws WebObjectsException {
		WebLDAPSettingsImpl ldapDelta = (WebLDAPSettingsImpl) ownerServerDef.getLDAPSettings();
		WebSimpleSecurityPluginSettingsImpl ssPluginDelta =(WebSimpleSecurityPluginSettingsImpl)ownerServerDef.getSimpleSecurityPluginSettings();
		WebWarehousePassthroughSettings dbPluginDelta =ownerServerDef.getWarehousePassthroughSettings();
		// An empty buffer together with unmodified LDAP, security plugin and passthrough settings
		// counts as no delta, as long as no fence has changed either.
		boolean noDelta = (deltaXML.length() == 0 && !ldapDelta.isModified() && !ssPluginDelta.isModified() && !dbPluginDelta.isModified());

        WebFences fences = ownerServerDef.getFences();
        
		// When nothing has changed the result is an empty string, not an empty <mi> wrapper.
		if (noDelta && (fences == null || !((WebFencesImpl)fences).isFenceModified()))
		    return "";

		String ldapDeltaXML = "";
		// The special properties are written as server settings of string type (dt 8)
		if (ldapDelta.isModified()) {
			ldapDeltaXML = buildSpecialPropertyDelta(72, ldapDelta.getXML());
		}		
		if (ssPluginDelta.isModified()) {		
			ldapDeltaXML += buildSpecialPropertyDelta(119, ssPluginDelta.getXML());
	    }
        if (dbPluginDelta.isModified()) {        
            ldapDeltaXML += buildSpecialPropertyDelta(112, dbPluginDelta.getXML());
        }
        // Fence XML is appended to deltaXML itself, so calling this method twice without clear
        // would send the fence changes twice.
        if ( ( (WebFencesImpl)ownerServerDef.getFences() ).isFenceModified() ){
        	deltaXML.append(buildWebFencesDelta());
        }
		// The plain manipulations and the fence changes come first, then the special property
		// settings, all inside one <mi><serverdef_manipulations> wrapper.
		return "<mi><serverdef_manipulations>" + deltaXML.toString() + ldapDeltaXML + "</serverdef_manipulations></mi>";
	}	
	
	/**
	 * The settings XML becomes the value of a method 4 server setting with data type 8 (string).
	 * For example, index 72 gives <s ix="72" dt="8" v="..."/>.
	 */
	private String buildSpecialPropertyDelta(int index, String value){
        StringBuilder wsPropertyDeltaXML = new StringBuilder();
        wsPropertyDeltaXML.append("<serverdef_manipulation>")
            .append("<serverdef_manipulation_method>")
            .append(4)
            .append("</serverdef_manipulation_method>")
            .append("<ss cn=\"1\"><s ix=\"")
            .append(index)
            .append("\" dt=\"")
            .append(8)
            .append("\" v=\"")
            .append(WebUtils.encodeXMLAttribute(value))
            .append("\" /></ss>")
            .append("</serverdef_manipulation>");

        return wsPropertyDeltaXML.toString();
	}
	
    /**
     * Build the XML for all of the fences deleted, added and modified on this server definition.
     * 
     * @return String of the xml representation
     * @throws WebObjectsException 
     */
    String buildWebFencesDelta() throws WebObjectsException
    {
    	WebFences fences = ownerServerDef.getFences();
    	WebFence fence;
    	
        // Each fence is written with its own WebXMLBuilder.
        for(int index= 0; index < fences.size(); index++){
            fence = fences.get(index);
            WebXMLBuilder builder = new WebXMLBuilder();
                    	
        	// A fence that is new takes priority over modified, and modified over deleted. A fence
        	// with none of these flags produces an empty builder.
        	if ( ((WebFenceImpl)fence).getIsNew() )
        		((WebFenceImpl)fence).buildBody(builder, 13);
        	else if ( ((WebFenceImpl)fence).getIsModified() )
        		((WebFenceImpl)fence).buildBody(builder, 14);
        	else if ( ((WebFenceImpl)fence).getIsDeleted() )
        	{
                // The delete entry has the manipulation method element and then the fence name.
                // Only the name identifies which fence to remove.
                builder.addChild("serverdef_manipulation");
                builder.addChild("serverdef_manipulation_method").addText(String.valueOf(15));
                builder.closeElement();
                // We send the fence by name here.
                builder.addChild("fence_name").addText(fence.getFenceName());
        	}
        	
        	builder.closeAll();
        	
            webFenceDeltaXML += builder.getBuffer().toString();
        }
        return webFenceDeltaXML;
    }
    
	/**
	 * Checks if this delta is empty or not
	 * @return true if there are no delta actions and the LDAP settings are not modified, false otherwise
	 */
	boolean isEmpty() {
		WebLDAPSettingsImpl ldapDelta = (WebLDAPSettingsImpl) ownerServerDef.getLDAPSettings();
		// This check looks only at the buffer and the LDAP settings. Plugin, passthrough and fence
		// changes are ignored, unlike in getDeltaXML.
		if (deltaXML.length() == 0 && !ldapDelta.isModified())
			return true;
		return false;
	}	
}
