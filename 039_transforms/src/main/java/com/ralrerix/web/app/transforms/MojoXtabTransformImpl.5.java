package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebHyperLink;
import com.ralrerix.web.objects.WebHyperLinkAnswer;
import com.ralrerix.web.objects.WebHyperLinkContainer;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebMetricHeader;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebRowValue;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebThresholds;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.WebTitleUnit;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWElementSelector;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWUserDEObject;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.webapi.IntWrapper;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MojoXtabTransformImpl extends MojoTemplateTransformImpl implements GridTransformHelper.ControlSelectionCheck {
    protected FormalParameter forceShowAttributeFormParam;
    protected FormalParameter includeElementIDParam;
    protected FormalParameter includeThresholdParam;
    protected FormalParameter includeCSSParam;
    protected FormalParameter useRawValuesParam;
    protected FormalParameter useReducedElementIDParam;
    protected FormalParameter includeCellFillColorParam;
    protected FormalParameter encodeElementNameParam;
    protected FormalParameter returnReplacementParam;

    /**
     * A null container, or one without links, leaves the map unchanged.
     */
    private void addDynamicUnits(Map<String, String> map, WebHyperLinkContainer linkContainer)
            throws WebObjectsException {
        if (linkContainer != null) {
            WebHyperLinks links = linkContainer.getHyperLinks();

            if (links != null && links.size() > 0) {
                for (int i = 0, len = links.size(); i < len; i++) {
                    WebHyperLink link = links.get(i);

                    // Only links of type 1 are considered. Within them, only answers with mode 6,
                    // 4, 7 or 9 contribute dynamic units.
                    if (link.getLinkType() != 1) {
                        continue;
                    }

                    Iterator ansIter = link.getAnswers().elements();
                    while (ansIter.hasNext()) {
                        WebHyperLinkAnswer ans = (WebHyperLinkAnswer) ansIter.next();

                        int answerMode = ans.getAnswerMode();
                        if (answerMode != 6 &&
                                answerMode != 4 &&
                                answerMode != 7 &&
                                answerMode != 9) {
                            continue;
                        }

                        List dunits = (List) ans.getDynamicUnits();
                        Iterator diter = dunits.iterator();
                        while (diter.hasNext()) {
                            WebTitleUnit unit = (WebTitleUnit) diter.next();
                            WebObjectInfo oi = unit.getTarget();
                            if (oi != null) {
                                // The map is used as a set of target ids, so values are always
                                // null and repeated targets collapse into one key.
                                map.put(oi.getID(), null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Semantics 8 and 1 are the values treated as dates here.
     */
    private boolean isDate(int pSemantics) {
        return
            pSemantics == 8
            || pSemantics == 1;
    }

    private String getUpdatedReturnReplacementString(String pElementName) {
        String returnReplacement = this.returnReplacementParam.getValue().toString();
        // When the parameter is empty, the name is returned as is. Otherwise every occurrence of
        // the replacement text becomes "<br/>".
        if (returnReplacement != null && returnReplacement.length() > 0) {
            pElementName = StringUtils.replaceString(pElementName, returnReplacement, "<br/>");
        }
        return pElementName;
    }

    /**
     * Builds the element model blocks for the elements of a title unit.
     */
    public BlockList getElementsBlock(WebTitleUnit parent, long pActions, IntWrapper pFormIndex) {
        BlockList blocks = BlockFactory.getInstance().newBlockList();
        try {
            List attributes = parent.getWebElements();
            if (attributes != null && !attributes.isEmpty()) {
                boolean hasElementID = requiresElementID(parent, pActions);

                // Compute the value for IsMetricOnly.
                boolean hasMetricOnly = parent.getTarget() == null /* imply metric unit */;
                boolean isIndexSet = false;
                List elements = attributes;
                for (Object element : elements) {
                    WebElement ele = (WebElement) element;
                    String eleName = ele.getDisplayName();

                    if (isTrue(this.encodeElementNameParam)) {
                        eleName = HTMLHelper.encode(eleName);
                    }

                    eleName = getUpdatedReturnReplacementString(eleName);

                    // apply header Cell Color
                    String pn = ele.getHeader().getCellColor();
                    if (!StringUtils.isEmpty(pn)) {
                        pn = "<SPAN STYLE=\"COLOR: #" + HTMLHelper.convertColorDecimalToRGB(pn) + "\" >"
                                + eleName + "</SPAN>";
                    } else {
                        pn = eleName;
                    }

                    Block elementModel = BlockFactory.getInstance().newBlock("ElementModel");
                    elementModel.getProperty("n").setValue(pn);

                    // always show element id for metric grand totals.
                    boolean metricGrandTotals = hasElementID;
                    // An element of type 3 gets an id whenever its template unit's control shows
                    // totals, even when hasElementID is false.
                    if (ele.getElementType() == 3) {
                        WebTemplateUnit templateUnit = getTemplateUnit(parent);
                        if (templateUnit != null) {
                            RWControl c = templateUnit.getControl();
                            if (c != null &&
                                c.canUseSubtotals() &&
                                c.getSubtotals().getShowTotal()) {
                                metricGrandTotals = true;
                            }
                        }

                    }
                    if (metricGrandTotals) {
                        String id = ele.getElementID();
                        if (isTrue(this.useReducedElementIDParam)) {
                            id = WebElementHelper.reduceElementID(id);
                        }
                        if (isTrue(this.encodeElementNameParam)) {
                            id = HTMLHelper.encode(id, false);
                        }
                        elementModel.getProperty("id").setValue(id);
                        if (!isIndexSet) {
                            // The form index is taken only from the first element that gets an id.
                            // It uses the unreduced, unencoded element id and display name.
                            pFormIndex.setInt(WebElementHelper.getFormIndex(ele.getElementID(), ele.getDisplayName()));
                            isIndexSet = true;
                        }
                    }
                    if (hasMetricOnly
                            && ele.getElementType() == 2) {
                        WebObjectInfo target = ele.getTarget();
                        if (target != null) {
                            // oid is the real object id, not "n".
                            elementModel.getProperty("oid").setValue(
                                    target.getID());
                            elementModel.getProperty("otp").setValue(
                                    target.getType());
                            if ("1".equals(this.getAppContext().getPreferences().getValue("showDescriptionAsTooltip"))) {
                                elementModel.getProperty("desc").setValue(
                                        HTMLHelper.encode(target.getDescription()));
                            }
                        }
                    }
                    if ((1 == ele.getElementType()) && this.isFeatureAvailable("execute-transactions")) {
                        String rv = ele.getRawValue();
                        // The raw value is sent only when it differs from pn. pn may already be
                        // wrapped in the SPAN color markup. Values with date semantics never get
                        // "rv".
                        if (rv != null && rv.length() > 0 && !rv.equals(pn) && !isDate(ele.getSemantics())) {
                            elementModel.getProperty("rv").setValue(HTMLHelper.encode(rv));
                        }
                    }
                    blocks.add(elementModel);
                }
            }
        } catch (Exception ex) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class
                    .getCanonicalName(), "getElementsBlock", ex.getMessage());
        }

        return blocks;
    }

    /**
     *
     * this method gets a DE object, given its ID.
     */
    private RWUserDEObject getDEObject(String pDEID) {
        try {
            RWDataSets dataSets =
                this.rwBean().getRWInstance().getDefinition()
                    .getDataSets();
            if (dataSets == null) {
                return null;
            }
            // Any failure while reaching the data sets is reported as "no DE object" rather than
            // thrown.
            return (RWUserDEObject) dataSets.getAllUserDEObjects().get(pDEID);
        } catch (Exception exe) {
            return null;
        }
    }

    /**
     * this method adds the dataset id of the DE object of the given title
     * unit to the value block.
     *
     */
    private void addDEInfo(Block valueBlock, WebTitleUnit parent) {
        WebObjectInfo objInfo = this.getTtlOi(parent);
        RWUserDEObject deObject = null;
        if (objInfo != null) {
            deObject = this.getDEObject(objInfo.getID());
        }
        else {
            // Without object info, the lookup still runs with an empty key. "datasetId" is written
            // only when a DE object is found.
            deObject = this.getDEObject("");
        }
        if (deObject != null) {
            valueBlock.put("datasetId", deObject.getDataSet().getID());
        }
    }

    private boolean requiresElementID(WebTitleUnit pWebTitleUnit, long pActions) throws WebObjectsException, WebBeanException {
        String forceShowAttributeFormValue = this.getStringValue(this.forceShowAttributeFormParam);
        RWGridGraphDef grid = this.getRWGridGraphDef();
        if (grid != null) {
            List controls = grid.getControls();
            if (controls != null) {
                for (int i = 0; i < controls.size(); i++) {
                    Object ctrl = controls.get(i);
                    if (ctrl instanceof RWElementSelector) {
                        RWElementSelector es = (RWElementSelector) ctrl;
                        // An element selector of type 6 on the grid forces element ids for every
                        // unit, before any parameter is consulted.
                        if (es.getType() == 6) {
                            return true;
                        }
                    }
                }
            }
        }
        if (this.getViewBean().isFeatureAvailable("rw-ive-mode-available")) {
            return true;
        }
        if (forceShowAttributeFormValue.equalsIgnoreCase("true")) {
            return true;
        }
        if (isTrue(this.includeElementIDParam)) {
            return true;
        }

        WebTemplateUnit templateUnit = getTemplateUnit(pWebTitleUnit);
        if (templateUnit != null) {
            // A unit needs ids if it has a control, has unit type 3, or sits on axis 2.
            boolean required = templateUnit.getControl() != null
                    || templateUnit.getUnitType() == 3
                    || templateUnit.getAxisIndex() == 2;
            // units used as dynamic answers of links also need the element id
            if (!required) {
                // The dynamic-unit lookup runs only when none of the structural checks above
                // apply.
                required = this.getDynamicUnitsForLinks().containsKey(getAttributeID(pWebTitleUnit));
            }
            return required;
        }
        // A title unit with no enclosing WebTitle never needs ids unless one of the grid-wide
        // checks above returned true.
        return false;
    }

    /**
     * Walks up the title unit parents to the template unit of the enclosing title.
     */
    private static WebTemplateUnit getTemplateUnit(WebTitleUnit pWebTitleUnit) throws WebObjectsException {
        if (pWebTitleUnit instanceof WebTitle) {
            return ((WebTitle) pWebTitleUnit).getWebTemplateUnit();
        }
        if (pWebTitleUnit != null) {
            return getTemplateUnit(pWebTitleUnit.getParent());
        }
        return null;
    }

    @Override
    public boolean isDhtml() {
        return true;
    }

    public List<WebHeaders> getHeadersList(int axisType) {
        List<WebHeaders> headerlist = new ArrayList<WebHeaders>();
        try {
            WebGridHeaders headers = null;
            switch (axisType) {
                case 1:
                    headers =
                            this.getGridData().getWebReportGrid()
                                    .getRowHeaders();
                    break;
                case 2:
                    headers =
                            this.getGridData().getWebReportGrid()
                                    .getColumnHeaders();
                    break;
                case 3:
                    headers =
                            this.getGridData().getWebReportGrid()
                                    .getPageHeaders();
                    break;
                default:
                    // This exception is caught below. An unknown axis type, like any failure,
                    // yields an empty list plus a warning instead of an exception.
                    throw new IllegalArgumentException(
                            "Invalid axis type passed");
            }

            for (int i = 0, len = headers.size(); i < len; i++) {
                WebHeaders webheaders = headers.get(i);
                headerlist.add(webheaders);
            }
        } catch (Exception ex) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class
                    .getCanonicalName(), "getHeadersList", ex.getMessage());
        }

        return headerlist;
    }

    /**
     * Returns the fill color of the row value; when none is found, a random
     * shade of the form #FF00xx is returned.
     */
    String retrieveBackgroundColor(WebRowValue pRowValue) {
        String sToolTip = "FF0000";
        try {
            WebFormat webFormat = pRowValue.getCssFormat();
            String bgColor = "";
            bgColor =
                    webFormat.getValue("FormattingPatterns", "FillColor");
            String style =
                    webFormat.getValue("FormattingPatterns", "FillStyle");
            // A fill style of "1" wins over any fill color. A fill color of "-1" leaves the
            // default in place, which then triggers the random fallback below.
            if ("1".equals(style)) {
                sToolTip = "transparent";
            }
            else {
                if (!"-1".equals(bgColor)) {
                    sToolTip =
                            "#"
                                    + HTMLHelper.convertColorDecimalToRGB(bgColor);
                }
            }
        } catch (MSTRCheckedException ex) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class
                    .getCanonicalName(), "convertThresholdFormat", "EXCEPTION",
                    ex);
        }

        if (sToolTip.equals("FF0000")) {
            String pr = Integer.toHexString(GUID_Generator.getSecureRandom().nextInt(16))
                    + Integer.toHexString(GUID_Generator.getSecureRandom().nextInt(16));
            // The fallback keeps the first four characters of the default and appends two random
            // hex digits. For example, "FF0000" becomes "#FF00" plus "a3", giving "#FF00a3". This
            // runs only when neither branch above set a color, since those results start with "#"
            // or are "transparent".
            sToolTip = "#" + sToolTip.substring(0, sToolTip.length() - 2) + pr;
        }

        return sToolTip;
    }

    String retrieveFontColor(WebRowValue pRowValue) {
        String sToolTip = "FF0000";
        try {
            WebFormat webFormat = pRowValue.getCssFormat();
            String fontColor = "";
            fontColor = webFormat.getValue("FormattingFont", "Color");
            if (!"-1".equals(fontColor)) {
                sToolTip = "#" + HTMLHelper.convertColorDecimalToRGB(fontColor);
            }

        } catch (MSTRCheckedException ex) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class
                    .getCanonicalName(), "convertThresholdFormat", "EXCEPTION",
                    ex);
        }

        if (sToolTip.equals("FF0000")) {
            String pr = Integer.toHexString(GUID_Generator.getSecureRandom().nextInt(16))
                    + Integer.toHexString(GUID_Generator.getSecureRandom().nextInt(16));
            // Same fallback as for the background: "FF0000" becomes "#FF00" followed by two random
            // hex digits, for example "#FF007c".
            sToolTip = "#" + sToolTip.substring(0, sToolTip.length() - 2) + pr;
        }

        return sToolTip;
    }

    /**
     *
     * Finds the WebTemplateMetric for a WebRowValue
     *
     */
    private WebTemplateMetric findWebTemplateMetric(WebRowValue value)
            throws WebObjectsException, WebBeanException {
        WebTemplateMetric met = null;
        WebHeader hdr = this.getMetricHeader(value);
        if (hdr instanceof WebMetricHeader) {
            WebMetric m = ((WebMetricHeader) hdr).getWebMetric();

            WebTemplate wt = this.getWebTemplate();
            if (wt != null) {
                met = wt.getTemplateMetrics().getItemById(m.getID());
            }
        }
        return met;
    }

    /**
     * Checks if a row value has a threshold.
     *
     * @param pRowValue
     *            WebRowValue
     * @return boolean
     */
    private boolean hasThreshold(WebRowValue pRowValue) {
        // Only the literal "false", in any case, turns thresholds off. Any other value falls
        // through to the metric check.
        if (this.getStringValue(this.includeThresholdParam)
                .equalsIgnoreCase("false")) {
            return false;
        }
        try {
            WebTemplateMetric met = this.findWebTemplateMetric(pRowValue);
            if (met == null) {
                return false;
            }

            WebThresholds thres = met.getThresholds();
            // A metric counts as having a threshold if it reports one or if its threshold
            // collection is non-empty.
            return met.hasThreshold() || thres.size() > 0;
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class
                    .getCanonicalName(), "hasThreshold", e.getMessage());
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class
                    .getCanonicalName(), "hasThreshold", e.getMessage());
        }
        // Lookup failures are logged and treated as no threshold.
        return false;
    }

    public Block getValueBlock(WebRowValue pValue) throws Exception {
        Block valueBlock = BlockFactory.getInstance().newBlock("GridValueModel");
        if (pValue != null) {
            long actions = getActions(pValue);
            if (isTrue(this.includeCSSParam)) {
                valueBlock.getProperty("cni").setValue(getCssClassIndex(pValue, actions));
            }

            // Semantics 4 is also sent as the integer property "ts".
            if (pValue.getSemantics() == 4) {
                valueBlock.getOrCreateProperty("ts", "Integer").setValue(4);
            }

            valueBlock.getProperty("v").setValue(getValue(pValue));
            if (isTrue(this.useRawValuesParam)) {
                valueBlock.getProperty("rv").setValue(pValue.getRawValue());
                // The "expression" annotation on "rv" is added only for a non-empty raw value with
                // semantics 2 or 1. Other raw values are written without it.
                if (StringUtils.isNotEmpty(pValue.getRawValue()) && (pValue.getSemantics() == 2 || pValue.getSemantics() == 1)) {
                    valueBlock.getProperty("rv").getAnnotationGroups(true)
                            .getGroup("json", true)
                            .getAnnotation("expression", true)
                            .setValue("true");
                }
            }
            else {
                // replacing the "\n" char with a "<br/>" tag, so the cell
                // text wraps.
                String val = StringUtils.replaceString(getValue(pValue), "\n", "<br/>");
                // This overwrites the "v" set above with the wrapped form. In raw-value mode, "v"
                // keeps the text from getValue unchanged.
                valueBlock.getProperty("v").setValue(val);

                if (forceIncludeMetricRawValue(pValue)) {
                    valueBlock.getProperty("rv").setValue(pValue.getRawValue());
                }
            }

            // Add threshold information
            if (hasThreshold(pValue)) {
                this.setThresholdInfo(valueBlock, pValue);
            }

            // add background fill color
            if (isTrue(this.includeCellFillColorParam)) {
                this.setBackgroundFillColorInfo(valueBlock, pValue);
            }

            // metric mix type of the cell
            WebMetricHeader mettricHeader =
                    (WebMetricHeader) getMetricHeader(pValue);
            if (mettricHeader != null) {
                // The client receives the mix shifted down by one, so a mix of 1 is sent as 0.
                int type = mettricHeader.getMix() - 1;
                valueBlock.getProperty("mix").setValue(type);
            }

            Block pi = BlockFactory.getInstance().newBlock();

            WebHeader rowHeadr = pValue.getRowHeader();
            if (rowHeadr != null) {
                Block hp =
                        BlockFactory.getInstance().newBlock("HeaderPosition");
                WebHeaders rwhds = rowHeadr.getContainer();
                // Without a header container, the row index falls back to 0 while the column index
                // still comes from the header.
                hp.getProperty("ri").setValue(
                        rwhds != null ? rwhds.getPositionInContainer() : 0);
                hp.getProperty("ci").setValue(
                        rowHeadr.getPositionInContainer());
                pi.getOrCreateProperty("left", "Block").setValue(hp);
            }

            WebHeader colHeadr = pValue.getColumnHeader();
            if (colHeadr != null) {
                Block hp =
                        BlockFactory.getInstance().newBlock("HeaderPosition");
                WebHeaders cwhds = colHeadr.getContainer();
                hp.getProperty("ri").setValue(
                        cwhds != null ? cwhds.getPositionInContainer() : 0);
                hp.getProperty("ci").setValue(
                        colHeadr.getPositionInContainer());
                pi.getOrCreateProperty("top", "Block").setValue(hp);
            }

            valueBlock.getProperty("pi").setValue(pi);

            // Add information about available actions for the cell
            if (ActionType.hasActions(actions)) {
                // EDIT must be cleared before "at" is written and before the EDIT check below.
                // Otherwise a disabled cell would still report EDIT to the client and get an "mti"
                // index.
                if (pValue.isEditDisable()) {
                    actions = ActionType.EDIT.clear(actions);
                }
                valueBlock.getProperty("at").setValue(ActionType.convertForClient(actions));
                if (ActionType.EDIT.isPresent(actions) && mettricHeader != null) {
                    valueBlock.getOrCreateProperty("mti", "Integer").setValue(mettricHeader.getWebElementIndex());
                }

                // The modified flag is set only for cells that have actions. The transaction
                // action below is written regardless of actions.
                if (pValue.isModifiedByTransaction()) {
                    valueBlock.setOrCreateProperty("mdf", "Integer", 1);
                }
            }

            // Only positive transaction actions are written.
            if (pValue.getTransactionAction() > 0) {
                valueBlock.getProperty("tav").setValue(pValue.getTransactionAction());
            }
        }

        return valueBlock;
    }

    protected boolean forceIncludeMetricRawValue(WebRowValue pValue) {
        // The raw value is forced into the block only for editable cells whose displayed text
        // differs from it.
        return isEditable(pValue) && !getValue(pValue).equals(pValue.getRawValue());
    }

    void setThresholdInfo(Block pBlock, WebRowValue pRowValue) {
        String sToolTip = "FF0000";
        int semantics = pRowValue.getSemantics();
        // Semantics 0 and 2 index by background color. Semantics 3 and 10 index by font color and
        // also send the raw value. Semantics 4 and 5 index by the displayed value. Any other
        // semantics leaves the block without threshold data.
        switch (semantics) {
            case 0:
            case 2:
                pBlock.getProperty("ty").setValue(semantics);
                try {
                    // If the color lookup throws, the threshold index is computed from the default
                    // "FF0000".
                    sToolTip = this.retrieveBackgroundColor(pRowValue);
                } catch (Exception e) {
                }

                pBlock.getProperty("ti").setValue(this.getThresholdIndex(sToolTip));
                break;
            case 3:
            case 10:
                pBlock.getProperty("ty").setValue(semantics);
                sToolTip = this.retrieveFontColor(pRowValue);
                pBlock.getProperty("ti").setValue(this.getThresholdIndex(sToolTip));
                pBlock.getProperty("rv").setValue(pRowValue.getRawValue());
                break;
            case 4:
            case 5:
                pBlock.getProperty("ty").setValue(semantics);
                pBlock.getProperty("ti").setValue(this.getThresholdIndex(pRowValue.getValue()));
                pBlock.getProperty("rv").setValue(pRowValue.getRawValue());
                break;
            default:
                break;
        }
    }

    // set background fill color
    void setBackgroundFillColorInfo(Block pBlock, WebRowValue pRowValue) {
        try {
            String sToolTip = this.retrieveBackgroundColor(pRowValue);
            // The returned color is never empty, so an index is always set unless the lookup
            // throws. A failure leaves the block without "ci".
            if (StringUtils.isNotEmpty(sToolTip)) {
                int colorIndex = this.getBackgroundFillColorIndex(sToolTip);
                pBlock.getOrCreateProperty("ci", "Integer").setValue(colorIndex);
            }
        } catch (Exception e) {
            // ignore
        }

    }

    public String getValue(WebRowValue pValue) {
        return getValue(pValue.getValue(), pValue.getSemantics(), pValue.getCcl());
    }

    public List<WebHeader> getHeaders(WebHeaders pHeaders) {
        List<WebHeader> headerslist = new ArrayList<WebHeader>();
        try {
            // A failure part way through is logged, and the headers collected so far are returned.
            for (int i = 0, len = pHeaders.size(); i < len; i++) {
                WebHeader header = pHeaders.get(i);
                headerslist.add(header);
            }
        } catch (Exception ex) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class
                .getCanonicalName(), "getHeaders", ex.getMessage());
        }

        return headerslist;
    }

    public int getWebElementIndex(WebHeader pHeader) {
        return pHeader.getWebElementIndex(null);
    }

    public int getSpan(WebTitleUnit pWebTitleUnit) {
        return pWebTitleUnit.getSpan();
    }

    int getRowSpan(WebTitleUnit pWebTitleUnit) {
        int nRowSpan = 1;
        try {
            WebTitle webTitle = null;
            if (pWebTitleUnit instanceof WebSubTitle) {
                WebTitleUnit parent = pWebTitleUnit.getParent();
                while (parent != null) {
                    if (parent instanceof WebTitle) {
                        webTitle = (WebTitle) parent;
                        break;
                    }
                    parent = parent.getParent();
                }
            } else if (pWebTitleUnit instanceof WebTitle) {
                webTitle = (WebTitle) pWebTitleUnit;
            }
            if (webTitle != null) {
                // On axis 2 the unit's own span is the row span.
                if (webTitle.getAxisType() == 2) {
                    nRowSpan = pWebTitleUnit.getSpan();
                } else {
                    boolean removeExtraColumn = removeExtraColumn();
                    WebReportGrid grid = this.getGridData().getWebReportGrid();
                    WebGridTitles titles = grid.getColumnTitles();
                    int nTitleSize = titles.size();
                    // For the last column title, when removeExtraColumn is set, the span comes
                    // from the last column title. One row is dropped when attribute forms are
                    // shown and the span is above one, so a span of 3 becomes 2.
                    if (removeExtraColumn && webTitle.isLast()) {
                        if (nTitleSize > 0) {
                            nRowSpan = titles.get(titles.size() - 1).getSpan();
                            // if span is larger than 1 and has extra forms
                            if (nRowSpan > 1 && this.showAttributeForms()) {
                                nRowSpan = nRowSpan - 1;
                            }
                        } else {
                            nRowSpan = 1;
                        }
                    } else {
                        // In every other case, the row span is the number of column headers. With
                        // no column titles it is 1.
                        if (nTitleSize > 0) {
                            nRowSpan = grid.getColumnHeaders().size();
                        } else {
                            nRowSpan = 1;
                        }
                    }
                }
            } else {
                nRowSpan = 1;
            }
        } catch (WebObjectsException ex) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class
                    .getCanonicalName(), "getRowSpan", ex.getMessage());
        } catch (WebBeanException ex) {
            Log.logger.logp(Level.WARNING, MojoXtabTransformImpl.class
                    .getCanonicalName(), "getRowSpan", ex.getMessage());
        }
        return nRowSpan;
    }

    int getColumnSpan(WebTitleUnit pWebTitleUnit) {
        int nColSpan = 0;

        // Axis 1 uses the unit's span and axis 2 always uses 1. Any other axis gives 0.
        switch (pWebTitleUnit.getAxisType()) {
            case 1:
                nColSpan = pWebTitleUnit.getSpan();
                break;

            case 2:
                nColSpan = 1;
                break;
            default:
                break;
        }
        return nColSpan;
    }

    public int getUnitIndex(WebHeader pHeader) {
        // The header's unit index shifted down by one, so 1 becomes 0.
        return pHeader.getUnitIndex() - 1;
    }

    /**
     * @return the resolved title units index of the header's title unit, or -1
     */
    public int getTitleUnitIndex(WebHeader pHeader) {
        WebTitleUnit twu = pHeader.getTitleUnit(null);
        // Returns -1 when the header has no title unit.
        return twu != null ? twu.getResolvedTitleUnitsIndex() : -1;
    }

}
