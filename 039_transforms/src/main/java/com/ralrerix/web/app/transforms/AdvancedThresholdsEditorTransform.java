/*
 * Renders the advanced threshold editor as HTML markup. renderThresholdExpressions first writes a
 * hidden add-threshold link, then calls renderThresholds once per thresholds container. In
 * conditional formatting mode that is the bean's single container; otherwise it is each metric and
 * each qualifying attribute from the bean's lists. For each container, renderThresholds publishes
 * client bone properties and builds one div holding a child div per threshold, each with an
 * expression cell and a preview cell. All methods share state through the inherited _teBean and
 * _isConditionalFormatting fields, and the markup wires its handlers to the bone by its id.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.PropertySetHelper;
import com.ralrerix.web.app.beans.ThresholdEditorBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.app.utils.EnumQuickSymbol;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.ExpressionDisplayBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ThresholdExpressionBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebThreshold;
import com.ralrerix.web.objects.WebThresholds;
import com.ralrerix.web.objects.WebThresholdsContainer;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.Enumeration;

/**
 * Adds a per-container, per-threshold layout and a configurable threshold width on top of the base
 * threshold editor transform, reusing its bean, mode flag and client-side helper.
 */
public class AdvancedThresholdsEditorTransform extends ThresholdsEditorTransform
{
    /**
     * Passed as the source class in every log call of these methods, so their log entries carry
     * this name even when a subclass runs them.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AdvancedThresholdsEditorTransform";
    /**
     * Width in pixels of each threshold div. renderThresholds inlines the string value as
     * "width:<value>px;", so the default 676 gives each threshold div the style width:676px;.
     */
    public FormalParameter thresholdWidth = addFormalParameter("thresholdWidth", 1, "676", "Indicates the width property of threshold expression div.");

    public AdvancedThresholdsEditorTransform()
    {
        // Annotating the width parameter in the constructor means the annotation is in place on
        // every instance before any rendering method runs.
        this.setAnnotation(thresholdWidth, FormalParameterAnnotation.USABLE);
    }

    public void initializeTransform(Transformable bean)
    {
        // Base initialization runs first; the script registrations and the sub-block flag below
        // are layered on top of it.
        super.initializeTransform(bean);

        // Three scripts are registered in a fixed order: the toolbar, then the base threshold
        // editor, then the advanced editor. Each call pairs a file name with a script key.
        getClientSideHelper().addScriptDependency("mstrEditorToolbar.js", "mstrEditorToolbarScript");
        getClientSideHelper().addScriptDependency("mstrThresholdEditor.js", "mstrThresholdEditorScript");
        getClientSideHelper().addScriptDependency("mstrAdvancedThresholdEditor.js", "mstrAdvancedThresholdEditorScript");

        // Sub-block rendering is switched off here; renderEditorContents instead asks for the
        // layout explicitly after the base contents.
        this.setRenderSubBlock(false);
    }
    
    /**
     * Reports ThresholdEditorBean as the bean type this transform handles, logging that value at
     * FINE level when FINE is enabled.
     */
    public Class getSupportedBeanType()
    {
        final String METHOD_NAME = "getSupportedBeanType";
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Property value", ThresholdEditorBean.class);
        }
        
        return ThresholdEditorBean.class;
    }
    
    /**
     * Writes the base editor contents, then the layout. When renderLayout returns false, the
     * method only logs a warning and keeps whatever the base call already wrote.
     */
    public void renderEditorContents(MarkupOutput out)
    {
        final String METHOD_NAME = "renderEditorContents";
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, out);
        }
        
        // Render the HTML for the editor
        super.renderEditorContents(out);
        // load layout as well
        if(!this.renderLayout(out)) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Please use a layout together with this transform.");
        }
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, null);
        }
    }
    
    /**
     * In conditional formatting mode, the title and the help tooltip get the same descriptor text.
     * The help topic is replaced only when the conditionalFormattingHelpTopic parameter is
     * non-empty. Outside that mode, only the tooltip is set and the title stays as the base left
     * it.
     */
    protected void initEditor(Editor editor)
    {
        super.initEditor(editor);

        if(_isConditionalFormatting) {
            String title = getDescriptor(3789);
            editor.setTitle(title);
            editor.setHelpToolTip(title);
            // If there is an override of the help topic in a customized editor, use it.
            String helpTopic = getStringValue(conditionalFormattingHelpTopic);
            if(StringUtils.isNotEmpty(helpTopic)) {
                editor.setHelpTopic(helpTopic);
            }
        } else {
            editor.setHelpToolTip(getDescriptor(5550));
        }
    }
    
    /**
     * Writes one container div for the given thresholds container. Before building it, the method
     * pushes the current, copied and modified state to the bone properties. It may add a default
     * threshold to an empty current container, then renders every threshold and finally the whole
     * div in one render call.
     */
    public void renderThresholds(MarkupOutput out, WebThresholdsContainer container)
    {
        final String METHOD_NAME = "renderThresholds";
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{out, container});
        }
        
        //store all info used to construct the bone.
        getClientSideHelper().getBonePropertiesGenerator().setProperty("currentThresholdId", _teBean.getCurrentThresholdID());
        // Copy and paste state: copyThresholdId always goes to the bone. enablePaste is set only
        // when a copy container key exists, and it is true when that container still holds a
        // threshold with the copied id.
        String copyCtnrKey = _teBean.getCopyContainerKey();
        String copyThreId = _teBean.getCopyThresholdID();
        getClientSideHelper().getBonePropertiesGenerator().setProperty("copyThresholdId", copyThreId);
        if(!StringUtils.isEmpty(copyCtnrKey)) {
            WebThresholds saveCopyThres = _teBean.getThresholdsByKey(copyCtnrKey);
            boolean enablePaste = saveCopyThres.get(copyThreId)!=null;
            getClientSideHelper().getBonePropertiesGenerator().setProperty("enablePaste", enablePaste);
        }
        // Gives the client the path of the ThresholdExpressionBean child, the same child that is
        // rendered below for the threshold under edit.
        getClientSideHelper().getBonePropertiesGenerator().setProperty("thresholdExpressionBeanPath", _teBean.getChildByClass(ThresholdExpressionBean.class).getPath());
        // viewBeanPath is published only outside conditional formatting and only when a view bean
        // exists.
        if(!_isConditionalFormatting && _teBean.getViewBean()!=null) {
            getClientSideHelper().getBonePropertiesGenerator().setProperty("viewBeanPath", _teBean.getViewBean().getPath());
        }
        getClientSideHelper().getBonePropertiesGenerator().setProperty("isModified", _teBean.getThresholds().isModified());
        getClientSideHelper().getBonePropertiesGenerator().setProperty("ctnrTp", container.getType());

        // The container div carries its object type (oty), key and display name (ds) as
        // attributes, so each container's markup can be told apart by key.
        Tag containerElement = getTagsFactory().newDivTag();
        containerElement.setCssClass("ateContainer");
        containerElement.setAttribute("STY", "ateM");
        containerElement.setAttribute("oty", String.valueOf(container.getObjectType()));
        String ctnrKey = getContainerKey(container);
        containerElement.setAttribute("key", ctnrKey);
        containerElement.setAttribute("ds", getContainerName(container));

        // Only the current container gets an inline display: block. Other containers get no inline
        // display value, so their visibility is left to their CSS class.
        boolean isCurrentCtnr = ctnrKey.equals(_teBean.getCurrentContainerKey());

        if(isCurrentCtnr) {
            containerElement.setStyle("display: block;");
        }
        
        // Thresholds are fetched by the same key written to the div, then filtered before anything
        // is counted or rendered.
        WebThresholds thresholds = _teBean.getThresholdsByKey(ctnrKey);
        filterEmptyThresholds(thresholds);
        //add a new threshold when the current container has none
        if(isCurrentCtnr && thresholds.size() == 0) {
            WebThreshold webThreshold = thresholds.add(GUID_Generator.getGUID());
            webThreshold.setName(getDescriptor(4585));
            //store all info used to construct the bone.
            JsonGenerator generator = new JsonGenerator();
            generator.setProperty("name", webThreshold.getName());
            getClientSideHelper().getBonePropertiesGenerator().setProperty("currentThresholdProps", generator);
            // pre-select the newly added item
            _teBean.setExpressionEditorThresholdID(webThreshold.getId());

            //set it up to display for expression editing, it's like open a new expression editor.
            ThresholdExpressionBean teBean = _teBean.getExpressionEditorBean();
            // reset comes before the mode is set, so the edit mode 2 is not cleared by the reset.
            teBean.reset();
            teBean.setExpressionEditMode(2);
        }

        // For each threshold, the method builds a div with an id, a width and property attributes.
        // The div holds a one-row table: the expression cell comes first, and
        // addPreviewAndFormatButton appends the preview cell.
        for (int j = 0; j < thresholds.size(); j++) {
            WebThreshold threshold = thresholds.get(j);
            
            // String.valueOf turns a null current threshold id into the text "null", so this
            // comparison never throws. When it matches, currentThresholdProps is overwritten with
            // the name and formatting of this threshold.
            if (isCurrentCtnr && String.valueOf(_teBean.getCurrentThresholdID()).equals(threshold.getId())){
                JsonGenerator generator = new JsonGenerator();
                generator.setProperty("name", threshold.getName());
                generator.setProperty("formatting", getFormatting(threshold, false));
                getClientSideHelper().getBonePropertiesGenerator().setProperty("currentThresholdProps", generator);
            }

            Tag thresholdElem = containerElement.addChild("div"); /* threshold */

            // The subclass hook runs before isEdit is computed and before the property attributes
            // are written, so any change it makes to the threshold shows up in that markup.
            manipulateEmptyThreshold(threshold, isCurrentCtnr);
            
            boolean isEdit = isCurrentCtnr && threshold.getId().equals(_teBean.getExpressionEditorThresholdID());
            // The id joins the container key and the threshold id: key 3 and threshold id ABC give
            // ate_3_ABC.
            thresholdElem.setId("ate_" + ctnrKey + "_" + threshold.getId());
            thresholdElem.setAttribute("style","width:"+getStringValue(thresholdWidth)+"px;");

            /* set threshold properties */
            renderThresholdProperties(thresholdElem, threshold, isEdit);

            TableTag tableFormat = (TableTag)thresholdElem.addChild("table");
            tableFormat.setWidth("100%");

            /* expression cell */
            RowTag expRowFormat = tableFormat.addRow();
            CellTag cell = expRowFormat.addCell();
            cell.setAttribute("STY", "ateExp");

            ExpressionBean expBean = null;
            // Both hooks return false here, so this class never adds the condition link and always
            // renders the expression. Subclasses may change that.
            if (shouldAddConditionLink(threshold))
            {
                renderAddConditionLink(cell.getContent());
            }
            if(!shouldHideExpression(threshold, isCurrentCtnr)){
                // The threshold under edit renders the shared ThresholdExpressionBean child and
                // records its edit mode as expeditmode. Every other threshold reuses the single
                // ExpressionDisplayBean child, which is pointed at this threshold's expression
                // just before rendering.
                if (isEdit)
                {
                    expBean = (ExpressionBean)_teBean.getChildByClass(ThresholdExpressionBean.class);
                    renderBean(cell.getContent(), expBean, null);
                    thresholdElem.setAttribute("expeditmode", String.valueOf(expBean.getExpressionEditMode()));
                }
                else
                {
                    expBean = (ExpressionBean)_teBean.getChildByClass(ExpressionDisplayBean.class);
                    ((ExpressionDisplayBean)expBean).setExpression(threshold.getExpression());
                    renderBean(cell.getContent(), expBean, null);
                }
                
                WebExpression exp = threshold.getExpression();
                if(exp != null)
                {
                    // isongrid is "0" when the expression refers to a shortcut target that the
                    // report template lacks, and "1" otherwise. The attribute is skipped when the
                    // expression is null.
                    thresholdElem.setAttribute("isongrid", ifContainsNonGridMetrics(exp.getRootNode())?"0":"1");
                }
            }
            // The preview cell is added for every threshold, even when the expression is hidden.
            addPreviewAndFormatButton(expRowFormat,threshold);            
        }

        // Nothing is written until the loop ends; the whole container div is rendered at once.
        containerElement.render(out);
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, null);
        }
    }
    
    // Checks whether the expression refers to objects that are not on the report template.
    private boolean ifContainsNonGridMetrics(WebNode node)
    {
        // A node of expression type 14 is searched through all its children recursively. For any
        // other node, only its direct children are inspected: a child of node type 5 is cast to
        // WebShortcutNode and its target is checked against the report template. The method
        // returns true at the first target the template does not contain. With no template or no
        // target, the child counts as on the grid, and a null node gives false.
        if(node == null)
        {
            return false;
        }
        if(node.getExpressionType() == 14)
        {
            for(int i=0;i<node.getChildCount();i++)
            {
                if(ifContainsNonGridMetrics(node.getChild(i)))
                {
                    return true;
                }
            }
        }
        else
        {
            for(int i=0;i<node.getChildCount();i++)
            {
                WebNode child = node.getChild(i);
                // The cast relies on every child of node type 5 being a WebShortcutNode.
                if(child.getNodeType() == 5)
                {
                    WebObjectInfo objinfo =((WebShortcutNode)child).getTarget();
                    // The template is looked up again for each shortcut child rather than once per
                    // call.
                    WebTemplate template = getTemplate();
                    if(template != null && objinfo != null)
                    {
                        if(!template.contains(objinfo))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns null unless the target bean is a ReportBean whose report instance exists. A
     * WebBeanException or WebObjectsException also leaves the result null, so callers treat the
     * template as absent.
     */
    private WebTemplate getTemplate()
    {
        WebTemplate template = null;
        if((_teBean).getTargetBean() instanceof ReportBean) {
            try
            {
                ReportBean reportBean = (ReportBean)(_teBean).getTargetBean();
                WebReportInstance ri = reportBean.getReportInstance();
                if(ri != null)
                {
                    template = ri.getTemplate();
                }
            }
            catch(WebBeanException e) { /* ignore */ }
            catch(WebObjectsException ex) { /* ignore */ }
        }
        
        return template;
    }
    
    public void renderThresholdExpressions(MarkupOutput out)
    {
        final String METHOD_NAME = "renderThresholdExpressions";
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{out});
        }
        // The add-threshold link is written once, before any container markup.
        renderAddThresholdLink(out);

        if(_isConditionalFormatting){
            renderThresholds(out, _teBean.getContainer());
        }else{
            // Elements of the metrics list that are not WebThresholdsContainer instances are
            // skipped without notice.
            Enumeration selMetrics = _teBean.getMetricsList();
            while (selMetrics.hasMoreElements())
            {
                Object metricTC = selMetrics.nextElement();
                if (metricTC instanceof WebThresholdsContainer) {
                    renderThresholds(out, (WebThresholdsContainer) metricTC);
                }
            }

            // Alert editors, meaning instances of AlertsEditorTransform, render metric containers
            // only; the attribute pass is skipped for them.
            if(!(this instanceof AlertsEditorTransform)){
                Enumeration selAttributes = _teBean.getAttributesList();
                while (selAttributes.hasMoreElements())
                {
                    // Each attribute is handled in its own try block. Any exception, such as a
                    // failed cast or a null view bean on the lookup chain, is logged as a warning
                    // with its message, and the loop moves on to the next element.
                    try
                    {
                        Object attributeTC = selAttributes.nextElement();
                        WebTemplateAttribute attribute = (WebTemplateAttribute)attributeTC;
                        boolean isAttrInShow = true;
                        // Attributes with subtype 3072 take their flag from hasDerivedElements on
                        // the view instance's working set; all other attributes keep the initial
                        // true.
                        if(attribute.getAttributeInfo().getSubType() == 3072)
                        {
                            isAttrInShow = attribute.hasDerivedElements(_teBean.getViewBean().getViewInstance().getWorkingSet());
                        }
                        if (attributeTC instanceof WebThresholdsContainer && !isAttrInShow) {
                            renderThresholds(out, (WebThresholdsContainer)attributeTC);                               
                        }
                    }
                    catch (Exception e)
                    {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, e.getMessage());
                    }
                }
            }
        }
        
        if(Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, null);
        }
    }

    /**
     * Builds a checkbox whose onchange calls the bone's onchangeAllowToggleThresholds. Its checked
     * state comes from the bean; if reading it throws WebBeanException, the state is not set. The
     * label is placed inside the input tag, and the input goes into a div that is rendered
     * immediately.
     */
    public void renderAllowToggleThresholds(MarkupOutput out)
    {
        Tag container = getTagsFactory().newDivTag();
        
        InputTag allowToggleOption = getTagsFactory().newInputCheckTag();
        allowToggleOption.setAttribute("id", "allowToggleThresholds");
        allowToggleOption.setAttribute("name", "allowToggleThresholds");
        allowToggleOption.setAttribute(
                "onchange",
                "ralrerix.bone('" + getBoneId()
                        + "').onchangeAllowToggleThresholds()");
        
        try
        {
            allowToggleOption.setChecked(_teBean.getAllowToggleThresholds());
        }
        catch (WebBeanException e)
        {
        }

        Tag allowToggleLabel = getTagsFactory().newTag("label");
        allowToggleLabel.setAttribute("for", "allowToggleThresholds");
        // The label text depends on the mode: one descriptor for conditional formatting, one for
        // an RWBean target (see isRW), and a third for everything else.
        if(_isConditionalFormatting) {
            allowToggleLabel.addTextChild(getDescriptor(6056));
        }
        else if(isRW()) {
            allowToggleLabel.addTextChild(getDescriptor(6057));
        }
        else {
            allowToggleLabel.addTextChild(getDescriptor(6058));
        }
        allowToggleOption.addChild(allowToggleLabel);
        container.addChild(allowToggleOption);
        container.render(out);
    }
    
    /**
     * Removes thresholds whose expression has no sub-expressions, but only while the expression
     * editor is in mode 1. After a removal, i is decremented because the later items shift down.
     * Example: with three thresholds and index 0 removed, the old item 1 moves to index 0, and i
     * goes to -1 and then back to 0.
     */
    protected void filterEmptyThresholds(WebThresholds thresholds){
        for(int i = 0; i < thresholds.size(); i++)
        {
            WebThreshold t = thresholds.get(i);
            if(t.getExpression().getSubExpressionCount() == 0 && _teBean.getExpressionEditorBean().getExpressionEditMode() == 1)
            {
                thresholds.remove(t.getId());
                i--;
            }
        }
    }

    /**
     * Hook for subclasses, called for each threshold in renderThresholds before its attributes are
     * written; it does nothing here.
     */
    protected void manipulateEmptyThreshold(WebThreshold threshold, boolean isCurrentCtnr){
    }
    
    /**
     * Returning true makes renderThresholds skip the expression bean and the isongrid attribute
     * for that threshold.
     */
    protected boolean shouldHideExpression(WebThreshold threshold, boolean isCurrentCtnr){
        return false;
    }
    
    /**
     * Returning true makes renderThresholds put the hidden add-condition link into the expression
     * cell.
     */
    protected boolean shouldAddConditionLink(WebThreshold threshold){
        return false;
    }

    /**
     * Writes a hidden div with the id addThresholdLink. It holds a toolbar icon span with the id
     * tbNewThreshold0 and a text span whose click calls confirmAddNewThreshold(false) on the bone.
     */
    private void renderAddThresholdLink(MarkupOutput out)
    {
        Tag container = getTagsFactory().newDivTag();
        container.setAttribute("id", "addThresholdLink");
        container.setCssClass("ateThreshold");
        
        Tag spanNewTbItem = (Tag)container.addChild("span");
        spanNewTbItem.setCssClass("mstrIcon-tb");
        spanNewTbItem.setAttribute("id", "tbNewThreshold0");

        Tag spanAddThreshold = (Tag)container.addChild("span");
        spanAddThreshold.setCssClass("mstr-filter-text-editable");
        spanAddThreshold.addTextChild(getDescriptor(6059));
        spanAddThreshold.setAttribute("onclick", "ralrerix.bone('" + getBoneId() + "').confirmAddNewThreshold(false);");

        //the link starts hidden
        container.setAttribute("style", "display: none");
        container.render(out);
    }
    
    /**
     * Writes a hidden div with the id addConditionLink. It holds an outer pane table whose single
     * body cell nests a one-row table: an icon cell with the id tbAddExpression and a text cell
     * whose click calls addSubExpression on the bone.
     */
    private void renderAddConditionLink(MarkupOutput out){
        Tag container = getTagsFactory().newDivTag();
        container.setAttribute("id", "addConditionLink");
        container.setCssClass("mstrTransform");

        //create a temp table tag to construct layout
        TableTag tableFooter = getTagsFactory().newTableTag();        
        tableFooter.setCssClass("pane");
        tableFooter.setAttribute("cellspacing", "1");
        RowTag row = tableFooter.addRow();
        CellTag cellBody = row.addCell();
        cellBody.setCssClass("body");
        
        //create a temp table tag to construct layout
        TableTag tableNewItem = getTagsFactory().newTableTag();
        RowTag rowNewItem = tableNewItem.addRow();

        //save new expression span/button
        CellTag cellSaveNewItem = rowNewItem.addCell();
        cellSaveNewItem.setCssClass("mstrIcon-tb");
        cellSaveNewItem.setAttribute("id", "tbAddExpression");

        CellTag cellNewItem = rowNewItem.addCell();
        cellNewItem.setCssClass("mstr-filter-text-editable");
        cellNewItem.addTextChild(getDescriptor(6060));
        cellNewItem.setAttribute("onclick", "ralrerix.bone('" +getBoneId()+ "').addSubExpression();");

        cellBody.addChild(tableNewItem);
        container.addChild(tableFooter);
        container.setAttribute("style", "display: none");
        container.render(out);
    }


    /**
     * Report-writer units use their ID; template metrics and attributes use their key as a string.
     * Any other container type gets an empty key, which still becomes the key attribute and the
     * prefix of the threshold div ids.
     */
    private String getContainerKey(WebThresholdsContainer container)
    {
        String ctnrKey = "";
        if(container instanceof RWUnitDef) {
            ctnrKey = ((RWUnitDef)container).getID();
        }
        else if(container instanceof WebTemplateMetric) {
            ctnrKey = String.valueOf(((WebTemplateMetric)container).getKey());
        }
        else if(container instanceof WebTemplateAttribute) {
            ctnrKey = String.valueOf(((WebTemplateAttribute)container).getKey());
        }

        return ctnrKey;
    }
    
    /**
     * Picks the display name the same way the key is picked: the unit name, the metric alias or
     * the attribute name, and an empty string for any other type.
     */
    private String getContainerName(WebThresholdsContainer container)
    {
        String ctnrName = "";
        if(container instanceof RWUnitDef) {
            ctnrName = ((RWUnitDef)container).getName();
        }
        else if(container instanceof WebTemplateMetric) {
            ctnrName = ((WebTemplateMetric)container).getAlias();
        }
        else if(container instanceof WebTemplateAttribute) {
            ctnrName = ((WebTemplateAttribute)container).getName();
        }

        return ctnrName;
    }
    
    /**
     * Writes the class, STY, the sub-expression count, the scope and, in edit mode only, expedit
     * -1. Outside conditional formatting it also writes grph, read from the threshold's format.
     * Each of the three caught exceptions is logged as SEVERE, and any attributes set before the
     * failure stay on the tag.
     */
    private void renderThresholdProperties(Tag thresholdElem, WebThreshold threshold, boolean editMode)
    {
        try
        {
            thresholdElem.setCssClass("ateThreshold");
            thresholdElem.setAttribute("STY", "ateT");
            thresholdElem.setAttribute("expcount", String.valueOf(threshold.getExpression().getSubExpressionCount()));
            if (editMode)
            {
                thresholdElem.setAttribute("expedit", "-1"); 
            }
            thresholdElem.setAttribute("scp", String.valueOf(threshold.getScope()));
            
            if(!_isConditionalFormatting){
                thresholdElem.setAttribute("grph", threshold.getFormat().getValue("FormattingPatterns", "ApplyToGraphThreshold"));
            }
        }
        catch (UnmodifiableException uex)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderThresholdProperties", uex.getLocalizedMessage());
        }
        catch (WebObjectsException ox)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderThresholdProperties", ox.getLocalizedMessage());
        }
        catch (IllegalArgumentException iex)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderThresholdProperties", iex.getLocalizedMessage());
        }
    }
    
    /**
     * Adds a preview cell whose div takes its fill, alignment and border style from the threshold
     * format, and whose span takes the font style. In conditional formatting mode with a container
     * type other than 106 or 107, the span holds only a non-breaking space. Otherwise the content
     * depends on the replace type: -1 shows a centered descriptor, 3 the replacement text, 4 an
     * image, 10 a symbol, and anything else the sample 1234.567.
     */
    private void addPreviewAndFormatButton(RowTag expRowFormat, WebThreshold threshold)
    {
        CellTag cellPreview = expRowFormat.addCell();
        cellPreview.setCssClass("atePreview");
        Tag divPreviewFormatButton = (Tag)cellPreview.addChild("div");
        divPreviewFormatButton.setAttribute("STY", "atePrv"); 
        divPreviewFormatButton.setStyle(getPreviewDivStyle(threshold.getFormat()));
            
        Tag spanPreview = (Tag)divPreviewFormatButton.addChild("span");
        spanPreview.setStyle(getPreviewTextStyle(threshold.getFormat()));

        if(
            (_isConditionalFormatting && (_teBean.getContainer().getType() != 106 && 
                 _teBean.getContainer().getType() != 107)
                )
        )
        {
            spanPreview.addTextChild("&nbsp;");
        }
        else
        {
            switch (threshold.getReplaceType()) {
            case -1: {
                divPreviewFormatButton.setStyle("text-align:center;vertical-align:middle;");
                spanPreview.setStyle("");
                spanPreview.addTextChild(getDescriptor(1995));
                break;
            }
            case 3: {
                // The default preference value decides the second argument passed to addTextChild
                // for the replacement text.
                Boolean allowHTML = HTMLHelper.isDefaultPreferenceValue("allowHTMLOnMetricValues", "1");
                spanPreview.addTextChild(threshold.getReplaceText(), !allowHTML);
                break;
            }
            case 4: {
                ImageTag imgTag = getTagsFactory().newImageTag();
                String src = threshold.getReplaceText();
                // The image URI is converted only when the browser type-and-version value equals
                // 1024.
                if (getAppContext().getBrowserSettings().getBrowserTypeAndVersion() == 1024) {
                    /* Convert the image uri for this browser type. */
                    src = HTMLHelper.convertImageUri(src);
                }
                imgTag.setSrc(src);
                spanPreview.addChild(imgTag);
                break;
            }
            case 10: {
                // With Wingdings support, the replacement text is parsed as an integer, so
                // non-numeric text throws NumberFormatException, and it is shown as the symbol's
                // Wingdings string. Without that support, the symbol is looked up by its text and
                // shown as Unicode HTML. Empty replacement text adds nothing in either branch.
                boolean supportWingdings = isFeatureAvailable("IE")
                        || getAppContext().getBrowserSettings().getBrowserTypeAndVersion() == 432;
                if (supportWingdings) {
                    spanPreview.setStyle(getPreviewTextStyle(threshold.getFormat()) + ";font-family: WingDings;");
                    if (StringUtils.isNotEmpty(threshold.getReplaceText())) {
                        spanPreview.addTextChild(EnumQuickSymbol.get(Integer.parseInt(threshold.getReplaceText())).getWingdingsString());
                    }
                } else {
                    if (StringUtils.isNotEmpty(threshold.getReplaceText())) {
                        spanPreview.addTextChild(EnumQuickSymbol.get(threshold.getReplaceText()).getUnicodeHTML());
                    }
                }
                break;
            }
            default: {
                spanPreview.addTextChild("1234.567");
                break;
            }
            }
        }
    }

    
    /**
     * Outside conditional formatting, the container type is forced to 52. Fill, alignment and the
     * four border styles and colors are appended to the result. Gradient output, plus text
     * direction for types 106 and 107, is collected in a separate buffer and appended only when it
     * is non-empty. For example, a buffer holding X ends the style with " filter:X;".
     */
    private String getPreviewDivStyle(WebFormat format){
        StringBuilder resultStyle = new StringBuilder();
        StringBuilder filter_gradient = new StringBuilder();
        int container = _teBean.getContainer().getType();
        if(!_isConditionalFormatting) {
            container = 52;
        }
        String containerType = String.valueOf(container);
        PropertySetHelper.getInlineStyle("FormattingPatterns", "FillColor", format, resultStyle, containerType);
        PropertySetHelper.getInlineStyle("FormattingPatterns", "FillStyle", format, resultStyle, containerType);
        PropertySetHelper.getInlineStyle("FormattingAlignment", "Horizontal", format, resultStyle, containerType);
        PropertySetHelper.getInlineStyle("FormattingAlignment", "Vertical", format, resultStyle, containerType);

        PropertySetHelper.getInlineStyle("FormattingBorder", "TopStyle", format, resultStyle, containerType);
        PropertySetHelper.getInlineStyle("FormattingBorder", "TopColor", format, resultStyle, containerType);

        PropertySetHelper.getInlineStyle("FormattingBorder", "RightStyle", format, resultStyle, containerType);
        PropertySetHelper.getInlineStyle("FormattingBorder", "RightColor", format, resultStyle, containerType);

        PropertySetHelper.getInlineStyle("FormattingBorder", "BottomStyle", format, resultStyle, containerType);
        PropertySetHelper.getInlineStyle("FormattingBorder", "BottomColor", format, resultStyle, containerType);

        PropertySetHelper.getInlineStyle("FormattingBorder", "LeftStyle", format, resultStyle, containerType);
        PropertySetHelper.getInlineStyle("FormattingBorder", "LeftColor", format, resultStyle, containerType);
        PropertySetHelper.appendGradientColorStyle(format, filter_gradient, containerType);
        
        if(container == 106 || container == 107)
        {
            PropertySetHelper.appendTextDirectionStyle(format, filter_gradient);
        }
        if(filter_gradient.length() > 0)
        {
            resultStyle.append(" filter:"); 
            resultStyle.append(filter_gradient);
            resultStyle.append(";"); 
        }
        return resultStyle.toString();
    }

    /**
     * Outside conditional formatting, the container type is forced to 106. Font name, size, bold,
     * italic, text decoration and color are appended in that order.
     */
    private String getPreviewTextStyle(WebFormat format){
        StringBuilder resultStyle = new StringBuilder();
        int container = _teBean.getContainer().getType();
        if(!_isConditionalFormatting) {
            container = 106;
        }
        String containerType = String.valueOf(container);
        PropertySetHelper.getInlineStyle("FormattingFont", "Name", format, resultStyle, containerType);
        PropertySetHelper.getInlineStyle("FormattingFont", "Size", format, resultStyle, containerType);
        PropertySetHelper.getInlineStyle("FormattingFont", "Bold", format, resultStyle, containerType);
        PropertySetHelper.getInlineStyle("FormattingFont", "Italic", format, resultStyle, containerType);

        PropertySetHelper.appendTextDecoration(resultStyle, format, container);
        PropertySetHelper.getInlineStyle("FormattingFont", "Color", format, resultStyle, containerType);
        return resultStyle.toString();
    }
    
    /**
     * True only when the target bean is an RWBean; renderAllowToggleThresholds uses it to pick the
     * label text.
     */
    private boolean isRW()
    {
        return _teBean.getTargetBean() != null && _teBean.getTargetBean() instanceof RWBean;
    }

    /**
     * Returns a fixed human-readable description of this transform.
     */
    public String getDescription()
    {
        return "This transform is used by the ThresholdEditorBean to " +
                "display an editor that allows the user to build and edit complex report thresholds.";
    }
}
