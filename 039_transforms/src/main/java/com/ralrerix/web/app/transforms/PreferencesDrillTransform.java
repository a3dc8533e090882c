package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.tags.InputTag;

/**
 * The transformer for the preferences drill screen.
 * The rendering is done by invoking the renderxxx family of methods.
 */
public class PreferencesDrillTransform extends PreferencesGenericTransform  implements EnumWebPreferences {
	/**
	 * Logger source name; keep it equal to the fully qualified class name.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PreferencesDrillTransform";
	/**
	 * Stored values of the drillOption preference; the drill-anywhere value has no entry of its
	 * own in the combo.
	 */
	public static final String DRILL_OPTION_DRILL_ANYWHERE = "1" ;
	public static final String DRILL_OPTION_DRILL_HYPERLINKS = "2" ;
	public static final String DRILL_OPTION_SIMPLE_DRILL = "3" ;
	public static final String DRILL_OPTION_NO_DRILL = "4" ;
	public static final String DRILL_OPTION_REPORT_DEFINITION = "5" ;

	/**
	 * Stored values of drillRetainParent; they also appear in the combo so the saved value
	 * reselects.
	 */
	public static final String DRILL_OPTION_RETAIN_PARENT_YES = "1" ;
	public static final String DRILL_OPTION_RETAIN_PARENT_NO = "2" ;
	public static final String DRILL_OPTION_RETAIN_PARENT_REPORT_DEFINITION = "3" ;
	
	/**
	 * Stored values of drillRetainThresholds, numbered like the retain-parent set.
	 */
	public static final String DRILL_OPTION_RETAIN_THRESHOLD_YES = "1" ;
	public static final String DRILL_OPTION_RETAIN_THRESHOLD_NO = "2" ;
	public static final String DRILL_OPTION_RETAIN_THRESHOLD_REPORT_DEFINITION = "3" ;
	
	/**
	 * Stored values of advancedDrillingContextMenuDisplay; "1" is also what a blank preference
	 * falls back to.
	 */
	public static final String ADVANCED_DRILLING_RMC_DISPLAY_DEFAULT = "1";
	public static final String ADVANCED_DRILLING_RMC_DISPLAY_SUBMENU = "2";
	
	/**
	 * Checked value of drillDisableHyperlinkDrill; unchecked posts "0" through the hidden field.
	 */
	public static final String DRILL_OPTION_HYPERLINK_DRILL_DISABLED = "1" ;

	/**
	 * The general transform method for entire preferenceDrillScreen.
	 * @param content The output to write into
	 */
	@Override
	@Deprecated
	public void transformBody(MarkupOutput content) {
		// The level check avoids building the argument array when FINE logging is off.
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "transformBody", new Object[]{content}) ;
		}
		// Markup is appended directly, unlike the tag-based document transform; every open tag
		// here is closed at the end of the method.
		content.append("<TABLE CELLSPACING=0 CELLPADDING=0 class=\"preferenceList\">\n") ;
		content.append("<TR>\n") ;
		content.append("<TD>\n") ;
		
		// Drill mode and context-menu settings appear only at the admin level.
		if (isAdminLevel()) {
			renderPreference("drillOption", content);
			content.append("      <BR /><BR />\n") ;
			renderPreference("drillEnableContextMenuDrill", content);
			content.append("      <BR />\n") ;
			renderPreference("advancedDrillingContextMenuDisplay", content);
			content.append("<BR><BR />\n");
			renderPreference("groupContextMenuDrillPathsByType", content);
			content.append("      <BR />\n") ;
			renderPreference("sortSetNamesAndDrillPaths", content);
			content.append("      <BR />\n") ;
			renderPreference("drillDisableHyperlinkDrill", content);
			content.append("      <BR /><BR />\n") ;
		}
		
		// The metric-value section shows for admins, or for others when the project level enables
		// at least one of its two options.
		if (isAdminLevel() || canDisplayDrillMetricValues()) {
			// Section heading is written once; each checkbox below is then gated by its own
			// project setting.
			renderPreferenceBodyText("drillShowMetricValueLink", getDescriptor(2876), content) ;
			content.append("<BR/>");
			// A non-admin sees only the options the project level has turned on.
			if (isAdminLevel() || canDisplayDrillMetricValuesLink()) {				
				renderPreference("drillShowMetricValueLink", content);
				content.append("<BR/>");
			}
			if (isAdminLevel() || canDisplayDrillMetricValuesRMC()) {
				renderPreference("drillShowMetricValueRMC", content);
				content.append("      <BR />\n") ;
			}
			content.append("<BR/>");
		}
		
		// The retain, threshold and new-window options are shown at every level.
		renderPreference("drillRetainParent", content);
		content.append("      <BR /><BR />\n") ;
		//keep thresholds when hierarchy is drilled
		renderPreference("drillRetainThresholds", content) ;
		content.append("      <BR /><BR />\n") ;
		renderPreference("drillOpenInNewWindow",content);
		content.append("      <BR /><BR />\n") ;
	
		content.append("</TD>\n") ;
		content.append("</TR>\n") ;
		content.append("</TABLE>\n") ;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "transformBody") ;
		}
	}
	
	/**
	 * Render individual preferences.
	 * This is just a switch case to invoke a renderxxx method inside.
	 *
	 * @param preferenceName
	 * @param output
	 */
	@Override
	@Deprecated
	public void renderPreference(String preferenceName,
			MarkupOutput output){
			// Unknown names render nothing; a null name throws from equals.
			if(preferenceName.equals("drillOption"))
			{
				renderDrillMode(output) ;
			}
			else if (preferenceName.equals("drillEnableContextMenuDrill")) {
				renderDrillEnableContextMenuDrill(output);
			}
			else if (preferenceName.equals("drillDisableHyperlinkDrill")) {
				renderDrillDisableHyperLinkDrill(output);
			}
			else if(preferenceName.equals("drillShowMetricValueLink"))
			{
					renderDrillShowMetricValueLink(output) ;
			}
			else if(preferenceName.equals("drillShowMetricValueRMC"))
			{
					renderDrillShowMetricValueRMC(output) ;
			}
			else if(preferenceName.equals("drillRetainParent"))
			{
				renderDrillKeepParent(output) ;
			}
			else if(preferenceName.equals("drillRetainThresholds"))
			{
				renderDrillRetainThresholds(output);
			}
			else if(preferenceName.equals("advancedDrillingContextMenuDisplay"))
			{
				renderAdvancedDrillingMenuDisplay(output);
			}
			else if(preferenceName.equals("sortSetNamesAndDrillPaths"))
			{
				renderSortSetNamesAndDrillPaths(output);
			}
			else if(preferenceName.equals("groupContextMenuDrillPathsByType"))
			{
				renderGroupContextMenuDrillPathsByType(output);
			}
			else if(preferenceName.equals("drillOpenInNewWindow"))
			{
				renderDrillOpenInNewWindow(output);
			}
		}
		
		/**
		 * Renders the form elements for if the advanced drilling options appear in the menu
		 * or under a submenu
		 * @param content The output to write into
		 */
		@Deprecated
		public void renderAdvancedDrillingMenuDisplay(MarkupOutput content)
		{
			// A null or empty value falls back to the default so one radio button is always
			// checked.
			String option = getPreference("advancedDrillingContextMenuDisplay");
			
			// If the option is blank then set the default
			if (option == null || option.length() == 0) {
				option = PreferencesDrillTransform.ADVANCED_DRILLING_RMC_DISPLAY_DEFAULT;
			}
			
			content.append("<BR />");
			renderPreferenceBodyText("advancedDrillingContextMenuDisplay", getDescriptor(3383), content);
			content.append("<BR />");
			
			//Option 1: Advanced options are displayed in the main context menu.
			InputTag advDrillOptionRadioButton = HTMLHelper.newInputRadio("advancedDrillingContextMenuDisplay", ADVANCED_DRILLING_RMC_DISPLAY_DEFAULT, ADVANCED_DRILLING_RMC_DISPLAY_DEFAULT.equals(option), newNamespaceEncoder());
			advDrillOptionRadioButton.render(content);
			content.append("&nbsp;");
			// Labels for both radio buttons are keyed as "inboxMode", not as this preference.
			renderPreferenceBodyText("inboxMode", getDescriptor(3384), content);
			
			content.append("<BR />");
			//Option 2: Advanced options are displayed in a submenu of the main context menu.
			advDrillOptionRadioButton = HTMLHelper.newInputRadio("advancedDrillingContextMenuDisplay", ADVANCED_DRILLING_RMC_DISPLAY_SUBMENU, ADVANCED_DRILLING_RMC_DISPLAY_SUBMENU.equals(option), newNamespaceEncoder());
			advDrillOptionRadioButton.render(content);
			content.append("&nbsp;");
			renderPreferenceBodyText("inboxMode", getDescriptor(3385), content);

		}
		
		/**
		 * Renders the form elements for grouping the context menu drill options by drill path type
		 * or by object
		 * @param content The output to write into
		 */
		@Deprecated
		public void renderGroupContextMenuDrillPathsByType(MarkupOutput content)
		{
			String option = getPreference("groupContextMenuDrillPathsByType");
			
			// Checkbox posts "1" when ticked; the hidden "0" of the same name keeps a value when
			// it is unticked.
			InputTag drillCheckBox = HTMLHelper.newInputCheck("groupContextMenuDrillPathsByType", "1", "1".equals(option), newNamespaceEncoder());
			drillCheckBox.render(content);
		
			InputTag hiddenField = HTMLHelper.newInputHidden("groupContextMenuDrillPathsByType", "0", newNamespaceEncoder());
			hiddenField.render(content);
			
			content.append("&nbsp;");
			
			renderPreferenceBodyText("groupContextMenuDrillPathsByType", getDescriptor(3386), content);
			
		}
		
		
		/**
		 * Renders the form elements for sorting set names and drill paths by the name of the set
		 * @param content The output to write into
		 */
		@Deprecated
		public void renderSortSetNamesAndDrillPaths(MarkupOutput content)
		{
			String option = getPreference("sortSetNamesAndDrillPaths");
			
			InputTag drillCheckBox = HTMLHelper.newInputCheck("sortSetNamesAndDrillPaths", "1", "1".equals(option), newNamespaceEncoder());
			drillCheckBox.render(content);
		
			InputTag hiddenField = HTMLHelper.newInputHidden("sortSetNamesAndDrillPaths", "0", newNamespaceEncoder());
			hiddenField.render(content);
			
			content.append("&nbsp;");
			
			renderPreferenceBodyText("sortSetNamesAndDrillPaths", getDescriptor(3387), content);
			
		}
		
		
		/**
		 * Render the Drill option when records are clicked.
		 * @param content The output to write into
		 */
		public void renderDrillMode(MarkupOutput content)
		{
			// The descriptor plus "&nbsp;" separates the caption from the combo on the same line.
			this.renderPreferenceBodyText(content, "drillOption", getDescriptor(148) + "&nbsp;") ;

			// Drill-anywhere ("1") has no entry here; report definition is listed first.
			String[][] drillOptionItems = 
			{
			{DRILL_OPTION_REPORT_DEFINITION, getDescriptor(5168)},
			{DRILL_OPTION_SIMPLE_DRILL, getDescriptor(737)},
			{DRILL_OPTION_DRILL_HYPERLINKS, getDescriptor(736)},
			{DRILL_OPTION_NO_DRILL, getDescriptor(753)}
		};
			String drillOptionSelected = getPreference("drillOption");
			// drill anywhere is shown as the report definition choice
			if (DRILL_OPTION_DRILL_ANYWHERE.equals(drillOptionSelected)) {
				drillOptionSelected = DRILL_OPTION_REPORT_DEFINITION;
			}

			HTMLHelper.generateComboBox(content, 0, "drillOption", drillOptionItems, drillOptionSelected);
		}

		/**
		 * Render the Enable Context Menu Drill checkbox.
		 * @param content The output to write into
		 */
		@Deprecated
		public void renderDrillEnableContextMenuDrill(MarkupOutput content)
		{
			String enableDrill = getPreference("drillEnableContextMenuDrill");
			
			InputTag drillCheckBox = HTMLHelper.newInputCheck("drillEnableContextMenuDrill", "1", "1".equals(enableDrill), newNamespaceEncoder());
			drillCheckBox.render(content);

			InputTag hiddenField = HTMLHelper.newInputHidden("drillEnableContextMenuDrill", "0", newNamespaceEncoder());
			hiddenField.render(content);
			
			content.append("&nbsp;");
			
			renderPreferenceBodyText("drillEnableContextMenuDrill", getDescriptor(3388), content);
			
		}
		
		/**
		 * Render the disable hyperlink drill checkbox.
		 * @param content The output to write into
		 */
		@Deprecated
		public void renderDrillDisableHyperLinkDrill(MarkupOutput content)
		{
			String disableHyperLink = getPreference("drillDisableHyperlinkDrill");
			
			InputTag drillCheckBox = HTMLHelper.newInputCheck("drillDisableHyperlinkDrill", DRILL_OPTION_HYPERLINK_DRILL_DISABLED, DRILL_OPTION_HYPERLINK_DRILL_DISABLED.equals(disableHyperLink), newNamespaceEncoder());
			drillCheckBox.render(content);
		
			InputTag hiddenField = HTMLHelper.newInputHidden("drillDisableHyperlinkDrill", "0", newNamespaceEncoder());
			hiddenField.render(content);
			
			content.append("&nbsp;");
			
			renderPreferenceBodyText("drillDisableHyperlinkDrill", getDescriptor(3315), content);
			
		}
		
		/**
		 * Render the show metric values as links.
		 * @param content The output to write into
		 */
		@Deprecated
		public void renderDrillShowMetricValueLink(MarkupOutput content)
		{
			String metricValueAsLink = getPreference("drillShowMetricValueLink");
			
			InputTag drillCheckBox = HTMLHelper.newInputCheck("drillShowMetricValueLink","1", "1".equals(metricValueAsLink), newNamespaceEncoder());
			drillCheckBox.render(content);

			InputTag hiddenField = HTMLHelper.newInputHidden("drillShowMetricValueLink", "0", newNamespaceEncoder());
			hiddenField.render(content);
			
			content.append("&nbsp;");

			renderPreferenceBodyText("drillShowMetricValueLink", getDescriptor(2877), content);
			
		}

		/**
		 * Check the project level preference for drill metric values.
		 * @return a boolean
		 */
		@Deprecated
		public boolean canDisplayDrillMetricValues()
		{
			// True when either project-level option is on; the transform uses it to decide whether
			// non-admins see the section at all.
			return canDisplayDrillMetricValuesLink() || canDisplayDrillMetricValuesRMC();
		}
				
		/**
		 * Check the project level preference for drill metric values as links.
		 * @return a boolean
		 */
		@Deprecated
		public boolean canDisplayDrillMetricValuesLink()
		{
			// Read at PROJECT level, not the current level; a null value here throws, and "1"
			// matches case-insensitively.
			return getPreference("drillShowMetricValueLink", EnumPreferenceLevels.PROJECT).equalsIgnoreCase("1");
		}
				
		/**
		 * Render the show metric value RMC checkBox.
		 * @param content The output to write into
		 */
		@Deprecated
		public void renderDrillShowMetricValueRMC(MarkupOutput content)
		{
			String metricValueAsRMC = getPreference("drillShowMetricValueRMC");
			
			InputTag drillCheckBox = HTMLHelper.newInputCheck("drillShowMetricValueRMC","1", "1".equals(metricValueAsRMC), newNamespaceEncoder());
			drillCheckBox.render(content);

			InputTag hiddenField = HTMLHelper.newInputHidden("drillShowMetricValueRMC", "0", newNamespaceEncoder());
			hiddenField.render(content);

			content.append("&nbsp;");
			
			renderPreferenceBodyText("drillShowMetricValueRMC", getDescriptor(2878), content);
		}
				
		/**
		 * Check the project level preference for drill metric values as RMC.
		 * @return a boolean
		 */
		@Deprecated
		public boolean canDisplayDrillMetricValuesRMC()
		{
			// Same project-level read as the link check, applied to the RMC preference.
			return getPreference("drillShowMetricValueRMC", EnumPreferenceLevels.PROJECT).equalsIgnoreCase("1");
		}
				
		/**
		 * Render the keep parent attributes when drilling combo box.
		 * @param content The output to write into
		 */
		@Deprecated
		public void renderDrillKeepParent(MarkupOutput content)
		{
			renderPreferenceBodyText("drillRetainParent", getDescriptor(151) + ":&nbsp;", content);
			
			 // Retain-parent and retain-threshold offer the same three labels with their own value
			 // constants.
			 String[][] RetainParentItems = {{DRILL_OPTION_RETAIN_PARENT_YES, getDescriptor(219)},
					 {DRILL_OPTION_RETAIN_PARENT_NO, getDescriptor(218)},
					 {DRILL_OPTION_RETAIN_PARENT_REPORT_DEFINITION, getDescriptor(270)} };
			
			 HTMLHelper.generateComboBox( content, 0, "drillRetainParent", RetainParentItems,getPreference("drillRetainParent"));
		}
		
		/**
		 * Render the keep Thresholds combo box.
		 * @param content The output to write into
		 */
		@Deprecated
		public void renderDrillRetainThresholds(MarkupOutput content)
		{
			renderPreferenceBodyText("drillRetainThresholds", getDescriptor(2700) + ":&nbsp;", content);
			
			 String[][] RetainThresholdItems = {{DRILL_OPTION_RETAIN_THRESHOLD_YES, getDescriptor(219)},
					 {DRILL_OPTION_RETAIN_THRESHOLD_NO, getDescriptor(218)},
					 {DRILL_OPTION_RETAIN_THRESHOLD_REPORT_DEFINITION, getDescriptor(270)} };
			
			 HTMLHelper.generateComboBox( content, 0, "drillRetainThresholds", RetainThresholdItems,getPreference("drillRetainThresholds"));
		}
		
		
		/**
		 * Render the open in new window checkbox
		 * @param content The output to write into
		 */
		@Deprecated
		public void renderDrillOpenInNewWindow(MarkupOutput content)
		{
			// Uses the generic checkbox helper instead of the explicit checkbox-plus-hidden pair
			// used above.
			HTMLHelper.generateCheckBox(content, 0, "drillOpenInNewWindow", getPreference("drillOpenInNewWindow"));
			content.append("&nbsp;");
			
			renderPreferenceBodyText("drillOpenInNewWindow", getDescriptor(3864), content);
		}
		
}
