package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ProjectInformation;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.LoginBean;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.objects.WebClusterAdmin;
import com.ralrerix.web.objects.WebClusterInfo;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Transform used to render the upper level login dialog (project/server/password etc)
 */
public class LoginTransform extends AbstractAppTransform {
	
	public FormalParameter _fpImgUpLeft =	addFormalParameter("imgUpLeft",	1, "loginUpperLeftCorner.gif", "Indicates the image to be displayed at the top left corner of the login box.");
	private String _imgUpLeftCorner;					
	public FormalParameter _fpImgUpRight;
	private String _imgUpRightCorner;					
	public FormalParameter _fpImgLowLeft;
	private String _imgLowLeftCorner;					
	public FormalParameter _fpImgLowRight;
	private String _imgLowRightCorner;

	/**
	 * These names match the ones passed to addFormalParameter and must be kept in step with them.
	 */
	public static final String FP_IMAGE_UP_LEFT_CORNER		= "imgUpLeft";
	public static final String FP_IMAGE_UP_RIGHT_CORNER		= "imgUpRight";
	public static final String FP_IMAGE_LOW_LEFT_CORNER		= "imgLowLeft";
	public static final String FP_IMAGE_LOW_RIGHT_CORNER	= "imgLowRight";
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.LoginTransform";

	
	public LoginTransform() {
		super();
		
		// _fpImgUpLeft is created by its field initializer, which runs after super() and before
		// this body, so it can be annotated here like the other three.
		setAnnotation(_fpImgUpLeft, FormalParameterAnnotation.USABLE);
		_fpImgUpRight = addFormalParameter("imgUpRight",	1, "loginUpperRightCorner.gif", "Indicates the image to be displayed at the top right corner of the login box.");
		setAnnotation(_fpImgUpRight, FormalParameterAnnotation.USABLE);
		_fpImgLowLeft = addFormalParameter("imgLowLeft",	1, "loginLowerLeftCorner.gif", "Indicates the image to be displayed at the bottom left corner of the login box.");
		setAnnotation(_fpImgLowLeft, FormalParameterAnnotation.USABLE);
		_fpImgLowRight = addFormalParameter("imgLowRight",	1, "loginLowerRightCorner.gif", "Indicates the image to be displayed at the bottom right corner of the login box.");
		setAnnotation(_fpImgLowRight, FormalParameterAnnotation.USABLE);
		
		// The markup uses fixed class names such as login-title and login-border, so the inherited
		// prefix parameter is marked as not used, and only when that field is set.
		if (cssPrefix != null) {
			setAnnotation(cssPrefix, FormalParameterAnnotation.NOT_USED);
		}
	}
	
	/**
	 * renders the project requested during login, using alias
	 * @param output
	 */
	public void renderProjectSection(MarkupOutput output ) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderProjectSection",output);
		}

		// The project section is left empty when the login-first preference is on.
		if (isLoginFirst()) {
			return;
		}
		
		
		String projectName=getLoginBean().getLoginRequiredProjectName();
		String projectAlias = HTTPHelper.getProjectAlias(getLoginBean().getLoginRequiredServerName(),
				getLoginBean().getLoginRequiredPortNumber(), projectName,  getLocale(false, null));
		
		// Nothing is rendered when no alias is found.
		if (projectAlias!=null){
			output.appendHtml(projectAlias);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderProjectSection");
		}
	}
	
	/**
	 * renders the server requested during login using alias
	 * @param output
	 */
	public void renderServerSection(MarkupOutput output ) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderServerSection",output);
		}

		// The server section is left empty when the login-first preference is on.
		if (isLoginFirst()) {
			return;
		}
		
		try{
			// The session's project list is passed to getServerAlias as List<ProjectInformation>
			// without a check; each entry is cast when read.
			ArrayList projectsList = getAppContext().getAppSessionManager().getProjectsList();
			
			String requiredServer = getLoginBean().getLoginRequiredServerName();
			String requestedProject=getLoginBean().getLoginRequiredProjectName();
			String requestedServerAlias = getLoginBean().getServerAlias();
			
			String serverAlias=getServerAlias(projectsList,requiredServer,requestedProject);
			
			// The server-side alias is rendered even when it differs from the alias the bean
			// holds. The difference, compared case-insensitively, is only logged.
			if (serverAlias!=null){
				output.appendHtml(serverAlias);
				if (!serverAlias.equalsIgnoreCase(requestedServerAlias)) {
					if (Log.logger.isLoggable(Level.INFO)) {
						Log.logger.logp(Level.INFO, CLASS_NAME, "renderServerSection", "Server Alias doesn't match the value from server side.");
					}
				}
			}
			else {
				if (Log.logger.isLoggable(Level.INFO)) {
					Log.logger.logp(Level.INFO, CLASS_NAME, "renderServerSection", "Server and Project doesn't match the value from server side.");
				}
			}
		}catch(WebAppException e){
			if (Log.logger.isLoggable(Level.WARNING)) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderServerSection", "EXCEPTION", e.getMessage());
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderServerSection");
		}
	}
	
	/**
	 * finds the server alias of the project being requested,  
	 * later this alias is matched with  alias passed
	 * @param projectsList
	 * @param requestedServer
	 * @param requestedProject
	 * @return the server alias, or null if none matches
	 */
	private String getServerAlias(List<ProjectInformation> projectsList,String requestedServer,String requestedProject){
		// Any null input yields null, which the caller logs as a mismatch.
		if ((projectsList ==null)||(requestedServer==null) || (requestedProject==null)) { return null;}
		
		WebObjectsFactory factory = WebObjectsFactory.getInstance();
		WebClusterAdmin wca = factory.getClusterAdmin();
		String requestedServerAlias=null;
	
		try {
			// Clusters are refreshed before the lookup, so node membership is read fresh on every
			// call.
			wca.refreshAllClusters();	
			WebClusterInfo cluster = wca.getClusterInfos().getCluster(requestedServer);

			// An unknown cluster leaves the result null.
			if (cluster!=null) {
				for (int index=0;index<projectsList.size();index++){
					ProjectInformation prjInfo=(ProjectInformation)projectsList.get(index);
					String serverName=prjInfo.getServerName();
					String projectName=prjInfo.getProjectName();
					if ((serverName==null) ||(projectName==null)){
						 continue;
					}
					// The first entry whose project name matches exactly (case-sensitive) and
					// whose server is a node of the requested cluster wins. Entries with a null
					// server or project name were skipped above.
					if ((projectName.equals(requestedProject))&&(cluster.getNode(serverName)!=null)){
						requestedServerAlias=prjInfo.getServerAlias();
						break;
					}
				}
			}
		} catch (WebObjectsException e) {
			if (Log.logger.isLoggable(Level.WARNING)) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getServerAlias", "EXCEPTION", e.getMessage());
			}
		}
		return requestedServerAlias;
	}

	/**
	 * returns whether autocomplete attribute is enabled in the login form
	 * @return
	 */
	public boolean isAutoCompleteEnabled() {
		// Returns false when the admin preferences are missing; only the exact value "1" enables
		// autocomplete.
		Preferences prefs = ControllerHelper.getAdminPrefs();
		boolean autocompleteAttr = false;
		if (prefs != null) {
			autocompleteAttr = "1".equals(prefs.getValue("autocomplete"));
		}

		return autocompleteAttr;
	}
	
		
	/**
	 * Renders a link to log in as a guest
	 * @param output The MarkupOutput where the link should be written
	 * @param evtGuest The WebEvent with all of the parameters for this link
	 */
	public void renderGuestAuthenticationLink(MarkupOutput output, WebEvent evtGuest) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderGuestAuthenticationLink", new Object[] { output, evtGuest });
		}

		output.append(getDescriptor(853));
		output.append("<BR />");
		output.append(getDescriptor(854));
		output.append("<BR />");
		// A 1x5 blank image adds vertical space between the text and the link.
		ImageTag blankImage = getTagsFactory().newImageTag();
		blankImage.setSrc(_imgBlank);
		blankImage.setWidth("1");
		blankImage.setHeight("5");
		blankImage.render(output);		
		output.append("<BR />");

		Tag aGen = generateAnchor(evtGuest);
		aGen.renderOpenTag(output);
		output.append("<SPAN CLASS=login-quick-links>");
		output.append(getDescriptor(28));
		output.append("</SPAN>");
		aGen.renderCloseTag(output);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderGuestAuthenticationLink");
		}
	}


	
	/**
	 * Render a link to log into ServerSessionPrivilege
	 * @param output The MarkupOutput where the link should be written
	 * @param evtSSP The WebEvent with all of the parameters for this link 
	 */
	public void renderSSPAuthenticationLink(MarkupOutput output, WebEvent evtSSP) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSSPAuthenticationLink", new Object[] { output, evtSSP });
		}

		
		ImageTag blankImage = getTagsFactory().newImageTag();
		blankImage.setSrc(_imgBlank);
		blankImage.setWidth("1");
		blankImage.setHeight("5");
		blankImage.render(output);
		output.append("<BR />");
		
		Tag aGen = generateAnchor(evtSSP);
		aGen.renderOpenTag(output);
		output.append("<SPAN CLASS=login-quick-links>");
		output.append(getDescriptor(4611));
		output.append("</SPAN>");
		aGen.renderCloseTag(output);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSSPAuthenticationLink");
		}
	}

	
	/**
	 * Render a link to log in as a Windows user
	 * @param output The MarkupOutput where the link should be written
	 * @param evtWin The WebEvent with all of the parameters for this link
	 */
	public void renderWindowsAuthenticationLink(MarkupOutput output, WebEvent evtWin) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderWindowsAuthenticationLink", new Object[] { output, evtWin });
		}

		
		output.append(getDescriptor(856));
		output.append(" ");
		output.append(getDescriptor(2734));
		output.append("<BR />");

		ImageTag blankImage = getTagsFactory().newImageTag();
		blankImage.setSrc(_imgBlank);
		blankImage.setWidth("1");
		blankImage.setHeight("5");
		blankImage.render(output);
		output.append("<BR />");
		
		Tag aGen = generateAnchor(evtWin);
		aGen.renderOpenTag(output);
		output.append("<SPAN CLASS=login-quick-links>");
		output.append(getDescriptor(33));
		output.append("</SPAN>");
		aGen.renderCloseTag(output);
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderWindowsAuthenticationLink");
		}
	}
	
	
	/**
	 * Render the login\guest links section
	 * @param output The MarkupOutput where the login content should be written
	 * @param theBean Not used; the transform's own LoginBean is used
	 * @param evtLogin Not used
	 * @param evtCancel Not used
	 * @deprecated use renderNTGuestLoginSection(MarkupOutput output)
	 */
	@Deprecated
	public void renderNTGuestLoginSection(MarkupOutput output, LoginBean theBean, WebEvent evtLogin, WebEvent evtCancel) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderNTGuestLoginSection", new Object[] { output, theBean, evtLogin, evtCancel });
		}
		renderNTGuestLoginSection(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderNTGuestLoginSection");
		}
	}
	
	public void renderNTGuestLoginSection(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderNTGuestLoginSection", output);
		}
		
		LoginBean theBean = getLoginBean();
		WebEvent evtLogin = getLoginEvent(theBean);
		
		final int AUTHMODE_WINDOWS		= 2;		// Value used to declare Windows authentication
		final int AUTHMODE_GUEST		= 8;		// Value used to declare guest authentication (logged in anonymously)
		final int AUTHMODE_SERVER_SESSION_PRIVILEGE = 64;		// Value used to declare Server Session Privilege
		
	
		
		int loginAuthMode = theBean.getAvailableAuthenticationModes();				// Get the current authentication mode that we are in
		// Each flag tests a single bit, so a mode of 10 (8 | 2) shows both the guest and Windows
		// links.
		boolean guestEnabled = ((loginAuthMode & AUTHMODE_GUEST) != 0);				// Determine if guest is now enabled
		boolean windowsEnabled = ((loginAuthMode & AUTHMODE_WINDOWS) != 0);			// Determine if windows is now enabled
		boolean serverSessionPrivilegeEnabled = ((loginAuthMode & AUTHMODE_SERVER_SESSION_PRIVILEGE) != 0);		// Determine if ServersessionPrivilege is now enabled
	
		// Nothing is rendered when none of the link modes is on.
		if (windowsEnabled || guestEnabled || serverSessionPrivilegeEnabled) {		// If the Windows\Guest\SSP login is available
			// Render the Guest\Windows\SSP login options
			output.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=5>");			// Open the alternative login options table
			
			if (windowsEnabled) {													// If the Windows login are expose as an option
				output.append("<TR>");
				output.append("<TD>");
				// The same event object serves every link. The mode argument is overwritten just
				// before each anchor is generated, so each set must stay ahead of its render call.
				evtLogin.setArgumentValue(3041, String.valueOf(AUTHMODE_WINDOWS));// Login using windows
				renderWindowsAuthenticationLink(output, evtLogin);							// Render the Windows user link
				output.append("</TD>");
				output.append("</TR>");
			}
						
			if (guestEnabled) {														// If the Guest login are expose as an option
				
				output.append("<TR>");
				output.append("<TD>");
				evtLogin.setArgumentValue(3041, String.valueOf(AUTHMODE_GUEST));	// Login using guest
				renderGuestAuthenticationLink(output, evtLogin);							// Render the login as a guest link
				output.append("</TD>");
				output.append("</TR>");
			}
			
			if (serverSessionPrivilegeEnabled) {
				output.append("<TR>");
				output.append("<TD>");
				evtLogin.setArgumentValue(3041, String.valueOf(AUTHMODE_SERVER_SESSION_PRIVILEGE));	// Login using Server Session Privilege
				renderSSPAuthenticationLink(output, evtLogin);							// Render the login as a link
				output.append("</TD>");
				output.append("</TR>");
			}
			
			output.append("</TABLE>");												// Close the window\guest\ssp login options table
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderNTGuestLoginSection");
		}
	}
	
	/**
	 * Render the standard\NT\Guest box (this is the box that contains all of the information to log in). This includes the window controls on the top, the main content area and the messages\status information (and form)
	 * 
	 * @param output The MarkupOutput where the login content should be written
	 * @param bean The LoginBean that provides the necessary state information
	 */
	@Deprecated
	public void renderLoginDialog(MarkupOutput output, LoginBean bean) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderLoginDialog", new Object[] { output, bean });
		}
		renderLoginDialog(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderLoginDialog");
		}
	}
		
	public void renderLoginDialog(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderLoginDialog", output);
		}
		
		LoginBean theBean = getLoginBean();
		WebEvent evtLogin = getLoginEvent(theBean);
		
		final int AUTHMODE_STANDARD		= 1;		// Value used to declare standard authentication
		final int AUTHMODE_WINDOWS		= 2;		// Value used to declare Windows authentication
		final int AUTHMODE_GUEST		= 8;		// Value used to declare guest authentication (logged in anonymously)
		final int AUTHMODE_LOGIN_INVALID = 16;		// Value used to declare Login Name/password is invalid
		final int AUTHMODE_PASSWD_EXPIRED = 32;		// Value used to declare user's password expired
		final int AUTHMODE_SERVER_SESSION_PRIVILEGE = 64;		// Value used to declare Server Session Privilege
	

		// Nothing at all is rendered when the bean has no login event.
		if (evtLogin != null) {								// If we have a 'login' event
			String eventURLFormAction = getLoginEventFormAction(theBean, evtLogin, 3010);
			
			int loginAuthMode = theBean.getAvailableAuthenticationModes();				// Get the current authentication mode that we are in
			boolean guestEnabled = ((loginAuthMode & AUTHMODE_GUEST) != 0);				// Determine if guest is now enabled
			boolean windowsEnabled = ((loginAuthMode & AUTHMODE_WINDOWS) != 0);			// Determine if windows is now enabled
			boolean loginIncorrectEnabled = ((loginAuthMode & AUTHMODE_LOGIN_INVALID) != 0);	// Determine if the password incorrect is enabled
			boolean passwordExpiredEnabled = ((loginAuthMode & AUTHMODE_PASSWD_EXPIRED) != 0);	// Determine if the password expired is enabled
			boolean standardLoginEnabled = ((loginAuthMode & AUTHMODE_STANDARD) != 0);	// Determine if the standard login fields should be enabled
			boolean serverSessionPrivilegeEnabled = (loginAuthMode & AUTHMODE_SERVER_SESSION_PRIVILEGE) != 0;
			
			// Determine if the 'standard' login area should be treated as if were enabled
			standardLoginEnabled |= (!(loginIncorrectEnabled || passwordExpiredEnabled || windowsEnabled || guestEnabled || serverSessionPrivilegeEnabled));	// Determine if the standard login fields should be enabled
		
			output.append("<BR />");																// Start from a new line
			
			boolean loginAsGuestEnabled = (guestEnabled || windowsEnabled);							// Determine if the login as windows user or guest links are shown
			// Cell widths add up to the table width: 11 + 237 + 11 = 259 with three columns, and
			// 11 + 237 + 2 + 139 + 11 = 400 when the divider and links columns are present. The
			// header and footer rows use the same widths, so a change here must be made there too.
			String tableCols = loginAsGuestEnabled ? "5" : "3";										// If we have a 'guest' login, we're going to have to render a central column
			String tableWidth = loginAsGuestEnabled ? "400" : "259";								// If we have 'guest' login (empty table col) we're going to require more space in the table
			String tableCSS = "login-global";
			if (loginAsGuestEnabled) {
				tableCSS = "login-links-section";
			}
			
			// Add autocomplete param
			String autoCompleteAttr = "";
			// The form asks the browser not to autocomplete unless the admin preference is exactly
			// "1".
			if(!isAutoCompleteEnabled()) {
				autoCompleteAttr = "autocomplete=\"off\"";
			}
			
			if (eventURLFormAction != null) {											// If we should use an alternative URL for the form, use it
				
				// The form is named "loginForm" and left open here. renderStandardLoginSection
				// looks it up by that name and writes the closing tag after the login button.
				getEventManager().generateOpenFormForEvent(output,				// Render the login form
						 0, 
						 eventURLFormAction, 
						 "loginForm", 
						 "POST", 
						 "", 
						 autoCompleteAttr);
			}
			else {			
				getEventManager().generateOpenFormForEvent(output,				// Render the login form
						 0, 
						 evtLogin, 
						 "loginForm", 
						 "POST", 
						 "", 
						 autoCompleteAttr);
			}			
				
			output.append("<TABLE CLASS=login-global WIDTH=");						// Begin the overall table presentation of the login dialog
			output.append(tableWidth);
			output.append(" BORDER=0 CELLSPACING=0 CELLPADDING=0>");
			
			renderLoginDialogHeader(output, theBean);								// Render the header of the login dialog
			
			
			// ************************************************************************************************************************************************************************************************************************************************************
			// * Now add in the main content of the login dialog
			// ************************************************************************************************************************************************************************************************************************************************************
			output.append("<TR>");
				output.append("<TD CLASS=login-border COLSPAN=");
				output.append(tableCols);
				output.append(" HEIGHT=2>");
				// One blank image serves every spacer in this row. Its height is set to 1 after
				// the border cell, so all later renders in the row use that height.
				ImageTag imgBlank = getTagsFactory().newImageTag();
				imgBlank.setSrc(_imgBlank);
				imgBlank.setWidth("1");
				imgBlank.setHeight("2");
				imgBlank.render(output);
				output.append("</TD>");
			output.append("</TR>");
			
			output.append("<TR>");
					output.append("<TD WIDTH=11>");									// Add a spacer element
						imgBlank.setHeight("1");
						imgBlank.render(output);
					output.append("</TD>");
					output.append("<TD WIDTH=237 ALIGN=LEFT VALIGN=");					// Add in the standard login dialog content
					if (loginIncorrectEnabled || passwordExpiredEnabled || standardLoginEnabled) {
						output.append("TOP");											// If there is important elements to render, put this on the top
					}
					else {
						output.append("BOTTOM");										// Otherwise there is nothing important - change to bottom
					}
					
					output.append(">");
						renderStandardLoginSection(output);
						
					output.append("</TD>");
					
					// Adds the same 2-pixel divider and 139-pixel links columns as the header and
					// footer, so the rows line up.
					if (windowsEnabled || guestEnabled || serverSessionPrivilegeEnabled) {						// If we should add in any guest login information
						output.append("<TD CLASS=login-border WIDTH=2>");			// Draw the beginning of the border line out like so
						imgBlank.render(output);
						output.append("</TD>");
						// Evenly space to line up with the vertical dividing line
						output.append("<TD CLASS=login-links-section WIDTH=139 ALIGN=LEFT VALIGN=TOP>");
							renderNTGuestLoginSection(output);						// Add in the WindowsUser\Guest user content (appear on multiple adjacent columns)
						output.append("</TD>");
					}
					
					output.append("<TD CLASS=\"");	
					output.append(tableCSS);
					output.append("\" WIDTH=11>");											// Add a spacer element
					
					 
						imgBlank.render(output);
					output.append("</TD>");
			output.append("</TR>");
			
			renderLoginDialogFooter(output, theBean);								// Render the bottom window of the login dialog
			
			output.append("</TABLE>");												// End of the overall table presentation of the login dialog
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderLoginDialog");
		}
	}
	
	/**
	 * @deprecated use renderLoginDialogHeader(MarkupOutput output)
	 */
	@Deprecated
	public void renderLoginDialogHeader(MarkupOutput output, LoginBean bean) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderLoginDialogHeader", new Object[] { output, bean });
		}
		renderLoginDialogHeader(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderLoginDialogHeader");
		}
	}
	
	public void renderLoginDialogHeader(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderLoginDialogHeader", output);
		}
		
		LoginBean theBean = getLoginBean();
		
		boolean guestEnabled = false;										// Determine if guest is now enabled
		boolean windowsEnabled = false;
		boolean serverSessionPrivilegeEnabled = false;
		// Without a bean all flags stay false and only the three-column header is drawn.
		if (theBean != null) {
			int loginAuthMode = theBean.getAvailableAuthenticationModes();				// Get the current authentication mode that we are in
			guestEnabled = ((loginAuthMode & 8) != 0);				// Determine if guest is now enabled
			windowsEnabled = ((loginAuthMode & 2) != 0);			// Determine if windows is now enabled
			serverSessionPrivilegeEnabled = (loginAuthMode & 64) != 0;
		}
		// Add the blue line that makes up the header of the login dialog (this is rendered in multiple columns - depending on the layout of the dialog)
		output.append("<TR>");												// Start a new row
			output.append("<TD CLASS=login-title WIDTH=11 ALIGN=LEFT VALIGN=TOP>");	// Small left 'corner' column
				// One image tag is reused for every cell. Each render sets source, width and
				// height again, because earlier values would otherwise carry over.
				ImageTag imgCorner = getTagsFactory().newImageTag();
				imgCorner.setSrc(_imgUpLeftCorner);
				imgCorner.setWidth("11");
				imgCorner.setHeight("11");
				imgCorner.render(output);
			output.append("</TD>");
			output.append("<TD CLASS=login-title WIDTH=237 ALIGN=LEFT VALIGN=MIDDLE>");	// Standard column
				output.append("<SPAN CLASS=login-title-text>");
				output.append(getDescriptor(20));
				output.append("</SPAN></TD>");
			
				// The extra columns keep the header aligned with the content row when links are
				// shown.
				if (windowsEnabled || guestEnabled || serverSessionPrivilegeEnabled) {			// If we have a 'guest' login, we're going to have to render a central column
					output.append("<TD CLASS=login-title WIDTH=2>");						// Add a spacer element
					imgCorner.setSrc(_imgBlank);
					imgCorner.setWidth("1");
					imgCorner.setHeight("1");
					imgCorner.render(output);
					output.append("</TD>");
					output.append("<TD CLASS=login-title WIDTH=139 ALIGN=LEFT VALIGN=MIDDLE>");	// Standard column
						output.append("<SPAN CLASS=login-title-text>&nbsp;</SPAN></TD>");
				}
			
			output.append("<TD CLASS=login-title WIDTH=11 ALIGN=RIGHT VALIGN=TOP>");	// Small right 'corner' header
				imgCorner.setSrc(_imgUpRightCorner);
				imgCorner.setWidth("11");
				imgCorner.setHeight("11");
				imgCorner.render(output);
			output.append("</TD>");
		output.append("</TR>");
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderLoginDialogHeader");
		}
	}
		
	/**
	 * 
	 * @param output The MarkupOutput where the login content should be written
	 * @param theBean The LoginBean that provides the necessary state information
	 */
	@Deprecated
	public void renderLoginDialogFooter(MarkupOutput output, LoginBean theBean) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderLoginDialogFooter", new Object[] { output, theBean });
		}
		renderLoginDialogFooter(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderLoginDialogFooter");
		}
	}
	
	public void renderLoginDialogFooter(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderLoginDialogFooter", output);
		}
		
		LoginBean theBean = getLoginBean();
		
		boolean guestEnabled = false;										// Determine if guest is now enabled
		boolean windowsEnabled = false;
		boolean serverSessionPrivilegeEnabled = false;
		if (theBean != null) {
			int loginAuthMode = theBean.getAvailableAuthenticationModes();				// Get the current authentication mode that we are in
			guestEnabled = ((loginAuthMode & 8) != 0);				// Determine if guest is now enabled
			windowsEnabled = ((loginAuthMode & 2) != 0);			// Determine if windows is now enabled
			serverSessionPrivilegeEnabled = (loginAuthMode & 64) != 0;
		}

		// Add the footer line that makes up the bottom of the login dialog (this is rendered in a
		// multiple of columns - depending on the layout of the dialog)
		String tableCSS = "login-global";										// Determine what color the bottom right corner should be, using the same style as last row we rendered
		// Uses the same class as the right spacer cell of the content row, so the corner cell
		// matches the column above it.
		if (windowsEnabled || guestEnabled) {
			tableCSS = "login-links-section";
		}
		
		output.append("<TR>");												// Start a new row
			output.append("<TD CLASS=login-global WIDTH=11 ALIGN=LEFT VALIGN=BOTTOM>");	// Small left 'corner' column (needs to be bottom aligned)
			
			ImageTag imgCorner = getTagsFactory().newImageTag();
			imgCorner.setSrc(_imgLowLeftCorner);
			imgCorner.setWidth("11");
			imgCorner.setHeight("11");
			imgCorner.render(output);
			output.append("</TD>");
			
			output.append("<TD CLASS=login-global WIDTH=237>");				// Standard column
				imgCorner.setSrc(_imgBlank);
				imgCorner.setWidth("1");
				imgCorner.setHeight("1");
				imgCorner.render(output);
			output.append("</TD>");
			
			// Mirrors the divider and links columns of the content row.
			if (windowsEnabled || guestEnabled || serverSessionPrivilegeEnabled) {	// Render the Guest\Windows\SSP login options columns
				output.append("<TD CLASS=login-border WIDTH=2>");				// Draw the beginning of the border line out like so
				imgCorner.render(output);
				output.append("</TD>");
				output.append("<TD CLASS=login-links-section WIDTH=139>");		// Standard column
				imgCorner.render(output);
				output.append("</TD>");
			}
		
			output.append("<TD CLASS=\"");
			output.append(tableCSS);
			output.append("\" WIDTH=11 ALIGN=RIGHT VALIGN=BOTTOM>");			// Small right 'corner' header
				imgCorner.setSrc(_imgLowRightCorner);
				imgCorner.setWidth("1");
				imgCorner.setHeight("1");
				imgCorner.render(output);
			output.append("</TD>");
		output.append("</TR>");
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderLoginDialogFooter");
		}
	}
	
	@Deprecated
	public void renderStandardLoginSection(MarkupOutput output, LoginBean theBean, WebEvent evtLogin, WebEvent evtCancel) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderStandardLoginSection", new Object[] { output, theBean, evtLogin, evtCancel });
		}
		renderStandardLoginSection(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderStandardLoginSection");
		}
	}
	
	public void renderStandardLoginSection(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderStandardLoginSection", output);
		}
		
		LoginBean theBean = getLoginBean();
		WebEvent evtLogin = getLoginEvent(theBean);
		WebEvent evtCancel = getCancelEvent(theBean);
		
		
		final int AUTHMODE_STANDARD		= 1;		// Value used to declare standard authentication
		final int AUTHMODE_WINDOWS		= 2;		// Value used to declare Windows authentication
		final int AUTHMODE_GUEST		= 8;		// Value used to declare guest authentication (logged in anonymously)
		final int AUTHMODE_LOGIN_INVALID = 16;		// Value used to declare Login Name/password is invalid
		final int AUTHMODE_PASSWD_EXPIRED = 32;		// Value used to declare user's password expired
		final int AUTHMODE_SERVER_SESSION_PRIVILEGE = 64;		// Value used to declare Server Session Privilege
	
		
		int loginAuthMode = theBean.getAvailableAuthenticationModes();				// Get the current authentication mode that we are in
		boolean guestEnabled = ((loginAuthMode & AUTHMODE_GUEST) != 0);				// Determine if guest is now enabled
		boolean windowsEnabled = ((loginAuthMode & AUTHMODE_WINDOWS) != 0);			// Determine if windows is now enabled
		boolean loginIncorrectEnabled = ((loginAuthMode & AUTHMODE_LOGIN_INVALID) != 0);	// Determine if the password incorrect is enabled
		boolean passwordExpiredEnabled = ((loginAuthMode & AUTHMODE_PASSWD_EXPIRED) != 0);	// Determine if the password expired is enabled
		boolean standardLoginEnabled = ((loginAuthMode & AUTHMODE_STANDARD) != 0);	// Determine if the standard login fields should be enabled
		boolean serverSessionPrivilegeEnabled = (loginAuthMode & AUTHMODE_SERVER_SESSION_PRIVILEGE) != 0;
		// Determine if the 'standard' login area should be treated as if were enabled
		standardLoginEnabled |= (!(loginIncorrectEnabled || passwordExpiredEnabled || windowsEnabled || guestEnabled || serverSessionPrivilegeEnabled));
		String username = theBean.getLoginRequiredUserName();
		// A missing user name is shown as an empty field.
		if (username == null) username = "";

		int preSelectedMode = 1;																// Default mode, select the standard radio
		
		output.append("<TABLE CELLSPACING=1 CELLPADDING=5>");
			output.append("<TR>");
			output.append("<TD>");
	
				// standardLoginEnabled was forced on above when no other mode bit is set. So a
				// mode of 0, or one holding only bits not tested here such as 4, still shows the
				// user name and password fields.
				if (loginIncorrectEnabled || passwordExpiredEnabled || standardLoginEnabled) {								// Check if the current authentication mode includes MODE_INVALID or standard login					
					// The bean's default mode is only read when this section is shown. It may name
					// a mode offered as a link (2, 8 or 64); the block below replaces that with
					// standard, then 16, then 32, in that priority.
					preSelectedMode = theBean.getDefaultAuthenticationMode();
					String loginEventArgument = getLoginEventFormAction(theBean, evtLogin, 3010);	// Determine if we need to render an alternative form for the login event
					if (loginEventArgument == null) {																// If we are not using an alternative URL for the form
						// Hidden inputs for the login event are written only when the event is not
						// already carried in the form's action URL. This uses the same call and
						// event id as renderLoginDialog, so the two choices agree.
						HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, evtLogin);
					}
					
					output.append(getDescriptor(1161));															// " Username ";
					output.append("<BR />");
					
					InputTag inputUser = HTMLHelper.newInputText(getArgumentName(evtLogin, 3039), username, "25", "250",
							newNamespaceEncoder());
					inputUser.setCssClass("login-box");
					inputUser.render(output);
						
					output.append("<BR />");
					
					
					final StringBuilder sb = new StringBuilder();
					sb.append( "function focusLogin() {\n");
					sb.append("var loginForm = document.loginForm;\n");
					sb.append("if (loginForm) {\n");
					// The script reaches the user field through document.loginForm. The form name
					// given in renderLoginDialog and the name of argument 3039 must stay in step
					// with it.
					sb.append("var loginBox = loginForm." + getArgumentName(evtLogin, 3039) + ";\n");
					// Errors from focus() are swallowed, so a field that cannot take focus does
					// not abort the inline script.
					sb.append("if (loginBox) try {loginBox.focus();} catch(err) {}\n}" );
					sb.append("}\n");					
					
					// In DHTML mode focusLogin is only defined here, not called.
					if (!isDHTML) {
						sb.append( "focusLogin();\n" );
					}
					ClientSideHelper.addInlineScript(output, getAppContext(), sb);
					
					output.append(getDescriptor(1162));															// " Password ";
					output.append("<BR />");
					
					InputTag inputPass = getTagsFactory().newInputTag();
					inputPass.setType("password");
					inputPass.setAttribute("name",getArgumentName(evtLogin, 3040));
					inputPass.setAttribute("size", "25");
					inputPass.setAttribute("maxlength", "250");
					inputPass.setCssClass("login-box");
					inputPass.render(output);
					output.append("<BR /><BR />");
					
					output.append("<TABLE CELLSPACING=0 CELLPADDING=0>");
						String authModeArgName = getArgumentName(evtLogin, 3041);		// Get the name of the argument that we will use for the options

						// Offer a choice of radio buttons only when at least two of these modes are available
						boolean displayAsChoice = (standardLoginEnabled && loginIncorrectEnabled) || (loginIncorrectEnabled && passwordExpiredEnabled) || (standardLoginEnabled && passwordExpiredEnabled);
					
						if (preSelectedMode == AUTHMODE_WINDOWS || preSelectedMode == AUTHMODE_GUEST || preSelectedMode == AUTHMODE_SERVER_SESSION_PRIVILEGE) {								// Modes offered as links are reset to a mode from this section
							if (standardLoginEnabled)												// If standard authentication is enabled, make that the default
								preSelectedMode = AUTHMODE_STANDARD;
							else if (loginIncorrectEnabled)											// Otherwise the mode of value 16 is the next priority
								preSelectedMode = AUTHMODE_LOGIN_INVALID;
							else if (passwordExpiredEnabled)										// Otherwise the mode of value 32
								preSelectedMode = AUTHMODE_PASSWD_EXPIRED;
						}
						
						// With mode 17 (1 | 16) two of the three modes apply, so each becomes a
						// radio button. With mode 1 alone, a single hidden input carries the value
						// 1. All of them share authModeArgName, so exactly one value per group is
						// submitted.
						if (standardLoginEnabled) {
							if (displayAsChoice) {
								renderAuthenticationRadioButton(output, preSelectedMode, AUTHMODE_STANDARD, authModeArgName, getDescriptor(274));
							}
							else {
								HTMLHelper.newInputHidden(authModeArgName,	String.valueOf(AUTHMODE_STANDARD), newNamespaceEncoder()).render(output);
							}
						}
						
						if (loginIncorrectEnabled) {
							if (displayAsChoice) {
								renderAuthenticationRadioButton(output, preSelectedMode, AUTHMODE_LOGIN_INVALID, authModeArgName, getDescriptor(1947));
							}
							else {
								HTMLHelper.newInputHidden(authModeArgName,	String.valueOf(AUTHMODE_LOGIN_INVALID), newNamespaceEncoder()).render(output);
							}
						}
						
						if (passwordExpiredEnabled) {
							if (displayAsChoice) {
								renderAuthenticationRadioButton(output, preSelectedMode, AUTHMODE_PASSWD_EXPIRED, authModeArgName, getDescriptor(1948));
							}
							else {
								HTMLHelper.newInputHidden(authModeArgName,	String.valueOf(AUTHMODE_PASSWD_EXPIRED), newNamespaceEncoder()).render(output);
							}
						}
						
						output.append("<TR><TD WIDTH=2>");													// Add in a spacing column
							ImageTag imgSpacer = getTagsFactory().newImageTag();
							imgSpacer.setSrc(_imgBlank);
							imgSpacer.setWidth("2");
							imgSpacer.setHeight("2");
							imgSpacer.render(output);
						output.append("</TD></TR>");
					output.append("</TABLE>");
				}				
				
				output.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
					output.append("<TR>");													// Open up the login\cancel buttons table
					
					if (loginIncorrectEnabled || passwordExpiredEnabled || standardLoginEnabled) {									// Render the login button (show this only if the standard login is enabled)
						output.append("<TD>");
						InputTag inputLogin = HTMLHelper.newInputSubmit(String.valueOf(evtLogin.getID()), getDescriptor(26), newNamespaceEncoder());
						inputLogin.render(output);
						// Closes the login form opened in renderLoginDialog before the cancel
						// button opens its own form, so the two forms are not nested.
						output.append("</FORM>");
						output.append("</TD>");
					}
					
					output.append("<TD>&nbsp;</TD>");
					
					output.append("<TD>");
						// evtCancel is null when login-first is on or the bean has no such event;
						// the cell is then left empty.
						if (evtCancel != null ) {												// If we should render a Cancel button, render it
							getEventManager().generateOpenFormForEvent(output,	0,	evtCancel);
							ParameterBuilder builder = newHiddenInputBuilder();
							builder.addEventInfo(evtCancel, 352, 1);
							output.append(builder.toString());
							InputTag inputCancel = HTMLHelper.newInputSubmit(String.valueOf(evtCancel.getID()), getDescriptor(221), newNamespaceEncoder());
							inputCancel.setCssClass("login-button");
							inputCancel.render(output);
							output.append("</FORM>");
						}
					output.append("</TD>");
					output.append("</TR>");
					
				output.append("</TABLE>");
			output.append("</TD>");
		output.append("</TR>");
	
		output.append("</TABLE>");
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderStandardLoginSection");
		}
	}
	
	
	/**
	 * This method is the first method that gets hit when there were no errors, in the case of the login 
	 * transform this is implemented so that it renders the login dialog (since that is what it supposed 
	 * to render in the first loaded request).
	 * 
	 * @param output The MarkupOutput where the content should be written
	 */
	@Override
	public void transformForRequestSuccessful(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", output);
		}
				
		// The dialog is rendered directly only when no layout was rendered.
		if (!renderLayout(output)) {
			renderLoginDialog(output);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
		}
	}
	
	/**
	 * Format the login bean set as the value for this transform
	 * 
	 * @return The login bean set as the value for this transform
	 */
	public LoginBean getLoginBean() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getLoginBean", "Property value", (LoginBean) _bean);
		}
		return (LoginBean) _bean;
	}
	
	/**
	 * Initialize the image sources for this transform
	 */
	@Override
	public void initializeImages() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeImages");
		}
		
		super.initializeImages();
		// Each path is the image resources folder followed by the parameter value, so with the
		// defaults the upper-left path ends in "loginUpperLeftCorner.gif". The header and footer
		// read these fields, so this must run before rendering.
		String imgFolder = getResourcesFolder("Image");
		_imgUpLeftCorner = imgFolder + String.valueOf(_fpImgUpLeft.getValue());
		_imgUpRightCorner = imgFolder + String.valueOf(_fpImgUpRight.getValue());
		_imgLowLeftCorner = imgFolder + String.valueOf(_fpImgLowLeft.getValue());
		_imgLowRightCorner = imgFolder + String.valueOf(_fpImgLowRight.getValue());
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeImages");
		}
	}
	
	/**
	 * This method should be overriden to return the bean class this
	 * transform expects and is specific for
	 * 
	 * @param none
	 * @return (Class) The class type of the bean this transform expects for it
	 *         to run properly
	 */
	@Override
	public Class getSupportedBeanType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getSupportedBeanType");
		}
		Class cls = LoginBean.class;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getSupportedBeanType", cls);
		}
		return cls;
	}
	
	/**
	 * Gets the description of this transform, this should really be used in all
	 * transforms
	 * 
	 * @param none
	 * @return (String) The description of this transform
	 */
	public String getDescription() {
		String strDescription = "This transform is used to render the login dialog to be presented to the user";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE,	CLASS_NAME,	"getDescription", "Property value", strDescription);
		}
		return strDescription;
	}
	
	// -- Helper methods to validate and return the URL event components --	
	/**
	 * Returns the login event of the bean, filled with the connection information of the bean
	 * 
	 * @param theBean The LoginBean that contains the url event arguments that we'd like to add to the URL event.
	 * @return The login WebEvent available in the LoginBean, or null if there is none
	 */
	protected WebEvent getLoginEvent(LoginBean theBean){
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getLoginEvent", theBean);
		}
		WebEvent evtLogin = null;
		String strTmp = null;
		if (theBean != null) {
			// Returns null without a bean or without the event; callers then render no login form.
			evtLogin = theBean.getWebEvent(3054);		// Get the login event from the bean
			if (evtLogin != null) {								// If we have a login event which we should be rendering
				// Null connection values are replaced by "", so every connection argument is
				// always set on the event.
				String strServerName = (strTmp = theBean.getLoginRequiredServerName()) != null ? strTmp : "";	// Server name for this login
				String strProjectName = (strTmp = theBean.getLoginRequiredProjectName()) != null ? strTmp : "";	// Project name for this login
				String strKey = (strTmp = theBean.getLoginRequiredKey()) != null ? strTmp : "";	// Info key for this login
				String strPort = String.valueOf(theBean.getLoginRequiredPortNumber());				// Port number for this login
				
				evtLogin.setArgumentValue(3021, strServerName);// Add the server name to the event
				evtLogin.setArgumentValue(3022, strProjectName);	// Add the project name to the event
				evtLogin.setArgumentValue(3038, strKey);	// Add the project info key to the event
				evtLogin.setArgumentValue(3023, strPort);// Add the port name to the event
				
				// Runs after the connection arguments are set and adds only the destination
				// argument (3004), and only when a non-empty destination results.
				updateLoginEvent(evtLogin, theBean);			// Update the login event
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getLoginEvent", evtLogin);
		}
		return evtLogin;
	}
	
	/**
	 * Returns the cancel event of the bean, unless the login first preference is set
	 * 
	 * @param theBean The LoginBean that holds the event
	 * @return The cancel WebEvent available in the LoginBean, or null
	 */
	protected WebEvent getCancelEvent(LoginBean theBean){
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getCancelEvent");
		}
		WebEvent evtCancel = null;
		if (theBean != null) {
			// With login-first on, no cancel event is returned, so no Cancel button is drawn.
			if (!isLoginFirst()){
				evtCancel = theBean.getWebEvent(3001);
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getCancelEvent", evtCancel);
		}
		return evtCancel;
	}
	
	
	/**
	 * Returns the help event of the bean, pointing to the help page in a new window
	 * 
	 * @param theBean The LoginBean that holds the event
	 * @return The help WebEvent available in the LoginBean, or null if there is none
	 */
	protected WebEvent getHelpEvent(LoginBean theBean){
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getHelpEvent");
		}
		WebEvent evtHelp = null;
		if (theBean != null) {
			evtHelp = theBean.getWebEvent(3045);
			if (evtHelp != null) {
				evtHelp.setArgumentValue(3037, "help_1.htm");
				evtHelp.setTargetWindow("_new");
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getHelpEvent", evtHelp);
		}
		return evtHelp;
	}
	
	/**
	 * Method that determines the url form action based on the login event
	 * 
	 * @param theBean The LoginBean that contains the url event arguments that we'd like to add to the URL event. if the event should contain no additional arguments, append no new arguments to it.
	 * @param eventLogin The WebEvent that contains the url event arguments that we'd like to add to the URL event. If the event should contain no additional arguments, append no new arguments to it.
	 * @param eventIDOfInterest The event ID for the event that is of interest.
	 * @return The URL that is to be used for the form action.
	 */
	protected String getLoginEventFormAction(LoginBean theBean, WebEvent eventLogin, int eventIDOfInterest) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getLoginEventFormAction", new Object[] { theBean, eventLogin, String.valueOf(eventIDOfInterest) });
		}
		
		boolean renderAlternativeURL = false;										// Determine if we are going to render the &param=value pairs in the URL to the FORMACTION element, or as INPUT fields
		if (theBean != null) {
			renderAlternativeURL = theBean.isConnectionInformationOnURL();			// Determine if the connection information goes on the URL
		}
		
		String eventURLFormAction = null;
		// An alternative form action is only considered when the bean asks for connection
		// information on the URL; otherwise the result is always null.
		if (renderAlternativeURL) {													// If we are running in the configurable format mode
			ParameterBuilder arguments = newURIBuilder();							// Get the arguments that are to be used for the form action
			arguments.addEventInfo(eventLogin, 784, 0);

			RequestKeys keysLoginEvent = new StringRequestKeys(arguments.toString(), true);			// Get the registered attributes from the url (decoded)
			// The login event's destination argument (3004) holds a request string of its own,
			// which the next line parses again to find the event it targets.
			String strMethod = keysLoginEvent.getValue(getArgumentName(eventLogin, 3004));	// Get the method that was registered
			
			RequestKeys keysURL = new StringRequestKeys(strMethod);	// Get the registered attributes from the URL
			String strURLMethod = keysURL.getValue(GenericWebEvent.URL_EVENT_NAME);
			
			// If this URL event was registered, and it has the correct event, then use this for the URL (null implies that InputBox elements should be used instead
			if (keysURL.getValueCount(GenericWebEvent.URL_EVENT_NAME) == 1 && String.valueOf(eventIDOfInterest).equals(strURLMethod)) {
				arguments = newURIBuilder();										// Get the arguments that are to be used for the form action
				arguments.addEventInfo(eventLogin, 880, 0);
				String jspURL = arguments.toString();								// Capture the URL to use for the jsp and make sure that it is within the current IE scope of 2048 characters
				// A URL over the limit, counting any session id the container would append, is
				// dropped and the form uses hidden inputs instead.
				if (urlPathLengthAllowedForIE(jspURL, theBean)) {					// If we're allowed to use the current URL for the IE string
					eventURLFormAction = jspURL;									// Save it off
				}
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getLoginEventFormAction", eventURLFormAction);
		}
		return eventURLFormAction;
	}	

	/**
	 * This method is to check whether an IE-specific maximum-path-length is reached or not. 
	 * It is designed for JSP JSESSION-ID.
	 * 
	 * @param url URL
	 * @param bean LoginBean
	 * @return True if the path length of the URL plus the appended JSESSIONID is at most 2048
	 */
	private boolean urlPathLengthAllowedForIE(String url, LoginBean bean) {
		// IE determinator: because IE limits the path length of the entire URL, not just the so-called query
		if (StringUtils.isEmpty(url)) {
			// An empty URL always passes.
			return true;
		}
		
		if (bean == null) {
			// Without a bean no session id can be looked up, so only the bare URL length is
			// checked.
			return url.length() <= 2048;
		}

		int appendLength = 0;

		// The length of the session id appended to the URL is taken into account; only the web end is considered here.
		AppContext appContext = bean.getAppContext();
		String jsessionID = "";
		if (appContext != null) {
			if (appContext.getContainerServices() != null) {
				if (appContext.getContainerServices().isJavaURLSessionSupported()) {
					// The session id counts toward the length only when the container supports URL
					// sessions and cookies are not in use.
					jsessionID = appContext.getContainerServices().getSessionID();

					// The session id is not appended to the URL when using cookies
					if (!useCookies(jsessionID, appContext))
					{
						// the JSESSIONID length is the summed length of the JSESSIONID itself and the Java URL session indicator
						// so adjust it accordingly
						appendLength = StringUtils.isNotEmpty(jsessionID) ? (jsessionID + ";jsessionid=").length() : 0;
					}
				}
			}
		}		

		// Worked example: a 2000-character URL with a 32-character session id adds 32 + 12 for
		// ";jsessionid=", giving 2044, which passes. A 2010-character URL gives 2054 and fails.
		return url.length() + appendLength <= 2048;		
	}

	/**
	 * Tells if cookies is on from both server and browser side
	 * @param jsessionID Session ID in the request
	 * @param appContext App Context with the app bean
	 * @return True if cookies are enabled from server and browser
	 */
	private boolean useCookies(String jsessionID, AppContext appContext) {
		// An empty session id is reported as not using cookies. The caller then adds nothing for
		// it, because its own length check also sees the id as empty.
		if (StringUtils.isEmpty(jsessionID)) {
			return false;
		}
		
		// Cookies are assumed on when the context has no feature set; otherwise the "useCookies"
		// feature decides.
		boolean use = true;
		WebFeatures features = appContext.getFeatures();
		if (features != null)
		{
			use = features.isFeatureAvailable("useCookies");
		}

		return use;
	}

	/**
	 * Access the event argument name for the given event\argument 
	 * @param evtSrc The source event 
	 * @param intArgID The argument identifier that we are interested in
	 * @return The argument name in the URL that is representative for that argument
	 */
	@Override
	protected String getArgumentName(WebEvent evtSrc, int intArgID) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getArgumentName", new Object[] { evtSrc, String.valueOf(intArgID) });
		}
		
		String strTmp = null;
		// A null event yields a null argument name.
		if (evtSrc != null) {
			strTmp = evtSrc.getArgumentName(intArgID);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getArgumentName", strTmp);
		}
		return strTmp;
	}
	
	/**
	 * Handler for the rendering of the authentication options when using standard login requiring the user
	 * to specify the user name and password to login
	 * 
	 * @param output The output where the radio button exists
	 * @param curMode The current mode it should match to be checked
	 * @param targetMode The mode this radio button stands for
	 * @param strArgName The argument we should be setting; typically this will be the authentication mode argument
	 * @param strDescription The description this radio button should have
	 */
	private void renderAuthenticationRadioButton(MarkupOutput output, int curMode, int targetMode, String strArgName, String strDescription) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderAuthenticationRadioButton", new Object[] { output, String.valueOf(curMode), String.valueOf(targetMode), strArgName, strDescription });
		}
		
		output.append("<TR>");
		output.append("<TD ALIGN=LEFT>");
		// A radio is checked only when its mode equals curMode, so at most one in the group starts
		// checked.
		HTMLHelper.newInputRadio(strArgName, String.valueOf(targetMode), curMode == targetMode, newNamespaceEncoder()).render(output);
		output.append("</TD>");
		output.append("<TD>");															// Column for text description
		output.append(strDescription);
		output.append("</TD>");
		output.append("</TR>");
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderAuthenticationRadioButton");
		}
	}

    /**
     * Returns true if the login first preference is set
     * @return
     */
    protected boolean isLoginFirst(){
    	boolean loginFirst = false;
    	// Any exception while reading the system preferences is logged and treated as login-first
    	// off. Only the exact value "1" turns it on.
    	try {
			    Preferences defaultPref = PreferencesMgr.getInstance().getSysDefaultPreferences();
			    loginFirst = "1".equals(defaultPref.getValue("loginFirst"));
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isLoginFirst", e.getMessage());
		}
    	return loginFirst;
    }
    
    /**
     * Updates the login event.
     * 
     * @param event login event
     * @param bean the login bean to extract the attribute from
     */
    private void updateLoginEvent(WebEvent event, LoginBean bean) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "updateLoginEvent", event);
		}
		String strDest = "";
		RequestKeys target = bean.getTargetRequestKeys();
		String strEvent = null;
		// Scans the target request's URL event names for the value 3054 and stops at it. If none
		// matches, strEvent is left holding the last value scanned, or null when there are none,
		// and the checks below compare against that value.
		int n = target.getValueCount(GenericWebEvent.URL_EVENT_NAME);
		for( int i = 0; i < n; ++i )
		{
			strEvent = target.getValue(GenericWebEvent.URL_EVENT_NAME,i);
			if( strEvent.equals(String.valueOf(3054) ))
			{
				break;
			}
		}
		// Read before the branch so that a destination already present on a request whose event is
		// 3054 can be reused as it is, instead of being rebuilt.
		String strEventArgDestination = target.getValue(getArgumentName(event, 3004));
		if (strEvent == null || !strEvent.equals(String.valueOf(3054)) || (strEventArgDestination == null || strEventArgDestination.length() <= 0)) { //if the event has destination set and login event is already set - move on
			boolean isReportOrDocument = false;
			StringBuffer bufDestination = new StringBuffer();
			// request parameters are not carried over for event 3019
			if (!String.valueOf(3019).equals(strEvent))
			{
				// Copies every request parameter except the connection, credential and session
				// names listed below into a "name=value&" string, one pair per value, each value
				// URL-encoded as UTF-8. For a=1, b=2 and Uid=x the buffer becomes "a=1&b=2&"; Uid
				// is left out.
				for( int i = 0, count = target.getNameCount(); i < count; ++i )
				{
					String strName = target.getName(i);
					if ((!strName.equalsIgnoreCase("Server")) && 
						(!strName.equalsIgnoreCase("Project")) &&
						(!strName.equalsIgnoreCase("Uid")) && 
						(!strName.equalsIgnoreCase("Port")) &&
						(!strName.equalsIgnoreCase("Pwd")) &&
						(!strName.equalsIgnoreCase("ConnMode")) && 
						(!strName.equalsIgnoreCase("key")) && 
						(!strName.equalsIgnoreCase("ServerAlias")) && 
						(!strName.equalsIgnoreCase("login")) && 
						(!strName.equalsIgnoreCase("newPwd")) &&
						// if the iframe parameter is there, we don't want to put this into the login box
						(!strName.equalsIgnoreCase("iframe")) &&
						(!strName.equalsIgnoreCase("validateRandNum")) &&
						!strName.equalsIgnoreCase("jsessionid"))
					{
						// Set for any name that passes the filter, even one with no values. Such a
						// name adds nothing to the buffer, so the destination stays empty and
						// argument 3004 is left untouched.
						isReportOrDocument = true;
						int countVal = target.getValueCount(strName);
						for( int c = 0; c < countVal; ++c )
						{
							String strVal = target.getValue(strName,c);
							bufDestination.append(strName).append("=");
							try
							{
								// If the encoding is rejected, the name and "=" are already in the
								// buffer, so the pair is kept with an empty value.
								bufDestination.append(WebURLEncoder.encode(strVal,"UTF-8"));
							}
							catch (UnsupportedEncodingException e)
							{
								Log.logger.logp(Level.WARNING, CLASS_NAME, "updateLoginEvent", e.getMessage());
							}
							bufDestination.append("&");
						}
					}
				}
			}
			if (!isReportOrDocument)
			{
				// When no parameter was copied, the destination is built from a bean event
				// instead: 3001 (the event getCancelEvent reads) when the login-first preference
				// is on, 3010 otherwise.
				WebEvent evtDestination = null;
		    	boolean isLoginFirst = isLoginFirst();
		    	if(isLoginFirst){
				evtDestination = bean.getWebEvent(3001);
		    	}
		    	else{
		    		evtDestination = bean.getWebEvent(3010);
		    	}
				ParameterBuilder pbDestination = newURIBuilder();
				pbDestination.addEventInfo(evtDestination, 352, 0);
				strDest = pbDestination.toString();
			}
			else
			{
				strDest = bufDestination.toString();
				if (strDest.length() > 0)
				{
					// Drops the trailing "&" left by the loop, turning "a=1&b=2&" into "a=1&b=2".
					strDest = strDest.substring(0, strDest.length() - 1);
				}
			}
		}
		else {
			// The existing destination is passed on exactly as read from the request, with no
			// re-encoding.
			strDest = strEventArgDestination;
		}
		// An empty destination never overwrites argument 3004 on the event.
		if (strDest.length() > 0)
		{
			event.setArgumentValue(3004, strDest);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "updateLoginEvent");
		}
	}
	@Override
	public void transformForRequestWaitingForUserInput(MarkupOutput output) {
		// Waiting for user input produces the same markup as a successful request.
		transformForRequestSuccessful(output);
	}

	public void renderPortletWarning(MarkupOutput output) {
		output.append(getDescriptor(7551));
	}
}
