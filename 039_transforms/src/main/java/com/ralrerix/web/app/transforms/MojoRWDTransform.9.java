package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.GridFormatHelper;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBeanVisitor2;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.objects.WebConstantNode;
import com.ralrerix.web.objects.WebFormShortcutNode;
import com.ralrerix.web.objects.WebGridData;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebTimeNode;
import com.ralrerix.web.objects.WebViewInstance;
import com.ralrerix.web.objects.WebVisualizationSettings;
import com.ralrerix.web.objects.rw.RWConditionSelector;
import com.ralrerix.web.objects.rw.RWConditionSelectorControlObject;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWElementSelector;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWGridGraphObject;
import com.ralrerix.web.objects.rw.RWGridIfSettings;
import com.ralrerix.web.objects.rw.RWGroupByElements;
import com.ralrerix.web.objects.rw.RWSelectorControl;
import com.ralrerix.web.objects.rw.RWSelectorControlObject;
import com.ralrerix.web.objects.rw.RWTextSelector;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameters;
import com.ralrerix.web.transform.Transform;
import com.ralrerix.webapi.EnumDSSXMLDataType;

import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MojoRWDTransform extends AbstractMojoRWTransform {

    /**
     * Visualization styles that are always rendered as a plain grid inside documents; see
     * forceShowAsGrid.
     */
    private static final String[] FORCE_SHOW_AS_GRID_VIS_STYLES = new String[] {
            "KPICardVisualizationStyle" };

    private BlockFactory blockFactory;

    protected class RWLayoutContext implements RWBeanVisitor2     {

        private Block createRWConditionSelectorBlock(RWControlDef rwcData, RWSelectorControlObject obj, Map<String, String> props)
                throws Exception
        {
            Block block = MojoRWDTransform.this.blockFactory.newBlock("RWConditionSelector");
            RWConditionSelector selector = null;
            double tmpMin;
            double tmpMax;
            if (rwcData.getControl() instanceof RWConditionSelector)
            {
                selector = (RWConditionSelector) rwcData.getControl();
                RWConditionSelectorControlObject condSelObj = (RWConditionSelectorControlObject) obj;
                boolean bNoValues = false;
                tmpMin = 0.0D;
                tmpMax = 0.0D;
                int dataType = condSelObj.getDataType();
                // Style 11 on a date-time data type is handled like a numeric range, so its min
                // and max go through the same number parsing as real numbers.
                boolean dateTimeStyle = rwcData.getStyle() == 11 && EnumDSSXMLDataType.isDateTimeType(dataType);
                if ((EnumDSSXMLDataType.isNumericDataType(dataType)) || dateTimeStyle)
                {

                    String strMin = condSelObj.getMin();
                    // Only an empty min marks the selector as having no values; an empty max just
                    // becomes 0 without setting the flag.
                    if (StringUtils.isEmpty(strMin))
                    {
                        strMin = "0";
                        bNoValues = true;
                    }
                    String strMax = condSelObj.getMax();
                    if (StringUtils.isEmpty(strMax)) {
                        strMax = "0";
                    }
                    // use US locale for date-time style.
                    tmpMin = Double.parseDouble(FormatUtils.convertNumber(strMin,
                            dateTimeStyle ? Locale.US : getLocaleInfo().getLocale()));
                    tmpMax = Double.parseDouble(FormatUtils.convertNumber(strMax,
                            dateTimeStyle ? Locale.US : getLocaleInfo().getLocale()));
                }
                else if (dataType == 16) {
                    // Data type 16 reads min and max as two-digit-year dates and stores them as
                    // epoch milliseconds in a double. A value that does not match MM/dd/yy throws
                    // from parse, and the exception leaves this method. Data types that are
                    // neither numeric, date-time style nor 16 keep min and max at 0.0.
                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");
                    tmpMin = format.parse(condSelObj.getMin()).getTime();
                    tmpMax = format.parse(condSelObj.getMax()).getTime();
                }

                block.getProperty("min").setValue(Double.valueOf(tmpMin));
                block.getProperty("max").setValue(Double.valueOf(tmpMax));
                block.getProperty("cnt").setValue(Integer.valueOf(condSelObj.getCount()));
                block.getProperty("nov").setValue(Boolean.valueOf(bNoValues));

                if (condSelObj.getExpression() != null)
                {
                    WebNode firstNode = condSelObj.getExpression().getRootNode();
                    // A root of expression type 14 is only a wrapper, so the real comparison
                    // starts at its first child.
                    if (firstNode.getExpressionType() == 14) {
                        firstNode = firstNode.getFirstChild();
                    }
                    if (firstNode != null)
                    {
                        // The start node itself supplies the operator, giving ft and f. Its
                        // children then add form IDs and constants. Operator children (node type
                        // 4) are skipped, so a nested operator never overwrites ft and f.
                        addRWConditionSelectorExprProperties(block, firstNode);
                        int i = 0;
                        for (int nChildren = firstNode.getChildCount(); i < nChildren; i++)
                        {
                            WebNode node = firstNode.getChild(i);
                            if (node.getNodeType() != 4) {
                                addRWConditionSelectorExprProperties(block, node);
                            }
                        }
                    }
                }
                // selector is never null here because this branch runs only when the control is an
                // RWConditionSelector.
                block.getProperty("qt").setValue(Integer.valueOf(selector.getMetricConditionalityType()));
                block.getProperty("dt").setValue(Integer.valueOf(condSelObj.getDataType()));
            }

            // Selector properties are added for every control, so a control that is not an
            // RWConditionSelector still gets a block, just without min, max, cnt, nov, qt and dt.
            addRWSelectorProperties(block, rwcData, obj, props);

            return block;
        }

        private Block createRWTextSelectorBlock(RWControlDef rwcData, RWSelectorControlObject obj, Map<String, String> props)
                throws Exception
        {
            // The control is cast to RWTextSelector without a check. Each of its values becomes a
            // child block with property v in list vs, in enumeration order.
            Block block = MojoRWDTransform.this.blockFactory.newBlock("RWTextSelector");
            RWTextSelector selector = (RWTextSelector) rwcData.getControl();
            BlockList list = MojoRWDTransform.getList(block, "vs");

            Enumeration e = selector.getValues();
            while (e.hasMoreElements()) {
                Block b = MojoRWDTransform.this.blockFactory.newBlock();
                b.setOrCreateProperty("v", "String", e.nextElement());
                list.add(b);
            }

            addRWSelectorProperties(block, rwcData, obj, props);

            return block;
        }

        private void addRWConditionSelectorExprProperties(Block block, WebNode firstNode) throws Exception
        {
            if (firstNode == null) {
                return;
            }
            int exprType = firstNode.getExpressionType();
                switch (exprType)
                {
                case 1:
                    // For expression type 1, only form shortcuts, constants and time nodes add
                    // anything. Each form shortcut overwrites fid, so the last one wins. Constants
                    // and time nodes are appended to cs in child order.
                    switch (firstNode.getNodeType())
                    {
                    case 1:
                        WebFormShortcutNode fsNode = (WebFormShortcutNode) firstNode;
                        block.getProperty("fid").setValue(fsNode.getFormInfo().getID());
                        return;
                    case 3:
                        BlockList list = MojoRWDTransform.getList(block, "cs");
                        Block b = MojoRWDTransform.this.blockFactory.newBlock("ConstantNode");
                        WebConstantNode constantNode = (WebConstantNode) firstNode;
                        b.getProperty("v").setValue(constantNode.getValue());

                        b.getProperty("dtp").setValue(constantNode.getDataType());
                        list.add(b);
                        return;
                    case 6:
                        list = MojoRWDTransform.getList(block, "cs");
                        b = MojoRWDTransform.this.blockFactory.newBlock("ConstantNode");
                        // Time nodes go into cs as ConstantNode blocks like plain constants. The
                        // four dynamic-date properties exist only when the date is dynamic.
                        WebTimeNode timeNode = (WebTimeNode) firstNode;
                        b.getProperty("v").setValue(timeNode.getValue());

                        b.getProperty("dtp").setValue(timeNode.getDataType());

                        if (timeNode.isDynamicDate()){
                            b.getOrCreateProperty("isDyn", "Boolean").setValue(Boolean.valueOf(true));
                            b.getOrCreateProperty("dyt", "Integer").setValue(Integer.valueOf(timeNode.getDynamicTimeType()));
                            b.getOrCreateProperty("ddo", "Integer").setValue(Integer.valueOf(timeNode.getDynamicDayOffset()));
                            b.getOrCreateProperty("dmo", "Integer").setValue(Integer.valueOf(timeNode.getDynamicMonthOffset()));
                        }

                        list.add(b);
                        return;
                    default:
                        return;
                    }
                case 2:
                case 10:
                    // Expression types 2 and 10 contribute only when the node is an operator (type
                    // 4). After setting ft and f they fall through to the default return.
                    if (firstNode.getNodeType() != 4) {
                        return;
                    }
                    WebOperatorNode opNode = (WebOperatorNode) firstNode;

                    block.getProperty("ft").setValue(Integer.valueOf(opNode.getFunctionType()));
                    block.getProperty("f").setValue(Integer.valueOf(opNode.getFunction()));
                default:
                    return;
                }
        }

        // Locale from the number and date locale setting of the application context
        private LocaleInfo getLocaleInfo()
        {
            // The locale setting must hold an integer ID; anything else makes parseInt throw
            // NumberFormatException.
            int localePrefId = Integer.parseInt(GridFormatHelper.getNumberDateLocale(MojoRWDTransform.this.getAppContext()));

            return LocaleInfo.getInstance(localePrefId);
        }

        private void addRWSelectorProperties(Block block, RWControlDef rwcData, RWSelectorControlObject obj, Map<String, String> props)
                throws Exception
        {
            addRWObjectProperties(block, rwcData, obj, props);

            BlockList list = MojoRWDTransform.getList(block, "elms");
            RWControl control = rwcData.getControl();
            RWGroupByElements elems = obj.getElements();
            // The control is cast to RWSelectorControl without a check, so this method must only
            // be reached with selector controls.
            RWGroupByElementsProxy recommendElems = new RWGroupByElementsProxy(((RWSelectorControl) control).getCurrentElements(), obj.getElements());
            boolean htmlEnabled = rwcData.getStyle() == 0;

            if ((control.getType() == 1) && ((control instanceof RWElementSelector)))
            {
                RWElementSelector eleSelector = (RWElementSelector) control;
                // For style 9, a current selection whose first element is type 14 is replaced with
                // an empty set. The fallback below then treats it like an empty selection.
                if ((rwcData.getStyle() == 9) && (recommendElems.size() > 0) && (recommendElems.get(0).getType() == 14)) {
                    recommendElems.currentElements = eleSelector.createElements();
                }
                // The fallback applies only when nothing is currently selected and the selector
                // has a source. It also needs either an unset selector in data filter mode 1 or
                // target type 1.
                if ((((eleSelector.getDataFilterMode() == 1) && (eleSelector.isUnset())) || (eleSelector.getTargetType() == 1)) &&
                        (eleSelector.getSource() != null) && (recommendElems.size() == 0))
                {
                    // Show-all with in-list pre-selects just the first available element, but not
                    // for style 9.
                    if ((eleSelector.isShowAll()) && (eleSelector.isInList()) && (elems.size() > 0) && (rwcData.getStyle() != 9))
                    {
                        recommendElems.currentElements = eleSelector.createElements();
                        recommendElems.currentElements.add(elems.get(0));
                    }

                    // Without show-all, style 1 with in-list pre-selects every available element.
                    if ((!eleSelector.isShowAll()) && (eleSelector.isInList()) && (elems.size() > 0) && (rwcData.getStyle() == 1))
                    {
                        recommendElems.currentElements = eleSelector.createElements();
                        for (int i = 0; i < elems.size(); i++) {
                            recommendElems.currentElements.add(elems.get(i));
                        }
                    }
                }
            }

                // Style 11 sends no element lists at all, so the htmlEnabled value set above is
                // only used here after being recomputed.
                if (rwcData.getStyle() != 11)
                {
                    Preferences sysPrefs = PreferencesMgr.getInstance().getSysDefaultPreferences();

                    // HTML in element names is allowed only when the style is neither 9 nor 5 and
                    // the system preference allowHTMLOnSelector is on.
                    htmlEnabled = (rwcData.getStyle() != 9) && (rwcData.getStyle() != 5) && (sysPrefs.getBooleanValue("allowHTMLOnSelector"));

                    MojoRWDTransform.this.addElementBlocks(elems, list, htmlEnabled);

                    // Current elements are written to ces only for multi-select controls or when
                    // at most one element is selected.
                    if ((rwcData.isMultiSelect()) || (recommendElems.size() <= 1)) {
                        list = MojoRWDTransform.getList(block, "ces");

                        MojoRWDTransform.this.addElementBlocks(recommendElems, list, htmlEnabled);
                    }
                }

                if (control.isUnset()) {
                    block.getProperty("unset").setValue(Boolean.valueOf(true));
                }
        }

        private Block createRWVisualizationBlock(ViewBean vb, RWGridGraphDef rwcData, RWGridGraphObject obj, Map<String, String> props)
                throws Exception
        {
            Block block = null;

            vb.setChanged(true);

            // The heat map and graph matrix styles are switched to view mode 50, the same mode
            // tested at 374, under their own class names. Other styles are left unchanged.
            if ((vb.isFeatureAvailable("IE9Pre")) && vb != null && vb.getViewInstance() != null) {
                WebVisualizationSettings visSettings = vb.getViewInstance().getVisualizationSettings();
                String style = visSettings.getSelectedVisualization();
                String selectClass = "";
                if (style.equals("VIHeatMapVisualizationStyle")) {
                    selectClass = "visHeatMap";
                }
                else if (style.equals("GraphMatrixVisualizationStyle")) {
                    selectClass = "visGraphMatrix";
                }
                if (!selectClass.isEmpty()) {
                    vb.setVisualizationViewMode(50);
                    visSettings.setSelectedVisualization(selectClass);
                }
            }

            // The Android visualization is looked up on this bean first and then on its definition
            // bean. A non-empty name sends rendering down the Android path.
            String androidVisName = getAndroidVisualization(vb);
            if (StringUtils.isEmpty(androidVisName)) {
                ViewBean defnViewBean = MojoRWDTransform.this.getDefinitionViewBean(vb);
                if (defnViewBean != null) {
                    androidVisName = getAndroidVisualization(defnViewBean);
                }
            }

            boolean isAndroid = StringUtils.isNotEmpty(androidVisName);

            FormalParameter reportXMLParam = null;
            Object oldValue = null;
            AbstractReportDataVisualizationTransform t = null;
            TransformInstance transformInstance;

            // This transform only picks the visualization transform instance when the Android
            // style is not used.
            RWLayoutTransform transformObj = new RWLayoutTransform();
            transformObj._bean = vb;
            transformObj.initializeTransform(MojoRWDTransform.this.getRWBean());
            if (isAndroid)
            {
                transformInstance = BeanHelper.addStyle(vb, androidVisName);
            }
            else
            {
                transformInstance = transformObj.getReportVisualizationTransform(obj, vb);
            }
            Transform transform = transformInstance.getTransform();
            FormalParameters formalParams = transform.getFormalParams();

            // A non-empty template with no data returns early with only the error message and
            // naming properties. No result window is added.
            if ((!vb.isTemplateEmpty()) && (isDataEmpty(vb)))
            {
                block = MojoRWDTransform.this.blockFactory.newBlock("RWVisualization");
                addRWObjectProperties(block, rwcData, obj, props);
                setErrorMessageProperty(vb, block, "eg");
                if (isAndroid) {
                    block.setOrCreateProperty("visName", "String", androidVisName);
                }
                else if (formalParams.containsFormalParameter("mojoClassName"))
                {
                    block.setOrCreateProperty("className", "String", formalParams.getFormalParameter("mojoClassName").getValue().toString());

                    block.setOrCreateProperty("visName", "String", VisualizationsHelper.getVisualizationSettings(vb).getSelectedVisualization());

                    block.setOrCreateProperty("vp", "Block", VisualizationsHelper.createVisPropsBlock(vb));
                }

                return block;
            }
            else if ((!isMojoVisualization(vb)) && (!isAndroid))
            {
                block = MojoRWDTransform.this.blockFactory.newBlock("RWVisualization");
                addRWObjectProperties(block, rwcData, obj, props);

                StringBuilder htmlText = new StringBuilder();
                StringBuilder jsText = new StringBuilder();

                reportXMLParam = null;
                oldValue = null;

                // Set hideResizingJs while rendering; the old value is restored afterwards.
                if (formalParams.containsFormalParameter("hideResizingJs"))
                {
                    reportXMLParam = formalParams.getFormalParameter("hideResizingJs");
                    oldValue = reportXMLParam.getValue();
                    reportXMLParam.setValue(true);
                }

                // This must follow addRWObjectProperties, because setMojoWidgetId reads the wid
                // property that call sets.
                setMojoWidgetId(transform, block, rwcData);

                boolean displayFlashNotSupported = (vb.getViewInstance().getVisualizationSettings().getMode() == 50) && (!vb.isFeatureAvailable("rw-support-flash-mode"));

                if (displayFlashNotSupported) {
                    block.getProperty("eg").setValue(MojoRWDTransform.this.getDescriptor(14154));
                }
                else {
                    String html = vb.transform(transformInstance.getKey()).getCopyAsString();
                    ScriptTagExtractor.extractHtml(html, htmlText, jsText);
                }

                // When Flash mode is unsupported, htmlText and jsText stay empty and only the
                // error text in eg is shown.
                block.getProperty("htmlText").setValue(htmlText);
                block.getProperty("jsText").setValue(jsText);
                block.getOrCreateProperty("vp", "Block").setValue(VisualizationsHelper.createVisPropsBlock(vb));

                if (displayFlashNotSupported)
                {
                    addResultWindowBlock(obj, block);
                    return block;
                }

                if ((transform instanceof AbstractReportDataVisualizationTransform))
                {
                    t = (AbstractReportDataVisualizationTransform) transform;
                    JsonGenerator cmpMetricMapJsonGen = t.getSelectionDataJSON();
                    if (cmpMetricMapJsonGen.size() > 0)
                    {
                        // A fresh builder is used so the builder already stored in jsText keeps
                        // the rendered script.
                        jsText = new StringBuilder();
                        cmpMetricMapJsonGen.serializeInto(jsText);
                        block.getProperty("selData").setValue(jsText.toString());
                    }

                    JsonGenerator ctrlMap = t.getControlLinksJson();
                    if (ctrlMap.size() > 0)
                    {
                        jsText = new StringBuilder();
                        ctrlMap.serializeInto(jsText);
                        block.getProperty("ctrLink").setValue(jsText.toString());
                    }
                }

                if (reportXMLParam != null) {
                    reportXMLParam.setValue(oldValue);
                }
            }
            else
            {
                // The Mojo and Android path takes the first block of the report XML transform
                // output as the result block. Without reportXMLStyle, block stays null and only a
                // warning is logged.
                if (formalParams.containsFormalParameter("reportXMLStyle"))
                {
                    TransformInstance transInsReportXML = vb.addTransformByStyle(formalParams.getFormalParameter("reportXMLStyle").getValue().toString());

                    // The crosstab transform must be initialised with the control key before it is
                    // run.
                    initXtabTransform(transInsReportXML, rwcData.getKey(), formalParams);
                    MarkupOutput transReportXML = vb.transform(transInsReportXML.getKey());
                    Block blockDoc = transReportXML.getBlock(0);
                    block = blockDoc;
                    addRWObjectProperties(block, rwcData, obj, props);

                    String visName = "";
                    if (isAndroid) {
                        visName = androidVisName;
                    }
                    else
                    {
                        String settingVis = "";
                        visName = VisualizationsHelper.getVisualizationSettings(vb).getSelectedVisualization();
                        if (formalParams.containsFormalParameter("mojoClassName")) {
                            block.setOrCreateProperty("className", "String", formalParams.getFormalParameter("mojoClassName").getValue().toString());
                        }
                    }

                    block.setOrCreateProperty("visName", "String", visName);
                }
                else {
                    Log.logger.logp(Level.WARNING,
                            "com.ralrerix.web.app.transforms.MojoRWDTransform",
                            "createRWVisualizationBlock",
                            "Incorrect visualization transform, it does not extend AbstractReportDataVisualizationTransform");
                }

                setMojoWidgetId(transform, block, rwcData);

                if ((transform instanceof ReportAjaxMojoVisualizationTransform)) {
                    try
                    {
                        MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();
                        ((ReportAjaxMojoVisualizationTransform) transform).initializeTransform(vb);
                        ((ReportAjaxMojoVisualizationTransform) transform).renderExtraProps(out);
                        String dynamicProps = out.getCopyAsString();
                        if (block != null)
                        {
                            // extProps carries a json expression annotation with value true. Any
                            // failure while rendering these extra properties is ignored, and the
                            // block is returned without them.
                            block.setOrCreateProperty("extProps", "String", dynamicProps).getAnnotationGroups(true).getGroup("json", true).getAnnotation("expression", true).setValue("true");
                        }
                    }
                    catch (Exception e) {}
                }
            }

            addResultWindowBlock(obj, block);

            return block;
        }

        private void addResultWindowBlock(RWGridGraphObject obj, Block block)
                throws Exception {
            RWGridIfSettings gridIfSettings = obj.getIfSettings();
            WebViewInstance view = (WebViewInstance) obj.getValue();
            // A result window is added only when row if-settings are enabled and the object holds
            // a view instance.
            if ((gridIfSettings != null) && (gridIfSettings.isRowsIfEnabled()) && (view != null)) {
                WebGridData gData = view.getGridData();
                Block b = BlockFactory.getInstance().newBlock();
                addResultWindow(b, "row", gridIfSettings.getRowPosition(), gridIfSettings.getMaxRows(), gData.getGridTotalRows(), gridIfSettings.getRowMode(), gData.getGridTotalRowBlocks());

                addResultWindow(b, "col", gridIfSettings.getColPosition(), gridIfSettings.getMaxColumns(), gData.getGridTotalColumns(), gridIfSettings.getRowMode(), gData.getGridTotalRowBlocks());

                block.getOrCreateProperty("rw", "Block").setValue(b);
            }
        }

        private void setMojoWidgetId(Transform transform, Block block, RWGridGraphDef rwcData) {
            if ((transform instanceof AbstractReportDataVisualizationTransform)) {
                if ((block == null) || (rwcData == null)) {
                    return;
                }
                String wid = block.getProperty("wid").getValue().toString();
                AbstractReportDataVisualizationTransform vizTransform = (AbstractReportDataVisualizationTransform) transform;
                // Widget id is the control key, then x, then wid; key K1 with wid 3 gives K1x3.
                vizTransform.setMojoWidgetId(rwcData.getKey() + "x" + wid);
            }
        }

        /**
         * Checks if we should be rendering the visualization layout.
         *
         * @param vb The ViewBean to check
         * @return true if we have a viewbean that is not forced to show as a grid,
         * it is set to visualization mode, and visualizations are available
         * for RW grids
         */
        protected boolean isVisualization(ViewBean vb) {
            if (vb == null || forceShowAsGrid(vb)) {
                return false;
            }

            return (vb.isFeatureAvailable("is-visualization-mode")) &&
                    (vb.isFeatureAvailable("visualizations-available-for-rw-grids"));
        }

        protected boolean isMojoVisualization(ViewBean vb)
        {
            try {
                if ((vb == null) || (vb.getViewInstance() == null)) {
                    return false;
                }

                String vizName =
                        vb.getViewInstance().getVisualizationSettings().getSelectedVisualization();

                // An empty visualization name or a missing page manager means the visualization is
                // not Mojo.
                if ((!StringUtils.isNotEmpty(vizName)) || (MojoRWDTransform.this.getAppContext().getPageManager() == null)) {
                    return false;
                }

                Visualization vizInfo = MojoRWDTransform.this.getAppContext().getPageManager().getVisualizations().getAllWebVisualizations().getVisualization(vizName);

                if (vizInfo == null) {
                    return false;
                }
                return vizInfo.isMojo();
            }
            catch (WebObjectsException e)
            {
            }
            catch (WebBeanException e) {
            }
            return false;
        }

        /**
         * True only when the selected visualization is listed in FORCE_SHOW_AS_GRID_VIS_STYLES. A
         * null selection gives false because equals is called on the listed name.
         */
        protected boolean forceShowAsGrid(ViewBean bean)
        {
            WebVisualizationSettings visSettings = VisualizationsHelper.getVisualizationSettings(bean);
            String currentVisualization = visSettings.getSelectedVisualization();

            for (int i = 0; i < FORCE_SHOW_AS_GRID_VIS_STYLES.length; i++) {
                if (FORCE_SHOW_AS_GRID_VIS_STYLES[i].equals(currentVisualization)) {
                    return true;
                }
            }

            return false;
        }

        private class TargetKeysWithPartialDisplay {
            private Set<String> targetKeys;
            private boolean usePartialDisplay;
            private String targetKeyString;
            private ViewBean vb;

            private TargetKeysWithPartialDisplay(ViewBean vb, Set<String> targetKeys, boolean usePartialDisplay)
            {
                this.vb = vb;
                this.targetKeys = targetKeys;
                this.usePartialDisplay = usePartialDisplay;
                this.targetKeyString = getTargetsAsString(targetKeys);
            }

            private String getTargetsAsString(Set<String> targetKeys) {
                // Keys are joined with \036 (ASCII record separator), for example {A, B} gives
                // A\036B. The order is the set's iteration order.
                StringBuilder targetsString = new StringBuilder();
                for (Iterator<String> iter = targetKeys.iterator(); iter.hasNext();) {
                    targetsString.append((String) iter.next());
                    if (iter.hasNext()) {
                        targetsString.append("\036");
                    }
                }
                // In view mode 3, a non-empty key list also gets the bean name appended after one
                // more separator. For example A\036B becomes A\036B\036name.
                if (this.vb.getViewMode() == 3) {
                    int length = targetsString.length();
                    if (length > 0) {
                        targetsString.append("\036");
                        targetsString.append(this.vb.getName());
                    }
                }
                return targetsString.toString();
            }
        }

        private class TargetKey
        {
            String gridKey;
            int axesMap;

            TargetKey(String key, int map)
            {
                this.gridKey = key;
                this.axesMap = map;
            }

            public boolean equals(Object obj)
            {
                if ((obj instanceof TargetKey)) {
                    TargetKey t = (TargetKey) obj;
                    return (this.gridKey.equals(t.gridKey)) && (this.axesMap == t.axesMap);
                }
                return false;
            }

            public int hashCode()
            {
                // Hashing only gridKey stays consistent with equals. Keys that differ only in
                // axesMap share a bucket but are still distinct.
                return this.gridKey.hashCode();
            }
        }
    }

    protected class RWLayoutContextDefn extends MojoRWDTransform.RWLayoutContext {
        private Block cgbyMap;
        private boolean documentWidthModeAuto;
        private int rightMostPosition;
        private boolean hasHorizontalData;
        private FormatPropertyConverterFactory.SubsectionBoundingBox parentSubsectionDefBB;
        private FormatPropertyConverterFactory.SubsectionBoundingBox currentSubsectionDefBB;
        private Block parentSubsectionDefBlock;
        private Block currentSubsectionDefBlock;
        private Block bUnits;
        private BlockProperty bpUnits;

        public RWLayoutContextDefn(Block crossLinks, Block docRWBlock, boolean autoWidthMode)
        {
            super(crossLinks, docRWBlock, null);
            this.subsectionBoundingBoxMap = new HashMap<>();

            this.documentWidthModeAuto = autoWidthMode;

            // cgbyMap starts as an empty block.
            this.cgbyMap = MojoRWDTransform.this.blockFactory.newBlock();
        }
    }
}
