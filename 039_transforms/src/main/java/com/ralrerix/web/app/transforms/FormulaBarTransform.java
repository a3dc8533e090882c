/*
 * Renders an editor that lets the user pick a template unit, rename it, and view or edit its
 * formula, and passes matching data to a client-side script object. The constructor registers
 * formal parameters and their annotations. initializeTransform then stores the target bean in
 * _fbb, which every render and JSON method reads, so it must run before any of them.
 * renderEditorContents drives the default layout by calling the section renderers in a fixed
 * order. In DHTML mode renderFormulaDefinitionSection builds a three-row table with an
 * available-objects list; in other modes it emits a plain label, text area and sample span.
 * setBoneProperties adds the mode, the metrics list and reflective copies of the template elements
 * to the client properties.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.FormulaBarBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.app.utils.TemplateElement;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWUserAttribute;
import com.ralrerix.web.objects.rw.RWUserAttributes;
import com.ralrerix.web.objects.rw.RWUserMetric;
import com.ralrerix.web.objects.rw.RWUserMetrics;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * As a layout transform, a layout can take over the root content; when renderLayout reports that
 * it rendered, the built-in sections below are skipped.
 */
public class FormulaBarTransform extends AbstractEditorTransform implements  
		LayoutTransform {
	
	/**
	 * Passed as the source class to every logger entering, exiting and logp call in this class.
	 */
	private final static String CLASS_NAME = FormulaBarTransform.class.getName();

	//Transform properties
	public FormalParameter goImage;  
	/**
	 * Registered with a default JavaScript call and marked usable. None of the render methods
	 * shown reads it back.
	 */
	public FormalParameter onChangeJSfunction;   
	/**
	 * Its string value is written as the "sty" attribute of the formula textarea, but only when
	 * the target bean is an RWBean.
	 */
	public FormalParameter boneSubType;
	/**
	 * Private, yet annotated like the public parameters. Its value becomes the "sty" attribute of
	 * the span that wraps the formula textarea.
	 */
	private FormalParameter boneSubTypeFormula;
	/**
	 * Supplies the ID of that wrapping span; the default is "spnfbFormula".
	 */
	public FormalParameter formulaBarID;
	/**
	 * Resolved to a full path in initializeImages and used as the source of the non-DHTML go
	 * button.
	 */
	private String _goImage;
	/**
	 * Registered under the parameter name "errorImage", not under the field name.
	 */
	public FormalParameter imgError;
	/**
	 * Holds an Integer descriptor ID. initEditor casts it to Integer, so a non-Integer value would
	 * throw ClassCastException there.
	 */
	public FormalParameter insertNewMetricTitleId;
	public FormalParameter renameEditObjTitleId;
	/**
	 * Full image path built in initializeImages; used only by renderErrorMessage.
	 */
	private String _imgError;
	
	/**
	 * The target bean cast in initializeTransform. It is null until then, and every render method
	 * dereferences it.
	 */
	private FormulaBarBean _fbb;
	
    public FormulaBarTransform() 
    {
        // initializeFormalParameters has to run before the setAnnotation calls, because the
        // parameter fields stay null until addFormalParameter assigns them.
        super();
		// initialize persistable members
		initializeFormalParameters();
		// establish formal parameters' annotations (properties only)
		setAnnotation(goImage, FormalParameterAnnotation.USABLE);
		setAnnotation(onChangeJSfunction, FormalParameterAnnotation.USABLE);
		setAnnotation(boneSubType, FormalParameterAnnotation.USABLE);
		setAnnotation(boneSubTypeFormula, FormalParameterAnnotation.USABLE);
		setAnnotation(formulaBarID, FormalParameterAnnotation.USABLE);
		setAnnotation(imgError, FormalParameterAnnotation.USABLE);
		setAnnotation(insertNewMetricTitleId, FormalParameterAnnotation.USABLE);
		setAnnotation(renameEditObjTitleId, FormalParameterAnnotation.USABLE);

        // These two title parameters are not declared in this class; marking them IGNORED keeps
        // them out of this transform's usable properties.
        setAnnotation(titleLabelID, FormalParameterAnnotation.IGNORED);
        setAnnotation(titleLabel, FormalParameterAnnotation.IGNORED);
    }
    
    public void initializeTransform( Transformable target )
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "initializeTransform");
		// The superclass is initialized first; then the target is cast, which throws
		// ClassCastException for anything other than a FormulaBarBean.
		super.initializeTransform(target);
		_fbb = (FormulaBarBean) target;	
		
		// Handles Bone
		addDynamicScriptFile("formulaBar.js", getScriptClass() + "Script");
		// Flags this transform's client object as the primary bone in the generated properties.
		getClientSideHelper().getBonePropertiesGenerator().setProperty("primaryBone", true);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
	}
    
    public void initializeFormalParameters()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "initializeFormalParameters");
		
		// String parameters pass 1 as the second argument and the two descriptor-ID parameters
		// pass 2, with Integer defaults to match.
		goImage = addFormalParameter("goImage", 1, "IconCheck_colored.gif", "Indicates name of the GO image to be used in HTML mode.");
 		onChangeJSfunction = addFormalParameter("onChangeJSfunction", 1, "updatefbNameFormula()", "Indicates the name of the JS function to be executed when pull-down menu has been manipulated.");
 		boneSubType = addFormalParameter("boneSubType", 1, "fmlaArea", "Indicates the name the formula bar subtype used in RW's Bone framework.");
 		boneSubTypeFormula = addFormalParameter("boneSubTypeFormula", 1, "fmlaTextArea", "Indicates the name the formula bar subtype used for covering formula text field.");
 		formulaBarID = addFormalParameter("formulaBarID", 1, "spnfbFormula", "Indicates the ID for the formula bar used in Javascript functions.");
 		imgError = addFormalParameter("errorImage", 1, "flagError_gray.gif", "Specifies the image to use to highlight an error in a prompt.");
 		insertNewMetricTitleId = addFormalParameter("insertNewMetricTitle", 2, 5761, "Indicates the ID for the descriptor to be used as title for new Metric Editor.");
 		renameEditObjTitleId = addFormalParameter("renameEditObjTitle", 2, 13186, "Indicates the ID for the descriptor to be used as title for Rename/edit Objects Editor.");
 		// Replaces the inherited script class default. The script file registered in
 		// initializeTransform is keyed by getScriptClass() plus "Script".
 		scriptClass.setValue("mstrFormulaBarImpl");
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "initializeFormalParameters");
	}

    
	public void initializeImages()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "initializeImages");
		// The superclass images are initialized first; this method then adds the go and error
		// images.
		super.initializeImages();
		
		// resolve resources path for each image type
		String imgPath = getResourcesFolder("Image");
		// The parameter values are read first and the folder path is prefixed afterwards. For
		// example, if the image folder resolves to "images/", the default go image becomes
		// "images/IconCheck_colored.gif".
		if (goImage != null){
			_goImage = (String) goImage.getValue();

		}
		
		if (imgError != null) {	
			_imgError = (String) imgError.getValue();
		}
		
		_goImage = imgPath + _goImage;
		_imgError = imgPath + _imgError;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "initializeImages");
	}
	
    public Class getSupportedBeanType() {
        Class beanType = FormulaBarBean.class;
        // Logs only when FINER is enabled; the record itself is written at FINE.
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType",
                    "Property value", beanType);
        }
        return beanType;
    }
    
    public String getDescription(){
    	// A fixed, non-localized description returned to callers, logged at FINE along the way.
    	String description = "This transform used by the formula bar editor bean, will allow the user to edit or rename" +
    			" derived metrics or template units in currently selected grid or graph.";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription",
                    "Property value", description);
        }
        return description;
    }
    
    /**
     * Event which will be broadly executed when a formula bar operation is intended to perform.
     * Event takes all arguments depending on the manipulated object.
     * @return WebEvent
     */
    public WebEvent getFormulaBarProcessEvent(){
    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getFormulaBarProcessEvent");
    	// The event is fetched from the bean on every call, so the label "for" attributes and the
    	// input names derived from it always come from the same event arguments.
    	WebEvent webEvent = _fbb.getWebEvent(12001);
    	if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getFormulaBarProcessEvent", webEvent);
    	return webEvent;
    }
    
	 public void renderEditorContents( MarkupOutput markupoutput )
	    {
	        if( Log.logger.isLoggable(Level.FINE) )
	            Log.logger.entering(CLASS_NAME, "renderEditorContents", markupoutput);
	        
	        // The root div is rendered in both cases. Only the default child sections depend on
	        // renderLayout returning false.
	        Tag root_tag = getDivTagAroundContents();
	        if (!renderLayout(root_tag.getContent())) {
				
	        	/* Main DIV */
				Tag mainTag =  getTagsFactory().newDivTag();
				root_tag.addChild(mainTag);
				// _cssPrefix is prepended, so the final class name depends on the inherited
				// prefix.
				mainTag.setCssClass(_cssPrefix + "mstrFields");

				/* Fields */
				Tag topSection = mainTag.addChild("div");
				
				// Error Message section
				Tag errorMsgSection = topSection.addChild("div");	
				// The sections are added in visual order: error message, unit selector, name
				// field, then formula definition. Reordering these calls reorders the page.
				renderErrorMessage(errorMsgSection.getContent());
				
				// Formula Units Title and Text List section
				Tag formulaUnitsSection = topSection.addChild("div");	
				renderFormulaUnitsTitle(formulaUnitsSection.getContent());
				renderFormulaUnitsList(formulaUnitsSection.getContent());
	
				// Formula Name Title and Text Field section				
				Tag formulaNameSection = topSection.addChild("div");
				renderFormulaNameTitle(formulaNameSection.getContent());
				renderFormulaNameText(formulaNameSection.getContent());
				
				// Formula Definition section
				renderFormulaDefinitionSection(topSection.getContent());
	        
        }
	        root_tag.render(markupoutput);
	        if( Log.logger.isLoggable(Level.FINE) )
	            Log.logger.exiting(CLASS_NAME, "renderEditorContents");
	    }    

	
	public void renderErrorMessage(MarkupOutput markupoutput)
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderErrorMessage", markupoutput);
		}
		// Nothing is emitted when the message is null or empty, so the section div stays empty.
		if (_fbb.getErrorMessage() != null && _fbb.getErrorMessage().length() > 0) {
			Tag mDivTag = getTagsFactory().newDivTag();
			ImageTag mImageTag = getTagsFactory().newImageTag();
			mImageTag.setSrc(_imgError);
			mImageTag.setHeight((String) "23");
			mImageTag.setWidth((String) "23");
			// The alt text comes from a localized descriptor, not from the error text.
			mImageTag.setAlt(getDescriptor(981));
			mImageTag.setAttribute("valign", "MIDDLE");
			mDivTag.addChild(mImageTag);
			
			Tag spanTag = getTagsFactory().newSpanTag();
			spanTag.setStyle("font-weight: bold;color: #cc0000;");
			// The span holds the bean's message text next to the 23x23 error icon.
			spanTag.addTextChild(_fbb.getErrorMessage(), true);
			mDivTag.addChild(spanTag);
			mDivTag.render(markupoutput);
		}
	
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderErrorMessage");
		}		
	}
	
	// Build Formula Units title
	public void renderFormulaUnitsTitle(MarkupOutput markupoutput)
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderFormulaUnitsTitle", markupoutput);
		}
		
		Tag labelTag = TagsFactory.getInstance().newTag("label");
    	// Uses the same argument name that renderFormulaUnitsList gives the select as its ID and
    	// name, so clicking the label focuses that select.
    	labelTag.setAttribute("for", getFormulaBarProcessEvent().getArgumentName(12002));
    	labelTag.addTextChild(getDescriptor(3319));
    	labelTag.render(markupoutput);
				
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFormulaUnitsTitle");
		}		
	}	
	
	// Build Formula Name title
	public void renderFormulaNameTitle(MarkupOutput markupoutput)
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderFormulaNameTitle", markupoutput);
		}
		
		Tag labelTag = TagsFactory.getInstance().newTag("label");
    	// Points at the name input that renderFormulaNameText creates with argument 12006.
    	labelTag.setAttribute("for", getFormulaBarProcessEvent().getArgumentName(12006));
    	labelTag.addTextChild(getDescriptor(2211));
    	labelTag.render(markupoutput);	
		
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFormulaNameTitle");
		}		
	}	
	
	// Build Formula Name Text
	public void renderFormulaNameText(MarkupOutput markupoutput)
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderFormulaNameText", markupoutput);
		}
		
		// Precedence for the shown name: the bean's active alias if it is non-empty, otherwise the
		// active element's alias, otherwise "".
		TemplateElement activeElement = _fbb.getActiveElement();	
		String aliasName = "";
		if(StringUtils.isNotEmpty(_fbb.getActiveAlias())) {
			aliasName = _fbb.getActiveAlias();	
		} else if(activeElement != null) {
			aliasName = activeElement.alias;
		}
		// When an error message is present, the bean's active alias replaces the value regardless
		// of its content. For example, with an empty bean alias and element alias "Revenue", the
		// field shows "Revenue" without an error and the bean's value with one.
		if (StringUtils.isNotEmpty(_fbb.getErrorMessage())){
			 aliasName = _fbb.getActiveAlias();
		}
		Tag inputTag = HTMLHelper.newInputText(getFormulaBarProcessEvent().getArgumentName(12006), aliasName , "", 
				"", newNamespaceEncoder()); 
		inputTag.setAttribute("REGEX", ".*(\\[|\\]|\\\\)");	// regular expression to reject brackets and backslashes
		inputTag.setAttribute("REGEX_MSG", getDescriptor(5160));	// message shown when the regular expression matches
		// Another localized descriptor, attached as the FLD attribute alongside the regex pair.
		inputTag.setAttribute("FLD", getDescriptor(945));		
		inputTag.render(markupoutput);
		
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFormulaNameText");
		}		
	}
	
	/**
	 * Label for the dynamic-alias checkbox (argument 12008). renderEditorContents does not call
	 * it.
	 */
	public void renderFormulaDynamicAliasTitle(MarkupOutput markupoutput)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderformulaDynamicAliasTitle", markupoutput);
		}
		Tag labelTag = TagsFactory.getInstance().newTag("label");
		labelTag.setAttribute("for", this.getFormulaBarProcessEvent().getArgumentName(12008));
		labelTag.addTextChild(this.getDescriptor(8950));
		labelTag.setStyle("float:none; width:100%; margin-left: 10px;margin-right:2px;");
		labelTag.render(markupoutput);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderformulaDynamicAliasTitle");
		}
	}

	public void renderFormulaDynamicAliasInput(MarkupOutput markupoutput) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderFormulaHasDynamicAlias", markupoutput);
		}
		// The bean's dynamic-alias flag is used only when the bean holds a non-empty active alias;
		// otherwise the flag comes from the active element, and it stays false when there is no
		// element.
		TemplateElement activeElement = _fbb.getActiveElement();
		boolean dynamicAlias = false;
		if (StringUtils.isNotEmpty(_fbb.getActiveAlias())) {
			dynamicAlias = _fbb.getDynamicAliasFlag();
		} else if (activeElement != null) {
			dynamicAlias = activeElement.hasDynamicAlias;
		}
		// Builds a checkbox with value "true", checked according to the dynamicAlias result above.
		InputTag inputTag = HTMLHelper.newInputCheck(
				this.getFormulaBarProcessEvent().getArgumentName(12008),
				"true", dynamicAlias, this.newNamespaceEncoder());
		inputTag.render(markupoutput);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFormulaDynamicAliasInput");
		}
	}
	public boolean showAggFromBaseCheckBox()
	{
		String prefValue = getDefaultPreference("showAggFromBaseOnMetricEditor");
		// Returns true only for the exact string "1"; null, or any other value such as "true",
		// gives false.
		return prefValue != null && prefValue.equals("1");
	}
	
	   private static String getDefaultPreference(String prefID)
	    {
	        Object objReturn = null;
	        PreferencesMgr preferencesManager = null;
	        Preferences preferences = null;
	        try
	        {
	            // If fetching the preferences throws PreferencesException, preferences stays null
	            // and the method returns null instead of failing.
	            preferencesManager = PreferencesMgr.getInstance();
	            preferences = preferencesManager.getSysDefaultPreferences();
	
	        }
	        catch (PreferencesException pe)
	        {
	            // ignored, no preferences are returned
	        }
	        // The stored value is cast to String, so a non-String preference would throw
	        // ClassCastException.
	        objReturn = preferences != null ? (Object)preferences.getValue(prefID) : null;
	        return (String) objReturn;
	    }

		public void renderFormulaAggregateFromBaseTitle(MarkupOutput markupoutput) 
		{
			if (Log.logger.isLoggable(Level.FINE)) 
			{
				Log.logger.entering(CLASS_NAME, "renderFormulaAggregateFromBase", markupoutput);
			}
			Tag labelTag = TagsFactory.getInstance().newTag("label");
			// Label for the aggregate-from-base checkbox (argument 12009); the inline style
			// overrides any float the label would otherwise get.
			labelTag.setAttribute("for", this.getFormulaBarProcessEvent().getArgumentName(12009));
			labelTag.addTextChild(this.getDescriptor(9037));
			labelTag.setStyle("float:none; width:100%; margin-left: 10px;margin-right:2px;");
			labelTag.render(markupoutput);
			if (Log.logger.isLoggable(Level.FINE)) 
			{
				Log.logger.exiting(CLASS_NAME, "renderFormulaAggregateFromBase");
			}
		}

		public void renderFormulaAggregateFromBaseInput(MarkupOutput markupoutput) 
		{
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASS_NAME, "renderFormulaAggregateFromBaseInput", markupoutput);
			}
			
			TemplateElement activeElement = _fbb.getActiveElement();
			// A Boolean is kept so the null checks below can tell "unset" apart from false.
			Boolean aggFromBase = false;
			// A non-null bean value wins even when it is false. Otherwise the element's value is
			// used if set. Otherwise the checkbox starts unchecked.
			if (_fbb.getAggFromBase() != null) {
				//value held by the bean takes precedence
				aggFromBase = _fbb.getAggFromBase();
			} else if (activeElement != null 
					&& activeElement.aggFromBase != null) 
			{
				//otherwise get agg from base value from template element
				aggFromBase = activeElement.aggFromBase;
			}
			
			InputTag inputTag = HTMLHelper.newInputCheck(
					this.getFormulaBarProcessEvent().getArgumentName(12009),
					"true", aggFromBase, this.newNamespaceEncoder());
			// The extra "agg" attribute sets this checkbox apart from the other checkboxes
			// produced by newInputCheck.
			inputTag.setAttribute("agg", "1");
			inputTag.render(markupoutput);
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "renderFormulaHasDynamicAlias");
			}
		}
	
	// Build Formula Definition section
	public void renderFormulaDefinitionSection(MarkupOutput markupoutput)
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderFormulaDefinitionSection", markupoutput);
		}
		
		Tag mDivTag = getTagsFactory().newDivTag();
		
		// This argument name is also used by renderFormulaTextArea as the textarea ID, so the
		// "for" attributes below target the formula text.
		String formulaBarArgID = _fbb.getWebEvent(12001).getArgumentName(12007);
		// Read once and reused to disable the labels, the available list, the arrow button, the
		// wizard button and the textarea.
		boolean allowInsertNewMetric = _fbb.allowInsertNewMetric();
		
		if (isDhtml()) 
		{
			// table
			TableTag mTable = getTagsFactory().newTableTag();
	        mTable.setCssClass("mstrCart");
	        
			// titles
			RowTag titlesRow = mTable.addRow();
			
			// Available:
			CellTag availTtlCell = titlesRow.addCell();
			availTtlCell.setCssClass("mstrCartAvailable");
			
			// The "Available" label has no "for" attribute because the list it titles is a div,
			// not a form control.
			Tag availLabel = availTtlCell.addChild("label");
			availLabel.addTextChild(getDescriptor(1408));
			if (!allowInsertNewMetric)
			{
				availLabel.setAttribute("disabled", "true");
			}
			
			// buttons
			CellTag preSelCell = titlesRow.addCell();
			preSelCell.setCssClass("mstrCartButtons");
	        
			// Selected:
			CellTag selTtlCell = titlesRow.addCell();
			selTtlCell.setCssClass("mstrCartSelected");
			
			Tag selLabel = selTtlCell.addChild("label");
	        selLabel.setAttribute("for", formulaBarArgID);
	        // The "Lbl" suffix gives the selected-side label its own ID, derived from the argument
	        // name.
	        selLabel.setId(formulaBarArgID + "Lbl");
	        selLabel.addTextChild(getDescriptor(1987));
	        if (!allowInsertNewMetric)
			{
				selLabel.setAttribute("disabled", "true");
			}
	        
	        // Indexes the list directly, so the active index must be a valid position in the
	        // template element list or get throws IndexOutOfBoundsException.
	        TemplateElement activeElement = (TemplateElement)_fbb.getTemplateElementsList().get(_fbb.getActiveElementIndex());
	        generateFunctionWizButton(allowInsertNewMetric, selTtlCell);
	        // The pass-through checkbox is offered only in the DM modes that canPassThrough
	        // accepts.
	        if (canPassThrough())
	        {
	        	generatePassThrougCheckBox(selTtlCell);
	        }
	        
	        
		    // datasets and formula text
		    RowTag secondRow = mTable.addRow();
		    // The cell is always added so the row keeps three columns, even when no dataset select
		    // goes into it.
		    CellTag datasetsListCell = secondRow.addCell();
	        // The select appears only with two or more datasets and when the target is not a
	        // single-source grid.
	        if(_fbb.getDatasets()!=null && _fbb.getDatasets().size()>1 && shouldDisplayDatasetsList())
	        {
	        	Tag datasetsListTag = (Tag)datasetsListCell.addChild("select");
	    		renderDatasetsList(datasetsListTag);
	        }
	
	        // Empty cell that keeps the middle buttons column aligned.
	        secondRow.addCell();
	        CellTag sampleLblCell = secondRow.addCell();
	        Tag sampleLblTag = sampleLblCell.addChild("span");
	        sampleLblTag.setId("spnSample");
	        // The sample hint is shown only for the first element when the insert-new-metric
	        // feature is available; otherwise the span gets empty text.
	        if (_fbb.getActiveElementIndex() == 0 && isFeatureAvailable("insert-new-metric"))
				sampleLblTag.addTextChild(getDescriptor(2514));
	        else
	        	sampleLblTag.addTextChild("");
	
	        	// available attributes/metrics
				RowTag thirdRow = mTable.addRow();
				CellTag availListCell = thirdRow.addCell();
		        availListCell.setCssClass("mstrCartAvailable");
		        
		        Tag availListTag = getTagsFactory().newDivTag();
		        availListTag.setCssClass("fbAvailableList");
		        availListTag.setId("fbAvailable");
		        // Starts with nothing selected; the client-side click handler is expected to
		        // update it.
		        availListTag.setAttribute("selectedIndex", "-1");
		        availListCell.addChild(availListTag);
		        
		        // Fill the availableTag:
		        // If we have datasets, list the objects of each dataset; only the active one (or the first) is visible
		        boolean firstDsDone = false;
		        int dsIdx = 0;
		        // Unlike the select above, this branch runs whenever datasets is non-null, even
		        // with a single dataset.
		        if(showDatasetsList())
		        {
		        	RWDataSets _dataSets = _fbb.getDatasets();
		        	while(_dataSets != null && dsIdx < _dataSets.size())
		        	{
		        		RWDataSet ds = _dataSets.get(dsIdx);
		        		boolean visible = false;
		        		// With an active dataset ID, only the matching dataset is visible. Without
		        		// one, only the first is. For example, with datasets A, B and C and active
		        		// ID B, only B's entries lack display:none; with no active ID, only A's
		        		// do.
		        		String activeDSID = _fbb.getActiveDatasetId();
		        		if (activeDSID != null && activeDSID.length() > 0)
		        			visible = activeDSID.equals(ds.getSourceObject().getID()) ? true : false;
		        		else if (!firstDsDone)
		        		{
		        			visible = true;
		        			firstDsDone = true;
		        		}
		        		else 
		        			visible = false;
		        		// Each dataset's entries are tagged with its index, which is the same
		        		// index used as the option value in renderDatasetsList.
		        		fillAvailableList(availListTag, ds.getWorkingSet(), ds.getUserMetrics(), ds.getUserAttributes(), dsIdx, visible);
		        		dsIdx++;
		        	}
		        }
		        else
		        {
		        	// Without datasets there is one entry group at index 0, always visible, and it
		        	// has no user attributes.
		        	fillAvailableList(availListTag, _fbb.getWebWorkingSet(), _fbb.getUserMetricsFromDataset(), null, 0, true);
		        }
		        // disable based on type
		        if (!activeElement.isDerived || !allowInsertNewMetric)
		        {
		        	availListTag.setAttribute("disabled", "true");
		        }
		        
		        
		        // buttons
		        CellTag noPrefixBtns = thirdRow.addCell();
				noPrefixBtns.setCssClass("mstrCartButtons");
				noPrefixBtns.setStyle("text-align:center;");
				
				ImageTag imgTag = getTagsFactory().newImageTag();
				imgTag.setAttribute("id", "tb_dmAdd");
				imgTag.setSrc(_imgBlank);
				// The arrow always has the id "tb_dmAdd"; only its CSS class changes to show the
				// disabled state.
				imgTag.setCssClass(allowInsertNewMetric ? "mstrIcon-btn mstrIcon-btnArrowRight" : "mstrIcon-btn mstrIcon-btnArrowRightDisabled");
				noPrefixBtns.addChild(imgTag);
		        
		        
				// textarea
		        CellTag fmlText = thirdRow.addCell();
		        fmlText.setCssClass("mstrCartSelected");
		        // The textarea cell is the third column, under the "Selected" label.
		        renderFormulaTextArea(fmlText.getContent());
		        mDivTag.addChild(mTable);
		        

		}
		else { 
			
			// Label
			Tag  label = mDivTag.addChild("label");
			label.setAttribute("for", formulaBarArgID);	
			// The non-DHTML branch reuses the same descriptor and argument name as the DHTML
			// "Selected" label.
			label.addTextChild(getDescriptor(1987));
			
			// Formula text area
			renderFormulaTextArea(mDivTag.getContent());
			
			// Sample message
			mDivTag.render(markupoutput);
			mDivTag =  getTagsFactory().newDivTag();
			
			Tag label2 = mDivTag.addChild("label");
			label2.setAttribute("for", "spnSample");	
			// The label text is a non-breaking space, which keeps this label's slot before the
			// sample span.
			label2.addTextChild("&nbsp;");
			
			Tag sampleTag = mDivTag.addChild("span");
			sampleTag.setId("spnSample");
			// Unlike the DHTML branch, the sample hint here is always shown, whatever the element
			// index or feature setting.
			sampleTag.addTextChild(getDescriptor(2514));
		}		
		mDivTag.render(markupoutput);		
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFormulaDefinitionSection");
		}		
	}
	
	private void generateFunctionWizButton(boolean isDMEnabled, CellTag selTtlCell)
	{
		Tag fwTag = getTagsFactory().newSpanTag();
		// The button is always added and only its icon class changes; without permission it gets
		// no onclick handler.
		fwTag.setCssClass(isDMEnabled ? "mstrIcon-tb mstrIcon-btnFunctionWizard" : "mstrIcon-tb mstrIcon-btnFunctionWizardDisabled");
		fwTag.setId("tbFunctionWizard");
		fwTag.setAttribute("title", getDescriptor(5361));
		if (isDMEnabled)
		{
			StringBuffer searchParams=new StringBuffer();
			searchParams.append("activeViewID=");
			// The view key goes through a MarkupOutput's appendHtml before it is added to the
			// parameter string.
			MarkupOutput sBuffer = WebBeanFactory.getInstance().newMarkupOutput();
			sBuffer.appendHtml(_fbb.getActiveViewKey());
			searchParams.append(sBuffer.getCopyAsString());
			// The resulting string has the form "activeViewID=K&activeDatasetID=D&formulaMode=M",
			// with values taken from the bean.
			searchParams.append("&");
			searchParams.append("activeDatasetID=");
			searchParams.append(_fbb.getActiveDatasetId());
			searchParams.append("&formulaMode=");
			searchParams.append(_fbb.getMode());
			// The click runs openFunctionWizard on the client object registered under this
			// transform's ID and passes the built parameters.
			fwTag.setAttribute("onclick", "return ralrerix.bone('"+getID()+"').exec('openFunctionWizard', '"+searchParams.toString()+"');");
		}
		selTtlCell.addChild(fwTag);
	}
	
	private void generatePassThrougCheckBox(CellTag selTtlCell)
	{
		// The checkbox is named fbPassThrough with value "1" and always starts unchecked.
		InputTag ck = HTMLHelper.newInputCheck("fbPassThrough", "1", false, newNamespaceEncoder());
		ck.setStyle("float: left");
		selTtlCell.addChild(ck);
		Tag passThroughLbl = selTtlCell.addChild("label");
		passThroughLbl.setId("fbPTLbl");
		passThroughLbl.addTextChild("Calculated member");
	}
	
	/**
	 * Initialize properties specific to formula bar for Bone.
	 */
	@Override
	protected void setBoneProperties(JsonGenerator jObj) {
		// The inherited properties are set first, then the DM mode, the metric list and the
		// template elements are added.
		super.setBoneProperties(jObj);
		jObj.setProperty("dmMode", _fbb.getDMMode());
		addAvailableJson(jObj);
		addTemplateElementsJson(jObj);
	}
	
	private void addAvailableJson(JsonGenerator jObj)
	{
		List<JsonGenerator> metricsList = new ArrayList<>();
		
		WebWorkingSet workingSet = _fbb.getWebWorkingSet();
		// Computed once so that each non-derived metric can also get its technical name under
		// "tn".
		boolean isDM = canPassThrough();
		WebFolder objects;
		try {
			objects = workingSet.getWorkingSetObjects();
			if (objects != null){
				for (int i=0; i<objects.size(); i++)
				{
					WebObjectInfo webObject = objects.get(i) ;		
					// metrics only
					if (webObject.getType() == 4)
					{
						boolean isDerivedMetric = workingSet.isDerivedMetric((WebMetric)webObject);
						JsonGenerator jMetric = new JsonGenerator();
						// Each entry has "n" for the display alias and "v" for the bracketed name
						// inserted into formulas, e.g. n "Revenue", v "[Revenue]".
						jMetric.setProperty("n", workingSet.getAlias(webObject));
						jMetric.setProperty("v", "[" + ShortcutHelper.getEffectiveName( getAppContext(), webObject) + "]");
						jMetric.setProperty("isDerived", isDerivedMetric);
						if (isDM && !isDerivedMetric)
							jMetric.setProperty("tn", workingSet.getXDATechnicalName(webObject));
						metricsList.add(jMetric);
					}
				}
			}
		} catch (WebObjectsException e) 
		{
			// The exception is logged at WARNING and the user metrics below are still added, so
			// the list may hold only those.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "addAvailableJson", e.getMessage());
		}

		RWUserMetrics rwMetrics = _fbb.getUserMetricsFromDataset();
		if(rwMetrics != null)
		{
			for(int i=0;i<rwMetrics.size(); i++)
			{
				RWUserMetric rwUserMetric = (RWUserMetric)rwMetrics.get(i);
				JsonGenerator jMetric = new JsonGenerator();
				jMetric.setProperty("n", rwUserMetric.getName());
				// User metrics use their plain name both as the label and inside the brackets.
				jMetric.setProperty("v", "[" + rwUserMetric.getName() + "]");
				metricsList.add(jMetric);
			}
		}
		// The metrics property is always set; it is an empty array when nothing was collected.
		jObj.setProperty("metrics", metricsList.toArray(new JsonGenerator[metricsList.size()]));
	}
	
	private boolean canPassThrough()
	{
		int dmMode = _fbb.getDMMode();
		// Accepts DM modes 0 and 1 only; any other value returns false.
		return dmMode == 1 || dmMode == 0;
	}
	
	private void addTemplateElementsJson(JsonGenerator jObj)
	{
		// Template elements are sent to the client only in DHTML mode; other modes send no
		// "tElements" or "nmName".
		if (isDhtml()) 
		{
			ArrayList templateElList = _fbb.getTemplateElementsList();
			//copy the public fields of each template element into json
			JsonGenerator[] jTelements = new JsonGenerator[templateElList.size()];
			for (int i=0; i<templateElList.size(); i++)
			{
				TemplateElement elem = (TemplateElement) templateElList.get(i);
				StringBuilder elemJson = new StringBuilder();
				elemJson.append("   aTemplateElements[").append(i).append("] = ");
				JsonGenerator jElem = new JsonGenerator();
				// Reflection copies every public field of TemplateElement, so a new public field
				// shows up in the client JSON without any change here.
				Field[] fields = TemplateElement.class.getFields();
				for (int f=0; f<fields.length;f++)
				{
					try {
						Object fileldValue = fields[f].get(elem);
						// Null fields are left out. Booleans are written as JSON booleans and
						// everything else as strings: for example, isDerived true stays a boolean,
						// while axis -1 becomes "-1".
						if (fileldValue != null)
						{
							if (fileldValue instanceof Boolean)
								jElem.setProperty(fields[f].getName(), ((Boolean) fileldValue).booleanValue());
							else
								jElem.setProperty(fields[f].getName(), fileldValue.toString());
						}
					} catch (IllegalArgumentException e) {
					} catch (IllegalAccessException e) {
					}
				}
				
				// The array keeps the list order, so its positions match the option values in
				// renderFormulaUnitsList.
				jTelements[i] = jElem;
			}
			jObj.setProperty("tElements", jTelements);
			jObj.setProperty("nmName", getDescriptor(2213));
		}
	}
	/**
	 * Builds the entries of the available list for one working set and its user objects
	 * 
	 * @param availableTag -
	 *            tag receiving the entries
	 * @param dsIdx -
	 *            index of the dataset the entries belong to
	 * @param visible -
	 *            whether the entries are shown initially
	 */
	private void fillAvailableList(Tag availableTag, WebWorkingSet workingSet, RWUserMetrics userMetrics, RWUserAttributes userAttributes, int dsIdx, boolean visible)
	{
		
		// working set metrics and attributes
		try {
			// If getWorkingSetObjects throws, the working-set entries are skipped, but the user
			// metrics and attributes below are still added.
			WebFolder objects = workingSet.getWorkingSetObjects();
			if (objects != null){
				for (int i=0; i<objects.size(); i++)
				{
					WebObjectInfo webObject = objects.get(i);
					// metrics (4) and attributes (12)
					if (webObject.getType() == 4 || webObject.getType() == 12)
					{
						// The value is the bracketed effective name inserted into formulas; the
						// visible text and tooltip use the working-set alias.
						String objValue = "[" + ShortcutHelper.getEffectiveName( getAppContext(), webObject) + "]";
						String objName = workingSet.getAlias(webObject);
						Tag divTag = availableTag.addChild("div");
						divTag.setAttribute("value", objValue);
						divTag.setAttribute("title", objName);
						divTag.setAttribute("did", webObject.getID());
						divTag.setAttribute("dsIdx", String.valueOf(dsIdx));   
		    			divTag.setAttribute("onclick", "javascript:fbAvailableItemOnClick(this);");
		    			divTag.addTextChild(objName, true);
		    			// The icon suffix depends on the type: "_m" for metrics and "_a" for
		    			// attributes, the only two types that pass the filter above.
		    			String cssClass = "fbAvailableListItem mstrBGIcon";
		    			switch (webObject.getType())
		                {
		                    case 4: 
		                    	cssClass += "_m";
		                        break;
		                    case 12: 
		                    	cssClass += "_a";
		                }
		    			divTag.setCssClass(cssClass);
		    			// Hidden entries stay in the markup so the client can show them when the
		    			// dataset selection changes.
		    			if (!visible) divTag.setStyle("display: none;");
					}
				}
			}
		} 
		catch (WebObjectsException e){
			//continue..
		}
		
		// cube's metrics
		if (userMetrics != null)
		{
			for(int i=0;i<userMetrics.size(); i++)
			{
				RWUserMetric rwUserMetric = (RWUserMetric)userMetrics.get(i);
				String objValue = "[" + rwUserMetric.getName() + "]";
				String objName = rwUserMetric.getName();
				
				Tag divTag = availableTag.addChild("div");
				divTag.setAttribute("value", objValue);
				divTag.addTextChild(objName, true);
				divTag.setAttribute("title", objName);
				divTag.setAttribute("did", rwUserMetric.getID());
				divTag.setAttribute("dsIdx", String.valueOf(dsIdx));
				divTag.setAttribute("onclick", "javascript:fbAvailableItemOnClick(this);");
				// User metrics always get the derived-metric icon class, unlike working-set
				// metrics.
				divTag.setCssClass("fbAvailableListItem mstrBGIcon_DerivedMetric");
				if (!visible) divTag.setStyle("display: none;");
			}
		}
		
		// cube's attributes 
		if (userAttributes != null)
		{
			for(int i=0;i<userAttributes.size(); i++)
			{
				RWUserAttribute rwUserAttribute = (RWUserAttribute)userAttributes.get(i);
				String objValue = "[" + rwUserAttribute.getName() + "]";
				String objName = rwUserAttribute.getName();
				
				Tag divTag = availableTag.addChild("div");
				divTag.setAttribute("value", objValue);
				divTag.addTextChild(objName, true);
				divTag.setAttribute("title", objName);
				divTag.setAttribute("did", rwUserAttribute.getID());
				divTag.setAttribute("dsIdx", String.valueOf(dsIdx));
				divTag.setAttribute("onclick", "javascript:fbAvailableItemOnClick(this);");
				// User attributes share the "_a" icon class with working-set attributes.
				divTag.setCssClass("fbAvailableListItem mstrBGIcon_a");
				if (!visible) divTag.setStyle("display: none;");
			}
		}
	
	}

	
	public boolean showDatasetsList()
	{
		// True whenever the bean has a dataset collection, even an empty one.
		return _fbb.getDatasets() != null;
	}
	/**
	 * Builds the Formula Text Area
	 *
	 */
	public void renderFormulaTextArea(MarkupOutput markupoutput)
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME, "renderFormulaTextArea", markupoutput);
		}
		
		boolean _isRWBean = _fbb.getTargetBean() != null && _fbb.getTargetBean() instanceof RWBean;
		// If the event is null, formulaArgID stays null and the textarea gets a null ID and name.
		WebEvent webEvent = ((FormulaBarBean)_fbb).getWebEvent(12001);
		String formulaArgID = null;
		if (webEvent != null)
			formulaArgID = webEvent.getArgumentName(12007);
		
		int mode = _fbb.getMode();
		
		TemplateElement activeElement = _fbb.getActiveElement();
		String formulaText = "";
		if (activeElement != null)
			formulaText = activeElement.formula;
		
		// The bean's active formula replaces the element's formula when there is an error message
		// or when the element's formula is empty.
		if (StringUtils.isNotEmpty(_fbb.getErrorMessage()) || StringUtils.isEmpty(formulaText)){
			 formulaText = _fbb.getActiveFormula();
		}
		
		
		Tag mSpanTag = getTagsFactory().newSpanTag();
		mSpanTag.setId(getStringValue(formulaBarID));
		
		// The span carries the formula subtype, while the textarea gets the other subtype only for
		// RWBean targets.
		mSpanTag.setAttribute("sty", getStringValue(boneSubTypeFormula));
		mSpanTag.setStyle("position: relative;");
		Tag mTextAreaTag = getTagsFactory().newTag("textarea");
		mTextAreaTag.setAttribute("mode", String.valueOf(mode));
	
		// Caret tracking on deactivate is added only for these two browser checks; other browsers
		// get neither attribute.
		if (getAppContext().getBrowserSettings().getBrowserType() == 256 || getAppContext().getBrowserSettings().getBrowserTypeAndVersion() == 16) 
		{
			mTextAreaTag.setAttribute("onbeforedeactivate", "javascript:updatefbFormulaCaret(this);");
			mTextAreaTag.setAttribute("caret", "0");
		}
		
		if (_isRWBean)
			mTextAreaTag.setAttribute("sty", (String) boneSubType.getValue());
		
		
		// The dataset ID is written only in mode 1 and when the bean has an active dataset.
		if (mode == 1 && _fbb.getActiveDatasetId() != null)
			mTextAreaTag.setAttribute("dsId", String.valueOf(_fbb.getActiveDatasetId()));
				
		// The textarea is read-only when the active element is not derived or when inserting is
		// not allowed. With no active element and insert allowed, it stays editable.
		if ((activeElement != null && !activeElement.isDerived) || !_fbb.allowInsertNewMetric())
		{
			mTextAreaTag.setAttribute("class", "disabled");
			mTextAreaTag.setAttribute("readonly", "1");
		}
		
			mTextAreaTag.setId(formulaArgID);				
			mTextAreaTag.setAttribute("name", formulaArgID);
			// The formula is written both as a value attribute and as the textarea body.
			mTextAreaTag.setAttribute("value", formulaText);			
			mTextAreaTag.addTextChild(formulaText, true);
		
		
		mSpanTag.addChild(mTextAreaTag);
		
		mSpanTag.render(markupoutput);
		if(Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderFormulaTextArea");
		}		
		
	}
	
		 /**
		  * Builds the Formula/Units Text List
		  * 
		  * @param markupoutput -
		  *            markup output buffer
		  */
		public void renderFormulaUnitsList(MarkupOutput markupoutput)
		{
			if(Log.logger.isLoggable(Level.FINE)){
				Log.logger.entering(CLASS_NAME, "renderFormulaUnitsList", markupoutput);
			}
			
					// The same event supplies the select name here and the hidden event info in
					// non-DHTML mode.
					WebEvent webEvent = getFormulaBarProcessEvent();
					String formulaBarArgID = webEvent.getArgumentName(12002);
					Tag ac = getTagsFactory()
			                                     .newTag("SELECT");
					ac.setId(formulaBarArgID);
					ac.setAttribute("name", formulaBarArgID);
					// Only the open tag is rendered, so the options below can be streamed straight
					// into the output before the close tag.
					ac.renderOpenTag(markupoutput);	
			
					int templateElementIndex = _fbb.getActiveElementIndex();
					ArrayList templateElements = _fbb.getTemplateElementsList();
					if( templateElements != null && templateElements.size() > 0)
					{
						for( int i = 0 ; i < templateElements.size() ; i++ )
						{
							// get the current templateElement
							TemplateElement templateElement = (TemplateElement)templateElements.get(i);
			                // in DHTML skip elements without an axis
			                if (isDhtml() && templateElement.axis == -1 )
			                    continue;
							//for each template element generate an OPTION 
							
							Tag option = getTagsFactory().newTag("option");
			                // The option value is the element's list index, not a running count.
			                // After skipped elements, values such as 0, 2, 3 still map back to
			                // list positions.
			                option.setAttribute("value", String.valueOf( i ));
			                option.setAttribute("ty", String.valueOf( templateElement.type ));            
				            // The option is preselected when its list index equals the bean's
				            // active element index.
				            if ( i == templateElementIndex)
				            		option.setAttribute("selected", "1");			            
							option.addTextChild(templateElement.name, true);
							option.setAttribute("title", templateElement.name);
							option.render(markupoutput);
						}
					}
					else 
					{
						// With no template elements, a single placeholder option with value -1 is
						// rendered and selected.
						Tag option = getTagsFactory().newTag("option");
		                option.setAttribute("value", "-1");
		                option.setAttribute("selected", "1");				
						option.addTextChild(getDescriptor(181));
						option.render(markupoutput);
					}
					
					ac.renderCloseTag(markupoutput);
					// Without DHTML there is no script to submit the choice, so a go image button
					// named by the event ID and hidden event inputs are added.
					if (!isDhtml())
			        {
						Tag goButton = HTMLHelper.newInputImage(String.valueOf( webEvent.getID() ), _goImage, "", "", 
								getDescriptor(3252), newNamespaceEncoder());
						goButton.render(markupoutput);
			            ParameterBuilder parameterbuilder = newHiddenInputBuilder();
			            parameterbuilder.addEventInfo(webEvent, 352, 1);
			            markupoutput.append(parameterbuilder.toString());
			        }
					
				if(Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASS_NAME, "renderFormulaUnitsList");
				}		
		         
		}	
		

	private void renderDatasetsList(Tag datasetsListTag) 
	{
		datasetsListTag.setId("fbDataset");
		datasetsListTag.setAttribute("name", "fbDataset");
		if(isDhtml())
		{
			// The client handler for a dataset change is attached only in DHTML mode.
			datasetsListTag.setAttribute("onChange", "javascript:updatefbAvailableList();");
		}
		RWDataSets _dataSets = _fbb.getDatasets();
		int dsIdx = 0;
		while(_dataSets != null && dsIdx < _dataSets.size())
		{
			RWDataSet ds = _dataSets.get(dsIdx);
			Tag dsOpt = datasetsListTag.addChild("option");
			// The option value is the dataset index that fillAvailableList writes as dsIdx, and
			// the dsid attribute carries the source object ID.
			dsOpt.setAttribute("value", String.valueOf(dsIdx));        			
			dsOpt.setAttribute("dsid", ds.getSourceObject().getID());			
			dsOpt.addTextChild(ds.getSourceObject().getDisplayName(), true);
			dsOpt.setAttribute("title", ds.getSourceObject().getDisplayName());
			// The option is preselected only when the active dataset ID equals this dataset's
			// source object ID.
			if (_fbb.getActiveDatasetId() != null && _fbb.getActiveDatasetId().equals(ds.getSourceObject().getID()))
				dsOpt.setAttribute("selected", "1");
			dsIdx++;
		}
		
	}
	
	/**
	 * We will show the datasets list only if the target bean is not a single source grid.
	 * @return true if a dataset list should be displayed.
	 */
	private boolean shouldDisplayDatasetsList() {
		// Returns false only for an RWBean target that RWTransformHelper reports as a
		// single-source grid; every other target returns true.
		if((_fbb.getTargetBean() instanceof RWBean) && (RWTransformHelper.isSingleSourceGrid((RWBean)_fbb.getTargetBean())))
		return false;
		return true;
	}

	/**
	 * Initialize the title and display flags of the editor.
	 * 
	 * @param e
	 *            the editor whose properties should be initialized; must not be
	 *            null.
	 */
	protected void initEditor(Editor e)
	{
		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.entering(CLASS_NAME, "initEditor", new Object[] { e });
		// The superclass initializes the editor first; the title and flags are then overridden
		// here.
		super.initEditor(e);

		// Uses the same test as the sample hint: index 0 with the feature available gets the
		// new-metric title, and everything else gets the rename/edit title.
		if (_fbb.getActiveElementIndex() == 0 && isFeatureAvailable("insert-new-metric"))
			e.setTitle(getDescriptor(((Integer)insertNewMetricTitleId.getValue()).intValue())); //title for New Metric Editor
		else
			e.setTitle(getDescriptor(((Integer)renameEditObjTitleId.getValue()).intValue())); //title for Rename/Edit Objects Editor

		// Clears only bit 2 and keeps every other flag; for example, flags 7 become 5.
		e.setDisplayFlags(e.getDisplayFlags() 
				& ~2);

		if (Log.logger.isLoggable(Level.FINER))
			Log.logger.exiting(CLASS_NAME, "initEditor");
	}

	/**
	 * Initialize the contextual help information for this editor.
	 * 
	 * @param e
	 *            the editor whose properties should be initialized; must not be
	 *            null.
	 */
	protected void initHelp(Editor e)
	{
		e.setHelpType("user");
		// The help topic depends only on the index being 0, without the feature check that
		// initEditor applies.
		if (_fbb.getActiveElementIndex() == 0)
			e.setHelpTopic("Create_derived_metrics.htm");
		else
			e.setHelpTopic("Renaming_objects_on_reports.htm");		
	}
}
