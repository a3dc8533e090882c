/*
 * Returns the settings of one named preferences template as five property lists (iserver defaults,
 * diagnostics, security, office and widget) under an IPAProperties root block. processRequest
 * reads the template parameter and the browser locale, attaches the empty lists to the root, and
 * then fills them from one of three sources. These are the sys_defaults values matched against
 * fixed property-name lists, the buildLoginSettings hook for IPALogin_Settings, or every key found
 * in the template's properties file. Subclasses reuse createBlock and replace buildLoginSettings,
 * which does nothing here, so this class alone leaves every list empty for IPALogin_Settings.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.SmartProperties;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLSupportRuntimeException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPAAdminDiagnosticsPropertiesMgr;
import com.ralrerix.web.ipa.IPAAdminPropertiesMgr;
import com.ralrerix.web.ipa.IPAAdminWidgetPropertiesMgr;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * This retrieves all IPA properties given a template name
 *
 */
public class GetIPAPropertiesTask extends AbstractAppTask {

	private static final String TASK_DESC = "This will get properties since the given template name";
	public static final String PARAM_NAME_TEMPLATE = "template";
	
	private static final String CLASS_NAME  = "com.ralrerix.web.ipa.tasks.GetIPAPropertiesTask";
	
    /**
     * processRequest checks the required parameters before it reads this value from the request
     * keys.
     */
    private TaskParameterMetadata templateNameTaskParam = addParameterMetadata(PARAM_NAME_TEMPLATE, "template name", true, "", "simplestring", null);
    
    /**
     * Constructor, create a new <code>GetIPAPropertiesTask</code> object with IPA Properties.
     */
	public GetIPAPropertiesTask()
    {
		super(TASK_DESC);
    }
	
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
		if (Log.logger.isLoggable(Level.FINE))
	    {
	        Log.logger.logp(Level.FINE, CLASS_NAME, "processRequest", "ENTRY" );
	    }
		
		RequestKeys requestKeys = context.getRequestKeys();
		checkForRequiredParameters(requestKeys);
		String templateName = (String)templateNameTaskParam.getValue(requestKeys);
		AppContext appContext = ((AppTaskRequestContext)context).getAppContext();
		//Get locale
		String localeId = appContext.getBrowserLocaleId();
        // Falls back to locale id "1033" when the browser supplies none. The id feeds both the
        // office install path and the office name-value lookup.
        if (localeId==null || localeId.isEmpty()) {        	
            localeId = "1033";
        }

		// Get the main block
		Block propertiesBlk = context.getRootBlock("IPAProperties", output.getPrimaryContent(true));
		// Create the IServer Properties list block
		BlockList iserverDefaultsPropertyList = BlockFactory.getInstance().newBlockList();
		// Each list is attached to the root first and filled afterwards through its local
		// reference, so a list stays present but empty when the chosen branch adds nothing to it.
		propertiesBlk.getProperty("iserverDefaultsPropertyList").setValue(iserverDefaultsPropertyList);
		// Create the Diagnostics Properties list block
		BlockList diagnosticsPropertyList = BlockFactory.getInstance().newBlockList();
		propertiesBlk.getProperty("diagnosticsPropertyList").setValue(diagnosticsPropertyList);
		// Create the Security Properties list block
		BlockList securityPropertyList = BlockFactory.getInstance().newBlockList();
		propertiesBlk.getProperty("securityPropertyList").setValue(securityPropertyList);
		// Create the Office Properties list block
		BlockList officePropertyList = BlockFactory.getInstance().newBlockList();
		propertiesBlk.getProperty("officePropertyList").setValue(officePropertyList);
		// Create the Widget Properties list block
		BlockList widgetPropertyList = BlockFactory.getInstance().newBlockList();
		propertiesBlk.getProperty("widgetPropertyList").setValue(widgetPropertyList);
		try {
			// Populate properties
			// get defaults values
			if (StringUtils.isEqualIgnoreCase(templateName,"sys_defaults")) {
		    	Map defaultvalues = null;
				// Failures while loading the defaults are wrapped in a TaskException, kept apart
				// from the TaskConfigurationException used below for block-building failures.
				try {
					defaultvalues = IPAAdminPropertiesMgr.getInstance().getDefaultsValues(appContext);
				} catch (XMLSupportRuntimeException e) {
					throw new TaskException(e);
				} catch (IOException e) {
					throw new TaskException(e);
				} catch (SAXException e) {
					throw new TaskException(e);
				}
				try {
			    	// On this path only the names known to each properties manager are emitted, in
			    	// the manager's list order, with null values for names missing from the
			    	// defaults map.
			    	buildIServerProperties(defaultvalues, iserverDefaultsPropertyList);
			    	buildSecurityProperties(defaultvalues, securityPropertyList);
			    	buildOfficeProperties(defaultvalues, officePropertyList, localeId);
					buildDiagnosticsProperties(defaultvalues, diagnosticsPropertyList);
					buildWidgetProperties(defaultvalues, widgetPropertyList);
				} catch (Exception e) {
					throw new TaskConfigurationException("Unable to retrive block: " + e.getLocalizedMessage());
				}
			}
			else {
				try {
					SmartProperties properties = IPAAdminPropertiesMgr.getInstance().getPropertiesFileHandler(templateName, appContext);
					// IPALogin_Settings fills only the iserver defaults list, and only through
					// buildLoginSettings.
					if (StringUtils.isEqualIgnoreCase(templateName, "IPALogin_Settings")) {
						buildLoginSettings(appContext, IPAAdminPropertiesMgr.getInstance().getNameValuePairsIServerDefaults(properties), iserverDefaultsPropertyList);
					}
					else {
						// Here every key of each section map is emitted, whatever names the
						// managers list.
						buildProperties(IPAAdminPropertiesMgr.getInstance().getNameValuePairsIServerDefaults(properties), iserverDefaultsPropertyList);
				    	//Get security properties		
				    	buildProperties(IPAAdminPropertiesMgr.getInstance().getNameValuePairsSecurity(properties), securityPropertyList);		
			            //Get Office properties		
			            buildProperties(IPAAdminPropertiesMgr.getInstance().getNameValuePairsOffice(properties, localeId), officePropertyList);
			            //Get Diagnostics properties		
			            buildProperties(IPAAdminPropertiesMgr.getInstance().getNameValuePairsDiagnostics(properties, appContext), diagnosticsPropertyList);
				        //Get Widget properties		
				    	buildProperties(IPAAdminPropertiesMgr.getInstance().getNameValuePairsWidget(properties), widgetPropertyList);		
					}
				} catch(WebException e) {
					throw new TaskException(e);
			    }
		        catch (Exception e) {
		        	throw new TaskConfigurationException("Unable to retrive block: " + e.getLocalizedMessage());
		        }
			}
		} finally {
	    	// Because this sits in the finally block, the RETURN record is written even when the
	    	// request fails.
	    	if (Log.logger.isLoggable(Level.FINE))
	    	{
	    		Log.logger.logp(Level.FINE, CLASS_NAME, "processRequest", "RETURN" );
	    	}
		}
	}
	
    /**
     * Builds one IPAProperty block holding a name and a value; the value may be null when a map
     * lacks the name.
     */
    protected Block createBlock(String pname, String pvalue) throws Exception{
	    Block block = BlockFactory.getInstance().newBlock("IPAProperty");
		block.getProperty("name").setValue(pname);
		block.getProperty("value").setValue(pvalue);
	    return block;
	}
    
    /**
     * Protected so that subclasses can call it. Entries follow IPAAdminPropertiesMgr's
     * iserver-defaults name list, and each value is looked up in configMap.
     */
    protected void buildIServerProperties(Map<String, String> configMap, BlockList iserverDefaultsPropertyList) throws Exception{
		List prpSet = IPAAdminPropertiesMgr.getInstance().getIServerDefaultsProperties();
		for (Iterator it = prpSet.iterator(); it.hasNext();) {
			String propName = (String)it.next();
			String propValue = (String) configMap.get(propName);
			Block block = createBlock(propName, propValue);
			iserverDefaultsPropertyList.add(block);
		}
    }

	/**
	 * Emits one block per security property name from IPAAdminPropertiesMgr, in that list's order.
	 */
	private void buildSecurityProperties(Map<String, String> configMap, BlockList securityPropertyList) throws Exception{
		List propSet = IPAAdminPropertiesMgr.getInstance().getSecurityProperties();
		for (Iterator it = propSet.iterator(); it.hasNext();) {
			String propName = (String) it.next();
			String propValue = (String) configMap.get(propName);
			Block block = createBlock(propName, propValue);
			securityPropertyList.add(block);
		}
	}

	/**
	 * officeLocation is "/lang_" + localeId + "/officeinstall.htm" only when appendLocalePath
	 * equals "1" ignoring case; for locale 1033 that gives "/lang_1033/officeinstall.htm". Any
	 * other value, including an absent one, gives an empty string. The three office blocks are
	 * always emitted in this order.
	 */
	private void buildOfficeProperties(Map<String, String> configMap, BlockList officePropertyList, String localeId) throws Exception{
		//add officeLocation Property
		String officeInstallHtml =  "/lang_" + localeId + "/officeinstall.htm";
    	
        String appendLocalePath = (String)configMap.get("appendLocalePath");
        String officeLocation = "";
        if (StringUtils.isEqualIgnoreCase(appendLocalePath,"1")){
            officeLocation = officeInstallHtml;
        }
		officePropertyList.add(createBlock("officeLocation", officeLocation));
		//add showOfficeLink Property
		officePropertyList.add(createBlock("showOfficeLink", (String)configMap.get("showOfficeLink")));
		//add appendLocalePath Property
		officePropertyList.add(createBlock("appendLocalePath", (String)configMap.get("appendLocalePath")));
	}

	/**
	 * The property names here come from IPAAdminDiagnosticsPropertiesMgr rather than from
	 * IPAAdminPropertiesMgr.
	 */
	private void buildDiagnosticsProperties(Map<String, String> configMap, BlockList diagnosticsPropertyList) throws Exception{
		List propSet = IPAAdminDiagnosticsPropertiesMgr.getInstance().getProperties();
		for (Iterator it = propSet.iterator(); it.hasNext();) {
			String propName = (String) it.next();
			String propValue = (String) configMap.get(propName);
			Block block = createBlock(propName, propValue);
			diagnosticsPropertyList.add(block);
		}
	}
	
	/**
	 * The property names here come from IPAAdminWidgetPropertiesMgr. Each name missing from
	 * configMap gets a null value.
	 */
	private void buildWidgetProperties(Map<String, String> configMap, BlockList widgetPropertyList) throws Exception{
		List propSet = IPAAdminWidgetPropertiesMgr.getInstance().getProperties();
		for (Iterator it = propSet.iterator(); it.hasNext();) {
			String propName = (String) it.next();
			String propValue = (String) configMap.get(propName);
			Block block = createBlock(propName, propValue);
			widgetPropertyList.add(block);
		}
	}
	
	/**
	 * Block order follows the map's own key iteration order.
	 */
	private void buildProperties(Map<String, String> configMap, BlockList propertyList) throws Exception{
		for (Iterator it = configMap.keySet().iterator(); it.hasNext();) {
	    	String propName = (String)it.next();
	    	String propValue = (String) configMap.get(propName);
	    	Block block = createBlock(propName, propValue);
			propertyList.add(block);
		}
	}
	
	/**
	 * Empty hook, so the IPALogin_Settings path leaves the list empty unless a subclass overrides
	 * it, as GetIPALoginSettingsTask does.
	 */
	protected void buildLoginSettings(AppContext appContext, Map<String, String> configMap, BlockList propertyList) throws Exception {}
}
