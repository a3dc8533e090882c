package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.WFProperty;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWControlGroupBy;
import com.ralrerix.web.objects.rw.RWControlGroupBys;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWFieldGroupDef;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWHTMLDef;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWPanelStackDef;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWSubsectionDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.TransformDoesNotExistException;
import com.ralrerix.web.transform.WebTransformException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

public class MojoRWDTransform extends AbstractMojoRWTransform {
    private BlockFactory blockFactory;
    private FormalParameter templateStyleParam;
    private boolean buildDefnTree;
    protected int zoomFactor;
    protected int dpiConversion;
    private boolean markNextAsHorizontal = false;
    private boolean prevHorizontal = false;
    private boolean hasUC = false;

    protected class RWLayoutContextDefn extends RWLayoutContext {

        private Block currentSubsectionDefBlock;
        private Block parentSubsectionDefBlock;
        private FormatPropertyConverterFactory.SubsectionBoundingBox currentSubsectionDefBB;
        private FormatPropertyConverterFactory.SubsectionBoundingBox parentSubsectionDefBB;
        private int rightMostPosition;
        private boolean hasHorizontalData;
        private boolean documentWidthModeAuto;
        
        private Block cgbyMap;


        public Map<String, FormatPropertyConverterFactory.SubsectionBoundingBox> getSubsectionBoundingBoxMap() {
            return subsectionBoundingBoxMap;
        }

        @Override
        public void onStartSection(RWSection section, MarkupOutput out) {
            RWSectionDef def = (RWSectionDef) section.getDefinition();
            // A section that is ignored does not consume the horizontal marker. It passes the
            // marker on through line 70, so the next section that is not ignored still starts the
            // horizontal run.
            boolean markAsHorizontal = markNextAsHorizontal || section.isBeginOfHorizontalSections();
            // The flag is cleared before the ignore check. After this point it can only be set
            // again by the ignored-section branch below.
            markNextAsHorizontal = false;
            boolean isNextHorizontal = ((RWSectionDef) section.getDefinition()).isHorizontal();
            if (ignoreSection(section, def)) {
                if (markAsHorizontal) {
                    markNextAsHorizontal = true;
                }
                return;
            }
            // This is updated only for sections that are not ignored, so ignored sections never
            // change the horizontal state seen by later sections.
            prevHorizontal = isNextHorizontal;
            try {

                String key = def.getKey();
                boolean panelStack = def.getType() == 8;
                // Only the first visit for a key builds a block. Later visits with the same key
                // leave the stored block untouched.
                if (buildDefnTree && isRWUnitDefBlockAbsent(key)) {

                    Block unitDefBlock = null;
                    if (panelStack) {
                        unitDefBlock = createRWPanelStackDefBlock(def, section);
                        List<RWControlGroupBy> groupBys = def.getAllControlGroupBys();
                        if (groupBys != null) {
                            for (int i = 0; i < groupBys.size(); i++) {
                                RWControlGroupBy cgby = groupBys.get(i);
                                // Each group-by key of the panel stack is mapped to the key of the
                                // stack that holds it.
                                cgbyMap.setOrCreateProperty(cgby.getKey(), "String", def.getKey());
                            }
                        }
                    } else {
                        unitDefBlock = createRWSectionDefBlock(def, section);
                    }
                    addRWUnitDefBlock(unitDefBlock, key);
                }

            } catch (Exception e) {
                storeException(e);
            }
        }

        @Override
        public void onStartSubsection(RWSection section, MarkupOutput out) {
            try {
                RWSubsectionDef def = (RWSubsectionDef) section.getDefinition();
                if (skipSubsection(section, def)) {
                    return;
                }

                String key = def.getKey();
                boolean panel = def.getType() == 9;

                if (buildDefnTree && isRWUnitDefBlockAbsent(key)) {

                    Block subsectionDefBlock = null;
                    if (panel) {
                        subsectionDefBlock = createRWPanelDefBlock(def, section);
                        boolean inlinePS = def.getParent().getParent().getType() == 4;

                        if (inlinePS) {
                            parentSubsectionDefBlock = currentSubsectionDefBlock; // keep the enclosing subsection's block for when the panel ends
                        }
                    } else
                        subsectionDefBlock = createRWSubsectionDefBlock(def, section);
                    currentSubsectionDefBlock = subsectionDefBlock;


                    RWFieldGroupDef rwfg = def.getFieldGroup();
                    if (rwfg != null)
                        subsectionDefBlock.setOrCreateProperty("fgk", "String", rwfg.getKey());

                    addRWUnitDefBlock(subsectionDefBlock, key);
                }
            } catch (Exception e) {
                storeException(e);
            }
        }

        @Override
        public void onEndSubsection(RWSection section, MarkupOutput out, boolean hasChildren) {
            RWSubsectionDef def = (RWSubsectionDef) section.getDefinition();
            if (skipSubsection(section, def)) {
                return;
            }
            String sectionDefID = def.getID();
            // Nothing is written when no bounding box is being tracked, even if the definition
            // tree is being built.
            if (buildDefnTree && currentSubsectionDefBB != null) {
                // This reads bUnits directly rather than through getUnitsBlock. It relies on
                // bUnits having been filled by the isRWUnitDefBlockAbsent calls that run when
                // buildDefnTree is true.
                Block subsectionDefFormatBlock = getRWUnitDefFormatBlock(sectionDefID, true);

                if (def.getType() != 9) { // no dimension on panels!

                    currentSubsectionDefBB.updateCSS(subsectionDefFormatBlock);
                }

                currentSubsectionDefBlock.setOrCreateProperty("hie", "Boolean", WFProperty.HideIfEmpty.getBoolValue(def.getFormat(), false));
                currentSubsectionDefBB.updateBlock(currentSubsectionDefBlock);
                // Closing a type 4 subsection empties the tracking entirely. The onEnd asserts
                // depend on every opened subsection reaching this reset.
                if (def.getType() == 4) {
                    if (documentWidthModeAuto) {
                        // The right edge is collected only in auto width mode. onEnd later uses it
                        // to widen the layout.
                        rightMostPosition = Math.max(rightMostPosition, currentSubsectionDefBB.getRight());
                    }
                    currentSubsectionDefBB = null;
                    currentSubsectionDefBlock = null;
                } else {

                    // Subsection nesting is tracked only two levels deep, through current and
                    // parent. Closing any subsection other than type 4 restores the parent pair as
                    // the current one.
                    currentSubsectionDefBB = parentSubsectionDefBB;
                    currentSubsectionDefBlock = parentSubsectionDefBlock;

                    boolean isPanel = def.getType() == 9;
                    // The parent pair is kept only when a panel closes whose grandparent is not
                    // type 4. Every other closing subsection clears it, so a second pop finds
                    // nulls.
                    if (!isPanel || (isPanel && def.getParent().getParent().getType() == 4)) {
                        parentSubsectionDefBB = null;
                        parentSubsectionDefBlock = null;
                    }

                }
            }
        }

        @Override
        public void onEndSection(RWSection section, MarkupOutput out) {
        }

        @Override
        public void onEnd(MarkupOutput out) {

            // Every subsection opened during the walk must have been closed by now, with the
            // current box and block reset to null.
            assert currentSubsectionDefBB == null;
            assert currentSubsectionDefBlock == null;

            if (buildDefnTree) {
                bRWLayoutDef.getProperty("cgbMap").setValue(cgbyMap);
                if (hasHorizontalData) {
                    bRWLayoutDef.getProperty("horiz").setValue(true);
                }
                if (rightMostPosition > 0) {

                    BlockProperty fmts = bRWLayoutDef.getProperty("fmts");
                    Block b = (Block) fmts.getValue();
                    if (b == null) {
                        b = blockFactory.newBlock();
                        bRWLayoutDef.getProperty("fmts").setValue(b);
                    }
                    BlockProperty bpWidth = b.getOrCreateProperty(CSSProperty.width.getDashedName(), "String");
                    int currentWidth = 0;
                    String strWidth = (String) bpWidth.getValue();
                    // Only a value ending in "px" is read. Any other width, such as "100%" or none
                    // at all, counts as 0 and is replaced below.
                    if (strWidth != null && strWidth.endsWith("px")) {
                        currentWidth = Integer.parseInt(strWidth.substring(0, strWidth.length() - 2));
                    }
                    // The width is only ever widened. For example, "800px" with a rightmost
                    // position of 950 becomes "950px", while "1000px" is left as is.
                    if (currentWidth < rightMostPosition) {
                        bpWidth.setValue(rightMostPosition + "px");
                    }
                }

            }

        }

        @Override
        public void onObject(RWBean rwBean, RWObject rwObject, MarkupOutput out) {
        }

        @Override
        public void onObject(RWObject rwObject, MarkupOutput out) {
            try {
                RWUnitDef def = rwObject.getDefinition();
                String key = def.getKey();
                Block unitDefBlock = null;
                if (buildDefnTree && isRWUnitDefBlockAbsent(key)) {
                    switch (def.getType()) {
                    case 106:
                        if (isButtonStyleOfTextField(def)) {
                            unitDefBlock = createRWButtonDefBlock(def, rwObject);
                        } else {
                            unitDefBlock = createRWEditableTextDefBlock(def, rwObject);
                        }
                        break;
                    case 101:
                        if (hasRoundedRectangles(def)) {
                            unitDefBlock = createRWRoundedRectDefBlock(def, rwObject);
                        } else {
                            unitDefBlock = createRWUnitDefBlock(def, rwObject);
                        }
                        break;
                    case 111:
                        RWControlDef controlDef = (RWControlDef) def;
                        int controlType = controlDef.getControl().getType();
                        int style = controlDef.getStyle();
                        // The style check comes before the control type, so styles 7, 8 and 11
                        // always produce a condition selector, whatever the control type is.
                        if (style == 7 || style == 8 || style == 11) {
                            unitDefBlock = createRWConditionSelectorDefBlock(controlDef, rwObject);
                        } else if (controlType == 4) {
                            unitDefBlock = createRWActionSelectorDefBlock(controlDef, rwObject);
                        } else if (controlType == 5) {
                            unitDefBlock = createRWTextSelectorDefBlock(controlDef, rwObject);
                        } else {
                            unitDefBlock = createRWControlDefBlock(controlDef, rwObject);
                        }
                        break;
                    case 102:
                        unitDefBlock = createRWLinkObjectDefBlock(def, rwObject);
                        WebFormat rwObjFormat = def.getFormat();
                        NumberFormat numberFormat = NumberFormat.getInstance(MojoRWDTransform.this.getLocale());
                        unitDefBlock.getOrCreateProperty("lock", "Boolean").setValue(rwObjFormat.getBoolValue("FormattingSize", "LockAspectRatio"));
                        unitDefBlock.getOrCreateProperty("ism", "Integer").setValue(rwObjFormat.getIntValue("FormattingSize", "ImageSizeMode"));
                        // The size is parsed with the transform's locale, so the decimal separator
                        // follows that locale. A ParseException goes to the outer catch before the
                        // block is added, which leaves the key absent.
                        double value = numberFormat.parse(rwObjFormat.getValue("FormattingSize", "ImageWidth")).doubleValue();
                        // The stored value is scaled by dpiConversion before normalizing. For
                        // example, a width of 2 with dpiConversion 96 gives 192, which is then
                        // passed to normalizePixels and rounded to whole pixels.
                        value *= MojoRWDTransform.this.dpiConversion;
                        value = MojoXtabTransformImpl.normalizePixels(value, MojoRWDTransform.this.zoomFactor, MojoRWDTransform.this.dpiConversion);
                        unitDefBlock.getOrCreateProperty("iw", "String").setValue(Math.round(value) + "px");
                        value = numberFormat.parse(rwObjFormat.getValue("FormattingSize", "ImageHeight")).doubleValue();
                        value *= MojoRWDTransform.this.dpiConversion;
                        value = MojoXtabTransformImpl.normalizePixels(value, MojoRWDTransform.this.zoomFactor, MojoRWDTransform.this.dpiConversion);
                        unitDefBlock.getOrCreateProperty("ih", "String").setValue(Math.round(value) + "px");
                        break;
                    case 107:
                        unitDefBlock = createRWHTMLContainerDefBlock((RWHTMLDef) def, rwObject);
                        break;
                    // All unknown elements should be treated as blank Units
                    default:
                        unitDefBlock = createRWUnitDefBlock(def, rwObject);
                    }
                    // A null block is not stored, so the key stays absent and can be built on a
                    // later visit.
                    if (unitDefBlock != null) {
                        addRWUnitDefBlock(unitDefBlock, key);
                    }
                }
            } catch (Exception e) {
                storeException(e);
            }
        }

        @Override
        public void onObject(ViewBean viewBean, RWObject rwObject, MarkupOutput out) {
            RWGridGraphDef grid = (RWGridGraphDef) rwObject.getDefinition();
            try {
                // Populate the CGBY map
                List<RWControlGroupBy> groupBys = grid.getAllControlGroupBys();
                if (groupBys != null) {
                    for (int i = 0; i < groupBys.size(); i++) {
                        RWControlGroupBy cgby = groupBys.get(i);
                        cgbyMap.setOrCreateProperty(cgby.getKey(), "String", grid.getKey());
                    }
                }
                // Check for Quick Switch settings
                String templateName = "RWTemplateDef";
                boolean isQuickSwitch = isQuickSwitchEnabled(grid);
                // Quick switch forces display mode 7, which in turn selects the RWGridGraphDef
                // template below.
                int displayMode = isQuickSwitch ? 7 : grid.getDisplayMode();

                boolean isVisualization = isVisualization(viewBean);
                boolean isAndroidVisualization = isAndroidVisualization(viewBean);

                String vizStyle = VisualizationsHelper.getVisualizationSettings(viewBean).getSelectedVisualization();
                boolean isSupportedVisualization = VisualizationsHelper.isValidVisualization(viewBean.getVisualizationViewMode(), vizStyle, MojoRWDTransform.this.getAppContext(), -1);

                if (displayMode == 7) {
                    templateName = "RWGridGraphDef";
                }
                String key = grid.getKey();

                if (buildDefnTree && isRWUnitDefBlockAbsent(key)) {
                    Block unitDefBlock = null;
                    if (isVisualization || isAndroidVisualization) {
                        unitDefBlock = createRWTemplateDefBlock(templateName, grid, rwObject, viewBean);
                        int viz = 114;
                        if (isMojoVisualization(viewBean) || isAndroidVisualization) {
                            viz = 115;
                            if (viewBean.isFeatureAvailable("IE9Pre") && (viewBean != null) && (viewBean.getViewInstance() != null)) {
                                String SelectedVisualization = viewBean.getViewInstance().getVisualizationSettings().getSelectedVisualization();
                                if (SelectedVisualization.equals("VIHeatMapVisualizationStyle")
                                        || SelectedVisualization.equals("GraphMatrixVisualizationStyle")) {
                                    viz = 114;
                                }
                            }
                        } else if (!isSupportedVisualization) {
                            viz = 115;
                        }
                        unitDefBlock.getProperty("t").setValue(viz);
                    } else {
                        unitDefBlock = createRWTemplateDefBlock(templateName, grid, rwObject, viewBean);
                        if (displayMode == 7 || displayMode == 2)
                            unitDefBlock.getProperty("ck").setValue(grid.getKeyContext());
                        if (displayMode == 7) {
                            int gridPosition = WFProperty.GridPosition.getIntValue(grid.getFormat(), 0);
                            int gridArea = WFProperty.GridAreaPercent.getIntValue(grid.getFormat(), 0);
                            unitDefBlock.getProperty("gp").setValue(gridPosition);
                            unitDefBlock.getProperty("ga").setValue(gridArea);
                        }
                        // When quick switch overrode the mode, the grid's own display mode is kept
                        // in "qsm".
                        if (isQuickSwitch && grid.getDisplayMode() != 7)
                            unitDefBlock.getProperty("qsm").setValue(grid.getDisplayMode());
                    }
                    checkIfUc(grid);
                    WebFormat format = grid.getFormat();
                    boolean showTitleBar = getViewBeanHasTitleProperty(viewBean, grid, unitDefBlock, format);
                    if (showTitleBar) {
                        BlockProperty title = unitDefBlock.getOrCreateProperty("ttl", "String");
                        String titleValue = WFProperty.Title.getStringValue(format, "");
                        // An empty title falls back to the name of the dataset's source object,
                        // and only when a dataset exists.
                        if (StringUtils.isEmpty(titleValue) && ((RWGridGraphDef) rwObject.getDefinition()).getDataSet() != null)
                            titleValue = ((RWGridGraphDef) rwObject.getDefinition()).getDataSet().getSourceObject().getName();
                        // The title is HTML-encoded before it is stored.
                        title.setValue(HTMLHelper.encode(titleValue));
                    }

                    addRWUnitDefBlock(unitDefBlock, key);
                }
            } catch (WebTransformException | TransformDoesNotExistException e) {
                storeException(e);
                System.err.println("Unable to add a Transform to the ViewBean: " + templateStyleParam.getValue() + ": " + e.getMessage());
            } catch (WebObjectsException e) {
                storeException(e);
                System.err.println("Unable to determine visibility of Unit: " + grid.getKey() + ": " + e.getMessage());
            } catch (Exception e) {
                storeException(e);
                System.err.println("Unable to create a Block for key: " + grid.getKey() + ": " + e.getMessage());
            }
        }

        protected boolean getViewBeanHasTitleProperty(ViewBean vb, RWGridGraphDef grid, Block unitDefBlock, WebFormat format) {
            WFProperty wfProp = WFProperty.ShowTitleBar;
            // Flash widgets take their title bar setting from a separate property. Both default to
            // showing the title.
            if (isFlashWidget(grid, vb)) {
                wfProp = WFProperty.ShowWidgetTitleBar;
            }
            return wfProp.getBoolValue(format, true);
        }

        private void checkIfUc(RWGridGraphDef grid) {
            // hasUC is shared across the whole transform. Once it is true, later grids are not
            // scanned again.
            if (!hasUC) {
                RWControlGroupBys cgbs = grid.getElementControlGroupBys();
                for (int i = 0; i < cgbs.size(); i++) {
                    // The first group-by with data filter mode 1 is enough to set the flag.
                    boolean hasMeasures = (cgbs.get(i).getDataFilterMode() == 1);
                    if (hasMeasures) {
                        hasUC = true;
                        return;
                    }
                }
            }
        }


        private Block bUnits;
        private BlockProperty bpUnits;

        /**
         * The units block is fetched once and cached. If the layout's "units" property is empty, a
         * new block is created and attached to it.
         */
        private Block getUnitsBlock() {
            if (bUnits != null)
                return bUnits;
            if (bpUnits == null) {
                bpUnits = bRWLayoutDef.getProperty("units");
            }
            bUnits = (Block) bpUnits.getValue();
            if (bUnits == null) {
                bUnits = blockFactory.newBlock();
                bpUnits.setValue(bUnits);
            }
            return bUnits;
        }

        private boolean isRWUnitDefBlockAbsent(String key) {
            return getUnitsBlock().getProperty(key) == null;
        }

        /**
         * A key that is already present is left alone, so the first block added for a key wins.
         */
        private void addRWUnitDefBlock(Block defBlock, String key) {
            try {
                Block blockUnits = getUnitsBlock();
                BlockProperty bp = blockUnits.getProperty(key);
                if (bp != null) {
                    return;
                }
                // The property is declared as "Block" because getRWUnitDefFormatBlock only follows
                // entries of that type.
                bp = blockUnits.defineProperty(key, "Block");
                bp.setValue(defBlock);
            } catch (Exception e) {
                storeException(e);
            }
        }

        private Block getRWUnitDefFormatBlock(String sectionDefID, boolean createIfMissing) {
            BlockProperty bp = bUnits.getProperty(sectionDefID);
            // Null is returned unless the unit entry and its "fmts" property are both Block-typed.
            // An empty "fmts" is filled only when createIfMissing is true.
            if (bp != null && "Block".equals(bp.getType())) {
                Block bDef = (Block) bp.getValue();
                if (bDef == null)
                    return null;
                bp = bDef.getProperty("fmts");
                if (bp != null && "Block".equals(bp.getType())) {
                    Block bUnitFormat = (Block) bp.getValue();
                    if (bUnitFormat == null && createIfMissing) {
                        bUnitFormat = BlockFactory.getInstance().newBlock();
                        bp.setValue(bUnitFormat);
                    }
                    return bUnitFormat;
                }
            }
            return null;
        }

        @SuppressWarnings("unused")
        private boolean moveCSSProperty(Block fromBlock, CSSProperty from, CSSProperty to) {
            if (fromBlock == null)
                return false;
            BlockProperty fromBP = fromBlock.getProperty(from.getDashedName());
            if (fromBP == null)
                return false;
            String value = (String) fromBP.getValue();
            if (value == null)
                return false;
            fromBlock.setOrCreateProperty(to.getDashedName(), "String", value);
            fromBP.setValue(null);
            return true;
        }

        private Block createRWSectionDefBlock(RWSectionDef def, RWSection sec) throws Exception {
            Block unitDefBlock = blockFactory.newBlock("RWSectionDef");
            addRWUnitDefProperties(unitDefBlock, def, sec);

            // A group-by key is written only for a group-by level of 1 or more.
            if (def.getGroupByLevel() >= 1)
                unitDefBlock.getProperty("gby").setValue(def.getGroupBy().getKey());

            if (def.isHorizontal()) {
                unitDefBlock.getProperty("horiz").setValue(true);
                // This marks the whole layout as horizontal, which onEnd writes as "horiz".
                hasHorizontalData = true;
            }
            return unitDefBlock;
        }

        /******************************************************** Panel Stack ********************************************************/
        protected Block createRWPanelStackDefBlock(RWSectionDef def, RWSection sec) throws Exception {
            Block unitDefBlock = blockFactory.newBlock("RWPanelStackDef");

            addRWUnitDefProperties(unitDefBlock, def, sec);
            RWPanelStackDef psDef = (RWPanelStackDef) def;

            WebFormat format = def.getFormat();

            boolean asIW = isPSAsInfoWindow(def);
            if (asIW) {
                unitDefBlock.getProperty("ifw").setValue(asIW);
                unitDefBlock.getProperty("n").setValue(def.getName());
                // The info window placement defaults to 1 when the format does not set it.
                unitDefBlock.getProperty("iwpl").setValue(WFProperty.InformationWindowPlacement.getIntValue(def.getFormat(), 1));
                unitDefBlock.getProperty("sfp").setValue(format.getBoolValue("FormattingLayout", "ResetToFirstPanelWhenTargeted"));
            }

            boolean asFilterPanel = isPSAsFilterPanel(def);
            if (asFilterPanel) {
                unitDefBlock.getProperty("ifp").setValue(asFilterPanel);
                unitDefBlock.getProperty("fds").setValue(format.getValue("FormattingAnalysis", "FilterDisplay"));
                unitDefBlock.getProperty("fm").setValue(format.getValue("FormattingAnalysis", "FilterMode"));
                boolean asc = WFProperty.CtlAutoSubmit.getBoolValue(def.getFormat(), true);
                // "cas" is written only when auto submit is true.
                if (asc)
                    unitDefBlock.getProperty("cas").setValue(asc);
                // Segments are set only when the feature is available and the format enables them.
                boolean segmentsAvailable = MojoRWDTransform.this.getRWBean().isFeatureAvailable("use-report-filter-editor") && WFProperty.UseSegments.getBoolValue(def.getFormat(), false);
                if (segmentsAvailable) {
                    unitDefBlock.getProperty("useSeg").setValue(segmentsAvailable);
                }

            }

            boolean fsp = WFProperty.UseAsFilterSummaryPanel.getBoolValue(def.getFormat(), false);
            if (fsp) {
                unitDefBlock.getProperty("ifsp").setValue(fsp);
            }

            boolean asTable = isPSAsTableControl(def);
            if (asTable) {
                unitDefBlock.getProperty("itb").setValue(asTable);
            }

            if (WFProperty.ShowTitleBar.getBoolValue(format, true)) {
                MojoRWDTransform.this.getDescriptor(4780);

                String title = null;
                int titleSource = getPanelStackTitleSource(def);
                // With title source 1, the stack's own title is used. Any other source takes the
                // title from the current panel and records that source in "ttlSrc".
                if (titleSource == 1) {
                    title = WFProperty.Title.getStringValue(format, "");
                } else {
                    title = WFProperty.Title.getStringValue(((RWPanelStackDef) psDef).getCurrentPanel().getFormat(), "");
                    unitDefBlock.getProperty("ttlSrc").setValue(titleSource);
                }
                unitDefBlock.getProperty("ttl").setValue(HTMLHelper.encode(title));
            }

            // Swipe is enabled only when the value is exactly -1. The default of 0 leaves it off.
            unitDefBlock.getProperty("sw").setValue(WFProperty.EnableHorizontalSwipeToChange.getIntValue(psDef.getFormat(), 0) == -1);
            unitDefBlock.getProperty("od").setValue(((RWPanelStackDef) psDef).onDemandPanels());

            return unitDefBlock;
        }

        private int getPanelStackTitleSource(RWSectionDef psDef) {
            return WFProperty.TitleBarDisplay.getIntValue(psDef.getFormat(), 0);
        }

        /**
         * The method returns true when the attribute is in the working set or in the dataset's
         * user attributes.
         */
        private boolean containsAttributeInDS(RWDataSet ds, String attributeName) throws WebObjectsException {
            WebWorkingSet ws = ds.getWorkingSet();
            boolean contains = false;
            try {
                // An IllegalArgumentException from the lookup counts as not found. The user
                // attributes of the dataset are then checked as a fallback.
                contains = null != ws.getObject(attributeName, 12);
            } catch (IllegalArgumentException iae) {
                contains = false;
            }

            if (!contains) {
                if (ds.getUserAttributes().get(attributeName) != null) {
                    contains = true;
                }
            }

            return contains;
        }

    }

}
