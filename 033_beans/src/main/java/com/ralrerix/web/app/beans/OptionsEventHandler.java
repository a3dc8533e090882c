package com.ralrerix.web.app.beans;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.PreferenceLevel;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <P>
 * This is the event handler that exclusively handles events for the
 * OptionsBean.
 * </P>
 */
class OptionsEventHandler extends PreferencesEventHandler {

	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.OptionsEventHandler";

	/**
	 * <P>
	 * The <CODE>OptionsBean</CODE> that this corresponds to.
	 * </P>
	 */
	private OptionsBean _optionsBean;

	/**
	 * <p>
	 * Constructs a new instance of <CODE>OptionsEventHandler</CODE>.
	 * </p>
	 */
	OptionsEventHandler() {
		// Matches the bean type returned by OptionsBeanImpl.getType.
		setHandlerType(42);
	}

	/**
	 * <p>
	 * Sets the WebComponent for this handler.
	 * </p>
	 * @param component <CODE>WebComponent</CODE>
	 */
	public void setWebComponent(WebComponent component) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.entering(CLASS_NAME, "setWebComponent", new Object[] { component });
		}

		super.setWebComponent(component);

		// The cast fails with ClassCastException unless the component is an OptionsBean; the
		// parent is given the component first.
		_optionsBean = (OptionsBean)component;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setWebComponent");
		}

	}

	/**
	 * <P>
	 * Processes the request corresponding to the given <CODE>RequestKeys</CODE>.
	 * </P>
	 * 
	 * @param reqKeys <CODE>RequestKeys</CODE>
	 * @return whether the request was successfully processed
	 * @throws WebException
	 */
	public boolean processRequest(RequestKeys reqKeys) throws WebException {
		// Control reaches here if any key matches the bit
		// corresponding to this handler

		boolean success = false;

		WebEvent theEvent = getWebEvent(reqKeys);

		if (theEvent == null) {
			// no event identified: possible mismatch between client commands
			// and running service
			return success;
		}

		// Event IDs not listed here go to the parent handler unchanged.
		switch (theEvent.getID()) {
		case 25004:
			success = this.processShowAdvancedOptions(reqKeys);
			break;
		case 25005:
			success = this.processPopulateHeaderFooter(reqKeys);
			break;
		case 25007:
			success = processShowProjectHeaderFooterEditor(reqKeys);
			break;
		case 25012:
			// The group is switched before saving, so the temporary preferences are saved while
			// that header/footer group is current.
			_optionsBean.setCurrentGroup("pdfReportHeaderFooter");
			saveTempPreferences(reqKeys, theEvent);
			success = true;
			break;
		case 25013:
			_optionsBean.setCurrentGroup("exportAdminHeaderFooter");
			saveTempPreferences(reqKeys, theEvent);
			success = true;
			break;
		case 25014:
			success = this.processApply(reqKeys, theEvent);
			break;
		case 25015:
			success = this.processCancel(reqKeys);
			break;
		case 25016:
			success = processApplyExportAdminHeaderFooter(reqKeys, theEvent);
			break;
		default:
			// it it's not recognizable, then defer to the super
			success = super.processRequest(reqKeys);
			break;
		}

		return success;
	}
	
	protected boolean processShowProjectHeaderFooterEditor(RequestKeys reqKeys) {
		processSelectPreferencesGroup(reqKeys);
		_optionsBean.setIsProjectHeaderFooter(true);
		return true;
	}

	/**
	 * <P>
	 * Process the show advanced options request.
	 * </P>
	 * 
	 * @param reqKeys
	 * @return
	 */
	protected boolean processShowAdvancedOptions(RequestKeys reqKeys) {
		int state = 0;
		// Only the case-insensitive string "true" enables advanced options; a missing argument
		// disables them.
		String showAdvanced = reqKeys.getValue(getWebEvent(25004).getArgumentName(25006));
		_optionsBean.setShowAdvancedOptions(showAdvanced != null && showAdvanced.equalsIgnoreCase("true"));

		// copy the request values that are known preferences to the temporal values
		initTemporalValues(reqKeys);

		return true;
	}

	/**
	 * Copies from reqKeys to tempPreferences hash
	 * 
	 * @param reqKeys
	 */
	private void initTemporalValues(RequestKeys reqKeys) {
		Preferences preferences = _optionsBean.getAppContext().getPreferences();

		String rName;
		for (int i = 0; i < reqKeys.getNameCount(); i++) {
			rName = reqKeys.getName(i);
			// search in preferences for this request key
			if (preferences.containsPreference(rName)) {
				// Only request names that are known preferences are copied; all other request keys
				// are ignored.
				_optionsBean.getTemporalValues().put(rName,
						reqKeys.getValue(rName));
			}
		}

	}

	/**
	 * <p>
	 * Add the information from the header/footer dialog to the existing
	 * information based on the type of property (export, print)
	 * 
	 * </p>
	 * 
	 * @param reqKeys
	 * @return
	 * @throws WebAppException 
	 */
	protected boolean processPopulateHeaderFooter(RequestKeys reqKeys) throws WebAppException {
		WebEvent webEvent = getWebEvent(25005);

		HashMap<String, String> props = getHeaderFooterProps(reqKeys);
		_optionsBean.setHeaderFooterChanged(true);

		// get the text to add to the current header/footer
		String sectionText = reqKeys.getValue(webEvent
				.getArgumentName(25041));

		// sectionName must not be null, since mapSectionToProperty calls replace on it.
		String sectionName = reqKeys.getValue(webEvent
				.getArgumentName(25017));

		_optionsBean.setHeaderFooterSectionName(sectionName);

		// first add the new properties - we must treat each property
		// individually
		addHeaderFooterPropsToBean(props);

		// build the macro to append
		String macro = _optionsBean.getHeaderFooterMacroPrefix() + sectionText +
		_optionsBean.getHeaderFooterMacroSuffix();

		// the current properties have just changed - get them and make
		// required changes

		// update the current value
		String prop = mapSectionToProperty(sectionName);
		String currentValue = _optionsBean.getHeaderFooterPropValue(prop);
		if (currentValue == null) {
			currentValue = "";
		}

		_optionsBean.setHeaderFooterPropValue(prop, currentValue + macro);

		return true;
	}

	/**
	 * Process cancel request.
	 * 
	 * @param reqKeys
	 * @return
	 * @throws WebAppException 
	 */
	protected boolean processCancel(RequestKeys reqKeys) throws WebAppException {
		_optionsBean.setCurrentGroup(_optionsBean.getPrevGroupName());

		// make sure that we reset any temporary changes to the props
		// if we are not in
		// edit mode
		if (!_optionsBean.getShowOptions()) {
			// Outside edit mode the pending header/footer state is discarded; in edit mode it is
			// kept for the later save.
			clearHeaderFooter();
		}

		return true;
	}

	/**
	 * <P>
	 * Apply the header/footer changes - For export/pdf/print if edit mode then
	 * set the properties otherwise save the header footer
	 * 
	 * @param reqKeys
	 * @param webEvent
	 * @return
	 * @throws WebAppException 
	 */
	protected boolean processApply(RequestKeys reqKeys, WebEvent webEvent) throws WebAppException {
		HashMap<String, String> props = getHeaderFooterProps(reqKeys);

		// reset the current group (for edit mode)
		_optionsBean.setCurrentGroup(_optionsBean.getPrevGroupName());

		if (_optionsBean.getShowOptions()) {

			_optionsBean.setHeaderFooterChanged(true);

			// Do nothing the save will handle it we just need to fix our local store of these guys
			addHeaderFooterPropsToBean(props);
		} else {
			if (_optionsBean.getIsProjectHeaderFooter()) {
				HashList list = new HashList(); 
				// store these as project property values
				String prefix =  "Admin";
				list.add(prefix+"HeaderLeft",(String)props.get("PDFHeaderLeftSection"));
				list.add(prefix+"HeaderCenter",(String)props.get("PDFHeaderCenterSection"));
				list.add(prefix+"HeaderRight",(String)props.get("PDFHeaderRightSection"));
				list.add(prefix+"FooterLeft",(String)props.get("PDFFooterLeftSection"));
				list.add(prefix+"FooterCenter",(String)props.get("PDFFooterCenterSection"));
				list.add(prefix+"FooterRight",(String)props.get("PDFFooterRightSection"));
				OptionsHelper.saveProjectPropertyValues(_optionsBean.getAppContext(), list,"ExportPDFSettings");
			} else {
				PreferenceLevel prefLevel = getPrefLevel(reqKeys, webEvent);
				saveHeaderFooterPreferences(props, prefLevel);
			}

			// After a non-edit save, the pending header/footer state is always cleared.
			clearHeaderFooter();
		}

		return true;
	}

	protected boolean processApplyExportAdminHeaderFooter(RequestKeys reqKeys,
			WebEvent webEvent) {

		_optionsBean.setCurrentGroup(_optionsBean.getPrevGroupName());

		return saveExportHeaderFooter(reqKeys, webEvent);
	}

	/**
	 * <p>
	 * Returns the preferences level corresponding to this request and event.
	 * </p>
	 * @return <CODE>PreferenceLevel</CODE>
	 * @throws WebAppException 
	 */
	protected PreferenceLevel getPrefLevel(RequestKeys reqKeys, WebEvent webEvent) throws WebAppException {
		PreferenceLevel prefLevel = super.getPrefLevel(reqKeys, webEvent);
		
		// With the all-projects flag set, project-scoped levels are widened: PROJECT becomes
		// SERVER and USER_PROJECT becomes USER. Other levels are kept.
		if (isAllProjects(reqKeys, webEvent)) {
			if (prefLevel == EnumPreferenceLevels.PROJECT) {
				prefLevel = EnumPreferenceLevels.SERVER;
			} else if (prefLevel == EnumPreferenceLevels.USER_PROJECT) {
				prefLevel = EnumPreferenceLevels.USER;
			}
		}
		
		return prefLevel;
	}
	
	/**
	 * <p>
	 * Returns whether the request was in the target all projects.
	 * </p>
	 *
	 * @param reqKeys
	 * @param webEvent
	 * @return <CODE>boolean</CODE>
	 */
	private static boolean isAllProjects(RequestKeys reqKeys, WebEvent webEvent) {
		// Only the exact value "1" counts as all projects; a missing argument is false.
		return "1".equals(reqKeys.getValue(webEvent
				.getArgumentName(25004)));
	}

	/**
	 * <p>
	 * Saves the given property values to the given preferences level.
	 * </p>
	 * @param props
	 * @param prefLevel
	 */
	private void saveHeaderFooterPreferences(HashMap<String, String> props,
			PreferenceLevel prefLevel) {
		// set all the properties in the preferences manager
		Preferences prefs = _optionsBean.getAppContext().getPreferences();

		Iterator<Map.Entry<String,String>> propItr = null;
		Map.Entry<String,String> property = null;

		String propName = "";
		String propValue = "";

		propItr = props.entrySet().iterator();

		// for each property set the value in the relative level
		// for this session
		while (propItr.hasNext()) {
			property = propItr.next();
			propName = property.getKey();
			propValue = property.getValue();
			// A failure on one property is logged and the loop continues, so the other properties
			// are still set and saved.
			try {
				prefs.setValue(propName, prefLevel,
						propValue);
			} catch (PreferencesException e) {
				Log.logger.logp(
						Level.WARNING, 
						CLASS_NAME, 
						"saveHeaderFooterPreferences", 
						"Error saving preference: '" + propName + "'",
						e);
			}
		}

		// finally save to the preferences manager
		try {
			// Values set above are persisted only by this call; a failure here is logged, not
			// thrown.
			prefs.save();
		} catch (PreferencesException e) {
			Log.logger.logp(
					Level.WARNING,
					CLASS_NAME,
					"saveHeaderFooterPreferences", 
					"Error saving preferences", 
					e);
		}
	}

	/**
	 * <P>
	 * Given the section editor, map it to the property
	 * </P>
	 * 
	 * @param section
	 * @return
	 */
	private String mapSectionToProperty(String section) {
		// Every occurrence of "_section" is removed, not just a suffix.
		String prop = section.replace("_section", "");
		return prop;
	}

	/**
	 * <P>
	 * This will get the header/footer properties in the request and format them
	 * correctly to be saved into our properties
	 * 
	 * </P>
	 * 
	 * @param reqKeys
	 * @return
	 */
	private HashMap<String, String> getHeaderFooterProps(RequestKeys reqKeys) {
		HashMap<String, String> props = new HashMap<String, String>();
		addProperty(props, reqKeys, "PDFHeaderLeftSection");
		addProperty(props, reqKeys, "PDFHeaderCenterSection");
		addProperty(props, reqKeys, "PDFHeaderRightSection");
		addProperty(props, reqKeys, "PDFFooterLeftSection");
		addProperty(props, reqKeys, "PDFFooterCenterSection");
		addProperty(props, reqKeys, "PDFFooterRightSection");
		addProperty(props, reqKeys, "printHeaderLeftSection");
		addProperty(props, reqKeys, "printHeaderCenterSection");
		addProperty(props, reqKeys, "printHeaderRightSection");
		addProperty(props, reqKeys, "printFooterLeftSection");
		addProperty(props, reqKeys, "printFooterCenterSection");
		addProperty(props, reqKeys, "printFooterRightSection");
		addProperty(props, reqKeys, "excelReportHeader");
		addProperty(props, reqKeys, "excelReportHeaderLocation");
		addProperty(props, reqKeys, "excelReportFooter");
		addProperty(props, reqKeys, "PDFReportHeader");
		addProperty(props, reqKeys, "AdminHeader");
		addProperty(props, reqKeys, "AdminFooter");
		
		return props;
	}

	/**
	 * <P>
	 * Add a named property if found.
	 * 
	 * </P>
	 * 
	 * @param props
	 * @param reqKeys
	 * @param propName
	 */
	private void addProperty(HashMap<String, String> props, RequestKeys reqKeys,
			String propName) {

		String propValue = reqKeys.getValue(propName);
		// Absent request keys are skipped, so the map holds only submitted fields and existing
		// bean values for other keys are left untouched when merged.
		if (propValue != null) {
			props.put(propName, propValue);
		}
	}

	/**
	 * <P>
	 * This will add the new header/footer properties to the bean
	 * </P>
	 * 
	 * @param props
	 *            to add
	 */
	private void addHeaderFooterPropsToBean(HashMap<String, String> props) {
		Iterator<Map.Entry<String,String>> propItr = null;
		Map.Entry<String,String> property = null;

		String propName = "";
		String propValue = "";

		propItr = props.entrySet().iterator();

		// copy each property into the bean
		while (propItr.hasNext()) {
			property = (Map.Entry<String,String>)propItr.next();
			propName = property.getKey();
			propValue = property.getValue();
			_optionsBean.setHeaderFooterPropValue(propName, propValue);
		}
	}

	/**
	 * <P>
	 * This will clear out the header footer properties - both the bean and the
	 * hash
	 * 
	 */
	private void clearHeaderFooter() {
		_optionsBean.setHeaderFooterChanged(false);
		_optionsBean.setIsProjectHeaderFooter(false);
		// This empties the bean's own map, since getHeaderFooterProps returns it directly.
		_optionsBean.getHeaderFooterProps().clear();
	}

	protected boolean saveExportHeaderFooter(RequestKeys reqKeys,
			WebEvent webEvent) {
		// get the export header and footer values
		String header = (String)reqKeys.getValue("AdminHeader");
		String footer = (String)reqKeys.getValue("AdminFooter");

		// Both values must be present; if either is missing nothing is saved and false is
		// returned.
		if (header != null && footer != null) {
			HashList list = new HashList();
			
			list.put("AdminHeader", header);
			list.put("AdminFooter", footer);
			OptionsHelper.savePropertyValues(_optionsBean.getAppContext(), list,"ExportProperties", isAllProjects(reqKeys, webEvent));
			return true;
		}
		else{
			return false;
		}
	}

	public Class getSupportedWebComponentType() {

		return OptionsBean.class;

	}

}
