package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.web.app.ObjBrowserFolderLinks;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.FilterElementBean;
import com.ralrerix.web.app.beans.ThresholdEditorBean;
import com.ralrerix.web.app.gui.Cart;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.gui.GGCalendar;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.IncrementalFetch;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HelpHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.DerivedElementBean;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.ExpressionObject;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.Scrollable;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebConstantNode;
import com.ralrerix.web.objects.WebDisplayUnit;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsObjectNode;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebFormShortcutNode;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebPromptInstance;
import com.ralrerix.web.objects.WebPromptInstances;
import com.ralrerix.web.objects.WebPromptableNode;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTimeNode;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.localization.WebLocale;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.web.transform.ExpressionStringsHelper;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.FormalParameterImpl;
import com.ralrerix.web.transform.LayoutTransform;
import com.ralrerix.webapi.StringWrapper;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Layout-capable transform for ExpressionBean. Field initializers declared further down, such as
 * _formName and renderForm, run after super() and before the constructor body, so they are already
 * set when the constructor and any render method read them. Most render methods assume
 * initExpressionBeanTransform has stored a non-null _expressionBean; calling them before
 * initialization dereferences null.
 */
public class ExpressionGenericTransform extends AbstractAppTransform implements LayoutTransform{
    
    // css class names, set in initializeCss()
    protected String _cssText;
    /**
     * These class-name fields stay null until initializeCss runs. The view and edit renderers read
     * them when choosing span styles, so initializeCss must run before any rendering.
     * renderExpression uses literal class names for the pane and table rather than _cssGlobal and
     * _cssGlobalContent, so changing those two fields alone does not restyle the pane.
     */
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
    
    /**
     * Extra anchor attributes, as name/value pairs, that generateAnchor copies onto the anchor it
     * builds. renderHeaderAddCondition fills this map, calls generateAnchor and clears it again
     * straight away, so at all other times it is null and generateAnchor adds nothing.
     */
    private HashList _anchorAttributeInformation = null;
    
    private static final String BUTTONCSSCLASS = "mstrButton";
    private static final String DISABLEDBUTTONCSSCLASS = "DISABLEDBUTTON";
    /**
     * The same container ids appear as literal strings in renderConstantPromptArea, in
     * renderAQQualifyEditMode and in the removeConstantPrompt script built by
     * renderAQQualifyAttrForms. All of these must stay in step with each other for the client
     * script to find the prompt area and its hidden replacement textbox.
     */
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
        // The superclass constructor runs first, so scriptClass and the formal-parameter registry
        // used by addFormalParam and setAnnotation exist before the parameters below are created.
        super();
        
        // initialize formal parameters
        _titleParam = new FormalParameterImpl(FP_TITLE, 1);
        // In this constructor the second FormalParameterImpl argument is 1 where the default is a
        // string, 2 where it is an integer and 4 where it is a Boolean. The title default is a
        // numeric string, and getStringFromDescriptorFP looks up a numeric value through
        // getDescriptor instead of showing it literally.
        _titleParam.setDefaultValue("1989");
        _titleParam.setDescription("This is the descriptor to use when rendering the title.");
        addFormalParam(_titleParam);
        
        _stackSubexpressionsParam = new FormalParameterImpl(FP_STACK_SUBEXPRESSIONS, 4);
        // isStackedSubexpEnabled returns true whenever isEditable is true, and isEditable always
        // returns true in this class. So this parameter only changes the layout in subclasses that
        // make the transform read-only.
        _stackSubexpressionsParam.setDefaultValue(Boolean.TRUE);
        _stackSubexpressionsParam.setDescription("This is whether to stack subexpressions on separate lines or not.");
        addFormalParam(_stackSubexpressionsParam);
        
        _defaultAttrQualModeParam = new FormalParameterImpl(FP_DEFAULT_ATTR_QUAL_MODE, 2);
        // getMainDivAttributes sends this value to the client as def_att_edit_mode, and
        // renderAddWizardButtons posts it under argument 262144027 of the create-subexpression
        // event. Both call toString on the value, so it must not be null.
        _defaultAttrQualModeParam.setDefaultValue(3);
        _defaultAttrQualModeParam.setDescription("This is the expression edit mode to use as the default state for attribute qualification.");
        addFormalParam(_defaultAttrQualModeParam);
        
        _expandEmbeddedFiltersParam = new FormalParameterImpl(FP_EXPAND_EMBEDDED_FILTERS, 4);
        // renderSubexpressionBodyViewMode reads this only for embedded-filter nodes that are not
        // deletable. When the value is anything other than Boolean.TRUE, the embedded filter is
        // shown collapsed under its own name.
        _expandEmbeddedFiltersParam.setDefaultValue(Boolean.TRUE);
        _expandEmbeddedFiltersParam.setDescription("This determines whether embedded filter subexpressions should be expanded to the filter contents.");
        addFormalParam(_expandEmbeddedFiltersParam);
        
        _separatorParam = new FormalParameterImpl(FP_SEPARATOR, 1);
        // getSeparator casts this value to String. It is repeated level minus one times to indent
        // nested rows: level 1 gets no separator, and level 3 gets two, which is six non-breaking
        // spaces with this default.
        _separatorParam.setDefaultValue("&nbsp;&nbsp;&nbsp;");
        _separatorParam.setDescription("This is the separator used to indent subexpressions and separate parts of the expression.");
        addFormalParam(_separatorParam);
        
        _allowAQElemsSearchParam = new FormalParameterImpl(FP_ALLOW_AQ_ELEMS_SEARCH, 4);
        // Passed unchanged to the cart as its searchAvailable property in initializeCartSettings,
        // which controls whether the element-list editor offers a search field.
        _allowAQElemsSearchParam.setDefaultValue(Boolean.TRUE);
        _allowAQElemsSearchParam.setDescription("This parameter determines whether the user is allowed to run searches on element list qualifications.");
        addFormalParam(_allowAQElemsSearchParam);
        
        _allowAQSingleMultiFormToggleParam = new FormalParameterImpl(FP_ALLOW_AQ_SINGLE_MULTI_FORM_TOGGLE, 4);
        // renderAQEditMode shows the single/multiple form toggle row only when this value is
        // Boolean.TRUE and the node is in qualify mode rather than element-list mode.
        _allowAQSingleMultiFormToggleParam.setDefaultValue(Boolean.TRUE);
        _allowAQSingleMultiFormToggleParam.setDescription("This parameter determines whether the user is allowed to toggle between single and multiple form qualifications.");
        addFormalParam(_allowAQSingleMultiFormToggleParam);
        
        _allowMQSingleMultiQualToggleParam = new FormalParameterImpl(FP_ALLOW_MQ_SINGLE_MULTI_QUAL_TOGGLE, 4);
        // renderMQEditMode renders the whole single/multiple qualification toggle row, and
        // possibly the metric selector hook after it, only when this value is Boolean.TRUE.
        _allowMQSingleMultiQualToggleParam.setDefaultValue(Boolean.TRUE);
        _allowMQSingleMultiQualToggleParam.setDescription("This parameter determines whether the user is allowed to toggle between single and multiple metric qualifications.");
        addFormalParam(_allowMQSingleMultiQualToggleParam);
        
        _allowAQFormElemsToggleParam = new FormalParameterImpl(FP_ALLOW_AQ_FORM_ELEMS_TOGGLE, 4);
        // canToggleAQFormElements returns this flag unchanged. renderAQEditMode uses it to decide
        // whether the form-versus-elements radio buttons and their labels appear in both rows.
        _allowAQFormElemsToggleParam.setDefaultValue(Boolean.TRUE);
        _allowAQFormElemsToggleParam.setDescription("This parameter determines whether the user is allowed to toggle between attribute form and elements qualfication.");
        addFormalParam(_allowAQFormElemsToggleParam);
        
        _showAddConditionButton = new FormalParameterImpl(FP_SHOW_ADD_CONDITION_BUTTON, 4);
        // renderHeaderAddCondition and addEventHiddenInputs compare this value with ==
        // Boolean.TRUE, as do the other Boolean parameters here. The stored object must therefore
        // be the shared Boolean.TRUE instance, which autoboxing and Boolean.valueOf return; a
        // separately constructed Boolean holding true would read as false.
        _showAddConditionButton.setDefaultValue(Boolean.TRUE);
        _showAddConditionButton.setDescription("This parameter determines whether the add condition button will be shown if the expression is editable.");
        addFormalParam(_showAddConditionButton);
        
        _helpTopicNameParam = new FormalParameterImpl(FP_HELP_TOPIC_NAME, 1);
        // Nothing shown reads this deprecated parameter. renderHelpButton uses the helpType and
        // helpTopic parameters added at the end of the constructor instead.
        _helpTopicNameParam.setDefaultValue(""); //$NON-NLS-1$
        _helpTopicNameParam.setDescription("This parameter determines the help topic name to be used when generating the help link.");
        addFormalParam(_helpTopicNameParam);
        
        _clearFilterImageTxtParam = new FormalParameterImpl(FP_CLEAR_FILTER_IMAGE_TXT, 1);
        // Resolved through getStringFromDescriptorFP. A numeric value becomes the descriptor text,
        // and any other non-empty value is used as written, both for the clear-all image's title
        // and for its alt text.
        _clearFilterImageTxtParam.setDefaultValue("2833"); //$NON-NLS-1$
        _clearFilterImageTxtParam.setDescription("This parameter contains either a descriptor number or a string which is the text title of the clear all image.");
        addFormalParam(_clearFilterImageTxtParam);
        
        _showDottedLineParam = new FormalParameterImpl(FP_SHOW_DOTTED_LINE, 4);
        // When this is Boolean.TRUE, renderSubExpressionEditMode adds a dotted top and bottom
        // border to the table that holds the subexpression being edited.
        _showDottedLineParam.setDefaultValue(Boolean.FALSE);
        _showDottedLineParam.setDescription("This parameter is used to determine whether a dotted line should be rendered around the subexpression being edited.");
        addFormalParam(_showDottedLineParam);
        
        _hideIDFormsParam = new FormalParameterImpl(FP_HIDE_ID_FORMS, 4);
        // Read in two places. fixHideIDForms keeps ID forms when an attribute has nothing else.
        // renderAQQualifyUnitComparison simply drops ID forms whenever this value is Boolean.TRUE.
        _hideIDFormsParam.setDefaultValue(Boolean.FALSE);
        _hideIDFormsParam.setDescription("This parameter will hide all ID forms from attribute qualifications if true.");
        addFormalParam(_hideIDFormsParam);
        
        _formsCollectionParam = new FormalParameterImpl(FP_FORMS_COLLECTION, 2);
        // renderAQQualifyAttrForms casts this value to Integer, so it must hold an Integer.
        // getForms maps 1 to browse forms, 2 to all forms and 3 to template forms; any other value
        // makes getForms return null, and then no form options are rendered.
        _formsCollectionParam.setDefaultValue(2);
        _formsCollectionParam.setDescription("This parameter will determine the forms collection to use for attribute form qualifications.  The value should be one of the ExpressionHelper values ATTR_ALL_FORMS(2), ATTR_BROWSE_FORMS(1), or ATTR_TEMPLATE_FORMS(3).");
        addFormalParam(_formsCollectionParam);
        
        _dynamicDateDisplayParam = new FormalParameterImpl(FP_DYNAMIC_DATE_DISPLAY, 2);
        // renderSubexpressionBodyViewMode reads this with getIntValue. Only the value 0 tells the
        // filter transform to show dynamic dates as static ones.
        _dynamicDateDisplayParam.setDefaultValue(DISPLAY_DYNAMIC_DATES_AS_STATIC);
        _dynamicDateDisplayParam.setDescription("This parameter will determine whether the subexpressions that contain dynamic date should display as static or dynamic. The value can be either 0 - DISPLAY_DYNAMIC_DATES_AS_STATIC or 1 - DISPLAY_DYNAMIC_DATES_AS_DYNAMIC");
        addFormalParam(_dynamicDateDisplayParam);
        
        _showInlineAcceptCancelButtonsParam = new FormalParameterImpl(FP_SHOW_INLINE_ACCEPT_CANCEL_BUTTONS, 4);
        // renderAcceptButton and renderCancelButton both write nothing unless this parameter is
        // true. Turning it off removes every inline accept and cancel button, including the ones
        // in the operator editor.
        _showInlineAcceptCancelButtonsParam.setDefaultValue(Boolean.TRUE);
        _showInlineAcceptCancelButtonsParam.setDescription("This parameter will show the inline accept and cancel buttons shown to teh right or an edited expression.");
        addFormalParam(_showInlineAcceptCancelButtonsParam);
        
        _submitButtonNameParam = new FormalParameterImpl(FP_SUBMIT_BUTTON_NAME, 1);
        // Text inputs pass this name to the client checkFormSubmission handler on keydown.
        // renderAcceptButton always names its button acceptButton, which equals this default, so
        // the two must be changed together.
        _submitButtonNameParam.setDefaultValue("acceptButton");
        _submitButtonNameParam.setDescription("This parameter contains the name of the button used to submit the form.");
        addFormalParam(_submitButtonNameParam);
        
        // getMainDivAttributes writes getScriptClass() into the pane's scriptclass attribute in
        // DHTML mode, so this value names the client-side object attached to the pane.
        scriptClass.setValue("mstrFilterEditorImpl");
        
        // Every parameter added above except _submitButtonNameParam is marked usable here.
        // helpType and helpTopic are annotated separately below.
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
        
        // addFormalParameter both creates and registers each help parameter. renderHelpButton
        // later reads their string values.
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
        
        
        // Output starts as the caller's markup. When a form is generated, output is pointed at the
        // form's content so that hidden inputs and the expression land inside the form.
        MarkupOutput output = markupOutput;
        
        // prepare the form tag which may be used anywhere in this method
        Tag form = null;        
        
        // render page content based on edit status
        if (isEditable()) {
            
          // With renderForm false, no form tag is produced. The hidden inputs and the expression
          // are then written straight into the caller's markup, and the page must supply an
          // enclosing form itself.
          if( renderForm ) {
            // <form name='feForm' id='feForm'>
            form = getEventManager().generateForm(_bean, isIFrameEnabled() );
            // The form's name and id both use _formName. Client script strings built elsewhere,
            // such as submitFE and submitFEArgs, embed the same value, so it should be changed
            // through setFormName rather than here.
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
            // The messageID request value is carried forward as a hidden input only when it is
            // present and non-empty.
            if (StringUtils.isNotEmpty(messageID)) {
              (HTMLHelper.newInputHidden("messageID", messageID, null)).render( output ); //$NON-NLS-1$
            }            
            
            // In DHTML mode the parent bean's default state level is set to this transform's
            // level, which is 1 unless getBeanStateLevel is overridden.
            if (isDHTML && _expressionBean.getParent() != null) {
                int myState = getBeanStateLevel();
                _expressionBean.getParent().setDefaultStateLevel(myState);
            }
        }
        
        // renderLayout returns false when no layout handles the output. The built-in pane from
        // renderExpression is then rendered in its place.
        if (!renderLayout(output)) {
          renderExpression(output);
        }
        
        // The form is written to markupOutput only after all content has been added to it. output
        // is then switched back so that the JavaScript is written after the form. Without a form,
        // output already is markupOutput.
        if( isEditable() && renderForm && form != null) {
          form.render( markupOutput );
          output = markupOutput;
        }

        // render JavaScript at the end if necessary
        renderJavascript(output);
    }
    
   
    
    /**
     * @see com.ralrerix.web.app.transforms.AbstractAppTransform#initializeCss()
     */
    public void initializeCss() {
        // The superclass runs first, and the names below are then built by prefixing _cssPrefix.
        // For example, a prefix of "fe-" gives "fe-text" and "fe-object-name".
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
        // The superclass stores the bean. Only ExpressionBean inputs get the expression-specific
        // initialization, which reads the stored _bean rather than the argument.
        super.initializeTransform(transformableBean);
        
        if (transformableBean instanceof ExpressionBean) {
            ExpressionBean eBean = (ExpressionBean) super._bean;
            initExpressionBeanTransform(eBean);
        }
    }

    /**
     * Returns the bean type this transform supports.
     */
    public Class getSupportedBeanType() {
        return ExpressionBean.class;
    }
    
    /**
     * Render the expression itself
     * 
     * @param output markup output
     * @throws UnmodifiableException if a tag cannot be modified
     */
    protected void renderExpression(MarkupOutput output) throws UnmodifiableException {
      // Builds a div holding a two-row table: the first cell gets the title bar and the second
      // gets the filter content. The div is rendered into output only once, after both cells are
      // filled.
      Tag pane = getTagsFactory().newDivTag();
      Map map = getMainDivAttributes();
      pane.setAttributes( map );
      pane.setCssClass( "mstrPanelPortrait" ); //$NON-NLS-1$
      
      Tag table = getTagsFactory().newTableTag();
      table.setCssClass("pane"); //$NON-NLS-1$
      table.setAttribute("cellspacing", "0"); //$NON-NLS-1$ //$NON-NLS-2$
      pane.addChild(table);
        
      Tag row = getTagsFactory().newRowTag();
      table.addChild(row);
      Tag cell = getTagsFactory().newCellTag();
      row.addChild(cell);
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
      // In DHTML mode the pane carries the client script class, the filter type from
      // getFilterType, a relative position style and, when editable, the "is" marker and the
      // default attribute edit mode. The id is always the bean name plus "_pane".
      Map ret = new HashMap();
      if( isDHTML ) {
        ret.put("scriptclass", getScriptClass()); //$NON-NLS-1$
        ret.put("ft", String.valueOf(getFilterType())); //$NON-NLS-1$
        if( isEditable() ) {
          ret.put("is", "~"); //$NON-NLS-1$ //$NON-NLS-2$
          ret.put( "def_att_edit_mode", _defaultAttrQualModeParam.getValue().toString() ); //$NON-NLS-1$
        }
        ret.put("style", "position:relative"); //$NON-NLS-1$ //$NON-NLS-2$
      }
      // This id is the same string getBoneId returns, and the close-button script in
      // renderCloseButton looks up the same id.
      ret.put("id", getBeanName()+"_pane"); //$NON-NLS-1$ //$NON-NLS-2$
      return ret;
	}
	/**
     * Render the title
     * @param output markup output
     */
    public void renderTitle(MarkupOutput output) {
      // Title bar: a title span, then a buttons span holding the help and close buttons, then the
      // header options written by renderHeader into the same div.
      Tag div = getTagsFactory().newDivTag();
      div.setAttribute("class","titlebar"); //$NON-NLS-1$ //$NON-NLS-2$
      Tag span = getTagsFactory().newSpanTag();
      span.setAttribute("class","title"); //$NON-NLS-1$ //$NON-NLS-2$
      span.addTextChild(getStringFromDescriptorFP(_titleParam));
      div.addChild(span);
      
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
      output.append( getStringFromDescriptorFP( _titleParam ) );
    }
    
    public void renderCloseButton(MarkupOutput output) {        
        // getEditor creates the editor on first use and then reuses it, so its title is fixed from
        // the title parameter at that first call.
        Editor editor = getEditor();
        WebEvent event = getCloseEvent();
        // getCloseEvent returns null when the target bean has no event 6012. In that case no close
        // button is rendered at all.
        if (event != null) {
          // Script string handed to the editor along with the close event; it calls closeEditor on
          // the object registered under the pane id.
          String def = "ralrerix.bone('"+getBeanName()+"_pane').closeEditor();"; //$NON-NLS-1$ //$NON-NLS-2$
          editor.renderCloseButton(output, event, def);   
        }
    }
    /**
     * Default form name. It is used for the form tag and embedded in every submitFE, submitFEArgs
     * and removeConstantPrompt script string, so setFormName must run before rendering for a new
     * name to take effect.
     */
    protected String _formName = "feForm";
    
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
     * Set by initExpressionBeanTransform from event 1024001. Its argument name for 1024001 is the
     * input name under which HTML-mode controls post their serialized multi-event strings, and it
     * is always the first event passed to generateHiddenInputsForEventList.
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
     * Read only for embedded-filter nodes in renderSubexpressionBodyViewMode.
     */
    protected FormalParameterImpl _expandEmbeddedFiltersParam;

    // separator default value parameter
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
     * Read with getIntValue in renderSubexpressionBodyViewMode; only the value 0 has an effect.
     */
    protected FormalParameterImpl _dynamicDateDisplayParam;
    
    /** Display dynamic dates as static ones */
    public static final int DISPLAY_DYNAMIC_DATES_AS_STATIC = 0;
    
    /** Display dynamic dates as dynamic ones */
    public static final int DISPLAY_DYNAMIC_DATES_AS_DYNAMIC = 1;
    
    // formal parameters end  
    
    //Formal parameter passed to transform 
    private static final String FP_TITLE = "title";
    /**
     * These strings are the names given to FormalParameterImpl, so they are the keys callers use
     * to set each parameter.
     */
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
    
    /**
     * Client statements queued by renderMQFunctions, renderMeNodeQualFunctions and
     * renderAQQualifyFunctions while the edit controls are built. setBoneProperties publishes them
     * as the initScripts property. Nothing shown clears this buffer, so it keeps everything queued
     * by earlier renders of the same instance.
     */
    private StringBuilder initScripts = new StringBuilder();

	/**
	 * Cache of flattened folder lists keyed by context id. buildFlattenedContextFolderList fills
	 * it together with selectedPath, so both maps always hold the same keys.
	 */
	private HashMap<Integer, List<?>> flattenedAncestorList = new HashMap<Integer, List<?>> ();

	// hold the data selectedPath
	private HashMap<Integer, String> selectedPath = new HashMap<Integer, String> ();
    /**
     * Written by renderAddWizardDropdown and read by renderAddWizardButtons. The dropdown must
     * therefore render first, which renderAddWizard ensures; otherwise the HTML Next button
     * reflects a stale value.
     */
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

    public void renderHelpButton(MarkupOutput out) {
        // The help button uses the string values of the helpType and helpTopic parameters, both
        // empty by default, together with the lazily created editor.
        HelpHelper.renderHelpButton(out, getStringValue(helpType), getStringValue(helpTopic), getEditor());
    }

    public void renderHeader(MarkupOutput out) {
        // The empty filter message is rendered first, then the header options.
        renderEmptyFilterMessage(out);
        //show the Add Condition, Clear ALL and Autoapply only if the expression is editable
        if (isEditable()) {
            // The add-condition, clear-all and auto-apply options share one span, and that span is
            // written only when the transform is editable. The empty-filter message above is
            // written in every case.
            Tag panelTitleOptionsTag = getTagsFactory().newSpanTag();
            panelTitleOptionsTag.setCssClass("mstrPanelTitleOptions");
            MarkupOutput mar = panelTitleOptionsTag.getContent();
            renderHeaderAddCondition(mar);
            renderHeaderClearAll(mar);
            renderHeaderAutoApply(mar);
            panelTitleOptionsTag.render(out);
        }
    }

    public void renderEmptyFilterMessage(MarkupOutput out) {
        // Any exception while checking emptiness or building the message is logged at WARNING and
        // swallowed, so the rest of the header still renders.
        try {
            if (isFilterEditorFrameEmpty()) {
                Tag emptyFilterMessageTag = getTagsFactory().newSpanTag();
                String emptyFilterMessage = getEmptyFilterMessage();
                emptyFilterMessageTag.setCssClass("mstrPanelTitleOptions");
                emptyFilterMessageTag.addTextChild(emptyFilterMessage);
                emptyFilterMessageTag.render(out);
            }
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, ExpressionGenericTransform.class.getName(), "renderEmptyFilterMessage",
                    e.getMessage());
        }
    }

    protected String getEmptyFilterMessage() {
        return this.getDescriptor(179);
    }

    /**
     * Generates the anchor and adds the attributes held in _anchorAttributeInformation
     * (attribute name to attribute value) to it.
     */
    protected AnchorTag generateAnchor(WebEvent event) {
        // The superclass builds the anchor for the event first. The pairs held in
        // _anchorAttributeInformation are then applied on top, so they override attributes of the
        // same name.
        AnchorTag a = super.generateAnchor(event);
        // Added the following if block to add the hash table's contents as attributes to the anchor
        // tag
        if (_anchorAttributeInformation != null) {
            // Pairs are read by index. Each key and value is cast to String, so any non-string
            // entry would fail with a ClassCastException.
            int i = 0, nAttributes = _anchorAttributeInformation.size();
            for (i = 0; i < nAttributes; i++)
                a.setAttribute((String) _anchorAttributeInformation.getKey(i),
                        (String) _anchorAttributeInformation.get(i));
        }
        return a;
    }

    /**
     * Renders the 'Add Condition' option of the header.
     */
    public void renderHeaderAddCondition(MarkupOutput out) {
        // The option appears only when the parameter holds Boolean.TRUE. Otherwise nothing at all
        // is written for add-condition.
        if (_showAddConditionButton.getValue() == Boolean.TRUE) {
            String addCondition = getDescriptor(1994);
            // In any edit mode other than 1 the option is shown as inactive plain text, even
            // though the transform is editable, because another editor is already open.
            if (_expressionBean.getExpressionEditMode() != 1) {
                Tag SpanTextTag = getTagsFactory().newSpanTag();
                SpanTextTag.setCssClass(_cssAddConditionNonEditable);
                SpanTextTag.addTextChild(addCondition);
                SpanTextTag.render(out);
            }
            else if (isEditable()) {
                // In DHTML mode the anchor's href submits the form through submitFE. For example,
                // with form feForm and event id 42 the href is javascript:submitFE('feForm',
                // '42');.
                WebEvent event = getAddConditionEvent();
                if (isDHTML == true) {
                    Tag SpanTextTag = getTagsFactory().newSpanTag();
                    // The anchor submits the form through its href
                    _anchorAttributeInformation = new HashList();
                    _anchorAttributeInformation.put("onclick", null);
                    String link = "javascript:submitFE('" + _formName + "', '" + event.getID() + "');";
                    _anchorAttributeInformation.put("href", link);
                    // generateAnchor is called with no event, so the anchor's action comes only
                    // from the href pair. Clearing the field afterwards keeps these attributes off
                    // anchors built later.
                    Tag aTag = generateAnchor(null);
                    // Reset
                    _anchorAttributeInformation = null;

                    SpanTextTag.addChild(aTag);
                    Tag ImgTag = aTag.addChild("img");
                    ImgTag.setAttribute("src", _imgBlank);
                    ImgTag.setCssClass("mstrIcon-btn mstrIcon-btnAddCondition");

                    //Add the text in a span now
                    Tag addConditionSpanTextTag = aTag.addChild("span");
                    addConditionSpanTextTag.addTextChild(addCondition);
                    SpanTextTag.render(out);
                }
                else {
                    Tag SpanTextTag = getTagsFactory().newSpanTag();
                    // In HTML mode an image input is named by the multi-event argument and carries
                    // the serialized add-condition event as its value. Submitting it therefore
                    // fires the event through the multi-event. The label targets the input by id.
                    String value = generateMultiEventArgumentString(event, null, false);
                    String picName = _multiEvent.getArgumentName(1024001);
                    String imgClass = "mstrIcon-btn mstrIcon-btnAddConditionHTML";
                    InputTag inputTag = HTMLHelper.newInputImage(picName, _imgBlank, "1", "1", addCondition,
                            newNamespaceEncoder());
                    // The id includes the bean name so that the label's for attribute matches only
                    // this bean's button.
                    String inputId = "addConditionButton_" + _bean.getName();
                    inputTag.setAttribute("id", inputId);
                    inputTag.setAttribute("align", "absmiddle");
                    inputTag.setCssClass(imgClass);
                    inputTag.setValue(value);
                    SpanTextTag.addChild(inputTag);
                    Tag labelTag = getTagsFactory().newTag("label");
                    labelTag.setAttribute("for", inputId);
                    labelTag.addTextChild(addCondition);
                    SpanTextTag.addChild(labelTag);
                    SpanTextTag.render(out);
                }
            }
            else {
                // Not editable: the option is shown as plain text
                Tag SpanTextTag = getTagsFactory().newSpanTag();
                SpanTextTag.setCssClass(_cssAddConditionNonEditable);
                SpanTextTag.addTextChild(addCondition);
                SpanTextTag.render(out);
            }
        }
    }

    public void renderHeaderClearAll(MarkupOutput out) {
        // Clear-all is offered only when an expression exists and its root node has at least one
        // child.
        if (_expressionBean.getExpression() != null) {
            WebExpression expression = _expressionBean.getExpression();
            WebNode rootNode = expression.getRootNode();
            if (rootNode != null && rootNode.getChildCount() > 0) {
                String ClearAllTxt = getStringFromDescriptorFP(_clearFilterImageTxtParam);
                Tag SpanTextTag = getTagsFactory().newSpanTag();
                WebEvent event = getClearAllEvent();
                String picName = "clearAll_" + _bean.getName();
                InputTag clearTag = HTMLHelper.newInputImage(picName, _imgBlank, "1", "1", ClearAllTxt,
                        newNamespaceEncoder());
                SpanTextTag.addChild(clearTag);
                clearTag.setAttribute("id", picName);
                clearTag.setAttribute("alt", ClearAllTxt);
                clearTag.setCssClass("mstrIcon-btn mstrIcon-btnClearFilter");
                clearTag.setAttribute("align", "absmiddle");
                // isUpdateManagerEnabled returns false in this class, so this script branch runs
                // only when a subclass enables the update manager. The onclick script submits the
                // clear event and, with auto-synchronize on, also an apply event.
                if (isDHTML && isUpdateManagerEnabled()) {
                    StringBuffer JSString = new StringBuffer();
                    // Generate UM call for Clear All
                    JSString.append(getBeginJavaScriptCall());
                    generateUpdateManagerEventJSString(JSString, getEventTargetExpressionBean().getPath(), event, null,
                            false);
                    // Unless a subclass overrides them, isAutoSynchronizeEnabled equals
                    // getAutoApply. Whenever this block is reached, autoApplyValue therefore ends
                    // up "1".
                    if (isAutoSynchronizeEnabled()) {
                        String autoApplyValue = "0";
                        // Generate UM call for Apply
                        if (getAutoApply()) {
                            autoApplyValue = "1";
                        }
                        WebEvent applyEvent = getApplyEvent();
                        generateUpdateManagerEventJSString(JSString, getEventTargetExpressionBean().getPath(),
                                applyEvent, new String[] {
                                        String.valueOf(262144034), autoApplyValue },
                                false);
                    }

                    clearTag.setAttribute("onclick", JSString.toString());
                } else {
                    // The HTML path puts the clear event, and when auto-synchronizing also the
                    // apply event with its auto-apply argument, into one multi-event value posted
                    // under the multi-event argument name.
                    clearTag.setAttribute("name", _multiEvent.getArgumentName(1024001));
                    String value = null;
                    if (isAutoSynchronizeEnabled()) {
                        String autoApplyValue = "0";
                        if (getAutoApply())
                            autoApplyValue = "1";

                        WebEvent applyEvent = getApplyEvent();
                        value = generateMultiEventArgumentString(new WebEvent[] { event, applyEvent }, new String[][] {
                                null, new String[] {
                                        applyEvent.getArgumentName(262144034), autoApplyValue } },
                                false);
                    } else {
                        value = generateMultiEventArgumentString(event, null, false);
                    }

                    clearTag.setValue(value);
                }
                Tag labelTag = getTagsFactory().newTag("label");
                labelTag.setAttribute("for", picName);
                labelTag.addTextChild(getDescriptor(1763));
                SpanTextTag.addChild(labelTag);
                SpanTextTag.render(out);
            }
        }
    }

    public void renderHeaderAutoApply(MarkupOutput out) {
    }

    /**
     * Content table, one cell: the validation error message, then the filter tree and add wizard
     * when a bean exists, then apply/cancel buttons when they are enabled.
     */
    public void renderContent(MarkupOutput out) {
        // content
        Tag contentTableTag = getTagsFactory().newTableTag();
        contentTableTag.setAttribute("cellspacing", "0");
        contentTableTag.setAttribute("cellpadding", "0");
        contentTableTag.setCssClass(getContentTableClass());
        Tag rowTag = getTagsFactory().newRowTag();
        contentTableTag.addChild(rowTag);
        Tag cellTag = getTagsFactory().newCellTag();
        rowTag.addChild(cellTag);
        MarkupOutput mar = cellTag.getContent();

        //render error message header
        renderGenericValidationErrorMessage(mar);
        //Render filter tree
        if (this.getExpressionBean() != null) {
            renderFilterTree(mar);
            renderAddWizard(mar);
        }
        // Apply and cancel buttons appear only for editable transforms that do not
        // auto-synchronize, which here means bean types other than 1.
        if (this.isApplyCancelEnabled()) {
            renderApplyCancelButtons(mar);
        }

        contentTableTag.render(out);
    }

    /**
     * Render apply and cancel buttons
     */
    public void renderApplyCancelButtons(MarkupOutput out) {
        //Create table for buttons
        Tag tableTag = getTagsFactory().newTableTag();
        tableTag.setAttribute("border", "0");
        tableTag.setAttribute("cellspacing", "0");
        tableTag.setAttribute("cellpadding", "1");
        Tag rowTag = getTagsFactory().newRowTag();
        tableTag.addChild(rowTag);

        Tag cellTag = getTagsFactory().newCellTag();
        rowTag.addChild(cellTag);

        cellTag.setAttribute("align", "LEFT");
        cellTag.setAttribute("nowrap", "");
        cellTag.addTextChild("&nbsp;&nbsp;&nbsp;");
        // Apply and Cancel share one enabled state. Both are active only in edit mode 1 on a
        // modified bean; otherwise both get the disabled attribute and the disabled style.
        boolean isEditMode = _expressionBean.getExpressionEditMode() == 1;
        boolean applyEnabled = _expressionBean.isModified() && isEditMode;

        //Apply
        Tag inputTag = cellTag.addChild(HTMLHelper.newInputHidden(_applyEvent.getArgumentName(
                262144034), "1", newNamespaceEncoder()));
        // A hidden input first posts argument 262144034 of the apply event as "1". The submit
        // button is then named by the apply event's id, so the posted field name identifies the
        // event.
        inputTag = HTMLHelper.newInputSubmit(String.valueOf(getApplyEvent().getID()),
                getDescriptor(134), newNamespaceEncoder());
        inputTag.setCssClass("mstrButton");
        if (!applyEnabled) {
            inputTag.setAttribute("disabled", "1");
            inputTag.setCssClass("mstrButton mstrButtonDisabled");
        }
        cellTag.addChild(inputTag);
        //Cancel
        cellTag = getTagsFactory().newCellTag();
        rowTag.addChild(cellTag);
        cellTag.setAttribute("align", "LEFT");
        cellTag.setAttribute("nowrap", "");
        inputTag = HTMLHelper.newInputSubmit(String.valueOf(getCancelAllEvent().getID()),
                getDescriptor(221), newNamespaceEncoder());
        inputTag.setCssClass("mstrButton");
        if (!applyEnabled) {
            inputTag.setAttribute("disabled", "1");
            inputTag.setCssClass("mstrButton mstrButtonDisabled");
        }
        cellTag.addChild(inputTag);
        //Render them
        tableTag.render(out);
    }

    public Map getContentTableAttributes() {
        HashMap attributes = new HashMap();
        attributes.put("class", getContentTableClass());
        return attributes;
    }

    /**
     * Renders tree of the filter.
     */
    public void renderFilterTree(MarkupOutput out) {
        // A missing expression writes nothing, not even the empty-area table.
        WebExpression we = getExpressionBean().getExpression();
        if (we == null) {
            return;
        }

        // Read-only views drop empty filters through the expression helper and render the returned
        // expression instead of the bean's own.
        if (!isEditable()) {
            we = we.getExpressionHelper().removeEmptyFilters();
        }

        WebNode rootNode = we.getRootNode();

        // The emp attribute tells the client whether the expression is empty. For a bean named fe1
        // the table id is fe1_pane_area.
        boolean isEmpty = isFilterEmpty(we);

        //create table
        Tag tableTag = getTagsFactory().newTableTag();
        tableTag.setAttribute("CELLPADDING", "0");
        tableTag.setAttribute("CELLSPACING", "0");
        tableTag.setAttribute("SELECTABLE", "true");
        tableTag.setAttribute("emp", isEmpty ? "1" : "0");
        tableTag.setId(getBoneId() + "_area");
        tableTag.setCssClass(getContentTableClass());
        if (!isEmpty) {
            MarkupOutput mar = tableTag.getContent();
            // Recursion starts at the root with level 0 and with the report-editor flag off.
            renderFilterNode(mar, we, rootNode, 0, false);
        } else {
            Tag rowTag = getTagsFactory().newRowTag();
            tableTag.addChild(rowTag);
            Tag cellTag = getTagsFactory().newCellTag();
            rowTag.addChild(cellTag);
            Tag emptyContainer = getTagsFactory().newSpanTag();
            cellTag.addChild(emptyContainer);
        }
        tableTag.render(out);
    }

    /**
     * This method renders the error message that is associated with the node that was recently
     * selected.
     */
    public void renderSpecificValidationErrorMessage(MarkupOutput mar) {
        // Entry and exit are traced at FINE only, so ordinary logging levels skip building the
        // argument array.
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(ExpressionGenericTransform.class.getName(), "renderSpecificValidationErrorMessage",
                    new Object[] { mar });
        }

        Tag rowTag;
        // The error row is written only when the bean holds validation error info; otherwise this
        // method writes nothing.
        if (getExpressionBean().getValidationErrorInfo() != null) {
            rowTag = getTagsFactory().newRowTag();
            rowTag.setAttribute("valign", "TOP");

            Tag cellTag = getTagsFactory().newCellTag();
            rowTag.addChild(cellTag);

            cellTag.setAttribute("valign", "TOP");
            cellTag.setAttribute("colspan", "4");
            cellTag.setAttribute("nowrap", "");
            cellTag.setCssClass("mstrStandardHighlighted");

            Tag imgTag = getTagsFactory().newImageTag();
            cellTag.addChild(imgTag);
            imgTag.setAttribute("src", _imgBlank);

            imgTag.setAttribute("width", "23");
            imgTag.setAttribute("height", "23");

            imgTag.setAttribute("border", "0");
            imgTag.setAttribute("alt", getDescriptor(981));
            imgTag.setCssClass("mstrIcon-ls mstrIconPromptError");

            // The server's message is added as a text child of the image tag, after a non-breaking
            // space.
            String alertMsg = "&nbsp;" + _expressionBean.getValidationErrorInfo().getErrorMessage();
            imgTag.addTextChild(alertMsg);
            rowTag.render(mar);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(ExpressionGenericTransform.class.getName(), "renderSpecificValidationErrorMessage");
        }
    }

    /**
     * This method renders the error message in case the validation fails.
     */
    public void renderGenericValidationErrorMessage(MarkupOutput mar) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(ExpressionGenericTransform.class.getName(), "renderGenericValidationErrorMessage",
                    new Object[] { mar });
        }

        // No error info means no message. Otherwise the message text is chosen by whether an
        // operator node is active.
        WebBeanError errorInfo = _expressionBean.getValidationErrorInfo();
        if (errorInfo != null) {
            String errMsg;

            // if there is an active operator node, we have a generic error.
            // if the active node is -1 then it means we do not have any active operator. In this
            // case we will display the server sent message (errorInfo.getErrorMessage())
            if (_expressionBean.getActiveOperatorNodeKey() >= 0) {
                // With an active operator node (key 0 or more), a fixed descriptor message is
                // shown instead of the server's text.
                errMsg = getDescriptor(2362);
            } else {
                // The server text is HTML-encoded before it goes into the markup.
                errMsg = HTMLHelper.encode(errorInfo.getErrorMessage());
            }
            // render error message
            renderErrorMessage(mar, getDescriptor(981), errMsg);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(ExpressionGenericTransform.class.getName(), "renderGenericValidationErrorMessage");
        }
    }

    /**
     * Renders an error image with the given alternate text followed by the error message.
     *
     * @param out
     */
    protected void renderErrorMessage(MarkupOutput out, String altError, String errorMessage) {
        //Create error image
        Tag errorImgTag = getTagsFactory().newImageTag();
        // The message span is nested inside the image tag's content, so the image and the text
        // render together as one unit.
        errorImgTag.setAttribute("src", _imgBlank);
        errorImgTag.setAttribute("border", "0");
        errorImgTag.setCssClass("mstrIcon-ls mstrIconPromptError");
        errorImgTag.setAttribute("alt", altError);
        //Add some spacing between image and message
        errorImgTag.addTextChild("&nbsp;");
        //Create message SPAN class="mstrStandardHighlighted"
        Tag errorTextTag = getTagsFactory().newSpanTag();
        errorTextTag.setCssClass("mstrStandardHighlighted");
        errorTextTag.addTextChild(errorMessage);
        errorImgTag.addChild(errorTextTag);
        errorImgTag.render(out);
    }

    /**
     * Returns whether the expression is in add wizard mode.
     */
    public boolean isAddWizardRequested() {
        // Edit mode 2 is the add-wizard state, and only in that mode does renderAddWizard output
        // anything.
        return _expressionBean.getExpressionEditMode() == 2 ? true : false;
    }

    public void renderAddWizardTransition(MarkupOutput out) {
        // The transition row appears only when subexpressions already exist. The root node is then
        // cast to WebOperatorNode, so a root holding subexpressions must be an operator node.
        WebExpression we = getExpressionBean().getExpression();
        //render transition line after (if new expression is getting added to existing)
        if (we.getSubExpressionCount() > 0) {
            // show operator
            int operator = ((WebOperatorNode) we.getRootNode()).getFunction();
            int functionType = ((WebOperatorNode) we.getRootNode()).getFunctionType();
            Tag rowTag = getTagsFactory().newRowTag();
            rowTag.addChild(getTagsFactory().newCellTag());
            rowTag.addChild(getTagsFactory().newCellTag());
            Tag cellTag = getTagsFactory().newCellTag();
            rowTag.addChild(cellTag);

            cellTag.setAttribute("width", "100%");
            cellTag.setAttribute("align", "LEFT");
            cellTag.setAttribute("valign", "TOP");
            cellTag.setAttribute("nowrap", "");
            Tag spanTag = getTagsFactory().newSpanTag();
            cellTag.addChild(spanTag);
            spanTag.setCssClass(_cssText);
            spanTag.addTextChild(getSeparator());

            // The label comes from the root's function and function type, resolved with the bean
            // context's messages.
            spanTag.addTextChild(ExpressionHelper.toOperatorName(operator, functionType,
                    _expressionBean.getBeanContext().getMessages()));
            Tag brTag = getTagsFactory().newTag("BR");
            spanTag.addChild(brTag);
            rowTag.render(out);
        }
    }

    public void renderAddWizardDropdown(MarkupOutput out) {
        // The select's id and name are both argument 262144028 of the create-subexpression event.
        // Each option value is "id~displayUnitType~name"; for example id ABC, type 12 and alias
        // Region give ABC~12~Region.
        Tag spnTag = getTagsFactory().newSpanTag();
        spnTag.setId("spnObjBrowserObjects");
        Tag selectTag = getTagsFactory().newSelectTag();
        spnTag.addChild(selectTag);
        selectTag.setId(getCreateSubexpressionEvent().getArgumentName(262144028));
        selectTag.setAttribute("name",
                getCreateSubexpressionEvent().getArgumentName(262144028));
        selectTag.setAttribute("size", "1");
        // In DHTML mode, picking an option submits straight away, with both the create and the
        // cancel event ids passed to the client function.
        if (isDHTML) {
            selectTag.setAttribute("onchange", "javascript:submitAddWizardOnChange(this, '" + _formName + "', '"
                    + String.valueOf(getCreateSubexpressionEvent().getID() + "', '"
                    + String.valueOf(getCancelEvent().getID()) + "');"));
        }
        WebFolder objectsFolder = getAvailableObjectsFolder();
        // The flag starts true and is cleared by the first option that gets added, so an empty or
        // fully filtered folder leaves it true.
        isAddWizardEmpty = true;
        MarkupOutput mo = selectTag.getContent();
        // A null or empty folder skips the loop, and only the placeholder option below is written.
        if (objectsFolder != null && objectsFolder.size() != 0) {
            if (isDHTML) {
                HTMLHelper.generateOPTION(mo, 0, "", getDescriptor(2200) + ":",
                        false, "STYLE=\"font-weight: bold;color: #cc0000;\" disable=\"1\"");
            }
            for (int i = 0; i < objectsFolder.size(); i++) {
                WebObjectInfo objectInfo = objectsFolder.get(i);
                // Objects that canFilterOnUnit rejects are skipped without affecting the empty
                // flag.
                if (false == canFilterOnUnit(objectInfo))
                    continue;
                String objectName = getObjectAlias(objectInfo);
                HTMLHelper.generateOPTION(mo, 0, objectInfo.getID() + "~" + objectInfo.getDisplayUnitType() + "~"
                        + objectName, objectName, false, "");
                isAddWizardEmpty = false;
            }

            WebComponent parent = _bean.getParent();
            if (parent instanceof ThresholdEditorBean) {
                ThresholdEditorBean thBean = (ThresholdEditorBean) parent;
                // A text field container adds an option for the selected text field
                if (thBean.getContainer().getType() == 106) {
                    // For a threshold editor whose container has type 106, one extra option is
                    // added that uses -2 as its display unit type and the container's id as its
                    // id.
                    String objectName = "Selected Text Field";
                    HTMLHelper.generateOPTION(mo, 0, thBean.getContainer().getID() + "~-2~" + objectName,
                            objectName, false, "");
                }
            }
        }
        // When nothing was added, a disabled placeholder option with value -none- is written.
        if (isAddWizardEmpty == true) {
            HTMLHelper.generateOPTION(mo, 0, "-none-", getDescriptor(2023), false, "disable=\"1\"");
        }
        spnTag.render(out);
    }

    protected boolean canFilterOnUnit(WebObjectInfo objInfo) {
        // Only display unit types 12 and 4 qualify, and then only if one of these holds: access
        // bits 0x80 and 0x40 are both set, state bit 0x8000 is set, or the object is a derived
        // metric. For example, access 0xC0 passes, while 0x80 alone fails unless one of the other
        // tests holds.
        if ((objInfo.getDisplayUnitType() == 12 || objInfo
                .getDisplayUnitType() == 4)
                && (((objInfo.getAccessGranted() & 0x80) > 0 && (objInfo
                        .getAccessGranted() & 0x40) > 0)
                        || ((objInfo.getState() & 0x8000) != 0) || isDerivedMetric(objInfo))) {
            return true;
        }
        return false;
    }

    private boolean isDerivedMetric(WebObjectInfo objInfo) {
        // Only objects of type 4 are checked. With no working set, the answer is false.
        if (objInfo.getType() == 4) {
            WebWorkingSet workingSet = getWorkingSet();
            if (workingSet != null) {
                if (workingSet.isDerivedMetric((WebMetric) objInfo))
                    return true;
            }
        }
        return false;
    }

    /**
     * Renders the buttons of the add wizard.
     */
    public void renderAddWizardButtons(MarkupOutput out) {
        // The Next submit button exists only in HTML mode, where DHTML's on-change submit is not
        // available. It is disabled when the wizard has no options.
        if (!isDHTML) {
            InputTag btnTag = HTMLHelper.newInputSubmit(String.valueOf(getCreateSubexpressionEvent().getID()),
                    getDescriptor(212) + " >", newNamespaceEncoder());
            if (isAddWizardEmpty == true) {
                btnTag.setCssClass("DISABLEDBUTTON");
                btnTag.setAttribute("disabled", "1");
            } else {
                btnTag.setCssClass("mstrButton");
            }
            btnTag.render(out);
        }
        out.append("&nbsp;");

        // The cancel button's name and id are both the cancel event id.
        String btnId = String.valueOf(getCancelEvent().getID());
        InputTag btnTag = HTMLHelper.newInputSubmit(btnId, getDescriptor(2223),
                newNamespaceEncoder());
        btnTag.setAttribute("id", btnId);
        btnTag.setCssClass("mstrButton");
        btnTag.render(out);

        // Posts the default attribute qualification mode as argument 262144027 of the
        // create-subexpression event, so the new condition starts in that mode.
        Tag inputTag = HTMLHelper.newInputHidden(getCreateSubexpressionEvent().getArgumentName(
                262144027), _defaultAttrQualModeParam.getValue().toString(),
                newNamespaceEncoder());
        inputTag.render(out);
    }
	
	public void renderAddWizard(MarkupOutput mo) {
        // Renders only in add-wizard mode. Layout: the optional transition row, then a row with
        // two spacer cells and a content cell holding the separator, a label in HTML mode, the
        // dropdown and the buttons.
        if (isAddWizardRequested()) {
            Tag tTable = getTagsFactory().newTableTag();
            tTable.setAttribute("border", "0");
            tTable.setAttribute("width", "100%");

            //transition
            renderAddWizardTransition(tTable.getContent());

            Tag tRow = getTagsFactory().newRowTag();
            tTable.addChild(tRow);
            Tag tCell = getTagsFactory().newCellTag();
            tRow.addChild(tCell);
            tCell.setAttribute("align", "CENTER");
            tCell.setAttribute("valign", "MIDDLE");
            tRow.addChild(getTagsFactory().newCellTag());
            Tag tContentTd = getTagsFactory().newCellTag();
            tRow.addChild(tContentTd);
            tContentTd.setAttribute("width", "100%");
            tContentTd.setAttribute("align", "LEFT");
            tContentTd.setAttribute("valign", "TOP");
            tContentTd.setAttribute("nowrap", ""); //prevent wrapping
            tContentTd.addTextChild(getSeparator());
            if (!isDHTML) {
                Tag tFont = getTagsFactory().newTag("FONT");
                tFont.setAttribute("COLOR", "#cc0000");
                tContentTd.addChild(tFont);

                Tag tSpan = getTagsFactory().newSpanTag();
                tFont.addChild(tSpan);
                tSpan.setCssClass("mstrHighlighted");
                tSpan.addTextChild(getDescriptor(2200));
                tSpan.addTextChild("&nbsp;");
            }
            // The dropdown must come before the buttons, because it sets isAddWizardEmpty, which
            // the buttons read.
            renderAddWizardDropdown(tContentTd.getContent());
            renderAddWizardButtons(tContentTd.getContent());

            tTable.render(mo);
        }
    }

    public void renderSeparator(MarkupOutput mo) {
        String separator = getSeparator();
        mo.append(separator);
    }

    protected void renderSubExpressionEditMode(MarkupOutput mo, WebNode node, int level) {
        // Posts the current edit mode under the oldEditMode name, the same string as
        // PARAM_NAME_OLD_EDIT_MODE.
        Tag tHiddenInput = HTMLHelper.newInputHidden("oldEditMode", 
        		String.valueOf(_expressionBean.getExpressionEditMode()), newNamespaceEncoder());
        tHiddenInput.render(mo);
        
        // A 15-pixel spacer cell keeps the edit row aligned with the delete-button column used in
        // view mode.
        Tag tCell = getTagsFactory().newCellTag();
        ImageTag img = getTagsFactory().newImageTag();
        tCell.addChild(img);
        tCell.setAttribute("width", "15");

        img.setSrc(_imgBlank);
        img.setWidth("15");
        img.setHeight("1");
        tCell.render(mo);

        tCell = getTagsFactory().newCellTag();

        StringBuffer buffer = new StringBuffer();
        // Indentation is level minus one separators. For example, level 1 adds none and level 3
        // adds two.
        for (int i = 1; i < level; i++) {
            buffer.append(getSeparator());
        }

        tCell.addTextChild(buffer.toString());

        Tag tTable = getTagsFactory().newTableTag();
        tCell.addChild(tTable);
        tTable.setAttribute("width", "100%");
        tTable.setAttribute("border", "0");
        tTable.setAttribute("cellpadding", "0");
        tTable.setAttribute("cellspacing", "0");
        tTable.setCssClass(_cssEditableSubexpTable);
        // The id is a fixed string, not derived from the bean name.
        tTable.setAttribute("id", "editable-subexp-table");

        if (_showDottedLineParam.getValue() == Boolean.TRUE) {
            tTable.setStyle("border-top:1px dotted #999; border-bottom: 1px dotted #999");
        }
        // The specific validation error row is written first inside the edit table, above the
        // editor row.
        renderSpecificValidationErrorMessage(tTable.getContent());
        
        // Expression types 1, 7, 10, 12 and 15 get the metric-style editors, and types 2, 5, 6 and
        // 9 get the attribute editor. Any other type leaves the edit table empty.
        switch (node.getExpressionType()) {
            case 1 :
            case 7 :
            case 10 :
            case 12 :
            case 15 :
                // A node whose first child has node type 9 gets the current-user editor; other
                // metric-style nodes get renderMQEditMode.
                if (isMeNodeExpression(node)) {
                    renderMeNodeEditMode(tTable.getContent(), node, level);
                } else {
                    renderMQEditMode(tTable.getContent(), node, level);
                }
                break;
            case 2 :
            case 5 :
            case 6 :
            case 9 :
                renderAQEditMode(tTable.getContent(), node, level);
                break;
            default :
                break;
        }
        tCell.render(mo);
    }

    protected void renderMeNodeEditMode(MarkupOutput mo, WebNode node, int level) {
        boolean isSingleQualification = _expressionBean.getExpressionEditMode() == 7;
        // The current-user editor always submits event 262144050, whatever the edit mode.
        WebEvent feEvent = getEventTargetExpressionBean().getWebEvent(262144050);
        int functionType = ((WebOperatorNode) node).getFunctionType();
        String sMetricLabel = "Selected Text Field";

        AppContext appContext = getAppContext();
        String constantText = "";
        boolean hasConstantPrompt;
        // The first non-dormant prompt among the children (index 0) replaces the constant. When a
        // prompt is present, no constant text is built.
        WebPrompt constPrompt = getConstantPrompt(node, 0);
        hasConstantPrompt = (constPrompt != null);
        if (!hasConstantPrompt) {
            constantText = ExpressionHelper.getConstantText(node, (appContext != null ? appContext.getMessages() : null), getNumberLocale());
            // When a child after the first is a big-decimal node, the text is wrapped in hashes.
            // For example, 12.5 becomes #12.5#.
            if (isBigDecimal(node)) {
                constantText = "#" + constantText + "#";
            }
        }

        int function = ((WebOperatorNode) node).getFunction();

        Tag tRow = getTagsFactory().newRowTag();
        Tag tCell = getTagsFactory().newCellTag();
        tRow.addChild(tCell);
        tCell.setAttribute("width", "1%");
        tCell.setAttribute("nowrap", "");
        Tag tSpan = getTagsFactory().newSpanTag();
        tCell.addChild(tSpan);
        tSpan.setCssClass(_cssObjectName);
        tSpan.addTextChild(sMetricLabel);
        tCell.addTextChild("&nbsp;");

        // The DATATYPE attribute of the hidden elementDesc input is 3, or 8 when the metric
        // validation level is 2. The operator-list script receives this input's id, elementDesc_
        // followed by the bean name.
        int dataType = 3;

        if (getMetricValidationLevelFromProperties() == 2) {
            dataType = 8;
        }

        InputTag tHiddenNode = HTMLHelper.newInputHidden("elementDesc", sMetricLabel, newNamespaceEncoder());
        tHiddenNode.setAttribute("id", "elementDesc" + "_" + getExpressionBean().getName());
        tRow.addChild(tHiddenNode);
        tHiddenNode.setAttribute("DATATYPE", String.valueOf(dataType));

        // render qualification functions
        renderMeNodeQualFunctions(tRow.getContent(), feEvent, function, functionType);

        tCell = getTagsFactory().newCellTag();
        tRow.addChild(tCell);
        tCell.addTextChild("&nbsp;");
        tCell.setAttribute("nowrap", "nowrap");

        // Only the constant textbox is offered here; there is no prompt area and no unit
        // comparison select.
        renderMQConstantTextbox(tCell.getContent(), feEvent, constantText, function);

        // Accept and cancel follow the value in the same cell. renderAcceptButton and
        // renderCancelButton still check the inline-buttons parameter themselves.
        if (shallRenderAcceptCancell()) {
            tCell.addTextChild("&nbsp;&nbsp;");
            renderAcceptButton(tCell.getContent(), feEvent, null, true);
            tCell.addTextChild("&nbsp;");
            renderCancelButton(tCell.getContent());
        }
        tRow.render(mo);
    }

    protected WebShortcutNode getMetricShortuctNode(WebNode node) {
        WebNode targetNode = null;
        int functionType = ((WebOperatorNode) node).getFunctionType();
        // With function type 1 the metric shortcut is the first child. Otherwise it is the first
        // child's first child. Either node is cast to WebShortcutNode.
        if (functionType == 1) {
            targetNode = node.getFirstChild();
        } else {
            targetNode = (node.getFirstChild().getFirstChild());
        }
        return (WebShortcutNode) targetNode;
    }

    protected void renderMQEditMode(MarkupOutput mo, WebNode node, int level) {
        boolean isSingleQualification = _expressionBean.getExpressionEditMode() == 7;

        // Single qualification (edit mode 7) submits event 262144020; any other mode submits
        // 262144019.
        WebEvent feEvent = getMQAcceptEvent(isSingleQualification);

        int functionType = ((WebOperatorNode) node).getFunctionType();
        // The label shows the metric's alias from the working set, or its display name when there
        // is no alias.
        String metricAlias = getMetricName(getMetricShortuctNode(node));

        AppContext appContext = getAppContext();
        // check if our inner node is a constant (or an expression of constants)
        String constantText = "";
        // A non-dormant prompt in the children replaces the constant. Only without one is the
        // constant text built and possibly wrapped in hashes.
        WebPrompt constPrompt = getConstantPrompt(node, 0);
        boolean hasConstantPrompt = (constPrompt != null);
        if (!hasConstantPrompt) {
            constantText = ExpressionHelper.getConstantText(node, (appContext != null ? appContext.getMessages() : null), getNumberLocale());
            if (isBigDecimal(node)) {
                constantText = "#" + constantText + "#";
            }
        }

        int function = ((WebOperatorNode) node).getFunction();

        Tag tRow = getTagsFactory().newRowTag();

        Tag tCell = getTagsFactory().newCellTag();
        tRow.addChild(tCell);
        tCell.setAttribute("width", "1%");
        tCell.setAttribute("nowrap", "");

        Tag tSpan = getTagsFactory().newSpanTag();
        tCell.addChild(tSpan);
        tSpan.setCssClass(_cssObjectName);
        tSpan.addTextChild(metricAlias, true);
        tCell.addTextChild("&nbsp;");

        int dataType = 3;

        if (getMetricValidationLevelFromProperties() == 2) {
            dataType = 8;
        }

        // supportsPromptEditor returns false in this class, so the prompt cell appears only in
        // subclasses that enable it.
        if (supportsPromptEditor()) {
            Tag promptCell = getTagsFactory().newCellTag();
            tRow.addChild(promptCell);
            promptCell.setAttribute("align", "Right");
            promptCell.setStyle("width: auto;");
            promptCell.setAttribute("valign", "TOP");
            promptCell.setAttribute("nowrap", "nowrap");
            promptCell.addTextChild("&nbsp;&nbsp;");

            renderPromptButton(promptCell.getContent(), 3, "promptButton", false);
            promptCell.addTextChild("&nbsp;");
        }

        // The hidden input carries the metric alias under the elementDesc name, with an id the
        // operator-list script reads.
        InputTag tHiddenNode = HTMLHelper.newInputHidden("elementDesc", metricAlias, newNamespaceEncoder());
        tHiddenNode.setAttribute("id", "elementDesc" + "_" + getExpressionBean().getName());
        tRow.addChild(tHiddenNode);
        tHiddenNode.setAttribute("DATATYPE", String.valueOf(dataType));

        // render qualification functions
        renderMQFunctions(tRow.getContent(), feEvent, function, functionType, isSingleQualification, hasConstantPrompt);

        tCell = getTagsFactory().newCellTag();
        tRow.addChild(tCell);
        tCell.addTextChild("&nbsp;");
        tCell.setAttribute("nowrap", "nowrap");

        // The value cell takes one of three forms: the prompt area when a constant prompt exists,
        // a metric comparison select in single-qualification mode, or the constant textbox
        // otherwise.
        if (hasConstantPrompt) {
            renderConstantPromptArea(tCell.getContent(), constPrompt, node.getKey());
        } else if (isSingleQualification) {
            String elementId = "";
            // The preselected metric id is taken from the last child only when that child is a
            // shortcut node (type 5); otherwise nothing is preselected.
            WebNode elementNode = node.getLastChild();
            if (elementNode != null && elementNode.getNodeType() == 5) {
                elementId =((WebShortcutNode) elementNode).getTarget().getID();
            }
            renderMQUnitComparison(tCell.getContent(), elementId, feEvent);
        } else {
            renderMQConstantTextbox(tCell.getContent(), feEvent, constantText, function);
        }

        if (shallRenderAcceptCancell()) {
            tCell.addTextChild("&nbsp;&nbsp;");
            renderAcceptButton(tCell.getContent(), feEvent, null, true);
            tCell.addTextChild("&nbsp;");
            renderCancelButton(tCell.getContent());
        }
        tRow.render(mo);

        // single/multiple qualification toggle row
        if (_allowMQSingleMultiQualToggleParam.getValue() == Boolean.TRUE) {
            // The toggle row is built only when the single/multiple metric toggle parameter holds
            // Boolean.TRUE.
            tRow = getTagsFactory().newRowTag();
            tCell = getTagsFactory().newCellTag();
            tRow.addChild(tCell);
            tCell.setAttribute("colspan", "2");

            // With the prompt column present, an extra cell keeps the columns aligned, and the
            // spacer image goes into that last-created cell.
            if (supportsPromptEditor()) {
                tCell = getTagsFactory().newCellTag();
                tRow.addChild(tCell);
            }

            ImageTag img = getTagsFactory().newImageTag();
            img.setSrc(_imgBlank);
            img.setWidth("1");
            img.setHeight("1");
            tCell.addChild(img);

            tCell = getTagsFactory().newCellTag();
            tRow.addChild(tCell);
            tCell.setAttribute("valign", "TOP");
            tCell.setAttribute("nowrap", "");

            tCell.addTextChild("&nbsp;");

            // The toggle button is wired through addClickOnMetricSelectorButton with the
            // toggle-qualification event.
            WebEvent toggleEvent = getToggleQualExprEvent();
            InputTag button = HTMLHelper.newInputImage("toggleButton", _imgBlank, "1", "1", "", newNamespaceEncoder());
            addClickOnMetricSelectorButton(button, toggleEvent, isSingleQualification);
            button.setAttribute("align", "absmiddle");
            button.setCssClass("mstrIcon-ls mstrIconToggleSingleMultiModeButton");
            tCell.addChild(button);

            tCell.addTextChild("&nbsp;");
            tSpan = getTagsFactory().newSpanTag();
            tSpan.setCssClass(_cssText);

            // The label is descriptor 2457 in multiple mode and 2198 in single mode.
            if (!isSingleQualification) {
                tSpan.addTextChild(getDescriptor(2457), true);
            } else {
                tSpan.addTextChild(getDescriptor(2198), true);
            }

            tCell.addChild(tSpan);

            tCell.addChild(getTagsFactory().newTag("NOBR"));
            tCell.addChild(getTagsFactory().newTag("BR"));

            tRow.render(mo);

            // The metric-selector hook runs only for DHTML with the update manager in multiple
            // mode, and it writes nothing in this class.
            if (isDHTML && isUpdateManagerEnabled() && !isSingleQualification) {
                renderXDAMetricSelectorButton(mo);
            }
        }
    }

    /**
     * Empty hook; subclasses may add a metric selector after the toggle row.
     */
    protected void renderXDAMetricSelectorButton(MarkupOutput mo) {
    }

    protected void addClickOnMetricSelectorButton(InputTag button, WebEvent feEvent, boolean isSingleQualification) {
        // With the update manager, the onclick script submits the event after a restore-state
        // call. Without it, the button posts the serialized event, also preceded by restore state,
        // under the multi-event name.
        if (isDHTML && isUpdateManagerEnabled()) {
            StringBuffer sb = new StringBuffer();
            sb.append(getBeginJavaScriptCall());
            generateUpdateManagerEventJSString(sb, getEventTargetExpressionBean().getPath(), feEvent, null, true);
            button.setAttribute("onclick", sb.toString());
        } else {
            button.setAttribute("name", _multiEvent.getArgumentName(1024001));
            button.setValue(generateMultiEventArgumentString(feEvent, null, true));
        }
    }

    protected boolean isObjectInTemplate(WebShortcutNode sNode) {
        boolean bObjectInTemplate = false;
        // The template check applies only when the parent is a FilterElementBean whose view bean
        // has a view instance. Lookup errors are logged at WARNING and the answer stays false.
        if (_expressionBean != null && _expressionBean.getParent() instanceof FilterElementBean) {
            FilterElementBean fBean = (FilterElementBean) _expressionBean.getParent();
            try {
                if (fBean.getViewBean() != null && fBean.getViewBean().getViewInstance() != null) {
                    WebTemplate template = fBean.getViewBean().getViewInstance().getTemplate();
                    if (template != null) {
                        bObjectInTemplate = template.contains(sNode.getTarget());
                    }
                }
            } catch (WebObjectsException wOE) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ExpressionGenericTransform", "isObjectInTemplate", wOE.getMessage());
            } catch (WebBeanException wBE) {
                Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ExpressionGenericTransform", "isObjectInTemplate", wBE.getMessage());
            }
        }
        return bObjectInTemplate;
    }

    protected String getMetricName(WebShortcutNode sNode) {
        // The metric name is the alias of the shortcut's target, falling back to its display name.
        return getObjectAlias(sNode.getTarget());
    }

    protected WebEvent getMQAcceptEvent(boolean isSingleQualification) {
        WebEvent feEvent = null;

        if (isSingleQualification) {
            // Single qualification submits event 262144020 and multiple submits 262144019. The
            // same ids serve as restore-state events for edit modes 7 and 6 in
            // getRestoreStateEvent.
            feEvent = getEventTargetExpressionBean().getWebEvent(262144020);
        } else {
            feEvent = getEventTargetExpressionBean().getWebEvent(262144019);
        }
        return feEvent;
    }

    protected void renderConstantPromptArea(MarkupOutput mo, WebPrompt prompt, int index) {

        if (prompt != null) {
            Tag span = getTagsFactory().newSpanTag();
            span.setId("constantPromptContainer");
            MarkupOutput mout = span.getContent();
            mout.append("&nbsp;");
            Tag promptSpan = getTagsFactory().newSpanTag();
            // The prompt name is plain, with the object-name style, unless the prompt is embedded
            // or new and the prompt editor is available in DHTML mode. Only then is it clickable,
            // submitting the edit-embedded-prompt event with "argName~index".
            if (!prompt.isEmbedded() && !prompt.isNew() || !supportsPromptEditor() || !isDHTML) {
                promptSpan.setCssClass(_cssObjectName);
            } else {
                promptSpan.setCssClass(_cssTextEditable);
                WebEvent promptEvent = getEditEmbeddedPromptEvent();
                // The argument pairs the edit event's argument 262144001 with the node key passed
                // in as index. For example, key 5 gives that argument's name followed by ~5.
                String selectedEmbeddedPrompt = promptEvent.getArgumentName(262144001) + "~" + index;
                promptSpan.setAttribute("onclick", getOnClickJavaScript() + getSubmitFeArgsJS(_formName, promptEvent.getID(), selectedEmbeddedPrompt));
            }
            promptSpan.addTextChild(prompt.getName(), true);
            promptSpan.render(mout);
            mout.append("&nbsp;");
            // The remove link appears only with the prompt editor in DHTML mode, and it submits
            // the remove-prompt event through submitFE.
            if (supportsPromptEditor() && isDHTML) {
                Tag removeSpan = getTagsFactory().newSpanTag();
                removeSpan.setCssClass(_cssTextEditable);
                removeSpan.addTextChild(getDescriptor(2827)); //remove
                WebEvent removeEvent = getRemovePromptEvent();
                removeSpan.setAttribute("onclick",
                        "submitFE('" + _formName + "', '" + removeEvent.getID() + "')");
                removeSpan.render(mout);
                mout.append("&nbsp;");
            }
            span.render(mo);
        }
    }

    private WebPrompt getConstantPrompt(WebNode node, int promptType) {
        // Walks the direct children and, within each promptable child, its prompt instances,
        // skipping dormant ones. It returns the promptType-th non-dormant definition, counting
        // from 0. For example, with children A [dormant, P1] and B [P2], index 0 gives P1, index 1
        // gives P2 and index 2 gives null.
        int promptIndex = 0;

        for (int i = 0; i < node.getChildCount(); i++) {
            WebNode childNode = node.getChild(i);
            if (childNode instanceof WebPromptableNode) {
                WebPromptableNode promptableNode = (WebPromptableNode) childNode;
                WebPromptInstances promptInstances = promptableNode.getPromptInstances();
                if (promptInstances != null) {
                    for (int j = 0; j < promptInstances.size(); j++) {
                        WebPromptInstance promptInstance = promptInstances.get(j);
                        // Dormant instances are neither returned nor counted, so the index counts
                        // only active prompts.
                        if (!promptInstance.isDormant()) {
                            if (promptIndex == promptType) {
                                return promptInstance.getPromptDef();
                            } else {
                                promptIndex++;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    protected void renderMQFunctions(MarkupOutput mo, WebEvent feEvent, int function, int functionType, boolean isSingleQualification, boolean hasConstantPrompt) {
        // The select's name is argument 262144030 of the accept event. Its id adds the bean name
        // so that several editors on one page do not collide.
        String qualFunctId = feEvent.getArgumentName(262144030);

        Tag tCell = getTagsFactory().newCellTag();
        tCell.setAttribute("width", "1%");

        Tag tSelect = getTagsFactory().newSelectTag();
        String elementDescId = "";
        String operatorsListId = qualFunctId + "_" + getExpressionBean().getName();

        tCell.addChild(tSelect);
        tSelect.setId(operatorsListId);
        tSelect.setAttribute("name", qualFunctId);

        String onchange = null;
        if (isDhtml()) {
            elementDescId = "elementDesc" + "_" + getExpressionBean().getName();

            /*Setting operators list options selecting from Datatype of elementDesc list of the unit Object
             * selected for MQ it will be selected as default*/
            String initFuncName = "updateOperatorsListBasedOnUnitDatatypeAndPrompts";
            // The queued statement asks the client to filter the operator list by the elementDesc
            // data type. It passes 2 for single and 1 for multiple qualification, followed by the
            // prompt flag and any extra options.
            String stmt = "filterEditorBoneId='+" + getBoneId() + "';" + initFuncName + "('" + elementDescId + "', '" + operatorsListId + "', " + (isSingleQualification ? 2 : 1) + ", " + (hasConstantPrompt ? "true" : "false") + getMQExtraOptions() + ");";

            // The statement is queued rather than written inline; setBoneProperties publishes it
            // after rendering.
            this.initScripts.append(stmt);

            // Every change re-checks disabled operators and the constant prompt. In multiple mode
            // the value textbox is also shown or hidden to match the chosen operator.
            onchange = "javascript:onChangeCheckForDisabledOps(this);onChangeDisableConstPrompt(this);";
            if (!isSingleQualification) {
                onchange += "hideValueTextbox('" + operatorsListId + "', '" + feEvent.getArgumentName(262144014) + "');";
            }
            tSelect.setAttribute("onchange", onchange);
        }
        renderMQOperatorOptions(tSelect.getContent(), function, functionType, isSingleQualification);
        tCell.render(mo);
    }

    protected void renderMeNodeQualFunctions(MarkupOutput mo, WebEvent feEvent, int function, int functionType) {
        String qualFunctId = feEvent.getArgumentName(262144030);
        String elementDescId = "";
        String operatorsListId = qualFunctId + "_" + getExpressionBean().getName();

        Tag tCell = getTagsFactory().newCellTag();
        tCell.setAttribute("width", "1%");

        Tag tSelect = getTagsFactory().newSelectTag();
        tCell.addChild(tSelect);

        tSelect.setId(operatorsListId);
        tSelect.setAttribute("name", qualFunctId);

        if (isDhtml()) {
            elementDescId = "elementDesc" + "_" + getExpressionBean().getName();
            /*Setting operators list options selecting from Datatype of elementDesc list of the unit Object
             * selected for MQ it will be selected as default*/
            String initFuncName = "updateOperatorsListBasedOnUnitDatatypeAndPrompts";

            // This variant always passes 1 and false, so the client always treats it as a multiple
            // qualification without a constant prompt.
            String stmt = "filterEditorBoneId='+" + getBoneId() + "';" + initFuncName + "('" + elementDescId + "', '" + operatorsListId + "', " + 1 + ", " + false + ");";

            this.initScripts.append(stmt);

            tSelect.setAttribute("onchange",
                    "javascript:onChangeCheckForDisabledOps(this);onChangeDisableConstPrompt(this);"
                    + "hideValueTextbox('" + operatorsListId + "', '" + feEvent.getArgumentName(262144014) + "');");
        }

        renderMeNodeQualOperatorOptions(tSelect.getContent(), function, functionType);

        tCell.render(mo);
    }

  protected void renderMQConstantTextbox(MarkupOutput output, WebEvent event, String constantValue, int function)
  {
    // The constant is appended to a fresh MarkupOutput with appendHtml, and the input's value is
    // copied back out of it.
    MarkupOutput valueOutput = WebBeanFactory.getInstance().newMarkupOutput();
    valueOutput.appendHtml(constantValue);
    Tag inputTag = HTMLHelper.newInputText(
      event.getArgumentName(262144014), valueOutput.getCopyAsString(),
      "15", "", newNamespaceEncoder());

    // In DHTML mode, functions 54 and 55 render the textbox hidden. The same two codes hide it in
    // renderAQQualifyConstantTextbox and are among those for which shallHideConstantPrompt is
    // true.
    if (isDHTML && (function == 55 || function == 54)) {
      inputTag.setStyle("visibility: hidden;");
    }
    // The keydown handler receives the submit button name from the parameter.
    if (isDHTML) {
      inputTag.setAttribute("onkeydown",
        "javascript:checkFormSubmission(event, this, '" +
        getStringValue(this._submitButtonNameParam) + "');");
    }
    inputTag.render(output);
    // Between-type functions (17 and 44) get the prompt button styled disabled, and the functions
    // listed in shallHideConstantPrompt get it disabled outright.
    if (supportsPromptEditor()) {
      renderPromptButton(output, 1, "constantPromptButton", isBetween(function), shallHideConstantPrompt(function));
    }
  }

  protected void renderAQEditMode(MarkupOutput output, WebNode node, int index)
  {
    // Type 5 selects list mode (0), which leads to renderAQListEditMode. Every other type selects
    // qualify mode (1). Type 9 also sets multiForm, and unknown types log a WARNING and use
    // qualify mode.
    int qualifyMode = 1;
    boolean multiForm = false;
    int expressionType = node.getExpressionType();
    switch (expressionType) {
    case 2:
    case 6:
      qualifyMode = 1;
      break;
    case 5:
      qualifyMode = 0;
      break;
    case 9:
      qualifyMode = 1;
      multiForm = true;
      break;
    default:
      qualifyMode = 1;
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ExpressionGenericTransform", "renderAQEditMode", "the XMLExpressionType is not valid so we use the default value");
    }
    WebAttribute attribute;
    // When the first child is a form shortcut (node type 1), the attribute comes from its
    // attribute info. Otherwise the first child is cast to WebShortcutNode and its target to
    // WebAttribute.
    if (node.getFirstChild().getNodeType() == 1)
    {
      attribute = ((WebFormShortcutNode)node
        .getFirstChild()).getAttributeInfo();
    }
    else
    {
      attribute = (WebAttribute)((WebShortcutNode)node
        .getFirstChild()).getTarget();
    }
    // The full alias goes into the hidden elementDesc input before the displayed name is shortened
    // below.
    String objectAlias = getObjectAlias(attribute);
    Tag firstRow = getTagsFactory().newRowTag();

    InputTag elementDescInput = HTMLHelper.newInputHidden(
      "elementDesc", 
      objectAlias, 
      newNamespaceEncoder());

    elementDescInput.setAttribute("id", 
      "elementDesc_" + 
      getExpressionBean().getName());

    firstRow.addChild(elementDescInput);

    // Only the text before the first backslash is shown. For example, Year\Calendar displays as
    // Year, while the hidden input keeps the whole alias.
    if (objectAlias.indexOf("\\") > -1)
    {
      objectAlias = objectAlias
        .substring(0, objectAlias.indexOf("\\"));
    }
    Tag cell = getTagsFactory().newCellTag();
    cell.setAttribute("nowrap", "1");

    cell.setAttribute("WIDTH", "1%");
    firstRow.addChild(cell);

    Tag span = getTagsFactory().newSpanTag();
    span.setCssClass(this._cssObjectName);
    span.addTextChild(objectAlias, true);
    cell.addChild(span);
    cell.addTextChild("&nbsp;");

    cell = getTagsFactory().newCellTag();

    cell.setAttribute("nowrap", "1");

    cell.setAttribute("WIDTH", "8%");

    firstRow.addChild(cell);

    span = getTagsFactory().newSpanTag();

    span.setCssClass(this._cssFilterActionType);

    cell.addChild(span);

    // The first row holds the form option and the second row holds the elements option. The active
    // mode shows a static selected button, and the other is a submit button named by the toggle
    // event id that switches modes.
    WebEvent toggleAQFormElemsEvent = getToggleAQFormElemsEvent();
    if (canToggleAQFormElements(attribute)) {
      // In qualify mode the form option is shown as already selected, so it needs no submit.
      if (qualifyMode != 0)
      {
        InputTag radioButton = getTagsFactory().newInputButtonTag();
        radioButton.setCssClass("mstrIcon-btn mstrIcon-btnRadioSelected");

        span.addChild(radioButton);
      }
      else
      {
        Tag radioButton = 
          HTMLHelper.newInputSubmit(
          String.valueOf(toggleAQFormElemsEvent.getID()), 
          " ", 
          newNamespaceEncoder());

        radioButton.setCssClass("mstrIcon-btn mstrIcon-btnRadio");
        span.addChild(radioButton);
      }
      span.addTextChild(
        getDescriptor(546));
    }
    // The form select, the functions and the value are added to the first row only in qualify
    // mode.
    if (qualifyMode != 0) {
      renderAQQualifyEditMode(firstRow.getContent(), node, index, multiForm);
    }

    firstRow.render(output);

    Tag secondRow = getTagsFactory().newRowTag();

    Tag secondCell = getTagsFactory().newCellTag();
    secondRow.addChild(secondCell);

    secondCell = getTagsFactory().newCellTag();
    secondRow.addChild(secondCell);

    secondCell.setAttribute("valign", "TOP");

    Tag actionSpan = getTagsFactory().newSpanTag();
    actionSpan.setCssClass(this._cssFilterActionType);
    secondCell.addChild(actionSpan);

    // In qualify mode the elements option becomes a lock for locked attributes, a disabled button
    // when elements cannot be selected, or else a submit that switches modes. In list mode it is
    // disabled or shown selected.
    if (canToggleAQFormElements(attribute)) {
      if (qualifyMode != 0)
      {
        if (isAttributeLocked(attribute)) {
          InputTag lockButton = getTagsFactory().newInputButtonTag();
          lockButton.setCssClass("mstrIcon-btn mstrIcon-btnLock");
          actionSpan.addChild(lockButton);
        } else if (!canSelectElements(attribute)) {
          InputTag radioButton = getTagsFactory().newInputButtonTag();
          radioButton.setCssClass("mstrIcon-btn mstrIcon-btnRadioDisabled");
          radioButton.setAttribute("disabled", "true");
          actionSpan.addChild(radioButton);
        } else {
          Tag radioButton = HTMLHelper.newInputSubmit(String.valueOf(
            toggleAQFormElemsEvent.getID()), " ", 
            newNamespaceEncoder());

          radioButton.setCssClass("mstrIcon-btn mstrIcon-btnRadio");
          actionSpan.addChild(radioButton);
        }
      }
      else if (!canSelectElements(attribute))
      {
        InputTag radioButton = getTagsFactory().newInputButtonTag();
        radioButton.setCssClass("mstrIcon-btn mstrIcon-btnRadioDisabled");
        radioButton.setAttribute("disabled", "true");
        actionSpan.addChild(radioButton);
      } else {
        InputTag radioButton = getTagsFactory().newInputButtonTag();
        radioButton.setCssClass("mstrIcon-btn mstrIcon-btnRadioSelected");

        actionSpan.addChild(radioButton);
      }
      actionSpan.addTextChild(
        getDescriptor(547));
    }

    secondCell.addTextChild("&nbsp;&nbsp;&nbsp;");

    // The single/multiple form toggle is offered only in qualify mode when its parameter holds
    // Boolean.TRUE.
    if ((qualifyMode != 0) && 
      (this._allowAQSingleMultiFormToggleParam.getValue() == Boolean.TRUE)) {
      WebEvent toggleQualExprEvent = getToggleQualExprEvent();

      Tag spacerCell = getTagsFactory().newCellTag();

      spacerCell.addTextChild("&nbsp;");
      secondRow.addChild(spacerCell);

      if (supportsPromptEditor())
      {
        secondRow.addChild(spacerCell);
      }

      Tag toggleCell = getTagsFactory().newCellTag();
      toggleCell.setAttribute("nowrap", "");
      toggleCell.addTextChild("&nbsp;");
      secondRow.addChild(toggleCell);

      InputTag toggleButton = HTMLHelper.newInputImage(
        "toggleButton", this._imgBlank, "1", "1", "", newNamespaceEncoder());

      toggleButton.setAttribute("align", "absmiddle");
      toggleButton.setCssClass("mstrIcon-ls mstrIconToggleSingleMultiMode");

      addClickOnAttrSelectorButton(toggleButton, toggleQualExprEvent, multiForm);

      toggleCell.addChild(toggleButton);

      toggleCell.addTextChild("&nbsp;");
      Tag textSpan = getTagsFactory().newSpanTag();
      textSpan.setCssClass(this._cssText);
      // The label is descriptor 5287 for single form and 2198 for multiple forms.
      if (!multiForm) {
        textSpan.addTextChild(
          getDescriptor(5287), true);
      }
      else {
        textSpan.addTextChild(
          getDescriptor(2198), true);
      }
      toggleCell.addChild(textSpan);

      toggleCell.addChild(getTagsFactory().newTag("NOBR"));
    }

    // The element cart renders only in list mode when canSelectElements allows it, which is always
    // in this class.
    if ((qualifyMode == 0) && 
      (canSelectElements(attribute))) {
      renderAQListEditMode(secondRow.getContent(), node, index);
    }

    secondRow.render(output);
  }

  protected void addClickOnAttrSelectorButton(InputTag inputTag, WebEvent event, boolean multiForm)
  {
    // Same two wiring paths as addClickOnMetricSelectorButton: an update-manager onclick script,
    // or the serialized event with restore state as the input's value under the multi-event name.
    if (isDHTML && isUpdateManagerEnabled()) {
      StringBuffer buffer = new StringBuffer();
      buffer.append(getBeginJavaScriptCall());
      generateUpdateManagerEventJSString(buffer, getEventTargetExpressionBean().getPath(), event, null, true);
      inputTag.setAttribute("onclick", buffer.toString());
    }
    else
    {
      inputTag.setAttribute("name", this._multiEvent
        .getArgumentName(1024001));
      String eventArgument = generateMultiEventArgumentString(event, null, 
        true);
      inputTag.setValue(eventArgument);
    }
  }

  protected void renderAQListEditMode(MarkupOutput output, WebNode node, int index)
  {
    // List editing submits event 262144017, the same id getRestoreStateEvent uses for edit mode 4.
    WebEvent webEvent = getEventTargetExpressionBean().getWebEvent(
      262144017);

    Tag cell = getTagsFactory().newCellTag();
    cell.setStyle("width: auto;");

    Tag table = getTagsFactory().newTableTag();

    table.setAttribute("border", "0");
    table.setAttribute("width", "100%");
    table.setAttribute("cellspacing", "3");

    cell.addChild(table);
    // Order: the operator row, then the cart, then the descendant options for nodes that isRA
    // accepts.
    renderAQListFirstRow((WebOperatorNode)node, table, webEvent);

    renderAQListCart(node, table, webEvent);
    if (isRA(node)) {
      renderDescendantOptions(
        (WebOperatorNode)node, table, webEvent);
    }

    cell.render(output);
  }

  protected void renderDescendantOptions(WebOperatorNode operatorNode, Tag parentTag, WebEvent event)
  {
    Tag row = getTagsFactory().newRowTag();
    row.setId("descendantsOptions");
    parentTag.addChild(row);

    row.setAttribute("valign", 
      "absmiddle");
    // The row is hidden unless the function is 187. The operator select's onchange in
    // renderAQListFirstRow toggles its visibility when the value 187~1 is chosen.
    if (operatorNode.getFunction() != 187) {
      row.setStyle(
        "visibility:hidden");
    }

    Tag cell = row.addChild("TD");
    cell.setAttribute("colspan", "5");

    // The level count comes from the third child's constant and defaults to "1". The flags come
    // from the fourth child and default to 18. Integer.parseInt throws NumberFormatException on a
    // non-numeric constant.
    String levelCount = getConstantValue(operatorNode, 2, "1");
    int levelFlags = Integer.parseInt(getConstantValue(operatorNode, 3, 
      String.valueOf(18)));

    // bit 0x10 selects the direction option, the remaining bits the level mode
    int directionFlag = levelFlags & 0x10;
    // With the default 18 (0x12), directionFlag is 16 and levelMode is 2, so the option with value
    // 16 and level option 2 start selected.
    int levelMode = levelFlags & ~0x10;

    String directionArgument = event.getArgumentName(262144045);
    Tag label = getTagsFactory().newTag("label");
    cell.addChild(label);
    label.setAttribute("for", directionArgument);
    label.addTextChild("at: ");
    SelectTag selectTag = getTagsFactory().newSelectTag();
    cell.addChild(selectTag);
    selectTag.setId(directionArgument);
    selectTag.setAttribute("name", directionArgument);
    // Options 16 and 0 are compared with directionFlag, so exactly one of them is marked selected.
    addOption(selectTag, 16, getDescriptor(13326), directionFlag);

    addOption(selectTag, 0, getDescriptor(13325), directionFlag);

    // A five-character text input posts the level count under argument 262144046.
    Tag inputTag = HTMLHelper.newInputText(
      event.getArgumentName(262144046), levelCount, 
      "5", "", newNamespaceEncoder());

    if (isDHTML) {
      inputTag.setAttribute("onkeydown", 
        "javascript:checkFormSubmission(event, this, '" + 
        getStringValue(this._submitButtonNameParam) + "');");
    }

    cell.addChild(inputTag);
    String levelArgument = event.getArgumentName(262144047);
    SelectTag levelSelectTag = getTagsFactory().newSelectTag();
    cell.addChild(levelSelectTag);
    levelSelectTag.setId(levelArgument);
    levelSelectTag.setAttribute("name", levelArgument);
    // Level options are listed in the order 2, 1, 4, 5, 3, 6, 7, 8. Each is labelled by
    // ExpressionStringsHelper and marked selected when it equals levelMode.
    addLevelOption(levelSelectTag, 2, levelMode);
    addLevelOption(levelSelectTag, 1, levelMode);
    addLevelOption(levelSelectTag, 4, levelMode);
    addLevelOption(levelSelectTag, 5, levelMode);
    addLevelOption(levelSelectTag, 3, levelMode);
    addLevelOption(levelSelectTag, 6, levelMode);
    addLevelOption(levelSelectTag, 7, levelMode);
    addLevelOption(levelSelectTag, 8, levelMode);
  }

  private void addLevelOption(SelectTag selectTag, int level, int levelFlags)
  {
    addOption(
      selectTag, level, 
      ExpressionStringsHelper.getDescendantsLevelModeName(
      level, 
      this._expressionBean.getBeanContext()), 
      levelFlags);
  }

  protected String getConstantValue(WebNode node, int childIndex, String defaultValue)
  {
    // Children past the end leave the default in place. An existing child is cast to
    // WebConstantNode, so a child of any other class throws ClassCastException.
    if ((node != null) && (node.getChildCount() > childIndex)) {
      defaultValue = ((WebConstantNode)node.getChild(childIndex)).getValue();
    }
    return defaultValue;
  }

  private boolean isRA(WebNode node) {
    // View filter element transforms never get these options. Otherwise the first child must be a
    // shortcut (node type 5) whose target has subtype 3076, the same subtype test
    // initializeCartSettings uses.
    if ((this instanceof ViewFilterElementTransform)) {
      return false;
    }
    WebNode child = node.getChild(0);
    if (child.getNodeType() != 5) {
      return false;
    }
    int subType = ((WebShortcutNode)child).getTarget().getSubType();
    if (subType != 3076) {
      return false;
    }
    return true;
  }

  protected void renderAQListCart(WebNode node, Tag parentTag, WebEvent event)
  {
    // The bean's active object is cast to WebAttribute; it supplies both the available elements
    // and the cart settings.
    WebAttribute attribute = (WebAttribute)this._expressionBean.getActiveObject();

    // The selected elements come from the second child. getSelectedElements returns null when that
    // child does not exist.
    WebElements selectedElements = getSelectedElements(node);
    Enumeration selected = getSelected(selectedElements);

    WebDisplayUnits available = getAvailable(attribute, selectedElements);
    int blockCount;
    int blockBegin;
    Enumeration availableEnumeration = available != null ? available
      .elements() : null;

    int totalCount = 0;
    blockCount = 1;
    // blockCount is the number of pages, computed as (totalCount - 1) / blockSize + 1. For
    // example, 25 elements with a block size of 10 give 3 pages, and 0 elements leave it at 1. The
    // block size must be positive.
    blockBegin = calculateBlockBegin();
    int blockSize = this._expressionBean.getIncrementalFetch().getBlockSize();
    if (available != null) {
      totalCount = available.getChildCount();
      if (totalCount > 0) {
        blockCount = (totalCount > 0 ? totalCount - 1 : 0) /
          this._expressionBean.getIncrementalFetch().getBlockSize() + 1;
      }
    }
    Cart cart = newCart();
    cart.initializeCart();
    cart.setProperty("optionTitleValue", Boolean.TRUE);
    initializeCartSettings(cart, event, blockBegin, blockSize, totalCount, attribute);

    // The page count is posted under argument 262144033 of fetch event 262144029, the same
    // argument id given to the incremental fetch as goToArgId.
    parentTag.addChild(HTMLHelper.newInputHidden(
      getEventTargetExpressionBean().getWebEvent(
      262144029).getArgumentName(262144033), 
      String.valueOf(blockCount), newNamespaceEncoder()));

    Tag row = getTagsFactory().newRowTag();
    parentTag.addChild(row);
    row.setAttribute("valign", "absmiddle");

    Tag cartCell = row.addChild("TD");
    cartCell.setAttribute("colspan", "4");
    cart.renderCart(cartCell.getContent(), availableEnumeration, selected);
    // For browser type-and-version code 4096 in DHTML mode, the cart cell cancels Enter key
    // presses on SELECT elements.
    if (isDHTML &&
      (getAppContext().getBrowserSettings().getBrowserTypeAndVersion() == 4096))
    {
      cartCell.setAttribute("onkeydown", "javascript:cancelEnterKey(event, 'SELECT');");
    }

    WebEvent elemsSearchEvent = getElemsSearchEvent();
    // In HTML mode an image input carrying the search event is marked as the default button, so
    // submitting the form with Enter runs a search.
    if (!isDHTML) {
      InputTag searchInput = HTMLHelper.newInputImage(
        this._multiEvent.getArgumentName(1024001), this._imgBlank, 
        "1", "1", "", newNamespaceEncoder());

      String eventArgument = generateMultiEventArgumentString(elemsSearchEvent, null, false);
      searchInput.setValue(eventArgument);
      searchInput.setDefault(true);
      cartCell.addChild(searchInput);
    }
    // selected items as "id<sep>type<sep>name", separated by \u001f
    StringBuffer buffer = new StringBuffer();
    if (selectedElements != null) {
      Enumeration elementsEnumeration = selectedElements.elements();

      while (elementsEnumeration.hasMoreElements()) {
        WebDisplayUnit unit = (WebDisplayUnit)elementsEnumeration
          .nextElement();

        String id = unit.getID();
        String objectAlias = "";
        if ((unit instanceof WebObjectInfo)) {
          objectAlias = getObjectAlias((WebObjectInfo)unit);
        }
        else {
          objectAlias = unit.getDisplayName();
        }
        String separator = ExpressionHelper.useItemSpecialSeparator(
          id) ? "\u241d" : "~";

        buffer.append(id);
        buffer.append(separator);
        buffer.append(
          unit.getDisplayUnitType());
        buffer.append(separator);
        buffer.append(objectAlias);
        if (elementsEnumeration.hasMoreElements()) {
          buffer.append(
            "\u001f");
        }
      }
    }
    // Only DHTML posts the selected list, under argument 262144035, the same argument
    // initializeCartSettings uses as the list object name.
    if (isDHTML) {
      Tag hiddenInput = HTMLHelper.newInputHidden(
        event.getArgumentName(262144035), 
        buffer.toString(), newNamespaceEncoder());
      parentTag.addChild(hiddenInput);
    }

    Tag spacerCell = getTagsFactory().newCellTag();
    row.addChild(spacerCell);
    spacerCell.addTextChild("&nbsp;");
  }

  private WebDisplayUnits getAvailable(WebAttribute attribute, WebElements elements)
  {
    WebDisplayUnits units = null;

    // Without an attribute, the result is null and the cart shows no available list.
    if (attribute != null) {
      // Any failure while loading the attribute's elements makes the available list null rather
      // than aborting the render.
      try {
        units = this._expressionBean
          .getElementSource(attribute).getElements()
          .getChildUnits();
      }
      catch (Exception e)
      {
        units = null;
      }

      // Elements already selected are marked selected in the available list when that list
      // contains them.
      if ((elements != null) && (units != null)) {
        for (Enumeration enumeration = elements.elements(); enumeration.hasMoreElements(); ) {
          WebDisplayUnit unit = (WebDisplayUnit)enumeration.nextElement();

          if (units
            .containsObject(unit)) {
            units
              .findItem(unit).setSelected(
              true);
          }
        }
      }

      // Null-element ids are removed from the list.
      if (units != null) {
        for (int i = 0; i < units.size(); i++) {
          if (WebElementHelper.isNullElemID(
            units.get(i).getID()))
          {
            units
              .remove(i);

            // The index steps back after each removal so the element that moved into slot i is
            // checked too. Without this, two adjacent null elements would leave the second one in
            // place.
            i--;
          }
        }
      }
    }

    return units;
  }

  private Enumeration getSelected(WebElements elements)
  {
    Enumeration enumeration = null;
    // No elements yields a null enumeration.
    if (elements != null) {
      // DHTML enumerates the elements directly; HTML enumerates their child units. A
      // WebObjectsException there leaves the result null.
      if (isDHTML)
        enumeration = elements.elements();
      else
        try {
          WebDisplayUnits units = elements
            .getChildUnits();
          enumeration = units.entries();
        }
        catch (WebObjectsException e)
        {
        }
    }
    return enumeration;
  }

  private WebElements getSelectedElements(WebNode node) {
    WebElements elements = null;
    // Nodes with fewer than two children have no selected list. Otherwise the second child is cast
    // to WebElementsObjectNode.
    if (node.getChildCount() > 1) {
      elements = ((WebElementsObjectNode)node
        .getChild(1)).getElements();
    }
    return elements;
  }

  protected void renderAQListFirstRow(WebOperatorNode operatorNode, Tag parentTag, WebEvent event)
  {
    Tag row = getTagsFactory().newRowTag();
    row.setAttribute("valign", "absmiddle");
    parentTag.addChild(row);

    // The prompt cell exists only when supportsPromptEditor is true, which it is not in this
    // class.
    if (supportsPromptEditor()) {
      Tag promptCell = getTagsFactory().newCellTag();
      row.addChild(promptCell);
      promptCell.setAttribute("align", "Right");
      promptCell.setStyle("width: auto;");
      promptCell.setAttribute("valign", "TOP");
      renderPromptButton(promptCell.getContent(), 2, "promptButton", 
        false);
      promptCell.addTextChild("&nbsp;");
    }

    Tag cell = getTagsFactory().newCellTag();
    row.addChild(cell);
    cell.setAttribute("align", "LEFT");
    cell.setStyle("width: auto;");
    cell.setAttribute("valign", "TOP");
    Tag selectTag = getTagsFactory().newSelectTag();
    cell.addChild(selectTag);
    String argumentName = event.getArgumentName(262144030);
    // The isRA result both controls the onchange that reveals the descendant row and is passed to
    // the operator list.
    boolean ra = isRA(operatorNode);
    selectTag.setId(argumentName);
    selectTag.setAttribute("name", argumentName);
    if (ra)
    {
      selectTag
        .setAttribute(
        "onchange", 
        "var elt = window.document.getElementById('descendantsOptions');if (!elt) return; elt.style.visibility = (this.value == '187~1' ? 'visible' : 'hidden')");
    }

    // Operator options come from ExpressionHelper with the current function preselected.
    ExpressionHelper.displayAQListOperators(selectTag.getContent(), 
      getAppContext().getMessages(), 
      operatorNode.getFunction(), ra);

    // An empty cell keeps a column free between the operator select and the buttons.
    cell = getTagsFactory().newCellTag();
    row.addChild(cell);
    cell.setAttribute("align", "LEFT");
    cell.setAttribute("valign", "TOP");
    // A right-aligned cell holds accept, which is not the default button here, and cancel.
    if (shallRenderAcceptCancell()) {
      cell = getTagsFactory().newCellTag();
      row.addChild(cell);
      cell.setAttribute("align", "right");
      cell.setStyle("width: auto;");
      cell.setAttribute("valign", "TOP");
      cell.setAttribute("nowrap", "");

      renderAcceptButton(cell.getContent(), event, null, false);
      cell.addTextChild("&nbsp;");

      renderCancelButton(cell.getContent());
    }
  }

  protected Cart newCart() {
    // Factory hook; subclasses may supply a different cart.
    return GuiElementFactory.getInstance().newCart(
      getAppContext());
  }

	/**
	 * Inner class to handle the context for this transforms. The context
	 * contains the expression, left node, right node and node object.
	 */
	public class Context extends AbstractAppTransform.Context {

		/**
		 * The render methods set these fields before rendering each node or operator, so code that
		 * reads getContext while rendering sees the node currently being handled. renderFilterNode
		 * clears the left and right nodes at each call.
		 */
		private WebNode _leftNode;
		private WebNode _rightNode;
		private WebNode _node;
		private WebExpression _exp;

		public Context() {
			super();
		}
		/**
		 * @return Returns the expression.
		 */
		public WebExpression getExpression() {
			return _exp;
		}
		/**
		 * @return Returns the leftNode.
		 */
		public WebNode getLeftNode() {
			return _leftNode;
		}
		/**
		 * @return Returns the rightNode.
		 */
		public WebNode getRightNode() {
			return _rightNode;
		}
		/**
		 * @return Returns the node.
		 */
		public WebNode getNode() {
			return _node;
		}
		/**
		 * @param expression The expression to set.
		 */
		public void setExpression(WebExpression expression) {
			_exp = expression;
		}
		/**
		 * @param leftNode The leftNode to set.
		 */
		public void setLeftNode(WebNode leftNode) {
			_leftNode = leftNode;
		}
		/**
		 * @param rightNode The rightNode to set.
		 */
		public void setRightNode(WebNode rightNode) {
			_rightNode = rightNode;
		}
		/**
		 *
		 * @param node The node to set.
		 */
		public void setNode(WebNode node) {
			_node = node;
		}

	}

	/**
	 * Decides whether the cart offers match-case. It is true when any browse form has base data
	 * type 8 or 9, and also when the forms cannot be determined.
	 */
	private boolean attributeHasStringForms(WebAttribute attr) {
		boolean ret = false;
        // When details are missing they are loaded with the element source's block count
        // temporarily set to 0. The old count is restored in finally.
        if (!attr.hasDetails()){
            // Current attribute doesn't have details yet. Need fetch the detail first.
            int oldBlockCount = attr.getElementSource().getBlockCount();
            attr.getElementSource().setBlockCount(0);
            try{
                addAttDetails(attr);
            }
            catch (WebObjectsException we)
            {
                // A load failure answers true, so match-case stays available when the forms are
                // unknown. The finally block still restores the block count.
                return true;
            }
            finally{
                attr.getElementSource().setBlockCount(oldBlockCount);
            }
        }
		// Null browse forms also answer true.
		WebAttributeForms forms = attr.getBrowseForms();
		if (forms == null)
			return true;
		for (int i = 0; i < forms.size(); i++) {
			WebAttributeForm frm = forms.get(i);
            if ((frm.getBaseAttributeFormDataType() == 8)
                    || (frm.getBaseAttributeFormDataType() == 9))
			{
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	protected void addAttDetails(WebAttribute attr) throws WebObjectsException {
	    attr.addDetails(true);
	}

	protected boolean isItemKeptInCartAvailable() {
		// A missing or empty preference counts as true; otherwise only the exact value "1" is
		// true.
		String ikic = getPreferenceValue("cartItemKeptInCartAvailable");
		boolean ret = true;
		if (ikic != null && ikic.length() > 0)
			ret = "1".equals(ikic);
		return ret;
	}

	protected void initializeCartSettings(Cart cart, WebEvent addOrRemoveEvent,
			int blockBegin, int blockCount, int totalCount, WebAttribute attr) {
		// The list object name is argument 262144035 of the given event, the same argument under
		// which renderAQListCart posts the selected list.
		String listObjectName = addOrRemoveEvent
				.getArgumentName(262144035);
		initializeCartSettings(cart, listObjectName, blockBegin, blockCount,
				totalCount, attr);
	}

	protected void initializeCartSettings(Cart cart,
			final String listObjectName, int blockBegin, int blockCount,
			int totalCount, WebAttribute attr) {
		WebEvent addElementsEvent = getAddElementsEvent();
		WebEvent removeElementsEvent = getRemoveElementsEvent();
		WebEvent elemsSearchEvent = getElemsSearchEvent();
		WebEvent lastPageEvent = getLastPageEvent();
		WebEvent firstPageEvent = getFirstPageEvent();
		WebEvent prevPageEvent = getPrevPageEvent();
		WebEvent nextPageEvent = getNextPageEvent();

		String addArgumentName;
		String removeArgumentName;
		String findArgumentName;
		String endArgumentName;
		String firstArgumentName;
		String previousArgumentName;
		String nextArgumentName;
		

		addArgumentName = addElementsEvent.getArgumentName(262144005);
		removeArgumentName = removeElementsEvent.getArgumentName(262144020);
		findArgumentName = elemsSearchEvent.getArgumentName(262144006);
		endArgumentName = String.valueOf(lastPageEvent.getID());
		firstArgumentName = String.valueOf(firstPageEvent.getID());
		previousArgumentName = String.valueOf(prevPageEvent.getID());
		nextArgumentName = String.valueOf(nextPageEvent.getID());

		// The same subtype 3076 test as isRA, passed to the client as the last move argument.
		boolean rAndL = attr.getSubType() == 3076;
		String rAndLStr = "false";
		if (rAndL) {
			rAndLStr = "true";
		}

		// Cart properties set from here on configure the cart's output mode, search, sizes and
		// move scripts; the cart reads them when renderCart runs.
		cart.setProperty("outputMode", isDHTML ? Boolean.TRUE : Boolean.FALSE);
		cart.setProperty("searchAvailable", _allowAQElemsSearchParam.getValue());
		cart.setProperty("searchSize", 10);
		cart.setProperty("searchValue", _expressionBean.getUserSearchPattern());
		cart.setProperty("searchFieldEnterButtonJavascript", Boolean.TRUE);
		cart.setProperty("incrementalFetchAvailable", Boolean.TRUE);

		boolean ikic = isItemKeptInCartAvailable();
		// The flag is inverted. When items are kept in the available list the client argument is
		// "false", and otherwise "true".
		String ikicStr = (ikic) ? "false" : "true";

		// Arguments for the client move function, with argument names quoted and flags unquoted.
		// The add and add-all lists differ only in the eighth entry, false versus true.
		String[] args = {
				"MoveItemsbyListObject",
				"'" + addArgumentName + "'",
				"'" + removeArgumentName + "'",
				"'" + listObjectName + "'",
				"'" + removeArgumentName + "'",
				ikicStr,
				"true",
				"false",
				rAndLStr };
		cart.setProperty("addArgumentList", args);
		cart.setProperty("addDblClickArgumentList", args);

		// Identical to args except the eighth entry is true.
		cart.setProperty("addAllArgumentList", new String[] {
				"MoveItemsbyListObject",
				"'" + addArgumentName + "'",
				"'" + removeArgumentName + "'",
				"'" + listObjectName + "'",
				"'" + removeArgumentName + "'",
				ikicStr,
				"true",
				"true",
				rAndLStr });
		cart
				.setProperty("changeSelected", new String[] { "updateMoveButton",
						"this,'" + addElementsEvent.getID() + "'" });

		// The remove lists swap the first two names and swap the flag positions compared with the
		// add lists.
		String[] removeArgs = {
				"MoveItemsbyListObject",
				"'" + removeArgumentName + "'",
				"'" + addArgumentName + "'",
				"'" + listObjectName + "'",
				"'" + removeArgumentName + "'",
				"true",
				ikicStr,
				"false",
				rAndLStr };
		cart.setProperty("removeArgumentList", removeArgs);
		cart.setProperty("removeDblClickArgumentList", removeArgs);

		cart.setProperty("removeAllArgumentList", new String[] {
				"MoveItemsbyListObject",
				"'" + removeArgumentName + "'",
				"'" + addArgumentName + "'",
				"'" + listObjectName + "'",
				"'" + removeArgumentName + "'",
				"true",
				ikicStr,
				"true",
				rAndLStr });
		cart.setProperty("selectedChangedArgumentList", new String[] {
				"updateMoveButton", "this,'" + removeElementsEvent.getID() + "'" });

		cart.setProperty("availableArgumentName", addArgumentName);
		cart.setProperty("selectedArgumentName", removeArgumentName);
		cart.setProperty("searchArgumentName", findArgumentName);
		cart.setProperty("availableSize", 12);
		cart.setProperty("selectedSize", 12);
		cart.setProperty("addArgumentName", String.valueOf(addElementsEvent
				.getID()));
		cart.setProperty("removeArgumentName", String
				.valueOf(removeElementsEvent.getID()));

		// Match-case is offered exactly when attributeHasStringForms is true, which includes
		// attributes whose forms could not be loaded.
		cart
				.setProperty(
						"matchCaseAvailable",
						(!attributeHasStringForms(attr)) ? Boolean.FALSE
								: Boolean.TRUE);
		cart.setProperty("matchCaseArgumentName",elemsSearchEvent.getArgumentName(262144007));
		
		// The checkbox value is "1". Whether it starts checked follows the bean's current
		// match-case setting.
		cart.setProperty("matchCaseValue", "1");
		
		
		cart.setProperty("matchCaseChecked",_expressionBean.getMatchCase() ? Boolean.TRUE : Boolean.FALSE);
		cart.setProperty("optionTitleValue", Boolean.TRUE);
		if (isDhtml()) {
			cart.setProperty("addCssImage",
					"mstrIcon-btn mstrIcon-btnArrowRightDisabled");
			cart.setProperty("removeCssImage",
					"mstrIcon-btn mstrIcon-btnArrowLeftDisabled");
		}

		// incremental fetch setting
		IncrementalFetch iFetch = (IncrementalFetch) cart.getProperty("incrementalFetch");
		// Page properties: the navigation argument names are event ids, and fetch events go
		// through the target bean's event 262144029.
		iFetch.setProperty("blockBegin", blockBegin);
		iFetch.setProperty("blockCount", blockCount);
		iFetch.setProperty("totalCount", totalCount);
		iFetch.setProperty("endArgument", endArgumentName);
		iFetch.setProperty("firstArgument", firstArgumentName);
		iFetch.setProperty("previousArgument", previousArgumentName);
		iFetch.setProperty("nextArgument", nextArgumentName);
		iFetch.setProperty("blockBeginArg", "");
		iFetch.setProperty("elementBased", Boolean.FALSE);
		iFetch.setProperty("fetchEvent", getEventTargetExpressionBean()
				.getWebEvent(262144029));
		// goToArgId matches argument 262144033, under which renderAQListCart posts the page count.
		iFetch.setProperty("goToArgId", 262144033);

		cart.setProperty("findArgumentName", String.valueOf(elemsSearchEvent
				.getID()));
	}

	protected void renderMQUnitComparison(MarkupOutput output, String operationValue, WebEvent e) {
		// Lists the available objects that pass shouldShowObject, which means display unit type 4.
		// operationValue must not be null, because each object id is compared against it.
		String argumentName = e.getArgumentName(262144032);

		Tag ulTag = getTagsFactory().newSelectTag();
		ulTag.setId(argumentName);
		ulTag.setAttribute("name", argumentName);

		WebFolder folder = getAvailableObjectsFolder();
		ulTag.getContent();
		// With a null or empty folder the select is written empty.
		if (folder != null && folder.size() > 0) {
			for (int i = 0; i < folder.size(); i++) {
				WebObjectInfo objectInfo = folder.get(i);
				if (!shouldShowObject(objectInfo)) {
					continue;
				}
				WebObjectInfo obj = (WebObjectInfo) objectInfo;
				String value = obj.getID();
				String text = getObjectAlias(obj);
				if (text == null) {
					text = "";
				}
				MarkupOutput mo = WebBeanFactory.getInstance()
						.newMarkupOutput();
				mo.appendHtml(text);
				text = mo.getCopyAsString();
				// Exactly the object whose id equals operationValue is preselected. An empty
				// operationValue selects none.
				boolean select = operationValue.equals(value);
				ulTag.addChild(generateOptionTag(text,
						ExpressionHelper.formatObjectInfoValue(value, 4, text),
						select));
			}
		}
		ulTag.render(output);

	}

	protected boolean shouldShowObject(WebDisplayUnit object) {
		// Subclasses may widen the set of objects offered for comparison; here only display unit
		// type 4 qualifies.
		return object.getDisplayUnitType() == 4;
	}

	protected void renderFilterNode(MarkupOutput output, WebExpression exp,
			WebNode node, int level, boolean reportEditor) {
		MarkupOutput mo = output;

		// getContext must return this class's Context, which newContext guarantees; otherwise this
		// cast fails.
		Context ctxt = (Context) getContext();
		ctxt.setExpression(exp);
		ctxt.setNode(node);
		// The context is updated before the null check, so it still reflects this call even when
		// nothing is rendered.
		ctxt.setLeftNode(null); // clean first in case data is not sequentially
								// processed here as we expect.
		ctxt.setRightNode(null);

		if (node == null)// nothing to render for a null node
		{
			return;
		}

		// Only expression type 14 is treated as a group of children. Every other node is a leaf
		// subexpression handed to renderSubExpression.
		boolean isMQ = node.getExpressionType() == 14;

		if (isMQ) {
			for (int i = 0; i < node.getChildCount(); i++) {
				WebNode child = node.getChild(i);

				// A child that is an operator node (type 4) with function 21 is not drawn itself.
				// Its first child is rendered one level deeper in its place.
				if (child.getNodeType() == 4
						&& (((WebOperatorNode) child).getFunction() == 21)) {
					// a Not operator node: render its first child one level
					// deeper
					renderFilterNode(mo, exp, (WebNode) child.getFirstChild(),
							level + 1, reportEditor);
				} else {
					// children of expression type 10 are indented only when
					// the root has more than one child
					renderFilterNode(mo, exp, (WebNode) child, level
							+ ((child.getExpressionType() == 10) ? ((exp
							.getRootNode().getChildCount() > 1) ? 1 : 0) : 1),
							reportEditor);
				}
				// An operator row goes between each pair of neighbours. It uses the same level as
				// the child: level + 1, except that a type-10 child stays at the parent's level
				// when the root has only one child.
				if (i < node.getChildCount() - 1) {
					renderOperator(mo, (WebOperatorNode) node, (WebNode) child,
							(WebNode) child.getNextSibling(), level
									+ ((child.getExpressionType() == 10) ? ((exp
											.getRootNode().getChildCount() > 1) ? 1
											: 0)
											: 1), reportEditor);
				}
			}
		} else {
			renderSubExpression(output, exp, node, level, reportEditor);
		}
	}

	protected void renderOperator(MarkupOutput output, WebOperatorNode node,
			WebNode left, WebNode right, int level, boolean reportEditor) {
		// Content goes straight to output unless stacking wraps it in a row.
		MarkupOutput mo = output;
		Tag containerTag = null;

		Context ctxt = (Context) getContext();
		ctxt.setNode(node);
		ctxt.setLeftNode(left);
		ctxt.setRightNode(right);

		// Stacked mode adds a row with two spacer cells and a full-width cell indented by level
		// minus one separators. The operator is then written into that cell.
		if (isStackedSubexpEnabled()) {
			// create table
			containerTag = getTagsFactory().newRowTag();

			Tag tdTag = getTagsFactory().newCellTag();
			containerTag.addChild(tdTag);
			tdTag.addTextChild("&nbsp;");

			tdTag = getTagsFactory().newCellTag();
			containerTag.addChild(tdTag);
			tdTag.addTextChild("&nbsp;");

			tdTag = getTagsFactory().newCellTag();
			containerTag.addChild(tdTag);
			tdTag.setAttribute("align", "LEFT");
			tdTag.setAttribute("width", "100%");

			// add indentation
			for (int i = 1; i < level; i++) {
				tdTag.addTextChild(getSeparator());
			}

			mo = tdTag.getContent();
		}

		// construct left and right node relationship tag.
		// the content of the tag is like: '#leftNodeKey#:#rightNodeKey'
		boolean aqEditorLocateNode = !isDHTML
				&& !reportEditor
				&& node.getKey() == _expressionBean.getActiveOperatorNodeKey();

		// The operator is edited inline only in HTML mode, outside the report editor, and when
		// this node is the active operator. Even then the node's tag must name these exact
		// operands, as described below.
		if (aqEditorLocateNode) {
			// The tag has the form "leftKey:rightKey". A null tag turns edit mode off.
			String bindKey = node.getTag();
			// second check if bindKey is valid
			if (bindKey != null) {

				// The tag needs a colon followed by at least one character. For example, "12:"
				// fails and "12:15" passes.
				int delim = bindKey.indexOf(":"); //$NON-NLS-1$
				// check the valid for every case
				if (delim != -1 && (delim + 2) <= bindKey.length()) {
					String leftString = bindKey.substring(0, delim);
					String rightString = bindKey.substring(delim + 1);

					// parse the node keys
					int leftKey = Integer.parseInt(leftString);
					// Integer.parseInt throws NumberFormatException if either key is not a number.
					int rightKey = Integer.parseInt(rightString);

					boolean isLeft = false;
					// first comparison, direct comparison for the left node
					if (leftKey == left.getKey()) {
						isLeft = true;
					} else {
						// Second comparison, if left node is notNode, need
						// check if transparent node key is matched
						isLeft = isChildUnderNotNode(left, leftKey);
					}
					boolean isRight = false;
					// Each operand matches either by its own key or, when it is a single-child Not
					// node, by its child's key. For example, tag "12:15" with a right operand
					// Not(15) still matches.
					if (rightKey == right.getKey()) {
						isRight = true;
					} else {
						// if right node is notNode, need check if transparent
						// node key is matched
						isRight = isChildUnderNotNode(right, rightKey);
					}

					// Edit mode requires both sides to match.
					aqEditorLocateNode = isLeft && isRight;
				} else {
					aqEditorLocateNode = false;
				}

			} else {
				aqEditorLocateNode = false;
			}
		}

		// The chosen operator content goes to mo, which is the stacked cell when stacking is on.
		renderOperator(output, node, left, right, reportEditor, mo,
				aqEditorLocateNode);

		// The stacked row is written to the real output only after its cell is filled.
		if (isStackedSubexpEnabled() && containerTag != null) {
			containerTag.render(output);
		}
	}

	protected void renderOperator(MarkupOutput output, WebOperatorNode node,
			WebNode left, WebNode right, boolean reportEditor, MarkupOutput mo,
			boolean aqEditorLocateNode) throws IllegalStateException,
			IllegalArgumentException {		
			// Chooses the editable operator select or the read-only label from the flag computed
			// by the caller.
			if (aqEditorLocateNode) {
				renderOperatorEditMode(mo, node, left, right);
			} else {
				renderOperatorViewMode(mo, node, left, right, reportEditor);
			}
		
	}

	protected void renderSubExpression(MarkupOutput output,
			WebExpression exp, WebNode node, int level, boolean reportEditor) {
		MarkupOutput mo = output;
		Tag trTag = null;
		// Stacked mode wraps the subexpression in a row whose first cell is a spacer.
		if (isStackedSubexpEnabled()) {
			// create table
			trTag = getTagsFactory().newRowTag();

			// add indentation
			Tag tdTag = getTagsFactory().newCellTag();
			trTag.addChild(tdTag);
			tdTag.addTextChild("&nbsp;");

			mo = trTag.getContent();
		}
		// A subexpression is edited inline only outside the report editor, when the transform is
		// editable, and when its key equals the active operator node key.
		boolean for_editing = !reportEditor && isEditable()
				&& _expressionBean.getActiveOperatorNodeKey() == node.getKey();

		if (for_editing) {
			renderSubExpressionEditMode(mo, node, level);
		} else {
			renderSubExpressionViewMode(mo, exp, node, level, reportEditor);
		}
		if (isStackedSubexpEnabled() && trTag != null) {
			trTag.render(output);
		}
	}

	/**
	 * This method is used to determine if the parent is a Not operator node
	 * that is the root or the first child of its own parent.
	 * 
	 * @return true if the parent is such a Not node
	 */
	private boolean isParentFirstNotNode(WebNode child) {
		// True only when the parent is an operator node of expression type 14 with function 21
		// that is either the root or its own parent's first child. Read-only view rendering then
		// wraps the subexpression in a label and parentheses.
		boolean isFirstNot = false;
		WebNode parent = child.getParent();
		// The node must have a parent; a node without one would throw here.
		if (parent.getNodeType() == 4
				&& parent.getExpressionType() == 14
				&& ((WebOperatorNode) parent).getFunction() == 21
				&& (parent.getParent() == null || parent.getParent()
						.getFirstChild() == parent)) {
			isFirstNot = true;
		}
		return isFirstNot;
	}

	/**
	 * This method renders the AQ qualify expression in edit mode: an optional
	 * prompt button cell, a cell with the attribute forms and the functions,
	 * and a cell with either the unit selector, the constant textbox or the
	 * constant prompt area, followed by the accept and cancel buttons.
	 * 
	 * @param output
	 * @param operatorNode
	 * @param isUnitMode
	 *            the flag to specify what AQ editing mode we use.
	 */
	protected void renderAQQualifyEditMode(MarkupOutput output,
			WebNode operatorNode, int targetNodeKey, boolean isUnitMode) {
		MarkupOutput mo = output;

		// Create do on event
		WebEvent e = null;
		// Unit mode submits event 262144018 and constant mode submits 262144016, matching
		// getRestoreStateEvent for edit modes 5 and 3.
		if (isUnitMode) {
			e = getEventTargetExpressionBean().getWebEvent(262144018);
		} else {
			e = getEventTargetExpressionBean().getWebEvent(262144016);
		}
		// The first active prompt, if any, replaces the constant textbox below.
		WebPrompt prompt = getConstantPrompt(operatorNode, 0);
		boolean hasPrompt = false;
		if (prompt != null) {
			hasPrompt = true;
		}

		// The node must be an operator node; its function picks the selected operator and the
		// textbox rules.
		WebOperatorNode functionNode = (WebOperatorNode) operatorNode;
		int function = functionNode.getFunction();

		// add prompt button
		if (supportsPromptEditor()) {
			// The prompt button cell is rendered straight to output before the forms cell, which
			// is possible only when supportsPromptEditor is true.
			Tag tdTag = getTagsFactory().newCellTag();
			tdTag.setAttribute("align", "Right");
			tdTag.setStyle("width: auto;");
			tdTag.setAttribute("valign", "MIDDLE");
			tdTag.addTextChild("&nbsp;&nbsp;");

			mo = tdTag.getContent();
			renderPromptButton(mo, 3,
					"promptButton", false);
			tdTag.addTextChild("&nbsp;");
			tdTag.render(output);
		}

		// One cell holds both the form select and the operator select. The first child is cast to
		// WebFormShortcutNode, so attribute qualifications must start with a form shortcut.
		Tag tdTag = getTagsFactory().newCellTag();
		tdTag.setAttribute("valign", "MIDDLE");
		tdTag.setAttribute("width", "4%");
		tdTag.setAttribute("nowrap", "");
		// add a space between prompt and the attribute forms
		tdTag.addTextChild("&nbsp;");
		// render attribute and forms
		renderAQQualifyAttrForms(tdTag.getContent(), operatorNode,
				(WebFormShortcutNode) operatorNode.getFirstChild(), e,
				hasPrompt);

		// add space
		tdTag.addTextChild("&nbsp;");

		// Render the AQ qualify function selections
		renderAQQualifyFunctions(tdTag.getContent(), function, isUnitMode, e,
				hasPrompt);
		tdTag.render(output);

		// value section
		tdTag = getTagsFactory().newCellTag();
		tdTag.setAttribute("valign", "MIDDLE");
		tdTag.setAttribute("nowrap", "1");

		// the unit case
		if (isUnitMode) {
			// perform actual drawing of unit selector
			renderAQQualifyUnit(tdTag.getContent(), operatorNode, e);
		} else {
			// perform actual drawing of the constant textbox
			if (!hasPrompt) {
				// The constant is read from the node as text, using the bean messages and the
				// number locale.
				String curValue = ExpressionHelper.getConstantText(
						operatorNode, getAppContext().getMessages(),
						getNumberLocale());
				// For between functions 17 and 44, the text " X ", where X is descriptor 701, is
				// replaced by ";". The two bounds therefore reach the textbox as a
				// semicolon-separated pair.
				if (function == 17
						|| function == 44) {
					String many = " " + getDescriptor(701) + " ";
					curValue = StringUtils.replaceString(curValue, many, ";");
				}
				renderAQQualifyConstantTextbox(tdTag.getContent(), function,
						curValue, e);
			} else // constant is a prompt
			{
				renderConstantPromptArea(tdTag.getContent(), prompt, operatorNode.getKey());
			}
		}
		// accept and cancel
		if (shallRenderAcceptCancell()) {
			tdTag.addTextChild("&nbsp;");
			renderAcceptButton(tdTag.getContent(), e, null, true);
			tdTag.addTextChild("&nbsp;");
			renderCancelButton(tdTag.getContent());
		}
		// With a prompt present, a hidden span with the constantPromptReplace id holds an empty
		// textbox whose name and id have the disabled_ prefix. removeConstantPrompt can then
		// reveal it without a round trip.
		if (hasPrompt) // keep a hidden plain textbox that can replace the
						// prompt
		{
			Tag span = getTagsFactory().newSpanTag();
			span.setId("constantPromptReplace");
			span.setStyle("display:none;");
			renderAQQualifyConstantTextbox(span.getContent(), function, "", e,
					true);
			span.render(tdTag.getContent());
		}
		tdTag.render(output);
	}

	protected Map getAttributesForAcceptButton() {
		// Hook returning no extra attributes; addAttrsToTag ignores null.
		return null;
	}

	protected void renderAQQualifyAttrForms(MarkupOutput output, WebNode attrForm, WebFormShortcutNode formShortCutNode, WebEvent event) {
		// Overload for callers without a prompt.
		renderAQQualifyAttrForms(output, attrForm, formShortCutNode, event, false);
	}

	

	/**
	 * Renders the attribute form listbox.
	 * 
	 * @param output
	 * @param node
	 * @param formNode
	 * @param event
	 * @param hasPromptEditor
	 */
	protected void renderAQQualifyAttrForms(MarkupOutput output, WebNode node, WebFormShortcutNode formNode,
			WebEvent event, boolean hasPromptEditor)
	{
		// The select's name is argument 262144029 of the event, and its id adds the bean name. The
		// operators select id is built from argument 262144030 the same way, which lets the
		// onchange script update it.
		String sFormsTextbox = event.getArgumentName(262144029);
		String sFormsTextboxID = sFormsTextbox + "_" + getExpressionBean().getName();
		String sFormDataTypeTextboxID = event.getArgumentName(262144030) + "_"
				+ getExpressionBean().getName();

		Tag sel = getTagsFactory().newSelectTag();
		// The option whose form id equals the node's current form is preselected.
		String sSelectedFormID = formNode.getFormInfo().getID();
		sel.setId(sFormsTextboxID);
		sel.setAttribute("name", sFormsTextbox);
		// In DHTML mode a change of form shows or hides the calendar button and refreshes the
		// operator list. When a prompt is present, it also removes the constant prompt through the
		// remove-prompt event.
		if (isDHTML)
		{
			String onchangeJS = "showOrHideCalendarButton('" + sFormsTextboxID + "','calendar_button'); "
					+ "updateOperatorsListBasedOnUnitDatatype('" + sFormsTextboxID + "', '" + sFormDataTypeTextboxID
					+ "', 0" + getAQExtraOptions() + ");";
			if (hasPromptEditor)
			{
				WebEvent rcpEvent = getRemovePromptEvent();
				onchangeJS += "removeConstantPrompt('constantPromptContainer', 'constantPromptReplace', '"
						+ event.getArgumentName(262144014) + "', '" + _formName + "', '"
						+ rcpEvent.getID() + "');";
			}
			sel.setAttribute("onchange", onchangeJS);
		}

		// The parameter must hold an Integer; getForms maps the value to a form collection.
		int formsMode = ((Integer) _formsCollectionParam.getValue()).intValue();

		WebAttributeForms aForms = null;
		WebAttributeForm aForm = null;

		String sUseName = "";
		String sId = "";

		boolean isSelected = false;
		String sDataType = "";

		if (formNode.getAttributeInfo() != null)
		{
			aForms = getForms(formNode.getAttributeInfo(), formsMode);
			if (aForms != null)
			{
				// ID forms are hidden only when the parameter is on and the attribute has at least
				// one non-ID form.
				boolean isHideIDFormsEnabled = fixHideIDForms(aForms);
				for (int formCnt = 0; formCnt < aForms.size(); formCnt++)
				{
					aForm = aForms.get(formCnt);
					// Forms without a base attribute form are skipped.
					if (!shallRenderForm(aForm))
						continue;//don't render unsupported forms
					
					sId = aForm.getID();
					sUseName = aForm.getUseName();

					// Forms without a use name fall back to the display name.
					if (StringUtils.isEmpty(sUseName))
					{
						sUseName = aForm.getDisplayName();
					}

					// Form ids are compared with String.equals, so the selected form id must not
					// be null.
					isSelected = sSelectedFormID.equals(sId);

					// when ID forms are hidden, render an ID form only if it is
					// the selected one.
					if (isHideIDFormsEnabled && aForm.isIDForm() && !isSelected)
					{
						// A hidden ID form is still listed when it is the one currently selected,
						// so the current value is never lost.
						continue;
					}

					// Each option carries its base data type as a DATATYPE attribute; the client
					// operator filter reads it.
					sDataType = "DATATYPE=\"" + aForm.getBaseAttributeFormDataType() + "\"";

					String formDisplayValue = ExpressionHelper.formatAttributeFormValueForSingleAttr(sId,
							aForm.getBaseAttributeFormDataType(), sUseName);

					HTMLHelper.generateOPTION(sel.getContent(), 0, formDisplayValue, sUseName,
							isSelected, sDataType);

				}
			}
		}

		sel.render(output);
	}


	String getAQExtraOptions()
	{
		// Package-private hook whose result is appended inside the operator-list script calls;
		// this class adds nothing.
		return "";
	}

	String getMQExtraOptions()
	{
		return "";
	}

	/**
	 * Renders the attribute form operators listbox.
	 * 
	 * @param out
	 * @param operatorType
	 * @param disabled
	 * @param event
	 */
	protected void renderAQQualifyFunctions(MarkupOutput out, int operatorType, boolean disabled, WebEvent event)
	{
		// Overload that passes false for quote.
		renderAQQualifyFunctions(out, operatorType, disabled, event, false);
	}

	/**
	 * Renders the attribute form operators listbox.
	 * 
	 * @param out
	 * @param operatorType
	 * @param disabled
	 * @param event
	 * @param quote
	 */
	protected void renderAQQualifyFunctions(MarkupOutput out, int operatorType, boolean disabled, WebEvent event,
			boolean quote)
	{
		// Must match the form select id from renderAQQualifyAttrForms, which is argument 262144029
		// plus "_" plus the bean name, so both must use the same event.
		String attrTextbox = event.getArgumentName(262144029) + "_"
				+ getExpressionBean().getName();
		// The operators select's name is argument 262144030; its id adds the bean name.
		String functionTextbox = event.getArgumentName(262144030);
		String functionTextboxID = functionTextbox + "_" + getExpressionBean().getName();

		Tag sel = getTagsFactory().newSelectTag();
		sel.setId(functionTextboxID);
		sel.setAttribute("name", functionTextbox);
		
		String initOpsScript = null;
		if (isDhtml())
		{
			// Queued client statement that filters operators by the selected form's data type.
			// With quote true the last argument is just true; otherwise it is false followed by
			// getAQExtraOptions.
			initOpsScript = "filterEditorBoneId='"+ getBoneId() + "';"
					+"updateOperatorsListBasedOnUnitDatatypeAndPrompts('" + attrTextbox
					+ "', '" // unit select textbox
					+ functionTextboxID + "', " // operator select textbox
					+ "0, " + // no filter by unit
					(quote ? "true" : "false" + getAQExtraOptions()) + ");";
		}

		if (isDhtml())
		{
			// Built only in DHTML mode. When not disabled, the handler first updates the operator
			// and afterwards hides the value textbox and calendar button to match.
			StringBuffer javaScriptEvents = new StringBuffer("javascript:");
			// The caller passes isUnitMode as disabled, so unit comparisons skip the operator
			// update and the textbox handling.
			if (!disabled)
			{
				javaScriptEvents.append("updateOperator('");
				javaScriptEvents.append(functionTextboxID);
				javaScriptEvents.append("'); ");
			}
			javaScriptEvents.append("onChangeCheckForDisabledOps(this);onChangeDisableConstPrompt(this);");
			if (!disabled)
			{
				javaScriptEvents.append(" hideValueTextbox('");
				javaScriptEvents.append(functionTextboxID);
				javaScriptEvents.append("', '");
				javaScriptEvents.append(event.getArgumentName(262144014));
				// The calendar button name is added only when a calendar could be created.
				GGCalendar calendar = getCalendar();
				if (calendar != null)
				{
					javaScriptEvents.append("', '");
					javaScriptEvents.append(calendar.getCalendarButtonName());
				}
				javaScriptEvents.append("');");
			}
			sel.setAttribute("onchange", javaScriptEvents.toString());
		}

		// Write Operators
		renderAQOperatorOptions(sel.getContent(), operatorType, disabled);

		// Operator options are written into the select before it renders. In unit mode (disabled)
		// only the six comparison operators are listed.
		sel.render(out);

		// The statement is queued after the select renders; setBoneProperties publishes it.
		if(StringUtils.isNotEmpty(initOpsScript)) initScripts.append(initOpsScript);
		
	}

	private boolean isBetween(int operatorType)
	{
		// 17 and 44 are the between-style functions whose values are semicolon pairs in
		// renderAQQualifyEditMode.
		return operatorType == 17 || operatorType == 44;
	}

	protected void renderAQQualifyConstantTextbox(MarkupOutput out, int operatorType, String sValue, WebEvent event)
	{
		renderAQQualifyConstantTextbox(out, operatorType, sValue, event, false);
	}

	protected void renderAQQualifyConstantTextbox(MarkupOutput out, int operatorType, String sValue, WebEvent event,
			boolean disabled)
	{
		// The disabled variant prefixes name and id with disabled_, so its value is not posted
		// under the real argument.
		String valueTextbox = event.getArgumentName(262144014);
		if (disabled)
			valueTextbox = "disabled_" + valueTextbox;

		// The value passes through a MarkupOutput with appendHtml before being copied into the
		// input.
		MarkupOutput markupOutput = WebBeanFactory.getInstance().newMarkupOutput();
		markupOutput.appendHtml(sValue);
		InputTag inputtextbox = HTMLHelper.newInputText(valueTextbox, markupOutput.getCopyAsString(), "16", "",
				newNamespaceEncoder());
		inputtextbox.setId(valueTextbox);
		// Functions 54 and 55 start with the textbox hidden in DHTML mode.
		if (isDHTML && (operatorType == 55 || operatorType == 54))
		{
			inputtextbox.setStyle("visibility: hidden;");
		}

		if (isDHTML)
		{
			inputtextbox.setAttribute("onkeydown", "javascript:checkFormSubmission(event, this, '"
					+ getStringValue(_submitButtonNameParam) + "');");
		}

		inputtextbox.render(out);

		// Write Calendar
		if (isDHTML)
		{
			// The calendar is tied to the real argument name, even for the disabled copy. Setting
			// _isCalendarButtonShown makes renderJavascript emit the calendar setup.
			GGCalendar calendar = getCalendar();
			if (calendar != null)
			{
				calendar.showCalendar(out, event.getArgumentName(262144014));
				_isCalendarButtonShown = true;
			}
		}

		if (supportsPromptEditor())
		{
			// The prompt button is styled disabled for between functions and disabled outright for
			// the operators that hide the constant prompt.
			renderPromptButton(out, 1, "constantPromptButton", isBetween(operatorType), shallHideConstantPrompt(operatorType));
		}
	}

	/**
	 * @param operatorType
	 * @return whether the constant prompt button is hidden for this operator type
	 */
	private boolean shallHideConstantPrompt(int operatorType)
	{
		// Operators 54, 55, 22, 57, 17 and 44 disable the constant prompt button.
		return operatorType == 54 ||
			operatorType == 55 ||
			operatorType == 22 ||
			operatorType == 57 ||
			operatorType == 17 ||
			operatorType == 44;
	}
	
	protected void renderAQQualifyUnit(MarkupOutput out, WebNode parentFilterNode, WebEvent event)
	{
		String attrID = null;
		String attrFormID = null;

		// The preselected attribute and form come from the last child only when it is a form
		// shortcut (node type 1). Otherwise both stay null and no option is preselected.
		WebNode lastChildNode = parentFilterNode.getLastChild();
		if (lastChildNode.getNodeType() == 1)
		{
			WebFormShortcutNode attrFormNode = (WebFormShortcutNode) lastChildNode;
			WebObjectInfo attrInfo = attrFormNode.getAttributeInfo();
			if (attrInfo != null)
			{
				attrID = attrInfo.getID();
			}
			WebObjectInfo attrFormInfo = attrFormNode.getFormInfo();
			if (attrFormInfo != null)
			{
				attrFormID = attrFormInfo.getID();
			}
		}

		// The comparison select itself is built by the overridable renderAQQualifyUnitComparison.
		renderAQQualifyUnitComparison(out, attrID, attrFormID, event);
	}

	protected void renderAQQualifyUnitComparison(MarkupOutput out, String selectedAttrID, String selectedFormID,
			WebEvent event)
	{
		// The select's id and name are both argument 262144031 of the event.
		String sArgname = event.getArgumentName(262144031);

		Tag sel = getTagsFactory().newSelectTag();
		sel.setId(sArgname);
		sel.setAttribute("name", sArgname);

		Tag optionTag = null;

		// Forms come from the working set for ordinary attributes, or from getForms with the
		// all-forms collection when there is no working set or the attribute is derived.
		WebWorkingSet wset = getWorkingSet();
		WebFolder attrMetricPanel = getAvailableObjectsFolder();

		WebAttributeForms attrForms = null;
		WebObjectInfo obj = null;

		String sObjectID = "";
		String attrId = "";
		String attrName = "";

		String sUseName = "";
		String attrFormID = "";

		// Reassigned from the parameter for each attribute below.
		boolean hideIDForms = true;

		for (int i = 0; i < attrMetricPanel.size(); i++)
		{
			obj = attrMetricPanel.get(i);

			// Only type-12 objects from the available folder are listed. Each of their forms
			// becomes one option.
			if (obj.getType() == 12)
			{
				attrId = obj.getID();
				MarkupOutput objOut = WebBeanFactory.getInstance().newMarkupOutput();
				objOut.appendHtml(getObjectAlias(obj));
				attrName = objOut.getCopyAsString();
				attrForms = null;
				if (wset == null || wset.isDerivedAttribute((WebAttribute) obj))
				{
					attrForms = getForms((WebAttribute) obj, 2);
				}
				else
				{
					attrForms = wset.getForms(obj);
				}
				if (attrForms != null)
				{
					// Unlike fixHideIDForms, there is no fallback here: an attribute with only ID
					// forms contributes no options when the parameter is on.
					hideIDForms = _hideIDFormsParam.getValue() == Boolean.TRUE;
					boolean foundForm = false;

					for (int iForm = 0; iForm < attrForms.size(); iForm++)
					{
						foundForm = false;
						WebAttributeForm currentForm = attrForms.get(iForm);
						attrFormID = currentForm.getID();
						// A form is listed when ID forms are shown or when it is not an ID form.
						if (!hideIDForms || !currentForm.isIDForm())
						{
							sUseName = currentForm.getUseName();

							// An option is selected only when both the attribute id and the form
							// id match the current ones.
							if (selectedAttrID != null && selectedFormID != null && attrId.equals(selectedAttrID)
									&& attrFormID.equals(selectedFormID))
							{
								foundForm = true;
							}

							// The option value packs attribute id, form id, data type and names
							// through ExpressionHelper; the label is the attribute name with the
							// form's use name.
							sObjectID = ExpressionHelper.formatAttributeFormValue(attrId, attrFormID,
									currentForm.getBaseAttributeFormDataType(), attrName, sUseName);

							String formDisplay = ExpressionHelper.formatAttributeFormDisplay(attrName, sUseName);
							optionTag = generateOptionTag(formDisplay, sObjectID, foundForm);

							sel.addChild(optionTag);
						}
					}
				}
			}
		}
		sel.render(out);
	}

	protected void renderOperatorEditMode(MarkupOutput out, WebOperatorNode text, WebNode subexples, WebNode subexp2)
	{
		// The operator type is 1 to 4 for AND, OR, AND NOT and OR NOT. The NOT variants are chosen
		// when the right operand is a Not node, so function 19 with a Not on the right gives 3.
		int nSelectedIndex = getOperatorType(text, subexp2);
		
		// Operand keys sent with the event replace a Not-wrapped operand with its inner child's
		// key, the same key matching renderOperator uses to locate this editor.
		int nSubexpID = subexples.getKey();
		int nSubexp2ID = subexp2.getKey();
		WebNode child = null;

		if (subexples.getNodeType() == 4)
		{
			WebOperatorNode on = (WebOperatorNode) subexples;
			int function = on.getFunction();
			if (function == 21)
			{
				child = subexples.getFirstChild();
				nSubexpID = child.getKey();
			}
		}

		if (subexp2.getNodeType() == 4)
		{
			WebOperatorNode on = (WebOperatorNode) subexp2;
			int function = on.getFunction();
			if (function == 21)
			{
				child = subexp2.getFirstChild();
				nSubexp2ID = child.getKey();
			}
		}

		// Operator editing uses event 262144025, and the select posts the chosen type under its
		// argument 262144010.
		WebEvent event = getEventTargetExpressionBean().getWebEvent(262144025);
		String eventStr = event.getArgumentName(262144010);

		Tag sel = getTagsFactory().newSelectTag();
		sel.setId(eventStr);
		sel.setAttribute("name", eventStr);

		MarkupOutput sb = sel.getContent();
		// The four options use values 1 to 4 with the uppercased labels prepared in
		// initExpressionBeanTransform. Only the option equal to the current type is selected.
		HTMLHelper.generateOPTION(sb, 0, String.valueOf(1), _andDescriptor,
				(nSelectedIndex == 1), "");
		HTMLHelper.generateOPTION(sb, 0, String.valueOf(2), _orDescriptor,
				(nSelectedIndex == 2), "");
		HTMLHelper.generateOPTION(sb, 0, String.valueOf(3), _andNotDescriptor,
				(nSelectedIndex == 3), "");
		HTMLHelper.generateOPTION(sb, 0, String.valueOf(4), _orNotDescriptor,
				(nSelectedIndex == 4), "");

		sel.render(out);

		// Accept posts both operand keys, under arguments 262144008 and 262144009, together with
		// the chosen operator.
		String subexpID1Arg = event.getArgumentName(262144008);
		String subexpID2Arg = event.getArgumentName(262144009);

		renderAcceptButton(out, event, new String[] { subexpID1Arg, String.valueOf(nSubexpID), subexpID2Arg,
				String.valueOf(nSubexp2ID) }, false);
		out.append("&nbsp;");
		renderCancelButton(out);
		out.append("&nbsp;");
	}

	protected void renderOperatorViewMode(MarkupOutput out, WebOperatorNode text, WebNode subexp1, WebNode subexp2, boolean disabled)
	{
		// The operator's own key is posted by the HTML edit button.
		int nID = ((WebNode) text).getKey();

		// Functions other than 19 and 20 map to no label, so getOperatorName returns an empty
		// string for them.
		String szText = getOperatorName(getOperatorType(text, subexp2));
		int nSubexpID = subexp1.getKey();
		int nSubExp2ID = subexp2.getKey();

		boolean canUngroup = false;
		boolean canGroup = false;

		// Group and ungroup are checked with the operands' own keys, before Not nodes are
		// unwrapped below. The keys posted with events use the unwrapped child keys.
		if (!disabled)
		{
			canUngroup = _expressionBean.getExpression().getExpressionHelper().canUngroup(nSubexpID, nSubExp2ID);
			canGroup = _expressionBean.getExpression().getExpressionHelper().canGroup(nSubexpID, nSubExp2ID);
		}

		// canEditOperator allows editing only in edit mode 1 here; subclasses may also look at the
		// operands.
		boolean canEdit = canEditOperator(subexp1, subexp2);

		WebNode child = null;
		if (subexp1.getNodeType() == 4)
		{
			WebOperatorNode on = (WebOperatorNode) subexp1;
			int function = on.getFunction();
			if (function == 21)
			{
				child = subexp1.getFirstChild();
				nSubexpID = child.getKey();
			}
		}

		if (subexp2.getNodeType() == 4)
		{
			WebOperatorNode on = (WebOperatorNode) subexp2;
			int function = on.getFunction();
			if (function == 21)
			{
				child = subexp2.getFirstChild();
				nSubExp2ID = child.getKey();
			}
		}

		// Editable DHTML shows a clickable span that opens the operators context menu when context
		// menus are enabled. Other cases show a styled label and, for editable HTML, an edit
		// image.
		if (isEditable() && isDHTML)
		{
			Tag tag = getTagsFactory().newSpanTag();

			if (canEdit)
			{
				tag.setCssClass(_cssBranchOperatorEditable);
				
				if (isContextMenusEnabled())
				{
					tag.setAttribute("onclick", "displayContextMenu(this, event);");
					getContextMenu("operators").attachTo(tag);
				}
			}
			else
			{
				tag.setCssClass(_cssBranchOperatorNonEditable);
			}

			tag.addTextChild(szText.toUpperCase(Locale.ENGLISH));
			tag.render(out);

		}
		else
		{
			// The label is uppercased with the English locale, which avoids locale-specific case
			// rules.
			Tag tag = getTagsFactory().newSpanTag();
			if (isEditable() )
			{
				tag.setCssClass(_cssOperator);
			}
			else
			{
				tag.setCssClass(_cssOperatorNonEditable);
			}

			tag.addTextChild(szText.toUpperCase(Locale.ENGLISH), true);
			tag.render(out);

			out.append("&nbsp;");

			if (isEditable() && canEdit)
			{
				WebEvent cwe = getEditEvent();
				String operandsArg = cwe.getArgumentName(262144001);
				String subexpArg = cwe.getArgumentName(262144029);
				// The edit event posts the operator key and the operand pair as "left:right". For
				// example, operands 3 and 9 give 3:9.
				String args = generateMultiEventArgumentString(cwe, new String[] { operandsArg, String.valueOf(nID),
						subexpArg, String.valueOf(nSubexpID + ":" + nSubExp2ID) }, false);

				String multiEventStr = _multiEvent.getArgumentName(1024001);

				String imgIconWhite = "mstrIcon-ls mstrIconEdit";
				InputTag buttonTag = HTMLHelper.newInputImage(multiEventStr, _imgBlank, "1", "1",
						getDescriptor(1088), newNamespaceEncoder());
				buttonTag.setAttribute("id", "editButton");
				buttonTag.setAttribute("align", "absmiddle");
				buttonTag.setValue(args);
				buttonTag.setCssClass(imgIconWhite);
				buttonTag.render(out);
			}
		}

		// Shift-left uses event 262144013 with both operand keys. With auto-synchronize on it also
		// submits the apply event.
		if (canUngroup && isEditable() )
		{
			WebEvent swe = getEventTargetExpressionBean().getWebEvent(262144013);
			out.append("&nbsp;");
			String imgIcon = "mstrIcon-ls mstrIconShiftLeft";
			String sImgName = "shiftLeftButton";
			//use a image input for a11y
			
			InputTag imgInput = HTMLHelper.newInputImage(sImgName, _imgBlank, "1", "1", getDescriptor(5896),
					newNamespaceEncoder());
			imgInput.setAttribute("id", sImgName);
			imgInput.setAttribute("align", "absmiddle");
			imgInput.setCssClass(imgIcon);
			
			// Update-manager script path; with isUpdateManagerEnabled false in this class, the
			// HTML multi-event path below is used.
			if ((isDHTML) && isUpdateManagerEnabled())				
			{
				StringBuffer emethod = new StringBuffer();
				emethod.append(getBeginJavaScriptCall());

				// The UngroupEvent
				String path = getEventTargetExpressionBean().getPath();

				generateUpdateManagerEventJSString(emethod, path, swe, new String[] {
						String.valueOf(262144008), String.valueOf(nSubexpID),
						String.valueOf(262144009), String.valueOf(nSubExp2ID) }, true);

				// With auto-synchronize on, the apply event follows in the same onclick so the
				// change is applied at once.
				if (isAutoSynchronizeEnabled())
				{
					String value = getAutoApply() ? "1" : "0";
					generateUpdateManagerEventJSString(emethod, getEventTargetExpressionBean().getPath(),
							getApplyEvent(), new String[] { String.valueOf(262144034),
									value }, false);
				}

				imgInput.setAttribute("onclick", emethod.toString());
			}
			else
			{
				// In HTML mode both events are serialized into the image input's value under the
				// multi-event name.
				imgInput.setAttribute("name", _multiEvent.getArgumentName(1024001));

				String args = null;
				if (isAutoSynchronizeEnabled())
				{
					String value = "0";
					if (getAutoApply())
					{
						value = "1";
					}

					String[] subargs = { swe.getArgumentName(262144008), String.valueOf(nSubexpID),
							swe.getArgumentName(262144009), String.valueOf(nSubExp2ID) };

					String[] subargs2 = { _applyEvent.getArgumentName(262144034), value };

					args = generateMultiEventArgumentString(new WebEvent[] { swe, getApplyEvent() }, new String[][] {
							subargs, subargs2 }, true);
				}
				else
				{
					String param1 = swe.getArgumentName(262144008);
					String param2 = swe.getArgumentName(262144009);
					String[] subargs = new String[] { param1, String.valueOf(nSubexpID), param2,
							String.valueOf(nSubExp2ID) };
					args = generateMultiEventArgumentString(swe, subargs, true);
				}
				imgInput.setValue(args);
			}
			imgInput.render(out);
			
			out.append("\n");
		}

		if (canGroup && isEditable())
		{
			// Shift-right uses event 262144014 and the same argument layout as shift-left.
			WebEvent gwe = getEventTargetExpressionBean().getWebEvent(262144014);
			out.append("&nbsp;");
			String imgIcon = "mstrIcon-ls mstrIconShiftRight";
			String sImgName = "shiftRightButton";
			//use a image input for a11y
			
			InputTag imgInput = HTMLHelper.newInputImage(sImgName, _imgBlank, "1", "1", getDescriptor(5895),
					newNamespaceEncoder());
			imgInput.setCssClass(imgIcon);
			imgInput.setAttribute("id", sImgName);
			imgInput.setAttribute("align", "absmiddle");
			
				// The same script or multi-event choice as the ungroup button.
				if ((isDHTML)  && isUpdateManagerEnabled())				
				{
					StringBuffer emethod = new StringBuffer();
					emethod.append(getBeginJavaScriptCall());

					// The GroupEvent
					String path = getEventTargetExpressionBean().getPath();

					generateUpdateManagerEventJSString(emethod, path, gwe, new String[] {
							String.valueOf(262144008), String.valueOf(nSubexpID),
							String.valueOf(262144009), String.valueOf(nSubExp2ID) }, true);

					if (isAutoSynchronizeEnabled())
					{
						String value = getAutoApply() ? "1" : "0";
						generateUpdateManagerEventJSString(emethod, getEventTargetExpressionBean().getPath(),
								getApplyEvent(), new String[] { String.valueOf(262144034),
										value }, false);
					}

					imgInput.setAttribute("onclick", emethod.toString());
				}
				else
				{
					imgInput.setAttribute("align", "absmiddle");
					
					String args = null;
					if (isAutoSynchronizeEnabled())
					{
						String value = "0";
						if (getAutoApply())
						{
							value = "1";
						}

						String[] subargs = { gwe.getArgumentName(262144008), String.valueOf(nSubexpID),
								gwe.getArgumentName(262144009), String.valueOf(nSubExp2ID) };

						String[] subargs2 = { _applyEvent.getArgumentName(262144034), value };

						args = generateMultiEventArgumentString(new WebEvent[] {gwe, getApplyEvent()}, new String[][] {
								subargs, subargs2 }, true);
					}
					else
					{
						String param1 = gwe.getArgumentName(262144008);
						String param2 = gwe.getArgumentName(262144009);
						String[] subargs = new String[] { param1, String.valueOf(nSubexpID), param2,
								String.valueOf(nSubExp2ID) };
						args = generateMultiEventArgumentString(gwe, subargs, true);
					}

					imgInput.setAttribute("name", _multiEvent.getArgumentName(1024001));
					imgInput.setValue(args);
				}
			
			imgInput.render(out);
			out.append("\n");
		}
	}

	protected boolean canEditOperator(WebNode subexp1, WebNode subexp2)
	{
		// The operands are ignored here; only edit mode 1 allows operator editing.
		return _expressionBean.getExpressionEditMode() == 1;

	}

	protected void renderSubExpressionViewMode(MarkupOutput out, WebExpression expression, WebNode node, int mode,
			boolean canEdit)
	{
		// A null node writes nothing.
		if (node == null)
		{
			return;
		}
		// The canEdit argument is the report-editor flag passed down from renderSubExpression.
		// isEditableFilterExpr returns true only when the transform is editable and that flag is
		// false, so report-editor views get no delete button.
		boolean editable = isEditableFilterExpr(node, canEdit);
		renderRemoveSubexpressionButton(out, node, editable);

		MarkupOutput curOut = out;
		Tag cellTag = null;

		// Stacked mode puts the body in its own full-width, top-aligned cell after the delete
		// cell.
		if (isStackedSubexpEnabled())
		{
			cellTag = getTagsFactory().newCellTag();
			cellTag.setAttribute("width", "100%");
			cellTag.setAttribute("valign", "TOP");
			curOut = cellTag.getContent();
		}

		// The report-editor flag becomes bLast, which suppresses the trailing icons, and the
		// editable flag becomes showDelete.
		renderSubexpressionBodyViewMode(curOut, expression, node, mode, canEdit, editable);

		// Move buttons are offered only outside the report editor, and only for editable nodes.
		if (!canEdit)
		{
			renderUpAndDownButtons(curOut, node, editable);
		}

		if (isStackedSubexpEnabled() && cellTag != null)
		{
			cellTag.render(out);
		}

	}

	/**
	 * @param node
	 * @param editable
	 * @param out
	 * @throws IllegalStateException
	 * @throws IllegalArgumentException
	 * @throws UnmodifiableException
	 * @deprecated the arguments are out of order; use renderUpAndDownButtons(MarkupOutput, WebNode, boolean)
	 */
	@Deprecated
	protected void renderUpAndDownButtons(WebNode node, boolean editable, MarkupOutput out)
	throws UnmodifiableException, IllegalArgumentException, IllegalStateException
	{
		// Deprecated order of arguments; delegates unchanged.
		renderUpAndDownButtons(out, node, editable);
	}
	
	protected void renderUpAndDownButtons(MarkupOutput out, WebNode node, boolean editable)
	throws UnmodifiableException, IllegalArgumentException, IllegalStateException
	{
		// Each button appears independently, so the first sibling gets only Down and the last gets
		// only Up when the helper allows those swaps.
		if (editable && canMoveUp(node))
		{
			renderUpButton(out, node);
		}

		if (editable && canMoveDown(node))
		{
			renderDownButton(out, node);
		}
	}

    /**
     * This method implements rendering of one subexpression details in View mode.
     *
     * @param input      MarkupOutput where the subexpression is rendered
     * @param expression WebExpression current expression
     * @param node       WebNode current expression element
     * @param level      int nesting level, used to build the stacked separator
     * @param bLast      boolean when true, the trailing tooltip and edit icons are not rendered
     * @param showDelete boolean flag which indicates that the subexpression
     *                   may be rendered as editable.
     */
    protected void renderSubexpressionBodyViewMode(MarkupOutput input,
                                                   WebExpression expression,
                                                   WebNode node,
                                                   int level,
                                                   boolean bLast,
                                                   boolean showDelete)
            throws ClassCastException,
            UnmodifiableException,
            IllegalStateException,
            IllegalArgumentException {

        int nodeKey = node.getKey();
        int nodeType = node.getExpressionType();
        WebEvent setFilterNodeDetailsEvent = getEditEvent();
        // A new ExpressionObject wraps the whole expression with the app context and working set,
        // and setActiveExpID then selects this node for the filter transform.
        ExpressionObject expressionObject = WebBeanFactory.getInstance().newExpressionObject(expression, getAppContext(), getWorkingSet());
        // newFet is a factory hook; the returned transform is configured below and then renders
        // the node.
        ExpressionFilterTransform fet = newFet();

        // Without an expression object or with node key -1, nothing at all is written, not even
        // indentation.
        if (expressionObject == null || nodeKey == -1) {
            return;
        }

        expressionObject.setActiveExpID(nodeKey);

        // DHTML styles links and prompts for click editing. HTML mode only picks span classes, and
        // the edit image is added at the end.
        if (isDHTML) {
            fet.setFormName(_formName);
            fet.setCancelledPromptCSPAN(_cssTextNonEditable);
            fet.setDormantPromptStyle("dormantPromptIcon");
            fet.setDormantPromptTitle(getDescriptor(5855));

            // Deletable, editable nodes in DHTML use render mode 2 with clickable links that
            // submit the edit event with "argName~key".
            if (showDelete && canEditSubexpression(node)) {
                fet.setRenderMode(2);
                fet.setUnitDescCSPAN(_cssObjectName);
                fet.setLinkCSPAN(_cssTextEditable);
                // For example, node key 5 gives the edit event's argument 262144001 name followed
                // by ~5.
                String linkArgName = setFilterNodeDetailsEvent.getArgumentName(262144001);
                String expressionLinkArg = linkArgName + "~" + nodeKey;

                // Embedded prompts get their own click script, which submits the
                // edit-embedded-prompt event with the same argument.
                if (supportsPromptEditor()) {
                    WebEvent editEmbeddedPromptEvent = getEditEmbeddedPromptEvent();
                    int embeddedPromptEvent = editEmbeddedPromptEvent.getID();
                    fet.setEmbeddedPromptJS(getValidateJavaScript()
                            + getOnClickJavaScript()
                            + getSubmitFeArgsJS(_formName, embeddedPromptEvent, expressionLinkArg));

                }

                String linkJS = getValidateJavaScript()
                        + getOnClickJavaScript()
                        + getSubmitFeArgsJS(_formName, setFilterNodeDetailsEvent.getID(), expressionLinkArg);
                fet.setLinkJS(linkJS);
            } else {
                // Read-only DHTML rendering uses mode 1, with error styles when
                // isSubexpressionInError is true (never in this class).
                fet.setRenderMode(1);
                if (isSubexpressionInError(node)) {
                    fet.setUnitDescCSPAN(_cssObjectNameInError);
                    fet.setOperatorCSPAN(_cssOperatorInError);
                    fet.setValueCSPAN(_cssConstantInError);
                } else {
                    fet.setUnitDescCSPAN(_cssObjectNameNonEditable);
                    fet.setOperatorCSPAN(_cssOperatorNonEditable);
                    fet.setValueCSPAN(_cssConstantNonEditable);
                }
            }
        } else {
            // HTML mode always uses render mode 1; only the span styles depend on editability.
            fet.setRenderMode(1);
            if (showDelete && canEditSubexpression(node)) {
                fet.setUnitDescCSPAN(_cssObjectName);
                fet.setOperatorCSPAN(_cssOperator);
                fet.setValueCSPAN(_cssConstant);
            } else {
                fet.setUnitDescCSPAN(_cssObjectNameNonEditable);
                fet.setOperatorCSPAN(_cssOperatorNonEditable);
                fet.setValueCSPAN(_cssConstantNonEditable);
            }
        }

        // level minus one separators, used only when stacked.
        StringBuffer stackedSeparator = new StringBuffer();
        if (isStackedSubexpEnabled()) {
            for (int i = 1; i < level; i++) {
                stackedSeparator.append(getSeparator());
            }
        }

        // 13: embedded filter
        if (nodeType == 13) {
            // For embedded filters (type 13): when deletable or when expansion is off, the filter
            // is shown collapsed by name and the indentation is written here. Otherwise the
            // transform expands it, unless empty, and receives the separator so it can indent its
            // own lines.
            if (showDelete || _expandEmbeddedFiltersParam.getValue() != Boolean.TRUE) {
                fet.setExpandEmbeddedFilter(false);
                fet.setEmbeddedObjCSPAN(_cssObjectNameNonEditable);
                input.append(stackedSeparator.toString());
            } else {
                if (!isEmbeddedFilterEmpty(node)) {
                    fet.setExpandEmbeddedFilter(true);
                } else {
                    fet.setEmbeddedObjCSPAN(_cssObjectNameNonEditable);
                }
                fet.setEmbeddedFilterSeparator(stackedSeparator.toString());
            }
        } else {
            input.append(stackedSeparator.toString());
        }

        // The where-clause wording for the filter transform comes from descriptor 2793.
        fet.setWhereClauseStr(getDescriptor(2793));

        // In read-only views, a child of a leading Not node is wrapped as the uppercased
        // descriptor 1099 text, an opening parenthesis, the body and a closing parenthesis.
        if (!isEditable() && isParentFirstNotNode(node)) {
            Tag byML = getTagsFactory().newSpanTag();
            byML.setCssClass(_cssTextNonEditable);
            byML.addTextChild(getDescriptor(1099).toUpperCase(Locale.US), true);
            byML.addTextChild(" (");
            byML.render(input);
        }

        // Only the value 0 switches dynamic dates to static display.
        if (getIntValue(_dynamicDateDisplayParam) == 0) {
            fet.setShowDynamicDatesAsStatic(true);
        }
        // The filter transform writes the node's text into the same output, after any indentation
        // and prefix.
        fet.transform(expressionObject, input);

        if (!isEditable() && isParentFirstNotNode(node)) {
            Tag part01 = getTagsFactory().newSpanTag();
            part01.setCssClass(_cssTextNonEditable);
            part01.addTextChild(")");
            part01.render(input);
        }

        if (!bLast) {
            // The tooltip image is considered only when the tooltip feature is enabled (false
            // here) outside view limits, for node types 12 and 10, and when the tooltip text is
            // non-empty.
            if (isMetricDimtyTooltipEnabled() && !isViewLimit()) {
                if ((nodeType == 12)
                        || (nodeType == 10)) {
                    String tooltip = getTooltipReportObjects();
                    if (tooltip.length() > 0) {
                        ImageTag image = getTagsFactory().newImageTag();
                        image.setSrc(_imgBlank);
                        image.setAlt(tooltip);
                        image.setAttribute("align", "top");
                        image.setCssClass("mstrIcon-ls mstrIconMetricQualInfoImage");
                        image.render(input);
                        input.append("&nbsp;");
                    }
                }
            }

            // Stacked rows get a trailing space before any edit icon.
            if (isStackedSubexpEnabled()) {
                input.append("&nbsp;");
            }

            // HTML mode adds an edit image for deletable, editable, non-embedded-filter nodes. It
            // posts the edit event with the node key under the multi-event name.
            if (showDelete && !isDHTML && nodeType != 13 && canEditSubexpression(node)) {
                String onclickstring = generateMultiEventArgumentString(
                        setFilterNodeDetailsEvent,
                        new String[]{
                                setFilterNodeDetailsEvent.getArgumentName(262144001),
                                String.valueOf(node.getKey())
                        },
                        false
                );
                String inputName = _multiEvent.getArgumentName(1024001);
                String cssClass = "mstrIcon-ls mstrIconEdit";
                InputTag image = HTMLHelper.newInputImage(inputName,
                        _imgBlank,
                        "1",
                        "1",
                        getDescriptor(1088),
                        newNamespaceEncoder());
                image.setCssClass(cssClass);
                image.setAttribute("align", "absmiddle");
                image.setValue(onclickstring);
                image.render(input);

                input.append("&nbsp;");
            }
        }
    }

    protected ExpressionFilterTransform newFet() {
        // Override to change how individual subexpressions are rendered.
        return new ExpressionFilterTransform();
    }


    @Deprecated
    protected void renderSubexpressionBodyViewMode(WebExpression expression, WebNode node,
                                                   int level, boolean bLast, boolean showDelete, MarkupOutput outputContent)
            throws ClassCastException, UnmodifiableException, IllegalStateException, IllegalArgumentException {
        // Deprecated order of arguments; delegates unchanged.
        renderSubexpressionBodyViewMode(outputContent, expression, node, level, bLast, showDelete);
    }

    /**
     * returns an onClick JavaScript string that calls submitFEArgs
     *
     * @param targetFormName -(String) javascript form Name where the event is posted
     * @param eventID        -(int) id of the event to be posted
     * @param args           -(String) args string of the event
     * @return string of JavaScript
     */
    private String getSubmitFeArgsJS(String targetFormName, int eventID, String args) {
        // For example, form feForm, event 42 and args a~5 give submitFEArgs('feForm', '42',
        // 'a~5'). The args are inserted without escaping, so they must not contain quotes.
        String jsString = "submitFEArgs('" + targetFormName + "', '"
                + String.valueOf(eventID) + "', '"
                + args + "')";
        return jsString;
    }

    public String getEditExpressionJS() {
        // Hook; returns an empty script here.
        return "";
    }

    public String getExpBeanPath() {
        return _expressionBean.getPath();
    }

    protected boolean canMoveDown(WebNode node) {
        // A node without a parent can never move. Otherwise the expression helper decides whether
        // it can swap with its next sibling.
        return (node.getParent() != null
                && _expressionBean.getExpression().getExpressionHelper().canSwapWithNext(node));
    }

    protected boolean canMoveUp(WebNode node) {
        return (node.getParent() != null
                && _expressionBean.getExpression().getExpressionHelper().canSwapWithPrevious(node));
    }

    protected void renderDownButton(MarkupOutput input, WebNode node)
            throws IllegalStateException, IllegalArgumentException, UnmodifiableException {
        // Down uses event 262144012 with the node key under argument 262144001.
        WebEvent targetEvent = getEventTargetExpressionBean().getWebEvent(262144012);
        String imageSRC = "mstrIcon-ls mstrIconShiftDown";
        // The input name uses the same prefix as the up button's, so Up and Down buttons on one
        // node share a name and an id.
        String inputName = "shiftUpSubexpButton" + String.valueOf(node.getKey());

        InputTag image = HTMLHelper.newInputImage(inputName,
                _imgBlank,
                "1",
                "1",
                getDescriptor(2208),
                newNamespaceEncoder());
        image.setAttribute("id", inputName);
        image.setAttribute("align", "absmiddle");
        image.setCssClass(imageSRC);

        // Script path; the validate and click hooks are prefixed through
        // getSpecailBeginJavaScriptCall.
        if (isDHTML && isUpdateManagerEnabled()) {
            StringBuffer script = new StringBuffer();
            script.append(getSpecailBeginJavaScriptCall());

            generateUpdateManagerEventJSString(script
                    , getEventTargetExpressionBean().getPath()
                    , targetEvent
                    , new String[]{
                            String.valueOf(262144001),
                            String.valueOf(node.getKey())
                    }
                    , true);

            // With auto-synchronize on, the apply event is submitted right after the move.
            if (isAutoSynchronizeEnabled()) {
                String autoApplyString = getAutoApply() ? "1" : "0";
                generateUpdateManagerEventJSString(script
                        , getEventTargetExpressionBean().getPath()
                        , getApplyEvent()
                        , new String[]{
                                String.valueOf(262144034),
                                autoApplyString
                        }
                        , false);

            }
            image.setAttribute("onclick", script.toString());
        } else {

            String onClickString = null;
            // HTML path: the move event, and with auto-synchronize the apply event, are serialized
            // into the image's value.
            if (isAutoSynchronizeEnabled()) {
                String autoApplyString = getAutoApply() ? "1" : "0";
                onClickString = generateMultiEventArgumentString(new WebEvent[]{targetEvent, getApplyEvent()},
                        new String[][]{
                                {
                                        targetEvent.getArgumentName(262144001),
                                        String.valueOf(node.getKey())
                                },
                                {
                                        _applyEvent.getArgumentName(262144034),
                                        autoApplyString
                                }
                        },
                        true);
            } else {
                onClickString = generateMultiEventArgumentString(targetEvent,
                        new String[]{
                                targetEvent.getArgumentName(262144001),
                                String.valueOf(node.getKey())
                        },
                        true);

            }
            image.setAttribute("name", _multiEvent.getArgumentName(1024001));
            image.setValue(onClickString);
        }
        image.render(input);
        input.append("&nbsp;");
    }

    /**
     * Renders the Up button for one subexpression; older argument order.
     *
     * @param node          WebNode current expression element
     * @param outputContent MarkupOutput where the button is rendered
     */
    @Deprecated
    protected void renderUpButton(WebNode node, MarkupOutput outputContent) throws IllegalStateException, IllegalArgumentException, UnmodifiableException {
        // Deprecated order of arguments; delegates unchanged.
        renderUpButton(outputContent, node);
    }

    protected void renderUpButton(MarkupOutput input, WebNode node)
            throws IllegalStateException, IllegalArgumentException, UnmodifiableException {
        // Up uses event 262144011 with the node key under argument 262144001.
        WebEvent targetEvent = getEventTargetExpressionBean().getWebEvent(262144011);
        String imageSRC = "mstrIcon-ls mstrIconShiftUp";
        String inputName = "shiftUpSubexpButton" + String.valueOf(node.getKey());
        InputTag image = HTMLHelper.newInputImage(inputName,
                _imgBlank,
                "1",
                "1",
                getDescriptor(2207),
                newNamespaceEncoder());
        image.setAttribute("id", inputName);
        image.setAttribute("align", "absmiddle");
        image.setCssClass(imageSRC);

        // Same script and multi-event paths as the down button.
        if (isDHTML && isUpdateManagerEnabled()) {
            StringBuffer script = new StringBuffer();
            script.append(getSpecailBeginJavaScriptCall());
            generateUpdateManagerEventJSString(script
                    , getEventTargetExpressionBean().getPath()
                    , targetEvent
                    , new String[]{
                            String.valueOf(262144001),
                            String.valueOf(node.getKey())
                    }
                    , true);

            if (isAutoSynchronizeEnabled()) {
                String autoApplyString = getAutoApply() ? "1" : "0";
                generateUpdateManagerEventJSString(script
                        , getEventTargetExpressionBean().getPath()
                        , getApplyEvent()
                        , new String[]{
                                String.valueOf(262144034),
                                autoApplyString
                        }
                        , false);

            }
            image.setAttribute("onclick", script.toString());
        } else {
            String onClickString = null;
            if (isAutoSynchronizeEnabled()) {
                String autoApplyString = getAutoApply() ? "1" : "0";
                onClickString = generateMultiEventArgumentString(new WebEvent[]{targetEvent, getApplyEvent()},
                        new String[][]{
                                {
                                        targetEvent.getArgumentName(262144001),
                                        String.valueOf(node.getKey())
                                },
                                {
                                        _applyEvent.getArgumentName(262144034),
                                        autoApplyString
                                }
                        },
                        true);
            } else {
                onClickString = generateMultiEventArgumentString(targetEvent,
                        new String[]{
                                targetEvent.getArgumentName(262144001),
                                String.valueOf(node.getKey())
                        },
                        true);

            }
            image.setAttribute("name", _multiEvent.getArgumentName(1024001));
            image.setValue(onClickString);
        }
        image.render(input);
        input.append("&nbsp;");
    }

    /**
     * This method implements rendering of remove button for one subexpression in View mode.
     * When stacked subexpressions are enabled, the button is wrapped in a cell, and a blank
     * spacer image is rendered in place of a hidden button.
     *
     * @param input      MarkupOutput the same object all other strings rendered.
     * @param node       WebNode current expression element to which this button associated.
     * @param showDelete boolean indicates if remove button shoud be shown or not.
     */
    protected void renderRemoveSubexpressionButton(MarkupOutput input,
                                                   WebNode node,
                                                   boolean showDelete) {
        MarkupOutput destInput = input;
        Tag cellCRToAlignButtons = null;
        // In stacked mode the delete button gets its own centred, top-aligned cell so the buttons
        // line up down the column.
        if (isStackedSubexpEnabled()) {
            cellCRToAlignButtons = getTagsFactory().newCellTag();
            cellCRToAlignButtons.setAttribute("align", "CENTER");
            cellCRToAlignButtons.setAttribute("valign", "TOP");
            cellCRToAlignButtons.setAttribute("nowrap", "1");
            destInput = cellCRToAlignButtons.getContent();
        }
        // Deletable nodes get an image that submits delete event 262144021 with the node key, plus
        // the apply event when auto-synchronizing.
        if (showDelete) {
            WebEvent targetEvent = getDeleteEvent();
            String imageSRC = "mstrIcon-ls mstrIconDelete";
            String inputName = "deleteButton" + String.valueOf(node.getKey());
            InputTag image = HTMLHelper.newInputImage(inputName,
                    _imgBlank,
                    "1",
                    "1",
                    getDescriptor(2224),
                    newNamespaceEncoder());
            image.setAttribute("align", "absmiddle");
            image.setAttribute("id", inputName);
            image.setCssClass(imageSRC);

            // The update-manager script is built by generateDeleteSubExpressionClickJS, which
            // subclasses may override.
            if (isDHTML && isUpdateManagerEnabled()) {
                StringBuffer script = new StringBuffer();
                script.append(getSpecailBeginJavaScriptCall());
                generateDeleteSubExpressionClickJS(String.valueOf(node.getKey()), targetEvent, script);
                image.setAttribute("onclick", script.toString());
            } else {

                String onClickString = null;
                if (isAutoSynchronizeEnabled()) {
                    String autoApplyString = getAutoApply() ? "1" : "0";
                    onClickString = generateMultiEventArgumentString(new WebEvent[]{targetEvent, getApplyEvent()},
                            new String[][]{
                                    {
                                            targetEvent.getArgumentName(262144001),
                                            String.valueOf(node.getKey())
                                    },
                                    {
                                            _applyEvent.getArgumentName(262144034),
                                            autoApplyString
                                    }
                            },
                            true);

                } else {
                    onClickString = generateMultiEventArgumentString(targetEvent,
                            new String[]{
                                    targetEvent.getArgumentName(262144001),
                                    String.valueOf(node.getKey())
                            },
                            true);

                }
                image.setAttribute("name", _multiEvent.getArgumentName(1024001));
                image.setValue(onClickString);
            }
            image.render(destInput);
            destInput.append("&nbsp;");
        } else if (isStackedSubexpEnabled()) {
            ImageTag blank = getTagsFactory().newImageTag();
            blank.setSrc(_imgBlank);
            blank.setWidth("15");
            blank.setHeight("1");
            blank.render(destInput);
        }
        // The cell is written to the real output only after its content is complete.
        if (isStackedSubexpEnabled() && cellCRToAlignButtons != null) {
            cellCRToAlignButtons.render(input);
        }
    }

    protected void generateDeleteSubExpressionClickJS(String subExpressionID, WebEvent targetEvent, StringBuffer script) {
        // Submits the delete event with the subexpression key under argument 262144001, preceded
        // by restore state.
        generateUpdateManagerEventJSString(script
                , getEventTargetExpressionBean().getPath()
                , targetEvent
                , new String[]{
                        String.valueOf(262144001),
                        subExpressionID
                }
                , true);

        // With auto-synchronize on, the apply event follows, carrying the auto-apply flag under
        // argument 262144034.
        if (isAutoSynchronizeEnabled()) {
            String autoApplyString = getAutoApply() ? "1" : "0";
            generateUpdateManagerEventJSString(script
                    , getEventTargetExpressionBean().getPath()
                    , getApplyEvent()
                    , new String[]{
                            String.valueOf(262144034),
                            autoApplyString
                    }
                    , false);

        }
    }

    /**
     * Override this method to add your specific events.
     * You should call superclass method first and after that add your own events.
     */
    protected void addEventHiddenInputs(ArrayList events) {
        // Add-condition is posted only in edit mode 1 and only when its button is shown.
        if (_expressionBean.getExpressionEditMode() == 1
                && _showAddConditionButton.getValue() == Boolean.TRUE) {
            WebEvent addConditionEvent = getAddConditionEvent();
            if (addConditionEvent != null) {
                events.add(addConditionEvent);
            }
        }
        // Apply and cancel-all are needed only when changes are applied by hand in edit mode 1.
        if (!isAutoSynchronizeEnabled() && _expressionBean.getExpressionEditMode() == 1) {
            events.add(getApplyEvent());
            events.add(getCancelAllEvent());
        }

        // Any edit mode other than 1 has an open editor, so its cancel event is included.
        if (_expressionBean.getExpressionEditMode() != 1) {
            events.add(getCancelEvent());
        }

        // Mode 4 is the element cart, so its add, remove, search and paging events are included.
        if (_expressionBean.getExpressionEditMode() == 4) {
            events.add(getAddElementsEvent());
            events.add(getRemoveElementsEvent());
            events.add(getElemsSearchEvent());
            events.add(getNextPageEvent());
            events.add(getPrevPageEvent());
            events.add(getFirstPageEvent());
            events.add(getLastPageEvent());
        }
        // isEditable is always true here, so the edit, edit-prompt and remove-prompt events are
        // always included in this class.
        if (isEditable()) {
            events.add(getEditEvent());
            events.add(getEditEmbeddedPromptEvent());
            events.add(getRemovePromptEvent());

        }

        // Mode 2 is the add wizard, which posts create-subexpression.
        if (_expressionBean.getExpressionEditMode() == 2) {
            events.add(getCreateSubexpressionEvent());
        }
        // Modes 3, 4 and 5 are the attribute editors, which use the form/elements toggle.
        if (_expressionBean.getExpressionEditMode() == 4
                || _expressionBean.getExpressionEditMode() == 5
                || _expressionBean.getExpressionEditMode() == 3) {
            events.add(getToggleAQFormElemsEvent());
        }
    }

    /**
     * Render event hidden inputs. Inherited classes should override
     * {@link #addEventHiddenInputs(java.util.ArrayList)} method to add extra events.
     * This method should be overriden only in special cases when you need to redefine
     * the process of rendering of event inputs.
     *
     * @param output MarkupOutput output where these hidden elements should be rendered.
     */
    protected void renderEventHiddenInputs(MarkupOutput output) {
        ArrayList events = new ArrayList();
        // The multi-event must always be present, because the HTML controls post through its
        // argument name.
        events.add(_multiEvent);
        // Subclasses add their events through this hook rather than by overriding the rendering
        // itself.
        addEventHiddenInputs(events);
        // All events are written as hidden inputs in one call, using the DHTML flag and this
        // transform's state level.
        HTMLHelper.generateHiddenInputsForEventList(output,
                getContainerServices(),
                0,
                events,
                isDHTML,
                getBeanStateLevel(),
                newNamespaceEncoder()
        );
    }


    /**
     * This method renders Cancel button which can be placed on expression transform.
     * Nothing is rendered unless the inline accept/cancel buttons parameter is set.
     * The Cancel button is rendered in two modes:
     * <ul>
     * <li>DHTML mode - as a submit button.</li>
     * <li>HTML Mode - as an image button.</li>
     * </ul>
     *
     * @param input MarkupOutput
     */
    @Override
    protected void renderCancelButton(MarkupOutput input) {
        // Nothing is rendered unless the inline-buttons parameter is on.
        if (isTrue(_showInlineAcceptCancelButtonsParam)) {
            WebEvent cancelEvent = getCancelEvent();
            InputTag button;
            // DHTML uses a plain submit named by the cancel event id; HTML uses a blank image
            // input with the same name.
            if (isDHTML) {
                button = HTMLHelper.newInputSubmit(String.valueOf(cancelEvent.getID()), getDescriptor(2223), newNamespaceEncoder());
                button.setCssClass("mstrButton");
            } else {
                button = HTMLHelper.newInputImage(String.valueOf(cancelEvent.getID()),
                        _imgBlank,
                        "1",
                        "1",
                        getDescriptor(2223),
                        newNamespaceEncoder());
                button.setCssClass("mstrIcon-ls mstrIconCancel");
                button.setAttribute("align", "absmiddle");
            }
            button.render(input);
        }
    }

    /**
     * Tells whether the accept and cancel buttons should be rendered.
     *
     * @return always <code>true</code>.
     */
    protected boolean shallRenderAcceptCancell() {
        // Always true here; overrides can suppress the inline buttons without changing the
        // parameter.
        return true;
    }

    /**
     * This method should render an Accept button. It can be overriden very
     * differently depending on custom functionality of the transform for which
     * this button will be implemented.
     * This method will render accept button depending on DHTML mode:
     * <ul>
     * <li>DHTML - submit</li>
     * <li>HTML - image button</li>
     * </ul>
     *
     * @param input       MarkupOutput
     * @param targetEvent WebEvent
     * @param targetArgs  String[]
     * @param isDefault   boolean Indicates if this is the default
     *                    submit button (i.e. will be clicked if user presses
     *                    Enter key.)
     */
    protected void renderAcceptButton(MarkupOutput input,
                                      WebEvent targetEvent,
                                      String[] targetArgs,
                                      boolean isDefault) {

        if (isTrue(_showInlineAcceptCancelButtonsParam)) {
            // The fixed name matches the default of the submit-button-name parameter used by the
            // keydown handlers.
            String inputName = "acceptButton";
            InputTag button;
            // Script path: a submit button whose onclick submits the target event and, when
            // auto-synchronizing, the apply event.
            if (isDHTML && isUpdateManagerEnabled()) {
                button = HTMLHelper.newInputSubmit(inputName, getDescriptor(2222), newNamespaceEncoder());
                button.setCssClass("mstrButton");
                StringBuffer script = new StringBuffer();
                script.append(getBeginJavaScriptCall());
                generateUpdateManagerEventJSString(script, getEventTargetExpressionBean().getPath(), targetEvent, targetArgs, false);
                if (isAutoSynchronizeEnabled()) {
                    String autoApplyString = getAutoApply() ? "1" : "0";
                    generateUpdateManagerEventJSString(script
                            , getEventTargetExpressionBean().getPath()
                            , getApplyEvent()
                            , new String[]{
                                    String.valueOf(262144034),
                                    autoApplyString
                            }
                            , false);

                }
                // handles the Enter key pressed on the button
                button.setAttribute("onkeydown", "javascript:checkEnterKeyDown(this, event, 'INPUT');");
                // The script is the whole onclick; the button's own submit behaviour is left to
                // getBeginJavaScriptCall and the client.
                button.setAttribute("onclick", script.toString());
            } else {
                // HTML path: an image input that posts the serialized target event, with apply
                // when auto-synchronizing, under the multi-event name.
                String imageSRC = "mstrIcon-ls mstrIconApply";
                button = HTMLHelper.newInputImage(inputName,
                        _imgBlank,
                        "1",
                        "1",
                        getDescriptor(2222),
                        newNamespaceEncoder());
                button.setAttribute("id", inputName);
                button.setCssClass(imageSRC);
                button.setAttribute("align", "absmiddle");

                String onClickString = null;
                // targetArgs may be null, and callers do pass null. That entry is then serialized
                // with no extra arguments.
                if (isAutoSynchronizeEnabled()) {
                    String autoApplyString = getAutoApply() ? "1" : "0";
                    onClickString = generateMultiEventArgumentString(new WebEvent[]{targetEvent, getApplyEvent()},
                            new String[][]{
                                    targetArgs,
                                    {
                                            _applyEvent.getArgumentName(262144034),
                                            autoApplyString
                                    }
                            },
                            false);

                } else {
                    onClickString = generateMultiEventArgumentString(targetEvent, targetArgs, false);

                }
                button.setAttribute("name", _multiEvent.getArgumentName(1024001));
                button.setValue(onClickString);

                // Only HTML image buttons are marked as the default submit, and only when the
                // caller asks.
                if (isDefault && !isDHTML) {
                    button.setDefault(true);
                }
            }
            // Extra attributes from getAttributesForAcceptButton, none in this class, are applied
            // last, so they override attributes set above.
            addAttrsToTag(getAttributesForAcceptButton(), button);
            button.render(input);
        }
    }

	protected void renderJavascript(MarkupOutput out) {
		// Only DHTML gets scripts: the calendar, filter and editor script files are registered,
		// the bone is registered, and calendar setup follows for editable views.
		if (isDHTML) {
			addDynamicScriptFile("Calendar.js", "CalendarScript");
			// Script for filter editor
			addDynamicScriptFile("Filter2.js", "Filter2Script");
			addDynamicScriptFile("mstrFilterEditorImpl.js", "mstrFilterEditorImplScript");

			renderRegisterBone(out);

			if (isEditable()) {
				// The calendar is created here even when no calendar button was shown, because
				// displayDescriptors always runs for editable views.
				final GGCalendar cal = getCalendar();
				// _isCalendarButtonShown is set only by renderAQQualifyConstantTextbox during this
				// render, so the calendar setup runs only after a date-capable textbox was drawn.
				if (_isCalendarButtonShown && isDHTML) {

					// The id is built from event 262144016's argument 262144029 plus the bean
					// name, the same formula renderAQQualifyAttrForms uses for the form select in
					// constant mode.
					WebEvent restoreStateEvent = getEventTargetExpressionBean().getWebEvent(262144016);
					String idAttributeName = restoreStateEvent.getArgumentName(262144029) + "_"
							+ getExpressionBean().getName();
					cal.showOrHideCalendarButton(out, idAttributeName);
					cal.updateOperator(out, "functionAndFunctionTypeCombo_" + getExpressionBean().getName());
				}
				cal.displayDescriptors(out);

			}
		}
	}

	@Override
	protected void setBoneProperties(JsonGenerator json) {
		// The client receives the edit mode, a features object and the editable flag.
		json.setProperty("editMode", _expressionBean.getExpressionEditMode());
		json.setProperty("features", getFeaturesJsonGenerator());
		json.setProperty("isEditable", isEditable());

		// Attribute form qualifications (edit modes 3 and 5) publish the ids of both the operator
		// and form selects. Metric qualifications (6 and 7) publish only the operator select id,
		// under the same key.
		if (isAttrFormQual() || isMetricQual()) {
			WebEvent restoreStateEvent = getEventTargetExpressionBean().getWebEvent(262144016);
			String idAttributeName;
			if (isAttrFormQual()) {
				idAttributeName = restoreStateEvent.getArgumentName(262144030) + "_"
						+ getExpressionBean().getName();
				json.setProperty("attrFormQualFunction", idAttributeName);
				idAttributeName = restoreStateEvent.getArgumentName(262144029) + "_"
						+ getExpressionBean().getName();
				json.setProperty("attrFormQualId", idAttributeName);
			} else {
				idAttributeName = restoreStateEvent.getArgumentName(262144030) + "_"
						+ getExpressionBean().getName();
				json.setProperty("attrFormQualFunction", idAttributeName);
			}

		}

		// Scripts queued while the edit controls were built are handed over as one string.
		if (initScripts.length() > 0) {
			json.setProperty("initScripts", initScripts.toString());
		}
		final ExpressionBean expressionBean = getExpressionBean();

		// Without a bean, only the superclass properties are set.
		if (expressionBean == null) {
			super.setBoneProperties(json);
			return;
		}
		// The expression and its root node must exist at this point; a null root would throw.
		final WebNode rootNode = expressionBean.getExpression().getRootNode();

		if (rootNode.getLastChild() != null) {
			for (int i = 0; i < rootNode.getChildCount(); i++) {
				WebNode webNode = rootNode.getChild(i);
				// Only the root's direct child whose key equals the active operator node key is
				// checked.
				if (webNode.getKey() == expressionBean.getActiveOperatorNodeKey()) {
					WebNode node = webNode.getLastChild();
					if (node instanceof WebTimeNode) {
						WebTimeNode timeNode = (WebTimeNode) node;
						// Only time nodes with data type 14, 15 or 16 that hold a dynamic date
						// publish their dynamic fields to the client under dd.
						if ((timeNode != null)
								&& ((timeNode.getDataType() == 14)
										|| (timeNode.getDataType() == 16)
										|| (timeNode.getDataType() == 15))
								&& timeNode.isDynamicDate()) {
							JsonGenerator dateValJson = new JsonGenerator();
							dateValJson.setProperty("tp", timeNode.getDataType());
							dateValJson.setProperty("dyt", timeNode.getDynamicTimeType());
							dateValJson.setProperty("do", timeNode.getDynamicDayOffset());
							dateValJson.setProperty("dmo", timeNode.getDynamicMonthOffset());
							dateValJson.setProperty("dm", timeNode.getDynamicMonth());
							dateValJson.setProperty("dd", timeNode.getDynamicDay());
							dateValJson.setProperty("dw", timeNode.getDynamicWeek());
							dateValJson.setProperty("dow", timeNode.getDynamicDayOfWeek());
							dateValJson.setProperty("txt", timeNode.getText());
							dateValJson.setProperty("dr", timeNode.getTime());
							dateValJson.setProperty("dh", timeNode.getDynamicHour());
							dateValJson.setProperty("dmi", timeNode.getDynamicMinute());
							json.setProperty("dd", dateValJson);
						}

					}
				}
			}

		}
		// Superclass properties are added last, in both the dynamic-date and the plain case.
		super.setBoneProperties(json);
	}

	private boolean isAttrFormQual() {
		// Edit modes 5 and 3 are the attribute form qualification modes.
		return (getExpressionBean().getExpressionEditMode() == 5)
				|| (getExpressionBean().getExpressionEditMode() == 3);
	}

	private boolean isMetricQual() {
		// Edit modes 7 and 6 are the metric qualification modes, matching the two accept events in
		// getMQAcceptEvent.
		return (getExpressionBean().getExpressionEditMode() == 7)
				|| (getExpressionBean().getExpressionEditMode() == 6);
	}

	private JsonGenerator getFeaturesJsonGenerator() {
		// Exposes whether the parent report has the is-view-report feature.
		JsonGenerator featuresGen = new JsonGenerator();
		featuresGen.setProperty("is-view-report", isViewReport());
		return featuresGen;
	}

	@Override
	protected String getBoneId() {
		// Matches the pane id written by getMainDivAttributes, so the bone and the pane share one
		// id.
		return getBeanName() + "_pane";
	}

	public WebEvent getAddElementsEvent() {
		// Each event getter looks up a fixed event id on the event target bean, which is the
		// expression bean unless overridden.
		return getEventTargetExpressionBean().getWebEvent(262144005);
	}

	public WebEvent getRemoveElementsEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144006);
	}

	public WebEvent getElemsSearchEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144009);
	}

	public WebEvent getFirstPageEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144028);
	}

	public WebEvent getLastPageEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144029);
	}

	public WebEvent getPrevPageEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144027);
	}

	public WebEvent getNextPageEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144026);
	}

	public WebEvent getApplyEvent() {
		// Cached by initExpressionBeanTransform from event 262144023. It stays null if that method
		// ran without a target bean.
		return _applyEvent;
	}

	@Override
	public WebEvent getCancelEvent() {
		// Unlike the other getters, this reads the expression bean directly rather than
		// getEventTargetExpressionBean, so overriding the target does not move the cancel event.
		return getExpressionBean().getWebEvent(262144015);
	}

	public WebEvent getHelpEvent() {
		return null;
	}

	public WebEvent getCloseEvent() {
		// Each call writes the bean name into argument 6034 of the returned event, which also
		// changes the event object held by the bean.
		final WebEvent event = getEventTargetExpressionBean().getWebEvent(6012);
		if (event != null) {
			event.setArgumentValue(6034, getBeanName());
		}
		return event;
	}

	public WebEvent getCancelAllEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144024);
	}

	public WebEvent getEditEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144002);
	}

	protected WebEvent getDeleteEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144021);
	}

	public WebEvent getAddConditionEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144001);
	}

	public WebEvent getClearAllEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144007);
	}

	public WebEvent getCreateSubexpressionEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144003);
	}

	public WebEvent getToggleAQFormElemsEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144004);
	}

	public WebEvent getToggleQualExprEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144008);
	}

	public WebEvent getToggleOperatorEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144010);
	}

	public ExpressionBean getExpressionBean() {
		// Set only by initExpressionBeanTransform.
		return _expressionBean;
	}

	protected ExpressionBean getEventTargetExpressionBean() {
		// Override to send events to a different bean than the one rendered.
		return getExpressionBean();
	}

	protected boolean isViewFilter() {
		// Filter types 2 and 6 come from bean types 1, 8 and 6 in getFilterType.
		return getFilterType() == 2 || getFilterType() == 6;
	}

	protected final String generateMultiEventArgumentString(WebEvent[] webEvents, String[][] args,
			boolean insertRestoreStateEvent) {
		// All events are packed into one FlatStateSerializer state, each event as one value built
		// by getSingleMultiEventArgumentString.
		FlatStateSerializer ser = new FlatStateSerializer();
		ArrayList lst = new ArrayList();
		// When asked and when the edit mode has one, the restore-state event is serialized first,
		// with argument 262144036 set to "0".
		if (insertRestoreStateEvent) {
			WebEvent evt = getRestoreStateEvent();
			if (evt != null) {
				String str = getSingleMultiEventArgumentString(evt, new String[] {
						evt.getArgumentName(262144036), "0" });
				lst.add(str);
			}
		}
		// args is read in step with webEvents, so it must be at least as long; a shorter array
		// throws ArrayIndexOutOfBoundsException. A null entry means no extra arguments.
		for (int i = 0; i < webEvents.length; i++) {
			lst.add(getSingleMultiEventArgumentString(webEvents[i], args[i]));
		}
		ser.addValues(lst);
		return ser.getState();
	}

	protected final String generateMultiEventArgumentString(WebEvent webEvent, String[] args,
			boolean insertRestoreStateEvent) {
		// Single-event form wrapping the event and its args in one-element arrays.
		return generateMultiEventArgumentString(new WebEvent[] { webEvent }, new String[][] { args },
				insertRestoreStateEvent);
	}

	protected final void generateUpdateManagerEventJSString(StringBuffer sb, String callerName, WebEvent ev,
			String[] args, boolean insertRestoreStateEvent) {

		// The restore-state call, when wanted and available, is written first as its own submit
		// call with argument 262144036 set to "0".
		if (insertRestoreStateEvent) {
			WebEvent evt = getRestoreStateEvent();
			if (evt != null) {
				String newArgs[] = new String[] { String.valueOf(262144036), "0" };
				generateUpdateManagerEventJSString(sb, getEventTargetExpressionBean().getPath(), evt, newArgs, false);
			}
		}
		// args holds argument ids at even indices and their values at odd indices
		sb.append(" submitUpdateManagerEvent(this, '");
		// Even positions of args hold argument ids and are written unquoted; odd positions hold
		// values and are quoted. For example, ["262144001","5"] with event 77 gives
		// submitUpdateManagerEvent(this, 'path', 77, [262144001], ['5']);.
		sb.append(callerName);
		sb.append("', ");
		sb.append(ev.getID());
		sb.append(", [");
		// A null args writes empty id and value lists.
		if (args != null) {
			for (int i = 0; i < args.length; i = i + 2) {
				if (i != 0)
					sb.append(", ");
				sb.append(args[i]);
			}
		}
		sb.append("], [");
		if (args != null) {
			for (int i = 1; i < args.length; i = i + 2) {
				if (i != 1)
					sb.append(", ");
				// Values are wrapped in single quotes without escaping, so a value containing a
				// quote breaks the script.
				sb.append("'" + args[i] + "'");
			}
		}
		sb.append("]);");
	}

	protected String getBeginJavaScriptCall() {
		// Both hooks return empty strings here, so this is just the javascript: prefix unless
		// overridden.
		return "javascript:" + getOnClickJavaScript();
	}

	protected String getSpecailBeginJavaScriptCall() {
		// Adds the validation hook ahead of the click hook; used by the move and delete buttons.
		return "javascript:" + getValidateJavaScript() + getOnClickJavaScript();
	}

	protected String getOnClickJavaScript() {
		return "";
	}

	protected String getValidateJavaScript() {
		return "";
	}

	protected String getImageFolder() {
		// Resolved once per initialization; initExpressionBeanTransform resets it to null. Without
		// an app context, a relative default folder is used.
		if (_imageFolder == null) {
			final AppContext appContext = getAppContext();
			if (appContext != null) {
				_imageFolder = appContext.getResourcesFolder("Image");
			} else {
				_imageFolder = "../images/";
			}
		}
		return _imageFolder;
	}

	protected WebWorkingSet getWorkingSet() {
		try {
			// Bean type 9 is cast to DerivedElementBean, which holds its own working set.
			if (_expressionBean.getExpressionBeanType() == 9) {
				// A derived element bean holds its own working set
				return ((DerivedElementBean) _expressionBean).getWorkingSet();
			}
			WebComponent parent = _expressionBean.getParent();
			// Otherwise the nearest ReportBean ancestor supplies the working set through its
			// report instance.
			while (parent != null) {
				if (parent instanceof ReportBean) {
					return ((ReportBean) parent).getReportInstance().getWorkingSet();
				}
				parent = parent.getParent();
			}
			return null;
		} catch (Exception e) {
			// Any failure, including a missing report instance, answers null, so callers must
			// handle a missing working set.
			return null;
		}
	}

	protected WebFolder getAvailableObjectsFolder() {
		WebWorkingSet workingset = getWorkingSet();
		if (workingset != null) {
			try {
				// Working-set objects 1 and -1 form the list of objects offered in the wizard,
				// tooltips and comparisons. A lookup error is logged and gives null.
				WebFolder availableAttributesFolder = workingset.getWorkingSetObjects(1, -1);
				return availableAttributesFolder;
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ExpressionGenericTransform",
						"getAvailableObjectsFolder", e.getMessage());
			}
		}
		return null;
	}

	protected boolean isFilterEmpty(WebExpression expression) {
		// Emptiness is decided by ExpressionHelper; overrides can change what counts as empty.
		return ExpressionHelper.isFilterEmpty(expression);
	}

	protected boolean isViewReport() {
		if (_expressionBean != null) {
			// Only a direct ReportBean parent is consulted, unlike getWorkingSet, which searches
			// every ancestor.
			if (_expressionBean.getParent() != null && _expressionBean.getParent() instanceof ReportBean) {
				return ((ReportBean) _expressionBean.getParent()).isFeatureAvailable("is-view-report");
			}
		}
		return false;
	}

	public boolean isEditable() {
		// Always true here. Many branches, including the stacked layout and the event list, depend
		// on it, and read-only subclasses override it.
		return true;
	}

	protected String getObjectAlias(WebObjectInfo objectInfo) {
		String s = null;
		WebWorkingSet workingset = getWorkingSet();
		if (workingset != null) {
			try {
				// An IllegalArgumentException from the working set falls through to the display
				// name.
				s = workingset.getAlias(objectInfo);
			} catch (IllegalArgumentException e) {
				// Fall back to the display name below.
			}
		}
		// A null or empty alias is replaced by the display name.
		if (s == null || s.length() == 0)
			s = objectInfo.getDisplayName();
		return s;
	}

	protected void initExpressionBeanTransform(ExpressionBean expressionBean) {
		// Per-render state is reset here: the image folder and the calendar flag. initScripts, the
		// cached editor and the cached calendar are left as they were.
		_expressionBean = expressionBean;
		_imageFolder = null;
		_isCalendarButtonShown = false;
		Locale vLocale = null;
		AppContext context = getAppContext();
		// A missing or non-numeric locale id makes Integer.parseInt throw NumberFormatException,
		// and the English locale is used instead.
		String lcid = context.getBrowserLocaleId();
		try {
			vLocale = ErrorMsgLib.convertLCIDToJavaLocale(Integer.parseInt(lcid));
		} catch (NumberFormatException ignored) {
			vLocale = Locale.ENGLISH;
		}
		// Each operator label is the descriptor text uppercased in the browser locale, with an
		// English fallback when the descriptor is null.
		if (getDescriptor(701) != null) {
			_andDescriptor = getDescriptor(701).toUpperCase(vLocale);
		} else {
			_andDescriptor = "AND";
		}

		if (getDescriptor(2201) != null) {
			_orDescriptor = getDescriptor(2201).toUpperCase(vLocale);
		} else {
			_orDescriptor = "OR";
		}
		if (getDescriptor(2458) != null) {
			_andNotDescriptor = getDescriptor(2458).toUpperCase(vLocale);
		} else {
			_andNotDescriptor = "AND NOT";
		}
		if (getDescriptor(2459) != null) {
			_orNotDescriptor = getDescriptor(2459).toUpperCase(vLocale);
		} else {
			_orNotDescriptor = "OR NOT";
		}

		// The multi-event and apply events are cached only when a target bean exists; otherwise
		// they stay as they were.
		if (getEventTargetExpressionBean() != null) {
			_multiEvent = getEventTargetExpressionBean().getWebEvent(1024001);
			_applyEvent = getEventTargetExpressionBean().getWebEvent(262144023);
		}

	}

	protected int getFilterType() {
		// Bean types 1 and 8 give filter type 2, types 2 and 7 give 1, type 6 gives 6, and all
		// others give 3.
		switch (_expressionBean.getExpressionBeanType()) {
		case 1:
		case 8:
			return 2;

		case 2:
		case 7:
			return 1;

		case 6:
			return 6;

		default:
			return 3;
		}
	}

	protected String getBeanName() {
		return _expressionBean.getName();
	}

	@Override
	protected String getBeanPath() {
		return _expressionBean.getPath();
	}

	public boolean getAutoApply() {
		// Only bean type 1 applies changes automatically.
		if (_expressionBean.getExpressionBeanType() == 1) {
			return true;
		}
		return false;
	}

	public boolean isAutoSynchronizeEnabled() {
		// Auto-synchronize follows auto-apply here, so apply events are attached to actions only
		// for bean type 1.
		return getAutoApply();
	}

	public boolean isUpdateManagerEnabled() {
		// False here, so every update-manager script branch is skipped unless a subclass enables
		// it.
		return false;
	}

	public boolean isApplyCancelEnabled() {
		// Apply and cancel buttons are shown only when changes are applied by hand.
		return (!isAutoSynchronizeEnabled()) && isEditable();
	}

	protected boolean showCloseButton() {
		// Hook; not consulted by the rendering shown here.
		return false;
	}

	protected boolean isMetricDimtyTooltipEnabled() {
		// False here, so the metric tooltip image is never drawn in this class.
		return false;
	}

	protected int getBeanStateLevel() {
		// State level used for the event hidden inputs and pushed to the parent bean in DHTML
		// mode.
		return 1;
	}

	protected Editor getEditor() {
		// Created once and reused; the component, image path and title are set only at creation.
		if (_editor == null) {
			_editor = GuiElementFactory.getInstance().newEditor(getAppContext());
			_editor.setWebComponent(_bean);
			_editor.setImageBasePath(getImageFolder());
			_editor.setTitle(getStringFromDescriptorFP(_titleParam));
		}
		return _editor;
	}

	protected boolean isFilterEditorFrameEmpty() {
		return isFilterEmpty(getExpressionBean().getExpression());
	}

	protected String getContentTableClass() {
		// The content table class depends on emptiness and editability; getContentTableAttributes
		// and renderFilterTree use the same class.
		if (isFilterEditorFrameEmpty()) {
			if (isEditable()) {
				return "mstrFilterEditorEditableEmpty";
			} else {
				return "mstrFilterEditorEmpty";
			}
		} else {
			return "mstrFilterEditor";
		}
	}

	public WebEvent getRestoreStateEvent() {
		WebEvent restoreStateEvent = null;
		// Each attribute or metric edit mode (3 to 7) has its own restore-state event. Other modes
		// return null, and the restore-state prefix is then skipped.
		switch (getExpressionBean().getExpressionEditMode()) {
		case 3:
			restoreStateEvent = getExpressionBean().getWebEvent(262144016);
			break;
		case 4:
			restoreStateEvent = getExpressionBean().getWebEvent(262144017);
			break;
		case 5:
			restoreStateEvent = getExpressionBean().getWebEvent(262144018);
			break;
		case 6:
			restoreStateEvent = getExpressionBean().getWebEvent(262144019);
			break;
		case 7:
			restoreStateEvent = getExpressionBean().getWebEvent(262144020);
			break;
		}
		return restoreStateEvent;
	}

	protected void setFormName(String formName) {
		_formName = formName;
	}

	protected String getFormName() {
		return _formName;
	}

	protected void renderDottedLine(MarkupOutput out) {
		// A four-column row holding a one-pixel-high separator table
		Tag groupRowTag = getTagsFactory().newRowTag();
		// A single four-column row holds a one-pixel table whose background shows as a line.
		Tag groupCellTag = getTagsFactory().newCellTag();
		groupRowTag.addChild(groupCellTag);
		groupCellTag.setAttribute("colspan", "4");
		Tag groupTableTag = getTagsFactory().newTableTag();
		groupCellTag.addChild(groupTableTag);
		groupTableTag.setAttribute("width", "100%");
		groupTableTag.setAttribute("cellspacing", "0");
		groupTableTag.setAttribute("cellpadding", "0");
		groupTableTag.setAttribute("border", "0");
		groupTableTag.setCssClass("mstrIconEditBackground");
		Tag rowTag = getTagsFactory().newRowTag();
		groupTableTag.addChild(rowTag);
		Tag cellTag = getTagsFactory().newCellTag();
		rowTag.addChild(cellTag);
		cellTag.setAttribute("height", "1");
		ImageTag imageTag = getTagsFactory().newImageTag();
		imageTag.setSrc(_imgBlank);
		imageTag.setWidth("1");
		imageTag.setHeight("1");
		cellTag.addChild(imageTag);
		groupRowTag.render(out);
	}

	public String getOperatorName(int index) {
		// Indexes 1 to 4 map to the AND, OR, AND NOT and OR NOT labels; anything else gives an
		// empty string.
		String ret = "";
		switch (index) {
		case 1:
			ret = _andDescriptor;
			break;
		case 2:
			ret = _orDescriptor;
			break;
		case 3:
			ret = _andNotDescriptor;
			break;
		case 4:
			ret = _orNotDescriptor;
			break;
		}
		return ret;
	}

	private int getOperatorType(WebOperatorNode operatorNode, WebNode filterRootNode) {
		// A null operator gives -1. Functions other than 19 and 20 are returned unchanged.
		int vOperatorType = -1;
		if (operatorNode == null)
			return vOperatorType;
		vOperatorType = operatorNode.getFunction();
		switch (operatorNode.getFunction()) {
		case 19:
			vOperatorType = 1;
			/* check "not" before "and" */
			if (filterRootNode.getNodeType() == 4) {
				// When the right operand is a Not node (function 21), AND becomes AND NOT (3) and
				// OR becomes OR NOT (4).
				if (((WebOperatorNode) filterRootNode).getFunction() == 21) {
					vOperatorType = 3;
				}
			}
			break;
		case 20:
			vOperatorType = 2;
			/* check "not" before "or" */
			if (filterRootNode.getNodeType() == 4) {
				if (((WebOperatorNode) filterRootNode).getFunction() == 21) {
					vOperatorType = 4;
				}
			}
			break;
		default:
			break;
		}
		return vOperatorType;
	}

	protected String getTooltipReportObjects() {
		String s = "";
		// Builds the tooltip only when a working set exists and the available folder is non-empty;
		// otherwise it stays empty.
		if (getWorkingSet() != null) {
			WebFolder availableObjectsFolder = getAvailableObjectsFolder();
			if (availableObjectsFolder != null && availableObjectsFolder.size() > 0) {
				StringBuffer sbObjectNames = new StringBuffer();
				sbObjectNames.append("{");
				for (int i = 0; i < availableObjectsFolder.size(); i++) {
					WebObjectInfo subobjectInfo = availableObjectsFolder.get(i);
					// Objects of display unit type 4 are left out.
					if (subobjectInfo.getDisplayUnitType() == 4) {
						// Objects of display unit type 4 are left out of the list.
						continue;
					}
					// A comma goes before every name except the first, so names A and B give {A,
					// B}.
					if (sbObjectNames.length() > 1) {
						sbObjectNames.append(", ");
					}
					sbObjectNames.append(getObjectAlias(subobjectInfo));
				}
				sbObjectNames.append("}");
				String toolTipStr = getDescriptor(2583);
				// The descriptor must contain ##. The object list replaces its first occurrence;
				// without ##, indexOf returns -1 and substring throws.
				int index = toolTipStr.indexOf("##");
				s = toolTipStr.substring(0, index);
				s = s + sbObjectNames.toString();
				s = s + toolTipStr.substring(index + "##".length());
			}
		}
		return s;
	}

	private boolean isEmbeddedFilterEmpty(WebNode node) {
		boolean vEmpty = false;
		// Only a shortcut node of expression type 13 whose target has object type 1 can count as
		// empty.
		if (node != null && ((node.getExpressionType() == 13) && (node.getNodeType() == 5))) {
			WebShortcutNode shortcutNode = (WebShortcutNode) node;
			WebObjectInfo ref = shortcutNode.getTarget();
			if (ref != null && ref.getType() == 1) {
				WebFilter embeddedFilter = (WebFilter) ref;
				// An embedded filter with no expression, no root node or no subexpressions counts
				// as empty.
				if (embeddedFilter.getExpression() == null || embeddedFilter.getExpression().getRootNode() == null
						|| embeddedFilter.getExpression().getSubExpressionCount() == 0) {
					vEmpty = true;
				}
			}
		}
		return vEmpty;
	}

    private GGCalendar getCalendar() {
        // Created once with the app context. Its button name must stay calendar_button, the name
        // passed to showOrHideCalendarButton in renderAQQualifyAttrForms.
        if (_calendar == null) {
            AppContext appContext = getAppContext();
            if (appContext != null) {
                _calendar = GuiElementFactory.getInstance().newCalendar(appContext);
            }
            _calendar.setCalendarButtonName("calendar_button");
            _calendar.setImage(getImageFolder() + "calendar.gif");
        }
        return _calendar;
    }

    // Determine whether the attribute is a locked attribute or not
	private boolean isAttributeLocked (WebAttribute attribute) {
		// Lock type 2 counts as locked. Lookup errors are logged with their error code, and the
		// attribute is then treated as unlocked.
		boolean retVal = false;
		if (attribute != null) {
			try {
				int lockType = attribute.getDimensionAttribute().getLockType();
				retVal = lockType == 2;
			} catch (WebObjectsException woe) {
				Log.logger.logp(Level.WARNING,
                           "com.ralrerix.web.app.transforms.ExpressionGenericTransform",
                           "isAttributeLocked",
                           "(" + woe.getErrorCode() + ") Error obtaining dimension attribute: " + woe.getMessage());
			}
		}
		return retVal;
	}

	/**
     * Gets the latest block begin index from the incremental fetch.
     *
     * @return the latest block begin index
     */
	protected int calculateBlockBegin() {
		// update block begin index using the incremental fetch data
		Scrollable scrollable = getExpressionBean().getIncrementalFetch();
    	// blockBegin is 1 + (position - 1) * size, unless the size is -1. For example, position 3
    	// with size 50 gives 101; a checked exception falls back to 1.
    	int blockBegin = 1;
	    try {
	    	if(scrollable.getBlockSize() != -1) {
                blockBegin += (scrollable.getBlockPosition() - 1) * scrollable.getBlockSize();
	    	}
        } catch (MSTRCheckedException mce) {
            // fall back to the first block
            blockBegin = 1;
        }
		return blockBegin;
	}


	private String getStringFromDescriptorFP(FormalParameter param) {
		String retVal = null;
		// The value is cast to String, so the parameter must hold text.
		String value = (String) param.getValue();
		// A null or empty value returns the default exactly as stored, without a descriptor
		// lookup.
		if (value == null || value.length() == 0 ) {
			value = (String) param.getDefaultValue();
		} else {
			// The value of descriptorXXX is descriptorID, we need to figure out it's string value.
			try {
				// A numeric value is looked up as a descriptor id, for example "2833" becomes
				// descriptor 2833's text. Any other text is returned as is.
				retVal = getDescriptor(Integer.parseInt(value));
			}catch(java.lang.NumberFormatException e) {
			    //if the value is not an integer, just assign value to retVal.
			    retVal = value;
		    }
			return retVal;
		}
		return value;
	}

/**
 * get the single multi select arguments
 */
private String getSingleMultiEventArgumentString (WebEvent event, String[] otherArguments) {
	FlatStateSerializer ss = new FlatStateSerializer();
	// The serialized entry holds the event id, its source path, then each extra argument in order.
	ss.addStr (String.valueOf(event.getID()));

	String sourcePath = event.getSourcePath(); // expression path
	// Without a stored source path, the path is the source's path, a dot and the event id. For
	// example, path a.b and id 42 give a.b.42.
	if (sourcePath == null) {
		sourcePath = event.getSource().getPath() + "." + event.getID();
	}
	ss.addStr (sourcePath);
	if (otherArguments != null)
	for (int i = 0, n = otherArguments != null ? otherArguments.length : 0; i < n; i++) {
		ss.addStr (otherArguments[i]);
	}
	// has now the string serialized data

	List arguments = new ArrayList();
	arguments.add(ss.getState());
	return ss.getState();
}


	/**
     * Returns true if the subexpression is in error.
     */
    protected boolean isSubexpressionInError(WebNode node) {
        // Hook; no subexpression is reported in error in this class.
        return false;
    }

    /**
     * Checks whether to allow user to toggle the visibility of advanced qualification form elements.
     */
    protected boolean canToggleAQFormElements(WebAttribute attr) {
        // The attribute is ignored here; only the parameter decides.
        return (_allowAQFormElemsToggleParam.getValue() == Boolean.TRUE);
    }

    /**
     * Checks if the current node allows the selection of elements.
     *
     * @return true if the node allows element browsing for that node, false otherwise.
     */
    protected boolean canSelectElements(WebAttribute attr) {
        // Always true here; subclasses may restrict element browsing per attribute.
        return true;
    }

    /**
     * Checks whether the given Expression node can be edited.
     *
     * @param expNode the node to be checked
     * @return true if it can be edited; false otherwise.
     */
    protected boolean canEditSubexpression(WebNode expNode) {
    	// cannot edit a cancelled prompt node
    	if ( expNode.isCancelledPrompt() ) return false;

		// cannot edit the prompted node
		if (getConstantPrompt(expNode, 1) != null) return false;


        // Cancelled prompts and nodes with a second active prompt (index 1) were already excluded
        // above. Metric comparisons, some attribute functions and type 7 are checked next.
        boolean editable = true;
        int nodeType = expNode.getExpressionType();

        // For type 12, the left operand is the first child (function type 1) or its first child. A
        // hidden shortcut target on either side makes the node read-only.
        if (nodeType == 12) {
            WebNode leftNode = null;
            int funcType = ((WebOperatorNode) expNode).getFunctionType();
            if (funcType == 1) {
                leftNode = expNode.getFirstChild();
            } else {
                if (expNode.getFirstChild() != null)
                    leftNode = expNode.getFirstChild().getFirstChild();
            }

            if (leftNode != null) {
                if (leftNode.getNodeType() == 5) {
                    WebShortcutNode shortcutNode = (WebShortcutNode) leftNode;
                    WebObjectInfo objInfo = shortcutNode.getTarget();
                    if (objInfo != null) {
                        if (objInfo.isHidden()) {
                            editable = false;
                        }
                    }
                }
            }

            if (editable) {
                WebNode rightNode = null;
                rightNode = expNode.getLastChild();
                if (rightNode != null) {
                    if (rightNode.getNodeType() == 5) {
                        WebShortcutNode shortcutNode = (WebShortcutNode) rightNode;
                        WebObjectInfo objInfo = shortcutNode.getTarget();
                        if (objInfo != null) {
                            if (objInfo.isHidden()) {
                                editable = false;
                            }
                        }
                    }
                }
            }
        } else if (nodeType == 9) {
            // Type 9 nodes with functions 49 to 53 or 1000 are read-only.
            int func = ((WebOperatorNode) expNode).getFunction();

            switch (func) {
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 1000:
                editable = false;
                break;
            default:
                editable = true;
            }
        } else if (nodeType == 7) {
        	// Type 7 nodes are never editable inline.
        	editable = false;
        }
        return editable;
    }

    /**
     * Returns true if stacked subexpression ui is enabled for this transform.
     */
    protected boolean isStackedSubexpEnabled() {
        // Editable transforms always stack their subexpressions, whatever the parameter says.
        return _stackSubexpressionsParam.getValue() == Boolean.TRUE || isEditable();
    }

    /**
     * Return the default separator for complex attribute
     * @return String
     */
    protected String getSeparator () {
    	// The separator parameter must hold a String.
    	return (String)_separatorParam.getValue();
    }

    /**
     * Checks if any child of the node after the first one is a big decimal node
     * @param node the node to check
     * @return true if such a child exists
     */
    private boolean isBigDecimal(WebNode node) {
        // The first child is skipped, because it is the left operand; only value children are
        // checked for node type 10.
        for(int i = 1; i < node.getChildCount(); ++i) {
            if(node.getChild(i).getNodeType() == 10)
                return true;
        }
        return false;
    }

	protected void addAttrsToTag(Map attrs, Tag tag) {
		// Only entries whose key and value are both Strings are copied; anything else is skipped
		// quietly.
		if (attrs != null) {
			Iterator itr = attrs.keySet().iterator();
			while (itr.hasNext()) {
				Object objKey = itr.next();
				if (! (objKey instanceof String)) {
					continue;
				}
				String key = (String)objKey;
				Object objValue = attrs.get(key);
				if (! (objValue instanceof String)) {
					continue;
				}
				tag.setAttribute(key, (String)objValue);
			}
		}
	}

	private boolean isChildUnderNotNode (WebNode exp,   int childKey) {
    	// True when exp is a single-child Not operator (type 14, node type 4, function 21) whose
    	// only child has the given key.
    	return exp.getExpressionType()==14 &&
    		exp.getNodeType() == 4 &&
    		((WebOperatorNode)exp).getFunction()==21 &&
    		exp.getChildCount() == 1 &&
    		exp.getChild(0).getKey() == childKey;
	}

    /**
     * Returns true when not rendering DHTML.
     */
    public boolean isNotDhtml() {
        return !isDhtml();
    }

    @Override
	protected TransformContext newContext() {
		// Makes getContext return this class's Context, which the render methods cast to.
		return new Context();
	}

	/*
     * Returns true if under the "hideIDForms" mode and the attribute has any non-ID form;
     * false otherwise
     */
    private boolean fixHideIDForms(WebAttributeForms forms) throws IndexOutOfBoundsException {
    	// Returns true only when the parameter holds Boolean.TRUE and at least one non-ID form
    	// exists, so attributes with only ID forms still list them.
    	boolean hideIDForms = ( _hideIDFormsParam.getValue() == Boolean.TRUE );
    	if ( hideIDForms ) {
			boolean hasNonIDForm = false;
			for ( int i = 0; i < forms.size(); i++ ) {
			   	if ( !forms.get(i).isIDForm() )	{
			   		hasNonIDForm = true;
			   	    break;
			   	}
			}
			if ( !hasNonIDForm ) {
				hideIDForms = false;
			}
			return hideIDForms;
        }
    	// not able to check so just return what is stored in transform
		return hideIDForms;
    }

    /**
     * Retrieves the type of forms from the particular attribute.
     */
    protected WebAttributeForms getForms(WebAttribute attr, int formType)
			throws UnsupportedOperationException, IllegalArgumentException {
    	// The working set is used when useWorkingSetForFormLookup allows it and the attribute is
    	// not derived. Collection 2 reads all forms; 1 and 3 read view forms.
    	WebAttributeForms formsToUse = null;
    	WebWorkingSet workingSet = getWorkingSet();
    	// When the working set is to be used it must be non-null, because it is dereferenced
    	// directly.
    	if (useWorkingSetForFormLookup() && !workingSet.isDerivedAttribute(attr)) {
    		if (formType == 2)
    			formsToUse = workingSet.getForms(attr);
    		else if (formType == 1 || formType == 3)
    			formsToUse = workingSet.getViewForms(attr);
    	} else {
    		// Otherwise details are loaded through the bean with block count 0 when missing; a
    		// failure is logged and whatever the attribute holds is read.
    		if (!attr.hasDetails()){
	        	// get the latest instance
	        	try {
	        		attr.getElementSource().setBlockCount(0);
	        		_expressionBean.populateObject(attr);
	        	}
	        	catch (WebBeanException e) {
	        		Log.logger.logp(Level.WARNING,
	        				"com.ralrerix.web.app.transforms.ExpressionGenericTransform",
	        				"getForms",
	        				"(" + e.getErrorCode() + ") Error while updating WebAttribute instance: " + e.getMessage());
	        	}
			}

        	// 1 gives browse forms, 2 all forms and 3 template forms; any other value returns
        	// null.
        	if (formType == 1) {
            	formsToUse = attr.getBrowseForms();
        	} else if (formType == 2) {
        		formsToUse = attr.getForms();
        	} else if (formType == 3) {
        		formsToUse = attr.getTemplateForms();
        	}
    	}
        return formsToUse;
    }

    /**
     * Indicates whether the appropriate forms should be looked up in the working set.
     */
    protected boolean useWorkingSetForFormLookup() {
    	// View filters, derived element beans (type 9) and view reports read forms from the
    	// working set.
    	return isViewFilter()
    		|| (_expressionBean.getExpressionBeanType() == 9)
    		|| isViewReport();
    }

    /**
     * Determines whether the form should be shown or not. Only forms that have a base
     * attribute form are rendered.
     * @param af the form to check
     * @return True if the form should be rendered, false filtered out.
     */
    protected boolean shallRenderForm ( WebAttributeForm af ) {
        boolean show = false;
        // Forms without a base attribute form are left out of the form select.
        show = af.hasBaseAttributeForm();
    	return show;
    }

    /**
     * Renders the list of options to be displayed in the Advanced Qualification drop-down list box.
     *
     * @param m the markup output to render the options to
     * @param selOp the currently selected operator type
     * @param preserveElemListState whether or not to preserve the state of the element list visibility when switching between operators.  a value of true means don't redraw the element list on an operator switch
     */
    protected void renderAQOperatorOptions (MarkupOutput m, int selOp, boolean preserveElemListState) {
		// add advanced qualification operators
		renderAQOperatorOption(m, 6, 2795, selOp);
		// The first six comparison operators are always listed. The rest appear only when the
		// element list state is not preserved, which is how unit comparisons get a shorter list.
		renderAQOperatorOption(m, 7, 2796, selOp);
		renderAQOperatorOption(m, 8, 521, selOp);
		renderAQOperatorOption(m, 10, 522, selOp);
		renderAQOperatorOption(m, 9, 523, selOp);
		renderAQOperatorOption(m, 11, 524, selOp);

		// Between, pattern, null and other operators are listed only outside unit mode.
		if (!preserveElemListState) {
			renderAQOperatorOption(m, 17, 519, selOp);
			renderAQOperatorOption(m, 44, 614, selOp);
			renderAQOperatorOption(m, 76, 686, selOp);
			renderAQOperatorOption(m, 79, 2784, selOp);
			renderAQOperatorOption(m, 77, 687, selOp);
			renderAQOperatorOption(m, 80, 2785, selOp);
			renderAQOperatorOption(m, 78, 688, selOp);
			renderAQOperatorOption(m, 81, 2786, selOp);
			renderAQOperatorOption(m, 18, 525, selOp);
			renderAQOperatorOption(m, 43, 526, selOp);
			renderAQOperatorOption(m, 54, 2202, selOp);
			renderAQOperatorOption(m, 55, 2203, selOp);
			renderAQOperatorOption(m, 22, 898, selOp);
			renderAQOperatorOption(m, 57, 2394, selOp);
		}
	}

    /**
     * Renders the HTML OPTION tag for the Advanced Qualification operator.
     *
     * @param m the markup output to render to
     * @param opSymbol the operator itself
     * @param opNameId the internal descriptor ID of the operator name
     * @param selOp the currently selected operator type
     */
    protected void renderAQOperatorOption (MarkupOutput m, int opSymbol, int opNameId, int selOp) {
		// Option values are symbol~1. For example, 17 gives 17~1, and the option is selected when
		// the symbol equals selOp.
		HTMLHelper.generateOPTION(m, 0, opSymbol + "~1", getDescriptor(opNameId), opSymbol == selOp, "");
	}

    /**
     * Returns true if the text operators can be shown for metric qualifications,
     * depending on the metric validation level.
     */
    protected boolean canShowMetricTextOperators() {
    	// Text operators are shown for metrics only at validation level 2.
    	return (getMetricValidationLevelFromProperties() == 2);
    }

    /** Retrieves the current restriction validation level for user-defined qualifications on metrics
     * from the FilterValidation properties; defaults to 1.
     */
    private int getMetricValidationLevelFromProperties() {
    	// Defaults to 1 and reads metricValidationLevel from the resources.FilterValidation
    	// bundle, or else from FilterValidation. Any failure, including a missing key or a
    	// non-numeric value, is logged and leaves 1.
    	int metricValidationLevel = 1;

    	try {
    		ResourceBundle properties = null;

    		// try the bundle under resources first
    		try {
    			// getBundle throws rather than returning null, so the second lookup runs only when
    			// this one throws.
    			properties = java.util.ResourceBundle.getBundle("resources.FilterValidation");
    		} catch (Exception ex) {}

    		// otherwise look up the bundle on the classpath
    		if (properties == null) {
    			// A failure here goes to the outer catch and leaves the default.
    			properties = ResourceBundle.getBundle("FilterValidation");
    		}

    		if (properties != null) {
    			// getString throws for a missing key, which is also caught by the outer handler.
    			String value = properties.getString("metricValidationLevel");
        		if ( value != null && value.length() > 0) {
        			metricValidationLevel = Integer.parseInt(value);
        		}
    		}
    	}
    	catch (Exception e)
    	{
    		Log.logger.logp(Level.WARNING,
    				"com.ralrerix.web.app.transforms.ExpressionGenericTransform",
                    "getMetricValidationLevelFromProperties",
                    e.getMessage());
    	}

    	// Read on every call; callers include each metric editor and operator list.
    	return metricValidationLevel;
    }

    /**
     * Renders the list of options to be displayed in the Simple Qualification drop-down list box.
     *
     * @param m the markup output to render the options to
     * @param selOp the currently selected operator type
     * @param opType the currently selected operator type value
     * @param preserveElemListState whether or not to preserve the state of the element list visibility when switching between operators.  a value of true means don't redraw the element list on an operator switch
     */
    protected void renderMQOperatorOptions (MarkupOutput m, int selOp, int opType, boolean preserveElemListState) {
		// add simple qualification operators
		renderMQOperatorOption(m, 6, 2795, selOp);
		renderMQOperatorOption(m, 7, 2796, selOp);
		renderMQOperatorOption(m, 8, 521, selOp);
		renderMQOperatorOption(m, 10, 522, selOp);
		renderMQOperatorOption(m, 9, 523, selOp);
		renderMQOperatorOption(m, 11, 524, selOp);

		// Like the attribute list, everything past the six comparisons is skipped when the element
		// list state is preserved.
		if (!preserveElemListState) {
			renderMQOperatorOption(m, 17, 519, selOp);
			renderMQOperatorOption(m, 44, 614, selOp);
			renderMQOperatorOption(m, 54, 2202, selOp);
			renderMQOperatorOption(m, 55, 2203, selOp);

			// The text and pattern operators are offered for metrics only when
			// canShowMetricTextOperators allows them.
			if (canShowMetricTextOperators()) {
				renderMQOperatorOption(m, 77, 687, selOp);
				renderMQOperatorOption(m, 80, 2785, selOp);
				renderMQOperatorOption(m, 78, 688, selOp);
				renderMQOperatorOption(m, 81, 2786, selOp);
				renderMQOperatorOption(m, 18, 525, selOp);
				renderMQOperatorOption(m, 43, 526, selOp);
			}

			renderMQOperatorOption(m, 22, 898, selOp);
			renderMQOperatorOption(m, 57, 2394, selOp);

			// Symbols 1 and 2 are listed twice, with types 2 and 3. Type 3 labels get "(%)", and
			// selection requires both the symbol and the type to match.
			renderMQOperatorOption(m, 1, 2, 529, selOp, opType);
			renderMQOperatorOption(m, 2, 2, 530, selOp, opType);

			renderMQOperatorOption(m, 1, 3, 529, selOp, opType);
			renderMQOperatorOption(m, 2, 3, 530, selOp, opType);
		}
	}

    // renders the operator options for a MeNode qualification
    protected void renderMeNodeQualOperatorOptions (MarkupOutput m, int selOp, int selType) {
		// add simple qualification operators
		renderMQOperatorOption(m, 6, 2795, selOp);
		// The current-user operator list is fixed: the six comparisons, the two between operators
		// and 54 and 55, with no text or rank entries.
		renderMQOperatorOption(m, 7, 2796, selOp);
		renderMQOperatorOption(m, 8, 521, selOp);
		renderMQOperatorOption(m, 10, 522, selOp);
		renderMQOperatorOption(m, 9, 523, selOp);
		renderMQOperatorOption(m, 11, 524, selOp);
		renderMQOperatorOption(m, 17, 519, selOp);
		renderMQOperatorOption(m, 44, 614, selOp);
		renderMQOperatorOption(m, 54, 2202, selOp);
		renderMQOperatorOption(m, 55, 2203, selOp);
	}


    /**
     * Renders the HTML OPTION tag for the Simple Qualification operator.
     *
     * @param m the markup output to render to
     * @param opSymbol the operator itself
     * @param opNameId the internal descriptor ID of the operator name
     * @param selOp the currently selected operator type
     */
    protected void renderMQOperatorOption (MarkupOutput m, int opSymbol, int opNameId, int selOp) {
    	// Plain options use type 1 with selected type 1, so they match on the symbol alone.
    	renderMQOperatorOption(m, opSymbol, 1, opNameId, selOp, 1);
	}

	/**
	 * Renders the HTML OPTION tag for the Simple Qualification operator.
     *
     * @param m the markup output to render to
     * @param opSymbol the operator itself
     * @param opType the operator type
     * @param opNameId the internal descriptor ID of the operator name
     * @param selOp the currently selected operator type
     * @param selType the value of the currently selected operator type
	 */
	protected void renderMQOperatorOption (MarkupOutput m, int opSymbol, int opType, int opNameId, int selOp, int selType) {
		String opName = getDescriptor(opNameId);
		// For example, symbol 1, type 3 and the descriptor 529 label give value 1~3 with "(%)"
		// appended to the label.
		if (opType == 3) {
			opName += "(%)";
		}
		// Selected only when both selOp equals the symbol and selType equals the type.
		HTMLHelper.generateOPTION(m, 0, String.valueOf(opSymbol) + "~" + opType, opName, ((selOp == opSymbol) && (selType == opType)), "");
	}

	/**
	 *	Defines if the transform supports the prompt editor.
	 * Must be overridden to add support
	 */
	protected boolean supportsPromptEditor() {
		// False here, so prompt buttons, prompt cells and clickable prompt names never appear
		// unless a subclass enables them.
		return false;
	}
	/**
	 * To be overridden, to allow subclasses to include pre-build attributes in prompt buttons
	 * @return the attributes to add to the prompt buttons, or null for none
	 */
	protected Map getAttributesForPromptButton(){return null;}

	protected void renderPromptButton(MarkupOutput m, int promptType, String id, boolean disabled) {
		// The short form leaves the button enabled.
		renderPromptButton(m, promptType, id, disabled, false);
	}

  /**
   * Renders a prompt button.
   *
   * @param m     the markup output.
   * @param promptType the prompt type, which selects the button's tooltip.
   * @param promptbtn_name the name and id of the button.
   * @param disabled whether the button is styled as disabled.
   * @param disableVisually whether the button is disabled.
   */
	protected void renderPromptButton(MarkupOutput m,
			int promptType,
			String promptbtn_name,
			boolean disabled,
			boolean disableVisually) {
		String styleSet;

		// disableVisually takes precedence over disabled. Only the former also sets the disabled
		// attribute below.
		if (disableVisually) {
			styleSet = "promptButtonDisabled";
		} else if (disabled) {
			styleSet = "mstrIcon-ls mstrIcon-lsPrompt msIconDisabled";
		}else{
			styleSet = "mstrIcon-ls mstrIcon-lsPrompt";
		}

		// The button submits the add-embedded-prompt event, passing the prompt type under argument
		// 262144041.
		WebEvent event = getAddEmbeddedPromptEvent();
		String[] args = {String.valueOf(262144041), String.valueOf(promptType)};
		// The button exists only for DHTML with the update manager; in every other case this
		// method writes nothing.
		if (isDHTML && isUpdateManagerEnabled()) {
			// the tooltip depends on the prompt type
			int alt;
			// The tooltip descriptor depends on the prompt type: 1, 2 and 3 each have their own,
			// and other values use descriptor 4357.
			switch(promptType){
				case 1:
					alt = 5887;
					break;
				case 2:
					alt = 5885;
					break;
				case 3:
					alt = 5886;
					break;
				default:
					alt = 4357;
					break;
			}
			String promptBtnAlt = getDescriptor(alt);
			InputTag addPromptBtn = HTMLHelper.newInputImage(promptbtn_name, _imgBlank,  "1", "1", promptBtnAlt, newNamespaceEncoder());
			addPromptBtn.setAttribute("id", promptbtn_name);
			addPromptBtn.setCssClass(styleSet);
			if (disableVisually) {
				addPromptBtn.setAttribute("disabled", "true");
			}

			addPromptBtn.setAttribute("align", "absmiddle");
			StringBuffer sb = new StringBuffer();
			sb.append("javascript:");
			// The submit call targets getPromptButtonSourcePath and is preceded by a restore-state
			// call.
			generateUpdateManagerEventJSString(sb, getPromptButtonSourcePath(), event, args, true);
			addPromptBtn.setAttribute("onclick", sb.toString());

			// Extra attributes from subclasses are applied last.
			Map promptAttributes = getAttributesForPromptButton();
			addAttrsToTag (promptAttributes, addPromptBtn);
			addPromptBtn.render(m);
		}
	}



	/**
	 *	Returns the event used to edit an embedded prompt.
	 */

	protected WebEvent getEditEmbeddedPromptEvent() {
		// Event 262144037 is used both by clickable prompt names and by embedded prompt links in
		// view mode.
		return getEventTargetExpressionBean().getWebEvent(262144037);
	}


	protected WebEvent getAddEmbeddedPromptEvent() {
		return getEventTargetExpressionBean().getWebEvent(262144036);
	}
	//remove embedded prompt
	protected WebEvent getRemovePromptEvent() {
		// Event 262144039 is submitted by the remove link and by the removeConstantPrompt onchange
		// script.
		return getEventTargetExpressionBean().getWebEvent(262144039);
	}
	/**
	 *	Return the sourcePath of the eventTarget
	 */
	protected String getPromptButtonSourcePath() {
		// Subclasses can send prompt button events to another path.
		return getEventTargetExpressionBean().getPath();
	}


    // tests whether this is a view limit
    private boolean isViewLimit () {
        // Bean types 8 and 12 are view limits, which never get the metric tooltip.
        return _expressionBean.getExpressionBeanType() == 8
        	|| _expressionBean.getExpressionBeanType() == 12;
    }

    /**
     * To handle the rendering for MeNodeQualification
     * @param node the node to check
     * @return true if the first child of the node is a current user placeholder
     */
    private boolean isMeNodeExpression (WebNode node) {
    	 if (node == null) return false;
    	 // A node with no children is not a current-user node.
    	 WebNode child = node.getFirstChild();
    	 if (child != null) {
    	 if (child.getNodeType() == 9) {
    		 return true;
    	 }
    	 }
    	 return false;
    }

    private WebIServerSession getSession() {
		// The session info is cast to WebIServerSession.
		return (WebIServerSession) _expressionBean.getSessionInfo();
	}


	/**
     * Method to get the NumberLocale.
     * @return number locale
     */
	 private Locale getNumberLocale() {
    	// The number locale falls back to the display locale when none is set.
    	WebLocale wLoc = getSession().getNumberWebLocale();
    	if (wLoc != null && wLoc.getLocale() != null) {
    		return wLoc.getLocale();
    	}
    	return getSession().getDisplayLocale();
	 }

	/**
	* Get the String representation of the flattened folder path of the given context.
	* */
	public String getFlattenedContextFolderPath(int contextID) {

		//if list is not built yet, build it.
		if (selectedPath.get(contextID) == null)
			buildFlattenedContextFolderList(contextID);
		// The list is built on first request. A build that yields a null path is rebuilt on every
		// later call.
		return selectedPath.get(contextID);
	}

	/**
	    * Builds the flattened folder list and the selected path of the given context.
	    * */
	   private void buildFlattenedContextFolderList(int contextID) {
		   StringWrapper wrap =  new StringWrapper();
		   // One build fills both caches, the folder list and the selected path, from the same
		   // StringWrapper.
		   List ancHashTable = buildFlattenedList(contextID, wrap);
		   this.flattenedAncestorList.put(contextID, ancHashTable);
		   this.selectedPath.put(contextID, wrap.getString());
	   }

	   protected List buildFlattenedList(int contextID, StringWrapper wrap) {
			// Delegates to ObjBrowserFolderLinks with the app context, project id and bean.
			return ObjBrowserFolderLinks.getFlattenedContextFolderList (
					contextID,
					this.getAppContext(),
					this.getProjectID(),
					_bean,
					wrap);

	   }

		/**
		 * Get the flattened folder list of the given context.
		 * */
		public List getFlattenedContexFolderList(int contextID) {

			//if list is not built yet, build it.
			if (this.flattenedAncestorList.get(contextID) == null)
				buildFlattenedContextFolderList(contextID);
			// The same lazy build as getFlattenedContextFolderPath.
			return this.flattenedAncestorList.get(contextID);
		}

	/** Controls whether OWNER name is off mouse-over. */
	public boolean includeOwnerInfo() {
		// Hooks returning false; not consulted by the rendering shown here.
		return false;
	}

	/** Controls whether MODIFIED DATE is off mouse-over. */
	public boolean includeTimeInfo() {
		return false;
	}

	/** Controls color-coding of object types. */
	public boolean isShowObjectTags() {
		return false;
	}


	public String getCssName (WebObjectInfo objInfo){
		// Delegates to WidgetTransformHelper for the given object and this bean.
		return WidgetTransformHelper.getCssName (objInfo, _bean, true);
	}
	
	public String getDisplayName (WebObjectInfo objInfo){
		return WidgetTransformHelper.getDisplayName (objInfo, _bean);
	}

	/**
	 * Returns the value of the preference as an integer, or the default value
	 * if the preference has no value.
	 * 
	 * @param preference
	 *            name of the preference
	 * @param defaultValue
	 *            default value to return if no value exist
	 * @return the preference value as an integer
	 */
	public int getPreferenceIntegerReplaceNull(String preference, int defaultValue) {
		// Only null gets the default. Any other value goes to Integer.parseInt, so an empty or
		// non-numeric value throws NumberFormatException.
		String strValue = getPreferenceValue(preference);
		if (strValue == null) {
			return defaultValue;
		}
		int intValue = Integer.parseInt(strValue);
		return intValue;
	}

	/**
	 * Add an option child to a {@link SelectTag}. The
	 * <code>valueToDisplay</code> is added as the text and the
	 * <code>intValue</code> as the value of the option. By comparing
	 * <code>intValue</code> with <code>representedValue</code> we find out
	 * if this option is selected and we set the selected attribute of it so that
	 * it will be selected when rendered.
	 * 
	 * @param select
	 *            The {@link SelectTag} to which we add the option.
	 * @param valueToDisplay
	 *            The value will be displayed in the options as the text.
	 * @param intValue
	 *            The int value is used to set the option's value attribute.
	 * @param representedValue
	 *            The value is represented by this option. This value is
	 *            compared with the intValue attribute and if they are equal we
	 *            assign this option as selected.
	 */
	protected void addOption(SelectTag select, int intValue, String valueToDisplay, 
			int representedValue) {

		// The option is selected exactly when intValue equals representedValue. For example,
		// renderDescendantOptions adds 16 and 0 against directionFlag 16, selecting the first.
		Tag currentOption = generateOptionTag(valueToDisplay, String.valueOf(intValue),
				(intValue == representedValue));
		select.addChild(currentOption);
	}

	protected Tag generateOptionTag(String text, String currentEntryValue, boolean selected) {
		// The option text goes in as a text child. The selected attribute is added only when
		// selected is true.
		Tag entry = getTagsFactory().newTag("option");
		entry.addTextChild(text);
		entry.setAttribute("value", currentEntryValue);
		if (selected) {
			entry.setAttribute("selected", "1");
		}
		return entry;
	}

	/**
	* Returns true if the filter expression can be edited: the transform is editable
	* and the given flag is not set.
	*/
	boolean isEditableFilterExpr(WebNode node, boolean isEditable) {
		// The parameter shadows the method name. It is true only when the transform is editable
		// and the flag, which is the report-editor flag from renderSubExpression, is false.
		return isEditable() && !isEditable;
	}
    
}
