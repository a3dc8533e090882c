package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebConstantNode;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.WebTimeNode;
import com.ralrerix.web.objects.rw.RWConditionSelector;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWElementSelector;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.webapi.EnumDSSXMLDataType;

import java.util.ArrayList;

/**
 * Report Writer Transform
 *
 */
class RWMetricQualificationControlRenderer extends AbstractRWSelectorControlRenderer {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RWMetricQualificationControlRenderer";

    /**
     * Per-render state set by renderControl. _functionType is set first, then _function, _asc and
     * _consts, because hasTwoContants, getAsc and verify508Consts read these fields rather than
     * taking parameters.
     */
    private ExpressionSplitter es;
    private int _function;
    private int _functionType;
    private String _consts;
    private boolean _asc;
    private int _mct;

    /**
     * Joins the function token and the function type in option values outside 508 mode, for
     * example "17~1".
     */
    public static final String ITEM_SEPARATOR = "~";
    /**
     * Cached font size from the document format. It stays null until getFontSize parses it
     * successfully.
     */
    private Double fontSize = null;

    /**
     * constructor for RWMetricQualificationControlRenderer
     *
     * @param trans the layout transform
     */
    RWMetricQualificationControlRenderer(RWLayoutTransform trans) {
        super(trans);
    }

    /**
     * Walks a condition expression once and pulls out its target object, its operator and its
     * constants. Fields it never meets keep their defaults: UNINITIALIZED for the ints and null
     * for the object and the constant list.
     */
    static class ExpressionSplitter {
        /**
         * Sentinel that renderControl compares against to tell "not found in the expression" from
         * a real token.
         */
        private static final int UNINITIALIZED = -1;
        WebObjectInfo object;
        int functionType = UNINITIALIZED;
        int function = UNINITIALIZED;
        int dataType = UNINITIALIZED;
        ArrayList<String> constants;

        ExpressionSplitter(WebExpression exp) {
            WebNode rootNode = exp.getRootNode();
            // A root of expression type 14 wraps the actual condition, so the walk starts at its
            // first child.
            if (rootNode.getExpressionType() == 14) {
                rootNode = rootNode.getFirstChild();
            }
            if (rootNode != null) {
                //process the root node:
                split(rootNode);
                // Only the root and its direct children are visited, and children of node type 4
                // are skipped. Take a root operator whose children are a shortcut and the constant
                // "100": it yields the operator's function, the shortcut's target and constants
                // ["100"].
                for (int i = 0; i < rootNode.getChildCount(); i++) {
                    WebNode child = rootNode.getChild(i);
                    if (child.getNodeType() != 4) {
                        split(child);
                    }
                }
            }
        }

        /**
         * Dispatches on expression type, then node type. A shortcut sets object, and constant and
         * time nodes append their value. Each constant also overwrites dataType, so the last
         * constant's type wins. An operator node sets functionType and function.
         */
        private void split(WebNode rootNode) {
            switch (rootNode.getExpressionType()) {
                case 1: {
                    switch (rootNode.getNodeType()) {
                        case 5: {
                            WebShortcutNode scut = (WebShortcutNode) rootNode;
                            object = scut.getTarget();
                            break;
                        }
                        case 3: {
                            if (constants == null) {
                                constants = new ArrayList<String>();
                            }
                            WebConstantNode cons = (WebConstantNode) rootNode;
                            constants.add(cons.getValue());
                            dataType = cons.getDataType();
                            break;
                        }
                        case 6: {
                            if (constants == null) {
                                constants = new ArrayList<String>();
                            }
                            WebTimeNode time = (WebTimeNode) rootNode;
                            constants.add(time.getValue());
                            dataType = time.getDataType();
                            break;
                        }
                    }
                    break;
                }
                case 10: {
                    if (rootNode.getNodeType() == 4) {
                        WebOperatorNode op = (WebOperatorNode) rootNode;
                        functionType = op.getFunctionType();
                        function = op.getFunction();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }


        /**
         * Produces "id,type,functionType,function[,dataType,c1,c2...]". The constants are appended
         * only when dataType was set, which happens only together with adding to constants, so the
         * list is non-null there.
         */
        public String toString() {
            StringBuilder buffer = new StringBuilder();
            if (object != null) {
                buffer.append(object.getID()).append(",").append(object.getType()).append(",");
            }
            buffer.append(functionType).append(",").append(function);
            if (dataType != UNINITIALIZED) {
                buffer.append(",").append(dataType);
                for (String s : constants) {
                    buffer.append(",").append(s);
                }
            }
            return buffer.toString();
        }
    }

    /**
     * Only interactive, non-508 output opens the form here. 508 output opens its own form later,
     * once the function type is known for its event arguments.
     */
    protected void renderControl(MarkupOutput markup) {

        final String separator = ";";

        if (this.isInteractiveHtmlMode() && !this.transform.is508()) {
            WebEvent event = this.getElemSelectEvent();
            this.transform.getEventManager().generateOpenFormForEvent(markup, 0, event);
            HTMLHelper.generateHiddenInputsForEvent(markup, 0, event, false);

        }

        if (ctl instanceof RWElementSelector && ((RWElementSelector)ctl).getSource() == null) {
            renderFakeControl(markup, isStaticViewMode);
            return;
        }


        if ((isDesignMode || isStaticViewMode || ((RWElementSelector)ctl).getSource() == null) && !this.transform.is508()) {
            renderFakeControl(markup, isStaticViewMode);
            return;
        }

        _mct = ((RWConditionSelector) ctl).getMetricConditionalityType();
        es = new ExpressionSplitter(((RWConditionSelector) this.ctl).getExpression());
        // Without an operator in the expression, the function type falls back to the mapping in
        // getFuncitonTypeFromMCT. For example, a metric conditionality type of 3 gives function
        // type 3.
        this._functionType = es.functionType == ExpressionSplitter.UNINITIALIZED ? getFuncitonTypeFromMCT() : es.functionType;

        // Default function when the expression has none. Type 1 gives 10; otherwise conditionality
        // 1 or 3 gives 18, 2 or 4 gives 17, and anything else gives 10. Continuing the example,
        // type 3 gives 18.
        if (es.function == ExpressionSplitter.UNINITIALIZED) {
            if (this._functionType == 1) {
                this._function = 10;
            } else if (_mct == 1 || _mct == 3) {
                this._function = 18;
            } else if (_mct == 2 || _mct == 4) {
                this._function = 17;
            } else {
                this._function = 10;
            }
        } else {
            this._function = es.function;
        }

        // A non-numeric data type with function type 1 is forced to 54. This matches
        // generateMQOperators, which offers only 54 and 55 for non-numeric data.
        if (this._functionType == 1 && !EnumDSSXMLDataType.isNumericDataType(((RWConditionSelector)ctl).getDataType())) {
            this._function = 54;
        }

        // Must follow the function choice, since getAsc switches on _function. For function 18 it
        // returns false.
        this._asc = getAsc();

        // es.constants is null only when no constant was found, and never empty otherwise, which
        // is the precondition of prepareConstantsString.
        this._consts = es.constants == null ? "" : prepareConstantsString(es.constants);

        if (this.transform.is508()) {
            WebEvent event = get508SelectEvent(markup);
            this.transform.getEventManager().generateOpenFormForEvent(markup, 0, event);
            HTMLHelper.generateHiddenInputsForEvent(markup, 0, event, false);
        }


        Tag tag = getCtlDiv();
        TableTag table = getTagsFactory().newTableTag();
        tag.addChild(table);
        table.setCellSpacing("0");
        table.setCellPadding("0");
        table.setCssClass("controlPulldownTable");
        RowTag row = table.addRow();
        row.setCssClass("controlPulldown");
        //<td>  option Pull Down
        CellTag ctlCell = row.addCell();
        ctlCell.setCssClass("controlPulldownOptionCell");
        ctlCell.setStyle("width: 100%;");
        SelectTag selTag = getTagsFactory().newDropDownBoxTag();
        ctlCell.addChild(selTag);
        // The operator list is written straight into the select tag's content, with the current
        // function marked as selected.
        generateMQOperators(selTag.getContent(), this._functionType, this._asc, this._function, this._functionType, ((RWConditionSelector) ctl).getDataType());
        selTag.setCssClass("mstrRWControlDropDown");
        selTag.setIsClosedRequired(true);

        if (this.transform.is508()) {
            selTag.setAttribute("name", "expFunction");
        }

        // The "_S" id and the mc attribute are set only for DHTML or static HTML export, where the
        // client script looks the select up.
        if (isDhtml() || this.isStaticHtmlExport()) {
            selTag.setAttribute("mc", "1");
            selTag.setId(ctlDef.getKey() + "_S");
        }
        //</td>
        String inputWidth = getInputWidth(1.0d);

        //<td>  textbox
        CellTag textCell = row.addCell();
        // With a 10pt font this cell is "width:" plus the zoom-adjusted 46.0pt, taken from
        // getInputWidth(1.0).
        textCell.setStyle(inputWidth);

        Tag txtTag = getTagsFactory().newInputTextTag();
        txtTag.setAttribute("mci", "1");
        txtTag.setCssClass("controlTextBox");

        if (this.transform.is508()) {
            txtTag.setAttribute("name", "expConstants");
            txtTag.setAttribute("value", this._consts);
            verify508Consts(txtTag);
            // The regex strips everything but the number from the width style, so "width:46.0pt;"
            // becomes "46.0". After conversion to pixels, 6px in all is subtracted from the
            // result.
            txtTag.setStyle("width:" + ((float) HTMLHelper.convertPtsToPixels(Float.parseFloat(inputWidth.replaceAll("[^\\d.]+|\\.(?!\\d)", "")), dpiConversion, zoomFactor) - 2f - 1f * 2f - 1f * 2f) + "px;");
        } else if (this.hasTwoContants()) {
            txtTag.setAttribute("value", this._consts.split(separator)[0]);
        } else {
            txtTag.setAttribute("value", this._consts);
        }
        //Functions 54 and 55 take no constants, so the text box is hidden
        if ((this._function == 54 || this._function == 55) && !this.transform.is508()) {
            textCell.setStyle(inputWidth + "display: none;");
        }
        textCell.addChild(txtTag);
        //</td>
        CellTag topCell = row.addCell();
        topCell.setStyle(inputWidth);
        Tag topTextTag = getTagsFactory().newInputTextTag();
        topTextTag.setAttribute("size", "6");
        topTextTag.setAttribute("mci", "2");
        topTextTag.setCssClass("controlTextBox");
        // The second box holds the part after ";", or is empty when there is none. In 508 output,
        // or for one-constant functions, its cell is hidden, but it is still rendered.
        if (this.hasTwoContants() && !this.transform.is508()) {
            topTextTag.setAttribute("value", this._consts.contains(separator) ? this._consts.split(separator)[1] : "");
        } else {
            topCell.setStyle(inputWidth + "display: none;");
        }
        topCell.addChild(topTextTag);

        addMaskImage(tag);
        //<td>   apply button
        if (this.isInteractiveHtmlMode() && this.shouldRenderSingleForms()) {
            renderApplyIcon(tag.getContent());
        } else {
            CellTag applyCell = row.addCell();
            applyCell.setStyle("width:24px");
            Tag applyBtn = applyCell.addChild("input");
            applyBtn.setAttribute("type", "button");
            applyBtn.setCssClass("controlApply");
            applyBtn.setAttribute("value", "");
            applyBtn.setId("ctlApply");
            applyBtn.setAttribute("title", transform.getDescriptor(2164));
        }
        //</td>


        tag.render(markup);
        // Closes the form that was opened at the start of the method in interactive mode.
        if (this.isInteractiveHtmlMode()) {
            markup.append("</form>");
        }
    }


    /**
     * Colours the 508 text box red when the number of ";"-separated constants does not fit the
     * function. The tests are: some count with 54 or 55, a count other than one with 6 to 11, and
     * a count other than two for a two-constant function.
     */
    private void verify508Consts(Tag txtTag) {
        String[] consts = this._consts.split(";");
        if (consts.length != 0 && (this._function == 54 || this._function == 55) ||
                consts.length != 1 && (this._function == 6 || this._function == 7 ||
                        this._function == 8 || this._function == 10 ||
                        this._function == 9 || this._function == 11) ||
                consts.length != 2 && this.hasTwoContants()) {

            String style = txtTag.getAttribute("style");
            style = style != null ? style : "";
            style += "color:red;";
            txtTag.setStyle(style);
        }
    }


    /**
     * Builds the 508 apply event from the selector's source object, the control keys and the
     * current function type. It returns null, and sets no arguments, when the bean has no such
     * event.
     */
    private WebEvent get508SelectEvent(MarkupOutput markup) {
        WebEvent event = transform.getRWBean().getWebEvent(2048132);
        if (event != null) {
            WebObjectInfo target = ((RWElementSelector)ctl).getSource();
            event.setArgumentValue(2048137, ctlDef.getKeyContext());
            event.setArgumentValue(2048130, ctl.getKey());
            event.setArgumentValue(2048001, target.getID());
            event.setArgumentValue(2048009, String.valueOf(target.getType()));
            event.setArgumentValue(2048223, String.valueOf(this._functionType));
            event.setArgumentValue(2048222, String.valueOf(5));
            event.setArgumentValue(2048018, "1");
            event.setArgumentValue(2048138, "1");
        }

        return event;
    }

    /**
     * Parses the document's font size once and caches it. On any failure it returns 10 without
     * caching, so the parse is retried on the next call.
     */
    private double getFontSize() {
        if (fontSize == null) {
            try {
                fontSize = Double.parseDouble(this.rwObject.getDefinition().getFormat().getValue("FormattingFont", "Size"));
            } catch (Exception e) {
                return 10;
            }
        }
        return fontSize;
    }

    private String getInputWidth(double adj) {
        // Width in points is fontSize × 72 / 16 + adj, then zoom-adjusted. A 10pt font with adj
        // 1.0 gives 45 + 1 = 46.0 before zoom.
        return "width:" + HTMLHelper.fixPointsForZoom(getFontSize() * 72 / 16d + adj + "", zoomFactor) + "pt;";
    }


    /**
     * Mapping: 0 to 1, 1 and 2 to 2, 3 and 4 to 3, and any other value to 1.
     */
    private int getFuncitonTypeFromMCT() {
        // Maps the metric conditionality type to a function type
        switch (_mct) {
            case 0:
                return 1;
            case 1:
            case 2:
                return 2;
            case 3:
            case 4:
                return 3;

        }
        return 1;
    }

    /**
     * Tells which functions take a lower and an upper constant. For type 1 these are 17 and 44;
     * for type 2 or higher they are 3, 6, 13 and 14.
     */
    private boolean hasTwoContants() {
        return (this._functionType == 1 && (this._function == 17 || this._function == 44)) ||
                (this._functionType >= 2 && (this._function == 3 || this._function == 6)) ||
                (this._functionType >= 2 && (this._function == 13 || this._function == 14));
    }

    /**
     * Joins the constants with ";", for example ["5","10"] gives "5;10". The trailing separator is
     * then cut, which needs at least one element: an empty list would make setLength(-1) throw.
     */
    String prepareConstantsString(ArrayList<String> consts) {
        final String separator = ";";
        StringBuilder builder = new StringBuilder();
        for (String cons : consts) {
            builder.append(cons).append(separator);
        }
        builder.setLength(builder.length() - 1);
        return builder.toString();
    }


    /**
     * Draws a static pulldown with a fixed ">=" label, a button image and a one-character text box
     * holding _consts. Static HTML export of a sourced selector instead shows the expression as
     * plain text.
     */
    void renderFakeControl(MarkupOutput markup, boolean isGridRenderer) {
        String dispString = null;
        // Only static HTML export with a real source shows the expression text. Every other case
        // falls through to the dummy pulldown.
        boolean renderAsTextFlag = (this.isStaticHtmlExport() && ((RWElementSelector) ctl).getSource() != null);
        Tag tag;
        TableTag table = getTagsFactory().newTableTag();
        table.setCellSpacing("0");
        table.setCellPadding("0");
        table.setCssClass("controlPulldownTable");
        RowTag row = table.addRow();
        row.setCssClass("controlPulldown");

        //add text to cell
        CellTag textCell = row.addCell();
        if (renderAsTextFlag) {
            table.setStyle("border-width: 0;");
            dispString = ((RWConditionSelector) ctl).getExpression().toString();
            textCell.addTextChild(dispString);
            Tag div = getCtlDiv();
            div.addChild(table);
            div.render(markup);
            return;
        }
        dispString = ">=";


        textCell.setCssClass("controlPulldownOptionCell");
        tag = getCtlDiv();
        tag.setCssClass("controlPulldownOption");

        Tag textTag = getTagsFactory().newDivTag();
        textTag.setAttribute("sn", "itemList");
        textTag.setCssClass("controlPulldownOptionInset");
        textTag.addTextChild(dispString, true);

        StringBuilder styleBuffer = new StringBuilder();
        generateTextDecorationProperties(styleBuffer);
        if (styleBuffer.length() > 0) {
            textTag.setStyle(styleBuffer.toString());
        }

        tag.addChild(textTag);
        textCell.addChild(tag);


        //<td>   </td>       button pull down
        CellTag buttonCell = row.addCell();
        buttonCell.setCssClass("controlPulldownButtonCell");
        tag = getTagsFactory().newDivTag();
        tag.setCssClass("controlPulldownButton");

        textTag = getTagsFactory().newDivTag();
        textTag.setCssClass("controlPulldownButtonInset");
        ImageTag imgTag = getTagsFactory().newImageTag();
        imgTag.setSrc("../images/1ptrans.gif");
        textTag.addChild(imgTag);
        tag.addChild(textTag);
        buttonCell.addChild(tag);
        //</td>       button pull down


        //<td>  textbox
        CellTag textboxCell = row.addCell();
        textboxCell.setCssClass("controlInputCell");
        Tag txtTag = getTagsFactory().newInputTextTag();
        txtTag.setAttribute("size", "1");
        txtTag.setAttribute("value", this._consts);
        textboxCell.addChild(txtTag);
        //</td>


        tag = getCtlDiv();
        tag.addChild(table);

        tag.render(markup);
    }

    /**
     * Writes the operator options for the given function type. Type 1 lists value operators, and
     * types 2 and 3 list rank-style operators whose tokens depend on asc. Each list pairs a token
     * with a descriptor resource, and the option whose token equals curFun is selected.
     */
    void generateMQOperators(MarkupOutput markup, int rwFuncType, boolean asc, int curFun, int curFunType, int elementDatatype) {
        final int FUNCTION_TYPE = 1;
        switch (rwFuncType) {
            case 1: {
                if (EnumDSSXMLDataType.isNumericDataType(elementDatatype)) {
                    generateOptionTag(6, FUNCTION_TYPE, 2795, curFun).render(markup);
                    generateOptionTag(7, FUNCTION_TYPE, 2796, curFun).render(markup);
                    generateOptionTag(8, FUNCTION_TYPE, 521, curFun).render(markup);
                    generateOptionTag(10, FUNCTION_TYPE, 522, curFun).render(markup);
                    generateOptionTag(9, FUNCTION_TYPE, 523, curFun).render(markup);
                    generateOptionTag(11, FUNCTION_TYPE, 524, curFun).render(markup);
                    generateOptionTag(17, FUNCTION_TYPE, 519, curFun).render(markup);
                    generateOptionTag(44, FUNCTION_TYPE, 614, curFun).render(markup);
                }
                // 54 and 55 are offered for every data type with function type 1. The other type 1
                // options appear only for numeric data.
                generateOptionTag(54, FUNCTION_TYPE, 2202, curFun).render(markup);
                generateOptionTag(55, FUNCTION_TYPE, 2203, curFun).render(markup);

                if (EnumDSSXMLDataType.isNumericDataType(elementDatatype)) {
                    generateOptionTag(22, FUNCTION_TYPE, 898, curFun).render(markup);
                    generateOptionTag(57, FUNCTION_TYPE, 2394, curFun).render(markup);
                }
                break;
            }
            case 2:
            case 3: {
                // Types 2 and 3 share the same ten labels in both branches, but asc switches the
                // tokens, for example the first label maps to 15 when descending and 7 when
                // ascending.
                if (!asc) {
                    generateOptionTag(15, rwFuncType, 2795, curFun).render(markup);
                    generateOptionTag(16, rwFuncType, 2796, curFun).render(markup);
                    generateOptionTag(4, rwFuncType, 521, curFun).render(markup);
                    generateOptionTag(18, rwFuncType, 522, curFun).render(markup);
                    generateOptionTag(20, rwFuncType, 523, curFun).render(markup);
                    generateOptionTag(1, rwFuncType, 524, curFun).render(markup);
                    generateOptionTag(13, rwFuncType, 519, curFun).render(markup);
                    generateOptionTag(14, rwFuncType, 614, curFun).render(markup);
                    generateOptionTag(22, rwFuncType, 898, curFun).render(markup);
                    generateOptionTag(24, rwFuncType, 2394, curFun).render(markup);
                } else {
                    generateOptionTag(7, rwFuncType, 2795, curFun).render(markup);
                    generateOptionTag(8, rwFuncType, 2796, curFun).render(markup);
                    generateOptionTag(5, rwFuncType, 521, curFun).render(markup);
                    generateOptionTag(17, rwFuncType, 522, curFun).render(markup);
                    generateOptionTag(19, rwFuncType, 523, curFun).render(markup);
                    generateOptionTag(2, rwFuncType, 524, curFun).render(markup);
                    generateOptionTag(3, rwFuncType, 519, curFun).render(markup);
                    generateOptionTag(6, rwFuncType, 614, curFun).render(markup);
                    generateOptionTag(21, rwFuncType, 898, curFun).render(markup);
                    generateOptionTag(23, rwFuncType, 2394, curFun).render(markup);
                }
                break;
            }
        }
    }

    /**
     * Outside 508 mode the value carries both token and type, for example 18 with type 3 gives
     * "18~3"; 508 posts only the token. Selection compares the token alone, and type 3 labels get
     * a "(%)" suffix.
     */
    private Tag generateOptionTag(int funToken, int funType, int resourceId, int curFun) {
        String val;
        if (transform.is508()) {
            val = String.valueOf(funToken);
        } else {
            val = String.valueOf(funToken) + ITEM_SEPARATOR + String.valueOf(funType);
        }
        boolean selected = funToken == curFun;
        String displayStr = transform.getDescriptor(resourceId) + (funType == 3 ? "(%)" : "");
        Tag option = generateOptionTag(val, displayStr, selected);
        return option;
    }

    private Tag generateOptionTag(String value, String displayStr, boolean isSelected) {
        Tag optionTag = TagsFactory.getInstance().newTag("option");
        optionTag.setAttribute("value", value);
        optionTag.setAttribute("title", displayStr);

        optionTag.getContent().append(displayStr);
        if (isSelected) {
            optionTag.setAttribute("selected", "1");
        }
        return optionTag;
    }


    protected void renderElement(RWGroupByElement elem, RWControlDef ctlDef, Tag tag, boolean selected) throws UnmodifiableException {
    }


    /**
     * Emits CSS scoped to the control key, with a leading "_" removed for the class selector: key
     * "_W5" gives ".W5 .controlTextBox". The text box width uses adj 0, and the select fills its
     * cell at 100%.
     */
    protected void generateControlStyle(StringBuilder sb) {
        String stylePrefix = ctlDef.getKey();
        if (stylePrefix != null && stylePrefix.startsWith("_")) {
            stylePrefix = stylePrefix.substring(1);
        }
        sb.append(".").append(stylePrefix).append(" .controlTextBox{ \n");
        sb.append(getInputWidth(0d));
        this.generateCtlTextStyle(sb);
        sb.append("}\n");
        this.addRule(ctlDef.getKey() + "_input");

        sb.append(".").append(stylePrefix).append(" select {\n");
        sb.append("background-color:#ffffff;");
        sb.append("width:100%;");
        this.generateCtlTextStyle(sb);
        sb.append("}\n");
        this.addRule(ctlDef.getKey() + "_select");
    }


    /**
     * Reads _functionType and _function set by renderControl, which are still 0 if it has not run.
     * mct is read afresh from the selector, and asc is recomputed.
     */
    protected void setBoneProperties(JsonGenerator gen) {
        super.setBoneProperties(gen);
        gen.setProperty("mct", ((RWElementSelector)ctl).getMetricConditionalityType());
        gen.setProperty("funcType", this._functionType);
        gen.setProperty("func", this._function);
        gen.setProperty("asc", getAsc());


    }

    /**
     * Function type 1 always gives false. Otherwise the ascending tokens listed give true, and
     * every other function, listed or not, gives false.
     */
    private boolean getAsc() {
        boolean asc = false;
        if (this._functionType == 1) {
            asc = false;
        } else {
            switch (this._function) {
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                case 17:
                case 19:
                case 21:
                case 23:
                {
                    asc = true;
                    break;
                }
                case 1:
                case 4:
                case 18:
                case 20:
                case 22:
                case 24:
                case 13:
                case 14:
                case 15:
                case 16:
                    asc = false;
                    break;

            }
        }
        return asc;
    }

}
