/*
 * Builds and holds an XML document of template edits: a vss element containing vpr, which contains
 * report_manipulations, with one report_manipulation child per edit carrying a numeric method code
 * and text options. Most append methods create the entry directly in the DOM through
 * WebUtils.addTextOptionToNode. The raw-formula path instead fills a WebXMLBuilder text buffer
 * between startDelta and endDelta, and endDelta parses that text back in through appendStr. size,
 * getXML and getXMLDoc read the entries, and getXMLDoc also adds the owner template's sort
 * manipulations to a copy. loadFromXML, loadFromXMLNode and the embedded SAX handler replace the
 * whole document, and each of them re-locates rptManipsNode with findManipulationsNode.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import org.xml.sax.Attributes;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Collects template edits as an ordered list of report_manipulation entries in an XML document.
 * Each entry carries a numeric report_manipulation_method plus options, and entries are kept in
 * the order the append calls were made. Besides the append methods, an entry can be built
 * piecewise: startDelta, addValueTag and addStr, then endDelta.
 */
class WebTemplateDelta {
    /**
     * The whole delta. initDeltaXML and the load methods replace it rather than edit it, so a
     * reference to an earlier document is no longer the live delta after reset or a load.
     */
    private Document reportManipulationDoc;
    private DOMSupport domSupport;
    /**
     * The report_manipulations element that every append adds to. It must belong to the current
     * reportManipulationDoc, which is why every place that swaps the document also reassigns this
     * field. After loading XML without the vss/vpr/report_manipulations path it is null, and
     * getXML checks for that.
     */
    private Node rptManipsNode;
    /**
     * Read only by getXMLDoc, which casts it to WebTemplateImpl to obtain the sort manipulations.
     */
    private WebTemplate ownerTemplate;
    private WebObjectsFactory factory;
    // The entry opened by startDelta and filled until endDelta; null when no entry is open.
    private WebXMLBuilder openEntry;

    /**
     * The empty skeleton is built at once, so appends work straight after construction without a
     * load.
     */
    WebTemplateDelta(WebObjectsFactory factory, WebTemplate webTemplate) {
        this.ownerTemplate = webTemplate;
        this.domSupport = DOMSupport.newInstance();
        this.factory = factory;
        this.initDeltaXML();
    }

    /**
     * Drops every recorded entry by building a new skeleton. An entry opened by startDelta lives
     * in openEntry, so reset does not touch it, and a later endDelta appends it to the new
     * document.
     */
    void reset() {
        this.initDeltaXML();
    }

    /**
     * Creates vss, then vpr, then report_manipulations. findManipulationsNode searches exactly
     * this path, so renaming or re-nesting these elements would make size() report 0 and break
     * reloading.
     */
    private void initDeltaXML() {
        this.reportManipulationDoc = this.domSupport.newDocument();
        Node WTD_ROOT_NODE = this.reportManipulationDoc.createElement("vss");
        Node WTD_FIRST_NODE = this.reportManipulationDoc.createElement("vpr");
        this.rptManipsNode = this.reportManipulationDoc.createElement("report_manipulations");
        // The first node appended to the document becomes its document element, which getXMLDoc
        // and size start from.
        this.reportManipulationDoc.appendChild(WTD_ROOT_NODE);
        WTD_ROOT_NODE.appendChild(WTD_FIRST_NODE);
        WTD_FIRST_NODE.appendChild(this.rptManipsNode);
    }

    /**
     * Opens a report_manipulation entry for the caller to fill with addValueTag and addStr; the
     * entry joins the delta only when endDelta closes it.
     */
    WebTemplateDelta startDelta(int method) {
        // Any entry already open is replaced without being closed, so its contents are lost. The
        // method number is written first so that the entry starts with report_manipulation_method,
        // as the DOM-built entries do.
        this.openEntry = new WebXMLBuilder();
        this.openEntry.addChild("report_manipulation");
        this.openEntry.addValueTag("report_manipulation_method", method);
        return this;
    }

    /**
     * Needs an open entry: before startDelta or after endDelta, openEntry is null and the call
     * throws NullPointerException. Returns this so that calls can be chained.
     */
    WebTemplateDelta addValueTag(String name, String value) {
        this.openEntry.addValueTag(name, value);
        return this;
    }

    /**
     * The int overload, with the same precondition as the String form; the value goes to the
     * builder as a number.
     */
    WebTemplateDelta addValueTag(String name, int value) {
        this.openEntry.addValueTag(name, value);
        return this;
    }

    /**
     * Adds an XML fragment to the open entry as given; a fragment may open a wrapper element that
     * a later addStr closes.
     */
    WebTemplateDelta addStr(String xml) {
        // The text is not checked here. Malformed XML only shows up when endDelta passes the entry
        // to appendStr, which then throws WebObjectsRuntimeException.
        this.openEntry.addRawXML(xml);
        return this;
    }

    WebTemplateDelta endDelta() {
        // openEntry is cleared before the entry is closed and parsed, so even if parsing fails no
        // entry is left open for later addValueTag calls.
        WebXMLBuilder entry = this.openEntry;
        this.openEntry = null;
        // Closes the entry's report_manipulation element through the builder, so the buffer holds
        // one complete element before parsing.
        entry.closeElements("report_manipulation", true);
        this.appendStr(entry.getBuffer());
        return this;
    }

    /**
     * Appends complete report_manipulation elements, given as XML text, to the delta.
     */
    void appendStr(CharSequence manipulationsXML) {
        try {
            // A temporary root lets several sibling entries, or none, parse as one document. For
            // example, two report_manipulation elements in a row give two element children, while
            // an empty string gives no children and adds nothing.
            Document fragment = this.domSupport.parse("<report_manipulations>" + manipulationsXML + "</report_manipulations>");
            NodeList nl = fragment.getDocumentElement().getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                // Only element children are copied, so whitespace or comments between entries are
                // dropped. importNode is needed because a DOM node from another Document cannot be
                // appended directly.
                if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    this.rptManipsNode.appendChild(this.reportManipulationDoc.importNode(nl.item(i), true));
                }
            }
        } catch (XMLSupportException e) {
            // Parse failures become unchecked exceptions carrying the same code that every parse
            // failure in this class uses.
            throw new WebObjectsRuntimeException(e.getMessage(), -2147205070);
        }
    }

    /**
     * Reads the delta embedded in a parsed definition: the vss element whose start the parser has
     * just reported is copied as it is read and loaded in place of the current delta at its end.
     */
    void handleEmbedded(SAXSupport parser, String name, AttributesXt attrs) {
        // The handler is not stored here. It receives the parser through its AbstractHandler
        // constructor, and its copied text reaches this object only through loadFromXML once its
        // depth comes back to 0.
        new EmbeddedDeltaHandler(parser, name, attrs);
    }

    /**
     * Rebuilds the element subtree as text in copy: each start event opens an element with its
     * attributes, and each end event adds any non-blank text and closes the element. It is an
     * inner class so that it can call the enclosing delta's loadFromXML.
     */
    private class EmbeddedDeltaHandler extends AbstractHandler {
        private final WebXMLBuilder copy = new WebXMLBuilder();

        EmbeddedDeltaHandler(SAXSupport parser, String name, Attributes attrs) {
            super(parser);
            // The start of the outer element was reported before this handler existed, so that
            // element is opened by hand with the attributes the caller passed on.
            this.openCopy(name, attrs);
        }

        private void openCopy(String name, Attributes attrs) {
            this.copy.addChild(name);
            for (int i = 0; i < attrs.getLength(); i++) {
                // Attributes are copied in parser order and keep their qualified names.
                this.copy.addAttribute(attrs.getQName(i), attrs.getValue(i));
            }
        }

        protected void doStartElement(String uri, String localName, String qName, Attributes attrs) {
            // Nested elements are opened under their local name.
            this.openCopy(localName, attrs);
        }

        protected void doEndElement(String uri, String localName, String qName) throws Exception {
            // Text that is blank after trimming, such as indentation between elements, is not
            // copied. Other text is copied untrimmed.
            String text = this.getText();
            if (text.trim().length() > 0) {
                this.copy.addText(text);
            }
            this.copy.closeElement();
            // When depth is 0, the copy is treated as complete and loaded, which replaces the
            // current document and rptManipsNode. A WebObjectsException from loadFromXML passes
            // out through this method's throws Exception.
            if (this.depth == 0) {
                WebTemplateDelta.this.loadFromXML(this.copy.getBuffer().toString());
            }
        }
    }

    /**
     * Every DOM-built append follows this pattern: create a report_manipulation, attach it at the
     * end of rptManipsNode, then add options in the order written. Method 4 names the base unit by
     * unit_id and unit_type.
     */
    void appendRemoveBaseUnit(String baseUnitID, int baseUnitTypeNum) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        // Option values are stored as text, so String.valueOf(4) writes "4".
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(4));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_id", baseUnitID);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_type", String.valueOf(baseUnitTypeNum));
    }

    /**
     * The name-based overload: the metric goes by metric_name, and all four options are written
     * even when a value is null.
     */
    void appendUpdateDerivedMetricToDelta(String name, String expression, String originalName, String newName) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(18));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "metric_name", name);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "derived_metric_formula", expression);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "name", originalName);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_display_name", newName);
    }

    /**
     * When ID is null, unit_id and unit_type are both left out and type is ignored. The entry then
     * has the same shape as appendChangeMetricsDisplayNameToDelta.
     */
    void appendChangeUnitDisplayNameToDelta(String ID, int type, String newName) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(28));
        if (ID != null) {
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_id", ID);
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_type", String.valueOf(type));
        }
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_display_name", newName);
    }

    /**
     * The 5-argument form used for a metric's own formula: the metric goes by ID, and the
     * aggregate-from-base flag is written only when given.
     */
    void appendUpdateDerivedMetricToDelta(String metricID, String expression, String originalName, String newName, Boolean aggFromBase) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(18));
        // Unlike the 4-argument form, the metric is named by metric_id, and name and
        // unit_display_name are each written only when non-null.
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "metric_id", metricID);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "derived_metric_formula", expression);
        if (originalName != null) {
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "name", originalName);
        }
        if (newName != null) {
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_display_name", newName);
        }
        if (aggFromBase != null) {
            // The Boolean is written as "1" or "0". A null leaves the option out entirely.
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "aggregate_from_base", aggFromBase.booleanValue() ? "1" : "0");
        }
    }

    /**
     * Updates a derived metric's formula (method 18) with its aggregate and subtotal from base
     * (always written, -1 for the server's choice). A raw formula is token XML, written as it is
     * and marked itknstrm; the format type is written when given and ispt only when set.
     */
    void appendUpdateDerivedMetricToDelta(String metricID, String formula, int aggFromBase, int subtotalFromBase, Boolean isRaw, boolean isPT, String formatType) {
        // Built through the text buffer rather than the DOM, because a raw formula is an XML
        // fragment that must become child elements instead of text. For example, formula "<a/>"
        // with isRaw true gives <derived_metric_formula itknstrm="1"><a/></derived_metric_formula>
        // once endDelta parses the entry.
        this.startDelta(18);
        this.addValueTag("metric_id", metricID);
        // A null isRaw is treated as false, so the formula is written as an ordinary value tag.
        if (isRaw != null && isRaw.booleanValue()) {
            this.addStr("<derived_metric_formula itknstrm=\"1\">" + formula + "</derived_metric_formula>");
        } else {
            this.addValueTag("derived_metric_formula", formula);
        }
        // The options come out in this order: metric_id, derived_metric_formula,
        // aggregate_from_base, metric_format_type (if given), subtotal_from_base, and ispt (if
        // set).
        this.addValueTag("aggregate_from_base", aggFromBase);
        if (formatType != null) {
            this.addValueTag("metric_format_type", formatType);
        }
        this.addValueTag("subtotal_from_base", subtotalFromBase);
        if (isPT) {
            this.addValueTag("ispt", "1");
        }
        // The entry joins the delta only here. If a raw formula is malformed, appendStr throws
        // WebObjectsRuntimeException and this method adds no entry.
        this.endDelta();
    }

    /**
     * A dynamic alias is sent as an alias parameter (method 93) rather than as a display name.
     */
    void appendChangeMetricDynamicAliasToDelta(String ID, int type, String alias) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        // Method 93 carries unit_id, unit_type and unit_alias_parameter, and all three are written
        // even when null.
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(93));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_id", ID);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_type", String.valueOf(type));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_alias_parameter", alias);
    }

    /**
     * Sets a metric's limit on the view (method 64); the limit expression goes inside ul.
     */
    void appendAddLimit(WebObjectInfo info, WebExpressionImpl limit) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(64));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_id", info.getID());
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_type", String.valueOf(info.getType()));
        // This flag is set on the caller's expression object before its XML is read, and it stays
        // set after this method returns.
        limit.setRemoveEmpty(true);
        try {
            // The ul wrapper lets limit XML made of several siblings parse as one document. The ul
            // element is then imported with all its children into the entry. If parsing fails, the
            // entry has already been attached with its method, unit_id and unit_type, but has no
            // ul.
            Document ul = this.domSupport.parse("<ul>" + limit.getMdxLimitXML() + "</ul>");
            newChild.appendChild(this.reportManipulationDoc.importNode(ul.getDocumentElement(), true));
        } catch (XMLSupportException e) {
            throw new WebObjectsRuntimeException(e.getMessage(), -2147205070);
        }
    }

    /**
     * Method 65 names the unit the same way as appendAddLimit, without any ul.
     */
    void appendRemoveLimit(WebObjectInfo info) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(65));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_id", info.getID());
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_type", String.valueOf(info.getType()));
    }

    /**
     * Method 28 again, but the unit goes by metric_name instead of unit_id, and unit_type is
     * always written.
     */
    void appendChangeUnitDisplayNameToDeltaByName(String name, int type, String newName) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(28));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "metric_name", name);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_type", String.valueOf(type));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_display_name", newName);
    }

    /**
     * Method 28 with only the display name, so the entry names no unit.
     */
    void appendChangeMetricsDisplayNameToDelta(String newName) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(28));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_display_name", newName);
    }

    /**
     * Method 1 writes the unit, its axis and its position as decimal text; for example, axis 2 and
     * pos 0 give axis_name "2" and unit_position "0".
     */
    void appendAddUnitToDelta(String ID, int type, int axis, int pos, String displayName) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(1));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_id", ID);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_type", String.valueOf(type));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "axis_name", String.valueOf(axis));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_position", String.valueOf(pos));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_display_name", displayName);
    }

    /**
     * As appendAddUnitToDelta when updateDelta is set; with updateDelta false the unit is added to
     * the model only and nothing is recorded.
     */
    void appendAddUnitToDelta(String ID, int type, int axis, int pos, String displayName, boolean updateDelta) {
        // The flag only decides whether the 5-argument form runs. With false, this method records
        // nothing and changes nothing else.
        if (updateDelta) {
            this.appendAddUnitToDelta(ID, type, axis, pos, displayName);
        }
    }

    /**
     * As appendAddMetricToDelta when updateDelta is set; with updateDelta false nothing is
     * recorded.
     */
    void appendAddMetricToDelta(String metricID, int dimNum, int position, String displayName, boolean updateDelta) {
        // Same gate for metrics: with false, nothing is appended.
        if (updateDelta) {
            this.appendAddMetricToDelta(metricID, dimNum, position, displayName);
        }
    }

    /**
     * Method 1 with the unit named by metric_name instead of unit_id. The other options match
     * appendAddUnitToDelta.
     */
    void appendAddUnitToDeltaByName(String name, int unitType, int axis, int position, String dispName) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(1));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "metric_name", name);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_type", String.valueOf(unitType));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "axis_name", String.valueOf(axis));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_position", String.valueOf(position));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_display_name", dispName);
    }

    /**
     * Method 2 adds a metric: dimNum is written as unit_type, and unlike method 1 there is no
     * axis_name.
     */
    void appendAddMetricToDelta(String metricID, int dimNum, int position, String displayName) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(2));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_id", metricID);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_type", String.valueOf(dimNum));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_position", String.valueOf(position));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_display_name", displayName);
    }

    /**
     * Method 2 with the metric named by metric_name instead of unit_id.
     */
    void appendAddMetricToDeltaByName(String name, int dimNum, int pos, String displayName) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(2));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "metric_name", name);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_type", String.valueOf(dimNum));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_position", String.valueOf(pos));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_display_name", displayName);
    }

    /**
     * Method 3 removes the unit given by unit_id and unit_type.
     */
    void appendRemoveUnitToDelta(String ID, int dimNum) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(3));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_id", ID);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_type", String.valueOf(dimNum));
    }

    /**
     * As appendRemoveUnitToDelta; a deferred removal (one of a batch) is marked with defer_repaint
     * so the result is laid out once after the last one.
     */
    void appendRemoveUnitToDelta(String ID, int dimNum, boolean deferRepaint) {
        this.appendRemoveUnitToDelta(ID, dimNum);
        if (deferRepaint) {
            // getLastChild is the entry the call above just appended, because appends always go to
            // the end of rptManipsNode. defer_repaint is therefore added after unit_type in that
            // entry.
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, this.rptManipsNode.getLastChild(), "defer_repaint", "1");
        }
    }

    /**
     * Method 3 with the unit named by metric_name.
     */
    void appendRemoveUnitToDeltaByName(String name, int dimNum) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(3));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "metric_name", name);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_type", String.valueOf(dimNum));
    }

    /**
     * Method 3 with no unit options at all; only the absence of a unit separates this from
     * removing one unit.
     */
    void appendRemoveAllMetricsToDelta() {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(3));
    }

    void appendRemoveAllMetricsToDelta(boolean deferRepaint) {
        this.appendRemoveAllMetricsToDelta();
        if (deferRepaint) {
            // As in appendRemoveUnitToDelta, the last child is the entry just added.
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, this.rptManipsNode.getLastChild(), "defer_repaint", "1");
        }
    }

    /**
     * Method 7 moves the unit to the given axis and position.
     */
    void appendPivotUnitToDelta(String ID, int dimNum, int axis, int position) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(7));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_id", ID);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_type", String.valueOf(dimNum));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "axis_name", String.valueOf(axis));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_position", String.valueOf(position));
    }

    /**
     * Method 7 without unit options, which applies the move to the metrics.
     */
    void appendPivotMetricsToDelta(int axis, int position) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(7));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "axis_name", String.valueOf(axis));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_position", String.valueOf(position));
    }

    /**
     * Method 8 has no options.
     */
    void appendClearTemplateToDelta() {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(8));
    }

    /**
     * Method 9 with only element_id; the 2-argument form also writes element_status.
     */
    void appendPageByToDelta(String ID) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(9));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "element_id", ID);
    }

    void appendPageByToDelta(String ID, int n) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(9));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "element_id", ID);
        // n is written as decimal text under element_status.
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "element_status", String.valueOf(n));
    }

    /**
     * Method 10 takes the axis as text, unlike the int axis used by the pivot and add methods. The
     * format body comes from buildFormatXml.
     */
    void appendFormatAxisToDelta(String axis, String element, String prsName, String did, String cc, String prName, String pri, String datatype, String value, boolean isPRUser) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(10));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "axis_name", axis);
        this.buildFormatXml(newChild, element, prsName, did, cc, prName, pri, datatype, value, isPRUser);
    }

    /**
     * This clear form writes format_xml holding one empty element named by element, with no prs.
     * That is the same shape buildFormatXml gives when prsName or prName is null. An invalid
     * element name makes createElement throw DOMException after the entry has already been
     * attached.
     */
    void appendClearFormatAxisToDelta(String axis, String element) {
        Node newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(10));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "axis_name", axis);
        Node formatXmlNode = this.reportManipulationDoc.createElement("format_xml");
        Element newNode = this.reportManipulationDoc.createElement(element);
        newChild.appendChild(formatXmlNode);
        formatXmlNode.appendChild(newNode);
    }

    /**
     * Method 11 names the unit with unitType as text, followed by the format body.
     */
    void appendFormatUnitToDelta(String ID, String unitType, String fontType, String prsName, String did, String cc, String prName, String pri, String datatype, String value, boolean isPru) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(11));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_id", ID);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_type", unitType);
        this.buildFormatXml(newChild, fontType, prsName, did, cc, prName, pri, datatype, value, isPru);
    }

    /**
     * Clears a unit's format under method 11, with an empty element named by formatType.
     */
    void appendClearFormatUnitToDelta(String ID, String unitType, String formatType) {
        Node newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(11));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_id", ID);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_type", unitType);
        Node formatXmlNode = this.reportManipulationDoc.createElement("format_xml");
        Element newNode = this.reportManipulationDoc.createElement(formatType);
        newChild.appendChild(formatXmlNode);
        formatXmlNode.appendChild(newNode);
    }

    /**
     * Formats the template itself (method 54); formatName names the template format, such as
     * template_data_format.
     */
    void appendFormatTemplateToDelta(String formatName, String prsName, String did, String cc, String prName, String pri, String datatype, String value, boolean isPru) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        // Method 54 has no unit or axis options; everything comes from the format body.
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(54));
        this.buildFormatXml(newChild, formatName, prsName, did, cc, prName, pri, datatype, value, isPru);
    }

    /**
     * Method 11 without unit options applies the format to the metrics as a whole.
     */
    void appendFormatMetricsToDelta(String fontType, String prsName, String did, String cc, String prName, String pri, String datatype, String value, boolean isPru) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(11));
        this.buildFormatXml(newChild, fontType, prsName, did, cc, prName, pri, datatype, value, isPru);
    }

    /**
     * The metrics counterpart of appendClearFormatUnitToDelta, without unit options.
     */
    void appendClearFormatMetricsToDelta(String formatType) {
        Node newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(11));
        Node formatXmlNode = this.reportManipulationDoc.createElement("format_xml");
        Element newNode = this.reportManipulationDoc.createElement(formatType);
        newChild.appendChild(formatXmlNode);
        formatXmlNode.appendChild(newNode);
    }

    /**
     * Method 12: subTotalIndex is written as subtotal_style and subTotal as subtotal_type.
     * metric_id is written last, and only when non-null.
     */
    void appendAxisSubtotalToDelta(String metricID, int subTotal, int axisName, int subTotalIndex) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(12));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "axis_name", String.valueOf(axisName));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "subtotal_style", String.valueOf(subTotalIndex));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "subtotal_type", String.valueOf(subTotal));
        if (metricID != null) {
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "metric_id", metricID);
        }
    }

    /**
     * Adds a form of the attribute to the view forms at the index; the same manipulation (46) as
     * WebReportDelta.appendAddViewForm.
     */
    void appendAddViewForm(String attributeID, String formID, int index) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(46));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "attribute_id", attributeID);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "form_id", formID);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "index", String.valueOf(index));
    }

    /**
     * Removes a form of the attribute from the view forms; the same manipulation (48) as
     * WebReportDelta.appendRemoveViewForm.
     */
    void appendRemoveViewForm(String attributeID, String formID) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(48));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "attribute_id", attributeID);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "form_id", formID);
    }

    /**
     * Like appendAxisSubtotalToDelta, for a subtotal that is named by its position in the
     * template's subtotal list rather than by its type.
     */
    void appendAxisSubtotalToDeltaForListSubtotal(String metricID, int subtotalListIndex, int axisName, int subTotalIndex) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(12));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "axis_name", String.valueOf(axisName));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "subtotal_style", String.valueOf(subTotalIndex));
        // This replaces subtotal_type; the rest of the entry matches appendAxisSubtotalToDelta.
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "subtotal_index", String.valueOf(subtotalListIndex));
        if (metricID != null) {
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "metric_id", metricID);
        }
    }

    /**
     * Method 13 identifies the subtotal by object ID, written under the option name subtotal_ID.
     */
    void appendAxisSubtotalObjToDelta(String metricID, int axisName, String subtotalID, int subTotalIndex) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(13));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "axis_name", String.valueOf(axisName));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "subtotal_style", String.valueOf(subTotalIndex));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "subtotal_ID", subtotalID);
        if (metricID != null) {
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "metric_id", metricID);
        }
    }

    /**
     * Method 14 writes the unit only when unitID is non-null. isApply becomes is_add "1" or "0".
     */
    void appendUnitSubtotalToDelta(String metricID, int subTotal, String unitID, int unitType, boolean isApply) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(14));
        if (unitID != null) {
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_id", unitID);
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_type", String.valueOf(unitType));
        }
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "subtotal_type", String.valueOf(subTotal));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "is_add", String.valueOf(isApply ? 1 : 0));
        if (metricID != null) {
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "metric_id", metricID);
        }
    }

    /**
     * Method 15 is the object-ID form of method 14; its ID is written as subtotal_id.
     */
    void appendUnitSubtotalObjToDelta(String metricID, String subtotalID, String unitID, int unitType, boolean isApply) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(15));
        if (unitID != null) {
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_id", unitID);
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_type", String.valueOf(unitType));
        }
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "subtotal_id", subtotalID);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "is_add", String.valueOf(isApply ? 1 : 0));
        if (metricID != null) {
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "metric_id", metricID);
        }
    }

    /**
     * Method 16; with a null metricID the entry carries only the method number.
     */
    void appendRemoveSubtotalsToDelta(String metricID) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(16));
        if (metricID != null) {
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "metric_id", metricID);
        }
    }

    /**
     * Removes the one subtotal at the given index of the template's subtotal list, with the same
     * method number as removing a metric's subtotals.
     */
    void appendRemoveSubtotalToDelta(int subtotalIndex) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(16));
        // The index is written as subtotal_index and no metric_id is written.
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "subtotal_index", String.valueOf(subtotalIndex));
    }

    /**
     * Method 20; with a null unitID the unit options are left out and unitType is ignored. Methods
     * 21 and 22 below follow the same rule.
     */
    void appendClearUnitToDelta(String unitID, int unitType) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(20));
        if (unitID != null) {
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_id", unitID);
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_type", String.valueOf(unitType));
        }
    }

    /**
     * Method 21 follows the same null rule as method 20.
     */
    void appendLockUnitToDelta(String unitID, int unitType) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(21));
        if (unitID != null) {
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_id", unitID);
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_type", String.valueOf(unitType));
        }
    }

    /**
     * Method 22 follows the same null rule as method 20.
     */
    void appendUnlockUnitToDelta(String unitID, int unitType) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(22));
        if (unitID != null) {
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_id", unitID);
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_type", String.valueOf(unitType));
        }
    }

    void appendShowSubtotals(boolean show) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        // The method code alone carries the choice: 30 to show, 31 to hide. The entry has no other
        // options.
        if (show) {
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(30));
        } else {
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(31));
        }
    }

    void appendShowBanding(boolean show) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        // Same scheme for banding: 32 to show, 33 to hide.
        if (show) {
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(32));
        } else {
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(33));
        }
    }

    void appendShowThresholds(boolean show, String metricID) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        // Thresholds use 34 to show and 35 to hide, and add metric_id only when it is non-null.
        if (show) {
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(34));
        } else {
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(35));
        }
        if (metricID != null) {
            WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "metric_id", metricID);
        }
    }

    void appendSetWidthColumnScenario(int columnScenario, int autosizeHeaders, int autosizeGrid) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        // Method 41 writes the three ints as width_scenario, header_width and grid_width, in that
        // order.
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(41));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "width_scenario", String.valueOf(columnScenario));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "header_width", String.valueOf(autosizeHeaders));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "grid_width", String.valueOf(autosizeGrid));
    }

    void appendSetWidthRowScenario(int rowHeight, int rowScenario) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        // Method 42 writes rowHeight under width_scenario and rowScenario under grid_width.
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(42));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "width_scenario", String.valueOf(rowHeight));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "grid_width", String.valueOf(rowScenario));
    }

    void appendSetWidthHeader(String unitID, int unitType, long depth, long headerWidth) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        // Method 43: the long depth and width values are written as decimal text under
        // header_depth and width.
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(43));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_id", unitID);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "unit_type", String.valueOf(unitType));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "header_depth", String.valueOf(depth));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "width", String.valueOf(headerWidth));
    }

    void appendSetMetricsWidthHeader(long headerWidth) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        // Method 43 without unit options, with header_depth fixed at "0".
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(43));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "header_depth", "0");
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "width", String.valueOf(headerWidth));
    }

    void appendSetWidthMetric(String metricID, long w) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        // Method 44 writes the metric's width as decimal text.
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(44));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "metric_id", metricID);
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "width", String.valueOf(w));
    }

    void appendSetWidthClear(int scenario) {
        Element newChild = this.reportManipulationDoc.createElement("report_manipulation");
        this.rptManipsNode.appendChild(newChild);
        // Method 45 writes the scenario under column_class.
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "report_manipulation_method", String.valueOf(45));
        WebUtils.addTextOptionToNode(this.reportManipulationDoc, newChild, "column_class", String.valueOf(scenario));
    }

    // The property set is only written when both the set name and the property name are given.
    private void buildFormatXml(Node parent, String elementName, String prsName, String objectID, String cc, String prName, String pri, String datatype, String value, boolean isPRU) {
        // The result is format_xml wrapping an element named elementName. For example, prsName
        // "a", prName "b", isPRU false and value "x" give a prs with n="a", the given did and cc,
        // and pcc="1", holding a pr with n="b", pri, dt and v="x". With isPRU true, pru="1" is
        // written in place of v.
        Node formatXmlNode = this.reportManipulationDoc.createElement("format_xml");
        Node xmlNode = this.reportManipulationDoc.createElement(elementName);
        if (prsName != null && prName != null) {
            Element prsNode = this.reportManipulationDoc.createElement("prs");
            prsNode.setAttribute("n", prsName);
            prsNode.setAttribute("did", objectID);
            prsNode.setAttribute("cc", cc);
            prsNode.setAttribute("pcc", "1");
            Element prNode = this.reportManipulationDoc.createElement("pr");
            prNode.setAttribute("n", prName);
            prNode.setAttribute("pri", pri);
            prNode.setAttribute("dt", datatype);
            if (isPRU) {
                prNode.setAttribute("pru", "1");
            } else {
                // value is used only on this path; it is ignored when isPRU is true.
                prNode.setAttribute("v", value);
            }
            // The nodes all belong to reportManipulationDoc, so attaching prs before or after pr
            // gives the same tree.
            xmlNode.appendChild(prsNode);
            prsNode.appendChild(prNode);
        }
        // format_xml is attached after any option the caller already added, so it comes last in
        // the entry.
        parent.appendChild(formatXmlNode);
        formatXmlNode.appendChild(xmlNode);
    }

    boolean isDeltaEmpty() {
        // Counts through size, so loaded XML without the expected path also counts as empty.
        return size() == 0;
    }

    /**
     * Finds report_manipulations again from the document element instead of using rptManipsNode.
     * It counts only children named report_manipulation, so whitespace text in a loaded document
     * is not counted. Sorts added by getXMLDoc exist only in that copy and are never counted.
     */
    int size() {
        int result = 0;
        if (this.reportManipulationDoc != null) {
            Node nodes = findManipulationsNode(this.reportManipulationDoc.getDocumentElement());
            if (nodes != null) {
                NodeList nl = nodes.getChildNodes();
                for (int i = 0; i < nl.getLength(); i++) {
                    if ("report_manipulation".equals(nl.item(i).getNodeName())) {
                        result++;
                    }
                }
            }
        }
        return result;
    }

    Document getXMLDoc(boolean withSorts) {
        Document ret = this.domSupport.newDocument();
        // The stored document element is copied deeply into a new document, so sorts added below
        // never change the stored delta, and repeated calls do not pile them up.
        ret.appendChild(ret.importNode(this.reportManipulationDoc.getDocumentElement(), true));
        if (withSorts) {
            // The sort manipulations are built without resetting the sorts, then parsed and
            // appended to the copy's manipulations.
            WebXMLBuilder sorts = new WebXMLBuilder();
            // When appendSortsDelta returns false, the copy is returned without sort entries.
            if (((WebTemplateImpl)this.ownerTemplate).appendSortsDelta(sorts, false)) {
                // Searched in the copy, because rptManipsNode belongs to the stored document.
                Node manipulations = findManipulationsNode(ret.getDocumentElement());
                try {
                    // The sorts root plays the same role as the wrapper in appendStr, letting
                    // several sibling sort entries parse as one document.
                    Document sortsDoc = this.domSupport.parse("<sorts>" + sorts.getBuffer() + "</sorts>");
                    NodeList sortNodes = sortsDoc.getDocumentElement().getChildNodes();
                    // Unlike appendStr, every child is imported here, including text nodes between
                    // the sort entries.
                    for (int i = 0; i < sortNodes.getLength(); i++) {
                        manipulations.appendChild(ret.importNode(sortNodes.item(i), true));
                    }
                } catch (XMLSupportException e) {
                    throw new WebObjectsRuntimeException(e.getMessage(), -2147205070);
                }
            }
        }
        return ret;
    }

    Document getXMLDoc() {
        // The no-argument form always includes the owner's sorts.
        return this.getXMLDoc(true);
    }

    /**
     * The recorded report_manipulation entries as text, without the vss/vpr/report_manipulations
     * wrapper, for the owner template to place in its delta; "" when nothing is recorded. The
     * owner's sort manipulations are not included: the template appends them itself.
     */
    String getXML() {
        // Each entry is serialized separately and the pieces are joined in document order; nothing
        // is placed between them. Children that are not report_manipulation elements are skipped.
        StringBuilder entries = new StringBuilder();
        if (this.rptManipsNode != null) {
            NodeList nl = this.rptManipsNode.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                if ("report_manipulation".equals(nl.item(i).getNodeName())) {
                    entries.append(this.domSupport.serialize(nl.item(i)));
                }
            }
        }
        return entries.toString();
    }

    void loadFromXML(String xml) throws WebObjectsException {
        try {
            // parse runs before either assignment. If it throws, the previous document and
            // rptManipsNode are kept. If the parsed root is not vss with the expected path,
            // rptManipsNode becomes null.
            this.reportManipulationDoc = this.domSupport.parse(xml);
            this.rptManipsNode = findManipulationsNode(this.reportManipulationDoc.getDocumentElement());
        }
        catch (XMLSupportException e) {
            // This wraps the error in the checked WebObjectsException, unlike the unchecked
            // exception appendStr throws.
            throw new WebObjectsException(e.getMessage(), -2147205070);
        }
    }

    void loadFromXMLNode(Node node) {
        this.reportManipulationDoc = this.domSupport.newDocument();
        // A deep import into a new document, so later appends do not change the caller's node or
        // its document. If node is not a vss element, rptManipsNode becomes null.
        this.reportManipulationDoc.appendChild(this.reportManipulationDoc.importNode(node, true));
        this.rptManipsNode = findManipulationsNode(this.reportManipulationDoc.getDocumentElement());
    }

    // Looks for vss/vpr/report_manipulations below the given root.
    static Node findManipulationsNode(Node ele) {
        // The root itself must be named vss, otherwise the result is null. Names are compared
        // exactly, with no namespace handling.
        if (!"vss".equals(ele.getNodeName())) {
            return null;
        }
        NodeList nl = ele.getChildNodes();
        // Returns the first report_manipulations found under the first vpr that has one. For
        // example, if the first vpr has none and the second has one, the second vpr's element is
        // returned. Null means no vpr has one.
        for (int i = 0; i < nl.getLength(); ++i) {
            Node vssChild = nl.item(i);
            if (!"vpr".equals(vssChild.getNodeName())) continue;
            NodeList vprNIP = vssChild.getChildNodes();
            for (int j = 0; j < vprNIP.getLength(); ++j) {
                Node vprNIPChild = vprNIP.item(j);
                if (!"report_manipulations".equals(vprNIPChild.getNodeName())) continue;
                return vprNIPChild;
            }
        }
        return null;
    }
}
