/*
 * Gets exported document output from the document server for the owning instance. setFormatType
 * chooses the format. getData first looks the format up in dataCache and otherwise calls
 * populateDataCache, while sendData streams the output to a consumer. Both paths build the
 * extended parameter XML through getExtParams, which wraps the static buildExportExtParam. That
 * static method writes an optional "webserver" element and an "export_options" element, filling
 * the options from the export settings or from the system default preferences.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLBuilderException;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.IContentConsumer;
import com.ralrerix.webapi.IDSSXMLDocumentServer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

class RWExportHelperImpl {
    private RWInstanceImpl ownerInst;
    private static final String CLASSNAME = "com.ralrerix.web.objects.RWExportHelperImpl";
    private WebObjectsFactory factory;
    private int exportFormat;
    /**
     * A raw map keyed by boxed format number and holding byte arrays.
     */
    private Map dataCache = new HashMap();

    RWExportHelperImpl(WebObjectsFactory factory, RWInstanceImpl rwInstance) {
        this.factory = factory;
        this.ownerInst = rwInstance;
    }

    void flushData() {
        // flushData removes only the entries for format keys 1 and 2, and it swallows any
        // RuntimeException the map throws.
        Integer key2 = 2;
        Integer key1 = 1;
        try {
            dataCache.remove(key2);
            dataCache.remove(key1);
        } catch (RuntimeException ex) {
        }
    }

    public byte[] getData() throws WebObjectsException {
        // The format is boxed so the lookup key equals the Integer keys the map uses.
        Integer index = exportFormat;
        byte[] image = (byte[]) dataCache.get(index);

        if (image == null) {
            image = populateDataCache();
        }
        return image;
    }

    public int getFormatType() {
        return exportFormat;
    }

    public void setFormatType(int eformat) {
        exportFormat = eformat;
    }

    private String getExtParams() {

        WebXMLBuilder xmlBuilder = new WebXMLBuilder();
        xmlBuilder.addChild("extendable_parameter");

        buildExportExtParam(ownerInst.getExportSettingsImpl(true), factory, exportFormat, xmlBuilder);

        xmlBuilder.closeElement();
        // Returns the whole builder buffer, which holds the "extendable_parameter" element with
        // the export content nested inside it.
        return xmlBuilder.getBuffer().toString();
    }

    static void buildExportExtParam(RWExportSettingsImpl exportSettings,
                                    WebObjectsFactory oFactory,
                                    int eformat,
                                    XMLBuilder xmlBuilder) {
        // This overload is for the non-offline case and passes false for isOfflineExport.
        buildExportExtParam(exportSettings, oFactory, eformat, xmlBuilder, false);
    }

    static void buildExportExtParam(RWExportSettingsImpl exportSettings,
                                    WebObjectsFactory oFactory,
                                    int eformat,
                                    XMLBuilder xmlBuilder,
                                    boolean isOfflineExport) {

        String serverURL = ((WebIServerSessionImpl) oFactory.getIServerSession()).getPartialURL();
        if (StringUtils.isNotEmpty(serverURL)) {
            if (serverURL.toLowerCase().contains("://localhost:")) {
                // Substitute "localhost" with the local host's IP address, if it can be resolved.
                String ipAddr = null;
                try {
                    ipAddr = InetAddress.getLocalHost().getHostAddress();
                } catch (UnknownHostException e) {
                    // Ignored...
                }
                // When the lookup fails, ipAddr stays null and the URL is kept unchanged.
                if(StringUtils.isNotEmpty(ipAddr)) {
                    serverURL = serverURL.replaceAll("(?i)://localhost:", "://" + ipAddr + ":");
                }
            }
            // An empty server URL means no "webserver" element is written at all.
            xmlBuilder.addChild("webserver").addText(serverURL).closeElement();
        }

        // "export_options" is left open so that every attribute and nested element written after
        // this falls inside it until closeElements.
        xmlBuilder.addChild("export_options").addAttribute("ef", eformat);

        try {
            String sio = null;
            // "sio" comes from the instance's settings when there are any, and otherwise from the
            // system preference, which defaults to "0".
            if (exportSettings != null) {
                sio = Integer.toString(exportSettings.getSio());
            } else {
                sio = PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("subtotalInOutlineMode", "0");
            }

            xmlBuilder.addAttribute("sio", sio);

            String gle = PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("enableGridline", "0");
            xmlBuilder.addAttribute("gle", gle);
        } catch (XMLBuilderException ex2) {
            Log.logger.log(Level.WARNING, ex2.getMessage());
        } catch (PreferencesException ex1) {
            Log.logger.log(Level.WARNING, ex1.getMessage());
        }
        // Only format 1 gets the "oe" flag, and only an offline export in format 18 gets "vi_mode"
        // and "offline".
        if (eformat == 1) {
            xmlBuilder.addBoolAttribute("oe", WebUtils.isExportOfficeEnabledForUser(oFactory.getIServerSession()));
        }
        if (isOfflineExport && eformat == 18) {
            xmlBuilder.addAttribute("vi_mode", 1);
            xmlBuilder.addAttribute("offline", 1);
        }
        if (exportSettings != null) {
            exportSettings.buildExtParam(xmlBuilder);
        }
        WebReportPDFExportSettingsImpl.addClientTimeSettings(oFactory, xmlBuilder);

        // close <export_options> explicitly.
        xmlBuilder.closeElements("export_options", true);
    }

    private byte[] populateDataCache() throws WebObjectsException {

        byte[] data = null;
        byte[][] exportData;
        IntWrapper sliceId = new IntWrapper();

        IDSSXMLDocumentServer cachingServer = WebUtils.getDocumentServer();
        String extParam = getExtParams();

        try {
            exportData = cachingServer.GetExportFormatData(factory.getIServerSession().getSessionID(),
                    ownerInst.getMessageID(),
                    exportFormat,
                    ownerInst.getStateID(),
                    extParam,
                    sliceId);

            // cache the export cache id
            if (exportData[1] != null)
                ownerInst.setExportCacheID(exportData[1]);

            data = exportData[0];

        } catch (MSTRWebAPIException e) {
            throw new WebObjectsException(e);
        }
        return data;
    }

    /**
     * Sends the server's output straight to the consumer instead of returning it, using the same
     * session, message, format, state and extended parameters that populateDataCache uses.
     */
    void sendData(IContentConsumer writer) throws WebObjectsException {
        IDSSXMLDocumentServer docServer = WebUtils.getDocumentServer();
        String extStr = getExtParams();
        try {
            docServer.SendBinaryData(factory.getIServerSession().getSessionID(),
                    ownerInst.getMessageID(),
                    exportFormat,
                    ownerInst.getStateID(),
                    extStr,
                    writer);
        } catch (MSTRWebAPIException e) {
            // A WebObjectsException that caused the API error is rethrown as it is, so callers see
            // the original; any other cause is wrapped.
            if (e.getCause() != null && e.getCause() instanceof WebObjectsException) {
                throw (WebObjectsException) e.getCause();
            }
            throw new WebObjectsException(e);
        }
    }
}
