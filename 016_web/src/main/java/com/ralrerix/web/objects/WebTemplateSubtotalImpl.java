package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.SAXException;

/**
 * A subtotal field at a fixed index of a template. It is active exactly while it holds a subtotal
 * instance.
 */
class WebTemplateSubtotalImpl implements WebTemplateSubtotal {

    private int type;
    private int templateSubtotalType = 0;
    private String name;
    private int index;
    private WebSubtotalInstance wsi;
    private WebObjectsFactory factory;
    WebTemplateImpl ownerTemplate;
    private WebMetric definitionMetric;

    /** constant for Class Name used for logging */
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebTemplateSubtotalImpl";

    /**
     * Creates a subtotal field of the given template at the given index.
     *
     */
    WebTemplateSubtotalImpl(WebObjectsFactory factory, WebTemplateImpl parent,
        int index) {
        this.factory = factory;
        this.ownerTemplate = parent;
        this.index = index;
    }

    /**
     *   The method returns the function which accepted to create subtotal for the template unit
     *
     *   @return The function of the subtotal instance.
     */
    public int getType() {
        return this.type;
    }

    /**
     *  The method returns the metric which is created by the function.
     *
     *  @return  The function block which is used to create subtotal.
     */
    public WebMetric getDefinition() throws UnsupportedOperationException {
        return this.definitionMetric;
    }

    /**
     * @return "true" if the subtotal field is active and "false" if not.
     */
    public boolean isActive() {
        return (wsi != null);
    }

    /**
     *  The method returns The current subtotal field index.
     *
     *  @return current subtotal field index.
     */
    public int getIndex() {
        return this.index;
    }

    /**
     *  The method returns The subtotal field instance, which defines the feature of this.
     *
     * @return WebSubtotalInstance.
     *
     * @see com.ralrerix.web.objects.WebSubtotalInstance
     */
    public WebSubtotalInstance getInstance() {
        return this.wsi;
    }

    /**
     *  The method creates a subtotal field instance: WebAxisSubtotalInstance, WebUnitSubtotalInstance
     *  or WebGroupBySubtotalInstance.
     *
     *  @param  subtotalType  The creating type of subtotal instance.
     *
     *  @return The creating instance.
     *
     */
    public WebSubtotalInstance createInstance(int subtotalType) {
        WebSubtotalInstance sti = null;
        try {

            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "createInstance",
                    new Object[] { String.valueOf(subtotalType) } );

            // 2 is unit and 3 is group-by; any other value, including 1, creates an axis instance.
            switch (subtotalType) {
            case 2: // unit subtotal
                sti = new WebUnitSubtotalInstanceImpl(this.factory,
                    this.ownerTemplate, this);
                break;
            case 3: // group-by subtotal
                sti = new WebGroupBySubtotalInstanceImpl(this.factory,
                    this.ownerTemplate, this);
                break;
            default: // axis subtotal
                sti = new WebAxisSubtotalInstanceImpl(this.factory,
                    this.ownerTemplate, this);
            }

            // The new instance replaces any current one and makes the field active.
            setSubtotalInstanceInternally(sti);
            return sti;
        }
        finally {
            // This runs even when construction throws; sti is then still null.
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "createInstance", sti);
        }
    }

    /**
     *  Makes the subtotal field to be inactive.
     *
     *  Important: this method is used to delete a subtotal on a template unit
     *
     */
    public void deActivate() {
        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASSNAME, "deActivate");


            if (wsi != null) {
                // Each cast relies on getType matching the concrete class. A type outside 1 to 3
                // gets no clean-up but is still cleared below.
                switch (wsi.getType()) {
                case 1: // axis subtotal: reset every style
                    // Styles 1 through 3 are each set back to 1.
                    for (int i = 1; i <= 3; i++) {
                        ((WebAxisSubtotalInstanceImpl) wsi).setStyle(i, 1);
                    }
                    break;
                case 2: // unit subtotal
                    ((WebUnitSubtotalInstanceImpl) wsi).getUnits().clear();
                    break;
                case 3: // group-by subtotal
                    inActivateSubtotal();
                    break;
                }
                // Cleared only after the clean-up, because the clean-up needs the old instance.
                wsi = null;
            }
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASSNAME, "deActivate");
        }
    }

    private void inActivateSubtotal() {
        // Removing a group-by subtotal is recorded in the template delta by this field's index.
        this.ownerTemplate.getTemplateDelta().appendRemoveSubtotalToDelta(
            this.getIndex());
    }

    void handleSubtotal(SAXSupport parser) {
        new SubtotalsHandler(parser);
    }

    void handleAxisSubtotal(SAXSupport parser) {
        WebAxisSubtotalInstanceImpl wasti = new WebAxisSubtotalInstanceImpl(this.factory,
            this.ownerTemplate, this);
        wasti.handleSubtotal(parser);
    }

    void setSubtotalInstanceInternally(WebSubtotalInstance inst) {
        this.wsi = inst;
    }

    void setTemplateSubtotalTypeInternally(int ttype) {
        this.templateSubtotalType = ttype;
    }

    void setNameInternally(String sname) {
        this.name = sname;
    }

    void handleUnitSubtotal(SAXSupport parser) {
        WebUnitSubtotalInstanceImpl wusti = new WebUnitSubtotalInstanceImpl(this.factory,
            this.ownerTemplate, this);
        wusti.handleSubtotal(parser);
    }

    void handleGroupBySubtotal(SAXSupport parser) {
        // An active group-by instance is reused, so repeated group-by elements go into one
        // instance; otherwise a new instance parses them.
        if (isActive() && wsi.getType() == 3) {
            ((WebGroupBySubtotalInstanceImpl)wsi).handleSubtotal(parser);
        } else {
            WebGroupBySubtotalInstanceImpl wgbsti =
                                    new WebGroupBySubtotalInstanceImpl(
                                    this.factory, this.ownerTemplate, this);
            wgbsti.handleSubtotal(parser);
        }
    }

    /*
     *   The method returns the name of the WebTemplateSubtotal,
     *
     *   @return The name of the template subtotal field
     */
    public String getName() {
        return this.name;
    }

    /**
     * Registers the definition metric, and for a unit subtotal its units, as dependents so they
     * are serialized with the template.
     */
    void buildOis(WebXMLBuilder xmlBuilder) {
        WebObjectInfoImpl oi = (WebObjectInfoImpl) this.ownerTemplate
            .getDependentContainer();

        if (definitionMetric != null)
            oi.addDependent(xmlBuilder, (WebMetricImpl) definitionMetric);

        if (wsi != null && wsi instanceof WebUnitSubtotalInstanceImpl)
            ((WebUnitSubtotalInstanceImpl) wsi).buildOis(xmlBuilder);
    }

    void buildXMLBody(WebXMLBuilder xmlBuilder) {
        xmlBuilder.addChild("sb");
        xmlBuilder.addAttribute("ix", this.getIndex());
        // tstt is written only when it differs from the default 0.
        if (templateSubtotalType != 0)
            xmlBuilder.addAttribute("tstt", this.templateSubtotalType);
        xmlBuilder.addAttribute("n", this.getName());

        // The definition is nested inside the sb element.
        buildSubtotalDefinition(xmlBuilder);

        xmlBuilder.closeElements("sb", true);
    }

    void buildSubtotalDefinition(WebXMLBuilder xmlBuilder) {
        xmlBuilder.addChild("dfnsb");
        xmlBuilder.addChild("subtotal_type");
        xmlBuilder.addText(String.valueOf(getType()));
        xmlBuilder.closeElement();
        if (definitionMetric != null)
            ((WebObjectInfoImpl) definitionMetric).buildObjectNode(xmlBuilder);
        xmlBuilder.closeElements("dfnsb", true);
    }

    /**
     * Each build* method writes only when the field is active and of its own type, so a caller can
     * call all three for every subtotal.
     */
    void buildAxisSubtotal(WebXMLBuilder xmlBuilder) {
        if (!isActive())
            return;

        if (wsi.getType() != 1)
            return;

        xmlBuilder.addChild("sb");
        xmlBuilder.addAttribute("ix", this.getIndex());
        ((WebAxisSubtotalInstanceImpl) wsi).buildXMLBody(xmlBuilder);
        xmlBuilder.closeElements("sb", true);
    }

    void buildUnitSubtotal(WebXMLBuilder xmlBuilder) {
        if (!isActive())
            return;
        if (wsi.getType() != 2)
            return;
        xmlBuilder.addChild("sb");
        xmlBuilder.addAttribute("ix", this.getIndex());
        ((WebUnitSubtotalInstanceImpl) wsi).buildXMLBody(xmlBuilder);
        xmlBuilder.closeElements("sb", true);
    }

    void buildGroupBySubtotal(WebXMLBuilder xmlBuilder) {
        if (!isActive())
            return;
        if (wsi.getType() != 3)
            return;

        SimpleList subtotalUnitsSL = ((WebGroupBySubtotalInstanceImpl)wsi)
            .getListOfSubtotalUnits();
        WebGroupBySubtotalUnitSimpleListImpl subtotalUnitSLI = null;

        // One sb element is written per subtotal unit list, each with the same ix. An empty list
        // writes nothing.
        for (int i = 0; i < subtotalUnitsSL.size(); i++) {
            subtotalUnitSLI = (WebGroupBySubtotalUnitSimpleListImpl) subtotalUnitsSL
                .item(i);
            xmlBuilder.addChild("sb");
            xmlBuilder.addAttribute("ix", this.getIndex());
            subtotalUnitSLI.buildXMLBody(xmlBuilder);
            xmlBuilder.closeElements("sb", true);
        }
    }

    public int getTemplateSubtotalType() {
        return this.templateSubtotalType;
    }

    public WebTemplateSubtotal getSubtotalForMetric(WebMetric metric)
    {
        // The same field is returned whatever metric is passed.
        return this;
    }

    /**
     * Handles the parsing of the templateUnit sbs in the state XML.
     */
    private class SubtotalsHandler extends AbstractHandler {

        SubtotalsHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement( String uri, String localName,
            String qName, AttributesXt attrs) throws SAXException {
            if (this.depth == 2) {
                if ("mt".equals(localName)) {
                    // The definition metric is looked up by its rfd reference in the template's
                    // dependent container.
                    String rfd = attrs.getValue("rfd");
                    definitionMetric = (WebMetric)ownerTemplate.getDependentContainer()
                        .getDependent(rfd);
                }
            }
        }

        protected void doEndElement( String uri, String localName, String qName)
            throws SAXException {
            if (depth == 2
                && "subtotal_type".equals(localName))
                type = Integer.parseInt(getText());
        }

    }
}
