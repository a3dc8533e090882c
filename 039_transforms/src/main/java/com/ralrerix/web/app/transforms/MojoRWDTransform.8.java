package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.utils.EnumQuickSymbol;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.WFProperty;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RWBeanVisitor2;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebHyperLink;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTransactableUnit;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWGridGraphObject;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWHTMLObject;
import com.ralrerix.web.objects.rw.RWImageDef;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWPanelStackDef;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWSelectorControlObject;
import com.ralrerix.web.objects.rw.RWSubsectionDef;
import com.ralrerix.web.objects.rw.RWTextDef;
import com.ralrerix.web.objects.rw.RWTextObject;
import com.ralrerix.web.objects.rw.RWThreshold;
import com.ralrerix.web.objects.rw.RWUnit;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.transform.ActualParameter;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameters;
import com.ralrerix.web.transform.StyleCatalog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class MojoRWDTransform extends AbstractMojoRWTransform {
    private BlockFactory blockFactory;
    private boolean buildDefnTree;

    private FormalParameter zoomFactorParam;
    /**
     * Holds the style name properties to be used on the rendered mojo report
     * templates.
     */
    private Map< String, Block > xtabStyles;

    /**
     * This is the integer zoom percent used when zoomFactorParam holds -1.
     */
    protected int zoomFactor;
    /**
     * Visits the document beans and builds one block per unit. Widget ids and stored errors live
     * per context.
     */
    protected class RWLayoutContext implements RWBeanVisitor2 {
        private List< Exception > exceptions;

        private Map< String, Integer > widgetIDMap;

        /**
         * Creates the grid block of a RW grid/graph object by transforming the
         * given view bean.
         *
         * @param viewBean
         * @param gridDef
         * @param gridGraphObject
         * @param staticProps
         * @return
         * @throws Exception
         */
        protected Block createRWGridBlock(ViewBean viewBean,
            RWGridGraphDef gridDef, RWGridGraphObject gridGraphObject,
            Map< String, String > staticProps) throws Exception {
            Block templateBlock = BlockFactory.getInstance().newBlock("RWTemplate");
            // When template properties take over, the object properties go on the template block
            // and the view bean is never transformed.
            if (addRWTemplateProperties(templateBlock, viewBean, gridDef,
                gridGraphObject, staticProps)) {
                addRWObjectProperties(templateBlock, gridDef, gridGraphObject,
                    staticProps);
                return templateBlock;
            }

            getXtabTransformInstance(viewBean, gridDef);

            // the request may name a style per definition key whose
            // reportXMLStyle replaces the default transform style
            String sdpKeys = viewBean.getBeanContext().getRequestKeys().getValue("sdpKeys");
            String reportXMLStyle = null;
            if (sdpKeys != null) {
                JSONObject styleKeys = new JSONObject(sdpKeys);
                if (styleKeys.has(gridDef.getKey())) {
                    StyleCatalog styleCatalog = ((RWBean) viewBean.getParent())
                        .getBeanContext().getStyleCatalog();
                    String styleName = styleKeys.getString(gridDef.getKey());
                    ActualParameter styleParam = styleCatalog.getStyles()
                        .getStyle(styleName).getActualParams()
                        .getActualParameter("reportXMLStyle");
                    if (styleParam != null) {
                        reportXMLStyle = styleParam.getValue().toString();
                    }
                }
            }

            MarkupOutput output;
            if (reportXMLStyle != null) {
                output = viewBean.transform(reportXMLStyle);
            } else {
                output = viewBean.transform();
            }
            // Exactly one block is expected. With assertions off, only the first block is used.
            assert output.getBlockCount() == 1;
            Block gridBlock = output.getBlock(0);

            if (gridDef.getDataSet() != null) {
                gridBlock.getOrCreateProperty("datasetId", "String").setValue(
                    gridDef.getDataSet().getSourceObject().getID());
            }

            // The display mode decides which extras apply. Mode 7 skips the object properties, and
            // mode 2 skips the result window.
            int displayMode = getEffectiveDisplayMode(gridDef);
            if (displayMode != 7) {
                addRWObjectProperties(gridBlock, gridDef, gridGraphObject,
                    staticProps);
            }
            if (displayMode != 2) {
                addResultWindowBlock(gridGraphObject, gridBlock);
            }

            // Number formats are added only when a view instance exists and its grid has data. nf
            // is built with the currency flag set and nfu without it.
            if (viewBean.getViewInstance() != null
                && !GridTransformHelper.isGridEmpty(viewBean.getViewInstance().getGridData())) {
                gridBlock.getOrCreateProperty("nf", "List").setValue(
                    createNumberFormatsBlock(viewBean.getViewInstance().getTemplate(),
                        getAppContext(), true));
                gridBlock.getOrCreateProperty("nfu", "List").setValue(
                    createNumberFormatsBlock(viewBean.getViewInstance().getTemplate(),
                        getAppContext(), false));
            }

            setExportOptions(gridBlock);
            return gridBlock;
        }

        protected BlockList createNumberFormatsBlock(WebTemplate template, AppContext context, boolean isCurrencyFormat) throws Exception {
            return null;
        }

        /**
         * Initializes the xtab transform instance with required params.
         *
         * @param instance
         * @param nodeKey
         * @param params
         */
        private void initXtabTransform(TransformInstance instance, String nodeKey, FormalParameters params) {
            FormalParameters transformParams
                = instance.getTransform().getFormalParams();

            // The map is created once and then handed to every xtab transform. All grids of the
            // document therefore share and add to the same style map.
            if (xtabStyles == null) {
                xtabStyles = new HashMap<>();
            }

            // This local float shadows the outer int field, which is why the -1 branch below names
            // MojoRWDTransform.this.zoomFactor explicitly. The cast unboxes, so the parameter must
            // hold a Float.
            float zoomFactor = (Float) zoomFactorParam.getValue();

            // set style name properties.
            setFormalParameter(
                transformParams,
                "stylesMap",
                xtabStyles);

            setFormalParameter(
                transformParams,
                "nodeKey",
                nodeKey);

            // A zoomFactorParam value of -1 means no zoom was given, so the transform's own
            // integer zoomFactor is passed on. Any other value is treated as a fraction and turned
            // into a rounded percent. For example, 1.25 becomes 125 and 0.333 becomes 33.
            setFormalParameter(
                transformParams,
                "zoomFactor",
                zoomFactor == -1f
                    ? MojoRWDTransform.this.zoomFactor
                    : Math.round(zoomFactor * 100));

            setFormalParameter(
                transformParams,
                "showSubtitle",
                getPreferenceValue("showSubtitle"));

            // forceShowForm is passed on only when it is present and true. A false value leaves
            // the transform's own setting in place.
            if(params.containsFormalParameter("forceShowForm")) {
                Boolean showForm = (Boolean)params.getFormalParameter("forceShowForm").getValue();
                if(showForm) {
                    setFormalParameter (
                            transformParams,
                            "forceShowForm",
                            showForm);
                }
            }
        }

        /**
         * Helper method to set formal parameter
         *
         * @param params
         * @param name
         * @param value
         */
        private void setFormalParameter(
            FormalParameters params,
            String name,
            Object value) {

            // Parameters the transform does not declare are skipped silently.
            if (params.containsFormalParameter(name)) {
                params.getFormalParameter(name).setValue(value);
            }
        }

        /**
         * Creates a result window block and adds it to a container block.
         *
         * @param targetBlock
         * @param blockPropertyName
         * @param bottomBuffer
         * @param bottomCeil
         * @param topCeil
         * @param rightMargin
         * @param topBuffer
         * @throws Exception
         */
        private void addResultWindow(
            Block targetBlock,
            String blockPropertyName, int bottomBuffer, int bottomCeil,
            int topCeil, int rightMargin, int topBuffer) throws Exception {
            Block rw = BlockFactory.getInstance().newBlock("ResultWindow");
            rw.getProperty("bb").setValue(bottomBuffer);
            rw.getProperty("bc").setValue(bottomCeil);
            rw.getProperty("tc").setValue(topCeil);
            rw.getProperty("rm").setValue(rightMargin);
            rw.getProperty("tbc").setValue(topBuffer);
            targetBlock.getOrCreateProperty(blockPropertyName, "Block")
                .setValue(rw);
        }

        /**
         * Creates a RWGridGraph block.
         *
         * @param viewBean
         * @param gridDef
         * @param gridGraphObject
         * @return
         * @throws Exception
         */
        private Block createRWGridGraphBlock(ViewBean viewBean,
            RWGridGraphDef gridDef, RWGridGraphObject gridGraphObject,
            Map< String, String > staticProps) throws Exception {
            // Create the RWGridGraph block
            Block retBlock = blockFactory.newBlock("RWGridGraph");
            // Add the oe flag for the grid
            setExportOptions(retBlock);

            // add the RW object properties
            addRWObjectProperties(retBlock, gridDef, gridGraphObject,
                staticProps);
            if (MojoRWDTransform.this.addRWTemplateProperties(retBlock,
                viewBean, gridDef, gridGraphObject, staticProps)) {
                return retBlock;
            }

            // Create the grid block
            Block gridBlock = createRWGridBlock(viewBean, gridDef,
                gridGraphObject, staticProps);
            // Create the graph Block
            Block graphBlock = createRWGraphBlock(viewBean, gridDef,
                gridGraphObject, staticProps);

            // add the two block to the result
            BlockList rwChildren = getList(retBlock, "children");
            // The grid block is added first and the graph block second, and consumers may rely on
            // that order.
            rwChildren.add(gridBlock);
            rwChildren.add(graphBlock);
            return retBlock;
        }

        /**
         * Returns true if the given section should be ignored. We ignore a
         * section if all of its subsections should be ignored.
         */
        protected boolean ignoreSection(RWSection section, RWSectionDef parentDef) {
            // A root section, or one whose parent definition has type 1, is always ignored. A
            // section with no children is ignored as well, because the loop never finds a kept
            // child.
            if ((section.getParent() == null) || (parentDef.getType() == 1)) {
                return true;
            } else {
                for (int i = 0; i < section.getChildCount(); i++) {
                    RWSection child = (RWSection) section.getChild(i);
                    if (!skipSubsection(child, (RWSubsectionDef)child.getDefinition())) {
                        return false;
                    }
                }
                return true;
            }
        }

        /**
         * Adds the given block as a child of the block at the top of the stack
         * using the given named list of children.
         */
        private void addBlockToList(Block child, Stack< Block > stack,
                                    String listName) {
            // The stack must not be empty. peek throws EmptyStackException in that case, and the
            // assert only guards against a null entry.
            Block parent = (Block)stack.peek();
            assert (parent != null);
            getList(parent, listName).add(child);
        }

        /**
         * Stores the given exception in a list so that it can be reported
         * later.
         *
         * @param e
         *            The exception to store.
         */
        protected void storeException(Exception e) {
            // The list stays null until the first error is stored.
            if (exceptions == null) {
                exceptions = new ArrayList< Exception >();
            }
            exceptions.add(e);
        }

        /**
         * Creates a RWSection block.
         *
         * @param rwSectionDef
         * @param rwSection
         * @return
         * @throws Exception
         */
        private Block createRWSectionBlock(RWSectionDef rwSectionDef,
            RWSection rwSection) throws Exception {

            Block rwSectionBlock = blockFactory.newBlock("RWSection");

            addRWUnitProperties(rwSectionBlock, rwSectionDef, rwSection);

            // add the group-by elements of the section as a list
            if (rwSection.getGroupByElements().size() > 0) {
                StringBuilder pbesBuilder = new StringBuilder();
                pbesBuilder.append("[");
                for (int i = 0; i < rwSection.getGroupByElements().size(); i++) {
                    RWGroupByElement rwGroupByObj = (RWGroupByElement)rwSection
                        .getGroupByElements().item(i);
                    pbesBuilder
                        .append(addElementList(rwGroupByObj.getID()));
                    if (i != rwSection.getGroupByElements().size() - 1) {
                        pbesBuilder.append(",");
                    }
                }
                pbesBuilder.append("]");
                rwSectionBlock.getProperty("pbes").setValue(
                    pbesBuilder.toString());
            }
            return rwSectionBlock;

        }

        /**
         * Creates a RWPanelStack block.
         *
         * @param rwPanelStackDef
         * @param rwSection
         * @return
         * @throws Exception
         */
        private Block createRWPanelStackBlock(RWPanelStackDef rwPanelStackDef,
            RWSection rwSection) throws Exception {

            Block rwPanelStack = blockFactory.newBlock("RWPanelStack");

            addRWObjectProperties(rwPanelStack, rwPanelStackDef, rwSection);

            // selKey names the panel that is current when the document is rendered.
            rwPanelStack.getProperty("selKey").setValue(
                rwPanelStackDef.getCurrentPanel().getKey());

            return rwPanelStack;

        }

        /**
         * Returns the next widget ID for the given RW definition key: 1 for
         * its first object, 2 for the second, and so on.
         *
         * @param rwDefID
         * @return
         */
        private int buildWidgetId(String rwDefID) {
            // widgetIDMap must be assigned before the first call, because it is not created here.
            // Calls for one key return 1, 2, 3 in turn, and every key counts on its own.
            int woundId = 0;
            if (widgetIDMap.containsKey(rwDefID)) {
                woundId = widgetIDMap.get(rwDefID).intValue();
            }
            woundId++;
            widgetIDMap.put(rwDefID, Integer.valueOf(woundId));

            return woundId;
        }

        /**
         * Adds the standard properties (k, wid, title) to the given Block,
         * taking them from the corresponding RWUnitDef.
         *
         * @param block
         * @param unitDef
         * @param unit
         */
        private void addRWUnitProperties(Block block, RWUnitDef unitDef,
            RWUnit unit) {
            String key = unitDef.getKey();
            block.getProperty("k").setValue(key);

            // Each call takes the next number for this key. A def that gets unit properties twice
            // therefore ends up with two different ids. For example, a grid/graph gets wid 1 on
            // its RWGridGraph block and wid 2 on its inner grid block.
            int woundId = buildWidgetId(key);
            block.getProperty("wid").setValue(woundId);

            block.setOrCreateProperty("title", "String", unitDef.getName());

        }

        /**
         * Creates a RWSubsection block.
         *
         * @param rwSubSectionDef
         * @param section
         * @return
         * @throws Exception
         */
        private Block createRWSubsectionBlock(RWSubsectionDef rwSubSectionDef,
            RWSection section) throws Exception {

            Block subSectionBlock = blockFactory.newBlock("RWSubsection");

            // add basic RW props
            addRWUnitProperties(subSectionBlock, rwSubSectionDef, section);

            return subSectionBlock;

        }

        /**
         * Adds the standard properties (k, etc.) for a RW Object block to the
         * given Block. The block can have additional properties beyond the
         * standard ones; these are added by the caller.
         *
         * @param block
         * @param def
         * @param rwObject
         * @param staticProps
         */
        private void addRWObjectProperties(Block block, RWUnitDef def,
            RWObject rwObject, Map< String, String > staticProps) {
            addRWUnitProperties(block, def, rwObject);

            // RW objects also have the standard tooltip property
            String tooltip = HTMLHelper.encodeForTooltip(rwObject.getToolTip());
            String tooltipTextFormat = WFProperty.TooltipText.getStringValue(
                def.getFormat(), null);

            // An empty tooltip is skipped. A static tooltip format sends the tooltip into
            // staticProps instead of onto the block.
            if (!StringUtils.isEmpty(tooltip)) {
                if (TransformStringUtil.isStatic(tooltipTextFormat)) {
                    staticProps.put("tooltip", tooltip);
                } else {
                    block.getProperty("tooltip").setValue(tooltip);
                }
            }

        }

        /**
         * The section variant takes its tooltip from the format's TooltipText rather than from the
         * object. It always writes the tooltip to the block, even when the format is static.
         */
        private void addRWObjectProperties(Block block, RWUnitDef def,
            RWSection rwSection) {
            addRWUnitProperties(block, def, rwSection);

            // section objects also have the standard tooltip property
            String tooltip = WFProperty.TooltipText.getStringValue(def.getFormat(), null);
            tooltip = HTMLHelper.encodeForTooltip(tooltip);
            if (!StringUtils.isEmpty(tooltip)) {
                block.getProperty("tooltip").setValue(tooltip);
            }

        }

        /**
         * Creates a Block for a "plain vanilla" RW object, that is, one that
         * has no value and really just exists as a grid placeholder (e.g., a
         * banding break).
         *
         * @param def
         *            The definition of the RW object to create.
         * @return The created block.
         * @throws Exception
         */
        private Block createRWObjectBlock(RWUnitDef def, RWObject obj,
            Map< String, String > staticProps) throws Exception {
            Block block = blockFactory.newBlock("RWObject");

            // The generic RW object properties are just the standard ones
            addRWObjectProperties(block, def, obj, staticProps);
            return block;
        }

        /**
         * Helper method to add the single value property to RW value objects.
         */
        private void addRWValueObjectProperties(Block block, RWUnitDef def,
            RWObject rwValueObject, Map< String, String > staticProps) {
            // The common properties
            addRWObjectProperties(block, def, rwValueObject, staticProps);
            String value = (String)rwValueObject.getValue();

            // An empty or null value leaves "v" unset and also skips the image properties below.
            if (!StringUtils.isEmpty(value)) {
                String thresholdId = rwValueObject.getThresholdId();
                if (StringUtils.isNotEmpty(thresholdId)) {
                    // A threshold whose replace type is 10 replaces the value with quick-symbol
                    // HTML. Any other threshold, or a missing one, keeps the value but
                    // HTML-encodes it.
                    RWThreshold thresh = (RWThreshold) rwValueObject.getDefinition().getThresholds()
                        .get(thresholdId);
                    if (thresh != null
                        && thresh.getReplaceType() == 10)
                    {
                        // the special character is shown as a quick symbol
                        value = EnumQuickSymbol.getHTML(thresh.getReplaceText(),
                            getAppContext().getBrowserSettings().getBrowserType());
                    } else {
                        value = TransformStringUtil.encodeForHtml(value);
                    }
                } else if (def.getType() != 107) {
                    value = TransformStringUtil.encodeForHtml(value);
                }

                // Type 102 is cast to RWImageDef, so only image definitions may carry it. The URI
                // conversion runs after encoding and depends on the browser type-and-version code.
                if (def.getType() == 102) {
                    if (getAppContext().getBrowserSettings().getBrowserTypeAndVersion() == 1024) {
                        value = HTMLHelper.convertImageUri(value);
                    }
                    block.setOrCreateProperty("ut", "Integer",
                        ((RWImageDef)def).getURLType());
                    // add n property for the image name
                    block.setOrCreateProperty("n", "String",
                        ((RWImageDef)def).getImageName());
                }
                block.getProperty("v").setValue(value);
            }

        }

        /**
         * Creates a Block for a so-called "value object". All such RW objects
         * have a "v" property, which is the "display value" of the object.
         *
         * @param def
         *            The definition of the RW object to create.
         * @return The created block.
         * @throws Exception
         */
        private Block createRWValueObjectBlock(RWUnitDef def, RWObject obj,
            Map< String, String > staticProps) throws Exception {
            Block block = blockFactory.newBlock("RWValueObject");
            addRWValueObjectProperties(block, def, obj, staticProps);

            return block;
        }

        /**
         * Adds link-specific properties to the input Block.
         *
         * @param block
         * @param def
         * @param rwValueObject
         */
        private void addRWLinkObjectProperties(Block block, RWUnitDef def,
            RWObject rwValueObject, Map< String, String > staticProps) {
            addRWValueObjectProperties(block, def, rwValueObject, staticProps);
        }

        /**
         * Creates a Block for a "link object". It gets the same properties as
         * an ordinary value object.
         *
         * @param def
         *            The definition of the RW object to create.
         * @return The created block.
         * @throws Exception
         */
        private Block createRWLinkObjectBlock(RWUnitDef def, RWObject obj,
            Map< String, String > staticProps) throws Exception {
            Block block = blockFactory.newBlock("RWLinkObject");
            addRWLinkObjectProperties(block, def, obj, staticProps);
            return block;
        }

        /**
         * Creates a Block for a HTML container value object. It's the same as
         * an ordinary value object, plus the encoded raw value.
         */
        protected Block createRWHTMLContainerBlock(RWUnitDef def, RWObject obj,
            Map< String, String > staticProps) throws Exception {
            Block block = blockFactory.newBlock("RWHTMLObject");
            addRWValueObjectProperties(block, def, obj, staticProps);

            // The raw value is HTML-encoded into "rv" alongside the display value "v".
            String rawValue = ((RWHTMLObject)obj).getRawDataValue();

            block.setOrCreateProperty("rv", "String", HTMLHelper.encode(rawValue));
            return block;
        }

        /**
         * Creates a Block for an editable text, adding the transaction
         * properties of a transaction column.
         */
        protected Block createRWEditableTextBlock(RWUnitDef def, RWObject obj,
            Map< String, String > staticProps) throws Exception {
            Block block = blockFactory.newBlock("RWEditableText");
            addRWLinkObjectProperties(block, def, obj, staticProps);
            int action = ((RWTextObject)obj).getTransactionAction();

            // Transaction properties are added only for type 106 definitions whose transactable
            // unit is editable.
            if (def.getType() == 106) {
                WebTransactableUnit tu = ((RWTextDef)def).getTransactableUnit();
                if (MojoXtabTransformImpl.isEditable(tu)) {
                    block.getProperty("rv").setValue(
                        ((RWTextObject)obj).getRawDataValue());
                    block.getProperty("cls").setValue(
                        XMLUtils.escapeString(((RWTextObject)obj)
                            .getTransactionColumns()));
                    block.getProperty("key").setValue(
                        ((RWTextObject)obj).getTransactionKey());
                    if (((RWTextObject)obj).isModifiedByTransaction()) {
                        block.setOrCreateProperty("mdf", "Integer",
                            1);
                    }
                    // Treat the Control's action as an extra Transaction Action
                    int inputCtrlAction = ((RWTextDef)def).getTransactableUnit().getInputControl().getTransactionAction();
                    if (inputCtrlAction != 0) {
                        // The input control's action is OR-ed into the object's action as bit
                        // flags. For example, 2 | 4 gives 6.
                        action = action | inputCtrlAction;
                    }
                    // edb is set only when the key is the empty string. A null key does not set
                    // it.
                    if("".equals(((RWTextObject)obj).getTransactionKey())) {
                        block.setOrCreateProperty("edb", "Integer",1);
                    }

                    WebTransactableUnit transactableUnit = ((RWTextDef) def)
                            .getTransactableUnit();
                    BlockList ddValList = getDataDrivenValuesList(transactableUnit);
                    block.getProperty("vls").setValue(ddValList);

                }
            }

            // take action if any
            if (action != 0) {
                block.setOrCreateProperty("tta", "Integer", action);
            }

            return block;
        }

        /**
         * Adds thresholds id if exists for a given RW Object unit block.
         *
         * @param targetBlock
         * @param def
         */
        private void addRWThresholdIdProperty(Block targetBlock, RWUnit def) {
            String thresholdId = def.getThresholdId();
            if (StringUtils.isNotEmpty(thresholdId)) {
                targetBlock.setOrCreateProperty("tid", "String",
                    getThresholdKey(thresholdId));
            }
        }

        /**
         * add the navigation information for RW element into RW block
         *
         * @param retBlock
         * @param block
         * @param rwUnitDef
         * @param rwObject
         * @throws WebObjectsException
         */
        private void addHyperlinkProperties(Block retBlock, Block block, RWUnitDef rwUnitDef,
            RWObject rwObject) throws WebObjectsException {
            WebFormat format = rwUnitDef.getFormat();
            boolean isHyperlink = WFProperty.IsHyperlink.getBoolValue(format, false);
            String infoWindowTarget = WFProperty.InformationWindowTarget.getStringValue(rwUnitDef.getFormat(), null);

            // Precedence is the hyperlink flag first, then the information window target, and
            // finally the default hyperlink's target object. An empty object hyperlink with the
            // flag set means the link is read from the object's value.
            if (isHyperlink) {
                if (StringUtils.isEmpty(rwObject.getHyperLink())) {
                    addDynamicNavigationLink(retBlock, block, rwUnitDef, rwObject);
                } else {
                    addStaticNavigationLink(retBlock, block, rwUnitDef, rwObject);
                }
            } else if (StringUtils.isNotEmpty(infoWindowTarget)) {
                if (retBlock != null) {
                    retBlock.getProperty("ifw").setValue(infoWindowTarget);
                }
            } else {
                WebHyperLinks hyperlinks = rwObject.getHyperLinks();
                if (hyperlinks != null) {
                    WebHyperLink defaultHyperlink = hyperlinks.getDefault();
                    if (defaultHyperlink != null) {
                        WebObjectInfo targetObjInfo = defaultHyperlink.getTargetObject();
                        if (targetObjInfo != null) {
                            block.getOrCreateProperty("tnm", "String").setValue(targetObjInfo.getName());
                            block.getOrCreateProperty("tid", "String").setValue(targetObjInfo.getID());
                            block.getOrCreateProperty("ttp", "Integer").setValue(targetObjInfo.getType());
                            block.getOrCreateProperty("tstp", "Integer").setValue(targetObjInfo.getSubType());
                            block.getOrCreateProperty("tvmd", "Integer").setValue(targetObjInfo.getViewMediaSettings().getDefaultMode());
                        }
                    }
                    WebHyperLinkWrapper webHyperLinkWrapper = new WebHyperLinkWrapper(defaultHyperlink);
                    // url is written only when a default hyperlink exists, even though the wrapper
                    // is built either way.
                    if (defaultHyperlink != null) {
                        String url = RWTransformHelper.addCSRFIntoURL(webHyperLinkWrapper
                            .getURL(), getAppContext());
                        block.getProperty("url").setValue(url);
                    }
                }
            }
        }

        /**
         * add static navigation
         *
         * @param retBlock
         * @param block
         * @param def
         * @param rwObject
         */
        private void addStaticNavigationLink(Block retBlock, Block block, RWUnitDef def,
            RWObject rwObject) {
            String url = rwObject.getHyperLink();
            String nv = WFProperty.Hyperlink.getStringValue(def.getFormat(), null);
            populateUrlProperty(retBlock, block, url, nv);
        }

        /**
         * add dynamic navigation
         *
         * @param retBlock
         * @param block
         * @param def
         * @param rwObject
         */
        private boolean addDynamicNavigationLink(Block retBlock, Block block, RWUnitDef def,
            RWObject rwObject) {
            // the value of the object holds an anchor with url, text and target
            AnchorStructure anchorStructure = TransformStringUtil
                .getAnchorStructure((String)rwObject.getValue());
            // A value that does not parse as an anchor returns false and leaves both blocks
            // untouched.
            if (anchorStructure == null) {
                return false;
            }

            // static or dynamic link
            String nv = WFProperty.Hyperlink.getStringValue(def.getFormat(), null);
            populateUrlProperty(retBlock, block, anchorStructure.url, nv);
            // the new text to display
            block.getProperty("v").setValue(
                TransformStringUtil.encodeForHtml(anchorStructure.v));

            // Target frame for the navigation
            if ((anchorStructure.target != null) && (retBlock != null)) {
                retBlock.getProperty("target").setValue(anchorStructure.target);
            }
            return true;
        }

        /**
         * populate the url property
         *
         * @param retBlock
         * @param block
         * @param url
         * @param nv
         */
        private void populateUrlProperty(Block retBlock, Block block, String url, String nv) {
            // The CSRF token is added before routing. Static links go to retBlock and all others
            // to block, and a null target block drops the url.
            url = RWTransformHelper.addCSRFIntoURL(url, getAppContext());

            if (TransformStringUtil.isStatic(nv)) {
                // static links go into retBlock
                if (retBlock != null) {
                    retBlock.getProperty("url").setValue(url);
                }
            } else if (block != null) {
                // other links go into the value block
                block.getProperty("url").setValue(url);
            }
        }

        /**
         * Adds the drill links of the given RW object. Static links go into
         * retBlock, the others into block.
         *
         * @param retBlock
         * @param block
         * @param rwUnitDef
         * @param rwObject
         */
        private void addDrillLinks(Block retBlock, Block block, RWUnitDef rwUnitDef, RWObject rwObject) {
            try {
                WebHyperLinks webHyperLinks = rwObject.getHyperLinks();
                Block drillLinksBlock = null;

                // reuse the existing container when building the definition tree
                if (buildDefnTree
                    && (retBlock.getProperty("dl").getValue() != null)) {
                    drillLinksBlock = (Block)retBlock.getProperty("dl").getValue();
                } else {
                    drillLinksBlock = blockFactory
                        .newBlock("RWDrillLinksContainer");
                }
                // container for the dynamic drill links
                Block rwDrillLinksContainerBlock = blockFactory
                    .newBlock("RWDrillLinksContainer");

                BlockList staticHyperLinks = blockFactory.newBlockList();
                BlockList dynamicHyperLinks = blockFactory.newBlockList();
                for (int i = 0; i < webHyperLinks.size(); i++) {
                    WebHyperLink hyperlink = webHyperLinks.get(i);
                    WebHyperLinkWrapper webHyperLinkWrapper = new WebHyperLinkWrapper(hyperlink);
                    boolean bJavaScript = RWTransformHelper
                        .isJavascriptInUrlAllowed(hyperlink.getURL());
                    if (bJavaScript) {
                        Block rwDrillLinkBlock = blockFactory
                            .newBlock("RWDrillLink");
                        rwDrillLinkBlock.getProperty("n").setValue(
                            hyperlink.getDisplayText());
                        String url = RWTransformHelper.addCSRFIntoURL(webHyperLinkWrapper
                            .getURL(), getAppContext());
                        rwDrillLinkBlock.getProperty("url")
                            .setValue(url);
                        rwDrillLinkBlock.getProperty("index").setValue(i);
                        // A static link goes to the dynamic list when retBlock is null, so it is
                        // never lost.
                        if (webHyperLinkWrapper.isStatic() && (retBlock != null)) {
                            staticHyperLinks.add(rwDrillLinkBlock);
                        } else {
                            dynamicHyperLinks.add(rwDrillLinkBlock);
                        }
                    }
                }
                // static links go under retBlock.dl
                boolean add = false;
                if (staticHyperLinks.size() > 0) {
                    drillLinksBlock.getProperty("items").setValue(
                        staticHyperLinks);
                    add = true;
                }

                // retBlock.dl is only written when there is at least one static link. An empty
                // container is never attached.
                if (add && (retBlock != null)) {
                    retBlock.getProperty("dl").setValue(drillLinksBlock);
                }

                // dynamic links go under block.dl
                if (dynamicHyperLinks.size() > 0) {
                    rwDrillLinksContainerBlock.getProperty("items").setValue(
                        dynamicHyperLinks);
                    block.getProperty("dl").setValue(
                        rwDrillLinksContainerBlock);
                }
            } catch (Exception ex) {
                // some errors happen, but we should continue the process
                storeException(ex);
            }
        }

        protected String getThresholdKey(String thresholdID) {
            // Threshold keys are the id prefixed with "t". For example, "5" becomes "t5". This
            // matches the tid written in addRWThresholdIdProperty.
            return "t" + thresholdID;
        }

        /**
         * Creates a RWSelector block.
         *
         * @param def
         *            The definition of the RW control
         * @return The created block.
         * @throws Exception
         */
        private Block createRWSelectorBlock(RWControlDef def,
            RWSelectorControlObject obj, Map< String, String > staticProps) throws Exception {
            Block block = blockFactory.newBlock("RWSelector");
            addRWSelectorProperties(block, def, obj, staticProps);
            return block;
        }

    }

    /**
     * Holds the url, display text and target frame read from an anchor in an object's value.
     */
    private static class AnchorStructure {
        String url;

        String v;

        String target;

        AnchorStructure(String url, String v, String target) {
            this.url = url;
            this.v = v;
            this.target = target;
        }
    }
}
