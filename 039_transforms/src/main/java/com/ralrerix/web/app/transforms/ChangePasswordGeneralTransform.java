/*
 * Renders the change-password panel. It shows a header with the project alias and login, then a
 * form that posts the change-password event with old, new and retyped password inputs, a submit
 * button and a separate cancel form. getChangePasswordEvent fills the event's login, server,
 * project, port and auth-mode arguments from the active session, or from request values when the
 * session lacks them. renderChangePasswordGeneral applies a similar fallback to pick the values it
 * shows. If a required value is missing, it renders an error with a link to the default event
 * instead of the form. After a successful change, renderChangePasswordSuccessful shows a message
 * and a link to the done URL, which is the bean's target or a URL built from the default event.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppSessionManager;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.ChangePasswordBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;

public class ChangePasswordGeneralTransform
		extends AbstractChangePasswordTransform {
	
	/**
	 * Passed as the source class in every log call below.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ChangePasswordGeneralTransform";
	
	public ChangePasswordGeneralTransform() {

	}
	
	public String getDescription() {
		
		String desc = "This transform renders the change password dialog to the user, " +
		"including the form input fields so the setting can be updated if " +
		"submitting the request";
		
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE,
							CLASS_NAME,
							"getDescription",
							"Property value",
							desc);
		}
		
		return desc;
	}
	
	/**
	 * Errors produce the same dialog as the normal case, so the user sees the form again and can
	 * retry.
	 */
	public void renderChangePasswordError(MarkupOutput theOnlyOutput) {
		
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME,
    							"renderChangePasswordError",
    							theOnlyOutput);
    	}

		renderChangePasswordGeneral(theOnlyOutput);

    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME,
    							"renderChangePasswordError", 
    							theOnlyOutput);
    	}
	}

	/**
	 * Builds the form only when login (or a session ID), server and port are all known; otherwise
	 * it delegates to renderMissingFieldsError. Either way the markup goes to theOnlyOutput.
	 */
	public void renderChangePasswordGeneral(MarkupOutput theOnlyOutput) {
		
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME,
    							"renderChangePasswordGeneral",
    							theOnlyOutput);
    	}

		ChangePasswordBean bean = getChangePasswordBean();

		WebEvent changePasswordEvent = getChangePasswordEvent(bean);
		RequestKeys requestKeys = bean.getAppContext().getRequestKeys();

    	String serverName = null;
    	String loginName = null;
    	String serverPort = null;
    	String projectAlias = null;
    	String loginArgName = null;
    	String oldPwdArgName = null;
    	String newPwdArgName = null;
    	String retNewPwdArgName = null;
    	String hostNameArgName = null;
    	String portNumArgName = null;
    	String loginTargetValue = null;
    	String autoValue = requestKeys.getValue(getArgumentName(changePasswordEvent, 3004));
    	
		// An empty value is turned into null so later code tests only for null. When it is absent,
		// the default event's URL parameters are kept instead and later written as the hidden
		// "loginTarget" input, so at most one of the two hidden values is set.
		if (autoValue == null || autoValue.length() <= 0) {
			
			// without an auto-login value, go back to the default event afterwards
			autoValue = null;
			loginTargetValue = getDefaultEvent(getChangePasswordBean()).getURLParameters();
		}
		
        // These lookups go through getArgumentName, so every name is null when the event is null.
        loginArgName = getArgumentName(changePasswordEvent, 10005);
        oldPwdArgName = getArgumentName(changePasswordEvent, 10006);
        newPwdArgName = getArgumentName(changePasswordEvent, 10007);
        retNewPwdArgName  = getArgumentName(changePasswordEvent, 10008);
        hostNameArgName = getArgumentName(changePasswordEvent, 10001);
        portNumArgName = getArgumentName(changePasswordEvent, 10004);

        WebIServerSession session = bean.getAppContext().getAppSessionManager()
                         .getActiveSession();
        // use current session login parameters
        loginName = session.getLogin();
        serverName = session.getServerName();
        serverPort = String.valueOf(session.getServerPort());

        // The request is consulted only when the session is not alive and login or server is
        // empty; a live session keeps its values even if they are empty. Example: a dead session
        // with login "" switches all three values to the request's, and a missing port becomes
        // "0".
        if (!isSessionAlive(session) && (loginName == null || loginName.length() == 0 || serverName == null || serverName.length() == 0)) {
        	
        	Log.logger.logp(Level.WARNING,
        					CLASS_NAME,
							"renderChangePasswordGeneral",
							"Could not obtain current session. Will use information available on the Request");
        	
            // use request login parameters
        	loginName = requestKeys.getValue(loginArgName);
            serverName = requestKeys.getValue(hostNameArgName);
            serverPort = requestKeys.getValue(portNumArgName);
            if(serverPort == null) {
            	serverPort = "0";
            }
        }

        // projectAlias is encoded since it may be displayed on the HTML.
        projectAlias = HTMLHelper.encode(HTTPHelper.getProjectAlias(session));
        
        // Encoding is skipped for empty or null names, so the emptiness check below still sees
        // them as missing.
        if(!StringUtils.isEmpty(serverName)) {
        	serverName = HTMLHelper.encode(serverName);
        }
        
        boolean missingValues = false;
        String missingValuesString = "";
        // An empty login counts as missing only if the session also has no ID. A failure reading
        // the ID leaves it null, which counts as missing.
        if (loginName == null || loginName.length() == 0) {
        	String sessionID = null;
        	try {
        		sessionID = session.getSessionID(false);
        	}
        	catch (WebObjectsException woe) {
        		// Do nothing.
        	}

        	if (sessionID == null || sessionID.length() == 0) {
				missingValuesString += getDescriptor(17) + ", ";
				missingValues = true;
            }
        }

        if (serverName == null || serverName.length() == 0) {
			missingValuesString += getDescriptor(24) + ", ";
			missingValues = true;
        }

        if (serverPort == null || serverPort.length() == 0) {
			missingValuesString += "Port, ";
			missingValues = true;
        }

        // Drops the trailing ", ". Example: login and port missing gives "<login label>, Port, ",
        // which becomes "<login label>, Port".
        if (missingValuesString.length() > 0) {
			missingValuesString = missingValuesString.substring(0, missingValuesString.length() - 2);
        }
		
		if (missingValues) {
			
			renderMissingFieldsError(theOnlyOutput, missingValuesString);
		} else {
			
			// The panel is built as a tag tree. Everything appended to rootOut lands in the body
			// div, and nothing reaches theOnlyOutput until root is rendered at the end.
			Tag root = getTagsFactory().newDivTag();
			root.setCssClass(_cssPrefix + "mstrPanelPortrait");

	        Tag titleBar = root.addChild("div");
	        titleBar.setCssClass(_cssPrefix + "mstrPanelTitleBar");
	        
	        Tag title = titleBar.addChild("div");
	        title.setCssClass("mstrPanelTitle");
	        title.addTextChild(getTitle());
	        
	        //set panel body
	        Tag panelBody = root.addChild("div");
	        panelBody.setCssClass(_cssPrefix + "mstrPanelBody");

	        MarkupOutput rootOut = panelBody.getContent();
	        
	        TableTag tTag = getTagsFactory().newTableTag();
			tTag.setCellPadding("5");
			
			RowTag rt = null;
			CellTag ct = null;
			StringBuilder sb = null;

			// The alias row is added to the table now, but it only renders when tTag.render runs
			// after the form is opened.
			if (projectAlias != null && projectAlias.length() > 0) {
				
				rt = tTag.addRow();
				ct = rt.addCell();
				sb = new StringBuilder();
				sb.append("<SPAN CLASS=\"mstrHighlighted\">");
				sb.append(getDescriptor(11)).append(":</SPAN>&nbsp;<SPAN>");
				ct.addTextChild(sb.toString());
				ct = rt.addCell();
				ct.addTextChild(projectAlias);
				ct.setStyle("font-weight: bold");
			}
			
			// The form is opened only when the event exists; the closing </FORM> after the submit
			// button is guarded by the same check.
			if (changePasswordEvent != null) { 
				String autoComplete = "";
				// Adds autocomplete="off" to the form when autocomplete is disabled.
				if (!isAutoCompleteEnabled()) {
					autoComplete = "autocomplete=\"off\"";
				}
				
		        bean
		        .getEventManager().generateOpenFormForEvent(rootOut, 0, changePasswordEvent, "changePasswordForm", "POST", "", autoComplete);
				
				// Now add any hidden elements
		        HTMLHelper.generateHiddenInputsForEvent(rootOut, newHiddenInputBuilder(), 0, changePasswordEvent);
			}
			

			// Echoes the auto value back under the same argument name it was read from, so the
			// next request sees it again.
			if (autoValue != null && changePasswordEvent != null) {
				
				HTMLHelper.newInputHidden(getArgumentName(changePasswordEvent, 3004), autoValue,
						newNamespaceEncoder()).render(rootOut);
			}

			if (loginTargetValue != null) {
				
				HTMLHelper.newInputHidden("loginTarget", loginTargetValue, newNamespaceEncoder())
						.render(rootOut);
			}
			
			// The login row appears only for a non-empty login, so a session that passed the check
			// by its ID alone shows no login row.
			if (loginName != null && loginName.length() > 0) {
				
				rt = tTag.addRow();
				ct = rt.addCell();
				sb = new StringBuilder();
				sb.append("<SPAN CLASS=\"mstrHighlighted\">");
				sb.append(getDescriptor(17)).append(":</SPAN>&nbsp;<SPAN>");
				ct.addTextChild(sb.toString());
				ct = rt.addCell();
				ct.addTextChild(loginName, true);
				ct.setStyle("font-weight: bold");
			}
			
			// An instruction row spans both columns, followed by the old, new and retyped password
			// rows. Each input is named after its event argument, so the submitted values map onto
			// the event.
			rt = tTag.addRow();
			ct = rt.addCell();
			ct.setColSpan("2");
			ct.addTextChild(getDescriptor(504));
			
			addPasswordRow(tTag, 499, oldPwdArgName);
			addPasswordRow(tTag, 500, newPwdArgName);
			addPasswordRow(tTag, 501, retNewPwdArgName);
			
	        // The table is rendered after the form tag and hidden inputs, so the password fields
	        // fall inside the change-password form.
	        tTag.render(rootOut);
	            
			rootOut.append("</SPAN>");

			rootOut.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=2>");
			rootOut.append("<TR>");
			rootOut.append("<TD VALIGN=BOTTOM>");

			// The submit button is written before the form is closed, so it submits the
			// change-password form. The cancel button sits in its own form in the next cell.
			InputTag button = HTMLHelper.newInputSubmit("ChangePwd",
					getDescriptor(497), newNamespaceEncoder());
			button.setCssClass("mstrButton");
			button.render(rootOut);
			
			rootOut.append("&nbsp;");
			if (changePasswordEvent != null) {
				rootOut.append("</FORM>");
			}
			rootOut.append("</TD>");
			
			rootOut.append("<TD>");

			// The cancel form is emitted only when getCancelEvent returns an event; otherwise the
			// cell stays empty.
			WebEvent cancelEvent = getCancelEvent();
			if(cancelEvent != null) {
				
				getChangePasswordBean().getEventManager().generateOpenFormForEvent(rootOut, 0, cancelEvent);
				HTMLHelper.generateHiddenInputsForEvent(rootOut, newHiddenInputBuilder(), 0, cancelEvent, true);
				button = HTMLHelper.newInputSubmit(String.valueOf(cancelEvent.getID()), getDescriptor(221),
						newNamespaceEncoder());
				button.setCssClass("mstrButton");
				button.render(rootOut);
				rootOut.append("</FORM>");
			}

			rootOut.append("</TD>");
			rootOut.append("</TR>");
			rootOut.append("</TABLE>");
			
			// Writes the whole panel, including everything appended to rootOut, to the real
			// output.
			root.render(theOnlyOutput);
		}
		
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME,
    							"renderChangePasswordGeneral");
    	}		
	}

	/**
	 * Adds one row with a label cell taken from descriptor prompt and a password input named name,
	 * limited to 250 characters and filling its cell's width.
	 */
	private void addPasswordRow(TableTag tTag, int prompt, String name) {
		RowTag rt = tTag.addRow();
		CellTag ct = rt.addCell();
		ct.addTextChild(getDescriptor(prompt));
		ct = rt.addCell();
		
        InputTag inputTag = getTagsFactory().newInputTag();

        inputTag.setType("password");

        inputTag.setAttribute("name",name);

        inputTag.setAttribute("size", "10");

        inputTag.setAttribute("maxlength", "250");      

        inputTag.setCssClass("mstrInputPassword");

        inputTag.setStyle("margin-bottom: 2px; width: 100%");

        ct.addChild(inputTag);
	}
	/**
	 * Any exception from isAlive is treated as a dead session, so the request fallback check can
	 * continue instead of failing.
	 */
	private boolean isSessionAlive(WebIServerSession session) {
		boolean sessionAlive;
		
		try {
			sessionAlive = session.isAlive();
		} catch (Exception e) {
			sessionAlive = false;
		}
		
		return sessionAlive;
	}
	/**
	 * Builds the success panel, with a message div followed by a div holding the exit link, and
	 * renders it in one pass.
	 */
	public void renderChangePasswordSuccessful(MarkupOutput theOnlyOutput) {

    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME,
    							"renderChangePasswordSuccessful",
    							theOnlyOutput);
    	}

    	Tag root = getTagsFactory().newDivTag();
		root.setCssClass(_cssPrefix + "mstrPanelPortrait");
    	
        Tag titleBar = root.addChild("div");
        titleBar.setCssClass(_cssPrefix + "mstrPanelTitleBar");
        // Unlike the form panel, the title text goes straight into the title bar without an inner
        // title div.
        titleBar.addTextChild(getTitle());
        
        //set panel body
        Tag panelBody = root.addChild("div");
        panelBody.setCssClass(_cssPrefix + "mstrPanelBody");

        Tag m1 = panelBody.addChild("div");
        m1.setCssClass(_cssPrefix + "message");
        
        Tag m2 = m1.addChild("div");
        renderSuccessfulMessage(m2.getContent());
        
        m2 = m1.addChild("div");
        renderExitChangePasswordPage(m2.getContent());
        
        root.render(theOnlyOutput);
        
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME,
    							"renderChangePasswordSuccessful");
    	}
	}
	
	
	public void renderSuccessfulMessage(MarkupOutput out) {

    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME,
    							"renderSuccessfulMessage",
    							out);
    	}

		out.append(getDescriptor(494));

    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME,
    							"renderSuccessfulMessage",
    							out);
    	}
    	
	}
	
	/**
	 * A null event means "done": the anchor's href is replaced with getDoneURLLink, which is how
	 * renderExitChangePasswordPage links out.
	 */
	protected AnchorTag generateAnchor(WebEvent event) {

		AnchorTag ret = super.generateAnchor(event);
		if(event == null) {
			
			// without an event, link to the done URL
			ret.setAttribute("href", getDoneURLLink(getChangePasswordBean()));
		}

		return ret;
	}

	/**
	 * Writes nothing unless a done URL exists. The project and login sentence appears only when
	 * both the alias and the login are non-empty; it shows the project name, not the alias.
	 */
	public void renderExitChangePasswordPage(MarkupOutput out) {
		
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME,
    							"renderExitChangePasswordPage",
    							out);
    	}

		ChangePasswordBean bean = getChangePasswordBean();
		AppContext appContext = bean.getAppContext();
		String urlLink = getDoneURLLink(bean);
        
		String projectName = null;
		String loginName = null;
        String projectAlias = null;
         
        WebIServerSession session = appContext.getAppSessionManager().getActiveSession();
        // Without a session, all three values stay null, so only the break and the link are
        // written.
        if (session != null) {
			projectName = session.getProjectName();
            projectAlias = HTMLHelper.encode(HTTPHelper.getProjectAlias(session));
            loginName = session.getLogin();
        }
        
        if(urlLink != null && urlLink.length() > 0) {
        	
            if (projectAlias != null && projectAlias.length() > 0
                  && loginName != null && loginName.length() > 0) {
                out.append(" ");
                out.append(getDescriptor(495));
                out.append(" ");
                out.appendHtml(projectName);
                out.append(" ");
                out.append(getDescriptor(496));
                out.append(" ");
                out.appendHtml(loginName);                
            }
            out.append("<BR />");
            AnchorTag anchor = generateAnchor(null);
            anchor.addTextChild(getDescriptor(212));
            anchor.render(out);
        }

    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME,
    							"renderExitChangePasswordPage",
    							out);
    	}
	}	

	/**
	 * Writes a break, a one-cell table with rules, a heading and the comma-separated missing field
	 * labels, then a span holding a link back to the default event.
	 */
	public void renderMissingFieldsError(MarkupOutput theOnlyOutput, String theMissingFields) {
		
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME,
    							"renderMissingFieldsError",
    							new Object[] {theOnlyOutput, theMissingFields});
    	}
		
		
		TableTag tTag = null;
		RowTag rt = null;
		CellTag ct = null;
		Tag ht = null;
		Tag tt = null;
		WebEvent anEvent = null;
		AnchorTag link = null;
		// A single br tag is rendered on its own and also added as a child several times.
		Tag tTag1 = getTagsFactory().newTag("br");
		tTag1.render(theOnlyOutput);

		tTag = getTagsFactory().newTableTag();
		tTag.setWidth("90%");
		rt = tTag.addRow();
		ct = rt.addCell();
		ct.setAttribute("align","left");
		ht = ct.addChild("hr");
		ht.setAttribute("size","1");
		tt = ct.addChild("span");
		tt.setCssClass("mstrStandardHighlighted");
		tt.addTextChild(getDescriptor(807));
		ct.addChild(tTag1);
		ct.addChild(tTag1);
		ct.addTextChild(getDescriptor(2705));
		ct.addTextChild(theMissingFields);
		ct.addChild(tTag1);
		ct.addChild(ht);
		ct.addChild(tTag1);
		tTag.render(theOnlyOutput);
		tTag1.render(theOnlyOutput);
		
		Tag spanTag = getTagsFactory().newTag("span");
		anEvent = getDefaultEvent(getChangePasswordBean());
		// The link is added only when a default event exists; the span is rendered either way,
		// empty if there is none.
		if (anEvent != null) {
			link = generateAnchor(anEvent);
			link.addTextChild(getDescriptor(3454));
			spanTag.addChild(link);
		}
		spanTag.render(theOnlyOutput);

        
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME,
    							"renderMissingFieldsError");
    	}
	}
	
	/**
	 * Returns the bean's event 10001 with its login, server, project, port and auth-mode arguments
	 * overwritten, or null when the bean or event is absent. Unlike renderChangePasswordGeneral,
	 * the request is used whenever the session is null or lacks login or server, whether or not it
	 * is alive.
	 */
	protected WebEvent getChangePasswordEvent(ChangePasswordBean bean) {
		
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME,
    							"getChangePasswordEvent",
    							bean);
    	}

    	WebEvent out = null;
		if(null != bean) {
			RequestKeys requestKeys = bean.getAppContext().getRequestKeys();
			WebAppSessionManager sessionManager = bean.getAppContext().getAppSessionManager();
            //get the event from the bean            
            out = bean.getWebEvent(10001);
            if(null != out) {
            	String loginArgName = getArgumentName(out, 10005);
            	String serverArgName = getArgumentName(out, 10001);
            	String projectArgName = getArgumentName(out, 10002);
            	String portArgName = getArgumentName(out, 10004);
            	String authModeArgName = getArgumentName(out, 10003);
            	String loginName = null;
            	String serverName = null;
            	String projectName = null;
            	String serverPort = null;
            	String authMode = null;

            	// obtain information of the current session
	            WebIServerSession session = null;
	            session = sessionManager.getActiveSession();

	            if (session != null) {
	            	loginName = session.getLogin();
	            	serverName = session.getServerName();
	            	projectName = session.getProjectName();
	            	serverPort = String.valueOf(session.getServerPort());
	            	authMode = String.valueOf(session.getAuthMode());
	            }

	            if (session == null || loginName == null || loginName.length() == 0 || serverName == null || serverName.length() == 0) {
					Log.logger.logp(Level.WARNING,
											CLASS_NAME,
											"getChangePasswordEvent",
											"Could not obtain current session. Will use information available on the Request");
	            	// use request login parameters
	            	loginName = requestKeys.getValue(loginArgName);
	            	serverName = requestKeys.getValue(serverArgName);
	            	projectName = requestKeys.getValue(projectArgName);
	            	serverPort = requestKeys.getValue(portArgName);
		            // Missing request values default to port "0" and auth mode "1".
		            if(serverPort == null) serverPort = "0";
	            	authMode = requestKeys.getValue(authModeArgName);
		            if(null == authMode) authMode = String.valueOf(1);
	            }

	            // repopulate event with current session parameters
            	out.setArgumentValue(10005,loginName);
            	out.setArgumentValue(10001,serverName);
            	out.setArgumentValue(10002, projectName);
                out.setArgumentValue(10004,serverPort);
            	out.setArgumentValue(10003, authMode);
            }
        }

    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME,
    							"getChangePasswordEvent",
    							out);
    	}

		return out;
	}
	
	/**
	 * Returns null for a null event instead of failing, which lets callers pass the result of
	 * getChangePasswordEvent directly.
	 */
	protected String getArgumentName(WebEvent event, int argID) {
		
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME,
    							"getArgumentName",	
    							new Object[] {event, String.valueOf(argID)});
    	}
    	
    	String ret = null;
    	
		if (event != null) {
			ret = event.getArgumentName(argID);
		}
		
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME,
    							"getArgumentName", 
    							ret);
    	}

    	return ret;
	}	
	
	/**
	 * Chooses root event 3010 when the active session has a project ID and 3001 otherwise. A
	 * WebObjectsException while reading the ID leaves it null, which selects 3001.
	 */
	protected WebEvent getDefaultEvent(ChangePasswordBean bean) {

    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME,
    							"getDefaultEvent",
    							bean);
    	}

		WebEvent out = null;
		if (bean != null) {
			String projectID = null;
        	try {
        		projectID = bean.getAppContext().getAppSessionManager().getActiveSession().getProjectID();
        	}
        	catch (WebObjectsException woe) {
        		// Do nothing.
        	}

			//get the event from the root bean
			if ( projectID!= null) {
				out = bean.getRoot().getWebEvent(3010);
			} else {
				out = bean.getRoot().getWebEvent(3001);
			}
		}

    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME,
    							"getDefaultEvent",
    							out);
    	}
    	
		return out;
	}	
	
	
	/**
	 * Uses the bean's target when it is non-empty. Otherwise it builds a URL from the default
	 * event with the URI builder. It returns null when the bean is null or there is no default
	 * event.
	 */
	protected String getDoneURLLink(ChangePasswordBean changePasswordBean) {
		
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME,
    							"getDoneURLLink",
    							changePasswordBean);
    	}

    	String ret = null;
		if (changePasswordBean != null) {
			
			ret = changePasswordBean.getTarget();
			WebEvent anEvent = null;
			if (ret == null || ret.length() == 0) {
				
				anEvent = getDefaultEvent(changePasswordBean);
				if(anEvent != null) {
					ParameterBuilder _builder = newURIBuilder();
					_builder.addEventInfo(anEvent, 880, 0);
			        ret = _builder.toString();
			    }
			}
		}
		
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME,
    							"getDoneURLLink",
    							ret);
    	}

	    return ret;
	}

	/**
	 * The cancel button posts event 3001 of the change-password bean; subclasses override this to
	 * choose another event.
	 */
	protected WebEvent getCancelEvent() {
		return getChangePasswordBean().getWebEvent(3001);
	}
}
