/*
 * Renders an admin form for viewing and editing a server's properties. initializeTransform must
 * run first: it stores the bean as an AdminBean and fills in the CSS attribute strings and image
 * paths that every row helper writes. transformForRequestSuccessful then loads either system-wide
 * default preferences or those of the named server. It opens a form for the subclass's
 * save/connect event and builds a titled panel. The panel holds a two-column table: subclasses
 * fill it through transformBody, and showSubmitButtons appends the button bar. Row helpers write
 * raw TD/TR markup straight into the MarkupOutput, and getPreference supplies field values from
 * either the request or the loaded preferences.
 */
package com.ralrerix.web.admin.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.admin.beans.AdminBean;
import com.ralrerix.web.admin.beans.AdminServersHelper;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Abstract transform for rendering the properties of a server.
 *
 * <p>Subclasses render the body of the properties form; this class renders the surrounding
 * panel, the submit buttons and provides utility methods for rendering property rows.</p>
 */
public abstract class AbstractServerPropertiesTransform extends AbstractAdminTransform {
	/**
	 * Set only in initializeTransform by casting the bean, so a bean that is not an AdminBean
	 * fails there with a ClassCastException; every rendering method dereferences it and so depends
	 * on initializeTransform having run.
	 */
	protected AdminBean _adminBean;
    protected Messages _msgs;
    
    // CSS attributes

    /**
     * The _css tag for main table in the Transform.
     */
    protected String cssMainTable = "";
    /**
     * The _css tag for the header table in the Transform.
     */
    protected String cssHeaderTable = "";
    /**
     * The _css tag for the values table in the Transform.
     */
    protected String cssValuesTable = "";
    /**
     * The _css tag for the main headings in the Transform.
     */
    protected String cssMainTableHeading = "";
    /**
     * The _css tag for the sub headings in the Transform.
     */
    protected String cssSubHeading = "";
    /**
     * The _css tag for the property names in the Transform.
     */
    protected String cssPropertyName = "";
    /**
     * The _css tag for invalid property names in the Transform.
     */
    protected String cssInvalidPropertyName = "";
    /**
     * The _css tag for the property values in the Transform.
     */
    protected String cssPropertyValue = "";
    /**
     * The _css tag for the horizontal rules in the Transform.
     */
    protected String cssHR = "";
    /**
     * The _css tag for the submit button in the Transform.
     */
    protected String cssSubmitButton = "";
    
    // Event attributes
    
    /**
     * The webevent to cancel out of this Transform.
     */
    protected WebEvent cancelEvent;
    /**
     * The Webevent to delete a server. 
     */
    protected WebEvent deleteEvent;
    
    // Webobjects attributes

    /**
     * The preferences viewed in this transform, obtained from the <i>PreferencesMgr</i>.
     */
    protected Preferences prefs;
    

    /**
     * Passed as the source-class argument to every logger call in this class.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.admin.transforms.AbstractServerPropertiesTransform";

    
    // Image formal parameters
    
    public FormalParameter upperLeftCorner;
    /**
     * Empty until initializeImages joins the "Image" resources folder and the formal parameter's
     * value into a path.
     */
    protected String _imgUpperLeftCorner = "";
    /**
     * Registered in the constructor with the default file name "loginUpperRightCorner.gif";
     * initializeImages reads its value.
     */
    public FormalParameter upperRightCorner;
    protected String _imgUpperRightCorner = "";
    
    // Formal parameter names
    
    /**
     * Name of the object used to store the image used to indicate the upper left corner of the popup window.
     */
    public static final String FP_UPPER_LEFT_CORNER_IMAGE = "upperLeftCorner";
    /**
     * Name of the object used to store the image used to indicate the upper right corner of the popup window.
     */
    public static final String FP_UPPER_RIGHT_CORNER_IMAGE = "upperRightCorner";

    /**
     * Looks up the folder again on every call; getInfoTooltip joins a file name to the result by
     * plain string concatenation, adding no separator of its own.
     */
    String getImageBasePath() {
          return getAppContext().getResourcesFolder("Image");
      }

	/**
	 * Registers the two corner-image formal parameters and keeps the returned objects, because
	 * initializeImages later reads their values.
	 */
	public AbstractServerPropertiesTransform() {
        super();
        
        upperLeftCorner = this.addFormalParameter(FP_UPPER_LEFT_CORNER_IMAGE,
            1,
            "loginUpperLeftCorner.gif",
            "Name of the image used to indicate the upper left " +
            "corner of the dialog box.");
        upperRightCorner = this.addFormalParameter(
            FP_UPPER_RIGHT_CORNER_IMAGE,
            1,
            "loginUpperRightCorner.gif",
            "Name of the image used to indicate the upper right " +
            "corner of the dialog box.");
        
        // Both parameters stay registered after being marked deprecated, and initializeImages
        // still builds their paths.
        this.setDeprecated(upperLeftCorner, "FP created but not used anywhere in Transform or children objects.");
        this.setDeprecated(upperRightCorner, "FP created but not used anywhere in Transform or children objects.");

        // Marks the inherited cssFile formal parameter as USABLE.
        this.setAnnotation(cssFile, FormalParameterAnnotation.USABLE);
        
        
    }
	
    /**
     * Meant to be overridden 
     */
	public String getDescription() {
        // Returns fixed text and logs it at FINE; subclasses replace it with their own
        // description.
        String desc = "This is the Abstract class for the transform that will render different Server properties." ;

        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME,
                "getDescription",
                "Property value", desc);

        return desc;
    }

	/**
	 * The order matters: the superclass is set up first, then the bean is kept, and only then are
	 * the CSS strings and image paths filled in, replacing the empty defaults the fields start
	 * with.
	 */
	public void initializeTransform(Transformable bean) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "initializeTransform", bean);
		super.initializeTransform(bean);
        _adminBean = (AdminBean) bean;
		// initializeCss and initializeImages are public and can be overridden, so a subclass
		// version runs at this point instead.
		initializeCss();
		initializeImages();
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
	}
	
	public void transformForRequestSuccessful(MarkupOutput output) {
		if(Log.logger.isLoggable(Level.FINE))
       		Log.logger.entering(CLASS_NAME,
           		"transformForRequestSuccessful", output);
           try {
        	   initializeDoubleByte();
        	   // get the cancel and delete events
               this.cancelEvent = _adminBean.getWebEvent(60004);
               // Both events are fetched fresh on every request by numeric ID; either one may be
               // null, in which case showSubmitButtons simply leaves out that button.
               this.deleteEvent = _adminBean.getWebEvent(
               		60005);
               
               //Get server properties only when required for other server else get system default preferences
               try {
					// Either flag selects the system-wide defaults and clears the bean's
					// connected, disconnected and new-server flags; otherwise the server name is
					// upper-cased with Locale.ENGLISH, so the key does not change with the JVM's
					// default locale.
					if (_adminBean.getShowDefaultProperties() || _adminBean.getShowSSOTrustCreation()) {
						prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
						_adminBean.setConnectedServer(false);
						_adminBean.setDisConnectedServer(false);
						_adminBean.setNewServer(false);
					} else {
						// A null server name throws here, inside the try, so it is reported
						// through the same wrapping and logging path as a lookup failure.
						prefs = PreferencesMgr.getInstance().getSysDefaultPreferences(_adminBean.getServerName().toUpperCase(Locale.ENGLISH));
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any failure is wrapped, logged at WARNING with its error code and rethrown;
					// since this happens before the form is opened, no partial form markup is
					// written.
					WebAppRuntimeException waex = new WebAppRuntimeException(e);
					Log.logger.logp(Level.WARNING, CLASS_NAME,
							"transformForRequestSuccessful", e + " ("
									+ waex.getErrorCode()
									+ ") Error obtaning system default preferences for "
									+ this._adminBean.getServerName() + ": "
									+ waex.getMessage(), waex);
					throw waex;
				}
              
	           // and render the form

	           WebEvent applyEvent = getSaveConnectEvent();
	           // Without a save/connect event there is no form to submit, so a warning is logged
	           // and the inherited error display is rendered instead.
	           if (applyEvent != null) {
	               // generate the form
				   _adminBean.getEventManager().generateOpenFormForEvent(output, 0, applyEvent);
				   
				   // create a table to be displayed
				   Tag tbl = this.getTagsFactory().newDivTag();
				   Tag captionBar = tbl.addChild("div");
				   Tag captionText = captionBar.addChild("span");
				   Tag bodyTable = tbl.addChild("div");
				   
				   tbl.setCssClass("mstrPanelPortrait");
				   captionBar.setCssClass("mstrPanelTitleBar");
				   captionText.setCssClass("mstrPanelTitle");
				   bodyTable.setCssClass("mstrPanelBody");
				   
						   
				   captionText.addTextChild(getTitle());
			       // Everything appended to body ends up inside the body div when tbl.render runs
			       // below.
			       MarkupOutput body = bodyTable.getContent();
	
			       // now show the body
			       body.append("<TABLE CELLSPACING=\"0\" " +
		                        "CELLPADDING=\"0\" " +
		                        cssValuesTable+ " >\n");
			       
			       // Subclass rows come first and the button row follows, both inside the same
			       // TABLE; helpers that write full rows use COLSPAN=2, so subclass rows are
			       // expected to use two columns.
			       transformBody(body);
	
			       showSubmitButtons(body);
	
			       body.append("</TABLE>\n");
				   
				   // The panel is rendered only after the table is closed, because the body buffer
				   // must be complete before it is written out.
				   tbl.render(output);
				   
	               // close the form
	               output.append("</FORM>\n");
	           } else {
	               Log.logger.logp(Level.WARNING, CLASS_NAME,
	                   "transformForRequestSuccessful",
	                   "Cannot render form: applyEvent is null.");
	               // Null is passed as the error argument, so the title and message come from the
	               // inherited defaults for a null error.
	               displayError(output, CLASS_NAME,
	                   "transformForRequestSuccessful", null,
	                   getErrorTitle(null),
	                   getErrorMessage(null));

	           }
           } finally {
           	if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME,
                    "transformForRequestSuccessful");
           }

    }
	
	
    /**
     * Subclasses write their property rows here; the row helpers below write only TD cells unless
     * stated otherwise, so the caller supplies TR tags.
     */
    protected abstract void transformBody(MarkupOutput output);
    
    protected abstract String getTitle();
    
    /**
     * Called several times per request. showSubmitButtons adds the event from its first call to
     * the hidden event list but sets the server-name argument on the event from a later call, so
     * the two refer to one event only when this returns the same object each time.
     */
    protected abstract WebEvent getSaveConnectEvent();

    /**
     * Writes a whole row with one cell spanning both columns, styled with cssSubHeading.
     */
    protected void showSubHeading(MarkupOutput output, String heading) {
  	  if (Log.logger.isLoggable(Level.FINER))
            Log.logger.entering(CLASS_NAME,
                "showSubHeading",
                new Object [] {output, heading});

        output.append("<TR>\n");
        output.append("<TD COLSPAN=2 ");
        output.append(cssSubHeading);
        output.append(" >\n");
        output.append(heading);

        output.append("</TD>\n");
        output.append("</TR>\n");
      if (Log.logger.isLoggable(Level.FINER))
            Log.logger.exiting(CLASS_NAME,
                "showSubHeading");
  }
    
	 /**
	  * Writes the button-bar row: a centred cell holding an inner table of buttons, followed by
	  * hidden inputs for every event whose button was written.
	  */
	 protected void showSubmitButtons(MarkupOutput output) {
	       if (Log.logger.isLoggable(Level.FINEST))
	            Log.logger.entering(CLASS_NAME,
	                "showSubmitButtons", output);


	        output.append("<TR>\n");
	        output.append("<TD COLSPAN=2 ALIGN=\"CENTER\" class=\"adminButtonBar\"");
	        output.append(" >\n");
	        output.append("<TABLE BORDER=\"0\" CELLSPACING=\"5\" " + "WIDTH=10%>\n");
	        output.append("<TR>\n");
	        // Collects each event placed on the bar; generateHiddenInputsForEventList emits them
	        // all at the end of this method.
	        ArrayList events = new ArrayList();
	        WebEvent btnEvent = getSaveConnectEvent();
	        if (btnEvent != null) {
	            events.add(btnEvent);
	            
	            String serverName ="";
	            // A bean server name of "LOCALHOST" (any case) is replaced by the host name the
	            // request was made to.
	            String sServerName = _adminBean.getServerName();
	            
	            if (sServerName != null && sServerName.equalsIgnoreCase(
						"LOCALHOST")) {
					sServerName = AdminServersHelper.getRequestServerName(
							_adminBean.getAppContext());
				}
	            
	    		// Example: if the bean name is "localhost" and the request host is "web01", the
	    		// name becomes "web01" and the save button is shown; if the request host is also
	    		// "localhost", no save button is shown.
	    		if (sServerName != null && !sServerName.equalsIgnoreCase("LOCALHOST")) {
					renderSaveButton(output);
				}
	    		
	    		// Only for a new server, an extra submit button is added for event 60010, fetched
	    		// from _bean, labelled with descriptor 766 and added to the hidden event list.
	    		if (_adminBean.getNewServer())
				{
		            btnEvent = _bean.getWebEvent(60010);

		            if (btnEvent != null) {
		                // add the event to the hidden event list
		                events.add(btnEvent);

		                output.append("<TD style=\"padding-left: 9px\">\n");
		                InputTag btn = HTMLHelper.newInputSubmit(String.valueOf(btnEvent.getID()),
		                                getDescriptor(766),newNamespaceEncoder());
		                updateStyleForButtons(btn);
		                btn.setCssClass("mstrButton"); 
		                btn.render(output);
		                output.append("</TD>\n");
		            }
				}
	    		// target btn event to activate
	            btnEvent = getSaveConnectEvent();
	    		// Argument 60001 gets the resolved name from above, not the raw bean value; the
	    		// event's ID is also written as a hidden input under
	    		// GenericWebEvent.URL_DEFAULT_EVENT_LIST.
	    		btnEvent.setArgumentValue(60001, sServerName);
	    		HTMLHelper.newInputHidden(GenericWebEvent.URL_DEFAULT_EVENT_LIST, String.valueOf(btnEvent.getID()),newNamespaceEncoder()).render(output);

	            output.append("<TD>\n");
	            output.append("</TD>\n");
	        } else {
	            output.append("<TD>\n");
	            output.append("</TD>\n");
	        }


	        // The delete button appears only when a delete event exists and the bean both shows
	        // server properties and marks the server as disconnected; its argument 60001 gets the
	        // raw bean server name, not the resolved one.
	        if (deleteEvent != null &&
	            this._adminBean.getShowServerProperties() && this._adminBean.getDisConnectedServer()) {
	            output.append("<TD style=\"padding-right: 7px;\">");

	            // delete button
	            InputTag btn = HTMLHelper.newInputSubmit(String.valueOf(deleteEvent.getID()),
	                            getDescriptor(629),newNamespaceEncoder());
	            updateStyleForButtons(btn);
	            btn.setCssClass("mstrButton");
	            btn.render(output);
	            deleteEvent.setArgumentValue(60001, this._adminBean.getServerName());

	            output.append("</TD>\n");
	            events.add(deleteEvent);
	        }


	        // The cancel button is added whenever a cancel event exists, regardless of the server
	        // flags.
	        if (cancelEvent != null) {
	            output.append("<TD style=\"padding-right: 7px;\">\n");
	            // target the cancel event
	            InputTag btn = HTMLHelper.newInputSubmit(String.valueOf(cancelEvent.getID()),
	                            getDescriptor(221),newNamespaceEncoder());
	            updateStyleForButtons(btn);
	            btn.setCssClass("mstrButton");  
	            btn.render(output);
	            output.append("</TD>\n");
	            events.add(cancelEvent);
	        }
	        output.append("</TR>\n");

	        output.append("</TABLE>\n");
	        // Argument values set above are part of the events at this point, which is why every
	        // setArgumentValue call comes before this line.
	        HTMLHelper.generateHiddenInputsForEventList(output,
                getAppContext().getContainerServices(), 0, events, this.newNamespaceEncoder());
	        output.append("</TD>\n");
	        output.append("</TR>\n");

	      if (Log.logger.isLoggable(Level.FINEST))
	            Log.logger.exiting(CLASS_NAME, "showSubmitButtons");
	    }
	 
	    
    /**
     * Calls getSaveConnectEvent without a null check; within this class it is only reached from
     * the branch of showSubmitButtons where that event is non-null.
     */
    protected void renderSaveButton(MarkupOutput output)
    {
    	// save button
        output.append("<TD>");
        InputTag btn = HTMLHelper.newInputSubmit(String.valueOf(getSaveConnectEvent().getID()),
                        getDescriptor(118),newNamespaceEncoder());
        updateStyleForButtons(btn);
        btn.setCssClass("mstrButton");      
        btn.render(output);

        output.append("</TD>\n");

    }

    /**
     * Uses the instance CSS strings set by initializeCss, forwarding them to the five-argument
     * overload.
     */
    protected void showConnectionPropertyName(MarkupOutput output,
        String displayName, String propertyName) {
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.entering(CLASS_NAME,
                "showConnectionPropertyName",
                new Object [] {output, displayName, propertyName});

        showConnectionPropertyName(output, displayName, propertyName,
            cssPropertyName, cssInvalidPropertyName);

        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.exiting(CLASS_NAME,
                "showConnectionPropertyName");
    }
    /**
     * Writes a single TD. When the bean rejects propertyName as a preference, the invalid-name
     * style is used to highlight it; a null propertyName skips the check and gets the normal
     * style.
     */
    protected void showConnectionPropertyName(MarkupOutput output,
        String displayName, String propertyName, String cssPropertyName,
        String cssInvalidPropertyName) {
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.entering(CLASS_NAME,
                "showConnectionPropertyName",
                new Object [] {output, displayName, propertyName,
                cssPropertyName, cssInvalidPropertyName});

        output.append("<TD ");
        if (propertyName != null && !this._adminBean.isValidPreference(
            propertyName)) {
            output.append(cssInvalidPropertyName);
        } else {
            output.append(cssPropertyName);
        }
        output.append(" >\n");
        output.append(displayName);
        output.append("</TD>\n");
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.exiting(CLASS_NAME,
                "showConnectionPropertyName");
    }
    
    /**
     * Passes a null tooltip, which StringUtils.isNotEmpty rejects, so no info icon is drawn.
     */
    protected void showCheckBoxOption(MarkupOutput output,
      String heading, String description, String formParName,
      boolean boolValue) {
        showCheckBoxOption(output, heading, description, formParName, boolValue, null);
    }
    
    
    /**
     * Writes two cells split 30%/70% without a TR: the heading, then a checkbox with value "1"
     * checked according to boolValue. Per HTML forms, an unchecked box submits nothing, so
     * handlers see either "1" or no parameter.
     */
    protected void showCheckBoxOption(MarkupOutput output,
      String heading, String description, String formParName,
      boolean boolValue, String infoTooltipToolTip) {

  	  if (Log.logger.isLoggable(Level.FINER))
            Log.logger.entering(CLASS_NAME,
                "showCheckBoxOption",
                new Object [] {output, heading, description, formParName,
          String.valueOf(boolValue) });

        output.append("<TD WIDTH=30% ");
        output.append(cssSubHeading);
        output.append(" >\n");
        output.append(heading);

        output.append("</TD>\n");

        output.append("<TD WIDTH=70% ");
        output.append(cssPropertyValue);
        output.append(" >\n");

        Tag tag = HTMLHelper.newInputCheck(formParName, "1", boolValue,this.newNamespaceEncoder());
        tag.render(output);

        output.append("&nbsp;&nbsp;");
        output.append(description);
        output.append("&nbsp;&nbsp;");
        
						// The info icon is added only for non-empty text, which then becomes its
						// alt text.
						if (StringUtils.isNotEmpty(infoTooltipToolTip)) {
							Tag infoTooltip = getInfoTooltip(infoTooltipToolTip);
							infoTooltip.render(output);

						}

        output.append("</TD>\n");
        if (Log.logger.isLoggable(Level.FINER))
          Log.logger.exiting(CLASS_NAME,
                "showCheckBoxOption");

    }
    
    /**
     * Writes the same 30%/70% two-cell layout without a TR, with a text input built by
     * HTMLHelper.newInputText from formParName, description, "50" and "255".
     */
    protected void showEditBoxOption(MarkupOutput output,
            String heading, String description, String formParName) {
    	if (Log.logger.isLoggable(Level.FINER))
            Log.logger.entering(CLASS_NAME,
                "showEditBoxOption",
                new Object [] {output, heading, description, formParName });

        output.append("<TD WIDTH=30% ");
        output.append(cssSubHeading);
        output.append(" >\n");
        output.append(heading);

        output.append("</TD>\n");

        output.append("<TD WIDTH=70% ");
        output.append(cssPropertyValue);
        output.append(" >\n");

        Tag tag = HTMLHelper.newInputText(formParName, description, "50", "255", this.newNamespaceEncoder());
        tag.render(output);

        output.append("</TD>\n");
        if (Log.logger.isLoggable(Level.FINER))
          Log.logger.exiting(CLASS_NAME,
                "showEditBoxOption");

    }   

    
    /**
     * A generic version of the option layout: the heading cell, then whatever tag the caller
     * supplies, rendered in the value cell.
     */
    protected void showOption(MarkupOutput output, String heading, Tag contentTag) {
    	if (Log.logger.isLoggable(Level.FINER))
            Log.logger.entering(CLASS_NAME,
                "showOption",
                new Object [] {output, heading, contentTag });

        output.append("<TD WIDTH=30% ");
        output.append(cssSubHeading);
        output.append(" >\n");
        output.append(heading);

        output.append("</TD>\n");

        output.append("<TD WIDTH=70% ");
        output.append(cssPropertyValue);
        output.append(" >\n");

        contentTag.render(output);

        output.append("</TD>\n");
        if (Log.logger.isLoggable(Level.FINER))
          Log.logger.exiting(CLASS_NAME,
                "showOption");
    }
   
    /**
     * The second cell holds plain text styled as a property name rather than a value, for headings
     * above a group of options.
     */
    protected void showOptionHeading(MarkupOutput output, String heading, String subHeading) {
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.entering(CLASS_NAME,
                "showOptionHeading",
                new Object [] {output, heading, subHeading });

        output.append("<TD WIDTH=30% ");
        output.append(cssSubHeading);
        output.append(" >\n");
        output.append(heading);

        output.append("</TD>\n");

        output.append("<TD WIDTH=70% ");
        output.append(cssPropertyName);
        output.append(" >\n");

        output.append(subHeading);

        output.append("</TD>\n");
        if (Log.logger.isLoggable(Level.FINER))
          Log.logger.exiting(CLASS_NAME,
                "showOptionHeading");
    }
    
    /**
     * Calls that share formParName but differ in formParValue form one radio group; per HTML, at
     * most one button in a group is submitted as selected.
     */
    protected void showRadioButtonOption(MarkupOutput output,
      String heading, String description, String formParName, String formParValue,
        boolean boolValue) {
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.entering(CLASS_NAME,
                "showRadioButtonOption",
                new Object [] {output, heading, description, formParName,
                    formParValue, String.valueOf(boolValue) });

        output.append("<TD WIDTH=30% ");
        output.append(cssSubHeading);
        output.append(" >\n");
        output.append(heading);

        output.append("</TD>\n");

        output.append("<TD WIDTH=70% ");
        output.append(cssPropertyName);
        output.append(" >\n");

        Tag tag = HTMLHelper.newInputRadio(formParName, formParValue, boolValue, this.newNamespaceEncoder());
        tag.render(output);
        output.append("&nbsp;&nbsp;");
        output.append(description);

        output.append("</TD>\n");
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.exiting(CLASS_NAME,
                "showRadioButtonOption");
    }
    
    /**
     * Unlike the other helpers this writes its own TR, so it goes between rows, not inside one;
     * _imgBlank comes from the superclass image setup.
     */
    protected void showHR(MarkupOutput output) {

  	  if (Log.logger.isLoggable(Level.FINER))
            Log.logger.entering(CLASS_NAME,
                "showHR", output);

        output.append("<TR>\n");
        output.append("<TD COLSPAN=2 ");
        output.append(cssHR);
        output.append(" >");

        // the horizontal rule is drawn by the cell style around a 1x1 blank image
         ImageTag horizontalRule = getTagsFactory().newImageTag();        
         horizontalRule.setSrc(_imgBlank); 
         horizontalRule.setWidth("1"); 
         horizontalRule.setHeight("1");
       
         horizontalRule.render(output);
         
        output.append("</TD>\n");
        output.append("</TR>\n");
      if (Log.logger.isLoggable(Level.FINER))
            Log.logger.exiting(CLASS_NAME,
                "showHR");

    } 

	/**
	 * Each string includes CLASS= and surrounding spaces, so helpers can drop it straight into an
	 * open tag, as in "<TD " + cssPropertyName + " >".
	 */
	public void initializeCss() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,
				"initializeCss");
		super.initializeCss();
    	
    	
		cssMainTable 				= 	" CLASS=\"mstrAdminProperties\" ";
		cssHeaderTable 				= 	" CLASS=\"mstrAdminProperties\" ";
		cssValuesTable 				= 	" CLASS=\"mstrAdminProperties\" ";
		cssMainTableHeading 		= 	" CLASS=\"mstrTitle\" ";
		cssSubHeading 				= 	" CLASS=\"mstrAdminPropertiesName mstrTitle\" ";
		cssPropertyName 			= 	" CLASS=\"mstrAdminPropertiesName\" ";
		cssInvalidPropertyName 		= 	" CLASS=\"mstrAdminPropertiesName mstrStandardHighlighted\" ";
		cssPropertyValue 			= 	" CLASS=\"mstrAdminPropertiesValue\" ";
		cssHR 						= 	" CLASS=\"mstrAdminPropertiesHR\" ";
		cssSubmitButton 			= 	" CLASS=\"mstrButton\" ";


		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,
				"initializeCss");
	}
	
	/**
	 * Initialize the corner image paths from the image resources folder and
	 * the corner image formal parameters.
	 */
	public void initializeImages() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,
				"initializeImages");
		// The superclass images are set up first; the corner paths are then formed by joining the
		// folder and the parameter value with no separator added.
		super.initializeImages();

		String baseLocation = getResourcesFolder("Image");
		
		_imgUpperLeftCorner = baseLocation + upperLeftCorner.getValue();
		_imgUpperRightCorner = baseLocation + upperRightCorner.getValue();

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,
				"initializeImages");
	}
	
	/**
	 * The request value wins when the bean reports validation errors, so a rejected entry such as
	 * "abc" is shown again for the user to correct instead of the stored value; otherwise the
	 * value is read from prefs, and null becomes "".
	 */
	protected String getPreference(String prefName, String inputName) {
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.entering(CLASS_NAME, "getPreference", new Object [] { 
                prefName, inputName});

		String value = null;
		if (_adminBean.hasValidationErrors()) {
            //there was a problem applying the changes
            //fill in text boxes with bad values
            value = _adminBean.getAppContext().getRequestKeys().getValue(
                inputName);
		} else if (prefs != null) {
			value = this.prefs.getValue(prefName);
		}

        if (value == null) value = "";
                
        if (Log.logger.isLoggable(Level.FINER))
            Log.logger.exiting(CLASS_NAME, "getPreference", value);

		return value;
	}	
	
	/**
	 * Builds a 15x15 info icon from the image folder whose alt text carries the tooltip text.
	 */
	protected ImageTag getInfoTooltip(String text) {
    	ImageTag info = TagsFactory.getInstance().newImageTag();
  		info.setSrc(getImageBasePath()+"info.gif");
  		info.setWidth("15");
  		info.setWidth("15");
  		info.setHeight("15");
  		info.setAlt(text);
  		info.setAttribute("align", "top");
  		return info;
    }
	
	  // renders the error message of the server connection, if any
	  protected void renderServerError( MarkupOutput resp )
		  {
			

				// Renders nothing when the bean's error message is null; an empty message still
				// renders the image, with a span holding the text added as the image tag's child.
				String errorMessage = _adminBean.getServerErrorMessge();
				if (errorMessage != null)
				{
					ImageTag img = getTagsFactory().newImageTag();
					img.setAttribute("src", _imgBlank);
					img.setAttribute("border", "0");
					img.setCssClass("serverProperties-errorImageGray");

					// The alt text comes from descriptor 5620, and the CSS class draws the error
					// icon over the blank image.
					img.setAttribute("alt", getDescriptor(5620));

					Tag desc = getTagsFactory().newSpanTag();
					desc.setCssClass("serverProperties-error-desc");  
					desc.addTextChild(errorMessage);
					
					img.addChild(desc);
									
					img.render(resp);
				}  
		  }

	}
