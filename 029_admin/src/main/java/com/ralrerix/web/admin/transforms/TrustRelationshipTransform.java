/*
 * Renders the form that creates or updates a trust relationship with a server. It writes rows for
 * any server error, login and password fields, four authentication-type radio buttons, a servlet
 * path field, the server name, and the save and cancel buttons. The result of
 * _adminBean.isTokenExists() decides which save event is used, the title, the save button label,
 * and whether the servlet path row appears at all. All input names come from argument names of the
 * save event, so the render methods rely on getSaveConnectEvent returning non-null. The server
 * name reaches both events: as a hidden field for save, and as a preset argument on the cancel
 * event.
 */
package com.ralrerix.web.admin.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

public class TrustRelationshipTransform extends AbstractServerPropertiesTransform
{

	/**
	 * Used as the source class name in the logging calls of this class.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.admin.transforms.TrustRelationshipTransform"; 
	
	/**
	 * The servlet path row is rendered only when no token exists; the other rows are always
	 * present, in this order.
	 */
	protected void transformBody(MarkupOutput out)
	{
		renderServerError(out);
		renderLoginInfo(out);
		
		if(!_adminBean.isTokenExists())
			renderWebServerApplicationInfo(out);

		renderIntelligenceServerName(out);
	}


	/**
	* Renders the login information -- the Login edit field,
	* Password edit field, and authentication level radio buttons.
	*/
	protected void renderLoginInfo(MarkupOutput out)
	{
		// display the Login edit field
		out.append("<TR>");

		out.append("<TD>");
		out.append(getDescriptor(1161));
		out.append("<BR />");
		InputTag usernameTag = HTMLHelper.newInputText(getSaveConnectEvent().getArgumentName(3039),
                 "",
                  "25",
                  "250",
                  newNamespaceEncoder());
		usernameTag.setCssClass("login-box");
		usernameTag.render(out);
		out.append("<BR />");

		// Defines focusLogin, which looks up the login box by the same argument name as the text
		// field inside document.loginForm and focuses it, ignoring any error the focus throws.
		StringBuilder focusLoginBoxScript = new StringBuilder();
		focusLoginBoxScript.append("function focusLogin() {\n");
		focusLoginBoxScript.append("var loginForm = document.loginForm;\n");
		focusLoginBoxScript.append("if (loginForm) {\n");
		focusLoginBoxScript.append("var loginBox = loginForm." + getSaveConnectEvent().getArgumentName(3039) + ";\n");
		focusLoginBoxScript.append("if (loginBox) try {loginBox.focus();} catch(err) {}\n}");
		focusLoginBoxScript.append("}\n");

		// Outside DHTML the call is appended, so focusing happens when the inline script runs; in
		// DHTML the function is only defined.
		if(!isDhtml()){
		focusLoginBoxScript.append("focusLogin();\n");
		}

		ClientSideHelper.addInlineScript(out, this.getAppContext(), focusLoginBoxScript);

		// display the Password edit field
		out.append(getDescriptor(1162));
		out.append("<BR />");
		// Built directly as a password-type input with no value attribute, so nothing is
		// prefilled; its size and maxlength match the login field.
		InputTag passwordTag = getTagsFactory().newInputTag();
		passwordTag.setType("password");
		passwordTag.setAttribute("name", getSaveConnectEvent().getArgumentName(3040));
		passwordTag.setAttribute("size", "25");
		passwordTag.setAttribute("maxlength", "250");
		passwordTag.setCssClass("login-box");
		passwordTag.render(out);
		out.append("<BR /><BR />");

		// display the authentication information
		out.append("<TABLE CELLSPACING=0 CELLPADDING=0>");
		// Fixed at 1, so the first radio button (value 1) is always the checked one; no stored
		// choice is consulted.
		int authTypeSelected = 1;
		// All four radio buttons share this name as one group, posting 1, 16, 32 or 2.
		String radioButtonPrompt = getSaveConnectEvent().getArgumentName(3041);
		renderAuthenticationRadioButton(out,
				authTypeSelected,
				1,
				radioButtonPrompt,
				getDescriptor(274));
		renderAuthenticationRadioButton(out,
				authTypeSelected,
				16,
				radioButtonPrompt,
				getDescriptor(1947));
		renderAuthenticationRadioButton(out,
				authTypeSelected,
				32,
				radioButtonPrompt,
				getDescriptor(1948));
		renderAuthenticationRadioButton(out,
				authTypeSelected,
				2,
				radioButtonPrompt,
				getDescriptor(298));

		//
		// add a bit of extra vertical space
		//
		out.append("<TR>");
		out.append("<TD WIDTH=2>");
		ImageTag image = getTagsFactory().newImageTag();
		image.setSrc(_imgBlank);
		image.setWidth("2");
		image.setHeight("2");
		image.render(out);
		out.append("</TD></TR>");

		// close up the authentication information table
		out.append("</TABLE>");
	}



	/**
	 * Writes one row holding a radio button and its label; the button is checked only when the two
	 * numbers match. For example, currentSelection 1 with radioButtonSelection 16 gives an
	 * unchecked button.
	 */
	private void renderAuthenticationRadioButton(MarkupOutput out, int currentSelection, int radioButtonSelection, String radioButtonPrompt, String radioButtonLabel)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderAuthenticationRadioButton", new Object[] {
                out, String.valueOf(currentSelection), String.valueOf(radioButtonSelection), radioButtonPrompt, radioButtonLabel
            });
        out.append("<TR>");
        out.append("<TD ALIGN=LEFT>");
        InputTag tag = HTMLHelper.newInputRadio(radioButtonPrompt, String.valueOf(radioButtonSelection), currentSelection == radioButtonSelection, newNamespaceEncoder());
        tag.render(out);
        out.append("</TD>");
        out.append("<TD>");
        out.append(radioButtonLabel);
        out.append("</TD>");
        out.append("</TR>");
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderAuthenticationRadioButton");
    }


	/**
	* Renders a table row with an edit field holding the web server
	* application's servlet path.
	*/
	
	protected void renderWebServerApplicationInfo(MarkupOutput out)
	{
	
		// Builds the whole row as a tag tree; nothing reaches out until tr.render at the end.
		TagsFactory tf = TagsFactory.getInstance();

		// start on a new row in the table -- generate a corresponding <TR> tag
      	RowTag tr = tf.newRowTag();
      	tr.setAttribute( "height", "40");

		// provide a left table cell, containing the label
      	CellTag labelTd = tf.newCellTag();
      	labelTd.setAttribute("width","20%");
      	tr.addChild(labelTd);
      	Tag span = tf.newSpanTag();
		// The label descriptor depends on whether the mobile-server feature is available.
		span.addTextChild(  getDescriptor(  isFeatureAvailable("mobile-server") ?  7877 : 4623 ) );
      	labelTd.addChild(span);

		// provide a right table cell, containing the servlet path edit field
		CellTag serverNameTd = tf.newCellTag();
		serverNameTd.setAttribute("width","80%");
		tr.addChild(serverNameTd);
		
		
		InputTag input = tf.newInputTextTag();
		input.setAttribute("name", getSaveConnectEvent().getArgumentName(60037));
		// Prefilled with the app context's current servlet path and named by argument 60037 of the
		// save event.
		input.setAttribute("value", getAppContext().getServletPath());
		input.setAttribute("maxlength", "255");
		input.setAttribute("size","40");

		serverNameTd.addChild(input);

		// close up this table row -- generate a corresponding </TR> tag
		tr.render(out);

	}
	

	protected void renderIntelligenceServerName(MarkupOutput out)
	{
		TagsFactory tf = TagsFactory.getInstance();

		// start on a new row in the table -- generate a corresponding <TR> tag
      	RowTag tr = tf.newRowTag();
      	tr.setAttribute( "height", "40");

		// provide a left table cell, containing the label
      	CellTag labelTd = tf.newCellTag();
      	labelTd.setAttribute("width","20%");
      	tr.addChild(labelTd);
      	Tag span = tf.newSpanTag();
		span.addTextChild(getDescriptor(4432) + ":");
      	labelTd.addChild(span);

		// provide a right table cell, containing the intelligence server's name
		String serverName  = _adminBean.getServerName();
		CellTag serverNameTd = tf.newCellTag();
		tr.addChild(serverNameTd);
		span = tf.newSpanTag();
		span.addTextChild(serverName, true);
		serverNameTd.addChild(span);

		// close up this table row -- generate a corresponding </TR> tag
		tr.render(out);
	}


	/**
	 * Renders the submit and cancel buttons.
	 */
	protected void showSubmitButtons(MarkupOutput out)
	{
		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.entering(CLASS_NAME, "showSubmitButtons", new Object[] {out});
		}
		
		// Carries the server name under argument 60001 and is rendered before the button row,
		// outside any table cell.
		InputTag hdnInIServerName = TagsFactory.getInstance().newInputHiddenTag();
		hdnInIServerName.setAttribute("name", getSaveConnectEvent().getArgumentName(60001));
		hdnInIServerName.setAttribute("value", _adminBean.getServerName());
		hdnInIServerName.render(out);
		// start the table row
		out.append("<TR>\n");


		// display the submit buttons
		out.append("<TD COLSPAN=2 ALIGN=\"LEFT\" ");
		out.append(cssPropertyName);
				out.append(" >\n");
		out.append("<TABLE BORDER=\"0\" CELLSPACING=\"5\" WIDTH=10%>\n");
		out.append("<TR>\n");

		String buttonLabel;
		// The save label follows the token state, matching the title and the event chosen in
		// getSaveConnectEvent.
		if (_adminBean.isTokenExists())
			buttonLabel = getDescriptor(5735);
		else
			buttonLabel = getDescriptor(4621);
			
		// The save button and its hidden inputs are written only when the save event is non-null.
		if (getSaveConnectEvent() != null) {
			out.append("<TD>\n");
			InputTag button = HTMLHelper.newInputSubmit(String.valueOf(getSaveConnectEvent()
			                                                                                  .getID()),
			                                                                        buttonLabel,
			                                                                        newNamespaceEncoder());
			updateStyleForButtons(button);
			button.setCssClass("mstrButton");
			button.render(out);
			out.append("</TD>\n");

			out.append("<TD>\n");
			// add any hidden fields that are needed
			HTMLHelper.generateHiddenInputsForEvent(out,
			                                                                                    newHiddenInputBuilder(),
			                                                                                    0,
			                                                                                    getSaveConnectEvent());
			out.append("</TD>\n");
		}

			//
			// add a 'cancel' button in its own form.
			//

			WebEvent cancelEvent = _adminBean.getWebEvent(60007);
			// The server name is set on the cancel event before its form and hidden inputs are
			// generated from it.
			cancelEvent.setArgumentValue(60001, _adminBean.getServerName());
			
				out.append("<TD style=\"padding-right: 7px;\">\n");
				_adminBean.getEventManager().generateOpenFormForEvent(out,
				                                                                                                 0,
				                                                                                                 cancelEvent,
				                                                                                                 "", "POST");
				InputTag button = HTMLHelper.newInputSubmit(String.valueOf(cancelEvent.getID()),
				                                                                        getDescriptor(221),
				                                                                        newNamespaceEncoder());

				
				updateStyleForButtons(button);
				button.setCssClass("mstrButton");
				button.render(out);
				
				HTMLHelper.generateHiddenInputsForEvent(out,
				                                                                                    newHiddenInputBuilder(),
				                                                                                    0,
				                                                                                    cancelEvent);
				out.append("</TD>\n");
			
		// close up the table
		out.append("</TR>\n");
		out.append("</TABLE>\n");
		out.append("</TD>\n");
		out.append("</TR>\n");

		if (Log.logger.isLoggable(Level.FINER)) {
			Log.logger.exiting(CLASS_NAME, "showSubmitButtons");
		}
	}

	/** returns the title for this transform */
	protected String getTitle()
	{
		String resultStr;
		// The title switches on the token state, together with the button label and the save
		// event.
		if (_adminBean.isTokenExists())
			resultStr = getDescriptor(5736);
		else
			resultStr =  getDescriptor(4622);

		if(Log.logger.isLoggable(Level.FINER))
		      Log.logger.logp(Level.FINER, CLASS_NAME, "getTitle", "Property value",
		                      resultStr);

		return resultStr;
	}

	protected WebEvent getSaveConnectEvent()
	{
	      if (Log.logger.isLoggable(Level.FINER)) {
	          Log.logger.entering(CLASS_NAME, "getSaveConnectEvent");
	      }

	    // Chooses the event by token state on each call. The title, button label and every field
	    // name follow it, so all of them change together when the token state changes.
	    if (_adminBean.isTokenExists()) {
	        return _adminBean.getWebEvent(60016);
	    } else {
	        return _adminBean.getWebEvent(60014);
	    }

        
	}

}
