package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Inbox message of a report (the default request type). Its "im" element is read by
 * WebMessageImpl; the "export_options" in its extendable parameters give the export settings of
 * the execution.
 */
class WebReportMessageImpl extends WebMessageImpl implements WebReportMessage {

    private static final String CLASSNAME = "com.ralrerix.web.objects.WebReportMessageImpl";

    private final WebObjectsFactory factory;

    /** the report instance of the message; made from the message id when first asked for */
    private WebReportInstanceImpl reportInstance;

    /**
     * Stays null until an export_options element with a non-empty ef attribute is parsed.
     */
    private WebReportExportSettingsImpl exportSettings;

    WebReportMessageImpl(WebObjectsFactory factory) {
        this(factory, "");
    }

    WebReportMessageImpl(WebObjectsFactory factory, String messageID) {
        super(factory, messageID);
        this.factory = factory;
    }

    WebReportMessageImpl(WebObjectsFactory factory, String messageID, WebReportInstanceImpl instance) {
        this(factory, messageID);
        this.reportInstance = instance;
    }

    WebReportExportSettingsImpl getExportSettings() {
        return exportSettings;
    }

    void setInternalReportInstance(WebReportInstanceImpl instance) {
        this.reportInstance = instance;
    }

    public WebReportInstance getReportInstance() throws WebObjectsException {
        if (reportInstance == null) {
            reportInstance = (WebReportInstanceImpl) factory.getReportSource().getInstance(getID());
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getReportInstance", "RETURN", reportInstance);
        }
        return reportInstance;
    }

    /**
     * Loads the full message through the report instance, which may call the server, then copies
     * its contents into this message.
     */
    public void populate() throws WebObjectsException {
        WebMessageImpl loaded = (WebMessageImpl) getReportInstance().getMessage(true);
        if (loaded != this) {
            copyContents(loaded);
        }
    }

    /**
     * Fills the message from a report result that carries the inbox message ("im" element); a
     * result without one leaves the message unpopulated.
     */
    void populateUsingReportXML(String xml) throws WebObjectsException {
        try {
            WebUtils.parseXML(xml, new ReportXMLHandler());
        } catch (SAXException e) {
            throw new WebObjectsException(e);
        }
    }

    void handleExtendableParams(SAXSupport parser, Attributes attributes) {
        new ExtParamHandler(parser);
    }

    private class ReportXMLHandler extends AbstractHandler {

        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
            if ("im".equals(localName)) {
                handle(parser, uri, localName, qName, attrs);
                setPopulated(true);
            }
        }
    }

    private class ExtParamHandler extends AbstractHandler {

        ExtParamHandler(SAXSupport parser) {
            super(parser);
        }

        @Override
        protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
            if ("export_options".equals(localName)) {
                String strVal = attrs.getValue("ef");
                if (strVal != null && strVal.length() > 0) {
                    // A non-numeric ef throws NumberFormatException. Each export_options element
                    // replaces any export settings created earlier.
                    exportSettings = WebReportExportSettingsFactory.getInstance().createNewExportSettings(factory,
                            Integer.parseInt(strVal));
                    exportSettings.handleExtendableParameters(parser, attrs);
                }
            }
        }
    }
}
