package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.localization.WebLocalizationFactory;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * <p>Transform generating the markup of the Create Report page for a folder:
 * the blank report objects (blank report, blank Xda report and blank View report)
 * followed by the list of report templates, together with the option to open
 * the new report in design or view mode.
 */
public class FolderCreateReportXHTMLTransform extends
		FolderIconRadioButtonTransform {

	private static final String CLASS_NAME = FolderCreateReportXHTMLTransform.class.getName();

	/**
	 * Request key holding the ID of the parent folder.
	 */
	private static final String KEY_NAME_PARENT_FOLDER_ID = "parentFolderId";

	/**
	 * Key name for getting or setting the ID of the blank report.
	 *
	 */
	public FormalParameter blankObjectId;

	/**
	 * Obj stores the blank report object's details.
	 * This object is used to display name and description info.
	 *
	 */
	protected WebObjectInfo _blankObject = null;

	/**
	 * Key name for getting or setting the ID of the blank Xda report.
	 *
	 */
	public FormalParameter blankXdaObjectId;

	/**
	 * Obj stores the blank Xda Report object's details.
	 * This object is used to display name and description info.
	 *
	 */
	private WebObjectInfo _blankXdaObject = null;

	/**
	 * Obj stores the blank View Report object's details.
	 * This object is used to display name and description info.
	 *
	 */
	private WebObjectInfo _blankViewObject = null;

	/**
	 * Prompt style used for a prompted template run in view mode.
	 *
	 */
	public FormalParameter promptExecuteStyle;

	/**
	 * Prompt style used for a prompted template run in design mode.
	 *
	 */
	public FormalParameter promptCreateStyle;

	/**
	 * Parameter to decide whether to show blank report, list of templates or both.
	 *
	 */
	public FormalParameter displaySection;

	/**
	 * This parameter will set state for checkbox for
	 * view/design mode.
	 */
	public FormalParameter valueDesignModeCheck;

	/**
	 * Parameter for prompt style
	 */
	public FormalParameter promptStyle;

    /**
     * Key name for getting or setting the ID of the Blank View report.
     *
     */
    public FormalParameter blankViewReportId;

    protected WebObjectInfo _blankViewReport = null;

	/**
	 * Mark up ID of Blank Report.
	 */
	public static final String FP_BLANK_REPORT_ID = "blankObjectId";

    /**
     * Mark up ID of Blank Xda Report.
     */
    public static final String FP_BLANK_XDA_REPORT_ID = "blankXdaObjectId";

	/**
	 * Number denoting whether or not to display blank report section.
	 */
	private static final int DISPLAY_BLANK_REPORT_SECTION = 0x1;

	/**
	 * Number denoting whether or not to display template list section.
	 */
	private static final int DISPLAY_TEMPLATE_LIST_SECTION = 0x2;

	/**
	 * Name of the prompt style parameter.
	 */
	private static final String FP_PROMPT_STYLE = "promptStyle";

    /**
     * Name of the design mode value parameter.
     */
    private static final String FP_VALUE_DESIGN_MODE_CHECK = "valueDesignModeCheck";

    /**
     * Mark up ID of Blank View Report.
     */
    public static final String FP_BLANK_VIEW_REPORT_ID = "blankViewReportId";

    /**
     * Header descriptors.
     */
    protected String _templateHeaderDesc;
    protected String _blankObjectHeaderDesc;

    /**
     * Label and description for the blank object.
     */
    String _blankObjectName;

    protected String _blankObjectDesc;

    private WebEvent _createEvent = null;


	/**
	 * The public constructor. Registers the formal parameters of this transform.
	 */
	public FolderCreateReportXHTMLTransform()
	{
		String value = ((String) maxObjectTypeCount.getValue());
		// Applies the default limits only when no value is set or the value is an empty string, so
		// a configured value is kept.
		if((maxObjectTypeCount.getValue() == null || (value != null && value.length() == 0))){
            // Default per-type object count limits.
		    maxObjectTypeCount.setValue("3:-1;-1:0");
		}
        setAnnotation(maxObjectTypeCount, FormalParameterAnnotation.USABLE);
		// The default IDs can be overridden through the formal parameter. Blank-object detection
		// compares object IDs against these values exactly.
		blankObjectId = addFormalParameter(FP_BLANK_REPORT_ID,
				1,
				"05B202B9999F4C1AB960DA6208CADF3D",
		"Indicates the object ID of the Blank Report.");
		setAnnotation(blankObjectId, FormalParameterAnnotation.USABLE);

		//Addition of Blank XDA report
        blankXdaObjectId = addFormalParameter(FP_BLANK_XDA_REPORT_ID,
                        1,
                        "1ADEAA2C4754E2DE5DFEC08022DAFDC6",
        "Indicates the object ID of the Blank Xda Report.");

		promptExecuteStyle = addFormalParameter(
				"promptExecuteStyle",
				1,
				"PromptsTransformClassicSave",
				"Specifies the name of prompt style to use for transforming " +
				"selected prompted template in View Mode.");
		setAnnotation(promptExecuteStyle, FormalParameterAnnotation.USABLE);

		// This parameter is registered under the name "promptEditStyle", not under its field name.
		promptCreateStyle = addFormalParameter("promptEditStyle",
				1,
				"PromptsTransformCreateReportSave",
				"Specifies the name of prompt style to use for transforming " +
				"selected prompted template in Design Mode.");
		setAnnotation(promptCreateStyle, FormalParameterAnnotation.USABLE);

		// The default is both bits, 1 | 2 = 3.
		displaySection = addFormalParameter("displaySection",
			2,
			(DISPLAY_BLANK_REPORT_SECTION | DISPLAY_TEMPLATE_LIST_SECTION),
			"Indicates which sections of the Create Report Page will be displayed.");
		setAnnotation(displaySection, FormalParameterAnnotation.USABLE);

		promptStyle = addFormalParameter(FP_PROMPT_STYLE,
				1,
				"",
				"Specifies the name of prompt style to use for transforming " +
				"selected prompted template in Create Report page.");
		setAnnotation(promptStyle, FormalParameterAnnotation.USABLE);

		valueDesignModeCheck = addFormalParameter(FP_VALUE_DESIGN_MODE_CHECK,
				2,
				1,
				"Specifies value for checkbox indicating whether or not to " +
				"run Report/RWD in Design mode.");
		setAnnotation(valueDesignModeCheck, FormalParameterAnnotation.USABLE);

        // By default, the anchors select the option and submit.
        if (labelAnchorJS != null && ((String)labelAnchorJS.getValue()).length() == 0) {
            labelAnchorJS.setValue("selectOptionAndSubmit");
            setAnnotation(labelAnchorJS, FormalParameterAnnotation.USABLE);
        }
        if (imgAnchorJS != null && ((String)imgAnchorJS.getValue()).length() == 0) {
            imgAnchorJS.setValue("selectOptionAndSubmit");
            setAnnotation(imgAnchorJS, FormalParameterAnnotation.USABLE);
        }
        setAnnotation(extraUrl, FormalParameterAnnotation.USABLE);


        blankViewReportId = addFormalParameter(FP_BLANK_VIEW_REPORT_ID,
                    1,
                    "DB8D5B064BBE3C24F541DAA81A507FDC",
    "Indicates the object ID of the Blank View Report.");
        setAnnotation(blankViewReportId, FormalParameterAnnotation.USABLE);
	}

	/**
	 * Locates the blank objects within the folder and initializes
	 * the blank object's name and description.
	 *
	 */
    @Override
    public void initializeTransform(Transformable bean)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeTransform", bean);
		}
		super.initializeTransform(bean);

		try {

			WebFolder folder = getFolderBean().getFolderObject();
			// Scans the folder for the three configured blank IDs. The loop stops as soon as all
			// three are found. If any is missing it scans every object, and a later duplicate ID
			// replaces an earlier match.
			for(int i = 0; i < folder.size(); ++i) {
				WebObjectInfo obj = folder.get(i);

				if(this.isBlankReport(obj)) {
					_blankObject = obj;
				} else if(this.isBlankXdaReport(obj)){
					_blankXdaObject = obj;
				} else if(this.isBlankViewReport(obj)){
				    _blankViewObject = obj;
                }
				if(_blankObject != null && _blankXdaObject != null && _blankViewObject != null) {
					break;
				}

			}
		} catch(WebBeanException e) {
			// The exception is eaten intentionally.
		}


		// The descriptor text is the fallback label. It is replaced only when localization is
		// available and populate succeeds.
		_blankObjectName = getDescriptor(3173);
		_blankObjectDesc = getDescriptor(2366);

		try {
			// If localization feature is enabled, localize the blank report.
			if(_blankObject != null && WebLocalizationFactory.getInstance()
			        .createManager((WebIServerSession)getFolderBean().getSessionInfo()).isFeatureAvailable()) {
			    _blankObject.populate();
			    _blankObjectName = _blankObject.getDisplayName();
			    _blankObjectDesc = _blankObject.getDescription();
			}
		} catch(Exception e) {
		    // The exception is eaten intentionally.
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
		}
	}

	/**
	 * Checks if user has appropriate privileges to create a blank report
	 * in the displayed folder.
	 *
	 * @return true denotes user can create blank report, false otherwise
	 */
	public boolean hasCreateBlankObjectPrivileges()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "hasCreateBlankObjectPrivileges");
		}
		// Both features are required. Either one alone denies creation of a blank report.
		Boolean hasPriv = Boolean.FALSE;

		// Check if the user permission level allows to create the report in the folder.
		if(_bean.isFeatureAvailable("modify-report-list") && // Create report permission.
			_bean.isFeatureAvailable("design-mode")){ // Report design mode permission.
				hasPriv = Boolean.TRUE;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "hasCreateBlankObjectPrivileges",
																				hasPriv);
		}
		return hasPriv.booleanValue();
	}

	/**
     * Checks if user has appropriate privileges to create a blank Xda
     * report in the displayed folder.
     *
     * @return true denotes user can create blank report, false otherwise
     */

    public boolean hasCreateXdaReportPrivileges()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "hasCreateXdaReportPrivileges");
        }

        boolean hasPriv = _bean.isFeatureAvailable("define-query-report-builder");
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "hasCreateXdaReportPrivileges",
                                            Boolean.toString(hasPriv));
        }

        return hasPriv;
    }

    /**
     * Checks if user has appropriate privileges to create a View report
     * in the displayed folder.
     *
     * @return true denotes user can create blank report, false otherwise
     */

    public boolean hasCreateViewReportPrivileges()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "hasCreateViewReportPrivileges");
        }

        boolean hasPriv = _bean.isFeatureAvailable("web-define-view-report");
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "hasCreateViewReportPrivileges",
                                            Boolean.toString(hasPriv));
        }

        return hasPriv;
    }


	/**
	 * Check whether or not user has privilege to create reports.
	 *
	 * @return True if user has privilege to create reports
	 */
	public boolean hasCreateReportPrivileges()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "hasCreateReportPrivileges");
		}

		// Check if the user permission level allows to create the report in the folder.

		boolean hasPriv = _bean.isFeatureAvailable("template-reports"); // Create template reports permission.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "hasCreateReportPrivileges",
																Boolean.toString(hasPriv));
		}

		return hasPriv;
	}

	/**
	 * Overrides renderList to create a blank Report section followed by
	 * a regular Report template section at the end.
	 *
	 * @param output markup output where the information is appended
	 * @param units is the list of the folder's object
	 * @deprecated
	 */
	@Override
	@Deprecated
    public void renderList(MarkupOutput output, WebDisplayUnits units)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderList", output);
		}

		WebEvent createEvent = getOpenObjectEvent();
		Tag divBody = getTagsFactory().newDivTag();
		Tag divBtnBar = getTagsFactory().newDivTag();

		divBody.setCssClass(_cssPrefix + "mstrPanelBody");

		Tag divRadioView = divBody.addChild("div");
		divRadioView.setCssClass("mstrLargeIconRadioView");


		// Display blank report section if desired.
		if((Integer.parseInt(this.displaySection.getValue().toString()) & DISPLAY_BLANK_REPORT_SECTION) > 0) {
			Tag divBlankArea = divRadioView.addChild("div");
			divBlankArea.setCssClass("mstrBlankArea");

			this.renderBlankObject(divBlankArea.getContent());
		}

		// Display the list of templates if desired.
		if(hasCreateReportPrivileges())
		{

			// Banding restarts at 1 before the template rows are rendered.
			_bandingIndex = 1;

			// Templates also require the template-reports feature, so setting this bit alone does
			// not show them.
			if(((Integer.parseInt(this.displaySection.getValue().toString())) & DISPLAY_TEMPLATE_LIST_SECTION) > 0) {
				this.renderTemplateList(divRadioView.getContent(), units);
			}
		}

		Tag divRadioViewSpacer = divRadioView.addChild("div");
		divRadioViewSpacer.setCssClass("mstrSpacer");


		if (wereItemsRendered())
		{
			divBtnBar.setCssClass("mstrPanelButtonBar");

			// Prints out the Design Mode option if available, along
			// with hidden input to denote a blank report is being added.
	        this.renderButtonOptions(divBtnBar.addChild("span").getContent());

			// Create a next button.
			this.renderNextButton(divBtnBar.getContent());
		}

		// Order matters: in DHTML the button bar is emitted before the body, otherwise after it.
		// The bar is written only when at least one item was rendered.
		if(isDHTML)
		{
			if(wereItemsRendered()){
				divBtnBar.render(output);
			}
			divBody.render(output);
		}
		else
		{
			divBody.render(output);
			if(wereItemsRendered()){
				divBtnBar.render(output);
			}
		}

		if(isDHTML){
			// Accomplish initialization of blank report name and ID so that
			// DHTML can hook things up.
			if(_blankObject != null && hasCreateBlankObjectPrivileges()) {

				Tag scriptTag = getTagsFactory().newScriptTag();

				// checks if the arguments are null
				String argument = "";
				String argument1 = "";
				if(createEvent != null){
					argument = this.getArgumentName(createEvent, 1001);
					argument1 = this.getArgumentName(createEvent, 3017);
				}
				// Joins the argument name directly with the blank report ID, with no separator.
				// For example, argument name "a" and ID "X1" produce 'aX1'. When there is no
				// create event, both argument names are empty, so only the ID is passed.
				scriptTag.addTextChild(
						"initCreateReport('" + argument +_blankObject.getID()+ "', " +
						"'" + argument1 + "');");
				scriptTag.render(output);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderList");
		}
	}

	/**
	 * Generates a radio buttons for a single object.
	 *
	 * @param event The open object event to generate (For HTML)
	 * @param curObject Current object to render a radio button for
	 * @param resetDotted If true, the standard dotted outline which appears
	 * 							around the radio button when it is selected is reset.
	 * @return Tag representing the radio button.
	 */
    @Override
	protected Tag generateRadioButtonForObject(WebEvent event,
			WebObjectInfo curObject, boolean resetDotted)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(
					CLASS_NAME,
					"generateRadioButtonForObject",
					new Object []{event,
								  curObject,
								  Boolean.toString(resetDotted)});
		}

		Tag tag = super.generateRadioButtonForObject(event,
										curObject, resetDotted);

		if (isDHTML)
		{
			// In DHTML every radio button reports clicks to the client script, replacing any
			// onclick set by the superclass.
			tag.setAttribute("onclick", "onClickRadio()");
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "generateRadioButtonForObject", tag);
		}

		return tag;
    }

    @Override
    public boolean isEmptyList() {
        try {
            return this.isEmptyList(getSortedChildUnits());
        } catch (WebObjectsException e) {
            Log.logger.logp(
                    Level.WARNING,
                    CLASS_NAME,
                    "isEmptyList",
                    "Could not obtain list of children to display for this folder: "
                            + e.getMessage(), e);
        } catch (WebBeanException e) {
            Log.logger.logp(
                    Level.WARNING,
                    CLASS_NAME,
                    "isEmptyList",
                    "Could not obtain list of children to display for this folder: "
                            + e.getMessage(), e);
        }

        // When the child list cannot be obtained, the folder is treated as empty.
        return true;
    }

	/**
	 * Checks if a list is empty.
	 *
	 * @param units Data structure containing the objects to check.
     * @deprecated
	 * @return True if list is empty.
	 */
	@Deprecated
    public boolean isEmptyList(WebDisplayUnits units)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isEmptyList", units);
		}
		// Only objects of types 3 and 8 count. A folder holding only other types counts as empty,
		// and no template section is rendered.
		Boolean isEmpty = units.getObjectCount(3) <= 0 &&
						         units.getObjectCount(8) <= 0 ? Boolean.TRUE : Boolean.FALSE;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "isEmptyList", isEmpty);
		}
		return isEmpty.booleanValue();
	}

	/**
	 * Returns the object description, or null if no object is given.
	 *
	 * @return String object description
	 */
	@Override
	public String getObjectDescription(WebObjectInfo obj)
	{
		// A null object yields null instead of delegating to the superclass.
		String desc = null;
		if (obj != null)
		{
			desc = super.getObjectDescription(obj);
		}

		return desc;
	}

	/**
	 * Returns the object name, or null if no object is given.
	 *
	 * @return String object name
	 */
	@Override
	public String getObjectName(WebObjectInfo obj)
	{
		// A null object yields null instead of delegating to the superclass.
		String name = null;
		if (obj != null)
		{
			name = super.getObjectName(obj);
		}

		return name;
	}

    /**
     * Checks if given object is a blank View report.
     *
     * @param obj
     *            object being checked
     * @return true if blank report, false otherwise
     */

    private boolean isBlankViewReport(WebObjectInfo obj) {
        // Throws NullPointerException if the object's ID is null. This also applies to
        // isBlankReport and isBlankXdaReport.
        return obj.getID().equals(this.getStringValue(blankViewReportId));
    }

	/**
	 * Checks if given object is a blank report.
	 *
	 * @param obj The object being checked
	 * @return true if the object is a blank report, and false otherwise
	 */
	private boolean isBlankReport(WebObjectInfo obj)
	{
		return obj.getID().equals(this.getStringValue(blankObjectId));
	}

	/**
     * Checks if given object is a blank Xda report.
	 *
     * @param obj
     *            is the object being checked
     * @return true if blank report, false otherwise
     */

	private boolean isBlankXdaReport(WebObjectInfo obj)
	{
		return obj.getID().equals(this.getStringValue(blankXdaObjectId));
	}

	/**
	 * Renders the blank object box.
	 *
	 * @param output Markup output to cause objects to be rendered into.
	 */
	public void renderBlankObject(MarkupOutput output)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderBlankObject", output);
		}

		// The blank report and the blank Xda report both require the template-reports feature. The
		// blank View report below is checked outside that gate and needs only its own feature plus
		// DHTML.
		if(hasCreateReportPrivileges()) {

			if(hasCreateBlankObjectPrivileges() && _blankObject != null){
				renderObject(output, _blankObject);
			}

	        // Display New Report Heading if Xda Report or View Report is to be loaded
	        if ( (hasCreateXdaReportPrivileges() && _blankXdaObject != null) ||
	        		(hasCreateViewReportPrivileges() && _blankViewObject != null) ) {
	            if(this.isDhtml())
	                renderChooseDataSourceMsg(output);
	        }

	        // Since we don't have Xda Report in lite mode
	        if (hasCreateXdaReportPrivileges() && this.isDhtml() && _blankXdaObject != null) {
	            renderObject(output, _blankXdaObject);
	        }
		}

		// Since we don't have view Report in lite mode
		if (this.hasCreateViewReportPrivileges() && this.isDhtml() && _blankViewObject != null)
	    {
	        renderObject(output, _blankViewObject);
	    }

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderBlankObject");
		}
	}

    /**
     * Renders new report heading - between blank report and data source selection textBox
     *
     * @param output Markup output to cause objects to be rendered into.
     */
    private void renderChooseDataSourceMsg(MarkupOutput output)
    {
        Tag DSHeadingDiv = getTagsFactory().newDivTag();
        DSHeadingDiv.setCssClass("mstr-DSHeading");

        Tag msgDiv = DSHeadingDiv.addChild("div");
        msgDiv.addTextChild(this.getDescriptor(4648));

        DSHeadingDiv.render(output);
    }

    /**
	 * This is needed to display correct icons for Blank report and
	 * blank XDA report.
	 *
	 * @param objInfo Object info for the object.
	 * @return Name of the CSS class.
	 */
	@Override
    public String getCssName(WebObjectInfo objInfo)
	{
		String cssClass = null;

		// A null object yields a null class name. All three blank kinds share the "blank" class.
		if(objInfo != null)
		{
			//blank(Report|Xda|View) is hard coded in CSS.
			if(this.isBlankReport(objInfo) ||
					this.isBlankViewReport(objInfo) ||
					this.isBlankXdaReport(objInfo))
			{
				cssClass = "blank";
			}
			else
			{
				cssClass = super.getCssName(objInfo);
			}
		}

		return cssClass;
	}

	 /**
     * Renders a list of templates.
     *
     * @param output Markup output to cause objects to be rendered into.
     * @throws WebObjectsException if error occurs when retrieving properties of this object
	 * @throws WebBeanException if error occurs when retrieving child objects of this object
     */
    public void renderTemplateList(MarkupOutput output)
	throws WebBeanException, WebObjectsException
    {
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "renderTemplateList", output);
    	}

    	this.renderTemplateList(output,
    			getSortedChildUnits());

    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "renderTemplateList");
    	}
    }

    /**
     * Renders a list of templates.
     *
     * @param output Markup output to cause objects to be rendered into.
     * @param units Data structure holding list of objects.
     */
    public void renderTemplateList(MarkupOutput output, WebDisplayUnits units)
    {
    	if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "renderTemplateList",
    				new Object[]{output, units});
    	}

        // A null or empty unit list renders nothing, including the two hidden prompt style inputs.
        if((units != null) && (!this.isEmptyList(units)))
        {
            int count = units.size();

            for(int i = 0; i < count; i++)
            {
                WebObjectInfo child = (WebObjectInfo) units.get(i);
                if(this.isObjectVisible(child)) {
                    this.renderObject(output, child);
                }
            }

            // Adds in the prompt styles for the templates rendered.
            HTMLHelper.newInputHidden("promptsExecuteStyle",
                            (String) this.promptExecuteStyle.getValue(),
                            newNamespaceEncoder()).render(output);

            HTMLHelper.newInputHidden("promptsCreateStyle",
                            (String) this.promptCreateStyle.getValue(),
                            newNamespaceEncoder()).render(output);
        }
        if(Log.logger.isLoggable(Level.FINE)) {
	     	Log.logger.exiting(CLASS_NAME, "renderTemplateList");
        }

    }

    /**
	 * This is needed to display correct text for Blank report and
	 * blank XDA report.
	 *
	 * @param output Markup output to cause objects to be rendered into.
	 * @param objInfo Object info for the object.
	 */
    @Override
    public void renderNameInfo(MarkupOutput output, WebObjectInfo objInfo)
    {
    	if(objInfo != null)
    	{
    	    // Types 8 and 18 are tested before the blank-ID checks. An object of either type
    	    // always takes this branch, even when its ID matches a blank Xda or View ID.
    	    if (objInfo.getType() == 8 || objInfo.getType() == 18) {
                WebEvent anchorEvent = this.getEvent(objInfo);
                if (anchorEvent != null) {
                    AnchorTag anchor = generateAnchor(anchorEvent);
                    anchor.addTextChild(this.getObjectName(objInfo), true);
                    anchor.render(output);
                }
            }
    		else if(this.isBlankXdaReport(objInfo))
    		{
    			AnchorTag anchorTag = getBlankXdaAnchorTag();
                if(anchorTag != null){
                    anchorTag.addTextChild(this.getObjectName(objInfo), true);
                    anchorTag.render(output);
                }
    		}
    		else if(this.isBlankViewReport(objInfo))
            {
    			// For DHTML mode
    			if (isDhtml()) {
    			WebEvent anchorEvent = _bean.getWebEvent(5010);
    			if(anchorEvent != null){
    			    anchorEvent.setArgumentValue(5018, "ObjectExplorer");
    			    anchorEvent.setArgumentValue(5017, "true");
    			    AnchorTag anchorTag = generateAnchor(anchorEvent);
    			    anchorTag.setUseIFrame(isIFrameEnabled());
    			    anchorTag.addTextChild(this.getObjectName(objInfo), true);
    			    anchorTag.render(output);
    			    }
    			}
           }

    		else
    		{
    			super.renderNameInfo(output, objInfo);
    		}
    	}
    }

    /**
	 * This is needed to display correct icon for Blank report and
	 * blank XDA report.
	 *
	 * @param output Markup output to cause objects to be rendered into.
	 * @param objInfo Object info for the object.
	 */
    @Override
    public void renderIconInfo(MarkupOutput output, WebObjectInfo objInfo)
    {
    	if(objInfo != null)
    	{
    		// Only type 8 is tested here, unlike renderNameInfo, which also tests 18. A type 18
    		// object falls through to the blank-ID checks or to the superclass.
    		if(objInfo.getType() == 8) {
    		    WebEvent anchorEvent = this.getEvent(objInfo);
                if (anchorEvent != null) {
                    AnchorTag anchor = generateAnchor(anchorEvent);
                    Tag img = anchor.addChild("img");
                    img.setAttribute("src", imgBlank);
                    img.setAttribute("alt", this.getObjectName(objInfo));
                    anchor.render(output);
                }
            }
            else if(this.isBlankXdaReport(objInfo))
    		{
    			AnchorTag anchorTag = getBlankXdaAnchorTag();
    			if(anchorTag != null) {
    			    Tag img = anchorTag.addChild("img");
    	    	    img.setAttribute("src", imgBlank);
    	    	    img.setAttribute("alt", this.getObjectName(objInfo));
    	    	    // class for blank report icon
    	    	    img.setCssClass("mstrIcon-lv mstrIcon-lv-blank mstrMarginLeft20");
    			    anchorTag.render(output);
    			}
    		} else if(this.isBlankViewReport(objInfo))
            {
                // Same event and arguments as the name anchor in renderNameInfo, so the icon and
                // the name open the same target. This anchor does not set the IFrame flag.
                WebEvent anchorEvent = _bean.getWebEvent(5010);
                if(anchorEvent != null) {
                    anchorEvent.setArgumentValue(5018, "ObjectExplorer");
                    anchorEvent.setArgumentValue(5017, "true");
                    AnchorTag anchor = generateAnchor(anchorEvent);
                    Tag img = anchor.addChild("img");
                    img.setAttribute("src", imgBlank);
                    img.setAttribute("title", this.getObjectName(objInfo));
                    img.setCssClass("mstrIcon-lv mstrIcon-lv-blank mstrMarginLeft20");
                    anchor.render(output);
                }
            }
    		else
    		{
    			super.renderIconInfo(output, objInfo);
    		}
    	}
    }

    /**
     * Creates the AnchorTag for the blank Xda report.
     *
     * @return AnchorTag for Blank Xda report, or null if the event is not available.
     */
    private AnchorTag getBlankXdaAnchorTag() {
        AnchorTag anchorTag = null;
        WebEvent anchorEvent = _bean.getWebEvent(5010);
        if(anchorEvent != null) {
            // The Xda anchor uses event 5010 with target XDACubePickerBean, whereas the View
            // anchor targets ObjectExplorer. Null is returned when the bean does not provide the
            // event, and callers then render nothing.
            anchorEvent.setArgumentValue(5018, "XDACubePickerBean");
            anchorEvent.setArgumentValue(5017, "true");
            anchorTag = generateAnchor(anchorEvent);
            anchorTag.setUseIFrame(isIFrameEnabled());
        }
        return anchorTag;
    }

    /**
     * Checks if design mode option was checked.
     *
     * @return true if the design mode value parameter is 1, false otherwise.
     */
    protected boolean isDesignModeOptionChecked()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "isDesignModeOptionChecked");
		}

		// Only the value 1 counts as checked. Any other integer means not checked.
		boolean checked = (this.getIntValue(this.valueDesignModeCheck) == 1);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(
					CLASS_NAME,
					"isDesignModeOptionChecked",
					checked ? Boolean.TRUE : Boolean.FALSE);
		}
		return checked;
	}

	/**
	 * Renders the option to run this report in design mode,
	 * which is always a child of the button options div,
	 * along with a hidden input used to denote a blank report
	 * is being added.
	 *
	 * @param output Markup output to cause objects to be rendered into.
	 */
	public void renderButtonOptions(MarkupOutput output)
	{
		if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "renderButtonOptions", output);
    	}

		WebEvent createEvent = this.getOpenObjectEvent();

		// Adds a hidden input denoting that a blank object is being added.
		InputTag blankInput = HTMLHelper.newInputHidden(
				"blank_" + this.getArgumentName(createEvent, 3017),
				String.valueOf(1),
				newNamespaceEncoder());
		blankInput.setChecked(true);

		blankInput.render(output);

		// The select box is omitted without the design-mode feature or without an open event. The
		// hidden blank input above is written in either case.
		if (_bean.isFeatureAvailable("design-mode") && createEvent != null)
		{
			// Design mode is preselected only when all three hold: modify-report-list is
			// available, valueDesignModeCheck equals 1, and the reportCreationViewMode preference
			// equals "1" (case-insensitive).
			int reportState = _bean.isFeatureAvailable("modify-report-list") &&
	            this.isDesignModeOptionChecked() ? 1 : 0;


			// Determine configuration preference for design mode option to be selected.
			// Design mode is preselected only if the "reportCreationViewMode" preference is 1.
	        Preferences prefs = ((AppContext) _bean.getBeanContext()).getPreferences();
	        // A missing preference does not equal "1", so design mode is then not preselected.
	        Boolean renderDesignModeOption = String.valueOf(1).equalsIgnoreCase(prefs.getValue("reportCreationViewMode"));

	        this.renderDesignModeOption(output,
	        							createEvent,
	        							reportState != 0 && renderDesignModeOption);

		}

		// Stores the parent folder id in case we are in ajax mode.
        renderParentFolderIdInput(output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderButtonOptions");
		}
	}

    void renderParentFolderIdInput(MarkupOutput output) {
        // The parent folder input is written only in DHTML and only when the request carries
        // parentFolderId. Its value is copied unchanged into both the id and the value attributes.
        if (isDHTML) {
            RequestKeys reqKeys = this.getRequestKeys();
            if (reqKeys != null
                    && reqKeys.getValue(KEY_NAME_PARENT_FOLDER_ID) != null) {
                InputTag htmlTag = getTagsFactory()
                        .newInputHiddenTag();
                htmlTag.setAttribute("id", "saveFolderId");
                htmlTag.setAttribute("name", "saveFolderId");
                htmlTag.setAttribute("value",
                        reqKeys.getValue(KEY_NAME_PARENT_FOLDER_ID));
                htmlTag.render(output);
            }
        }
    }

    /**
	 * Removes blank report, blank Xda report and View Report from being
	 * rendered via the folder list.
	 *
	 *@param obj The object to test for visibility.
	 *@return Boolean Denotes whether or not to display an object.
	 */
	@Override
    public boolean isObjectVisible(WebObjectInfo obj)
	{
		if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "isObjectVisible", obj);
    	}

    	Boolean isVisible = Boolean.FALSE;
    	// The blank objects are dropped from the template list because renderBlankObject shows
    	// them separately. A null object is never visible.
    	if(obj != null &&
    			!this.isBlankReport(obj) &&
    			!this.isBlankViewReport(obj) &&
    			!this.isBlankXdaReport(obj) &&
    			super.isObjectVisible(obj))
    	{
    		isVisible = Boolean.TRUE;
    	}

    	 if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "isObjectVisible", isVisible);
    	}
    	 return isVisible.booleanValue();
    }

	/**
	 * Returns the event to be triggered when opening an
	 * object. The event is created once and cached.
	 *
	 */
	@Override
    protected WebEvent getOpenObjectEvent()
	{
       if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getOpenObjectEvent");
       }

        // The open event is built once per transform instance and reused. If the folder bean
        // returns no event for 3005, the field stays null and the lookup is tried again on the
        // next call.
        WebEvent createEvent = _createEvent;

        if(createEvent == null)
        {
        	_createEvent = getFolderBean().getWebEvent(3005);
        	if(_createEvent != null)
        	{
        		_createEvent.setArgumentValue(3005,
        				String.valueOf(1));

        		// The default promptStyle is an empty string, so argument 30051 is set only when a
        		// style has actually been configured.
        		String promptStyleValue = (String) this.promptStyle.getValue();
        		if(promptStyleValue != null && promptStyleValue.length() > 0)
        		{
        			_createEvent.setArgumentValue(30051,
        					promptStyleValue);
        		}
        	}
        	createEvent = _createEvent;
        }

        if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getOpenObjectEvent", createEvent);
        }

		return createEvent;
	}

	@Override
    protected String getArgumentName(WebEvent webEvent, int argumentId)
	{
		String argName = "";
		if(webEvent != null)
		{
			if(webEvent.getID() == 3005)
			{
				switch(argumentId)
				{
					// For event 3005 only, a request for argument 1001 is answered with the name
					// of argument 3001. All other arguments and events use the inherited lookup. A
					// null event yields an empty name rather than an exception.
					case 1001:
						// For this event, the argument name is taken from argument 3001.
						argName = super.getArgumentName(webEvent, 3001);
						break;

					default:
						argName = super.getArgumentName(webEvent, argumentId);
						break;
				}
			}
			else {
				argName = super.getArgumentName(webEvent, argumentId);
			}
		}
		return argName;
	}

	/**
	 * Renders a label and a select box offering design mode and view mode.
	 * The option selected by default depends on the mode passed in.
	 *
	 * @param output Markup output to cause objects to be rendered into.
	 * @param event Event whose argument name is used for the select box.
	 * @param designMode Whether design mode is selected by default.
	 */
	protected void renderDesignModeOption(
		MarkupOutput output,
		WebEvent event,
		boolean designMode) {
		if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(
    				CLASS_NAME,
    				"renderDesignModeOption",
    				new Object[]{output,
    							 event,
    							 Boolean.toString(designMode)});
    	}

		// The label's for attribute and the select's id use the same argument name, so the label
		// is bound to the select.
		String argumentName = this.getArgumentName(event, 3017);

		Tag label = getTagsFactory().newTag("label");
		label.setAttribute("class", "mstrReportDesignMode");
		label.setAttribute("for", argumentName);
		label.addTextChild(
			getDescriptor(14801));
		label.render(output);

		SelectTag selectTag = getTagsFactory().newSelectTag();
		selectTag.setAttribute("id", argumentName);
		selectTag.setAttribute("name", argumentName);

		// The first option, value 4, is the design mode entry and the second, value 0, the view
		// mode entry. Exactly one of them is marked selected, depending on designMode.
		Tag option = selectTag.addOption();
		option.setAttribute("value", String.valueOf(4));
		if(designMode) {
			option.setAttribute("selected", "");
		}
		option.addTextChild(getDescriptor(1901));

		option = selectTag.addOption();
		option.setAttribute("value", String.valueOf(0));
		if(!designMode) {
			option.setAttribute("selected", "");
		}
		option.addTextChild(getDescriptor(309));

		selectTag.render(output);

	    if(Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "renderDesignModeOption");
    	}
	}

	@Override
    protected void setBoneProperties(JsonGenerator gen) {
        super.setBoneProperties(gen);
        // add parent folder ID to bone
        RequestKeys reqKeys = this.getRequestKeys();
        // Copies parentFolderId into the bone only when the request carries it, matching the DHTML
        // hidden input.
        if ((reqKeys != null)
                && (reqKeys.getValue(KEY_NAME_PARENT_FOLDER_ID) != null)) {
            gen.setProperty(KEY_NAME_PARENT_FOLDER_ID, reqKeys
                    .getValue(KEY_NAME_PARENT_FOLDER_ID));
        }
    }
}
