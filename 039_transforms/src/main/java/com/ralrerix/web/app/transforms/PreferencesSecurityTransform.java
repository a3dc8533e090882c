/*
 * Renders the security page of the preferences editor as HTML table markup. It has a login-mode
 * grid that only admin-level users see, plus logout options for cancelling requests and removing
 * finished jobs. transformBody writes the outer table and delegates to the section renderers,
 * which reach the per-preference bodies through renderPreference, so the name passed there decides
 * which body is drawn. Values come from getPreference at the default or project level and, for
 * login modes, from the submitted request keys, which can replace stored values before rendering.
 * A separate pair of methods renders the allowed-URL list from a server setting together with its
 * client script hooks.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebServerSettings;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.util.List;

/**
 * Extends the generic preferences transform and reuses its rendering helpers
 * (renderPreferenceHeader, renderPreferenceBodyText, getDescriptor, namespace encoders); the
 * result of isAdminLevel gates most of the extra controls.
 */
public class PreferencesSecurityTransform extends PreferencesGenericTransform
    implements EnumWebPreferences
{
    /**
     * Class name passed to the WARNING log call when the URL list cannot be read.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PreferencesSecurityTransform";
    private static final String PREF_PROJECT_DEFAULT_LOGIN_MODES = "projectPrefLoginModes";

    @Override
    public void transformBody(MarkupOutput output)
    {
        // Entry and exit are logged only when FINE is enabled, so the logging calls cost nothing
        // otherwise; the same guard recurs in the other methods.
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.PreferencesSecurityTransform", "transformBody", output);
        }
        output.append("<TABLE class=\"preferenceList\" CELLSPACING=0 CELLPADDING=0>\n");
        // Non-admin users get only the logout section, with no separator row; admins see the login
        // section first and a horizontal rule between the two.
        if (isAdminLevel())
        {
        	renderLoginSection(output);
        	output.append("    <TR><TD COLSPAN=2><HR SIZE=1 /></TD></TR>\n");
        }
        renderLogoutSection(output);
        output.append("</TABLE>\n");
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PreferencesSecurityTransform", "transformBody");
        }
    }
    
    /**
     * Writes one two-column row: the header on the left and, on the right, the login-mode grid,
     * reached through renderPreference, which maps this name to renderLoginModesSection.
     */
    public void renderLoginSection(MarkupOutput output)
    {
    	output.append("  <TR>\n");
        output.append("    <TD VALIGN=TOP>");
        renderPreferenceHeader("authenticationModes", getDescriptor(3450), output);
        output.append("</TD>\n");
        output.append("    <TD>\n");
        renderPreference("enabledloginmode", output);
        output.append("    </TD>\n");
        output.append("  </TR>\n");
    }
    
    /**
     * Two paragraphs share one row: the first renders the cancel-requests controls and the second
     * the remove-finished-jobs controls, both dispatched through renderPreference by name.
     */
    public void renderLogoutSection(MarkupOutput output)
    {
    	output.append("  <TR>\n");
        output.append("    <TD VALIGN=TOP>");
        renderPreferenceHeader("logoutSettings", getDescriptor(3451), output);
        output.append("</TD>\n");
        output.append("    <TD>\n");
        output.append("<p>");
        renderPreference("promptCancelRequests", output);
        output.append("</p>");
        output.append("<p>");
        renderPreference("rj", output);
        // Admins get an extra body note under the second paragraph, keyed to the cancel-requests
        // name.
        if (isAdminLevel() )
        {
        	output.append("<BR />");
        	renderPreferenceBodyNote("promptCancelRequests", getDescriptor(3456), output);
        }
        output.append("</p>");     
        output.append("    </TD>\n");
        output.append("  </TR>\n");
    }

    @Override
    public void renderSaveMessageText(MarkupOutput output)
    {
        // The parent message comes first; non-admins on a bean that requires login get one more
        // descriptor line and a break appended after it.
        super.renderSaveMessageText(output);
        if ((!(this.isAdminLevel())) && (getPreferencesBean().isLoginRequired()))
        {
            output.append(getDescriptor(3455));
            output.append("<BR>\n");
        }
    }

    /**
     * Non-admins see this section only when the project-level prompt preference is exactly "1";
     * null or any other value hides it entirely. Admins always see it.
     */
    public void renderCancelRequestsSection(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.PreferencesSecurityTransform", "renderCancelRequestsSection", output);
        }
        boolean showSection = true;
        if (!(isAdminLevel()))
        {
            String preference = getPreference("promptCancelRequests", EnumPreferenceLevels.PROJECT);
            showSection = ((preference != null) && (preference.equals("1")));
        }
        if (showSection)
        {
            String prefName = "cr";
            String preference = getPreference(prefName);
            // Radio pair: "1" is checked when the stored value equals "1", and "0" is checked
            // otherwise, so a missing value selects the "0" option.
            boolean isOn = ((preference != null) && (preference.equals(String.valueOf(1))));
            renderPreferenceBodyText(prefName, getDescriptor(261), output);
            output.append("<BR />");
            HTMLHelper.newInputRadio(prefName, "1", isOn, newNamespaceEncoder()).render(output);
            renderPreferenceBodyText(prefName, getDescriptor(219), output);
            output.append("&nbsp;");
            HTMLHelper.newInputRadio(prefName, "0", !isOn, newNamespaceEncoder()).render(output);
            renderPreferenceBodyText(prefName, getDescriptor(218), output);
            output.append("<BR />");
            // Admin extra: a checkbox for whether users are prompted, followed by a hidden input
            // of the same name with value "0"; browsers omit unchecked boxes, so the hidden field
            // keeps the name posted when the box is cleared.
            if (isAdminLevel())
            {
                String adminPrefName = "promptCancelRequests";
                String adminPreference = getPreference(adminPrefName);
                HTMLHelper.newInputCheck(adminPrefName, "1", ((adminPreference != null) && (adminPreference.equals("1"))), newNamespaceEncoder()).render(output);
                HTMLHelper.newInputHidden(adminPrefName, "0", newNamespaceEncoder()).render(output);
                renderPreferenceBodyText(adminPrefName, getDescriptor(881), output);
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PreferencesSecurityTransform", "renderCancelRequestsSection");
        }
    }

    /**
     * Same visibility rule as the cancel-requests section, using the project-level remove-requests
     * prompt value.
     */
    public void renderRemoveFinishedJobsSection(MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.PreferencesSecurityTransform", "renderRemoveFinishedJobsSection", output);
        }
        boolean showSection = true;
        boolean isZero = false;
        boolean isSixteen = false;

        if (!(isAdminLevel()))
        {
            String preference = getPreference("promptRemoveRequests", EnumPreferenceLevels.PROJECT);
            showSection = ((preference != null) && (preference.equals("1")));
        }
        if (showSection)
        {
            String prefName = "rj";
            String preference = getPreference(prefName);
            String optionOne = String.valueOf(272);
            // Three radios for the values "272", "0" and "16". Each later test runs only if the
            // earlier ones failed, so at most one radio is checked; for a stored "0", isOne is
            // false, isZero becomes true and isSixteen is never tested. A null or unlisted value
            // leaves all three unchecked.
            boolean isOne = ((preference != null) && (preference.equals(optionOne)));
            renderPreferenceBodyText(prefName, getDescriptor(5833), output);
            output.append("<BR />");
            HTMLHelper.newInputRadio(prefName, optionOne, isOne, newNamespaceEncoder()).render(output);
            renderPreferenceBodyText(prefName, getDescriptor(219), output);
            output.append("&nbsp;");
            if (!(isOne))
                isZero = ((preference != null) && (preference.equals("0")));
            HTMLHelper.newInputRadio(prefName, "0", isZero, newNamespaceEncoder()).render(output);
            renderPreferenceBodyText(prefName, getDescriptor(218), output);
            output.append("&nbsp;");
            String optionSixteen = String.valueOf(16);
            if ((!(isOne)) && (!(isZero)))
                isSixteen = ((preference != null) && (preference.equals(optionSixteen)));
            HTMLHelper.newInputRadio(prefName, optionSixteen, isSixteen, newNamespaceEncoder()).render(output);
            renderPreferenceBodyText(prefName, getDescriptor(222), output);
            output.append("<BR />");
            // Same checkbox plus hidden "0" pair as in the cancel-requests section, here for the
            // remove-requests prompt.
            if (isAdminLevel())
            {
                String adminPrefName = "promptRemoveRequests";
                String adminPreference = getPreference(adminPrefName);
                HTMLHelper.newInputCheck(adminPrefName, "1", ((adminPreference != null) && (adminPreference.equals("1"))), newNamespaceEncoder()).render(output);
                HTMLHelper.newInputHidden(adminPrefName, "0", newNamespaceEncoder()).render(output);
                renderPreferenceBodyText(adminPrefName, getDescriptor(881), output);
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PreferencesSecurityTransform", "renderRemoveFinishedJobsSection");
        }
    }

    /**
     * Produces nothing for non-admins. Starts from the stored regular and web enabled-mode values
     * and lets submitted request values replace them. It then renders a header row and one row per
     * login mode, each with an enable checkbox and a default radio.
     */
    public void renderLoginModesSection(MarkupOutput output)
    {
        if (isAdminLevel())
        {
            String loginModeName = "enabledloginmode";
            String webLoginModeName = "enabledwebloginmode";
            String preference = getPreference(loginModeName);
            String preference1 = getPreference(webLoginModeName);
            boolean hasOverrideKey = false;
            // The event list is cast through a raw List to read it as Integers; if any event
            // equals 25008 the stored values are kept and request values are not merged.
            for (Integer integer : (List<Integer>) (List) getEvents(getAppContext().getRequestKeys()))
            {
                if (integer.intValue() == 25008)
                {
                    hasOverrideKey = true;
                }
            }
            if (!(hasOverrideKey))
            {
                String value = getAppContext().getRequestKeys().getValue(loginModeName);
                // Request values replace the stored one when the first submitted value matches the
                // stored value or when the name was posted more than once, as happens with several
                // checkboxes plus their hidden "0" fields. By operator precedence the null check
                // guards only the equals test.
                if ((value != null) && (value.equals(preference)) || (getAppContext().getRequestKeys().getValueCount(loginModeName) > 1))
                {
                    int combined = 0;
                    // Every posted value is converted with HTTPHelper.fixInt (fallback argument 0)
                    // and OR-ed into a bit mask; posting "1", "16" and "0" gives 1 | 16 | 0 = 17,
                    // kept as "17".
                    for (int k = 0; k < getAppContext().getRequestKeys().getValueCount(loginModeName); ++k)
                        combined |= HTTPHelper.fixInt(getAppContext().getRequestKeys().getValue(loginModeName, k), 0);
                    preference = String.valueOf(combined);
                }
                String value1 = getAppContext().getRequestKeys().getValue(webLoginModeName);
                // Same merge for the web login-mode values.
                if ((value1 != null) && (value1.equals(preference1)) || (getAppContext().getRequestKeys().getValueCount(webLoginModeName) > 1))
                {
                    int combined = 0;
                    for (int k = 0; k < getAppContext().getRequestKeys().getValueCount(webLoginModeName); ++k)
                        combined |= HTTPHelper.fixInt(getAppContext().getRequestKeys().getValue(webLoginModeName, k), 0);
                    preference1 = String.valueOf(combined);
                }
            }
            String defaultLoginModeName = "defaultloginmode";
            String webDefaultLoginModeName = "defaultwebloginmode";
            String defaultLoginMode = getPreference(defaultLoginModeName);
            String webDefaultLoginMode = getPreference(webDefaultLoginModeName);
            int loginMode = HTTPHelper.fixInt(preference, 0);
            int webLoginMode = HTTPHelper.fixInt(preference1, 0);
            int defaultMode = HTTPHelper.fixInt(defaultLoginMode, 0);
            int webDefaultMode = HTTPHelper.fixInt(webDefaultLoginMode, 0);
            // Boolean.parseBoolean yields true only for "true" ignoring case, so a null or any
            // other value leaves project settings in force and skips the notice.
            boolean useDefaultSettings = Boolean.parseBoolean(getPreference("overrideProjectLoginModes"));
            if (useDefaultSettings)
            {
                String sysLoginMode = getPreference(loginModeName, EnumPreferenceLevels.SYSTEM);
                String sysWebLoginMode = getPreference(webLoginModeName, EnumPreferenceLevels.SYSTEM);
                String sysDefaultLoginMode = getPreference(defaultLoginModeName, EnumPreferenceLevels.SYSTEM);
                String sysWebDefaultLoginMode = getPreference(webDefaultLoginModeName, EnumPreferenceLevels.SYSTEM);
                // The notice is shown when any of the four effective values differs from its
                // system-level counterpart, telling the admin that the project values on screen
                // are not the ones applied.
                if ((StringUtils.isNotEqual(sysLoginMode, preference)) || (StringUtils.isNotEqual(sysDefaultLoginMode, defaultLoginMode)) || (StringUtils.isNotEqual(sysWebLoginMode, preference1)) || (StringUtils.isNotEqual(sysWebDefaultLoginMode, webDefaultLoginMode)))
                {
                    output.append("<SPAN CLASS=\"mstrStandardHighlighted\">[Project specific login modes are currently ignored - they are overridden by default property settings on the administrator page]</SPAN>");
                }
            }
            // The table class matches the second argument of the client onclick handler written by
            // generateLoginModeOption.
            TableTag table = getTagsFactory().newTableTag();
            table.setAttribute("class", "projectPrefLoginModes");
            // Header row with three cells, lining up with the label, checkbox and radio cells that
            // each option row adds.
            RowTag row = table.addRow();
            CellTag checkCell = row.addCell();
            renderPreferenceBodyText(defaultLoginModeName, getDescriptor(255), checkCell.getContent());
            checkCell = row.addCell();
            renderPreferenceBodyText(loginModeName, getDescriptor(260), checkCell.getContent());
            checkCell = row.addCell();
            renderPreferenceBodyText(defaultLoginModeName, getDescriptor(959), checkCell.getContent());
            // If the mask contains the 4194304 bit, it is reduced to that bit alone, so every
            // other mode checkbox renders unchecked; for example, 4194305 becomes 4194304. The
            // next test then cannot fire, since 4194304 has no 1048576 bit; it reduces only masks
            // that hold 1048576 without 4194304.
            if ((loginMode & 4194304) == 4194304)
            {
                loginMode = 4194304;
            }
            if ((loginMode & 1048576) == 1048576)
            {
                loginMode = 1048576;
            } 
            // Regular modes pass webFlag 0 and their own flag, so their radio value is "0~flag",
            // for example "0~16".
            generateLoginModeOption(0, 1, loginModeName, defaultLoginModeName, webLoginMode, loginMode, webDefaultMode, defaultMode, table, getDescriptor(274));
            generateLoginModeOption(0, 16, loginModeName, defaultLoginModeName, webLoginMode, loginMode, webDefaultMode, defaultMode, table, getDescriptor(1947));
            generateLoginModeOption(0, 32, loginModeName, defaultLoginModeName, webLoginMode, loginMode, webDefaultMode, defaultMode, table, getDescriptor(1948));
            generateLoginModeOption(0, 8, loginModeName, defaultLoginModeName, webLoginMode, loginMode, webDefaultMode, defaultMode, table, getDescriptor(278));
            generateLoginModeOption(0, 2, loginModeName, defaultLoginModeName, webLoginMode, loginMode, webDefaultMode, defaultMode, table, getDescriptor(298));
            generateLoginModeOption(0, 64, loginModeName, defaultLoginModeName, webLoginMode, loginMode, webDefaultMode, defaultMode, table, getDescriptor(4611));
            generateLoginModeOption(0, 128, loginModeName, defaultLoginModeName, webLoginMode, loginMode, webDefaultMode, defaultMode, table, getDescriptor(5595));
            
            // System defaults are read only to decide whether the last, web-flag option is
            // offered.
            Preferences prefs = null;
            try
            {
            	prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
            }
            catch (PreferencesException e)
            {
            	// Ignored - the Facebook option is then not offered.
            }
            
            // These two flags are added after the defaults lookup but do not depend on its result.
            generateLoginModeOption(0, 4194304, loginModeName, defaultLoginModeName, webLoginMode, loginMode, webDefaultMode, defaultMode, table, getDescriptor(19374));
            
            generateLoginModeOption(0, 1048576, loginModeName, defaultLoginModeName, webLoginMode, loginMode, webDefaultMode, defaultMode, table, getDescriptor(19562));
            String fbEnabled = prefs != null ? prefs.getValue("enableFacebookLogin") : null;
            // The extra option is listed only when the system default value equals "1" ignoring
            // case. It is the only call using the web mode name, so its checkbox reads
            // webLoginMode and its radio value is "1~0".
            if (fbEnabled != null && fbEnabled.equalsIgnoreCase("1"))
            	generateLoginModeOption(1, 0, webLoginModeName, defaultLoginModeName, webLoginMode, loginMode, webDefaultMode, defaultMode, table, "Facebook Authentication");
            table.render(output);
        }
    }

    /**
     * Appends one row whose visibility comes from the caller. The row has an indented label cell
     * and a drop-down offering values "1" and "2", preselecting the option that matches value.
     */
    protected void renderSpringAdminAuthMethod(TableTag table, String value, String visibility)
    {
        RowTag row = table.addRow();
        row.setId("springAdminAuthMethod");
        row.setStyle("visibility:" + visibility);
        CellTag rowCell = row.addCell();
        renderPreferenceBodyText((String)null, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + getDescriptor(19563), rowCell.getContent());
        rowCell = row.addCell();
        HashList options = new HashList();
        options.add(String.valueOf(1), getDescriptor(19567));
        options.add(String.valueOf(2), getDescriptor(19568));
        SelectTag ddl = getTagsFactory().newDropDownBoxTag();
        ddl.setId("springAdminAuthMethod");
        ddl.addOptions(options, value);
        ddl.render(rowCell.getContent());
    }

    /**
     * Checkbox state and radio selection come from the web arguments only when prefName is the web
     * enabled-mode name. Otherwise the flag is tested against the regular mask, and the radio is
     * checked only when the default equals the flag exactly, so a default of 17 checks no radio.
     */
    private void generateLoginModeOption(int webFlag, int flag, String prefName, String defaultPrefName, int webPrefValue, int prefValue, int webDefaultPrefValue, int defaultPrefValue, TableTag table, String label)
    {
        // Adds a row with the mode's enable checkbox and its default radio button.
        boolean isWeb = StringUtils.isEqual(prefName, "enabledwebloginmode");
        RowTag row = table.addRow();
        renderPreferenceBodyText((String)null, label, row.addCell().getContent());
        CellTag checkCell = row.addCell();
        // Regular option: checked when (prefValue & flag) != 0, so mask 17 checks flags 1 and 16.
        // Web option: webFlag is tested against webPrefValue instead.
        InputTag inputTag = HTMLHelper.newInputCheck(prefName, isWeb ? String.valueOf(webFlag) : String.valueOf(flag), isWeb ? (webPrefValue & webFlag) != 0 : (prefValue & flag) != 0, newNamespaceEncoder());
        inputTag.setAttribute("onclick", "return ralrerix.syncLoginModes(" + flag + ", 'projectPrefLoginModes');");
        inputTag.render(checkCell.getContent());
        // A hidden "0" of the same name keeps the name posted when all boxes are cleared, and it
        // is why the merge in renderLoginModesSection sees more than one value.
        HTMLHelper.newInputHidden(prefName, "0", newNamespaceEncoder()).render(checkCell.getContent());
        checkCell = row.addCell();
        boolean checked = isWeb ? webFlag == webDefaultPrefValue : flag == defaultPrefValue;
        // All rows share one radio group name; each radio's value joins both flags with "~".
        HTMLHelper.newInputRadio(defaultPrefName, String.valueOf(webFlag)+"~"+String.valueOf(flag), checked, newNamespaceEncoder()).render(checkCell.getContent());
        
    }
        

    /**
     * Dispatches three names to their section renderers using independent ifs; any other name
     * renders nothing, since the parent method is not called.
     */
    @Override
	@Deprecated
    public void renderPreference(String name, MarkupOutput output)
    {
        if (name.equals("promptCancelRequests"))
        {
            renderCancelRequestsSection(output);
        }
        if (name.equals("rj"))
        {
            renderRemoveFinishedJobsSection(output);
        }
        if (name.equals("enabledloginmode"))
        {
            renderLoginModesSection(output);
        }
    }
    
    /**
     * Writes the title block for the allowed-URL list: a label div, a comment div stating that the
     * setting covers all projects, and a help link opening in a new window. Each descriptor lookup
     * passes an English fallback text.
     */
    public void renderAllowedURLListTitle(MarkupOutput output)
    {
        String methodName = "renderAllowedURLListTitle";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.PreferencesSecurityTransform", methodName, output);
        }
        
        Tag tagInputDiv = getTagsFactory().newDivTag();
        tagInputDiv.setCssClass("prefs-input");
        tagInputDiv.addTextChild(getDescriptor(17563, "Allow URLs for Export"));
        tagInputDiv.render(output);
        
        Tag tagCommentDiv = getTagsFactory().newDivTag();
        tagCommentDiv.setCssClass("prefs-comment");
        tagCommentDiv.addTextChild(getDescriptor(17571, "This setting is applicable to all projects."));
        tagCommentDiv.render(output);

        String strHelpLink = HelpHelper.getHelpLink("admin", getAppContext(), "Security_project_defaults.htm");
        AnchorTag tagLearnMore = getTagsFactory().newAnchorTag();
        tagLearnMore.setCssClass("prefs-link");
        tagLearnMore.setAttribute("href", strHelpLink);
        tagLearnMore.setAttribute("target", "_blank");
        tagLearnMore.addTextChild(getDescriptor(17562, "Learn more."));
        tagLearnMore.render(output);
        
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PreferencesSecurityTransform", methodName);
        }
    }
    
    /**
     * Renders an input with an Add button, a message div, and a table of stored URLs. The input,
     * button and row spans call the client script object named in strPrefix.
     */
    public void renderAllowedURLListSection(MarkupOutput output)
    {
        String methodName = "renderAllowedURLListSection";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.PreferencesSecurityTransform", methodName, output);
        }
        
        String strPrefix = "return mstrWhiteListURL.";
        InputTag inputBoxURL = getTagsFactory().newInputTextTag();
        inputBoxURL.setId("prefs-addNewURL");
        inputBoxURL.setCssClass("prefs-addNewURL");
        inputBoxURL.setAttribute("name", "prefs-addNewURL");
        inputBoxURL.setAttribute("placeholder",getDescriptor(17572, "Please enter a URL or URL path."));
        inputBoxURL.setAttribute("autocomplete", "off");
        inputBoxURL.setAttribute("onkeydown",  strPrefix + "addURLByEnterKey(event);");
        inputBoxURL.render(output);
        
        ImageTag tagInfoImg = getTagsFactory().newImageTag();
        tagInfoImg.setCssClass("prefs-urlInfo");
        tagInfoImg.setAttribute("title", getDescriptor(17561, "Use a relative path or the following protocols: https://, http://, or file:///."));
        tagInfoImg.setSrc("images/info.gif");
        tagInfoImg.render(output);
        
        // Add Button
        InputTag tagAddButton = getTagsFactory().newInputButtonTag();
        tagAddButton.setAttribute("class", "mstrButton prefs-addNewURL-btn");
        tagAddButton.setAttribute("onclick", strPrefix + "addURL();");
        tagAddButton.setValue(getDescriptor(4447, "Add"));
        tagAddButton.render(output);
        
        // validation message
        Tag tagUrlMsg = getTagsFactory().newDivTag();
        tagUrlMsg.setId("prefs-url-msg");
        tagUrlMsg.setCssClass("prefs-url-msg");
        tagUrlMsg.render(output);
        
        // the URL table
        TableTag tableURL = getTagsFactory().newTableTag();
        tableURL.setAttribute("border", "0");
        tableURL.setAttribute("cellpadding", "0");
        tableURL.setAttribute("cellspacing", "0");
        tableURL.setCssClass("mstrListView urlList");
        Tag tagThead = tableURL.addChild("thead");
        CellTag cellHeader = ((RowTag) tagThead.addChild(TagsFactory.getInstance().newRowTag())).addCell();
        cellHeader.setCssClass("listTableView-header urlList");
        Tag tagTit = cellHeader.addChild("span");
        tagTit.setId("urlListTitle");
        tagTit.setCssClass("listTableView-header-title");
        
        Tag tagTbody = tableURL.addChild("tbody");
        tagTbody.setAttribute("id", "urlListContainer");
        try
        {
        	// Reads the active session's server settings. Any WebObjectsException from this chain
        	// onward is logged at WARNING, and the title count, script, hidden field and table are
        	// then not rendered, although the input, icon, button and message div above were
        	// already written.
        	WebServerSettings serverSettings = getAppContext().getAppSessionManager().getActiveSession().getFactory().getObjectSource().getActiveServerDef().getServerSettings();
        	String valExist = "";
        	int nCount = 0;
        	if(serverSettings.contains(165))
        	{
        		valExist = serverSettings.get(165).getValue();
	        	if (StringUtils.isNotEmpty(valExist))
	        	{
	        		// Entries are ";"-separated, so "a;b" yields two rows and a title count of 2.
	        		// String.split drops trailing empty entries, so "a;b;" also gives 2, while a
	        		// leading ";" keeps an empty first entry.
	        		String [] arrURLs = valExist.split(";");
	        		nCount = arrURLs.length;
	        		for (int i = 0; i < nCount; i++)
	                {
	                	CellTag cellContent = ((RowTag) tagTbody.addChild(getTagsFactory().newRowTag())).addCell();
	                	cellContent.setCssClass("listTableView-content");
	                	Tag tagUrl = cellContent.addChild("span");
	                    tagUrl.setCssClass("listTableView-url");
	                    tagUrl.setAttribute("onclick", strPrefix + "clickToEditURL(this);");
	                    tagUrl.setAttribute("title", arrURLs[i]);
	                    tagUrl.addTextChild(arrURLs[i], true);
	                    
	                    Tag tagDel = cellContent.addChild("span");
	                    tagDel.setCssClass("listTableView-delete");
	                    tagDel.setAttribute("onclick", strPrefix + "removeURL(this);");
	                    
	                    Tag tgaEdit = cellContent.addChild("span");
	                    tgaEdit.setCssClass("listTableView-edit");
	                    tgaEdit.setAttribute("onclick", strPrefix + "clickToEditURL(this);");
	                }
	        	}
        	}
        	// nCount stays 0 when the setting is absent or empty, so the title shows 0; the "##"
        	// placeholder in the descriptor text is replaced with the count.
        	tagTit.addTextChild(getDescriptor(17565, "All URLs (##)").replace("##", String.valueOf(nCount)));
            HTMLHelper.generateDynamicScript(output, getAppContext(), "whiteListURL.js", "whiteListURL");
        	
            // The hidden field carries the unsplit setting string, empty when the setting is
            // absent, under the name allowedURLList.
            tableURL.addChild(HTMLHelper.newInputHidden("allowedURLList", valExist, newNamespaceEncoder()));
        	tableURL.render(output);
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, e.getMessage(), e);
		}

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.PreferencesSecurityTransform", methodName);
        }
    }
}
