package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.GGCalendar;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.FormalParameterImpl;
import com.ralrerix.web.transform.LayoutTransform;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transform for ExpressionBean objects. When editable it wraps its output in a form, then renders
 * either a layout or a fixed title-and-content panel.
 */
public class ExpressionGenericTransform extends AbstractAppTransform implements LayoutTransform{
    
    // css class names, set in initializeCss()
    protected String _cssText;
    protected String _cssTitle;
    protected String _cssContent;
    protected String _cssGlobalContent;
    protected String _cssGlobal;
    protected String _cssObjectName;
    protected String _cssObjectNameNonEditable;
    protected String _cssObjectNameInError;
    protected String _cssOperator;
    protected String _cssConstant;
    protected String _cssTextEditable;
    protected String _cssBranchOperatorEditable;
    protected String _cssTextNonEditable;
    protected String _cssOperatorNonEditable;
    protected String _cssOperatorInError;
    protected String _cssBranchOperatorNonEditable;
    protected String _cssConstantNonEditable;
    protected String _cssConstantInError;
    protected String _cssEditableSubexpTable;
    protected String _cssAddConditionNonEditable;
    protected String _cssFilterActionType;
    
    private HashList _anchorAttributeInformation = null;
    
    private static final String BUTTONCSSCLASS = "mstrButton";
    private static final String DISABLEDBUTTONCSSCLASS = "DISABLEDBUTTON";
    private static final String CONSTANT_PROMPT_CONTAINER_ID = "constantPromptContainer";
    private static final String CONSTANT_PROMPT_REPLACE_ID = "constantPromptReplace";
    private static final String CALENDAR_IMAGE_NAME = "calendar.gif";
    protected static final String PARAM_NAME_OLD_EDIT_MODE = "oldEditMode";
    
    // Fully qualified class name
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ExpressionGenericTransform";
    
    /**
     * public constructor
     */
    public ExpressionGenericTransform() {
        // All formal parameters are registered here, so every instance starts with the same set
        // and defaults.
        super();
        
        // initialize formal parameters
        _titleParam = new FormalParameterImpl(FP_TITLE, 1);
        // The title default is a descriptor number held as a string. renderTitle and
        // renderEditorTitle resolve it through getStringFromDescriptorFP rather than printing it
        // as is.
        _titleParam.setDefaultValue("1989");
        _titleParam.setDescription("This is the descriptor to use when rendering the title.");
        addFormalParam(_titleParam);
        
        _stackSubexpressionsParam = new FormalParameterImpl(FP_STACK_SUBEXPRESSIONS, 4);
        _stackSubexpressionsParam.setDefaultValue(Boolean.TRUE);
        _stackSubexpressionsParam.setDescription("This is whether to stack subexpressions on separate lines or not.");
        addFormalParam(_stackSubexpressionsParam);
        
        _defaultAttrQualModeParam = new FormalParameterImpl(FP_DEFAULT_ATTR_QUAL_MODE, 2);
        _defaultAttrQualModeParam.setDefaultValue(3);
        _defaultAttrQualModeParam.setDescription("This is the expression edit mode to use as the default state for attribute qualification.");
        addFormalParam(_defaultAttrQualModeParam);
        
        _expandEmbeddedFiltersParam = new FormalParameterImpl(FP_EXPAND_EMBEDDED_FILTERS, 4);
        _expandEmbeddedFiltersParam.setDefaultValue(Boolean.TRUE);
        _expandEmbeddedFiltersParam.setDescription("This determines whether embedded filter subexpressions should be expanded to the filter contents.");
        addFormalParam(_expandEmbeddedFiltersParam);
        
        _separatorParam = new FormalParameterImpl(FP_SEPARATOR, 1);
        // The separator default is raw HTML made of three non-breaking-space entities.
        _separatorParam.setDefaultValue("&nbsp;&nbsp;&nbsp;");
        _separatorParam.setDescription("This is the separator used to indent subexpressions and separate parts of the expression.");
        addFormalParam(_separatorParam);
        
        _allowAQElemsSearchParam = new FormalParameterImpl(FP_ALLOW_AQ_ELEMS_SEARCH, 4);
        _allowAQElemsSearchParam.setDefaultValue(Boolean.TRUE);
        _allowAQElemsSearchParam.setDescription("This parameter determines whether the user is allowed to run searches on element list qualifications.");
        addFormalParam(_allowAQElemsSearchParam);
        
        _allowAQSingleMultiFormToggleParam = new FormalParameterImpl(FP_ALLOW_AQ_SINGLE_MULTI_FORM_TOGGLE, 4);
        _allowAQSingleMultiFormToggleParam.setDefaultValue(Boolean.TRUE);
        _allowAQSingleMultiFormToggleParam.setDescription("This parameter determines whether the user is allowed to toggle between single and multiple form qualifications.");
        addFormalParam(_allowAQSingleMultiFormToggleParam);
        
        _allowMQSingleMultiQualToggleParam = new FormalParameterImpl(FP_ALLOW_MQ_SINGLE_MULTI_QUAL_TOGGLE, 4);
        _allowMQSingleMultiQualToggleParam.setDefaultValue(Boolean.TRUE);
        _allowMQSingleMultiQualToggleParam.setDescription("This parameter determines whether the user is allowed to toggle between single and multiple metric qualifications.");
        addFormalParam(_allowMQSingleMultiQualToggleParam);
        
        _allowAQFormElemsToggleParam = new FormalParameterImpl(FP_ALLOW_AQ_FORM_ELEMS_TOGGLE, 4);
        _allowAQFormElemsToggleParam.setDefaultValue(Boolean.TRUE);
        _allowAQFormElemsToggleParam.setDescription("This parameter determines whether the user is allowed to toggle between attribute form and elements qualfication.");
        addFormalParam(_allowAQFormElemsToggleParam);
        
        _showAddConditionButton = new FormalParameterImpl(FP_SHOW_ADD_CONDITION_BUTTON, 4);
        _showAddConditionButton.setDefaultValue(Boolean.TRUE);
        _showAddConditionButton.setDescription("This parameter determines whether the add condition button will be shown if the expression is editable.");
        addFormalParam(_showAddConditionButton);
        
        _helpTopicNameParam = new FormalParameterImpl(FP_HELP_TOPIC_NAME, 1);
        _helpTopicNameParam.setDefaultValue(""); //$NON-NLS-1$
        _helpTopicNameParam.setDescription("This parameter determines the help topic name to be used when generating the help link.");
        addFormalParam(_helpTopicNameParam);
        
        _clearFilterImageTxtParam = new FormalParameterImpl(FP_CLEAR_FILTER_IMAGE_TXT, 1);
        // As the description says, this value may be either a descriptor number or literal title
        // text.
        _clearFilterImageTxtParam.setDefaultValue("2833"); //$NON-NLS-1$
        _clearFilterImageTxtParam.setDescription("This parameter contains either a descriptor number or a string which is the text title of the clear all image.");
        addFormalParam(_clearFilterImageTxtParam);
        
        _showDottedLineParam = new FormalParameterImpl(FP_SHOW_DOTTED_LINE, 4);
        _showDottedLineParam.setDefaultValue(Boolean.FALSE);
        _showDottedLineParam.setDescription("This parameter is used to determine whether a dotted line should be rendered around the subexpression being edited.");
        addFormalParam(_showDottedLineParam);
        
        _hideIDFormsParam = new FormalParameterImpl(FP_HIDE_ID_FORMS, 4);
        _hideIDFormsParam.setDefaultValue(Boolean.FALSE);
        _hideIDFormsParam.setDescription("This parameter will hide all ID forms from attribute qualifications if true.");
        addFormalParam(_hideIDFormsParam);
        
        _formsCollectionParam = new FormalParameterImpl(FP_FORMS_COLLECTION, 2);
        // Per the description, only 1, 2 or 3 are meaningful here, and 2, all forms, is the
        // default.
        _formsCollectionParam.setDefaultValue(2);
        _formsCollectionParam.setDescription("This parameter will determine the forms collection to use for attribute form qualifications.  The value should be one of the ExpressionHelper values ATTR_ALL_FORMS(2), ATTR_BROWSE_FORMS(1), or ATTR_TEMPLATE_FORMS(3).");
        addFormalParam(_formsCollectionParam);
        
        _dynamicDateDisplayParam = new FormalParameterImpl(FP_DYNAMIC_DATE_DISPLAY, 2);
        // Dynamic dates are shown as static by default. The only values named are
        // DISPLAY_DYNAMIC_DATES_AS_STATIC (0) and DISPLAY_DYNAMIC_DATES_AS_DYNAMIC (1).
        _dynamicDateDisplayParam.setDefaultValue(DISPLAY_DYNAMIC_DATES_AS_STATIC);
        _dynamicDateDisplayParam.setDescription("This parameter will determine whether the subexpressions that contain dynamic date should display as static or dynamic. The value can be either 0 - DISPLAY_DYNAMIC_DATES_AS_STATIC or 1 - DISPLAY_DYNAMIC_DATES_AS_DYNAMIC");
        addFormalParam(_dynamicDateDisplayParam);
        
        _showInlineAcceptCancelButtonsParam = new FormalParameterImpl(FP_SHOW_INLINE_ACCEPT_CANCEL_BUTTONS, 4);
        _showInlineAcceptCancelButtonsParam.setDefaultValue(Boolean.TRUE);
        _showInlineAcceptCancelButtonsParam.setDescription("This parameter will show the inline accept and cancel buttons shown to teh right or an edited expression.");
        addFormalParam(_showInlineAcceptCancelButtonsParam);
        
        // The submit button name is registered but is not among the parameters annotated USABLE
        // below.
        _submitButtonNameParam = new FormalParameterImpl(FP_SUBMIT_BUTTON_NAME, 1);
        _submitButtonNameParam.setDefaultValue("acceptButton");
        _submitButtonNameParam.setDescription("This parameter contains the name of the button used to submit the form.");
        addFormalParam(_submitButtonNameParam);
        
        // This script class is what getMainDivAttributes emits as the scriptclass attribute in
        // DHTML mode.
        scriptClass.setValue("mstrFilterEditorImpl");
        
        // Every parameter added above is marked USABLE here, except the submit button name.
        setAnnotation(_titleParam, FormalParameterAnnotation.USABLE);
        setAnnotation(_stackSubexpressionsParam, FormalParameterAnnotation.USABLE);
        setAnnotation(_defaultAttrQualModeParam, FormalParameterAnnotation.USABLE);
        setAnnotation(_expandEmbeddedFiltersParam, FormalParameterAnnotation.USABLE);
        setAnnotation(_separatorParam, FormalParameterAnnotation.USABLE);
        setAnnotation(_allowAQElemsSearchParam, FormalParameterAnnotation.USABLE);
        setAnnotation(_allowAQSingleMultiFormToggleParam, FormalParameterAnnotation.USABLE);
        setAnnotation(_allowMQSingleMultiQualToggleParam, FormalParameterAnnotation.USABLE);
        setAnnotation(_allowAQFormElemsToggleParam, FormalParameterAnnotation.USABLE);
        setAnnotation(_showAddConditionButton, FormalParameterAnnotation.USABLE);
        setAnnotation(_helpTopicNameParam,FormalParameterAnnotation.USABLE);
        setAnnotation(_clearFilterImageTxtParam,FormalParameterAnnotation.USABLE);
        setAnnotation(_showDottedLineParam,FormalParameterAnnotation.USABLE);
        setAnnotation(_hideIDFormsParam,FormalParameterAnnotation.USABLE);
        setAnnotation(_formsCollectionParam,FormalParameterAnnotation.USABLE);
        setAnnotation(_dynamicDateDisplayParam,FormalParameterAnnotation.USABLE);
        setAnnotation(_showInlineAcceptCancelButtonsParam,FormalParameterAnnotation.USABLE);
        
        // helpType and helpTopic are created and registered in one call through
        // addFormalParameter, unlike the parameters above. They are annotated right after.
        helpType = addFormalParameter("helpType", 1, "", "Indicates the page type for the help");
        setAnnotation(helpType, FormalParameterAnnotation.USABLE);
        helpTopic = addFormalParameter("helpTopic", 1, "", "Indicates the help topic for the help.");
        setAnnotation(helpTopic, FormalParameterAnnotation.USABLE);
    }
    
    /**
     * Returns the description of this transform.
     */
    public String getDescription() {
        return "This is the transform for the ExpressionBean object"; //$NON-NLS-1$
    }
        
    /**
     * Renders the expression, wrapped in a form when editable.
     */    
    public void transformForRequestSuccessful(MarkupOutput markupOutput) {
        
        
        // output starts as the caller's markup and is redirected into the form's content when a
        // form is built. Everything up to the layout or expression is therefore written inside the
        // form, and nothing reaches markupOutput until the form is rendered below.
        MarkupOutput output = markupOutput;
        
        // prepare the form tag which may be used anywhere in this method
        Tag form = null;        
        
        // render page content based on edit status
        if (isEditable()) {
            
          // With renderForm false, the hidden event inputs still go out, but directly into the
          // caller's output. The surrounding page then has to supply the form that submits them.
          if( renderForm ) {
            // <form name='feForm' id='feForm'>
            form = getEventManager().generateForm(_bean, isIFrameEnabled() );
            // The form's name and id both come from _formName, "feForm" by default, so anything
            // that looks the form up must use that value.
            form.setAttribute("name", _formName); //$NON-NLS-1$
            form.setAttribute("id", _formName); //$NON-NLS-1$
            output = form.getContent();
          }
            
            // render all event-related hidden input tags
            // <input type='hidden' name='evt' value='2048001' />
            renderEventHiddenInputs(output);
            
            // render hidden input to pass the default event list
            (HTMLHelper.newInputHidden(GenericWebEvent.URL_DEFAULT_EVENT_LIST, String.valueOf(_multiEvent.getID()), newNamespaceEncoder())).render( output );
            
            // <input type="hidden" name="messageID" value="..."/>
            String messageID = getRequestKeys().getValue("messageID"); //$NON-NLS-1$
            // The messageID hidden input is written only when the request carries a non-empty
            // value. Otherwise no input of that name appears.
            if (StringUtils.isNotEmpty(messageID)) {
              (HTMLHelper.newInputHidden("messageID", messageID, null)).render( output ); //$NON-NLS-1$
            }            
            
            // Only in DHTML mode and only when the expression has a parent: the parent's default
            // state level is aligned with this bean's current state level.
            if (isDHTML && _expressionBean.getParent() != null) {
                int myState = getBeanStateLevel();
                _expressionBean.getParent().setDefaultStateLevel(myState);
            }
        }
        
        // When renderLayout returns false, the fixed panel built by renderExpression is used
        // instead. Only one of the two is ever written.
        if (!renderLayout(output)) {
          renderExpression(output);
        }
        
        // form is only non-null when the page is editable and renderForm is true. In any other
        // case the content was already written straight to markupOutput, and rendering here would
        // be wrong.
        if( isEditable() && renderForm && form != null) {
          form.render( markupOutput );
          // Switching back to the caller's output makes the JavaScript follow the closed form
          // rather than sit inside it. When no form was built, output already is markupOutput, so
          // the script simply follows the content.
          output = markupOutput;
        }

        // render JavaScript at the end if necessary
        renderJavascript(output);
    }
    
   
    
    /**
     * @see com.ralrerix.web.app.transforms.AbstractAppTransform#initializeCss()
     */
    public void initializeCss() {
        // The superclass CSS setup runs first. Most names below are then built from _cssPrefix,
        // while titlebar, body, pane, mstrPanelPortrait and mstrFilterActionType are fixed names.
        super.initializeCss();
        
        _cssText = _cssPrefix + "text"; //$NON-NLS-1$
        _cssTitle = "titlebar"; //$NON-NLS-1$
        _cssContent = "body"; //$NON-NLS-1$
        _cssGlobalContent = "pane"; //$NON-NLS-1$
        _cssGlobal = "mstrPanelPortrait"; //$NON-NLS-1$
        
        
        _cssObjectName = _cssPrefix + "object-name"; //$NON-NLS-1$
        _cssObjectNameNonEditable = _cssPrefix + "object-name-noneditable"; //$NON-NLS-1$
        _cssObjectNameInError = _cssPrefix + "object-name-inerror"; //$NON-NLS-1$
        _cssOperator = _cssPrefix + "operator"; //$NON-NLS-1$
        _cssConstant = _cssPrefix + "constant"; //$NON-NLS-1$
        
        _cssTextEditable = _cssPrefix + "text-editable"; //$NON-NLS-1$
        _cssBranchOperatorEditable = _cssPrefix + "branch-operator-editable"; //$NON-NLS-1$
        
        _cssTextNonEditable = _cssPrefix + "text-noneditable"; //$NON-NLS-1$
        _cssOperatorNonEditable = _cssPrefix + "operator-noneditable"; //$NON-NLS-1$
        _cssOperatorInError = _cssPrefix + "operator-inerror";//$NON-NLS-1$
        _cssBranchOperatorNonEditable = _cssPrefix + "branch-operator-noneditable"; //$NON-NLS-1$
        _cssConstantNonEditable = _cssPrefix + "constant-noneditable"; //$NON-NLS-1$
        _cssConstantInError = _cssPrefix + "constant-inerror"; //$NON-NLS-1$
        
        _cssEditableSubexpTable = _cssPrefix + "editable-subexp-table";         //$NON-NLS-1$
        _cssAddConditionNonEditable = _cssPrefix + "addcondition-noneditable";         //$NON-NLS-1$
        _cssFilterActionType = "mstrFilterActionType"; //$NON-NLS-1$
    }

    /**
     * @see com.ralrerix.web.app.transforms.AbstractAppTransform#initializeTransform(com.ralrerix.web.beans.Transformable)
     */
    public void initializeTransform(Transformable transformableBean) {
        super.initializeTransform(transformableBean);
        
        // The expression-specific setup runs only when the argument is an ExpressionBean. For any
        // other bean only the superclass setup runs.
        if (transformableBean instanceof ExpressionBean) {
            ExpressionBean eBean = (ExpressionBean) super._bean;
            initExpressionBeanTransform(eBean);
        }
    }

    /**
     * Returns the bean type this transform supports.
     */
    public Class getSupportedBeanType() {
        // Only ExpressionBean is reported as supported, matching the type check in
        // initializeTransform.
        return ExpressionBean.class;
    }
    
    /**
     * Render the expression itself
     * 
     * @param output markup output
     * @throws UnmodifiableException if a tag cannot be modified
     */
    protected void renderExpression(MarkupOutput output) throws UnmodifiableException {
      // renderExpression and renderTitle use the literals mstrPanelPortrait, pane and titlebar
      // directly, not _cssGlobal, _cssGlobalContent or _cssTitle. Changing those fields does not
      // change this markup.
      Tag pane = getTagsFactory().newDivTag();
      Map map = getMainDivAttributes();
      pane.setAttributes( map );
      pane.setCssClass( "mstrPanelPortrait" ); //$NON-NLS-1$
      
      // The layout is a div holding a two-row table: the title in the first row and the content in
      // the second. The whole tree is written to output once, by pane.render.
      Tag table = getTagsFactory().newTableTag();
      table.setCssClass("pane"); //$NON-NLS-1$
      table.setAttribute("cellspacing", "0"); //$NON-NLS-1$ //$NON-NLS-2$
      pane.addChild(table);
        
      Tag row = getTagsFactory().newRowTag();
      table.addChild(row);
      Tag cell = getTagsFactory().newCellTag();
      row.addChild(cell);
      // The title and content are written into the cells' own content, so they end up inside the
      // table rather than ahead of it.
      renderTitle(cell.getContent());
      
      Tag row2 = getTagsFactory().newRowTag();
      table.addChild(row2);
      Tag cell2 = getTagsFactory().newCellTag();
      cell2.setCssClass( "mstrPanelBody" ); //$NON-NLS-1$
      row2.addChild(cell2);      
      renderContent(cell2.getContent());
      
      pane.render( output );
    }
   
    /**
     * Get the attributes of the pane
     */
    public Map getMainDivAttributes() {
      // A fresh map is built on every call, so renderExpression or a subclass can add to it
      // without affecting later calls.
      Map ret = new HashMap();
      // The script class, filter type and relative positioning apply only in DHTML mode. Static
      // output gets just the id.
      if( isDHTML ) {
        ret.put("scriptclass", getScriptClass()); //$NON-NLS-1$
        ret.put("ft", String.valueOf(getFilterType())); //$NON-NLS-1$
        // The edit-mode attributes are added only for editable DHTML output. With the default
        // parameter value 3, def_att_edit_mode is the string "3".
        if( isEditable() ) {
          ret.put("is", "~"); //$NON-NLS-1$ //$NON-NLS-2$
          ret.put( "def_att_edit_mode", _defaultAttrQualModeParam.getValue().toString() ); //$NON-NLS-1$
        }
        ret.put("style", "position:relative"); //$NON-NLS-1$ //$NON-NLS-2$
      }
      // The id is set in every mode, including non-DHTML, so the close-button script can always
      // find the pane by it. With a bean name of "fe" the id is "fe_pane".
      ret.put("id", getBeanName()+"_pane"); //$NON-NLS-1$ //$NON-NLS-2$
      return ret;
	}
	/**
     * Render the title
     * @param output markup output
     */
    public void renderTitle(MarkupOutput output) {
      Tag div = getTagsFactory().newDivTag();
      div.setAttribute("class","titlebar"); //$NON-NLS-1$ //$NON-NLS-2$
      Tag span = getTagsFactory().newSpanTag();
      span.setAttribute("class","title"); //$NON-NLS-1$ //$NON-NLS-2$
      span.addTextChild(getStringFromDescriptorFP(_titleParam));
      div.addChild(span);
      
      // The buttons span follows the title span, with the help button placed before the close
      // button. The header content is appended to the title bar after both spans.
      Tag buttons = getTagsFactory().newSpanTag();
      buttons.setAttribute("class","buttons"); //$NON-NLS-1$ //$NON-NLS-2$
      div.addChild(buttons);
      MarkupOutput mo = buttons.getContent();
      renderHelpButton(mo );
      renderCloseButton( mo );
      
      renderHeader(div.getContent());
      div.render(output);      
    }
    	
    /**
     * Render the title for TS Editor
     * @param output markup output
     */
    public void renderEditorTitle(MarkupOutput output) {
      // This writes only the resolved title text, with none of the title bar markup or buttons
      // that renderTitle adds.
      output.append( getStringFromDescriptorFP( _titleParam ) );
    }
    
    public void renderCloseButton(MarkupOutput output) {        
        Editor editor = getEditor();
        WebEvent event = getCloseEvent();
        // The close button appears only when a close event exists. Without one, the editor is not
        // asked to render anything.
        if (event != null) {
          // The pane id here must match the id built in getMainDivAttributes. For a bean named
          // "fe", both give "fe_pane", and the script looks the pane up by that id.
          String def = "ralrerix.bone('"+getBeanName()+"_pane').closeEditor();"; //$NON-NLS-1$ //$NON-NLS-2$
          editor.renderCloseButton(output, event, def);   
        }
    }    

    
    /**
     * Name and id of the form tag
     */
    protected String _formName = "feForm"; //$NON-NLS-1$  
    
    /** Whether the output is wrapped in a form when editable.*/
    protected boolean renderForm = true;
    
    /**
     * Name of folder containing images/examples
     */
    private String _imageFolder;
    
    /**
     * <code>true</code> if calendar image link needs 
     * to be rendered.
     */
    private boolean _isCalendarButtonShown;
    
    /**
     * Editor helper
     */
    private Editor _editor;
    
    /**
     * property to hold the multi event for this transform
     */
    protected WebEvent _multiEvent;
    
    /**
     * property to hold the apply event for this transform
     */
    protected WebEvent _applyEvent;
    
    /**
     * descriptor for and expression
     */
    private String _andDescriptor;
    /**
     * descriptor for or expression
     */
    private String _orDescriptor;
    /**
     * descriptor for not and expression
     */
    private String _andNotDescriptor;
    /**
     * descriptor for not or expression
     */
    private String _orNotDescriptor;
    /**
     * calendar gen gui element
     */
    private GGCalendar _calendar;
    
    /**
     * The expression bean associated with this transform
     */
    protected ExpressionBean _expressionBean;
    
    
    
    // formal parameters start
    
    /**
     * Title parameter
     */
    protected FormalParameterImpl _titleParam;
    
    /**
     * Stack Subexpressions parameter
     */
    protected FormalParameterImpl _stackSubexpressionsParam;
    
    /**
     * Default attribute qualification mode parameter
     */
    protected FormalParameterImpl _defaultAttrQualModeParam;
    
    /**
     * Expand embedded filters parameter
     */
    protected FormalParameterImpl _expandEmbeddedFiltersParam;
    
    
    /**
     * Separator parameter
     */
    protected FormalParameterImpl _separatorParam;
    
    /**
     * Allow element search parameter
     */
    protected FormalParameterImpl _allowAQElemsSearchParam;
    
    /**
     * AllowAQSingleMultiFormToggle parameter
     */
    protected FormalParameterImpl _allowAQSingleMultiFormToggleParam;
    
    
    /**
     * FP_ALLOW_MQ_SINGLE_MULTI_QUAL_TOGGLE parameter
     */    
    protected FormalParameterImpl _allowMQSingleMultiQualToggleParam;
    
    /**
     * AllowAQFormElemsToggleParam parameter
     */
    protected FormalParameterImpl _allowAQFormElemsToggleParam;

    /**
     * AllowAddCondition parameter
     */
    protected FormalParameterImpl _showAddConditionButton;
    
    /**
     * Help topic name parameter
     * @deprecated
     */
    @Deprecated
    protected FormalParameterImpl _helpTopicNameParam;
    
    /**
     * Help topic parameter
     */
    protected FormalParameter helpTopic;
    /**
     * Help page type parameter
     */
    protected FormalParameter helpType;
    
    
    /**
     * ClearFilterImageTxt parameter
     */
    protected FormalParameterImpl _clearFilterImageTxtParam;
    
    /**
     * property to render a dotted line around the edited subexpression
     */
    protected FormalParameterImpl _showDottedLineParam;
    
    /**
     * property to hide the id forms 
     */
    protected FormalParameterImpl _hideIDFormsParam;
    
    /**
     * property to determine which forms collections to use for attribute fomr qualifications
     */
    protected FormalParameterImpl _formsCollectionParam;
    
    /**
     * property to render the inline accept and cancel buttons
     */
    protected FormalParameterImpl _showInlineAcceptCancelButtonsParam;
    
    /**
     * property to submit button name 
     */
    protected FormalParameterImpl _submitButtonNameParam;
    
    /**
     * property to display dynamic dates as static or dynamic
     */
    protected FormalParameterImpl _dynamicDateDisplayParam;
    
    /** Display dynamic dates as static ones */
    public static final int DISPLAY_DYNAMIC_DATES_AS_STATIC = 0;
    
    /** Display dynamic dates as dynamic ones */
    public static final int DISPLAY_DYNAMIC_DATES_AS_DYNAMIC = 1;
    
    // formal parameters end  
    
    //Formal parameter passed to transform 
    private static final String FP_TITLE = "title";
    private static final String FP_STACK_SUBEXPRESSIONS = "renderSubexpressionStacked";
    private static final String FP_DEFAULT_ATTR_QUAL_MODE = "defaultAttrQualMode";
    private static final String FP_EXPAND_EMBEDDED_FILTERS = "expandEmbeddedFilter";
    private static final String FP_SEPARATOR = "separator";
    private static final String FP_ALLOW_AQ_ELEMS_SEARCH = "allowAQElemsSearch";
    private static final String FP_ALLOW_AQ_SINGLE_MULTI_FORM_TOGGLE = "allowAQSingleMultiFormToggle";
    private static final String FP_ALLOW_MQ_SINGLE_MULTI_QUAL_TOGGLE = "allowMQSingleMultiQualToggle";
    private static final String FP_ALLOW_AQ_FORM_ELEMS_TOGGLE = "allowAQFormElemsToggle";
    private static final String FP_SHOW_ADD_CONDITION_BUTTON = "showAddConditionButton";
    private static final String FP_HELP_TOPIC_NAME = "helpTopicName";
    private static final String FP_CLEAR_FILTER_IMAGE_TXT = "clearFilterImageTxt";
    private static final String FP_SHOW_DOTTED_LINE= "showDottedLine";
    private static final String FP_HIDE_ID_FORMS = "hideIDForms";
    private static final String FP_FORMS_COLLECTION = "formsCollection";
    private static final String FP_SHOW_INLINE_ACCEPT_CANCEL_BUTTONS = "showInlineAcceptCancelButtons";
    private static final String FP_SUBMIT_BUTTON_NAME = "submitButtonName";
    private static final String FP_DYNAMIC_DATE_DISPLAY = "dynamicDateDisplay";
    
    private StringBuilder initScripts = new StringBuilder();
    private HashMap<Integer, List<?>> flattenedAncestorList = new HashMap<>();
    private HashMap<Integer, String> selectedPath = new HashMap<>();
    boolean isAddWizardEmpty = false;
    
    private static final String ELEMENT_DESC_INPUT_NAME = "elementDesc";
    private static final int METRIC_EXPR_QUAL_TYPE = 2;
    private static final int METRIC_QUAL_TYPE = 1;
    private static final String VALIDATION_PROPS_FILE1 = "resources.FilterValidation";
    private static final String VALIDATION_PROPS_FILE2 = "FilterValidation";
    
    // data type codes
    private static final int NUMERIC = 1;
    private static final int DATE = 0;
    private static final int TEXT = 2;
    
}
