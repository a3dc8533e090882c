package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;

import org.xml.sax.SAXException;

/**
 * This class implements the Web Remove metric drill action.
 */
class WebRemoveMetricDrillActionImpl extends WebDrillActionImpl implements WebRemoveMetricDrillAction {
    /**
     * Metric object to remove.
     */
    WebMetric targetMetric = null;

    /**
     * The name of this object used in logging.
     */
    private final static String CLASSNAME = "com.ralrerix.web.objects.WebRemoveMetricDrillActionImpl";

    /**
     * A constructor.
     * 
     * @param factory -
     *            The object factory that knows about this action.
     * @param containingReportImpl -
     *            The report impl containing this drill action
     * @param actionIndex -
     *            The actionIndex of this drill action.
     */
    WebRemoveMetricDrillActionImpl(WebObjectsFactory factory, WebViewInstanceImpl containingReportImpl, int actionIndex) {
        super(factory, containingReportImpl, actionIndex);
    }

    /*
     * ***********************************************************************
     * ****** Implementation of WebRemoveMetricDrillAction ******
     * ***********************************************************************
     */

    /**
     * Gets the removed metric.
     * 
     * @return The removed metric
     */
    @Override
    public WebMetric getMetric() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getMetric", "Property value",
                    targetMetric);
        }
        return targetMetric;
    }

    /**
     * Sets the metric that will be removed.
     * 
     * @param metric -
     *                the metric to be removed.
     */
    @Override
    public void setMetric(WebMetric metric) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setMetric", "Property value", metric);
        }
        // The metric is stored by reference and may be null, in which case buildHeader will throw.
        this.targetMetric = metric;
    }

    /*
     * ***********************************************************************
     * ****** Implementation of WebDrillActionImpl ******
     * ***********************************************************************
     */

    /**
     * @param builder -
     *            The builder into which the header xml should be inserted.
     */
    @Override
    void buildHeader(XMLBuilder builder) throws WebObjectsException {

        /*
         * A target metric is required. If it is null throw an exception.
         */
        if (targetMetric == null) {
            String[] args = new String[1];
            args[0] = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
                    -2147481513);
            String errMsg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
                    -2147205084, args);
            // The same code, -2147205084, is used for both the message and the exception, so
            // callers can test the code.
            WebObjectsException we = new WebObjectsException(errMsg, -2147205084);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "buildHeader", "EXCEPTION", we);
            throw we;
        }
        builder.addChild("da");
        buildDAAttributesForHeader(builder);
        builder.addChild("da2");
        builder.addAttribute("dus", String.valueOf(drillUnitSource), false);

        // The dru element is written only when the drill unit source is 2 and a template unit has
        // been set.
        if (drillUnitSource == 2) {
            if (isTemplateUnitSet()) {
                builder.addChild("dru");
                builder.addAttribute("fa", String.valueOf(templateUnitAxis), false);
                builder.addAttribute("fps", String.valueOf(templateUnitPosition), false);
                builder.closeElement();
            }
        }

        builder.addChild("dme");
        builder.addChild("mt");
        // The metric is written as its id in "did" and its type in "tp"; MetricHandler reads back
        // only did.
        builder.addAttribute("did", targetMetric.getID(), false).addAttribute("tp",
                String.valueOf(targetMetric.getType()), false);

        // closeElements unwinds through mt up to dme, so it also closes the elements opened in
        // this method.
        builder.closeElements("dme", true);
    }

    /**
     * Handles the <da2> contents. Subclasses should override this method if they
     * require additional processing
     * 
     * @param sax
     *            The SAXSupport object used to manage sub handlers.
     */
    @Override
    protected void handleDa2(SAXSupport sax) {
        // Replaces the default da2 handling so that dme is parsed as well as the base content.
        new RemoveMetricDa2Handler(sax);
    }

    /**
     * Set the metric ID using Web Object
     * 
     * @param newMetricID -
     *                id of metric
     */
    void setMetricUsingID(String newMetricID) {
        // Only the ID is known here, so a new WebMetricImpl is built from it and any earlier
        // metric is discarded.
        this.targetMetric = new WebMetricImpl(factory, newMetricID);
    }

    // Helper class that handles RemoveMetric's da2.
    private class RemoveMetricDa2Handler extends Da2Handler {
        RemoveMetricDa2Handler(SAXSupport sax) {
            super(sax);
        }

        @Override
        protected void doStartElement(String propertyID, String propertyLocalName, String qName,
                AttributesXt attributes) throws Exception {
            // The base class still handles its own da2 children before dme is checked.
            super.doStartElement(propertyID, propertyLocalName, qName, attributes);

            if ((depth == 1) && ("dme".equals(propertyLocalName))) {
                new MetricHandler(parser);
            }
        }

        @Override
        protected void doEndElement(String propertyID, String propertyLocalName, String qName)
                throws SAXException {
            super.doEndElement(propertyID, propertyLocalName, qName);
        }
    }

    private class MetricHandler extends AbstractHandler {

        MetricHandler(SAXSupport sax) {
            super(sax);
        }

        @Override
        protected void doStartElement(String propertyID, String propertyLocalName, String qName,
                AttributesXt attributes) throws SAXException {
            if ((depth == 1) && ("mt".equals(propertyLocalName))) {
                // Every mt element directly under dme replaces the metric, so the last one wins.
                String objectID = attributes.getStrValue("did");
                setMetricUsingID(objectID);
            }
        }

        protected void doEndElement(String propertyID, String propertyLocalName, String qName)
                throws SAXException {
        }
    }
}
