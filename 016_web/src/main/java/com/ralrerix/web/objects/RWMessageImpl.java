package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWMessage;

import org.xml.sax.Attributes;

class RWMessageImpl extends AbstractDocumentMessageImpl implements RWMessage {
    private static final String CLASSNAME = "com.ralrerix.web.objects.RWMessageImpl";

    /**
     * Stays null until an export_options element with a non-empty ef attribute is parsed.
     */
    RWExportSettingsImpl exportSettings;

    RWMessageImpl(WebObjectsFactory factory, int requestType) {
        super(factory);
        super.setRequestType(requestType);
    }

    RWMessageImpl(WebObjectsFactory factory, String stateXML, int requestType) {
        super(factory, stateXML);
        super.setRequestType(requestType);
    }

    RWMessageImpl(WebObjectsFactory rwFactory, String stateXML,
                  RWInstance rwInstance) {
        super(rwFactory,
                stateXML, rwInstance);
    }

    /**
     * Get export settings.
     *
     * @return export settings
     */
    RWExportSettingsImpl getExportSettings() {
        return this.exportSettings;
    }

    /**
     * Handle the extendable parameters in the message state xml.
     */
    void handleExtendableParams(SAXSupport parser, Attributes attributes) {
        new ExtParamHandler(parser);
    }

    void setStateID(int stateID) {
        setStateIDInternally(stateID);
        // The local state ID and the server state ID are set together so they stay the same.
        setServerStateID(stateID);
    }

    private class ExtParamHandler extends AbstractHandler {
        ExtParamHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String uri, String localName,
                                      String qName, AttributesXt attrs) throws Exception {
            if ("export_options".equals(localName)) {
                // The default of 2 is never used, because settings are created only when ef is
                // present. A non-numeric ef throws NumberFormatException.
                int epMode = 2;
                String strVal = attrs.getValue("ef");
                if (strVal != null && strVal.length() > 0) {
                    epMode = Integer.parseInt(strVal);
                    // Each export_options element replaces any export settings created earlier.
                    exportSettings = RWExportSettingsFactory.getInstance().createNewExportSettingsByExportFormat(epMode, factory.getIServerSession(), getRWInstance());
                    exportSettings.handleExtendableParameters(parser, attrs);
                }
            }
        }

        protected void doEndElement(String uri, String localName, String qName)
                throws Exception {
        }
    }

    /**
     * Returns the RWInstance associated with this message.
     *
     * @return an instance that is based on the document as defined by the state XML
     * @throws WebObjectsException if the instance cannot be obtained
     */
    public RWInstance getRWInstance() throws WebObjectsException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME,
                    "getRWInstance", "ENTRY");
        }
        RWInstance rwI = null;
        try {
            // The cast assumes the result set instance is an RWInstance; any other type throws
            // ClassCastException.
            rwI = (RWInstance) super.getResultSetInstance();
        } finally {
            // Logging is done in finally, so the return is logged even when getResultSetInstance
            // throws, with rwI still null.
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASSNAME,
                        "getRWInstance", "RETURN", rwI);
            }
        }
        return rwI;
    }

    /**
     * Gets the message from the cache if not already available.
     *
     * @throws WebObjectsException
     */
    public void populate() throws WebObjectsException {
        // get an instance which in turn can return the message
        // now that it is in the cache
        RWMessageImpl previousMessage = (RWMessageImpl) getRWInstance().getMessage(true);
        // The contents are copied from the message held by the instance. The true argument is
        // passed to getMessage without further handling here.
        super.copyContents(previousMessage);

    }

}
