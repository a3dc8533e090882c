package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.gui.GGCalendar;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.UserEntityBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.admin.users.WebLDAPLoginInfo;
import com.ralrerix.web.objects.admin.users.WebNTLoginInfo;
import com.ralrerix.web.objects.admin.users.WebRDBMSLoginInfo;
import com.ralrerix.web.objects.admin.users.WebSimpleSecurityPluginLoginInfo;
import com.ralrerix.web.objects.admin.users.WebStandardLoginInfo;
import com.ralrerix.web.objects.admin.users.WebUser;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.platform.NamespaceEncoder;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 *         The user/group editor layout transform.
 */
public class UserEntityEditorTransform extends AbstractAppTransform implements
   LayoutTransform
{
	
	/**
	 * These caches are filled lazily on first use and kept for the life of the instance.
	 */
	WebStandardLoginInfo _loginInfo = null;
	WebUserEntity	 _userEntity = null;
	WebEvent		 _basicEvent;
	WebEvent		 _authEvent;	
	
	 /**
	  * This is the initial text of password fields for new users and of DB password fields; it is
	  * empty here.
	  */
	 String USER_EVENT_GUI_PASSWORD_FIELD_TEXT = "";
	

public FormalParameter imgCalendar;

public FormalParameter imgCalendarDisabled;

private String _imgCalendar;

private String _imgCalendarDisabled;



  public FormalParameter renderForm;
  
  public String FP_RENDER_FORM = "renderForm";
  public String FP_IMAGE_CALENDAR = "imgCalendar";
  public String FP_IMAGE_CALENDAR_DISABLED = "imgCalendarDisabled";
  
  /**
   * This is the shared suffix counter for default login names.
   */
  private static int defaultUserNameTail = 0;
  
  private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.UserEntityEditorTransform";
  

  public UserEntityEditorTransform()
  {
    renderForm = addFormalParameter(FP_RENDER_FORM, 4, Boolean.FALSE,
    "Indicates if this transform should render a form for holding the inner fields");
	setAnnotation(renderForm, FormalParameterAnnotation.USABLE);
    
    imgCalendar = addFormalParameter(FP_IMAGE_CALENDAR, 1, "calendar.gif",
			"Specifies the image file name used by the transform to display the calendar button in DHTML mode.");
	setAnnotation(imgCalendar, FormalParameterAnnotation.USABLE);
	imgCalendarDisabled = addFormalParameter(FP_IMAGE_CALENDAR_DISABLED, 1, "calendar_disabled.gif",
		"Specifies the image file name used by the transform to display the disabled calendar button in DHTML mode.");
	setAnnotation(imgCalendarDisabled, FormalParameterAnnotation.USABLE);
    
    scriptClass.setValue("mstrUserEntityEditorImpl");
    type.setValue("adminEdt");
  }

	/**
	 * Gets the images used by the transform.
	 */
	public void initializeImages()
	{
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeImages");
		}
		super.initializeImages();
		String imgPath = getResourcesFolder("Image");
		// The resources folder is prefixed to the configured file name, for example the folder
		// plus "calendar.gif".
		_imgCalendar = imgPath + (String) imgCalendar.getValue();
		_imgCalendarDisabled = imgPath + (String) imgCalendarDisabled.getValue();
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeImages");
		}
	}


	/**
	 * Renders the layout, the javascript links and the bone registration,
	 * optionally wrapped in a form.
	 */
	public void transformForRequestSuccessful(MarkupOutput mo)
	{
		// If the entity cannot be loaded, nothing at all is rendered.
		if(getUserEntityObject() == null) {
			return;
		}		
		
		Tag form = null;
		MarkupOutput markupOutputForRenderLayout = mo;
		// When renderForm is set, the layout is written into the form's content rather than
		// directly into mo.
		if( isTrue(renderForm) ) {
			form = getEventManager().generateForm(_bean);
			markupOutputForRenderLayout = form.getContent();
		}
		
		renderLayout(markupOutputForRenderLayout);
		// Scripts and bone registration go straight to mo. With a form they therefore come before
		// the form markup, which is written last.
		renderJavascriptLinks(mo);
		renderRegisterBone(mo);
		
		
		if( form != null ) {
			form.render(mo);
		}
	}
	
	/**
	 * Renders the neccessary javascript links
	 * 
	 * @param mo
	 */
	public void renderJavascriptLinks(MarkupOutput mo)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderJavascriptLinks", mo);
		}

		if (isDhtml()) {
			HTMLHelper.generateDynamicScript(mo, getAppContext(), "userEntityEditor.js",
					"mstrUserEntityEditorImplScript");
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderJavascriptLinks");
		}
	}


    /**
     * To set additional bone properties.
     * 
     * @param json
     *            The JsonGenerator object causes json object sets properties for the current bone.
     */
    protected void setBoneProperties(JsonGenerator json) {
        // The calendar images are set before delegating to the superclass. Both come from
        // initializeImages, so they are null if it has not run.
        json.setProperty("disabledCalendarImg", _imgCalendarDisabled);
        json.setProperty("enabledCalendarImg", _imgCalendar);
        super.setBoneProperties(json);
    }



	/**
	 * Routine is meant to allow a transform to perform any initializations it
	 * needs at render time. Adds the editor script dependency in DHTML mode.
	 * 
	 * @param to
	 *            Transformable with which transform is randered
	 */
	public void initializeTransform(Transformable to)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "initializeTransform", to);
		}

		// Let the superclass perform its initializations first.
		super.initializeTransform(to);
		// Only DHTML mode needs the editor script dependency.
		if (isDhtml())
		{
			getClientSideHelper().addScriptDependency("userEntityEditor.js",
					"mstrUserEntityEditorImplScript");
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.transform.Transform#getSupportedBeanType()
	 */
	public Class getSupportedBeanType()
	{
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType",
					"Property value", UserEntityBean.class);
		}
		return UserEntityBean.class;
	}	
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.transform.Transform#getDescription()
	 */
	public String getDescription()
	{
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDescription");
		}
		String description = "This transforms renders the property fields for a UserEntityBean";
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDescription", description);
		}
		return description;
	}

	/**
	 * Checks whether the edited entity is a user rather than a group.
	 * 
	 * @return
	 */
	public boolean isUser()
  {
		// Anything that is not a WebUser, including a null entity, is treated as a group.
		return getUserEntityObject() instanceof WebUser;
  }

	/**
	 * Gets the bean that this transform is applied to.
	 * 
	 * @return
	 */
	public UserEntityBean getUserEntityBean()
  {
		return (UserEntityBean) _bean;
  }

	/**
	 * @return
	 */
	protected WebUserEntity getUserEntityObject()
  {
		// The entity is loaded lazily and cached. A WebBeanException leaves it null, so the load
		// is retried on the next call, and callers must expect null.
		if(_userEntity == null) {
			try {
				_userEntity = getUserEntityBean().getUserEntityObject();
			}
			catch(WebBeanException e) {
				//do nothing.  _userEntity will be left null
			}
		}
		return _userEntity;
  }

  /**
	 * @return
   */
  protected WebStandardLoginInfo getUserLoginInfo() {
  	// Login info exists only for users. For groups it stays null, which makes the field renderers
  	// output the "unavailable" text. A null result is not cached, so it is fetched again next
  	// time.
  	if(_loginInfo == null && (getUserEntityObject() instanceof WebUser)) {
  		_loginInfo = ((WebUser)getUserEntityObject()).getStandardLoginInfo();
  	}
	return _loginInfo;
  }

  private String getGroupPropertyUnavailable(String propertyName) {
  	return "The property requested is not available for groups: " + propertyName;
  }
  

	
	/**
	 * Utility method for getting the specific web event.
	 * @return
	 */
	protected WebEvent getModifyBasicInfoEvent() {
		// The event is looked up once per transform instance and reused for every field.
		if(_basicEvent == null) {
			_basicEvent = getUserEntityBean().getWebEvent(32768001);			
		}
		return _basicEvent;
	}
	
	
	/**
	 * Utility method for getting the specific web event.
	 * @return
	 */
	protected WebEvent getModifyAuthenticationEvent() {
		// This event is cached per instance like the basic-info event. The authentication fields
		// take their argument names from it, while their labels take theirs from the basic-info
		// event.
		if(_authEvent == null) {
			_authEvent = getUserEntityBean().getWebEvent(32768002);			
		}
		return _authEvent;
	}
	
	/** 
 * Utility method for getting the specific event argument name.
	 */
	protected String getEventArgumentName(WebEvent webEvent, int argID) {
		// When the event is missing, the empty name is used as both the field name and the label
		// "for".
		String eventArgumentName = "";
		if(webEvent != null) {
			eventArgumentName = webEvent.getArgumentName(argID);			
		}
		return eventArgumentName;
	}

	/**
 * Utility method for generating a text field.
	 * 
	 * @param argumentName
	 * @param value
	 * @param command
	 * @param fireRedrawEvent
	 * @return
	 */
	private Tag generateTextBox(String argumentName, String value, String command, boolean fireRedrawEvent) {
		return generateTextBox(argumentName, value, command, fireRedrawEvent, true);
	}

	/**
	 * Utility method for generating a text field.
	 * 
	 * @param argumentName
	 * @param value
	 * @param command
	 * @param fireRedrawEvent
	 * @return
	 */
	private Tag generateTextBox(String argumentName, String value, String command, boolean fireRedrawEvent, boolean available) {
		Tag field = HTMLHelper.newInputText(argumentName, value, "25", "", newNamespaceEncoder());
	    field.setAttribute("cmdid", command);
		field.setCssClass("mstrInputText");		
		
		// A disabled field gets no onchange handler, even when fireRedrawEvent is true.
		if(!available) {
			field.setAttribute("disabled", "1");
			field.setCssClass("mstrInputTextdisabled");
		}
		else if (fireRedrawEvent) {
			field.setAttribute("onchange", "ralrerix.bone('"+getID()+"').updateText(this);");
		} 
		return field;
	}
	
	
	/**
	 * Utility method for generating a checkbox.
	 * 
	 * @param argumentName
	 * @param value
	 * @param below
	 * @param commandName
	 * @return
	 */
	private Tag generateCheckBox(String argumentName, String value, boolean isChecked, String commandName, String below) {
		return generateCheckBox(argumentName, value, isChecked, commandName, below, true);
	}	
	
	/**
	 * Utility method for generating a checkbox.
	 * 
	 * @param argumentName
	 * @param value
	 * @param below
	 * @param commandName
	 * @return
	 */
	private Tag generateCheckBox(String argumentName, String value, boolean isChecked, String commandName, String below, boolean available) {
		Tag field = HTMLHelper.newInputCheck(argumentName, value, isChecked, newNamespaceEncoder());
		field.setAttribute("cmdid", commandName);
		// uncheckvalue carries the value for the unchecked state, since an unchecked box submits
		// nothing by itself.
		field.setAttribute("uncheckvalue", below);
	
		// A disabled checkbox gets no click handler, so the bone is never told of a change.
		if(!available) {
			field.setAttribute("disabled", "1");
		}
		else 
		{
			field.setAttribute("onclick", "ralrerix.bone('"+getID()+"').updateCheck(this);");
		}		
		return field;
	}		
	
	/**
	 * Utility method for generating a label for a respective field
	 * 
	 * @param id
	 * @param value
	 * @return
	 */
	private Tag generateLabel(String id, String value) {
		return generateLabel(id, value, true);
	}
	
	/**
	 * Utility method for generating a label for a respective field
	 * 
	 * @param id
	 * @param value
	 * @return
	 */
	protected Tag generateLabel(String id, String value, boolean available) {
		Tag label = getTagsFactory().newTag("label");
		label.setAttribute("for", id);
		// The label id is derived from the field id, for example "abc" gives "abc_label".
		label.setAttribute("id", id + "_label");
		label.addTextChild(value);
		
		if(!available) {
			label.setCssClass("disabledLabel");
		}		
		
		return label;
	}
	
	/**
	 * Renders the login label and field.
	 * 
	 * @param mOut
	 */
	public void renderLogin(MarkupOutput mOut) {
		if(isUser()) {
  		renderLoginLabel(mOut);
  		renderLoginField(mOut);
  	}
  	else {
  		mOut.append(getGroupPropertyUnavailable("login"));
  	}
	}
	
	/**
	 * Renders the login lbl.
	 * 
	 * @param mOut
	 */
	public void renderLoginLabel(MarkupOutput mOut) {
		generateLabel(getEventArgumentName(getModifyBasicInfoEvent(), 65536001), getDescriptor(4032), isFeatureAvailable("edit-user-basic-properties")).render(mOut);
	}
	
	/**
	 * Renders the login field.
	 * 
	 * @param mOut
	 */
	public void renderLoginField(MarkupOutput mOut) {
  	if(isUser()) {
  		String argName = getEventArgumentName(getModifyBasicInfoEvent(), 65536001);
  		String userName = ((WebUser)(getUserEntityObject())).getLoginName();  		
  		if(userName == null) {
  			// The counter is static, so it is shared by every instance of this transform. It only
  			// grows for the life of the class: each render of a login-less user takes the next
  			// number, for example "(1)", then "(2)" on the next render.
  			defaultUserNameTail++;
  			userName = getDescriptor(6042) + " (" +  defaultUserNameTail + ")";
  		}
			Tag textField = generateTextBox(argName, userName, "id", true, isFeatureAvailable("edit-user-basic-properties"));			
			textField.setAttribute("nonzero", "1");			
			textField.setAttribute("fld", getDescriptor(4457));   			
			textField.render(mOut);  					
		}
		else {
			mOut.append(getGroupPropertyUnavailable("login"));
		}
	}	

	
	/**
	 * Renders the full name label and field.
	 * 
	 * @param mOut
	 */
	public void renderFullName(MarkupOutput mOut) {
		renderFullNameLabel(mOut);
		renderFullNameField(mOut);		
	}
	
	/**
	 * Renders the full name label.
	 * 
	 * @param mOut
	 */
	public void renderFullNameLabel(MarkupOutput mOut) {
		String argID = getEventArgumentName(getModifyBasicInfoEvent(), 32768001);
		String dsc = getDescriptor(4033); 
		if(!isUser()) {
			dsc = getDescriptor(5206);
		}
		generateLabel(argID, dsc, isFeatureAvailable("edit-user-basic-properties")).render(mOut);
	}
	
	/**
	 * Renders the full name field.
	 * 
	 * @param mOut
	 */
	public void renderFullNameField(MarkupOutput mOut) {
  	String argID = getEventArgumentName(getModifyBasicInfoEvent(), 32768001);
  	String fullName = getUserEntityObject().getFullName();
	  if(fullName == null) {
	  	if(isUser()) {
	  		// The counter is read without being incremented. The suffix matches the login's
	  		// default only when renderLoginField has already run for this user in the same render;
	  		// otherwise it shows the previous number.
	  		fullName = getDescriptor(6042) + " (" +  defaultUserNameTail + ")";
	  	}
	  	else {
	  		fullName = getDescriptor(6043);
	  	}
	  }
	  Tag textField = generateTextBox(argID, fullName, "name", true, isFeatureAvailable("edit-user-basic-properties")); 
	  String errMsg = getDescriptor(4458);
	  if(!isUser()) {
	  	errMsg = getDescriptor(5207);
	  }	  
	  
	  textField.setAttribute("nonzero", "1");		
	  textField.setAttribute("fld", errMsg);   	    
		textField.render(mOut);  					
	}	
	
	
	
	/**
	 * Renders the description label and field.
	 * 
	 * @param mOut
	 */
	public void renderDescription(MarkupOutput mOut) {
		renderDescriptionLabel(mOut);
		renderDescriptionField(mOut);		
	}
	
	
	/**
	 * Renders the description label.
	 * 
	 * @param mOut
	 */
	public void renderDescriptionLabel(MarkupOutput mOut) {
		String argID = getEventArgumentName(getModifyBasicInfoEvent(), 32768002);
		Tag label = generateLabel(argID, getDescriptor(4034), isFeatureAvailable("edit-user-basic-properties"));
		label.render(mOut);
	}
	
	
	private void setName(Tag tag, String name) {
	    NamespaceEncoder nameEncoder = newNamespaceEncoder();
	    // Without an encoder, the raw argument name is used as the id.
	    if (nameEncoder == null) {
	    	tag.setId(name);
	    }
	    else {
	    	tag.setId(nameEncoder.encodeName(name));	    
	    }
	}
	
	/**
	 * Renders the description field.
	 * 
	 * @param mOut
	 */
	public void renderDescriptionField(MarkupOutput mOut) {	
		String argID = getEventArgumentName(getModifyBasicInfoEvent(), 32768002);
		// The description is HTML-encoded before being added as text content.
		String desc = HTMLHelper.encode(getUserEntityObject().getDescription());
		
		Tag textField = getTagsFactory().newTag("textarea");
		
		if(!isFeatureAvailable("edit-user-basic-properties")) {
			textField.setAttribute("disabled", "1");
			textField.setCssClass("txtDisabled");
		}
		else {
			// cmdid is set only when editing is allowed, so a disabled textarea is not tied to a
			// command.
			textField.setAttribute("cmdid", "desc");
		}
	
		
		textField.setAttribute("cols", "25");
		textField.setAttribute("rows", "4");
		
		setName(textField, argID);
		
    textField.addTextChild(desc);  
		textField.render(mOut);		
	}		


	/**
	 * Renders the password label and field.
	 * 
	 * @param mOut
	 */
	public void renderPassword(MarkupOutput mOut) {
		if(isUser()) {
  		renderPasswordLabel(mOut);
  		renderPasswordField(mOut);
  	}
  	else {
  		mOut.append(getGroupPropertyUnavailable("password"));
  	}
	}  	
	
	/**
	 * Renders the password lbl.
	 * 
	 * @param mOut
	 */
	public void renderPasswordLabel(MarkupOutput mOut) {
		generateLabel(getEventArgumentName(getModifyBasicInfoEvent(), 65536002), getDescriptor(4035), isFeatureAvailable("reset-user-passwords")).render(mOut);
	}
	
	/**
	 * Renders the password field.
	 * 
	 * @param mOut
	 */	
	public void renderPasswordField(MarkupOutput mOut) {
		if(isUser()) {
			String argName = getEventArgumentName(getModifyBasicInfoEvent(), 65536002);		
			String text = USER_EVENT_GUI_PASSWORD_FIELD_TEXT;
			// Existing users get a fixed mask instead of their password. New users get
			// USER_EVENT_GUI_PASSWORD_FIELD_TEXT, which is empty as initialised here.
			if(!getUserEntityBean().isNew()) {
				text = "********";
			}
			
			// fireRedrawEvent is false, so password edits add no onchange handler.
			Tag field = generateTextBox(argName, text, "pwd", false, isFeatureAvailable("reset-user-passwords"));
	  	field.setAttribute("type", "password");
			field.render(mOut);
		}
		else {
			mOut.append(getGroupPropertyUnavailable("password"));
		}
	}
	
	/**
	 * Renders the password confirmation label and field.
	 * 
	 * @param mOut
	 */
	public void renderPasswordConfirmation(MarkupOutput mOut) {
		if(isUser()) {
  		renderPasswordConfirmationLabel(mOut);
  		renderPasswordConfirmationField(mOut);
  	}
  	else {
  		mOut.append(getGroupPropertyUnavailable("password confirmation"));
  	}
	}  		
	
	/**
	 * Renders the password confirmation lbl.
	 * 
	 * @param mOut
	 */
	public void renderPasswordConfirmationLabel(MarkupOutput mOut) {
		generateLabel(getEventArgumentName(getModifyBasicInfoEvent(), 65536012), getDescriptor(4036), isFeatureAvailable("reset-user-passwords")).render(mOut);
	}		

	/**
	 * Renders the password confirm field.
	 * 
	 * @param mOut
	 */	
	public void renderPasswordConfirmationField(MarkupOutput mOut) {
		if(isUser()) {
			String argName = getEventArgumentName(getModifyBasicInfoEvent(), 65536012);		
			String text = USER_EVENT_GUI_PASSWORD_FIELD_TEXT;
			if(!getUserEntityBean().isNew()) {
				text = "********";
			}
			
			Tag field = generateTextBox(argName, text, "pwdConf", false, isFeatureAvailable("reset-user-passwords"));
	  	field.setAttribute("type", "password");
			field.render(mOut);
		}
		else {
			mOut.append(getGroupPropertyUnavailable("password confirmation"));
		}		
	}

	/**
	 * Renders the allow modifiable password field and label.
	 * 
	 * @param mOut
	 */
	public void renderIsPasswordModifiable(MarkupOutput mOut) {
		if(isUser()) {
			renderIsPasswordModifiableField(mOut);
  		renderIsPasswordModifiableLabel(mOut);
  	}
  	else {
  		mOut.append(getGroupPropertyUnavailable("modifiable password"));
  	}
	}  		
	
	/**
   * Renders the allow modifiable password lbl.
   * 
   * @param mOut
   */
	public void renderIsPasswordModifiableLabel(MarkupOutput mOut) {
		generateLabel(getEventArgumentName(getModifyBasicInfoEvent(), 65536003), getDescriptor(4037), isFeatureAvailable("edit-user-basic-properties")).render(mOut);
	}	  		

	/**
   * Renders the allow modifiable password field.
	 * 
	 * @param mOut
	 */
	public void renderIsPasswordModifiableField(MarkupOutput mOut) {
		if(getUserLoginInfo() != null) {

			// The checkbox is checked when the password is NOT modifiable. It submits "1" when
			// checked and the uncheckvalue "0" otherwise.
			Tag field = generateCheckBox(getEventArgumentName(getModifyBasicInfoEvent(), 65536003)
					, "1", !getUserLoginInfo().isPasswordModifiable(), "chPwd", "0", isFeatureAvailable("edit-user-basic-properties"));
			
			field.render(mOut);
		}
		else {
			mOut.append(getGroupPropertyUnavailable("modifiable password"));
		}
	}
	
	
	/**
   * Renders the require new password on next login field and label.
	 * 
	 * @param mOut
	 */
	public void renderRequiresNewPassword(MarkupOutput mOut) {
		if(isUser()) {
			renderRequiresNewPasswordField(mOut);
  		renderRequiresNewPasswordLabel(mOut);
  	}
  	else {
  		mOut.append(getGroupPropertyUnavailable("new password required"));
  	}
	}

	/**
   * Renders the require new password on next login lbl.
   * 
   * @param mOut
   */
	public void renderRequiresNewPasswordLabel(MarkupOutput mOut) {
		generateLabel(getEventArgumentName(getModifyBasicInfoEvent(), 65536004), getDescriptor(4038), isFeatureAvailable("edit-user-basic-properties")).render(mOut);
	}	  		

	/**
   * Renders the require new password on next login field.
	 * 
	 * @param mOut
	 */
	public void renderRequiresNewPasswordField(MarkupOutput mOut) {
		if(getUserLoginInfo() != null) {
			
			Tag field = generateCheckBox(getEventArgumentName(getModifyBasicInfoEvent(), 65536004)
					, "1", getUserLoginInfo().getRequiresNewPassword(), "pwdReq", "0", isFeatureAvailable("edit-user-basic-properties"));				
			
			field.render(mOut);
		}
		else {
			mOut.append(getGroupPropertyUnavailable("new password required"));
		}
	}

	
	
	/**
   * Renders the standard authentication allowed field and label.
	 * 
	 * @param mOut
	 */
	public void renderIsStandardAuthAllowed(MarkupOutput mOut) {
		if(isUser()) {
			renderIsStandardAuthAllowedField(mOut);
  		renderIsStandardAuthAllowedLabel(mOut);
  	}
  	else {
  		mOut.append(getGroupPropertyUnavailable("standard authentication allowed"));
  	}
	}  	
		
	/**
   * Renders the standard authentication allowed lbl.
   * 
   * @param mOut
   */
	public void renderIsStandardAuthAllowedLabel(MarkupOutput mOut) {
		// There is no feature argument, so this label is always shown as enabled.
		generateLabel(getEventArgumentName(getModifyBasicInfoEvent(), 65536008), getDescriptor(4031)).render(mOut);
	}
	
	/**
   * Renders the standard authentication allowed field.
   * 
   * @param mOut
   */
	public void renderIsStandardAuthAllowedField(MarkupOutput mOut) {
		if(getUserLoginInfo() != null) {
			
			// The checkbox is checked when standard authentication is NOT allowed. No feature
			// check is passed, so it is always enabled.
			Tag field = generateCheckBox(getEventArgumentName(getModifyBasicInfoEvent(), 65536008)
					, "1", !getUserLoginInfo().isStandardAuthAllowed(), "stdDisable", "0");
			
			field.render(mOut);
		}
		else {
			mOut.append(getGroupPropertyUnavailable("standard authentication allowed"));
		}
	}

	/**
   *  Renders the password expiration label and field.
	 * 
	 * @param mOut
	 */
	public void renderPasswordExpiration(MarkupOutput mOut) {
		if(isUser()) {
			renderPasswordExpirationLabel(mOut);
			renderPasswordExpirationField(mOut);
		}
		else {
			mOut.append(getGroupPropertyUnavailable("password expiration"));
		}
	}
	
	/**
   *  Renders the password expiration label field.
	 * 
	 * @param mOut
	 */
	public void renderPasswordExpirationLabel(MarkupOutput mOut) {
		 
		// The label is bound to an empty "for" because the expiration field renders nothing.
		generateLabel("", getDescriptor(4039), isFeatureAvailable("edit-user-basic-properties")).render(mOut);
	}
	
	/**
   *  Renders the password expiration  field.
	 * 
	 * @param mOut
	 */
	public void renderPasswordExpirationField(MarkupOutput mOut) 
	{
	}	

	/**
   *  Renders the password expires never field and label.
	 * 
	 * @param mOut
	 */
	public void renderPasswordNeverExpires(MarkupOutput mOut) {
		if(isUser()) {
			renderPasswordNeverExpiresField(mOut);
			renderPasswordNeverExpiresLabel(mOut);
		}
		else {
			mOut.append(getGroupPropertyUnavailable("password never expires"));
		}
	}
	
	/**
   *  Renders the password never expires label.
	 * 
	 * @param mOut
	 */
	public void renderPasswordNeverExpiresLabel(MarkupOutput mOut) {
		Tag label = generateLabel(getEventArgumentName(getModifyBasicInfoEvent(), 65536014)
				, getDescriptor(4040), isFeatureAvailable("edit-user-basic-properties"));
		
		label.render(mOut);
	}
	
	/**
   *  Renders the password never expires field.
	 * 
	 * @param mOut
	 */
	public void renderPasswordNeverExpiresField(MarkupOutput mOut) {
		if(getUserLoginInfo() != null) {
			
			// This radio shares its name with the one in renderPasswordExpiresField. Value "0" is
			// selected when the password does not expire automatically. The "name" + "0" id and
			// the click handler are set only when editing is allowed.
			Tag field = HTMLHelper.newInputRadio(getEventArgumentName(getModifyBasicInfoEvent(), 65536014)				 
					, "0", !getUserLoginInfo().getPasswordExpiresAutomatically(), newNamespaceEncoder());
			
			
			if(isFeatureAvailable("edit-user-basic-properties")) {
				field.setAttribute("cmdid", "pwdNoExp");
				field.setAttribute("id",  field.getAttribute("name") + "0");
				field.setAttribute("onclick", "ralrerix.bone('"+getID()+"').updateRadioButton(this);");
			}
			else {
				field.setAttribute("disabled", "1");
			}
			
			field.render(mOut);
		}
		else {
			mOut.append(getGroupPropertyUnavailable("password never expires"));
		}
	}	
	
	
	/**
   *  Renders the password expires field and label.
	 * 
	 * @param mOut
	 */
	public void renderPasswordExpires(MarkupOutput mOut) {
		if(isUser()) {
			renderPasswordExpiresField(mOut);
			renderPasswordExpiresLabel(mOut);
		}
		else {
			mOut.append(getGroupPropertyUnavailable("password expires"));
		}
	}	
	
	/**
   *  Renders the password expires label.
	 * 
	 * @param mOut
	 */
	public void renderPasswordExpiresLabel(MarkupOutput mOut) {
		Tag label = generateLabel(getEventArgumentName(getModifyBasicInfoEvent(), 65536014)
				, getDescriptor(4041), isFeatureAvailable("edit-user-basic-properties"));
		
		label.render(mOut);
	}	
	
	/**
   *  Renders the password expires field.
	 * 
	 * @param mOut
	 */
	public void renderPasswordExpiresField(MarkupOutput mOut) {
		if(getUserLoginInfo() != null) {
			boolean isSelected = getUserLoginInfo().getPasswordExpiresAutomatically();			
			
			Tag field = HTMLHelper.newInputRadio(getEventArgumentName(getModifyBasicInfoEvent(), 65536014)
					, "1", isSelected, newNamespaceEncoder());
			
			if(isFeatureAvailable("edit-user-basic-properties")) {
				field.setAttribute("cmdid", "pwdYesExp");
				// The "1" suffix keeps this id distinct from the "0" radio of the same group.
				field.setAttribute("id",  field.getAttribute("name") + "1");
				field.setAttribute("onclick", "ralrerix.bone('"+getID()+"').updateRadioButton(this);");
			}
			else {
				field.setAttribute("disabled", "1");
			}
			
			field.render(mOut);
		}
		else {
			mOut.append(getGroupPropertyUnavailable("password expires"));
		}
	}		
	
	
	/**
   * Renders the password expiration date label and field.
	 * 
	 * @param mOut
	 */
	public void renderPasswordExpirationDate(MarkupOutput mOut) {
		if(isUser()) {
			renderPasswordExpirationDateLabel(mOut);
			renderPasswordExpirationDateField(mOut);
		}
		else {
			mOut.append(getGroupPropertyUnavailable("password expiration date"));
		}
	}	
	
	/**
   *  Renders the password expiration date label.
	 * 
	 * @param mOut
	 */
	public void renderPasswordExpirationDateLabel(MarkupOutput mOut) {
		generateLabel(getEventArgumentName(getModifyBasicInfoEvent(), 65536005)
				, getDescriptor(4042), isFeatureAvailable("edit-user-basic-properties")).render(mOut);
	}	
	
	/**
   *  Renders the password expiration date field.
	 * 
	 * @param mOut
	 */
	public void renderPasswordExpirationDateField(MarkupOutput mOut) {
		if(getUserLoginInfo() != null) {
			
			String dateString = "";
			String eventArgumentName = getEventArgumentName(getModifyBasicInfoEvent(), 65536005);
			Date dated = getUserLoginInfo().getPasswordExpirationDate();
			if(dated == null)
			{
				// No expiration date is stored, so the field proposes today plus 30 days. This is
				// only the displayed value; the login info itself is not changed here.
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, 30);				
				dated = cal.getTime();
			}
			String formattedDate = FormatUtils.formatDate(dated, getLocale());
   		    // The date field is read-only; a date can only be entered through the calendar button,
   		    // which appears only when editing is allowed.
   		    Tag field = generateTextBox(eventArgumentName
					, formattedDate, "pwdExp", true, isFeatureAvailable("edit-user-basic-properties"));

   		    // "last" holds the initially shown value.
   		    field.setAttribute("last", formattedDate);
			field.setAttribute("readOnly", "true");
			// In the error text, "###" is replaced by the locale's date pattern as returned by
			// getDateFormatForLocale.
			field.setAttribute("ERR", StringUtils.replaceString(getDescriptor(4459) , "###", getDateFormatForLocale()));
   		    field.render(mOut);
			
			if (isFeatureAvailable("edit-user-basic-properties"))
			{
				String btnName = eventArgumentName + "_btn";
				GGCalendar calendarButton = getCalendar(_imgCalendar);								
				calendarButton.displayDescriptors(mOut);
				calendarButton.setCalendarButtonName(btnName );
					
				// The calendar gets an empty lower bound and the current time as a string for its
				// second restriction.
				calendarButton.setCalendarRestrictions("", (new java.util.Date()).toString());
				
				// render an input field with calendar button
				calendarButton.showCalendar(mOut, eventArgumentName);
				
				calendarButton.showCalendarButton(mOut, btnName );
				
			}					
		}
		else {
			mOut.append(getGroupPropertyUnavailable("password expiration date"));
		}
	}

	/**
	 * Each call creates a new calendar with the given image.
	 */
	public GGCalendar getCalendar(String imageName) {
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getCalendar");
    	}
        // The calendar comes from the shared factory for the current application context.
        GGCalendar calendar = GuiElementFactory.getInstance().newCalendar(getAppContext());
        calendar.setImage(imageName);
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getCalendar", calendar);
    	}
		return calendar;
    }

	/**
   * Renders the expiration count label and field.
	 * 
	 * @param mOut
	 */
	public void renderPasswordExpirationCount(MarkupOutput mOut) {
		if(isUser()) {
			renderPasswordExpirationCountLabel(mOut);
			renderPasswordExpirationCountField(mOut);
		}
		else {
			mOut.append(getGroupPropertyUnavailable("password expiration count"));
		}
	}	
	
	/**
   *  Renders the expiration count label.
	 * 
	 * @param mOut
	 */
	public void renderPasswordExpirationCountLabel(MarkupOutput mOut) {
		Tag label = generateLabel(getEventArgumentName(getModifyBasicInfoEvent(), 65536013)
				, getDescriptor(4043), isFeatureAvailable("edit-user-basic-properties"));
		
		label.render(mOut);
	}	
	
	/**
   *  Renders the expiration count field.
	 * 
	 * @param mOut
	 */
	public void renderPasswordExpirationCountField(MarkupOutput mOut) {
		if(getUserLoginInfo() != null) {
			
			String value = "";
			String eventArgumentName = getEventArgumentName(getModifyBasicInfoEvent(), 65536013);
			
   		    Date expDate = getUserLoginInfo().getPasswordExpirationDate();
   		    
   		    if(expDate != null) {   		    	
   		    	// The day count floors each timestamp to whole days since the epoch before
   		    	// subtracting, so it counts calendar-day boundaries in UTC, not elapsed 24-hour
   		    	// periods. For example, "now" at 23:00 on day 19000 and an expiry at 01:00 on day
   		    	// 19001 give 1, though only two hours apart. A past expiry gives a negative value.
   		    	Date _now = new Date();
   		    	// difference in whole days
   		    	Long diff = expDate.getTime()/1000/60/60/24 - _now.getTime()/1000/60/60/24;
   		    	value = String.valueOf(diff);
   		    }
   		    else {
   		    	// With no stored expiry date the field shows 30, matching the date field, which
   		    	// proposes a date 30 days ahead in the same case.
   		    	value = "30";
   		    }   		    
			
   		    Tag field = generateTextBox(eventArgumentName, value, "pwdExpDays", true, isFeatureAvailable("edit-user-basic-properties"));
   		    field.setAttribute("format", getDateFormatForLocale());
   		    
   		    String ntrErrFormat = getDescriptor(6172);   		    
   		    // The "###" token must be replaced before "##", because "##" also matches the first
   		    // two characters of "###". Reversing the order would leave a stray "#" in the message.
   		    String errorMessage = ntrErrFormat.replace("###", "0");
   		    String theFormat = getDescriptor(6171);
   		    errorMessage = errorMessage.replace("##", theFormat);
   		    field.setAttribute("ERR", errorMessage);
   		    field.setAttribute("last", value);
  		    
   		    field.render(mOut);
		}
		else {
			mOut.append(getGroupPropertyUnavailable("password expiration count"));
		}
	}
	
   /**
    * "DD/MM/YYYY" is used when the locale or its output format is null.
    */
   private String getDateFormatForLocale() {
      Locale loc = getLocale();
      //Make sure the default is valid
      String retVal = "DD/MM/YYYY";
	   
      if (loc != null) {
         //Get the format
         SimpleDateFormat spdf = (SimpleDateFormat)FormatUtils.getDateOutputFormat(loc);
			   	  
	    if (spdf != null) {
	    		// The pattern is upper-cased with the English locale so the result does not depend
	    		// on the default locale. For example, "M/d/yy" becomes "M/D/YY".
	    		retVal = spdf.toPattern().toUpperCase(Locale.ENGLISH);
	    }
	    }
      return retVal;
   }
	
	/**
   * Renders the frequency label and field.
	 * 
	 * @param mOut
	 */
	public void renderPasswordExpirationFrequency(MarkupOutput mOut) {
		if(isUser()) {
			renderPasswordExpirationFrequencyLabel(mOut);
			renderPasswordExpirationFrequencyField(mOut);
		}
		else {
			mOut.append(getGroupPropertyUnavailable("password expiration frequency"));
		}
	}	
	
	/**
   *  Renders the password expiration frequency label.
	 * 
	 * @param mOut
	 */
	public void renderPasswordExpirationFrequencyLabel(MarkupOutput mOut) {
		Tag label = generateLabel(getEventArgumentName(getModifyBasicInfoEvent(), 65536006)
				, getDescriptor(4044), isFeatureAvailable("edit-user-basic-properties"));
		
		label.render(mOut);
	}	
	
	/**
   *  Renders the password expiration frequency field.
	 * 
	 * @param mOut
	 */
	public void renderPasswordExpirationFrequencyField(MarkupOutput mOut) {
		if(getUserLoginInfo() != null) {
			
   		    Tag field = generateTextBox(getEventArgumentName(getModifyBasicInfoEvent(), 65536006)
   		    		, String.valueOf(getUserLoginInfo().getPasswordExpirationFrequency()), "pwdExpFreq", true, isFeatureAvailable("edit-user-basic-properties"));
   		    
   		    // The field is flagged with dty "1"; descriptor 6170 goes in "fld".
   		    field.setAttribute("dty", "1");   		    
   		    field.setAttribute("fld", getDescriptor(6170));
   		    field.render(mOut);
		}
		else {
			mOut.append(getGroupPropertyUnavailable("password expiration frequency"));
		}
	}	
	
	/**
   * Renders the account enabled field and label.
	 * 
	 * @param mOut
	 */
	public void renderIsAccountEnabled(MarkupOutput mOut) {
		if(isUser()) {
			renderIsAccountEnabledField(mOut);
  		renderIsAccountEnabledLabel(mOut);
  	}
  	else {
  		mOut.append(getGroupPropertyUnavailable("account enabled"));
  	}
	}	

	/**
   * Renders the account enabled label.
	 * 
	 * @param mOut
	 */
	public void renderIsAccountEnabledLabel(MarkupOutput mOut) {
		// The label is enabled only when both features are available, matching the checkbox.
		generateLabel(getEventArgumentName(getModifyBasicInfoEvent(), 65536007), getDescriptor(4045), isFeatureAvailable("edit-user-basic-properties") && isFeatureAvailable("enable-users")).render(mOut);
	}
	
	/**
   * Renders the account enabled field.
	 * 
	 * @param mOut
	 */
	public void renderIsAccountEnabledField(MarkupOutput mOut) {
		if(getUserLoginInfo() != null) {
			String argumentName = getEventArgumentName(getModifyBasicInfoEvent(), 65536007);			

			WebUser webUser = (WebUser)getUserEntityObject();
			// The checkbox is checked when the account is disabled. It is also checked for a new
			// user when the caller lacks "enable-users", so such a user starts out disabled unless
			// someone allowed to enable accounts changes it.
			boolean defaultEnabledValue = !webUser.isEnabled() || (webUser.isNew()  && !isFeatureAvailable("enable-users"));
						
			// The checkbox is editable only when both "edit-user-basic-properties" and
			// "enable-users" are available, the same rule the label uses.
			Tag field = generateCheckBox(argumentName, "1", defaultEnabledValue, "disable", "0", isFeatureAvailable("edit-user-basic-properties") && isFeatureAvailable("enable-users"));				 
			
			field.render(mOut);
		}
		else {
			mOut.append(getGroupPropertyUnavailable("account enabled"));
		}
	}

	/**
	 * Renders the NT authentication label and field.
	 * 
	 * @param mOut
	 */
	public void renderNTAuthentication(MarkupOutput mOut) {
		if(isUser()) {
  		renderNTAuthenticationLabel(mOut);
  		renderNTAuthenticationField(mOut);
  	}
  	else {
  		mOut.append(getGroupPropertyUnavailable("NT authentication"));
  	}		
	}
	
	/**
	 * Renders the NT authentication label field.
	 * 
	 * @param mOut
	 */
	public void renderNTAuthenticationLabel(MarkupOutput mOut) {
		generateLabel(getEventArgumentName(getModifyBasicInfoEvent(), 65536009), getDescriptor(4027)).render(mOut);
	}
	
	/**
	 * Renders the NT authentication field.
	 * 
	 * @param mOut
	 */
	public void renderNTAuthenticationField(MarkupOutput mOut) {
		if(isUser()) {
			String argName = getEventArgumentName(getModifyAuthenticationEvent(), 65536009);			
			String value = "";
			WebNTLoginInfo info = ((WebUser)getUserEntityObject()).getNTLoginInfo();
			if(info != null) {
				try {
					value = info.getWindowsAccountName();
				} catch (WebObjectsException e) {
					//do nothing
				} catch(UnsatisfiedLinkError ule) {
					// A missing native library is only logged, and the field renders empty. A
					// WebObjectsException also leaves it empty.
					Log.logger.logp(Level.WARNING, CLASS_NAME, "renderNTAuthenticationField", "EXCEPTION", ule);
				}
			}
			generateTextBox(argName, value, "nt", true).render(mOut);
		}
		else {
			mOut.append(getGroupPropertyUnavailable("NT authentication"));
		}
	}
	

  
	private WebRDBMSLoginInfo getRDBMSLoginInfo() {
		if (isUser())
		{
			return ((WebUser) getUserEntityObject()).getRDBMSLoginInfo();
		}
		return null;
	}
	
	  /**
	   * Renders the DB authentication label and field.
	   * 
	   * @param mOut
	   */
	  public void renderDBLogin(MarkupOutput mOut)
	  {
		  if (isUser())
		  {
			  renderDBLoginLabel(mOut);
			  renderDBLoginField(mOut);
		  }
		  else
		  {
			  mOut.append(getGroupPropertyUnavailable("DB authentication"));
		  }
	  }
	  
	  /**
	   * Renders the DB authentication label field.
	   * 
	   * @param mOut
	   */
	  public void renderDBLoginLabel(MarkupOutput mOut)
	  {
		  generateLabel(getEventArgumentName(getModifyBasicInfoEvent(), 
				  												 65536010), 
				  												 getDescriptor(4028)).render(mOut);
	  }
	  
	  /**
	   * Renders the DB authentication field.
	   * 
	   * @param mOut
	   */
	  public void renderDBLoginField(MarkupOutput mOut)
	  {
		  if (isUser())
		  {
			  String argName = getEventArgumentName(getModifyAuthenticationEvent(), 
					  										65536010);
			  String value = "";
			  WebRDBMSLoginInfo info = getRDBMSLoginInfo();
			  if(info != null)
			  {
				  value = info.getRDBMSLogin();
			  }
			  generateTextBox(argName, value, "dbId", true).render(mOut);
		  }
		  else
		  {
			  mOut.append(getGroupPropertyUnavailable("DB authentication"));
		  }
	  }
	  
	  /**
	   * Renders the DB password label and field.
	   * 
	   * @param mOut
	   */
	  public void renderDBPassword(MarkupOutput mOut) {
		  if (isUser())
		  {
			  renderDBPasswordLabel(mOut);
			  renderDBPasswordField(mOut);
		  }
		  else
		  {
			  mOut.append(getGroupPropertyUnavailable("DB password"));
		  }
	  }
	  
	  /**
	   * Renders the DB password label field.
	   * 
	   * @param mOut
	   */
	  public void renderDBPasswordLabel(MarkupOutput mOut) {
		  generateLabel(getEventArgumentName(getModifyBasicInfoEvent(), 65536011), 
				  			 getDescriptor(4029)).render(mOut);
	  }
	  
	  /**
	   * Renders the DB password field.
	   * 
	   * @param mOut
	   */
	  public void renderDBPasswordField(MarkupOutput mOut) {
		  if (isUser())
		  {
			  String argName = getEventArgumentName(getModifyAuthenticationEvent(),
			  										65536011);      
			  String text = "";
			  WebRDBMSLoginInfo info = getRDBMSLoginInfo();
			  if(info != null)
			  {
				  // The password placeholder is used only when RDBMS login info exists.
				  text = USER_EVENT_GUI_PASSWORD_FIELD_TEXT;
			  }
			  Tag field = generateTextBox(argName, text, "dbPwd", true);
			  field.setAttribute("type", "password");
			  field.render(mOut);
		  }
		  else
		  {
			  mOut.append(getGroupPropertyUnavailable("DB password"));
		  }
	  }
	  
	  
	
	/**
	  * Renders the LDAP authentication label and field.
	  * 
	  * @param mOut
	  */
	 public void renderLDAPLogin(MarkupOutput mOut) {
		 renderLDAPLoginLabel(mOut);
	 	 renderLDAPLoginField(mOut);
	 }
	 
	 /**
	  * Renders the LDAP authentication label field.
	  * 
	  * @param mOut
	  */
	 public void renderLDAPLoginLabel(MarkupOutput mOut) {
		 generateLabel(getEventArgumentName(getModifyBasicInfoEvent(), 32768003), 
				 getDescriptor(4030)).render(mOut);
	 }
	 
	 /**
	  * Renders the LDAP authentication field.
	  * 
	  * @param mOut
	  */
	 public void renderLDAPLoginField(MarkupOutput mOut) {		
		 // Unlike the other authentication fields there is no user check here, so groups also get
		 // an LDAP field.
		 if(getUserEntityObject() != null) {
			String argName = getEventArgumentName(getModifyAuthenticationEvent(), 32768003);			
			String value = "";
			WebLDAPLoginInfo info = getUserEntityObject().getLDAPLoginInfo();
			if(info != null) {
				value = info.getLDAPDN();
			}
			generateTextBox(argName, value, "ldap", true).render(mOut);
		}
		else 
		{
			mOut.append(getGroupPropertyUnavailable("LDAP authentication"));
		}
	 }
  
  
  /**
   * Renders the third party authentication label field.
   * 
   * @param mOut
   */
  public void renderTrustAuthLoginLabel(MarkupOutput mOut) {
      generateLabel(getEventArgumentName(getModifyBasicInfoEvent(), 32768010), 
              getDescriptor(6066)).render(mOut);
  }
  
  /**
   * Renders the trusted authentication field.
   * 
   * @param mOut
   */
  public void renderTrustAuthLoginField(MarkupOutput mOut) {      
      // This is rendered for groups as well as users, whenever the entity loaded.
      if(getUserEntityObject() != null) {
          WebSimpleSecurityPluginLoginInfo info = getUserEntityObject().getSimpleSecurityPluginLoginInfo();
          String argName = getEventArgumentName(getModifyAuthenticationEvent(), 32768010);           
          String value = "";
          if(info != null) {
              value = info.getUid();
          }
          generateTextBox(argName, value, "sso", true).render(mOut);
      }
      else 
      {
          mOut.append(getGroupPropertyUnavailable("trusted authentication"));
      }
  }
  
  
}
