/*
 * Builds the markup for a multi-step writeback properties editor as a tree of tags, and sets up
 * the editor's buttons to match the step being shown. The WritebackInfoBean held in _wib is the
 * shared state: it supplies the current tab index, the writeback metric list, the metric being
 * edited and every WebEvent used to name inputs and buttons. renderEditorContents picks one of
 * four tab builders by tab index. Each builder starts from generateFormTag, adds fieldsets with
 * legends and descriptions, and names its inputs from namespace-encoded event argument names, so
 * each submitted value comes back under that event argument. The macro list and the per-style
 * property tables are built from the report template and from WritebackStyleFactory.
 */
package com.ralrerix.sdk.samples.writeback;

import com.ralrerix.web.app.beans.EventManager;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.transforms.AbstractEditorTransform;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.util.ArrayList;

/**
 * Editor transform whose state comes from the bean cast into _wib; each render call produces one
 * tab's markup, and initEditor sets the button layout for that same tab.
 */
public class WritebackInfoBeanTransform extends AbstractEditorTransform
{
	/** 
	 * Renders the contents of the writeback editor.  
	 * The information to render is requested from the WritebackInfoBean.
	 */
	public void renderEditorContents(MarkupOutput output)
	{
		/* Get the WritebackInfoBean for this transform from the editor. */
		if(_wib == null)
			_wib = (WritebackInfoBean)_bean;
			
        // Any exception from the tab builders, including the WritebackException they throw when
        // the template cannot be read, is caught here and written to the output as plain text.
        try
        {
            TagsFactory factory = TagsFactory.getInstance();
            EventManager eventManager = new EventManager(_wib);
            Tag divToRender = factory.newDivTag();
            divToRender.setCssClass("writeback");
            
            // Exactly one tab body is added: 0 is the metric list, 1 chooses a metric, 2 edits the
            // SQL and 3 edits the style. Any other index is shown as text, so an index of 5
            // renders "Invalid tab index found:5".
            switch (_wib.getCurrentDisplayTab())
            {
            case 0:
            	divToRender.addChild(generateMainFormHtml(factory,eventManager));
                break;
            case 1:
            	divToRender.addChild(generateChooseMetricTab(factory,eventManager));
                break;
            case 2:
            	divToRender.addChild(generateEditSqlTab(factory,eventManager));
                break;
            case 3:
            	divToRender.addChild(generateEditStyleTab(factory,eventManager));
                break;
            default:
            	divToRender.addTextChild("Invalid tab index found:"+_wib.getCurrentDisplayTab());
            }

            // The tree is rendered only after the whole tab body has been built, so a failure
            // partway through writes none of that markup, only the error text below.
            divToRender.render(output);   
        }
        catch (Exception e)
        {
        	// The message joins the exception text with its class name, for example "Error
        	// rendering writeback dialog:boom(java.lang.IllegalStateException)"; the stack trace
        	// goes to standard error.
        	output.append("Error rendering writeback dialog:"+e.getMessage()+"("+e.getClass().getName()+")");
        	e.printStackTrace();
        	return;
        }
        
	}
			  
    /** 
     * Initialize the editor buttons and their events depending on the current tab.
     */
    @Override
    protected void initEditor(Editor editor)
    {
    	// Base setup runs first, so any editor property it sets and that is also set below ends up
    	// with the value set here.
    	super.initEditor(editor);
    	
		/* Get the WritebackInfoBean for this transform from the editor. */
		if(_wib == null)
			_wib = (WritebackInfoBean)_bean;
	    
		// Defaults for both layouts: DHTML close off and iframe on. The main-editor branch
		// switches DHTML close back on.
		editor.setUseDHTMLForEditorClose(false);
		editor.setUseIFrame(true);
		// Please remove this if you want the dialog to be able to resize at any time.
    	editor.setCanAutoSize(false);
    	//prevent the clearing of the dialog right away.
    	editor.setCancelJS(null);

       	// There are two button layouts. The main editor maps Apply to the previous event, OK to
       	// the finish event and sets a cancel event. The other layout is a wizard whose buttons
       	// depend on whether the current tab is the first, the last or a middle one.
       	if (_wib.isMainEditor())
    	{
           	// Events are looked up on the bean by numeric ID; the variable names are the only
           	// labels these IDs get in this class.
           	WebEvent finishEvent = _wib.getWebEvent(40004);
           	WebEvent previousEvent = _wib.getWebEvent(40014);
           	WebEvent cancelEvent = _wib.getWebEvent(40007);
    		editor.setApplyEvent(previousEvent);
        	editor.setOkEvent(finishEvent);
        	
        	//override the default behavior of submit/redirect from the editor.
        	editor.setUseDHTMLForEditorClose(true);
        	editor.setCancelEvent(cancelEvent);
            
    	}
    	else
    	{
           	// The wizard layout uses its own set of event IDs, separate from those of the main
           	// editor.
           	WebEvent enableControlEvent = _wib.getWebEvent(40008);
           	WebEvent selectMetricsEvent = _wib.getWebEvent(40009);
           	WebEvent cancelEvent = _wib.getWebEvent(40011);
           	WebEvent finishEvent = _wib.getWebEvent(40010);
           	// The first-tab check comes before the last-tab check, so a tab that is both gets the
           	// first-tab layout: Next and Cancel with no Previous.
           	if (_wib.isFirstTab())
           	{
        		editor.setOkEvent(enableControlEvent);
        		editor.setOKLabel("Next >>");
        		editor.setCancelEvent(cancelEvent);
           	}
           	else if (_wib.isLastTab())
           	{
        		// The last tab sets Previous and Finish but no cancel event in this branch.
        		editor.setApplyEvent(selectMetricsEvent);
        		editor.setApplyLabel("<< Previous ");
        		editor.setOkEvent(finishEvent);
        		editor.setOKLabel("Finish");
           	}
           	else
           	{
        		// Middle tabs get all three buttons: Previous, Next and Cancel.
        		editor.setApplyEvent(selectMetricsEvent);
        		editor.setApplyLabel("<< Previous ");
        		editor.setOkEvent(enableControlEvent);
        		editor.setOKLabel("Next >>");
           	    editor.setCancelEvent(cancelEvent);
           	}
    	}        
    }  

    /** @return The title for the transform. This is displayed in the editor header. */
    protected String getEditorTitle()
    {
        return "Writeback properties editor";
    }    
    
    /**
     * Null until renderEditorContents or initEditor first casts _bean into it; every builder below
     * reads the bean through this field.
     */
    protected WritebackInfoBean _wib = null;
    
    /** retrieve a copy of the metric which we are currently editing. */
    private WritebackMetricInfo getEditingMetric()
    {
    	// May return null when no metric is being edited; every tab builder that uses the result
    	// checks for null before reading it.
    	return _wib.getEditingMetric();
    }
    
    /**
     * Every tab starts from this container. The name and method attributes are set on the div that
     * getDivTagAroundContents returns, and the tab's children are then added to it.
     */
    private Tag generateFormTag(TagsFactory factory, EventManager eventManager)
    {
    	//create an empty div tag to hold the contents.
    	Tag dialogDiv = getDivTagAroundContents();
    	dialogDiv.setAttribute("name", "WritebackEditor");
    	dialogDiv.setAttribute("method", "POST");
    	return dialogDiv;
    }
    
    /**
     * Builds tab 1: an instruction line, a drop-down of the template's metrics, and a button with
     * hidden event inputs for creating a new metric.
     */
    private Tag generateChooseMetricTab(TagsFactory factory, EventManager eventManager)
    {
    	// The drop-down's name comes from an argument of this event, and the create button's name
    	// comes from createNewMetric's ID.
    	WebEvent changeMetric = _wib.getWebEvent(40006);

    	WebEvent createNewMetric = _wib.getWebEvent(40012);

    	Tag descTag;

        //formTag is a Div tag that contains the body of the form
        Tag formTag = generateFormTag(factory,eventManager);
        WritebackMetricInfo editingMetric = getEditingMetric();

        Tag instructionDiv = factory.newDivTag();
        instructionDiv.setCssClass("title");
        instructionDiv.addTextChild("Please select the metric you would like to be used to display the writeback controls. You may also create a new "+
        		" metric.");
        formTag.addChild(instructionDiv);
        
        Tag selectMetricFieldsetTag = getTagsFactory().newTag("fieldset");
        selectMetricFieldsetTag.setCssClass("row");
        Tag legendTag = getTagsFactory().newTag("legend");
        selectMetricFieldsetTag.addChild(legendTag);
        legendTag.addTextChild("Select Metric");
        legendTag.setCssClass("subtitle");
        descTag = newTextTag(factory,"Select the metric which will be used to display writeback controls instead of the writeback column.","text");
        selectMetricFieldsetTag.addChild(descTag);

        Tag selectMetricTag = factory.newDivTag();

        SelectTag selectMetrics = factory.newSelectTag();
        /* The options to this list are the metrics in the grid. The label is the metric alias. */
        /* Metrics already associated with the writeback feature are skipped while a metric is being edited, */
        /* and the current metric editing is marked as selected. */
        WebTemplateMetrics metrics;
        // Reading the template can throw WebObjectsException. It is rethrown as
        // WritebackException, carrying the message and class name, and renderEditorContents turns
        // it into error text.
        try
        {
        	metrics  = _wib.getReportInstance().getTemplate().getTemplateMetrics();
        }
        catch (WebObjectsException e)
        {
        	throw new WritebackException("Error retrieving report instance template:"+e.getMessage()+"("+e.getClass().getName()+")");
        }
        
        // A null metric collection leaves the drop-down with no options.
        if (metrics != null)
        {
            for (int i=0; i<metrics.size(); ++i)
            {
                WebTemplateMetric metric = metrics.get(i);
                String guid = metric.getMetric().getID();
                // A metric is listed when the bean has no writeback entry for its GUID, or no
                // metric is being edited, or it is the metric being edited. Example: grid metrics
                // A, B and C, with B already a writeback metric and A being edited, gives options
                // A and C with A selected. With nothing being edited, all three are listed and
                // none is selected.
                if(_wib.getMetricById(guid) == null || editingMetric == null ||
                		editingMetric.getGuid().equals(guid))
                {
                	Tag selectOption = selectMetrics.addOption();
                	selectOption.setAttribute("value", guid);
                	selectOption.addTextChild(metric.getAlias());    
                	if (editingMetric != null && editingMetric.getGuid().equals(guid))
                		selectOption.setAttribute("selected", "1");
                }
            }
        }        
        
        // The id and name are both the namespace-encoded argument name, so the chosen GUID is
        // submitted as that argument of changeMetric.
        String selectMetricId = newNamespaceEncoder().encodeName(changeMetric.getArgumentName(400061));
        selectMetrics.setAttribute("id", selectMetricId);
        selectMetrics.setAttribute("name", selectMetricId);

        selectMetricTag.addChild(selectMetrics);
        selectMetricFieldsetTag.addChild(selectMetricTag);
        formTag.addChild(selectMetricFieldsetTag );
        
        ////////////////////////////////////////////////////////////////////////
        // Create metric section                                              //
        ////////////////////////////////////////////////////////////////////////
        
        //begin the section for adding new metric
        Tag newMetricContainerTag = factory.newTag("fieldset");
        newMetricContainerTag.setCssClass("row");
        Tag newMetricContainerLegendTag = getTagsFactory().newTag("legend");
        newMetricContainerTag.addChild(newMetricContainerLegendTag);
        newMetricContainerLegendTag.addTextChild("Create Metric");
        newMetricContainerLegendTag.setCssClass("subtitle");

        //add a button for creating new metrics
        InputTag newMetricButtonTag = factory.newInputSubmitTag();
        newMetricButtonTag.setValue("Create new metric");
        // The button is named by the raw event ID as a string, with no namespace encoding, so
        // pressing it submits that ID as a field name.
        String newMetricButtonName = Integer.toString(createNewMetric.getID());
        newMetricButtonTag.setAttribute("id", newMetricButtonName);
        newMetricButtonTag.setAttribute("name", newMetricButtonName);
        Tag newMetricDescriptionTag = newTextTag(factory,"To create a new placeholder metric to provide writeback controls, select the following option.","text");
        newMetricContainerTag.addChild(newMetricDescriptionTag);

        //add the new metric button to the section
        newMetricContainerTag.addChild(newMetricButtonTag);

        //add the section
        formTag.addChild( newMetricContainerTag );
        

        // Hidden inputs for createNewMetric, with the fixed values 352 and 1, are appended as raw
        // text after the fieldsets.
        ParameterBuilder paramBuilder = newHiddenInputBuilder();
        paramBuilder.addEventInfo(createNewMetric, 352, 1);
        formTag.addTextChild(paramBuilder.toString());

        return formTag;
    }

    /**
     * Builds tab 2: a SQL textarea with a macro picker beside it, plus a checkbox for splitting
     * statements. Both inputs are named from arguments of the same event.
     */
    private Tag generateEditSqlTab(TagsFactory factory, EventManager eventManager)
    {
    	// Same event ID as the choose-metric and style tabs; only the argument numbers passed to
    	// getArgumentName differ between them.
    	WebEvent changeSQL = _wib.getWebEvent(40006);

    	Tag descTag;

        //formTag is a Div tag that contains the body of the form
        Tag formTag = generateFormTag(factory,eventManager);
        WritebackMetricInfo editingMetric = getEditingMetric();
        
        // instraction
        Tag instructionDiv = factory.newDivTag();
        instructionDiv.setCssClass("title");
        instructionDiv.addTextChild("Please define the writeback definition for this metric. "+
        		"This definition includes the SQL statement to be executed when the writeback action "+
        		"is submitted. The SQL is parameterized to allow the statement to include dynamic "+
        		"values when performing the writeback action.");
        formTag.addChild(instructionDiv);
        
        Tag sqlFieldsetTag = getTagsFactory().newTag("fieldset");
        sqlFieldsetTag.setCssClass("row");
        Tag legendTag = getTagsFactory().newTag("legend");
        sqlFieldsetTag.addChild(legendTag);
        legendTag.addTextChild("SQL Statement");
        legendTag.setCssClass("subtitle");
        descTag = newTextTag(factory,"Enter the SQL statements that will provide the writeback action when the user selects to perform a writeback. Use the insert macro button to add dynamic value.","text");
        sqlFieldsetTag.addChild(descTag);
        
        Tag innerRowTag = factory.newDivTag();
        innerRowTag.setCssClass("innerrow");

        // The macro picker sits in its own inline cell to the left of the textarea.
        Tag macroButtonDivTag = factory.newDivTag();
        macroButtonDivTag.setCssClass("celldiv inline");
        macroButtonDivTag.addChild(getInsertMacroButton(factory));
        innerRowTag.addChild(macroButtonDivTag);
        
        Tag sqlDivTag = factory.newDivTag();
        sqlDivTag.setCssClass("celldiv inline");
        // A 5-row by 60-column textarea. Its onfocus handler marks it as the field that receives
        // inserted macros.
        Tag sqlStatementTag = factory.newTag("textarea");
        sqlStatementTag.setAttribute("rows","5");
        sqlStatementTag.setAttribute("cols","60");
        sqlStatementTag.setAttribute("onfocus", "macroAcceptorChange(this);");
        // With no metric being edited, the textarea starts empty.
        if (editingMetric != null)
        	sqlStatementTag.addTextChild(editingMetric.getWriterSql());
        else
        	sqlStatementTag.addTextChild("");
        String sqlId = newNamespaceEncoder().encodeName(changeSQL.getArgumentName(400063));
        sqlStatementTag.setAttribute("id", sqlId);
        sqlStatementTag.setAttribute("name", sqlId);
        sqlDivTag.addChild(sqlStatementTag);
        
    	// The script is added to the div after the textarea, so the element with sqlId already
    	// exists in the markup when the script makes it the macro target on load, before any focus
    	// event.
    	ClientSideHelper.addInlineScript(sqlDivTag.getContent(), this.getAppContext(),
    			new StringBuilder("macroAcceptorChange(document.getElementById('"+sqlId+"'));"));

        innerRowTag.addChild(sqlDivTag);
        sqlFieldsetTag.addChild(innerRowTag);
        
        formTag.addChild(sqlFieldsetTag);

        // split SQL statement option
        Tag splitOutSqlFieldsetTag = factory.newTag("fieldset");
        splitOutSqlFieldsetTag.setCssClass("row");
        Tag splitOutLegendTag = getTagsFactory().newTag("legend");
        splitOutSqlFieldsetTag.addChild(splitOutLegendTag);
        splitOutLegendTag.addTextChild("Split SQL Statement");
        splitOutLegendTag.setCssClass("subtitle");
        descTag = newTextTag(factory,"Some ODBC drivers do not support the submission of multiple SQL statements. Use the following option to split each separate SQL statement across multiple submissions.","text");
        splitOutSqlFieldsetTag.addChild(descTag);

        Tag headerDivTag = factory.newDivTag();
        // The checkbox reflects the edited metric's split setting and is unchecked when no metric
        // is being edited.
        InputTag inputTag = factory.newInputCheckTag();
        if (editingMetric != null)
        	inputTag.setChecked(editingMetric.getSplitSqlStatements());
        else
        	inputTag.setChecked(false);
        inputTag.addTextChild("Split SQL Statement across multiple reports");
        // Named from argument 400065 of the same event as the SQL textarea, so both values arrive
        // in one submission.
        String checkboxId = newNamespaceEncoder().encodeName(changeSQL.getArgumentName(400065));
        inputTag.setAttribute("id", checkboxId);
        inputTag.setAttribute("name", checkboxId);
        headerDivTag.addChild(inputTag);
                         
        splitOutSqlFieldsetTag.addChild(headerDivTag); 
        formTag.addChild(splitOutSqlFieldsetTag);
        
        return formTag;
        
    }
    
    /**
     * Builds the macro list together with a ">>" button whose onclick calls insertMacroToSql. This
     * is used by both the SQL tab and the style-properties panel, and only one of those is
     * rendered per call.
     */
    private Tag getInsertMacroButton(TagsFactory factory)
    {
        Tag macroDivTag = factory.newDivTag();
        macroDivTag.setCssClass("celldiv");
        macroDivTag.addChild(generateFormDropDown(factory));

        
        InputTag macroButtonTag = factory.newInputButtonTag();
        macroButtonTag.setCssClass("macrobutton");
        macroButtonTag.setValue(">>");
        // The button's id and name are the fixed text "InsertMacro" and are not namespace-encoded.
        String macToExpCheckboxName = "InsertMacro";
        macroButtonTag.setAttribute("onclick", "insertMacroToSql();");
        macroButtonTag.setAttribute("id", macToExpCheckboxName);
        macroButtonTag.setAttribute("name", macToExpCheckboxName);
        macroDivTag.addChild(macroButtonTag);
    	
        return macroDivTag;
    }
    
    /**
     * Builds tab 3: a drop-down of the available control styles and, when a metric is being
     * edited, a panel with each style's properties.
     */
    private Tag generateEditStyleTab(TagsFactory factory, EventManager eventManager)
    {
    	WebEvent changeStyle = _wib.getWebEvent(40006);

    	Tag descTag;

        //formTag is a Div tag that contains the body of the form
        Tag formTag = generateFormTag(factory,eventManager);
        WritebackMetricInfo editingMetric = getEditingMetric();
        
        Tag instructionDiv = factory.newDivTag();
        instructionDiv.setCssClass("title");
        instructionDiv.addTextChild("Define how the metric should be displayed by selecting "+
        		"a writeback control style. Each style exposes a series of properties to allow the "+
        		"designer to define how the control is displayed.");
        formTag.addChild(instructionDiv);
        
        Tag styleFieldsetTag = getTagsFactory().newTag("fieldset");
        styleFieldsetTag.setCssClass("row");
        Tag legendTag = getTagsFactory().newTag("legend");
        styleFieldsetTag.addChild(legendTag);
        legendTag.addTextChild("Control Style");
        legendTag.setCssClass("subtitle");
        descTag = newTextTag(factory,"Select the control style used to display the writeback option.","text");
        styleFieldsetTag.addChild(descTag);

        Tag styleTag = factory.newDivTag();

        SelectTag stylesSelected = factory.newSelectTag();
        /* The options to this list are the available writeback styles. The label is the style name. */
        /* The style of the metric being edited is marked as selected. */

        ArrayList allStyles = WritebackStyleFactory.getAvailableStyles();
        for (int i=0; i<allStyles.size(); ++i)
        {
        	WritebackControl style = (WritebackControl)allStyles.get(i);
        	Tag selectOption = stylesSelected.addOption();
        	selectOption.setAttribute("value", Integer.toString(style.getType()));
        	selectOption.addTextChild(style.getName());
            if (editingMetric != null && style.getType() == editingMetric.getStyle())
            {
            	selectOption.setAttribute("selected", "1");
            }                
        }
        // Named from argument 400062, so the chosen style type is submitted as that argument.
        String stylesDropDownName = newNamespaceEncoder().encodeName(changeStyle.getArgumentName(400062));
        stylesSelected.setAttribute("id", stylesDropDownName);
        stylesSelected.setAttribute("name", stylesDropDownName);
        // A change passes the selected type string to updateStyleProps on the client.
        stylesSelected.setAttribute("onchange", new StringBuffer("updateStyleProps(this.value);").toString());
        styleTag.addChild(stylesSelected);
        styleFieldsetTag.addChild(styleTag);
        
        formTag.addChild(styleFieldsetTag);

        // styles properties
        Tag stylePropDivTag = factory.newTag("fieldset");
        stylePropDivTag.setCssClass("row");
        Tag stylePropLegendTag = getTagsFactory().newTag("legend");
        stylePropDivTag.addChild(stylePropLegendTag);
        stylePropLegendTag.addTextChild("Style Properties");
        stylePropLegendTag.setCssClass("subtitle");
        descTag = newTextTag(factory,"The selected style offers the following configuration properties.","text");
        stylePropDivTag.addChild(descTag);
        // With no metric being edited, the properties fieldset holds only its legend and
        // description.
        if (editingMetric != null)
        {
        	stylePropDivTag.addChild(generateStylePropsDiv(factory, changeStyle, editingMetric));        
        }
        formTag.addChild(stylePropDivTag);
        
        return formTag;
        
    }

    /**
     * Builds a row with the macro picker and one div per available style, each holding that
     * style's property table. Only the div whose type equals the metric's style is displayed.
     */
    private Tag generateStylePropsDiv(TagsFactory factory,WebEvent wei,WritebackMetricInfo wmi)
    {
        Tag innerRowTag = factory.newDivTag();
        innerRowTag.setCssClass("innerrow");
        
        innerRowTag.addChild(getInsertMacroButton(factory));
        
        Tag cellDiv = factory.newDivTag();
        cellDiv.setCssClass("celldiv inline");
        
        // add a dumy hidden input for onchange to register
        InputTag inputTag = factory.newInputHiddenTag();
        // The hidden input is named from argument 400066 of the event passed in, which is the
        // style tab's changeStyle.
        String sqlId = newNamespaceEncoder().encodeName(wei.getArgumentName(400066));
        inputTag.setAttribute("id", sqlId);
        inputTag.setAttribute("name", sqlId);
        cellDiv.addChild(inputTag);
        

        // The list is fetched again here, independently of the drop-down built in
        // generateEditStyleTab.
        ArrayList allStyles = WritebackStyleFactory.getAvailableStyles();
        for (int i=0; i<allStyles.size(); ++i)
        {
        	WritebackControl style = (WritebackControl)allStyles.get(i);
        	// The table comes from getWritebackStyleByIndex(i), so this div and its table describe
        	// the same style only while that index order matches the order of getAvailableStyles.
        	Tag propertyTableTag = generateStylePropsTable(factory, i, wmi);
        	Tag currStyleDiv = factory.newDivTag();
        	// Every style div shares the name and id "SPD". The StyleType attribute, holding the
        	// type as a string, is what tells them apart.
        	currStyleDiv.setAttribute("name", "SPD");
        	currStyleDiv.setAttribute("id", "SPD");
        	currStyleDiv.setAttribute("StyleType", Integer.toString(style.getType()));
        	
        	//only the properties of the metric's current style are shown
            if (style.getType() != wmi.getStyle())
            	currStyleDiv.setAttribute("style", "display:none");
            else
            	currStyleDiv.setAttribute("style", "display:block");
            
            currStyleDiv.addChild(propertyTableTag);
            
            cellDiv.addChild(currStyleDiv);
        }

        // The initial macro target is the element whose id is the first property name of the first
        // available style, because property inputs use the property name as their id.
        ClientSideHelper.addInlineScript(cellDiv.getContent(), this.getAppContext(),
        		new StringBuilder("macroAcceptorChange(document.getElementById('"+
					((WritebackControl)allStyles.get(0)).getProperties().get(0)+"'));"));

        
        innerRowTag.addChild(cellDiv);
        
        return innerRowTag;
    }
    
    /**
     * Builds a two-column table with a Property/Value header row, then one row per property name
     * of the style at styleIndex. Each value is read from the metric through getPropertyValue.
     */
    private Tag generateStylePropsTable(TagsFactory factory,int styleIndex,WritebackMetricInfo wmi)
    {
        ////////////////////////////////////////////////////////////////////////
        // Determine the items to be rendered.                                //
        ////////////////////////////////////////////////////////////////////////

        TableTag tableTag = factory.newTableTag();

        // A new factory instance is used for the lookup by index, separate from the static
        // getAvailableStyles list that the caller iterates.
        WritebackStyleFactory wsf = WritebackStyleFactory.newInstance();
        WritebackControl style = wsf.getWritebackStyleByIndex(styleIndex);        
        ArrayList props = style.getProperties();
        
        

        //header
        RowTag headerRowTag = tableTag.addRow();
        CellTag headerTextTag = headerRowTag.addCell();
        headerTextTag.setCssClass("colsubtitle");
        headerTextTag.addTextChild("Property");
        headerTextTag = headerRowTag.addCell();
        headerTextTag.setCssClass("colsubtitle");
        headerTextTag.addTextChild("Value");

        for (int i=0; i<props.size(); ++i)
        {
        	
            // Property entries are cast to String, so the style's property list is expected to
            // hold names.
            String currPropName = (String)props.get(i);
            RowTag rowTag = tableTag.addRow();
            
        	CellTag cellTag = rowTag.addCell();
        	cellTag.addTextChild(currPropName);
        	
        	cellTag = rowTag.addCell();
            InputTag valueInputTextTag = factory.newInputTextTag();
            String textValue = wmi.getPropertyValue(currPropName);
            valueInputTextTag.setValue(textValue);
            // Focusing a value field makes it the macro target, the same way the SQL textarea
            // does.
            valueInputTextTag.setAttribute("onfocus", "macroAcceptorChange(this);");
            
            //Add simple submit
            valueInputTextTag.setAttribute("onchange", "submitMetricProps();");
            // All value inputs share the name "WBP" and use the property name as their id. A
            // property named Label, for example, gets id "Label", and that id is what the script
            // in generateStylePropsDiv looks up.
            valueInputTextTag.setAttribute("name", "WBP");
            valueInputTextTag.setAttribute("id", currPropName);
            
            cellTag.addChild(valueInputTextTag);
        }
        return tableTag;
    }    
       
    /**
     * Wraps text in a div with the given CSS class; used for the titles and descriptions in every
     * tab.
     */
    private Tag newTextTag(TagsFactory factory, String text, String cssClass)
    {
       //Build a tag to hold text.
       Tag textTag = factory.newDivTag();
       textTag.addTextChild(text);
       textTag.setCssClass(cssClass);
       return textTag;
    }
    
    /**
     * Span version of newTextTag, for inline text.
     */
    private Tag newTextSpanTag(TagsFactory factory,String text, String cssClass)
    {
       Tag textSpanTag = factory.newSpanTag();
       textSpanTag.addTextChild(text);
       textSpanTag.setCssClass(cssClass);
       return textSpanTag;
    }
    
    /**
     * Builds tab 0: the enable-writeback checkbox and the writeback metric list with its Add, Edit
     * and Remove buttons.
     */
    private Tag generateMainFormHtml(TagsFactory factory, EventManager eventManager)
    {        
        // Event 40004 is used when the bean returns it; otherwise 40014 is used. The checkbox name
        // and hidden inputs below come from whichever is chosen.
        WebEvent listEvent = _wib.getWebEvent(40004);
        if (listEvent == null)
        {
        	listEvent = _wib.getWebEvent(40014);
        }
        
        ////////////////////////////////////////////////////////////////////////
        // Setup the tag constructs around the form                           //
        ////////////////////////////////////////////////////////////////////////

        Tag formTag = generateFormTag(factory,eventManager);

        // instraction part
        Tag descTag = newTextTag(factory,"Select one or more metrics for which to display a writeback control. "+
        		"For each metric then configure the SQL statement used to write the data back to the database "+
        		"and the style of control which will be displayed to the user.","title");
        formTag.addChild(descTag);
        
        // enable checkbox
        Tag enableWBFieldsetTag = getTagsFactory().newTag("fieldset");
        enableWBFieldsetTag.setCssClass("row");
        Tag legendTag = getTagsFactory().newTag("legend");
        enableWBFieldsetTag.addChild(legendTag);
        legendTag.addTextChild("Enable Writeback");
        legendTag.setCssClass("subtitle");

        InputTag enableCheckBoxTag = factory.newInputCheckTag();
        enableCheckBoxTag.setChecked(_wib.isWritebackEnabled());
        enableCheckBoxTag.addTextChild("Enable writeback for this report.");
        // Named from argument 400041 of the chosen event, so the checkbox state is submitted under
        // that argument.
        String enableCheckboxName = newNamespaceEncoder().encodeName(listEvent.getArgumentName(400041));
        enableCheckBoxTag.setAttribute("id", enableCheckboxName);
        enableCheckBoxTag.setAttribute("name", enableCheckboxName);
        enableWBFieldsetTag.addChild(enableCheckBoxTag);
        formTag.addChild(enableWBFieldsetTag);
        
        // metric selector
        
        Tag selectMetricFieldsetTag = factory.newTag("fieldset");
        selectMetricFieldsetTag.setCssClass("row");
        Tag legendMetricTag = getTagsFactory().newTag("legend");
        selectMetricFieldsetTag.addChild(legendMetricTag);
        legendMetricTag.addTextChild("Writeback Metrics");
        legendMetricTag.setCssClass("subtitle");
        
        // This description is given an empty CSS class, unlike the title text above.
        descTag = newTextTag(factory,"Any metric on the report may be defined as a writeback. In this case, "+
        		"the normal metric display will be replaced by a writeback control allow the user to indicate to "+
        		"writeback a piece of data back to the database.","");
        selectMetricFieldsetTag.addChild(descTag);

        // One builder is shared. generateSelectMetricList adds four events to it, listEvent is
        // added afterward, and only then is it serialized, so all five events' hidden inputs are
        // written together after the fieldset.
        ParameterBuilder paramBuilder = newHiddenInputBuilder();
        selectMetricFieldsetTag.addChild(generateSelectMetricList(factory,paramBuilder));
        formTag.addChild(selectMetricFieldsetTag);
        
        paramBuilder.addEventInfo(listEvent, 352, 1);
        formTag.addTextChild(paramBuilder.toString());
        return formTag;
    }

    /**
     * Builds a five-row list box of the bean's writeback metrics, with Add, Edit and Remove submit
     * buttons, and registers their events in the given builder.
     */
    private Tag generateSelectMetricList(TagsFactory factory, ParameterBuilder paramBuilder)
    {
    	Tag selectMetricFormTag = factory.newDivTag();
        WebEvent changeEvent = _wib.getWebEvent(40005);
        WebEvent editEvent = _wib.getWebEvent(40003);
        WebEvent removeEvent = _wib.getWebEvent(40002);
        WebEvent addEvent = _wib.getWebEvent(40001);
        // Stays 1 while the bean has no writeback metrics; in that case Edit and Remove are
        // rendered disabled and only Add stays active.
        int disable = 1;
        
        Tag selectDivTag = factory.newDivTag();
        selectDivTag.setCssClass("celldiv");
        SelectTag metricsListBox = factory.newSelectTag();
        metricsListBox.setAttribute("size", "5");
        String jscript = new StringBuffer("handleMetricListChange(this.value);").toString();
        metricsListBox.setAttribute("onclick", jscript);
        metricsListBox.setAttribute("onchange", jscript);
        // Each option's value is its index in the bean's list and its label is the metric name
        // found by GUID. The first option is selected. Two metrics give the values "0" and "1"
        // with "0" selected.
        if (_wib.getWritebackMetrics() != null && _wib.getWritebackMetrics().size() > 0)
        {
        	//non-empty metrics
        	disable = 0;
            for (int i=0; i<_wib.getWritebackMetrics().size(); ++i)
            {
                WritebackMetricInfo wmi = (WritebackMetricInfo)_wib.getWritebackMetrics().get(i);
                Tag selectOption = metricsListBox.addOption();
                selectOption.setAttribute("value", Integer.toString(i));
                selectOption.addTextChild(_wib.getMetricName(wmi.getGuid()));
                
                if (i == 0)
                	selectOption.setAttribute("selected", "1");
            }
        }
        else
        {
        	//empty metrics
            Tag selectOption = metricsListBox.addOption();
            selectOption.setAttribute("value", "-1");
            selectOption.addTextChild("-- Add metric for writeback --");
            selectOption.setAttribute("selected", "1");
        }
        
        // The list box is named from an argument of editEvent, so the selected index is submitted
        // under that argument whichever button is pressed.
        String metricSelectName = newNamespaceEncoder().encodeName(editEvent.getArgumentName(400021));
        metricsListBox.setAttribute("id", metricSelectName);
        metricsListBox.setAttribute("name", metricSelectName);
        selectDivTag.addChild(metricsListBox);
        selectMetricFormTag.addChild(selectDivTag);
        
        //add the add/edit/remove buttons
        Tag buttonsDivTag = factory.newDivTag();
        buttonsDivTag.setCssClass("celldiv");
        
        InputTag addButton = factory.newInputSubmitTag();
        addButton.setValue("Add");
        addButton.setCssClass("button");
        // Each button's name is its event's ID as a string, and its id is a fixed label such as
        // "AddMetric".
        String addButtonName = Integer.toString(addEvent.getID());
        addButton.setAttribute("id", "AddMetric");
        addButton.setAttribute("name", addButtonName);
        Tag innerDivTag = factory.newDivTag();
        innerDivTag.addChild(addButton);
        buttonsDivTag.addChild(innerDivTag);
        
        InputTag editButton = factory.newInputSubmitTag();
        editButton.setValue("Edit");
        editButton.setCssClass("button");
        String editButtonName = Integer.toString(editEvent.getID());
        editButton.setAttribute("id", "EditMetric");
        editButton.setAttribute("name", editButtonName);
        if (disable == 1)
        	editButton.setAttribute("disabled", "1");
        innerDivTag = factory.newDivTag();
        innerDivTag.addChild(editButton);
        buttonsDivTag.addChild(innerDivTag);
        
        InputTag removeButton = factory.newInputSubmitTag();
        removeButton.setValue("Remove");
        removeButton.setCssClass("button");
        String removeButtonName = Integer.toString(removeEvent.getID());
        removeButton.setAttribute("id", "RemoveMetric");
        removeButton.setAttribute("name", removeButtonName);
        if (disable == 1)
        	removeButton.setAttribute("disabled", "1");
        innerDivTag = factory.newDivTag();
        innerDivTag.addChild(removeButton);
        buttonsDivTag.addChild(innerDivTag);

        // add the buttons div to the container
        selectMetricFormTag.addChild(buttonsDivTag);

        // These four events go into the caller's builder; the caller serializes it after adding
        // its own event.
        paramBuilder.addEventInfo(changeEvent, 352, 1);
        paramBuilder.addEventInfo(addEvent, 352, 1);
        paramBuilder.addEventInfo(editEvent, 352, 1);
        paramBuilder.addEventInfo(removeEvent, 352, 1);

        selectMetricFormTag.setCssClass("innerrow");
        
        return selectMetricFormTag;
    }
    
    /**
     * Fills the macro list in this order: a "New value" option with value "VALUE", a "Metrics:"
     * header, one option per template metric, an "Attribute forms:" header, then the attribute
     * forms on the row axis followed by those on the column axis. Both headers use "-1" as their
     * value.
     */
    private Tag generateFormDropDown(TagsFactory factory)
    {
        SelectTag macroSelectTag = factory.newSelectTag();
        String macroColId = "macrosList";
        macroSelectTag.setAttribute("id", macroColId);
        macroSelectTag.setAttribute("name", macroColId);
        macroSelectTag.setAttribute("size", "5");

        WebReportInstance  ri = _wib.getReportInstance();
        WebTemplate rt;
        try
        {
        	// The same template lookup and wrapping as in the choose-metric tab, so a failure here
        	// also becomes error text in renderEditorContents.
        	rt = ri.getTemplate();
        }
        catch (WebObjectsException e)
        {
        	throw new WritebackException("Error retrieving report instance template:"+e.getMessage()+"("+e.getClass().getName()+")");
        }
        //orignal value
        Tag selectOption = macroSelectTag.addOption();
        selectOption.setAttribute("value", "VALUE" );
        selectOption.addTextChild("New value");
        
        //metrics
        selectOption = macroSelectTag.addOption();
        selectOption.setAttribute("value", "-1" );
        selectOption.addTextChild("Metrics:");
        // getTemplateMetrics may return null, and addMetricsToListBox then adds nothing under the
        // header.
        addMetricsToListBox(rt.getTemplateMetrics(), macroSelectTag);
        
        //attributes
        selectOption = macroSelectTag.addOption();
        selectOption.setAttribute("value", "-1" );
        selectOption.addTextChild("Attribute forms:");
        addFormsToListBox(rt.getRows(),macroSelectTag);
        addFormsToListBox(rt.getColumns(),macroSelectTag);

        return macroSelectTag;
    }
    
    
    /**
     * Adds one option per template metric. The value is the macro text that WritebackUtils builds
     * from "METRIC" and the metric name, and the label is the name prefixed with a non-breaking
     * space.
     */
    private void addMetricsToListBox(WebTemplateMetrics objects, SelectTag selectTag )
    {
        // A null collection or select tag adds nothing, which leaves a header with no entries
        // below it.
        if ( objects == null || selectTag == null )
        {
            return ;
        }

        for ( int i = 0; i < objects.size(); i++ )
        {
        	WebTemplateMetric metric = objects.get( i );
        	Tag selectOption = selectTag.addOption();
        	StringBuffer sb = new StringBuffer(metric.getMetric().getName());
        	selectOption.setAttribute("value", WritebackUtils.getMacroText("METRIC", sb));
        	// The leading non-breaking space is the only thing that sets entries apart from their
        	// "-1" header options.
        	selectOption.addTextChild(new StringBuffer("&nbsp;").append(sb).toString());
        }
        
    }
    
    /**
     * Adds one option for each form of each attribute unit on the axis. Units whose type is not 1
     * are skipped.
     */
    private void addFormsToListBox(WebAxis axis, SelectTag macroSelectTag)
    {
        if ( axis == null || macroSelectTag == null )
        {
            return ;
        }

        for ( int i = 0; i < axis.size(); i++ )  //go through all objects of the axis
        {
            WebTemplateUnit unit = axis.get(i);
            if ( unit.getUnitType() == 1 )  //once an attribute
            {
                // The unit's target is cast to WebTemplateAttribute only after the type check
                // passes.
                WebTemplateAttribute templateAttr = (WebTemplateAttribute)unit.getTarget();
                WebAttributeForms attrForms = templateAttr.getForms();
                for ( int j = 0; j < attrForms .size(); j++ ) //go through all forms of the attribute
                {
                    WebAttributeForm form = attrForms.get( j );
                	Tag selectOption = macroSelectTag.addOption();
                	// The label and macro input take the form attribute name, "@", form display
                	// name; an attribute Region with form DESC gives "Region@DESC".
                	StringBuffer sb = new StringBuffer(templateAttr.getAttributeInfo().getName()).append("@").
                		append(form.getDisplayName());
                	// The value is the macro text that WritebackUtils builds from "FORM" and that
                	// combined name.
                	selectOption.setAttribute("value", WritebackUtils.getMacroText("FORM", sb));
                	selectOption.addTextChild(new StringBuffer("&nbsp;").append(sb).toString());
                }
            }
        }
        
    }
    

    
    /** @return A description of the transform. */
    public java.lang.String getDescription()
    {
        return "Writeback Editor transform";
    }    
}
