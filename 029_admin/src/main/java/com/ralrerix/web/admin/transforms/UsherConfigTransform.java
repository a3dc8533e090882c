/*
 * Renders an admin page for editing connection, two-factor, user-registration and import settings,
 * with a login dialog and save/cancel buttons. transformBody draws each section in turn from the
 * AdminBean's integer-keyed server settings. Each field first takes any value in the current
 * request, read by argument names from the save event, and falls back to the stored setting.
 * setBoneProperties passes a subset of the stored settings to the client-side object keyed by
 * getID(). Every onchange and onclick handler in the markup calls into that object. The
 * autocomplete field, set in initializeTransform, must be resolved before any text input is
 * rendered.
 */
package com.ralrerix.web.admin.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.admin.beans.AdminBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.util.Map;

public class UsherConfigTransform extends AbstractServerPropertiesTransform{
    /**
     * Value copied into each text input's autocomplete attribute. It stays "off" unless
     * initializeTransform finds the admin preference enabled, so rendering before initialization
     * always yields "off".
     */
    private String autocomplete = "off";
    /**
     * Fully qualified name passed to the logger's entering/exiting calls so trace records match
     * this class.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.admin.transforms.UsherConfigTransform";

    
    /**
     * Initialization
     * 
     * @param bean the transformable bean
     */
    @Override
    public void initializeTransform(Transformable bean) {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "initializeTransform", bean);
        }
        // The base class is initialized before the page script is added and the autocomplete
        // preference is read.
        super.initializeTransform(bean);
        // Registers the script file named after getScriptClass(), plus ".js", under the name with
        // "Script" appended.
        this.addDynamicScriptFile(getScriptClass() + ".js", getScriptClass() + "Script");
        if (isAutoCompleteEnabled()) {
            this.autocomplete="on";
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "initializeTransform");
        }
	}
    
    @Override
    public void transformForRequestSuccessful(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", output);
        }
        // Base output comes first. Bone registration is appended only in DHTML mode, so without
        // DHTML no client object is registered by this method.
        super.transformForRequestSuccessful(output);
        if (isDhtml()) {
            renderRegisterBone(output);
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
        }
    }
	
    @Override
    protected void transformBody(MarkupOutput output) {
    	renderServerError(output);
    	// The settings map is keyed by setting id. Each section below reads its own keys from it,
    	// and a missing key yields null, not an error.
    	Map<Integer,String> serverSettings = ((AdminBean)this._bean).getServerSettings();
        // All four sections share one table cell, opened here and closed after the login dialog.
        output.append("<tr><td>");
        // Connectivity section
        renderConnectivitySection(output, serverSettings);
        renderTwoFactorOptions(output, serverSettings);
        renderUserRegistrationOptions(output, serverSettings);
        renderLoginInfo(output, serverSettings);
    	output.append("</td></tr>");
    }
    
    // Encrypted/decrypted password errors get their own message
	@Override
	protected void renderServerError(MarkupOutput output)
    {
        WebException serverError = _adminBean.getServerError();
        // errorCode stays 0 when there is no server error, so that case takes the general-message
        // branch below.
        int errorCode = 0;
        if (serverError != null)
            errorCode = serverError.getErrorCode();
        String message;
        // Only these two exact codes switch to descriptor 14575. Any other code, including 0, uses
        // the bean's server error message, which may itself be null.
        if (errorCode != -2147202292 && errorCode != -2147216959) {
            message = _adminBean.getServerErrorMessge();
        } else {
            message = getDescriptor(14575);
        }
        Tag errorDiv = getTagsFactory().newDivTag();
        errorDiv.setId("usher-conf-error");
        errorDiv.setCssClass("error-desc");
        // With no message the div is still emitted with the fixed id, but given the extra "hide"
        // class, so the element always exists in the page.
        if (message != null)
        {
            Tag image = getTagsFactory().newImageTag();
            image.setAttribute("src", _imgBlank);
            image.setAttribute("border", "0");
            image.setCssClass("serverProperties-errorImageGray");
            image.setAttribute("alt", getDescriptor(5620));
            Tag textMessage = getTagsFactory().newSpanTag();
            textMessage.addTextChild(message);
            image.addChild(textMessage);
            errorDiv.addChild(image);
        } else {
            errorDiv.setCssClass("error-desc hide");
        }

        errorDiv.render(output);
    }
    
    private void renderSectionTitle(MarkupOutput content, String title) {
        // Title text is appended verbatim inside a fixed-class div.
        content.append("<div class=\'usher-conf-title\'>" + title + "</div>");
    }
    
    // The title and the text input are wrapped in one div, title placed in front of the input field
    protected void renderTextField(MarkupOutput content, String value, String title, int saveEventArg, String cssClass, int size) {
        Tag textFieldDiv = getTagsFactory().newDivTag();
        if (StringUtils.isNotEmpty(cssClass))
        {
            textFieldDiv.setAttribute("class", cssClass);
        }
        textFieldDiv.addChild(getTagsFactory().newSpanTag()).addTextChild(title);
        // The input name comes from the save event's argument name for saveEventArg, so a
        // submitted value arrives under the same key the render methods later read back from the
        // request. The size is passed as a string.
        InputTag textField = HTMLHelper.newInputText(this.getSaveConnectEvent().getArgumentName(saveEventArg), value, String.valueOf(size), "", newNamespaceEncoder());
        textField.setAttribute("autocomplete",this.autocomplete);
        textFieldDiv.addChild(textField);
        textFieldDiv.render(content);
    }
    
    private void renderConnectivitySection(MarkupOutput output, Map<Integer, String> serverSettings) {
        RequestKeys keys = getAppContext().getRequestKeys();
        // Request values win over stored settings, so values sent in the current request are shown
        // instead of the saved ones. Each of the three lookups falls back independently.
        String url = keys.getValue(this.getSaveConnectEvent().getArgumentName(60067));
    	if (url == null) {
    		url = serverSettings.get(148);
    	}
        String orgId = keys.getValue(this.getSaveConnectEvent().getArgumentName(60062));
    	if (orgId == null) {
    		orgId = serverSettings.get(149);
    	}
        String appId = keys.getValue(this.getSaveConnectEvent().getArgumentName(60063));
        if (appId == null) {
        	appId = serverSettings.get(152);
        }
        Tag wrapDiv = getTagsFactory().newDivTag();
        wrapDiv.setAttribute("class", "usher-conn");
        // Fields are written into the wrapper's own content, so they appear inside the usher-conn
        // div when it renders.
        MarkupOutput content = wrapDiv.getContent();
        renderSectionTitle(content, getDescriptor(14019));
        renderTextField(content, 
        		url,
        		getDescriptor(16226),
        		60067,
        		"usher-conn-field",
        		80
        		);
        // OrgID and AppID use size 9, while the URL and secret fields use 80.
        renderTextField(content,
        		orgId,
        		"OrgID:",
        		60062,
        		"usher-conn-field",
        		9
        		);
        renderTextField(content,
        		appId,
        		"AppID:",
        		60063,
        		"usher-conn-field",
        		9
        		);
        // The secret field is always filled with a fixed mask string and never with a stored
        // value, so the stored value is not written into the markup.
        renderTextField(content,
        		"*******************************************************************",
        		getDescriptor(14022),
        		60064,
        		"usher-conn-field",
        		80
        		);

        // The import option sits inside the connectivity wrapper, rendered before the wrapper
        // itself.
        renderImportUsherUserOption(content, serverSettings);
        wrapDiv.render(output);
    }

    protected void renderImportUsherUserOption(MarkupOutput content, Map<Integer, String> serverSettings) {
        // Same request-first rule as the other fields: a null request value falls back to setting
        // 156.
        String fromRequest = getAppContext().getRequestKeys().getValue(this.getSaveConnectEvent().getArgumentName(60071));
        String importValue = fromRequest; 
        if(importValue == null)
        	importValue = getImportUsherUserFromSettings(serverSettings);

    	Tag wrapDiv = getTagsFactory().newDivTag();
        // Only the exact string "1" counts as on. For example, "1" gives class "usher-twoFactor
        // enabled", while null or "0" leaves the base class with a trailing space.
        wrapDiv.setAttribute("class", "usher-twoFactor " + ("1".equals(importValue) ? "enabled" : ""));
        String id = this.getSaveConnectEvent().getArgumentName(60071);
        wrapDiv.addChild(HTMLHelper.newInputCheck(
                id,
                "1",
                "1".equals(importValue),
                newNamespaceEncoder()));
        Tag label = getTagsFactory().newTag("label");
        label.setAttribute("for", id);
        label.addTextChild(getDescriptor(16225));
        wrapDiv.addChild(label);
        wrapDiv.render(content);
    }
    
    public String getImportUsherUserFromSettings(Map<Integer,String> serverSettings)
    {
    	// Returns null when key 156 is absent, which leaves the import checkbox unchecked.
    	return serverSettings.get(156);
    }
    
    protected void renderTwoFactorOptions(MarkupOutput output, Map<Integer, String> serverSettings) {
        
        // The request value overrides setting 150 for drawing this checkbox. The login dialog's
        // code field, by contrast, checks only the stored setting.
        String fromRequest = getAppContext().getRequestKeys().getValue(this.getSaveConnectEvent().getArgumentName(60065));
        String twoFactor = fromRequest; 
        if(twoFactor == null)
        	twoFactor = getSecondFactorFromSettings(serverSettings);

    	Tag wrapDiv = getTagsFactory().newDivTag();
        wrapDiv.setAttribute("class", "usher-twoFactor " + ("1".equals(twoFactor) ? "enabled" : ""));
        renderSectionTitle(wrapDiv.getContent(),getDescriptor(14020));
        String id = this.getSaveConnectEvent().getArgumentName(60065);
        InputTag checkbox = HTMLHelper.newInputCheck(
                id,
                "1",
                "1".equals(twoFactor),
                newNamespaceEncoder());
        // Toggling the checkbox calls on2FactorChanged on the client object registered under this
        // transform's id.
        checkbox.setAttribute("onchange", "ralrerix.bones['" + getID() + "'].on2FactorChanged(this)");
        checkbox.setAttribute("class", "padding");
        wrapDiv.addChild(checkbox);
        Tag label = getTagsFactory().newTag("label");
        label.setAttribute("for", id);
        label.addTextChild(getDescriptor(14021));
        wrapDiv.addChild(label);
        wrapDiv.render(output);
    }
    
    public String getSecondFactorFromSettings(Map<Integer, String> serverSettings) {
    	// Key 150 holds "1" when the second factor is on. Both this section and
    	// isSecondFactorEnabled compare against that exact string.
    	return serverSettings.get(150);
    }
    
    protected void renderUserRegistrationOptions(MarkupOutput output, Map<Integer, String> serverSettings) {
        
        // check for updated settings
        String fromRequest = getAppContext().getRequestKeys().getValue(this.getSaveConnectEvent().getArgumentName(60068));
        // Set only when the request lacks the registration argument. The whitelist fallback below
        // depends on it, so it stays null whenever the request carries 60068.
        String userRegistrationOption = null;
    	String userRegistrationEnabled = fromRequest; 
    	if(userRegistrationEnabled == null)
    	{
    		userRegistrationOption = getUserRegistrationOptionFromSettings(serverSettings);
    		// The stored option must be numeric, because parseInt throws on any other text. Any
    		// value above 0 means registration is enabled: "0" gives "0", while "1" or "2" give
    		// "1".
    		if(userRegistrationOption != null &&  Integer.parseInt(userRegistrationOption) > 0)
    			userRegistrationEnabled = "1";
    		else
    			userRegistrationEnabled = "0";
    	}
        String whiteListInRequest = getAppContext().getRequestKeys().getValue(this.getSaveConnectEvent().getArgumentName(60069));
        String whiteListEnabled = whiteListInRequest; 
        if(whiteListEnabled == null)
    	{
        	// With no request value and no loaded option, whiteListEnabled stays null and its
        	// checkbox renders unchecked.
        	if(userRegistrationOption != null)
        	{
        		// Stored option 2 or more turns on the email allowance. For example, "2" sets
        		// registration "1" and whitelist "1", while "1" sets registration "1" and
        		// whitelist "0".
        		if(Integer.parseInt(userRegistrationOption) >= 2)
        			whiteListEnabled = "1";
        		else
        			whiteListEnabled = "0";
        	}
    	}
        String whiteList = getAppContext().getRequestKeys().getValue(this.getSaveConnectEvent().getArgumentName(60070));
    	if(whiteList == null)
    	{
    		// The stored domain list (key 155) is loaded only when the email allowance resolved to
    		// "1". Otherwise the list is empty unless the request supplied one.
    		if("1".equals(whiteListEnabled))
    			whiteList = getUserRegistrationEmailDomainFromSettings(serverSettings);
    	}
        // Normalised to an empty string so the length check and text field below never see null.
        if(whiteList == null)
        	whiteList = "";
        Tag wrapDiv = getTagsFactory().newDivTag();
        // Same exact-"1" rule as the other sections decides the "enabled" class on the wrapper.
        wrapDiv.setAttribute("class", "usher-userRegistration " + ("1".equals(userRegistrationEnabled) ? "enabled" : ""));
        renderSectionTitle(wrapDiv.getContent(),getDescriptor(14350));
        Tag userRegRow = getTagsFactory().newDivTag();
        String id = this.getSaveConnectEvent().getArgumentName(60068);
        InputTag checkbox = HTMLHelper.newInputCheck(
                id,
                "1",
                "1".equals(userRegistrationEnabled),
                newNamespaceEncoder()
                );
        checkbox.setAttribute("onchange", "ralrerix.bones['" + getID() + "'].onUserRegistrationChanged(this)");
        checkbox.setAttribute("class", "padding");
        userRegRow.addChild(checkbox);
        Tag label = getTagsFactory().newTag("label");
        label.setAttribute("for", id);
        label.addTextChild(getDescriptor(16223));
        userRegRow.addChild(label);
        wrapDiv.addChild(userRegRow);
        
        Tag showEmailRow = getTagsFactory().newDivTag();
        // The id variable is reused for each row's checkbox and label pair.
        id = this.getSaveConnectEvent().getArgumentName(60069);
    	checkbox = HTMLHelper.newInputCheck(
                id,
                "1",
                "1".equals(whiteListEnabled),
                newNamespaceEncoder()
                );
        checkbox.setAttribute("onchange", "ralrerix.bones['" + getID() + "'].onAllowEmailChanged(this)");
        checkbox.setAttribute("class", "usher-userRegistration-allowEmail");
        showEmailRow.addChild(checkbox);
        label = getTagsFactory().newTag("label");
        label.setAttribute("for", id);
        label.addTextChild(getDescriptor(14352));
        showEmailRow.addChild(label);
        wrapDiv.addChild(showEmailRow);

        Tag restrictDomainRow = getTagsFactory().newDivTag();
        // This checkbox uses a fixed id and name, not a save event argument name, so the server
        // reads no setting from it. It is checked only when the resolved domain list is non-empty.
        id = "restrictEmailDomain";
    	checkbox = HTMLHelper.newInputCheck(
                id,
                "1",
                whiteList.length()> 0,
                newNamespaceEncoder()
                );
        // The element id is set explicitly so the label's for attribute finds this fixed id.
        checkbox.setId(id);
        checkbox.setAttribute("onchange", "ralrerix.bones['" + getID() + "'].onRestrictEmailDomainChanged(this)");
        checkbox.setAttribute("class", "usher-userRegistration-restrictEmailDomain");
        restrictDomainRow.addChild(checkbox);
        label = getTagsFactory().newTag("label");
        label.setAttribute("for", id);
        label.addTextChild(getDescriptor(14353));
        restrictDomainRow.addChild(label);
        wrapDiv.addChild(restrictDomainRow);
        
        Tag domainListRow = getTagsFactory().newDivTag();
        domainListRow.setAttribute("class", "usher-userRegistration-emailDomains");
        // Domain list input of size 40, prefilled with the resolved whitelist, which may be empty.
        // The placeholder shows a comma-separated example.
        InputTag textField = HTMLHelper.newInputText(this.getSaveConnectEvent().getArgumentName(60070), whiteList, String.valueOf(40),"", newNamespaceEncoder());
        textField.setAttribute("autocomplete",this.autocomplete);
        textField.setAttribute("placeholder","corp.example,mail.example");
        domainListRow.addChild(textField);
        wrapDiv.addChild(domainListRow);

        wrapDiv.render(output);
    }

    public String getUserRegistrationOptionFromSettings(Map<Integer, String> serverSettings)
    { 	
    	return serverSettings.get(154); 
    }
    
    public String getUserRegistrationEmailDomainFromSettings(Map<Integer, String> serverSettings)
    { 	
    	return serverSettings.get(155); 
    }

    protected void renderLoginInfo(MarkupOutput output, Map<Integer, String> serverSettings) {
        Tag wrapDiv = getTagsFactory().newDivTag();
        wrapDiv.setId("loginDialog");
        wrapDiv.setAttribute("class", "usher-login");
        Tag overlayDiv = wrapDiv.addChild(getTagsFactory().newDivTag());
        overlayDiv.setCssClass("usher-login-container mstrDialogBone");
        Tag msgDiv = overlayDiv.addChild(getTagsFactory().newDivTag());
        msgDiv.setCssClass("usher-login-msg");
        // Every "#" in descriptor 16218 is replaced with the server name. For example, "Sign in to
        // #" becomes "Sign in to " followed by the name.
        msgDiv.addTextChild(getDescriptor(16218).replace("#", _adminBean.getServerName()), true);
        int lineHeight = 1;
        
        // USERNAME inputs
        Tag usernameDiv = overlayDiv.addChild(getTagsFactory().newDivTag());
        usernameDiv.setAttribute("class", "usher-login-box padding");
        usernameDiv.addChild(getTagsFactory().newDivTag()).addTextChild(getDescriptor(1161));
        // The username field starts empty and is named by save event argument 3039, so it posts
        // with the save form's fields.
        InputTag usernameInput = HTMLHelper.newInputText(this.getSaveConnectEvent().getArgumentName(3039) , "", "25", "250", newNamespaceEncoder());
        usernameInput.setCssClass("usher-user");
        usernameInput.setAttribute("onkeyup", "ralrerix.bones['" + getID() + "'].onusernameChanged(this)");
        if (this.autocomplete.equals("on"))
        {
            // With autocomplete on, oninput also notifies the client object, so a value filled in
            // without key presses still reaches the same handler as keyup.
            usernameInput.setAttribute("oninput", "ralrerix.bones['" + getID() + "'].onusernameChanged(this)");
        }
        
        usernameInput.setAttribute("autocomplete",this.autocomplete);
        usernameDiv.addChild(usernameInput);
        
        // PASSWORD inputs
        usernameDiv.addChild(getTagsFactory().newDivTag()).addTextChild(getDescriptor(1162));
        // The password input is built directly with type password and has no value attribute, so
        // nothing is prefilled.
        InputTag passwordInput = getTagsFactory().newInputTag();
        passwordInput.setType("password");
        passwordInput.setAttribute("name", this.getSaveConnectEvent().getArgumentName(3040));
        passwordInput.setAttribute("size", "25");
        passwordInput.setAttribute("maxlength", "250");
        passwordInput.setCssClass("login-pass");
        usernameDiv.addChild(passwordInput);
        
        //TSV INPUTS
        if(isSecondFactorEnabled(serverSettings)) {
        Tag tsvDiv = getTagsFactory().newDivTag();
            tsvDiv.setId("tsvContainer");
            tsvDiv.addChild(getTagsFactory().newDivTag()).addTextChild(getDescriptor(16216));
            InputTag tsvInput = getTagsFactory().newInputTag();
            tsvInput.setAttribute("name", this.getSaveConnectEvent().getArgumentName(3183));
            tsvInput.setAttribute("size", "25");
            tsvInput.setAttribute("maxlength", "250");
            tsvInput.setCssClass("login-pass");
            tsvDiv.addChild(tsvInput);
            usernameDiv.addChild(tsvDiv);
        }
        
        // auth modes
        Tag authenticationModesDiv = overlayDiv.addChild(getTagsFactory().newDivTag());
        authenticationModesDiv.setAttribute("class", "usher-auth-modes padding");
        String authMode = this.getSaveConnectEvent().getArgumentName(3041);
        // getAuthMode defaults to "1" and must hold an integer string, since Integer.valueOf
        // throws otherwise. With no request value, mode 1 is the checked radio.
        int authModeRequest = Integer.valueOf(this.getAuthMode());
        // All four radios share the group name from argument 3041, so at most one is checked. Only
        // the mode equal to authModeRequest starts selected.
        renderAuthenticationRadioButton(authenticationModesDiv.getContent(), authModeRequest, 1, authMode, getDescriptor(274));
        renderAuthenticationRadioButton(authenticationModesDiv.getContent(), authModeRequest, 16, authMode, getDescriptor(1947));
        renderAuthenticationRadioButton(authenticationModesDiv.getContent(), authModeRequest, 32, authMode, getDescriptor(1948));
        renderAuthenticationRadioButton(authenticationModesDiv.getContent(), authModeRequest, 2, authMode, getDescriptor(298));        
        
        // Buttons
        Tag cancelBtn = getTagsFactory().newInputButtonTag();
        cancelBtn.setId("loginCancel");
        cancelBtn.setCssClass("mstrButton");
        cancelBtn.setAttribute("value", getDescriptor(221));
        cancelBtn.setAttribute("onclick", "ralrerix.bones['" + getID() + "'].handleLogin('cancel')");
        overlayDiv.addChild(cancelBtn);
        
        Tag loginBtn = getTagsFactory().newInputButtonTag();
        loginBtn.setId("loginOk");
        // The login button starts with the mstrDisabled class, unlike the cancel button.
        loginBtn.setCssClass("mstrButton mstrDisabled");
        loginBtn.setAttribute("value", getDescriptor(1442));
        loginBtn.setAttribute("onclick", "ralrerix.bones['" + getID() + "'].handleLogin('ok')");
        overlayDiv.addChild(loginBtn);
        
        // The curtain div is a sibling of the dialog container inside the same loginDialog
        // wrapper.
        Tag curtainDiv = wrapDiv.addChild(getTagsFactory().newDivTag()); 
        curtainDiv.setCssClass("usher-login-curtain");
        wrapDiv.render(output);
    }
    
    private boolean isSecondFactorEnabled(Map<Integer, String> serverSettings) {
        return "1".equals(getSecondFactorFromSettings(serverSettings));
    }

    private String getAuthMode()
    {
        // Looks up the auth mode under the save event's argument 3041, the same name the radio
        // group posts under.
        String authModeKey = this.getSaveConnectEvent().getArgumentName(3041);
        String authMode = getAppContext().getRequestKeys().getValue(authModeKey);
        if (authMode == null)
        {
            authMode = String.valueOf(1);
        }
        return authMode;
    }
    
    private void renderAuthenticationRadioButton(MarkupOutput content, int authModeRequest, int mode, String authMode, String value)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderAuthenticationRadioButton", new Object[]{content, String.valueOf(authModeRequest), String.valueOf(mode), authMode, value});
        }
        // One div per mode, holding the radio button and its label
        Tag authModeDiv = getTagsFactory().newDivTag();
        // The id is the group name plus the mode number. For example, a group name "a" with mode
        // 16 gives "a16", so each label targets its own radio.
        String id = authMode + String.valueOf(mode);
        InputTag inputRadio = HTMLHelper.newInputRadio(authMode, String.valueOf(mode), (authModeRequest == mode), newNamespaceEncoder());
        inputRadio.setAttribute("id", id);
        inputRadio.setAttribute("onchange", "ralrerix.bones['" + getID() + "'].onauthModeChanged(this)");
        Tag label = getTagsFactory().newTag("label");
        label.setAttribute("for", id);
        label.addTextChild(value);
        authModeDiv.addChild(inputRadio);
        authModeDiv.addChild(label);
        authModeDiv.render(content);
        
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderAuthenticationRadioButton");
        }
    }    
    
    /**
     * Show buttons for the command box
     * 
     * @param output the markup output
     */
    @Override
    protected void showSubmitButtons(MarkupOutput output) {
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.entering(CLASS_NAME, "showSubmitButtons", new Object[]{output});
        }
        
        // Hidden field carrying the server name under argument 60001 of the save event, rendered
        // before the table.
        InputTag inputHiddenTag = TagsFactory.getInstance().newInputHiddenTag();
        inputHiddenTag.setAttribute("name",
                                    this.getSaveConnectEvent()
                                        .getArgumentName(60001));
        inputHiddenTag.setAttribute("value", _adminBean.getServerName());
        inputHiddenTag.render(output);        

        output.append("<TR>\n");
        output.append("<TD COLSPAN=2 ALIGN=\"LEFT\" ");
        output.append(cssPropertyName);
        output.append(" >\n");
        output.append("<TABLE BORDER=\"0\" CELLSPACING=\"5\" WIDTH=10%>\n");
        output.append("<TR>\n");
        
        String sProperties = getDescriptor(118);
        
        // With no save event, only the cancel form is emitted.
        if (getSaveConnectEvent() != null)
        {
            output.append("<TD>\n");
            InputTag menuItemTag = 
                HTMLHelper.newInputSubmit(String.valueOf(getSaveConnectEvent().getID()), 
                                          sProperties,
                                          this.newNamespaceEncoder());
            updateStyleForButtons(menuItemTag);
            menuItemTag.setCssClass("mstrSubmitButton");
            // The onclick returns the client's canSubmit() result, and a false return stops the
            // form submission.
            menuItemTag.setAttribute("onclick", "return ralrerix.bones['" + getID() + "'].canSubmit()");
            menuItemTag.render(output);
            output.append("</TD>\n");
    
            output.append("<TD>\n");
            // Hidden inputs describing the save event are emitted next to its button.
            HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, getSaveConnectEvent());
            output.append("</TD>\n");
        }
    
        WebEvent cancelEvent = _adminBean.getWebEvent(60007);
        // Sets the server name argument on the cancel event object obtained from the bean before
        // its form and hidden inputs are generated.
        cancelEvent.setArgumentValue(60001, _adminBean.getServerName());
        
        output.append("<TD style=\"padding-right: 7px;\">\n");
        // Cancel gets its own POST form, separate from the save button.
        _adminBean.getEventManager().generateOpenFormForEvent(output, 0, cancelEvent,"", "POST");
        InputTag cancelTag = HTMLHelper.newInputSubmit(String.valueOf(cancelEvent.getID()), 
                                                       getDescriptor(221),
                                                       newNamespaceEncoder());
        updateStyleForButtons(cancelTag);
        cancelTag.setCssClass("mstrSubmitButton");
        cancelTag.render(output);
        HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, cancelEvent);
        output.append("</TD>\n");
        output.append("</TR>\n");
        output.append("</TABLE>\n");
        output.append("</TD>\n");
        output.append("</TR>\n");
        
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.exiting(CLASS_NAME, "showSubmitButtons");
        }        
    }
    
    @Override
    protected String getTitle() 
    {
        return getDescriptor(16219);
    }
    
    @Override
    protected WebEvent getSaveConnectEvent() 
    {
        // Every argument name used for field names and request lookups comes from this event, so
        // field names and request reads stay consistent.
        return _adminBean.getWebEvent(60019);
    }
    @Override
    protected void setBoneProperties(JsonGenerator json){
        // Base properties are set first, then this page's values are added.
        super.setBoneProperties(json);
        Map<Integer, String> serverSettings = ((AdminBean)this._bean).getServerSettings();
        // These values come from stored settings only, not from the current request, so the client
        // object starts from saved values.
        json.setProperty("twoFactorEnabled", getSecondFactorFromSettings(serverSettings));
        json.setProperty("twoFactorWarning", getDescriptor(14018));
        json.setProperty("token", serverSettings.get(151));
        json.setProperty("usherURL", serverSettings.get(148));        
        json.setProperty("orgID", serverSettings.get(149));                
        json.setProperty("appId", serverSettings.get(152));                
        json.setProperty("authMode", getAuthMode());
        json.setProperty("emailDomainWarning", getDescriptor(14355));
        // When a trust creation error exists, the client receives the general server error
        // message, not the trust error object.
        if (_adminBean.getTrustCreationError() != null) {
        	json.setProperty("trustCreationError", _adminBean.getServerErrorMessge());
        }
    }
    
    public boolean isAutoCompleteEnabled() {
    	Preferences prefs = ControllerHelper.getAdminPrefs();
        boolean autocomplete = false;
        // A missing preference store, or any value other than "1", leaves autocomplete off.
        if (prefs != null)
        {
            autocomplete = "1".equals(prefs.getValue("autocomplete"));
        }
        return autocomplete;
    }
}
