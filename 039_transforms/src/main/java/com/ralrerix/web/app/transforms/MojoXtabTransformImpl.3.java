package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeHeader;
import com.ralrerix.web.objects.WebDerivedElement;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebGridPageHeaders;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebSubtotalInstance;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetricSubtotals;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateSubtotal;
import com.ralrerix.web.objects.WebTemplateSubtotals;
import com.ralrerix.web.objects.WebTitleUnit;
import com.ralrerix.web.objects.WebUnitSubtotalInstance;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWUserDEObject;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.webapi.IntWrapper;
import java.util.Enumeration;
import java.util.List;

/**
 * Builds the block model for crosstab transforms: page headers, column and row headers,
 * header blocks, title units and their subtotal, sort and configuration data.
 */
public class MojoXtabTransformImpl extends MojoTemplateTransformImpl
        implements GridTransformHelper.ControlSelectionCheck {

    /**
     * Static, so it applies to every instance. While true, row titles go through the
     * normalized-rows path in createGridTitlesModelBlock instead of populateTitles/populateWidths.
     */
    private static boolean forceColSpanOne = true;

    protected FormalParameter forceShowAttributeFormParam;
    protected FormalParameter includeCSSParam;
    protected FormalParameter includeBlockIndicesPropertiesParam;

        /**
         * Emits one "cets" entry per current page element. In tree style, a current header with
         * children switches the walk to its children, so one id is added per level along the
         * current path. In flat style, each header row contributes at most its first current
         * header.
         */
        private void populatePageHeaders(Block rootBlock, int axis) throws Exception {
            if(getGridData() != null) {
                WebGridPageHeaders gridHeaders = (WebGridPageHeaders) getGridData().getWebReportGrid().getPageHeaders();
                if (!gridHeaders.isEmpty()){
                    BlockList cetBlock = MojoRWDTransform.getList(rootBlock.getOrCreateProperty("cets", "List"));
                    if (gridHeaders.isTreeStyle()){
                        Enumeration firstPageHeaders = gridHeaders.get(0).elements();
                        Enumeration pageHeadersRow = firstPageHeaders;
                        while(pageHeadersRow.hasMoreElements()){
                            WebHeader header = (WebHeader)pageHeadersRow.nextElement();
                            if(header.isCurrentElement()){
                                Block cetModel = createPageHeader(header);
                                cetBlock.add(cetModel);
                                // When the current header has no children, the walk continues
                                // through the remaining siblings at the same level.
                                if(header.getChildren()!=null)
                                    pageHeadersRow = header.getChildren().elements();
                            }
                        }
                    }else{
                        Enumeration rows = gridHeaders.elements();
                        while(rows.hasMoreElements()) {
                            Enumeration cols = ((WebHeaders)rows.nextElement()).elements();
                            while(cols.hasMoreElements()) {
                                WebHeader header = (WebHeader)cols.nextElement();
                                if(header.isCurrentElement()){
                                    Block cetModel = createPageHeader(header);
                                    cetBlock.add(cetModel);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Here 3 selects row headers and 2 selects column headers. populateTitles numbers axes
         * differently (1 rows, 2 columns, 3 pages). Any other value throws.
         */
        private void populateHeaders(Block rootBlock, int axis) throws Exception {
            if(getGridData() != null) {

                WebGridHeaders gridHeaders = null;
                switch (axis) {
                    case 3:
                        gridHeaders = (WebGridHeaders) getGridData().getWebReportGrid().getRowHeaders();
                        break;
                    case 2:
                        gridHeaders = (WebGridHeaders) getGridData().getWebReportGrid().getColumnHeaders();
                        break;
                    default:
                        throw new IllegalArgumentException("Unsupported zone: " + axis);
                }
                populateHeader(rootBlock, gridHeaders,axis);

            }
        }

        /**
         * Nothing is added for empty headers. The flag computed here reaches createHeader as
         * needIndex. Row headers always take the index branch. Column headers take it only when
         * column titles exist; otherwise they get a display name "n".
         */
        private void populateHeader(Block rootBlock, WebGridHeaders gridHeaders,int axis) throws Exception{
            if(!gridHeaders.isEmpty()){
                //indicate if the headers contain metric headers, this will change the displayed value for header element when element is repeated
                boolean hasMetricHeaders = true ;

                if(axis==2)
                    hasMetricHeaders = !getGridData().getWebReportGrid().getColumnTitles().isEmpty();

                // Builds one HeadersModel per header row, each holding that row's HeaderModel
                // blocks in column order.
                BlockList rootHeaderBlocks = MojoRWDTransform.getList(rootBlock, "items");
                    for (int headerRowIndex = 0; headerRowIndex < gridHeaders.size(); headerRowIndex++) {
                        Block headersBlock = BlockFactory.getInstance().newBlock("HeadersModel");
                        BlockList headerBlocks = MojoRWDTransform.getList(headersBlock, "items");

                        WebHeaders headers = gridHeaders.get(headerRowIndex);
                        // insert an fake block into row tiles to provide the CSS class name for rows headers that do not have any elements - so we have an empty box to align with column headers.
                        if(axis == 3 && this.needEmptyRowHeader()){
                            // Prepended to every row, so when needEmptyRowHeader() is true each
                            // real header sits one position later in its row's "items".
                            Block emptyHeader = BlockFactory.getInstance().newBlock();
                            if(isTrue(includeCSSParam)){
                               WebGridHeaders container = getGridData().getWebReportGrid().getRowHeaders();
                               emptyHeader.getOrCreateProperty("cni", "Integer")
                               .setValue(getCssClassIndex(getCssPrefixUsingResultWindow() + container.getCssClass()));
                            }
                            headerBlocks.add(emptyHeader);
                        }

                        for (int headerColIndex = 0; headerColIndex < headers.size(); headerColIndex++) {
                            WebHeader header = headers.get(headerColIndex);
                            Block headerModel = createHeader(header,hasMetricHeaders);
                            headerBlocks.add(headerModel);
                        }
                        rootHeaderBlocks.add(headersBlock);
               }
           }
        }

        private Block createPageHeader(WebHeader header) throws Exception {
            Block cetModel = BlockFactory.getInstance().newBlock();
            WebElement element = header.getWebElement();
            cetModel.getOrCreateProperty("eid", "String").setValue(element.getElementID());
            return cetModel;
        }

        /**
         * "rs" and "cs" are written only for spans above 1, so the client must treat a missing
         * span as 1.
         */
        protected Block createHeader(WebHeader header,boolean needIndex) throws Exception  {

            Block headerModel = BlockFactory.getInstance().newBlock("HeaderModel");
            long actions = getActions(header);
            if(header.getRowSpan() > 1){
                headerModel.getProperty("rs").setValue(header.getRowSpan());
            }
            int colSpan = getColSpan(header);
            if(colSpan>1){
                headerModel.getProperty("cs").setValue(getColSpan(header));
            }

            // KEEP_ONLY is added only for headers that are not totals, not metric headers and not
            // old derived elements, and only when the feature is available.
            if (getViewBean().isFeatureAvailable("rw-ive-mode-available") &&
                 !isTotalHeader(header) && getMetricIndex(header) == null && !isOldDe(header.getTitle(), null)) {
                actions = ActionType.KEEP_ONLY.add(actions);
            }
            // disable editing when the header does not allow it
            if (header.isEditDisable()) {
                // EDIT is cleared before "at" is written, so the client never sees edit on a
                // header that disables it. Moving this below the "at" line would leak the flag.
                actions = ActionType.EDIT.clear(actions);
            }
            if(ActionType.hasActions(actions)){
                headerModel.getProperty("at").setValue(ActionType.convertForClient(actions));
            }

            if(ActionType.DRILLING.isPresent(actions)) {
                headerModel.getOrCreateProperty("dpt", "Integer").setValue(header.getDepth());
                // see if disable drill map drilling is configured.
                // if yes, add the additional information about disabling drill map drilling to the xtab header.
                if("2".equals(getAppContext().getPreferences().getValue("rwDrillOption"))){
                    headerModel.getOrCreateProperty("sdm", "Boolean").setValue(true);
                }
            }
            //logic for derived elements
            if(isElement(header) || header.isDerivedElement() && getViewBean().isFeatureAvailable("check-outline-mode")){
              headerModel.getOrCreateProperty("dpt", "Integer").setValue(header.getDepth());
            }

            if(isTrue(includeCSSParam)){
                headerModel.getProperty("cni").setValue(getCssClassIndex(header, actions));
            }

            if(header.getTransactionAction()>0){
                headerModel.getProperty("tav").setValue(header.getTransactionAction());
            }

            headerModel.getProperty("so").setValue(getSortOrder(header));
            headerModel.getProperty("mix").setValue(getMetricIndex(header));

            headerModel.getProperty("o").setValue(header.getOrdinal());

            if (header.isModifiedByTransaction()) {
                headerModel.setOrCreateProperty("mdf", "Integer", 1);
            }
            // Both bits can be present. The TOTAL branch runs second, so "stt" ends up 1, and
            // "hst" is written with the same value either way.
            if (ActionTypeProperty.ON_TOTAL_ROW.isPresent(actions)) {
                headerModel.setOrCreateProperty("stt", "Integer", 2);
                headerModel.setOrCreateProperty("hst", "Integer", header.getTotalType());
            }
            if (ActionTypeProperty.TOTAL.isPresent(actions)) {
                headerModel.setOrCreateProperty("stt", "Integer", 1);
                headerModel.setOrCreateProperty("hst", "Integer", header.getTotalType());
            }

            // Complex headers always get "v". "ts" is written for semantics 4 or 7, and for other
            // semantics only when EDIT survived the earlier action changes. Non-complex headers
            // get "v" only when there is no element or its display name is empty.
            if(isComplex(header)){
                if (header.getSemantics() == 4
                        || header.getSemantics() == 7) {
                    headerModel.getProperty("ts").setValue(header.getSemantics());
                } else {
                    if (ActionType.hasActions(actions) && ActionType.EDIT.isPresent(actions))
                        headerModel.getProperty("ts").setValue(header.getSemantics());
                }
                headerModel.getProperty("v").setValue(getValue(header));
            }else{
                WebElement webElement = header.getWebElement();
                if(!(webElement!=null && !StringUtils.isEmpty(webElement.getDisplayName()))){
                    headerModel.getProperty("v").setValue(getValue(header));
                }
            }

            WebTitleUnit root = getRoot(header.getTitle());
            // "cet" needs a root. A root without a target is reported as "Metrics".
            if(header.isCurrentSelectorElement() && root!=null){
            if(root.getTarget()!=null)
                headerModel.getOrCreateProperty("cet", "String").setValue(root.getTarget().getID());
            else
                headerModel.getOrCreateProperty("cet", "String").setValue("Metrics");
            }

            if(needIndex){

                Boolean forceShowIndex = null;
                // Only a case-insensitive "true" forces the index; any other value passes null.
                if(getStringValue(forceShowAttributeFormParam).equalsIgnoreCase("true")){
                    forceShowIndex = Boolean.TRUE;
                }
                headerModel.getProperty("idx").setValue(header.getWebElementIndex(forceShowIndex));
                if(isTrue(includeBlockIndicesPropertiesParam)){
                    headerModel.getProperty("tui").setValue(getTitleUnitIndex(header));
                    headerModel.getProperty("ui").setValue(getUnitIndex(header));
                    headerModel.getProperty("pi").setValue(getParentIndex(header, actions));
        			if(header instanceof WebAttributeHeader){
        				headerModel.getProperty("fi").setValue(getTitleFormIndex((WebAttributeHeader)header));
        			}
                }
            }else{
                String displayValue = header.getDisplayName();
                // An empty name becomes a non-breaking space so the client still renders a cell.
                if (displayValue.equals("")){
                	displayValue = "&nbsp;";
                }

                headerModel.getOrCreateProperty("n", "String").setValue(displayValue);
            }

           headerModel.getOrCreateProperty("um", "Boolean").setValue(isDerivedMetric(header));

            if(isOLAP(header.getTarget())){
                headerModel.getOrCreateProperty("olap", "Boolean").setValue(true);
            }

            //attaching depth and derived element index
            if(header.isNDE()){
                // For NDE headers the target is cast to WebDerivedElement. This overwrites any
                // "dpt" set above.
                WebDerivedElement derivedElement = (WebDerivedElement) header.getTarget();
                    if(derivedElement!=null) {
                        headerModel.put("dpt", header.getDepth());
                        RWUserDEObject parentAttr = null;
                        if(root!=null && root.getTarget()!=null) {
                            parentAttr  = getDEObject(root.getTarget().getID());
                        }
                        if(parentAttr!=null) {
                            // "dei" is the position of this derived element's id within the parent
                            // attribute's element list.
                            headerModel.put("dei", parentAttr.getElements().indexOf(derivedElement.getID()));
                        }
                    }
            }

            // If drilling on header is disabled.
            if (!allowLinkDrillingOnHeader(header)) {
                // Set "slm" and "sdm" properties to true.
                headerModel.getOrCreateProperty("sdm", "Boolean").setValue(true);
                // Together with the previous line, this forces drilling off even when the
                // rwDrillOption branch did not set "sdm".
                headerModel.getOrCreateProperty("slm", "Boolean").setValue(true);
            }

            // add element form index.
            headerModel.setOrCreateProperty("fmi", "Integer", header.getWebElementIndex(Boolean.TRUE));

            return headerModel;
        }

        /**
         * Only headers of type 4 depend on the allowLinkDrillingOnHeader preference.
         */
        private boolean allowLinkDrillingOnHeader(WebHeader header) {
            // headers of type 4 follow the link drilling preference; all others allow it
            return allowLinkDrillingOnHeader() || header.getHeaderType() != 4;
        }

        /**
         * Try to get the value of preference which is used to set whether to allow link drilling for the headers in grid.
         * The value is read once and cached.
         * @return true only if the preference is set to 1.
         */
        private boolean allowLinkDrillingOnHeader(){
            // Read once per instance. Later preference changes are not seen by this transform. A
            // missing value or anything but "1" gives false.
            if(shouldAllowLinkDrillingOnHeader == EnumTriStateIndicator.MAYBE){
                shouldAllowLinkDrillingOnHeader =
                        EnumTriStateIndicator.mapFromBoolean("1".equals(getAppContext()
                        .getPreferences().getValue("allowLinkDrillingOnHeader")));
            }
            return shouldAllowLinkDrillingOnHeader.mapToBoolean();
        }

        private EnumTriStateIndicator shouldAllowLinkDrillingOnHeader = EnumTriStateIndicator.MAYBE;

        /**
         * Whether to disable drill map drilling.
         * @return true if configure to disable drill map drilling otherwise false.
         */
        private boolean shouldDisableLinkHyperLinkDrill() {
            // Cached per instance like the link-drilling flag. Only "1" gives true.
            if(shouldDisableHyperLinkDrill == EnumTriStateIndicator.MAYBE){
                shouldDisableHyperLinkDrill =
                    EnumTriStateIndicator.mapFromBoolean("1".equals(getAppContext()
                        .getPreferences().getValue("drillDisableHyperlinkDrill")));
            }
            return shouldDisableHyperLinkDrill.mapToBoolean();
        }

        private EnumTriStateIndicator shouldDisableHyperLinkDrill = EnumTriStateIndicator.MAYBE;

        private boolean isElement(WebHeader header) throws WebObjectsException, WebBeanException{
            if (header != null) {
                // A null header gives false. Total-row and derived-element headers are never
                // elements. Otherwise the header type must be 2, or type 1 whose target has type
                // 12.
                return !isOnTotalRow(header) && !header.isDerivedElement()
                   && (header.getHeaderType() == 2
                       || header.getHeaderType() == 1
                       && header.getTarget() != null
                       && header.getTarget().getType() == 12);
            }
            return false;
        }

        /**
         * Returns 0 both when the form is first and when its id is not among the title's forms.
         */
        private int getTitleFormIndex(WebAttributeHeader header) {
        	 int index = 0;
             String formID = header.getWebAttributeForm().getID();
             List<?> forms = getTitleFormIDs(header.getTitleUnit(null));
        	for(int i=0; i< forms.size(); i++){
        		if(((String)forms.get(i)).equals(formID)){
        			index = i;
        			break;
        		}
        	}
        	return index;
		}

        protected Block createGridTitlesModelBlock() throws Exception {
            Block block = BlockFactory.getInstance().newBlock("GridTitlesModel");

            // Row-side settings use axis 1 and column-side settings use axis 2. Column titles
            // always go through populateTitles, whatever forceColSpanOne is.
            block.getProperty("show").setValue(isVisible(1));
            block.getProperty("rec").setValue(removeExtraColumn());
            block.getProperty("rowSubPos").setValue(getSubtotalsPosition(1));
            block.getProperty("colSubPos").setValue(getSubtotalsPosition(2));

            if (forceColSpanOne) {
                populateTitlesNormalizedRows(block);
                populateWidthsNormalizedTitles(block, getTitleWidths());
            } 
            else {
                populateTitles(block, 1);
                populateWidths(block, getTitleWidths());
            }
            populateTitles(block, 2);

            return block;
        }

        private boolean hasPageHeaders() throws WebBeanException, WebObjectsException{
            return getGridData().getWebReportGrid()!=null
            && getGridData().getWebReportGrid().getPageHeaders()!=null
            && !getGridData().getWebReportGrid().getPageHeaders().isEmpty();
        }

        private void populateTitles(Block block, int axis) throws Exception {
            List<? extends WebTitleUnit> gridTitles = getGridTitles(axis);
            BlockList titlesBlock = null;

            // The initial "row" is always replaced by the switch or the method throws.
            String prefix = "row";
            switch (axis) {
                case 1:
                    prefix = "row";
                    break;
                case 2:
                    prefix = "col";
                    break;
                case 3:
                    prefix = "pag";
                    break;
                default:
                    throw new IllegalArgumentException("Axis " + axis + " not supported");
            }

            titlesBlock = MojoRWDTransform.getList(block, prefix);
            for (int i = 0; i < gridTitles.size(); i++) {
                Block titleBlock = BlockFactory.getInstance().newBlock("TitleUnitModel");
                WebTitleUnit title = gridTitles.get(i);
                long actions = getActions(title);
                int colSpan = getColumnSpan(title);
                if (colSpan > 1) {
                    titleBlock.getProperty("cs").setValue(colSpan);
                }

                if (title.isCurrentSelectorElement()) {
                    WebTitleUnit root = getRoot(title);
                    if (root.getTarget() != null) {
                        titleBlock.getOrCreateProperty("cet", "String").setValue(root.getTarget().getID());
                    } else {
                        titleBlock.getOrCreateProperty("cet", "String").setValue("Metrics");
                    }
                }

                // Order matters. addSubtotalsInfo and addSortInfo can both write "stt", and
                // addSortInfo runs second, so its value wins. configureTitleBlock then fills the
                // remaining properties.
                addSubtotalsInfo(titleBlock, title);
                addSortInfo(titleBlock, title);
                configureTitleBlock(titleBlock, title, actions);
                titlesBlock.add(titleBlock);
            }
        }

        /**
         * "stt" is written only for target-less titles whose first element has type 2. It also
         * needs the hierarchicalSort preference set to "1" and a grid definition with a view
         * instance. Any other case leaves the block untouched.
         */
        private void addSortInfo(Block titleBlock, WebTitleUnit title) throws WebObjectsException, WebBeanException {
            if (title.getTarget() != null) {
                return;
            }

            List<WebElement> elements = title.getWebElements();
            if (elements.size() == 0) {
                return;
            }

            WebElement e = elements.get(0);
            if (e.getElementType() != 2) {
                return;
            }

            String hierarchicalSort = getAppContext().getPreferences().getValue("hierarchicalSort");
            if (!"1".equals(hierarchicalSort) ) {
                return;
            }

            RWGridGraphDef rwGridGraphDef = getRWGridGraphDef();
            if (rwGridGraphDef == null) {
                return;
            }

            if (rwGridGraphDef.getViewInstance() == null) {
                return;
            }

            WebObjectInfo tableInfo = e.getTarget();
            WebTemplateMetrics metrics = rwGridGraphDef.getViewInstance().getTemplate().getTemplateMetrics();
            // The metric is found through the key of the first element's target.
            WebTemplateMetric metric = metrics.getItemByKey(metrics.keyOf(tableInfo));
            WebTemplateMetricSubtotals subtotals = metric.getSubtotals();

            int sortByType = -1;

            // When template subtotals exist but none is active, "stt" stays -1 and the metric's
            // own subtotals are not consulted.
            Enumeration<?> sortBys = metric.getTemplateSubtotals();
            if (sortBys != null) {
                WebTemplateSubtotal subtotal = null;
                for (;sortBys.hasMoreElements();) {
                    subtotal = (WebTemplateSubtotal)sortBys.nextElement();
                    if (subtotal != null && subtotal.isActive()) {
                        sortByType = subtotal.getType();
                        break;
                    }
                }
            }
            else {
                if (subtotals.size() > 0) {
                    // if not sort info, use the first subtotal as it is for title sort
                    sortByType = subtotals.get(0).getType();
                }
            }

            titleBlock.getOrCreateProperty("stt", "Integer").setValue(sortByType);
        }

        /**
         * "avst" counts all template subtotals and is written before the active-subtotal check. A
         * title can therefore carry "avst" without any "ast" list, which is written only when at
         * least one subtotal is active.
         */
        private void addSubtotalsInfo(Block titleBlock, WebTitleUnit title) throws WebObjectsException, WebBeanException {
            // add subtotal information to title

            RWGridGraphDef rwGridGraphDef = getRWGridGraphDef();
            if (rwGridGraphDef == null || rwGridGraphDef.getViewInstance() == null || rwGridGraphDef.getViewInstance().getTemplate() == null) {
                return;
            }
            WebTemplateSubtotals sources = rwGridGraphDef.getViewInstance().getTemplate().getSubtotals();

            boolean outlineMode = getViewBean().isFeatureAvailable("check-outline-mode");

            titleBlock.getOrCreateProperty("avst", "Integer").setValue(sources.size());
            
            
            // list the active subtotals that apply to this title's target
            Enumeration<?> subtotalsEnum = sources.getActiveSubtotals();
            if (!subtotalsEnum.hasMoreElements()) {
                return;
            }

            BlockFactory factory = BlockFactory.getInstance();
            BlockList subtotalList = factory.newBlockList();
            WebObjectInfo unit;
            

            Enumeration<?> units;
            WebSubtotalInstance subtotalInstance;
            while (subtotalsEnum.hasMoreElements()) {
                // A fresh block is made for every active subtotal. It is kept only if one of its
                // units matches this title's target, and the break keeps it from being added
                // twice.
                Block subtotalModelBlock = factory.newBlock();
                WebTemplateSubtotal subtotal = (WebTemplateSubtotal) subtotalsEnum.nextElement();
                subtotalInstance = subtotal.getInstance();
                // The null check lets only the first active subtotal set "stt" for column-axis
                // titles in outline mode, unless "stt" already exists.
                if (outlineMode && title.getAxisType() == 2 && titleBlock.getProperty("stt") == null){
                  			titleBlock.setOrCreateProperty("stt", "Integer", subtotal.getType());
                }
                // Only subtotal instances of type 2 are cast to unit instances. Other types never
                // appear in "ast".
                if (subtotalInstance.getType() == 2) {
                    units = ((WebUnitSubtotalInstance) subtotalInstance).getUnits().elements();
                    while (units.hasMoreElements()) {
                        unit = (WebObjectInfo)units.nextElement();
                        if (title.getTarget() != null && unit.getID().equals(title.getTarget().getID())) {
                            // this unit has subtotals!
                            subtotalModelBlock.setOrCreateProperty("t", "Integer", subtotal.getType());
                            subtotalList.add(subtotalModelBlock);
                            break;
                        }
                    }
                }
            }
            titleBlock.getOrCreateProperty("ast", "List").setValue(subtotalList);
        }

        private void configureTitleBlock(Block titleBlock, WebTitleUnit title, long titleAction) throws Exception {
            WebObjectInfo obj = getTtlOi(title);
            titleBlock.getProperty("n").setValue(getName(title));

            if(isTrue(includeCSSParam))
                titleBlock.getProperty("cni").setValue(getCssClassIndex(title, titleAction));

            String showDescriptionAsTooltip = this.getAppContext().getPreferences().getValue("showDescriptionAsTooltip");
            if("1".equals(showDescriptionAsTooltip)){
                if(title.getTarget()!=null){
                   String strDesc = title.getTarget().getDescription();
                   titleBlock.getProperty("desc").setValue(HTMLHelper.encode(strDesc));
                }
            }

            // getElementsBlock reports a default form index through the wrapper. "dfi" is written
            // only when that index was set to 0 or more.
            IntWrapper index = new IntWrapper(-1);
            titleBlock.getProperty("es").setValue(getElementsBlock(title, titleAction, index));
            if(index.getInt()>=0)
                titleBlock.getProperty("dfi").setValue(index.getInt());

            titleBlock.getProperty("so").setValue(getSortOrder(title));
            // Without an object, "id" is empty and "otp"/"ost" are -1.
            titleBlock.getProperty("id").setValue(obj!=null?obj.getID():"");
            titleBlock.getProperty("otp").setValue(obj!=null?obj.getType():-1);
            titleBlock.put("ost", obj!=null?obj.getSubType():-1);
            titleBlock.getProperty("fid").setValue(getFormID(title));
            titleBlock.getProperty("ftp").setValue(getFormType(title));

            if(ActionType.hasActions(titleAction)){
                titleBlock.getProperty("at").setValue(ActionType.convertForClient(titleAction));
            }
            titleBlock.getProperty("dp").setValue(getDrillPathBlock(title));
            titleBlock.getProperty("sc").setValue(getSelectorBlock(title));
            titleBlock.getProperty("lm").setValue(getLinkMapBlock(title));

            // If drill map drilling is disabled.
            if("2".equals(getAppContext().getPreferences().getValue("rwDrillOption"))) {
                titleBlock.getOrCreateProperty("sdm", "Boolean").setValue(true);
            }

            // If drilling on header is disabled.
            if (!allowLinkDrillingOnHeader()) {
                // Set "slm" and "sdm" properties to true.
                titleBlock.getOrCreateProperty("sdm", "Boolean").setValue(true);
                titleBlock.getOrCreateProperty("slm", "Boolean").setValue(true);
            }

            if (isOLAP(obj)) {
                titleBlock.getOrCreateProperty("olap", "Boolean").setValue(true);
            }
          //fix index
            WebObjectInfo target = title.getTarget();
            if(target!=null){
               int targetType = target.getType();
               // "fix" applies only to sub-titles whose target has type 21.
               if(targetType == 21 && title instanceof WebSubTitle){
                   WebSubTitle sbtt = (WebSubTitle) title;
                   titleBlock.getProperty("fix").setValue(sbtt.getIndex());
               }
            }

            BlockList fs = MojoRWDTransform.getList(titleBlock, "fs");
            List<WebAttributeForm> forms = getTitleForms(title);
            for (WebAttributeForm form : forms) {
                Block f = BlockFactory.getInstance().newBlock();

                // A form's use name takes precedence. The display name is used when the use name
                // is empty.
                String title_form_name = StringUtils.isNotEmpty(form.getUseName())?form.getUseName():form.getDisplayName();

                f.getOrCreateProperty("id", "String").setValue(form.getID());
                f.getOrCreateProperty("n", "String").setValue(title_form_name);
                f.getOrCreateProperty("fgr", "String").setValue(form.getGeoRole());
                f.getOrCreateProperty("bftp", "Integer").setValue(form.getBaseAttributeFormType());

                fs.add(f);
            }

            int rowSpan = getRowSpan(title);
            if (rowSpan > 1) {
                titleBlock.getProperty("rs").setValue(rowSpan);
            }
        }

}
