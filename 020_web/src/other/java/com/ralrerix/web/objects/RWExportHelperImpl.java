/*
 * Exports a document instance in the format chosen by setFormatType. It either returns the
 * formatted bytes from the document server or streams them to a content consumer. Both paths send
 * the owning instance's session, message and state IDs together with extendable_parameter XML.
 * That XML is built from the session, the format and the instance's export settings. getData first
 * looks the format up in dataCache, and flushData removes the entries for formats 1 and 2.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.webapi.IContentConsumer;
import com.ralrerix.webapi.IDSSXMLDocumentServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to handle implementation for export logic
 */
class RWExportHelperImpl {

    private RWInstanceImpl ownerInst;

    private static final String CLASSNAME = "com.ralrerix.web.objects.RWExportHelperImpl";
    private WebObjectsFactory factory;

    private int exportFormat;

    private Map dataCache = new HashMap();

    RWExportHelperImpl(WebObjectsFactory factory, RWInstanceImpl ownerInst) {
        this.factory = factory;
        this.ownerInst = ownerInst;
    }

    void flushData() {

        // Boxed Integer keys match the boxed format key that getData uses for its lookup.
        Integer excel = 2;
        Integer keyExcel = 1;
        try {
            dataCache.remove(excel);
            dataCache.remove(keyExcel);
        } catch (RuntimeException e) {
        }
    }

    /**
     * Returns the data in specified format
     */
    public byte[] getData() throws WebObjectsException {

        byte[] buffer = null;

        // The int format is boxed so the lookup uses Integer keys, the same as flushData.
        Integer key = this.exportFormat;

        // check the cache
        buffer = (byte[]) this.dataCache.get(key);

        if (buffer == null) {
            // populate the cache
            buffer = populateDataCache();
        }

        return buffer;
    }

    public int getFormatType() {
        return exportFormat;
    }

    public void setFormatType(int format) {
        exportFormat = format;
    }

    // Util method to generate ExtParamXML
    private String getExtParams() {

        WebXMLBuilder xmlBuilder = new WebXMLBuilder();

        // generate the extended parameter list

        xmlBuilder.addChild("extendable_parameter");
        buildExportExtParam(ownerInst.getExportSettingsImpl(true), factory, exportFormat, xmlBuilder);
        // close the extended parameter list
        xmlBuilder.closeElement();

        return xmlBuilder.getBuffer().toString();

    }

    /**
     * Adds the web-server parameters and then an export_options node. That node holds the format
     * as "ef", plus "oe" for format 1, the settings when present, and the client time settings.
     */
    static void buildExportExtParam(RWExportSettingsImpl exportSettings, WebObjectsFactory factory, int exportFormat,
            XMLBuilder xmlBuilder) {
        ((WebIServerSessionImpl) factory.getIServerSession()).addWebServerExtParam(xmlBuilder);

        // insert the export options node
        xmlBuilder.addChild("export_options");
        xmlBuilder.addAttribute("ef", exportFormat);

        if (exportFormat == 1) {
            boolean officeEnabled = WebUtils.isExportOfficeEnabledForUser(factory.getIServerSession());
            xmlBuilder.addBoolAttribute("oe", officeEnabled);
        }

        // if export settings is set
        if (exportSettings != null) {
            exportSettings.buildExtParam(xmlBuilder);
        }

        // client time and timezone bias
        WebReportPDFExportSettingsImpl.addClientTimeSettings(factory, xmlBuilder);

        // Closes the elements back to and including export_options, leaving the caller's enclosing
        // element open.
        xmlBuilder.closeElements("export_options", true);
    }

    /**
     * Get the data from the server
     */
    private byte[] populateDataCache() throws WebObjectsException {

        byte[] buffer = null;
        IntWrapper wrapper = new IntWrapper();

        IDSSXMLDocumentServer documentServer = WebUtils.getDocumentServer();
        String ext = getExtParams();

        try {
            // The bytes come back from a single server call for the current format; nothing is
            // stored in dataCache here.
            buffer = documentServer.GetFormatData(factory.getIServerSession().getSessionID(),
                    ownerInst.getMessageID(), exportFormat, ownerInst.getStateID(), ext, wrapper);
        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }

        return buffer;
    }

    /**
     * Send the data directly to content consumer
     * 
     * @param consumer
     */
    void sendData(IContentConsumer consumer) throws WebObjectsException {

        IDSSXMLDocumentServer documentServer = WebUtils.getDocumentServer();
        String ext = getExtParams();

        try {

            documentServer.SendBinaryData(factory.getIServerSession().getSessionID(), ownerInst.getMessageID(),
                    exportFormat, ownerInst.getStateID(), ext, consumer);
        } catch (MSTRWebAPIException e) {
            // A WebObjectsException carried as the cause is rethrown unchanged; any other failure
            // is wrapped in a new WebObjectsException.
            if (e.getCause() != null && e.getCause() instanceof WebObjectsException) {
                WebObjectsException woe = (WebObjectsException) e.getCause();
                throw woe;
            } else {
                throw new WebObjectsException(e);
            }
        }
    }

}
