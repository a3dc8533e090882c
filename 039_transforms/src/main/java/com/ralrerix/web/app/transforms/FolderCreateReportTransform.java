package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * FolderCreateReportTransform extends FolderRadioButtonTransform and renders
 * the Create Report Page of RalreRix Web. In addition to the functionality
 * of the FolderRadioButtonTransform, it renders a Blank Report section (the
 * object given by the blankObjectId formal parameter) and a list of templates
 * and subfolders from which reports can be created.
 * 
 * Formal Parameters:
 * 
 * blankObjectId - the ID of the Blank Report object used when creating custom
 * reports.
 * 
 * @deprecated
 */
@Deprecated
public class FolderCreateReportTransform extends FolderRadioButtonTransform
{

    private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderCreateReportTransform";
    

    /**
     * ID of Blank Report
     */
    public FormalParameter blankObjectId;
    /**
     *The Blank Report
     */
    WebObjectInfo _blankObject = null;
    /**
     * The style to used to transform prompts when the template is selected
     * on the create report page and then executed.
     */
    public FormalParameter promptExecuteStyle;
    /**
     * The style to used to transform prompts when the template is selected
     * on the create report page.
     */
    public FormalParameter promptCreateStyle;
    /**
     * The section on the create report page that will be displayed.
     */
    public FormalParameter displaySection;
    
    /**
     * The prompt style set on the create report event.
     */
    public FormalParameter promptStyle;
    
    /**
     * Indicates the object ID of the Blank Report.
     */
    public static final String FP_BLANK_REPORT_ID = "blankObjectId";
    
    /**
     * Indicates to render the blank report section.
     */
    private static final int DISPLAY_BLANK_REPORT_SECTION = 1;
    
    /**
     * Indicates to render the template list section.
     */
    private static final int DISPLAY_TEMPLATE_LIST_SECTION = 2;
    
    /**
     * Name of the formal parameter promptStyle.
     */
    private static final String FP_PROMPT_STYLE = "promptStyle";
        
    /**
     * Stores the header description for the template list.
     */
    public String _templateHeaderDesc;
    
    /**
     * Stores the header description for the blank object section.
     */
    public String _blankObjectHeaderDesc;
    
    /**
     * Stores the blank object name.
     */
    public String _blankObjectName;
    
    /**
     * Stores the blank object description.
     */
    public String _blankObjectDesc;
    
    /**
     * Stores the createReport event.
     */
    private WebEvent _createEvent = null;
            
    /**
     * FolderCreateReportTransform default constructor Initializes transform's
     * formal parameters.
     */
    public FolderCreateReportTransform()
    {

        if ((maxObjectTypeCount.getValue() == null) || (((String) maxObjectTypeCount.getValue()).length() == 0))
        {
            String defaultValue = "3:-1;8:-1;-1:0";
            maxObjectTypeCount.setValue(defaultValue);
        }

        blankObjectId = addFormalParameter(FP_BLANK_REPORT_ID, 1, "05B202B9999F4C1AB960DA6208CADF3D", "Indicates the object ID of the Blank Report.");
        setAnnotation(blankObjectId, FormalParameterAnnotation.USABLE);
        promptStyle = addFormalParameter(FP_PROMPT_STYLE, 1, "", "Specifies the name of prompt style to use for transforming selected prompted template in Create Report page.");
        setAnnotation(promptStyle, FormalParameterAnnotation.USABLE);
        promptExecuteStyle = addFormalParameter("promptExecuteStyle", 1, "PromptsTransformClassicSave", "Specifies the name of prompt style to use for transforming selected prompted template in View Mode.");
        setAnnotation(promptExecuteStyle, FormalParameterAnnotation.USABLE);
        promptCreateStyle = addFormalParameter("promptEditStyle", 1, "PromptsTransformCreateReportSave", "Specifies the name of prompt style to use for transforming selected prompted template in Design Mode.");
        setAnnotation(promptCreateStyle, FormalParameterAnnotation.USABLE);
        displaySection = addFormalParameter("displaySection", 2, 3, "Indicates which sections of the Create Report Page will be displayed.");
        setAnnotation(displaySection, FormalParameterAnnotation.USABLE);
        setAnnotation(maxObjectTypeCount, FormalParameterAnnotation.USABLE);

    }

    /**
     * Overrides WebTransform's initializeTransform method by looking up the
     * object given by the blankObjectId formal parameter in the folder and by
     * initializing the header, name and description texts of the page sections.
     */
    @Override
    public void initializeTransform(Transformable baseObject)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "initializeTransform", baseObject);

        super.initializeTransform(baseObject);

        try
        {
            String stringValue = getStringValue(blankObjectId);
            if ((stringValue != null) && (stringValue.length() > 0))
            {
                WebFolder folder = getFolderBean().getFolderObject();
                for (int i = 0; i < folder.size(); i++)
                {
                    String id = folder.get(i).getID();
                    if (stringValue.equals(id))
                    {
                    	_blankObject = folder.get(i);
                        break;
                    }
                }
            }
        }
        catch (WebBeanException we)
        {
        }
        
        if (_blankObject != null && this.hasCreateBlankObjectPrivileges() && (Integer.parseInt(this.displaySection.getValue().toString()) & DISPLAY_BLANK_REPORT_SECTION) > 0)
        {
            this._templateHeaderDesc = this.getDescriptor(2367);
        }
        else
        {
            this._templateHeaderDesc = this.getDescriptor(2368);
        }
        
        this._blankObjectHeaderDesc = this.getDescriptor(2364);
        this._blankObjectName = this.getDescriptor(2365);
        this._blankObjectDesc = this.getDescriptor(2366);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "initializeTransform");
    }

    /**
     * Returns true if the user has both the modify-report-list and the
     * design-mode features.
     */
    public boolean hasCreateBlankObjectPrivileges()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "hasCreateBlankObjectPrivileges");
        
        Boolean returnVal = _bean.isFeatureAvailable("modify-report-list") && _bean.isFeatureAvailable("design-mode")
                ? Boolean.TRUE
                : Boolean.FALSE;
        
    	if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "hasCreateBlankObjectPrivileges", returnVal);
        
        return returnVal.booleanValue();
    }
            
    /**
     * Renders the list of available reports in Create Report Page. The rendered
     * information is based on the current layout properties of the transform
     * and the report list display properties of the requesting bean.
     * 
     * @param target
     *            The markupOutput object to append with HTML string.
     */
    @Override
    public void renderList(MarkupOutput target, WebDisplayUnits wdu)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderList", new Object[] {target, wdu});

        if (!renderLayout(target))
        {
            renderBlankObject(target);
            renderTemplateList(target, wdu);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderList");

    }
    
    /**
     * Returns true if there are no templates and no subfolders in the list.
     * @param wdu the display units to check
     * @return true if the list is empty
     */
    public boolean isEmptyList(WebDisplayUnits wdu)
    {
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "isEmptyList", wdu);
        
        Boolean returnVal = wdu.getObjectCount(3) <= 0 && wdu.getObjectCount(8) <= 0 
                ? Boolean.TRUE
                : Boolean.FALSE;
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "isEmptyList", returnVal);
        
        return returnVal;
    }
    
    /**
     * Renders the folder icon information for Folder within the list of available reports.
     * 
     * @param target
     *            The markupOutput object to append with HTML string.
     * 
     * @param obj
     *            The WebObjectInfo object that defines the report being
     *            rendered
     */
    public void renderSubFolderIconInfo(MarkupOutput target, WebObjectInfo obj)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderSubFolderIconInfo", new Object[] {target, obj});

        WebEvent objectEvent = getEvent(obj);
        String icon = getImageName(obj);
        String altDescriptor = getImageTooltip(obj);

        HTMLHelper.generateIndent(target, indent);
        target.append("<TD ALIGN=\"LEFT\" WIDTH=\"1%\"");
        target.appendHtml(_cssGlobalItem);
        target.append(">");
        
        MarkupOutput out = target;
        Tag referenceAnchorTag = null;
        
        if (objectEvent != null)
        {   
            // if it has event, generate a tag
            referenceAnchorTag = this.generateAnchor(objectEvent);
            out = referenceAnchorTag.getContent();
        }
        
        ImageTag imageTag = this.getTagsFactory().newImageTag();
        imageTag.setSrc(icon);
        imageTag.setWidth(String.valueOf(_imgWidth));
        imageTag.setHeight(String.valueOf(_imgHeight));
        imageTag.setAlt(altDescriptor);
        imageTag.render(out);
        
        if (objectEvent != null && referenceAnchorTag != null)
        {
            // if it has event, render the tag
            referenceAnchorTag.render(target);
        }

        target.append("</TD>\n");

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderSubFolderIconInfo");
    }

    /**
     * Renders the description for Folder within the list of available
     * reports.
     * 
     * @param target
     *            The markupOutput object to append with HTML string.
     * 
     * @param obj
     *            The WebObjectInfo object that defines the report being
     *            rendered
     */
    public void renderSubFolderDescription(MarkupOutput target, WebObjectInfo obj)
    {

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderSubFolderDescription", new Object[] {target, obj});

        String description = null;

        if (HTMLHelper.isDefaultPreferenceValue("allowHTMLOnObjectDesc", "1"))
            description = obj.getDescription();
        else
            description = HTMLHelper.encode(obj.getDescription());

        HTMLHelper.generateIndent(target, indent);
        if (description != null && description.length() > 0)
        {
            this.renderSpanStart(target, _cssItemDescription);
            target.append("&nbsp;--&nbsp;");
            target.append(description);
            this.renderSpanEnd(target, _cssItemDescription);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderSubFolderDescription");
    }

    /**
     * Renders the name information for Folder within the list of available
     * reports.
     * 
     * @param target
     *            The markupOutput object to append with HTML string.
     * 
     * @param obj
     *            The WebObjectInfo object that defines the report being
     *            rendered
     */
    public void renderSubFolderNameInfo(MarkupOutput target, WebObjectInfo obj)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderSubFolderNameInfo", new Object[] {target, obj});

        WebEvent objectEvent = getEvent(obj);

        HTMLHelper.generateIndent(target, indent);
        
        target.append("<TD ALIGN=\"LEFT\" WIDTH=\"99%\"");
        target.appendHtml(_cssGlobalItem);
        target.append(">");
        
        MarkupOutput out = target;
        Tag referenceAnchorTag = null;
        
        if (objectEvent != null)
        {
            // if it has event, generate a tag
            referenceAnchorTag = this.generateAnchor(objectEvent);
            out = referenceAnchorTag.getContent();
        }
        
        this.renderSpanStart(out, (isObjectSelected(obj)) ? _cssSelectedItemName : _cssItemName);
        out.appendHtml(ShortcutHelper.getEffectiveName(getAppContext(), obj));
        this.renderSpanEnd(out, (isObjectSelected(obj)) ? _cssSelectedItemName : _cssItemName);

        if (objectEvent != null && referenceAnchorTag != null)
        {
            // if it has event, render the tag
            referenceAnchorTag.render(target);
        }

        if (checkLevel(2))
            renderSubFolderDescription(target, obj);

        target.append("</TD>\n");
        

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderSubFolderNameInfo");
    }

    /**
     * Renders an available Folder within the list of available reports.
     * 
     * @param target
     *            The markupOutput object to append with HTML string.
     * 
     * @param obj
     *            The WebObjectInfo object that defines the Folder being
     *            rendered
     */
    public void renderSubFolder(MarkupOutput target, WebObjectInfo obj)
    {

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderSubFolder", new Object[] {target, obj});

        HTMLHelper.generateIndent(target, indent);
        target.append("<TR>\n");

        if (checkLevel(1))
        {
            renderSubFolderIconInfo(target, obj);
            renderSubFolderNameInfo(target, obj);
        }

        target.append("</TR>\n");

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderSubFolder");
    }

    /**
     * Renders the Blank Report within the list of available reports
     * 
     * @param target
     *            The markupOutput object to append with HTML string.
     */
    public void renderBlankObject(MarkupOutput target)
    {

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderBlankObject", target);
        
        if (hasCreateBlankObjectPrivileges() && _blankObject != null && (Integer.parseInt(this.displaySection.getValue().toString()) & DISPLAY_BLANK_REPORT_SECTION) > 0)
        {
            WebEvent objectEvent = getOpenObjectEvent();
                                 
            HTMLHelper.generateIndent(target, indent);
            
            Tag spanTag1 = this.getTagsFactory().newSpanTag();
            spanTag1.setCssClass(_cssPrefix + "property-title");
            spanTag1.addTextChild(this._blankObjectHeaderDesc);
            spanTag1.render(target);
            
            this.getTagsFactory().newTag("br").render(target);
            
            if (objectEvent != null)
            {
                // if it has event, generate a form tag
                this.getEventManager().generateOpenFormForEvent(target, 0, objectEvent);
            }
            
            TableTag tableTag = this.getTagsFactory().newTableTag();
            tableTag.setCssClass(_cssGlobal);
            
            RowTag rowTag = tableTag.addRow();
            
            // radio button
            if (objectEvent != null)
            {
                CellTag cellTag = rowTag.addCell();
                cellTag.setAttribute("width", "1%");
                cellTag.setCssClass(_cssPrefix + "global-item");
                this.renderRadioButtonForObject(cellTag.getContent(), objectEvent, this._blankObject, true);
            }
            
            // blank name
            CellTag cellTag2 = rowTag.addCell();
            cellTag2.setAttribute("width", "99%");
            cellTag2.setCssClass(_cssPrefix + "global-item");
            Tag spanTag3 = this.getTagsFactory().newSpanTag();
            spanTag3.setCssClass(_cssPrefix + "selected-item-name");
            spanTag3.addTextChild(this._blankObjectName);
            cellTag2.addChild(spanTag3);
            
            // blank description
            if (this._blankObjectDesc != null && this._blankObjectDesc.length() > 0)
            {
                Tag spanTag2 = this.getTagsFactory().newSpanTag();
                spanTag2.setCssClass(_cssPrefix + "item-description");
                spanTag2.addTextChild("&nbsp;--&nbsp;");
                spanTag2.addTextChild(this._blankObjectDesc);
                cellTag2.addChild(spanTag2);
            }

            super.renderNextButton(tableTag.getContent());  
            
            tableTag.render(target);            
                
            if (objectEvent != null)
            {
                this.renderBlankObjectFormInputInfo(target, objectEvent, _blankObject);
                HTMLHelper.generateHiddenInputsForEvent(target, newHiddenInputBuilder(), indent, objectEvent);
                target.append("</form>");
            }
            
            this.getTagsFactory().newTag("p").render(target);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderBlankObject");
    }

    /**
     * Render the list of available templates.
     * 
     * @param target
     *            The markupOutput object to append with HTML string.
     * @throws WebObjectsException
     * @throws WebBeanException
     */
    public void renderTemplateList(MarkupOutput target) throws WebBeanException, WebObjectsException
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderTemplateList", target);
        
        renderTemplateList(target, getSortedChildUnits());
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderTemplateList");
    }
    
    /**
     * Render the list of available templates.
     * 
     * @param target The markupOutput object to append with HTML string.
     * @param wdu The display units to render.
     */
    public void renderTemplateList(MarkupOutput target, WebDisplayUnits wdu)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderTemplateList", new Object[] {target, wdu});
        
        if (!isEmptyList(wdu) && (Integer.parseInt(this.displaySection.getValue().toString()) & DISPLAY_TEMPLATE_LIST_SECTION) > 0)
        {
            HTMLHelper.generateIndent(target, indent);
                   
            this.renderSpanStart(target, _cssPropertyTitle);
            target.append(this._templateHeaderDesc);
            this.renderSpanEnd(target, _cssPropertyTitle);
            target.append("<BR/>\n");
                    
            renderTemplateListContent(target, wdu);        
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderTemplateList");
    }
    
    /**
     * Renders the list of Reports within the list of available reports.
     * 
     * @param target
     *            The markupOutput object to append with HTML string.
     * @param wdu
     *            The display units to render.
     */
    public void renderTemplateListContent(MarkupOutput target, WebDisplayUnits wdu)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderTemplateListContent", new Object[] {target, wdu});

        WebEvent objectEvent = getOpenObjectEvent();

        HTMLHelper.generateTABLE(target, indent, "100%", String.valueOf(0), String.valueOf(0),
                String.valueOf(0), "", _cssGlobal);
        if (objectEvent != null)
        {
            getEventManager().generateOpenFormForEvent(target, 0, objectEvent);
            renderFormInputInfo(target, objectEvent);
        }
        target.append("\n");

        indent++;        

        boolean defaultSelected = false;

        for (int i = 0, size = wdu.size(); i < size; i++)
        {
            WebObjectInfo obj = (WebObjectInfo) wdu.get(i);
            // subfolders (type 8) are not listed here
            if (obj.getType() != 8)
            {
                if (isObjectVisible(obj))
                {
					if (getRequestKeys() != null && getRequestKeys().getValue("objectID") == null)
					{
						getRequestKeys().add("objectID", obj.getID());
						initializeSelectedItemsList();
						defaultSelected = true;
					}

					renderObject(target, obj);
                }
            }
        }
        
        // we are selecting the first item by default.
        if (defaultSelected && objectEvent != null)
        {
            renderNextButton(target);
        }

        indent--;

        HTMLHelper.newInputHidden("promptsExecuteStyle", (String) this.promptExecuteStyle.getValue(),
                newNamespaceEncoder()).render(target);

        HTMLHelper.newInputHidden("promptsCreateStyle", (String) this.promptCreateStyle.getValue(),
                newNamespaceEncoder()).render(target);

        if (objectEvent != null)
        {
            this.renderTemplateListInputInfo(target, objectEvent);
            HTMLHelper.generateHiddenInputsForEvent(target, newHiddenInputBuilder(), indent, objectEvent);
            target.append("</FORM>");
        }

        target.append("</TABLE>\n");

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderTemplateListContent");
    }

    @Override
    public void renderObject(MarkupOutput target, WebObjectInfo obj)
    {

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderObject", new Object[] {target, obj});

        if (obj.getType() == 8)
        {
            renderSubFolder(target, obj);
        }
        else
        {
            super.renderObject(target, obj);
        }        
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderObject");
    }

    /**
     * Same functionality as Next button in FolderRadioButtonTransforms and adds
     * a design mode option when the user has the design-mode feature. The option
     * is checked if the user has the modify-report-list feature.
     * 
     * @see FolderRadioButtonTransform#renderNextButton(MarkupOutput)
     */
    @Override
    public void renderNextButton(MarkupOutput target)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderNextButton", target);

        if ( this._bean.isFeatureAvailable("design-mode") )
        {
            WebEvent event = getOpenObjectEvent();
            if (event != null)
            {
                HTMLHelper.generateIndent(target, indent++);
                target.append("<TR>\n");

                boolean haveModifyObjectsPrivileges = _bean.isFeatureAvailable("modify-report-list");

                HTMLHelper.generateIndent(target, indent);
                target.append("<TD WIDTH=1%");
                target.appendHtml(_cssGlobalItem);
                target.append(">");
                this.renderDesignModeOption(target, event, haveModifyObjectsPrivileges);
                target.append("</TD>\n");

                HTMLHelper.generateIndent(target, indent);
                target.append("<TD WIDTH=99%");
                target.append(_cssGlobalItem);
                target.append(">");
                target.append(getDescriptor(2722));
                target.append("</TD>\n");

                target.append("</TR>");
            }
        }

        super.renderNextButton(target);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderNextButton");

    }

    /**
     * Returns false if the passed in WebObjectInfo is null or the Blank Report.
     * 
     * @see FolderRadioButtonTransform#isObjectVisible
     */
    @Override
    public boolean isObjectVisible(WebObjectInfo obj)
    {

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "isObjectVisible", obj);

        Boolean returnVal = Boolean.FALSE;
        if ((obj != null) && (obj != _blankObject) && super.isObjectVisible(obj))
        {
            returnVal = Boolean.TRUE;
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "isObjectVisible", returnVal);

        return (returnVal.booleanValue());
    }

    /**
     * Overrides FolderRadioButtonTransform's getOpenObjectEvent method to get
     * the event for creating a new Report. The prompt style from the
     * promptStyle formal parameter is set on the event when given.
     */
    @Override
    protected WebEvent getOpenObjectEvent()
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getOpenObjectEvent");

        WebEvent returnVal = _createEvent;

        if (returnVal == null)
        {
            returnVal = _createEvent = getFolderBean().getWebEvent(3005);
            if (returnVal != null)
            {
                returnVal.setArgumentValue(3005, String.valueOf(1));
                String prmtStyle = (String) this.promptStyle.getValue();
                if (prmtStyle != null && prmtStyle.length() > 0)
                {
                    _createEvent.setArgumentValue(30051, prmtStyle);
                }
            }
            returnVal = _createEvent;
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getOpenObjectEvent", returnVal);

        return (returnVal);
    }

    /**
     * Hook for rendering additional input information for the template list
     * form. Renders nothing by default.
     * 
     * @param target
     * 		The markup output object to append with the input information.
     * 
     * @param evt
     * 		The Web Event representing the parent event.
     */
    protected void renderTemplateListInputInfo(MarkupOutput target, WebEvent evt)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderTemplateListInputInfo", new Object[] {target, evt});

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderTemplateListInputInfo");
    }

    protected void renderBlankObjectFormInputInfo(MarkupOutput target, WebEvent evt, WebObjectInfo obj)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderBlankObjectFormInputInfo", new Object[] {target, evt, obj});

        HTMLHelper.newInputHidden(evt.getArgumentName(3017), String.valueOf(1),
                newNamespaceEncoder()).render(target);
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderBlankObjectFormInputInfo");
    }

    /**
     * Renders the Design Mode option, a check box for executing a report in
     * design mode instead of view mode.
     */
    protected void renderDesignModeOption(MarkupOutput target, WebEvent evt, boolean isChecked)
    {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderDesignModeOption", new Object[] {target, evt, String.valueOf(isChecked)});

        HTMLHelper.newInputCheck(evt.getArgumentName(3017), String.valueOf(4), isChecked,
                newNamespaceEncoder()).render(target);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderDesignModeOption");
    }

    /**
     * Renders a radio button for the object being rendered.
     * 
     * @param target
     *            The markup output object to append with HTML string.
     * @param evt
     *            The WebEvent object that defines the event for the rendered
     *            object.
     * @param obj
     *            The WebObjectInfo object that defines the object being
     *            rendered.
     */
    @Override
    protected void renderRadioButtonForObject(MarkupOutput target, WebEvent evt, WebObjectInfo obj, boolean isSelected)
    {

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderRadioButtonForObject", new Object[] {target, evt, obj});

        HTMLHelper.newInputRadio(evt.getArgumentName(3001), obj.getID(), isSelected,
                newNamespaceEncoder()).render(target);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderRadioButtonForObject");
    }
}
