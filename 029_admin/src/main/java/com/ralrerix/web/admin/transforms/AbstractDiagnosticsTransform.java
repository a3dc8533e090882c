package com.ralrerix.web.admin.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.admin.beans.DiagnosticsBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public abstract class AbstractDiagnosticsTransform extends AbstractAdminTransform
{
    /**
     * <code>CLASS_NAME</code> is used by the LOGGER to identify the name of the class thats generating the log message.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.admin.transforms.AbstractDiagnosticsTransform";
    
	/**
	 * <code>_imgLeftCorner</code> property that holds the picture that corresponds to the top-left 
	 * corner of the diagnostics dialog. 
	 */
	protected String 		_imgLeftCorner	= "loginUpperLeftCorner.gif";	
	
	/**
	 * {@code _imgRightCorner} property that holds the picture that corresponds to the top-right
	 * corner of the diagnostics dialog.
	 */
	protected String 		_imgRightCorner	= "loginUpperRightCorner.gif";
    
	protected String 		cssGlobal              	= "";
	protected String 		cssHeaderTable         	= "";
	protected String 		cssMainTableHeading    	= "";
    

    /**
     * This constructor marks the <code>cssPrefix</code> and <code>cssFile</code> formal parameters
     * as <code>FormalParameterAnnotation.USABLE</code>.
     */
    public AbstractDiagnosticsTransform()
    {
        // Marks the inherited cssPrefix and cssFile formal parameters as usable for every
        // diagnostics transform built from this class.
        setAnnotation(cssPrefix, FormalParameterAnnotation.USABLE);
        setAnnotation(cssFile, FormalParameterAnnotation.USABLE);
    }

    /** 
     * @return the java.lang.Class that represents the supported bean type
     */
	@Override
  public Class getSupportedBeanType() 
	{
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getSupportedBeanType");
        }
        
		// This narrows the parent's AdminBean type, so only DiagnosticsBean instances are
		// accepted; getDiagnosticsBean relies on this when it casts _bean.
		Class result = com.ralrerix.web.admin.beans.DiagnosticsBean.class;
        
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getSupportedBeanType", result);
        }
		return result;
	}

	/**
	* <p>
	* Called when the request has been processed successfully by the bean.
	* </p>
	*
	* @param markup The <code>MarkupOutput</code> instance to which the required HTML will be directed.
	* @see MarkupOutput
	*/
    public void transformForRequestSuccessful(MarkupOutput markup) 
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", markup);
        }
        
        // This must run before rendering, because updateStyleForButtons reads
        // needToUpdateStyleForDoubleByte and would otherwise see the default false and skip the
        // padding.
        initializeDoubleByte();
        renderDiagnosticOutput(markup);
        
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
        }
    }
    
    
    /**
     * Every sub class is responsible of overriding this method in order to
     * customize the output that the user will receive for the diagnostics
     * call.
     *
     * @param markup The {@link MarkupOutput} object used in order to
     *               return information to the user.
     */
    public abstract void renderDiagnosticOutput(MarkupOutput markup);
    
    
    /**
	* @param bean the <code>Transformable</code> object being transformed
	*/

	@Override
  public void initializeTransform(Transformable bean) 
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "initializeTransform", bean);
		}
		
		super.initializeTransform(bean);
	
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
		}
	}
    
    
    @Override
    public void initializeCss() {
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "initializeCss");
		}
		
        super.initializeCss();
        
		// These are assigned after super.initializeCss(), so they replace anything the parent set.
		// Until this method runs they hold empty strings, and markup that uses them gets no CLASS
		// attribute.
		cssGlobal              	= " CLASS=\"mstrAdminPropertiesValue\" ";
		cssHeaderTable         	= " CLASS=\"mstrAdminProperties\" ";
		cssMainTableHeading    	= " CLASS=\"mstrAdminPropertiesHeading\" ";
		
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "initializeCss");
		}
    }
    
    
    /**
     * Prefixes the corner images with the image resources folder.
     */
    @Override
    public void initializeImages() {
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "initializeImages");
		}
		
        super.initializeImages();

        final String resourcesImageFolder = getResourcesFolder("Image");
        // The folder is prepended to the current field value, so this must run once per transform.
        // A second call would produce the folder twice, for example
        // "img/img/loginUpperLeftCorner.gif" if the folder were "img/".
        _imgLeftCorner					= resourcesImageFolder + _imgLeftCorner;
        _imgRightCorner					= resourcesImageFolder + _imgRightCorner;
		
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "initializeImages");
		}
    }
    
    
    /**
     * Generates the dialog header for the diagnostics transform.
     *
     * @param markup The {@link MarkupOutput} object used for displaying the
     *               header.
     */
    public void renderDialogHeader(MarkupOutput markup) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderDialogHeader", markup);
        }

        Tag titleBar = getTagsFactory().newDivTag();
        titleBar.setCssClass("mstrPanelTitleBar");

        Tag titleSpan = getTagsFactory().newDivTag();
        titleSpan.setCssClass("mstrPanelTitle");
        // The title comes from the subclass, so getTitle must be ready to answer when the header
        // is rendered.
        titleSpan.addTextChild(getTitle());

        titleBar.addChild(titleSpan);

        // Only the title bar is written here; the caller supplies the surrounding dialog markup.
        titleBar.render(markup);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderDialogHeader");
        }
    }
    
    
    /**
     * Returns, if the DiagnosticsBean sent is not null, the
     * {@link WebEvent} object that corresponds to the apply modifications
     * button.
     *
     * @param bean The {@link DiagnosticsBean} object for which the apply
     *             modifications button is to be retrieved.
     * @return The requested {@link WebEvent} object.
     */
    protected WebEvent getApplyDiagnosticsEvent(DiagnosticsBean bean) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getApplyDiagnosticsEvent", bean);
        }

        WebEvent evt = null;
        // A null bean yields null rather than an exception. renderSubmitButtons then leaves out
        // the apply button.
        if (bean != null)
            evt = bean.getWebEvent(62001);

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "getApplyDiagnosticsEvent", evt);
        }
        return evt;
    }
    
    
    /**
     * Returns, if the DiagnosticsBean sent is not null, the
     * {@link WebEvent} object that corresponds to the load default values
     * button.
     *
     * @param bean The {@link DiagnosticsBean} object for which the load
     *             default values button is to be retrieved.
     * @return The requested {@link WebEvent} object.
     */
    protected WebEvent getLoadDefaultsEvent(DiagnosticsBean bean) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getLoadDefaultsEvent", bean);
        }

        WebEvent evt = null;
        // A null bean yields null. renderSubmitButtons then leaves out the load-defaults button
        // and its hidden inputs.
        if (bean != null)
            evt = bean.getWebEvent(62005);

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "getLoadDefaultsEvent", evt);
        }
        return evt;
    }
    
    
    /**
     * Returns the identifier of a certain {@link WebEvent} objects arguments.
     *
     * @param evt      The {@link WebEvent} from which the argument is being
     *                 retrieved.
     * @param argIndex The index of the argument in the WebEvent.
     * @return The required argument identifier.
     */
    protected String getArgumentName(WebEvent evt, int argIndex) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getArgumentName", new Object[]{evt, String.valueOf(argIndex)});
        }

        String name = null;

        // A null event yields a null name; the index is passed through to the event unchecked.
        if (evt != null)
            name = evt.getArgumentName(argIndex);

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "getArgumentName", name);
        }
        return name;
    }
    
    
    /**
     * Retrieves the diagnostics bean for the current transform.
     *
     * @return The requested {@link DiagnosticsBean} object.
     */
    protected DiagnosticsBean getDiagnosticsBean() {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINER, CLASS_NAME, "getDiagnosticsBean", "Property value", _bean);
        }

        // The cast holds because getSupportedBeanType restricts this transform to DiagnosticsBean.
        return (DiagnosticsBean) _bean;
    }
    

    /**
     * Sub classes that are going to implement this class will be responsable
     * of overriding this method in order to return the Title for the dialog.
     *
     * @return String with the title of the user dialog.
     */
    protected abstract String getTitle();

    
    /**
     * Renders the application buttons at the bottom of the dialog using the
     * {@link WebEvent} objects sent.
     *
     * @param markup           The {@link MarkupOutput} object that is going
     *                         to be used in order to output button HTML code.
     * @param applyDiagEvent   The {@link WebEvent} that corresponds to the
     *                         apply diagnostics setting button.
     * @param loadDefaultEvent The {@link WebEvent} that corresponds to the
     *                         button to load the default values.
     * @param rdoEnabled       Label of the apply diagnostics button.
     * @param rdoDisabled      Label of the load default values button.
     */
    protected void renderSubmitButtons(MarkupOutput markup, 
                                       WebEvent applyDiagEvent, 
                                       WebEvent loadDefaultEvent, 
                                       String rdoEnabled, 
                                       String rdoDisabled) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "renderSubmitButtons",
                             new Object[]{markup, applyDiagEvent, loadDefaultEvent,
                                          rdoEnabled, rdoDisabled});
        }

        // This emits a table row with one cell spanning two columns, so the caller must already
        // have an open table with two columns.
        markup.append("<TR>\n");
        markup.append("<TD COLSPAN=2 ALIGN=\"CENTER\" class=\"adminButtonBar\" ");

        markup.append(" >\n");

        // now we will have an additional row for the buttons
        markup.append("<TABLE BORDER=\"0\" CELLSPACING=\"5\" WIDTH=10%>\n");
        markup.append("<TR>\n");
        markup.append("<TD>\n");

        InputTag buttonInput;
        if (applyDiagEvent != null) {
            // The submit input is named after the event ID, so the request that posts back through
            // this button carries that event. rdoEnabled is used as the button's label.
            buttonInput = HTMLHelper.newInputSubmit(String.valueOf(applyDiagEvent.getID()), rdoEnabled,
                                                    newNamespaceEncoder());
            // Called before setCssClass so that the optional top padding is set on the tag
            // together with the shared button class.
            updateStyleForButtons(buttonInput);
            buttonInput.setCssClass("mstrButton");
            buttonInput.render(markup);
        }
        markup.append("</TD>\n");

        markup.append("<TD>\n");
        // add the hidden parameters for this call
        HTMLHelper.generateHiddenInputsForEvent(markup, newHiddenInputBuilder(), 0, applyDiagEvent);

        markup.append("</TD>\n");

        markup.append("<TD>\n");
        if (loadDefaultEvent != null) 
        {
            // Here the hidden inputs for the load-defaults event are written before its submit
            // button, inside the same cell, and with the extra true flag. Both the button and its
            // inputs are skipped when the event is null.
            HTMLHelper.generateHiddenInputsForEvent(markup, newHiddenInputBuilder(), 0,
                                                    loadDefaultEvent, true);
            // rdoDisabled is used as this button's label, and the input name is the load-defaults
            // event ID.
            buttonInput = HTMLHelper.newInputSubmit(String.valueOf(loadDefaultEvent.getID()), rdoDisabled,
                                                    newNamespaceEncoder());
            updateStyleForButtons(buttonInput);
            buttonInput.setCssClass("mstrButton");
            buttonInput.render(markup);
        }

        markup.append("</TD>\n");
        markup.append("</TR>\n");
        markup.append("</TABLE>\n");
        markup.append("</TD>\n");
        markup.append("</TR>\n");


        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "renderSubmitButtons");
        }
    }

    
}
